/*
 * Groups one customer's sold commodities by category name, each group being a PluReportCategory
 * held in a TreeMap, so categories iterate alphabetically. Every value is added as non-shipper, so
 * only the regular totals of the commodity records are filled.
 */
package holder;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityCategory;

public class PluReportCustomer {
	private String customerCode;
	private String customerName;
	private Map<String, PluReportCategory> categories = new TreeMap<String, PluReportCategory>();

	public PluReportCustomer(String customerCode, String customerName) {
		this.customerCode = customerCode;
		this.customerName = customerName;
	}

	public void addCommodity(ConcreteCommodity commodity, Number amount,
			Number price, Number itemDiscount, Number subtotalDiscount) {
		String categoryName = "";

		// commodity.getCommodity() must not be null. Categories with the same name share one
		// group, and the group for commodities without a category holds a null category.
		CommodityCategory category = commodity.getCommodity().getCategory();
		if (category == null) {
			// sorts commodities without a category last
			categoryName = "ZZZZZZZZZZZZZZZZZZZZZZZZZ";
		} else {
			categoryName = category.getName();
		}

		PluReportCategory c = null;
		if (this.categories.containsKey(categoryName)) {
			c = this.categories.get(categoryName);
		} else {
			c = new PluReportCategory(category);
			this.categories.put(categoryName, c);
		}

		c.addCommodity(commodity, amount, price, itemDiscount,
				subtotalDiscount, false);
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller alter this report.
	 */
	public Map<String, PluReportCategory> getCategories() {
		return this.categories;
	}

	public Set<String> getCategoriesKeySet() {
		return this.categories.keySet();
	}

	public PluReportCategory getCategory(String categoryName) {
		return this.categories.get(categoryName);
	}

	public String getCustomerCode() {
		return this.customerCode;
	}

	public String getCustomerName() {
		return this.customerName;
	}
}
