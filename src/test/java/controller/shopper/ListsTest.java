package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.List;

import localization.Localization;

import org.junit.jupiter.api.Test;

import ui.controller.ERPCashListController;
import ui.controller.ERPParagonListController;

/** The bill list and its receipt detail, the cash movement list, the journal browser without journal files, and an empty menu. */
class ListsTest {

	@Test
	void listsBillsAndCashMovements() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			CashController c = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.type("2"); pos.command(10003); pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			pos.command(10008); pos.type("10"); pos.command(10013);
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);
			pos.command(10006);
			pos.await(() -> c.state == 0);
			Thread.sleep(300);
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

			// bill list of today, as the list dialog queries it, and the detail of the selected receipt
			List<Object[]> bills = pos.rows(sk.tallemex.pos.data.db.controller.Bill.getQueryListOfParagon(1, today, today));
			assertEquals(1, bills.size());
			assertEquals(5.0, ((Number) bills.get(0)[3]).doubleValue(), 0.001);
			ERPParagonListController list = new ERPParagonListController(c.getFrame());
			list.recordSelected(bills.get(0));
			assertEquals(2, list.getItems().size());
			assertEquals("3.00", list.getItems().get(0).getItem().getTotalPriceWithVat(7).toString(2));
			assertEquals("2.00", list.getItems().get(1).getItem().getTotalPriceWithVat(7).toString(2));

			// cash movements of the cash payment type: 10.00 taken and 5.00 given back for the receipt
			Long cashId = ERPSingleton.getPos().getPaymentType().getId();
			List<Object[]> moves = pos.rows(sk.tallemex.pos.data.db.controller.Payment.getQueryListOfPayments(cashId, today, today));
			assertEquals(2, moves.size());
			assertEquals(5.0, moves.stream().mapToDouble(m -> ((Number) m[3]).doubleValue()).sum(), 0.001);
			assertEquals(bills.get(0)[2], moves.get(0)[1]);
			new ERPCashListController(c.getFrame()).runSelectQuery(new helper.PaymentType(cashId), today, today);

			// journal browser: the demo printer keeps no journal files
			assertTrue(pos.command(10093));
			assertEquals(12, c.state);
			assertFalse(pos.command(10013));
			assertEquals(Localization.getString("errorMessage.no_journal"), pos.error());

			// a menu with no rows shows an empty table
			sk.tallemex.pos.model.MenuModel empty = new sk.tallemex.pos.model.MenuModel(null);
			empty.setItems(new Object[0][1], new String[] { "" });
			javax.swing.SwingUtilities.invokeAndWait(() -> c.getFrame().setCustomModel(empty));
			assertEquals(0, c.getFrame().getCustomTableRowCount());
		}
	}
}
