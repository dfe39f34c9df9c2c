/*
 * Drives the standard screen's booking, reservation, deposit, brokering, refund-asset,
 * reservation-form and delivery-note flows. Each flow starts a command with commandInBackground,
 * because the command does not finish until its dialog closes. The test thread gets the dialog
 * with await, changes it or its controller on the Swing event thread through invokeAndWait, then
 * reads the Future with a 20-second limit. The list returned by answerPanes collects the pane
 * messages, and the assertions read it in order, using the inputs list for the answers. Each flow
 * ends by paying in cash through payCash and checking the record, financial, warehouse and
 * synchronization tables.
 */
package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import sk.tallemex.math.Number;

/** Booking, reservation, deposit, brokering and delivery note on the standard screen, through their dialogs, then paid in cash. */
@ExtendWith(Receipts.class)
class BookingsTest {

	@Test
	void sellsBookingAndReservationWithDepositAndPays() throws Throwable {
		// Each test starts its own fixture on the standard screen, and try-with-resources closes
		// it.
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			// The POS id ties the partner, booking and reservation rows to this POS.
			long posId = ERPSingleton.getPos().getId();
			// Partner 900 is the customer of the booking and the reservation. It is checked later
			// as the bill's customer_id.
			pos.update("insert into user_codes.bussiness_partner (id, pos_id, name) values (900, ?, 'Zakaznik')", posId);
			// booking 1, as the sequence numbers the first one
			pos.update("insert into warehouse.booking (id, pos_id, customer_id, booking_id, creation_date, deposit) values (1, ?, 900, 'B1', ?, 0)",
					posId, new java.sql.Date(System.currentTimeMillis()));
			// Booking item 902 is 4 rolls at 1.25 without VAT, with none blocked yet. After the
			// sale 3 are blocked.
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (902, 1, ?, ?, 1.25, 0, 4)", "1", "1");
			// Booking item 903 is 2 milks at 1.00 without VAT. Both are sold, so 2 are blocked
			// afterwards.
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (903, 1, ?, ?, 1.00, 0, 2)", "2", "1");
			// Reservation 904 is selected later by that id in its dialog.
			pos.update("insert into warehouse.reservation (id, pos_id, customer_id, reservation_id, deposit) values (904, ?, 900, 'R1', 0)", posId);
			// The reservation holds 3 rolls at 2.50 without VAT, and 2 of them are taken.
			pos.update("insert into warehouse.reservation_item (id, reservation_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (905, 904, ?, ?, 2.50, 0, 3)", "1", "1");
			// The answers are used in order: "x5" is the refused deposit, then "5" is the accepted
			// one. The list is synchronized because the answers are taken on the event thread.
			List<String> inputs = Collections.synchronizedList(new ArrayList<>(List.of("x5", "5")));
			List<String> shown = answerPanes(inputs);

			// booking: 3 of 4 rolls and 2 milks as one group item
			Future<Boolean> booking = pos.commandInBackground(24, null, null);
			// The same dialog object is used again in the second booking pass at the end, after
			// the second await.
			view.ERPSelectBooking bookingDialog = await(view.ERPSelectBooking.class);
			ui.controller.ERPSelectBookingController select = cash.getSelectBookingControllerOld();
			// Both dialog changes run on the Swing event thread and finish before the submit.
			SwingUtilities.invokeAndWait(() -> {
				// Only the fourth slot is filled, with the id of booking 1 inserted above.
				select.recordSelected(new Object[] { null, null, null, 1L });
				// Row 0 is the roll item and row 1 the milk item. Both are marked as used and
				// taken from warehouse "1".
				for (int i = 0; i < 2; i++) {
					select.setUseIt(i, Boolean.TRUE);
					select.setWarehouse(i, "1");
				}
				// 5 is more than the 4 booked, so this gives the first message in shown. The
				// amount must then be set again.
				select.setAmount(0, new Number(5));                                  // more than booked: refused
				select.setAmount(0, new Number(3));
			});
			// The submit is refused, and the dialog stays open for the customer person to be set.
			SwingUtilities.invokeAndWait(select::submitInvoke);                     // no customer person yet: refused
			assertEquals(List.of(Localization.getString("errorMessage.booking_selection.amount_lesser_as_booking"),
					Localization.getString("errorMessage.booking_selection.need_customer_person")), shown);
			// The person set here is later checked in record.bill.customer_person.
			SwingUtilities.invokeAndWait(() -> bookingDialog.setPerson("Jan"));
			SwingUtilities.invokeAndWait(select::submitInvoke);
			assertTrue(booking.get(20, TimeUnit.SECONDS));
			// Both booked items come in as one group item, with two children in the bill.
			assertEquals(1, cash.getBill().getItemCount());
			// 3 x 1.25 = 3.75, and with 20 % that is 4.50. 2 x 1.00 = 2.00, and with 10 % that is
			// 2.20. Together they make 6.70.
			assertEquals("6.70", cash.getBill().getTotalPrice().toString(2));             // 3 x 1.25 + 20 %, 2 x 1.00 + 10 %

			// reservation: 2 of the 3 reserved rolls
			Future<Boolean> reservation = pos.commandInBackground(25, null, null);
			await(view.ERPSelectReservation.class);
			ui.controller.ERPSelectReservationController reserved = cash.getSelectReservationControllerOld();
			SwingUtilities.invokeAndWait(() -> {
				// Only the fifth slot is filled, with the reservation's id 904.
				reserved.recordSelected(new Object[] { null, null, null, null, 904L });
				reserved.setUseIt(0, Boolean.TRUE);
				reserved.setAmount(0, new Number(2));
			});
			SwingUtilities.invokeAndWait(reserved::submitInvoke);
			assertTrue(reservation.get(20, TimeUnit.SECONDS));
			// 2 x 2.50 = 5.00, and with 20 % that is 6.00, so the total is 6.70 + 6.00 = 12.70.
			assertEquals("12.70", cash.getBill().getTotalPrice().toString(2));            // + 2 x 2.50 + 20 %

			// deposit: a bad amount, then 5
			assertFalse(pos.command(28));
			assertEquals(Localization.getString("errorMessage.deposit_bad_format"), shown.get(shown.size() - 1));
			// The second answer, "5", is taken as the deposit.
			assertTrue(pos.command(28));
			assertEquals("5.00", cash.getBill().getDeposit().toString(2));

			// paid in cash, the whole amount
			payCash(pos, cash);

			// Doubles are rounded to two decimals so they compare exactly. The deposit is added to
			// the total: 12.70 + 5.00 = 17.70.
			assertEquals(List.of(12.7, 5.0, 17.7, 900L, "Jan"), List.of(pos.rows(
					"select total_price_with_vat_without_discount, deposit, total_price_with_vat, customer_id, customer_person from record.bill").get(0)).stream()
					.map(v -> v instanceof Double ? (Object) (Math.round((Double) v * 100) / 100.0) : v).collect(java.util.stream.Collectors.toList()));
			// The group line's unit price is the booked part alone, 6.70.
			assertEquals(6.7, ((java.lang.Number) pos.value("select unit_price_with_vat from record.bill_item where item_type='GP'")).doubleValue(), 0.001);
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from record.bill_item where parent_item_id is not null")).intValue()); // the booked items, in the group
			// The values are compared as strings. They are 3 rolls and 2 milks blocked on the
			// booking, and 2 rolls on the reservation.
			assertEquals(List.of("3.0", "2.0", "2.0"), List.of(pos.value("select amount_blocked from warehouse.booking_item where id=902"),
					pos.value("select amount_blocked from warehouse.booking_item where id=903"),
					pos.value("select amount_blocked from warehouse.reservation_item where id=905")).stream().map(String::valueOf)
					.collect(java.util.stream.Collectors.toList()));
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from synchronization.booking where booking_id=1")).intValue());
			assertEquals(1, ((java.lang.Number) pos.value("select count(*) from synchronization.reservation where reservation_id=904")).intValue());
			// The cash paid covers the whole total, 17.70, including the deposit.
			assertEquals(17.7, ((java.lang.Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);

			// Booking record again, the same booking picked in its list: what is still open shows, 1 roll and no milk
			Future<Boolean> again = pos.commandInBackground(24, null, null);
			await(view.ERPSelectBooking.class);
			// The row is selected on the event thread. The table is reached by its field name
			// through the field helper.
			SwingUtilities.invokeAndWait(() -> field(bookingDialog, "recordTable", javax.swing.JTable.class).setRowSelectionInterval(0, 0));
			assertEquals(2, field(bookingDialog, "itemTable", javax.swing.JTable.class).getRowCount());
			// Only 4 - 3 = 1 roll is still open: 1 x 1.25 with 20 % is 1.50.
			assertEquals("1.50", field(bookingDialog, "totalPrice", javax.swing.JLabel.class).getText());
			// 2 is more than the 1 roll still open, so the message is shown again and the total
			// stays 1.50.
			SwingUtilities.invokeAndWait(() -> select.setAmount(0, new Number(2)));     // more than is still open: refused
			assertEquals(Localization.getString("errorMessage.booking_selection.amount_lesser_as_booking"), shown.get(shown.size() - 1));
			assertEquals("1.50", field(bookingDialog, "totalPrice", javax.swing.JLabel.class).getText());
			SwingUtilities.invokeAndWait(select::cancelInvoke);
			// The result of the cancelled dialog is not checked. The call only waits for the
			// command to end.
			again.get(20, TimeUnit.SECONDS);
		}
	}

	@Test
	void paysBrokeredItemsOnTheirOwnBill() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			// Brokering type 2 is added to the standard setup. Its name later heads the closure's
			// list of that type.
			helper.setup.standard.BrokeringSetup type = new helper.setup.standard.BrokeringSetup();
			type.setId(2);
			type.setName("Poukazka");
			ERPSingleton.getCompany().setCity("Kosice");     // as the demo data: no address lines, no postal code
			ERPSingleton.getConfig().getStandardSetup().getBrokeringSetup().add(type);
			// record() gives the printed lines that the assertions check after payment.
			List<String> printed = record();
			List<String> shown = answerPanes(new ArrayList<>());

			// Each entry opens its own dialog. Index 0 is the text and the rest are prices tried
			// in turn, so "x" is refused before "12.50" is added.
			for (String[] entry : new String[][] { { "Zlozenka", "x", "12.50" }, { "Listok", "4" } }) {
				Future<Boolean> brokering = pos.commandInBackground(106, null, null);
				view.standard.POSPayBrokering dialog = await(view.standard.POSPayBrokering.class);
				for (int i = 1; i < entry.length; i++) {
					String price = entry[i];
					SwingUtilities.invokeAndWait(() -> {
						field(dialog, "txtText", javax.swing.JTextField.class).setText(entry[0]);
						field(dialog, "txtPrice", javax.swing.JTextField.class).setText(price);
						// The fields are filled and Add is clicked in one event-thread task, so
						// the click sees the new text.
						field(dialog, "btnAdd", javax.swing.JButton.class).doClick();
					});
				}
				assertTrue(brokering.get(20, TimeUnit.SECONDS));
			}
			assertEquals(List.of(Localization.getString("errorMessage.bad_format")), shown);    // price "x" refused, the dialog stays
			// 12.50 + 4.00 = 16.50, two items on one bill.
			assertEquals(2, cash.getBill().getItemCount());
			assertEquals("16.50", cash.getBill().getTotalPrice().toString(2));

			payCash(pos, cash);

			// Each item prints as "sale", its text, a count of 1 and its price with two decimals.
			assertEquals(List.of("sale Zlozenka 1 12.50", "sale Listok 1 4.00"), printed.subList(0, 2));
			// The third printed line ends with the bill total.
			assertEquals(" 16.50", printed.get(2).substring(printed.get(2).lastIndexOf(' ')));
			assertEquals(List.of(16.5, 2), List.of(((java.lang.Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(),
					((java.lang.Number) pos.value("select refund_asset_type from record.bill")).intValue()));
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from record.bill_item where item_type='RA'")).intValue());
			assertEquals(16.5, ((java.lang.Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
			assertEquals(1, ((java.lang.Number) pos.value("select count(*) from synchronization.paragon")).intValue());
			// The list of type 2 for today's POS date holds one entry, though the bill has two
			// brokered items.
			assertEquals(1, helper.Bill.getListOfBrokerings(ERPSingleton.getPos(), ERPSingleton.getCurrentPosDate(), 2).size()); // the closure's list of type 2

			// a refund of assets on a bill of its own, then the day's Z with its payment summary: the daily cash report, the list of
			// refund assets and the list of the brokering type
			Future<Boolean> refund = pos.commandInBackground(105, null, null);
			// The refund asset goes on a bill of its own, paid before the closure.
			view.standard.POSRefundAssets assets = await(view.standard.POSRefundAssets.class);
			SwingUtilities.invokeAndWait(() -> {
				field(assets, "txtText", javax.swing.JTextField.class).setText("Vratka");
				field(assets, "txtPrice", javax.swing.JTextField.class).setText("3");
				field(assets, "btnAdd", javax.swing.JButton.class).doClick();
			});
			assertTrue(refund.get(20, TimeUnit.SECONDS));
			payCash(pos, cash);
			// dailyClosure returns one list of lines per printed report, and three are expected.
			List<List<String>> reports = dailyClosure(pos, shown);
			assertEquals(3, reports.size(), reports.toString());
			// The line after "Daily amount" is 16.50 from the brokering bill plus 3.00 from the
			// refund bill, 19.50.
			assertEquals(List.of("Daily amount", "19.50"), reports.get(0).subList(reports.get(0).indexOf("Daily amount"), reports.get(0).indexOf("Daily amount") + 2));
			assertEquals(List.of("Vratka", "3.00 EUR", "Asset count: 1"), reports.get(1).subList(reports.get(1).size() - 3, reports.get(1).size()));
			// The list's title is the type name followed by today's date as dd.MM.yyyy.
			assertEquals("Poukazka " + new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()), reports.get(2).get(0));
			// The last 11 lines are two rows of five fields, then the count line. So the items are
			// at offsets 3 and 8, and the amounts at 4 and 9.
			List<String> rows = reports.get(2).subList(reports.get(2).size() - 11, reports.get(2).size());             // bill, time, teller, item, amount
			assertEquals(List.of("Zlozenka", "12.50 EUR", "Listok", "4.00 EUR", "Brokering count: 1"), List.of(rows.get(3), rows.get(4), rows.get(8), rows.get(9), rows.get(10)));
			// Reports 1 and 2 only. Their second line has the shop name, two empty lines, then the
			// city with a leading space.
			for (List<String> report : reports.subList(1, 3))                                      // the empty fields print nothing
				assertTrue(report.get(1).startsWith("Test shop\n\n\n Kosice\n"), report.get(1));
		}
	}

	@Test
	void refundsAssetsThroughTheirDialog() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			List<String> shown = answerPanes(new ArrayList<>());

			// The dialog blocks the command, so the command runs in the background.
			Future<Boolean> refund = pos.commandInBackground(105, null, null);     // Records > Refund assets
			view.standard.POSRefundAssets dialog = await(view.standard.POSRefundAssets.class);
			assertEquals("Refund assets", dialog.getTitle());
			// "x" is refused and the dialog stays open, then "3" is added and the dialog closes.
			for (String price : new String[] { "x", "3" }) {
				SwingUtilities.invokeAndWait(() -> {
					field(dialog, "txtText", javax.swing.JTextField.class).setText("Vratka");
					field(dialog, "txtPrice", javax.swing.JTextField.class).setText(price);
					field(dialog, "btnAdd", javax.swing.JButton.class).doClick();
				});
			}
			assertTrue(refund.get(20, TimeUnit.SECONDS));
			assertEquals(List.of("Bad format"), shown);                                 // price "x" refused, the dialog stays
			assertEquals("3.00", cash.getBill().getTotalPrice().toString(2));
			// The bill is flagged as a refund-asset bill, with a total of 3.00.
			assertTrue(cash.getBill().isRefundAsset());
		}
	}

	/** Pays the bill in cash, the whole amount, as F5 and OK on the payment dialog. */
	private static void payCash(PosFixture pos, CashController cash) throws Exception {
		// Command 9 with argument 1 opens the cash payment dialog. Its submit pays the whole
		// amount. The Future's result is not checked, only waited for.
		Future<Boolean> paid = pos.commandInBackground(9, 1, null);
		await(view.standard.POSCashPayment.class);
		ui.controller.POSCashPaymentController payment = cash.getCashPaymentController();
		SwingUtilities.invokeAndWait(payment::submitInvoke);
		paid.get(20, TimeUnit.SECONDS);
	}

	@Test
	void settlesAnEarlierDepositOnALaterBill() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			List<String> printed = record();
			// The single answer "10" is used by the deposit command of the first bill.
			List<String> shown = answerPanes(Collections.synchronizedList(new ArrayList<>(List.of("10"))));

			// the first bill takes a deposit of 10
			pos.command(29, "1", null); assertTrue(pos.command(38));
			assertTrue(pos.command(28));
			payCash(pos, cash);
			// The first bill's id, number and date are kept to find it again. Its unaccounted
			// deposit is 10.
			Object[] first = pos.rows("select id, bill_number, bill_date, not_accounted_deposit from record.bill").get(0);
			assertEquals(10.0, ((java.lang.Number) first[3]).doubleValue(), 0.001);

			// a later bill settles it: 4 rolls and 5 milks, less the 10 paid before
			pos.command(29, "1", null); pos.command(31, "4", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "5", null); assertTrue(pos.command(38));
			// The find-deposit dialog blocks command 40, so the command runs in the background.
			Future<Boolean> find = pos.commandInBackground(40, null, null);
			view.standard.POSFindDeposit dialog = await(view.standard.POSFindDeposit.class);
			ui.controller.POSFindDepositController finder = cash.getFindDepositController();
			SwingUtilities.invokeAndWait(() -> {
				dialog.setBillDate((java.util.Date) first[2]);
				dialog.setBillNumber(((java.lang.Number) first[1]).longValue() + 1);       // no such bill: refused, the dialog stays
				// The date, the wrong number and the submit run in one event-thread task.
				finder.submitInvoke();
			});
			SwingUtilities.invokeAndWait(() -> {
				dialog.setBillNumber(((java.lang.Number) first[1]).longValue());
				finder.submitInvoke();
			});
			assertTrue(find.get(20, TimeUnit.SECONDS));                                    // the deposit confirmed
			// The indices count every pane since the test began. Index 1 is the failed search and
			// index 2 is the deposit confirmation.
			assertEquals(Localization.getString("errorMessage.cannot_find_bill"), shown.get(1));
			assertTrue(shown.get(2).startsWith(Localization.getString("main_frame.confirm_deposite")));
			// The earlier deposit comes in as a negative deposit on this bill.
			assertEquals("-10.00", cash.getBill().getDeposit().toString(2));
			payCash(pos, cash);

			// The last printed line ends with 16.00 - 10.00 = 6.00.
			assertEquals(" 6.00", printed.get(printed.size() - 1).substring(printed.get(printed.size() - 1).lastIndexOf(' ')));
			Object[] second = pos.rows("select total_price_with_vat_without_discount, deposit, total_price_with_vat, deposit_from_bill_id from record.bill where id<>?", first[0]).get(0);
			assertEquals(List.of(16.0, -10.0, 6.0), List.of(second).subList(0, 3).stream().map(v -> ((java.lang.Number) v).doubleValue()).collect(java.util.stream.Collectors.toList()));
			// deposit_from_bill_id points at the first bill.
			assertEquals(((java.lang.Number) first[0]).longValue(), ((java.lang.Number) second[3]).longValue());
			// The first bill's unaccounted deposit is cleared once it is used.
			assertEquals(0.0, ((java.lang.Number) pos.value("select not_accounted_deposit from record.bill where id=?", first[0])).doubleValue(), 0.001);
			// The first bill paid 1.50 + 10.00 = 11.50 and the second paid 6.00, which makes
			// 17.50.
			assertEquals(17.5, ((java.lang.Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from synchronization.paragon")).intValue());
		}
	}

	@Test
	void reservesABillThenSellsTheReservation() throws Throwable {
		// The temporary directory holds the server's files and is deleted in finally, after both
		// resources close.
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("cache");
		// Port 0 lets the server choose its port, and getPort() gives the port for the JDBC URL
		// and the config.
		try (sk.tallemex.stub.cache.CacheServer cache = new sk.tallemex.stub.cache.CacheServer(dir, 0); PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			// the back office (Cache stand-in) with a customer and another POS's reservation, reached by the iscache synchronizer
			cache.createDatabase("CACHE", "pos", "pos", java.nio.file.Path.of("stubs/sk/tallemex/stub/cache/remote.sql"));
			java.sql.Connection remote = java.sql.DriverManager.getConnection("jdbc:h2:tcp://127.0.0.1:" + cache.getPort() + "/CACHE", "pos", "pos");
			PosFixture.update(remote, "INSERT INTO Ciselniky.ObchodniPartneri (ico, Odberatel, Nazov) VALUES (?, 'Z001', 'Zakaznik')", PosFixture.ICO);
			// This reservation belongs to source POS00002, so this POS's reservation list must not
			// show it.
			PosFixture.update(remote, "INSERT INTO SkladyaFak.Rezervacie (ico, Rezervacia, Odberatel, Sklad, ZalohaSk, Datum, RezervovaneDo, Zdroj) VALUES (?, 'R9', 'Z001', '1', 0, 20260101, 20991231, 'POS00002')",
					PosFixture.ICO);
			java.util.Properties config = new java.util.Properties();
			for (String[] kv : new String[][] { { "remote_host", "127.0.0.1" }, { "remote_port", String.valueOf(cache.getPort()) }, { "remote_database", "CACHE" },
					{ "remote_user", "pos" }, { "remote_password", "pos" }, { "lock_timeout", "1" } })
				config.setProperty(kv[0], kv[1]);
			java.nio.file.Files.createDirectories(java.nio.file.Path.of("configuration"));
			try (java.io.OutputStream out = new java.io.FileOutputStream("configuration/remote_cache.config")) {
				config.storeToXML(out, "");
			}
			// The synchronizer is created by package name and registered with ERPSingleton before
			// initConnection.
			synchronization.Synchronizer sync = synchronization.Synchronizer.createSynchronizer("synchronization.iscache", Localization.getLocale(), cash);
			ERPSingleton.setSynchronizer(sync);
			sync.initConnection();
			// The local partner 900 carries code Z001, which matches the remote customer.
			pos.update("insert into user_codes.bussiness_partner (id, pos_id, name, ico_partner, code) values (900, ?, 'Zakaznik', 'Z001', 'Z001')", ERPSingleton.getPos().getId());
			// The role change takes effect after logging in again.
			pos.update("update user_codes.user_role set can_do_reservation='1'");                // a role that may reserve, logged in again
			ERPSingleton.getUserAccount().login(1, "ADMIN", "ADMIN");
			List<String> printed = pos.recordPrints();
			// The list starts empty. The delivery-note answers are added at the end.
			List<String> inputs = Collections.synchronizedList(new ArrayList<>());
			List<String> shown = answerPanes(inputs);

			// 2 rolls and 3 milks reserved for the customer: refused without a contact, then saved and printed
			pos.command(29, "1", null); pos.command(31, "2", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			// cancelled while the typed number is still in its field: hiding the form takes no lock on it
			Future<Boolean> cancel = pos.commandInBackground(61, null, null);
			sk.tallemex.pos.addon.reservation.view.ReservationNew cancelled = await(sk.tallemex.pos.addon.reservation.view.ReservationNew.class);
			// The registration-number field is given focus first, so hiding the form fires its
			// focus-lost handler.
			javax.swing.JTextField typed = field(cancelled, "txtRegNumber", javax.swing.JTextField.class);
			SwingUtilities.invokeAndWait(typed::requestFocusInWindow);
			// The test waits up to 10 seconds for focus to arrive.
			for (int i = 0; i < 100 && !typed.isFocusOwner(); i++)
				Thread.sleep(100);
			assertTrue(typed.isFocusOwner());
			// The text is set and Cancel is clicked in one event-thread task.
			SwingUtilities.invokeAndWait(() -> { typed.setText("Z001"); field(cancelled, "btnCancel", javax.swing.JButton.class).doClick(); });
			assertTrue(cancel.get(20, TimeUnit.SECONDS));
			// The test waits until the field loses focus, then flushes the event queue with an
			// empty task so the handler has run.
			for (int i = 0; i < 100 && typed.isFocusOwner(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });                                        // the focus lost on hiding handled
			// Taking the lock succeeds, so cancelling left the customer unlocked. The next call
			// releases it again.
			assertTrue(sk.tallemex.stub.cache.Reservations.lockPartner(PosFixture.ICO, "Z001", 1, 0));             // free, then given back
			sk.tallemex.stub.cache.Reservations.lockPartner(PosFixture.ICO, "Z001", 0, 0);
			Future<Boolean> reserve = pos.commandInBackground(61, null, null);
			sk.tallemex.pos.addon.reservation.view.ReservationNew form = await(sk.tallemex.pos.addon.reservation.view.ReservationNew.class);
			// The empty telephone is refused with the contact message, and the second pass saves
			// the reservation.
			for (String telephone : new String[] { "", "0900111222" }) {
				SwingUtilities.invokeAndWait(() -> {
					javax.swing.JTextField regNumber = field(form, "txtRegNumber", javax.swing.JTextField.class);
					regNumber.setText("Z001");
					// The focus listeners are called directly, as if the number had been typed and
					// the field left.
					for (java.awt.event.FocusListener l : regNumber.getFocusListeners())           // the number typed and left
						l.focusLost(new java.awt.event.FocusEvent(regNumber, java.awt.event.FocusEvent.FOCUS_LOST));
					field(form, "txtName1", javax.swing.JTextField.class).setText("Zakaznik");
					field(form, "txtTelephone", javax.swing.JTextField.class).setText(telephone);
					field(form, "btnReserve", javax.swing.JButton.class).doClick();
				});
				// the customer's lock is held while the form is open and given back once the reservation is saved
				assertEquals(!telephone.isEmpty(), sk.tallemex.stub.cache.Reservations.lockPartner(PosFixture.ICO, "Z001", 1, 0));
			}
			assertTrue(reserve.get(20, TimeUnit.SECONDS));
			assertEquals(List.of(Localization.getString("errorMessage.addon.reservation.need_customer_contact")), shown);
			assertEquals(0, cash.getBill().getItemCount());                                // the bill went into the reservation
			// Only reservations from POS00001 are read, grouped so that each reservation gives one
			// row with its total.
			java.sql.ResultSet rs = remote.createStatement().executeQuery("SELECT R.Rezervacia, R.Odberatel, R.Referent, SUM(I.mnozstvo * I.CenasDPH) FROM SkladyaFak.Rezervacie R "
					+ "JOIN SkladyaFak.RezervovanyTovar I ON I.Rezervacia=R.Rezervacia WHERE R.Zdroj='POS00001' GROUP BY R.Rezervacia, R.Odberatel, R.Referent");
			assertTrue(rs.next());
			String number = rs.getString(1);
			assertEquals(List.of("Z001", 9.0), List.of(rs.getString(2), rs.getDouble(4)));
			assertFalse(rs.next());
			// The reservation header line, with its number, is printed twice.
			assertEquals(2, printed.stream().filter((Localization.getString("FM.reservation") + " " + number)::equals).count()); // printed twice
			// The quantity is right-aligned in 6 characters, and the name in 33.
			assertTrue(printed.contains(String.format("%1$6s %2$33s", "2", "Mlieko")));

			// found again in the list of this POS's reservations and sold
			Future<Boolean> list = pos.commandInBackground(26, null, null);
			sk.tallemex.pos.addon.reservation.view.ReservationList reservations = await(sk.tallemex.pos.addon.reservation.view.ReservationList.class);
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JTable table = field(reservations, "tableReservation", javax.swing.JTable.class);
				assertEquals(1, table.getRowCount());                                         // not the other POS's
				assertEquals(number, table.getValueAt(0, 1));
				table.setRowSelectionInterval(0, 0);
			});
			javax.swing.JTable items = field(reservations, "tableReservationItem", javax.swing.JTable.class);
			// The test waits up to 10 seconds for both item rows.
			for (int i = 0; i < 100 && items.getRowCount() < 2; i++)                              // its items load on their own thread
				Thread.sleep(100);
			assertEquals(2, items.getRowCount());
			SwingUtilities.invokeAndWait(() -> field(reservations, "btnRegisterReservation", javax.swing.JButton.class).doClick());
			assertTrue(list.get(20, TimeUnit.SECONDS));
			assertEquals(2, cash.getBill().getItemCount());
			assertEquals("9.00", cash.getBill().getTotalPrice().toString(2));
			payCash(pos, cash);

			// The sold reservation becomes a 9.00 bill for customer 900, with two lines.
			assertEquals(List.of(9.0, 900L), List.of(((java.lang.Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(),
					((java.lang.Number) pos.value("select customer_id from record.bill")).longValue()));
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from record.bill_item")).intValue());
			assertEquals(9.0, ((java.lang.Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
			// Selling the reservation removes it from the remote database.
			java.sql.PreparedStatement left = remote.prepareStatement("SELECT COUNT(*) FROM SkladyaFak.Rezervacie WHERE Rezervacia=?");
			left.setString(1, number);
			rs = left.executeQuery();
			rs.next();
			assertEquals(0, rs.getInt(1));                                                  // unreserved in the back office

			// Pay shipper: the back office's delivery note of 2 rolls and 3 milks, asked for by an unknown number, while
			// another holds its lock, then paid, then again
			PosFixture.update(remote, "INSERT INTO SkladyaFak.DodaciList (ico, DodaciList, Odberatel, DatumVystavenia) VALUES (?, 'DL1', 'Z001', '20260105')", PosFixture.ICO);
			// 2 rolls at 1.25 with 20 % VAT, and 3 milks at 1.00 with 10 %.
			PosFixture.update(remote, "INSERT INTO SkladyaFak.DodaciListPolozka (ico, DodaciList, Tovar, Sarza, Sklad, Mnozstvo, PredajnaCenaBezDph, Dph) VALUES (?, 'DL1', '1', '*', '1', 2, 1.25, 20),"
					+ " (?, 'DL1', '2', '*', '1', 3, 1.00, 10)", PosFixture.ICO, PosFixture.ICO);
			String lock = "SELECT SkladyaFak.DodaciList_Lock(?, 'DL1', ?, 5)";
			// The remote lock function is called with 1 first, so the note is locked when the POS
			// asks for it. It is called again with 0 after the second command.
			PosFixture.update(remote, lock, PosFixture.ICO, 1);
			// The answers are used in order: DL9 is not known, DL1 is locked, DL1 is then loaded,
			// and DL1 a fourth time is already paid.
			inputs.addAll(List.of("DL9", "DL1", "DL1", "DL1"));
			shown.clear();
			// Each of the four commands returns true, even those that are refused.
			assertTrue(pos.command(63));
			assertTrue(pos.command(63));
			PosFixture.update(remote, lock, PosFixture.ICO, 0);
			assertTrue(pos.command(63));
			assertEquals(2, cash.getBill().getItemCount());
			// 2 x 1.25 = 2.50, and with 20 % that is 3.00. 3 x 1.00 = 3.00, and with 10 % that is
			// 3.30. Together they make 6.30.
			assertEquals("6.30", cash.getBill().getTotalPrice().toString(2));               // 2 x 1.25 + 20 %, 3 x 1.00 + 10 %
			assertTrue(pos.command(63));
			// The messages are read at indices 1, 3, 5 and 7 of the cleared list.
			assertEquals(List.of(Localization.getString("errorMessage.shipper_not_exist"), Localization.getString("errorMessage.cannot_lock_shipper"),
					Localization.getString("errorMessage.shipper_is_payed")), List.of(shown.get(1), shown.get(3), shown.get(7)));
			assertTrue(shown.get(5).startsWith(Localization.getString("dialog.shipper.shipper_number") + ": DL1"));
			// The fourth command adds nothing, so the bill keeps its two items.
			assertEquals(2, cash.getBill().getItemCount());
			// Loading the note sets its Faktura column in the remote database.
			rs = remote.createStatement().executeQuery("SELECT COUNT(*) FROM SkladyaFak.DodaciList WHERE Faktura IS NOT NULL");
			rs.next();
			assertEquals(1, rs.getInt(1));                                                  // marked paid in the back office
			remote.close();
		} finally {
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir)) {
				// Paths are deleted in reverse sorted order, so files go before their directories.
				files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	void keepsTheWarehouseABookedItemHas() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			long posId = ERPSingleton.getPos().getId();
			// The first store's warehouse code is given to booking item 902 and not to 903.
			String store = ERPSingleton.getStores().get(0).getWarehouseCode();
			pos.update("insert into user_codes.bussiness_partner (id, pos_id, name) values (900, ?, 'Zakaznik')", posId);
			pos.update("insert into warehouse.booking (id, pos_id, customer_id, booking_id, creation_date, deposit) values (1, ?, 900, 'B1', ?, 0)",
					posId, new java.sql.Date(System.currentTimeMillis()));
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (902, 1, '1', ?, 1.25, 0, 4)", store);
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (903, 1, '1', null, 1.25, 0, 2)");

			// the item booked from a warehouse keeps it; the one booked without gets its warehouse chosen
			Future<Boolean> booking = pos.commandInBackground(24, null, null);
			view.ERPSelectBooking dialog = await(view.ERPSelectBooking.class);
			ui.controller.ERPSelectBookingController select = cash.getSelectBookingControllerOld();
			SwingUtilities.invokeAndWait(() -> select.recordSelected(new Object[] { null, null, null, 1L }));
			javax.swing.table.TableModel items = field(dialog, "itemTable", javax.swing.JTable.class).getModel();
			// In column 7 (warehouse), only the item booked without a warehouse can be edited.
			assertEquals(List.of(false, true), List.of(items.isCellEditable(0, 7), items.isCellEditable(1, 7)));   // column 7: warehouse
			// The booking is cancelled, so nothing is added to the bill.
			SwingUtilities.invokeAndWait(select::cancelInvoke);
			booking.get(20, TimeUnit.SECONDS);
		}
	}
}
