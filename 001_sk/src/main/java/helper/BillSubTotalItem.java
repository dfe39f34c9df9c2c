/*
 * Bill item stored under type code "ST", which BillItem.getBillItem maps back to this class. It
 * adds no data of its own and differs from the base only in the working item it creates and in
 * cloning.
 */
package helper;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;

/**
 * Polozka medzisuctu v uctovacom bloku
 */
public class BillSubTotalItem extends BillItem {
  
  // Logger
  static Logger logger = Logger.getLogger(BillSubTotalItem.class.toString());
  
  /**
   * Konstruktor
   */
  public BillSubTotalItem() {
    instanceDao = new sk.tallemex.pos.data.dao.BillItem("ST");
  }
  
  /**
   * Konstruktor
   */
  public BillSubTotalItem(Long id) {
    try {
      open(id);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * Vytvori pracovnu polozku s jej udajmi
   */
  @Override
  public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException {
    // Creates the subtotal-specific working type so callers can tell it apart from other lines.
    WorkingBillSubTotalItem item = new WorkingBillSubTotalItem();
    this.setDataToWorkingBillItem(item, actionType, exchangeRate);
    return item;
  }
  
  /**
   * Prekopiruje udaje do pracovnej polozky
   */
  @Override
  protected void setDataToWorkingBillItem(WorkingBillItem item, Integer actionType, Number exchangeRate) throws SQLException {
    // Only delegates to the base copy, so a subtotal's working item gets the same fields,
    // including the unit price divided by the exchange rate.
    super.setDataToWorkingBillItem(item, actionType, exchangeRate);
  }
  
  //------------------------------------------------------------------------------
  
  /**
   * Vytvori kopiu objektu
   */
  @Override
  public BillSubTotalItem clone() {
    // Built from a fresh instance with a deep-copied DAO and the same bill. The cached user is not
    // copied, and getUser reloads it on demand.
    BillSubTotalItem obj = new BillSubTotalItem();
    obj.instanceDao = this.instanceDao.clone();
    obj.bill = bill;
    return obj;
  }
}
