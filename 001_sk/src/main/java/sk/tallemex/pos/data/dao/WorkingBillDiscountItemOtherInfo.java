package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Represents absolute and relative discount for a discounted item
 */
public class WorkingBillDiscountItemOtherInfo extends DbHolder {
    private Long discountedItemId = null;/**long discounted data item identifier*/
    /**
     * Protected so subclasses can set them directly. Both start as the shared Number.ZERO
     * instance.
     */
    protected Number absoluteDiscount = Number.ZERO;/**absolute discount value*/
    protected Number relativeDiscount = Number.ZERO;/**relative discount value*/

    public WorkingBillDiscountItemOtherInfo() {
    }


    public Long getDiscountedItemId() {
        return discountedItemId;
    }

    public void setDiscountedItemId(Long discountedItemId) {
        this.discountedItemId = discountedItemId;
    }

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

    /**
     * Vrati novu instanciu objektu WorkingBillDiscountItemOtherInfo s rovnakymi atributmi.
     *
     * @return instanciu dat. typu WorkingBillDiscountItemOtherInfo
     */
    @Override
    public WorkingBillDiscountItemOtherInfo clone() {
        // Copies only the three fields declared here, and the Number values are shared, not
        // copied. Nothing inherited from DbHolder is set. A subclass calling this still gets this
        // base type back.
        WorkingBillDiscountItemOtherInfo obj = new WorkingBillDiscountItemOtherInfo();
        obj.discountedItemId = discountedItemId;
        obj.relativeDiscount = relativeDiscount;
        obj.absoluteDiscount = absoluteDiscount;
        return obj;
    }
}
