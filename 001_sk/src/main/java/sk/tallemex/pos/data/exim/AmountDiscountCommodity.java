/*
 * Constants naming the USER_CODES.AMOUNT_DISCOUNT_COMMODITY table, its three columns and
 * ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class AmountDiscountCommodity {
	
	public static final String COLUMN = "ID,DISCOUNT_ID,COMMODITY_CODE";
	public static final String TABLE = "USER_CODES.AMOUNT_DISCOUNT_COMMODITY";
	public static final boolean ADD_POS_ID = false;
	
}
