/*
 * Holds only constants: nine column names, among them a base price column and five numbered price
 * columns, plus a table name and ADD_POS_ID set to true.
 */
package sk.tallemex.pos.data.exim;

public class Package {

	final static public String COLUMN = "PACKAGE_LEVEL,AMOUNT,UNIT_PRICE_WITH_VAT,UNIT_PRICE_WITH_VAT_1,UNIT_PRICE_WITH_VAT_2,UNIT_PRICE_WITH_VAT_3,UNIT_PRICE_WITH_VAT_4,UNIT_PRICE_WITH_VAT_5,COMMODITY_CODE";
	final static public String TABLE = "USER_CODES.PACKAGE";
	final static public boolean ADD_POS_ID = true;
}
