package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.math.BigDecimal;

import sk.tallemex.pos.communicator.dao.Synchronization;

@XStreamAlias(value = "RelativeCommodityAmount")
public class AbsoluteCommodityAmount extends Message {

	/**
	 * Must stay equal to Message.MESSAGE_ABSOLUTE_COMMODITY_AMOUNT, because getType returns this
	 * value.
	 */
	public static final int MESSAGE_ABSOLUTE_COMMODITY_AMOUNT = 2;

	/**
	 * absolute amount of comodity. overwirtes previous value
	 */
	@XStreamAlias(value = "Amount")
	private BigDecimal amount;

	/**
	 * commodity code
	 */
	@XStreamAlias(value = "CommodityCode")
	private String commodityCode;

	/**
	 * warehouse code
	 */
	@XStreamAlias(value = "WarehouseCode")
	private String warehouseCode;

	/**
	 * get commodity code
	 * 
	 * @return commodity code
	 */
	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 * set commodity code
	 * 
	 * @param commodityCode
	 *            commodity code
	 */
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	/**
	 * get warehouse code
	 * 
	 * @return warehouse code
	 */
	public String getWarehouseCode() {
		return warehouseCode;
	}

	/**
	 * set warehouse code
	 * 
	 * @param warehouseCode
	 *            warehouse code
	 */
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	/**
	 * get absolute amount of commodity
	 * 
	 * @return amount
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * set amount of commodity
	 * 
	 * @param amount
	 *            amount of commodity
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * get type of message
	 * 
	 * @return
	 */
	@Override
	public int getType() {
		return MESSAGE_ABSOLUTE_COMMODITY_AMOUNT;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------");
		sb.append("\n");
		sb.append("Amount changed absolutely");
		sb.append("\n");
		sb.append("Warehouse: " + this.getWarehouseCode());
		sb.append("\n");
		sb.append("Commodity: " + this.getCommodityCode());
		sb.append("\n");
		sb.append("Amount: " + this.getAmount());
		sb.append("\n");
		sb.append("--------------------------------");

		return sb.toString();
	}

	@Override
	public Synchronization toCommunicatorDao(long posId) {
		sk.tallemex.pos.communicator.dao.AbsoluteCommodityAmount dao = new sk.tallemex.pos.communicator.dao.AbsoluteCommodityAmount();
		dao.setAmount(getAmount());
		dao.setCommodityCode(getCommodityCode());
		dao.setCreationPosId(getMessageCreationPosId());
		dao.setPosId(posId);
		dao.setTime(getMessageCreationTime());
		dao.setWarehouseCode(getWarehouseCode());

		return dao;

	}

	@Override
	public Object toPosHelper() {
		return null;
	}

}
