package sk.tallemex.fm.sw.sk.experimental;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.math.Number;

/**
 * Fiscal-memory interface that prints a paragon into its own buffer and adds its totals to the fm
 * counters on close. Slots 0 to 4 of the per-paragon arrays map to VAT levels A to E, as the close
 * step shows.
 */
public class FMInterface
	extends sk.tallemex.fm.FMInterface
	implements SwFmInterface
{
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	
	private StringBuilder paragon = new StringBuilder();
	protected FileOutputStream fosElj = null;
	protected Fm fm = null;
	protected Map<Long,PaymentType> fmPayments = new HashMap<Long,PaymentType>();
	private Number[] spoluX =
	{
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
	};
	private Number[] zakladDaneX =
	{
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
	};
	private Number[] danX =
	{
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
		Number.ZERO,
	};
	private Number xGt1 = Number.ZERO;
	private Number xGt2 = Number.ZERO;
	private Number xGt3 = Number.ZERO;
	private int xVoidCounter = 0;
	private Number xVoidAmount = Number.ZERO;
	private int xReturnCounter = 0;
	private Number xReturnAmount = Number.ZERO;
	private int xDiscountCounter = 0;
	private Number xDiscountAmount = Number.ZERO;
	private int xDiscountSubtotalCounter = 0;
	private Number xDiscountSubtotalAmount = Number.ZERO;
	private int xAdditionCounter = 0;
	private Number xAdditionAmount = Number.ZERO;
	private int xAdditionSubtotalCounter = 0;
	private Number xAdditionSubtotalAmount = Number.ZERO;
	

	/**
	 * Returns 0 on success and an error code otherwise: 52 if no paragon is open (state 0x04), 34
	 * for an unknown payment type, 36 for an amount not a multiple of the smallest coin, 42 for an
	 * overpayment the type disallows, 37 if underpaid, 0x30 on a printer failure. Totals change
	 * only after every check has passed.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder elj) throws Exception
	{
		String format;
		
		try
		{
			// fm is not in opened paragon
			if (fm.getFmState() != 0x04)
				return 52;

			// text payments
			List<String> paymentsText = new ArrayList<String>();
			// total price
			Number totalPrice = Number.ZERO;
			for (int i = 0; i < 5; i++)
				totalPrice = totalPrice.add(spoluX[i]);
			
			// print paragon total price
			format = "%1$-15s %2$20s%3$-3s";
			print(String.format(
					format,
					getLocalizedString("paragon.total_price"),
					totalPrice.toString(2),
					fm.getPrimaryCurrency()
				));
			print("----------------------------------------");
			
			// prepare structures and check integrity of payment data 
			// get rounded totalPrice
			Number roundedTotalPrice = totalPrice;
			// Only the last payment's smallest coin rounds the total, and only if that payment is
			// in the primary currency. With a smallest coin of 0.05 the total becomes a multiple
			// of 0.05.
			if (payments.size() > 0)
			{
				Payment payment = payments.get(payments.size() - 1);
				// A non-numeric id throws NumberFormatException, which is not caught here.
				PaymentType fmPayment = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (fmPayment == null)
					return 34;
				if (payment.getCurrencyPayment() == null)
				{
					// round total price by the smallest coin of the last payment
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					totalPrice = totalPrice.roundByNumber(smallestCoin);
				}
				// Kept apart because totalPrice is reduced by each payment below, while
				// calculateVat needs the rounded total.
				roundedTotalPrice = totalPrice;
			}
			
			// check payment amounts and build payment lines
			for (int i = 0; i < payments.size(); i++)
			{
				Payment payment = payments.get(i);
				PaymentType fmPayment = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (fmPayment == null)
					return 34;
				Number smallestCoin = new Number(fmPayment.getSmallestCoin());
				if (payment.getCurrencyPayment() == null)
				{
					// The amount must already be a multiple of the smallest coin, so rounding it
					// must leave it unchanged.
					if (payment.getPayment().roundByNumber(smallestCoin).compareTo(payment.getPayment()) != 0)
						// roundByNumber error
						return 36;
					// check totalPrice
					totalPrice = totalPrice.subtract(payment.getPayment());
					// The check runs on the running remainder, so order matters. Total 10, cash 10
					// then card 5 fails if card disallows overpay; card 5 then cash 10 passes if
					// cash allows it.
					if (!fmPayment.isOverPay())
					{
						if (totalPrice.compareTo(Number.ZERO) < 0)
							return 42;
					}
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							payment.getPaymentName(24),
							payment.getPayment().toString(2),
							payment.getCurrencyCode(3)
					));
				}
				else
				{
					if (payment.getCurrencyPayment().roundByNumber(smallestCoin).compareTo(payment.getCurrencyPayment()) != 0)
						// roundByNumber error
						return 36;
					
					Number xx = Number.ZERO;
					String multichar = "";
					// Converted to the primary currency and rounded to 2 places. 20.00 at a rate
					// of 25 without inversion gives 0.80.
					if (payment.isInvertExchangeRate())
					{
						// round by 2 digits
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					}
					else
					{
						// round by 2 digits
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}
					totalPrice = totalPrice.subtract(xx);
					if (!fmPayment.isOverPay())
					{
						if (totalPrice.compareTo(Number.ZERO) < 0)
							return 42;
					}
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							payment.getPaymentName(24),
							payment.getCurrencyPayment().round(2),
							payment.getCurrencyCode(3)
					));
					// Shows the conversion, e.g. 20.00/25.0000=0.80.
					format = "* %1$13s%2$1s%3$-9s=%4$14s";
					paymentsText.add(String.format(
							format,
							payment.getCurrencyPayment().toString(2),
							multichar,
							payment.getCurrencyExchangeRate().toString(4),
							xx.toString(2)
					));
				}
			}
			
			// calculate returnment
			Number returnment = Number.ZERO;
			// Only -1 and 1 are matched; any other nonzero result would fall to default.
			switch (totalPrice.compareTo(Number.ZERO))
			{
				case -1:
					// we have to return money
					returnment = totalPrice.negate();
					// print returnment
					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(
							format,
							getLocalizedString("paragon.returnment"),
							returnment.toString(2),
							fm.getPrimaryCurrency()
					));
					break;
				case 1:
					// total price is more than sum of payments
					return 37;
				default:
					// we have all money, paragon is payed fully
					returnment = Number.ZERO;
					break;
			}
			
			// calculate VAT, the result is the rounding difference
			Number rounding = calculateVat(roundedTotalPrice);
			if (rounding.compareTo(Number.ZERO) != 0)
			{
				// print rounding value
				format = "%1$-20s %2$15s%3$-4s";
				print(String.format(
						format,
						getLocalizedString("paragon.rounding"),
						rounding.toString(2),
						fm.getPrimaryCurrency()
					));
			}
			
			// print text payments
			for (int i = 0; i < paymentsText.size(); i++)
				print(paymentsText.get(i));

			print("----------------------------------------");
			
			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");
			printVatRecapitulation();
			if (fm.isTraining())
				print("*** " + getLocalizedString("paragon.training") + " ***");
			print("----------------------------------------");
			
			// print paragon number
			String pn = getLocalizedString("paragon.paragon_number");
			if (pn.length() > 18)
				pn = pn.substring(0, 18);
			format = "%1$6s";
			// The next paragon number, zero-padded to 6 digits: a count of 41 prints 000042. It
			// equals the count written to the journal after the increment below.
			String pNumber = String.format(format, fm.getZ1ParagonCount() + 1).replace(' ', '0');
			format = "%1$-14s%2$6s%3$20s";
			print(String.format(
					format,
					pn,
					pNumber,
					sdf.format(new Date(System.currentTimeMillis()))
				));
			
			// print footer
			String[] line = footer.split("\n");
			for (int i = 0; i < line.length; i++)
				print(line[i]);
			
			// cut
			cutParagon(true);
			System.out.println("=====================================");
			
			// insert internal ELJ to main ELJ
			elj.append(paragon);
			paragon = new StringBuilder();
			
			// add values to GT's and X
			BigDecimal x;
			// A null slot counts as zero.
			if (danX[0] == null) x = BigDecimal.ZERO; else x = danX[0].getBigDecimal();
			fm.setZ1VatADan(fm.getZ1VatADan().add(x));
			// Z1 totals always grow; Z2 totals and the GTs only outside training mode.
			if (!fm.isTraining())
				fm.setZ2VatADan(fm.getZ2VatADan().add(x));
			
			if (danX[1] == null) x = BigDecimal.ZERO; else x = danX[1].getBigDecimal();
			fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
			
			if (danX[2] == null) x = BigDecimal.ZERO; else x = danX[2].getBigDecimal();
			fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
			
			if (danX[3] == null) x = BigDecimal.ZERO; else x = danX[3].getBigDecimal();
			fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
			
			if (danX[4] == null) x = BigDecimal.ZERO; else x = danX[4].getBigDecimal();
			fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));
			
			if (zakladDaneX[0] == null) x = BigDecimal.ZERO; else x = zakladDaneX[0].getBigDecimal();
			fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
			
			if (zakladDaneX[1] == null) x = BigDecimal.ZERO; else x = zakladDaneX[1].getBigDecimal();
			fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
			
			if (zakladDaneX[2] == null) x = BigDecimal.ZERO; else x = zakladDaneX[2].getBigDecimal();
			fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
			
			if (zakladDaneX[3] == null) x = BigDecimal.ZERO; else x = zakladDaneX[3].getBigDecimal();
			fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
			
			if (zakladDaneX[4] == null) x = BigDecimal.ZERO; else x = zakladDaneX[4].getBigDecimal();
			fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
			if (!fm.isTraining())
				fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
			
			if (!fm.isTraining())
			{
				fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
				fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
				fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
			}
			// add payments to paymentTypes and save them
			for (int i = 0; i < payments.size(); i++)
			{
				Payment payment = payments.get(i);
				// Not checked for null again, because the check loop already returned 34 for
				// unknown ids.
				PaymentType p = fmPayments.get(Long.parseLong(""+payment.getPaymentFmId()));
				if (payment.getCurrencyPayment() == null)
				{
					// A primary-currency payment adds the same amount to both totals. A foreign
					// one adds its own amount to AtCurrency and the converted amount to Z1,
					// computed as in the check loop so that it matches the printed line.
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!fm.isTraining()) 
					{
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				}
				else
				{
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					// currency payment converted to the primary currency
					Number xx;
					if (payment.isInvertExchangeRate())
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
					else
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
					
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}
				p.save();
			}
			// process returnment
			if (returnment.compareTo(Number.ZERO) != 0)
			{
				// Change is booked under payment type 16, in Z1 totals only. That type must be in
				// fmPayments whenever change is due.
				PaymentType p = fmPayments.get(16L);
				p.setZ1(p.getZ1().add(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().add(returnment.getBigDecimal()));
				p.save();
			}
			
			// save paragon
			fm.incrementZ1Paragon();
			if (!fm.isTraining())
			{
				fm.incrementZ2Paragon();
			}
			// These counters go to Z1 and Z2 even in training mode.
			fm.addZ1VoidCounter(this.xVoidCounter);
			fm.addZ1VoidAmount(this.xVoidAmount);
			fm.addZ1ReturnCounter(xReturnCounter);
			fm.addZ1ReturnAmount(xReturnAmount);
			fm.addZ1DiscountCounter(xDiscountCounter);
			fm.addZ1DiscountAmount(xDiscountAmount);
			fm.addZ1DiscountSubtotalCounter(xDiscountSubtotalCounter);
			fm.addZ1DiscountSubtotalAmount(xDiscountSubtotalAmount);
			fm.addZ1AdditionCounter(xAdditionCounter);
			fm.addZ1AdditionAmount(xAdditionAmount);
			fm.addZ1AdditionSubtotalCounter(xAdditionSubtotalCounter);
			fm.addZ1AdditionSubtotalAmount(xAdditionSubtotalAmount);
			fm.addZ2VoidCounter(this.xVoidCounter);
			fm.addZ2VoidAmount(this.xVoidAmount);
			fm.addZ2ReturnCounter(xReturnCounter);
			fm.addZ2ReturnAmount(xReturnAmount);
			fm.addZ2DiscountCounter(xDiscountCounter);
			fm.addZ2DiscountAmount(xDiscountAmount);
			fm.addZ2DiscountSubtotalCounter(xDiscountSubtotalCounter);
			fm.addZ2DiscountSubtotalAmount(xDiscountSubtotalAmount);
			fm.addZ2AdditionCounter(xAdditionCounter);
			fm.addZ2AdditionAmount(xAdditionAmount);
			fm.addZ2AdditionSubtotalCounter(xAdditionSubtotalCounter);
			fm.addZ2AdditionSubtotalAmount(xAdditionSubtotalAmount);
			if (rounding.compareTo(Number.ZERO) != 0)
			{
				// count one rounding
				fm.addZ1RoundingCounter(1);
				fm.addZ1RoundingAmount(rounding);
				fm.addZ2RoundingCounter(1);
				fm.addZ2RoundingAmount(rounding);
			}
			// The state is set and saved only after every total is added. Per-paragon values are
			// cleared after the save.
			fm.setFmState(0x02); // sucessfully closed
			fm.save();
			
			clearXTax();
			
			// write to journal
			Paragon journal = new Paragon();
			journal.setActionType(2);
			journal.setParagonNumber(fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			// write elj
			if (fosElj != null)
				try
				{
					// The whole elj is written with the platform default charset. A write failure
					// is only logged, since fm is already saved and the paragon counts as closed.
					fosElj.write(elj.toString().getBytes());
				}
				catch (IOException e)
				{
					// error writing elj file, then dont force stop fm
					e.printStackTrace();
				}
			return 0;
		}
		catch (PrinterException pe)
		{
			return 0x30;
		}
	}
}
