/*
 * Wraps one payment-type request as an ActionItem made of a payment type number, a minCurrency
 * double and an overPay flag. sendToFm forwards these, with the device number first, to
 * LowLevelFMInterface.setPeymentType and returns a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetPaymentType implements ActionItem {

	private int deviceNumber;
	private int paymentTypeNumber;
	private double minCurrency;
	private boolean overPay;

	public SetPaymentType(int deviceNumber, int paymentTypeNumber, double minCurrency, boolean overPay) {
		this.deviceNumber = deviceNumber;
		this.paymentTypeNumber = paymentTypeNumber;
		this.minCurrency = minCurrency;
		this.overPay = overPay;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public double getMinCurrency() {
		return minCurrency;
	}

	public void setMinCurrency(double minCurrency) {
		this.minCurrency = minCurrency;
	}

	public boolean isOverPay() {
		return overPay;
	}

	public void setOverPay(boolean overPay) {
		this.overPay = overPay;
	}

	public int getPaymentTypeNumber() {
		return paymentTypeNumber;
	}

	public void setPaymentTypeNumber(int paymentTypeNumber) {
		this.paymentTypeNumber = paymentTypeNumber;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			// The arguments go in constructor order after the device number. minCurrency gets no
			// rounding or range check here, so any limits are enforced, if at all, by the device
			// call.
			fm.setPeymentType(deviceNumber, paymentTypeNumber, minCurrency, overPay);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
