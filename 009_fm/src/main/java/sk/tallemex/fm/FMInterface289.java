package sk.tallemex.fm;

import java.util.Date;

/**
 * Separate from FMInterface, so only libraries that also implement this interface offer these
 * operations.
 */
public interface FMInterface289 {
  
  /**
   * Interval report by FM numbers.
   * @param fmnFrom FMN for beginning
   * @param fmnTo FMN for ending
   * @param flags
   * @throws Exception
   */
  public long printIntervalReportFMN(int fmnFrom, int fmnTo, int flags) throws Exception;
  
  /**
   * Interval report by dates, the date form of printIntervalReportFMN.
   */
  public long printIntervalReportFMD(Date dateFrom, Date dateTo, int flags) throws Exception;

  public long initEljMedium() throws Exception;
  
  public long closeEljMedium() throws Exception;
  
  public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception;

}
