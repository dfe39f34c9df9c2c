package sk.tallemex.pegas06.emulator;

import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;

/**
 * Rozhranie pre vstupny port. 
 *
 * 
 */
public interface InputPort {
  
  /**
   * Precita byte z portu. Blokujuce volanie.
   * @return Precitany byte.
   * @throws Exception V pripade chyby/timeoutu zahodi vynimku.
   */
  public byte read () throws Exception;
  
  /**
   * Posle byty z pola na port.
   * @param data Data na posielanie.
   * @throws Exception V pripade chyby pocas posielania.
   */
  public void send (byte[] data) throws Exception;
  
  /**
   * Pridanie mirrora. Mirror moze odchytavat komunikaciu cez kanal.
   * @param mirror 
   */
  public void addMirror (SerialCommunicationMirror mirror);
  
  /**
   * Odstrani z mirrorovacej casti mirror.
   * @param mirror
   */
  public void removeMirror (SerialCommunicationMirror mirror);

  /**
   * Odstrani vsetky mirrory.
   */
  public void removeAllMirrors ();

  /**
   * Uzavrie port.
   */
  public void closePort ();
  
  /**
   * Nastavenie signalu DTR
   * 
   * @param value Hodnota.
   */
  public void setDTR (boolean value);

}
