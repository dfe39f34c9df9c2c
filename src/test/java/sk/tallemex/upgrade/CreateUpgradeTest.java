/*
 * Checks that the -CU path encodes a chosen zip into upgrade.dat beside it. createUpgrade runs on
 * its own thread while the test waits for its file chooser, selects the zip and approves it. The
 * output must differ from the input and must decode back to the same bytes with the positive
 * conversion code.
 */
package sk.tallemex.upgrade;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateUpgradeTest {

	/**
	 * -CU: the user picks a zip in the file chooser and gets upgrade.dat beside it, which the
	 * upgrade task turns back into the zip.
	 */
	@Test
	void createsUpgradeFileFromChosenZip(@TempDir Path dir) throws Exception {
		File zip = dir.resolve("release.zip").toFile();
		// High bytes such as 0xff are included so the round trip is checked on values outside the
		// ASCII range.
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4, 0, (byte) 0xff, (byte) 0xfc, 10 });

		// createUpgrade blocks while its chooser is open, so it runs on a thread the test can wait
		// for.
		Thread program = new Thread(() -> new Controller("sk").createUpgrade());
		program.start();
		JFileChooser chooser = waitForChooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(zip);
			chooser.approveSelection();
		});
		// Waits at most 10 seconds; a thread still alive means createUpgrade never finished.
		program.join(10000);
		assertFalse(program.isAlive());

		File upgrade = dir.resolve("upgrade.dat").toFile();
		assertTrue(upgrade.exists());
		assertFalse(java.util.Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(upgrade.toPath())));
		File decoded = dir.resolve("decoded.zip").toFile();
		sk.tallemex.utils.File.copyfile(upgrade, decoded, Controller.CONVERSION_CODE);
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(decoded.toPath()));
	}

	private static JFileChooser waitForChooser() throws InterruptedException {
		// Polls up to 200 × 50 ms = 10 seconds for a showing dialog that holds a file chooser.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) {
					JFileChooser c = find(((JDialog) w).getContentPane());
					if (c != null)
						return c;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser shown");
	}

	/**
	 * Depth-first search through the container tree; returns null when no chooser is inside.
	 */
	private static JFileChooser find(java.awt.Container c) {
		if (c instanceof JFileChooser)
			return (JFileChooser) c;
		for (java.awt.Component child : c.getComponents())
			if (child instanceof java.awt.Container) {
				JFileChooser f = find((java.awt.Container) child);
				if (f != null)
					return f;
			}
		return null;
	}
}
