/*
 * Collects PLU report rows for one category into PluReportCommodity totals keyed by commodity
 * code. It works like the per-customer holder, but every commodity gets this category's id.
 */
package sk.tallemex.pos.data.db.holder;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sk.tallemex.math.Number;

public class PluReportCategory {
	
	private long categoryId;
	private String categoryCode;
	private String categoryName;
	private Map<String, PluReportCommodity> commodities = new TreeMap<String, PluReportCommodity>();

	public PluReportCategory(long id, String code, String name) {
		
		categoryId = id;
		categoryCode = code;
		categoryName = name;

	}

	/**
	 * commodityCode must not be null. No placeholder is put in its place here, and a TreeMap with
	 * natural ordering rejects a null key with a NullPointerException. A repeated code only adds
	 * to the existing totals.
	 */
	public void addCommodity(
			String commodityCode, String commodityName, String commodityUnit, Number vat, Number amount, Number price, Number itemDiscount, Number subtotalDiscount, Number shipperAmount, Number shipperPrice, Number shipperItemDiscount, Number shipperSubtotalDiscount) {

		if (commodities.containsKey(commodityCode)) {
			commodities.get(commodityCode).add(amount, price, itemDiscount, subtotalDiscount, shipperAmount, shipperPrice, shipperItemDiscount, shipperSubtotalDiscount);
		} else {
			commodities.put(commodityCode, new PluReportCommodity(commodityCode, commodityName, commodityUnit, vat, amount, price, itemDiscount, subtotalDiscount, shipperAmount, shipperPrice, shipperItemDiscount, shipperSubtotalDiscount, categoryId));
		}

	}

	public Set<String> getCommoditiesKeySet() {

		return commodities.keySet();

	}

	public PluReportCommodity getCommodity(String commodityCode) {

		return commodities.get(commodityCode);
		
	}
	
	public long getCategoryId() {
		
		return categoryId;
		
	}
	
	/**
	 * The code and name are returned as stored and may be null.
	 */
	public String getCategoryCode() {
		
		return categoryCode;
		
	}
	
	public String getCategoryName() {
		
		return categoryName;
		
	}
	
}
