/*
 * Holds two sk.tallemex.math.Number values, an amount discount and a discount, through plain
 * getters and setters that neither check nor convert them, so either may be null.
 */
package synchronization.iscache;

public class ParagonDiscount {
  private sk.tallemex.math.Number amountDiscount;
  private sk.tallemex.math.Number discount;

  public sk.tallemex.math.Number getAmountDiscount() {
    return amountDiscount;
  }

  /**
   * Keeps the given reference as is, so later changes made through that object also show here.
   */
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
