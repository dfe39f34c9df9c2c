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
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.math.Number;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289{
	
	/**
	 * This single formatter is shared by all instances. SimpleDateFormat is not thread-safe, so it
	 * must be used from one thread at a time.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	/**
	 * Keyed by payment type id. dailyClosure reads ids 1, 2, 3, 4 and 16 from here.
	 */
	protected Map<Long,PaymentType> fmPayments = new HashMap<Long,PaymentType>();
	
	@Override
	public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
		try{
			// Runs only in state 2. Any other state returns 52 at once, so nothing is printed,
			// journaled or reset.
			if(fm.getFmState() != 2){
				return 52L;
			}
			String formatter = null;
			
			Closure1 journal = null;
			if (data != null) {
				// data is filled from the counters before they are reset. It gets bases, taxes,
				// rates and the void, return, discount, addition and rounding figures, but no
				// turnover.
				data.setGt1(new Number(fm.getGt1()));
				data.setGt2(new Number(fm.getGt2()));
				data.setGt3(new Number(fm.getGt3()));
				
				data.setSadzbaA(fm.getVatA());
				data.setZakladA(new Number(fm.getZ1VatAZdan()));
				data.setDphA(new Number(fm.getZ1VatADan()));
				data.setSadzbaB(fm.getVatB());
				data.setZakladB(new Number(fm.getZ1VatBZdan()));
				data.setDphB(new Number(fm.getZ1VatBDan()));
				data.setSadzbaC(fm.getVatC());
				data.setZakladC(new Number(fm.getZ1VatCZdan()));
				data.setDphC(new Number(fm.getZ1VatCDan()));
				data.setSadzbaD(fm.getVatD());
				data.setZakladD(new Number(fm.getZ1VatDZdan()));
				data.setDphD(new Number(fm.getZ1VatDDan()));
				data.setSadzbaE(fm.getVatE());
				data.setZakladE(new Number(fm.getZ1VatEZdan()));
				data.setDphE(new Number(fm.getZ1VatEDan()));
				
				data.setStornoPocet(fm.getZ1VoidCounter());
				data.setStorno(new Number(fm.getZ1VoidAmount()));
				data.setVratenePolozkyPocet(fm.getZ1ReturnCounter());
				data.setVratenePolozky(new Number(fm.getZ1ReturnAmount()));
				// Item-level and subtotal-level discounts are reported as one count and one
				// amount. The same applies to additions on the next lines.
				data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
				data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
				data.setZlava(new Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
				data.setPrirazka(new Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
				data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
				data.setZaokruhlenie(new Number(fm.getZ1RoundingAmount()));
				
				data.setPocetDokladov(fm.getZ1ParagonCount());
			}
			
			
			// Journal entry type 1 is saved before any output. It records the Z1 and Z2 counters
			// as they were before the closure.
			journal = new Closure1();
			journal.setActionType(1);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			
			journal.save();
			
			String str;
			print("****************************************");
			str = new StringBuilder(String.valueOf(getLocalizedString("report.financial.title"))).append(" *Z1*").toString();
			// Centres the title in 40 columns. For example, a 26-character string gets (40-26)/2 =
			// 7 leading spaces. The title plus " *Z1*" must not exceed 40 characters, or the
			// substring end becomes negative.
			print(new StringBuilder("                                        ".substring(0,(40-str.length())/2)).append(str).toString());
			if(fm.isTraining()){
				print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
			}
			print("****************************************");
			if(fm.isVatPayer()){
				formatter = new StringBuilder(String.valueOf(getLocalizedString("report.ic_dph"))).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString();
				print(String.format(formatter, fm.getIcdph(), fm.getIco()));
			} else {
				formatter = new StringBuilder(String.valueOf(getLocalizedString("report.dic"))).append(": %1$-12.12s ").append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString();
				print(String.format(formatter, fm.getDic(), fm.getIco()));
			}
			// The Z1 counter goes up only after printing (see the increment below), so the report
			// shows the number this closure will get. For example, a count of 41 prints as
			// "000042", padded to six digits. Z2 has no +1 because this method never changes it.
			print(new StringBuilder(String.valueOf(getLocalizedString("report.z1"))).append(": ").append(String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0')).toString());
			print(new StringBuilder(String.valueOf(getLocalizedString("report.z2"))).append(": ").append(String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0')).toString());
			// 15 + 1 + 24 = 40 columns, matching the star lines.
			formatter = "%1$-15s %2$24.2f";
			print(String.format(formatter, getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format(formatter, getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format(formatter, getLocalizedString("report.gt3", 15), fm.getGt3()));
			Number total = Number.ZERO;
			BigDecimal big;
			// A rate of null prints "--%" with 0.00 and is left out of the sum. A rate with a null
			// turnover counts as zero. The base and tax blocks below follow the same rule.
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatAObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatAObrat();
				}
				// The rate is rounded to a whole percent in two columns, so 20 prints "20%".
				// 10+1+1+1+2+1+1+23 gives 40 columns.
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEObrat() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEObrat();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), total.getBigDecimal()));
			print("");
			
			total = Number.ZERO;
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatAZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatAZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEZdan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEZdan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum",15), total.getBigDecimal()));
			print("");
			
			total = Number.ZERO;
			if(fm.getVatA() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'A', 
						0.0f));
			} else {
				if(fm.getZ1VatADan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatADan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'A', 
						fm.getVatA(),
						big));
				total = total.add(big);
			}
			if(fm.getVatB() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'B', 
						0.0f));
			} else {
				if(fm.getZ1VatBDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatBDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'B', 
						fm.getVatB(),
						big));
				total = total.add(big);
			}
			if(fm.getVatC() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'C', 
						0.0f));
			} else {
				if(fm.getZ1VatCDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatCDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'C', 
						fm.getVatC(),
						big));
				total = total.add(big);
			}
			if(fm.getVatD() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'D', 
						0.0f));
			} else {
				if(fm.getZ1VatDDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatDDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'D', 
						fm.getVatD(),
						big));
				total = total.add(big);
			}
			if(fm.getVatE() == null){
				print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat",10), 
						'E', 
						0.0f));
			} else {
				if(fm.getZ1VatEDan() == null){
					big = BigDecimal.ZERO;
				} else {
					big = fm.getZ1VatEDan();
				}
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat",10), 
						'E', 
						fm.getVatE(),
						big));
				total = total.add(big);
			}
			print(String.format("%1$-15s %2$24.2f", 
					getLocalizedString("report.vat_sum",15), 
					total.getBigDecimal()));
			print("");
			
			total = Number.ZERO;
			// Label padded to 17, counter zero-padded to 6, then a 16-wide amount: 40 columns in
			// total.
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.void_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1VoidAmount())).toString());
			total = total.add(fm.getZ1VoidAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.return_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1ReturnAmount())).toString());
			total = total.add(fm.getZ1ReturnAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DiscountAmount())).toString());
			total = total.add(fm.getZ1DiscountAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_subtotal",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount())).toString());
			total = total.add(fm.getZ1DiscountSubtotalAmount());
			// Sums void, return, item discount and subtotal discount amounts as stored, with no
			// sign change.
			print(new StringBuilder(String.format("%1$-23s", new StringBuilder(String.valueOf(getLocalizedString("report.negative_together",21))).append(": ").toString())).append(String.format(" %1$16.2f", total.getBigDecimal())).toString());
			
			total = Number.ZERO;
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_item",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1AdditionAmount())).toString());
			total = total.add(fm.getZ1AdditionAmount());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_subtotal",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount())).toString());
			total = total.add(fm.getZ1AdditionSubtotalAmount());
			print(new StringBuilder(String.format("%1$-23s", new StringBuilder(String.valueOf(getLocalizedString("report.positive_together",21))).append(": ").toString())).append(String.format(" %1$16.2f", total.getBigDecimal())).toString());
			// Destroyed documents and rounding are printed but not added to either group total.
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.destroyed_paragon",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount())).toString());
			print(new StringBuilder(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.rounding",15))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0')).append(String.format(" %1$16.2f", fm.getZ1RoundingAmount())).toString());
			
			print("");
			// These payment type ids are fixed. Each one must have an entry in fmPayments, because
			// p is used without a null check.
			long[] arrPayments = new long[]{1l, 2l, 3l, 4l, 16l};
			print(String.format("%1$-10s %2$14s %3$14s", "" , getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			PaymentType p = null;
			for(int i = 0; i < arrPayments.length; i++){
				p = fmPayments.get(arrPayments[i]);
				String name = p.getName();
				// Payment names are cut to 10 characters to fit the first column.
				if(name.length() > 10){
					name = name.substring(0, 10);
				}
				print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
				// Each payment total is zeroed and saved as soon as it is printed, before the Fm
				// counters are reset and saved at the end. If a later step throws, these totals
				// are already cleared.
				p.setZ1(BigDecimal.ZERO);
				p.setZ1AtCurrency(BigDecimal.ZERO);
				p.save();
			}
			print("");
			print(new StringBuilder(String.format("%1$-32s: ", new StringBuilder(String.valueOf(getLocalizedString("report.paragon_counter",32))).append(": ").toString())).append(String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0')).toString());
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), new StringBuilder(String.valueOf(getLocalizedString("report.main_currency",15))).append(":").toString(), fm.getPrimaryCurrency()));
			// The finished report buffer is appended to elj and then replaced. This keeps the next
			// document from repeating this report.
			cutParagon(true);
			elj.append(paragon);
			paragon = new StringBuilder();
			// updatni citace
			if(!fm.isTraining()){
				fm.incrementZ1Closure();
			}
			
			// Only the base and tax sums are zeroed here. The Z1 turnover fields and GT1 to GT3
			// keep their values.
			fm.setZ1VatADan(BigDecimal.ZERO);
			fm.setZ1VatAZdan(BigDecimal.ZERO);
			fm.setZ1VatBDan(BigDecimal.ZERO);
			fm.setZ1VatBZdan(BigDecimal.ZERO);
			fm.setZ1VatCDan(BigDecimal.ZERO);
			fm.setZ1VatCZdan(BigDecimal.ZERO);
			fm.setZ1VatDDan(BigDecimal.ZERO);
			fm.setZ1VatDZdan(BigDecimal.ZERO);
			fm.setZ1VatEDan(BigDecimal.ZERO);
			fm.setZ1VatEZdan(BigDecimal.ZERO);
			
			fm.setZ1ParagonCount(0);
			
			fm.setZ1VoidCounter(0);
			fm.setZ1VoidAmount(BigDecimal.ZERO);
			fm.setZ1ReturnCounter(0);
			fm.setZ1ReturnAmount(BigDecimal.ZERO);
			fm.setZ1DiscountCounter(0);
			fm.setZ1DiscountAmount(BigDecimal.ZERO);
			fm.setZ1DiscountSubtotalCounter(0);
			fm.setZ1DiscountSubtotalAmount(BigDecimal.ZERO);
			fm.setZ1AdditionCounter(0);
			fm.setZ1AdditionAmount(BigDecimal.ZERO);
			fm.setZ1AdditionSubtotalCounter(0);
			fm.setZ1AdditionSubtotalAmount(BigDecimal.ZERO);
			fm.setZ1DestroyedParagonCounter(0);
			fm.setZ1DestroyedParagonAmount(BigDecimal.ZERO);
			fm.setZ1RoundingCounter(0);
			fm.setZ1RoundingAmount(BigDecimal.ZERO);
			
			// Journal entry type 2 records the counters after the increment, so a pair of entries
			// brackets one closure. In training mode both entries carry the same Z1.
			journal = new Closure1();
			journal.setActionType(2);
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			
			journal.save();
			
			// State goes back to 1 and training is cleared, so a second closure is refused with 52
			// until the state is 2 again.
			fm.setFmState(1);
			fm.setTraining(false);
			fm.save();
			
			// elj is written to the file only when the stream is open. A write failure is only
			// printed, and the result is still 0.
			if(fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
					return 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		} catch(PrinterException e) {
			return 48L;
		}
	}
}
