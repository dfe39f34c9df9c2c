/*
 * Writes text to a device display, with a display type and escape sequence, through
 * LowLevelFMInterface.printDisplay. It pairs with ClearDisplay, which takes the same device, type
 * and escape values without text.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class PrintDisplay implements ActionItem
{

	private int deviceNumber;

	private int displayType;

	private String escSequence;

	private String text;

	public PrintDisplay(int deviceNumber, int displayType, String escSequence, String text)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.displayType = displayType;
		this.escSequence = escSequence;
		this.text = text;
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

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Return data remains null; status is set to 0 after the print call returns, or to the
		// caught exception's error code.
		status.setReturnData(null);
		try
		{
			fm.printDisplay(deviceNumber, displayType, escSequence, text);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
