/*
 * Wraps one RXTX serial port for byte and line traffic. The constructors only store the port name,
 * speed and framing. openPort opens the port, applies these settings, sets a receive timeout and
 * registers this object for port events; closePort releases the port. Every send and read method
 * checks the init flag, so they throw until openPort succeeds and again after closePort.
 * serialEvent records an empty output buffer in bufferEmpty, which send(String) and send(char)
 * wait on together with DSR, logs line errors and passes each event on to the one added listener.
 */
package sk.tallemex.scale.serial.uniwell;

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
 * SerialDriver - komunikacna vrstva pre prenos sekvencne
 */
public class SerialDriver implements SerialPortEventListener {
	
	NoneLanguageMap noneTranslate = new NoneLanguageMap();
	
	//logovanie
	static Logger logger = Logger.getLogger(SerialDriver.class.toString());
	
	//parametre komunikacie
		public static final int STOPBITS_1 = 1;
		/**
		 * stopBits is passed unchanged to setSerialPortParams, so these values must match the
		 * SerialPort stop-bit constants.
		 */
		public static final int STOPBITS_2 = 2;
		public static final int STOPBITS_1_5 = 3;
		
		/**
		 * Parity codes are local; openPort maps each one to the SerialPort constant, and an
		 * unknown code gives no parity.
		 */
		public static final int PARITY_NONE = 0;
		public static final int PARITY_EVEN = 1;
		public static final int PARITY_MARK = 2;
		public static final int PARITY_ODD = 3;
		public static final int PARITY_SPACE = 4;
		
		public static final int DATABITS_8 = 8;
		public static final int DATABITS_7 = 7;
		
	//timeout pre citanie [ms]
	private static final int RECV_TIMEOUT = 3000;
	//timeout pre posielanie [ms]
	private static final int SEND_TIMEOUT = 2000;

	/**
	 * Size requested for both the driver input and output buffers.
	 */
	private static final int BUFFER_SIZE = 16384; // 4096 4k; 16384 16k
	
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
     * Set by OUTPUT_BUFFER_EMPTY events and polled by send(String) and send(char) before each
     * write.
     */
    private boolean bufferEmpty = true;
    /**
     * True only between a successful openPort and closePort; checked by every send and read
     * method.
     */
    private boolean init = false;
    /**
     * Set by closePort so that a running readLine leaves its loop before its next read.
     */
    private boolean stop = false;
    /**
     * Listener added by the caller; serialEvent passes every port event on to it.
     */
    private SerialPortEventListener eventListener;

    public SerialDriver(String port, int baud, int parity, int stopBits, int databits) {
    	// Delegates port and speed, then overrides the framing defaults held by the fields.
    	this(port, baud);
    	this.stopBits = stopBits;
    	this.parity = parity;
    	this.databits = databits;
    }
    
    /**
     * konstruktor
     * @param port
     * @param baud
     */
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

	public boolean isDSR(){
        // Needs an open port, since serialPort is null before openPort.
        return serialPort.isDSR();
    }

	@Override
	public void serialEvent(SerialPortEvent event) {
		// Events are handled here first and then forwarded, including those the switch ignores.
		switch (event.getEventType()) {
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY: /* prazdny vystupny bufer*/
            bufferEmpty = true;
            break;
        case SerialPortEvent.FE: /* chyba */
        	logger.log(Level.SEVERE, "ComPort Error - FRAMING");
            break;
        case SerialPortEvent.OE: /* chyba */
        	logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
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
    }
		if (eventListener != null) eventListener.serialEvent(event);
	}
	
	/**
	 * otvori komunikaciu na porte
	 * @throws Exception
	 */
	public void openPort() throws Exception{
		logger.log(Level.INFO, this.getPort()+" - connecting ...");
		try {
			//open serial port
            portId = CommPortIdentifier.getPortIdentifier(getPort());
            // Cleared before opening so that the catch below closes only a port opened by this
            // attempt.
            serialPort = null;
            // Waits up to 2000 ms for the port to become free.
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
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            //add event listeners
            serialPort.addEventListener(this);
            //DATABITS_5, DATABITS_6, DATABITS_7, DATABITS_8
            int data = SerialPort.DATABITS_8;
            // Only DATABITS_7 selects seven data bits; any other value gives eight.
            if (databits == DATABITS_7) data = SerialPort.DATABITS_7;
            int prty = SerialPort.PARITY_NONE;
            switch(parity){
            case PARITY_NONE : prty = SerialPort.PARITY_NONE; break;
            case PARITY_EVEN : prty = SerialPort.PARITY_EVEN; break;
            case PARITY_MARK : prty = SerialPort.PARITY_MARK; break;
            case PARITY_ODD : prty = SerialPort.PARITY_ODD; break;
            case PARITY_SPACE : prty = SerialPort.PARITY_SPACE; break;
            default : prty = SerialPort.PARITY_NONE; break;
            }
            
            serialPort.setSerialPortParams(getBaud(), data, stopBits, prty);
            
            serialPort.setInputBufferSize(BUFFER_SIZE);
            serialPort.setOutputBufferSize(BUFFER_SIZE);
            // With this timeout, a read that gets no byte within 3000 ms returns instead of
            // blocking.
            serialPort.enableReceiveTimeout(RECV_TIMEOUT);
            serialPort.setDTR(true);
            
            stop = false;
            init = true;
		} catch (NoSuchPortException e1){
			init = false;
			// A missing port is reported by name; no port was opened, so nothing is closed.
			throw new Exception("Port "+getPort()+" doesn't exist.");		
		} catch (Exception e){
			init = false;
			if (serialPort != null) serialPort.close();
			throw e;
		}
	}
	
	/**
	 * zatvori komunikaciu na porte
	 */
	public void closePort(){
		// stop is set before closing so readLine can leave its loop; init false makes later sends
		// and reads throw.
		stop = true;
		init = false;
		logger.log(Level.INFO, this.getPort()+" - disconnecting ...");
		try{
			// Errors while closing, including a call made before openPort, are only logged.
			serialPort.close();
        } catch (Exception e) {
        	logger.log(Level.SEVERE, e.getMessage());
        }
	}
	
	/**
	 * posle retazec na porte
	 * @param outString
	 * @throws Exception
	 */
	public void send(String outString, String systemEncoding) throws Exception{
		int timeout;
		
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
		
		// The pseudo-encoding "none" converts the text with NoneLanguageMap and sends it as
		// US-ASCII; any other name goes to getBytes, which throws for an unknown name.
		if(systemEncoding.equals("none")){
			outString = NoneLanguageMap.convert(outString);
			systemEncoding = "US-ASCII";
		}
		byte[] buffer = outString.getBytes(systemEncoding);
		
        for (int i = 0; i < buffer.length; i++) {
        	// Each byte gets its own wait of up to SEND_TIMEOUT sleeps of 1 ms, at least about 2
        	// s, for an empty output buffer and DSR; if the count reaches zero, nothing more is
        	// sent and the call throws.
        	timeout = SEND_TIMEOUT;
        	while((!bufferEmpty || !serialPort.isDSR()) && timeout!=0){
        		Thread.sleep(1);
        		timeout--;
			}
        	if (timeout!=0){
        		outStream.write(buffer[i]);
        	}else{
        		throw new Exception("[Scale Uniwell] Serial port "+getPort()+" not ready." );
        	}
        }
        outStream.flush();
	}
	
	/**
	 * posle byty na porte
	 * @param data
	 * @throws Exception
	 */
	public void send(byte[] data) throws Exception{
		// Unlike send(String) and send(char), this method and send(byte) write at once, without
		// waiting for DSR or an empty buffer.
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
        for (int i = 0; i < data.length; i++) {
        	outStream.write(data[i]);
        }
        outStream.flush();
	}
	
	/**
	 * posle byte na porte
	 * @param data
	 * @throws Exception
	 */
	public void send(byte data) throws Exception{
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
        outStream.write(data);
        outStream.flush();
	}
	
	/**
	 * posle znak na porte
	 * @param data
	 * @throws Exception
	 */
	public void send(char data) throws Exception{
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
		int timeout = SEND_TIMEOUT;
		while((!bufferEmpty || !serialPort.isDSR()) && timeout!=0){
			Thread.sleep(1);
			timeout--;
			
		}
		if (timeout==0){
			throw new Exception("[Scale Uniwell] Serial port "+getPort()+" not ready." );
		}
        outStream.write((byte)data);
        outStream.flush();
	}
	
	/**
	 * vrati true ak su na porte data
	 * @return
	 * @throws Exception
	 */
	public boolean isAvailable() throws Exception{
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
		if (inStream.available() > 0){
			return true;
		}else{
			return false;
		}	
	}
	
	public byte read() throws Exception{
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
		// A -1 from the stream stays -1 after the cast, and Scale reads it as a timeout.
		return (byte)inStream.read();
	}
	
	/**
	 * precita string z portu
	 * @return string
	 * @throws Exception
	 */
	public String readLine() throws Exception {
		if (!init) {
			throw new Exception("Serial port "+getPort()+" not initialized");
		}
		
		StringBuffer readBuffer = new StringBuffer();
		int c;
		// cr remembers a pending CR, so the next char decides whether it ended the line.
		boolean cr = false;		
		
		while(true){
			// After closePort, the loop stops and whatever has been read is returned.
			if (stop) break;
			c = inStream.read();
			
			// CR LF ends the line and neither char is kept; a CR followed by anything else is kept
			// as '\r' and that char is then handled normally, so A CR B CR LF gives "A\rB".
			if (cr) {
				if (c!=10) {
					readBuffer.append('\r');
					cr = false;
				} else {
					break;
				}
			}
			
			// End of stream drops any partial line and returns an empty string, so a caller cannot
			// tell it from an empty line.
			if (c==-1) { //end of stream			
				readBuffer.delete(0, readBuffer.length());
				break;
			}
			
			if (c==13) {
				cr = true;
			} else {				
				readBuffer.append((char)c);
			}
		}
		
		return readBuffer.toString();
	}
	
	/**
	 *  vrati zoznam com portov
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String[] getAvailableCommPorts() {
		Vector<String> ports = new Vector<String>();
		CommPortIdentifier portId;
	    @SuppressWarnings("rawtypes")
		Enumeration en = CommPortIdentifier.getPortIdentifiers();	
	    while(en.hasMoreElements()){
	    	 portId = (CommPortIdentifier) en.nextElement();
			 // Only serial ports are listed, in the order the driver enumerates them.
			 if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				 ports.add(portId.getName());
			}
	    }
	    
	    String[] portName = new String[ports.size()];
	    int c = 0;
	    for (String name : ports){
	    	portName[c++] = name;
	    }
		return portName;
	}
	
	/**
	 * prida listenera udalosti sekvencnovo portu
	 * @param event
	 */
	public void addEventListener(SerialPortEventListener event){
		// Only one listener is kept: a new call replaces the previous one, and null removes it.
		try {
			// The driver passes every port event on to this listener.
			eventListener = event;
		} catch (Exception e){}
	}
}
