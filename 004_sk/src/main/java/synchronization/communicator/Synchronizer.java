/*
 * Adapts the base synchronization.Synchronizer to a communicator server whose settings live in a
 * ServerSetup. createSynchronizer loads that setup from configuration/synchro_communicator.config;
 * store and runSetup write it back, and createSynchronizationThread hands it to the
 * SynchronizationThread. Each synchronizeAll call forwards to a static importdata class, passing
 * the connection obtained from ERPSingleton's JDBC database at call time. Stock changes go to
 * Synchronization.fireCommodityAmountChanged. The plain constructor leaves setup null, so store,
 * clone, runSetup and createSynchronizationThread need an instance built by createSynchronizer or
 * clone.
 */
package synchronization.communicator;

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

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.communicator.localization.SynchronizationLocalization;
import sk.tallemex.pos.communicator.setup.ServerSetup;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.MsgUtils;

import synchronization.DailyClosure;
import synchronization.communicator.importdata.ActionPack;
import synchronization.communicator.importdata.Booking;
import synchronization.communicator.importdata.BussinessPartner;
import synchronization.communicator.importdata.Commodity;
import synchronization.communicator.importdata.CommodityAmount;
import synchronization.communicator.importdata.Currency;
import synchronization.communicator.importdata.Dealer;
import synchronization.communicator.importdata.Reservation;
import synchronization.communicator.importdata.Users;
import synchronization.communicator.importdata.Warehouse;
import synchronization.communicator.setup.ConfigBean;
import synchronization.communicator.setup.ConfigController;

public class Synchronizer extends synchronization.Synchronizer {

    /**
     * Resolved under a "configuration" directory relative to the process working directory, joined
     * with File.separator; the same path is used for loading, store and runSetup.
     */
    private static final String CONFIG_FILENAME = "synchro_communicator.config";
    /**
     * Server address, description, id and port; null until createSynchronizer or clone assigns it.
     */
    private ServerSetup setup;

    /**
     * Replaces the static SynchronizationLocalization.messages bundle shared by every instance and
     * by the setup dialog, so the last constructed Synchronizer decides the language of all
     * messages.
     */
    public Synchronizer(Locale locale) {	
	super(locale);
	SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization",locale);
    }
    
    static Logger logger = Logger.getLogger(Synchronizer.class.toString());
    /**
     * Factory that never returns an instance with a null setup: a missing or unreadable file ends
     * in the catch, which substitutes a default ServerSetup.
     */
    public static Synchronizer createSynchronizer(Locale locale,CashController posController) {
	Synchronizer s = new Synchronizer(locale);
	try {
	    FileInputStream in = new FileInputStream("configuration" + File.separator +  CONFIG_FILENAME);
	    try {
		s.setup = ServerSetup.loadSetup(in);
	    } finally {
		in.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    s.setup = new ServerSetup();
	}
	return s;
    }
    
    @Override
    public void initConnection() {
    }

    @Override
    public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	// The connection is fetched from ERPSingleton on every call rather than kept in this class,
	// and the same pattern is used by each synchronizeAll method below.
	Dealer.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos, stateListener, controller);
    }

    @Override
    public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Booking.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void synchronizeAllReservations(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Reservation.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Users.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void report(int posNumber, String report, StringBuilder data, Date date) {}

    @Override
    public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {}

    @Override
    public void dataExchange(String exchangeDir) {}

    /**
     * Stock changes are queued in synchronization.commodity_amount, from where the thread sends
     * them to the communicator.
     */
    @Override
    public void fireCommodityAmountChanged(Long posId, sk.tallemex.pos.data.dao.Commodity commodity, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	Synchronization.fireCommodityAmountChanged(posId, commodity, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
    }

    /**
     * The four overloads differ only in whether commodity and warehouse come as DAO objects or
     * codes and whether a Statement is supplied. Each forwards its arguments unchanged to the
     * matching Synchronization overload. DAO types are written fully qualified because
     * importdata.Commodity and importdata.Warehouse are imported under the same simple names.
     */
    @Override
    public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	Synchronization.fireCommodityAmountChanged(posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
    }

    @Override
    public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouse, commodityBatch, deltaAmount, deltaAmountBlocked);
    }

    @Override
    public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	Synchronization.fireCommodityAmountChanged(stmt, posId, commodityCode, warehouseCode, commodityBatch, deltaAmount, deltaAmountBlocked);
    }

    @Override
    public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {}

    @Override
    public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {}

    @Override
    public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {}

    @Override
    public boolean isConnected() {
	return true;
    }

    @Override
    public void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	BussinessPartner.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Currency.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos, stateListener, controller);
    }

    @Override
    public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Commodity.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	CommodityAmount.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void synchronizeAllWarehouses(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	Warehouse.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos,stateListener, controller);
    }

    @Override
    public void store() throws IOException {
	// Overwrites the configuration file with the current setup; unlike runSetup, an IOException
	// from opening or saving propagates to the caller, and the finally still closes the stream.
	FileOutputStream out = new FileOutputStream("configuration" + File.separator + CONFIG_FILENAME);
	try {
	    setup.saveSetup(out);
	} finally {
	    out.close();
	}
    }

    @Override
    public synchronization.Synchronizer clone() {
	// The locale comes from the shared static bundle, which belongs to the most recently
	// constructed Synchronizer, and constructing the copy reassigns that bundle again.
	Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
	// The copy receives whatever setup.clone() returns, cast to ServerSetup, instead of this
	// object's field reference.
	s.setup = (ServerSetup) setup.clone();
	return s;
    }

    @Override
    public boolean canSynchronizeCompany() {
	return true;
    }

    @Override
    public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {
	// Fully qualified because the simple name Company already refers to the imported DAO type used
	// for the parameter.
	synchronization.communicator.importdata.Company.synchronizeCompany(ERPSingleton.getJdbcDatabase().getConnection(),pos,company,stateListener,controller);
    }

    @Override
    public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	ActionPack.synchronizeAll(ERPSingleton.getJdbcDatabase().getConnection(),pos, stateListener, controller);
    }

    public JDBCConnection getConnection() {
	return null;
    }

    @Override
    public void createSynchronizationThread(JDBCConnection localConnection,JDBCConnection remoteConnection, PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores, CashController posController) {
	// Stores the thread in the inherited synchronizationThread field and gives it this object's
	// setup, so setup must already be assigned when this is called.
	synchronizationThread = new SynchronizationThread(localConnection,pos,stores,posController,setup);
    }

    @Override
    public boolean runSetup() {
	// The dialog edits a ConfigBean copy of address, description, id and port, so setup changes
	// only after a submitted dialog.
	ConfigBean bean = new ConfigBean();
	bean.setAddress(setup.getAddress());
	bean.setDescription(setup.getDescription());
	bean.setId(setup.getId());
	bean.setPort(setup.getPort());
	// A null parent frame is passed to the dialog.
	ConfigController cc = new ConfigController(bean, null);
	// Example: user submits, values are copied back and written, result true. User cancels: setup
	// untouched, result false. If the write fails, the error is shown and false is returned, but
	// setup already holds the new values in memory.
	if (cc.runDialog()) {
	    setup.setAddress(bean.getAddress());
	    setup.setDescription(bean.getDescription());
	    setup.setId(bean.getId());
	    setup.setPort(bean.getPort());
	    try{
		// Same file write as store, but failures are caught here and reported to the user instead
		// of thrown.
		FileOutputStream out = new FileOutputStream("configuration" + File.separator + CONFIG_FILENAME);
		try {
		    setup.saveSetup(out);
		} finally {
		    out.close();
		}
		return true;
	    }catch(Exception e){
		e.printStackTrace();
		MsgUtils.error(e.getMessage());
		return false;
	    }
	}
	return false;
    }

    @Override
    public String getProperty(String key) {
	return null;
    }



}
