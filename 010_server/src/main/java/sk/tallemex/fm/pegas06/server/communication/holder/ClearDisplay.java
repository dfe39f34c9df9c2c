/*
 * Carries the device number, display type and escape sequence for a display-clear command and
 * replays them through LowLevelFMInterface.clearDisplay. sendToFm catches Pegas06FMException and
 * turns the outcome into a Status instead of throwing it.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class ClearDisplay implements ActionItem
{
	private int deviceNumber;

	private int displayType;

	private String escSequence;

	public ClearDisplay(int deviceNumber, int displayType, String escSequence)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.displayType = displayType;
		this.escSequence = escSequence;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public int getDisplayType()
	{
		return displayType;
	}

	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
	}

	public String getEscSequence()
	{
		return escSequence;
	}

	public void setEscSequence(String escSequence)
	{
		this.escSequence = escSequence;
	}

	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Return data stays null on both paths; status is 0 only when clearDisplay returns
		// normally, otherwise the exception's error code, so a call failing with code 5 yields
		// status 5.
		status.setReturnData(null);
		try
		{
			fm.clearDisplay(deviceNumber, displayType, escSequence);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
