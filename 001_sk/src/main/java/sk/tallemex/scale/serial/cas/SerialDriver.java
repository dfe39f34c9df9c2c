package sk.tallemex.scale.serial.cas;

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

/**
 * SerialDriver class<br>
 * -----------------------------------------------------------<p>
 * 
 * Implementacia pre vysielanie/prijem znakov zo seriovej linky.
 */
public class SerialDriver implements SerialPortEventListener{

	NoneLanguageMap noneTranslate = new NoneLanguageMap();
	
	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	public static final int STOPBITS_1 = SerialPort.STOPBITS_1;
	public static final int STOPBITS_2 = SerialPort.STOPBITS_2;
	public static final int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;

	// vlastne kody parity, v openPort() sa prevadzaju na hodnoty SerialPort
	public static final int PARITY_NONE = SerialPort.PARITY_NONE;
	/**
	 * EVEN, MARK and ODD are this class's own numbers, not SerialPort's. They must go through the
	 * switch in openPort() and never straight to setSerialPortParams.
	 */
	public static final int PARITY_EVEN = 1;
	public static final int PARITY_MARK = 2;
	public static final int PARITY_ODD = 3;
	public static final int PARITY_SPACE = SerialPort.PARITY_SPACE;

	public static final int DATABITS_8 = SerialPort.DATABITS_8;
	public static final int DATABITS_7 = SerialPort.DATABITS_7;

	/**
	 * RECV_TIMEOUT makes read() return -1 after 3 s without data. SEND_TIMEOUT is both the wait
	 * for opening the port and the number of 1 ms polls per byte in send(String).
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
	private boolean bufferEmpty = true;
	private boolean init = false;
	private boolean stop = false;
	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;

	/**
	 * (Constructor) Initializes the port name and its parameters.
	 *
	 * @param port port name.
	 * @param baud baud rate.
	 * @param parity parity code.
	 * @param stopBits stop bits.
	 * @param databits data bits.
	 */
	public SerialDriver(String port, int baud, int parity, int stopBits, int databits) {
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

	/**
	 * Returns an baud rate parameter of a serial port.
	 *
	 * @return baud rate parameter.
	 */
	public int getBaud() {
		return baud;
	}

	/**
	 * Sets a baud rate parameter.
	 *
	 * @param baud baud rate parameter.
	 */
	public void setBaud(int baud) {
		this.baud = baud;
	}

	/**
	 * Returns a port name.
	 *
	 * @return port name.
	 */
	public String getPort() {
		return port;
	}

	/**
	 * Sets a port name.
	 *
	 * @param port port name.
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Metoda vrati stav <code>Data Set Ready</code> signalu na vysielaci
	 * @return stav DSR signalu
	 */
	public boolean isDSR() {
		return serialPort.isDSR();
	}

	/**
	 * Spracuje udalost seriového portu.
	 *
	 * @param event serial port event object.
	 */
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
			case SerialPortEvent.BI:
			case SerialPortEvent.CD:
			case SerialPortEvent.CTS:
			case SerialPortEvent.DSR:
			case SerialPortEvent.RI:
			default:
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
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				// send(String) and send(char) wait on this flag before each byte.
				bufferEmpty = true;
		}
		if (eventListener != null) {
			eventListener.serialEvent(event);
		}
	}

	/**
	 * Metoda spusti pozadovany sieriovy port s nastavenymi parametrami
	 *
	 * @throws Exception
	 */
	public void openPort() throws Exception {

		logger.log(Level.INFO, getPort() + " - connecting ...");

		SerialPort opened = null;
		try {

			// obtain a CommPortIdentifier object for a port
			portId = CommPortIdentifier.getPortIdentifier(getPort());

			// open the port represented by the CommPortIdentifier object for
			// a maximum of 2000 milliseconds
			serialPort = opened = (SerialPort) portId.open(getPort(), SEND_TIMEOUT);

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

			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

			// Registering this driver is what produces the overrun, parity and framing logs and
			// the output-empty flag. The notifyOn calls above only choose which events arrive.
			serialPort.addEventListener(this);

			int databits = SerialPort.DATABITS_8;
			if (this.databits == DATABITS_7)
				databits = SerialPort.DATABITS_7;

			int parity = SerialPort.PARITY_NONE;
			switch (this.parity) {
				case PARITY_EVEN  : {parity = SerialPort.PARITY_EVEN; break;}
				case PARITY_ODD   : {parity = SerialPort.PARITY_ODD; break;}
				case PARITY_MARK  : {parity = SerialPort.PARITY_MARK; break;}
				case PARITY_SPACE : {parity = SerialPort.PARITY_SPACE; break;}
				default           : {parity = SerialPort.PARITY_NONE; break;}
			}

			serialPort.setSerialPortParams(getBaud(), // baudrate
					databits, // data bits
					stopBits, // stop bits
					parity); // parity

			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);

			// Without this timeout read() would block until a byte arrives, and Scale could not
			// detect a scale that stays silent.
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);

			serialPort.setDTR(true);

			stop = false;
			// init is set only after every parameter has been applied. Any send or read before
			// that throws.
			init = true;
		} catch (NoSuchPortException e) {
			// Other open failures, e.g. a port already in use, propagate unchanged and leave init
			// as it was.
			init = false;
			throw new Exception("Port " + getPort() + " doesn't exist.");
		} catch (Exception e) {
			if (opened != null) {
				opened.close();
			}
			throw e;
		}

	}

	/**
	 * Zatvori seriovy port.
	 */
	public void closePort() {
		stop = true;
		init = false;

		logger.log(Level.INFO, getPort() + " - disconnecting ...");

		try {
			serialPort.close();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage());
		}
	}

	/**
	 * Metoda zapise do vystupnej linky text <code>msg</code>
	 * @param msg
	 * @param charset
	 * @throws Exception
	 */
	public void send(String msg, String charset) throws Exception {
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
		// Only the value "none" is acted on here: the text goes through NoneLanguageMap.convert
		// first.
		if (charset.equals("none")){
			msg = NoneLanguageMap.convert(msg);
			charset = "US-ASCII";
		}
		byte[] b = msg.getBytes(charset);

		int timeOut = SEND_TIMEOUT;

		for (int i = 0; i < b.length; i++) {
			timeOut = SEND_TIMEOUT;
			// Each byte waits for the output-empty flag and DSR. It polls every 1 ms, up to
			// SEND_TIMEOUT times (at least about 2 s), and then gives up.
			while (bufferEmpty == false || serialPort.isDSR() == false) {
				Thread.sleep(1);
				if (--timeOut == 0) {
					throw new Exception("[Scale CAS] Serial port " + getPort() + " not ready.");
				}
			}
			outStream.write(b[i]);
		}

		outStream.flush();
	}

	/**
	 * Posle pole bajtov na seriovu linku
	 *
	 * @param b
	 * @throws Exception
	 */
	public void send(byte[] b) throws Exception {
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}

		for (int i = 0; i < b.length; i++) {
			outStream.write(b[i]);
		}

		outStream.flush();
	}

	/**
	 * Posle jeden bajt na sieriovu linku
	 *
	 * @param b
	 * @throws Exception
	 */
	public void send(byte b) throws Exception {
		// Unlike send(String), this writes at once without waiting for DSR or the output-empty
		// flag. Scale sends its single command bytes this way.
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}

		outStream.write(b);
		outStream.flush();
	}

	/**
	 * Posle jeden znak na seriovu linku, caka kym je linka pripravena
	 *
	 * @param c
	 * @throws Exception
	 */
	public void send(char c) throws Exception {
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
		int timeOut = SEND_TIMEOUT;
		while (bufferEmpty == false || serialPort.isDSR() == false) {
			Thread.sleep(1);
			if (--timeOut == 0) {
				throw new Exception("[Scale CAS] Serial port " + getPort() + " not ready.");
			}
		}
			outStream.write((byte) c);


		outStream.flush();
	}

	/**
	 * Zisti, ci su na vstupe dostupne data
	 *
	 * @return boolean
	 */
	public boolean isAvailable() throws Exception {
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}

		if (inStream.available() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Metoda precita jeden byte z linky, kedy je linka prijimacu k dispozicii
	 * @return precitany bajt, -1 pri vyprsani casu
	 * @throws Exception
	 */
	public byte read() throws Exception {
		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}

		// The int from the stream is cast to byte, so end of data and a received 0xFF byte both
		// come back as -1. Callers treat -1 as the receive timeout.
		return (byte) inStream.read();

	}

	/**
	 * Precita riadok ukonceny CR LF
	 *
	 * @return precitany riadok, prazdny pri vyprsani casu
	 * @throws Exception
	 */
	public String readLine() throws Exception {
		String returnString = null;
		StringBuffer sb = new StringBuffer();
		boolean linePrevCR = false;
		int c;
		boolean finish = false;

		if (init == false) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}

		// The stop flag set by closePort() ends the loop at the next byte or timeout. openPort()
		// clears it again.
		while (finish == false && stop == false) {
			c = inStream.read();
			// A CR is held back until the next byte. CR LF ends the line and neither is kept. A CR
			// followed by anything else is kept as a literal '\r'.
			if (linePrevCR == true) {
				if (c == 10) {
					returnString = sb.toString();
					finish = true;
					continue;
				} else {
					sb.append('\r');
					linePrevCR = false;
				}
			}

			// A timeout discards the partial line, so the result is empty and never a fragment.
			if (c == -1) {
				sb.delete(0, sb.length());
				finish = true;
			} else {
				if (c == 13) {
					linePrevCR = true;
					continue;
				} else {
					sb.append((char) c);
				}

			}
		}

		returnString = sb.toString();

		return returnString;

	}

	/**
	 * vrati list portov
	 * @return nazvy seriovych portov
	 */
	public static String[] getAvailableCommPorts() {
		Enumeration cpList;
		CommPortIdentifier cpi;
		Vector ports = new Vector();

		cpList = CommPortIdentifier.getPortIdentifiers();
		while (cpList.hasMoreElements()) {
			cpi = (CommPortIdentifier) cpList.nextElement();

			// Only serial ports are listed. Parallel and other port types are skipped.
			if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(cpi.getName());
			}
		}

		String[] portName = new String[ports.size()];
		int i = 0;
		for (Object port : ports){
			portName[i++] = (String) port;
		}

		return portName;
	}

	public void addEventListener(SerialPortEventListener listener){
		try {
			serialPort.addEventListener(listener);
		} catch (Exception e) {
			// openPort() already registered this driver, which passes the events on instead.
			eventListener = listener;
		}
	}
	
}
