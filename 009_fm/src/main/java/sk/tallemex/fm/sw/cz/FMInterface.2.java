package sk.tallemex.fm.sw.cz;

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
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.math.Number;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

	private StringBuilder paragon = new StringBuilder();

	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

	/**
	 * Indexes 0..4 match VAT levels A..E, as booked into the VatA..VatE fields below.
	 */
	private Number[] spoluX = new Number[] { Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
	private Number[] zakladDaneX = new Number[] { Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
	private Number[] danX = new Number[] { Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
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

	protected String referent = null;
	protected String pokladna = null;
	protected Customer customer = null;

	/**
	 * Closes the open receipt. Returns 0 on success or a nonzero code on refusal or printer
	 * failure. Other exceptions propagate to the caller.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType,
			String footer, StringBuilder elj) throws Exception {

		try {

			/** check if exists opened paragon **/
			if (this.fm.getFmState() != 4) {
				// paragon is not opened
				return 52;
			}

			/** total price **/
			Number t = Number.ZERO;
			for (int i = 0; i < 5; i++) {
				t = t.add(spoluX[i]);
			}

			String format = "%1$-15s %2$20s%3$-3s";
			print(String.format(format, this.getLocalizedString("paragon.total_price"), t.toString(2), this.fm.getPrimaryCurrency()));
			print("----------------------------------------");

			/** check last payment **/
			Number roundedTotalPrice = t;
			// Only the last payment decides rounding of the total. Its type's smallest coin
			// applies, and only when that payment is in the primary currency. From here on t is
			// the amount still due, and payments are subtracted from it.
			if (payments.size() > 0) {
				Payment lastPayment = payments.get(payments.size() - 1);
				// The id goes through a string, so a null id becomes "null". parseLong then throws
				// NumberFormatException, which is not caught here.
				PaymentType fmPayment = this.fmPayments.get(Long.parseLong("" + lastPayment.getPaymentFmId()));
				if (fmPayment == null) {
					// unknown payment type
					return 34;
				}

				/** round totalPrice **/
				if (lastPayment.getCurrencyPayment() == null) {
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					t = t.roundByNumber(smallestCoin);
				}

				roundedTotalPrice = t;
			}

			/** go through payments **/
			List<String> paymentsText = new ArrayList<String>();
			for (int i = 0; i < payments.size(); i++) {

				Payment payment = payments.get(i);

				PaymentType fmPayment = this.fmPayments.get(Long.parseLong("" + payment.getPaymentFmId()));
				if (fmPayment == null) {
					// unknown payment type
					return 34;
				}

				Number smallestCoin = new Number(fmPayment.getSmallestCoin());

				/** controll payment value **/
				if (payment.getCurrencyPayment() == null) {
					// A payment must already be a multiple of its type's smallest coin, or the
					// method returns 36. With a coin of 0.05, 10.03 is refused.
					if (payment.getPayment().roundByNumber(smallestCoin).compareTo(payment.getPayment()) != 0) {
						return 36;
					}
					t = t.subtract(payment.getPayment());

					// The overpay check runs on the running balance, so payment order matters. A
					// type that disallows overpay fails with 42 only if the balance is already
					// negative after its own amount.
					if (!fmPayment.isOverPay() && t.compareTo(Number.ZERO) < 0) {
						// overpayment not allowed for this payment type
						return 42;
					}

					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(format, payment.getPaymentName(24), payment.getPayment().toString(2),
							this.fm.getPrimaryCurrency()));
				} else {
					if (payment.getCurrencyPayment().roundByNumber(smallestCoin)
							.compareTo(payment.getCurrencyPayment()) != 0) {
						return 36;
					}

					Number x;
					String multichar;
					// With an inverted rate the currency amount is multiplied, otherwise divided,
					// and rounded to 2 places. For example, 50.00 / 25.0000 gives 2.00, printed as
					// "* 50.00/25.0000= 2.00".
					if (payment.isInvertExchangeRate()) {
						x = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					} else {
						x = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}

					t = t.subtract(x);

					if (!fmPayment.isOverPay() && t.compareTo(Number.ZERO) < 0) {
						// overpayment not allowed for this payment type
						return 42;
					}

					format = "%1$-20s %2$15s%3$-4s";
					paymentsText.add(String.format(format, payment.getPaymentName(24), payment.getCurrencyPayment().round(2),
							payment.getCurrencyCode(3)));
					format = "* %1$13s%2$1s%3$-9s=%4$14s";
					paymentsText.add(String.format(format, payment.getCurrencyPayment().toString(2), multichar,
							payment.getCurrencyExchangeRate().toString(4), x.toString(2)));

				}

			}

			Number returnment = Number.ZERO;
			// A positive remainder means the payments do not cover the rounded total, and the
			// method returns 37 before anything is printed or booked. A negative remainder is
			// change.
			switch (t.compareTo(Number.ZERO)) {
			case 1:
				return 37;
			case -1:
				returnment = t.negate();
				format = "%1$-20s %2$15s%3$-4s";
				paymentsText.add(String.format(format, this.getLocalizedString("paragon.returnment"),
						returnment.toString(2), this.fm.getPrimaryCurrency()));
				break;
			}

			/** calculate vat **/
			Number rounding = this.calculateVat(roundedTotalPrice);

			/** rounding row **/
			if (rounding.compareTo(Number.ZERO) != 0) {
				format = "%1$-20s %2$15s%3$-4s";
				this.print(String.format(format, this.getLocalizedString("paragon.rounding"), rounding.toString(2),
						this.fm.getPrimaryCurrency()));
			}

			/** write payments **/
			for (int i = 0; i < paymentsText.size(); i++) {
				this.print(paymentsText.get(i));
			}

			/** print header VAT **/
			this.print("----------------------------------------");
			if (this.fm.isTraining()) {
				this.print("*** " + this.getLocalizedString("paragon.training") + " ***");
			}
			this.printVatRecapitulation();
			if (this.fm.isTraining()) {
				this.print("*** " + this.getLocalizedString("paragon.training") + " ***");
			}
			this.print("----------------------------------------");

			/** print header paragon id **/
			{

				String pn = this.getLocalizedString("paragon.paragon_number");
				if (pn.length() > 18) {
					pn = pn.substring(0, 18);
				}

				format = "%1$6s";
				// The number shown is the next count, zero-padded to six digits: 41 gives
				// "000042". The count is incremented later, so the journal below stores the same
				// number.
				String pNumber = String.format(format, fm.getZ1ParagonCount() + 1).replace(' ', '0');
				format = "%1$-14s%2$6s%3$20s";
				print(String.format(format, pn, pNumber, sdf.format(new Date(System.currentTimeMillis()))));
			}

			/** print footer **/
			StringBuilder sb = new StringBuilder(footer);
			sb.append("\n");
			if (description != null && !description.equals("")) {
				sb.append(description);
				sb.append("\n");
			}
			sb.append(this.getString("message.teller"));
			sb.append(this.referent);
			if (this.pokladna != null) {
				sb.append("\n");
				sb.append(this.messages.getString("message.pos_number"));
				sb.append(this.pokladna);
			}
			if (this.customer != null) {
				sb.append("\n\n");
				sb.append(this.getString("message.customer"));
				if (this.customer.getRegNumber() != null) {
					sb.append("\n");
					sb.append(this.customer.getRegNumber());
				}
				if (this.customer.getName() != null) {
					sb.append("\n");
					sb.append(this.customer.getName());
				}
				if (this.customer.getAddress1() != null) {
					sb.append("\n");
					sb.append(this.customer.getAddress1());
				}
				if (this.customer.getAddress2() != null) {
					sb.append("\n");
					sb.append(this.customer.getAddress2());
				}
				if (this.customer.getCity() != null) {
					sb.append("\n");
					sb.append(this.customer.getCity());
				}
				if (this.customer.getPostalCode() != null) {
					sb.append("\n");
					sb.append(this.customer.getPostalCode());
				}
				sb.append("\n");
			}

			String[] f = sb.toString().split("\n");
			for (int i = 0; i < f.length; i++) {
				// Footer lines are cut into 40-character pieces to match the separator width. A
				// 95-character line prints as 40, 40 and 15. Empty lines produce no output.
				for (int l = 0; l < f[i].length(); l += 40) {
					String txt = f[i].substring(l, l + 40 < f[i].length() ? l + 40 : f[i].length());
					print(txt);
				}
			}

			// All printing happens before any counter changes. A PrinterException raised up to
			// here returns 48 with nothing booked.
			cutParagon(true);
			System.out.println("=====================================");

			// The receipt text is handed to elj, and the buffer is reset so the next receipt
			// starts empty.
			elj.append(paragon);
			paragon = new StringBuilder();

			/** update paragon vat suma **/
			{
				BigDecimal x;
				// A null entry is booked as zero.
				if (danX[0] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[0].getBigDecimal();
				}
				// Z1 totals also take training receipts; Z2 totals and the grand totals take only
				// non-training ones.
				this.fm.setZ1VatADan(this.fm.getZ1VatADan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatADan(this.fm.getZ2VatADan().add(x));
			}
			{
				BigDecimal x;
				if (danX[1] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[1].getBigDecimal();
				}
				this.fm.setZ1VatBDan(this.fm.getZ1VatBDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatBDan(this.fm.getZ2VatBDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[2] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[2].getBigDecimal();
				}
				this.fm.setZ1VatCDan(this.fm.getZ1VatCDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatCDan(this.fm.getZ2VatCDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[3] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[3].getBigDecimal();
				}
				this.fm.setZ1VatDDan(this.fm.getZ1VatDDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatDDan(this.fm.getZ2VatDDan().add(x));
			}
			{
				BigDecimal x;
				if (danX[4] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = danX[4].getBigDecimal();
				}
				this.fm.setZ1VatEDan(this.fm.getZ1VatEDan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatEDan(this.fm.getZ2VatEDan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[0] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[0].getBigDecimal();
				}
				this.fm.setZ1VatAZdan(this.fm.getZ1VatAZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatAZdan(this.fm.getZ2VatAZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[1] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[1].getBigDecimal();
				}
				this.fm.setZ1VatBZdan(this.fm.getZ1VatBZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatBZdan(this.fm.getZ2VatBZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[2] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[2].getBigDecimal();
				}
				this.fm.setZ1VatCZdan(this.fm.getZ1VatCZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatCZdan(this.fm.getZ2VatCZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[3] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[3].getBigDecimal();
				}
				this.fm.setZ1VatDZdan(this.fm.getZ1VatDZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatDZdan(this.fm.getZ2VatDZdan().add(x));
			}
			{
				BigDecimal x;
				if (zakladDaneX[4] == null) {
					x = BigDecimal.ZERO;
				} else {
					x = zakladDaneX[4].getBigDecimal();
				}
				this.fm.setZ1VatEZdan(this.fm.getZ1VatEZdan().add(x));
				if (!this.fm.isTraining())
					this.fm.setZ2VatEZdan(this.fm.getZ2VatEZdan().add(x));
			}

			if (!this.fm.isTraining()) {
				this.fm.setGt1(this.fm.getGt1().add(xGt1.getBigDecimal()));
				this.fm.setGt2(this.fm.getGt2().add(xGt2.getBigDecimal()));
				this.fm.setGt3(this.fm.getGt3().add(xGt3.getBigDecimal()));
			}

			/** update payments **/
			for (int i = 0; i < payments.size(); i++) {

				Payment payment = payments.get(i);

				PaymentType p = this.fmPayments.get(Long.parseLong("" + payment.getPaymentFmId()));

				if (payment.getCurrencyPayment() == null) {
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!this.fm.isTraining()) {
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				} else {
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!this.fm.isTraining())
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					Number xx;
					// This must stay the same as the conversion at the payment check. Otherwise
					// the printed amounts and the Z1/Z2 totals differ.
					if (payment.isInvertExchangeRate()) {
						xx = payment.getCurrencyPayment().multiply(payment.getCurrencyExchangeRate()).round(2);
					} else {
						xx = payment.getCurrencyPayment().divide(payment.getCurrencyExchangeRate()).round(2);
					}
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!this.fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}

				p.save();
			}

			/** update returnment **/
			if (returnment.compareTo(Number.ZERO) != 0) {
				// Change is added only to the Z1 totals of this payment type.
				PaymentType p = this.fmPayments.get(16l);
				p.setZ1(p.getZ1().add(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().add(returnment.getBigDecimal()));
				p.save();
			}

			/** update DBFM **/
			this.fm.incrementZ1Paragon();
			if (!this.fm.isTraining())
				this.fm.incrementZ2Paragon();

			this.fm.addZ1VoidCounter(xVoidCounter);
			this.fm.addZ1VoidAmount(xVoidAmount);
			this.fm.addZ1ReturnCounter(xReturnCounter);
			this.fm.addZ1ReturnAmount(xReturnAmount);
			this.fm.addZ1DiscountCounter(xDiscountCounter);
			this.fm.addZ1DiscountAmount(xDiscountAmount);
			this.fm.addZ1DiscountSubtotalCounter(xDiscountSubtotalCounter);
			this.fm.addZ1DiscountSubtotalAmount(xDiscountSubtotalAmount);
			this.fm.addZ1AdditionCounter(xAdditionCounter);
			this.fm.addZ1AdditionAmount(xAdditionAmount);
			this.fm.addZ1AdditionSubtotalCounter(xAdditionSubtotalCounter);
			this.fm.addZ1AdditionSubtotalAmount(xAdditionSubtotalAmount);

			this.fm.addZ2VoidCounter(xVoidCounter);
			this.fm.addZ2VoidAmount(xVoidAmount);
			this.fm.addZ2ReturnCounter(xReturnCounter);
			this.fm.addZ2ReturnAmount(xReturnAmount);
			this.fm.addZ2DiscountCounter(xDiscountCounter);
			this.fm.addZ2DiscountAmount(xDiscountAmount);
			this.fm.addZ2DiscountSubtotalCounter(xDiscountSubtotalCounter);
			this.fm.addZ2DiscountSubtotalAmount(xDiscountSubtotalAmount);
			this.fm.addZ2AdditionCounter(xAdditionCounter);
			this.fm.addZ2AdditionAmount(xAdditionAmount);
			this.fm.addZ2AdditionSubtotalCounter(xAdditionSubtotalCounter);
			this.fm.addZ2AdditionSubtotalAmount(xAdditionSubtotalAmount);

			if (rounding.compareTo(Number.ZERO) != 0) {
				this.fm.addZ1RoundingCounter(1);
				this.fm.addZ1RoundingAmount(rounding);
				this.fm.addZ2RoundingCounter(1);
				this.fm.addZ2RoundingAmount(rounding);
			}

			// After this, a repeated call returns 52 until the state is 4 again.
			this.fm.setFmState(2);

			this.fm.save();

			/** clear X tax **/
			this.clearXTax();

			/** generate paragon journal **/
			Paragon journal = new Paragon();
			journal.setActionType(2);
			journal.setParagonNumber(this.fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(this.fm.getZ1ClosureCount());
			journal.setZ2(this.fm.getZ2ClosureCount());
			journal.save();

			/** write elj **/
			if (fosElj != null) {
				try {
					// A write failure is only logged, and the method still returns 0.
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return 0;

		} catch (PrinterException e) {
			return 48;
		}

	}

	protected FileOutputStream fosElj = null;

	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

}
