/*
 * Drives the cash payment dialog for one receipt. It computes the discounted total, builds a
 * payment and a return payment in the POS payment type's currency, and recomputes the change or
 * the amount still due as the cashier edits the discount or the tendered amount. On submit it
 * checks the coin, overpay and underpay rules before accepting. Every recalculation holds the lock
 * on the fiscal module object, and each one stores the text for the customer display in
 * printDisplay. refreshDisplay later pushes that text to the cash controller.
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
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSCashPayment;

public class POSCashPaymentController extends Controller {
    static Logger logger = Logger.getLogger(POSCashPaymentController.class.toString());
    private JFrame parentFrame;

    private CashController cashController;

    /**
     * Amounts in the receipt's base currency. discount is stored with the sign opposite to the one
     * callers pass in and read back, and absoluteDiscount is price minus priceAfterDiscount.
     */
    private sk.tallemex.math.Number price = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number deposite = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number priceAfterDiscount = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number discount = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number absoluteDiscount = sk.tallemex.math.Number.ZERO;
    /**
     * payment holds the tendered amount in the payment type's currency. returnPayment holds the
     * signed remainder in base currency: positive means still to pay, negative means change to
     * give.
     */
    private Payment payment;
    private Payment returnPayment;

    /**
     * refreshDisplay compares these two so the customer display is only sent text that has
     * changed.
     */
    private String oldPrintDisplay = "";
    private String printDisplay = "";

    /**
     * Fills the dialog's paragon description list from the configured descriptions and its dealer
     * list from the POS's active dealers, clearing both first.
     */
    public POSCashPaymentController(CashController cashController, JFrame parentFrame) {
        this.parentFrame = parentFrame;
        dialog = new view.standard.POSCashPayment(this, parentFrame);

        this.cashController = cashController;

        getDialog().clearParagonDescriptions();

        for (int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getParagonDescriptionCount(); i++) {
            getDialog().addParagonDescription(ERPSingleton.getConfig().getStandardSetup().getParagonDescription(i));
        }

        getDialog().clearDealers();
        List<Dealer> dealers = Dealer.getAllActiveDealers(ERPSingleton.getPos());

        for (int i = 0; i < dealers.size(); i++) {
            getDialog().addDealer(dealers.get(i));
        }
    }

    @Override
    public boolean runDialog() {
        // Opens the dialog with no price, deposit, discount or dealer.
        return runDialog(sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, null, null);
    }

    /**
     * Returns true only if the cashier submitted. canceled is set to true first, so closing the
     * dialog any other way counts as a cancel. The discount argument is negated before use. For
     * example, price 50 and discount -10 give a stored discount of 10, priceAfterDiscount 50 -
     * round2(0.5 * 10) = 45 and absoluteDiscount 5.
     */
    public boolean runDialog(sk.tallemex.math.Number price, sk.tallemex.math.Number deposite, sk.tallemex.math.Number discount,
            Dealer dealer, Dealer potentialDealer) {
        synchronized (ERPSingleton.getFM()) {
            getDialog().errorDiscount(false);
            canceled = true;

            this.price = price;
            this.deposite = deposite;
            discount = discount.negate();
            this.discount = discount;
            if (discount.equals(Number.ZERO)) {
                priceAfterDiscount = price;
            } else {
                priceAfterDiscount = price.subtract(price.divide(Number.HUNDRED).multiply(discount).round(2));
            }
            absoluteDiscount = price.subtract(priceAfterDiscount);

            // The receipt total is the fiscal module's rounded price of priceAfterDiscount plus
            // deposit, rounded again to the configured coin step. If no payment can be built (no
            // payment type, or no exchange rate obtained), the dialog is never shown and the call
            // cancels.
            if ( createPayment(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())), Number.ZERO) ) {
                // The displayed total is additionally rounded to the smallest coin of the POS
                // payment type.
                getDialog().setPriceAfterDiscount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).toString()+"");
                getDialog().setDiscount(discount.toString()+"");
                getDialog().setPaymentType(ERPSingleton.getPos().getPaymentType().getName()+" ["+ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode()+"] ");
                getDialog().setAmount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).toString(2)+"");
                getDialog().selectAllAmount();
                getDialog().setNothingToPay();
                getDialog().resetParagonDescription();
                getDialog().resetDealer();

                // An explicit dealer wins, and a potential dealer is only offered when no dealer
                // is given.
                if (dealer == null) {
                    if (potentialDealer != null) {
                        getDialog().setPotentialDealer(potentialDealer);
                    }
                } else {
                    getDialog().setDealer(dealer);
                }

                Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
                getDialog().setSecondaryCurrency(euro);

                getDialog().setVisible(true);
            } else {
                cancelInvoke();
            }
            // Read after setVisible returns, so the result reflects what the cashier did in the
            // dialog.
            if (isSubmitted()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void submitInvoke() {
        synchronized (ERPSingleton.getFM()) {
            // A missing dealer blocks submit only when dealers can be set for receipts and are
            // also required.
            if (ERPSingleton.getConfig().getStandardSetup().isCanSetDealerForParagon() && ERPSingleton.getConfig().getStandardSetup().isDealerForParagonRequired() && getDialog().getDealer() == null) {
                error(Localization.getString("errorMessage.dealer.required"));
                return;
            }
            
            Number amount;
            try {
                // An empty amount field counts as zero. Unparseable text flags the field and
                // leaves the dialog open.
                if (getDialog().getAmount().trim().equals(""))
                    amount = Number.ZERO;
                else
                    amount = new Number(getDialog().getAmount());
            } catch (NumberFormatException ex) {
                getDialog().error(true);
                return;
            }
            Number paragonAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound()));

            // delta flips the sign of the comparisons for a negative total such as a refund. With
            // total -20 and paid -25, (-20 - -25) * -1 = -5 < 0, which counts as an overpay just
            // as 20 against 25 would.
            Number delta = Number.ONE;
            if (paragonAmount.compareTo(Number.ZERO) < 0) {
                delta = delta.negate();
            }
            // Converts the tendered amount to base currency: divide by the rate when the rate is
            // inverted, otherwise multiply.
            Number paidAmount = payment.isInvert()
                    ? payment.getAmount().divide(payment.getExchangeRate())
                    : payment.getAmount().multiply(payment.getExchangeRate());
            // payment's amount was rounded to the smallest coin in changeAmount, so a mismatch
            // with the typed amount means it is not a whole number of coins. The checks run in
            // order and the first failure wins.
            if (payment.getAmount().compareTo(amount) != 0) {
                error(Localization.getString("errorMessage.payment.bad_smallest_coin"));
            } else if (paragonAmount.subtract(paidAmount.round(2)).multiply(delta).compareTo(Number.ZERO) < 0 && !payment.getPaymentType().isOverPay()) {
                error(Localization.getString("errorMessage.payment.can_not_overpay"));
            } else if (returnPayment.getAmount().multiply(delta).compareTo(Number.ZERO) > 0) {
                error(Localization.getString("errorMessage.payment.payment_less_then_paragon_amount"));
            } else if (payment.getAmount().compareTo(Number.ZERO) == 0 && returnPayment.getAmount().compareTo(Number.ZERO) != 0) {
                error(Localization.getString("errorMessage.payment.need_to_pay_more_then_0"));
            } else {
                super.submitInvoke();
            }
        }
    }

    private POSCashPayment getDialog() {
        return (POSCashPayment) dialog;
    }

    /**
     * Called when the discount field changes. Empty text counts as zero. Values outside -100..100
     * are clamped and flagged, but the clamped value is still applied. After recomputing the
     * totals it calls amountChanged so the change shown follows the new total. Unparseable text
     * flags the field and keeps the previous discount.
     */
    public void discountChanged() {
        synchronized (ERPSingleton.getFM()) {
            boolean error = false;
                    
            try {
                if (getDialog().getDiscount().trim().equals(""))
                    discount = Number.ZERO;
                else
                    discount = new Number(getDialog().getDiscount());

                if (discount.compareTo(Number.HUNDRED) > 0) {
                    discount = Number.HUNDRED;
                    error=true;
                }
                if (discount.compareTo(Number.HUNDRED.negate()) < 0) {
                    discount = Number.HUNDRED.negate();
                    error=true;
                }            
                if (discount.equals(Number.ZERO))
                    priceAfterDiscount = price;
                else
                    priceAfterDiscount = price.subtract(price.divide(Number.HUNDRED).multiply(discount).round(2));

                getDialog().setPriceAfterDiscount(ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).toString(2)+"");

                absoluteDiscount = price.subtract(priceAfterDiscount);

                amountChanged();
            } catch (NumberFormatException ex) {
                error=true;
            }
            getDialog().errorDiscount(error);
        }
    }

    /**
     * Parses the amount field, with empty text counting as zero. Locking is left to changeAmount.
     */
    public void amountChanged() {
            try {
                if (getDialog().getAmount().trim().equals(""))
                    changeAmount(Number.ZERO);
                else
                    changeAmount(new Number(getDialog().getAmount()));
            } catch (NumberFormatException ex) {
                getDialog().error(true);
            }
    }

    /**
     * Rounds the tendered amount into payment and flags the field if rounding changed it. It then
     * derives the signed remainder and updates the dialog, returnPayment and the customer display
     * text.
     */
    private void changeAmount(Number amount) {
        synchronized (ERPSingleton.getFM()) {
            boolean error = false;

            setAmount(payment, amount);

            if (payment.getAmount().compareTo(amount) != 0) {
                error = true;
            }
            // Remainder = total rounded to the POS smallest coin minus the tendered amount
            // converted to base currency and rounded to the payment type's smallest coin. For
            // example, total 10.00 with 20 tendered at rate 1 (not inverted) gives -10.00, which
            // is change.
            Number returnAmount;
            if (payment.isInvert()) {
                returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).subtract(payment.getAmount().divide(payment.getExchangeRate()).roundByNumber(payment.getPaymentType().getSmallestCoin()));
            } else {
                returnAmount = ERPSingleton.getFM().getRoundedTotalPrice(priceAfterDiscount.add(deposite)).roundByNumber(new sk.tallemex.math.Number(ERPSingleton.getConfig().getTotalParagonPriceCoinRound())).roundByNumber(ERPSingleton.getPos().getPaymentType().getSmallestCoin()).subtract(payment.getAmount().multiply(payment.getExchangeRate()).roundByNumber(payment.getPaymentType().getSmallestCoin()));
            }

            Currency euro = ERPSingleton.getPos().getSecondaryDisplayedCurrency();
            ExchangeRate exchangeRate = null;
            // The secondary amount converts the remainder's absolute value out of base currency,
            // the opposite direction from the payment conversion. Without a secondary currency or
            // its rate, the initial string is shown.
            if (euro != null) {
                exchangeRate = helper.Currency.getExchangeRate(euro);
            }
            String secondaryAmount = "999999999.99";
            if (exchangeRate != null) {
                if (exchangeRate.isInvert()) {
                    secondaryAmount = returnAmount.abs().multiply(exchangeRate.getExchangeRate()).toString(2)+"";
                } else {
                    secondaryAmount = returnAmount.abs().divide(exchangeRate.getExchangeRate()).toString(2)+"";
                }
            }
            // The sign is decided after rounding to two decimals, so sub-cent remainders count as
            // nothing to pay.
            int compar = returnAmount.round(2).compareTo(Number.ZERO);
            if (compar < 0) {
                getDialog().setOverpayment(returnAmount.abs().toString(2)+"", secondaryAmount);
                setAmount(returnPayment, returnAmount);
            } else if (compar > 0) {
                getDialog().setAdditional(returnAmount.abs().toString(2)+"", secondaryAmount);
                setAmount(returnPayment, returnAmount);
            } else {
                getDialog().setNothingToPay();
                setAmount(returnPayment, Number.ZERO);
            }

            if (ERPSingleton.getPosDisplay() != null) {
                synchronized (ERPSingleton.getPosDisplay()) {
                    int cols = ERPSingleton.getPosDisplay().getCols();
                    int rows = ERPSingleton.getPosDisplay().getRows();

                    // Overwrites the start of the second row with the label and the end of the
                    // last row with the right-aligned amount. Both offsets need the info text to
                    // be at least cols * rows characters long.
                    StringBuilder sb = new StringBuilder(payment.getDisplayInfoText(cols, rows));
                    if (compar < 0) {
                        String txt = Localization.getString("dialog.cash_payment.overpay");
                        int txtLength = txt.length();
                        sb.replace(cols, cols + txtLength, txt);
                        txt = " " + returnAmount.toString(2) + "";
                        txtLength = txt.length();
                        sb.replace(cols * rows - txtLength, cols * rows, txt);
                    } else if (compar > 0) {
                        String txt = Localization.getString("dialog.cash_payment.addition");
                        int txtLength = txt.length();
                        sb.replace(cols, cols + txtLength, txt);
                        txt = " " + returnAmount.toString(2) + "";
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
    }

    /**
     * Both payments use the POS payment type. Because of the && short-circuit, if the first setup
     * fails the return payment is not set up. Amounts are set only after both succeed, since
     * setAmount needs a payment type.
     */
    private boolean createPayment(Number amount, Number returnAmount) {
        payment = new Payment();
        returnPayment = new Payment();
        if (setPayment(payment, ERPSingleton.getPos().getPaymentType()) && setPayment(returnPayment, ERPSingleton.getPos().getPaymentType())) {
            setAmount(payment, amount);
            setAmount(returnPayment, returnAmount);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when there is no payment type, or when no exchange rate can be obtained for
     * its currency. The type is stored before the null check, so the payment keeps a null type on
     * that path.
     */
    private boolean setPayment(Payment payment, PaymentType paymentType) {
        payment.setPaymentType(paymentType);
        if (paymentType == null) {
            return false;
        }

        ExchangeRate exchangeRate = helper.Currency.getExchangeRate(paymentType.getCurrency());
        if (exchangeRate == null) {
            warning(Localization.getString("errorMessage.payment.exchange_rate_not_exist")+" ["+paymentType.getCurrency().getCurrencyCode()+"]");

            // The login dialog works on a copy, so the account held by ERPSingleton is not the
            // object passed in.
            UserAccount account = ERPSingleton.getUserAccount().clone();

            // ask for a login with the right to set the exchange rate
            if (!account.canSetExchangeRate()) {
                // Allows up to three login attempts. Each round shows the error first. A cancelled
                // login, or running out of attempts, returns false, and a permitted account ends
                // the loop.
                int loginCounter = 3;
                do {
                    if (account.canSetExchangeRate()) {
                        break;
                    }
                    error(Localization.getString("errorMessage.cannot_set_exchange_rate"));
                    if (loginCounter > 0) {
                        loginCounter--;

                        if (!cashController.runLoginDialog(
                                account, true)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } while (true);
            }

            try {
                // A cancelled input returns false. A parsed rate is stored globally under the
                // currency code, so later lookups for that currency find it.
                String sValue = MsgUtils.showInputDialog(Localization.getString("dialog.payment.set_exchange_rate")+" ["+paymentType.getCurrency().getCurrencyCode()+"]", parentFrame, "");
                if (sValue == null) {
                    return false;
                } else {
                    exchangeRate = new ExchangeRate(new Number(sValue));
                    ERPSingleton.setExchangeRate(paymentType.getCurrency().getCurrencyCode(), exchangeRate);
                }
            } catch (NumberFormatException ex) {
                error(Localization.getString("errorMessage.exchange_rate_bad_format"));
                return false;
            }
        }
        payment.setExchangeRate(exchangeRate.getExchangeRate());
        payment.setInvert(exchangeRate.isInvert());
        payment.setPaymentType(paymentType);
        return true;
    }

    /**
     * Needs the payment type already set, because its smallest coin decides the rounding.
     */
    private void setAmount(Payment payment, Number amount) {
        payment.setAmount(amount.roundByNumber(payment.getPaymentType().getSmallestCoin()));
    }

    public Payment getPayment() {
        return payment;
    }

    public Payment getReturnPayment() {
        return returnPayment;
    }

    public String getDescription() {
        return getDialog().getDescription();
    }

    public Dealer getDealer() {
        return getDialog().getDealer();
    }

    /**
     * Negated back, so callers get the discount with the sign they passed to runDialog.
     */
    public Number getDiscount() {
        return discount.negate();
    }

    public Number getAbsoluteDiscount() {
        return absoluteDiscount.negate();
    }

    /**
     * Sends the display text only when it differs from the last text sent.
     */
    public void refreshDisplay() {
        if (!oldPrintDisplay.equals(printDisplay)) {
            oldPrintDisplay = printDisplay;
            cashController.printDisplay(oldPrintDisplay);
        }
    }
}
