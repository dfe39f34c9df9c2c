/*
 * Holds one payment line: a name, an amount, an optional foreign currency code with its rate and
 * currency amount, and an id, all set once by the constructor. Only the invert flag can change
 * afterwards. toString joins these into one display line whose width is budgeted at 40 characters.
 */
package sk.tallemex.fm.holder;

import sk.tallemex.math.Number;
import sk.tallemex.utils.TextUtils;

public class Payment {
  private String currencyCode;
  private Number currencyExchangeRate;
  private String paymentName = "";
  private Number currencyPayment = Number.ZERO;
  private Number payment = Number.ZERO;
  private Integer paymentFmId = 1;
  private boolean invertExchangeRate = false;

  /**
   * Stores each argument as given, with no null checks. toString later needs payment to be
   * non-null, and the maxLength getters need their string to be non-null.
   */
  public Payment(String paymentName, Number payment,   
                 String currencyCode, Number currencyExchangeRate, boolean invertExchangeRate, 
                 Number currencyPayment, Integer paymentFmId) {
    this.currencyCode = currencyCode;
    this.currencyExchangeRate = currencyExchangeRate;
    this.paymentName = paymentName;
    this.currencyPayment = currencyPayment;
    this.invertExchangeRate = invertExchangeRate;
    this.payment = payment;
    this.paymentFmId = paymentFmId;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  /**
   * Cuts the code to at most maxLength characters; for example, EUR with maxLength 2 gives EU. A
   * negative maxLength makes substring throw.
   */
  public String getCurrencyCode(int maxLength) {
    if (currencyCode.length() > maxLength)
    {
      return currencyCode.substring(0, maxLength);
    }
    return currencyCode;
  }

  public Number getCurrencyExchangeRate() {
    return currencyExchangeRate;
  }

  public Number getCurrencyPayment() {
    return currencyPayment;
  }

  public Number getPayment() {
    return payment;
  }

  public String getPaymentName() {
    return paymentName;
  }

  public String getPaymentName(int maxLength) {
    if (paymentName.length() > maxLength)
    {
      return paymentName.substring(0, maxLength);
    }
    return paymentName;
  }

  public Integer getPaymentFmId() {
    return paymentFmId;
  }

  public boolean isInvertExchangeRate() {
    return invertExchangeRate;
  }

  public void setInvertExchangeRate(boolean invertExchangeRate) {
    this.invertExchangeRate = invertExchangeRate;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(paymentName);
    // cudzia mena
    sb.append("  ");
    if (currencyCode != null) {
      sb.append(currencyCode);
      sb.append(" ");
      if (currencyPayment != null && currencyExchangeRate != null) {
        // The flag only chooses the separator shown between the two numbers: / when set, x
        // otherwise.
        if (invertExchangeRate) {
          sb.append(currencyPayment+"/"+currencyExchangeRate);
        } else {
          sb.append(currencyPayment+"x"+currencyExchangeRate);
        }
      }
      sb.append(" ");
    }
    // l is the text length so far, so the amount gets the rest of 40 characters. For example, name
    // Cash plus two spaces gives l = 6 and a width of 34.
    int l = sb.length();
    sb.append(TextUtils.getAlignedText(payment.toString(2), 40 - l, 2));

    return sb.toString();
  }
}
