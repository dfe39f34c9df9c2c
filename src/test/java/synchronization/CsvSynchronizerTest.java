package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The csv synchronizer on its command folder: a ".pri" command file adds a PLU from a Cp1250
 * record file, deletes an address and asks for an X01 report; the answer is an ERR file with one
 * OK a command, the commodity in the POS database, the address marked deleted and the report file
 * beside the command.
 */
class CsvSynchronizerTest {

	/** A record 91 (commodity) with its category at columns 28.. (code, name, VAT). */
	static String plu(String code, String name, String price) {
		String[] f = new String[43];
		java.util.Arrays.fill(f, "");
		f[0] = code;
		f[2] = name;
		f[3] = "biely";
		f[4] = name;
		f[5] = "ks";
		f[22] = price;
		f[28] = "K1";
		f[29] = "Kategoria";
		f[30] = "20";
		return "91;" + String.join(";", f);
	}

	@Test
	void commandFileLoadsPluAndAnswersReport() throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			Path cmd = Files.createDirectories(pos.dir.resolve("cmd"));
			Joined.config("csv_synchro.config", "command_directory", cmd.toString(), "temporary_directory",
					pos.dir.resolve("tmp").toString());
			Files.write(cmd.resolve("plu.txt"), (plu("100", "Rožok", "0.12") + "\r\n").getBytes(Charset.forName("Cp1250")));
			sk.tallemex.pos.data.dao.BussinessPartner partner = new sk.tallemex.pos.data.dao.BussinessPartner();
			partner.setCode("C1");
			partner.setName("Odberatel");
			partner.setCustomer(true);
			partner.save();
			Files.writeString(cmd.resolve("adr.txt"), "6003;C1\r\n");
			Files.writeString(cmd.resolve("0011217120001.pri"), ":PLU+: plu.txt\r\n:ADR-: adr.txt\r\n:MESS: X01\r\n");
			Synchronizer s = Joined.start("synchronization.csv", pos);
			try {
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("0011217120001.ERR"))));
				String err = Files.readString(cmd.resolve("0011217120001.ERR"));
				assertTrue(err.startsWith("0"), err);
				assertEquals("Rožok biely", pos.value("SELECT commodity_name FROM user_codes.commodity WHERE commodity_code='100'"));
				assertEquals("1", pos.value("SELECT deleted FROM user_codes.bussiness_partner WHERE code='C1'"));   // the address is deleted
				assertTrue(Files.exists(cmd.resolve("0011217120001.X01")));
			} finally {
				Joined.stop(s);
			}
		}
	}

	@Test
	void shortPluRecordLeavesThePosTakingKeys() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			Path cmd = Files.createDirectories(pos.dir.resolve("cmd"));
			Joined.config("csv_synchro.config", "command_directory", cmd.toString(), "temporary_directory",
					pos.dir.resolve("tmp").toString());
			// the second record ends after the name: the file's transaction is rolled back
			Files.write(cmd.resolve("plu.txt"), (plu("101", "Syr", "2.40") + "\r\n91;102;;Kava\r\n")
					.getBytes(Charset.forName("Cp1250")));
			Files.writeString(cmd.resolve("0011217120005.pri"), ":PLU+: plu.txt\r\n");
			Synchronizer s = Joined.start("synchronization.csv", pos);
			try {
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("0011217120005.ERR"))));
				assertEquals(0L, ((Number) pos.value("SELECT COUNT(*) FROM user_codes.commodity WHERE commodity_code='101'")).longValue());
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
	void pluLoadKeepsTheWeightedFlagOfANewCategory() throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			Path cmd = Files.createDirectories(pos.dir.resolve("cmd"));
			Joined.config("csv_synchro.config", "command_directory", cmd.toString(), "temporary_directory",
					pos.dir.resolve("tmp").toString());
			String[] f = plu("101", "Syr", "2.40").split(";", -1);
			f[1 + 40] = "1"; // the category column "weighted commodity"
			Files.write(cmd.resolve("plu.txt"), (String.join(";", f) + "\r\n").getBytes(Charset.forName("Cp1250")));
			Files.writeString(cmd.resolve("0011217120004.pri"), ":PLU+: plu.txt\r\n");
			Synchronizer s = Joined.start("synchronization.csv", pos);
			try {
				assertTrue(Joined.await(() -> Files.exists(cmd.resolve("0011217120004.ERR"))));
				assertEquals("1", String.valueOf(pos.value("SELECT weighted_commodity FROM user_codes.commodity_category WHERE code='K1'")));
			} finally {
				Joined.stop(s);
			}
		}
	}
}
