package sk.tallemex.pos.communicator.dao;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_MEDIA" )
public class MediaItem extends ParagonItem{
	
	@Column( name="AMOUNT" )
	private BigDecimal amount;
	
	@Column( name="MEDIA_TYPE" )
	private int mediaType;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	
}
