/*
 * Base receipt line for XStream XML, holding the text and the optional lines printed before and
 * after it. Subclasses override toCommunicatorDao and the toPosHelper and setDataToPosHelper pair:
 * each toPosHelper creates its own helper type, and each setDataToPosHelper calls this version
 * first so the shared fields are filled.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import helper.WorkingBillItem;

@XStreamAlias("ParagonItem")
public class ParagonItem {
	
	@XStreamAlias("Text")
	private String text;
	
	@XStreamAlias("Preline")
	private String preline;
	
	@XStreamAlias("Postline")
	private String postline;
	
	public String getText(){
		return this.text;
	}
	
	public void setText(String text){
		this.text = text;
	}
	
	public String getPostline() {
		return postline;
	}

	public void setPostline(String postline) {
		this.postline = postline;
	}

	public String getPreline() {
		return preline;
	}

	public void setPreline(String preline) {
		this.preline = preline;
	}
	
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(sk.tallemex.pos.communicator.dao.Paragon paragon){
		sk.tallemex.pos.communicator.dao.ParagonItem item = new sk.tallemex.pos.communicator.dao.ParagonItem();
		// Only the text and the paragon reach the DAO item; preline and postline are left out.
		item.setParagon(paragon);
		item.setText(this.getText());
		return item;
	}
	
	public WorkingBillItem toPosHelper() throws Exception{
		WorkingBillItem item = new WorkingBillItem();
		this.setDataToPosHelper(item);
		return item;
	}
	
	/**
	 * Text becomes the item name, preline the message prefix and postline the message suffix, each
	 * passed as it is, null included.
	 */
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception{
		item.setItemName(this.getText());
		item.setMessagePrefix(this.getPreline());
		item.setMessageSufix(this.getPostline());
	}
}
