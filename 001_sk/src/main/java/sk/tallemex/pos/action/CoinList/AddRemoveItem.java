package sk.tallemex.pos.action.CoinList;

import localization.Localization;

import sk.tallemex.math.Number;

/**
 * Riadok vyjadrujuci objekt typu operacie <STRONG>AddRemove</STRONG>.
 */
public class AddRemoveItem extends Item {
    /** Suma za "add" ci "remove" platbu */
    private Number cashBallance;

    /** Konstruktor */
    public AddRemoveItem(Number cashBallance) {
        // getValueAt calls toString(2) on this amount, so a row given to the model needs a
        // non-null value.
        this.cashBallance = cashBallance;
    }

    /** Vrati nazov */
    public String getTitle() {
        return Localization.getString("report.coin_list.print.add_remove");
    }

    /** Vrati sumu */
    public Number getCashBallance() {
        return cashBallance;
    }

    /** Nastav sumu */
    public void setCashBallance(Number cashBallance) {
        this.cashBallance = cashBallance;
    }
}
