/*
 * Wraps one sellingDayBegin request, made of a device number and a sale mode, as an ActionItem.
 * sendToFm passes both values unchanged to the given LowLevelFMInterface and reports the outcome
 * as a Status tied to this item.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class SellingDayBegin implements ActionItem {

	private int deviceNumber;
	private int saleMode;

	public SellingDayBegin(int deviceNumber, int saleMode) {
		super();
		this.deviceNumber = deviceNumber;
		this.saleMode = saleMode;
	}

	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public int getSaleMode() {
		return saleMode;
	}

	public void setSaleMode(int saleMode) {
		this.saleMode = saleMode;
	}

	@Override
	public Status sendToFm(LowLevelFMInterface fm) {
		Status status = new Status(this);
		status.setReturnData(null);
		// Status 0 marks a call that returned normally. A Pegas06FMException is caught and its
		// error code is stored instead, so that exception never reaches the caller.
		try {
			fm.sellingDayBegin(deviceNumber, saleMode);
			status.setStatus(0);
		} catch (Pegas06FMException e) {
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
