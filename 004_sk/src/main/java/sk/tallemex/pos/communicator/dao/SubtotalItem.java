/*
 * Persists a subtotal line of a paragon in table PARAGON_ITEM_SUBTOTAL and converts it to the XML
 * message model: a new message SubtotalItem gets the stored amount, then the inherited setItemData
 * completes it and returns it.
 */
package sk.tallemex.pos.communicator.dao;

import java.util.List;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_SUBTOTAL" )
public class SubtotalItem extends ParagonItem {

	@Column( name="SUBTOTAL_VALUE" )
	private BigDecimal value;

	public void setValue(BigDecimal value) {
		this.value = value;
	}


	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		sk.tallemex.pos.communication.message.xml.SubtotalItem item = new sk.tallemex.pos.communication.message.xml.SubtotalItem();
		item.setValue(value);
		return setItemData(item);
	}

}
