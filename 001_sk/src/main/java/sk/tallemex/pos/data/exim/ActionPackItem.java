/*
 * Constants naming the USER_CODES.ACTION_PACK_ITEM table, its column list and an ADD_POS_ID flag
 * set to false.
 */
package sk.tallemex.pos.data.exim;

public class ActionPackItem {
	
	public static final String COLUMN = "AMOUNT,SELLING_PRICE,SELLING_PRICE_AND_VAT,COMMODITY_CODE,WAREHOUSE_CODE,ACTION_PACK_CODE";
    public static final String TABLE = "USER_CODES.ACTION_PACK_ITEM";
    public static final boolean ADD_POS_ID = false;

}
