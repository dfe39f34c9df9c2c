/*
 * Drives a fiscal printer over a serial link by sending text lines, nearly every one preceded by a
 * configurable pause. A receipt runs through openParagon, which resets the running total and
 * prints header lines. Item, void, return and discount calls then print right-aligned rows and
 * move the total, and closeParagon prints the total, payments and footer before rereading the
 * device counters. readInfo parses the device's status block into counters, cash-flow sums and
 * device time, and the closures and getTime depend on it. initFM creates the serial driver from
 * the setup properties, so it must run before any call that sends; loadSetup should run first so
 * the stored port settings apply.
 */
package sk.tallemex.fm.varos.fm3000;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.varos.fm3000.ui.SetupController;
import sk.tallemex.math.Number;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.Properties;
import sk.tallemex.utils.TextUtils;

public class FMInterface extends sk.tallemex.fm.FMInterface {

	// --- CONSTANTS BEGIN ---

	public static final String LOCALE_FILE_NAME = "";

	public static final String CONFIGURATION_FILE_NAME = "fm_varos_fm3000.config";

	/**
	 * Passed to Number.roundByNumber by getRoundedTotalPrice.
	 */
	public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.50);

	/**
	 * Property keys in the setup file; each has a DEFAULT_ value below except
	 * PRINT_COMMODITY_CODE, whose default of true is given where it is read.
	 */
	public static final String USB_FM = "UsbFm";

	public static final String COMM_PORT = "CommunicationPort";

	public static final String BAUD_RATE = "BaudRate";

	public static final String PRINT_PAYMENTS_OVER_FM = "PrintPaymentsOverFM";

	public static final String WAIT_BEFORE_NEXT_COMMAND = "WaitBeforeNextCommand";

	public static final String PRINT_COMMODITY_CODE = "PrintCommodityCode";

	/**
	 * Setup keys for VAT slots; index i pairs with DEFAULT_VAT[i] in loadSetup and with
	 * POSITIVE_SEQUENCE[i] and NEGATIVE_SEQUENCE[i] when printing.
	 */
	public static final String[] VAT = { "", "", "", "", "" };

	public static final String[] DEFAULT_VAT = { "19", "", "0", "", "" };

	/**
	 * Inserted into item and discount lines for non-negative amounts, chosen by the slot index
	 * that vatTable gives for the rate.
	 */
	public static final String[] POSITIVE_SEQUENCE = { "", "", "", "", "" };

	/**
	 * Counterpart of POSITIVE_SEQUENCE, used for voids, returns and negative discounts.
	 */
	public static final String[] NEGATIVE_SEQUENCE = { "", "", "", "", "" };

	public static final boolean DEFAULT_USB_FM = false;

	public static final String DEFAULT_COMM_PORT = "";

	public static final int DEFAULT_BAUD_RATE = 9600;

	/**
	 * Milliseconds passed to Thread.sleep before most sends and reads.
	 */
	public static final int DEFAULT_WAIT_BEFORE_NEXT_COMMAND = 300;

	public static final boolean DEFAULT_PRINT_PAYMENTS_OVER_FM = true;

	private static final boolean EXTENDED_MODE = false;

	/**
	 * Status codes returned by the public methods; isFmOk accepts only FM_OK.
	 */
	private static final long FM_OK = 1l;

	private static final long FM_NOT_READY = -9999l;

	private static final long UNSPECIFIED_ERROR = -10000l;

	private static final long NOT_SUPPORTED = -10001l;

	private static final String CHARSETNAME = "none";

	// --- CONSTANTS END ---

	// --- INSTANCE VARIABLES BEGIN ---

	private SerialDriver serial;

	/**
	 * Refreshed by readInfo; closeParagon and monthlyClosure compare the values from before and
	 * after to judge success.
	 */
	private int lastParagonNumber;

	private int lastDailyClosureNumber;

	private int lastMonthlyClosureNumber;

	private String idFm;

	private Date timeFm;

	/**
	 * Cash-flow sums parsed by readInfo, each with its last three characters cut off before
	 * parsing.
	 */
	private double cashFlowDPH1;

	private double cashFlowDPH2;

	private double cashFlowDPH3;

	private double cashFlowDPH4;

	private double cashFlowNegative;

	/**
	 * VAT rate of the most recent item, reused by subtotalDiscount.
	 */
	private Number lastVat = Number.ZERO;

	/**
	 * Running receipt sum: reset by openParagon, moved by the item and discount methods, printed
	 * by closeParagon.
	 */
	private Number total = Number.ZERO;
	// --- INSTANCE VARIABLES END---

	// --- SETUP BEGIN ---
	private Properties setup = new Properties();

	/**
	 * Maps an integer VAT rate to its slot index; built by loadSetup, and a rate missing from it
	 * makes the item methods throw.
	 */
	private Map<Integer, Integer> vatTable = new HashMap<Integer, Integer>();

	// --- SETUP END ---

	public long OpenDay(boolean trainingMode) throws Exception {
		// Training mode is rejected with an exception; a normal open sends nothing and succeeds.
		if (trainingMode) {
			throw new Exception(getString("errorMessage.not_implemented"));
		}
		return FM_OK;
	}

	public long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
			Number totalPrice, Number vat, String unit) throws Exception {

		// The rate is checked before anything is sent, so an unknown rate leaves the printer
		// untouched.
		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}

		lastVat = vat;

		// Right-aligns to 10 characters by padding on the left and keeping the last 10; "12.50"
		// becomes five spaces plus "12.50", and longer text loses its leading characters.
		String sp = "                    " + unitPrice.toString(2);
		sp = sp.substring(sp.length() - 10, sp.length());

		String m = "                    " + amount;
		m = m.substring(m.length() - 10, m.length());

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Same alignment at width 14 for the rounded line total.
		String c = "                    " + totalPrice.round(2) + "";
		c = c.substring(c.length() - 14, c.length());

		if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
			serial.send(commodityCode + "\n", CHARSETNAME);
		}

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(commodityName + "\n", CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Row layout: unit price (10), amount (10), two spaces, the slot's sequence, then line
		// total (14).
		serial.send(sp + m + "  " + POSITIVE_SEQUENCE[vatTable.get(vat.intValue())] + c + "\n", CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Adds the unrounded price, although the printed value is rounded to two places.
		this.total = total.add(totalPrice);

		return FM_OK;
	}

	public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
			Number totalPrice, Number vat, String unit) throws Exception {

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}

		lastVat = vat;

		String sp = "                    " + unitPrice.toString(2);
		sp = sp.substring(sp.length() - 10, sp.length());

		String m = "                    " + amount;
		m = m.substring(m.length() - 10, m.length());

		String detailNegative = "";

		// Voids print the negated total and subtract the price from the running total.
		String c = "                    " + totalPrice.round(2).negate() + "";
		c = c.substring(c.length() - 14, c.length());

		if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
			serial.send(commodityCode + "\n", CHARSETNAME);
		}

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(commodityName + "\n", CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(sp + m + "  " + NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + detailNegative + c + "\n",
				CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		this.total = total.subtract(totalPrice);

		return FM_OK;
	}

	/**
	 * Same output and total handling as itemVoid.
	 */
	public long itemReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice,
			Number amount, Number totalPrice, Number vat, String unit) throws Exception {

		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}

		lastVat = vat;

		String sp = "                    " + unitPrice.toString(2);
		sp = sp.substring(sp.length() - 10, sp.length());

		String m = "                    " + amount;
		m = m.substring(m.length() - 10, m.length());

		String detailNegative = "";

		String c = "                    " + totalPrice.round(2).negate() + "";
		c = c.substring(c.length() - 14, c.length());

		if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
			serial.send(commodityCode + "\n", CHARSETNAME);
		}

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(commodityName + "\n", CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(sp + m + "  " + NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + detailNegative + c + "\n",
				CHARSETNAME);

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		this.total = total.subtract(totalPrice);

		return FM_OK;
	}

	public long itemDiscount(String text, Number discount, Number vat) throws Exception {
		if (!vatTable.containsKey(vat.intValue())) {
			throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		}

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// The sign picks the sequence; the discount is added as given, so a negative discount
		// lowers the total.
		if (discount.compareTo(Number.ZERO) < 0) {
			serial.send(messages.getString("paragon.discount") + text + "    "
					+ NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + "" + "     " + discount.toString(2) + "\n",
					CHARSETNAME);
		} else {
			serial.send(messages.getString("paragon.discount") + text + "    "
					+ POSITIVE_SEQUENCE[vatTable.get(vat.intValue())] + "     " + discount.toString(2) + "\n",
					CHARSETNAME);
		}

		this.total = total.add(discount);

		return FM_OK;
	}

	/**
	 * Prints an emulated subtotal between two dashed rules: description padded or cut to 26
	 * characters, then the amount right-aligned to 14. It does not change total.
	 */
	public long subtotal(String description, Number subtotal, int type) throws Exception {
		printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		String c = "                    " + subtotal.round(2) + "";
		c = c.substring(c.length() - 14, c.length());

		description = (description + "                                    ").substring(0, 26);

		serial.send(description + c + "\n", CHARSETNAME);
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		return FM_OK;
	}

	public long subtotalDiscount(String text, Number discount) throws Exception {
		// Uses the VAT of the last item; before any item lastVat is ZERO, so this works only if
		// rate 0 is in vatTable.
		return itemDiscount(text, discount, lastVat);
	}

	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType,
			String footer, StringBuilder elj) throws Exception {

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Prints the accumulated, unrounded total of the receipt.
		serial.send("" + total + "\n", CHARSETNAME);

		// With the setting on, each payment prints as its FM id plus its amount aligned in 15
		// characters; otherwise Payment.toString is printed as is.
		if (isPrintPaymentOverFM()) {
			for (int i = 0; i < payments.size(); i++) {
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				serial.send("" + payments.get(i).getPaymentFmId()
						+ TextUtils.getAlignedText(payments.get(i).getPayment().toString(2), 15, 2) + "\n", CHARSETNAME);
			}
			if (returnPayment != null) {
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				// The return payment's name goes on its own line before its id and amount.
				serial.send(returnPayment.getPaymentName() + "\n", CHARSETNAME);
				serial.send("" + returnPayment.getPaymentFmId()
						+ TextUtils.getAlignedText(returnPayment.getPayment().toString(2), 15, 2) + "\n", CHARSETNAME);
			}
		} else {
			for (int i = 0; i < payments.size(); i++) {
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				serial.send(payments.get(i).toString() + "\n", CHARSETNAME);
			}
			if (returnPayment != null) {
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				serial.send(returnPayment.toString() + "\n", CHARSETNAME);
			}
		}

		// description must be non-null because it is trimmed; a blank one is skipped.
		if (!description.trim().equals("")) {
			Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
			serial.send("\n" + description + "\n", CHARSETNAME);
		}

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// The footer is followed by an ESC character that ends the document.
		serial.send("\n" + footer + "\n" + (char)0x1b + "" + "\n", CHARSETNAME);

		// Success means the paragon counter advanced by exactly one: 41 before and 42 after gives
		// FM_OK, while 41 after gives UNSPECIFIED_ERROR.
		int lmc = this.lastParagonNumber;

		readInfo();

		if (lmc == this.lastParagonNumber - 1) {
			return FM_OK;
		} else {
			return UNSPECIFIED_ERROR;
		}
	}

	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send("", CHARSETNAME);

		serial.send("\n", CHARSETNAME);

		// Rereads the counters but returns FM_OK without comparing them, unlike monthlyClosure.
		this.readInfo();

		return FM_OK;
	}

	public long dailyClosureCopy() throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send("", CHARSETNAME);

		readInfo();

		return FM_OK;
	}

	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send("", CHARSETNAME);

		readInfo();

		return FM_OK;
	}

	/**
	 * FM_NOT_READY and UNSPECIFIED_ERROR both map to the unspecified message.
	 */
	public String getErrorMessage(long status) throws Exception {
		if (status == FM_OK) {
			return getString("fm_error.ok");
		} else if (status == NOT_SUPPORTED) {
			return getString("fm_error.operation_not_supported");
		} else {
			return getString("fm_error.unspecified");
		}
	}

	public long getLastParagonNumber() throws Exception {
		return lastParagonNumber;
	}

	/**
	 * Organization data is not read from this device; callers get null.
	 */
	public String getOrganizationDIC() throws Exception {
		return null;
	}

	public String getOrganizationDKP() throws Exception {
		return null;
	}

	public String getOrganizationName() throws Exception {
		return null;
	}

	public long initFM() throws Exception {

		// Port, baud rate and USB flag come from setup; this assignment is what makes serial
		// usable by the other methods.
		serial = new SerialDriver(getPort(), getBaudRate(), isUsbFm());

		serial.openPort();

		// Loads the counters right away so that the first closeParagon has a baseline to compare
		// against.
		this.readInfo();

		return FM_OK;
	}

	public boolean isFmOk(long status) throws Exception {
		if (status == FM_OK) {
			return true;
		}
		return false;
	}

	public long monthlyClosure(StringBuilder elj) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Captured before sending so the counter reread by readInfo can be checked for an increase
		// of exactly one.
		int lmc = this.lastMonthlyClosureNumber;

		serial.send("", CHARSETNAME);

		serial.send("\n", CHARSETNAME);

		this.readInfo();

		if (lmc == this.lastMonthlyClosureNumber - 1) {
			return FM_OK;
		} else {
			return UNSPECIFIED_ERROR;
		}
	}

	public long monthlyClosureCopy() throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send("", CHARSETNAME);

		readInfo();

		return FM_OK;
	}

	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		// Not offered by this device; no data is sent.
		return NOT_SUPPORTED;
	}

	public long openParagon(long pn, String referent, String posNumber, String header, sk.tallemex.fm.holder.Customer customer)
			throws Exception {

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// Reset before anything is printed, so sums from an earlier receipt do not carry over.
		this.total = Number.ZERO;

		serial.send("", CHARSETNAME);

		printNoFMText(messages.getString("paragon.referent") + ": " + referent);
		printNoFMText(messages.getString("paragon.pos_number") + ": " + posNumber);
		printNoFMText(header);

		// Each customer field is printed on its own line, and only when it is non-null.
		if (customer != null) {
			if (customer.getRegNumber() != null) {
				printNoFMText(customer.getRegNumber());
			}

			if (customer.getName() != null) {
				printNoFMText(customer.getName());
			}

			if (customer.getAddress1() != null) {
				printNoFMText(customer.getAddress1());
			}

			if (customer.getAddress2() != null) {
				printNoFMText(customer.getAddress2());
			}

			if (customer.getCity() != null) {
				printNoFMText(customer.getCity());
			}

			if (customer.getPostalCode() != null) {
				printNoFMText(customer.getPostalCode());
			}
		}

		printNoFMText("");
		// The column header line matches the optional code line printed by the item methods.
		if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
			printNoFMText("              Kod Tovaru");
		}
		printNoFMText("");
		printNoFMText("");
		printNoFMText("=====================================");
		return FM_OK;
	}

	public long openShuffle(int shuffleNumber) throws Exception {
		// Shuffle numbers other than 1 and 2 send nothing but still return FM_OK.
		switch (shuffleNumber) {
			case 1:
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				serial.send("", CHARSETNAME);
				break;
			case 2:
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
				serial.send("", CHARSETNAME);
				break;
		}
		return FM_OK;
	}

	public long printNoFMText(String text) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		serial.send(text + "\n", CHARSETNAME);
		return FM_OK;
	}

	public long printPullPaper(long rowCount) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		// A rowCount of zero or less sends no line feeds; the single pause comes before the whole
		// loop.
		for (long i = 0l; i < rowCount; i++) {
			serial.send("\n", CHARSETNAME);
		}
		return FM_OK;
	}

	public long repeatedPrint(Date date, Long pn) throws Exception {
		String sDate = ConvertUtils.dateToString(date, "");

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// The formatted date is followed directly by the paragon number and a carriage return; a
		// null pn is appended as "null".
		serial.send("" + sDate + pn + (char)0xd + "", CHARSETNAME);
		return FM_OK;
	}

	public long repeatedPrint() throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		serial.send("", CHARSETNAME);
		return FM_OK;
	}

	public long testFM() throws Exception {
		return FM_OK;
	}

	public long unloadFM() throws Exception {
		serial.closePort();

		return FM_OK;
	}

	/**
	 * Expects, in order: id, paragon, daily and monthly counters, five cash-flow values, then the
	 * device time. A blank first line is skipped once, and blank counter lines become 0.
	 */
	private long readInfo() throws Exception {
		boolean ok = false;
		// Three retries, so four attempts in all: the counter goes 3 to 2, 1, 0, and the fourth
		// failure rethrows.
		byte counter = 3;

		while (!ok) {
			try {
				Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

				serial.send("", CHARSETNAME);
				String x = serial.readLine();
				if (x.trim().equals("")) {
					x = serial.readLine();
				}
				System.out.println("" + x);
				idFm = x.replace(" ", "");
				x = serial.readLine();
				System.out.println("" + x);
				if (x.trim().equals("")) {
					lastParagonNumber = 0;
				} else {
					lastParagonNumber = Integer.parseInt(x.trim());
				}
				x = serial.readLine();
				System.out.println("" + x);
				if (x.trim().equals("")) {
					lastDailyClosureNumber = 0;
				} else {
					lastDailyClosureNumber = Integer.parseInt(x.trim());
				}
				x = serial.readLine();
				System.out.println("" + x);
				if (x.trim().equals("")) {
					lastMonthlyClosureNumber = 0;
				} else {
					lastMonthlyClosureNumber = Integer.parseInt(x.trim());
				}

				String data = serial.readLine().trim();
				System.out.println("" + data);
				// Keeps all but the last three characters; a trimmed line of length 10 keeps its
				// first 7 before parsing.
				cashFlowDPH1 = Double.parseDouble(data.substring(0, data.length() - 3));
				data = serial.readLine().trim();
				System.out.println("" + data);
				cashFlowDPH2 = Double.parseDouble(data.substring(0, data.length() - 3));
				data = serial.readLine().trim();
				System.out.println("" + data);
				cashFlowDPH3 = Double.parseDouble(data.substring(0, data.length() - 3));
				data = serial.readLine().trim();
				System.out.println("" + data);
				cashFlowDPH4 = Double.parseDouble(data.substring(0, data.length() - 3));
				data = serial.readLine().trim();
				System.out.println("" + data);
				cashFlowNegative = Double.parseDouble(data.substring(0, data.length() - 3));

				x = serial.readLine();
				System.out.println("" + x);
				timeFm = convertToTime(x.trim());

				ok = true;
			} catch (Exception e) {
				if (counter == 0) {
					throw e;
				} else {
					e.printStackTrace();
					serial.closePort();
					Thread.sleep(3000);
					serial.openPort();
					counter--;
				}
			}
		}
		return FM_OK;
	}

	private Date convertToTime(String internalTime) throws Exception {
		// Characters 0 to 9 must be the date as dd.MM.yyyy; character 10 is skipped as a
		// separator, and the rest must be HH:mm after trimming.
		String date = internalTime.substring(0, 10);
		String time = internalTime.substring(11, internalTime.length()).trim();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return sdf.parse(date + " " + time);
	}

	/**
	 * Shows the setup dialog. On confirm the properties are written as XML to
	 * configuration/CONFIGURATION_FILE_NAME; a cancel or write error returns false.
	 */
	public boolean runSetup() {
		SetupController sc = new SetupController(setup, this);
		if (sc.runDialog()) {
			try {
				FileOutputStream fosSetup = new FileOutputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME);
				try {
					setup.storeToXML(fosSetup, "");
				} finally {
					fosSetup.close();
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void loadSetup() {
		// Defaults are set first so the file only overrides what it contains; the two print
		// settings are not set here and fall back in their getters.
		setup.setProperty(USB_FM, "" + DEFAULT_USB_FM);
		setup.setProperty(COMM_PORT, "" + DEFAULT_COMM_PORT);
		setup.setProperty(BAUD_RATE, "" + DEFAULT_BAUD_RATE);
		setup.setProperty(WAIT_BEFORE_NEXT_COMMAND, "" + DEFAULT_WAIT_BEFORE_NEXT_COMMAND);

		for (int i = 0; i < VAT.length; i++) {
			setup.setProperty(VAT[i], DEFAULT_VAT[i]);
		}

		try {
			setup.loadFromXML(new FileInputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
		} catch (Exception e) {
			// A missing or unreadable file opens the dialog, and after a successful save the whole
			// load runs again.
			if (runSetup()) {
				loadSetup();
			}
		}

		try {
			// Negative rates (and missing keys, which give -1) are skipped. A later slot with the
			// same rate overwrites an earlier one, and a non-numeric value ends the loop while
			// keeping entries already added.
			for (int i = 0; i < VAT.length; i++) {
				int vat = setup.getIntProperty(VAT[i], -1);
				if (vat >= 0) {
					vatTable.put(vat, i);
				}
			}
		} catch (Exception e) {
		}
	}

	private boolean isUsbFm() {
		return setup.getBooleanProperty(USB_FM, DEFAULT_USB_FM);
	}

	private String getPort() {
		return setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);
	}

	private int getBaudRate() {
		return setup.getIntProperty(BAUD_RATE, DEFAULT_BAUD_RATE);
	}

	private boolean isPrintPaymentOverFM() {
		return setup.getBooleanProperty(PRINT_PAYMENTS_OVER_FM, DEFAULT_PRINT_PAYMENTS_OVER_FM);
	}

	public String description() {
		return "FM module FM3000 - manufacturer Varos";
	}

	public Number getRoundedTotalPrice(Number totalPrice) {
		// Rounding is delegated to Number.roundByNumber with ROUNDED_COIN.
		return totalPrice.roundByNumber(ROUNDED_COIN);
	}

	public int getPaymentsTypeCount() {
		// Fixed count of payment types for this device.
		return 5;
	}

	public long getLastDailyClosureNumber() throws Exception {
		return lastDailyClosureNumber;
	}

	public long getLastMonthlyClosureNumber() throws Exception {
		return lastMonthlyClosureNumber;
	}

	public long getOkStatus() {
		return FM_OK;
	}

	@Override
	public long isFMReady() throws Exception {
		// After the empty send and a 300 ms pause, DSR is polled up to 200 times with 1 ms sleeps;
		// DSR high gives FM_OK, otherwise FM_NOT_READY.
		serial.send(new byte[] {}); // check status
		Thread.sleep(300);
		for (int i = 0; i < 200; i++) { // about 200ms
			if (serial.isDSR()) {
				return FM_OK;
			} else {
				Thread.sleep(1);
			}
		}
		return FM_NOT_READY;
	}

	public void setLocale(Locale loc) {
		// If the bundle for the requested locale cannot be loaded, it falls back to a locale built
		// from an empty language code.
		try {
			messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, loc);
		} catch (Exception e) {
			Locale currentLocale = new Locale("");
			messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, currentLocale);
		}
	}

	public boolean isPosDisplaySupported() {
		return false;
	}

	public long repeatedPrintLastParagon() throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		serial.send("", CHARSETNAME);
		return FM_OK;
	}

	public long setDate(Date date) throws Exception {

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		SimpleDateFormat sdf = new SimpleDateFormat("");
		String sDate = sdf.format(date);
		// Takes characters 0 to 9 of the formatted date, swapping each pair (1 before 0, 3 before
		// 2, and so on), interleaves them with fixed characters, then sends CR LF LF.
		serial
				.send("" + sDate.charAt(1) + "7" + sDate.charAt(0) + "8" + sDate.charAt(3) + "9"
						+ sDate.charAt(2) + ":" + sDate.charAt(5) + ";" + sDate.charAt(4) + "4"
						+ sDate.charAt(7) + "5" + sDate.charAt(6) + "2" + sDate.charAt(9) + "3"
						+ sDate.charAt(8) + "\n", CHARSETNAME);
		serial.send("\r\n\n", CHARSETNAME);
		return FM_OK;
	}

	public boolean isSubtotalEmulated() {
		return true;
	}

	public long destroyParagon(String description) throws Exception {

		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		// destroy paragon
		serial.send("\n !!! paragon cancelled !!! \n" + description + "\n" + (char)0x1b + "" + "\n", CHARSETNAME);

		return FM_OK;
	}

	public long closeInternalDocument(StringBuilder elj) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(new byte[] {}); // check status
		// A form feed ends the internal document.
		serial.send("\f\n", CHARSETNAME);

		return FM_OK;
	}

	public long openInternalDocument(boolean fullHeader) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send("", CHARSETNAME);

		return FM_OK;
	}

	public long printInternalDocumentText(String text) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));

		serial.send(text + "\n", CHARSETNAME);

		return FM_OK;
	}

	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// Leaves data untouched and reports success.
		return FM_OK;
	}

	public boolean isTrainingModeSupported() {
		return false;
	}

	public Date getTime() throws Exception {
		// Rereads the whole status block, so each call returns the device time freshly parsed by
		// readInfo.
		readInfo();
		return timeFm;
	}

	public boolean isRepeatedPrintFromJournalSupported() {
		return true;
	}

	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		return NOT_SUPPORTED;
	}

	public long setGlobalParameters(GlobalParameterBean globalParameterBean) throws Exception {
		return NOT_SUPPORTED;
	}

	@Override
	public boolean isDayOpened() throws Exception {
		// Always reported as open; OpenDay only rejects training mode and sends nothing.
		return true;
	}

	@Override
	public boolean isTrainingMode() throws Exception {
		return false;
	}
}
