/*
 * Drives one serial port through the gnu.io library. openPort looks up the named port, opens it,
 * registers this object as its event listener and sets the line parameters, and only then sets
 * init, which every send and read method checks before doing anything. The library calls
 * serialEvent, which sets bufferEmpty on output-empty events. The text and char sends poll that
 * flag and the DSR line before each byte, sleeping 1 ms per try, while the byte and byte-array
 * sends write directly. Reads return one byte or a CR LF terminated line, or only test for
 * buffered input. getAvailableCommPorts is static and lists serial port names without opening any
 * port.
 */
package sk.tallemex.fm.sw.sk.experimental;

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

/** serial port communication driver
 */
public class SerialDriver implements SerialPortEventListener {
  NoneLanguageMap noneTranslate = new NoneLanguageMap();

  static Logger logger = Logger.getLogger(SerialDriver.class.toString());
  /**
   * These stop-bit codes go unchanged into setSerialPortParams, so they must equal the library's
   * SerialPort stop-bit codes; 1.5 stop bits is code 3.
   */
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;

  private static final int RECV_TIMEOUT = 30000; // millisec
  /**
   * This counts 1 ms sleeps allowed per byte rather than measuring time, so the real wait is at
   * least 30 s and longer when a sleep overruns.
   */
  private static final int SEND_TIMEOUT = 30000; // millisec
  private static final int BUFFER_SIZE = 16384;

  private CommPortIdentifier portId;
  private SerialPort serialPort;
  private InputStream inStream;
  private OutputStream outStream;

  private String port;
  private int baud;
  private boolean usbFm = false;
  private int stopBits = STOPBITS_1;
  /**
   * serialEvent sets this and the waiting sends poll it; it is the one field shared between the
   * listener callback and the sending thread.
   */
  private boolean bufferEmpty = true;
  private boolean init = false;

  public SerialDriver(String port, int baud, int stopBits, boolean isUsb) {
    this(port,baud,isUsb);
    this.stopBits = stopBits;
  }
  
  public SerialDriver(String port, int baud, boolean isUsb) {
    init = false;
    this.port = port;
    this.baud = baud;
    this.usbFm = isUsb;
  }

  public int getBaud() {
    return baud;
  }

  /**
   * Port and baud are read only inside openPort, so changing them takes effect on the next open
   * and not on a port already open.
   */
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
   * serialPort is null until openPort has assigned it.
   */
  public boolean isDSR(){
    return serialPort.isDSR();
  }

  // Handler for serial port events
  @Override
  public void serialEvent(SerialPortEvent event) {
    // Only OUTPUT_BUFFER_EMPTY changes state. Framing, overrun and parity errors are only logged,
    // and other enabled notifications, such as data available, DSR or CTS, match no case.
    switch (event.getEventType()) {

    case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
      bufferEmpty = true;
      break;

    case SerialPortEvent.FE:
      logger.log(Level.SEVERE,"ComPort Error - FRAMING");
      break;

    case SerialPortEvent.OE:
      logger.log(Level.SEVERE,"ComPort Error - OVERRUN");
      break;

    case SerialPortEvent.PE:
      logger.log(Level.SEVERE,"ComPort Error - PARITY");
      break;
    }
  }

  /** opens port
   * 
   * @throws Exception if the port doesn't exist or can't be opened
   */
  public void openPort() throws Exception {

    logger.log(Level.INFO,getPort()+" - connecting ...");

    SerialPort opened = null;
    try {
      // An unknown name throws NoSuchPortException here, before anything is opened. open waits up
      // to 2000 ms for the port and also uses the port name as the owner name.
      portId = CommPortIdentifier.getPortIdentifier(getPort());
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
      // RTS/CTS handshaking in both directions is set only for non-USB devices; with usbFm set,
      // flow control stays as the port was opened.
      if (!usbFm){
              serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN
                              | SerialPort.FLOWCONTROL_RTSCTS_OUT);
      }
      serialPort.addEventListener(this);
      // The line format is 8 data bits and no parity, with the configured baud and stop-bit code.
      serialPort.setSerialPortParams(getBaud(), SerialPort.DATABITS_8,
       stopBits, SerialPort.PARITY_NONE);
      serialPort.setInputBufferSize(BUFFER_SIZE);
      serialPort.setOutputBufferSize(BUFFER_SIZE);
      serialPort.enableReceiveTimeout(RECV_TIMEOUT);
      serialPort.setDTR(true);
      init = true;
    } catch (NoSuchPortException e) {
      // Nothing was opened yet, so the failure is only rethrown as a plain Exception naming the
      // port.
      init = false;
      throw new Exception("Port "+getPort()
       +" doesn't exist.");
    } catch (Exception e) {
      // A port this call opened is released before the failure propagates.
      if (opened != null) opened.close();
      throw e;
    }
  }

  /** disconnects port
   */
  public void closePort() {
    logger.log(Level.INFO,getPort()+" - disconnecting ...");
    try {
      serialPort.close();
    } catch (Exception e) {
      logger.log(Level.SEVERE,e.getMessage());
    }
  }

  /** sends message with charset
   * 
   * @param msg
   * @param charset
   * @throws Exception
   */
  public void send(String msg, String charset) throws Exception {

    // not connected check
    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }
    
             // convert national encoding to ascii - all letters
                  if (charset.equals("none")){
                          msg = NoneLanguageMap.convert(msg);
                      charset = "US-ASCII";
                  }
    // send
    int counter;
    // getBytes throws for a charset name Java doesn't know; under US-ASCII any unmappable
    // character is encoded as '?'.
    byte[] data = msg.getBytes(charset);

    // Each byte gets a fresh SEND_TIMEOUT budget, so a 3-byte message may wait about 3 × 30 s
    // overall; bytes written before a timeout stay written.
    for (int i = 0; i < data.length; i++) {
      counter = SEND_TIMEOUT;
      while (!bufferEmpty || !serialPort.isDSR()) {
        Thread.sleep(1);
        if (--counter == 0){
          throw new Exception("[VAROS] Serial port "+getPort()
           +" not ready.");
        }
      }
      outStream.write(data[i]);
    }
    outStream.flush();

  }

  /** sends message in binary format
   * 
   * @param data
   * @throws Exception
   */
  public void send(byte[] data) throws Exception {


    // not connected check
    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }
    // send
    for (int i = 0; i < data.length; i++) {
      // These bytes are written without waiting on bufferEmpty or DSR; an empty array only
      // flushes.
      outStream.write(data[i]);
    }
    outStream.flush();
  }

  /** sends one byte
   * 
   * @param data
   * @throws Exception
   */
  public void send(byte data) throws Exception {

    // not connected check
    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }

    // Written and flushed at once, with no readiness wait.
    outStream.write(data);
    outStream.flush();
  }

  /** sends one byte
   * 
   * @param c
   * @throws Exception
   */
  public void send(char c) throws Exception {

    // not connected check
    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }

    int counter = SEND_TIMEOUT;
    while (!bufferEmpty || !serialPort.isDSR()) {
      Thread.sleep(1);
      if (--counter == 0){
        throw new Exception("[VAROS] Serial port "+getPort()
         +" not ready.");
      }
    }
    // The loop above waits like send(String, String). Only the low 8 bits are sent: U+0141 goes
    // out as 0x41.
    outStream.write((byte)c);
    outStream.flush();
  }

  /** is something to read?
   * 
   * @return
   * @throws Exception
   */
  public boolean isAvailable() throws Exception {

    // not connected check
    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }

    // Non-blocking: it only checks whether available() reports buffered bytes and reads none of
    // them.
    if (inStream.available() > 0)
      return true;
    else
      return false;
  }

  /** read one byte
   * 
   * @return
   * @throws Exception
   */
  public byte read() throws Exception {

    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }

    // Narrowing to byte makes end of stream (-1) and a received 0xFF byte both come back as -1.
    return (byte)inStream.read();
  }

  /**
   * reads data from stream until CR LF; the returned text keeps the CR,
   * at end of stream an empty string is returned
   * 
   * @return
   */
  public String readLine() throws Exception {

    if (!init) {
      throw new Exception("Serial port "+getPort()
       +" not initialized");
    }

    StringBuffer returnMessage = new StringBuffer();
    // startMessage means the previous byte was CR, so only CR directly followed by LF ends the
    // line.
    boolean startMessage = false;

    while (true) {
      int by = inStream.read();

      // Example: the bytes 'O','K',13,10 give "OK\r"; 13,'A' keeps both and reads on; 13,13,10
      // gives "\r\r".
      if (startMessage) {
        if (by == 10) { // \n
          break;
        } else {
          startMessage = false;
        }
      }

      if (by == -1) { // EOF
        returnMessage.delete(0, returnMessage.length());
        break;
      }

      if (by == 13) { // \r
        startMessage = true;
      }

      // Each byte becomes the char with the same value, 0 to 255, and is not decoded through any
      // charset.
      returnMessage.append((char) by);
    }

    return returnMessage.toString();
  }

  /** returns ports as array of Strings
   * 
   * @return
   */
  public static String[] getAvailableCommPorts() {

    Enumeration portList;
    CommPortIdentifier portId;
    Vector<String> portVector = new Vector<String>();

    // Only PORT_SERIAL identifiers are kept, in enumeration order; if none are found the result is
    // an empty array.
    portList = CommPortIdentifier.getPortIdentifiers();
    while (portList.hasMoreElements()) {
      portId = (CommPortIdentifier) portList.nextElement();
      if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        portVector.add(portId.getName());
      }
    }

    String[] portName = new String[portVector.size()];
    int i = 0;
    for (String item : portVector) {
      portName[i] = item;
      i++;
    }

    return portName;
  }

}
