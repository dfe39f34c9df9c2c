/*
 * Records how one bill item was paid: a payment type id and the exchange rate applied to it.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class BillItemMedia extends DbHolder {

    private Long paymentTypeId;
    /**
     * Defaults to Number.ONE, so a record built without a rate carries a one-to-one rate.
     */
    private Number exchangeRate = Number.ONE;


    /**
     * Builds a new instance by hand instead of calling super.clone; the exchange rate reference is
     * shared, and the id is the only inherited state copied.
     */
    @Override
    public BillItemMedia clone () {
        final BillItemMedia obj = new BillItemMedia ();
        obj.paymentTypeId = this.paymentTypeId;
        obj.exchangeRate = this.exchangeRate;
        obj.setId (this.getId ());
        return obj;
    }

    public Number getExchangeRate () {
        return exchangeRate;
    }

    public void setExchangeRate (Number exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Long getPaymentTypeId () {
        return paymentTypeId;
    }

    public void setPaymentTypeId (Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

}
