/*
 * Stores one packaging level of a commodity: how many units it holds and a base plus five numbered
 * unit prices with VAT. Each method only copies values in or out, with no validation.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;

/**
 * Sluzi na ulozenie balenia tovaru
 * 
 *
 */
public class CommodityPackage {

	private String commodityCode = null;
	private Long posId = null;
	/**
	 * Null until set; CommodityEan carries the same kind of level value.
	 */
	private Integer packageLevel = null;
	/**
	 * Amount defaults to one and all prices to null when the no-argument constructor is used.
	 */
	private Number amount = Number.ONE;
	/**
	 * A null price is stored as is; nothing here falls back from a numbered tier to the base
	 * price.
	 */
	private Number unitPriceWithVat = null;
	private Number unitPriceWithVat1 = null;
	private Number unitPriceWithVat2 = null;
	private Number unitPriceWithVat3 = null;
	private Number unitPriceWithVat4 = null;
	private Number unitPriceWithVat5 = null;

	public CommodityPackage() {
		super();
	}

	/**
	 * Arguments go posId, commodityCode, packageLevel, amount, the base price, then tiers 1 to 5,
	 * unlike CommodityEan which takes the ean first. Each is assigned as given, so passing null
	 * for amount replaces the default of one with null.
	 */
	public CommodityPackage(Long posId, String commodityCode, Integer packageLevel, Number amount, Number unitPriceWithVat, Number unitPriceWithVat1, Number unitPriceWithVat2, Number unitPriceWithVat3, Number unitPriceWithVat4, Number unitPriceWithVat5) {
		this.posId = posId;
		this.commodityCode = commodityCode;
		this.packageLevel = packageLevel;
		this.amount = amount;
		this.unitPriceWithVat = unitPriceWithVat;
		this.unitPriceWithVat1 = unitPriceWithVat1;
		this.unitPriceWithVat2 = unitPriceWithVat2;
		this.unitPriceWithVat3 = unitPriceWithVat3;
		this.unitPriceWithVat4 = unitPriceWithVat4;
		this.unitPriceWithVat5 = unitPriceWithVat5;

	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public Integer getPackageLevel() {
		return packageLevel;
	}

	public void setPackageLevel(Integer packageLevel) {
		this.packageLevel = packageLevel;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}

	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}

	public void setUnitPriceWithVat(Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	public Number getUnitPriceWithVat1() {
		return unitPriceWithVat1;
	}

	public void setUnitPriceWithVat1(Number unitPriceWithVat1) {
		this.unitPriceWithVat1 = unitPriceWithVat1;
	}

	public Number getUnitPriceWithVat2() {
		return unitPriceWithVat2;
	}

	public void setUnitPriceWithVat2(Number unitPriceWithVat2) {
		this.unitPriceWithVat2 = unitPriceWithVat2;
	}

	public Number getUnitPriceWithVat3() {
		return unitPriceWithVat3;
	}

	public void setUnitPriceWithVat3(Number unitPriceWithVat3) {
		this.unitPriceWithVat3 = unitPriceWithVat3;
	}

	public Number getUnitPriceWithVat4() {
		return unitPriceWithVat4;
	}

	public void setUnitPriceWithVat4(Number unitPriceWithVat4) {
		this.unitPriceWithVat4 = unitPriceWithVat4;
	}

	public Number getUnitPriceWithVat5() {
		return unitPriceWithVat5;
	}

	public void setUnitPriceWithVat5(Number unitPriceWithVat5) {
		this.unitPriceWithVat5 = unitPriceWithVat5;
	}

}
