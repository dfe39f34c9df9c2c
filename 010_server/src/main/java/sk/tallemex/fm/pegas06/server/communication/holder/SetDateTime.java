/*
 * Wraps one setDateTime request as an ActionItem. The date is kept as a String and passed on by
 * sendToFm without parsing, so its format is whatever LowLevelFMInterface.setDateTime expects.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetDateTime implements ActionItem {

	private int deviceNumber;
	private String date;

	public SetDateTime(int deviceNumber, String date) {
		this.deviceNumber = deviceNumber;
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			// A malformed date is not detected here; if the device call rejects it, that shows up
			// as a Pegas06FMException error code in the returned Status.
			fm.setDateTime(deviceNumber, date);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
