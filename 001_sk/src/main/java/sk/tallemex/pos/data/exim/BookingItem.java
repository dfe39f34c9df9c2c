/*
 * Constants naming the WAREHOUSE.BOOKING_ITEM table, its nine-column list and an ADD_POS_ID flag
 * of false.
 */
package sk.tallemex.pos.data.exim;

public class BookingItem {
	
    public static final String COLUMN = "ID,BOOKING_ID,AMOUNT,AMOUNT_BLOCKED,PRICE_WITHOUT_VAT,RESERVED,COMMODITY_BATCH,COMMODITY_CODE,WAREHOUSE_CODE";
    public static final String TABLE = "WAREHOUSE.BOOKING_ITEM";
    public static final boolean ADD_POS_ID = false;

}
