package sk.tallemex.fm;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;

/**
 * Base class for fiscal module drivers. Most methods return a long status code. Judge it with
 * isFmOk, because each driver defines its own success code through getOkStatus.
 */
public abstract class FMInterface {

  /**
   * Shared by all drivers. Until it is set, every getString lookup fails and returns the key
   * unchanged.
   */
  public static ResourceBundle messages;

  /**
   * Vrati lokalizovany text pre kluc; ak ho nenajde, vrati samotny kluc.
   */
  public static String getString(String key) {
    // Any failure falls back to returning the key itself, whether the bundle is null or the key is
    // missing.
    try {
      return messages.getString(key);
    } catch (Exception e) {
      return key;
    }
  }


  abstract public void loadSetup();

  abstract public boolean runSetup();


  /**
   * Metoda, ktora sa vola pri inicializacii pokladne.
   * @return error status
   * @throws Exception
   */
  abstract public long initFM() throws Exception;

  /**
   * Vráti najväčšie číslo posledného paragonu.
   * @return cislo posledneho paragonu
   * @throws Exception
   */
  abstract public long getLastParagonNumber() throws Exception;

  /**
   * Vráti číslo poslednej dennej uzávierky.
   * @throws Exception
   */
  abstract public long getLastDailyClosureNumber() throws Exception;

  /**
   * Vráti číslo poslednej mesačnej uzávierky.
   * @throws Exception
   */
  abstract public long getLastMonthlyClosureNumber() throws Exception;

  /**
   * Metoda, ktora sa vola pri otvarani suflikovej pokladne.
   * @param reserve suma v pokladni
   * @return error status
   */
  abstract public long openShuffle(int reserve) throws Exception;

  /**
   * Metoda otvarajuca internal dokument na primarnom papieri.
   * @return error status
   * @throws Exception
   */
  public long openInternalDocument() throws Exception {
    // The no-argument form always prints on the primary paper.
    return openInternalDocument(true);
  }

  /**
   * Metoda otvarajuca internal dokument ako zaciatok nefiskalizovane casti paragonu.
   * @param primary_papier flag označujúci, či sa má tlačiť na primary (true) alebo secundary(false) papier.
   * @return error status
   * @throws Exception
   */
  abstract public long openInternalDocument(boolean primary_papier) throws Exception;

  /**
   * Metoda, ktorá ukončuje tlač internal dokumentu.
   * @throws Exception
   */
  abstract public long closeInternalDocument(StringBuilder text) throws Exception;


  /**
   * Metoda vytlaci jeden riadok textu na internal dokument.
   */
  abstract public long printInternalDocumentText(String text) throws Exception;

  /**
   * Metoda ktora zacina prijmový paragon.
   */
  abstract public long openParagon(long doc_number, String time, String operator, String printOnInvoiceId, Customer customer) throws Exception;

  /**
   * Metoda, ktora uctovava predaj jednej polozky.
   */
  abstract public long itemSale(String clientsCode, String onepertwo40chars, sk.tallemex.math.Number amount, sk.tallemex.math.Number onemu, sk.tallemex.math.Number percentVAT, sk.tallemex.math.Number kilosQuantity, sk.tallemex.math.Number fullPeaty, String text) throws Exception;

  /**
   * Storno polozky, vstupy ako pri itemSale.
   */
  abstract public long itemVoid(String clientsCode, String onepertwo40chars, sk.tallemex.math.Number amount, sk.tallemex.math.Number onemu, sk.tallemex.math.Number percentVAT, sk.tallemex.math.Number kilosQuantity, sk.tallemex.math.Number fullPeaty, String text) throws Exception;

  /**
   * Vratenie polozky, vstupy ako pri itemSale.
   */
  abstract public long itemReturn(String clientsCode, String onepertwo40chars, sk.tallemex.math.Number amount, sk.tallemex.math.Number onemu, sk.tallemex.math.Number percentVAT, sk.tallemex.math.Number kilosQuantity, sk.tallemex.math.Number fullPeaty, String text) throws Exception;

  /**
   * Zlava na polozku.
   */
  abstract public long itemDiscount(String onepertwo40chars, sk.tallemex.math.Number discountUnderline, sk.tallemex.math.Number fullRatio) throws Exception;

  /**
   * Medzisucet.
   */
  abstract public long subtotal(String onepertwo40chars, sk.tallemex.math.Number amount, int print) throws Exception;

  /**
   * Zlava z medzisuctu.
   */
  abstract public long subtotalDiscount(String onepertwo40chars, sk.tallemex.math.Number percentToZlave_absolute) throws Exception;

  /**
   * Vytlaci nefiskalny text.
   */
  abstract public long printNoFMText(String onepertwo40chars) throws Exception;

  /**
   * Metoda ukoncujuca prijmovy paragon.
   */
  abstract public long closeParagon(List<Payment> payments, Payment onesPayment, String customerTelephone, boolean printOrNotHeader, String onepertwo40chars, StringBuilder result) throws Exception;

  /**
   * Posunie pokladnicny papier.
   */
  abstract public long printPullPaper(long pri) throws Exception;

  /**
   * Opakovana tlac dokumentu.
   */
  abstract public long repeatedPrint(Date doc, Long cisloDoc) throws Exception;

  abstract public long repeatedPrint() throws Exception;

  /**
   * Denna uzavierka.
   */
  abstract public long dailyClosure(StringBuilder resultStatusOfReport,DailyClosure report) throws Exception;

  /**
   * Kopia dennej uzavierky.
   */
  abstract public long dailyClosureCopy() throws Exception;

  /**
   * Priebezna denna uzavierka.
   */
  abstract public long dailyClosureRunning(StringBuilder result) throws Exception;

  /**
   * Mesacna uzavierka.
   */
  abstract public long monthlyClosure(StringBuilder resultStatusOfReport) throws Exception;

  /**
   * Kopia mesacnej uzavierky.
   */
  abstract public long monthlyClosureCopy() throws Exception;

  /**
   * Priebezna mesacna uzavierka.
   */
  abstract public long monthlyClosureRunning(StringBuilder result) throws Exception;

  /**
   * Test pokladne.
   */
  abstract public long testFM() throws Exception ;


  abstract public String getOrganizationName() throws Exception

  ;
  abstract public String getOrganizationDIC() throws Exception;

  abstract public String getOrganizationDKP() throws Exception;

  /**
   * Uvolni pokladnu.
   */
  abstract public long unloadFM() throws Exception;

  /**
   * Vyhodnoti, ci navratovy kod znamena uspech.
   */
  abstract public boolean isFmOk(long error_code) throws Exception;

  /**
   * Vrati text chyby pre dany kod.
   */
  abstract public String getErrorMessage(long error_code) throws Exception;

  /**
   * Vytvori instanciu triedy "sk.tallemex.fm." + fmType + ".FMInterface" a nacita jej nastavenie.
   * Pri chybe vrati sk.tallemex.fm.none.FMInterface.
   */
  public static FMInterface createFM(String fmType) throws Exception {
    // fmType becomes part of the class name. For example, "bowa.pegas06" loads
    // sk.tallemex.fm.bowa.pegas06.FMInterface.
    try {
      // The class needs a public no-argument constructor. loadSetup runs before returning, so an
      // exception from it also leads to the fallback.
      FMInterface fm = (FMInterface) Class.forName("sk.tallemex.fm." + fmType + ".FMInterface").newInstance();
      fm.loadSetup();
      return fm;
    } catch (Exception e) {
      // Any failure falls back to the none driver: unknown type, a null fmType (it becomes the
      // package "null"), or a failing setup. This method therefore never returns null. loadSetup
      // is not called on this fallback.
      return new sk.tallemex.fm.none.FMInterface();
    }
  }

  /**
   * If building or applying the Locale throws, for example on a null string, Slovak is applied
   * instead. An exception during that retry propagates.
   */
  public  void setLocale(String locale) {
    try {
      setLocale(new Locale(locale));
    } catch (Exception e) {
      setLocale( new Locale("sk") );
    }
  }

  abstract public void setLocale(Locale locale);

  abstract public String description();

  abstract public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number total);

  /**
   * Vrati pocet typov platieb.
   */
  abstract public int getPaymentsTypeCount();

  /**
   * Metoda testuje, ci je fiskalna pokladnica pripravena. V
   * prípade chyby vracia chybový kód.
   * @throws java.lang.Exception
   */
  abstract public long isFMReady() throws Exception;

  abstract public long getOkStatus();

  /**
   * Metoda vráti TRUE, ak pokladnica podporuje POS displej.
   */
  abstract public boolean isPosDisplaySupported();


  /**
   * Vrati TRUE, ak je medzisucet emulovany.
   */
  abstract public boolean isSubtotalEmulated();

  /**
   * Otvorenie dna.
   * @param training TRUE pre treningovy rezim, FALSE pre predaj
   * @throws Exception
   */
  abstract public long OpenDay(boolean training) throws Exception;

  /**
   * Opakovana tlac posledneho paragonu.
   */
  abstract public long repeatedPrintLastParagon() throws Exception;

  /**
   * Nastavi datum.
   * @param date
   * @throws Exception
   */
  abstract public long setDate(Date date) throws Exception;

  /**
   * Zrusi paragon.
   * @param numer
   * @throws Exception
   */
  abstract public long destroyParagon(String numer) throws Exception;

  /**
   * Financna sprava.
   * @param dateFrom
   * @throws Exception
   */
  abstract public long getFinancialReport(String dateFrom, StringBuilder result) throws Exception;

  /**
   * The locale is set after creation, so it reaches the none driver as well when creation falls
   * back.
   */
  public static FMInterface createFM(final String fm, String locale) throws Exception {
    FMInterface f = createFM(fm);
    f.setLocale(locale);
    return f;
  }

  abstract public boolean isTrainingModeSupported();

  abstract public boolean isRepeatedPrintFromJournalSupported();

  abstract public Date getTime() throws Exception;

  abstract public boolean isDayOpened() throws Exception;

  abstract public boolean isTrainingMode() throws Exception;

  /**
   * globalne nastavanie info o mene euro
   * @param exchangeRatio kurz
   * @throws java.lang.Exception
   */
  abstract public long setEuro(sk.tallemex.math.Number exchangeRatio, boolean onlyAsInfo) throws Exception;

  /**
   * Nastavi globalne parametre.
   */
  abstract public long setGlobalParameters(GlobalParameterBean param) throws Exception;

}
