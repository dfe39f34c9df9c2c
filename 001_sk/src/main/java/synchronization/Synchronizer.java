/*
 * Defines what a remote database back end must provide to synchronize POS data: bulk
 * synchronization of dealers, bookings, reservations, users, business partners, currencies,
 * commodities, amounts, warehouses, action packs and the company, plus reports, saving, data
 * exchange, commodity amount events and financial closure. Each bulk operation has a short
 * overload that supplies a fresh DefaultQueryStateListener and DefaultQueryController and
 * delegates to the abstract full form. createSynchronizer picks the implementation by name at
 * runtime through reflection. The pause flag set here is forwarded to the attached
 * SynchronizationThread.
 */
package synchronization;

import controller.CashController;

import helper.PosSetup;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.tallemex.common.DefaultQueryController;
import sk.tallemex.common.DefaultQueryStateListener;
import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.Properties;

public abstract class Synchronizer {

	/**
	 * Query type all business partners
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_ALL_BUSSINESS_PARTNER = 0;

	/**
	 * Each query type from 0 to 10 has its own distinct int value.
	 */
	public static final int QUERY_TYPE_ALL_COMMODITY = 1;

	public static final int QUERY_TYPE_ALL_COMMODITY_AMOUNT = 2;

	public static final int QUERY_TYPE_ALL_USERS = 3;

	public static final int QUERY_TYPE_ALL_DEALERS = 4;

	public static final int QUERY_TYPE_ALL_CURRENCIES = 5;

	/**
	 * Query type all warehouses
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_ALL_WAREHOUSES = 6;

	/**
	 * Query type company
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_COMPANY = 7;

	/**
	 * Query type all action packs
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_ALL_ACTION_PACK = 8;

	/**
	 * Query type all reservations
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_ALL_RESERVATION = 9;

	/**
	 * Query type all bookings
	 * 
	 * @see SynchronizationThread
	 */
	public static final int QUERY_TYPE_ALL_BOOKING = 10;

	/**
	 * Pos configuration
	 */
	protected Properties config = new Properties();

	/**
	 * Stays null until setSynchronizationThread is called, which is why setSynchronizationPaused
	 * checks it before forwarding.
	 */
	protected SynchronizationThread synchronizationThread;

	/**
	 * Kept here so the pause state can be read even while no thread is attached.
	 */
	protected boolean synchronizationPaused = false;

	protected Synchronizer(Locale locale) {

	}

	public abstract void initConnection();

	public abstract boolean isConnected();

	/**
	 * Synchronize dealers
	 */
	public void synchronizeAllDealers(PosSetup pos) {
		// Like the other short overloads, this creates a new default listener and controller on
		// every call and then delegates to the abstract form.
		synchronizeAllDealers(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllDealers(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize bookings
	 */
	public void synchronizeAllBookings(PosSetup pos) {
		synchronizeAllBookings(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllBookings(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize actual reservation.
	 */
	public void synchronizeAllReservations(PosSetup pos) {
		synchronizeAllReservations(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllReservations(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize users
	 */
	public void synchronizeAllUsers(PosSetup pos) {
		synchronizeAllUsers(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllUsers(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize business partners
	 */
	public void synchronizeAllBussinessPartners(PosSetup pos) {
		synchronizeAllBussinessPartners(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize currencies
	 */
	public void synchronizeAllCurrencies(PosSetup pos) {
		synchronizeAllCurrencies(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllCurrencies(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize commodity
	 */
	public void synchronizeAllCommodities(PosSetup pos) {
		synchronizeAllCommodities(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllCommodities(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize actual commodity amount
	 */
	public void synchronizeAllCommodityAmounts(PosSetup pos) {
		synchronizeAllCommodityAmounts(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize warehouses
	 */
	public void synchronizeAllWarehouses(PosSetup pos) {
		synchronizeAllWarehouses(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllWarehouses(PosSetup pos, QueryStateListener listener, QueryController controller);

	/**
	 * A missing key counts as true. Otherwise the value is trimmed, and only TRUE in any letter
	 * case or 1 count as true. For example " 1 " gives true, while "yes" or "0" give false.
	 */
	public boolean getBooleanProperty(String key) {
		String prop = getProperty(key);
		if (prop == null)
			return true;
		prop = prop.trim();
		if (prop.equalsIgnoreCase("TRUE") || prop.equals("1")) {
			return true;
		}
		return false;
	}

	public abstract String getProperty(String key);

	public abstract void store() throws IOException;

	@Override
	public abstract Synchronizer clone();

	/**
	 * Writes into config; whether the abstract getProperty reads from it depends on the subclass.
	 */
	public void setProperty(String key, String value) {
		config.setProperty(key, value);
	}

	public abstract boolean canSynchronizeCompany();

	public void synchronizeCompany(PosSetup pos, Company company) {
		synchronizeCompany(pos, company, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeCompany(PosSetup pos, Company company, QueryStateListener listener, QueryController controller);

	/**
	 * Synchronize action packs
	 */
	public void synchronizeAllActionPacks(PosSetup pos) {
		synchronizeAllActionPacks(pos, new DefaultQueryStateListener(), new DefaultQueryController());
	}

	public abstract void synchronizeAllActionPacks(PosSetup pos, QueryStateListener listener, QueryController controller);

	public abstract JDBCConnection getConnection();

	public SynchronizationThread getSynchronizationThread() {
		return synchronizationThread;
	}

	public void setSynchronizationThread(SynchronizationThread synchronizationThread) {
		this.synchronizationThread = synchronizationThread;
	}

	/**
	 * Loads the class named remote_db_type plus ".Synchronizer" and invokes its
	 * createSynchronizer(Locale, CashController) method with a null target, which works only if
	 * that method is static. For example, type "x" looks for x.Synchronizer. Any failure returns
	 * null, whether the class is missing, the method is missing, or the factory itself throws, so
	 * callers must check for null.
	 */
	public static Synchronizer createSynchronizer(String remote_db_type, Locale locale, CashController posController) {
		try {
			return (Synchronizer) Class.forName(remote_db_type + ".Synchronizer").getMethod("createSynchronizer",
					new Class[] { Locale.class, CashController.class }).invoke(null, new Object[] { locale, posController });
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * getSynchronizationThread returns a thread only after setSynchronizationThread has been
	 * called.
	 */
	public abstract void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup posSetup, List<Warehouse> stores, CashController posController);

	/**
	 * Stores the flag and forwards it to the current thread if there is one. A thread attached
	 * later through setSynchronizationThread does not receive this flag, so it must be passed on
	 * again after attaching.
	 */
	public void setSynchronizationPaused(boolean paused) {
		this.synchronizationPaused = paused;
		if (this.synchronizationThread != null) {
			this.synchronizationThread.setSynchronizationPaused(paused);
		}
	}

	public boolean isSynchronizationPaused() {
		return this.synchronizationPaused;
	}
	
	public abstract boolean runSetup();

	public abstract void report(int reportType, String key, StringBuilder response, Date datum);

	public abstract void save(int type, boolean force, String from, StringBuilder response);

	public abstract void dataExchange(String from);

	/**
	 * The four overloads name the commodity either by object or by ean string and the warehouse
	 * either by object or by whnr string. Two of them also take a Statement from the caller, and
	 * all may throw SQLException.
	 */
	public abstract void fireCommodityAmountChanged(Long type, Commodity commodity, Warehouse warehouse, String amountAction, sk.tallemex.math.Number amount, sk.tallemex.math.Number blocked) throws SQLException;

	public abstract void fireCommodityAmountChanged(Long type, String ean, String whnr, String amountAction, sk.tallemex.math.Number amount, sk.tallemex.math.Number blocked) throws SQLException;

	public abstract void fireCommodityAmountChanged(Statement statement, Long type, String ean, Warehouse warehouse, String amountAction, sk.tallemex.math.Number amount, sk.tallemex.math.Number blocked) throws SQLException;

	public abstract void fireCommodityAmountChanged(Statement statement, Long type, String ean, String whnr, String amountAction, sk.tallemex.math.Number amount, sk.tallemex.math.Number blocked) throws SQLException;

	public abstract void generPluReport(StringBuilder response, Map<String, PluReportCategory> categories);

	/**
	 * This overload's map uses holder.PluReportCategory, a different class from the imported one
	 * that generPluReport takes.
	 */
	public abstract void generPluReport1(StringBuilder response, Map<String, holder.PluReportCategory> categories);

	public abstract void financialClosure(Integer type, DailyClosure data, String from);
}
