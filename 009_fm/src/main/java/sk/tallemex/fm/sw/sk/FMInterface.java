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

/**
 * Device codes 0x00 to 0x40 come back from the printer, and local failures use negative values
 * from -10001 down, so the two ranges never overlap.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface , FMInterface289 {
	

	/** The Constant DB_FILE_NAME. */
	private static final String DB_FILE_NAME = "db_fm_sk" ;

	/** The Constant DB_CONFIG_NAME. */
	private static final String DB_CONFIG_NAME = "/" + "sk/tallemex/fm/sw/hibernate"
			+ "/configuration/fm_sw_" + "sk" + "_hibernate_cfg.xml";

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

	protected Properties setup = new Properties();


	/** The Constant FM_OK represents all correct. */
	private final static long FM_OK = 0x00;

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



	private Map<Float, String> vatTable = new HashMap<Float, String>();
	/**
	 * Unlike the accumulator arrays below, these elements start as null until they are filled.
	 */
	private sk.tallemex.math.Number vatTableKoef[] = new sk.tallemex.math.Number[5];
	private sk.tallemex.math.Number vatTableVat[] = new sk.tallemex.math.Number[5];


	private StringBuilder paragon = new StringBuilder();


	/**
	 * The ruler constants are 40 characters wide. This subtotal layout uses 20 + 5 + 11 = 36 of
	 * them.
	 */
	private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
	/**
	 * 24 + 1 + 11 + 1 + 3 = 40, one full line.
	 */
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
	/**
	 * The first line is the 40-character name. The second is 10 + 1 + 9 + 1 + 3 + 1 + 11 + 1 + 3 =
	 * 40.
	 */
	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * 20 + 1 + 3 + 1 + 11 + 1 + 3 = 40, so a short item fits on one line.
	 */
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	private String itemFormatLong ;
	private String itemFormatShort ;

	protected FileOutputStream fosElj = null;

	private EmulationFrame emulationFrame = new EmulationFrame();

	private SerialDriver serial;



	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	private int lastFmState;


	/**
	 * These five-slot accumulators start at ZERO, so they can be added to without a null check.
	 */
	private sk.tallemex.math.Number vahaX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number spoluX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number spoluZaokX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
	private sk.tallemex.math.Number zakladDaneX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
			sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };

	private sk.tallemex.math.Number danX[] = new sk.tallemex.math.Number[] { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO,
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


	private int xDiscountSubtotalCounter = 0;
	private sk.tallemex.math.Number xDiscountSubtotalAmount = sk.tallemex.math.Number.ZERO;

	private int xAdditionCounter = 0;
	private sk.tallemex.math.Number xAdditionAmount = sk.tallemex.math.Number.ZERO;

	private int xAdditionSubtotalCounter = 0;
	private sk.tallemex.math.Number xAdditionSubtotalAmount = sk.tallemex.math.Number.ZERO;

	/** The local flag referent. */
	protected String referent = null;

	/** The local flag pokladna. */
	protected String pokladna = null;

	/** The local flag customer. */
	protected Customer customer = null;


	public FMInterface()
	{
		// An overriding constructFM runs before the subclass's own field initializers. This
		// class's initializers, such as fmPayments, have already run by then.
		constructFM ();
	}

	protected void constructFM ()
	{
		// The database is seeded only when its file is absent. An existing file is opened as it
		// is, so changing the defaults below never alters a database that already exists.
		HibernateUtil.shutdown ();
		File db = new File ( getDatabaseFileName() );
		if ( !db.exists () )
		{
			HibernateUtil.init ( getDbConfigName() );
			ConfigBean bean = new ConfigBean ();
			// Only rates A and C get numbers. B, D and E are left as empty strings.
			bean.setVatA ( "20" );
			bean.setVatB ( "" );
			bean.setVatC ( "0" );
			bean.setVatD ( "" );
			bean.setVatE ( "" );
			Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();

			PaymentType pt = new PaymentType ();
			// Payment ids are 1 to 4 and 16. Only ids 4 and 16 have overPay set to true, and every
			// type has a smallest coin of 0.01.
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

			

			// The seeding session is shut down before the open below, so open always starts from a
			// shut-down state.
			reinitFm ( false, bean, payments );
			HibernateUtil.shutdown ();
		}

		HibernateUtil.open ( getDbConfigName() );

		// getErrorMessage and OpenDay dereference fm without a null check, so they rely on this
		// call returning a row.
		fm = Fm.getLastItem ();
		PaymentType.getItems ( fmPayments );


	}

	/* (non-Javadoc)
	 * @see sk.tallemex.fm.FMInterface#isFmOk(long)
	 */
	@Override
	public boolean isFmOk ( long status)  throws Exception
	{
		// Only status 0 counts as success. Every other value, including the negative local codes,
		// is an error.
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


		// States 0 and 1 both report S0 and state 2 reports S1. Any other state appends nothing,
		// which gives "S,T0" or "S,T1".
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
		// Negative local codes print as 16-digit two's complement hex. For example,
		// FM_NOT_CONNECTED (-10105) prints as ffffffffffffd887.
		String errorCode = Long.toHexString ( status ) ;
		String errorMessage = "" ;
		// For status 0x21 in state 2 outside training, the result is "21 - <text>[S1,T0]".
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
			// Codes not listed above, such as 0x04 or FM_IO_ERROR, keep their own hex number but
			// get the generic text.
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
		// Only state 1 can open the day. It moves to state 2, and the training flag is stored only
		// on this path.
		if ( fm.getFmState ()  == 1 )
		{
			fm.setFmState ( 2 );
			fm.setTraining ( trainingMode );
			fm.save ();
			return 0x00;
		}
		else if ( fm.getFmState () == 0  )
		{
			// State 0 cannot open the day.
			return FM_ERROR_33 ;
		}
		else
		{
			// Every other state, including a day that is already open (state 2), gets 0x34.
			return FM_ERROR_34 ;
		}
	}


}
