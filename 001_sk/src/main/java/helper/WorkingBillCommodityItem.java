/*
 * Models one commodity line of a working bill. It holds a ConcreteCommodity (warehouse, commodity,
 * batch, VAT) and keeps amount, prices and discounts in a second DAO row, instanceDaoOtherInfo,
 * which is stored under the same id as the base item row. Price totals combine unit price, unit
 * discount and paragon discount through a bit mask. Marge and rabate are recomputed when the item
 * is opened and when the unit or stock price setters run. Stock methods block or sell warehouse
 * amounts, or release reservations and bookings, through database controllers, fire
 * synchronization events and then call the superclass. Output methods print to the fiscal module,
 * build display and event text, fill bill items and messages, and read or write a tab-separated
 * line.
 */
package helper;

import general.ERPSingleton;

import holder.ConcreteCommodity;
import holder.PluReportCategory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.communication.message.xml.SellingItem;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.pos.data.db.controller.Reservation;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.Users;

public class WorkingBillCommodityItem extends WorkingBillItem {
	/**
	 * Shared by every instance; used only to log a SQLException thrown while opening by id.
	 */
	static Logger logger = Logger.getLogger(WorkingBillCommodityItem.class.toString());
	
	/**
	 * Starts as an empty ConcreteCommodity, so getCommodity returns an object even before
	 * setCommodity or open runs.
	 */
	private ConcreteCommodity commodity = new ConcreteCommodity();
	/**
	 * Cache for getReservationItem; the id stored in instanceDaoOtherInfo decides whether it is
	 * still valid.
	 */
	private ReservationItem refReservationItem = null;
	/**
	 * Cache for getBookingItem, checked against the stored booking item id in the same way.
	 */
	private BookingItem refBookingItem = null;
	/**
	 * Commodity-specific columns (codes, batch, VAT, amount, prices, discounts, reservation and
	 * booking ids), saved as a separate row that takes the base item's id.
	 */
	protected WorkingBillItemOtherInfo instanceDaoOtherInfo;
	/**
	 * Cached result of calculateMarge; refreshed only by calculateMargeAndRabate.
	 */
	protected Number marge = Number.ZERO;
	protected Number rabate = Number.ZERO;
	
	/**
	 * Constructor - inicialize instance DAO
	 */
	public WorkingBillCommodityItem() {
		// Builds a new, unsaved item with a fresh base DAO and an empty other-info row.
		super();
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("SI");
		instanceDaoOtherInfo = new WorkingBillItemOtherInfo();
	}
	
	/**
	 * Fill instance with data from DB (identify by its ID)
	 */
	public WorkingBillCommodityItem(Long id) {
		super();
		// A SQLException from open is only logged, so the caller still gets an object whose fields
		// may not have been filled.
		try {
			open(id);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	public ReservationItem getReservationItem() {
		// With no stored id the cache is cleared. Otherwise the item is loaded again only when
		// nothing is cached or the cached item has a different id, so repeated calls reuse one
		// object.
		if (instanceDaoOtherInfo.getReservationItemId() == null) {
			refReservationItem = null;
		} else {
			if ((refReservationItem == null) || (!instanceDaoOtherInfo.getReservationItemId().equals(refReservationItem.getId())))
				refReservationItem = Reservation.openItem(instanceDaoOtherInfo.getReservationItemId());
		}
		return refReservationItem;
	}
	
	public void setReservationItem(ReservationItem reservationItem) {
		// Null clears both the cache and the stored id. A non-null item that is still new is
		// ignored, so the previous link stays in place.
		if (reservationItem == null) {
			refReservationItem = null;
			instanceDaoOtherInfo.setReservationItemId(null);
		} else {
			if (!reservationItem.isNew()) {
				refReservationItem = reservationItem;
				instanceDaoOtherInfo.setReservationItemId(reservationItem.getId());
			}
		}
	}
	
	public BookingItem getBookingItem() {
		// Same lazy caching as getReservationItem, but the booking item is built by its id
		// constructor.
		if (instanceDaoOtherInfo.getBookingItemId() == null) {
			refBookingItem = null;
		} else {
			if ((refBookingItem == null) || (!instanceDaoOtherInfo.getBookingItemId().equals(refBookingItem.getId())))
				refBookingItem = new BookingItem(instanceDaoOtherInfo.getBookingItemId());
		}
		return refBookingItem;
	}
	
	public void setBookingItem(BookingItem bookingItem) {
		// Only saved booking items are linked; a new one is ignored, leaving both the cache and
		// the stored id unchanged.
		if (bookingItem == null) {
			refBookingItem = null;
			instanceDaoOtherInfo.setBookingItemId(null);
		} else {
			if (!bookingItem.isNew()) {
				refBookingItem = bookingItem;
				instanceDaoOtherInfo.setBookingItemId(bookingItem.getId());
			}
		}
	}
	
	public ConcreteCommodity getCommodity() {
		return commodity;
	}
	
	public void setCommodity(ConcreteCommodity commodity) {
		// The argument must not be null. Its warehouse code, commodity code, batch and VAT are
		// copied into the other-info row, and the item name is overwritten with the commodity
		// name, or with an empty string when there is no commodity.
		this.commodity = commodity;
		if (commodity.getWarehouse() == null)
			instanceDaoOtherInfo.setWarehouseCode(null);
		else
			instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
		if (commodity.getCommodity() == null) {
			instanceDaoOtherInfo.setCommodityCode(null);
			// item name
			instanceDao.setItemName("");
		} else {
			instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
			// item name
			instanceDao.setItemName(commodity.getCommodity().getCommodityName());
		}
		
		
		
		instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
		instanceDaoOtherInfo.setVat(commodity.getVat());
	}
	
	
	public Number getUnitStockPriceWithVat() {
		// Adds VAT to the stored stock price: 10.00 with VAT 20 gives 10.00 × (1 + 20/100) =
		// 12.00. Without a commodity or a VAT value, the price without VAT is returned unchanged.
		if (commodity == null || commodity.getVat() == null) {
			return instanceDaoOtherInfo.getUnitStockPriceWithoutVat();
		} else {
			return instanceDaoOtherInfo.getUnitStockPriceWithoutVat().multiply( Number.ONE.add(commodity.getVat().divide(Number.HUNDRED))); 
		}
	}
	
	public WorkingBill getBill() {
		return bill;
	}
	
	public void setBill(WorkingBill bill) {
		this.bill = bill;
	}
	
	/**
	 * type is a bit mask: 1 unit price, 2 unit discount, 4 unit paragon discount
	 */
	public Number getTotalPriceWithVat(int type, boolean ignoreCorrection) {
		// A corrected item counts as zero unless ignoreCorrection is set.
		if ((!ignoreCorrection) && (isCorrected())) return Number.ZERO;
		
		Number total = Number.ZERO;
		Number price = Number.ZERO;
		
		// Builds one unit price from the chosen parts. For type 1|2 with unit price 5.00, unit
		// discount 0.50 and amount 2: price 4.50, total 9.00, rounded to 2 decimals.
		if ((type&1) == 1)
			price = price.add(getUnitPriceWithVat());
		if ((type&2) == 2)
			price = price.subtract(getUnitDiscountWithVat());
		if ((type&4) == 4)
			price = price.subtract(getUnitParagonDiscountWithVat());
		
		total = total.add(getAmount().multiply(price));
		
		return total.round(2);
	}
	
	public void recalculate() {
		// Turns the line discounts into one unit discount. For unit price 10, amount 3, relative
		// 10% and absolute 1.50: 30 gives 3.00, plus 1.50 is 4.50, divided by 3 is 1.50 per unit.
		Number n = getUnitPriceWithVat().multiply(getAmount());
		n = calculateRelativeDiscount(n, getRelativeDiscount());
		// With a zero amount the absolute discount is not added and nothing is divided; the stored
		// unit discount is just the relative discount of the zero total.
		if (getAmount().compareTo(Number.ZERO) != 0)
			n = n.add(getAbsoluteDiscount()).divide(getAmount());
		setUnitDiscountWithVat(n);
	}
		
	public Number getRealAmount() {
		// Every action type except commodity sell (return, annulment, container return) gives a
		// negative quantity. Stock and bonus calculations use this signed value.
		if (!getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL))
			return getAmount().negate();
		else
			return getAmount();
	}
		
	public Number getMarge() {
		return marge;
	}

	public Number getRabate() {
		return rabate;
	}
	
	
	public boolean isSellToLoss(int type) {
		// Builds the same masked unit price as getTotalPriceWithVat, but does not round and does
		// not skip corrected items. It compares it with the stock price including VAT, both
		// multiplied by the amount.
		Number price = Number.ZERO;
		if ((type&1) == 1)
			price = price.add(getUnitPriceWithVat());
		if ((type&2) == 2)
			price = price.subtract(getUnitDiscountWithVat());
		if ((type&4) == 4)
			price = price.subtract(getUnitParagonDiscountWithVat());
		
		Number totalSellingPrice = getAmount().multiply(price);
		Number totalStockPrice = getAmount().multiply(getUnitStockPriceWithVat());
		if (totalSellingPrice.compareTo(totalStockPrice) < 0)
			return true;
		else
			return false;		
	}
	
	public WorkingBillItemOtherInfo getInstanceDaoOtherInfo() {
		return instanceDaoOtherInfo;
	}
	
	public static Number calculateRelativeDiscount(Number totalPrice, Number discount) {
		// Takes discount percent of the total, passes it through roundByNumber with the configured
		// relative-discount coin rounding value, then rounds to 2 decimals.
		return totalPrice.multiply(discount.divide(Number.HUNDRED)).roundByNumber(new Number(ERPSingleton.getConfig().getRelativeDiscountCoinRound())).round(2);
	}
	
	public void open(Statement stmt, Long id) throws SQLException {
		// The base row has to be loaded first, because the other-info row is looked up by the base
		// DAO's id.
		super.open(stmt, id);
		
		instanceDaoOtherInfo = sk.tallemex.pos.data.db.controller.WorkingBillItemOtherInfo.open(stmt, instanceDao.getId());
		// With no other-info row, an empty one is used and the commodity keeps its previous value.
		// Otherwise the commodity is rebuilt from the stored warehouse code, commodity code, batch
		// and VAT.
		if (instanceDaoOtherInfo == null) 
			instanceDaoOtherInfo = new WorkingBillItemOtherInfo();
		else {
			Warehouse w = sk.tallemex.pos.data.db.controller.Warehouse.open(stmt, instanceDaoOtherInfo.getWarehouseCode());			
			Commodity c = new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(stmt, instanceDaoOtherInfo.getCommodityCode()));
			commodity = new ConcreteCommodity(w, c, instanceDaoOtherInfo.getCommodityBatch(), instanceDaoOtherInfo.getVat());
		}
		
		// Runs after loading because marge and rabate read the loaded unit and stock prices.
		calculateMargeAndRabate();				
	}
	
	public void save(Statement stmt) throws SQLException {
		// Copies the current commodity back into the row before saving, so changes made to the
		// ConcreteCommodity object after setCommodity are stored too. The commodity and its
		// warehouse must not be null here.
		instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
		instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
		instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
		instanceDaoOtherInfo.setVat(commodity.getVat());
		
		super.save(stmt);
		
		// The base save comes first, so the base DAO's id is available here and the other-info row
		// can share it.
		instanceDaoOtherInfo.setId(instanceDao.getId());
		sk.tallemex.pos.data.db.controller.WorkingBillItemOtherInfo.save(stmt, instanceDaoOtherInfo);
	}
	
	public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
		// Same order as save: copy the commodity fields, save the base row under parentId, then
		// store the other-info row with the resulting id.
		instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
		instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
		instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
		instanceDaoOtherInfo.setVat(commodity.getVat());
		
		super.saveLikeChild(stmt, parentId);
		
		instanceDaoOtherInfo.setId(instanceDao.getId());
		sk.tallemex.pos.data.db.controller.WorkingBillItemOtherInfo.save(stmt, instanceDaoOtherInfo);
	}

	public void delete(Statement stmt) throws SQLException {
		// The other-info row is deleted before the base row. It is skipped when the row was never
		// saved and so has no id.
		if ((instanceDaoOtherInfo != null) && (instanceDaoOtherInfo.getId() != null))
			sk.tallemex.pos.data.db.controller.WorkingBillItemOtherInfo.delete(stmt, instanceDaoOtherInfo.getId());
		super.delete(stmt);
	}
	

	public void setUnitPriceWithVat(Number unitPriceWithVat) {
		instanceDao.setUnitPriceWithVat(unitPriceWithVat);
		// Changing the selling price changes marge and rabate, so both are recomputed at once.
		calculateMargeAndRabate();
	}

	public Number getAbsoluteDiscount() {
		return instanceDaoOtherInfo.getAbsoluteDiscount();	
	}

	public void setAbsoluteDiscount(Number absoluteDiscount) {
		// Absolute discounts are kept to 2 decimals; a null argument would throw here.
		instanceDaoOtherInfo.setAbsoluteDiscount(absoluteDiscount.round(2));
	}

	public Number getRelativeDiscount() {
		return instanceDaoOtherInfo.getRelativeDiscount();
	}

	public void setRelativeDiscount(Number relativeDiscount) {
		instanceDaoOtherInfo.setRelativeDiscount(relativeDiscount);
	}

	public Number getUnitDiscountWithVat() {
		return instanceDaoOtherInfo.getUnitDiscountWithVat();
	}

	public void setUnitDiscountWithVat(Number unitDiscountWithVat) {
		instanceDaoOtherInfo.setUnitDiscountWithVat(unitDiscountWithVat);
	}

	public Number getUnitParagonDiscountWithVat() {
		return instanceDaoOtherInfo.getUnitParagonDiscountWithVat();
	}

	public void setUnitParagonDiscountWithVat(Number unitParagonDiscountWithVat) {
		instanceDaoOtherInfo.setUnitParagonDiscountWithVat(unitParagonDiscountWithVat);
	}

	public Number getUnitPriceOriginalWithVat() {
		return instanceDaoOtherInfo.getUnitPriceOriginalWithVat();
	}

	public void setUnitPriceOriginalWithVat(Number unitPriceOriginalWithVat) {
		instanceDaoOtherInfo.setUnitPriceOriginalWithVat(unitPriceOriginalWithVat);
	}

	public Number getUnitStockPriceWithoutVat() {		
		return instanceDaoOtherInfo.getUnitStockPriceWithoutVat();
	}

	public void setUnitStockPriceWithoutVat(Number unitStockPrice) {
		instanceDaoOtherInfo.setUnitStockPriceWithoutVat(unitStockPrice);
		
		// Keeps marge and rabate in step with the new stock price.
		calculateMargeAndRabate();
	}

	public Number getAmount() {
		return instanceDaoOtherInfo.getAmount();
	}

	public void setAmount(Number amount) {
		instanceDaoOtherInfo.setAmount(amount);
	}
	
	public long printToParagon(FMInterface fm) throws Exception {
		long status = 0;
		
		// 3 annulment, 1 return, 2 container return, 0 normal item
		short type = 0;		
		if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT))
			type = 3; 
		else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN))
				type = 1; 
		else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN))
				type = 2;
		else
			type = 0;
		
		// When true, the unit discount is folded into the printed unit price and total; otherwise
		// it is printed as a separate discount line after the item.
		boolean discountTogether = false;
		
		// true, on sale
		if (ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnSaleWithCommodity() && type == 0)
				discountTogether = true;
		
		// true, on return/void
		if (ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnReturnWithCommodity() && type != 0)
			discountTogether = true;
		
		
		String commodityCode = "";
		// Builds the code column as the commodity code followed by the localized warehouse label
		// and the warehouse code in parentheses.
		commodityCode = getCommodity().getCommodity().getCommodityCode() + "(" +
										Localization.getString("FM.warehouse") + ": " +
										 getCommodity().getWarehouse().getWarehouseCode() +
										 ")";
		
		Number unitPrice = getUnitPriceWithVat();
		// Only the unit price part is included (mask 1), and getTotalPriceWithVat returns zero for
		// corrected items.
		Number totalPrice = getTotalPriceWithVat(1, false);
		
		// calculate unit price with together with discount
		if (discountTogether && getUnitDiscountWithVat().compareTo(Number.ZERO) != 0) {
			unitPrice = unitPrice.subtract(getUnitDiscountWithVat());
			// Mask 1|2 subtracts the unit discount, matching the reduced unit price above.
			totalPrice = getTotalPriceWithVat(1 | 2, false);
		}
		
		String commodityName = getCommodity().getCommodity().getCommodityName();
		
		if (ERPSingleton.getConfig().isPrintPluWithCommodityName())
			commodityName = getCommodity().getCommodity().getCommodityCode() + " " + commodityName;
		
		// do not print zero items
		if (getAmount().compareTo(Number.ZERO) == 0 && totalPrice.compareTo(Number.ZERO) == 0) {
			// A line with zero amount and zero total is not sent to the fiscal module, and the
			// module's OK status is returned so the caller carries on.
			return fm.getOkStatus();
		}
		
		// The same arguments go to the void, return, container-return or sale call, chosen by
		// action type. The unit price is rounded to the configured precision.
		if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) 
			status = fm.itemVoid(commodityCode, 
							     commodityName, 
							     Number.ZERO, 
							     unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), 
							     getAmount(), 
							     totalPrice, 
							     getCommodity().getVat(), 
							     getCommodity().getCommodity().getUnit());
		else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) 
			status = fm.itemReturn(commodityCode, 
							     commodityName, 
							     Number.ZERO, 
							     unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), 
							     getAmount(), 
							     totalPrice, 
							     getCommodity().getVat(), 
							     getCommodity().getCommodity().getUnit());
		else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) 
			status = fm.containerReturn(commodityCode, 
							     commodityName, 
							     Number.ZERO, 
							     unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), 
							     getAmount(), 
							     totalPrice, 
							     getCommodity().getVat(), 
							     getCommodity().getCommodity().getUnit());
		else
			status = fm.itemSale(commodityCode, 
							     commodityName, 
							     Number.ZERO, 
							     unitPrice.round(ERPSingleton.getConfig().getUnitPricePrecision()), 
							     getAmount(), 
							     totalPrice, 
							     getCommodity().getVat(), 
							     getCommodity().getCommodity().getUnit());
		
		// discount
		if (!discountTogether && fm.isFmOk(status) && getUnitDiscountWithVat().compareTo(Number.ZERO) != 0) {
			String discountString = "";
			if (getAbsoluteDiscount().compareTo(Number.ZERO) != 0)
				discountString += "-" + getAbsoluteDiscount().toString(2);
			
			if (getRelativeDiscount().compareTo(Number.ZERO) != 0) {
				if (!discountString.equals(""))
					discountString += "/";
				discountString += "-" + getRelativeDiscount() + "%";
			}
			
			if (getUser() == null)
				discountString = " (undefined) " + discountString;
			else
				discountString = " (" + getUser().getUserCode() + ") " + discountString;
			
			// The discount value is the unit discount times the signed amount, rounded and
			// negated. A sale of 3 with 0.50 off gives -1.50, and a return of 3 gives +1.50.
			status = fm.itemDiscount(discountString , getUnitDiscountWithVat().multiply(getRealAmount()).round(2).negate(), getCommodity().getVat());
		}
		
		return status;
	}
	

	public Number getLoyaltyBonus() {
		CommodityCategory category = getCommodity().getCommodity().getCategory();
		// Divides the masked total (price minus both discounts, correction not ignored) by the
		// category's euro step and multiplies by its points. A total of 25.00 with step 5 and 1
		// point gives 5.
		return getRealTotalPriceWithVat(1 | 2 | 4, false).divide(category.getLoyaltyBonusEuro()).multiply(category.getLoyaltyBonusPoints());
	}

	/**
	 * Markup relative to stock price: unit 12 and stock 10 give (12 − 10) / 10 = 0.2. Any
	 * exception from the arithmetic gives zero.
	 */
	public static Number calculateMarge(Number unitPrice, Number stockPrice) {
		try {
			return (unitPrice.subtract(stockPrice)).divide(stockPrice);
		} catch (Exception e) {
			return Number.ZERO;
		}
	}
	
	/**
	 * Margin relative to selling price: unit 12 and stock 10 give (12 − 10) / 12 ≈ 0.1667. Any
	 * exception gives zero.
	 */
	public static Number calculateRabate(Number unitPrice, Number stockPrice) {
		try {
			return (unitPrice.subtract(stockPrice)).divide(unitPrice);
		} catch (Exception e) {
			return Number.ZERO;
		}
	}
	
	private void calculateMargeAndRabate() {
		// Both figures use VAT-inclusive prices, so the unit price is compared with the stock
		// price after getUnitStockPriceWithVat adds VAT.
		marge = calculateMarge(getUnitPriceWithVat(), getUnitStockPriceWithVat());
		rabate = calculateRabate(getUnitPriceWithVat(), getUnitStockPriceWithVat()); 
	}
	
	public Object clone() {
		WorkingBillCommodityItem obj = (WorkingBillCommodityItem) super.clone();
		// The other-info row and the commodity are cloned. The cached reservation and booking
		// items are shared with the copy, not cloned.
		obj.instanceDaoOtherInfo = instanceDaoOtherInfo.clone();
		obj.commodity = commodity.clone();
		obj.refBookingItem = refBookingItem;
		obj.refReservationItem = refReservationItem;

		return obj;
	}

	
	public BillItem createBillItem(Integer actionType) throws SQLException {
		// Builds a BillCommodityItem and fills it from this working item.
		BillCommodityItem item = new BillCommodityItem();
		setDataToBillItem(item, actionType);
		
		return item;
	}
	
	protected void setDataToBillItem(BillItem item, Integer actionType) throws SQLException {
		super.setDataToBillItem(item, actionType);
		
		// Commodity fields are copied only when the target is a BillCommodityItem. The commodity
		// is cloned so the bill item does not share it, while the reservation and booking items
		// are passed as the same objects.
		if (item instanceof BillCommodityItem) {
			BillCommodityItem cItem = (BillCommodityItem) item;
			
			cItem.setAbsoluteDiscount(getAbsoluteDiscount());
			cItem.setAmount(getAmount());
			cItem.setBookingItem(getBookingItem());
			cItem.setCommodity(getCommodity().clone());
			cItem.setRelativeDiscount(getRelativeDiscount());
			cItem.setReservationItem(getReservationItem());
			cItem.setUnitDiscountWithVat(getUnitDiscountWithVat());
			cItem.setUnitParagonDiscountWithVat(getUnitParagonDiscountWithVat());
			cItem.setUnitPriceOriginalWithVat(getUnitPriceOriginalWithVat());
			cItem.setUnitStockPriceWithoutVat(getUnitStockPriceWithoutVat());
		}
	}
	
	public boolean sellAmount(Statement stmt, Number multiplicand, boolean negate) throws SQLException  {
		// Warehouse stock is changed only when there is no reservation and no booking that names a
		// warehouse; in every other case nothing happens and true is returned.
		if ((getReservationItem() == null) && ((getBookingItem() == null) || (getBookingItem().getWarehouse() == null))) {
			// The signed quantity: a sale of 2 with multiplicand 1 gives 2, a return gives -2, and
			// negate flips either.
			Number n = getRealAmount().multiply(multiplicand);
			if (negate) n = n.negate();
			
			
			// If the controller refuses the change, false is returned before any event is fired or
			// the superclass is called.
			if (!CommodityAmount.sellAmount(stmt, getCommodity().getCommodity().getCommodityCode(), getCommodity().getWarehouse(), getCommodity().getCommodityBatch(), n)) return false;
			
			// The event carries the negated quantity in both amount arguments.
			ERPSingleton.getSynchronizer().fireCommodityAmountChanged(stmt, ERPSingleton.getPos().getId(), getCommodity().getCommodity().getCommodityCode(), getCommodity().getWarehouse(), getCommodity().getCommodityBatch(), n.negate(), n.negate());			
			return super.sellAmount(stmt, multiplicand, negate);
		}
		
		return true;
	}
	
	public boolean clearReservation(Statement stmt) throws SQLException {
		if (getReservationItem() != null) {
			// The change event fires only when the reservation was actually cleared; the
			// superclass is called either way.
			if (Reservation.clearReserve(stmt, getReservationItem())) {
				Synchronization.fireReservationChanged(stmt, ERPSingleton.getPos().getId(), getReservationItem().getReservationId());
			}
		}
		
		return super.clearReservation(stmt);
	}
	
	public boolean clearBooking(Statement stmt) throws SQLException  {
		if (getBookingItem() != null) {
			// The change event fires only when the booking controller reports that the booking was
			// cleared.
			if (sk.tallemex.pos.data.db.controller.Booking.clearBooking(stmt, getBookingItem().getId())) {
				Synchronization.fireBookingChanged(stmt, ERPSingleton.getPos().getId(), getBookingItem().getBooking().getId());
			}
		}
		
		return super.clearBooking(stmt);
	}
		
	public boolean unReserve(Statement stmt, boolean negate) throws SQLException {		
		if (getReservationItem() != null) {
			// Releases the signed amount from the reservation; negate reverses the direction.
			Number n = getRealAmount();
			if (negate) n = n.negate();
			
			Reservation.unReserve(stmt, getReservationItem(), n);
			Synchronization.fireReservationChanged(stmt, ERPSingleton.getPos().getId(), getReservationItem().getReservationId());
		}
		
		return super.unReserve(stmt, negate);
	}
	
	public boolean unBook(Statement stmt, boolean negate) throws SQLException {
		Number n;
		if (getBookingItem() != null) {
			n = getRealAmount();
			if (negate) n = n.negate();
			
			// A saved booking is locked before its amount changes. A new booking is neither locked
			// nor reported by an event.
			if (getBookingItem().getBooking() != null && !getBookingItem().getBooking().isNew())
				sk.tallemex.pos.data.db.controller.Booking.lock(stmt, getBookingItem().getBooking().getId());
			
			sk.tallemex.pos.data.db.controller.Booking.unBook(stmt, getBookingItem().getId(), n);
			if (getBookingItem().getBooking() != null && !getBookingItem().getBooking().isNew())
				Synchronization.fireBookingChanged(stmt, ERPSingleton.getPos().getId(), getBookingItem().getBooking().getId());
		}
		
		return super.unBook(stmt, negate);
	}
	
	public boolean blockAmount(Statement stmt, Number multiplicand, boolean negate, boolean negativeSale) throws SQLException {
		// Amounts are blocked only when there is no reservation and either no booking or a booking
		// that is not reserved; otherwise true is returned and nothing is done.
		if ((getReservationItem() == null) && ((getBookingItem() == null) || getBookingItem().getReserved().equals(Boolean.FALSE))) {
			Number n = getRealAmount().multiply(multiplicand);
			if (negate) n = n.negate();
						
			// Removes VAT from the unit price: 12.00 with VAT 20 gives 12.00 / (120/100) = 10.00.
			// The controller gets this price and the VAT price.
			Number up = getUnitPriceWithVat().divide(Number.HUNDRED.add(commodity.getVat()).divide(Number.HUNDRED));
			// Blocking succeeds only if the controller returns exactly the requested quantity; any
			// other value gives false, with no event and no superclass call.
			if (n.compareTo(CommodityAmount.blockAmount(stmt, getCommodity().getCommodity().getCommodityCode(), getCommodity().getWarehouse(), getCommodity().getCommodityBatch(), n, negativeSale, up, getUnitPriceWithVat())) != 0) return false;
			
			// Zero is passed for the first amount and the blocked quantity for the second.
			ERPSingleton.getSynchronizer().fireCommodityAmountChanged(stmt, ERPSingleton.getPos().getId(), getCommodity().getCommodity().getCommodityCode(), getCommodity().getWarehouse(), getCommodity().getCommodityBatch(), Number.ZERO, n);			
			return super.blockAmount(stmt, multiplicand, negate, negativeSale);
		}
		
		return true;
	}

	public String getCommodityCode() {
		// Returns an empty string instead of failing when the commodity or its commodity data is
		// missing.
		if (getCommodity() != null && getCommodity().getCommodity() != null)
			return getCommodity().getCommodity().getCommodityCode();
		else
			return "";
	}
	
	public String getCommodityName() {
		if (getCommodity() != null && getCommodity().getCommodity() != null)
			return getCommodity().getCommodity().getCommodityName();
		else
			return "";
	}
		
	/**
	 * 
	 * 	base - key is category name
	 */
	public void generatePluStat(Map<String, PluReportCategory> data) {
		// Uses the bill stored on this item.
		generatePluStat(data, bill);
	}
	
	/**
	 * 
	 * 	base - key is category name
	 */
	public void generatePluStat(Map<String, PluReportCategory> data, WorkingBill bill) {
		PluReportCategory c;
		
		ConcreteCommodity commodity = getCommodity();
		// The commodity's commodity data must be present, and the bill argument must not be null.
		CommodityCategory category = commodity.getCommodity().getCategory();
		
		String categoryName;
		// Items without a category are grouped under one fixed placeholder key made of Z
		// characters.
		if (category == null)
			categoryName = "ZZZZZZZZZZZZZZZZZZZZZZZZZ";
		else
			categoryName = category.getName();		
					
		// The first item of each category creates its PluReportCategory, built with the category
		// object, which may be null; later items add to it.
		if (data.containsKey(categoryName))
			c = data.get(categoryName);
		else {
			c = new PluReportCategory(category);
			data.put(categoryName, c);
		}
		
		// Adds the signed amount and the masked total rounded to 2 decimals; both zero arguments
		// are passed as constants.
		c.addCommodity(commodity, 
				      getRealAmount(), 
				      getRealTotalPriceWithVat(1 | 2 | 4).round(2),
				      Number.ZERO,
				      Number.ZERO, 
				      bill.isShipmentOrder());
		
	}
	
	public String getDisplayInfoText(int cols, int rows, Number totalPrice) {
		StringBuilder sb = new StringBuilder();
		
		int stringLength = cols * rows;
		
		// Pads the name to at least cols characters. After capping at cols, the name is cut so
		// that it, a space and the price text together fill cols characters.
		String name = String.format("%1$-" + cols + "s", getCommodityName());
		String x = "" + getUnitPriceWithVat().toString(ERPSingleton.getConfig().getUnitPricePrecision());
		
		// The price text gets the signed amount and "x" as a prefix unless the amount is exactly
		// one.
		if (getRealAmount().compareTo(Number.ONE) != 0)
			x = getRealAmount() + "x" + x;
		
		int nameLength = name.length();
		
		if (nameLength > cols) nameLength = cols;
		
		// For cols 20 and price text 6 characters long, 13 name characters are kept, then a space
		// and the price text, filling 20 columns.
		sb.append(name.substring(0, nameLength - x.length() - 1));
		sb.append(" ");
		sb.append(x);
			
		if (isCorrected()) {
			// A corrected line shows "<C>" in place of the first three characters of the
			// right-aligned " = total" field, so the second line still fills cols characters.
			String total = String.format("%1$" + cols + "s", " = " + totalPrice.toString(2));
			sb.append("<C>");
			sb.append(total.substring(3));
		} else {
			// Otherwise the second line shows the item total, "=", then the passed running total,
			// right-aligned to cols.
			String total = String.format("%1$" + cols + "s", getRealTotalPriceWithVat(1 | 2 | 4).toString(2) + " = " + totalPrice.toString(2));
			sb.append(total);
		}
				
		return sb.toString();

	}

	public SellingItem toMessage() {
		SellingItem item = new SellingItem();
		// Fills a new SellingItem with the base fields and then the commodity fields.
		setDataToMessage(item);
		
		return item;
	}
	
	protected void setDataToMessage(ParagonItem item) {
		super.setDataToMessage(item);
		
		if (item instanceof SellingItem) {
			SellingItem sellingItem = (SellingItem) item;
		
			sellingItem.setActionType(getActionType());
			sellingItem.setAmount(getAmount().getBigDecimal());
			sellingItem.setCommodityCode(getCommodityCode());
			// A corrected item sends a zero total, because correction is not ignored here. VAT is
			// sent as an integer.
			sellingItem.setTotalPrice(getTotalPriceWithVat(1 | 2 | 4, false).getBigDecimal());
			sellingItem.setUnitPrice(getUnitPriceWithVat().getBigDecimal());
			sellingItem.setVat(getCommodity().getVat().intValue());
			sellingItem.setWarehouseCode(getCommodity().getWarehouseCode());
		}
	}
	
	
	/**
	 * Export to file (tab separated)
	 */
	public String toFileData(int index, WorkingBill bill) {
		// Writes columns 0 to 13: index, item type, action type, item name, unit price, user login
		// code, creation time, prefix, suffix, commodity code, batch, warehouse code, VAT and
		// amount, each followed by a tab.
		StringBuilder sb = new StringBuilder();
		sb.append(index);
		sb.append("\t");
		sb.append(instanceDao.getItemType());
		sb.append("\t");
		sb.append(instanceDao.getActionType());
		sb.append("\t");
		sb.append(instanceDao.getItemName());
		sb.append("\t");
		sb.append(instanceDao.getUnitPriceWithVat());
		sb.append("\t");
		// A missing user, prefix or suffix leaves its column empty, and fromFileData reads an
		// empty prefix or suffix back as null.
		if (getUser() != null ) sb.append(getUser().getLoginCode());
		sb.append("\t");
		// A 14-digit timestamp with seconds; fromFileData parses it with the same pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");		
		sb.append(sdf.format(instanceDao.getCreationTime()));
		sb.append("\t");
		if (instanceDao.getMessagePrefix() != null ) sb.append(instanceDao.getMessagePrefix());
		sb.append("\t");
		if (instanceDao.getMessageSufix() != null ) sb.append(instanceDao.getMessageSufix());
		sb.append("\t");
		sb.append(instanceDaoOtherInfo.getCommodityCode());
		sb.append("\t");
		sb.append(instanceDaoOtherInfo.getCommodityBatch());
		sb.append("\t");
		sb.append(instanceDaoOtherInfo.getWarehouseCode());
		sb.append("\t");		
		sb.append(instanceDaoOtherInfo.getVat());
		sb.append("\t");
		
		sb.append(instanceDaoOtherInfo.getAmount());
		sb.append("\t");
			
		return sb.toString();
	}
	
	public void fromFileData(String[] data, WorkingBill bill) throws Exception {
		// Reads the columns written by toFileData at the same positions; the index and item type
		// columns are not read.
		instanceDao.setActionType(Integer.parseInt(data[2]));
		instanceDao.setUnitPriceWithVat(new Number(data[4]));
					
		setUser(Users.openByLoginCode(data[5]));
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// An unparseable timestamp falls back to the current time instead of failing the import.
		try {
			instanceDao.setCreationTime(new Timestamp(sdf.parse(data[6]).getTime()));
		} catch (Exception e) {
			instanceDao.setCreationTime(new Timestamp(System.currentTimeMillis()));
		}
				
		if (data[7].equals(""))
			instanceDao.setMessagePrefix(null);
		else
			instanceDao.setMessagePrefix(data[7]);
		
		if (data[8].equals(""))
			instanceDao.setMessageSufix(null);
		else
			instanceDao.setMessageSufix(data[8]);
		
		instanceDaoOtherInfo.setCommodityCode(data[9]);
		instanceDaoOtherInfo.setCommodityBatch(data[10]);
		instanceDaoOtherInfo.setWarehouseCode(data[11]);
		instanceDaoOtherInfo.setVat(new Number(data[12]));
		
		instanceDaoOtherInfo.setAmount(new Number(data[13]));
		
		// The warehouse and commodity are loaded from the database by their codes rather than
		// taken from the file.
		Warehouse w = sk.tallemex.pos.data.db.controller.Warehouse.open(instanceDaoOtherInfo.getWarehouseCode());			
		Commodity c = new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(data[9]));
		ConcreteCommodity commodity = new ConcreteCommodity(w, c, instanceDaoOtherInfo.getCommodityBatch(), instanceDaoOtherInfo.getVat());
		setCommodity(commodity);
		// Applied after setCommodity because setCommodity overwrites the item name with the
		// commodity name; this keeps the name from the file.
		instanceDao.setItemName(data[3]);
	}

	@Override
	public String getEventText() {
		BigDecimal unitPriceNumber = getUnitPriceWithVat().getBigDecimal();
		BigDecimal amountNumber = getRealAmount().getBigDecimal();
		
		// Pads the unit price to at least 2 decimals and the amount to at least 3 for display;
		// values with more decimals stay as they are.
		if (unitPriceNumber.scale() < 2) unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
		if (amountNumber.scale() < 3) amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
		
		// Positional format arguments: 2 name, 4 unit price, 5 amount, 6 total with correction
		// ignored, so corrected items still show their value, and 7 and 8 empty. Arguments 1 and 3
		// are not used in either layout.
		Object [] args = new Object[] {
				getCommodityCode(), 
				getCommodityName(), 
				getUnitStockPriceWithVat().getBigDecimal(), 
				unitPriceNumber.toString(),
				amountNumber.toString(),
				getRealTotalPriceWithVat(1 | 2 | 4, true).getBigDecimal(),
				"",
				""
		};
		StringBuilder data = new StringBuilder();
		
		if (getMessagePrefix() != null && !getMessagePrefix().trim().equals("")) {
			data.append(getMessagePrefix());
			data.append("\n");
		} 
		
		String corrected = "";
		
		if (isCorrected()) corrected = "CORRECTION ";
		
		// A sale gets a header only when corrected; the other action types always get a header,
		// with "CORRECTION " added when corrected.
		if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_SELL)) {
			if (isCorrected()) data.append("*** " + corrected + "***\n");			
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {			
			data.append("*** " + corrected + "RETURN ***\n");	
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) { 
			data.append("*** " + corrected + "ANNULMENT ***\n");
		} else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {			
			data.append("*** " + corrected + "RETURN CONTAINER ***\n");		
		}
		
		// A name of at most 20 characters with an amount of exactly one fits on a single line with
		// the total. Otherwise the name, cut to 40 characters, goes on its own line, and price,
		// amount and total follow on the next.
		if (getCommodityName().length() <= 20 && getAmount().compareTo(Number.ONE) == 0) 
			data.append(String.format("%2$-20.20s %8$-3.3s %6$11.2f %7$3.3s", args));
		else
			data.append(String.format("%2$-40.40s \n%4$10s %5$9s %8$-3.3s %6$11.2f %7$3.3s", args));
		
		// A suffix made only of whitespace is left out, the same as for the prefix.
		if (getMessageSufix() != null && !getMessageSufix().trim().equals("")){
			data.append("\n");
			data.append(getMessageSufix());
		}
			
		return data.toString();
	}

}
