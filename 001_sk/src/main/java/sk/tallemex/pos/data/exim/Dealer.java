/*
 * Holds only constants: four column names, a table name, and ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class Dealer {

	final static public String COLUMN = "ID,DEALER_CODE,DEALER_NAME,DELETED";
	final static public String TABLE = "USER_CODES.DEALER";
	final static public boolean ADD_POS_ID = true;
}
