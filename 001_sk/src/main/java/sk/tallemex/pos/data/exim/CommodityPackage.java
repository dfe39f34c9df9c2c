/*
 * Copies one package-level row of a commodity into a bean tagged for CSV mapping: an amount plus a
 * unit price with VAT and five numbered price levels. The static factory fills all nine fields
 * from named result-set columns. It reads every number through getNumberFromDouble rather than the
 * float route CommodityAmount uses. The pair of commodity code and package level also appears in
 * CommodityEan, which holds the EAN codes per level.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "998")
public class CommodityPackage {

	/**
	 * Every field is overwritten here, so the Number.ONE and null defaults matter only for
	 * instances made with new.
	 */
	public static CommodityPackage createPackage(ResultSet rs) throws SQLException
	{
		CommodityPackage pack = new CommodityPackage();
		pack.setPackageLevel(rs.getInt("package_level"));
		pack.setCommodityCode(rs.getString("commodity_code"));
		pack.setAmount(rs.getNumberFromDouble("amount"));
		pack.setUnitPriceWithVat(rs.getNumberFromDouble("unit_price_with_vat"));
		pack.setUnitPriceWithVat1(rs.getNumberFromDouble("unit_price_with_vat_1"));
		pack.setUnitPriceWithVat2(rs.getNumberFromDouble("unit_price_with_vat_2"));
		pack.setUnitPriceWithVat3(rs.getNumberFromDouble("unit_price_with_vat_3"));
		pack.setUnitPriceWithVat4(rs.getNumberFromDouble("unit_price_with_vat_4"));
		pack.setUnitPriceWithVat5(rs.getNumberFromDouble("unit_price_with_vat_5"));
		return pack;
	}
	
	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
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

	// column definitions
	@Column(ColumnIndex = 0)
	private String commodityCode = null;
	@Column(ColumnIndex = 1)
	private Integer packageLevel = null;
	/**
	 * The amount defaults to the shared Number.ONE constant rather than a fresh object, so every
	 * instance made with new holds that same Number until setAmount replaces it.
	 */
	@Column(ColumnIndex = 2)
	private Number amount = Number.ONE;
	/**
	 * All six prices default to null, unlike CommodityAmount's zeros, so an instance made with new
	 * has no price at all and callers must check before using one.
	 */
	@Column(ColumnIndex = 3)
	private Number unitPriceWithVat = null;
	@Column(ColumnIndex = 4)
	private Number unitPriceWithVat1 = null;
	@Column(ColumnIndex = 5)
	private Number unitPriceWithVat2 = null;
	@Column(ColumnIndex = 6)
	private Number unitPriceWithVat3 = null;
	@Column(ColumnIndex = 7)
	private Number unitPriceWithVat4 = null;
	@Column(ColumnIndex = 8)
	private Number unitPriceWithVat5 = null;

}
