/*
 * Holds one amount discount row as plain bean state with no load or save methods of its own; the
 * id and the new-record state come from DbHolder.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Amount discount record (user_codes.amount_discount); load and save are done by the db
 * controller.
 */
public class AmountDiscount extends DbHolder {

    /**
     * Boxed, so it starts null until set, unlike discountType and active, which start at zero and
     * false.
     */
    private Long posId;
    private Number amount;
    private int discountType;
    private String name;
    /**
     * amount and specialPrice start null, so readers must expect null before the record is filled.
     */
    private Number specialPrice;
    private boolean active;

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Number getAmount() {
        return amount;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(Number specialPrice) {
        this.specialPrice = specialPrice;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
