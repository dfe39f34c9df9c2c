/*
 * Represents one commodity line on a bill. The concrete commodity (warehouse, commodity, batch,
 * VAT) is kept in memory, while codes, prices, discounts, amount and linked reservation or booking
 * ids live in a separate other-info record that is loaded and saved together with the base bill
 * item row. Price methods build a unit price from selling price, item discount and paragon
 * discount chosen by a bit mask, multiply it by the amount, round to two places, and negate the
 * result for non-sell action types. The statistics methods sum those signed values into maps per
 * category or menu. The register*Report methods add them to synchronization report tables with a
 * locking select followed by an update or insert.
 */
package helper;

import general.ERPSingleton;

import holder.ConcreteCommodity;
import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BillItemOtherInfo;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.Reservation;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Bill item for tradeable commodity.
 **/
public class BillCommodityItem extends BillItem implements Cloneable{
    /**
     * Class-wide logger; in this class it is used only by the id constructor to report a failed
     * load.
     */
    static Logger logger = Logger.getLogger(BillCommodityItem.class.toString());
    
    /**
     * Bit flags for getTotalPriceWithVat and getRealTotalPriceWithVat. They are powers of two so
     * they can be OR-ed together; for example WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT is 3,
     * which gives the price minus the item discount but leaves out the paragon discount.
     */
    public static final int WITH_SELLING_PRICE=1;
    public static final int WITH_COMMODITY_DISCOUNT=2;
    public static final int WITH_PARAGON_DISCOUNT=4;

    /**
     * In-memory commodity, warehouse, batch and VAT. setCommodity and save copy its codes into
     * instanceDaoOtherInfo, and open rebuilds it from those stored codes.
     */
    private ConcreteCommodity commodity=new ConcreteCommodity();
    
    /**
     * Cache for the reservation item. getReservationItem keeps it in step with the reservation
     * item id stored in the other-info record.
     */
    private ReservationItem refReservationItem=null;
    /**
     * Cache for the booking item. getBookingItem rebuilds it whenever the stored booking item id
     * differs from the cached item's id.
     */
    private BookingItem refBookingItem=null;
    /**
     * Extra per-item data stored in its own record: codes, VAT, amount, unit prices, discounts and
     * linked ids. Most getters and setters below read or write it directly, and save gives it the
     * base row's id.
     */
    protected BillItemOtherInfo instanceDaoOtherInfo;

    /**
     * The base record is created with the fixed item type passed to its constructor. The
     * other-info record starts empty so that setters work before anything is saved.
     */
    public BillCommodityItem() {
        instanceDao=new sk.tallemex.pos.data.dao.BillItem("SI");
        instanceDaoOtherInfo=new BillItemOtherInfo();
    }

    /**
     * Loads an existing item through the inherited open. An SQLException is logged at SEVERE and
     * not rethrown, so the caller still receives an object when loading fails.
     */
    public BillCommodityItem(Long id) {
        try{
            open(id);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }


    /**
     * The stored id is the source of truth. A null id clears the cache, and a cached item is
     * reloaded through Reservation.openItem only when it is missing or has a different id, so
     * repeated calls do not reload it.
     */
    public ReservationItem getReservationItem() {
        if (instanceDaoOtherInfo.getReservationItemId() == null) {
            refReservationItem = null;
        } else {
            if (refReservationItem == null || !instanceDaoOtherInfo.getReservationItemId().equals(refReservationItem.getId())) {
                refReservationItem = Reservation.openItem(instanceDaoOtherInfo.getReservationItemId());
            }
        }
        return refReservationItem;
    }

    /**
     * A null argument clears both the cache and the stored id. An item that is still new has no id
     * to store, so it is ignored and the previous link stays as it was.
     */
    public void setReservationItem(ReservationItem reservationItem) {
        if (reservationItem == null) {
            refReservationItem = null;
            instanceDaoOtherInfo.setReservationItemId(null);
        } else if (!reservationItem.isNew()) {
            refReservationItem = reservationItem;
            instanceDaoOtherInfo.setReservationItemId(reservationItem.getId());
        }
    }

    /**
     * Same caching rule as getReservationItem, except that the item is loaded by constructing a
     * BookingItem from the stored id.
     */
    public BookingItem getBookingItem() {
    	if(instanceDaoOtherInfo.getBookingItemId()==null){
    		refBookingItem=null;
    	} else{
    		if((refBookingItem==null) || !instanceDaoOtherInfo.getBookingItemId().equals(refBookingItem.getId())){
    			refBookingItem=new BookingItem(instanceDaoOtherInfo.getBookingItemId());
    		}
    	}
        return refBookingItem;
    }

    /**
     * Same rule as setReservationItem: null clears the link, and a booking item that is still new
     * is ignored.
     */
    public void setBookingItem(BookingItem bookingItem) {
    	if(bookingItem==null){
    		refBookingItem=null;
    		instanceDaoOtherInfo.setBookingItemId(null);
    	} else if(!bookingItem.isNew()){
            refBookingItem = bookingItem;
            instanceDaoOtherInfo.setBookingItemId(bookingItem.getId());
        }
    }

    public ConcreteCommodity getCommodity() {
        return commodity;
    }

    /**
     * Besides keeping the reference, this copies warehouse code, commodity code, batch and VAT
     * into the other-info record. Null codes are written when the warehouse or commodity is
     * missing. The argument itself must not be null, because its members are read without a check.
     */
    public void setCommodity(ConcreteCommodity commodity) {
        this.commodity=commodity;
        if(commodity.getWarehouse()==null){
            instanceDaoOtherInfo.setWarehouseCode(null);
        } else{
            instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
        }

        if(commodity.getCommodity()==null){
            instanceDaoOtherInfo.setCommodityCode(null);
        } else {
            instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
        }
        
        instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
        instanceDaoOtherInfo.setVat(commodity.getVat());
    }

    /**
     * The stock price is stored without VAT, and the VAT is applied as a multiplier: 10.00 with a
     * VAT factor of 1.20 gives 12.00. Without a commodity or VAT the stored net price is returned
     * as it is, unrounded.
     */
    public Number getUnitStockPriceWithVat() {
        if(commodity!=null && commodity.getVat()!=null){
            return instanceDaoOtherInfo.getUnitStockPriceWithoutVat().multiply(commodity.getVat());
        } else{
            return instanceDaoOtherInfo.getUnitStockPriceWithoutVat();
        }
    }


    /**
     * Return bill of this item.
     * @return bill of this item
     */
    @Override
    public Bill getBill() {
        return bill;
    }

    @Override
    public void setBill(Bill b){
        bill=b;
    }
    
    /**
     * Forms one unit price from the flags in type, multiplies it by the amount and rounds to two
     * places. Example with unit price 10.00, item discount 1.00, paragon discount 0.50 and amount
     * 3: all three flags give 3 × 8.50 = 25.50, and WITH_SELLING_PRICE alone gives 30.00. A type
     * of 0 gives zero, and a corrected item always contributes zero whatever the flags.
     */
    @Override
    public Number getTotalPriceWithVat(int type){
        if(isCorrected()){
            return Number.ZERO;
        } else{
            Number total=Number.ZERO;
            Number price=Number.ZERO;
            // Each flag is tested on its own, so any combination works. A discount flag without
            // the price flag yields a negative unit value.
            if((type & WITH_SELLING_PRICE)==WITH_SELLING_PRICE){
                price=price.add(getUnitPriceWithVat());
            }
            if((type & WITH_COMMODITY_DISCOUNT)==WITH_COMMODITY_DISCOUNT){
                price=price.subtract(getUnitDiscountWithVat());
            }
            if((type & WITH_PARAGON_DISCOUNT)==WITH_PARAGON_DISCOUNT){
                price=price.subtract(getUnitParagonDiscountWithVat());
            }

            // The amount is applied only after the unit value is complete, so every discount here
            // is a per-unit figure.
            total=total.add(getAmount().multiply(price));

            //total rounding
            return total.round(2);
        }
    }


    /**
     * Turns the relative and absolute discount into a per-unit discount with VAT. Example: unit
     * price 10.00, amount 3, relative 10 and absolute 2 give 30.00, then a relative discount of
     * 3.00, then 5.00, then 5.00 / 3 per unit. The amount must be non-zero for the final division,
     * and the result is stored without rounding here.
     */
    @Override
    public void recalculate(){
        Number n=getUnitPriceWithVat().multiply(getAmount());
        // From this line on, n holds the relative discount amount, not the discounted price.
        n=calculateRelativeDiscount(n, getRelativeDiscount());
        n=n.add(getAbsoluteDiscount()).divide(getAmount());
        setUnitDiscountWithVat(n);
    }

    /**
     * Sell items keep their sign and every other action type is negated, so a returned item with a
     * total of 10.00 reports -10.00. The statistics and report methods below add up these signed
     * values.
     */
    @Override
    public Number getRealTotalPriceWithVat(int type){
        //If bill item is not sell item, the price is negated
        if (!getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL)) {
            return getTotalPriceWithVat(type).negate().round(2);
        } else {
            return getTotalPriceWithVat(type).round(2);
        }
    }

    /**
     * Same sign rule as getRealTotalPriceWithVat, applied to the quantity: 2 units on a non-sell
     * item give -2.
     */
    @Override
    public Number getRealAmount() {
        //If bill item is not sell item, the amount is negated
        if (!getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL)) {
            return getAmount().negate();
        } else {
            return getAmount();
        }
    }

    
    /**
     * The discount is a percentage: 200.00 with 15 gives 200.00 × 0.15 = 30.00, rounded to two
     * places. Neither argument may be null.
     */
    public static Number calculateRelativeDiscount(Number totalPrice, Number discount){
            return totalPrice.multiply(discount.divide(Number.HUNDRED)).round(2);
    }



    /**
     * The base row is loaded first because the other-info record is looked up by the base record's
     * id. When no other-info record exists, the item gets a fresh empty one and keeps the
     * commodity it had before the call.
     */
    @Override
    public void open(Statement stmt, Long id) throws SQLException {
        super.open(stmt,id);

        instanceDaoOtherInfo=sk.tallemex.pos.data.db.controller.BillItemOtherInfo.open(stmt,instanceDao.getId());
        if (instanceDaoOtherInfo == null) {
            instanceDaoOtherInfo=new BillItemOtherInfo();
        } else {
            // The warehouse and commodity are loaded by the codes stored on this item.
            Warehouse w= sk.tallemex.pos.data.db.controller.Warehouse.open(stmt, instanceDaoOtherInfo.getWarehouseCode());
            Commodity c=new Commodity(sk.tallemex.pos.data.db.controller.Commodity.open(stmt, instanceDaoOtherInfo.getCommodityCode()));
            
            //fill in missing commodity code and name
            if(c.getCommodity()!=null){
                // When the loaded commodity lacks a code or a name, the code stored on the item
                // and the base item's name fill the gap, so the rebuilt commodity carries the
                // values kept with this bill item.
                if(c.getCommodityCode()==null || c.getCommodityCode().equals("")){
                    c.getCommodity().setCommodityCode(instanceDaoOtherInfo.getCommodityCode());
                }
                if(c.getCommodityName()==null || c.getCommodityName().equals("")){
                    c.getCommodity().setCommodityName(instanceDao.getItemName());
                }
            }

            // Batch and VAT come from the item record, not from the loaded commodity, so the
            // rebuilt ConcreteCommodity keeps the values saved with this item.
            commodity = new ConcreteCommodity(w, c, instanceDaoOtherInfo.getCommodityBatch(),instanceDaoOtherInfo.getVat());
        }
    }


    /**
     * Order matters here. Commodity values are first copied into the other-info record, then the
     * base row is saved, and only then is the other-info id taken from the base record. Commodity
     * and warehouse must both be set, because their codes are read without null checks.
     */
    @Override
    public void save(Statement stmt) throws SQLException{
        instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
        instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
        instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
        instanceDaoOtherInfo.setVat(commodity.getVat());

        super.save(stmt);

        // The other-info record shares its id with the base row, and open relies on this to find
        // it.
        instanceDaoOtherInfo.setId(instanceDao.getId());
        sk.tallemex.pos.data.db.controller.BillItemOtherInfo.save(stmt,instanceDaoOtherInfo);

    }

    /**
     * Same sequence as save, except that the base row is saved as a child of parentId.
     */
    @Override
    public void saveLikeChild(Statement stmt, Long parentId) throws SQLException{
        instanceDaoOtherInfo.setCommodityCode(commodity.getCommodity().getCommodityCode());
        instanceDaoOtherInfo.setWarehouseCode(commodity.getWarehouse().getWarehouseCode());
        instanceDaoOtherInfo.setCommodityBatch(commodity.getCommodityBatch());
        instanceDaoOtherInfo.setVat(commodity.getVat());
        
        super.saveLikeChild(stmt, parentId);

        instanceDaoOtherInfo.setId(instanceDao.getId());
        sk.tallemex.pos.data.db.controller.BillItemOtherInfo.save(stmt,instanceDaoOtherInfo);
    }

    /**
     * The other-info record is removed before the base row. A record that was never saved has a
     * null id and is skipped.
     */
    @Override
    public void delete(Statement stmt) throws SQLException{
        if(instanceDaoOtherInfo!=null && instanceDaoOtherInfo.getId()!=null){
            sk.tallemex.pos.data.db.controller.BillItemOtherInfo.delete(stmt, instanceDaoOtherInfo.getId());
        }

        super.delete(stmt);
    }

    /**
     * @return the absoluteDiscount
     */
    public Number getAbsoluteDiscount() {
        return instanceDaoOtherInfo.getAbsoluteDiscount();
    }

    /**
     * @param absoluteDiscount the absoluteDiscount to set
     */
    public void setAbsoluteDiscount(Number absoluteDiscount) {
        // Absolute discounts are kept to two decimal places; null is stored unchanged.
        if (absoluteDiscount != null) {
            absoluteDiscount = absoluteDiscount.round(2);
        }
        instanceDaoOtherInfo.setAbsoluteDiscount(absoluteDiscount);
    }

    /**
     * @return the relativeDiscount
     */
    public Number getRelativeDiscount() {
        return instanceDaoOtherInfo.getRelativeDiscount();
    }

    /**
     * @param relativeDiscount the relativeDiscount to set
     */
    public void setRelativeDiscount(Number relativeDiscount) {
        instanceDaoOtherInfo.setRelativeDiscount(relativeDiscount);
    }

    /**
     * @return the unitDiscountWithVat
     */
    public Number getUnitDiscountWithVat() {
        return instanceDaoOtherInfo.getUnitDiscountWithVat();
    }

    /**
     * @param unitDiscountWithVat the unitDiscountWithVat to set
     */
    public void setUnitDiscountWithVat(Number unitDiscountWithVat) {
        instanceDaoOtherInfo.setUnitDiscountWithVat(unitDiscountWithVat);
    }

    /**
     * @return the unitParagonDiscountWithVat
     */
    public Number getUnitParagonDiscountWithVat() {
        return instanceDaoOtherInfo.getUnitParagonDiscountWithVat();
    }

    /**
     * @param unitParagonDiscountWithVat the unitParagonDiscountWithVat to set
     */
    public void setUnitParagonDiscountWithVat(Number unitParagonDiscountWithVat) {
        instanceDaoOtherInfo.setUnitParagonDiscountWithVat(unitParagonDiscountWithVat);
    }

    /**
     * @return the unitPriceOriginalWithVat
     */
    public Number getUnitPriceOriginalWithVat() {
        return instanceDaoOtherInfo.getUnitPriceOriginalWithVat();
    }

    /**
     * @param unitPriceOriginalWithVat the unitPriceOriginalWithVat to set
     */
    public void setUnitPriceOriginalWithVat(Number unitPriceOriginalWithVat) {
        instanceDaoOtherInfo.setUnitPriceOriginalWithVat(unitPriceOriginalWithVat);
    }

    /**
     * @return the unitStockPrice
     */
    public Number getUnitStockPriceWithoutVat() {
        return instanceDaoOtherInfo.getUnitStockPriceWithoutVat();
    }

    /**
     * @param unitStockPrice the unitStockPrice to set
     */
    public void setUnitStockPriceWithoutVat(Number unitStockPrice) {
        instanceDaoOtherInfo.setUnitStockPriceWithoutVat(unitStockPrice);
    }

    /**
     * @return the amount
     */
    public Number getAmount() {
        return instanceDaoOtherInfo.getAmount();
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Number amount) {
        instanceDaoOtherInfo.setAmount(amount);
    }

    /**
     * The commodity is cloned so that changing it on the copy does not alter this item's
     * commodity.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        BillCommodityItem obj=(BillCommodityItem) super.clone();
        obj.commodity=commodity.clone();
        return obj;
    }
    
    /**
     * Adds this item to the PLU statistics of its category, keyed by category name. Every item
     * without a category shares the fixed key assigned below, in one entry created with a null
     * category. Amount and price are the signed values with all discounts applied.
     */
    @Override
    public void generatePluStat(Map<String, PluReportCategory> data){
        ConcreteCommodity commodity=getCommodity();

        CommodityCategory category=commodity.getCommodity().getCategory();
        String categoryName;
        if(category==null){
            categoryName="ZZZZZZZZZZZZZZZZZZZZZZZZZ";
        } else{
            categoryName=category.getName();
        }

        PluReportCategory c;
        // The first item of a category creates its entry, and later items of that category add to
        // the same object.
        if(data.containsKey(categoryName)){
            c=data.get(categoryName);
        } else{
            c=new PluReportCategory(category);
            data.put(categoryName,c);
        }

        // The two zero arguments are passed for every commodity item. The last argument tells
        // whether the bill is a shipment order.
        c.addCommodity(
                commodity,
                getRealAmount(),
                getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT).round(2),
                Number.ZERO,
                Number.ZERO,
                bill.isShipmentOrder());
    }
    
    /**
     * Each map entry is keyed by menu code and holds the menu name, the amount, the price and two
     * further sums. Each item adds its signed amount and its fully discounted, rounded price.
     * Items without a menu id, or whose menu reports isNew, are collected under the empty code
     * with an empty name.
     */
    @Override
    public void generateAssortmentStat(Map<String, Object[]> assortments){
        ConcreteCommodity commodity=getCommodity();

        Long menuId=commodity.getCommodity().getMenuId();
        String menuCode;
        String menuName;
        if(menuId==null){
            menuCode="";
            menuName="";
        } else{
            CommodityMenu menu=new CommodityMenu(menuId,false);
            if(menu!=null && !menu.isNew()){
                menuCode=menu.getMenuCode();
                menuName=menu.getMenuName();
            } else{
                menuCode="";
                menuName="";
            }
        }
        
        Object[] data;
        if(assortments.containsKey(menuCode)){
            data=assortments.get(menuCode);
        } else{
            // A new entry starts with every sum at zero. Its name comes from the first item that
            // creates the entry.
            data=new Object[5];
            data[0]=menuName;
            data[1]=Number.ZERO;
            data[2]=Number.ZERO;
			data[3]=Number.ZERO;
			data[4]=Number.ZERO;
            assortments.put(menuCode, data);
        }
        // The array stays in the map, so assigning its slots updates the map entry without another
        // put.
        data[1]=((Number)data[1]).add(getRealAmount());
        data[2]=((Number)data[2]).add(getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT).round(2));
        // Commodity items leave the last two sums unchanged by adding zero.
        data[3]=((Number)data[3]).add(Number.ZERO);
		data[4]=((Number)data[4]).add(Number.ZERO);
    }
    
    /**
     * Same layout and summing as generateAssortmentStat, but keyed by category code. A category
     * that is null or still new counts as no category and goes under the empty code.
     */
    @Override
    public void generateCategoryStat(Map<String, Object[]> categories){
        ConcreteCommodity commodity=getCommodity();

        CommodityCategory category=commodity.getCommodity().getCategory();
        String categoryCode;
        String categoryName;
        // The isNew test makes a category that was never saved share the empty key with items that
        // have no category.
        if(category==null || category.isNew()){
            categoryCode="";
            categoryName="";
        } else{
            categoryCode=category.getCode();
            categoryName=category.getName();
        }

        Object[] data;
        if(categories.containsKey(categoryCode)){
            data=categories.get(categoryCode);
        } else{
            data=new Object[5];
            data[0]=categoryName;
            data[1]=Number.ZERO;
            data[2]=Number.ZERO;
			data[3]=Number.ZERO;
			data[4]=Number.ZERO;
            categories.put(categoryCode, data);
        }
        data[1]=((Number)data[1]).add(getRealAmount());
        data[2]=((Number)data[2]).add(getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT).round(2));
		data[3]=((Number)data[3]).add(Number.ZERO);
		data[4]=((Number)data[4]).add(Number.ZERO);
    }

    /**
     * Register this item to map structure like Map[ConcreteCommodity][List[BillCommodityItem]]
     * @param itemsByConcreteCommodity structure to register
     */
    @Override
    public void registerToItemsByConcreteCommodity(Map<ConcreteCommodity,List<BillCommodityItem>> itemsByConcreteCommodity){
        //if key not exists in map. add this key to map
        if(!itemsByConcreteCommodity.containsKey(getCommodity())){
            // A missing key gets an empty list first, so the lookup below never returns null.
            itemsByConcreteCommodity.put(getCommodity(), new ArrayList<BillCommodityItem>());
        }

        // The list is found by the same key used for put, so the commodity's equals and hashCode
        // decide which items share a list.
        List<BillCommodityItem> listByCommodity=itemsByConcreteCommodity.get(getCommodity());
        listByCommodity.add(this);

        // The parent's handling runs after this item has been added to its list.
        super.registerToItemsByConcreteCommodity(itemsByConcreteCommodity);
    }

    /**
     * Unregister this item from map structure like Map[ConcreteCommodity][List[BillCommodityItem]]
     * @param itemsByConcreteCommodity structure to unregister from
     */
    @Override
    public void unregisterToItemsByConcreteCommodity(Map<ConcreteCommodity,List<BillCommodityItem>> itemsByConcreteCommodity){
        // The list is found by the current commodity, so the commodity must not have changed since
        // the item was registered. If the key is missing, the lookup gives a null list and remove
        // throws a NullPointerException. Removing an item that is not in the list leaves the list
        // unchanged.
        List<BillCommodityItem> listByCommodity=itemsByConcreteCommodity.get(getCommodity());
        listByCommodity.remove(this);
        super.unregisterToItemsByConcreteCommodity(itemsByConcreteCommodity);
    }

    /**
     * Register this item to map structure like Map[Vat][List[BillCommodityItem]]
     * @param itemsByVat structure to register
     */
    @Override
    public void registerToItemsByVat(Map<Number,List<BillCommodityItem>> itemsByVat){
        //if key not exists in map. add this key to map
        if(!itemsByVat.containsKey(getCommodity().getVat())){
            itemsByVat.put(getCommodity().getVat(), new ArrayList<BillCommodityItem>());
        }

        // Items are grouped by their commodity's VAT value. Whether two VAT numbers fall into one
        // list depends on Number's equals and hashCode.
        List<BillCommodityItem> listByVat=itemsByVat.get(getCommodity().getVat());
        listByVat.add(this);

        super.registerToItemsByVat(itemsByVat);
    }
    
    /**
     * Unregister this item from map structure like Map[Vat][List[BillCommodityItem]]
     * @param itemsByVat structure to unregister from
     */
    @Override
    public void unregisterToItemsByVat(Map<Number,List<BillCommodityItem>> itemsByVat){
        // As with the commodity map, the VAT must be unchanged since registration, or the lookup
        // misses the list.
        List<BillCommodityItem> listByVat=itemsByVat.get(getCommodity().getVat());
        listByVat.remove(this);
        super.unregisterToItemsByVat(itemsByVat);
    }

    /**
     * Creates the commodity-specific working item and lets setDataToWorkingBillItem fill it, so
     * the override below also copies the commodity fields.
     */
    @Override
    public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException{
        WorkingBillCommodityItem item=new WorkingBillCommodityItem();
        setDataToWorkingBillItem(item, actionType, exchangeRate);
        return item;
    }

    /**
     * The parent copies the base data first, and this override then adds the commodity data. Money
     * values are converted by dividing by exchangeRate: the absolute discount is rounded to two
     * places, and unit values to the configured unit price precision. With a rate of 25, an
     * absolute discount of 50.00 becomes 2.00. Amount, relative discount and linked items are
     * copied unchanged. The exchange rate must be non-zero.
     */
    @Override
    protected void setDataToWorkingBillItem(WorkingBillItem item, Integer actionType, Number exchangeRate) throws SQLException {
        super.setDataToWorkingBillItem(item, actionType, exchangeRate);

        if(item instanceof WorkingBillCommodityItem){
            WorkingBillCommodityItem cItem=(WorkingBillCommodityItem)item;
            cItem.setAbsoluteDiscount(getAbsoluteDiscount().divide(exchangeRate).round(2));
            cItem.setAmount(getAmount());
            cItem.setBookingItem(getBookingItem());
            // The commodity is cloned so the working item and this item do not share one commodity
            // object.
            cItem.setCommodity(getCommodity().clone());
            cItem.setRelativeDiscount(getRelativeDiscount());
            cItem.setReservationItem(getReservationItem());
            cItem.setUnitDiscountWithVat(getUnitDiscountWithVat().divide(exchangeRate).round(ERPSingleton.getConfig().getUnitPricePrecision()));
            cItem.setUnitParagonDiscountWithVat(getUnitParagonDiscountWithVat().divide(exchangeRate).round(ERPSingleton.getConfig().getUnitPricePrecision()));
            cItem.setUnitPriceOriginalWithVat(getUnitPriceOriginalWithVat().divide(exchangeRate).round(ERPSingleton.getConfig().getUnitPricePrecision()));
            cItem.setUnitStockPriceWithoutVat(getUnitStockPriceWithoutVat().divide(exchangeRate).round(ERPSingleton.getConfig().getUnitPricePrecision()));
        }
    }

    /**
     * Adds this item's signed amount and price to the PLU report rows for closureId. Items without
     * a commodity record, commodity code, warehouse or warehouse code are skipped. Each table goes
     * through a locking select and then an update or an insert on the same statement, matched by
     * POS, commodity code, warehouse code, customer and report code.
     */
    @Override
    public void registerToPluReport(int closureId, Statement localStmt1) throws SQLException{
        if(getCommodity().getCommodity()==null || getCommodity().getCommodity().getCommodity()==null
            || getCommodity().getCommodityCode()==null){
            return;
        }
        if(getCommodity().getWarehouse()==null || getCommodity().getWarehouse().getWarehouseCode()==null){
            return;
        }
        
        Bill bill=getBill();
        
        long customerId;
        BussinessPartner partner=bill.getCustomer();
        // A bill without a saved customer, or with the POS's own default customer, is booked under
        // the default customer's id, so all such bills share one row.
        if(partner==null || partner.getId()==null || partner.equals(ERPSingleton.getPos().getCustomer())){
            customerId=ERPSingleton.getPos().getCustomer().getId();
        } else{
            customerId=partner.getId();
        }
        
        String sql="SELECT * FROM synchronization.plu_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "customer_id="+customerId+" AND "+
            "report_code="+closureId+" FOR UPDATE";
        // FOR UPDATE locks a matching row until the surrounding transaction ends. Only the row's
        // existence is needed, so the result set is closed straight away.
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        // The shipper columns get the same values as amount and price, but only on shipment
        // orders. Otherwise zero is added to them.
        Number shipperAmount=Number.ZERO;
        Number shipperPrice=Number.ZERO;
        if(bill.isShipmentOrder()){
            shipperAmount=getRealAmount();
            shipperPrice=getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT);
        }

        // The signed Number values are written into the SQL text through their string form, so a
        // return item adds a negative amount and price.
        if(exist){
            sql="UPDATE synchronization.plu_report SET "+
                "amount=amount+"+getRealAmount()+", "+
                "price=price+"+getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+", "+
                "shipper_amount=shipper_amount+"+shipperAmount+", "+
                "shipper_price=shipper_price+"+shipperPrice+" "+
                "WHERE "+
                "pos_id="+getBill().getPos().getId()+" AND "+
                "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                "customer_id="+customerId+" AND "+
                "report_code="+closureId+" ";
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.plu_report "+
                "(pos_id,commodity_code,warehouse_code,customer_id,report_code,amount,price,shipper_amount,shipper_price)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                customerId+", "+
                closureId+", "+
                getRealAmount()+", "+
                getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+", "+
                shipperAmount+", "+
                shipperPrice+" "+
                ") ";
            localStmt1.execute(sql);
        }
        
        // closureId is a local copy, so this shift affects only the by-customer queries below.
        // Example: closure 42 on a shipment order is written as 42 in plu_report and as 1042 in
        // plu_report_by_customer.
        if(bill.isShipmentOrder()){
            closureId+=1000;
        }
        // The by-customer table has no shipper columns; shipment orders are kept apart there only
        // by the shifted report code.
        sql="SELECT * FROM synchronization.plu_report_by_customer WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "customer_id="+customerId+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        rs1 = new ResultSet(localStmt1.executeQuery(sql));
        exist=rs1.next();
        rs1.close();
        if(exist){
            sql="UPDATE synchronization.plu_report_by_customer SET "+
                "amount=amount+"+getRealAmount()+", "+
                "price=price+"+getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                "WHERE "+
                "customer_id="+customerId+" AND "+
                "pos_id="+getBill().getPos().getId()+" AND "+
                "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                "report_code="+closureId+" ";
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.plu_report_by_customer "+
                "(pos_id,customer_id,commodity_code,warehouse_code,report_code,amount,price)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                customerId+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                getRealAmount()+", "+
                getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Adds an item discount, computed by the caller, to the item_discount columns of the same PLU
     * rows that registerToPluReport fills. Unlike that method, there is no check for a missing
     * commodity or warehouse, so both must be present. A zero discount still creates or touches
     * the rows.
     */
    @Override
    public void registerItemDiscountToPluReport(int closureId, Statement localStmt1, Number itemDiscount) throws SQLException{
        long customerId;
        // Same customer choice as in registerToPluReport, so the discount lands on the same row as
        // the item's amount.
        BussinessPartner partner=getBill().getCustomer();
        if(partner==null || partner.getId()==null || partner.equals(ERPSingleton.getPos().getCustomer())){
            customerId=ERPSingleton.getPos().getCustomer().getId();
        } else{
            customerId=partner.getId();
        }
        
        String sql="SELECT * FROM synchronization.plu_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "customer_id="+customerId+" AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        Number shipperItemDiscount=Number.ZERO;
        if(bill.isShipmentOrder()){
            shipperItemDiscount=itemDiscount;
        }
        
        if(exist){
            // A negative value is written as a subtraction of its absolute value, so -3.50 becomes
            // "item_discount -3.50" and no sign follows the operator directly. When the bill is
            // not a shipment order, the shipper value is zero and the statement subtracts zero.
            if(itemDiscount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.plu_report SET "+
                    "item_discount=item_discount -"+itemDiscount.negate()+", "+
                    "shipper_item_discount=shipper_item_discount -"+shipperItemDiscount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "customer_id="+customerId+" AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.plu_report SET "+
                    "item_discount=item_discount +"+itemDiscount+", "+
                    "shipper_item_discount=shipper_item_discount +"+shipperItemDiscount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "customer_id="+customerId+" AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            // A missing row is created with only the discount columns listed. The amount and price
            // columns get whatever the table supplies for unlisted columns.
            sql="INSERT INTO synchronization.plu_report "+
                "(pos_id,commodity_code,warehouse_code,customer_id,report_code,item_discount,shipper_item_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                customerId+", "+
                closureId+", "+
                itemDiscount+", "+
                shipperItemDiscount+" "+
                ") ";
            localStmt1.execute(sql);
        }
        
        
        // Same 1000 offset for shipment orders as in registerToPluReport, applied after the
        // plu_report statements.
        if(bill.isShipmentOrder()){
            closureId+=1000;
        }
        sql="SELECT * FROM synchronization.plu_report_by_customer WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "customer_id="+customerId+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        rs1 = new ResultSet(localStmt1.executeQuery(sql));
        exist=rs1.next();
        rs1.close();
        if(exist){
            // Same sign handling as above, for the by-customer row, which has no shipper column.
            if(itemDiscount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.plu_report_by_customer SET "+
                    "item_discount=item_discount -"+itemDiscount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "customer_id="+customerId+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.plu_report_by_customer SET "+
                    "item_discount=item_discount +"+itemDiscount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "customer_id="+customerId+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.plu_report_by_customer "+
                "(pos_id,customer_id,commodity_code,warehouse_code,report_code,item_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                customerId+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                itemDiscount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Subtotal counterpart of registerItemDiscountToPluReport, writing the subtotal_discount
     * columns. A zero discount returns before any query runs.
     */
    @Override
    public void registerSubtotalDiscountToPluReport(int closureId, Statement localStmt1, Number discount) throws SQLException{
        if(discount.compareTo(Number.ZERO)==0){ // no discount
            return;
        }
        
        long customerId;
        BussinessPartner partner=getBill().getCustomer();
        if(partner==null || partner.getId()==null || partner.equals(ERPSingleton.getPos().getCustomer())){
            customerId=ERPSingleton.getPos().getCustomer().getId();
        } else{
            customerId=partner.getId();
        }
        
        String sql="SELECT * FROM synchronization.plu_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "customer_id="+customerId+" AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        // As with amounts, the shipper column carries the discount only on shipment orders.
        Number shipperSubtotalDiscount=Number.ZERO;
        if(bill.isShipmentOrder()){
            shipperSubtotalDiscount=discount;
        }
        
        if(exist){
            // Negative discounts are written as subtraction of the absolute value, the same way as
            // for item discounts.
            if(discount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.plu_report SET "+
                    "subtotal_discount=subtotal_discount -"+discount.negate()+", "+
                    "shipper_subtotal_discount=shipper_subtotal_discount -"+shipperSubtotalDiscount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "customer_id="+customerId+" AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.plu_report SET "+
                    "subtotal_discount=subtotal_discount +"+discount+", "+
                    "shipper_subtotal_discount=shipper_subtotal_discount +"+shipperSubtotalDiscount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "customer_id="+customerId+" AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.plu_report "+
                "(pos_id,commodity_code,warehouse_code,customer_id,report_code,subtotal_discount, shipper_subtotal_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                customerId+", "+
                closureId+", "+
                discount+", "+
                shipperSubtotalDiscount+" "+
                ") ";
            localStmt1.execute(sql);
        }
        
        
        if(bill.isShipmentOrder()){
            // Same 1000 offset as in registerItemDiscountToPluReport. It must come after the
            // plu_report statements, which use the unshifted code.
            closureId+=1000;
        }
        sql="SELECT * FROM synchronization.plu_report_by_customer WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "customer_id="+customerId+" AND "+
            "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        rs1 = new ResultSet(localStmt1.executeQuery(sql));
        exist=rs1.next();
        rs1.close();
        // The by-customer row is matched with the shifted report code on shipment orders, so it is
        // separate from the unshifted row for the same closure.
        if(exist){
            if(discount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.plu_report_by_customer SET "+
                    "subtotal_discount=subtotal_discount -"+discount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "customer_id="+customerId+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.plu_report_by_customer SET "+
                    "subtotal_discount=subtotal_discount +"+discount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "customer_id="+customerId+" AND "+
                    "commodity_code='"+DbController.escaped(getCommodity().getCommodityCode())+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.plu_report_by_customer "+
                "(pos_id,customer_id,commodity_code,warehouse_code,report_code,subtotal_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                customerId+", "+
                "'"+DbController.escaped(getCommodity().getCommodityCode())+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                discount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Adds the signed amount and price to the assortment report row for this item's menu,
     * warehouse and report code. Items without a commodity or warehouse are skipped. Items whose
     * commodity has no menu id use the empty code. No customer split and no shipment offset are
     * applied here.
     */
    @Override
    public void registerToAssortmentReport(int closureId, Statement localStmt1) throws SQLException{
        if(getCommodity().getCommodity()==null || getCommodity().getCommodity().getCommodity()==null
            || getCommodity().getCommodityCode()==null){
            return; //item without commodity
        }
        if(getCommodity().getWarehouse()==null || getCommodity().getWarehouse().getWarehouseCode()==null){
            return; //item without specific warehouse
        }
        
        // The menu is loaded on every call just to read its code.
        String menuCode=getCommodity().getCommodity().getMenuId()==null?"":new CommodityMenu(getCommodity().getCommodity().getMenuId(),false).getMenuCode();
        
        String sql="SELECT * FROM synchronization.assortment_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        // Updating an existing row or inserting a new one follows the same pattern as the PLU
        // report, without shipper columns.
        if(exist){
            sql="UPDATE synchronization.assortment_report SET "+
                "amount=amount+"+getRealAmount()+", "+
                "price=price+"+getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                "WHERE "+
                "pos_id="+getBill().getPos().getId()+" AND "+
                "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
                "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                "report_code="+closureId+" ";
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.assortment_report "+
                "(pos_id,assortment_code,warehouse_code,report_code,amount,price)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(menuCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                getRealAmount()+", "+
                getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Adds an item discount to the assortment row, handling the discount sign as
     * registerItemDiscountToPluReport does. No commodity or warehouse check is made here, and a
     * zero discount still writes to the row.
     */
    @Override
    public void registerItemDiscountToAssortmentReport(int closureId, Statement localStmt1, Number itemDiscount) throws SQLException{
        // The menu code is derived the same way as in registerToAssortmentReport, so the discount
        // meets that method's row.
        String menuCode=getCommodity().getCommodity().getMenuId()==null?"":new CommodityMenu(getCommodity().getCommodity().getMenuId(),false).getMenuCode();
        
        String sql="SELECT * FROM synchronization.assortment_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        if(exist){
            if(itemDiscount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.assortment_report SET "+
                    "item_discount=item_discount -"+itemDiscount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.assortment_report SET "+
                    "item_discount=item_discount +"+itemDiscount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.assortment_report "+
                "(pos_id,assortment_code,warehouse_code,report_code,item_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(menuCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                itemDiscount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Subtotal variant of the assortment discount; it returns early on a zero discount.
     */
    @Override
    public void registerSubtotalDiscountToAssortmentReport(int closureId, Statement localStmt1, Number discount) throws SQLException{
        if(discount.compareTo(Number.ZERO)==0){ // no discount
            return;
        }
        
        String menuCode=getCommodity().getCommodity().getMenuId()==null?"":new CommodityMenu(getCommodity().getCommodity().getMenuId(),false).getMenuCode();
        
        String sql="SELECT * FROM synchronization.assortment_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        if(exist){
            // Negative subtotal discounts are subtracted by their absolute value, as in the other
            // discount writers.
            if(discount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.assortment_report SET "+
                    "subtotal_discount=subtotal_discount -"+discount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.assortment_report SET "+
                    "subtotal_discount=subtotal_discount +"+discount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "assortment_code='"+DbController.escaped(menuCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.assortment_report "+
                "(pos_id,assortment_code,warehouse_code,report_code,subtotal_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(menuCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                discount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Same as registerToAssortmentReport, but keyed by category code; items whose commodity has no
     * category use the empty code. Unlike generateCategoryStat, a category that is still new
     * contributes its own code here.
     */
    @Override
    public void registerToCategoryReport(int closureId, Statement localStmt1) throws SQLException{
        if(getCommodity().getCommodity()==null || getCommodity().getCommodity().getCommodity()==null
            || getCommodity().getCommodityCode()==null){
            return; //item without commodity
        }
        if(getCommodity().getWarehouse()==null || getCommodity().getWarehouse().getWarehouseCode()==null){
            return; //item without specific warehouse
        }
        
        String categoryCode=getCommodity().getCommodity().getCategory()==null?"":getCommodity().getCommodity().getCategory().getCode();
        
        String sql="SELECT * FROM synchronization.category_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "category_code='"+DbController.escaped(categoryCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        if(exist){
            sql="UPDATE synchronization.category_report SET "+
                "amount=amount+"+getRealAmount()+", "+
                "price=price+"+getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                "WHERE "+
                "pos_id="+getBill().getPos().getId()+" AND "+
                "category_code='"+DbController.escaped(categoryCode)+"' AND "+
                "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                "report_code="+closureId+" ";
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.category_report "+
                "(pos_id,category_code,warehouse_code,report_code,amount,price)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(categoryCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                getRealAmount()+", "+
                getRealTotalPriceWithVat(WITH_SELLING_PRICE|WITH_COMMODITY_DISCOUNT|WITH_PARAGON_DISCOUNT)+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Item discount counterpart for the category report, with the same sign handling and no
     * commodity or warehouse check.
     */
    @Override
    public void registerItemDiscountToCategoryReport(int closureId, Statement localStmt1, Number itemDiscount) throws SQLException{
        // The category code is derived as in registerToCategoryReport, so the discount lands on
        // the same row.
        String categoryCode=getCommodity().getCommodity().getCategory()==null?"":getCommodity().getCommodity().getCategory().getCode();
        
        String sql="SELECT * FROM synchronization.category_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "category_code='"+DbController.escaped(categoryCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        if(exist){
            if(itemDiscount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.category_report SET "+
                    "item_discount=item_discount -"+itemDiscount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "category_code='"+DbController.escaped(categoryCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.category_report SET "+
                    "item_discount=item_discount +"+itemDiscount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "category_code='"+DbController.escaped(categoryCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.category_report "+
                "(pos_id,category_code,warehouse_code,report_code,item_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(categoryCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                itemDiscount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
    
    /**
     * Subtotal discount counterpart for the category report. It has no early return, so a zero
     * discount still locks a row and updates it or creates one.
     */
    @Override
    public void registerSubtotalDiscountToCategoryReport(int closureId, Statement localStmt1, Number discount) throws SQLException{
        String categoryCode=getCommodity().getCommodity().getCategory()==null?"":getCommodity().getCommodity().getCategory().getCode();
        
        String sql="SELECT * FROM synchronization.category_report WHERE "+
            "pos_id="+getBill().getPos().getId()+" AND "+
            "category_code='"+DbController.escaped(categoryCode)+"' AND "+
            "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
            "report_code="+closureId+" FOR UPDATE";
        ResultSet rs1 = new ResultSet(localStmt1.executeQuery(sql));
        boolean exist=rs1.next();
        rs1.close();

        if(exist){
            // Negative discounts are subtracted by their absolute value, matching the other
            // category and assortment writers.
            if(discount.compareTo(Number.ZERO)<0){
                sql="UPDATE synchronization.category_report SET "+
                    "subtotal_discount=subtotal_discount -"+discount.negate()+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "category_code='"+DbController.escaped(categoryCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            } else{
                sql="UPDATE synchronization.category_report SET "+
                    "subtotal_discount=subtotal_discount +"+discount+" "+
                    "WHERE "+
                    "pos_id="+getBill().getPos().getId()+" AND "+
                    "category_code='"+DbController.escaped(categoryCode)+"' AND "+
                    "warehouse_code='"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"' AND "+
                    "report_code="+closureId+" ";
            }
            localStmt1.execute(sql);
        } else{
            sql="INSERT INTO synchronization.category_report "+
                "(pos_id,category_code,warehouse_code,report_code,subtotal_discount)"+
                " VALUES ("+
                getBill().getPos().getId()+", "+
                "'"+DbController.escaped(categoryCode)+"', "+
                "'"+DbController.escaped(getCommodity().getWarehouse().getWarehouseCode())+"', "+
                closureId+", "+
                discount+" "+
                ") ";
            localStmt1.execute(sql);
        }
    }
}
