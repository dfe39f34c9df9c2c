package sk.tallemex.pegas06.redirect;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

/**
 * Premostenie portu pre hardverovo nedostupne porty.
 *
 * 
 */
public class Bridge implements SerialPortEventListener {
  /** Port FM */
  private Port fmPort;
  /** Port GATE/Port */
  private Port gatePort;

  /**
   * Konstruktor.
   * 
   * @param fmPortName
   * @param gatePortName
   * @param baudrate
   * @param deviceLog Log komunikacie portov do suboru
   */
  public Bridge (String fmPortName, String gatePortName, int baudrate, boolean deviceLog) {
    fmPort = new Port(this, fmPortName, baudrate, "fm", deviceLog);
    gatePort = new Port(this, gatePortName, baudrate, "port", deviceLog);
  }
  
  /**
   * Start prenosu rozhrani.
   */
  public void start () {
    fmPort.start();
    gatePort.start();
  }
  
  /**
   * Zastavenie prenosu.
   */
  public void stop () {
    // Each stop waits until that port's thread has ended, so the gate side stops only after the fm
    // side has closed.
    fmPort.stop();
    gatePort.stop();
  }
  
  /**
   * @see gnu.io.SerialPortEventListener#serialEvent(gnu.io.SerialPortEvent)
   */
  public void serialEvent (SerialPortEvent arg0) {
  }
  
  /**
   * Posle data do portu druhej strany.
   * 
   * @param port Port, ktory posiela data na port
   * @param data Data
   * @param len Dlzka dat
   */
  public void send (Port port, byte[] data, int len) {
    // Any port other than fmPort counts as the gate side, so data always goes out on the opposite
    // port.
    if (port == fmPort) {
      gatePort.out(data, len);
    } else {
      fmPort.out(data, len);
    }
  }
  
  /**
   * Nastavi signal RTS (ak je to mozne) na opacnom porte.
   * 
   * @param port Port, ktory posiela signal
   * @param value Hodnota pre RTS
   */
  public void setRTS (Port port, boolean value) {
    // Called on a CTS change, so one side's CTS drives the other side's RTS. In the same way DSR
    // drives DTR below.
    if (port == fmPort) {
      gatePort.setRTS(value);
    } else {
      fmPort.setRTS(value);
    }
  }
  
  /**
   * Nastavi signal DTR (ak je to mozne) na opacnom porte.
   * 
   * @param port Port, ktory posiela signal
   * @param value Hodnota pre DTR
   */
  public void setDTR (Port port, boolean value) {
    if (port == fmPort) {
      gatePort.setDTR(value);
    } else {
      fmPort.setDTR(value);
    }
  }
  
  /**
   * Main metoda pre spustenie programu. 
   */
  public static void main (String[] args) {
    // Fixed pair COM17 and COM16 at 57600 baud, with communication logging on.
    Bridge port = new Bridge ("COM17", "COM16", 57600, true);
    port.start();
  }
  

}
