/*
 * Wraps one gnu.io serial port with the same kind of methods as SerialDriver, but failures are
 * plain Exceptions with messages. It uses XON/XOFF software flow control, also raises RTS, and
 * sets a 1000 ms receive timeout. Text and char sends spin without sleeping or a time limit until
 * bufferEmpty and DSR are both true. read performs a single stream read with no polling loop.
 * openPort must succeed before any send or read, each of which otherwise throws "not initialized".
 * Every byte written, and every read result other than -1, is passed to each registered mirror.
 */
package sk.solnevik.fm.communication.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.utils.NoneLanguageMap;

public class VarosSerialDriver implements SerialPortEventListener {

	NoneLanguageMap noneTranslate = new NoneLanguageMap();

	/**
	 * Log records go to the logger named after SerialDriver, not to a logger of this class.
	 */
	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	public static final int STOPBITS_1 = SerialPort.STOPBITS_1;

	public static final int STOPBITS_2 = SerialPort.STOPBITS_2;

	public static final int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;

	/**
	 * Passed in milliseconds to enableReceiveTimeout, which bounds how long each blocking read on
	 * inStream waits for data.
	 */
	private static final int RECV_TIMEOUT = 1000;

	private static final int BUFFER_SIZE = 16384;

	private CommPortIdentifier portId;

	private SerialPort serialPort;

	private InputStream inStream;

	private OutputStream outStream;

	private String port;

	private int baud;

	private int stopBits = STOPBITS_1;

	/**
	 * Set by serialEvent when the output buffer empties and polled by the text and char sends.
	 */
	private boolean bufferEmpty = true;

	private boolean init = false;

	private List<SerialCommunicationMirror> mirrors = new ArrayList<SerialCommunicationMirror>();

	public VarosSerialDriver(String port, int baud, int stopBits) {
		this(port, baud);
		this.stopBits = stopBits;
	}

	public VarosSerialDriver(String port, int baud) {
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

	/**
	 * Reads the live DSR line, so serialPort must already have been assigned by openPort.
	 */
	public boolean isDSR() {
		return serialPort.isDSR();
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		// As in SerialDriver, only line errors are logged and only OUTPUT_BUFFER_EMPTY changes
		// state.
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

	/**
	 * Only a missing port becomes a message. Any other failure propagates unchanged and leaves
	 * init as it was, after a port this call opened is closed.
	 */
	public void openPort() throws Exception {
		logger.log(Level.INFO, getPort() + " - connecting ...");
		SerialPort opened = null;
		try {
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// opened holds only a port opened by this call, so the catch below never closes a port
			// left in serialPort by an earlier open.
			serialPort = opened = (SerialPort) portId.open(getPort(), 2000);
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
			// Software XON/XOFF flow control in both directions.
			int flowControl = SerialPort.FLOWCONTROL_XONXOFF_IN
					| SerialPort.FLOWCONTROL_XONXOFF_OUT;
			serialPort.setFlowControlMode(flowControl);
			serialPort.addEventListener(this);
			serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8,
					stopBits, SerialPort.PARITY_NONE);
			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);
			serialPort.setDTR(true);
			serialPort.setRTS(true);
			init = true;
			return;
		} catch (NoSuchPortException e) {
			// The only failure path that resets init; other exceptions leave it as it was.
			init = false;
			throw new Exception("Port " + getPort() + " doesn't exist.");
		} catch (Exception e) {
			if (opened != null) opened.close();
			throw e;
		}
	}

	/**
	 * Leaves init unchanged; a close error is only logged.
	 */
	public void closePort() {
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try {
			serialPort.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage());
		}
	}

	public void send(String s, String charsetName) throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		if (charsetName.equals("none")) {
			// Calls the static convert of sk.tallemex.utils.NoneLanguageMap rather than the
			// noneTranslate instance.
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
		byte[] b = s.getBytes(charsetName);

		for (int i = 0; i < b.length; i++) {
			// Busy-waits with no sleep and no timeout; the loop returns only once bufferEmpty and
			// DSR are both true.
			while (!bufferEmpty || !serialPort.isDSR())
				;
			outStream.write(b[i]);
			Iterator<SerialCommunicationMirror> i2 = mirrors.iterator();
			while (i2.hasNext()) {
				SerialCommunicationMirror scm = i2.next();
				scm.byteWritten(b[i]);
			}
		}
	}

	/**
	 * Writes every byte directly, with no CTS, DSR or buffer check.
	 */
	public void send(byte[] data) throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		for (int i = 0; i < data.length; i++) {
			outStream.write(data[i]);
			Iterator<SerialCommunicationMirror> i2 = mirrors.iterator();
			while (i2.hasNext()) {
				SerialCommunicationMirror scm = i2.next();
				scm.byteWritten(data[i]);
			}
		}
	}

	/**
	 * Single-byte write with no wait; mirrors are notified after the write.
	 */
	public void send(byte data) throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}

		outStream.write(data);
		Iterator<SerialCommunicationMirror> i = mirrors.iterator();
		while (i.hasNext()) {
			SerialCommunicationMirror scm = i.next();
			scm.byteWritten(data);
		}

	}

	public void send(char data) throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		// Same unbounded spin as the text send before the single byte goes out.
		while (!bufferEmpty || !serialPort.isDSR())
			;
		// Only the low 8 bits of the char are sent: for example, 0x141 goes out as 0x41.
		outStream.write((byte) data);
		Iterator<SerialCommunicationMirror> i = mirrors.iterator();
		while (i.hasNext()) {
			SerialCommunicationMirror scm = i.next();
			scm.byteWritten((byte) data);
		}
	}

	public boolean isAvailable() throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		// Does not consume data; returns true only when available() is positive.
		if (inStream.available() <= 0) {
			return false;
		}
		return true;
	}

	public byte read() throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		byte returnByte = 0;

		// Makes one read with no polling, relying on the receive timeout to bound the wait.
		returnByte = (byte) inStream.read();
		// The comparison is made on the byte after the cast, and mirrors are skipped whenever it
		// equals -1.
		if (returnByte != -1) {
			Iterator<SerialCommunicationMirror> i = mirrors.iterator();
			while (i.hasNext()) {
				SerialCommunicationMirror scm = i.next();
				scm.byteRead(returnByte);
			}
			return returnByte;
		} else
			return returnByte;
	}

	/**
	 * Same CR LF framing as SerialDriver.readLine: 'A','B','\r','X' keeps all four characters and
	 * reading continues, while a following '\n' ends the line with the CR kept.
	 */
	public String readLine() throws Exception {
		if (!this.init) {
			throw new Exception("Serial port " + getPort()
					+ " not initialized");
		}
		StringBuffer s = new StringBuffer();
		boolean eoln = false;
		while (true) {
			int c = inStream.read();
			// Unlike SerialDriver.readLine, a -1 result is not passed to mirrors.
			if (c != -1) {
				Iterator<SerialCommunicationMirror> i = mirrors.iterator();
				while (i.hasNext()) {
					SerialCommunicationMirror scm = i.next();
					scm.byteRead((byte) c);
				}
			}
			if (eoln) {
				if (c == '\n') {
					break;
				} else {
					eoln = false;
				}
			}
			// A -1 result discards the partial line and returns the empty string.
			if (c == -1) {
				s.delete(0, s.length());
				break;
			}
			if (c == '\r') {
				eoln = true;
			}
			s.append((char) c);
		}
		return s.toString();
	}

	/**
	 * Static and independent of openPort; lists only PORT_SERIAL ports, in enumeration order.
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

	/**
	 * Drives DTR directly and needs serialPort to have been assigned by openPort.
	 */
	public void setDTR(boolean value) {
		serialPort.setDTR(value);
	}

	public void addMirror(SerialCommunicationMirror mirror) {
		// Duplicates are allowed, so a mirror added twice receives each byte twice.
		mirrors.add(mirror);
	}

	public void removeMirror(SerialCommunicationMirror mirror) {
		// Removes only the first matching entry.
		mirrors.remove(mirror);
	}

	public void removeAllMirrors() {
		mirrors.clear();
	}
}
