/*
 * Wraps one RXTX serial port: it opens the port with the stored line settings, sends bytes,
 * strings or single characters, and reads bytes or CR LF terminated lines. openPort must succeed
 * first, because it sets init and every send and read method throws while init is false. The
 * driver registers itself as the port's event listener, logs line errors and sets bufferEmpty on
 * output-empty events; the String and char senders poll that flag and the DSR line before writing,
 * while the byte senders write directly. closePort sets stop, which ends readLine's loop, and
 * clears init.
 */
package sk.tallemex.pos.paymentterminal.axa.pro;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.utils.NoneLanguageMap;

public class SerialDriver implements SerialPortEventListener{
	
	NoneLanguageMap  noneTranslate = new NoneLanguageMap();

	// ==========================================================================
	// CONSTANTS
	// ==========================================================================

	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	/**
	 * openPort passes the stop-bit code to setSerialPortParams as it is, while parity and data
	 * bits are first mapped to SerialPort values.
	 */
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;

	// driver's own parity codes, mapped to SerialPort values in openPort()
	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 1;
	public static final int PARITY_MARK = 2;
	public static final int PARITY_ODD = 3;
	public static final int PARITY_SPACE = 4;

	/**
	 * openPort maps 7 to SerialPort.DATABITS_7 and every other value to 8 bits.
	 */
	public static final int DATABITS_8 = 8;
	public static final int DATABITS_7 = 7;

	/**
	 * Read timeout in milliseconds, set with enableReceiveTimeout in openPort.
	 */
	private static final int RECV_TIMEOUT = 30000;
	/**
	 * Both the open timeout in milliseconds and the number of 1 ms waits the String and char
	 * senders allow, so about two seconds.
	 */
	private static final int SEND_TIMEOUT = 2000;
	/**
	 * Requested size of both the input and the output buffer.
	 */
	private static final int BUFFER_SIZE = 16384;

	// ==========================================================================
	// MEMBERS
	// ==========================================================================

	private CommPortIdentifier portId;
	private SerialPort serialPort;
	private InputStream inStream;
	private OutputStream outStream;

	private String port;
	private int baud;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;
	private int databits = DATABITS_8;
	/**
	 * Starts true and is set true again on OUTPUT_BUFFER_EMPTY events; the String and char senders
	 * wait while it is false.
	 */
	private boolean bufferEmpty = true;
	/**
	 * True only after openPort has completed; cleared by closePort and when the port name doesn't
	 * exist.
	 */
	private boolean init = false;
	/**
	 * Set by closePort; readLine keeps reading only while it is false.
	 */
	private boolean stop = false;
	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;

	// ==========================================================================
	// CONSTRUCTORS
	// ==========================================================================

	public SerialDriver(String port, int baud, int parity, int stopBits,
			int databits) {
		this(port, baud);
		this.stopBits = stopBits;
		this.parity = parity;
		this.databits = databits;
	}

	/**
	 * Only stores the name and speed; nothing is opened until openPort.
	 */
	public SerialDriver(String port, int baud) {
		init = false;
		this.port = port;
		this.baud = baud;
	}

	// ==========================================================================
	// GETTTERS / SETTERS
	// ==========================================================================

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

	public boolean isDSR()
	{
		// serialPort is null until openPort, so this needs an opened port.
		return serialPort.isDSR();
	}
	
	// ==========================================================================
	// OVERRIDDEN METHODS
	// ==========================================================================

	// >>>> SerialPortEventListener interface
	// ==========================================================================

	public void serialEvent(SerialPortEvent event) {
		// Records the output-empty state and logs framing, overrun and parity errors; every event,
		// these included, then goes to eventListener if one was stored.
		switch (event.getEventType()) {
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			bufferEmpty = true;
			break;
		case SerialPortEvent.FE:
			logger.log(Level.SEVERE, "ComPort Error - FRAMING");
			break;
		case SerialPortEvent.OE:
			logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
			break;
		case SerialPortEvent.PE:
			logger.log(Level.SEVERE, "ComPort Error - PARITY");
			break;
		}
		if (eventListener != null)
			eventListener.serialEvent(event);
	}

	// <<<<

	// >>>> SerialDriver implementation
	// ============================================================================

	public void openPort() throws Exception {
		logger.log(Level.INFO, getPort() + " - connecting ...");
		boolean opened = false;
		try {
			// An unknown name throws NoSuchPortException, caught below, which leaves init false
			// and leads to the "doesn't exist" exception after the try.
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// Waits up to SEND_TIMEOUT ms for ownership; opened records that the port must be
			// closed if a later step throws.
			serialPort = (SerialPort) portId.open(getPort(), SEND_TIMEOUT);
			opened = true;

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
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN
					| SerialPort.FLOWCONTROL_RTSCTS_OUT);

			
			serialPort.addEventListener(this);

			int databits = SerialPort.DATABITS_8;
			if (this.databits == DATABITS_7)
				databits = SerialPort.DATABITS_7;

			int parity = SerialPort.PARITY_NONE;
			// Driver codes become SerialPort constants, so 3 (PARITY_ODD) becomes
			// SerialPort.PARITY_ODD; unknown codes mean no parity.
			switch (this.parity) {
			case PARITY_NONE:
				parity = SerialPort.PARITY_NONE;
				break;

			case PARITY_EVEN:
				parity = SerialPort.PARITY_EVEN;
				break;

			case PARITY_MARK:
				parity = SerialPort.PARITY_MARK;
				break;

			case PARITY_ODD:
				parity = SerialPort.PARITY_ODD;
				break;

			case PARITY_SPACE:
				parity = SerialPort.PARITY_SPACE;
				break;

			default:
				parity = SerialPort.PARITY_NONE;
				break;
			}

			serialPort.setSerialPortParams(this.getBaud(), databits,
					this.stopBits, parity);

			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);

			// Each read then blocks for at most RECV_TIMEOUT ms.
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);

			serialPort.setDTR(true);
			stop = false;
			init = true;

			return;
		} catch (NoSuchPortException e1) {
			init = false;
		} catch (Exception e) {
			// Closes only what was opened, then rethrows the original exception.
			if (opened)
				serialPort.close();
			throw e;
		}
		throw new Exception("Port " + getPort() + " doesn't exist.");
	}

	public void closePort() {
		// Flags are cleared before closing so readLine stops looping and later sends and reads
		// throw.
		stop = true;
		init = false;
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try {
			serialPort.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}

	/**
	 * With charset "none" the text is converted by NoneLanguageMap and encoded as US-ASCII; any
	 * other name goes to getBytes, which throws for an unsupported charset.
	 */
	public void send(String s, String charsetName) throws Exception {

		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");

		if (charsetName.equals("none")) {
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}

		byte b[] = s.getBytes(charsetName);

		// write to port, waiting up to SEND_TIMEOUT ms for each byte
		for (int i = 0; i < b.length; i++)
		{
			int counter = SEND_TIMEOUT;
			// Besides the empty output buffer, the DSR line must be high before each byte;
			// otherwise the wait ends in an exception.
			while (!bufferEmpty || !serialPort.isDSR()) {
				Thread.sleep(1);
				if (--counter == 0)
					throw new Exception(
							"[Payment terminal AXA] Serial port " + getPort()
									+ " not ready.");
			}
			outStream.write(b[i]);
		}
		outStream.flush();
	}

	/**
	 * Writes the whole array without the DSR or buffer wait; PaymentTerminal sends its frames
	 * through this.
	 */
	public void send(byte b[]) throws Exception {

		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");

		// write to port
		for (int i = 0; i < b.length; i++) {
			outStream.write(b[i]);
		}
		outStream.flush();
	}

	/**
	 * Writes one byte without waiting; PaymentTerminal sends the checksum through this.
	 */
	public void send(byte b) throws Exception {

		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");

		// write to port
		outStream.write(b);
		outStream.flush();
	}

	/**
	 * Writes only the low 8 bits of the character, after the same DSR and buffer wait as the
	 * String sender; used for ACK and NAK.
	 */
	public void send(char c) throws Exception {

		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");

		// Send to port
		int counter = SEND_TIMEOUT;
		while (!bufferEmpty || !serialPort.isDSR()) {
			Thread.sleep(1);
			if (--counter == 0)
				throw new Exception(
						"[Payment terminal AXA] Serial port " + getPort()
								+ " not ready.");
		}
		outStream.write((byte) c);
		outStream.flush();
	}

	public boolean isAvailable() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");
		// True when at least one byte can be read without blocking.
		if (inStream.available() > 0)
			return true;
		else
			return false;
	}

	public byte read() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");
		// The int from the stream is cast to byte, so values 128 to 255 come back negative.
		return (byte) inStream.read();
	}

	/**
	 * Returns the text before the next CR LF, without it; a CR not followed by LF is kept, so
	 * "A\rB\r\n" gives "A\rB", while "AB\r\n" gives "AB".
	 */
	public String readLine() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort() + " not initialized");

		StringBuffer buffer = new StringBuffer();
		boolean cr = false;
		while (stop == false) {
			int c = inStream.read();
			if (cr == true) {
				if (c == 0x0A)
					return buffer.toString();
				else
					buffer.append('\r');
				cr = false;
			}
			// At end of stream the partial text is dropped and an empty string is returned.
			if (c == -1) {
				buffer.delete(0, buffer.length());
				break;
			} else if (c == 0x0D) {
				cr = true;
				continue;
			} else
				buffer.append((char) c);
		}
		return buffer.toString();
	}

	/**
	 * Lists the names of the ports RXTX reports as serial, in enumeration order, skipping every
	 * other port type; an empty array when there are none.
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
		String portName[] = new String[ports.size()];
		int i = 0;
		for (String port : ports) {
			portName[i++] = port;
		}
		return portName;
	}

	/**
	 * openPort already registers this driver, so a second listener makes RXTX throw. The listener
	 * then gets the events through serialEvent instead.
	 */
	public void addEventListener(SerialPortEventListener listener) {
		try {
			this.serialPort.addEventListener(listener);
		} catch (Exception e) {
			eventListener = listener;
		}
	}

}
