package sk.tallemex.fm.sw.cz;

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
 * Produces the monthly Z2 closure report: it prints into the paragon buffer, appends the result to
 * the caller's electronic journal, then resets the Z2 counters and records the closure.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface
{
	public final static SimpleDateFormat sdf = 
		new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	protected FileOutputStream fosElj = null;

	/** paragon buffer */
	private StringBuilder paragon = new StringBuilder();

	/** current fm dao object */
	protected Fm fm = null;

	/** fm payment types in database */
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long monthlyClosure(StringBuilder elj) throws Exception
	{
		// Only PrinterException is turned into a result code. Any other exception, including the
		// ones noted below, reaches the caller.
		try
		{
			// A closure is allowed only in fm state 1 or 2. Any other state returns 52 before
			// anything is printed or saved.
			if (fm.getFmState() != 1 && fm.getFmState() != 2)
				return 52L;
			// Paragons still counted in Z1 block the monthly closure with the same code 52.
			if (fm.getZ1ParagonCount() > 0)
			  return 52L;

			// Action type 1 is saved before printing starts. If printing later fails, this start
			// record stays without a matching type 2 record.
			Closure2 report1 = new Closure2();
			report1.setActionType(1);
			report1.setTime(new Timestamp(System.currentTimeMillis()));
			report1.setZ2(fm.getZ2ClosureCount());
			report1.save();

			print("****************************************");
			String title = getLocalizedString("report.financial.title") + " *Z2*";
			// Centres the title on the 40 column line. A 20 character title gets (40 - 20) / 2 =
			// 10 leading spaces. A title longer than 40 characters makes the index negative and
			// throws StringIndexOutOfBoundsException.
			print("                                        ".substring(0, (40 - title.length()) / 2) + title);

			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");

			print("****************************************");
			if (fm.isVatPayer())
				print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
			else
				print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));

			//Cislo z1 a z2
			print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0'));
			// The counter is incremented only after the report is cut, so this closure prints as
			// count + 1. For example, 41 prints as "000042".
			print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0'));

			//gt registers
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

			//vat turnouts
			sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
			// A rate with no percentage prints "--%" and 0.00 and is left out of the sum, even if
			// it has a stored turnover.
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
			else
			{
				// A missing turnover for a set rate counts as zero.
				BigDecimal amount = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			// Each section's total covers only the rates printed with a percentage.
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), total.getBigDecimal()));

			//vat base amounts
			print("");
			// The total is reset so the tax base sum does not include turnover.
			total = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), total.getBigDecimal()));

			//vat amounts separate
			print("");
			// The total is reset again so the VAT sum covers only VAT amounts.
			total = sk.tallemex.math.Number.ZERO;
			if (fm.getVatA() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), amount));
				total = total.add(amount);
			}
			if (fm.getVatB() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), amount));
				total = total.add(amount);
			}
			if (fm.getVatC() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), amount));
				total = total.add(amount);
			}
			if (fm.getVatD() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), amount));
				total = total.add(amount);
			}
			if (fm.getVatE() == null)
			  print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
			else
			{
				BigDecimal amount = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
				print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), amount));
				total = total.add(amount);
			}
			print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), total.getBigDecimal()));
			print("");

			//operations
			total = sk.tallemex.math.Number.ZERO;
			// The label is padded to 17, the counter is zero-padded to 6, and a space plus a
			// 16-wide amount gives the full 40 columns.
			print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2VoidAmount()));
			total = total.add(fm.getZ2VoidAmount());
			print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2ReturnAmount()));
			total = total.add(fm.getZ2ReturnAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DiscountAmount()));
			total = total.add(fm.getZ2DiscountAmount());
			print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount()));
			total = total.add(fm.getZ2DiscountSubtotalAmount());
			// The negative sum is void, return, discount and subtotal discount. Destroyed paragons
			// and rounding are printed later but are in neither sum.
			print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ")
					+ String.format(" %1$16.2f", total.getBigDecimal()));
			total = sk.tallemex.math.Number.ZERO;
			print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2AdditionAmount()));
			total = total.add(fm.getZ2AdditionAmount());
			print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount()));
			total = total.add(fm.getZ2AdditionSubtotalAmount());
			print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ")
					+ String.format(" %1$16.2f", total.getBigDecimal()));
			print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount()));
			print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ")
					+ String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0')
					+ String.format(" %1$16.2f", fm.getZ2RoundingAmount()));

			//payment types
			print("");
			// Every id listed here must be present in fmPayments. A missing id gives a null
			// PaymentType and a NullPointerException on getName.
			long[] paymentTypes = new long[] {
					1L,
					2L,
					3L,
					4L,
					16L
			};

			print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
			for (int i = 0; i < paymentTypes.length; i++)
			{
				PaymentType fmPayment = fmPayments.get(paymentTypes[i]);
				String paymentName = fmPayment.getName();
				// The name is cut to 10 characters to fit the first column.
				if (paymentName.length() > 10)
					paymentName = paymentName.substring(0, 10);
				print(String.format("%1$-10s %2$14.2f %3$14.2f",
						paymentName,
						fmPayment.getZ2AtCurrency(),
						fmPayment.getZ2()));
				//reset payment types counters
				fmPayment.setZ2(BigDecimal.ZERO);
				fmPayment.setZ2AtCurrency(BigDecimal.ZERO);
				// Each payment type is reset and saved inside the loop, before the report is cut.
				// If printing fails after this, these counters stay zeroed while the fm counters
				// and state are unchanged.
				fmPayment.save();
			}


			print("");
			print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") +
					String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0'));
			print("");
			print(String.format("%1$-19s %2$16s %3$-3s",
					sdf.format(new Date(System.currentTimeMillis())),
					getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));

			//cut and save to elj
			cutParagon(true);
			// The complete report goes to the caller's journal. The buffer is then replaced so the
			// next document starts empty.
			elj.append(paragon);
			paragon = new StringBuilder();

			// increment z2 and reset Z2 counters on fm
			fm.incrementZ2Closure();

			// Only these Z2 counters are reset here. They are persisted by the fm.save call below.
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

			//write fm action to closure journal
			report1 = new Closure2();
			// Action type 2 marks the finished closure and carries the already incremented Z2
			// number, one higher than the type 1 record.
			report1.setActionType(2);
			report1.setTime(new Timestamp(System.currentTimeMillis()));
			report1.setZ2(fm.getZ2ClosureCount());
			report1.save();

			// The fm returns to state 1. This save is the only place in this method that persists
			// the reset counters and the new closure count.
			fm.setFmState(1);
			fm.save();

			// The journal file is optional. When present, the whole elj contents are written,
			// including anything the caller had appended before.
			if (fosElj != null)
			{
				try
				{
					// getBytes() uses the platform default charset. A write failure is only
					// printed, and the method still returns 0.
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return 0L;
		} catch (PrinterException pe)
		{
			// A printer failure returns 48. By this point the type 1 record, and possibly payment
			// type resets, may already be saved.
			return 48L;
		}
	}

}
