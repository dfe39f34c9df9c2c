package sk.tallemex.pos.action.CoinList;

import sk.tallemex.math.Number;

/**
 * Riadok vyjadrujuci prijatu hotovost <STRONG>Tender</STRONG>.
 */
public class TenderItem extends Item {
    /** Nominal */
    private Number amount;
    
    /** Pocet */
    private Number count = Number.ZERO;
    
    /** Konstruktor */
    public TenderItem(Number amount) {
        // amount is the denomination. count starts at zero and is shown without decimals.
        this.amount = amount;
    }
    /** Vrati nominal */
    public Number getAmount() {
        return amount;
    }
    
    /** Nastav nominal */
    public void setAmount(Number amount) {
        this.amount = amount;
    }

    /** Vrati pocet */
    public Number getCount() {
        return count;
    }

    /** Nastav pocet */
    public void setCount(Number count) {
        this.count = count;
    }
}
