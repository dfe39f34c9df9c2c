/*
 * Subclass of the generic synchronizer that copies data between a remote cache database and the
 * local ERP database. createSynchronizer builds an instance and loads its properties from
 * configuration/remote_cache.config, and initConnection then opens the remote JDBCCache connection
 * from those properties. Each synchronizeAll method pauses the background synchronization thread,
 * if one was created, and calls the matching db class's synchronizeAll with the remote connection
 * first and the local connection second. The thread is resumed in a finally block. Commodity
 * amount change events go to the default Synchronization implementation.
 */
package synchronization.old_iscache;

import controller.CashController;

import general.ERPSingleton;

import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.addon.reservation.Reservation;
import sk.tallemex.pos.addon.reservation.ReservationBridge;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;
import synchronization.old_iscache.connection.JDBCCache;
import synchronization.old_iscache.db.ActionPack;
import synchronization.old_iscache.db.Booking;
import synchronization.old_iscache.db.BussinessPartner;
import synchronization.old_iscache.db.Commodity;
import synchronization.old_iscache.db.CommodityAmount;
import synchronization.old_iscache.db.Currency;
import synchronization.old_iscache.db.Dealer;
import synchronization.old_iscache.db.Users;
import synchronization.old_iscache.db.Warehouse;

public class Synchronizer extends synchronization.Synchronizer implements Reservation  {
	/**
	 * Built with a reference to this synchronizer during field initialisation, before the
	 * constructor body runs; getReservationBridge hands out this same instance.
	 */
	private ReservationBridge reservationBridge = new ReservationBridge(this);

	public Synchronizer(Locale locale) {
		super(locale);
		// messages is static, so every construction replaces the bundle for all instances and the
		// most recently constructed locale wins; clone reads its locale back from this shared
		// bundle.
		SynchronizationLocalization.messages= ResourceBundle.getBundle(
			     "synchronization", locale);
	}

	static Logger logger = Logger.getLogger(Synchronizer.class.toString());
	
	/**
	 * Keys in remote_cache.config; host, port, database, user and password are passed in that
	 * order to JDBCCache.initConnection.
	 */
	public static final String PROPERTY_REMOTE_DB_HOST = "remote_host";
	public static final String PROPERTY_REMOTE_DB_PORT = "remote_port";
	public static final String PROPERTY_REMOTE_DB_USER = "remote_user";
	public static final String PROPERTY_REMOTE_DB_PASSWORD = "remote_password";
	public static final String PROPERTY_REMOTE_DB_NAME = "remote_database";
	/**
	 * Set to "1" by createSynchronizer when the loaded file lacks the entry or leaves it empty.
	 */
	public static final String PROPERTY_LOCK_TIMEOUT = "lock_timeout";
	/**
	 * One per instance; clone builds a new Synchronizer, so a copy gets its own separate JDBCCache
	 * rather than sharing this one.
	 */
	private JDBCCache jdbcConnection = new JDBCCache();
	
	/**
	 * A missing or unreadable file, and malformed XML (InvalidPropertiesFormatException is an
	 * IOException), are only logged. The instance is still returned, and the lock_timeout default
	 * is skipped in that case because it sits inside the try.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		try {
			s.config.loadFromXML(new FileInputStream("configuration"+File.separator+"remote_cache.config"));
			// Example: an entry with key lock_timeout and no text loads as "", which fails
			// equals("") and is replaced by "1"; a value such as "5" is kept.
			if ((s.config.getProperty(PROPERTY_LOCK_TIMEOUT)==null) || (s.config.getProperty(PROPERTY_LOCK_TIMEOUT).equals(""))) {
				s.config.setProperty(PROPERTY_LOCK_TIMEOUT, "1");
			}
		} catch (IOException e) {
			logger.info("remote_cache.xml not exist");
		}
		return s;
	}
	
	public void initConnection() {
		// Uses whatever config holds at call time, so it must follow the property load in
		// createSynchronizer for the file values to apply.
		jdbcConnection.initConnection(config.getProperty(PROPERTY_REMOTE_DB_HOST), 
				config.getProperty(PROPERTY_REMOTE_DB_PORT), 
				config.getProperty(PROPERTY_REMOTE_DB_NAME), 
				config.getProperty(PROPERTY_REMOTE_DB_USER), 
				config.getProperty(PROPERTY_REMOTE_DB_PASSWORD));
	}	
	
	public boolean isConnected() {
		return jdbcConnection.isConnected();
	}
		
	/**
	 * The pause keeps the background thread from synchronizing while the full dealer run works.
	 * The null check covers the case where createSynchronizationThread was never called, and
	 * finally resumes the thread even when synchronizeAll throws.
	 */
	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			// Argument order matters: the remote JDBCCache connection comes first and the local
			// ERP connection from ERPSingleton second; every synchronizeAll below follows it.
			Dealer.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener,controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	/**
	 * Same pause, run and resume sequence as for dealers, applied to bookings.
	 */
	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Booking.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	public void synchronizeAllReservations(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			// Fully qualified because the simple name Reservation already means the implemented
			// addon interface.
			synchronization.old_iscache.db.Reservation.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	/**
	 * Users follow the same guarded pause/resume pattern; a failure inside synchronizeAll still
	 * reaches the finally block that resumes the thread.
	 */
	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Users.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos,stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	public void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			BussinessPartner.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}	
	
	public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Currency.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}	
	
	/**
	 * Commodities and commodity amounts are synchronized by separate calls, each pausing and
	 * resuming the thread on its own.
	 */
	public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Commodity.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}	

	public void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			CommodityAmount.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	public void synchronizeAllWarehouses(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Warehouse.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	@Override
	public String getProperty(String key) {
		return config.getProperty(key);
	}
	

	/**
	 * Overwrites the same file createSynchronizer reads, with an empty XML comment;
	 * try-with-resources closes the stream even if storeToXML throws.
	 */
	public void store() throws IOException {
		try (FileOutputStream out = new FileOutputStream("configuration"+File.separator+"remote_cache.config")) {
			config.storeToXML(out,"");
		}
	}

	@Override
	public synchronization.Synchronizer clone() {
		// The copy takes the locale of the shared static bundle, not a locale stored on this
		// instance.
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		// Cloned so that property changes on the copy do not reach this instance's config.
		s.config = (Properties)config.clone();
		return s;
	}

	/**
	 * Always true, which tells callers that synchronizeCompany may be used.
	 */
	public boolean canSynchronizeCompany() {
		return true;
	}

	/**
	 * Unlike the synchronizeAll methods, this call does not pause the synchronization thread
	 * around the company transfer.
	 */
	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener,
			QueryController controller) {
		synchronization.old_iscache.db.Company.synchronizeCompany(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos,company, stateListener, controller);
	}
	
	public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			ActionPack.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}
	
	/**
	 * The same remote connection passed as the first argument to every synchronizeAll call.
	 */
	public JDBCConnection getConnection() {
		return jdbcConnection.getConnection();
	}

	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController) {
		// Replaces any earlier thread reference; from this point the synchronizeAll methods pause
		// and resume this new thread.
		synchronizationThread = new SynchronizationThread(localConnection, remoteConnection, pos, stores, posController);
	}

	public boolean runSetup() {
		return true;
	}

	public void report(int posNumber, String report, StringBuilder data, Date date) {
		
	}

	public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
		
	}
	
	/**
	 * Returns the bridge created at field initialisation, so repeated calls give the same object.
	 */
	public ReservationBridge getReservationBridge() {
		// is instance of Reservation
		return reservationBridge;
	}
	
	public void dataExchange(String exchangeDir) {
		
	}
	
	/**
	 * Passes commodity and warehouse objects unchanged to Synchronization; the deltas are passed
	 * through as given.
	 */
	public void fireCommodityAmountChanged(Long posId, sk.tallemex.pos.data.dao.Commodity commodity, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		// call default implementation
		Synchronization.fireCommodityAmountChanged(posId, commodity, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
	}	
	
	/**
	 * Variant that identifies the commodity and the warehouse by their codes instead of by
	 * objects.
	 */
	public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		// call default implementation
		Synchronization.fireCommodityAmountChanged(posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
	}	

	/**
	 * The Statement overloads pass the caller's Statement on, so the change can run on a statement
	 * the caller already holds.
	 */
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		// call default implementation
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
	}
	
	/**
	 * Same as the overload above, except the warehouse is given by its code.
	 */
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		// call default implementation
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
	}

	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
	}

	public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
	}

	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {
	}
}
