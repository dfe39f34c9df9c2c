/*
 * Swaps files between a command directory and an exchange directory on a background thread, in
 * three moves: files in the command directory are parked in a "___data_exchange" folder under the
 * temp directory, files in the exchange directory move into the command directory, and the parked
 * files then move into the exchange directory. start stores the directories and the listener map,
 * then spawns the thread that runs run. Each moved file is announced to every listener with an
 * EXCHANGE_DATA event. A run ends with one EXCHANGE_DATA_FINISHED event carrying either "Ok!" or
 * an error text.
 */
package sk.tallemex.synchronization.navajo;

import java.io.File;
import java.util.Map;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;

public class DataExchange implements Runnable {

	private Thread t;

	private String exchangeDirName;

	private File commandDir;

	private File tempDir;

	/**
	 * Only the keys are used, as the receivers of every status event; the map values are never
	 * read here.
	 */
	private Map<SynchronizationListener, Object> listeners;

	boolean running = false;

	public DataExchange() {
		super();
	}

	public void run() {

		File exchangeDir = new File(exchangeDirName);
		// When the exchange directory is missing or is a plain file, the run reports the error and
		// stops before creating any directory.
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
		// Outgoing files are set aside here first, so the exchange directory's files can enter the
		// command directory without meeting them there.
		File moveTempDir = new File(tempDir, "___data_exchange");
		if (!moveTempDir.exists()) {
			moveTempDir.mkdirs();
		}

		File[] files = commandDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Only regular files move; subdirectories are left in place in all three phases.
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet()) {
					listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA, "* " + files[i].getName()));
				}
				// The first failed move ends the run, and files already moved stay where they were
				// moved to.
				if (!sk.tallemex.utils.File.moveFile(files[i], new File(moveTempDir, files[i].getName()))) {
					for (SynchronizationListener listener : listeners.keySet()) {
						listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Error: * " + files[i].getName()));
					}
					return;
				}
			}
		}

		files = exchangeDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				for (SynchronizationListener listener : listeners.keySet()) {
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

		// Every file in the parking folder is sent on, including any left there by an earlier run
		// that stopped on an error.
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
		// Reached only when all three phases moved every file.
		for (SynchronizationListener listener : listeners.keySet()) {
			listener.setStatus(new SynchronizationEvent(this, SynchronizationEvent.EXCHANGE_DATA_FINISHED, "Ok!"));
		}

	}

	public synchronized void start(File commandDir, File tempDir, String exchangeDir, Map<SynchronizationListener, Object> listeners) {
		// Returns at once while an earlier exchange thread is still alive, so repeated calls do
		// not start a second exchange thread.
		if (running && t.isAlive()) {
			return;
		}
		running = true;

		// The fields are set before the thread starts, because run reads them on the new thread.
		this.listeners = listeners;
		exchangeDirName = exchangeDir;
		this.tempDir = tempDir;
		this.commandDir = commandDir;
		t = new Thread(this);
		t.start();
	}

}
