/*
 * Records what the POS sends to the fiscal printer, as short text lines in the shared list calls,
 * so tests can compare them with an expected list. Most recorded calls then go on to the demo
 * driver it extends, so the POS gets that driver's normal result. Receipt lines, discounts,
 * interval reports and the journal-medium calls return getOkStatus() and never reach the demo
 * driver. install() builds the driver and registers it with ERPSingleton. Tests read or clear
 * calls between receipts. Amounts are written with a fixed number of decimals, and any comma
 * becomes a dot, so the expected strings do not depend on the decimal separator.
 */
package controller.shopper;

import general.ERPSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;

/**
 * The demo FM driver as a printer that keeps, in calls, what the POS hands it: receipt payments,
 * copies, day opening, closures and interval reports. Like the sw.sk printers it has a training
 * mode and interval reports (FMInterface289).
 */
class RecordingFm extends sk.tallemex.fm.demo.FMInterface implements FMInterface289 {

	/**
	 * The list is synchronized because the POS may call the driver from its own worker threads
	 * while the test thread reads or clears the list.
	 */
	final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The currency code is set before ERPSingleton.setFM, so the POS never sees this driver
	 * without it. The returned instance gives the test its calls list.
	 */
	static RecordingFm install() {
		RecordingFm fm = new RecordingFm();
		fm.setCurrencyCode(" Sk");
		ERPSingleton.setFM(fm);
		return fm;
	}

	@Override
	public long OpenDay(boolean trainingMode) throws Exception {
		// For example, OpenDay(true) records "open day training".
		calls.add("open day" + (trainingMode ? " training" : ""));
		return super.OpenDay(trainingMode);
	}

	@Override
	public long itemDepositeInDrawer(Integer fmId, String name, sk.tallemex.math.Number sum) throws Exception {
		// A sum of 10 is recorded as "cash in 10.00".
		calls.add("cash in " + sum.toString(2).replace(',', '.'));
		return super.itemDepositeInDrawer(fmId, name, sum);
	}

	@Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pokladna, String header,
			sk.tallemex.fm.holder.Customer customer) throws Exception {
		calls.add("receipt" + (training ? " training" : ""));
		return super.openParagon(training, refundAsset, receiptNumber, referent, pokladna, header, customer);
	}

	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer,
			StringBuilder elj) throws Exception {
		// Each payment adds one entry, in list order: its name, then its amount with two decimals,
		// for example "<name> 10.00".
		for (Payment p : payments)
			calls.add(p.getPaymentName() + " " + p.getPayment().toString(2).replace(',', '.'));
		// returnPayment may be null, and then nothing is added. When it is set, its amount is
		// written as it stands, so change comes out negative, for example "return -4.50".
		if (returnPayment != null)
			calls.add("return " + returnPayment.getPayment().toString(2).replace(',', '.'));
		// The entries are added before the demo driver is called, so they are kept even if that
		// call throws.
		return super.closeParagon(payments, returnPayment, description, printVATType, footer, elj);
	}

	/** When set, the receipt's lines (sale, void, refund, container, discounts) are kept in calls too. */
	boolean items;

	/** A receipt line as "kind name amount total". */
	private long item(String kind, String name, sk.tallemex.math.Number amount, sk.tallemex.math.Number total) {
		// Lines are kept only while items is set. The amount has three decimals and the total has
		// two, so three milks for 6 become "sale Mlieko 3.000 6.00".
		if (items)
			calls.add(kind + " " + name + " " + amount.toString(3).replace(',', '.') + " " + total.toString(2).replace(',', '.'));
		// The status is returned directly, so receipt lines never reach the demo driver.
		return getOkStatus();
	}

	@Override
	public long itemSale(String code, String name, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
			sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) {
		// The four line kinds differ only in the word they pass. Code, prices, VAT and unit are
		// ignored.
		return item("sale", name, amount, totalPrice);
	}

	@Override
	public long itemVoid(String code, String name, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
			sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) {
		return item("void", name, amount, totalPrice);
	}

	@Override
	public long itemReturn(String code, String name, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
			sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) {
		return item("refund", name, amount, totalPrice);
	}

	@Override
	public long containerReturn(String code, String name, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice,
			sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) {
		return item("container", name, amount, totalPrice);
	}

	@Override
	public long itemDiscount(String text, sk.tallemex.math.Number discount, sk.tallemex.math.Number vat) {
		// The discount is kept with two decimals, and only while items is set.
		if (items)
			calls.add("discount " + text + " " + discount.toString(2).replace(',', '.'));
		return getOkStatus();
	}

	@Override
	public long subtotalDiscount(String text, sk.tallemex.math.Number discount) {
		if (items)
			calls.add("subtotal discount " + text + " " + discount.toString(2).replace(',', '.'));
		return getOkStatus();
	}

	@Override
	public long repeatedPrintLastParagon() throws Exception {
		// Each reprint request adds "copy" before the demo driver reprints.
		calls.add("copy");
		return super.repeatedPrintLastParagon();
	}

	@Override
	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
		// "Z1" is recorded for the daily closure, and "Z2" for the monthly one.
		calls.add("Z1");
		return super.dailyClosure(elj, data);
	}

	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {
		calls.add("Z2");
		return super.monthlyClosure(elj);
	}

	@Override
	public long yearlyClosure(StringBuilder elj) throws Exception {
		calls.add("yearly");
		return super.yearlyClosure(elj);
	}

	@Override
	public boolean isTrainingModeSupported() {
		// Returning true lets the POS run receipts and day opening in training mode on this
		// driver.
		return true;
	}

	@Override
	public long printIntervalReportFMN(int fmnFrom, int fmnTo, int flags) throws Exception {
		// For example, numbers 1 to 5 with flags 0 give "interval 1-5 0". Nothing is printed.
		calls.add("interval " + fmnFrom + "-" + fmnTo + " " + flags);
		return getOkStatus();
	}

	@Override
	public long printIntervalReportFMD(Date dateFrom, Date dateTo, int flags) throws Exception {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads. It uses day, month and year, then hours and minutes, in the default time zone.
		SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy HH:mm");
		calls.add("interval " + f.format(dateFrom) + "-" + f.format(dateTo) + " " + flags);
		return getOkStatus();
	}

	@Override
	public long initEljMedium() throws Exception {
		// The electronic-journal calls succeed without doing anything, and the elj builder is left
		// untouched.
		return getOkStatus();
	}

	@Override
	public long closeEljMedium() throws Exception {
		return getOkStatus();
	}

	@Override
	public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception {
		return getOkStatus();
	}
}
