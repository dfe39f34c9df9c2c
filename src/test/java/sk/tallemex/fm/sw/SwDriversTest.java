package sk.tallemex.fm.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.fm.sw.setup.ConfigView;
import sk.tallemex.math.Number;
import sk.tallemex.stub.escpos.TextPrinter;
import sk.tallemex.stub.pty.PtyPair;

/**
 * The software FM drivers, loaded by fmType as the POS does, fiscalized through their setup
 * dialog's Initialize while running, then a day: a receipt of two VAT rates with an item void,
 * paid in cash with change, a voided receipt, an X and a Z report.
 * They keep their database, journal and configuration in the working directory, as in the POS.
 */
public class SwDriversTest {

	@TempDir
	File tmp;

	private FMInterface fm;
	private String database;
	private PtyPair pty;
	private TextPrinter printer;

	@Test
	void swCzPrintsOnASerialTextPrinter() throws Exception {
		String tape = runDayOnSerialPrinter("sw.cz", "db_fm_cz", "fm_sw_cz.config", "COM41");
		assertTrue(tape.contains("Bread"), tape);
		assertTrue(tape.contains("*Z1*"), tape);
		// a training day after it: a receipt with an item void, paid with change, and a cancelled one
		Number price = new Number(1.5);
		assertEquals(0, fm.OpenDay(true));
		assertEquals(0, fm.openParagon(false, false, 3, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.itemSale("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.itemVoid("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Cash", new Number(5), "EUR", null, false, null, 16));
		assertEquals(0, fm.closeParagon(paid, paid.get(0), "", false, "", new StringBuilder()));
		assertEquals(0, fm.openParagon(false, false, 4, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.destroyParagon("Cancelled"));
		// the month counts the first day alone: its void and cancelled receipt, its cash less its change
		StringBuilder month = new StringBuilder();
		assertEquals(0, fm.getFinancialReport("X02", month));
		assertTrue(month.toString().contains("\n1B3;1.5;1;0;0;3.0;1;"), month.toString());
		StringBuilder x2 = new StringBuilder();
		assertEquals(0, fm.monthlyClosureRunning(x2));
		assertTrue(x2.toString().matches("(?s).* 4[.,]50 +4[.,]50\\s*\n\\s*\n.*"), x2.toString());
	}

	@Test
	void swAustriaPrintsOnASerialTextPrinter() throws Exception {
		String tape = runDayOnSerialPrinter("sw.austria", "db_fm_at", "fm_sw_at.config", "COM42");
		assertTrue(tape.contains("Bread"), tape);
		cancelInTrainingLeavesTheMonth();
	}

	@Test
	void swSkPrintsOnTheEmulationTape() throws Exception {
		String z = runDay("sw.sk", "db_fm_sk");
		assertTrue(z.contains("*Z1*"), z);
		cancelInTrainingLeavesTheMonth();
		// its setup dialog shows texts, not keys
		CompletableFuture<Boolean> saved = CompletableFuture.supplyAsync(fm::runSetup);
		Window view = null;
		for (int i = 0; i < 300 && view == null; i++) {
			Thread.sleep(100);
			view = Stream.of(Window.getWindows()).filter(w -> w instanceof ConfigView && w.isShowing()).findFirst().orElse(null);
		}
		String texts = texts(view);
		assertTrue(texts.contains("|VAT rates|") && texts.contains("|Communication port|") && !texts.contains("dialog."), texts);
		Window shown = view;
		SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
		assertTrue(!saved.get());
	}

	/** The tab titles and labels of a dialog. */
	public static String texts(Container container) {
		StringBuilder texts = new StringBuilder("|");
		for (Component component : container.getComponents()) {
			if (component instanceof JTabbedPane) {
				for (int i = 0; i < ((JTabbedPane) component).getTabCount(); i++) {
					texts.append(((JTabbedPane) component).getTitleAt(i)).append('|');
				}
			}
			if (component instanceof JLabel) {
				texts.append(((JLabel) component).getText()).append('|');
			} else if (component instanceof Container) {
				texts.append(texts((Container) component).substring(1));
			}
		}
		return texts.toString();
	}

	@Test
	void swSkExperimentalPrintsOnTheEmulationTape() throws Exception {
		String z = runDay("sw.sk.experimental", "db_fm_sk");
		assertTrue(z.contains("*Z1*"), z);
		cancelInTrainingLeavesTheMonth();
	}

	/** An fmType that cannot be loaded gives the sw.cz library set up as its own type is: its configuration and its texts. */
	@Test
	void unknownTypeFallsBackToASetUpSwCz() throws Exception {
		database = "db_fm_cz";
		deleteTree(new File(database).toPath());
		new File("configuration").mkdirs();
		Properties config = new Properties();
		config.setProperty("PrinterEmulation", "true");
		try (OutputStream out = new FileOutputStream("configuration/fm_sw_cz.config")) {
			config.storeToXML(out, "");
		}
		fm = FMInterface.createFM("bowa.pegas99", "sk");
		// it starts on its emulated printer, showing its texts
		assertTrue(fm.isFmOk(fm.initFM()));
	}

	/** A receipt cancelled in a training day leaves the month's cancelled receipts (X02's 1B3 record) as they were. */
	private void cancelInTrainingLeavesTheMonth() throws Exception {
		assertEquals(0, fm.OpenDay(true));
		String before = monthRecord();
		Number price = new Number(1.5);
		assertEquals(0, fm.openParagon(false, false, 9, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.destroyParagon("Cancelled"));
		assertEquals(before, monthRecord());
	}

	private String monthRecord() throws Exception {
		StringBuilder month = new StringBuilder();
		assertEquals(0, fm.getFinancialReport("X02", month));
		return month.substring(month.indexOf("1B3;")).split("\\r?\\n")[0];
	}

	private String runDayOnSerialPrinter(String fmType, String db, String configName, String port) throws Exception {
		pty = new PtyPair(tmp, "printer");
		// the setup dialog takes the port as COMn (one of its own for each test)
		pty.registerAs(port);
		printer = new TextPrinter(pty.getDevicePort(), "Cp852");
		new File("configuration").mkdirs();
		File config = new File("configuration", configName);
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", port);
		setup.setProperty("BaudRate", "9600");
		setup.setProperty("PrinterEmulation", "false");
		try (OutputStream out = new FileOutputStream(config)) {
			setup.storeToXML(out, "");
		}
		runDay(fmType, db);
		return printer.getTape();
	}

	/** Returns the Z report's journal text. */
	private String runDay(String fmType, String db) throws Exception {
		database = db;
		deleteTree(new File(db).toPath());
		new File("configuration").mkdirs();
		fm = FMInterface.createFM(fmType, "sk");
		assertEquals("sk.tallemex.fm." + fmType + ".FMInterface", fm.getClass().getName());
		assertEquals(0, fm.initFM());

		// General setup > Devices > FM Setup...: the company's numbers, the VAT rates, Initialize, OK
		CompletableFuture<Boolean> saved = CompletableFuture.supplyAsync(fm::runSetup);
		assertTrue(waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ConfigView && w.isShowing())));
		ConfigView view = (ConfigView) Arrays.stream(java.awt.Window.getWindows()).filter(w -> w instanceof ConfigView && w.isShowing()).findFirst().get();
		ConfigBean bean = view.getBean();
		bean.setDkp("1234567890");
		bean.setHeader("Shop");
		bean.setSn("SN1");
		bean.setIco("12345678");
		bean.setIcdph("SK2020123456");
		bean.setVatA("20");
		bean.setVatB("10");
		bean.setVatC("0");
		bean.setVatD("");
		bean.setVatE("");
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			button(view, FMInterface.getString("dialog.config_view.initialize")).doClick();
			button(view, FMInterface.getString("general.ok")).doClick();
		});
		assertTrue(saved.get());

		// the running driver sells at once
		assertEquals(0, fm.testFM());
		assertEquals(0, fm.OpenDay(false));

		Number price = new Number(1.5);
		assertEquals(0, fm.openParagon(false, false, 1, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, new Number(2), new Number(3), new Number(20), "ks"));
		assertEquals(0, fm.itemSale("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.itemVoid("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.itemSale("102", "Tea", Number.ZERO, price, Number.ONE, price, new Number(10), "ks"));
		// 4.50 paid with 5.00 in cash: 0.50 change
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Cash", new Number(5), "EUR", null, false, null, 16));
		StringBuilder receipt = new StringBuilder();
		assertEquals(0, fm.closeParagon(paid, paid.get(0), "", false, "", receipt));
		assertTrue(receipt.toString().contains("Bread"), receipt.toString());
		// the company's numbers are kept
		StringBuilder record = new StringBuilder();
		assertEquals(0, fm.getFinancialReport("X01", record));
		assertTrue(record.toString().startsWith("E31;SN1;12345678;SK2020123456;1234567890"), record.toString());
		assertTrue(record.toString().contains("\n1A2;"), record.toString());
		// the POS's global parameters are saved and reported done
		sk.tallemex.fm.GlobalParameterBean global = new sk.tallemex.fm.GlobalParameterBean();
		global.setIco("12345678");
		global.setDph(true);
		global.setIcdph("SK2020123456");
		global.setEuro(true);
		global.setEuroExchangeRate(Number.ONE);
		assertEquals(0, fm.setGlobalParameters(global, new StringBuilder()));

		assertEquals(0, fm.openParagon(false, false, 2, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		// a deposit, at the VAT of the POS's shipped configuration, as helper.FM sells it
		Double depositVat;
		try (java.io.FileInputStream in = new java.io.FileInputStream("001_sk/configuration/moneyac.config")) {
			depositVat = helper.setup.Setup.initSetup(in).getStandardSetup().getDepositeVat();
		}
		assertEquals(0, fm.itemSale("", "Deposit", Number.ZERO, price, Number.ONE, price, new Number(depositVat), ""));
		assertEquals(0, fm.destroyParagon("Cancelled"));

		StringBuilder x = new StringBuilder();
		assertEquals(0, fm.dailyClosureRunning(x));
		assertTrue(x.toString().contains("*X1*"), x.toString());
		StringBuilder z = new StringBuilder();
		DailyClosure closure = new DailyClosure();
		assertEquals(0, fm.dailyClosure(z, closure));
		// The Z report takes the day's sale of 3.00 at 20 % VAT: base 2.50, VAT 0.50.
		assertEquals(new Number(2.5).toString(2), closure.getZakladA().toString(2));
		assertEquals(new Number(0.5).toString(2), closure.getDphA().toString(2));
		// the cash taken, 5.00 less 0.50 change, closes the payments (in the currency and in total)
		assertTrue(z.toString().matches("(?s).* 4[.,]50 +4[.,]50\\s*\n\\s*\n.*"), z.toString());
		// A second Z on a closed day is refused.
		assertTrue(fm.dailyClosure(new StringBuilder(), null) != 0);
		return z.toString();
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
		if (database != null) {
			try {
				DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
			} catch (Exception e) {
				// Derby reports a database shut down with an exception
			}
			deleteTree(new File(database).toPath());
		}
		deleteTree(new File("fm.journal").toPath());
		// the driver's configuration, which its setup writes
		deleteTree(new File("configuration").toPath());
	}

	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	public static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) k).getText()))
				return (javax.swing.JButton) k;
			if (k instanceof java.awt.Container && button((java.awt.Container) k, text) != null)
				return button((java.awt.Container) k, text);
		}
		return null;
	}

	private static void deleteTree(Path path) throws Exception {
		if (Files.exists(path)) {
			try (Stream<Path> paths = Files.walk(path)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
