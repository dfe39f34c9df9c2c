/*
 * Triggers a report on the device, chosen by a char report type and an int report number, via
 * LowLevelFMInterface.printReport. The result is a Status holding only a code.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class PrintReport implements ActionItem
{

	private int deviceNumber;

	private char reportType;

	private int reportNumber;

	public PrintReport(int deviceNumber, char reportType, int reportNumber)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.reportType = reportType;
		this.reportNumber = reportNumber;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public int getReportNumber()
	{
		return reportNumber;
	}

	public void setReportNumber(int reportNumber)
	{
		this.reportNumber = reportNumber;
	}

	public char getReportType()
	{
		return reportType;
	}

	public void setReportType(char reportType)
	{
		this.reportType = reportType;
	}

	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Return data is always null here; status becomes 0 only after printReport returns,
		// otherwise the exception's error code.
		status.setReturnData(null);
		try
		{
			fm.printReport(deviceNumber, reportType, reportNumber);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
