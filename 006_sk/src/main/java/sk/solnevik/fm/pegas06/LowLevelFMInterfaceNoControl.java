/*
 * Encodes each device command as one byte frame and hands it to send routines inherited from
 * LowLevelFMInterface. Every frame-building method locks the shared byteArray buffer, resets it,
 * and then writes the leading byte 0x1C, the deviceNumber as one raw byte and a one-byte command
 * code. It then writes each argument as bytes, each followed by a 0 separator, and ends with the
 * closing byte 4. The finished bytes go to dataOut, or to blockGet when the method returns a
 * String. Holding the lock from reset to send keeps concurrent callers from mixing fields into one
 * frame. A few commands follow the frame with data blocks taken from the inherited graphicHeaders
 * maps, two stream the answer into a file through saveBlockToFile, and several methods only
 * forward to another one under an alternative name.
 */
package sk.solnevik.fm.pegas06;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import sk.solnevik.fm.communication.serial.SerialDriver;

/**
 * Subclass whose public methods each build exactly one command frame. byteArray, dataOut,
 * blockGet, blockOut, charsetEncode, saveBlockToFile and the graphicHeaders maps all come from
 * LowLevelFMInterface, so their buffering, transport and encoding rules are defined there and not
 * here.
 */
public class LowLevelFMInterfaceNoControl extends LowLevelFMInterface {

	/**
	 * Passes the serial driver on to the superclass unchanged; this class declares no fields of
	 * its own, so all state lives in the superclass.
	 */
	public LowLevelFMInterfaceNoControl(SerialDriver serial) {
		super(serial);
	}

	/**
	 * Sends the closure number as the only field, encoded with String.getBytes() in the platform
	 * default charset. Example: verifyCRCElj(1, "12") builds the seven bytes 0x1C, 0x01, 0xF5,
	 * '1', '2', 0x00, 0x04. A null closureNumber throws NullPointerException before dataOut is
	 * reached, so nothing is sent.
	 */
	public void verifyCRCElj(int deviceNumber, String closureNumber)
			throws Pegas06FMException {
		// The lock on byteArray covers the whole build-and-send sequence, so no other thread can
		// reset or append to the shared buffer while this frame is in progress; every
		// frame-building method below repeats this pattern.
		synchronized (byteArray) {
			// Without reset() the new frame would be appended to the bytes of the previous command
			// still in the shared buffer.
			byteArray.reset();
			// komunikacny znak
			byteArray.write('\u001c');
			byteArray.write(deviceNumber); // číslo pokladnice
			byteArray.write('\u00f5'); // kod prikazu
			byte[] b = closureNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo uzavierky
			// Each field is closed by a 0 byte, so an empty string still yields a lone 0 and the
			// device sees the same number of fields.
			byteArray.write(0);
			// Byte 4 is written last in every frame built in this class, after the final field
			// separator.
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}

	}

	/**
	 * Sends six text fields in the order rowNumber, saleType, communicationType, paragonType,
	 * recapitulationType, graphicHeader, all through getBytes(). If any of them is null, the
	 * NullPointerException leaves a partial frame in byteArray; nothing has been sent at that
	 * point, and the next call starts with reset().
	 */
	public void paragonBegin(int deviceNumber, String rowNumber, String saleType, String communicationType,
			String paragonType, String recapitulationType, String graphicHeader)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u0020');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			b = saleType.getBytes();
			byteArray.write(b, 0, b.length); // typ nákupu
			byteArray.write(0);
			b = communicationType.getBytes();
			byteArray.write(b, 0, b.length); // typ komunikacie
			byteArray.write(0);
			b = paragonType.getBytes();
			byteArray.write(b, 0, b.length); // typ dokladu
			byteArray.write(0);
			b = recapitulationType.getBytes();
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			b = graphicHeader.getBytes();
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Sends two fields, the row number and graphicHeader, with command byte '"'; it has the same
	 * shape as paragonBegin, but fewer fields.
	 */
	public void paragonEnd(int deviceNumber, String rowNumber, String graphicHeader)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\"');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			b = graphicHeader.getBytes();
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Single-field command. Example: sellingDayBegin(1, "1") produces 0x1C, 0x01, ')', '1', 0x00,
	 * 0x04, six bytes in all.
	 */
	public void sellingDayBegin(int deviceNumber, String saleMode) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write(')');
			byte[] b = saleMode.getBytes();
			byteArray.write(b, 0, b.length); // rezim predaja
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Seven fields in fixed order. Only commodityName and unit pass through the inherited
	 * charsetEncode; the amount-like fields use getBytes() in the platform default charset. No
	 * field is formatted or validated here, so callers must supply exactly the text the device
	 * expects, such as "12.50" rather than a number.
	 */
	public void itemSale(int deviceNumber, String rowNumber, String commodityName,String totalPrice, String vat, String amount,String unitPrice, String unit) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('$');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			// Free-text fields use charsetEncode while numeric fields do not; moving a field from
			// one path to the other changes the bytes sent for any character outside plain ASCII.
			b = charsetEncode(commodityName);
			byteArray.write(b, 0, b.length); // nazov tovaru
			byteArray.write(0);
			b = totalPrice.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length); // vat
			byteArray.write(0);
			b = amount.getBytes();
			byteArray.write(b, 0, b.length); // mnozstvo
			byteArray.write(0);
			b = unitPrice.getBytes();
			byteArray.write(b, 0, b.length); // jednotkova cena
			byteArray.write(0);
			b = charsetEncode(unit);
			byteArray.write(b, 0, b.length); // jednotka
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Same seven-field layout and encoding split as itemSale; only the command byte '%' differs.
	 */
	public void itemVoid(int deviceNumber, String rowNumber, String commodityName, String totalPrice, String vat, String amount, String unitPrice, String unit)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('%');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(commodityName);
			byteArray.write(b, 0, b.length); // nazov tovaru
			byteArray.write(0);
			b = totalPrice.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length); // vat
			byteArray.write(0);
			b = amount.getBytes();
			byteArray.write(b, 0, b.length); // mnozstvo
			byteArray.write(0);
			b = unitPrice.getBytes();
			byteArray.write(b, 0, b.length); //jednotkova cena
			byteArray.write(0);
			b = charsetEncode(unit);
			byteArray.write(b, 0, b.length); //jednotka
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Same seven-field layout as itemSale, sent under command byte '('.
	 */
	public void itemReturn(int deviceNumber, String rowNumber, String commodityName, String totalPrice, String vat, String amount, String unitPrice, String unit)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('(');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(commodityName);
			byteArray.write(b, 0, b.length); // nazov tovaru
			byteArray.write(0);
			b = totalPrice.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length); // vat
			byteArray.write(0);
			b = amount.getBytes();
			byteArray.write(b, 0, b.length); // mnozstvo
			byteArray.write(0);
			b = unitPrice.getBytes();
			byteArray.write(b, 0, b.length); // jednotkova cena
			byteArray.write(0);
			b = charsetEncode(unit);
			byteArray.write(b, 0, b.length); // jednotka
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Same seven-field layout as itemSale, sent under command byte '-'.
	 */
	public void itemNegative(int deviceNumber, String rowNumber, String commodityName, String totalPrice, String vat, String amount, String unitPrice, String unit)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('-');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(commodityName);
			byteArray.write(b, 0, b.length); // nazov tovaru
			byteArray.write(0);
			b = totalPrice.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length); // vat
			byteArray.write(0);
			b = amount.getBytes();
			byteArray.write(b, 0, b.length); // mnozstvo
			byteArray.write(0);
			b = unitPrice.getBytes();
			byteArray.write(b, 0, b.length); // jednotkova cena
			byteArray.write(0);
			b = charsetEncode(unit);
			byteArray.write(b, 0, b.length); // jednotka
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Five fields: row number, description (through charsetEncode), operation type, discount value
	 * and VAT. The last three are passed through as text, unchanged.
	 */
	public void itemDiscount(int deviceNumber, String rowNumber, String description, String operationType, String discountValue, String vat)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('&');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); // popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); // typ operacie
			byteArray.write(0);
			b = discountValue.getBytes();
			byteArray.write(b, 0, b.length); // hodnota zlavy
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The itemDiscount layout with discountTotalValue appended as a sixth field.
	 */
	public void itemDiscount2(int deviceNumber, String rowNumber, String description, String operationType, String discountValue, String vat, String discountTotalValue)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			// '4' is the character with code 0x34, not the closing byte 4 that is written as an
			// int at the end.
			byteArray.write('4');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); // popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); // typ operacie
			byteArray.write(0);
			b = discountValue.getBytes();
			byteArray.write(b, 0, b.length); // hodnota zlavy
			byteArray.write(0);
			b = vat.getBytes();
			byteArray.write(b, 0, b.length); 
			byteArray.write(0);
			b = discountTotalValue.getBytes();
			byteArray.write(b, 0, b.length); 
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Three fields; only the description goes through charsetEncode.
	 */
	public void subTotal(int deviceNumber, String rowNumber, String description, String operationType)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\'');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); //typ operacie
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The subTotal layout with the discount value added as a fourth field.
	 */
	public void subTotalDiscount(int deviceNumber, String rowNumber, String description, String operationType, String discountValue)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write(',');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); // typ operacie
			byteArray.write(0);
			b = discountValue.getBytes();
			byteArray.write(b, 0, b.length); // hodnota zlavy
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The subTotalDiscount layout with discountTotalValue appended as a fifth field, under command
	 * byte '5'.
	 */
	public void subTotalDiscount2(int deviceNumber, String rowNumber, String description, String operationType, String discountValue, String discountTotalValue)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('5');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); // typ operacie
			byteArray.write(0);
			b = discountValue.getBytes();
			byteArray.write(b, 0, b.length); // hodnota zlavy
			byteArray.write(0);
			b = discountTotalValue.getBytes();
			byteArray.write(b, 0, b.length); // celkova hodnota zlavy
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Five fields ending with the payment number. The amount is sent as the caller's text, so its
	 * decimal format is the caller's responsibility.
	 */
	public void depositeInDrawer(int deviceNumber, String rowNumber, String description, String operationType, String amount, String paymentNumber)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('.');
			byte[] b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); // popis
			byteArray.write(0);
			b = operationType.getBytes();
			byteArray.write(b, 0, b.length); // typ operacie
			byteArray.write(0);
			b = amount.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = paymentNumber.getBytes();
			byteArray.write(b, 0, b.length); //cislo platby
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Three fields. Because minCurrency is already a String, toString() returns the same object
	 * and the bytes equal minCurrency.getBytes(); a null value still throws NullPointerException.
	 */
	public void setPaymentType(int deviceNumber, String paymentTypeNumber, String minCurrency, String overPay)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00bb');
			byte[] b = paymentTypeNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo typu platby
			byteArray.write(0);
			b = minCurrency.toString().getBytes();
			byteArray.write(b, 0, b.length); // minimalna mena
			byteArray.write(0);
			b = overPay.getBytes();
			byteArray.write(b, 0, b.length); //preplatok
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The payment type name comes first and goes through charsetEncode; the three fields of
	 * setPaymentType follow, under a different command byte.
	 */
	public void setPaymentType2(int deviceNumber, String paymentTypeName, String paymentTypeNumber, String minCurrency, String overPay)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00b8');
			byte[] b = charsetEncode(paymentTypeName);
			byteArray.write(b, 0, b.length); //nazov typu platby
			byteArray.write(0);
			b = paymentTypeNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo typu platby
			byteArray.write(0);
			b = minCurrency.getBytes();
			byteArray.write(b, 0, b.length); //minimalna mena
			byteArray.write(0);
			b = overPay.getBytes();
			byteArray.write(b, 0, b.length); //preplatok
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}		
	}
	
	/**
	 * Overrides the superclass version. Both passwords go through charsetEncode, so their byte
	 * form follows that encoding rather than the platform default.
	 */
	@Override
	public void setPassword(int deviceNumber, String oldPassword, String newPassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00b7');
			byte[] b = charsetEncode(oldPassword);
			byteArray.write(b, 0, b.length); // stare heslo
			byteArray.write(0);
			b = charsetEncode(newPassword);
			byteArray.write(b, 0, b.length); // nove heslo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The service password goes through charsetEncode; printer type and speed go through
	 * getBytes(). setPRNBd sends a speed through charsetEncode instead.
	 */
	public void setPrinterType(int deviceNumber, String servicePassword, String printerType, String speed)
			throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00b6');
			byte[] b = charsetEncode(servicePassword);
			byteArray.write(b, 0, b.length); //servisne heslo
			byteArray.write(0);
			b = printerType.getBytes();
			byteArray.write(b, 0, b.length); //typ tlaciarne
			byteArray.write(0);
			b = speed.getBytes();
			byteArray.write(b, 0, b.length); //rychlost tlaciarne
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Overrides the superclass version. It is the first of five overrides, initFP, initFM,
	 * inspectionEnabled, initELJ and defiscalizationFM, that share one layout: a single
	 * charsetEncode'd password field. Only the command byte tells them apart.
	 */
	@Override
	public void initFP(int deviceNumber, String servicePassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00f0');
			byte[] b = charsetEncode(servicePassword); //servisne heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Same single-password layout as initFP, with its own command byte.
	 */
	@Override
	public void initFM(int deviceNumber, String servicePassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00f4');
			byte[] b = charsetEncode(servicePassword); //servisne heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Same single-password layout as initFP, with its own command byte.
	 */
	@Override
	public void inspectionEnabled(int deviceNumber, String servicePassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00f6');
			byte[] b = charsetEncode(servicePassword); //servisne heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Same single-password layout as initFP, with its own command byte.
	 */
	@Override
	public void initELJ(int deviceNumber, String servicePassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00f3');
			byte[] b = charsetEncode(servicePassword); //servisne heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Same single-password layout as initFP, with its own command byte.
	 */
	@Override
	public void defiscalizationFM(int deviceNumber, String servicePassword) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00f1');
			byte[] b = charsetEncode(servicePassword); //servisne heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Print type plus a from/to pair of dates; the dates are sent as given, with no parsing or
	 * range check.
	 */
	public void printIntervalFPD(int deviceNumber, String printType, String dateFrom,String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('R');
			byte[] b = printType.getBytes();
			byteArray.write(b, 0, b.length); // typ tlace
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); // datum od
			byteArray.write(0);
			b = dateTo.getBytes();
			byteArray.write(b, 0, b.length); // datum do
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Same three-field layout as printIntervalFPD, but the range is given as numbers instead of
	 * dates.
	 */
	public void printIntervalFPC(int deviceNumber, String printType, String numberFrom,String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('S');
			byte[] b = printType.getBytes();
			byteArray.write(b, 0, b.length); // typ tlace
			byteArray.write(0);
			b = numberFrom.getBytes();
			byteArray.write(b, 0, b.length); // cislo od
			byteArray.write(0);
			b = numberTo.getBytes();
			byteArray.write(b, 0, b.length); // cislo do
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Builds the printIntervalFPD fields under a different command byte and returns the toString()
	 * of whatever blockGet yields. The lock stays held until blockGet returns, so other commands
	 * on this object wait for the whole request and reply.
	 */
	public String getIntervalFPD(int deviceNumber, String printType, String dateFrom, String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u009c');
			byte[] b = printType.getBytes();
			byteArray.write(b, 0, b.length); // typ tlace
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); // datum od
			byteArray.write(0);
			b = dateTo.getBytes();
			byteArray.write(b, 0, b.length); // datum do
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}

	/**
	 * Reply-returning counterpart of printIntervalFPC, handled like getIntervalFPD.
	 */
	public String getIntervalFPC(int deviceNumber, String printType, String numberFrom, String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u009d');
			byte[] b = printType.getBytes();
			byteArray.write(b, 0, b.length); // typ tlace
			byteArray.write(0);
			b = numberFrom.getBytes();
			byteArray.write(b, 0, b.length); // cislo od
			byteArray.write(0);
			b = numberTo.getBytes();
			byteArray.write(b, 0, b.length); // cislo do
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}

	/**
	 * Takes no fields, so the frame is four bytes: 0x1C, deviceNumber, the command byte and 4,
	 * with no 0 separator.
	 */
	@Override
	public void printJobCancel(int deviceNumber) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('à');
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Four-byte frame with no fields, built like printJobCancel.
	 */
	@Override
	public void confirmNote(int deviceNumber) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('á');
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Six fields; only the trailing description goes through charsetEncode. The total, paid amount
	 * and exchange rate are sent as the caller's text.
	 */
	public void payment(int deviceNumber, String rowNumber, String paymentNumber, String total, String payedAmount, String exchangeRate, String description) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			// '0' here is the character 0x30 used as the command byte, not the 0 byte that ends
			// each field.
			byteArray.write('0');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo zaznamu 
			byteArray.write(0);
			b = paymentNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // typ platby
			byteArray.write(0);
			b = total.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = payedAmount.getBytes();
			byteArray.write(b, 0, b.length); // zaplatena suma
			byteArray.write(0);
			b = exchangeRate.getBytes();
			byteArray.write(b, 0, b.length); //kurz
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * The payment layout with totalPayedAmount appended as a seventh field, under command byte
	 * '6'.
	 */
	public void payment2(int deviceNumber, String rowNumber, String paymentNumber, String total, String payedAmount, String exchangeRate, String description, String totalPayedAmount) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('6');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo zaznamu 
			byteArray.write(0);
			b = paymentNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // typ platby
			byteArray.write(0);
			b = total.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = payedAmount.getBytes();
			byteArray.write(b, 0, b.length); // zaplatena suma
			byteArray.write(0);
			b = exchangeRate.getBytes();
			byteArray.write(b, 0, b.length); //kurz
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			b = totalPayedAmount.getBytes();
			byteArray.write(b, 0, b.length); //celkova zaplatena suma
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Builds the same frame as payment, byte for byte: the same command character '0' and the same
	 * six fields in the same order.
	 */
	public void payment1(int deviceNumber, String rowNumber, String paymentNumber, String total, String payedAmount, String exchangeRate, String description) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('0');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo zaznamu 
			byteArray.write(0);
			b = paymentNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // typ platby
			byteArray.write(0);
			b = total.getBytes();
			byteArray.write(b, 0, b.length); // suma
			byteArray.write(0);
			b = payedAmount.getBytes();
			byteArray.write(b, 0, b.length); // zaplatena suma
			byteArray.write(0);
			b = exchangeRate.getBytes();
			byteArray.write(b, 0, b.length); //kurz
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Two fields, the row number and a charsetEncode'd description.
	 */
	public void destroyParagon(int deviceNumber, String rowNumber, String description) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('+');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo zaznamu
			byteArray.write(0);
			b = charsetEncode(description);
			byteArray.write(b, 0, b.length); //popis
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Two fields: the row number through getBytes() and the text through charsetEncode.
	 */
	public void printAnnouncement(int deviceNumber, String rowNumber, String text)	throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('1');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			b = charsetEncode(text);
			byteArray.write(b, 0, b.length); //text
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Same layout as printAnnouncement, but under command byte '2' instead of '1'.
	 */
	public void printAnnouncementNF(int deviceNumber, String rowNumber, String text)	throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('2');
			byte[] b = rowNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			b = charsetEncode(text);
			byteArray.write(b, 0, b.length); //text
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * The display type goes through getBytes(); both the escape sequence and the text go through
	 * charsetEncode, so the escape bytes are produced by that same encoding.
	 */
	public void printDisplay(int deviceNumber, String displayType, String escSequence, String text) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Å');
			byte[] b = displayType.getBytes(); 
			byteArray.write(b, 0, b.length); // typ displeja
			byteArray.write(0);
			b = charsetEncode(escSequence);
			byteArray.write(b, 0, b.length); //esc sekvencie
			byteArray.write(0);
			b = charsetEncode(text);
			byteArray.write(b, 0, b.length); //text
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * The printDisplay layout without the escape-sequence field.
	 */
	public void printDisplay2(int deviceNumber, String displayType, String text) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('È');
			byte[] b = displayType.getBytes(); 
			byteArray.write(b, 0, b.length); // typ displeja
			byteArray.write(0);
			b = charsetEncode(text);
			byteArray.write(b, 0, b.length); // text
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * codeType goes through getBytes() and throws on null. The code is concatenated with "" first,
	 * so a null code is sent as the four characters "null" instead of failing.
	 */
	public void printBC(int deviceNumber, String codeType, String code) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('7');
			byte[] b = codeType.getBytes(); 
			byteArray.write(b, 0, b.length); // typ kodu
			byteArray.write(0);
			// The ""+code conversion turns a null reference into the text "null" before
			// charsetEncode sees it.
			byte[] kod = charsetEncode(""+code);
			byteArray.write(kod, 0, kod.length); // kod
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Overrides the superclass version. The password is prefixed with "" and so becomes "null"
	 * when null; dkp is passed straight to charsetEncode.
	 */
	@Override
	public void setDKP(int deviceNumber, String password, String dkp) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ó');
			byte[] b = charsetEncode(""+password); 
			byteArray.write(b, 0, b.length); // heslo
			byteArray.write(0);
			b = charsetEncode(dkp);
			byteArray.write(b, 0, b.length); // DKP
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Four fields for position, font, height and width, all as caller text through getBytes().
	 */
	public void setBCparm(int deviceNumber, String textPosition, String textFont, String height, String width) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Õ');
			byte[] b = textPosition.getBytes(); 
			byteArray.write(b, 0, b.length); // pozicia textu
			byteArray.write(0);
			b = textFont.getBytes();
			byteArray.write(b, 0, b.length); // parameter fontu
			byteArray.write(0);
			b = height.getBytes();
			byteArray.write(b, 0, b.length); // vyska
			byteArray.write(0);
			b = width.getBytes();
			byteArray.write(b, 0, b.length); // sirka
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Three fields; the password is prefixed with "" like in setDKP, and the parameter type and
	 * value go through getBytes().
	 */
	public void setPParameter(int deviceNumber, String password, String paramType, String value) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ö');
			byte[] b = charsetEncode(""+password); 
			byteArray.write(b, 0, b.length); // heslo
			// This line ends the password field with its 0 and starts the paramType field; both
			// statements are needed to keep the field order.
			byteArray.write(0);b = paramType.getBytes();
			byteArray.write(b, 0, b.length); // parameter
			byteArray.write(0);
			b = value.getBytes();
			byteArray.write(b, 0, b.length); // hodnota
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Password (with the ""-prefix) and profile, both through charsetEncode.
	 */
	public void setProfile(int deviceNumber, String password, String profile) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ù');
			byte[] b = charsetEncode(""+password); 
			byteArray.write(b, 0, b.length); // heslo
			byteArray.write(0);
			b = charsetEncode(profile);
			byteArray.write(b, 0, b.length); // cislo profilu
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * A single getBytes() field giving the column count as text, for example "40".
	 */
	public void setPRNcolumns(int deviceNumber, String columns) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ø');
			byte[] b = columns.getBytes();
			byteArray.write(b, 0, b.length); // pocet stlpcov
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * The display type goes through getBytes() and the escape sequence through charsetEncode; this
	 * is the printDisplay layout without the text field.
	 */
	public void clearDisplay(int deviceNumber, String displayType, String escSequence) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Æ');
			byte[] b = displayType.getBytes(); 
			byteArray.write(b, 0, b.length); // typ displeja
			byteArray.write(0);
			b = charsetEncode(escSequence);
			byteArray.write(b, 0, b.length); // esc sekvencie
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * The password, VAT and VAT value go through charsetEncode; the reverse constant uses
	 * getBytes().
	 */
	public void setVAT(int deviceNumber, String password, String vat, String vatValue, String reverseConstant) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('¾');
			byte[] b = charsetEncode(password); 
			byteArray.write(b, 0, b.length); // heslo
			byteArray.write(0);
			b = charsetEncode(vat);
			byteArray.write(b, 0, b.length); //DPH
			byteArray.write(0);
			b = charsetEncode(vatValue);
			byteArray.write(b, 0, b.length); //hodnota DPH
			byteArray.write(0);
			b = reverseConstant.getBytes();
			byteArray.write(b, 0, b.length); //reverzna konstanta
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Password through charsetEncode; parameter number and value as plain getBytes() text.
	 */
	public void setParameter(int deviceNumber, String password, String paramNumber, String paramValue) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('½');
			byte[] b = charsetEncode(password); 
			byteArray.write(b, 0, b.length); // heslo
			byteArray.write(0);
			b = paramNumber.getBytes();
			byteArray.write(b, 0, b.length); //cislo parametra
			byteArray.write(0);
			b = paramValue.getBytes();
			byteArray.write(b, 0, b.length); //hodnota parametra
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Password, row number and header text; only the row number skips charsetEncode.
	 */
	public void setHeader(int deviceNumber, String password, String rowNumber, String text) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('¼');
			byte[] b = charsetEncode(password); 
			byteArray.write(b, 0, b.length); // heslo
			byteArray.write(0);
			b = rowNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo riadku
			byteArray.write(0);
			b = charsetEncode(text);
			byteArray.write(b, 0, b.length); // text
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * A single exchange-rate field, sent as the caller's text, so "30.126" is sent unchanged.
	 */
	public void setEuroExchangeRate(int deviceNumber, String exchangeRate) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('²');
			byte[] b = exchangeRate.getBytes();
			byteArray.write(b, 0, b.length); // kurz
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Two-step transfer. First the command frame naming the image and its left spacing, then the
	 * image data as one block sent through blockOut with the last-block flag true. The data is
	 * looked up in graphicHeadersMMC by the same imageNumber string.
	 */
	public void loadGHMMC(int deviceNumber, String imageNumber, String leftSpacing) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ð');
			byte[] b = imageNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo grafiky
			byteArray.write(0);
			b = leftSpacing.getBytes();
			byteArray.write(b, 0, b.length); // lava medzera
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
			// With no stored image for this key, four zero bytes go out instead, so the device
			// still receives the block that follows the command.
			if (graphicHeadersMMC.get(imageNumber) == null) {
				blockOut(new byte[4], true); // empty block
			} else {
				blockOut(graphicHeadersMMC.get(imageNumber), true);
			}
		}
	}
	
	/**
	 * Same two-step transfer as loadGHMMC, but it reads graphicHeadersMMC1 and uses command byte
	 * 'Ò'.
	 */
	public void loadGHMMC1(int deviceNumber, String imageNumber, String leftSpacing) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ò');
			byte[] b = imageNumber.getBytes(); 
			byteArray.write(b, 0, b.length); // cislo grafiky
			byteArray.write(0);
			b = leftSpacing.getBytes();
			byteArray.write(b, 0, b.length); // lava medzera
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
			if (graphicHeadersMMC1.get(imageNumber) == null) {
				blockOut(new byte[4], true); // empty block
			} else {
				blockOut(graphicHeadersMMC1.get(imageNumber), true);
			}
		}
	}
	
	/**
	 * Sends up to imageCount images in one transfer: one frame with the count and all six left
	 * spacings, then one block per image, in number order.
	 */
	public void loadGHNV(int deviceNumber, int imageCount, String leftSpacing1, String leftSpacing2, String leftSpacing3, String leftSpacing4, String leftSpacing5, String leftSpacing6) throws Pegas06FMException {
		synchronized (byteArray) {
			// Slot 0 stays null and slots 1 to imageCount are filled, so the array index equals
			// the image number used as the key.
			byte[][] imageStreams = new byte[7][];
			for (int i = 1; i <= imageCount; i++) {
				// graphicHeadersNV is read with the autoboxed Integer i; a missing entry is
				// replaced by four zero bytes, as in loadGHMMC.
				if (graphicHeadersNV.get(i) == null) {
					imageStreams[i] = new byte[4];
				} else {
					imageStreams[i] = graphicHeadersNV.get(i);
				}
			}
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ñ');
			// The count is sent as decimal text, so 3 becomes the single character '3'.
			byte[] b = (""+imageCount).getBytes();
			byteArray.write(b, 0, b.length); // pocet, ktory sa vlozi
			byteArray.write(0);
			// lave medzery grafik sa posielaju bez oddelovaca
			b = leftSpacing1.getBytes();
			byteArray.write(b, 0, b.length);
			b = leftSpacing2.getBytes();
			byteArray.write(b, 0, b.length);
			b = leftSpacing3.getBytes();
			byteArray.write(b, 0, b.length);
			b = leftSpacing4.getBytes();
			byteArray.write(b, 0, b.length);
			b = leftSpacing5.getBytes();
			byteArray.write(b, 0, b.length);
			b = leftSpacing6.getBytes();
			byteArray.write(b, 0, b.length);
			// A single 0 closes the combined spacing field.
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
			// Blocks follow the frame in order, and only the final one carries true. With
			// imageCount 3 the flags are false, false, true; with imageCount 0 neither loop runs
			// and only the command frame is sent.
			for (int i = 1; i <= imageCount; i++) {
				if (i == imageCount) {
					blockOut(imageStreams[i], true); // posledny blok
				} else {
					blockOut(imageStreams[i], false);
				}
			}
		}
	}

	/**
	 * Two fields, report type and report number, both through getBytes().
	 */
	public void printReport(int deviceNumber, String reportType, String reportNumber) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('P');
			byte[] b = reportType.getBytes(); 
			byteArray.write(b, 0, b.length); // typ 
			byteArray.write(0);
			b = reportNumber.getBytes();
			byteArray.write(b, 0, b.length); // cislo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	public void printJournal(int deviceNumber, String journalType, String journalNumber)	throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Q');
			byte[] b = journalType.getBytes(); 
			byteArray.write(b, 0, b.length); // druh 
			byteArray.write(0);
			b = journalNumber.getBytes();
			byteArray.write(b, 0, b.length); // cisloveta
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Journal type plus a date range, passed through unchanged.
	 */
	public void printStructJournalD(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('W');
			byte[] b = journalType.getBytes();
			byteArray.write(b, 0, b.length); //typ zaznamu
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); // od dna
			byteArray.write(0);
			b = dateTo.getBytes(); 
			byteArray.write(b, 0, b.length); // do dna
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Forwards to printStructJournalD; it takes no lock itself, because the delegate locks
	 * byteArray.
	 */
	public void printJournalStructD(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		printStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
	}
	
	/**
	 * From/to numbers as two getBytes() fields.
	 */
	public void printStructJournalN(int deviceNumber, String numberFrom, String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('X');
			byte[] b = numberFrom.getBytes();
			byteArray.write(b, 0, b.length); //od N-cislo 
			byteArray.write(0);
			b = numberTo.getBytes(); 
			byteArray.write(b, 0, b.length); //do N-cislo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Forwards to printStructJournalN, which does the locking.
	 */
	public void printJournalStructZ(int deviceNumber, String numberFrom, String numberTo) throws Pegas06FMException {
		printStructJournalN(deviceNumber, numberFrom, numberTo);
	}
	
	/**
	 * Overrides the superclass version. It sends one getBytes() field, so a null paragonSn throws
	 * here, unlike getStructJournalSN, which turns null into "null".
	 */
	@Override
	public void printStructJournalSN(int deviceNumber, String paragonSn) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Y'); 
			byte[] b = paragonSn.getBytes();
			byteArray.write(b, 0, b.length); //SN-cislo 
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Overrides the superclass version by forwarding to printStructJournalSN.
	 */
	@Override
	public void printJournalStructU(int deviceNumber, String paragonSn) throws Pegas06FMException {
		printStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * Overrides the superclass version; a single password field through charsetEncode, under
	 * command byte 'R'.
	 */
	@Override
	public void printYearlyClosure(int deviceNumber, String password)	throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('R');
			byte[] b = charsetEncode(password);
			byteArray.write(b, 0, b.length); //heslo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	public String getJournal(int deviceNumber, String journalType, String journalNumber) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u009f');
			byte[] b = journalType.getBytes(); 
			byteArray.write(b, 0, b.length); // druh
			byteArray.write(0);
			b = journalNumber.getBytes();
			byteArray.write(b, 0, b.length); // cisloveta
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}

	public String getStructJournalD(int deviceNumber, String journalType, String dateFrom,	String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u0097');
			byte[] b = journalType.getBytes();
			byteArray.write(b, 0, b.length); //typ zaznamu
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); // od dna
			byteArray.write(0);
			b = dateTo.getBytes();
			byteArray.write(b, 0, b.length); // do dna
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}
	
	/**
	 * Forwards to getStructJournalD and returns its string unchanged.
	 */
	public String getJournalStructD(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		return getStructJournalD(deviceNumber, journalType, dateFrom, dateTo);
	}
	
	/**
	 * Three fields: a document id and a from/to pair of numbers, all through getBytes().
	 */
	public void printJournalStructZ1(int deviceNumber, String docId, String numberFrom, String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('[');
			byte[] b = docId.getBytes();
			byteArray.write(b, 0, b.length); //# id dokladu
			byteArray.write(0);
			b = numberFrom.getBytes(); 
			byteArray.write(b, 0, b.length); //# od Z-cislo
			byteArray.write(0);
			b = numberTo.getBytes();
			byteArray.write(b, 0, b.length); //# do Z-cislo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	public String getJournalStructD1(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u009a');
			byte[] b = journalType.getBytes();
			byteArray.write(b, 0, b.length); //typ zaz
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); //# od dna
			byteArray.write(0);
			b = dateTo.getBytes();
			byteArray.write(b, 0, b.length); //# do dna
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}
	
	public String getJournalStructZ1(int deviceNumber, String docId, String numberFrom, String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u009b');
			byte[] b = docId.getBytes();
			byteArray.write(b, 0, b.length); //# id dokladu
			byteArray.write(0);
			b = numberFrom.getBytes();
			byteArray.write(b, 0, b.length); //# od Z-cislo
			byteArray.write(0);
			b = numberTo.getBytes();
			byteArray.write(b, 0, b.length); //# do Z-cislo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}
	
	/**
	 * Same fields as getJournalStructD1, but sent through dataOut, so no reply string is returned.
	 */
	public void printJournalStructD1(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Z');
			byte[] b = journalType.getBytes();
			byteArray.write(b, 0, b.length); //typ zaz
			byteArray.write(0);
			b = dateFrom.getBytes();
			byteArray.write(b, 0, b.length); //# od dna
			byteArray.write(0);
			b = dateTo.getBytes();
			byteArray.write(b, 0, b.length); //# do dna
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Password and day count, both through charsetEncode, so the count is encoded the same way as
	 * the text fields.
	 */
	public void setDeltaSI(int deviceNumber, String password, String days) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Ú');
			byte[] b = charsetEncode(password); //heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			b = charsetEncode(days);
			byteArray.write(b, 0, b.length); //pocet dni
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Same layout as setDeltaSI under command byte 'ù'.
	 */
	public void inspectionE1(int deviceNumber, String password, String days) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('ù');
			byte[] b = charsetEncode(password); //heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			b = charsetEncode(days);
			byteArray.write(b, 0, b.length); //pocet dni
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * Password and display value, both through charsetEncode.
	 */
	public void setDispF(int deviceNumber, String password, String display) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('Û');
			byte[] b = charsetEncode(password); //heslo
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			b = charsetEncode(display); //displej
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}
	
	/**
	 * A single speed field through charsetEncode; setPrinterType sends its speed through
	 * getBytes() instead.
	 */
	public void setPRNBd(int deviceNumber, String speed) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('´');
			byte[] b = charsetEncode(speed); //rychlost
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	public String getStructJournalN(int deviceNumber, String numberFrom, String numberTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u0098');
			byte[] b = numberFrom.getBytes();
			byteArray.write(b, 0, b.length); //od N-cislo 
			byteArray.write(0);
			b = numberTo.getBytes(); 
			byteArray.write(b, 0, b.length); //do N-cislo
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}
	
	/**
	 * Forwards to getStructJournalN.
	 */
	public String getJournalStructZ(int deviceNumber, String numberFrom, String numberTo) throws Pegas06FMException {
		return getStructJournalN(deviceNumber, numberFrom, numberTo);
	}
	
	/**
	 * Overrides the superclass version. paragonSn is prefixed with "", so null is sent as "null"
	 * instead of throwing; the reply is returned through blockGet.
	 */
	@Override
	public String getStructJournalSN(int deviceNumber, String paragonSn) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u0099'); 
			byte[] b = (""+paragonSn).getBytes();
			byteArray.write(b, 0, b.length); 
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}
	
	/**
	 * Overrides the superclass version by forwarding to getStructJournalSN.
	 */
	@Override
	public String getJournalStructU(int deviceNumber, String paragonSn) throws Pegas06FMException {
		return getStructJournalSN(deviceNumber, paragonSn);
	}

	/**
	 * journalType goes through getBytes() and throws on null; both dates are prefixed with "", so
	 * a null date is sent as the text "null".
	 */
	public String getJournalFATD1(int deviceNumber, String journalType, String dateFrom, String dateTo) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('\u00a0');
			byte[] b = journalType.getBytes();
			byteArray.write(b, 0, b.length); //typ zaz
			byteArray.write(0);
			b = (""+dateFrom).getBytes();
			byteArray.write(b, 0, b.length); //# od dna
			byteArray.write(0);
			b = (""+dateTo).getBytes();
			byteArray.write(b, 0, b.length); //# do dna
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}

	/**
	 * Writes the reply to the getJournal request into journalFile instead of returning it. Any
	 * file problem becomes a Pegas06FMException: -10200 when the file cannot be opened, -10201 for
	 * other I/O failures.
	 */
	public void saveJournalToFile(int deviceNumber, String journalType, String journalNumber, String journalFile) throws Pegas06FMException {
		synchronized (byteArray) {
			try {
				// The file is opened before the frame is built, so a bad path fails with -10200
				// before anything is sent to the device. A FileOutputStream created this way
				// creates the file or truncates an existing one at once.
				FileOutputStream fos = new FileOutputStream(journalFile);
				byteArray.reset();
				byteArray.write('\u001c');
				byteArray.write(deviceNumber);
				byteArray.write('\u009f');
				byte[] b = journalType.getBytes(); 
				byteArray.write(b, 0, b.length); // druh 
				byteArray.write(0);
				b = journalNumber.getBytes();
				byteArray.write(b, 0, b.length); // cisloveta
				byteArray.write(0);
				byteArray.write(4);
				byte[] data = byteArray.toByteArray();
				// The inner finally closes the file even when saveBlockToFile or flush throws;
				// that exception then reaches the outer catch clauses.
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
	 * Two fields, print flag and id, both sent as text through getBytes().
	 */
	public void freeID(int deviceNumber, String print, String freeId) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('8');
			byte[] b = print.getBytes(); 
			byteArray.write(b, 0, b.length); // tlac 
			byteArray.write(0);
			b = freeId.getBytes(); 
			byteArray.write(b, 0, b.length); // ID
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

	/**
	 * Password through charsetEncode and page through getBytes(). saveBCKP encodes page with
	 * charsetEncode, so the two can send different bytes for non-ASCII page text.
	 */
	public String getBCKP(int deviceNumber, String password, String page) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('y');
			byte[] b = charsetEncode(password); 
			byteArray.write(b, 0, b.length); //heslo
			byteArray.write(0);
			b = page.getBytes(); 
			byteArray.write(b, 0, b.length); // stranka kuponu 
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			return blockGet(data).toString();
		}
	}

	/**
	 * Same request as getBCKP, but the reply goes into filename through saveBlockToFile. The file
	 * handling and error codes match saveJournalToFile: -10200 when opening fails, -10201 for
	 * other I/O errors.
	 */
	public void saveBCKP(int deviceNumber, String password, String page, String filename) throws Pegas06FMException {
		synchronized (byteArray) {
			try {
				FileOutputStream fos = new FileOutputStream(filename);
				byteArray.reset();
				byteArray.write('\u001c');
				byteArray.write(deviceNumber);
				byteArray.write('y');
				byte[] b = charsetEncode(password); 
				byteArray.write(b, 0, b.length); // heslo 
				byteArray.write(0);
				b = charsetEncode(page);
				byteArray.write(b, 0, b.length); // stranka kuponu
				byteArray.write(0);
				byteArray.write(4);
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
				throw new Pegas06FMException(-10201);			}
		}
	}

	/**
	 * Password through charsetEncode and device through getBytes(); the frame is sent with
	 * dataOut, so nothing is returned.
	 */
	public void testPegasFM(int deviceNumber, String password, String device) throws Pegas06FMException {
		synchronized (byteArray) {
			byteArray.reset();
			byteArray.write('\u001c');
			byteArray.write(deviceNumber);
			byteArray.write('z');
			byte[] b = charsetEncode(password); 
			byteArray.write(b, 0, b.length); // heslo 
			byteArray.write(0);
			b = device.getBytes();
			byteArray.write(b, 0, b.length);
			byteArray.write(0);
			byteArray.write(4);
			byte[] data = byteArray.toByteArray();
			dataOut(data);
		}
	}

}
