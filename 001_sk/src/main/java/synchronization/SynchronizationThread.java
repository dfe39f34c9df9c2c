/*
 * Runs a background loop that pushes local point-of-sale data to a remote database and pulls data
 * back, through abstract steps that subclasses implement over the local and remote connections.
 * Each pass calls the steps in a fixed order. If any step reports true, the next pass starts after
 * 1 ms; otherwise the loop waits 10 s. Registered listeners learn about connection state,
 * synchronized state, progress and commodity changes through the protected notify methods.
 * Interrupting the thread makes it push the remaining paragons and POS state before it returns.
 */
package synchronization;

import controller.CashController;

import helper.Commodity;
import helper.PosSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;

public abstract class SynchronizationThread extends Thread {

	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());

	/**
	 * Volatile because other threads write it through setSynchronizationPaused while this thread
	 * reads it at the start of each pass. While it is true, a pass does no work and the loop
	 * sleeps the full 10 s.
	 */
	protected volatile boolean synchronizationPaused = false;

	/**
	 * Connection of main data source
	 */
	protected JDBCConnection remoteConnection;

	/**
	 * Connection of local data source
	 */
	protected JDBCConnection localConnection;

	protected PosSetup posSetup;
	/**
	 * List of stores (warehouses)
	 */
	protected List<Warehouse> stores;
	protected CashController posController;

	/**
	 * Used as a concurrent set: only the keys matter and each value is a placeholder. Notify loops
	 * can iterate while other threads add or clear listeners, and adding the same listener twice
	 * keeps one entry.
	 */
	protected Map<SynchronizationListener, Object> listeners = new ConcurrentHashMap<>();

	private boolean synchronizedNow = false;
	/**
	 * Null until connectedToServer is first called, so that first call always notifies listeners;
	 * after that it holds the last reported state.
	 */
	protected Boolean remoteServerConnected = null;

	/**
	 * A null connection leaves the matching field null; a non-null one is stored as the result of
	 * its clone(). The stores list must not be null, because setStores calls size() on it.
	 */
	public SynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup posSetup, List<Warehouse> stores, CashController posController) {
		if (localConnection != null)
			this.localConnection = localConnection.clone();
		if (remoteConnection != null)
			this.remoteConnection = remoteConnection.clone();

		setPosSetup(posSetup);
		setStores(stores);
		this.posController = posController;
	}

	public JDBCConnection getRemoteConnection() {
		return remoteConnection;
	}

	/**
	 * Replays the current state at once, so a late subscriber does not wait for the next change. A
	 * null or false connection state is reported as disconnected, followed by the current
	 * synchronized flag.
	 */
	public void addSynchronizationListener(SynchronizationListener listener) {
		this.listeners.put(listener, "");
		// 0 = connected, 1 = disconnected
		if (remoteServerConnected != null && remoteServerConnected) {
			listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
		} else {
			listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
		}
		listener.synchronization(this.synchronizedNow);
	}

	public void clearSynchronizationListeners() {
		this.listeners.clear();
	}

	/**
	 * Builds a new list, so later additions or removals on the caller's list do not change this
	 * thread's stores; the Warehouse objects themselves are shared.
	 */
	public void setStores(List<Warehouse> stores) {
		 List<Warehouse> s = new ArrayList<>();
		for (int i = 0; i < stores.size(); i++) {
			s.add(stores.get(i));
		}
		this.stores = s;
	}

	public void setPosSetup(PosSetup posSetup) {
		this.posSetup = posSetup;
	}

	@Override
	public void run() {				
		while (true) {
			// Every step's result is ORed into this flag. Example: all steps false gives a 10000
			// ms sleep, while a single true gives 1 ms.
			boolean state = false;
			if (!this.synchronizationPaused) {
				System.out.println("s1");
				// Blocked amounts, bookings, paragons and POS state go to the server before
				// commodities, customers and the other data come from it.
				state |= synchroBlockedCommodityAmountToServer();
				System.out.println("s2");
				System.out.println("s3");
				state |= synchroBookingToServer();
				System.out.println("s4");
				state |= synchroParagonToServer();
				System.out.println("s5");
				state |= synchroStoredParagonToServer();
				System.out.println("s6");
				state |= synchroPosStateToServer();
				System.out.println("s7");
				state |= synchroCommodityFromServer();
				System.out.println("s8");
				state |= synchroCustomerFromServer();
				System.out.println("s9");
				state |= synchroActionPackFromServer();
				System.out.println("s10");
				System.out.println("s11");
				state |= synchroBookingFromServer();
				System.out.println("s12");
				state |= synchroExchangeRateFromServer();
				System.out.println("s13");
				state |= synchroReferentFromServer();
				System.out.println("s14");
			}
			// Only the sleep is inside this try. If an interrupt arrives during a step and the
			// step leaves the interrupt flag set, this sleep throws at once and the finish
			// sequence still runs.
			try {
				if (!state) {
					Thread.sleep(10000);
				} else {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				logger.log(Level.INFO, " Synchronization thread finish sequence started");
				// send remaining tickets to remote server
				synchroAllParagonToServer();
				// send pos state to remote server
				synchroAllPosStateToServer();
				logger.log(Level.INFO, " Synchronization thread finish sequence finished");

				// thread was stopped
				return;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	protected void setStatus(float statusValue) {
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.STATUS, statusValue));
		}
	}

	protected void commodityRemoved(Commodity commodity) {
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.REMOVED, commodity));
		}
	}

	protected void commodityAdded(Commodity commodity) {
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.ADDED, commodity));
		}
	}

	protected void commodityAmountChanged(CommodityAmount amount) {
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.CHANGED, amount));
		}
	}

	protected void commodityAmountAdded(CommodityAmount amount) {
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.ADDED, amount));
		}
	}

	/**
	 * Notifies only on the first call or when the state differs from the last one. Losing the
	 * connection also forces the synchronized flag to false.
	 */
	protected void connectedToServer(boolean connected) {
		/*
		 * report isConnected state change
		 */
		if (this.remoteServerConnected == null || this.remoteServerConnected.booleanValue() != connected) {
			for (SynchronizationListener listener : listeners.keySet()) {
				if (connected) {
					listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
				} else {
					listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
				}
			}
			this.remoteServerConnected = connected;
			if (!connected) {
				synchronizedNow(false);
			}
		}
	}

	/**
	 * The requested value becomes false unless the server is known to be connected, so listeners
	 * never see synchronized while disconnected. Listeners are told only when the flag changes.
	 * Example: while connected with the flag false, calling with true notifies once, and a second
	 * call with true does nothing.
	 */
	protected void synchronizedNow(boolean synchronizedNow) {
		if (this.remoteServerConnected == null || !this.remoteServerConnected) {
			synchronizedNow = false;
		}
		if (this.synchronizedNow != synchronizedNow) {
			for (SynchronizationListener listener : listeners.keySet()) {
				listener.synchronization(synchronizedNow);
			}
			this.synchronizedNow = synchronizedNow;
		}
	}

	protected abstract boolean synchroReferentFromServer();

	protected abstract boolean synchroExchangeRateFromServer();

	protected abstract boolean synchroBookingFromServer();

	protected abstract boolean synchroReservationFromServer();

	protected abstract boolean synchroActionPackFromServer();

	protected abstract boolean synchroCustomerFromServer();

	protected abstract boolean synchroCommodityFromServer();

	protected abstract boolean synchroPosStateToServer();

	protected abstract boolean synchroAllPosStateToServer();

	protected abstract boolean synchroParagonToServer();
	
	protected abstract boolean synchroStoredParagonToServer();

	protected abstract boolean synchroStoredParagonFromServer();

	protected abstract boolean synchroAllParagonToServer();

	protected abstract boolean synchroBookingToServer();

	protected abstract boolean synchroReservationToServer();

	protected abstract boolean synchroBlockedCommodityAmountToServer();

	public abstract boolean isReadyToExit();

	public abstract boolean isReadyToFinancialReport();

	public void setSynchronizationPaused(boolean paused) {
		this.synchronizationPaused = paused;
	}

	public boolean isSynchronizationPaused() {
		return this.synchronizationPaused;
	}
}
