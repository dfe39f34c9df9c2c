/*
 * Keeps running totals in memory for an emulation: two parallel five-slot arrays, zakladDane and
 * dan, a paragon counter, a closure counter, and the count and amount of cancellations. Valid slot
 * indices are 0 to 4, and any other index throws ArrayIndexOutOfBoundsException. clearTax resets
 * only the two arrays, so the counters keep counting across clears.
 */
package sk.tallemex.fm.sw.austria;

import sk.tallemex.math.Number;

public class ValueHolder
{
	/**
	 * Both arrays use the same index for the same slot, which lets getObrat add matching entries.
	 */
	private Number[] zakladDane = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
	private Number[] dan = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};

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

	public ValueHolder()
	{
	}

	public void addZakladDane(int index, Number number)
	{
		// The result of add is stored back into the slot, so repeated calls add up; adding 10 and
		// then 5 to slot 2 gives 15.
		zakladDane[index] = zakladDane[index].add(number);
	}

	public void addDan(int index, Number number)
	{
		dan[index] = dan[index].add(number);
	}

	public void incrementParagon()
	{
		paragonCount++;
	}
	
	public void resetParagonCount()
	{
		paragonCount = 0;
	}
	
	public void incrementClosureNumber()
	{
		closureNumber++;
	}
	
	/**
	 * Only the two arrays go back to zero; paragonCount, closureNumber and the cancellation totals
	 * stay as they are.
	 */
	public void clearTax()
	{
		for (int i = 0; i < zakladDane.length; i++)
		{
			zakladDane[i] = Number.ZERO;
		}
		for (int i = 0; i < dan.length; i++)
		{
			dan[i] = Number.ZERO;
		}		
	}

	/**
	 * Each call adds one to the count and adds total to the amount; cancelling 10 and then 5.50
	 * gives a count of 2 and an amount of 15.50.
	 */
	public void cancelParagon(Number total)
	{
		canceledSaleCount++;
		canceledSaleAmount = canceledSaleAmount.add(total);
	}

	public int getClosureNumber()
	{
		return closureNumber;
	}

	public Number getObrat(int index)
	{
		// Adds the matching zakladDane and dan slots, so 100 and 20 in slot 0 give 120.
		return zakladDane[index].add(dan[index]);
	}
	
	public Number getZdan(int index)
	{
		return zakladDane[index];
	}	

	public Number getDan(int index)
	{
		return dan[index];
	}	
}
