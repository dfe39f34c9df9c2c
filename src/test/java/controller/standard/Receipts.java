package controller.standard;

import general.ERPSingleton;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;

/**
 * What the standard-screen tests share: a receipt-keeping demo FM, answered option panes, shown dialogs, rows as text. A test
 * class that answers panes is extended with this class (@ExtendWith), so its answerers stop after each test.
 */
final class Receipts implements AfterEachCallback {

	private static final List<Thread> answerers = new ArrayList<>();

	private Receipts() {
	}

	@Override
	public void afterEach(ExtensionContext context) {
		answerers.forEach(Thread::interrupt);                                               // a test's answerer leaves the next test's panes alone
		answerers.clear();
	}

	/** From now on the demo FM keeps the receipt lines ("sale|return name amount total") and payments ("paid|returned sum") it is handed. */
	static List<String> record() {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		sk.tallemex.fm.FMInterface fm = new sk.tallemex.fm.demo.FMInterface() {
			@Override
			public long itemSale(String code, String name, Number stock, Number unit, Number amount, Number total, Number vat, String u) {
				lines.add("sale " + name + " " + amount.toString(0) + " " + total.toString(2));
				return getOkStatus();
			}

			@Override
			public long itemReturn(String code, String name, Number stock, Number unit, Number amount, Number total, Number vat, String u) {
				lines.add("return " + name + " " + amount.toString(0) + " " + total.toString(2));
				return getOkStatus();
			}

			@Override
			public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer,
					StringBuilder elj) {
				for (Payment p : payments)
					lines.add("paid " + p.getPayment().toString(2));
				if (returnPayment != null)
					lines.add("returned " + returnPayment.getPayment().toString(2));
				return getOkStatus();
			}
		};
		fm.setCurrencyCode(" Sk");
		ERPSingleton.setFM(fm);
		return lines;
	}

	/** Option panes the POS shows, answered OK (yes, or the first option), an input pane with the next of the given inputs; the messages shown are kept. */
	static List<String> answerPanes(List<String> inputs) {
		List<String> shown = Collections.synchronizedList(new ArrayList<>());
		poll(() -> {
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
		});
		return shown;
	}

	/** From now on the reports the POS previews in a JasperReports viewer dialog are kept as the texts of their first page, and each viewer closed. */
	static List<List<String>> reports() {
		List<List<String>> reports = Collections.synchronizedList(new ArrayList<>());
		java.util.Set<Window> seen = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		poll(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !seen.contains(w)) {
					net.sf.jasperreports.engine.JasperPrint report = report((JDialog) w);
					if (report != null) {
						seen.add(w);
						reports.add(texts(report));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
		});
		return reports;
	}

	/** Runs the scan every 100 ms in a daemon answerer until the test ends. */
	private static void poll(Runnable scan) {
		Thread t = new Thread(() -> {
			while (true) {
				scan.run();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		answerers.add(t);
	}

	/** The report a viewer dialog shows, null for another dialog. */
	static net.sf.jasperreports.engine.JasperPrint report(JDialog dialog) {
		net.sf.jasperreports.swing.JRViewer viewer = find(dialog.getContentPane());
		if (viewer == null)
			return null;
		try {
			java.lang.reflect.Field f = net.sf.jasperreports.swing.JRViewer.class.getDeclaredField("viewerContext");
			f.setAccessible(true);
			return ((net.sf.jasperreports.swing.JRViewerController) f.get(viewer)).getJasperPrint();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static net.sf.jasperreports.swing.JRViewer find(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof net.sf.jasperreports.swing.JRViewer)
				return (net.sf.jasperreports.swing.JRViewer) child;
			if (child instanceof java.awt.Container) {
				net.sf.jasperreports.swing.JRViewer v = find((java.awt.Container) child);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** The texts of a report's pages. */
	static List<String> texts(net.sf.jasperreports.engine.JasperPrint report) {
		List<String> texts = new ArrayList<>();
		for (net.sf.jasperreports.engine.JRPrintPage page : report.getPages())
			for (net.sf.jasperreports.engine.JRPrintElement e : page.getElements())
				if (e instanceof net.sf.jasperreports.engine.JRPrintText)
					texts.add(((net.sf.jasperreports.engine.JRPrintText) e).getFullText());
				else if (e instanceof net.sf.jasperreports.engine.JRPrintFrame)               // the rows of a list
					for (net.sf.jasperreports.engine.JRPrintElement in : ((net.sf.jasperreports.engine.JRPrintFrame) e).getElements())
						if (in instanceof net.sf.jasperreports.engine.JRPrintText)
							texts.add(((net.sf.jasperreports.engine.JRPrintText) in).getFullText());
		return texts;
	}

	/** The shipped templates copied to the working folder, where the POS reads them (it runs in 001_sk); removed again on close. */
	static AutoCloseable templates() throws Exception {
		java.nio.file.Path templates = java.nio.file.Path.of("print_templates");
		if (java.nio.file.Files.exists(templates))
			return () -> {
			};
		sk.tallemex.utils.File.copyDirectory(new java.io.File("001_sk/print_templates"), templates.toFile());
		return () -> {
			try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(templates)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		};
	}

	/**
	 * The day's Z with the payment summary the POS prints with it, from the shipped templates: the reports it previews. The POS's
	 * last message is its question before the closure, so no error followed.
	 */
	static List<List<String>> dailyClosure(general.PosFixture pos, List<String> shown) throws Throwable {
		ERPSingleton.getPos().setPrintPaymentSummaryWithDailyClosure(true);
		List<List<String>> reports = reports();
		try (AutoCloseable templates = templates()) {
			org.junit.jupiter.api.Assertions.assertTrue(pos.command(14, 1, null));
		}
		org.junit.jupiter.api.Assertions.assertEquals(localization.Localization.getString("main_frame.realy_do_daily_closure"), shown.get(shown.size() - 1));
		return reports;
	}

	/** Waits for a dialog of the class to show and gives it. */
	@SuppressWarnings("unchecked")
	static <T extends Window> T await(Class<T> dialog) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (dialog.isInstance(w) && w.isShowing())
					return (T) w;
			Thread.sleep(100);
		}
		throw new AssertionError(dialog + " not shown");
	}

	/** A private field of a dialog (its table or button), as the user reaches it. */
	static <T> T field(Object owner, String name, Class<T> type) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(owner));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The payment goes without its summary dialog. */
	static void noPaymentSummary() throws Exception {
		java.lang.reflect.Field confirm = helper.setup.standard.Setup.class.getDeclaredField("showConfirmPaymentDialog");
		confirm.setAccessible(true);
		confirm.set(ERPSingleton.getConfig().getStandardSetup(), false);
	}

	/** Rows as their values joined by spaces. */
	static List<String> strings(List<Object[]> rows) {
		List<String> out = new ArrayList<>();
		for (Object[] r : rows)
			out.add(java.util.Arrays.stream(r).map(String::valueOf).collect(java.util.stream.Collectors.joining(" ")));
		return out;
	}
}
