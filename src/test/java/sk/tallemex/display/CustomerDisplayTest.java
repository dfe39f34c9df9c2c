package sk.tallemex.display;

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

import sk.tallemex.display.serial.Setup;
import sk.tallemex.stub.display.CustomerDisplay;

/**
 * The customer displays Dsp430 and Vfd220 on a serial display stand-in, started as the POS starts
 * them: selling on the shopper screen shows the item with its price on the first row and the
 * item's and the bill's total on the second; paid, the change.
 */
class CustomerDisplayTest {

	@TempDir
	File tmp;

	@AfterEach
	void removeSettings() throws Exception {
		Files.deleteIfExists(Paths.get("configuration", "SerialDsp430.config"));
	}

	@Test
	void displayShowsItemAndTotal() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			String[] types = { "sk.tallemex.display.serial.Dsp430", "sk.tallemex.display.serial.Vfd220" };
			for (int i = 0; i < types.length; i++) {
				String port = "COM2" + (6 + i);
				try (CustomerDisplay screen = new CustomerDisplay(tmp, port)) {
					new File("configuration").mkdirs();
					Setup setup = new Setup();
					setup.setComPort(port);
					try (FileOutputStream out = new FileOutputStream("configuration/SerialDsp430.config")) {
						setup.save(out);
					}
					ERPSingleton.getConfig().setCustomerDisplay(types[i]);
					AbstractDisplay display = (AbstractDisplay) Class.forName(ERPSingleton.getConfig().getCustomerDisplay()).getDeclaredConstructor().newInstance();
					ERPSingleton.setPosDisplay(display);
					display.startDisplay();
					try {
						assertTrue(screen.waitFor("PegasPOS", 5000), types[i]);
						pos.type("1");
						assertTrue(pos.command(10001));
						pos.type("2");
						assertTrue(pos.command(10001));
						String total = i == 0 ? "3.50" : "7.00";
						// the whole total line: the display writes it a character at a time over the old one
						assertTrue(screen.waitFor("2.00 = " + total, 5000), screen.getRow(0) + "|" + screen.getRow(1));
						assertEquals("Mlieko          2.00", screen.getRow(0));
						assertEquals(String.format("%20s", "2.00 = " + total), screen.getRow(1));
						if (i == 1) {
							// paid with a tender of 10: the display says the change
							pos.update("update user_codes.preset_tender set amount = 10 where code = 1");   // key 1 in Setup > Preset tender
							assertTrue(pos.command(10008));
							assertTrue(pos.command(70000, 1, null));
							assertTrue(screen.waitFor("Change", 5000), screen.getRow(0) + "|" + screen.getRow(1));
						}
					} finally {
						ERPSingleton.setPosDisplay(null);
						display.stopDisplay();
					}
				}
			}
		}
	}
}
