package sk.tallemex.pegas06.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.pegas06.service.old.ServiceFrame;
import sk.tallemex.pegas06.service.ui.LoginDialog;
import sk.tallemex.pos.PosProcess;

/**
 * The older service program finds the Pegas06 among the serial ports and, on its button, has the
 * printer check the CRC of the electronic journal, finds it from its menu and sets its header.
 */
class ServiceModuleTest {

	@TempDir
	File dir;

	@Test
	void checksTheJournalCrcAndIsReadyAgain() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			String out = line.run(dir, Crc.class.getName());

			assertTrue(line.getPrinter().getFrames().contains("F5 0"), line.getPrinter().getFrames() + out);
			assertTrue(out.contains("working false"), out);
		}
	}

	@Test
	void findsThePrinterFromItsMenuBeforeItHasABean() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			String out = line.run(dir, Find.class.getName());

			assertTrue(out.contains("found Pegas06 [" + line.getPort() + "/"), out);
		}
	}

	@Test
	void setsTheHeaderWithTheDoubleSizeMarkLeftEmpty() throws Exception {
		try (Pegas06Line line = new Pegas06Line(dir)) {
			String out = line.run(dir, Header.class.getName());

			assertTrue(line.getPrinter().getFrames().contains("BC Pegas006|1|PREDAJNA U MOSTA"), line.getPrinter().getFrames() + out);
		}
	}

	/** The frame as its own main shows it, with no bean yet, then its menu item that finds the printer. */
	static class Find {
		public static void main(String[] args) throws Exception {
			ServiceFrame.main(args);
			ServiceFrame frame = PosProcess.waitFor(ServiceFrame.class);
			SwingUtilities.invokeLater(PosProcess.find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "Vyh\u013eadaj FM")::doClick);
			for (int i = 0; i < 100 && (frame.getServiceBean() == null || frame.getServiceBean().isWorking()); i++) {
				Thread.sleep(100);
			}
			System.out.println("found " + frame.getTitle());
			System.exit(0);
		}
	}

	/** The service program logged in, its header button pressed with the double-size field empty. */
	static class Header {
		public static void main(String[] args) throws Exception {
			ServiceModule.main(args);
			ServiceFrame frame = PosProcess.waitFor(ServiceFrame.class);
			frame.getServiceBean().setHeader1("PREDAJNA U MOSTA");
			frame.getServiceBean().setHeaderDoubleSizeChar("");
			SwingUtilities.invokeLater(PosProcess.find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "Prihl\u00e1senie")::doClick);
			LoginDialog login = PosProcess.waitFor(LoginDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				PosProcess.find(login, JPasswordField.class, null).setText("Sagep");
				PosProcess.find(login, JButton.class, null).doClick();
			});
			Component label = ServiceControllerTest.Jobs.find(frame, c -> c instanceof JLabel && "Hlavi\u010dka".equals(((JLabel) c).getText()));
			JButton header = PosProcess.find(label.getParent(), JButton.class, "Nastav");
			Pegas06Line.waitFor(header::isEnabled);
			SwingUtilities.invokeAndWait(header::doClick);
			for (int i = 0; i < 100 && frame.getServiceBean().isWorking(); i++) {
				Thread.sleep(100);
			}
			System.exit(0);
		}
	}

	/** The service program as ServiceModule.main starts it, then its CRC button pressed. */
	static class Crc {
		public static void main(String[] args) throws Exception {
			// main returns once the printer is found and its bean is set
			ServiceModule.main(args);
			ServiceFrame frame = PosProcess.waitFor(ServiceFrame.class);
			SwingUtilities.invokeAndWait(PosProcess.find(frame, JButton.class, "Over CRC pre ELJ")::doClick);
			for (int i = 0; i < 100 && frame.getServiceBean().isWorking(); i++) {
				Thread.sleep(100);
			}
			System.out.println("working " + frame.getServiceBean().isWorking());
			System.exit(0);
		}
	}
}
