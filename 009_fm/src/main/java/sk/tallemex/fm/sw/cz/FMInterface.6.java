package sk.tallemex.fm.sw.cz;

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
import sk.tallemex.math.Number;

/**
 * Country-specific FM implementation. It builds printed reports in a 40-column paragon buffer and
 * copies them to the electronic journal.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Buffer to hold paragon document to print.
	 */
	private StringBuilder paragon = new StringBuilder();

	/**
	 * This file stream will hold electronic paragon lines.
	 */
	protected FileOutputStream fosElj = null;

	/**
	 * Device FM parameters.
	 */
	protected Fm fm = null;

	/**
	 * Payment types. Key is payment type id.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * Prints the monthly (X2) financial report: totals, VAT breakdowns, void/return/discount
	 * figures and payment summaries, and appends the printed text to the journal.
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		try {
			// Only FM states 1 and 2 may print this report; any other state returns 52 at once,
			// before anything is printed or written to the journal.
			if (fm.getFmState() != 1 && fm.getFmState() != 2 ) {
				return 52L;
			}

			print ("****************************************");
			String s = getLocalizedString("report.financial.title") + " *X2*";
			// Centres the title on the 40-column paper by padding with half the free space. A
			// 30-character title gets (40-30)/2 = 5 spaces. The title must not exceed 40
			// characters, or the substring length goes negative and throws.
			print ("                                        ".substring(0,(40-s.length())/2) + s);
			if (fm.isTraining()) {
				print ("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print ("****************************************");
			if (fm.isVatPayer()) {
				print (String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s",
						fm.getIcdph(),
						fm.getIco()));
			} else {
				print (String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s",
						fm.getDic(),
						fm.getIco()));
			}
			// Zero-pads counters to six digits: "%6s" pads with spaces, which are then turned into
			// zeros, so 7 prints as 000007. Longer values are printed in full, not cut.
			print (getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
			// Prints the stored Z2 closure count plus one. A stored count of 41 prints as 000042.
			print (getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()+1).replace(' ', '0'));
			// 15-character label, a space and a 24-wide amount fill exactly 40 columns.
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1",15), fm.getGt1()));
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2",15), fm.getGt2()));
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3",15), fm.getGt3()));

			Number sum = Number.ZERO;
			// A null rate prints "--%" with a zero amount and is left out of the sum. A rate that
			// is set but has a null turnover prints and adds 0.00. Line width is 10+1+1+1+3+1+23 =
			// 40.
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum",15), sum.getBigDecimal()));
			print ("");
			// The total is reset so each VAT section sums only its own five lines.
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum",15), sum.getBigDecimal()));
			print ("");
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'A', 0f));
			} else {
				BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'B', 0f));
			} else {
				BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'C', 0f));
			} else {
				BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'D', 0f));
			} else {
				BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print (String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 'E', 0f));
			} else {
				BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print (String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print (String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum",15), sum.getBigDecimal()));
			print ("");
			sum = Number.ZERO;
			// Counter lines are 17 label + 6 counter + 1 space + 16 amount = 40 columns.
			print (String.format("%1$-17s",getLocalizedString("report.void_item",15)+": ") +
					String.format("%1$6s",fm.getZ2VoidCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2VoidAmount()));
			sum = sum.add(fm.getZ2VoidAmount());

			print (String.format("%1$-17s",getLocalizedString("report.return_item",15)+": ") +
					String.format("%1$6s",fm.getZ2ReturnCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2ReturnAmount()));
			sum = sum.add(fm.getZ2ReturnAmount());

			print (String.format("%1$-17s",getLocalizedString("report.discount_item",15)+": ") +
					String.format("%1$6s",fm.getZ2DiscountCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DiscountAmount()));
			sum = sum.add(fm.getZ2DiscountAmount());

			print (String.format("%1$-17s",getLocalizedString("report.discount_subtotal",15)+": ") +
					String.format("%1$6s",fm.getZ2DiscountSubtotalCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());
			print (String.format("%1$-23s",getLocalizedString("report.negative_together",21)+": ") +
					String.format(" %1$16.2f",sum.getBigDecimal()));

			// Negative items are already totalled above. The total restarts so the positive total
			// counts only additions.
			sum = Number.ZERO;
			print (String.format("%1$-17s",getLocalizedString("report.addition_item",15)+": ") +
					String.format("%1$6s",fm.getZ2AdditionCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2AdditionAmount()));
			sum = sum.add(fm.getZ2AdditionAmount());

			print (String.format("%1$-17s",getLocalizedString("report.addition_subtotal",15)+": ") +
					String.format("%1$6s",fm.getZ2AdditionSubtotalCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());
			print (String.format("%1$-23s",getLocalizedString("report.positive_together",21)+": ") +
					String.format(" %1$16.2f",sum.getBigDecimal()));

			// Destroyed paragons and rounding are printed alone and go into neither total.
			print (String.format("%1$-17s",getLocalizedString("report.destroyed_paragon",15)+": ") +
					String.format("%1$6s",fm.getZ2DestroyedParagonCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2DestroyedParagonAmount()));

			print (String.format("%1$-17s",getLocalizedString("report.rounding",15)+": ") +
					String.format("%1$6s",fm.getZ2RoundingCounter()).replace(' ', '0') +
					String.format(" %1$16.2f",fm.getZ2RoundingAmount()));
			print ("");

			// Payment type ids are fixed. Each must be present in fmPayments: a missing one gives
			// a null PaymentType, and the resulting NullPointerException is not caught by the
			// PrinterException handler.
			long[] pp = new long[]{ 1, 2, 3, 4, 16 };
			print (String.format("%1$-10s %2$14s %3$14s","",getLocalizedString("report.payment_at_currency"),fm.getPrimaryCurrency()));
			for (int i=0; i<pp.length; i++) {
				PaymentType p = fmPayments.get(pp[i]);
				String name = p.getName();
				// Names are cut to 10 characters to fit the payment name column.
				if (name.length()>10) {
					name = name.substring(0,10);
				}
				print (String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
			}
			print ("");
			print (String.format("%1$-32s: ",getLocalizedString("report.paragon_counter",32)+": ") +
					String.format("%1$6s",fm.getZ2ParagonCount()).replace(' ', '0'));

			print ("");
			// Timestamp (19), currency label (16) and currency code (3) with separators make 40
			// columns.
			print (String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency",15)+":", fm.getPrimaryCurrency()));

			// The paragon is cut before its text is copied, so anything cutParagon adds to the
			// buffer is part of the journal copy.
			cutParagon(true);

			// set the information to pass out variables
			elj.append(paragon);
			// The buffer is replaced so the next document starts empty. The caller's elj now owns
			// the report text.
			paragon = new StringBuilder();

			if (fosElj != null) {
				try {
					// Writes all of elj, including any text the caller put there before this call,
					// encoded with the platform default charset. A write failure is only logged;
					// the method still returns 0.
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (PrinterException pe) {
			// A printer failure returns 48. If it happens before the journal append, neither elj
			// nor the file gets the report, and the partial text stays in the paragon buffer.
			return 48L;
		}
		return 0;
	}

}
