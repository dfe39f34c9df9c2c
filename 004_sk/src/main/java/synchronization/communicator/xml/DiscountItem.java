/*
 * Holds a discount entry of a paragon, made of an amount, an integer VAT value and an integer item
 * index, for XStream to write under the aliases shown when Paragon.toXML serializes it.
 */
package synchronization.communicator.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.math.BigDecimal;

@XStreamAlias("DiscountItem")
public class DiscountItem extends ParagonItem {

	@XStreamAlias("Amount")
	private BigDecimal amount;
	
	@XStreamAlias("Vat")
	private int vat;
	
	/**
	 * A plain int, so an index that was never set is written as 0 rather than left out.
	 */
	@XStreamAlias("DiscountedItemIndex")
	private int discountedItemIndex;
	
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getDiscountedItemIndex() {
		return discountedItemIndex;
	}

	public void setDiscountedItemIndex(int discountedItemIndex) {
		this.discountedItemIndex = discountedItemIndex;
	}

	public int getVat() {
		return vat;
	}

	public void setVat(int vat) {
		this.vat = vat;
	}

	
}
