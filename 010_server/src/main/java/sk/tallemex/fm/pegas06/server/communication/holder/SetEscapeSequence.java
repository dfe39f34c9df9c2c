/*
 * Wraps one setEscapeSequence request as an ActionItem, holding the device number and sequence
 * string until sendToFm forwards them to LowLevelFMInterface.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetEscapeSequence implements ActionItem {

	private int deviceNumber;
	private String sequence;

	public SetEscapeSequence(int deviceNumber, String sequence) {
		this.deviceNumber = deviceNumber;
		this.sequence = sequence;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		// Each call builds a fresh Status that refers back to this item, so the caller can match a
		// result to its request; this method leaves the return data null.
		Status status = new Status(this);
		status.setReturnData(null);
		try {
			fm.setEscapeSequence(deviceNumber, sequence);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
