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
 * X01 report; a file with a bad record leaves the POS taking keys.
 */
class UxkomSynchronizerTest {

	@Test
	void commandFileLoadsPluAndAnswersReport() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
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

				// a file whose second record has a short name: the file's transaction is rolled
				// back and the POS takes keys again
				Files.write(cmd.resolve("plu2.txt"), ("91201F80003/41/4N" + String.format("%-22s", "Rozok") + "P20\r\n91202F80003/41/4NKava\r\n")
						.getBytes(Charset.forName("Cp1250")));
				Files.writeString(cmd.resolve("b.pri"), ":PLU+: plu2.txt\r\n");
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("b.ERR"))));
				assertEquals(0L, ((Number) pos.value("SELECT COUNT(*) FROM user_codes.commodity WHERE commodity_code='201'")).longValue());
				pos.commodity("1", "Kava", "1.20", "20", null);
				pos.type("1");
				assertTrue(pos.command(10001));
				assertEquals("1.20", pos.cash.getBill().getTotalPrice().toString(2));
			} finally {
				Joined.stop(s);
			}
		}
	}

	@Test
	void pieceCommodityIsNotSoldByRealAmount() throws Exception {
		try (PosFixture pos = PosFixture.start("shopper")) {
			Path cmd = Files.createDirectories(pos.dir.resolve("cmd"));
			Joined.config("uxkom_synchro.config", "command_directory", cmd.toString(), "temporary_directory",
					pos.dir.resolve("tmp").toString(), "vat_a", "20", "vat_b", "10", "vat_c", "0", "vat_d", "0", "vat_e", "0");
			// F flags "41": a piece commodity (a weighed one has "C" first)
			Files.write(cmd.resolve("plu.txt"), ("91200F80003/41/4N" + String.format("%-22s", "Chlieb") + "P150\r\n")
					.getBytes(Charset.forName("Cp1250")));
			Files.writeString(cmd.resolve("a.pri"), ":PLU+: plu.txt\r\n");
			Synchronizer s = Joined.start("synchronization.uxkom", pos);
			try {
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("a.ERR"))));
				assertEquals("0", String.valueOf(pos.value("SELECT c.real_amount_sale FROM user_codes.commodity_category c"
						+ " JOIN user_codes.commodity m ON m.category_id = c.id WHERE m.commodity_code='200'")));
			} finally {
				Joined.stop(s);
			}
		}
	}
}
