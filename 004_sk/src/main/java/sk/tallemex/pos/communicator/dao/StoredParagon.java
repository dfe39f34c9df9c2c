package sk.tallemex.pos.communicator.dao;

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
	
}
