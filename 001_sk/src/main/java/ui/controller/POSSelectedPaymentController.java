/*
 * Runs the payment step for a receipt. runDialog takes the price, deposit and discount and works
 * out the amount due: the discounted price plus the deposit, passed through
 * ERPSingleton.getFM().getRoundedTotalPrice and then rounded by the configured coin step. It
 * creates a payment and a return payment, then shows the dialog. After that, changes to the
 * amount, the discount or the payment type all go through changeAmount. changeAmount recomputes
 * the remainder, updates returnPayment and builds the customer display text that refreshDisplay
 * sends. The computing methods lock the object returned by ERPSingleton.getFM() and expect
 * runDialog to have created payment first.
 */
package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;
import helper.PaymentType;
import helper.UserAccount;

import holder.ExchangeRate;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSSelectedPayment;

/**
 *	Class for manage SelectedPayment
 */
public class POSSelectedPaymentController extends Controller {

	static Logger logger = Logger.getLogger(POSSelectedPaymentController.class.toString());

	/**
	 * Owner window for the exchange-rate input prompt in setPayment.
	 */
	private JFrame parentFrame;
	private CashController cashController;

	private Number price = Number.ZERO;		// price before discount
	private Number deposite = Number.ZERO;	// deposite before discount
	
	/**
	 * Price minus the percentage discount, rounded to 2 decimals; the deposit is not included and
	 * is added wherever the amount due is computed.
	 */
	private Number priceAfterDiscount = Number.ZERO;
	/**
	 * Held with the sign used in the dialog, where a positive value lowers the price; runDialog
	 * negates the caller's value and getDiscount negates it back.
	 */
	private Number discount = Number.ZERO;
	/**
	 * price - priceAfterDiscount; e.g. price 200, internal discount 10 gives 180 and an absolute
	 * discount of 20.
	 */
	private Number absoluteDiscount = Number.ZERO;
	
	private Payment payment;						// selected payment
	private Payment returnPayment;				// selected return payment
	
	/**
	 * Last text passed to cashController.printDisplay; printDisplay is the text most recently
	 * built by changeAmount, and refreshDisplay compares the two.
	 */
	private String oldPrintDisplay = "";
	private String printDisplay = "";

	//********************************************************************************
	//
	// konstruktor
	// 
	//********************************************************************************
	public POSSelectedPaymentController(CashController cashController, JFrame frame) {
		parentFrame = frame;
		// Stored in the inherited dialog field and read back through getDialog's cast.
		dialog = new POSSelectedPayment(this, frame);
		this.cashController = cashController;
		
		// load paragon description
		getDialog().clearParagonDescriptions();
		// Descriptions and dealers are filled only here, once per controller; each runDialog only
		// resets the selection.
		for (int i = 0; i < 	ERPSingleton.getConfig().getStandardSetup().getParagonDescriptionCount(); i++)
			getDialog().addParagonDescription(ERPSingleton.getConfig().getStandardSetup().getParagonDescription(i));

		// load dealers
		getDialog().clearDealers();
		List<Dealer> dealers = Dealer.getAllActiveDealers(ERPSingleton.getPos());
		for (int i = 0; i < dealers.size(); i++)
			getDialog().addDealer(dealers.get(i));
	}


	//********************************************************************************
	//
	// run dialog with zero price, deposite and discount
	// @return true if yes pressed
	// 
	//********************************************************************************
	@Override
	public boolean runDialog() {
		// Zero price, deposit and discount with no dealer.
		return runDialog(Number.ZERO, Number.ZERO, Number.ZERO, null, null);
	}

	//********************************************************************************
	//
	// run dialog for input price
	// @param price - price before discount
	// @param deposite - deposite
	// @param discount - discount of price
	// @param dealer - dealer to set, if not null
	// @param potentialDealer - potential dealer, set only if dealer is null
	// @return true if yes pressed
	// 
	//********************************************************************************
	public boolean runDialog(Number price, Number deposite, Number discount, Dealer dealer, Dealer potentialDealer) {
		// The lock is held for the whole run, including setVisible; the handlers below lock the
		// same object, and Java locks are reentrant on the same thread.
		synchronized (ERPSingleton.getFM()) {
			getDialog().errorDiscount(false);
			// Reset at each run so the outcome of a previous run does not carry over.
			canceled = true;

			this.price = price;
			this.deposite = deposite;
			// Callers pass the discount with the opposite sign; e.g. -10 becomes 10 here, so price
			// 200 gives 200 - (2 * 10) = 180.
			discount = discount.negate();
			this.discount = discount;
			
			// A zero discount keeps the price exactly, without the divide-and-round.
			if (discount.equals(Number.ZERO))
				this.priceAfterDiscount = price;
			else
				this.priceAfterDiscount = price.subtract(price.divide(Number.HUNDRED).multiply(discount).round(2));
			
			this.absoluteDiscount = price.subtract(priceAfterDiscount);
						
			// The payment starts at the full amount due and the return payment at zero. If
			// createPayment fails (no POS payment type, or no exchange rate could be obtained),
			// the dialog is never shown.
			if (createPayment(ERPSingleton.getFM().getRoundedTotalPrice(this.priceAfterDiscount.add(deposite))
					.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())), Number.ZERO)) {
				try {
					// uložíme do hodnôt
					getDialog().setPriceAfterDiscount("" + ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
							.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString());
					// Shown with the internal sign, so the user edits a positive value for a
					// reduction.
					getDialog().setDiscount("" +this.discount.toString());
					// zoznam platidiel podla uctu
					getDialog().setPaymentTypes(PaymentType.getPayments(ERPSingleton.getPos(), true));
					// základná suma
					getDialog().setAmount("" + ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
							.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString(2));
					getDialog().selectAmount();
					// The initial state matches the prefilled amount, which equals the amount due.
					getDialog().setNothingToPay();
					// paragon decription
					getDialog().resetParagonDescription();
					// dealer
					getDialog().resetDealer();
					// A given dealer wins; the potential dealer is used only when dealer is null.
					if (dealer == null) {
						if (potentialDealer != null)
							getDialog().setPotentialDealer(potentialDealer);
					}
					else
						getDialog().setDealer(dealer);
					// secondary currency
					Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
					// May be null; the dialog receives it as is.
					getDialog().setSecondaryCurrency(euro);
										
					// zobrazíme dialog
					getDialog().setVisible(true);				
				}
				catch (Exception e) {
					// Any failure while filling the dialog is shown, logged and turns the run into
					// a cancel.
					error(e.getMessage());
					logger.log(Level.SEVERE, e.getMessage(), e);
					cancelInvoke();
				}	
			}

			// true if yes pressed
			if (this.isSubmitted())
				return true;

			return false;
		}
	}


	//********************************************************************************
	//
	// submit the dialog
	// 
	//********************************************************************************
	@Override
	public void submitInvoke() {
		// The checks run in order (required dealer, amount format, coin rounding, overpayment,
		// zero payment); the first one that fails shows its message and leaves the dialog open.
		synchronized (ERPSingleton.getFM()) {
			
			// kontrolujeme či nechýba odberateľ
			if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() &&
					ERPSingleton.getConfig().getStandardSetup().isDealerForParagonRequired() &&
					getDialog().getDealer() == null) {
				
				error(Localization.getString("errorMessage.dealer.required"));
				return;
			}
			
			// vypocitame cenu bez zakonitej listku - vysledok moze byt zaporny
			Number paragonAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
				.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()));

			// ak je paragonAmount kladne cislo, moze sa pouzit aj mensia hodnota podla zakonitej
			Number delta = Number.ONE;
			// A negative amount due flips the sign of the overpay test. E.g. due -50 and paid -60:
			// (-50 + 60) * -1 = -10 < 0, which counts as an overpayment.
			if (paragonAmount.compareTo(Number.ZERO) < 0)
				delta = delta.negate();

			// overime ci zadana cena je rovanka cene s povolenym maleho mince
			Number amount;
			try {
				// An empty field counts as zero, as in amountChanged.
				if (getDialog().getAmount().trim().equals(""))
					amount = Number.ZERO;
				else
					amount = new Number(getDialog().getAmount());
			} catch (NumberFormatException e) {
				getDialog().error(true);
				return;
			}
			// payment holds the amount as setAmount rounded it by the type's smallest coin. A
			// typed amount that this rounding changes is rejected instead of being silently
			// adjusted.
			if (payment.getAmount().compareTo(amount) != 0) {
				error(Localization.getString("errorMessage.payment.bad_smallest_coin"));
				return;			
			}
			// overime cenu, ci z nej sa neda dopocitat kolko ma vratit, alebo kolko este doplatit
			Number paidAmount = payment.isInvert()
					? payment.getAmount().divide(payment.getExchangeRate())
					: payment.getAmount().multiply(payment.getExchangeRate());
			// E.g. due 100 and paid 120 at rate 1 gives -20 < 0, so this is refused unless the
			// payment type allows overpay.
			if (paragonAmount.subtract(paidAmount.round(2)).multiply(delta).compareTo(Number.ZERO) < 0
					&& !payment.getPaymentType().isOverPay()) {
				error(Localization.getString("errorMessage.payment.can_not_overpay"));
				return;	
			}
			// ak je suma 0, teda nic sa neplatilo, tak musi byt vratene vsetko
			if (payment.getAmount().compareTo(Number.ZERO) == 0 &&
					returnPayment.getAmount().compareTo(Number.ZERO) != 0) {
				// Paying nothing is accepted only when nothing remains to pay or return.
				error(Localization.getString("errorMessage.payment.need_to_pay_more_then_0"));
				return;				
			}
			super.submitInvoke();
		}
	}

	//********************************************************************************
	//
	// get dialog 
	// 
	//********************************************************************************
	private POSSelectedPayment getDialog() {
		return (POSSelectedPayment) dialog;
	}


	//********************************************************************************
	//
	// check if change payment amount
	// 
	//********************************************************************************
	public void amountChanged() {
		// On a parse error only the error flag is set; payment keeps its last amount.
		try {
			// skontrolujeme prazdnu suu
			if (getDialog().getAmount().trim().equals(""))
				changeAmount(Number.ZERO);
			else
				changeAmount(new Number(getDialog().getAmount()));
		}
		catch (NumberFormatException e) {
			getDialog().error(true);
		}
	}

	//********************************************************************************
	// 
	// change payment amount
	// @param amount - new amount
	// 
	//********************************************************************************
	private void changeAmount(Number amount) {
		synchronized (ERPSingleton.getFM()) {
			
			boolean error = false;
			
			// Rounds by the current type's smallest coin; if rounding changed the value, error is
			// raised below.
			setAmount(payment, amount);
			if (payment.getAmount().compareTo(amount) != 0) error = true;
	
			// vypocitame cenu bez zakonitej listku - vysledok moze byt zaporny
			Number returnAmount;
			// Amount due minus the paid amount converted to the receipt currency. A positive
			// result means more is still to pay, a negative one is an overpayment. E.g. due 100,
			// paid 120 at rate 1 gives -20.
			if (payment.isInvert())
				returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
					.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()))
					.subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()));
			else
				returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
					.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()))
					.subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()));

			/////////
			// sekundarna mena
			ExchangeRate exchangeRate = null;
			// The remainder is converted into the secondary currency in the direction opposite to
			// the payment conversion. The fixed string is shown when there is no secondary
			// currency or no rate for it.
			Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
			if (euro != null)
				exchangeRate = helper.Currency.getExchangeRate(euro);
			String secondaryAmount = "999999999.99";
			if (exchangeRate != null) {
				if (exchangeRate.isInvert())
					secondaryAmount = returnAmount.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2);
				else
					secondaryAmount = returnAmount.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2);
			}

			// zobrazit sumu podla vysledku
			int compar = returnAmount.round(2).compareTo(Number.ZERO);
			if (compar < 0) {
				// overpayment
				getDialog().setOverpayment(returnAmount.abs().toString(2), secondaryAmount);
				// returnPayment keeps the signed remainder, rounded by its own type's smallest
				// coin.
				setAmount(returnPayment, returnAmount);
			}
			else if (compar > 0) {
				// additional payment
				getDialog().setAdditional(returnAmount.abs().toString(2), secondaryAmount);
				setAmount(returnPayment, returnAmount);
			}
			else {
				// nothing to pay
				getDialog().setNothingToPay();
				setAmount(returnPayment, Number.ZERO);
			}
			
	
			// refresh display
			if (ERPSingleton.getPosDisplay() != null) {
				// The payment's display text is patched in place: the label is written at offset
				// cols, the start of the second row, and the amount is right-aligned at the end of
				// the last row. E.g. cols 20 and rows 2 puts " 12.50" at offsets 34 to 40.
				synchronized (ERPSingleton.getPosDisplay()) {
					int cols = ERPSingleton.getPosDisplay().getCols();
					int rows = ERPSingleton.getPosDisplay().getRows();

					StringBuilder sb = new StringBuilder(payment.getDisplayInfoText(cols, rows));

					if (compar < 0) {
						String txt = Localization.getString("dialog.cash_payment.overpay");
						int txtLength = txt.length();
						sb.replace(cols, cols + txtLength, txt);
						txt = " " + returnAmount.toString(2);
						txtLength = txt.length();
						sb.replace(cols * rows - txtLength, cols * rows, txt);
					}
					else if (compar > 0) {
						String txt = Localization.getString("dialog.cash_payment.addition");
						int txtLength = txt.length();
						sb.replace(cols, cols + txtLength, txt);
						txt = " " + returnAmount.toString(2);
						txtLength = txt.length();
						sb.replace(cols * rows - txtLength, cols * rows, txt);
					}
					else {
						// A zero remainder uses the addition label with a fixed zero amount.
						String txt = Localization.getString("dialog.cash_payment.addition");
						int txtLength = txt.length();
						sb.replace(cols, cols + txtLength, txt);
						txt = " 0.00";
						txtLength = txt.length();
						sb.replace(cols * rows - txtLength, cols * rows, txt);
					}
					
					// Only stored here; refreshDisplay does the sending.
					printDisplay = sb.toString();
				}
			}
			getDialog().error(error);
		}

	}

	//********************************************************************************
	// 
	// create a payment
	// @param amount - new amount
	// @param returnAmount - return amount
	// 
	//********************************************************************************
	private boolean createPayment(Number amount, Number returnAmount) {
		// New objects on each run, so references returned earlier by getPayment and
		// getReturnPayment are not changed by later edits.
		payment = new Payment();
		returnPayment = new Payment();
		
		// Both start with the POS default type. Only payment can be switched later (selectedItem),
		// so returnPayment keeps this type.
		if (setPayment(payment, ERPSingleton.getPos().getPaymentType()) && 
				setPayment(returnPayment, ERPSingleton.getPos().getPaymentType()))	 {
				setAmount(payment, amount);
				setAmount(returnPayment, returnAmount);
				return true;
		}
		
		return false;
	}


	//********************************************************************************
	// 
	// neseta parametre pre danu paytment type
	// @param payment
	// @param paytemntype - paytment type
	// @return true ak uspesne nastavil
	// 
	//********************************************************************************
	private boolean setPayment(Payment payment, PaymentType paymentType) {
		// Set before any check, so on failure the caller has to restore the previous type (see
		// selectedItem).
		payment.setPaymentType(paymentType);

		if (paymentType != null) {
			ExchangeRate exchangeRate = helper.Currency.getExchangeRate(paymentType.getCurrency());
			if (exchangeRate == null) {
				String sValue;
				warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " [" + paymentType.getCurrency().getCurrencyCode() + "]");
				
				// The permission logins below run on a clone, not on the current user account.
				UserAccount account = ERPSingleton.getUserAccount().clone();
				
				// break checkRight jumps to entering the rate. With loginCounter 3 the login
				// dialog is offered at most three times; after the fourth failed check, or after a
				// cancelled login, the method returns false.
				checkRight:
				if (!account.canSetExchangeRate()) {
					int loginCounter = 3;
					do {
						// zistime ci sa da prihlasit pouzivatel s opravnenim
						if (account.canSetExchangeRate())
							break checkRight;
						error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
						if (loginCounter <= 0) return false;
						loginCounter--;
					} while (cashController.runLoginDialog(account, true));
					
					return false;
				}
				
				// nastavime kurz
				try {
					// zobrazit dialogove okno
					sValue = MsgUtils.showInputDialog
					(Localization.getString("dialog.payment.set_exchange_rate") + " [" +
					paymentType.getCurrency().getCurrencyCode() + "]", parentFrame, "");
					if (sValue == null)
						return false;
					// vlozi ho
					exchangeRate = new ExchangeRate(new Number(sValue));
					// Stored under the currency code of the payment type.
					ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
				}
				catch (NumberFormatException e) {
					// ak je blbe zadana suma
					error(Localization.getString("errorMessage.exchange_rate_bad_format"));
					return false;
				}
			}
			// Copies the rate and its direction into the payment; the amount conversions depend on
			// both.
			payment.setExchangeRate(exchangeRate.getExchangeRate());
			payment.setInvert(exchangeRate.isInvert());
			
			payment.setPaymentType(paymentType);

			return true;
		}
		return false;
	}
	
	//********************************************************************************
	// 
	// set amount int some payment 
	// 
	//********************************************************************************
	private void setAmount(Payment payment, Number amount) {
		// Needs a payment type that is not null; createPayment calls this only after setPayment
		// has succeeded.
		payment.setAmount(amount.roundByNumber(payment.getPaymentType().getSmallestCoin()));
	}
	
	//********************************************************************************
	//
	// get selected payment
	// 
	//********************************************************************************
	public Payment getPayment() {
		return payment;
	}

	//********************************************************************************
	//
	// get selected return payment
	// 
	//********************************************************************************
	public Payment getReturnPayment() {
		return returnPayment;
	}

	//********************************************************************************
	//
	// selected payment
	// 
	//********************************************************************************
	public void selectedItem(Object item) {
		PaymentType type = (PaymentType) item;
		// Choosing the current type again does nothing.
		if (!payment.getPaymentType().equals(type)) {
			PaymentType oldType = payment.getPaymentType();
			// setPayment has already replaced the type, so both the payment and the dialog
			// selection are set back to the old type.
			if (!setPayment(payment, type)) {
				payment.setPaymentType(oldType);
				getDialog().setPaymentType(oldType);
				return;
			}
			// Re-rounds the existing amount by the new type's smallest coin and rate, and
			// recomputes the remainder.
			changeAmount(payment.getAmount());
		}
	}

	//********************************************************************************
	//
	// get selected description
	// 
	//********************************************************************************
	public String getDescription() {
		return getDialog().getDescription();
	}

	//********************************************************************************
	//
	// get selected dealer
	// 
	//********************************************************************************
	public Dealer getDealer() {
		return getDialog().getDealer();
	}

	//********************************************************************************
	//
	// get discount 
	// 
	//********************************************************************************
	public Number getDiscount() {
		// Returned with the caller's sign convention, e.g. internal 10 becomes -10.
		return discount.negate();
	}

	//********************************************************************************
	//
	// get absolute discount
	// 
	//********************************************************************************
	public Number getAbsoluteDiscount() {
		// E.g. price 200 at 10 percent gives an internal 20, returned as -20.
		return absoluteDiscount.negate();
	}

	//********************************************************************************
	//
	// change discount (upadte absolute discount)
	// 
	//********************************************************************************
	public void discountChanged() {
		synchronized (ERPSingleton.getFM()) {
			
			boolean error = false;
			
			try {
				// skontrolujeme prazdnu suu
				if (getDialog().getDiscount().trim().equals("")) 
					discount = Number.ZERO;
				else
					discount = new Number(getDialog().getDiscount());
				
				// Out-of-range values are clamped to ±100 and the field is flagged. For example,
				// 150 becomes 100, which gives a price after discount of 0.
				if (discount.compareTo(Number.HUNDRED) > 0) {
					discount = Number.HUNDRED;
					error = true;
				}
				if (discount.compareTo(Number.HUNDRED.negate()) < 0) {
					discount = Number.HUNDRED.negate();
					error = true;
				}

				if (discount.equals(Number.ZERO))
					this.priceAfterDiscount = price;
				else
					this.priceAfterDiscount = price.subtract(price.divide(Number.HUNDRED).multiply(discount).round(2));

				// price after discount
				getDialog().setPriceAfterDiscount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite))
						.roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString(2));
				
				// discount
				absoluteDiscount = price.subtract(priceAfterDiscount);

				// change payments 
				amountChanged();
			}
			catch (NumberFormatException e) {
				// On a parse error, discount keeps its earlier value and neither the prices nor
				// the payments are recomputed.
				error = true;
			}
			
			getDialog().errorDiscount(error);
		}
	}

	//********************************************************************************
	//
	// refeshes display 
	// 
	//********************************************************************************
	public void refreshDisplay() {
		// Sends only changed text. printDisplay stays empty, and nothing is sent, until
		// changeAmount has built text while a POS display exists.
		if (!oldPrintDisplay.equals(printDisplay)) {
			oldPrintDisplay = printDisplay;
			cashController.printDisplay(oldPrintDisplay);
		}
	}

}
