/*
 * Holds a discount line of a receipt for XStream XML, with an amount, an integer VAT value and the
 * index of the item it discounts, on top of the text fields of ParagonItem. It converts itself two
 * ways: toCommunicatorDao builds the DAO discount item and resolves the index against the given
 * paragon, while toPosHelper fills a WorkingBillDiscountItem whose unit price with VAT is the
 * amount.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;

import java.math.BigDecimal;

@XStreamAlias("DiscountItem")
public class DiscountItem extends ParagonItem {
	
	/**
	 * Type code returned by getType; MediaItem and MessageItem use 6 and 7.
	 */
	public static final int MESSAGE_DISCOUNT_ITEM = 5;
	
	@XStreamAlias("Amount")
	private BigDecimal amount;
	
	@XStreamAlias("Vat")
	private int vat;
	
	/**
	 * Position of the discounted item, turned into an item object only in toCommunicatorDao.
	 */
	@XStreamAlias("DiscountedItemIndex")
	private int discountedItemIndex;
	
	public BigDecimal getAmount(){
		return this.amount;
	}
	
	public void setAmount(BigDecimal amount){
		this.amount = amount;
	}
	
	public int getDiscountedItemIndex(){
		return this.discountedItemIndex;
	}
	
	public void setDiscountedItemIndex(int discountedItem){
		this.discountedItemIndex = discountedItem;
	}
	
	public int getVat(){
		return this.vat;
	}
	
	public void setVat(int vat){
		this.vat = vat;
	}

	public int getType() {
		return MESSAGE_DISCOUNT_ITEM;
	}
	
	@Override
	public String toString(){
		
		StringBuilder b = new StringBuilder();
		b.append("--------------------------------");
		b.append("\n");
		b.append("Discount Item");
		b.append("\n");
		b.append("DiscountedItemIndex: " + this.getDiscountedItemIndex());
		b.append("\n");
		b.append("Amount: " + this.getAmount());
		b.append("\n");
		b.append("Text: " + this.getText());
		b.append("\n");
		b.append("Vat: " + this.getVat());
		b.append("\n");
		b.append("--------------------------------");
		
		return b.toString();
		
	}

	@Override
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(sk.tallemex.pos.communicator.dao.Paragon paragon) {
		sk.tallemex.pos.communicator.dao.DiscountItem paragonItem = new sk.tallemex.pos.communicator.dao.DiscountItem();
		paragonItem.setAmount(this.getAmount());
		// The index is passed to paragon.getItem, so the paragon must already hold the discounted
		// item when this runs.
		paragonItem.setDiscountedItem(paragon.getItem(this.getDiscountedItemIndex()));
		paragonItem.setParagon(paragon);
		paragonItem.setText(this.getText());
		paragonItem.setVat(this.getVat());
		return paragonItem;
	}
	
	@Override
	public WorkingBillItem toPosHelper() throws Exception{
		WorkingBillDiscountItem item = new WorkingBillDiscountItem();
		this.setDataToPosHelper(item);
		return item;
	}
	
	@Override
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception {
		// The cast holds when called from toPosHelper, which creates a WorkingBillDiscountItem;
		// vat and the item index are not copied to the helper.
		WorkingBillDiscountItem discountItem = (WorkingBillDiscountItem) item;
		super.setDataToPosHelper(discountItem);
		discountItem.setUnitPriceWithVat(new sk.tallemex.math.Number(this.getAmount()));
	}

}
