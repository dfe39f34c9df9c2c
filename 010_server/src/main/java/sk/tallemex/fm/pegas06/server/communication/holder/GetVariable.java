/*
 * Reads one value identified by variableCode from the given device through
 * LowLevelFMInterface.getVariable and returns it in the Status. A Pegas06FMException becomes a
 * non-zero status with null data.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class GetVariable implements ActionItem
{

	private int deviceNumber;
	
	private String variableCode;

	public GetVariable(int deviceNumber, String variableCode)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.variableCode = variableCode;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public String getVariableCode()
	{
		return variableCode;
	}

	public void setVariableCode(String variableCode)
	{
		this.variableCode = variableCode;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Preset to null so a failed lookup reports no data; on success the returned value
		// replaces it before the status is set to 0.
		status.setReturnData(null);
		try
		{
			status.setReturnData(fm.getVariable(deviceNumber, variableCode));
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
