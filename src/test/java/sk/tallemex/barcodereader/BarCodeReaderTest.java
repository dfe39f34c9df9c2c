package sk.tallemex.barcodereader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import general.ERPSingleton;
import general.PosFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.stub.barcodereader.Scanner;

/**
 * Barcode readers 0 and 1 on serial scanner stand-ins, started as the POS starts them: a scanned
 * code sells its commodity on the shopper screen; an unknown code is reported.
 */
class BarCodeReaderTest {

	@TempDir
	File tmp;

	@AfterEach
	void removeSettings() throws Exception {
		Files.deleteIfExists(Paths.get("configuration", "SerialBarCode.config"));
		Files.deleteIfExists(Paths.get("configuration", "SerialBarCode1.config"));
	}

	@Test
	void scannedCodeSellsItsCommodityAndUnknownCodeIsReported() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper");
				Scanner scanner0 = new Scanner(tmp, "COM21");
				Scanner scanner1 = new Scanner(tmp, "COM22")) {
			pos.commodity("1", "Rozok", "1.50", "20", "8580000000017");
			pos.commodity("2", "Mlieko", "2.00", "10", "8580000000024");
			BarCodeReader reader0 = start(pos, "", "COM21");
			BarCodeReader reader1 = start(pos, "1", "COM22");
			ERPSingleton.setBarCodeReader(reader0);
			ERPSingleton.setBarCodeReader1(reader1);
			try {
				scanner0.scan("8580000000017");
				pos.await(() -> pos.cash.getBill() != null && pos.cash.getBill().getItemCount() == 1);
				scanner1.scan("8580000000024");
				pos.await(() -> pos.cash.getBill().getItemCount() == 2);
				assertEquals("Rozok", pos.cash.getBill().getAt(0).getItemName());
				assertEquals("Mlieko", pos.cash.getBill().getAt(1).getItemName());
				assertEquals(0, pos.cash.getBill().getTotalPrice().compareTo(new sk.tallemex.math.Number("3.50")));

				scanner0.scan("1234567890128");
				pos.await(() -> pos.error() != null);
				assertNotNull(pos.error());
				assertEquals(2, pos.cash.getBill().getItemCount());
			} finally {
				// the lines go first, so the readers' waiting reads end at once
				scanner0.close();
				scanner1.close();
				reader0.stopReader();
				reader1.stopReader();
			}
		}
	}

	/** The reader of the given id on its port, joined to the sale screen as start-up joins it. */
	private static BarCodeReader start(PosFixture pos, String id, String port) throws Exception {
		new File("configuration").mkdirs();
		sk.tallemex.barcodereader.serial.Setup setup = new sk.tallemex.barcodereader.serial.Setup();
		setup.setComPort(port);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("configuration/SerialBarCode" + id + ".config")) {
			setup.save(out);
		}
		BarCodeReader reader = (BarCodeReader) Class.forName("sk.tallemex.barcodereader.serial.BarCodeReader").getDeclaredConstructor().newInstance();
		reader.setReaderId(id);
		reader.addBarCodeListener(ERPSingleton.getCashController());
		reader.startReader();
		return reader;
	}
}
