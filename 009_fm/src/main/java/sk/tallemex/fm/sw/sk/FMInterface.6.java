package sk.tallemex.fm.sw.sk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Builds fiscal reports as 40-column text in paragon and can also copy them to fosElj.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289 {

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private StringBuilder paragon = new StringBuilder();

	/**
	 * When null, no copy of the report is written.
	 */
	protected FileOutputStream fosElj = null;

	protected Fm fm = null;
	/**
	 * Payment types keyed by id. The monthly report reads ids 1, 2, 3, 4 and 16 from this map.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<>();

	/**
	 * Prints monthly closure
	 */
	@Override
	public long monthlyClosureRunning(StringBuilder str) throws Exception {
		// Returns 0 when the report was printed, 52 when the fiscal memory state is neither 1 nor
		// 2 (nothing is printed then), and 48 on a PrinterException. Any other exception
		// propagates.
		try {
			if (fm.getFmState() == 1 || fm.getFmState() == 2) {
				print("****************************************");
				String title = getLocalizedString("report.financial.title") + " *X2*";
				// Forty spaces, one full line. The centring below takes (40 - length) / 2 of them,
				// so a 20-character title gets 10. The title must not exceed 40 characters.
				String enters = "                                        ";
				// centre the title on a 40 character line
				print(enters.substring(0, (40 - title.length()) / 2) + title);
				if (fm.isTraining())
					print("*** " + getLocalizedString("paragon.training") + " ***");
				print("****************************************");

				if (fm.isVatPayer()) {
					print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
				} else {
					print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
				}

				print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
				// The Z2 counter is printed as the stored count plus one, while Z1 above is
				// printed as stored. Both are zero-padded to six digits, so 7 becomes "000007".
				print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", (fm.getZ2ClosureCount() + 1)).replace(' ', '0'));
				// A 15-column label plus a 24-column amount and one space fills the 40-column
				// line.
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

				sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;

				// A null rate prints "--%" and a zero amount, and adds nothing to the subtotal.
				// With a rate set, a null turnover counts as zero.
				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
					// The rate is rounded to a whole percent, so 20 prints as "20%". The row is
					// 10+1+1+1+3+1+23 = 40 columns, the same width as the "--%" variant.
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
				print("");

				// The subtotal is reset so that each block sums only its own five rates.
				sum = sk.tallemex.math.Number.ZERO;

				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
				print("");

				sum = sk.tallemex.math.Number.ZERO;

				if (fm.getVatA() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
				} else {
					BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
					sum = sum.add(x);
				}

				if (fm.getVatB() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
				} else {
					BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
					sum = sum.add(x);
				}

				if (fm.getVatC() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
				} else {
					BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
					sum = sum.add(x);
				}

				if (fm.getVatD() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
				} else {
					BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
					sum = sum.add(x);
				}

				if (fm.getVatE() == null) {
					print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
				} else {
					BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
					print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
					sum = sum.add(x);
				}
				print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
				print("");

				sum = sk.tallemex.math.Number.ZERO;
				// The label is padded to 17 columns, the count to 6 and the amount to 16, which
				// with one space gives a 40-column line.
				print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2VoidAmount())
				);

				// The negative total adds void, return, item discount and subtotal discount
				// amounts exactly as stored, with no change of sign.
				sum = sum.add(fm.getZ2VoidAmount());

				print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2ReturnAmount())
				);

				sum = sum.add(fm.getZ2ReturnAmount());

				print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DiscountAmount())
				);

				sum = sum.add(fm.getZ2DiscountAmount());

				print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())
				);

				sum = sum.add(fm.getZ2DiscountSubtotalAmount());

				print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") +
						String.format(" %1$16.2f", sum.getBigDecimal())
				);

				// The positive total covers only the two addition lines. Destroyed paragons and
				// rounding, printed below, belong to neither total.
				sum = sk.tallemex.math.Number.ZERO;

				print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") +
						String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2AdditionAmount())
				);

				sum = sum.add(fm.getZ2AdditionAmount());

				print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") +
						String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())
				);

				sum = sum.add(fm.getZ2AdditionSubtotalAmount());

				print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") +
						String.format(" %1$16.2f", sum.getBigDecimal())
				);

				print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") +
						String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())
				);

				print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") +
						String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0') +
						String.format(" %1$16.2f", fm.getZ2RoundingAmount())
				);

				print("");

				// payment type ids listed in the report
				long[] ids = new long[]{1L, 2L, 3L, 4L, 16L};

				print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
				for (int i = 0; i < ids.length; i++) {
					PaymentType p = fmPayments.get(ids[i]);
					String name = p.getName();
					if (name.length() > 10)
						name = name.substring(0, 10);
					print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
				}

				print("");

				print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") +
						String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0')
				);

				print("");
				// The date pattern yields 19 characters, for example "01.02.2024 13:05:09", which
				// fits the first column exactly.
				print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":",  fm.getPrimaryCurrency()));

				cutParagon(true);
				str.append(paragon);
				// Hands the text collected in paragon to the caller's buffer and starts a new one,
				// so the next document does not repeat this report.
				paragon = new StringBuilder();

				if (fosElj != null) {
					try {
						// Writes all of str, including anything the caller put there before this
						// call, using the platform default charset. A failed write is only logged,
						// and the method still returns 0.
						fosElj.write(str.toString().getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				return 0L;
			} else {
				// fiscal memory state does not allow the closure
				return 52L;
			}
		} catch (PrinterException e) {
			// Printing error
			return 48L;
		}

	}
}
