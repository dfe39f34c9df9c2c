/*
 * Wraps one setHeader request as an ActionItem made of device number, password, row number and
 * text, which sendToFm forwards in that order to LowLevelFMInterface. An instance carries a single
 * row number, so setting several rows takes several items, each with its own Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetHeader implements ActionItem {

	private int deviceNumber;
	private String password;
	/**
	 * The row number is passed as is with no range check here, so an out-of-range row that the
	 * device rejects comes back only as the call's error code.
	 */
	private int rowNumber;
	private String text;

	public SetHeader(int deviceNumber, String password, int rowNumber, String text) {
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.rowNumber = rowNumber;
		this.text = text;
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

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			fm.setHeader(deviceNumber, password, rowNumber, text);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
