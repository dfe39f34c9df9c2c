package sk.tallemex.pegas06.service;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The aliases are the XML element names: PaymentType, Code, MinCoin and Overpay.
 */
@XStreamAlias("PaymentType")
public class ServicePayment {
	@XStreamAlias("Code")
	private int paymentCode;
	
	@XStreamAlias("MinCoin")
	private float minCoin = 0.5f;
	
	@XStreamAlias("Overpay")
	private boolean overpay = true;
	
	/**
	 * @return value of property minCoin.
	 */
	public float getMinCoin() {
		return this.minCoin;
	}
	
	/**
	 * Setter for property minCoin.
	 * @param minCoin new value of property minCoin.
	 */
	public void setMinCoin( float minCoin) {
		this.minCoin = minCoin;
	}
		
	/**
	 * Getter for property overpay.
	 * @return Value of property overpay.
	 */
	public boolean isOverpay() {
		return this.overpay;
	}
	
	/**
	 * Setter for property overpay.
	 * @param overpay new value of property overpay.
	 */
	public void setOverpay(boolean overpay) {
		this.overpay = overpay;
	}
	
	/**
	 * @return value of property paymentCode.
	 */
	public int getPaymentCode() {
		return this.paymentCode;
	}
	
	/**
	 * @param paymentCode
	 */
	public void setPaymentCode(int paymentCode) {
		this.paymentCode = paymentCode;
	}
}
