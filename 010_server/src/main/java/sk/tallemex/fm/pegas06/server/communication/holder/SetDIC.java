/*
 * Wraps one setDIC request as an ActionItem holding a device number, a password and a dic string.
 * sendToFm forwards all three, in that order, to LowLevelFMInterface and reports the outcome in a
 * Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SetDIC implements ActionItem {

	private int deviceNumber;
	private String password;
	private String dic;

	public SetDIC(int deviceNumber, String password, String dic) {
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.dic = dic;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getDic() {
		return dic;
	}

	public void setDic(String dic) {
		this.dic = dic;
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
			// Neither password nor dic is checked here, so any rejection shows up only as the
			// caught exception's error code.
			fm.setDIC(deviceNumber, password, dic);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
