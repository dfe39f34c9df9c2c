package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.text.SimpleDateFormat;
import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Closures on the shopper keypad, with selling days: daily Z, monthly, yearly, interval by number and by date. */
class ClosureTest {

	@Test
	void closesDayMonthYearAndPrintsIntervalReports() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			RecordingFm fm = RecordingFm.install();
			ERPSingleton.getConfig().setWorkingWithSellingDay(true);
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			assertFalse(pos.command(10053));                                   // no Z while a bill is open
			assertEquals(Localization.getString("errorMessage.cannot_do_report_because_paragon_opened"), pos.error());
			pos.command(10008);
			assertTrue(pos.command(10013));                                    // paid in cash
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);
			assertEquals(1L, ((Number) pos.value("select count(*) from synchronization.pos_state")).longValue());
			pos.command(10006);                                                // the next key clears the finished sale
			Thread.sleep(500);                                                 // (handed on to a key thread)
			pos.await(() -> ((CashController) pos.cash).state == 0);

			pos.type("210"); assertTrue(pos.command(10067));                   // report 210: daily closure Z
			pos.await(() -> fm.calls.contains("Z1"));
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			assertEquals(today, String.valueOf(pos.value("select date from record.pos_daily_closure")));
			assertEquals("0", String.valueOf(pos.value("select day_opened from public_data.pos_setup")).trim());
			assertTrue(pos.command(10054));                                    // monthly closure
			assertEquals(List.of("FINANC_Z1", "SHUFFLE_Z1", "FINANC_Z2", "SHUFFLE_Z2"),
					pos.rows("select closure_id from record.closures order by id").stream().map(r -> r[0]).toList());

			java.util.concurrent.Future<Boolean> yearly = pos.commandInBackground(10083, null, null);
			waitFor(pos, 105);
			pos.command(10001);                                                // yes, the yearly closure
			waitFor(pos, 10);                                                  // only the supervisor may
			assertEquals(Localization.getString("errorMessage.cannot_supervisor_right"), pos.error());
			pos.type(sk.tallemex.pos.password.Supervisor.generSupervisorCodeForToday());
			pos.command(10001);
			assertTrue(yearly.get());

			assertTrue(pos.command(10091));                                    // interval by closure number
			assertFalse(pos.command(10001));                                   // no number typed
			assertEquals(Localization.getString("errorMessage.bad_format"), pos.error());
			pos.type("1"); pos.command(10001);
			pos.type("5"); pos.command(10001);
			pos.command(56, 1, null);                                          // cumulative
			assertTrue(pos.command(10001));
			assertTrue(pos.command(10092));                                    // interval by date, detailed
			pos.type("01122026"); pos.command(10001);
			pos.type("17122026"); pos.command(10001);
			assertTrue(pos.command(10001));
			assertEquals(List.of("Z1", "Z2", "yearly", "interval 1-5 1", "interval 01122026 00:00-17122026 00:00 0"),
					fm.calls.subList(fm.calls.indexOf("Z1"), fm.calls.size()));
		}
	}

	/** Waits while a command waits in a dialog (state 105 yes/no, 10 login) of the sale screen. */
	private static void waitFor(PosFixture pos, int state) throws InterruptedException {
		for (int i = 0; i < 200 && ((CashController) pos.cash).state != state; i++)
			Thread.sleep(100);
	}
}
