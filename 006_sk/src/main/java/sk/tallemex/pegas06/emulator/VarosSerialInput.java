/*
 * Adapts a VarosSerialDriver to the InputPort interface: the constructor creates the driver and
 * opens the port immediately, and every method then forwards unchanged to that driver, mirror
 * registration included.
 */
package sk.tallemex.pegas06.emulator;

import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.VarosSerialDriver;

/**
 * Emulator vstupu. Komunikuje z elektronickou registratornou cez seriovu linku.
 *
 * 
 */
public class VarosSerialInput implements InputPort {
  /** Vstupny serialovy port */
  private VarosSerialDriver inPort = null;
  
  /**
   * Konstruktor
   */
  public VarosSerialInput(String inPort, int baudRate, int stopBits) throws Exception {
    // If creating or opening the driver throws, the exception leaves the constructor and no
    // instance is made.
    this.inPort = new VarosSerialDriver(inPort, baudRate, stopBits);
    this.inPort.openPort();
  }
  
  public byte read ()  throws Exception {
    return inPort.read();
  }

  public void send (byte[] data) throws Exception{
    inPort.send(data);
  }
  
  public void setDTR (boolean b) {
    inPort.setDTR(b);
  }

  public void closePort() {
   inPort.closePort();
  }

  public void addMirror (SerialCommunicationMirror mirror) {
    inPort.addMirror(mirror);
  }

  public void removeMirror (SerialCommunicationMirror mirror) {
    inPort.removeMirror(mirror);
  }

  public void removeAllMirrors () {
    inPort.removeAllMirrors();
  }
}
