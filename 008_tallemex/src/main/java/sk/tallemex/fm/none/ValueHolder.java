/*
 * Accumulates running totals across calls: addZakladDane and addDan sum into five-slot arrays,
 * getObrat adds the two arrays at one index, and clearTax empties both. paragonCount,
 * closureNumber and the canceled-sale count and amount are kept separately. clearTax does not
 * reset any of these, so each needs its own call.
 */
package sk.tallemex.fm.none;

import sk.tallemex.math.Number;

public class ValueHolder {

  /**
   * Both arrays have five slots, so valid indexes are 0 to 4; any other index throws
   * ArrayIndexOutOfBoundsException in every indexed method.
   */
  private Number[] zakladDane = { Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
  private Number[] dan = { Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
  private int paragonCount = 0;
  private int closureNumber = 0;
  private int itemVoidCount=0;
  private Number itemVoidAmount=Number.ZERO;
  private int itemReturnCount=0;
  private Number itemReturnAmount=Number.ZERO;
  
  private int itemRelativeDiscountCount=0;
  private Number itemRelativeDiscountAmount=Number.ZERO;
  private int itemAbsoluteDiscountCount=0;
  private Number itemAbsoluteDiscountAmount=Number.ZERO;
  
  private int subtotalRelativeDiscountCount=0;
  private Number subtotalRelativeDiscountAmount=Number.ZERO;
  private int subtotalAbsoluteDiscountCount=0;
  private Number subtotalAbsoluteDiscountAmount=Number.ZERO;
  
  private int itemRelativeAdditionCount=0;
  private Number itemRelativeAdditionAmount=Number.ZERO;
  private int itemAbsoluteAdditionCount=0;
  private Number itemAbsoluteAdditionAmount=Number.ZERO;
  
  private int subtotalRelativeAdditionCount=0;
  private Number subtotalRelativeAdditionAmount=Number.ZERO;
  private int subtotalAbsoluteAdditionCount=0;
  private Number subtotalAbsoluteAdditionAmount=Number.ZERO;
  
  private int canceledSaleCount=0;
  private Number canceledSaleAmount=Number.ZERO;
  
  private int roundedCount=0;
  private Number roundedAmount=Number.ZERO;

  public ValueHolder() {
    super();
  }

  public void addZakladDane(int index, Number number) {
    // The result of add is stored back into the slot, so the slot holds the running sum.
    zakladDane[index] = zakladDane[index].add(number);
  }

  public void addDan(int index, Number number) {
    dan[index] = dan[index].add(number);
  }

  public void incrementParagon() {
    paragonCount++;
  }

  public void resetParagonCount() {
    paragonCount = 0;
  }

  public void incrementClosureNumber() {
    closureNumber++;
  }

  /**
   * Only the tax arrays are reset; paragonCount has its own reset, and closureNumber and the
   * canceled-sale totals are not reset here.
   */
  public void clearTax() {
    for (int i = 0; i < zakladDane.length; i++) {
      zakladDane[i] = Number.ZERO;
    }
    for (int i = 0; i < dan.length; i++) {
      dan[i] = Number.ZERO;
    }
  }

  /**
   * Counts one canceled sale per call and adds its total, so two calls with 5 and 3 give a count
   * of 2 and an amount of 8.
   */
  public void cancelParagon(Number total) {
    canceledSaleCount++;
    canceledSaleAmount=canceledSaleAmount.add(total);  
    
  }

  public int getClosureNumber() {
    return closureNumber;
  }
  /**
   * For example, base 10 and tax 2 added at index 0 give 12; after clearTax this returns the sum
   * of two Number.ZERO values.
   */
  public Number getObrat(int index) {
    return zakladDane[index].add(dan[index]);
    
  }

  public Number getZdan(int index) {
    return zakladDane[index];
  }

  public Number getDan(int index) {
    return dan[index];
  }

  
}
