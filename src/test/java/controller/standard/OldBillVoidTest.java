package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import ui.controller.ERPParagonListController;
import view.ERPParagonList;
import javax.swing.JLabel;

/** The void of an old bill on the standard screen: command 11, the bill clicked in the list, voided, its receipt printed at once. */
@ExtendWith(Receipts.class)
class OldBillVoidTest {

	/** Clicks a row of the bill list as the mouse does: pressed (the selection adjusting), then released. */
	private static void click(int row) throws Exception {
		JTable table = field(await(ERPParagonList.class), "recordTable", JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			table.getSelectionModel().setValueIsAdjusting(true);
			table.setRowSelectionInterval(row, row);
			table.getSelectionModel().setValueIsAdjusting(false);
		});
	}

	@Test
	void voidsAnOldBillFromTheList() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			ERPSingleton.getCompany().setCity("Kosice");     // as the demo data: no address lines, no postal code
			pos.command(29, "1", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			Future<Boolean> paid = pos.commandInBackground(9, 1, null);
			await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(cash.getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);
			List<String> printed = record();
			List<String> shown = answerPanes(new ArrayList<>());

			// today's bill clicked in the list and voided; the shipped setup prints the void at once
			Future<Boolean> list = pos.commandInBackground(11, null, null);
			await(ERPParagonList.class);
			ERPParagonListController paragons = cash.getParagonListController();
			click(0);
			assertEquals(2, paragons.getItems().size());
			SwingUtilities.invokeAndWait(() -> paragons.command(ERPParagonListController.COMMAND_VOID));
			assertTrue(list.get(20, TimeUnit.SECONDS));
			assertEquals(List.of(Localization.getString("dialog.paragon_list.really_want_to_do_returnment")), shown);
			assertEquals(List.of("return Rozok 1 1.50", "return Mlieko 3 6.00", "returned -7.50"), printed);
			assertEquals(List.of("1 7.5 null", "2 -7.5 1"), strings(pos.rows(
					"select id, total_price_with_vat, full_cancellation_from_bill_id from record.bill order by id")));
			assertEquals(List.of("Rozok 1.5 1.0 2", "Mlieko 2.0 3.0 2"), strings(pos.rows("select i.item_name, i.unit_price_with_vat, o.amount, i.action_type"
					+ " from record.bill_item i join record.bill_item_other_info o on o.bill_item_id=i.id where i.bill_id=2 order by i.id")));
			assertEquals(-7.5, ((Number) pos.value("select sum(p.amount) from record.bill_payment b join financial.payment p on p.id=b.payment_id where b.bill_id=2")).doubleValue(), 0.001);
			assertEquals(2, ((Number) pos.value("select count(*) from synchronization.paragon")).intValue());
			assertEquals(0, cash.getBill().getItemCount());

			// the void bill itself is refused
			list = pos.commandInBackground(11, null, null);
			click(1);
			SwingUtilities.invokeAndWait(() -> paragons.command(ERPParagonListController.COMMAND_VOID));
			assertEquals(Localization.getString("errorMessage.cannot_do_cancellation_of_canceled_paragon"), shown.get(shown.size() - 1));
			SwingUtilities.invokeAndWait(paragons::cancelInvoke);
			list.get(20, TimeUnit.SECONDS);
			assertEquals(2, ((Number) pos.value("select count(*) from record.bill")).intValue());

			// the day's Z, with the payment summary the POS prints with it: the daily cash report and the list of voids
			List<List<String>> reports = dailyClosure(pos, shown);
			assertEquals(2, reports.size(), reports.toString());
			List<String> daily = reports.get(0), voids = reports.get(1);
			assertEquals(List.of("Paragon count", "2", "Daily amount", "0.00", "Voids total", "-7.50"),
					daily.subList(daily.indexOf("Paragon count"), daily.indexOf("Voids total") + 2));
			assertEquals(List.of("Hotovosť", "2", "0.00", "EUR"), daily.subList(daily.size() - 4, daily.size()));       // the day's cash payments
			assertEquals(List.of("7.50 EUR", "-7.50 EUR"), voids.stream().filter(t -> t.endsWith(" EUR")).toList()); // the bill and its void
			assertEquals(List.of("Hotovosť", "7.50", "EUR", "Void count: 1"), voids.subList(voids.size() - 4, voids.size()));
			assertEquals("Daily cash: " + new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()), daily.get(0));
			for (List<String> report : reports)                                                   // the empty fields print nothing
				assertTrue(report.get(1).startsWith("Test shop\n\n\n Kosice\n"), report.get(1));
		}
	}

	@Test
	void listShowsTheBillTimeAndTakesAnEmptyDate() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.command(29, "1", null); assertTrue(pos.command(38));
			Future<Boolean> paid = pos.commandInBackground(9, 1, null);
			await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(cash.getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);

			// the bill's time shows in its column, as H:mm:ss
			Future<Boolean> list = pos.commandInBackground(11, null, null);
			ERPParagonList dialog = await(ERPParagonList.class);
			JTable table = field(dialog, "recordTable", JTable.class);
			for (int i = 0; i < 100 && table.getRowCount() < 1; i++)                     // the bills load on their own thread
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				JLabel time = (JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
				assertTrue(time.getText().matches("\\d{1,2}:\\d\\d:\\d\\d"), time.getText());
			});

			// a date cleared, then Show results: nothing is run, the bill stays listed
			SwingUtilities.invokeAndWait(() -> {
				dialog.setField(ERPParagonList.DATE_FROM, null);
				field(dialog, "showResult", javax.swing.JButton.class).doClick();
			});
			assertEquals(1, table.getRowCount());
			ERPParagonListController paragons = cash.getParagonListController();
			SwingUtilities.invokeAndWait(paragons::cancelInvoke);
			list.get(20, TimeUnit.SECONDS);
		}
	}
}
