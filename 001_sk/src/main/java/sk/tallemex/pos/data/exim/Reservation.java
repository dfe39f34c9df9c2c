/*
 * Holds only constants: five comma-separated column names, a table name, and ADD_POS_ID set to
 * true.
 */
package sk.tallemex.pos.data.exim;

public class Reservation {

	final static public String COLUMN = "CUSTOMER_ID,RESERVATION_ID,ID,DEPOSIT,DELETED";
	final static public String TABLE = "WAREHOUSE.RESERVATION";
	final static public boolean ADD_POS_ID = true;
}
