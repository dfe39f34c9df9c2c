package sk.tallemex.fm.sw.cz;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

  public static final String DB_CONFIG_NAME =
      "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml";

  public static final String CONFIGURATION_FILE_NAME = "fm_sw_cz.config";

  public static final String LOCALE_FILE_NAME = "fm_sw_rero";

  public static final Number ROUNDED_COIN = new Number(0.01);

  public static final String COMM_PORT = "CommunicationPort";
  public static final String BAUD_RATE = "BaudRate";
  public static final String PRINTER_EMULATION = "PrinterEmulation";

  public static final String DEFAULT_COMM_PORT = "COM1";
  public static final int DEFAULT_BAUD_RATE = 9600;
  public static final boolean DEFAULT_PRINTER_EMULATION = false;

  private static final long FM_OK = 0;

  private static final int FM_ERROR_04 = 0x04;

  private static final int FM_ERROR_20 = 0x20;
  private static final int FM_ERROR_21 = 0x21;
  private static final int FM_ERROR_22 = 0x22;
  private static final int FM_ERROR_23 = 0x23;
  private static final int FM_ERROR_24 = 0x24;
  private static final int FM_ERROR_25 = 0x25;
  private static final int FM_ERROR_26 = 0x26;
  private static final int FM_ERROR_27 = 0x27;
  private static final int FM_ERROR_28 = 0x28;
  private static final int FM_ERROR_29 = 0x29;
  private static final int FM_ERROR_2a = 0x2a;

  private static final int FM_ERROR_30 = 0x30;
  private static final int FM_ERROR_31 = 0x31;
  private static final int FM_ERROR_32 = 0x32;
  private static final int FM_ERROR_33 = 0x33;
  private static final int FM_ERROR_34 = 0x34;

  private static final int FM_ERROR_40 = 0x40;

  private static final int FM_UNSPECIFIED_ERROR = -10001;
  private static final int FM_ASYNC_ERROR = -10002;
  private static final int FM_IO_ERROR = -10003;
  private static final int FM_SYSTEM_INTERRUPTED_ERROR = -10004;

  private static final int FM_COM_PORT_IN_USE_ERROR = -10100;
  private static final int FM_COM_PORT_NOT_EXIST_ERROR = -10101;
  private static final int FM_UNSUPPORTED_COMM_OPERATION = -10102;
  private static final int FM_COM_PORT_NOT_READY = -10103;
  private static final int FM_BAD_LOGO_FORMAT = -10104;
  private static final int FM_NOT_CONNECTED = -10105;

  private static final int FILE_NOT_FOUND = -10200;
  private static final int FILE_IO_ERROR = -10201;

  private static final int FM_NOT_SUPPORTED_OPERATION = -10300;

  /**
   * SimpleDateFormat is not thread-safe, so this shared instance must not be used by several
   * threads at once.
   */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * The receipt lines are 40 characters wide. The item, discount and long-format layouts below
   * also add up to 40.
   */
  public static final String EMPTY_LINE = "                                        ";
  public static final String LINE = "----------------------------------------";
  public static final String DOUBLE_LINE = "========================================";
  public static final String STAR_LINE = "****************************************";

  protected Properties setup = new Properties();

  private Map<Float, String> vatTable = new HashMap<Float, String>();

  /**
   * Index 0 to 4 maps to VAT levels A to E.
   */
  private Number[] vatTableKoef = new Number[5 /* A B C D E */];
  private Number[] vatTableVat = new Number[5 /* A B C D E */];

  private StringBuilder paragon = new StringBuilder();

  /**
   * 20+5+11 = 36 characters, four short of a full line.
   */
  private String subtotalFormatSetting = "%1$-20.20s     %2$11s";

  /**
   * 24+1+11+1+3 = 40 characters.
   */
  private String discountFormatSetting = "%1$-24s %2$11s %3$3s";

  /**
   * The second line is 10+1+9+1+3+1+11+1+3 = 40 characters. The name line is cut to 40.
   */
  private String itemFormatSettingLong =
      "{CommodityName}-40.40s \n" + "{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

  /**
   * 20+1+3+1+11+1+3 = 40 characters, so a short item fits on one line.
   */
  private String itemFormatSettingShort =
      "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

  private String itemFormatLong;
  private String itemFormatShort;

  protected FileOutputStream fosElj = null;

  private EmulationFrame emulationFrame = new EmulationFrame();

  protected SerialDriver serial;

  protected Fm fm = null;

  protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

  private int lastFmState;

  private Number[] vahaX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  private Number[] spoluX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  private Number[] spoluZaokX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  private Number[] zakladDaneX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  private Number[] danX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  private Number xGt1 = Number.ZERO;
  private Number xGt2 = Number.ZERO;
  private Number xGt3 = Number.ZERO;

  private Number totalPriceX = Number.ZERO;

  private int xVoidCounter = 0;
  private Number xVoidAmount = Number.ZERO;

  private int xReturnCounter = 0;
  private Number xReturnAmount = Number.ZERO;

  private int xDiscountCounter = 0;
  private Number xDiscountAmount = Number.ZERO;

  private int xDiscountSubtotalCounter = 0;
  private Number xDiscountSubtotalAmount = Number.ZERO;

  private int xAdditionCounter = 0;
  private Number xAdditionAmount = Number.ZERO;

  private int xAdditionSubtotalCounter = 0;
  private Number xAdditionSubtotalAmount = Number.ZERO;

  protected String referent = null;
  protected String pokladna = null;

  protected Customer customer = null;

  /**
   * Any open Hibernate session is closed first, so the init and open below always start from a
   * closed state.
   */
  public FMInterface() {
    HibernateUtil.shutdown();

    // first start: create the database with default VAT rates and payment types
    File db = new File("db_fm_cz");
    if (!db.exists()) {
      HibernateUtil.init(DB_CONFIG_NAME);

      ConfigBean bean = new ConfigBean();
      // Rates A, B and C get 19, 9 and 0; D and E are left empty.
      bean.setVatA("19");
      bean.setVatB("9");
      bean.setVatC("0");
      bean.setVatD("");
      bean.setVatE("");

      Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();

      PaymentType pt = new PaymentType();
      pt.setId(1L);
      pt.setOverPay(false);
      pt.setSmallestCoin(new BigDecimal("0.01"));
      pt.setName("Karta");
      payments.put(1L, pt);

      pt = new PaymentType();
      pt.setId(2L);
      pt.setOverPay(false);
      pt.setSmallestCoin(new BigDecimal("0.01"));
      pt.setName("Šek");
      payments.put(2L, pt);

      pt = new PaymentType();
      pt.setId(3L);
      pt.setOverPay(false);
      pt.setSmallestCoin(new BigDecimal("1"));
      pt.setName("Stravný lístok");
      payments.put(3L, pt);

      pt = new PaymentType();
      pt.setId(4L);
      pt.setOverPay(true);
      pt.setSmallestCoin(new BigDecimal("0.01"));
      pt.setName("Cudzia mena");
      payments.put(4L, pt);

      // Ids jump from 4 to 16. Only ids 4 and 16 allow overpay, and ids 3 and 16 have a smallest
      // coin of 1 rather than 0.01.
      pt = new PaymentType();
      pt.setId(16L);
      pt.setOverPay(true);
      pt.setSmallestCoin(new BigDecimal("1"));
      pt.setName("Hotovosť");
      payments.put(16L, pt);

      reinitFm(false, bean, payments);

      // The database is shut down after the defaults are written and reopened just below, so both
      // paths reach the open call in the same state.
      HibernateUtil.shutdown();
    }

    HibernateUtil.open(DB_CONFIG_NAME);
    // Later methods read fm without a null check, so the database must already hold at least one
    // Fm row at this point.
    fm = Fm.getLastItem();
    PaymentType.getItems(fmPayments);

  }

  @Override
  public boolean isFmOk(long status) throws Exception {
    if (status == FM_OK) {
      return true;
    }
    return false;
  }

  @Override
  public String getErrorMessage(long  status) throws Exception {
    // The status starts with "S", so the length check at the end is always true and the bracketed
    // suffix is always added.
    StringBuilder fmStatus = new StringBuilder("S");
    // States 0 and 1 both give S0 and state 2 gives S1. Any other state appends nothing, which
    // gives "S,T0" or "S,T1".
    switch (fm.getFmState()) {
      case 0:
      case 1:
        fmStatus.append("0");
        break;
      case 2:
        fmStatus.append("1");
        break;
    }
    if (fm.isTraining()) {
      fmStatus.append(",T1");
    } else {
      fmStatus.append(",T0");
    }

    // Negative local codes print as 64-bit hex, so -10105 shows as ffffffffffffd887. Codes without
    // a branch, including 0 and 0x04, get the unspecified-error text. Example: status 0x21 in
    // state 2 with training on gives "21 - <text>[S1,T1]".
    long errorCode = status;
    String errorMessage = "";
    if (status == FM_ERROR_20) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_20");
    } else if (status == FM_ERROR_21) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_21");
    } else if (status == FM_ERROR_22) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_22");
    } else if (status == FM_ERROR_23) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_23");
    } else if (status == FM_ERROR_24) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_24");
    } else if (status == FM_ERROR_25) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_25");
    } else if (status == FM_ERROR_26) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_26");
    } else if (status == FM_ERROR_27) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_27");
    } else if (status == FM_ERROR_28) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_28");
    } else if (status == FM_ERROR_29) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_29");
    } else if (status == FM_ERROR_2a) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_2a");

    } else if (status == FM_ERROR_30) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_30");
    } else if (status == FM_ERROR_31) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_31");
    } else if (status == FM_ERROR_32) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_32");
    } else if (status == FM_ERROR_33) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_33");
    } else if (status == FM_ERROR_34) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_error_34");

    } else if (status == FM_ERROR_40) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.timeout");

    } else if (status == FM_NOT_CONNECTED) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_not_connected");
    } else if (status == FM_NOT_SUPPORTED_OPERATION) {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.fm_not_supported_operation");

    } else {
      errorMessage = Long.toHexString(errorCode) + " - " + getString("errorMessage.unspecified_error");
    }
    if (fmStatus.length() > 0) {
      return errorMessage + "[" + fmStatus.toString() + "]";
    } else {
      return errorMessage;
    }
  }

  @Override
  public long OpenDay(boolean trainingMode) throws Exception {
    // Only state 1 can open the day. State 0 returns 0x33, and every other state, including an
    // already open day (2), returns 0x34.
    if (fm.getFmState() == 1) {
      fm.setFmState(2);
      // The training flag is stored only when the day opens successfully.
      fm.setTraining(trainingMode);
      fm.save();
      return FM_OK;
    } else if (fm.getFmState() == 0) {
      return FM_ERROR_33;
    } else {
      return FM_ERROR_34;
    }
  }

}
