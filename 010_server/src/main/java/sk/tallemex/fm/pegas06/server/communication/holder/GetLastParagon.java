/*
 * Asks LowLevelFMInterface.getLastParagon for the given device and returns its result as the
 * Status return data, with 0 on success or the thrown error code.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class GetLastParagon implements ActionItem
{
	private int deviceNumber;

	public GetLastParagon(int deviceNumber)
	{
		super();
		this.deviceNumber = deviceNumber;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Stays null when getLastParagon throws, because the assignment below never completes.
		status.setReturnData(null);
		try
		{
			status.setReturnData(fm.getLastParagon(deviceNumber));
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
