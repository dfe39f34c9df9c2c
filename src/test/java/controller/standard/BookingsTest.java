package controller.standard;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;

import sk.tallemex.math.Number;

/** Booking, reservation and deposit on the standard screen, through their selection dialogs, then paid in cash. */
class BookingsTest {

	/** Option panes the POS shows, answered with OK (an input pane with the next of the given inputs). */
	private static List<String> answerPanes(List<String> inputs) {
		List<String> shown = Collections.synchronizedList(new ArrayList<>());
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						shown.add(String.valueOf(pane.getMessage()));
						String input = pane.getWantsInput() && !inputs.isEmpty() ? inputs.remove(0) : null;
						SwingUtilities.invokeLater(() -> {
							if (input != null)
								pane.setInputValue(input);
							pane.setValue(pane.getOptions() == null ? JOptionPane.OK_OPTION : pane.getOptions()[0]);
							w.dispose();
						});
					}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return shown;
	}

	/** Waits for a dialog of the class to show, then gives the controller that shows it. */
	private static <T> T awaitDialog(Class<?> dialog, java.util.function.Supplier<T> controller) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (dialog.isInstance(w) && w.isShowing())
					return controller.get();
			Thread.sleep(100);
		}
		throw new AssertionError(dialog + " not shown");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Window> T showing(Class<T> dialog) {
		for (Window w : Window.getWindows())
			if (dialog.isInstance(w) && w.isShowing())
				return (T) w;
		return null;
	}

	@Test
	void sellsBookingAndReservationWithDepositAndPays() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			java.lang.reflect.Field confirm = helper.setup.standard.Setup.class.getDeclaredField("showConfirmPaymentDialog");
			confirm.setAccessible(true);
			confirm.set(ERPSingleton.getConfig().getStandardSetup(), false);                  // no payment summary dialog
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			long posId = ERPSingleton.getPos().getId();
			pos.update("insert into user_codes.bussiness_partner (id, pos_id, name) values (900, ?, 'Zakaznik')", posId);
			pos.update("insert into warehouse.booking (id, pos_id, customer_id, booking_id, creation_date, deposit) values (901, ?, 900, 'B1', ?, 0)",
					posId, new java.sql.Date(System.currentTimeMillis()));
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (902, 901, ?, ?, 1.25, 0, 4)", "1", "1");
			pos.update("insert into warehouse.booking_item (id, booking_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (903, 901, ?, ?, 1.00, 0, 2)", "2", "1");
			pos.update("insert into warehouse.reservation (id, pos_id, customer_id, reservation_id, deposit) values (904, ?, 900, 'R1', 0)", posId);
			pos.update("insert into warehouse.reservation_item (id, reservation_id, commodity_code, warehouse_code, price_without_vat, amount_blocked, amount) values (905, 904, ?, ?, 2.50, 0, 3)", "1", "1");
			List<String> inputs = Collections.synchronizedList(new ArrayList<>(List.of("x5", "5")));
			List<String> shown = answerPanes(inputs);

			// booking: 3 of 4 rolls and 2 milks as one group item
			Future<Boolean> booking = pos.commandInBackground(24, null, null);
			ui.controller.ERPSelectBookingController select = awaitDialog(view.ERPSelectBooking.class, cash::getSelectBookingControllerOld);
			SwingUtilities.invokeAndWait(() -> {
				select.recordSelected(new Object[] { null, null, null, 901L });
				for (int i = 0; i < 2; i++) {
					select.setUseIt(i, Boolean.TRUE);
					select.setWarehouse(i, "1");
				}
				select.setAmount(0, new Number(5));                                  // more than booked: refused
				select.setAmount(0, new Number(3));
			});
			SwingUtilities.invokeAndWait(select::submitInvoke);                     // no customer person yet: refused
			assertEquals(List.of(Localization.getString("errorMessage.booking_selection.amount_lesser_as_booking"),
					Localization.getString("errorMessage.booking_selection.need_customer_person")), shown);
			SwingUtilities.invokeAndWait(() -> showing(view.ERPSelectBooking.class).setPerson("Jan"));
			SwingUtilities.invokeAndWait(select::submitInvoke);
			assertTrue(booking.get(20, TimeUnit.SECONDS));
			assertEquals(1, cash.getBill().getItemCount());
			assertEquals("6.70", cash.getBill().getTotalPrice().toString(2));             // 3 x 1.25 + 20 %, 2 x 1.00 + 10 %

			// reservation: 2 of the 3 reserved rolls
			Future<Boolean> reservation = pos.commandInBackground(25, null, null);
			ui.controller.ERPSelectReservationController reserved = awaitDialog(view.ERPSelectReservation.class, cash::getSelectReservationControllerOld);
			SwingUtilities.invokeAndWait(() -> {
				reserved.recordSelected(new Object[] { null, null, null, null, 904L });
				reserved.setUseIt(0, Boolean.TRUE);
				reserved.setAmount(0, new Number(2));
			});
			SwingUtilities.invokeAndWait(reserved::submitInvoke);
			assertTrue(reservation.get(20, TimeUnit.SECONDS));
			assertEquals("12.70", cash.getBill().getTotalPrice().toString(2));            // + 2 x 2.50 + 20 %

			// deposit: a bad amount, then 5
			assertFalse(pos.command(28));
			assertEquals(Localization.getString("errorMessage.deposit_bad_format"), shown.get(shown.size() - 1));
			assertTrue(pos.command(28));
			assertEquals("5.00", cash.getBill().getDeposit().toString(2));

			// paid in cash, the whole amount
			Future<Boolean> paid = pos.commandInBackground(9, 1, null);
			ui.controller.POSCashPaymentController payment = awaitDialog(view.standard.POSCashPayment.class, cash::getCashPaymentController);
			SwingUtilities.invokeAndWait(payment::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);

			assertEquals(List.of(12.7, 5.0, 17.7, 900L, "Jan"), List.of(pos.rows(
					"select total_price_with_vat_without_discount, deposit, total_price_with_vat, customer_id, customer_person from record.bill").get(0)).stream()
					.map(v -> v instanceof Double ? (Object) (Math.round((Double) v * 100) / 100.0) : v).collect(java.util.stream.Collectors.toList()));
			assertEquals(6.7, ((java.lang.Number) pos.value("select unit_price_with_vat from record.bill_item where item_type='GP'")).doubleValue(), 0.001);
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from record.bill_item where parent_item_id is not null")).intValue()); // the booked items, in the group
			assertEquals(List.of("3.0", "2.0", "2.0"), List.of(pos.value("select amount_blocked from warehouse.booking_item where id=902"),
					pos.value("select amount_blocked from warehouse.booking_item where id=903"),
					pos.value("select amount_blocked from warehouse.reservation_item where id=905")).stream().map(String::valueOf)
					.collect(java.util.stream.Collectors.toList()));
			assertEquals(2, ((java.lang.Number) pos.value("select count(*) from synchronization.booking where booking_id=901")).intValue());
			assertEquals(1, ((java.lang.Number) pos.value("select count(*) from synchronization.reservation where reservation_id=904")).intValue());
			assertEquals(17.7, ((java.lang.Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
		}
	}
}
