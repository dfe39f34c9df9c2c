package synchronization;

import general.ERPSingleton;
import general.PosFixture;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import localization.Localization;

/**
 * A synchronizer joined to a started POS as MainController joins it: its config file written to
 * configuration/ of the working folder, loaded through createSynchronizer, initConnection, the
 * thread created over the local connection and started at MIN_PRIORITY as ERPSingleton starts it.
 */
final class Joined {

	private Joined() {
	}

	/** Writes configuration/NAME as the Properties XML the synchronizers read. */
	static void config(String name, String... keyValues) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(keyValues[i], keyValues[i + 1]);
		Files.createDirectories(Path.of("configuration"));
		try (OutputStream out = new FileOutputStream("configuration/" + name)) {
			p.storeToXML(out, "");
		}
	}

	static Synchronizer start(String type, PosFixture pos) throws Exception {
		Synchronizer s = Synchronizer.createSynchronizer(type, Localization.getLocale(), pos.cash);
		if (s == null)
			throw new IllegalStateException(type + " not loaded");
		ERPSingleton.setSynchronizer(s);
		s.initConnection();
		s.createSynchronizationThread(ERPSingleton.getJdbcDatabase().getConnection(), s.getConnection(), ERPSingleton.getPos(),
				ERPSingleton.getStores(), pos.cash);
		s.getSynchronizationThread().setPriority(Thread.MIN_PRIORITY);
		s.getSynchronizationThread().start();
		return s;
	}

	static void stop(Synchronizer s) throws InterruptedException {
		s.getSynchronizationThread().interrupt();
		s.getSynchronizationThread().join(30000);
		if (s.getSynchronizationThread().isAlive())
			throw new IllegalStateException("synchronization thread still runs after its interrupt");
	}

	/** Waits up to a minute for the condition. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}
}
