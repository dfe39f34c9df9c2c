/*
 * Holds one payment type as an XStream-mapped bean: the annotations map the class to a PaymentType
 * element and its four fields to Code, Name, MinCoin and Overpay children, and an instance built
 * with new starts with minCoin 0.01 and overpay true.
 */
package sk.tallemex.pegas06.service.old;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PaymentType")
public class ServicePayment {

	@XStreamAlias("Code")
	private int paymentCode;
	
	@XStreamAlias("Name")
	private String paymentName;

	@XStreamAlias("MinCoin")
	private float minCoin = (float)0.01;
	
	@XStreamAlias("Overpay")
	private boolean overpay = true;

	public float getMinCoin() {
		return minCoin;
	}

	public void setMinCoin(float minCoin) {
		this.minCoin = minCoin;
	}

	public boolean isOverpay() {
		return overpay;
	}

	public void setOverpay(boolean overpay) {
		this.overpay = overpay;
	}

	public int getPaymentCode() {
		return paymentCode;
	}
	public void setPaymentCode(int paymentCode) {
		this.paymentCode = paymentCode;
	}

	public String getPaymentName() {
		return paymentName;
	}
	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}
}
