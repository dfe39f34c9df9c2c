package sk.tallemex.pos.action.CoinList;

import helper.PaymentType;

import sk.tallemex.math.Number;

/**
 * Riadok vyjadrujuci vyhodnoteny sposob platby.
 */
public class OtherItem extends Item {
    /** Sposob platby */
    private PaymentType paymentType;

    /** Uhradena suma v sposobe platby */
    private Number amount = Number.ZERO;
    
    /** Konstruktor */
    public OtherItem(PaymentType paymentType, Number amount) {
        this.paymentType = paymentType;
        this.amount = amount;
    }

    /** Vrati nazov */
    public String getTitle() {
        // The title is the payment type name with its currency code in brackets, e.g. "Cash
        // (EUR)". paymentType must be set before the model renders the row.
        return new StringBuilder(String.valueOf(paymentType.getName())).append(" (").append(paymentType.getCurrency().getCurrencyCode()).append(")").toString();
    }
    
    /** Vrati uhradenu sumu */
    public Number getAmount() {
        return amount;
    }
    
    /** Nastav uhradenu sumu */
    public void setAmount(Number amount) {
        this.amount = amount;
    }

    /** Vrati typ platby*/
    public PaymentType getPaymentType() {
        return paymentType;
    }

    /** Nastav typ platby */
    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }
}
