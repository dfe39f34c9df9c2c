package ui.controller;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.Dealer;
import helper.Payment;
import helper.PaymentType;
import helper.UserAccount;

import holder.ExchangeRate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSComplexPayment;

/**
 * Controller for payment dialog with unlimited number of payment types
 */
public class POSComplexPaymentController extends Controller {
	/**
	 * Loggers in this file are named after the class's toString(), which includes the "class "
	 * prefix.
	 */
	static Logger logger = Logger.getLogger(POSComplexPaymentController.class.toString());
	/**
	 * Parent frame for showing warning messages and cash_payment submodul dialog
	 */
	private JFrame parentFrame;
	/**
	 * Reference to parent controller, used for login dialog and display printing
	 */
	private CashController cashController;
	/**
	 * Cash register total price (with separated VAT)
	 */
	private Number price = Number.ZERO;
	/**
	 * Total payed amount from payment
	 */
	private Number totalPayed = Number.ZERO;
	/**
	 * Total amount of deposits
	 */
	private Number deposite = Number.ZERO;
	/**
	 * Price after discount usage
	 */
	private Number priceAfterDiscount = Number.ZERO;
	/**
	 * Discount in percentage [discount] = %
	 */
	private Number discount = Number.ZERO;
	/**
	 * Absolute value of discount (price - priceAfterDiscount)
	 */
	private Number absoluteDiscount = Number.ZERO;
	/**
	 * Current payment change
	 */
	private Payment payment;
	/**
	 * Over payment
	 */
	private Payment returnPayment;
	/**
	 * List of set payment 
	 */
	private List<Payment> payments;
    /**
     * Old print display state, cashe for checking if any change on display is needed
     */
    private String oldPrintDisplay = "";
    /**
     * Print display state for POS installed display
     */
    private String printDisplay = "";
    

	/**
	 * Create the dialog for this controller and fill paragon descriptions and dealers
	 * 
	 * @param cashController reference to parent controller
	 * @param frame parent frame for dialogs
	 */
	public POSComplexPaymentController(CashController cashController, JFrame frame){
		super();
		this.parentFrame = frame;
		this.dialog = new POSComplexPayment(this, frame);
		this.cashController = cashController;
		
		getDialog().clearParagonDescriptions();
		for(int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getParagonDescriptionCount(); i++){
			getDialog().addParagonDescription(ERPSingleton.getConfig().getStandardSetup().getParagonDescription(i));
		}
		
		getDialog().clearDealers();
		List<Dealer> dealers = Dealer.getAllActiveDealers(ERPSingleton.getPos());
		for(int i = 0; i < dealers.size(); i++){
			getDialog().addDealer(dealers.get(i));
		}
	}
	
	@Override
	public boolean runDialog(){
		return runDialog(Number.ZERO, Number.ZERO, Number.ZERO, null, null);
	}
	
	/**
	 * Run payment dialog 
	 * 
	 * @param price cash register total price with separated VAT (without deposite)
	 * @param deposite cash register total deposite
	 * @param discount dicount in percentage
	 * @param paragonDealer dealer preselected for the paragon
	 * @param potentialDealer dealer offered when no dealer is preselected
	 * @return True - Cash register is paymented <br>
	 * 				False - Cash register is not paymented
	 */
	public boolean runDialog(Number price, Number deposite, Number discount, Dealer paragonDealer, Dealer potentialDealer){
		// The FM lock is held until setVisible(true) returns, so other code synchronizing on the
		// same object waits for the whole payment.
		synchronized(ERPSingleton.getFM()){
			getDialog().errorDiscount(false);
			// Reset on every run so the result of a previous showing does not carry over.
			canceled = true;
			this.price = price;
			this.totalPayed = Number.ZERO;
			this.deposite = deposite;
			// The stored discount has the opposite sign to the argument, and getDiscount negates
			// it back. For example, an argument of -10 is stored and shown as 10, so a price of
			// 50.00 becomes 45.00 and absoluteDiscount becomes 5.00.
			discount = discount.negate();
			this.discount = discount;
			if(discount.equals(Number.ZERO)){
				priceAfterDiscount = price;
			}else{
				// The discount amount is rounded to two decimals before it is subtracted. For
				// example, 19.99 at 15 gives 2.9985, which rounds to 3.00 and leaves 17.99.
				priceAfterDiscount = price.subtract(price.divide(Number.HUNDRED).multiply(discount).round(2));
			}
			absoluteDiscount = price.subtract(priceAfterDiscount);
			
			payments = new ArrayList<Payment>();
			// The paragon amount is the price after discount plus deposits, rounded by FM and then
			// to the configured coin. Every method repeats this expression, and it must stay
			// identical or the comparisons against totalPayed disagree. The first payment and the
			// amount still owed both start at the full paragon amount. Without a default payment
			// type or exchange rate, the dialog is not shown and false is returned.
			if(createPayment(
					ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())), 
					ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())))){
				try{
					getDialog().setPriceAfterDiscount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString() + "");
					getDialog().setDiscount(discount.toString() + "");
					getDialog().clearPayments();
					getDialog().setPaymentTypes(PaymentType.getPayments(ERPSingleton.getPos(), true));
					getDialog().setAmount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString(2) + "");
					getDialog().setNothingToPay();

					getDialog().resetParagonDescription();
					getDialog().resetDealer();

					// A preselected paragon dealer wins, and the potential dealer is offered only
					// when none is preselected.
					if(paragonDealer == null){
						if(potentialDealer != null){
							getDialog().setPotentialDealer(potentialDealer);
						}
					}else{
						getDialog().setDealer(paragonDealer);
					}

                    Currency secondaryDisplayedCurrency = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
                    getDialog().setSecondaryCurrency(secondaryDisplayedCurrency);
					getDialog().setVisible(true);

				}catch (Exception e) {
					// Any failure while filling the dialog cancels the run, so false is returned.
					error(e.getMessage());
					logger.log(Level.SEVERE, e.getMessage(), e);
					cancelInvoke();				
				}
				
			}
			if(isSubmitted()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	@Override
	public void submitInvoke() {
		// A dealer is demanded only when the configuration both allows one for the paragon and
		// requires it.
		if(ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() && ERPSingleton.getConfig().getStandardSetup().isDealerForParagonRequired() && getDialog().getDealer() == null){
			error(Localization.getString("errorMessage.dealer.required"));
		}else{
			Number paragonAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()));
			// delta is the sign of the paragon, so the check below also works for a negative
			// total.
			Number delta = Number.ONE;
			if(paragonAmount.compareTo(Number.ZERO) < 0){
				delta = delta.negate();
			}

			// returnPayment reflects only added payments, so an amount that was typed but not
			// added does not count. A paragon of 20.00 with 5.00 unpaid, or -20.00 with -5.00
			// unpaid, gives 5 > 0 and blocks submit. Zero or an overpayment passes.
			if(returnPayment.getAmount().multiply(delta).compareTo(Number.ZERO) > 0){
				error(Localization.getString("errorMessage.payment.payment_less_then_paragon_amount"));
			}else{
				super.submitInvoke();
			}
		}
	}
	
	/**
	 * Return typected dialog
	 * 
	 * @return typected dialog
	 */
	private POSComplexPayment getDialog(){
		return (POSComplexPayment)this.dialog;
	}
	
	
	/**
	 * Set payment amount in amount text field and call changeAmount function
	 */
	public void amountChanged(){
		try{
			// An empty field counts as zero. Unparsable text only marks the field erroneous and
			// leaves the payment unchanged.
			if(getDialog().getAmount().trim().equals("")){
				changeAmount(Number.ZERO);
			}else{
				changeAmount(new Number(getDialog().getAmount()));
			}
			
		}catch (NumberFormatException e) {
			getDialog().error(true);
		}
	}
	
	/**
	 * For payment set payment with rounded amount. Return amount is reduced by payment amount.
	 * Mark error if the rounded payment amount differs from the requested amount. 
	 * 
	 * @param amount payment amount 
	 */
	private void changeAmount(Number amount){
		synchronized(ERPSingleton.getFM()){
			boolean error = false;
			setAmount(this.payment, amount);
			// rounding to the smallest coin changed the requested amount
			if(this.payment.getAmount().compareTo(amount) != 0){
				error = true;
			}
			Number returnAmount;
				
			// The payment is converted into the paragon currency: an inverted rate divides,
			// otherwise the rate multiplies, so 2.00 at rate 25 gives 50.00. returnAmount is what
			// remains after the added payments and this one. For example, a paragon of 10.00 with
			// 4.00 added and 7.00 current gives -1.00, which is shown as an overpayment of 1.00.
			if(payment.isInvert()){
				returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).subtract(totalPayed).subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate()));
			}else{
				returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).subtract(totalPayed).subtract(payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate()));
			}
				
            // This value is shown when no secondary currency or exchange rate is available.
            String secondaryDialogAmount = "999999999.99";
            Currency secondaryDisplayedCurrency = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
            ExchangeRate exchangeRate = null;
            if(secondaryDisplayedCurrency != null){
                exchangeRate = helper.Currency.getExchangeRate(secondaryDisplayedCurrency);
            }
            if(exchangeRate != null){
                // This conversion runs opposite to the payment conversion: an inverted rate
                // multiplies, otherwise the rate divides.
                if(exchangeRate.isInvert()){
                    secondaryDialogAmount = returnAmount.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2) + "";
                }else{
                    secondaryDialogAmount = returnAmount.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2) + "";
                }
            }

			// The comparison is made at two decimals, so a conversion residue below a cent shows
			// as nothing to pay.
			int compar = returnAmount.round(2).compareTo(Number.ZERO);
			if(compar < 0){
				getDialog().setOverpayment(returnAmount.abs().toString(2) + "", secondaryDialogAmount);
			}else if(compar > 0){
				getDialog().setAdditional(returnAmount.abs().toString(2) + "", secondaryDialogAmount);
			}else{
				getDialog().setNothingToPay();
			}

            if(ERPSingleton.getPosDisplay() != null) {
                synchronized (ERPSingleton.getPosDisplay()){
                    int cols = ERPSingleton.getPosDisplay().getCols();
                    int rows = ERPSingleton.getPosDisplay().getRows();
                    // The text is treated as cols * rows characters. The label overwrites the
                    // start of the second row, and the amount is right-aligned at the end of the
                    // last row. With 20 columns and 2 rows, " 12.50" fills positions 34 to 39. A
                    // text shorter than the start position makes replace throw
                    // StringIndexOutOfBoundsException.
                    StringBuilder txtStr = new StringBuilder(payment.getDisplayInfoText(cols, rows));
                    if(compar < 0) {
                        String txt = Localization.getString("dialog.cash_payment.overpay");
                        int txtLength = txt.length();
                        txtStr.replace(cols, cols + txtLength, txt);
                        txt = " " + returnAmount.toString(2);
                        txtLength = txt.length();
                        txtStr.replace(cols * rows - txtLength, cols * rows, txt);
                    } else if(compar > 0) {
                        String txt = Localization.getString("dialog.cash_payment.addition");
                        int txtLength = txt.length();
                        txtStr.replace(cols, cols + txtLength, txt);
                        txt = " " + returnAmount.toString(2);
                        txtLength = txt.length();
                        txtStr.replace(cols * rows - txtLength, cols * rows, txt);
                    } else {
                        // When nothing is left to pay, the addition label is shown with zero.
                        String txt = Localization.getString("dialog.cash_payment.addition");
                        int txtLength = txt.length();
                        txtStr.replace(cols, cols + txtLength, txt);
                        txt = " 0.00";
                        txtLength = txt.length();
                        txtStr.replace(cols * rows - txtLength, cols * rows, txt);
                    }
                    // Only the cached text changes here; refreshDisplay sends it to the device.
                    printDisplay = txtStr.toString();
                }
            }

			getDialog().error(error);
		}
	}
	
	/**
	 * Create and init payment with the POS default payment type
	 * 
	 * @param amount payment amount
	 * @param returnAmount returned part for raw amount computed from payment amount
	 * @return True - payment succes created <br>
	 *         False - cannot create payment
	 */
	private boolean createPayment(Number amount, Number returnAmount){
		// New objects are created rather than reset, because the previous payment may already be
		// in the payments list and must keep its values. If the first setPayment fails, the second
		// is not attempted and no amounts are set.
		payment = new Payment();
		returnPayment = new Payment();
		if(setPayment(this.payment, ERPSingleton.getPos().getPaymentType()) && setPayment(returnPayment, ERPSingleton.getPos().getPaymentType())){
			setAmount(payment, amount);
			setAmount(returnPayment, returnAmount);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Set payment internal data from pay type selected
	 * 
	 * @param payment payment reference
	 * @param paymentType payment type
	 * @return True - payment is set successfully <br>
	 *         False - payment was not set 
	 */
	private boolean setPayment(Payment payment, PaymentType paymentType){
		// The type is assigned even when it is null or when the method later returns false.
		payment.setPaymentType(paymentType);
		if(paymentType != null){
			ExchangeRate exchangeRate = helper.Currency.getExchangeRate(paymentType.getCurrency());
			// When the currency has no rate, the user is asked for one, and it is stored by
			// currency code. A cancelled input or an unparsable number returns false.
			if(exchangeRate == null){
				warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist") + " [" + paymentType.getCurrency().getCurrencyCode() + "]");
				UserAccount userAccount = ERPSingleton.getUserAccount().clone();
				if(userAccount.canSetExchangeRate()){
					try{
						String sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate") + " [" + paymentType.getCurrency().getCurrencyCode() + "]", parentFrame, "");
						if(sValue == null){
							return false;
						}
						exchangeRate = new ExchangeRate(new Number(sValue));
						ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
					}catch (NumberFormatException e) {
						error(Localization.getString("errorMessage.exchange_rate_bad_format"));
						return false;
					}
				}else{
					// A user without the right gets up to three login dialogs, and the right is
					// re-checked on userAccount after each one. A cancelled login, or still no
					// right after the third, returns false.
					int loginCounter = 3;
					while(!userAccount.canSetExchangeRate()){
						error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
						if(loginCounter > 0){
							loginCounter--;
							if(!cashController.runLoginDialog(userAccount, true)){
								return false;
							}
						}else{
							return false;
						}
					};
					
					try{
						String sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate") + " [" + paymentType.getCurrency().getCurrencyCode() + "]", parentFrame, "");
						if(sValue == null){
							return false;
						}
						exchangeRate = new ExchangeRate(new Number(sValue));
						ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
					}catch (NumberFormatException e) {
						error(Localization.getString("errorMessage.exchange_rate_bad_format"));
						return false;
					}
				}
			}
			payment.setExchangeRate(exchangeRate.getExchangeRate());
			payment.setInvert(exchangeRate.isInvert());
			payment.setPaymentType(paymentType);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Set payment amount to payment. Round amount to smallest coin
	 * 
	 * @param payment payment reference
	 * @param amount payment amount
	 */
	private void setAmount(Payment payment, Number amount){
		// The payment type must already be set.
		payment.setAmount(amount.roundByNumber(payment.getPaymentType().getSmallestCoin()));
	}
	
	/**
	 * Return current payment means change
	 * 
	 * @return return current payment means change
	 */
	public Payment getPayment(){
		return payment;
	}
	
	/**
	 * Return current overpaid amount
	 * 
	 * @return return current overpaid amount
	 */
	public Payment getReturnPayment(){
		return this.returnPayment;
	}
	
	/**
	 * Set new payment type to current payment. Rounded amount to new rounding and display warning message
	 * 
	 * @param item paymen type
	 */
	public void selectedItem(Object item){
		PaymentType paymentType = (PaymentType)item;
		// Only a different type triggers work. The current amount is re-applied so it is
		// re-rounded to the new type's smallest coin and the remainder is recomputed.
		if(!payment.getPaymentType().equals(paymentType)){
			PaymentType oldType = payment.getPaymentType();
			Number oldRate = payment.getExchangeRate();
			boolean oldInvert = payment.isInvert();
			if(this.setPayment(payment, paymentType)){
				changeAmount(payment.getAmount());
			}else{
				payment.setPaymentType(oldType);
				payment.setExchangeRate(oldRate);
				payment.setInvert(oldInvert);
				getDialog().setPaymentType(oldType);
			}
		}
	}
	
	/**
	 * Return list of payment
	 * 
	 * @return list of payment
	 */
	public List<Payment> getPayments(){
		return payments;
	}
	
	/**
	 * Add current payment with confirmed amount does not overpay
	 * 
	 * @return True 	dialog continue to work <br>
	 * 		   False	dialog cancel
	 */
	public boolean addPayment(){
		synchronized (ERPSingleton.getFM()) {
			Number paragonAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()));
			Number delta = Number.ONE;
			if(paragonAmount.compareTo(Number.ZERO) < 0){
				delta = delta.negate();
			}
			
			Number amount;
			// This is the same conversion to the paragon currency as in changeAmount.
			if(payment.isInvert()){
				amount = payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).divide(payment.getExchangeRate());
			}else{
				amount = payment.getAmount().roundByNumber(payment.getPaymentType().getSmallestCoin()).multiply(payment.getExchangeRate());
			}

			Number total = totalPayed.add(amount);
			// A type without overpay cannot push the total past the paragon. For example, a
			// paragon of 10.00 with 6.00 already paid and 5.00 new gives -1.00, which is refused.
			// A zero amount is refused for every type.
			if(paragonAmount.subtract(total.round(2)).multiply(delta).compareTo(Number.ZERO) < 0 && !payment.getPaymentType().isOverPay()){
				error(Localization.getString("errorMessage.payment.can_not_overpay"));
			}else if(payment.getAmount().compareTo(Number.ZERO) == 0){
				error(Localization.getString("errorMessage.payment.need_to_pay_more_then_0"));
			}else{
				// The added object stays in the list, and createPayment below replaces the field
				// with a fresh payment.
				payments.add(payment);
				getDialog().addPayment(payment);

				totalPayed = total;
				Number p = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).subtract(totalPayed);
				// On overpayment the next payment starts at zero and returnPayment carries the
				// negative remainder. Otherwise the next payment is prefilled with the remainder.
				if(p.compareTo(Number.ZERO) < 0){
					createPayment(Number.ZERO, p);
				}else{
					createPayment(p, Number.ZERO);
				}
				setAmount(returnPayment, p);
				getDialog().setAmount(payment.getAmount().toString(2) + "");
				getDialog().setPaymentType(payment.getPaymentType());
				// This returns true only when a payment was added and something is still owed; the
				// error branches return false too.
				if(p.compareTo(Number.ZERO) <= 0){
					return false;
				}else{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Remove current payment
	 */
	public void removePayment(){
		// The list and the dialog rows share indices, so both are removed at the same index. An
		// index of -1 means no selection, and nothing happens.
		int index = getDialog().getSelectdItemIndex();
		if(index >= 0){
			Payment p = payments.remove(index);
			
			// The removed payment's converted amount is taken off totalPayed and added back to the
			// amount still owed.
			if(p.isInvert()){
				totalPayed = totalPayed.subtract(p.getAmount().roundByNumber(p.getPaymentType().getSmallestCoin()).divide(p.getExchangeRate()));
				setAmount(returnPayment, returnPayment.getAmount().add(p.getAmount().roundByNumber(p.getPaymentType().getSmallestCoin()).divide(p.getExchangeRate())));
			}else{
				totalPayed = totalPayed.subtract(p.getAmount().roundByNumber(p.getPaymentType().getSmallestCoin()).multiply(p.getExchangeRate()));
				setAmount(returnPayment, returnPayment.getAmount().add(p.getAmount().roundByNumber(p.getPaymentType().getSmallestCoin()).multiply(p.getExchangeRate())));
			}
			
            String secondaryDialogAmount = "999999999.99";
            Currency secondaryDisplayedCurrency = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
            ExchangeRate exchangeRate = null;
            if(secondaryDisplayedCurrency != null){
                exchangeRate = helper.Currency.getExchangeRate(secondaryDisplayedCurrency);
            }
            Number returnAmount = returnPayment.getAmount();
            if(exchangeRate != null){
                if(exchangeRate.isInvert()){
                    secondaryDialogAmount = returnAmount.abs().round(2).multiply(exchangeRate.getExchangeRate()).toString(2) + "";
                }else{
                    secondaryDialogAmount = returnAmount.abs().round(2).divide(exchangeRate.getExchangeRate()).toString(2) + "";
                }
            }

			// This is the same display logic as in changeAmount, based on returnPayment.
			int compar = returnAmount.round(2).compareTo(Number.ZERO);
			if(compar < 0){
				getDialog().setOverpayment(returnAmount.abs().toString(2) + "", secondaryDialogAmount);
				setAmount(returnPayment, returnAmount);
			}else if(compar > 0){
				getDialog().setAdditional(returnAmount.abs().toString(2) + "", secondaryDialogAmount);
				setAmount(returnPayment, returnAmount);
			}else{
				getDialog().setNothingToPay();
				setAmount(returnPayment, Number.ZERO);
			}
			
			getDialog().removePayment(index);
		}
	}
	
    /**
     * Getting paragon description
     *
     * @return Paragon description
     */
	public String getDescription(){
		return getDialog().getDescription();
	}
	
    /**
     * Getting selected Dealer from combobox
     *
     * @return Selected Dealer
     */
	public Dealer getDealer(){
		return getDialog().getDealer();
	}

    /**
     * Return discount in % [discount] = %
     *
     * @return negative of discount
     */
	public Number getDiscount(){
		// The value is negated back to the sign that was passed to runDialog.
		return discount.negate();
	}

	/**
	 * Return discount in currency value. Discount = price - priceAfterDiscount
	 * 
	 * @return return discount in currency value. Discount = price - priceAfterDiscount
	 */
	public Number getAbsoluteDiscount(){
		// The same sign flip applies: a 5.00 reduction is returned as -5.00.
		return this.absoluteDiscount.negate();
	}
	
	/**
	 * Set new discount and recompute all amount
	 */
	public void discountChanged(){
		synchronized (ERPSingleton.getFM()) {
			
			boolean error = false;
			try{
				// The dialog shows the stored sign, so the text is read without negation. An empty
				// field means no discount.
				if(getDialog().getDiscount().trim().equals("")){
					this.discount = Number.ZERO;
				}else{
					this.discount = new Number(getDialog().getDiscount());
				}
				// Values outside -100 to 100 are clamped and the field is marked erroneous.
				if(this.discount.compareTo(Number.HUNDRED) > 0){
					this.discount = Number.HUNDRED;
					error = true;
				}
				if(this.discount.compareTo(Number.HUNDRED.negate()) < 0){
					this.discount = Number.HUNDRED.negate();
					error = true;
				}
				if(this.discount.equals(Number.ZERO)){
					this.priceAfterDiscount = this.price;
				}else{
					this.priceAfterDiscount = this.price.subtract(this.price.divide(Number.HUNDRED).multiply(this.discount).round(2));
				}
				
				getDialog().setPriceAfterDiscount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).toString(2) + "");
				this.absoluteDiscount = this.price.subtract(this.priceAfterDiscount);
				setAmount(returnPayment, ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).subtract(totalPayed));

				// The remainder is recomputed against the new paragon total using the amount
				// currently typed.
				amountChanged();
			}catch (NumberFormatException e) {
				// The discount is assigned only after a successful parse, so on failure the
				// previous discount and prices are kept.
				error = true;
			}
			
			getDialog().errorDiscount(error);
		}
	}

    /**
     * Refresh display current state. If old state is equal new state refresh is skipped.
     */
	public void refreshDisplay() {
        // Both strings start empty, so nothing is sent until changeAmount has built a text. An
        // unchanged text is not resent.
        if(!oldPrintDisplay.equals(printDisplay)) {
            oldPrintDisplay = printDisplay;
            cashController.printDisplay(oldPrintDisplay);
        }
    }
}
