/*
 * Checks that the communicator synchronizer sends queued sales and stock changes to a hub running
 * in a child process. Each test starts the hub, writes the synchronizer's server settings and
 * starts it against the POS, then waits until the POS queues empty. The first test also opens the
 * hub's Derby database after the hub stops, to confirm that it stored both kinds of record. The
 * second restarts the hub between two stock changes. The third queues a paragon whose bill does
 * not exist and expects it to leave the queue.
 */
package synchronization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.math.Number;
import sk.tallemex.pos.communicator.Startup;
import sk.tallemex.pos.communicator.setup.ServerSetup;
import sk.tallemex.utils.File;

/**
 * The communicator synchronizer sends a sold bill and a stock change to the communicator hub
 * (started with its shipped configuration in a new working folder), which stores both.
 */
class CommunicatorSynchronizerTest {

	@Test
	void billAndStockChangeAreStoredByTheHub(@TempDir Path hubDir) throws Throwable {
		Process hub = startHub(hubDir);
		try (PosFixture pos = PosFixture.start("shopper")) {
			Synchronizer s = startSynchronizer(pos);
			try {
				// Selling commodity 1 and finishing the bill through the POS commands leaves one
				// bill and a queued paragon.
				pos.commodity("1", "Rozok", "1.50", "20", null);
				pos.type("1");
				assertTrue(pos.command(10001));
				assertTrue(pos.command(10008));
				pos.type("2");
				assertTrue(pos.command(10013));
				s.fireCommodityAmountChanged(ERPSingleton.getPos().getId(), "1", "S1", "*", new Number("-1"), Number.ZERO);
				// Both queues empty and the bill still recorded means the bill and the stock
				// change were sent, not dropped.
				assertTrue(Joined.await(() -> count(pos, "record.bill") == 1 && count(pos, "synchronization.paragon") == 0
						&& count(pos, "synchronization.commodity_amount") == 0));
			} finally {
				Joined.stop(s);
			}
		} finally {
			// The hub is stopped before its database is opened here.
			hub.destroy();
			hub.waitFor();
		}
		// The database sits in hubDir, since the hub ran with hubDir as its working folder.
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + hubDir.resolve("communicator"), "communicator", "communicator");
				ResultSet paragons = c.createStatement().executeQuery("SELECT COUNT(*) FROM FINISHED_PARAGON");
				ResultSet amounts = c.createStatement().executeQuery("SELECT COUNT(*) FROM RELATIVE_COMMODITY_AMOUNT")) {
			// Only a row count above zero is required.
			assertTrue(paragons.next() && paragons.getInt(1) > 0);
			assertTrue(amounts.next() && amounts.getInt(1) > 0);
		}
	}

	/** The hub stops and starts again: the synchronizer connects anew and sends the stock change queued meanwhile. */
	@Test
	void stockChangeIsSentAfterTheHubRestarts(@TempDir Path hubDir) throws Throwable {
		Process hub = startHub(hubDir);
		try (PosFixture pos = PosFixture.start("shopper")) {
			Synchronizer s = startSynchronizer(pos);
			try {
				pos.commodity("1", "Rozok", "1.50", "20", null);
				s.fireCommodityAmountChanged(ERPSingleton.getPos().getId(), "1", "S1", "*", new Number("-1"), Number.ZERO);
				// The first change must be sent before the hub goes down, so the later change
				// proves a fresh connection.
				assertTrue(Joined.await(() -> count(pos, "synchronization.commodity_amount") == 0));
				hub.destroy();
				hub.waitFor();
				// Reassigning hub makes the outer finally stop the restarted process, not the one
				// already destroyed.
				hub = startHub(hubDir);
				s.fireCommodityAmountChanged(ERPSingleton.getPos().getId(), "1", "S1", "*", new Number("-2"), Number.ZERO);
				assertTrue(Joined.await(() -> count(pos, "synchronization.commodity_amount") == 0));
			} finally {
				Joined.stop(s);
			}
		} finally {
			hub.destroy();
			hub.waitFor();
		}
	}

	/** A queued paragon whose bill is not in the database leaves the queue instead of holding it up. */
	@Test
	void paragonWithoutItsBillLeavesTheQueue(@TempDir Path hubDir) throws Throwable {
		Process hub = startHub(hubDir);
		try (PosFixture pos = PosFixture.start("shopper")) {
			// A synchronization row and a paragon row pointing at bill 999999, which no bill has.
			pos.update("INSERT INTO synchronization.synchronization (id, pos_id) VALUES (?, ?)", 999999L, ERPSingleton.getPos().getId());
			pos.update("INSERT INTO synchronization.paragon (synchronization_id, paragon_id) VALUES (?, ?)", 999999L, 999999L);
			// Committed so the synchronizer, which starts next, sees the rows.
			ERPSingleton.getJdbcDatabase().getConnection().getConnection().commit();
			Synchronizer s = startSynchronizer(pos);
			try {
				assertTrue(Joined.await(() -> count(pos, "synchronization.paragon") == 0));
			} finally {
				Joined.stop(s);
			}
		} finally {
			hub.destroy();
			hub.waitFor();
		}
	}

	/** The hub, started with its shipped configuration in the given working folder. */
	private static Process startHub(Path hubDir) throws Exception {
		// Each test gets a fresh copy of the shipped configuration, so hub state never carries
		// over between tests.
		File.copyDirectory(new java.io.File("004_sk/configuration"), hubDir.resolve("configuration").toFile());
		// The hub shares this JVM's class path; its output goes to out.log in its folder.
		return new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				Startup.class.getName()).directory(hubDir.toFile()).redirectErrorStream(true)
				.redirectOutput(hubDir.resolve("out.log").toFile()).start();
	}

	/** The communicator synchronizer of the POS, set to the hub on this machine. */
	private static Synchronizer startSynchronizer(PosFixture pos) throws Exception {
		ServerSetup setup = new ServerSetup();
		setup.setAddress("127.0.0.1");
		setup.setPort(5558);
		// The settings file is written into the POS's working folder before the synchronizer
		// starts.
		java.nio.file.Files.createDirectories(Path.of("configuration"));
		try (FileOutputStream out = new FileOutputStream("configuration/synchro_communicator.config")) {
			setup.saveSetup(out);
		}
		return Joined.start("synchronization.communicator", pos);
	}

	private static int count(PosFixture pos, String table) {
		try {
			// Checked exceptions are wrapped so count can be called inside the lambdas given to
			// Joined.await.
			return ((java.lang.Number) pos.value("SELECT COUNT(*) FROM " + table)).intValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
