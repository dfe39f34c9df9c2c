package controller.shopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.util.List;
import java.util.stream.Collectors;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Void, correction, return, container return and total void on the shopper keypad. */
class VoidTest {

	/** The cash tender of the initial data. */
	static final String CASH = "Hotovos\u0165";

	/** Subtotal, cash, and the key that clears the finished sale, once the bill-th bill is written. */
	static void pay(PosFixture pos, String cash, int bills) throws Throwable {
		assertTrue(pos.command(10008));
		pos.type(cash);
		assertTrue(pos.command(10013));
		pos.await(() -> ((Number) pos.value("select count(*) from record.bill")).intValue() == bills);
		pos.command(50);
		pos.await(() -> true);
	}

	private static double total(PosFixture pos, long bill) throws Exception {
		assertEquals(((Number) pos.value("select sum(p.amount) from financial.payment p join record.bill_payment b on b.payment_id=p.id where b.bill_id=?", bill)).doubleValue(),
				((Number) pos.value("select total_price_with_vat from record.bill where id=?", bill)).doubleValue(), 0.001);
		return ((Number) pos.value("select total_price_with_vat from record.bill where id=?", bill)).doubleValue();
	}

	@Test
	void voidsCorrectsReturnsAndTotalVoids() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.commodity("3", "Chlieb", "1.00", "10", null);
			pos.commodity("5", "Flasa", "0.15", "20", null);
			pos.commodity("4", "Pivo", "1.00", "20", null);
			pos.update("update user_codes.commodity set returnable_container='1' where commodity_code='5'");
			pos.update("update user_codes.commodity set container_code='5' where commodity_code='4'");
			pos.cash.hashCommodityList();
			RecordingFm recorder = RecordingFm.install();
			recorder.items = true;
			List<String> fm = recorder.calls;

			// void one of three, a void of an item not sold is refused, correction of the last
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("3"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10022)); pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10022)); pos.type("3"); assertFalse(pos.command(10001));
			assertEquals(Localization.getString("errorMessage.exceed_commodity_annulment"), pos.error());
			pos.command(10006);
			pos.type("3"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10023));
			pay(pos, "10", 1);
			assertEquals(List.of("open day", "receipt", "sale Rozok 1.000 1.50", "sale Mlieko 3.000 6.00", "void Mlieko 1.000 2.00", CASH + " 10.00", "return -4.50"), fm);
			assertEquals(5.5, total(pos, 1), 0.001);

			// a return comes first on the paragon, not after a sale
			assertTrue(pos.command(10021)); pos.type("3"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			assertFalse(pos.command(10021));
			assertEquals(Localization.getString("errorMessage.refund_must_be_first_on_paragon"), pos.error());
			fm.clear();
			pay(pos, "10", 2);
			assertEquals(List.of("receipt", "refund Chlieb 1.000 1.00", "sale Mlieko 1.000 2.00", CASH + " 10.00", "return -9.00"), fm);
			assertEquals(1.0, total(pos, 2), 0.001);

			// container return: the beer's bottle; a commodity with no container is refused
			pos.type("4"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10005)); pos.type("4"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10005)); pos.type("1"); assertFalse(pos.command(10001));
			assertTrue(pos.error().startsWith(Localization.getString("errorMessage.commodity_is_not_returnable_container")));
			pos.command(10006);
			fm.clear();
			pay(pos, "10", 3);
			assertEquals(List.of("receipt", "sale Pivo 1.000 1.00", "sale Flasa 1.000 0.15", "container Flasa 1.000 0.15", CASH + " 10.00", "return -9.00"), fm);
			assertEquals(1.0, total(pos, 3), 0.001);
			helper.BillCommodityItemWithContainer beer = (helper.BillCommodityItemWithContainer) new helper.Bill(3L).getAt(0);
			assertEquals("5", beer.getContainer().getCommodity().getCommodity().getCommodityCode());   // the bottle is reopened with its beer
			List<Object[]> items = pos.rows("select bill_id, item_name, action_type from record.bill_item order by id");
			assertEquals(8, items.size());
			assertEquals(List.of(1, 1, 4, 2, 1, 1, 1, 8), items.stream().map(r -> ((Number) r[2]).intValue()).collect(Collectors.toList()));

			// total void: keys other than confirm or cancel are refused, confirm drops the bill
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10020));
			assertFalse(pos.command(10001));
			assertEquals(Localization.getString("errorMessage.operation_not_allowed_for_total_void_state"), pos.error());
			assertTrue(pos.command(10013));
			assertEquals(0, pos.cash.getBill().getItemCount());
			assertEquals(0, ((Number) pos.value("select count(*) from record_working.bill_item")).intValue());
			assertEquals(3, ((Number) pos.value("select count(*) from record.bill")).intValue());
			assertEquals(3, ((Number) pos.value("select count(*) from synchronization.paragon")).intValue());

			// cancelling items picked from the bill needs the cancel right, even with the return right
			pos.update("update user_codes.user_role set can_cancel_commodity_sell='0', can_do_commodity_returnment='1'");
			general.ERPSingleton.getUserAccount().login(1, "ADMIN", "ADMIN");
			pos.type("1"); assertTrue(pos.command(10001));
			assertTrue(pos.command(54, 0, null));
			assertTrue(pos.command(10022));
			java.util.concurrent.Future<Boolean> cancel = pos.commandInBackground(10013, null, null);
			CashController c = (CashController) pos.cash;
			for (int i = 0; i < 200 && c.state != 10 && !cancel.isDone(); i++)
				Thread.sleep(50);
			assertEquals(10, c.state);   // a login with the right is asked for
			pos.command(10006);
			assertTrue(cancel.get());
			assertEquals(1, pos.cash.getBill().getItemCount());
		}
	}
}
