/*
 * Runs the Varos FM3000 and FT4000 drivers against a VarosPrinter on a pseudo-terminal pair: each
 * test writes an XML properties file for the driver, loads it with FMInterface.createFM and checks
 * each call's status with isFmOk. runDay holds the shared day (init, receipt with a void, cash
 * close, X and Z), returns the printer's tape and collects journal text in the builder it is
 * given. Tests set the fm, pty, printer and config fields as they go, and cleanUp releases
 * whichever were set, so no test finds an earlier test's configuration.
 */
package sk.tallemex.fm.varos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import sk.solnevik.fm.pegas06.Pegas06Line;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.SwDriversTest;
import sk.tallemex.math.Number;
import sk.tallemex.stub.pty.PtyPair;
import sk.tallemex.stub.varos.VarosPrinter;

/**
 * The Varos drivers, loaded by fmType as the POS does, on a Varos printer stand-in at the other
 * end of a serial line: a receipt with two items and an item void, an X and a Z report. Both
 * drivers read their settings from configuration/fm_varos_fm3000.config in the working directory.
 */
class VarosDriversTest {

	/**
	 * JUnit gives each test its own directory here; it holds the pseudo-terminal files and the elj
	 * directory named in the configuration.
	 */
	@TempDir
	File tmp;

	private FMInterface fm;
	private PtyPair pty;
	private VarosPrinter printer;
	private File config;

	@Test
	void fm3000PrintsADay() throws Exception {
		String tape = runDay("varos.fm3000", false, new StringBuilder());
		// The first item's line carries its unit price and amount.
		assertTrue(tape.contains("      1.50     2.000            3.00 A\n"), tape);
	}

	@Test
	void ft4000PrintsADayAndJournalsIt() throws Exception {
		// runDay passes this builder to closeParagon and dailyClosure, so it ends up with the
		// receipt text and the Z report text.
		StringBuilder elj = new StringBuilder();
		runDay("varos.ft4000", true, elj);
		// The receipt and the Z report come back from the printer's journal.
		assertTrue(elj.toString().contains("Bread") && elj.toString().contains("Z REPORT 1"), elj.toString());
		// A second Z on the same day is refused by the printer's state.
		assertTrue(!fm.isFmOk(fm.dailyClosure(new StringBuilder(), new DailyClosure())));
	}

	@ParameterizedTest
	@ValueSource(strings = { "varos.fm3000", "varos.ft4000" })
	void sellsAtTheDefaultRatesWhenTheConfigurationHasNone(String fmType) throws Exception {
		pty = new PtyPair(tmp, "varos");
		printer = new VarosPrinter(pty, fmType.endsWith("ft4000"), 19, -1, 0, -1, -1);
		new File("configuration").mkdirs();
		config = new File("configuration", "fm_varos_fm3000.config");
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", printer.getPortName());
		// Unlike runDay, no BaudRate or VATA to VATC keys are written, so the sale below at 19
		// relies on the rates the driver falls back on without them.
		setup.setProperty("WaitBeforeNextCommand", "0");
		setup.setProperty("ElectronicalJournalDir", new File(tmp, "elj").getPath());
		try (OutputStream out = new FileOutputStream(config)) {
			setup.storeToXML(out, "");
		}
		fm = FMInterface.createFM(fmType, "sk");
		assertTrue(fm.isFmOk(fm.initFM()));
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 1, "Teller", "1", "Header", null)));
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, Number.ONE, Number.ONE, Number.ONE, new Number(19), "ks")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "varos.fm3000", "varos.ft4000" })
	void setupCancelledAtFirstStartEndsTheStart(String fmType) throws Exception {
		// with no configuration the driver opens its setup as the POS loads it; cancelled, the load ends
		CompletableFuture<FMInterface> created = CompletableFuture.supplyAsync(() -> {
			try {
				return FMInterface.createFM(fmType, "sk");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Polls until some showing window has the cancel button; the test fails if waitFor gives
		// up first.
		assertTrue(Pegas06Line.waitFor(() -> cancelButton() != null));
		SwingUtilities.invokeLater(() -> cancelButton().doClick());
		// The regex strips the package prefix and the class name, so
		// sk.tallemex.fm.varos.fm3000.FMInterface becomes varos.fm3000: the cancelled start still
		// yields a driver of the asked type within 20 seconds.
		assertEquals(fmType, created.get(20, TimeUnit.SECONDS).getClass().getName().replaceAll("sk.tallemex.fm.|.FMInterface", ""));
	}

	private static JButton cancelButton() {
		// Searches every showing window for a button labelled with the localized general.cancel
		// text and returns the first found, or null while none shows.
		return Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.map(w -> SwDriversTest.button(w, FMInterface.getString("general.cancel"))).filter(b -> b != null).findFirst().orElse(null);
	}

	private String runDay(String fmType, boolean ft4000, StringBuilder elj) throws Exception {
		pty = new PtyPair(tmp, "varos");
		printer = new VarosPrinter(pty, ft4000, 20, 10, 0, -1, -1);
		new File("configuration").mkdirs();
		config = new File("configuration", "fm_varos_fm3000.config");
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", printer.getPortName());
		setup.setProperty("BaudRate", "9600");
		setup.setProperty("WaitBeforeNextCommand", "0");
		setup.setProperty("VATA", "20");
		setup.setProperty("VATB", "10");
		setup.setProperty("VATC", "0");
		setup.setProperty("ElectronicalJournalDir", new File(tmp, "elj").getPath());
		try (OutputStream out = new FileOutputStream(config)) {
			setup.storeToXML(out, "");
		}

		fm = FMInterface.createFM(fmType, "sk");
		// createFM maps fmType to the class sk.tallemex.fm.<fmType>.FMInterface; a wrong mapping
		// fails here, before anything is printed.
		assertEquals("sk.tallemex.fm." + fmType + ".FMInterface", fm.getClass().getName());
		assertTrue(fm.isFmOk(fm.initFM()));

		Number price = new Number(1.5);
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 1, "Teller", "1", "Header", null)));
		// Two at 1.50 make 3.00 at 20, which the configuration sets as VAT A: the tape line
		// fm3000PrintsADay looks for.
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, price, new Number(2), new Number(3), new Number(20), "ks")));
		assertTrue(fm.isFmOk(fm.itemSale("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks")));
		// The void repeats the milk sale's arguments, taking its 1.50 back off, so the receipt
		// totals 3.00, the cash paid below.
		assertTrue(fm.isFmOk(fm.itemVoid("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks")));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Cash", new Number(3), "EUR", null, false, null, 1));
		assertTrue(fm.isFmOk(fm.closeParagon(paid, null, "", false, "Thank you", elj)));
		// The day's first receipt is expected to carry number 1; the Z below likewise expects
		// closure number 1.
		assertEquals(1, fm.getLastParagonNumber());

		assertTrue(fm.isFmOk(fm.dailyClosureRunning(new StringBuilder())));
		assertTrue(fm.isFmOk(fm.dailyClosure(elj, new DailyClosure())));
		assertEquals(1, fm.getLastDailyClosureNumber());

		String tape = printer.getTape();
		assertTrue(tape.contains("Bread") && tape.contains("TOTAL 3.00"), tape);
		// The X report counts the voided milk; the Z report takes the day's 3.00 at VAT A.
		assertTrue(tape.contains("X REPORT\nA 20% 3.00\n") && tape.contains("VOID 1.50"), tape);
		assertTrue(tape.contains("Z REPORT 1\nA 20% 3.00\n"), tape);
		return tape;
	}

	@AfterEach
	void cleanUp() throws Exception {
		if (fm != null) {
			fm.unloadFM();
		}
		if (printer != null) {
			printer.close();
		}
		if (pty != null) {
			pty.close();
		}
		if (config != null) {
			config.delete();
			new File("configuration").delete();
		}
	}
}
