/*
 * Editable wrapper around a helper.BookingItem. It copies the available amount, the warehouse and
 * both prices at construction, and then lets the caller change them without touching the wrapped
 * item. The two price setters keep the net and gross prices in step using the commodity's VAT
 * percentage.
 */
package holder;

import general.ERPSingleton;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;

public class BookingItem {

    private helper.BookingItem item;
    private Boolean useIt = true;
    private Number amount;
    private Warehouse warehouse;
    /**
     * Starts at zero, and only setActualAmountAtWarehouse changes it.
     */
    private Number actualAmountAtWarehouse = Number.ZERO;
    private Number priceWithVat;
    private Number priceWithoutVat;
    
    public BookingItem(helper.BookingItem item) {
        this.item = item;
        amount = item.getAvailableAmount();
        warehouse = item.getWarehouse();
        priceWithVat = item.getPriceWithVat();
        priceWithoutVat = item.getPriceWithoutVat();
    }

    public Number getAmount() {
        return amount;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    public Boolean getUseIt() {
        return useIt;
    }

    public void setUseIt(Boolean useIt) {
        this.useIt = useIt;
    }

    public helper.BookingItem getItem() {
        return item;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setActualAmountAtWarehouse(Number actualAmount) {
        this.actualAmountAtWarehouse = actualAmount;
    }

    public Number getActualAmountAtWarehouse() {
        return actualAmountAtWarehouse;
    }

    public Number getPriceWithoutVat() {
        return priceWithoutVat;
    }

    public void setPriceWithoutVat(Number priceWithoutVat) {
        this.priceWithoutVat = priceWithoutVat;
        // The gross price is net times (100 + VAT) / 100, rounded to the configured unit price
        // precision; for example, 10.00 at VAT 20 gives 12.00.
        priceWithVat = priceWithoutVat.multiply(Number.HUNDRED.add(item.getCommodity().getVat()).divide(Number.HUNDRED)).round(ERPSingleton.getConfig().getUnitPricePrecision());
    }

    public Number getPriceWithVat() {
        return priceWithVat;
    }

    public void setPriceWithVat(Number priceWithVat) {
        this.priceWithVat = priceWithVat;
        // This is the inverse of the price calculation above: 12.00 at VAT 20 is divided by 1.2 to
        // give 10.00. Because of rounding, a round trip between the two setters may differ
        // slightly.
        priceWithoutVat = priceWithVat.divide(Number.HUNDRED.add(item.getCommodity().getVat()).divide(Number.HUNDRED)).round(ERPSingleton.getConfig().getUnitPricePrecision());
    }
    
}
