/*
 * Holds the settings of one commodity category on top of the fields inherited from DbHolder: VAT
 * rate, boolean flags, up to three printers with copy counts, a scale number and loyalty bonuses.
 * It is a plain holder: each method reads or writes one field, and only the loyalty Int accessors
 * convert between int and Number.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class CommodityCategory extends DbHolder {

	/**
	 * Null until an id is assigned; name and code start empty rather than null, and VAT starts at
	 * zero.
	 */
	private Long posId = null;
	private String name = "";
	private String code = "";
	private Number vat = new Number(0);
	private boolean useSerialNumber = false;
	private boolean returnableContainer = false;
	private boolean actionPack = false;
	private boolean weightedCommodity = false;
	private boolean ticketRestaurant = false;
	/**
	 * Three printer slots; names default to null while each copy count defaults to 1 whether or
	 * not its name is set.
	 */
	private String printerName1;
	private int printerCopy1 = 1;
	private String printerName2;
	private int printerCopy2 = 1;
	private String printerName3;
	private int printerCopy3 = 1;
	/**
	 * Together with canBeDiscounted these default to true, while the flags above and
	 * consolidateCommodityOnOrderToKitchen default to false.
	 */
	private boolean saleOnOpenParagon = true;
	private boolean realAmountSale = true;
	private boolean openSellingPrice = true;
	private boolean consolidateCommodityOnOrderToKitchen = false;
	/**
	 * Zero by default; the value is stored as given with no range check.
	 */
	private int scaleNumber = 0;
	private boolean canBeDiscounted = true;
	/**
	 * Euro bonus starts at one and points at zero; both fields are shared with the Int accessors
	 * at the end of the class.
	 */
	private Number loyaltyBonusEuro = Number.ONE;
	private Number loyaltyBonusPoints = Number.ZERO;

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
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

	public boolean isUseSerialNumber() {
		return useSerialNumber;
	}

	public void setUseSerialNumber(boolean useSerialNumber) {
		this.useSerialNumber = useSerialNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Number getVat() {
		return vat;
	}

	public void setVat(Number vat) {
		this.vat = vat;
	}

	public boolean isTicketRestaurant() {
		return ticketRestaurant;
	}

	public void setTicketRestaurant(boolean ticketRestaurant) {
		this.ticketRestaurant = ticketRestaurant;
	}

	public boolean isWeightedCommodity() {
		return weightedCommodity;
	}

	public void setWeightedCommodity(boolean weightedCommodity) {
		this.weightedCommodity = weightedCommodity;
	}

	public int getScaleNumber() {
		return scaleNumber;
	}

	public void setScaleNumber(int scaleNumber) {
		this.scaleNumber = scaleNumber;
	}

	public int getPrinterCopy1() {
		return printerCopy1;
	}

	public void setPrinterCopy1(int printerCopy1) {
		this.printerCopy1 = printerCopy1;
	}

	public int getPrinterCopy2() {
		return printerCopy2;
	}

	public void setPrinterCopy2(int printerCopy2) {
		this.printerCopy2 = printerCopy2;
	}

	public int getPrinterCopy3() {
		return printerCopy3;
	}

	public void setPrinterCopy3(int printerCopy3) {
		this.printerCopy3 = printerCopy3;
	}

	public String getPrinterName1() {
		return printerName1;
	}

	public void setPrinterName1(String printerName1) {
		this.printerName1 = printerName1;
	}

	public String getPrinterName2() {
		return printerName2;
	}

	public void setPrinterName2(String printerName2) {
		this.printerName2 = printerName2;
	}

	public String getPrinterName3() {
		return printerName3;
	}

	public void setPrinterName3(String printerName3) {
		this.printerName3 = printerName3;
	}

	public boolean isSaleOnOpenParagon() {
		return saleOnOpenParagon;
	}

	public void setSaleOnOpenParagon(boolean saleOnOpenParagon) {
		this.saleOnOpenParagon = saleOnOpenParagon;
	}

	public boolean isOpenSellingPrice() {
		return openSellingPrice;
	}

	public void setOpenSellingPrice(boolean openSellingPrice) {
		this.openSellingPrice = openSellingPrice;
	}

	public boolean isRealAmountSale() {
		return realAmountSale;
	}

	public void setRealAmountSale(boolean realAmountSale) {
		this.realAmountSale = realAmountSale;
	}

	public boolean isConsolidateCommodityOnOrderToKitchen() {
		return consolidateCommodityOnOrderToKitchen;
	}

	public void setConsolidateCommodityOnOrderToKitchen(boolean consolidateCommodityOnOrderToKitchen) {
		this.consolidateCommodityOnOrderToKitchen = consolidateCommodityOnOrderToKitchen;
	}

	public boolean isCanBeDiscounted() {
		return canBeDiscounted;
	}

	public void setCanBeDiscounted(boolean canBeDiscounted) {
		this.canBeDiscounted = canBeDiscounted;
	}

	public Number getLoyaltyBonusEuro() {
		return loyaltyBonusEuro;
	}

	public void setLoyaltyBonusEuro(Number loyaltyBonusEuro) {
		this.loyaltyBonusEuro = loyaltyBonusEuro;
	}

	public Number getLoyaltyBonusPoints() {
		return loyaltyBonusPoints;
	}

	public void setLoyaltyBonusPoints(Number loyaltyBonusPoints) {
		this.loyaltyBonusPoints = loyaltyBonusPoints;
	}

	/**
	 * Reads the same field as getLoyaltyBonusEuro through Number.intValue, so how fractions are
	 * handled is up to that method.
	 */
	public int getLoyaltyBonusEuroInt() {
		return loyaltyBonusEuro.intValue();
	}

	/**
	 * Replaces the field with a new Number, e.g. 5 makes getLoyaltyBonusEuro return a Number of
	 * value 5.
	 */
	public void setLoyaltyBonusEuroInt(int loyaltyBonusEuro) {
		this.loyaltyBonusEuro = new Number(loyaltyBonusEuro);
	}

	/**
	 * Points counterpart of getLoyaltyBonusEuroInt, reading loyaltyBonusPoints.
	 */
	public int getLoyaltyBonusPointsInt() {
		return loyaltyBonusPoints.intValue();
	}

	/**
	 * Wraps the int in a new Number, replacing any fractional value previously set through
	 * setLoyaltyBonusPoints.
	 */
	public void setLoyaltyBonusPointsInt(int loyaltyBonusPoints) {
		this.loyaltyBonusPoints = new Number(loyaltyBonusPoints);
	}

}
