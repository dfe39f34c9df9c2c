/*
 * Prints a journal selected by a char type and an int number on the device via
 * LowLevelFMInterface.printJournal. Unlike GetJournal, which takes the same three values, it gets
 * no data back, only a status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class PrintJournal implements ActionItem
{
  private int deviceNumber;

  private char journalType;

  private int journalNumber;

  public PrintJournal(int deviceNumber, char journalType, int journalNumber)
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
    // Data stays null because printJournal returns nothing; status is 0 on a normal return or the
    // Pegas06FMException error code otherwise.
    status.setReturnData(null);
    try
    {
      fm.printJournal(deviceNumber, journalType, journalNumber);
      status.setStatus(0);
    }
    catch (Pegas06FMException e)
    {
      status.setStatus(e.getErrorCode());
    }
    return status;
  }
}
