/*
 * Holds a preset tender amount and currency; the amount starts at zero and the currency stays null
 * until set, and the setters do no checks.
 */
package holder;

import sk.tallemex.math.Number;

public class PresetTender {
	private Number tenderAmount = Number.ZERO;
	private String tenderCurrency	= null;

	public Number getTenderAmount() {
		return this.tenderAmount;
	}

	public void setTenderAmount(Number tenderAmount) {
		this.tenderAmount = tenderAmount;
	}

	public String getTenderCurrency() {
		return this.tenderCurrency;
	}

	public void setTenderCurrency(String tenderCurrency) {
		this.tenderCurrency = tenderCurrency;
	}
}
