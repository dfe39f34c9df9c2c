/*
 * Wraps one subTotal request as an ActionItem holding a device number, a row number, a description
 * and an int operationType. sendToFm forwards them in that order to LowLevelFMInterface.subTotal
 * and reports the outcome as a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class Subtotal implements ActionItem {

	private int deviceNumber;
	private int rowNumber;
	private String description;
	/**
	 * operationType is an int code passed through unchanged, and this class defines no allowed
	 * values. An unsupported value is rejected, if at all, by the device call and returned as an
	 * error code.
	 */
	private int operationType;

	public Subtotal(int deviceNumber, int rowNumber, String description, int operationType) {
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.description = description;
		this.operationType = operationType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}
	
	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			fm.subTotal(deviceNumber, rowNumber, description, operationType);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
