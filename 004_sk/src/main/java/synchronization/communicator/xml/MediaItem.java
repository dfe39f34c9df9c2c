/*
 * Carries a monetary amount and an integer media type code as one paragon item, which XStream
 * writes as a MediaItem element with Amount and MediaType children.
 */
package synchronization.communicator.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.math.BigDecimal;

@XStreamAlias("MediaItem")
public class MediaItem extends ParagonItem {
	
	@XStreamAlias("Amount")
	private BigDecimal amount;
	
	@XStreamAlias("MediaType")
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
