/*
 * Drives synchronization of POS data between a remote database, reached through a JDBCCache, and
 * the local ERP database. createSynchronizer loads the settings from an XML properties file under
 * configuration/, and store writes them back. initConnection reads the five remote_* keys, so it
 * only connects usefully after loading. Each synchronizeAll* method hands both connections to a
 * matching db class, pausing the background SynchronizationThread, if one was created, for the
 * run. sendJournal replaces one day's journal rows for a POS in the remote table within a
 * transaction. Several interface methods are empty or return fixed values.
 */
package synchronization.old_iscache_1;

import controller.CashController;

import general.ERPSingleton;

import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
import synchronization.old_iscache_1.connection.JDBCCache;
import synchronization.old_iscache_1.db.ActionPack;
import synchronization.old_iscache_1.db.Booking;
import synchronization.old_iscache_1.db.BussinessPartner;
import synchronization.old_iscache_1.db.Commodity;
import synchronization.old_iscache_1.db.CommodityAmount;
import synchronization.old_iscache_1.db.Currency;
import synchronization.old_iscache_1.db.Dealer;
import synchronization.old_iscache_1.db.Users;
import synchronization.old_iscache_1.db.Warehouse;

public class Synchronizer extends synchronization.Synchronizer implements Reservation, Shipper {
	private ReservationBridge reservationBridge = new ReservationBridge(this);
	private ShipperBridge shipperBridge = new ShipperBridge(this);

	public Synchronizer(Locale locale) {
		super(locale);
		// The bundle is a shared static, so whichever Synchronizer was constructed last decides
		// the messages for all of them, and clone_2 reads its locale back from it.
		SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization", locale);
	}

	/**
	 * The logger name comes from Class.toString(), so it carries a "class " prefix before the
	 * qualified name.
	 */
	static Logger logger = Logger.getLogger(Synchronizer.class.toString());
	public static final String PROPERTY_REMOTE_DB_HOST = "remote_host";
	public static final String PROPERTY_REMOTE_DB_PORT = "remote_port";
	public static final String PROPERTY_REMOTE_DB_USER = "remote_user";
	public static final String PROPERTY_REMOTE_DB_PASSWORD = "remote_password";
	public static final String PROPERTY_REMOTE_DB_NAME = "remote_database";
	public static final String PROPERTY_LOCK_TIMEOUT = "lock_timeout";
	public static final String PROPERTY_SYNCHRO_ACTION_PACK = "synchro_action_pack";
	public static final String PROPERTY_SYNCHRO_BOOKING = "synchro_booking";
	public static final String PROPERTY_SYNCHRO_EXCHANGE_RATE = "synchro_exchange_rate";

	/**
	 * The remote connection holder stays unconnected until initConnection is called.
	 */
	private JDBCCache jdbcConnection = new JDBCCache();

	/**
	 * If the file is missing or unreadable, loadFromXML's IOException (including a malformed-XML
	 * InvalidPropertiesFormatException) is logged. The synchronizer is then returned with whatever
	 * config it was constructed with, and the lock_timeout default of "1" is only applied after a
	 * successful load.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		try {
			s.config.loadFromXML(new FileInputStream(
					"configuration" + File.separator + "remote_cache.config"));

			if (s.config.getProperty(PROPERTY_LOCK_TIMEOUT) == null || s.config.getProperty(PROPERTY_LOCK_TIMEOUT).equals("")) {
				s.config.setProperty(PROPERTY_LOCK_TIMEOUT, "1");
			}
		} catch (IOException e) {
			logger.info("remote_cache.xml not exist");
		}
		return s;
	}

	/**
	 * Keys absent from the config are passed on as null.
	 */
	public void initConnection() {
		jdbcConnection.initConnection(
				config.getProperty(PROPERTY_REMOTE_DB_HOST),
				config.getProperty(PROPERTY_REMOTE_DB_PORT),
				config.getProperty(PROPERTY_REMOTE_DB_NAME),
				config.getProperty(PROPERTY_REMOTE_DB_USER),
				config.getProperty(PROPERTY_REMOTE_DB_PASSWORD));
	}

	public boolean isConnected() {
		return jdbcConnection.isConnected();
	}

	/**
	 * Pauses the background thread for the run and resumes it afterwards, also when synchronizeAll
	 * throws. The other synchronizeAll methods share this shape.
	 */
	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			// This uses this object's own cached remote connection, not the thread's connection
			// that getConnection() prefers.
			Dealer.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}

	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Booking.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
			// The name is fully qualified because the plain name Reservation refers to the
			// implemented sk.tallemex interface.
			synchronization.old_iscache_1.db.Reservation.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}

	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Users.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
			BussinessPartner.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
			Currency.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}

	public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			Commodity.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
			CommodityAmount.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
			Warehouse.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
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
	 * Writes the whole config as XML with an empty comment, replacing the file. The stream is
	 * closed in finally even if storeToXML fails.
	 */
	public void store() throws IOException {
		FileOutputStream out = new FileOutputStream("configuration" + File.separator + "remote_cache.config");
		try {
			config.storeToXML(out, "");
		} finally {
			out.close();
		}
	}

	@Override
	public synchronization.Synchronizer clone_2() {
		// The locale comes from the shared static bundle, so it is the locale of the most recently
		// constructed Synchronizer. The copy gets a cloned config and its own fresh, unconnected
		// JDBCCache.
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		s.config = (Properties) config.clone();
		return s;
	}

	public boolean canSynchronizeCompany() {
		return true;
	}

	/**
	 * Unlike the synchronizeAll* methods, this does not pause the synchronization thread.
	 */
	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {
		synchronization.old_iscache_1.db.Company.synchronizeCompany(jdbcConnection.getConnection(),
				ERPSingleton.getJdbcDatabase().getConnection(),
				pos,
				company,
				stateListener,
				controller);
	}

	public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		try {
			ActionPack.synchronizeAll(jdbcConnection.getConnection(),
					ERPSingleton.getJdbcDatabase().getConnection(),
					pos,
					stateListener,
					controller);
		} finally {
			if (synchronizationThread != null) {
				synchronizationThread.setSynchronizationPaused(false);
			}
		}
	}

	/**
	 * Returns the thread's remote connection when the thread exists and has one, and otherwise the
	 * cached connection. Callers can therefore get a different connection before and after
	 * createSynchronizationThread.
	 */
	public JDBCConnection getConnection() {
		if (synchronizationThread != null && synchronizationThread.getRemoteConnection() != null) {
			return synchronizationThread.getRemoteConnection();
		} else {
			return jdbcConnection.getConnection();
		}
	}

	/**
	 * Sets the shared field that every pause/resume check and getConnection() consult, replacing
	 * any earlier reference.
	 */
	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController) {
		synchronizationThread = new SynchronizationThread(localConnection, remoteConnection, pos, stores, posController);
	}

	/**
	 * Always reports success, without showing any setup dialog.
	 */
	public boolean runSetup() {
		return true;
	}

	/**
	 * report, save, dataExchange and the PLU report methods below have empty bodies, so calls to
	 * them have no effect.
	 */
	public void report(int posNumber, String report, StringBuilder data, Date date) {
	}

	public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
	}

	public ReservationBridge getReservationBridge() {
		return reservationBridge;
	}

	public ShipperBridge getShipperBridge() {
		return shipperBridge;
	}

	public void dataExchange(String exchangeDir) {
	}

	/**
	 * The four overloads forward their arguments unchanged to Synchronization. They differ only in
	 * whether commodity and warehouse are given as objects or codes, and whether a Statement is
	 * supplied.
	 */
	public void fireCommodityAmountChanged(Long posId, sk.tallemex.pos.data.dao.Commodity commodity, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(posId, commodity, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
	}

	public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
	}

	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
	}

	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
		Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
	}

	/**
	 * Each line of the journal text becomes one row, numbered from 0. For example, "A\nB\n" splits
	 * into two rows, 0 "A" and 1 "B", because split drops trailing empty strings, while an empty
	 * builder yields one row with empty text.
	 */
	public void sendJournal(PosSetup pos, Date date, StringBuilder data) {
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(true);
		}
		String[] row = data.toString().split("\n");
		Statement stmtRemote = null;
		try {
			stmtRemote = jdbcConnection.getConnection().createStatement();
			// The delete and the inserts share one transaction, so a failure part way rolls back
			// to the previously stored rows for that day.
			jdbcConnection.getConnection().transactionBegin(stmtRemote);

			// The DayDate column gets the date as a yyyy-MM-dd string in the default time zone,
			// and the same string is used to delete and to insert.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String jdbcDate = sdf.format(date);

			String ico = String.valueOf(pos.getCompany().getIco());

			// Clearing the day's rows first means that sending the same POS and day again replaces
			// the journal instead of adding duplicate rows.
			PreparedStatement deleteStmt = stmtRemote.getConnection().prepareStatement("DELETE FROM Module_POS.Elj WHERE ico=? AND PosNumber=? AND DayDate=?");
			try {
				deleteStmt.setString(1, ico);
				deleteStmt.setObject(2, pos.getPosNumber());
				deleteStmt.setString(3, jdbcDate);
				deleteStmt.execute();
			} finally {
				deleteStmt.close();
			}

			PreparedStatement insertStmt = stmtRemote.getConnection().prepareStatement("INSERT INTO Module_POS.Elj (ico,PosNumber,DayDate,Row,Text) VALUES (?,?,?,?,?)");
			try {
				for (int i = 0; i < row.length; i++) {
					insertStmt.setString(1, ico);
					insertStmt.setObject(2, pos.getPosNumber());
					insertStmt.setString(3, jdbcDate);
					insertStmt.setInt(4, i);
					insertStmt.setString(5, row[i]);
					insertStmt.execute();
				}
			} finally {
				insertStmt.close();
			}
			jdbcConnection.getConnection().transactionCommit(stmtRemote);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if (stmtRemote != null) {
				try {
					jdbcConnection.getConnection().transactionRollback(stmtRemote);
				} catch (Exception ex) {
				}
			}
		} finally {
			if (stmtRemote != null) {
				try {
					stmtRemote.close();
				} catch (SQLException ex) {
				}
			}
		}
		// The thread is resumed here, after the try block, rather than in a finally block.
		if (synchronizationThread != null) {
			synchronizationThread.setSynchronizationPaused(false);
		}
	}

	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
	}

	public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
	}

	/**
	 * Has an empty body, so a daily closure passed here is not sent anywhere.
	 */
	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {
	}
}
