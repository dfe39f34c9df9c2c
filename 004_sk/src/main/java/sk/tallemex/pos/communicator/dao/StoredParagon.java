/*
 * Stores a paragon under a table code and a numeric subtable code in its own table, joined to the
 * paragon tables. toMessage sets the table and subtable on the XML message, then setParagonData
 * adds every item in list order and the creation data.
 */
package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="STORED_PARAGON" )
public class StoredParagon extends Paragon {
	
	@Column( name="TABLE_CODE" )
	private String tableCode;
	
	@Column( name="SUBTABLE_CODE" )
	private int subtableCode;

	public int getSubtableCode() {
		return subtableCode;
	}

	public void setSubtableCode(int subtableCode) {
		this.subtableCode = subtableCode;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	

	public Message toMessage() {
		sk.tallemex.pos.communication.message.xml.StoredParagon message = new sk.tallemex.pos.communication.message.xml.StoredParagon();
		message.setTable(tableCode);
		message.setSubTable(subtableCode);
		return setParagonData(message);
	}

}
