/*
 * A paragon kept on a table and subtable, exchanged as an XML message. It converts to a
 * communicator record that holds its items. It also converts to a working bill built in a fixed
 * order: POS, company, table and customer first, then each item in list order, then the user found
 * by code. A missing user ends the conversion with a localized exception.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import general.ERPSingleton;

import helper.WorkingBill;
import helper.WorkingBillItem;

import localization.Localization;

import sk.tallemex.pos.communicator.dao.Synchronization;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Users;

@XStreamAlias(value = "StoredParagon")
public class StoredParagon extends Paragon {

	/**
	 * Same value as Message.MESSAGE_STORED_PARAGON; this is the code getType returns.
	 */
	public static final int MESSAGE_PARAGON = 9;

	/**
	 * code of table
	 */
	@XStreamAlias(value = "TableCode")
	private String table;

	/**
	 * code of subtable
	 */
	@XStreamAlias(value = "SubTableCode")
	private int subTable;

	/**
	 * get sub table
	 * 
	 * @return
	 */
	public int getSubTable() {
		return subTable;
	}

	/**
	 * set subtable
	 * 
	 * @param subTable
	 */
	public void setSubTable(int subTable) {
		this.subTable = subTable;
	}

	/**
	 * table
	 * 
	 * @return
	 */
	public String getTable() {
		return table;
	}

	/**
	 * set table
	 * 
	 * @param table
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * get type of message
	 * 
	 * @return
	 */
	@Override
	public int getType() {
		return MESSAGE_PARAGON;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------");
		sb.append("\n");
		sb.append("Stored Paragon");
		sb.append("\n");
		sb.append("Table: " + this.getTable());
		sb.append("\n");
		sb.append("SubTable: " + this.getSubTable());
		sb.append("\n");
		// The text shows only table and subtable; items and customer are left out.
		sb.append("--------------------------------");

		return sb.toString();
	}

	@Override
	public Synchronization toCommunicatorDao(long posId) {
		sk.tallemex.pos.communicator.dao.StoredParagon dao = new sk.tallemex.pos.communicator.dao.StoredParagon();
		dao.setCreationPosId(getMessageCreationPosId());
		dao.setTableCode(getTable());
		dao.setSubtableCode(getSubTable());

		dao.setPosId(posId);
		dao.setTime(getMessageCreationTime());

		// Each item is converted with dao as its parent and added in list order.
		for (int index = 0; index < getItemsCount(); index++) {
			ParagonItem item = getItem(index);
			dao.addItem(item.toCommunicatorDao(dao));
		}

		return dao;

	}

	/**
	 * add data to pos helper object
	 * 
	 * @return Object helper workingBill
	 */
	@Override
	public Object toPosHelper() throws Exception {
		WorkingBill bill = new WorkingBill();

		bill.setPos(ERPSingleton.getPos());
		bill.setCompany(ERPSingleton.getCompany());

		bill.setSubTable(getSubTable());
		bill.setTable(getTable());

		// With no customer in the message, a new empty BussinessPartner is set, so the bill always
		// has a customer.
		if (getCustomer() == null) {
			bill.setCustomer(new BussinessPartner());
		} else {
			bill.setCustomer(getCustomer().toPosHelper());
		}

		for (int index = 0; index < getItemsCount(); index++) {
			ParagonItem item = getItem(index);
			// If an item's conversion throws, as SellingItem does for an unknown warehouse or
			// commodity, no bill is returned.
			WorkingBillItem workingBillItem = item.toPosHelper();
			bill.add(workingBillItem);
		}

		// Prints the user code to standard output.
		System.out.println(getUserCode());

		// The user is looked up only after every item has converted, so item errors are reported
		// before a missing user.
		Users user = Users.open(ERPSingleton.getPos().getPosNumber(),
				getUserCode());
		if ((user == null) || (user.isNew())) {
			throw new Exception(Localization.getString("errorMessage."
					+ "communicator.user_not_exist"));
		}

		bill.setUser(user);

		return bill;
	}

}
