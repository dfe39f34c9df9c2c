/*
 * Asks the device to repeat a paragon through LowLevelFMInterface.repeatParagon, needing only the
 * device number.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class RepeatParagon implements ActionItem
{

	private int deviceNumber;

	public RepeatParagon(int deviceNumber)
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
		// Data stays null; status is 0 after a normal return or the thrown error code.
		status.setReturnData(null);
		try
		{
			fm.repeatParagon(deviceNumber);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
