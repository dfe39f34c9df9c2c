/*
 * Holds an amount and a vat Number, both set by the only constructor; afterwards only amount can
 * change, through setAmount.
 */
package sk.tallemex.fm.holder;

import sk.tallemex.math.Number;

public class ParagonDiscount {
  private Number vat=Number.ZERO;
  private Number amount=Number.ZERO;
  
  public ParagonDiscount(Number amount, Number vat) {
    this.amount = amount;
    this.vat = vat;
  }

  public Number getAmount() {
    return amount;
  }

  public Number getVat() {
    return vat;
  }

  public void setAmount(Number amount) {
    this.amount = amount;
  }
  
  
}
