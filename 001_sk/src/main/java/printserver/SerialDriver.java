/*
 * Wraps one RXTX serial port for line-oriented text and raw byte I/O. The constructors only store
 * settings. openPort must succeed before send, read, readLine or isAvailable, since each of them
 * throws while init is false. openPort registers this driver as the port's event listener, so
 * serialEvent keeps the bufferEmpty flag that the text send methods poll before writing; closePort
 * clears init again. getAvailableCommPorts is static and needs no open port.
 */
package printserver;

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

    /**
     * Used only by send(String), to convert the text when the charset name is "none".
     */
    NoneLanguageMap noneTranslate = new NoneLanguageMap();
    static Logger logger = Logger.getLogger(SerialDriver.class.toString());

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
     * Receive timeout in milliseconds, handed to enableReceiveTimeout in openPort.
     */
    private static final int RECV_TIMEOUT = 5000;
    /**
     * Counts 1 ms sleeps in the send waits, so a wait gives up after about 5 seconds (5001 sleeps,
     * since the check is count > 5000).
     */
    private static final int SEND_TIMEOUT = 5000;
    /**
     * Requested size in bytes for both the input and the output buffer of the port.
     */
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
     * Polled by send(String) and send(char); only serialEvent writes it after construction.
     */
    private boolean bufferEmpty = true;
    /**
     * True only between a successful openPort and the next closePort; every I/O method checks it
     * first.
     */
    private boolean init = false;
    /**
     * Set by addEventListener and read once per event in serialEvent.
     */
    private volatile SerialPortEventListener forwardListener;

    /**
     * Values are this driver's own STOPBITS_, PARITY_ and DATABITS_ constants, not SerialPort's;
     * openPort translates parity and data bits.
     */
    public SerialDriver(String port, int baud, int parity, int stopBits, int databits) {
        this(port, baud);
        this.stopBits = stopBits;
        this.parity = parity;
        this.databits = databits;
    }

    public SerialDriver(String port, int baud) {
        this.init = false;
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
     * Requires openPort first: serialPort stays null until then, and this method has no init
     * check.
     */
    public boolean isDSR() {
        return serialPort.isDSR();
    }

    /**
     * Only OUTPUT_BUFFER_EMPTY changes state. Error events are logged, and every event is also
     * passed to a listener added through addEventListener.
     */
    public void serialEvent(SerialPortEvent event) {

        switch (event.getEventType()) {
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                // this will be called if transmission is over
                bufferEmpty = true;
                break;
            case SerialPortEvent.PE:
                logger.log(Level.SEVERE,"ComPort Error - PARITY");
                break;
            case SerialPortEvent.FE:
                logger.log(Level.SEVERE,"ComPort Error - FRAMING");
                break;
            case SerialPortEvent.OE:
                logger.log(Level.SEVERE,"ComPort Error - OVERRUN");
                break;

        }
        SerialPortEventListener l = forwardListener;
        if (l != null) {
            l.serialEvent(event);
        }

    }

    public void openPort() throws Exception {

        logger.log(Level.INFO,  getPort() + " - connecting ..." );

        SerialPort opened = null;
        try {
            // An unknown name throws NoSuchPortException, which is turned into a plain Exception
            // below. Other failures propagate and leave init as it was, after closing a port this
            // call opened.
            portId = CommPortIdentifier.getPortIdentifier(getPort());

            serialPort = opened = (SerialPort) portId.open(getPort(), 2000);

            inStream = serialPort.getInputStream();
            outStream = serialPort.getOutputStream();
            
            // Asks the port for all these event kinds. Only output-empty and the three error kinds
            // get handling in serialEvent; the rest only reach a forwarded listener.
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
            // Hardware RTS/CTS flow control is enabled in both directions.
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
            
            // From here on this driver holds the port's single listener slot, which is why
            // addEventListener may fall back to forwarding.
            serialPort.addEventListener(this);

            // Any data-bit value other than 7 opens the port with 8 data bits.
            int databits = DATABITS_8;
            if (this.databits == this.DATABITS_7) {
                databits = SerialPort.DATABITS_7;
            }
            // Each driver parity code is mapped to the matching SerialPort constant; unknown codes
            // fall back to PARITY_NONE.
            int parity = SerialPort.PARITY_NONE;
            switch (this.parity) {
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
            // stopBits goes to the port as stored, without mapping.
            serialPort.setSerialPortParams(getBaud(), databits, stopBits, parity);
            serialPort.setInputBufferSize(BUFFER_SIZE);
            serialPort.setOutputBufferSize(BUFFER_SIZE);
            serialPort.enableReceiveTimeout(RECV_TIMEOUT);
            // DTR is raised before init becomes true; the send waits need DTR set.
            serialPort.setDTR(true);
            init = true;

        } catch (NoSuchPortException e) {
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
     * A null serialPort before openPort is caught and logged.
     */
    public void closePort() {
        // init is cleared before closing, so I/O calls fail fast even if close throws.
        init = false;
        logger.log(Level.INFO,  getPort() + " - disconnecting ..." );
        try {
            serialPort.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    public void send(String s, String charsetName) throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        // With "none", the text is converted by NoneLanguageMap and encoded as US-ASCII. Any other
        // name goes to getBytes, and an unknown one throws UnsupportedEncodingException.
        if (charsetName.equals("none")) {
            s = noneTranslate.convert(s);
            charsetName = "US-ASCII";
        }
        byte b[] = s.getBytes(charsetName);
        for (int i = 0; i < b.length; i++) {
            int count = 0;
            // Before every byte, waits in 1 ms steps until bufferEmpty and DTR are both true. The
            // counter restarts for each byte, so each byte gets its own timeout of about 5 s.
            while (!(bufferEmpty && serialPort.isDTR())) {
                if (count > SEND_TIMEOUT) {
                    throw new Exception("Timeout");
                }
                Thread.sleep(1);
                count++;
            }
            outStream.write(b[i]);
        }
        outStream.flush();
    }

    /**
     * Writes the whole array without the bufferEmpty/DTR wait; an empty array only flushes.
     */
    public void send(byte[] b) throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        for (int i = 0; i < b.length; i++) {
            outStream.write(b[i]);
        }
        outStream.flush();
    }

    /**
     * A single raw byte, also written without the wait.
     */
    public void send(byte b) throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        outStream.write(b);
        outStream.flush();
    }

    /**
     * Only the low 8 bits of c are written, e.g. '\n' becomes 10. The wait below times out like
     * the one in send(String).
     */
    public void send(char c) throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        // wait until the output buffer is empty and DTR is set
        int count = 0;
        while (!bufferEmpty || !serialPort.isDTR()) {
            if (count > SEND_TIMEOUT) {
                throw new Exception("Timeout");
            }
            Thread.sleep(1);
            count++;
        }
        outStream.write((byte) c);
        outStream.flush();
    }

    /**
     * Non-blocking: true when at least one byte is already buffered.
     */
    public boolean isAvailable() throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        if (inStream.available() > 0) {
            return true;
        }
        return false;
    }

    /**
     * End of stream (-1) and the data byte 0xFF both come back as (byte) -1.
     */
    public byte read() throws Exception {
        if (!this.init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        return (byte) inStream.read();
    }

    /**
     * Reads up to CR LF and returns the text without it. For input "A\rB\r\n", the first CR is
     * followed by 'B', so '\r' and then B are appended, giving "A\rB". A bare LF is kept as an
     * ordinary character.
     */
    public String readLine() throws Exception {
        if (!init) {
            throw new Exception("Serial port " + getPort() + " not initialized");
        }
        boolean cr = false;
        int c;
        StringBuffer buffer = new StringBuffer();
        while (true) {
            c = inStream.read();
            if (cr) {
                if (c == 10) {
                    return buffer.toString();
                } else {
                    buffer.append('\r');
                    cr = false;
                }
            }
            // End of stream discards whatever was collected and returns an empty string, so a
            // partial line is lost.
            if (c == -1) {
                buffer.delete(0, buffer.length());
                return buffer.toString();
            } else if (c == 13) {
                cr = true;
            } else {
                buffer.append((char) c);
            }
        }
    }

    /**
     * Lists only serial-type port names, in enumeration order; the array is empty when there are
     * none.
     */
    public static String[] getAvailableCommPorts() {
        Vector<String> ports = new Vector<String>();

        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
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
     * The port takes a single listener, which openPort registers as this driver. When registering
     * fails, as then or before openPort, the listener gets the events through serialEvent instead.
     */
    public void addEventListener(SerialPortEventListener listener) {
        try {
            serialPort.addEventListener(listener);
        } catch (Exception e) {
            forwardListener = listener;
        }
    }
}
