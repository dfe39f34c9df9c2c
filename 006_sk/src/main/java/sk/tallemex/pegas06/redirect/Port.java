/*
 * One side of a Bridge: owns a serial port, reads it on its own thread and hands every received
 * chunk to bridge.send, and turns CTS and DSR changes into RTS and DTR on the opposite port
 * through the bridge. out, setDTR and setRTS are called by the bridge on behalf of the other side;
 * they connect on demand and return false when the port cannot be opened. start may be called
 * once, since the Thread object is created with the field, and stop blocks until the reader thread
 * has disconnected. With deviceLog set, traffic and signal changes are written to a
 * FileSerialCommunicationMirror named by codeName.
 */
package sk.tallemex.pegas06.redirect;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;

/**
 * Port pre premostenie.
 *
 * 
 */
public class Port implements Runnable, SerialPortEventListener {
  /** Velkost bufferu */
  private static final int BUFFER_SIZE = 1000;
  
  /** Logger */
  private FileSerialCommunicationMirror fileSerialCommunicationMirror;
  
  /** Stav prepojenia */
  boolean cts = false;

  /** Stav prepojenia */
  boolean dsr = false;
  
  /** Priznak priebehu */
  private volatile boolean running = false;
  
  /** Priznak ukoncenia vlakna */
  private volatile boolean finished = false;
  
  /** Nazov portu */
  private String portName;
  
  /** Rychlost */
  private int baudrate;
  
  /** Priznak aktivacie logu komunikacie */
  private boolean deviceLog = false;
  
  /** Komunikacny port */
  private SerialPort serialPort;
  
  /** Vstupny stream */
  private InputStream inStream;
  
  /** Vystupny stream */
  private OutputStream outStream;
  
  /** Bridge - premostenie */
  private Bridge bridge;
  
  /** Vlakno pre obsluhu komunikacie */
  Thread thread = new Thread(this);
  
  /** Identifikator portu */
  String codeName = null;
  
  
  /** Konstruktor */
  public Port (Bridge bridge, String portName, int baudrate, String codeName, boolean deviceLog) {
    this.codeName = codeName;
    // The mirror is created regardless of deviceLog but only written to when deviceLog is true.
    this.fileSerialCommunicationMirror = new FileSerialCommunicationMirror(codeName);
    this.deviceLog = deviceLog;
    this.bridge = bridge;
    this.portName = portName;
    this.baudrate = baudrate;
  }
  
  /**
   * Vrati nazov portu.
   *  
   * @return nazov portu
   */
  public String getPortName () {
    return portName;
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public void run () {
    // finished is false for as long as this loop runs, which is what stop waits on.
    finished = false;
    running = true;
    byte[] data = new byte[100];
    // Each pass without an open port retries connect, so a missing or busy port is retried until
    // running turns false.
    while (running) {
      if (serialPort == null) {
        connect();
        continue;
      }
      try {
        // The 1 ms receive timeout set in connect lets this read return with nothing, so running
        // is rechecked often.
        int len = inStream.read(data);
        if (len > 0) {
          if (deviceLog) {
            for (int i=0; i<len; i++) {
              fileSerialCommunicationMirror.byteRead(data[i]);
            }
          }
          // send hands the buffer to the other port's out, which writes it before this loop reuses
          // the buffer.
          bridge.send(this, data, len);
        }
      } catch (IOException e) {
        // After a read failure the port is closed and the next pass reconnects.
        disconnect();
        e.printStackTrace();
      }
    }
    // finished is set only after disconnect, so stop returns only once the port is closed.
    disconnect();
    finished = true;
  }
  
  /**
   * Pripojenie portu.
   */
  private synchronized void connect () {
    // Synchronized with an early return because both this port's reader thread and the other
    // port's thread (through out, setDTR, setRTS) may call connect; only the first opens the port.
    if (serialPort != null) {
      return;
    }
    try {
      CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
      serialPort = (SerialPort)portId.open(portName, 2000);
      inStream = serialPort.getInputStream();
      outStream = serialPort.getOutputStream();
      // Line settings are fixed at 8 data bits, 2 stop bits and no parity; only the baud rate
      // comes from the constructor.
      serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_2, SerialPort.PARITY_NONE);
      serialPort.setInputBufferSize(BUFFER_SIZE);
      serialPort.setOutputBufferSize(BUFFER_SIZE);
      serialPort.enableReceiveTimeout(1);
      serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      // CTS and DSR changes arrive in serialEvent, registered as this port's listener below.
      serialPort.notifyOnDSR(true);
      serialPort.notifyOnCTS(true);
      serialPort.addEventListener(this);
      serialPort.setDTR(true);
      serialPort.setRTS(true);
      if (deviceLog) {
        fileSerialCommunicationMirror.writeText("Port connected [" + portName +"]");
      }
      return;
    } catch (NoSuchPortException e) {
      e.printStackTrace();
    } catch (PortInUseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (UnsupportedCommOperationException e) {
      e.printStackTrace();
    } catch (TooManyListenersException e) {
      e.printStackTrace();
    }
    // Any failure closes a half-opened port and leaves serialPort null, which every caller treats
    // as not connected.
    if (serialPort != null) {
      serialPort.close();
    }
    serialPort = null;
  }
  
  /**
   * Ukoncenie komunikacie na porte.
   */
  private void disconnect () {
    if (serialPort != null) {
      // DTR and RTS are dropped before closing.
      serialPort.setDTR(false);
      serialPort.setRTS(false);
      serialPort.close();
      serialPort = null;
      if (deviceLog) {
        fileSerialCommunicationMirror.writeText("Port disconnected [" + portName +"]");
      }
    }
  }

  /**
   * @see gnu.io.SerialPortEventListener#serialEvent(gnu.io.SerialPortEvent)
   */
  public void serialEvent (SerialPortEvent event) {
    // CTS on this port drives RTS on the opposite port and DSR drives DTR; other event types are
    // ignored.
    switch (event.getEventType()) {
      case SerialPortEvent.CTS : {
        bridge.setRTS(this, event.getNewValue());
        if (deviceLog) {
          fileSerialCommunicationMirror.writeText("Signal CTS [" +  event.getNewValue() +"]");
        }
        break;
      }
      case SerialPortEvent.DSR : {
        bridge.setDTR(this, event.getNewValue());
        if (deviceLog) {
          fileSerialCommunicationMirror.writeText("Signal DSR [" +  event.getNewValue() +"]");
        }
        break;
      }
    }
  }
  
  /**
   * Start komunikacie.
   */
  public synchronized void start () {
    thread.start();
  }
  
  /**
   * Zastavenie komunikacie.
   */
  public void stop () {
    // Polls every 5 ms until run has disconnected and set finished.
    running = false;
    while (!finished) {
      //cakacie cyklus :)
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {}
    }
  }
  
  /**
   * Posle data na port.
   *  
   * @param data
   * @param len
   * @return True - uspesne v opacnom pripade false.
   */
  public boolean out (byte[] data, int len) {
    try {
      // Connects on demand; if that still fails the data is not sent and false is returned.
      if (serialPort == null) {
        connect();
      }
      if (serialPort == null) {
        return false;
      }
      if (deviceLog) {
        for (int i=0; i<len; i++) {
          fileSerialCommunicationMirror.byteWritten(data[i]);
        }
      }
      outStream.write(data, 0, len);
    } catch (IOException e) {
      // A write failure closes the port and returns false; the chunk is not retried.
      disconnect();
      return false;
    }
    return true;
  }

  /**
   * Nastavenie signalu DTR (ak mu to pripojenie umozni).
   * @param value Hodnota signalu.
   */
  boolean setDTR (boolean value) {
    // Same connect-on-demand pattern as out; false means the signal was not set.
    if (serialPort == null) {
      connect();
    }
    if (serialPort == null) {
      return false;
    }
    serialPort.setDTR(value);
    if (deviceLog) {
      fileSerialCommunicationMirror.writeText("Signal DTR [" +  value +"]");
    }
    return true;
  }
  
  /**
   * Nastavenie signalu RTS (ak mu to pripojenie umozni).
   * @param value Hodnota signalu.
   */
  boolean setRTS (boolean value) {
    // Same connect-on-demand pattern as setDTR, for the RTS line.
    if (serialPort == null) {
      connect();
    }
    if (serialPort == null) {
      return false;
    }
    serialPort.setRTS(value);
    if (deviceLog) {
      fileSerialCommunicationMirror.writeText("Signal RTS [" +  value +"]");
    }
    return true;
  }

  
}
