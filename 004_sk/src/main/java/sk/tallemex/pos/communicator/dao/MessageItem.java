/*
 * Stores a paragon item with no columns of its own; its message item carries only what setItemData
 * puts in.
 */
package sk.tallemex.pos.communicator.dao;

import java.util.List;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_MESSAGE" )
public class MessageItem extends ParagonItem {


	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		return setItemData(new sk.tallemex.pos.communication.message.xml.MessageItem());
	}

}
