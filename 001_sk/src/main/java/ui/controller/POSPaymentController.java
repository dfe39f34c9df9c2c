/*
 * Drives a point-of-sale payment dialog where the amount due can be settled with one or more
 * partial payments, each in any offered payment type and currency. Each payment is rounded to its
 * type's smallest coin and converted into the base amount by multiplying, or for inverted rates
 * dividing, by its exchange rate. The converted amounts are summed into totalPayed, and the
 * remainder selects the dialog message (overpayment, amount still due, or nothing to pay) and
 * builds a text buffer for the customer display. runDialog must run first, because it creates the
 * payments list and the current payment that amountChanged, selectedItem, addPayment and
 * removePayment then change. refreshDisplay pushes the buffered text to the cash controller only
 * when it differs from what was last sent.
 */
package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;
import helper.PaymentType;
import helper.UserAccount;

import holder.ExchangeRate;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSPayment;

/**
 * Controller to view POSPayment
 */
public class POSPaymentController extends Controller {
	static Logger logger = Logger.getLogger(POSPaymentController.class.toString());
	private JFrame parentFrame;
	private CashController cashController;
	/**
	 * Amount due for the current dialog run; runDialog treats a negative value as an overpayment
	 * to hand back.
	 */
	private Number price = Number.ZERO;
	/**
	 * Sum of the accepted payments converted into the base amount; addPayment adds to it and
	 * removePayment subtracts from it.
	 */
	private Number totalPayed = Number.ZERO;
	/**
	 * Payment being edited in the dialog; createPayment replaces it after each accepted payment,
	 * so list entries are not edited further.
	 */
	private Payment payment;
	/**
	 * Holds the remainder; submitInvoke refuses to submit while its amount is above zero.
	 */
	private Payment returnPayment;
	private List<Payment> payments;
	/**
	 * Text last sent by refreshDisplay, compared with printDisplay so unchanged text is not sent
	 * again.
	 */
	private String oldPrintDisplay = "";
	private String printDisplay = "";

	public POSPaymentController(CashController cashController, JFrame parentFrame) {
		this.parentFrame = parentFrame;
		dialog = new POSPayment(this, parentFrame);
		this.cashController = cashController;

		//Init descriptions for paragon
		getDialog().clearParagonDescriptions();
		// Fills the dialog's receipt descriptions, dealers and quick-payment keys once, so each
		// later runDialog only resets the selections.
		for(int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getParagonDescriptionCount(); i++) {
			getDialog().addParagonDescription(ERPSingleton.getConfig().getStandardSetup().getParagonDescription(i));
		}

		//Init dealers
		getDialog().clearDealers();
		List<Dealer> dealers = Dealer.getAllActiveDealers(ERPSingleton.getPos());
		for(int i = 0; i < dealers.size(); i++) {
			getDialog().addDealer(dealers.get(i));
		}

		//Init quick payment
		getDialog().clearQuickPayments();
		List<PaymentType> payments = PaymentType.getPayments(ERPSingleton.getPos(), true);
		// F1 is always bound to the POS default payment type.
		getDialog().addQuickPayment(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), ERPSingleton.getPos().getPaymentType());
		int key = 0;
		//First key is assigned to standard payment type
		int keys[] = {KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5,
				KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8, KeyEvent.VK_F9, KeyEvent.VK_F10};
		// Other types take F2 to F10 in list order; key still grows after the array runs out, so
		// with twelve extra types only the first nine get a key.
		for(int i = 0; i < payments.size(); i++) {
			// The default type is skipped here so it is not bound to a second key.
			if(!payments.get(i).equals(ERPSingleton.getPos().getPaymentType())) {
				if(keys.length > key) {
					getDialog().addQuickPayment(KeyStroke.getKeyStroke(keys[key], 0), payments.get(i));
				}
				key++;
			}
		}

	}

	@Override
	public boolean runDialog() {
		return runDialog(Number.ZERO);
	}

	public boolean runDialog(Number price) {
		// Stays canceled unless the dialog ends through submitInvoke; the return value comes from
		// isSubmitted.
		canceled = true;
		this.price = price;
		totalPayed = Number.ZERO;
		payments = new ArrayList<Payment>();
		// createPayment fails when the POS default payment type is null or no exchange rate can be
		// obtained for it, and then the dialog is not shown.
		if(createPayment(price, Number.ZERO)) {
			try {
				getDialog().clearPayments();
				getDialog().setPaymentTypes(PaymentType.getPayments(ERPSingleton.getPos(), true));
				getDialog().setPayment(payment);

				ExchangeRate exchangeRate = null;

				Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
				if(euro != null) {
					exchangeRate = helper.Currency.getExchangeRate(euro);
				}
				// Shown as the secondary amount when no secondary currency or no rate for it is
				// available.
				String secondaryPrice = "999999999.99";
				if(exchangeRate != null) {
					// An inverted rate multiplies and a normal one divides; for a price of 10.00
					// and a normal rate of 2, 5.00 is shown.
					if(exchangeRate.isInvert()) {
						secondaryPrice = price.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2);
					} else {
						secondaryPrice = price.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2);
					}
				}

				// The sign after rounding to two decimals picks the message, so -0.004 counts as
				// nothing to pay.
				int c = price.round(2).compareTo(Number.ZERO);
				if(c < 0) {
					getDialog().setOverpayment(price.abs().toString(2), secondaryPrice);
				} else if(c > 0) {
					getDialog().setAdditional(price.abs().toString(2), secondaryPrice);
				} else {
					getDialog().setNothingToPay();
				}
				getDialog().resetParagonDescription();
				getDialog().resetDealer();
				getDialog().setSecondaryCurrency(euro);

				//Print Display
				if(ERPSingleton.getPosDisplay() != null) {
					synchronized (ERPSingleton.getPosDisplay()) {
						// The buffer holds cols*rows spaces; the label goes at the start of the
						// second row (offset cols) and the amount is right-aligned at the end. On
						// a 20x2 display, " 12.50" fills positions 34 to 40.
						int cols = ERPSingleton.getPosDisplay().getCols();
						int rows = ERPSingleton.getPosDisplay().getRows();
						StringBuilder sb = new StringBuilder();
						int stringLength = cols * rows;
						for(int i = 0; i < stringLength; i++) {
							sb.append(" ");
						}
						if(c < 0) {
							String txt = Localization.getString("dialog.cash_payment.overpay");
							int txtLength = txt.length();
							sb.replace(cols, cols + txtLength, txt);

							txt = " " + price.toString(2);
							txtLength = txt.length();
							sb.replace(cols * rows - txtLength, cols * rows, txt);
						} else if(c > 0) {
							String txt = Localization.getString("dialog.cash_payment.addition");
							int txtLength = txt.length();
							sb.replace(cols, cols + txtLength, txt);

							txt = " " + price.toString(2);
							txtLength = txt.length();
							sb.replace(cols * rows - txtLength, cols * rows, txt);
						} else {
							String txt = Localization.getString("dialog.cash_payment.addition");
							int txtLength = txt.length();
							sb.replace(cols, cols + txtLength, txt);

							txt = " 0.00";
							txtLength = txt.length();
							sb.replace(cols * rows - txtLength, cols * rows, txt);
						}
						printDisplay = sb.toString();
					}
				}

				getDialog().setVisible(true);
			} catch (Exception e) {
				// Any failure while preparing the dialog is reported, logged and treated as a
				// cancel.
				error(e.getMessage());
				logger.log(Level.SEVERE, e.getMessage(), e);
				cancelInvoke();
			}
		}
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void submitInvoke() {
		// A dealer is demanded only when the setup both allows and requires one for the receipt.
		if(ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() &&
				ERPSingleton.getConfig().getStandardSetup().isDealerForParagonRequired() &&
				getDialog().getDealer() == null) {
			error(Localization.getString("errorMessage.dealer.required"));
			return;
		}

		// A positive remainder means the price is not yet covered, so the dialog stays open.
		if(returnPayment.getAmount().compareTo(Number.ZERO) > 0) {
			error(Localization.getString("errorMessage.payment.payment_less_then_paragon_amount"));
			return;
		}
		super.submitInvoke();
	}

	private POSPayment getDialog() {
		return (POSPayment) dialog;
	}

	/**
	 * Invoke after take action on GUI with TextField for Amount
	 */
	public void amountChanged() {
		try {
			// Blank input counts as zero; text that cannot be parsed only flags the field and
			// leaves the payment unchanged.
			if(getDialog().getAmount().trim().equals("")) {
				changeAmount(Number.ZERO);
			} else {
				changeAmount(new Number(getDialog().getAmount()));
			}
		} catch (java.lang.NumberFormatException e) {
			getDialog().error(true);
		}
	}

	private void changeAmount(Number amount) {
		// The flag is set when rounding to the type's smallest coin changed the entered amount,
		// for example a value finer than the coin size.
		boolean error = false;
		setAmount(payment, amount);
		if(payment.getAmount().compareTo(amount) != 0) {
			error = true;
		}
		Number returnAmount;
		if(payment.isInvert()) {
			// Remainder = price - totalPayed - converted current payment; for price 100,
			// totalPayed 40 and 20 at a normal rate of 1.5 this gives 100 - 40 - 30 = 30 still
			// due. Only the dialog and display are updated; returnPayment is left as it was.
			returnAmount = price.subtract(totalPayed).subtract((payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin())).divide(payment.getExchangeRate()));
		} else {
			returnAmount = price.subtract(totalPayed).subtract((payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin())).multiply(payment.getExchangeRate()));
		}

		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
		ExchangeRate exchangeRate = null;
		if(euro != null) {
			exchangeRate = helper.Currency.getExchangeRate(euro);
		}

		String secondaryAmount = "999999999.99";
		if(exchangeRate != null) {
			if(exchangeRate.isInvert()) {
				secondaryAmount = returnAmount.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2);
			} else {
				secondaryAmount = returnAmount.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2);
			}
		}

		int compar = returnAmount.round(2).compareTo(Number.ZERO);
		if(compar < 0) {
			getDialog().setOverpayment(returnAmount.abs().toString(2), secondaryAmount);
		} else if(compar > 0) {
			getDialog().setAdditional(returnAmount.abs().toString(2), secondaryAmount);
		} else {
			getDialog().setNothingToPay();
		}

		//Print Display
		if(ERPSingleton.getPosDisplay() != null) {
			// Same display layout as in runDialog, built from the live remainder.
			synchronized (ERPSingleton.getPosDisplay()) {
				int cols = ERPSingleton.getPosDisplay().getCols();
				int rows = ERPSingleton.getPosDisplay().getRows();
				StringBuilder sb = new StringBuilder();
				int stringLength = cols * rows;
				for(int i = 0; i < stringLength; i++) {
					sb.append(" ");
				}
				if(compar < 0) {
					String txt = Localization.getString("dialog.cash_payment.overpay");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + returnAmount.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else if(compar > 0) {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + returnAmount.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " 0.00";
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				}
				printDisplay = sb.toString();
			}
		}
		getDialog().error(error);
	}

	private boolean createPayment(Number amount, Number returnAmount) {
		// Both fresh payments take the POS default payment type, so a type chosen for an earlier
		// payment does not carry over.
		payment = new Payment();
		returnPayment = new Payment();
		if(setPayment(payment, ERPSingleton.getPos().getPaymentType()) &&
				setPayment(returnPayment, ERPSingleton.getPos().getPaymentType())) {

			// Both amounts are rounded to the default type's smallest coin.
			setAmount(payment, amount);
			setAmount(returnPayment, returnAmount);

			return true;
		} else {
			return false;
		}
	}

	public boolean setPayment(Payment payment, PaymentType paymentType) {
		// The type is set before the null check, so on a null type the payment keeps null and
		// false is returned.
		payment.setPaymentType(paymentType);
		if(paymentType != null) {
			ExchangeRate exchangeRate = helper.Currency.getExchangeRate(paymentType.getCurrency());
			// Without a known rate, the rate must be typed in by a user allowed to set exchange
			// rates.
			if(exchangeRate == null) {
				warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " [" + paymentType.getCurrency().getCurrencyCode() + "]");

				UserAccount account = ERPSingleton.getUserAccount().clone();

				if(!account.canSetExchangeRate()) {
					// The counter starts at 3 and is checked after each failed permission check,
					// so the login dialog runs at most three times before giving up with false.
					for(int loginCounter = 3; ; loginCounter--) {
						if(account.canSetExchangeRate()) {
							break;
						}else {
							error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
						}
						if(loginCounter <= 0) {
							return false;
						}
						// Closing the login dialog without success ends the attempt at once.
						if(!cashController.runLoginDialog(account, true)) {
							return false;
						}
					}
				}
				try {
					String sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate") + " [" + paymentType.getCurrency().getCurrencyCode() + "]", parentFrame, "");
					// A canceled input dialog returns null and aborts with false.
					if(sValue == null) {
						return false;
					}
					exchangeRate = new ExchangeRate(new Number(sValue));
					// The entered rate is registered under the currency code for later lookups.
					ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
				} catch (NumberFormatException e) {
					error(Localization.getString("errorMessage.exchange_rate_bad_format"));
					return false;
				}
			}
			// Rate and invert flag are copied to the payment only on success, so a failed call
			// leaves the previous rate on it.
			payment.setExchangeRate(exchangeRate.getExchangeRate());
			payment.setInvert(exchangeRate.isInvert());
			payment.setPaymentType(paymentType);
			return true;
		} else {
			return false;
		}
	}

	private void setAmount(Payment payment, Number amount) {
		// Needs the payment type to be set first, because its smallest coin sets the rounding
		// step.
		payment.setAmount(amount.roundByNumber(payment.getPaymentType().getSmallestCoin()));
	}

	public Payment getPayment() {
		return payment;
	}

	public Payment getReturnPayment() {
		return returnPayment;
	}

	public void selectedItem(Object item) {
		PaymentType paymentType = (PaymentType)item;
		// Choosing the type already in use does nothing.
		if(!payment.getPaymentType().equals(paymentType)) {
			PaymentType oldType = payment.getPaymentType();
			if(!setPayment(payment, paymentType)) {
				// setPayment already overwrote the type, so the old one is put back and the dialog
				// resynced; the old rate was never replaced.
				payment.setPaymentType(oldType);
				getDialog().setPayment(payment);
				return;
			}
			// Re-rounds the amount for the new type's smallest coin and recomputes the remainder.
			changeAmount(payment.getAmount());
		}
	}

	public List<Payment> getPayments() {
		return payments;
	}

	/**
	 * Returns true only when something is still due after the payment is added; a rejected input
	 * or a fully paid or overpaid price returns false.
	 */
	public boolean addPayment() {
		Number oldAmount;
		try {
			Number a = Number.ONE;
			// A comma is read as a decimal point, and '*' multiplies factors, so "3*2,50" gives 3
			// x 2.50 = 7.50. The amount is stored unrounded; only the conversion below rounds it.
			String txtAmount = getDialog().getAmount().replace(",", ".");
			if(txtAmount.contains("*")) {
				String s[] = txtAmount.split("[*]");
				for(int i = 0; i < s.length; i++) {
					a = a.multiply(new Number(s[i]));
				}
			} else {
				a = new Number(txtAmount);
			}
			oldAmount = payment.getAmount();
			payment.setAmount(a);
		} catch (NumberFormatException e) {
			return false;
		}

		Number amount;
		if(payment.isInvert()) {
			amount = payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate());
		} else {
			amount = payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate());
		}

		Number total = totalPayed.add(amount);
		// Paying past the price, compared at two decimals, is allowed only for types marked as
		// overpayable; otherwise the previous amount is restored.
		if((price.round(2).compareTo(total.round(2)) < 0) && !payment.getPaymentType().isOverPay()) {
			payment.setAmount(oldAmount);
			error(Localization.getString("errorMessage.payment.can_not_overpay"));
			return false;
		}
		if(payment.getAmount().compareTo(Number.ZERO) == 0) {
			payment.setAmount(oldAmount);
			error(Localization.getString("errorMessage.payment.need_to_pay_more_then_0"));
			return false;
		}

		// The payment object itself joins the list; createPayment below swaps in a fresh one.
		payments.add(payment);
		getDialog().addPayment(payment);

		totalPayed = total;
		Number p = price.subtract(totalPayed);

		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
		ExchangeRate exchangeRate = null;
		if(euro != null) {
			exchangeRate = helper.Currency.getExchangeRate(euro);
		}
		String secondaryAmount = "999999999.99";
		if(exchangeRate != null) {
			if(exchangeRate.isInvert()) {
				secondaryAmount = p.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2);
			} else {
				secondaryAmount = p.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2);
			}
		}

		int compar = p.round(2).compareTo(Number.ZERO);
		if(compar < 0) {
			getDialog().setOverpayment(p.abs().toString(2), secondaryAmount);
		} else if(compar > 0) {
			getDialog().setAdditional(p.abs().toString(2), secondaryAmount);
		} else {
			getDialog().setNothingToPay();
		}

		// With a negative remainder the next payment starts at zero and returnPayment carries the
		// change, for example -5.00; otherwise the next payment is prefilled with what is still
		// due.
		if(p.compareTo(Number.ZERO) < 0) {
			createPayment(Number.ZERO, p);
		} else {
			createPayment(p, Number.ZERO);
		}
		// Sets returnPayment to the remainder in both cases, including a positive amount still
		// due.
		setAmount(returnPayment, p);
		getDialog().setPayment(payment);
		getDialog().setAmount(payment.getAmount().toString(2));

		//Print Display
		if(ERPSingleton.getPosDisplay() != null) {
			// Same display layout as in runDialog, built from the new remainder.
			synchronized (ERPSingleton.getPosDisplay()) {
				int cols = ERPSingleton.getPosDisplay().getCols();
				int rows = ERPSingleton.getPosDisplay().getRows();
				StringBuilder sb = new StringBuilder();
				int stringLength = cols * rows;
				for(int i = 0; i < stringLength; i++) {
					sb.append(" ");
				}
				if(compar < 0) {
					String txt = Localization.getString("dialog.cash_payment.overpay");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + p.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else if(compar > 0) {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + p.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " 0.00";
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				}
				printDisplay = sb.toString();
			}
		}
		if(p.compareTo(Number.ZERO) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing when no payment has been added.
	 */
	public void removePayment() {
		if(payments.size() == 0) {
			return;
		}
		// The removed payment becomes the current payment again, and its converted amount is taken
		// off totalPayed and added back to returnPayment. With returnPayment at -5 and a removed
		// 20 at rate 1, the remainder becomes 15.
		payment = payments.remove(payments.size() - 1);
		getDialog().removePayment(payments.size());
		if(payment.isInvert()) {
			totalPayed = totalPayed.subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()));
			setAmount(returnPayment, returnPayment.getAmount().add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate())));
		} else {
			totalPayed = totalPayed.subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()));
			setAmount(returnPayment, returnPayment.getAmount().add(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate())));
		}

		Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
		ExchangeRate exchangeRate = null;
		if(euro != null) {
			exchangeRate = helper.Currency.getExchangeRate(euro);
		}
		Number returnAmount = returnPayment.getAmount();
		String secondaryAmount = "999999999.99";
		if(exchangeRate != null) {
			if(exchangeRate.isInvert()) {
				secondaryAmount = returnAmount.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2);
			} else {
				secondaryAmount = returnAmount.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2);
			}
		}

		int compar = returnAmount.round(2).compareTo(Number.ZERO);
		if(compar < 0) {
			getDialog().setOverpayment(returnAmount.abs().toString(2), secondaryAmount);
			// The remainder is rounded again to returnPayment's smallest coin, and set to zero
			// when it rounds to nothing at two decimals.
			setAmount(returnPayment, returnAmount);
		} else if(compar > 0) {
			getDialog().setAdditional(returnAmount.abs().toString(2), secondaryAmount);
			setAmount(returnPayment, returnAmount);
		} else {
			getDialog().setNothingToPay();
			setAmount(returnPayment, Number.ZERO);
		}

		// The restored payment keeps its type and rate but starts at zero in the dialog.
		payment.setAmount(Number.ZERO);
		getDialog().setPayment(payment);

		//Print Display
		if(ERPSingleton.getPosDisplay() != null) {
			// Same display layout as in runDialog, built from returnPayment's amount.
			synchronized (ERPSingleton.getPosDisplay()) {
				int cols = ERPSingleton.getPosDisplay().getCols();
				int rows = ERPSingleton.getPosDisplay().getRows();
				StringBuilder sb = new StringBuilder();
				int stringLength = cols * rows;
				for(int i = 0; i < stringLength; i++) {
					sb.append(" ");
				}
				if(compar < 0) {
					String txt = Localization.getString("dialog.cash_payment.overpay");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + returnAmount.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else if(compar > 0) {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " " + returnAmount.toString(2);
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				} else {
					String txt = Localization.getString("dialog.cash_payment.addition");
					int txtLength = txt.length();
					sb.replace(cols, cols + txtLength, txt);

					txt = " 0.00";
					txtLength = txt.length();
					sb.replace(cols * rows - txtLength, cols * rows, txt);
				}
				printDisplay = sb.toString();
			}
		}
	}

	public String getDescription() {
		return getDialog().getDescription();
	}

	public Dealer getDealer() {
		return getDialog().getDealer();
	}

	public void refreshDisplay() {
		// oldPrintDisplay starts empty, so the first non-empty text is always sent, and repeated
		// calls with the same text are skipped.
		if(!oldPrintDisplay.equals(printDisplay)) {
			oldPrintDisplay = printDisplay;
			cashController.printDisplay(oldPrintDisplay);
		}
	}
}
