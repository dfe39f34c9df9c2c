/*
 * Drives a software fiscal memory that sits behind a 40-column serial receipt printer or an
 * on-screen emulation window. It keeps the fiscal state, the grand totals and the daily (Z1) and
 * monthly (Z2) counters in a Hibernate-stored Fm record and in five PaymentType records. Callers
 * run initFM and OpenDay, then for each receipt openParagon, item and discount calls, and
 * closeParagon or destroyParagon. dailyClosure ends the day, and monthlyClosure needs a Z1 paragon
 * count of zero. Item calls grow per-paragon totals that calculateVat splits into tax and base per
 * rate, and clearXTax resets them. Every line goes through print, which also fills the paragon
 * buffer and the JournalText rows.
 */
package sk.tallemex.fm.sw.austria;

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
import sk.tallemex.utils.Properties;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.math.Number;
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
import sk.tallemex.fm.sw.dao.JournalText;

/**
 * The messages bundle, getString and TRAINING_MODE_BY_DAY are not declared here, so they come from
 * the inherited base class or from SwFmInterface. One instance holds both the persistent Fm record
 * and the in-memory state of the receipt that is currently open. For that reason the calls on one
 * instance must follow the order that the fiscal states allow.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	/**
	 * The same path also appears as a literal in initFM and reinitFm. The constructor and initFM
	 * check whether a file named db_fm_at exists to decide whether the schema must be created with
	 * HibernateUtil.init before it is opened.
	 */
	public static final String DB_CONFIG_NAME         = "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml";

	/**
	 * The file name matches the literal that runSetup and loadSetup use under the configuration
	 * directory. The locale base name matches the bundle name that setLocale loads.
	 */
	public static final String CONFIGURATION_FILE_NAME = "fm_sw_at.config";
	public static final String LOCALE_FILE_NAME        = "fm_sw_rero";

	/**
	 * getRoundedTotalPrice uses this step, so totals offered to callers are multiples of 0.01.
	 * Payment rounding in closeParagon uses each payment type's own smallest coin instead.
	 */
	public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01d);

	/**
	 * These are the keys under which setup stores the printer settings. The defaults below match
	 * the literal fallbacks passed in loadSetup, getPort, getBaudRate and runSetup.
	 */
	public static final String COMM_PORT         = "CommunicationPort";
	public static final String BAUD_RATE         = "BaudRate";
	public static final String PRINTER_EMULATION = "PrinterEmulation";
	public static final String DEFAULT_COMM_PORT = "COM1";
	public static final int DEFAULT_BAUD_RATE = 9600;
	public static final boolean DEFAULT_PRINTER_EMULATION = false;

	/**
	 * isFmOk and getOkStatus compare against this value, and every successful path in the class
	 * returns it.
	 */
	private static final long FM_OK             = 0x0L;
	/**
	 * Device-style status codes returned by the public methods. FM_ERROR_34 means the fiscal state
	 * forbids the call, FM_ERROR_30 means a PrinterException, FM_ERROR_22 an unknown payment type,
	 * FM_ERROR_24 a payment that is not a multiple of its smallest coin, and FM_ERROR_2a an
	 * overpayment with a type that has no overPay. FM_ERROR_04 has no branch in getErrorMessage,
	 * so it reports the unspecified text.
	 */
	private static final int FM_ERROR_04        = 0x04;
	private static final int FM_ERROR_20        = 0x20;
	private static final int FM_ERROR_21        = 0x21;
	private static final int FM_ERROR_22        = 0x22;
	private static final int FM_ERROR_23        = 0x23;
	private static final int FM_ERROR_24        = 0x24;
	private static final int FM_ERROR_25        = 0x25;
	private static final int FM_ERROR_26        = 0x26;
	private static final int FM_ERROR_27        = 0x27;
	private static final int FM_ERROR_28        = 0x28;
	private static final int FM_ERROR_29        = 0x29;
	private static final int FM_ERROR_2a        = 0x2a;
	private static final int FM_ERROR_30        = 0x30;
	private static final int FM_ERROR_31        = 0x31;
	private static final int FM_ERROR_32        = 0x32;
	private static final int FM_ERROR_33        = 0x33;
	private static final int FM_ERROR_34        = 0x34;
	private static final int FM_ERROR_40        = 0x40;

	/**
	 * Local negative codes. getErrorMessage has branches only for FM_NOT_CONNECTED and
	 * FM_NOT_SUPPORTED_OPERATION, so every other negative code maps to the unspecified-error text.
	 * FM_NOT_SUPPORTED_OPERATION is what openParagon returns for a refundAsset receipt and what
	 * yearlyClosure always returns.
	 */
	private static final int FM_UNSPECIFIED_ERROR       = -10001;
	private static final int FM_ASYNC_ERROR             = -10002;
	private static final int FM_IO_ERROR                = -10003;
	private static final int FM_SYSTEM_INTERRUPTED_ERROR= -10004;
	private static final int FM_COM_PORT_IN_USE_ERROR   = -10100;
	private static final int FM_COM_PORT_NOT_EXIST_ERROR= -10101;
	private static final int FM_UNSUPPORTED_COMM_OPERATION = -10102;
	private static final int FM_COM_PORT_NOT_READY      = -10103;
	private static final int FM_BAD_LOGO_FORMAT         = -10104;
	private static final int FM_NOT_CONNECTED           = -10105;
	private static final int FILE_NOT_FOUND             = -10200;
	private static final int FILE_IO_ERROR              = -10201;
	private static final int FM_NOT_SUPPORTED_OPERATION = -10300;

	/**
	 * Shared by receipt footers and report trailers to stamp the current time. initFM declares a
	 * local variable of the same name with a different pattern for the journal file name.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Every fixed line is exactly 40 characters, the paper width that the format strings and the
	 * title centering in the reports also assume.
	 */
	public static final String EMPTY_LINE      = "                                        ";
	public static final String LINE            = "----------------------------------------";
	public static final String DOUBLE_LINE     = "========================================";
	public static final String STAR_LINE       = "****************************************";
	
	/**
	 * Filled by loadSetup with defaults and then with the XML file. print, cutParagon, testFM and
	 * openShuffle read PrinterEmulation on every call, so a change takes effect on the next line
	 * printed.
	 */
	protected Properties setup = new Properties();

	/**
	 * Maps each configured VAT rate to its letter A to E, and is rebuilt by loadVatFromFM. The
	 * item methods reject any vat whose float value is not a key, so the rate must match exactly,
	 * for example 19 matches the stored 19.0f.
	 */
	private Map<Float, String> vatTable = new HashMap<Float, String>();
	/**
	 * Index 0 to 4 stands for rate A to E. The entry is rate/(rate+100), the share of tax inside a
	 * gross price, or null when that rate is unset.
	 */
	private sk.tallemex.math.Number[] vatTableKoef = new sk.tallemex.math.Number[5];
	/**
	 * The rate itself per index. calculateVat skips null and zero entries when it spreads
	 * rounding, and printVatRecapitulation prints it with no decimals.
	 */
	private sk.tallemex.math.Number[] vatTableVat = new sk.tallemex.math.Number[5];

	/**
	 * Collects the text of the document being printed, one line at a time, whenever print
	 * journals. The closing methods append it to the caller's elj and start a new builder, and
	 * destroyParagon throws its content away.
	 */
	private StringBuilder paragon = new StringBuilder();

	/**
	 * A label of 20 characters, five spaces and an amount of 11 characters give a 36-character
	 * subtotal line.
	 */
	private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
	/**
	 * Text of 24, space, amount of 11, space, VAT letter of 3: 24+1+11+1+3 = 40 characters.
	 * subtotalDiscount passes an empty letter.
	 */
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
	/**
	 * initFM turns the braces into positional specifiers, for example {CommodityName}-40.40s
	 * becomes %2$-40.40s. The embedded newline gives two printed lines: the name on 40 columns,
	 * then 10+1+9+1+3+1+11+1+3 = 40 columns of price data.
	 */
	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * The one-line variant: a name of 20, unit of 3, total of 11 with two decimals and a VAT
	 * letter of 3, with single spaces between them, make 40 characters. Unit price and amount do
	 * not appear.
	 */
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * Built only by initFM from the two settings above. They stay null until initFM has run, so
	 * item calls depend on initFM having run first.
	 */
	private String itemFormatLong;
	private String itemFormatShort;

	/**
	 * The append stream for the day's .elj file, opened in initFM. When opening failed it stays
	 * null, and every closing method then skips the write and only fills the caller's builder.
	 */
	protected FileOutputStream fosElj = null;

	/**
	 * Receives every printed line when PrinterEmulation is true, and is made visible on each line.
	 */
	private EmulationFrame emulationFrame = new EmulationFrame();

	/**
	 * Created and opened by initFM only when emulation is off. Every use of it is guarded by the
	 * same emulation test, apart from unloadFM, which checks for null.
	 */
	protected SerialDriver serial;

	/**
	 * The current persistent fiscal record. Every state check, counter update and report reads it.
	 * The constructor and initFM load the last stored record, and reinitFm replaces it with a
	 * newly saved one.
	 */
	protected Fm fm = null;
	/**
	 * Keyed by payment type id: 1, 2, 3, 4 and 16. The reports loop over exactly these five ids,
	 * and closeParagon books the change against 16.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * Remembers the state held before openInternalDocument so that closeInternalDocument can
	 * restore it. It is kept only in this object, not in the database.
	 */
	private int lastFmState;

	/**
	 * Per-rate weights that calculateVat writes while spreading rounding. It is not reset by
	 * clearXTax because each calculateVat call overwrites the entries it uses.
	 */
	private sk.tallemex.math.Number[] vahaX      = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};

	/**
	 * The signed gross total of the open paragon for each rate A to E. Sales add to it; voids and
	 * returns subtract from it; item discounts and subtotal discounts add their signed amount.
	 */
	private sk.tallemex.math.Number[] spoluX     = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	/**
	 * The gross per rate after calculateVat has added the rate's share of rounding. A null entry
	 * marks a rate with no amount, and printVatRecapitulation skips that rate.
	 */
	private sk.tallemex.math.Number[] spoluZaokX = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	/**
	 * The net base per rate, equal to spoluZaokX minus danX, or null for a rate without amount.
	 * closeParagon treats null as zero when adding to the Z1 and Z2 bases.
	 */
	private sk.tallemex.math.Number[] zakladDaneX = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	/**
	 * The tax per rate computed by calculateVat from spoluZaokX and vatTableKoef, rounded to two
	 * decimals.
	 */
	private sk.tallemex.math.Number[] danX       = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	/**
	 * Per-paragon deltas for the grand totals. Sales raise xGt1 and xGt2; voids and returns lower
	 * xGt2 and xGt3; item and subtotal discounts add their signed amount to both xGt2 and xGt3.
	 * closeParagon adds them to fm only outside training.
	 */
	private sk.tallemex.math.Number xGt1         = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number xGt2         = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number xGt3         = sk.tallemex.math.Number.ZERO;
	/**
	 * The running signed total of the open paragon. subtotal prints it, the item methods pass it
	 * to calculateVat, and destroyParagon counts it as the destroyed amount.
	 */
	private sk.tallemex.math.Number totalPriceX   = sk.tallemex.math.Number.ZERO;
	/**
	 * The per-paragon counts and amounts merged into the Z1 and Z2 counters at close. Discount
	 * amounts are stored as positive values because the negative amount is negated before it is
	 * added. Void and return amounts add totalPrice as passed.
	 */
	private int                 xVoidCounter  = 0;
	private sk.tallemex.math.Number xVoidAmount   = sk.tallemex.math.Number.ZERO;
	private int xReturnCounter                   = 0;
	private sk.tallemex.math.Number xReturnAmount    = sk.tallemex.math.Number.ZERO;
	private int xDiscountCounter                 = 0;
	private sk.tallemex.math.Number xDiscountAmount  = sk.tallemex.math.Number.ZERO;
	private int xDiscountSubtotalCounter         = 0;
	private sk.tallemex.math.Number xDiscountSubtotalAmount   = sk.tallemex.math.Number.ZERO;
	private int xAdditionCounter                 = 0;
	private sk.tallemex.math.Number xAdditionAmount  = sk.tallemex.math.Number.ZERO;
	private int xAdditionSubtotalCounter         = 0;
	private sk.tallemex.math.Number xAdditionSubtotalAmount   = sk.tallemex.math.Number.ZERO;

	/**
	 * openParagon stores referent and customer, and closeParagon prints them in the footer.
	 * pokladna is printed after the POS label only when it is non-null.
	 */
	protected String referent = null;
	protected String pokladna = null;
	protected Customer customer = null;

	/**
	 * Opens the fiscal database and loads the Fm record and the payment types. On the first run it
	 * creates and seeds the database.
	 */
	public FMInterface() {
		// Closes any session left open before deciding whether the schema must be created.
		HibernateUtil.shutdown();
		File db = new File("db_fm_at");
		// The absence of db_fm_at is what marks a first run. Only then are the default rates and
		// payment types stored.
		if(!db.exists()) {
			HibernateUtil.init(DB_CONFIG_NAME);
			ConfigBean bean = new ConfigBean();
			// Rates D and E are given no number. reinitFm then fails to parse them and stores
			// null, so reports print them as "--%" and vatTable has only A, B and C.
			bean.setVatA("19");
			bean.setVatB("9");
			bean.setVatC("0");
			bean.setVatD("");
			bean.setVatE("");
			// Seeds the five payment types that fmPayments and every report expect, under ids 1,
			// 2, 3, 4 and 16.
			Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
			PaymentType pt = new PaymentType();
			pt.setId(1l);pt.setOverPay(false);pt.setSmallestCoin(new BigDecimal("0.01"));pt.setName("KREDIT");payments.put(1l, pt);
			pt = new PaymentType();
			pt.setId(2l);pt.setOverPay(false);pt.setSmallestCoin(new BigDecimal("0.01"));pt.setName("SCHECK");payments.put(2l, pt);
			pt = new PaymentType();
			pt.setId(3l);pt.setOverPay(false);pt.setSmallestCoin(new BigDecimal("1"));pt.setName("ESSENBON");payments.put(3l, pt);
			pt = new PaymentType();
			pt.setId(4l);pt.setOverPay(true);pt.setSmallestCoin(new BigDecimal("0.01"));pt.setName("FREMDE MEN.");payments.put(4l, pt);
			pt = new PaymentType();
			pt.setId(16l);pt.setOverPay(true);pt.setSmallestCoin(new BigDecimal("1"));pt.setName("BEZAHLT CASH");payments.put(16l, pt);
			// false makes reinitFm copy state and counters from Fm.getLastItem() into the new
			// record instead of starting from the fiscalized state.
			reinitFm(false, bean, payments);
			HibernateUtil.shutdown();
		}
		// The normal open for every run. Both fm and fmPayments are filled from the database here,
		// and initFM reloads them later.
		HibernateUtil.open(DB_CONFIG_NAME);
		fm = Fm.getLastItem();
		PaymentType.getItems(fmPayments);
	}

	/**
	 * Only FM_OK counts as success. Every other status, including the negative local codes, is an
	 * error.
	 */
	@Override
	public boolean isFmOk(long status) throws Exception {
		if (status == FM_OK) {
			return true;
		}
		return false;
	}

	/**
	 * Builds "<hex status> - <localized text>[S<state>,T<training>]". With status 0x34, state code
	 * 2 and training off, the result is "34 - " followed by the fm_error_34 text and "[S1,T0]".
	 */
	@Override
	public String getErrorMessage(long status) throws Exception {
		StringBuilder fmStatus = new StringBuilder("S");
		// State codes 0 and 1 give digit 0 and state code 2 gives digit 1. Any other state adds no
		// digit, which yields "S,T0" or "S,T1".
		switch (fm.getFmState()) {
		case 0:
		case 1:
			fmStatus.append('0');
			break;
		case 2:
			fmStatus.append('1');
			break;
		}
		if (fm.isTraining()) {
			fmStatus.append(",T1");
		} else {
			fmStatus.append(",T0");
		}

		// Long.toHexString prints a negative code in its 16-digit two's-complement form, so the
		// local negative codes show as long hex strings.
		String errorCode = Long.toHexString(status);
		String errorMessage = "";
		if (status == FM_ERROR_20) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_20");
		} else if (status == FM_ERROR_21) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_21");
		} else if (status == FM_ERROR_22) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_22");
		} else if (status == FM_ERROR_23) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_23");
		} else if (status == FM_ERROR_24) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_24");
		} else if (status == FM_ERROR_25) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_25");
		} else if (status == FM_ERROR_26) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_26");
		} else if (status == FM_ERROR_27) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_27");
		} else if (status == FM_ERROR_28) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_28");
		} else if (status == FM_ERROR_29) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_29");
		} else if (status == FM_ERROR_2a) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_2a");
		} else if (status == FM_ERROR_30) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_30");
		} else if (status == FM_ERROR_31) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_31");
		} else if (status == FM_ERROR_32) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_32");
		} else if (status == FM_ERROR_33) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_33");
		} else if (status == FM_ERROR_34) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_error_34");
		} else if (status == FM_ERROR_40) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.timeout");
		} else if (status == FM_NOT_CONNECTED) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_not_connected");
		} else if (status == FM_NOT_SUPPORTED_OPERATION) {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.fm_not_supported_operation");
		} else {
			errorMessage = errorCode + " - "
					+ getString("errorMessage.unspecified_error");
		}
		// fmStatus always starts with "S", so the bracketed status suffix is always appended.
		if (fmStatus.length() > 0) {
			return errorMessage + "[" + fmStatus.toString() + "]";
		} else {
			return errorMessage;
		}
	}

	/**
	 * Opens the day only from FM_STATE_FISCALIZED and fixes training mode for the whole day;
	 * dailyClosure clears it again. It returns FM_ERROR_33 when the state is FM_STATE_NONE and
	 * FM_ERROR_34 in any other state, including a day already opened.
	 */
	@Override
	public long OpenDay(boolean trainingMode) throws Exception {
		if(fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
			fm.setFmState(Fm.FM_STATE_DAY_OPENED);
			fm.setTraining(trainingMode);
			fm.save();
			return FM_OK;
		}
		else if(fm.getFmState() == Fm.FM_STATE_NONE) {
			return FM_ERROR_33;
		}
		else {
			return FM_ERROR_34;
		}
	}


	/**
	 * Prints the total, payments, change, VAT recapitulation and footer, then books everything
	 * into the Z1 counters, and into the Z2 counters and grand totals outside training. All
	 * printing ends at cutParagon, before any counter changes. A PrinterException therefore
	 * returns FM_ERROR_30 with nothing counted and the paragon still open. returnPayment and
	 * printVATType do not affect the result.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment,
			String description, boolean printVATType, String footer,
			StringBuilder elj) throws Exception {
		long r = 0;
		try {
			// 4 = payment state
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED)
				return FM_ERROR_34;

			// The sum of spoluX is the gross total after all items and discounts, before any
			// rounding to a payment coin.
			Number t = Number.ZERO;

			for (int i = 0; i < 5; i++) {
				t = t.add(spoluX[i]);
			}

			// A 15-character label, a space, a 20-character amount and the currency make a line
			// that fits the 40 columns.
			print(String.format("%1$-15s %2$20s%3$-3s", "SUMME", t
					.toString(2), fm.getPrimaryCurrency()));
			print("----------------------------------------");

			Number roundedTotalPrice = t;
			// Only the last payment decides whether the total is rounded to a smallest coin, and
			// only when that payment is in the primary currency. roundedTotalPrice keeps this rounded total for
			// calculateVat.
			if (payments.size() > 0) {
				// The fiscal id is turned into a string and parsed back to long to form the map
				// key. A payment whose type is not in fmPayments ends the call with FM_ERROR_22
				// before anything is printed beyond the total.
				Payment payment = payments.get(payments.size() - 1);
				String obj = payment.getPaymentFmId() + "";
				PaymentType fmPayment = fmPayments
						.get(Long.parseLong(obj));
				if (fmPayment == null)
					return FM_ERROR_22;
				// A null currency amount means the payment is in the primary currency, and only
				// then is the total rounded to that type's coin.
				if (payment.getCurrencyPayment() == null) {
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					t = t.roundByNumber(smallestCoin);
				}
				roundedTotalPrice = t;
			}

			// Payment lines are collected first and printed after the rounding line, so every
			// check below can still refuse the whole close before these lines are printed.
			List<String> paymentsText = new ArrayList<String>();
			for (int i = 0; i < payments.size(); i++) {
				Payment payment = payments.get(i);
				String obj = payment.getPaymentFmId() + "";
				PaymentType fmPayment = fmPayments
						.get(Long.parseLong(obj));
				if (fmPayment == null)
					return FM_ERROR_22;
				Number smallestCoin = new Number(fmPayment.getSmallestCoin());
				// Foreign currency: the amount itself must be a multiple of the coin, then it is
				// converted. For example, 20.00 at rate 25 becomes 20.00/25 = 0.80, or 20.00 × 25
				// = 500.00 when isInvertExchangeRate is set, and that converted value is
				// subtracted from the total still due.
				if (payment.getCurrencyPayment() != null) {
					Number pr = payment.getCurrencyPayment().roundByNumber(
							smallestCoin);
					// The payment must already be a multiple of the smallest coin. With a coin of
					// 1, a payment of 10.50 rounds to a different value and the call returns
					// FM_ERROR_24.
					if (pr.compareTo(payment.getCurrencyPayment()) != 0)
						return FM_ERROR_24;

					Number x = null;
					String multichar;
					if (payment.isInvertExchangeRate()) {
						x = payment.getCurrencyPayment().multiply(
								payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					} else {
						x = payment.getCurrencyPayment().divide(
								payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}

					// t now holds what is still due. A negative value means the customer has paid
					// more than the total.
					t = t.subtract(x);
					// Checked after each payment in list order. A type without overPay may not
					// push t below zero, so 12.00 by type 1 against 10.00 due fails with
					// FM_ERROR_2a, while the seeded type 16 may overpay and produce change.
					if (!fmPayment.isOverPay()
							&& t.compareTo(Number.ZERO) < 0)
						return FM_ERROR_2a;

					paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
							payment.getPaymentName(24),
							payment.getCurrencyPayment().round(2), payment
									.getCurrencyCode(3)));
					// The second line shows the conversion as foreign amount, operator "x" or "/",
					// rate with four decimals, and the converted amount.
					paymentsText.add(String.format("* %1$13s%2$1s%3$-9s=%4$14s",
							payment.getCurrencyPayment().toString(2), multichar,
							payment.getCurrencyExchangeRate().toString(4),
							x.toString(2)));
				} else {
					// Primary-currency payments get the same coin check and overpay check, but no
					// conversion.
					Number pr = payment.getPayment()
							.roundByNumber(smallestCoin);
					if (pr.compareTo(payment.getPayment()) != 0)
						return FM_ERROR_24;
					t = t.subtract(payment.getPayment());
					if (!fmPayment.isOverPay()
							&& t.compareTo(Number.ZERO) < 0)
						return FM_ERROR_2a;
					paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
							payment.getPaymentName(24), payment.getPayment()
									.toString(2), fm.getPrimaryCurrency()));
				}
			}

			// A negative remainder becomes the change line, a positive remainder returns 37, and
			// zero passes without a line. The value 37 is the same number as FM_ERROR_25.
			Number returnment = Number.ZERO;
			switch (t.compareTo(Number.ZERO)) {
			case -1:
				returnment = t.negate();
				paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
						getLocalizedString("paragon.returnment"), returnment
								.toString(2), fm
								.getPrimaryCurrency()));
				break;
			case 1:
				// An underpaid close returns here with nothing counted or saved. The state stays
				// FM_STATE_PARAGON_OPENED, so the caller may call closeParagon again, which prints
				// the total line once more.
				return 37L;
			default:
				break;
			}

			// The total rounded to the last payment's coin is passed in. calculateVat spreads the
			// difference between it and the rate totals over the rates and returns that
			// difference, for example -0.02 for 100.00 against 100.02.
			Number rounding = calculateVat(roundedTotalPrice);

			// The rounding line appears only when the coin rounding changed the total.
			if (rounding.compareTo(Number.ZERO) != 0) {
				print(String.format("%1$-20s %2$15s%3$-4s", getLocalizedString("paragon.rounding"),
						rounding.toString(2), fm.getPrimaryCurrency()));
			}

			for (int i = 0; i < paymentsText.size(); i++) {
				print(paymentsText.get(i));
			}
			print("----------------------------------------");
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			// The recapitulation prints the spoluZaokX and danX values that calculateVat has just
			// recomputed, so it must follow that call.
			printVatRecapitulation();
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("----------------------------------------");

			// The label has 12 characters, so the 18-character cut never applies; it keeps a
			// longer label within its column.
			String pn = "Rechnung Nr.";
			if (pn.length() > 18) {
				pn = pn.substring(0, 18);
			}
			// The number printed is the next Z1 paragon number, zero-padded to six digits: a count
			// of 41 prints "000042". incrementZ1Paragon later makes the stored count match it.
			String pNumber = String.format("%1$6s", fm.getZ1ParagonCount() + 1).replace(' ',
					'0');
			print(String.format("%1$-14s%2$6s%3$20s", pn, pNumber, sdf
					.format(new Date(System.currentTimeMillis()))));

			// The footer is built as one text from the footer, description, operator, POS number
			// and customer block, and is then wrapped below.
			StringBuilder sb = new StringBuilder(footer);
			sb.append("\n");
			if (description != null && !description.equals("")) {
				sb.append(description);
				sb.append("\n");
			}
			sb.append("BEDIENT VON:");
			sb.append(this.referent);
			if (this.pokladna != null) {
				sb.append("\n");
				sb.append(this.messages.getString("message.pos_number"));
				sb.append(this.pokladna);
			}
			// Only the non-null customer fields are added, each on its own line, followed by an
			// empty line.
			if (customer != null) {
				sb.append("\n\n" + getString("message.customer"));
				if (customer.getRegNumber() != null) {
					sb.append("\n" + customer.getRegNumber());
				}
				if (customer.getName() != null) {
					sb.append("\n" + customer.getName());
				}
				if (customer.getAddress1() != null) {
					sb.append("\n" + customer.getAddress1());
				}
				if (customer.getAddress2() != null) {
					sb.append("\n" + customer.getAddress2());
				}
				if (customer.getCity() != null) {
					sb.append("\n" + customer.getCity());
				}
				if (customer.getPostalCode() != null) {
					sb.append("\n" + customer.getPostalCode());
				}
				sb.append("\n");
			}
			// wrap every footer line to the 40-character paper width
			String[] f = sb.toString().split("\n");
			for (int i = 0; i < f.length; i++) {
				// Cuts each line into 40-character pieces: a 95-character line prints as 40, 40
				// and 15 characters. An empty line runs the loop zero times and prints nothing, so
				// blank lines in the footer vanish.
				for (int l = 0; l < f[i].length(); l = l + 40) {
					String txt = f[i].substring(l, l + 40 < f[i].length() ? l + 40 : f[i].length());
					print(txt);
				}
			}

			// The paper feed and cut ends the printed paragon. Everything after this point only
			// updates counters and the journal and prints nothing.
			cutParagon(true);

			System.out.println("=====================================");
			// The whole printed paragon, including the feed lines, moves to the caller's journal
			// text. The fresh builder keeps the next document from repeating it.
			elj.append(paragon);
			paragon = new StringBuilder();

			// Adds the tax of rate A to Z1 and, outside training, to Z2. A null entry counts as
			// zero; the same pattern repeats for rates B to E.
			BigDecimal x = null;
			if(danX[0] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[0].getBigDecimal();
			}
			
			fm.setZ1VatADan(fm.getZ1VatADan().add(x));
			if (!fm.isTraining()) fm.setZ2VatADan(fm.getZ2VatADan().add(x));
			if(danX[1] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[1].getBigDecimal();
			}
			fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
			if(danX[2] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[2].getBigDecimal();
			}
			fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
			if(danX[3] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[3].getBigDecimal();
			}
			fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
			if(danX[4] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[4].getBigDecimal();
			}
			fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));

			// The net bases follow the same Z1/Z2 rule. calculateVat leaves zakladDaneX null for a
			// rate without amount, and these checks turn that null into zero.
			if(zakladDaneX[0] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[0].getBigDecimal();
			}
			fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
			if(zakladDaneX[1] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[1].getBigDecimal();
			}
			fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
			if(zakladDaneX[2] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[2].getBigDecimal();
			}
			fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
			if(zakladDaneX[3] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[3].getBigDecimal();
			}
			fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
			if(zakladDaneX[4] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[4].getBigDecimal();
			}
			fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
			
			
			// Training paragons never reach the grand totals, though they do reach the Z1 counters
			// above.
			if (!fm.isTraining()) {
				fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
				fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
				fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
			}

			// Each payment is added to its type's Z1 totals, and to Z2 outside training. Both
			// columns get the same amount in the primary currency. For a foreign payment of 20.00
			// at rate 25, Z1AtCurrency gains 20.00 and Z1 gains 0.80.
			for (int i = 0; i < payments.size(); i++) {
				Payment payment = payments.get(i);
				String obj = payment.getPaymentFmId() + "";
				PaymentType p = fmPayments.get(Long.parseLong(obj));
				if (payment.getCurrencyPayment() == null) {
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!fm.isTraining()) {
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				} else {
					// The converted amount is recomputed here the same way as in the check loop,
					// so both loops must use the same rule.
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!fm.isTraining()) {
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					}
					Number xx = null;
					if (payment.isInvertExchangeRate()) {
						xx = payment.getCurrencyPayment().multiply(
								payment.getCurrencyExchangeRate()).round(2);
					} else {
						xx = payment.getCurrencyPayment().divide(
								payment.getCurrencyExchangeRate()).round(2);
					}
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}
				p.save();
			}

			if (returnment.compareTo(Number.ZERO) != 0) {
				// Change is booked against payment type 16; its Z2 counters change only outside
				// training.
				PaymentType p = fmPayments.get(16L);
				// The change is removed from both columns of type 16, so that type's totals show
				// the cash kept rather than the cash handed over.
				p.setZ1(p.getZ1().subtract(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().subtract(returnment.getBigDecimal()));
				if (!fm.isTraining()) {
					p.setZ2(p.getZ2().subtract(returnment.getBigDecimal()));
					p.setZ2AtCurrency(p.getZ2AtCurrency().subtract(returnment.getBigDecimal()));
				}
				p.save();
			}

			// The Z1 paragon count also rises in training, which is why monthlyClosure refuses to
			// run until a daily closure follows any paragon.
			fm.incrementZ1Paragon();
			if (!fm.isTraining())
				fm.incrementZ2Paragon();

			// The per-paragon counters collected by the item methods are merged into the daily
			// counters in one step.
			fm.addZ1VoidCounter(xVoidCounter);
			fm.addZ1VoidAmount(xVoidAmount);
			fm.addZ1ReturnCounter(xReturnCounter);
			fm.addZ1ReturnAmount(xReturnAmount);
			fm.addZ1DiscountCounter(xDiscountCounter);
			fm.addZ1DiscountAmount(xDiscountAmount);
			fm.addZ1DiscountSubtotalCounter(xDiscountSubtotalCounter);
			fm.addZ1DiscountSubtotalAmount(xDiscountSubtotalAmount);
			fm.addZ1AdditionCounter(xAdditionCounter);
			fm.addZ1AdditionAmount(xAdditionAmount);
			fm.addZ1AdditionSubtotalCounter(xAdditionSubtotalCounter);
			fm.addZ1AdditionSubtotalAmount(xAdditionSubtotalAmount);

			// The monthly counters receive the same values only outside training.
			if (!fm.isTraining()) {
			fm.addZ2VoidCounter(xVoidCounter);
			fm.addZ2VoidAmount(xVoidAmount);
			fm.addZ2ReturnCounter(xReturnCounter);
			fm.addZ2ReturnAmount(xReturnAmount);
			fm.addZ2DiscountCounter(xDiscountCounter);
			fm.addZ2DiscountAmount(xDiscountAmount);
			fm.addZ2DiscountSubtotalCounter(xDiscountSubtotalCounter);
			fm.addZ2DiscountSubtotalAmount(xDiscountSubtotalAmount);
			fm.addZ2AdditionCounter(xAdditionCounter);
			fm.addZ2AdditionAmount(xAdditionAmount);
			fm.addZ2AdditionSubtotalCounter(xAdditionSubtotalCounter);
			fm.addZ2AdditionSubtotalAmount(xAdditionSubtotalAmount);
			}

			// One rounding event is counted per paragon whose total changed, with the signed
			// rounding amount.
			if (rounding.compareTo(Number.ZERO) != 0) {
				fm.addZ1RoundingCounter(1);
				fm.addZ1RoundingAmount(rounding);
				if (!fm.isTraining()) {
					fm.addZ2RoundingCounter(1);
					fm.addZ2RoundingAmount(rounding);
				}
			}

			// 2 = registration state
			fm.setFmState(Fm.FM_STATE_DAY_OPENED);
			// The paragon state and all counters become persistent here. clearXTax comes only
			// after this save, and the accumulators it zeroes are the ones added above.
			fm.save();

			// Resets the per-paragon totals so that calculateVat and the next paragon start from
			// zero.
			clearXTax();

			// Records the close in the paragon journal. Together with openParagon's record of type
			// 1 and destroyParagon's record of type 4, this is what the repeated-print lookups
			// rely on.
			Paragon journal = new Paragon();
			// 2 = close paragon
			journal.setActionType(2);
			// The count has already been incremented, so this is the number that was printed on
			// the paragon.
			journal.setParagonNumber(fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			// Writes the full content of elj to the journal file, not just this paragon, and so
			// writes whatever the caller had already put in the builder as well.
			if (fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			r = 0;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
		return r;
	}

    /**
     * Prints the Z1 report, hands its figures to data, resets every Z1 counter and the payment Z1
     * totals, and returns the fiscal memory to FM_STATE_FISCALIZED with training cleared. It is
     * allowed only while the day is open. The Z1 closure number advances only outside training.
     */
    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            }
            // data receives the Z1 values before they are reset, and data may be null when the
            // caller wants only the printout.
            if (data != null) {
                data.setGt1(new sk.tallemex.math.Number(fm.getGt1()));
                data.setGt2(new sk.tallemex.math.Number(fm.getGt2()));
                data.setGt3(new sk.tallemex.math.Number(fm.getGt3()));

                data.setSadzbaA(fm.getVatA());
                data.setZakladA(new sk.tallemex.math.Number(fm.getZ1VatAZdan()));
                data.setDphA(new sk.tallemex.math.Number(fm.getZ1VatADan()));
                data.setSadzbaB(fm.getVatB());
                data.setZakladB(new sk.tallemex.math.Number(fm.getZ1VatBZdan()));
                data.setDphB(new sk.tallemex.math.Number(fm.getZ1VatBDan()));
                data.setSadzbaC(fm.getVatC());
                data.setZakladC(new sk.tallemex.math.Number(fm.getZ1VatCZdan()));
                data.setDphC(new sk.tallemex.math.Number(fm.getZ1VatCDan()));
                data.setSadzbaD(fm.getVatD());
                data.setZakladD(new sk.tallemex.math.Number(fm.getZ1VatDZdan()));
                data.setDphD(new sk.tallemex.math.Number(fm.getZ1VatDDan()));
                data.setSadzbaE(fm.getVatE());
                data.setZakladE(new sk.tallemex.math.Number(fm.getZ1VatEZdan()));
                data.setDphE(new sk.tallemex.math.Number(fm.getZ1VatEDan()));

                data.setStornoPocet(fm.getZ1VoidCounter());
                data.setStorno(new sk.tallemex.math.Number(fm.getZ1VoidAmount()));
                data.setVratenePolozkyPocet(fm.getZ1ReturnCounter());
                data.setVratenePolozky(new sk.tallemex.math.Number(fm.getZ1ReturnAmount()));
                // The discount and addition counts and amounts given to data merge the item
                // variants with the subtotal variants.
                data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                data.setZlava(new sk.tallemex.math.Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                data.setPrirazka(new sk.tallemex.math.Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                data.setZaokruhlenie(new sk.tallemex.math.Number(fm.getZ1RoundingAmount()));
                data.setPocetDokladov(fm.getZ1ParagonCount());
            }

            // Two Closure1 records bracket the report: action 1 before printing and action 2 after
            // the reset. Outside training the second one carries the incremented closure number.
            Closure1 journal = new Closure1();
            journal.setActionType(1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            print("****************************************");
                // The title is centered on 40 columns: (40 - 18) / 2 = 11 leading spaces.
                String title = "FINANZBERICHT *Z1*";
                // centering text
                print("                                        ".substring(0, (40 - title.length())/2) + title);
            if (fm.isTraining()) {
                print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            print("****************************************");

            // A VAT payer shows the VAT id, otherwise the localized tax-id label and value. In
            // both cases the UID field shows the ICO.
            if (fm.isVatPayer()) {
                print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
            } else {
                print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
            }
            // The Z1 number shown is count + 1, the number this closure will take, while Z2 shows
            // the count as it stands.
            print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
            print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
            // grand totals
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

            // Each of the three blocks below prints one line per rate: turnover, then base, then
            // tax. An unset rate prints "--%" with 0.00 and is left out of the sum line.
            BigDecimal x;
            sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
            // turnover per VAT rate
            if (fm.getVatA() == null) {
                // 10 + 1 + 1 + 1 + 2 + 1 + 1 + 23 columns; "%3$2.0f%%" prints a rate of 19 as
                // "19%".
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0f));
            } else {
                // A null turnover counts as zero, both on its line and in the sum.
                x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0f));
            } else {
                x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0f));
            } else {
                x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0f));
            } else {
                x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0f));
            } else {
                x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            // The sum covers only the rates that are set.
            print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
            print("");
            // tax bases per VAT rate
            sum = sk.tallemex.math.Number.ZERO;
            if (fm.getVatA() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0f));
            } else {
                x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0f));
            } else {
                x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0f));
            } else {
                x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0f));
            } else {
                x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0f));
            } else {
                x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            // The sum line for the net bases, built the same way.
            print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
            print("");
            // taxes per VAT rate
            sum = sk.tallemex.math.Number.ZERO;
            if (fm.getVatA() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0f));
            } else {
                x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0f));
            } else {
                x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0f));
            } else {
                x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0f));
            } else {
                x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0f));
            } else {
                x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            // The total tax over all rates that are set.
            print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
            print("");
            // Other info
            sum = sk.tallemex.math.Number.ZERO;
            // The negative block adds voids, returns, item discounts and subtotal discounts. All
            // four are held as positive amounts, so the sum is positive too.
            print(String.format("%1$-17s", "STORNO ARTIKEL: ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
            sum = sum.add(fm.getZ1VoidAmount());
            print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
            sum = sum.add(fm.getZ1ReturnAmount());
            print(String.format("%1$-17s", "RABATT: ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
            sum = sum.add(fm.getZ1DiscountAmount());
            print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
            sum = sum.add(fm.getZ1DiscountSubtotalAmount());
            // The sum restarts after this line for the positive block of additions.
            print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") + String.format(" %1$16.2f", sum.getBigDecimal()));
            sum = sk.tallemex.math.Number.ZERO;
            print(String.format("%1$-17s", "ZUSÄT.: ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
            sum = sum.add(fm.getZ1AdditionAmount());
            print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
            sum = sum.add(fm.getZ1AdditionSubtotalAmount());
            // The positive block holds item additions plus subtotal additions.
            print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            // Destroyed paragons and rounding are printed on their own lines and fall into neither
            // sum.
            print(String.format("%1$-17s", "GESTRICHEN: ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
            print(String.format("%1$-17s", "ABGERUNDET: ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
            print("");
            // Payment types
            long[] ids = new long[] {
                 1L,
                 2L,
                 3L,
                 4L,
                 16L
            };
            // title
            print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));

            // print and reset the payment totals
            for (int i = 0; i < ids.length; i++) {
                // The loop covers the five fixed ids and assumes each has an entry in fmPayments.
                PaymentType p = fmPayments.get(ids[i]);
                String name = p.getName();
                // Names are cut to 10 characters, so "BEZAHLT CASH" prints as "BEZAHLT CA".
                if (name.length() > 10) {
                    name = name.substring(0, 10);
                }
                // The first amount column is the total in the paid currencies and the second the
                // total in the primary currency, under the currency header printed above.
                print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
                // Each payment type's Z1 totals are reset and saved inside this loop, before fm
                // itself is saved at the end. A PrinterException from the lines printed after the
                // loop returns with these totals already zeroed while fm's counters and state stay
                // as they were.
                p.setZ1(BigDecimal.ZERO);
                p.setZ1AtCurrency(BigDecimal.ZERO);
                p.save();
            }
            print("");
            // The paragon count printed is the Z1 value before the reset below.
            print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
            print("");
            print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));
            // The report text goes to elj exactly as a paragon does, so the journal file holds the
            // report too.
            cutParagon(true);
            // save to electronic journal
            elj.append(paragon);
            paragon = new StringBuilder();

            // A training-day closure does not advance the Z1 closure number, so the next report
            // shows the same number again.
            if (!fm.isTraining()) {
                fm.incrementZ1Closure();
            }

            // The Z1 tax and base totals, the paragon count and every adjustment counter are
            // cleared, and the next day starts from zero. The grand totals are not touched.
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

            // Clearing training here means the next OpenDay decides training for the new day.
            fm.setFmState(Fm.FM_STATE_FISCALIZED);
            fm.setTraining(false);
            fm.save();

            // save to ELJ
            if (fosElj != null) {
                try {
                    fosElj.write(elj.toString().getBytes());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }
	
	
	/**
	 * Reprints the lines of the last daily closure as stored by Closure1, framed by repeated-print
	 * markers. It is allowed in FM_STATE_FISCALIZED or FM_STATE_DAY_OPENED. Nothing is written to
	 * elj or the journal file, though each line still passes through print.
	 */
	@Override
	public long dailyClosureCopy() throws Exception {
		try
		{
			List<String> closure = null;
				
			// a copy of the last closure may be printed only in fiscal memory states 1 and 2
			if(fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED)
			{
				closure = Closure1.getLastClosure();
				print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				for (int i = 0; i < closure.size(); i++)
				{
					if(i % 5 == 4)
					{
						print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
					}
					print(closure.get(i));
				}
				print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				cutParagon(true);
				return FM_OK;
			}
			return FM_ERROR_34;
		}
		catch(PrinterException e)
		{
			return FM_ERROR_30;
		}
	}
	
	/**
	 * Prints the X1 interim report from the same Z1 counters, in the same layout as dailyClosure.
	 * It changes nothing: no reset, no closure record and no state change. It is allowed only
	 * while the day is open.
	 */
	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception
	{
		try
		{
			if(fm.getFmState() == Fm.FM_STATE_DAY_OPENED)
			{
				// The title has the same length as the Z1 title, so it is also indented 11 spaces.
				String title = "FINANZBERICHT *X1*";
				BigDecimal a;
				
				print("****************************************");
				print(("                                        ").substring(0, (40 - title.length()) / 2) + title);
				if(fm.isTraining())
				{
					print("*** " + getLocalizedString("paragon.training") + " ***");
				}
				print("****************************************");
				if(fm.isVatPayer())
				{
					print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
				}
				else
				{
					print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
				}
				// As in the Z1 report, the daily number shown is the count + 1 of the closure
				// still to come.
				print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ','0'));
				print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ','0'));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
				// The turnover, base and tax blocks below read the Z1 fields exactly as
				// dailyClosure does.
				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0.0F));
				}else{
					a = fm.getZ1VatAObrat()==null?BigDecimal.ZERO:fm.getZ1VatAObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBObrat()==null?BigDecimal.ZERO:fm.getZ1VatBObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCObrat()==null?BigDecimal.ZERO:fm.getZ1VatCObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDObrat()==null?BigDecimal.ZERO:fm.getZ1VatDObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEObrat()==null?BigDecimal.ZERO:fm.getZ1VatEObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
				print("");
				
				sum = sk.tallemex.math.Number.ZERO;
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0.0F));
				}else{
					a = fm.getZ1VatAZdan()==null?BigDecimal.ZERO:fm.getZ1VatAZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBZdan()==null?BigDecimal.ZERO:fm.getZ1VatBZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCZdan()==null?BigDecimal.ZERO:fm.getZ1VatCZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDZdan()==null?BigDecimal.ZERO:fm.getZ1VatDZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEZdan()==null?BigDecimal.ZERO:fm.getZ1VatEZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
				print("");
				
				sum = sk.tallemex.math.Number.ZERO;
				if(fm.getVatA() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0.0F));
				}else{
					a = fm.getZ1VatADan()==null?BigDecimal.ZERO:fm.getZ1VatADan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), a));
					sum = sum.add(a);
				}
				if(fm.getVatB() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0.0F));
				}else{
					a = fm.getZ1VatBDan()==null?BigDecimal.ZERO:fm.getZ1VatBDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), a));
					sum = sum.add(a);
				}
				if(fm.getVatC() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0.0F));
				}else{
					a = fm.getZ1VatCDan()==null?BigDecimal.ZERO:fm.getZ1VatCDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), a));
					sum = sum.add(a);
				}
				if(fm.getVatD() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0.0F));
				}else{
					a = fm.getZ1VatDDan()==null?BigDecimal.ZERO:fm.getZ1VatDDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), a));
					sum = sum.add(a);
				}
				if(fm.getVatE() == null){
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0.0F));
				}else{
					a = fm.getZ1VatEDan()==null?BigDecimal.ZERO:fm.getZ1VatEDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), a));
					sum = sum.add(a);
				}
				print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
				print("");
				
				sum = sk.tallemex.math.Number.ZERO;
				// The negative and positive blocks are summed the same way as in the Z1 report.
				print(String.format("%1$-17s", "STORNO ARTIKEL: ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
				sum = sum.add(fm.getZ1VoidAmount());
				print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
				sum = sum.add(fm.getZ1ReturnAmount());
				print(String.format("%1$-17s", "RABATT: ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
				sum = sum.add(fm.getZ1DiscountAmount());
				print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
				sum = sum.add(fm.getZ1DiscountSubtotalAmount());
				print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") +String.format(" %1$16.2f", sum.getBigDecimal()));
				
				sum = sk.tallemex.math.Number.ZERO;
				print(String.format("%1$-17s", "ZUSÄT.: ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
				sum = sum.add(fm.getZ1AdditionAmount());
				print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
				sum = sum.add(fm.getZ1AdditionSubtotalAmount());
				print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") +String.format(" %1$16.2f", sum.getBigDecimal()));
					
				print(String.format("%1$-17s", "GESTRICHEN: ") +String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
				print(String.format("%1$-17s", "ABGERUNDET: ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
				
				print("");

				// Primary Currency
				long [] ids = { 1, 2, 3, 4, 16 };
				
				// The empty header cells leave only the primary currency above the second amount
				// column.
				print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));
				for (int i=0; i < ids.length; i++ )
				{
					PaymentType p = fmPayments.get(ids[i]);
					
					String name = p.getName();
					if ( name.length() > 10 )
					{
						name = name.substring(0, 10);
					}
					// Only reads the payment totals, unlike dailyClosure, which resets them after
					// printing.
					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
				}

				print("");
				print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
				print("");
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())) , "MEN.:", fm.getPrimaryCurrency()));
				
				// The X1 text still goes to elj and to the journal file, though no counter
				// changes.
				cutParagon(true);
				elj.append(paragon);
				paragon = new StringBuilder();
				
				if ( fosElj != null )
				{
					try {
						fosElj.write(elj.toString().getBytes());
					} catch(IOException e)
					{	
						e.printStackTrace();
					}
				}
				return FM_OK;
			}
			return FM_ERROR_34;
		}
		catch(PrinterException e)
		{
			return FM_ERROR_30;
		}
	}
	
	/**
	 * closeParagon increments the count before it journals, so this is the number printed on the
	 * last closed paragon. It returns 0 after a daily closure.
	 */
	@Override
	public long getLastParagonNumber() throws Exception
	{
		return fm.getZ1ParagonCount();
	}
	
	@Override
	public String getLastParagonSN() throws Exception
	{
		return "";
	}
	
	@Override
	public String getLastParagonSN1() throws Exception
	{
		return "";
	}
	
	@Override
	public String getOrganizationDIC() throws Exception
	{
		return fm.getDic();
	}

	@Override
	public String getOrganizationDKP() throws Exception
	{
		return fm.getDkp();
	}
	
	@Override
	public String getOrganizationName() throws Exception
	{
		return null;
	}

	/**
	 * Must run before any receipt: it opens the serial port, reloads fm and fmPayments, repairs a
	 * stored open-document state, loads the VAT table, builds the item formats and opens the day's
	 * journal file. It prints a start-up slip that is not journaled. A PrinterException returns
	 * FM_ERROR_30, and later steps are skipped.
	 */
	@Override
	public long initFM() throws Exception {

		try {
		    
		    //=============================================================
		    // try to initialize printer
		    //=============================================================
		    
		    if(!setup.getBooleanProperty("PrinterEmulation", false)){
                // The port and speed come from setup. Emulation skips the serial port entirely,
                // and every later send is guarded by the same test.
                serial = new SerialDriver( getPort(), getBaudRate(), false );
                serial.openPort();
		    }

            //=============================================================
  		    // print initialization text
            //=============================================================

		    print("========================================",false);
	        print(description());
		    print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())),false);
			print(getLocalizedString("initialization.printer"),false);

            //=============================================================
            // initialize database
            //=============================================================

		    HibernateUtil.shutdown();

			// Creates the schema on a first run and closes it again so that the open below follows
			// the same path as on any later start.
			File f = new File("db_fm_at");
			if(!f.exists()) {
				HibernateUtil.init("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml");
		        HibernateUtil.shutdown();
				print(getLocalizedString("initialization.create_database"),false);
			}

			HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml");
			// Replaces the record loaded by the constructor with the latest one stored.
			fm = Fm.getLastItem();

            PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"),false);

			int fmState;
			String state = "";

			// check fm state
			switch(fmState = fm.getFmState()) {
				// States 1 and 2 only set the label; states 4 and 8 are changed back to the
				// day-open state before continuing.
				case 1:
					state = getLocalizedString("fm.state.fiscalized") + "[S" + fmState + "]";
					break;
				// A paragon still open when initFM runs is cancelled. The state returns to
				// FM_STATE_DAY_OPENED and a Paragon record of action 4 is stored, the same action
				// destroyParagon stores, but no destroyed-paragon counter is raised.
				case 4:
					state = getLocalizedString("fm.state.paragon_opened") + "[S" + fmState + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state, false);
					// rollback !!!
					fm.setFmState(Fm.FM_STATE_DAY_OPENED);
					fm.save();

					// store to journal
					Paragon journal = new Paragon();
					journal.setActionType(4);

					int ppc = fm.getZ1ParagonCount();
					// The cancelled paragon never got counted, so the record takes count + 1, the
					// number the next paragon will reuse.
					journal.setParagonNumber(ppc + 1);

					Timestamp paragonTime = new Timestamp( System.currentTimeMillis() );
					journal.setTime(paragonTime);

					int z1 = fm.getZ1ClosureCount();
					journal.setZ1(z1);

					int z2 = fm.getZ2ClosureCount();
					journal.setZ2(z2);

					journal.save();
					print(getLocalizedString("initialization.rollback_paragon"),false);

					// The label now says day opened, but fmState still holds the old code, so the
					// line reads "[S4]".
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";

					break;
				case 8:
					state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + fmState + "]";
					print(getLocalizedString("initialization.fm_state") + " " + state,false);
					// rollback !!!
					fm.setFmState(Fm.FM_STATE_DAY_OPENED);
					// The state is always set to day opened here, because lastFmState, which
					// closeInternalDocument would restore, is not stored.
					fm.save();
					print(getLocalizedString("initialization.rollback_internal_doc"),false);
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";
					break;
				case 2:
					state = getLocalizedString("fm.state.day_opened") + "[S" + fmState + "]";
					break;
				case 0:
					state = getLocalizedString("fm.state.not_initialized") + "[S" + fmState + "]";
					break;
			}

			// In the two repair cases the state line is printed twice: once with the old label and
			// once here with the new one.
			print(getLocalizedString("initialization.fm_state") + " " + state,false);

			if(fm.isTraining()) {
				print(getLocalizedString("initialization.training_mode"),false);
			}

			print("========================================",false);

			// Feeds and cuts the start-up slip without journaling the feed lines.
			cutParagon(false);

			// Fills vatTable, vatTableKoef and vatTableVat from fm. Item calls rely on these for
			// the VAT checks and calculateVat.
			loadVatFromFM();

			//=============================================================
			// create item format
			//=============================================================

			System.out.println("FM initialization ...");

			// Turns the brace placeholders into positional format specifiers whose numbers follow
			// the argument order used by itemSale, itemReturn and itemVoid.
			itemFormatLong = itemFormatSettingLong;
			// Doubling percent signs must come first; done after the placeholders it would also
			// double the "%" they introduce. A literal "%" in a setting therefore prints as
			// itself.
			itemFormatLong = itemFormatLong.replace("%", "%%");
			// Argument positions 1 to 8 are code, name, stock price, unit price, amount, total
			// price, VAT letter and unit. The short setting becomes "%2$-20.20s %8$-3.3s %6$11.2f
			// %7$3.3s".
			itemFormatLong = itemFormatLong.replace("{CommodityCode}", "%1$");
			itemFormatLong = itemFormatLong.replace("{CommodityName}", "%2$");
			itemFormatLong = itemFormatLong.replace("{StockPrice}", "%3$");
			itemFormatLong = itemFormatLong.replace("{UnitPrice}", "%4$");
			itemFormatLong = itemFormatLong.replace("{Amount}", "%5$");
			itemFormatLong = itemFormatLong.replace("{TotalPrice}", "%6$");
			itemFormatLong = itemFormatLong.replace("{Vat}", "%7$");
			itemFormatLong = itemFormatLong.replace("{Unit}", "%8$");

			System.out.println("Long format: " + itemFormatLong);

			// The short format goes through the same steps.
			itemFormatShort = itemFormatSettingShort;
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

            //=============================================================
            // open electronic journal (if possible)
            //=============================================================

			File journalDir = new File("fm.journal");
			// The journal files live in the fm.journal directory, which is created on demand.
			if (!journalDir.exists()) {
				journalDir.mkdirs();
			}

			// This local pattern hides the shared sdf. The file name takes the date of the initFM
			// call, and every write until the next initFM goes to that file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String journalFileName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			
			// A stream from an earlier initFM is closed first. Any failure is only printed and
			// leaves fosElj null, so the closing methods then skip the file write.
			try {
	            if (fosElj != null) {
	                fosElj.close();
	                fosElj = null;
	            }
	            // Append mode keeps earlier documents when initFM runs again on the same day.
	            fosElj = new FileOutputStream(new File(journalDir, journalFileName), true); 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			

	        return FM_OK;
		}
		catch (PrinterException pe) {
		    return FM_ERROR_30;
		}
	}

	/**
	 * Prints the X2 interim report from the Z2 counters in the same layout as the daily reports,
	 * without resetting anything. It is allowed in FM_STATE_FISCALIZED or FM_STATE_DAY_OPENED. It
	 * returns 0 on success.
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		long ret = 0;

		try {
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return FM_ERROR_34;
			}

			print("****************************************");
			String s = "FINANZBERICHT *X2*";
			print("                                        ".substring(0, (40 - s.length()) / 2) + s);

			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");

			if (fm.isVatPayer()) {
				print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
			}

			// Here the daily number is the count as it stands and the monthly number is count + 1,
			// the closure still to come.
			print(getLocalizedString("report.z1") + ": " + (String.format("%1$6s", fm.getZ1ClosureCount()).replace(" ", "0")));
			print(getLocalizedString("report.z2") + ": " + (String.format("%1$6s", fm.getZ2ClosureCount()+1).replace(" ", "0")));

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0.0f));
			} else {
				// The rate lines read the Z2 turnover; a null value counts as zero, as in the
				// daily reports.
				BigDecimal value = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", "STORNO ARTIKEL: ") + (String.format("%1$6s", fm.getZ2VoidCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2VoidAmount()));
			sum = sum.add(fm.getZ2VoidAmount());
			print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + (String.format("%1$6s", fm.getZ2ReturnCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2ReturnAmount()));
			sum = sum.add(fm.getZ2ReturnAmount());
			print(String.format("%1$-17s", "RABATT: ") + (String.format("%1$6s", fm.getZ2DiscountCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DiscountAmount()));
			sum = sum.add(fm.getZ2DiscountAmount());
			print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + (String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());
			print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") + String.format(" %1$16.2f", sum.getBigDecimal()));

			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", "ZUSÄT.: ") + (String.format("%1$6s", fm.getZ2AdditionCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2AdditionAmount()));
			sum = sum.add(fm.getZ2AdditionAmount());
			print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + (String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());
			print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			print(String.format("%1$-17s", "GESTRICHEN: ") + (String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount()));
			print(String.format("%1$-17s", "ABGERUNDET: ") + (String.format("%1$6s", fm.getZ2RoundingCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2RoundingAmount()));

			print("");

			// The same five payment ids as the other reports, listing the Z2 totals.
			long[] payments = {1,2,3,4,16};

			print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));

			for (int i = 0; i < payments.length; i++) {
				PaymentType p = fmPayments.get(payments[i]);
				s = p.getName();
				if (s.length() > 10) {
					s = s.substring(0, 10);
				}
				// Only reads the Z2 payment totals; monthlyClosure resets them.
				print(String.format("%1$-10s %2$14.2f %3$14.2f", s, p.getZ2AtCurrency(), p.getZ2())); 
			}

			print("");
			
			print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + (String.format("%1$6s", fm.getZ2ParagonCount()).replace(" ", "0")));
			
			print("");

			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));

			cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();

			if (fosElj != null) {
				try {
					
					fosElj.write(elj.toString().getBytes());
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (PrinterException e) {
			// 48 is 0x30, the same value as FM_ERROR_30 returned by the other methods on a printer
			// failure.
			ret = 48;
		}

		// ret keeps its initial 0, equal to FM_OK, on success.
		return ret;

	}
	
	/**
	 * Prints the Z2 report, resets every Z2 counter and the payment Z2 totals, advances the Z2
	 * closure number and leaves FM_STATE_FISCALIZED. It is allowed only when no paragon has been
	 * counted in Z1 since the last daily closure. Unlike dailyClosure, it advances the closure
	 * number in training too and leaves the training flag unchanged.
	 */
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {
		try {
			// The two refusals return the same FM_ERROR_34, whether the state is wrong or a daily
			// closure is still due.
			if (!(fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED)) {
				return FM_ERROR_34;
			} else if (fm.getZ1ParagonCount() > 0) {
				return FM_ERROR_34;
			} else {
				// Closure2 records bracket the report: action 1 before printing, action 2 after
				// the reset, the second one carrying the incremented Z2 number.
				Closure2 journal = new Closure2();
				journal.setActionType(1);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				
				print("****************************************");
				String title = "FINANZBERICHT *Z2*";
				// centre the title on a 40 character line
				print(new StringBuilder("                                        ".substring(0, (40 - title.length()) / 2)).append(title).toString());
				if (fm.isTraining()) {
					print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
				}
				print("****************************************");
				if (fm.isVatPayer()) {
					print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
				} else {
					print(String.format(new StringBuilder(getLocalizedString("report.dic")).append(": %1$-12.12s UID: %2$-14.14s").toString(), fm.getDic(), fm.getIco()));
				}

				print(new StringBuilder(getLocalizedString("report.z1")).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());
				// The monthly number shown is count + 1, the number this closure takes at
				// incrementZ2Closure.
				print(new StringBuilder(getLocalizedString("report.z2")).append(": ").append(String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0')).toString());

				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
				
				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
				
				// Each rate block prints the Z2 value, with a null value shown as 0.00 and an
				// unset rate shown as "--%".
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatAObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatAObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), x));

					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatEObrat() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEObrat();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatAZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatAZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatEZdan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEZdan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatADan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatADan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}
				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatBDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatBDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}
				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatCDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatCDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}
				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', Float.valueOf(0)));
				} else {
					BigDecimal x;
					if (fm.getZ2VatDDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatDDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}
				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', Float.valueOf(0)));
				} else {
					BigDecimal x;
					
					if (fm.getZ2VatEDan() == null) {
						x = BigDecimal.ZERO;
					} else {
						x = fm.getZ2VatEDan();
					}
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));

				print("");

				sum = sk.tallemex.math.Number.ZERO;
				print(new StringBuilder(String.format("%1$-17s", "STORNO ARTIKEL: ")).append(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
				sum = sum.add(fm.getZ2VoidAmount());

				print(new StringBuilder(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ")).append(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
				sum = sum.add(fm.getZ2ReturnAmount());

				print(new StringBuilder(String.format("%1$-17s", "RABATT: ")).append(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
				sum = sum.add(fm.getZ2DiscountAmount());
				
				print(new StringBuilder(String.format("%1$-17s", "RABATT ZWIS.RECH:")).append(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
				sum = sum.add(fm.getZ2DiscountSubtotalAmount());

				print(new StringBuilder(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:")).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

				sum = sk.tallemex.math.Number.ZERO;
				print(new StringBuilder(String.format("%1$-17s", "ZUSÄT.: ")).append(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
				sum = sum.add(fm.getZ2AdditionAmount());

				print(new StringBuilder(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ")).append(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
				sum = sum.add(fm.getZ2AdditionSubtotalAmount());
				
				print(new StringBuilder(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ")).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());


				print(new StringBuilder(String.format("%1$-17s", "GESTRICHEN: ")).append(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());
				
				print(new StringBuilder(String.format("%1$-17s", "ABGERUNDET: ")).append(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());
				print("");

				// payment types listed on the report
				long [] ids = new long[] { 1l, 2l, 3l, 4l, 16l};
				print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));
				for (int i = 0; i < ids.length; i++) {
					PaymentType p = fmPayments.get(ids[i]);
					String name = p.getName();

					if (name.length() > 10) {
						name = name.substring(0, 10);
					}

					// Prints the Z2 totals per payment type before the reset below.
					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
					
					// RESET
					p.setZ2(BigDecimal.ZERO);
					// Each type is saved inside the loop, so the payment totals are already zero
					// if a later printed line fails.
					p.setZ2AtCurrency(BigDecimal.ZERO);
					p.save();
				}
				
				print("");
				print(new StringBuilder(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ")).append(String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')).toString());
				print("");
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));
				
				cutParagon(true);
				
				elj.append(paragon);
				paragon = new StringBuilder();
				
				// The closure number goes up before the end record is written, so the record
				// carries the new number.
				fm.incrementZ2Closure();
				// RESET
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
				
				journal = new Closure2();
				journal.setActionType(2);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				
				// The state becomes FM_STATE_FISCALIZED even when the day was open, so sales need
				// another OpenDay afterwards.
				fm.setFmState(Fm.FM_STATE_FISCALIZED);
				fm.save();

				if (fosElj != null) {
					try {
						fosElj.write(elj.toString().getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				return FM_OK;
			}
		} catch (PrinterException e) {
			// As in the other reports, only a PrinterException is turned into FM_ERROR_30.
			return FM_ERROR_30;
		}
	}

	/**
	 * Reprints the lines of the last monthly closure from Closure2 with the same marker every
	 * fifth line as dailyClosureCopy. It checks the same states and touches no counters.
	 */
	@Override
	public long monthlyClosureCopy() throws Exception {
		try {
			if (!(fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED)) {
				return FM_ERROR_34;
			} else {
				// Only the stored lines are reprinted; no current counters are read.
				List<String> closure = Closure2.getLastClosure();
				print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
				for (int i = 0; i < closure.size(); i++) {
					if (i % 5 == 4) {
						print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
					}
					print(closure.get(i));
				}
				print(new StringBuilder("!!! ").append(getLocalizedString("report.repeated_print")).append(" !!!").toString());
				cutParagon(true);
				return FM_OK;
			}
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}


    /**
     * Starts a paragon: it checks that the day is open, raises the state to
     * FM_STATE_PARAGON_OPENED, stores a journal record, prints the headers and column titles, and
     * clears the per-paragon totals. Training comes from fm.isTraining() as fixed by OpenDay, and
     * the training, receiptNumber and pos arguments do not change what is printed.
     */
    @Override
    public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header, Customer customer)
            throws Exception {
        try {
            // Only an open day with no paragon or internal document in progress may start a
            // paragon.
            if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            }

		/*
		 SW FM nepodporuje vratenie majetku
		 */
            if (refundAsset) {
                // The text above states, in Slovak, that this software fiscal memory does not
                // support asset refunds.
                return FM_NOT_SUPPORTED_OPERATION;
            }

            // Vzniká doklad povyšuj FM stav
            fm.setFmState(Fm.FM_STATE_PARAGON_OPENED);

            // Kept in fields for closeParagon's footer, so they belong to this paragon until the
            // next openParagon.
            this.customer = customer;
            this.referent = referent;

            // The state is saved before anything is printed. A printer failure below therefore
            // leaves a stored open paragon, which destroyParagon, or initFM's repair on the next
            // start, takes back.
            fm.save();

            //vytvor blok
            Paragon journal = new Paragon();
            journal.setActionType(1);
            // The number is count + 1, the one closeParagon will print and journal.
            journal.setParagonNumber(fm.getZ1ParagonCount()+1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // The stored header is printed line by line, followed by the header the caller passed.
            String[] line = fm.getHeader().split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            line = header.split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            // hlavicka
            print("");

            // Only the non-null customer fields are printed, each on its own line, and a blank
            // line follows the block.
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

            // The training banner starts every training paragon and also frames its VAT
            // recapitulation at close.
            if (fm.isTraining()) {
                print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            print("WARE NAME");
            print("EINH.PREIS  ANZAHL        SUMME     MWST");
            print("----------------------------------------");

            // Reset last, so that totals left from a previous document cannot leak into this
            // paragon. It is skipped only when printing fails.
            clearXTax();
        } catch (PrinterException ex) {
            // A failure returns FM_ERROR_30 with the state already stored as paragon opened.
            return FM_ERROR_30;
        }

        // OK
        return FM_OK;
    }


    /**
     * Sends one of two fixed device commands for shuffle numbers 1 and 2; the two commands differ
     * only in their third byte. Other numbers and emulation mode send nothing, and the call still
     * returns FM_OK.
     */
    @Override
    public long openShuffle(int shuffleNumber) throws Exception {
        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            if (shuffleNumber == 1) {
                serial.send(new byte[]{0x1b, 0x70, '0', '7', 'y'});
            }
            if (shuffleNumber == 2) {
                serial.send(new byte[]{0x1b, 0x70, '1', '7', 'y'});
            }
        }

        return FM_OK;
    }

    /**
     * Prints free text inside an open paragon, where it is journaled like any other line.
     */
    @Override
    public long printNoFMText(String text) throws Exception {
        try {
            //Vypís texto pokial je zacaty negrafický doklad
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            print(text);

            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Feeds rowCount blank lines, each one journaled. A count of zero or less prints nothing.
     */
    @Override
    public long printPullPaper(long rowCount) throws Exception {
        //Vypis riadkov papiera
        try {
            for (int i = 0; i < rowCount; i++) {
                print("");
            }
            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Reprints a journaled paragon found by date and number, framed by markers placed as in
     * dailyClosureCopy. serialNumber plays no part in the lookup. It is allowed outside an open
     * paragon or internal document.
     */
    @Override
    public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            }

            // The paragon lines come from the stored journal, not from the current paragon buffer.
            List<String> paragon = Paragon.getParagon(date, paragonNumber);

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if (i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            cutParagon(true);

            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * The same as repeatedPrintLastParagon.
     */
    @Override
    public long repeatedPrint() throws Exception {
        // Opakovany tlac posledneho dokladu
        return repeatedPrintLastParagon();
    }

    /**
     * Queries the printer's status bytes in the same order and with the same bit tests as print,
     * but returns FM_ERROR_30 instead of throwing. Emulation mode always reports FM_OK.
     */
    @Override
    public long testFM() throws Exception {
        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            byte status;

            // Status information 1
            serial.send(new byte[]{0x10, 0x04, 0x01});
            // The second status query is made only when bit 0x08 of the first reply is set. Its
            // bits 0x04, 0x08, 0x20 and 0x40 are the conditions that print's comments describe.
            status = serial.read();
            if ((status & 0x08) == 0x08) {
                // Status information 2
                serial.send(new byte[]{0x10, 0x04, 0x02});
                status = serial.read();
                if ((status & 0x04) == 0x04) {
                    return FM_ERROR_30;
                }
                if ((status & 0x08) == 0x08) {
                    return FM_ERROR_30;
                }
                if ((status & 0x20) == 0x20) {
                    return FM_ERROR_30;
                }
                if ((status & 0x40) == 0x40) {
                    return FM_ERROR_30;
                }
            }

            // Status information 3
            serial.send(new byte[]{0x10, 0x04, 0x03});
            // The third reply is read to keep the exchange in step with the device, but it is not
            // tested.
            status = serial.read();

            // Status information 4
            serial.send(new byte[]{0x10, 0x04, 0x04});
            // The fourth reply fails the test only when both bits 0x04 and 0x08 are set.
            status = serial.read();
            // Paper sensors = 0b00001100
            if ((status & 0x0C) == 0x0C) {
                return FM_ERROR_30;
            }
        }
        return FM_OK;
    }

    /**
     * Releases the serial port, flushes and closes the journal file, and shuts Hibernate down. The
     * fields keep their references, so initFM must run again before printing.
     */
    @Override
    public long unloadFM() throws Exception {
        System.out.println("unload all FM libraries");

        // The null test covers emulation runs and runs in which initFM never opened a port.
        if (!setup.getBooleanProperty("PrinterEmulation", false) && serial != null) {
            serial.closePort();
        }

        // The flush before the close pushes out any buffered journal bytes.
        if (fosElj != null) {
            fosElj.flush();
            fosElj.close();
        }

        HibernateUtil.shutdown();

        return FM_OK;
    }

    /**
     * Shows the configuration dialog seeded with the current settings. It stores the changed
     * settings to the configuration file only when the dialog is confirmed, and returns true only
     * when that store succeeds.
     */
    @Override
    public boolean runSetup() {
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);

        // The port is kept as "COM<n>": substring(3) turns "COM12" into 12 for the dialog, and the
        // save below rebuilds the text.
        String comPort = setup.getProperty("CommunicationPort", "COM1");
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        cc.setOnlyEmulation(false);

        // A cancelled dialog returns false and changes nothing.
        if (cc.runDialog()) {

            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", cc.getBaudRate() + "");
            setup.setProperty("PrinterEmulation", cc.isPrinterEmulation() + "");
            try {
                // try-with-resources closes the file even when storeToXML throws. The failure is
                // then shown to the user and false is returned.
                try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + "fm_sw_at.config")) {
                    setup.storeToXML(out, "");
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                MsgUtils.error(ex.getMessage());
            }
        }

        return false;
    }

    /**
     * Sets the defaults first and overlays the XML file. A missing or unreadable file silently
     * leaves the defaults in place.
     */
    @Override
    public void loadSetup() {
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");

        try {
            setup.loadFromXML(new FileInputStream("configuration" + File.separator + "fm_sw_at.config"));
        } catch (Exception ex) {
        }
    }


    @Override
    public String description() {
        return "SW FM AT";
    }


    /**
     * Rounds any total to the 0.01 step of ROUNDED_COIN.
     */
    @Override
    public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number totalPrice) {
        //round to the nearest coins
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    /**
     * Matches the five payment ids, 1, 2, 3, 4 and 16, that the reports list.
     */
    @Override
    public int getPaymentsTypeCount() {
        return 5;
    }

    /**
     * Returns the current daily count, the number of the last closure made outside training.
     */
    @Override
    public long getLastDailyClosureNumber() throws Exception {
        return fm.getZ1ClosureCount();
    }

    /**
     * Returns the current monthly count, advanced by every monthlyClosure.
     */
    @Override
    public long getLastMonthlyClosureNumber() throws Exception {
        return fm.getZ2ClosureCount();
    }

    @Override
    public long getOkStatus() {
        return FM_OK;
    }

    /**
     * Always reports ready. testFM is what actually queries the printer.
     */
    @Override
    public long isFMReady() throws Exception {
        return FM_OK;
    }

    /**
     * The bundle is fetched for the "cs" locale whatever locale is passed. The "sk" locale is used
     * only when that lookup throws.
     */
    @Override
    public void setLocale(Locale locale) {
        try {
            locale = new Locale("cs");
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
        } catch (Exception ex) {
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
        // NEPODPOROVANE
        return false;
    }

    /**
     * Reprints the last journaled paragon with the same markers and state rule as the dated
     * repeatedPrint.
     */
    @Override
    public long repeatedPrintLastParagon() throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            }

            List<String> paragon = Paragon.getLastParagon();

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if (i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            cutParagon(true);

            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Does nothing and reports success; getTime returns the system clock.
     */
    @Override
    public long setDate(Date date) throws Exception {
        return FM_OK;
    }

    /**
     * Prints a discount (negative) or addition (positive or zero) bound to one VAT rate. It adds
     * the signed amount to that rate's total, to totalPriceX and to xGt2 and xGt3, then recomputes
     * the tax arrays. For example, -1.50 at rate A lowers spoluX[0] by 1.50 and adds 1.50 to
     * xDiscountAmount.
     */
    @Override
    public long itemDiscount(String text, sk.tallemex.math.Number discount, sk.tallemex.math.Number vat) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            // An unknown rate throws rather than returning a status code, so the caller sees an
            // exception.
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            // The letter printed comes from vatTable, while the rate's total is chosen by the
            // comparison chain below.
            String vatChar = vatTable.get(vat.floatValue());

            // nazov polozky
            if (text.length() > 24) {
                // The text is cut to the 24 columns of discountFormatSetting.
                text = text.substring(0, 24);
            }

            print(String.format(discountFormatSetting, text, discount.toString(2), vatChar));


            // Each rate is compared as a float. Only rate B is checked for null first, and the
            // first equal rate in A to E order receives the amount.
            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].add(discount);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].add(discount);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].add(discount);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].add(discount);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].add(discount);
            }
            // A zero amount counts as an addition.
            if (discount.compareTo(sk.tallemex.math.Number.ZERO) < 0) { //discount
                xDiscountCounter++;
                xDiscountAmount = xDiscountAmount.add(discount.negate());
            } else { //addition
                xAdditionCounter++;
                xAdditionAmount = xAdditionAmount.add(discount);
            }

            // A discount does not change xGt1, which holds sales only.
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);

            totalPriceX = totalPriceX.add(discount);

            // Called to refresh danX, zakladDaneX and spoluZaokX; the returned rounding is not
            // used here.
            calculateVat(totalPriceX);

            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Prints a returned item with negated amount and price, subtracts its price from the rate
     * total and from the running total, lowers xGt2 and xGt3, and counts a return. totalPrice is
     * expected as a positive value; the negation happens here.
     */
    @Override
    public long itemReturn(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            // Unit price and amount are widened only for display. For example, 5 prints as "5.00"
            // and an amount of 1 prints as "-1.000".
            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            // The amount is shown negated so that the line reads as a return.
            BigDecimal amountNumber = amount.negate().getBigDecimal();

            // A scale already above two is kept, so a price such as 1.2345 keeps four decimals.
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.negate().getBigDecimal(), vatChar, unit
            };

            // The one-line short format is used only for names of at most 20 characters with an
            // amount of exactly 1. Any weighed amount, such as 0.5, uses the long format.
            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            // The return is taken off the first rate whose value equals vat, in the same order as
            // itemSale.
            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            // The return amount is stored positive, as given, for the Z counters.
            xReturnCounter++;
            xReturnAmount = xReturnAmount.add(totalPrice);

            // Returns lower the net grand total and the adjustment total, but not the sales total.
            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);

            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return FM_OK;

        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Container returns are printed and counted exactly like item returns.
     */
    @Override
    public long containerReturn(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);
    }

    /**
     * Prints a sold item and adds its total price to the matching rate, to the running total and
     * to xGt1 and xGt2. Items can be added only between openParagon and closeParagon.
     */
    @Override
    public long itemSale(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.getBigDecimal();

            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.getBigDecimal(), vatChar, unit
            };

            // The same short or long choice as for returns, with the values printed as positive.
            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            // The sale goes to the first rate, A to E, whose float value equals vat.
            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].add(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].add(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].add(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].add(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].add(totalPrice);
            }

            // Sales are the only source of xGt1 and do not change xGt3.
            xGt1 = xGt1.add(totalPrice);
            xGt2 = xGt2.add(totalPrice);

            totalPriceX = totalPriceX.add(totalPrice);

            calculateVat(totalPriceX);

            return FM_OK;

        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Prints a voided item like a return, with negated values, subtracts it in the same places,
     * and counts it under voids instead of returns.
     */
    @Override
    public long itemVoid(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.negate().getBigDecimal();

            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.negate().getBigDecimal(), vatChar, unit
            };

            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            // Void amounts are kept positive, as passed, for the Z counters.
            xVoidCounter++;
            xVoidAmount = xVoidAmount.add(totalPrice);

            // Like a return, a void lowers xGt2 and xGt3 and leaves xGt1 unchanged.
            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);

            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return FM_OK;

        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

    /**
     * Prints the running totalPriceX as the subtotal. The description, subtotal and type arguments
     * do not change what is printed.
     */
    @Override
    public long subtotal(String description, sk.tallemex.math.Number subtotal, int type) throws Exception {
        try {
            //Tlac medzisuctu dokladu
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            // totalPriceX is shown with two decimals in the 11-column field of
            // subtotalFormatSetting.
            print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));


            return FM_OK;
        } catch (PrinterException ex) {
            return FM_ERROR_30;
        }
    }

	/**
	 * Spreads a signed subtotal discount or addition over the rates in proportion to their current
	 * totals. The remainder goes to the last rate that has a nonzero total, so the per-rate shares
	 * always add up to the full amount.
	 */
	@Override
	public long subtotalDiscount(String subtotalDiscountText, Number subtotalDiscountAmount)
			throws Exception {

		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
				return FM_ERROR_34;
			}

			// The text is cut to fit the 24-column field; the VAT column stays empty because no
			// single rate applies.
			if (subtotalDiscountText.length() > 24) {
				subtotalDiscountText = subtotalDiscountText.substring(0, 24);
			}

			print(String.format(discountFormatSetting, subtotalDiscountText,
					subtotalDiscountAmount.toString(2), ""));

			// max ends as the index of the last rate with a nonzero total. When all totals are
			// zero it stays 0, and the whole amount goes to rate A.
			int i = 0, max = 0;
			for (i = 0; i < 5; i++) {
				if (spoluX[i].compareTo(Number.ZERO) != 0) {
					max = i;
				}
			}
			// gtDiffNeed tracks what is still to be assigned after each rounded share.
			Number gtDiffNeed = subtotalDiscountAmount;
			Number gtRowNeed;

			// spread the discount proportionally; the last used row takes the remainder
			for (i = 0; i < 5; i++) {
				// With rate totals A = 60.00 and B = 40.00, a total of 100.00 and -10.00 to
				// spread, A gets 60/100 × -10 = -6.00 and becomes 54.00. B, the last used rate,
				// takes the remaining -4.00 and becomes 36.00.
				if (max == i) {
					spoluX[i] = spoluX[i].add(gtDiffNeed);
					break;
				} else {
					// Each share is rounded to cents, and the last rate absorbs the rounding
					// difference, which keeps the rate totals equal to totalPriceX.
					gtRowNeed = spoluX[i].divide(totalPriceX)
							.multiply(subtotalDiscountAmount).round(2);
					spoluX[i] = spoluX[i].add(gtRowNeed);
					gtDiffNeed = gtDiffNeed.subtract(gtRowNeed);
				}
			}

			// Negative amounts count as subtotal discounts and are stored positive; zero and
			// positive amounts count as subtotal additions.
			if (subtotalDiscountAmount.compareTo(Number.ZERO) < 0) {
				xDiscountSubtotalCounter++;
				xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(subtotalDiscountAmount.negate());
			} else {
				xAdditionSubtotalCounter++;
				xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(subtotalDiscountAmount);
			}
			// Like an item discount, this changes xGt2 and xGt3 but not xGt1.
			xGt2 = xGt2.add(subtotalDiscountAmount);
			xGt3 = xGt3.add(subtotalDiscountAmount);
			totalPriceX = totalPriceX.add(subtotalDiscountAmount);

			calculateVat(totalPriceX);

			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public boolean isSubtotalEmulated() {
		return false;
	}


	/**
	 * Cancels the open paragon. It prints the cancel text, books the running total as a destroyed
	 * paragon and returns to the day-open state. The paragon number is not used up, so the next
	 * paragon reuses it.
	 */
	@Override
	public long destroyParagon(String message) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
				return FM_ERROR_34;
			}

			// The cancel text and the message are still printed and journaled to JournalText
			// before the buffer is dropped.
			print(getLocalizedString("paragon.canceled"));
			print(message);

			cutParagon(true);
			// The cancelled paragon's text never reaches elj or the journal file, because the
			// buffer is replaced without being appended.
			paragon = new StringBuilder();

			// Destroying a paragon moves the state from 4 back to 2 and counts it in Z1 and,
			// outside training, in Z2.
			fm.setFmState(Fm.FM_STATE_DAY_OPENED);
			fm.addZ1DestroyedParagonCounter(1);
			// totalPriceX must be read before clearXTax below sets it to zero.
			fm.addZ1DestroyedParagonAmount(totalPriceX);
			if (!fm.isTraining()) {
				fm.addZ2DestroyedParagonCounter(1);
				fm.addZ2DestroyedParagonAmount(totalPriceX);
			}
			fm.save();

			// Resets the per-paragon totals so that the next paragon starts clean.
			clearXTax();

			Paragon p = new Paragon();
			p.setActionType(4);
			// The record takes count + 1 because the count did not rise for the cancelled paragon.
			p.setParagonNumber(fm.getZ1ParagonCount() + 1);
			p.setTime(new Timestamp(System.currentTimeMillis()));
			p.setZ1(fm.getZ1ClosureCount());
			p.setZ2(fm.getZ2ClosureCount());
			p.save();

			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Ends an internal document, appends its text to elj and the journal file, and restores the
	 * state that openInternalDocument saved in lastFmState.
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
			// lastFmState lives only in this object. If the process restarts, initFM instead sets
			// the state straight to day opened.
			fm.setFmState(lastFmState);
			fm.save();

			if (fosElj != null) {
				try {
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
	 * Begins a non-fiscal internal document, optionally with the stored header. It has no state
	 * check, and it remembers the state held before it for closeInternalDocument.
	 */
	@Override
	public long openInternalDocument(boolean printHeader) throws Exception {
		try {
			// Each call overwrites the saved state. A second call before closing would save the
			// internal-document state itself.
			lastFmState = fm.getFmState();
			// The begin marker is printed before the state changes, so a printer failure leaves
			// the state as it was.
			print("!!! " + getLocalizedString("internal_document.begin") + " !!!");

			if (printHeader) {
				String[] line = fm.getHeader().split("\n");
				for (int i = 0; i < line.length; i++) {
					print(line[i]);
				}
			}

			// Saved, so that initFM finds an internal document still open after a restart and
			// resets it to day opened.
			fm.setFmState(Fm.FM_STATE_INTERNAL_DOC_OPENED);
			fm.save();

			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Prints free text only while an internal document is open.
	 */
	@Override
	public long printInternalDocumentText(String text) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) {
				return FM_ERROR_34;
			}

			print(text);

			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Builds the text financial report "X01" (Z1 counters) or "X02" (Z2 counters),
	 * one record per line, separated by CRLF.
	 * <pre>
	 *   E31 - serial number, ICO, IC DPH or DIC, DKP
	 *   E11 - closure counts
	 *   011 - GT1, GT2, GT3
	 *   13x/14x - VAT rate, turnover, tax, tax base for rates A to E
	 *   1A2/1A3 - additions, discounts, subtotal additions, subtotal discounts (amount; count)
	 *   1B2/1B3 - voids, returns, destroyed paragons, rounding (amount; count)
	 *   E21 - next paragon number
	 *   E51 - date and time ddMMyyyy;HHmmss
	 * </pre>
	 */
	@Override
	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// Allowed only while the day is open. An unknown reportCode leaves data unchanged and
		// still returns FM_OK.
		if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
			return FM_ERROR_34;
		} else {

			// The E51 record gives the day, month and four-digit year, a semicolon, then hour,
			// minute and second.
			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy;HHmmss");

			// "X01" reports the Z1 counters with records 131 to 135, 1A2 and 1B2, and "X02"
			// reports the Z2 counters with 141 to 145, 1A3 and 1B3.
			if (reportCode.equals("X01")) {
				StringBuilder s = new StringBuilder();

				// The fourth field holds the VAT id for a VAT payer and otherwise the tax id,
				// matching the printed reports.
				s.append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";").append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp());
				data.append(s.toString());
				data.append("\r\n");

				// Both closure counts appear as stored, without the + 1 used on printed reports.
				s = new StringBuilder("E11;");
				s.append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount());
				data.append(s.toString());
				data.append("\r\n");

				// The grand totals appear with BigDecimal.toString, at whatever scale they are
				// stored.
				s = new StringBuilder("011;");
				s.append(fm.getGt1().toString()).append(";").append(fm.getGt2().toString()).append(";").append(fm.getGt3().toString());
				data.append(s.toString());
				data.append("\r\n");

				// An unset rate appears as "0.00"; a set rate appears through the Float's own
				// string form, such as "19.0".
				s = new StringBuilder("131;");
				s.append((fm.getVatA() == null ? "0.00" : (Object) fm.getVatA())).append(";").append(fm.getZ1VatAObrat().toString()).append(
				";").append(fm.getZ1VatADan().toString()).append(";").append(fm.getZ1VatAZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("132;");
				s.append((fm.getVatB() == null ? "0.00" : (Object) fm.getVatB())).append(";").append(fm.getZ1VatBObrat().toString()).append(
				";").append(fm.getZ1VatBDan().toString()).append(";").append(fm.getZ1VatBZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("133;");
				s.append((fm.getVatC() == null ? "0.00" : (Object) fm.getVatC())).append(";").append(fm.getZ1VatCObrat().toString()).append(
				";").append(fm.getZ1VatCDan().toString()).append(";").append(fm.getZ1VatCZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("134;");
				s.append((fm.getVatD() == null ? "0.00" : (Object) fm.getVatD())).append(";").append(fm.getZ1VatDObrat().toString()).append(
				";").append(fm.getZ1VatDDan().toString()).append(";").append(fm.getZ1VatDZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("135;");
				s.append((fm.getVatE() == null ? "0.00" : (Object) fm.getVatE())).append(";").append(fm.getZ1VatEObrat().toString()).append(
				";").append(fm.getZ1VatEDan().toString()).append(";").append(fm.getZ1VatEZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				// Additions, discounts, subtotal additions and subtotal discounts follow as
				// amount;count pairs in that order.
				s = new StringBuilder("1A2;");
				s.append(fm.getZ1AdditionAmount().toString())
				.append(";").append(fm.getZ1AdditionCounter())
				.append(";").append(fm.getZ1DiscountAmount().toString())
				.append(";").append(fm.getZ1DiscountCounter())
				.append(";").append(fm.getZ1AdditionSubtotalAmount().toString())
				.append(";").append(fm.getZ1AdditionSubtotalCounter())
				.append(";").append(fm.getZ1DiscountSubtotalAmount().toString())
				.append(";").append(fm.getZ1DiscountSubtotalCounter());
				data.append(s.toString());
				data.append("\r\n");

				// Voids, returns, destroyed paragons and rounding follow as amount;count pairs.
				s = new StringBuilder("1B2;");
				s.append(fm.getZ1VoidAmount().toString()).append(";").append(fm.getZ1VoidCounter()).append(
				";").append(fm.getZ1ReturnAmount().toString()).append(";").append(fm.getZ1ReturnCounter()).append(
				";").append(fm.getZ1DestroyedParagonAmount().toString()).append(";").append(fm.getZ1DestroyedParagonCounter()).append(
				";").append(fm.getZ1RoundingAmount().toString()).append(";").append(fm.getZ1RoundingCounter());
				data.append(s.toString());
				data.append("\r\n");

				// The next paragon number, which closeParagon would print.
				s = new StringBuilder("E21;");
				s.append(fm.getZ1ParagonCount() + 1);
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E51;");
				s.append(dateFormat.format(new Date(System.currentTimeMillis())));
				data.append(s.toString());
				data.append("\r\n");

			} else if (reportCode.equals("X02")) {
				// The monthly variant repeats the E31, E11 and 011 records and then switches to Z2
				// counters under the 14x, 1A3 and 1B3 codes.
				StringBuilder s = new StringBuilder();

				s.append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";").append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E11;");
				s.append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("011;");
				s.append(fm.getGt1().toString()).append(";").append(fm.getGt2().toString()).append(";").append(fm.getGt3().toString());
				data.append(s.toString());
				data.append("\r\n");

				// The same layout as 131, filled from the Z2 fields.
				s = new StringBuilder("141;");
				s.append((fm.getVatA() == null ? "0.00" : (Object) fm.getVatA())).append(";").append(fm.getZ2VatAObrat().toString()).append(
				";").append(fm.getZ2VatADan().toString()).append(";").append(fm.getZ2VatAZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("142;");
				s.append((fm.getVatB() == null ? "0.00" : (Object) fm.getVatB())).append(";").append(fm.getZ2VatBObrat().toString()).append(
				";").append(fm.getZ2VatBDan().toString()).append(";").append(fm.getZ2VatBZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("143;");
				s.append((fm.getVatC() == null ? "0.00" : (Object) fm.getVatC())).append(";").append(fm.getZ2VatCObrat().toString()).append(
				";").append(fm.getZ2VatCDan().toString()).append(";").append(fm.getZ2VatCZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("144;");
				s.append((fm.getVatD() == null ? "0.00" : (Object) fm.getVatD())).append(";").append(fm.getZ2VatDObrat().toString()).append(
				";").append(fm.getZ2VatDDan().toString()).append(";").append(fm.getZ2VatDZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("145;");
				s.append((fm.getVatE() == null ? "0.00" : (Object) fm.getVatE())).append(";").append(fm.getZ2VatEObrat().toString()).append(
				";").append(fm.getZ2VatEDan().toString()).append(";").append(fm.getZ2VatEZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1A3;");
				s.append(fm.getZ2AdditionAmount().toString())
				.append(";").append(fm.getZ2AdditionCounter())
				.append(";").append(fm.getZ2DiscountAmount().toString())
				.append(";").append(fm.getZ2DiscountCounter())
				.append(";").append(fm.getZ2AdditionSubtotalAmount().toString())
				.append(";").append(fm.getZ2AdditionSubtotalCounter())
				.append(";").append(fm.getZ2DiscountSubtotalAmount().toString())
				.append(";").append(fm.getZ2DiscountSubtotalCounter());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1B3;");
				s.append(fm.getZ2VoidAmount().toString()).append(";").append(fm.getZ2VoidCounter()).append(
				";").append(fm.getZ2ReturnAmount().toString()).append(";").append(fm.getZ2ReturnCounter()).append(
				";").append(fm.getZ2DestroyedParagonAmount().toString()).append(";").append(fm.getZ2DestroyedParagonCounter()).append(
				";").append(fm.getZ2RoundingAmount().toString()).append(";").append(fm.getZ2RoundingCounter());
				data.append(s.toString());
				data.append("\r\n");

				// For X02, E21 is the Z2 paragon count + 1.
				s = new StringBuilder("E21;");
				s.append(fm.getZ2ParagonCount() + 1);
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E51;");
				s.append(dateFormat.format(new Date(System.currentTimeMillis())));
				data.append(s.toString());
				data.append("\r\n");
			}

			return FM_OK;
		}
	}

	/**
	 * Feeds six blank lines and then, outside emulation, sends the cut command. The print flag
	 * decides whether the feed lines are journaled; initFM passes false for its start-up slip.
	 */
	protected void cutParagon(boolean print) throws Exception {
		// The loop runs for i from 1 to 6, so it feeds six lines.
		for (int i = 1; i < 7; i++) {
			this.print("", print);
		}

		// In emulation mode there is nothing to cut, and the blank lines only go to the window.
		if (!setup.getBooleanProperty("PrinterEmulation", false)) {
			// ESC i - cut the paper
			serial.send(new byte[] { 0x1B, 0x69, 0x00 });
		}
	}

	/**
	 * Zeroes every per-paragon accumulator. openParagon, closeParagon and destroyParagon call it
	 * so that one paragon's totals never carry into the next.
	 */
	private void clearXTax() {
		xGt1                  = Number.ZERO;
		xGt2                  = Number.ZERO;
		xGt3                  = Number.ZERO;
		totalPriceX            = Number.ZERO;

		// The tax arrays are set to zero rather than null, which closeParagon and
		// printVatRecapitulation handle until calculateVat runs again.
		for ( int i = 0; i < spoluX.length; i++ ) {
			spoluX[i] = Number.ZERO;
		}

		for ( int i = 0; i < spoluZaokX.length; i++ ) {
			spoluZaokX[i] = Number.ZERO;
		}
		
		for ( int i = 0; i < zakladDaneX.length; i++ ) {
			zakladDaneX[i] = Number.ZERO;
		}

		for ( int i = 0; i < danX.length; i++ ) {
			danX[i] = Number.ZERO;
		}

		xVoidCounter          = 0;
		xVoidAmount           = Number.ZERO;
		xReturnCounter        = 0;
		xReturnAmount         = Number.ZERO;
		xDiscountCounter      = 0;
		xDiscountAmount       = Number.ZERO;
		xDiscountSubtotalCounter      = 0;
		xDiscountSubtotalAmount       = Number.ZERO;
		xAdditionCounter      = 0;
		xAdditionAmount       = Number.ZERO;
		xAdditionSubtotalCounter      = 0;
		xAdditionSubtotalAmount       = Number.ZERO;
	}

	/**
	 * Training is supported and set per day through OpenDay.
	 */
	public boolean isTrainingModeSupported() {
		return true;
	}

	/**
	 * The time comes from the host clock, consistent with setDate doing nothing.
	 */
	public Date getTime() throws Exception {
		return new Date(System.currentTimeMillis());
	}

	public boolean isRepeatedPrintFromJournalSupported() {
		return true;
	}

	/**
	 * Any state other than none and fiscalized counts as an open day, including an open paragon or
	 * internal document.
	 */
	public boolean isDayOpened() throws Exception {

		if(fm.getFmState() == Fm.FM_STATE_NONE) {
			return false;
		}
		else if(fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns the flag stored in fm, which OpenDay sets and dailyClosure clears.
	 */
	public boolean isTrainingMode() throws Exception {
		return fm.isTraining();
	}


	/**
	 * The euro flag and exchange rate may change only outside an open day. In any other state it
	 * returns FM_ERROR_34 and saves nothing.
	 */
	@Override
	public long setEuro(Number euroExchangeRate, boolean euro) throws Exception {

		// A passed null rate would fail at getBigDecimal, so callers pass a value here.
		if(fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_NONE) {
			fm.setEuro(euro);
			fm.setConvertibleExchangeRate(euroExchangeRate.getBigDecimal());
			fm.save();
			return FM_OK;
		}

		return FM_ERROR_34;
	}

	/**
	 * Copies identity and VAT settings from data into fm and saves them, writing a localized
	 * progress line for each step into the builder. The StringBuilder parameter hides the messages
	 * field within this method, and the texts come through getString.
	 */
	@Override
	public long setGlobalParameters(GlobalParameterBean data, StringBuilder messages) throws Exception {
		// Each step first writes its label and value and then an "ok" text, so the builder reads
		// as a log of the steps.
		messages.append(getString("message.global_parameter.ico")+"[" + data.getIco() + "] ... ");
		fm.setIco(data.getIco());
		messages.append(getString("message.global_parameter.ok")+"\n");

		// isDph decides only which id is shown here and, further down, the VAT-payer flag. Both
		// ids are stored whatever its value.
		if ( data.isDph() ) {
			messages.append(getString("message.global_parameter.icdph")+"[" + data.getIcdph() + "] ... ");
		}
		else {
			messages.append(getString("message.global_parameter.dic")+"[" + data.getDic() + "] ... ");
		}

		// The tax id and the VAT id are both copied; reports later choose between them by the
		// VAT-payer flag.
		fm.setDic(data.getDic());
		fm.setIcdph(data.getIcdph());
		messages.append(getString("message.global_parameter.ok")+"\n");

		messages.append(getString("message.global_parameter.dkp")+"[" + data.getDkp() + "] ... ");

		fm.setDkp(data.getDkp());
		messages.append(getString("message.global_parameter.ok")+"\n");

		// The VAT-payer flag decides whether the reports and the E31 record show the VAT id or the
		// tax id.
		if( data.isDph()) {
			messages.append(getString("message.global_parameter.vat_payment")+" ... ");
			fm.setVatPayer(true);
		}
		else {
			messages.append(getString("message.global_parameter.not_vat_payment")+" ... ");
			fm.setVatPayer(false);
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		if( data.isEuro() ) {
			messages.append(getString("message.global_parameter.is_euro")+" ... ");
			fm.setEuro(true);
		}
		else {
			messages.append(getString("message.global_parameter.is_not_euro")+" ... ");
			fm.setEuro(false);
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		// A null exchange rate is logged as "null" and clears the stored rate.
		messages.append(getString("message.global_parameter.euro_exchange_rate")+"[" + (data.getEuroExchangeRate() == null ? null : data.getEuroExchangeRate().doubleValue()) + "] ... ");

		if(data.getEuroExchangeRate() == null) {
			fm.setConvertibleExchangeRate(null);
		}

		else {
			fm.setConvertibleExchangeRate(data.getEuroExchangeRate().getBigDecimal());
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		// Nothing is saved before this line, so an exception earlier leaves fm unsaved, though its
		// fields may already be changed.
		fm.save();
		return FM_OK;
	}

	/**
	 * A yearly closure is always refused with FM_NOT_SUPPORTED_OPERATION.
	 */
	public long yearlyClosure(StringBuilder report) throws Exception {
		return FM_NOT_SUPPORTED_OPERATION;
	}

	/**
	 * Code page used for the printer.
	 */
	private String getCodePage() {
		// print sends both the text and the line ending in this code page.
		return "Cp852";
	}

	/**
	 * A missing key returns the key itself, so a missing translation shows the key on paper
	 * instead of failing.
	 */
	protected String getLocalizedString(String key) {
		try {
			return messages.getString(key);
		} catch (MissingResourceException mre) {
			return key;
		}
	}

    /**
     * Cuts the translated text to length characters, so the grand-total labels fit their 15-column
     * field.
     */
    private String getLocalizedString(String key, int length) {
        String k = getLocalizedString(key);
        if (k.length() > length) {
            return k.substring(0, length);
        }
        return k;
    }

    /**
     * Rebuilds the VAT lookups from fm's five rates, with index 0 to 4 for A to E. An unset rate
     * leaves both array entries null and adds no key to vatTable. If two rates are equal, the
     * later letter replaces the earlier one in vatTable.
     */
    private void loadVatFromFM() {
        // The entries are cleared first, so a rate that became unset after reinitFm no longer
        // matches.
        vatTable.clear();
        for(int i=0;i<5;i++) {
            vatTableKoef[i] = null;
            vatTableVat[i] = null;
        }
        // Each rate that is set adds its key and its two numeric forms.
        if (fm.getVatA() != null) {
            vatTable.put(fm.getVatA(), "A");
            Number n = new Number(fm.getVatA());
            // rate/(rate+100) is the tax share of a gross price. For 19 it is 19/119 ≈ 0.1597, so
            // a gross of 119.00 holds 19.00 tax.
            n = n.divide( n.add(Number.HUNDRED) );//pomer dane voci cene vratane DPH
            vatTableKoef[0] = n;
            vatTableVat[0] = new Number(fm.getVatA());
        }
        if (fm.getVatB() != null) {
            vatTable.put(fm.getVatB(), "B");
            Number n = new Number(fm.getVatB());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[1] = n;
            vatTableVat[1] = new Number(fm.getVatB());
        }
        if (fm.getVatC() != null) {
            vatTable.put(fm.getVatC(), "C");
            Number n = new Number(fm.getVatC());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[2] = n;
            vatTableVat[2] = new Number(fm.getVatC());
        }
        if (fm.getVatD() != null) {
            vatTable.put(fm.getVatD(), "D");
            Number n = new Number(fm.getVatD());
            n = n.divide(n.add(Number.HUNDRED) );
            vatTableKoef[3] = n;
            vatTableVat[3] = new Number(fm.getVatD());
        }
        if (fm.getVatE() != null) {
            vatTable.put(fm.getVatE(), "E");
            Number n = new Number(fm.getVatE());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[4] = n;
            vatTableVat[4] = new Number(fm.getVatE());
        }
    }

    /**
     * Recomputes gross with rounding, tax and base per rate from spoluX, and returns totalPrice
     * minus the sum of spoluX, the rounding. The rounding is shared between taxed rates by their
     * weight, and the last taxed rate absorbs what the per-rate rounding leaves. If no taxed rate
     * has an amount, the rounding goes to the rate with the highest percentage.
     */
    private Number calculateVat(Number totalPrice) {
        // A flag is set for each rate that has a nonzero percentage and a nonzero total; only
        // these rates share the rounding.
        boolean[] max = new boolean[]{false, false, false, false, false}; //vdaka tomuto oznacim sadzby pre takticke zaokruhlenie
        // last becomes the highest flagged index and takes the remainder.
        int last = -1;
        Number maxVat = Number.ZERO;
        int maxVatPosition = -1;

        // sum adds up only the flagged rates and is used for the weights; tp adds up every rate
        // and is used for the rounding.
        Number sum = Number.ZERO;
        Number tp = Number.ZERO;

        // A single pass also finds the rate with the highest percentage, the target when no
        // flagged rate exists.
        for(int i=0;i<5;i++) {
            // A 0% rate or a rate without sales is left out of the rounding share.
            if (vatTableVat[i] != null && vatTableVat[i].compareTo(Number.ZERO) != 0 && spoluX[i].compareTo(Number.ZERO) != 0) {
                last = i;
                max[i] = true;
                sum = sum.add(spoluX[i]);
            }
            // tp includes 0% rates, so the rounding is measured against the full total.
            tp = tp.add(spoluX[i]);
            // The strict comparison keeps the first of several equal top rates.
            if (vatTableVat[i] != null && vatTableVat[i].compareTo(maxVat) > 0) {
                maxVat = vatTableVat[i];
                maxVatPosition = i;
            }
        }

        // From the item methods totalPrice equals tp, so the rounding is zero; from closeParagon
        // it is the coin rounding, for example 100.00 - 100.02 = -0.02.
        Number rounding = totalPrice.subtract(tp);
        // The original rounding is kept for the return value, because rounding itself is set to
        // zero once it has been spread.
        Number roundingPrice = rounding;
        Number sumVah = Number.ZERO;
        Number sumRound = Number.ZERO;



        // With A = 50.01 at 19% and B = 50.01 at 9%, and rounding -0.02, the weight of A is 0.5,
        // so A gets -0.01 and becomes 50.00, with tax about 7.98 and base about 42.02. B takes the
        // remaining -0.01 and also becomes 50.00.
        for(int i=0;i<5;i++) {
            zakladDaneX[i] = Number.ZERO;
            danX[i] = Number.ZERO;
            // A rate with no amount gets null entries below and therefore no line in the
            // recapitulation.
            if (spoluX[i].compareTo(Number.ZERO) != 0) {
                spoluZaokX[i] = spoluX[i];
                // The tax is first taken from the gross before rounding, then corrected below by
                // the tax share of the rounding that the rate receives.
                danX[i] = spoluX[i].multiply(vatTableKoef[i]).round(2);
                if (max[i]) {
                    // Rates before last each get their weighted share, rounded to cents, and the
                    // tax on that share.
                    if (i < last) {
                        vahaX[i] = spoluX[i].divide(sum);
                        sumVah = sumVah.add(vahaX[i]);
                        Number r = vahaX[i].multiply(rounding).round(2);
                        sumRound = sumRound.add(r);
                        danX[i] = danX[i].add(r.multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(r);
                    }
                    else {
                        // The last taxed rate takes the rounding minus what the earlier rates
                        // received, so the shares always add up to the full rounding. Setting
                        // rounding to zero afterwards skips the fallback below.
                        vahaX[i] = Number.ONE.subtract(sumVah);
                        danX[i] = danX[i].add(rounding.subtract(sumRound).multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add( rounding.subtract(sumRound) );
                        rounding = Number.ZERO;
                    }
                }
                // The net base is the gross with rounding minus its tax.
                zakladDaneX[i] = spoluZaokX[i].subtract(danX[i]);
            }
            else {
                // null here tells printVatRecapitulation and closeParagon that the rate has no
                // amount on this paragon.
                spoluZaokX[i] = null;
                zakladDaneX[i] = null;
            }
        }
        // This is reached only when no rate had both a nonzero percentage and a total, for example
        // a paragon with only 0% items. The rounding then goes to the highest rate, even if that
        // rate had no sales.
        if (rounding.compareTo(Number.ZERO) != 0) {
            if (spoluZaokX[maxVatPosition] == null) {
                spoluZaokX[maxVatPosition] = rounding;
            }
            else {
                spoluZaokX[maxVatPosition] = spoluZaokX[maxVatPosition].add(rounding);
            }
            // Tax and base for that rate are computed again from its new gross.
            danX[maxVatPosition] = spoluZaokX[maxVatPosition].multiply(vatTableKoef[maxVatPosition]).round(2);
            zakladDaneX[maxVatPosition] = spoluZaokX[maxVatPosition].subtract(danX[maxVatPosition]);
        }
        // The sign of the returned value matches the change in the total: negative when the total
        // was rounded down.
        return roundingPrice;
    }

    /**
     * Prints one line per rate that has an amount, with letter, percentage, tax and gross,
     * followed by a sum line. It must run after calculateVat, whose arrays it reads.
     */
    private void printVatRecapitulation() throws Exception {
        String format= "%1$-6s %2$15s %3$17s";//6 SATZ - 15 USEVE - 17 NETTO
        print( String.format(format, "SATZ", "USEVE", "NETTO") );

        // The letter column is one character, the rate column two digits, then 15 columns of tax
        // and 17 columns of gross.
        format= "%1$-1s %2$2s %% %3$15s %4$17s";
        Number v = Number.ZERO;
        Number t = Number.ZERO;
        for(int i=0;i<5;i++) {
            // Rates that calculateVat set to null are skipped, so a paragon with only rate A
            // prints a single line.
            if (spoluZaokX[i] != null) {
                // 65 + i turns index 0 to 4 into the letters 'A' to 'E', the same letters vatTable
                // assigns.
                print( String.format(format, (char)(65+i), vatTableVat[i].toString(0), danX[i].toString(2), spoluZaokX[i].toString(2) ) );
                v = v.add(danX[i]);
                t = t.add(spoluZaokX[i]);
            }
        }
        // The separator spans only the two amount columns.
        print( "            ----------------------------" );
        format= "%1$-6s %2$15s %3$17s";
        print( String.format(format, "SUMME", v.toString(2), t.toString(2)) );
    }


    /**
     * Prints and journals one line of text.
     */
    protected void print(String data) throws Exception {
        print(data, true);
    }

    /**
     * Vytlaci string do fiskalnej jednotky
     * data - text na vytlacenie
     * journalIt - ci sa text ulozi aj do zurnalu
     */
    protected void print(String data, boolean journalIt) throws Exception {
        // In emulation every line goes to the window, and the printer status is not checked.
        if (setup.getBooleanProperty("PrinterEmulation", false)) {
            emulationFrame.addText(data);
            emulationFrame.addText("\n");
            emulationFrame.setVisible(true);
        }
        else {
            //Kontrola stavu tlaciarne
            serial.send(new byte[]{0x10, 0x04, 0x01});
            // Each line starts with the first status query. Bit 0x08 leads to the second query,
            // whose conditions are described in the comment below.
            byte printerStatus = serial.read();
            // Any of the four conditions throws PrinterException before the text is sent, so
            // nothing of a refused line reaches the paper or the journal.
            if ((printerStatus & 0x08) == 8) {
                // offline
    /*
     Bit2 - cover open
     Bit3 - paper is being fed by the PAPER FEED button
     Bit5 - Printing stops due to paper end
     Bit6 - Error occurs
      */
                serial.send(new byte[]{0x10, 0x04, 0x02});
                // The second reply is tested bit by bit in the order of the comment above, and the
                // first match throws.
                byte offlineStatus = serial.read();
                if ((offlineStatus & 0x04) == 4) {
                    System.out.println("Cover is open");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x08) == 8) {
                    System.out.println("Paper is being fed by the PAPER FEED button");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x20) == 32) {
                    System.out.println("Printings stops due to paper end");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x40) == 64) {
                    System.out.println("Error occurs");
                    throw new PrinterException();
                }
            }

            // chybovy stav, odpoved sa nevyhodnocuje
            serial.send(new byte[]{0x10, 0x04, 0x03});
            // The third reply is read only to keep requests and replies paired.
            serial.read();

            // stav papiera
            serial.send(new byte[]{0x10, 0x04, 0x04});
            // When both bits 0x04 and 0x08 are set, printing stops with PrinterException.
            byte paperStatus = serial.read();
            if ((paperStatus & 0x0C) == 0x0C) {
                System.out.println("Paper near end");
                throw new PrinterException();
            }

            // The newline is sent separately, so every call produces at least one printed line,
            // even for empty text.
            serial.send(data, getCodePage());
            serial.send("\n", getCodePage());
        }
        // journalIt false keeps the line out of the paragon buffer and the JournalText table, as
        // initFM does for its start-up slip.
        if (journalIt) {
            paragon.append(data);
            paragon.append("\n");
            // Multi-line text, such as the long item format, is stored as one JournalText row per
            // line. A trailing newline adds no empty row, because split drops trailing empty
            // strings.
            if (data.contains("\n")) {
                String[] d = data.split("\n");
                for (int i = 0; i < d.length; i++) {
                    JournalText jt = new JournalText();
                    jt.setText(d[i]);
                    jt.save();
                }
                return;
            }
            // Single-line text, including an empty string, becomes one row.
            JournalText jt = new JournalText();
            jt.setText(data);
            jt.save();
        }
    }

    /**
     * Training is chosen per day through OpenDay.
     */
    @Override
    public int getTrainingModeType() {
        return TRAINING_MODE_BY_DAY;
    }

    /**
     * Returns "COM1" when the setting is absent.
     */
    protected String getPort() {
        return setup.getProperty("CommunicationPort", "COM1");
    }

    protected int getBaudRate() {
        return setup.getIntProperty("BaudRate", 9600);
    }
    
    /**
     * Stores a new Fm record built from the configuration bean. fiscalized true starts from the
     * fiscalized state with fresh counters; false copies the state, grand totals and every Z1 and
     * Z2 counter from the last record. It then reloads the VAT tables and updates the five payment
     * types in payments, creating any that are missing.
     */
    public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments) {
        HibernateUtil.shutdown(); //prerusim aktualne spojenie pretoze zmenim nastavenie
        HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml"); //znovu to nacitam
        // The previous record is read before the new one replaces fm, because the copy below needs
        // its counters.
        Fm lastFm = Fm.getLastItem();
        // Each call saves a new record, which Fm.getLastItem then returns from now on.
        fm = new Fm();
        fm.setMainCurrency("EUR");
        fm.setEuro(true);
        fm.setConvertibleExchangeRate(null);
        fm.setDkp(bean.getDkp());
        fm.setHeader(bean.getHeader());
        fm.setIco(bean.getIco());
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        fm.setSn(bean.getSn());
        // A rate that does not parse as a float, such as an empty field, is stored as null, and
        // the rate counts as unset.
        try {
            fm.setVatA(Float.parseFloat(bean.getVatA()));
        }
        catch (NumberFormatException e) {
            fm.setVatA(null);
        }
        try {
            fm.setVatB(Float.parseFloat(bean.getVatB()));
        }
        catch (NumberFormatException e) {
            fm.setVatB(null);
        }
        try {
            fm.setVatC(Float.parseFloat(bean.getVatC()));
        }
        catch (NumberFormatException e) {
            fm.setVatC(null);
        }
        try {
            fm.setVatD(Float.parseFloat(bean.getVatD()));
        }
        catch (NumberFormatException e) {
            fm.setVatD(null);
        }
        try {
            fm.setVatE(Float.parseFloat(bean.getVatE()));
        }
        catch (NumberFormatException e) {
            fm.setVatE(null);
        }

        // With fiscalized true, this state stands and no counter is copied, so the memory starts
        // again from zero.
        fm.setFmState(Fm.FM_STATE_FISCALIZED);
        // false keeps the running day and month, including an open day, by copying the state and
        // all counters from the previous record.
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
        // The VAT tables are rebuilt from the saved record, so rate changes take effect at once.
        fm.save();
        // Reloading here updates vatTable for the item checks without another initFM.
        loadVatFromFM();

        // Each of ids 1, 2, 3, 4 and 16 gets overpay and smallest coin from the bean, and missing
        // ones are created and put into payments. Each is saved on its own.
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
        pt = payments.get(16L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(16L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment16Overpay());
        pt.setSmallestCoin(bean.getPayment16SmallestCoin());
        pt.save();
    }

    /**
     * There is nothing to confirm, so it always reports success.
     */
    @Override
    public long confirmNote() throws Exception {
        return FM_OK;
    }

    /**
     * Searching for a device is refused with an exception rather than a status code.
     */
    @Override
    public boolean searchFM() throws Exception {
        throw new Exception("Unsupported operation");
    }

    @Override
    public String getSerialNumber() throws Exception {
        throw new Exception("Unsupported operation");
    }

    /**
     * Returns a fixed text for the "FM.table" code and null for any other code.
     */
    @Override
    public String getLocalizedText(String code) {
        //vrati text pre dany kod, pre nezname kody null
        if (code.equals("FM.table")) {
            return "TISUA";
        }
        return null;
    }

}
