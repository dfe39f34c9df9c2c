package sk.tallemex.pos.nationalities;

import sk.tallemex.math.Number;

/**
 * Interface implements all features, differ between particural national currency.
 */
public interface Nationalities {
	/**
	 * Returns the coin and note values of the home currency.
	 */
	public Number[] getHomeCurrencyAmount();
}
