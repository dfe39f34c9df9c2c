/*
 * Mutable holder for two sk.tallemex.math.Number values, a discount and an amount discount. It has
 * plain getters and setters and no validation, and both values start null.
 */
package synchronization.old_iscache_1;

public class ParagonDiscount {
	private sk.tallemex.math.Number discount;
	private sk.tallemex.math.Number amountDiscount;

	public sk.tallemex.math.Number getAmountDiscount() {
		return amountDiscount;
	}

	public void setAmountDiscount(sk.tallemex.math.Number amountDiscount) {
		this.amountDiscount = amountDiscount;
	}

	public sk.tallemex.math.Number getDiscount() {
		return discount;
	}

	public void setDiscount(sk.tallemex.math.Number discount) {
		this.discount = discount;
	}

}
