/*
 * Collects report totals for the commodities of one category, keyed by commodity code in a
 * TreeMap, so the key set iterates in code order. addCommodity creates a PluReportCommodity the
 * first time a code appears and adds to it after that.
 */
package holder;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityCategory;

public class PluReportCategory {
	private CommodityCategory category;
	private Map<String, PluReportCommodity> commodities = new TreeMap<String, PluReportCommodity>();

	public PluReportCategory(CommodityCategory category) {
		this.category = category;
	}

	/**
	 * Keying by code alone merges entries for the same commodity from different warehouses or
	 * batches, and the first ConcreteCommodity seen is the one kept. A null code fails, because
	 * the TreeMap uses natural ordering.
	 */
	public void addCommodity(ConcreteCommodity commodity, Number amount,
			Number price, Number itemDiscount, Number subtotalDiscount,
			boolean shipper) {
		String commodityCode = commodity.getCommodityCode();
		if (this.commodities.containsKey(commodityCode))
			this.commodities.get(commodityCode).add(
					amount, price, itemDiscount, subtotalDiscount, shipper);
		else
			this.commodities.put(commodityCode, new PluReportCommodity(
					commodity, amount, price, itemDiscount, subtotalDiscount,
					shipper));
	}

	public CommodityCategory getCategory() {
		return this.category;
	}

	public Set<String> getCommoditiesKeySet() {
		return this.commodities.keySet();
	}

	public PluReportCommodity getCommodity(String commodityCode) {
		return this.commodities.get(commodityCode);
	}
}
