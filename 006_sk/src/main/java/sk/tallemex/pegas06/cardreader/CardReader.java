package sk.tallemex.pegas06.cardreader;

import java.io.File;

/**
 * Interface pre komunikaciu s disketovou kartou citanie dat z nich.
 * 
 */
public abstract class CardReader {
  
  /**
   * Vrati zoznam vymennych zariadeni.
   * 
   * @return Zoznam vymennych zariadeni.
   */
  public abstract DriveInfo[] getRemovableDevices ();
  
  /**
   * Kopiruje data z vymenneho zariadenia do suboru.
   * 
   * @param removableDev Definicia zariadenia.
   * @param file Subor kam skopirovat data.
   * @param com Ovladac pre zobrazenie stavu kopirovania.
   */
  public abstract void copy (DriveInfo removableDev, File file, CardReaderStateListener com);
  
  /**
   * Preruseny kopirovania.
   */
  public abstract void stop ();
  
  /**
   * Vrati informaciu o volumene.
   * 
   * @param volumeName Nazov volumenu.
   * @return Definicia volumenu.
   */
  protected abstract DriveInfo getDriveInfo (String volumeName);

}
