/*
 * Pairs a payment type with an amount; both are fixed at construction and can only be read
 * afterwards.
 */
package holder;

import helper.PaymentType;

import sk.tallemex.math.Number;

public class CashManipulationHolder {

    private PaymentType payment;
    private Number      amount;

    public CashManipulationHolder(PaymentType payment, Number amount) {
	this.payment = payment;
	this.amount = amount;
    }

    public Number getAmount() {
	return amount;
    }

    public PaymentType getPayment() {
	return payment;
    }
}
