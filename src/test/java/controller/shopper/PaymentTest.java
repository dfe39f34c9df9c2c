/*
 * Pays shopper bills in several ways and checks the recorded printer calls and the stored bill and
 * payment rows. The first test reshapes the preset tenders and adds a koruny payment type with an
 * inverted rate. It pays 7.50 by preset card, koruny and preset cash, and checks refused overpay,
 * unrounded coins, an undefined key, the koruny total, the change line and a copy. The second test
 * pays part of a bill from PIN-guarded customer credit, answering the blocking PIN prompt from a
 * background command. The third sends the receipt to an alternate printer through the print server
 * tables.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.utils.SecurityUtils;

/**
 * Subtotal and payment on the shopper keypad: a preset card tender, koruny (a currency stored with an inverted
 * rate), a key with no tender, then a preset cash tender with change; a copy; customer credit with PIN.
 */
class PaymentTest {

	@Test
	void paysByCardAndPresetTenderWithChangeAndPrintsTheReceipt() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			RecordingFm fm = RecordingFm.install();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			// Setup > Preset tender over the installed cash coins (codes 1 to 15): key 1 = 10.00 cash, key 2 = 2.50 card, key 3 removed
			pos.update("update user_codes.preset_tender set amount = 10 where code = 1");
			// Preset tender 2 moves to the payment type on media key 1, so 70000 with 2 pays 2.50
			// by card.
			pos.update("update user_codes.preset_tender set amount = 2.5, payment_type_id = (select id from user_codes.payment_type where media_key_index = 1) where code = 2");
			// With code 3 deleted, preset key 3 has no tender and is later refused with
			// tender_not_defined.
			pos.update("delete from user_codes.preset_tender where code = 3");
			// the installed SKK, 30.126 to the euro (inverted rate), shown beside the total and paid with media key 3
			sk.tallemex.pos.data.dao.Currency skk = sk.tallemex.pos.data.dao.Currency.open(
					((Number) pos.value("select id from user_codes.currency where currency_code = 'SKK'")).longValue());
			assertTrue(skk.isInvert());
			ERPSingleton.getPos().setSecondaryDisplayedCurrency(skk);
			// The new type allows overpay, takes 0.5 as its smallest coin and sits on media key 3,
			// so 60000 with 3 pays koruny in 0.50 steps.
			pos.update("insert into user_codes.payment_type (id, pos_id, name, fm_id, currency_id, smallest_coin, overpay, media_key_index) values (4, ?, 'Koruny', 5, ?, 0.5, '1', 3)",
					ERPSingleton.getPos().getId(), skk.getId());
			// The credit test makes the same call right after its payment_type update; both tests
			// make it before their first key press.
			pos.cash.hashCommodityList();

			pos.type("3"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001)); // 3 x 2.00
			pos.type("1"); assertTrue(pos.command(10001));                                    // 1.50
			assertTrue(pos.command(10008));                                                   // subtotal 7.50
			java.lang.reflect.Field line = view.shopper.MainFrame.class.getDeclaredField("nazovTovaru");
			line.setAccessible(true);
			// The label is a private field of MainFrame, read by reflection from the frame the
			// controller shows.
			javax.swing.JLabel info = (javax.swing.JLabel) line.get(((CashController) pos.cash).getFrame());
			assertEquals("Subtotal", info.getText());                                         // the info line's title
			// 7.50 x 30.126 = 225.945, which is shown to two places as 225.95.
			java.lang.reflect.Field skkTotal = view.shopper.MainFrame.class.getDeclaredField("cenaSpoluMena");
			skkTotal.setAccessible(true);
			assertEquals("225.95", ((javax.swing.JLabel) skkTotal.get(((CashController) pos.cash).getFrame())).getText());   // 7.50 x 30.126
			assertTrue(pos.command(70000, 2, null));                                          // preset tender 2: card 2.50
			// After the 2.50 card payment, 5.00 is due. Typing 9 on the card key is above that and
			// is refused, whereas the koruny type was inserted with overpay '1'.
			pos.type("9"); assertFalse(pos.command(60000, 1, null));                          // card may not overpay 5.00
			assertEquals(Localization.getString("errorMessage.payment.can_not_overpay"), pos.error());
			// 60.3 is not a multiple of the 0.50 smallest coin, and the message ends with that
			// coin in brackets.
			pos.type("60.3"); assertFalse(pos.command(60000, 3, null));                       // not in whole 0.50 SKK coins
			assertEquals(Localization.getString("errorMessage.payment.not_rounded_to_smallest_coin") + " [0.50]", pos.error());
			// 60.50 / 30.126 = 2.008, which rounds to 2.01, leaving 7.50 - 2.50 - 2.01 = 2.99 due.
			pos.type("60.5"); assertTrue(pos.command(60000, 3, null));                        // 60.50 SKK: 2.01
			assertFalse(pos.command(70000, 3, null));                                         // a key with no tender
			assertEquals(Localization.getString("errorMessage.tender_not_defined"), pos.error());
			// A synchronized list is used because the listener may add to it from another thread
			// while the test reads it.
			List<Object> lines = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
			info.addPropertyChangeListener("text", e -> lines.add(e.getNewValue()));
			// Cash of 10 against the 2.99 due pays the bill off and leaves 7.01 in change.
			assertTrue(pos.command(70000, 1, null));                                          // preset tender: cash 10
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0 && !lines.isEmpty());
			assertTrue(lines.contains("Change"), lines.toString());                             // the change line

			assertEquals(7.5, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			// Each row is shown as its amount, with its rate and invert flag added only when a
			// rate other than 1 is stored. The koruny row keeps 60.5 in its own currency, and the
			// change is a negative row.
			assertEquals(List.of("2.5", "60.5 30.126 1", "10.0", "-7.01"), pos.rows("select amount, exchange_rate, invert from financial.payment order by id").stream()
					.map(r -> r[0] + (r[1] == null || ((Number) r[1]).doubleValue() == 1 ? "" : " " + r[1] + " " + r[2])).toList());   // SKK kept with its rate
			// Payments are recorded in the order they were made, each under its type's name, with
			// the change as a return call.
			assertEquals(List.of("open day", "receipt", "Karta 2.50", "Koruny 2.01", "Hotovosť 10.00", "return -7.01"), fm.calls);

			assertTrue(pos.command(10068));                                                   // copy of the last receipt
			// The repeat count is written after the copy command returns, so the test waits for it
			// before looking at the recorder.
			pos.await(() -> ((Number) pos.value("select number_of_repeated_print from record.bill_additional_info")).intValue() > 0);
			assertEquals("copy", fm.calls.get(fm.calls.size() - 1));
			assertEquals(1, ((Number) pos.value("select number_of_repeated_print from record.bill_additional_info")).intValue());

			pos.type("1"); assertTrue(pos.command(10001));                                    // 1.50
			assertTrue(pos.command(10008));
			// The new bill is 1.50, so the preset card amount of 2.50 is above it.
			assertFalse(pos.command(70000, 2, null));                                         // preset card 2.50 would overpay
			assertEquals(Localization.getString("errorMessage.payment.can_not_overpay"), pos.error());
			assertFalse(pos.command(70000, 2, null));                                         // so it does again, among the payments
		}
	}

	@Test
	void paysFromCustomerCreditWithItsPin() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			RecordingFm fm = RecordingFm.install();
			CashController c = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().setEnabled(true);  // 1 point for 1.00
			ERPSingleton.getConfig().setAddCustomerFromKeyboard(true);
			// Setting use_user_credit on media key 1's type makes 60000 with 1 draw on the
			// customer's credit behind a PIN prompt.
			pos.update("update user_codes.payment_type set use_user_credit = '1' where media_key_index = 1");
			pos.cash.hashCommodityList();
			BussinessPartner partner = BussinessPartner.create();
			partner.setPosId(ERPSingleton.getPos().getId());
			partner.setCode("55");
			partner.setName("Jana Novakova");
			partner.setCustomer(true);
			partner.setUserCredit(new sk.tallemex.math.Number(3));
			// Only a hash of 1234 is stored, and the PIN typed at the prompt is checked against
			// it.
			partner.setUserCreditPin(SecurityUtils.hashPassword("1234"));
			sk.tallemex.pos.data.db.controller.BussinessPartner.save(partner);

			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			pos.type("55"); assertTrue(pos.command(10076));                                   // the customer with 3 points
			assertTrue(pos.command(10008));                                                   // subtotal 3.50
			pos.type("0.5"); assertTrue(pos.command(60000, 0, null));                         // cash 0.50
			// 5.00 is more than the 3.00 credit, so the key is refused at once, without waiting
			// for a PIN.
			pos.type("5"); assertFalse(pos.command(60000, 1, null));                          // 5.00 of credit: too much
			assertEquals(Localization.getString("errorMessage.payment.small_user_credit") + " [3.00/3.00]", pos.error());
			assertFalse(payByCredit(pos, c, "9999"));                                         // wrong PIN
			assertEquals(Localization.getString("errorMessage.payment.bad_user_credit_pin"), pos.error());
			// After the wrong PIN, only the 0.50 cash payment is on the bill.
			assertEquals(1, c.getBill().getPaymentCount());
			assertTrue(payByCredit(pos, c, "1234"));                                          // 2.00 of credit
			// 0.50 + 2.00 + 1.00 = 3.50 settles the bill exactly, so no return call is recorded.
			pos.type("1"); assertTrue(pos.command(60000, 0, null));                           // cash 1.00
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);

			// The credit payment prints under the name of the media key 1 type, Karta.
			assertEquals(List.of("open day", "receipt", "Hotovosť 0.50", "Karta 2.00", "Hotovosť 1.00"), fm.calls);
			// loyalty_bonus_used records the 2.00 taken from credit.
			assertEquals(List.of(3.5, 2.0), pos.rows("select total_price_with_vat, loyalty_bonus_used from record.bill").stream()
					.flatMap(r -> java.util.stream.Stream.of(r).map(v -> ((Number) v).doubleValue())).toList());
			assertEquals(3.5, pos.rows("select amount from financial.payment").stream().mapToDouble(r -> ((Number) r[0]).doubleValue()).sum(), 0.001);
			// 3.00 - 2.00 = 1.00 of credit is left.
			assertEquals(1.0, ((Number) pos.value("select user_credit from user_codes.bussiness_partner where code = '55'")).doubleValue(), 0.001);
		}
	}

	@Test
	void printsTheAlternateReceiptOnItsPrinter() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			RecordingFm fm = RecordingFm.install();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);

			assertFalse(pos.command(10097));                                                  // no alternate printer set up
			assertEquals(Localization.getString("errorMessage.no_alternate_paragon_printer_setup"), pos.error());
			ERPSingleton.getConfig().setAlternateParagonPrinter("ALT");
			assertTrue(pos.command(10097));                                                   // alternate receipt mode on
			assertTrue(ERPSingleton.getPos().isPrintAlternateParagon());
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			pos.command(10008);
			pos.type("5"); assertTrue(pos.command(10013));                                    // cash 5.00
			// The test waits for the document number row that this receipt creates.
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.document_number")).intValue() > 0);

			// Unlike the first test's recorder, not even the open day call is recorded here.
			assertEquals(List.of(), fm.calls);                                                // the fiscal printer is not used
			Object[] bill = pos.rows("select total_price_with_vat, is_alternate_paragon, alternate_paragon_number, bill_number from record.bill").get(0);
			assertEquals(3.5, ((Number) bill[0]).doubleValue(), 0.001);
			assertEquals("1", String.valueOf(bill[1]).trim());
			// The alternate receipt number also serves as the bill number.
			assertEquals(bill[2], bill[3]);
			assertTrue(String.valueOf(bill[2]).endsWith("00001"), String.valueOf(bill[2]));               // the first alternate receipt of the year
			// The ALTPAR counter stands at 1 after this first alternate receipt.
			assertEquals(1L, ((Number) pos.value("select document_number from synchronization.document_number where document_id = 'ALTPAR'")).longValue());
			// 5.00 is tendered and 1.50 returned, since 5.00 - 3.50 = 1.50.
			assertEquals(List.of(5.0, -1.5), pos.rows("select amount from financial.payment order by id").stream().map(r -> ((Number) r[0]).doubleValue()).toList());
			assertEquals("ALT", pos.value("select printer_id from print_server.document"));  // stored for the print server
			// The quoted column name is matched case-sensitively as ROW_NUMBER, as SQL does with
			// quoted identifiers.
			List<String> lines = pos.rows("select text, \"ROW_NUMBER\" from print_server.document_line order by 2").stream().map(r -> String.valueOf(r[0]).trim()).toList();
			assertTrue(lines.contains("Alternate paragon " + bill[2]), lines.toString());      // its heading with its number
			// Item lines are padded to fixed columns, so the expected strings carry the exact
			// spacing.
			assertTrue(lines.contains("Rozok                    1.00       1.50"), lines.toString());
			assertTrue(lines.contains("Mlieko                   1.00       2.00"), lines.toString());
			assertTrue(lines.contains("3.50"), lines.toString());
			assertTrue(lines.contains("Hotovosť                            5.00"), lines.toString());
		}
	}

	/** 2.00 on the credit media key: the PIN prompt waits for the PIN typed on the keypad. */
	private static boolean payByCredit(PosFixture pos, CashController c, String pin) throws Throwable {
		// The amount is typed first, so the credit key pays 2.00.
		pos.type("2");
		// The command blocks in the PIN prompt, so it runs in the background while this thread
		// types the PIN.
		java.util.concurrent.Future<Boolean> done = pos.commandInBackground(60000, 1, null);
		// Polls for state 115 every 50 ms for at most 200 rounds, about 10 s, then goes on either
		// way.
		for (int i = 0; i < 200 && c.state != 115; i++)
			Thread.sleep(50);
		pos.type(pin);
		pos.command(10001);
		// Returns what the payment command itself returned once the PIN was confirmed.
		return done.get();
	}
}
