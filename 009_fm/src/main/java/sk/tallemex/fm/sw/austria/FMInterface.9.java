package sk.tallemex.fm.sw.austria;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface{

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	protected Properties setup = new Properties();
	private StringBuilder        paragon = new StringBuilder();

	/**
	 * The line is 40 characters wide: 24 for left-aligned text, a space, 11 for the right-aligned
	 * amount, a space and 3 for a trailing column.
	 */
	private String discountFormatSetting = "%1$-24s %2$11s %3$3s";

	protected FileOutputStream fosElj = null;	
	protected SerialDriver serial;

	/**
	 * Persistent data
	 */
	protected Fm        fm   = null;
	private int lastFmState;

	private Number[] spoluX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number[] spoluZaokX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number[] zakladDaneX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number[] danX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number  xGt1                  = Number.ZERO;
	private Number  xGt2                  = Number.ZERO;
	private Number  xGt3                  = Number.ZERO;
	private Number  totalPriceX            = Number.ZERO;
	private int     xVoidCounter          = 0;
	private Number  xVoidAmount           = Number.ZERO;
	private int     xReturnCounter        = 0;
	private Number  xReturnAmount         = Number.ZERO;
	private int     xDiscountCounter      = 0;
	private Number  xDiscountAmount       = Number.ZERO;
	private int     xDiscountSubtotalCounter      = 0;
	private Number  xDiscountSubtotalAmount       = Number.ZERO;
	private int     xAdditionCounter      = 0;
	private Number  xAdditionAmount       = Number.ZERO;
	private int     xAdditionSubtotalCounter      = 0;
	private Number  xAdditionSubtotalAmount       = Number.ZERO;

	@Override
	public long subtotalDiscount(String subtotalDiscountText, Number subtotalDiscountAmount)
			throws Exception {

		try {
			// Discounts are only accepted in state 4. Any other state returns 52, and a printer
			// failure returns 48.
			if (fm.getFmState() != 4) {
				return 52L;
			}

			// Cut to 24 characters so the text fits the first column of discountFormatSetting.
			if (subtotalDiscountText.length() > 24) {
				subtotalDiscountText = subtotalDiscountText.substring(0, 24);
			}

			print(String.format(discountFormatSetting, subtotalDiscountText,
					subtotalDiscountAmount.toString(2), ""));

			// max is the index of the last non-zero row. If every row is zero, max stays 0 and row
			// 0 takes the whole amount. Zero rows before max get a share of zero.
			int i = 0, max = 0;
			for (i = 0; i < 5; i++) {
				if (spoluX[i].compareTo(Number.ZERO) != 0) {
					max = i;
				}
			}
			Number gtDiffNeed = subtotalDiscountAmount;
			Number gtRowNeed;

			// spread the discount proportionally; the last used row takes the remainder
			for (i = 0; i < 5; i++) {
				if (max == i) {
					spoluX[i] = spoluX[i].add(gtDiffNeed);
					break;
				} else {
					// A row's share is its fraction of the pre-discount total times the discount,
					// rounded to 2 places. For example, rows 10, 10 and 10 (total 30) with a
					// discount of -1 give -0.33 and -0.33, and the last row takes the remaining
					// -0.34. The shares therefore always add up to exactly the discount.
					gtRowNeed = spoluX[i].divide(totalPriceX)
							.multiply(subtotalDiscountAmount).round(2);
					spoluX[i] = spoluX[i].add(gtRowNeed);
					gtDiffNeed = gtDiffNeed.subtract(gtRowNeed);
				}
			}

			// The sign decides the bucket: a negative amount is counted as a subtotal discount and
			// stored as a positive value. Zero or a positive amount is counted as an addition.
			if (subtotalDiscountAmount.compareTo(Number.ZERO) < 0) {
				xDiscountSubtotalCounter++;
				xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(subtotalDiscountAmount.negate());
			} else {
				xAdditionSubtotalCounter++;
				xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(subtotalDiscountAmount);
			}
			xGt2 = xGt2.add(subtotalDiscountAmount);
			xGt3 = xGt3.add(subtotalDiscountAmount);
			// totalPriceX must only change after the distribution loop, because the loop divides
			// by the total as it was before the discount. calculateVat then works from the updated
			// total.
			totalPriceX = totalPriceX.add(subtotalDiscountAmount);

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
	public long destroyParagon(String message) throws Exception {
		try {
			if (fm.getFmState() != 4) {
				return 52L;
			}

			print(getLocalizedString("paragon.canceled"));
			print(message);

			cutParagon(true);
			paragon = new StringBuilder();

			// Destroying a paragon moves the state from 4 back to 2 and counts it in both Z1 and
			// Z2.
			fm.setFmState(2);
			fm.addZ1DestroyedParagonCounter(1);
			// Both destroyed-paragon amounts have to be recorded before clearXTax resets
			// totalPriceX. Otherwise they would add zero.
			fm.addZ1DestroyedParagonAmount(totalPriceX);
			fm.addZ2DestroyedParagonCounter(1);
			fm.addZ2DestroyedParagonAmount(totalPriceX);
			fm.save();

			clearXTax();

			Paragon p = new Paragon();
			p.setActionType(4);
			// The journal record takes the next paragon number but does not increase the paragon
			// count.
			p.setParagonNumber(fm.getZ1ParagonCount() + 1);
			p.setTime(new Timestamp(System.currentTimeMillis()));
			p.setZ1(fm.getZ1ClosureCount());
			p.setZ2(fm.getZ2ClosureCount());
			p.save();

			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}

	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {

		try {
			if (fm.getFmState() != 8) {
				return 52L;
			}

			// The date pattern is exactly 19 characters, so the padding adds nothing unless the
			// pattern changes.
			print(String.format("%1$-19s", sdf.format(new Date(System.currentTimeMillis()))));
			print("!!! " + getLocalizedString("internal_document.end") + " !!!");
			cutParagon(true);

			elj.append(paragon);
			paragon = new StringBuilder();
			// Restores the state from before openInternalDocument, so an internal document can
			// interrupt another state and return to it.
			fm.setFmState(lastFmState);
			fm.save();

			// A failure to write the journal file is only printed. The method still returns 0, and
			// elj already holds the text.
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
	public long openInternalDocument(boolean printHeader) throws Exception {
		try {
			// The state is saved here so closeInternalDocument can restore it. Opening does not
			// check the current state.
			lastFmState = fm.getFmState();
			print("!!! " + getLocalizedString("internal_document.begin") + " !!!");

			if (printHeader) {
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
			if (fm.getFmState() != 8) {
				return 52L;
			}

			print(text);

			return 0L;
		} catch (PrinterException e) {
			return 48L;
		}
	}

	/**
	 * Builds the text financial report "X01" (Z1 counters) or "X02" (Z2 counters),
	 * one record per line, separated by CRLF.
	 * <pre>
	 *   E31 - serial number, ICO, IC DPH or DIC, DKP
	 *   E11 - closure counts
	 *   011 - GT1, GT2, GT3
	 *   13x/14x - VAT rate, turnover, tax, tax base for rates A to E
	 *   1A2'/1A3' - additions, discounts, subtotal additions, subtotal discounts (amount; count)
	 *   1B2/1B3 - voids, returns, destroyed paragons, rounding (amount; count)
	 *   E21 - next paragon number
	 *   E51 - date and time ddMMyyyy;HHmmss
	 * </pre>
	 */
	@Override
	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// Reports are only built in state 2. Any report code other than X01 or X02 returns 0 and
		// leaves data unchanged.
		if (fm.getFmState() != 2) {
			return 52L;
		} else {

			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy;HHmmss");

			if (reportCode.equals("X01")) {
				StringBuilder s = new StringBuilder();

				// For a VAT payer this field holds IC DPH, and otherwise DIC.
				s.append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";").append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E11;");
				s.append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("011;");
				s.append(fm.getGt1().toString()).append(";").append(fm.getGt2().toString()).append(";").append(fm.getGt3().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("131;");
				// A rate that is not set is printed as 0.00, so the record always has four fields.
				s.append((fm.getVatA() == null ? "0.00" : (Object) fm.getVatA())).append(";").append(fm.getZ1VatAObrat().toString()).append(
				";").append(fm.getZ1VatADan().toString()).append(";").append(fm.getZ1VatAZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("132;");
				s.append((fm.getVatB() == null ? "0.00" : (Object) fm.getVatB())).append(";").append(fm.getZ1VatBObrat().toString()).append(
				";").append(fm.getZ1VatBDan().toString()).append(";").append(fm.getZ1VatBZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("133;");
				s.append((fm.getVatC() == null ? "0.00" : (Object) fm.getVatC())).append(";").append(fm.getZ1VatCObrat().toString()).append(
				";").append(fm.getZ1VatCDan().toString()).append(";").append(fm.getZ1VatCZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("134;");
				s.append((fm.getVatD() == null ? "0.00" : (Object) fm.getVatD())).append(";").append(fm.getZ1VatDObrat().toString()).append(
				";").append(fm.getZ1VatDDan().toString()).append(";").append(fm.getZ1VatDZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("135;");
				s.append((fm.getVatE() == null ? "0.00" : (Object) fm.getVatE())).append(";").append(fm.getZ1VatEObrat().toString()).append(
				";").append(fm.getZ1VatEDan().toString()).append(";").append(fm.getZ1VatEZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1A2'");
				s.append(fm.getZ1AdditionAmount().toString())
				.append(";").append(fm.getZ1AdditionCounter())
				.append(";").append(fm.getZ1DiscountAmount().toString())
				.append(";").append(fm.getZ1DiscountCounter())
				.append(";").append(fm.getZ1AdditionSubtotalAmount().toString())
				.append(";").append(fm.getZ1AdditionSubtotalCounter())
				.append(";").append(fm.getZ1DiscountSubtotalAmount().toString())
				.append(";").append(fm.getZ1DiscountSubtotalCounter());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1B2;");
				s.append(fm.getZ1VoidAmount().toString()).append(";").append(fm.getZ1VoidCounter()).append(
				";").append(fm.getZ1ReturnAmount().toString()).append(";").append(fm.getZ1ReturnCounter()).append(
				";").append(fm.getZ1DestroyedParagonAmount().toString()).append(";").append(fm.getZ1DestroyedParagonCounter()).append(
				";").append(fm.getZ1RoundingAmount().toString()).append(";").append(fm.getZ1RoundingCounter());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E21;");
				// E21 reports the number the next paragon will get, which is the count plus one.
				s.append(fm.getZ1ParagonCount() + 1);
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E51;");
				s.append(dateFormat.format(new Date(System.currentTimeMillis())));
				data.append(s.toString());
				data.append("\r\n");

			} else if (reportCode.equals("X02")) {
				StringBuilder s = new StringBuilder();

				s.append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";").append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E11;");
				s.append(fm.getZ2ClosureCount()).append(";").append(fm.getZ2ClosureCount());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("011;");
				s.append(fm.getGt1().toString()).append(";").append(fm.getGt2().toString()).append(";").append(fm.getGt3().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("141;");
				s.append((fm.getVatA() == null ? "0.00" : (Object) fm.getVatA())).append(";").append(fm.getZ2VatAObrat().toString()).append(
				";").append(fm.getZ2VatADan().toString()).append(";").append(fm.getZ2VatAZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("142;");
				s.append((fm.getVatB() == null ? "0.00" : (Object) fm.getVatB())).append(";").append(fm.getZ2VatBObrat().toString()).append(
				";").append(fm.getZ2VatBDan().toString()).append(";").append(fm.getZ2VatBZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("143;");
				s.append((fm.getVatC() == null ? "0.00" : (Object) fm.getVatC())).append(";").append(fm.getZ2VatCObrat().toString()).append(
				";").append(fm.getZ2VatCDan().toString()).append(";").append(fm.getZ2VatCZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("144;");
				s.append((fm.getVatD() == null ? "0.00" : (Object) fm.getVatD())).append(";").append(fm.getZ2VatDObrat().toString()).append(
				";").append(fm.getZ2VatDDan().toString()).append(";").append(fm.getZ2VatDZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("145;");
				s.append((fm.getVatE() == null ? "0.00" : (Object) fm.getVatE())).append(";").append(fm.getZ2VatEObrat().toString()).append(
				";").append(fm.getZ2VatEDan().toString()).append(";").append(fm.getZ2VatEZdan().toString());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1A3'");
				s.append(fm.getZ2AdditionAmount().toString())
				.append(";").append(fm.getZ2AdditionCounter())
				.append(";").append(fm.getZ2DiscountAmount().toString())
				.append(";").append(fm.getZ2DiscountCounter())
				.append(";").append(fm.getZ2AdditionSubtotalAmount().toString())
				.append(";").append(fm.getZ2AdditionSubtotalCounter())
				.append(";").append(fm.getZ2DiscountSubtotalAmount().toString())
				.append(";").append(fm.getZ2DiscountSubtotalCounter());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("1B3;");
				s.append(fm.getZ2VoidAmount().toString()).append(";").append(fm.getZ2VoidCounter()).append(
				";").append(fm.getZ2ReturnAmount().toString()).append(";").append(fm.getZ2ReturnCounter()).append(
				";").append(fm.getZ2DestroyedParagonAmount().toString()).append(";").append(fm.getZ2DestroyedParagonCounter()).append(
				";").append(fm.getZ2RoundingAmount().toString()).append(";").append(fm.getZ2RoundingCounter());
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E21;");
				s.append(fm.getZ2ParagonCount() + 1);
				data.append(s.toString());
				data.append("\r\n");

				s = new StringBuilder("E51;");
				s.append(dateFormat.format(new Date(System.currentTimeMillis())));
				data.append(s.toString());
				data.append("\r\n");
			}

			return 0L;
		}
	}

	protected void cutParagon(boolean print) throws Exception {
		// Six empty lines feed the printed text past the cutter before the cut.
		for (int i = 1; i < 7; i++) {
			this.print("", print);
		}

		// With PrinterEmulation set, the paper feed is still printed but no cut command is sent to
		// the serial port.
		if (!setup.getBooleanProperty("PrinterEmulation", false)) {
			// ESC i - cut the paper
			serial.send(new byte[] { 0x1B, 0x69, 0x00 });
		}
	}

	/**
	 * Resets every per-paragon accumulator. It must run after each paragon ends so nothing carries
	 * into the next one.
	 */
	private void clearXTax() {
		xGt1                  = Number.ZERO;
		xGt2                  = Number.ZERO;
		xGt3                  = Number.ZERO;
		totalPriceX            = Number.ZERO;

		for ( int i = 0; i < spoluX.length; i++ ) {
			spoluX[i] = Number.ZERO;
		}

		for ( int i = 0; i < spoluZaokX.length; i++ ) {
			spoluZaokX[i] = Number.ZERO;
		}
		
		for ( int i = 0; i < zakladDaneX.length; i++ ) {
			zakladDaneX[i] = Number.ZERO;
		}

		for ( int i = 0; i < danX.length; i++ ) {
			danX[i] = Number.ZERO;
		}

		xVoidCounter          = 0;
		xVoidAmount           = Number.ZERO;
		xReturnCounter        = 0;
		xReturnAmount         = Number.ZERO;
		xDiscountCounter      = 0;
		xDiscountAmount       = Number.ZERO;
		xDiscountSubtotalCounter      = 0;
		xDiscountSubtotalAmount       = Number.ZERO;
		xAdditionCounter      = 0;
		xAdditionAmount       = Number.ZERO;
		xAdditionSubtotalCounter      = 0;
		xAdditionSubtotalAmount       = Number.ZERO;
	}

	public boolean isTrainingModeSupported() {
		return true;
	}

	public Date getTime() throws Exception {
		return new Date(System.currentTimeMillis());
	}

	public boolean isRepeatedPrintFromJournalSupported() {
		return true;
	}

	/**
	 * States 0 and 1 count as a closed day, and every other state counts as an opened day.
	 */
	public boolean isDayOpened() throws Exception {

		if(fm.getFmState() == 0) {
			return false;
		}
		else if(fm.getFmState() == 1) {
			return false;
		}
		else {
			return true;
		}
	}

	public boolean isTrainingMode() throws Exception {
		return fm.isTraining();
	}


	@Override
	public long setEuro(Number euroExchangeRate, boolean handsEuroPluginOFF) throws Exception {

		// The euro settings can only be changed while the day is not opened (state 0 or 1).
		// Otherwise 52 is returned and nothing is stored.
		if(fm.getFmState() == 1 || fm.getFmState() == 0) {
			fm.setEuro(handsEuroPluginOFF);
			fm.setConvertibleExchangeRate(euroExchangeRate.getBigDecimal());
			fm.save();
			return 0L;
		}

		return 52L;
	}

	@Override
	public long setGlobalParameters(GlobalParameterBean data, StringBuilder messages) throws Exception {
		messages.append(getString("message.global_parameter.ico")+"[" + data.getIco() + "] ... ");
		fm.setIco(data.getIco());
		messages.append(getString("message.global_parameter.ok")+"\n");

		if ( data.isDph() ) {
			messages.append(getString("message.global_parameter.icdph")+"[" + data.getIcdph() + "] ... ");
		}
		else {
			messages.append(getString("message.global_parameter.dic")+"[" + data.getDic() + "] ... ");
		}

		// Both DIC and IC DPH are always stored. The message above shows only the one that matches
		// the VAT payer flag.
		fm.setDic(data.getDic());
		fm.setIcdph(data.getIcdph());
		messages.append(getString("message.global_parameter.ok")+"\n");

		messages.append(getString("message.global_parameter.dkp")+"[" + data.getDkp() + "] ... ");

		fm.setDkp(data.getDkp());
		messages.append(getString("message.global_parameter.ok")+"\n");

		if( data.isDph()) {
			messages.append(getString("message.global_parameter.vat_payment")+" ... ");
			fm.setVatPayer(true);
		}
		else {
			messages.append(getString("message.global_parameter.not_vat_payment")+" ... ");
			fm.setVatPayer(false);
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		if( data.isEuro() ) {
			messages.append(getString("message.global_parameter.is_euro")+" ... ");
			fm.setEuro(true);
		}
		else {
			messages.append(getString("message.global_parameter.is_not_euro")+" ... ");
			fm.setEuro(false);
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		messages.append(getString("message.global_parameter.euro_exchange_rate")+"[" + (data.getEuroExchangeRate() == null ? null : data.getEuroExchangeRate().doubleValue()) + "] ... ");

		// A missing exchange rate is stored as null rather than zero.
		if(data.getEuroExchangeRate() == null) {
			fm.setConvertibleExchangeRate(null);
		}

		else {
			fm.setConvertibleExchangeRate(data.getEuroExchangeRate().getBigDecimal());
		}

		messages.append(getString("message.global_parameter.ok")+"\n");

		fm.save();
		// Every value has been saved before this code is returned. yearlyClosure returns the same
		// code.
		return -10300L;
	}

	public long yearlyClosure(StringBuilder report) throws Exception {
		return -10300L;
	}

	/**
	 * Code page used for the printer.
	 */
	private String getCodePage() {
		return "Cp852";
	}

	/**
	 * A key missing from the bundle is returned as the text itself, so printing never fails for
	 * lack of a translation.
	 */
	protected String getLocalizedString(String key) {
		try {
			return messages.getString(key);
		} catch (MissingResourceException mre) {
			return key;
		}
	}
}
