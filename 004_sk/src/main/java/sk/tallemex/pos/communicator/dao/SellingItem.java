/*
 * Persists one selling line of a paragon as a JPA entity in table PARAGON_ITEM_SELLING and turns
 * it into the XML message form. The setters fill the fields, and toMessageItem then copies them
 * into a new message item.
 */
package sk.tallemex.pos.communicator.dao;

import java.util.List;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="PARAGON_ITEM_SELLING" )
public class SellingItem extends ParagonItem {

	@Column( name="ACTION_TYPE" )
	private int actionType;

	@Column( name="WAREHOUSE_CODE" )
	private String warehouseCode;

	@Column( name="COMMODITY_CODE" )
	private String commodityCode;

	@Column( name="UNIT_PRICE" )
	private BigDecimal unitPrice;

	@Column( name="AMOUNT" )
	private BigDecimal amount;

	/**
	 * Stored as given; nothing here derives it from unitPrice and amount.
	 */
	@Column( name="TOTAL_PRICE" )
	private BigDecimal totalPrice;

	@Column( name="VAT" )
	private int vat;

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setVat(int vat) {
		this.vat = vat;
	}


	public sk.tallemex.pos.communication.message.xml.ParagonItem toMessageItem(List<ParagonItem> items) {
		// The message classes share the simple names SellingItem and ParagonItem with this
		// package, so they must be written fully qualified.
		sk.tallemex.pos.communication.message.xml.SellingItem item = new sk.tallemex.pos.communication.message.xml.SellingItem();
		item.setActionType(actionType);
		item.setWarehouseCode(warehouseCode);
		item.setCommodityCode(commodityCode);
		item.setUnitPrice(unitPrice);
		item.setAmount(amount);
		item.setTotalPrice(totalPrice);
		item.setVat(vat);
		// The inherited setItemData runs last, and callers receive its result rather than the item
		// itself.
		return setItemData(item);
	}

}
