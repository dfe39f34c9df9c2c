package sk.tallemex.externaldatabank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.barcodereader.serial.Setup;
import sk.tallemex.math.Number;
import sk.tallemex.stub.externaldatabank.Collector;

/**
 * The external databank on a handheld collector stand-in, loaded by the class name the setup
 * offers as start-up loads it: on the shopper screen the load command puts the uploaded batch on
 * the bill, each item with its amount and, when collected, its price.
 */
class ExternalDatabankTest {

	@TempDir
	File tmp;

	@AfterEach
	void removeSettings() throws Exception {
		Files.deleteIfExists(Paths.get("configuration", "cipherlab.config"));
	}

	@Test
	void collectedBatchIsLoadedIntoTheBill() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper"); Collector collector = new Collector(tmp, "COM36")) {
			pos.commodity("1", "Rozok", "1.50", "20", "8580000000017");
			pos.commodity("2", "Mlieko", "2.00", "10", "8580000000024");
			new File("configuration").mkdirs();
			Setup setup = new Setup();
			setup.setComPort("COM36");
			try (FileOutputStream out = new FileOutputStream("configuration/cipherlab.config")) {
				setup.save(out);
			}
			ERPSingleton.getConfig().setExternalDbType("sk.tallemex.externaldatabank.cipherlab.ExternalDatabank");
			ERPSingleton.setExternalDatabank((ExternalDatabank) Class.forName(ERPSingleton.getConfig().getExternalDbType()).getDeclaredConstructor().newInstance());

			collector.collect("8580000000017", "3", null);
			collector.collect("8580000000024", "1", "1.80");
			// the batch is uploaded once the POS waits for it, as a person does after the load key
			Thread upload = new Thread(() -> {
				try {
					Thread.sleep(1000);
					collector.upload();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			upload.start();
			assertTrue(pos.command(10077));
			upload.join();

			assertEquals(2, pos.cash.getBill().getItemCount());
			assertEquals("Rozok", pos.cash.getBill().getAt(0).getItemName());
			assertEquals(0, pos.cash.getBill().getAt(0).getRealAmount().compareTo(new Number("3")));
			assertEquals("Mlieko", pos.cash.getBill().getAt(1).getItemName());
			assertEquals(0, pos.cash.getBill().getTotalPrice().compareTo(new Number("6.30")));
		}
	}
}
