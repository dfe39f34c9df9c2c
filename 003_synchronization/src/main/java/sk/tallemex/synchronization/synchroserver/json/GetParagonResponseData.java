/*
 * Holds one paragon as carried in a response, as header fields plus a list of numbered items, and
 * converts it to and from a WorkingBill. fromBill stores the customer as its code and the teller
 * as a user id, and numbers the bill items 1 to n and then the payments n+1 onward through
 * GetParagonResponseDataItem. toBill resolves the code and id back through the database
 * controllers, sorts the items by index and lets each item's payload add itself to the bill, so
 * lines are added in their original order.
 */
package sk.tallemex.synchronization.synchroserver.json;

import general.ERPSingleton;

import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillItem;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Users;

public class GetParagonResponseData {
	private String customer;
	private Boolean locked;
	private Long paragonId;
	private Integer posId;
	private String subTable;
	private String table;
	private Long teller;
	private Timestamp time;
	/**
	 * Filled by fromBill from the bill's total price; toBill does not set it on the bill.
	 */
	private BigDecimal total;

	/**
	 * Bill lines and payments in one list, ordered by their 1-based index.
	 */
	private List<GetParagonResponseDataItem> items;

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Long getParagonId() {
		return paragonId;
	}

	public void setParagonId(Long paragonId) {
		this.paragonId = paragonId;
	}

	public Integer getPosId() {
		return posId;
	}

	public void setPosId(Integer posId) {
		this.posId = posId;
	}

	public String getSubTable() {
		return subTable;
	}

	public void setSubTable(String subTable) {
		this.subTable = subTable;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Long getTeller() {
		return teller;
	}

	public void setTeller(Long teller) {
		this.teller = teller;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public List<GetParagonResponseDataItem> getItems() {
		return items;
	}

	public void setItems(List<GetParagonResponseDataItem> items) {
		this.items = items;
	}

	/**
	 * Fills the given bill. The customer falls back to the POS default and then to a new empty
	 * partner. The teller falls back to the logged-in user when it is missing or new. subTable
	 * must be null or a numeric string, or parseInt throws.
	 */
	public void toBill(WorkingBill bill) throws Exception {
		bill.setCreationTime(getTime());
		BussinessPartner bp = null;
		if (getCustomer() != null) {
			bp = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(getCustomer());
		}
		if (bp == null) {
			bp = ERPSingleton.getPos().getCustomer();
			if (bp == null) {
				bp = new BussinessPartner();
			}
		}
		bill.setCustomer(bp);
		bill.setId(getParagonId());
		bill.setSubTable(getSubTable() == null ? null : Integer.parseInt(getSubTable()));
		bill.setTable(getTable());
		Users user = sk.tallemex.pos.data.db.controller.Users.open(getTeller());
		if ((user != null) && (!user.isNew())) {
			bill.setUser(user);
		} else {
			bill.setUser(ERPSingleton.getUserAccount().getUser());
		}
		// Sorting first matters because a discount item finds the line it discounts by its
		// position in the bill, so lines must be added in index order; a null index throws
		// NullPointerException here.
		Collections.sort(items, new Comparator<GetParagonResponseDataItem>() {
			@Override
			public int compare(GetParagonResponseDataItem arg0, GetParagonResponseDataItem arg1) {
				return arg0.getIndex().compareTo(arg1.getIndex());
			}
		});
		// Each item's otherData must be set; the adapter chooses its class from itemType.
		for (int i = 0; i < items.size(); i++) {
			GetParagonResponseDataItem item = items.get(i);
			item.getOtherData().toBillItem(bill, item.getIndex(), item.getItemType());
		}

	}

	/**
	 * The bill must have a customer and a user, since their code and id are read without null
	 * checks; posId comes from the running POS, not from the bill.
	 */
	public void fromBill(WorkingBill bill) throws Exception{
		time = bill.getCreationTime();
		customer = bill.getCustomer().getCode();
		paragonId = bill.getId();
		subTable = bill.getSubTable() == null ? null : bill.getSubTable() + "";
		table = bill.getTable();
		teller = bill.getUser().getId();
		total = bill.getTotalPrice().getBigDecimal();
		posId = ERPSingleton.getPos().getPosNumber();
		
		items = new ArrayList<GetParagonResponseDataItem>();
		// Bill lines take indexes 1 to n; with three lines and two payments the lines get 1, 2 and
		// 3.
		for (int i = 0; i < bill.getItemCount(); i++) {
			WorkingBillItem billItem = bill.getItemAt(i);
			GetParagonResponseDataItem item = new GetParagonResponseDataItem();
			item.fromBillItem(billItem, i);
			items.add(item);
		}

		// Payments continue after the lines, so the two payments in that example get 4 and 5.
		for (int i = 0; i < bill.getPaymentCount(); i++) {
			Payment billPayment = bill.getPaymentAt(i);
			GetParagonResponseDataItem item = new GetParagonResponseDataItem();
			item.fromBillItem(billPayment, bill.getItemCount() + i);
			items.add(item);
		}

		// The list is built in ascending index order already, so this sort leaves it as built.
		Collections.sort(items, new Comparator<GetParagonResponseDataItem>() {
			@Override
			public int compare(GetParagonResponseDataItem arg0, GetParagonResponseDataItem arg1) {
				return arg0.getIndex().compareTo(arg1.getIndex());
			}
		});

	}

}
