/*
 * Mutable holder for one report line, identified by customer, commodity, warehouse and batch
 * codes. It carries two parallel sets of amount, price and two discounts: one plain set and one
 * prefixed shipmentOrder. It has no logic; each setter only replaces its field, and the two sets
 * are never linked.
 */
package synchronization.uxkom;

import sk.tallemex.math.Number;

public class ParagonPluReportItem {
	private String customerCode;
	private String commodityCode;
	private String warehouseCode;
	private String commodityBatch;
	
	/**
	 * All Number fields start at ZERO, so getters return ZERO rather than null until a setter
	 * stores something else, including null.
	 */
	private Number amount = Number.ZERO;
	private Number price = Number.ZERO;
	private Number itemDiscount = Number.ZERO;
	private Number subtotalDiscount = Number.ZERO;
	
	/**
	 * These four mirror the four above but are read and written only through their own accessors;
	 * setting one set never changes the other.
	 */
	private Number shipmentOrderAmount = Number.ZERO;
	private Number shipmentOrderPrice = Number.ZERO;
	private Number shipmentOrderItemDiscount = Number.ZERO;
	private Number shipmentOrderSubtotalDiscount = Number.ZERO;

	/**
	 * Only the four codes are taken here, possibly null; the numeric fields keep their ZERO
	 * defaults.
	 */
	public ParagonPluReportItem(String customerCode, String commodityCode, String warehouseCode, String commodityBatch) {
		this.customerCode = customerCode;
		this.commodityCode = commodityCode;
		this.warehouseCode = warehouseCode;
		this.commodityBatch = commodityBatch;
	}

	public Number getAmount() {
		return amount;
	}

	public void setAmount(final Number amount) {
		this.amount = amount;
	}
	
	public String getCommodityCode() {
		return commodityCode;
	}
	
	public void setCommodityCode(final String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public Number getPrice() {
		return price;
	}

	/**
	 * The argument, named totalPrice, is stored as price exactly as given; no multiplication by
	 * amount happens in this class.
	 */
	public void setPrice(final Number totalPrice) {
		this.price = totalPrice;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(final String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public String getCommodityBatch() {
		return commodityBatch;
	}

	public void setCommodityBatch(final String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}

	public Number getItemDiscount() {
		return itemDiscount;
	}

	public void setItemDiscount(final Number itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public Number getSubtotalDiscount() {
		return subtotalDiscount;
	}

	public void setSubtotalDiscount(final Number subtotalDiscount) {
		this.subtotalDiscount = subtotalDiscount;
	}

	public Number getShipmentOrderAmount() {
		return shipmentOrderAmount;
	}

	public void setShipmentOrderAmount(final Number shipmentOrderAmount) {
		this.shipmentOrderAmount = shipmentOrderAmount;
	}

	public Number getShipmentOrderItemDiscount() {
		return shipmentOrderItemDiscount;
	}

	public void setShipmentOrderItemDiscount(final Number shipmentOrderItemDiscount) {
		this.shipmentOrderItemDiscount = shipmentOrderItemDiscount;
	}

	public Number getShipmentOrderSubtotalDiscount() {
		return shipmentOrderSubtotalDiscount;
	}

	public void setShipmentOrderSubtotalDiscount(final Number shipmentOrderSubtotalDiscount) {
		this.shipmentOrderSubtotalDiscount = shipmentOrderSubtotalDiscount;
	}

	public Number getShipmentOrderPrice() {
		return shipmentOrderPrice;
	}

	/**
	 * As with setPrice, the value named shipmentOrderTotalPrice is stored unchanged as
	 * shipmentOrderPrice.
	 */
	public void setShipmentOrderPrice(final Number shipmentOrderTotalPrice) {
		this.shipmentOrderPrice = shipmentOrderTotalPrice;
	}

	public String getCustomerCode() {
		return customerCode;
	}
	
	public void setCustomerCode(final String customerCode) {
		this.customerCode = customerCode;
	}
}
