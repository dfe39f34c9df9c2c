package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class BookingItem extends DbHolder {

    /**
     * Boxed Boolean, so setReserved accepts null. Unboxing a null result of getReserved in a
     * boolean context throws NullPointerException.
     */
    private Boolean         reserved      = false;
    /**
     * Set through setAmountBlocked, whose parameter is named processedAmount. It starts at the
     * shared Number.ZERO, as do amount and priceWithoutVat.
     */
    private Number          amountBlocked = Number.ZERO;
    private String          commodityBatch;
    private String          warehouseCode;
    /**
     * Like the codes and the batch, bookingId has no default and is null until set.
     */
    private Long            bookingId;
    private String          commodityCode;
    private Number          amount        = Number.ZERO;
    private Number          priceWithoutVat    = Number.ZERO;
    
    /**
     * Set Warehouse code
     * 
     * @param warehouseCode  Warehouse code
     */
    public void setWarehouseCode(final String warehouseCode) {
        this.warehouseCode = warehouseCode;
    }

    /**
     * Get Warehouse code
     * 
     * @return Warehouse code
     */
    public String getWarehouseCode() {
        return warehouseCode;
    }

    /**
     * Set Commodity Code
     *
     * @param commodityCode Commodity Code
     */
    public void setCommodityCode(final String commodityCode) {
        this.commodityCode = commodityCode;
    }

    /**
     * Get Commodity Code
     * 
     * @return Commodity Code
     */
    public String getCommodityCode() {
        return commodityCode;
    }

    /**
     * Set Booking ID
     *
     * @param bookingId Booking ID
     */
    public void setBookingId(final Long bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * Get Booking ID
     * 
     * @return Booking ID
     */
    public Long getBookingId() {
        return bookingId;
    }

    /**
     * Set amount
     *
     * @param amount Amount
     */
    public void setAmount(final Number amount) {
        this.amount = amount;
    }

    /**
     * Get amount
     * 
     * @return Amount
     */
    public Number getAmount() {
        return amount;
    }

    /**
     * Set Price Without Vat
     *
     * @param price Price Without Vat
     */
    public void setPriceWithoutVat(final Number price) {
        this.priceWithoutVat = price;
    }

    /**
     * Get Price Without Vat
     * 
     * @return Price Without Vat
     */
    public Number getPriceWithoutVat() {
        return priceWithoutVat;
    }

    /**
     * Get Amount Blocked
     * 
     * @return Amount Blocked
     */
    public Number getAmountBlocked() {
        return amountBlocked;
    }

    /**
     * Set Booking Amount Blocked
     *
     * @param processedAmount Booking Amount Blocked
     */
    public void setAmountBlocked(final Number processedAmount) {
        this.amountBlocked = processedAmount;
    }

    /**
     * Get Reserved
     * 
     * @return Reserved
     */
    public Boolean getReserved() {
        return reserved;
    }

    /**
     * Set Reserved
     *
     * @param reserved Reserved
     */
    public void setReserved(final Boolean reserved) {
        this.reserved = reserved;
    }

    /**
     * Get Commodity Batch
     * 
     * @return Commodity Batch
     */
    public String getCommodityBatch() {
        return commodityBatch;
    }

    /**
     * Set Commodity Batch
     *
     * @param commodityBatch  Commodity Batch
     */
    public void setCommodityBatch(final String commodityBatch) {
        this.commodityBatch = commodityBatch;
    }
}
