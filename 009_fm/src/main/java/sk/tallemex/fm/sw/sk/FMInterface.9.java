package sk.tallemex.fm.sw.sk;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289 {
	protected Properties setup = new Properties();
	private Map<Float, String> vatTable = new HashMap<Float, String>();
	private StringBuilder paragon = new StringBuilder();
	private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
	private String itemFormatLong;
	private String itemFormatShort;
	protected FileOutputStream fosElj = null;
	private SerialDriver serial;
	protected Fm fm = null;
	
	private int lastFmState;
	
	private Number[] spoluX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
	private Number[] spoluZaokX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
	private Number[] zakladDaneX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
	private Number[] danX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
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
	
	@Override
	public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit)
			throws Exception {
		try {
			// Only state 4 accepts a void; any other state returns 52 and nothing is printed or
			// counted. A PrinterException anywhere below returns 48.
			if (fm.getFmState() != 4) return 52L;
			
			// An unknown rate throws instead of returning a code. The check runs before printing,
			// so nothing reaches the paper for an unmapped rate.
			if (! vatTable.containsKey(vat.floatValue())) throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vat + "]");
			String vatChar = vatTable.get(vat.floatValue()); 
			
			BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
			BigDecimal amountNumber = amount.negate().getBigDecimal();
			
			// Forces at least two decimals on the price and three on the quantity, e.g. 2 ->
			// "2.00" and 1.5 -> "1.500". Larger scales are kept as they are.
			if (unitPriceNumber.scale() < 2) unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (amountNumber.scale() < 3) amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
			
			Object[] args = new Object[] {commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(),
					 					  totalPrice.negate().getBigDecimal(), vatChar, unit};
			
			// The long layout is used when the name would overflow 20 characters or the quantity
			// is anything other than exactly one.
			if (commodityName.length() > 20 || amount.compareTo(Number.ONE) != 0) {
				print(String.format(itemFormatLong, args));
			} else {
				print(String.format(itemFormatShort, args));
			}
			
			// Buckets 0..4 follow VAT rates A..E by float equality. A rate matching none of them
			// still updates the totals below but no bucket.
			if (fm.getVatA().floatValue() == vat.floatValue()) {
				spoluX[0] = spoluX[0].subtract(totalPrice);
			} else if (fm.getVatB().floatValue() == vat.floatValue()) {
				spoluX[1] = spoluX[1].subtract(totalPrice);
			} else if (fm.getVatC().floatValue() == vat.floatValue()) {
				spoluX[2] = spoluX[2].subtract(totalPrice);
			} else if (fm.getVatD().floatValue() == vat.floatValue()) {
				spoluX[3] = spoluX[3].subtract(totalPrice);
			} else if (fm.getVatE().floatValue() == vat.floatValue()) {
				spoluX[4] = spoluX[4].subtract(totalPrice);
			}

			xVoidCounter ++;
			// The void amount is kept positive while the running totals are reduced by it.
			xVoidAmount = xVoidAmount.add(totalPrice);
			
			xGt2 = xGt2.subtract(totalPrice);
			xGt3 = xGt3.subtract(totalPrice);

			totalPriceX = totalPriceX.subtract(totalPrice);
			calculateVat(totalPriceX);

			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}
	
	@Override
	public long subtotal(String description, Number subtotal, int type) throws Exception {
		try {
			if (fm.getFmState() != 4) return 52L;
			// Prints only the running total at two decimals.
			print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));
			
			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}
	
	@Override
	public long subtotalDiscount(String text, Number discount) throws Exception {
		try {
			if (fm.getFmState() != 4) return 52L;
			// %-24s pads but never truncates, so longer text is cut here to keep the columns
			// aligned.
			if (text.length() > 24) text = text.substring(0, 24);
			
			print(String.format(discountFormatSetting, text, discount.toString(2), ""));

			// Vypocitam danovy zaklad zlavy/prirazky
			int max = 0;
			// Finds the last VAT bucket with a non-zero sum. That bucket later absorbs the
			// rounding remainder.
			for (int i = 0; i < 5; i++) {
				if (spoluX[i].compareTo(Number.ZERO) != 0) {
					max = i;
				}
			}
			
			Number sum = discount;
			// Splits the discount across buckets in proportion to their share and rounds each
			// share to 2 decimals. The last non-zero bucket gets what is left, so the shares add
			// up exactly to the discount. Example: buckets 60 and 40, total 100, discount -10:
			// bucket 0 gets -6.00 -> 54, and bucket 1 gets the remaining -4 -> 36. If every bucket
			// is zero, max stays 0 and the whole amount goes to bucket 0 without any division.
			for (int i = 0; i < 5; i++) {
				if (max == i) {
					spoluX[i] = spoluX[i].add(sum);
					break;
				}
				Number d = spoluX[i].divide(totalPriceX).multiply(discount).round(2); 
				spoluX[i] = spoluX[i].add(d);
				sum = sum.subtract(d);
			}
			
			// A negative value counts as a discount, stored as a positive magnitude. Zero or
			// positive counts as an addition.
			if (discount.compareTo(Number.ZERO) < 0) {
				xDiscountSubtotalCounter ++;
				xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(discount.negate());
			} else {
				xAdditionSubtotalCounter ++;
				xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(discount);
			} 
			
			xGt2 = xGt2.add(discount);
			xGt3 = xGt3.add(discount);
			
			totalPriceX = totalPriceX.add(discount);
			calculateVat(totalPriceX);

			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}
	
	@Override
	public boolean isSubtotalEmulated() {
		return false;
	}
	
	
	@Override
	public long destroyParagon(String description) throws Exception {
		try {
			if (fm.getFmState() != 4) return 52L;
			print(getLocalizedString("paragon.canceled"));
			print(description);
			cutParagon(true);
			paragon = new StringBuilder();
			
			// Cancelling moves the device from state 4 to state 2.
			fm.setFmState(2);
			
			fm.addZ1DestroyedParagonCounter(1);
			// These must run before clearXTax, which zeroes totalPriceX.
			fm.addZ1DestroyedParagonAmount(totalPriceX);
			
			fm.addZ2DestroyedParagonCounter(1);
			fm.addZ2DestroyedParagonAmount(totalPriceX);
			
			fm.save();

			clearXTax();
			
			Paragon journal = new Paragon();
			journal.setActionType(4);
			// The paragon count is not advanced here, so the journal entry carries count + 1.
			journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}

	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {
		try {
			if (fm.getFmState() != 8) return 52L;
			print("!!! " + getLocalizedString("internal_document.end") + " !!!");
			cutParagon(true);
			// Appends the printed text to the caller's buffer, and the whole buffer, including
			// anything it held before, is written to the journal file.
			elj.append(paragon);
			paragon = new StringBuilder();
			fm.setFmState(lastFmState);
			fm.save();
			
			if (fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}

	@Override
	public long openInternalDocument(boolean fullHeader) throws Exception {
		try {
			// No state check is made here. The current state is saved so that
			// closeInternalDocument can restore it.
			lastFmState = fm.getFmState();
			print("!!! " + getLocalizedString("internal_document.begin") + " !!!");
			if (fullHeader) {
				String[] line = fm.getHeader().split("\n");
				for (int i = 0; i < line.length; i++) {
					print(line[i]);
				}
			}
			fm.setFmState(8);
			fm.save();
			
			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}

	@Override
	public long printInternalDocumentText(String text) throws Exception {
		try {
			if (fm.getFmState() != 8) return 52L;
			print(text);
			
			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}
	
	@Override
	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// Reports are only produced in state 2. An unrecognised code returns 0 with nothing
		// appended.
		if (fm.getFmState() != 2) return 52L;
		// Yields the date and the time as two semicolon-separated fields for the E51 record.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
		
		// X01 is built from the Z1 counters and X02 from the Z2 counters. Each record ends with
		// CRLF.
		if (reportCode.equals("X01")) {
			// E31;SN;ICO;IC_DPH;PRE_SYSTEM
			data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
			data.append("\r\n");
			
			// E11;Z-UZAVIERKA;X-UZAVIERKA 
			data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
			data.append("\r\n");
			
			// 011;GT1;GT2;GT3
			data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
			data.append("\r\n");
			
			// 131;SAZBA DPH;OBRAT(S DPH);DAN;ZDANITELNE PLNENIE
			data.append("131;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ1VatAObrat().toString() + ";" + fm.getZ1VatADan().toString() + ";" + fm.getZ1VatAZdan().toString());
			data.append("\r\n");
			data.append("132;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ1VatBObrat().toString() + ";" + fm.getZ1VatBDan().toString() + ";" + fm.getZ1VatBZdan().toString());
			data.append("\r\n");
			data.append("133;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ1VatCObrat().toString() + ";" + fm.getZ1VatCDan().toString() + ";" + fm.getZ1VatCZdan().toString());
			data.append("\r\n");
			data.append("134;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ1VatDObrat().toString() + ";" + fm.getZ1VatDDan().toString() + ";" + fm.getZ1VatDZdan().toString());
			data.append("\r\n");
			data.append("135;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ1VatEObrat().toString() + ";" + fm.getZ1VatEDan().toString() + ";" + fm.getZ1VatEZdan().toString());
			data.append("\r\n");
			
			// 1A2;AL1;~AC1;AL2;~AC2;PK1;~PC1;PK2;~PC2
			data.append("1A2'" + fm.getZ1AdditionAmount().toString() + ";" + fm.getZ1AdditionCounter() + ";" + fm.getZ1DiscountAmount().toString() + ";" + fm.getZ1DiscountCounter() + ";" +
						  fm.getZ1AdditionSubtotalAmount().toString() + ";" + fm.getZ1AdditionSubtotalCounter() + ";" +
						  fm.getZ1DiscountSubtotalAmount().toString() + ";" + fm.getZ1DiscountSubtotalCounter());
			data.append("\r\n");
			
			// 1B2;PL1;~PC1;PV1;~PV1;~PA1;~PA1C;OZ1;~OZ1C
			data.append("1B2;" + fm.getZ1VoidAmount().toString() + ";" + fm.getZ1VoidCounter() + ";" + fm.getZ1ReturnAmount().toString() + ";" + fm.getZ1ReturnCounter() + ";" +
						  fm.getZ1DestroyedParagonAmount().toString() + ";" + fm.getZ1DestroyedParagonCounter() + ";" +
						  fm.getZ1RoundingAmount().toString() + ";" + fm.getZ1RoundingCounter());
			data.append("\r\n");
			
			// E21;POCET
			data.append("E21;" + (fm.getZ1ParagonCount() + 1));
			data.append("\r\n");
			
			// E51;PRE_DATE;PRE_TIME
			data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
			data.append("\r\n");
		} else if (reportCode.equals("X02")) {
			// E31;SN;ICO;IC_DPH;PRE_SYSTEM
			data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
			data.append("\r\n");
			
			// E11;Z-UZAVIERKA;X-UZAVIERKA 
			data.append("E11;" + fm.getZ2ClosureCount() + ";" + fm.getZ2ClosureCount());
			data.append("\r\n");
			
			// 011;GT1;GT2;GT3
			data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
			data.append("\r\n");
			
			// 141;SAZBA DPH;OBRAT(S DPH);DAN;ZDANITELNE PLNENIE
			data.append("141;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ2VatAObrat().toString() + ";" + fm.getZ2VatADan().toString() + ";" + fm.getZ2VatAZdan().toString());
			data.append("\r\n");
			data.append("142;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ2VatBObrat().toString() + ";" + fm.getZ2VatBDan().toString() + ";" + fm.getZ2VatBZdan().toString());
			data.append("\r\n");
			data.append("143;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ2VatCObrat().toString() + ";" + fm.getZ2VatCDan().toString() + ";" + fm.getZ2VatCZdan().toString());
			data.append("\r\n");
			data.append("144;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ2VatDObrat().toString() + ";" + fm.getZ2VatDDan().toString() + ";" + fm.getZ2VatDZdan().toString());
			data.append("\r\n");
			data.append("145;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ2VatEObrat().toString() + ";" + fm.getZ2VatEDan().toString() + ";" + fm.getZ2VatEZdan().toString());
			data.append("\r\n");
			
			// 1A3;AL1;~AC1;AL2;~AC2;PK1;~PC1;PK2;~PC2
			data.append("1A3'" + fm.getZ2AdditionAmount().toString() + ";" + fm.getZ2AdditionCounter() + ";" + fm.getZ2DiscountAmount().toString() + ";" + fm.getZ2DiscountCounter() + ";" +
						  fm.getZ2AdditionSubtotalAmount().toString() + ";" + fm.getZ2AdditionSubtotalCounter() + ";" +
						  fm.getZ2DiscountSubtotalAmount().toString() + ";" + fm.getZ2DiscountSubtotalCounter());
			data.append("\r\n");
			
			// 1B3;PL1;~PC1;PV1;~PV1;~PA1;~PA1C;OZ1;~OZ1C
			data.append("1B3;" + fm.getZ2VoidAmount().toString() + ";" + fm.getZ2VoidCounter() + ";" + fm.getZ2ReturnAmount().toString() + ";" + fm.getZ2ReturnCounter() + ";" +
						  fm.getZ2DestroyedParagonAmount().toString() + ";" + fm.getZ2DestroyedParagonCounter() + ";" +
						  fm.getZ2RoundingAmount().toString() + ";" + fm.getZ2RoundingCounter());
			data.append("\r\n");
			
			// E21;POCET
			data.append("E21;" + (fm.getZ2ParagonCount() + 1));
			data.append("\r\n");
			
			// E51;PRE_DATE;PRE_TIME
			data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
			data.append("\r\n");
		}

		return 0L;
	}

	private void cutParagon(boolean journalIt) throws Exception {
		// Feeds six empty lines before cutting. These lines are journalled when journalIt is true.
		for (int i = 1; i < 7; i++) {
			print("", journalIt);
		}
		// ESC i: cut the paper
		if (! setup.getBooleanProperty("PrinterEmulation", false)) this.serial.send(new byte[] {0x1B, 0x69, 0x00});
	}
	
	/**
	 * Resets every per-paragon accumulator. The arrays are zeroed in place rather than replaced.
	 */
	private void clearXTax() {
		xGt1 = Number.ZERO;
		xGt2 = Number.ZERO;
		xGt3 = Number.ZERO;
		totalPriceX = Number.ZERO;
		for (int i = 0; i < spoluX.length; i++) spoluX[i] = Number.ZERO;
		for (int i = 0; i < spoluZaokX.length; i++) spoluZaokX[i] = Number.ZERO;
		for (int i = 0; i < zakladDaneX.length; i++) zakladDaneX[i] = Number.ZERO;
		for (int i = 0; i < danX.length; i++) danX[i] = Number.ZERO;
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
		// States 0 and 1 count as a closed day; every other state counts as opened.
		if (fm.getFmState() == 0) return false;
		if (fm.getFmState() == 1) return false;
		return true;
	}
	
	@Override
	public boolean isTrainingMode() throws Exception {
		return fm.isTraining();
	}

	@Override
	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		// The currency and rate may only change while the day is not opened, i.e. in state 0 or 1.
		if (fm.getFmState() != 1 && fm.getFmState() != 0) return 52L;
		fm.setEuro(euro);
		fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
		fm.save();
		return 0L;
	}
}
