/*
 * Checks that each of the two serial scales feeds the quantity of the next item sold. The test
 * first shows the scale command failing with no scale set up. It then writes each scale's port
 * settings, registers the CAS class as scale 0 and the Uniwell class as scale 1, and creates and
 * starts both by name. Finally it sells one item per scale and checks the quantities and the bill
 * total.
 */
package sk.tallemex.scale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import localization.Localization;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sk.tallemex.math.Number;
import sk.tallemex.stub.scale.CasScale;
import sk.tallemex.stub.scale.UniwellScale;

/**
 * Scales 0 (CAS) and 1 (Uniwell) on serial scale stand-ins, started as the POS starts them: on the
 * shopper screen the scale key takes the weight as the quantity of the next item sold, less the
 * commodity's tara, also with the stock left unchecked (the key's pending item has no tara).
 */
class ScaleTest {

	@TempDir
	File tmp;

	@AfterEach
	void removeSettings() throws Exception {
		// Both settings files live in the shared working folder, so each is deleted after the
		// test.
		Files.deleteIfExists(Paths.get("configuration", "apollo_samsung_rs232.config"));
		Files.deleteIfExists(Paths.get("configuration", "uniwell_rs232_2.config"));
	}

	@Test
	void weighedItemTakesItsWeight() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper");
				CasScale cas = new CasScale(tmp, "COM24");
				UniwellScale uniwell = new UniwellScale(tmp, "COM25")) {
			// Commodity 5 has no tara, so its quantity must equal the weight exactly.
			pos.commodity("5", "Jablka", "2.00", "10", null);
			helper.Commodity nuts = pos.commodity("6", "Orechy v miske", "2.00", "10", null);
			// A tara of 0.050 is subtracted from the weight read for commodity 6.
			nuts.setTara(new Number("0.050"));
			nuts.save();
			assertFalse(pos.command(10073));                                   // no scale yet
			// Compares against the localized text, so the check follows whichever language the POS
			// loads.
			assertEquals(Localization.getString("errorMessage.electronical_scale_not_installed"), pos.error());
			// From here on the stock on hand is not checked when selling.
			ERPSingleton.getConfig().setIgnoreCommodityAmount(true);
			new File("configuration").mkdirs();
			sk.tallemex.scale.serial.cas.Setup casSetup = new sk.tallemex.scale.serial.cas.Setup();
			casSetup.setComPort("COM24");
			try (FileOutputStream out = new FileOutputStream("configuration/apollo_samsung_rs232.config")) {
				casSetup.save(out);
			}
			sk.tallemex.scale.serial.uniwell.Setup uniwellSetup = new sk.tallemex.scale.serial.uniwell.Setup();
			uniwellSetup.setComPort("COM25");
			try (FileOutputStream out = new FileOutputStream("configuration/uniwell_rs232_2.config")) {
				uniwellSetup.save(out);
			}
			ERPSingleton.getConfig().setScale("sk.tallemex.scale.serial.cas.Scale", 0);
			ERPSingleton.getConfig().setScale("sk.tallemex.scale.serial.uniwell.Scale", 1);
			// The same order the configuration lists: the class name for slot n is loaded, stored
			// in that slot, then started with its index.
			for (int n = 0; n < 2; n++) {
				Scale scale = (Scale) Class.forName(ERPSingleton.getConfig().getScale(n)).getDeclaredConstructor().newInstance();
				ERPSingleton.setScale(scale, n);
				scale.startScale(n);
			}
			try {
				cas.setWeight("0.750");
				assertTrue(pos.command(10073));
				pos.type("5");
				assertTrue(pos.command(10001));
				uniwell.setWeight("1.235");
				assertTrue(pos.command(100008));
				pos.type("6");
				assertTrue(pos.command(10001));

				assertEquals(0, pos.cash.getBill().getAt(0).getRealAmount().compareTo(new Number("0.750")));
				assertEquals(0, pos.cash.getBill().getAt(1).getRealAmount().compareTo(new Number("1.185")));   // 1.235 less 0.050
				// 0.750 × 2.00 = 1.50 plus 1.185 × 2.00 = 2.37 gives 3.87.
				assertEquals(0, pos.cash.getBill().getTotalPrice().compareTo(new Number("3.87")));
			} finally {
				// Both scales are stopped and their slots cleared, so no later test sees a running
				// scale in the shared singleton.
				ERPSingleton.getScale(0).stopScale();
				ERPSingleton.getScale(1).stopScale();
				ERPSingleton.setScale(null, 0);
				ERPSingleton.setScale(null, 1);
			}
		}
	}
}
