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
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.fm.GlobalParameterBean;
import java.io.StringBufferInputStream;
import java.util.MissingResourceException;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import sk.tallemex.fm.sw.dao.JournalText;
import sk.tallemex.utils.NoneLanguageMap;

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
        if (fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
            // FM is present, day can be opened
            // set open state
            fm.setFmState(Fm.FM_STATE_DAY_OPENED);
            // set training mode
            fm.setTraining(trainingMode);
            // The new state is saved before returning, so a later constructFM reading
            // Fm.getLastItem() sees the day as open.
            fm.save();
            // no error, return 0
            return 0l;
        } else if (fm.getFmState() == Fm.FM_STATE_NONE) {
            // fm is not present
            return FM_ERROR_33;
        } else {
            // fm is already in open state
            return FM_ERROR_34;
        }
    }

	

	/**
	 * Returns 0 on success and an error code otherwise: 52 if no paragon is open (state 0x04), 34
	 * for an unknown payment type, 36 for an amount not a multiple of the smallest coin, 42 for an
	 * overpayment the type disallows, 37 if underpaid, 0x30 on a printer failure. Totals change
	 * only after every check has passed.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder elj) throws Exception
	{
		String format;
		
		try
		{
			// fm is not in opened paragon
			if (fm.getFmState() != 0x04)
				return FM_ERROR_34;

			// text payments
			List<String> paymentsText = new ArrayList<String>();
			// total price
			Number totalPrice = Number.ZERO;
			for (int i = 0; i < 5; i++)
				totalPrice = totalPrice.add(spoluX[i]);
			
			// print paragon total price
			format = "%1$-15s %2$20s%3$-3s";
			print(String.format(
					format,
					getLocalizedString("paragon.total_price"),
					totalPrice.toString(2),
					fm.getPrimaryCurrency()
				));
			print("----------------------------------------");
			
			// prepare structures and check integrity of payment data 
			// get rounded totalPrice
			Number roundedTotalPrice = totalPrice;
			// Only the last payment's smallest coin rounds the total, and only if that payment is
			// in the primary currency. With a smallest coin of 0.05 the total becomes a multiple
			// of 0.05.
			if (payments.size() > 0)
			{
				Payment payment = payments.get(payments.size() - 1);
				// A non-numeric id throws NumberFormatException, which is not caught here.
				PaymentType fmPayment = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (fmPayment == null)
					return FM_ERROR_22;
				if (payment.getCurrencyPayment() == null)
				{
					// round total price by the smallest coin of the last payment
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					totalPrice = totalPrice.roundByNumber(smallestCoin);
				}
				// Kept apart because totalPrice is reduced by each payment below, while
				// calculateVat needs the rounded total.
				roundedTotalPrice = totalPrice;
			}
			
			// check payment amounts and build payment lines
			for (int i = 0; i < payments.size(); i++)
			{
				Payment payment = payments.get(i);
				PaymentType fmPayment = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (fmPayment == null)
					return FM_ERROR_22;
				Number smallestCoin = new Number(fmPayment.getSmallestCoin());
				if (payment.getCurrencyPayment() == null)
				{
					// The amount must already be a multiple of the smallest coin, so rounding it
					// must leave it unchanged.
					if (payment.getPayment().roundByNumber(smallestCoin).compareTo(payment.getPayment()) != 0)
						// roundByNumber error
						return FM_ERROR_24;
					// check totalPrice
					totalPrice = totalPrice.subtract(payment.getPayment());
					// The check runs on the running remainder, so order matters. Total 10, cash 10
					// then card 5 fails if card disallows overpay; card 5 then cash 10 passes if
					// cash allows it.
					if (!fmPayment.isOverPay())
					{
						if (totalPrice.compareTo(Number.ZERO) < 0)
							return FM_ERROR_2a;
					}
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							payment.getPaymentName(24),
							payment.getPayment().toString(2),
							payment.getCurrencyCode(3)
					));
				}
				else
				{
					if (payment.getCurrencyPayment().roundByNumber(smallestCoin).compareTo(payment.getCurrencyPayment()) != 0)
						// roundByNumber error
						return FM_ERROR_24;
					
					Number xx = Number.ZERO;
					String multichar = "";
					// Converted to the primary currency and rounded to 2 places. 20.00 at a rate
					// of 25 without inversion gives 0.80.
					if (payment.isInvertExchangeRate())
					{
						// round by 2 digits
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					}
					else
					{
						// round by 2 digits
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}
					totalPrice = totalPrice.subtract(xx);
					if (!fmPayment.isOverPay())
					{
						if (totalPrice.compareTo(Number.ZERO) < 0)
							return FM_ERROR_2a;
					}
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							payment.getPaymentName(24),
							payment.getCurrencyPayment().round(2),
							payment.getCurrencyCode(3)
					));
					// Shows the conversion, e.g. 20.00/25.0000=0.80.
					format = "* %1$13s%2$1s%3$-9s=%4$14s";
					paymentsText.add(String.format(
							format,
							payment.getCurrencyPayment().toString(2),
							multichar,
							payment.getCurrencyExchangeRate().toString(4),
							xx.toString(2)
					));
				}
			}
			
			// calculate returnment
			Number returnment = Number.ZERO;
			// Only -1 and 1 are matched; any other nonzero result would fall to default.
			switch (totalPrice.compareTo(Number.ZERO))
			{
				case -1:
					// we have to return money
					returnment = totalPrice.negate();
					// print returnment
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							getLocalizedString("paragon.returnment"),
							returnment.toString(2),
							fm.getPrimaryCurrency()
					));
					break;
				case 1:
					// total price is more than sum of payments
					return 37;
				default:
					// we have all money, paragon is payed fully
					returnment = Number.ZERO;
					break;
			}
			
			// calculate VAT, the result is the rounding difference
			Number rounding = calculateVat(roundedTotalPrice);
			if (rounding.compareTo(Number.ZERO) != 0)
			{
				// print rounding value
				format = "%1$-20s %2$15s%3$-4s";
				print(String.format(
						format,
						getLocalizedString("paragon.rounding"),
						rounding.toString(2),
						fm.getPrimaryCurrency()
					));
			}
			
			// print text payments
			for (int i = 0; i < paymentsText.size(); i++)
				print(paymentsText.get(i));

			print("----------------------------------------");
			
			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");
			printVatRecapitulation();
			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");
			print("----------------------------------------");
			
			// print paragon number
			String pn = getLocalizedString("paragon.paragon_number");
			if (pn.length() > 18)
				pn = pn.substring(0, 18);
			format = "%1$6s";
			// The next paragon number, zero-padded to 6 digits: a count of 41 prints 000042. It
			// equals the count written to the journal after the increment below.
			String pNumber = String.format(format, fm.getZ1ParagonCount() + 1).replace(' ', '0');
			format = "%1$-14s%2$6s%3$20s";
			print(String.format(
					format,
					pn,
					pNumber,
					sdf.format(new Date(System.currentTimeMillis()))
				));
			
			// print footer
			String[] line = footer.split("\n");
			for (int i = 0; i < line.length; i++)
				print(line[i]);
			
			// cut
			cutParagon(true);
			System.out.println("=====================================");
			
			// insert internal ELJ to main ELJ
			elj.append(paragon);
			paragon = new StringBuilder();
			
			// add values to GT's and X
			BigDecimal x;
			// A null slot counts as zero.
			if (danX[0] == null) x = BigDecimal.ZERO; else x = danX[0].getBigDecimal();
			fm.setZ1VatADan(fm.getZ1VatADan().add(x));
			// Z1 totals always grow; Z2 totals and the GTs only outside training mode.
			if (!fm.isTraining())
				fm.setZ2VatADan(fm.getZ2VatADan().add(x));
			
			if (danX[1] == null) x = BigDecimal.ZERO; else x = danX[1].getBigDecimal();
			fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
			
			if (danX[2] == null) x = BigDecimal.ZERO; else x = danX[2].getBigDecimal();
			fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
			
			if (danX[3] == null) x = BigDecimal.ZERO; else x = danX[3].getBigDecimal();
			fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
			
			if (danX[4] == null) x = BigDecimal.ZERO; else x = danX[4].getBigDecimal();
			fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));
			
			if (zakladDaneX[0] == null) x = BigDecimal.ZERO; else x = zakladDaneX[0].getBigDecimal();
			fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
			
			if (zakladDaneX[1] == null) x = BigDecimal.ZERO; else x = zakladDaneX[1].getBigDecimal();
			fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
			
			if (zakladDaneX[2] == null) x = BigDecimal.ZERO; else x = zakladDaneX[2].getBigDecimal();
			fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
			
			if (zakladDaneX[3] == null) x = BigDecimal.ZERO; else x = zakladDaneX[3].getBigDecimal();
			fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
			
			if (zakladDaneX[4] == null) x = BigDecimal.ZERO; else x = zakladDaneX[4].getBigDecimal();
			fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
			
			if (!fm.isTraining())
			{
				fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
				fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
				fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
			}
			// add payments to paymentTypes and save them
			for (int i = 0; i < payments.size(); i++)
			{
				Payment payment = payments.get(i);
				// Not checked for null again, because the check loop already returned 34 for
				// unknown ids.
				PaymentType p = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (payment.getCurrencyPayment() == null)
				{
					// A primary-currency payment adds the same amount to both totals. A foreign
					// one adds its own amount to AtCurrency and the converted amount to Z1,
					// computed as in the check loop so that it matches the printed line.
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!fm.isTraining()) 
					{
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				}
				else
				{
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					// currency payment converted to the primary currency
					Number xx;
					if (payment.isInvertExchangeRate())
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
					else
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
					
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}
				p.save();
			}
			// process returnment
			if (returnment.compareTo(Number.ZERO) != 0)
			{
				// Change is booked under payment type 16, in Z1 totals and, outside training mode,
				// in Z2 totals. That type must be in fmPayments whenever change is due.
				PaymentType p = fmPayments.get(16L);
				p.setZ1(p.getZ1().subtract(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().subtract(returnment.getBigDecimal()));
				if (!fm.isTraining())
				{
					p.setZ2(p.getZ2().subtract(returnment.getBigDecimal()));
					p.setZ2AtCurrency(p.getZ2AtCurrency().subtract(returnment.getBigDecimal()));
				}
				p.save();
			}
			
			// save paragon
			fm.incrementZ1Paragon();
			if (!fm.isTraining())
			{
				fm.incrementZ2Paragon();
			}
			// These counters go to Z1 always and to Z2 only outside training mode.
			fm.addZ1VoidCounter(this.xVoidCounter);
			fm.addZ1VoidAmount(this.xVoidAmount);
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
			if (!fm.isTraining())
			{
			fm.addZ2VoidCounter(this.xVoidCounter);
			fm.addZ2VoidAmount(this.xVoidAmount);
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
			if (rounding.compareTo(Number.ZERO) != 0)
			{
				// count one rounding
				fm.addZ1RoundingCounter(1);
				fm.addZ1RoundingAmount(rounding);
				if (!fm.isTraining())
				{
					fm.addZ2RoundingCounter(1);
					fm.addZ2RoundingAmount(rounding);
				}
			}
			// The state is set and saved only after every total is added. Per-paragon values are
			// cleared after the save.
			fm.setFmState(0x02); // sucessfully closed
			fm.save();
			
			clearXTax();
			
			// write to journal
			Paragon journal = new Paragon();
			journal.setActionType(2);
			journal.setParagonNumber(fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			// write elj
			if (fosElj != null)
				try
				{
					// The whole elj is written with the platform default charset. A write failure
					// is only logged, since fm is already saved and the paragon counts as closed.
					fosElj.write(elj.toString().getBytes());
				}
				catch (IOException e)
				{
					// error writing elj file, then dont force stop fm
					e.printStackTrace();
				}
			return FM_OK;
		}
		catch (PrinterException pe)
		{
			return 0x30;
		}
	}

    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        Closure1 journal = null;
        long error = 0;
        try {
            // Only state 2 allows a closure. Any other state returns 52 before anything is
            // printed, saved or written into data.
            if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            } else {
                // data is optional. When it is given, it gets the figures being closed, read
                // before they are zeroed below.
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
                    // The counts and amounts for item and subtotal discounts are merged into one
                    // figure, and the same is done for additions. For example, 3 item discounts
                    // plus 2 subtotal discounts give 5.
                    data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                    data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                    data.setZlava(new sk.tallemex.math.Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                    data.setPrirazka(new sk.tallemex.math.Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                    data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                    data.setZaokruhlenie(new sk.tallemex.math.Number(fm.getZ1RoundingAmount()));
                    data.setPocetDokladov(fm.getZ1ParagonCount());
                }

                /** prvy Z uzavierka **/
                journal = new Closure1();

                // Journal entry of type 1 is saved before printing, carrying the counters as they
                // were before the closure.
                journal.setActionType(1);
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());

                journal.save();

                StringBuilder line1 = new StringBuilder();

                String dic = null, ico = null, icdph = null;

                dic = fm.getDic();
                ico = fm.getIco();
                icdph = fm.getIcdph();

                String title = getLocalizedString("report.financial.title") + " *Z1*";
                print("****************************************");
                // Centres the title on the 40-column line. A 30-character title gets (40 - 30) / 2
                // = 5 leading spaces. The title must stay within 40 characters, because a longer
                // one makes the end index negative and substring throws.
                print("                                        ".substring(0, (40 - title.length()) / 2) + title);
                if (fm.isTraining()) {
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                }
                print("****************************************");

                if (fm.isVatPayer()) {
                    print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", icdph, ico));
                } else {
                    print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", dic, ico));
                }

                // The number printed is the one this closure is about to use, because the counter
                // is only advanced further down, after printing. For example, a stored count of 41
                // prints 000042. In training mode the same number is printed but the counter is
                // not advanced, so the next closure prints it again.
                print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", String.valueOf(fm.getZ1ClosureCount() + 1)).replace(' ', '0'));
                // Z2 is printed as stored, zero-padded to six digits. A Z1 closure never changes
                // it.
                print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", String
                        .valueOf(fm.getZ2ClosureCount())).replace(' ', '0'));

                // All report lines are 40 columns wide. This one is a 15-column label, a space and
                // a 24-column amount.
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

                // For each rate, a null rate prints "--%" with zero and adds nothing to the sum.
                // When the rate is set but its turnover is null, the turnover counts as zero.
                sk.tallemex.math.Number num = sk.tallemex.math.Number.ZERO;
                BigDecimal temp = null;
                if (fm.getVatA() == null) {
                    // 10 for the label, then 1 space, 1 for the letter, 1 space, 3 for "--%", 1
                    // space and 23 for the amount, giving 40. The line with a rate uses %2.0f%% in
                    // place of "--%", which is also 3 columns.
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'A', 0f));
                } else {
                    if (fm.getZ1VatAObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatAObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'A', fm.getVatA(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'B', 0f));
                } else {
                    if (fm.getZ1VatBObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'B', fm.getVatB(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
                } else {
                    if (fm.getZ1VatCObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'C', fm.getVatC(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'D', 0f));
                } else {
                    if (fm.getZ1VatDObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'D', fm.getVatD(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'E', 0f));
                } else {
                    if (fm.getZ1VatEObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'E', fm.getVatE(), temp));
                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), num
                        .getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                if (fm.getVatA() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'A', 0f));
                } else {
                    if (fm.getZ1VatAZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatAZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'A', fm.getVatA(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'B', 0f));
                } else {
                    if (fm.getZ1VatBZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'B', fm.getVatB(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'C', 0f));
                } else {
                    if (fm.getZ1VatCZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'C', fm.getVatC(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'D', 0f));
                } else {
                    if (fm.getZ1VatDZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'D', fm.getVatD(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'E', 0f));
                } else {
                    if (fm.getZ1VatEZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'E', fm.getVatE(), temp));
                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), num
                        .getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                if (fm.getVatA() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
                } else {
                    if (fm.getZ1VatADan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatADan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm
                            .getVatA(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
                } else {
                    if (fm.getZ1VatBDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
                } else {
                    if (fm.getZ1VatCDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm
                            .getVatC(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
                } else {
                    if (fm.getZ1VatDDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm
                            .getVatD(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
                } else {
                    if (fm.getZ1VatEDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm
                            .getVatE(), temp));

                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), num.getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                line1 = new StringBuilder();
                // 17 for the label, 6 for the zero-padded count, 1 space and 16 for the amount,
                // giving 40. This pattern repeats below.
                line1.append(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1VoidCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1VoidAmount()));
                print(line1.toString());
                // The negative total is the sum of void, return, item discount and subtotal
                // discount amounts.
                num = num.add(fm.getZ1VoidAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1ReturnCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1ReturnAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DiscountCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1DiscountAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DiscountSubtotalCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1DiscountSubtotalAmount());

                line1 = new StringBuilder();
                // The total lines use a 23-column label with no count, so they stay at 40 columns.
                line1.append(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": "));
                line1.append(String.format(" %1$16.2f", num.getBigDecimal()));
                print(line1.toString());

                // Destroyed documents and rounding are printed below but are not added to either
                // total.
                num = sk.tallemex.math.Number.ZERO;

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1AdditionCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1AdditionAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1AdditionSubtotalCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1AdditionSubtotalAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": "));
                line1.append(String.format(" %1$16.2f", num.getBigDecimal()));
                print(line1.toString());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DestroyedParagonCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
                print(line1.toString());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1RoundingCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
                print(line1.toString());

                print("");

                // These payment ids are fixed, and every one of them must be present in
                // fmPayments. A missing id gives a null p, and the next line then throws.
                long paymentIDs[] = { 1, 2, 3, 4, 16 };
                String pline = null;

                // The header spans 10 + 1 + 14 + 1 + 14 = 40 columns, matching the payment lines.
                pline = String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"),
                        fm.getPrimaryCurrency());
                print(pline.toString());

                for (int i = 0; i < paymentIDs.length; i++) {
                    PaymentType p = fmPayments.get(paymentIDs[i]);
                    String name = p.getName();
                    // %-10s pads but never cuts, so names longer than 10 characters are cut here
                    // to keep the column.
                    if (name.length() > 10) {
                        name = name.substring(0, 10);
                    }

                    pline = String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1());
                    print(pline.toString());

                    /** vynulovanie sumy za danu platbu **/
                    p.setZ1(BigDecimal.ZERO);
                    p.setZ1AtCurrency(BigDecimal.ZERO);
                    p.save();
                }

                print("");
                line1 = new StringBuilder();
                // The 32-column label, ": " and the 6-digit count make 40 columns.
                line1.append(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1ParagonCount())).replace(' ', '0'));
                print(line1.toString());

                print("");
                // 19 for the date, 1 space, 16 for the label, 1 space and 3 for the currency,
                // giving 40.
                print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())),
                        getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));

                // The finished report is copied into the caller's journal. The buffer is then
                // replaced so the next document starts empty.
                cutParagon(true);
                elj.append(paragon);

                paragon = new StringBuilder();

                // Training closures leave the Z1 counter alone. The accumulators below are still
                // reset, the state still changes, and training is switched off.
                if (!fm.isTraining()) {
                    fm.incrementZ1Closure();
                }

                // Only the Z1 accumulators are zeroed here. The grand totals GT1 to GT3 are kept.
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

                // This second journal entry is written after the counter has moved. In normal mode
                // its Z1 is one above the entry saved before printing; in training mode the two
                // entries match.
                journal = new Closure1();

                journal.setActionType(2);
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());

                journal.save();

                // After a closure the state is 1. Another call returns 52 until the state is set
                // back to 2.
                fm.setFmState(Fm.FM_STATE_FISCALIZED);
                fm.setTraining(false);
                fm.save();
                // The whole contents of elj are written, including any text the caller put there
                // before this call. getBytes uses the platform default charset. A write failure is
                // only printed, and the method still returns 0.
                if (fosElj != null) {
                    try {
                        fosElj.write(elj.toString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PrinterException pe) {
            // Any print failure returns 48. Whatever was already saved by then stays saved, such
            // as the first journal entry and the zeroed payment types.
            error = 48L;
        }
        return error;
    }
	
	@Override
	public long dailyClosureCopy() throws Exception {
		try {
			// A copy is allowed only in states 1 and 2. Any other state returns 52 without
			// printing. A PrinterException returns 48, and success returns 0.
			if(fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return FM_ERROR_34;
			}
			
			List<String> closure = Closure1.getLastClosure();
			this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
			for(int i = 0; i < closure.size(); i++) {
				// repeat the copy marker every five lines
				if(i%5 == 4) {
					this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
				}
				this.print(closure.get(i));
			}
			this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
			this.cutParagon(true);
			
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
		return FM_OK;
	}

	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		try {
			// A running report is allowed only in state 2, which is narrower than the states
			// dailyClosureCopy accepts.
			if(fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				return FM_ERROR_34;
			}
			sk.tallemex.math.Number sum;
			this.print("****************************************");
			String title = this.getLocalizedString("report.financial.title")+" *X1*";
			// Centres the title on the 40-column line: a 20-character title gets (40-20)/2 = 10
			// leading spaces. The title must stay within 40 characters for the substring bounds to
			// hold.
			String space = "                                        ".substring(0, (40-title.length())/2);
			this.print(space+title);
			if(fm.isTraining()) {
				this.print("*** "+this.getLocalizedString("paragon.training")+" ***");
			}
			this.print("****************************************");
			if(fm.isVatPayer()) {
				this.print(String.format(this.getLocalizedString("report.ic_dph")+": %1$-12.12s "+this.getLocalizedString("report.ico")+": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				this.print(String.format(this.getLocalizedString("report.dic")+": %1$-12.12s "+this.getLocalizedString("report.ico")+": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			// Prints the stored Z1 count plus one, zero-padded to six digits, so a count of 41
			// prints 000042. The Z2 count below is printed without the increment.
			this.print(this.getLocalizedString("report.z1")+": " + String.format("%1$6s", fm.getZ1ClosureCount()+1).replace(' ', '0'));
			this.print(this.getLocalizedString("report.z2")+": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
			// Every line is laid out to exactly 40 columns: 15 for the label, 1 space, 24 for the
			// amount.
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt1", 15), fm.getGt1()));
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt2", 15), fm.getGt2()));
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt3", 15), fm.getGt3()));
			sum = sk.tallemex.math.Number.ZERO;
			// A null rate prints "--%" and 0.00 and adds nothing to the total. A set rate with a
			// null amount counts as zero. The same rule holds for all five letters in all three
			// blocks. The layout is 10+1+1+1+3+1+23 = 40 columns; "--%" takes the same three
			// columns as a rate below 100.
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatAObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatAObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				// add returns the new total, so the result has to be reassigned to sum.
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));

			this.print("");
			// The total restarts for each block, so the turnover, base and VAT sums stay
			// independent.
			sum = sk.tallemex.math.Number.ZERO;
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatAZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatAZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));

			this.print("");
			sum = sk.tallemex.math.Number.ZERO;
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatADan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatADan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			this.print("");
			// The negative total adds void, return, discount and discount-subtotal amounts exactly
			// as stored, with no sign change.
			sum = sk.tallemex.math.Number.ZERO;
			
			this.print(String.format("%1$-17s", this.getLocalizedString("report.void_item", 15)+": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.return_item", 15)+": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.discount_item", 15)+": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.discount_subtotal", 15)+": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());

			this.print(String.format("%1$-23s", this.getLocalizedString("report.negative_together", 21)+": ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			// Reset so the positive total covers only the two addition amounts.
			sum = sk.tallemex.math.Number.ZERO;
			
			this.print(String.format("%1$-17s", this.getLocalizedString("report.addition_item", 15)+": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.addition_subtotal", 15)+": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			
			this.print(String.format("%1$-23s", this.getLocalizedString("report.positive_together", 21)+": ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			// Destroyed-paragon and rounding amounts are printed but go into neither total.
			this.print(String.format("%1$-17s", this.getLocalizedString("report.destroyed_paragon", 15)+": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			this.print(String.format("%1$-17s", this.getLocalizedString("report.rounding", 15)+": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			this.print("");

			// These ids are printed in this fixed order. Each one must have an entry in
			// fmPayments, because its name and amounts are read without a check.
			long ids[] = new long[] {1,2,3,4,16};
			this.print(String.format("%1$-10s %2$14s %3$14s", "",this.getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			PaymentType p;
			String name;
			for(int i = 0; i < ids.length; i++) {
				p = fmPayments.get(ids[i]);
				name = p.getName();
				// Names longer than 10 characters are cut to fit the first column, so
				// "ABCDEFGHIJKL" prints as "ABCDEFGHIJ".
				if(name.length() > 10) {
					name = name.substring(0, 10);
				}
				this.print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			this.print("");
			this.print(String.format("%1$-32s: ", this.getLocalizedString("report.paragon_counter", 32)+": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			this.print("");
			
			this.print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), this.getLocalizedString("report.main_currency", 15)+":", fm.getPrimaryCurrency()));
			// The content of paragon is appended to elj, and then the buffer is replaced with a
			// new one so a later report does not repeat it.
			this.cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();

			// Writes all of elj, including anything the caller put there earlier, using the
			// platform default charset. A write failure is only printed, and the method still
			// returns 0.
			if(fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			
		} catch (PrinterException e) {
			return FM_ERROR_30;
		}
		return FM_OK;
	}

	@Override
	public long getLastParagonNumber() throws Exception {
		// The last paragon number is taken to be the Z1 paragon count.
		return fm.getZ1ParagonCount();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		// Always returns an empty string, as does getLastParagonSN1.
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
		// Always returns null, so callers must handle a missing name.
		return null;
	}

	/**
	 * This method should initialize all relevant resources and prepare them to the
	 * operation. Resource can be jdbc connector to database, any kind of file,
	 * etc... If everything is OK, this method should return 0, otherwise any other
	 * number, depending on error.
	 * 
	 * You also should print some readable text to the any kind of text output to
	 * inform user about fiscal memory initialization process.
	 */
	@Override
	public long initFM() throws Exception {
		try {
			print("\u001b!\u0001");

			print("========================================", false);
			print(description());

			print(getLocalizedString("initialization.time") + " " + sdf.format(new Date(System.currentTimeMillis())),
					false);
			print(getLocalizedString("initialization.printer"), false);

			// shutdown if database connector is running
			HibernateUtil.shutdown();

			// Test if database file exists
			File db = new File(getDatabaseFileName());
			if (!db.exists()) {
				// Intialize database connector it is for the first time
				HibernateUtil.init(getDbConfigName());
				HibernateUtil.shutdown();
				print(getLocalizedString("initialization.create_database"), false);
			}

			HibernateUtil.open(getDbConfigName());

			// Read last FM row and store it to the attribute
			fm = Fm.getLastItem();

			// Read payments
			PaymentType.getItems(fmPayments);

			print(getLocalizedString("initialization.database"), false);
			String state = "";
			int stateCode;
			switch (stateCode = fm.getFmState()) {
			case 0:
				state = getLocalizedString("fm.state.not_initialized") + "[S" + stateCode + "]";
				break;
			case 1:
				state = getLocalizedString("fm.state.fiscalized") + "[S" + stateCode + "]";
				break;
			case 2:
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			case 4: {
				state = getLocalizedString("fm.state.paragon_opened") + "[S" + stateCode + "]";
				print(getLocalizedString("initialization.fm_state") + " " + state, false);
				// Close paragon as rollbacked and set state to day opened
				fm.setFmState(Fm.FM_STATE_DAY_OPENED);
				fm.save();
				Paragon journal = new Paragon();
				// Storno paragon
				journal.setActionType(4);
				journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
				journal.setTime(new Timestamp(System.currentTimeMillis()));
				journal.setZ1(fm.getZ1ClosureCount());
				journal.setZ2(fm.getZ2ClosureCount());
				journal.save();
				print(getLocalizedString("initialization.rollback_paragon"), false);
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			}
			case 8: {
				state = getLocalizedString("fm.state.internal_doc_opened") + "[S" + stateCode + "]";
				print(getLocalizedString("initialization.fm_state") + " " + state, false);
				// Close internal document as rollbacked and set state to day opened
				fm.setFmState(Fm.FM_STATE_DAY_OPENED);
				fm.save();
				print(getLocalizedString("initialization.rollback_internal_doc"), false);
				state = getLocalizedString("fm.state.day_opened") + "[S" + stateCode + "]";
				break;
			}
			default:
				break;
			}
			print(getLocalizedString("initialization.fm_state") + " " + state, false);
			if (fm.isTraining()) {
				print(getLocalizedString("initialization.training_mode"), false);
			}

			print("========================================", false);
			cutParagon(false);

			// Load VAT from FM
			loadVatFromFM();

			System.out.println("FM initialization ...");
			itemFormatLong = itemFormatSettingLong;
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

			// Open the daily ELJ file for appending
			File f = new File("fm.journal");
			if (!f.exists()) {
				f.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String fName = sdf.format(new Date(System.currentTimeMillis())) + ".elj";
			try {
				if (fosElj != null) {
					fosElj.close();
					fosElj = null;
				}
				fosElj = new FileOutputStream(new File(f, fName), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return FM_OK;
		} catch (PrinterException p) {
			return 0x30;
		}
	}

	/**
	 * Prints the X2 monthly report, appends it to elj and writes elj to the electronic journal if
	 * a stream is open. Returns 0 on success, 52 for a disallowed FM state and 48 when printing
	 * fails.
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		
		try {
			// the closure runs only in FM state 1 or 2
			if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
				// Returns 52 before printing anything, so neither elj nor the journal stream is
				// touched.
				return FM_ERROR_34;
			}
			
			print("****************************************");

			String title = getLocalizedString("report.financial.title") + " *X2*"; 
			// Centres the title on the 40-column line by padding with (40 - length) / 2 spaces; a
			// 20-character title gets 10 spaces. A title over 40 characters makes the substring
			// index negative and throws.
			print("                                        ".substring(0, (40 - title.length()) / 2) + title);

			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}

			print("****************************************");
				
			if (fm.isVatPayer()) {
				// FM is VAT payer, print IC_DPH
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " +
						getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			}
			else {
				// FM is not VAT payer, print DIC
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " +
						getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
				
			// Pads the count to six characters and turns the spaces into zeros, so 42 prints as
			// "000042".
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
			
			// Prints the stored Z2 count plus one, the number this closure will carry; the stored
			// counter itself is not changed here.
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", (fm.getZ2ClosureCount() + 1)).replace(' ', '0'));
			
			// Label 15 + space + 24-wide amount = 40 columns, matching the star rule lines.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1",15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2",15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3",15), fm.getGt3()));
			
			BigDecimal x;
			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			// With no VAT rate set, the row shows "--%" and zero, and nothing is added to the
			// total.
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
							getLocalizedString("report.turnover", 10), 'A', 0f));
			}
			else {
				// A missing turnover for a defined rate counts as zero, both on the row and in the
				// sum.
				if (fm.getZ2VatAObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAObrat();
				// Both row variants are exactly 40 columns, e.g. 10 label + " A" + " 20%" + " " +
				// 23 amount.
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
							getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.turnover", 10), 'B', 0f));
			}
			else {
				if (fm.getZ2VatBObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.turnover", 10), 'C', 0f));
			}
			else {
				if (fm.getZ2VatCObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.turnover", 10), 'D', 0f));
			}
			else {
				if (fm.getZ2VatDObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.turnover", 10), 'E', 0f));
			}
			else {
				if (fm.getZ2VatEObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
			print("");
			// Resets the total so the VAT base section does not include the turnover figures.
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat_base", 10), 'A', 0f));
			}
			else {
				if (fm.getZ2VatAZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat_base", 10), 'B', 0f));
			}
			else {
				if (fm.getZ2VatBZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat_base", 10), 'C', 0f));
			}
			else {
				if (fm.getZ2VatCZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat_base", 10), 'D', 0f));
			}
			else {
				if (fm.getZ2VatDZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat_base", 10), 'E', 0f));
			}
			else {
				if (fm.getZ2VatEZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}		
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
			print("");
			
			// Resets the total so the VAT section does not include the base figures.
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat", 10), 'A', 0f));
			}
			else {
				if (fm.getZ2VatADan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat", 10), 'B', 0f));
			}
			else {
				if (fm.getZ2VatBDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat", 10), 'C', 0f));
			}
			else {
				if (fm.getZ2VatCDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat", 10), 'D', 0f));
			}
			else {
				if (fm.getZ2VatDDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", 
						getLocalizedString("report.vat", 10), 'E', 0f));
			}
			else {
				if (fm.getZ2VatEDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", 
						getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}		
			
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			print("");
			
			int counter = 0;
			sum = sk.tallemex.math.Number.ZERO;
			
			counter = fm.getZ2VoidCounter();
			x = fm.getZ2VoidAmount();
			// Label 17 + six-digit counter + space + 16-wide amount = 40 columns.
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);
			
			counter = fm.getZ2ReturnCounter();
			x = fm.getZ2ReturnAmount();
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);

			counter = fm.getZ2DiscountCounter();
			x = fm.getZ2DiscountAmount();
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);
			
			counter = fm.getZ2DiscountSubtotalCounter();
			x = fm.getZ2DiscountSubtotalAmount();
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);

			// The negative total covers void, return, discount and subtotal discount amounts, in
			// that order.
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") +
					String.format(" %1$16.2f", sum.getBigDecimal()));
			
			// Starts a separate positive total; the destroyed receipt and rounding lines below
			// belong to neither total.
			sum = sk.tallemex.math.Number.ZERO;
			counter = fm.getZ2AdditionCounter();
			x = fm.getZ2AdditionAmount();
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);
			
			counter = fm.getZ2AdditionSubtotalCounter();
			x = fm.getZ2AdditionSubtotalAmount();
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			sum = sum.add(x);

			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + 
					String.format(" %1$16.2f", sum.getBigDecimal()));
			
			counter = fm.getZ2DestroyedParagonCounter();
			x = fm.getZ2DestroyedParagonAmount();
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			
			counter = fm.getZ2RoundingCounter();
			x = fm.getZ2RoundingAmount();
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + 
					String.format("%1$6s", counter).replace(' ', '0') + String.format(" %1$16.2f", x));
			
			// we have payments, for each payment amount;
			print("");
			
			// These five payment IDs are fixed, and each must have an entry in fmPayments; a
			// missing one gives a null PaymentType, and the resulting NullPointerException is not
			// caught by the PrinterException handler below.
			long ids[] = {1l, 2l, 3l, 4l, 16l};
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			// payment methods
			for (int i = 0; i < ids.length; i++) {
				PaymentType p = fmPayments.get(ids[i]);
				String name = p.getName();
				// Cuts payment names to 10 characters so the row keeps its 40-column width.
				if (name.length() > 10)
					name = name.substring(0, 10);
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
			}
			
			print("");

			counter = fm.getZ2ParagonCount();
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", counter).replace(' ', '0'));
			print("");
			// The date pattern always yields 19 characters, so the line is 19 + 1 + 16 + 1 + 3 =
			// 40 columns.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())),
						getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));			
			
			// now cut it
			cutParagon(true);
			
			elj.append(paragon);
			// Starts a new buffer so the next report does not repeat this one.
			paragon = new StringBuilder();
			
			if (fosElj != null) {
				try {
					// Writes the whole of elj, including anything the caller put there before this
					// report. A write failure is only printed, and the method still returns 0.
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

	// Prints the monthly financial (Z2) closure report, records the closure and resets the Z2 counters.
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {
		try {
			// Only states 1 and 2 may close. Any other state returns 0x34 without printing or
			// saving anything.
			if (fm.getFmState() == Fm.FM_STATE_FISCALIZED || fm.getFmState() == Fm.FM_STATE_DAY_OPENED)
				;
			else {
				return 0x34;
			}

			// Z2 is refused with the same 0x34 while Z1 still counts paragons.
			if (fm.getZ1ParagonCount() > 0)
				return 0x34;

			// The start record (action 1) is saved before anything prints and the end record
			// (action 2) after the reset. A closure interrupted by the printer leaves a start
			// record with no matching end.
			Closure2 journal;
			journal = new Closure2();
			journal.setActionType(1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();

			print("****************************************");
			final String title = getLocalizedString("report.financial.title") + " *Z2*";
			// Centres the title on the 40-column paper width. A 24-character title gets (40 - 24)
			// / 2 = 8 leading spaces. A title longer than 40 characters makes the substring end
			// negative and throws StringIndexOutOfBoundsException, which is not a PrinterException
			// and escapes the method.
			print(new StringBuilder().append("                                        ".substring(0, ((40 - title.length()) / 2))).append(title).toString());

			if (fm.isTraining())
				print(new StringBuilder().append("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());

			print("****************************************");

			if (fm.isVatPayer())
				print(String.format(new StringBuilder().append(getLocalizedString("report.ic_dph")).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getIcdph(), fm.getIco()));
			else
				print(String.format(new StringBuilder().append(getLocalizedString("report.dic")).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getDic(), fm.getIco()));

			// Zero-pads to six characters, so 42 becomes 000042. Values with more than six digits
			// print wider and push the line past 40 columns.
			print(new StringBuilder().append(getLocalizedString("report.z1")).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());

			// The stored Z2 count is incremented only after printing, so the report shows the
			// number this closure will receive: a stored 11 prints as 000012.
			print(new StringBuilder().append(getLocalizedString("report.z2")).append(": ").append(String.format("%1$6s", (fm.getZ2ClosureCount() + 1)).replace(' ', '0')).toString());

			// 15 + 1 + 24 = 40 columns, matching the star rule.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			// The sum restarts for each of the turnover, base and VAT sections.
			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				// A rate that is not set prints "--%" and zero, and adds nothing to the section
				// sum. Both row forms are 40 columns wide: 10 + 1 + 1 + 1 + 3 + 1 + 23.
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0f));
			} else {

				BigDecimal x;
				// A missing Z2 amount for a set rate counts as zero.
				if (fm.getZ2VatAObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatDObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatEObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatAZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0f));
			} else {
				BigDecimal x;
				if (fm.getZ2VatDZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0f));
			} else {
				BigDecimal x;
				if (fm.getZ2VatEZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatADan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatADan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatDDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatEDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;

			// Label 17, counter 6, then a space and a 16-wide amount: 40 columns.
			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.void_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
			sum = sum.add(fm.getZ2VoidAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.return_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
			sum = sum.add(fm.getZ2ReturnAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.discount_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
			sum = sum.add(fm.getZ2DiscountAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.discount_subtotal", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());

			// The negative total is void + return + discount + discount subtotal. Destroyed
			// paragons and rounding, printed below, fall into neither total.
			print(new StringBuilder().append(String.format("%1$-23s", new StringBuilder().append(getLocalizedString("report.negative_together", 21)).append(": ").toString())).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

			sum = sk.tallemex.math.Number.ZERO;

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.addition_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
			sum = sum.add(fm.getZ2AdditionAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.addition_subtotal", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());

			print(new StringBuilder().append(String.format("%1$-23s", new StringBuilder().append(getLocalizedString("report.positive_together", 21)).append(": ").toString())).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.destroyed_paragon", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.rounding", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());

			print("");

			final long[] ids = new long[] { 1, 2, 3, 4, 16 };
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));

			// Each payment type's Z2 totals are zeroed and saved here, while printing is still in
			// progress. A PrinterException on a later line therefore leaves the payments reset but
			// the fm counters below untouched.
			for (int i = 0; i < ids.length; i++) {
				// Every id in ids must be present in fmPayments. A missing one yields null, and
				// p.getName() then throws NullPointerException.
				PaymentType p = fmPayments.get(ids[i]);

				String name = p.getName();
				// Cut to the 10-column name field so the row stays at 10 + 1 + 14 + 1 + 14 = 40.
				if (name.length() > 10)
					name = name.substring(0, 10);

				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));

				p.setZ2(BigDecimal.ZERO);
				p.setZ2AtCurrency(BigDecimal.ZERO);
				p.save();
			}

			print("");

			print(new StringBuilder().append(String.format("%1$-32s: ", new StringBuilder().append(getLocalizedString("report.paragon_counter", 32)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')).toString());

			print("");

			// The date pattern always yields 19 characters, so the line is 19 + 1 + 16 + 1 + 3 =
			// 40.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), new StringBuilder().append(getLocalizedString("report.main_currency", 15)).append(":").toString(), fm.getPrimaryCurrency()));

			cutParagon(true);

			// Hands the buffered report to the caller and starts an empty buffer so the next
			// document does not repeat it.
			elj.append(paragon);
			paragon = new StringBuilder();

			fm.incrementZ2Closure();

			// Only Z2 accumulators are reset here. Z1 counters and the grand totals gt1 to gt3 are
			// not touched.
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
			// fm has already been incremented, so this record carries the new Z2 number, one
			// higher than the start record.
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();

			// Returns to state 1. This single save persists the incremented count, the zeroed
			// counters and the state together.
			fm.setFmState(Fm.FM_STATE_FISCALIZED);
			fm.save();

			// Writes the whole elj, including anything the caller had already put in it, using the
			// platform default charset. An IOException is only logged, and the closure still
			// returns 0.
			if (fosElj != null)
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}

			return FM_OK;
		} catch (PrinterException e) {
			// Only printer failures map to 0x30. Other exceptions propagate to the caller.
			return 0x30;
		}
	}

    @Override
    public long monthlyClosureCopy() throws Exception {
        try {
            // Allowed only in states 1 and 2; while a receipt is open (state 4) it returns 52.
            if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED)
                    && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
                return FM_ERROR_34;
            }

            List<String> closure = Closure2.getLastClosure();
            print("!!! " + getLocalizedString("report.repeated_print") +
                    " !!!");
            for (int i = 0; i < closure.size(); i++) {
                // A banner goes before every fifth line (indexes 4, 9, 14, ...) as well as at the
                // top and bottom.
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("report.repeated_print") +
                            " !!!");
                }
                print(closure.get(i));
            }
            print("!!! " + getLocalizedString("report.repeated_print") +
                    " !!!");
            cutParagon(true);

            return FM_OK;

        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long openParagon(boolean training, boolean refundAsset,
            long receiptNumber, String referent,
            String pos, String header, Customer customer) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
                return FM_ERROR_34;
            }

            // Checked after the state test and before any change, so a refund request leaves the
            // state and the journal untouched.
            if (refundAsset) {
                return FM_NOT_SUPPORTED_OPERATION;
            }

            // State 4 is the only state that itemSale, itemReturn, itemVoid, itemDiscount and
            // printNoFMText accept. It is saved before anything prints, so a PrinterException
            // below returns 48 with the state already 4.
            fm.setFmState(Fm.FM_STATE_PARAGON_OPENED);
            fm.save();

            // create journal paragon
            Paragon journal = new Paragon();
            journal
                    .setActionType(1);
            // One past the stored count, which is not raised here. For example, a count of 41
            // gives paragon number 42.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // split drops trailing empty strings, so "A\nB\n" prints two lines; an empty header
            // prints one blank line.
            String[] line = fm.getHeader().split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            line = header.split("\n");

            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            print("");
            // Only non-null fields print; the blank separator line prints whenever a customer is
            // given.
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
                print("*** " + getLocalizedString("paragon.training") +
                        " ***");
            }
            print(getLocalizedString("paragon.column_header_1"));
            print(getLocalizedString("paragon.column_header_2"));
            print("----------------------------------------");

            // Reached only after the whole header has printed; a PrinterException above skips it.
            clearXTax();
            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long openShuffle(int shuffleNumber) throws Exception {

        return FM_OK;
    }

    /**
     * Prints non-FM text while a paragon is open.
     *
     * @param text               Non-FM text
     * @return Operation success
     * @throws Exception FM Driver reported error
     */
    @Override
    public long printNoFMText(String text)
            throws Exception {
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

    @Override
    public long printPullPaper(long rowCount) throws Exception {
        try {
            // Zero or negative counts print nothing. There is no state check, so this works
            // outside a receipt.
            for (int i = 0; i < rowCount; i++) {
                print("");
            }
            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long repeatedPrint(java.util.Date date, Long paragonNumber,
            String serialNumber) throws Exception {
        try {
            if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED)
                    && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
                return FM_ERROR_34;
            }

            List<String> paragon = Paragon.getParagon(date, paragonNumber);
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") +
                            " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            cutParagon(true);

            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long repeatedPrint() throws Exception {
        return repeatedPrintLastParagon();
    }

    @Override
    public long testFM() throws Exception {
        return FM_OK;
    }

    @Override
    public long unloadFM() throws Exception {
        System.out.println("unload all FM libraries");
        // Pending output is sent before the journal stream is flushed and closed and before
        // HibernateUtil.shutdown().
        sendToPrinter();
        if (fosElj != null) {
            fosElj.flush();
            fosElj.close();
        }

        HibernateUtil.shutdown();
        return FM_OK;
    }

    @Override
    public boolean runSetup() {
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);

        String comPort = setup.getProperty("CommunicationPort", "COM1");

        // Expects the "COM" prefix, so "COM3" gives 3; any other form throws NumberFormatException
        // out of runSetup.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        // Always passed as true, whatever the stored settings say.
        cc.setOnlyEmulation(true);
        // Settings are stored only when the dialog is accepted, and true is returned only if the
        // file write also succeeds.
        if (cc.runDialog()) {
            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", cc.getBaudRate() + "");
            setup.setProperty("PrinterEmulation", cc.isPrinterEmulation() + "");

            try (FileOutputStream fos = new FileOutputStream("configuration" +
                        File.separator + getConfigurationFileName())) {
                setup.storeToXML(fos, "");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            }
        }

        return false;
    }

    @Override
    public void loadSetup() {
        // set default configuration.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");
        // overwrite it by config file

        try {
            // Values in the file replace the defaults above; keys absent from the file keep their
            // defaults.
            setup.loadFromXML(new FileInputStream("configuration" +
                    File.separator + getConfigurationFileName()));
        } catch (Exception e) {
            // missing or unreadable config file: defaults stay
        }

        // Forced to true after the file is read, so a stored "false" never takes effect here;
        // runSetup still writes whatever the dialog returns.
        setup.setProperty("PrinterEmulation", "true");
    }

    @Override
    public String description() {
        return "SW FM SK";
    }

    @Override
    public Number getRoundedTotalPrice(Number totalPrice) {
        // Rounded to a multiple of ROUNDED_COIN (0.01).
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    /**
     * Return number of types of payments that used by this FM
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

    @Override
    public long isFMReady() throws Exception {
        return FM_OK;
    }

    @Override
    public void setLocale(Locale locale) {
        try {
            // Falls back to the "sk" bundle when the requested one cannot be loaded; a failure
            // there propagates to the caller.
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
        } catch (Exception e) {
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
        }
    }

    /**
     * Does this FM support display of items for customer
     *
     * @return true if support is available, false otherwise
     */
    @Override
    public boolean isPosDisplaySupported() {
        return false;
    }

    @Override
    public long repeatedPrintLastParagon() throws Exception {
        try {
            if ((fm.getFmState() != Fm.FM_STATE_FISCALIZED)
                    && (fm.getFmState() != Fm.FM_STATE_DAY_OPENED)) {
                return FM_ERROR_34;
            }
            List<String> paragon = Paragon.getLastParagon();
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") +
                            " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            cutParagon(true);

            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long setDate(Date date) throws Exception {
        return FM_OK;
    }

    /**
     * Discount to whole paragon or addition.
     *
     * @param text     Discount or addition description
     * @param discount Value of discount or addition. Negative value means discount and positive means
     *                 addition.
     * @param vat      VAT
     * @return Operation success
     * @throws Exception FM driver reported error
     */
    @Override
    public long itemDiscount(String text, Number discount, Number vat)
            throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            // The lookup converts the rate to a Float key, so 20 and 20.00 both match a 20.0f
            // entry. A missing rate throws rather than returning a code; only PrinterException is
            // mapped to 48.
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());
            // Cut to the 24-character first column of discountFormatSetting; shorter text is
            // left-justified and padded.
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }
            print(String.format(this.discountFormatSetting, text,
                    discount.toString(2), vatChar));
            // add to spoluX if VAT is equals to VAT[A-E]
            if (fm.getVatA() != null && fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].add(discount);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].add(discount);
            } else if (fm.getVatC() != null && fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].add(discount);
            } else if (fm.getVatD() != null && fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].add(discount);
            } else if (fm.getVatE() != null && fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].add(discount);
            }

            // A zero value falls into the addition branch. Discounts are stored as positive
            // amounts: a value of -1.50 adds 1.50 to xDiscountAmount.
            if (discount.compareTo(Number.ZERO) < 0) {
                xDiscountCounter++;
                xDiscountAmount = xDiscountAmount.add(discount.negate());
            } else {
                xAdditionCounter++;
                xAdditionAmount = xAdditionAmount.add(discount);
            }

            // Discounts and additions feed xGt2 and xGt3 but never xGt1. Sales feed xGt1 and xGt2,
            // while returns and voids subtract from xGt2 and xGt3.
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);
            totalPriceX = totalPriceX.add(discount);

            // Recomputed from the running receipt total after every change; the result is not used
            // here.
            calculateVat(totalPriceX);

            return FM_OK;

        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    @Override
    public long itemReturn(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice, Number amount,
            Number totalPrice, Number vat,
            String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());
            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            // The quantity and total print as negative values, while the totals below subtract the
            // positive totalPrice.
            BigDecimal amountNumber = amount.negate().getBigDecimal();
            // This only pads and never cuts. A unit price of 5 prints as "5.00" and a returned
            // amount of 2 as "-2.000", while 1.2345 keeps its four decimals.
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }
            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.negate().getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            // The short layout is used only for names of at most 20 characters with a quantity of
            // exactly 1. For returns and voids this tests the amount before it is negated.
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA() != null && fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC() != null && fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD() != null && fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE() != null && fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            xReturnCounter++;
            // Counted as a positive amount. containerReturn also ends up here, so container
            // returns share these counters.
            xReturnAmount = xReturnAmount.add(totalPrice);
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
    public long containerReturn(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice,
            Number amount,
            Number totalPrice,
            Number vat,
            String unit) throws Exception {
        // Delegates fully, so container returns print and count exactly like item returns.
        return itemReturn(commodityCode, commodityName, stockPrice, unitPrice,
                amount, totalPrice, vat,
                unit);
    }

    @Override
    public long itemSale(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice, Number amount,
            Number totalPrice, Number vat,
            String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(
                        getLocalizedString("errorMessage.vat_not_defined") +
                                " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.getBigDecimal();
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA() != null && fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].add(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].add(totalPrice);
            } else if (fm.getVatC() != null && fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].add(totalPrice);
            } else if (fm.getVatD() != null && fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].add(totalPrice);
            } else if (fm.getVatE() != null && fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].add(totalPrice);
            }
            // Sales leave xGt3 unchanged.
            xGt1 = xGt1.add(totalPrice);
            xGt2 = xGt2.add(totalPrice);
            totalPriceX = totalPriceX.add(totalPrice);

            calculateVat(totalPriceX);

            return FM_OK;
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
    }

    /**
     * Printout of canceled item.
     *
     * @param commodityCode Commodity code
     * @param commodityName Name of canceled item
     * @param stockPrice    Price according goods catalog
     * @param unitPrice     Unite price of item (totalPrice = amount * unitPrice)
     * @param amount        Amount(quantity) of item
     * @param totalPrice    Total price (totalPrice = amount * unitPrice)
     * @param vat           VAT in percents (20% --&gt; 20.00, 0% --&gt; 0.00, etc.)
     * @return Operation success
     * @throws Exception Exception is thrown when error occurs
     */
    @Override
    public long itemVoid(String commodityCode, String commodityName,
            Number stockPrice, Number unitPrice,
            Number amount,
            Number totalPrice, Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.negate().getBigDecimal();
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.negate().getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA() != null && fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB() != null && fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC() != null && fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD() != null && fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE() != null && fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }

            xVoidCounter++;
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
            // Receipt operations need state 4. Any other state returns 52 without printing.
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            // The printed amount comes from totalPriceX.
            this.print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"),
                    this.totalPriceX.toString(2)));
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public long subtotalDiscount(String text, Number amount) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            // The %1$-24s field pads but does not cut, so longer text is trimmed here to keep the
            // line width. The subtotal format cuts by itself with .20.
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }
            print(String.format(discountFormatSetting, text, amount.toString(2), ""));
            // Prerozdelenie zlavy
            int max = 0;
            // Finds the highest slot holding a nonzero total. That slot later takes whatever is
            // left of the amount, so rounding never makes the slots' sum drift from the amount.
            for (int i = 0; i < 5; i++) {
                if (spoluX[i].compareTo(Number.ZERO) != 0) {
                    max = i;
                }
            }
            // sum tracks the part of the amount not yet assigned. Example: with slots of 60 and 40
            // in a total of 100 and an amount of -10, slot 0 gets -6.00 and sum becomes -4.00.
            // Slot 1 then gets -4.00, leaving 54 and 36.
            Number sum = amount;
            for (int i = 0; i < 5; i++) {
                // When every slot is zero, max stays 0. The whole amount then lands in slot 0
                // before any division by totalPriceX is attempted.
                if (max == i) {
                    spoluX[i] = spoluX[i].add(sum);
                    break;
                }
                // Each slot below max takes its proportional share, rounded to two decimals. Zero
                // slots below max receive nothing.
                Number d = spoluX[i].divide(totalPriceX).multiply(amount).round(2);
                spoluX[i] = spoluX[i].add(d);
                sum = sum.subtract(d);
            }
            // koniec prerozdelenia zlavy
            if (amount.compareTo(Number.ZERO) < 0) {
                // Negative amounts are counted as subtotal discounts and stored as a positive
                // magnitude.
                xDiscountSubtotalCounter++;
                xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(amount.negate());
            } else {
                // Zero and positive amounts are counted as subtotal additions.
                xAdditionSubtotalCounter++;
                xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(amount);
            }
            xGt2 = xGt2.add(amount);
            xGt3 = xGt3.add(amount);
            totalPriceX = totalPriceX.add(amount);
            // VAT is recomputed from the new total after the amount has been applied.
            calculateVat(totalPriceX);
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public boolean isSubtotalEmulated() {
        return false;
    }

    @Override
    public long destroyParagon(String description) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_PARAGON_OPENED) {
                return FM_ERROR_34;
            }
            print(getLocalizedString("paragon.canceled"));
            // Doplnok
            print(description);
            cutParagon(true);
            paragon = new StringBuilder();
            // After cancellation the state drops to 2, the state getFinancialReport requires.
            fm.setFmState(Fm.FM_STATE_DAY_OPENED);
            fm.addZ1DestroyedParagonCounter(1);
            // The cancelled amount is read from totalPriceX before clearXTax resets it, so these
            // calls must stay ahead of clearXTax.
            fm.addZ1DestroyedParagonAmount(this.totalPriceX);
            if (!fm.isTraining()) {
                fm.addZ2DestroyedParagonCounter(1);
                fm.addZ2DestroyedParagonAmount(this.totalPriceX);
            }
            fm.save();
            clearXTax();
            Paragon journal = new Paragon();
            journal.setActionType(4);
            // The journal records one past the stored Z1 receipt count, the same value the X01
            // report prints under E21.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new java.sql.Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) {
                return FM_ERROR_34;
            }
            print(new StringBuilder("!!! ").append(getLocalizedString("internal_document.end")).append(" !!!").toString());
            cutParagon(true);
            // The buffered text must be copied into elj before the buffer is replaced on the next
            // line.
            elj.append(paragon);
            paragon = new StringBuilder();
            // Restores the state captured by openInternalDocument. Without a prior open, the field
            // still holds its default of 0.
            fm.setFmState(lastFmState);
            fm.save();
            // A failed journal write is only printed, and the method still returns 0. getBytes
            // uses the platform default charset.
            if (fosElj != null) {
                try {
                    fosElj.write(elj.toString().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public long openInternalDocument(boolean header) throws Exception {
        try {
            // The state is saved so closeInternalDocument can restore it. There is no state check
            // here, so a document can be opened from any state.
            lastFmState = fm.getFmState();
            print(new StringBuilder("!!! ").append(getLocalizedString("internal_document.begin")).append(" !!!").toString());
            if(header)
            {
                // Header lines are split on \n and printed one by one.
                String[] line = fm.getHeader().split("\n");
                for (int i = 0; i < line.length; i++) {
                    print(line[i]);
                }
            }
            fm.setFmState(Fm.FM_STATE_INTERNAL_DOC_OPENED);
            fm.save();
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        try {
            if (fm.getFmState() != Fm.FM_STATE_INTERNAL_DOC_OPENED) {
                return FM_ERROR_34;
            }
            this.print(text);
        } catch (PrinterException e) {
            return FM_ERROR_30;
        }
        return FM_OK;
    }

    @Override
    public long getFinancialReport(String reportID, StringBuilder response) throws Exception {
        // Reports are produced only in state 2. X01 reads the Z1 counters and X02 the Z2 counters.
        // Any other ID returns 0 and leaves response untouched.
        if (fm.getFmState() != Fm.FM_STATE_DAY_OPENED) {
            return FM_ERROR_34;
        }
        // A new formatter is built per call, since SimpleDateFormat is not thread-safe. The
        // pattern yields date and time as two semicolon-separated fields.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
        if (reportID.equals("X01")) {
            response.append(
                    new StringBuilder().append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";")
                            .append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp()).toString());
            // Records are separated by CRLF and fields by semicolons.
            response.append("\r\n");
            response.append(
                    new StringBuilder("E11;").append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("011;").append(this.fm.getGt1().toString()).append(";")
                    .append(this.fm.getGt2().toString()).append(";").append(this.fm.getGt3().toString()).toString());
            response.append("\r\n");
            // A missing VAT rate is written as 0.00 so the record keeps its field count.
            response.append(new StringBuilder().append("131;").append(fm.getVatA() == null ? "0.00" : fm.getVatA()).append(";")
                    .append(fm.getZ1VatAObrat().toString()).append(";").append(fm.getZ1VatADan().toString()).append(";")
                    .append(fm.getZ1VatAZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("132;").append(fm.getVatB() == null ? "0.00" : fm.getVatB()).append(";")
                    .append(fm.getZ1VatBObrat().toString()).append(";").append(fm.getZ1VatBDan().toString()).append(";")
                    .append(fm.getZ1VatBZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("133;").append(fm.getVatC() == null ? "0.00" : fm.getVatC()).append(";")
                    .append(fm.getZ1VatCObrat().toString()).append(";").append(fm.getZ1VatCDan().toString()).append(";")
                    .append(fm.getZ1VatCZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("134;").append(fm.getVatD() == null ? "0.00" : fm.getVatD()).append(";")
                    .append(fm.getZ1VatDObrat().toString()).append(";").append(fm.getZ1VatDDan().toString()).append(";")
                    .append(fm.getZ1VatDZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("135;").append(fm.getVatE() == null ? "0.00" : fm.getVatE()).append(";")
                    .append(fm.getZ1VatEObrat().toString()).append(";").append(fm.getZ1VatEDan().toString()).append(";")
                    .append(fm.getZ1VatEZdan().toString()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1A2;").append(fm.getZ1AdditionAmount().toString()).append(";").append(fm.getZ1AdditionCounter())
                            .append(";").append(fm.getZ1DiscountAmount().toString()).append(";").append(fm.getZ1DiscountCounter()).append(";")
                            .append(fm.getZ1AdditionSubtotalAmount().toString()).append(";").append(fm.getZ1AdditionSubtotalCounter()).append(";")
                            .append(fm.getZ1DiscountSubtotalAmount().toString()).append(";").append(fm.getZ1DiscountSubtotalCounter()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1B2;").append(fm.getZ1VoidAmount().toString()).append(";").append(fm.getZ1VoidCounter())
                            .append(";").append(fm.getZ1ReturnAmount().toString()).append(";").append(fm.getZ1ReturnCounter()).append(";")
                            .append(fm.getZ1DestroyedParagonAmount().toString()).append(";").append(fm.getZ1DestroyedParagonCounter()).append(";")
                            .append(fm.getZ1RoundingAmount().toString()).append(";").append(fm.getZ1RoundingCounter()).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E21;").append(fm.getZ1ParagonCount() + 1).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E51;").append(sdf.format(new Date(System.currentTimeMillis()))).toString());
            response.append("\r\n");
        } else if (reportID.equals("X02")) {
            response.append(
                    new StringBuilder().append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";")
                            .append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder("E11;").append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("011;").append(this.fm.getGt1().toString()).append(";")
                    .append(this.fm.getGt2().toString()).append(";").append(this.fm.getGt3().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("141;").append(fm.getVatA() == null ? "0.00" : fm.getVatA()).append(";")
                    .append(fm.getZ2VatAObrat().toString()).append(";").append(fm.getZ2VatADan().toString()).append(";")
                    .append(fm.getZ2VatAZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("142;").append(fm.getVatB() == null ? "0.00" : fm.getVatB()).append(";")
                    .append(fm.getZ2VatBObrat().toString()).append(";").append(fm.getZ2VatBDan().toString()).append(";")
                    .append(fm.getZ2VatBZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("143;").append(fm.getVatC() == null ? "0.00" : fm.getVatC()).append(";")
                    .append(fm.getZ2VatCObrat().toString()).append(";").append(fm.getZ2VatCDan().toString()).append(";")
                    .append(fm.getZ2VatCZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("144;").append(fm.getVatD() == null ? "0.00" : fm.getVatD()).append(";")
                    .append(fm.getZ2VatDObrat().toString()).append(";").append(fm.getZ2VatDDan().toString()).append(";")
                    .append(fm.getZ2VatDZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("145;").append(fm.getVatE() == null ? "0.00" : fm.getVatE()).append(";")
                    .append(fm.getZ2VatEObrat().toString()).append(";").append(fm.getZ2VatEDan().toString()).append(";")
                    .append(fm.getZ2VatEZdan().toString()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1A3;").append(fm.getZ2AdditionAmount().toString()).append(";").append(fm.getZ2AdditionCounter())
                            .append(";").append(fm.getZ2DiscountAmount().toString()).append(";").append(fm.getZ2DiscountCounter()).append(";")
                            .append(fm.getZ2AdditionSubtotalAmount().toString()).append(";").append(fm.getZ2AdditionSubtotalCounter()).append(";")
                            .append(fm.getZ2DiscountSubtotalAmount().toString()).append(";").append(fm.getZ2DiscountSubtotalCounter()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1B3;").append(fm.getZ2VoidAmount().toString()).append(";").append(fm.getZ2VoidCounter())
                            .append(";").append(fm.getZ2ReturnAmount().toString()).append(";").append(fm.getZ2ReturnCounter()).append(";")
                            .append(fm.getZ2DestroyedParagonAmount().toString()).append(";").append(fm.getZ2DestroyedParagonCounter()).append(";")
                            .append(fm.getZ2RoundingAmount().toString()).append(";").append(fm.getZ2RoundingCounter()).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E21;").append(fm.getZ2ParagonCount() + 1).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E51;").append(sdf.format(new Date(System.currentTimeMillis()))).toString());
            response.append("\r\n");
        }
        return FM_OK;
    }

    private void cutParagon(boolean eljPrint) throws Exception {
        // Six empty lines are fed before the buffer is sent to the printer, and eljPrint is passed
        // to each.
        for (int i = 1; i < 7; i++) {
            print("", eljPrint);
        }
        sendToPrinter();
    }

    /**
     * Resets every X accumulator. Arrays are zeroed in place, so their length stays five.
     */
    private void clearXTax() {
        xGt1 = Number.ZERO;
        xGt2 = Number.ZERO;
        xGt3 = Number.ZERO;
        totalPriceX = Number.ZERO;
        for (int i = 0; i < spoluX.length; i++) {
            spoluX[i] = Number.ZERO;
        }
        for (int i = 0; i < spoluZaokX.length; i++) {
            spoluZaokX[i] = Number.ZERO;
        }
        for (int i = 0; i < zakladDaneX.length; i++) {
            zakladDaneX[i] = Number.ZERO;
        }
        for (int i = 0; i < danX.length; i++) {
            danX[i] = Number.ZERO;
        }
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
        // States 0 and 1 count as a closed day. Every other state, including 8, counts as open.
        if (fm.getFmState() == Fm.FM_STATE_NONE) {
            return false;
        } else if (fm.getFmState() == Fm.FM_STATE_FISCALIZED) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        return fm.isTraining();
    }

    @Override
    public long setEuro(Number exchangeRate, boolean euro) throws Exception {
        // The currency can change only in states 0 or 1, the states isDayOpened reports as a
        // closed day.
        if (fm.getFmState() != Fm.FM_STATE_FISCALIZED && fm.getFmState() != Fm.FM_STATE_NONE) {
            return FM_ERROR_34;
        }
        fm.setEuro(euro);
        fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
        fm.save();
        return FM_OK;
    }

    @Override
    public long setGlobalParameters(GlobalParameterBean bean, StringBuilder response) throws Exception {
        response.append(new StringBuilder().append(getString("message.global_parameter.ico")).append("[")
                .append(bean.getIco()).append("] ... ").toString());
        fm.setIco(bean.getIco());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isDph()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.icdph")).append("[")
                    .append(bean.getIcdph()).append("] ... ").toString());
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.dic")).append("[")
                    .append(bean.getDic()).append("] ... ").toString());
        }
        // Both DIC and IC DPH are stored whatever isDph says. Only the echoed message and the VAT
        // payer flag depend on it.
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        response.append(new StringBuilder().append(getString("message.global_parameter.dkp")).append("[")
                .append(bean.getDkp()).append("] ... ").toString());
        fm.setDkp(bean.getDkp());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isDph()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.vat_payment")).append(" ... ").toString());
            fm.setVatPayer(true);
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.not_vat_payment")).append(" ... ").toString());
            fm.setVatPayer(false);
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isEuro()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.is_euro")).append(" ... ").toString());
            fm.setEuro(true);
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.is_not_euro")).append(" ... ").toString());
            fm.setEuro(false);
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        response.append(new StringBuilder().append(getString("message.global_parameter.euro_exchange_rate")).append("[").
                append(bean.getEuroExchangeRate() == null ? "" : String.valueOf(bean.getEuroExchangeRate().doubleValue()))
                .append("] ... ").toString());
        // A null rate is stored as null rather than zero.
        if (bean.getEuroExchangeRate() == null) {
            fm.setConvertibleExchangeRate(null);
        } else {
            fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        fm.save();
        // This method returns 0 on its only path, like the other methods.
        return FM_OK;
    }

	/**
	 * Returns a fixed code and performs no closure.
	 */
	@Override
	public long yearlyClosure(StringBuilder output) throws Exception
	{
		return FM_NOT_SUPPORTED_OPERATION;
	}

	// metody ---------------------------------------

	private String getCodePage()
	{
		return "Cp852";
	}
	
	private String getLocalizedString(String key)
	{
		try
		{
			return messages.getString(key);
		}
		catch(MissingResourceException mre)
		{
			return key;
		}
	}
	
	/**
	 * The key itself is returned when no message exists, truncated to length like any message.
	 */
	private String getLocalizedString(String key, int length)
	{
    	String k = getLocalizedString(key);
    	if (k.length() > length)
    	{
    		return k.substring(0, length);
    	}
    	return k;
	}

	/**
	 * Rebuilds the per-rate tables from fm. Index 0..4 must match letters A..E, because the
	 * recapitulation prints the letter as (char)(i+65). A missing rate leaves its slots null, so
	 * later steps skip it.
	 */
	private void loadVatFromFM()
	{
		vatTable.clear();
		for (int i=0; i<5; i++)
		{
			vatTableKoef[i] = null;
			vatTableVat[i] = null;
		}
		if (fm.getVatA() != null)
		{
			// Two letters with the same rate share one map key, so the later letter replaces the
			// earlier one.
			vatTable.put(fm.getVatA(), "A");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatA()); 
			// Coefficient is rate/(rate+100), rounded to 4 places. Rate 20 gives 20/120 = 0.1667.
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[0] = n;
			vatTableVat[0] = new sk.tallemex.math.Number(fm.getVatA());
		}
		if (fm.getVatB() != null)
		{
			vatTable.put(fm.getVatB(), "B");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatB()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[1] = n;
			vatTableVat[1] = new sk.tallemex.math.Number(fm.getVatB());
		}
		if (fm.getVatC() != null)
		{
			vatTable.put(fm.getVatC(), "C");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatC()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[2] = n;
			vatTableVat[2] = new sk.tallemex.math.Number(fm.getVatC());
		}
		if (fm.getVatD() != null)
		{
			vatTable.put(fm.getVatD(), "D");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatD()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[3] = n;
			vatTableVat[3] = new sk.tallemex.math.Number(fm.getVatD());
		}
		if (fm.getVatE() != null)
		{
			vatTable.put(fm.getVatE(), "E");
			sk.tallemex.math.Number n = new sk.tallemex.math.Number(fm.getVatE()); 
			n = n.divide(n.add(sk.tallemex.math.Number.HUNDRED)).round(4);
			vatTableKoef[4] = n;
			vatTableVat[4] = new sk.tallemex.math.Number(fm.getVatE());
		}
	}
	
	/**
	 * Splits each rate's gross sum into tax and base. Tax is the sum times rate/(100+rate),
	 * rounded to 2 places. For 12.00 at rate 20, tax is 12*20/120 = 2.00 and the base is 10.00.
	 * Any difference between totalPrice and the summed gross goes to the rate with the largest
	 * base.
	 */
	private sk.tallemex.math.Number calculateVat(sk.tallemex.math.Number totalPrice)
	{
		sk.tallemex.math.Number maxZaklad = sk.tallemex.math.Number.ZERO;
		int max = 0;
		sk.tallemex.math.Number tp = sk.tallemex.math.Number.ZERO;
    	for (int i=0; i<5; i++)
    	{
    	  	if (vatTableVat[i] != null)
        	{
    	  		spoluZaokX[i] = spoluX[i];
    	  		danX[i] = spoluX[i].multiply(vatTableVat[i]).divide(sk.tallemex.math.Number.HUNDRED.add(vatTableVat[i])).round(2);
    	  		zakladDaneX[i] = spoluX[i].subtract(danX[i]);
    	  		tp = tp.add(spoluX[i]);
    	  		// Only a strictly larger base moves the choice. On ties the lower index wins, and
    	  		// when no base is above zero the difference goes to index 0.
    	  		if (zakladDaneX[i].compareTo(maxZaklad) > 0)
    	  		{
    	  			maxZaklad = zakladDaneX[i];
    	  			max = i;
    	  		}
        	}
    	  	else
    	  	{
    	  		spoluZaokX[i] = null;
    	  		zakladDaneX[i] = null;
    	  	}
    	}
		// zaokrouhlovaci kladna nebo zaporna castka
		sk.tallemex.math.Number rounding = totalPrice.subtract(tp);
		sk.tallemex.math.Number roundingPrice = rounding;
		zakladDaneX[max] = zakladDaneX[max].add(rounding);
		spoluZaokX[max] = spoluZaokX[max].add(rounding);
		return roundingPrice;
	}

	private void printVatRecapitulation() throws Exception
	{
		String s = getLocalizedString("paragon.vat_recapitulation.title");
		// Centres the title on a 40-column line. The title must be at most 40 characters or the
		// substring index goes negative.
		print("                                        ".substring(0, (40-s.length())/2) + s);
		String format = "%1$-6s  %2$10s %3$10s %4$10s";
		print(String.format(format,
				getLocalizedString("paragon.vat_recapitulation.rate"),
				getLocalizedString("paragon.vat_recapitulation.vat_base"),
				getLocalizedString("paragon.vat_recapitulation.vat"),
				getLocalizedString("paragon.vat_recapitulation.sum")
				));
		// Letter, rate without decimals, then base, tax and sum, each right-aligned in 10 columns.
		format = "%1$-1s %2$2s %%  %3$10s %4$10s %5$10s";
		sk.tallemex.math.Number v = sk.tallemex.math.Number.ZERO;
		sk.tallemex.math.Number t = sk.tallemex.math.Number.ZERO;
		sk.tallemex.math.Number z = sk.tallemex.math.Number.ZERO;
		for (int i=0; i<5; i++)
		{
	  		if (spoluZaokX[i] != null)
	  		{
				print(String.format(format,
						(char)(i+65),
						vatTableVat[i].toString(0),
		  				zakladDaneX[i].toString(2),
		  				danX[i].toString(2),
						spoluZaokX[i].toString(2)
						));
		  		z = z.add(zakladDaneX[i]);
		  		v = v.add(danX[i]);
		  		t = t.add(spoluZaokX[i]);
	  		}
		}
		print("            ----------------------------");
		format = "%1$-8s%2$10s %3$10s %4$10s";
		print(String.format(format,
				getLocalizedString("paragon.vat_recapitulation.total"),
				z.toString(2),
				v.toString(2),
				t.toString(2)
				));
	}

	private void print(String data) throws Exception
	{
		print(data, true);
	}
	
	/**
	 * Every line goes to the print buffer. Only journalled lines also go to paragon and are saved
	 * as JournalText, one record per line.
	 */
	private void print(String data, boolean journalIt) throws Exception
	{
		dataBuffer.append(data);
		dataBuffer.append('\n');
		if (journalIt)
		{
			paragon.append(data);
			paragon.append('\n');
			if (data.contains("\n"))
			{
				// split drops trailing empty strings, so blank lines at the end of data are not
				// journalled.
				String [] d = data.split("\n");
				for (int i=0; i < d.length; i++)
				{
					JournalText jt = new JournalText();
					jt.setText(d[i]);
					jt.save();
				}
			}
			else
			{
				JournalText jt = new JournalText();
				jt.setText(data);
				jt.save();
			}
		}		
	}
	
	/**
	 * The buffer is cleared only after a job has been submitted. With no default service, or after
	 * a PrintException, the text stays and is sent again with the next job.
	 */
	private void sendToPrinter()
	{
		try
		{
			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			if (service == null)
				return;
			// These control bytes are appended after all the text, so they reach the printer last.
			dataBuffer.append((char)0x1d);
			dataBuffer.append((char)0x56);
			dataBuffer.append('0');
			DocPrintJob job = service.createPrintJob();
			DocAttributeSet das = new HashDocAttributeSet();
			// AUTOSENSE leaves it to the print service to detect the stream format.
			Doc doc = new SimpleDoc(new StringBufferInputStream(NoneLanguageMap.convert(dataBuffer.toString())), flavor, das);
			job.print(doc, pras);
			try
			{
				// Interruption of this pause is ignored, and the buffer is cleared afterwards
				// either way.
				Thread.sleep(1000);
			}
			catch (Exception s)
			{}
			dataBuffer.setLength(0);
		}
		catch (PrintException e)
		{
			e.printStackTrace();
		}
		return;
	}
	
	private String getPort()
	{
		// Defaults apply when the setup has no value.
		return setup.getProperty("CommunicationPort", "COM1");
	}
	
	private int getBaudRate()
	{
		return setup.getIntProperty("BaudRate", 9600);
	}

	/**
	 * Reopens the database, then writes a new Fm record built from the bean, which becomes the
	 * driver's own.
	 */
	public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments)
	{
		HibernateUtil.shutdown();
		HibernateUtil.open(getDbConfigName());
		// The previous record must be read before saving, since the new one would otherwise become
		// the last item.
		Fm lastFm = Fm.getLastItem();
		fm = new Fm();
		fm.setMainCurrency("EUR");
		fm.setEuro(true);

		BigDecimal exchangeRate = new BigDecimal("30.126");
		exchangeRate.setScale(4);
		fm.setConvertibleExchangeRate(exchangeRate);

		fm.setDkp(bean.getDkp());
		fm.setHeader(bean.getHeader());
		fm.setIco(bean.getIco());
		fm.setDic(bean.getDic());
		fm.setIcdph(bean.getIcdph());
		fm.setSn(bean.getSn());
		try
		{
			// A rate text that does not parse stores null, and loadVatFromFM then skips that
			// letter.
			fm.setVatA(Float.parseFloat(bean.getVatA()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatA(null);
		}
		try
		{
			fm.setVatB(Float.parseFloat(bean.getVatB()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatB(null);
		}
		try
		{
			fm.setVatC(Float.parseFloat(bean.getVatC()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatC(null);
		}
		try
		{
			fm.setVatD(Float.parseFloat(bean.getVatD()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatD(null);
		}
		try
		{
			fm.setVatE(Float.parseFloat(bean.getVatE()));
		}
		catch (NumberFormatException nfe)
		{
			fm.setVatE(null);
		}
		// A blank DKP gives state 0, any other value state 1.
		if (bean.getDkp().trim().equals(""))
		{
			fm.setFmState(Fm.FM_STATE_NONE);
		}
		else
		{
			fm.setFmState(Fm.FM_STATE_FISCALIZED);
		}
		// Without fiscalization the previous state, grand totals and all Z1/Z2 counters carry
		// over, overriding the state set above.
		if (!fiscalized)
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
		// Payment types 1, 2, 3, 4 and 16 are created when absent and put into the caller's map,
		// so the map is updated in place.
		PaymentType pt = payments.get(Long.valueOf(1));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(1L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment1Overpay());
		pt.setSmallestCoin(bean.getPayment1SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(2));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(2L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment2Overpay());
		pt.setSmallestCoin(bean.getPayment2SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(3));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(3L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment3Overpay());
		pt.setSmallestCoin(bean.getPayment3SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(4));
		if (pt == null)
		{
			pt = new PaymentType();
			pt.setId(4L);
			payments.put(pt.getId(), pt);
		}
		pt.setOverPay(bean.isPayment4Overpay());
		pt.setSmallestCoin(bean.getPayment4SmallestCoin());
		pt.save();
		pt = payments.get(Long.valueOf(16));
		if (pt == null)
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
		return TRAINING_MODE_BY_DAY;
	}

	@Override
	public long confirmNote() throws Exception{
		return FM_OK;
	}

	protected String getDbConfigName()
	{
		return "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_sk_hibernate_cfg.xml";
	}
	
	protected String getConfigurationFileName()
	{
		return "fm_sw_sk.config";
	}

	protected String getDatabaseFileName()
	{
		return "db_fm_sk";
	}

	/**
	 * Always throws, and searchFM does the same.
	 */
	@Override
	public String getSerialNumber() throws Exception
	{
		throw new Exception("Unsupported operation");
	}

	@Override
	public boolean searchFM() throws Exception
	{
		throw new Exception("Unsupported operation");
	}

}
