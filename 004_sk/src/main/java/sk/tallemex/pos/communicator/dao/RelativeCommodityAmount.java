/*
 * Holds two delta values, one for the amount and one for the blocked amount, for one commodity
 * code and warehouse code. It is stored as a synchronization record in its own table joined to the
 * base table, and both deltas are kept and sent exactly as given. toMessage copies the two codes
 * and both deltas into the XML message class of the same name. setMessageData then adds the
 * creation time and the creation posId.
 */
package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="RELATIVE_COMMODITY_AMOUNT" )
public class RelativeCommodityAmount extends Synchronization {
	
	@Column( name="DELTA_AMOUNT_BLOCKED" )
	private BigDecimal deltaAmountBlocked;
	
	@Column( name="DELTA_AMOUNT" )
	private BigDecimal deltaAmount;
	
	@Column( name="COMMODITY_CODE" )
	private String commodityCode;
	
	@Column( name="WAREHOUSE_CODE" )
	private String warehouseCode;

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}


	public BigDecimal getDeltaAmount() {
		return deltaAmount;
	}

	public void setDeltaAmount(BigDecimal deltaAmount) {
		this.deltaAmount = deltaAmount;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public BigDecimal getDeltaAmountBlocked() {
		return deltaAmountBlocked;
	}

	public void setDeltaAmountBlocked(BigDecimal deltaAmountBlocked) {
		this.deltaAmountBlocked = deltaAmountBlocked;
	}
	

	public Message toMessage() {
		sk.tallemex.pos.communication.message.xml.RelativeCommodityAmount message = new sk.tallemex.pos.communication.message.xml.RelativeCommodityAmount();
		message.setCommodityCode(commodityCode);
		message.setWarehouseCode(warehouseCode);
		message.setDeltaAmount(deltaAmount);
		message.setDeltaAmountBlocked(deltaAmountBlocked);
		return setMessageData(message);
	}

}
