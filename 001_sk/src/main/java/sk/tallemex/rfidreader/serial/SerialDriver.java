/*
 * Wraps one gnu.io serial port. The constructors only record the name, speed and framing codes;
 * openPort opens the port, registers this object as its event listener, translates the codes into
 * SerialPort constants and sets buffers and timeouts, and only after that does init let the I/O
 * methods run. Port events set bufferEmpty, which the String and char send methods poll together
 * with DSR before each byte. readLine pulls STX/ETX-framed text up to CR LF, and closePort sets
 * stop and clears init, which ends readLine's loop and makes the I/O methods refuse.
 */
package sk.tallemex.rfidreader.serial;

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
	
	NoneLanguageMap noneTranslate = new NoneLanguageMap();

	static Logger logger = Logger.getLogger(SerialDriver.class.toString());

	/**
	 * These are the driver's own codes, which RFIDReader passes in; openPort hands stopBits to
	 * setSerialPortParams without translating it.
	 */
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	public static final int STOPBITS_1_5 = 3;

	/**
	 * openPort maps each of these to the matching SerialPort parity, and any other value gives no
	 * parity.
	 */
	public static final int PARITY_NONE = 0;
	public static final int PARITY_EVEN = 1;
	public static final int PARITY_MARK = 2;
	public static final int PARITY_ODD = 3;
	public static final int PARITY_SPACE = 4;
	
	/**
	 * openPort treats only 7 specially, and any other value is set as SerialPort.DATABITS_8.
	 */
	public static final int DATABITS_8 = 8;
	public static final int DATABITS_7 = 7;
	
	/**
	 * Values are in milliseconds: RECV_TIMEOUT is the receive timeout, and SEND_TIMEOUT is both
	 * the open timeout and the number of 1 ms polls a byte may wait.
	 */
	private static final int RECV_TIMEOUT = 30000;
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
	 * Starts true; serialEvent sets it true on OUTPUT_BUFFER_EMPTY, and no code in this class sets
	 * it false.
	 */
	private boolean bufferEmpty = true; 
	/**
	 * Gates every I/O method: it is true only after openPort has finished, and false after
	 * closePort or a failed open.
	 */
	private boolean init = false;
	
	/**
	 * Ends readLine's loop once closePort has run, and openPort sets it back to false.
	 */
	private boolean stop = false;
	
	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;
	
	/**
	 * The framing arguments are this class's own codes, not SerialPort constants.
	 */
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
		return serialPort.isDSR();
	}
	
	/**
	 * Runs on the gnu.io event thread: error events are only logged, and every event, logged or
	 * not, then goes to the fallback listener if one is set.
	 */
	@Override
	public void serialEvent(SerialPortEvent arg0) {
		switch (arg0.getEventType()) {

		case SerialPortEvent.OE:
			logger.log(Level.SEVERE, "ComPort Error - OVERRUN");
		break;

		case SerialPortEvent.FE:
			logger.log(Level.SEVERE, "ComPort Error - FRAMING");
		break;

		case SerialPortEvent.PE:
			logger.log(Level.SEVERE, "ComPort Error - PARITY");
		break;

		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			bufferEmpty = true;
		break;

		}
		if (eventListener != null)
			eventListener.serialEvent(arg0);
	}
	
	public void openPort()throws Exception
	{
		logger.log(Level.INFO, getPort() + " - connecting ...");

		try
		{
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// The second argument is how many milliseconds to wait for another owner to release
			// the port.
			serialPort = (SerialPort)portId.open(getPort(), SEND_TIMEOUT);

			inStream = serialPort.getInputStream();
			outStream = serialPort.getOutputStream();

			// All of these events reach serialEvent, but only OE, FE, PE and OUTPUT_BUFFER_EMPTY
			// are handled there, and the others just go to the fallback listener.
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

			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN|SerialPort.FLOWCONTROL_RTSCTS_OUT);

			// gnu.io takes one listener per port, so a later addEventListener call throws, and
			// that method then has this driver pass the events on.
			serialPort.addEventListener(this);
			
			// This local shadows the field, which is read through this.databits.
			int databits = SerialPort.DATABITS_8;
			
			if (this.databits == DATABITS_7)
				databits = SerialPort.DATABITS_7;
			
			int parity = 0;
			
			// map this driver's parity codes to the SerialPort constants
			switch(this.parity)
			{
				case PARITY_NONE:
				{
					parity = SerialPort.PARITY_NONE;
					break;
				}
				case PARITY_EVEN:
				{
					parity = SerialPort.PARITY_EVEN;
					break;
				}
				case PARITY_MARK:
				{
					parity = SerialPort.PARITY_MARK;
					break;
				}
				case PARITY_ODD:
				{
					parity = SerialPort.PARITY_ODD;
					break;
				}
				case PARITY_SPACE:
				{
					parity = SerialPort.PARITY_SPACE;
					break;
				}
				default:
					parity = SerialPort.PARITY_NONE;
			}
			
			// stopBits is passed exactly as the constructor received it.
			serialPort.setSerialPortParams(getBaud(), databits, stopBits, parity);

			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);
			serialPort.setDTR(true);
			
			// init is set last, so a failure at any step above leaves the I/O methods refusing.
			stop = false;
			
			init = true;
		}
		catch(NoSuchPortException e)
		{
			init = false;
			// The lookup failed before anything was opened, so nothing needs closing.
			throw new Exception ("Port " + getPort() + " doesn't exist.");
		}
		catch(Exception e)
		{
			// Other failures release a port that was already opened before the exception is
			// rethrown.
			if (serialPort != null)
				serialPort.close();
			throw e;
		}
	}
	public void closePort()
	{
		// stop is set before the port closes, so a readLine woken by the close leaves its loop.
		stop = true;
		init = false;
		logger.log(Level.INFO, getPort() + " - disconnecting ...");
		try 
		{
			if (serialPort != null)
				serialPort.close();
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	public void send(String s, String charsetName)throws Exception
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");
		
		// The name "none" sends the text through NoneLanguageMap and then as US-ASCII, while any
		// other name goes to getBytes, which throws for an unsupported charset.
		if (charsetName.equals("none"))
		{
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
		
		byte[] b = s.getBytes(charsetName);
		
		for(int i = 0; i < b.length; i++)
		{
			// Each byte gets its own budget of polls, about 2 s at 1 ms each, so 3 bytes may wait
			// about 6 s in all.
			int counter = SEND_TIMEOUT;
			
			do
			{
				if (bufferEmpty && serialPort.isDSR())
				{
					outStream.write(b[i]);
					break;
				}
					
				Thread.sleep(1);
				counter--;
			}while(counter != 0);
			
			// A write breaks out with counter still at least 1, so counter reaches 0 only when
			// every poll failed.
			if (counter == 0)
				throw new Exception("[RFID] Serial port " + getPort() + " not ready.");			
		}

		outStream.flush();
	}

	/**
	 * Writes straight away, without the bufferEmpty and DSR wait that the String and char variants
	 * use.
	 */
	public void send(byte[] data)throws Exception
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");

		for(int i = 0; i < data.length; i++)
		{
			outStream.write(data[i]);
		}

		outStream.flush();
	}	

	public void send(byte data)throws Exception
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");
		
		outStream.write(data);
		
		outStream.flush();
	}
	
	public void send(char c)throws Exception
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");
		
		// wait up to SEND_TIMEOUT polls of 1 ms for the port to become ready
		int counter = SEND_TIMEOUT;
		
		// The count is checked before each sleep, so 2000 sleeps happen and the 2001st failed
		// check throws.
		while (!bufferEmpty || !serialPort.isDSR())
		{
			if (counter-- == 0)
				throw new Exception("[RFID] Serial port " + getPort() + " not ready.");
			Thread.sleep(1);
		}
		
		outStream.write((byte)c);
		
		outStream.flush();
	}

	public boolean isAvailable() throws Exception
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");
		
		// available counts the bytes that can be read without blocking.
		if (inStream.available() > 0)
			return true;
		else
			return false;
	}

	public byte read() throws Exception 
	{
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");
		
		// The int is narrowed, so end of stream (-1) and a real 0xFF byte both come back as
		// (byte)-1.
		return (byte)inStream.read();
	}
	
    public String readLine() throws Exception
    {
		if (!init) 
			throw new Exception("Serial port " + getPort() + " not initialized");

		StringBuffer buffer = new StringBuffer();
    	boolean cr = false;
    	boolean stx = false;
        
        // frames start with STX (0x02), end with ETX (0x03); a line ends with CR LF
        while(!stop)
        {
        	int c = inStream.read(); 
 		
			// Bytes before STX, and those between ETX and the next STX, are dropped, and STX
			// itself is not stored.
			if (!stx)
			{
				if (c == 0x02)
					stx = true;
				
				continue;
			}
			
			// ETX only goes back to waiting for STX and doesn't end the line, so one line can run
			// across several frames.
			if (c == 0x03)
			{
				stx = false;
				continue;
			}
			
            // A CR not followed by LF is kept as a literal '\r' before the current byte is
            // handled, so 'A' CR 'B' CR LF gives "A\rB".
            if (cr)
            {
            	if (c == 0x0A) break;
            	buffer.append('\r');
            	cr = false;
            }
              	
            // A -1 discards everything gathered so far and returns an empty string.
            if (c == -1)
            {
            	buffer.delete(0, buffer.length());
                break;
            }
              	
            if (c == 0x0D)
                cr = true;
            else
                buffer.append((char) c);
        }
      
        // When the loop ends through stop, the partial text gathered so far is returned.
        return buffer.toString();        
    }
    
    /**
     * Only ports of serial type are collected, in the order the gnu.io enumeration gives them.
     */
    public static String[] getAvailableCommPorts()
    {
    	Vector<String> ports = new Vector<String>();
    	
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();

		while (portList.hasMoreElements()) 
		{
			CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
			
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) 
				ports.add(portId.getName());
		}
		
		String[] portName = new String[ports.size()];
		
		int i = 0;
		for(String name : ports)
		{
			portName[i++] = name;
		}
		
		return portName;
    }

    /**
     * When the port does not take the listener, also before openPort, it gets the events through
     * serialEvent instead.
     */
    public void addEventListener(SerialPortEventListener listener) 
    {
        try
        {
            serialPort.addEventListener(listener);
        } 
        catch (Exception e)
        {
            // Only one fallback is held, so a later failing call replaces the earlier listener.
            eventListener = listener;
        }
    }
}
