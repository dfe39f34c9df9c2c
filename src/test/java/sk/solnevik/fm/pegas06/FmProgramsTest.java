package sk.solnevik.fm.pegas06;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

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

	/**
	 * JUnit gives each test an empty directory. It is the working directory of every child
	 * program, so config, out.txt, logs and results all land here.
	 */
	@TempDir
	File dir;

	private Pegas06Line line;

	@BeforeEach
	void plugIn() throws Exception {
		// A new line per test gives each test its own port name, and so its own gnu.io lock file.
		line = new Pegas06Line(dir);
	}

	@AfterEach
	void unplug() throws Exception {
		line.close();
	}

	@Test
	void setupWritesTheDefaultConfiguration() throws Exception {
		// With no config present, Setup writes its defaults.
		line.run(dir, "sk.solnevik.fm.setup.Setup");

		Setup setup = Setup.loadSetup(new File(dir, Setup.FILE_NAME).getPath());
		Device device = setup.getDevice(1);
		assertEquals("COM1", device.getComPort());
		assertEquals(19200, device.getBaudRate());
		// The default command file extension is "pri", which is why the FmServer tests name their
		// files *.pri.
		assertEquals("pri", setup.getServer().getCommandFileExtension());
	}

	@Test
	void fmUtilRunsItsCommandsOnThePrinter() throws Exception {
		// Runs Setup, then points device 1's ComPort at the host end of this line.
		line.writeConfig(dir);

		// the printer has no rate for VAT F: it refuses that item (0x34, not allowed)
		line.run(dir, "sk.solnevik.fm.pegas06.FMUtil", "-d", "1", "-c", "OpenDay:1", "-c", "OpenParagon:1,1,1,1,1,0",
				"-c", "ItemSale:1,Bread,2.50,A,1.000,2.50,ks", "-c", "ItemSale:2,Wine,11.00,B,1.000,11.00,ks",
				"-c", "ItemSale:3,Cheese,4.00,F,1.000,4.00,ks", "-c", "Payment:4,1,13.50,13.50,1,", "-c", "CloseParagon:5,0",
				"-c", "GetVariable:F11", "-c", "GetVariable:131", "-c", "GetVariable:132", "-c", "Unknown:1", "-result", "result.txt");

		// The file has one line per command in order, "code/command", and each GetVariable adds
		// its ">" answer line after its own line. So index 8 answers index 7, and 10 and 12 answer
		// 131 and 132.
		List<String> result = Files.readAllLines(new File(dir, "result.txt").toPath());
		assertEquals("0/OpenDay:1", result.get(0));
		// 52 is 0x34 in decimal.
		assertEquals("52/ItemSale:3,Cheese,4.00,F,1.000,4.00,ks", result.get(4));
		assertEquals("0/GetVariable:F11", result.get(7));
		// receipt 2 next, the day open, fiscal sale, firmware 219
		assertEquals(">0;0;0;0;2;1;1;219", result.get(8));
		// the VAT letters' totals since the last Z: rate, gross, VAT, net
		assertEquals(">A;20;2.50;0.42;2.08", result.get(10));
		// B at 10 percent: 11.00 gross / 1.10 = 10.00 net, with 1.00 VAT. A at 20 percent: 2.50 /
		// 1.20 = 2.083, shown as net 2.08 with VAT 0.42.
		assertEquals(">B;10;11.00;1.00;10.00", result.get(12));
		// An unknown command name gets -1000 rather than a printer code.
		assertEquals("-1000/Unknown:1", result.get(13));
		// The refused Cheese item never reaches the tape, so the payment is 2.50 + 11.00 = 13.50.
		assertEquals("DAY OPEN\nRECEIPT 1\nBread 1.000 x 2.50 2.50 A\nWine 1.000 x 11.00 11.00 B\nPAYMENT 1 13.50 13.50\n"
				+ "END RECEIPT 5", line.getPrinter().getTape());
	}

	@Test
	void fmServerPrintsTheCommandFilesOfItsDirectory() throws Exception {
		line.writeConfig(dir);
		// A relative child path, so on a Unix-like system the commands sit under a "c:" folder
		// inside dir.
		File commands = new File(dir, "c:/FM_Pegas06");
		// The -result name below is resolved in this results folder, as the asserted path shows.
		new File(commands, "results").mkdirs();
		// an item with no receipt open and a close before the receipt is paid are refused (0x34, 52)
		Files.write(new File(commands, "r2.pri").toPath(), ("-d 1 -c ItemSale:1,Bread,abc,A,1.000,abc,ks "
				+ "-c OpenParagon:2,1,1,1,1,0 -c ItemSale:2,Milk,1.20,A,1.000,1.20,ks -c ItemSale:3,Wine,11.00,B,1.000,11.00,ks "
				+ "-c CloseParagon:4,0 -c Payment:4,1,12.20,12.20,1, -c CloseParagon:5,0 -result r2.result\r\n").getBytes());

		// start, not run: FmServer does not end by itself, so the test polls instead of waiting
		// for an exit.
		line.start(dir, "sk.solnevik.fm.pegas06.FmServer");

		File result = new File(commands, "results/r2.result");
		// waitFor polls up to 600 times at 100 ms, about 60 seconds. On failure the message is
		// everything the programs printed.
		assertTrue(Pegas06Line.waitFor(() -> result.length() > 0 && line.getPrinter().getTape().contains("END RECEIPT 5")),
				Pegas06Line.output(dir));
		// Refused commands still get a result line, and later commands in the file still run.
		assertEquals(List.of("52/ItemSale:1,Bread,abc,A,1.000,abc,ks", "0/OpenParagon:2,1,1,1,1,0",
				"0/ItemSale:2,Milk,1.20,A,1.000,1.20,ks", "0/ItemSale:3,Wine,11.00,B,1.000,11.00,ks", "52/CloseParagon:4,0",
				"0/Payment:4,1,12.20,12.20,1,", "0/CloseParagon:5,0"), Files.readAllLines(result.toPath()));
		// The numbers on the tape follow the first argument of OpenParagon and CloseParagon, here
		// 2 and 5. Refused commands print nothing.
		assertEquals("RECEIPT 2\nMilk 1.000 x 1.20 1.20 A\nWine 1.000 x 11.00 11.00 B\nPAYMENT 1 12.20 12.20\nEND RECEIPT 5",
				line.getPrinter().getTape());
		// The server removes a command file once it has processed it.
		assertTrue(!new File(commands, "r2.pri").exists());
	}

	@Test
	void fmServerInXmlModePrintsASellDocumentAndAnswersItsVat() throws Exception {
		File commands = startInXmlMode(line.getPort());
		// Two sale items with VATID 1 and 2, paid in full with 13.50 = 2.50 + 11.00.
		Files.write(new File(commands, "s1.pri").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Documents>"
				+ "<Document DocumentType=\"SellDocument\" Port=\"0\" PrinterIP=\"\" PrinterType=\"Pegas\">"
				+ "<Header><Copies>1</Copies><Total>13.50</Total><DocumentNo>7</DocumentNo></Header><Items>"
				+ "<DocumentItem><Type>Sale</Type><Description>Bread</Description><Quantity>1</Quantity>"
				+ "<ActionPrice>2.50</ActionPrice><VATID>1</VATID></DocumentItem>"
				+ "<DocumentItem><Type>Sale</Type><Description>Wine</Description><Quantity>1</Quantity>"
				+ "<ActionPrice>11.00</ActionPrice><VATID>2</VATID></DocumentItem></Items>"
				+ "<Payments><DocumentPayment><PaymentId>1</PaymentId><Value>13.50</Value></DocumentPayment></Payments>"
				+ "</Document></Documents>").getBytes("UTF-8"));

		// In XML mode the answer keeps the command file's name, under results.
		File result = new File(commands, "results/s1.pri");
		assertTrue(Pegas06Line.waitFor(() -> result.length() > 0), Pegas06Line.output(dir));
		String xml = new String(Files.readAllBytes(result.toPath()), "UTF-8");
		assertTrue(xml.contains("<ErrorCode>0</ErrorCode>"), xml);
		// All whitespace is stripped so that any layout between the elements still matches. VATID
		// 2 is expected as index 2 at 10 percent.
		assertTrue(xml.replaceAll("\\s", "").contains("<Index>2</Index><Percentage>10</Percentage><TotalWithVAT>11.00</TotalWithVAT>"), xml);
		assertTrue(line.getPrinter().getTape().endsWith("PAYMENT 1 13.50 13.50\nEND RECEIPT 4"), line.getPrinter().getTape());
	}

	@Test
	void fmServerInXmlModeAnswersAnErrorWhenThePrinterIsMissing() throws Exception {
		// The port is a path that does not exist, so the device cannot open. The server must still
		// write an answer.
		File commands = startInXmlMode(new File(dir, "none").getPath());
		Files.write(new File(commands, "x1.pri").toPath(), ("<Documents><Document DocumentType=\"XReport\" Port=\"0\">"
				+ "</Document></Documents>").getBytes("UTF-8"));

		File result = new File(commands, "results/x1.pri");
		assertTrue(Pegas06Line.waitFor(() -> result.length() > 0), Pegas06Line.output(dir));
		// Only a zero ErrorCode is excluded; the actual error code is not pinned.
		assertTrue(!new String(Files.readAllBytes(result.toPath()), "UTF-8").contains("<ErrorCode>0</ErrorCode>"));
	}

	/** Starts FmServer in XML mode with device 1 on port; returns its command directory once the server has cleared it. */
	private File startInXmlMode(String port) throws Exception {
		line.writeConfig(dir, port);
		File config = new File(dir, "communication.config");
		String text = new String(Files.readAllBytes(config.toPath()), "Cp1250");
		// Read and written in Cp1250, the same encoding, so the rest of the file is unchanged. If
		// the default has no <Mode>Normal</Mode>, nothing is replaced and the server stays in
		// normal mode.
		Files.write(config.toPath(), text.replace("<Mode>Normal</Mode>", "<Mode>XML</Mode>").getBytes("Cp1250"));
		File commands = new File(dir, "c:/FM_Pegas06");

		line.start(dir, "sk.solnevik.fm.pegas06.FmServer");
		// the server makes its directories, then clears its command directory
		assertTrue(Pegas06Line.waitFor(() -> new File(commands, "history").isDirectory()), Pegas06Line.output(dir));
		// Gives the server time to clear its command directory after making history. A command
		// file written before that clearing would be removed by it.
		Thread.sleep(1000);
		return commands;
	}

	@Test
	void fmServerConfigurationDialogShowsTexts() throws Exception {
		line.writeConfig(dir);

		// getName gives the nested class's binary name with "$", which the java launcher accepts
		// as a main class.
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
					// Runs on its own thread so the loop below can poll the windows while the
					// dialog is being shown.
					server.runConfig();
				}
			}).start();
			// Polls for up to 600 × 100 ms. Exit 0 means a showing dialog was found and its texts
			// were printed. Exit 1 means no dialog appeared.
			for (int i = 0; i < 600; i++) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						System.out.println("title: " + ((JDialog) window).getTitle() + " " + SwDriversTest.texts(window));
						// Ends the JVM directly; the dialog and AWT threads would otherwise keep
						// it alive.
						System.exit(0);
					}
				}
				Thread.sleep(100);
			}
			System.exit(1);
		}
	}

	@Test
	void fmServerQuickCommandRunsOnTheSecondDevice() throws Exception {
		// Device 1 points at a missing port, so only device 2 can reach the printer. An X report
		// on the tape shows device 2 was used.
		line.writeConfig(dir, new File(dir, "none").getPath());
		File config = new File(dir, "communication.config");
		String text = new String(Files.readAllBytes(config.toPath()), "Cp1250");
		// Device 2, with DeviceNumber 32 on this line, is inserted just before </Devices>.
		Files.write(config.toPath(), text.replace("</Devices>", "<Device ID=\"2\"><DeviceNumber>32</DeviceNumber><SerialPort ComPort=\""
				+ line.getPort() + "\" BaudRate=\"19200\"/></Device></Devices>").getBytes("Cp1250"));

		line.start(dir, QuickCommand.class.getName());

		assertTrue(Pegas06Line.waitFor(() -> line.getPrinter().getTape().startsWith("X REPORT")), Pegas06Line.output(dir));
	}

	/** FmServer started as its main does, then its tray menu's second quick command (X report) for device 2. */
	public static class QuickCommand {

		public static void main(String[] args) throws Exception {
			FmServer server = new FmServer();
			server.init(args);
			java.lang.reflect.Field menu = FmServer.class.getDeclaredField("menu");
			menu.setAccessible(true);
			// Fixed positions: popup item 3, its submenu entry 1, then item 1 of that. Reordering
			// the tray menu breaks this. This main never exits; the line's close ends it.
			JMenu commands = (JMenu) ((JMenu) ((JPopupMenu) menu.get(server)).getComponent(3)).getMenuComponent(1);
			((JMenuItem) commands.getMenuComponent(1)).doClick();
		}
	}

	@Test
	void fmUtilWithEchoOffStillRunsItsCommands() throws Exception {
		line.writeConfig(dir);

		// Same command with echo off; the result and the tape must match a normal run.
		line.run(dir, "sk.solnevik.fm.pegas06.FMUtil", "-d", "1", "-e", "-c", "OpenDay:1", "-result", "result.txt");

		assertEquals(List.of("0/OpenDay:1"), Files.readAllLines(new File(dir, "result.txt").toPath()));
		assertEquals("DAY OPEN", line.getPrinter().getTape());
	}

	@Test
	void fmServerReplaysAHistoryEntryOfSeveralLines() throws Exception {
		line.writeConfig(dir);
		File commands = new File(dir, "c:/FM_Pegas06");
		new File(commands, "results").mkdirs();
		// A single receipt split over two command lines, both on device 1.
		Files.write(new File(commands, "r3.pri").toPath(), ("-d 1 -c OpenParagon:1,1,1,1,1,0 -c ItemSale:2,Milk,1.20,A,1.000,1.20,ks\r\n"
				+ "-d 1 -c Payment:3,1,1.20,1.20,1, -c CloseParagon:4,0\r\n").getBytes());

		line.run(dir, History.class.getName());

		String receipt = "RECEIPT 1\nMilk 1.000 x 1.20 1.20 A\nPAYMENT 1 1.20 1.20\nEND RECEIPT 4";
		// The receipt appears twice, once from the file and once from the replay, so the replay
		// sent both lines of the history entry.
		assertEquals(receipt + "\n" + receipt, line.getPrinter().getTape(), Pegas06Line.output(dir));
	}

	/** FmServer started as its main does; once its command file is done, the tray menu's newest history entry. */
	public static class History {

		public static void main(String[] args) throws Exception {
			FmServer server = new FmServer();
			server.init(args);
			File history = new File("history/history.log");
			// Polls the server's history log, relative to the working directory, for up to about
			// 60 seconds until the final CloseParagon is logged.
			for (int i = 0; i < 600 && !new String(Files.readAllBytes(history.toPath())).contains("CloseParagon"); i++) {
				Thread.sleep(100);
			}
			// Replays entry 0 synchronously, then exits so the run call returns.
			server.runHistoryCommand(0);
			System.exit(0);
		}
	}
}
