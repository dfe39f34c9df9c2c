/*
 * Holds the stock record of one commodity in one warehouse and batch: on-hand and blocked amounts,
 * stock price, and a base plus five numbered selling prices with and without VAT. Static open and
 * the instance save and close calls hand the object to the database controller of the same name.
 * getCommodity and getWarehouse load the related records on first use and cache them. The code
 * setters drop the matching cache when the code changes, and close releases both caches, so a
 * closed object reloads them on next access.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;
import sk.tallemex.math.Number;

public class CommodityAmount {

	static Logger logger = Logger.getLogger(CommodityAmount.class.toString());
	private String commodityCode = null;
	private String warehouseCode = null;
	/**
	 * Amount and blocked amount start at zero so getActualAmount works on a new record; setting
	 * amount to null makes that call throw NullPointerException.
	 */
	private Number amount = new Number(0);
	private Number sellingPriceWithoutVat = null;
	private Number sellingPriceWithoutVat1 = null;
	private Number sellingPriceWithoutVat2 = null;
	private Number sellingPriceWithoutVat3 = null;
	private Number sellingPriceWithoutVat4 = null;
	private Number sellingPriceWithoutVat5 = null;
	private Number sellingPriceWithVat = null;
	private Number sellingPriceWithVat1 = null;
	private Number sellingPriceWithVat2 = null;
	private Number sellingPriceWithVat3 = null;
	private Number sellingPriceWithVat4 = null;
	private Number sellingPriceWithVat5 = null;
	private Number stockPrice = new Number(0);
	private Number amountBlocked = new Number(0);
	/**
	 * The batch defaults to "*" rather than null, so a record made by create carries a non-null
	 * batch into the commodity, warehouse and batch triple used by open.
	 */
	private String commodityBatch = "*";
	/**
	 * Null means not yet loaded or dropped after a code change or close; the getters below reload
	 * it.
	 */
	private Commodity refCommodity = null;
	private Warehouse refWarehouse = null;

	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public Number getAmountBlocked() {
		return amountBlocked;
	}

	public void setAmountBlocked(Number amount_blocked) {
		this.amountBlocked = amount_blocked;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		// The cached commodity is dropped when the old code is null or differs from the new one,
		// including a change to null; setting the same non-null code keeps it. It is only set to
		// null, while the warehouse setter also closes its reference.
		if (this.commodityCode == null || !this.commodityCode.equals(commodityCode)) {
			if (this.refCommodity != null) {
				this.refCommodity = null;
			}
		}
		this.commodityCode = commodityCode;
	}

	public Number getSellingPriceWithVat() {
		return sellingPriceWithVat;
	}

	public void setSellingPriceWithVat(Number sellingPriceWithVat) {
		this.sellingPriceWithVat = sellingPriceWithVat;
	}

	public Number getSellingPriceWithoutVat() {
		return sellingPriceWithoutVat;
	}

	public void setSellingPriceWithoutVat(Number selling_price) {
		this.sellingPriceWithoutVat = selling_price;
	}

	public Number getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(Number stock_price) {
		this.stockPrice = stock_price;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		if (this.warehouseCode == null || !this.warehouseCode.equals(warehouseCode)) {
			if (this.refWarehouse != null) {
				this.refWarehouse.close();
				this.refWarehouse = null;
			}
		}
		this.warehouseCode = warehouseCode;
	}

	public static CommodityAmount create() {
		return new CommodityAmount();
	}

	/**
	 * Declares no SQLException; the overload below runs on a caller-supplied statement and is the
	 * one that catches it.
	 */
	public static CommodityAmount open(String commodityCode, String warehouseCode, String commodityBatch) {
		return sk.tallemex.pos.data.db.controller.CommodityAmount.open(commodityCode, warehouseCode, commodityBatch);
	}

	public static CommodityAmount open(Statement stmt, String commodityCode, String warehouseCode, String commodityBatch) {
		try {
			// An SQLException is logged and null is returned, so callers must check for null
			// instead of catching.
			return sk.tallemex.pos.data.db.controller.CommodityAmount.open(stmt, commodityCode, warehouseCode, commodityBatch);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Failed to open commodity amount " + commodityCode + "/" + warehouseCode + "/" + commodityBatch, e);
			return null;
		}

	}

	public void close() {
		// The cached references are released before the controller close call, and the warehouse
		// is closed rather than just dropped.
		if (refCommodity != null) {
			refCommodity = null;
		}
		if (refWarehouse != null) {
			refWarehouse.close();
			refWarehouse = null;
		}
		sk.tallemex.pos.data.db.controller.CommodityAmount.close(this);
	}

	/**
	 * Persistence is delegated to the controller; the result is the object it returns, and
	 * SQLException passes through to the caller.
	 */
	public CommodityAmount save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.CommodityAmount.save(this);
	}

	/**
	 * Only the base prices are required; tiers 1 to 5 may stay null. With-VAT is checked first, so
	 * when both are missing the message is the with-VAT one.
	 */
	public void validate() throws Exception {
		if (this.getSellingPriceWithVat() == null) {
			throw new Exception(Localization.getString("error.commodity_amount.no_price_with_vat"));
		}

		if (this.getSellingPriceWithoutVat() == null) {
			throw new Exception(Localization.getString("error.commodity_amount.no_price_without_vat"));
		}
	}

	/**
	 * Priradime existujuci objekt komoditu do referencie
	 * 
	 * @param commodity
	 *            objekt komodity z DB
	 */
	public void setCommodity(Commodity commodity) {
		// A null argument throws NullPointerException, and a commodity without a code is ignored,
		// keeping the old reference and code. The field is written directly, not through
		// setCommodityCode, so the reference just stored is not dropped.
		if (commodity.getCommodityCode() != null) {
			this.refCommodity = commodity;
			this.commodityCode = this.refCommodity.getCommodityCode();
		}
	}

	/**
	 * Ziskame referenciu na komoditu
	 * 
	 * @return objekt komodity z DB
	 */
	public Commodity getCommodity() {
		// If the controller returns null nothing is cached, and the next call queries again.
		if (this.refCommodity == null) {
			this.refCommodity = sk.tallemex.pos.data.db.controller.Commodity.open(this.commodityCode);
		}
		return this.refCommodity;
	}

	/**
	 * Ziskame referenciu na sklad
	 * 
	 * @return objekt skladu z DB
	 */
	public Warehouse getWarehouse() {
		// Same lazy loading as getCommodity, but through Warehouse.open by the warehouse code.
		if (this.refWarehouse == null) {
			this.refWarehouse = Warehouse.open(this.warehouseCode);
		}
		return this.refWarehouse;
	}

	public Number getActualAmount() {
		// Available amount is on-hand minus blocked, e.g. amount 10 and blocked 3 give 7; neither
		// field changes.
		return amount.subtract(amountBlocked);
	}

	public String getCommodityBatch() {
		return commodityBatch;
	}

	public void setCommodityBatch(String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}

	/**
	 * Same as save(), but the controller runs on the statement the caller passes in.
	 */
	public CommodityAmount save(final Statement localStmt) throws SQLException {
		return sk.tallemex.pos.data.db.controller.CommodityAmount.save(localStmt, this);
	}

	public Number getSellingPriceWithoutVat1() {
		return sellingPriceWithoutVat1;
	}

	public void setSellingPriceWithoutVat1(Number sellingPriceWithoutVat1) {
		this.sellingPriceWithoutVat1 = sellingPriceWithoutVat1;
	}

	public Number getSellingPriceWithoutVat2() {
		return sellingPriceWithoutVat2;
	}

	public void setSellingPriceWithoutVat2(Number sellingPriceWithoutVat2) {
		this.sellingPriceWithoutVat2 = sellingPriceWithoutVat2;
	}

	public Number getSellingPriceWithoutVat3() {
		return sellingPriceWithoutVat3;
	}

	public void setSellingPriceWithoutVat3(Number sellingPriceWithoutVat3) {
		this.sellingPriceWithoutVat3 = sellingPriceWithoutVat3;
	}

	public Number getSellingPriceWithoutVat4() {
		return sellingPriceWithoutVat4;
	}

	public void setSellingPriceWithoutVat4(Number sellingPriceWithoutVat4) {
		this.sellingPriceWithoutVat4 = sellingPriceWithoutVat4;
	}

	public Number getSellingPriceWithoutVat5() {
		return sellingPriceWithoutVat5;
	}

	public void setSellingPriceWithoutVat5(Number sellingPriceWithoutVat5) {
		this.sellingPriceWithoutVat5 = sellingPriceWithoutVat5;
	}

	public Number getSellingPriceWithVat1() {
		return sellingPriceWithVat1;
	}

	public void setSellingPriceWithVat1(Number sellingPriceWithVat1) {
		this.sellingPriceWithVat1 = sellingPriceWithVat1;
	}

	public Number getSellingPriceWithVat2() {
		return sellingPriceWithVat2;
	}

	public void setSellingPriceWithVat2(Number sellingPriceWithVat2) {
		this.sellingPriceWithVat2 = sellingPriceWithVat2;
	}

	public Number getSellingPriceWithVat3() {
		return sellingPriceWithVat3;
	}

	public void setSellingPriceWithVat3(Number sellingPriceWithVat3) {
		this.sellingPriceWithVat3 = sellingPriceWithVat3;
	}

	public Number getSellingPriceWithVat4() {
		return sellingPriceWithVat4;
	}

	public void setSellingPriceWithVat4(Number sellingPriceWithVat4) {
		this.sellingPriceWithVat4 = sellingPriceWithVat4;
	}

	public Number getSellingPriceWithVat5() {
		return sellingPriceWithVat5;
	}

	public void setSellingPriceWithVat5(Number sellingPriceWithVat5) {
		this.sellingPriceWithVat5 = sellingPriceWithVat5;
	}

}
