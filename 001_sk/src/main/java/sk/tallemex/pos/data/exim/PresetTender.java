/*
 * Holds only constants: four column names, a table name, and ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class PresetTender {

	final static public String COLUMN = "ID,CODE,AMOUNT,PAYMENT_TYPE_ID";
	final static public String TABLE = "USER_CODES.PRESET_TENDER";
	final static public boolean ADD_POS_ID = false;
}
