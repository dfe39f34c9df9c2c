/*
 * Wraps a working bill item with two flags, add and canceled, all set through the constructor and
 * changeable afterwards; the constructor always overwrites the field default of false for
 * canceled.
 */
package holder;

import helper.WorkingBillItem;

public class OrderedItem {
	private WorkingBillItem item;
	private boolean add;
	private boolean canceled = false;

	public OrderedItem(WorkingBillItem item, boolean add, boolean canceled) {
		this.item = item;
		this.add = add;
		this.canceled = canceled;
	}

	public boolean isAdd() {
		return this.add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public WorkingBillItem getItem() {
		return this.item;
	}

	public void setItem(WorkingBillItem item) {
		this.item = item;
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
