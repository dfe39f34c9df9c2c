package sk.tallemex.pos.action.CoinList;

import helper.PaymentType;

import sk.tallemex.math.Number;

/**
 * Riadok vyjadrujuci sposob platby.
 * Polozka v reporte nastavuje typ platby
 */
public class TitleItem extends Item {
    /** Sposob platby */
    private PaymentType paymentType;

    /** Uhradena suma */
    private Number amount = Number.ZERO;
    
    /** Konstruktor */
    public TitleItem(PaymentType paymentType) {
        // Only the payment type is given here; the amount stays zero until setAmount is called.
        this.paymentType = paymentType;
    }

    /** Vrati nazov */
    public String getTitle() {
        // Same title format as OtherItem: the name plus the currency code in brackets, e.g. "Cash
        // (EUR)".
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
