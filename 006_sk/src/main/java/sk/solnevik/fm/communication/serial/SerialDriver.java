/*
 * Drives a serial port through the RXTX gnu.io API. The port is either opened by name with RTS/CTS
 * flow control, 8 data bits and no parity, or adopted from an already open SerialPort. The init
 * flag is set only after setup succeeds, and most send and read methods refuse to run without it.
 * Sends wait for bufferEmpty and DSR before each byte. Read waits for input while watching CTS to
 * signal long device jobs. Bytes moved by these methods are reported to the registered mirrors,
 * and errors become numeric Pegas06FMException codes.
 */
package sk.solnevik.fm.communication.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import sk.solnevik.fm.languages.NoneLanguageMap;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.pegas06.logger.Logger;

public class SerialDriver implements CommunicationDriver {

	/**
	 * Used only when send(String, ...) is given the encoding "none".
	 */
	NoneLanguageMap noneTranslate = new NoneLanguageMap();

	/**
	 * Static and reassigned by every constructor, so the most recently created driver's logger
	 * serves all instances.
	 */
	protected static Logger logger;

	/**
	 * Same values as the SerialPort constants, for the three-argument constructor.
	 */
	public final static int STOPBITS_1 = SerialPort.STOPBITS_1;

	public final static int STOPBITS_2 = SerialPort.STOPBITS_2;

	public final static int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;

	/**
	 * Default timeouts in milliseconds; setOldFMBehaviour replaces both with 30000.
	 */
	protected static final int RECV_TIMEOUT = 4000;

	protected static final int SEND_TIMEOUT = 4000;

	/**
	 * Applied to both the input and output buffers in openPort.
	 */
	protected static final int BUFFER_SIZE = 16384;

	/**
	 * Null until openPort or the adopting constructor runs, so setOldFMBehaviour needs one of
	 * those first.
	 */
	protected SerialPort serialPort;

	protected InputStream inStream;

	protected OutputStream outStream;

	private String port;

	private int baud;

	protected int stopBits = STOPBITS_1;

	/**
	 * Send loops also wait while this is false; this class never sets it to false.
	 */
	protected boolean bufferEmpty = true;

	protected boolean init = false;

	protected List<SerialCommunicationMirror> mirrors = new ArrayList<SerialCommunicationMirror>();

	private boolean debug = false;

	private int lastEventType = -9999;

	protected int recvTimeout = RECV_TIMEOUT;

	protected int sendTimeout = SEND_TIMEOUT;

	/**
	 * The stop bits take effect at the next openPort.
	 */
	public SerialDriver(String _port, int _baud, int _stopBits) {
		this(_port, _baud);
		stopBits = _stopBits;
	}

	/**
	 * The RXTX logging properties are set only when absent, so values already given to the JVM
	 * take priority. The port is not opened here; openPort must follow.
	 */
	public SerialDriver(String _port, int _baud) {
		if ((System.getProperty("gnu.io.log.mode")) == null){
			System.setProperty("gnu.io.log.mode", "FILE_MODE");
		}
		if ((System.getProperty("gnu.io.log.filename")) == null){
			System.setProperty("gnu.io.log.filename", "rxtx_log.txt");
		}
		logger = Logger.createLogger(this.getClass().getName());

		init = false;
		port = _port;
		baud = _baud;
	}

	/**
	 * Adopts a port that is already open: its name and baud are read back and DTR is raised. Stop
	 * bits, flow control and the receive timeout are not applied to it.
	 */
	public SerialDriver(SerialPort _serialPort) {

		logger = Logger.createLogger(this.getClass().getName());

		serialPort = _serialPort;

		try {

			this.port = serialPort.getName();
			this.baud = serialPort.getBaudRate();

			inStream = serialPort.getInputStream();

			outStream = serialPort.getOutputStream();

			serialPort.setDTR(true);

			init = true;
		} catch (IOException e) {
			init = false;
			logger.error(e.getMessage(), e);
			init = false;
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Old mode lengthens both timeouts to 30000 ms. The receive timeout is pushed to the port at
	 * once; the send loops read the send timeout on each call. A port that rejects timeouts only
	 * prints a stack trace.
	 */
	public void setOldFMBehaviour(boolean old) {
		if (old) {
			recvTimeout = 30000;
			sendTimeout = 30000;
		} else {
			recvTimeout = RECV_TIMEOUT;
			sendTimeout = SEND_TIMEOUT;
		}

		try {
			serialPort.enableReceiveTimeout(recvTimeout);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}

	}

	public int getBaud() {
		return baud;
	}

	public void setBaud(int baud) {
		this.baud = baud;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void openPort() throws Pegas06FMException {

		logger.debug(getPort() + " - connecting ...");

		SerialPort opened = null;
		try {
			CommPortIdentifier portId = CommPortIdentifier
					.getPortIdentifier(getPort());

			// Waits up to 2000 ms for another owner to release the port.
			serialPort = opened = (SerialPort) portId.open(getPort(), 2000);

			inStream = serialPort.getInputStream();

			outStream = serialPort.getOutputStream();

			// Hardware flow control in both directions; the send and read loops still poll DSR and
			// CTS themselves.
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN
					| SerialPort.FLOWCONTROL_RTSCTS_OUT);

			serialPort
					.setSerialPortParams(getBaud(), SerialPort.DATABITS_8,
							stopBits, SerialPort.PARITY_NONE);

			serialPort.setInputBufferSize(BUFFER_SIZE);

			serialPort.setOutputBufferSize(BUFFER_SIZE);

			serialPort.enableReceiveTimeout(recvTimeout);

			serialPort.setDTR(true);

			// Set last, so the finally block sees false after any failure above and closes the
			// port.
			init = true;

		} catch (PortInUseException e) {
			init = false;
			logger.error(e.getMessage(), e);
			throw new Pegas06FMException(-10100);
		} catch (NoSuchPortException e) {
			init = false;
			logger.error(e.getMessage(), e);
			throw new Pegas06FMException(-10101);
		} catch (IOException e) {
			init = false;
			logger.error(e.getMessage(), e);
			throw new Pegas06FMException(-10003);
		} catch (UnsupportedCommOperationException e) {
			init = false;
			logger.error(e.getMessage(), e);
			throw new Pegas06FMException(-10102);
		} catch (Exception e) {
			init = false;
			logger.error(e.getMessage(), e);
			throw new Pegas06FMException(-10001);
		} finally {
			// A port this call opened is released when a later step failed.
			if (!init && opened != null) {
				opened.close();
			}
		}

	}

	/**
	 * init is cleared first so later sends and reads fail with -10103 at once. An exception in one
	 * close step skips the steps after it, and it is only logged.
	 */
	public void closePort() {
		init = false;

		logger.debug(getPort() + " - disconnecting ...");
		try {
			logger.debug("Closing InputStream ...");
			inStream.close();
			logger.debug("Closing OutputStream ...");
			outStream.close();
			logger.debug("Closing SerialPort ...");
			serialPort.close();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}

	/**
	 * For an unknown encoding name, getBytes throws UnsupportedEncodingException, which is an
	 * IOException and so ends as -10003.
	 */
	public void send(String s, String encoding, LowLevelFMInterface fmInterface)
			throws Pegas06FMException {

		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		if (encoding.equals("none")) {
			s = noneTranslate.convert(s);
			encoding = "US-ASCII";
		}

		try {
			byte[] b = s.getBytes(encoding);

			for (int i = 0; i < b.length; i++) {
				long time = System.currentTimeMillis();
				// The clock restarts for every byte, so the whole string may take longer than
				// sendTimeout. With the default, one byte waiting over 4000 ms for DSR fails with
				// -10006.
				while (!bufferEmpty || !serialPort.isDSR()) {
					if ((System.currentTimeMillis() - time) > sendTimeout) {
						throw new Pegas06FMException(-10006);
					}
					try {
						Thread.sleep(5);
					} catch (Exception e) {
						// ignore
					}
				}
				outStream.write(b[i]);

				for (SerialCommunicationMirror mirror : mirrors) {
					mirror.byteWritten(b[i]);
				}
			}
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Writes the array as is: no init check, no waiting and no mirroring.
	 */
	public void send(byte[] data) throws IOException {
		outStream.write(data);
	}

	/**
	 * Unlike the other send variants, this fails at once when CTS is low, using the same code as
	 * for a port that is not open.
	 */
	public void send(byte[] data, LowLevelFMInterface fmInterface)
			throws Pegas06FMException {
		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		if (!serialPort.isCTS()) {
			throw new Pegas06FMException(-10103);
		}

		try {
			for (int i = 0; i < data.length; i++) {
				logger
						.debug(" **** SerialSendData [bytes]:Waiting for empty buffer/ DSR");

				long time = System.currentTimeMillis();
				while (!bufferEmpty || !serialPort.isDSR()) {
					logger.debug(" **** SerialSendData [bytes]:EmptyBuffer - "
							+ bufferEmpty + "/ DSR:" + serialPort.isDSR());
					if ((System.currentTimeMillis() - time) > sendTimeout) {
						throw new Pegas06FMException(-10006);
					}
					try {
						Thread.sleep(5);
					} catch (Exception e) {
						// ignore
					}
				}
				outStream.write(data[i]);
				String s = " **** SerialSendData [bytes]: writing byte ["
						+ data[i];
				logger.debug(s);

				for (SerialCommunicationMirror mirror : mirrors) {
					mirror.byteWritten(data[i]);
				}
			}
			logger.debug(" **** SerialSendData [bytes]: flush buffer *");

			logger.debug(" **** SerialSendData [bytes]: buffer flushed");
		} catch (IOException e) {
			logger.debug("Error", e);
			throw new Pegas06FMException(-10003);
		} catch (Exception e) {
			logger.debug("Error", e);
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Same per-byte wait as the array variant, but without the CTS check; a timeout here keeps its
	 * -10006 code.
	 */
	public void send(byte b, LowLevelFMInterface fmInterface)
			throws Pegas06FMException {
		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		try {
			logger.debug(" **** SerialSendData [byte]:Waiting for empty buffer/ DSR");
			long time = System.currentTimeMillis();
			while (!bufferEmpty || !serialPort.isDSR()) {
				logger.debug(" **** SerialSendData [byte]:EmptyBuffer - "
						+ bufferEmpty + "/ DSR:" + serialPort.isDSR());
				if ((System.currentTimeMillis() - time) > sendTimeout) {
					throw new Pegas06FMException(-10006);
				}
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					// ignore
				}
			}
			outStream.write(b);
			String s = " **** SerialSendData [byte]: writing byte [" + b;
			logger.debug(s);

			for (SerialCommunicationMirror mirror : mirrors) {
				mirror.byteWritten(b);
			}
			logger.debug(" **** SerialSendData [byte]: flush buffer");
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * (byte) c keeps only the low 8 bits: 'A' sends 0x41, but '€' (0x20AC) sends 0xAC.
	 */
	public void xsend(char c) throws Pegas06FMException {

		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		try {
			long time = System.currentTimeMillis();
			while (!bufferEmpty || !serialPort.isDSR()) {
				if ((System.currentTimeMillis() - time) > sendTimeout) {
					throw new Pegas06FMException(-10006);
				}
				try {
					Thread.sleep(5);
				} catch (Exception e) {
					// ignore
				}
			}
			outStream.write((byte) c);

			for (SerialCommunicationMirror mirror : mirrors) {
				mirror.byteWritten((byte) c);
			}

		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Reports only bytes already buffered and never waits.
	 */
	public boolean isAvailable() throws Pegas06FMException {
		if (!init) {
			throw new Pegas06FMException(-10103);
		}
		try {
			if (inStream.available() > 0) {
				return true;
			}

			return false;
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Waits for one byte and tells fmInterface through invokeFMSignalListener whether the device
	 * is busy with a long job: false on entry, true when CTS drops, and false again when CTS
	 * returns.
	 */
	public byte read(LowLevelFMInterface fmInterface)
			throws Pegas06FMException {

		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		try {
			byte returnByte;

			long time = System.currentTimeMillis();
			logger.debug(" **** SerialRead: waiting for available data ");
			boolean longJob = false;
			fmInterface.invokeFMSignalListener(longJob);
			while (inStream.available() == 0) {
				Thread.sleep(5);
				logger.debug(" **** SerialRead: waiting for CTS ");
				if (!serialPort.isCTS()) {
					if (!longJob) {
						longJob = !longJob;
						fmInterface.invokeFMSignalListener(longJob);
					}
					// While CTS is low the clock keeps restarting, so the wait has no limit. The
					// timeout counts only from the moment CTS came back.
					time = System.currentTimeMillis();
					continue;
				}

				if (longJob) {
					longJob = !longJob;
					fmInterface.invokeFMSignalListener(longJob);
				}

				logger.debug(" **** SerialRead: CTS ON ");

				// With the default 4000 ms, a device that keeps CTS high but sends nothing fails
				// with code 64 about four seconds after the call or after CTS last returned.
				if (time + recvTimeout < System.currentTimeMillis()) {
					throw new Pegas06FMException(64);
				}
			}

			logger.debug(" **** SerialRead: read byte ");

			// available() was positive, so this read returns data rather than end of stream; the
			// int is narrowed to a signed byte.
			returnByte = (byte) inStream.read();

			for (SerialCommunicationMirror mirror : mirrors) {
				mirror.byteRead(returnByte);
			}

			logger.debug(" **** SerialRead: byte readed ["
					+ returnByte);

			return returnByte;

		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		} catch (InterruptedException e) {
			throw new Pegas06FMException(-10004);
		}
	}

	/**
	 * Reads through CR; the following LF is read and mirrored but not appended, so "AB\r\n"
	 * returns "AB\r". A CR followed by another byte keeps both and continues. End of stream (-1)
	 * is mirrored as 0xFF and returns an empty string, dropping what was read.
	 */
	private String readLine(LowLevelFMInterface fmInterface)
			throws Pegas06FMException {

		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		try {
			StringBuffer buffer = new StringBuffer();

			for (boolean m_BefCR = false, exit = false; !exit;) {
				int c = inStream.read();

				for (SerialCommunicationMirror mirror : mirrors) {
					mirror.byteRead(((byte) c));
				}

				if (m_BefCR) {
					if (c == 10) {
						exit = true;
						break;
					}

					m_BefCR = false;
				}
				if (c == -1) {
					buffer.delete(0, buffer.length());
					break;
				}
				if (c == 13) {
					m_BefCR = true;
				}
				buffer.append((char) c);
			}

			return buffer.toString();
		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Skips only the bytes that have already arrived; bytes still on the line remain.
	 */
	public void clearInputBuffer() throws Exception {
		inStream.skip(inStream.available());
	}

	/**
	 * Lists only ports of serial type, in the order the RXTX enumeration yields them; no port
	 * needs to be open.
	 */
	public static String[] getAvailableCommPorts() {
		Vector<String> ports = new Vector<String>();

		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;

		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();

			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(portId.getName());
			}
		}

		int i = 0;
		String[] portName = new String[ports.size()];
		for (String name : ports) {
			portName[i] = name;
			i++;
		}

		return portName;
	}

	/**
	 * Mirrors are called in the order they were added, on the thread that sends or reads. Adding
	 * one twice reports each byte twice, and removeMirror drops only the first copy.
	 */
	public void addMirror(SerialCommunicationMirror mirror) {
		mirrors.add(mirror);
	}

	public void removeMirror(SerialCommunicationMirror mirror) {
		mirrors.remove(mirror);
	}

	public void removeAllMirrors() {
		mirrors.clear();
	}

	public boolean isInitialized() {
		return init;
	}

	private boolean isDebug() {
		return debug;
	}

	private void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Loopback probe: it prints CTS changes and echoes each received byte back to the port. It
	 * loops until an IOException, so it never returns normally. A received 0xFF equals (byte) -1
	 * and is therefore neither printed nor echoed.
	 */
	private byte testread() throws Pegas06FMException {

		if (!init) {
			throw new Pegas06FMException(-10103);
		}

		byte returnByte;
		boolean cts = false;

		try {
			while (true) {
				if (serialPort.isCTS() != cts) {
					cts = serialPort.isCTS();
					if (cts) {
						System.out.println("CTS is on");
					} else {
						System.out.println("CTS is off");
					}
				}
				returnByte = (byte) inStream.read();
				if (returnByte != -1) {
					System.out.println("Read: " + returnByte);
					byte[] buff = new byte[1];
					buff[0] = returnByte;
					outStream.write(buff);
				}
			}

		} catch (IOException e) {
			throw new Pegas06FMException(-10003);
		}
	}

	/**
	 * Manual test at 9600 baud. After openPort it turns off flow control and sets a 1 ms receive
	 * timeout so testread polls. Each exception from testread is printed and the loop starts over
	 * forever.
	 */
	public static void main(String[] args) {
		SerialDriver driver = new SerialDriver("COM20", 9600);
		try {
			driver.openPort();
			driver.serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			driver.serialPort.enableReceiveTimeout(1);

			for (int i = 0; true; i++) {
				try {
					System.out.println("Read:" + driver.testread());
				} catch (Pegas06FMException e) {
					e.printStackTrace();
				}
			}
		} catch (Pegas06FMException e) {
			e.printStackTrace();
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}

	}

}
