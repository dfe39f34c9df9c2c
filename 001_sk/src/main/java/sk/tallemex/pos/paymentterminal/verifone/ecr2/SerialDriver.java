/*
 * Wraps an RXTX serial port for the payment terminal. The constructors only store the port name
 * and line settings; openPort opens the port, registers this object for port events, applies the
 * settings and a receive timeout, and sets init. Every send, read, isAvailable and readLine call
 * throws until init is set, and closePort clears it again. Port events update bufferEmpty, which
 * the String and char send variants wait on together with DSR, while the byte and byte-array sends
 * write straight to the stream.
 */
package sk.tallemex.pos.paymentterminal.verifone.ecr2;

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

public class SerialDriver implements SerialPortEventListener {
	NoneLanguageMap noneTranslate = new NoneLanguageMap();
	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	/**
	 * Stop-bit codes are passed to setSerialPortParams unchanged, so they must equal RXTX's
	 * SerialPort stop-bit values; the parity codes are translated in openPort instead.
	 */
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;

	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 1;
	public static final int PARITY_MARK = 2;
	public static final int PARITY_ODD = 3;
	public static final int PARITY_SPACE = 4;

	public static final int DATABITS_8 = 8;
	public static final int DATABITS_7 = 7;

	/**
	 * RECV_TIMEOUT is the blocking-read limit in ms. SEND_TIMEOUT is both the open timeout in ms
	 * and the count of 1 ms waits per character in send.
	 */
	private static final int RECV_TIMEOUT = 3000;
	private static final int SEND_TIMEOUT = 2000;

	private static final int BUFFER_SIZE = 16384;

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
	 * Starts true and is only ever set to true here, by OUTPUT_BUFFER_EMPTY events.
	 */
	private boolean bufferEmpty = true;

	private boolean init = false;

	/**
	 * Ends readLine's loop; set by closePort.
	 */
	private boolean stop = false;

	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;

	public SerialDriver(String port, int baud, int parity, int stopBits,
			int databits) {
		this(port, baud);
		this.stopBits = stopBits;
		this.parity = parity;
		this.databits = databits;
	}

	public SerialDriver(String port, int baud) {
		init = false;
		this.port = port;
		this.baud = baud;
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

	public boolean isDSR() {
		// Needs an open port; serialPort is null before the first openPort.
		return serialPort.isDSR();
	}

	/**
	 * Runs on the RXTX event thread. It only updates bufferEmpty and logs line errors, then passes
	 * the event on to a listener given to addEventListener.
	 */
	@Override
	public void serialEvent(SerialPortEvent arg0) {
		switch (arg0.getEventType()) {
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			bufferEmpty = true;
			break;
		case SerialPortEvent.OE:
			logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
			break;
		case SerialPortEvent.PE:
			logger.log(Level.SEVERE, "ComPort Error - PARITY");
			break;
		case SerialPortEvent.FE:
			logger.log(Level.SEVERE, "ComPort Error - FRAMING");
			break;
		default:
			break;
		}
		if (eventListener != null)
			eventListener.serialEvent(arg0);
	}

	public void openPort() throws Exception {
		logger.log(Level.INFO, getPort() + " - connecting ...");
		// Kept so that a failure closes only a port opened by this call, not one from an earlier
		// open.
		SerialPort previous = serialPort;
		try {
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			serialPort = (SerialPort) portId.open(getPort(), SEND_TIMEOUT);

			// Get the input stream
			inStream = serialPort.getInputStream();
			// And the output stream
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
		    serialPort.setFlowControlMode (SerialPort.FLOWCONTROL_NONE);
		    
            // RXTX accepts a single listener per port, which is why addEventListener falls back to
            // forwarding.
            serialPort.addEventListener(this);

			int databits = SerialPort.DATABITS_8;
			if (this.databits == DATABITS_7)
				databits = SerialPort.DATABITS_7;
			// map the driver's own parity codes to the RXTX values
			int parity = SerialPort.PARITY_NONE;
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
			// Uses the local databits and parity translated to RXTX values, while stopBits is
			// passed as stored.
			serialPort.setSerialPortParams(getBaud(), databits, stopBits,
					parity);
			
			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			// Makes read return -1 after 3000 ms with no data instead of blocking forever.
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);
			stop = false;
			init = true;
		} catch (NoSuchPortException e) {
			init = false;
			throw new Exception("Port " + getPort() + " doesn't exist.");
		} catch (Exception e) {
			init = false;
			if (serialPort != null && serialPort != previous)
				serialPort.close();
			throw e;
		}
	}

	public void closePort() {		
		// stop is set before closing so that a readLine in progress leaves its loop after its
		// current read.
		stop = true;		
		init = false;
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try {
            serialPort.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }        
	}

	public void send(String s, String charsetName) throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		// "none" is not a real charset: the text is first mapped by NoneLanguageMap and then
		// encoded as US-ASCII.
		if (charsetName.equals("none")) {
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
		byte[] b = s.getBytes(charsetName);
		for (int i = 0; i < b.length; i++) {
			int counter = SEND_TIMEOUT;
			// Each byte waits for bufferEmpty and DSR with up to 2000 checks about 1 ms apart; if
			// counter reaches 0, the send fails with bytes already written.
			do {
				if (bufferEmpty && serialPort.isDSR()) {
					outStream.write(b[i]);
					break;
				}
				Thread.sleep(1);
			} while (--counter != 0);
			if (counter == 0)
				throw new Exception(
						"[Payment terminal VeriFone] Serial port " + getPort()
								+ " not ready.");
		}		
		outStream.flush();
	}

	public void send(byte[] data) throws Exception {
		// Writes without the DSR and bufferEmpty wait the String and char variants use.
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		for (int i = 0; i < data.length; i++) {
			outStream.write(data[i]);
		}		
		outStream.flush();		
	}
	
	public void send(byte data) throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		outStream.write(data);		
		outStream.flush();		
	}
	
	public void send(char c) throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		int counter = SEND_TIMEOUT;
		// Same wait as the String variant: about 2000 ms for DSR and an empty output buffer before
		// the single byte is written.
		while (!bufferEmpty || !serialPort.isDSR()) {
			if (--counter == 0)
				throw new Exception(
						"[Payment terminal VeriFone] Serial port " + getPort()
								+ " not ready.");
			Thread.sleep(1);
		}
		outStream.write((byte) c);
		outStream.flush();
	}

	public boolean isAvailable() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		
		if (inStream.available() > 0) {
			return true;
		} else return false;
	}

	public byte read() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		// The cast maps a timed-out -1 to byte -1, and a 0xFF data byte becomes -1 as well.
		return (byte)inStream.read();
	}

	public String readLine() throws Exception {
		if (!init)
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		// CR LF ends the line and is dropped; a CR not followed by LF is kept. Example: "AB\r\n"
		// gives "AB", "A\rB" keeps the CR. A -1 discards everything read so far and returns "".
		StringBuffer buffer = new StringBuffer();
		boolean cr = false;
		while (!stop) {
			int c = inStream.read();
			if (cr) {
				if (c == 10)
					break;
				else
					buffer.append('\r');
				cr = false;
			}
			if (c == -1) {
				buffer.delete(0, buffer.length());
				break;
			} else if (c == 13) {
				cr = true;
				continue;
			}
			buffer.append((char) c);
		}
		return buffer.toString();
	}

	/**
	 * @return names of available comm ports
	 */
	public static String[] getAvailableCommPorts() {
		// Only ports of serial type are listed, in the order RXTX reports them.
		Vector<String> ports = new Vector<String>();
		@SuppressWarnings("rawtypes")
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier portId = (CommPortIdentifier) portList
					.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(portId.getName());
			}
		}
		String[] portName = new String[ports.size()];
		int i = 0;
		for (String name : ports) {
			portName[i++] = name;
		}
		return portName;
	}

	/**
	 * Before openPort, serialPort is null, so the exception path also stores the listener for
	 * forwarding.
	 */
	public void addEventListener(SerialPortEventListener listener) {
		try {
			serialPort.addEventListener(listener);
		} catch (Exception e) {
			// openPort already registered this driver; it passes the events on instead.
			eventListener = listener;
		}
	}

	public void clearInputBuffer() throws Exception {
		// Reads and drops one byte at a time until none are available. If input keeps arriving for
		// more than 7000 ms, it throws instead of returning.
		long time = System.currentTimeMillis();
		do {
			if (inStream.available()>0) inStream.read();
			else return;
		} while (System.currentTimeMillis() - time <= 7000);
		throw new Exception("Input stream error");
	}

}
