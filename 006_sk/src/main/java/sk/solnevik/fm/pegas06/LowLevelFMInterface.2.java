package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Builds command frames for the device and hands each finished frame to dataOut. Every public
 * command gets one recovery attempt through p_fixError and is then resent.
 */
public class LowLevelFMInterface {
	
	/**
	 * Turns the hundredths taken by the long overloads into units with two decimals.
	 */
	private final static BigDecimal HUNDRED = new BigDecimal(100);
	/**
	 * Turns amounts given in thousandths into units with three decimals.
	 */
	private final static BigDecimal THOUSAND = new BigDecimal(1000);
	/**
	 * While this is 0, negative items and itemDiscount2 are refused with error -10005.
	 */
	private int version = 0;
	/**
	 * One buffer, reused for every frame and locked on itself while a frame is built and sent.
	 */
	protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
	/**
	 * When set, item names are padded to 40 characters before encoding.
	 */
	private boolean autoTwoLineItem = false;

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
		case 0: throw new Pegas06FMException(-10005);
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
		case 0: throw new Pegas06FMException(-10005);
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
		case 0: throw new Pegas06FMException(-10005);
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
		case 0: throw new Pegas06FMException(-10005);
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

}
