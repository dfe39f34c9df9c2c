/*
 * Stores a paragon item holding an amount and a media type code in its own table. toMessageItem
 * copies both into the matching XML item and passes it to setItemData; the item list it receives
 * plays no part here.
 */
package sk.tallemex.pos.communicator.dao;

import java.util.List;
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
	

	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		sk.tallemex.pos.communication.message.xml.MediaItem item = new sk.tallemex.pos.communication.message.xml.MediaItem();
		item.setAmount(amount);
		item.setMediaType(mediaType);
		return setItemData(item);
	}

}
