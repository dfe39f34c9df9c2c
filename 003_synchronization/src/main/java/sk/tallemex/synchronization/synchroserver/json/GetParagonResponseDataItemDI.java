/*
 * Payload of a discount line, converting between its flat fields and a WorkingBillDiscountItem.
 * fromBillItem copies the item's data, its user id and both discount values and records the
 * discounted line as its 1-based position in the bill; toBillItem rebuilds the item, resolves that
 * position with bill.getItemAt and adds the item to the bill. The discounted line must therefore
 * already be in the bill when toBillItem runs, which the index sort in
 * GetParagonResponseData.toBill provides when that line comes before the discount.
 */
package sk.tallemex.synchronization.synchroserver.json;

import helper.WorkingBill;
import helper.WorkingBillDiscountItem;

import java.math.BigDecimal;
import java.sql.Timestamp;

import sk.tallemex.pos.data.db.controller.Users;

public class GetParagonResponseDataItemDI implements GetParagonResponseDataItemInterface {

	private Integer actionType;
	private String itemName;
	private BigDecimal amount; // item price with VAT
	/**
	 * Id of the item's user, or null when the item has none.
	 */
	private Long teller;
	private Timestamp creationTime;
	private String messagePrefix;
	private String messageSufix;
	private BigDecimal absoluteDiscount;
	private BigDecimal relativeDiscount;
	/**
	 * 1-based position of the discounted line among the bill's lines, matching the index of that
	 * line's GetParagonResponseDataItem.
	 */
	private Integer discountedItemIndex;

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Long getTeller() {
		return teller;
	}

	public void setTeller(Long teller) {
		this.teller = teller;
	}

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}

	public String getMessagePrefix() {
		return messagePrefix;
	}

	public void setMessagePrefix(String messagePrefix) {
		this.messagePrefix = messagePrefix;
	}

	public String getMessageSufix() {
		return messageSufix;
	}

	public void setMessageSufix(String messageSufix) {
		this.messageSufix = messageSufix;
	}

	public BigDecimal getAbsoluteDiscount() {
		return absoluteDiscount;
	}

	public void setAbsoluteDiscount(BigDecimal absoluteDiscount) {
		this.absoluteDiscount = absoluteDiscount;
	}

	public BigDecimal getRelativeDiscount() {
		return relativeDiscount;
	}

	public void setRelativeDiscount(BigDecimal relativeDiscount) {
		this.relativeDiscount = relativeDiscount;
	}

	public Integer getDiscountedItemIndex() {
		return discountedItemIndex;
	}

	public void setDiscountedItemIndex(Integer discountedItemIndex) {
		this.discountedItemIndex = discountedItemIndex;
	}

	@Override
	public void toBillItem(WorkingBill bill, Integer index, String itemType) throws Exception {
		WorkingBillDiscountItem item = new WorkingBillDiscountItem();

		item.getInstanceDao().setActionType(actionType);
		item.getInstanceDao().setItemName(itemName);
		item.getInstanceDao().setUnitPriceWithVat(new sk.tallemex.math.Number(amount));
		// teller may be null here, since fromBillItem writes null for an item without a user.
		item.setUser(Users.open(teller));
		item.getInstanceDao().setCreationTime(creationTime);
		// An empty and a null prefix both end up as null on the item; the suffix below is handled
		// the same way.
		if ((messagePrefix == null) || (messagePrefix.equals(""))) {
			item.getInstanceDao().setMessagePrefix(null);
		} else {
			item.getInstanceDao().setMessagePrefix(messagePrefix);
		}
		if ((messageSufix == null) || (messageSufix.equals(""))) {
			item.getInstanceDao().setMessageSufix(null);
		} else {
			item.getInstanceDao().setMessageSufix(messageSufix);
		}

		item.getInstanceDaoDiscountOtherInfo().setAbsoluteDiscount(new sk.tallemex.math.Number(absoluteDiscount));
		item.getInstanceDaoDiscountOtherInfo().setRelativeDiscount(new sk.tallemex.math.Number(relativeDiscount));
		// Turns the 1-based position back into the bill's 0-based one: an index of 2 takes
		// getItemAt(1), the second line. A null index throws NullPointerException on unboxing.
		item.setDiscountedItem(bill.getItemAt(discountedItemIndex-1));

		bill.add(item, false);
	}

	/**
	 * Anything other than a discount item is ignored, and the fields keep their earlier values.
	 */
	@Override
	public void fromBillItem(Object billItem) {
        if (billItem instanceof WorkingBillDiscountItem) {
        	WorkingBillDiscountItem item = (WorkingBillDiscountItem) billItem;
        	
			actionType = item.getInstanceDao().getActionType();
			itemName = item.getInstanceDao().getItemName();
			amount = item.getInstanceDao().getUnitPriceWithVat().getBigDecimal();
			if (item.getUser() == null) {
				teller = null;
			} else {
				teller = item.getUser().getId();
			}
			
			creationTime = item.getInstanceDao().getCreationTime();
			messagePrefix = item.getInstanceDao().getMessagePrefix();
			messageSufix = item.getInstanceDao().getMessageSufix();
			// Both discount values must be non-null on the item, as getBigDecimal is called on
			// them directly.
			absoluteDiscount = item.getInstanceDaoDiscountOtherInfo().getAbsoluteDiscount().getBigDecimal();
			relativeDiscount = item.getInstanceDaoDiscountOtherInfo().getRelativeDiscount().getBigDecimal();
			// Adding 1 matches the subtraction in toBillItem, so the stored value follows the same
			// 1-based numbering as the item indexes.
			discountedItemIndex = item.getBill().getItemIndex(item.getDiscountedItem())+1;

        }
	}

}
