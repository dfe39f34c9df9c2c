/*
 * Stores an absolute commodity amount for one warehouse as a synchronization record in its own
 * table, joined to the base table. toMessage copies the commodity code, warehouse code and amount
 * into the XML message class of the same name. It then lets setMessageData add the creation time
 * and creation posId; Client sends the result and deletes the record once it is acknowledged.
 */
package sk.tallemex.pos.communicator.dao;

import sk.tallemex.pos.communication.message.xml.Message;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table( name="ABSOLUTE_COMMODITY_AMOUNT" )
public class AbsoluteCommodityAmount extends Synchronization {

	@Column( name="AMOUNT" )
	private BigDecimal amount;
	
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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}
	

	public Message toMessage() {
		sk.tallemex.pos.communication.message.xml.AbsoluteCommodityAmount message = new sk.tallemex.pos.communication.message.xml.AbsoluteCommodityAmount();
		message.setCommodityCode(commodityCode);
		message.setWarehouseCode(warehouseCode);
		message.setAmount(amount);
		return setMessageData(message);
	}

}
