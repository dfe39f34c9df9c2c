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

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	public static final String DB_CONFIG_NAME         = "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml";

	public static final String CONFIGURATION_FILE_NAME = "fm_sw_at.config";
	public static final String LOCALE_FILE_NAME        = "fm_sw_rero";

	public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01d);

	public static final String COMM_PORT         = "CommunicationPort";
	public static final String BAUD_RATE         = "BaudRate";
	public static final String PRINTER_EMULATION = "PrinterEmulation";
	public static final String DEFAULT_COMM_PORT = "COM1";
	public static final int DEFAULT_BAUD_RATE = 9600;
	public static final boolean DEFAULT_PRINTER_EMULATION = false;

	/**
	 * FM_OK is the only status isFmOk accepts. The values below -10000 stay apart from the
	 * positive codes.
	 */
	private static final long FM_OK             = 0x0L;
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

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Each of these lines is 40 characters, the width the format strings below also add up to.
	 */
	public static final String EMPTY_LINE      = "                                        ";
	public static final String LINE            = "----------------------------------------";
	public static final String DOUBLE_LINE     = "========================================";
	public static final String STAR_LINE       = "****************************************";
	
	protected Properties setup = new Properties();

	private Map<Float, String> vatTable = new HashMap<Float, String>();
	/**
	 * Five entries, the same count as the VAT settings A to E seeded in the constructor.
	 */
	private sk.tallemex.math.Number[] vatTableKoef = new sk.tallemex.math.Number[5];
	private sk.tallemex.math.Number[] vatTableVat = new sk.tallemex.math.Number[5];

	private StringBuilder paragon = new StringBuilder();

	/**
	 * 20 + 5 + 11 = 36 characters: the name is cut to 20 and the amount right-aligned in 11.
	 */
	private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
	/**
	 * 24 + 1 + 11 + 1 + 3 = 40 characters.
	 */
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
	/**
	 * Each printed line is 40 wide: the name fills 40, then 10 + 1 + 9 + 1 + 3 + 1 + 11 + 1 + 3 =
	 * 40.
	 */
	private String itemFormatSettingLong = "{CommodityName}-40.40s \n{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	/**
	 * 20 + 1 + 3 + 1 + 11 + 1 + 3 = 40 characters on a single line.
	 */
	private String itemFormatSettingShort = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
	private String itemFormatLong;
	private String itemFormatShort;

	protected FileOutputStream fosElj = null;

	private EmulationFrame emulationFrame = new EmulationFrame();

	protected SerialDriver serial;

	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	private int lastFmState;

	private sk.tallemex.math.Number[] vahaX      = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};

	private sk.tallemex.math.Number[] spoluX     = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	private sk.tallemex.math.Number[] spoluZaokX = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	private sk.tallemex.math.Number[] zakladDaneX = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	private sk.tallemex.math.Number[] danX       = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};
	private sk.tallemex.math.Number xGt1         = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number xGt2         = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number xGt3         = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number totalPriceX   = sk.tallemex.math.Number.ZERO;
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

	protected String referent = null;
	protected String pokladna = null;
	protected Customer customer = null;

	/**
	 * HibernateUtil is shut down before anything else, so the init or open that follows always
	 * starts from a shut-down state.
	 */
	public FMInterface() {
		HibernateUtil.shutdown();
		// The check uses a path relative to the working directory. When the file exists, nothing
		// is seeded and the stored settings stay as they are.
		File db = new File("db_fm_at");
		if(!db.exists()) {
			HibernateUtil.init(DB_CONFIG_NAME);
			ConfigBean bean = new ConfigBean();
			bean.setVatA("19");
			bean.setVatB("9");
			bean.setVatC("0");
			bean.setVatD("");
			bean.setVatE("");
			// Map keys equal each type's id: 1 to 4 and 16. ESSENBON and BEZAHLT CASH use a
			// smallest coin of 1, the others 0.01. Only FREMDE MEN. and BEZAHLT CASH allow
			// overpay.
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
			reinitFm(false, bean, payments);
			// Seeding runs under init and is shut down again, so the open below runs the same way
			// whether or not the file existed.
			HibernateUtil.shutdown();
		}
		HibernateUtil.open(DB_CONFIG_NAME);
		// getErrorMessage and OpenDay read fm without a null check.
		fm = Fm.getLastItem();
		PaymentType.getItems(fmPayments);
	}

	@Override
	public boolean isFmOk(long status) throws Exception {
		// Any nonzero status, positive or negative, counts as failure.
		if (status == FM_OK) {
			return true;
		}
		return false;
	}

	@Override
	public String getErrorMessage(long status) throws Exception {
		// The status suffix reads e.g. "S0,T1" for state 0 or 1 in training mode, and "S1,T0" for
		// state 2 outside it. Any other state leaves only "S" before the comma.
		StringBuilder fmStatus = new StringBuilder("S");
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

		// Negative codes print as 64-bit two's complement, e.g. FM_NOT_CONNECTED (-10105) gives
		// "ffffffffffffd887".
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
		// fmStatus starts with "S", so the bracketed suffix is always appended.
		if (fmStatus.length() > 0) {
			return errorMessage + "[" + fmStatus.toString() + "]";
		} else {
			return errorMessage;
		}
	}

	@Override
	public long OpenDay(boolean trainingMode) throws Exception {
		if(fm.getFmState() == 1) {
			fm.setFmState(2);
			fm.setTraining(trainingMode);
			fm.save();
			return FM_OK;
		}
		else if(fm.getFmState() == 0) {
			return FM_ERROR_33;
		}
		else {
			return FM_ERROR_34;
		}
	}

}
