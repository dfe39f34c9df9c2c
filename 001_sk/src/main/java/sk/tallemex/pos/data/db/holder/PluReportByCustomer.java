/*
 * Collects PLU report rows for one customer. The constructor stores the customer details. Each
 * addCommodity call either starts a PluReportCommodity for a new commodity code or adds the row's
 * amounts, prices and discounts to the existing entry. Readers walk getCommoditiesKeySet and fetch
 * each entry with getCommodity. The string getters hand back an empty string where a field is
 * null.
 */
package sk.tallemex.pos.data.db.holder;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sk.tallemex.math.Number;

public class PluReportByCustomer {
	
	private Long customerId;
	private String customerIco;
	private String customerIcDph;
	private String customerName;
	private String customerName1;
	private String customerStreet;
	private String customerPostalCode;
	private String customerCity;
	private String customerTel;
	private String customerFax;
	private String customerCode;
	private String customerDic;
	/**
	 * Keyed by commodity code. TreeMap keeps the keys in natural String order, so when iterating
	 * "B10" comes before "B2".
	 */
	private Map<String, PluReportCommodity> commodities = new TreeMap<String, PluReportCommodity>();

	public PluReportByCustomer(
			Long id, String ico, String name, 
			String name1, String icDph, 
			String street, String postalCode, 
			String city, String tel, 
			String fax, String dic, String code) {
		
		customerId = id;
		customerIco = ico;
		customerName = name;
		customerName1 = name1;
		customerIcDph = icDph;
		customerStreet = street;
		customerPostalCode = postalCode;
		customerCity = city;
		customerTel = tel;
		customerFax = fax;
		customerDic = dic;
		customerCode = code;
		
	}

	/**
	 * The first row for a code fixes its name, unit, VAT and category id. Later rows with the same
	 * code only add to the eight running totals, so a different name or VAT in a later row is
	 * dropped.
	 */
	public void addCommodity(
			String commodityCode, String commodityName, String commodityUnit, Number vat, Number amount, Number price, Number itemDiscount, Number subtotalDiscount, Number shipperAmount, Number shipperPrice, Number shipperItemDiscount, Number shipperSubtotalDiscount, Long categoryId) {

		// commodities without a code are grouped under a placeholder key
		if (commodityCode == null) {
			commodityCode = "???";
		}

		if (commodities.containsKey(commodityCode)) {
			commodities.get(commodityCode).add(amount, price, itemDiscount, subtotalDiscount, shipperAmount, shipperPrice, shipperItemDiscount, shipperSubtotalDiscount);
		} else {
			commodities.put(commodityCode, new PluReportCommodity(commodityCode, commodityName, commodityUnit, vat, amount, price, itemDiscount, subtotalDiscount, shipperAmount, shipperPrice, shipperItemDiscount, shipperSubtotalDiscount, categoryId));
		}

	}

	/**
	 * Returns the map's live key view in sorted order, so removing a key from this set also
	 * removes that commodity.
	 */
	public Set<String> getCommoditiesKeySet() {

		return commodities.keySet();

	}

	public PluReportCommodity getCommodity(String commodityCode) {

		return commodities.get(commodityCode);
		
	}
	
	/**
	 * Unlike the string getters, this returns null when the constructor got a null id.
	 */
	public Long getCustomerId() {
		
		return customerId;
		
	}
	
	/**
	 * Each string getter turns a null field into an empty string, so callers can print or join the
	 * values without null checks.
	 */
	public String getCustomerIco() {
		
		if (customerIco == null) {
			return "";
		}
		
		return customerIco;
		
	}
	
	public String getCustomerName() {
		
		if (customerName == null) {
			return "";
		}
		
		return customerName;
		
	}
	
	public String getCustomerName1() {
		if (customerName1 == null) {
			
			return "";
			
		}
		
		return customerName1;
		
	}
	
	public String getCustomerCity() {
		
		if (customerCity == null) {
			
			return "";
			
		}
			
		return customerCity;
		
	}

	public String getCustomerFax() {
		
		if (customerFax == null) {
			
			return "";
			
		}
			
		return customerFax;
		
	}
	
	public String getCustomerIcDph() {
		
		if (customerIcDph == null) {
			
			return "";
			
		}
			
		return customerIcDph;
		
	}

	public String getCustomerPostalCode() {
		
		if (customerPostalCode == null) {
			
			return "";
			
		}
			
		return customerPostalCode;
		
	}

	public String getCustomerStreet() {
		
		if (customerStreet == null) {
			
			return "";
			
		}
			
		return customerStreet;
		
	}

	public String getCustomerTel() {
		
		if (customerTel == null) {
			
			return "";
			
		}
			
		return customerTel;
		
	}

	public String getCustomerCode() {
		
		if (customerCode == null) {
			
			return "";
			
		}
			
		return customerCode;
		
	}

	public String getCustomerDic() {
		
		if (customerDic == null) {
			
			return "";
			
		}
			
		return customerDic;
		
	}
	
}
