package sk.tallemex.fm.sw.sk.experimental;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import javax.print.DocFlavor;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

/**
 * Keeps the state of an FM in a Hibernate database and answers the SwFmInterface calls from that
 * state, returning long status codes where 0 means success.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    private static final String DB_FILE_NAME = "db_fm_sk";
    private static final String DB_CONFIG_NAME = "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_sk_hibernate_cfg.xml";
    private static final String CONFIGURATION_FILE_NAME = "fm_sw_sk.config";
    public static final String LOCALE_FILE_NAME = "fm_sw_rero";
    public static final Number ROUNDED_COIN = new Number(0.01);
    public static final String COMM_PORT = "CommunicationPort";
    public static final String BAUD_RATE = "BaudRate";
    public static final String PRINTER_EMULATION = "PrinterEmulation";
    public static final String DEFAULT_COMM_PORT = "COM1";
    public static final int DEFAULT_BAUD_RATE = 9600;
    public static final boolean DEFAULT_PRINTER_EMULATION = false;
    /**
     * Each name carries the code in hex and the value is its decimal form, e.g. FM_ERROR_20 = 32 =
     * 0x20. getErrorMessage prints the status with Long.toHexString, so 32 shows as "20".
     */
    private static final long FM_OK = 0;
    private static final int FM_ERROR_04 = 4;
    private static final int FM_ERROR_20 = 32;
    private static final int FM_ERROR_21 = 33;
    private static final int FM_ERROR_22 = 34;
    private static final int FM_ERROR_23 = 35;
    private static final int FM_ERROR_24 = 36;
    private static final int FM_ERROR_25 = 37;
    private static final int FM_ERROR_26 = 38;
    private static final int FM_ERROR_27 = 39;
    private static final int FM_ERROR_28 = 40;
    private static final int FM_ERROR_29 = 41;
    private static final int FM_ERROR_2a = 42;
    private static final int FM_ERROR_30 = 48;
    private static final int FM_ERROR_31 = 49;
    private static final int FM_ERROR_32 = 50;
    private static final int FM_ERROR_33 = 51;
    private static final int FM_ERROR_34 = 52;
    private static final int FM_ERROR_40 = 64;
    /**
     * Negative codes print as 16 hex digits, e.g. FM_NOT_CONNECTED -10105 shows as
     * "ffffffffffffd887".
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
    private static final int FM_NOT_SUPPORTED_OPERATION = -10300;
    /**
     * SimpleDateFormat holds mutable state, so this shared instance must not be used by several
     * threads at once.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Receipt lines are 40 characters wide, and the format settings below are sized to fit them.
     */
    public static final String EMPTY_LINE = "                                        ";
    public static final String LINE = "----------------------------------------";
    public static final String DOUBLE_LINE = "========================================";
    public static final String STAR_LINE = "****************************************";
    // setup variables
    protected Properties setup = new Properties();
    /**
     * The five slots of the VAT arrays and the per-rate totals match the five VAT rates A to E.
     */
    private Map<Float, String> vatTable = new HashMap<>();
    private Number[] vatTableKoef = new Number[5];
    private Number[] vatTableVat = new Number[5];
    private StringBuilder paragon = new StringBuilder();
    private StringBuilder dataBuffer = new StringBuilder();
    /**
     * 20 + 5 + 11 gives a 36 character subtotal line.
     */
    private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
    /**
     * 24 + 1 + 11 + 1 + 3 gives exactly 40 characters.
     */
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
    /**
     * The second line is 10 + 1 + 9 + 1 + 3 + 1 + 11 + 1 + 3 = 40 characters.
     */
    private String itemFormatSettingLong
            = "{CommodityName}-40.40s \n"
            + "{UnitPrice}10s {Amount}9s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
    private String itemFormatSettingShort 
            = "{CommodityName}-20.20s {Unit}-3.3s {TotalPrice}11.2f {Vat}3.3s";
    private String itemFormatLong;
    private String itemFormatShort;
    protected FileOutputStream fosElj = null;
    protected Fm fm = null;
    protected Map<Long, PaymentType> fmPayments = new HashMap<>();
    private final DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
    private final PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
    private int lastFmState;
    private Number[] vahaX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO,
        Number.ZERO};
    private Number[] spoluX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO,
        Number.ZERO};
    private Number[] spoluZaokX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO,
        Number.ZERO};
    private Number[] zakladDaneX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO,
        Number.ZERO};
    private Number[] danX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO,
        Number.ZERO};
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

    public FMInterface() {
        super();
        constructFM();
    }

    /**
     * The database is closed first and reopened at the end, so a missing file always gets its
     * default setup written before normal use. This method must run before any method that reads
     * fm.
     */
    protected void constructFM() {
        // at first shut down db in case it is open
        HibernateUtil.shutdown();
        // now check if db file exists, if not, create it with default setup
        File db = new File(getDatabaseFileName());
        // A missing database file is treated as the first run.
        if (!db.exists()) {
            // first initialize database
            HibernateUtil.init(getDbConfigName());
            // there will be some default setup
            ConfigBean bean = new ConfigBean();
            // By default only rates A (19) and C (0) are set. B, D and E stay empty.
            bean.setVatA("19");
            bean.setVatB("");
            bean.setVatC("0");
            bean.setVatD("");
            bean.setVatE("");
            // init payment types map
            Map<Long, PaymentType> payments = new HashMap<>();
            // Default payment ids are 1 to 4 and 16. Only ids 4 and 16 allow overpay, and all use
            // a smallest coin of 0.01, the same as ROUNDED_COIN.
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
            pt.setSmallestCoin(new BigDecimal("0.01"));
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
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Hotovosť");
            payments.put(16L, pt);
            // and init FM settings including payment types mapping
            reinitFm(false, bean, payments);
            // shut down db
            HibernateUtil.shutdown();
        }
        // open db again
        HibernateUtil.open(getDbConfigName());
        // getErrorMessage and OpenDay dereference fm, so it must be set here.
        fm = Fm.getLastItem();
        // read paymentTypes
        PaymentType.getItems(fmPayments);
    }

    @Override
    public boolean isFmOk(long status) throws Exception {
        // Only 0 counts as success; every other code, negative ones included, is an error.
        if (status == FM_OK) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage(long status) throws Exception {
        // The suffix reports state and training mode. State 0 or 1 gives "S0" and state 2 gives
        // "S1". Any other state adds no digit, giving for example "S,T0".
        StringBuilder fmStatus = new StringBuilder("S");
        switch (fm.getFmState()) {
            case 0:
            case 1:
                fmStatus.append("0");
                break;
            case 2:
                fmStatus.append("1");
                break;

            default:
                break;
        }
        // print current training mode
        if (fm.isTraining()) {
            fmStatus.append(",T1");
        } else {
            fmStatus.append(",T0");
        }
        // Example: status 33 in state 2 without training yields "21 - " + text + "[S1,T0]".
        String errorCode = Long.toHexString(status);
        String errorMessage = "";
        if (status == FM_ERROR_20) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_20");
        } else if (status == FM_ERROR_21) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_21");
        } else if (status == FM_ERROR_22) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_22");
        } else if (status == FM_ERROR_23) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_23");
        } else if (status == FM_ERROR_24) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_24");
        } else if (status == FM_ERROR_25) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_25");
        } else if (status == FM_ERROR_26) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_26");
        } else if (status == FM_ERROR_27) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_27");
        } else if (status == FM_ERROR_28) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_28");
        } else if (status == FM_ERROR_29) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_29");
        } else if (status == FM_ERROR_2a) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_2a");
        } else if (status == FM_ERROR_30) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_30");
        } else if (status == FM_ERROR_31) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_31");
        } else if (status == FM_ERROR_32) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_32");
        } else if (status == FM_ERROR_33) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_33");
        } else if (status == FM_ERROR_34) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_error_34");
        } else if (status == FM_ERROR_40) {
            // 0x40 uses the timeout text and not an fm_error_40 key.
            errorMessage = errorCode + " - " + getString("errorMessage.timeout");
        } else if (status == FM_NOT_CONNECTED) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_not_connected");
        } else if (status == FM_NOT_SUPPORTED_OPERATION) {
            errorMessage = errorCode + " - " + getString("errorMessage.fm_not_supported_operation");
        } else {
            errorMessage = errorCode + " - " + getString("errorMessage.unspecified_error");
        }

        if (fmStatus.length() > 0) {
            return errorMessage + "[" + fmStatus.toString() + "]";
        } else {
            return errorMessage;
        }
    }

    @Override
    public long OpenDay(boolean trainingMode) throws Exception {
        if (fm.getFmState() == 1) {
            // FM is present, day can be opened
            // set open state
            fm.setFmState(2);
            // set training mode
            fm.setTraining(trainingMode);
            // The new state is saved before returning, so a later constructFM reading
            // Fm.getLastItem() sees the day as open.
            fm.save();
            // no error, return 0
            return 0l;
        } else if (fm.getFmState() == 0) {
            // fm is not present
            return FM_ERROR_33;
        } else {
            // fm is already in open state
            return FM_ERROR_34;
        }
    }

}
