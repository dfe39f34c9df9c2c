/*
 * Bean carrying one payment report line: payment name, payment currency and amount, each null
 * until its setter is called, with no validation.
 */
package holder;

import sk.tallemex.math.Number;

public class PaymentReportItem {
	private String paymentName;

	private String paymentCurrency;

	private Number amount;

	public Number getAmount() {
		return this.amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public String getPaymentCurrency() {
		return this.paymentCurrency;
	}

	public void setPaymentCurrency(String paymentCurrency) {
		this.paymentCurrency = paymentCurrency;
	}

	public String getPaymentName() {
		return this.paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}
}
