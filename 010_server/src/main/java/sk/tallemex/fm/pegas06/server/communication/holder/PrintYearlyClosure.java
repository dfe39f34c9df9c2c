/*
 * Requests a yearly closure print for a device, passing the stored password to
 * LowLevelFMInterface.printYearlyClosure.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class PrintYearlyClosure implements ActionItem
{

	private int deviceNumber;

	private String password;

	public PrintYearlyClosure(int deviceNumber, String password)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.password = password;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// No data is returned; status 0 means success, any caught Pegas06FMException supplies its
		// error code instead.
		status.setReturnData(null);
		try
		{
			fm.printYearlyClosure(deviceNumber, password);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
