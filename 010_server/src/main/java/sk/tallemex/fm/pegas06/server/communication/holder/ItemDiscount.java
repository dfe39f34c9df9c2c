/*
 * Describes a discount on a receipt row: device and row numbers, description, an int operation
 * type, a double discount value and a vat character. sendToFm passes all six values to
 * LowLevelFMInterface.itemDiscount in the same order the constructor takes them, and reports the
 * outcome as a Status.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

public class ItemDiscount implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private String description;

	private int operationType;

	/**
	 * Passed to the device exactly as stored; no rounding or sign check is done here.
	 */
	private double discountValue;

	private char vat;

	/**
	 * Parameter order matches the itemDiscount call below, so a caller mixing up rowNumber and
	 * operationType, both ints, would not be caught by the compiler.
	 */
	public ItemDiscount(int deviceNumber, int rowNumber, String description, int operationType,
			double discountValue, char vat)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.description = description;
		this.operationType = operationType;
		this.discountValue = discountValue;
		this.vat = vat;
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

	public double getDiscountValue()
	{
		return discountValue;
	}

	public void setDiscountValue(double discountValue)
	{
		this.discountValue = discountValue;
	}

	public int getOperationType()
	{
		return operationType;
	}

	public void setOperationType(int operationType)
	{
		this.operationType = operationType;
	}

	public int getRowNumber()
	{
		return rowNumber;
	}

	public void setRowNumber(int rowNumber)
	{
		this.rowNumber = rowNumber;
	}

	public char getVat()
	{
		return vat;
	}

	public void setVat(char vat)
	{
		this.vat = vat;
	}

	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		// Nothing is returned by the device call, so the data stays null; status is 0 after a
		// normal return or the Pegas06FMException error code.
		status.setReturnData(null);
		try
		{
			fm.itemDiscount(deviceNumber, rowNumber, description, operationType, discountValue, vat);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
