package sk.tallemex.display.serial;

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
 * Wraps one RXTX serial port and listens to its own events to learn when the output buffer has
 * drained.
 */
public class SerialDriver implements SerialPortEventListener{

	NoneLanguageMap noneTranslate = new NoneLanguageMap();
	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	public static final int STOPBITS_1   = SerialPort.STOPBITS_1;
	public static final int STOPBITS_2   = SerialPort.STOPBITS_2;
	public static final int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;
	/**
	 * Driver-local parity codes, mapped to SerialPort constants in openPort(); any other value
	 * opens with no parity.
	 */
	public static final int PARITY_NONE  = 0;
	public static final int PARITY_EVEN  = 1;
	public static final int PARITY_MARK  = 2;
	public static final int PARITY_ODD   = 3;
	public static final int PARITY_SPACE = 4;
	public static final int DATABITS_8   = SerialPort.DATABITS_8;
	public static final int DATABITS_7	 = SerialPort.DATABITS_7;

	/**
	 * Milliseconds: read timeout, the wait for port ownership in openPort(), and the per-byte wait
	 * count in send(String).
	 */
	private static final int RECV_TIMEOUT = 30000;
	private static final int SEND_TIMEOUT = 2000;
	private static final int BUFFER_SIZE  = 16384;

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
	 * Set only by OUTPUT_BUFFER_EMPTY events; send(String) and send(char) wait on it.
	 */
	private boolean bufferEmpty = true;
	/**
	 * True only after openPort() applied every setting; send and read methods throw while false.
	 */
	private boolean init = false;
	/**
	 * Set by closePort() to end a pending readLine() loop.
	 */
	private boolean stop = false;
	/**
	 * Listener given to addEventListener(); receives every event this driver gets.
	 */
	private SerialPortEventListener externalListener = null;

	/**
	 * @param port
	 * @param baud
	 * @param parity
	 * @param stopBits
	 * @param databits
	 */
	public SerialDriver(String port, int baud, int parity, int stopBits, int databits){
		this(port, baud);
		this.stopBits = stopBits;
		this.parity = parity;
		this.databits = databits;
	}

	/**
	 * @param port
	 * @param baud
	 */
	public SerialDriver(String port, int baud){
		init = false;
		this.port=port;
		this.baud=baud;

	}

	/**
	 * @return baud
	 */
	public int getBaud() {
		return baud;
	}

	/**
	 * @param baud
	 */
	public void setBaud(int baud) {
		this.baud = baud;
	}

	/**
	 * @return port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Throws if openPort() has not run, as serialPort is still null.
	 */
	public boolean isDSR(){
		return serialPort.isDSR();
	}

	/* (non-Javadoc)
	 * @see gnu.io.SerialPortEventListener#serialEvent(gnu.io.SerialPortEvent)
	 */
	@Override
	public void serialEvent(SerialPortEvent event) {
		// Only OUTPUT_BUFFER_EMPTY changes state; line errors are only logged, other events
		// ignored.
		switch (event.getEventType()) {

		case SerialPortEvent.BI: // Break interrupt,
			break;

		case SerialPortEvent.FE: // Framing error,
			logger.log(Level.SEVERE, "ComPort Error - FRAMING");
			break;

		case SerialPortEvent.OE: // Overrun error,
			logger.log(Level.SEVERE, "ComPort Error - OVERRUN"); 
			break;

		case SerialPortEvent.PE: // Parity error,
			logger.log(Level.SEVERE, "ComPort Error - PARITY"); 
			break;

		case SerialPortEvent.CD: // Carrier detect,
			break;

		case SerialPortEvent.CTS: // Clear to send,
			break;

		case SerialPortEvent.DSR: // Data set ready,
			break;

		case SerialPortEvent.RI: // Ring indicator,
			break;

		case SerialPortEvent.OUTPUT_BUFFER_EMPTY: // Output buffer is empty,
			bufferEmpty = true;
			break;

		case SerialPortEvent.DATA_AVAILABLE: // Data available at the serial port,

			break;

		}
		if(externalListener != null) externalListener.serialEvent(event);
	}

	/**
	 * Blocking open port. After success open set init to true. 
	 * @throws Exception 
	 */
	public void openPort() throws Exception{
		logger.log(Level.INFO, getPort() + " - connecting ...");
		try {
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// Waits up to SEND_TIMEOUT ms for another owner to release the port.
			serialPort = (SerialPort)portId.open(getPort(), SEND_TIMEOUT);
			inStream = serialPort.getInputStream();
			outStream = serialPort.getOutputStream();

			// serial port event notification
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

			// Hardware RTS/CTS handshaking in both directions.
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);

			// Must be registered, or bufferEmpty is never updated.
			serialPort.addEventListener(this);

			int databits = SerialPort.DATABITS_8;
			if(this.databits == SerialDriver.DATABITS_7){
				databits = SerialPort.DATABITS_7;
			}

			// map driver parity constants to SerialPort parity constants
			int par = SerialPort.PARITY_NONE;
			switch(parity){
			case PARITY_EVEN:
				par = SerialPort.PARITY_EVEN;
				break;
			case PARITY_MARK:
				par = SerialPort.PARITY_MARK;
				break;
			case PARITY_SPACE:
				par = SerialPort.PARITY_SPACE;
				break;
			case PARITY_ODD:
				par = SerialPort.PARITY_ODD;
				break;
			case PARITY_NONE:
				par = SerialPort.PARITY_NONE;
				break;
			default:
				par = SerialPort.PARITY_NONE;
				break;
			}

			serialPort.setSerialPortParams(getBaud(), 
					databits, 
					stopBits, 
					par);

			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);

			// init is set only after every step succeeded, so any exception above leaves it false.
			serialPort.setDTR(true);
			stop = false;
			init = true;

		} 
		catch (NoSuchPortException e) {
			init = false;
			throw new Exception("Port " + getPort() + " doesn't exist.");			
		} 
		catch (Exception e) {
			init = false;
			if(serialPort != null) serialPort.close();
			throw e;
		}
	}

	/**
	 * Blocking close port. 
	 */
	public void closePort(){
		// Set before closing so a running readLine() stops after its current read.
		stop = true;
		init = false;
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try 
		{
			serialPort.close();
		} 
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}

	/**
	 * Blocking send of String str in specific language (lang) int Serial port. 
	 * @param str string for send
	 * @param lang language for string translation
	 * @throws Exception
	 */
	public void send(String str, String lang) throws Exception {
		// lang must not be null. With "none" the text goes through NoneLanguageMap.convert first.
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}

		// if lang equals "none"
		if(lang.equals("none")){
			// translate text data
			str = NoneLanguageMap.convert(str);
			// set character encoding to US-ASCII
			lang = "US-ASCII";
		}
		// byte array
		byte[] b = str.getBytes(lang);

		// Each byte waits for bufferEmpty and DSR, polling every 1 ms up to SEND_TIMEOUT times
		// (about 2 s); running out throws, and bytes already written stay sent.
		int i=0;
		while (i<b.length){
			
			int counter = SEND_TIMEOUT;
			do{
				if(bufferEmpty&&serialPort.isDSR()){
					outStream.write(b[i++]);
					break;
				}
				Thread.sleep(1);
				--counter;
			} while( counter!=0 );
			if(counter==0){
			  throw new Exception("[Display] Serial port " + this.getPort() + " not ready.");
			}
		}
		outStream.flush();
	}

	/**
	 * Blocking send of byte b array through serial port.
	 * @param b
	 * @throws Exception
	 */
	public void send(byte[] b) throws Exception {
		// Unlike send(String), writes at once without waiting for bufferEmpty or DSR.
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}
		for(int i=0;i<b.length;++i)
			outStream.write(b[i]);

		outStream.flush();
	}

	/**
	 * Blocking send of byte data through serial port.
	 * @param data
	 * @throws Exception
	 */
	public void send(byte data) throws Exception {
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}

		outStream.write(data);	
		outStream.flush(); 
	}

	/**
	 * Blocking send of character c through serial port.
	 * @param c
	 * @throws Exception
	 */
	public void send(char c) throws Exception {
		// Waits for bufferEmpty and DSR, polling every 1 ms up to SEND_TIMEOUT times; only the low
		// 8 bits of c are sent, e.g. U+0141 sends 0x41.
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}

		int counter = SEND_TIMEOUT;
		while(!(bufferEmpty&&serialPort.isDSR())){
			Thread.sleep(1);
			if(--counter==0){
				throw new Exception("[Display] Serial port " + this.getPort() + " not ready.");
			}
		}

		outStream.write((byte)c);
		outStream.flush();
	}

	/**
	 * Return true if any data is available from serial port. 
	 * @return true if any data is available from serial port.
	 * @throws Exception
	 */
	public boolean isAvailable() throws Exception{
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}
		if(inStream.available()>0) return true;
		return false;
	}

	/**
	 * Return read byte from input stream of port.
	 * @return
	 * @throws Exception 
	 */
	public byte read() throws Exception{
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}
		// A -1 from the stream becomes (byte)0xFF, the same as a received 0xFF byte.
		return (byte)inStream.read();
	}

	/**
	 * Return a String read from from input stream of port.
	 * @return
	 * @throws Exception
	 */
	public String readLine() throws Exception{
		if(!init){
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}

		StringBuffer buffer = new StringBuffer();
		boolean cr = false; 
		int c;
		// Only CR directly followed by LF ends a line, and neither is returned. On -1 the partial
		// line is dropped and an empty string returned; closePort() ends the loop with what was
		// read so far.
		while(!stop){

			c = inStream.read();

			if(cr){
				if(c==(int)'\n') return buffer.toString();
				buffer.append('\r');
				cr = false;
			}

			if( c==-1 ){ 
				buffer.delete(0, buffer.length());
				break;
			}

			if(c==(int)'\r'){
				cr=true;
				continue;
			}

			buffer.append((char)c);
		}

		return buffer.toString();	
	}

	/**
	 * Return a String array of all available communication ports on this machine.
	 * @return
	 */
	public static String[] getAvailableCommPorts(){
		Vector<String> ports = new Vector<String>();

		@SuppressWarnings("unchecked")
		Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();

		CommPortIdentifier portId;
		while (portList.hasMoreElements()){

			portId = portList.nextElement();

			// Only serial ports are listed; the array is empty when none exist.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
				ports.add(portId.getName());
			}
		}

		String[] portName = new String[ports.size()];
		int i=0;
		for(String name : ports) portName[i++]=name; 

		return portName;
	}

	/**
	 * Add listener to serial port on data available. 
	 * @param listener
	 */
	public void addEventListener(SerialPortEventListener listener){
		// If the port cannot take the listener directly, this driver forwards its events to it.
		try {
			serialPort.addEventListener(listener);
		} catch (Exception e) {
			externalListener = listener;
		}
	}

}
