package controller.standard;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import localization.Localization;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.Test;

import view.standard.POSCashPayment;
import view.standard.POSPaymentRecapitulation;

/**
 * The delivery note on the standard (PC) screen: a customer picked in Select customer, a bill paid
 * in cash, the POS set to offer the delivery note, the question answered yes, and the note of the
 * bill shown from its template.
 */
class DeliveryNoteTest {

	@Test
	void paidBillGetsItsDeliveryNote() throws Throwable {
		try (AutoCloseable templates = Receipts.templates(); PosFixture pos = PosFixture.start("standard")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			ERPSingleton.getPos().setPrintShipmentOrder(true);
			pos.command(29, "1", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			sk.tallemex.pos.data.dao.BussinessPartner customer = new sk.tallemex.pos.data.dao.BussinessPartner();
			customer.setPosId(ERPSingleton.getPos().getId());
			customer.setCode("K1");
			customer.setIcoPartner("11223344");
			customer.setName("Kovac Bistro");
			customer.setCustomer(true);
			customer.save();
			selectCustomer(pos, "xyz", 0);                                           // no such customer: OK picks none
			assertTrue(pos.cash.getBill().getCustomer() == null || !"K1".equals(pos.cash.getBill().getCustomer().getCode()));
			selectCustomer(pos, "kov", 1);
			assertEquals("K1", pos.cash.getBill().getCustomer().getCode());

			List<String> shown = new ArrayList<>();
			List<List<String>> notes = new ArrayList<>();
			Thread answerer = new Thread(() -> answer(shown, notes));
			answerer.setDaemon(true);
			answerer.start();
			pos.command(9, 1, null);                                               // F5: cash, the amount as offered
			answerer.interrupt();

			assertEquals(7.5, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			assertEquals(customer.getId().longValue(), ((Number) pos.value("select customer_id from record.bill")).longValue());
			assertEquals(1, ((Number) pos.value("select count(*) from synchronization.paragon")).intValue());
			assertTrue(shown.contains(Localization.getString("main_frame.print_shipment_order")), shown.toString());
			assertEquals(1, notes.size(), shown.toString());
			List<String> texts = notes.get(0);
			assertTrue(texts.contains("Rozok"), texts.toString());
			assertTrue(texts.contains("Mlieko"), texts.toString());
			assertTrue(texts.contains("6.00") || texts.contains("6,00"), texts.toString());  // 3 x 2.00
			assertTrue(texts.contains("7.50") || texts.contains("7,50"), texts.toString());  // the bill's total
		}
	}

	/** Select customer (command 5): the name typed in its filter, the rows it lists awaited, the first picked with OK. */
	private static void selectCustomer(PosFixture pos, String name, int rows) throws Exception {
		java.util.concurrent.Future<Boolean> done = pos.commandInBackground(5, null, null);
		view.ERPSelectOdberatel dialog = Receipts.await(view.ERPSelectOdberatel.class);
		javax.swing.JTextField filter = Receipts.field(dialog, "customerName", javax.swing.JTextField.class);
		javax.swing.JTable table = Receipts.field(dialog, "customerTable", javax.swing.JTable.class);
		javax.swing.JButton ok = Receipts.field(dialog, "buttonOk", javax.swing.JButton.class);
		SwingUtilities.invokeAndWait(() -> filter.setText(name));
		for (int i = 0; i < 50 && table.getRowCount() != rows; i++)                    // the list loads on its own thread
			Thread.sleep(100);
		assertEquals(rows, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			if (table.getRowCount() > 0)
				table.setRowSelectionInterval(0, 0);
			ok.doClick();
			if (dialog.isShowing())
				dialog.dispose();                                                     // nothing picked: the user closes it
		});
		done.get(20, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * Confirms the cash payment and its recapitulation, answers yes to questions and keeps the
	 * report a viewer dialog shows, then closes it; each dialog once, acting on the EDT without
	 * waiting, as the payment runs there in nested modal loops.
	 */
	private static void answer(List<String> shown, List<List<String>> notes) {
		java.util.Set<Window> handled = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		while (!Thread.currentThread().isInterrupted()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof POSPaymentRecapitulation && w.isShowing() && !notes.isEmpty() && handled.add(null)) {
					SwingUtilities.invokeLater(() -> click(w, "buttonClose"));               // the paid bill's recapitulation
					continue;
				}
				if (!w.isShowing() || !(w instanceof JDialog) || handled.contains(w))
					continue;
				JDialog d = (JDialog) w;
				if (d instanceof POSCashPayment || d instanceof POSPaymentRecapitulation) {
					handled.add(d);
					SwingUtilities.invokeLater(() -> click(d, "buttonOk"));
					continue;
				}
				Component first = d.getContentPane().getComponentCount() > 0 ? d.getContentPane().getComponent(0) : null;
				if (first instanceof JOptionPane) {
					handled.add(d);
					shown.add(String.valueOf(((JOptionPane) first).getMessage()));
					SwingUtilities.invokeLater(() -> {
						((JOptionPane) first).setValue(Localization.getString("general.yes"));
						d.dispose();
					});
				} else {
					JasperPrint note = Receipts.report(d);
					if (note != null) {
						handled.add(d);
						notes.add(Receipts.texts(note));
						SwingUtilities.invokeLater(d::dispose);
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void click(Window dialog, String button) {
		try {
			java.lang.reflect.Field f = dialog.getClass().getDeclaredField(button);
			f.setAccessible(true);
			((javax.swing.JButton) f.get(dialog)).doClick();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
