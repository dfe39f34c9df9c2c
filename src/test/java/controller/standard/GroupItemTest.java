/*
 * Drives the group-item dialog of the standard screen through its private Swing components and
 * checks the bill, the stored rows and the printed receipt that follow. Each test starts command
 * 52 on a background thread, because the dialog blocks until OK is clicked. It then waits for the
 * dialog to show and clicks its table and buttons on the event thread. The first test groups two
 * lines, is refused a nameless group, and then pays in cash. The second makes two groups, ungroups
 * one chosen in a sorted list and checks the open bill as stored.
 */
package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.PosFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import view.standard.POSGroupItem;
import javax.swing.JButton;
import org.jdesktop.swingx.JXTable;

/** Group items on the standard screen: command 52 groups two lines of the bill under a name, then the bill is paid in cash. */
@ExtendWith(Receipts.class)
class GroupItemTest {

	@Test
	void groupsTwoLinesAndPays() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			pos.commodity("3", "Chlieb", "2.20", "10", null);
			pos.command(29, "1", null); assertTrue(pos.command(38));
			// Command 31 sets the amount 3, so the milk line is 6.00 and the bill is 1.50 + 6.00 +
			// 2.20 = 9.70.
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			pos.command(29, "3", null); assertTrue(pos.command(38));
			// The FM is swapped before the payment so that the receipt lines and payments it is
			// handed are kept.
			List<String> printed = record();
			List<String> shown = answerPanes(new ArrayList<>());

			Future<Boolean> grouping = pos.commandInBackground(52, null, null);
			POSGroupItem groups = await(POSGroupItem.class);
			SwingUtilities.invokeAndWait(() -> {
				// Ticks column 0 of model rows 0 and 1, the roll and the milk, and leaves the
				// bread out of the group.
				field(groups, "itemList", javax.swing.JTable.class).getModel().setValueAt(Boolean.TRUE, 0, 0);
				field(groups, "itemList", javax.swing.JTable.class).getModel().setValueAt(Boolean.TRUE, 1, 0);
				field(groups, "group", javax.swing.JButton.class).doClick();                   // no name: refused
			});
			// The answerer sees the error pane only on its 100 ms poll, so this waits up to 5 s
			// for the message before checking it.
			for (int i = 0; i < 50 && shown.isEmpty(); i++)
				Thread.sleep(100);
			assertEquals(List.of(Localization.getString("errorMessage.name_for_group_not_exist")), shown);
			SwingUtilities.invokeAndWait(() -> {
				groups.setGroupName("Desiata");
				field(groups, "group", javax.swing.JButton.class).doClick();
				field(groups, "buttonOk", javax.swing.JButton.class).doClick();
			});
			assertTrue(grouping.get(20, TimeUnit.SECONDS));
			assertEquals(2, cash.getBill().getItemCount());                                    // the bread, then the group
			// Grouping keeps its members' prices, so the total stays 9.70.
			assertEquals("9.70", cash.getBill().getTotalPrice().toString(2));

			Future<Boolean> paid = pos.commandInBackground(9, 1, null);                       // F5, cash
			await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(cash.getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);
			assertEquals(9.7, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			// The GP row carries 7.5, the sum 1.50 + 6.00 of its members; they point to it through
			// parent_item_id, while the bread and the group have no parent.
			assertEquals(List.of("SI 2.2 Chlieb null", "GP 7.5 Desiata null", "SI 2.0 Mlieko Desiata", "SI 1.5 Rozok Desiata"), strings(pos.rows("select i.item_type, i.unit_price_with_vat,"
					+ " i.item_name, p.item_name from record.bill_item i left join record.bill_item p on p.id=i.parent_item_id order by i.id")));  // the group's lines under it, by name
			assertEquals(9.7, ((Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
			// The group prints one line for each VAT rate of its members: 1.50 at 20 and 6.00 at
			// 10.
			printed.sort(null);                                                                 // one group line a VAT rate, in no set order
			assertEquals(List.of("paid 9.70", "sale Chlieb 1 2.20", "sale Desiata 1 1.50", "sale Desiata 1 6.00"), printed);
			assertEquals(1, ((Number) pos.value("select count(*) from synchronization.paragon")).intValue());
		}
	}

	@Test
	void ungroupsTheGroupSelectedInTheSortedList() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("3", "Chlieb", "2.20", "10", null);
			pos.command(29, "1", null); assertTrue(pos.command(38));
			pos.command(29, "3", null); assertTrue(pos.command(38));

			Future<Boolean> grouping = pos.commandInBackground(52, null, null);
			POSGroupItem groups = await(POSGroupItem.class);
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JTable items = field(groups, "itemList", javax.swing.JTable.class);
				JButton group = field(groups, "group", JButton.class);
				items.getModel().setValueAt(Boolean.TRUE, 0, 0);                              // the roll
				groups.setGroupName("Obed");
				group.doClick();
				// The first grouping took the roll out of the list, so row 0 is now the bread.
				items.getModel().setValueAt(Boolean.TRUE, 0, 0);                              // the bread, now alone in the list
				groups.setGroupName("Desiata");
				group.doClick();
				JXTable list = field(groups, "groupedItemList", JXTable.class);
				// Obed was made first, so it is model row 0; after sorting, view row 0 is Desiata,
				// which shows whether ungroup acts on the row the user sees.
				list.toggleSortOrder(0);                                                       // header click: Desiata, Obed
				list.setRowSelectionInterval(0, 0);                                            // Desiata
				field(groups, "ungroup", JButton.class).doClick();
				field(groups, "buttonOk", JButton.class).doClick();
			});
			assertTrue(grouping.get(20, TimeUnit.SECONDS));
			assertEquals(2, cash.getBill().getItemCount());                                    // the bread, then the group Obed
			assertEquals("Obed", cash.getBill().getAt(1).getItemName());
			// With saving after every operation, the next sale writes the open bill to
			// record_working, where the roll must still sit under Obed.
			general.ERPSingleton.getPos().setSaveBillAfterEveryOperation(true);
			pos.command(29, "3", null); assertTrue(pos.command(38));                          // the next sale stores the open bill
			assertEquals("Rozok", pos.value("select item_name from record_working.bill_item where parent_item_id is not null"));
		}
	}
}
