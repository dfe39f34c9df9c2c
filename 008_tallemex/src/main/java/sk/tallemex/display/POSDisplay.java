package sk.tallemex.display;

/**
 * POSDisplay interface.
 */
public interface POSDisplay {

  /**
   * Print rown text to POS display.
   * @param rown1 line of text to print in first line
   * @param rown2 line of text to print in second line
   * @return FM_OK if success othervise error number
   */
  long printDisplay(String rown1, String rown2);

  /**
   * Clear display and maybe set header banner text in first row.
   * @param headerBannerRown1 text to use as header banner
   * @return FM_OK if success othervise error number
   */
  long clearDisplay(String headerBannerRown1);

  /**
   * Number of character columns in one row of this display.
   */
  int getCols();

  /**
   * Number of text rows. printDisplay itself always takes exactly two row strings.
   */
  int getRows();

  String getClearString();

  /**
   * Start display (if needed for particular display implementation).
   */
  public void startDisplay();


  /**
   * Force stop display (if needed particular display).
   */
  public void stopDisplay();


}
