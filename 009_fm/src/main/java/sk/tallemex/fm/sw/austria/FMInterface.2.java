package sk.tallemex.fm.sw.austria;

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

// Fiscal module for Austria. closeParagon totals the sums, prints the payments and the VAT
// lines, updates the fiscal counters and stores the journal record.
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private StringBuilder paragon = new StringBuilder();

	protected FileOutputStream fosElj = null;

	protected Fm fm = null;
	protected Map<Long, PaymentType> fmPayments = new HashMap<>();
	private Number[] spoluX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number[] zakladDaneX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
	private Number[] danX = { Number.ZERO, Number.ZERO, Number.ZERO,
			Number.ZERO, Number.ZERO };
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
	 * Returns 0 on success, 52 unless the module is in payment state 4, 34 for an unknown payment
	 * type, 36 for an amount that is not a multiple of its type's smallest coin, 42 for an overpay
	 * on a type that forbids it, 37 when the payments fall short, and 48 on a printer failure.
	 * Other exceptions propagate.
	 */
	@Override
	public long closeParagon(List<Payment> payments, Payment returnPayment,
			String description, boolean printVATType, String footer,
			StringBuilder elj) throws Exception {
		long r = 0;
		try {
			// 4 = payment state
			if (fm.getFmState() != 4)
				return 52L;

			Number t = Number.ZERO;

			for (int i = 0; i < 5; i++) {
				t = t.add(spoluX[i]);
			}

			print(String.format("%1$-15s %2$20s%3$-3s", "SUMME", t
					.toString(2), fm.getPrimaryCurrency()));
			print("----------------------------------------");

			Number r3 = t;
			// Only the last payment decides whether the total is rounded to a smallest coin, and
			// only when that payment is in the primary currency. r3 keeps this rounded total for
			// calculateVat.
			if (payments.size() > 0) {
				Payment payment = payments.get(payments.size() - 1);
				String obj = payment.getPaymentFmId() + "";
				PaymentType fmPayment = fmPayments
						.get(Long.parseLong(obj));
				if (fmPayment == null)
					return 34L;
				if (payment.getCurrencyPayment() == null) {
					Number smallestCoin = new Number(fmPayment.getSmallestCoin());
					t = t.roundByNumber(smallestCoin);
				}
				r3 = t;
			}

			List<String> paymentsText = new ArrayList<String>();
			for (int i = 0; i < payments.size(); i++) {
				Payment payment = payments.get(i);
				String obj = payment.getPaymentFmId() + "";
				PaymentType fmPayment = fmPayments
						.get(Long.parseLong(obj));
				// Every error return from here to the switch comes after SUMME has been printed.
				// It also comes before any counter, state or journal change, so the module stays
				// in payment state 4.
				if (fmPayment == null)
					return 34L;
				Number smallestCoin = new Number(fmPayment.getSmallestCoin());
				if (payment.getCurrencyPayment() != null) {
					Number pr = payment.getCurrencyPayment().roundByNumber(
							smallestCoin);
					if (pr.compareTo(payment.getCurrencyPayment()) != 0)
						return 36L;

					Number x = null;
					String multichar;
					// A foreign amount is turned into the primary currency at 2 decimals. For
					// example, 100.00 at rate 25.0000 gives 4.00 by division, or 2500.00 when the
					// rate is inverted.
					if (payment.isInvertExchangeRate()) {
						x = payment.getCurrencyPayment().multiply(
								payment.getCurrencyExchangeRate()).round(2);
						multichar = "x";
					} else {
						x = payment.getCurrencyPayment().divide(
								payment.getCurrencyExchangeRate()).round(2);
						multichar = "/";
					}

					t = t.subtract(x);
					// The overpay check runs on the running remainder after each payment, so
					// payment order matters. A type without overpay is accepted as long as the
					// remainder is still non-negative at that point.
					if (!fmPayment.isOverPay()
							&& t.compareTo(Number.ZERO) < 0)
						return 42L;

					paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
							payment.getPaymentName(24),
							payment.getCurrencyPayment().round(2), payment
									.getCurrencyCode(3)));
					paymentsText.add(String.format("* %1$13s%2$1s%3$-9s=%4$14s",
							payment.getCurrencyPayment().toString(2), multichar,
							payment.getCurrencyExchangeRate().toString(4),
							x.toString(2)));
				} else {
					Number pr = payment.getPayment()
							.roundByNumber(smallestCoin);
					if (pr.compareTo(payment.getPayment()) != 0)
						return 36L;
					t = t.subtract(payment.getPayment());
					if (!fmPayment.isOverPay()
							&& t.compareTo(Number.ZERO) < 0)
						return 42L;
					paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
							payment.getPaymentName(24), payment.getPayment()
									.toString(2), fm.getPrimaryCurrency()));
				}
			}

			Number returnment = Number.ZERO;
			// A negative remainder is change to give back. A positive one means the payments do
			// not cover the total.
			switch (t.compareTo(Number.ZERO)) {
			case -1:
				returnment = t.negate();
				paymentsText.add(String.format("%1$-20s %2$15s%3$-4s",
						getLocalizedString("paragon.returnment"), returnment
								.toString(2), fm
								.getPrimaryCurrency()));
				break;
			case 1:
				return 37L;
			default:
				break;
			}

			Number rounding = calculateVat(r3);

			if (rounding.compareTo(Number.ZERO) != 0) {
				print(String.format("%1$-20s %2$15s%3$-4s", getLocalizedString("paragon.rounding"),
						rounding.toString(2), fm.getPrimaryCurrency()));
			}

			for (int i = 0; i < paymentsText.size(); i++) {
				print(paymentsText.get(i));
			}
			print("----------------------------------------");
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			printVatRecapitulation();
			if (fm.isTraining()) {
				print("*** " + getLocalizedString("paragon.training") + " ***");
			}
			print("----------------------------------------");

			String pn = "Rechnung Nr.";
			if (pn.length() > 18) {
				pn = pn.substring(0, 18);
			}
			// The receipt number is the next Z1 count, zero-padded to six digits, for example 42
			// becomes "000042". The count is incremented later, so the journal's paragon number
			// matches the printed one.
			String pNumber = String.format("%1$6s", fm.getZ1ParagonCount() + 1).replace(' ',
					'0');
			// The widths are 14 + 6 + 20, filling the 40-character paper line.
			print(String.format("%1$-14s%2$6s%3$20s", pn, pNumber, sdf
					.format(new Date(System.currentTimeMillis()))));

			StringBuilder sb = new StringBuilder(footer);
			sb.append("\n");
			if (description != null && !description.equals("")) {
				sb.append(description);
				sb.append("\n");
			}
			sb.append("BEDIENT VON:");
			sb.append(this.referent);
			if (this.pokladna != null) {
				sb.append("\n");
				sb.append(this.messages.getString("message.pos_number"));
				sb.append(this.pokladna);
			}
			if (customer != null) {
				sb.append("\n\n" + getString("message.customer"));
				if (customer.getRegNumber() != null) {
					sb.append("\n" + customer.getRegNumber());
				}
				if (customer.getName() != null) {
					sb.append("\n" + customer.getName());
				}
				if (customer.getAddress1() != null) {
					sb.append("\n" + customer.getAddress1());
				}
				if (customer.getAddress2() != null) {
					sb.append("\n" + customer.getAddress2());
				}
				if (customer.getCity() != null) {
					sb.append("\n" + customer.getCity());
				}
				if (customer.getPostalCode() != null) {
					sb.append("\n" + customer.getPostalCode());
				}
				sb.append("\n");
			}
			// wrap every footer line to the 40-character paper width
			String[] f = sb.toString().split("\n");
			for (int i = 0; i < f.length; i++) {
				// A 95-character line prints as 40, 40 and 15 characters. Empty lines print
				// nothing, so blank separators in the footer do not appear.
				for (int l = 0; l < f[i].length(); l = l + 40) {
					String txt = f[i].substring(l, l + 40 < f[i].length() ? l + 40 : f[i].length());
					print(txt);
				}
			}

			cutParagon(true);

			System.out.println("=====================================");
			// The printed text is moved into elj and the buffer is reset, so the next receipt
			// starts empty.
			elj.append(paragon);
			paragon = new StringBuilder();

			BigDecimal x = null;
			// Empty VAT slots count as zero. The five slots are VAT groups A to E. Training
			// receipts update only the Z1 totals.
			if(danX[0] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[0].getBigDecimal();
			}
			
			fm.setZ1VatADan(fm.getZ1VatADan().add(x));
			if (!fm.isTraining()) fm.setZ2VatADan(fm.getZ2VatADan().add(x));
			if(danX[1] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[1].getBigDecimal();
			}
			fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
			if(danX[2] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[2].getBigDecimal();
			}
			fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
			if(danX[3] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[3].getBigDecimal();
			}
			fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
			if(danX[4] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = danX[4].getBigDecimal();
			}
			fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
			if (!fm.isTraining()) fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));

			if(zakladDaneX[0] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[0].getBigDecimal();
			}
			fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
			if(zakladDaneX[1] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[1].getBigDecimal();
			}
			fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
			if(zakladDaneX[2] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[2].getBigDecimal();
			}
			fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
			if(zakladDaneX[3] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[3].getBigDecimal();
			}
			fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
			if(zakladDaneX[4] == null) {
				x = BigDecimal.ZERO;
			} else {
				x = zakladDaneX[4].getBigDecimal();
			}
			fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
			if (!fm.isTraining()) fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
			
			
			if (!fm.isTraining()) {
				// Grand totals grow only outside training.
				fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
				fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
				fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
			}

			for (int i = 0; i < payments.size(); i++) {
				Payment payment = payments.get(i);
				String obj = payment.getPaymentFmId() + "";
				// No null check is needed here, because the first payment loop already returned 34
				// for any unknown payment id.
				PaymentType p = fmPayments.get(Long.parseLong(obj));
				// Domestic payments add the same amount to both counters. Foreign ones add the
				// currency amount to the AtCurrency counter and the converted amount, recomputed
				// as in the first loop, to Z1.
				if (payment.getCurrencyPayment() == null) {
					p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
					if (!fm.isTraining()) {
						p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
					}
				} else {
					p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					if (!fm.isTraining()) {
						p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
					}
					Number xx = null;
					if (payment.isInvertExchangeRate()) {
						xx = payment.getCurrencyPayment().multiply(
								payment.getCurrencyExchangeRate()).round(2);
					} else {
						xx = payment.getCurrencyPayment().divide(
								payment.getCurrencyExchangeRate()).round(2);
					}
					p.setZ1(p.getZ1().add(xx.getBigDecimal()));
					if (!fm.isTraining())
						p.setZ2(p.getZ2().add(xx.getBigDecimal()));
				}
				p.save();
			}

			if (returnment.compareTo(Number.ZERO) != 0) {
				// Change is booked against payment type 16, on its Z1 counters only.
				PaymentType p = fmPayments.get(16L);
				p.setZ1(p.getZ1().add(returnment.getBigDecimal()));
				p.setZ1AtCurrency(p.getZ1AtCurrency().add(returnment.getBigDecimal()));
				p.save();
			}

			fm.incrementZ1Paragon();
			if (!fm.isTraining())
				fm.incrementZ2Paragon();

			fm.addZ1VoidCounter(xVoidCounter);
			fm.addZ1VoidAmount(xVoidAmount);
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

			fm.addZ2VoidCounter(xVoidCounter);
			fm.addZ2VoidAmount(xVoidAmount);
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

			if (rounding.compareTo(Number.ZERO) != 0) {
				fm.addZ1RoundingCounter(1);
				fm.addZ1RoundingAmount(rounding);
				fm.addZ2RoundingCounter(1);
				fm.addZ2RoundingAmount(rounding);
			}

			// 2 = registration state
			fm.setFmState(2);
			fm.save();

			// The per-receipt sums are cleared only after the module has been saved in
			// registration state.
			clearXTax();

			Paragon journal = new Paragon();
			// 2 = close paragon
			journal.setActionType(2);
			journal.setParagonNumber(fm.getZ1ParagonCount());
			journal.setTime(new Timestamp(System.currentTimeMillis()));
			journal.setZ1(fm.getZ1ClosureCount());
			journal.setZ2(fm.getZ2ClosureCount());
			journal.save();
			
			// The journal is written with the platform default charset. A write failure is only
			// logged and the method still returns 0.
			if (fosElj != null) {
				try {
					fosElj.write(elj.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			r = 0;
		} catch (PrinterException e) {
			return 48L;
		}
		return r;
	}

}
