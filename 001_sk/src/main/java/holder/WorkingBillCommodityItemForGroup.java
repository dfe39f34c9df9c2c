/*
 * Pairs a working bill commodity item with a selection flag that starts false; setters can replace
 * both the item and the flag later.
 */
package holder;

import helper.WorkingBillCommodityItem;

public class WorkingBillCommodityItemForGroup {
	private WorkingBillCommodityItem item;
	private boolean useIt=false;

	public WorkingBillCommodityItemForGroup(WorkingBillCommodityItem item) {
		this.item=item;
	}

	public WorkingBillCommodityItem getItem() {
		return item;
	}

	public void setItem(WorkingBillCommodityItem item) {
		this.item = item;
	}

	public boolean isUseIt() {
		return useIt;
	}

	public void setUseIt(boolean useIt) {
		this.useIt = useIt;
	}

}
