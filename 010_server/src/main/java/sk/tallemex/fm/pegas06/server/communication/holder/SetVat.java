/*
 * Wraps one setVAT request as an ActionItem made of a device number, a password, a char vat, its
 * vatValue and a reverseConstant. sendToFm forwards all five in that order to LowLevelFMInterface
 * and records the outcome in a Status with no return data.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetVat implements ActionItem {

	private int deviceNumber;
	private String password;
	/**
	 * The vat is a single char, and which characters the device accepts is not checked here, so an
	 * unknown one surfaces only as the error code from setVAT.
	 */
	private char vat;
	private double vatValue;
	private double reverseConstant;

	public SetVat(int deviceNumber, String password, char vat, double vatValue, double reverseConstant) {
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.vat = vat;
		this.vatValue = vatValue;
		this.reverseConstant = reverseConstant;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public double getReverseConstant() {
		return reverseConstant;
	}

	public void setReverseConstant(double reverseConstant) {
		this.reverseConstant = reverseConstant;
	}

	public char getVat() {
		return vat;
	}

	public void setVat(char vat) {
		this.vat = vat;
	}

	public double getVatValue() {
		return vatValue;
	}

	public void setVatValue(double vatValue) {
		this.vatValue = vatValue;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			fm.setVAT(deviceNumber, password, vat, vatValue, reverseConstant);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
