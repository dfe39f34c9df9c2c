/*
 * Defines what a fiscal printer driver offers the server: opening and closing its port,
 * initialisation, and handling each incoming document type or report request against a given
 * Device and Setup. UposFm implements it over a serial link.
 */
package sk.tallemex.fm;

import java.util.Date;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.pegas06.server.datec.message.in.MoneyInDocument;
import sk.tallemex.pegas06.server.datec.message.in.MoneyOutDocument;
import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;
import sk.tallemex.pegas06.server.datec.message.in.OpenCashDrawerDocument;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;

public interface FmInterface
{
  public void init() throws Exception;
  public void openPort() throws Exception;
  public void closePort() throws Exception;
  public void setAutoTwoLineItem(boolean autoTwoLineItem);
  /**
   * Device and Setup carry the target device and its configuration; UposFm uses Setup to map
   * payment ids.
   */
  public void processMoneyIn(MoneyInDocument d, Device device, Setup setup)throws Exception;
  public void processCloseDay(Device device, Setup setup)throws Exception;
  public void processSellingDayBegin(Device device, Setup setup)throws Exception;
  public void processDestroyParagon(Device device, Setup setup)throws Exception;
  public void processPrintDisplay(String string, Device device, Setup setup)throws Exception;
  public void processPrintIntervalFPD(Device device, Setup setup, Date dateFrom, Date dateTo)throws Exception;
  public void processMoneyOut(MoneyOutDocument d, Device device, Setup setup)throws Exception;
  public void processNonFiscal(NonFiscalDocument d, Device device, Setup setup)throws Exception;
  public void processOpenCashDrawer(OpenCashDrawerDocument d, Device device, Setup setup)throws Exception;
  public void saveJournalToFile(String fileName, Device device, Setup setup)throws Exception;
  public void processPrintReportX(Device device, Setup setup)throws Exception;
  /**
   * Results go back into the passed Result; UposFm fills it with per-VAT totals for the receipt.
   */
  public void processSellDocument(SellDocument d, Device device, Setup setup, Result result)throws Exception;
  public void processReadInfoFromFm(Device device, Result result)throws Exception;
  /**
   * Turns an exception thrown by the other methods into display text; UposFm adds its device error
   * code in front.
   */
  public String getErrorMessage(Exception e);
}
