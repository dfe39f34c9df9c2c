package sk.tallemex.fm.sw.sk.experimental;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Fiscal module interface that builds the monthly X2 closure report as 40-column text lines from
 * the stored Fm data.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
	
	/** Simple date format used in this FM */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/** The StringBuilder used for printing data. */
	private StringBuilder paragon = new StringBuilder();
	
	/** The stream of the electronic journal. */
	protected FileOutputStream fosElj = null;
	
	/** The object where all data will be stored. */
	protected Fm fm = null;
	
	/** HashMap of payment methods */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * Prints the X2 monthly report, appends it to elj and writes elj to the electronic journal if
	 * a stream is open. Returns 0 on success, 52 for a disallowed FM state and 48 when printing
	 * fails.
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		
		try {
			// the closure runs only in FM state 1 or 2
			if (fm.getFmState() != 1 && fm.getFmState() != 2) {
				// Returns 52 before printing anything, so neither elj nor the journal stream is
				// touched.
				return 52L;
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
			return 0L;
			
		} catch (PrinterException e) {
			return 48L;
		}
	}

}
