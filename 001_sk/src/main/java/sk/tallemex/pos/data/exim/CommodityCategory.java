/*
 * Holds one commodity category row: a static factory copies the named result-set columns into a
 * new instance through its setters, and getters and setters expose the fourteen fields, each
 * tagged with a Column index under a Csv command annotation. The field initialisers supply
 * defaults for instances built without the factory: empty text, zero VAT, false flags and one copy
 * per printer. The public constants hold a column list, a schema-qualified table name and an
 * ADD_POS_ID flag for use elsewhere.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

@Csv(Command = "991")
public class CommodityCategory {
	/**
	 * Reads the current row of rs into a new instance, fetching every value by its lower-case
	 * column label. Only name and code are guarded against null; the printer names are stored
	 * exactly as returned.
	 */
	public static CommodityCategory createCommodityCategory(ResultSet rs) throws SQLException {
		CommodityCategory cc = new CommodityCategory();
		cc.setActionPack(rs.getBoolean("action_pack"));

		// A null name becomes the empty string, so a factory-built instance never returns null
		// from getName; for example, a row whose name is NULL yields "".
		String name = rs.getString("name");
		if (name == null) {
			cc.setName("");
		} else {
			cc.setName(name);
		}

		// Applies the same null-to-empty rule as name, so code is also never null on a
		// factory-built instance, while a non-null value such as "A1" is kept unchanged.
		String code = rs.getString("code");
		if (code == null) {
			cc.setCode("");
		} else {
			cc.setCode(code);
		}

		cc.setReturnableContainer(rs.getBoolean("returnable_container"));
		cc.setUseSerialNumber(rs.getBoolean("use_serial_number"));
		// VAT is read as a long and wrapped in a new Number rather than read as a Number directly.
		cc.setVat(new Number(rs.getLong("vat")));
		cc.setTicketRestaurant(rs.getBoolean("ticket_restaurant"));
		cc.setWeightedCommodity(rs.getBoolean("weighted_commodity"));

		cc.setPrinterName1(rs.getString("printer_name_1"));
		cc.setPrinterName2(rs.getString("printer_name_2"));
		cc.setPrinterName3(rs.getString("printer_name_3"));

		// The copy counts come straight from the row and overwrite the field default of 1.
		cc.setPrinterCopy1(rs.getInt("printer_copy_1"));
		cc.setPrinterCopy2(rs.getInt("printer_copy_2"));
		cc.setPrinterCopy3(rs.getInt("printer_copy_3"));
		return cc;
	}

	public boolean isActionPack() {
		return actionPack;
	}

	public void setActionPack(boolean actionPack) {
		this.actionPack = actionPack;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isReturnableContainer() {
		return returnableContainer;
	}

	public void setReturnableContainer(boolean returnableContainer) {
		this.returnableContainer = returnableContainer;
	}

	public boolean isTicketRestaurant() {
		return ticketRestaurant;
	}

	public void setTicketRestaurant(boolean ticketRestaurant) {
		this.ticketRestaurant = ticketRestaurant;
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
	 * The ColumnIndex values run from 0 to 13 in declaration order and do not follow the order of
	 * the names in COLUMN.
	 */
	@Column(ColumnIndex = 0)
	private String name = "";
	@Column(ColumnIndex = 1)
	private String code = "";
	@Column(ColumnIndex = 2)
	private Number vat = new Number(0);
	@Column(ColumnIndex = 3)
	private boolean useSerialNumber = false;
	@Column(ColumnIndex = 4)
	// Vratny obal
	private boolean returnableContainer = false;
	@Column(ColumnIndex = 5)
	private boolean actionPack = false;
	@Column(ColumnIndex = 6)
	// S premenlivou hmotnostou tovaru
	private boolean weightedCommodity = false;
	@Column(ColumnIndex = 7)
	private boolean ticketRestaurant = false;
	/**
	 * Printer names have no initialiser, so an instance built with the constructor alone holds
	 * null here while its matching copy count is 1.
	 */
	@Column(ColumnIndex = 8)
	private String printerName1;
	@Column(ColumnIndex = 9)
	private int printerCopy1 = 1;
	@Column(ColumnIndex = 10)
	private String printerName2;
	@Column(ColumnIndex = 11)
	private int printerCopy2 = 1;
	@Column(ColumnIndex = 12)
	private String printerName3;
	@Column(ColumnIndex = 13)
	private int printerCopy3 = 1;

	final static public String COLUMN = "VAT,USE_SERIAL_NUMBER,RETURNABLE_CONTAINER,ACTION_PACK,ID,WEIGHTED_COMMODITY,TICKET_RESTAURANT,PRINTER_NAME_1,PRINTER_COPY_1,PRINTER_NAME_2,PRINTER_COPY_2,PRINTER_NAME_3,PRINTER_COPY_3,NAME,CODE,SALE_ON_OPEN_PARAGON,REAL_AMOUNT_SALE,OPEN_SELLING_PRICE,CONSOLIDATE_COMMODITY_ON_ORDER_TO_KITCHEN,SCALE_NUMBER,CAN_BE_DISCOUNTED,LOYALTY_BONUS_EURO,LOYALTY_BONUS_POINTS";
	final static public String TABLE = "USER_CODES.COMMODITY_CATEGORY";
	final static public boolean ADD_POS_ID = true;
}
