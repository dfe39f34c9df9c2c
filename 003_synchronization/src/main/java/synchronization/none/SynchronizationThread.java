/*
 * Provides a synchronization thread for running with no remote system. Every synchro step shown
 * returns false and both readiness checks return true, so this class transfers nothing and holds
 * back neither exit nor the financial report.
 */
package synchronization.none;

import controller.CashController;

import helper.PosSetup;

import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;

public class SynchronizationThread extends synchronization.SynchronizationThread {
	
	static Logger logger = Logger.getLogger (SynchronizationThread.class.toString ());
	
	/**
	 * Passes the connections, POS setup, warehouse list and controller unchanged to the base
	 * thread; this class adds no state of its own.
	 */
	public SynchronizationThread (JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup posSetup, List<Warehouse> stores, CashController posController) {
		super (localConnection, remoteConnection, posSetup, stores, posController);
	}
	
	/**
	 * Each synchro hook does no work and reports false to its caller.
	 */
	protected boolean synchroActionPackFromServer () {
		return false;
	}
	
	protected boolean synchroBlockedCommodityAmountToServer () {
		return false;
	}
	
	protected boolean synchroBookingFromServer () {
		return false;
	}
	protected boolean synchroBookingToServer () {
		return false;
	}
	
	protected boolean synchroCommodityFromServer () {
		return false;
	}
	
	protected boolean synchroCustomerFromServer () {
		return false;
	}
	
	protected boolean synchroExchangeRateFromServer () {
		return false;
	}
	
	protected boolean synchroParagonToServer () {
		return false;
	}
	
	protected boolean synchroPosStateToServer () {
		return false;
	}
	
	protected boolean synchroReferentFromServer () {
		return false;
	}
	
	protected boolean synchroReservationFromServer () {
		return false;
	}
	
	protected boolean synchroReservationToServer () {
		return false;
	}
	
	protected boolean synchroAllParagonToServer () {
		return false;
	}
	
	protected boolean synchroAllPosStateToServer () {
		return false;
	}
	
	/**
	 * Both readiness checks answer true with no condition, because this thread holds no transfers
	 * to wait for.
	 */
	public boolean isReadyToExit () {
		return true;
	}
	
	public boolean isReadyToFinancialReport () {
		return true;
	}
	
	protected boolean synchroStoredParagonFromServer () { return false; }
	protected boolean synchroStoredParagonToServer () { return false; }
}
