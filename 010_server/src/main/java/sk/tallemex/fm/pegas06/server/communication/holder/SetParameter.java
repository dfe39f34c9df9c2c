/*
 * Wraps one setParameter request as an ActionItem that writes a numbered int parameter under a
 * password. sendToFm passes device number, password, parameter number and value, in that order, to
 * LowLevelFMInterface and turns the result into a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetParameter implements ActionItem {

	private int deviceNumber;
	private String password;
	/**
	 * Parameter number and value are plain ints with no range check here. Which numbers are valid
	 * is left to the device call, and a rejected one comes back as an error code.
	 */
	private int paramNumber;
	private int paramValue;

	public SetParameter(int deviceNumber, String password, int paramNumber, int paramValue) {
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.paramNumber = paramNumber;
		this.paramValue = paramValue;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public int getParamNumber() {
		return paramNumber;
	}

	public void setParamNumber(int paramNumber) {
		this.paramNumber = paramNumber;
	}

	public int getParamValue() {
		return paramValue;
	}

	public void setParamValue(int paramValue) {
		this.paramValue = paramValue;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			fm.setParameter(deviceNumber, password, paramNumber, paramValue);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
