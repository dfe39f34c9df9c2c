/*
 * Tracks the bill items that fall under one amount-based discount rule and works out the discount
 * line a newly added item earns from the quantity already counted. Items join the list only if the
 * rule covers their commodity, and getTotalAmount sums their real amounts. getDiscount adds the
 * item's amount to that total itself, so it expects the item not to be counted yet.
 */
package helper;

import java.util.ArrayList;
import java.util.List;

import localization.Localization;

import sk.tallemex.math.Number;

public class WorkingBillAmountDiscount extends WorkingBillItem {

	private AmountDiscount amountDiscount; 
	private List<WorkingBillCommodityItem> item = new ArrayList<WorkingBillCommodityItem>(); 
	
	public WorkingBillAmountDiscount (AmountDiscount amountDiscount) {
		this.amountDiscount = amountDiscount; 
	}
	
	/**
	 * If the rule does not cover the commodity, the method returns false and nothing is stored.
	 */
	public boolean addItem(WorkingBillCommodityItem wItem) {
		if (amountDiscount.containCommodity(wItem.getCommodity().getCommodity())) {
			item.add(wItem);
			return true;
		}
		return false;
	}
	
	public boolean removeItem(WorkingBillCommodityItem wItem) {
		return item.remove(wItem);
	}
	
	public Number getTotalAmount() {
		Number amount = Number.ZERO;
		for (int i = 0; i < item.size(); i++) {
			amount = amount.add(item.get(i).getRealAmount());
		}
		return amount; 
	}
	
	public WorkingBillDiscountItem getDiscount(WorkingBillCommodityItem wItem) throws Exception {
		
		if (!amountDiscount.containCommodity(wItem.getCommodity().getCommodity())) {
			return null;
		}
		
		WorkingBillDiscountItem dItem = new WorkingBillDiscountItem();
		dItem.setDiscountedItem(wItem);
		Number discount = Number.ZERO;
		Number totalAmount = getTotalAmount();
			
		
		switch (amountDiscount.getDiscountType()) {
			case 2:
				// Counts whole multiples of the rule amount before and after this item and charges
				// the special price per new multiple. Example: amount 3, total 5, item 2 gives 5/3
				// → 1 and 7/3 → 2, so the discount is 1 × the special price.
				int gratisUpToDate = totalAmount.divide(amountDiscount.getAmount()).intValue();
				int gratisNow = totalAmount.add(wItem.getRealAmount()).divide(amountDiscount.getAmount()).intValue();
				
				discount = new Number(gratisNow - gratisUpToDate).multiply(amountDiscount.getSpecialPrice());
				
				break;
				
			case 3:
				gratisUpToDate = totalAmount.divide(amountDiscount.getAmount()).intValue();
				gratisNow = totalAmount.add(wItem.getRealAmount()).divide(amountDiscount.getAmount()).intValue();
				// Same count as type 2, but each new multiple is worth the item's own unit price.
				discount = new Number(gratisNow - gratisUpToDate).multiply(wItem.getUnitPriceWithVat());
				
				break;
			
			case 4:
				Number amountToLimit = amountDiscount.getAmount().subtract(totalAmount);
					// A negative amount takes back the discount of the returned units that were
					// under the limit.
					if (wItem.getRealAmount().compareTo(Number.ZERO) < 0) {
						// Example: limit 10, total 12, item −4: 8 is below 10, so the discount is
						// (8 − 10) × the special price = −2 × the special price.
						if (totalAmount.add(wItem.getRealAmount()).compareTo(amountDiscount.getAmount()) < 0) {
							discount = totalAmount.add(wItem.getRealAmount()).subtract(totalAmount.compareTo(amountDiscount.getAmount()) < 0 ? totalAmount : amountDiscount.getAmount());
							discount = discount.multiply(amountDiscount.getSpecialPrice());
						} else return null;
					} else {
						// Only units below the limit are discounted. Example: limit 10, total 8,
						// item 5: the remaining 2 is at most 5, so the discount is 2 × the special
						// price.
						if (totalAmount.compareTo(amountDiscount.getAmount()) < 0) {
							if (amountDiscount.getAmount().subtract(totalAmount).compareTo(wItem.getRealAmount()) <= 0) {
								discount = amountDiscount.getAmount().subtract(totalAmount).multiply(amountDiscount.getSpecialPrice());
							} else {
								discount = wItem.getRealAmount().multiply(amountDiscount.getSpecialPrice());
							}
						} else return null;
					}
				break;
				
				 
			case 5:
				// Gives no discount and only checks the limit; if the total does not exceed it,
				// the zero discount leads to null below.
				totalAmount = totalAmount.add(wItem.getRealAmount());
				if (amountDiscount.getAmount().compareTo(totalAmount) < 0) {
					throw new Exception(Localization.messages.getString("errorMessage.customer_limit_exceed") + " [ " + 
						"Limit: " + amountDiscount.getAmount()+" ]" );
				}
				
				break;
				
		}
		// A zero discount, including every discount type the switch does not handle, returns null
		// so no empty line is made.
		if (discount.compareTo(Number.ZERO) == 0) return null;
		dItem.setUnitPriceWithVat(discount.negate());
		dItem.setItemName(amountDiscount.getName());
		
		
		return dItem;
	}
	
	@Override
	public Object clone() {
		WorkingBillAmountDiscount obj = (WorkingBillAmountDiscount) super.clone();
		// The copy shares the rule and the item objects, but gets its own list.
		obj.amountDiscount = amountDiscount;
		obj.item = new ArrayList<WorkingBillCommodityItem>();
		
		for (int i = 0; i<item.size(); i++) 
			obj.item.add(item.get(i));
		
		
		return obj;
	}  

}
