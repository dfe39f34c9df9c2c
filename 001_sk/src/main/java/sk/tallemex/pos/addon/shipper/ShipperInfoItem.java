/*
 * Holds one item line of a shipper record: commodity code, batch, warehouse, amount and both unit
 * prices.
 */
package sk.tallemex.pos.addon.shipper;

public class ShipperInfoItem {
	private String commodityCode;
	/**
	 * Quantity that ShipperBridge multiplies by price to build the record's total.
	 */
	private sk.tallemex.math.Number amount;
	private String warehouseCode;
	private String commodityBatch;
	/**
	 * Unit price including VAT, rounded to the configured unit price precision when filled by
	 * ShipperBridge.
	 */
	private sk.tallemex.math.Number price;
	/**
	 * Net unit price as read, without rounding.
	 */
	private sk.tallemex.math.Number priceWithoutVat;
	
	public sk.tallemex.math.Number getAmount() {
		return amount;
	}
	public void setAmount(sk.tallemex.math.Number amount) {
		this.amount = amount;
	}
	public String getCommodityBatch() {
		return commodityBatch;
	}
	public void setCommodityBatch(String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}
	public String getCommodityCode() {
		return commodityCode;
	}
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}
	public sk.tallemex.math.Number getPrice() {
		return price;
	}
	public void setPrice(sk.tallemex.math.Number price) {
		this.price = price;
	}
	public String getWarehouseCode() {
		return warehouseCode;
	}
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}
	public sk.tallemex.math.Number getPriceWithoutVat() {
		return priceWithoutVat;
	}
	public void setPriceWithoutVat(sk.tallemex.math.Number priceWithoutVat) {
		this.priceWithoutVat = priceWithoutVat;
	}
}
