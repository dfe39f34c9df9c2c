/*
 * Holds only constants: two column names, a table name, and ADD_POS_ID set to false.
 */
package sk.tallemex.pos.data.exim;

public class Sequencer {

	final static public String COLUMN = "NAME,SEQUENCE_VALUE";
	final static public String TABLE = "PUBLIC_DATA.SEQUENCER";
	final static public boolean ADD_POS_ID = false;
}
