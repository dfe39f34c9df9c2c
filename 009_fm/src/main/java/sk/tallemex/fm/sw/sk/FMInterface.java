/*
 * Prints receipts and reports through a SerialDriver, or into an on-screen EmulationFrame, and
 * keeps the running totals in an fm object loaded through HibernateUtil and Fm.getLastItem. The
 * closing and report methods read those totals and reset them. A sale runs as openParagon, then
 * any mix of itemSale, itemReturn, itemVoid, itemDiscount and subtotalDiscount, each of which adds
 * into the per-letter spoluX slots and the x counters, and ends with closeParagon or
 * destroyParagon. closeParagon moves those per-paragon values into the Z1 and Z2 totals, while
 * destroyParagon books only the running total as destroyed. Every printed line passes through
 * print, which appends it to the paragon buffer and saves JournalText rows; closing methods then
 * append that buffer to the caller's elj builder and write the builder to the day's .elj file. The
 * state held on fm gates almost every call, and initFM must run before selling because it opens
 * the port, fills vatTable and builds the item formats.
 */
package sk.tallemex.fm.sw.sk;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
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
 * The state of one instance is split in two. fm and fmPayments hold the long-lived totals, which
 * the code writes back with save(). spoluX, danX, zakladDaneX, spoluZaokX, the xGt values,
 * totalPriceX and the x counters hold only the paragon being printed, and clearXTax zeroes them.
 * The class has the same simple name as its superclass, so the superclass is written with its full
 * package name.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface , FMInterface289 {
	

	/** The Constant DB_FILE_NAME. */
	private static final String DB_FILE_NAME = "db_fm_sk" ;

	/** The Constant DB_CONFIG_NAME. */
	private static final String DB_CONFIG_NAME = "/" + "sk/tallemex/fm/sw/hibernate"
			+ "/configuration/fm_sw_" + "sk" + "_hibernate_cfg.xml";

	/**
	 * Same text that getConfigurationFileName returns. loadSetup and runSetup read and write that
	 * file as XML properties inside the configuration directory under the working directory.
	 */
	private static final String CONFIGURATION_FILE_NAME = "fm_sw_sk.config" ;


	/** The Constant LOCALE_FILE_NAME. */
	public static final String LOCALE_FILE_NAME = "fm_sw_rero";

	/** The Constant ROUNDED_COIN. */
	public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);



	/** Communication port name . */
	public static final String COMM_PORT = "CommunicationPort";

	/** Communication port baud rate. */
	public static final String BAUD_RATE = "BaudRate";
	/** Printer emulation setting. */
	public static final String PRINTER_EMULATION= "PrinterEmulation";

	/** Default communication port name. */
	public static final String DEFAULT_COMM_PORT = "COM1";
	/** Default communication port baurd rate. */
	public static final int DEFAULT_BAUD_RATE = 9600;
	/** Default printer emulation setting. */
	public static final boolean DEFAULT_PRINTER_EMULATION = false;

	/**
	 * Holds the port, baud rate and emulation settings. loadSetup fills defaults, overlays the XML
	 * file and then forces PrinterEmulation to true. print, testFM, cutParagon and openShuffle
	 * read the flag again on every call, so a change made through runSetup takes effect on the
	 * next line printed.
	 */
	protected Properties setup = new Properties();


	/** The Constant FM_OK represents all correct. */
	private final static long FM_OK = 0x00;

	/**
	 * Status codes returned to callers; getErrorMessage turns each handled one into a bundle key
	 * made from its hex digits. In this class 0x22 marks a payment id missing from fmPayments and
	 * 0x24 a payment amount that changes when rounded by its type's smallest coin. 0x2a marks an
	 * overpayment on a type that forbids it, 0x30 a PrinterException, 0x33 OpenDay while the state
	 * is 0, and 0x34 a call made in a state that does not allow it.
	 */
	private final static int FM_ERROR_04 = 0x04;

	private final static int FM_ERROR_20 = 0x20;

	private final static int FM_ERROR_21 = 0x21;

	private final static int FM_ERROR_22 = 0x22;

	private final static int FM_ERROR_23 = 0x23;

	private final static int FM_ERROR_24 = 0x24;

	private final static int FM_ERROR_25 = 0x25;

	private final static int FM_ERROR_26 = 0x26;

	private final static int FM_ERROR_27 = 0x27;

	private final static int FM_ERROR_28 = 0x28;

	private final static int FM_ERROR_29 = 0x29;

	private final static int FM_ERROR_2a = 0x2a;

	private final static int FM_ERROR_30 = 0x30;

	private final static int FM_ERROR_31 = 0x31;

	private final static int FM_ERROR_32 = 0x32;

	private final static int FM_ERROR_33 = 0x33;

	private final static int FM_ERROR_34 = 0x34;

	/** The Constant FM_ERROR_40 represents timeout. */
	private final static int FM_ERROR_40 = 0x40;

	/** The Constant FM_UNSPECIFIED_ERROR represents  Unspecified error. */
	private final static int FM_UNSPECIFIED_ERROR = -10001;

	/** The Constant FM_ASYNC_ERROR represents  ASYNC error. */
	private final static int FM_ASYNC_ERROR = -10002;

	/** The Constant FM_IO_ERROR represents  IO Error. */
	private final static int FM_IO_ERROR = -10003;

	/** The Constant FM_SYSTEM_INTERRUPTED_ERROR represents  System interrupted error. */
	private final static int FM_SYSTEM_INTERRUPTED_ERROR = -10004;

	/** The Constant FM_COM_PORT_IN_USE_ERROR represents  Port in use error. */
	private final static int FM_COM_PORT_IN_USE_ERROR = -10100;

	/** The Constant FM_COM_PORT_NOT_EXIST_ERROR represents Unknown port error. */
	private final static int FM_COM_PORT_NOT_EXIST_ERROR = -10101;

	/** The Constant FM_UNSUPPORTED_COMM_OPERATION represents Unsuppoted port operation error. */
	private final static int FM_UNSUPPORTED_COMM_OPERATION = -10102;

	/**
	 * Of the negative codes, getErrorMessage gives its own text only to FM_NOT_CONNECTED and
	 * FM_NOT_SUPPORTED_OPERATION; every other negative code prints the unspecified-error text.
	 * FM_NOT_SUPPORTED_OPERATION is what refund paragons, yearlyClosure and the journal-medium and
	 * interval-report methods return.
	 */
	private final static int FM_COM_PORT_NOT_READY = -10103;

	private final static int FM_BAD_LOGO_FORMAT = -10104;

	private final static int FM_NOT_CONNECTED = -10105;

	private final static int FILE_NOT_FOUND = -10200;

	private final static int FILE_IO_ERROR = -10201;

	private final static int FM_NOT_SUPPORTED_OPERATION = -10300;

	/** The sdf. */
	public static final SimpleDateFormat sdf = new SimpleDateFormat (
			"dd.MM.yyyy HH:mm:ss");

	/** The Constant EMPTY_LINE. */
	public static final String EMPTY_LINE = "                                        ";

	/** The Constant LINE. */
	public static final String LINE = "----------------------------------------";

	/** The Constant DOUBLE_LINE. */
	public static final String DOUBLE_LINE = "========================================";

	/** The Constant STAR_LINE. */
	public static final String STAR_LINE = "****************************************";



	/**
	 * Maps each configured rate, as a float, to its letter A to E, and is filled by loadVatFromFM.
	 * Item methods look up the caller's rate here and throw when it is absent, so an empty map
	 * rejects every item. Two letters with the same rate share one key, and the later letter wins:
	 * with A and C both at 20, a rate of 20 prints as C.
	 */
	private Map<Float, String> vatTable = new HashMap<Float, String>();
	/**
	 * Per-letter factor rate / (rate + HUNDRED), rounded to four places. loadVatFromFM fills it
	 * and leaves null where a rate is unset.
	 */
	private sk.tallemex.math.Number vatTableKoef[] = new sk.tallemex.math.Number[5];
	/**
	 * Per-letter rate as a Number, null when that rate is unset. calculateVat and
	 * printVatRecapitulation skip null slots, so this array decides which letters get tax and base
	 * lines.
	 */
	private sk.tallemex.math.Number vatTableVat[] = new sk.tallemex.math.Number[5];


	/**
	 * Collects every journaled line printed since it was last replaced. closeParagon, the closures
	 * and the running reports append it to the caller's builder and then start a new one.
	 * destroyParagon starts a new one without appending, so a cancelled paragon never reaches an
	 * elj builder.
	 */
	private StringBuilder paragon = new StringBuilder();


	/**
	 * Label padded or cut to 20 characters, five spaces, then the amount right-aligned in 11
	 * columns, 36 characters in all.
	 */
	private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
	/**
	 * Shared by itemDiscount and subtotalDiscount: name left-aligned in 24 columns, a space, the
	 * amount in 11 columns, a space, then the VAT letter in 3. subtotalDiscount passes an empty
	 * letter.
	 */
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
	/**
	 * Template with {Name} placeholders that initFM turns into the positional format
	 * itemFormatLong. The embedded newline puts the name on a line of its own, 40 characters wide,
	 * and the unit price, quantity, unit, total and letter on a second line.
	 */
	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * One-line template with a 20-character name, unit, total and VAT letter. The item methods
	 * choose it only for names of at most 20 characters with a quantity of exactly one.
	 */
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * Null until initFM builds it. The item methods pass it straight to String.format, so they
	 * need initFM to have run first.
	 */
	private String itemFormatLong ;
	private String itemFormatShort ;

	/**
	 * Append stream to the day's .elj file, opened by initFM. It stays null when opening failed,
	 * and each writer checks for null and skips the write. Each write sends everything in the elj
	 * builder the caller passed, not just the text added by that call.
	 */
	protected FileOutputStream fosElj = null;

	/**
	 * Receives the printed text instead of the port while PrinterEmulation is true. print makes
	 * the frame visible again on every line.
	 */
	private EmulationFrame emulationFrame = new EmulationFrame();

	/**
	 * Created and opened in initFM only when emulation is off. The serial branches of print,
	 * testFM, cutParagon and openShuffle use it without a null check, so they rely on initFM
	 * having opened it.
	 */
	private SerialDriver serial;



	/**
	 * Set by constructFM and initFM through Fm.getLastItem, and replaced by a new object in
	 * reinitFm. Its state gates every operation, and each method that changes the state or a total
	 * calls save afterwards.
	 */
	protected Fm fm = null;
	/**
	 * Payment types keyed by id, filled in place by PaymentType.getItems. closeParagon looks up
	 * each payment's id here. The closures and running reports read ids 1, 2, 3, 4 and 16 without
	 * a null check, so all five must be present.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * State saved by openInternalDocument and restored by closeInternalDocument. A second open
	 * before the close overwrites it with the internal-document state itself, and the close then
	 * leaves that state in place.
	 */
	private int lastFmState;


	private sk.tallemex.math.Number vahaX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	/**
	 * Per-letter sum of signed item totals for the open paragon, with index 0 to 4 matching
	 * letters A to E. Sales and additions add, returns and voids subtract, and subtotalDiscount
	 * spreads its amount over the slots. closeParagon sums the slots to get the paragon total.
	 */
	private sk.tallemex.math.Number spoluX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	/**
	 * Copy of spoluX made by calculateVat, with the rounding difference added to the slot of the
	 * largest base; null for letters without a rate. printVatRecapitulation prints it as the
	 * per-letter total.
	 */
	private sk.tallemex.math.Number spoluZaokX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	/**
	 * Per-letter base: spoluX minus danX, plus the rounding on the largest slot; null for letters
	 * without a rate. closeParagon adds it to the Z1 and Z2 Zdan totals.
	 */
	private sk.tallemex.math.Number zakladDaneX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };

	/**
	 * Per-letter tax from calculateVat: spoluX times the rate over HUNDRED plus the rate, rounded
	 * to two places. closeParagon adds it to the Z1 and Z2 Dan totals.
	 */
	private sk.tallemex.math.Number danX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };

	/**
	 * Grows only in itemSale, by each sale's total. closeParagon adds it into Gt1 outside
	 * training, so Gt1 ignores returns, voids and discounts.
	 */
	private sk.tallemex.math.Number xGt1 = sk.tallemex.math.Number.ZERO;
	/**
	 * Sales and both kinds of discount add their signed amounts to it, while returns and voids
	 * subtract. closeParagon adds it into Gt2 outside training.
	 */
	private sk.tallemex.math.Number xGt2 = sk.tallemex.math.Number.ZERO;
	/**
	 * Like xGt2 but without sales: item and subtotal discounts add their signed amounts, and
	 * returns and voids subtract. It feeds Gt3.
	 */
	private sk.tallemex.math.Number xGt3 = sk.tallemex.math.Number.ZERO;

	/**
	 * Signed running total of the open paragon. Each item method changes it by the same amount it
	 * changes one spoluX slot. subtotal prints it, subtotalDiscount divides by it, and
	 * destroyParagon books it as the destroyed amount.
	 */
	private sk.tallemex.math.Number totalPriceX = sk.tallemex.math.Number.ZERO;

	/**
	 * Void count and amount for the open paragon. itemVoid adds the positive total passed in, and
	 * closeParagon adds both values into Z1 and, outside training, into Z2.
	 */
	private int xVoidCounter = 0;
	private sk.tallemex.math.Number xVoidAmount = sk.tallemex.math.Number.ZERO;

	/**
	 * Return count and amount. itemReturn and containerReturn feed them alike, each adding its
	 * positive total.
	 */
	private int xReturnCounter = 0;
	private sk.tallemex.math.Number xReturnAmount = sk.tallemex.math.Number.ZERO;

	/**
	 * Count and size of item discounts, which are itemDiscount calls with a negative total. The
	 * amount is negated before it is added, so it stays positive.
	 */
	private int xDiscountCounter = 0;
	private sk.tallemex.math.Number xDiscountAmount = sk.tallemex.math.Number.ZERO;


	/**
	 * Subtotal discounts from subtotalDiscount calls with a negative amount, stored as positive
	 * numbers.
	 */
	private int xDiscountSubtotalCounter = 0;
	private sk.tallemex.math.Number xDiscountSubtotalAmount = sk.tallemex.math.Number.ZERO;

	/**
	 * Item additions: itemDiscount calls with a total of zero or more land here.
	 */
	private int xAdditionCounter = 0;
	private sk.tallemex.math.Number xAdditionAmount = sk.tallemex.math.Number.ZERO;

	/**
	 * Subtotal additions: subtotalDiscount calls with an amount of zero or more.
	 */
	private int xAdditionSubtotalCounter = 0;
	private sk.tallemex.math.Number xAdditionSubtotalAmount = sk.tallemex.math.Number.ZERO;

	/** The local flag referent. */
	protected String referent = null;

	/** The local flag pokladna. */
	protected String pokladna = null;

	/** The local flag customer. */
	protected Customer customer = null;


	/**
	 * Calls constructFM, so creating an instance opens the database, creating and seeding it first
	 * when its file is missing. vatTable stays empty until initFM or reinitFm runs.
	 */
	public FMInterface()
	{
		constructFM ();
	}

	/**
	 * Closes any open Hibernate use, seeds a new database when the file named by
	 * getDatabaseFileName is missing, then opens it and loads fm and fmPayments. Being protected,
	 * it works together with the three overridable get*Name methods, so a subclass can point it at
	 * another database.
	 */
	protected void constructFM ()
	{
		HibernateUtil.shutdown ();
		File db = new File ( getDatabaseFileName() );
		// Seeding runs only when the file is absent, so later runs keep their stored totals and
		// settings.
		if ( !db.exists () )
		{
			HibernateUtil.init ( getDbConfigName() );
			ConfigBean bean = new ConfigBean ();
			// The empty strings reach reinitFm, where Float.parseFloat fails on them and those
			// rates become null. A fresh database therefore starts with only rate A at 20 and rate
			// C at 0.
			bean.setVatA ( "20" );
			bean.setVatB ( "" );
			bean.setVatC ( "0" );
			bean.setVatD ( "" );
			bean.setVatE ( "" );
			// These five ids are the ones the reports and closeParagon read. reinitFm overwrites
			// overPay and smallestCoin on each from the bean, so the names set here are what these
			// defaults contribute for good.
			Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();

			PaymentType pt = new PaymentType ();
			pt.setId ( 1L );
			pt.setOverPay ( false );
			pt.setSmallestCoin ( new BigDecimal ( "0.01" ) );
			pt.setName ( "Karta" );
			payments.put ( 1L, pt );

			pt = new PaymentType ();
			pt.setId ( 2L );
			pt.setOverPay ( false );
			pt.setSmallestCoin ( new BigDecimal ( "0.01" ) );
			pt.setName ( "Šek" );
			payments.put ( 2L, pt );

			pt = new PaymentType ();
			pt.setId ( 3L );
			pt.setOverPay ( false );
			pt.setSmallestCoin ( new BigDecimal ( "0.01" ) );
			pt.setName ( "Stravný lístok" );
			payments.put ( 3L, pt );

			pt = new PaymentType ();
			pt.setId ( 4L );
			pt.setOverPay ( true );
			pt.setSmallestCoin ( new BigDecimal ( "0.01" ) );
			pt.setName ( "Cudzia mena" );
			payments.put ( 4L, pt );

			pt = new PaymentType ();
			pt.setId ( 16L );
			pt.setOverPay ( true );
			pt.setSmallestCoin ( new BigDecimal ( "0.01" ) );
			pt.setName ( "Hotovosť" );
			payments.put ( 16L, pt );

			

			// Passing false copies the state and every counter from whatever Fm.getLastItem
			// returns in the fresh database, instead of starting them from the DKP rule.
			reinitFm ( false, bean, payments );
			// Closed here and reopened below, so the load that follows uses the same open call
			// whether or not seeding ran.
			HibernateUtil.shutdown ();
		}

		HibernateUtil.open ( getDbConfigName() );

		// fm is the most recent stored entry, and fmPayments is filled in place; the rest of the
		// class reads both without loading them again.
		fm = Fm.getLastItem ();
		PaymentType.getItems ( fmPayments );


	}

	/* (non-Javadoc)
	 * @see sk.tallemex.fm.FMInterface#isFmOk(long)
	 */
	@Override
	public boolean isFmOk ( long status)  throws Exception
	{
		// Only 0 counts as success; every other code, the negative ones included, is treated as an
		// error.
		if ( status == FM_OK )
		{
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see sk.tallemex.fm.FMInterface#getErrorMessage(long)
	 */
	/*
	 * Error Format <number> - <message>[S<FMStatus>,T<T>]
	 * - <number> - error number as a hexadecimal number
	 * - <message> - error message
	 * - <FMStatus> - 0 for states 0 and 1, 1 for state 2
	 * - <T> - 1 in training mode, otherwise 0
	 */
	@Override
	public String getErrorMessage (long status) throws Exception
	{
		StringBuilder fmStatus = new StringBuilder ( "S");


		// States 0 and 1 add 0 and state 2 adds 1; any other state adds no digit, which gives S,T0
		// or S,T1.
		switch ( fm.getFmState() )
		{
		case 0:
			fmStatus.append ( "0" );
			break;
		case 1:
			fmStatus.append ( "0" );
			break;
		case 2:
			fmStatus.append ( "1" );
			break;
		}
		if ( fm.isTraining())
		{
			fmStatus.append ( ",T1" );
		}
		else
		{
			fmStatus.append ( ",T0" );
		}
		// Hex without a prefix or padding, so status 0x2a becomes 2a, matching the bundle key
		// suffix, while a negative code prints as sixteen hex digits. Example: status 0x21 in
		// state 2 outside training gives 21 - text[S1,T0].
		String errorCode = Long.toHexString ( status ) ;
		String errorMessage = "" ;
		if ( status == FM_ERROR_20 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_20" ) ;
		}
		else if ( status == FM_ERROR_21 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_21" ) ;
		}
		else if ( status == FM_ERROR_22 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_22" ) ;
		}
		else if ( status == FM_ERROR_23 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_23" ) ;
		}
		else if ( status == FM_ERROR_24 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_24" ) ;
		}
		else if ( status == FM_ERROR_25 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_25" ) ;
		}
		else if ( status == FM_ERROR_26 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_26" ) ;
		}
		else if ( status == FM_ERROR_27 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_27" ) ;
		}
		else if ( status == FM_ERROR_28 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_28" ) ;
		}
		else if ( status == FM_ERROR_29 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_29" ) ;
		}
		else if ( status == FM_ERROR_2a )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_2a" ) ;
		}
		else if ( status == FM_ERROR_30 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_30" ) ;
		}
		else if ( status == FM_ERROR_31 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_31" ) ;
		}
		else if ( status == FM_ERROR_32 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_32" ) ;
		}
		else if ( status == FM_ERROR_33 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_33" ) ;
		}
		else if ( status == FM_ERROR_34 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_error_34" ) ;
		}
		else if ( status == FM_ERROR_40 )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.timeout" ) ;
		}
		else if ( status == FM_NOT_CONNECTED )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_not_connected" ) ;
		}
		else if ( status == FM_NOT_SUPPORTED_OPERATION )
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.fm_not_supported_operation" ) ;
		}
		else
		{
			errorMessage = errorCode + " - " + getString ( "errorMessage.unspecified_error" ) ;
		}
		if ( fmStatus.length() > 0 )
		{
			return  errorMessage + "[" + fmStatus.toString() + "]" ;
		}
		else
		{
			return  errorMessage  ;
		}
	}

	//
	// Start Day
	//

	/* (non-Javadoc)
	 * @see sk.tallemex.fm.FMInterface#OpenDay(boolean)
	 */
	@Override
	public long OpenDay(boolean trainingMode) throws Exception {
		// Only state 1 can open a day: it moves to 2 and stores the training flag for the whole
		// day, which closeParagon and the reports then read. State 0 answers 0x33, and any other
		// state, an already opened day included, answers 0x34.
		if ( fm.getFmState ()  == 1 )
		{
			fm.setFmState ( 2 );
			fm.setTraining ( trainingMode );
			fm.save ();
			return 0x00;
		}
		else if ( fm.getFmState () == 0  )
		{
			return FM_ERROR_33 ;
		}
		else
		{
			return FM_ERROR_34 ;
		}
	}


    @Override
    public long closeParagon(List<Payment> payments, Payment returnPayment,
            String description, boolean printVATType, String footer, StringBuilder elj) throws Exception {
           
            
            // All printing happens before any total changes, and the state goes back to day opened
            // only near the end. A PrinterException, answered with 0x30, therefore leaves the
            // totals untouched and the paragon still open.
            try {
                if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) return FM_ERROR_34;
               
                // Total price
                Number t = Number.ZERO;
                // t begins as the paragon total and then becomes the balance still owed as each
                // payment is subtracted from it.
                for (int i = 0; i < 5; i++) t = t.add(spoluX[i]);
              
                // total price text
                final String format ="%1$-15s %2$20s%3$-3s";
                print(String.format(format,
                        getLocalizedString("paragon.total_price"), t.toString(2),
                        fm.getPrimaryCurrency()));
                print("----------------------------------------");
                // Round the total by the smallest coin of the last payment
                Number roundedTotalPrice = t;
                // Only the last payment's type decides the rounding, and only when that payment is
                // in the primary currency; a foreign last payment leaves the total as it is.
                // Example: if rounding by its smallestCoin turns 10.03 into 10.05, the payments
                // must cover 10.05.
                if (payments.size() > 0) {
                    Payment payment = payments.get(payments.size() - 1);
                    // The id is converted through its text form into a Long so that it matches the
                    // keys of fmPayments.
                    PaymentType fmPayment = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    if (fmPayment == null) return FM_ERROR_22;
                    if (payment.getCurrencyPayment() == null) {
                        Number smallestCoin = new Number(fmPayment.getSmallestCoin());
                        t = t.roundByNumber(smallestCoin);
                    }
                    roundedTotalPrice = t;
                }
                // Print payment section
                List<String> paymentsText = new ArrayList<String>();
                // Payments are checked and subtracted in list order, so the overPay test looks at
                // the balance after each payment. Example: on a total of 10.00, a card payment of
                // 12.00 on a type that forbids overpaying drives t to -2.00 and returns 0x2a,
                // while 12.00 in a type that allows it leaves 2.00 of change.
                for (int i = 0; i < payments.size(); i++) {
                    Payment payment = payments.get(i);
                    PaymentType fmPayment = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    if (fmPayment == null) return FM_ERROR_22;
                    Number smallestCoin = new Number(fmPayment.getSmallestCoin());
                    if (payment.getCurrencyPayment() == null) {
                        // A primary-currency amount that changes when rounded by its type's
                        // smallest coin is refused with 0x24 before it is subtracted.
                        if (payment.getPayment().roundByNumber(smallestCoin)
                                .compareTo(payment.getPayment()) != 0)
                            return FM_ERROR_24;
                        t = t.subtract(payment.getPayment());
                        if (fmPayment.isOverPay() == false
                                && t.compareTo(Number.ZERO) < 0)
                            return FM_ERROR_2a;
                        String format2 = "%1$-20s %2$15s%3$-4s";
                        paymentsText.add(String.format(format2, payment
                                .getPaymentName(24), payment.getPayment().toString(2),
                                payment.getCurrencyCode(3)));
                    } else {
                        if (payment.getCurrencyPayment().roundByNumber(smallestCoin)
                                .compareTo(payment.getCurrencyPayment()) != 0)
                            return FM_ERROR_24;
                        Number x;
                        String multichar;
                        // Foreign amounts are converted to the primary currency at two decimals:
                        // multiplied by the rate when isInvertExchangeRate is true, divided by it
                        // otherwise. Example: 100.00 divided by a rate of 30.0000 gives 3.33, and
                        // 3.33 is what comes off the balance.
                        if (payment.isInvertExchangeRate()) {
                            x = payment.getCurrencyPayment().multiply(
                                    payment.getCurrencyExchangeRate()).round(2);
                            multichar = "x";
                        } else {
                            x = payment.getCurrencyPayment().divide(
                                    payment.getCurrencyExchangeRate()).round(2);
                            multichar = "/";
                        }
                        t = t.subtract(x);
                        if (fmPayment.isOverPay() == false
                                && t.compareTo(Number.ZERO) < 0)
                            return FM_ERROR_2a;
                        final String format3 = "%1$-20s %2$15s%3$-4s";
                        paymentsText.add(String.format(format3,
                                payment.getPaymentName(24), payment
                                        .getCurrencyPayment().round(2),
                                payment.getCurrencyCode(3)));
                        // The second line shows the conversion: the foreign amount, x or /, the
                        // rate at four decimals, and after = the converted amount.
                        final String format4 = "* %1$13s%2$1s%3$-9s=%4$14s";
                        paymentsText.add(String.format(format4, payment
                                .getCurrencyPayment().toString(2), multichar,
                                payment.getCurrencyExchangeRate().toString(4), x
                                        .toString(2)));
                    }
                }
                // Returnment
                Number returnment = Number.ZERO;
                // A negative balance is change owed back and gets its own line after the payments;
                // zero prints no change line. A positive balance means the payments fell short and
                // ends the call with status 37. By then only the total and the separator line have
                // been printed, and nothing has been booked.
                switch (t.compareTo(Number.ZERO)) {
                case -1:
                    returnment = t.negate();
                    final String formatR = "%1$-20s %2$15s%3$-4s";
                    paymentsText.add(String.format(formatR,
                            getLocalizedString("paragon.returnment"), returnment
                                    .toString(2), fm.getPrimaryCurrency()));
                    break;
                case 1:
                    return 37L;
    
                }
                // Rounding
                Number rounding = calculateVat(roundedTotalPrice);
                if (rounding.compareTo(Number.ZERO) != 0) {
                    final String formatRd = "%1$-20s %2$15s%3$-4s";
                    print(String.format(formatRd, getLocalizedString("paragon.rounding"),
                            rounding.toString(2), fm.getPrimaryCurrency()));
                }
                // Print payments
                for (int i = 0; i < paymentsText.size(); i++) {
                    print(paymentsText.get(i));
                }
                print("----------------------------------------");
                // In training mode the VAT block is framed by the training banner above and below.
                if (fm.isTraining()) 
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                printVatRecapitulation();
                if (fm.isTraining())
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                // The paragon number and the moment times
                print("----------------------------------------");
                String pn = getLocalizedString("paragon.paragon_number");
                // The label is cut to 18 characters. The number is the next Z1 paragon count,
                // zero-padded to six digits, so a count of 41 prints 000042 next to the current
                // time.
                if (pn.length() > 18) pn = pn.substring(0, 18);
    
                final String format5 = "%1$6s";
                String pNumber = String.format(format5, fm.getZ1ParagonCount() + 1).replace(
                        ' ', '0');
                final String format6 = "%1$-14s%2$6s%3$20s";
                print(String.format(format6, pn, pNumber, sdf
                        .format(new Date(System.currentTimeMillis()))));
    
                // Footer and description
                StringBuilder sb = new StringBuilder(footer);
                sb.append("\n");
                if (description != null && !description.equals("")) {
                    sb.append(description);
                    sb.append("\n");
                }
                // The name of the teller
                sb.append(getString("message.teller"));
                sb.append(referent);
                // The number of the cash register
                if (pokladna != null) {
                    sb.append("\n");
                    // Reads the bundle directly, so a missing message.pos_number key raises
                    // MissingResourceException instead of falling back to the key as
                    // getLocalizedString does.
                    sb.append(messages.getString("message.pos_number"));
                    sb.append(pokladna);
                }
                // Customer data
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
                // Print the text in lines of at most 40 characters
                String[] f = sb.toString().split("\n");
                for (int i = 0; i < f.length; i++) 
                    for (int l=0; l<f[i].length(); l+=40){
                        String txt = f[i].substring(l, (l+40 < f[i].length() ? l+40: f[i].length()));
                        print(txt);
                    }
    
                // Cut paragon

                cutParagon(true);
                // Console trace only; it is neither printed nor journaled.
                System.out.println("=====================================");
                // Write paragon to journal
                elj.append(paragon);
                // Clear paragon
                paragon = new StringBuilder();
                // Add total tax to Z
                BigDecimal x;
                // A null slot counts as zero. Z1 receives the tax of every paragon and Z2 only of
                // paragons outside training; the bases below follow the same split.
                if (danX[0] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[0].getBigDecimal();
                fm.setZ1VatADan(fm.getZ1VatADan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatADan(fm.getZ2VatADan().add(x));
    
                if (danX[1] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[1].getBigDecimal();
                fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
    
                if (danX[2] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[2].getBigDecimal();
                fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
    
                if (danX[3] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[3].getBigDecimal();
                fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
    
                if (danX[4] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[4].getBigDecimal();
                fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));
    
                // Add tax base to Z
                if (zakladDaneX[0] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[0].getBigDecimal();
                // zakladDaneX is null for letters without a rate after calculateVat, so those
                // letters add zero. The base of the largest letter already carries this paragon's
                // rounding.
                fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
    
                if (zakladDaneX[1] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[1].getBigDecimal();
                fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
    
                if (zakladDaneX[2] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[2].getBigDecimal();
                fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
    
                if (zakladDaneX[3] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[3].getBigDecimal();
                fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
    
                if (zakladDaneX[4] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[4].getBigDecimal();
                fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
    
                // Add GT amounts to fiscal memory
                if (fm.isTraining() == false) {
                    // Grand totals change only outside training, so training paragons never move
                    // Gt1, Gt2 or Gt3.
                    fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
                    fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
                    fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
                }
                // Add payments to Z
                for (int i = 0; i < payments.size(); i++) {
                    // Payments are booked under the same ids checked above. A primary-currency
                    // payment adds the same amount to Z1 and Z1AtCurrency. A foreign one adds the
                    // foreign amount to the AtCurrency fields and the converted amount, worked out
                    // again with the same rule, to Z1 and Z2.
                    Payment payment = payments.get(i);
                    PaymentType p = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    if (payment.getCurrencyPayment() == null) {
                        p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
                        p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
                            p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
                        }
                    } else {
                        p.setZ1AtCurrency(p.getZ1AtCurrency().add(
                                payment.getCurrencyPayment().getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
                        }
                        Number xx;
                        if (payment.isInvertExchangeRate())
                            xx = payment.getCurrencyPayment().multiply(
                                    payment.getCurrencyExchangeRate()).round(2);
                        else 
                            xx = payment.getCurrencyPayment().divide(
                                    payment.getCurrencyExchangeRate()).round(2);
                        p.setZ1(p.getZ1().add(xx.getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2(p.getZ2().add(xx.getBigDecimal()));
                        }
                    }
                    // Each payment type is saved as soon as it has been booked, before the next
                    // one.
                    p.save();
                }
                // Add returnnment
                if (returnment.compareTo(Number.ZERO) != 0) {
                    // Change is booked under payment type 16, in Z1 and Z1AtCurrency, and in Z2 and
                    // Z2AtCurrency outside training mode. That entry must be present in fmPayments.
                    PaymentType p = fmPayments.get(16L);
                    p.setZ1(p.getZ1().subtract(returnment.getBigDecimal()));
                    p.setZ1AtCurrency(p.getZ1AtCurrency().subtract(returnment.getBigDecimal()));
                    if (fm.isTraining() == false) {
                        p.setZ2(p.getZ2().subtract(returnment.getBigDecimal()));
                        p.setZ2AtCurrency(p.getZ2AtCurrency().subtract(returnment.getBigDecimal()));
                    }
                    p.save();
                }
                // Add paragon count
                fm.incrementZ1Paragon();
                // Z1 counts every paragon of the day, training ones included; Z2 counts only
                // paragons outside training.
                if (fm.isTraining() == false) fm.incrementZ2Paragon();
    
                // Like tax, grand totals and payments, these X counters go to Z2 only outside
                // training mode.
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
    
                if (fm.isTraining() == false) {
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
    
                // add rounding
                if (rounding.compareTo(Number.ZERO) != 0) {
                    // Rounding is counted once for each paragon that needed it, and its signed
                    // amount is summed.
                    fm.addZ1RoundingCounter(1);
                    fm.addZ1RoundingAmount(rounding);
                    if (fm.isTraining() == false) {
                        fm.addZ2RoundingCounter(1);
                        fm.addZ2RoundingAmount(rounding);
                    }
                }
                // Set state of fm and save data
                fm.setFmState(Fm.FM_STATE_DAY_OPENED);
                // The state goes back to day opened and fm is saved only after every total above
                // has been set on it.
                fm.save();
                // Clear X counters and amounts
                clearXTax();
                // Add to list of paragons
                Paragon journal = new Paragon();
                // Action 2 is the code this class writes for a closed paragon; openParagon writes
                // 1, and destroyParagon and the initFM rollback write 4. The number is the Z1
                // count read after incrementZ1Paragon, alongside the current closure counts.
                journal.setActionType(2);
                journal.setParagonNumber(fm.getZ1ParagonCount());
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());
                journal.save();
                // Write paragon to journal
                if (fosElj != null) {
                    try {
                        // Writes everything elj holds, including text the caller placed there
                        // before this call. A write error is only printed to the console.
                        fosElj.write(elj.toString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PrinterException e){
                // Reached when print fails anywhere above. The paragon stays open and no total has
                // changed.
                return FM_ERROR_30;
            }
            return FM_OK;
        }
	
	@Override
	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
		try{
			// A daily closure needs an opened day with no paragon or internal document open;
			// otherwise it answers 0x34.
			if(fm.getFmState() != Fm.FM_STATE_DAY_OPENED){
				return FM_ERROR_34;
			}
			String formatter = null;
			
			Closure1 journal = null;
			// When data is given, it is filled from the Z1 totals before they are reset below.
			// Item and subtotal discounts are summed into one count and amount, and so are item
			// and subtotal additions.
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
				data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
				data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
				data.setZlava(new Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
				data.setPrirazka(new Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
				data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
				data.setZaokruhlenie(new Number(fm.getZ1RoundingAmount()));
				
				data.setPocetDokladov(fm.getZ1ParagonCount());
			}
			
			
			// A Closure1 entry with action 1 marks the start, and one with action 2, written after
			// the reset, marks the end. Each carries the closure counts of its moment, so the
			// second one holds the Z1 count read after incrementZ1Closure.
			journal = new Closure1();
			journal.setActionType(1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			
			journal.save();
			
			String str;
			print("****************************************");
			str = new StringBuilder(String.valueOf(getLocalizedString("report.financial.title"))).append(" *Z1*").toString();
			// Centres the title on 40 columns: a 24-character title gets (40 - 24) / 2 = 8 leading
			// spaces. A title longer than 40 characters makes substring throw
			// StringIndexOutOfBoundsException.
			print(new StringBuilder("                                        ".substring(0,(40-str.length())/2)).append(str).toString());
			if(fm.isTraining()){
				print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
			}
			print("****************************************");
			// VAT payers show getIcdph, others getDic; both values are padded or cut to fixed
			// widths so the line keeps its length.
			if(fm.isVatPayer()){
				formatter = new StringBuilder(String.valueOf(getLocalizedString("report.ic_dph"))).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString();
				print(String.format(formatter, fm.getIcdph(), fm.getIco()));
			} else {
				formatter = new StringBuilder(String.valueOf(getLocalizedString("report.dic"))).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString();
				print(String.format(formatter, fm.getDic(), fm.getIco()));
			}
			// The Z1 line shows the number this closure will get, the count plus one, while the Z2
			// line shows the current monthly count.
			print(new StringBuilder(String.valueOf(getLocalizedString("report.z1"))).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0')).toString());
			print(new StringBuilder(String.valueOf(getLocalizedString("report.z2"))).append(": ").append(String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0')).toString());
			formatter = "%1$-15s %2$24.2f";
			print(String.format(formatter, getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format(formatter, getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format(formatter, getLocalizedString("report.gt3", 15), fm.getGt3()));
			Number total = Number.ZERO;
			BigDecimal big;
			// A null rate prints --% with 0.00 and adds nothing to the sum. A set rate prints as a
			// whole percent next to its Obrat total, with null treated as zero. The same pattern
			// repeats below for the bases (Zdan) and the tax (Dan).
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatAObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatAObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), total.getBigDecimal()));
			print("");
			
			total = Number.ZERO;
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatAZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatAZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum",15), total.getBigDecimal()));
			print("");
			
			total = Number.ZERO;
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatADan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatADan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", 
					getLocalizedString("report.vat_sum",15), 
					total.getBigDecimal()));
			print("");
			
			// The negative sum adds the void, return, discount and subtotal-discount amounts, all
			// of them stored as positive numbers, and the positive sum adds item and subtotal
			// additions. Counters are zero-padded to six digits, so 7 prints as 000007.
			total = Number.ZERO;
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.void_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1VoidAmount())).toString());
			total = total.add(fm.getZ1VoidAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.return_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1ReturnAmount())).toString());
			total = total.add(fm.getZ1ReturnAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DiscountAmount())).toString());
			total = total.add(fm.getZ1DiscountAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_subtotal",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount())).toString());
			total = total.add(fm.getZ1DiscountSubtotalAmount());
			print(new StringBuilder(String.format("%1$-23s", new StringBuilder(String.valueOf(getLocalizedString("report.negative_together",21))).append(": ").toString())).append(String.format(" %1$16.2f", total.getBigDecimal())).toString());
			
			total = Number.ZERO;
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1AdditionAmount())).toString());
			total = total.add(fm.getZ1AdditionAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_subtotal",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount())).toString());
			total = total.add(fm.getZ1AdditionSubtotalAmount());
			print(new StringBuilder(String.format("%1$-23s", new StringBuilder(String.valueOf(getLocalizedString("report.positive_together",21))).append(": ").toString())).append(String.format(" %1$16.2f", total.getBigDecimal())).toString());
			// Destroyed paragons and rounding are printed but kept out of both sums.
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.destroyed_paragon",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount())).toString());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.rounding",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1RoundingAmount())).toString());
			
			print("");
			// Each of the five fixed ids is read without a null check, so all of them must be in
			// fmPayments. Each type is zeroed and saved right after its own line prints, before
			// the next line. A PrinterException in the middle of the list therefore leaves the
			// earlier types already zeroed.
			long[] arrPayments = new long[]{1l, 2l, 3l, 4l, 16l};
			print(String.format("%1$-10s %2$14s %3$14s", "" , getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			PaymentType p = null;
			for(int i = 0; i < arrPayments.length; i++){
				p = fmPayments.get(arrPayments[i]);
				// Names are cut to ten characters: Stravný lístok prints as Stravný lí.
				String name = p.getName();
				if(name.length() > 10){
					name = name.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
				p.setZ1(BigDecimal.ZERO);
				p.setZ1AtCurrency(BigDecimal.ZERO);
				p.save();
			}
			print("");
			// Shows the day's Z1 paragon count before it is reset below.
			print(new StringBuilder(String.format("%1$-32s: ", new StringBuilder(String.valueOf(getLocalizedString("report.paragon_counter",32))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0')).toString());
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), new StringBuilder(String.valueOf(getLocalizedString("report.main_currency",15))).append(":").toString(), fm.getPrimaryCurrency()));
			// The report is cut, appended to elj and the buffer replaced before any fm total is
			// reset, so a print failure up to this point leaves the fm totals in place.
			cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();
			// updatni citace
			if(!fm.isTraining()){
				// A training day does not raise the Z1 closure count, but its Z1 totals are still
				// cleared below.
				fm.incrementZ1Closure();
			}
			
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
			
			// Clearing the Z1 paragon count is what lets monthlyClosure run afterwards, since it
			// refuses while that count is above zero.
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
			
			// The day ends in the fiscalized state with training switched off, so the next OpenDay
			// sets the training flag afresh.
			fm.setFmState(Fm.FM_STATE_FISCALIZED);
			fm.setTraining(false);
			fm.save();
			
			if(fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
					// Both paths return FM_OK; a failed write is only printed to the console.
					return FM_OK;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return FM_OK;
		} catch(PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public long dailyClosureCopy() throws Exception {
		// Reprints the lines Closure1.getLastClosure returns, framed by repeat banners, and books
		// nothing. It is allowed on a fiscalized or opened day, and its literal 0x34 and 0x30 have
		// the same values as FM_ERROR_34 and FM_ERROR_30.
		try {
			// check FM state
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return 0x34;
			}
			
			// get last closure
			List<String> closure = Closure1.getLastClosure();
			
			// print note to repeated closure
			print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
			
			// A banner goes before every fifth line: with 12 stored lines it appears at the start,
			// before the 5th and the 10th line, and at the end.
			for (int i = 0; i < closure.size(); i++) {
				// print note
				if (i % 5 == 4)
					print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
				print(closure.get(i));
			}
			
			// print note to repeated closure
			print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
			
			// cut paragon
			cutParagon(true);
		} catch (PrinterException e) {
			return 0x30;
		}
		return FM_OK;
	}
	
	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		// Prints the same layout as dailyClosure, marked X1 and from the same Z1 totals, but
		// changes no counter and writes no Closure1 entry. Like the closure, it needs an opened
		// day.
		try {
			// check FM state
			if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return 0x34;
			}
			
			// running...
			print("****************************************");
			
			String title = getLocalizedString("report.financial.title") + " *X1*";
			print("                                        ".substring(0, (40 - title.length()) / 2) + title);
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");
			
			// print organization info
			if (fm.isVatPayer()) {
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			
			// closure sign and counters
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
		
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
			
			Number sum = Number.ZERO;
			
			// turnover in VAT
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
			print("");
			
			// vat base in VAT
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
			print("");
				
			// VAT
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			print("");
			
			// positive and negative amounts
			sum = Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			
			sum = Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			
			print("");
			
			// payments
			long[] ids = new long[]{1, 2, 3, 4, 16};
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < ids.length; i++) {
				PaymentType p = fmPayments.get(ids[i]);
				String name = p.getName();
				if (name.length() > 10) {
					name = name.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			
			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
			
			// cut paragon
			cutParagon(true);
			
			// save elj
			elj.append(paragon);
			// The running report is appended to elj and written to the daily file just like a
			// closure, so it is journaled too.
			paragon = new StringBuilder();
			if (fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (PrinterException e) {
			return 0x30;
		}
		return FM_OK;
	}
	
	@Override
	public long getLastParagonNumber() throws Exception {
		return fm.getZ1ParagonCount();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		return Paragon.getLastParagonSN();
	}

	@Override
	public String getLastParagonSN1() throws Exception {
		return Paragon.getLastParagonSN();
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
     * Otvorenie komunikacneho portu, databazy FM a suboru elektronickeho zurnalu.
     * Rozpracovany paragon alebo interny doklad sa zrusi.
     *
     * @throws Exception
     */
    @Override
    public long initFM() throws Exception
    {
        try {
        	
        	// The flag is read once here to decide whether to open the port; print checks it again
        	// for every line.
        	boolean emulation = setup.getBooleanProperty("PrinterEmulation", false);
        	
        	if(!emulation) {
        		serial = new SerialDriver(getPort(), getBaudRate(), false);
        		serial.openPort();
        	}
        	
            // These banner lines pass false, so they reach the printer but neither the paragon
            // buffer nor JournalText. The description line uses the one-argument print and is
            // journaled.
            print("========================================", false);
            print(description());
            print(getLocalizedString("initialization.time") + " " + sdf.format(new java.util.Date(System.currentTimeMillis())), false);
            print(getLocalizedString("initialization.printer"), false);

  
            // Unlike constructFM, a missing database is only created here and not seeded through
            // reinitFm.
            HibernateUtil.shutdown();
            File db = new File(getDatabaseFileName());
            if (!db.exists()) {
                HibernateUtil.init(getDbConfigName());
                HibernateUtil.shutdown();
                print(getLocalizedString("initialization.create_database"), false);
            }
            
            HibernateUtil.open(getDbConfigName());
            fm = Fm.getLastItem();
            PaymentType.getItems(fmPayments);
            print(getLocalizedString("initialization.database"), false);

            String state = "";
            int s = fm.getFmState();
            // Only states 4 and 8 change anything. Each is printed, set back to day opened and
            // saved, so a paragon or internal document left open by an earlier run never survives
            // initialisation.
            switch (s)
            {
                case 0:
                    state = getLocalizedString("fm.state.not_initialized") + "[S" + s + "]";
                    break;
                case 1:
                    state = getLocalizedString("fm.state.fiscalized") + "[S" + s + "]";
                    break;
                case 2:
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                case 4:
                    // an open paragon is cancelled and the day goes back to opened
                    state = getLocalizedString("fm.state.paragon_opened")+ "[S" + s + "]";
                    print(getLocalizedString("initialization.fm_state") + " " + state, false);
                    fm.setFmState(Fm.FM_STATE_DAY_OPENED);
                    fm.save();
                    // Action 4 is the same code destroyParagon writes, with the number the
                    // abandoned paragon would have had. The Z1 count is not raised, so the next
                    // paragon reuses that number.
                    Paragon journal = new Paragon();
                    journal.setActionType(4);
                    journal.setParagonNumber(fm.getZ1ParagonCount()+1);
                    journal.setTime(new Timestamp(System.currentTimeMillis()));
                    journal.setZ1(fm.getZ1ClosureCount());
                    journal.setZ2(fm.getZ2ClosureCount());
                    journal.save();
                    print(getLocalizedString("initialization.rollback_paragon"), false);
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                case 8:
                    // an open internal document is dropped and the day goes back to opened
                    state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + s + "]";
                    print(getLocalizedString("initialization.fm_state") + " " + state, false);
                    fm.setFmState(Fm.FM_STATE_DAY_OPENED);
                    fm.save();
                    print(getLocalizedString("initialization.rollback_internal_doc"), false);
                    state = getLocalizedString("fm.state.day_opened") + "[S" + s + "]";
                    break;
                default:
                    break;
            }
            print(getLocalizedString("initialization.fm_state") + " " + state, false);
            if (fm.isTraining()) {
            	print(getLocalizedString("initialization.training_mode"), false);
            }
            print("========================================", false);

            // Feeds six blank lines without journaling them, and cuts when not emulating.
            cutParagon(false);
            
            // vatTable is filled only here and in reinitFm, so the item methods need one of them
            // to have run.
            loadVatFromFM();
                   
            System.out.println("FM initialization ...");
            // item format placeholders are turned into positional format arguments
            itemFormatLong = itemFormatSettingLong;
            // Literal percent signs are doubled before the replacements; doing it afterwards would
            // also double the % of the inserted references. The arguments the item methods build
            // follow the same order: code, name, stock price, unit price, quantity, total, VAT
            // letter, unit.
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
            // With the default setting the short format becomes %2$-20.20s %8$-3.3s %6$11.2f
            // %7$3.3s, so it uses only the name, unit, total and letter.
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
            // Journal files live in the fm.journal directory under the working directory, one per
            // day, named with eight date digits plus .elj. They are opened in append mode, so
            // several initFM calls on one day add to the same file.
            File f = new File("fm.journal");
            if (!f.exists()) {
                f.mkdirs();
            }
            // This local format hides the static sdf field for the rest of the method.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String fName = sdf.format(new java.util.Date(System.currentTimeMillis())) + ".elj";
            try {
                if (fosElj != null) {
                    fosElj.close();
                    fosElj = null;
                }
                // If opening fails, fosElj stays null after the previous stream was closed, and
                // later journal writes are skipped.
                fosElj = new FileOutputStream(new File(f, fName), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FM_OK;
		} catch (PrinterException e) {
			return 0x30;
		}
    }

	/**
	 * Prints monthly closure
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder str) throws Exception {
		try {
			// The X2 report reads the Z2 totals and changes nothing; it is allowed on a fiscalized
			// or opened day. Unlike the daily reports, it shows the current Z1 count and the next
			// Z2 number.
			if (fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED) {
				print("****************************************");
				String title = getLocalizedString("report.financial.title") + " *X2*";
				String enters = "                                        ";
				// centre the title on a 40 character line
				print(enters.substring(0, (40 - title.length()) / 2) + title);
				if (fm.isTraining())
					print("*** " + getLocalizedString("paragon.training") + " ***");
				print("****************************************");

				if (fm.isVatPayer()) {
					print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
				} else {
					print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
				}

				print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
				print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", (fm.getZ2ClosureCount() + 1)).replace(' ', '0'));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;

				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
				print("");

				sum = sk.tallemex.math.Number.ZERO;

				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
				print("");

				sum = sk.tallemex.math.Number.ZERO;

				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
				print("");

				sum = sk.tallemex.math.Number.ZERO;
				print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2VoidAmount())
				);

				sum = sum.add(fm.getZ2VoidAmount());

				print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2ReturnAmount())
				);

				sum = sum.add(fm.getZ2ReturnAmount());

				print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DiscountAmount())
				);

				sum = sum.add(fm.getZ2DiscountAmount());

				print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())
				);

				sum = sum.add(fm.getZ2DiscountSubtotalAmount());

				print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") +
						String.format(" %1$16.2f", sum.getBigDecimal())
				);

				sum = sk.tallemex.math.Number.ZERO;

				print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2AdditionAmount())
				);

				sum = sum.add(fm.getZ2AdditionAmount());

				print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") +
						String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())
				);

				sum = sum.add(fm.getZ2AdditionSubtotalAmount());

				print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") +
						String.format(" %1$16.2f", sum.getBigDecimal())
				);

				print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())
				);

				print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") +
						String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2RoundingAmount())
				);

				print("");

				// payment type ids listed in the report
				long[] ids = new long[]{1L, 2L, 3L, 4L, 16L};

				print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
				for (int i = 0; i < ids.length; i++) {
					PaymentType p = fmPayments.get(ids[i]);
					String name = p.getName();
					if (name.length() > 10)
						name = name.substring(0, 10);
					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
				}

				print("");

				print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") +
						String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')
				);

				print("");
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":",  fm.getPrimaryCurrency()));

				cutParagon(true);
				// The text goes into str, the caller's builder, and is written to the daily file
				// like the other reports.
				str.append(paragon);
				paragon = new StringBuilder();

				if (fosElj != null) {
					try {
						fosElj.write(str.toString().getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return FM_OK;
			} else {
				// fiscal memory state does not allow the closure
				return FM_ERROR_34;
			}
		} catch (PrinterException e) {
			// Printing error
			return FM_ERROR_30;
		}

	}

  @Override
  public long monthlyClosure(StringBuilder elj) throws Exception {
    try {
      // Refuses while the Z1 paragon count is above zero, so a day with paragons needs its
      // dailyClosure first; any state other than fiscalized or an opened day also answers 0x34.
      if (fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED) {
        if (fm.getZ1ParagonCount() > 0) {
          return FM_ERROR_34;
        }
      } else {
        return FM_ERROR_34;
      }
      // Closure2 entries with actions 1 and 2 bracket the report, as the Closure1 pair does in
      // dailyClosure.
      Closure2 journal = new Closure2();
      journal.setActionType(1);
      journal.setTime(new Timestamp(System.currentTimeMillis()));
      journal.setZ2(fm.getZ2ClosureCount());
      journal.save();
      print("****************************************");
      String title = new StringBuilder(String.valueOf(getLocalizedString("report.financial.title"))).append(" *Z2*").toString();
      print(new StringBuilder("                                        ".substring(0, (40 - title.length()) / 2))
          .append(title).toString());
      if (fm.isTraining()) {
        print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
      }
      print("****************************************");
      if (fm.isVatPayer()) {
        print(String.format(new StringBuilder(String.valueOf(getLocalizedString("report.ic_dph"))).append(": %1$-12.12s ")
            .append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getIcdph(), fm.getIco()));
      } else {
        print(String.format(new StringBuilder(String.valueOf(getLocalizedString("report.dic"))).append(": %1$-12.12s ")
            .append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getDic(), fm.getIco()));
      }
      print(new StringBuilder(String.valueOf(getLocalizedString("report.z1"))).append(": ")
          .append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());
      print(new StringBuilder(String.valueOf(getLocalizedString("report.z2"))).append(": ")
          .append(String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0')).toString());
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
      // Obraty
      sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'A', fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'B', fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'C', fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'D', fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'E', fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15),
          sum.getBigDecimal()));
      print("");
      // Zaklady dane
      sum = sk.tallemex.math.Number.ZERO;
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'A', fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'B', fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'C', fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'D', fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'E', fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
      print("");
      // DPH
      sum = sk.tallemex.math.Number.ZERO;
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A',
            fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B',
            fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C',
            fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D',
            fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E',
            fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
      print("");
      // Polozky
      sum = sk.tallemex.math.Number.ZERO;
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.void_item", 15))).append(": ")
          .toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
      sum = sum.add(fm.getZ2VoidAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.return_item", 15))).append(": ")
          .toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
      sum = sum.add(fm.getZ2ReturnAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_item", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
      sum = sum.add(fm.getZ2DiscountAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_subtotal", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
      sum = sum.add(fm.getZ2DiscountSubtotalAmount());
      print(String.format("%1$-23s",
          new StringBuilder(String.valueOf(getLocalizedString("report.negative_together", 21))).append(": ").toString())
          + String.format(" %1$16.2f", sum.getBigDecimal()));
      sum = sk.tallemex.math.Number.ZERO;
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_item", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
      sum = sum.add(fm.getZ2AdditionAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_subtotal", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
      sum = sum.add(fm.getZ2AdditionSubtotalAmount());
      print(String.format("%1$-23s",
          new StringBuilder(String.valueOf(getLocalizedString("report.positive_together", 21))).append(": ").toString())
          + String.format(" %1$16.2f", sum.getBigDecimal()));
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.destroyed_paragon", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());
      print(String.format("%1$-17s",
          new StringBuilder(String.valueOf(getLocalizedString("report.rounding", 15))).append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());
      print("");
      // Sumar dokladu
      long ids[] = {1L, 2L, 3L, 4L, 16L};
      print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"),
          fm.getPrimaryCurrency()));
      for (int i = 0; i < ids.length; i++) {
        PaymentType p = fmPayments.get(ids[i]);
        String name = p.getName();
        if (name.length() > 10)
          name = name.substring(0, 10);
        // Z2 payment totals are zeroed and saved right after each line prints.
        print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
        // Vynulovanie tabuliek
        p.setZ2(BigDecimal.ZERO);
        p.setZ2AtCurrency(BigDecimal.ZERO);
        p.save();
      }
      print("");
      print(String.format("%1$-32s: ",
          new StringBuilder(String.valueOf(getLocalizedString("report.paragon_counter", 32))).append(": ").toString())
          + String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0'));
      // Koniec dokladu
      print("");
      print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())),
          new StringBuilder(String.valueOf(getLocalizedString("report.main_currency", 15))).append(":").toString(),
          fm.getPrimaryCurrency()));
      this.cutParagon(true);
      elj.append(paragon);
      paragon = new StringBuilder();
      // Povysenie stavu
      fm.incrementZ2Closure();
      // Vynulovanie vsetkych poli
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
      // Clearing the Z2 paragon count and every Z2 amount starts the next monthly period. No
      // method in this class resets Gt1, Gt2 or Gt3.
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
      // The monthly closure also leaves the state fiscalized, closing an opened day that had no
      // paragons. Unlike dailyClosure, it leaves the training flag as it was.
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
    } catch (PrinterException e) {
      return FM_ERROR_30;
    }
  }


    /**
     * Repeated fiscal monthly closure print.
     * 
     * @return Fiscal printer status code.
     * @throws Exception Throws if trouble
     */
    @Override
	public long monthlyClosureCopy() throws Exception {
	    try {
		    // Same reprint pattern as dailyClosureCopy, using the lines of the last Closure2
		    // report.
		    if( (fm.getFmState() != Fm.FM_STATE_FISCALIZED) && 
	                (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) return FM_ERROR_34;

            List<String> closure = Closure2.getLastClosure();

            print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

            for( int i = 0; i < closure.size(); i++) {
                if(i % 5 == 4) {
                    print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
                }
                print(closure.get(i));
            }

            print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

            cutParagon(true);
            
            return FM_OK;
        }
        catch(PrinterException e) {
            return FM_ERROR_30;
        }
    }
	
    @Override
    public long itemDiscount(String itemName, Number totalPrice, Number vatRate) throws Exception {
		try {
            // Prints a discount (negative total) or an addition (zero or more) against one VAT
            // letter and books it into that letter's slot. The caller passes the signed amount.
            if( fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED)
                return FM_ERROR_34;

			// vatTable is keyed by float, so the rate must equal a configured one as a float. A
			// missing rate is thrown as an Exception rather than returned as a status.
			if( !vatTable.containsKey(vatRate.floatValue()))
				throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

			String vat = vatTable.get(vatRate.floatValue());

			// Names longer than 24 characters are cut to fit discountFormatSetting.
			if( itemName.length() > 24 )
				itemName = itemName.substring(0, 24);

			print( String.format(discountFormatSetting, new Object[] {
                                itemName,
                                totalPrice.toString(2),
                                vat}));

			// The first letter whose rate equals vatRate wins, in order A to E. Only B is
			// null-checked, so every other letter the chain reaches before a match must have a
			// rate set. With the default rates A at 20 and C at 0, a rate of 0 compares with A,
			// skips the null B and matches C.
			if( fm.getVatA().floatValue() == vatRate.floatValue())
				spoluX[0] = spoluX[0].add(totalPrice);
			else if( fm.getVatB() != null && fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].add(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].add(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].add(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].add(totalPrice);

			// Zero counts as an addition. A total of -1.50 raises xDiscountCounter and adds 1.50
			// to xDiscountAmount.
			if( totalPrice.compareTo(Number.ZERO) < 0) {
				xDiscountCounter++;
				xDiscountAmount = xDiscountAmount.add(totalPrice.negate());
            }
			else {
				xAdditionCounter++;
				xAdditionAmount = xAdditionAmount.add(totalPrice);
			}

			// xGt1 is left alone, so discounts and additions reach only Gt2 and Gt3.
			xGt2 = xGt2.add(totalPrice);
			xGt3 = xGt3.add(totalPrice);

			totalPriceX = totalPriceX.add(totalPrice);
			// Refreshes danX and zakladDaneX for the new slot values; the returned rounding is not
			// used here.
			calculateVat(totalPriceX);

			return FM_OK;
		}
		catch(PrinterException e) {
			return FM_ERROR_30;
		}
	}
	/**
	 * Print initial defined header
	 */
    @Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header, Customer customer) throws Exception {
	    try {
		    // Opening needs an opened day. A refundAsset paragon is refused with
		    // FM_NOT_SUPPORTED_OPERATION before anything changes.
		    if( fm.getFmState() != Fm.FM_STATE_DAY_OPENED)
                return FM_ERROR_34;

	        if( refundAsset )
	            return FM_NOT_SUPPORTED_OPERATION;

            // The state is saved before any printing, so a PrinterException below leaves a paragon
            // open. closeParagon, destroyParagon or the rollback in initFM can end it.
            fm.setFmState(Fm.FM_STATE_PARAGON_OPENED);
            // customer, referent and pokladna are kept for closeParagon's footer. They stay set
            // after the paragon ends, until the next openParagon replaces them.
            this.customer = customer;
            this.referent = referent;
            this.pokladna = pos;
            fm.save();

            // Action 1 marks the opening, with the number this paragon will get: the Z1 paragon
            // count plus one.
            Paragon journal = new Paragon();
            journal.setActionType(1);
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // The stored header and then the caller's header are printed line by line; header must
            // not be null, since split is called on it.
            String[] line = fm.getHeader().split("\n");
            for( int i = 0; i < line.length; i++)
                print( line[i]);

            line = header.split("\n");
            for( int i = 0; i < line.length; i++)
                print( line[i]);

            print("");

            // Each non-null customer field gets its own line, followed by a blank line.
            // closeParagon prints the same fields again in the footer.
            if( customer != null) {
                if( customer.getRegNumber() != null)
                    print( customer.getRegNumber());

                if( customer.getName() != null)
                    print( customer.getName());

                if( customer.getAddress1() != null)
                    print( customer.getAddress1());

                if( customer.getAddress2() != null)
                    print( customer.getAddress2());

                if( customer.getCity() != null)
                    print( customer.getCity());

                if( customer.getPostalCode() != null)
                    print( customer.getPostalCode());

                print("");
            }

            if( fm.isTraining() )
                print( "*** " + getLocalizedString("paragon.training") + " ***");

            print(getLocalizedString("paragon.column_header_1"));
            print(getLocalizedString("paragon.column_header_2"));
            print("----------------------------------------");

            // Starts the new paragon's slots, grand-total parts and counters from zero.
            clearXTax();

            return FM_OK;
        }
        catch(PrinterException e) {
            return FM_ERROR_30;
        }
	}
	/**
	 * Fiscal shuffle
	 * 
	 * @param shuffleNumber Number of shuffle
	 * @return Fiscal printer status code.
	 */
    @Override
    public long openShuffle(int shuffleNumber) throws Exception {
		// Sends one of two fixed byte sequences, chosen by shuffleNumber 1 or 2, when emulation is
		// off. Any other number, and emulation, send nothing, and the result is FM_OK either way.
		// Nothing is printed or journaled and no state is checked.
		if( !setup.getBooleanProperty("PrinterEmulation", false)) {
            if( shuffleNumber == 1 )
                serial.send(new byte[] {(byte) 0x1B, (byte) 0x70, (byte) 0x30, (byte) 0x37, (byte) 0x79});
            if( shuffleNumber == 2 )
                serial.send(new byte[] {(byte) 0x1B, (byte) 0x70, (byte) 0x31, (byte) 0x37, (byte) 0x79});
        }
        return FM_OK;
	}
    /**
     * Printing line of data not fiscally count in printer.
     * 
     * @param text
     *            Printable text.
     * @return 0x00 means success.
     * @throws Exception Throws if PrinterException.
     */
    @Override
    public long printNoFMText(String text) throws Exception {
        try {
            // The text is printed and journaled but changes no total; it is allowed only while a
            // paragon is open.
            if( fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED)
                return FM_ERROR_34;

            print( text);

            return FM_OK;
        }
        catch(PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long printPullPaper(long count) throws Exception {
        try {
            // Prints count empty lines, each journaled; a count of zero or less prints nothing.
            // There is no state check.
            for( int i = 0; i < count; i++)
                print( "");

            return FM_OK;
        }
        catch(PrinterException e) {
            return FM_ERROR_30;
        }
    }
    /**
     * Repeated print of paragon
     * 
     * @param date
     *            Date of paragon
     * @param paragonNumber
     *            Number of paragon to print
     * @param serialNumber
     *            Serial number
     * @return Fiscal printer status code.
     */
    @Override
    public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
        try {
		    // Reprints the lines Paragon.getParagon returns for the date and number, with a banner
		    // before every fifth line as in dailyClosureCopy. It is allowed on a fiscalized or
		    // opened day and books nothing.
		    if( (fm.getFmState() != Fm.FM_STATE_FISCALIZED) &&
		        (fm.getFmState() != Fm.FM_STATE_DAY_OPENED))
                return FM_ERROR_34;

            // This local list hides the paragon buffer field for the rest of the method, while
            // print still appends to the field.
            List<String> paragon = Paragon.getParagon(date, paragonNumber);

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            for( int i = 0; i < paragon.size(); i++) {
                if(i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            
            cutParagon(true);
            
            return FM_OK;
        }
        catch(PrinterException e) {
            return FM_ERROR_30;
        }
    }

/**
 * Repeated print of last paragon
 * 
 * @return Fiscal printer status code.
 */
    @Override
    public long repeatedPrint() throws Exception {
        // Same as repeatedPrintLastParagon.
        return repeatedPrintLastParagon();
    }

    /**
     * Test of fiscal printer.
     * 
     * @return Fiscal printer status code.
     */
    @Override
    public long testFM() throws Exception {
		// Runs the same status queries as print but answers 0x30 instead of throwing. With
		// emulation on it reports FM_OK without any check, and with emulation off it needs the
		// port opened by initFM.
		if( !setup.getBooleanProperty("PrinterEmulation", false)) {
            if( !serial.isDSR() )
                return FM_ERROR_30;

            serial.send(new byte[] {0x10, 0x04, 0x01});
            byte printerStatus = serial.read();

            // A first reply with bit 0x08 set leads to a second query, and any of the bits 0x04,
            // 0x08, 0x20 or 0x40 in that reply fails the test.
            if( (printerStatus & 0x08) == 0x08) {
                serial.send(new byte[] {0x10, 0x04, 0x02});
                byte offlineStatus = serial.read();
                if( (offlineStatus & 0x04) == 0x04 )
                    return FM_ERROR_30;
                if( (offlineStatus & 0x08) == 0x08 )
                    return FM_ERROR_30;
                if( (offlineStatus & 0x20) == 0x20 )
                    return FM_ERROR_30;
                if( (offlineStatus & 0x40) == 0x40 )
                    return FM_ERROR_30;
            }

            // The third reply is read and discarded; the fourth fails the test when both bits of
            // 0x0C are set.
            serial.send(new byte[] {0x10, 0x04, 0x03});
            serial.read();

            serial.send(new byte[] {0x10, 0x04, 0x04});
            byte paperStatus = serial.read();

            if( (paperStatus & 0x0C) == 0x0C )
                return FM_ERROR_30;
        }

        return FM_OK;
    }
	/**
	 * Free FM resources.
	 * 
	 * @return Fiscal printer status code.
	 */
	@Override
	public long unloadFM() throws Exception {
		// Closes the port only when emulation is off and serial exists, flushes and closes the
		// journal stream, then shuts Hibernate down.
		System.out.println("unload all FM libraries");

		if( !setup.getBooleanProperty("PrinterEmulation", false) && serial != null )
            serial.closePort();

		if( fosElj != null) {
			fosElj.flush();
			fosElj.close();
		}

		 // Shutdown the hibernate services.
	    HibernateUtil.shutdown();
	    
	    return FM_OK;
	}

	@Override
	public boolean runSetup() {
        // Shows the ConfigController dialog, seeded from setup. When the dialog returns true, the
        // three settings are stored back to the XML file. The result is true only if that file was
        // written.
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);
        String comPort = setup.getProperty("CommunicationPort", "COM1");
        // The port number is the text after the first three characters, so COM3 gives 3. A name
        // without digits there throws NumberFormatException out of this method.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        cc.setOnlyEmulation(true);

        if( cc.runDialog()) {
            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", "" + cc.getBaudRate());
            setup.setProperty("PrinterEmulation", "" + cc.isPrinterEmulation());

            try {
                // The configuration directory must already exist, since FileOutputStream does not
                // create it. Any failure is shown through MsgUtils and returns false.
                try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + getConfigurationFileName())) {
                    setup.storeToXML(out, "");
                }
                return true;
            }
            catch(Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
                
                return false;
            }
        }
        
		return false;
	}
	
	@Override
	public void loadSetup() {
        // Defaults are set first, so keys missing from the file keep them; any load error, a
        // missing file included, is ignored.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");

        try {
            setup.loadFromXML( new FileInputStream("configuration" + File.separator + getConfigurationFileName()));
        }
        catch(Exception e) {
        }

        // Overrides whatever the file held, so after loadSetup every print goes to emulationFrame
        // until runSetup or other code sets the flag again.
        setup.setProperty("PrinterEmulation", "true");
	}

    @Override
    public String description() {
        return "SW FM SK";
    }

    @Override
    public Number getRoundedTotalPrice(Number totalPrice) {
        // Always rounds by ROUNDED_COIN, 0.01, whatever the payment types' smallest coins are.
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    @Override
    public int getPaymentsTypeCount() {
        // Matches the five payment ids 1, 2, 3, 4 and 16 used throughout the class.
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

    /**
     * Same value as FM_OK.
     */
    @Override
    public long getOkStatus() {
        return 0x00;
    }

    /**
     * Reports ready without touching the port; testFM is the method that checks.
     */
    @Override
    public long isFMReady() throws Exception {
        return FM_OK;
    }

    @Override
    public void setLocale(Locale locale) {
        try {
            // Falls back to the sk bundle when the requested locale cannot be loaded; if that also
            // fails, the exception propagates.
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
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
        // Reprints the lines of Paragon.getLastParagon with the same banner pattern as
        // repeatedPrint, on a fiscalized or opened day only.
        try {
           if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED)
                   && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED))
               return FM_ERROR_34;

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
       } catch (PrinterException e) {
           return FM_ERROR_30;
       }
    }

	@Override
	public long setDate(Date date) throws Exception {
		// Accepts any date and changes nothing.
		return FM_OK;
	}
	
	/**
	 * Sales return at stock price.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of good
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price (including VAT)
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long itemReturn(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
		try {
            // Prints the item with a negated quantity and total, then subtracts the positive
            // totalPrice the caller passes from the letter's slot and from the running totals.
            if( fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED)
                return FM_ERROR_34;

            if( !vatTable.containsKey(vatRate.floatValue()))
                throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

            String vat = vatTable.get(vatRate.floatValue());

            BigDecimal _unitPrice = unitPrice.getBigDecimal();
            BigDecimal _quantity = quantity.negate().getBigDecimal();
			// The unit price gets at least two decimals and the quantity at least three, never
			// fewer digits. Unit price 2.5 prints as 2.50, and quantity 1, negated to -1, prints
			// as -1.000, while 0.1234 keeps all four places.
			if (_unitPrice.scale() < 2) {
				_unitPrice = _unitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			if (_quantity.scale() < 3) {
				_quantity = _quantity.setScale(3, BigDecimal.ROUND_HALF_UP);
			}

            Object[] args = {
				itemCode,
				itemName,
				stockPrice.getBigDecimal(),
				_unitPrice.toString(),
				_quantity.toString(),
				totalPrice.negate().getBigDecimal(),
				vat,
				unit};

            // The one-line format is used only for names of at most 20 characters with a quantity
            // of exactly one; otherwise the two-line format is used.
            if( itemName.length() <= 20 && quantity.compareTo(Number.ONE) == 0)
                print(String.format(itemFormatShort, args));
            else
                print(String.format(itemFormatLong, args));

            if( fm.getVatA().floatValue() == vatRate.floatValue())
                spoluX[0] = spoluX[0].subtract(totalPrice);
			else if( fm.getVatB() != null && fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].subtract(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].subtract(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].subtract(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].subtract(totalPrice);

			// The return is counted with its positive amount, and only Gt2 and Gt3 go down; Gt1
			// keeps growing from sales alone.
			xReturnCounter++;
			xReturnAmount = xReturnAmount.add(totalPrice);

			xGt2 = xGt2.subtract(totalPrice);
			xGt3 = xGt3.subtract(totalPrice);

			totalPriceX = totalPriceX.subtract(totalPrice);
			calculateVat(totalPriceX);

			return FM_OK;
		}
		catch(PrinterException e) {
			return FM_ERROR_30;
		}
	}

	/**
	 * Sales return of container.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of good
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price (including VAT)
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long containerReturn(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
	    // Container returns are booked exactly like item returns, under the return counters.
	    return itemReturn(itemCode, itemName, stockPrice, unitPrice, quantity, totalPrice, vatRate, unit);
	}

	/**
	 * Sales only registration item in paragon.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of goods
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long itemSale(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
		try {
            // Books a sale: prints the item, then adds totalPrice to its letter's slot, to xGt1
            // and xGt2, and to totalPriceX.
            if( fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED)
                return FM_ERROR_34;

            if( !vatTable.containsKey(vatRate.floatValue()))
                throw new Exception(getLocalizedString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

            String vat = vatTable.get(vatRate.floatValue());

            BigDecimal _unitPrice = unitPrice.getBigDecimal();
			BigDecimal _quantity = quantity.getBigDecimal();
			if (_unitPrice.scale() < 2) {
				_unitPrice = _unitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			if (_quantity.scale() < 3) {
				_quantity = _quantity.setScale(3, BigDecimal.ROUND_HALF_UP);
			}

            Object[] args = {
				itemCode,
				itemName,
				stockPrice.getBigDecimal(),
				_unitPrice.toString(),
				_quantity.toString(),
				totalPrice.getBigDecimal(),
				vat,
                unit};

            if( itemName.length() <= 20 && quantity.compareTo(Number.ONE) == 0)
            	print(String.format(itemFormatShort, args));
            else
                print(String.format(itemFormatLong, args));

            if( fm.getVatA().floatValue() == vatRate.floatValue())
                spoluX[0] = spoluX[0].add(totalPrice);
			else if( fm.getVatB() != null && fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].add(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].add(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].add(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].add(totalPrice);

			xGt1 = xGt1.add(totalPrice);
			xGt2 = xGt2.add(totalPrice);

			totalPriceX = totalPriceX.add(totalPrice);
			calculateVat(totalPriceX);

			return FM_OK;
		}
		catch(PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit)
			throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) return FM_ERROR_34;
			
			if (! vatTable.containsKey(vat.floatValue())) throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vat + "]");
			String vatChar = vatTable.get(vat.floatValue()); 
			
			BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
			BigDecimal amountNumber = amount.negate().getBigDecimal();
			
			if (unitPriceNumber.scale() < 2) unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (amountNumber.scale() < 3) amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
			
			Object[] args = new Object[] {commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(),
					 					  totalPrice.negate().getBigDecimal(), vatChar, unit};
			
			// Same format choice as itemSale, written with the conditions negated.
			if (commodityName.length() > 20 || amount.compareTo(Number.ONE) != 0) {
				print(String.format(itemFormatLong, args));
			} else {
				print(String.format(itemFormatShort, args));
			}
			
			if (fm.getVatA().floatValue() == vat.floatValue()) {
				spoluX[0] = spoluX[0].subtract(totalPrice);
			} else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) {
				spoluX[1] = spoluX[1].subtract(totalPrice);
			} else if (fm.getVatC().floatValue() == vat.floatValue()) {
				spoluX[2] = spoluX[2].subtract(totalPrice);
			} else if (fm.getVatD().floatValue() == vat.floatValue()) {
				spoluX[3] = spoluX[3].subtract(totalPrice);
			} else if (fm.getVatE().floatValue() == vat.floatValue()) {
				spoluX[4] = spoluX[4].subtract(totalPrice);
			}

			// A void is counted with its positive amount and lowers Gt2, Gt3 and the running
			// total, just like a return.
			xVoidCounter ++;
			xVoidAmount = xVoidAmount.add(totalPrice);
			
			xGt2 = xGt2.subtract(totalPrice);
			xGt3 = xGt3.subtract(totalPrice);

			totalPriceX = totalPriceX.subtract(totalPrice);
			calculateVat(totalPriceX);

			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public long subtotal(String description, Number subtotal, int type) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) return FM_ERROR_34;
			// Prints totalPriceX under the localized subtotal label.
			print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));
			
			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public long subtotalDiscount(String text, Number discount) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) return FM_ERROR_34;
			// Cuts text to 24 characters and prints the signed amount with an empty VAT column.
			if (text.length() > 24) text = text.substring(0, 24);
			
			print(String.format(discountFormatSetting, text, discount.toString(2), ""));

			// Vypocitam danovy zaklad zlavy/prirazky
			int max = 0;
			// max becomes the last letter with a nonzero slot, and it later takes whatever is left
			// of the discount. If every slot is zero, max stays 0 and letter A takes the whole
			// amount.
			for (int i = 0; i < 5; i++) {
				if (spoluX[i].compareTo(Number.ZERO) != 0) {
					max = i;
				}
			}
			
			Number sum = discount;
			// Letters before max get slot / totalPriceX times the discount, rounded to two places,
			// and max gets the remainder, so the parts add up exactly to the discount. Example: A
			// 10.00, C 5.00, total 15.00 and discount -1.50 give A -1.00 (now 9.00), B 0, and C
			// the remaining -0.50 (now 4.50).
			for (int i = 0; i < 5; i++) {
				if (max == i) {
					spoluX[i] = spoluX[i].add(sum);
					break;
				}
				Number d = spoluX[i].divide(totalPriceX).multiply(discount).round(2); 
				spoluX[i] = spoluX[i].add(d);
				sum = sum.subtract(d);
			}
			
			// Negative amounts count as subtotal discounts, stored as positive numbers; others
			// count as subtotal additions.
			if (discount.compareTo(Number.ZERO) < 0) {
				xDiscountSubtotalCounter ++;
				xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(discount.negate());
			} else {
				xAdditionSubtotalCounter ++;
				xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(discount);
			} 
			
			// As in itemDiscount, the amount reaches Gt2 and Gt3 but not Gt1.
			xGt2 = xGt2.add(discount);
			xGt3 = xGt3.add(discount);
			
			totalPriceX = totalPriceX.add(discount);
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
	
	
	@Override
	public long destroyParagon(String description) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) return FM_ERROR_34;
			print(getLocalizedString("paragon.canceled"));
			print(description);
			cutParagon(true);
			paragon = new StringBuilder();
			
			fm.setFmState(Fm.FM_STATE_DAY_OPENED);
			
			// The whole running total is booked as destroyed, in Z1 always and in Z2 outside
			// training. No item total, grand total or paragon count changes.
			fm.addZ1DestroyedParagonCounter(1);
			fm.addZ1DestroyedParagonAmount(totalPriceX);
			
			if (!fm.isTraining()) {
				fm.addZ2DestroyedParagonCounter(1);
				fm.addZ2DestroyedParagonAmount(totalPriceX);
			}
			
			fm.save();

			clearXTax();
			
			Paragon journal = new Paragon();
			journal.setActionType(4);
			// Action 4 carries the number the paragon would have had. The Z1 count is unchanged,
			// so the next paragon gets the same number.
			journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {
		try {
			if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) return FM_ERROR_34;
			print("!!! " + getLocalizedString("internal_document.end") + " !!!");
			cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();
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

	@Override
	public long openInternalDocument(boolean fullHeader) throws Exception {
		try {
			// There is no state check. The current state is saved and replaced by the
			// internal-document state only after the banner and the optional header have printed,
			// so a print failure leaves the state unchanged.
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
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}

	@Override
	public long printInternalDocumentText(String text) throws Exception {
		try {
			// Internal-document text is printed and journaled only while such a document is open.
			if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) return FM_ERROR_34;
			print(text);
			
			return FM_OK;
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
	}
	
	@Override
	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// Builds report lines separated by CR LF into data, and only on an opened day. X01 uses
		// the Z1 totals with records 131 to 135, 1A2 and 1B2; X02 uses the Z2 totals with 141 to
		// 145, 1A3 and 1B3. E21 carries the paragon count plus one. Any other code adds nothing
		// and still returns FM_OK.
		if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) return FM_ERROR_34;
		// Local format for the E51 line: day, month and year, a semicolon, then hours, minutes and
		// seconds, each group written without separators.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
		
		if (reportCode.equals("X01")) {
			// E31;SN;ICO;IC_DPH;PRE_SYSTEM
			data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
			data.append("\r\n");
			
			// E11;Z-UZAVIERKA;X-UZAVIERKA 
			data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
			data.append("\r\n");
			
			// 011;GT1;GT2;GT3
			data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
			data.append("\r\n");
			
			// 131;SAZBA DPH;OBRAT(S DPH);DAN;ZDANITELNE PLNENIE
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
			
			// 1A2;AL1;~AC1;AL2;~AC2;PK1;~PC1;PK2;~PC2
			data.append("1A2;" + fm.getZ1AdditionAmount().toString() + ";" + fm.getZ1AdditionCounter() + ";" + fm.getZ1DiscountAmount().toString() + ";" + fm.getZ1DiscountCounter() + ";" +
						  fm.getZ1AdditionSubtotalAmount().toString() + ";" + fm.getZ1AdditionSubtotalCounter() + ";" +
						  fm.getZ1DiscountSubtotalAmount().toString() + ";" + fm.getZ1DiscountSubtotalCounter());
			data.append("\r\n");
			
			// 1B2;PL1;~PC1;PV1;~PV1;~PA1;~PA1C;OZ1;~OZ1C
			data.append("1B2;" + fm.getZ1VoidAmount().toString() + ";" + fm.getZ1VoidCounter() + ";" + fm.getZ1ReturnAmount().toString() + ";" + fm.getZ1ReturnCounter() + ";" +
						  fm.getZ1DestroyedParagonAmount().toString() + ";" + fm.getZ1DestroyedParagonCounter() + ";" +
						  fm.getZ1RoundingAmount().toString() + ";" + fm.getZ1RoundingCounter());
			data.append("\r\n");
			
			// E21;POCET
			data.append("E21;" + (fm.getZ1ParagonCount() + 1));
			data.append("\r\n");
			
			// E51;PRE_DATE;PRE_TIME
			data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
			data.append("\r\n");
		} else if (reportCode.equals("X02")) {
			// E31;SN;ICO;IC_DPH;PRE_SYSTEM
			data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
			data.append("\r\n");
			
			// E11;Z-UZAVIERKA;X-UZAVIERKA 
			data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
			data.append("\r\n");
			
			// 011;GT1;GT2;GT3
			data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
			data.append("\r\n");
			
			// 141;SAZBA DPH;OBRAT(S DPH);DAN;ZDANITELNE PLNENIE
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
			
			// 1A3;AL1;~AC1;AL2;~AC2;PK1;~PC1;PK2;~PC2
			data.append("1A3;" + fm.getZ2AdditionAmount().toString() + ";" + fm.getZ2AdditionCounter() + ";" + fm.getZ2DiscountAmount().toString() + ";" + fm.getZ2DiscountCounter() + ";" +
						  fm.getZ2AdditionSubtotalAmount().toString() + ";" + fm.getZ2AdditionSubtotalCounter() + ";" +
						  fm.getZ2DiscountSubtotalAmount().toString() + ";" + fm.getZ2DiscountSubtotalCounter());
			data.append("\r\n");
			
			// 1B3;PL1;~PC1;PV1;~PV1;~PA1;~PA1C;OZ1;~OZ1C
			data.append("1B3;" + fm.getZ2VoidAmount().toString() + ";" + fm.getZ2VoidCounter() + ";" + fm.getZ2ReturnAmount().toString() + ";" + fm.getZ2ReturnCounter() + ";" +
						  fm.getZ2DestroyedParagonAmount().toString() + ";" + fm.getZ2DestroyedParagonCounter() + ";" +
						  fm.getZ2RoundingAmount().toString() + ";" + fm.getZ2RoundingCounter());
			data.append("\r\n");
			
			// E21;POCET
			data.append("E21;" + (fm.getZ2ParagonCount() + 1));
			data.append("\r\n");
			
			// E51;PRE_DATE;PRE_TIME
			data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
			data.append("\r\n");
		}

		return FM_OK;
	}

	/**
	 * Feeds six blank lines, journaled only when journalIt is true, then sends the cut command
	 * when not emulating.
	 */
	private void cutParagon(boolean journalIt) throws Exception {
		for (int i = 1; i < 7; i++) {
			print("", journalIt);
		}
		// ESC i: cut the paper
		if (! setup.getBooleanProperty("PrinterEmulation", false)) this.serial.send(new byte[] {0x1B, 0x69, 0x00});
	}
	
	/**
	 * Zeroes every per-paragon slot, grand-total part and counter, including the spoluZaokX and
	 * zakladDaneX slots that calculateVat may have set to null. It runs when a paragon opens,
	 * closes or is destroyed.
	 */
	private void clearXTax() {
		xGt1 = Number.ZERO;
		xGt2 = Number.ZERO;
		xGt3 = Number.ZERO;
		totalPriceX = Number.ZERO;
		for (int i = 0; i < spoluX.length; i++) spoluX[i] = Number.ZERO;
		for (int i = 0; i < spoluZaokX.length; i++) spoluZaokX[i] = Number.ZERO;
		for (int i = 0; i < zakladDaneX.length; i++) zakladDaneX[i] = Number.ZERO;
		for (int i = 0; i < danX.length; i++) danX[i] = Number.ZERO;
		xVoidCounter = 0;
		xVoidAmount = Number.ZERO;
		xReturnCounter = 0;
		xReturnAmount = Number.ZERO;
		xDiscountCounter = 0;
		xDiscountAmount = Number.ZERO;
		xDiscountSubtotalCounter = 0;
		xDiscountSubtotalAmount = Number.ZERO;
		xAdditionCounter = 0;
		xAdditionAmount = Number.ZERO;
		xAdditionSubtotalCounter = 0;
		xAdditionSubtotalAmount = Number.ZERO;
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
	
	@Override
	public boolean isDayOpened() throws Exception {
		// Any state other than NONE and FISCALIZED counts as an opened day, an open paragon or
		// internal document included.
		if (fm.getFmState() == Fm.FM_STATE_NONE) return false;
		if (fm.getFmState() == Fm.FM_STATE_FISCALIZED) return false;
		return true;
	}
	
	@Override
	public boolean isTrainingMode() throws Exception {
		return fm.isTraining();
	}

	@Override
	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		// Allowed only before a day is opened, in the NONE or FISCALIZED state.
		if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_NONE) return FM_ERROR_34;
		fm.setEuro(euro);
		fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
		fm.save();
		return FM_OK;
	}

   
   @Override
   public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log) throws Exception
   {
   	// Sets each parameter on fm while logging a localized label, the value in brackets and ok;
   	// there is no state check. Both getDic and getIcdph are stored whatever isDph says. isDph only
   	// picks which of them is logged and sets the VAT payer flag. fm is saved once, at the end.
   	log.append(new StringBuilder( 
   			getString("message.global_parameter.ico"))
   			.append("[").append(bean.getIco()).append("] ... ").toString());
      fm.setIco(bean.getIco());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
   	if(bean.isDph())
   	{
	   	log.append(new StringBuilder( 
	   			getString("message.global_parameter.icdph"))
	   			.append("[").append(bean.getIcdph()).append("] ... ").toString());   			
   	}else{
	   	log.append(new StringBuilder( 
	   			getString("message.global_parameter.dic"))
	   			.append("[").append(bean.getDic()).append("] ... ").toString());
   	}
      fm.setDic(bean.getDic());
      fm.setIcdph(bean.getIcdph());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      log.append(new StringBuilder( 
      		getString("message.global_parameter.dkp"))
      		.append("[").append(bean.getDkp()).append("] ... ").toString());
      fm.setDkp(bean.getDkp());
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      if(bean.isDph())
      {
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.vat_payment")).append(" ... ").toString());
	      fm.setVatPayer(true);
      }else{
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.not_vat_payment")).append(" ... ").toString());
	      fm.setVatPayer(false);
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      if(bean.isEuro())
      {
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.is_euro")).append(" ... ").toString());
	      fm.setEuro(true);
      }else{
	      log.append(new StringBuilder(
	      		getString("message.global_parameter.is_not_euro")).append(" ... ").toString());
	      fm.setEuro(false);
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      log.append(new StringBuilder(
      		getString("message.global_parameter.euro_exchange_rate"))
      		.append("[").append(bean.getEuroExchangeRate() == null ? null : bean.getEuroExchangeRate().doubleValue())
      		.append("] ... ").toString());
      // A null rate is logged as [null] and stored as null.
      if(bean.getEuroExchangeRate() == null)
      {
         fm.setConvertibleExchangeRate(null);
      }else{
         fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
      }
      log.append(new StringBuilder(
      		getString("message.global_parameter.ok")).append("\n").toString());
      fm.save();
      return FM_OK;
   }
   
   @Override
   public long yearlyClosure(StringBuilder elj) throws Exception
   {
      // Always answers FM_NOT_SUPPORTED_OPERATION.
      return FM_NOT_SUPPORTED_OPERATION;
   }
   
   /**
    * Gets code page.
    * @return code page
    */
   private String getCodePage() { return "Cp852"; }
   
   /**
    * Gets localized string for key.
    * @param key key
    * @return string, or the key itself when no resource is found
    */
   private String getLocalizedString(String key)
   {
   	// A missing key yields the key itself, so a report never fails on an absent text; messages
   	// itself must be set.
   	try{
   		return messages.getString(key);
   	}catch(MissingResourceException e){
   		// ignore
   	}
   	return key;
   }
   
   /**
    * Gets localized string for key.
    * @param key key
    * @param length maximal size of string
    * @return string
    */
   private String getLocalizedString(String key, int length)
   {
   	String k = getLocalizedString(key);
   	// Cuts the text to length: report.gt1 with length 15 keeps the first 15 characters of its
   	// text.
   	if(k.length() > length) return k.substring(0, length);
   	return k;
   }
   
   /**
    * Loads VAT stuff from FM
    */
   private void loadVatFromFM()
   {
      // Rebuilds the rate tables from fm's five rates. It clears all slots first, so a rate that
      // was removed since the last call leaves null behind.
      vatTable.clear();
      for(int i = 0; i < 5; i++)
      {
         vatTableKoef[i] = null;
         vatTableVat[i] = null;
      }
      if(fm.getVatA() != null)
      {
         vatTable.put(fm.getVatA(), "A");
         Number n = new Number(fm.getVatA());
         // If HUNDRED is 100, a rate of 20 gives 20 / 120 = 0.1667.
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[0] = n;
         vatTableVat[0] = new Number(fm.getVatA());
      }
      if(fm.getVatB() != null)
      {
         vatTable.put(fm.getVatB(), "B");
         Number n = new Number(fm.getVatB());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[1] = n;
         vatTableVat[1] = new Number(fm.getVatB());
      }
      if(fm.getVatC() != null)
      {
         vatTable.put(fm.getVatC(), "C");
         Number n = new Number(fm.getVatC());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[2] = n;
         vatTableVat[2] = new Number(fm.getVatC());
      }
      if(fm.getVatD() != null)
      {
         vatTable.put(fm.getVatD(), "D");
         Number n = new Number(fm.getVatD());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[3] = n;
         vatTableVat[3] = new Number(fm.getVatD());
      }
      if(fm.getVatE() != null)
      {
         vatTable.put(fm.getVatE(), "E");
         Number n = new Number(fm.getVatE());
         n = n.divide(n.add(Number.HUNDRED)).round(4);
         vatTableKoef[4] = n;
         vatTableVat[4] = new Number(fm.getVatE());
      }
   }

   /**
    * Calculates vat
    * @param totalPrice total price
    * @return rounding price for add to total amount
    */
   private Number calculateVat(Number totalPrice)
   {
      // Splits each configured slot into tax and base, sums the slots into tp, and returns
      // totalPrice minus tp after adding that difference to one letter. Example, with HUNDRED as
      // 100: slot A of 12.00 at 20 gives tax 12.00 × 20 / 120 = 2.00 and base 10.00.
      Number maxZaklad = Number.ZERO;
      int max = 0;
      Number tp = Number.ZERO;
      for(int i = 0; i < 5; i++)
      {
         if(vatTableVat[i] != null)
         {
            spoluZaokX[i] = spoluX[i];
            danX[i] = spoluX[i].multiply(vatTableVat[i]).divide(Number.HUNDRED.add(vatTableVat[i])).round(2);
            zakladDaneX[i] = spoluX[i].subtract(danX[i]);
            tp = tp.add(spoluX[i]);
            // Only a strictly larger base moves max, so ties keep the earlier letter; if no base
            // is above zero, max stays 0, letter A.
            if(zakladDaneX[i].compareTo(maxZaklad) > 0)
            {
               maxZaklad = zakladDaneX[i];
               max = i;
            }
         }else{
            spoluZaokX[i] = null;
            zakladDaneX[i] = null;
         }
      }
      // the rounding difference goes to the rate with the largest base
      Number rounding = totalPrice.subtract(tp);
      Number roundingPrice = rounding;
      zakladDaneX[max] = zakladDaneX[max].add(rounding);
      spoluZaokX[max] = spoluZaokX[max].add(rounding);
      return roundingPrice;
   }
   
   /**
    * Print recapitulation by vat rate
    * @throws Exception in case of communication or parameters errors.
    */
   private void printVatRecapitulation() throws Exception
   {
   	// Prints a centred title, a column header, one line per letter with a rate, and then the
   	// totals of base, tax and spoluZaokX. Rates print without decimals, so 20 prints as 20.
   	String s = getLocalizedString("paragon.vat_recapitulation.title");
   	print("                                        ".substring(0, (40 - s.length()) / 2) + s);
   	String format = "%1$-6s  %2$10s %3$10s %4$10s";
   	print(String.format(format, getLocalizedString("paragon.vat_recapitulation.rate"), 
   			getLocalizedString("paragon.vat_recapitulation.vat_base"),
   			getLocalizedString("paragon.vat_recapitulation.vat"),
   			getLocalizedString("paragon.vat_recapitulation.sum")));
   	format = "%1$-1s %2$2s %%  %3$10s %4$10s %5$10s";
   	Number v = Number.ZERO;
   	Number t = Number.ZERO;
   	Number z = Number.ZERO;
   	for(int i = 0; i < 5; i++)
   	{
   		// After calculateVat, which closeParagon runs just before this, spoluZaokX is null exactly
   		// for the letters without a rate, so only configured letters print.
   		if(spoluZaokX[i] != null)
   		{
   			print(String.format(format, 
   					new StringBuilder().append((char)('A' + i)).toString(), 
   					vatTableVat[i].toString(0),
   					zakladDaneX[i].toString(2), 
   					danX[i].toString(2), 
   					spoluZaokX[i].toString(2)));
   			z = z.add(zakladDaneX[i]);
   			v = v.add(danX[i]);
   			t = t.add(spoluZaokX[i]);
   		}
   	}
   	print("            ----------------------------");
   	format = "%1$-8s%2$10s %3$10s %4$10s";
   	print(String.format(format, getLocalizedString("paragon.vat_recapitulation.total"), 
   			z.toString(2), 
   			v.toString(2),
   			t.toString(2)));
   }
      
   /**
    * Prints data text to cash register
    * @param data data text
    * @throws Exception in case of communication or parameters errors.
    */
   private void print(String data) throws Exception
   {
   	print(data, true);
   }
   
   /**
    * Prints data text to cash register
    * @param data data text
    * @param journalIt true if data should be written to cash register journal
    * @throws Exception in case of communication or parameters errors.
    */
   private void print(String data, boolean journalIt) throws Exception
   {
   	// With emulation on, the text goes to emulationFrame and no status is checked. Otherwise a
   	// missing DSR or any failing status reply throws PrinterException before the text is sent, so
   	// a refused line is neither printed nor journaled.
   	if(setup.getBooleanProperty("PrinterEmulation", false))
   	{
   		emulationFrame.addText(data);
   		emulationFrame.addText("\n");
   		emulationFrame.setVisible(true);
   	}else{
   		if(!serial.isDSR())
   		{
    			throw new PrinterException();
   		}
         serial.send(new byte[] {0x10, 0x4, 0x1});
         byte printerStatus = serial.read();
         if((printerStatus & 0x8) == 0x8)
         {
            serial.send(new byte[] {0x10, 0x4, 0x2});
            byte offlineStatus = serial.read();

            if((offlineStatus & 0x4) == 0x4)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x8) == 0x8)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x20) == 0x20)
            {
					throw new PrinterException();
            }
            if((offlineStatus & 0x40) == 0x40)
            {
					throw new PrinterException();
            }
         }
			serial.send(new byte[] {0x10, 0x4, 0x3});
			serial.read();
			serial.send(new byte[] {0x10, 0x4, 0x4});
			byte paperStatus = serial.read();
			if((paperStatus & 0xC) == 0xC)
			{
					throw new PrinterException();
			}
			// The text and the newline are encoded with getCodePage, Cp852.
			serial.send(data, getCodePage());
			serial.send("\n", getCodePage());
   	}
   	// The buffer gets the text as one entry, while JournalText gets one row per line, so an item
   	// printed in the two-line format becomes two rows. split drops trailing empty strings, and an
   	// empty data string is saved as one empty row.
   	if(journalIt)
		{
			paragon.append(data);
			paragon.append("\n");
			if(data.contains("\n"))
			{
				String[] d = data.split("\n");
				for(int i = 0; i < d.length; i++)
				{
					JournalText jt = new JournalText();
					jt.setText(d[i]);
					jt.save();
				}
			}else{
				JournalText jt = new JournalText();
				jt.setText(data);
				jt.save();
			}
		}
   }
   
   /**
    * Gets serial port name.
    * @return port name
    */
   private String getPort() { return setup.getProperty("CommunicationPort", "COM1");}
   
   /**
    * Gets baud rate.
    * @return baud rate
    */
   private int getBaudRate() { return setup.getIntProperty("BaudRate", 9600); }
   
   /**
    * Initializes database with defaults parameters.
    * @param fiscalized <code>true</code> - already fiscalized;
    * <code>false</code> - not fiscalized.
    * @param bean a reference to configuration bean.
    * @param payments a map of payment types, where key is identification
    * and value is payment type bean.
    */
	public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments)
   {
      // Reopens the database, builds a new fm object from the bean instead of editing the last
      // one, saves it and reloads the rate tables. When fiscalized is false, the last state and
      // every GT, Z1 and Z2 total carry across; when it is true, they stay as a new object starts.
      HibernateUtil.shutdown();
      HibernateUtil.open(getDbConfigName());
      Fm lastFm = Fm.getLastItem();
      // A new Fm row is created instead of updating the last one, and becomes the driver's own.
      fm = new Fm();
      // The main currency, the euro flag and the conversion rate are fixed here rather than taken
      // from the bean; the rate gets scale 4.
      fm.setMainCurrency("EUR");
      fm.setEuro(true);
      BigDecimal exchangeRate = new BigDecimal("30.126");
      exchangeRate = exchangeRate.setScale(4);
      fm.setConvertibleExchangeRate(exchangeRate);
      fm.setDkp(bean.getDkp());
      fm.setHeader(bean.getHeader());
      fm.setIco(bean.getIco());
      fm.setDic(bean.getDic());
      fm.setIcdph(bean.getIcdph());
      fm.setSn(bean.getSn());
      // Each rate string is parsed as a float. An empty or unparsable string makes that rate null,
      // which removes its letter from vatTable and from the reports.
      try{
         fm.setVatA(Float.parseFloat(bean.getVatA()));
      }catch(NumberFormatException e){
         fm.setVatA(null);
      }
      try{
         fm.setVatB(Float.parseFloat(bean.getVatB()));
      }catch(NumberFormatException e){
         fm.setVatB(null);
      }
      try{
         fm.setVatC(Float.parseFloat(bean.getVatC()));
      }catch(NumberFormatException e){
         fm.setVatC(null);
      }
      try{
         fm.setVatD(Float.parseFloat(bean.getVatD()));
      }catch(NumberFormatException e){
         fm.setVatD(null);
      }
      try{
         fm.setVatE(Float.parseFloat(bean.getVatE()));
      }catch(NumberFormatException e){
         fm.setVatE(null);
      }
      // A blank DKP gives state 0, otherwise 1; getDkp must not be null, since trim is called on
      // it.
      if(bean.getDkp().trim().equals(""))
         fm.setFmState(0x0);
      else
         fm.setFmState(0x1);
      // When not fiscalized, the previous state replaces the one just chosen, and the GT, Z1 and
      // Z2 values are copied, so reconfiguring keeps the running totals.
      if(! fiscalized)
      {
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
      loadVatFromFM();
      // Each of the five ids is taken from payments, or created and put there, then given the
      // bean's overPay and smallestCoin and saved. Names are not set here; constructFM passes in
      // types that already carry them.
      PaymentType pt = payments.get(1L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(1L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment1Overpay());
      pt.setSmallestCoin(bean.getPayment1SmallestCoin());
      pt.save();
      pt = payments.get(2L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(2L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment2Overpay());
      pt.setSmallestCoin(bean.getPayment2SmallestCoin());
      pt.save();
      pt = payments.get(3L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(3L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment3Overpay());
      pt.setSmallestCoin(bean.getPayment3SmallestCoin());
      pt.save();
      pt = payments.get(4L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(4L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment4Overpay());
      pt.setSmallestCoin(bean.getPayment4SmallestCoin());
      pt.save();
      pt = payments.get(16L);
      if(pt == null)
      {
         pt = new PaymentType();
         pt.setId(16L);
         payments.put(pt.getId(), pt);
      }
      pt.setOverPay(bean.isPayment16Overpay());
      pt.setSmallestCoin(bean.getPayment16SmallestCoin());
      pt.save();
   }

   @Override
   public int getTrainingModeType()
   {
      // Training is chosen once per day in OpenDay, not per paragon.
      return TRAINING_MODE_BY_DAY;
   }

   @Override
   public long confirmNote() throws Exception
   {
      return FM_OK;
   }
   
   /**
    * Gets database configuration name (used in Hibernate configuration).
    * @return name
    */
   protected String getDbConfigName()
   {
      // Classpath resource passed to HibernateUtil; it is the same text as DB_CONFIG_NAME.
      return "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_sk_hibernate_cfg.xml";
   }
   
   /**
    * Gets configuration file name.
    * @return name
    */
   protected String getConfigurationFileName()
   {
      return "fm_sw_sk.config";
   }
   
   /**
    * Get database file name.
    * @return name
    */
   protected String getDatabaseFileName()
   {
      // Checked with File.exists relative to the working directory, to decide whether the database
      // must be created.
      return "db_fm_sk";
   }

   public long closeEljMedium() throws Exception
   {
      // This method and the four below answer FM_NOT_SUPPORTED_OPERATION without doing anything.
      return FM_NOT_SUPPORTED_OPERATION;
   }

   public long initEljMedium() throws Exception
   {
      return FM_NOT_SUPPORTED_OPERATION;
   }

   public long printIntervalReportFMD(Date from, Date to, int type) throws Exception
   {
      return FM_NOT_SUPPORTED_OPERATION;
   }

   public long printIntervalReportFMN(int from, int to, int type) throws Exception
   {
      return FM_NOT_SUPPORTED_OPERATION;
   }

   public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception
   {
      return FM_NOT_SUPPORTED_OPERATION;
   }

   @Override
   public String getSerialNumber() throws Exception
   {
   	// Throws instead of returning a status code, as searchFM does.
   	throw new Exception("Unsupported operation");
   }

   @Override
   public boolean searchFM() throws Exception
   {
   	throw new Exception("Unsupported operation");
   }

}
