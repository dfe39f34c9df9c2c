package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table( name="SYNCHRONIZATION" )
@Inheritance( strategy=InheritanceType.JOINED )
public abstract class Synchronization {
	
	@Id
	@GeneratedValue
	@Column( name="ID" )
	private Long id;
	
	@Column( name="POS_ID" ) // id mobilnej jednotky, kde bol zaznam vytvoreny
	private long posId;
	
	@Column( name="CREATION_TIME" )
	private Timestamp time = new Timestamp(System.currentTimeMillis());
	
	@Column( name="CREATION_POS_ID" ) // id mobilnej jednotky, ktora zapisala zaznam do DB 
	private long creationPosId;
	
	public Synchronization() {

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getPosId() {
		return posId;
	}

	public void setPosId(long posId) {
		this.posId = posId;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public long getCreationPosId() {
		return creationPosId;
	}

	public void setCreationPosId(long posId) {
		this.creationPosId = posId;
	}


	/**
	 * The message this record was stored from, as the communicator sends it on to its server.
	 */
	public abstract Message toMessage();

	protected Message setMessageData(Message message) {
		message.setMessageCreationPosId(creationPosId);
		message.setMessageCreationTime(time);
		return message;
	}

}
