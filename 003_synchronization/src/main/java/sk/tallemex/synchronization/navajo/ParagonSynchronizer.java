/*
 * Runs as an endless worker that sends paragons under a shared lock, pausing between rounds.
 */
package sk.tallemex.synchronization.navajo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Repeatedly sends paragons to the server while holding the synchronization
 * lock. Waits 30 seconds when nothing was sent, otherwise continues at once.
 */
public class ParagonSynchronizer implements Runnable {
	static Logger logger = Logger.getLogger(ParagonSynchronizer.class.toString());

	private SynchronizationThread thread;

	public ParagonSynchronizer(SynchronizationThread thread) {
		super();
		this.thread = thread;
	}

	public void run() {

		while (true) {
			boolean state = false;
			// When the lock is not obtained, state stays false and the loop takes the long pause.
			if (SynchronizationThread.lockSynchro(this, true)) {
				state = thread.synchroParagonToServer();
				// The lock is released only on the path where it was obtained.
				SynchronizationThread.lockSynchro(this, false);
			}

			try {
				if (!state) {
					Thread.sleep(30000);
				} else {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				try {
					if (!state) {
						// After other exceptions the pause length comes from the owning thread
						// instead of the fixed 30 seconds.
						Thread.sleep(thread.getWaitTimeAfterNotSuccesfullTest());
					} else {
						Thread.sleep(1);
					}
				} catch (InterruptedException e1) {
					break;
				}
			}

		}
	}
}
