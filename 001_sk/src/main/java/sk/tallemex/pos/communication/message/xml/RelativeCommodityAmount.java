package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.math.BigDecimal;

import sk.tallemex.pos.communicator.dao.Synchronization;

@XStreamAlias(value = "RelativeCommodityAmount")
public class RelativeCommodityAmount extends Message {
	/**
	 * Must match Message.MESSAGE_RELATIVE_COMMODITY_AMOUNT, because getType returns this value.
	 */
	public static final int MESSAGE_RELATIVE_COMMODITY_AMOUNT = 1;

	/**
	 * added blocked amount, can be negative or positive
	 */
	@XStreamAlias(value = "DeltaAmountBlocked")
	private BigDecimal deltaAmountBlocked;

	/**
	 * added amount of commodity, can be negative or positive
	 */
	@XStreamAlias(value = "DeltaAmount")
	private BigDecimal deltaAmount;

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
	 * 
	 * get comodity code
	 * 
	 * @return code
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
	 * get delta amount
	 * 
	 * @return delta amount
	 */
	public BigDecimal getDeltaAmount() {
		return deltaAmount;
	}

	/**
	 * set delta (can be negative or positive value)
	 * 
	 * @param deltaAmount
	 *            delta amount (kg or pcs)
	 */
	public void setDeltaAmount(BigDecimal deltaAmount) {
		this.deltaAmount = deltaAmount;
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
	 * Signed change of the blocked amount. May be null; toString prints null as 0.
	 */
	public BigDecimal getDeltaAmountBlocked() {
		return deltaAmountBlocked;
	}

	
	public void setDeltaAmountBlocked(BigDecimal deltaAmountBlocked) {
		this.deltaAmountBlocked = deltaAmountBlocked;
	}

	/**
	 * get type of message
	 */
	@Override
	public int getType() {
		return MESSAGE_RELATIVE_COMMODITY_AMOUNT;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null deltas print as 0, but the fields themselves stay null. For example, deltaAmount
		// -2.5 with deltaAmountBlocked null prints "Amount: -2.5" and "Amount blocked: 0".
		BigDecimal d = BigDecimal.ZERO;
		BigDecimal db = BigDecimal.ZERO;
		if (getDeltaAmount() != null) {
			d = getDeltaAmount();
		}
		if (getDeltaAmountBlocked()!= null) {
			db = getDeltaAmountBlocked();
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------");
		sb.append("\n");
		sb.append("Amount changed relatively");
		sb.append("\n");
		sb.append("Warehouse: " + this.getWarehouseCode());
		sb.append("\n");
		sb.append("Commodity: " + this.getCommodityCode());
		sb.append("\n");
		sb.append("Amount: " + d);
		sb.append("\n");
		sb.append("Amount blocked: " + db);
		sb.append("\n");
		sb.append("--------------------------------");

		return sb.toString();
	}

	@Override
	public Synchronization toCommunicatorDao(long posId) {
		sk.tallemex.pos.communicator.dao.RelativeCommodityAmount dao = new sk.tallemex.pos.communicator.dao.RelativeCommodityAmount();
		dao.setCommodityCode(getCommodityCode());
		dao.setCreationPosId(getMessageCreationPosId());
		dao.setDeltaAmount(getDeltaAmount());
		dao.setDeltaAmountBlocked(getDeltaAmountBlocked());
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
