package sk.tallemex.pos.communicator.dao;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="FINISHED_PARAGON" )
public class FinishedParagon extends Paragon {
	
	@Column( name="PARAGON_NUMBER" )
	private Long paragonNumber;
	
	@Column( name="PARAGON_DATE" )
	private Date paragonDate;

	public Long getParagonNumber() {
		return paragonNumber;
	}

	public void setParagonNumber(Long paragonNumber) {
		this.paragonNumber = paragonNumber;
	}

	public Date getParagonDate() {
		return paragonDate;
	}

	public void setParagonDate(Date paragonDate) {
		this.paragonDate = paragonDate;
	}

}
