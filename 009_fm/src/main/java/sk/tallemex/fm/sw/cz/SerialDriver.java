package sk.tallemex.fm.sw.cz;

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
 * Wraps a gnu.io serial port. Every send and read method requires a successful openPort();
 * otherwise it throws "not initialized".
 */
public class SerialDriver implements SerialPortEventListener {

    NoneLanguageMap noneTranslate = new NoneLanguageMap();

    static Logger logger = Logger.getLogger(SerialDriver.class.toString());

    public static final int STOPBITS_1 = SerialPort.STOPBITS_1;
    public static final int STOPBITS_2 = SerialPort.STOPBITS_2;
    public static final int STOPBITS_1_5 = SerialPort.STOPBITS_1_5;

    // timeouty
    private static final int RECV_TIMEOUT = 30000;
    private static final int SEND_TIMEOUT = 30000;
    // konstanty pre prenos dat
    private static final int BUFFER_SIZE = 16384;


    private CommPortIdentifier portId;
    private SerialPort serialPort;
    private InputStream inStream;
    private OutputStream outStream;

    /**rychlost komunikacie s pokladnicou*/
    private int baud;
    private String port;
    private boolean usbFm = false;
    private int stopBits = STOPBITS_1;
    /**
     * Set to true by the OUTPUT_BUFFER_EMPTY event and read by send(char).
     */
    private boolean bufferEmpty = true;
    private boolean init = false;

    /**
     * Konstruktor zabezenpeci vytvorenie spojenia s danym sereiovym portom.
     *
     * @param port    retazec s nazvom protky napr. COM2
     * @param baud    rychlost komunikacie. Bezne hodnoty su 9600, 115200 Bps.
     * @param stopBits pocet koncovych bitov. Hodnoty su STOPBITS_1, STOPBITS_2, STOPBITS_1_5
     */
    public SerialDriver(String port, int baud, int stopBits, boolean isUsb) {
        // The delegated constructor leaves STOPBITS_1, which is then replaced with the given
        // value.
        this(port, baud, isUsb);
        this.stopBits = stopBits;
    }

    /**
     * The port is not opened here. Call openPort() before any send or read.
     */
    public SerialDriver(String port, int baud, boolean isUsb) {
        init = false;
        this.port = port;
        this.baud = baud;
        this.usbFm = isUsb;
    }

    /**
     * Metoda vracia rychlost prenosu dat danou ako parameter konstruktoru.
     * napr. 9600, 115200 Bps
     * @return
     */
    public int getBaud() {
        return baud;
    }

    /**
     * Metoda nastavi novu rychlost prenosu. Danu v Bps.
     * @param baud
     */
    public void setBaud(int baud) {
        this.baud = baud;
    }

    /**
     * Metoda vrati meno sereiového portu na ktory je napojena sereiova komunikacna linka.
     * @return 
     */
    public String getPort() {
        return port;
    }

    /**
     * Metoda nastavi novu hodnotu mena komunikacneho portu. Napr. COM2
     * @param port meno komunikacneho portu. Napr. COM2
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Metoda vracia hodnotu signalu "Data Set Ready".
     * @return hodnota signalu "Data Set Ready"
     */
    public boolean isDSR() {
        // Requires openPort() to have run; before that serialPort is null.
        return serialPort.isDSR();
    }


    /**
     * Overrun, parity and framing errors are only logged. The output-empty event sets bufferEmpty,
     * and all other events are ignored.
     */
    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.DSR:
                break;
            case SerialPortEvent.CD:
                break;
            case SerialPortEvent.CTS:
                break;
            case SerialPortEvent.RI:
                break;
            case SerialPortEvent.BI:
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
            case SerialPortEvent.DATA_AVAILABLE:
                break;
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                bufferEmpty = true;
                break;
        }
    }

    /**
     * Metoda vytvori spojenie so sereiovym portom, ktory je dany v konstruktore.
     * @throws Exception ak port neexistuje
     */
    public void openPort() throws Exception {
        logger.log(Level.INFO, getPort() + " - connecting ...");
        SerialPort opened = null;
        try {
            this.portId = CommPortIdentifier.getPortIdentifier(getPort());
            // Waits up to 2000 ms to obtain ownership of the port.
            this.serialPort = opened = (SerialPort) portId.open(getPort(), 2000);
            this.inStream = serialPort.getInputStream();
            this.outStream = serialPort.getOutputStream();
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
            serialPort.addEventListener(this);
            // nastavi default(8 bitov, none parity)
            serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8, stopBits, SerialPort.PARITY_NONE);
            serialPort.setInputBufferSize(BUFFER_SIZE);
            serialPort.setOutputBufferSize(BUFFER_SIZE);
            // A read waits at most RECV_TIMEOUT, which is 30000 ms.
            serialPort.enableReceiveTimeout(RECV_TIMEOUT);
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

    /**
     * Metoda zatvori aktivny komunikacny sereiovy port.
     */
    public void closePort() {
        logger.log(Level.INFO, getPort() + " - disconnecting ...");
        try {
            // A failure while closing is logged, not thrown.
            serialPort.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
        }
    }

    /**
     * Metoda ktorou sa posieley na sereiovu linku zadany reteazec.
     * @param s retazec ktory sa posle na sereiovu linku
     * @throws Exception vynimka ktora znacie, ze sa nepodarilo poslat zadany retazec
     */
    public void send(String s, String encoding) throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        // With "none", the text is first mapped through NoneLanguageMap and then sent as US-ASCII.
        // Any other value must be a charset name that getBytes accepts.
        if (encoding.equals("none")) {
            s = NoneLanguageMap.convert(s);
            encoding = "US-ASCII";
        }

        byte[] b = s.getBytes(encoding);
        // Bytes are written one at a time and flushed once at the end.
        for (byte aB : b) {
            outStream.write(aB);
        }
        outStream.flush();
    }

    /**
     * Metoda naplni serioveu linku zadanym blokom dat.
     * @param data pole typou byte ktore sa posle na sereiovu linku
     * @throws Exception
     */
    public void send(byte data[]) throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        for (byte aData : data) {
            outStream.write(aData);
        }
        outStream.flush();
    }

    /**
     * Metoda posielajuca na serioveu linku byte hodnotu
     * @param data data type byte
     * @throws Exception
     */
    public void send(byte data) throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        outStream.write(data);
        outStream.flush();
    }

    /**
     * Metoda posielajuca na serioveu linku char hodnotu
     * @param c hodnota typu char
     * @throws Exception
     */
    public void send(char c) throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        // caka na prazdny vystupny buffer a signal DSR, najviac SEND_TIMEOUT krat po 1 ms
        int counter = SEND_TIMEOUT;
        while (true) {
            if (bufferEmpty && serialPort.isDSR()) break;
            Thread.sleep(1);
            if (--counter == 0) throw new Exception("Serial port " + getPort() + " not ready.");
        }
        // Only the low 8 bits of the char are sent.
        outStream.write((byte) c);
        outStream.flush();
    }

    /**
     * Metoda vracia, ci su na vstupe dostupne data.
     * @return
     */
    public boolean isAvailable() throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        if (inStream.available() > 0) {
            return true;
        } else return false;
    }

    /**
     * Metoda z komunikacnej linky prijme a vrati jeden byte dat.
     *
     * @return navratova hodnota prijmuteho bytu
     * @throws Exception
     */
    public byte read() throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        // RTS is raised before every read.
        serialPort.setRTS(true);
        // A -1 from the stream becomes (byte) -1, which is the same value as a received 0xFF byte.
        return (byte) inStream.read();
    }

    /**
     * Metoda nacita data od serioveho portu, pricom kazdy byte sa konvertuje na znak a ulozia sa do
     * interneho databufferu.
     * @return
     * @throws Exception
     */
    public String readLine() throws Exception {
        if (!init) throw new Exception("Serial port " + getPort() + " not initialized");
        StringBuffer buffer = new StringBuffer();
        // A line ends only at CR LF. A lone CR is kept in the text and a lone LF is kept as a
        // character. For example, "A\rB\r\n" returns "A\rB".
        boolean cr = false;
        while (true) {
            int c = inStream.read();
            if (cr) {
                if (c == 10) {
                    return buffer.toString();
                } else {
                    buffer.append('\r');
                }
                cr = false;
            }
            // On -1, any partial data is discarded and "" is returned. An empty result can
            // therefore mean an empty line or no data.
            if (c == -1) {
                buffer.delete(0, buffer.length());
                return buffer.toString();
            }
            if (c == 13) {
                cr = true;
                continue;
            }
            buffer.append((char) c);
        }
    }

    /**
     * Metoda vracia pole obsahujuce nazvy dostupnych COM portov.
     * @return array typu String obsahujuci nazvy dstupnych COM portov.
     */
    public static String[] getAvailableCommPorts() {
        Vector<String> ports = new Vector<String>();

        for (Enumeration portList = CommPortIdentifier.getPortIdentifiers(); portList.hasMoreElements();) {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
            // Only serial ports are listed; other port types are skipped.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                ports.add(portId.getName());
            }
        }

        String[] portName = new String[ports.size()];
        int i = 0;
        for (String name : ports) {
            portName[i] = name;
            i++;
        }
        return portName;
    }
}
