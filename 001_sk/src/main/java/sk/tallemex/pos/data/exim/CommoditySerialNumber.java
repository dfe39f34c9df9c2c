/*
 * Carries only constants: a comma-separated column list, a schema-qualified table name, and
 * ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class CommoditySerialNumber {

	final static public String COLUMN = "SERIAL_NUMBER,COMMODITY_CODE,WAREHOUSE_CODE,COMMODITY_BATCH";
	final static public String TABLE = "WAREHOUSE.COMMODITY_SERIAL_NUMBER";
	final static public boolean ADD_POS_ID = false;
}
