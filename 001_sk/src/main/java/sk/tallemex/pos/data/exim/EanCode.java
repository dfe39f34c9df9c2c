/*
 * Holds only constants: three column names, a table name, and ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class EanCode {

	final static public String COLUMN = "EAN_CODE,PACKAGE_LEVEL,COMMODITY_CODE";
	final static public String TABLE = "USER_CODES.EAN_CODE";
	final static public boolean ADD_POS_ID = true;
}
