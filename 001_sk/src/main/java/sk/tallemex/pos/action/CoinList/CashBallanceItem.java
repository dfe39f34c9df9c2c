package sk.tallemex.pos.action.CoinList;

import localization.Localization;

import sk.tallemex.math.Number;

/**
 * Polozka coin listu vyjadrujuca pociatocny zostatok hotovosti.
 */
public class CashBallanceItem extends Item {
    /** Pociatocny zostatok hotovosti */
    private Number cashBallance;
    
    /** Konstruktor */
    public CashBallanceItem(Number cashBallance) {
        // The opening balance is stored as passed and shown with two decimals in the model's
        // second column.
        this.cashBallance = cashBallance;
    }

    /** Vrati nazov */
    public String getTitle() {
        return Localization.getString("report.coin_list.print.cash_ballance_begin");
    }
    
    /** Vrati zostatok */
    public Number getCashBallance() {
        return cashBallance;
    }
    
    /** Nastav zostatok */
    public void setCashBallance(Number cashBallance) {
        this.cashBallance = cashBallance;
    }
}
