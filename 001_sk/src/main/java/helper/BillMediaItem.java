/*
 * Holds a payment line of a bill as two DAOs: the shared bill item record and a payment record
 * keyed by the same id. Loading and saving handle the base item first and then the payment record,
 * while deleting goes the other way round. The payment type is resolved lazily from the stored id
 * and cached.
 */
package helper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BillItemMedia;

/**
 * Polozka platby v uctovacom bloku
 */
public class BillMediaItem extends BillItem {
  
  // Logger
  static Logger logger = Logger.getLogger(BillMediaItem.class.toString());
  
  // dao
  protected BillItemMedia instanceDaoMedia;
  
  // referencie
  private PaymentType refPaymentType = null;
  
  
  /**
   * Konstruktor
   */
  public BillMediaItem() {
    // Replaces the untyped DAO made by the implicit BillItem() call with one carrying type code
    // "PM", which BillItem.getBillItem maps back to this class.
    instanceDao = new sk.tallemex.pos.data.dao.BillItem("PM");
    instanceDaoMedia = new BillItemMedia();
  }
  
  /**
   * Konstruktor
   */
  public BillMediaItem(Long id) {
    // A failed load is only logged, and the base DAO may be left unset.
    try {
      // BillItem.open(Long) calls the overridable open(Statement, Long), so this also loads the
      // payment record.
      open(id);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    // Leaves a non-null payment DAO even when loading threw, so the getters below do not fail.
    if (instanceDaoMedia == null) {
      instanceDaoMedia = new BillItemMedia();
    }
  }
  
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  
  /**
   * Vrati referenciu na typ platby
   */
  public PaymentType getPaymentType() {
    // A null stored id clears the cache. Otherwise a PaymentType is built again only when none is
    // cached or its id differs from the stored one.
    if (instanceDaoMedia.getPaymentTypeId() == null)
      refPaymentType = null;
    else if (refPaymentType == null || !instanceDaoMedia.getPaymentTypeId().equals(refPaymentType.getId())) {
      refPaymentType = new PaymentType(instanceDaoMedia.getPaymentTypeId());
    }
    return refPaymentType;
  }
  
  /**
   * Nastavi referenciu na typ platby
   */
  public void setPaymentType(PaymentType paymentType) {
    // Null clears both the reference and the stored id. A payment type that is still new is
    // ignored, and the previous values stay.
    if (paymentType == null) {
      refPaymentType = null;
      instanceDaoMedia.setPaymentTypeId(null);
    }
    else if (!paymentType.isNew()) {
      refPaymentType = paymentType;
      instanceDaoMedia.setPaymentTypeId(paymentType.getId());
    }
  }
  
  
  //------------------------------------------------------------------------------
  
  /**
   * Otvori polozku
   */
  @Override
  public void open(Statement stmt, Long id) throws SQLException {
    // dao
    super.open(stmt, id);
    
    // Runs after super.open because the payment record is looked up by the base item's id.
    instanceDaoMedia = sk.tallemex.pos.data.db.controller.BillItemMedia.open(stmt, instanceDao.getId());
    if (instanceDaoMedia == null) {
      instanceDaoMedia = new BillItemMedia();
    }
  }
  
  
  /**
   * Ulozi polozku
   */
  @Override
  public void save(Statement stmt) throws SQLException {
    // uloz rodicovsku polozku
    super.save(stmt);
    
    // udaje platby
    instanceDaoMedia.setId(instanceDao.getId());
    // super.save needs the bill to be set. The payment record then takes the base item's id, so
    // both rows share one key.
    sk.tallemex.pos.data.db.controller.BillItemMedia.save(stmt, instanceDaoMedia);
  }
  
  
  /**
   * Vymaze stlpec
   */
  @Override
  public void delete(Statement stmt) throws SQLException {
    // The payment row is deleted before the base row, and is skipped when it has no id.
    if (instanceDaoMedia != null && instanceDaoMedia.getId() != null) {
      sk.tallemex.pos.data.db.controller.BillItemMedia.delete(stmt, instanceDaoMedia.getId());
    }
    super.delete(stmt);
  }
  
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  
  /**
   * Vrati kurz pre info k platbe
   */
  public Number getExchangeRate() {
    return instanceDaoMedia.getExchangeRate();
  }
  
  /**
   * Nastavi kurz pre info k platbe
   */
  public void setExchangeRate(Number exchangeRate) {
    instanceDaoMedia.setExchangeRate(exchangeRate);
  }
  
  /**
   * Vytvori kopiu objektu
   */
  @Override
  public BillMediaItem clone() {
    // Starts from a fresh instance rather than super.clone, deep-copies both DAOs and shares the
    // bill. The cached payment type is not carried over and is rebuilt on first use.
    BillMediaItem obj = new BillMediaItem();
    obj.instanceDao = this.instanceDao.clone();
    obj.instanceDaoMedia = this.instanceDaoMedia.clone();
    obj.bill = bill;
    return obj;
  }
}
