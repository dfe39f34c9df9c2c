/*
 * Holds one preset tender row. create builds an unsaved instance, and save hands the record to the
 * db controller of the same simple name and returns the controller's result.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Preset tender (user_codes.preset_tender): a coin or note of a payment type under a key code.
 */
public class PresetTender extends DbHolder {

    /**
     * A primitive int, so a code that was never set reads as zero.
     */
    private int code;
    private Number amount;
    /**
     * Refers to a payment type by id only and stays null until set.
     */
    private Long paymentTypeId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Number getAmount() {
        return amount;
    }

    public void setAmount(Number amount) {
        this.amount = amount;
    }

    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    /**
     * @return new preset tender
     */
    public static PresetTender create() {
        return new PresetTender();
    }

    public PresetTender save() throws SQLException {
        return sk.tallemex.pos.data.db.controller.PresetTender.save(this);
    }
}
