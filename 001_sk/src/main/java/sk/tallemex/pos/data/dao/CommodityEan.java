/*
 * Holds one extra EAN code for a commodity, tied to a package level and a posId; the class only
 * stores values.
 */
package sk.tallemex.pos.data.dao;

/**
 * Sluzi na este jeden EAN pre tovar
 * 
 *
 */
public class CommodityEan {

	private String commodityCode = null;
	private Long posId = null;
	private String ean = "";
	private Integer packageLevel = null;

	public CommodityEan() {
		super();
	}

	/**
	 * Arguments come ean first, then posId, commodityCode and packageLevel, which is not field
	 * order; none is checked for null.
	 */
	public CommodityEan(String ean, Long posId, String commodityCode, Integer packageLevel) {
		this();
		this.ean = ean;
		this.posId = posId;
		this.commodityCode = commodityCode;
		this.packageLevel = packageLevel;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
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

}
