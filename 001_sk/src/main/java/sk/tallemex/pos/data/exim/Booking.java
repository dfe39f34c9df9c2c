/*
 * Constants naming the WAREHOUSE.BOOKING table, its six columns and an ADD_POS_ID flag of true.
 */
package sk.tallemex.pos.data.exim;

public class Booking {
	
	public static final String COLUMN = "CUSTOMER_ID,BOOKING_ID,ID,DEPOSIT,CREATION_DATE,DELETED";
    public static final String TABLE = "WAREHOUSE.BOOKING";
    public static final boolean ADD_POS_ID = true;

}
