/*
 * Copies one EAN code row of a commodity, with its package level, into a bean whose three fields
 * are tagged for CSV mapping at positions 0 to 2; the static factory fills all three from named
 * result-set columns.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "997")
public class CommodityEan {

	public static CommodityEan createEan(ResultSet rs) throws SQLException
	{
		CommodityEan ean = new CommodityEan();
		ean.setPackageLevel(rs.getInt("package_level"));
		ean.setEan(rs.getString("ean"));
		ean.setCommodityCode(rs.getString("commodity_code"));
		return ean;
	}
	
	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public Integer getPackageLevel() {
		return packageLevel;
	}

	public void setPackageLevel(Integer packageLevel) {
		this.packageLevel = packageLevel;
	}

	// column definitions
	@Column(ColumnIndex = 0)
	private String commodityCode = null;
	/**
	 * Until set, the EAN is an empty string while commodity code and package level are null, so
	 * readers of a new instance must allow for both.
	 */
	@Column(ColumnIndex = 1)
	private String ean = "";
	@Column(ColumnIndex = 2)
	private Integer packageLevel = null;

}
