package sk.tallemex.pos.data.dao;

import java.sql.SQLException;
import java.sql.Statement;

import sk.tallemex.math.Number;

/**
 *   Action Pack Item, binding a commodity from a warehouse to an action pack,
 *   with its amount and selling prices
 *
 */

public class ActionPackItem {
	/**
	 * The current codes start as null, while the old codes below start as empty strings. The code
	 * setters never touch the old codes, so those change only through their own setters.
	 */
	private String commodityCode   		= null;
	private String actionPackCode   	= null;
	private String warehouseCode   		= null;
	private String oldCommodityCode		= "";
	private String oldActionPackCode	= "";
	private String oldWarehouseCode		= "";
	private Number amount   			= new Number(0);
	private Number sellingPriceWithoutVat    = Number.ZERO;
	private Number sellingPriceWithVat       = Number.ZERO;

	/**
	 * Records loaded on demand for the codes above. Each getter fills its field on first use, and
	 * each code setter clears it when the code changes.
	 */
	private Commodity refCommodity    = null;
	private Commodity refActionPack   = null;
	private Warehouse refWarehouse    = null;

	/**
	 *   Get The Commodity Code
	 *
	 *   @return    Commodity Code ( warehouse item )
	 *
	 */
	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 *   Set The Commodity Code
	 *
	 *   @param commodityCode    Commodity Code
	 *
	 */
	public void setCommodityCode(String commodityCode) {
		// Drops the cached commodity only when a non-null code is replaced by a different value,
		// including null. Setting the same code again keeps the cache.
		if (this.commodityCode != null && !this.commodityCode.equals(commodityCode) && refCommodity != null) {
			refCommodity = null;
		}
		
		this.commodityCode = commodityCode;
	}

	/**
	 *   Get The Action Pack Code
	 *
	 *   @return    Action Pack Code
	 *
	 */
	public String getActionPackCode() {
		return actionPackCode;
	}

	/**
	 *   Sets The Action Pack Code
	 *
	 *   @param actionPackCode Action Pack Code
	 *
	 */
	public void setActionPackCode(String actionPackCode) {
		if (this.actionPackCode != null && !this.actionPackCode.equals(actionPackCode) && refActionPack != null) {
			refActionPack = null;
		}
		
		this.actionPackCode = actionPackCode;
	}

	/**
	 *   Get The Warehouse Code
	 *
	 *   @return    Warehouse Code
	 *
	 */
	public String getWarehouseCode() {
		return warehouseCode;
	}

	/**
	 *   Set The Warehouse Code
	 *
	 *   @param warehouseCode  Warehouse Code
	 *
	 */
	public void setWarehouseCode(String warehouseCode) {
		// Unlike the commodity references, the cached warehouse is closed before it is dropped. It
		// has to be closed first, because nulling the field loses this handle to it.
		if (this.warehouseCode != null && !this.warehouseCode.equals(warehouseCode) && refWarehouse != null) {
			refWarehouse.close();
			refWarehouse = null;
		}
		
		this.warehouseCode = warehouseCode;
	}

	/**
	 *   Create Action Pack Item
	 *
	 *   @return    new, uninitiated Action Pack Item
	 *
	 */
	public static ActionPackItem create() {
		return new ActionPackItem();
	}

	/**
	 *   Opens an Action Pack Item by action pack, commodity and warehouse
	 *
	 *   @return    Opened Action Pack Item
	 *
	 */
	public static ActionPackItem open(final Commodity actionPack, final Commodity commodity, final Warehouse warehouse) {
		// All three arguments are dereferenced, so none may be null. The codes go to the
		// controller in the order action pack, commodity, warehouse.
		return sk.tallemex.pos.data.db.controller.ActionPackItem.open(actionPack.getCommodityCode(), commodity.getCommodityCode(), warehouse.getWarehouseCode());
	}

	/**
	 *   Close an Action Pack Item
	 *
	 */
	public void close() {
		// Releases the cached commodity, action pack and warehouse before the controller closes this item.
		if (refCommodity != null) {
			refCommodity = null;
		}
		
		if (refActionPack != null) {
			refActionPack = null;
		}
		
		if (refWarehouse != null) {
			refWarehouse.close();
			refWarehouse = null;
		}
		
		sk.tallemex.pos.data.db.controller.ActionPackItem.close(this);
	}

	/**
	 *   Save an Action Pack Item
	 *
	 *   @throws    SQLException SQL Exception
	 *
	 */
	public ActionPackItem save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.ActionPackItem.save(this);
	}

	/**
	 *   Save an Action Pack Item
	 *
	 *   @param     stmt    SQL connection statement
	 *   @throws    SQLException SQL Exception
	 *
	 */
	public ActionPackItem save(final Statement stmt) throws SQLException {
		// Saves on the caller's Statement, unlike save(), which passes none.
		return sk.tallemex.pos.data.db.controller.ActionPackItem.save(stmt, this);
	}

	/**
	 *   Get Warehouse Item
	 *
	 *   @return    Commodity of Action Pack Item
	 *
	 */
	public Commodity getCommodity() {
		// Loaded on the first call and reused afterwards. If the controller returns null, the
		// field stays null and the next call queries again.
		if (refCommodity == null) {
			refCommodity = sk.tallemex.pos.data.db.controller.Commodity.open(commodityCode);
		}
		
		return refCommodity;
	}

	/**
	 *   Get Action Pack Item
	 *
	 *   @return    Action Pack of Pack Item
	 *
	 */
	public Commodity getActionPack() {
		if (refActionPack == null) {
			refActionPack = sk.tallemex.pos.data.db.controller.Commodity.open(actionPackCode);
		}
		
		return refActionPack;
	}

	/**
	 *   Get Item Warehouse
	 *
	 *   @return    Item Warehouse
	 *
	 */
	public Warehouse getWarehouse() {
		if (refWarehouse == null) {
			// Opened through Warehouse.open. This is the reference that setWarehouseCode closes
			// when the code changes.
			refWarehouse = Warehouse.open(warehouseCode);
		}
		
		return refWarehouse;
	}

	/**
	 *   Get Amount
	 *
	 *   @return    Amount
	 *
	 */
	public Number getAmount() {
		return amount;
	}

	/**
	 *   Sets Amount
	 *
	 *   @param     amount  Set Action Pack Item Amount
	 *
	 */
	public void setAmount(Number amount) {
		this.amount = amount;
	}

	/**
	 *   Get Selling Price
	 *
	 *   @return    Selling Price of pack Item
	 *
	 */
	public Number getSellingPriceWithoutVat() {
		return sellingPriceWithoutVat;
	}

	/**
	 *   Set Selling Price
	 *
	 *   @param     sellingPrice    pack Item Selling Price
	 *
	 */
	public void setSellingPriceWithoutVat(Number sellingPrice) {
		this.sellingPriceWithoutVat = sellingPrice;
	}

	/**
	 *   Get Selling Price and vat
	 *
	 *   @return    Selling Price of pack Item
	 *
	 */
	public Number getSellingPriceWithVat() {
		return sellingPriceWithVat;
	}

	/**
	 *   Set Selling Price and Vat
	 *
	 *   @param     sellingPriceAndVat    pack Item Selling Price and Vat
	 *
	 */
	public void setSellingPriceWithVat(Number sellingPriceAndVat) {
		this.sellingPriceWithVat = sellingPriceAndVat;
	}

	/**
	 *   Get Old Commodity Code
	 *
	 *   @return    Old Item Commodity Code
	 *
	 */
	public String getOldCommodityCode() {
		return oldCommodityCode;
	}

	/**
	 *   Sets Old Commodity Code
	 *
	 *   @param	oldCommodityCode 	Old Commodity Code
	 *
	 */
	public void setOldCommodityCode(String oldCommodityCode) {
		this.oldCommodityCode = oldCommodityCode;
	}

	/**
	 *   Get Old Action Pack Code
	 *
	 *   @return    Old Action Pack Code
	 *
	 */
	public String getOldActionPackCode() {
		return oldActionPackCode;
	}

	/**
	 *   Sets Old Action Pack Code
	 *
	 *   @param	oldActionPackCode 	Old Action Pack Code
	 *
	 */
	public void setOldActionPackCode(String oldActionPackCode) {
		this.oldActionPackCode = oldActionPackCode;
	}

	/**
	 *   Get Old Warehouse Code
	 *
	 *   @return    Old Warehouse Code
	 *
	 */
	public String getOldWarehouseCode() {
		return oldWarehouseCode;
	}

	/**
	 *   Sets Old Warehouse Code
	 *
	 *   @param oldWarehouseCode	Old Warehouse Code
	 *
	 */
	public void setOldWarehouseCode(String oldWarehouseCode) {
		this.oldWarehouseCode = oldWarehouseCode;
	}
}
