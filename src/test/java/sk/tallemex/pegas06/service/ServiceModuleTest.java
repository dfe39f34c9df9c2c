package sk.tallemex.pegas06.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.pegas06.service.old.ServiceFrame;

/**
 * The older service program finds the Pegas06 among the serial ports and, on its button, has the
 * printer check the CRC of the electronic journal.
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

	/** The service program as ServiceModule.main starts it, then its CRC button pressed. */
	static class Crc {
		public static void main(String[] args) throws Exception {
			// main returns once the printer is found and its bean is set
			ServiceModule.main(args);
			ServiceFrame frame = null;
			for (int i = 0; i < 300 && (frame == null || frame.getServiceBean() == null || !frame.getServiceBean().isFmKnown()); i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (window instanceof ServiceFrame && window.isShowing()) {
						frame = (ServiceFrame) window;
					}
				}
			}
			JButton crc = (JButton) find(frame, c -> c instanceof JButton && "Over CRC pre ELJ".equals(((JButton) c).getText()));
			SwingUtilities.invokeAndWait(crc::doClick);
			for (int i = 0; i < 100 && frame.getServiceBean().isWorking(); i++) {
				Thread.sleep(100);
			}
			System.out.println("working " + frame.getServiceBean().isWorking());
			System.exit(0);
		}

		private static Component find(Container container, Predicate<Component> wanted) {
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
