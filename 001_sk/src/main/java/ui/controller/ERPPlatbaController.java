/*
 * Drives the payment dialog for a working bill. runDialog first makes sure the secondary display
 * currency has an exchange rate. countPayments then balances the bill's payment rows against the
 * bill total, and updateFields copies the bill into the dialog fields. Each edit returns through
 * valueChanged, which updates the bill and runs countPayments and updateFields again, so the bill,
 * not the dialog, holds the payment state. The bill and the secondary currency code and rate are
 * fields shared by these methods and set anew on each runDialog. submitInvoke lets the dialog
 * close as submitted only when nothing is left to pay.
 */
package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Currency;
import helper.PaymentType;
import helper.UserAccount;
import helper.WorkingBill;

import holder.ExchangeRate;

import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPPlatba;

public class ERPPlatbaController extends Controller {
	static Logger logger = Logger.getLogger(ERPPlatbaController.class.toString());

	private WorkingBill bill;
	
	private JFrame parentFrame;
	
	private CashController cashController;	
	
	/**
	 * An empty code with a null rate means no secondary display; when a secondary currency is
	 * configured but the rate stays null, updateFields leaves the secondary totals blank.
	 */
	private String secondaryCurrency = "";

	private ExchangeRate secondaryCurrencyExchangeRate = null;

	public ERPPlatbaController(CashController billListener, JFrame frame) {
		cashController = billListener;
		parentFrame = frame;
		dialog = new ERPPlatba(this, frame);
	}

	/**
	 * Returns true only when the dialog was submitted. It returns false without showing the dialog
	 * if a missing secondary rate cannot be supplied: the user lacks the right and no login grants
	 * it, or the rate prompt is cancelled or is not a number.
	 */
	public boolean runDialog(WorkingBill ucet, UserAccount account) {
		bill = ucet;
		secondaryCurrency = ""; 
		secondaryCurrencyExchangeRate = null;
		
		if (ERPSingleton.getPos().getSecondaryDisplayedCurrency() != null) {
			secondaryCurrency = ERPSingleton.getPos().getSecondaryDisplayedCurrency().getCurrencyCode();
			secondaryCurrencyExchangeRate = Currency.getExchangeRate(ERPSingleton.getPos().getSecondaryDisplayedCurrency());
		}

		getDialog().setPayments(ucet.getPaymentCount());
		getDialog().setPaymentTypes(PaymentType.getPayments(ERPSingleton.getPos(), true));

		// Reached only when a secondary currency is configured but Currency.getExchangeRate found
		// no rate for it.
		if (secondaryCurrencyExchangeRate == null && ERPSingleton.getPos().getSecondaryDisplayedCurrency() != null) {
			warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " ["
					+ ERPSingleton.getPos().getSecondaryDisplayedCurrency().getCurrencyCode() + "]");

			UserAccount accountCopy = ERPSingleton.getUserAccount().clone(); 
			// without the right to set exchange rates, ask for a login of a user who has it
			rightsCheck: {
				if(!accountCopy.canSetExchangeRate()) {
					
					// The error is shown before every login. The counter runs 3, 2, 1 across the
					// first three passes, each followed by a login dialog; on the fourth pass it
					// is 0 and the dialog is cancelled. So at most three logins are offered, and a
					// login dialog returning false also ends in cancel.
					int loginCounter = 3;
					do {
						if(accountCopy.canSetExchangeRate()) 
							break rightsCheck;
						error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
						
						if(loginCounter <= 0){
							cancelInvoke();
							return false;
						}
						loginCounter--;
					}while(cashController.runLoginDialog(accountCopy));
					
					cancelInvoke();
					return false;
				}
			}
			
			String sValue;
			try {
				sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate") + " ["
						+ ERPSingleton.getPos().getSecondaryDisplayedCurrency().getCurrencyCode() + "]", parentFrame, "");

				if (sValue == null) {
					cancelInvoke();
					return false;
				}

				// Text that Number rejects with NumberFormatException lands in the catch below,
				// which cancels the dialog.
				secondaryCurrencyExchangeRate = new ExchangeRate(new Number(sValue));
				ERPSingleton.setExchangeRate(ERPSingleton.getPos().getSecondaryDisplayedCurrency().getCurrencyCode(),
						secondaryCurrencyExchangeRate);
			} catch (NumberFormatException e) {
				error(Localization.getString("errorMessage.exchange_rate_bad_format"));
				cancelInvoke();
				return false;
			}

		}

		// countPayments must run before updateFields so the fields show balanced amounts and the
		// return value.
		countPayments();
		updateFields();

		getDialog().setVisible(true);
		if (isSubmitted())
			return true;

		return false;
	}

	private void updateFields() {
		sk.tallemex.pos.data.dao.Currency homeCurrency = ERPSingleton.getPos().getPaymentType().getCurrency();

		getDialog().setField(ERPPlatba.PAYMENT_SKK_TOTAL, bill.getTotalPriceWithoutDiscount());
		if (ERPSingleton.getPos().getSecondaryDisplayedCurrency() == null)
			getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL, "");
		else {
			// A zero rate is excluded so the non-inverted branch never divides by zero. Example:
			// total 30 with rate 1.5 not inverted shows " ( 20.00" followed by the currency code
			// and " )"; an inverted rate multiplies instead, giving 45.00.
			if (secondaryCurrencyExchangeRate != null && !secondaryCurrencyExchangeRate.getExchangeRate().equals(Number.ZERO)) {
				if (secondaryCurrencyExchangeRate.isInvert())
					getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL, " ( "+bill.getTotalPriceWithoutDiscount().multiply(
							secondaryCurrencyExchangeRate.getExchangeRate()).round(2) + secondaryCurrency + " )");
				else
					getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL, " ( "+bill.getTotalPriceWithoutDiscount().divide(
							secondaryCurrencyExchangeRate.getExchangeRate()).round(2) + secondaryCurrency + " )");
			} else
				getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL, "");
		}
							

		getDialog().setField(ERPPlatba.PAYMENT_SKK_CURRENCY, homeCurrency.getCurrencyCode());

		getDialog().setField(ERPPlatba.PAYMENT_DISCOUNT, bill.getDiscount());
		
		getDialog().setField(ERPPlatba.PAYMENT_TOTAL_AFTER_DISCOUNT, bill.getTotalPrice());
		
		if (ERPSingleton.getPos().getSecondaryDisplayedCurrency() == null)
			getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT, "");
		else {
			if (secondaryCurrencyExchangeRate != null && !secondaryCurrencyExchangeRate.getExchangeRate().equals(Number.ZERO)) {
				if (secondaryCurrencyExchangeRate.isInvert())
					getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT, " ( "+bill.getTotalPrice().multiply(
							secondaryCurrencyExchangeRate.getExchangeRate()).round(2) + secondaryCurrency + " )");
				else
					getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT, " ( "+bill.getTotalPrice().divide(
							secondaryCurrencyExchangeRate.getExchangeRate()).round(2) + secondaryCurrency + " )");
			} else
				getDialog().setField(ERPPlatba.SECONDARY_CURRENCY_PAYMENT_TOTAL_AFTER_DISCOUNT, "");
		}		
		
		Number suma = new Number(0);
		// Each payment row is written by its index into the price and payment type columns.
		for (int i = 0; i < bill.getPaymentCount(); i++) {
			getDialog().setField(ERPPlatba.PAYMENT_PRICE, bill.getPaymentAt(i).getAmount(), i);

			suma = suma.add(bill.getPaymentAt(i).getAmount());

			getDialog().setField(ERPPlatba.PAYMENT_CURRENCY, bill.getPaymentAt(i).getPaymentType(), i);
		}

		// The return amount is the total less what is paid, so it is negative when change is due.
		getDialog().setField(ERPPlatba.PAYMENT_RETURN, bill.getReturnPayment().getAmount());
		getDialog().setField(ERPPlatba.PAYMENT_RETURN_CURRENCY, homeCurrency.getCurrencyCode());
	}

	public void valueChanged(int field) {
		valueChanged(field, 0);
	}

	/**
	 * index is the payment row; the one-argument form always targets row 0.
	 */
	public void valueChanged(int field, int index) {		
		switch (field) {
			case ERPPlatba.PAYMENT_DISCOUNT: {
				// The discount text goes to the cash controller; on success focus moves to the
				// first payment type row, otherwise it stays on the discount field.
				if (cashController.userCommand(33, getDialog().getField(field).toString(), null))
					getDialog().setFocus(ERPPlatba.PAYMENT_TYPE ,0);
				else
					getDialog().setFocus(ERPPlatba.PAYMENT_DISCOUNT);
				break;
			}

			case ERPPlatba.PAYMENT_PRICE:
				// Float.valueOf throws NumberFormatException for text that is not a number, and
				// nothing here catches it.
				Number price = new Number(Float.valueOf(getDialog().getField(field, index).toString()));

				bill.getPaymentAt(index).setAmount(price);
				// A zero amount ends the payment list in countPayments, so focus jumps straight to
				// OK.
				if (price.floatValue() == 0) {
					getDialog().setFocus(ERPPlatba.PAYMENT_BUTTON_OK);
				}
				break;
				
			case ERPPlatba.PAYMENT_TYPE: {
				changedPayment(index, (PaymentType) getDialog().getField(field, index));
				break;
			}
		}

		// Rebalancing and refreshing after every edit keeps the dialog in step with the bill.
		countPayments();
		updateFields();
	}

	/**
	 * Normalises the bill's payments in place and sets the return payment. Each amount is first
	 * rounded to its own type's smallest coin, then converted to home currency with the payment's
	 * own rate and rounded to the home smallest coin before it is added to suma.
	 */
	private void countPayments() {
		Number suma = new Number(0);

		for (int i = 0; i < bill.getPaymentCount(); i++) {
			// The first zero amount ends the list: every later row is zeroed and left out of the
			// sum.
			if (bill.getPaymentAt(i).getAmount().floatValue() == 0.0f) {
				for (int j = i + 1; j < bill.getPaymentCount(); j++)
					bill.getPaymentAt(j).setAmount(new Number(0));

				break;
			}

			bill.getPaymentAt(i).setAmount(
					bill.getPaymentAt(i).getAmount().roundByNumber(bill.getPaymentAt(i).getPaymentType().getSmallestCoin()));

			// An inverted rate divides, otherwise the rate multiplies. Example: amount 20 at rate
			// 1.5 not inverted adds 30.00 in home currency.
			if (bill.getPaymentAt(i).isInvert())
				suma = suma.add(bill.getPaymentAt(i).getAmount().divide(bill.getPaymentAt(i).getExchangeRate()).roundByNumber(
						ERPSingleton.getPos().getPaymentType().getSmallestCoin()));
			else
				suma = suma.add(bill.getPaymentAt(i).getAmount().multiply(bill.getPaymentAt(i).getExchangeRate()).roundByNumber(
						ERPSingleton.getPos().getPaymentType().getSmallestCoin()));
		}

		Number payment = bill.getTotalPrice();

		// If underpaid, the first zero row receives the shortfall. Example: total 10 with payments
		// 6 and 0 gives row 1 the value 4. suma is still 6 on this pass, so the return is set to
		// 4; the next call counts the 4 and the return becomes 0.
		if (suma.compareTo(payment) < 0) {
			for (int i = 0; i < bill.getPaymentCount(); i++)
				if (bill.getPaymentAt(i).getAmount().floatValue() == 0.0f) {
					bill.getPaymentAt(i).setAmount(
							payment.subtract(suma).roundByNumber(bill.getPaymentAt(i).getPaymentType().getSmallestCoin()));

					break;
				}
		} else if (suma.compareTo(payment) > 0) {
			// If overpaid, the scan runs from the last row down to the second and finds the last
			// non-zero amount. Only that row is reduced by the excess, floored at 0, and only when
			// its type does not allow overpay. Example: total 10 with payments 6 and 7 cuts the 7
			// to 4.
			for (int i = bill.getPaymentCount() - 1; i > 0; i--)
				if (bill.getPaymentAt(i).getAmount().floatValue() != 0.0f) {
					PaymentType pType = bill.getPaymentAt(i).getPaymentType();

					if (!pType.isOverPay()) {
						Number amount = bill.getPaymentAt(i).getAmount();

							amount = amount.subtract(suma.subtract(payment));

						if (amount.floatValue() < 0.0f)
							amount = new Number(0);

						bill.getPaymentAt(i).setAmount(amount.roundByNumber(pType.getSmallestCoin()));
					}

					break;
				}
		}

		// Uses suma from before any fill or trim above: negative means change is due, positive
		// means part of the total is still owed.
		bill.getReturnPayment().setAmount(bill.getTotalPrice().subtract(suma).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()));
	}

	/**
	 * field is the payment row index; a null payment type leaves the row unchanged.
	 */
	public void changedPayment(int field, PaymentType paymentType) {
		if (paymentType != null) {

			ExchangeRate exchangeRate = Currency.getExchangeRate(paymentType.getCurrency());

			// Same rights check, login and rate prompt as in runDialog. Every failure path
			// refreshes the fields and returns, leaving the row's type and rate untouched.
			if (exchangeRate == null) {
				warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " ["
						+ paymentType.getCurrency().getCurrencyCode() + "]");

				UserAccount accountCopy = ERPSingleton.getUserAccount().clone(); 
				// without the right to set exchange rates, ask for a login of a user who has it
				rightsCheck: {
					if(!accountCopy.canSetExchangeRate()) {
						
						int loginCounter = 3;
						do {
							if(accountCopy.canSetExchangeRate()) 
								break rightsCheck;
							error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
							if(loginCounter <= 0){
								updateFields();
								return;
							}
							
							loginCounter--;
						}while(cashController.runLoginDialog(accountCopy));
						updateFields();
						return;
					}
				}

				
				String sValue;
				try {
					sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate") + " ["
							+ paymentType.getCurrency().getCurrencyCode() + "]", parentFrame, "");
					if (sValue == null) {
						updateFields();
						return;
					}

					exchangeRate = new ExchangeRate(new Number(sValue));
					ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
				} catch (NumberFormatException e) {
					error(Localization.getString("errorMessage.exchange_rate_bad_format"));
					updateFields();
					return;
				}

			}

			// The payment takes the rate value and invert flag that countPayments uses to convert
			// it.
			bill.getPaymentAt(field).setExchangeRate(exchangeRate.getExchangeRate());
			bill.getPaymentAt(field).setInvert(exchangeRate.isInvert());
			bill.getPaymentAt(field).setPaymentType(paymentType);
			// The amount is re-rounded because the new type may have a different smallest coin.
			bill.getPaymentAt(field).setAmount(bill.getPaymentAt(field).getAmount().roundByNumber(paymentType.getSmallestCoin()));
		}
	}

	public void submitInvoke() {
		// A positive return amount means the payments fall short of the total, so the dialog stays
		// open with focus on the first price.
		if (bill.getReturnPayment().getAmount().floatValue() > 0) {
			error(Localization.getString("errorMessage.payment.payment_less_then_paragon_amount"));
			getDialog().setFocus(ERPPlatba.PAYMENT_PRICE ,0);
			
			return;
		}

		super.submitInvoke();
	}

	private ERPPlatba getDialog() { return (ERPPlatba) dialog; }
}
