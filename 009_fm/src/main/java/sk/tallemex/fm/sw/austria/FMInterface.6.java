package sk.tallemex.fm.sw.austria;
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

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	/**
	 * This formatter is shared by every instance, so calls to format must not overlap across
	 * threads.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	@Override
	public long monthlyClosureRunning(StringBuilder elj) throws Exception {
		long ret = 0;

		try {
			// Only states 1 and 2 may run the closure. Any other state returns 52 before anything
			// is printed or appended.
			if (fm.getFmState() != 1 && fm.getFmState() != 2) {
				return 52;
			}

			print("****************************************");
			String s = "FINANZBERICHT *X2*";
			// This centres the title in the 40-column line. The title has 18 characters, so (40 -
			// 18) / 2 = 11 leading spaces.
			print("                                        ".substring(0, (40 - s.length()) / 2) + s);

			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");

			if (fm.isVatPayer()) {
				print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
			}

			print(getLocalizedString("report.z1") + ": " + (String.format("%1$6s", fm.getZ1ClosureCount()).replace(" ", "0")));
			// The stored Z2 counter is not incremented here. Adding one prints the number of the
			// closure now being reported, padded with zeros, so 41 prints as 000042.
			print(getLocalizedString("report.z2") + ": " + (String.format("%1$6s", fm.getZ2ClosureCount()+1).replace(" ", "0")));

			// The label is padded to 15 columns and the amount right-aligned in 24, which with the
			// separating space fills the 40-column width.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				// A rate that is not set prints "--%" with a zero amount and adds nothing to the
				// total.
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0.0f));
			} else {
				// A rate that is set but has no turnover yet counts as zero, so the line and the
				// total still print.
				BigDecimal value = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				// The rate goes through %f, so getVatA() must return a floating or BigDecimal
				// value. An integer type would throw IllegalFormatConversionException.
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), value ));
				sum = sum.add(value);
			}

			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0.0f));
			} else {
				BigDecimal value = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), value ));
				sum = sum.add(value);
			}

			print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
			print("");

			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", "STORNO ARTIKEL: ") + (String.format("%1$6s", fm.getZ2VoidCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2VoidAmount()));
			sum = sum.add(fm.getZ2VoidAmount());
			print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + (String.format("%1$6s", fm.getZ2ReturnCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2ReturnAmount()));
			sum = sum.add(fm.getZ2ReturnAmount());
			print(String.format("%1$-17s", "RABATT: ") + (String.format("%1$6s", fm.getZ2DiscountCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DiscountAmount()));
			sum = sum.add(fm.getZ2DiscountAmount());
			print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + (String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ2DiscountSubtotalAmount());
			// The negative total covers voids, returns and both kinds of discount. Destroyed
			// receipts and rounding below are in neither total.
			print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") + String.format(" %1$16.2f", sum.getBigDecimal()));

			sum = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", "ZUSÄT.: ") + (String.format("%1$6s", fm.getZ2AdditionCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2AdditionAmount()));
			sum = sum.add(fm.getZ2AdditionAmount());
			print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + (String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ2AdditionSubtotalAmount());
			print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			print(String.format("%1$-17s", "GESTRICHEN: ") + (String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount()));
			print(String.format("%1$-17s", "ABGERUNDET: ") + (String.format("%1$6s", fm.getZ2RoundingCounter()).replace(" ", "0")) + String.format(" %1$16.2f", fm.getZ2RoundingAmount()));

			print("");

			// These payment type ids must all be keys in fmPayments. A missing one gives a
			// NullPointerException that the PrinterException handler does not catch, so it leaves
			// the method after part of the report is already buffered.
			long[] payments = {1,2,3,4,16};

			print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));

			for (int i = 0; i < payments.length; i++) {
				PaymentType p = fmPayments.get(payments[i]);
				s = p.getName();
				// Payment names are cut to 10 characters to fit the %-10s column.
				if (s.length() > 10) {
					s = s.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", s, p.getZ2AtCurrency(), p.getZ2())); 
			}

			print("");
			
			print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + (String.format("%1$6s", fm.getZ2ParagonCount()).replace(" ", "0")));
			
			print("");

			// The footer time is the system clock at printing, not a time kept by fm.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));

			cutParagon(true);
			elj.append(paragon);
			// The buffer is cleared only on this path. After a PrinterException, whatever was
			// printed so far stays in paragon and is not copied to elj.
			paragon = new StringBuilder();

			if (fosElj != null) {
				try {
					
					// This writes the whole of elj, including anything the caller put there before
					// this report, and encodes it with the platform default charset. A write
					// failure is only logged, and the method still returns 0.
					fosElj.write(elj.toString().getBytes());
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (PrinterException e) {
			// A printer failure is reported as 48 and nothing is appended to elj.
			ret = 48;
		}

		return ret;

	}

}
