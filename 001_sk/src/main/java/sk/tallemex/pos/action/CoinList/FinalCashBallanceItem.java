package sk.tallemex.pos.action.CoinList;

import localization.Localization;

import sk.tallemex.math.Number;

/**
 * Polozka vyjadrujuca konecny stav.
 */
public class FinalCashBallanceItem extends Item {
    /** Konecny zostatok hotovosti */
    private Number cashBallance = Number.ZERO;

    /** Vrati nazov */
    public String getTitle() {
        return Localization.getString("report.coin_list.print.cash_ballance_end");
    }
    
    /** Vrati zostatok */
    public Number getCashBallance() {
        // The balance starts at Number.ZERO, so the row shows zero until setCashBallance is
        // called.
        return cashBallance;
    }
    
    /** Nastav zostatok */
    public void setCashBallance(Number cashBallance) {
        this.cashBallance = cashBallance;
    }
}
