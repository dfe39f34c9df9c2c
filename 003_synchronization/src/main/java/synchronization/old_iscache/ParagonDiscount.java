/*
 * Mutable holder pairing a discount with an amount discount as library Number values; setters keep
 * the references they are given, and both fields start null, so a getter returns null until its
 * setter runs.
 */
package synchronization.old_iscache;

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
