package helper;

import holder.ConcreteCommodity;
import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BillItemOtherInfo;
import sk.tallemex.pos.data.dao.CommodityCategory;

public class BillDiscountItem extends BillItem {
  static Logger logger = Logger.getLogger(BillDiscountItem.class.toString());
  /**
   * Special item number for discounted item
   */
  private static final Long DISCOUNTED_ITEM_NUMBER = 999999999999L;
  
  /**
   * Discounted item (conntected to this one)
   */
  protected BillItem discountedItem = null;
  
  /**
   * Holder/DAO for other data (data store for active items)
   */
  protected BillItemOtherInfo instanceDaoOtherInfo;

  /**
   * Default constructor
   */  
  public BillDiscountItem() {
    instanceDao = new sk.tallemex.pos.data.dao.BillItem("DI");
    instanceDaoOtherInfo = new BillItemOtherInfo();
  }

  /**
   * Constructor, which loads data from database.
   * 
   * @param id 
   *          ID of item (bill item), which should be loaded
   */
  public BillDiscountItem(Long id) {
    try {
      this.open(id);
    }
    catch (SQLException e) {
      // The error is logged and not rethrown, so the caller gets an object that may hold no loaded
      // data.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * @return discounted item (child)
   */
  public BillItem getDiscountedItem() {
    return this.discountedItem;
  }
  
  /**
   * Sets discounted item (child)
   * 
   * @param item
   *          Connected (child) item
   */
  public void setDiscountedItem(BillItem item) {
    this.discountedItem = item;
  }
  
  /**
   * Creates a new instance of working bill item and fills it with data of this item.
   * 
   * @param actionType
   *          Action type
   * @param exchangeRate
   *          Exchange rate
   */
  @Override
  public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException {
    WorkingBillDiscountItem item = new WorkingBillDiscountItem();
    
    this.setDataToWorkingBillItem(item, actionType, exchangeRate);
    
    return item;
  }
  
  /**
   * Updates working bill item data, including the relative discount.
   * 
   * @param item
   *          Working bill item which should be updated
   * @param actionType
   *          Action type
   * @param exchangeRate
   *          Exchange rate
   */
  @Override
  protected void setDataToWorkingBillItem(WorkingBillItem item, Integer actionType, Number exchangeRate) throws SQLException {
    super.setDataToWorkingBillItem(item, actionType, exchangeRate);

    // Only works with a WorkingBillDiscountItem; createWorkingBillItem() creates one for this
    // reason.
    WorkingBillDiscountItem cItem = (WorkingBillDiscountItem) item;
    
    cItem.setRelativeDiscount(this.getRelativeDiscount());
  }
  
  /**
   * Part of 'bill item tree object save'. It saves the data. It is only for
   * 'tree' operation - connected items (like discount and discounted item) or 
   * merged items need the attribute _item_number_, but when they are saved alone,
   * they haven't.
   * @throws SQLException 
   */
  @Override
  public void save(Statement stmt) throws SQLException {
    // Runs before the child save, so this item's id is in place when it is passed as the parent.
    super.save(stmt);
    
    // save of discounted item is connected to this one
    // - it must be saved as a separate item with special item number,
    // but with connection to this item
    if (this.discountedItem != null) {
      // The discounted item is stored as its own row; this marker item number is how open() later
      // picks it out from the other items linked to this one.
      this.discountedItem.setItemNumber(DISCOUNTED_ITEM_NUMBER);
      // This item is saved first, because the child is linked under this item's id as its parent.
      this.discountedItem.saveLikeChild(stmt, this.getId());
    }    
  }

  /**
  * Part of 'bill item tree object save'. It saves the data. It is only for
  * 'tree' operation - connected items (like discount and discounted item) or 
  * merged items need the attribute _item_number_, but when they are saved alone,
  * they haven't.<br>
  * Saves data also to connected child (if it is set).<br>
  * Connected child is only connected to this item, but quantity (etc.) has following (this) item.
  * 
  * @param parentId
  *          Id of parent of item, which should be saved
   * @throws SQLException 
  */
  @Override
  public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
    // Same order as in save(): this item first, then the discounted child linked under this item's
    // id.
    super.saveLikeChild(stmt, parentId);
    
    // save of discounted item is connected to this one
    // - it must be saved as a separate item with special item number,
    // but with connection to this item
    if (this.discountedItem != null) {
      this.discountedItem.setItemNumber(DISCOUNTED_ITEM_NUMBER);
      this.discountedItem.saveLikeChild(stmt, this.getId());
    }
  }

  
  /**
   * Part of 'bill item tree object load'. It loads the data. It is only for
   * 'tree' operation.
   * @throws SQLException 
   */
  @Override
  public void open(Statement stmt, Long id) throws SQLException {
    super.open(stmt, id);
    
    // load other data (some data are connected to bill)
    this.instanceDaoOtherInfo = sk.tallemex.pos.data.db.controller.BillItemOtherInfo.open(stmt, this.instanceDao.getId());
    // If no extra info is stored, an empty holder is used, so getRelativeDiscount() and delete()
    // still have an object to work with.
    if (this.instanceDaoOtherInfo == null) {
      this.instanceDaoOtherInfo = new BillItemOtherInfo();
    }
    
    // search discounted item        
    this.discountedItem = null;
    List<Long> items = sk.tallemex.pos.data.db.controller.BillItem.getItemsIdForItem(stmt, id);
    for (Long itemId  : items) {
      BillItem item = BillItem.getBillItem(itemId);
      // Linked items with other item numbers are skipped; if several carry the marker, the last
      // one in the list wins.
      if (item.getItemNumber().equals(DISCOUNTED_ITEM_NUMBER)) {
        this.discountedItem = item;
      }
    }
  }
  
  /**
   * Removes data from connected units from database
   * @throws SQLException 
   */
  @Override
  public void delete(Statement stmt) throws SQLException {
    // delete data which are attached to this object
    
    // other datas
    if (this.instanceDaoOtherInfo != null && this.instanceDaoOtherInfo.getId() != null) {
      // Removed only when it was loaded from or saved to the database, which is when it has an id.
      sk.tallemex.pos.data.db.controller.BillItemOtherInfo.delete(stmt, this.instanceDaoOtherInfo.getId());
    }
    
    // discounted item
    if (this.discountedItem != null) {
      // Linked rows are removed before this item itself, so nothing is left pointing at a deleted
      // parent.
      this.discountedItem.delete(stmt);
    }
    
    // default action (delete own object)
    super.delete(stmt);
  }
  
  /**
   * @return this item relative discount with minus
   */
  public Number getRelativeDiscount() {
    return this.instanceDaoOtherInfo.getRelativeDiscount();
  }
  
  /**
   * Sets new relative discount. Please keep in mind, that relative discount
   * should be without minus sign.
   * 
   * @param relativeDiscount
   */
  public void setRelativeDiscount(Number relativeDiscount) {
    this.instanceDaoOtherInfo.setRelativeDiscount(relativeDiscount);
  }
  
  /**
  * Clones object like duplicate of this object (clones data, new instance connected to database). 
  */
  @Override
  public BillDiscountItem clone() {
    // The copy gets a fresh unsaved record; only the extra info and the bill are carried over, and
    // the discounted item is not.
    BillDiscountItem obj = new BillDiscountItem();
    obj.instanceDaoOtherInfo = this.instanceDaoOtherInfo.clone();
    obj.bill = this.bill;
    
    return obj;
  }
  
  /**
   * Adds information about this object to PLU statistic data
   * 
   * @param data
   *          Hash map with data (connected to categories)
   */    
  @Override
  public void generatePluStat(Map<String, PluReportCategory> data) {
    BillItem item = this.getDiscountedItem();
    
    // Only discounts on commodity items are counted; with no discounted item nothing is added.
    if (item instanceof BillCommodityItem) {
      BillCommodityItem cItem = (BillCommodityItem) item; 
      ConcreteCommodity commodity = cItem.getCommodity();
        
      // create and variable for category data (and set if it is new)      
      PluReportCategory c;
      CommodityCategory category = commodity.getCommodity().getCategory();
      String categoryName = (category != null) ? category.getName() : "ZZZZZZZZZZZZZZZZZZZZZZZZZ";
      
      if (data.containsKey(categoryName)) {
        c = data.get(categoryName);
      }
      else {
        c = new PluReportCategory(category);
        data.put(categoryName, c);
      }
      
      // add commodity to report
      c.addCommodity(commodity, Number.ZERO, Number.ZERO, this.getRealTotalPriceWithVat(7).round(2), Number.ZERO, this.bill.isShipmentOrder());            
    }
    else if (item instanceof BillSubTotalItem) {
    }
  }
  
  /**
   * Adds information about this object to assortment statistic data
   * 
   * @param data
   *          Hash map with data (connected to menus)
   */  
  @Override
  public void generateAssortmentStat(Map<String, Object[]> data) {
    BillItem item = this.getDiscountedItem();
    
    if (item instanceof BillCommodityItem) {
      BillCommodityItem cItem = (BillCommodityItem) item;
      ConcreteCommodity commodity = cItem.getCommodity();
      
      // find menu for commodity
      Long menuId = commodity.getCommodity().getMenuId();
      String menuCode;
      String menuName;
      // Commodities with no menu, or whose menu cannot be loaded, are grouped under an empty menu
      // code.
      if (menuId == null) {
        menuCode = "";
        menuName = "";
      }
      else {
        // find menu for commodity
        CommodityMenu menu = new CommodityMenu(menuId, false);
        if (menu != null && !menu.isNew()) {
          menuCode = menu.getMenuCode();
          menuName = menu.getMenuName();
        }
        else {
          menuCode = "";
          menuName = "";
        }
      }
      
      // finds assortment for menu
      Object[] data_info;
      if (data.containsKey(menuCode)) {
        data_info = data.get(menuCode);
      }
      else {
        // Layout is: 0 name, 1 count, 2 purchase cost, 3 sale price, 4 received price.
        data_info = new Object[5];
        
        data_info[0] = menuName;              // name of menu
        data_info[1] = Number.ZERO;   // count
        data_info[2] = Number.ZERO;   // purchase cost (in main currency)
        data_info[3] = Number.ZERO;   // sale price (in main currency)
        data_info[4] = Number.ZERO;   // received price (in main currency)
        
        data.put(menuCode, data_info);
      }
      
      // update data
      data_info[1] = ((Number) data_info[1]).add(Number.ZERO);
      data_info[2] = ((Number) data_info[2]).add(Number.ZERO);
      // Adds the discount's price rounded to 2 decimals, for example -1.2345678 becomes -1.23.
      data_info[3] = ((Number) data_info[3]).add(this.getRealTotalPriceWithVat(7).round(2));
      data_info[4] = ((Number) data_info[4]).add(Number.ZERO);
    }    
  }

  
  /**
   * Adds information about this object to category statistic data
   * 
   * @param data
   *          Hash map with data (connected to categories)
   */  
  @Override
  public void generateCategoryStat(Map<String, Object[]> data) {
    BillItem item = this.getDiscountedItem();
    
    if (item instanceof BillCommodityItem) {
      BillCommodityItem cItem = (BillCommodityItem) item;
      ConcreteCommodity commodity = cItem.getCommodity();
      CommodityCategory category = commodity.getCommodity().getCategory();
      
      // find category code and name for commodity
      String categoryCode;
      String categoryName; 
      // A missing or unsaved category is grouped under an empty code.
      if (category != null && !category.isNew()) {
        categoryCode = category.getCode();
        categoryName = category.getName();
      }
      else {
        categoryCode = "";
        categoryName = "";
      }
      
      // finds data for category
      Object[] data_info;
      if (data.containsKey(categoryCode)) {
        data_info = data.get(categoryCode);
      }
      else {
        data_info = new Object[5];
        
        data_info[0] = categoryName;              // name of category
        data_info[1] = Number.ZERO;   // count
        data_info[2] = Number.ZERO;   // purchase cost (in main currency)
        data_info[3] = Number.ZERO;   // sale price (in main currency)
        data_info[4] = Number.ZERO;   // received price (in main currency)
        
        data.put(categoryCode, data_info);
      }
      
      // update data
      data_info[1] = ((Number) data_info[1]).add(Number.ZERO);
      data_info[2] = ((Number) data_info[2]).add(Number.ZERO);
      data_info[3] = ((Number) data_info[3]).add(this.getRealTotalPriceWithVat(7).round(2));
      data_info[4] = ((Number) data_info[4]).add(Number.ZERO);
    }    
  }
}
