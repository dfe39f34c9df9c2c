package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The uxkom synchronizer on its command folder: a ".pri" file adds a PLU from a tagged record
 * (F flags with the VAT rate, N a 22-character name, P the price in hundredths) and asks for an
 * X01 report.
 */
class UxkomSynchronizerTest {

	@Test
	void commandFileLoadsPluAndAnswersReport() throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			Path cmd = Files.createDirectories(pos.dir.resolve("cmd"));
			Joined.config("uxkom_synchro.config", "command_directory", cmd.toString(), "temporary_directory",
					pos.dir.resolve("tmp").toString(), "vat_a", "20", "vat_b", "10", "vat_c", "0", "vat_d", "0", "vat_e", "0");
			Files.write(cmd.resolve("plu.txt"), ("91200F80003/41/4N" + String.format("%-22s", "Chlieb") + "P150\r\n")
					.getBytes(Charset.forName("Cp1250")));
			Files.writeString(cmd.resolve("a.pri"), ":PLU+: plu.txt\r\n:MESS: X01\r\n");
			Synchronizer s = Joined.start("synchronization.uxkom", pos);
			try {
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("a.ERR"))));
				String err = Files.readString(cmd.resolve("a.ERR"));
				assertTrue(err.startsWith("0"), err);
				assertEquals(1.5, ((Number) pos.value("SELECT selling_price_with_vat FROM user_codes.commodity WHERE commodity_code='200'")).doubleValue());
				assertEquals(20.0, ((Number) pos.value("SELECT vat FROM user_codes.commodity WHERE commodity_code='200'")).doubleValue());
				assertTrue(Files.exists(cmd.resolve("a.X01")));
			} finally {
				Joined.stop(s);
			}
		}
	}
}
