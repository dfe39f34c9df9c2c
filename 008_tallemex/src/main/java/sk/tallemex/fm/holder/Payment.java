/*
 * Read-only value for one payment: the constructor sets every field and Lombok generates only
 * getters. toString builds a receipt line from the name, optional currency details and the payment
 * amount, with the amount filling the rest of a 40-character line.
 */
package sk.tallemex.fm.holder;

import lombok.Getter;
import sk.tallemex.math.Number;
import sk.tallemex.utils.TextUtils;

@Getter
public class Payment {

  private String currencyCode;
  private Number currencyExchangeRate;
  private String paymentName="";
  private Number currencyPayment=Number.ZERO;
  private Number payment=Number.ZERO;
  private Integer paymentFmId = 1;

  public Payment(String paymentName, Number payment, 
      String currencyCode, Number currencyExchangeRate, Number currencyPayment, Integer paymentFmId) {
    super();
    this.currencyCode = currencyCode;
    this.currencyExchangeRate = currencyExchangeRate;
    this.paymentName = paymentName;
    this.currencyPayment = currencyPayment;
    this.payment = payment;
    this.paymentFmId = paymentFmId;
  }

  @Override
  public String toString() {
    StringBuilder sb=new StringBuilder();
    sb.append(paymentName);
      sb.append("  ");
    // With paymentName "Card" and a null currencyCode, the prefix is "Card  " (6 characters), so
    // the amount gets a width of 34.
    if (currencyCode!=null) {
      sb.append(currencyCode);
      sb.append(" ");
      // The rate part is printed only when both values are non-null; the currency code alone still
      // prints.
      if (currencyPayment!=null && currencyExchangeRate!=null) {
        sb.append(currencyPayment + "x" + currencyExchangeRate);
      }      
      sb.append(" ");
    }
    sb.length();

    // amount aligned to fill the line up to 40 characters
    sb.append(TextUtils.getAlignedText(payment.toString(2), 40 - sb.length(), 2));
    return sb.toString();
  }
  
  
}
