/*
 * Accumulates per-rate tax base and tax amounts in five slots, plus receipt, closure and
 * cancelled-sale counters; the adders grow the totals and clearTax resets only the two per-rate
 * arrays.
 */
package sk.tallemex.fm.sw.cz;

import sk.tallemex.math.Number;

public class ValueHolder {

    /**
     * Holds one slot per rate, index 0 to 4, parallel to dan; any other index throws
     * ArrayIndexOutOfBoundsException in the adders and getters.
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


    public void addZakladDane(int index, Number number) {
        // The sum returned by add is stored back into the slot.
        zakladDane[index] = zakladDane[index].add(number);
    }

    public void addDan(int index, Number number) {
        dan[index] = dan[index].add(number);
    }

    public void incrementParagon() {
        paragonCount += 1;
    }

    public void resetParagonCount() {
        paragonCount = 0;
    }

    /**
     * closureNumber is only ever incremented here; no method resets it.
     */
    public void incrementClosureNumber() {
        closureNumber += 1;
    }

    /**
     * Leaves the counters and the closure number untouched, so they carry over between tax resets.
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
     * Counts one cancelled receipt and adds its total to the running cancelled amount.
     */
    public void cancelParagon(Number total) {
        canceledSaleCount++;
        canceledSaleAmount = canceledSaleAmount.add(total);
    }

    public int getClosureNumber() {
        return closureNumber;
    }

    /**
     * Turnover for a rate is base plus tax, for example base 100 and tax 20 give 120.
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
