/*
 * Bill item stored under type code "RA". When turned into a working item it produces a
 * WorkingBillRefundAssetItem, filled by the shared setDataToWorkingBillItem copy.
 */
package helper;

import java.sql.SQLException;
import java.util.logging.Level;

import sk.tallemex.math.Number;

/**
 * Class representing refund of an asset
 */
public class BillRefundAssetItem extends BillItem {
  
  /**
   * Constructor
   */
  public BillRefundAssetItem() {
    instanceDao = new sk.tallemex.pos.data.dao.BillItem("RA");
  }
  
  /**
   * Constructor
   */
  public BillRefundAssetItem(Long id) {
    try {
      open(id);
    } catch (SQLException e) {
      // Logs through the logger inherited from BillItem, since this class declares none.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * Vytvori pracovnu polozku s jej udajmi
   */
  @Override
  public WorkingBillItem createWorkingBillItem(Integer actionType, Number exchangeRate) throws SQLException {
    WorkingBillRefundAssetItem item = new WorkingBillRefundAssetItem();
    this.setDataToWorkingBillItem(item, actionType, exchangeRate);
    return item;
  }
}
