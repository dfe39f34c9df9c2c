/*
 * Drives a refund of assets through shopper keypad commands and then checks what was stored. The
 * refund command is refused while the bill holds a sold roll. It is accepted once a confirmed
 * total void empties the bill. It is then fed an amount: empty input passes, a lone dot is refused
 * as bad format, and 3 becomes a 3.00 refund that is subtotalled and paid in cash. The bill item,
 * the bill total and the payment sum all read a positive 3.0.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.PosFixture;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Refund of assets on the shopper keypad: refused on a bill with goods, then a refund bill paid out. */
class AssetsTest {

	@Test
	void refundsAssetsOnTheirOwnBill() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.type("1"); assertTrue(pos.command(10001));
			assertFalse(pos.command(100009));                                        // the bill holds goods
			assertEquals(Localization.getString("errorMessage.bill_used"), pos.error());
			pos.command(10006);
			assertTrue(pos.command(10020)); assertTrue(pos.command(10013));          // total void, confirmed
			assertTrue(pos.command(100009));
			assertTrue(pos.command(10001));                                          // no text
			pos.type("."); assertFalse(pos.command(10001));                         // no number
			assertEquals(Localization.getString("errorMessage.bad_format"), pos.error());
			pos.command(11100);                                                      // backspace
			pos.type("3"); assertTrue(pos.command(10001));                          // 3.00
			assertTrue(pos.cash.getBill().isRefundAsset());
			assertTrue(pos.command(10008));
			pos.command(10013);                                                      // cash, the whole amount
			// The database checks below wait until a row exists in synchronization.paragon, which
			// appears only after the payment has finished.
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);

			assertEquals(3.0, ((Number) pos.value("select unit_price_with_vat from record.bill_item where item_type='RA'")).doubleValue(), 0.001);
			assertEquals(3.0, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			assertEquals(3.0, ((Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
		}
	}
}
