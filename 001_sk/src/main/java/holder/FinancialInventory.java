/*
 * Mutable holder pairing a currency code with a coin value kept as a double and an amount kept as
 * a Number; all three come from the constructor and can be replaced through setters.
 */
package holder;

import sk.tallemex.math.Number;

public class FinancialInventory {
	String currency = null;
	double coin;
	Number amount = null;

	public FinancialInventory(String currency, double coin,
			Number amount) {
		this.currency = currency;
		this.coin = coin;
		this.amount = amount;
	}

	public Number getAmount() {
		return this.amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public double getCoin() {
		return this.coin;
	}

	public void setCoin(double coin) {
		this.coin = coin;
	}

	public String getCurrency() {
		return this.currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

}
