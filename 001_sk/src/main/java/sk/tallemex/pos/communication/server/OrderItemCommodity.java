/*
 * Mutable holder for one commodity line of an order: an add flag, the commodity code, its text,
 * and unit price, amount and total as sk.tallemex.math.Number values. Strings start empty, numbers
 * start at Number.ZERO and add starts false. Each setter stores exactly what it is given, and
 * nothing recomputes total from unitPrice and amount, so callers must set all three consistently.
 */
package sk.tallemex.pos.communication.server;

public class OrderItemCommodity implements OrderItem {
	private boolean add = false;
	private String commodityCode = "";
	private String text = "";
	private sk.tallemex.math.Number unitPrice = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number amount = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
	
	public boolean isAdd() {
		return add;
	}
	public void setAdd(boolean add) {
		this.add = add;
	}
	public String getCommodityCode() {
		return commodityCode;
	}
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public sk.tallemex.math.Number getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(sk.tallemex.math.Number unitPrice) {
		this.unitPrice = unitPrice;
	}
	public sk.tallemex.math.Number getAmount() {
		return amount;
	}
	public void setAmount(sk.tallemex.math.Number amount) {
		this.amount = amount;
	}
	public sk.tallemex.math.Number getTotal() {
		return total;
	}
	public void setTotal(sk.tallemex.math.Number total) {
		this.total = total;
	}
}
