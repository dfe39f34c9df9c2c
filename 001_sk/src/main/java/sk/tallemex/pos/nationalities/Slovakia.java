/*
 * Lists the Slovak coin and note values, from 0.01 to 500 in ascending order, as Number values.
 */
package sk.tallemex.pos.nationalities;

import sk.tallemex.math.Number;

public class Slovakia implements Nationalities {
	
	
	private final Number[] homeCurrencyAmount = new Number[]{
  	new Number("0.01"), 
  	new Number("0.02"), 
  	new Number("0.05"), 
  	new Number("0.10"), 
  	new Number("0.20"), 
  	new Number("0.50"), 
  	new Number("1"), 
  	new Number("2"), 
  	new Number("5"), 
  	new Number("10"), 
  	new Number("20"),
  	new Number("50"),
  	new Number("100"),
  	new Number("200"),
  	new Number("500"),
  };

  /**
   * Returns the field itself, so changes to the array reach every later caller.
   */
  public Number[] getHomeCurrencyAmount() {
  	return homeCurrencyAmount; 
  }
}
