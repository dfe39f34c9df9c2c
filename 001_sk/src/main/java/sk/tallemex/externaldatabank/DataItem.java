/*
 * Mutable holder for one data item: an ean string plus an amount and a price, all null until their
 * setters are called.
 */
package sk.tallemex.externaldatabank;

import sk.tallemex.math.Number;

public class DataItem {

    private String ean;

    private Number amount;

    private Number price;

    public Number getAmount() {
        return amount;
    }

    public String getEan() {
        return ean;
    }

    public Number getPrice() {
        return price;
    }

    public void setAmount(final Number pAmount) {
        amount = pAmount;
    }

    public void setEan(final String pEan) {
        ean = pEan;
    }

    public void setPrice(final Number pPrice) {
        price = pPrice;
    }
}
