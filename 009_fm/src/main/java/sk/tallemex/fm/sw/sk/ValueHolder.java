/*
 * Keeps running totals in two parallel five-slot Number arrays, zakladDane and dan, indexed by a
 * rate from 0 to 4, plus int counters such as paragonCount, closureNumber and the canceled-sale
 * count. The add methods replace a slot with the result of its add call. clearTax sets both arrays
 * back to Number.ZERO but leaves every counter and amount field unchanged, so each of those fields
 * has its own increment or reset method.
 */
package sk.tallemex.fm.sw.sk;

import sk.tallemex.math.Number;

public class ValueHolder {

  /**
   * Every slot starts at Number.ZERO; a rate or s outside 0 to 4 throws
   * ArrayIndexOutOfBoundsException in each method that indexes these arrays.
   */
  private Number[] zakladDane = { Number.ZERO, Number.ZERO, Number.ZERO,
   Number.ZERO, Number.ZERO };
  private Number[] dan = { Number.ZERO, Number.ZERO, Number.ZERO,
   Number.ZERO, Number.ZERO };
  private int paragonCount = 0;
  private int closureNumber = 0;

  private int itemVoidCount = 0;
  private Number itemVoidAmount = Number.ZERO;
  private int itemReturnCount = 0;
  private Number itemReturnAmount = Number.ZERO;

  private int itemRelativeDiscountCount = 0;
  private Number itemRelativeDiscountAmount = Number.ZERO;
  private int itemAbsoluteDiscountCount = 0;
  private Number itemAbsoluteDiscountAmount = Number.ZERO;
  private int subtotalRelativeDiscountCount = 0;
  private Number subtotalRelativeDiscountAmount = Number.ZERO;
  private int subtotalAbsoluteDiscountCount = 0;
  private Number subtotalAbsoluteDiscountAmount = Number.ZERO;
  private int itemRelativeAdditionCount = 0;
  private Number itemRelativeAdditionAmount = Number.ZERO;
  private int itemAbsoluteAdditionCount = 0;
  private Number itemAbsoluteAdditionAmount = Number.ZERO;
  private int subtotalRelativeAdditionCount = 0;
  private Number subtotalRelativeAdditionAmount = Number.ZERO;
  private int subtotalAbsoluteAdditionCount = 0;
  private Number subtotalAbsoluteAdditionAmount = Number.ZERO;
  
  private int canceledSaleCount = 0;
  private Number canceledSaleAmount = Number.ZERO;

  private int roundedCount = 0;
  private Number roundedAmount = Number.ZERO;

  public ValueHolder() {

  }

  public void addZakladDane(int rate, Number value) {
    zakladDane[rate] = zakladDane[rate].add(value);
  }

  public void addDan(int rate, Number value) {
    dan[rate] = dan[rate].add(value);
  }

  public void incrementParagon() {
    paragonCount++;
  }

  public void resetParagonCount(){
    paragonCount=0;
  }
  
  public void incrementClosureNumber() {
    closureNumber++;
  }

  public void clearTax() {
    for (int i = 0; i < zakladDane.length; i++) {
      zakladDane[i] = Number.ZERO;
    }
    for (int i = 0; i < dan.length; i++) {
      dan[i] = Number.ZERO;
    }
  }
  
  /**
   * Counts one cancellation and adds total to canceledSaleAmount; the zakladDane and dan slots are
   * not reduced.
   */
  public void cancelParagon(Number total) {
    canceledSaleCount++;
    canceledSaleAmount = canceledSaleAmount.add(total);
  }

  public int getClosureNumber() {
    return closureNumber;
  }

  /**
   * Adds the two arrays at one index: a zakladDane of 10.00 and a dan of 2.00 give 12.00.
   */
  public Number getObrat(int s) {
    return zakladDane[s].add(dan[s]);
  }

  public Number getZdan(int s) {
    return zakladDane[s];
  }

  public Number getDan(int s) {
    return dan[s];
  }
}
