package helper;

import general.ERPSingleton;

import holder.ConcreteCommodity;
import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Users;

/**
 * Super trieda pre vsetky polozky, ktore sa mozu nachadzat v uctovacom bloku
 */
public class BillItem implements Cloneable {
  
  // Logger
  static Logger logger = Logger.getLogger(BillItem.class.toString());
  
  /**
   * The values are distinct bits, so they can be OR-ed into one type mask. This base class ignores
   * the mask.
   */
  public static final int WITH_SELLING_PRICE = 1;
  public static final int WITH_COMMODITY_DISCOUNT = 2;
  public static final int WITH_PARAGON_DISCOUNT = 4;
  
  // dao
  protected sk.tallemex.pos.data.dao.BillItem instanceDao;
  
  // reference
  protected Bill bill = null;
  private Users refUser = null;
  
  
  /**
   * konstruktor
   */
  public BillItem() {
    // Start with an empty DAO so the getters and setters work before anything is loaded or saved.
    instanceDao = new sk.tallemex.pos.data.dao.BillItem();
  }
  
  /**
   * konstruktor
   */
  public BillItem(Long id) {
    // A failed load is only logged. The caller gets no exception, and an empty DAO, with no id.
    try {
      open(id);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      if (instanceDao == null) {
        instanceDao = new sk.tallemex.pos.data.dao.BillItem();
      }
    }
  }
  
  /**
   * vrati doklad, ku ktoremu polozka patri
   */
  public Bill getBill() {
    return bill;
  }
  
  /**
   * nastavi doklad pre polozku
   */
  public void setBill(Bill bill) {
    this.bill = bill;
  }
  
  /**
   * vrati celkovu cenu polozky
   * zaokruhlena na dve desatinne miesta
   */
  public Number getTotalPriceWithVat(int type) {
    // A corrected item contributes nothing, whatever type mask is passed.
    if (isCorrected()) {
      return Number.ZERO;
    }
    // At this level an item counts as one unit, so its total is the unit price rounded to two
    // places, e.g. 12.3456 becomes 12.35.
    return this.getUnitPriceWithVat().round(2);
  }
  
  /**
   * zinicializuje vnutorne zoznamy aby vysledne udaje boli spravne
   */
  public void recalculate() {
  }
  
  /**
   * vrati realnu (korigovanu) celkovu cenu polozky
   */
  public Number getRealTotalPriceWithVat(int type) {
    // Every action type except a commodity sale turns the total negative, e.g. 12.35 becomes
    // -12.35. The action type must be set, or the equals call throws.
    if (!this.getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL)) {
      return this.getTotalPriceWithVat(type).negate().round(2);
    }
    else {
      return this.getTotalPriceWithVat(type).round(2);
    }
  }
  
  /**
   * vrati realne mnozstvo polozky
   */
  public Number getRealAmount() {
    // A base item is always one unit: +1 for a sale and -1 for any other action type.
    if (!this.getActionType().equals(sk.tallemex.pos.data.dao.BillItem.BILL_ITEM_COMMODITY_SELL)) {
      return Number.ONE.negate();
    }
    else {
      return Number.ONE;
    }
  }
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  
  /**
   * Vrati referenciu na usera, ktory zadal (predal) danu polozku
   */
  public Users getUser() {
    // The cached user is reloaded only when the stored id no longer matches it. A null id clears
    // the cache.
    if (instanceDao.getUserId() == null) {
      refUser = null;
    }
    else if (refUser == null || !instanceDao.getUserId().equals(refUser.getId())) {
      refUser = Users.open(instanceDao.getUserId());
    }
    return refUser;
  }
  
  /**
   * Nastavi usera, ktory zadal (predal) danu polozku
   */
  public void setUser(Users user) {
    // An unsaved user has no id to store, so it is treated the same as null.
    if (user == null || user.isNew()) {
      refUser = null;
      instanceDao.setUserId(null);
    }
    else {
      refUser = user;
      instanceDao.setUserId(user.getId());
    }
  }
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  /**
   * Vrati objekt danej polozky
   */
  public static BillItem getBillItem(long itemId) {
    try {
      // Any SQL error is logged, and the caller gets an empty BillItem instead of an exception.
      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
      try {
        return BillItem.getBillItem(stmt, itemId);
      } finally {
        stmt.close();
      }
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      return new BillItem();
    }
  }
  
  /**
   * Vrati objekt danej polozky podla jej typu
   */
  public static BillItem getBillItem(Statement stmt, long itemId) throws SQLException {
    // The row is read here only for its type code, and the chosen constructor reads it again. The
    // row must exist. Any code not listed below falls back to BillCommodityItem.
    sk.tallemex.pos.data.dao.BillItem item = sk.tallemex.pos.data.db.controller.BillItem.open(stmt, itemId);
    
    if (item.getItemType().equals("AP")) {
      return new BillActionPackItem(itemId);
    }
    if (item.getItemType().equals("SC")) {
      return new BillCommodityItemWithContainer(itemId);
    }
    if (item.getItemType().equals("ST")) {
      return new BillSubTotalItem(itemId);
    }
    if (item.getItemType().equals("DI")) {
      return new BillDiscountItem(itemId);
    }
    if (item.getItemType().equals("MI")) {
      return new BillMessageItem(itemId);
    }
    if (item.getItemType().equals("PM")) {
      return new BillMediaItem(itemId);
    }
    if (item.getItemType().equals("GP")) {
      return new BillGroupItem(itemId);
    }
    return new BillCommodityItem(itemId);
  }
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  
  /**
   * vrati prislusne ulozene relativne zlavy voci inej hodnote
   */
  public static Number calculateRelativeDiscount(Number totalPrice, Number discount) {
    // The discount is a percentage of the total, e.g. 80.00 with 15 gives 12.00. The result is the
    // discount amount, not the reduced price.
    return totalPrice.multiply(discount.divide(Number.HUNDRED)).round(2);
  }
  
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  
  /**
   * otvori stlpec
   */
  public void open(Long id) throws SQLException {
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    try {
      this.open(stmt, id);
    } finally {
      stmt.close();
    }
  }
  
  /**
   * otvori stlpec
   */
  public void open(Statement stmt, Long id) throws SQLException {
    
    // otvorenie
    instanceDao = sk.tallemex.pos.data.db.controller.BillItem.open(stmt, id);
    // A missing row leaves an empty DAO instead of null, so the item stays usable but has no id.
    if (instanceDao == null) {
      instanceDao = new sk.tallemex.pos.data.dao.BillItem();
    }
  }
  
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  /**
   * ulozi stlpec
   */
  public void save() throws SQLException {
    // The save runs in one transaction. On an SQL error it rolls back, closes the statement and
    // rethrows.
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    
    try {
      ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
      
      this.save(stmt);
      
      ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
      stmt.close();
      throw e;
    }
    stmt.close();
  }
  
  /**
   * ulozi stlpec
   */
  public void save(Statement stmt) throws SQLException {
    // ulozenie
    sk.tallemex.pos.data.db.controller.BillItem.saveToBill(stmt, instanceDao, this.bill.getId());
    // Zmaze vsetky zavisle polozky
    sk.tallemex.pos.data.db.controller.BillItem.deleteItemsForParentItem(this.getId());
  }
  
  /**
   * ulozi stlpec
   */
  public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
    // ulozenie
    sk.tallemex.pos.data.db.controller.BillItem.saveToParentItem(stmt, instanceDao, parentId);
    // Zmaze vsetky zavisle polozky
    sk.tallemex.pos.data.db.controller.BillItem.deleteItemsForParentItem(this.getId());
  }
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  /**
   * vymaze stlpec
   */
  public void delete() throws SQLException {
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    try {
      this.delete(stmt);
    } finally {
      stmt.close();
    }
  }
  
  /**
   * vymaze stlpec
   */
  public void delete(Statement stmt) throws SQLException {
    // An item that was never saved has no row to delete.
    if (instanceDao == null || instanceDao.getId() == null)
      return;
    
    sk.tallemex.pos.data.db.controller.BillItem.delete(stmt, instanceDao.getId());
  }
  
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------
  
  /**
   * vrati jednotkovu cenu polozky
   */
  public Number getUnitPriceWithVat() {
    return instanceDao.getUnitPriceWithVat();
  }
  
  /**
   * Nastavi jednotkovu cenu polozky
   */
  public void setUnitPriceWithVat(Number unitPriceWithVat) {
    instanceDao.setUnitPriceWithVat(unitPriceWithVat);
  }
  
  /**
   * Vrati ID usera, ktory zadal (predal) danu polozku
   */
  public Long getUserId() {
    return instanceDao.getUserId();
  }
  
  /**
   * Nastavi usera, ktory zadal (predal) danu polozku
   */
  public void setUserId(Long id) {
    instanceDao.setUserId(id);
  }
  
  /**
   * Vrati typ akcie, ktora sa vykonala nad polozkou
   */
  public Integer getActionType() {
    return instanceDao.getActionType();
  }
  
  /**
   * Nastavi typ akcie, ktora sa vykonala nad polozkou
   */
  public void setActionType(Integer actionType) {
    instanceDao.setActionType(actionType);
  }
  
  /**
   * Nastavi nazov polozky
   */
  public void setItemName(String name) {
    instanceDao.setItemName(name);
  }
  
  /**
   * Vrati nazov polozky
   * @return
   */
  public String getItemName() {
    return instanceDao.getItemName();
  }
  
  /**
   * Vrati prefix pre tlac suvisiacich poloziek dokladu
   * @return
   */
  public String getMessagePrefix() {
    return instanceDao.getMessagePrefix();
  }
  
  /**
   * Nastavi prefix pre tlac suvisiacich poloziek dokladu
   * @param message
   */
  public void setMessagePrefix(String message) {
    instanceDao.setMessagePrefix(message);
  }
  
  /**
   * Vrati sufix pre tlac suvisiacich poloziek dokladu
   * @return
   */
  public String getMessageSufix() {
    return instanceDao.getMessageSufix();
  }
  
  /**
   * Nastavi sufix pre tlac suvisiacich poloziek dokladu
   * @param message
   */
  public void setMessageSufix(String message) {
    instanceDao.setMessageSufix(message);
  }
  
  /**
   * Nastavi cislo polozky v danom dokumente
   * @param i
   */
  public void setItemNumber(Long i) {
    instanceDao.setItemNumber(i);
  }
  
  /**
   * Vrati cislo polozky v danom dokumente
   */
  public Long getItemNumber() {
    return instanceDao.getItemNumber();
  }
  
  /**
   * Vrati info, ze polozka je iba na citanie
   */
  public boolean isReadOnly() {
    return instanceDao.isReadOnly();
  }
  
  /**
   * Nastavi info, ze polozka je iba na citanie
   */
  public void setReadOnly(boolean readOnly) {
    instanceDao.setReadOnly(readOnly);
  }
  
  /**
   * Zisti, ci polozka je revidovana
   */
  public boolean isCorrected() {
    return instanceDao.isCorrected();
  }
  
  /**
   * Nastavi, ze polozka je revidovana
   */
  public void setCorrected(boolean corrected) {
    instanceDao.setCorrected(corrected);
  }
  
  /**
   * Vrati ID stlpca
   */
  public Long getId() {
    return instanceDao.getId();
  }
  
  
  /**
   * Vytvori kopiu objektu
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The DAO is copied so that edits to the clone leave the original alone. The bill reference
    // stays shared, and the cached user is carried over by the field copy.
    BillItem obj = (BillItem)super.clone();
    obj.instanceDao = instanceDao.clone();
    obj.bill = bill;
    return obj;
  }
  
  
  /**
   * Zaregistruje sa k ocisteniu cien v uctovacom bloku
   */
  public void registerToItemsByConcreteCommodity(Map<ConcreteCommodity, List<BillCommodityItem>> itemsByConcreteCommodity) {
  }
  
  /**
   * Zaregistruje sa k ocisteniu sadzieb DPH v uctovacom bloku
   */
  public void registerToItemsByVat(Map<Number, List<BillCommodityItem>> itemsByVat) {
  }
  
  /**
   * Odregistruje sa od ocistenia cien v uctovacom bloku
   */
  public void unregisterToItemsByConcreteCommodity(Map<ConcreteCommodity, List<BillCommodityItem>> itemsByConcreteCommodity) {
  }
  
  /**
   * Odregistruje sa od ocistenia sadzieb DPH v uctovacom bloku
   */
  public void unregisterToItemsByVat(Map<Number, List<BillCommodityItem>> itemsByVat) {
  }
  
  
  
  /**
   * Vytvori pracovnu polozku s jej udajmi
   */
  public WorkingBillItem createWorkingBillItem(Number exchangeRate) throws SQLException {
    // A null action type keeps the item's own action type.
    return this.createWorkingBillItem(null, exchangeRate);
  }
  
  /**
   * Vytvori pracovnu polozku s jej udajmi
   */
  public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException {
    // Subclasses return their own working item type but reuse setDataToWorkingBillItem to copy the
    // data.
    WorkingBillItem item = new WorkingBillItem();
    this.setDataToWorkingBillItem(item, actionType, exchangeRate);
    return item;
  }
  
  /**
   * Prekopiruje udaje do pracovnej polozky
   * Cena sa prepocita kurzom
   */
  protected void setDataToWorkingBillItem(WorkingBillItem item, Integer actionType, Number exchangeRate) throws SQLException {
    // atributy
    if (actionType == null)
      item.setActionType(this.getActionType());
    else
      item.setActionType(actionType);
    item.setItemName(this.getItemName());
    item.setItemNumber(this.getItemNumber());
    item.setMessagePrefix(this.getMessagePrefix());
    item.setMessageSufix(this.getMessageSufix());
    item.setReadOnly(this.isReadOnly());
    // The price is converted by dividing by the exchange rate, so the rate must be nonzero. For
    // example, 10.00 at rate 1.2 with precision 4 gives 8.3333.
    item.setUnitPriceWithVat(this.getUnitPriceWithVat()
        .divide(exchangeRate)
        .round(ERPSingleton.getConfig().getUnitPricePrecision()));
    // getUser may load the user from the database.
    item.setUser(this.getUser());
    item.setCorrected(this.isCorrected());
  }
  
  /**
   * Vygeneruje do pripravenej struktury 'data' udaje do PLU reportu
   */
  public void generatePluStat(Map<String, PluReportCategory> data) {
  }
  
  /**
   * Vygeneruje do pripravenej struktury 'assortments' udaje do Assortment reportu
   */
  public void generateAssortmentStat(Map<String, Object[]> assortments) {
  }
  
  /**
   * Vygeneruje do pripravenej struktury 'categories' udaje do Category reportu
   */
  public void generateCategoryStat(Map<String, Object[]> categories) {
  }
  
  //------------------------------------------------------------------------------
  
  /**
   * Zapise udaje o uctovacom bloku do PLU reportu
   */
  public void registerToPluReport(int closureId, Statement localStmt) throws SQLException {
  }
  
  /**
   * Zaregistruje do Plu reportu udaje o uplatnenej zlave na polozku
   */
  public void registerItemDiscountToPluReport(int closureId, Statement localStmt, Number realAmount) throws SQLException {
  }
  /**
   * Zaregistruje do Plu reportu udaje o uplatnenej zlave na medzisucet
   */
  public void registerSubtotalDiscountToPluReport(int closureId, Statement localStmt, Number discount) throws SQLException {
  }
  
  // ----------------------------------------------------------------------------
  
  /**
   * Zapise udaje o uctovacom bloku do Assortment reportu
   */
  public void registerToAssortmentReport(int closureId, Statement localStmt) throws SQLException {
  }
  
  /**
   * Zaregistruje do Assortment reportu udaje o uplatnenej zlave na polozku
   */
  public void registerItemDiscountToAssortmentReport(int closureId, Statement localStmt, Number realAmount) throws SQLException {
  }
  
  /**
   * Zaregistruje do Assortment reportu udaje o uplatnenej zlave na medzisucet
   */
  public void registerSubtotalDiscountToAssortmentReport(int closureId, Statement localStmt, Number discount) throws SQLException {
  }
  
  // ----------------------------------------------------------------------------
  
  /**
   * Zapise udaje o uctovacom bloku do Category reportu
   */
  public void registerToCategoryReport(int closureId, Statement localStmt) throws SQLException {
  }
  
  /**
   * Zaregistruje do Category reportu udaje o uplatnenej zlave na polozku
   */
  public void registerItemDiscountToCategoryReport(int closureId, Statement localStmt, Number realAmount) throws SQLException {
  }
  
  /**
   * Zaregistruje do Category reportu udaje o uplatnenej zlave na medzisucet
   */
  public void registerSubtotalDiscountToCategoryReport(int closureId, Statement localStmt, Number discount) throws SQLException {
  }
}
