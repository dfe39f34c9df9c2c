/*
 * Wraps one bill line as a 1-based position, a type code and a type-specific payload. fromBillItem
 * picks the code and payload class from the runtime class of the line: SI for a commodity, MI for
 * a message, ST for a subtotal and DI for a discount, while payments always get P; these are the
 * codes the adapter maps back to classes.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.Payment;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import helper.WorkingBillMessageItem;
import helper.WorkingBillSubTotalItem;

public class GetParagonResponseDataItem {
	private Integer index;
	private String itemType;
	/**
	 * Payload whose concrete class depends on itemType.
	 */
	private GetParagonResponseDataItemInterface otherData;

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public GetParagonResponseDataItemInterface getOtherData() {
		return otherData;
	}

	public void setOtherData(GetParagonResponseDataItemInterface otherData) {
		this.otherData = otherData;
	}

	public void fromBillItem(WorkingBillItem item, int index) {
		// Turns the 0-based bill position into the 1-based index, e.g. 0 becomes 1.
		this.index = index + 1;

    	// The checks run in this order and the first match wins; a line of any other class keeps
    	// itemType and otherData unset, with only index filled.
    	if (item instanceof WorkingBillCommodityItem) {
        	itemType="SI";
    		otherData = new GetParagonResponseDataItemSI();
    		otherData.fromBillItem(item);
    	} else if (item instanceof WorkingBillMessageItem) {
        	itemType="MI";
    		otherData = new GetParagonResponseDataItemMI();
    		otherData.fromBillItem(item);
        } else if (item instanceof WorkingBillSubTotalItem) {
        	itemType="ST";
    		otherData = new GetParagonResponseDataItemST();
    		otherData.fromBillItem(item);
        } else if (item instanceof WorkingBillDiscountItem) {
        	itemType="DI";
    		otherData = new GetParagonResponseDataItemDI();
    		otherData.fromBillItem(item);
        }
    	
	}

	/**
	 * Here index is a position after all bill lines, which the caller computes.
	 */
	public void fromBillItem(Payment billPayment, int index) {
		itemType="P";
		this.index = index + 1;
		otherData = new GetParagonResponseDataItemP();
		otherData.fromBillItem(billPayment);
	}

}
