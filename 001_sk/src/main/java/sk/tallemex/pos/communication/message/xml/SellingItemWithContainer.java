/*
 * An XStream-mapped selling item that can carry a nested container item, itself a SellingItem
 * under the Container element. toString appends the container's text after the item's own, or a
 * placeholder and separator line when no container is set. toPosHelper builds a
 * WorkingBillCommodityItemWithContainer, fills the inherited fields through the parent, then
 * converts the container recursively and attaches it.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import helper.WorkingBillCommodityItem;
import helper.WorkingBillCommodityItemWithContainer;
import helper.WorkingBillItem;

@XStreamAlias("SellingItemWithContainer")
public class SellingItemWithContainer extends SellingItem {
	
	public static final int MESSAGE_SELLING_ITEM_WITH_CONTAINER = 10;
	
	public static final int ACTION_TYPE_SELLING = 0;
	public static final int ACTION_TYPE_VOID = 1;
	public static final int ACTION_TYPE_RETURN = 2;

	@Override
	public int getType() {
		return MESSAGE_SELLING_ITEM_WITH_CONTAINER;
	}
	
	@XStreamAlias("Container")
	private SellingItem container;
	
	/**
	 * @return the container
	 */
	public SellingItem getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(SellingItem container) {
		this.container = container;
	}
	
	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder();
		xml.append(super.toString());
		if (container != null) {
			xml.append(container.toString());
		} else {
			xml.append("No container");
			xml.append("\n");
			xml.append("--------------------------------");
		}
		return xml.toString();
	}
	
	@Override
	public WorkingBillItem toPosHelper() throws Exception {
		WorkingBillCommodityItemWithContainer item = new WorkingBillCommodityItemWithContainer();
		setDataToPosHelper(item);
		return item;
	}

	@Override
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception {		
		// The cast expects the object made in toPosHelper; any other WorkingBillItem throws
		// ClassCastException.
		WorkingBillCommodityItemWithContainer wItem = (WorkingBillCommodityItemWithContainer)item;
		super.setDataToPosHelper(wItem);
		// With no container, the helper's container stays unset; otherwise the container's own
		// helper must be a WorkingBillCommodityItem or the cast throws.
		if (getContainer() != null) {
			wItem.setContainer((WorkingBillCommodityItem)getContainer().toPosHelper());
		}
	}
}
