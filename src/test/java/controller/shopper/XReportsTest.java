package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** X reports of the open day, chosen by number on the shopper keypad, after a receipt of two items. */
class XReportsTest {

	@Test
	void xReportsPrintTheDaysSales() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			CashController c = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.type("2"); pos.command(10003); pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			pos.type("200");
			assertFalse(pos.command(10067));                                  // no report while a receipt is open
			assertEquals(Localization.getString("errorMessage.cannot_do_report_because_paragon_opened"), pos.error());
			pos.command(10006);
			pos.command(10008); pos.type("10"); pos.command(10013);
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);
			pos.command(10006);                                               // the key after a receipt resets the screen
			pos.await(() -> c.state == 0);
			Thread.sleep(300);                                                // and then handles that key on its own thread
			List<String> printed = pos.recordPrints();

			report(pos, printed, "200");                                      // financial X1
			assertEquals(1, ((Number) pos.value("select count(*) from record.closures where closure_id = 'FINANC_X1'")).intValue());
			String teller = report(pos, printed, "400");                      // teller X1
			assertTrue(teller.matches("(?s).*ADMIN\\s+\\S.*:\\s+1\\s+\\S.*:\\s+5[.,]00.*"), teller);
			pos.update("insert into user_codes.payment_type (id, pos_id, name, fm_id, currency_id) select 99, pos_id + 1, name, fm_id, currency_id"
					+ " from user_codes.payment_type where id in (select payment_type_id from financial.payment)");  // the cash of another POS on the database
			pos.update("insert into financial.payment (id, payment_type_id, amount) values (1001, 99, 7), (1002, 99, 7)");
			pos.update("insert into record.bill_payment (id, bill_id, payment_id) values (1001, 1001, 1001)");
			String shuffle = report(pos, printed, "500");                     // shuffle X1, of this POS alone
			assertTrue(shuffle.matches("(?s).*Hotovos\\S* \\[EUR\\]:\\s+5[.,]00.*"), shuffle);
			assertFalse(shuffle.matches("(?s).*\\s7[.,]00.*"), shuffle);
			for (String code : new String[] { "360", "340", "331", "100" })  // category, assortment, orders, open bills
				assertFalse(report(pos, printed, code).isEmpty(), code);
			assertEquals(4, ((Number) pos.value("select count(*) from record.closures")).intValue()); // financial, teller, shuffle, open bills

			printed.clear();
			pos.type("300");                                                  // PLU X1, full: yes
			CompletableFuture<Boolean> plu = CompletableFuture.supplyAsync(() -> c.innerUserCommand(10067, null, null));
			answer(pos, c, 105, "", 10001);
			assertTrue(plu.get());
			assertTrue(printed.contains(Localization.getString("report.plu.title.x_1")), printed.toString());

			printed.clear();
			pos.type("330");                                                  // hours of today
			CompletableFuture<Boolean> hours = CompletableFuture.supplyAsync(() -> c.innerUserCommand(10067, null, null));
			String today = new SimpleDateFormat("ddMMyyyy").format(new java.util.Date());
			answer(pos, c, 109, today, 10001);
			answer(pos, c, 111, today, 10001);
			assertTrue(hours.get());
			assertTrue(printed.stream().anyMatch(l -> l.matches("\\s*\\d+\\s+5[.,]00\\s+100[.,]00%")), printed.toString());

			pos.update("update user_codes.user_role set can_print_other_report = '1'");
			ERPSingleton.getUserAccount().login(1, "ADMIN", "ADMIN");
			printed.clear();
			pos.type("800"); assertTrue(pos.command(10067));                  // price list of changed items, on the FM
			assertTrue(pos.command(10013));
			assertTrue(String.join("\n", printed).matches("(?s).*\n1\\s+1[.,]50\nRozok.*\n2\\s+2[.,]00\nMlieko.*"), printed.toString());
		}
	}

	/** Runs a report by its number (key 10067) and gives back what the FM printed. */
	private static String report(PosFixture pos, List<String> printed, String code) throws Throwable {
		printed.clear();
		pos.type(code);
		assertTrue(pos.command(10067), code + ": " + pos.error());
		return String.join("\n", printed);
	}

	/** Waits for the keypad question of the given state, then types the answer and confirms it. */
	private static void answer(PosFixture pos, CashController c, int state, String keys, int key) throws Throwable {
		for (int i = 0; i < 500 && c.state != state; i++)
			Thread.sleep(10);
		assertEquals(state, c.state);
		Thread.sleep(50); // the question clears its input after showing
		pos.type(keys);
		pos.command(key);
	}
}
