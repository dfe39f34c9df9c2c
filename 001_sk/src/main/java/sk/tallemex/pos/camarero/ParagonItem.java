/*
 * Parses one fixed-width text record of at least 63 characters into an order line, then posts it
 * into a WorkingBill. getParagonItem reads each field from fixed column ranges and turns the three
 * numeric money fields from hundredths into decimal Number values. addToParagon looks up the PLU
 * as a commodity and takes its first stock record. It then adds a sell or annulment item to the
 * bill and also sets the bill's table and user.
 */
package sk.tallemex.pos.camarero;

import general.ERPSingleton;

import helper.Commodity;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;

import holder.ConcreteCommodity;

import java.util.List;

import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.data.dao.WorkingBillItem;

public class ParagonItem
{
	/**
	 * 'A' produces a sale line and 'S' an annulment line in addToParagon.
	 */
	private char          action;
	private long          waiter;
	private String        table;
	private String        plu;
	private sk.tallemex.math.Number amount;
	private sk.tallemex.math.Number price;
	private String        customer;
	private sk.tallemex.math.Number discount;
	private long          payment;

	private ParagonItem()
	{
	}

	public static ParagonItem getParagonItem(String data) throws Exception
	{
		// Records shorter than 63 characters are rejected before any substring call, since the
		// last field ends at index 63.
		if (data.length() < 63) throw new Exception("Camarero paragon item - bad format [" + data + "]");

		try
		{
			ParagonItem item = new ParagonItem();

			// Only 'A' or 'S' in the first position is accepted; anything else fails the parse.
			switch (data.charAt(0))
			{
				case 'A':
					item.action = 'A';
					break;
				case 'S':
					item.action = 'S';
					break;
				default:
					throw new Exception("Camarero paragon item - bad format [" + data + "]");
			}

			// Columns 1 to 3 hold the waiter number. Blanks are trimmed, and a non-numeric value
			// fails the whole parse.
			item.waiter = Long.parseLong(data.substring(1, 4).trim());
			
			// Columns 4 to 15 hold the table. Only the part before the first dot or semicolon is
			// kept, so "12.3" gives "12".
			String t = data.substring(4, 16).trim().replace('.', ';').split(";")[0];
			// A table that does not parse as an integer falls back to "999". Parsing also drops
			// leading zeros, so "007" becomes "7".
			item.table = "999";
			try
			{
				item.table = "" + Integer.parseInt(t);
			}
			catch (NumberFormatException e)
			{
			}

			item.plu = data.substring(16, 29).trim();
			// Amount, price and discount are stored in hundredths: "150" in columns 29 to 34
			// becomes 1.50.
			item.amount = (new sk.tallemex.math.Number(data.substring(29, 35).trim())).divide(sk.tallemex.math.Number.HUNDRED);
			item.price = (new sk.tallemex.math.Number(data.substring(35, 42).trim())).divide(sk.tallemex.math.Number.HUNDRED);
			item.customer = data.substring(42, 50).trim();
			item.discount = (new sk.tallemex.math.Number(data.substring(50, 55).trim())).divide(sk.tallemex.math.Number.HUNDRED);
			// Columns 55 to 62 hold the payment number as a plain long.
			item.payment = Long.parseLong(data.substring(55, 63).trim());

			return item;
		}
		catch (Exception e)
		{
			// Any parse failure is printed and rethrown with the raw record appended, so callers
			// see which line was bad.
			e.printStackTrace();
			throw new Exception("Camarero paragon item - " + e.getMessage() + " [" + data + "]");
		}
	}

	public char getAction()
	{
		return action;
	}

	public long getWaiter()
	{
		return waiter;
	}

	public String getTable()
	{
		return table;
	}

	public String getPlu()
	{
		return plu;
	}

	public sk.tallemex.math.Number getAmount()
	{
		return amount;
	}

	public sk.tallemex.math.Number getPrice()
	{
		return price;
	}

	public String getCustomer()
	{
		return customer;
	}

	public sk.tallemex.math.Number getDiscount()
	{
		return discount;
	}

	public long getPayment()
	{
		return payment;
	}

	public void addToParagon(WorkingBill bill) throws Exception
	{
		WorkingBillCommodityItem cItem = new WorkingBillCommodityItem();
		// A Commodity that reports isNew was not found for this PLU, so the line is rejected.
		Commodity commodity = new Commodity(ERPSingleton.getPos(), plu, Integer.valueOf(0), null);
		if (commodity.isNew()) throw new Exception("Camarero paragon item - Unknown plu [" + plu + "]");
		List<CommodityAmount> goods = sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(), 
						ERPSingleton.getStores(), commodity.getCommodityCode());
		if (goods.size() == 0) throw new Exception("Camarero paragon item - Unknown plu [" + plu + "]");
		// Only the first stock record is used; its warehouse and batch identify the concrete
		// commodity sold.
		CommodityAmount c = goods.get(0);
		cItem.setCommodity(new ConcreteCommodity(c.getWarehouse(), commodity, c.getCommodityBatch()));
		cItem.setAmount(amount);
		cItem.setUnitPriceWithVat(price);
		cItem.setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_SELL);
		// Sell is the default type, and 'S' switches it to annulment.
		if (action == 'S') cItem.setActionType(WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
		bill.add(cItem, false);
		// Table and user are set on the whole bill, so each added item overwrites the values set
		// by the previous one.
		bill.setTable(table);
		// The waiter number from the record is used as the user id.
		Users user = sk.tallemex.pos.data.db.controller.Users.open(Long.valueOf(waiter));
		bill.setUser(user);
	}
}
