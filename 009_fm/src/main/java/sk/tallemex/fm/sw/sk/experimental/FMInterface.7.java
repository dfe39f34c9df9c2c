package sk.tallemex.fm.sw.sk.experimental;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure2;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Prints the Z2 report as 40-column lines and keeps the fm and fmPayments totals that the report
 * reads and resets.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
	/**
	 * Shared by all instances. The pattern formats to exactly 19 characters, which the footer line
	 * relies on.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	// Prints the monthly financial (Z2) closure report, records the closure and resets the Z2 counters.
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception {
		try {
			// Only states 1 and 2 may close. Any other state returns 0x34 without printing or
			// saving anything.
			if (fm.getFmState() == 1 || fm.getFmState() == 2)
				;
			else {
				return 0x34;
			}

			// Z2 is refused with the same 0x34 while Z1 still counts paragons.
			if (fm.getZ1ParagonCount() > 0)
				return 0x34;

			// The start record (action 1) is saved before anything prints and the end record
			// (action 2) after the reset. A closure interrupted by the printer leaves a start
			// record with no matching end.
			Closure2 journal;
			journal = new Closure2();
			journal.setActionType(1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();

			print("****************************************");
			final String title = getLocalizedString("report.financial.title") + " *Z2*";
			// Centres the title on the 40-column paper width. A 24-character title gets (40 - 24)
			// / 2 = 8 leading spaces. A title longer than 40 characters makes the substring end
			// negative and throws StringIndexOutOfBoundsException, which is not a PrinterException
			// and escapes the method.
			print(new StringBuilder().append("                                        ".substring(0, ((40 - title.length()) / 2))).append(title).toString());

			if (fm.isTraining())
				print(new StringBuilder().append("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());

			print("****************************************");

			if (fm.isVatPayer())
				print(String.format(new StringBuilder().append(getLocalizedString("report.ic_dph")).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getIcdph(), fm.getIco()));
			else
				print(String.format(new StringBuilder().append(getLocalizedString("report.dic")).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getDic(), fm.getIco()));

			// Zero-pads to six characters, so 42 becomes 000042. Values with more than six digits
			// print wider and push the line past 40 columns.
			print(new StringBuilder().append(getLocalizedString("report.z1")).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());

			// The stored Z2 count is incremented only after printing, so the report shows the
			// number this closure will receive: a stored 11 prints as 000012.
			print(new StringBuilder().append(getLocalizedString("report.z2")).append(": ").append(String.format("%1$6s", (fm.getZ2ClosureCount() + 1)).replace(' ', '0')).toString());

			// 15 + 1 + 24 = 40 columns, matching the star rule.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			// The sum restarts for each of the turnover, base and VAT sections.
			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				// A rate that is not set prints "--%" and zero, and adds nothing to the section
				// sum. Both row forms are 40 columns wide: 10 + 1 + 1 + 1 + 3 + 1 + 23.
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0f));
			} else {

				BigDecimal x;
				// A missing Z2 amount for a set rate counts as zero.
				if (fm.getZ2VatAObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatDObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatEObrat() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEObrat();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatAZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatAZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0f));
			} else {
				BigDecimal x;
				if (fm.getZ2VatDZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0f));
			} else {
				BigDecimal x;
				if (fm.getZ2VatEZdan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEZdan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatADan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatADan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));

				sum = sum.add(x);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatBDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatBDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));

				sum = sum.add(x);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatCDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatCDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));

				sum = sum.add(x);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatDDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatDDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));

				sum = sum.add(x);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
			} else {

				BigDecimal x;
				if (fm.getZ2VatEDan() == null)
					x = BigDecimal.ZERO;
				else
					x = fm.getZ2VatEDan();

				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));

				sum = sum.add(x);
			}

			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));

			print("");

			sum = sk.tallemex.math.Number.ZERO;

			// Label 17, counter 6, then a space and a 16-wide amount: 40 columns.
			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.void_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
			sum = sum.add(fm.getZ2VoidAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.return_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
			sum = sum.add(fm.getZ2ReturnAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.discount_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
			sum = sum.add(fm.getZ2DiscountAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.discount_subtotal", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());

			// The negative total is void + return + discount + discount subtotal. Destroyed
			// paragons and rounding, printed below, fall into neither total.
			print(new StringBuilder().append(String.format("%1$-23s", new StringBuilder().append(getLocalizedString("report.negative_together", 21)).append(": ").toString())).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

			sum = sk.tallemex.math.Number.ZERO;

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.addition_item", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
			sum = sum.add(fm.getZ2AdditionAmount());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.addition_subtotal", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());

			print(new StringBuilder().append(String.format("%1$-23s", new StringBuilder().append(getLocalizedString("report.positive_together", 21)).append(": ").toString())).append(String.format(" %1$16.2f", sum.getBigDecimal())).toString());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.destroyed_paragon", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());

			print(new StringBuilder().append(String.format("%1$-17s", new StringBuilder().append(getLocalizedString("report.rounding", 15)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());

			print("");

			final long[] ids = new long[] { 1, 2, 3, 4, 16 };
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));

			// Each payment type's Z2 totals are zeroed and saved here, while printing is still in
			// progress. A PrinterException on a later line therefore leaves the payments reset but
			// the fm counters below untouched.
			for (int i = 0; i < ids.length; i++) {
				// Every id in ids must be present in fmPayments. A missing one yields null, and
				// p.getName() then throws NullPointerException.
				PaymentType p = fmPayments.get(ids[i]);

				String name = p.getName();
				// Cut to the 10-column name field so the row stays at 10 + 1 + 14 + 1 + 14 = 40.
				if (name.length() > 10)
					name = name.substring(0, 10);

				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));

				p.setZ2(BigDecimal.ZERO);
				p.setZ2AtCurrency(BigDecimal.ZERO);
				p.save();
			}

			print("");

			print(new StringBuilder().append(String.format("%1$-32s: ", new StringBuilder().append(getLocalizedString("report.paragon_counter", 32)).append(": ").toString())).append(String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')).toString());

			print("");

			// The date pattern always yields 19 characters, so the line is 19 + 1 + 16 + 1 + 3 =
			// 40.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), new StringBuilder().append(getLocalizedString("report.main_currency", 15)).append(":").toString(), fm.getPrimaryCurrency()));

			cutParagon(true);

			// Hands the buffered report to the caller and starts an empty buffer so the next
			// document does not repeat it.
			elj.append(paragon);
			paragon = new StringBuilder();

			fm.incrementZ2Closure();

			// Only Z2 accumulators are reset here. Z1 counters and the grand totals gt1 to gt3 are
			// not touched.
			fm.setZ2VatADan(BigDecimal.ZERO);
			fm.setZ2VatAZdan(BigDecimal.ZERO);
			fm.setZ2VatBDan(BigDecimal.ZERO);
			fm.setZ2VatBZdan(BigDecimal.ZERO);
			fm.setZ2VatCDan(BigDecimal.ZERO);
			fm.setZ2VatCZdan(BigDecimal.ZERO);
			fm.setZ2VatDDan(BigDecimal.ZERO);
			fm.setZ2VatDZdan(BigDecimal.ZERO);
			fm.setZ2VatEDan(BigDecimal.ZERO);
			fm.setZ2VatEZdan(BigDecimal.ZERO);

			fm.setZ2ParagonCount(0);

			fm.setZ2VoidCounter(0);
			fm.setZ2VoidAmount(BigDecimal.ZERO);

			fm.setZ2ReturnCounter(0);
			fm.setZ2ReturnAmount(BigDecimal.ZERO);

			fm.setZ2DiscountCounter(0);
			fm.setZ2DiscountAmount(BigDecimal.ZERO);

			fm.setZ2DiscountSubtotalCounter(0);
			fm.setZ2DiscountSubtotalAmount(BigDecimal.ZERO);

			fm.setZ2AdditionCounter(0);
			fm.setZ2AdditionAmount(BigDecimal.ZERO);

			fm.setZ2AdditionSubtotalCounter(0);
			fm.setZ2AdditionSubtotalAmount(BigDecimal.ZERO);

			fm.setZ2DestroyedParagonCounter(0);
			fm.setZ2DestroyedParagonAmount(BigDecimal.ZERO);

			fm.setZ2RoundingCounter(0);
			fm.setZ2RoundingAmount(BigDecimal.ZERO);

			journal = new Closure2();
			journal.setActionType(2);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			// fm has already been incremented, so this record carries the new Z2 number, one
			// higher than the start record.
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();

			// Returns to state 1. This single save persists the incremented count, the zeroed
			// counters and the state together.
			fm.setFmState(1);
			fm.save();

			// Writes the whole elj, including anything the caller had already put in it, using the
			// platform default charset. An IOException is only logged, and the closure still
			// returns 0.
			if (fosElj != null)
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}

			return 0;
		} catch (PrinterException e) {
			// Only printer failures map to 0x30. Other exceptions propagate to the caller.
			return 0x30;
		}
	}
}
