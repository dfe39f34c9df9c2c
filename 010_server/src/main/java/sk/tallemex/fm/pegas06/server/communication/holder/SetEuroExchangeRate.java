/*
 * Wraps one setEuroExchangeRate request as an ActionItem. The rate is a double that sendToFm
 * passes unchanged, with no range check or rounding applied here.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetEuroExchangeRate implements ActionItem {

	private int deviceNumber;
	private double exchangeRate;

	public SetEuroExchangeRate(int deviceNumber, double exchangeRate) {
		this.deviceNumber = deviceNumber;
		this.exchangeRate = exchangeRate;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			// No check is made here, so zero, negative or NaN rates reach the device call
			// unchanged. A rejection becomes the error code in the Status, and a success becomes
			// 0.
			fm.setEuroExchangeRate(deviceNumber, exchangeRate);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
