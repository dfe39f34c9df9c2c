package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 *    Bill Item Other Information, containing information about
 *   selling price and warehouses ...
 *
 */

public class BillItemOtherInfo extends DbHolder {
	/**   Amount Of commodity */
	protected Number amount	= Number.ZERO;
	/**   Commodity Code ( in stock item ) */
	protected String commodityCode;
	/**   Warehouse from Which item was taken */
	protected String warehouseCode;
	/**   Commodity Batch: number for identification of commodity origin */
	protected String commodityBatch;
	/**   Value Added Tax */
	protected Number vat = Number.ZERO;
	/**   Unit Price With Vat - original price without replacing */
	protected Number unitPriceOriginalWithVat = Number.ZERO;
	/**   Unit Stock Price Without Vat */
	protected Number unitStockPriceWithoutVat   = Number.ZERO;
	/**   Unit Discount with Vat */
	protected Number   unitDiscountWithVat	= Number.ZERO;
	/**   Unit Discount for paragon with Vat */
	protected Number   unitParagonDiscountWithVat	= Number.ZERO;
	/**   Absolute Discount */
	protected Number   absoluteDiscount = Number.ZERO;
	/**   Relative Discount as a percentage of item amount */
	protected Number   relativeDiscount = Number.ZERO;
	/**   Assigned reservation items */
	protected Long   reservationItemId;
	/**   Assigned booking items */
	protected Long   bookingItemId;

	/**   Unit Price With Vat, after replacing - in-the-bill */
	protected Number unitPriceWithVat = Number.ZERO;

	/**
	 *   Get Absolute Discount
	 *
	 *   @return    returns absolute discount
	 *
	 */
	public Number getAbsoluteDiscount() {
		return absoluteDiscount;
	}

	/**
	 *   Sets Absolute Discount
	 *
	 *   @param             absoluteDiscount Absolute Discount
	 *
	 */
	public void setAbsoluteDiscount(final Number absoluteDiscount) {
		// Absolute and relative discount are kept side by side. Setting one does not clear or
		// recompute the other.
		this.absoluteDiscount = absoluteDiscount;
	}

	/**
	 *   Get Relative discount
	 *
	 *   @return    returns relative discount as a percentage of item amount
	 *
	 */
	public Number getRelativeDiscount() {
		return relativeDiscount;
	}

	/**
	 *   Sets Relative discount as a percentage of item amount
	 *
	 *   @param             relativeDiscount - percentage discount of item amount
	 *
	 */
	public void setRelativeDiscount(final Number relativeDiscount) {
		// Stored as given, as a percentage of the item amount; for example, 10 means a tenth of
		// the amount. Nothing here applies it or checks its range.
		this.relativeDiscount = relativeDiscount;
	}

	/**
	 *   Get Unit Discount with Vat
	 *
	 *   @return    returns Unit discount with vat
	 *
	 */
	public Number getUnitDiscountWithVat() {
		return unitDiscountWithVat;
	}

	/**
	 *   Sets Unit Discount with Vat
	 *
	 *   @param             unitDiscountWithVat    Unit Discount with Vat
	 *
	 */
	public void setUnitDiscountWithVat(final Number unitDiscountWithVat) {
		// unitDiscountWithVat and unitParagonDiscountWithVat are separate fields. The paragon
		// discount is not derived from the item discount here.
		this.unitDiscountWithVat = unitDiscountWithVat;
	}

	/**
	 *   Get Unit Paragon Discount with Vat
	 *
	 *   @return    returns Unit Paragon Discount with vat
	 *
	 */
	public Number getUnitParagonDiscountWithVat() {
		return unitParagonDiscountWithVat;
	}

	/**
	 *   Sets Unit Paragon Discount with Vat
	 *
	 *   @param             unitParagonDiscountWithVat    Unit Paragon Discount with Vat
	 *
	 */
	public void setUnitParagonDiscountWithVat(final Number unitParagonDiscountWithVat) {
		this.unitParagonDiscountWithVat = unitParagonDiscountWithVat;
	}

	/**
	 *   Get Unit original Price
	 *
	 *   @return    original unit price with vat
	 *
	 */
	public Number getUnitPriceOriginalWithVat() {
		return unitPriceOriginalWithVat;
	}

	/**
	 *   Set Unit original Price
	 *
	 *   @param unitPriceOriginalWithVat    original unit price with vat
	 *
	 */
	public void setUnitPriceOriginalWithVat(final Number unitPriceOriginalWithVat) {
		// Kept apart from unitPriceWithVat. This field holds the price before replacing, and that
		// one holds the price used in the bill. Neither setter updates the other.
		this.unitPriceOriginalWithVat = unitPriceOriginalWithVat;
	}

	/**
	 *   Get Unit Stock Price
	 *
	 *   @return    unit stock price without vat
	 *
	 */
	public Number getUnitStockPriceWithoutVat() {
		return unitStockPriceWithoutVat;
	}

	/**
	 *   Set Unit Stock Price
	 *
	 *   @param unitStockPrice    unit stock price without vat
	 *
	 */
	public void setUnitStockPriceWithoutVat(final Number unitStockPrice) {
		this.unitStockPriceWithoutVat = unitStockPrice;
	}

	/**
	 *   Get Unit Price With Vat
	 *
	 *   @return    Commodity Unit Price with Vat
	 *
	 */
	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}

	/**
	 *   Sets Unit Price With Vat
	 *   @param     unitPriceWithVat   Commodity Unit Price with Vat
	 *
	 */
	public void setUnitPriceWithVat(final Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	/**
	 *   Get Amount
	 *
	 *   @return    returns amount
	 *
	 */
	public Number getAmount() {
		return amount;
	}

	/**
	 *   setAmount
	 *
	 *   @param amount    amount
	 *
	 */
	public void setAmount(final Number amount) {
		this.amount = amount;
	}

	/**
	 *   Clone bill Item other info
	 *
	 *   @return    clones Bill Item other info
	 */
	@Override
	public BillItemOtherInfo clone() {
		BillItemOtherInfo obj = new BillItemOtherInfo();

		// The copy keeps the same id, so both objects stand for the same stored record.
		obj.setId(getId());

		// Values are copied by reference, so the Number and String objects are shared with the
		// original.
		obj.absoluteDiscount 			= absoluteDiscount;
		obj.amount 						= amount;
		obj.commodityCode 				= commodityCode;
		obj.warehouseCode 				= warehouseCode;
		obj.commodityBatch				= commodityBatch;
		obj.vat 						= vat;
		obj.relativeDiscount 			= relativeDiscount;
		obj.unitDiscountWithVat 		= unitDiscountWithVat;
		obj.unitPriceOriginalWithVat 	= unitPriceOriginalWithVat;
		obj.unitStockPriceWithoutVat 	= unitStockPriceWithoutVat;
		obj.unitPriceWithVat 			= unitPriceWithVat;
		obj.unitParagonDiscountWithVat 	= unitParagonDiscountWithVat;
		obj.reservationItemId			= reservationItemId;
		obj.bookingItemId				= bookingItemId;

		return obj;
	}

	/**
	 *   Get Commodity Batch
	 *
	 *   @return    Commodity Batch
	 *
	 */
	public String getCommodityBatch() {
		return commodityBatch;
	}

	/**
	 *   Set Commodity Batch
	 *
	 *   @param commodityBatch	Commodity Batch
	 *
	 */
	public void setCommodityBatch(final String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}

	/**
	 *   Get Commodity Code
	 *
	 *   @return    Commodity Code
	 *
	 */
	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 *   Sets Commodity Code
	 *
	 *   @param commodityCode	Commodity Code
	 *
	 */
	public void setCommodityCode(final String commodityCode) {
		this.commodityCode = commodityCode;
	}

	/**
	 *   Get Vat
	 *
	 *   @return    Vat
	 *
	 */
	public Number getVat() {
		return vat;
	}

	/**
	 *   Sets Vat
	 *
	 *   @param vat Vat
	 *
	 */
	public void setVat(final Number vat) {
		this.vat = vat;
	}


	/**
	 *   Get Warehouse Code
	 *
	 *   @return    Warehouse Code
	 *
	 */
	public String getWarehouseCode() {
		return warehouseCode;
	}

	/**
	 *   Set Warehouse Code
	 *
	 *   @param warehouseCode	Warehouse Code
	 *
	 */
	public void setWarehouseCode(final String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	/**
	 *   Get Booking Items ID
	 *
	 *   @return    Booking Items ID
	 *
	 */
	public Long getBookingItemId() {
		return	bookingItemId;
	}

	/**
	 *   Set Booking Items ID
	 *
	 *   @param bookingItemId	Booking Items ID
	 *
	 */
	public void setBookingItemId(final Long bookingItemId) {
		// Null means no booking item is assigned. The same holds for reservationItemId.
		this.bookingItemId = bookingItemId;
	}

	/**
	 *   Get Reservation Items ID
	 *
	 *   @return    Reservation Items ID
	 *
	 */
	public Long getReservationItemId() {
		return	reservationItemId;
	}

	/**
	 *   setReservationItemId
	 *
	 *   @param reservationItemId	Reservation Items ID
	 *
	 */
	public void setReservationItemId(final Long reservationItemId) {
		this.reservationItemId = reservationItemId;
	}
}
