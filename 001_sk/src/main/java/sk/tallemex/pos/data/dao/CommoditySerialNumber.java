/*
 * Holds one serial number recorded for a commodity in a warehouse and batch, and lazily loads the
 * matching CommodityAmount through its three-argument open. Changing any of the three key fields
 * closes and drops that cached amount, and close releases it before handing this object to the
 * database controller.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;
import java.util.logging.Logger;

public class CommoditySerialNumber {

	static Logger logger = Logger.getLogger(CommoditySerialNumber.class.toString());
	private String commodityCode = null;
	private String warehouseCode = null;
	/**
	 * Batch starts null here, unlike the "*" default in CommodityAmount, so getCommodityAmount
	 * passes null unless a batch is set.
	 */
	private String commodityBatch = null;
	private String serialNumber = "";
	private CommodityAmount refCommodityAmount = null;

	public static CommoditySerialNumber create() {
		return new CommoditySerialNumber();
	}

	public static CommoditySerialNumber open(String commodityCode, String warehouseCode, String commodityBatch, String serialNumber) {
		return sk.tallemex.pos.data.db.controller.CommoditySerialNumber.open(commodityCode, warehouseCode, commodityBatch, serialNumber);
	}

	public void close() {
		if (this.refCommodityAmount != null) {
			this.refCommodityAmount.close();
			this.refCommodityAmount = null;
		}
		sk.tallemex.pos.data.db.controller.CommoditySerialNumber.close(this);
	}

	public CommoditySerialNumber save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.CommoditySerialNumber.save(this);
	}

	public CommodityAmount getCommodityAmount() {
		// Loaded on first call and cached; a null result is not cached, so the next call queries
		// again.
		if (this.refCommodityAmount == null) {
			this.refCommodityAmount = CommodityAmount.open(this.commodityCode, this.warehouseCode, this.commodityBatch);
		}
		return this.refCommodityAmount;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		// The cache is closed when the old value is null or differs, e.g. "A" to "B" closes it
		// while "A" to "A" keeps it; the two setters below follow the same rule. Changing the
		// serial number never touches the cache.
		if ((this.commodityCode == null || !this.commodityCode.equals(commodityCode)) && refCommodityAmount != null) {
			refCommodityAmount.close();
			this.refCommodityAmount = null;
		}
		this.commodityCode = commodityCode;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		if ((this.warehouseCode == null || !this.warehouseCode.equals(warehouseCode)) && refCommodityAmount != null) {
			refCommodityAmount.close();
			this.refCommodityAmount = null;
		}
		this.warehouseCode = warehouseCode;
	}

	public String getCommodityBatch() {
		return commodityBatch;
	}

	public void setCommodityBatch(String commodityBatch) {
		if ((this.commodityBatch == null || !this.commodityBatch.equals(commodityBatch)) && refCommodityAmount != null) {
			refCommodityAmount.close();
			this.refCommodityAmount = null;
		}
		this.commodityBatch = commodityBatch;
	}

}
