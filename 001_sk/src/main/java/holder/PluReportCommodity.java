/*
 * Accumulates amount, price, item discount and subtotal discount for one commodity in two separate
 * sets of totals, chosen by the shipper flag. The constructor fills one set with the first values
 * and leaves the other at zero. add then sums each later value into whichever set its flag
 * selects.
 */
package holder;

import sk.tallemex.math.Number;

public class PluReportCommodity {
	ConcreteCommodity commodity;
	Number itemDiscount = Number.ZERO;

	Number subtotalDiscount = Number.ZERO;

	Number amount = Number.ZERO;

	Number price = Number.ZERO;
	Number itemDiscountShipper = Number.ZERO;

	Number subtotalDiscountShipper = Number.ZERO;

	Number amountShipper = Number.ZERO;
	Number priceShipper = Number.ZERO;

	public PluReportCommodity(ConcreteCommodity commodity, Number amount,
			Number price, Number itemDiscount, Number subtotalDiscount,
			boolean shipper) {
		this.commodity = commodity;
		// Example: built with amount 2 and price 10 as non-shipper, then add(3, 15, 0, 0, true),
		// the totals are amount 2, price 10, amountShipper 3, priceShipper 15.
		if (shipper) {
			this.amountShipper = amount;
			this.priceShipper = price;
			this.itemDiscountShipper = itemDiscount;
			this.subtotalDiscountShipper = subtotalDiscount;
		} else {
			this.amount = amount;
			this.price = price;

			this.itemDiscount = itemDiscount;
			this.subtotalDiscount = subtotalDiscount;
		}
	}

	public void add(Number amount, Number price, Number itemDiscount,
			Number subtotalDiscount, boolean shipper) {
		if (shipper) {
			this.amountShipper = this.amountShipper.add(amount);
			this.priceShipper = this.priceShipper.add(price);
			this.itemDiscountShipper = this.itemDiscountShipper
					.add(itemDiscount);
			this.subtotalDiscountShipper = this.subtotalDiscountShipper
					.add(subtotalDiscount);
		} else {
			this.amount = this.amount.add(amount);
			this.price = this.price.add(price);

			this.itemDiscount = this.itemDiscount.add(itemDiscount);
			this.subtotalDiscount = this.subtotalDiscount
					.add(subtotalDiscount);
		}
	}

	public Number getAmount() {
		return this.amount;
	}

	public ConcreteCommodity getCommodity() {
		return this.commodity;
	}

	public Number getPrice() {
		return this.price;
	}

	/**
	 * This delegate and the two below require a non-null commodity.
	 */
	public String getCommodityCode() {
		return this.commodity.getCommodityCode();
	}

	public Number getVat() {
		return this.commodity.getVat();
	}

	public String getCommodityName() {
		return this.commodity.getCommodityName();
	}

	public Number getItemDiscount() {
		return this.itemDiscount;
	}

	public Number getSubtotalDiscount() {
		return this.subtotalDiscount;
	}

	public Number getAmountShipper() {
		return this.amountShipper;
	}

	public Number getPriceShipper() {
		return this.priceShipper;
	}

	public Number getItemDiscountShipper() {
		return this.itemDiscountShipper;
	}

	public Number getSubtotalDiscountShipper() {
		return this.subtotalDiscountShipper;
	}
}
