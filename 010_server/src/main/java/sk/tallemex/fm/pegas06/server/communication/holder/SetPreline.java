/*
 * Wraps one setPreline request as an ActionItem. It matches SetPostline field for field and
 * differs only in the LowLevelFMInterface method that sendToFm calls.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetPreline implements ActionItem {

	private int deviceNumber;
	private String description;

	public SetPreline(int deviceNumber, String description) {
		this.deviceNumber = deviceNumber;
		this.description = description;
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

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			// Only Pegas06FMException is caught; any other exception from the call leaves this
			// method without producing a Status.
			fm.setPreline(deviceNumber, description);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
