/*
 * Wraps one setICO request as an ActionItem holding a device number, a password and an ico string.
 * sendToFm forwards them unchanged to LowLevelFMInterface and records the outcome in a new Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetICO implements ActionItem {

	private int deviceNumber;
	private String password;
	private String ico;

	public SetICO(int deviceNumber, String password, String ico) {
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.ico = ico;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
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
		// This request yields no data, so the Status carries only the code: 0 on return, or the
		// Pegas06FMException error code.
		status.setReturnData(null);
		try {
			fm.setICO(deviceNumber, password, ico);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
