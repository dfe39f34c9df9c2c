/*
 * Wraps one setAdditionalHeader request as an ActionItem. It keeps the device number and header
 * text until sendToFm hands them to LowLevelFMInterface and turns the result into a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetAdditionalHeader implements ActionItem {

	private int deviceNumber;
	private String text;

	public SetAdditionalHeader(int deviceNumber, String text) {
		this.deviceNumber = deviceNumber;
		this.text = text;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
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
		// A call that returns gives status 0, and a thrown Pegas06FMException gives its error
		// code, so failures come back as data rather than as exceptions.
		try {
			fm.setAdditionalHeader(deviceNumber, text);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
