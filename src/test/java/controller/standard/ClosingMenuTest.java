package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import sk.tallemex.math.Number;

/** The Closing menu of the standard (PC) screen: the coin list counted, then the closure dialog printing the bills made since the start. */
@ExtendWith(Receipts.class)
class ClosingMenuTest {

	@Test
	void countsTheCoinsAndPrintsTodaysBills() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			ERPSingleton.getCompany().setCity("Kosice");     // as the demo data: no address lines, no postal code

			// Financial inventory: the installed coins of cash, 2 x 5 and 3 x 1 counted, a typed x refused
			Future<Boolean> counted = pos.commandInBackground(58, null, null);
			view.CashInventoryDialog coins = await(view.CashInventoryDialog.class);
			JTable table = field(coins, "recordTable", JTable.class);
			SwingUtilities.invokeAndWait(() -> {
				table.editCellAt(row(table, 1), 1);
				((JTextField) table.getEditorComponent()).setText("x");
				assertFalse(table.getCellEditor().stopCellEditing());
				table.getCellEditor().cancelCellEditing();
				table.setValueAt(new Number(2), row(table, 5), 1);
				table.setValueAt(new Number(3), row(table, 1), 1);
			});
			assertEquals("13.00", field(coins, "total", JLabel.class).getText());
			SwingUtilities.invokeAndWait(field(coins, "controller", ui.controller.CashInventoryController.class)::submitInvoke);
			counted.get(20, TimeUnit.SECONDS);

			// two bills today, then Closing > Closure: Print takes the day of the last bill, with no "no paragon" warning
			pos.command(29, "1", null); assertTrue(pos.command(38));
			Future<Boolean> paid = pos.commandInBackground(9, 1, null);
			await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(cash.getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);
			pos.command(29, "2", null); assertTrue(pos.command(38));
			paid = pos.commandInBackground(9, 1, null);
			await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(cash.getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);
			List<String> shown = answerPanes(new ArrayList<>());
			List<List<String>> reports = reports();
			Future<Boolean> closure = pos.commandInBackground(101, null, null);
			await(view.standard.POSClosure.class);
			try (AutoCloseable templates = templates()) {
				SwingUtilities.invokeLater(cash.getClosureController()::print);
				for (int i = 0; i < 100 && reports.isEmpty() && shown.isEmpty(); i++)   // the report or a message
					Thread.sleep(100);
			}
			assertFalse(shown.contains(Localization.getString("dialog.closure.message.no_paragon_for_this_date")), shown.toString());
			assertFalse(reports.isEmpty(), shown.toString());
			List<String> daily = reports.get(0);
			assertEquals(List.of("Paragon count", "2", "Daily amount", "3.50"), daily.subList(daily.indexOf("Paragon count"), daily.indexOf("Paragon count") + 4));
			assertEquals("Continuous daily cash: " + new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date()), daily.get(0));
			assertTrue(daily.get(1).startsWith("Test shop\n\n\n Kosice\n"), daily.get(1));     // the empty fields print nothing
			SwingUtilities.invokeLater(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog)
						w.dispose();
			});
			closure.get(20, TimeUnit.SECONDS);
		}
	}

	/** The row of the coin. */
	private static int row(JTable table, double coin) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (((java.lang.Number) table.getValueAt(i, 0)).doubleValue() == coin)
				return i;
		throw new AssertionError("no coin " + coin);
	}
}
