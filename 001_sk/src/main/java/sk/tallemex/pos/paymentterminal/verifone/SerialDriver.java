package sk.tallemex.pos.paymentterminal.verifone;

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
 * Wraps a gnu.io serial port. Every send and read needs a successful openPort first. bufferEmpty
 * is driven by port events.
 */
public class SerialDriver implements SerialPortEventListener 
{
	NoneLanguageMap noneTranslate = new NoneLanguageMap(); 
	static	Logger	logger = Logger.getLogger(SerialDriver.class.toString()); 
	/**
	 * Stop-bit codes equal gnu.io SerialPort's values and are passed through unchanged. Parity
	 * codes differ and are mapped in openPort.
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

	// Receive timeout in ms
	private final static int 	RECV_TIMEOUT = 3000;
	// Send timeout in ms
	private final static int 	SEND_TIMEOUT = 2000;

	// buffer size
	private final static int 	BUFFER_SIZE = 16384; 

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
	 * Set by the OUTPUT_BUFFER_EMPTY event; send(String) and send(char) wait on it together with
	 * DSR.
	 */
	private boolean bufferEmpty = true;
	
	private boolean init = false;
	/**
	 * Set by closePort to end a running readLine loop.
	 */
	private boolean stop = false;
	/**
	 * Listener given to addEventListener; serialEvent passes every port event on to it.
	 */
	private SerialPortEventListener eventListener;
	/**
	 * Konstruktor
	 * @param port
	 * @param baud
	 */
	public SerialDriver(String port, int baud,int parity,int stopBits,int databits)
	{
		// Only stores the settings; nothing touches the port until openPort.
		this(port, baud);
		this.stopBits = stopBits;
		this.parity = parity;
		this.databits = databits;
	}
	
	/**
	 * Konstruktor
	 * @param port
	 * @param baud
	 */
	public SerialDriver(String port, int baud)
	{
		init = false;
		this.port = port;
		this.baud = baud;
	}
	
	public int getBaud() 
	{
		return baud;
	}
	
	public void setBaud(int baud) 
	{
		this.baud = baud;
	}

	/**
	 * @return the port
	 */
	public String getPort() 
	{
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(String port) 
	{
		this.port = port;
	}
	public boolean isDSR()
	{
		return serialPort.isDSR();
	}
	/**
	 * Only the buffer-empty event changes state; the error events are logged and the rest are
	 * ignored. Every event is then passed on to a listener given to addEventListener.
	 */
	public void serialEvent(SerialPortEvent arg0) 
	{
		switch(arg0.getEventType()) 
		{
			case SerialPortEvent.BI:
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
				// The buffer is empty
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
		}
		if (eventListener != null)
			eventListener.serialEvent(arg0);
	}

	/**
	 * Open serial port
	 */
	public void openPort() throws Exception 
	{
		// Only a missing port is turned into a new message; other failures propagate unchanged and
		// init stays false.
		logger.log(Level.INFO, getPort() + " - connecting ...");
		SerialPort opened = null;

		try
		{
			// Open port
			portId = CommPortIdentifier.getPortIdentifier(getPort());
			// Waits up to 2000 ms for another owner to release the port.
			serialPort = opened = (SerialPort) portId.open(getPort(),2000);
			inStream = serialPort.getInputStream();
			outStream = serialPort.getOutputStream();
		
			// setup the input/output and events
			// Data are ready
			serialPort.notifyOnDataAvailable(true);
			// The output buffer is empty
			serialPort.notifyOnOutputEmpty(true);
			//Break event
			serialPort.notifyOnBreakInterrupt(true);
			//Fraiming error
			serialPort.notifyOnFramingError(true);
			// Buffer overrun
			serialPort.notifyOnOverrunError(true);
			//Parity error
			serialPort.notifyOnParityError(true);
			//Dataset ready
			serialPort.notifyOnDSR(true);
			//Carrier detect
			serialPort.notifyOnCarrierDetect(true);
			//Clear to send
			serialPort.notifyOnCTS(true);
			//Ring indication
			serialPort.notifyOnRingIndicator(true);
			
			
			
			//Set flow control 
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				
			// Add event listener
			serialPort.addEventListener(this);		
			
			// Set serial port parameters
			int databits = SerialPort.DATABITS_8;
			// Any code other than DATABITS_7 opens with 8 data bits.
			if (this.databits == DATABITS_7)
				databits = SerialPort.DATABITS_7;

			int parity = SerialPort.PARITY_NONE;

			// Unknown parity codes keep PARITY_NONE.
			switch (this.parity)
			{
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

			}
			serialPort.setSerialPortParams(getBaud(),
					databits,
					stopBits,
					parity);
			serialPort.setInputBufferSize(BUFFER_SIZE);
			serialPort.setOutputBufferSize(BUFFER_SIZE);
			
			// Set receive tomeout
			serialPort.enableReceiveTimeout(RECV_TIMEOUT);
	
			// init becomes true only after every setting succeeded. From here a read blocks at
			// most RECV_TIMEOUT (3000 ms), then yields -1.
			stop = false;
			init = true;
		}
		catch(NoSuchPortException e)
		{
			// Set init flag
			init = false;
			// Reply error to calling
			throw new Exception("Port "+getPort()+" doesn't exist." );
		}
		catch(Exception e)
		{
			// Set init flag
			init = false;
			// Release the port opened by this call before the failure propagates
			if (opened != null)
				opened.close();
			throw e;
		}
	}

	/**
	 * Close serial port
	 */
	public void closePort() 
	{
		// Set stop flag
		stop = true;
		init = false;
		// stop is set before closing, so a readLine loop ends.
		logger.log(Level.INFO, getPort()+" - disconnecting ...");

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
	 * Send string to port
	 * @param s string
	 * @throws Exception
	 */
	public void send(String s,String charsetName) throws Exception 
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");
		// The operation time
		int counter;
		// Get string bytes
		if(charsetName.equals("none"))
		{
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
		byte[] b = s.getBytes(charsetName);
		int i = 0;
		// Send all bytes
		while (i < b.length)
		{
			// Reset couneter
			counter = 2000;			// 2 sekundy
			// 2000 waits of at least 1 ms each, so each byte gives up after about 2 seconds or
			// more.
			while(!bufferEmpty || !serialPort.isDSR())
			{
				Thread.sleep(1);
				// Decrement the waiting counter
				counter--;
				if( counter == 0) 
					throw new Exception("[Payment terminal VeriFone] Serial port "+ getPort() +" not ready.");
			}
			// Send byte
			outStream.write(b[i]);
			i++;
		}
		outStream.flush();
	}

	/**
	 * Send bytes array to port
	 * @param b
	 * @throws Exception
	 */
	public void send(byte[] b) throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");

		// Unlike send(String), this does not wait for the buffer-empty event or DSR.
		for (int i = 0; i < b.length; i++)
		{
			outStream.write(b[i]);
		}
		outStream.flush();
	}

	/**
	 * Send byte to port
	 * @param b
	 * @throws Exception
	 */
	public void send(byte b) throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");

		outStream.write(b);
		outStream.flush();
	}

	/**
	 * Send char to port
	 * @param c
	 * @throws Exception
	 */
	public void send(char c) throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");
	
		// Wait to buffer is empty
		int counter = SEND_TIMEOUT;
		while(!bufferEmpty  || !serialPort.isDSR())
		{
			Thread.sleep(1);
			// Decrement the waiting counter
			counter--;
			if( counter == 0) 
				throw new Exception("[Payment terminal VeriFone] Serial port "+ getPort() +" not ready.");
		}
		// Send byte
		outStream.write((byte)c);
		outStream.flush();
	}

	/**
	 * Return true if is some data in input stream
	 * @return true if is some data in input stream
	 * @throws Exception
	 */
	public boolean isAvailable() throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");

		// Check the stream
		return inStream.available() > 0 ? true : false;
	}

	/**
	 * Read byte from port
	 * @return read byte
	 * @throws Exception
	 */
	public byte read() throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");

		// A timeout's -1 becomes (byte)-1; callers treat it as nothing received.
		return (byte)inStream.read();
	}
	
	/**
	 * Read whole line
	 * @return read String
	 * @throws Exception
	 */
	public String readLine() throws Exception
	{
		// Init yet?
		if (!init)
			throw new Exception("Serial port "+ getPort() +" not initialized");

		int c;
		StringBuffer buffer = new StringBuffer();
		boolean cr = false;
		// read stream
		while(!stop)
		{
			c = inStream.read();
			if(cr)
			{
				// Was found <CR><LF>
				if(c == 0x0A) 
					break;
				else
				{
					// Add <CR> Else			
					buffer.append((char)13);
					cr = false;
				}
			}
			// Timeout or end of stream discards the partial line and returns "".
			if(c == -1)
			{
				// Stop but nothing received
				buffer.delete(0,buffer.length());
				// Finish cycle
				break;
			}			
			// CR is held back: CR LF ends the line, while a lone CR is kept in the text.
			if(c == 0x0D)
			{
				// Maybe is <CR><LF>
				cr = true;
				continue;
			}
			// Add character to string
			buffer.append((char)c);
		}

		return buffer.toString();

	}
	 /***************************************************************************************************************************************************************************************
     * Metoda pre získanie zoznamu dostupných portov
     */
    public static String[] getAvailableCommPorts()
    {
		// Create vector
		Vector<String> ports = new Vector<String>();

		// Get port list
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
  
		// Get names portov
		CommPortIdentifier portId;
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			// Only serial ports are listed; parallel and other types are skipped.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				ports.add(portId.getName());
			}
		}

		// Return the array of port names
		int i = 0;
		final String[] portName = new String[ports.size()];
		for (String name : ports)
		{
			portName[i++] = name;
		}

		return portName;
    }

	public void addEventListener(SerialPortEventListener lsnr) 
	{
        // The port takes a single listener and openPort already registered this driver, so on
        // failure the listener gets the events through serialEvent instead.
        try
		{
        	serialPort.addEventListener(lsnr);
        }
		catch(Exception e)
        {
        	eventListener = lsnr;
        }
    }


}
