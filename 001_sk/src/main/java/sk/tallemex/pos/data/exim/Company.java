/*
 * Holds only constants: sixteen comma-separated column names, a schema-qualified table name, and
 * ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class Company {
	
	final static public String COLUMN = "NAME,ADDRESS_1,ADDRESS_2,ICO,CITY,POSTAL_CODE,COUNTRY,BANK_NAME,ACCOUNT_NUMBER,IBAN,TELEPHONE,FAX,DIC,ICDPH,DELETED,ID";
	final static public String TABLE = "PUBLIC_DATA.COMPANY";
	final static public boolean ADD_POS_ID = false;
}
