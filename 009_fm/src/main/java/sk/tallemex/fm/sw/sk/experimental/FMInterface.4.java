package sk.tallemex.fm.sw.sk.experimental;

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
 * Experimental fiscal-memory front end that prints reports as 40-column lines built from the
 * counters in fm. fm must be set before any method runs, since every method dereferences it.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements
		SwFmInterface {
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	/**
	 * Payment types keyed by id. The running report reads ids 1, 2, 3, 4 and 16 from this map.
	 */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
	
	@Override
	public long dailyClosureCopy() throws Exception {
		try {
			// A copy is allowed only in states 1 and 2. Any other state returns 52 without
			// printing. A PrinterException returns 48, and success returns 0.
			if(fm.getFmState() != 1 && fm.getFmState() != 2) {
				return 52L;
			}
			
			List<String> closure = Closure1.getLastClosure();
			this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
			for(int i = 0; i < closure.size(); i++) {
				// repeat the copy marker every five lines
				if(i%5 == 4) {
					this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
				}
				this.print(closure.get(i));
			}
			this.print("!!! "+this.getLocalizedString("report.repeated_print")+" !!!");
			this.cutParagon(true);
			
		} catch (PrinterException e) {
			return 48L;
		}
		return 0L;
	}

	@Override
	public long dailyClosureRunning(StringBuilder elj) throws Exception {
		try {
			// A running report is allowed only in state 2, which is narrower than the states
			// dailyClosureCopy accepts.
			if(fm.getFmState() != 2) {
				return 52L;
			}
			sk.tallemex.math.Number sum;
			this.print("****************************************");
			String title = this.getLocalizedString("report.financial.title")+" *X1*";
			// Centres the title on the 40-column line: a 20-character title gets (40-20)/2 = 10
			// leading spaces. The title must stay within 40 characters for the substring bounds to
			// hold.
			String space = "                                        ".substring(0, (40-title.length())/2);
			this.print(space+title);
			if(fm.isTraining()) {
				this.print("*** "+this.getLocalizedString("paragon.training")+" ***");
			}
			this.print("****************************************");
			if(fm.isVatPayer()) {
				this.print(String.format(this.getLocalizedString("report.ic_dph")+": %1$-12.12s "+this.getLocalizedString("report.ico")+": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			} else {
				this.print(String.format(this.getLocalizedString("report.dic")+": %1$-12.12s "+this.getLocalizedString("report.ico")+": %2$-14.14s", fm.getDic(), fm.getIco()));
			}
			// Prints the stored Z1 count plus one, zero-padded to six digits, so a count of 41
			// prints 000042. The Z2 count below is printed without the increment.
			this.print(this.getLocalizedString("report.z1")+": " + String.format("%1$6s", fm.getZ1ClosureCount()+1).replace(' ', '0'));
			this.print(this.getLocalizedString("report.z2")+": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
			// Every line is laid out to exactly 40 columns: 15 for the label, 1 space, 24 for the
			// amount.
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt1", 15), fm.getGt1()));
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt2", 15), fm.getGt2()));
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.gt3", 15), fm.getGt3()));
			sum = sk.tallemex.math.Number.ZERO;
			// A null rate prints "--%" and 0.00 and adds nothing to the total. A set rate with a
			// null amount counts as zero. The same rule holds for all five letters in all three
			// blocks. The layout is 10+1+1+1+3+1+23 = 40 columns; "--%" takes the same three
			// columns as a rate below 100.
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatAObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatAObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
				// add returns the new total, so the result has to be reassigned to sum.
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.turnover", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEObrat() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEObrat();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));

			this.print("");
			// The total restarts for each block, so the turnover, base and VAT sums stay
			// independent.
			sum = sk.tallemex.math.Number.ZERO;
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatAZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatAZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat_base", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEZdan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEZdan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));

			this.print("");
			sum = sk.tallemex.math.Number.ZERO;
			if(fm.getVatA() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'A', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatADan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatADan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
				sum = sum.add(x);
			}
			if(fm.getVatB() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'B', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatBDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatBDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
				sum = sum.add(x);
			}
			if(fm.getVatC() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'C', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatCDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatCDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
				sum = sum.add(x);
			}
			if(fm.getVatD() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'D', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatDDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatDDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
				sum = sum.add(x);
			}
			if(fm.getVatE() == null) {
				this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", this.getLocalizedString("report.vat", 10), 'E', 0f));
			} else {
				BigDecimal x = null;
				if(fm.getZ1VatEDan() == null) {
					x = BigDecimal.ZERO;
				} else {
					x = fm.getZ1VatEDan();
				}
				this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", this.getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
				sum = sum.add(x);
			}
			this.print(String.format("%1$-15s %2$24.2f", this.getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
			this.print("");
			// The negative total adds void, return, discount and discount-subtotal amounts exactly
			// as stored, with no sign change.
			sum = sk.tallemex.math.Number.ZERO;
			
			this.print(String.format("%1$-17s", this.getLocalizedString("report.void_item", 15)+": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
			sum = sum.add(fm.getZ1VoidAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.return_item", 15)+": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
			sum = sum.add(fm.getZ1ReturnAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.discount_item", 15)+": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
			sum = sum.add(fm.getZ1DiscountAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.discount_subtotal", 15)+": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
			sum = sum.add(fm.getZ1DiscountSubtotalAmount());

			this.print(String.format("%1$-23s", this.getLocalizedString("report.negative_together", 21)+": ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			// Reset so the positive total covers only the two addition amounts.
			sum = sk.tallemex.math.Number.ZERO;
			
			this.print(String.format("%1$-17s", this.getLocalizedString("report.addition_item", 15)+": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
			sum = sum.add(fm.getZ1AdditionAmount());
			this.print(String.format("%1$-17s", this.getLocalizedString("report.addition_subtotal", 15)+": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
			sum = sum.add(fm.getZ1AdditionSubtotalAmount());
			
			this.print(String.format("%1$-23s", this.getLocalizedString("report.positive_together", 21)+": ") + String.format(" %1$16.2f", sum.getBigDecimal()));

			// Destroyed-paragon and rounding amounts are printed but go into neither total.
			this.print(String.format("%1$-17s", this.getLocalizedString("report.destroyed_paragon", 15)+": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
			this.print(String.format("%1$-17s", this.getLocalizedString("report.rounding", 15)+": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
			this.print("");

			// These ids are printed in this fixed order. Each one must have an entry in
			// fmPayments, because its name and amounts are read without a check.
			long ids[] = new long[] {1,2,3,4,16};
			this.print(String.format("%1$-10s %2$14s %3$14s", "",this.getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			PaymentType p;
			String name;
			for(int i = 0; i < ids.length; i++) {
				p = fmPayments.get(ids[i]);
				name = p.getName();
				// Names longer than 10 characters are cut to fit the first column, so
				// "ABCDEFGHIJKL" prints as "ABCDEFGHIJ".
				if(name.length() > 10) {
					name = name.substring(0, 10);
				}
				this.print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
			}
			this.print("");
			this.print(String.format("%1$-32s: ", this.getLocalizedString("report.paragon_counter", 32)+": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
			this.print("");
			
			this.print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), this.getLocalizedString("report.main_currency", 15)+":", fm.getPrimaryCurrency()));
			// The content of paragon is appended to elj, and then the buffer is replaced with a
			// new one so a later report does not repeat it.
			this.cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();

			// Writes all of elj, including anything the caller put there earlier, using the
			// platform default charset. A write failure is only printed, and the method still
			// returns 0.
			if(fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			
		} catch (PrinterException e) {
			return 48L;
		}
		return 0L;
	}

	@Override
	public long getLastParagonNumber() throws Exception {
		// The last paragon number is taken to be the Z1 paragon count.
		return fm.getZ1ParagonCount();
	}

	@Override
	public String getLastParagonSN() throws Exception {
		// Always returns an empty string, as does getLastParagonSN1.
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
		// Always returns null, so callers must handle a missing name.
		return null;
	}

}
