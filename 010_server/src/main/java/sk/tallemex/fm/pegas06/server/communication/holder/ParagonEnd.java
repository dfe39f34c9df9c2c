/*
 * Closes a paragon by sending the device number, row number and graphic header value to
 * LowLevelFMInterface.paragonEnd. As in the other actions, a device error is turned into a Status
 * code instead of being thrown.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class ParagonEnd implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private int graphicHeader;

	public ParagonEnd(int deviceNumber, int rowNumber, int graphicHeader)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.graphicHeader = graphicHeader;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public int getGraphicHeader()
	{
		return graphicHeader;
	}

	public void setGraphicHeader(int graphicHeader)
	{
		this.graphicHeader = graphicHeader;
	}

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// No result data exists for this call; status is 0 after a normal return, or the error
		// code taken from Pegas06FMException.
		status.setReturnData(null);
		try
		{
			fm.paragonEnd(deviceNumber, rowNumber, graphicHeader);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
