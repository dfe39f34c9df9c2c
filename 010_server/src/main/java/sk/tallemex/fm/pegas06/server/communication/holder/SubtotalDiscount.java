/*
 * Wraps one subTotalDiscount request as an ActionItem: the same device number, row number,
 * description and operationType as Subtotal, plus a double discountValue. sendToFm forwards all
 * five in that order to LowLevelFMInterface and converts the outcome into a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SubtotalDiscount implements ActionItem {

	private int deviceNumber;
	private int rowNumber;
	private String description;
	private int operationType;
	/**
	 * The discount is passed as a raw double with no sign check, range check or rounding applied
	 * here, so the device receives exactly the value set last.
	 */
	private double discountValue;

	public SubtotalDiscount(int deviceNumber, int rowNumber, String description, int operationType, double discountValue) {
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.description = description;
		this.operationType = operationType;
		this.discountValue = discountValue;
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

	public double getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(double discountValue) {
		this.discountValue = discountValue;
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
			// The fields are read when this runs, so setters called after construction but before
			// sendToFm change what is sent.
			fm.subTotalDiscount(deviceNumber, rowNumber, description, operationType, discountValue);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
