/*
 * Swaps the files of two directories on a background thread. Files in commandDir are parked in
 * tempDir/___data_exchange, exchange-directory files move into commandDir, and the parked files
 * then move to the exchange directory. Listeners get one event per file and a final
 * EXCHANGE_DATA_FINISHED with Ok! or an error. start launches the thread unless the running flag
 * shows a run under way.
 */
package synchronization.uxkom;

import java.io.File;
import java.util.Map;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;

public class DataExchange implements Runnable {
	private Thread t;
	private String exchangeDirName;
	private File commandDir;
	private File tempDir;
	private Map<SynchronizationListener, Object> listeners;
	/**
	 * This flag is written only inside synchronized code. It is set in start and cleared in run's
	 * finally block, so an early return or exception also frees the object for another start.
	 */
	boolean running = false;

	public void run() {
		try {
		File exchangeDir = new File(exchangeDirName);
		if (!exchangeDir.exists() || !exchangeDir.isDirectory()) {
			for (SynchronizationListener listener : listeners.keySet())
				listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: ExchangeDir - " + exchangeDirName));

			return;
		}

		if (!commandDir.exists()) commandDir.mkdirs();
		if (!tempDir.exists()) tempDir.mkdirs();

		File moveTempDir = new File(tempDir, "___data_exchange");
		if (!moveTempDir.exists()) moveTempDir.mkdirs();

		File[] files;

		/*  pohyb ZO Halo -> ZO Adresare

			Z Halo     do MT
			R Adresare do MT

			MT do Adresare

		    Halo -> Adresare
		*/

		// zbavim sa ZO z HALO
		files = commandDir.listFiles();
		// listFiles returns null if the directory cannot be listed, which throws
		// NullPointerException here; the finally block still clears the flag.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet())
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "* " + files[i].getName()));

				if (!sk.tallemex.utils.File.moveFile(files[i], new File(moveTempDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet())
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: * " + files[i].getName()));

					return;
				}
			}
		}

		// ZO z Adresare
		files = exchangeDir.listFiles();
		// This step must follow step one, so incoming files land in an emptied commandDir. It must
		// also precede step three, or the parked outgoing files would be moved straight back in.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet())
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "&lt;-- " + files[i].getName()));

				// A failed move stops the run where it is. Files already parked stay in the temp
				// folder, and since step three takes everything there, they go out on the next
				// run.
				if (!sk.tallemex.utils.File.moveFile(files[i], new File(commandDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet())
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: < " + files[i].getName()));

					return;
				}
			}
		}

		// ZO z MDT
		files = moveTempDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet())
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "--&gt; " + files[i].getName()));

				if (!sk.tallemex.utils.File.moveFile(files[i], new File(exchangeDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet())
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: > " + files[i].getName()));

					return;
				}
			}
		}

		for (SynchronizationListener listener : listeners.keySet())
			listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Ok!"));
		} finally {
			synchronized (this) {
				running = false;
			}
		}
	}

	/**
	 * The fields are assigned before t.start(), which makes them visible to the new thread. The
	 * listeners map is kept by reference and read by that thread.
	 */
	public synchronized void start(final File commandDir, final File tempDir, final String exchangeDir, final Map<SynchronizationListener, Object> listeners) {
		// Calls are ignored while the flag is set, that is while a run is under way.
		if (running) return;

		running = true;
		this.listeners = listeners;

		exchangeDirName = exchangeDir;
		this.tempDir = tempDir;
		this.commandDir = commandDir;

		t = new Thread(this);
		t.start();
	}
}
