/*
 * Sends a line of announcement text for a given device and row through
 * LowLevelFMInterface.printAnnouncement and reports the outcome as a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class PrintAnnouncement implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private String text;

	public PrintAnnouncement(int deviceNumber, int rowNumber, String text)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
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

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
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
		// The device call returns nothing, so return data is null; status is 0 only if
		// printAnnouncement completes without a Pegas06FMException.
		status.setReturnData(null);
		try
		{
			fm.printAnnouncement(deviceNumber, rowNumber, text);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
