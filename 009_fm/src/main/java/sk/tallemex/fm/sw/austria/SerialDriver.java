/*
 * Wraps a single gnu.io serial port. The constructor only stores the port name, baud rate, stop
 * bits and a USB flag. openPort opens the port and sets 8 data bits, no parity, 16384-byte buffers
 * and a receive timeout, registers this object as its event listener, and only then sets init.
 * Each send, read, readLine and isAvailable call checks init first, so openPort must succeed
 * before any I/O. serialEvent runs on the library's event thread and sets bufferEmpty, which
 * send(char) polls together with DSR before it writes.
 */
package sk.tallemex.fm.sw.austria;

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
	 * Constant for one Stopbit.
	 */
	public static final int STOPBITS_1   = 1;
	/**
	 * Constants for two Stopbit.
	 */
	public static final int STOPBITS_2   = 2;
	/**
	 * Constants for one and a half Stopbit.
	 */
	public static final int STOPBITS_1_5 = 3;

	/**
	 * RECV_TIMEOUT goes to enableReceiveTimeout in milliseconds; SEND_TIMEOUT is used as a count
	 * of 1 ms sleeps in send(char), so it also gives about 30 seconds.
	 */
	private static final int RECV_TIMEOUT = 30000;
	private static final int SEND_TIMEOUT = 30000;
	private static final int BUFFER_SIZE  = 16384;

	private CommPortIdentifier  portId   = null;
	private SerialPort          serialPort;
	private InputStream		    inStream;
	private OutputStream        outStream;

	private String              port     = null;
	private int                 baud;
	private boolean             usbFm    = false;
	/**
	 * The 1, 2 and 3 codes are passed unchanged to setSerialPortParams in openPort.
	 */
	private int                 stopBits = STOPBITS_1;
	private boolean             bufferEmpty = true;
	/**
	 * Becomes true only at the end of openPort, after every configuration call has succeeded; the
	 * I/O methods refuse to run while it is false.
	 */
	private boolean             init = false;
	
	/**
	 * Delegates the common fields to the three-argument constructor, then replaces the default of
	 * one stop bit.
	 */
	public  SerialDriver (String port, int baud, int stopBits, boolean isUsb) {
		this(port, baud, isUsb);
		this.stopBits = stopBits;
	}

	public  SerialDriver (String port, int baud, boolean isUsb) {
		init = false;
		this.port   = port;
		this.baud   = baud;
		this.usbFm = isUsb;
	}

	public int getBaud () {
		return baud;
	}

	public void setBaud (int baud) {
		this.baud = baud;
	}

	public String getPort () {
		return this.port;
	}

	public void setPort (String port) {
		this.port = port;
	}

	/**
	 * Skips the init check, so serialPort must already have been set by openPort.
	 */
	public boolean isDSR () {
		return serialPort.isDSR();
	}

	//--------------------------------------------------------------------------

	public void serialEvent(SerialPortEvent event) {
		// Only four event types are handled here; data-available, DSR, CTS and the other events
		// enabled in openPort are ignored.
		switch (event.getEventType()) {
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				bufferEmpty = true;
				break;
			case SerialPortEvent.OE:
				// Overrun error, v pripade trvalej ignoracie a narasatajucim pocte programovych bufferov
				logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
				break;
			case SerialPortEvent.PE:
				// Parity Error, chyba pri posielani daneho byte
				logger.log(Level.SEVERE, "ComPort Error - PARITY");
				break;
			case SerialPortEvent.FE:
				// Framing error, napriklad zly baudrate
				logger.log(Level.SEVERE, "ComPort Error - FRAMING");
				break;
		}
	}

	public void openPort() throws Exception {
		logger.log(Level.INFO, getPort() + " - connecting ...");

		SerialPort opened = null;
		try  {
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// The port is opened with the port name as owner name and a 2000 ms open timeout;
			// opened records the handle so the catch block can close it.
			serialPort = opened = (SerialPort) portId.open(getPort(), 2000);
			inStream  = serialPort.getInputStream();
			outStream = serialPort.getOutputStream();

			serialPort.notifyOnDataAvailable (true);
			serialPort.notifyOnOutputEmpty   (true);
			serialPort.notifyOnBreakInterrupt(true);
			serialPort.notifyOnFramingError  (true);
			serialPort.notifyOnOverrunError  (true);
			serialPort.notifyOnParityError   (true);
			serialPort.notifyOnDSR           (true);
			serialPort.notifyOnCarrierDetect (true);
			serialPort.notifyOnCTS           (true);
			serialPort.notifyOnRingIndicator (true);
			// Notifications are enabled before the listener is added, and no data flows until the
			// port parameters are set below.
			serialPort.addEventListener(this);

			serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8, stopBits, SerialPort.PARITY_NONE);
			serialPort.setInputBufferSize (BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);

			// Set last, after every configuration step has passed. Only a missing port is
			// rewrapped; other failures, such as port in use, propagate unchanged after a port
			// this call opened is closed.
			init = true;
		} catch (NoSuchPortException e) {
			// getPortIdentifier throws this before anything is opened, so there is no handle to
			// close.
			init = false;
			throw new Exception("Port " + getPort() + " doesn't exist.");
		} catch (Exception e) {
			if (opened != null) opened.close();
			throw e;
		}
	}

	public void closePort() {
		logger.log(Level.INFO, getPort() + " - disconnecting ...");

		// A failure while closing is only logged and never reaches the caller.
		try  {
			serialPort.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}

	public void send(String s, String charsetName) throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// The special name "none" sends the text through NoneLanguageMap.convert and then encodes
		// it as US-ASCII; any other name goes straight to getBytes, which throws for an unknown
		// charset.
		if (charsetName.equals("none")) {
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
		byte[] b = s.getBytes(charsetName);
		// The bytes are written one at a time and flushed once at the end.
		for (int i=0 ; i < b.length ; i++) {
			outStream.write(b[i]);
		}
		outStream.flush();
	}

	public void send(byte[] data) throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// The raw bytes are written with no charset conversion and no wait for the buffer or DSR.
		for (int i=0 ; i < data.length ; i++) {
			outStream.write(data[i]);
		}
		outStream.flush();
	}

	public void send(byte data) throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		outStream.write(data);
		outStream.flush();
	}

	public void send(char c) throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// Waits, polling every 1 ms up to SEND_TIMEOUT times, until the output buffer has been
		// reported empty and the device raises DSR.
		int counter = SEND_TIMEOUT;
		while (!bufferEmpty || !serialPort.isDSR()) {
			Thread.sleep(1);
			if (--counter == 0) throw new Exception("Serial port " + getPort() + " not ready.");
		}
		outStream.write((byte)c);
		outStream.flush();
	}

	public boolean isAvailable() throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// Never blocks; it only reports whether bytes are already waiting in the input stream.
		if (inStream.available() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public byte read() throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// RTS is raised before every read, and the int from read is cast to a byte, so a -1 result
		// comes back as (byte)-1.
		serialPort.setRTS(true);
		return (byte)inStream.read();
	}

	public String readLine() throws Exception {
		if (!init) throw new Exception("Serial port " + getPort() + " not initialized");

		// Reads until it sees CR followed by LF. The CR is kept in the result and the LF is not,
		// so the input "AB\r\n" returns "AB\r". A CR followed by any other byte is kept as data,
		// and a lone LF is appended as well.
		StringBuffer buffer = new StringBuffer();
		boolean cr          = false;
		int c               = 0;

		while (true) {
			c = inStream.read();

			if(cr==true ) {
				if (c == 10) {
					return buffer.toString();
				} else {
					cr = false;
				}
			}
			// At end of stream the partly built line is discarded and an empty string is returned,
			// even if bytes were read before it.
			if (c == -1) {
				buffer.delete(0, buffer.length());
				return buffer.toString();
			}

			if (c == 13) {
				cr = true;
			}
			buffer.append((char)c);
		}
	}

	//--------------------------------------------------------------------------

	public static String[] getAvailableCommPorts() {
		// Keeps only serial-type ports and copies their names into the array in enumeration order;
		// it returns an empty array if there are none.
		Vector<String>        ports    = new Vector<String>();
		CommPortIdentifier  portId   = null;
		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> portList = (Enumeration<CommPortIdentifier>)CommPortIdentifier.getPortIdentifiers();
		while(portList.hasMoreElements()) {
			portId = portList.nextElement();
			// iba seriove porty
			if(portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				ports.add(portId.getName());
		}

		String[] portName = new String[ports.size()];
		int i = 0;
		for(String name : ports) {
			portName[i] = name;
			i++;
		}
		return portName;
	}
}
