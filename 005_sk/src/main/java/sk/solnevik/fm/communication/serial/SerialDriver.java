/*
 * Wraps one gnu.io serial port. openPort configures 8 data bits, no parity, RTS/CTS flow control,
 * buffer sizes and a receive timeout, and it must succeed before any send or read; until then
 * every send or read throws code -10103. Every byte written or read is also passed to each
 * registered SerialCommunicationMirror, in the order they were added. The port's event callback
 * only logs line errors and sets bufferEmpty when the output buffer empties; the text and char
 * sends poll that flag. I/O errors, interrupts and timeouts reach callers as Pegas06FMException
 * with a numeric code.
 */
package sk.solnevik.fm.communication.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.solnevik.fm.languages.NoneLanguageMap;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SerialDriver implements SerialPortEventListener {

	/**
	 * Used only by send(String, "none") to transliterate text before US-ASCII encoding.
	 */
	NoneLanguageMap noneTranslate = new NoneLanguageMap();

	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	/**
	 * Re-exports SerialPort's stop-bit values so callers can pass them to the three-argument
	 * constructor.
	 */
	public static final int STOPBITS_1 = SerialPort.STOPBITS_1;

	public static final int STOPBITS_2 = SerialPort.STOPBITS_2;

	public static final int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;

	/**
	 * Passed in milliseconds to enableReceiveTimeout, which bounds how long one blocking read on
	 * inStream waits.
	 */
	private static final int RECV_TIMEOUT = 30000;

	/**
	 * Milliseconds that the string and char sends wait for bufferEmpty and DSR before each byte.
	 */
	private static final int SEND_TIMEOUT = 30000;

	/**
	 * Requested size for both the driver's input buffer and its output buffer.
	 */
	private static final int BUFFER_SIZE = 16384;

	private CommPortIdentifier portId;

	private SerialPort serialPort;

	private InputStream inStream;

	private OutputStream outStream;

	private String port;

	private int baud;

	private int stopBits = STOPBITS_1;

	/**
	 * Volatile because serialEvent sets it on the port's event thread while the send loops poll it
	 * on the caller's thread.
	 */
	private volatile boolean bufferEmpty = true;

	/**
	 * Set true only at the end of a successful openPort and cleared by closePort and by failed
	 * opens; every send and read checks it first.
	 */
	private boolean init = false;

	private List<SerialCommunicationMirror> mirrors = new ArrayList<SerialCommunicationMirror>();

	private boolean debug = false;

	/**
	 * Only stores settings; nothing touches the port until openPort.
	 */
	public SerialDriver(String port, int baud, int stopBits) {
		this(port, baud);
		this.stopBits = stopBits;
	}

	public SerialDriver(String port, int baud) {
		init = false;
		this.port = port;
		this.baud = baud;
	}

	public int getBaud() {
		return baud;
	}

	/**
	 * Baud and port name are read only inside openPort, so changing them affects the next open and
	 * not a port that is already open.
	 */
	public void setBaud(int baud) {
		this.baud = baud;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		// Only overrun, framing and parity errors are logged, and OUTPUT_BUFFER_EMPTY sets
		// bufferEmpty; incoming data is not handled here because read and readLine pull from
		// inStream themselves.
		switch (event.getEventType()) {
		case SerialPortEvent.BI:
			break;
		case SerialPortEvent.OE:
			logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
			break;
		case SerialPortEvent.FE:
			logger.log(Level.SEVERE, "ComPort Error - FRAMING");
			break;
		case SerialPortEvent.PE:
			logger.log(Level.SEVERE, "ComPort Error - PARITY");
			break;
		case SerialPortEvent.CD:
			break;
		case SerialPortEvent.CTS:
			break;
		case SerialPortEvent.DSR:
			break;
		case SerialPortEvent.RI:
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			bufferEmpty = true;
			break;
		case SerialPortEvent.DATA_AVAILABLE:
		}
	}

	public void openPort() throws Pegas06FMException {
		logger.log(Level.INFO, getPort() + " - connecting ...");
		try {
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// The 2000 is how many milliseconds open waits for another owner to release the port
			// before PortInUseException.
			serialPort = (SerialPort) portId.open(getPort(), 2000);
			inStream = serialPort.getInputStream();
			outStream = serialPort.getOutputStream();
			serialPort.notifyOnDataAvailable(true);
			serialPort.notifyOnOutputEmpty(true);
			serialPort.notifyOnBreakInterrupt(true);
			serialPort.notifyOnFramingError(true);
			serialPort.notifyOnOverrunError(true);
			serialPort.notifyOnParityError(true);
			serialPort.notifyOnDSR(true);
			serialPort.notifyOnCarrierDetect(true);
			serialPort.notifyOnCTS(true);
			serialPort.notifyOnRingIndicator(true);
			// Hardware RTS/CTS flow control in both directions.
			int flowControl = SerialPort.FLOWCONTROL_RTSCTS_IN
					| SerialPort.FLOWCONTROL_RTSCTS_OUT;
			serialPort.setFlowControlMode(flowControl);
			serialPort.addEventListener(this);
			serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8,
					stopBits, SerialPort.PARITY_NONE);
			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);
			serialPort.setDTR(true);
			init = true;
			return;
		} catch (PortInUseException e) {
			// Port-in-use and missing-port failures happen before this call has a newly opened
			// port, so nothing is closed here.
			init = false;
			throw new Pegas06FMException(-10100);
		} catch (NoSuchPortException e) {
			init = false;
			throw new Pegas06FMException(-10101);
		} catch (IOException e) {
			// From here on the port was already opened by this call, so it is closed before the
			// coded exception is thrown (-10003 I/O, -10102 unsupported setting, -10001 listener
			// already present).
			init = false;
			serialPort.close();
			throw new Pegas06FMException(-10003);
		} catch (UnsupportedCommOperationException e) {
			init = false;
			serialPort.close();
			throw new Pegas06FMException(-10102);
		} catch (TooManyListenersException e) {
			init = false;
			serialPort.close();
			throw new Pegas06FMException(-10001);
		}

	}

	public void closePort() {
		// Cleared before closing, so later sends and reads fail with -10103 even if close itself
		// throws; a close error is only logged.
		init = false;
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try {
			serialPort.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage());
		}
	}

	/**
	 * The charset "none" means the text first goes through NoneLanguageMap and is then encoded as
	 * US-ASCII. Before each byte is written, the loop waits until both bufferEmpty and DSR are
	 * set, polling every millisecond; after SEND_TIMEOUT ms it fails with -10103, and an interrupt
	 * becomes -10004.
	 */
	public void send(String s, String charsetName) throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		if (charsetName.equals("none")) {
			s = noneTranslate.convert(s);
			charsetName = "US-ASCII";
		}
		try {
			byte[] b = s.getBytes(charsetName);

			for (int i = 0; i < b.length; i++) {
				long time = System.currentTimeMillis();
				// The 30 s limit restarts for each byte, so the whole string can take longer: a
				// 3-byte string may wait up to about 90 s in total.
				while (!bufferEmpty || !serialPort.isDSR()) {
					Thread.sleep(1);
					if (time + SEND_TIMEOUT < System.currentTimeMillis()) {
						throw new Pegas06FMException(-10103);
					}
				}
				outStream.write(b[i]);
				// Mirrors see each byte right after it is written, before the single flush at the
				// end.
				Iterator<SerialCommunicationMirror> i2 = mirrors.iterator();
				while (i2.hasNext()) {
					SerialCommunicationMirror scm = i2.next();
					scm.byteWritten(b[i]);
				}
			}
			outStream.flush();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		} catch (InterruptedException e) {
			throw new Pegas06FMException(-10004);
		}
	}

	public void send(byte[] data) throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		// CTS is checked once for the whole array. There is no per-byte wait on bufferEmpty or DSR
		// as in the text and char sends, and a low CTS reuses code -10103.
		if (!serialPort.isCTS()) {
			throw new Pegas06FMException(-10103);
		}
		try {
			for (int i = 0; i < data.length; i++) {
				outStream.write(data[i]);
				Iterator<SerialCommunicationMirror> i2 = mirrors.iterator();
				while (i2.hasNext()) {
					SerialCommunicationMirror scm = i2.next();
					scm.byteWritten(data[i]);
				}
			}
			outStream.flush();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Writes one byte with no flow-control or buffer wait, notifies mirrors, then flushes.
	 */
	public void send(byte data) throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			outStream.write(data);
			Iterator<SerialCommunicationMirror> i = mirrors.iterator();
			while (i.hasNext()) {
				SerialCommunicationMirror scm = i.next();
				scm.byteWritten(data);
			}
			outStream.flush();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Same bufferEmpty/DSR wait and 30 s timeout as the text send, for a single character.
	 */
	public void send(char data) throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			long time = System.currentTimeMillis();
			while (!bufferEmpty || !serialPort.isDSR()) {
				Thread.sleep(1);
				if (time + SEND_TIMEOUT < System.currentTimeMillis()) {
					throw new Pegas06FMException(-10103);
				}
			}
			// The cast keeps only the low 8 bits: for example, char 0x141 is sent as 0x41.
			outStream.write((byte) data);
			Iterator<SerialCommunicationMirror> i = mirrors.iterator();
			while (i.hasNext()) {
				SerialCommunicationMirror scm = i.next();
				scm.byteWritten((byte) data);
			}
			outStream.flush();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		} catch (InterruptedException e) {
			throw new Pegas06FMException(-10004);
		}
	}

	public boolean isAvailable() throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			// Does not consume anything; returns true only when available() reports at least one
			// byte.
			if (inStream.available() <= 0) {
				return false;
			}
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
		return true;
	}

	public byte read() throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			byte returnByte = 0;
			long time = System.currentTimeMillis();
			// the timeout only runs while the device signals CTS
			while (inStream.available() == 0) {
				Thread.sleep(1);
				if (!serialPort.isCTS()) {
					time = System.currentTimeMillis();
				} else {
					// After 10000 ms of uninterrupted CTS with no data, read throws code 64. This
					// is separate from RECV_TIMEOUT and from the negative error codes.
					if (time + 10000 < System.currentTimeMillis()) {
						throw new Pegas06FMException(64);
					}
				}
			}
			// available() is already positive here, so read yields a real byte, cast to signed:
			// 0xFF comes back as -1.
			returnByte = (byte) inStream.read();
			Iterator<SerialCommunicationMirror> i = mirrors.iterator();
			while (i.hasNext()) {
				SerialCommunicationMirror scm = i.next();
				scm.byteRead(returnByte);
			}

			return returnByte;
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		} catch (InterruptedException e) {
			throw new Pegas06FMException(-10004);
		}
	}

	/**
	 * Reads until a CR immediately followed by LF. The CR stays in the result and the LF is
	 * dropped: 'O','K','\r','\n' returns "OK\r". A CR followed by any other byte is kept as
	 * ordinary text, and reading continues.
	 */
	public String readLine() throws Pegas06FMException {
		if (!this.init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			StringBuffer s = new StringBuffer();
			boolean eoln = false;
			while (true) {
				int c = inStream.read();
				Iterator<SerialCommunicationMirror> i = mirrors.iterator();
				while (i.hasNext()) {
					SerialCommunicationMirror scm = i.next();
					// Mirrors are notified before the -1 check, so an end-of-stream result also
					// reaches them, as byte -1.
					scm.byteRead((byte) c);
				}
				if (eoln) {
					if (c == '\n') {
						break;
					} else {
						eoln = false;
					}
				}
				// When read returns -1, any partial text is discarded and the empty string is
				// returned.
				if (c == -1) {
					s.delete(0, s.length());
					break;
				}
				if (c == '\r') {
					eoln = true;
				}
				if (c != -1)
					s.append((char) c);
			}
			return s.toString();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Static and independent of openPort; returns only ports of type PORT_SERIAL, in the order the
	 * identifier enumeration yields them.
	 */
	public static String[] getAvailableCommPorts() {
		Vector<String> portNames = new Vector<String>();
		CommPortIdentifier portId;
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();

		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portNames.add(portId.getName());
			}
		}
		String[] stringArray = new String[portNames.size()];

		int i = 0;
		for (String str : portNames) {
			stringArray[i] = str;
			i++;
		}
		return stringArray;
	}

	public void addMirror(SerialCommunicationMirror mirror) {
		// Duplicates are allowed, so a mirror added twice receives every byte twice.
		mirrors.add(mirror);
	}

	public void removeMirror(SerialCommunicationMirror mirror) {
		// List.remove(Object) drops only the first matching entry.
		mirrors.remove(mirror);
	}

	public void removeAllMirrors() {
		mirrors.clear();
	}

	/**
	 * @return the init
	 */
	public boolean isInitialized() {
		// True between a successful openPort and the next closePort.
		return init;
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
