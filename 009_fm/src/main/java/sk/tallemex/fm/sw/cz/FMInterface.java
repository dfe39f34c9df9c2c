/*
 * Emulates a fiscal memory in software for a receipt printer on a serial line, or for an emulation
 * window. The fiscal state, VAT rates, grand totals and all day (Z1) and month (Z2) counters live
 * in one persistent Fm record, which is loaded at construction and replaced by reinitFm. A day
 * runs OpenDay, then per receipt openParagon, the item, discount and subtotal methods and
 * closeParagon, then dailyClosure; monthlyClosure needs the Z1 receipt count back at zero. Item
 * methods grow per-receipt accumulators and re-run calculateVat, and closeParagon adds those
 * accumulators to the record. Every printed line passes through print, which journals it and
 * buffers it for the caller's elj builder and the day's journal file.
 */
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
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Closure2;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.ResourceBundle;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import java.util.MissingResourceException;
import sk.tallemex.fm.GlobalParameterBean;
import static sk.tallemex.math.Number.HUNDRED;
import static sk.tallemex.math.Number.ONE;
import static sk.tallemex.math.Number.ZERO;
import sk.tallemex.fm.sw.dao.JournalText;

/**
 * Implements SwFmInterface on top of the inherited base class, whose messages bundle this class
 * assigns in setLocale and reads in getLocalizedString. Most public methods check fm.getFmState()
 * first and answer a status code instead of throwing. A PrinterException raised while printing is
 * caught and turned into 0x30. Plain Exceptions, such as an unknown VAT rate, still reach the
 * caller.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

  /**
   * Hibernate configuration resource used to create the local database on a first start and to
   * open it afterwards. initFM and reinitFm pass the same path as a string literal.
   */
  public static final String DB_CONFIG_NAME =
      "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml";

  /**
   * File name of the XML properties that loadSetup reads and runSetup writes, inside the
   * configuration directory under the working directory.
   */
  public static final String CONFIGURATION_FILE_NAME = "fm_sw_cz.config";

  /**
   * Base name of the resource bundle that setLocale loads, first for Czech and then for Slovak.
   */
  public static final String LOCALE_FILE_NAME = "fm_sw_rero";

  /**
   * Step used by getRoundedTotalPrice, so any total is brought to a multiple of 0.01.
   */
  public static final Number ROUNDED_COIN = new Number(0.01);

  /**
   * Keys of the setup properties. The methods below repeat these strings as literals, with COM1,
   * 9600 and no emulation as the defaults.
   */
  public static final String COMM_PORT = "CommunicationPort";
  public static final String BAUD_RATE = "BaudRate";
  public static final String PRINTER_EMULATION = "PrinterEmulation";

  public static final String DEFAULT_COMM_PORT = "COM1";
  public static final int DEFAULT_BAUD_RATE = 9600;
  public static final boolean DEFAULT_PRINTER_EMULATION = false;

  /**
   * Success code: isFmOk and getOkStatus compare against it, and every public method returns it
   * when it completes.
   */
  private static final long FM_OK = 0;

  private static final int FM_ERROR_04 = 0x04;

  /**
   * Codes printed in hex by getErrorMessage. In this class 0x22 means a payment id not found in
   * fmPayments, 0x24 a payment that is not a multiple of its type's smallest coin, and 0x2a a
   * payment that takes the rest below zero on a type without overpay.
   */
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

  /**
   * 0x30 is returned whenever printing raises PrinterException. 0x33 is returned when OpenDay
   * finds the record in the none state, and 0x34 whenever a call does not fit the stored state.
   */
  private static final int FM_ERROR_30 = 0x30;
  private static final int FM_ERROR_31 = 0x31;
  private static final int FM_ERROR_32 = 0x32;
  private static final int FM_ERROR_33 = 0x33;
  private static final int FM_ERROR_34 = 0x34;

  /**
   * getErrorMessage maps this code to the timeout message key.
   */
  private static final int FM_ERROR_40 = 0x40;

  /**
   * Negative codes lie outside the hex range of the others. getErrorMessage has its own message
   * only for FM_NOT_CONNECTED and FM_NOT_SUPPORTED_OPERATION; every other code, listed or not,
   * gets the unspecified-error text.
   */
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

  /**
   * Returned by openParagon for refund receipts and by yearlyClosure.
   */
  private static final int FM_NOT_SUPPORTED_OPERATION = -10300;

  /**
   * Day, month, four-digit year and 24-hour time, used in receipt number lines, report footers and
   * the startup block. getFinancialReport and initFM shadow it with local formats of their own.
   */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

  /**
   * Forty-character rows match the receipt width used by every format below. Report titles are
   * centred by cutting a 40-space string to the padding they need.
   */
  public static final String EMPTY_LINE = "                                        ";
  public static final String LINE = "----------------------------------------";
  public static final String DOUBLE_LINE = "========================================";
  public static final String STAR_LINE = "****************************************";

  /**
   * Setup properties filled by loadSetup. PrinterEmulation decides, in print, cutParagon, testFM,
   * openShuffle and unloadFM, whether the serial port is touched at all.
   */
  protected Properties setup = new Properties();

  /**
   * Maps each configured VAT rate, as a float, to its letter A to E. loadVatFromFM builds it, and
   * the item methods use it both to reject unknown rates and to print the letter on the item row.
   */
  private Map<Float, String> vatTable = new HashMap<Float, String>();

  /**
   * Per-letter coefficient rate/(rate+100), which takes the VAT out of a gross amount. For 19 % it
   * is 19/119, so a gross row of 119.00 holds 19.00 VAT and a base of 100.00. Entries are null for
   * letters without a rate.
   */
  private Number[] vatTableKoef = new Number[5 /* A B C D E */];
  /**
   * Per-letter rate itself, null where unset. calculateVat uses it to pick the letters with a rate
   * above zero and the letter with the highest rate, and printVatRecapitulation prints it with no
   * decimals.
   */
  private Number[] vatTableVat = new Number[5 /* A B C D E */];

  /**
   * Text of the document being printed. print appends every journaled line. closeParagon, the
   * closures, the X reports and closeInternalDocument move it into the caller's elj and start a
   * new buffer, while destroyParagon throws it away.
   */
  private StringBuilder paragon = new StringBuilder();

  /**
   * Subtotal row: 20-character label, five spaces and an 11-character amount, 36 characters.
   */
  private String subtotalFormatSetting = "%1$-20.20s     %2$11s";

  /**
   * Discount row: text up to 24 characters, an 11-character amount and a 3-character VAT letter,
   * exactly 40 characters with the two spaces.
   */
  private String discountFormatSetting = "%1$-24s %2$11s %3$3s";

  /**
   * Two-line item template for long names or quantities other than one. The first line is the name
   * in 40 characters. The second is unit price 10, quantity 9, unit 3, total 11 with two decimals
   * and VAT letter 3, also 40 with spaces. initFM turns the braces into positional arguments.
   */
  private String itemFormatSettingLong =
      "{CommodityName}-40.40s \n" + "{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

  /**
   * One-line item template of 20+1+3+1+11+1+3 = 40 characters, used only for a name of at most 20
   * characters with quantity exactly one.
   */
  private String itemFormatSettingShort =
      "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";

  /**
   * Format strings derived from the two templates by initFM. They are null until initFM runs, and
   * itemSale, itemVoid and itemReturn pass them straight to String.format.
   */
  private String itemFormatLong;
  private String itemFormatShort;

  /**
   * Append stream to the day's electronic journal file, opened by initFM. Each closing method and
   * X report writes the whole elj builder through it; unloadFM flushes and closes it.
   */
  protected FileOutputStream fosElj = null;

  /**
   * Window that receives every printed line while PrinterEmulation is on; print makes it visible
   * on each line.
   */
  private EmulationFrame emulationFrame = new EmulationFrame();

  /**
   * Serial printer driver. initFM creates and opens it only when emulation is off, and every
   * serial call assumes that has happened.
   */
  protected SerialDriver serial;

  /**
   * Persistent record of fiscal state, training flag, VAT rates, identification, grand totals and
   * all Z1 and Z2 counters. Every state change below is followed by fm.save().
   */
  protected Fm fm = null;

  /**
   * Payment types keyed by id 1, 2, 3, 4 and 16. closeParagon books each payment into its Z1 and
   * Z2 totals, and the daily and monthly closures print and reset them.
   */
  protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

  /**
   * State saved by openInternalDocument and restored by closeInternalDocument. It lives only in
   * memory, so initFM handles an internal document left open across a restart on its own.
   */
  private int lastFmState;

  /**
   * Per-letter weights from calculateVat: each letter with a positive rate and a total gets its
   * share of their combined total, and the last one gets one minus the others.
   */
  private Number[] vahaX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  /**
   * Per-letter gross totals of the open receipt, index 0 for A up to 4 for E. Sales and additions
   * add, voids and returns subtract, and subtotalDiscount spreads its amount over them; clearXTax
   * zeroes them.
   */
  private Number[] spoluX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  /**
   * Per-letter gross totals after calculateVat has added each letter's share of the rounding
   * difference. Letters without sales hold null, which printVatRecapitulation uses to skip them.
   */
  private Number[] spoluZaokX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  /**
   * Per-letter tax base, spoluZaokX minus danX, null for letters without sales. closeParagon adds
   * it to the Z1 and Z2 bases.
   */
  private Number[] zakladDaneX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  /**
   * Per-letter VAT of the open receipt, rounded to two decimals by calculateVat and added to the
   * Z1 and Z2 VAT totals by closeParagon.
   */
  private Number[] danX = new Number[] {
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO,
      Number.ZERO
  };

  /**
   * Receipt contributions to the three grand totals, added to the record only outside training.
   * Sales add to the first two, discounts and subtotal discounts to the last two, and voids and
   * returns subtract from the last two.
   */
  private Number xGt1 = Number.ZERO;
  private Number xGt2 = Number.ZERO;
  private Number xGt3 = Number.ZERO;

  /**
   * Running receipt total. Every item method changes it by the same amount as one spoluX entry, so
   * it equals their sum, and it is what subtotal prints and destroyParagon counts.
   */
  private Number totalPriceX = Number.ZERO;

  /**
   * Per-receipt counters and positive amounts for voids, returns, item discounts and additions,
   * and subtotal discounts and additions. closeParagon adds them to the Z1 counters, and to Z2
   * outside training, and clearXTax zeroes them.
   */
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

  /**
   * Teller name printed after the teller label in the closeParagon footer, set by openParagon. The
   * POS line follows it only when pokladna is not null.
   */
  protected String referent = null;
  protected String pokladna = null;

  /**
   * Customer of the current receipt. openParagon prints it in the header and stores it, and
   * closeParagon prints it again in the footer; a null customer prints neither block.
   */
  protected Customer customer = null;

  /**
   * Makes the database ready before any other call. A missing db_fm_cz file counts as a first
   * start, which seeds VAT rates and payment types. The database is then opened, and the latest Fm
   * record and all payment types are loaded into fm and fmPayments.
   */
  public FMInterface() {
    HibernateUtil.shutdown();

    // first start: create the database with default VAT rates and payment types
    File db = new File("db_fm_cz");
    if (!db.exists()) {
      HibernateUtil.init(DB_CONFIG_NAME);

      // Only the VAT rates are set on the bean: A 19, B 9 and C 0. The empty strings for D and E
      // fail Float.parseFloat in reinitFm, which then stores null rates for those letters.
      ConfigBean bean = new ConfigBean();
      bean.setVatA("19");
      bean.setVatB("9");
      bean.setVatC("0");
      bean.setVatD("");
      bean.setVatE("");

      // Default payment types by id: 1, 2 and 4 use a smallest coin of 0.01, and 3 and 16 use 1.
      // Only 4 and 16 allow overpayment. reinitFm later sets overpay and smallest coin again from
      // the bean and keeps the names set here.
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

      pt = new PaymentType();
      pt.setId(16L);
      pt.setOverPay(true);
      pt.setSmallestCoin(new BigDecimal("1"));
      pt.setName("Hotovosť");
      payments.put(16L, pt);

      // Passing false makes reinitFm copy state and counters from the last stored record before
      // saving the new one.
      reinitFm(false, bean, payments);

      // The seeding session is shut down, so the open below starts the regular session the same
      // way for first and later starts.
      HibernateUtil.shutdown();
    }

    HibernateUtil.open(DB_CONFIG_NAME);
    // The current record is always the last one stored, because reinitFm saves a new Fm instead of
    // changing the old one.
    fm = Fm.getLastItem();
    // Fills fmPayments in place with the stored payment types, so the map already exists before
    // initFM.
    PaymentType.getItems(fmPayments);

  }

  @Override
  public boolean isFmOk(long status) throws Exception {
    if (status == FM_OK) {
      return true;
    }
    return false;
  }

  /**
   * Builds the display text of a status code: the code in hex, a dash, the localized message and a
   * bracketed state tag. For example, 0x34 with the day open outside training gives 34, the
   * message and [S1,T0].
   */
  @Override
  public String getErrorMessage(long  status) throws Exception {
    StringBuilder fmStatus = new StringBuilder("S");
    // States 0 and 1 report S0 and state 2 reports S1. Other states, such as an open receipt,
    // leave the tag as just S before the training part.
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

    // Long.toHexString prints negative longs in two's complement, so the internal negative codes
    // appear as sixteen hex digits beginning with f.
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

  /**
   * Opens a day only from the fiscalized state and stores the training choice for the whole day;
   * dailyClosure switches it off again.
   */
  @Override
  public long OpenDay(boolean trainingMode) throws Exception {
    if (fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
      fm.setFmState(Fm.FM_STATE_DAY_OPENED);
      fm.setTraining(trainingMode);
      fm.save();
      return FM_OK;
    } else if (fm.getFmState() == Fm.FM_STATE_NONE) {
      return FM_ERROR_33;
    } else {
      return FM_ERROR_34;
    }
  }


	/**
	 * Finishes the open receipt. It rounds the total by the last payment's smallest coin, checks
	 * every payment and the change, and prints rounding, payments, VAT recapitulation, number and
	 * footer. It then adds the receipt to the Z1 figures and, outside training, to Z2 and the
	 * grand totals. The call ends with the day opened again and a journal record written.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType,
			String footer, StringBuilder elj) throws Exception {

		// Every early return below happens before any total or state changes, so the receipt stays
		// open and can be paid again; only the total line may already be printed.
		try {

			/** check if exists opened paragon **/
			if (this.fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
				// paragon is not opened
				return FM_ERROR_34;
			}

			/** total price **/
			Number t = Number.ZERO;
			// The total comes from the per-letter sums, which equal totalPriceX because every item
			// method moves both by the same amount.
			for (int i = 0; i < 5; i++) {
				t = t.add(spoluX[i]);
			}

			// Label of 15 characters, amount of 20 and the currency code, 39 characters in all.
			String format = "%1$-15s %2$20s%3$-3s";
			print(String.format(format, this.getLocalizedString("paragon.total_price"), t.toString(2), this.fm.getPrimaryCurrency()));
			print("----------------------------------------");

			/** check last payment **/
			Number roundedTotalPrice = t;
			// Only the last payment decides rounding. When it is in the primary currency, the
			// total is rounded to its type's smallest coin, which is 1 for type 16 in the default
			// setup. A foreign-currency last payment leaves the total unrounded. An empty list
			// skips both the rounding and the payment checks.
			if (payments.size() > 0) {
				Payment lastPayment = payments.get(payments.size() - 1);
				// The id goes through a string and Long.parseLong to form the Long key of
				// fmPayments; an id absent from the map gives 0x22.
				PaymentType fmPayment = this.fmPayments.get(Long.parseLong("" + lastPayment.getPaymentFmId()));
				if (fmPayment == null) {
					// unknown payment type
					return FM_ERROR_22;
				}

				/** round totalPrice **/
				if (lastPayment.getCurrencyPayment() == null) {
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					t = t.roundByNumber(smallestCoin);
				}

				// Saved apart from t because t is reduced by each payment below, while
				// calculateVat needs the rounded total.
				roundedTotalPrice = t;
			}

			/** go through payments **/
			List<String> paymentsText = new ArrayList<String>();
			for (int i = 0; i < payments.size(); i++) {

				// Every payment is validated here before anything is booked, so the booking loop
				// further down can rely on each type being present.
				Payment payment = payments.get(i);

				PaymentType fmPayment = this.fmPayments.get(Long.parseLong("" + payment.getPaymentFmId()));
				if (fmPayment == null) {
					// unknown payment type
					return FM_ERROR_22;
				}

				Number smallestCoin = new Number(fmPayment.getSmallestCoin());

				/** controll payment value **/
				if (payment.getCurrencyPayment() == null) {
					// A domestic payment must already be a multiple of its type's smallest coin.
					// For example, 10.50 paid with a type whose coin is 1 rounds to a different
					// value and gives 0x24.
					if (payment.getPayment().roundByNumber(smallestCoin).compareTo(payment.getPayment()) != 0) {
						return FM_ERROR_24;
					}
					t = t.subtract(payment.getPayment());

					// Checked after each payment, so a type without overpay must not take the
					// running rest below zero. A total of 100.00 paid with 120.00 on such a type
					// leaves -20.00 and returns 0x2a; on a type with overpay, the same -20.00
					// becomes 20.00 change.
					if (!fmPayment.isOverPay() && t.compareTo(Number.ZERO) < 0) {
						// overpayment not allowed for this payment type
						return FM_ERROR_2a;
					}

					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(format, payment.getPaymentName(24), payment.getPayment().toString(2),
							this.fm.getPrimaryCurrency()));
				} else {
					if (payment.getCurrencyPayment().roundByNumber(smallestCoin)
							.compareTo(payment.getCurrencyPayment()) != 0) {
						return FM_ERROR_24;
					}

					Number x;
					String multichar;
					// Foreign payments are converted into the primary currency before subtracting,
					// rounded to two decimals. With the inverted flag, 20.00 at rate 25.0000 gives
					// 20 × 25 = 500.00; without it, 500.00 at rate 25.0000 gives 500 / 25 = 20.00.
					if (payment.isInvertExchangeRate()) {
						x = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					} else {
						x = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}

					t = t.subtract(x);

					if (!fmPayment.isOverPay() && t.compareTo(Number.ZERO) < 0) {
						// overpayment not allowed for this payment type
						return FM_ERROR_2a;
					}

					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(format, payment.getPaymentName(24), payment.getCurrencyPayment().round(2),
							payment.getCurrencyCode(3)));
					// Second row of a foreign payment: the foreign amount, x or / as chosen above,
					// the rate with four decimals and the converted amount after an equals sign.
					format = "* %1$13s%2$1s%3$-9s=%4$14s";
					paymentsText.add(String.format(format, payment.getCurrencyPayment().toString(2), multichar,
							payment.getCurrencyExchangeRate().toString(4), x.toString(2)));

				}

			}

			Number returnment = Number.ZERO;
			// A positive rest means the payments do not cover the total, and the call returns the
			// raw code 37 with the receipt still open. A negative rest is printed as change. A
			// rest of exactly zero adds no row.
			switch (t.compareTo(Number.ZERO)) {
			case 1:
				return 37;
			case -1:
				returnment = t.negate();
				format = "%1$-20s %2$15s%3$-4s";
				paymentsText.add(String.format(format, this.getLocalizedString("paragon.returnment"),
						returnment.toString(2), this.fm.getPrimaryCurrency()));
				break;
			}

			/** calculate vat **/
			Number rounding = this.calculateVat(roundedTotalPrice);

			/** rounding row **/
			if (rounding.compareTo(Number.ZERO) != 0) {
				// The rounding comes from calculateVat, called just above with the rounded total.
				// It is that total minus the sum of the letter rows; for example, 150.00 against
				// rows of 150.40 gives -0.40. It is printed here and counted in the rounding
				// totals further down.
				format = "%1$-20s %2$15s%3$-4s";
				this.print(String.format(format, this.getLocalizedString("paragon.rounding"), rounding.toString(2),
						this.fm.getPrimaryCurrency()));
			}

			/** write payments **/
			for (int i = 0; i < paymentsText.size(); i++) {
				// Payment and change rows were checked first but are printed only now, after the
				// rounding row.
				this.print(paymentsText.get(i));
			}

			/** print header VAT **/
			this.print("----------------------------------------");
			// In training, the VAT recapitulation is framed by a training banner above and below.
			if (this.fm.isTraining()) {
				this.print("*** " + this.getLocalizedString("paragon.training") + " ***");
			}
			this.printVatRecapitulation();
			if (this.fm.isTraining()) {
				this.print("*** " + this.getLocalizedString("paragon.training") + " ***");
			}
			this.print("----------------------------------------");

			/** print header paragon id **/
			{

				String pn = this.getLocalizedString("paragon.paragon_number");
				// Receipt-number label cut to at most 18 characters before it is formatted.
				if (pn.length() > 18) {
					pn = pn.substring(0, 18);
				}

				format = "%1$6s";
				// The number is the next Z1 receipt count, padded with zeros to six digits, so a
				// count of 41 prints 000042.
				String pNumber = String.format(format, fm.getZ1ParagonCount() + 1).replace(' ', '0');
				format = "%1$-14s%2$6s%3$20s";
				// Label of 14 characters, six-digit number and 20-character timestamp form one
				// 40-character line.
				print(String.format(format, pn, pNumber, sdf.format(new Date(System.currentTimeMillis()))));
			}

			/** print footer **/
			StringBuilder sb = new StringBuilder(footer);
			// The footer is built as one string: the caller's footer, the description when not
			// empty, the teller line, the POS line when set, and the customer block.
			sb.append("\n");
			if (description != null && !description.equals("")) {
				sb.append(description);
				sb.append("\n");
			}
			sb.append(this.getString("message.teller"));
			sb.append(this.referent);
			if (this.pokladna != null) {
				sb.append("\n");
				sb.append(this.messages.getString("message.pos_number"));
				sb.append(this.pokladna);
			}
			if (this.customer != null) {
				sb.append("\n\n");
				sb.append(this.getString("message.customer"));
				if (this.customer.getRegNumber() != null) {
					sb.append("\n");
					sb.append(this.customer.getRegNumber());
				}
				if (this.customer.getName() != null) {
					sb.append("\n");
					sb.append(this.customer.getName());
				}
				if (this.customer.getAddress1() != null) {
					sb.append("\n");
					sb.append(this.customer.getAddress1());
				}
				if (this.customer.getAddress2() != null) {
					sb.append("\n");
					sb.append(this.customer.getAddress2());
				}
				if (this.customer.getCity() != null) {
					sb.append("\n");
					sb.append(this.customer.getCity());
				}
				if (this.customer.getPostalCode() != null) {
					sb.append("\n");
					sb.append(this.customer.getPostalCode());
				}
				sb.append("\n");
			}

			// Every footer line is printed in 40-character slices, so a 95-character line prints
			// as 40, 40 and 15 characters. An empty line yields no slice and prints nothing.
			String[] f = sb.toString().split("\n");
			for (int i = 0; i < f.length; i++) {
				for (int l = 0; l < f[i].length(); l += 40) {
					String txt = f[i].substring(l, l + 40 < f[i].length() ? l + 40 : f[i].length());
					print(txt);
				}
			}

			// Six journaled blank lines and the cut come first, so the receipt text handed to elj
			// already contains them.
			cutParagon(true);
			System.out.println("=====================================");

			elj.append(paragon);
			// A fresh buffer keeps the next document from repeating this receipt's text.
			paragon = new StringBuilder();

			/** update paragon vat suma **/
			{
				BigDecimal x;
				// Each letter's VAT is added to its Z1 total always, and to its Z2 total only
				// outside training.
				if (danX[0] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[0].getBigDecimal();
				}
				this.fm.setZ1VatADan(this.fm.getZ1VatADan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatADan(this.fm.getZ2VatADan().add(x));
			}
			{
				BigDecimal x;
				if (danX[1] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[1].getBigDecimal();
				}
				this.fm.setZ1VatBDan(this.fm.getZ1VatBDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatBDan(this.fm.getZ2VatBDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[2] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[2].getBigDecimal();
				}
				this.fm.setZ1VatCDan(this.fm.getZ1VatCDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatCDan(this.fm.getZ2VatCDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[3] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[3].getBigDecimal();
				}
				this.fm.setZ1VatDDan(this.fm.getZ1VatDDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatDDan(this.fm.getZ2VatDDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[4] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[4].getBigDecimal();
				}
				this.fm.setZ1VatEDan(this.fm.getZ1VatEDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatEDan(this.fm.getZ2VatEDan().add(x));
			}
			{
				BigDecimal x;
				// calculateVat leaves zakladDaneX null for letters without sales, so those letters
				// add zero to their Z1 and Z2 bases.
				if (zakladDaneX[0] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[0].getBigDecimal();
				}
				this.fm.setZ1VatAZdan(this.fm.getZ1VatAZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatAZdan(this.fm.getZ2VatAZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[1] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[1].getBigDecimal();
				}
				this.fm.setZ1VatBZdan(this.fm.getZ1VatBZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatBZdan(this.fm.getZ2VatBZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[2] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[2].getBigDecimal();
				}
				this.fm.setZ1VatCZdan(this.fm.getZ1VatCZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatCZdan(this.fm.getZ2VatCZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[3] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[3].getBigDecimal();
				}
				this.fm.setZ1VatDZdan(this.fm.getZ1VatDZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatDZdan(this.fm.getZ2VatDZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[4] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[4].getBigDecimal();
				}
				this.fm.setZ1VatEZdan(this.fm.getZ1VatEZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatEZdan(this.fm.getZ2VatEZdan().add(x));
			}

			// Grand totals move only outside training, so training receipts never reach them.
			if (!this.fm.isTraining()) {
				this.fm.setGt1(this.fm.getGt1().add(xGt1.getBigDecimal()));
				this.fm.setGt2(this.fm.getGt2().add(xGt2.getBigDecimal()));
				this.fm.setGt3(this.fm.getGt3().add(xGt3.getBigDecimal()));
			}

			/** update payments **/
			for (int i = 0; i < payments.size(); i++) {

				// A domestic payment adds the same amount to the plain and the at-currency totals.
				// A foreign payment adds the foreign amount to the at-currency total and its
				// converted, rounded value to the plain total. In both cases Z2 changes only
				// outside training.
				Payment payment = payments.get(i);

				// Safe to look up without a check, because every id was found in fmPayments by the
				// validation loop above.
				PaymentType p = this.fmPayments.get(Long.parseLong("" + payment.getPaymentFmId()));

				if (payment.getCurrencyPayment() == null) {
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!this.fm.isTraining()) {
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				} else {
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!this.fm.isTraining())
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					Number xx;
					if (payment.isInvertExchangeRate()) {
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
					} else {
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
					}
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!this.fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}

				// Each payment type is saved on its own as it is updated, before the Fm record is
				// saved.
				p.save();
			}

			/** update returnment **/
			if (returnment.compareTo(Number.ZERO) != 0) {
				// Change is taken off the Z1 totals of this payment type, and off its Z2 totals
				// outside training.
				PaymentType p = this.fmPayments.get(16l);
				p.setZ1(p.getZ1().subtract(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().subtract(returnment.getBigDecimal()));
				if (!this.fm.isTraining()) {
					p.setZ2(p.getZ2().subtract(returnment.getBigDecimal()));
					p.setZ2AtCurrency(p.getZ2AtCurrency().subtract(returnment.getBigDecimal()));
				}
				p.save();
			}

			/** update DBFM **/
			this.fm.incrementZ1Paragon();
			// The Z1 receipt count grows on every receipt, and the Z2 count only outside training.
			// The journal record below uses the new Z1 count.
			if (!this.fm.isTraining())
				this.fm.incrementZ2Paragon();

			// The per-receipt counters must be added to the record before clearXTax below zeroes
			// them.
			this.fm.addZ1VoidCounter(xVoidCounter);
			this.fm.addZ1VoidAmount(xVoidAmount);
			this.fm.addZ1ReturnCounter(xReturnCounter);
			this.fm.addZ1ReturnAmount(xReturnAmount);
			this.fm.addZ1DiscountCounter(xDiscountCounter);
			this.fm.addZ1DiscountAmount(xDiscountAmount);
			this.fm.addZ1DiscountSubtotalCounter(xDiscountSubtotalCounter);
			this.fm.addZ1DiscountSubtotalAmount(xDiscountSubtotalAmount);
			this.fm.addZ1AdditionCounter(xAdditionCounter);
			this.fm.addZ1AdditionAmount(xAdditionAmount);
			this.fm.addZ1AdditionSubtotalCounter(xAdditionSubtotalCounter);
			this.fm.addZ1AdditionSubtotalAmount(xAdditionSubtotalAmount);

			if (!this.fm.isTraining()) {
			this.fm.addZ2VoidCounter(xVoidCounter);
			this.fm.addZ2VoidAmount(xVoidAmount);
			this.fm.addZ2ReturnCounter(xReturnCounter);
			this.fm.addZ2ReturnAmount(xReturnAmount);
			this.fm.addZ2DiscountCounter(xDiscountCounter);
			this.fm.addZ2DiscountAmount(xDiscountAmount);
			this.fm.addZ2DiscountSubtotalCounter(xDiscountSubtotalCounter);
			this.fm.addZ2DiscountSubtotalAmount(xDiscountSubtotalAmount);
			this.fm.addZ2AdditionCounter(xAdditionCounter);
			this.fm.addZ2AdditionAmount(xAdditionAmount);
			this.fm.addZ2AdditionSubtotalCounter(xAdditionSubtotalCounter);
			this.fm.addZ2AdditionSubtotalAmount(xAdditionSubtotalAmount);
			}

			// A non-zero rounding counts as one rounding event with its signed amount: -0.40 adds
			// 1 to the counter and -0.40 to the amount.
			if (rounding.compareTo(Number.ZERO) != 0) {
				this.fm.addZ1RoundingCounter(1);
				this.fm.addZ1RoundingAmount(rounding);
				if (!this.fm.isTraining()) {
					this.fm.addZ2RoundingCounter(1);
					this.fm.addZ2RoundingAmount(rounding);
				}
			}

			// The state returns to day opened before saving, so openParagon is allowed again.
			this.fm.setFmState(Fm.FM_STATE_DAY_OPENED);

			this.fm.save();

			/** clear X tax **/
			this.clearXTax();

			/** generate paragon journal **/
			Paragon journal = new Paragon();
			// Action 2 carries the receipt number just counted. This matches the action 1 that
			// openParagon wrote with count+1 for the same receipt.
			journal.setActionType(2);
			journal.setParagonNumber(this.fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(this.fm.getZ1ClosureCount());
			journal.setZ2(this.fm.getZ2ClosureCount());
			journal.save();

			/** write elj **/
			if (fosElj != null) {
				try {
					// The whole elj builder is written, including anything the caller had placed
					// in it earlier. A write failure is only printed and the receipt still
					// succeeds.
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return FM_OK;

		} catch (PrinterException e) {
			return FM_ERROR_30;
		}

	}

    /**
     * Prints the daily (Z1) financial report, journals the closure and resets the Z1 counters.
     */
    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        // Only an open day can be closed. When given, the DailyClosure holder is filled from the
        // Z1 figures before the report is printed and before anything is reset.
        try {
            if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)
                return FM_ERROR_34;

            if (data != null) {
                data.setGt1(new Number(fm.getGt1()));
                data.setGt2(new Number(fm.getGt2()));
                data.setGt3(new Number(fm.getGt3()));
                data.setSadzbaA(fm.getVatA());
                data.setZakladA(new Number(fm.getZ1VatAZdan()));
                data.setDphA(new Number(fm.getZ1VatADan()));
                data.setSadzbaB(fm.getVatB());
                data.setZakladB(new Number(fm.getZ1VatBZdan()));
                data.setDphB(new Number(fm.getZ1VatBDan()));
                data.setSadzbaC(fm.getVatC());
                data.setZakladC(new Number(fm.getZ1VatCZdan()));
                data.setDphC(new Number(fm.getZ1VatCDan()));
                data.setSadzbaD(fm.getVatD());
                data.setZakladD(new Number(fm.getZ1VatDZdan()));
                data.setDphD(new Number(fm.getZ1VatDDan()));
                data.setSadzbaE(fm.getVatE());
                data.setZakladE(new Number(fm.getZ1VatEZdan()));
                data.setDphE(new Number(fm.getZ1VatEDan()));
                data.setStornoPocet(fm.getZ1VoidCounter());
                data.setStorno(new Number(fm.getZ1VoidAmount()));
                data.setVratenePolozkyPocet(fm.getZ1ReturnCounter());
                data.setVratenePolozky(new Number(fm.getZ1ReturnAmount()));
                // Discount and addition counts and amounts reach the holder as the item figure
                // plus the subtotal figure; for example, 3 item discounts and 1 subtotal discount
                // give 4.
                data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                data.setZlava(new Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                data.setPrirazka(new Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                data.setZaokruhlenie(new Number(fm.getZ1RoundingAmount()));
                data.setPocetDokladov(fm.getZ1ParagonCount());
            }

            // Action 1 is written before printing starts. A second Closure1 record, action 2 with
            // the advanced count, follows after the reset.
            Closure1 journal = new Closure1();
            journal.setActionType(1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            this.print("****************************************");
            // The title is centred with (40 - length) / 2 spaces, so a 30-character title gets 5.
            // The localized title and its suffix must stay within 40 characters for the substring
            // to work.
            String title = getLocalizedString("report.financial.title") + " *Z1*";
            this.print("                                        ".substring(0, (40 - title.length()) / 2) + title);
            if (fm.isTraining()) {
                this.print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            this.print("****************************************");
            if (fm.isVatPayer()) {
                this.print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
            } else {
                this.print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
            }
            // Z1 shows the number this closure will get, count+1, while Z2 shows the current
            // monthly count.
            this.print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
            this.print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
            Number sum = Number.ZERO;
            // A letter without a rate prints dashes and 0.00 and is left out of the sum. A letter
            // with a rate but a null turnover counts as zero.
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
            this.print("");
            sum = Number.ZERO;
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
            this.print("");
            sum = Number.ZERO;
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
            this.print("");
            sum = Number.ZERO;
            // Void, return, item-discount and subtotal-discount amounts are summed into the
            // negative total. Additions and subtotal additions form the positive total further
            // down.
            this.print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
            sum = sum.add(fm.getZ1VoidAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
            sum = sum.add(fm.getZ1ReturnAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
            sum = sum.add(fm.getZ1DiscountAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
            sum = sum.add(fm.getZ1DiscountSubtotalAmount());
            this.print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            sum = Number.ZERO;
            this.print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
            sum = sum.add(fm.getZ1AdditionAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
            sum = sum.add(fm.getZ1AdditionSubtotalAmount());
            this.print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            this.print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
            this.print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
            this.print("");
            // payment types listed on the report, their Z1 totals are reset afterwards
            long[] ids = {1L, 2L, 3L, 4L, 16L};

            this.print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
            for (int i = 0; i < ids.length; i++) {
                // Each listed type is printed with its Z1 totals, which are then zeroed and saved
                // inside this loop, before the Fm counters are reset.
                PaymentType p = fmPayments.get(ids[i]);
                String name = p.getName();
                if (name.length() > 10)
                    name = name.substring(0, 10);

                // Names are cut to 10 characters, so the row is 10+1+14+1+14 = 40 characters.
                this.print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
                p.setZ1(BigDecimal.ZERO);
                p.setZ1AtCurrency(BigDecimal.ZERO);
                p.save();
            }
            this.print("");
            this.print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
            this.print("");
            this.print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
            cutParagon(true);
            elj.append(paragon);
            paragon = new StringBuilder();
            // The closure count advances only outside training, while every Z1 counter below is
            // zeroed in both modes.
            if (!fm.isTraining())
                fm.incrementZ1Closure();
            fm.setZ1VatADan(BigDecimal.ZERO);
            fm.setZ1VatAZdan(BigDecimal.ZERO);
            fm.setZ1VatBDan(BigDecimal.ZERO);
            fm.setZ1VatBZdan(BigDecimal.ZERO);
            fm.setZ1VatCDan(BigDecimal.ZERO);
            fm.setZ1VatCZdan(BigDecimal.ZERO);
            fm.setZ1VatDDan(BigDecimal.ZERO);
            fm.setZ1VatDZdan(BigDecimal.ZERO);
            fm.setZ1VatEDan(BigDecimal.ZERO);
            fm.setZ1VatEZdan(BigDecimal.ZERO);
            fm.setZ1ParagonCount(0);
            fm.setZ1VoidCounter(0);
            fm.setZ1VoidAmount(BigDecimal.ZERO);
            fm.setZ1ReturnCounter(0);
            fm.setZ1ReturnAmount(BigDecimal.ZERO);
            fm.setZ1DiscountCounter(0);
            fm.setZ1DiscountAmount(BigDecimal.ZERO);
            fm.setZ1DiscountSubtotalCounter(0);
            fm.setZ1DiscountSubtotalAmount(BigDecimal.ZERO);
            fm.setZ1AdditionCounter(0);
            fm.setZ1AdditionAmount(BigDecimal.ZERO);
            fm.setZ1AdditionSubtotalCounter(0);
            fm.setZ1AdditionSubtotalAmount(BigDecimal.ZERO);
            fm.setZ1DestroyedParagonCounter(0);
            fm.setZ1DestroyedParagonAmount(BigDecimal.ZERO);
            fm.setZ1RoundingCounter(0);
            fm.setZ1RoundingAmount(BigDecimal.ZERO);

            journal = new Closure1();
            journal.setActionType(2);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            // The day ends fiscalized with training off, so OpenDay must run before the next
            // receipt.
            fm.setFmState(Fm.FM_STATE_FISCALIZED);
            fm.setTraining(false);
            fm.save();

            // A write failure is only printed; the closure reports success either way.
            if (fosElj != null)
                try {
                    fosElj.write(elj.toString().getBytes());
                    return FM_OK;
                } catch (IOException e) {
                    e.printStackTrace();
                    return FM_OK;
                }
            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

	/**
	 * Reprints the lines of the last daily closure from the Closure1 journal, framed by
	 * repeated-print banners, with the day either fiscalized or open.
	 */
	@Override
	public long dailyClosureCopy() throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return FM_ERROR_34;
			}
			List<String> closure = Closure1.getLastClosure();
			print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
			for (int i = 0; i < closure.size(); i++) {
				// A banner goes before items 4, 9, 14 and so on. The first block therefore holds
				// four lines and every later block five.
				if (i % 5 == 4) {
					print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				}
				// Reprinted lines pass through print, so they are journaled again as JournalText
				// records.
				print(closure.get(i));
			}
			print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
			cutParagon(true);
			return FM_OK;

		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Prints the running X1 report from the same Z1 figures as dailyClosure. It resets nothing,
	 * writes no Closure1 record and leaves the state unchanged.
	 */
	@Override
	public long dailyClosureRunning(final StringBuilder elj) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return FM_ERROR_34;
			}

			print("****************************************");
			String title = getLocalizedString("report.financial.title") + " *X1*";
			print("                                        ".substring(0, (40 - title.length())/2) + title);
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");
			if (fm.isVatPayer()) {
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			// As in dailyClosure, Z1 shows the number the next closure will get.
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			BigDecimal x;
			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
			print("");
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
			print("");
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			print("");
			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			print("");
			// payment type ids listed in the report
			long[] ids = { 1L, 2L, 3L, 4L, 16L };
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < ids.length; i++) {
				PaymentType p = fmPayments.get(ids[i]);
				String name = p.getName();
				if (name.length() > 10) {
					name = name.substring(0, 10);
				}
				// Payment totals are only printed here; dailyClosure is the method that resets
				// them.
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
			cutParagon(true);

			// The report text goes to elj and the journal file just as a closing report's does.
			elj.append(paragon);
			paragon = new StringBuilder();
			if (fosElj != null) {
				try {
					fosElj.write((elj.toString()).getBytes());
					return FM_OK;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	@Override
	public long getLastParagonNumber() throws Exception {
		// Counts receipts in the current Z1 period; dailyClosure sets it back to 0.
		return fm.getZ1ParagonCount();
	}

	/**
	 * No receipt serial numbers are kept, so this method and getLastParagonSN1 answer with an
	 * empty string.
	 */
	@Override
	public String getLastParagonSN() throws Exception {
		return "";
	}

	@Override
	public String getLastParagonSN1() throws Exception {
		return "";
	}

	@Override
	public String getOrganizationDIC() throws Exception {
		return fm.getDic();
	}

	@Override
	public String getOrganizationDKP() throws Exception {
		return fm.getDkp();
	}

	@Override
	public String getOrganizationName() throws Exception {
		return null;
	}
	
	/**
	 * Starts a working session. It opens the serial port unless emulating, prints a startup block,
	 * makes sure the database exists and loads the current record and payment types. It recovers a
	 * receipt or internal document left open, loads the VAT tables, builds the item formats and
	 * opens the day's journal file.
	 */
	@Override
	public long initFM() throws Exception {
		try {
			if (!setup.getBooleanProperty("PrinterEmulation", false)) {
				// Port and baud rate are read from setup, so values loaded by loadSetup take
				// effect here.
				serial = new SerialDriver(getPort(), getBaudRate(), false);
				serial.openPort();
			}

			// Startup lines pass false, so they stay out of the document buffer and the
			// JournalText records.
			print("========================================", false);
			print(description());
			print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())), false);
			print(getLocalizedString("initialization.printer"), false);
			
			// The database is created with init when its file is missing, shut down, and opened
			// with open, the same order as in the constructor.
			HibernateUtil.shutdown();
			File db = new File("db_fm_cz");
			if (!db.exists()) {
				HibernateUtil.init("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
				HibernateUtil.shutdown();
				
				print(getLocalizedString("initialization.create_database"), false);
			}
			
			HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
			
			fm = Fm.getLastItem();

			PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"), false);
			
			// In case of error rollback:
			String state = "";
			int s = fm.getFmState();
			// States 0, 1 and 2 are only reported. States 8 and 4 mean an internal document or a
			// receipt was left open; both are reset to day opened and saved before the day
			// continues.
			switch (s) {
				case 0:
					state = getLocalizedString("fm.state.not_initialized") + "[S" + s + "]";
					break;
				case 1:
					state = getLocalizedString("fm.state.fiscalized") + "[S" + s + "]";
					break;
				case 2:
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
					break;
				case 8:
					state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + s + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);

					// lastFmState does not survive a restart, so an internal document found open
					// always returns to day opened.
					fm.setFmState(Fm.FM_STATE_DAY_OPENED);
					fm.save();

					print(getLocalizedString("initialization.rollback_internal_doc"), false);
				
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
					break;
				// A receipt found open is journaled as cancelled with action 4 and the number it
				// would have had, count+1. The receipt count does not advance.
				case 4:
					state = getLocalizedString("fm.state.paragon_opened") + "[S" + s + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);

					fm.setFmState(Fm.FM_STATE_DAY_OPENED);
					fm.save();
					// vytvori rollback paragonu
					Paragon journal = new Paragon();
					journal.setActionType(4);
					journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
					journal.setTime(new Timestamp(System.currentTimeMillis()));
					journal.setZ1(fm.getZ1ClosureCount());
					journal.setZ2(fm.getZ2ClosureCount());
					journal.save();

					print(getLocalizedString("initialization.rollback_paragon"), false);
				
					state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
					break;
			}
	
			print(getLocalizedString("initialization.fm_state") + " " + state, false);

			if (fm.isTraining()) {
				print(getLocalizedString("initialization.training_mode"), false);
			}
			print("========================================", false);
			// The cut also passes false, keeping the startup block out of the journal.
			cutParagon(false);

			// The VAT tables are rebuilt from the loaded record, and every item method looks rates
			// up in them.
			loadVatFromFM();

			System.out.println("FM initialization ...");
			itemFormatLong = itemFormatSettingLong;
			// Literal percent signs are doubled first so they survive String.format. Each
			// placeholder then becomes a positional argument matching the item methods' args
			// array: 1 code, 2 name, 3 stock price, 4 unit price, 5 quantity, 6 total, 7 VAT
			// letter, 8 unit.
			itemFormatLong = itemFormatLong.replace("%", "%%");
			itemFormatLong = itemFormatLong.replace("{CommodityCode}", "%1$");
			itemFormatLong = itemFormatLong.replace("{CommodityName}", "%2$");
			itemFormatLong = itemFormatLong.replace("{StockPrice}", "%3$");
			itemFormatLong = itemFormatLong.replace("{UnitPrice}", "%4$");
			itemFormatLong = itemFormatLong.replace("{Amount}", "%5$");
			itemFormatLong = itemFormatLong.replace("{TotalPrice}", "%6$");
			itemFormatLong = itemFormatLong.replace("{Vat}", "%7$");
			itemFormatLong = itemFormatLong.replace("{Unit}", "%8$");
			System.out.println("Long format: " + itemFormatLong);

			itemFormatShort = itemFormatSettingShort;
			// The short template therefore becomes %2$-20.20s %8$-3.3s %6$11.2f %7$3.3s.
			itemFormatShort = itemFormatShort.replace("%", "%%");
			itemFormatShort = itemFormatShort.replace("{CommodityCode}", "%1$");
			itemFormatShort = itemFormatShort.replace("{CommodityName}", "%2$");
			itemFormatShort = itemFormatShort.replace("{StockPrice}", "%3$");
			itemFormatShort = itemFormatShort.replace("{UnitPrice}", "%4$");
			itemFormatShort = itemFormatShort.replace("{Amount}", "%5$");
			itemFormatShort = itemFormatShort.replace("{TotalPrice}", "%6$");
			itemFormatShort = itemFormatShort.replace("{Vat}", "%7$");
			itemFormatShort = itemFormatShort.replace("{Unit}", "%8$");
			System.out.println("Short format: " + itemFormatShort);
			
			// Journal files go into the fm.journal directory, which mkdirs creates when it is
			// absent.
			File f = new File("fm.journal");
			if(!f.exists()) {
				f.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// One file per day, named by the date as yyyyMMdd.elj. The name is fixed when initFM
			// runs, so a session kept open past midnight keeps writing to the same file.
			String fName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			try {
				// A stream from an earlier initFM is closed before the new one opens in append
				// mode. A failure here is only printed, and initFM still succeeds.
				if (fosElj != null) {
					fosElj.close();
					fosElj = null;
				}
				fosElj = new FileOutputStream(new File(f, fName), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FM_OK;
		}
		catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Prints the monthly (X2) financial report: totals, VAT breakdowns, void/return/discount
	 * figures and payment summaries, and appends the printed text to the journal.
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		// Allowed with the day fiscalized or open. Unlike the X1 report it reads the Z2 figures,
		// and like X1 it changes no counter or state.
		try {
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED ) {
				return FM_ERROR_34;
			}

			print ("****************************************");
			String s = getLocalizedString("report.financial.title") + " *X2*";
			print ("                                        ".substring(0,(40-s.length())/2) + s);
			if (fm.isTraining()) {
				print ("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print ("****************************************");
			if (fm.isVatPayer()) {
				print (String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s",
						fm.getIcdph(),
						fm.getIco()));
			} else {
				print (String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s",
						fm.getDic(),
						fm.getIco()));
			}
			// In the monthly reports, Z1 shows the current closure count and Z2 the next one,
			// count+1.
			print (getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
			print (getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()+1).replace(' ', '0'));
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1",15), fm.getGt1()));
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2",15), fm.getGt2()));
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3",15), fm.getGt3()));

			Number sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum",15), sum.getBigDecimal()));
			print ("");
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum",15), sum.getBigDecimal()));
			print ("");
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum",15), sum.getBigDecimal()));
			print ("");
			sum = Number.ZERO;
			print (String.format("%1$-17s",getLocalizedString("report.void_item",15)+": ") +
					String.format("%1$6s",fm.getZ2VoidCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2VoidAmount()));
			sum = sum.add(fm.getZ2VoidAmount());

			print (String.format("%1$-17s",getLocalizedString("report.return_item",15)+": ") +
					String.format("%1$6s",fm.getZ2ReturnCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2ReturnAmount()));
			sum = sum.add(fm.getZ2ReturnAmount());

			print (String.format("%1$-17s",getLocalizedString("report.discount_item",15)+": ") +
					String.format("%1$6s",fm.getZ2DiscountCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DiscountAmount()));
			sum = sum.add(fm.getZ2DiscountAmount());

			print (String.format("%1$-17s",getLocalizedString("report.discount_subtotal",15)+": ") +
					String.format("%1$6s",fm.getZ2DiscountSubtotalCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());
			print (String.format("%1$-23s",getLocalizedString("report.negative_together",21)+": ") +
					String.format(" %1$16.2f",sum.getBigDecimal()));

			sum = Number.ZERO;
			print (String.format("%1$-17s",getLocalizedString("report.addition_item",15)+": ") +
					String.format("%1$6s",fm.getZ2AdditionCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2AdditionAmount()));
			sum = sum.add(fm.getZ2AdditionAmount());

			print (String.format("%1$-17s",getLocalizedString("report.addition_subtotal",15)+": ") +
					String.format("%1$6s",fm.getZ2AdditionSubtotalCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());
			print (String.format("%1$-23s",getLocalizedString("report.positive_together",21)+": ") +
					String.format(" %1$16.2f",sum.getBigDecimal()));

			print (String.format("%1$-17s",getLocalizedString("report.destroyed_paragon",15)+": ") +
					String.format("%1$6s",fm.getZ2DestroyedParagonCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DestroyedParagonAmount()));

			print (String.format("%1$-17s",getLocalizedString("report.rounding",15)+": ") +
					String.format("%1$6s",fm.getZ2RoundingCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2RoundingAmount()));
			print ("");

			// The same five payment types are listed, this time with their Z2 totals.
			long[] pp = new long[]{ 1, 2, 3, 4, 16 };
			print (String.format("%1$-10s %2$14s %3$14s","",getLocalizedString("report.payment_at_currency"),fm.getPrimaryCurrency()));
			for (int i=0; i<pp.length; i++) {
				PaymentType p = fmPayments.get(pp[i]);
				String name = p.getName();
				if (name.length()>10) {
					name = name.substring(0,10);
				}
				print (String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
			}
			print ("");
			print (String.format("%1$-32s: ",getLocalizedString("report.paragon_counter",32)+": ") +
					String.format("%1$6s",fm.getZ2ParagonCount()).replace(' ', '0'));

			print ("");
			print (String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency",15)+":", fm.getPrimaryCurrency()));

			cutParagon(true);

			// set the information to pass out variables
			elj.append(paragon);
			paragon = new StringBuilder();

			// The text reaches the journal file as in the closing reports. The method returns
			// success after the try block unless printing failed.
			if (fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (PrinterException pe) {
			return FM_ERROR_30;
		}
		return FM_OK;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception
	{
		// Closes the month by printing the Z2 report, resetting the Z2 payment totals and Fm Z2
		// counters, and advancing the Z2 closure count. It leaves the record fiscalized.
		try
		{
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED)
				return FM_ERROR_34;
			// A month can be closed only when no receipt is counted in the current Z1 period,
			// which holds after dailyClosure has reset the count to 0.
			if (fm.getZ1ParagonCount() > 0)
			  return FM_ERROR_34;

			// Closure2 action 1 is written before printing; action 2 with the advanced count
			// follows after the reset.
			Closure2 report1 = new Closure2();
			report1.setActionType(1);
			report1.setTime(new Timestamp(System.currentTimeMillis()));
			report1.setZ2(fm.getZ2ClosureCount());
			report1.save();

			print("****************************************");
			String title = getLocalizedString("report.financial.title") + " *Z2*";
			print("                                        ".substring(0, (40 - title.length()) / 2) + title);

			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");

			print("****************************************");
			if (fm.isVatPayer())
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			else
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));

			//Cislo z1 a z2
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0'));

			//gt registers
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			//vat turnouts
			sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), total.getBigDecimal()));

			//vat base amounts
			print("");
			total = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), total.getBigDecimal()));

			//vat amounts separate
			print("");
			total = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), total.getBigDecimal()));
			print("");

			//operations
			total = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2VoidAmount()));
			total = total.add(fm.getZ2VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2ReturnAmount()));
			total = total.add(fm.getZ2ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DiscountAmount()));
			total = total.add(fm.getZ2DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount()));
			total = total.add(fm.getZ2DiscountSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ")
					+ String.format(" %1$16.2f", total.getBigDecimal()));
			total = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2AdditionAmount()));
			total = total.add(fm.getZ2AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount()));
			total = total.add(fm.getZ2AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ")
					+ String.format(" %1$16.2f", total.getBigDecimal()));
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2RoundingAmount()));

			//payment types
			print("");
			long[] paymentTypes = new long[] {
					1L,
					2L,
					3L,
					4L,
					16L
			};

			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < paymentTypes.length; i++)
			{
				// Each payment type's Z2 totals are printed, then zeroed and saved within the
				// loop.
				PaymentType fmPayment = fmPayments.get(paymentTypes[i]);
				String paymentName = fmPayment.getName();
				if (paymentName.length() > 10)
					paymentName = paymentName.substring(0, 10);
				print(String.format("%1$-10s %2$14.2f %3$14.2f",
						paymentName,
						fmPayment.getZ2AtCurrency(),
						fmPayment.getZ2()));
				//reset payment types counters
				fmPayment.setZ2(BigDecimal.ZERO);
				fmPayment.setZ2AtCurrency(BigDecimal.ZERO);
				fmPayment.save();
			}


			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") +
					String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0'));
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s",
					sdf.format(new Date(System.currentTimeMillis())),
					getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));

			//cut and save to elj
			cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();

			// increment z2 and reset Z2 counters on fm
			fm.incrementZ2Closure();

			// The Z2 closure count has just been advanced, and every Z2 counter of the record is
			// cleared below.
			fm.setZ2VatADan(BigDecimal.ZERO);
			fm.setZ2VatAZdan(BigDecimal.ZERO);
			fm.setZ2VatBDan(BigDecimal.ZERO);
			fm.setZ2VatBZdan(BigDecimal.ZERO);
			fm.setZ2VatCDan(BigDecimal.ZERO);
			fm.setZ2VatCZdan(BigDecimal.ZERO);
			fm.setZ2VatDDan(BigDecimal.ZERO);
			fm.setZ2VatDZdan(BigDecimal.ZERO);
			fm.setZ2VatEDan(BigDecimal.ZERO);
			fm.setZ2VatEZdan(BigDecimal.ZERO);
			fm.setZ2ParagonCount(0);
			fm.setZ2VoidCounter(0);
			fm.setZ2VoidAmount(BigDecimal.ZERO);
			fm.setZ2ReturnCounter(0);
			fm.setZ2ReturnAmount(BigDecimal.ZERO);
			fm.setZ2DiscountCounter(0);
			fm.setZ2DiscountAmount(BigDecimal.ZERO);
			fm.setZ2DiscountSubtotalCounter(0);
			fm.setZ2DiscountSubtotalAmount(BigDecimal.ZERO);
			fm.setZ2AdditionCounter(0);
			fm.setZ2AdditionAmount(BigDecimal.ZERO);
			fm.setZ2AdditionSubtotalCounter(0);
			fm.setZ2AdditionSubtotalAmount(BigDecimal.ZERO);
			fm.setZ2DestroyedParagonCounter(0);
			fm.setZ2DestroyedParagonAmount(BigDecimal.ZERO);
			fm.setZ2RoundingCounter(0);
			fm.setZ2RoundingAmount(BigDecimal.ZERO);

			//write fm action to closure journal
			report1 = new Closure2();
			report1.setActionType(2);
			report1.setTime(new Timestamp(System.currentTimeMillis()));
			report1.setZ2(fm.getZ2ClosureCount());
			report1.save();

			// The record ends fiscalized whether the month was closed from the fiscalized state or
			// from an open day.
			fm.setFmState(Fm.FM_STATE_FISCALIZED);
			fm.save();

			if (fosElj != null)
			{
				try
				{
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return FM_OK;
		} catch (PrinterException pe)
		{
			return FM_ERROR_30;
		}
	}

  /**
   * Reprints the last monthly closure from the Closure2 journal, using the same banner pattern as
   * dailyClosureCopy.
   */
  @Override
  public long monthlyClosureCopy() throws Exception {
    try {
      if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED) && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
        return FM_ERROR_34;
      }

      List<String> closure = Closure2.getLastClosure();

      print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
      for (int i = 0; i < closure.size(); i++) {
        if ((i % 5) == 4) {
          print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
        }
        print(closure.get(i));
      }
      print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

      cutParagon(true);

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Starts a receipt within an open day. It stores state, customer and teller, journals action 1
   * with number count+1, and prints the stored header, the caller's header, customer lines, any
   * training banner and the column headers.
   */
  @Override
  public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header, Customer customer) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
        return FM_ERROR_34;
      }

      // Refund receipts are refused before any state changes.
      if (refundAsset) {
        return FM_NOT_SUPPORTED_OPERATION;
      }

      // The state is saved before printing. If printing then fails, the record stays in the
      // receipt-opened state, which initFM turns back into day opened on the next start.
      fm.setFmState(Fm.FM_STATE_PARAGON_OPENED);
      this.customer = customer;
      this.referent = referent;
      fm.save();

      Paragon journal = new Paragon();
      journal.setActionType(1);
      journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
      journal.setTime(new Timestamp(System.currentTimeMillis()));
      journal.setZ1(fm.getZ1ClosureCount());
      journal.setZ2(fm.getZ2ClosureCount());
      journal.save();

      // Both headers are split on newlines and printed line by line, so the caller's header must
      // not be null.
      String[] line = fm.getHeader().split("\n");
      for (int i = 0; i < line.length; i++) {
        print(line[i]);
      }

      line = header.split("\n");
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

      // clearXTax runs last, so nothing left from an earlier receipt enters this one.
      clearXTax();

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }

  }

  /**
   * Chooses one of two fixed byte commands for shuffleNumber 1 or 2; the two differ only in their
   * third byte.
   */
  @Override
  public long openShuffle(int shuffleNumber) throws Exception {
    // Nothing is sent while emulating or when shuffleNumber is not 1 or 2, and the method always returns 0.
    if (!setup.getBooleanProperty("PrinterEmulation", false)) {
      if (shuffleNumber == 1) {
        serial.send(new byte[] { 27, 112, 48, 55, 121 });
      }
      if (shuffleNumber == 2) {
        serial.send(new byte[] { 27, 112, 49, 55, 121 });
      }
    }

    return FM_OK;
  }

  /**
   * Free text is accepted only inside an open receipt and is journaled like any other line.
   */
  @Override
  public long printNoFMText(String text) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
        return FM_ERROR_34;
      }
      print(text);

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Prints rows blank lines, each journaled, in any state; zero or a negative count prints
   * nothing.
   */
  @Override
  public long printPullPaper(long rows) throws Exception {
    try {
      for (int i = 0; i < rows; i++) {
        print("");
      }

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Reprints a stored receipt found by date and number, using the banner pattern of the closure
   * copies, with the day fiscalized or open.
   */
  @Override
  public long repeatedPrint(Date date, Long paragonNumber, String name) throws Exception {
    try {
      if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED) && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
        return FM_ERROR_34;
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

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * The form without arguments reprints the last journaled receipt.
   */
  @Override
  public long repeatedPrint() throws Exception {
    return repeatedPrintLastParagon();
  }

  /**
   * Queries the printer status over serial the way print does before each line, but reports a
   * fault as 0x30 instead of throwing. With emulation on, it returns success at once.
   */
  @Override
  public long testFM() throws Exception {
    if (!setup.getBooleanProperty("PrinterEmulation", false)) {
      serial.send(new byte[] { 16, 4, 1 });
      byte printerStatus = serial.read();
      // The offline status is read only when bit 0x08 of the printer status is set. Then bits
      // 0x04, 0x08, 0x20 and 0x40 each give 0x30, the same bits print reports as cover open, paper
      // feed, paper end and error.
      if ((printerStatus & 8) == 8) {
        serial.send(new byte[] { 16, 4, 2 });
        byte offlineStatus = serial.read();
        if ((offlineStatus & 4) == 4) {
          return FM_ERROR_30;
        }
        if ((offlineStatus & 8) == 8) {
          return FM_ERROR_30;
        }
        if ((offlineStatus & 32) == 32) {
          return FM_ERROR_30;
        }
        if ((offlineStatus & 64) == 64) {
          return FM_ERROR_30;
        }
      }
      // error status is read but not evaluated
      serial.send(new byte[] { 16, 4, 3 });
      serial.read();

      serial.send(new byte[] { 16, 4, 4 });
      byte paperStatus = serial.read();
      // Both bits of 0x0C must be set, the case print reports as paper near end.
      if ((paperStatus & 12) == 12) {
        return FM_ERROR_30;
      }
    }
    return FM_OK;
  }

  /**
   * Closes the port when not emulating, flushes and closes the journal stream, and shuts the
   * database down.
   */
  @Override
  public long unloadFM() throws Exception {
    System.out.println("unload all FM libraries");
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
    return FM_OK;
  }

  /**
   * Shows the setup dialog with the current port, baud rate and emulation flag. On confirm it
   * writes them back to the XML file and returns true; cancel or a failed save returns false.
   */
  @Override
  public boolean runSetup() {
    ConfigController cc = new ConfigController(this, fm, fmPayments, null);

    // get properties from file
    String comPort = setup.getProperty("CommunicationPort", "COM1");
    // The port is kept as COM followed by a number, and the number is read after the third
    // character, so COM3 gives 3. A value in another form makes parseInt throw.
    cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
    cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
    cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
    cc.setOnlyEmulation(false);

    if (cc.runDialog()) {
      // store properties into file
      setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
      setup.setProperty("BaudRate", "" + cc.getBaudRate());
      setup.setProperty("PrinterEmulation", "" + cc.isPrinterEmulation());
      try {
        // try-with-resources closes the file even when storeToXML fails.
        try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + "fm_sw_cz.config")) {
          setup.storeToXML(out, "");
        }
      } catch (Exception e) {
        e.printStackTrace();
        MsgUtils.error(e.getMessage());
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Defaults go in first, so a missing or unreadable file leaves COM1, 9600 and real printing in
   * place; load errors are ignored.
   */
  @Override
  public void loadSetup() {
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

  /**
   * Rounds the given total to a multiple of ROUNDED_COIN, 0.01.
   */
  @Override
  public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number cenaSpolu) {
    return cenaSpolu.roundByNumber(ROUNDED_COIN);
  }

  /**
   * Matches the five payment type ids 1, 2, 3, 4 and 16 used in the closures and reports.
   */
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
    return fm.getZ2ClosureCount();
  }

  @Override
  public long getOkStatus() {
    return FM_OK;
  }

  /**
   * No check is made; the call always reports success.
   */
  @Override
  public long isFMReady() throws Exception {
    return FM_OK;
  }

  /**
   * The passed locale is replaced by Czech. Only when loading that bundle throws is the Slovak
   * bundle loaded instead.
   */
  @Override
  public void setLocale(Locale l) {
    try {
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
      if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED) && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
        return FM_ERROR_34;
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

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * The clock is not set and the call only reports success; getTime returns the system time.
   */
  @Override
  public long setDate(Date date) throws Exception {
    return FM_OK;
  }

  /**
   * Adds a signed amount at one VAT rate. A negative amount counts as a discount with its absolute
   * value, and a positive one as an addition. Both go into the letter total, the last two grand
   * totals and totalPriceX.
   */
  @Override
  public long itemDiscount(String artikel, sk.tallemex.math.Number cena, sk.tallemex.math.Number sadzbaDPH) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
        return FM_ERROR_34;
      }

      // A rate missing from vatTable throws an Exception with the vat_not_defined message instead
      // of returning a status. The float key must match exactly, so 19 and 19.0 both find 19.0f.
      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      // The text is cut to 24 characters to fit the 40-character discount row.
      if (artikel.length() > 24) {
        artikel = artikel.substring(0, 24);
      }
      print(String.format(discountFormatSetting, artikel, cena.toString(2), sadzbaDPHChar));

      // Letters are tried from A to E, and the first whose rate equals the given one takes the
      // amount.
      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].add(cena);
      } else if (fm.getVatB() != null && fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].add(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].add(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].add(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].add(cena);
      }

      // For example, -5.00 adds 1 to the discount counter and 5.00 to the discount amount, while
      // 5.00 counts as an addition.
      if (cena.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
        xDiscountCounter++;
        xDiscountAmount = xDiscountAmount.add(cena.negate());
      } else {
        xAdditionCounter++;
        xAdditionAmount = xAdditionAmount.add(cena);
      }

      xGt2 = xGt2.add(cena);
      xGt3 = xGt3.add(cena);

      totalPriceX = totalPriceX.add(cena);
      // totalPriceX equals the sum of the letter totals here, so calculateVat finds no rounding
      // difference and only refreshes VAT and bases.
      calculateVat(totalPriceX);

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Prints a returned item with negated quantity and price. The price is subtracted from its
   * letter total, the last two grand totals and totalPriceX, and the return counter and amount
   * grow by the positive price.
   */
  @Override
  public long itemReturn(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
        return FM_ERROR_34;
      }

      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      BigDecimal bPriceLine = predajnaCena.getBigDecimal();
      BigDecimal bCount = mnozstvo.negate().getBigDecimal();

      // The unit price gets at least two decimals and the quantity at least three: 5 becomes 5.00
      // and a returned quantity of 2, negated, becomes -2.000.
      if (bPriceLine.scale() < 2) {
        bPriceLine = bPriceLine.setScale(2, BigDecimal.ROUND_HALF_UP);
      }

      if (bCount.scale() < 3) {
        bCount = bCount.setScale(3, BigDecimal.ROUND_HALF_UP);
      }

      // Positions 1 to 8 match the placeholders that initFM put into the item formats.
      Object[] args = new Object[] { kodPLU, nazovPLU, skladovaCena.getBigDecimal(), bPriceLine.toString(), bCount.toString(), (cena.negate()).getBigDecimal(), sadzbaDPHChar,
          merna_jednotka };
      // The short one-line form is used only for names up to 20 characters with quantity exactly
      // one. The quantity is compared before negation, so a single returned piece also prints
      // short.
      if ((nazovPLU.length() <= 20) && (mnozstvo.compareTo(sk.tallemex.math.Number.ONE) == 0)) {
        print(String.format(itemFormatShort, args));
      } else {
        print(String.format(itemFormatLong, args));
      }

      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].subtract(cena);
      } else if (fm.getVatB() != null && fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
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

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Container returns go through the same path as item returns and use the same counters.
   */
  @Override
  public long containerReturn(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    return itemReturn(kodPLU, nazovPLU, skladovaCena, predajnaCena, mnozstvo, cena, sadzbaDPH, merna_jednotka);
  }

  /**
   * Prints a sold item and adds its price to its letter total, the first two grand totals and
   * totalPriceX, then refreshes the VAT split.
   */
  @Override
  public long itemSale(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
        return FM_ERROR_34;
      }

      if (!vatTable.containsKey(sadzbaDPH.floatValue())) {
        throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + sadzbaDPH + "]");
      }
      String sadzbaDPHChar = vatTable.get(sadzbaDPH.floatValue());

      BigDecimal bPriceLine = predajnaCena.getBigDecimal();
      BigDecimal bCount = mnozstvo.getBigDecimal();

      // Price 12.5 prints as 12.50 and quantity 1.5 as 1.500. Values that already carry more
      // decimals keep them, because setScale runs only below the minimum.
      if (bPriceLine.scale() < 2) {
        bPriceLine = bPriceLine.setScale(2, BigDecimal.ROUND_HALF_UP);
      }

      if (bCount.scale() < 3) {
        bCount = bCount.setScale(3, BigDecimal.ROUND_HALF_UP);
      }

      Object[] args = new Object[] { kodPLU, nazovPLU, skladovaCena.getBigDecimal(), bPriceLine.toString(), bCount.toString(), cena.getBigDecimal(), sadzbaDPHChar, merna_jednotka };
      // A 25-character name or a quantity of 2 selects the long two-line form.
      if ((nazovPLU.length() <= 20) && (mnozstvo.compareTo(sk.tallemex.math.Number.ONE) == 0)) {
        print(String.format(itemFormatShort, args));
      } else {
        print(String.format(itemFormatLong, args));
      }

      if (fm.getVatA().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[0] = spoluX[0].add(cena);
      } else if (fm.getVatB() != null && fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[1] = spoluX[1].add(cena);
      } else if (fm.getVatC().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[2] = spoluX[2].add(cena);
      } else if (fm.getVatD().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[3] = spoluX[3].add(cena);
      } else if (fm.getVatE().floatValue() == sadzbaDPH.floatValue()) {
        spoluX[4] = spoluX[4].add(cena);
      }

      // Sales touch the first two grand totals, while discounts, voids and returns touch the last
      // two.
      xGt1 = xGt1.add(cena);
      xGt2 = xGt2.add(cena);

      totalPriceX = totalPriceX.add(cena);
      calculateVat(totalPriceX);

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }

  /**
   * Cancels an item already on the receipt. It prints with negated quantity and price and
   * subtracts like a return, but is counted in the void counter and amount.
   */
  @Override
  public long itemVoid(String kodPLU, String nazovPLU, sk.tallemex.math.Number skladovaCena, sk.tallemex.math.Number predajnaCena, sk.tallemex.math.Number mnozstvo, sk.tallemex.math.Number cena,
      sk.tallemex.math.Number sadzbaDPH, String merna_jednotka) throws Exception {
    try {
      if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
        return FM_ERROR_34;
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
      } else if (fm.getVatB() != null && fm.getVatB().floatValue() == sadzbaDPH.floatValue()) {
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

      return FM_OK;
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }


    /**
     * Prints the running total totalPriceX under the localized subtotal label, whatever amount is
     * passed in.
     */
    @Override
    public long subtotal(String description, sk.tallemex.math.Number subtotal, int type) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Spreads a signed amount over the letter totals by each letter's share of totalPriceX. The
     * last letter with a non-zero total takes the remainder, so the parts add up exactly to the
     * amount.
     */
    @Override
    public long subtotalDiscount(String text, sk.tallemex.math.Number discount) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }

            print(String.format(discountFormatSetting, text, discount.toString(2), ""));

            // last tax rate with a non-zero total takes the rounding remainder
            int max = 0;
            for (int i = 0; i < 5; i++) {
                if (spoluX[i].compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                    max = i;
                }
            }

            sk.tallemex.math.Number sum = discount;
            // spočitanie spolu podľa sadzieb dane
            for (int i = 0; i < 5; i++) {
                // Letters before that last one get their rounded share, which is zero for empty
                // letters; the loop stops once the last one has taken the rest.
                if (max == i) {
                    spoluX[i] = spoluX[i].add(sum);
                    break;
                }
                // With letters at 100.00 and 50.00, a total of 150.00 and -15.00 to spread, A gets
                // 100/150 × -15 = -10.00 and B takes the remaining -5.00, leaving 90.00 and 45.00.
                sk.tallemex.math.Number d = spoluX[i].divide(totalPriceX).multiply(discount).round(2);
                spoluX[i] = spoluX[i].add(d);
                sum = sum.subtract(d);
            }

            // The sign decides the counter: a negative amount is a subtotal discount stored as its
            // absolute value, and a positive one is a subtotal addition.
            if (discount.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                xDiscountSubtotalCounter++;
                xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(discount.negate());
            }
            else {
                xAdditionSubtotalCounter++;
                xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(discount);
            }
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);
            totalPriceX = totalPriceX.add(discount);

            calculateVat(totalPriceX);
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public boolean isSubtotalEmulated() {
        return false;
    }

    /**
     * Cancels the open receipt: it prints the cancel text and description and cuts. The text is
     * discarded without reaching any elj, and one destroyed receipt with totalPriceX is counted in
     * Z1 and, outside training, in Z2.
     */
    @Override
    public long destroyParagon(String description) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            print(getLocalizedString("paragon.canceled"));
            print(description);
            cutParagon(true);

            paragon = new StringBuilder();

            fm.setFmState(Fm.FM_STATE_DAY_OPENED);
            fm.addZ1DestroyedParagonCounter(1);
            fm.addZ1DestroyedParagonAmount(totalPriceX);
            if (!fm.isTraining()) {
                fm.addZ2DestroyedParagonCounter(1);
                fm.addZ2DestroyedParagonAmount(totalPriceX);
            }
            fm.save();

            // The accumulators are cleared only after their total has been counted as destroyed.
            clearXTax();

            Paragon journal = new Paragon();
            // Action 4 carries count+1, the number the receipt would have received; the receipt
            // count itself does not advance.
            journal.setActionType(4);
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Ends an internal document with a time line and end banner, hands its text to elj and the
     * journal file, and restores the state saved by openInternalDocument.
     */
    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) {
                return FM_ERROR_34;
            }
            print(String.format("%1$-19s", sdf.format(new Date(System.currentTimeMillis()))));
            print("!!! " + getLocalizedString("internal_document.end") + " !!!");
            cutParagon(true);

            elj.append(paragon);
            paragon = new StringBuilder();

            fm.setFmState(lastFmState);
            fm.save();
            if (fosElj != null) {
                try {
                    fosElj.write(elj.toString().getBytes());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Starts an internal document from any state, printing the begin banner and, when fullHeader
     * is set, the stored header before marking the document open.
     */
    @Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
        try {
            // The state is saved before anything prints. An internal document opened inside a
            // receipt therefore returns to that receipt when closed.
            lastFmState = fm.getFmState();
            print("!!! " + getLocalizedString("internal_document.begin") + " !!!");
            if (fullHeader) {
                String[] line = fm.getHeader().split("\n");
                for (int i = 0; i < line.length; i++) {
                    print(line[i]);
                }
            }
            fm.setFmState(Fm.FM_STATE_INTERNAL_DOC_OPENED);
            fm.save();
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Text is accepted only while an internal document is open.
     */
    @Override
    public long printInternalDocumentText(String text) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) {
                return FM_ERROR_34;
            }
            print(text);
            return FM_OK;
        }
        catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Appends a machine-readable report to data, one semicolon-separated record per line ending in
     * CRLF. X01 uses the Z1 figures and X02 the Z2 figures. Any other code appends nothing and
     * still returns success. An open day is required.
     */
    @Override
    public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
        if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
            return FM_ERROR_34;
        }

        // This local format puts date and time into two fields separated by a semicolon, shadowing
        // the static sdf.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");

        if (reportCode.equals("X01")) {
            // The identification record holds the serial number, ICO, then ICDPH for VAT payers or
            // DIC otherwise, then DKP.
            data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
            data.append("\r\n");
            data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
            data.append("\r\n");
            data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
            data.append("\r\n");
            // Records 131 to 135 give, per letter, the rate (0.00 when unset), turnover, VAT and
            // base.
            data.append("131;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ1VatAObrat().toString() + ";" + fm.getZ1VatADan().toString() + ";" + fm.getZ1VatAZdan().toString());
            data.append("\r\n");
            data.append("132;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ1VatBObrat().toString() + ";" + fm.getZ1VatBDan().toString() + ";" + fm.getZ1VatBZdan().toString());
            data.append("\r\n");
            data.append("133;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ1VatCObrat().toString() + ";" + fm.getZ1VatCDan().toString() + ";" + fm.getZ1VatCZdan().toString());
            data.append("\r\n");
            data.append("134;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ1VatDObrat().toString() + ";" + fm.getZ1VatDDan().toString() + ";" + fm.getZ1VatDZdan().toString());
            data.append("\r\n");
            data.append("135;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ1VatEObrat().toString() + ";" + fm.getZ1VatEDan().toString() + ";" + fm.getZ1VatEZdan().toString());
            data.append("\r\n");
            data.append("1A2;" + fm.getZ1AdditionAmount().toString() + ";" + fm.getZ1AdditionCounter() + ";" + fm.getZ1DiscountAmount().toString() + ";" + fm.getZ1DiscountCounter() + ";" + fm.getZ1AdditionSubtotalAmount().toString() + ";" + fm.getZ1AdditionSubtotalCounter() + ";" + fm.getZ1DiscountSubtotalAmount().toString() + ";" + fm.getZ1DiscountSubtotalCounter());
            data.append("\r\n");
            data.append("1B2;" + fm.getZ1VoidAmount().toString() + ";" + fm.getZ1VoidCounter() + ";" + fm.getZ1ReturnAmount().toString() + ";" + fm.getZ1ReturnCounter() + ";" + fm.getZ1DestroyedParagonAmount().toString() + ";" + fm.getZ1DestroyedParagonCounter() + ";" + fm.getZ1RoundingAmount().toString() + ";" + fm.getZ1RoundingCounter());
            data.append("\r\n");
            // The final count field is the next receipt number, count+1.
            data.append("E21;" + (fm.getZ1ParagonCount() + 1));
            data.append("\r\n");
            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
            data.append("\r\n");
        }
        else if (reportCode.equals("X02")) {
            data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
            data.append("\r\n");
            data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
            data.append("\r\n");
            data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
            data.append("\r\n");
            // X02 uses records 141 to 145, 1A3 and 1B3, in the same layouts with the Z2 figures.
            data.append("141;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ2VatAObrat().toString() + ";" + fm.getZ2VatADan().toString() + ";" + fm.getZ2VatAZdan().toString());
            data.append("\r\n");
            data.append("142;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ2VatBObrat().toString() + ";" + fm.getZ2VatBDan().toString() + ";" + fm.getZ2VatBZdan().toString());
            data.append("\r\n");
            data.append("143;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ2VatCObrat().toString() + ";" + fm.getZ2VatCDan().toString() + ";" + fm.getZ2VatCZdan().toString());
            data.append("\r\n");
            data.append("144;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ2VatDObrat().toString() + ";" + fm.getZ2VatDDan().toString() + ";" + fm.getZ2VatDZdan().toString());
            data.append("\r\n");
            data.append("145;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ2VatEObrat().toString() + ";" + fm.getZ2VatEDan().toString() + ";" + fm.getZ2VatEZdan().toString());
            data.append("\r\n");
            data.append("1A3;" + fm.getZ2AdditionAmount().toString() + ";" + fm.getZ2AdditionCounter() + ";" + fm.getZ2DiscountAmount().toString() + ";" + fm.getZ2DiscountCounter() + ";" + fm.getZ2AdditionSubtotalAmount().toString() + ";" + fm.getZ2AdditionSubtotalCounter() + ";" + fm.getZ2DiscountSubtotalAmount().toString() + ";" + fm.getZ2DiscountSubtotalCounter());
            data.append("\r\n");
            data.append("1B3;" + fm.getZ2VoidAmount().toString() + ";" + fm.getZ2VoidCounter() + ";" + fm.getZ2ReturnAmount().toString() + ";" + fm.getZ2ReturnCounter() + ";" + fm.getZ2DestroyedParagonAmount().toString() + ";" + fm.getZ2DestroyedParagonCounter() + ";" + fm.getZ2RoundingAmount().toString() + ";" + fm.getZ2RoundingCounter());
            data.append("\r\n");
            data.append("E21;" + (fm.getZ2ParagonCount() + 1));
            data.append("\r\n");
            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
            data.append("\r\n");
        }
        return FM_OK;
    }

    /**
     * Prints six blank lines, with i running from 1 to 6, journaled when journalIt is true, and
     * then sends the cut command unless emulating.
     */
    protected void cutParagon(boolean journalIt) throws Exception {
        for (int i = 1; i < 7; i++) {
            print("", journalIt);
        }

        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            // ESC i: paper cut
            serial.send(new byte[] { (byte) 0x1B, (byte) 0x69, 0 });
        }
    }

    /**
     * Zeroes every per-receipt accumulator, including spoluZaokX and zakladDaneX entries that
     * calculateVat may have set to null; vahaX keeps its last values.
     */
    private void clearXTax() {
        xGt1 = sk.tallemex.math.Number.ZERO;
        xGt2 = sk.tallemex.math.Number.ZERO;
        xGt3 = sk.tallemex.math.Number.ZERO;
        totalPriceX = sk.tallemex.math.Number.ZERO;
        for (int i = 0; i < spoluX.length; i++) {
            spoluX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < spoluZaokX.length; i++) {
            spoluZaokX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < zakladDaneX.length; i++) {
            zakladDaneX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < danX.length; i++) {
            danX[i] = sk.tallemex.math.Number.ZERO;
        }
        xVoidCounter = 0;
        xVoidAmount = sk.tallemex.math.Number.ZERO;
        xReturnCounter = 0;
        xReturnAmount = sk.tallemex.math.Number.ZERO;
        xDiscountCounter = 0;
        xDiscountAmount = sk.tallemex.math.Number.ZERO;
        xDiscountSubtotalCounter = 0;
        xDiscountSubtotalAmount = sk.tallemex.math.Number.ZERO;
        xAdditionCounter = 0;
        xAdditionAmount = sk.tallemex.math.Number.ZERO;
        xAdditionSubtotalCounter = 0;
        xAdditionSubtotalAmount = sk.tallemex.math.Number.ZERO;
    }

    @Override
    public boolean isTrainingModeSupported() {
        return true;
    }

    @Override
    public Date getTime() throws Exception {
        return new Date(System.currentTimeMillis());
    }

    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
        return true;
    }

    /**
     * Any state other than none and fiscalized counts as an open day, so an open receipt or
     * internal document also gives true.
     */
    @Override
    public boolean isDayOpened() throws Exception {
        if (fm.getFmState() == Fm.FM_STATE_NONE) {
            return false;
        }
        if (fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        return fm.isTraining();
    }

    /**
     * Allowed only before fiscalization or with the day closed; it stores the euro flag and the
     * exchange rate.
     */
    @Override
    public long setEuro(sk.tallemex.math.Number exchangeRate, boolean euro) throws Exception {
        if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_NONE) {
            return FM_ERROR_34;
        }

        fm.setEuro(euro);
        fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
        fm.save();
        return FM_OK;
    }

    /**
     * Stores identification and currency settings on the record and logs each step with an ok
     * message. DIC and ICDPH are both stored whatever the VAT-payer flag, which only selects the
     * one that is logged.
     */
    @Override
    public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log) throws Exception {
        log.append(getString("message.global_parameter.ico") + "[" + bean.getIco() + "] ... ");
        fm.setIco(bean.getIco());
        log.append(getString("message.global_parameter.ok") + "\n");
        if (bean.isDph()) {
            log.append(getString("message.global_parameter.icdph") + "[" + bean.getIcdph() + "] ... ");
        }
        else {
            log.append(getString("message.global_parameter.dic") + "[" + bean.getDic() + "] ... ");
        }
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        log.append(getString("message.global_parameter.ok") + "\n");
        log.append(getString("message.global_parameter.dkp") + "[" + bean.getDkp() + "] ... ");
        fm.setDkp(bean.getDkp());
        log.append(getString("message.global_parameter.ok") + "\n");

        if (bean.isDph()) {
            log.append(getString("message.global_parameter.vat_payment") + " ... ");
            fm.setVatPayer(true);
        }
        else {
            log.append(getString("message.global_parameter.not_vat_payment") + " ... ");
            fm.setVatPayer(false);
        }
        log.append(getString("message.global_parameter.ok") + "\n");

        if (bean.isEuro()) {
            log.append(getString("message.global_parameter.is_euro") + " ... ");
            fm.setEuro(true);
        }
        else {
            log.append(getString("message.global_parameter.is_not_euro") + " ... ");
            fm.setEuro(false);
        }
        log.append(getString("message.global_parameter.ok") + "\n");

        // A missing exchange rate is logged as null and stored as null.
        log.append(getString("message.global_parameter.euro_exchange_rate") + "[" + (bean.getEuroExchangeRate() == null ? null : bean.getEuroExchangeRate().doubleValue()) + "] ... ");
        if (bean.getEuroExchangeRate() == null) {
            fm.setConvertibleExchangeRate(null);
        }
        else {
            fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
        }
        log.append(getString("message.global_parameter.ok") + "\n");
        fm.save();
        return FM_OK;
    }

    /**
     * Yearly closure is not offered, and the call returns the not-supported code.
     */
    @Override
    public long yearlyClosure(StringBuilder elj) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }

    /**
     * Code page used to encode every line sent to the serial printer.
     */
    private String getCodePage() {
        return "Cp852";
    }

    /**
     * A missing key returns the key itself, so a report shows the key rather than failing.
     */
    protected String getLocalizedString(String key) {
        try {
            return messages.getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Same lookup cut to length characters; with length 15, a longer text keeps its first 15
     * characters.
     */
    private String getLocalizedString(String key, int length) {
        String k = getLocalizedString(key);
        if (k.length() > length) {
            return k.substring(0, length);
        }
        return k;
    }

    /**
     * Loads VAT rates from FM object into tables.
     * Missing rates leave <code>null</code> entries in the tables.
     */
    private void loadVatFromFM() {
        // The tables are cleared first, so a rate removed from the record leaves no stale entry or
        // coefficient.
        vatTable.clear();
        for (int i = 0; i < 5; i++) {
            vatTableKoef[i] = null;
            vatTableVat[i] = null;
        }
        if (fm.getVatA() != null) {
            vatTable.put(fm.getVatA(), "A");
            Number n = new Number(fm.getVatA());
            // For rate 9, the coefficient is 9/109, about 0.0826; for rate 0 it is 0, so a 0 % row
            // carries no VAT.
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[0] = n;
            vatTableVat[0] = new Number(fm.getVatA());
        }
        if (fm.getVatB() != null) {
            vatTable.put(fm.getVatB(), "B");
            Number n = new Number(fm.getVatB());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[1] = n;
            vatTableVat[1] = new Number(fm.getVatB());
        }
        if (fm.getVatC() != null) {
            vatTable.put(fm.getVatC(), "C");
            Number n = new Number(fm.getVatC());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[2] = n;
            vatTableVat[2] = new Number(fm.getVatC());
        }
        if (fm.getVatD() != null) {
            vatTable.put(fm.getVatD(), "D");
            Number n = new Number(fm.getVatD());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[3] = n;
            vatTableVat[3] = new Number(fm.getVatD());
        }
        if (fm.getVatE() != null) {
            vatTable.put(fm.getVatE(), "E");
            Number n = new Number(fm.getVatE());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[4] = n;
            vatTableVat[4] = new Number(fm.getVatE());
        }
    }

    /**
     * Calculates VAT values. The difference between <code>totalPrice</code>
     * and the sum of all rows is spread over the non-zero VAT rows by their
     * weight; the last such row takes the remainder. If no such row exists,
     * the difference goes to the row with the highest VAT rate.
     * @param totalPrice total price of the paragon.
     * @return difference between <code>totalPrice</code> and the sum of rows.
     */
    private Number calculateVat(Number totalPrice) {
        // The difference it shares is totalPrice minus the letter totals; it is zero during item
        // entry and usually non-zero only when closeParagon passes a rounded total.
        boolean[] max = new boolean[5];
        int last = -1;
        Number maxVat = ZERO;
        int maxVatPosition = -1;
        Number sum = ZERO;
        Number tp = ZERO;
        // The first pass marks the letters with a rate above zero and a non-zero total, records
        // the highest marked index in last and sums their totals. It also sums all letters into tp
        // and finds the letter with the highest rate.
        for (int i = 0; i < 5; i++) {
            if ((vatTableVat[i] != null) && (vatTableVat[i].compareTo(ZERO) != 0)) {
                if (spoluX[i].compareTo(ZERO) != 0) {
                    last = i;
                    max[i] = true;
                    sum = sum.add(spoluX[i]);
                }
            }
            tp = tp.add(spoluX[i]);
            if ((vatTableVat[i] != null) && (vatTableVat[i].compareTo(maxVat) > 0)) {
                maxVat = vatTableVat[i];
                maxVatPosition = i;
            }
        }

        // For example, rows of 100.00 at 19 % and 50.40 at 9 % against a total of 150.00 give
        // -0.40 to share.
        Number rounding = totalPrice.subtract(tp);
        Number roundingPrice = rounding;
        Number sumVah = ZERO;
        Number sumRound = ZERO;
        for (int i = 0; i < 5; i++) {
            // Each letter is reset first; letters without a total end with null spoluZaokX and
            // zakladDaneX.
            zakladDaneX[i] = ZERO;
            danX[i] = ZERO;
            
            if (spoluX[i].compareTo(ZERO) != 0) {
                spoluZaokX[i] = spoluX[i];
                // VAT is taken out of the gross row: 100.00 × 19/119 ≈ 15.97 and 50.40 × 9/109 ≈
                // 4.16.
                danX[i] = spoluX[i].multiply(vatTableKoef[i]).round(2);
                if (max[i]) {
                    // Continuing the example, A has weight 100/150.40 ≈ 0.665, takes r ≈ -0.27
                    // with VAT -0.04, and ends at 99.73 with VAT 15.93 and base 83.80.
                    if (i < last) {
                        vahaX[i] = spoluX[i].divide(sum);
                        sumVah = sumVah.add(vahaX[i]);
                        Number r = vahaX[i].multiply(rounding).round(2);
                        sumRound = sumRound.add(r);
                        danX[i] = danX[i].add(r.multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(r);
                    } else {
                        // The last marked letter takes what is left, -0.40 - (-0.27) = -0.13, so B
                        // ends at 50.27 with VAT 4.15 and base 46.12, and the rows add up to
                        // exactly 150.00.
                        vahaX[i] = ONE.subtract(sumVah);
                        danX[i] = danX[i].add(rounding.subtract(sumRound).multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(rounding.subtract(sumRound));
                        // Zeroing rounding keeps the fallback below from adding the difference a
                        // second time.
                        rounding = ZERO;
                    }
                }

                zakladDaneX[i] = spoluZaokX[i].subtract(danX[i]);
            } else {
                spoluZaokX[i] = null;
                zakladDaneX[i] = null;
            }
        }
        // Reached only when no marked letter exists, for example when every sale is at 0 %. The
        // difference then goes to the highest-rate letter, which may start from null, and that
        // letter's VAT and base are recomputed from its new total.
        if (rounding.compareTo(ZERO) != 0) {
            if (spoluZaokX[maxVatPosition] == null) {
                spoluZaokX[maxVatPosition] = rounding;
            } else {
                spoluZaokX[maxVatPosition] = spoluZaokX[maxVatPosition].add(rounding);
            }

            danX[maxVatPosition] = spoluZaokX[maxVatPosition].multiply(vatTableKoef[maxVatPosition]).round(2);
            zakladDaneX[maxVatPosition] = spoluZaokX[maxVatPosition].subtract(danX[maxVatPosition]);
        }
        // The original difference is returned, even though rounding itself was zeroed during
        // distribution.
        return roundingPrice;
    }

    /**
     * Prints "VAT recapitulation" section of the paragon.
     */
    private void printVatRecapitulation() throws Exception {
        // Prints "VAT recapitulation" title.
        String s = getLocalizedString("paragon.vat_recapitulation.title");
        // The title is centred with the same 40-space padding as report titles.
        String c = "                                        ";
        print(c.substring(0, (40 - s.length()) / 2) + s);
        // Printing table header.
        String format = "%1$-6s %2$15s %3$17s";

        print(String.format(format, getLocalizedString("paragon.vat_recapitulation.rate"), // Rate
                getLocalizedString("paragon.vat_recapitulation.vat"), // VAT
                getLocalizedString("paragon.vat_recapitulation.sum"))); // Sum

        // A row is written only for letters with a non-null spoluZaokX; the letter is the
        // character 65 + i, so index 0 prints A and 4 prints E.
        format = "%1$-1s %2$2s %% %3$15s %4$17s";
        Number v = ZERO;
        Number t = ZERO;
        for (int i = 0; i < 5; i++) {
            if (spoluZaokX[i] != null) {

                print(String.format(format,
                        (char) (65 + i),
                        vatTableVat[i].toString(0),
                        danX[i].toString(2),
                        spoluZaokX[i].toString(2)));
                // The totals under the dashes add VAT and gross over the printed rows only.
                v = v.add(danX[i]);
                t = t.add(spoluZaokX[i]);
            }
        }
        print("            ----------------------------");
        format = "%1$-6s %2$15s %3$17s";
        print(String.format(format, getLocalizedString("paragon.vat_recapitulation.total"),
                v.toString(2),
                t.toString(2)));
    }

    /**
     * Prints text and adds it to the journal.
     *
     * @param data - text to be printed.
     * @throws java.lang.Exception
     */
    protected void print(String data) throws Exception {
        // Every receipt and report line is journaled by default; only the startup block in initFM
        // opts out.
        print(data, true);
    }

    /**
     * Extended version of
     * {@link #print(java.lang.String) print (string)}.
     *
     * @param data - text to be printed.
     * @param journalIt - indicate whether text should be added to journal.
     * @throws java.lang.Exception
     */
    protected void print(String data, boolean journalIt) throws Exception {
        // In emulation the text goes to the window with a newline, and no status check is done.
        if (setup.getBooleanProperty("PrinterEmulation", false)) {
            emulationFrame.addText(data);
            emulationFrame.addText("\n");
            emulationFrame.setVisible(true);
        } else {
            // Before each line the printer status is queried, and any fault below throws
            // PrinterException. In that case the line is neither sent nor journaled, and the
            // public methods turn the exception into 0x30.
            serial.send(new byte[]{0x10, 0x04, 0x01});
            byte printerStatus = serial.read();
            if ((printerStatus & (0x08)) == 0x08) {
                serial.send(new byte[]{0x10, 0x04, 0x02});
                byte offlineStatus = serial.read();
                if ((offlineStatus & (0x04)) == 0x04) {
                    System.out.println("Cover is open");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x08)) == 0x08) {
                    System.out.println("Paper is being fed by the PAPER FEED button");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x20)) == 0x20) {
                    System.out.println("Printings stops due to paper end");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x40)) == 0x40) {
                    System.out.println("Error occurs");
                    throw new PrinterException();
                }
            }
            serial.send(new byte[]{0x10, 0x04, 0x03});
            serial.read();
            serial.send(new byte[]{0x10, 0x04, 0x04});
            byte paperStatus = serial.read();
            if ((paperStatus & (0x0C)) == 0x0C) {
                System.out.println("Paper near end");
                throw new PrinterException();
            }
            // Text and newline are both encoded with the Cp852 code page.
            serial.send(data, getCodePage());
            serial.send("\n", getCodePage());
        }
        // Journaled text goes into the buffer and into one JournalText record per line. Text a\nb
        // makes two records and an empty line one empty record, while trailing newlines add no
        // record because String.split drops trailing empty strings.
        if (journalIt) {
            paragon.append(data);
            paragon.append("\n");
            if (data.contains("\n")) {
                String[] d = data.split("\n");
                for (int i = 0; i < d.length; i++) {
                    JournalText jt = new JournalText();
                    jt.setText(d[i]);
                    jt.save();
                }
            } else {
                JournalText jt = new JournalText();
                jt.setText(data);
                jt.save();
            }
        }
    }

    /**
     * Serial port from setup.
     */
    protected String getPort() {
        // Gives a value such as COM1, which runSetup also splits after the COM prefix.
        return setup.getProperty("CommunicationPort", "COM1");
    }

    /**
     * Serial line baud rate from setup.
     */
    protected int getBaudRate() {
        return setup.getIntProperty("BaudRate", 9600);
    }

    /**
     * Creates new instance of FM objects for representing of FM state. If
     * <code>fiscalized</code> is <tt>false</tt> then state, totals and
     * counters are copied from the last FM record.
     * @param fiscalized
     * @param bean
     * @param payments
     */
    public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments) {
        // The database session is reopened before the last record is read, so the copy below comes
        // from stored data.
        HibernateUtil.shutdown();
        HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
        Fm lastFm = Fm.getLastItem();
        // The new record becomes the driver's own, so it sells at once.
        fm = new Fm();
        // A new record is saved instead of changing the old one, and getLastItem returns it from
        // then on. The main currency is fixed here, with no euro and no exchange rate.
        fm.setMainCurrency("K\u010d");
        fm.setEuro(false);
        fm.setConvertibleExchangeRate(null);
        fm.setDkp(bean.getDkp());
        fm.setHeader(bean.getHeader());
        fm.setIco(bean.getIco());
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        fm.setSn(bean.getSn());
        try {
            // A rate string that does not parse, such as an empty one, stores a null rate: 19
            // gives 19.0 and an empty string gives null.
            fm.setVatA(Float.parseFloat(bean.getVatA()));
        } catch (NumberFormatException e) {
            fm.setVatA(null);
        }
        try {
            fm.setVatB(Float.parseFloat(bean.getVatB()));
        } catch (NumberFormatException e) {
            fm.setVatB(null);
        }
        try {
            fm.setVatC(Float.parseFloat(bean.getVatC()));
        } catch (NumberFormatException e) {
            fm.setVatC(null);
        }
        try {
            fm.setVatD(Float.parseFloat(bean.getVatD()));
        } catch (NumberFormatException e) {
            fm.setVatD(null);
        }
        try {
            fm.setVatE(Float.parseFloat(bean.getVatE()));
        } catch (NumberFormatException e) {
            fm.setVatE(null);
        }
        // A fiscalized reinit starts in the fiscalized state with fresh counters. Otherwise the
        // state, the grand totals and the Z1 and Z2 counters listed below are copied from the last
        // record.
        fm.setFmState(Fm.FM_STATE_FISCALIZED);
        if (!fiscalized) {
            fm.setFmState(lastFm.getFmState());
            fm.setGt1(lastFm.getGt1());
            fm.setGt2(lastFm.getGt2());
            fm.setGt3(lastFm.getGt3());

            fm.setZ1AdditionAmount(lastFm.getZ1AdditionAmount());
            fm.setZ1AdditionCounter(lastFm.getZ1AdditionCounter());
            fm.setZ1AdditionSubtotalAmount(lastFm.getZ1AdditionSubtotalAmount());
            fm.setZ1AdditionSubtotalCounter(lastFm.getZ1AdditionSubtotalCounter());
            fm.setZ1ClosureCount(lastFm.getZ1ClosureCount());
            fm.setZ1DestroyedParagonAmount(lastFm.getZ1DestroyedParagonAmount());
            fm.setZ1DestroyedParagonCounter(lastFm.getZ1DestroyedParagonCounter());
            fm.setZ1DiscountAmount(lastFm.getZ1DiscountAmount());
            fm.setZ1DiscountCounter(lastFm.getZ1DiscountCounter());
            fm.setZ1DiscountSubtotalAmount(lastFm.getZ1DiscountSubtotalAmount());
            fm.setZ1DiscountSubtotalCounter(lastFm.getZ1DiscountSubtotalCounter());
            fm.setZ1ParagonCount(lastFm.getZ1ParagonCount());
            fm.setZ1ReturnAmount(lastFm.getZ1ReturnAmount());
            fm.setZ1ReturnCounter(lastFm.getZ1ReturnCounter());
            fm.setZ1RoundingAmount(lastFm.getZ1RoundingAmount());
            fm.setZ1RoundingCounter(lastFm.getZ1RoundingCounter());
            fm.setZ1VatADan(lastFm.getZ1VatADan());
            fm.setZ1VatAZdan(lastFm.getZ1VatAZdan());
            fm.setZ1VatBDan(lastFm.getZ1VatBDan());
            fm.setZ1VatBZdan(lastFm.getZ1VatBZdan());
            fm.setZ1VatCDan(lastFm.getZ1VatCDan());
            fm.setZ1VatCZdan(lastFm.getZ1VatCZdan());
            fm.setZ1VatDDan(lastFm.getZ1VatDDan());
            fm.setZ1VatDZdan(lastFm.getZ1VatDZdan());
            fm.setZ1VatEDan(lastFm.getZ1VatEDan());
            fm.setZ1VatEZdan(lastFm.getZ1VatEZdan());
            fm.setZ1VoidAmount(lastFm.getZ1VoidAmount());
            fm.setZ1VoidCounter(lastFm.getZ1VoidCounter());

            fm.setZ2AdditionAmount(lastFm.getZ2AdditionAmount());
            fm.setZ2AdditionCounter(lastFm.getZ2AdditionCounter());
            fm.setZ2AdditionSubtotalAmount(lastFm.getZ2AdditionSubtotalAmount());
            fm.setZ2AdditionSubtotalCounter(lastFm.getZ2AdditionSubtotalCounter());
            fm.setZ2ClosureCount(lastFm.getZ2ClosureCount());
            fm.setZ2DestroyedParagonAmount(lastFm.getZ2DestroyedParagonAmount());
            fm.setZ2DestroyedParagonCounter(lastFm.getZ2DestroyedParagonCounter());
            fm.setZ2DiscountAmount(lastFm.getZ2DiscountAmount());
            fm.setZ2DiscountCounter(lastFm.getZ2DiscountCounter());
            fm.setZ2DiscountSubtotalAmount(lastFm.getZ2DiscountSubtotalAmount());
            fm.setZ2DiscountSubtotalCounter(lastFm.getZ2DiscountSubtotalCounter());
            fm.setZ2ParagonCount(lastFm.getZ2ParagonCount());
            fm.setZ2ReturnAmount(lastFm.getZ2ReturnAmount());
            fm.setZ2ReturnCounter(lastFm.getZ2ReturnCounter());
            fm.setZ2RoundingAmount(lastFm.getZ2RoundingAmount());
            fm.setZ2RoundingCounter(lastFm.getZ2RoundingCounter());
            fm.setZ2VatADan(lastFm.getZ2VatADan());
            fm.setZ2VatAZdan(lastFm.getZ2VatAZdan());
            fm.setZ2VatBDan(lastFm.getZ2VatBDan());
            fm.setZ2VatBZdan(lastFm.getZ2VatBZdan());
            fm.setZ2VatCDan(lastFm.getZ2VatCDan());
            fm.setZ2VatCZdan(lastFm.getZ2VatCZdan());
            fm.setZ2VatDDan(lastFm.getZ2VatDDan());
            fm.setZ2VatDZdan(lastFm.getZ2VatDZdan());
            fm.setZ2VatEDan(lastFm.getZ2VatEDan());
            fm.setZ2VatEZdan(lastFm.getZ2VatEZdan());
            fm.setZ2VoidAmount(lastFm.getZ2VoidAmount());
            fm.setZ2VoidCounter(lastFm.getZ2VoidCounter());
        }

        fm.save();
        // The VAT tables are rebuilt from the new rates before the payment types are updated.
        loadVatFromFM();
        // Each of the five payment types is taken from the map or created with its id, then given
        // overpay and smallest coin from the bean and saved.
        PaymentType pt = payments.get(1L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(1L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment1Overpay());
        pt.setSmallestCoin(bean.getPayment1SmallestCoin());
        pt.save();
        pt = payments.get(2L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(2L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment2Overpay());
        pt.setSmallestCoin(bean.getPayment2SmallestCoin());
        pt.save();
        pt = payments.get(3L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(3L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment3Overpay());
        pt.setSmallestCoin(bean.getPayment3SmallestCoin());
        pt.save();
        pt = payments.get(4L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(4L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment4Overpay());
        pt.setSmallestCoin(bean.getPayment4SmallestCoin());
        pt.save();
        pt = payments.get(0x10L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(0x10L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment16Overpay());
        pt.setSmallestCoin(bean.getPayment16SmallestCoin());
        pt.save();
    }

    /**
     * Training is chosen per day: OpenDay sets it and dailyClosure clears it.
     */
    @Override
    public int getTrainingModeType() {
        return (TRAINING_MODE_BY_DAY);
    }

    @Override
    public long confirmNote() throws Exception {
        return FM_OK;
    }

    /**
     * Not offered here; this call and searchFM always throw.
     */
    @Override
    public String getSerialNumber() throws Exception {
        throw new Exception("Unsupported operation");
    }

    @Override
    public boolean searchFM() throws Exception {
        throw new Exception("Unsupported operation");
    }

}
