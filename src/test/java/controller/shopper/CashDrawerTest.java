/*
 * Books cash into and out of the drawer through shopper keypad commands, then counts the drawer
 * out with a coin list. Each movement is checked three ways: the CashBallance of the first media
 * key, positive rows in financial.payment, and the lines captured from printing. The coin list
 * refuses a count that is not whole. Once its entries sum to the drawer balance, it prints the sum
 * line, stores a CoinList closure and leaves the balance at zero.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.List;

import org.junit.jupiter.api.Test;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.CashBallance;

/** Cash in and out on the shopper keypad, then the coin list that counts the drawer. */
class CashDrawerTest {

	@Test
	void cashInOutAndCoinListBookTheDrawer() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			List<String> printed = pos.recordPrints();
			Long cashId = ERPSingleton.getMediaKeys().get(0).getId();

			assertTrue(pos.command(10016));                                   // cash in: 50 + 25.50
			pos.type("50"); assertTrue(pos.command(60000, 0, null));
			pos.type("25.5"); assertTrue(pos.command(60000, 0, null));
			assertTrue(pos.command(10016));
			// 50 + 25.50 = 75.50. compareTo returning 0 is the equality test for these Number
			// values.
			assertEquals(0, CashBallance.getCashBallance(cashId).compareTo(new Number("75.50")));
			assertEquals(2L, ((java.lang.Number) pos.value("select count(*) from financial.payment where amount > 0")).longValue());
			// The pattern accepts either a dot or a comma before the cents, so the check does not
			// depend on the decimal separator used in print.
			assertTrue(printed.stream().anyMatch(l -> l.matches(".*Hotovos.*\\s50[.,]00")), printed.toString());
			assertTrue(printed.stream().anyMatch(l -> l.matches(".*Hotovos.*\\s25[.,]50")), printed.toString());

			assertTrue(pos.command(10017));                                   // cash out: 20
			pos.type("20"); assertTrue(pos.command(60000, 0, null));
			assertTrue(pos.command(10017));
			// 75.50 - 20 = 55.50 left in the drawer.
			assertEquals(0, CashBallance.getCashBallance(cashId).compareTo(new Number("55.50")));
			assertTrue(printed.stream().anyMatch(l -> l.matches(".*Hotovos.*\\s-20[.,]00")), printed.toString());

			// Clearing the captured lines makes the sum check below see only what the coin list
			// printed.
			printed.clear();
			assertTrue(pos.command(10089));                                   // coin list: 2 x 20 + 1 x 15.50
			pos.type("1.5"); pos.command(10003); pos.type("20");
			assertFalse(pos.command(60000, 0, null));                         // a count must be whole
			assertNotNull(pos.error());
			assertTrue(pos.command(10006));                                   // clear the input
			// 2 x 20 + 1 x 15.50 = 55.50, which matches the drawer balance at this point.
			pos.type("2"); pos.command(10003); pos.type("20"); assertTrue(pos.command(60000, 0, null));
			pos.type("1"); pos.command(10003); pos.type("15.5"); assertTrue(pos.command(60000, 0, null));
			assertTrue(pos.command(10013));
			assertTrue(printed.stream().anyMatch(l -> l.matches(".*\\s55[.,]50") && l.startsWith(localization.Localization.getString("report.coin_list.print.sum_all"))), printed.toString());
			assertEquals(1L, ((java.lang.Number) pos.value("select count(*) from record.closures where closure_id = 'CoinList'")).longValue());
			// The same cashId is read again, so the count moved the whole 55.50 out of this media
			// key's balance.
			assertEquals(0, CashBallance.getCashBallance(cashId).compareTo(Number.ZERO)); // counted out into the safe
		}
	}
}
