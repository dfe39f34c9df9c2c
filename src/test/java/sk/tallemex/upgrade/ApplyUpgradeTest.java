/*
 * Runs the upgrade manager end to end in a child process and checks what it does to the working
 * folder. Each test builds a zip with a new readme, version data and a change log, encodes it into
 * upgrade.dat and writes an ini giving the installed version and licence validity. The nested User
 * class drives the window, presses the upgrade button and prints the window's text. The tests then
 * check the readme and that text. A good upgrade replaces the readme and shows the change log. A
 * release dated after the licence ends, or an older version, leaves "installed" in place and shows
 * the matching error text.
 */
package sk.tallemex.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The normal start: the upgrade manager gets the ini file written by the POS, the user enters the
 * upgrade file and presses the upgrade button; the upgrade is copied into the working folder.
 * The program runs in its own process, since the working folder is where it writes.
 */
class ApplyUpgradeTest {

	/**
	 * The Slovak bundle supplies both the button captions used to find controls and the error
	 * texts expected in the output.
	 */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("UpgradeManager", new Locale("sk"));

	@Test
	void appliesUpgradeToWorkingFolder(@TempDir Path dir) throws Exception {
		String out = runUpgrade(dir, "1.2.3.4", "01.12.2026", "1.2.3.0", "31.12.2026");
		assertEquals("new 1.2.3.4", read(dir.resolve("work/readme.txt")));
		assertTrue(out.contains("Changes in 1.2.3.4"), out);
	}

	@Test
	void refusesUpgradeReleasedAfterLicenceValidity(@TempDir Path dir) throws Exception {
		// Released 15.01.2027, after the licence ends on 31.12.2026, so the upgrade must be
		// refused.
		String out = runUpgrade(dir, "1.2.3.4", "15.01.2027", "1.2.3.0", "31.12.2026");
		assertEquals("installed", read(dir.resolve("work/readme.txt")));
		assertTrue(out.contains(TEXTS.getString("errorMessage.license.upgrade_time_expire")), out);
	}

	@Test
	void refusesOlderVersion(@TempDir Path dir) throws Exception {
		String out = runUpgrade(dir, "1.2.2.9", "01.12.2026", "1.2.3.0", "31.12.2026");
		assertEquals("installed", read(dir.resolve("work/readme.txt")));
		assertTrue(out.contains(TEXTS.getString("errorMessage.upgrade_is_older_version")), out);
	}

	/**
	 * Builds the upgrade and the ini inside dir, runs the manager with work as its current folder,
	 * and returns everything it printed.
	 */
	private static String runUpgrade(Path dir, String version, String releaseDate, String installedVersion,
			String validTo) throws Exception {
		File zip = dir.resolve("release.zip").toFile();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			put(z, "PegasPOS/readme.txt", "new " + version);
			// Version and release date are the fields the refusal tests vary; FullUpgrade=0 is the
			// same in every run.
			put(z, "upgrade.txt", "Version=" + version + "\nReleaseDate=" + releaseDate + "\nFullUpgrade=0\n");
			put(z, "change.log", "Changes in " + version + "\n");
		}
		// Encoded with the negated code; CreateUpgradeTest decodes upgrade.dat with the positive
		// code, so the two signs undo each other.
		File upgrade = dir.resolve("upgrade.dat").toFile();
		// as Controller.createUpgrade makes it
		sk.tallemex.utils.File.copyfile(zip, upgrade, -Controller.CONVERSION_CODE);

		Path work = Files.createDirectories(dir.resolve("work"));
		// The readme starts as "installed", so a refused upgrade is seen as an unchanged file.
		Files.write(work.resolve("readme.txt"), "installed".getBytes(StandardCharsets.UTF_8));
		Path ini = dir.resolve("upgrade.ini");
		Files.write(ini, ("SOFTWARE=PegasPOS\nVALID_TO=" + validTo + "\nVERSION=" + installedVersion + "\n")
				.getBytes(StandardCharsets.UTF_8));

		// The child runs on the same JVM and class path, with its working folder set to work, so
		// the upgrade writes there and not into the test's folder.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), User.class.getName(), ini.toString(), upgrade.toString())
				.directory(work.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot stall on a full pipe while
		// the test waits.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Fails the test if the child has not ended within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	private static void put(ZipOutputStream z, String name, String text) throws Exception {
		z.putNextEntry(new ZipEntry(name));
		z.write(text.getBytes(StandardCharsets.UTF_8));
		z.closeEntry();
	}

	private static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Starts the upgrade manager with -C ini, enters the upgrade file, presses the upgrade button
	 * and prints what the window shows once the task has finished.
	 */
	public static class User {
		public static void main(String[] args) throws Exception {
			// -C points the manager at the ini file; the View frame it opens is then looked up
			// among all frames.
			Controller.main(new String[] { "-C", args[0] });
			View view = null;
			for (Frame f : Frame.getFrames())
				if (f instanceof View)
					view = (View) f;
			final View v = view;
			// The text area is looked up once up front and polled below.
			final JTextArea info = find(v.getContentPane(), JTextArea.class, null);
			// The file name and the click run on the event thread, as Swing requires.
			SwingUtilities.invokeAndWait(() -> {
				find(v.getContentPane(), JTextField.class, null).setText(args[1]);
				find(v.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.do_upgrade")).doClick();
			});
			AbstractButton exit = find(v.getContentPane(), AbstractButton.class, TEXTS.getString("dialog.exit"));
			String error = TEXTS.getString("errorMessage.error") + ":";
			// Polls up to 400 × 50 ms = 20 seconds, until the exit button appears or the error
			// text shows.
			for (int i = 0; i < 400 && !exit.isVisible() && !info.getText().contains(error); i++)
				Thread.sleep(50);
			// Gives the window time to finish writing its text before it is printed.
			Thread.sleep(500);
			System.out.println(info.getText());
			// Exits explicitly because the open Swing window would otherwise keep the process
			// alive.
			System.exit(0);
		}

		/**
		 * Depth-first search for the first component of the type; when text is given, each match
		 * is cast to AbstractButton, so text may be set only when searching for buttons.
		 */
		private static <T extends Component> T find(Container c, Class<T> type, String text) {
			for (Component child : c.getComponents()) {
				if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
					return type.cast(child);
				if (child instanceof Container) {
					T t = find((Container) child, type, text);
					if (t != null)
						return t;
				}
			}
			return null;
		}
	}
}
