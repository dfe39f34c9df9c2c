/*
 * Carries the stock and pricing detail of a bill item: quantity, commodity, warehouse and batch
 * codes, VAT, original and final unit prices with VAT, stock price without VAT, several discount
 * figures and optional reservation and booking item links. Every numeric field starts at
 * Number.ZERO and every code or link at null. Setters store values as given, and nothing
 * recomputes the final price from the original price and the discounts, so callers must keep them
 * in step. clone gives a field-for-field copy that includes the id.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * VO class for other info belongs to item
 */
public class WorkingBillItemOtherInfo extends DbHolder {
  
    /**
     * Starts as the shared Number.ZERO constant; setters store the caller's reference rather than
     * a copy.
     */
    protected Number amount = Number.ZERO;
    protected String commodityCode;
    protected String warehouseCode;
    protected String commodityBatch;   
    protected Number vat = Number.ZERO; 
    /**
     * Price per unit before discounts, paired with unitPriceWithVat below, which holds the final
     * price after them.
     */
    protected Number unitPriceOriginalWithVat = Number.ZERO;
    
    /**
     * The only price here kept without VAT; no method converts it to or from the VAT prices.
     */
    protected Number unitStockPriceWithoutVat = Number.ZERO;
    
    /**
     * Four discount figures kept side by side; no method here combines or converts them, and each
     * setter changes only its own field.
     */
    protected Number unitDiscountWithVat = Number.ZERO;
    protected Number unitParagonDiscountWithVat = Number.ZERO;
    protected Number absoluteDiscount = Number.ZERO;
    protected Number relativeDiscount = Number.ZERO;
    
    /**
     * Optional links to other records by id, null unless set.
     */
    protected Long reservationItemId;
    protected Long bookingItemId;
    
    /** Konecna cena po zlavach */
    protected Number unitPriceWithVat = Number.ZERO;
   

	public Number getAbsoluteDiscount() {
		return absoluteDiscount;
	}

	public void setAbsoluteDiscount(Number absoluteDiscount) {
		this.absoluteDiscount = absoluteDiscount;
	}

	public Number getRelativeDiscount() {
		return relativeDiscount;
	}

	public void setRelativeDiscount(Number relativeDiscount) {
		this.relativeDiscount = relativeDiscount;
	}

	public Number getUnitDiscountWithVat() {
		return unitDiscountWithVat;
	}

	public void setUnitDiscountWithVat(Number unitDiscountWithVat) {
		this.unitDiscountWithVat = unitDiscountWithVat;
	}

	public Number getUnitParagonDiscountWithVat() {
		return unitParagonDiscountWithVat;
	}

	public void setUnitParagonDiscountWithVat(Number unitParagonDiscountWithVat) {
		this.unitParagonDiscountWithVat = unitParagonDiscountWithVat;
	}

	public Number getUnitPriceOriginalWithVat() {
		return unitPriceOriginalWithVat;
	}

	public void setUnitPriceOriginalWithVat(Number unitPriceOriginalWithVat) {
		this.unitPriceOriginalWithVat = unitPriceOriginalWithVat;
	}

	public Number getUnitStockPriceWithoutVat() {
		return unitStockPriceWithoutVat;
	}

	public void setUnitStockPriceWithoutVat(Number unitStockPrice) {
		this.unitStockPriceWithoutVat = unitStockPrice;
	}

	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}

	public void setUnitPriceWithVat(Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}



	@Override
	public WorkingBillItemOtherInfo clone() {
		// Copies the inherited id through getId and setId and all fourteen fields declared here,
		// so the copy carries the same id as the source. Number and String references are shared
		// rather than duplicated, so a later setter on either object does not affect the other,
		// but both point at the same values.
		WorkingBillItemOtherInfo obj = new WorkingBillItemOtherInfo();
		obj.setId(this.getId());
		obj.absoluteDiscount = this.absoluteDiscount;
		obj.amount = this.amount;
		obj.commodityCode = this.commodityCode;
		obj.warehouseCode = this.warehouseCode;
		obj.commodityBatch = this.commodityBatch;
		obj.vat = this.vat;
		obj.relativeDiscount = this.relativeDiscount;
		obj.unitDiscountWithVat = this.unitDiscountWithVat;
		obj.unitPriceOriginalWithVat = this.unitPriceOriginalWithVat;
		obj.unitPriceWithVat = this.unitPriceWithVat;
		obj.unitParagonDiscountWithVat = this.unitParagonDiscountWithVat;
		obj.unitStockPriceWithoutVat = this.unitStockPriceWithoutVat;		
		obj.reservationItemId = this.reservationItemId;
		obj.bookingItemId = this.bookingItemId;
		
		return obj;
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

	public Number getVat() {
		return vat;
	}

	public void setVat(Number vat) {
		this.vat = vat;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public Long getBookingItemId() {
		return bookingItemId;
	}

	public void setBookingItemId(Long bookingItemId) {
		this.bookingItemId = bookingItemId;
	}

	public Long getReservationItemId() {
		return reservationItemId;
	}

	public void setReservationItemId(Long reservationItemId) {
		this.reservationItemId = reservationItemId;
	}	
	
}
