/*
 * Holds the seven int settings that start a paragon on a device and forwards them to
 * LowLevelFMInterface.paragonBegin. Every field is a plain int with no range check in this class,
 * so whatever the constructor or setters store reaches the device call. The Status it returns
 * carries no data, only 0 or an error code.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class ParagonBegin implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private int saleType;

	private int communicationType;

	private int paragonType;

	private int recapitulationType;

	private int graphicHeader;
	
	/**
	 * All seven arguments are ints and are stored in the same order paragonBegin receives them;
	 * swapping, say, saleType and paragonType still compiles, so the order here must stay aligned
	 * with that call.
	 */
	public ParagonBegin(int deviceNumber, int rowNumber, int saleType, int communicationType,
			int paragonType, int recapitulationType, int graphicHeader)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.saleType = saleType;
		this.communicationType = communicationType;
		this.paragonType = paragonType;
		this.recapitulationType = recapitulationType;
		this.graphicHeader = graphicHeader;
	}

	public int getCommunicationType()
	{
		return communicationType;
	}

	public void setCommunicationType(int communicationType)
	{
		this.communicationType = communicationType;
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

	public int getParagonType()
	{
		return paragonType;
	}

	public void setParagonType(int paragonType)
	{
		this.paragonType = paragonType;
	}

	public int getRecapitulationType()
	{
		return recapitulationType;
	}

	public void setRecapitulationType(int recapitulationType)
	{
		this.recapitulationType = recapitulationType;
	}

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
	}

	public int getSaleType()
	{
		return saleType;
	}

	public void setSaleType(int saleType)
	{
		this.saleType = saleType;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Return data stays null; setStatus(0) is reached only if paragonBegin returns without
		// throwing, otherwise the caught exception's error code is recorded, e.g. failure code 12
		// gives status 12.
		status.setReturnData(null);
		try
		{
			fm.paragonBegin(deviceNumber, rowNumber, saleType, communicationType, paragonType, recapitulationType, graphicHeader);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
