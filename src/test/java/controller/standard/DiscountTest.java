package controller.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Item and bill discounts on the standard (PC) screen: on the item being entered, and on the bill as a signed percentage (negative is a discount). */
class DiscountTest {

	@Test
	void itemAndBillDiscounts() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			List<String> shown = pos.answerDialogs(Localization.getString("general.yes"));

			pos.command(29, "1", null); assertTrue(pos.command(37, true, "10")); assertTrue(pos.command(38));     // 10 % off
			pos.command(29, "2", null); assertTrue(pos.command(37, false, "0.50")); assertTrue(pos.command(38));  // 0.50 off
			assertEquals("2.85", pos.cash.getBill().getTotalPrice().toString(2));
			assertFalse(pos.command(33, "x", null));
			assertEquals(List.of(Localization.getString("errorMessage.discount_bad_format")), shown);
			assertTrue(pos.command(33, "-10", null));                                                              // the bill 10 % off
			assertEquals("0.29", pos.cash.getBill().getDiscountAmount().toString(2));
			assertEquals("2.56", pos.cash.getBill().getTotalPrice().toString(2));
		}
	}
}
