package sk.tallemex.fm.sw.sk;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.math.Number;

/**
 * Prints daily closure reports from the fm state on a 40-column printout. Each report returns 0 on
 * success, 0x34 when fm is in the wrong state and 0x30 on a PrinterException; any other exception
 * reaches the caller.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289 {

	/**
	 * One SimpleDateFormat is shared by every instance, and SimpleDateFormat is not thread-safe,
	 * so concurrent format calls need outside synchronisation.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	/**
	 * Keyed by payment type id; dailyClosureRunning reads ids 1, 2, 3, 4 and 16 from it.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
	
	@Override
	public long dailyClosureCopy() throws Exception {
		try {
			// check FM state
			if (fm.getFmState() != 1 && fm.getFmState() != 2) {
				// A copy is allowed in fm states 1 and 2, while a running report is allowed only
				// in state 2.
				return 0x34;
			}
			
			// get last closure
			List<String> closure = Closure1.getLastClosure();
			
			// print note to repeated closure
			print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
			
			// The repeat note goes before every fifth closure line (index 4, 9, 14, ...) so that
			// any torn-off part still shows it is a copy.
			for (int i = 0; i < closure.size(); i++) {
				// print note
				if (i % 5 == 4)
					print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
				print(closure.get(i));
			}
			
			// print note to repeated closure
			print("!!! " + this.getLocalizedString("report.repeated_print") + " !!!");
			
			// cut paragon
			cutParagon(true);
		} catch (PrinterException e) {
			return 0x30;
		}
		return 0;
	}
	
	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		try {
			// check FM state
			if (fm.getFmState() != 2) {
				return 0x34;
			}
			
			// running...
			print("****************************************");
			
			String title = getLocalizedString("report.financial.title") + " *X1*";
			// Centres the title by padding with (40 - length) / 2 spaces, e.g. a 20-character
			// title gets 10. The title must be at most 40 characters, or substring gets a negative
			// end and throws.
			print("                                        ".substring(0, (40 - title.length()) / 2) + title);
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("****************************************");
			
			// print organization info
			if (fm.isVatPayer()) {
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			
			// closure sign and counters
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
		
			// Label 15 + space + amount 24 fills exactly 40 columns; the other format widths in
			// this report also add up to 40.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
			
			// Each section below restarts this sum, so totals never carry over between turnover,
			// base and VAT.
			Number sum = Number.ZERO;
			
			// turnover in VAT
			if (fm.getVatA() == null) {
				// A rate with no value prints "--%" and 0.00 and adds nothing to the sum. A set
				// rate with a null amount prints and adds zero.
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
				// The rate prints with no decimals followed by %, e.g. 20 gives "20%".
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
			print("");
			
			// vat base in VAT
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
			print("");
				
			// VAT
			sum = Number.ZERO;
			if (fm.getVatA() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if (fm.getVatB() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f)); 
			} else {
				BigDecimal x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if (fm.getVatC() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if (fm.getVatD() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if (fm.getVatE() == null) {
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
			} else {
				BigDecimal x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
					
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			print("");
			
			// positive and negative amounts
			sum = Number.ZERO;
			// The negative total covers void, return, item discount and subtotal discount only.
			// Destroyed paragons and rounding are printed but are left out of both totals.
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			
			sum = Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
			
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			
			print("");
			
			// payments
			long[] ids = new long[]{1, 2, 3, 4, 16};
			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < ids.length; i++) {
				PaymentType p = fmPayments.get(ids[i]);
				String name = p.getName();
				// Names are cut to 10 characters to fit the first column.
				if (name.length() > 10) {
					name = name.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			
			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			
			print("");
			// The timestamp is the time of printing, not a time stored in fm.
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
			
			// cut paragon
			cutParagon(true);
			
			// save elj
			elj.append(paragon);
			paragon = new StringBuilder();
			if (fosElj != null) {
				try {
					// Writes all of elj, including anything the caller put in it before. The bytes
					// use the platform default charset. An IOException is only logged, and the
					// method still returns 0.
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (PrinterException e) {
			return 0x30;
		}
		return 0;
	}
	
	@Override
	public long getLastParagonNumber() throws Exception {
		// The last paragon number is the Z1 paragon count.
		return fm.getZ1ParagonCount();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		return Paragon.getLastParagonSN();
	}

	@Override
	public String getLastParagonSN1() throws Exception {
		// Returns the same value as getLastParagonSN.
		return Paragon.getLastParagonSN();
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
		// Always returns null.
		return null;
	}
}
