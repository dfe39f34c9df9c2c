/*
 * Represents one bill line for a commodity that is sold together with a separate container item,
 * which is held in the container field. Most overrides run the parent logic and pass the same
 * operation on to the container: action type, amount, totals, loyalty bonus, deletion, stock
 * booking and reservation, PLU statistics and conversion to bill items and messages. On save, the
 * container is written as a child row under this item's id with a fixed item number, and open
 * finds it again by that number. Printing sends the commodity line, an optional separate discount
 * line and then the container line to the fiscal module, all under the shared module lock. Event
 * text appends a formatted container line to the parent's text.
 */
package helper;

import general.ERPSingleton;

import holder.PluReportCategory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.communication.message.xml.SellingItem;
import sk.tallemex.pos.communication.message.xml.SellingItemWithContainer;
import sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo;

/** Vystupna polozka z dokladu - v pripade, ze sa predava aj obal.</br> */

public class WorkingBillCommodityItemWithContainer extends WorkingBillCommodityItem {
	/**
	 * Marker item number stamped on the container row when it is saved as a child; open recognises
	 * the container among the child rows only by this value.
	 */
	final private static Long CONTAINER_ITEM_NUMBER = 999999999999L;
	/**
	 * Null when the item has no container; the forwarding methods check for null before using it.
	 */
	protected WorkingBillCommodityItem container = null;

	/**
	 * Creates new DAO objects for the item row and its other-info row, so the item is ready to be
	 * filled and saved.
	 */
	public WorkingBillCommodityItemWithContainer() {
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("SC");
		instanceDaoOtherInfo = new WorkingBillItemOtherInfo();
	}

	/**
	 * Loads the item and its container from the database; an SQLException is only logged at
	 * SEVERE, so the object can come back partly loaded without the caller being told.
	 */
	public WorkingBillCommodityItemWithContainer(Long id) {
		try {
			open(id);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	public WorkingBillCommodityItem getContainer() {
		return container;
	}

	/**
	 * The container takes over this item's current action type, so that both lines are printed and
	 * booked as the same kind of operation; null removes the container.
	 */
	public void setContainer(WorkingBillCommodityItem item) {
		container = item;
		if (container != null) {
			container.setActionType(this.getActionType());
		}
	}

	/**
	 * Metoda vrati celkovu sumu s DPH pre polozku vratane obalu
	 */
	@Override
	public Number getTotalPriceWithVat(int type, boolean ignoreCorrection) {
		// A corrected item counts as zero, container included, unless ignoreCorrection is set.
		// Otherwise, for example, a product total of 10.00 plus a container total of 0.15 gives
		// 10.15.
		if (!ignoreCorrection && isCorrected()) {
			return Number.ZERO;
		}
		Number total = super.getTotalPriceWithVat(type, ignoreCorrection);
		if (container != null) {
			total = total.add(container.getTotalPriceWithVat(type, ignoreCorrection));
		}
		return total;
	}

	@Override
	public Object clone() {
		// super.clone would leave both copies sharing one container, so the container is cloned
		// separately to keep later changes on the copy from reaching the original.
		WorkingBillCommodityItemWithContainer obj = (WorkingBillCommodityItemWithContainer) super.clone();
		if (container == null) {
			obj.container = null;
		} else {
			obj.container = (WorkingBillCommodityItem) container.clone();
		}
		return obj;
	}

	@Override
	public void setActionType(Integer actionType) {
		if (container != null) {
			container.setActionType(actionType);
		}
		super.setActionType(actionType);
	}

	/**
	 * Pri nastaveni mnozstva v produkte je treba nastavit rovnake mnozstvo aj v obale
	 */
	@Override
	public void setAmount(Number amount) {
		// The container always gets the same amount as the product, so six units of a product
		// carry six containers.
		super.setAmount(amount);
		if (container != null) {
			container.setAmount(amount);
		}
	}

	@Override
	public void delete(Statement stmt) throws SQLException {
		// The container row is deleted before the parent row.
		if (container != null) {
			container.delete(stmt);
		}
		super.delete(stmt);
	}

	@Override
	public void save(Statement stmt) throws SQLException {
		// The parent is saved first so that getId() returns the row id the container needs as its
		// parent id; the container also gets this item's bill.
		super.save(stmt);
		if (container != null) {
			container.setItemNumber(CONTAINER_ITEM_NUMBER);
			container.setBill(bill);
			container.saveLikeChild(stmt, getId());
		}
	}

	@Override
	public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
		// The same nesting as save, for when this item is itself a child; unlike save, the
		// container's bill is not assigned here.
		super.saveLikeChild(stmt, parentId);
		if (container != null) {
			container.setItemNumber(CONTAINER_ITEM_NUMBER);
			container.saveLikeChild(stmt, getId());
		}
	}

	@Override
	public void open(Statement stmt, Long id) throws SQLException {
		super.open(stmt, id);
		// Reset first so a reopened object keeps no stale container; if several child rows carry
		// the marker number, the last one in the list wins.
		container = null;
		List<Long> items = sk.tallemex.pos.data.db.controller.WorkingBillItem.getItemsIdForItem(stmt, id);
		for (Long itemId : items) {
			WorkingBillItem item = WorkingBillItem.getBillItem(itemId);
			if (item.getItemNumber().equals(CONTAINER_ITEM_NUMBER) && item instanceof WorkingBillCommodityItem) {
				container = (WorkingBillCommodityItem) item;
			}
		}
	}

	/**
	 * Vlozi polozku do fiskalnej tlaciarne
	 */
	@Override
	public long printToParagon(FMInterface fm) throws Exception {
		// The short type code is only used to tell a sale (0) from any other action when deciding
		// whether the discount is folded into the commodity line.
		long status = 0;
		synchronized (ERPSingleton.getFM()) {
			short type = 0;
			if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
				type = 3;
			} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
				type = 1;
			} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
				type = 2;
			} else {
				type = 0;
			}
			// When discountTogether is true, the discount is subtracted from the printed unit
			// price and total instead of going on its own discount line; sales and returns are
			// switched on by separate settings.
			boolean discountTogether = false;
			if (ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnSaleWithCommodity() && type == 0) {
				discountTogether = true;
			}
			if (ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnReturnWithCommodity() && type != 0) {
				discountTogether = true;
			}

			String commodityCode = "";
			commodityCode = getCommodity().getCommodity().getCommodityCode() + "(" + Localization.getString("FM.warehouse") + ": " + getCommodity().getWarehouse().getWarehouseCode() + ")";
			Number unitPrice = getUnitPriceWithVat();
			// The total comes from the parent, so it excludes the container; price type 1 is asked
			// for normally, and type 3 when the discount is folded in.
			Number totalPrice = super.getTotalPriceWithVat(1, false);
			if (discountTogether && getUnitDiscountWithVat().compareTo(Number.ZERO) != 0) {
				unitPrice = unitPrice.subtract(getUnitDiscountWithVat());
				totalPrice = super.getTotalPriceWithVat(3, false);
			}
			String commodityName = getCommodity().getCommodity().getCommodityName();
			if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
				commodityName = getCommodity().getCommodity().getCommodityCode() + " " + commodityName;
			}
			// With both amount and total at zero, nothing is printed, not even the container, and
			// the module's OK status is returned.
			if (this.getAmount().compareTo(Number.ZERO) == 0 && totalPrice.compareTo(Number.ZERO) == 0) {
				return fm.getOkStatus();
			}
			// The commodity line goes through the shared fiscal module, using the call that
			// matches the action type.
			if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
				status = ERPSingleton.getFM().itemVoid(commodityCode, commodityName, Number.ZERO, unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(), totalPrice, getCommodity().getVat(),
						getCommodity().getCommodity().getUnit());
			} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
				status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, Number.ZERO, unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(), totalPrice, getCommodity().getVat(),
						getCommodity().getCommodity().getUnit());
			} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
				status = ERPSingleton.getFM().containerReturn(commodityCode, commodityName, Number.ZERO, unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(), totalPrice, getCommodity()
						.getVat(), getCommodity().getCommodity().getUnit());
			} else {
				status = ERPSingleton.getFM().itemSale(commodityCode, commodityName, Number.ZERO, unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(), totalPrice, getCommodity().getVat(),
						getCommodity().getCommodity().getUnit());
			}
			// A separate discount line is printed only if the commodity line succeeded. With an
			// absolute discount of 1.50 and a relative one of 10, the text reads " (code)
			// -1.50/-10%". The value is the unit discount times the real amount, rounded to 2
			// places and negated: 0.50 × 3 gives -1.50.
			if (!discountTogether && ERPSingleton.getFM().isFmOk(status)) {
				if (getUnitDiscountWithVat().compareTo(Number.ZERO) != 0) {
					String discountString = "";
					if (getAbsoluteDiscount().compareTo(Number.ZERO) != 0) {
						discountString += "-" + getAbsoluteDiscount().toString(2);
					}
					if (getRelativeDiscount().compareTo(Number.ZERO) != 0) {
						if (!discountString.equals("")) {
							discountString += "/";
						}
						discountString += "-" + getRelativeDiscount() + "%";
					}
					discountString = " (" + getUser().getUserCode() + ") " + discountString;
					status = ERPSingleton.getFM().itemDiscount(discountString, this.getUnitDiscountWithVat().multiply(this.getRealAmount()).round(2).negate(), getCommodity().getVat());
				}
			}
			// The container line is printed whatever the earlier status was, and only the status
			// of this last call is returned. A container return is printed with itemReturn, and
			// this item's amount is used.
			if (getContainer() != null) {
				commodityCode = getContainer().getCommodityCode();
				commodityName = getContainer().getCommodityName();
				if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
					commodityName = commodityCode + " " + commodityName;
				}
				if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
					status = ERPSingleton.getFM().itemVoid(commodityCode, commodityName, Number.ZERO, getContainer().getUnitPriceWithVat().round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(),
							getContainer().getTotalPriceWithVat(1, false), getContainer().getCommodity().getVat(), getContainer().getCommodity().getCommodity().getUnit());
				} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
					status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, Number.ZERO, getContainer().getUnitPriceWithVat().round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(),
							getContainer().getTotalPriceWithVat(1, false), getContainer().getCommodity().getVat(), getContainer().getCommodity().getCommodity().getUnit());
				} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
					status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, Number.ZERO, getContainer().getUnitPriceWithVat().round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(),
							getContainer().getTotalPriceWithVat(1, false), getContainer().getCommodity().getVat(), getContainer().getCommodity().getCommodity().getUnit());
				} else {
					status = ERPSingleton.getFM().itemSale(commodityCode, commodityName, Number.ZERO, getContainer().getUnitPriceWithVat().round(ERPSingleton.getConfig().getUnitPricePrecision()), getAmount(),
							getContainer().getTotalPriceWithVat(1, false), getContainer().getCommodity().getVat(), getContainer().getCommodity().getCommodity().getUnit());
				}
			}
			return status;
		}
	}

	/**
	 * Metoda vrati celkovy loyalty bonus pre polozku vratane obalu
	 */
	@Override
	public Number getLoyaltyBonus() {
		// Adds the container's bonus to the product's bonus.
		Number total = super.getLoyaltyBonus();
		if (container != null) {
			total = total.add(container.getLoyaltyBonus());
		}
		return total;
	}

	@Override
	public BillItem createBillItem(Integer actionType) throws SQLException {
		// Builds the container-aware bill item; setDataToBillItem then fills it in and converts
		// the container with the same action type.
		BillCommodityItemWithContainer item = new BillCommodityItemWithContainer();
		setDataToBillItem(item, actionType);
		return item;
	}

	@Override
	protected void setDataToBillItem(BillItem item, Integer actionType) throws SQLException {
		super.setDataToBillItem(item, actionType);
		if (item instanceof BillCommodityItemWithContainer) {
			BillCommodityItemWithContainer cItem = (BillCommodityItemWithContainer) item;
			if (this.getContainer() != null) {
				// Converts the container recursively through its own createBillItem, so its bill
				// item carries its own data.
				cItem.setContainer((BillCommodityItem) getContainer().createBillItem(actionType));
			}
		}

	}

	@Override
	public boolean sellAmount(Statement stmt, Number multiplicand, boolean negate) throws SQLException {
		// The container is handled first, with the multiplicand scaled by this item's amount:
		// multiplicand 1 and amount 6 send 6 to the container. If the container fails, false is
		// returned and the product itself is not sold.
		if (this.getContainer() != null) {
			if (!this.getContainer().sellAmount(stmt, multiplicand.multiply(this.getAmount()), negate)) {
				return false;
			}
		}
		return super.sellAmount(stmt, multiplicand, negate);
	}

	@Override
	public boolean clearBooking(Statement stmt) throws SQLException {
		// The container's result is ignored here and in the unBook, unReserve and clearReservation
		// overrides; only the parent's result is returned.
		if (this.getContainer() != null) {
			this.getContainer().clearBooking(stmt);
		}
		return super.clearBooking(stmt);
	}

	@Override
	public boolean clearReservation(Statement stmt) throws SQLException {
		if (this.getContainer() != null) {
			this.getContainer().clearReservation(stmt);
		}
		return super.clearReservation(stmt);
	}

	@Override
	public boolean unBook(Statement stmt, boolean negate) throws SQLException {
		if (this.getContainer() != null) {
			this.getContainer().unBook(stmt, negate);
		}
		return super.unBook(stmt, negate);
	}

	@Override
	public boolean unReserve(Statement stmt, boolean negate) throws SQLException {
		if (this.getContainer() != null) {
			this.getContainer().unReserve(stmt, negate);
		}
		return super.unReserve(stmt, negate);
	}

	@Override
	public boolean blockAmount(Statement stmt, Number multiplicand, boolean negate, boolean negativeSale) throws SQLException {
		// Same order and scaling as sellAmount: the container is blocked first, and a failure
		// stops the product from being blocked.
		if (this.getContainer() != null) {
			if (!this.getContainer().blockAmount(stmt, multiplicand.multiply(this.getAmount()), negate, negativeSale)) {
				return false;
			}
		}
		return super.blockAmount(stmt, multiplicand, negate, negativeSale);
	}

	@Override
	public void generatePluStat(Map<String, PluReportCategory> data) {
		super.generatePluStat(data);
		if (container != null) {
			// The container is counted through the overload that also takes this item's bill.
			container.generatePluStat(data, this.bill);
		}
	}

	@Override
	public SellingItem toMessage() {
		// Creates the container-aware message type; setDataToMessage fills it and attaches the
		// container's own message.
		SellingItem item = new SellingItemWithContainer();
		setDataToMessage(item);
		return item;
	}

	protected void setDataToMessage(ParagonItem item) {
		super.setDataToMessage(item);
		if (getContainer() != null) {
			if (item instanceof SellingItemWithContainer) {
				SellingItemWithContainer sellingItem = (SellingItemWithContainer) item;
				sellingItem.setContainer(getContainer().toMessage());
			}
		}
	}

	@Override
	public String getEventText() {
		// Requires a container to be set, because it is read here without a null check. Scales are
		// only widened: 1.5 becomes 1.50 and 2 becomes 2.000, while 1.2345 stays as it is.
		BigDecimal unitPriceNumber = getContainer().getUnitPriceWithVat().getBigDecimal();
		BigDecimal amountNumber = getRealAmount().getBigDecimal();
		if (unitPriceNumber.scale() < 2) {
			unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		if (amountNumber.scale() < 3) {
			amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
		}

		// Format indexes start at 1: code, name, stock price, padded unit price, padded amount,
		// real total with price type 7, and two empty strings that print as blank padded columns.
		Object[] args = { getContainer().getCommodityCode(), getContainer().getCommodityName(), getContainer().getUnitStockPriceWithVat().getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(),
				getContainer().getRealTotalPriceWithVat(7).getBigDecimal(), "", "" };
		StringBuilder data = new StringBuilder();
		if (getMessagePrefix() != null && !getMessagePrefix().trim().equals("")) {
			data.append(getMessagePrefix());
			data.append("\n");
		}
		data.append(super.getEventText());
		data.append("\n");
		String corrected = "";
		// For a plain sale a marker line appears only when the item is corrected; other action
		// types always get a labelled marker line.
		if (this.isCorrected()) {
			corrected = "CORRECTION ";
		}
		if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
			if (this.isCorrected()) {
				data.append("*** " + corrected + "***\n");
			}
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
			data.append("*** " + corrected + "RETURN ***\n");
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
			data.append("*** " + corrected + "ANNULMENT ***\n");
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
			data.append("*** " + corrected + "RETURN CONTAINER ***\n");
		}

		// A one-line layout is used when the commodity name fits in 20 characters and the amount
		// is exactly 1. Arguments 2, 4 and 6 are the container's name, unit price and total; the
		// one-line layout shows no unit price.
		if (getCommodityName().length() <= 20 && getAmount().compareTo(Number.ONE) == 0) {
			// The layout test reads this item's own name and amount, while the printed name is the
			// container's.
			data.append(String.format("%2$-20.20s %8$-3.3s %6$11.2f %7$3.3s", args));
		} else {
			data.append(String.format("%2$-40.40s \n%4$10s %5$9s %8$-3.3s %6$11.2f %7$3.3s", args));
		}
		// The suffix goes on its own line, after the container line, and only when it is not
		// blank.
		if (getMessageSufix() != null && !getMessageSufix().trim().equals("")) {
			data.append("\n");
			data.append(getMessageSufix());
		}
		return data.toString();
	}
}
