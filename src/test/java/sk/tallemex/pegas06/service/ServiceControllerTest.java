package sk.tallemex.pegas06.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.pegas06.service.ui.LoginDialog;
import sk.tallemex.pegas06.service.ui.ServiceLogo;
import sk.tallemex.pegas06.service.ui.ServiceS70;
import sk.tallemex.pegas06.service.ui.ServiceFrameFull;

/**
 * The service program finds the Pegas06 among the serial ports when its window opens, then prints
 * an X report and saves the day's journal, all and its fiscal receipts, to files, as its report and
 * journal panels do; logged in, it sets up the printer as its setting and logo panels do and closes
 * the day.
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
			// the day's fiscal receipts: none
			assertEquals("\r\n", new String(Files.readAllBytes(new File(dir, "journal.txt.U").toPath()), "Cp852"));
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

			// the result icons, in the program's folder
			new File(dir, "img").mkdirs();
			for (String icon : new String[] { "success.png", "fail.png" }) {
				Files.copy(new File("006_sk/img", icon).toPath(), new File(dir, "img/" + icon).toPath());
			}

			String out = line.run(dir, Jobs.class.getName(), "Pegas006", new File(dir, "logo.bmp").getPath());

			assertTrue(out.contains("wrong refused true admin true header true vat true D;5;0.00;0.00;0.00 payments true "
					+ "header read PREDAJNA U MOSTA logo shown true Z true elj true"), out);
			List<String> frames = line.getPrinter().getFrames();
			assertTrue(frames.contains("B7 wrong|wrong"), frames.toString());
			assertTrue(frames.contains("B7 Pegas006|Pegas006"), frames.toString());
			assertTrue(frames.contains("BC Pegas006|1|PREDAJNA U MOSTA"), frames.toString());
			assertTrue(frames.contains("B8 Stravenky|2|0.50|1"), frames.toString());
			assertTrue(frames.contains("D1 1|000000000000"), frames.toString());
			assertTrue(frames.contains("F3 "), frames.toString());
			// the logo by columns of 8 dots (2 bytes wide, 1 band high): its dark left half printed
			assertArrayEquals(new byte[] { 2, 0, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 },
					line.getPrinter().getReceivedBlocks());
			assertEquals("Z REPORT 1", line.getPrinter().getTape());
			assertTrue(frames.contains("B6 Pegas006|100|2"), frames.toString());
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
		boolean journal = controller.saveJournalToFile('A', 0, args[0], listener)
				&& controller.saveJournalToFile('U', 0, args[0] + ".U", listener);
		System.out.println("connected " + controller.getFmPortName() + " X " + report + " journal " + journal + " in "
				+ ((java.awt.Frame) controller.panel).getTitle());
		System.exit(0);
	}

	/**
	 * The service program, its login dialog answered with a wrong password, then with args[0], then
	 * the calls of the setting panel (header, VAT D, the name of payment 2) and the header read back
	 * as the panel loads it, the logo panel (the path args[1] typed, sent to the NV memory, its
	 * result icon shown), the report panel (daily Z1), the journal panel (ELJ init), then a printer
	 * chosen on the S70 panel and all settings installed.
	 */
	static class Jobs {
		public static void main(String[] args) throws Exception {
			ServiceController controller = start();
			FmCommunicationListener listener = controller.getFmCommunicationListener();
			Thread typist = new Thread(() -> {
				try {
					for (String password : new String[] { "wrong", args[0] }) {
						Pegas06Line.waitFor(() -> loginDialog() != null);
						LoginDialog dialog = loginDialog();
						SwingUtilities.invokeAndWait(() -> {
							((JPasswordField) find(dialog, JPasswordField.class::isInstance)).setText(password);
							((JButton) find(dialog, JButton.class::isInstance)).doClick();
						});
						Pegas06Line.waitFor(() -> loginDialog() == null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			typist.start();
			controller.login();
			boolean refused = !controller.isAdmin();
			controller.login();

			boolean header = controller.setHeader("PREDAJNA U MOSTA", "Hlavna 1", "Kosice", "", "", "", "_", listener);
			StringBuilder vatD = new StringBuilder();
			boolean vat = controller.setVat('D', "5", true, listener) && controller.getVariable("124", vatD, listener);
			ServicePayment payment = controller.getBean().getPayments().get(1);
			payment.setPaymentName("Stravenky");
			payment.setMinCoin(0.5f);
			payment.setOverpay(false);
			boolean payments = controller.setPayments(listener);
			StringBuilder headerRead = new StringBuilder();
			controller.getVariable("F31", headerRead, listener);

			ServiceLogo panel = (ServiceLogo) find((Container) controller.panel.getComponent(), ServiceLogo.class::isInstance);
			JTextField path = (JTextField) find(panel, JTextField.class::isInstance);
			SwingUtilities.invokeAndWait(() -> {
				path.setText(args[1]);
				// the user moves on to the button: the field's focus listeners hear it
				for (FocusListener focus : path.getFocusListeners()) {
					focus.focusLost(new FocusEvent(path, FocusEvent.FOCUS_LOST));
				}
			});
			String nv = Localization.getString("service.item.logo.setup_nv");
			SwingUtilities.invokeLater(((JButton) find(panel, c -> c instanceof JButton && nv.equals(((JButton) c).getText())))::doClick);
			Pegas06Line.waitFor(() -> find(panel, c -> c instanceof JLabel && ((JLabel) c).getIcon() != null) != null);
			Icon icon = ((JLabel) find(panel, c -> c instanceof JLabel && ((JLabel) c).getIcon() != null)).getIcon();
			boolean logo = icon == Constant.ICON_SUCCESS && icon.getIconWidth() == 16;
			boolean z = controller.printReport('Z', 1, listener);
			boolean elj = controller.initElj(listener);
			// printer "100-FT B.SRP150" at speed 2 chosen on the S70 panel, then all settings installed
			ServiceS70 s70 = (ServiceS70) find((Container) controller.panel.getComponent(), ServiceS70.class::isInstance);
			SwingUtilities.invokeAndWait(() -> {
				((JComboBox<?>) find(s70, c -> c instanceof JComboBox && ((JComboBox<?>) c).getItemCount() == Constant.PRINTERS.length)).setSelectedIndex(36);
				((JComboBox<?>) find(s70, c -> c instanceof JComboBox && "0-9600Bd".equals(((JComboBox<?>) c).getItemAt(0)))).setSelectedIndex(2);
			});
			controller.installFm();
			System.out.println("wrong refused " + refused + " admin " + controller.isAdmin() + " header " + header + " vat " + vat
					+ " " + vatD.toString().trim() + " payments " + payments + " header read " + headerRead.toString().trim().split(";")[1]
					+ " logo shown " + logo + " Z " + z + " elj " + elj);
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

		static Component find(Container container, Predicate<Component> wanted) {
			for (Component component : container.getComponents()) {
				if (wanted.test(component)) {
					return component;
				}
				if (component instanceof Container) {
					Component found = find((Container) component, wanted);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
