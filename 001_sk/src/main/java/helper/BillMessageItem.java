package helper;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rodicovsky objekt pre rozne nefiskalne polozky obsahujuce text do bloku, ktore nepatria medzi predaj, zlavy ai
 */
public class BillMessageItem extends BillItem {
  
  // Logger
  static Logger logger = Logger.getLogger(BillMessageItem.class.toString());
  
  
  /**
   * Konstruktor
   */
  public BillMessageItem() {
    // The "MI" type code is the one getBillItem maps back to this class.
    instanceDao = new sk.tallemex.pos.data.dao.BillItem("MI");
  }
  
  /**
   * Konstruktor
   */
  public BillMessageItem(Long id) {
    try {
      open(id);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  //------------------------------------------------------------------------------
  
  /**
   * Vytvori kopiu objektu
   */
  @Override
  public BillMessageItem clone() {
    // The clone is built through the constructor, so the cached user is not copied and is reloaded
    // from its id when needed.
    BillMessageItem obj = new BillMessageItem();
    obj.instanceDao = this.instanceDao.clone();
    obj.bill = bill;
    return obj;
  }
}
