/*
 * Sells through the shopper keypad by number, quantity, EAN, repeat and typed price, including one
 * refused repeat count, then pays cash. It checks the stored bill, its item lines, the payment and
 * the queued paragon.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Selling on the shopper keypad: PLU, quantity, EAN, repeat, price; then paid in cash. */
class SellTest {

	@Test
	void sellsByPluQuantityEanRepeatAndPriceThenPaysCash() throws Throwable {
		// try-with-resources closes the fixture even when an assertion fails.
		try (PosFixture pos = PosFixture.start("shopper")) {
			// This commodity has an EAN, so it can also be sold by its barcode.
			pos.commodity("1", "Rozok", "1.50", "20", "8580000000017");
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.type("1"); assertTrue(pos.command(10001));                                          // PLU 1
			pos.type("3"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001));       // 3 x PLU 2
			pos.type("8580000000017"); assertTrue(pos.command(10002));                              // EAN of PLU 1
			assertTrue(pos.command(10004));                                                         // repeat the last
			pos.type("2.50"); pos.command(10007); pos.type("2"); assertTrue(pos.command(10001));    // PLU 2 at 2.50
			// The refused command must leave an error message on the screen.
			pos.type("99999"); assertFalse(pos.command(10004));                                     // more repeats than allowed
			assertNotNull(pos.error());
			// Five backspaces clear the five typed digits before the subtotal key is pressed.
			for (int i = 0; i < 5; i++)
				pos.command(11100);                                                                 // backspace
			assertTrue(pos.command(10008));                                                         // subtotal
			pos.type("20"); assertTrue(pos.command(10013));                                         // cash 20
			// The bill is written asynchronously, so the test waits for the paragon row first.
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);

			// 1.50 + 3 x 2.00 + 1.50 (EAN) + 1.50 (repeat) + 2.50 = 13.00.
			assertEquals(13.0, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			List<Object[]> items = pos.rows("select item_name, unit_price_with_vat from record.bill_item where item_type='SI' order by id");
			// There are five sale lines, one per accepted sale. The refused repeat adds no line.
			assertEquals(5, items.size());
			assertEquals(2.5, ((Number) items.get(4)[1]).doubleValue(), 0.001);
			// Only the milk lines at the list price count: 3 x 2.00 = 6.00. The 2.50 line is left
			// out.
			assertEquals(6.0, ((Number) pos.value("select sum(o.amount*i.unit_price_with_vat) from record.bill_item i join record.bill_item_other_info o on o.bill_item_id=i.id where i.item_name='Mlieko' and i.unit_price_with_vat=2")).doubleValue(), 0.001);
			// The payment stores the bill total of 13, not the 20 handed over.
			assertEquals(13.0, ((Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
			assertEquals(1, ((Number) pos.value("select count(*) from synchronization.paragon")).intValue());
		}
	}
}
