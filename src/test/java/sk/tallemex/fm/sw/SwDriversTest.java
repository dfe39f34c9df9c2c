package sk.tallemex.fm.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.math.Number;
import sk.tallemex.stub.escpos.TextPrinter;
import sk.tallemex.stub.pty.PtyPair;

/**
 * The software FM drivers, loaded by fmType as the POS does, fiscalized as their setup dialog
 * does, then a day: a receipt with a sale and an item void, a voided receipt, an X and a Z report.
 * They keep their database, journal and configuration in the working directory, as in the POS.
 */
class SwDriversTest {

	@TempDir
	File tmp;

	private FMInterface fm;
	private String database;
	private File config;
	private PtyPair pty;
	private TextPrinter printer;

	@Test
	void swCzPrintsOnASerialTextPrinter() throws Exception {
		String tape = runDayOnSerialPrinter("sw.cz", "db_fm_cz", "fm_sw_cz.config");
		assertTrue(tape.contains("Bread"), tape);
		assertTrue(tape.contains("*Z1*"), tape);
	}

	@Test
	void swAustriaPrintsOnASerialTextPrinter() throws Exception {
		String tape = runDayOnSerialPrinter("sw.austria", "db_fm_at", "fm_sw_at.config");
		assertTrue(tape.contains("Bread"), tape);
	}

	@Test
	void swSkPrintsOnTheEmulationTape() throws Exception {
		String z = runDay("sw.sk", "db_fm_sk");
		assertTrue(z.contains("*Z1*"), z);
	}

	@Test
	void swSkExperimentalPrintsOnTheEmulationTape() throws Exception {
		String z = runDay("sw.sk.experimental", "db_fm_sk");
		assertTrue(z.contains("*Z1*"), z);
	}

	private String runDayOnSerialPrinter(String fmType, String db, String configName) throws Exception {
		pty = new PtyPair(tmp, "printer");
		printer = new TextPrinter(pty.getDevicePort(), "Cp852");
		new File("configuration").mkdirs();
		config = new File("configuration", configName);
		Properties setup = new Properties();
		setup.setProperty("CommunicationPort", pty.getHostPort());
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
		fm = FMInterface.createFM(fmType, "sk");
		assertEquals("sk.tallemex.fm." + fmType + ".FMInterface", fm.getClass().getName());

		ConfigBean bean = new ConfigBean();
		bean.setDkp("1234567890");
		bean.setHeader("Shop");
		bean.setVatA("20");
		bean.setVatB("10");
		bean.setVatC("0");
		bean.setVatD("");
		bean.setVatE("");
		Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
		PaymentType.getItems(payments);
		((SwFmInterface) fm).reinitFm(true, bean, payments);

		assertEquals(0, fm.initFM());
		assertEquals(0, fm.testFM());
		assertEquals(0, fm.OpenDay(false));

		Number price = new Number(1.5);
		assertEquals(0, fm.openParagon(false, false, 1, "Teller", "1", "Header", null));
		assertEquals(0, fm.itemSale("100", "Bread", Number.ZERO, price, new Number(2), new Number(3), new Number(20), "ks"));
		assertEquals(0, fm.itemSale("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		assertEquals(0, fm.itemVoid("101", "Milk", Number.ZERO, price, Number.ONE, price, new Number(20), "ks"));
		List<Payment> paid = new ArrayList<Payment>();
		paid.add(new Payment("Cash", new Number(3), "EUR", null, false, null, 16));
		StringBuilder receipt = new StringBuilder();
		assertEquals(0, fm.closeParagon(paid, paid.get(0), "", false, "", receipt));
		assertTrue(receipt.toString().contains("Bread"), receipt.toString());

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
		if (config != null) {
			config.delete();
			new File("configuration").delete();
		}
	}

	private static void deleteTree(Path path) throws Exception {
		if (Files.exists(path)) {
			try (Stream<Path> paths = Files.walk(path)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
