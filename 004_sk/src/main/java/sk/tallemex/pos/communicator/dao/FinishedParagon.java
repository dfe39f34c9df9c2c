/*
 * Stores a completed paragon with its number and date in its own table, joined to the paragon
 * tables. toMessage fills in those two fields and leaves the item list and the creation data to
 * setParagonData.
 */
package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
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


	public Message toMessage() {
		sk.tallemex.pos.communication.message.xml.FinishedParagon message = new sk.tallemex.pos.communication.message.xml.FinishedParagon();
		message.setParagonNumber(paragonNumber);
		message.setParagonDate(paragonDate);
		return setParagonData(message);
	}

}
