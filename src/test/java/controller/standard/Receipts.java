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
 * What the standard-screen job tests share: a receipt-keeping demo FM, answered option panes, shown dialogs, rows as text. A test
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
		answerers.add(t);
		return shown;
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
