/*
 * Holds one reservation line: codes for a warehouse and a commodity, a reservation id, a batch, an
 * amount, a blocked amount and a price without VAT. The warehouse, commodity and reservation
 * objects are opened lazily by their code or id on the first get call and cached in the ref
 * fields. Each setter drops its cached object when the key changes, so the next get reopens it.
 * getAvailableAmount derives the free quantity as amount minus amountBlocked.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class ReservationItem extends DbHolder {

    private String warehouseCode;
    private Long reservationId;
    private String commodityCode;
    /**
     * All three quantities start as the shared Number.ZERO object, so a fresh item reports zero
     * and getAvailableAmount works before any setter runs.
     */
    private Number amount = Number.ZERO;
    private Number amountBlocked = Number.ZERO;
    private Number priceWithoutVat = Number.ZERO;
    private String commodityBatch;
    /**
     * Cache slots filled by the matching get method; null means not yet opened, or dropped after a
     * key change.
     */
    private Warehouse refWarehouse = null;
    private Commodity refCommodity = null;
    private Reservation refReservation = null;
    
    public void setWarehouseCode(String warehouseCode) {
    
        // The cached warehouse is closed and cleared only when an earlier code exists and differs
        // from the new one. Passing the same code keeps it, and passing null counts as a change.
        if (this.warehouseCode != null) {
            if (!this.warehouseCode.equals(warehouseCode) && refWarehouse != null) {
                refWarehouse.close();
                refWarehouse = null;
            }
        }
        this.warehouseCode = warehouseCode;
    }
    
    public String getWarehouseCode() {
        return warehouseCode;
    }
    
    public Warehouse getWarehouse() {
        if (refWarehouse == null) {
            refWarehouse = Warehouse.open(warehouseCode);
        }
        return refWarehouse;
    }
    
    public void setCommodityCode(String commodityCode) {
        if (this.commodityCode != null) {
            // The cached commodity is only dropped here, not closed.
            if (!this.commodityCode.equals(commodityCode) && refCommodity != null) {
                refCommodity = null;
            }
        }
        this.commodityCode = commodityCode;
    }
    
    public String getCommodityCode() {
        return commodityCode;
    }
    
    public Commodity getCommodity() {
        if (refCommodity == null) {
            refCommodity = sk.tallemex.pos.data.db.controller.Commodity.open(commodityCode);
        }
        return refCommodity;
    }
    
    public void setReservationId(Long reservationId) {
    
        if (this.reservationId != null) {
            if (!this.reservationId.equals(reservationId) && refReservation != null) {
                refReservation.close();
                refReservation = null;
            }
        }
        this.reservationId = reservationId;
    }
    
    public Long getReservationId() {
        return reservationId;
    }
    
    public Reservation getReservation() {
        if (refReservation == null) {
            refReservation = Reservation.open(reservationId);
        }
        return refReservation;
    }
    
    public void setAmount(Number amount) {
        this.amount = amount;
    }
    
    public Number getAmount() {
        return amount;
    }
    
    public void setPriceWithoutVat(Number price) {
        this.priceWithoutVat = price;
    }
    
    public Number getPriceWithoutVat() {
        return priceWithoutVat;
    }
    
    public static ReservationItem create() {
        return new ReservationItem();
    }
    
    public String getCommodityBatch() {
        return commodityBatch;
    }
    
    public void setCommodityBatch(String commodityBatch) {
        this.commodityBatch = commodityBatch;
    }
    
    public void close() {
    
    }
    
    public Number getAmountBlocked() {
        return amountBlocked;
    }
    
    public void setAmountBlocked(Number amountBlocked) {
        this.amountBlocked = amountBlocked;
    }
    /**
     * An amount of 10 with 3 blocked gives 7. A null amount stored through setAmount makes this
     * call throw NullPointerException.
     */
    public Number getAvailableAmount() {
        return amount.subtract(amountBlocked);
    }
    
}
