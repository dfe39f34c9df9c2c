package sk.tallemex.pos.action.CoinList;

/**
 * Predok poloziek v reporte coin listu
 */
public abstract class Item {
    /** Konstruktor */
    public Item() {
    }
}
