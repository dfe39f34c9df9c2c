/*
 * Declares the callbacks for bill changes. The CHANGED_ constants are distinct powers of two (1 to
 * 16), so one changeState int can hold several of them as separate bits.
 */
package listener;

import helper.Desk;

import java.util.List;

import sk.tallemex.pos.data.dao.CommodityAmount;

public interface BillChangeListener {
	public static final int CHANGED_BILL_HEADER = 1;
	public static final int CHANGED_BILL_ITEMS = 2;
	public static final int CHANGED_WORKING_BILL_ITEM = 4;
	public static final int CHANGED_WORKING_BILL_DISCOUNT = 8;
	public static final int CHANGED_SETTINGS = 16;
	void billChanged(int changeState);

	void billItemRemoved(int index);

	void billItemAdded(int index);

	CommodityAmount findCommodity(List<CommodityAmount> commodities);

	Desk getTable();

	void fireNoBill();

	void inputTextChanged(String text);

	void selectItem(Integer index);

	void fireItemRefreshed(int index);

}
