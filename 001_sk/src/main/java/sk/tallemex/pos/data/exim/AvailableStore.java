/*
 * Constants for the USER_CODES.AVAILABLE_STORE table: a single WAREHOUSE_CODE column, with
 * ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class AvailableStore {
	
	public static final String COLUMN = "WAREHOUSE_CODE";
	public static final String TABLE = "USER_CODES.AVAILABLE_STORE";
	public static final boolean ADD_POS_ID = true;

}
