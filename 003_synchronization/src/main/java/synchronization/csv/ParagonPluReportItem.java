/*
 * Holds one line of a PLU report. The constructor fixes the descriptive text for customer,
 * commodity, warehouse, batch and unit, plus a vat value. The item also carries two parallel sets
 * of numeric figures, the plain set and the set prefixed shipmentOrder, each with an amount, a
 * price, an item discount and a subtotal discount.
 */
package synchronization.csv;

import sk.tallemex.math.Number;

public class ParagonPluReportItem {
	private String customerCode;
	private String commodityCode;
	private String commodityName;
	private String warehouseCode;
	private String commodityBatch;
	/**
	 * Numeric figures start at Number.ZERO, so an item that is never updated reports zero rather
	 * than null.
	 */
	private Number amount = Number.ZERO;
	private Number price = Number.ZERO;
	private Number itemDiscount = Number.ZERO;
	private Number subtotalDiscount = Number.ZERO;
	private String unit;
	/**
	 * Unlike the other numbers, vat has no default and holds whatever the constructor received,
	 * which may be null.
	 */
	private Number vat;
	/**
	 * These fields mirror amount, price, item discount and subtotal discount but are stored
	 * separately. Nothing in this class combines the two sets.
	 */
	private Number shipmentOrderAmount = Number.ZERO;
	private Number shipmentOrderPrice = Number.ZERO;
	private Number shipmentOrderItemDiscount = Number.ZERO;
	private Number shipmentOrderSubtotalDiscount = Number.ZERO;

	/**
	 * Sets only the descriptive fields and vat. Every amount, price and discount figure stays zero
	 * until its setter is called.
	 */
	public ParagonPluReportItem(String customerCode, String commodityCode, String commodityName,
			String warehouseCode, String commodityBatch, String unit, Number vat) {
		this.customerCode = customerCode;
		this.commodityCode = commodityCode;
		this.commodityName = commodityName;
		this.warehouseCode = warehouseCode;
		this.commodityBatch = commodityBatch;
		this.unit = unit;
		this.vat = vat;
	}

	public Number getAmount() {
		return amount;
	}

	/**
	 * Replaces the stored value rather than adding to it, so a caller merging several lines must
	 * sum them before calling.
	 */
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
	 * Stores the argument as price exactly as given; no division per unit happens here.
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

	public void setShipmentOrderSubtotalDiscount(Number shipmentOrderSubtotalDiscount) {
		this.shipmentOrderSubtotalDiscount = shipmentOrderSubtotalDiscount;
	}

	public Number getShipmentOrderPrice() {
		return shipmentOrderPrice;
	}

	/**
	 * Like setPrice, this stores the argument unchanged.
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

	/**
	 * Accepts any value, null included, as the constructor does.
	 */
	public void setVat(Number vat) {
		this.vat = vat;
	}

}
