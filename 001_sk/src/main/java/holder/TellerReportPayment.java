/*
 * Holds a running total for one payment type: the constructor sets the starting amount and each
 * addPayment call replaces it with the sum.
 */
package holder;

import helper.PaymentType;
import sk.tallemex.math.Number;

public class TellerReportPayment {
	private PaymentType payment;
	private Number amount= Number.ZERO;

	public TellerReportPayment(PaymentType payment,Number amount) {
		this.payment=payment;
		this.amount=amount;
	}

	public void addPayment(Number amount) {
		this.amount=this.amount.add(amount);
	}

	public Number getPaymentAmount() {
		return amount;
	}

	public PaymentType getPaymentType() {
		return payment;
	}

}
