/*
 * Holds only constants: two column names, a table name, and ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class RelUserUserrole {

	final static public String COLUMN = "USER_ID,USER_ROLE_ID";
	final static public String TABLE = "USER_CODES.REL_USER_USERROLE";
	final static public boolean ADD_POS_ID = false;
}
