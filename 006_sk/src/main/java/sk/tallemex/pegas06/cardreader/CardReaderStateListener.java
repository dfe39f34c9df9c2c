package sk.tallemex.pegas06.cardreader;

/**
 * Ovladac pre zobrazenia kopirovania karty.
 * 
 */
public interface CardReaderStateListener {
  
  /**
   * Zaciatok kopirovania.
   * 
   * @param totalSize Velkost karty.
   */
  public void startCopy (long totalSize);
  
  /**
   * Stav kopirovania.
   * 
   * @param globalIndex Aktualny stav kopirovania.
   */
  public void copyState (long globalIndex);
  
  /**
   * Koniec kopirovania karty.
   */
  public void endCopy ();
  
  /**
   * Chyba pri kopirovani.
   * 
   * @param ex Vynimka ktora sposobila chybu.
   */
  public void errorCopy (Exception ex);
  
  /**
   * Citanie dat zo zquisku prerusene.
   */
  public void interrupted ();
}
