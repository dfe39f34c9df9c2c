package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import general.ERPSingleton;

import helper.Commodity;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillItem;

import holder.ConcreteCommodity;

import java.math.BigDecimal;

import localization.Localization;

import sk.tallemex.pos.data.dao.Warehouse;

/**
 * Element representing selling of commodity.
 */
@XStreamAlias(value = "SellingItem")
public class SellingItem extends ParagonItem {
	public static final int MESSAGE_SELLING_ITEM = 4;

	/**
	 * Allowed actionType values. The field is a plain int and is never checked against them.
	 */
	public static final int ACTION_TYPE_SELLING = 0;
	public static final int ACTION_TYPE_VOID = 1;
	public static final int ACTION_TYPE_RETURN = 2;

	/**
	 * Action type of selling item
	 */
	@XStreamAlias(value = "ActionType")
	private int actionType;

	/**
	 * warehouse code
	 */
	@XStreamAlias(value = "WarehouseCode")
	private String warehouseCode;

	/**
	 * commodity code
	 */
	@XStreamAlias(value = "CommodityCode")
	private String commodityCode;

	/**
	 * unit price
	 */
	@XStreamAlias(value = "UnitPrice")
	private BigDecimal unitPrice;

	/**
	 * amount of selled or voided item ie 3 kg, 2 pc
	 */
	@XStreamAlias(value = "Amount")
	private BigDecimal amount;

	/**
	 * total price of item
	 */
	@XStreamAlias(value = "TotalPrice")
	private BigDecimal totalPrice;

	/**
	 * VAT in percents
	 */
	@XStreamAlias(value = "Vat")
	private int vat;

	/**
	 * getting the action type
	 * 
	 * @return action type
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * set action type
	 * 
	 * @param actionType
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * getting selled amount
	 * 
	 * @return amount
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * set amount value
	 * 
	 * @param amount
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * get commodity code
	 * 
	 * @return code
	 */
	public String getCommodityCode() {
		return commodityCode;
	}

	/**
	 * set commodity code
	 * 
	 * @param commodityCode
	 *            code
	 */
	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	/**
	 * get total price
	 * 
	 * @return price
	 */
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}

	/***
	 * set total price
	 * 
	 * @param totalPrice
	 *            price
	 */
	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * get unit price
	 * 
	 * @return price
	 */
	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	/**
	 * set unit price
	 * 
	 * @param unitPrice
	 *            unit price
	 */
	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * get VAT in percents
	 * 
	 * @return VAT in percents
	 */
	public int getVat() {
		return vat;
	}

	/**
	 * set VAT in percents
	 * 
	 * @param VAT
	 *            in percents
	 */
	public void setVat(int VAT) {
		this.vat = VAT;
	}

	/**
	 * get warehouse code
	 * 
	 * @return code
	 */
	public String getWarehouseCode() {
		return warehouseCode;
	}

	/**
	 * set warehouse code
	 * 
	 * @param warehouseCode
	 *            warehouse code
	 */
	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	/**
	 * get type of message
	 * 
	 * @return type
	 */
	public int getType() {
		return MESSAGE_SELLING_ITEM;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("--------------------------------");
		sb.append("\n");
		sb.append("Selling Item");
		sb.append("\n");
		sb.append("Action type: " + this.getActionType());
		sb.append("\n");
		sb.append("Warehouse: " + this.getWarehouseCode());
		sb.append("\n");
		sb.append("Commodity: " + this.getCommodityCode());
		sb.append("\n");
		sb.append("Text: " + this.getText());
		sb.append("\n");
		sb.append("Unit price: " + this.getUnitPrice());
		sb.append("\n");
		sb.append("Amount: " + this.getAmount());
		sb.append("\n");
		sb.append("Total price: " + this.getTotalPrice());
		sb.append("\n");
		sb.append("Vat: " + this.getVat());
		sb.append("\n");
		sb.append("--------------------------------");

		return sb.toString();
	}

	@Override
	public sk.tallemex.pos.communicator.dao.ParagonItem toCommunicatorDao(sk.tallemex.pos.communicator.dao.Paragon paragon) {
		sk.tallemex.pos.communicator.dao.SellingItem dao = new sk.tallemex.pos.communicator.dao.SellingItem();
		dao.setActionType(getActionType());
		dao.setAmount(getAmount());
		dao.setCommodityCode(getCommodityCode());
		dao.setParagon(paragon);
		dao.setText(getText());
		dao.setTotalPrice(getTotalPrice());
		dao.setUnitPrice(getUnitPrice());
		dao.setVat(getVat());
		dao.setWarehouseCode(getWarehouseCode());

		return dao;
	}

	/**
	 * add message item data to pos help object
	 * 
	 * @return pos help workingBillitem
	 */
	@Override
	public WorkingBillItem toPosHelper() throws Exception {
		// Any lookup failure in setDataToPosHelper propagates, and then no item is returned.
		WorkingBillCommodityItem item = new WorkingBillCommodityItem();
		setDataToPosHelper(item);

		return item;
	}

	@Override
	protected void setDataToPosHelper(WorkingBillItem item) throws Exception {
		// Callers must pass a WorkingBillCommodityItem; any other WorkingBillItem throws
		// ClassCastException.
		WorkingBillCommodityItem wItem = (WorkingBillCommodityItem) item;

		// Base fields are set first, then this item's own fields.
		super.setDataToPosHelper(wItem);
		wItem.setActionType(getActionType());

		// Amount and unit price are set before the lookups below, so they stay on the item even if
		// a lookup fails. The unit price is treated as including VAT.
		wItem.setAmount(new sk.tallemex.math.Number(getAmount()));

		wItem.setUnitPriceWithVat(new sk.tallemex.math.Number(getUnitPrice()));

		// The warehouse is looked up by this POS number and the message's warehouse code. A
		// missing or new record aborts with a localized message.
		Warehouse warehouse = sk.tallemex.pos.data.db.controller.Warehouse.open(
				ERPSingleton.getPos().getPosNumber(), getWarehouseCode());

		if ((warehouse == null) || (warehouse.isNew())) {
			throw new Exception(Localization.getString("errorMessage."
					+ "communicator.warehouse_not_exist"));
		}

		// commodity
		 Commodity hCommodity = new Commodity(ERPSingleton.getPos(),
				 getCommodityCode(), Integer.valueOf(0), Integer.valueOf(0));

		 // The commodity counts as missing when the helper is new, or its commodity is null or
		 // new.
		 if ((hCommodity.isNew())
			|| (hCommodity.getCommodity() == null)
			|| (hCommodity.getCommodity().isNew())) { throw new Exception(
			Localization.getString("errorMessage."
					+ "communicator.commodity_not_exist"));
		 }

		// Binds the commodity to the warehouse found above.
		ConcreteCommodity commodity = new ConcreteCommodity(warehouse,
				hCommodity, "*");
		wItem.setCommodity(commodity);
	}
}
