/*
 * Maps one row of the USER_CODES.AGE_TABLE table to an age and an age id. The values are read from
 * a ResultSet or filled through the CSV column annotations.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "992")
public class AgeTable {
	
	public static final String COLUMN = "AGE,ID,AGE_ID";
	public static final String TABLE = "USER_CODES.AGE_TABLE";
	public static final boolean ADD_POS_ID = true;
	
	/**
	 * Reads only the age and age_id columns. The ID column named in COLUMN is not read.
	 */
	public static AgeTable createAgeTable(ResultSet rs) throws SQLException {
		
		AgeTable age = new AgeTable();
		age.setAge(rs.getInt("age"));
		age.setAgeId(rs.getInt("age_id"));
			
		return age;
		
	}

	/**
	 * The defaults of 0 and 1 stay in place when no value is set.
	 */
	@Column(ColumnIndex = 0)
	private Integer age = 0;
    @Column(ColumnIndex = 1)
	private Integer ageId = 1;
	
	public Integer getAge() {
		return age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public Integer getAgeId() {
		return ageId;
	}
	public void setAgeId(Integer ageId) {
		this.ageId = ageId;
	}
	
}
