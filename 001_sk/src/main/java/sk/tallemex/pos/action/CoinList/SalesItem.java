package sk.tallemex.pos.action.CoinList;

import localization.Localization;

import sk.tallemex.math.Number;

/**
 * Polozka vyjadrujuca predaj.
 */
public class SalesItem extends Item {
    /** Suma predaja */
    private Number cashBallance;
    
    /** Konstruktor */
    public SalesItem(Number cashBallance) {
        // The sales total uses the model's red summary style and is printed with two decimals.
        this.cashBallance = cashBallance;
    }

    /** Vrati nazov */
    public String getTitle() {
        return Localization.getString("report.coin_list.print.sales");
    }
    
    /** Vrati sumu predaja */
    public Number getCashBallance() {
        return cashBallance;
    }
    
    /** Nastav sumu predaja */
    public void setCashBallance(Number cashBallance) {
        this.cashBallance = cashBallance;
    }
}
