/*
 * Holds only constants: five comma-separated column names, a schema-qualified table name, and
 * ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class InStoreMarkingCode {

	final static public String COLUMN = "FUNCTION_CODE,WEIGHT_FIELD,CHECK_DIGIT,WEIGHT_PRECISION,SPECIAL_ACTION";
	final static public String TABLE = "USER_CODES.IN_STORE_MARKING_CODE";
	final static public boolean ADD_POS_ID = true;
}
