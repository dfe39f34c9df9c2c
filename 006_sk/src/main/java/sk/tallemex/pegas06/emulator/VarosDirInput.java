package sk.tallemex.pegas06.emulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;

/**
 * Vstupny port citajuci data zo suboru.
 * 
 *
 */
public class VarosDirInput implements InputPort {
  /** Zoznam upozornovacich prepojeni */
  private List<SerialCommunicationMirror> mirrors = new ArrayList<SerialCommunicationMirror>();

  /** Vstupny stream */
  private FileInputStream fis = null;
  private File scanFile;

  /**
   * Konstruktor
   */
  public VarosDirInput (String file) {
    scanFile = new File(file);
  }

  /**
   * @see sk.tallemex.pegas06.emulator.InputPort#closePort()
   */
  public void closePort () {
    // zatvori otvoreny subor
    if (fis != null) {
      try {
        fis.close();
      } catch (IOException e) {
        // ignoruje
      }
      fis = null;
    }
  }

  /**
   * @see sk.tallemex.pegas06.emulator.InputPort#read()
   */
  public byte read () throws Exception {
    // Blocks, polling every 50 ms, until the scanned path exists, then opens it.
    if (fis == null) {
      File file = null;
      while(file == null || !file.exists()) {
        Thread.sleep(50);
        file = new File(scanFile.getAbsolutePath());
      }
      fis = new FileInputStream(file);
    }

    // Bytes are returned one at a time while any are immediately available. Once none are, the
    // input counts as finished: the stream is closed, the scanned file is deleted, and reading
    // starts over by waiting for the path again.
    if (fis.available() > 0) {
      return (byte)fis.read();
    } else {
      fis.close();
      fis = null;
      while (!scanFile.delete()) {
        Thread.sleep(50);
      }
      return read();
    }
  }

  /**
   * Posielanie dat sa ignoruje.
   * @see sk.tallemex.pegas06.emulator.InputPort#send(byte[])
   */
  public void send (byte[] data) throws Exception {
    //posielat sa mu nic nebude
  }

  /**
   * @see sk.tallemex.pegas06.emulator.InputPort#setDTR(boolean)
   */
  public void setDTR (boolean b) {
    //ignoruje
  }

  /**
   * Upozornovanie na prijate znaky.
   * @param mirror Mirror.
   */
  public void addMirror (SerialCommunicationMirror mirror) {
    mirrors.add(mirror);
  }

  /**
   * Odstrani z mirrorovacej casti mirror.
   * @param mirror
   */
  public void removeMirror (SerialCommunicationMirror mirror) {
    mirrors.remove(mirror);
  }

  /**
   * Odstrani vsetky mirrory.
   */
  public void removeAllMirrors () {
    mirrors.clear();
  }
}
