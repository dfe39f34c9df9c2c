/*
 * Holds an exchange rate value together with an invert flag, both fixed at construction; the
 * one-argument constructor leaves the flag false.
 */
package holder;

import sk.tallemex.math.Number;

public class ExchangeRate {
	private Number exchangeRate;
	private boolean invert;

	public ExchangeRate(Number exchangeRate) {
		this(exchangeRate, false);
	}

	public ExchangeRate(Number exchangeRate, boolean invert) {
		this.exchangeRate = exchangeRate;
		this.invert = invert;
	}

	public Number getExchangeRate() {
		return this.exchangeRate;
	}

	public boolean isInvert() {
		return this.invert;
	}
}
