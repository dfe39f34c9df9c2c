package sk.tallemex.barcodereader.serial;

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

public class SerialDriver implements SerialPortEventListener 
{
	NoneLanguageMap noneTranslate = new NoneLanguageMap(); 

	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	//Constants
	//Stop bits
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;
	//Parity (own numbering, mapped to SerialPort values in openPort)
	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 1;
	public static final int PARITY_MARK = 2;
	public static final int PARITY_ODD = 3;
	public static final int PARITY_SPACE = 4;
	//Data bits
	public static final int DATABITS_8 = 8;
	public static final int DATABITS_7 = 7;
    
	private static final int RECV_TIMEOUT = 30000;
	private static final int SEND_TIMEOUT = 2000;
	private static final int BUFFER_SIZE = 16384;
	
	//Main variables
	private CommPortIdentifier portId;
	private SerialPort serialPort;	
	private InputStream inStream;
	private OutputStream outStream;
	
	//Opening parameters
	private String port;
	private int baud;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;
	private int databits = 8;
    
	private boolean bufferEmpty = true;
	private boolean init = false;
	private boolean stop = false;
	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;
	
	//constructor			
	public SerialDriver(String port, int baud, int parity, int stopBits, int databits) 
	{
		this(port, baud);
		this.stopBits = stopBits;
		this.parity = parity;
		this.databits = databits;
	}
	
	public SerialDriver(String port, int baud) 
	{
		init = false;
		this.port = port;
		this.baud = baud;
	}
	
	//getters & setters
	public int getBaud() 
	{
		return baud;
	}

	public void setBaud(int baud) 
	{
		this.baud = baud;
	}

	public String getPort() 
	{
		return port;
	}

	public void setPort(String port) 
	{
		this.port = port;
	}

	public boolean isDSR() 
	{
		return serialPort.isDSR();
	}

	public void serialEvent(SerialPortEvent event) 
	{
		
		switch(event.getEventType()) {
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				// This event is the only place that sets bufferEmpty, and the send methods wait on
				// it.
				bufferEmpty = true;
				break;
			case SerialPortEvent.PE:
				logger.log(Level.SEVERE, "ComPort Error - PARITY");
				break;
			case SerialPortEvent.FE:
				logger.log(Level.SEVERE, "ComPort Error - FRAMING");
				break;
			case SerialPortEvent.OE:
				logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
				break;
		}
		if (eventListener != null)
			eventListener.serialEvent(event);
		
	}
	
	/**
	 * Open Serial port
	 */
	public void openPort() throws Exception
	{ 		
		logger.log(Level.INFO, this.getPort() + " - connecting ...");
		boolean opened = false;
		try 
		{
			//Open port and make checks
			portId = CommPortIdentifier.getPortIdentifier(this.getPort());
			// SEND_TIMEOUT doubles as the time in milliseconds to wait for port ownership.
			// Exceptions other than NoSuchPortException propagate and leave init unchanged.
			serialPort = (SerialPort) portId.open(this.getPort(), SEND_TIMEOUT);					
		    
		    opened = true;
		    //Initialize variables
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
		    
		    //Set flow control mode to RTS/CTS
		    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);		    		    
		    // This driver is registered as the port's listener here, so a listener given to
		    // addEventListener gets the events through this driver.
		    serialPort.addEventListener(this);
		    
		    int databits = SerialPort.DATABITS_8;
		    if(this.databits == 7)
		    	databits = SerialPort.DATABITS_7;
		    
		    int parity = SerialPort.PARITY_NONE;
		    switch (this.parity) 
		    {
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
		    //Nastavi parametre otvoreneho portu
		    serialPort.setSerialPortParams(this.getBaud(),
		    							   databits,
		    							   this.stopBits,
		    							   parity);
		    
		    serialPort.setInputBufferSize(BUFFER_SIZE);
		    serialPort.setOutputBufferSize(BUFFER_SIZE);
		    
		    //Nastavi timeout po ktorom sa poziada ku dalsim datam ak nejake prichadzaju
		    serialPort.enableReceiveTimeout(RECV_TIMEOUT);
		    
		    //Nastavi ze sme pripraveny prijat data ( DTR )
		    serialPort.setDTR(true);

		    stop = false;
		    init = true;
		} 
		catch (NoSuchPortException e) 
		{
			init = false;
			throw new Exception("Port " + this.getPort() + " doesn't exist.");
		}
		catch (Exception e)
		{
			if (opened)
				serialPort.close();
			throw e;
		}	    
		
	}
	
	/**
	 * Close serial port
	 */
	public void closePort() 
	{
		stop = true;
		init = false;
		logger.log(Level.INFO, this.getPort() + " - disconnecting ...");
		try
		{
			serialPort.close();
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage());
		}
	}

	/**
	 * Send data to serial port
	 */
	public void send (String c, String encoding) throws Exception
	{
		if(!init)
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		
		// The "none" encoding first maps the text through NoneLanguageMap.
		if(encoding.equals("none"))
		{
			c = NoneLanguageMap.convert(c);
			encoding = "US-ASCII";
		}
		
		
		byte[] b = c.getBytes(encoding);
		
		for(int i = 0; i < b.length;)
		{
			// Before each byte, the loop waits for an empty output buffer and DSR, polling every 1
			// ms up to SEND_TIMEOUT times (about 2 s) before giving up.
			int counter = SEND_TIMEOUT;
			while(!bufferEmpty || !serialPort.isDSR()) 
			{
				Thread.sleep(1);
				if(--counter == 0) 
					throw new Exception("[Barcode reader] Serial port " + getPort() + " not ready.");
			}			
			outStream.write(b[i]);				
			i++;
		}		
		outStream.flush();
	}
	
	/**
	 * Send data to serial port
	 */
	public void send(byte[] data) throws Exception 
	{
		if (!init) 
			throw new Exception("Serial port " + this.getPort() + " not initialized");

		for (int i = 0; i < data.length; i++) 
			outStream.write(data[i]);
		
		outStream.flush();
	}
	
	/**
	 * Send data to serial port
	 */
	public void send(byte data) throws Exception 
	{
		if (!init) 
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		
  		outStream.write(data);		
		outStream.flush();
	}

	/**
	 * Send data to serial port
	 */
	public void send(char c) throws Exception 
	{
		if (!init) 
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		
		// Waits for an empty buffer and DSR, polling every 1 ms up to SEND_TIMEOUT times.
		int counter = SEND_TIMEOUT;
		while(!bufferEmpty || !serialPort.isDSR())
		{
			Thread.sleep(1);
			if(--counter == 0)
				throw new Exception("[Barcode reader] Serial port " + getPort() + " not ready.");
		}
		
  		// The cast keeps only the low 8 bits of the char.
  		outStream.write((byte)c);		
		outStream.flush();
	}
	
	/**
	 * Is data on input
	 * @return True - data available, false no data
	 */
	public boolean isAvailable() throws Exception 
	{
		if (!init) 
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		
		if(inStream.available() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Read bytes from serial port
	 * @return byte readed from serial port
	 */
	public byte read() throws Exception 
	{	   
		if (!init) {
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		}
		return (byte) inStream.read();
	}	
	
	/**
	 * Read single line from serial port
	 * @return string from serial port
	 */
	public String readLine() throws Exception 
	{	   
		if (!init) 
			throw new Exception("Serial port " + this.getPort() + " not initialized");
		
		StringBuffer buffer = new StringBuffer();
				
		boolean cr = false;
		
		// A line ends at CR followed by LF, and neither byte is returned. A -1 from read (timeout
		// or end of stream) discards the partial line and returns an empty string.
		while(!stop)
		{
			int c = inStream.read();
			if(cr)
			{
				cr = false;
				if (c == 0x0A) 
					return buffer.toString();
				else
					buffer.append((char)13);
			}
			if(c == -1)
			{
				buffer.delete(0,buffer.length());
				break;
			}
			else if(c == 0x0D)
			{
				cr = true;
			}
			else
			{
				buffer.append((char)c);
			}
		}
		return buffer.toString();
	}		

	/**
	 * Get available serial ports on system
	 * @return Array of strings which represents COM port names
	 */
	public static String[] getAvailableCommPorts()
	{
		Vector<String> ports = new Vector<String>();
		Enumeration<?> portList;
		CommPortIdentifier portId;

		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) 
		{
			portId = (CommPortIdentifier) portList.nextElement();
			// Only serial ports are listed; parallel and other port types are skipped.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) 			
				ports.add(portId.getName());			
		}
		String[] portName = new String[ports.size()];
		
		int i = 0;
		for (String name : ports) 
			portName[i++] = name;
		
		return portName;
	}

	public void addEventListener(SerialPortEventListener ev) 
	{
		try 
		{
			serialPort.addEventListener(ev);
		} 
		catch (Exception e) 
		{
			// openPort already registered this driver, which passes the events on instead.
			eventListener = ev;
		};		
	}		
}
