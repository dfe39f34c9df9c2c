package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.solnevik.fm.communication.serial.CommunicationDriver;
import sk.solnevik.fm.languages.Cp852Charset;
import sk.solnevik.fm.pegas06.logger.Logger;

/**
 * This class handles all communication with fiscal machine. It provides methods
 * to call commands and errors handling.
 */
public class LowLevelFMInterface {
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	private static final BigDecimal THOUSAND = new BigDecimal(1000);
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
	private static final BigDecimal MILLION = new BigDecimal(1000000);
	private static final boolean BUG_FIX = false;

	/**
	 * Firmware version 0.6
	 * @see #getVersion()
	 * @deprecated replaced by {@link #VERSION_1}
	 */
	@Deprecated
	public static final int VERSION_06 = 0;
	/**
	 * Firmware version 0.8
	 * @see #getVersion()
	 * @deprecated replaced by {@link #VERSION_2}
	 */
	@Deprecated
	public static final int VERSION_08 = 1;

	/**
	 * Firmware version 1.0
	 * @see #getVersion()
	 */
	public static final int VERSION_1 = 0;
	/**
	 * Firmware version 2.0
	 * @see #getVersion()
	 */
	public static final int VERSION_2 = 1;
	/**
	 * Firmware version 2.10
	 * @see #getVersion()
	 */
	public static final int VERSION_2_10 = 2;
	/**
	 * Firmware version 2.14
	 * @see #getVersion()
	 */
	public static final int VERSION_2_14 = 3;
	/**
	 * Firmware version 2.15
	 * @see #getVersion()
	 */
	public static final int VERSION_2_15 = 4;
	/**
	 * Firmware version 2.16
	 * @see #getVersion()
	 */
	public static final int VERSION_2_16 = 5;
	/**
	 * Firmware version 2.19
	 * @see #getVersion()
	 */
	public static final int VERSION_2_19 = 6;

	protected static Logger logger;

	/**
	 * Stays at 0, the value shared by VERSION_06 and VERSION_1, until init() reads the firmware
	 * number. Commands that branch on version treat an uninitialised instance like that value.
	 */
	private int version = VERSION_06;

	protected CommunicationDriver serial;

	/**
	 * A single buffer is reused by every command. Each builder resets it and holds its lock from
	 * reset through dataOut, so frames from concurrent callers on one instance cannot mix.
	 */
	protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

	protected Map<Integer, byte[]> graphicHeadersMMC = new HashMap<Integer, byte[]>();
	protected Map<Integer, byte[]> graphicHeadersMMC1 = new HashMap<Integer, byte[]>();
	protected Map<Integer, byte[]> graphicHeadersNV = new HashMap<Integer, byte[]>();

	protected Charset charset = null;

	protected List<LowLevelCommunicationListener> lowLevelCommunicationListeners = new ArrayList<LowLevelCommunicationListener>();
	protected List<FMStateListener> fmStateListeners = new ArrayList<FMStateListener>();

	/**
	 * These are the defaults for error-answer emulation. 21 is 0x15, one of the two values
	 * documented for setEmulateErrorAnswerByte.
	 */
	private short emulateErrorAnswerCounter = 3;
	private long emulateErrorAnswerAtBlockLevel = -1;
	private byte emulateErrorAnswerByte = 21;

	private boolean fmSignal = false;
	private int fmState = 0;

	private short maxReinitPortCounter = 0;

	private int versionNumber = 0;
	private int revisionNumber = 0;
	private boolean fixError = false;
	private String fixErrorPassword = "";
	private boolean autoTwoLineItem = false;

	/**
	 * Create empty instance. Use {@link LowLevelFMInterface#setCommunicationDriver(CommunicationDriver)}
	 * to set driver to this instance.
	 */
	public LowLevelFMInterface() {
		// logger is static, so each new instance replaces the logger shared by all instances with
		// one named after its own class.
		logger = Logger.createLogger(this.getClass().getName());
		try {
			// Falls back to the bundled Cp852Charset when the runtime does not provide CP852.
			charset = Charset.forName("CP852");
		} catch (Exception e) {
			charset = new Cp852Charset();
		}
	}

	/**
	 * Create instance with specified communication driver.
	 * @param serial Communication Driver
	 */
	public LowLevelFMInterface(CommunicationDriver serial) {
		this();

		this.serial = serial;
	}

	/**
	 * This method set counter to emulate answer error from Fiscal Machine.
	 * @param counter number of messages deliverd to Fiscal Machine
	 */
	public void setEmulateErrorAnswerCounter(short counter) {
		emulateErrorAnswerCounter = counter;
	}

	public void setReinitPortCounter(short counter) {
		maxReinitPortCounter = counter;
	}

	/**
	 * This method set point when error answer from Fiscal Machine is emulated.
	 * @param blockLevel hierarchy level of voucher
	 */
	public void setEmulateErrorAnswerAtBlock(long blockLevel) {
		emulateErrorAnswerAtBlockLevel = blockLevel;
	}

	/**
	 * This method set type of error answer to be emulated.
	 * @param answerByte 0x15|0x3f
	 */
	public void setEmulateErrorAnswerByte(byte answerByte) {
		emulateErrorAnswerByte = answerByte;
	}

	public void addCommunicationListener(LowLevelCommunicationListener listener) {
		lowLevelCommunicationListeners.add(listener);
	}

	public void removeCommunicationListener(LowLevelCommunicationListener listener) {
		lowLevelCommunicationListeners.remove(listener);
	}

	public void setFixError(boolean fixError, String fixErrorPassword) {
		this.fixError = fixError;
		this.fixErrorPassword = fixErrorPassword;
	}

	public boolean isFixError() {
		return fixError;
	}

	public void setAutoTwoLineItem(boolean autoTwoLineItem) {
		this.autoTwoLineItem = autoTwoLineItem;
	}

	public boolean isAutoTwoLineItem() {
		return autoTwoLineItem;
	}

	/**
	 * Returns version of the Fiscal Device<br><br>
	 * Compare with version:
	 * <ul>
	 * <li>{@link #VERSION_1}
	 * <li>{@link #VERSION_2}
	 * <li>{@link #VERSION_2_10}
	 * <li>{@link #VERSION_2_14}
	 * <li>{@link #VERSION_2_15}
	 * <li>{@link #VERSION_2_16}
	 * <li>{@link #VERSION_2_19}
	 * </ul>
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns version number of the Fiscal Device
	 */
	public int getVersionNumber() {
		return versionNumber;
	}

	/**
	 * Returns revision number of the Fiscal Device
	 */

	public int getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * Open communication with Fiscal Device
	 * @throws Pegas06FMException
	 */
	public void openPort() throws Pegas06FMException {
		// The driver must be open before init(), because detection queries the device.
		// Version-dependent commands rely on what init() sets.
		serial.openPort();
		init();
	}

	/**
	 * Close communication with Fiscal Device
	 * @throws Pegas06FMException
	 */
	public void closePort() throws Pegas06FMException {
		serial.closePort();
	}

	public void reinitPort() throws Pegas06FMException {
		logger.debug("*** Reinitializing port started ***");
		// Only the driver is closed and reopened here. init() is not run, so version,
		// versionNumber and revisionNumber keep their detected values.
		closePort();
		serial.openPort();
		logger.debug("*** Reinitializing port finished ***");
	}

	/**
	 * Initialize this instance. Used by openPort() method.
	 * @throws Pegas06FMException
	 */
	public void init() throws Pegas06FMException {
		// Every public command wraps its private twin this way. After a Pegas06FMException,
		// p_fixError() decides the next step: false rethrows the original exception, and true
		// retries exactly once. A second failure propagates unchanged.
		try {
			p_init();
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_init();
		}
	}
	private void p_init() throws Pegas06FMException {
		String[] data;

		try {
			data = getVariable(1, "F11").split(";");
			// The F11 reply is split on ';' and field index 7 holds the firmware number. A reply
			// with fewer than eight fields sets VERSION_06 and leaves versionNumber unchanged.
			if (data.length <= 7 || data[7] == null) {
				version = VERSION_06;
			} else {
				versionNumber = Integer.parseInt(data[7]);
				// Thresholds are tested from highest down, so the first match wins. For example,
				// 219 or more gives VERSION_2_19, 215 gives VERSION_2_15, 212 gives VERSION_2_10,
				// 205 gives VERSION_2, and anything below 200 gives VERSION_1.
				if (versionNumber >= 219) {
					version = VERSION_2_19;

					// Only 2.19 and later query F71, and its field index 2 becomes revisionNumber.
					// Older firmware leaves revisionNumber at its previous value, which is 0 on a
					// fresh instance.
					data = getVariable(1, "F71").split(";");
					revisionNumber = Integer.parseInt(data[2]);
				} else if (versionNumber >= 216) {
					version = VERSION_2_16;
				} else if (versionNumber >= 215) {
					version = VERSION_2_15;
				} else if (versionNumber >= 214) {
					version = VERSION_2_14;
				} else if (versionNumber >= 210) {
					version = VERSION_2_10;
				} else if (versionNumber >= 200) {
					version = VERSION_2;
				} else {
					version = VERSION_1;
				}
			}

			// VERSION_1 equals VERSION_06 (both 0), so old behaviour is switched on for 1.x
			// firmware and also for a reply with fewer than eight fields.
			if (version == VERSION_1) {
				serial.setOldFMBehaviour(true);
			} else {
				serial.setOldFMBehaviour(false);
			}
			return;
		} catch (Pegas06FMException e) {
			// Any device error during detection closes the port before rethrowing, so the caller
			// is left with a closed driver.
			closePort();
			throw e;
		}
	}

	/**
	 * Return true if communication is initialized
	 */
	public boolean isPortInitialized() {
		return serial.isInitialized();
	}

	/**
	 * Get used communication driver.
	 * @return Serial Driver
	 * @see #getCommunicationDriver()
	 */
	public CommunicationDriver getSerialDriver() {
		return getCommunicationDriver();
	}

	/**
	 * Get used communication driver.
	 * @return Communication Driver
	 */
	public CommunicationDriver getCommunicationDriver() {
		return serial;
	}

	/**
	 * Set communication driver.
	 * @param driver Communication Driver
	 */
	public void setCommunicationDriver(CommunicationDriver driver) {
		serial = driver;
	}

// <editor-fold desc="Paragon">

	/**
	 * This command is intended for verification of check sum programme version number. An error
	 * occurs if the versions do not agree with each other.<br /><br />
	 * <b>Code:</b>
	 * <kbd>f5</kbd><br />
	 * <b>Hierarchy:</b>
	 * Recapitulation<br />
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param closureNumber applicable programme version number (warranty number)
	 * @throws Pegas06FMException
	 */
	public void verifyCRCElj(int deviceNumber, long closureNumber) throws Pegas06FMException {
		try {
			p_verifyCRCElj(deviceNumber, closureNumber);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_verifyCRCElj(deviceNumber, closureNumber);
		}
	}
	private void p_verifyCRCElj(int deviceNumber, long closureNumber) throws Pegas06FMException {
		switch (version) {
		// VERSION_06 and VERSION_1 are both 0, so this case rejects devices that init() classified
		// as firmware 1.x as well as those that reported no firmware field. Error -10005 is raised
		// before anything is sent.
		case VERSION_06:
			throw new Pegas06FMException(-10005);
		default:
			// All commands share this frame layout: byte 28, the device number, the command code,
			// then each field as text followed by a 0 byte, and finally byte 4. write(int) keeps
			// only the low 8 bits, so a device number above 255 wraps.
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// 245 is 0xF5, the code documented for this command.
				byteArray.write(245);
				// Numbers are sent as plain decimal digits with no padding, so 1234 becomes
				// "1234".
				byte[] bytes = ("" + closureNumber).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				byteArray.write(4);

				byte[] data = byteArray.toByteArray();

				dataOut(data);
			}
			break;
		}
	}

	/**
	 * <p>This command starts EJ voucher and prints first part (Header) of it.</p>
	 * <br>
	 * <b>Code:</b> <kbd>0x20</kbd>
	 * <br>
	 * <b>Hierarchy:</b> Voucher<br>
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param saleType type of sale
	 * @param communicationType type of communication
	 * @param paragonType type of voucher
	 * @param recapitulationType type of credit
	 * @param graphicHeader flag for printing of graphic header of receipt
	 * @throws Pegas06FMException
	 */
	public void paragonBegin(int deviceNumber, int rowNumber, int saleType, int communicationType, int paragonType, int recapitulationType, int graphicHeader) throws Pegas06FMException {
		try {
			p_paragonBegin(deviceNumber, rowNumber, saleType, communicationType, paragonType, recapitulationType, graphicHeader);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_paragonBegin(deviceNumber, rowNumber, saleType, communicationType, paragonType, recapitulationType, graphicHeader);
		}
	}
	private void p_paragonBegin(int deviceNumber, int rowNumber, int saleType, int communicationType, int paragonType, int recapitulationType, int graphicHeader) throws Pegas06FMException {
		// Same frame layout as above with code 0x20. The six numeric fields are sent in parameter
		// order, each as unpadded decimal digits.
		synchronized (byteArray) {
			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x20);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + saleType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + communicationType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + paragonType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + recapitulationType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + graphicHeader).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

	/**
	 * Print last part (Footer) of EJ voucher and close it.
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param graphicHeader flag for printing of graphic footer of receipt
	 * @throws Pegas06FMException
	 */
	public void paragonEnd(int deviceNumber, int rowNumber, int graphicHeader) throws Pegas06FMException {
		try {
			p_paragonEnd(deviceNumber, rowNumber, graphicHeader);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_paragonEnd(deviceNumber, rowNumber, graphicHeader);
		}
	}
	private void p_paragonEnd(int deviceNumber, int rowNumber, int graphicHeader) throws Pegas06FMException {
		// Code 0x22. The receipt number comes first, then the graphic footer flag.
		synchronized (byteArray) {
			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x22);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = ("" + graphicHeader).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

// </editor-fold>

// <editor-fold desc="Selling day">

	/**
	 * This command starts selling day.<br />
	 * <br />
	 * <b>Code:</b> <kbd>0x29</kbd><br />
	 * <b>Hierarchy:</b> Selling day<br>
	 * <br>
	 * @param deviceNumber
	 * @param saleMode
	 * @throws Pegas06FMException
	 */
	public void sellingDayBegin(int deviceNumber, int saleMode) throws Pegas06FMException {
		try {
			p_sellingDayBegin(deviceNumber, saleMode);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_sellingDayBegin(deviceNumber, saleMode);
		}
	}
	private void p_sellingDayBegin(int deviceNumber, int saleMode) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x29);

			byte[] bytes = ("" + saleMode).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

// </editor-fold>

// <editor-fold desc="Item">

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * selected sales become a prerequisite of the EJ voucher formation.<br /></p><br />
	 * <b>Code:</b> <kbd>0x24</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br><p>Count of digits after the decimal point in sell amount will be at least three</p>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemSale(int, int, String, long, char, long, long, String)
	 */
	public void itemSale(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
		// Going through Double.toString keeps the short decimal form, so 0.1 becomes "0.1" rather
		// than its binary expansion. NaN or infinity throws NumberFormatException.
		BigDecimal dTotalPrice = new BigDecimal("" + totalPrice);
		// The total is always forced to two decimals, rounding half up. For example, 12.345 sends
		// "12.35" and 5 sends "5.00".
		dTotalPrice = dTotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);

		BigDecimal dAmount = new BigDecimal("" + amount);
		// The amount is only padded, never rounded. For example, 1.5 sends "1.500", but 1.2345
		// keeps all four decimals.
		if (dAmount.scale() < 3) {
			dAmount = dAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
		}

		BigDecimal dUnitPrice = new BigDecimal("" + unitPrice);
		// The unit price is handled the same way: 2.5 sends "2.50", while 2.125 keeps three
		// decimals.
		if (dUnitPrice.scale() < 2) {
			dUnitPrice = dUnitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		}

		itemSale(deviceNumber, rowNumber, commodityName, dTotalPrice.toString(), vat, dAmount.toString(), dUnitPrice.toString(), unit);
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * selected sales become a prerequisite of the EJ voucher formation.<br /></p><br />
	 * <b>Code:</b> <kbd>0x24</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemSale(int, int, String, double, char, double, double, String)
	 */
	public void itemSale_str(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * selected sales become a prerequisite of the EJ voucher formation.<br /></p><br />
	 * <b>Code:</b> <kbd>0x24</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemSale_str(int, int, String, String, char, String, String, String)
	 * @see #itemSale(int, int, String, double, char, double, double, String)
	 */
	public void itemSale(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		try {
			p_itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemSale(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			String cName;

			// With autoTwoLineItem set, the name is right-padded with spaces to at least 40
			// characters. Longer names are sent whole, not cut.
			if (autoTwoLineItem) {
				cName = String.format("%1$-40s", commodityName);
			} else {
				cName = commodityName;
			}

			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x24);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			// The name and unit go through charsetEncode, while the numeric fields use getBytes().
			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			// These strings are sent exactly as given, with no rounding or scale check. Only the
			// double and long overloads format them.
			bytes = totalPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			// vat is written via write(int), so only the low 8 bits of the char reach the frame.
			byteArray.write(vat);
			byteArray.write(0);

			bytes = amount.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = unitPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			// The unit is forced to exactly three characters: "kg" becomes "kg " and "pieces"
			// becomes "pie". A null unit becomes "nul" through string concatenation.
			bytes = charsetEncode((unit + "   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * selected sales become a prerequisite of the EJ voucher formation.<br />
	 * <br />Code: <kbd>0x24</kbd><br />
	 * Hierarchy: Position volume<br>
	 * <p>Count of digits after the decimal point in sell amount will be at least three</p>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount in hundredths
	 * @param vat position sale tax group
	 * @param amount sell amount in thousandths
	 * @param unitPrice commodity price in hundredths
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemSale(int, int, String, String, char, String, String, String)
	 */
	public void itemSale(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		try {
			p_itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemSale(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			String cName;
			if (autoTwoLineItem) {
				cName = String.format("%1$-40s", commodityName);
			} else {
				cName = commodityName;
			}

			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x24);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			BigDecimal decimal;
			decimal = new BigDecimal("" + totalPrice);
			// divide() is exact here, because an integer divided by 100 always terminates. For
			// example, 1234 becomes 12.34, and 1200 becomes 12 with scale 0, which setScale turns
			// into "12.00". Negative values keep their sign, so -150 sends "-1.50".
			decimal = decimal.divide(HUNDRED);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(vat);
			byteArray.write(0);

			decimal = new BigDecimal("" + amount);
			// An integer divided by 1000 has at most three decimals, so this step only pads. For
			// example, 1500 sends "1.500", 1234 sends "1.234" and 7 sends "0.007".
			decimal = decimal.divide(THOUSAND);
			if (decimal.scale() < 3) {
				decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
			}
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			decimal = new BigDecimal("" + unitPrice);
			// Here there are at most two decimals, so the value is always padded to exactly two.
			// For example, 250 sends "2.50" and 199 sends "1.99".
			decimal = decimal.divide(HUNDRED);
			if (decimal.scale() < 2) {
				decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode((unit + "   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

//</editor-fold>

// <editor-fold desc="ItemVoid">

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * corresponding sale is deducted from the invoice.</p><br />
	 * <b>Code:</b> <kbd>0x25</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br><p>Count of digits after the decimal point in sell amount will be at least three</p>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemVoid(int, int, String, long, char, long, long, String)
	 */
	public void itemVoid(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
		// Formatting matches the double itemSale overload: the total is fixed at two decimals,
		// while the amount and unit price are only padded to three and two decimals.
		BigDecimal dTotalPrice = new BigDecimal("" + totalPrice);
		dTotalPrice = dTotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);

		BigDecimal dAmount = new BigDecimal("" + amount);
		if (dAmount.scale() < 3) {
			dAmount = dAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
		}

		BigDecimal dUnitPrice = new BigDecimal("" + unitPrice);
		if (dUnitPrice.scale() < 2) {
			dUnitPrice = dUnitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		}

		itemVoid(deviceNumber, rowNumber, commodityName, dTotalPrice.toString(), vat, dAmount.toString(), dUnitPrice.toString(), unit);
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * corresponding sale is deducted from the invoice.</p><br />
	 * <b>Code:</b> <kbd>0x25</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemVoid(int, int, String, double, char, double, double, String)
	 */
	public void itemVoid_str(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		itemVoid(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * corresponding sale is deducted from the invoice.</p><br />
	 * <b>Code:</b> <kbd>0x25</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount <code>xxxx.xx</code>
	 * @param vat position sale tax group
	 * @param amount sell amount <code>xxxx.xxx</code>
	 * @param unitPrice commodity price <code>xxxxx.xx</code>
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemVoid_str(int, int, String, String, char, String, String, String)
	 * @see #itemVoid(int, int, String, double, char, double, double, String)
	 */
	public void itemVoid(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		try {
			p_itemVoid(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_itemVoid(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemVoid(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			String cName;
			if (autoTwoLineItem) {
				cName = String.format("%1$-40s", commodityName);
			} else {
				cName = commodityName;
			}
			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			// The frame is identical to p_itemSale except for command code 0x25.
			byteArray.write(0x25);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = totalPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(vat);
			byteArray.write(0);

			bytes = amount.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = unitPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode((unit + "   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}
	}

	/**
	 * <p>In tapping this command, the position name is typed in by a commodity specialist and
	 * corresponding sale is deducted from the invoice.</p><br />
	 * <b>Code:</b> <kbd>0x25</kbd><br />
	 * <b>Hierarchy:</b> Position volume<br>
	 * <br>
	 * <p>Count of digits after the decimal point in sell amount will be at least three</p>
	 * @param deviceNumber number of device <code>1..16</code>
	 * @param rowNumber receipt number <code>1..999999</code>
	 * @param commodityName commodity name
	 * @param totalPrice sell amount in hundredths
	 * @param vat position sale tax group
	 * @param amount sell amount in thousandths
	 * @param unitPrice commodity price in hundredths
	 * @param unit unit rate character of the commodity <code>3 character long</code>
	 * @throws Pegas06FMException
	 * @see #itemVoid(int, int, String, String, char, String, String, String)
	 * @see #itemVoid(int, int, String, double, char, double, double, String)
	 */
	public void itemVoid(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		try {
			p_itemVoid(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		} catch (Pegas06FMException e) {
			if (p_fixError() == false)
				throw e;
			p_itemVoid(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemVoid(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			String cName;
			if (autoTwoLineItem) {
				cName = String.format("%1$-40s", commodityName);
			} else {
				cName = commodityName;
			}

			byteArray.reset();

			byteArray.write(28);
			byteArray.write(deviceNumber);
			byteArray.write(0x25);

			byte[] bytes = ("" + rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			BigDecimal decimal;
			// This is the same conversion as the long itemSale overload, so 1234 hundredths sends
			// "12.34" and 1500 thousandths sends "1.500".
			decimal = new BigDecimal("" + totalPrice);
			decimal = decimal.divide(HUNDRED);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(vat);
			byteArray.write(0);

			decimal = new BigDecimal("" + amount);
			decimal = decimal.divide(THOUSAND);
			if (decimal.scale() < 3) {
				decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
			}
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			decimal = new BigDecimal("" + unitPrice);
			decimal = decimal.divide(HUNDRED);
			if (decimal.scale() < 2) {
				decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			bytes = charsetEncode((unit + "   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);

			byteArray.write(4);

			byte[] data = byteArray.toByteArray();

			dataOut(data);
		}

	}

// </editor-fold>

}
