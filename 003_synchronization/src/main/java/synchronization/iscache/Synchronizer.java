/*
 * Synchronizes data such as dealers, commodities, currencies and warehouses between a remote
 * database described by remote_cache.config and the local ERP database. createSynchronizer builds
 * an instance and loads its properties, and initConnection opens the remote side through a
 * JDBCCache. Each synchronizeAll method then hands the remote and local connections to the
 * matching db class. An optional background SynchronizationThread also works against the remote
 * database, so bulk operations and sendJournal pause it while they run and resume it afterwards.
 * The journal is stored by replacing one day's rows in Module_POS.Elj inside a single transaction.
 */
package synchronization.iscache;

import controller.CashController;

import general.ERPSingleton;

import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.addon.reservation.Reservation;
import sk.tallemex.pos.addon.reservation.ReservationBridge;
import sk.tallemex.pos.addon.shipper.Shipper;
import sk.tallemex.pos.addon.shipper.ShipperBridge;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;
import synchronization.iscache.connection.JDBCCache;
import synchronization.iscache.db.ActionPack;
import synchronization.iscache.db.Booking;
import synchronization.iscache.db.BussinessPartner;
import synchronization.iscache.db.Commodity;
import synchronization.iscache.db.CommodityAmount;
import synchronization.iscache.db.Currency;
import synchronization.iscache.db.Dealer;
import synchronization.iscache.db.Users;
import synchronization.iscache.db.Warehouse;

/**
 * Remote-database synchronizer that also serves as the Reservation and Shipper provider through
 * the two bridges it owns.
 */
public class Synchronizer extends synchronization.Synchronizer
						  implements Reservation, Shipper {
	
	/**
	 * Field initializers run before the constructor body, so both bridges exist by the time any
	 * caller can reach this instance.
	 */
	private ReservationBridge reservationBridge = new ReservationBridge(this);
	private ShipperBridge shipperBridge = new ShipperBridge(this);

	/**
	 * Replaces the static SynchronizationLocalization.messages, so the most recently constructed
	 * Synchronizer decides the bundle every other user of that field sees.
	 */
	public Synchronizer(Locale locale) {
		super(locale);
		SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization", locale);
	}

	/**
	 * Logger name comes from Class.toString(), so it carries the "class " prefix before the
	 * qualified name.
	 */
	static Logger logger = Logger.getLogger(Synchronizer.class.toString());
	
	/**
	 * Keys read from remote_cache.config; the five REMOTE_DB keys feed initConnection.
	 */
	public static final String PROPERTY_REMOTE_DB_HOST = "remote_host";
	public static final String PROPERTY_REMOTE_DB_PORT = "remote_port";
	public static final String PROPERTY_REMOTE_DB_USER = "remote_user";
	public static final String PROPERTY_REMOTE_DB_PASSWORD = "remote_password";
	public static final String PROPERTY_REMOTE_DB_NAME = "remote_database";
	/**
	 * Filled with "1" by createSynchronizer when the file lacks it or leaves it empty.
	 */
	public static final String PROPERTY_LOCK_TIMEOUT = "lock_timeout";
	public static final String PROPERTY_SYNCHRO_ACTION_PACK = "synchro_action_pack";
	public static final String PROPERTY_SYNCHRO_BOOKING = "synchro_booking";
	public static final String PROPERTY_SYNCHRO_EXCHANGE_RATE = "synchro_exchange_rate";
	
	/**
	 * Remote connection holder; getConnection falls back to it when the thread has no remote
	 * connection of its own.
	 */
	private JDBCCache jdbcConnection = new JDBCCache();
	
	/**
	 * Factory that loads the stored configuration; posController is accepted but not read here.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		try {
			// The file is read as XML properties, matching the format store writes.
			s.config.loadFromXML(new FileInputStream("configuration" + File.separator + "remote_cache.config"));
			// Both a missing key and an empty value get the default, so later readers never see
			// null or "" for the lock timeout.
			if(s.config.getProperty(PROPERTY_LOCK_TIMEOUT) == null || s.config.getProperty(PROPERTY_LOCK_TIMEOUT).equals(""))  {
				s.config.setProperty(PROPERTY_LOCK_TIMEOUT, "1");
			}
		}catch(IOException e) {
			logger.info("remote_cache.xml not exist");
		}
		return s;
	}
	
	/**
	 * The remote side of every synchronizeAll call and of sendJournal comes from this cache, so
	 * these five properties decide which database they reach.
	 */
	public void initConnection() {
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
	 * Every bulk method follows the same pattern: pause the thread if one exists, run the db class
	 * with remote then local connection, and resume in finally.
	 */
	public void synchronizeAllDealers(PosSetup pos,
								      QueryStateListener stateListener,
								      QueryController controller) {
		// synchronizationThread is inherited and may be null when no thread was created, hence the
		// guard here and in finally.
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Dealer.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}	

	public void synchronizeAllBookings(PosSetup pos,
									QueryStateListener stateListener,
									QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Booking.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllReservations(PosSetup pos,
									QueryStateListener stateListener,
									QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			// Fully qualified because the simple name Reservation already refers to the
			// implemented interface.
			synchronization.iscache.db.Reservation.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllUsers(PosSetup pos,
									QueryStateListener stateListener,
									QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Users.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllBussinessPartners(PosSetup pos,
												QueryStateListener stateListener,
												QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			BussinessPartner.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}	
	
	public void synchronizeAllCurrencies(PosSetup pos,
										 QueryStateListener stateListener,
										 QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Currency.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllCommodities(PosSetup pos,
										  QueryStateListener stateListener,
										  QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Commodity.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllCommodityAmounts(PosSetup pos,
										  	   QueryStateListener stateListener,
										  	   QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			CommodityAmount.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	public void synchronizeAllWarehouses(PosSetup pos,
										  QueryStateListener stateListener,
										  QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			Warehouse.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	/**
	 * Exposes the loaded configuration, so any key in remote_cache.config can be read, not only
	 * the constants above.
	 */
	@Override
	public String getProperty(String key) {
		return config.getProperty(key);
	}
	
	/**
	 * Writes config back to the file createSynchronizer reads, closing the stream even if storing
	 * fails.
	 */
	public void store() throws IOException {
		FileOutputStream out = new FileOutputStream("configuration" + File.separator + "remote_cache.config");
		try {
			config.storeToXML(out, "");
		} finally {
			out.close();
		}
	}
	
	/**
	 * Carries over only a clone of config and the current bundle's locale; the copy gets its own
	 * JDBCCache and bridges and no synchronization thread.
	 */
	@Override
	public synchronization.Synchronizer clone() {
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		s.config = (Properties)this.config.clone();		
		return s;
	}

	/**
	 * Always reports support, which lets callers use synchronizeCompany.
	 */
	public boolean canSynchronizeCompany() {
		return true;
	}
	
	/**
	 * Unlike the bulk methods, this one does not pause the synchronization thread around the call.
	 */
	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller){
		synchronization.iscache.db.Company.synchronizeCompany(jdbcConnection.getConnection(),
																ERPSingleton.getJdbcDatabase().getConnection(),
																pos, company, stateListener, controller);
	}

	public void synchronizeAllActionPacks(PosSetup pos,
										  QueryStateListener stateListener,
										  QueryController controller) {
		if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		try {
			ActionPack.synchronizeAll(jdbcConnection.getConnection(), ERPSingleton.getJdbcDatabase().getConnection(), pos, stateListener, controller);
		} finally {
			if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);
		}
	}
	
	/**
	 * Prefers the background thread's remote connection so both paths share it; otherwise returns
	 * the JDBCCache connection.
	 */
	public JDBCConnection getConnection() {
		if(synchronizationThread != null && synchronizationThread.getRemoteConnection() != null) {
			return synchronizationThread.getRemoteConnection();
		}
		return jdbcConnection.getConnection();
	}
	
	/**
	 * Replaces any earlier thread reference; from then on the pause guards and getConnection use
	 * this thread.
	 */
	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController) {
		synchronizationThread = new SynchronizationThread(localConnection, remoteConnection, pos, stores, posController);
	}
	
	/**
	 * Always true; no setup step is run.
	 */
	public boolean runSetup() {
		return true;
	}

	/**
	 * Has no effect in this synchronizer, like save below.
	 */
	public void report(int posNumber, String report, StringBuilder data, Date date) {
	}
	
	public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
	}

	/**
	 * Bridges are created once per instance and the same object is returned on every call.
	 */
	public ReservationBridge getReservationBridge() {
		return reservationBridge;
	}
	
	public ShipperBridge getShipperBridge() {
		return shipperBridge;
	}
	
	/**
	 * No-op in this synchronizer.
	 */
	public void dataExchange(String exchangeDir) {
		
	}
	
	/**
	 * Each overload forwards unchanged to Synchronization; they differ only in taking objects or
	 * codes for commodity and warehouse.
	 */
	public void fireCommodityAmountChanged(Long posId, sk.tallemex.pos.data.dao.Commodity commodity, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(posId, commodity, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);		
	}

	public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);		
	}
	
	/**
	 * These overloads pass the caller's Statement through, so the change can run on that
	 * statement's connection.
	 */
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);		
	}
	
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);		
	}
	
	/**
	 * Replaces the stored journal for one company ico, POS number and day with the lines of data.
	 */
	public void sendJournal(PosSetup pos, Date date, StringBuilder data) {
	    if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(true);
		// String.split drops trailing empty strings, so "A\nB\n" yields two rows; empty data
		// yields one row with empty text.
		String[] row = data.toString().split("\n");
		Statement stmtRemote = null;
		try {
			stmtRemote = jdbcConnection.getConnection().createStatement();
			// Delete and inserts run in one transaction, so a failure part way leaves the day's
			// previous journal in place after rollback.
			jdbcConnection.getConnection().transactionBegin(stmtRemote);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Day is stored as text such as "2000-01-31", and delete and insert must use the same
			// string for the replacement to match.
			String jdbcDate = sdf.format(date);
			Connection remote = stmtRemote.getConnection();
			// Clearing the day first lets the same day be sent repeatedly without duplicating
			// rows.
			PreparedStatement delete = remote.prepareStatement("DELETE FROM Module_POS.Elj WHERE ico=? AND PosNumber=? AND DayDate=?");
			try {
				delete.setString(1, pos.getCompany().getIco());
				delete.setObject(2, pos.getPosNumber());
				delete.setString(3, jdbcDate);
				delete.execute();
			} finally {
				delete.close();
			}
			PreparedStatement insert = remote.prepareStatement("INSERT INTO Module_POS.Elj (ico,PosNumber,DayDate,Row,Text) VALUES (?,?,?,?,?)");
			try {
				for(int i = 0; i < row.length; i++) {
					insert.setString(1, pos.getCompany().getIco());
					insert.setObject(2, pos.getPosNumber());
					insert.setString(3, jdbcDate);
					// Row numbers start at 0 and follow line order, so "A\nB" stores A as row 0
					// and B as row 1.
					insert.setInt(4, i);
					insert.setString(5, row[i]);
					insert.execute();
				}
			} finally {
				insert.close();
			}
			jdbcConnection.getConnection().transactionCommit(stmtRemote);
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if(stmtRemote != null) {
	    		// Rollback is attempted only when the statement was created, since the transaction
	    		// was begun on it; a rollback failure is ignored.
	    		try {
	    			jdbcConnection.getConnection().transactionRollback(stmtRemote);
	    		}catch(Exception e1) {}
	    	}
		}finally {
			if(stmtRemote != null) {
				try {
					stmtRemote.close();
				}catch(SQLException e2) {}
			}
		}
	    // Placed after the try so it runs both on success and after a logged failure.
	    if(synchronizationThread != null) synchronizationThread.setSynchronizationPaused(false);		
	}
	
	/**
	 * Both PLU report methods leave csvData unchanged.
	 */
	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
		
	}
	
	public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data){
		
	}

	/**
	 * No-op in this synchronizer.
	 */
	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {
		
	}
}
