/*
 * Drives the restaurant POS end to end through a PosFixture: typed numbers and numeric command
 * codes stand in for keypad presses, and the bill, the database rows and the Swing dialogs are
 * checked afterwards. Commands that open a modal dialog run through commandInBackground, while the
 * test thread finds the shown window with window, a component in it with find, presses it with
 * click on the event thread, and then waits on the returned Future. The tests cover storing and
 * reopening bills on tables, moving and splitting bills, choosing tables on a graphic plan,
 * kitchen cancellation on a total void, and cancelling the selection with no tables.
 */
package controller.restaurant;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.restaurant.planner.Model;

/** Restaurant tables on the keypad: bills opened on tables by number, stored and reopened. */
class TablesTest {

	/**
	 * Table 5 is refused until virtual tables are switched on. Then two bills are stored on tables
	 * 5 and 6 and checked in record_working.bill, and table 5 is reopened by number, then through
	 * the selection window, once by clicking its bill key and once by moving the highlight and
	 * pressing OK.
	 */
	@Test
	void billsOnTablesAreStoredAndReopened() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {
			pos.commodity("1", "Kava", "1.20", "20", null);
			pos.commodity("2", "Caj", "1.00", "20", null);
			pos.type("5"); assertFalse(pos.command(10025));                   // no table 5 in the shipped setup
			assertEquals(Localization.getString("errorMessage.table_does_not_exist"), pos.error());
			// With virtual tables on, the number 5 refused just above is accepted below.
			ERPSingleton.getConfig().getRestaurantSetup().setVirtualTable(true);
			ERPSingleton.getConfig().getRestaurantSetup().setOpenDeskSelectionAfterLogin(false); // no graphic selection after storing

			pos.type("5"); assertTrue(pos.command(10025));                    // table 5: two coffees
			// The typed 2 and 1 give two Kava at 1.20 each, one row of 2.40, the values checked
			// after storing.
			pos.type("2"); pos.command(10003); pos.type("1"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10026));                                   // store it on the table
			pos.type("6"); assertTrue(pos.command(10025));                    // table 6: a tea
			pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10026));
			// Ordered by desk, so row 0 is table 5 with 2 × 1.20 = 2.40 and row 1 is table 6 with
			// one Caj at 1.00; the delta absorbs floating-point error from the numeric column.
			List<Object[]> stored = pos.rows("select desk, total_price_with_vat from record_working.bill order by desk");
			assertEquals(2, stored.size());
			assertEquals("5", stored.get(0)[0]);
			assertEquals(2.4, ((Number) stored.get(0)[1]).doubleValue(), 0.001);
			assertEquals("6", stored.get(1)[0]);
			assertEquals(1.0, ((Number) stored.get(1)[1]).doubleValue(), 0.001);

			pos.type("5"); assertTrue(pos.command(10025));                    // reopen table 5
			assertEquals("5", pos.cash.getBill().getTable());
			assertEquals(1, pos.cash.getBill().getItemCount());                // 2 x Kava
			assertEquals("2.40", pos.cash.getBill().getTotalPrice().toString(2));

			// no table typed: the selection window; first table 5's bill, then table 6 highlighted
			assertTrue(pos.command(10026));
			// Run in the background because the command blocks in the modal selection dialog until
			// one of its keys is pressed.
			Future<Boolean> choice = pos.commandInBackground(10025, null, null);
			// Table 5's bill key is picked by its HTML text: sub-table 1, the total 2.40, then a
			// line break.
			click(find(window(sk.tallemex.pos.restaurant.view.SelectionDialog.class), AbstractButton.class, b -> b.getText().contains("1 - 2.40<br>")));
			// The 20 s bound turns a dialog that never closes into a TimeoutException instead of a
			// hung test.
			assertTrue(choice.get(20, TimeUnit.SECONDS));
			assertEquals("5", pos.cash.getBill().getTable());
			// Table 5 is stored again so that the selection offers both stored bills.
			assertTrue(pos.command(10026));
			choice = pos.commandInBackground(10025, null, null);
			sk.tallemex.pos.restaurant.view.SelectionDialog tables = window(sk.tallemex.pos.restaurant.view.SelectionDialog.class);
			// selectTable changes Swing state, so it runs on the event thread; index 1 must be
			// table 6, as asserted after OK.
			SwingUtilities.invokeAndWait(() -> tables.selectTable(1));             // as the arrow key moves the highlight
			click(find(tables, AbstractButton.class, b -> Localization.getString("general.ok").equals(b.getText())));
			assertTrue(choice.get(20, TimeUnit.SECONDS));
			assertEquals("6", pos.cash.getBill().getTable());
		}
	}

	/**
	 * Three tables are stored. Table 8, which has no bill, is refused; table 6's bill is merged
	 * into table 5; then table 5's tea is split onto a new bill of table 7, leaving three stored
	 * bills.
	 */
	@Test
	void billIsMovedOntoAnotherTableAndSplit() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {
			pos.commodity("1", "Kava", "1.20", "20", null);
			pos.commodity("2", "Caj", "1.00", "20", null);
			ERPSingleton.getConfig().getRestaurantSetup().setVirtualTable(true);
			ERPSingleton.getConfig().getRestaurantSetup().setOpenDeskSelectionAfterLogin(false);
			// Setup: table 5 with two Kava (2.40) and tables 6 and 7 with one Caj each (1.00), all
			// stored; the first test already checks these results, so they are not asserted here.
			pos.type("5"); pos.command(10025); pos.type("2"); pos.command(10003); pos.type("1"); pos.command(10001); pos.command(10026);
			pos.type("6"); pos.command(10025); pos.type("2"); pos.command(10001); pos.command(10026);
			pos.type("7"); pos.command(10025); pos.type("2"); pos.command(10001); pos.command(10026);

			pos.type("5"); assertTrue(pos.command(10025));
			pos.type("8"); assertFalse(pos.command(10088));                   // no bill on table 8
			assertEquals(Localization.getString("errorMessage.unknown_table"), pos.error());
			pos.type("6"); assertTrue(pos.command(10088));                    // the bill of table 6 moves onto table 5
			// Two rows: table 5's 2.40 of Kava plus table 6's 1.00 of Caj, 2.40 + 1.00 = 3.40.
			assertEquals(2, pos.cash.getBill().getItemCount());
			assertEquals("3.40", pos.cash.getBill().getTotalPrice().toString(2));
			assertTrue(pos.command(10026));
			// Table 6 no longer appears, since its bill now lives on table 5; table 7 is
			// untouched.
			List<Object[]> stored = pos.rows("select desk, total_price_with_vat from record_working.bill order by desk");
			assertEquals(2, stored.size());
			assertEquals("5", stored.get(0)[0]);
			assertEquals(3.4, ((Number) stored.get(0)[1]).doubleValue(), 0.001);
			assertEquals("7", stored.get(1)[0]);

			// split: the tea of table 5 goes to a new bill on table 7
			pos.type("5"); assertTrue(pos.command(10025));
			Future<Boolean> split = pos.commandInBackground(10027, null, null);
			Window dialog = window(view.restaurant.SplitParagon.class);
			// The source list is told apart from the target by holding the bill's two rows; index
			// 1 is the tea row.
			JList<?> source = find(dialog, JList.class, l -> l.getModel().getSize() == 2);
			SwingUtilities.invokeAndWait(() -> source.setSelectedIndex(1));
			click(find(dialog, AbstractButton.class, b -> " > ".equals(b.getText())));
			Window number = window(view.shopper.SetNumberDialog.class);             // the amount to move, 1 offered
			// Waits until the number dialog has settled at its preferred size, so the next assert
			// checks its final size and not one taken mid-layout.
			await(() -> number.getSize().equals(number.getPreferredSize()));
			assertEquals(number.getPreferredSize(), number.getSize());              // sized to its prompt and value
			assertNotNull(find(number, JLabel.class, l -> l.getText().startsWith(Localization.getString("dialog.split_paragon.select_amount"))));
			// Enter goes to the window on the event thread without waiting, accepting the offered
			// amount of 1 and closing the modal dialog.
			SwingUtilities.invokeLater(() -> number.dispatchEvent(new KeyEvent(number, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
			await(() -> !number.isShowing());
			click(find(dialog, AbstractButton.class, b -> Localization.getString("general.ok").equals(b.getText())));
			Window tables = window(sk.tallemex.pos.restaurant.view.SelectionDialog.class);
			AbstractButton bill = find(tables, AbstractButton.class, b -> b.getText().contains("<br>"));   // a bill of a table: sub-table, total, teller
			// The key reads sub-table 1, the merged total 3.40 and the teller ADMIN on a second
			// line.
			assertEquals("<html>1 - 3.40<br>ADMIN", bill.getText());
			// Each control key must show its whole localized label: shown returns the text as it
			// fits the key's bounds, which would end in "..." if cut short.
			for (String key : List.of("general.ok", "general.cancel", "dialog.select_subtable.up", "dialog.select_subtable.down"))
				assertEquals(Localization.getString(key), shown(find(tables, AbstractButton.class, b -> Localization.getString(key).equals(b.getText()))));
			// Table 7's key is found through a label inside it whose HTML starts with the table
			// number 7 and a line break.
			click(find(tables, AbstractButton.class, b -> find(b, JLabel.class, l -> l.getText().startsWith("<html>7<br>")) != null));
			click(find(tables, AbstractButton.class, b -> Localization.getString("general.ok").equals(b.getText())));
			assertTrue(split.get(20, TimeUnit.SECONDS));
			assertEquals("7", pos.cash.getBill().getTable());
			assertEquals("1.00", pos.cash.getBill().getTotalPrice().toString(2));
			// Table 5 keeps 3.40 − 1.00 = 2.40, and table 7 now holds two bills of 1.00 each, its
			// original Caj and the split tea.
			stored = pos.rows("select desk, total_price_with_vat from record_working.bill order by desk, total_price_with_vat");
			assertEquals(3, stored.size());
			assertEquals("5", stored.get(0)[0]);
			assertEquals(2.4, ((Number) stored.get(0)[1]).doubleValue(), 0.001);
			assertEquals("7", stored.get(1)[0]);
			assertEquals("7", stored.get(2)[0]);
			assertEquals(1.0, ((Number) stored.get(2)[1]).doubleValue(), 0.001);
		}
	}

	/**
	 * Writes the demo plan under the fixture's directory and sets it as the graphic selection
	 * schema. Table 2 is then opened from the plan twice: first as a free table that gets a new
	 * bill, then, with a bill stored there, by picking the stored bill from a list that also
	 * offers a new one.
	 */
	@Test
	void tablesAreChosenOnTheGraphicPlan() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {
			pos.commodity("1", "Kava", "1.20", "20", null);
			Model plan = new Model();
			plan.createDemo();                                                // tables 1 to 7 in the first room
			plan.saveToXML(pos.dir.resolve("plan.xml").toFile());
			ERPSingleton.getConfig().getRestaurantSetup().setGraphicDeskSelectionSchema(pos.dir.resolve("plan.xml").toString());
			ERPSingleton.getConfig().getRestaurantSetup().setVirtualTable(true);
			ERPSingleton.getConfig().getRestaurantSetup().setOpenDeskSelectionAfterLogin(false);

			Future<Boolean> choice = pos.commandInBackground(10025, null, null);   // no table typed: the plan
			clickTable(window(sk.tallemex.pos.restaurant.planner.view.View.class), 2);
			assertTrue(choice.get(20, TimeUnit.SECONDS));
			assertEquals("2", pos.cash.getBill().getTable());                      // a free table gets a new bill
			pos.type("2"); pos.command(10003); pos.type("1"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10026));

			choice = pos.commandInBackground(10025, null, null);
			clickTable(window(sk.tallemex.pos.restaurant.planner.view.View.class), 2);
			Window bills = window(view.shopper.SelectionDialog.class);             // new bill, or the stored one
			// Two entries; index 1 is taken as the stored bill, whose 2 × 1.20 = 2.40 is asserted
			// below.
			JList<?> list = find(bills, JList.class, l -> l.getModel().getSize() == 2);
			SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
			click(find(bills, AbstractButton.class, b -> Localization.getString("general.ok").equals(b.getText())));
			// The fixture's error text becomes the failure message if the command fails.
			assertTrue(choice.get(20, TimeUnit.SECONDS), pos.error());
			assertEquals("2", pos.cash.getBill().getTable());
			assertEquals(1, pos.cash.getBill().getItemCount());
			assertEquals("2.40", pos.cash.getBill().getTotalPrice().toString(2));
		}
	}

	/**
	 * Every commodity category is given KITCHEN as printer 1 with one copy, and a total void is
	 * set to print to the kitchen. Storing table 5 prints the order; the void then empties the
	 * working bill tables and must leave a second Kava ticket in print_server with the amount
	 * negated.
	 */
	@Test
	void totalVoidSendsTheCancellationToTheKitchen() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {
			pos.commodity("1", "Kava", "1.20", "20", null);
			pos.update("update user_codes.commodity_category set printer_name_1 = ?, printer_copy_1 = 1", "KITCHEN");
			ERPSingleton.getConfig().getRestaurantSetup().setVirtualTable(true);
			ERPSingleton.getConfig().getRestaurantSetup().setTVoidPrintOrderToKitchen(true);
			pos.type("5"); pos.command(10025); pos.type("2"); pos.command(10003); pos.type("1"); pos.command(10001);
			assertTrue(pos.command(10026));                                   // stored: the order goes to the kitchen
			pos.type("5"); assertTrue(pos.command(10025));
			assertTrue(pos.command(10020));                                   // total void, confirmed
			assertTrue(pos.command(10013), pos.error());
			// Neither the bill nor its item rows remain after the void.
			assertEquals(0, ((Number) pos.value("select count(*) from record_working.bill_item")).intValue());
			assertEquals(0, ((Number) pos.value("select count(*) from record_working.bill")).intValue());
			assertEquals("5", pos.cash.getBill().getTable());                   // a new empty bill on the table
			assertEquals(0, pos.cash.getBill().getItemCount());
			// Only lines mentioning Kava, ordered by document id so that the order ticket comes
			// before the cancellation.
			List<Object[]> tickets = pos.rows("select d.id, d.printer_id, l.text from print_server.document d join print_server.document_line l"
					+ " on l.document_id = d.id where l.text like ? order by d.id", "%Kava%");
			assertEquals(2, tickets.size());                                    // the order, then the cancellation
			Object[] order = tickets.get(0), cancellation = tickets.get(1);
			assertNotEquals(order[0], cancellation[0]);
			assertEquals("KITCHEN", cancellation[1]);
			// The pattern expects "1 Kava", one or more spaces and 2.00, while the cancellation
			// has -2.00 in that place; on failure the message shows the actual line.
			assertTrue(((String) order[2]).matches("1 Kava +2\\.00"), (String) order[2]);
			assertTrue(((String) cancellation[2]).matches("1 Kava +-2\\.00"), (String) cancellation[2]);
		}
	}

	/**
	 * The shipped setup defines no tables, yet the selection still opens, and cancelling it leaves
	 * the quick bill with an empty table.
	 */
	@Test
	void tableSelectionWithNoTablesDefinedCanBeCancelled() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {             // shipped setup: no tables, quick bill
			Future<Boolean> choice = pos.commandInBackground(10025, null, null); // no table typed: the selection
			Window tables = window(sk.tallemex.pos.restaurant.view.SelectionDialog.class);
			click(find(tables, AbstractButton.class, b -> Localization.getString("general.cancel").equals(b.getText())));
			assertTrue(choice.get(20, TimeUnit.SECONDS));
			assertEquals("", pos.cash.getBill().getTable());                    // the quick bill
		}
	}

	/** Presses and releases the mouse on a cell of the given table on the shown plan, once it has a size. */
	private static void clickTable(Window plan, int table) throws Exception {
		// The match is the planner cell whose private bean field holds the wanted table number,
		// read by reflection; a cell whose bean is null is skipped.
		Component cell = find(plan, sk.tallemex.pos.restaurant.planner.view.Field.class, f -> {
			try {
				java.lang.reflect.Field bean = sk.tallemex.pos.restaurant.planner.view.Field.class.getDeclaredField("bean");
				bean.setAccessible(true);
				Object b = bean.get(f);
				return b != null && ((sk.tallemex.pos.restaurant.planner.bean.Field) b).getTable() == table;
			} catch (ReflectiveOperationException e) {
				// A Predicate cannot throw checked exceptions, so a reflection failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		await(() -> cell.getWidth() > 1 && cell.getHeight() > 1);          // the cells are sized once the plan has opened
		// Press and release are queued on the event thread without waiting, since the click may
		// open a modal dialog; the point 1,1 lies inside any cell wider and taller than 1, as
		// awaited above.
		SwingUtilities.invokeLater(() -> {
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** The shown window of the given class, waited for up to 20 s (the POS opens its modal dialogs on its key thread). */
	private static <T extends Window> T window(Class<T> type) throws Exception {
		// 200 tries 100 ms apart make up the 20 s; only a showing window counts, so an earlier
		// hidden dialog of the same class is passed over.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** The first component of the given class under a container that matches, null when none. */
	private static <T extends Component> T find(Container in, Class<T> type, Predicate<T> match) {
		// Depth-first: a component is tested before its children are searched, and the first match
		// in component order wins.
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The label a key shows in its bounds, cut short with "..." where it does not fit. */
	private static String shown(AbstractButton key) {
		java.awt.Insets in = key.getInsets();
		// The key's inner area: its size less the insets on each side.
		java.awt.Rectangle view = new java.awt.Rectangle(in.left, in.top, key.getWidth() - in.left - in.right, key.getHeight() - in.top - in.bottom);
		// layoutCompoundLabel returns the text clipped to fit that area, so a result equal to the
		// key's text means the whole label fits.
		return SwingUtilities.layoutCompoundLabel(key, key.getFontMetrics(key.getFont()), key.getText(), null, key.getVerticalAlignment(),
				key.getHorizontalAlignment(), key.getVerticalTextPosition(), key.getHorizontalTextPosition(), view, new java.awt.Rectangle(),
				new java.awt.Rectangle(), 0);
	}

	/** Presses a button on the EDT without waiting: it may open a modal dialog. */
	private static void click(AbstractButton button) {
		// A null from find fails here as an assertion, not as a NullPointerException later on the
		// event thread.
		assertNotNull(button);
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times, 100 ms apart, and returns after about 20 s without failing, so
		// the caller's own assert reports a condition that was never met.
		for (int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(100);
	}
}
