/*
 * Holds one dealer row as plain bean state: a code, a display name and the boxed POS id. It has no
 * load or save methods of its own.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Dealer record (user_codes.dealer); load and save are done by the db controller.
 */
public class Dealer extends DbHolder {

    /**
     * Boxed, so it stays null until set.
     */
    private Long posId;
    private String dealerCode;
    private String dealerName;

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }
}
