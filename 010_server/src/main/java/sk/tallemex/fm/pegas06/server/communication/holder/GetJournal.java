/*
 * Requests a journal from the device, chosen by a char type and an int number, and hands whatever
 * LowLevelFMInterface.getJournal returns back inside the Status. Errors from the device come back
 * as a status code instead of an exception.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class GetJournal implements ActionItem
{
	private int deviceNumber;

	private char journalType;

	private int journalNumber;

	public GetJournal(int deviceNumber, char journalType, int journalNumber)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.journalType = journalType;
		this.journalNumber = journalNumber;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public int getJournalNumber()
	{
		return journalNumber;
	}

	public void setJournalNumber(int journalNumber)
	{
		this.journalNumber = journalNumber;
	}

	public char getJournalType()
	{
		return journalType;
	}

	public void setJournalType(char journalType)
	{
		this.journalType = journalType;
	}
	
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Cleared first so that when getJournal throws, the Status still carries null data rather
		// than leftover data; setStatus(0) runs only after a value was stored.
		status.setReturnData(null);
		try
		{
			status.setReturnData(fm.getJournal(deviceNumber,journalType,journalNumber));
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

}
