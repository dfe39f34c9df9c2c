/*
 * Holds one report line for a customer's commodity: identity fields given to the constructor
 * (customer, commodity code and name, warehouse, batch, unit, VAT) plus two groups of four Number
 * values, amount, price, item discount and subtotal discount, one plain and one prefixed
 * shipmentOrder. All eight values start at Number.ZERO and every field has a plain getter and
 * setter with no checks.
 */
package sk.tallemex.synchronization.navajo;

import sk.tallemex.math.Number;

public class ParagonPluReportItem {
	private String customerCode;
	private String commodityCode;
	private String commodityName;
	private String warehouseCode;
	private String commodityBatch;
	/**
	 * Setters replace these values rather than adding to them, so a running total has to be built
	 * with a get followed by a set.
	 */
	private Number amount;
	private Number price;
	private Number itemDiscount;
	private Number subtotalDiscount;
	private String unit;
	private Number vat;

	/**
	 * This group mirrors the four fields above and is kept apart from them; nothing in this class
	 * links the two groups.
	 */
	private Number shipmentOrderAmount;
	private Number shipmentOrderPrice;
	private Number shipmentOrderItemDiscount;
	private Number shipmentOrderSubtotalDiscount;




	public ParagonPluReportItem(String customerCode,
			String commodityCode, String commodityName, String warehouseCode,
			String commodityBatch, String unit, Number vat) {
		super();
		// Starting every total at Number.ZERO means a getter returns a number, not null, until a
		// setter stores something else.
		amount = Number.ZERO;
		price = Number.ZERO;
		itemDiscount = Number.ZERO;
		subtotalDiscount = Number.ZERO;
		shipmentOrderAmount = Number.ZERO;
		shipmentOrderPrice = Number.ZERO;
		shipmentOrderItemDiscount = Number.ZERO;
		shipmentOrderSubtotalDiscount = Number.ZERO;
		this.customerCode = customerCode;
		this.commodityCode = commodityCode;
		this.commodityName = commodityName;
		this.warehouseCode = warehouseCode;
		this.commodityBatch = commodityBatch;
		this.unit = unit;
		// Unlike the totals, vat gets no default and is stored exactly as passed.
		this.vat = vat;
	}

	public Number getAmount() {
		return amount;
	}
	public void setAmount(Number amount) {
		this.amount = amount;
	}
	public String getCommodityCode() {
		return commodityCode;
	}
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}
	public String getCommodityName() {
		return commodityName;
	}
	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}
	public Number getPrice() {
		return price;
	}
	/**
	 * The value named totalPrice is stored unchanged in price; nothing here multiplies it by
	 * amount.
	 */
	public void setPrice(Number totalPrice) {
		this.price = totalPrice;
	}
	public String getWarehouseCode() {
		return warehouseCode;
	}
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}
	public String getCommodityBatch() {
		return commodityBatch;
	}
	public void setCommodityBatch(String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}
	public Number getItemDiscount() {
		return itemDiscount;
	}
	public void setItemDiscount(Number itemDiscount) {
		this.itemDiscount = itemDiscount;
	}
	public Number getSubtotalDiscount() {
		return subtotalDiscount;
	}
	public void setSubtotalDiscount(Number subtotalDiscount) {
		this.subtotalDiscount = subtotalDiscount;
	}


	public Number getShipmentOrderAmount() {
		return shipmentOrderAmount;
	}

	public void setShipmentOrderAmount(Number shipmentOrderAmount) {
		this.shipmentOrderAmount = shipmentOrderAmount;
	}

	public Number getShipmentOrderItemDiscount() {
		return shipmentOrderItemDiscount;
	}

	public void setShipmentOrderItemDiscount(Number shipmentOrderItemDiscount) {
		this.shipmentOrderItemDiscount = shipmentOrderItemDiscount;
	}

	public Number getShipmentOrderSubtotalDiscount() {
		return shipmentOrderSubtotalDiscount;
	}

	public void setShipmentOrderSubtotalDiscount(
			Number shipmentOrderSubtotalDiscount) {
		this.shipmentOrderSubtotalDiscount = shipmentOrderSubtotalDiscount;
	}

	public Number getShipmentOrderPrice() {
		return shipmentOrderPrice;
	}

	/**
	 * As with setPrice, the value is stored as given, with no link to shipmentOrderAmount.
	 */
	public void setShipmentOrderPrice(Number shipmentOrderTotalPrice) {
		this.shipmentOrderPrice = shipmentOrderTotalPrice;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Number getVat() {
		return vat;
	}

	public void setVat(Number vat) {
		this.vat = vat;
	}

}
