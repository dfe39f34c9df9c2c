/*
 * Constants naming the USER_CODES.AMOUNT_DISCOUNT table, its six columns and an ADD_POS_ID flag of
 * true.
 */
package sk.tallemex.pos.data.exim;

public class AmountDiscount {
	
	public static final String COLUMN = "ID,NAME,AMOUNT,SPECIAL_PRICE,DISCOUNT_TYPE,ACTIVE";
	public static final String TABLE = "USER_CODES.AMOUNT_DISCOUNT";
	public static final boolean ADD_POS_ID = true;
	
}
