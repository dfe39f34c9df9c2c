package controller.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Void, removal of a line and total void on the standard (PC) screen, whose menus take their own path. */
class VoidTest {

	@Test
	void voidsRemovesAndTotalVoids() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			// Every option pane is answered yes and its message recorded, so index 0 holds the
			// refusal and index 1 the remove-all question.
			List<String> shown = pos.answerDialogs(Localization.getString("general.yes"));

			pos.command(29, "1", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			// The total is 1.50 plus 3 × 2.00 = 7.50.
			assertEquals("7.50", pos.cash.getBill().getTotalPrice().toString(2));
			assertTrue(pos.command(22));                                             // the shipped setup voids whole bills only
			assertEquals(List.of(Localization.getString("errorMessage.command_not_active_for_this_configuration")), shown);
			pos.command(29, "-1", null);                                             // remove line 1
			assertEquals(1, pos.cash.getBill().getItemCount());
			// Removing the 1.50 line leaves 7.50 − 1.50 = 6.00.
			assertEquals("6.00", pos.cash.getBill().getTotalPrice().toString(2));
			assertTrue(pos.command(48));                                             // remove all, answered yes
			assertEquals(Localization.getString("main_frame.remove_all_items"), shown.get(1));
			assertEquals(0, pos.cash.getBill().getItemCount());
			assertEquals("0.00", pos.cash.getBill().getTotalPrice().toString(2));
			// The bill cleared by remove-all leaves no row in record.bill.
			assertEquals(0, ((Number) pos.value("select count(*) from record.bill")).intValue());
		}
	}
}
