package sk.solnevik.fm.pegas06;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.fm.sw.SwDriversTest;

/**
 * The FM tools on a Pegas06 on a serial line: the setup tool's default configuration, FMUtil on
 * the command line and FmServer printing the command files of its command directory, and the
 * texts of its Configuration dialog.
 */
class FmProgramsTest {

	@TempDir
	File dir;

	private Pegas06Line line;

	@BeforeEach
	void plugIn() throws Exception {
		line = new Pegas06Line(dir);
	}

	@AfterEach
	void unplug() throws Exception {
		line.close();
	}

	@Test
	void setupWritesTheDefaultConfiguration() throws Exception {
		line.run(dir, "sk.solnevik.fm.setup.Setup");

		Setup setup = Setup.loadSetup(new File(dir, Setup.FILE_NAME).getPath());
		Device device = setup.getDevice(1);
		assertEquals("COM1", device.getComPort());
		assertEquals(19200, device.getBaudRate());
		assertEquals("pri", setup.getServer().getCommandFileExtension());
	}

	@Test
	void fmUtilRunsItsCommandsOnThePrinter() throws Exception {
		line.writeConfig(dir);

		line.run(dir, "sk.solnevik.fm.pegas06.FMUtil", "-d", "1", "-c", "OpenDay:1", "-c", "OpenParagon:1,1,1,1,1,0",
				"-c", "ItemSale:1,Bread,2.50,A,1.000,2.50,ks", "-c", "Payment:1,1,2.50,2.50,1,", "-c", "CloseParagon:1,0",
				"-c", "GetVariable:F11", "-c", "Unknown:1", "-result", "result.txt");

		List<String> result = Files.readAllLines(new File(dir, "result.txt").toPath());
		assertEquals("0/OpenDay:1", result.get(0));
		assertEquals("0/GetVariable:F11", result.get(5));
		assertEquals(">0;0;0;0;2;0;1;219", result.get(6));
		assertEquals("-1000/Unknown:1", result.get(7));
		assertEquals("DAY OPEN\nRECEIPT 1\nBread 1.000 x 2.50 2.50 A\nPAYMENT 1 2.50 2.50\nEND RECEIPT 1",
				line.getPrinter().getTape());
	}

	@Test
	void fmServerPrintsTheCommandFilesOfItsDirectory() throws Exception {
		line.writeConfig(dir);
		File commands = new File(dir, "c:/FM_Pegas06");
		new File(commands, "results").mkdirs();
		Files.write(new File(commands, "r2.pri").toPath(), ("-d 1 -c OpenParagon:2,1,1,1,1,0 "
				+ "-c ItemSale:2,Milk,1.20,A,1.000,1.20,ks -c Payment:2,1,1.20,1.20,1, -c CloseParagon:2,0 "
				+ "-result r2.result\r\n").getBytes());

		line.start(dir, "sk.solnevik.fm.pegas06.FmServer");

		File result = new File(commands, "results/r2.result");
		assertTrue(Pegas06Line.waitFor(() -> result.length() > 0 && line.getPrinter().getTape().contains("END RECEIPT 2")),
				Pegas06Line.output(dir));
		assertTrue(Files.readAllLines(result.toPath()).contains("0/ItemSale:2,Milk,1.20,A,1.000,1.20,ks"));
		assertTrue(line.getPrinter().getTape().contains("Milk 1.000 x 1.20 1.20 A"));
		assertTrue(!new File(commands, "r2.pri").exists());
	}

	@Test
	void fmServerConfigurationDialogShowsTexts() throws Exception {
		line.writeConfig(dir);

		line.run(dir, Configuration.class.getName());

		String shown = Pegas06Line.output(dir);
		assertTrue(shown.contains("title: Configuration") && shown.contains("|Com port|"), shown);
		assertTrue(!shown.contains("server.ui."), shown);
	}

	/** FmServer started as its main does, then its tray menu's Configuration: prints the dialog's texts. */
	public static class Configuration {

		public static void main(String[] args) throws Exception {
			final FmServer server = new FmServer();
			server.init(args);
			new Thread(new Runnable() {
				public void run() {
					server.runConfig();
				}
			}).start();
			for (int i = 0; i < 600; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						System.out.println("title: " + ((JDialog) window).getTitle() + " " + SwDriversTest.texts(window));
						System.exit(0);
					}
				}
				Thread.sleep(100);
			}
			System.exit(1);
		}
	}
}
