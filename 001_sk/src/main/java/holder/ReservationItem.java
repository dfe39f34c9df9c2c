/*
 * Wraps a data-layer reservation item with a use flag that starts true and an amount of its own,
 * which starts at the item's available amount and can then be changed through setAmount.
 */
package holder;

import sk.tallemex.math.Number;

public class ReservationItem {
	private sk.tallemex.pos.data.dao.ReservationItem item;
	private Boolean useIt= true;
	private Number amount;
	public ReservationItem(sk.tallemex.pos.data.dao.ReservationItem item) {
		this.item=item;
		amount=item.getAvailableAmount();
	}
	public Number getAmount() {
		return amount;
	}
	public void setAmount(Number amount) {
		this.amount = amount;
	}
	public Boolean getUseIt() {
		return useIt;
	}
	public void setUseIt(Boolean useIt) {
		this.useIt = useIt;
	}
	public sk.tallemex.pos.data.dao.ReservationItem getItem() {
		return item;
	}
	
	
}
