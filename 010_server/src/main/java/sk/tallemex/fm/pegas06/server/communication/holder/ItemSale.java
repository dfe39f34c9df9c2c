package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * Paragon row sent with itemSale; prices and amount in whole units.
 */
public class ItemSale implements ActionItem
{
	private int deviceNumber;

	private int rowNumber;

	private String commodityName;

	private double totalPrice;

	private char vat;

	private double amount;

	private double unitPrice;

	private String unit;

	public ItemSale(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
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
			fm.itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
			status.setStatus(0);
		}
		catch (Pegas06FMException e)
		{
			status.setStatus(e.getErrorCode());
		}
		return status;
	}
}
