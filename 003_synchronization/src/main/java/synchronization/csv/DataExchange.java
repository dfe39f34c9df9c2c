/*
 * Moves files between a command directory, a holding directory inside the temp directory and an
 * exchange directory on a background thread, and reports each step to listeners. start records the
 * directories and the listener map, then launches run on a new thread. run first parks the
 * outgoing files from the command directory, then pulls incoming files from the exchange directory
 * into the command directory, and last pushes the parked files out to the exchange directory. The
 * running flag is read and written under this object's lock, so a second start does nothing while
 * a pass is active.
 */
package synchronization.csv;

import java.io.File;
import java.util.Map;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;

public class DataExchange implements Runnable {
	private Thread t;
	private String exchangeDirName;
	private File commandDir, tempDir;
	private Map<SynchronizationListener, Object> listeners;
	/**
	 * Set by start and cleared in run's finally block, both under this object's monitor, so each
	 * instance runs at most one pass at a time.
	 */
	boolean running = false;

	@Override
	public void run() {
		try {
		File exchangeDir = new File(exchangeDirName);
		// A missing exchange path, or one that is not a directory, ends the pass at once with a
		// finished event whose message starts with Error. No directories are created in that case.
		if (!exchangeDir.exists() || !exchangeDir.isDirectory()) {
			for (SynchronizationListener listener : listeners.keySet()) {
				listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: ExchangeDir - " + exchangeDirName));
			}
			return;
		}
		if (!commandDir.exists()) {
			commandDir.mkdirs();
		}
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// Outgoing files wait here between the request phase and the export phase. Any files
		// already in it, such as those left by a pass that stopped on a failed move, are exported
		// along with the new ones.
		File moveTempDir = new File(tempDir, "___data_exchange");
		if (!moveTempDir.exists()) {
			moveTempDir.mkdirs();
		}
		//REQUESTS
		File files[] = commandDir.listFiles();
		// Requests must be moved out before the import phase runs. Otherwise the files just
		// imported into the command directory would be taken as requests and sent straight back.
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet()) {
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "* " + files[i].getName()));
				}
				// A failed move stops the whole pass. Files already moved stay where they are, and
				// the remaining phases are skipped.
				if (!sk.tallemex.utils.File.moveFile(files[i], new File(moveTempDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet()) {
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: * " + files[i].getName()));
					}
					return;
				}
			}
		}
		//IMPORT
		files = exchangeDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet()) {
					// The arrow in this message is written with an HTML entity.
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "&lt;-- " + files[i].getName()));
				}
				if (!sk.tallemex.utils.File.moveFile(files[i], new File(commandDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet()) {
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: < " + files[i].getName()));
					}
					return;
				}
			}
		}
		//EXPORT
		files = moveTempDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet()) {
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "--&gt; " + files[i].getName()));
				}
				if (!sk.tallemex.utils.File.moveFile(files[i], new File(exchangeDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet()) {
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: > " + files[i].getName()));
					}
					return;
				}
			}
		}
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Ok!"));
		}
		} finally {
			// The flag is cleared under the same lock that start holds, so a later start sees it.
			// Because this is a finally block, it also runs after early returns and exceptions.
			synchronized (this) {
				running = false;
			}
		}
	}


	/**
	 * While a pass is running this returns without effect, and its arguments are discarded.
	 * Otherwise it stores them and starts the pass on a new thread, returning at once.
	 */
	public synchronized void start(File commandDir, File tempDir, String exchangeDirName, Map<SynchronizationListener, Object> listeners) {
		if (running) {
			return;
		}
		running = true;
		this.listeners = listeners;
		this.exchangeDirName = exchangeDirName;
		this.tempDir = tempDir;
		this.commandDir = commandDir;
		t = new Thread(this);
		t.start();

	}
}
