/*
 * Identifies a commodity as held in a particular warehouse and batch, together with the VAT rate
 * applied to it and a free-text suffix. Constructors take the VAT either from the commodity or
 * from an explicit argument. The equal* helpers compare one part at a time. equals and hashCode
 * combine commodity, batch, VAT and warehouse, so instances can serve as map keys. The suffix is
 * copied by clone but takes no part in equality.
 */
package holder;

import helper.Commodity;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Warehouse;

public class ConcreteCommodity {
	protected Warehouse warehouse = null;
	protected Commodity commodity = null;
	protected String commodityBatch = "*";
	/**
	 * Not part of equals or hashCode, so two instances that differ only here are equal.
	 */
	protected String sufix = "";
	protected Number vat = Number.ZERO;

	/**
	 * Starts with a new empty Commodity, Warehouse.create() and batch '*', leaving VAT at zero.
	 */
	public ConcreteCommodity() {
		this.commodity = new Commodity();
		this.warehouse = Warehouse.create();
		this.commodityBatch = "*";
	}

	/**
	 * VAT is read from the commodity, so commodity must not be null here.
	 */
	public ConcreteCommodity(Warehouse warehouse, Commodity commodity, String batch) {
		this.warehouse = warehouse;
		this.commodity = commodity;
		this.commodityBatch = batch;
		this.vat = commodity.getVat();
	}

	public ConcreteCommodity(Warehouse warehouse, Commodity commodity, String batch, Number vat ) {
		this.warehouse = warehouse;
		this.commodity = commodity;
		this.commodityBatch = batch;
		this.vat = vat;
	}

	/**
	 * Wraps the amount's commodity in a new Commodity and takes the VAT from that wrapper.
	 */
	public ConcreteCommodity(CommodityAmount commodityAmount) {
		this.warehouse = commodityAmount.getWarehouse();
		this.commodity = new Commodity(commodityAmount.getCommodity());
		this.commodityBatch = commodityAmount.getCommodityBatch();
		this.vat = commodity.getVat();
	}

	/**
	 * Null-safe: true when both sides are null or commodity.equals(c) holds; equalWarehouse and
	 * equalCommodityBatch follow the same rule.
	 */
	public boolean equalCommodity(Commodity c) {
		if (this.commodity == null) {
			if (c != null) {
				return false;
			}
		} else if (!this.commodity.equals(c))
			return false;
		return true;
	}

	public boolean equalWarehouse(Warehouse w) {
		if (this.warehouse == null) {
			if (w != null) {
				return false;
			}
		} else if (!this.warehouse.equals(w))
			return false;
		return true;
	}

	public boolean equalCommodityBatch(String commodityBatch) {
		if (this.commodityBatch == null) {
			if (commodityBatch != null) {
				return false;
			}
		} else if (!this.commodityBatch.equals(commodityBatch)) {
			return false;
		}
		return true;
	}

	public Commodity getCommodity() {
		return this.commodity;
	}

	public String getCommodityBatch() {
		return this.commodityBatch;
	}

	public Warehouse getWarehouse() {
		return this.warehouse;
	}

	public Number getVat() {
		return this.vat;
	}

	public void setSufix(String sufix) {
		this.sufix = sufix;
	}

	public String getSufix() {
		return this.sufix;
	}

	@Override
	public ConcreteCommodity clone() {
		ConcreteCommodity c = new ConcreteCommodity();

		c.commodity = this.commodity;
		c.commodityBatch = this.commodityBatch;
		c.vat = this.vat;
		c.warehouse = this.warehouse;
		c.sufix = this.sufix;

		return c;
	}

	@Override
	public int hashCode() {
		int PRIME = 31;
		int result = 1;
		result = 31 * result
				+ (this.commodity == null ? 0 : this.commodity.hashCode());
		result = 31
				* result
				+ (this.commodityBatch == null ? 0 : this.commodityBatch
						.hashCode());
		result = 31 * result + (this.vat == null ? 0 : this.vat.hashCode());
		result = 31
				* result
				+ (this.warehouse == null ? 0 : this.warehouse
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConcreteCommodity other = (ConcreteCommodity) obj;
		if (this.commodity == null) {
			if (other.commodity != null)
				return false;
		} else if (!this.commodity.equals(other.commodity))
			return false;
		if (this.commodityBatch == null) {
			if (other.commodityBatch != null)
				return false;
		} else if (!this.commodityBatch.equals(other.commodityBatch))
			return false;
		if (this.vat == null) {
			if (other.vat != null)
				return false;
		} else if (!this.vat.equals(other.vat))
			return false;
		if (this.warehouse == null) {
			if (other.warehouse != null)
				return false;
		} else if (!this.warehouse.equals(other.warehouse))
			return false;
		return true;
	}

	/**
	 * This getter and the two below return null when the referenced object is missing instead of
	 * throwing.
	 */
	public String getWarehouseCode() {
		if (this.warehouse == null) {
			return null;
		}
		return this.warehouse.getWarehouseCode();
	}
	public String getCommodityCode() {
		if (this.commodity == null) {
			return null;
		}
		return this.commodity.getCommodityCode();
	}
	public String getCommodityName() {
		if (this.commodity == null) {
			return null;
		}
		return this.commodity.getCommodityName();
	}
}
