package sk.tallemex.pegas06.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.solnevik.fm.util.FileUtil;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.pegas06.service.ui.LoginDialog;
import sk.tallemex.pegas06.service.ui.ServiceFrameFull;

/**
 * The service program finds the Pegas06 among the serial ports when its window opens, then prints
 * an X report and saves the journal to a file, as its report and journal panels do; logged in, it
 * sets up the printer as its setting and logo panels do and closes the day.
 */
class ServiceControllerTest {

	@TempDir
	File dir;

	@Test
	void findsThePrinterThenPrintsAReportAndSavesTheJournal() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			line.getPrinter().setVariable("F11", "0;1;1;1;7;0;0;219");

			String out = line.run(dir, ServiceControllerTest.class.getName(), "journal.txt");

			assertTrue(out.contains("connected " + line.getPort() + " X true journal true in FM service [" + line.getPort() + "]"), out);
			assertEquals("X REPORT 0", line.getPrinter().getTape());
			assertEquals("X REPORT 0\r\n", new String(Files.readAllBytes(new File(dir, "journal.txt").toPath()), "Cp852"));
		}
	}

	@Test
	void thePosStartsTheServiceProgramWhichFindsThePrinter() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			line.start(dir, "general.startup", "-pegasservice", "-small");

			assertTrue(Pegas06Line.waitFor(() -> line.getPrinter().getFrames().contains("92 F11")), Pegas06Line.output(dir));
		}
	}

	@Test
	void loggedInSetsUpThePrinterThenClosesTheDayAndInitialisesTheJournal() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			BufferedImage logo = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY);
			logo.getGraphics().fillRect(8, 0, 8, 8);
			ImageIO.write(logo, "bmp", new File(dir, "logo.bmp"));

			String out = line.run(dir, Jobs.class.getName(), "servis", new File(dir, "logo.bmp").getPath());

			assertTrue(out.contains("admin true header true vat true D;5;0 payments true logo true Z true elj true"), out);
			List<String> frames = line.getPrinter().getFrames();
			assertTrue(frames.contains("B7 servis|servis"), frames.toString());
			assertTrue(frames.contains("BC servis|1|PREDAJNA U MOSTA"), frames.toString());
			assertTrue(frames.contains("B8 Stravenky|2|0.50|1"), frames.toString());
			assertTrue(frames.contains("D1 1|000000000000"), frames.toString());
			assertTrue(frames.contains("F3 "), frames.toString());
			// the logo by columns of 8 dots (2 bytes wide, 1 band high): its dark left half printed
			assertArrayEquals(new byte[] { 2, 0, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 },
					line.getPrinter().getReceivedBlocks());
			assertEquals("Z REPORT 1", line.getPrinter().getTape());
		}
	}

	/** The service program as ServiceController.main starts it, once it has found the printer. */
	static ServiceController start() throws Exception {
		Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", new Locale("sk")));
		ServiceController controller = new ServiceController(false, null, null);
		controller.panel = new ServiceFrameFull(controller);
		controller.panel.setVisible(true);
		for (int i = 0; i < 300 && !controller.isConnected(); i++) {
			Thread.sleep(100);
		}
		return controller;
	}

	/** The service program, then the report and journal panels' calls. */
	public static void main(String[] args) throws Exception {
		ServiceController controller = start();
		FmCommunicationListener listener = controller.getFmCommunicationListener();
		boolean report = controller.printReport('X', 0, listener);
		boolean journal = controller.saveJournalToFile('A', 0, args[0], listener);
		System.out.println("connected " + controller.getFmPortName() + " X " + report + " journal " + journal + " in "
				+ ((java.awt.Frame) controller.panel).getTitle());
		System.exit(0);
	}

	/**
	 * The service program, its login dialog answered with args[0], then the calls of the setting
	 * panel (header, VAT D, the name of payment 2), the logo panel (args[1] to the NV memory), the
	 * report panel (daily Z1) and the journal panel (ELJ init).
	 */
	static class Jobs {
		public static void main(String[] args) throws Exception {
			ServiceController controller = start();
			FmCommunicationListener listener = controller.getFmCommunicationListener();
			Thread typist = new Thread(() -> {
				try {
					Pegas06Line.waitFor(() -> loginDialog() != null);
					LoginDialog dialog = loginDialog();
					SwingUtilities.invokeAndWait(() -> {
						((JPasswordField) find(dialog, JPasswordField.class)).setText(args[0]);
						((JButton) find(dialog, JButton.class)).doClick();
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			typist.start();
			controller.login();

			boolean header = controller.setHeader("PREDAJNA U MOSTA", "Hlavna 1", "Kosice", "", "", "", "_", listener);
			StringBuilder vatD = new StringBuilder();
			boolean vat = controller.setVat('D', "5", true, listener) && controller.getVariable("124", vatD, listener);
			ServicePayment payment = (ServicePayment) controller.getBean().getPayments().get(1);
			payment.setPaymentName("Stravenky");
			payment.setMinCoin(0.5f);
			payment.setOverpay(false);
			boolean payments = controller.setPayments(listener);
			boolean logo = controller.prepareGraphicHeader(1, FileUtil.getBytesFromFile(new File(args[1])), listener)
					&& controller.loadGHNV(1, 0, 0, 0, 0, 0, 0, listener);
			boolean z = controller.printReport('Z', 1, listener);
			boolean elj = controller.initElj(listener);
			System.out.println("admin " + controller.isAdmin() + " header " + header + " vat " + vat + " "
					+ vatD.toString().trim() + " payments " + payments + " logo " + logo + " Z " + z + " elj " + elj);
			System.exit(0);
		}

		private static LoginDialog loginDialog() {
			for (Window window : Window.getWindows()) {
				if (window instanceof LoginDialog && window.isShowing()) {
					return (LoginDialog) window;
				}
			}
			return null;
		}

		private static Component find(Container container, Class<?> type) {
			for (Component component : container.getComponents()) {
				if (type.isInstance(component)) {
					return component;
				}
				if (component instanceof Container) {
					Component found = find((Container) component, type);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
