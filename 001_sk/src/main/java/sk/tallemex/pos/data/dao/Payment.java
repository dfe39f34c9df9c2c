package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * One payment of a bill in its payment type's currency, with the rate and sign used for it.
 */
public class Payment extends DbHolder {

    private Long paymentTypeId;
    private Long userId;
    private Number amount = new Number(0);
    private Timestamp timeWhen;
    /**
     * Defaults to a rate of one, so an unset rate leaves the amount unchanged.
     */
    private Number exchangeRate = Number.ONE;
    /**
     * When true the amount counts as negative. The stored amount keeps its own sign.
     */
    private boolean invert = false;

    /**
     * @return id of usual payment type
     */
    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    /**
     * @return whether amount is negative
     */
    public boolean isInvert() {
        return invert;
    }

    /**
     * @param invert whether amount is negative
     */
    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * @return amount of payment represented in usual payment type currency
     */
    public Number getAmount() {
        return amount;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    /**
     * @return id of user who made this payment
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * @return timestamp of this payment
     */
    public Timestamp getTimeWhen() {
        return timeWhen;
    }

    /**
     * @param timeWhen timestamp of this payment
     */
    public void setTimeWhen(Timestamp timeWhen) {
        this.timeWhen = timeWhen;
    }

    /**
     * @return the exchangeRate
     */
    public Number getExchangeRate() {
        return exchangeRate;
    }

    /**
     * @param exchangeRate the exchangeRate to set
     */
    public void setExchangeRate(Number exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    @Override
    public Payment clone() {
        // Built with new rather than super.clone, so only the fields listed here reach the copy.
        // The amount, rate and timestamp are the same objects as in the original.
        Payment p = new Payment();
        p.amount = this.amount;
        p.exchangeRate = this.exchangeRate;
        p.paymentTypeId = this.paymentTypeId;
        p.timeWhen = this.timeWhen;
        p.userId = this.userId;
        p.invert = this.invert;
        return p;
    }
}
