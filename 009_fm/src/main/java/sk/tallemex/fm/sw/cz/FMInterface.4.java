package sk.tallemex.fm.sw.cz;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Country-specific fiscal memory interface that formats reports 40 characters wide from the fm
 * record and its payment types.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	/**
	 * One SimpleDateFormat is shared by all instances, and that class is not thread-safe.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;

	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * Reprints the stored text of the last closure between banners and then cuts the paper.
	 */
	@Override
	public long dailyClosureCopy() throws Exception {
		try {
			// A copy is allowed in state 1 or 2, while the running report needs state 2. A refused
			// state returns 52, and a PrinterException returns 48.
			if (fm.getFmState() != 1 && fm.getFmState() != 2) {
				return 52L;
			}
			List<String> closure = Closure1.getLastClosure();
			print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
			for (int i = 0; i < closure.size(); i++) {
				// Repeats the warning banner before every fifth stored line (indices 4, 9, 14,
				// ...), so any stretch of the copy shows it is a reprint.
				if (i % 5 == 4) {
					print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
				}
				print(closure.get(i));
			}
			print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
			cutParagon(true);
			return 0L;

		} catch (PrinterException e) {
			return 48L;
		}
	}

	/**
	 * Prints the running X1 financial report from the current Z1 counters without closing them. It
	 * moves the text into elj and, when a journal stream is open, writes elj to it.
	 */
	@Override
	public long dailyClosureRunning(final StringBuilder elj) throws Exception {
		try {
			if (fm.getFmState() != 2) {
				return 52L;
			}

			print("****************************************");
			String title = getLocalizedString("report.financial.title") + " *X1*";
			// Centers the title in the 40-column line, e.g. a 20-character title gets (40 - 20) /
			// 2 = 10 leading spaces. A title longer than 40 characters gives a negative end index,
			// and substring then throws StringIndexOutOfBoundsException.
			print("                                        ".substring(0, (40 - title.length())/2) + title);
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");
			if (fm.isVatPayer()) {
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			// Shows the count the next Z1 closure will get, padded with zeros to 6 digits, e.g. 41
			// becomes "000042". Values over 6 digits print in full.
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
			// Each line is 40 columns: a 15-character label, a space and a 24-character amount.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			BigDecimal x;
			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			// A rate slot with no VAT rate prints "--%" with 0.00 and adds nothing to the sum. A
			// missing turnover under a set rate counts as zero.
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
				// 10 + 1 + 1 + 1 + 2 + 1 + 1 + 23 = 40 columns, so the rate and amount line up
				// with the total lines.
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
			print("");
			// The sum is reset so each section totals only its own five rates.
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
			print("");
			sum = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0F));
			} else {
				x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0F));
			} else {
				x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0F));
			} else {
				x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0F));
			} else {
				x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0F));
			} else {
				x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			print("");
			sum = sk.tallemex.math.Number.ZERO;
			// The negative total adds voids, returns, item discounts and subtotal discounts.
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());
			// A 23-character label width equals the 17-character label plus the 6-digit counter,
			// so this total's amount stays in the same column as the rows above.
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			print("");
			// payment type ids listed in the report
			long[] ids = { 1L, 2L, 3L, 4L, 16L };
			// The header uses 10 + 1 + 14 + 1 + 14 = 40 columns, matching the payment rows below.
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < ids.length; i++) {
				// Every id in the list must be present in fmPayments, otherwise p is null and the
				// next line throws. Names are cut to 10 characters to fit the first column.
				PaymentType p = fmPayments.get(ids[i]);
				String name = p.getName();
				if (name.length() > 10) {
					name = name.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			print("");
			// The date pattern yields 19 characters, so date, label and a 3-character currency
			// code fill 40 columns.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
			cutParagon(true);

			// The buffered report text is appended to elj, then the buffer is replaced so the next
			// report starts empty.
			elj.append(paragon);
			paragon = new StringBuilder();
			if (fosElj != null) {
				try {
					// Writes the whole of elj, including any text the caller had already put in
					// it, using the platform default charset. A write failure is only printed, and
					// the method still returns 0.
					fosElj.write((elj.toString()).getBytes());
					return 0L;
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
	public long getLastParagonNumber() throws Exception {
		return fm.getZ1ParagonCount();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		return "";
	}

	@Override
	public String getLastParagonSN1() throws Exception {
		return "";
	}

	@Override
	public String getOrganizationDIC() throws Exception {
		return fm.getDic();
	}

	@Override
	public String getOrganizationDKP() throws Exception {
		return fm.getDkp();
	}

	@Override
	public String getOrganizationName() throws Exception {
		return null;
	}

}
