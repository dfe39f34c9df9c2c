/*
 * Holds only constants: seven comma-separated column names, a schema-qualified table name, and
 * ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class Currency {

	final static public String COLUMN = "CURRENCY_CODE,CURRENCY_NAME,ID,DELETED,SMALLEST_COIN,EXCHANGE_RATE,INVERT";
	final static public String TABLE = "USER_CODES.CURRENCY";
	final static public boolean ADD_POS_ID = true;
}
