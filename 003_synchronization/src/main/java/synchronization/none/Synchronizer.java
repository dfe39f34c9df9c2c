/*
 * Supplies a synchronizer for a POS that has no remote system. Connecting, storing and every
 * synchronize, report, save, exchange and stock-change method do nothing, runSetup reports
 * success, and the status queries give fixed answers: connected, no company sync, no connection
 * and no property values. Its only real work is cloning its configuration and creating the
 * matching no-op SynchronizationThread.
 */
package synchronization.none;

import controller.CashController;

import helper.PosSetup;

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
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;
import synchronization.iscache.connection.JDBCCache;

public class Synchronizer extends synchronization.Synchronizer {
	/**
	 * Points the shared localization bundle at the "synchronization" bundle on every construction,
	 * including each clone(). This changes SynchronizationLocalization.messages for every other
	 * user of it.
	 */
	public Synchronizer (Locale locale) {
		super (locale);
		
		SynchronizationLocalization.messages = ResourceBundle.getBundle ("synchronization", locale);
	}
	
	/**
	 * The logger is named after JDBCCache, so its messages appear under that class's logger name.
	 */
	static Logger logger = Logger.getLogger (JDBCCache.class.toString ());
	
	/**
	 * The controller argument is ignored; only the locale is used.
	 */
	public static Synchronizer createSynchronizer (Locale locale, CashController posController) {
		return new Synchronizer(locale);
	}
	
	public void initConnection () {
	}
	
	/**
	 * Always reports connected even though getConnection returns null, so a true result here does
	 * not mean a connection exists.
	 */
	public boolean isConnected () {
		return true;
	}
	
	public void store () throws IOException {
	}
	
	/**
	 * The copy takes its locale from the shared bundle at call time, not from the locale this
	 * object was built with. Its config is replaced by config.clone().
	 */
	@Override
	public synchronization.Synchronizer clone () {
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale ());
		s.config = (Properties)config.clone ();
		return s;
	}
	
	public boolean canSynchronizeCompany () {
		return false;
	}

	public JDBCConnection getConnection () {
		return null;
	}
    
	/**
	 * Returns null for every key, whatever config holds, so a settings panel built on this
	 * synchronizer receives null for each field.
	 */
	@Override
	public String getProperty (String key) {
		return null;
	}


	public void synchronizeAllDealers (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}
        
        public void synchronizeAllActionPacks (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
        }
    
    public void synchronizeAllBookings (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllBussinessPartners (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllCommodities (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllCommodityAmounts (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllCurrencies (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllReservations (PosSetup pos, QueryStateListener qsListener, QueryController controller) {
    }
		
    public void synchronizeAllUsers (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeAllWarehouses (PosSetup pos, QueryStateListener stateListener, QueryController controller) {
    }

    public void synchronizeCompany (PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {
    }
    
    /**
     * Stores the no-op thread in the inherited synchronizationThread field instead of returning
     * it.
     */
    public void createSynchronizationThread (JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<Warehouse> stores, CashController posController) {
    	synchronizationThread = new SynchronizationThread (localConnection, remoteConnection, pos, stores, posController);
    }
	
    /**
     * Reports setup as successful without showing any dialog.
     */
    public boolean runSetup () {
		return true;
	}
	
	public void report (int posNumber, String report, StringBuilder data, Date date) {
	}
	
        public void save (int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
        }
        
	public void dataExchange (String exchangeDir) {
	}

	/**
	 * All four stock-change notification overloads do nothing and never throw, although they
	 * declare SQLException.
	 */
	public void fireCommodityAmountChanged (Long posId, Commodity commodity, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void fireCommodityAmountChanged (Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void fireCommodityAmountChanged (Statement stmt, Long posId, String commodityCode, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void fireCommodityAmountChanged (Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
	}

	public void generPluReport (StringBuilder csvData, Map<String, PluReportCategory> data) {
	}

	public void generPluReport1 (StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
	}

	public void financialClosure (Integer posNumber, DailyClosure dc, String teller) {
	}
}
