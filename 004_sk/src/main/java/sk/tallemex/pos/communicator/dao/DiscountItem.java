/*
 * Stores a discount line of a paragon, with its amount, its VAT value and a one-to-one link to the
 * item it discounts.
 */
package sk.tallemex.pos.communicator.dao;

import java.util.List;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_DISCOUNT" )
public class DiscountItem extends ParagonItem {
	
	@Column( name="AMOUNT" )
	private BigDecimal amount;
	
	@Column( name="VAT" )
	private int vat;
	
	@OneToOne
	@JoinColumn( name="PARAGON_ITEM_ID" )
	private ParagonItem discountedItem;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public ParagonItem getDiscountedItem() {
		return discountedItem;
	}

	public void setDiscountedItem(ParagonItem discountedItem) {
		this.discountedItem = discountedItem;
	}

	public int getVat() {
		return vat;
	}

	public void setVat(int vat) {
		this.vat = vat;
	}
	

	/**
	 * The linked item is sent as its position in the paragon's item list, found with indexOf. A
	 * discount on the third item gives 2, and an item missing from the list gives -1.
	 */
	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		sk.tallemex.pos.communication.message.xml.DiscountItem item = new sk.tallemex.pos.communication.message.xml.DiscountItem();
		item.setAmount(amount);
		item.setVat(vat);
		item.setDiscountedItemIndex(items.indexOf(discountedItem));
		return setItemData(item);
	}

}
