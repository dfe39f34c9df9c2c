package sk.tallemex.pos.communication.server;

import java.util.ArrayList;
import java.util.List;

/**
 * An order from another POS, read from its order file: the table and sub-table, who placed it,
 * for which customer, and its commodity and note lines in file order.
 */
public class Order {
	private String table = "";
	private String subTable = "";
	private String teller = "";
	private String customer = "";
	private List<OrderItem> items = new ArrayList<OrderItem>();

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getSubTable() {
		return subTable;
	}

	public void setSubTable(String subTable) {
		this.subTable = subTable;
	}

	public String getTeller() {
		return teller;
	}

	public void setTeller(String teller) {
		this.teller = teller;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/**
	 * The live list: lines are added to it as the file is read.
	 */
	public List<OrderItem> getItems() {
		return items;
	}
}
