/*
 * Running amount and price totals for one consolidation key; both start at zero and
 * Consolidation.add replaces them with each new sum.
 */
package sk.tallemex.pos.orderprint;

import sk.tallemex.math.Number;

public class ConsolidationData {

	private Number amount = Number.ZERO;
	private Number price = Number.ZERO;
	
	public Number getAmount() {
		return amount;
	}
	
	public void setAmount(Number amount) {
		this.amount = amount;
	}
	
	public Number getPrice() {
		return price;
	}
	
	public void setPrice(Number price) {
		this.price = price;
	}
	
}
