package sk.tallemex.fm.sw.cz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure2;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

  public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);

  protected Properties setup = new Properties();

  /** vat value / vat letter */
  private Map<Float, String> vatTable = new HashMap<Float, String>();

  // paragon building
  private StringBuilder paragon = new StringBuilder();
  private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
  private String itemFormatLong;
  private String itemFormatShort;

  protected FileOutputStream fosElj = null;

  protected SerialDriver serial;

  /** main FM persistence */
  protected Fm fm = null;

  /** payments persistence */
  protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

  /**
   * There are five slots, indexed 0 to 4 in the same order as VAT A to E.
   */
  private sk.tallemex.math.Number spoluX[] = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
      sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };

  private sk.tallemex.math.Number xGt1 = sk.tallemex.math.Number.ZERO;
  private sk.tallemex.math.Number xGt2 = sk.tallemex.math.Number.ZERO;
  private sk.tallemex.math.Number xGt3 = sk.tallemex.math.Number.ZERO;

  private sk.tallemex.math.Number totalPriceX = sk.tallemex.math.Number.ZERO;

  private int xVoidCounter = 0;
  private sk.tallemex.math.Number xVoidAmount = sk.tallemex.math.Number.ZERO;

  private int xReturnCounter = 0;
  private sk.tallemex.math.Number xReturnAmount = sk.tallemex.math.Number.ZERO;

  private int xDiscountCounter = 0;
  private sk.tallemex.math.Number xDiscountAmount = sk.tallemex.math.Number.ZERO;

  private int xAdditionCounter = 0;
  private sk.tallemex.math.Number xAdditionAmount = sk.tallemex.math.Number.ZERO;

  protected String referent = null;

  // customer holder
  protected Customer customer = null;

  @Override
  public long monthlyClosureCopy() throws Exception {
    try {
      // Only states 1 and 2 allow a reprint. Any other state returns 52 and prints nothing.
      if ((fm.getFmState() != 1) && (fm.getFmState() != 2)) {
        return 52L;
      }

      List<String> closure = Closure2.getLastClosure();

      print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
      for (int i = 0; i < closure.size(); i++) {
        // A banner goes before the first line, before indices 4, 9, 14 and so on, and after the
        // last line. For example, 12 lines get four banners: at the start, before index 4, before
        // index 9, and at the end.
        if ((i % 5) == 4) {
          print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
        }
        print(closure.get(i));
      }
      print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

      cutParagon(true);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long openParagon(boolean repeat, boolean refundAsset, long rnm, String pokl, String upol, String asset, Customer customer) throws Exception {
    try {
      if (fm.getFmState() != 2) {
        return 52L;
      }

      // refundAsset is refused before the state changes or anything is printed.
      if (refundAsset) {
        return -10300L;
      }

      // State 4 is saved before the journal entry is written and before anything is printed. A
      // PrinterException after this point returns 48 with state 4 already stored.
      fm.setFmState(4);
      this.customer = customer;
      this.referent = pokl;
      fm.save();

      Paragon journal = new Paragon();
      journal.setActionType(1);
      // The new number is one past the current Z1 paragon count. The count itself is not changed
      // here.
      journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
      journal.setTime(new Timestamp(System.currentTimeMillis()));
      journal.setZ1(fm.getZ1ClosureCount());
      journal.setZ2(fm.getZ2ClosureCount());
      journal.save();

      String[] line = fm.getHeader().split("\n");
      for (int i = 0; i < line.length; i++) {
        print(line[i]);
      }

      line = asset.split("\n");
      for (int i = 0; i < line.length; i++) {
        print(line[i]);
      }
      print("");

      // customer
      if (customer != null) {
        if (customer.getRegNumber() != null) {
          print(customer.getRegNumber());
        }
        if (customer.getName() != null) {
          print(customer.getName());
        }
        if (customer.getAddress1() != null) {
          print(customer.getAddress1());
        }
        if (customer.getAddress2() != null) {
          print(customer.getAddress2());
        }
        if (customer.getCity() != null) {
          print(customer.getCity());
        }
        if (customer.getPostalCode() != null) {
          print(customer.getPostalCode());
        }
        print("");
      }

      if (fm.isTraining()) {
        print("*** " + getLocalizedString("paragon.training") + " ***");
      }
      print(getLocalizedString("paragon.column_header_1"));
      print(getLocalizedString("paragon.column_header_2"));
      print("----------------------------------------");

      clearXTax();

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }

  }

  @Override
  public long openShuffle(int i) throws Exception {
    // Nothing is sent while emulating or when i is not 1 or 2, and the method always returns 0.
    if (!setup.getBooleanProperty("PrinterEmulation", false)) {
      if (i == 1) {
        serial.send(new byte[] { 27, 112, 48, 55, 121 });
      }
      if (i == 2) {
        serial.send(new byte[] { 27, 112, 49, 55, 121 });
      }
    }

    return 0L;
  }

  @Override
  public long printNoFMText(String text) throws Exception {
    try {
      // Text is printed only in state 4, which openParagon sets.
      if (fm.getFmState() != 4) {
        return 52L;
      }
      print(text);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long printPullPaper(long rows) throws Exception {
    try {
      for (int i = 0; i < rows; i++) {
        // A row count of zero or less prints nothing.
        print("");
      }

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long repeatedPrint(Date date, Long paragonNumber, String name) throws Exception {
    try {
      if ((fm.getFmState() != 1) && (fm.getFmState() != 2)) {
        return 52L;
      }

      List<String> paragon = Paragon.getParagon(date, paragonNumber);

      print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
      for (int i = 0; i < paragon.size(); i++) {
        if ((i % 5) == 4) {
          print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
        }
        print(paragon.get(i));
      }
      print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

      cutParagon(true);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long repeatedPrint() throws Exception {
    return repeatedPrintLastParagon();
  }

  @Override
  public long testFM() throws Exception {
    if (!setup.getBooleanProperty("PrinterEmulation", false)) {
      serial.send(new byte[] { 16, 4, 1 });
      byte printerStatus = serial.read();
      // Each status query sends three bytes and reads one reply byte, and the queries run in this
      // order. The second query is sent only when bit 8 of the first reply is set. Any of bits 4,
      // 8, 32 or 64 in its reply returns 48.
      if ((printerStatus & 8) == 8) {
        serial.send(new byte[] { 16, 4, 2 });
        byte offlineStatus = serial.read();
        if ((offlineStatus & 4) == 4) {
          return 48L;
        }
        if ((offlineStatus & 8) == 8) {
          return 48L;
        }
        if ((offlineStatus & 32) == 32) {
          return 48L;
        }
        if ((offlineStatus & 64) == 64) {
          return 48L;
        }
      }
      // error status is read but not evaluated
      serial.send(new byte[] { 16, 4, 3 });
      // The reply is read even though it is not checked, so that each send still has a matching
      // read and the next read gets the reply to the following request.
      serial.read();

      serial.send(new byte[] { 16, 4, 4 });
      byte paperStatus = serial.read();
      // The mask is 12, so both bit 4 and bit 8 must be set to return 48. One of them alone
      // passes.
      if ((paperStatus & 12) == 12) {
        return 48L;
      }
    }
    return 0L;
  }

  @Override
  public long unloadFM() throws Exception {
    System.out.println("unload all FM libraries");
    // The serial port is closed only when not emulating. The journal stream is flushed before it
    // is closed, and Hibernate is shut down last.
    if (!setup.getBooleanProperty("PrinterEmulation", false)) {
      if (serial != null) {
        serial.closePort();
      }
    }
    if (fosElj != null) {
      fosElj.flush();
      fosElj.close();
    }
    HibernateUtil.shutdown();
    return 0L;
  }

  @Override
  public boolean runSetup() {
    ConfigController cc = new ConfigController(this, fm, fmPayments, null);

    // get properties from file
    String comPort = setup.getProperty("CommunicationPort", "COM1");
    // The port setting must start with a three-character prefix followed by digits, so "COM12"
    // gives 12. Anything else after the prefix throws NumberFormatException.
    cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
    cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
    cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
    cc.setOnlyEmulation(false);

    // The settings are changed and written only when the dialog returns true. If writing fails,
    // the error is shown and false is returned, but the changed values stay in memory.
    if (cc.runDialog()) {
      // store properties into file
      setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
      setup.setProperty("BaudRate", "" + cc.getBaudRate());
      setup.setProperty("PrinterEmulation", "" + cc.isPrinterEmulation());
      try {
        setup.storeToXML(new FileOutputStream("configuration" + File.separator + "fm_sw_cz.config"), "");
      } catch (Exception e) {
        e.printStackTrace();
        MsgUtils.error(e.getMessage());
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public void loadSetup() {
    // The defaults are set first, so keys missing from the file keep them. Any failure while
    // loading is ignored, which leaves the defaults in place.
    setup.setProperty("CommunicationPort", "COM1");
    setup.setProperty("BaudRate", "9600");
    setup.setProperty("PrinterEmulation", "false");
    try {
      setup.loadFromXML(new FileInputStream("configuration" + File.separator + "fm_sw_cz.config"));
    } catch (Exception e) {
    }
  }

  @Override
  public String description() {
    return "SW FM CZ";
  }

  @Override
  public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number cenaSpolu) {
    // Rounds to a multiple of ROUNDED_COIN.
    return cenaSpolu.roundByNumber(ROUNDED_COIN);
  }

  @Override
  public int getPaymentsTypeCount() {
    return 5;
  }

  @Override
  public long getLastDailyClosureNumber() throws Exception {
    return fm.getZ1ClosureCount();
  }

  @Override
  public long getLastMonthlyClosureNumber() throws Exception {
    // Returns the Z1 paragon count, the same counter openParagon uses to number the next paragon.
    return fm.getZ1ParagonCount();
  }

  @Override
  public long getOkStatus() {
    return 0;
  }

  @Override
  public long isFMReady() throws Exception {
    return 0L;
  }

  @Override
  public void setLocale(Locale l) {
    try {
      // The given locale is ignored and the "cs" bundle is always tried first. The "sk" bundle is
      // used only if that lookup throws.
      l = new Locale("cs");
      messages = ResourceBundle.getBundle("fm_sw_rero", l);
    } catch (Exception e) {
      Locale currentLocale = new Locale("sk");
      messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
    }
  }

  @Override
  public boolean isPosDisplaySupported() {
    return false;
  }

  @Override
  public long repeatedPrintLastParagon() throws Exception {
    try {
      if ((fm.getFmState() != 1) && (fm.getFmState() != 2)) {
        return 52L;
      }

      List<String> paragon = Paragon.getLastParagon();

      print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
      for (int i = 0; i < paragon.size(); i++) {
        if ((i % 5) == 4) {
          print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
        }
        print(paragon.get(i));
      }
      print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

      cutParagon(true);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long setDate(Date date) throws Exception {
    return 0L;
  }

  @Override
  public long itemDiscount(String artikel, sk.tallemex.math.Number cena, sk.tallemex.math.Number sadzbaDPH) throws Exception {
    try {
      if (fm.getFmState() != 4) {
        return 52L;
      }

      // Rates are looked up by their float value, so a rate must equal a key exactly after float
      // conversion. A missing rate throws a plain Exception rather than a PrinterException, so it
      // propagates instead of returning 48.
      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      // The name is cut to 24 characters to fit the first column. With 24, 11 and 3 wide columns
      // and two spaces, a line is 40 characters, the same width as the separator line.
      if (artikel.length() > 24) {
        artikel = artikel.substring(0, 24);
      }
      print(String.format(discountFormatSetting, artikel, cena.toString(2), sadzbaDPHChar));

      // The rate is compared with VAT A to E in that order, and the first equal one picks the
      // spoluX slot. A rate that is in vatTable but matches none of them prints the line without
      // changing any slot.
      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].add(cena);
      } else if (fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].add(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].add(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].add(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].add(cena);
      }

      // A negative amount counts as a discount by its absolute value. Zero or a positive amount
      // counts as an addition.
      if (cena.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
        xDiscountCounter++;
        xDiscountAmount = xDiscountAmount.add(cena.negate());
      } else {
        xAdditionCounter++;
        xAdditionAmount = xAdditionAmount.add(cena);
      }

      // Discounts change xGt2 and xGt3 but not xGt1. Sales add to xGt1 and xGt2, while returns and
      // voids subtract from xGt2 and xGt3.
      xGt2 = xGt2.add(cena);
      xGt3 = xGt3.add(cena);

      totalPriceX = totalPriceX.add(cena);
      calculateVat(totalPriceX);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long itemReturn(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != 4) {
        return 52L;
      }

      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      BigDecimal bPriceLine = predajnaCena.getBigDecimal();
      // A return prints a negated quantity and amount. The VAT slots, xGt2, xGt3 and totalPriceX
      // are reduced by cena, while xReturnAmount grows by it.
      BigDecimal bCount = mnozstvo.negate().getBigDecimal();

      // Values are padded to at least 2 price decimals and 3 quantity decimals, so 5 becomes
      // "5.00" and 2 becomes "2.000". A larger scale such as 1.2345 is kept as it is.
      if (bPriceLine.scale() < 2) {
        bPriceLine = bPriceLine.setScale(2, BigDecimal.ROUND_HALF_UP);
      }

      if (bCount.scale() < 3) {
        bCount = bCount.setScale(3, BigDecimal.ROUND_HALF_UP);
      }

      Object[] args = new Object[] { kodPLU, nazovPLU, skladovaCena.getBigDecimal(), bPriceLine.toString(), bCount.toString(), (cena.negate()).getBigDecimal(), sadzbaDPHChar,
          merna_jednotka };
      // The short layout is used only for a name of at most 20 characters and a quantity of
      // exactly 1. The check uses the quantity before it is negated.
      if ((nazovPLU.length() <= 20) && (mnozstvo.compareTo(sk.tallemex.math.Number.ONE) == 0)) {
        print(String.format(itemFormatShort, args));
      } else {
        print(String.format(itemFormatLong, args));
      }

      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].subtract(cena);
      } else if (fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].subtract(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].subtract(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].subtract(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].subtract(cena);
      }

      xReturnCounter++;
      xReturnAmount = xReturnAmount.add(cena);

      xGt2 = xGt2.subtract(cena);
      xGt3 = xGt3.subtract(cena);

      totalPriceX = totalPriceX.subtract(cena);
      calculateVat(totalPriceX);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long containerReturn(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    // A container return is handled exactly like an item return and counts toward the return
    // counter and amount.
    return itemReturn(kodPLU, nazovPLU, skladovaCena, predajnaCena, mnozstvo, cena, sadzbaDPH, merna_jednotka);
  }

  @Override
  public long itemSale(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != 4) {
        return 52L;
      }

      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      BigDecimal bPriceLine = predajnaCena.getBigDecimal();
      BigDecimal bCount = mnozstvo.getBigDecimal();

      if (bPriceLine.scale() < 2) {
        bPriceLine = bPriceLine.setScale(2, BigDecimal.ROUND_HALF_UP);
      }

      if (bCount.scale() < 3) {
        bCount = bCount.setScale(3, BigDecimal.ROUND_HALF_UP);
      }

      Object[] args = new Object[] { kodPLU, nazovPLU, skladovaCena.getBigDecimal(), bPriceLine.toString(), bCount.toString(), cena.getBigDecimal(), sadzbaDPHChar, merna_jednotka };
      if ((nazovPLU.length() <= 20) && (mnozstvo.compareTo(sk.tallemex.math.Number.ONE) == 0)) {
        print(String.format(itemFormatShort, args));
      } else {
        print(String.format(itemFormatLong, args));
      }

      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].add(cena);
      } else if (fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].add(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].add(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].add(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].add(cena);
      }

      xGt1 = xGt1.add(cena);
      xGt2 = xGt2.add(cena);

      totalPriceX = totalPriceX.add(cena);
      calculateVat(totalPriceX);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

  @Override
  public long itemVoid(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != 4) {
        return 52L;
      }

      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      BigDecimal bPriceLine = predajnaCena.getBigDecimal();
      BigDecimal bCount = (mnozstvo.negate()).getBigDecimal();

      if (bPriceLine.scale() < 2) {
        bPriceLine = bPriceLine.setScale(2, BigDecimal.ROUND_HALF_UP);
      }

      if (bCount.scale() < 3) {
        bCount = bCount.setScale(3, BigDecimal.ROUND_HALF_UP);
      }

      Object[] args = new Object[] { kodPLU, nazovPLU, skladovaCena.getBigDecimal(), bPriceLine.toString(), bCount.toString(), (cena.negate()).getBigDecimal(), sadzbaDPHChar,
          merna_jednotka };
      if ((nazovPLU.length() <= 20) && (mnozstvo.compareTo(sk.tallemex.math.Number.ONE) == 0)) {
        print(String.format(itemFormatShort, args));
      } else {
        print(String.format(itemFormatLong, args));
      }

      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].subtract(cena);
      } else if (fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].subtract(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].subtract(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].subtract(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].subtract(cena);
      }

      xVoidCounter++;
      xVoidAmount = xVoidAmount.add(cena);

      xGt2 = xGt2.subtract(cena);
      xGt3 = xGt3.subtract(cena);

      totalPriceX = totalPriceX.subtract(cena);
      calculateVat(totalPriceX);

      return 0L;
    } catch (PrinterException e) {
      return 48L;
    }
  }

}
