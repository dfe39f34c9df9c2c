/*
 * Drives the setup window's lists, tools and editors on one POS fixture shared by the whole class,
 * checking each result in the database through pos.value and count, or in the configuration
 * objects. A new MainController is opened before each test, and after each test every window
 * except the POS frame is disposed. The test thread never touches Swing directly: calls that may
 * open a modal window are posted with invokeLater, others run with invokeAndWait. dialog, answer
 * and waitFor then poll Window.getWindows and the database until the expected window or state
 * appears. Because the database is shared, tests use their own commodity codes and restore the POS
 * settings they change.
 */
package sk.tallemex.pos.setup.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import localization.Localization;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sk.tallemex.pos.setup.view.CommodityCategoriesList;
import sk.tallemex.pos.setup.view.EntityList;

/**
 * The setup window (action 10030) on a POS made the way the install wizard makes it: each list,
 * tool and editor does its job on the database and the configuration, driven through the
 * windows the setup main controller opens.
 */
class SetupWindowTest {

	/**
	 * Static and started once in start, so every test works on the same database and
	 * configuration; rows one test adds can still be there in the next.
	 */
	static PosFixture pos;
	MainController setup;

	@BeforeAll
	static void start() throws Exception {
		// The working folder's configuration/ is created because the setup window writes its
		// configuration file there when it closes.
		pos = PosFixture.start("standard");
		// the setup window stores the config in configuration/ of the working folder
		new java.io.File("configuration").mkdirs();
	}

	@AfterAll
	static void stop() throws Exception {
		pos.close();
	}

	@BeforeEach
	void open() throws Exception {
		// Each test gets a fresh setup controller on the fixture's cash register. runDialog runs
		// on the event thread, and the test waits for it to return.
		setup = new MainController(pos.cash);
		SwingUtilities.invokeAndWait(setup::runDialog);
	}

	@AfterEach
	void close() throws Exception {
		// Leaves only the POS frame, so a dialog left open by a failed test is not picked up by
		// dialog() or answer() in the next test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w != pos.cash.getFrame())
					w.dispose();
		});
	}

	/** A category without a code is refused; one with code, name and VAT is added, renamed and deleted. */
	@Test
	void commodityCategoriesAddEditDelete() throws Exception {
		EntityList list = show(setup::showCommodityCategories, CommodityCategoriesList.class);
		// The count taken first makes the check independent of categories added earlier.
		long before = count("select count(*) from user_codes.commodity_category");
		act(list, "ADD");
		JDialog d = dialog();
		type(d, "dialog.setup.commodity_categories_list.column.name", "Drinks");
		type(d, "dialog.setup.commodity_category_detail.vat", "20");
		// The first submit has a name and VAT but no code. The refusal message is answered, and
		// the same dialog stays open to be completed.
		submit(d);
		assertEquals(Localization.getString("dialog.setup.commodity_category_detail.required"), answer(JOptionPane.OK_OPTION));
		type(d, "dialog.setup.commodity_categories_list.column.code", "DR");
		submit(d);
		// The save is triggered through a posted action, so the count is polled rather than read
		// once.
		waitFor(() -> count("select count(*) from user_codes.commodity_category") == before + 1);
		assertEquals("Drinks", pos.value("select name from user_codes.commodity_category where code='DR'"));

		act(list, "EDIT");
		d = dialog();
		type(d, "dialog.setup.commodity_categories_list.column.name", "Soft drinks");
		submit(d);
		waitFor(() -> "Soft drinks".equals(pos.value("select name from user_codes.commodity_category where code='DR'")));

		// The deletion asks for confirmation first; the count then returns to the value taken
		// before the add.
		act(list, "REMOVE");
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> count("select count(*) from user_codes.commodity_category") == before);
	}


	/**
	 * A role is added with a right and renamed; a user whose code is taken is refused; a user is
	 * added in the POS's paged user detail with that role, renamed, and user and role are deleted.
	 */
	@Test
	void usersAndRolesAddEditDelete() throws Exception {
		EntityList roles = show(setup::showUserRoles, sk.tallemex.pos.setup.view.UserRolesList.class);
		act(roles, "ADD");
		JDialog r = dialog();
		type(r, "dialog.user_role_detail.name", "Cashier");
		// Fires the name field's action, as Enter does, so the role detail takes the typed name
		// before the check box is clicked.
		SwingUtilities.invokeAndWait(((JTextField) beside(r, Localization.getString("dialog.user_role_detail.name")))::postActionEvent);
		click(r, Localization.getString("dialog.user_role_detail.can_setup_pos"));
		submit(r);
		waitFor(() -> "Cashier".equals(pos.value("select name from user_codes.user_role where deleted='0' and name='Cashier'")));
		// The role id is kept because the later queries must still find the role after it is
		// renamed.
		Object role = pos.value("select id from user_codes.user_role where name='Cashier'");
		// String.valueOf and trim compare the flag as "1" whatever type and padding the column
		// returns.
		assertEquals("1", String.valueOf(pos.value("select can_setup_pos from user_codes.user_role where id=?", role)).trim());
		act(roles, "EDIT");
		r = dialog();
		type(r, "dialog.user_role_detail.name", "Cashiers");
		SwingUtilities.invokeAndWait(((JTextField) beside(r, Localization.getString("dialog.user_role_detail.name")))::postActionEvent);
		submit(r);
		waitFor(() -> "Cashiers".equals(pos.value("select name from user_codes.user_role where id=?", role)));

		EntityList users = show(setup::showUsers, sk.tallemex.pos.setup.view.UsersList.class);
		long before = count("select count(*) from user_codes.users where deleted='0'");
		act(users, "ADD");
		// The user detail is the POS's paged entity dialog, so it is driven with mouse clicks and
		// key events through fill and press rather than setText.
		view.shopper.EntityDetailDialog d = (view.shopper.EntityDetailDialog) dialog();
		fill(d, "dialog.user_detail.name", "Jana\n");
		// ADMIN is a user code already taken. The save is refused with the message compared below,
		// and the number of active users must stay the same.
		fill(d, "dialog.user_detail.user_code", "ADMIN\n");
		click(d, Localization.getString("general.ok"));
		assertEquals("user_code not unique", answer(JOptionPane.OK_OPTION));
		assertEquals(before, count("select count(*) from user_codes.users where deleted='0'"));
		act(users, "ADD");
		d = (view.shopper.EntityDetailDialog) dialog();
		fill(d, "dialog.user_detail.name", "Jana\n");
		fill(d, "dialog.user_detail.user_code", "U2\n");
		fill(d, "dialog.user_detail.login_code", "2222");                 // left by a click on the next field
		fill(d, "dialog.user_detail.rfid_login_code", "04A1B2C3");        // left by a click on Next
		click(d, Localization.getString("dialog.entity_detail_dialog.next"));
		press(d, "Cashiers");                                             // two roles ticked by clicks
		press(d, "ADMIN");
		// Two roles were ticked, Cashiers and ADMIN, so two links are expected below, one of them
		// to the role created above.
		click(d, Localization.getString("general.ok"));
		waitFor(() -> count("select count(*) from user_codes.users where deleted='0'") == before + 1);
		SwingUtilities.invokeAndWait(() -> { });                          // the add has ended: the roles are saved after the user
		Object user = pos.value("select id from user_codes.users where user_code='U2'");
		assertEquals("Jana", pos.value("select name from user_codes.users where id=?", user));
		assertEquals("2222", pos.value("select login_code from user_codes.users where id=?", user));
		String userRoles = "select count(*) from user_codes.rel_user_userrole where user_id=?";
		assertEquals(2, ((Number) pos.value(userRoles, user)).intValue());
		// Exactly one of the two links points at the Cashiers role.
		assertEquals(1, ((Number) pos.value(userRoles + " and user_role_id=?", user, role)).intValue());
		helper.UserAccount card = new helper.UserAccount();                 // as the RFID reader's card logs in
		card.loginByRfid(general.ERPSingleton.getPos(), "04A1B2C3");
		assertTrue(card.isLogged());
		assertEquals("U2", card.getUser().getUserCode());

		act(users, "EDIT");
		d = (view.shopper.EntityDetailDialog) dialog();
		fill(d, "dialog.user_detail.name", "Jana K");
		click(d, Localization.getString("general.ok"));
		waitFor(() -> "Jana K".equals(pos.value("select name from user_codes.users where id=?", user)));
		// Flushes the event queue so the role links, saved after the user, are written. Two links
		// must remain after an edit that only changed the name.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, ((Number) pos.value(userRoles, user)).intValue());
		act(users, "REMOVE");
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> count("select count(*) from user_codes.users where deleted='0'") == before);
		act(roles, "REMOVE");
		answer(JOptionPane.YES_OPTION);
		// Deleting a role sets its deleted flag to "1" rather than removing the row; its user
		// links must be gone.
		waitFor(() -> "1".equals(String.valueOf(pos.value("select deleted from user_codes.user_role where id=?", role)).trim()));
		assertEquals(0, count("select count(*) from user_codes.rel_user_userrole where user_role_id=" + role));
	}

	/** F2 in the role detail takes the name still being typed and the price level chosen. */
	@Test
	void roleDetailF2TakesTheTypedNameAndPriceLevel() throws Exception {
		// This role is never saved by name through the field's action. F2 is pressed while the
		// name field has focus, so the submit itself has to take the text still being typed.
		act(show(setup::showUserRoles, sk.tallemex.pos.setup.view.UserRolesList.class), "ADD");
		JDialog r = dialog();
		JTextField name = (JTextField) beside(r, Localization.getString("dialog.user_role_detail.name"));
		type(r, "dialog.user_role_detail.name", "Waiters");
		// Price level index 2 of the combo box must end up as default_price_level 2.
		SwingUtilities.invokeAndWait(() -> find(r, javax.swing.JComboBox.class, null).setSelectedIndex(2));
		// requestFocusInWindow is repeated until the field really owns the focus, since focus
		// moves asynchronously.
		waitFor(() -> {
			SwingUtilities.invokeAndWait(name::requestFocusInWindow);
			return name.isFocusOwner();
		});
		submit(r);
		// waitFor treats any non-null, non-FALSE value as done, so this waits until the row
		// exists.
		waitFor(() -> pos.value("select default_price_level from user_codes.user_role where name='Waiters'"));
		assertEquals(2, ((Number) pos.value("select default_price_level from user_codes.user_role where name='Waiters'")).intValue());
	}

	/** Giving a role its users, one of them twice, fails and leaves the role's users as they were. */
	@Test
	void failedChangeOfRoleUsersKeepsTheOldOnes() throws Exception {
		// Uses the ADMIN user's first role link as the role to change.
		Object admin = pos.value("select id from user_codes.users where user_code='ADMIN'");
		sk.tallemex.pos.data.dao.UserRole role = sk.tallemex.pos.data.dao.UserRole.open(((Number) pos.value("select user_role_id from user_codes.rel_user_userrole where user_id=?", admin)).longValue());
		sk.tallemex.pos.data.dao.Users eva = new sk.tallemex.pos.data.dao.Users();
		eva.setPosId(general.ERPSingleton.getPos().getId());
		eva.setUserCode("R9");
		eva.setName("Eva");
		eva.setLoginCode("");
		// A second user is saved so the role can be given one user twice.
		eva.save();
		// Giving the role the same user twice must throw an SQLException. The check below then
		// expects ADMIN's link to the role to still be there, so the whole change is undone and
		// not only the failing part.
		org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> sk.tallemex.pos.data.db.controller.UserRole.setUsers(role, java.util.List.of(eva, eva)));
		assertEquals(1, ((Number) pos.value("select count(*) from user_codes.rel_user_userrole where user_id=? and user_role_id=?", admin, role.getId())).intValue());
	}

	/**
	 * An assortment without a code is refused, one is added; a commodity without a code is refused,
	 * one is added into the assortment with its EANs and store prices, renamed, its price
	 * recalculated with VAT, sorted in its assortment by name, and deleted.
	 */
	@Test
	void commoditiesWithEansStoresRecalculationAndSorting() throws Exception {
		EntityList assortments = show(setup::showCommodityAssortment, sk.tallemex.pos.setup.view.CommodityAssortmentsList.class);
		act(assortments, "ADD");
		JDialog a = dialog();
		type(a, "dialog.setup.commodity_assortments_list.column.name", "Hot drinks");
		submit(a);
		// An assortment without a code is refused, and the same dialog is then given the code HOT.
		assertEquals(Localization.getString("dialog.setup.commodity_assortments_list.code_required"), answer(JOptionPane.OK_OPTION));
		type(a, "dialog.setup.commodity_assortments_list.column.code", "HOT");
		submit(a);
		waitFor(() -> "Hot drinks".equals(pos.value("select name from user_codes.commodity_menu where menu_code='HOT'")));
		// The assortment id is compared later with the commodity's menu_id and used to place
		// commodity 951 in the same assortment.
		Object menu = pos.value("select id from user_codes.commodity_menu where menu_code='HOT'");

		// Commodity 951 is created by the fixture so that two commodities can later be sorted in
		// the HOT assortment.
		pos.commodity("951", "Americano", "1.10", "20", null);
		EntityList list = show(setup::showCommodities, sk.tallemex.pos.setup.view.CommoditiesList.class);
		act(list, "ADD");
		JDialog d = dialog();
		// The code is cleared and only a name is given, which must be refused with the
		// code-and-name message.
		type(d, "dialog.setup.commodities_list.column.code", "");
		type(d, "dialog.setup.commodities_list.column.name", "Coffee");
		submit(d);
		assertEquals(Localization.getString("dialog.setup.commodity_detail.code_and_name_required"), answer(JOptionPane.OK_OPTION));
		type(d, "dialog.setup.commodities_list.column.code", "950");
		type(d, "dialog.setup.commodity_category_detail.vat", "20");
		type(d, "dialog.setup.commodity_detail.category_code", "V20");
		// All of this runs in one event-thread task. focusLost is fired by hand on the category
		// code field so its listener reacts as when the focus leaves it. The HOT entry is found by
		// menu code in the assortment combo box. The text area gets two EANs, one per line, and
		// the store table's first row gets 1.50 in column 1 and 1.00 in column 2.
		SwingUtilities.invokeAndWait(() -> {
			Component category = beside(d, Localization.getString("dialog.setup.commodity_detail.category_code"));
			for (java.awt.event.FocusListener l : category.getFocusListeners())
				l.focusLost(new java.awt.event.FocusEvent(category, java.awt.event.FocusEvent.FOCUS_LOST));
			javax.swing.JComboBox<?> assortment = (javax.swing.JComboBox<?>) beside(d, Localization.getString("dialog.setup.commodities_list.column.assortment"));
			for (int i = 0; i < assortment.getItemCount(); i++)
				if (assortment.getItemAt(i) != null && "HOT".equals(((sk.tallemex.pos.data.dao.CommodityMenu) assortment.getItemAt(i)).getMenuCode()))
					assortment.setSelectedIndex(i);
			find(d, javax.swing.JTextArea.class, null).setText("8580000000026\n8580000000033");
			javax.swing.JTable stores = find(d, javax.swing.JTable.class, null);
			stores.setValueAt("1.50", 0, 1);
			stores.setValueAt("1.00", 0, 2);
		});
		submit(d);
		// Polls for the store row of warehouse 1, the last thing written for the new commodity.
		waitFor(() -> pos.value("select selling_price_with_vat from warehouse.commodity_amount where commodity_code='950' and warehouse_code='1'") != null);
		assertEquals("Coffee", pos.value("select commodity_name from user_codes.commodity where commodity_code='950' and deleted='0'"));
		assertEquals(menu, pos.value("select menu_id from user_codes.commodity where commodity_code='950'"));
		String eans = "select count(*) from user_codes.ean_code where commodity_code='950'";
		assertEquals(2L, count(eans));
		// The 1.50 typed in the store table comes back as the selling price with VAT.
		assertEquals(1.5, ((Number) pos.value("select selling_price_with_vat from warehouse.commodity_amount where commodity_code='950' and warehouse_code='1'")).doubleValue(), 0.001);

		act(list, "EDIT");
		JDialog e = dialog();
		type(e, "dialog.setup.commodities_list.column.name", "Coffee big");
		submit(e);
		waitFor(() -> "Coffee big".equals(pos.value("select commodity_name from user_codes.commodity where commodity_code='950'")));
		SwingUtilities.invokeAndWait(() -> { });                          // the edit has ended: the EANs are saved after the name
		// The edit changed only the name, and both EANs must still be stored.
		assertEquals(2L, count(eans));

		javax.swing.JPopupMenu popup = find(list, javax.swing.JTable.class, null).getComponentPopupMenu();
		// The menu item opens a modal dialog, so its click is posted with invokeLater.
		SwingUtilities.invokeLater(find(popup, javax.swing.JMenuItem.class, Localization.getString("dialog.setup.commodity_list.popup_menu.recalculate_price"))::doClick);
		JDialog r = dialog();
		click(r, Localization.getString("dialog.setup.recalculate_price.recalculate"));
		assertEquals(Localization.getString("dialog.setup.recalculate_price.done"), answer(JOptionPane.OK_OPTION));
		// After recalculation both prices are 1.2, which matches the 1.00 typed in the store table
		// with the 20 % VAT.
		assertEquals(1.2, ((Number) pos.value("select selling_price_with_vat from user_codes.commodity where commodity_code='950'")).doubleValue(), 0.001);
		assertEquals(1.2, ((Number) pos.value("select selling_price_with_vat from warehouse.commodity_amount where commodity_code='950'")).doubleValue(), 0.001);

		// Puts Americano (951) into the HOT assortment next to Coffee big (950).
		pos.update("update user_codes.commodity set menu_id=? where commodity_code='951'", menu);
		SwingUtilities.invokeLater(find(popup, javax.swing.JMenuItem.class, Localization.getString("dialog.setup.commodity_list.popup_menu.order_for_sortiment_menu"))::doClick);
		JDialog sort = dialog();
		javax.swing.JComboBox<?> assortment = find(sort, javax.swing.JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < assortment.getItemCount(); i++)
				if ("HOT".equals(((sk.tallemex.pos.data.dao.CommodityMenu) assortment.getItemAt(i)).getMenuCode()))
					assortment.setSelectedIndex(i);
		});
		// Indexing by name numbers the assortment alphabetically: "Americano" before "Coffee big"
		// gives 951 index 1 and 950 index 2.
		javax.swing.JMenuItem byName = findItem(sort.getJMenuBar(), Localization.getString("dialog.setup.sort_commodities.menu.utility.create_index_by_name"));
		SwingUtilities.invokeAndWait(byName::doClick);
		assertEquals(1, ((Number) pos.value("select sortiment_index from user_codes.commodity where commodity_code='951'")).intValue());
		assertEquals(2, ((Number) pos.value("select sortiment_index from user_codes.commodity where commodity_code='950'")).intValue());
		SwingUtilities.invokeAndWait(sort::dispose);

		// The commodity is deleted with a yes to the confirmation; its row stays with the deleted
		// flag set, so the query counts only rows not marked deleted.
		act(list, "REMOVE");
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> count("select count(*) from user_codes.commodity where commodity_code='950' and deleted='0'") == 0);
	}

	/**
	 * The code/name lists: currencies, payment types, customers, text messages, printers, tables,
	 * hard PLU and the age table each add an entry through their detail (one their code refuses
	 * first, where it checks), edit it and delete it; a row marked on a sorted list is the one
	 * deleted.
	 */
	@Test
	void simpleListsAddEditDelete() throws Exception {
		// Currencies have no refusal case, and no deletion result is given, so HUF stays. The
		// payment type below picks HUF as its currency, and the sorted-list check at the end
		// deletes it. Values are set straight on the detail's currency bean.
		addEditDelete(show(setup::showCurrencies, sk.tallemex.pos.setup.view.CurrencyList.class), null, null,
				d -> set(() -> {
					((sk.tallemex.pos.setup.view.CurrencyDetail) d).getCurrency().setCurrencyCode("HUF");
					((sk.tallemex.pos.setup.view.CurrencyDetail) d).getCurrency().setCurrencyName("Forint");
				}), () -> "Forint".equals(pos.value("select currency_name from user_codes.currency where currency_code='HUF' and deleted='0'")),
				d -> set(() -> ((sk.tallemex.pos.setup.view.CurrencyDetail) d).getCurrency().setCurrencyName("Hungarian forint")),
				() -> "Hungarian forint".equals(pos.value("select currency_name from user_codes.currency where currency_code='HUF' and deleted='0'")),
				null);
		// A payment type with only a name is refused. The add then selects HUF in the currency
		// combo box; the check joins on the currency to make sure HUF was the one stored.
		addEditDelete(show(setup::showPaymentType, sk.tallemex.pos.setup.view.PaymentTypesList.class),
				"dialog.setup.payment_type_detail.name_and_currency_required",
				d -> type(d, "dialog.setup.payment_types_list.column.name", "Card"),
				d -> set(() -> {
					javax.swing.JComboBox<?> currency = (javax.swing.JComboBox<?>) beside(d, Localization.getString("dialog.setup.payment_types_list.column.currency"));
					for (int i = 0; i < currency.getItemCount(); i++)
						if (currency.getItemAt(i) != null && "HUF".equals(((sk.tallemex.pos.data.dao.Currency) currency.getItemAt(i)).getCurrencyCode()))
							currency.setSelectedIndex(i);
				}), () -> pos.value("select p.id from user_codes.payment_type p join user_codes.currency c on c.id=p.currency_id where p.name='Card' and c.currency_code='HUF' and p.deleted='0'") != null,
				d -> type(d, "dialog.setup.payment_types_list.column.name", "Card HUF"),
				() -> count("select count(*) from user_codes.payment_type where name='Card HUF' and deleted='0'") == 1,
				() -> count("select count(*) from user_codes.payment_type where name like 'Card%' and deleted='0'") == 0);
		// A customer with a name but no code is refused; the code C1 completes it.
		addEditDelete(show(setup::showCustomers, sk.tallemex.pos.setup.view.CustomerList.class), "error.customer.no_code",
				d -> type(d, "dialog.setup.customer_list.column.name", "Firm"),
				d -> type(d, "dialog.setup.customer_list.column.code", "C1"),
				() -> count("select count(*) from user_codes.bussiness_partner where name='Firm' and deleted='0'") == 1,
				d -> type(d, "dialog.setup.customer_list.column.name", "Firm 2"),
				() -> count("select count(*) from user_codes.bussiness_partner where name='Firm 2' and deleted='0'") == 1,
				() -> count("select count(*) from user_codes.bussiness_partner where name like 'Firm%' and deleted='0'") == 0);
		// The message number 7 is set through the spinner and the text on the detail's bean.
		addEditDelete(show(setup::showTextMessage, sk.tallemex.pos.setup.view.TextMessageList.class), null, null,
				d -> set(() -> {
					find(d, javax.swing.JSpinner.class, null).setValue(7);
					((sk.tallemex.pos.setup.view.TextMessageDetail) d).getMessage().setMessage("Thank you");
				}), () -> "Thank you".equals(pos.value("select message from user_codes.text_message where message_number=7")),
				d -> set(() -> ((sk.tallemex.pos.setup.view.TextMessageDetail) d).getMessage().setMessage("Thanks")),
				() -> "Thanks".equals(pos.value("select message from user_codes.text_message where message_number=7")),
				() -> count("select count(*) from user_codes.text_message where message_number=7") == 0);
		// Printers live in the configuration's list, not in the database, so the new one is
		// expected at index printerCount and the list must shrink back after deletion.
		java.util.List<helper.setup.standard.PrinterSetup> printers = general.ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
		int printerCount = printers.size();
		addEditDelete(show(setup::showPrinters, sk.tallemex.pos.setup.view.PrintersList.class), null, null,
				d -> set(() -> {
					helper.setup.standard.PrinterSetup p = ((sk.tallemex.pos.setup.view.PrinterDetail) d).getBean();
					p.setPrinterId("K1");
					p.setPrinterName("Kitchen");
					p.setPrintServerAddress("127.0.0.1");
					p.setPrintServerPort(9100);
				}), () -> printers.size() == printerCount + 1 && "Kitchen".equals(printers.get(printerCount).getPrinterName()),
				d -> set(() -> ((sk.tallemex.pos.setup.view.PrinterDetail) d).getBean().setPrinterName("Bar")),
				() -> "Bar".equals(printers.get(printerCount).getPrinterName()), () -> printers.size() == printerCount);
		// Tables are kept in the restaurant setup; a table with a room but an empty number is
		// refused.
		helper.setup.restaurant.Setup restaurant = general.ERPSingleton.getConfig().getRestaurantSetup();
		int tables = restaurant.getTablesCount();
		addEditDelete(show(setup::showTables, sk.tallemex.pos.setup.view.TablesList.class), "dialog.setup.table_detail.number_required",
				d -> {
					type(d, "dialog.setup.tables_list.column_name.room", "Garden");
					type(d, "dialog.setup.tables_list.column_name.number", "");
				},
				d -> type(d, "dialog.setup.tables_list.column_name.number", "12"),
				() -> restaurant.getTablesCount() == tables + 1 && "12".equals(restaurant.getTable(tables).getTableNumber()),
				d -> type(d, "dialog.setup.tables_list.column_name.number", "14"),
				() -> "14".equals(restaurant.getTable(tables).getTableNumber()), () -> restaurant.getTablesCount() == tables);
		// Water and Juice give the hard PLU existing codes to pick; code 999 is refused as not
		// found.
		pos.commodity("960", "Water", "0.50", "20", null);
		pos.commodity("961", "Juice", "0.90", "20", null);
		helper.setup.shopper.Setup shopper = general.ERPSingleton.getConfig().getShopperSetup();
		int plus = shopper.getHardPlusCount();
		addEditDelete(show(setup::showHardPlus, sk.tallemex.pos.setup.view.HardPlusList.class), "dialog.setup.hard_plu_detail.commodity_not_found",
				d -> type(d, "dialog.setup.hardplus_list.column_name.hard_plu_commodity_code", "999"),
				d -> type(d, "dialog.setup.hardplus_list.column_name.hard_plu_commodity_code", "960"),
				() -> shopper.getHardPlusCount() == plus + 1 && "960".equals(shopper.getHardPluAt(plus).getCommodityCode()),
				d -> type(d, "dialog.setup.hardplus_list.column_name.hard_plu_commodity_code", "961"),
				() -> "961".equals(shopper.getHardPluAt(plus).getCommodityCode()), () -> shopper.getHardPlusCount() == plus);
		// An empty age is refused; the entries are checked under age_id 1.
		addEditDelete(show(setup::showAgeTable, sk.tallemex.pos.setup.view.AgeTableList.class), "dialog.setup.age_table_list.values_required",
				d -> type(d, "dialog.setup.age_table_list.column.age", ""),
				d -> type(d, "dialog.setup.age_table_list.column.age", "18"),
				() -> count("select count(*) from user_codes.age_table where age_id=1 and age=18") == 1,
				d -> type(d, "dialog.setup.age_table_list.column.age", "21"),
				() -> count("select count(*) from user_codes.age_table where age_id=1 and age=21") == 1,
				() -> count("select count(*) from user_codes.age_table where age_id=1") == 0);

		// the currency marked on the list sorted by code, descending, is the one deleted
		sk.tallemex.pos.setup.view.CurrencyList currencies = show(setup::showCurrencies, sk.tallemex.pos.setup.view.CurrencyList.class);
		// Toggling the code column twice sorts it descending. The HUF row is then marked by its
		// view row index, so the deletion must work on the model row behind that view row.
		org.jdesktop.swingx.JXTable table = find(currencies, org.jdesktop.swingx.JXTable.class, null);
		set(() -> {
			int code = table.getColumnModel().getColumnIndex(Localization.getString("dialog.setup.currency_list.column.code"));
			table.toggleSortOrder(code);
			table.toggleSortOrder(code);
			for (int row = 0; row < table.getRowCount(); row++)
				if ("HUF".equals(table.getValueAt(row, code)))
					table.setRowSelectionInterval(row, row);
		});
		// The list's SELECT action is fired before REMOVE, both as posted actions in order.
		act(currencies, "SELECT");
		act(currencies, "REMOVE");
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> count("select count(*) from user_codes.currency where currency_code='HUF' and deleted='0'") == 0);
	}

	/**
	 * Discounts: a discount level without an amount and an amount discount without a name are
	 * refused; levels, preset tenders and amount discounts are added, edited and deleted; a happy
	 * hour and the loyalty bonus are set and kept in the setup, the loyalty payment in the database.
	 */
	@Test
	void discountsAddEditDelete() throws Exception {
		helper.setup.shopper.Setup shopper = general.ERPSingleton.getConfig().getShopperSetup();
		int levels = shopper.getDiscountLevelCount();
		// A discount level with a text but no amount is refused; 10 and then 15 are checked as the
		// real discount amount of the level at index levels.
		addEditDelete(show(setup::showDiscountLevel, sk.tallemex.pos.setup.view.DiscountLevelList.class), "dialog.setup.discount_level_detail.amount_required",
				d -> type(d, "dialog.setup.discount_level_list.column_name.discount_text", "Staff"),
				d -> type(d, "dialog.setup.discount_level_list.column_name.discount", "10"),
				() -> shopper.getDiscountLevelCount() == levels + 1 && shopper.getDiscountLevelAt(levels).getRealDiscountAmount() == 10
						&& "Staff".equals(shopper.getDiscountLevelAt(levels).getDiscountText()),
				d -> type(d, "dialog.setup.discount_level_list.column_name.discount", "15"),
				() -> shopper.getDiscountLevelAt(levels).getRealDiscountAmount() == 15, () -> shopper.getDiscountLevelCount() == levels);
		// The tender takes the last payment type in the combo box, code 16 through the spinner and
		// amount 25 through the detail's bean.
		addEditDelete(show(setup::showPresetTender, sk.tallemex.pos.setup.view.PresetTenderList.class), null, null,
				d -> set(() -> {
					javax.swing.JComboBox<?> payments = find(d, javax.swing.JComboBox.class, null);
					payments.setSelectedIndex(payments.getItemCount() - 1);
					find(d, javax.swing.JSpinner.class, null).setValue(16);
					((sk.tallemex.pos.setup.view.PresetTenderDetail) d).getTender().setAmount(new sk.tallemex.math.Number("25"));
				}), () -> count("select count(*) from user_codes.preset_tender where code=16 and amount=25 and payment_type_id is not null") == 1,
				d -> set(() -> ((sk.tallemex.pos.setup.view.PresetTenderDetail) d).getTender().setAmount(new sk.tallemex.math.Number("30"))),
				() -> count("select count(*) from user_codes.preset_tender where code=16 and amount=30") == 1,
				() -> count("select count(*) from user_codes.preset_tender where code=16") == 0);
		// two tenders in a row: each is offered a free code, the code taken is refused
		EntityList tenders = show(setup::showPresetTender, sk.tallemex.pos.setup.view.PresetTenderList.class);
		// Adds two tenders one after the other and waits for each detail to close before the next
		// opens.
		long tenderCount = count("select count(*) from user_codes.preset_tender");
		for (int i = 0; i < 2; i++) {
			act(tenders, "ADD");
			sk.tallemex.pos.setup.view.PresetTenderDetail t = (sk.tallemex.pos.setup.view.PresetTenderDetail) dialog();
			// The highest code already stored is read while the new detail is showing. Setting the
			// spinner to it must throw IllegalArgumentException, so the spinner refuses a taken
			// code. With no tenders stored, taken is null and that check is skipped.
			Object taken = pos.value("select max(code) from user_codes.preset_tender");
			set(() -> {
				if (taken != null)
					org.junit.jupiter.api.Assertions.assertThrows(IllegalArgumentException.class,
							() -> find(t, javax.swing.JSpinner.class, null).setValue(((Number) taken).intValue()));
				javax.swing.JComboBox<?> payments = find(t, javax.swing.JComboBox.class, null);
				payments.setSelectedIndex(payments.getItemCount() - 1);
				t.getTender().setAmount(new sk.tallemex.math.Number("5"));
			});
			submit(t);
			waitFor(() -> !t.isShowing());
		}
		waitFor(() -> count("select count(*) from user_codes.preset_tender") == tenderCount + 2);
		// As many distinct codes as rows means the two new tenders did not reuse any code.
		assertEquals(tenderCount + 2, count("select count(distinct code) from user_codes.preset_tender"));
		pos.commodity("970", "Beer", "1.00", "20", null);
		// A discount with an amount but no name is refused. The add names it and lists commodity
		// 970 in the text area, which must give one amount_discount_commodity row.
		addEditDelete(show(setup::showAmountDiscount, sk.tallemex.pos.setup.view.AmountDiscountsList.class), "dialog.setup.amount_discounts_list.name_and_type_required",
				d -> type(d, "dialog.setup.amount_discounts_list.column.amount", "3"),
				d -> {
					type(d, "dialog.setup.amount_discounts_list.column.name", "3 beers");
					set(() -> find(d, javax.swing.JTextArea.class, null).setText("970"));
				}, () -> count("select count(*) from user_codes.amount_discount where name='3 beers' and amount=3") == 1
						&& count("select count(*) from user_codes.amount_discount_commodity where commodity_code='970'") == 1,
				d -> type(d, "dialog.setup.amount_discounts_list.column.name", "Beers"),
				() -> count("select count(*) from user_codes.amount_discount where name='Beers'") == 1,
				() -> count("select count(*) from user_codes.amount_discount where name='Beers'") == 0);

		// The happy hour dialog is modal, so it is opened with invokeLater.
		SwingUtilities.invokeLater(setup::showHappyHour);
		JDialog h = dialog();
		// The check boxes and spinners are taken in container order, and the indexes used below
		// depend on that order.
		java.util.List<javax.swing.JCheckBox> boxes = all(h, javax.swing.JCheckBox.class);
		java.util.List<javax.swing.JSpinner> spinners = all(h, javax.swing.JSpinner.class);
		set(() -> {
			boxes.get(0).setSelected(true); // active
			boxes.get(5).setSelected(true); // friday
			spinners.get(2).setValue(15); // discount %
		});
		click(h, Localization.getString("general.ok"));
		waitFor(() -> !h.isShowing());
		helper.setup.shopper.HappyHour happy = shopper.getHappyHours().get(0);
		assertTrue(happy.isActive() && happy.isFriday() && !happy.isMonday());
		// The 15 typed into the discount spinner is stored as 15000, 15 × 1000.
		assertEquals(15000, happy.getDiscount());

		SwingUtilities.invokeLater(setup::showLoyaltyBonus);
		JDialog l = dialog();
		// The loyalty dialog's spinners and combo boxes are also taken in container order.
		java.util.List<javax.swing.JSpinner> points = all(l, javax.swing.JSpinner.class);
		java.util.List<javax.swing.JComboBox> combos = all(l, javax.swing.JComboBox.class);
		set(() -> {
			all(l, javax.swing.JCheckBox.class).get(0).doClick(); // enabled
			points.get(0).setValue(10);
			points.get(1).setValue(2);
			combos.get(0).setSelectedIndex(0);
			// Each combo box that lists payment types gets the one whose name matches.
			for (javax.swing.JComboBox<?> c : combos)
				for (int i = 0; i < c.getItemCount(); i++)
					if (c.getItemAt(i) instanceof helper.PaymentType && "Hotovosť".equals(((helper.PaymentType) c.getItemAt(i)).getName()))
						c.setSelectedIndex(i);
		});
		submit(l);
		waitFor(() -> !l.isShowing());
		helper.setup.shopper.LoyaltyBonus bonus = shopper.getLoyaltyBonus();
		assertTrue(bonus.isEnabled());
		assertEquals(10, (int) bonus.getPoints());
		assertEquals(2, (int) bonus.getEuros());
		assertEquals(2, bonus.getLoyaltyBonusPrecision()); // the stored precision, untouched in the dialog
		// the controller saves the payments once the dialog is closed
		waitFor(() -> "1".equals(String.valueOf(pos.value("select use_user_credit from user_codes.payment_type where name=?", "Hotovos\u0165")).trim()));
	}

	/**
	 * Depth-first, in each container's component order, so a match's nested matches follow it.
	 */
	static <T extends Component> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				found.add(type.cast(x));
			if (x instanceof Container)
				found.addAll(all((Container) x, type));
		}
		return found;
	}

	/**
	 * Unlike Consumer, lets a form filler throw checked exceptions from type and set.
	 */
	interface Form {
		void fill(JDialog d) throws Exception;
	}

	/**
	 * Adds an entry through the list's detail dialog (first submitted as the refused form with the
	 * refusal message, when one is given), edits it and deletes it, waiting for each result; the
	 * deletion is skipped when no result is given for it.
	 */
	void addEditDelete(JInternalFrame list, String refusal, Form refused, Form add, Callable<Boolean> added, Form edit, Callable<Boolean> edited,
			Callable<Boolean> deleted) throws Exception {
		// A refusal submits the refused form and answers the message. The dialog stays open, so
		// the add form fills that same dialog d. When refusal is null, refused is never used and
		// may be null.
		act(list, "ADD");
		JDialog d = dialog();
		if (refusal != null) {
			refused.fill(d);
			submit(d);
			// The list's class name is the failure message, so a failing assert shows which list
			// refused wrongly.
			assertEquals(Localization.getString(refusal), answer(JOptionPane.OK_OPTION), list.getClass().getName());
		}
		add.fill(d);
		submit(d);
		waitFor(added);
		act(list, "EDIT");
		// dialog() is called twice for the edit, and both calls find the same open detail.
		edit.fill(dialog());
		submit(dialog());
		waitFor(edited);
		// With deleted null, the entry is left in place, as for the currencies.
		if (deleted != null) {
			act(list, "REMOVE");
			answer(JOptionPane.YES_OPTION);
			waitFor(deleted);
		}
	}

	/**
	 * Runs the change on the event thread and waits for it, so the next step sees it done.
	 */
	static void set(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Fills a text field of the POS's paged detail dialog (a key for its label) as a click on it
	 * and typing the value (after clearing the field) do, a line break as Enter; the keys go
	 * through the window's key handling, as typed keys do.
	 */
	static void fill(view.shopper.EntityDetailDialog d, String label, String value) throws Exception {
		// The field is clicked first through press, as a user would before typing. Each character
		// is sent as KEY_PRESSED and then KEY_TYPED, with no KEY_RELEASED, so the dialog's key
		// handling sees the keys.
		JTextField field = (JTextField) press(d, label);
		SwingUtilities.invokeAndWait(() -> {
			field.setText("");
			for (char c : value.toCharArray()) {
				field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
						java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c));
				field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
						java.awt.event.KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/**
	 * Clicks a field of the POS's paged detail dialog (a key, or a role's name, for its label) with
	 * the left mouse button, as the mouse does: a check box is ticked or unticked.
	 */
	static Component press(view.shopper.EntityDetailDialog d, String label) throws Exception {
		// A label starting with "dialog." is a bundle key and is localized; any other label, such
		// as a role name, is used as written. Either way ": " is appended to match the paged
		// dialog's labels.
		String text = (label.startsWith("dialog.") ? Localization.getString(label) : label) + ": ";
		Component[] field = new Component[1];
		// A width above zero shows the field has been laid out, so the mouse events reach a real
		// component.
		waitFor(() -> {                                                   // laid out, where the mouse finds it
			SwingUtilities.invokeAndWait(() -> field[0] = beside(d, text));
			return field[0] != null && field[0].getWidth() > 0;
		});
		SwingUtilities.invokeAndWait(() -> {
			// Sends press, release and click with button 1 at (2, 2) inside the field, with a
			// click count of 1. Only the press carries the button-down mask, as with a real click.
			for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
				field[0].dispatchEvent(new java.awt.event.MouseEvent(field[0], id, System.currentTimeMillis(),
						id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
		});
		return field[0];
	}

	/** The license manager refuses an activation code that does not match; the POS stays in its trial. */
	@Test
	void licenseManagerRefusesAWrongCode() throws Exception {
		// The empty activation code and the "-" hardware id put the license into its trial state,
		// so the four code parts typed cannot match.
		general.ERPSingleton.getLicense().setActivationCode("");
		general.ERPSingleton.getLicense().setHardwareId("-");
		long limit = general.ERPSingleton.getPos().getParagonIdLimit();
		SwingUtilities.invokeLater(setup::setLicense);
		sk.tallemex.pos.softwareRegistration.SoftwareRegistrationDialog d = (sk.tallemex.pos.softwareRegistration.SoftwareRegistrationDialog) dialog();
		SwingUtilities.invokeAndWait(() -> {
			d.setActivationCode("12345");
			d.setActivationCode1("67890");
			d.setActivationCode2("12345");
			d.setActivationCode3("67890");
		});
		click(d, Localization.getString("general.ok"));
		// The refusal message must appear, the dialog must stay open, the license must stay
		// invalid and the receipt id limit unchanged, and no key file may be written to the
		// working folder.
		assertEquals(Localization.getString("license.activation_code_not_valid"), answer(JOptionPane.OK_OPTION));
		assertTrue(d.isShowing());
		assertTrue(!general.ERPSingleton.getLicense().isValid());
		assertEquals(limit, general.ERPSingleton.getPos().getParagonIdLimit());
		assertTrue(!new java.io.File("MONEYac.key").exists());
	}

	/** The print spooler lists the documents queued for each printer. */
	@Test
	void printSpoolerListsQueuedDocuments() throws Exception {
		// The database's own boolean literal is written into the SQL, so the insert works whatever
		// form the database uses for true.
		pos.update("insert into print_server.document (id, printer_id, creation_time, is_finished) values (?, ?, ?, "
				+ general.ERPSingleton.getJdbcDatabase().getBooleanValue(true) + ")", 9101L, "K1", new java.sql.Timestamp(System.currentTimeMillis()));
		SwingUtilities.invokeLater(setup::printSpooler);
		JDialog d = dialog();
		javax.swing.JTable t = find(d, javax.swing.JTable.class, null);
		waitFor(() -> t.getRowCount() > 0);
		// Row 0 must show printer K1 in column 0 and a count of 1 in column 2.
		assertEquals("K1", t.getValueAt(0, 0));
		assertEquals(1, ((Number) t.getValueAt(0, 2)).intValue());
	}

	/** The FM tools on the demo driver: time set, reconnected, state copied to the POS. */
	@Test
	void fmToolsOnTheDemoDriver() throws Exception {
		general.ERPSingleton.getPos().getCompany().setIcdph("");
		SwingUtilities.invokeLater(setup::setFmTime);
		assertEquals(Localization.getString("infoMessage.fm_time_is_set"), answer(JOptionPane.OK_OPTION));
		SwingUtilities.invokeLater(setup::reconnectFm);
		assertEquals(Localization.getString("infoMessage.fm_reconnected_correctly"), answer(JOptionPane.OK_OPTION));
		// The POS's day-open flag is set opposite to the fiscal module's, so the synchronisation
		// has something to change.
		general.ERPSingleton.getPos().setDayOpened(!general.ERPSingleton.getFM().isDayOpened());
		SwingUtilities.invokeLater(setup::synchroFmStateWithPos);
		assertEquals(Localization.getString("infoMessage.pos_synchornized_with_fm_correctly"), answer(JOptionPane.OK_OPTION));
		assertEquals(general.ERPSingleton.getFM().isDayOpened(), general.ERPSingleton.getPos().isDayOpened());
		boolean[] sent = new boolean[1];
		// Runs on its own thread because it can show a modal log dialog that would block the test.
		// The wait hides that dialog when it appears, or ends once the thread has finished without
		// it.
		Thread t = new Thread(() -> sent[0] = setup.setGlobalParameters());
		t.start();
		SwingUtilities.invokeLater(() -> {});
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof sk.tallemex.utils.view.LogDialog && w.isShowing()) {
					SwingUtilities.invokeLater(() -> w.setVisible(false));
					return true;
				}
			return !t.isAlive();
		});
		// Waits at most 10 seconds for the sending to end before checking its result.
		t.join(10000);
		assertTrue(sent[0]);
	}

	/** Remove all commodities empties the commodity tables after a yes. */
	@Test
	void removeAllCommodities() throws Exception {
		// One commodity with an EAN makes sure both tables had rows before the removal.
		pos.commodity("901", "Bread", "1.20", "20", "8580000000019");
		SwingUtilities.invokeLater(setup::removeAllCommodity);
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> count("select count(*) from user_codes.commodity") == 0);
		assertEquals(0L, count("select count(*) from user_codes.ean_code"));
	}

	/** Prepare for production empties the records and closes the day. */
	@Test
	void prepareForProduction() throws Exception {
		// A print server document is added so the check can see that preparing for production
		// empties that table too.
		pos.update("insert into print_server.document (id, printer_id, creation_time) values (?, ?, ?)", 9001L, "K9", new java.sql.Timestamp(System.currentTimeMillis()));
		boolean[] done = new boolean[1];
		// Called on the event thread with true; its boolean result is carried out through the
		// array.
		SwingUtilities.invokeAndWait(() -> done[0] = setup.prepareForProduction(true));
		assertTrue(done[0]);
		assertEquals(0L, count("select count(*) from print_server.document"));
		assertEquals(0L, count("select count(*) from record.bill"));
	}

	/** Database maintenance compresses every table and reports it finished. */
	@Test
	void databaseMaintenance() throws Exception {
		DbMaintenanceController c = new DbMaintenanceController(setup.getFrame());
		c.runDbMaintenance();
		javax.swing.JTextArea log = find(c.getDialog(), javax.swing.JTextArea.class, null);
		waitFor(() -> log.getText().contains(Localization.getString("dialog.setup.db_maintenance.finished_succesfully")));
		// The log must name USER_CODES.COMMODITY among the tables processed.
		assertTrue(log.getText().contains("USER_CODES.COMMODITY"), log.getText());
	}

	/** The SQL manager shows a select's rows and runs other statements. */
	@Test
	void sqlManager() throws Exception {
		SqlManagerController c = new SqlManagerController(setup.getFrame());
		// executeQuery runs both the update and the select. The select's first cell is trimmed
		// because the column may come back padded.
		SwingUtilities.invokeAndWait(() -> c.executeQuery("update public_data.company set name='Shop 2'"));
		assertEquals("Shop 2", pos.value("select name from public_data.company"));
		SwingUtilities.invokeAndWait(() -> c.executeQuery("select name from public_data.company"));
		javax.swing.JTable t = find(c.getDialog(), javax.swing.JTable.class, null);
		assertEquals("Shop 2", String.valueOf(t.getValueAt(0, 0)).trim());
	}

	/**
	 * Export writes every section it lists, the users with their rights among them, to a file;
	 * import reads them back into an emptied database: commodities, prices, stock, warehouses and
	 * the id counters, so that a new row after it gets a free id.
	 */
	@Test
	void exportAndImport() throws Exception {
		pos.commodity("902", "Milk", "0.90", "20", null);
		java.io.File file = pos.dir.resolve("export.dat").toFile();
		sk.tallemex.pos.data.exim.Util.exportCommand(file.getPath());
		String exported = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
		// The export must contain the users section and the id counter section.
		assertTrue(exported.contains("[USER_CODES.USERS]") && exported.contains("[PUBLIC_DATA.SEQUENCER]"), exported);
		// Only Milk is deleted, so the import must bring it back with its price, stock and
		// warehouse.
		pos.update("delete from user_codes.commodity where commodity_code='902'");
		sk.tallemex.pos.data.exim.Util.importCommand(file.getPath());
		assertEquals("Milk", pos.value("select commodity_name from user_codes.commodity where commodity_code='902'"));
		assertEquals(0.9, ((Number) pos.value("select selling_price_with_vat from warehouse.commodity_amount where commodity_code='902'")).doubleValue(), 0.001);
		// 100 is the stock the fixture's commodity carries.
		assertEquals(100, ((Number) pos.value("select amount from warehouse.commodity_amount where commodity_code='902'")).intValue());
		assertEquals("1", pos.value("select warehouse_code from user_codes.warehouse where warehouse_code='1'"));
		// A commodity added after the import must save, which needs the restored id counters to
		// hand out a free id.
		pos.commodity("904", "Cocoa", "1.10", "20", null);
		assertEquals("Cocoa", pos.value("select commodity_name from user_codes.commodity where commodity_code='904'"));
	}

	/** Export and import keep a memo with a tab and a blank line, and a path with backslashes, as they were. */
	@Test
	void exportAndImportKeepTabsAndLineBreaks() throws Exception {
		pos.commodity("909", "Cake", "2.00", "20", null);
		// The memo holds a tab and an empty line between "b" and "c", and the path holds
		// backslashes; both must survive the export file.
		pos.update("update user_codes.commodity set memo=?, image_path=? where commodity_code='909'", "a\tb\n\nc", "C:\\new\\cake.png");
		java.nio.file.Path file = pos.dir.resolve("memo.dat");
		sk.tallemex.pos.data.exim.Util.exportCommand(file.toString());
		sk.tallemex.pos.data.exim.Util.importCommand(file.toString());
		assertEquals("a\tb\n\nc", pos.value("select memo from user_codes.commodity where commodity_code='909'"));
		assertEquals("C:\\new\\cake.png", pos.value("select image_path from user_codes.commodity where commodity_code='909'"));
	}

	/** An import that fails part way, at a column the table lacks, leaves the data as it was. */
	@Test
	void failedImportKeepsTheData() throws Exception {
		pos.commodity("906", "Juice", "1.30", "20", null);
		java.nio.file.Path file = pos.dir.resolve("bad.dat");
		sk.tallemex.pos.data.exim.Util.exportCommand(file.toString());
		String exported = new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8);
		// Renames the PACKAGE_LEVEL column header in the export to one the package table lacks, so
		// the import fails after it has started.
		java.nio.file.Files.write(file, exported.replace("[PACKAGE_LEVEL,", "[PACKAGE_GRADE,").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> sk.tallemex.pos.data.exim.Util.importCommand(file.toString()));
		// The package and stock rows of Juice must still be there after the failed import.
		assertEquals(1L, count("select count(*) from user_codes.package where commodity_code='906'"));
		assertEquals(1L, count("select count(*) from warehouse.commodity_amount where commodity_code='906'"));
	}

	/** The older import, given a file that is no export, empties no table. */
	@Test
	void olderImportOfAFileThatIsNoExportKeepsTheData() throws Exception {
		pos.commodity("907", "Water", "0.50", "20", null);
		java.nio.file.Path file = pos.dir.resolve("prices.txt");
		// A semicolon price line is no export. The older import must throw, and the commodity
		// table must keep Water.
		java.nio.file.Files.write(file, "907;0.55\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, () -> sk.tallemex.pos.data.exim.Util20140813.importCommand(file.toString()));
		assertEquals("Water", pos.value("select commodity_name from user_codes.commodity where commodity_code='907'"));
	}

	/** The commodity export's package and EAN queries take the rows of the POS they are given only. */
	@Test
	void commodityExportQueriesTakeOnePos() throws Exception {
		pos.commodity("905", "Tea", "1.20", "20", "8580000000905");
		long id = general.ERPSingleton.getPos().getId();
		// Rows for a second POS id (id + 1) sit next to this POS's rows, so each query must return
		// only as many rows as this POS has. The finally block removes them again.
		pos.update("insert into user_codes.package (pos_id, commodity_code, package_level, amount) values (?, '905', 1, 6)", id + 1);
		pos.update("insert into user_codes.ean_code (pos_id, commodity_code, package_level, ean_code) values (?, '905', 1, '8580000000906')", id + 1);
		try {
			assertEquals(count("select count(*) from user_codes.package where pos_id=" + id), pos.rows(sk.tallemex.pos.data.db.controller.CommodityPackage.Query(id)).size());
			assertEquals(count("select count(*) from user_codes.ean_code where pos_id=" + id), pos.rows(sk.tallemex.pos.data.db.controller.CommodityEan.Query(id)).size());
		} finally {
			pos.update("delete from user_codes.package where pos_id=?", id + 1);
			pos.update("delete from user_codes.ean_code where pos_id=?", id + 1);
		}
	}

	/** Remove older data deletes the bills before the chosen date. */
	@Test
	void removeOlderData() throws Exception {
		// A bill dated 86,400,000 ms, one day, earlier, with one item; the dialog is run with its
		// date as it opens.
		java.sql.Date yesterday = new java.sql.Date(System.currentTimeMillis() - 86400000L);
		pos.update("insert into record.bill (id, bill_date, elj_id) values (?, ?, ?)", 9201L, yesterday, 0L);
		pos.update("insert into record.bill_item (id, bill_id) values (?, ?)", 9201L, 9201L);
		RemoveOlderDataController c = new RemoveOlderDataController(setup.getFrame());
		SwingUtilities.invokeLater(c::runDialog);
		dialog();
		click(c.getDialog(), Localization.getString("general.run"));
		// The deletion is confirmed, and the log's done text marks the end of the run before the
		// counts are checked.
		answer(JOptionPane.YES_OPTION);
		javax.swing.JTextArea log = find(c.getDialog(), javax.swing.JTextArea.class, null);
		waitFor(() -> log.getText().contains(Localization.getString("dialog.setup.db_maintenance.done")));
		assertEquals(0L, count("select count(*) from record.bill"));
		assertEquals(0L, count("select count(*) from record.bill_item"));
	}


	/**
	 * The keyboard editor makes a layout from the shopper default, a key is changed, the layout is
	 * saved to keybs/ and the shopper screen's keyboard is built from the saved file.
	 */
	@Test
	void keyboardEditorLayoutIsSavedAndUsed() throws Exception {
		helper.setup.Setup config = general.ERPSingleton.getConfig();
		String type = config.getPosType();
		// The POS type is set to shopper so the editor's default layout is the shopper one; the
		// finally block restores the type and clears the keyboard path.
		config.setPosType("shopper");
		try {
			sk.tallemex.pos.keyboard.setup.ui.KeyboardController[] kc = new sk.tallemex.pos.keyboard.setup.ui.KeyboardController[1];
			SwingUtilities.invokeAndWait(() -> kc[0] = new sk.tallemex.pos.keyboard.setup.ui.KeyboardController(setup.getFrame()));
			SwingUtilities.invokeAndWait(kc[0]::openDefaultKeyboard);
			sk.tallemex.pos.keyboard.setup.ui.ButtonHolder h = new sk.tallemex.pos.keyboard.setup.ui.ButtonHolder();
			// The action key dialog is modal, so editActionKey is posted with invokeLater.
			SwingUtilities.invokeLater(() -> kc[0].editActionKey(h));
			sk.tallemex.pos.keyboard.setup.ui.ActionKeySetupDialog d = (sk.tallemex.pos.keyboard.setup.ui.ActionKeySetupDialog) dialog();
			SwingUtilities.invokeAndWait(() -> d.getBean().setTitle("TEA"));
			submit(d);
			java.io.File file = pos.dir.resolve("keybs/shop.xml").toFile();
			file.getParentFile().mkdirs();
			// Saving opens a modal file chooser. It is found by searching the showing dialogs,
			// given the file and approved on the event thread, and the test then waits for the
			// file to have content.
			SwingUtilities.invokeLater(() -> kc[0].saveKeyboard(false));
			javax.swing.JFileChooser chooser = waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && find((JDialog) w, javax.swing.JFileChooser.class, null) != null)
						return find((JDialog) w, javax.swing.JFileChooser.class, null);
				return null;
			});
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			waitFor(() -> file.length() > 0);

			config.setKeyboardPath(file.getPath());
			sk.tallemex.pos.keyboard.UserDefinedKeyboard keyboard = sk.tallemex.pos.keyboard.UserDefinedKeyboard.create(config.getKeyboardPath());
			assertNotNull(keyboard);
			// The layout is read from the keyboard's private keyboardSetup field by reflection;
			// key (0, 0) of section 0 on layer 0 must carry the title TEA.
			java.lang.reflect.Field f = sk.tallemex.pos.keyboard.UserDefinedKeyboard.class.getDeclaredField("keyboardSetup");
			f.setAccessible(true);
			sk.tallemex.pos.keyboard.setup.Keyboard layout = (sk.tallemex.pos.keyboard.setup.Keyboard) f.get(keyboard);
			assertEquals("TEA", ((sk.tallemex.pos.keyboard.setup.ActionKey) layout.getLayer(0).getSection(0).getKey(0, 0)).getTitle());
		} finally {
			config.setPosType(type);
			config.setKeyboardPath(null);
		}
	}

	/** The restaurant planner saves its plan; the restaurant screen's graphic table selection opens it. */
	@Test
	void restaurantPlannerSavesThePlanTheTableSelectionOpens() throws Exception {
		SwingUtilities.invokeLater(setup::runRestaurantEditor);
		JDialog view = dialog();
		java.io.File file = pos.dir.resolve("plan.xml").toFile();
		// waitFor keeps polling while the menu bar or the save item is not there yet, because
		// findItem returns null for both.
		javax.swing.JMenuItem save = waitFor(() -> findItem(find(view, javax.swing.JMenuBar.class, null), Localization.getString("dialog.restaurant_editor.save")));
		SwingUtilities.invokeLater(save::doClick);
		javax.swing.JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, javax.swing.JFileChooser.class, null) != null)
					return find((JDialog) w, javax.swing.JFileChooser.class, null);
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> file.length() > 0);
		general.ERPSingleton.getConfig().getRestaurantSetup().setGraphicDeskSelectionSchema(file.getPath());
		sk.tallemex.pos.restaurant.planner.Model model = sk.tallemex.pos.restaurant.planner.Model.openFromXML(
				general.ERPSingleton.getConfig().getRestaurantSetup().getGraphicDeskSelectionSchema());
		// The plan the editor saved is opened from the path set in the restaurant setup and has
		// one room.
		assertEquals(1, model.getRoomsCount());
	}

	/**
	 * The euro conversion leaves euro at the rate typed (its field takes up to 7 characters with up
	 * to 4 decimals) and converts the prices of the records and user codes, action packs (keyed by
	 * their codes) among them, in one transaction.
	 */
	@Test
	void euroConversion() throws Exception {
		helper.PosSetup installed = general.ERPSingleton.getPos();
		// The test needs the POS to start in euro; the finally block sets euro again and saves it
		// for later tests.
		assertTrue(installed.isEuro());
		pos.commodity("903", "Tea", "1.00", "20", null);
		pos.update("insert into user_codes.action_pack_item (action_pack_code, commodity_code, warehouse_code, amount, selling_price, selling_price_and_vat)"
				+ " values (?, ?, ?, ?, ?, ?)", "903", "903", "1", 2.0, 2.0, 2.4);
		try {
			SwingUtilities.invokeLater(setup::runEuroCurrency);
			sk.tallemex.pos.setup.view.EuroDetail d = (sk.tallemex.pos.setup.view.EuroDetail) dialog();
			JTextField rate = find(d, JTextField.class, null);
			SwingUtilities.invokeAndWait(() -> {
				d.getEuro().setEuro(false);
				// 30.12345 has 8 characters and 5 decimals, more than the 7 characters and 4
				// decimals the rate field takes, so the verifier rejects it; 30.126 passes.
				rate.setText("30.12345");                                   // more decimals than the rate takes
				assertTrue(!rate.getInputVerifier().verify(rate));
				rate.setText("30.126");
				assertTrue(rate.getInputVerifier().verify(rate));           // the focus may go on to OK
			});
			submit(d);
			answer(JOptionPane.YES_OPTION);
			// The conversion is confirmed with yes, then the success message is answered.
			assertEquals(Localization.getString("service.euro_conversion_ok"), answer(JOptionPane.OK_OPTION));
			assertTrue(!general.ERPSingleton.getPos().isEuro());
			// Prices are multiplied by the rate and rounded to two decimals: 1.00 × 30.126 =
			// 30.126 gives 30.13, 2.0 × 30.126 = 60.252 gives 60.25, and 2.4 × 30.126 = 72.3024
			// gives 72.3.
			assertEquals(30.13, ((Number) pos.value("select selling_price_with_vat from user_codes.commodity where commodity_code='903'")).doubleValue(), 0.001);
			assertEquals(60.25, ((Number) pos.value("select selling_price from user_codes.action_pack_item where action_pack_code='903'")).doubleValue(), 0.001);
			assertEquals(72.3, ((Number) pos.value("select selling_price_and_vat from user_codes.action_pack_item where action_pack_code='903'")).doubleValue(), 0.001);
		} finally {
			general.ERPSingleton.getPos().setEuro(true);
			general.ERPSingleton.getPos().save();
		}
	}

	/** A euro conversion that fails part way, at a POS without a default payment type, leaves the prices as they were. */
	@Test
	void failedEuroConversionKeepsThePrices() throws Exception {
		pos.commodity("908", "Cola", "1.00", "20", null);
		helper.PosSetup installed = general.ERPSingleton.getPos();
		Object type = pos.value("select payment_type_id from public_data.pos_setup where id=?", installed.getId());
		// The default payment type is removed in the database and committed, and a new PosSetup is
		// read from the database, so the POS in memory also has none.
		pos.update("update public_data.pos_setup set payment_type_id=null where id=?", installed.getId());
		general.ERPSingleton.getJdbcDatabase().getConnection().getConnection().commit();
		general.ERPSingleton.setPos(new helper.PosSetup(general.ERPSingleton.getCompany().getIco(), installed.getPosNumber()));
		try {
			SwingUtilities.invokeLater(setup::runEuroCurrency);
			sk.tallemex.pos.setup.view.EuroDetail d = (sk.tallemex.pos.setup.view.EuroDetail) dialog();
			SwingUtilities.invokeAndWait(() -> {
				d.getEuro().setEuro(false);
				find(d, JTextField.class, null).setText("30.126");
			});
			submit(d);
			answer(JOptionPane.YES_OPTION);
			// The conversion fails, so the POS must still be in euro and Cola must keep its 1.0.
			answer(JOptionPane.OK_OPTION);                                  // the error
			assertTrue(general.ERPSingleton.getPos().isEuro());
			assertEquals(1.0, ((Number) pos.value("select selling_price_with_vat from user_codes.commodity where commodity_code='908'")).doubleValue(), 0.001);
		} finally {
			// Puts the payment type back, commits, and reinstates the original PosSetup object, so
			// later tests see the POS as it was.
			pos.update("update public_data.pos_setup set payment_type_id=? where id=?", type, installed.getId());
			general.ERPSingleton.getJdbcDatabase().getConnection().getConnection().commit();
			general.ERPSingleton.setPos(installed);
		}
	}

	/**
	 * The general setup opens each device type's own setup dialog from its detail button; a change
	 * submitted is saved to configuration/moneyac.config when the setup window closes and read
	 * back from it, the company's and POS's part to the database.
	 */
	@Test
	void generalSetupDevicesAndSaveReadBack() throws Exception {
		helper.setup.Setup config = general.ERPSingleton.getConfig();
		// The font size is remembered so the test can check that the saved value is exactly 3
		// higher.
		float font = config.getParagonFontSize();
		SwingUtilities.invokeLater(setup::showGeneralSetup);
		sk.tallemex.pos.setup.view.GeneralSetup d = (sk.tallemex.pos.setup.view.GeneralSetup) dialog();
		java.util.List<AbstractButton> details = new java.util.ArrayList<>();
		collect(d.getContentPane(), Localization.getString("dialog.general_setup.detail"), details);
		sk.tallemex.pos.setup.bean.GeneralSetup bean = d.getSetup();
		// Each entry pairs a detail button's index with a device class. Some indexes appear twice,
		// to open that button's dialog for two device types.
		String[][] devices = {
				{ "2", "sk.tallemex.barcodereader.serial.BarCodeReader" }, { "3", "sk.tallemex.barcodereader.serial.BarCodeReader" },
				{ "4", "sk.tallemex.rfidreader.serial.RFIDReader" },
				{ "5", "sk.tallemex.pos.paymentterminal.verifone.PaymentTerminal" },
				{ "5", "sk.tallemex.pos.paymentterminal.verifone.ecr2.PaymentTerminal" },
				{ "6", "sk.tallemex.scale.serial.cas.Scale" }, { "7", "sk.tallemex.scale.serial.uniwell.Scale" },
				{ "8", "sk.tallemex.display.serial.Dsp430" }, { "8", "sk.tallemex.display.serial.Vfd220" } };
		for (String[] device : devices) {
			// Every device type in the bean is set to the same class, so the button pressed next
			// opens that class's own setup dialog.
			SwingUtilities.invokeAndWait(() -> {
				bean.setBarCodeType(device[1]);
				bean.setBarCodeType1(device[1]);
				bean.setRfidType(device[1]);
				bean.setPaymentTerminalType(device[1]);
				bean.setScaleType(device[1]);
				bean.setScaleType1(device[1]);
				bean.setDisplayType(device[1]);
			});
			SwingUtilities.invokeLater(details.get(Integer.parseInt(device[0]))::doClick);
			// The first showing dialog other than the general setup is taken as the device's
			// dialog. It must hold no option pane, which would mean a message opened instead of
			// the setup dialog.
			JDialog deviceSetup = waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w != d && w.isShowing())
						return (JDialog) w;
				return null;
			});
			assertTrue(find(deviceSetup, JOptionPane.class, null) == null, device[1]);
			SwingUtilities.invokeAndWait(() -> deviceSetup.setVisible(false));
		}
		// Every device is set back to none before OK, so closing the setup does not try to start
		// the devices just opened.
		SwingUtilities.invokeAndWait(() -> {
			bean.setBarCodeType("none");
			bean.setBarCodeType1("none");
			bean.setRfidType("none");
			bean.setPaymentTerminalType("none");
			bean.setScaleType("none");
			bean.setScaleType1("none");
			bean.setDisplayType("none");
			bean.setParagonFontSize(font + 3);
		});
		type(d, "dialog.general_setup.pos_name", "Bar 2");
		click(d, Localization.getString("general.ok"));
		waitFor(() -> !d.isShowing());
		// The new font size reaches the configuration asynchronously, so it is polled before the
		// setup window is closed.
		waitFor(() -> config.getParagonFontSize() == font + 3);
		SwingUtilities.invokeAndWait(setup::exitDialog);
		SwingUtilities.invokeAndWait(() -> {}); // the window's closed event stores it again
		// The configuration file written when the setup window closes must give back the new font
		// size, and the POS name must be in the database.
		try (java.io.FileInputStream in = new java.io.FileInputStream("configuration/" + helper.setup.Setup.FILE_NAME)) {
			assertEquals(font + 3, helper.setup.Setup.initSetup(in).getParagonFontSize());
		}
		assertEquals("Bar 2", pos.value("select pos_name from public_data.pos_setup where id=?", general.ERPSingleton.getPos().getId()));
	}

	/** Restaurant and camera setup changes are saved to configuration/moneyac.config and read back. */
	@Test
	void restaurantAndCameraSetupSavedAndReadBack() throws Exception {
		helper.setup.Setup config = general.ERPSingleton.getConfig();
		boolean virtual = config.getRestaurantSetup().isVirtualTable();
		SwingUtilities.invokeLater(setup::showRestaurantSetup);
		JDialog d = dialog();
		// Clicking the check box flips the virtual table setting, so the file must hold the
		// opposite of the value read before.
		click(d, Localization.getString("dialog.restaurant_setup.virtual_table"));
		type(d, "dialog.restaurant_setup.graphical_desk_selection_schema", "plan.xml");
		click(d, Localization.getString("general.ok"));
		waitFor(() -> !d.isShowing());

		SwingUtilities.invokeLater(setup::showCameraSetup);
		JDialog c = dialog();
		click(c, Localization.getString("dialog.camera_setup.enabled"));
		type(c, "dialog.camera_setup.ip", "127.0.0.1");
		type(c, "dialog.camera_setup.port", "8080");
		click(c, Localization.getString("general.ok"));
		waitFor(() -> !c.isShowing());

		// Closing the setup window writes configuration/moneyac.config. The empty task waits for
		// the closed event to be handled before the file is read.
		SwingUtilities.invokeAndWait(setup::exitDialog);
		SwingUtilities.invokeAndWait(() -> {});
		helper.setup.Setup read;
		try (java.io.FileInputStream in = new java.io.FileInputStream("configuration/" + helper.setup.Setup.FILE_NAME)) {
			read = helper.setup.Setup.initSetup(in);
		}
		assertEquals(!virtual, read.getRestaurantSetup().isVirtualTable());
		assertEquals("plan.xml", read.getRestaurantSetup().getGraphicDeskSelectionSchema());
		// The camera read back is cast to CameraCWatch, so the file must have stored that camera
		// type with its address and port.
		helper.setup.CameraCWatch camera = (helper.setup.CameraCWatch) read.getCamera();
		assertTrue(camera.isEnabled());
		assertEquals("127.0.0.1", camera.getIp());
		assertEquals("8080", String.valueOf(camera.getPort()));
	}

	/**
	 * The standard screen's setup (ERPSetup): an empty DKP is refused; the POS's DKP and name are
	 * saved with its default payment type and its stores; a deletion that was cancelled is not
	 * saved by a later OK.
	 */
	@Test
	void standardScreenSetup() throws Exception {
		// The standard screen's setup controller is opened on the POS frame; runDialog and
		// okInvoke are posted because the dialog is modal.
		ui.controller.ERPSetupController c = new ui.controller.ERPSetupController(pos.cash.getFrame());
		SwingUtilities.invokeLater(c::runDialog);
		view.ERPSetup d = (view.ERPSetup) dialog();
		// A blank DKP (a single space) must be refused, with the dialog left open.
		SwingUtilities.invokeAndWait(() -> d.setField(0, " "));
		SwingUtilities.invokeLater(c::okInvoke);
		assertEquals(Localization.getString("errorMessage.pos_setup.pos_dkp"), answer(JOptionPane.OK_OPTION));
		assertTrue(d.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			// Field 0 is the DKP and field 2 the POS name; payment type index 0 becomes the
			// default. The POS must then have one store available.
			d.setField(0, "DKP7");
			d.setField(2, "Counter 7");
			c.setDefaultPaymentType(0);
		});
		SwingUtilities.invokeLater(c::okInvoke);
		waitFor(() -> !d.isShowing());
		long id = general.ERPSingleton.getPos().getId();
		assertEquals("DKP7", pos.value("select dkp from public_data.pos_setup where id=?", id));
		assertEquals("Counter 7", pos.value("select pos_name from public_data.pos_setup where id=?", id));
		assertEquals(1, sk.tallemex.pos.data.db.controller.PosSetup.getAvailableWarehouses(id).size());

		// a payment type deleted in a cancelled run is still there after the next run's OK
		String active = "select count(*) from user_codes.payment_type where deleted=" + general.ERPSingleton.getJdbcDatabase().getBooleanValue(false);
		// The number of active payment types is taken before the deletion, which is then
		// cancelled.
		Object payments = pos.value(active);
		SwingUtilities.invokeLater(c::runDialog);
		view.ERPSetup cancelled = (view.ERPSetup) dialog();
		SwingUtilities.invokeAndWait(() -> c.deletePaymentType(0));
		SwingUtilities.invokeLater(c::cancelInvoke);
		waitFor(() -> !cancelled.isShowing());
		SwingUtilities.invokeLater(c::runDialog);
		view.ERPSetup saved = (view.ERPSetup) dialog();
		// OK in a later run must not save the deletion made in the cancelled run, so the count
		// must match.
		SwingUtilities.invokeLater(c::okInvoke);
		waitFor(() -> !saved.isShowing());
		assertEquals(payments, pos.value(active));
	}

	/**
	 * Depth-first in component order, so the detail buttons come in layout order and their indexes
	 * stay fixed.
	 */
	static void collect(Container c, String text, java.util.List<AbstractButton> found) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				found.add((AbstractButton) x);
			if (x instanceof Container)
				collect((Container) x, text, found);
		}
	}

	/**
	 * Looks only at the items directly in each top-level menu, not in submenus. A missing bar
	 * gives null, so waitFor keeps polling.
	 */
	static javax.swing.JMenuItem findItem(javax.swing.JMenuBar bar, String text) {
		if (bar == null)
			return null;
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText()))
					return (javax.swing.JMenuItem) c;
		return null;
	}


	// ---- driving the windows

	/** Runs a show method of the setup controller and returns the list frame it opened. */
	<T extends JInternalFrame> T show(Runnable show, Class<T> type) throws Exception {
		// Shows the list, then takes the first frame of that type found in the setup frame; a
		// missing frame fails with the type's name.
		SwingUtilities.invokeAndWait(show);
		T frame = find(setup.getFrame(), type, null);
		assertNotNull(frame, type.getName());
		return frame;
	}

	/** Fires an action of the list's key bindings (ADD, EDIT, REMOVE) as its key does; a modal dialog may follow. */
	static void act(JInternalFrame list, String action) {
		// The action is called with a null event, posted because ADD, EDIT and REMOVE can open
		// modal dialogs.
		SwingUtilities.invokeLater(() -> list.getActionMap().get(action).actionPerformed(null));
	}

	/** The newest modal dialog that is showing, apart from option panes. */
	static JDialog dialog() throws Exception {
		// Polls Window.getWindows through waitFor, about 10 seconds, skipping dialogs that hold an
		// option pane, so a message box is left for answer.
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class, null) == null)
					return (JDialog) w;
			return null;
		});
	}

	/** Answers the option pane that is showing; returns its message. */
	static Object answer(int option) throws Exception {
		// Reads the message before answering, since setValue closes the pane. It then waits until
		// the pane is hidden, so the next answer cannot find the same pane.
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find((JDialog) w, JOptionPane.class, null);
					if (p != null)
						return p;
				}
			return null;
		});
		Object message = pane.getMessage();
		SwingUtilities.invokeLater(() -> pane.setValue(option));
		waitFor(() -> !pane.isShowing());
		return message;
	}

	/** Types into the field the label of the key stands beside. */
	static void type(Container c, String labelKey, String text) throws Exception {
		// The label key is localized and the field beside it found on the event thread. The field
		// must be a text component; its text is set directly, with no key events.
		String label = Localization.getString(labelKey);
		SwingUtilities.invokeAndWait(() -> {
			Component field = beside(c, label);
			assertNotNull(field, label);
			((JTextComponent) field).setText(text);
		});
	}

	/**
	 * Returns the component right after the JLabel with exactly this text in the same container,
	 * searching depth-first. A label that is the last child of its container matches nothing.
	 */
	static Component beside(Container c, String label) {
		Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof JLabel && label.equals(((JLabel) all[i]).getText()) && i + 1 < all.length)
				return all[i + 1];
			if (all[i] instanceof Container) {
				Component f = beside((Container) all[i], label);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** F2, as the detail dialogs submit. */
	static void submit(JDialog d) {
		// Runs the root pane's actionF2 action with a null event. It is posted because a submit
		// may show a refusal message or close a modal dialog.
		SwingUtilities.invokeLater(() -> d.getRootPane().getActionMap().get("actionF2").actionPerformed(null));
	}

	/**
	 * Fails at once if no button has the text; the click is posted because it may open or close a
	 * modal window.
	 */
	static void click(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, text);
		assertNotNull(b, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * With text null, the first component of the type matches; otherwise only a button with
	 * exactly that text does. The search is depth-first in component order.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && (text == null || (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))))
				return type.cast(x);
			if (x instanceof Container) {
				T found = find((Container) x, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The query must return a number, such as a count(*).
	 */
	static long count(String sql) throws Exception {
		return ((Number) pos.value(sql)).longValue();
	}

	/**
	 * Calls the condition up to 200 times at 50 ms, about 10 seconds. null and Boolean.FALSE mean
	 * not yet; any other value, TRUE or a found object, is returned. An exception from the
	 * condition ends the wait at once, and a timeout throws an AssertionError.
	 */
	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 200; i++) {
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
