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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import sk.solnevik.fm.communication.serial.SerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.holder.FMSignalEvent;
import sk.solnevik.fm.holder.FMStateEvent;
import sk.tallemex.image.BMPLoader;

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


	/**
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price
	 * @param vat Vat
	 * @param amount Amount
	 * @param unitPrice unit price
	 * @param unit Unit name
	 */
	public void itemReturn(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
		// Going through the double's string form keeps the digits a person would read, so 1.005
		// stays 1.005 and rounds half up to 1.01; new BigDecimal(1.005) would carry the binary
		// error and round to 1.00.
		BigDecimal dTotalPrice = new BigDecimal(""+totalPrice);
		dTotalPrice = dTotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal dAmount = new BigDecimal(""+amount);
		// This only pads to three decimals: 2.5 becomes 2.500, but an amount with more decimals,
		// such as 1.2345, is passed on unrounded.
		if (dAmount.scale() < 3) dAmount = dAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
		BigDecimal dUnitPrice = new BigDecimal(""+unitPrice);
		// The same rule with two decimals: 3 arrives as "3.0" and becomes 3.00, while 0.125 stays
		// 0.125.
		if (dUnitPrice.scale() < 2) dUnitPrice = dUnitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		itemReturn(deviceNumber, rowNumber, commodityName, dTotalPrice.toString(), vat, dAmount.toString(), dUnitPrice.toString(), unit);
	}

	/**
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price
	 * @param vat Vat
	 * @param amount Amount
	 * @param unitPrice unit price
	 * @param unit Unit name
	 */
	public void itemReturn_str(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		// The same as the String overload of itemReturn, under a separate name.
		itemReturn(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}
	
	/**
	 * Return amount 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price as string with 2 decimals place
	 * @param vat Vat
	 * @param amount Amount as string with 3 decimals place
	 * @param unitPrice unit price as string with 2 decimals place
	 * @param unit Unit name
	 */
	public void itemReturn(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		try { p_itemReturn(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit); }
		catch (Pegas06FMException e) {
			// Recovery is tried at most once. If p_fixError returns false the original exception
			// propagates; otherwise the whole frame is rebuilt and sent again, and a second
			// failure propagates as it is.
			if (!p_fixError()) throw e;
			p_itemReturn(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemReturn(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		// The buffer is one instance field, so the lock keeps frames from concurrent calls from
		// mixing between reset and dataOut.
		synchronized (byteArray) {
			String cName = "";
			// When autoTwoLineItem is set, the name is right-padded with spaces to at least 40
			// characters; longer names are sent whole, not truncated.
			if (autoTwoLineItem) cName = String.format("%1$-40s", commodityName);
			else cName = commodityName;
			byteArray.reset();
			// Frame layout: 0x1C, the device number as one raw byte (low 8 bits only), the command
			// character, then each field followed by a 0 byte, and 0x04 at the end.
			byteArray.write(0x1C);
			byteArray.write(deviceNumber); // device number data[1]
			byteArray.write((byte) '('); // command number
			// The row number goes out as decimal ASCII text, 12 as "12", unlike the raw
			// device-number byte.
			byte[] bytes = (""+rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			// String values are written byte for byte with no check, so they must already use a
			// dot and the number of decimals given in the javadoc.
			bytes = totalPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0); 
			// Only the low 8 bits of the char are written, so the VAT code must fit in one byte.
			byteArray.write(vat);
			byteArray.write(0);
			bytes = amount.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = unitPrice.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			// The unit is always exactly three characters: "kg" goes out as "kg " and "pieces" as
			// "pie".
			bytes = charsetEncode((unit+"   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			byteArray.write(0x04);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		} 
	}

	/**
	 * Return amount 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price in 1 / 100
	 * @param vat Vat
	 * @param amount Amount in 1 / 1000
	 * @param unitPrice unit price in 1 / 100
	 * @param unit Unit name
	 */
	public void itemReturn(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		try { p_itemReturn(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemReturn(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	/**
	 * The same frame as the String variant; only the three numeric fields are built here from
	 * fixed-point longs.
	 */
	private void p_itemReturn(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			String cName = "";
			if (autoTwoLineItem) cName = String.format("%1$-40s", commodityName);
			else cName = commodityName;
			byteArray.reset();
			byteArray.write(0x1C);
			byteArray.write(deviceNumber); // device number data[1]
			byteArray.write((byte) '('); // command number
			byte[] bytes = (""+rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode(cName);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			BigDecimal decimal = new BigDecimal(""+totalPrice);
			// Division by 100 is exact for any long, so no rounding mode is needed: 12345 gives
			// 123.45, and 150 gives 1.5, which setScale turns into 1.50. Negative values keep
			// their sign.
			decimal = decimal.divide(HUNDRED);
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0); 
			byteArray.write(vat);
			byteArray.write(0);
			decimal = new BigDecimal(""+amount);
			// 2500 gives 2.5, which is padded to 2.500. A long divided by 1000 never has more than
			// three decimals, so the result always has exactly three.
			decimal = decimal.divide(THOUSAND);
			if (decimal.scale() < 3) decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			decimal = new BigDecimal(""+unitPrice);
			// 999 gives 9.99; 700 gives 7, which becomes 7.00.
			decimal = decimal.divide(HUNDRED);
			if (decimal.scale() < 2) decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode((unit+"   ").substring(0, 3));
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			byteArray.write(0x04);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		} 
	}

	/**
	 * Negative item 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price
	 * @param vat Vat
	 * @param amount Amount
	 * @param unitPrice unit price
	 * @param unit Unit name
	 */
	public void itemNegative(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat, double amount, double unitPrice, String unit) throws Pegas06FMException {
		BigDecimal dTotalPrice = new BigDecimal(""+totalPrice);
		dTotalPrice = dTotalPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal dAmount = new BigDecimal(""+amount);
		if (dAmount.scale() < 3) dAmount = dAmount.setScale(3, BigDecimal.ROUND_HALF_UP);
		BigDecimal dUnitPrice = new BigDecimal(""+unitPrice);
		if (dUnitPrice.scale() < 2) dUnitPrice = dUnitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		itemNegative(deviceNumber, rowNumber, commodityName, dTotalPrice.toString(), vat, dAmount.toString(), dUnitPrice.toString(), unit);
	}

	/**
	 * Negative item 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price
	 * @param vat Vat
	 * @param amount Amount
	 * @param unitPrice unit price
	 * @param unit Unit name
	 */
	public void itemNegative_str(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		itemNegative(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}

	/**
	 * Negative item 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price as string with 2 decimals place
	 * @param vat Vat
	 * @param amount Amount as string with 3 decimals place
	 * @param unitPrice unit price as string with 2 decimals place
	 * @param unit Unit name
	 */
	public void itemNegative(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		try { p_itemNegative(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemNegative(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemNegative(int deviceNumber, int rowNumber, String commodityName, String totalPrice, char vat, String amount, String unitPrice, String unit) throws Pegas06FMException {
		// Version 0 refuses the command before anything is written. The exception still passes
		// through the caller's retry, so p_fixError is consulted for it as well.
		switch (version) {
		case VERSION_1: throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				String cName = "";
				if (autoTwoLineItem) cName = String.format("%1$-40s", commodityName);
				else cName = commodityName;
				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(deviceNumber); // device number data[1]
				byteArray.write((byte) '-'); // command number
				byte[] bytes = (""+rowNumber).getBytes();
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
				bytes = charsetEncode((unit+"   ").substring(0, 3));
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				byteArray.write(0x04);
				byte[] data = byteArray.toByteArray();
				dataOut(data);
			}
		}
	}

	/**
	 * Negative item 
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param commodityName Commodity name
	 * @param totalPrice Total price in 1 / 100
	 * @param vat Vat
	 * @param amount Amount in 1 / 1000
	 * @param unitPrice unit price in 1 / 100
	 * @param unit Unit name
	 */
	public void itemNegative(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		try { p_itemNegative(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemNegative(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
		}
	}
	private void p_itemNegative(int deviceNumber, int rowNumber, String commodityName, long totalPrice, char vat, long amount, long unitPrice, String unit) throws Pegas06FMException {
		// Version 0 refuses the command before anything is written, and this too goes through the
		// caller's retry.
		switch (version) {
		case VERSION_1: throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				String cName = "";
				if (autoTwoLineItem) cName = String.format("%1$-40s", commodityName);
				else cName = commodityName;
				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(deviceNumber); // device number data[1]
				byteArray.write((byte) '-'); // command number
				byte[] bytes = (""+rowNumber).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = charsetEncode(cName);
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				BigDecimal decimal = new BigDecimal(""+totalPrice);
				decimal = decimal.divide(HUNDRED);
				decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				bytes = decimal.toString().getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0); 
				byteArray.write(vat);
				byteArray.write(0);
				decimal = new BigDecimal(""+amount);
				decimal = decimal.divide(THOUSAND);
				if (decimal.scale() < 3) decimal = decimal.setScale(3, BigDecimal.ROUND_HALF_UP);
				bytes = decimal.toString().getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				decimal = new BigDecimal(""+unitPrice);
				decimal = decimal.divide(HUNDRED);
				if (decimal.scale() < 2) decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				bytes = decimal.toString().getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = charsetEncode((unit+"   ").substring(0, 3));
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				byteArray.write(0x04);
				byte[] data = byteArray.toByteArray();
				dataOut(data);
			}
		}
	}

	/**
	 * @param discountValue rounded to 2 digits after decimal dot
	 */
	public void itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, double discountValue, char vat) throws Pegas06FMException {
		// The same conversion as for items: 2.345 stays 2.345 and rounds to 2.35.
		BigDecimal dDiscountValue = new BigDecimal(""+discountValue);
		dDiscountValue = dDiscountValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		itemDiscount(deviceNumber, rowNumber, description, operationType, dDiscountValue.toString(), vat);
	}

	/**
	 * @param discountValue as string with 2 digits after decimal dot
	 */
	public void itemDiscount_str(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat) throws Pegas06FMException {
		itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat);
	}
	
	/**
	 * @param discountValue as string with 2 digits after decimal dot
	 */
	public void itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat) throws Pegas06FMException {
		try { p_itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat);
		}
	}
	private void p_itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write(0x1C);
			byteArray.write(deviceNumber); // device number data[1]
			byteArray.write((byte) '&'); // command number
			byte[] bytes = (""+rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode(description);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = (""+operationType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = discountValue.getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			// A space as VAT leaves this field empty, so only its 0 separator is sent.
			if (vat != ' ') byteArray.write(vat);
			byteArray.write(0);
			byteArray.write(0x04);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		} 
	}

	/**
	 * @param discountValue in 1 / 100
	 */
	public void itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, long discountValue, char vat) throws Pegas06FMException {
		try { p_itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat);
		}
	}
	private void p_itemDiscount(int deviceNumber, int rowNumber, String description, int operationType, long discountValue, char vat) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write(0x1C);
			byteArray.write(deviceNumber); // device number data[1]
			byteArray.write((byte) '&'); // command number
			byte[] bytes = (""+rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode(description);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = (""+operationType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			BigDecimal decimal = new BigDecimal(""+discountValue);
			decimal = decimal.divide(HUNDRED);
			// The discount is in hundredths: 250 gives 2.5, which becomes 2.50.
			decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			bytes = decimal.toString().getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			// A space as VAT leaves this field empty, so only its 0 separator is sent.
			if (vat != ' ') byteArray.write(vat);
			byteArray.write(0);
			byteArray.write(0x04);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		} 
	}

	/**
	 * Not supported when the device version is 0.
	 * @param discountValue rounded to 2 digits after decimal dot
	 */
	public void itemDiscount2(int deviceNumber, int rowNumber, String description, int operationType, double discountValue, char vat, double discountTotalValue) throws Pegas06FMException {
		// Both values are rounded half up to two decimals through their string forms, as in
		// itemDiscount.
		BigDecimal dDiscountValue = new BigDecimal(""+discountValue);
		dDiscountValue = dDiscountValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal dDiscountTotalValue = new BigDecimal(""+discountTotalValue);
		dDiscountTotalValue = dDiscountTotalValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		itemDiscount2(deviceNumber, rowNumber, description, operationType, dDiscountValue.toString(), vat, dDiscountTotalValue.toString());
	}

	/**
	 * @param discountValue as string with 2 digits after decimal dot
	 */
	public void itemDiscount2_str(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat, String discountTotalValue) throws Pegas06FMException {
		itemDiscount2(deviceNumber, rowNumber, description, operationType, discountValue, vat, discountTotalValue);
	}
	
	/**
	 * @param discountValue as string with 2 digits after decimal dot
	 */
	public void itemDiscount2(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat, String discountTotalValue) throws Pegas06FMException {
		try { p_itemDiscount2(deviceNumber, rowNumber, description, operationType, discountValue, vat, discountTotalValue); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemDiscount2(deviceNumber, rowNumber, description, operationType, discountValue, vat, discountTotalValue);
		}
	}
	private void p_itemDiscount2(int deviceNumber, int rowNumber, String description, int operationType, String discountValue, char vat, String discountTotalValue) throws Pegas06FMException {
		switch (version) {
		// Version 0 refuses the command before anything is written.
		case VERSION_1: throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(deviceNumber); // device number data[1]
				byteArray.write((byte) '4'); // command number
				byte[] bytes = (""+rowNumber).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = charsetEncode(description);
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = (""+operationType).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = discountValue.getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				if (vat != ' ') byteArray.write(vat);
				byteArray.write(0);
				// The total discount follows the VAT field and is sent as text in the same way.
				bytes = discountTotalValue.getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				byteArray.write(0x04);
				byte[] data = byteArray.toByteArray();
				dataOut(data);
			} 
		}
	}

	/**
	 * Not supported when the device version is 0.
	 * @param discountValue in 1 / 100
	 */
	public void itemDiscount2(int deviceNumber, int rowNumber, String description, int operationType, long discountValue, char vat, long discountTotalValue) throws Pegas06FMException {
		try { p_itemDiscount2(deviceNumber, rowNumber, description, operationType, discountValue, vat, discountTotalValue); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_itemDiscount2(deviceNumber, rowNumber, description, operationType, discountValue, vat, discountTotalValue);
		}
	}
	private void p_itemDiscount2(int deviceNumber, int rowNumber, String description, int operationType, long discountValue, char vat, long discountTotalValue) throws Pegas06FMException {
		switch (version) {
		// Version 0 refuses the command before anything is written.
		case VERSION_1: throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(deviceNumber); // device number data[1]
				byteArray.write((byte) '4'); // command number
				byte[] bytes = (""+rowNumber).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = charsetEncode(description);
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				bytes = (""+operationType).getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				BigDecimal decimal = new BigDecimal(""+discountValue);
				decimal = decimal.divide(HUNDRED);
				decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				bytes = decimal.toString().getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				if (vat != ' ') byteArray.write(vat);
				byteArray.write(0);
				// The total is also in hundredths and always gets two decimals: 1999 gives 19.99.
				decimal = new BigDecimal(""+discountTotalValue);
				decimal = decimal.divide(HUNDRED);
				decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				bytes = decimal.toString().getBytes();
				byteArray.write(bytes, 0, bytes.length);
				byteArray.write(0);
				byteArray.write(0x04);
				byte[] data = byteArray.toByteArray();
				dataOut(data);
			}
		}
	}

	/**
	 * SubTotal
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param description Operator message
	 * @param operationType Operation type
	 */
	public void subTotal(int deviceNumber, int rowNumber, String description, int operationType) throws Pegas06FMException {
		try { p_subTotal(deviceNumber, rowNumber, description, operationType); }
		catch (Pegas06FMException e) {
			if (!p_fixError()) throw e;
			p_subTotal(deviceNumber, rowNumber, description, operationType);
		}
	}
	/**
	 * The subtotal frame has no amount fields; the operation type goes out as decimal text.
	 */
	private void p_subTotal(int deviceNumber, int rowNumber, String description, int operationType) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write(0x1C);
			byteArray.write(deviceNumber); // device number data[1]
			byteArray.write((byte) '\''); // command number
			byte[] bytes = (""+rowNumber).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = charsetEncode(description);
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			bytes = (""+operationType).getBytes();
			byteArray.write(bytes, 0, bytes.length);
			byteArray.write(0);
			byteArray.write(0x04);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		} 
	}

	/**
	 * SubTotal with discount, passed on as a string with 2 decimals
	 * @param deviceNumber Device number
	 * @param rowNumber Row number
	 * @param description Operator message
	 * @param operationType Operation type
	 * @param discountValue Discount amount
	 */
	public void subTotalDiscount(int deviceNumber, int rowNumber, String description, int operationType, double discountValue) throws Pegas06FMException {
		// The discount is rounded half up to two decimals through its string form: 10.005 becomes
		// 10.01.
		BigDecimal dDiscountValue = new BigDecimal(""+discountValue);
		dDiscountValue = dDiscountValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		subTotalDiscount(deviceNumber, rowNumber, description, operationType, dDiscountValue.toString());
	}


    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    public void subTotalDiscount_str(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue)
            throws Pegas06FMException
    {
        // Forwards to the String overload, which sends the text as is and supplies the retry.
        subTotalDiscount(deviceNumber, rowNumber, description, operationType, 
                discountValue);
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    public void subTotalDiscount(int deviceNumber, int rowNumber, 
            String description, int operationType,
            String discountValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount(deviceNumber, rowNumber, description, 
                    operationType, discountValue);
        } catch (Pegas06FMException e) {
            // Recovery is tried only once. If p_fixError returns true, the frame is rebuilt from
            // scratch and sent again, and a second failure propagates with no further fix attempt.
            // If it returns false, the original exception is rethrown. Other exception types, such
            // as a NumberFormatException or NullPointerException raised while building the frame,
            // skip this path entirely.
            if (p_fixError()) {
                p_subTotalDiscount(deviceNumber, rowNumber, description, 
                        operationType, discountValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    private void p_subTotalDiscount(
            int deviceNumber, int rowNumber, 
            String description, int operationType,
            String discountValue) 
            throws Pegas06FMException
    {
        // Building and sending happen under one lock on the shared buffer. This stops two threads
        // from interleaving bytes of their frames, or resetting the buffer while another frame is
        // being copied out. The reset also discards whatever an earlier call left behind if it
        // threw halfway through building.
        synchronized (byteArray) {
            byteArray.reset();
            // Every frame has the same layout: byte 28, the device number, one command byte, then
            // each field followed by a 0 byte, and a closing byte 4. Because fields end at a 0
            // byte, a field must not contain a 0 byte itself, or every later field shifts by one.
            byteArray.write(28);
            // write(int) keeps only the low 8 bits, so device numbers are in effect 0..255. Larger
            // values wrap; for example, 257 is sent as 1.
            byteArray.write(deviceNumber);
            // Only the low byte of the character is used as the command code. ',' selects this
            // discount command; the form with a total uses '5' instead.
            byteArray.write(',' & 0xFF);
            // Numbers go out as decimal text in the default charset, while the description is run
            // through charsetEncode.
            byte[] row = (rowNumber + "").getBytes();
            byteArray.write(row, 0, row.length);
            byteArray.write(0);
            byte[] desc = charsetEncode(description);
            byteArray.write(desc, 0, desc.length);
            byteArray.write(0);
            byte[] operType = (operationType + "").getBytes();
            byteArray.write(operType, 0, operType.length);
            byteArray.write(0);
            // The string is sent exactly as given, with no check of its format or number of
            // decimals. A null value throws NullPointerException here, after the buffer has been
            // reset.
            byte[] value = discountValue.getBytes();
            byteArray.write(value, 0, value.length);
            byteArray.write(0);
            byteArray.write(4);

            // toByteArray returns a new array, so dataOut gets bytes that later calls cannot
            // overwrite.
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     */
    public void subTotalDiscount(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount(deviceNumber, rowNumber, description, 
                    operationType, discountValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount(deviceNumber, rowNumber, description, 
                        operationType, discountValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     */
    private void p_subTotalDiscount(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue) 
            throws Pegas06FMException
    {
        // Same frame as the String overload, except that the amount is formatted from hundredths.
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write(',' & 0xFF);
            byte[] row = (rowNumber + "").getBytes();
            byteArray.write(row, 0, row.length);
            byteArray.write(0);
            byte[] desc = charsetEncode(description);
            byteArray.write(desc, 0, desc.length);
            byteArray.write(0);
            byte[] operType = (operationType + "").getBytes();
            byteArray.write(operType, 0, operType.length);
            byteArray.write(0);
            // The long value is in hundredths. Dividing by 100 is always exact, so divide never
            // throws and the result has at most two decimals. For example, 1250 gives 12.5, which
            // setScale turns into "12.50", and 5 gives "0.05". The rounding mode therefore never
            // comes into play here.
            BigDecimal value = new BigDecimal(discountValue + "");
            value = value.divide(HUNDRED);
            value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            double discountValue, double discountTotalValue)
            throws Pegas06FMException
    {
        // Going through Double.toString keeps the short decimal form, so 0.1 becomes "0.1" rather
        // than its long binary expansion. Rounding is half up to two places; for example, 2.345
        // gives "2.35". NaN or an infinite value makes the BigDecimal constructor throw
        // NumberFormatException, which the retry does not catch.
        BigDecimal dDiscountValue = new BigDecimal(discountValue + "");
        dDiscountValue = dDiscountValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal dDiscountTotalValue = new BigDecimal(discountTotalValue + "");
        dDiscountTotalValue = dDiscountTotalValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Both values are fixed to two decimals here and then sent through the String overload,
        // which also supplies the retry.
        subTotalDiscount2(deviceNumber, rowNumber, description, operationType, 
                dDiscountValue.toString(), dDiscountTotalValue.toString());
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2_str(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue)
            throws Pegas06FMException
    {
        // Forwards unchanged; the strings are not reformatted.
        subTotalDiscount2(deviceNumber, rowNumber, description, operationType, 
                discountValue, discountTotalValue);
    }
    
    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                    operationType, discountValue, discountTotalValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                        operationType, discountValue, discountTotalValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    private void p_subTotalDiscount2(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue) 
            throws Pegas06FMException
    {
        // While version is 0, this command is refused with error -10005 before the buffer is
        // touched. That exception goes through the same catch in the public method, so p_fixError
        // is still called once and may lead to a second attempt.
        switch(version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    // Same layout as the single discount frame, plus a second amount field for the
                    // total after the first.
                    byteArray.write('5' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    byte[] value = discountValue.getBytes();
                    byteArray.write(value, 0, value.length);
                    byteArray.write(0);
                    byte[] totalValue = discountTotalValue.getBytes();
                    byteArray.write(totalValue, 0, totalValue.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     * @param discountTotalValue celkova hodnota slevy v stotinach
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue, long discountTotalValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                    operationType, discountValue, discountTotalValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                        operationType, discountValue, discountTotalValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     * @param discountTotalValue celkova hodnota slevy v stotinach
     */
    private void p_subTotalDiscount2(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue, long discountTotalValue) 
            throws Pegas06FMException
    {
        switch(version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('5' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Each amount is converted separately from hundredths to a two-decimal string;
                    // for example, -150 becomes "-1.50".
                    BigDecimal value = new BigDecimal(discountValue + "");
                    value = value.divide(HUNDRED);
                    value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    value = new BigDecimal(discountTotalValue + "");
                    value = value.divide(HUNDRED);
                    value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
                    valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    
    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value
     * @param paymentNumber platobny prostriedok
     */
    public void depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType,
            double value, int paymentNumber)
            throws Pegas06FMException
    {
        try {
            p_depositeInDrawer(deviceNumber, rowNumber, description, 
                    operationType, value, paymentNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_depositeInDrawer(deviceNumber, rowNumber, description, 
                        operationType, value, paymentNumber);
            } else {
                throw e;
            }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value
     * @param paymentNumber platobny prostriedok
     */
    private void p_depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            double value, int paymentNumber) 
            throws Pegas06FMException
    {
        switch(version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('.' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Here value is in whole units, so there is no division, only rounding half up
                    // to two places; for example, 12.345 gives "12.35".
                    BigDecimal bigVal = new BigDecimal(value + "");
                    bigVal = bigVal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = bigVal.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    // The payment number is sent as its own field after the amount.
                    byte[] paymentCodeBytes = (paymentNumber + "").getBytes();
                    byteArray.write(paymentCodeBytes, 0, paymentCodeBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value hodnota v stotinach
     * @param paymentNumber platobny prostriedok
     */
    public void depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType,
            long value, int paymentNumber)
            throws Pegas06FMException
    {
        try {
            p_depositeInDrawer(deviceNumber, rowNumber, description, 
                    operationType, value, paymentNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_depositeInDrawer(deviceNumber, rowNumber, description, 
                        operationType, value, paymentNumber);
            } else {
                throw e;
            }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value hodnota v stotinach
     * @param paymentNumber platobny prostriedok
     */
    private void p_depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long value, int paymentNumber) 
            throws Pegas06FMException
    {
        switch(version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('.' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Here value is in hundredths: 1999 becomes "19.99".
                    BigDecimal bigVal = new BigDecimal(value + "");
                    bigVal = bigVal.divide(HUNDRED);
                    bigVal = bigVal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = bigVal.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byte[] paymentCodeBytes = (paymentNumber + "").getBytes();
                    byteArray.write(paymentCodeBytes, 0, paymentCodeBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Otvori penaznu zasuvku
     * 
     * @param deviceNumber
     * @param drawerNumber cislo zasuvky (1 alebo 2), ine cislo sa ignoruje
     */
    public void openDrawer(int deviceNumber, int drawerNumber)
            throws Pegas06FMException
    {
        // Only drawers 1 and 2 send anything. Any other number returns silently, without
        // contacting the device and without an error.
        switch (drawerNumber) {
            case 1:
                // The text is passed to setEscapeSequence unchanged, so opening a drawer gets that
                // method's retry.
                setEscapeSequence(deviceNumber, "~1B~70~00~20~80");
                break;
            case 2:
                setEscapeSequence(deviceNumber, "~1B~70~01~20~80");
                break;
        }
    }

    /**
     * Posle data, ktorymi sa emuluje escape sekvencia
     * 
     * @param deviceNumber
     * @param data  data, co sa posila
     */
    public void setEscapeSequence(int deviceNumber, String data)
            throws Pegas06FMException
    {
        try {
            p_setEscapeSequence(deviceNumber, data);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setEscapeSequence(deviceNumber, data);
            } else {
                throw e;
            }
        }
    }

    /**
     * Posle data, ktorymi sa emuluje escape sekvencia
     * 
     * @param deviceNumber
     * @param data  data, co sa posila
     */
    private void p_setEscapeSequence(int deviceNumber, String data) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Ç' & 0xFF);
            // The whole text is encoded and sent as one field, so it must not encode to a 0 byte,
            // which would end the field early.
            byte[] dataBytes = charsetEncode(data);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi hodnotu DeltaSI
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param days  pocet dni
     */
    public void setDeltaSI(int deviceNumber, String systemPwd, int days)
            throws Pegas06FMException
    {
        try {
            p_setDeltaSI(deviceNumber, systemPwd, days);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setDeltaSI(deviceNumber, systemPwd, days);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi hodnotu DeltaSI
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param days  pocet dni
     */
    private void p_setDeltaSI(int deviceNumber, String systemPwd, int days) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Ú' & 0xFF);
            byte[] dataBytes = charsetEncode(systemPwd);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            // Unlike the numeric fields of most other commands, days is sent through
            // charsetEncode, as systemPwd is.
            dataBytes = charsetEncode(days + "");
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi system displeja
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param systemDispF  typ displeja
     */
    public void setDispF(int deviceNumber, String systemPwd, int systemDispF)
            throws Pegas06FMException
    {
        try {
            p_setDispF(deviceNumber, systemPwd, systemDispF);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setDispF(deviceNumber, systemPwd, systemDispF);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi system displeja
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param systemDispF  typ displeja
     */
    private void p_setDispF(int deviceNumber, String systemPwd, int systemDispF) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Û' & 0xFF);
            byte[] dataBytes = charsetEncode(systemPwd);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            // As in p_setDeltaSI, the password field comes first and the number is encoded with
            // charsetEncode.
            dataBytes = charsetEncode(systemDispF + "");
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi rychlost komunikacie s tlaciarnou
     * 
     * @param baud rychlost
     */
    public void setPRNBd(int deviceNumber, int baud)
            throws Pegas06FMException
    {
        try {
            p_setPRNBd(deviceNumber, baud);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPRNBd(deviceNumber, baud);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi rychlost komunikacie s tlaciarnou
     * 
     * @param baud rychlost
     */
    private void p_setPRNBd(int deviceNumber, int baud) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('´' & 0xFF);
            // The baud rate is sent as decimal text in a single field; its value is not checked.
            byte[] bytes = charsetEncode(baud + "");
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @deprecated pouzit {@link #setPaymentType(int, int, double, boolean)}
     */
    @Deprecated
    public void setPeymentType(int deviceNumber, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        // Stays on the double overload, so minimum is taken in whole units.
        setPaymentType(deviceNumber, number, minimum, overPay);
    }
    
    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType(int deviceNumber, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType(deviceNumber, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType(deviceNumber, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType(int deviceNumber, int number, double minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('»' & 0xFF);
            // Field order is payment number, minimum amount, then the over-pay flag.
            byte[] bytes = (number + "").getBytes();
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            // minimum is in whole units; Double.toString keeps the short form before rounding to
            // two places.
            BigDecimal value = new BigDecimal(minimum + "");
            // Unlike the discount and deposit amounts, the minimum is rounded half down. So 1.005
            // gives "1.00" here, where half up would give "1.01".
            value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            // The flag is inverted on the wire: overPay true sends "0", false sends "1".
            if (overPay == true) {
                valueBytes = "0".getBytes();
            } else {
                valueBytes = "1".getBytes();
            }
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType(int deviceNumber, int number, long minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType(deviceNumber, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType(deviceNumber, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType(int deviceNumber, int number, long minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('»' & 0xFF);
            byte[] bytes = (number + "").getBytes();
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            // minimum is in hundredths. The division is exact, so 250 becomes "2.50" and half-down
            // rounding never applies.
            BigDecimal value = new BigDecimal(minimum + "");
            value = value.divide(HUNDRED);
            value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            if (overPay == true) {
                valueBytes = "0".getBytes();
            } else {
                valueBytes = "1".getBytes();
            }
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @deprecated pouzit {@link #setPaymentType2(int, String, int, double, boolean)}
     */
    @Deprecated
    public void setPeymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        // Delegates to the double overload, so minimum is in whole units.
        setPaymentType2(deviceNumber, name, number, minimum, overPay);
    }
    
    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        switch(version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('¸' & 0xFF);
                    // The name comes first and is run through charsetEncode, while the number,
                    // amount and flag follow as in setPaymentType.
                    byte[] bytes = charsetEncode(name);
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0);
                    bytes = (number + "").getBytes();
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0);
                    BigDecimal value = new BigDecimal(minimum + "");
                    value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    byte[] valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    if (overPay == true) {
                        valueBytes = "0".getBytes();
                    } else {
                        valueBytes = "1".getBytes();
                    }
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] byData = byteArray.toByteArray();
                    dataOut(byData);
                }
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType2(int deviceNumber, String name, int number, long minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }


    /*
     * Nastavi typ platidla; minimalna suma sa zadava v halieroch,
     * povoleny preplatok sa posiela ako "0", inak "1".
     */
    private void p_setPaymentType2(int line, String kod, int paymentTypeNumber, long minCurrency, boolean overPay) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        // Every command here uses the same frame: byte 28, the line, the command code,
    		        // each field followed by a 0 byte, and a final 4. write keeps only the low 8
    		        // bits, so line must fit in 0..255, and 184 goes out as 0xB8 even though the
    		        // cast makes it negative.
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)184);
    		        byte data[] = charsetEncode(kod);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // Numeric fields are sent as decimal text in the default charset, not as
    		        // binary values.
    		        data = ((new StringBuilder()).append(paymentTypeNumber).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // minCurrency is in hundredths, so 12345 becomes 123.45. Building the value
    		        // from the decimal string keeps it exact.
    		        java.math.BigDecimal btmp = new BigDecimal((new StringBuilder()).append(minCurrency).toString());
    		        btmp = btmp.divide(HUNDRED);
    		        // divide(HUNDRED) keeps scale 0 when the quotient is whole, so 100 would give
    		        // "1". Forcing scale 2 makes it "1.00". ROUND_HALF_DOWN is set, but it
    		        // never rounds here, because dividing a whole number by 100 has at most two
    		        // decimals.
    		        btmp = btmp.setScale(2, BigDecimal.ROUND_HALF_DOWN);
    		        data = btmp.toString().getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // The flag is inverted on the wire. Allowing overpayment sends "0", and
    		        // disallowing it sends "1".
    		        if(overPay)
    		            data = "0".getBytes();
    		        else
    		            data = "1".getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        // toByteArray returns a copy, so the array handed to dataOut is not affected
    		        // by the next reset.
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Nastavi heslo tlaciarne
     * @param line cislo linky tlaciarne
     * @param servicePassword aktualne nastavene heslo
     * @param newPassword nove heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void setPassword(int line, String servicePassword, String newPassword) throws Pegas06FMException {
        // If the first attempt throws, p_fixError is asked to recover. When it returns true, the
        // whole frame is rebuilt and sent once more, and any exception from that second try
        // reaches the caller. Otherwise the first exception is rethrown. The -10005 thrown while
        // version is 0 also passes through this recovery.
        try {
            p_setPassword(line, servicePassword, newPassword);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_setPassword(line, servicePassword, newPassword);
            else
                throw ex;
        }
    }

    private void p_setPassword(int line, String servicePassword, String newPassword) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)183);
    		        // The current password is sent first and the new one second. Both are encoded
    		        // with charsetEncode and 0-terminated.
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = charsetEncode(newPassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Nastavi typ tlaciarne
     * @param line cislo linky tlaciarne
     * @param servicePassword aktualne nastavene servisne heslo
     * @param token typ tlaciarne
     * @param speed rychlost komunikacie s tlaciarnou
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void setPrinterType(int line, String servicePassword, int token, int speed) throws Pegas06FMException {
        try {
            p_setPrinterType(line, servicePassword, token, speed);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_setPrinterType(line, servicePassword, token, speed);
            else
                throw ex;
        }
    }

    private void p_setPrinterType(int line, String servicePassword, int token, int speed) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)182);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // token and speed are sent as decimal text, so a speed of 9600 becomes the
    		        // characters "9600".
    		        data = ((new StringBuilder()).append(token).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(speed).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vyinicializuje pokladnicu
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initFP(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initFP(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_initFP(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initFP(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)240);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vyinicializuje fiskalny modul
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initFM(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initFM(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_initFM(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initFM(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)244);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Povoli kontrolu (inspekciu) pokladnice
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void inspectionEnabled(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_inspectionEnabled(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_inspectionEnabled(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_inspectionEnabled(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)246);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Inicializuje ELJ s prazdnym servisnym heslom
     * @param line cislo linky
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initELJ(int line) throws Pegas06FMException {
        // This sends an empty password field, which is only the 0 terminator after the command
        // byte.
        initELJ(line, "");
    }

    /**
     * Inicializuje ELJ
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initELJ(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initELJ(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_initELJ(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initELJ(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)243);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Defiskalizuje fiskalny modul
     * @param line cislo linky
     * @param password aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void defiscalizationFM(int line, String password) throws Pegas06FMException {
        try {
            p_defiscalizationFM(line, password);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_defiscalizationFM(line, password);
            else
                throw ex;
        }
    }

    private void p_defiscalizationFM(int line, String password) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)241);
    		        byte data[] = charsetEncode(password);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vytlaci report z fiskalnej pamate za datumovy rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param dateFrom datum od
     * @param dateTo datum do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
        try {
            p_printIntervalFPD(line, printType, dateFrom, dateTo);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_printIntervalFPD(line, printType, dateFrom, dateTo);
            else
                throw ex;
        }
    }

    private void p_printIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)82);
    		        byte data[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // The dates are sent exactly as given, with no format check.
    		        // StringBuilder.append turns a null date into the text "null", and that text
    		        // is sent.
    		        data = ((new StringBuilder()).append(dateFrom).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(dateTo).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vytlaci report z fiskalnej pamate za ciselny rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param numberFrom cislo od
     * @param numberTo cislo do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
        try {
            p_printIntervalFPC(line, printType, numberFrom, numberTo);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_printIntervalFPC(line, printType, numberFrom, numberTo);
            else
                throw ex;
        }
    }

    private void p_printIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)83);
    		        byte data[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(numberFrom).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(numberTo).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vypita data z fiskalnej pamate za datumovy rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param dateFrom datum od
     * @param dateTo datum do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public String getIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
        try {
            return p_getIntervalFPD(line, printType, dateFrom, dateTo);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                return p_getIntervalFPD(line, printType, dateFrom, dateTo);
            else
                throw ex;
        }
    }

    private String p_getIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			// blockGet sends the frame and returns the collected reply. The reply is turned
    			// into a String after the lock is released.
    			StringBuilder data;
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)156);
    		        byte tmp[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(dateFrom).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(dateTo).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        tmp = byteArray.toByteArray();
    		        data = blockGet(tmp);
    			}
    			return data.toString();
    	}
    }


    /**
     * Vypita data z fiskalnej pamate za ciselny rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param numberFrom cislo od
     * @param numberTo cislo do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public String getIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
        try {
            return p_getIntervalFPC(line, printType, numberFrom, numberTo);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                return p_getIntervalFPC(line, printType, numberFrom, numberTo);
            else
                throw ex;
        }
    }

    private String p_getIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			// The reply is read the same way as in p_getIntervalFPD.
    			StringBuilder data;
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)157);
    		        byte tmp[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(numberFrom).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(numberTo).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        tmp = byteArray.toByteArray();
    		        data = blockGet(tmp);
    			}
    			return data.toString();
    	}
    }


    /**
     * Zrusi tlacovu ulohu
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printJobCancel(int line) throws Pegas06FMException {
    	// Unlike the other public commands, this one has no p_fixError retry. Any failure,
    	// including -10005 for version 0, reaches the caller directly.
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        // This frame has no fields: 28, line, 224, 4.
    		        byteArray.write((byte)224);
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Otestuje ELJ
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void testELJ(int line) throws Pegas06FMException {
        try {
            p_testELJ(line);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_testELJ(line);
            else
                throw ex;
        }
    }

    private void p_testELJ(int line) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)248);
    		        // This frame has no fields: 28, line, 248, 4.
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Spusti kontrolu E1 za zadany pocet dni
     * @param line cislo linky tlaciarne
     * @param password servisne heslo
     * @param days pocet dni
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void inspectionE1(int line, String password, int days) throws Pegas06FMException {
        try {
            p_inspectionE1(line, password, days);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_inspectionE1(line, password, days);
            else
                throw ex;
        }
    }

    private void p_inspectionE1(int line, String password, int days) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)249);
    		        byte data[] = charsetEncode(password);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // Here days goes through charsetEncode, while the other numeric fields use
    		        // getBytes.
    		        data = charsetEncode((new StringBuilder()).append(days).toString());
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Odosle potvrdenie do pokladnice
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void confirmNote(int line) throws Pegas06FMException {
        try {
            p_confirmNote(line);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_confirmNote(line);
            else
                throw ex;
        }
    }

    private void p_confirmNote(int line) throws Pegas06FMException {
    	switch (version) {
    		case VERSION_1: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)225);
    		        // This frame has no fields: 28, line, 225, 4.
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Zaznamena platbu
     * @param line cislo linky tlaciarne
     * @param rowNumber cislo riadku
     * @param paymentNumber cislo platidla
     * @param price celkova suma v desatinnom tvare
     * @param payedAmount suma, ktora bola prijata platidlom v desatinnom tvare
     * @param exchangeRate kurz v desatinnom tvare
     * @param dataText text, doplneny medzerami alebo orezany na 10 znakov
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void payment(int line, int rowNumber, int paymentNumber, double price, double payedAmount, double exchangeRate, String dataText) throws Pegas06FMException {
        try {
            // The same one-retry recovery as setPassword applies here. The retry rebuilds the
            // frame from the original double values.
            p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
            else
                throw ex;
        }
    }

    private void p_payment(int line, int rowNumber, int paymentNumber, double price, double payedAmount, double exchangeRate, String dataText) throws Pegas06FMException {
    	// This builder does not check version, so it sends its frame even while version is 0.
    	byte data[];
    	synchronized(byteArray) {
    		byteArray.reset();
            // write(int) keeps only the low byte, the same as the (byte) casts in the other
            // builders.
            byteArray.write(28);
            byteArray.write(line);
            byteArray.write(48);
            data = String.valueOf(rowNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            data = String.valueOf(paymentNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // String.valueOf gives the shortest decimal text of the double, so 0.1 is sent as 0.10
            // rather than from its binary expansion. Rounding is ROUND_HALF_UP, so 1.005 becomes
            // 1.01. NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
            java.math.BigDecimal btmp = new BigDecimal(String.valueOf(price));
            btmp = btmp.setScale(2, BigDecimal.ROUND_HALF_UP);
            data = btmp.toString().getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // A zero amount is sent as a bare "0", not "0.00". A -0.0 also compares equal to 0.0
            // and takes this branch.
            if(payedAmount == 0.0D) {
                data = String.valueOf("0").getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(payedAmount));
                btmp = btmp.setScale(2, BigDecimal.ROUND_HALF_UP);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            if(exchangeRate == 0.0D) {
                data = String.valueOf("0").getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(exchangeRate));
                // Rates keep four decimals, rounded half up, so 27.12345 is sent as 27.1235.
                btmp = btmp.setScale(4, BigDecimal.ROUND_HALF_UP);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // dataText must not be null. An empty text sends an empty field. Any other text is
            // padded with spaces or cut to exactly 10 characters before encoding, so "ABC" becomes
            // "ABC" plus seven spaces.
            if(dataText.equals(""))
                data = charsetEncode("");
            else
                data = charsetEncode((dataText + "          ").substring(0, 10));
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            byteArray.write(4);
            data = byteArray.toByteArray();
            dataOut(data);
    	}
    }


    /**
     * Zaznamena platbu
     * @param line cislo linky tlaciarne
     * @param rowNumber cislo riadku
     * @param paymentNumber cislo platidla
     * @param price celkova suma v halieroch
     * @param payedAmount suma, ktora bola prijata platidlom v halieroch
     * @param exchangeRate kurz vynasobeny 10000
     * @param dataText text, doplneny medzerami alebo orezany na 10 znakov
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void payment(int line, int rowNumber, int paymentNumber, long price, long payedAmount, long exchangeRate, String dataText) throws Pegas06FMException {
        try {
            // The same one-retry recovery as setPassword applies here. The retry rebuilds the
            // frame from the original long values.
            p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
        }
        catch(Pegas06FMException ex) {
            if(p_fixError())
                p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
            else
                throw ex;
        }
    }

    private void p_payment(int line, int rowNumber, int paymentNumber, long price, long payedAmount, long exchangeRate, String dataText) throws Pegas06FMException {
    	byte data[];
    	synchronized(byteArray) {
    		byteArray.reset();
            byteArray.write(28);
            byteArray.write(line);
            byteArray.write(48);
            data = String.valueOf(rowNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            data = String.valueOf(paymentNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // price is in hundredths, so 12345 gives 123.45 and -150 gives -1.50. A whole result
            // such as 100 gives 1, which setScale widens to 1.00. Division by 100 is always exact,
            // so HALF_UP never actually rounds.
            java.math.BigDecimal btmp = new BigDecimal(String.valueOf(price));
            btmp = btmp.divide(HUNDRED);
            btmp = btmp.setScale(2, BigDecimal.ROUND_HALF_UP);
            data = btmp.toString().getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // Zero is sent as "0" without decimals, the same as in the double version.
            if(payedAmount == 0L) {
                data = "0".getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(payedAmount));
                btmp = btmp.divide(HUNDRED);
                btmp = btmp.setScale(2, BigDecimal.ROUND_HALF_UP);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            if(exchangeRate == 0L) {
                data = "0".getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(exchangeRate));
                // The rate arrives multiplied by 10000, so 12345 gives 1.2345. An input of 10000
                // gives 1, which setScale widens to 1.0000.
                btmp = btmp.divide(TEN_THOUSAND);
                btmp = btmp.setScale(4, BigDecimal.ROUND_HALF_UP);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // The same 10-character pad or cut as in the double version applies here, and dataText
            // must not be null.
            if(dataText.equals(""))
                data = charsetEncode("");
            else
                data = charsetEncode((dataText + "          ").substring(0, 10));
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            byteArray.write(4);
            data = byteArray.toByteArray();
            dataOut(data);
    	}
    }

    /**
	 * Sends payment command 54 (0x36). The frame starts with 28 and the device number,
	 * every field is terminated by NUL and the frame ends with EOT (4). Zero amounts are
	 * sent as "0", the description is padded or cut to 10 characters.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @param totalPayedAmount amount, sent with 2 decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment2(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
        // The retry passes the same arguments again, so the second frame is identical to the first
        // apart from any state changed by p_fixError().
        try
        {
            p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            // At most two attempts are made. Only when p_fixError() returns true is the same frame
            // rebuilt and sent once more, and a failure of that second attempt propagates without
            // another check. When it returns false, the first exception is rethrown unchanged.
            if(p_fixError())
            {
                p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment2(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case VERSION_1:
			// While version is 0 the frame is not built and nothing is sent. The public wrapper
			// still catches this exception and retries once if p_fixError() returns true.
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				// The buffer is a shared field, so it must be cleared before each frame; otherwise
				// the bytes of the previous command would be sent in front of this one. Building
				// and sending both happen under this lock, so two threads on one instance cannot
				// interleave frames.
				byteArray.reset();

				byteArray.write(28);
				// write(int) keeps only the low 8 bits, so a device number of 257 goes out as 1.
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				// Numbers are sent as decimal text followed by a NUL terminator. Row 12 goes out
				// as the two characters "12", and -3 as "-3".
				byte[] intbuffer = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(intbuffer, 0, intbuffer.length);
				byteArray.write(0);

				intbuffer = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(intbuffer, 0, intbuffer.length);
				byteArray.write(0);

				// The double goes through its decimal string, so 12.345 is read as exactly 12.345
				// and rounds half up to "12.35" instead of being affected by its binary form. NaN
				// or an infinite value makes the BigDecimal constructor throw
				// NumberFormatException, which is not a Pegas06FMException and so skips the retry.
				// The total is always sent with two decimals, so zero goes out as "0.00", not "0".
				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
						total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				byte[] buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// Only an exact zero, including -0.0, is sent as a bare "0". A value like 0.001 is
				// not zero and goes out as "0.00".
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Rates are rounded half up to four decimals: 1.23456 becomes "1.2346".
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The description must not be null here, since equals is called on it. An empty
				// description sends an empty field (only the NUL). Any other text is padded with
				// spaces and cut to 10 characters, so "Cash" becomes "Cash" plus six spaces and
				// "Credit card" becomes "Credit car". The cut counts characters, not encoded
				// bytes.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				// Every field, including the last, ends with NUL, and EOT (4) then closes the
				// frame.
				byteArray.write(4);

				// toByteArray returns a copy, so a later reset of the buffer does not change data.
				data = byteArray.toByteArray();

				// dataOut is called while the lock is still held, so no other command can reset
				// the buffer during sending.
				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) like the double variant.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @param totalPayedAmount long value with 2 implied decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment2(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
        try
        {
            // Same single retry as the double variant: a second failure is not caught.
            p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment2(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment2(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				// Dividing a long by 100 always gives an exact result, so divide needs no rounding
				// mode and setScale then only pads. 1234 becomes "12.34", 1200 becomes "12.00" and
				// -5 becomes "-0.05".
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The zero check is on the raw long, so 0 sends "0" while 1 already sends "0.01".
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Dividing by 10000 is exact as well: 12345 becomes "1.2345" and 10000 becomes
					// "1.0000".
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					// The long amount is divided by 100 exactly, as for the total: 150 becomes
					// "1.50".
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) with a "+" written before the exchange rate.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @param totalPayedAmount amount, sent with 2 decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment3(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
        try
        {
            p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment3(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description, double totalPayedAmount) throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
						total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The "+" has no NUL after it, so it becomes the first character of the
				// exchange-rate field: 1.23456 goes out as "+1.2346" and zero as "+0". This sign
				// is the only difference from payment2.
				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// The description handling is the same as in payment2: an empty string gives an
				// empty field, and other text is fixed to 10 characters.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 54 (0x36) with a "+" written before the exchange rate.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @param totalPayedAmount long value with 2 implied decimals
	 * @throws Pegas06FMException if the version is not known or sending fails
	 */
	public void payment3(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
        try
        {
            p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description, totalPayedAmount);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment3(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description, totalPayedAmount);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment3(int deviceNumber, int rowNumber, int paymentNumber,
			long total, long payedAmount, long exchangeRate, String description, long totalPayedAmount)
			throws Pegas06FMException
	{
		byte[] data;
		switch (version)
		{
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default:
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x36);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// As in the double variant, the "+" prefixes the rate field, so 12345 goes out as
				// "+1.2345".
				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					// Dividing by 10000 is exact, so the following setScale only pads: 5 becomes
					// "0.0005".
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// An empty description gives an empty field here too, and a null one fails on
				// equals before anything is sent.
				if (description.equals(""))
				{
					buffer2 = charsetEncode("");
				} else
				{
					buffer2 = charsetEncode((new StringBuilder()).append(
							(new StringBuilder(String.valueOf(description))).append("          ").toString())
							.substring(0, 10)
							.toString());
				}
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

	            if (totalPayedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
					totalPayedAmount).toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}
				byteArray.write(buffer2, 0, buffer2.length);
                byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
			}
		}
	}
    /**
	 * Sends payment command 48 (0x30) with a "+" written before the exchange rate.
	 * This command does not check the version.
	 * @param total amount, sent with 2 decimals
	 * @param payedAmount amount, sent with 2 decimals
	 * @param exchangeRate rate, sent with 4 decimals
	 * @throws Pegas06FMException if sending fails
	 */
	public void payment1(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description) throws Pegas06FMException
	{
        try
        {
            p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment1(int deviceNumber, int rowNumber,
	int paymentNumber, double total, double payedAmount,
	double exchangeRate, String description) throws Pegas06FMException
	{
		byte[] data;
			// There is no version check here, so this command is sent even while version is 0.
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x30);

    			byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
   				
				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// Unlike payment2 and payment3, there is no empty check here. An empty description
				// goes out as ten spaces, and a null one as "null" followed by six spaces.
				buffer2 = charsetEncode((new StringBuilder()).append(
						(new StringBuilder(String.valueOf(description))).append("          ").toString())
						.substring(0, 10)
						.toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
    /**
	 * Sends payment command 48 (0x30) like the double variant.
	 * @param total long value with 2 implied decimals
	 * @param payedAmount long value with 2 implied decimals
	 * @param exchangeRate long value with 4 implied decimals
	 * @throws Pegas06FMException if sending fails
	 */
	public void payment1(int deviceNumber, int rowNumber,
	int paymentNumber, long total, long payedAmount,
	long exchangeRate, String description) throws Pegas06FMException
	{
        try
        {
            p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount,
            exchangeRate, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_payment1(deviceNumber, rowNumber, paymentNumber, total, payedAmount, exchangeRate,
                description);
            } else
            {
                throw e;
            }
        }
	}
    
    private void p_payment1(int deviceNumber, int rowNumber,
	int paymentNumber, long total, long payedAmount,
	long exchangeRate, String description) throws Pegas06FMException
	{
		byte[] data;
			// There is no version check here either, unlike the long variants of payment2 and
			// payment3.
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				byteArray.write(0x30);

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = (new StringBuilder()).append(paymentNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				BigDecimal dblVal = new BigDecimal((new StringBuilder()).append(
				total).toString());
				dblVal = dblVal.divide(HUNDRED);
				dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
				buffer2 = dblVal.toString().getBytes();

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				if (payedAmount == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(payedAmount)
							.toString());
					dblVal = dblVal.divide(HUNDRED);
					dblVal = dblVal.setScale(2, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				buffer2 = "+".getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				
				if (exchangeRate == 0)
				{
					buffer2 = "0".getBytes();
				} else
				{
					dblVal = new BigDecimal((new StringBuilder()).append(
							exchangeRate).toString());
					dblVal = dblVal.divide(TEN_THOUSAND);
					dblVal = dblVal.setScale(4, BigDecimal.ROUND_HALF_UP);
					buffer2 = dblVal.toString().getBytes();
				}

				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);

				// As in the double variant, an empty description becomes ten spaces and a null one
				// becomes "null" padded to ten characters.
				buffer2 = charsetEncode((new StringBuilder()).append(
						(new StringBuilder(String.valueOf(description))).append("          ").toString())
						.substring(0, 10)
						.toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 43 (0x2b) with the row number and the description text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param description description text
	 * @throws Pegas06FMException if some error
	 */
	public void destroyParagon(int deviceNumber, int rowNumber, String description) throws Pegas06FMException
	{
        try
        {
            // Same single retry as the payment commands: at most two attempts.
            p_destroyParagon(deviceNumber, rowNumber, description);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_destroyParagon(deviceNumber, rowNumber, description);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_destroyParagon(int deviceNumber, int rowNumber, String description) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// The character literal is the command byte: '+' is 43 (0x2b).
				byteArray.write('+');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				// The text is sent at full length, with no padding or cut. A null description is
				// appended as the four characters "null".
				buffer2 = charsetEncode((new StringBuilder()).append(description).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 42 (0x2a) without parameters, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @throws Pegas06FMException if some error
	 */
	public void repeatParagon(int deviceNumber) throws Pegas06FMException
	{
        try
        {
            p_repeatParagon(deviceNumber);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_repeatParagon(deviceNumber);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_repeatParagon(int deviceNumber) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '*' is the command byte 42 (0x2a). This frame has no fields, so EOT follows the
				// command directly.
				byteArray.write('*');
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 49 (0x31) with the row number and the text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param text text for printing
	 * @throws Pegas06FMException if some error
	 */
	public void printAnnouncement(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
        try
        {
            p_printAnnouncement(deviceNumber, rowNumber, text);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_printAnnouncement(deviceNumber, rowNumber, text);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_printAnnouncement(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '1' is the command byte 49 (0x31).
				byteArray.write('1');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				// The text is sent at full length, with no padding or cut, and a null text goes
				// out as "null".
				buffer2 = charsetEncode((new StringBuilder()).append(text).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}
	/**
	 * Sends command 50 (0x32) with the row number and the text,
	 * each terminated by NUL, followed by EOT (4).
	 * @param deviceNumber number/ID of the Fiscal Machine
	 * @param rowNumber row number (number)
	 * @param text text for printing
	 * @throws Pegas06FMException if some error
	 */
	public void printAnnouncementNF(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
        try
        {
            p_printAnnouncementNF(deviceNumber, rowNumber, text);
        }
        catch (Pegas06FMException e)
        {
            if(p_fixError())
            {
                p_printAnnouncementNF(deviceNumber, rowNumber, text);
            } else
            {
                throw e;
            }
        }
    }
    
    private void p_printAnnouncementNF(int deviceNumber, int rowNumber, String text) throws Pegas06FMException
	{
		byte[] data;
			synchronized (byteArray) {
				byteArray.reset();

				byteArray.write(28);
				byteArray.write(deviceNumber);
				// '2' is the command byte 50 (0x32). The frame layout is the same as for
				// printAnnouncement.
				byteArray.write('2');

				byte[] buffer2 = (new StringBuilder()).append(rowNumber)
						.toString().getBytes();
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				
				buffer2 = charsetEncode((new StringBuilder()).append(text).toString());
				byteArray.write(buffer2, 0, buffer2.length);
				byteArray.write(0);
				// EOT follows the NUL of the last field directly.
				byteArray.write(4);

				data = byteArray.toByteArray();

				dataOut(data);
		}
	}

	/**
	 * The frame is sent once. On a Pegas06FMException, p_fixError decides what happens: false
	 * rethrows the first exception, and true sends the same frame once more and lets a second
	 * failure reach the caller. Commands without such a wrapper are never retried.
	 */
	public void printDisplay( int count, int line, String format, String text) throws Pegas06FMException
	{
		try
		{
			p_printDisplay(count, line, format, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printDisplay(count, line, format, text);
		}
	}
	
	private void p_printDisplay( int count, int line, String format, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				// Only the low eight bits of count are written, so a device number above 255 wraps
				// (256 goes as 0). The same applies to every command.
				byteArray.write(count);
				byteArray.write(0xC5);
				// Numeric fields go as their decimal digits, so line 2 is sent as "2" and -1 as
				// "-1".
				byteBuffer = (line+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // line
				byteArray.write(0x00);
				// Appending "" turns a null format or text into the four characters "null" instead
				// of failing.
				byteBuffer = charsetEncode(format+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // format string
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	
	public void printDisplay2( int count, int mode, String text)  throws Pegas06FMException
	{
		try
		{
			p_printDisplay2(count, mode, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printDisplay2(count, mode, text);
		}
	}
	
	private void p_printDisplay2( int count, int mode, String text)  throws Pegas06FMException
	{
		// Version 0 is rejected before the lock is taken, so no bytes are built or sent.
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xC8);
						byteBuffer = (mode+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // mode
						byteArray.write(0x00);
						byteBuffer = charsetEncode(text+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // text
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	
	public void printBC( int count, int format, String data)  throws Pegas06FMException
	{
		try
		{
			p_printBC(count, format, data);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_printBC(count, format, data);
		}
	}
	
	private void p_printBC( int count, int format, String data)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0x37);
						byteBuffer = (format+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // format
						byteArray.write(0x00);
						byteBuffer = charsetEncode(data+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // data
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data3 = byteArray.toByteArray ();
		
						dataOut( data3);
					}
				}
		}
	}
	


	public void setDKP(int count, String password, String DKP)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xD3);
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						// DKP is encoded with the platform default charset, not charsetEncode, and
						// a null DKP throws NullPointerException before anything is sent. A null
						// password, by contrast, is sent as "null".
						byteBuffer = DKP.getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // DKP
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	/**
	 * Sends four decimal fields, in the order pos, font, high, low.
	 */
	public void setBCparm( int count, int pos, int font, int high, int low)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xD5);
						byteBuffer = (pos+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC POS
						byteArray.write(0x00);
						byteBuffer = (font+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC font
						byteArray.write(0x00);
						byteBuffer = (high+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC high
						byteArray.write(0x00);
						byteBuffer = (low+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // BC low
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setPRNcolumns( int count,  int prncol)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xD8);
						byteBuffer = (prncol+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // prncol
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setPParameter( int count, String password, int f1, int f2)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xD6);
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						byteBuffer = (f1+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // f1
						byteArray.write(0x00);
						byteBuffer = (f2+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // f2
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void setProfile( int count, String password, int prncol)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byte[] byteBuffer;
		
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						byteArray.write(0xD9);
						byteBuffer = charsetEncode(password+"");
						byteArray.write(byteBuffer, 0, byteBuffer.length); // password
						byteArray.write(0x00);
						byteBuffer = (prncol+"").getBytes();
						byteArray.write(byteBuffer, 0, byteBuffer.length); // profile
						byteArray.write(0x00);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void closeELJcard( int count)  throws Pegas06FMException
	{
		switch(this.version)
		{
			case VERSION_1:
				throw new Pegas06FMException(-10005);
			default:
				synchronized (byteArray)
				{
					{
						byteArray.reset();
						byteArray.write(0x1C);
						byteArray.write(count);
						// This frame has no fields; it is only 1C, count, F7 and 04.
						byteArray.write(0xF7);
						byteArray.write(0x04);
		
						byte[] data = byteArray.toByteArray ();
		
						dataOut( data);
					}
				}
		}
	}
	
	public void clearDisplay(int count, int mode, String text) throws Pegas06FMException
	{
		try
		{
			p_clearDisplay(count, mode, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_clearDisplay(count, mode, text);
		}
	}
	
	private void p_clearDisplay(int count, int mode, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xC6);
				byteBuffer = (mode+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // mode
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text+"");
				byteArray.write(byteBuffer, 0, byteBuffer.length); // escape sequence
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setPreline( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setPreline(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setPreline(count, text);
		}
	}
	
	private void p_setPreline( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xC3);
				// Unlike the display commands, no "" is appended here, so a null text reaches
				// charsetEncode as null.
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text pre
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setPostline( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setPostline(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setPostline(count, text);
		}
	}
	
	private void p_setPostline( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xC4);
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text post
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	/**
	 * This command is sent once, with no p_fixError retry, so any failure reaches the caller
	 * directly.
	 */
	public void fiscalization(  int count, String password, String dkp) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xB0);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(dkp);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // dkp
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setDateTime( int count, String datetime)  throws Pegas06FMException
	{
		try
		{
			p_setDateTime(count, datetime);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setDateTime(count, datetime);
		}
	}
	
	private void p_setDateTime( int count, String datetime)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
				{
					byte[] byteBuffer;
					byteArray.reset();
					byteArray.write(0x1C);
					byteArray.write(count);
					byteArray.write(0xBF);
					byteBuffer = charsetEncode(datetime);
					byteArray.write(byteBuffer, 0, byteBuffer.length); // date and time
					byteArray.write(0x00);
					byteArray.write(0x04);
					byte[] data = byteArray.toByteArray ();
					
					dataOut( data);
				}
			}
	}
	
	/**
	 * The frame fields are the password, the one-byte VATid, the whole percent and the diff, whose
	 * format depends on version.
	 */
	public void setVAT( int count, String password, char VATid, double Percent, double diff)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xBE);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				// write(int) keeps only the low eight bits, so VATid must fit in one byte. It is
				// sent raw, not through charsetEncode.
				byteArray.write(VATid);
				byteArray.write(0x00);
				// The cast truncates toward zero, so 19.9 is sent as "19".
				byteBuffer = ((int)Percent+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // Tax percent
				byteArray.write(0x00);
				
				// Versions 0 to 2 send a non-negative diff with six decimals, so 1.0 goes as
				// "1.000000", while versions 3 to 6 send 1.0 as "1". A negative or NaN diff, and
				// any version outside 0 to 6, leaves the field empty.
				switch (version)
				{
					case VERSION_1:
					case VERSION_2:
					case VERSION_2_10:
						// any non-negative value is sent with 6 decimal places
						if (diff>=0)
						{
							// Going through Double.toString keeps 0.1 as 0.1 rather than its
							// binary expansion, so it is sent as "0.100000".
							BigDecimal decim = new BigDecimal(diff+"");
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						break;
					case VERSION_2_14:
					case VERSION_2_15:
					case VERSION_2_16:
					case VERSION_2_19:
						// 1 is sent as "1", 0 as an empty field
						if (diff == 1.0)
						{
							byteBuffer = "1".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (diff > 0)
						{
							BigDecimal decim = new BigDecimal(diff+"");
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (diff == 0.0)
						{
							// This field is empty, and only the following 0x00 marks it.
							byteBuffer = "".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length);
						}
						break;
				}
				
				// This terminator is written even when the switch wrote nothing, so the frame
				// always has the same number of fields.
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	// percentdiff is given in millionths
	public void setVAT( int count, String password, char VATid,long percent, long percentdiff)  throws Pegas06FMException
	{
		// Builds the same frame as the double overload, but percent is sent as given and
		// percentdiff is scaled down by 10^6.
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xBE);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteArray.write(VATid);
				byteArray.write(0x00);
				byteBuffer = (percent+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // Tax percent
				byteArray.write(0x00);
				
				switch (version)
				{
					case VERSION_1:
					case VERSION_2:
					case VERSION_2_10:
						// any non-negative value is sent with 6 decimal places
						if (percentdiff>=0)
						{
							BigDecimal decim = new BigDecimal(percentdiff+"");
							// Dividing by 10^6 is always exact, so no rounding mode is needed
							// here. For example, 215000 becomes 0.215 and is sent as "0.215000",
							// and 1000000 is sent as "1.000000".
							decim = decim.divide(MILLION);
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						break;
					case VERSION_2_14:
					case VERSION_2_15:
					case VERSION_2_16:
					case VERSION_2_19:
						// 1 is sent as "1", 0 as an empty field
						if (percentdiff == 1000000)
						{
							byteBuffer = "1".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (percentdiff > 0)
						{
							BigDecimal decim = new BigDecimal(percentdiff+"");
							decim = decim.divide(MILLION);
							decim = decim.setScale(6, BigDecimal.ROUND_HALF_UP);
							byteBuffer = decim.toString().getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length); // TAX diff [decimalny 6 ciferny / "1"]
						}
						else if (percentdiff == 0)
						{
							byteBuffer = "".getBytes();
							byteArray.write(byteBuffer, 0, byteBuffer.length);
						}
						break;
				}
				
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setParameter( int count, String password, int f1,int f2)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
				{
					byte[] byteBuffer;
					byteArray.reset();
					byteArray.write(0x1C);
					byteArray.write(count);
					byteArray.write(0xBD);
					byteBuffer = charsetEncode(password);
					byteArray.write(byteBuffer, 0, byteBuffer.length); // password
					byteArray.write(0x00);
					byteBuffer = (f1+"").getBytes();
					byteArray.write(byteBuffer, 0, byteBuffer.length); // f1
					byteArray.write(0x00);
					byteBuffer = (f2+"").getBytes();
					byteArray.write(byteBuffer, 0, byteBuffer.length); // f2
					byteArray.write(0x00);
					byteArray.write(0x04);
					byte[] data = byteArray.toByteArray ();
					
					dataOut( data);
				}
			}
	}
	
	
	public void setICO( int count, String password, String ICO)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xBA);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(ICO);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // ICO
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	
	public void setDIC( int count, String password, String DIC)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xB9);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = charsetEncode(DIC);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // DIC
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setHeader( int count, String password, int row, String text)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xBC);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteBuffer = (row+"").getBytes();
				byteArray.write(byteBuffer, 0, byteBuffer.length); // ROW
				byteArray.write(0x00);
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setAdditionalHeader( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setAdditionalHeader(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setAdditionalHeader(count, text);
		}
	}
	
	private void p_setAdditionalHeader( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xC1);
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setAdditionalFooter( int count, String text) throws Pegas06FMException
	{
		try
		{
			p_setAdditionalFooter(count, text);
		}
		catch (Pegas06FMException e)
		{
			if(!p_fixError())
			{
				throw e;
			}
			p_setAdditionalFooter(count, text);
		}
	}
	
	private void p_setAdditionalFooter( int count, String text) throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xC2);
				byteBuffer = charsetEncode(text);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // text
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}
	
	public void setEuroExchangeRate( int count, double euroRate)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0xB2);
				// The double goes through its decimal string, so 1.23456 stays exactly 1.23456 and
				// rounds half up to "1.2346". A NaN or infinite rate throws NumberFormatException
				// here, and nothing is sent.
				BigDecimal decim = new BigDecimal(euroRate+"");
				// Double.toString gives "0.0" for a zero rate, which is a BigDecimal of scale 1.
				// equals() also compares scale, so 0.0 does not match ZERO and is sent as
				// "0.0000". Only the long overload below sends a bare "0".
				if (decim.equals(BigDecimal.ZERO))
					byteBuffer =  ("0"+"").getBytes();
				else
				{
					decim = decim.setScale(4, BigDecimal.ROUND_HALF_UP); // 4 decimal places
					byteBuffer =  (decim.toString()+"").getBytes();
				}
				byteArray.write(byteBuffer, 0, byteBuffer.length); // # value
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}

	// euroRate is given in ten-thousandths
		public void setEuroExchangeRate( int count, long euroRate)  throws Pegas06FMException
		{
			synchronized (byteArray)
			{
				{
					byte[] byteBuffer;

					byteArray.reset();
					byteArray.write(0x1C);
					byteArray.write(count);
					byteArray.write(0xB2);
					BigDecimal decim = new BigDecimal(euroRate+"");
					// A zero long gives a BigDecimal of scale 0, which does match ZERO, so 0 is
					// sent as "0".
					if (decim.equals(BigDecimal.ZERO))
						byteBuffer =  ("0"+"").getBytes();
					else
					{
						// Dividing by 10^4 always gives an exact result, so this never throws. For
						// example, 302600 becomes 30.26 and is sent as "30.2600".
						decim = decim.divide(TEN_THOUSAND);
						decim = decim.setScale(4, BigDecimal.ROUND_HALF_UP); // 4 decimal places
						byteBuffer =  (decim.toString()+"").getBytes();
					}
					byteArray.write(byteBuffer, 0, byteBuffer.length); // # value
					byteArray.write(0x00);
					byteArray.write(0x04);

					byte[] data = byteArray.toByteArray ();

					dataOut( data);
				}
			}
		}
	
	public void swReset(  int count, String password)  throws Pegas06FMException
	{
		synchronized (byteArray)
		{
			{
				byte[] byteBuffer;

				byteArray.reset();
				byteArray.write(0x1C);
				byteArray.write(count);
				byteArray.write(0x77);
				byteBuffer = charsetEncode(password);
				byteArray.write(byteBuffer, 0, byteBuffer.length); // password
				byteArray.write(0x00);
				byteArray.write(0x04);

				byte[] data = byteArray.toByteArray ();

				dataOut( data);
			}
		}
	}

    /**
     * Obnovenie zo zálohy
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     */
    public void restoreBCKP(int deviceNumber, String authorCode) throws Pegas06FMException {
        // Every frame builder resets and fills this one shared buffer. Locking on it keeps two
        // threads from mixing their bytes into the same frame.
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so device numbers above
            // 255 wrap (256 is sent as 0).
            byteArray.write(deviceNumber);
            byteArray.write('x');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Načítanie stránky zálohy
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param page         číslo stránky
     */
    public String getBCKP(int deviceNumber, String authorCode, int page) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('y');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            // Numeric arguments go out as decimal ASCII text in the default charset, not as
            // binary. Page 12 becomes '1' '2' 00.
            sn = ("" + page).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Uloženie stránky zálohy do súboru
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param page         číslo stránky
     * @param fileName     meno súboru
     */
    public void saveBCKP(int deviceNumber, String authorCode, int page, String fileName) throws Pegas06FMException {
        synchronized (byteArray) {
            FileOutputStream fos;
            try {
                // The file is opened, and truncated if it exists, before the request is sent. If
                // it cannot be opened, nothing is sent to the device.
                fos = new FileOutputStream(fileName);
                byteArray.reset();
                byteArray.write((byte) 0x1C);
                byteArray.write(deviceNumber);
                // This frame is identical to the one getBCKP sends; here the reply goes to the
                // file instead of being returned.
                byteArray.write('y');
                byte[] sn = charsetEncode(authorCode);
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                sn = ("" + page).getBytes();
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                byteArray.write((byte) 0x04);
                byte[] data = byteArray.toByteArray();
                try {
                    saveBlockToFile(data, false, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10200);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10201);
            }
        }
    }

    /**
     * Test FM
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param type         testované zariadenie
     */
    public void testPegasFM(int deviceNumber, String authorCode, int type) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('z');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + type).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Zobrazenie obsahu logu
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public String getLogAll(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            // 253 is 0xFD, written as a plain int. The frame has no fields, only the command byte.
            byteArray.write(253);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Načítanie obsahu pamäte RAM MP
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     */
    public String getRAMMP(int deviceNumber, String authorCode) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write('{');
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Nastavenie TPG
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param mask         hodnota TPG
     */
    public void setTpg(int deviceNumber, String authorCode, String mask) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte) 0xFC);
            byte[] sn = charsetEncode(authorCode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(mask);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie Bluetooth PIN
     *
     * @param deviceNumber logické číslo zariadenia
     * @param oldPin       staré PIN číslo
     * @param newPin       nové PIN číslo
     */
    public void setBluetoothPin(int deviceNumber, String oldPin, String newPin) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEA);
            byte[] sn = charsetEncode(oldPin);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(newPin);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Vytlačí FLASH SHA1
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public void printFlashSha1(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFE);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Tlač informácie do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param text         text
     */
    public void printQrCode(int deviceNumber, String text) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xED);
            byte[] sn = charsetEncode(text);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Výber použitia Bluetooth
     *
     * @param deviceNumber logické číslo zariadenia
     * @param bluetooth    nastavenie
     */
    public void setBluetooth(int deviceNumber, String bluetooth) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFA);
            byte[] sn = charsetEncode(bluetooth);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Výber použitia Bluetooth (boolean)
     *
     * @param deviceNumber logické číslo zariadenia
     * @param bluetooth    nastavenie
     */
    public void setBluetooth(int deviceNumber, boolean bluetooth) throws Pegas06FMException {
        // true is sent as the text "1" and false as "0".
        setBluetooth(deviceNumber, bluetooth ? "1" : "0");
    }

    /**
     * Nastavenie parametrov pre tlač do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param qrNumber     model QR kódu
     * @param size         šírka modulu
     * @param eclevel      úroveň korekcie chýb
     * @param width        ľavý okraj
     * @param viewFont     režim zobrazenia
     */
    public void setQrParm(int deviceNumber, String qrNumber, String size, String eclevel, String width, String viewFont) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEC);
            byte[] sn = charsetEncode(qrNumber);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(size);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(eclevel);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(width);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(viewFont);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie parametrov pre tlač do QR kódu
     *
     * @param deviceNumber logické číslo zariadenia
     * @param qrNumber     model QR kódu
     * @param size         šírka modulu
     * @param eclevel      úroveň korekcie chýb
     * @param width        ľavý okraj
     * @param viewFont     režim zobrazenia
     */
    public void setQrParm(int deviceNumber, int qrNumber, int size, int eclevel, int width, int viewFont)throws Pegas06FMException{
        // The numbers go out as decimal text, in the same field order as the String overload.
        setQrParm(deviceNumber,"" + qrNumber,"" + size,"" + eclevel,"" + width,"" + viewFont);
    }

    /**
     * Nastavenie formátu jednotkovej ceny UCT
     *
     * @param deviceNumber logické číslo zariadenia
     * @param uct          formát UCT
     */
    public void setUctFormat(int deviceNumber, String uct) throws Pegas06FMException{
        synchronized (byteArray){
            byteArray.reset();
            byteArray.write((byte)0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte)0xEB);
            byte[] sn = charsetEncode(uct);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte)0x00);
            byteArray.write((byte)0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie formátu jednotkovej ceny UCT
     *
     * @param deviceNumber logické číslo zariadenia
     * @param uct          formát UCT
     */
    public void setUctFormat(int deviceNumber, int uct) throws Pegas06FMException{
        setUctFormat(deviceNumber, ""+uct);
    }

    /**
     * Nastavenie spánku
     *
     * @param deviceNumber logické číslo zariadenia
     * @param sleepMode    režim spánku
     * @param sleepTime    čas do spánku
     * @param autoOff      automatické vypnutie
     * @param displayOff   vypnutie displeja
     */
    public void setSleepMode(int deviceNumber, String sleepMode, String sleepTime, String autoOff, String displayOff) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xFB);
            byte[] sn = charsetEncode(sleepMode);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(sleepTime);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(autoOff);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = charsetEncode(displayOff);
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Nastavenie spánku
     *
     * @param deviceNumber logické číslo zariadenia
     * @param sleepMode    režim spánku
     * @param sleepTime    čas do spánku
     * @param autoOff      automatické vypnutie
     * @param displayOff   vypnutie displeja
     */
    public void setSleepMode(int deviceNumber, int sleepMode, int sleepTime, int autoOff, int displayOff) throws Pegas06FMException {
        setSleepMode(deviceNumber, "" + sleepMode, "" + sleepTime, "" + autoOff, "" + displayOff);
    }

    /**
     * Uloženie obsahu pamäte RAM MP do súboru
     *
     * @param deviceNumber logické číslo zariadenia
     * @param authorCode   autorizačné heslo
     * @param fileName     názov súboru
     */
    public void saveRAMMP(int deviceNumber, String authorCode, String fileName) throws Pegas06FMException {
        synchronized (byteArray) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(fileName);
                byteArray.reset();
                byteArray.write((byte) 0x1C);
                byteArray.write(deviceNumber);
                // This is the same request frame as getRAMMP.
                byteArray.write('{');
                byte[] sn = charsetEncode(authorCode);
                byteArray.write(sn, 0, sn.length);
                byteArray.write((byte) 0x00);
                byteArray.write((byte) 0x04);
                byte[] data = byteArray.toByteArray();
                try {
                    saveBlockToFile(data, true, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10200);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10201);
            }
        }
    }

    /**
     * Načítanie odpovede na blok príkazov
     *
     * @param deviceNumber logické číslo zariadenia
     */
    public String readBlockResponse(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEF);
            byteArray.write(0x04);
            byte[] data = byteArray.toByteArray();
            return blockGet(data).toString();
        }
    }

    /**
     * Vykonanie bloku príkazov
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param commands            príkazy
     */
    public void setBlockTransfer(int deviceNumber, String[] commands)throws Pegas06FMException{
        // Uses a default input buffer length of 48.
        setBlockTransfer(deviceNumber, commands, (byte)48);
    }

    /**
     * Vykonanie bloku príkazov
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param commands            príkazy
     * @param inputBufferLength   dĺžka príkazového vstupu v bloku
     */
    public void setBlockTransfer(int deviceNumber, String[] commands, byte inputBufferLength) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xEE);
            // A negative byte also reaches the wire as its low 8 bits, so (byte) 200 is sent as
            // 200.
            byteArray.write(inputBufferLength);
            byteArray.write((byte) 00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            // The header frame goes out first. The commands follow as blocks, and only the last
            // block is flagged true. With an empty array, only the header frame is sent and no
            // block carries the true flag.
            dataOut(data);

            byte[] encodedCommand;
            for (int i = 0; i < commands.length; i++) {
                encodedCommand = charsetEncode(commands[i]);
                if (i == commands.length - 1) {
                    blockOut(encodedCommand, true);
                } else {
                    blockOut(encodedCommand, false);
                }
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte MMC
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param graphicImage        číslo obrázka
     * @param leftSpacing         medzera na ľavej strane
     */
    public void loadGHMMC(int deviceNumber, int graphicImage, int leftSpacing)throws Pegas06FMException{
        synchronized (byteArray){
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD0);
            byte[] sn = ("" + graphicImage).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + leftSpacing).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // If no image was prepared under this id, four zero bytes are sent: a header with zero
            // width and height and no pixel data.
            if (graphicHeadersMMC.get(graphicImage) == null) {
                blockOut(new byte[]{0x00, 0x00, 0x00, 0x00}, true);
            } else {
                blockOut(graphicHeadersMMC.get(graphicImage), true);
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte MMC
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param graphicImage        číslo obrázka
     * @param leftSpacing         medzera na ľavej strane
     */
    public void loadGHMMC1(int deviceNumber, int graphicImage, int leftSpacing) throws Pegas06FMException{
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD2);
            byte[] sn = ("" + graphicImage).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            sn = ("" + leftSpacing).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // Same as loadGHMMC, but it takes data from the column-band encoding and uses command
            // 0xD2.
            if (graphicHeadersMMC1.get(graphicImage) == null) {
                blockOut(new byte[]{0x00, 0x00, 0x00, 0x00}, true);
            } else {
                blockOut(graphicHeadersMMC1.get(graphicImage), true);
            }
        }
    }

    /**
     * Vybratie grafického obrázku z pamäte NV
     *
     * @param deviceNumber        logické číslo zariadenia
     * @param numOfImages         počet obrázkov
     * @param leftSpacing1        medzera na ľavej strane 1
     * @param leftSpacing2        medzera na ľavej strane 2
     * @param leftSpacing3        medzera na ľavej strane 3
     * @param leftSpacing4        medzera na ľavej strane 4
     * @param leftSpacing5        medzera na ľavej strane 5
     * @param leftSpacing6        medzera na ľavej strane 6
     */
    public void loadGHNV(int deviceNumber, int numOfImages, int leftSpacing1, int leftSpacing2,
                         int leftSpacing3, int leftSpacing4, int leftSpacing5, int leftSpacing6)throws Pegas06FMException{
        synchronized (byteArray){
            // Slots 1 to 6 are used and slot 0 stays empty. If numOfImages is above 6, an
            // ArrayIndexOutOfBoundsException is thrown before any frame is built. If it is 0 or
            // less, only the frame is sent and no image blocks follow.
            byte[][] graphicHeader = new byte[7][];
            byte[] sn;
            for (int i = 1; i <= numOfImages; i++) {
                if (graphicHeadersNV.get(i) == null) {
                    graphicHeader[i] = new byte[]{0x00, 0x00, 0x00, 0x00};
                } else {
                    graphicHeader[i] = graphicHeadersNV.get(i);
                }
            }

            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write(0xD1);
            sn = ("" + numOfImages).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            // All six spacings are sent, whatever numOfImages is. Each is zero-padded to two
            // digits and joined without separators, so 3 and 12 give "0312". Only the whole group
            // is NUL-terminated.
            if (leftSpacing1 < 10) {
                sn = ("0" + leftSpacing1).getBytes();
            } else {
                sn = ("" + leftSpacing1).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing2 < 10) {
                sn = ("0" + leftSpacing2).getBytes();
            } else {
                sn = ("" + leftSpacing2).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing3 < 10) {
                sn = ("0" + leftSpacing3).getBytes();
            } else {
                sn = ("" + leftSpacing3).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing4 < 10) {
                sn = ("0" + leftSpacing4).getBytes();
            } else {
                sn = ("" + leftSpacing4).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing5 < 10) {
                sn = ("0" + leftSpacing5).getBytes();
            } else {
                sn = ("" + leftSpacing5).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            if (leftSpacing6 < 10) {
                sn = ("0" + leftSpacing6).getBytes();
            } else {
                sn = ("" + leftSpacing6).getBytes();
            }
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);

            // The images are sent in id order 1..numOfImages, and only the last block is flagged
            // true.
            for (int i = 1; i <= numOfImages; i++) {
                if (i == numOfImages) {
                    blockOut(graphicHeader[i], true);
                } else {
                    blockOut(graphicHeader[i], false);
                }
            }
        }
    }

    /**
     * Předpřipraví grafické dáta pro budoucí použití
     *
     * @param id   index obrázku
     * @param data obrázok
     */
    public void prepareGraphicHeader(int id, byte[] data) throws Pegas06FMException {
        // Converts a monochrome BMP into three printer encodings and stores them under id,
        // replacing any earlier data for that id. A pixel value of 0 becomes a set bit, meaning a
        // printed dot. Out-of-range padding bits are always 0.
        BMPLoader.BitmapHeader bh = new BMPLoader.BitmapHeader();
        int pos = bh.read(data);
        // Only 1 bit-per-pixel bitmaps are accepted. On -10104 none of the maps has been changed
        // yet.
        if (bh.nbitcount != 1)
            throw new Pegas06FMException(-10104);
        byte[][] bitmap = BMPLoader.readMap1(data, bh, pos);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Row-major encoding: a 4-byte header starting with the bytes per row, then each row packs
        // 8 horizontal pixels per byte, leftmost pixel in the most significant bit. The header
        // bytes keep only their low 8 bits.
        baos.write((bh.nwidth + 7) / 8);
        baos.write(0);
        baos.write(bh.nheight + 7);
        baos.write(0);
        int value;
        // Rows are padded up to a multiple of 8. A 10×5 image gives 2 bytes per row × 8 rows = 16
        // data bytes, with rows 5..7 all zero.
        for (int y = 0; y < ((bh.nheight + 7) / 8) * 8; y++) {
            for (int x = 0; x < bh.nwidth; x += 8) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((x + i >= bh.nwidth) || (y >= bh.nheight)) {
                        sb.append("0");  // add padding so that the width is multiple of 8
                    } else if (bitmap[y][x + i] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                // Eight binary digits always parse to 0..255, which fits one written byte.
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersMMC.put(id, baos.toByteArray());

        // Column-band encoding: the width as a little-endian 16-bit value, then the number of
        // 8-row bands. Each byte holds 8 vertical pixels of one column, top pixel in the most
        // significant bit. A 10×5 image gives the header 10 0 1 0 and 10 data bytes. A width of
        // 300 gives 44 1.
        baos = new ByteArrayOutputStream();
        baos.write(bh.nwidth % 256);
        baos.write(bh.nwidth / 256);
        baos.write((bh.nheight + 7) / 8);
        baos.write(0);
        for (int y = 0; y < bh.nheight; y += 8) {
            for (int x = 0; x < bh.nwidth; x++) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((y + i >= bh.nheight) || (x >= bh.nwidth)) {
                        sb.append("0");
                    } else if (bitmap[y + i][x] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersMMC1.put(id, baos.toByteArray());

        // Column-major encoding: the header is bytes-per-row width and band count, each followed
        // by 0. The columns are walked outermost, each split into 8-row bands.
        baos = new ByteArrayOutputStream();
        baos.write((bh.nwidth + 7) / 8);
        baos.write(0);
        baos.write((bh.nheight + 7) / 8);
        baos.write(0);
        // The width is padded to a multiple of 8 columns. A 10×5 image gives 2 0 1 0 and 16 data
        // bytes, of which the last 6 are zero.
        for (int x = 0; x < ((bh.nwidth + 7) / 8) * 8; x++) {
            for (int y = 0; y < bh.nheight; y += 8) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if ((x >= bh.nwidth) || (y + i >= bh.nheight)) {
                        sb.append("0");
                    } else if (bitmap[y + i][x] == 0) {
                        sb.append("1");
                    } else {
                        sb.append("0");
                    }
                }
                value = Integer.parseInt(sb.toString(), 2);
                baos.write(value);
            }
        }
        graphicHeadersNV.put(id, baos.toByteArray());
    }


    /**
     * Tlač reportu; pri chybe sa po jej úspešnom odstránení príkaz zopakuje
     *
     * @param deviceNumber logické číslo zariadenia
     * @param reportType   typ reportu
     * @param reportNumber číslo reportu
     */
    public void printReport(int deviceNumber, char reportType, int reportNumber) throws Pegas06FMException {
        // If p_fixError reports success, the report is retried exactly once. A second failure
        // propagates with no further retry. If the error is not fixed, the original exception is
        // rethrown.
        try {
            p_printReport(deviceNumber, reportType, reportNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_printReport(deviceNumber, reportType, reportNumber);
                return;
            }
            throw e;
        }
    }

    /**
     * The lock is taken per attempt, so between the failed attempt and the retry another thread's
     * command can reach the device.
     */
    private void p_printReport(int deviceNumber, char reportType, int reportNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write((byte) 0x1C);
            byteArray.write(deviceNumber);
            byteArray.write((byte) 0x50);
            // The report type goes out as one character in the default charset, followed by NUL.
            byte[] cmdst = ("" + reportType).getBytes();
            byteArray.write(cmdst, 0, cmdst.length);
            byteArray.write((byte) 0x00);
            byte[] sn = ("" + reportNumber).getBytes();
            byteArray.write(sn, 0, sn.length);
            byteArray.write((byte) 0x00);
            byteArray.write((byte) 0x04);
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Tlač žurnálu
     *
     * @param deviceNumber  logické číslo zariadenia
     * @param journalType   typ žurnálu
     * @param journalNumber číslo žurnálu
     */
    public void printJournal(int deviceNumber, char journalType, int journalNumber) throws Pegas06FMException {
        // Versions 1 to 6 reject this command with -10005. Every other value, including the
        // initial 0, sends it.
        switch (version) {
            case VERSION_2:
            case VERSION_2_10:
            case VERSION_2_14:
            case VERSION_2_15:
            case VERSION_2_16:
            case VERSION_2_19:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write((byte) 0x1C);
                    byteArray.write(deviceNumber);
                    byteArray.write(0x51);
                    byte[] cmdst = ("" + journalType).getBytes();
                    byteArray.write(cmdst, 0, cmdst.length);
                    byteArray.write((byte) 0x00);
                    byte[] sn = ("" + journalNumber).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    byteArray.write((byte) 0x04);
                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vytlačenie a zobrazenie elektronického žurnálu v intervale dní
     *
     * @param deviceNumber logické číslo zariadenia
     * @param journalType  typ žurnálu
     * @param dateFrom     od
     * @param dateTo       do
     */
    public void printStructJournalD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
        // Only version 0 rejects this command with -10005.
        switch (version) {
            case VERSION_1:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write((byte) 0x1C);
                    byteArray.write(deviceNumber);
                    byteArray.write(0x57);
                    byte[] cmdst = ("" + journalType).getBytes();
                    byteArray.write(cmdst, 0, cmdst.length);
                    byteArray.write((byte) 0x00);
                    byte[] sn = ("" + dateFrom).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    sn = ("" + dateTo).getBytes();
                    byteArray.write(sn, 0, sn.length);
                    byteArray.write((byte) 0x00);
                    byteArray.write((byte) 0x04);
                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vytlačenie a zobrazenie elektronického žurnálu v intervale dní
     *
     * @param deviceNumber logické číslo zariadenia
     * @param journalType  typ žurnálu
     * @param dateFrom     od
     * @param dateTo       do
     */
    public void printJournalStructD(int deviceNumber, char journalType, String dateFrom, String dateTo) throws Pegas06FMException {
        // Alias with the words in the other order; it sends exactly the same frame.
        printStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
    }


	/**
	 * Prints the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		// Version 0 refuses the command with -10005 before the buffer is touched. Every other
		// version value builds and sends the frame.
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			// The buffer is shared by the whole instance and reset by every command. Holding its
			// lock keeps two threads from interleaving bytes in one frame. The lock is also held
			// through dataOut, so commands on the same instance reach the device one at a time.
			synchronized (this.byteArray) {
				this.byteArray.reset();
				// Every command here uses the same frame: 0x1C, the device number byte, one
				// command byte, each argument followed by 0x00, and 0x04 last. Argument bytes are
				// written without escaping, so a 0x00 inside a value looks the same as its
				// terminator.
				this.byteArray.write(0x1C);
				// ByteArrayOutputStream.write(int) keeps only the low eight bits, so the device
				// number must lie in 0 to 255. For example, 257 goes out as 1.
				this.byteArray.write(deviceNumber);
				this.byteArray.write('Z');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				// StringBuilder.append turns a null String into the four characters "null", so a
				// null date is sent as that text rather than failing. An empty string sends only
				// the terminator.
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				// toByteArray returns a copy, so the frame passed on is not disturbed by the next
				// reset of the shared buffer.
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printStructJournalN(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('X');
				// The number is padded to four characters and the spaces are then turned into
				// zeros, so 7 becomes "   7" and then "0007". Nothing truncates it, so 12345 goes
				// out as five digits. A negative value keeps its sign inside the padding, so -5
				// becomes "  -5" and then "00-5".
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		// Sends exactly the same frame as printStructJournalN.
		printStructJournalN(deviceNumber, numberFrom, numberTo);
	}

	/**
	 * Prints the structural fiscal journal between a given DocId and documents numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the DocId
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				// The print variant with a DocId uses a different command byte from the one
				// without a DocId. Its field order is DocId, then the two padded numbers.
				this.byteArray.write('[');
				// The DocId char is written as a single byte through write(int), which keeps only
				// its low eight bits. journalType elsewhere goes through getBytes() instead, which
				// can produce more than one byte for a non-ASCII character.
				this.byteArray.write(docId);
				this.byteArray.write(0x00);
				byte[] bytes = (new StringBuilder()
						.append(String.format("%1$4d", numberFrom).replace(' ','0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ','0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printStructJournalSN(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('Y');
				// The receipt number is sent as given, with no padding or length check. A null
				// value goes out as the text "null".
				byte[] bytes = (new StringBuilder().append(paragonSn)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Prints the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printJournalStructU(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		// Sends exactly the same frame as printStructJournalSN.
		printStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * Prints the yearly fiscal closure report.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param password
	 *            the password sent with the command.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void printYearlyClosure(int deviceNumber, String password)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		// Unlike the other version-gated commands, this one is refused for versions 1 through 6.
		// It is sent for version 0 and for any version above 6.
		case VERSION_2:
		case VERSION_2_10:
		case VERSION_2_14:
		case VERSION_2_15:
		case VERSION_2_16:
		case VERSION_2_19:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('R');
				// The password is encoded by charsetEncode, not by the platform-default getBytes()
				// that the journal fields use.
				byte[] bytes = this.charsetEncode(password);
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Returns the variable value.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param variableCode
	 *            Variable code.
	 * @return Returns variable value.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getVariable(int deviceNumber, String variableCode)
			throws Pegas06FMException {
		// This request has no version check either, so it is sent for every version value.
		logger.debug("IN >> GetVariable: " + variableCode);
		String rVal;
		byte data[] = null;
		synchronized (this.byteArray) {
			this.byteArray.reset();
			this.byteArray.write(0x1C);
			this.byteArray.write(deviceNumber);
			// The octal escape is char 146, which is above the ASCII range. write(int) sends it as
			// that one byte whatever the platform charset is.
			this.byteArray.write('\222');
			byte bytes[] = this.charsetEncode(variableCode);
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			this.byteArray.write(0x04);
			data = this.byteArray.toByteArray();
			// blockGet runs while the lock is held, so no other command on this instance can start
			// until this reply has been read.
			StringBuilder returnValue = blockGet(data);
			// the last two characters of the reply are dropped
			rVal = returnValue.substring(0, returnValue.length() - 2);
			logger.debug("OUT >> GetVariable: " + rVal);
		}
		return rVal;
	}

	/**
	 * Returns (currently or previous opened) journal report.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report format.
	 * @param journalNumber
	 *            Report number.
	 * 
	 * @return Returns the report.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournal(int deviceNumber, char journalType,
			int journalNumber) throws Pegas06FMException {
		// This request has no version check, so it is sent even when version is 0.
		synchronized (this.byteArray) {
			this.byteArray.reset();
			this.byteArray.write(0x1C);
			this.byteArray.write(deviceNumber);
			this.byteArray.write('\237');
			byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			// The journal number is sent as plain decimal without padding, so 7 goes out as "7"
			// and -1 as "-1". This differs from the four-digit document numbers used by other
			// commands.
			bytes = (new StringBuilder().append(journalNumber)).toString().getBytes();
			this.byteArray.write(bytes, 0, bytes.length);
			this.byteArray.write(0x00);
			this.byteArray.write(0x04);
			byte[] data = this.byteArray.toByteArray();
			// The whole reply is returned unchanged. A caller that needs the last two characters
			// removed has to do it itself, as getVariable does.
			return blockGet(data).toString();
		}
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalD(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\227');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructD(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalD. It is not the same as
		// getJournalStructD1, whose command byte differs.
		return getStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
	}

	/**
	 * Returns the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				// This command byte differs from the one getStructJournalD sends, although both
				// take the same arguments. saveJournalStructD1 sends the same byte as this method.
				this.byteArray.write('\232');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					// The file is opened before the frame is built. An unopenable path therefore
					// fails with -10200 before anything reaches the device. An existing file is
					// truncated at this point.
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\232');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					// Any IOException from here, including flush and close, is reported as -10201.
					// FileNotFoundException is a subclass of IOException, so its handler has to
					// stay first to keep the -10200 code reachable.
					try {
						saveBlockToFile(data, true, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Returns the FAT report in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalFATD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\240');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Saves the FAT report in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * 
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalFATD1(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\240');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					try {
						saveBlockToFile(data, true, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Function for physical number releasing from the invoice or registering
	 * non-fiscal cash operations.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param print
	 *            Print flag.
	 * @param freeId
	 *            A given immediate number determines the corresponding
	 *            invoice which will be released, or which will be recorded
	 *            as an invoice.
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void freeID(int deviceNumber, boolean print,
			String freeId) throws Pegas06FMException {
		// Wraps p_freeID with at most one recovery and retry. Any other command goes out exactly
		// once.
		try {
			this.p_freeID(deviceNumber, print, freeId);
		} catch (final Pegas06FMException e) {
			// possibly bad state of device, try to recover and retry once
			if(!p_fixError()) {
				throw e;
			}
			this.p_freeID(deviceNumber, print, freeId);
		}
	}

	/**
	 * Sends the command once and leaves any retry decision to freeID.
	 */
	private void p_freeID(int deviceNumber, boolean print,
			String freeId) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('8');
				byte[] bytes;
				// The print flag is sent as the text "1" or "0", not as a raw byte value.
				if (print) {
					bytes = "1".getBytes();
				} else {
					bytes = "0".getBytes();
				}
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				// This value is encoded directly, so a null freeId throws NullPointerException
				// before anything is sent.
				bytes = freeId.getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				dataOut(data);
			}
			return;
		}
		}
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalN(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\230');
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo) throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalN.
		return getStructJournalN(deviceNumber, numberFrom, numberTo);
	}

	/**
	 * Returns the structural fiscal journal between the given document numbers
	 * for a specified DocId.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the Doc ID
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo ) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\233');
				// DocId comes first and carries its own terminator, ahead of the two padded
				// numbers. A receiver reading the fields in order depends on this sequence.
				this.byteArray.write(docId);
				this.byteArray.write(0x00);
				byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Save the structural fiscal journal between the given document numbers for a specified DocId.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param docId
	 *            the Doc ID.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructZ1(int deviceNumber, char docId,
			int numberFrom, int numberTo,
			String filename ) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);

					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\233');
					this.byteArray.write(docId);
					this.byteArray.write(0x00);
					byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					try {
						saveBlockToFile(data, true, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Returns the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getStructJournalSN(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\231');
				byte[] bytes = (new StringBuilder().append(paragonSn)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				data = this.byteArray.toByteArray();
				return blockGet(data).toString();
			}
		}
		}
	}

	/**
	 * Returns the structural fiscal journal corresponding to a given receipt
	 * unique number.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param paragonSn
	 *            a given receipt unique number.
	 * @return Returns requested report
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public String getJournalStructU(int deviceNumber, String paragonSn)
			throws Pegas06FMException {
		// Sends the same command and fields as getStructJournalSN.
		return getStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * Saves (currently or previous opened) journal report to file.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report format.
	 * @param journalNumber
	 *            Report number.
	 * @param journalFile
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalToFile(int deviceNumber, char journalType,
			int journalNumber, String journalFile)
			throws Pegas06FMException {
		synchronized (this.byteArray) {
			// This method has no version check, unlike the other save methods.
			try {
				final FileOutputStream fos = new FileOutputStream(journalFile);
				this.byteArray.reset();
				this.byteArray.write(0x1C);
				this.byteArray.write(deviceNumber);
				this.byteArray.write('\237');
				byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				bytes = (new StringBuilder().append(journalNumber)).toString().getBytes();
				this.byteArray.write(bytes, 0, bytes.length);
				this.byteArray.write(0x00);
				this.byteArray.write(0x04);
				byte[] data = this.byteArray.toByteArray();
				try {
					saveBlockToFile(data, true, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				throw new Pegas06FMException(-10200);
			} catch (final IOException e) {
				e.printStackTrace();
				throw new Pegas06FMException(-10201);
			}
		}
	}
	
	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveStructJournalD(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);
					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\227');
					byte[] bytes = (new StringBuilder().append(journalType)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateFrom)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(dateTo)).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					try {
						saveBlockToFile(data, true, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}
	
	/**
	 * Saves the structural fiscal journal in the time interval
	 * determined by starting date and ending date.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param journalType
	 *            Report signature.
	 * @param dateFrom
	 *            Starting date.
	 * @param dateTo
	 *            Ending date.
	 * @param journalFile
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructD(int deviceNumber, char journalType,
			String dateFrom, String dateTo,
			String journalFile) throws Pegas06FMException {
		// Sends the same command byte as getStructJournalD, not the one used by
		// saveJournalStructD1.
		saveStructJournalD(deviceNumber, journalType, dateFrom, dateTo,
				journalFile);
	}

	/**
	 * Saves the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveStructJournalN(int deviceNumber, int numberFrom,	int numberTo,
			String filename) throws Pegas06FMException {
		byte data[] = null;
		switch (version) {
		case VERSION_1:
			throw new Pegas06FMException(-10005);
		default: {
			synchronized (this.byteArray) {
				try {
					final FileOutputStream fos = new FileOutputStream(filename);
					this.byteArray.reset();
					this.byteArray.write(0x1C);
					this.byteArray.write(deviceNumber);
					this.byteArray.write('\230');
					byte[] bytes = (new StringBuilder().append(String.format("%1$4d", numberFrom).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					bytes = (new StringBuilder().append(String.format("%1$4d", numberTo).replace(' ', '0'))).toString().getBytes();
					this.byteArray.write(bytes, 0, bytes.length);
					this.byteArray.write(0x00);
					this.byteArray.write(0x04);
					data = this.byteArray.toByteArray();
					try {
						saveBlockToFile(data, true, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10200);
				} catch (final IOException e) {
					e.printStackTrace();
					throw new Pegas06FMException(-10201);
				}
			}
			return;
		}
		}
	}

	/**
	 * Saves the structural fiscal journal between the given document numbers.
	 *
	 * @param deviceNumber
	 *            Number of the FM device.
	 * @param numberFrom
	 *            a given document number, sent as four zero-padded digits.
	 * @param numberTo
	 *            a given document number, sent as four zero-padded digits.
	 * @param filename
	 *            the file path where the report will be saved
	 * @throws Pegas06FMException
	 *             FM Exception (if any occurred)
	 */
	public void saveJournalStructZ(int deviceNumber, int numberFrom,
			int numberTo,
			String filename) throws Pegas06FMException {
		// Sends the same command and fields as saveStructJournalN.
		saveStructJournalN(deviceNumber, numberFrom, numberTo,
				filename);
	}


    /**
     * Saves Zjednoduseny paragon from Fiscal Machine into file.
     *
     * @param deviceNumber   FM printer ID number
     * @param paragonSn      Number of paragon
     * @param filename       Name of file of new created journal file
     * @throws Pegas06FMException Error occurred
     */
    public void saveStructJournalSN(int deviceNumber, String paragonSn, String filename) throws Pegas06FMException {
        switch (version) {
        case VERSION_1:
            // Version number uknawn ... Initialization necessary
            throw new Pegas06FMException(-10005);
        default:
            // Holding the buffer lock also keeps the whole exchange on the serial line to one
            // caller at a time.
            synchronized (byteArray) {
                try {
                    // Create file
                    FileOutputStream fos = new FileOutputStream(filename);
                    // Send command to FM
                    byteArray.reset();
                    byteArray.write(0x1c);
                    // write(int) keeps only the low 8 bits, so device 257 is sent as 0x01.
                    byteArray.write(deviceNumber);
                    byteArray.write(0x99);
                    // Encoded with the platform default charset, not charset, and terminated by
                    // 0x00. A null number is sent as the text "null".
                    byte[] bytes = ("" + paragonSn).getBytes();
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0x00);
                    byteArray.write(0x04);
                    // Get data
                    byte[] data = byteArray.toByteArray();
                    // True decodes with charset and writes the text back in the platform default
                    // encoding.
                    try {
                        saveBlockToFile(data, true, fos);
                        // Close file
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw new Pegas06FMException(-10200);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Pegas06FMException(-10201);
                }
            }
        }
    }

    /**
     * Saves Zjednoduseny paragon from Fiscal Machine into file.
     *
     * @param deviceNumber        FM printer ID number
     * @param paragonSn           Number of paragon
     * @param filename            Name of file of new created journal file
     * @throws Pegas06FMException Error occurred
     */
    public void saveJournalStructU(int deviceNumber, String paragonSn, String filename) throws Pegas06FMException {
        saveStructJournalSN(deviceNumber, paragonSn, filename);
    }

    /**
     * Get all daily reports from all blocked fiscal months by Fiscal Machine and
     * saves it into file.
     *
     * @param deviceNumber FM printer ID number
     * @param journalFile  Name of file with journal
     * @throws Pegas06FMException Error occurred
     */
    public void getIntervalFDAll(int deviceNumber, String journalFile) throws Pegas06FMException {
        // Unlike saveStructJournalSN, there is no version check here, and the raw bytes are saved
        // unchanged.
        synchronized (byteArray) {
            try {
                // Create file
                FileOutputStream fos = new FileOutputStream(journalFile);
                // Send command to FM
                byteArray.reset();
                byteArray.write(0x1c);
                byteArray.write(deviceNumber);
                byteArray.write(0x54);
                byteArray.write(0x04);
                // Get data
                byte[] data = byteArray.toByteArray();
                try {
                    saveBlockToFile(data, false, fos);
                    // Close file
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10200);
            } catch (IOException e) {
                e.printStackTrace();
                throw new Pegas06FMException(-10201);
            }
        }
    }

    /**
     * Returns the decoded reply text. It is empty when a version outside 4 to 6 answers EOT.
     */
    public String getLastParagon(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            // Receive number of next paragon from Fiscal Machine
            byteArray.reset();
            byteArray.write(0x1c);
            byteArray.write(deviceNumber);
            byteArray.write(0x93);
            byteArray.write(0x04);
            // Get data
            byte[] data = byteArray.toByteArray();
            // Get response from FM
            return blockGet(data).toString();
        }
    }

    /**
     * The bytes go out as one frame followed only by their XOR check, so the caller supplies all
     * framing.
     */
    public void sendUnspecifiedData(byte[] data) throws Pegas06FMException {
        synchronized (byteArray) {
            dataOut(data);
        }
    }

    /**
     * Returns true or throws. The reply text is not examined.
     */
    public boolean testDevice(int deviceNumber) throws Pegas06FMException {
        synchronized (byteArray) {
            // Send command to FM
            byteArray.reset();
            byteArray.write(0x1c);
            byteArray.write(deviceNumber);
            byteArray.write(0x92);
            byte[] bytes = charsetEncode("E51");
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0x00);
            byteArray.write(0x04);
            // Get data
            byte[] data = byteArray.toByteArray();
            // Get response from FM
            blockGet(data);
        }
        return true;
    }

    public void addFMStateListener(FMStateListener listener) {
        fmStateListeners.add(listener);
    }

    public void removeFMStateListener(FMStateListener listener) {
        fmStateListeners.remove(listener);
    }

    public void removeAllFMStateListeners() {
        fmStateListeners.clear();
    }

    public boolean getFMSignal() {
        return fmSignal;
    }

    public int getFMState() {
        return fmState;
    }

    /**
     * Listeners hear only real changes. One event object is built for the first listener and
     * shared by all.
     */
    public void invokeFmStateListener(int state) {
        if (fmState != state) {
            fmState = state;
            synchronized (fmStateListeners) {
                FMStateEvent event = null;
                for (FMStateListener listener : fmStateListeners) {
                    if (event == null)
                        event = new FMStateEvent(this, state);
                    listener.fmState(event);
                }
            }
        }
    }

    /**
     * Same rule as for the state: only changes are reported, and one event is shared.
     */
    public void invokeFMSignalListener(boolean signal) {
        if (fmSignal != signal) {
            fmSignal = signal;
            synchronized (fmStateListeners) {
                FMSignalEvent event = null;
                for (FMStateListener listener : fmStateListeners) {
                    if (event == null)
                        event = new FMSignalEvent(this, signal);
                    listener.fmSignal(event);
                }
            }
        }
    }

    /**
     * The block check is a plain XOR of every byte. For 0x1c, 0x01, 0x93, 0x04 it runs 0x1d, then
     * 0x8e, then 0x8a. An empty array gives 0x00.
     */
    protected byte generCRC(byte[] data) {
        byte xorByte = 0x00;
        for (int i = 0; i < data.length; i++) {
            xorByte = (byte) (xorByte ^ data[i]);
        }
        return xorByte;
    }

    /**
     * XOR of start byte, length, payload and end byte, matching the frame the device sends. All
     * four parts must be included for the check to match.
     */
    private byte generCRC(byte byte1, byte byte2, byte[] bytes, byte lastByte) {
        byte xorByte = 0;

        xorByte = generBCC(xorByte, byte1);
        xorByte = generBCC(xorByte, byte2);
        xorByte = generBCC(xorByte, bytes);
        xorByte = generBCC(xorByte, lastByte);

        return xorByte;
    }

    protected byte generBCC(byte bcc, byte data) {
        return (byte) (bcc ^ data);
    }

    protected byte generBCC(byte bcc, byte[] data) {
        byte xorByte = bcc;
        for (int i = 0; i < data.length; i++) {
            xorByte = generBCC(xorByte, data[i]);
        }
        return xorByte;
    }

    protected void dataOut(byte[] data) throws Pegas06FMException {
        // Notify listeneres before write next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockWrited();
        }

        // Create checksum
        byte error = 0;
        byte crc = generCRC(data);

        try {
            // Entry loop trial sends
            for (short tryCounter = 0; tryCounter < 3; tryCounter++) {
                // Clears InputBuffer
                serial.clearInputBuffer();
                // Sends packet data to FM
                serial.send(data, this);
                // Sends CRC to FM
                serial.send(crc, this);
                // Reads FM response
                byte answer = serial.read(this);
                // Catch acknowledge from FM
                if (answer == 0x06) {
                    return;
                }
                // FM terminated the transmission
                if (answer == 0x04) {
                    throw new Pegas06FMException(4);
                }
                // FM reports an error code ... try to send again
                error = serial.read(this);
                logger.debug("Answer: " + answer + "  Error: " + error);
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }

        // Throw error
        throw new Pegas06FMException(error);
    }

    /**
     * Posle v bloku komukulvek text
     *
     * @param data       text ktory ma byt zaslany
     * @param endOfText  informacia o tom ci je this zoznamu posledna
     * @throws Pegas06FMException Nasta chyba
     */
    protected void blockOut(byte[] data, boolean endOfText) throws Pegas06FMException {
        // Notify listeneres before write first block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockWrited();
        }

        // Pre vypis podrobnych chybovych stavov zo zariadenia

        byte error = 0;

        // ByteArray for building data send buffer
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

        try {
            int startPos = 0, endPos = 0;
            while (startPos < data.length) {
                // Chunks hold at most 256 bytes because the length byte cannot express more. 600
                // bytes go out as 256, 256 and 88, with length bytes 255, 255 and 87. Empty data
                // sends nothing at all.
                endPos = startPos + 256;
                if (data.length < endPos)
                    endPos = data.length;
                int length = endPos - startPos;

                dataStream.reset();
                dataStream.write(0x3a);
                // The length byte is one less than the payload size, matching the reader. A full
                // 256-byte chunk sends 0xFF and a 1-byte chunk sends 0x00.
                dataStream.write(length - 1);
                for (int i = 0; i < length; i++) {
                    dataStream.write(data[startPos + i]);
                }
                // Only the last chunk of a final text gets ETX. Every other chunk, and every chunk
                // when endOfText is false, ends with ETB so the device expects more.
                if (endOfText && (endPos == data.length)) {
                    dataStream.write(0x03); // ETX end of text
                } else {
                    dataStream.write(0x17); // ETB end of block
                }

                byte[] sentenceData = dataStream.toByteArray();

                // Create checksum
                byte crc = generCRC(sentenceData);

                short tryCounter;

                // Entry loop trial sends
                for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                    // Clears InputBuffer
                    serial.clearInputBuffer();
                    // Sends packet data to FM
                    serial.send(sentenceData, this);
                    // Sends CRC to FM
                    serial.send(crc, this);
                    // Reads FM response
                    byte odpoved = serial.read(this);

                    // Catch acknowledge from FM
                    if (odpoved == 0x06) {
                        break;
                    }
                    // Catch end of text from FM
                    if (odpoved == 0x03) {
                        return;
                    }
                    // Catch abort from FM in any place (End Of Transmission)
                    if (odpoved == 0x04) {
                        return;
                    }
                    // FM reports an error code ... try to send again
                    error = serial.read(this);
                }
                // All tries failed
                if (tryCounter >= 3) {
                    throw new Pegas06FMException(error);
                }
                startPos = endPos;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated
    protected StringBuilder xblockGet(byte[] data, String charsetName) throws Pegas06FMException {
        return blockGet(data);
    }

    /**
     * Dostane text z fiskalneho zariadenia
     *
     * @return doslo text z FM
     * @throws Pegas06FMException Nasta chyba
     */
    protected StringBuilder blockGet(byte[] data) throws Pegas06FMException {
        // Notify listeneres before first read block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }

        byte error = 0;
        StringBuilder result = new StringBuilder();
        // Create checksum
        logger.debug(" ** BlockGet >> GenerCRC");
        byte crc = generCRC(data);

        // Each failed attempt, including device error codes, may reopen the port and rerun the
        // whole request, up to maxReinitPortCounter times. With the default of 0, the first
        // failure is thrown.
        short reinitPortCounter = 0;
        while (true) {
            try {
                // Clears rows collected by a failed attempt so a rerun does not repeat text.
                result.setLength(0);

                short tryCounter;

                // Entry loop trial sends
                for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                    // Waits in 50ms
                    Thread.sleep(50);
                    // Clears InputBuffer
                    logger.debug(" ** BlockGet >> ClearInputBuffer");
                    serial.clearInputBuffer();
                    // Sends data to FM
                    logger.debug(" ** BlockGet >> SendData [" + tryCounter + "]");
                    serial.send(data, this);
                    // Sends CRC to FM
                    logger.debug(" ** BlockGet >> SendCRC [" + tryCounter + "]");
                    serial.send(crc, this);
                    // Reads FM response
                    logger.debug(" ** BlockGet >> ReadAnswer");
                    byte odpoved = serial.read(this);
                    // FM send data in right format -> get them
                    if (odpoved == 0x3a) {
                        // Levels start at 0 and count rows. They select the row used by the error
                        // emulation.
                        long blockLevel = 0;
                        while (blockGetRow(result, blockLevel)) {
                            blockLevel++; // Read rows until the last one
                        }
                        return result;
                    }
                    // Data are not important or doesn't exist
                    if (odpoved == 0x04) {
                        // For versions 4 to 6, EOT in place of data is error 4. For other versions
                        // it means no data, and an empty result is returned.
                        switch (version) {
                        case VERSION_2_15:
                        case VERSION_2_16:
                        case VERSION_2_19:
                            throw new Pegas06FMException(4);
                        default:
                            return result;
                        }
                    }
                    // FM discover fiscal communication problems ...request for
                    // send data again
                    if (odpoved == 0x15) {
                        error = serial.read(this);
                        logger.debug(" ** BlockGet >> NACK");
                    } else { // Unexpected answer -> abort transmission
                        logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                }
                throw new Pegas06FMException(error);
            } catch (Pegas06FMException e) {
                if (reinitPortCounter < maxReinitPortCounter) {
                    reinitPortCounter++;
                    reinitPort();
                    continue;
                }
                throw e;
            } catch (Exception e) {
                if (reinitPortCounter < maxReinitPortCounter) {
                    reinitPortCounter++;
                    reinitPort();
                    continue;
                } else {
                    e.printStackTrace();
                    throw new Pegas06FMException(-10000);
                }
            }
        }
    }

    @Deprecated
    private boolean xblockGetRow(String charsetName, StringBuilder result, long level) throws Pegas06FMException {
        return blockGetRow(result, level);
    }

    private boolean blockGetRow(StringBuilder result, long level) throws Pegas06FMException {
        // Notify listeneres before read next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }
        try {
            short tryCounter = 0;
            while (true) {
                // A fresh row on each pass means a block that is rejected and sent again replaces
                // the earlier copy instead of being added twice.
                StringBuilder resultRow = new StringBuilder();
                resultRow.setLength(0);
                // Reads length od data Zoznam
                byte dataLength = serial.read(this);
                // Reads data
                byte[] block = new byte[(dataLength & 0xff) + 1];
                for (int i = 0; i < block.length; i++) {
                    block[i] = serial.read(this);
                }
                // Reads End Query Indicator
                byte endBlock = serial.read(this);
                // Reads CRC
                byte crc = serial.read(this);
                // Checks for checksume Errory
                if (generCRC((byte) 0x3a, dataLength, block, endBlock) == crc) {
                    resultRow.append(charsetDecode(block));

                    // Preocesuje block podla ukoncovacieho bajtu
                    if (endBlock == (byte) 0x17) {
                        // Test hook: instead of acknowledging, this sends emulateErrorAnswerByte
                        // so the device resends the same block. It happens up to
                        // emulateErrorAnswerCounter times, for the row at
                        // emulateErrorAnswerAtBlockLevel. The default level of -1 never matches,
                        // because levels start at 0.
                        if ((level == emulateErrorAnswerAtBlockLevel) && (tryCounter < emulateErrorAnswerCounter)) {
                            // Simulation NAck for last received row
                            serial.clearInputBuffer();
                            serial.send(emulateErrorAnswerByte, this);
                            byte odpoved = serial.read(this);

                            if (odpoved == 0x3a) {
                                // The device answered 0x3a, so the next pass of the loop reads the
                                // resent block again.
                                tryCounter++;
                                continue;
                            }
                            // Data are not important or doesn't exist
                            if (odpoved == 0x04) {
                                throw new Pegas06FMException(4);
                            }
                            // Unexpected answer -> abort transmission

                            serial.clearInputBuffer();
                            serial.send((byte) 04, this);
                            serial.read(this);
                            throw new Pegas06FMException(-10002);
                        }
                        // Oznami FM ze prenos je dokonceny
                        serial.clearInputBuffer();
                        serial.send((byte) 06, this);
                        byte odpoved = serial.read(this);
                        // FM send data in right format -> get them
                        if (odpoved == 0x3a) {
                            // The row joins the result only after the acknowledgement is answered
                            // with a new block. Returning true tells the caller to read another
                            // row.
                            result.append(resultRow);
                            return true; // and read another row
                        }
                        // Data are not important or doesn't exist
                        if (odpoved == 0x04) {
                            // Versions 4 to 6 treat EOT after an acknowledged block as error 4.
                            // Older versions take it as the normal end and keep the last row.
                            switch (version) {
                            case VERSION_2_15:
                            case VERSION_2_16:
                            case VERSION_2_19:
                                throw new Pegas06FMException(4);
                            default:
                                result.append(resultRow);
                                return false;
                            }
                        }
                        // Unexpected answer -> abort transmission
                        logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                    // Another block not exists
                    if (endBlock == (byte) 0x03) {
                        // ETX marks the final block. It is answered with ETX and no reply is read.
                        serial.clearInputBuffer();
                        serial.send((byte) 03, this);
                        result.append(resultRow);
                        return false;
                    }

                    // Unexpected end byte -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + endBlock);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                logger.warn("Bad BCC from FM - Trying again ");
                serial.clearInputBuffer();
                // Decimal 21 is 0x15, NAK, which asks the device to send the same block again. A
                // 0x3a reply starts the repeat.
                serial.send((byte) 21, this); // Sends NAK to request the block again
                byte odpoved = serial.read(this);
                // FM send data -> get them again
                if (odpoved != 0x3a) {
                    if (odpoved == 0x04) {
                        switch (version) {
                        case VERSION_2_15:
                        case VERSION_2_16:
                        case VERSION_2_19:
                            throw new Pegas06FMException(4);
                        default:
                            result.append(resultRow);
                            return false;
                        }
                    }
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na NACK po zlom BCC: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                // Checksum retries share tryCounter with the emulated NAKs, so they use up the
                // emulation allowance for this row.
                tryCounter++;
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated
    protected void xsaveBlockToFile(byte[] data, String charsetName, FileOutputStream fos) throws Pegas06FMException {
        if (charsetName == null)
            saveBlockToFile(data, false, fos);
        else
            saveBlockToFile(data, true, fos);
    }

    protected void saveBlockToFile(byte[] data, boolean charsetConversion, FileOutputStream fos) throws Pegas06FMException {
        // Notify listeneres before read first block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }

        byte error = 0;
        // Create checksum
        byte crc = generCRC(data);

        try {
            short tryCounter;

            // Entry loop trial sends
            for (tryCounter = 0; tryCounter < 3; tryCounter++) {
                // Clears InputBuffer
                serial.clearInputBuffer();
                // Sends data to FM
                serial.send(data, this);
                // Sends CRC to FM
                serial.send(crc, this);
                // Reads FM response
                byte odpoved = serial.read(this);
                // FM send data in right format -> get them
                if (odpoved == 0x3a) {
                    long blockLevel = 0;
                    // Levels start at 0 and count rows. They select the row used by the error
                    // emulation.
                    while (saveBlockRowToFile(blockLevel, charsetConversion, fos)) {
                        blockLevel++; // Read rows until the last one
                    }
                    return;
                }
                // Data are not important or doesn't exist
                if (odpoved == 0x04) {
                    // For versions 4 to 6, EOT in place of data is error 4. Other versions return
                    // with nothing written.
                    switch (version) {
                    case VERSION_2_15:
                    case VERSION_2_16:
                    case VERSION_2_19:
                        throw new Pegas06FMException(4);
                    default:
                        return;
                    }
                }
                // FM discover fiscal communication problems ...request for send data again
                if (odpoved == 0x15) {
                    error = serial.read(this);
                } else {
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
            }
            throw new Pegas06FMException(error);
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    @Deprecated

    private boolean xsaveBlockRowToFile(String charsetName, long level, FileOutputStream fos) throws Pegas06FMException {
        if (charsetName == null)
            return saveBlockRowToFile(level, false, fos);
        else
            return saveBlockRowToFile(level, true, fos);
    }

    private boolean saveBlockRowToFile(long level, boolean charsetConversion, FileOutputStream fos)
            throws Pegas06FMException {
        // Notify listeneres before read next block
        for (int i = 0; i < lowLevelCommunicationListeners.size(); i++) {
            lowLevelCommunicationListeners.get(i).nextBlockReaded();
        }
        try {
            short tryCounter = 0;
            while (true) {
                // Reads length od data Zoznam
                byte dataLength = serial.read(this);
                // Reads data
                byte[] block = new byte[(dataLength & 0xff) + 1];
                for (int i = 0; i < block.length; i++) {
                    block[i] = serial.read(this);
                }
                // Reads End Query Indicator
                byte endBlock = serial.read(this);
                // Reads CRC
                byte crc = serial.read(this);
                // Checks for checksume Errory
                if (generCRC((byte) 0x3a, dataLength, block, endBlock) == crc) {
                    // True decodes with charset and writes the text in the platform default
                    // encoding. False writes the received bytes unchanged.
                    if (charsetConversion) {
                        fos.write(charsetDecode(block).getBytes());
                    } else {
                        fos.write(block);
                    }

                    // Preocesuje block podla ukoncovacieho bajtu
                    if (endBlock == (byte) 0x17) {
                        // Same test hook as in blockGetRow.
                        if ((level == emulateErrorAnswerAtBlockLevel) && (tryCounter < emulateErrorAnswerCounter)) {
                            // Simulation NAck for last received row
                            serial.clearInputBuffer();
                            serial.send(emulateErrorAnswerByte, this);
                            byte odpoved = serial.read(this);

                            if (odpoved == 0x3a) {
                                tryCounter++;
                                continue;
                            }
                            // Data are not important or doesn't exist
                            if (odpoved == 0x04) {
                                throw new Pegas06FMException(4);
                            }
                            // Unexpected answer -> abort transmission

                            serial.clearInputBuffer();
                            serial.send((byte) 04, this);
                            serial.read(this);
                            throw new Pegas06FMException(-10002);
                        }
                        // Oznami FM ze prenos je dokonceny
                        serial.clearInputBuffer();
                        serial.send((byte) 06, this);
                        byte odpoved = serial.read(this);

                        // FM send data in right format -> get them
                        if (odpoved == 0x3a) {
                            return true;
                        }
                        // Data are not important or doesn't exist
                        if (odpoved == 0x04) {
                            switch (version) {
                            case VERSION_2_15:
                            case VERSION_2_16:
                            case VERSION_2_19:
                                throw new Pegas06FMException(4);
                            default:
                                return false;
                            }
                        }
                        // Unexpected answer -> abort transmission

                        serial.clearInputBuffer();
                        serial.send((byte) 04, this);
                        serial.read(this);
                        throw new Pegas06FMException(-10002);
                    }
                    // Another block not exists
                    if (endBlock == (byte) 0x03) {
                        serial.clearInputBuffer();
                        serial.send((byte) 03, this);
                        return false;
                    }

                    // Unexpected end byte -> abort transmission
                    logger.debug("Odpoved na potvrdenie prijatia bloku: " + endBlock);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                logger.warn("Bad BCC from FM - Trying again ");
                serial.clearInputBuffer();
                serial.send((byte) 21, this); // Sends NAK to request the block again
                byte odpoved = serial.read(this);
                // FM send data -> get them again
                if (odpoved != 0x3a) {
                    if (odpoved == 0x04) {
                        switch (version) {
                        case VERSION_2_15:
                        case VERSION_2_16:
                        case VERSION_2_19:
                            throw new Pegas06FMException(4);
                        default:
                            return false;
                        }
                    }
                    // Unexpected answer -> abort transmission
                    logger.debug("Odpoved na NACK po zlom BCC: " + odpoved);
                    serial.clearInputBuffer();
                    serial.send((byte) 04, this);
                    serial.read(this);
                    throw new Pegas06FMException(-10002);
                }
                tryCounter++;
            }
        } catch (Pegas06FMException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Pegas06FMException(-10000);
        }
    }

    /**
     * Runs only when fixError is set. Field 6 of the "F11" variable, split on ';', selects the
     * repair. Any failure, including fewer than six fields, gives false.
     */
    private boolean p_fixError() {
        if (fixError) {
            try {
                String[] data = getVariable(1, "F11").split(";");
                if (data[5].equals("121"))
                    return p_fixErrorS121();
                else if (data[5].equals("122"))
                    return p_fixErrorS122();
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean p_fixErrorS121() {
        try {
            // Each step's failure is ignored so the final read alone decides the result.
            try {
                restoreBCKP(1, fixErrorPassword);
            } catch (Exception e) {
            }
            String[] data = getVariable(1, "F11").split(";");
            if (data[5].equals("121")) {
                try {
                    testPegasFM(1, fixErrorPassword, 4);
                } catch (Exception e) {
                }
            }
            data = getVariable(1, "F11").split(";");
            // True only when field 6 no longer reads "121".
            if (!data[5].equals("121"))
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean p_fixErrorS122() {
        try {
            try {
                testPegasFM(1, fixErrorPassword, 5);
            } catch (Exception e) {
            }
            String[] data = getVariable(1, "F11").split(";");
            // True only when field 6 no longer reads "122".
            if (!data[5].equals("122"))
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    protected byte[] charsetEncode(String data) {
        return charset.encode(data).array();
    }

    protected String charsetDecode(byte[] data) {
        return charset.decode(ByteBuffer.wrap(data)).toString();
    }

    public static void main(String[] args) {
        new LowLevelFMInterface();

        SerialDriver serial = new SerialDriver("COM8", 57600, 1);

        serial.addMirror(new SerialCommunicationMirror() {
            public void byteRead(byte b) {
                // Masking gives 0 to 255, so 0x9c prints as 156 and 9c rather than as a negative
                // number.
                Integer value = b & 0xff;
                System.out.println("read: " + "\t" + value + "\t" + Integer.toHexString(value) + "\t" + ((char) value.intValue()));
            }

            public void byteWritten(byte b) {
                Integer value = b & 0xff;
                System.out.println("write: " + "\t" + value + "\t" + Integer.toHexString(value) + "\t" + ((char) value.intValue()));
            }

            public void writeText(String text) {
                System.out.println(text);
            }
        });
        try {
            LowLevelFMInterface fm = new LowLevelFMInterface();
            System.out.print("OpenDay: ");
            fm.sellingDayBegin(1, 0x01);
            System.out.println(" ... Ok!");

            serial.closePort();
        } catch (Pegas06FMException e) {
            e.printStackTrace();
            serial.closePort();
            System.out.println("Error: " + e.getErrorCode());
        } catch (Exception e) {
            e.printStackTrace();
            serial.closePort();
        }
    }
}
