package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * Paragon row sent with itemSale, itemReturn or itemVoid; prices and amount in whole units. The
 * fields go to XML under their own names, inside the element of the subclass.
 */
public abstract class ItemRow implements ActionItem
{
	protected int deviceNumber;

	protected int rowNumber;

	protected String commodityName;

	protected double totalPrice;

	protected char vat;

	protected double amount;

	protected double unitPrice;

	protected String unit;

	public ItemRow(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
			double amount, double unitPrice, String unit)
	{
		super();
		this.deviceNumber = deviceNumber;
		this.rowNumber = rowNumber;
		this.commodityName = commodityName;
		this.totalPrice = totalPrice;
		this.vat = vat;
		this.amount = amount;
		this.unitPrice = unitPrice;
		this.unit = unit;
	}

	public int getDeviceNumber()
	{
		return deviceNumber;
	}

	/**
	 * Status 0 on success, else the Pegas06FMException error code; no return data.
	 */
	public Status sendToFm(LowLevelFMInterface fm)
	{
		Status status = new Status(this);
		status.setReturnData(null);
		try
		{
			send(fm);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}

	protected abstract void send(LowLevelFMInterface fm) throws Pegas06FMException;
}
