/*
 * Holds a text-only line of a receipt for XStream XML and adds no fields to ParagonItem. It maps
 * to a DAO MessageItem that carries the text and the paragon, and to a WorkingBillMessageItem that
 * gets the item name, prefix and suffix set by the base class.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import helper.WorkingBillItem;
import helper.WorkingBillMessageItem;

@XStreamAlias("MessageItem")
public class MessageItem extends ParagonItem {
	
	public static final int MESSAGE_MESSAGE_ITEM = 7;

	public int getType() {
		return MESSAGE_MESSAGE_ITEM;
	}
	
	public String toString(){
		
		StringBuilder b = new StringBuilder();
		b.append("--------------------------------");
		b.append("\n");
		b.append("Message Item");
		b.append("\n");
		b.append("Text: " + this.getText());
		b.append("\n");
		b.append("--------------------------------");
		
		return b.toString();
		
	}

	@Override
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(sk.tallemex.pos.communicator.dao.Paragon paragon) {
		sk.tallemex.pos.communicator.dao.MessageItem paragonItem = new sk.tallemex.pos.communicator.dao.MessageItem();
		paragonItem.setParagon(paragon);
		paragonItem.setText(this.getText());
		return paragonItem;
	}
	
	@Override
	public WorkingBillItem toPosHelper() throws Exception{
		WorkingBillMessageItem item = new WorkingBillMessageItem();
		this.setDataToPosHelper(item);
		return item;
	}
	
	@Override
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception {
		// The cast matches the helper created in toPosHelper; no fields beyond the base ones are
		// set here.
		WorkingBillMessageItem messageItem = (WorkingBillMessageItem) item;
		super.setDataToPosHelper(messageItem);
	}

}
