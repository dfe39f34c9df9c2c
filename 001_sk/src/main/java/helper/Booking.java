/*
 * Reads a booking and its items from the database and writes them back. A booking is opened by id,
 * or by POS id and booking code; opening loads the header and then each item by id. Items removed
 * through removeAt, removeItem or clearItems move to a deleted list and are deleted from the
 * database on the next save. Saving locks an existing header, writes it, deletes the removed items
 * and then saves the current ones. When started from save() with no statement, all of this runs in
 * one transaction.
 */
package helper;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;

/**
 * Rezervacia
 */
public class Booking {
  
  // Logger
  static Logger logger = Logger.getLogger(Booking.class.toString());
  
  // dao
  private sk.tallemex.pos.data.dao.Booking instanceDao;
  
  // list poloziek
  private List<BookingItem> items = new ArrayList<BookingItem>();
  // zoznam vymazanych poloziek, ktore sa pri ulozeni vymazu aj z DB
  private List<BookingItem> deletedItems = new ArrayList<BookingItem>();
  
  // referencie
  private BussinessPartner refCustomer = null;
  /**
   * The customer and POS references cache objects for the ids stored in the DAO, and the getters
   * refresh them when those ids change.
   */
  private PosSetup refPos = null;
  
  /**
   * konstruktor
   */
  public Booking() {
    instanceDao = new sk.tallemex.pos.data.dao.Booking();
  }
  
  
  /**
   * konstruktor
   */
  public Booking(Long id) {
    // A failed load is only logged. instanceDao can then stay null, which isNew treats as a new
    // booking.
    try {
      open(id);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * konstruktor
   */
  public Booking(Long posId, String bookingCode) {
    // Looks the booking up by POS id and code. When no id is found an empty DAO is used, so the
    // result is a new booking rather than an error.
    try {
      open(posId, bookingCode);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }
  
  /**
   * funkcia zistuje, 
   * ci rezervacia este nie je ulozena v databaze
   */
  public boolean isNew() {
    if (instanceDao == null || instanceDao.isNew()) {
      return true;
    }
    return false;
  }
  
  /**
   * vrati zakaznika
   */
  public BussinessPartner getCustomer() {
    // With a null stored id the cached customer is returned as is, so a customer passed to
    // setCustomer while still new is still returned. Otherwise the customer is reopened only when
    // the ids differ.
    if (instanceDao.getCustomerId() != null && (refCustomer == null || (!instanceDao.getCustomerId().equals(refCustomer.getId())) )) {
      refCustomer = BussinessPartner.open(instanceDao.getCustomerId());
    }
    return refCustomer;
  }
  
  /**
   * nastavi zakaznika
   */
  public void setCustomer(BussinessPartner customer) {
    // The reference is kept even for a new customer, but only a saved customer writes its id. A
    // null argument throws NullPointerException here.
    refCustomer = customer;
    if (!customer.isNew())
      instanceDao.setCustomerId(customer.getId());
  }
  
  /**
   * vrati referenciu na pokladnicu
   */
  public PosSetup getPos() {
    if (instanceDao.getPosId() == null)
      refPos = null;
    else if (refPos == null || (!instanceDao.getPosId().equals(refPos.getId())) )
      refPos = new PosSetup(instanceDao.getPosId());
    return refPos;
  }
  
  /**
   * nastavi referenciu na pokladnicu
   */
  public void setPos(PosSetup pos) {
    // A POS that is still new is ignored entirely, and null throws NullPointerException.
    if (!pos.isNew()) {
      this.refPos = pos;
      instanceDao.setPosId(pos.getId());
    }
  }
  
  
  /**
   * vrati pocet poloziek
   */
  public int getItemCount() {
    return items.size();
  }
  
  /**
   * prida polozku
   */
  public void add(BookingItem item) {
    // Sets the back reference so the item knows its booking.
    items.add(item);
    item.setBooking(this);
  }
  
  /**
   * vrati polozku z daneho miesta v zozname poloziek
   */
  public BookingItem getAt(int index) {
    return items.get(index);
  }
  
  /**
   * vymaze polozku z daneho miesta v zozname poloziek
   */
  public BookingItem removeAt(int index) {
    // The removed item is kept in deletedItems so that save deletes its row. An index outside the
    // list throws IndexOutOfBoundsException.
    BookingItem item = items.remove(index);
    deletedItems.add(item);
    item.setBooking(null);
    return item;
  }
  
  /**
   * vymaze polozku v zozname
   */
  public boolean removeItem(BookingItem item) {
    // Only an item actually found in the list is unlinked and queued for deletion. Otherwise false
    // is returned and nothing changes.
    boolean status = items.remove(item);
    if (status) {
      item.setBooking(null);
      deletedItems.add(item);
    }
    return status;
  }
  
  /**
   * vymaze vsetky polozky
   */
  public void clearItems() {
    // Removing from index 0 until the list is empty queues every item for deletion on the next
    // save.
    while (this.getItemCount() > 0) {
      this.removeAt(0);
    }
  }
  
  
  //------------------------------------------------------------------------------
  
  /**
   * ulozi rezervaciu
   */
  public void save() throws SQLException {
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    
    try {
      ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
      
      save(stmt);
      
      ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      // The rollback runs before the exception is rethrown, and finally closes the statement on
      // both paths.
      ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
      throw e;
    } finally {
      stmt.close();
    }
  }
  
  /**
   * ulozi rezervaciu
   */
  public void save(Statement stmt) throws SQLException {
    System.out.println("save lock booking");
    // zamknutie zaznamu
    System.out.println("a");
    // Only a booking that already exists has a row to lock, so a new one is saved without locking.
    if (!this.isNew()) {
      sk.tallemex.pos.data.db.controller.Booking.lock(stmt, getId());
    }
    // ulozenie
    System.out.println("b");
    sk.tallemex.pos.data.db.controller.Booking.save(stmt, instanceDao);
    
    System.out.println("c");
    // Removed items are deleted before the current items are saved.
    for (int i = 0; i < deletedItems.size(); i++) {
      deletedItems.get(i).delete(stmt);
    }
    System.out.println("d");
    // Each item is saved with the same statement, so all writes fall into the transaction opened
    // by save().
    for (int i = 0; i < this.getItemCount(); i++) {
      this.getAt(i).save(stmt);
    }
    System.out.println("e");
  }
  
  
  //------------------------------------------------------------------------------
  
  /**
   * otvori rezervaciu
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
   * otvori rezervaciu
   */
  public void open(Statement stmt, Long id) throws SQLException {
    // otvorenie
    instanceDao = sk.tallemex.pos.data.db.controller.Booking.open(stmt, id);
    if (instanceDao != null) {
      // Items are loaded by their ids and appended through add, so each gets its back reference. A
      // Booking that already holds items keeps them too.
      List<Long> items = sk.tallemex.pos.data.db.controller.Booking.getItemsIdForBooking(stmt, this.instanceDao.getId());
      for (int i = 0; i < items.size(); i++) {
        BookingItem item = new BookingItem();
        item.open(stmt, items.get(i));
        this.add(item);
      }
    }
    else {
      // An id with no row yields an empty DAO and no items.
      instanceDao = new sk.tallemex.pos.data.dao.Booking();
    }
  }
  
  /**
   * otvori rezervaciu
   */
  private void open(Long posId, String bookingCode) throws SQLException {
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    try {
      this.open(stmt, posId, bookingCode);
    } finally {
      stmt.close();
    }
  }
  
  /**
   * otvori rezervaciu
   */
  public void open(Statement stmt, Long posId, String bookingCode) throws SQLException {
    // A null id from the lookup means no booking exists for that POS and code.
    Long id = sk.tallemex.pos.data.db.controller.Booking.findId(stmt, posId, bookingCode);
    if (id == null) {
      instanceDao = new sk.tallemex.pos.data.dao.Booking();
    }
    else {
      this.open(stmt, id);
    }
  }
  
  
  //------------------------------------------------------------------------------
  
  /**
   * vymaze stlpec
   */
  public void delete() throws SQLException {
    Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    
    try {
      ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
      
      delete(stmt);
      
      ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
    } catch (SQLException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
      throw e;
    } finally {
      stmt.close();
    }
  }
  
  /**
   * vymaze stlpec
   */
  public void delete(Statement stmt) throws SQLException {
    // A booking with no DAO or no id has nothing stored, so nothing is deleted.
    if (instanceDao == null || instanceDao.getId() == null)
      return;
    
    // odmazanie vsetkych poloziek
    for (int i = 0; i < this.getItemCount(); i++) {
      // Items are deleted before the header. Items queued in deletedItems are not handled here.
      this.getAt(i).delete(stmt);
    }
    
    // odmazanie hlavickoveho stlpca
    sk.tallemex.pos.data.db.controller.Booking.delete(stmt, instanceDao);
  }
  
  //------------------------------------------------------------------------------
  
  /**
   * Vrati kod rezervacie
   */
  public String getBooking() {
    return instanceDao.getBooking();
  }
  
  /**
   * Vrati datum vytvorenia rezervacie
   */
  public Date getCreationDate() {
    return instanceDao.getCreationDate();
  }
  
  /**
   * Vrati zalohovu platbu
   */
  public Number getDeposit() {
    return instanceDao.getDeposit();
  }
  
  /**
   * Nastavi kod rezervacie
   */
  public void setBooking(String booking) {
    instanceDao.setBooking(booking);
  }
  
  /**
   * Nastavi datum vytvorenia rezervacie
   */
  public void setCreationDate(Date creationDate) {
    instanceDao.setCreationDate(creationDate);
  }  
  
  /**
   * Nastavi zalohovu platbu
   */
  public void setDeposit(Number deposit) {
    instanceDao.setDeposit(deposit);
  }
  
  /**
   * Vrati ID rezervacie
   */
  public Long getId() {
    return instanceDao.getId();
  }
  
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  
}
