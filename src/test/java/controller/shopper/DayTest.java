package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Opening the day with a start cash, training mode on and off, and closing the day. */
class DayTest {

	@Test
	void opensTheDayTrainsAndClosesIt() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			RecordingFm fm = RecordingFm.install();
			ERPSingleton.getConfig().getStandardSetup().setAddToShuffleWithOpenDay(50);

			assertTrue(pos.command(10095));                                    // open the day with 50 in the drawer
			assertEquals(List.of("open day", "cash in 50.00"), fm.calls);
			assertEquals("1", String.valueOf(pos.value("select day_opened from public_data.pos_setup")).trim());
			assertFalse(pos.command(10095));                                   // it is open already
			assertEquals(Localization.getString("errorMessage.day_is_opened"), pos.error());

			pos.update("update user_codes.user_role set can_set_training_mode = '1'");
			assertEquals(Localization.getString("errorMessage.cannot_set_training_mode"), training(pos)); // training: the receipt is printed, not booked
			assertEquals("1", String.valueOf(pos.value("select training_mode from public_data.pos_setup")).trim());
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			pos.command(10008);
			pos.type("5"); assertTrue(pos.command(10013));
			pos.await(() -> fm.calls.contains("return -1.50"));
			assertEquals(List.of("open day", "cash in 50.00", "receipt training", "Hotovosť 5.00", "return -1.50"), fm.calls);
			assertEquals(0L, ((java.lang.Number) pos.value("select count(*) from record.bill")).longValue());
			training(pos);                                                     // back to selling
			pos.await(() -> !ERPSingleton.getPos().isTrainingMode());
			assertEquals("0", String.valueOf(pos.value("select training_mode from public_data.pos_setup")).trim());

			assertTrue(pos.command(10053));                                    // close the day: daily closure Z
			assertEquals("Z1", fm.calls.get(fm.calls.size() - 1));
			assertEquals("0", String.valueOf(pos.value("select day_opened from public_data.pos_setup")).trim());
			assertEquals(List.of("FINANC_Z1", "SHUFFLE_Z1"), pos.rows("select closure_id from record.closures order by id").stream().map(r -> r[0]).toList());
		}
	}

	/** Training mode key: the logged-in account has no right to it, so the supervisor logs in with his code; the refusal shown. */
	private static String training(PosFixture pos) throws Throwable {
		java.util.concurrent.Future<Boolean> done = pos.commandInBackground(10029, null, null);
		for (int i = 0; i < 200 && ((CashController) pos.cash).state != 10; i++)
			Thread.sleep(100);
		String refused = pos.error();
		pos.type("1111");
		pos.command(10001);
		assertTrue(done.get());
		return refused;
	}
}
