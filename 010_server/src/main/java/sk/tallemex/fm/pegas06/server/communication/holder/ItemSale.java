/*
 * Carries one sold item's row; ItemRow.sendToFm passes its eight fields unchanged to the fiscal
 * module's itemSale and turns a Pegas06FMException into the status error code.
 */
package sk.tallemex.fm.pegas06.server.communication.holder;

import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;

/**
 * Paragon row sent with itemSale.
 */
public class ItemSale extends ItemRow
{
	public ItemSale(int deviceNumber, int rowNumber, String commodityName, double totalPrice, char vat,
			double amount, double unitPrice, String unit)
	{
		super(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}

	protected void send(LowLevelFMInterface fm) throws Pegas06FMException
	{
		fm.itemSale(deviceNumber, rowNumber, commodityName, totalPrice, vat, amount, unitPrice, unit);
	}
}
