/*
 * A subtotal line of a receipt, XStream-mapped with a Value amount, that converts either to a
 * communicator DAO tied to a given Paragon or to a POS working-bill subtotal item. Both
 * conversions carry the text inherited from ParagonItem, and the value travels unchanged.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import helper.WorkingBillItem;
import helper.WorkingBillSubTotalItem;

import java.math.BigDecimal;

@XStreamAlias("SubtotalItem")
public class SubtotalItem extends ParagonItem {
	
	public static final int MESSAGE_SUBTOTAL_ITEM = 8;

	@XStreamAlias("Value")
	private BigDecimal value;
	
	/**
	 * @return the value
	 */
	public BigDecimal getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public int getType() {
		return MESSAGE_SUBTOTAL_ITEM;
	}

	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder();
		xml.append("--------------------------------");
		xml.append("\n");
		xml.append("Subtotal Item");
		xml.append("\n");
		xml.append("Text: " + getText());		
		xml.append("\n");
		xml.append("Value: " + getValue());		
		xml.append("\n");
		xml.append("--------------------------------");		
		return xml.toString();
	}
	
	@Override
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(
			sk.tallemex.pos.communicator.dao.Paragon paragon) {		
		sk.tallemex.pos.communicator.dao.SubtotalItem dao = new sk.tallemex.pos.communicator.dao.SubtotalItem();
		// The DAO keeps a reference to the owning paragon supplied by the caller.
		dao.setParagon(paragon);
		dao.setText(getText());
		dao.setValue(getValue());
		return dao;
	}
	
	@Override
	public WorkingBillItem toPosHelper() throws Exception {
		WorkingBillSubTotalItem item = new WorkingBillSubTotalItem();
		setDataToPosHelper(item);
		return item;
	}

	@Override
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception {		
		WorkingBillSubTotalItem wItem = (WorkingBillSubTotalItem)item;
		// The parent fills the shared fields first; the subtotal value then becomes the unit price
		// with VAT, wrapped in the math Number type.
		super.setDataToPosHelper(wItem);
		wItem.setUnitPriceWithVat(new sk.tallemex.math.Number(getValue()));
		
	}

}
