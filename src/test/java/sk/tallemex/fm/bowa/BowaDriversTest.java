package sk.tallemex.fm.bowa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.bowa.pegas08.setup.ConfigView;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.SwDriversTest;
import sk.tallemex.math.Number;
import sk.tallemex.stub.nativelib.CashDrawer;
import sk.tallemex.stub.pegas06.PrinterStandIn;
import sk.tallemex.stub.pty.PtyPair;

/**
 * The Bowa drivers, loaded by fmType as the POS does, on the Pegas06 stand-in at the other end of
 * a serial line: a receipt with two items and an item void, an X and a Z report. The serial
 * drivers read configuration/fm_bowa_pegas06.config in the working directory; the remote driver
 * prints through the remote FM server (its own program) on the configuration the POS ships.
 */
class BowaDriversTest {

	@TempDir
	File tmp;

	private FMInterface fm;
	private Pegas06Line line;
	private PtyPair drawerLine;
	private File config;

	@Test
	void pegas06PrintsADay() throws Exception {
		DailyClosure closure = new DailyClosure();
		runDay("bowa.pegas06", closure);
		// the closure record: VAT A of the day's sales (3.00 with 20 %) and the item void
		assertEquals("2.50", closure.getZakladA().toString(2));
		assertEquals("0.50", closure.getDphA().toString(2));
		assertEquals(1, closure.getStornoPocet());
		// what the POS reads as it starts: the printer's clock and its currency, the euro
		assertTrue(Math.abs(fm.getTime().getTime() - System.currentTimeMillis()) < 120000, fm.getTime().toString());
		assertTrue(fm.isEuro());
		// payments printed as text: a currency at an inverted rate is converted by the rate's product
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", line.getPort());
		setup.setProperty("PrintPaymentsOverFm", "false");
		try (OutputStream out = new FileOutputStream(config)) {
			setup.storeToXML(out, "");
		}
		((sk.tallemex.fm.bowa.pegas06.FMInterface) fm).loadSetup();
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 2, "Teller", "1", "Header", null)));
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, new Number(1.5), new Number(2), new Number(3), new Number(20), "ks")));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("CZK", new Number(3), "CZK", new Number("0.04"), true, new Number(75), 1));
		assertTrue(fm.isFmOk(fm.closeParagon(paid, null, "", false, "", new StringBuilder())));
		assertTrue(line.getPrinter().getFrames().stream().anyMatch(f -> f.matches("31 \\d\\|  \\(75.00 x 0.0400 = 3.00\\)")), line.getPrinter().getFrames().toString());
	}

	@Test
	void pegas08PrintsADay() throws Exception {
		DailyClosure closure = new DailyClosure();
		runDay("bowa.pegas08", closure);
		// the closure record takes the number and date of the Z just printed
		assertEquals(1, closure.getCisloDU());
		assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()), new SimpleDateFormat("ddMMyyyy").format(closure.getDateDU()));
		// the FM serial number a lite licence is bound to, and the dates of an interval report
		line.getPrinter().setVariable("E31", "E31;SN123;ICO;DIC;DKP");
		assertEquals("SN123", fm.getSerialNumber());
		Date day = new SimpleDateFormat("d.M.yyyy").parse("5.1.2026");
		assertEquals(0L, ((FMInterface289) fm).printIntervalReportFMD(day, day, 1));
		assertTrue(line.getPrinter().getFrames().contains("52 1|05012026|05012026"), line.getPrinter().getFrames().toString());
		// the printer's state in an error message
		assertTrue(fm.getErrorMessage(0x20).endsWith("[S0,T0]"), fm.getErrorMessage(0x20));
		// the setup dialog shows the printer's VAT rates by letter and, saved unchanged, sets none anew
		long vatFrames = line.getPrinter().getFrames().stream().filter(f -> f.startsWith("BE")).count();
		java.util.concurrent.CompletableFuture<Boolean> saved = java.util.concurrent.CompletableFuture.supplyAsync(fm::runSetup);
		assertTrue(Pegas06Line.waitFor(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ConfigView && w.isShowing())));
		ConfigView view = (ConfigView) java.util.Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof ConfigView && w.isShowing()).findFirst().get();
		assertEquals("20", view.getBean().getVatA());
		assertEquals("10", view.getBean().getVatB());
		String texts = SwDriversTest.texts(view);
		assertTrue(texts.contains("|VAT rates|") && texts.contains("|Closure type|") && !texts.contains("dialog."), texts);
		javax.swing.SwingUtilities.invokeAndWait(() -> SwDriversTest.button(view, FMInterface.getString("general.ok")).doClick());
		assertTrue(saved.get());
		assertEquals(vatFrames, line.getPrinter().getFrames().stream().filter(f -> f.startsWith("BE")).count());
		// and the printer stays connected for the next sale
		assertTrue(fm.isFmOk(fm.testFM()), fm.getErrorMessage(fm.testFM()));
		// a withdrawal, sent and kept negative, reaches the next closure by its amount and count
		assertTrue(fm.isFmOk(fm.openDepositeInDrawer(false)));
		assertTrue(fm.isFmOk(fm.itemDepositeInDrawer(1, "Out", new Number(2.5))));
		assertTrue(fm.isFmOk(fm.closeDepositeInDrawer(new StringBuilder())));
		DailyClosure next = new DailyClosure();
		assertTrue(fm.isFmOk(fm.dailyClosure(new StringBuilder(), next)));
		assertEquals("-2.50 1", next.getVyber().toString(2) + " " + next.getPocetVyber());
	}

	@Test
	void vatSetWithoutThePrinterIsRefused() throws Exception {
		refusesAVatRateWithoutThePrinter("bowa.pegas08", ConfigView.class, view -> view.getBean().setVatA("20"));
		refusesAVatRateWithoutThePrinter("bowa.pegas06", sk.tallemex.fm.bowa.pegas06.setup.ConfigView.class, view -> view.getBean().setVatA("20"));
	}

	/** The setup of a type the POS does not run yet: no printer to take the rate entered. */
	private <V extends java.awt.Window> void refusesAVatRateWithoutThePrinter(String fmType, Class<V> viewType, java.util.function.Consumer<V> enterRate) throws Exception {
		new File("configuration").mkdirs();
		config = new File("configuration", "fm_bowa_pegas06.config");
		try (OutputStream out = new FileOutputStream(config)) {
			new Properties().storeToXML(out, "");
		}
		FMInterface unconnected = FMInterface.createFM(fmType, "sk");
		java.util.concurrent.CompletableFuture<Boolean> saved = java.util.concurrent.CompletableFuture.supplyAsync(unconnected::runSetup);
		V view = sk.tallemex.pos.PosProcess.waitFor(viewType);
		javax.swing.SwingUtilities.invokeAndWait(() -> enterRate.accept(view));
		javax.swing.SwingUtilities.invokeLater(() -> SwDriversTest.button(view, FMInterface.getString("general.ok")).doClick());
		assertEquals(FMInterface.getString("errorMessage.fm_not_connected"), sk.tallemex.pos.PosProcess.answer(null, null));
		assertEquals(false, saved.get());
	}

	@Test
	void posiflexPrintsADayAndPulsesTheDrawer() throws Exception {
		// the drawer hangs on COM1 of the till
		drawerLine = new PtyPair(tmp, "drawer");
		drawerLine.registerAs("COM1");
		runDay("bowa.posiflex.xp3xxx.pegas08", null);
		try (InputStream drawer = new FileInputStream(drawerLine.getDevicePort())) {
			assertEquals(0L, fm.openShuffle(1));
			assertTrue(Pegas06Line.waitFor(() -> available(drawer) >= 3));
			byte[] pulse = new byte[drawer.available()];
			drawer.read(pulse);
			// the pulse of drawer 1 ends with '0', 20, 150 (gnu.io drops the first bytes written
			// after it opens a pty)
			String sent = Arrays.toString(pulse);
			assertTrue(sent.endsWith("48, 20, -106]"), sent);
		}
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			return -1;
		}
	}

	@Test
	void proxPrintsADayAndOpensTheDrawer() throws Exception {
		runDay("bowa.prox.ps3100.pegas08", null);
		// the drawer library's definition, written in the working directory
		assertTrue(new File("initial.xml").isFile());
		int opened = CashDrawer.getOpened().size();
		assertEquals(0L, fm.openShuffle(2));
		assertEquals(opened + 1, CashDrawer.getOpened().size());
		assertEquals(2, CashDrawer.getOpened().get(opened).intValue());
	}

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a document the server can't read gets no answer
	void remotePegas06PrintsADayThroughTheServer() throws Exception {
		line = new Pegas06Line(tmp);
		line.run(tmp, "sk.tallemex.fm.pegas06.server.setup.Setup");
		File serverConfig = new File(tmp, "configuration/Pegas06RemoteServer.config");
		String text = new String(Files.readAllBytes(serverConfig.toPath()), "UTF-8");
		Files.write(serverConfig.toPath(), text.replace("COM5", line.getPort()).getBytes("UTF-8"));
		line.start(tmp, "sk.tallemex.fm.pegas06.server.MultiServer");
		assertTrue(Pegas06Line.waitFor(() -> {
			try (Socket socket = new Socket("localhost", 4445)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		}), Pegas06Line.output(tmp));
		new File("configuration").mkdirs();
		config = new File("configuration", "fm_bowa_remote_pegas06.config");
		Files.copy(new File("001_sk/configuration", config.getName()).toPath(), config.toPath());
		day("bowa.remote.pegas06", 20, new DailyClosure());
		// the printer's clock as the POS reads it when it starts, through the server
		assertTrue(Math.abs(fm.getTime().getTime() - System.currentTimeMillis()) < 120000, fm.getTime().toString());
		// the payment's name reaches the printer whole, whatever the platform's charset
		assertTrue(line.getPrinter().getFrames().stream().anyMatch(f -> f.contains("Hotovosť")), line.getPrinter().getFrames().toString());
		// a discount, negative as the POS passes it, is printed as a discount (type 0) and taken off the amount due
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 2, "Teller", "1", "Header", null)));
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, new Number(1.5), new Number(2), new Number(3), new Number(20), "ks")));
		assertTrue(fm.isFmOk(fm.itemDiscount("Discount", new Number(-1), new Number(20))));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Hotovosť", new Number(2), "EUR", null, false, null, 1));
		assertTrue(fm.isFmOk(fm.closeParagon(paid, null, "", false, "", new StringBuilder())));
		List<String> frames = line.getPrinter().getFrames();
		assertTrue(frames.stream().anyMatch(f -> f.matches("26 \\d\\|Discount\\|0\\|1.00\\|A")) && frames.stream().anyMatch(f -> f.matches("30 \\d\\|1\\|2.00\\|2.00.*")), frames.toString());
	}

	@Test
	void setupCancelledAtFirstStartEndsTheStart() throws Exception {
		// with no configuration the driver opens its setup as the POS loads it; cancelled, the load ends
		java.util.concurrent.CompletableFuture<FMInterface> created = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
			try {
				return FMInterface.createFM("bowa.pegas06", "sk");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(Pegas06Line.waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof sk.tallemex.fm.bowa.pegas06.setup.ConfigView && w.isShowing())));
		java.awt.Window view = Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof sk.tallemex.fm.bowa.pegas06.setup.ConfigView && w.isShowing()).findFirst().get();
		javax.swing.SwingUtilities.invokeLater(() -> SwDriversTest.button(view, FMInterface.getString("general.cancel")).doClick());
		String yes = javax.swing.UIManager.getString("OptionPane.yesButtonText");
		assertTrue(Pegas06Line.waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing() && SwDriversTest.button(w, yes) != null)));
		java.awt.Window ask = Arrays.stream(java.awt.Window.getWindows()).filter(w -> w.isShowing() && SwDriversTest.button(w, yes) != null).findFirst().get();
		javax.swing.SwingUtilities.invokeLater(() -> SwDriversTest.button(ask, yes).doClick());
		assertEquals(sk.tallemex.fm.bowa.pegas06.FMInterface.class, created.get(20, java.util.concurrent.TimeUnit.SECONDS).getClass());
	}

	/** Runs a day on a Pegas06 stand-in of its own with the driver's configuration written. */
	private void runDay(String fmType, DailyClosure closure) throws Exception {
		line = new Pegas06Line(tmp);
		new File("configuration").mkdirs();
		config = new File("configuration", "fm_bowa_pegas06.config");
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", line.getPort());
		setup.setProperty("BaudRate", "57600");
		setup.setProperty("ElectronicalJournalDir", new File(tmp, "elj").getPath());
		try (OutputStream out = new FileOutputStream(config)) {
			setup.storeToXML(out, "");
		}
		// the receipt goes to the electronic journal too
		String elj = day(fmType, 20, closure);
		assertTrue(elj.contains("Milk"), elj);
	}

	/** Runs the day and returns its journal. */
	private String day(String fmType, int vat, DailyClosure closure) throws Exception {
		PrinterStandIn printer = line.getPrinter();
		fm = FMInterface.createFM(fmType, "sk");
		assertEquals("sk.tallemex.fm." + fmType + ".FMInterface", fm.getClass().getName());
		assertTrue(fm.isFmOk(fm.initFM()), printer.getTape());
		// the POS's check of the printer as it starts: a fiscalized one in order
		assertTrue(fm.isFmOk(fm.testFM()), fm.getErrorMessage(fm.testFM()));
		assertTrue(fm.isFmOk(fm.OpenDay(false)));

		Number price = new Number(1.5);
		Number rate = new Number(vat);
		StringBuilder elj = new StringBuilder();
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 1, "Teller", "1", "Header", null)));
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, price, new Number(2), new Number(3), rate, "ks")));
		assertTrue(fm.isFmOk(fm.itemSale("101", "Milk", Number.ZERO, price, Number.ONE, price, rate, "ks")));
		assertTrue(fm.isFmOk(fm.itemVoid("101", "Milk", Number.ZERO, price, Number.ONE, price, rate, "ks")));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Hotovosť", new Number(3), "EUR", null, false, null, 1));
		assertTrue(fm.isFmOk(fm.closeParagon(paid, null, "", false, "Thank you", elj)));
		assertTrue(fm.isFmOk(fm.dailyClosureRunning(new StringBuilder())));
		assertTrue(fm.isFmOk(fm.dailyClosure(elj, closure)));

		String tape = printer.getTape();
		assertTrue(tape.matches("(?s)DAY OPEN\nRECEIPT 0\nBread +2.000 x 1.50 3.00 A\nMilk +1.000 x 1.50 1.50 A\nVOID Milk +1.50\n"
				+ "PAYMENT 1 3.00 3.00\n.*END RECEIPT \\d\nX REPORT 1\nZ REPORT 1"), tape);
		return elj.toString();
	}

	@AfterEach
	void cleanUp() throws Exception {
		if (fm != null) {
			fm.unloadFM();
		}
		if (line != null) {
			line.close();
		}
		if (fm instanceof sk.tallemex.fm.bowa.prox.ps3100.pegas08.FMInterface) {
			new File("initial.xml").delete();
		}
		if (drawerLine != null) {
			drawerLine.close();
			Pegas06Line.waitFor(() -> !new File(drawerLine.getDevicePort()).exists());
		}
		if (config != null) {
			config.delete();
			new File("configuration").delete();
		}
	}
}
