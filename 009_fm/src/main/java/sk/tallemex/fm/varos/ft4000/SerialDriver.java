/*
 * Wraps one RXTX serial port for talking to the device: the constructors only record port name,
 * baud rate, stop bits and the USB flag, openPort opens and configures the port, and the send,
 * read and readLine methods move bytes over its streams. Every send and read method except
 * clearBuffer throws until openPort has completed, because only its last step sets init. The
 * object registers itself as the port's event listener, and the output-empty event sets the
 * bufferEmpty flag that the String and char send methods poll together with DSR before each write.
 * getAvailableCommPorts lists serial port names for the setup dialog.
 */
package sk.tallemex.fm.varos.ft4000;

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
     * Passed unchanged to setSerialPortParams, so these values have to equal the library's
     * stop-bit codes.
     */
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;
    /**
     * Applied with enableReceiveTimeout in openPort, so a read waits at most about 10 s for data.
     */
    private static final int RECV_TIMEOUT = 10000; // 10s
    /**
     * Not a duration but a count of 1 ms polls in the send loops, so the wait before each byte can
     * be at least about 10 s.
     */
    private static final int SEND_TIMEOUT = 10000;
    private static final int BUFFER_SIZE = 16384; // 16k
    private CommPortIdentifier portId;
    private SerialPort serialPort;
    private InputStream inStream;
    private OutputStream outStream;
    private String port;
    private int baud;
    private boolean usbFm = false;
    private int stopBits = STOPBITS_1;
    /**
     * Starts true and is set true again by each output-empty event; the polling send methods
     * require it together with DSR.
     */
    private boolean bufferEmpty = true;
    private boolean init = false;
    
    public SerialDriver(String port, int baud, int stopBits, boolean isUsb) {
		this(port, baud, isUsb);
		this.stopBits = stopBits;
	}
    public SerialDriver(String port, int baud, boolean isUsb) {
		init = false;
		this.port = port;
		this.baud = baud;
		usbFm = isUsb;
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
        return serialPort.isDSR();        
    }

    public void serialEvent(SerialPortEvent event) {       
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
                break;
        }
    }

    public void openPort() throws Exception {
        logger.log(Level.INFO, getPort() + " - connecting ...");       
        SerialPort opened = null;
        try {
            portId = CommPortIdentifier.getPortIdentifier(getPort());
            // The second argument is how many milliseconds to wait if another owner holds the
            // port.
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
            // Hardware RTS/CTS handshaking is switched on only when the USB flag is off; for a USB
            // device no flow control mode is set here.
            if(!usbFm) serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
            serialPort.addEventListener(this);
            serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8, stopBits, SerialPort.PARITY_NONE);
            serialPort.setInputBufferSize(BUFFER_SIZE);
            serialPort.setOutputBufferSize(BUFFER_SIZE);
            serialPort.enableReceiveTimeout(RECV_TIMEOUT);
            serialPort.setDTR(true);
            init = true;
        } catch (NoSuchPortException e) {
        	init = false;
            throw new Exception("Port " + getPort() + " doesn't exist.");
        } catch (Exception e) {
            // A port this call opened is released before the failure propagates.
            if (opened != null) opened.close();
            throw e;
        }
    }

    public void closePort() {
        logger.log(Level.INFO, getPort() + " - disconnecting ...");      
        try {
            serialPort.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    public void send(String s, String charsetName) throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
		if (charsetName.equals("none")) {
			s = NoneLanguageMap.convert(s);
			charsetName = "US-ASCII";
		}
        byte b[] = s.getBytes(charsetName);
        for (int i = 0; i < b.length; i++) {
        	// The counter restarts for every byte, so a long string can spend up to the full
        	// timeout once per byte.
        	int counter = SEND_TIMEOUT;
            while(true) {
                if (bufferEmpty && serialPort.isDSR()) {
        			outStream.write(b[i]);
                	break;
                }
                Thread.sleep(1);
                counter--;
                if(counter == 0) {
        			throw new Exception("[VAROS] Serial port " + getPort() + " not ready.");
                }
            }
        }
        outStream.flush();        
    }

    public void clearBuffer() throws Exception {
        // Discards only what the stream reports as already available; bytes arriving afterwards
        // stay queued. Needs an opened port, because openPort sets inStream.
        inStream.skip(inStream.available());
    }

    /**
     * Unlike the String and char variants, the byte sends write at once without waiting for DSR or
     * bufferEmpty.
     */
    public void send(byte data[]) throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
        for (int i = 0; i < data.length; i++) 
            outStream.write(data[i]);        
        outStream.flush();        
    }

    public void send(byte data) throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
        outStream.write(data);
        outStream.flush();        
    }

    public void send(char c) throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
		// Polls every 1 ms, up to SEND_TIMEOUT times, until the buffer is empty and DSR is up.
		int counter = SEND_TIMEOUT;
		while (true) {
			if (bufferEmpty && serialPort.isDSR())
				break;
			Thread.sleep(1);
			if (--counter == 0)
				throw new Exception("[VAROS] Serial port " + getPort() + " not ready.");
		}
        // The cast keeps only the low 8 bits, so a char above 0xFF such as 0x010D is sent as 0x0D.
        outStream.write((byte) c);
        outStream.flush();        
    }

    public boolean isAvailable() throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
        if (inStream.available() > 0)
            return true;
        return false;
    }

    public byte read() throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
        // The int from the stream is narrowed to a byte, so an end-of-data -1 comes back as -1,
        // the same value as a received 0xFF.
        return (byte) inStream.read();
    }

    public byte[] read(byte data[]) throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
        // The count of bytes read is discarded; positions the read did not fill keep whatever the
        // caller's array already held.
        inStream.read(data);
        return data;
    }

    public String readLine() throws Exception {
		if(!init) {
			throw new Exception("Serial port " + getPort() + " not initialized");
		}
		StringBuffer buffer = new StringBuffer();
		int c;
		boolean cr = false;
		// A line ends only on CR immediately followed by LF; the CR stays in the result and the LF
		// is dropped, e.g. bytes O, K, CR, LF return OK followed by CR. A CR followed by anything
		// else is kept as data, and matching starts again.
		while(true) {
			c = inStream.read();
			if(cr) {
				if(c =='\n') return buffer.toString();
				cr = false;
			}
			// A -1 from the stream ends the wait with NoDataFromFm and discards any partial line.
			if(c == -1) {
				buffer.setLength(0);
				throw new Exception("NoDataFromFm");
			}
			if(c == '\r') cr = true;
			buffer.append((char)c);
		}
	}

	public static String[] getAvailableCommPorts() {
        Vector<String> ports = new Vector<String>();
        
        CommPortIdentifier portId;
        Enumeration portList;
        portList = CommPortIdentifier.getPortIdentifiers();
        
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            // Only serial ports are returned, in the order the library enumerates them; parallel
            // and other port types are skipped.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {                
                ports.add(portId.getName());
            }
        }   
        String[] portName = new String[ports.size()];
        int i = 0;
        for(String name:ports){
            portName[i]=name;
            i++;
        }
        return portName;
    }      
}
