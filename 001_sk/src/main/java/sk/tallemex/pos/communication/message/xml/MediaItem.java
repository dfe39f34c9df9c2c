/*
 * Holds a media line of a receipt for XStream XML, with an amount and an integer media type beside
 * the inherited text fields. Only toCommunicatorDao is overridden, copying amount, media type,
 * text and the paragon into the DAO media item. toPosHelper is inherited from ParagonItem, so the
 * POS helper item is a plain WorkingBillItem carrying text, preline and postline only.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.math.BigDecimal;

@XStreamAlias("MediaItem")
public class MediaItem extends ParagonItem {
	
	/**
	 * Type code returned by getType, after the 5 of DiscountItem and before the 7 of MessageItem.
	 */
	public static final int MESSAGE_MEDIA_ITEM = 6;
	
	@XStreamAlias("Amount")
	private BigDecimal amount;
	
	@XStreamAlias("MediaType")
	private int mediaType;
	
	public BigDecimal getAmount(){
		return this.amount;
	}
	
	public void setAmount(BigDecimal amount){
		this.amount = amount;
	}
	
	public int getMediaType(){
		return this.mediaType;
	}
	
	public void setMediaType(int type){
		this.mediaType = type;
	}

	public int getType(){
		return MESSAGE_MEDIA_ITEM;
	}
	
	@Override
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append("--------------------------------");
		b.append("\n");
		b.append("Media Item");
		b.append("\n");
		b.append("Text: " + this.getText());
		b.append("\n");
		b.append("MediaType: " + this.getMediaType());
		b.append("\n");
		b.append("Amount: " + this.getAmount());
		b.append("\n");
		b.append("--------------------------------");
		
		return b.toString();
	}

	@Override
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(sk.tallemex.pos.communicator.dao.Paragon paragon) {
		sk.tallemex.pos.communicator.dao.MediaItem paragonItem = new sk.tallemex.pos.communicator.dao.MediaItem();
		paragonItem.setAmount(this.getAmount());
		paragonItem.setMediaType(this.getMediaType());
		paragonItem.setParagon(paragon);
		paragonItem.setText(this.getText());
		return paragonItem;
	}
}
