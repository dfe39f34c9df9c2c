/*
 * Holds one commodity record of a POS: prices and VAT, discount limit, up to three printer names
 * with copy counts, container and linked codes, capacity, tare and label data. Two records are
 * equal when commodityCode and posId match, and hashCode uses the same pair, so these two fields
 * act as the key in sets and maps. commodityCodeOld keeps a separate code, and isNew reports true
 * while it is blank. setCommodityName also derives the uppercase form returned by
 * getCommodityNameNoPunctuation, so the name should only be set through that setter.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.utils.NoneLanguageMap;

public class Commodity {

	// schema related data
	private Long posId = null;

	private Long categoryId = null;

	private Long rechargeGroupId = null;

	private Long ageId;

	// primary data
	private String commodityCodeOld = "";

	/**
	 * Empty by default, so a fresh object counts as new until a non-empty old code is set.
	 */
	private String commodityCode = "";

	private String containerCode;

	private String unit = "";

	private String commodityName = "";

	private String menuName = "";

	private Number sellingPriceWithoutVat = Number.ZERO;

	private Number sellingPriceWithVat = Number.ZERO;

	/**
	 * Defaults to 100, unlike the price fields, which default to zero.
	 */
	private Number maxDiscount = new Number(100);

	/**
	 * Has no access modifier, so classes in this package can change it without going through
	 * setMainPlu.
	 */
	boolean mainPlu = false;

	private Number vat = new Number(0);

	private boolean useSerialNumber = false;

	private boolean returnableContainer = false;

	private boolean actionPack = false;

	private boolean weightedCommodity = false;

	private boolean ticketRestaurant = false;

	private Long menuId = null;

	private String printerName1;

	/**
	 * Each of the three copy counts starts at 1, while the matching printer names start as null.
	 */
	private int printerCopy1 = 1;

	private String printerName2;

	private int printerCopy2 = 1;

	private String printerName3;

	private int printerCopy3 = 1;

	private String preline;

	private String postline;

	private String linkedCommodityCode = null;

	private String memo;

	/**
	 * Stamped with the time the object is constructed; a stored value is kept only if
	 * setLastChanged is called after construction.
	 */
	private Timestamp lastChanged = new Timestamp(System.currentTimeMillis());

	private String imagePath = null;

	private boolean deleted = false;

	/**
	 * Null on a new object until setCommodityName runs, even though commodityName itself starts as
	 * "".
	 */
	private String commodityNameNoPunctuation;

	/**
	 * Unlike the prices, capacitySize and tara default to null, so readers must check for null
	 * before doing arithmetic on them.
	 */
	private Number capacitySize = null;

	private String capacityUnit;

	private int sortimentIndex = 1;

	private Number tara = null;
	
	//stitok 
	private Long stitokDniSpotreby = null;
	
	private Timestamp stitokDatumSpotreby = null;
	
	private String stitokZlozenie = null;

	private String stitokAlergen = null;

	private String stitokPoznamka = null;
	
	

	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 * Half of the equality key; changing it does not touch commodityCodeOld, so isNew is
	 * unaffected.
	 */
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getCommodityCodeOld() {
		return commodityCodeOld;
	}

	public void setCommodityCodeOld(String commodityCode) {
		this.commodityCodeOld = commodityCode;
	}

	public String getCommodityName() {
		return commodityName;
	}

	/**
	 * The name is stored as given and also passed through NoneLanguageMap.convert; a null result
	 * leaves the derived name as "", otherwise the result is uppercased, so the name and its
	 * derived form are always updated together.
	 */
	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
		String convertedName = NoneLanguageMap.convert(commodityName);
		if (convertedName == null) {
			commodityNameNoPunctuation = "";
		}
		else {
			commodityNameNoPunctuation = convertedName.toUpperCase();
		}

	}

	public String getCommodityNameNoPunctuation() {
		return commodityNameNoPunctuation;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public Number getMaxDiscount() {
		return maxDiscount;
	}

	public void setMaxDiscount(Number maxDiscount) {
		this.maxDiscount = maxDiscount;
	}

	public String getContainerCode() {
		return this.containerCode;
	}

	public void setContainerCode(String commodityCode) {
		this.containerCode = commodityCode;
	}

	public Number getSellingPriceWithVat() {
		return sellingPriceWithVat;
	}

	/**
	 * Neither price setter recomputes the other price or uses vat; the prices with and without VAT
	 * are kept independently.
	 */
	public void setSellingPriceWithVat(Number sellingPriceWithVat) {
		this.sellingPriceWithVat = sellingPriceWithVat;
	}

	public Number getSellingPriceWithoutVat() {
		return sellingPriceWithoutVat;
	}

	public void setSellingPriceWithoutVat(Number sellingPrice) {
		this.sellingPriceWithoutVat = sellingPrice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Long getPosId() {
		return posId;
	}

	/**
	 * The other half of the equality key, so setting it changes both equals and hashCode.
	 */
	public void setPosId(Long posId) {
		this.posId = posId;
	}

	/**
	 * @return the menuId
	 */
	public Long getMenuId() {
		return menuId;
	}

	/**
	 * @param menuId the menuId to set
	 */
	public void setMenuId(Long menuId) {
		this.menuId = menuId;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Vyhodit polozku z cennika/sortimentu
	 * 
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	public int getSortimentIndex() {
		return sortimentIndex;
	}

	public void setSortimentIndex(int sortimentIndex) {
		this.sortimentIndex = sortimentIndex;
	}

	/**
	 * Only null or exactly "" counts as new; the value is not trimmed, so an old code of " " marks
	 * the item as existing.
	 */
	public boolean isNew() {
		if (this.commodityCodeOld == null || this.commodityCodeOld.equals("")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Built from the same two fields that equals compares; with both null the result is 31 * (31 *
	 * 1 + 0) + 0 = 961. Changing commodityCode or posId while the object sits in a hash set or map
	 * leaves it filed under the old hash.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((commodityCode == null) ? 0 : commodityCode.hashCode());
		result = PRIME * result + ((posId == null) ? 0 : posId.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means an instance of a subclass never equals a plain Commodity, even
	 * when code and POS id match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final Commodity other = (Commodity) obj;
		if (commodityCode == null) {
			if (other.commodityCode != null) return false;
		}
		else if (!commodityCode.equals(other.commodityCode)) return false;
		if (posId == null) {
			if (other.posId != null) return false;
		}
		else if (!posId.equals(other.posId)) return false;
		return true;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getRechargeGroupId() {
		return rechargeGroupId;
	}

	public void setRechargeGroupId(Long rechargeGroupId) {
		this.rechargeGroupId = rechargeGroupId;
	}

	public Long getAgeId() {
		return ageId;
	}

	public void setAgeId(Long ageId) {
		this.ageId = ageId;
	}

	/**
	 * @return the mainPlu
	 */
	public boolean isMainPlu() {
		return mainPlu;
	}

	/**
	 * @param mainPlu the mainPlu to set
	 */
	public void setMainPlu(boolean mainPlu) {
		this.mainPlu = mainPlu;
	}

	public boolean isActionPack() {
		return actionPack;
	}

	public void setActionPack(boolean actionPack) {
		this.actionPack = actionPack;
	}

	public boolean isReturnableContainer() {
		return returnableContainer;
	}

	public void setReturnableContainer(boolean returnableContainer) {
		this.returnableContainer = returnableContainer;
	}

	public boolean isTicketRestaurant() {
		return ticketRestaurant;
	}

	public void setTicketRestaurant(boolean isTicketRestaurant) {
		this.ticketRestaurant = isTicketRestaurant;
	}

	public boolean isUseSerialNumber() {
		return useSerialNumber;
	}

	public void setUseSerialNumber(boolean useSerialNumber) {
		this.useSerialNumber = useSerialNumber;
	}

	public Number getVat() {
		return vat;
	}

	public void setVat(Number vat) {
		this.vat = vat;
	}

	public boolean isWeightedCommodity() {
		return weightedCommodity;
	}

	public void setWeightedCommodity(boolean weightedCommodity) {
		this.weightedCommodity = weightedCommodity;
	}

	/**
	 * @return the printerCopy
	 */
	public int getPrinterCopy1() {
		return printerCopy1;
	}

	/**
	 * @param printerCopy the printerCopy to set
	 */
	public void setPrinterCopy1(int printerCopy) {
		this.printerCopy1 = printerCopy;
	}

	/**
	 * @return the printerCopy2
	 */
	public int getPrinterCopy2() {
		return printerCopy2;
	}

	/**
	 * @param printerCopy2 the printerCopy2 to set
	 */
	public void setPrinterCopy2(int printerCopy2) {
		this.printerCopy2 = printerCopy2;
	}

	public int getPrinterCopy3() {
		return printerCopy3;
	}

	public void setPrinterCopy3(int printerCopy3) {
		this.printerCopy3 = printerCopy3;
	}

	/**
	 * @return the printerName
	 */
	public String getPrinterName1() {

		return printerName1;
	}

	/**
	 * @param printerName the printerName to set
	 */
	public void setPrinterName1(String printerName) {
		this.printerName1 = printerName;
	}

	/**
	 * @return the printerName2
	 */
	public String getPrinterName2() {
		return printerName2;
	}

	/**
	 * @param printerName2 the printerName2 to set
	 */
	public void setPrinterName2(String printerName2) {
		this.printerName2 = printerName2;
	}

	public String getPrinterName3() {
		return printerName3;
	}

	public void setPrinterName3(String printerName3) {
		this.printerName3 = printerName3;
	}

	public String getLinkedCommodityCode() {
		return linkedCommodityCode;
	}

	public void setLinkedCommodityCode(String linkedCommodityCode) {
		this.linkedCommodityCode = linkedCommodityCode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getPostline() {
		return postline;
	}

	public void setPostline(String postline) {
		this.postline = postline;
	}

	public String getPreline() {
		return preline;
	}

	public void setPreline(String preline) {
		this.preline = preline;
	}

	public Timestamp getLastChanged() {
		return lastChanged;
	}

	public void setLastChanged(Timestamp lastChanged) {
		this.lastChanged = lastChanged;
	}

	/**
	 * @return the capacitySize
	 */
	public Number getCapacitySize() {
		return capacitySize;
	}

	/**
	 * @param capacitySize the capacitySize to set
	 */
	public void setCapacitySize(Number capacitySize) {
		this.capacitySize = capacitySize;
	}

	public String getCapacityUnit() {
		return capacityUnit;
	}

	public void setCapacityUnit(String capacityUnit) {
		this.capacityUnit = capacityUnit;
	}

	public Number getTara() {
		return tara;
	}

	public void setTara(Number tara) {
		this.tara = tara;
	}
	

	/**
	 * Like the other label fields, this starts as null and stays so until set.
	 */
	public Long getStitokDniSpotreby() {
		return stitokDniSpotreby;
	}

	public void setStitokDniSpotreby(Long stitokDniSpotreby) {
		this.stitokDniSpotreby = stitokDniSpotreby;
	}

	public Timestamp getStitokDatumSpotreby() {
		return stitokDatumSpotreby;
	}

	public void setStitokDatumSpotreby(Timestamp stitokDatumSpotreby) {
		this.stitokDatumSpotreby = stitokDatumSpotreby;
	}
	

	public String getStitokZlozenie() {
		return stitokZlozenie;
	}

	public void setStitokZlozenie(String stitokZlozenie) {
		this.stitokZlozenie = stitokZlozenie;
	}

	public String getStitokAlergen() {
		return stitokAlergen;
	}

	public void setStitokAlergen(String stitokAlergen) {
		this.stitokAlergen = stitokAlergen;
	}

	public String getStitokPoznamka() {
		return stitokPoznamka;
	}

	public void setStitokPoznamka(String stitokPoznamka) {
		this.stitokPoznamka = stitokPoznamka;
	}
	
	
}
