/*
 * Runs the iscache synchronizer against an H2 database served by CacheServer and built from
 * remote.sql, with the back-office rows inserted over JDBC. Each test does its own start in a
 * fixed order: write the config, create the synchronizer, register it in ERPSingleton, connect,
 * then run the synchronizeAll* calls. Only after that does it create and start the synchronization
 * thread. While the thread runs, the tests add change-log rows or ring up bills at the POS. The
 * private count and value helpers let those conditions be polled inside Joined.await.
 */
package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static general.PosFixture.update;

import general.ERPSingleton;
import general.PosFixture;
import helper.PosSetup;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.stub.cache.CacheServer;

/**
 * The iscache synchronizer over the Cache stand-in: the first start copies warehouses and
 * commodities with their stock from the back office, and leaves out a reservation whose item names a
 * commodity the POS does not have; its thread then imports a commodity named
 * in the change log, the first of its VAT rate, and a booking, and exports the new POS's state, the sold bill and
 * its stock change.
 */
class IsCacheSynchronizerTest {

	/**
	 * The first test checks two things: the initial copy, including the reservation whose item is
	 * unknown and is left out, and one thread pass that imports a commodity and a booking and then
	 * exports a sale.
	 */
	@Test
	void firstStartChangeLogAndExports(@TempDir Path dir) throws Throwable {
		// The resources close in reverse order, so the POS fixture is closed before the
		// CacheServer that its synchronizer connects to.
		try (CacheServer cache = new CacheServer(dir, 0); PosFixture pos = PosFixture.start("shopper")) {
			cache.createDatabase("CACHE", "pos", "pos", Path.of("stubs/sk/tallemex/stub/cache/remote.sql"));
			String ico = PosFixture.ICO;
			// The test keeps its own TCP connection to the CACHE database created above. It uses
			// it to seed rows before the start, and to add change-log rows and read the exported
			// tables while the thread runs.
			try (Connection remote = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + cache.getPort() + "/CACHE", "pos", "pos")) {
				update(remote, "INSERT INTO Ciselniky.Sklad (ICO, Sklad, Nazov) VALUES (?, 1, 'Hlavny')", ico);
				update(remote, "INSERT INTO RegPokladna.Tovary (ico, KodTovaru, NazovTovaru, sadzbaDPH, PCE, MJ) VALUES (?, '101', 'Chlieb', 20, 1, 'ks')", ico);
				update(remote, "INSERT INTO RegPokladna.Mnozstva (ico, KodTovaru, Sklad, Sarza, Mnozstvo, Pcena, PcenaSDPH) VALUES (?, '101', '1', '*', 10, 1, 1.2)", ico);
				update(remote, "INSERT INTO Ciselniky.ObchodniPartneri (ico, Odberatel, Nazov) VALUES (?, 'Z001', 'Zakaznik')", ico);
				update(remote, "INSERT INTO SkladyaFak.AkciovyBalik (ico, AkciovyBalik, Sklad, KodTovaru, PCE, PCED, Mnozstvo) VALUES (?, 'BAL1', '1', '101', 0.9, 1.08, 2)", ico);
				// a reservation whose item names a commodity the POS does not have
				update(remote, "INSERT INTO SkladyaFak.Rezervacie (ico, Rezervacia, Odberatel, Sklad, ZalohaSk) VALUES (?, 'R1', 'Z001', '1', 0)", ico);
				update(remote, "INSERT INTO SkladyaFak.RezervovanyTovar (ico, Rezervacia, KodTovaru, Sklad, mnozstvo, CenabezDPH) VALUES (?, 'R1', '999', '1', 1, 1)", ico);

				// The host, port, database and credentials point the synchronizer at the same H2
				// database that the remote connection uses.
				Joined.config("remote_cache.config", "remote_host", "127.0.0.1", "remote_port", String.valueOf(cache.getPort()),
						"remote_database", "CACHE", "remote_user", "pos", "remote_password", "pos", "lock_timeout", "1");
				// The synchronizer is built by hand instead of through Joined.start, because the
				// synchronizeAll* calls must run after initConnection and before the thread
				// exists.
				Synchronizer s = Synchronizer.createSynchronizer("synchronization.iscache", localization.Localization.getLocale(), pos.cash);
				ERPSingleton.setSynchronizer(s);
				s.initConnection();
				assertTrue(s.isConnected());
				PosSetup p = ERPSingleton.getPos();
				// the new POS's state, as the first start queues it
				sk.tallemex.pos.data.db.controller.Synchronization.firePosStateChanged(p.getId(), new java.sql.Date(System.currentTimeMillis()),
						new java.sql.Timestamp(System.currentTimeMillis()), null, null);
				// Warehouses go first and commodity amounts after commodities, in the order a
				// first start runs them. The reservation is copied last, after partners and
				// commodities.
				s.synchronizeAllWarehouses(p);
				s.synchronizeAllCurrencies(p);
				s.synchronizeAllBussinessPartners(p);
				s.synchronizeAllCommodities(p);
				s.synchronizeAllCommodityAmounts(p);
				s.synchronizeAllActionPacks(p);
				s.synchronizeAllUsers(p);
				s.synchronizeAllReservations(p);
				// The reservation R1 names commodity 999, which the POS never received, so no
				// reservation item may be stored.
				assertEquals(0, ((Number) pos.value("SELECT COUNT(*) FROM warehouse.reservation_item")).intValue());
				assertEquals("Chlieb", pos.value("SELECT commodity_name FROM user_codes.commodity WHERE commodity_code='101'"));
				assertEquals(10.0, ((Number) pos.value("SELECT amount FROM warehouse.commodity_amount WHERE commodity_code='101'")).doubleValue());
				// the pack's item, as a sale of the pack reads it
				java.util.List<sk.tallemex.pos.data.dao.ActionPackItem> pack = sk.tallemex.pos.data.db.controller.ActionPackItem.getActionPackItems("BAL1");
				// Pack BAL1 was seeded with one item of amount 2, and both values must come
				// through as the pack's single item.
				assertEquals(1, pack.size());
				assertEquals(2.0, pack.get(0).getAmount().doubleValue());

				// The stores are set before the thread is created, because they are passed into
				// createSynchronizationThread together with the local connection and the remote
				// connection.
				ERPSingleton.setStores(sk.tallemex.pos.data.db.controller.PosSetup.getAvailableWarehouses(p.getId()));
				s.createSynchronizationThread(ERPSingleton.getJdbcDatabase().getConnection(), s.getConnection(), p, ERPSingleton.getStores(), pos.cash);
				s.getSynchronizationThread().start();
				try {
					// The new commodity, its stock and its change-log row (source TOV, value 102)
					// are all written while the thread is already polling. Commodity 102 can
					// therefore only reach the POS through the thread.
					update(remote, "INSERT INTO RegPokladna.Tovary (ico, KodTovaru, NazovTovaru, sadzbaDPH, PCE, MJ) VALUES (?, '102', 'Rozok', 10, 0.1, 'ks')", ico);
					update(remote, "INSERT INTO RegPokladna.Mnozstva (ico, KodTovaru, Sklad, Sarza, Mnozstvo, Pcena, PcenaSDPH) VALUES (?, '102', '1', '*', 10, 0.1, 0.11)", ico);
					update(remote, "INSERT INTO RegPokladna.Synchronizacia (ico, Pokladna, ZdrojHodnoty, Hodnota, Cas) VALUES (?, '1', 'TOV', '102', CURRENT_TIMESTAMP)", ico);
					assertTrue(Joined.await(() -> "Rozok".equals(value(pos, "SELECT commodity_name FROM user_codes.commodity WHERE commodity_code='102'"))));
					// the customer's booking named in the change log, its date as the back office writes dates
					update(remote, "INSERT INTO SkladyaFak.Objednavky (ico, OObjednavka, Odberatel, ZalohaSk, DatumVystavenia, Sklad) VALUES (?, 'OBJ1', 'Z001', 0, 20260105, '1')", ico);
					// The booking has one item: four pieces of commodity 101 with no discount, for
					// customer Z001, who was copied at the first start.
					update(remote, "INSERT INTO SkladyaFak.OObjednanyTovar (ico, OObjednavka, KodTovaru, Sklad, mnozstvo, rabat, CenabezDPH) VALUES (?, 'OBJ1', '101', '1', 4, 0, 1)", ico);
					update(remote, "INSERT INTO RegPokladna.Synchronizacia (ico, Pokladna, ZdrojHodnoty, Hodnota, Cas) VALUES (?, '1', 'OBJO', 'OBJ1', CURRENT_TIMESTAMP)", ico);
					// read once its round has ended: the round reads customer and items on the POS's own connection while it holds the booking's row
					assertTrue(Joined.await(() -> count(remote, "RegPokladna.Synchronizacia WHERE ZdrojHodnoty='OBJO'") == 0));
					// The value helper is used here instead of pos.value so that a failing query
					// becomes unchecked, in the same way as inside the lambdas.
					assertEquals("2026-01-05", String.valueOf(value(pos, "SELECT creation_date FROM warehouse.booking WHERE booking_id='OBJ1'")));

					// It is called only after both commodities are in the POS database and before
					// either code is typed.
					pos.cash.hashCommodityList();
					pos.type("101");
					assertTrue(pos.command(10001));
					pos.type("102");
					assertTrue(pos.command(10001));
					assertEquals("1.31", pos.cash.getBill().getTotalPrice().toString(2)); // 1.20 + 0.11 at VAT 10
					assertTrue(pos.command(10008));
					pos.type("2");
					assertTrue(pos.command(10013));
					// The export is complete when all of these hold: one sold item row each for
					// 101 and 102, one bill row with zapisujem 0, one active POS row (from the
					// queued state change), and stock of 101 down from 10 to 9 after one sale.
					assertTrue(Joined.await(() -> count(remote, "RegPokladna.PredanePolozky WHERE KodTovaru='101'") == 1
							&& count(remote, "RegPokladna.PredanePolozky WHERE KodTovaru='102'") == 1
							&& count(remote, "RegPokladna.Uctenky WHERE zapisujem=0") == 1 && count(remote, "RegPokladna.ZoznamPokladni WHERE Aktivita=1") == 1
							&& count(remote, "RegPokladna.Mnozstva WHERE KodTovaru='101' AND Mnozstvo=9") == 1));
				} finally {
					// Joined.stop interrupts the thread and fails the test if it is still alive
					// after 30 s. It runs even when an assertion above has failed.
					Joined.stop(s);
				}
			}
		}
	}

	/**
	 * The second test sets a bill-wide discount and checks that each exported item price carries
	 * it. It also checks that a queued bill with no record does not stop the export of later
	 * bills.
	 */
	@Test
	void billDiscountSpreadOverItemsAndUnloadableBillLeavesQueue(@TempDir Path dir) throws Throwable {
		try (CacheServer cache = new CacheServer(dir, 0); PosFixture pos = PosFixture.start("shopper")) {
			cache.createDatabase("CACHE", "pos", "pos", Path.of("stubs/sk/tallemex/stub/cache/remote.sql"));
			String ico = PosFixture.ICO;
			try (Connection remote = DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + cache.getPort() + "/CACHE", "pos", "pos")) {
				update(remote, "INSERT INTO Ciselniky.Sklad (ICO, Sklad, Nazov) VALUES (?, 1, 'Hlavny')", ico);
				update(remote, "INSERT INTO RegPokladna.Tovary (ico, KodTovaru, NazovTovaru, sadzbaDPH, PCE, MJ) VALUES (?, '101', 'Chlieb', 20, 1, 'ks')", ico);
				update(remote, "INSERT INTO RegPokladna.Tovary (ico, KodTovaru, NazovTovaru, sadzbaDPH, PCE, MJ) VALUES (?, '103', 'Syr', 20, 9, 'ks')", ico);
				update(remote, "INSERT INTO RegPokladna.Mnozstva (ico, KodTovaru, Sklad, Sarza, Mnozstvo, Pcena, PcenaSDPH) VALUES (?, '101', '1', '*', 10, 1, 1.2)", ico);
				update(remote, "INSERT INTO RegPokladna.Mnozstva (ico, KodTovaru, Sklad, Sarza, Mnozstvo, Pcena, PcenaSDPH) VALUES (?, '103', '1', '*', 10, 9, 10.8)", ico);
				Joined.config("remote_cache.config", "remote_host", "127.0.0.1", "remote_port", String.valueOf(cache.getPort()),
						"remote_database", "CACHE", "remote_user", "pos", "remote_password", "pos", "lock_timeout", "1");
				PosSetup p = ERPSingleton.getPos();
				Synchronizer s = Synchronizer.createSynchronizer("synchronization.iscache", localization.Localization.getLocale(), pos.cash);
				ERPSingleton.setSynchronizer(s);
				s.initConnection();
				s.synchronizeAllWarehouses(p);
				s.synchronizeAllCommodities(p);
				s.synchronizeAllCommodityAmounts(p);
				// a queued bill whose record is gone: it must leave the queue, not hold the bills behind it
				sk.tallemex.pos.data.db.controller.Synchronization.fireBillChanged(p.getId(), 987654L);
				ERPSingleton.setStores(sk.tallemex.pos.data.db.controller.PosSetup.getAvailableWarehouses(p.getId()));
				s.createSynchronizationThread(ERPSingleton.getJdbcDatabase().getConnection(), s.getConnection(), p, ERPSingleton.getStores(), pos.cash);
				s.getSynchronizationThread().start();
				try {
					pos.cash.hashCommodityList();
					pos.type("101");
					assertTrue(pos.command(10001));
					pos.type("103");
					assertTrue(pos.command(10001));
					// Both calls run under the cash's monitor, so the discount and the recomputed
					// total are changed together with respect to other code locking the same
					// object.
					synchronized (pos.cash) { // the bill 10 % off, a signed percentage as the bill keeps it
						pos.cash.getBill().setDiscount(new sk.tallemex.math.Number(-10), null);
						pos.cash.getBill().calculateTotalPrice();
					}
					assertEquals("10.80", pos.cash.getBill().getTotalPrice().toString(2)); // 12.00 less 1.20
					assertTrue(pos.command(10008));
					pos.type("20");
					// A payment of 20 is typed against the total of 10.80.
					assertTrue(pos.command(10013));
					// each item carries its 10 %: 1.08 and 9.72 with VAT, 0.90 and 8.10 without
					assertTrue(Joined.await(() -> count(remote, "RegPokladna.PredanePolozky WHERE KodTovaru='101' AND cena=0.9") == 1
							&& count(remote, "RegPokladna.PredanePolozky WHERE KodTovaru='103' AND cena=8.1") == 1));
				} finally {
					// The thread is stopped before the queue is inspected, so no pass can still be
					// working on it.
					Joined.stop(s);
				}
				// An empty paragon queue shows that both the real sale and the missing bill 987654
				// have left it.
				assertEquals(0, ((java.lang.Number) pos.value("SELECT COUNT(*) FROM synchronization.paragon")).intValue());
			}
		}
	}

	/**
	 * The query text is built by appending the given FROM clause, and COUNT(*) always returns one
	 * row. Any SQL error is rethrown unchecked so the helper can be used inside a BooleanSupplier.
	 */
	private static int count(Connection c, String from) {
		try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + from)) {
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * It wraps pos.value for the same reason, because BooleanSupplier cannot throw checked
	 * exceptions.
	 */
	private static Object value(PosFixture pos, String sql) {
		try {
			return pos.value(sql);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
