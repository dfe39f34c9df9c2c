/*
 * Holds one commodity's running totals for a PLU report. The constructor takes the first row's
 * values, and add sums each further row into the eight Number totals, with the shipper totals kept
 * apart from the others. The name, unit, VAT and category id stay as first given.
 */
package sk.tallemex.pos.data.db.holder;

import sk.tallemex.math.Number;

public class PluReportCommodity {
	
	private String commodityCode;
	private String commodityName;
	private String commodityUnit;
	private long categoryId;
	private Number vat;
	private Number itemDiscount;
	private Number subtotalDiscount;
	private Number amount;
	private Number price;
	private Number shipperItemDiscount;
	private Number shipperSubtotalDiscount;
	private Number shipperAmount;
	private Number shipperPrice;
	private long customerId;
	private String customerCode;
	private String customerName;

	/**
	 * categoryId is unboxed into a long field, so passing null throws a NullPointerException here.
	 */
	public PluReportCommodity(
			String code, String name, String unit, Number vat, Number amount, Number price, Number itemDiscount, Number subtotalDiscount, Number shipperAmount, Number shipperPrice, Number shipperItemDiscount, Number shipperSubtotalDiscount, Long categoryId) {
		
		commodityCode = code;
		commodityName = name;
		commodityUnit = unit;
		this.vat = vat;
		this.itemDiscount = itemDiscount;
		this.subtotalDiscount = subtotalDiscount;
		this.amount = amount;
		this.price = price;
		this.shipperItemDiscount = shipperItemDiscount;
		this.shipperSubtotalDiscount = shipperSubtotalDiscount;
		this.shipperAmount = shipperAmount;
		this.shipperPrice = shipperPrice;
		this.categoryId = categoryId;

	}

	/**
	 * Each total is replaced by the result of add. For example, two rows with amounts 2 and 3 give
	 * an amount of 5. The current totals must not be null, since add is called on each of them.
	 */
	public void add(Number amount, Number price, Number itemDiscount, Number subtotalDiscount, Number shipperAmount, Number shipperPrice, Number shipperItemDiscount, Number shipperSubtotalDiscount) {

		this.amount = this.amount.add(amount);
		this.price = this.price.add(price);
		this.itemDiscount = this.itemDiscount.add(itemDiscount);
		this.subtotalDiscount = this.subtotalDiscount.add(subtotalDiscount);
		this.shipperAmount = this.shipperAmount.add(shipperAmount);
		this.shipperPrice = this.shipperPrice.add(shipperPrice);
		this.shipperItemDiscount = this.shipperItemDiscount.add(shipperItemDiscount);
		this.shipperSubtotalDiscount = this.shipperSubtotalDiscount.add(shipperSubtotalDiscount);

	}
	
	public String getCommodityCode() {
		
		return commodityCode;
		
	}
	
	public String getCommodityName() {
		
		return commodityName;
		
	}
	
	public Number getAmount() {
		
		return amount;
		
	}
	
	public Number getItemDiscount() {
		
		return itemDiscount;
		
	}
	
	public Number getPrice() {
		
		return price;
		
	}
	
	public Number getSubtotalDiscount() {
		
		return subtotalDiscount;
		
	}
	
	public Number getShipperAmount() {
		
		return shipperAmount;
		
	}
	
	public Number getShipperItemDiscount() {
		
		return shipperItemDiscount;
		
	}

	public Number getShipperPrice() {
		
		return shipperPrice;
		
	}
	
	public Number getShipperSubtotalDiscount() {
		
		return shipperSubtotalDiscount;
		
	}

	/**
	 * Boxes the long field, so this never returns null.
	 */
	public Long getCategoryId() {
		
		return categoryId;
		
	}
	
	public String getCommodityUnit() {
		
		return commodityUnit;
		
	}

	/**
	 * The VAT comes from the first row for this commodity only.
	 */
	public Number getVat() {
		
		return vat;
		
	}

}
