/*
 * Holds only constants: eight comma-separated column names, a schema-qualified table name, and
 * ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class ReservationItem {

	final static public String COLUMN = "ID,RESERVATION_ID,AMOUNT,PRICE_WITHOUT_VAT,COMMODITY_BATCH,AMOUNT_BLOCKED,COMMODITY_CODE,WAREHOUSE_CODE";
	final static public String TABLE = "WAREHOUSE.RESERVATION_ITEM";
	final static public boolean ADD_POS_ID = false;
}
