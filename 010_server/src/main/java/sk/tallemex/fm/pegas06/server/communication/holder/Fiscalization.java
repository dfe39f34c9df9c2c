/*
 * Bundles a device number, password and dkp string for a fiscalization command and forwards them
 * in that order to LowLevelFMInterface.fiscalization. The outcome is reported as a Status, not as
 * a thrown Pegas06FMException.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class Fiscalization implements ActionItem
{
	private int deviceNumber;

	private String password;

	private String dkp;

	public Fiscalization(int deviceNumber, String password, String dkp)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.password = password;
		this.dkp = dkp;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public String getDkp()
	{
		return dkp;
	}

	public void setDkp(String dkp)
	{
		this.dkp = dkp;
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
		// Return data is always null here; status 0 means the call returned normally, any other
		// value is the exception's error code.
		status.setReturnData(null);
		try
		{
			fm.fiscalization(deviceNumber, password, dkp);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
