/*
 * Wraps one booking-item record held in a DAO object, adding warehouse and commodity lookups,
 * derived amounts and database persistence. A constructor either starts an empty record or loads
 * one by id. Warehouse and commodity are stored as codes and resolved into cached objects on
 * demand. Save and delete run in their own transaction, or on a caller's statement so several rows
 * can share one transaction.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;

public class BookingItem {

	static Logger logger = Logger.getLogger(BookingItem.class.toString());

	/**
	 * Backing record that every plain getter and setter reads or writes directly; the no-argument
	 * constructor and a failed load both leave a fresh empty record here.
	 */
	private sk.tallemex.pos.data.dao.BookingItem instanceDao;

	// Referencie.
	protected Booking booking = null;

	/**
	 * Cache for the warehouse named by the record's warehouse code; getWarehouse reloads it only
	 * when it is missing or holds a different code, so changing the code forces a fresh lookup.
	 */
	private Warehouse refWarehouse = null;

	/**
	 * Cache for the commodity named by the record's commodity code, rebuilt from the code alone
	 * whenever the codes no longer match.
	 */
	private Commodity refCommodity = null;

	public BookingItem() {
		super();

		// Novy zaznam.
		instanceDao = new sk.tallemex.pos.data.dao.BookingItem();
	}

	public BookingItem(Long id) {
		super();
		try {
			open(id);
		} catch (SQLException e) {
			// A failed load is logged and leaves an empty record, which isNew reports as new.
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (instanceDao == null) {
				instanceDao = new sk.tallemex.pos.data.dao.BookingItem();
			}
		}
	}

	public Booking getBooking() {
		return booking;
	}

	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	public Warehouse getWarehouse() {
		if (instanceDao.getWarehouseCode() == null) {
			refWarehouse = null;
		} else if (refWarehouse == null || !instanceDao.getWarehouseCode().equals(refWarehouse.getWarehouseCode())) {
			refWarehouse = sk.tallemex.pos.data.db.controller.Warehouse.open(instanceDao.getWarehouseCode());
		}
		return refWarehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		// Null clears both the cache and the code; a warehouse that reports isNew is ignored and
		// the previous value stays, so only stored warehouses can be linked.
		if (warehouse == null) {
			refWarehouse = null;
			instanceDao.setWarehouseCode(null);
		} else if (!warehouse.isNew()) {
			refWarehouse = warehouse;
			instanceDao.setWarehouseCode(warehouse.getWarehouseCode());
		}
	}

	public Commodity getCommodity() {
		if (instanceDao.getCommodityCode() == null) {
			refCommodity = null;
		} else if (refCommodity == null || !instanceDao.getCommodityCode().equals(refCommodity.getCommodityCode())) {
			refCommodity = new Commodity(instanceDao.getCommodityCode(), null, null);
		}
		return refCommodity;
	}

	public void setCommodity(Commodity commodity) {
		// Same rule as setWarehouse: null clears, a new commodity is ignored.
		if (commodity == null) {
			refCommodity = null;
			instanceDao.setCommodityCode(null);
		} else if (!commodity.isNew()) {
			refCommodity = commodity;
			instanceDao.setCommodityCode(commodity.getCommodityCode());
		}
	}

	public Number getAvailableAmount() {
		// Amount not yet blocked; e.g. amount 10 with 3 blocked gives 7.
		return getAmount().subtract(getAmountBlocked());
	}

	public Number getPriceWithVat() {
		// Gross price is net price × (1 + VAT/100), rounded to the configured unit-price
		// precision; e.g. net 10.00 at VAT 20 gives 10.00 × 1.20 = 12.00. A commodity must be
		// linked, since its VAT rate is read through getCommodity.
		return getPriceWithoutVat().multiply(getCommodity().getVat().divide(Number.HUNDRED).add(Number.ONE))
				.round(ERPSingleton.getConfig().getUnitPricePrecision());
	}

	/// @name DB
	/// @{

	/**
	 * Zisti, ci zaznam este nie je v DB.
	 */
	public boolean isNew() {
		// A null instanceDao means no id was given, so the item counts as not stored.
		if (instanceDao == null || instanceDao.isNew()) {
			return true;
		}
		return false;
	}

	/**
	 * Ulozi udaje do DB.
	 * 
	 * @throws SQLException
	 */
	public void save() throws SQLException {

		// Uses its own statement and transaction: on SQLException it logs, rolls back and
		// rethrows, and the statement is closed in every case.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// Data do DB.
			save(stmt);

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
	 * Starts no transaction, so the caller owns begin and commit. setBooking must be called first,
	 * because the owning booking's id is copied into the record before writing.
	 */
	public void save(Statement stmt) throws SQLException {

		// Polozka sa viaze na ID rezervacie.
		instanceDao.setBookingId(booking.getId());

		/// Data do DB.
		sk.tallemex.pos.data.db.controller.Booking.save(stmt, instanceDao);
	}

	/**
	 * Otvori polozku rezervacie.
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void open(Long id) throws SQLException {

		// Data z DB.
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			open(stmt, id);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Replaces the whole record, discarding unsaved changes; the cached warehouse and commodity
	 * are re-resolved by the getters from the new codes.
	 */
	public void open(Statement stmt, Long id) throws SQLException {

		// Data z DB.
		instanceDao = sk.tallemex.pos.data.db.controller.Booking.openItem(stmt, id);
	}

	public void delete() throws SQLException {

		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// Zmazanie z DB.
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

	public void delete(Statement stmt) throws SQLException {

		sk.tallemex.pos.data.db.controller.Booking.deleteItem(stmt, this.getId());
	}

	public Number getAmount() {
		return instanceDao.getAmount();
	}

	public Number getAmountBlocked() {
		return instanceDao.getAmountBlocked();
	}

	public Number getPriceWithoutVat() {
		return instanceDao.getPriceWithoutVat();
	}

	public Boolean getReserved() {
		return instanceDao.getReserved();
	}

	public String getCommodityBatch() {
		return instanceDao.getCommodityBatch();
	}

	public void setAmount(Number amount) {
		instanceDao.setAmount(amount);
	}

	public void setAmountBlocked(Number processedAmount) {
		instanceDao.setAmountBlocked(processedAmount);
	}

	public void setCommodityBatch(String commodityBatch) {
		instanceDao.setCommodityBatch(commodityBatch);
	}

	public void setPriceWithoutVat(Number price) {
		instanceDao.setPriceWithoutVat(price);
	}

	public void setReserved(Boolean reserved) {
		instanceDao.setReserved(reserved);
	}

	public Long getId() {
		return instanceDao.getId();
	}

	/// @}
}
