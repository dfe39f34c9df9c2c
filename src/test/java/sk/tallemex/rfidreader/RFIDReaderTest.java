/*
 * Checks that presenting a card on the serial reader logs its user in. The test writes the
 * reader's port to the settings file, creates the reader by class name and registers the cash
 * controller as its listener. It then logs everyone out, presents the card code on the simulated
 * port and waits until the account shows ADMIN logged in.
 */
package sk.tallemex.rfidreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import sk.tallemex.rfidreader.serial.Setup;
import sk.tallemex.stub.rfidreader.CardReader;

/**
 * The RFID reader on a serial card reader stand-in, started as the POS starts it: on the shopper
 * screen, with no one logged in, a card logs its user in.
 */
class RFIDReaderTest {

	@TempDir
	File tmp;

	@AfterEach
	void removeSettings() throws Exception {
		// The settings file goes into the real working folder, not the temporary one, so it is
		// deleted after each test to keep it from leaking into later runs.
		Files.deleteIfExists(Paths.get("configuration", "SerialRFID.config"));
	}

	@Test
	void cardLogsItsUserIn() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper"); CardReader card = new CardReader(tmp, "COM23")) {
			// Binds this card code to ADMIN, so presenting the same code must log exactly that
			// user in.
			pos.update("UPDATE user_codes.users SET rfid_login_code=? WHERE user_code=?", "04A1B2C3", "ADMIN");
			new File("configuration").mkdirs();
			Setup setup = new Setup();
			setup.setComPort("COM23");
			try (FileOutputStream out = new FileOutputStream("configuration/SerialRFID.config")) {
				setup.save(out);
			}
			// Created reflectively by name through its no-argument constructor, after the settings
			// file exists for it to find.
			RFIDReader reader = (RFIDReader) Class.forName("sk.tallemex.rfidreader.serial.RFIDReader").getDeclaredConstructor().newInstance();
			ERPSingleton.setRFIDReader(reader);
			reader.addRFIDListener(ERPSingleton.getCashController());
			reader.startReader();
			try {
				// Logging out first makes the later isLogged check prove that the card did the
				// login, not an earlier session.
				ERPSingleton.getUserAccount().logout();
				assertFalse(ERPSingleton.getUserAccount().isLogged());
				card.present("04A1B2C3");
				// The card arrives on the reader's own thread, so the test waits on the condition
				// instead of checking it at once.
				pos.await(() -> ERPSingleton.getUserAccount().isLogged());
				assertTrue(ERPSingleton.getUserAccount().isLogged());
				assertEquals("ADMIN", ERPSingleton.getUserAccount().getUser().getUserCode());
			} finally {
				card.close();
				reader.stopReader();
			}
		}
	}
}
