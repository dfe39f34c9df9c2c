package sk.tallemex.pos.orderprint;

import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;
import helper.setup.standard.PrintCommodityOrderToWarehouse;
import helper.setup.standard.PrinterSetup;

import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;

import printserver.MultiServer;
import sk.tallemex.stub.rawprinter.RawPrinterStandIn;
import view.standard.POSCashPayment;
import view.standard.POSPaymentRecapitulation;
import view.standard.POSPrintCommodityOrderToWarehouse;

/**
 * On the standard screen with the order to the warehouse switched on, a paid bill's commodities are
 * offered in the warehouse-order dialog; with a printer chosen there the order is stored, the POS's
 * print client sends it to the print server, and the print server prints it on the network printer.
 */
class WarehouseOrderTest {

	@Test
	void aPaidBillsOrderIsPrintedInTheWarehouse() throws Throwable {
		try (RawPrinterStandIn warehouse = new RawPrinterStandIn(9100, null); PosFixture pos = PosFixture.start("standard")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			PrintCommodityOrderToWarehouse order = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse();
			order.setEnabled(true);
			PrinterSetup printer = new PrinterSetup();
			printer.setPrinterId("KITCHEN");
			printer.setPrinterName("Sklad");
			printer.setPrintServerAddress("127.0.0.1");
			printer.setPrintServerPort(4444);
			printer.setWarehouseCode("1");
			order.getPrintersSetup().add(printer);
			// the print server and its client, as ERPSingleton.startThreads starts them
			MultiServer server = new MultiServer();
			printserver.setup.NetworkMiniPrinter network = new printserver.setup.NetworkMiniPrinter();
			network.setPrinterId("KITCHEN");
			network.setPrinterNameAddress("127.0.0.1");
			server.addSetup(network);
			server.start();
			ERPSingleton.startPrintServerClient();
			try {
				pos.command(29, "1", null); pos.command(31, "3", null); assertTrue(pos.command(38));
				Thread answerer = new Thread(() -> answer(printer));
				answerer.setDaemon(true);
				answerer.start();
				pos.command(9, 1, null);                                               // F5: cash, the amount as offered
				answerer.interrupt();

				assertTrue(warehouse.awaitJobs(1, 30000));
				String slip = new String(warehouse.getJobs().get(0), "US-ASCII");
				assertTrue(slip.contains("Sklad"), slip);
				assertTrue(slip.contains("3.0 x 1("), slip);
				assertTrue(slip.contains("Rozok"), slip);
			} finally {
				ERPSingleton.stopThreads();
				server.exit();
			}
		}
	}

	/**
	 * Confirms the payment dialogs, chooses the printer in the warehouse-order dialog and prints,
	 * then closes the paid bill's recapitulation.
	 */
	private static void answer(PrinterSetup printer) {
		Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<>());
		while (!Thread.currentThread().isInterrupted()) {
			for (Window w : Window.getWindows()) {
				if (w instanceof POSPaymentRecapitulation && w.isShowing() && handled.stream().anyMatch(POSPrintCommodityOrderToWarehouse.class::isInstance)
						&& handled.add(null))
					SwingUtilities.invokeLater(() -> ((JButton) field(w, "buttonClose")).doClick());
				if (!w.isShowing() || !(w instanceof JDialog) || !handled.add(w))
					continue;
				SwingUtilities.invokeLater(() -> {
					if (w instanceof POSPrintCommodityOrderToWarehouse)
						((JXTable) field(w, "items")).getModel().setValueAt(printer, 0, 0);
					if (w instanceof POSCashPayment || w instanceof POSPaymentRecapitulation || w instanceof POSPrintCommodityOrderToWarehouse)
						((JButton) field(w, "buttonOk")).doClick();
					else
						w.dispose();
				});
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
