package ui.listener;

import sk.tallemex.math.Number;

/**
 * API for entering commodity to bill by scanner.
 */
public interface UIBillItemListener {

    /**
	 * Zadal vstup pre tovar. Vstupom moze byt buď kod tovaru alebo množstvo v prop zmenach.
	 *
	 * @param input
	 */
	public void enteredCommodityCode(String input);

	/** Zadal na vstupe množstvo tovaru.
	 *
	 * @param input
	 */
	public void enteredCommodityAmount(String input);

    /**
     * Zadal na vstupe množstvo tovaru.
     *
     * @param amount
     */
    public void enteredCommodityAmount(Number amount);

	/**
	 * Zadal sa predajnu cenu.
	 *
	 * @param input
	 */
	public void enteredCommoditySellingPrice(String input);

    /**
     * Zadal predajnú cenu tovaru.
     *
     * @param sellingPrice
     */
    public void enteredCommoditySellingPrice(Number sellingPrice);

	/** Príkaz používateľa. Vstupom je konštanta
	 *
	 * @param command
	 */
	public void userCommand(int command);
	/** Príkaz používateľa. Vstupom je konštanta
	 *
	 * @param command
	 * @param value
	 */
	public void userCommand(int command, Object value);
	/**
	 * Unlike the void entry methods above, the discount entries return a boolean to the caller, so
	 * each implementation reports a result for both the commodity and the paragon discount.
	 */
	public boolean enteredCommodityDiscount(Number amount, Number baseOn);
	public boolean enteredParagonDiscount(String input);
    public boolean enteredParagonDiscount(Number amount);

	/**
	 * Switches the current bill, given both its number and its name.
	 */
	public void changeBill(String billNumber, String billName);
}
