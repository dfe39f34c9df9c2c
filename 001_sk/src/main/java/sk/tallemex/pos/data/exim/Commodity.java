/*
 * Holds one commodity record that can be filled from a database row or mapped to CSV columns.
 * createCommodity copies every field from a ResultSet row by column name through the setters. The
 * @Column indexes give each field its CSV position, and the field initializers supply defaults
 * only for instances that are not built from a row. The fields with indexes 0 to 2 are declared
 * first, and the rest are declared after the accessors.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "91")
public class Commodity {
		/**
		 * Indexes 0 to 29 are each used exactly once, split between this block and the block at
		 * the end of the class, so a new field needs the next free index.
		 */
		@Column(ColumnIndex = 0)
		private String categoryCode;

		@Column(ColumnIndex = 1)
		private Integer rechargeGroupNumber;

		@Column(ColumnIndex = 2)
		private Integer ageId;

	    /**
	     * Sets all thirty fields from the current row, which replaces every default. An
	     * SQLException, such as one for a missing column, propagates, and the partly filled object
	     * is then dropped.
	     */
	    public static Commodity createCommodity(ResultSet rs) throws SQLException {
	        Commodity c = new Commodity();
	        
	        c.setCommodityCode(rs.getString("commodity_code"));
	        c.setCommodityName(rs.getString("commodity_name"));
	        c.setMenuName(rs.getString("menu_name"));
	        
	        // Money values are read as float and then wrapped in Number, so they carry float
	        // precision. For example, a stored 12.5 becomes new Number(12.5f).
	        c.setMaxDiscount(new Number(rs.getFloat("max_discount")));
	        c.setContainerCode(rs.getString("container_code"));
	        c.setSellingPriceWithoutVat(new Number(rs.getFloat("selling_price_without_vat")));
			c.setSellingPriceWithVat(new Number(rs.getFloat("selling_price_with_vat")));
			c.setUnit(rs.getString("unit"));
			c.setCategoryCode(rs.getString("category_code"));
			// The database column names differ from the field names here: group_number feeds
			// rechargeGroupNumber and age feeds ageId.
			c.setRechargeGroupNumber(rs.getInt("group_number"));
			c.setAgeId(rs.getInt("age"));
			
			c.setMainPlu(rs.getBoolean("is_main_plu"));
			c.setActionPack(rs.getBoolean("action_pack"));
			c.setReturnableContainer(rs.getBoolean("returnable_container"));
			c.setUseSerialNumber(rs.getBoolean("use_serial_number"));
			// Unlike the price columns, vat is read with getLong, so only a whole number reaches
			// the Number.
			c.setVat(new Number(rs.getLong("vat")));
			c.setTicketRestaurant(rs.getBoolean("ticket_restaurant"));
			c.setWeightedCommodity(rs.getBoolean("weighted_commodity"));
			
			// The column label is spelled menu_Code, with a capital C, and must keep matching the
			// label the query produces.
			c.setMenuCode(rs.getString("menu_Code"));
			
			// There are three printer slots, each made of a name and a copy count that are read in
			// matching pairs.
			c.setPrinterName1(rs.getString("printer_name_1"));
			c.setPrinterName2(rs.getString("printer_name_2"));
			c.setPrinterName3(rs.getString("printer_name_3"));
			
			c.setPrinterCopy1(rs.getInt("printer_copy_1"));
			c.setPrinterCopy2(rs.getInt("printer_copy_2"));
			c.setPrinterCopy3(rs.getInt("printer_copy_3"));
			
			c.setPreline(rs.getString("preline"));
			c.setPostline(rs.getString("postline"));
			
			c.setLinkedCommodityCode(rs.getString("linked_commodity_code"));
			
			c.setMemo(rs.getString("memo"));
	        
	        c.setImagePath(rs.getString("image_path"));
	        
	        return c;
	    }

	public boolean isActionPack() {
		return actionPack;
	}

	public void setActionPack(boolean actionPack) {
		this.actionPack = actionPack;
	}

	public Integer getAgeId() {
		return ageId;
	}

	public void setAgeId(Integer ageId) {
		this.ageId = ageId;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	public String getContainerCode() {
		return containerCode;
	}

	public void setContainerCode(String containerCode) {
		this.containerCode = containerCode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLinkedCommodityCode() {
		return linkedCommodityCode;
	}

	public void setLinkedCommodityCode(String linkedCommodityCode) {
		this.linkedCommodityCode = linkedCommodityCode;
	}

	public boolean isMainPlu() {
		return mainPlu;
	}

	public void setMainPlu(boolean mainPlu) {
		this.mainPlu = mainPlu;
	}

	public Number getMaxDiscount() {
		return maxDiscount;
	}

	public void setMaxDiscount(Number maxDiscount) {
		this.maxDiscount = maxDiscount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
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

	public Integer getRechargeGroupNumber() {
		return rechargeGroupNumber;
	}

	public void setRechargeGroupNumber(Integer rechargeGroupNumber) {
		this.rechargeGroupNumber = rechargeGroupNumber;
	}

	public boolean isReturnableContainer() {
		return returnableContainer;
	}

	public void setReturnableContainer(boolean returnableContainer) {
		this.returnableContainer = returnableContainer;
	}

	public Number getSellingPriceWithoutVat() {
		return sellingPriceWithoutVat;
	}

	public void setSellingPriceWithoutVat(Number sellingPriceWithoutVat) {
		this.sellingPriceWithoutVat = sellingPriceWithoutVat;
	}

	public Number getSellingPriceWithVat() {
		return sellingPriceWithVat;
	}

	public void setSellingPriceWithVat(Number sellingPriceWithVat) {
		this.sellingPriceWithVat = sellingPriceWithVat;
	}

	public boolean isTicketRestaurant() {
		return ticketRestaurant;
	}

	public void setTicketRestaurant(boolean ticketRestaurant) {
		this.ticketRestaurant = ticketRestaurant;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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
	 * The string fields that start as "" are non-null on a new instance, but createCommodity can
	 * overwrite them with whatever the row returns.
	 */
	@Column(ColumnIndex = 3)
    private String commodityCode = "";
		
	@Column(ColumnIndex = 4)
    private String containerCode;
	
	@Column(ColumnIndex = 5)
    private String unit = "";
	
	@Column(ColumnIndex = 6)
    private String commodityName = "";
	
	@Column(ColumnIndex = 7)
    private String menuName = "";
	
	@Column(ColumnIndex = 8)
    private Number sellingPriceWithoutVat = Number.ZERO;
	
	@Column(ColumnIndex = 9)
    private Number sellingPriceWithVat = Number.ZERO;
	
	/**
	 * A new commodity allows a discount of 100 until a row or caller sets a lower value.
	 */
	@Column(ColumnIndex = 10)
    private Number maxDiscount = new Number(100);
	
	/**
	 * Unlike the other fields, this one has no private modifier, so classes in this package can
	 * read it without isMainPlu.
	 */
	@Column(ColumnIndex = 11)
    boolean mainPlu = false;
	
	@Column(ColumnIndex = 12)
    private Number vat = new Number(0); 
	
	@Column(ColumnIndex = 13)
    private boolean useSerialNumber = false;
	
	@Column(ColumnIndex = 14)
    private boolean returnableContainer = false;
	
	@Column(ColumnIndex = 15)
    private boolean actionPack = false;
	
	@Column(ColumnIndex = 16)
    private boolean weightedCommodity = false;
	
	@Column(ColumnIndex = 17)
    private boolean ticketRestaurant = false;
	
	@Column(ColumnIndex = 18)
    private String menuCode = null;
	
	@Column(ColumnIndex = 19)
    private String printerName1;
	
	/**
	 * Each printer slot defaults to one copy on instances that are not built from a row.
	 */
	@Column(ColumnIndex = 20)
    private int printerCopy1 = 1;
	
	@Column(ColumnIndex = 21)
    private String printerName2;
	
	@Column(ColumnIndex = 22)
    private int printerCopy2 = 1;
	
	@Column(ColumnIndex = 23)
    private String printerName3;
	
	@Column(ColumnIndex = 24)
    private int printerCopy3 = 1;
	
	@Column(ColumnIndex = 25)
    private String preline;

	@Column(ColumnIndex = 26)
    private String postline;
	
	@Column(ColumnIndex = 27)
    private String linkedCommodityCode;
	
	@Column(ColumnIndex = 28)
    private String memo;
	
	/**
	 * This is the last CSV position, index 29; the indexes are contiguous from 0.
	 */
	@Column(ColumnIndex = 29)
    private String imagePath = null;
}
