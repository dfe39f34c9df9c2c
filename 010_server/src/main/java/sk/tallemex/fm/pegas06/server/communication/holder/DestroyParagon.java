/*
 * Stores the device number, row number and description for a destroy-paragon command and passes
 * them unchanged to LowLevelFMInterface.destroyParagon. The setters let the values change after
 * construction, and sendToFm reads whatever they hold at call time.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class DestroyParagon implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private String description;

	public DestroyParagon(int deviceNumber, int rowNumber, String description)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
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
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// No data comes back; status becomes 0 after a normal return, or the error code carried by
		// a caught Pegas06FMException.
		status.setReturnData(null);
		try
		{
			fm.destroyParagon(deviceNumber, rowNumber, description);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
