package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.PosFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.jupiter.api.Test;

/**
 * ftp.csv and navajo against the FTP server on this machine (vsftpd with
 * src/test/resources/vsftpd.conf, anonymous, folder "pos"): the command file and its PLU file are
 * put on the server, the synchronizer fetches them, loads the PLU and puts the ERR answer and the
 * X01 report back.
 */
class FtpSynchronizerTest {

	@Test
	void ftpCsvExchangesThroughFtp() throws Exception {
		exchange("synchronization.ftp.csv", "ftp_csv_synchro.config", "0011217120002", "300");
	}

	/** navajo, in a zone where it is now afternoon: its copy of the X01 report is named with the 24-hour time. */
	@Test
	void navajoExchangesThroughFtp() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			exchange("sk.tallemex.synchronization.navajo", "navajo_synchro.config", "0011217120003", "400");
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void exchange(String type, String configName, String name, String plu) throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			FTPClient ftp = new FTPClient();
			ftp.connect("127.0.0.1");
			ftp.login("anonymous", "pos@");
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.changeWorkingDirectory("pos");
			for (String f : ftp.listNames())
				ftp.deleteFile(f);

			Path local = pos.dir.resolve("local");
			Joined.config(configName, "ftp_server", "127.0.0.1", "ftp_user", "anonymous", "ftp_password", "pos@", "ftp_working_dir", "pos",
					"ftp_copy_report_dir", "pos", "ftp_offline_report_dir", "pos", "command_directory", local.resolve("cmd").toString(),
					"temporary_directory", local.resolve("tmp").toString());
			Files.createDirectories(local);
			Synchronizer s = Joined.start(type, pos);
			try {
				// navajo sends paragons in a thread of its own, at once and then every 30 s, under the lock
				// that its PLU load takes too (a load that finds it taken is skipped): the command goes on
				// the server once that first pass has ended
				assertTrue(Joined.await(() -> !type.endsWith("navajo") || Thread.getAllStackTraces().values().stream().anyMatch(
						t -> t.length > 1 && t[0].getMethodName().equals("sleep") && t[1].getClassName().endsWith("ParagonSynchronizer"))));
				ftp.storeFile("plu" + plu + ".txt", new ByteArrayInputStream(
						(CsvSynchronizerTest.plu(plu, "Káva", "1.20") + "\r\n").getBytes(Charset.forName("Cp1250"))));
				ftp.storeFile(name + ".pri", new ByteArrayInputStream((":PLU+: plu" + plu + ".txt\r\n:MESS: X01\r\n").getBytes()));
				assertTrue(Joined.await(() -> {
					try {
						return Arrays.asList(ftp.listNames()).containsAll(Arrays.asList(name + ".ERR", name + ".X01"));
					} catch (Exception e) {
						return false;
					}
				}));
				ByteArrayOutputStream err = new ByteArrayOutputStream();
				ftp.retrieveFile(name + ".ERR", err);
				assertTrue(err.toString().startsWith("0"), err.toString());
				assertEquals("Káva biely", pos.value("SELECT commodity_name FROM user_codes.commodity WHERE commodity_code=?", plu));
				String copy = "_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date());
				assertTrue(!type.endsWith("navajo") || Joined.await(() -> {
					try {
						return Arrays.stream(ftp.listNames()).anyMatch(f -> f.contains(copy) && f.endsWith(".X01"));
					} catch (Exception e) {
						return false;
					}
				}));
			} finally {
				Joined.stop(s);
				ftp.disconnect();
			}
		}
	}

	/** navajo: a PLU record whose new category is marked weighted (field 40, "1") stores the category as weighted. */
	@Test
	void navajoStoresANewWeightedCategoryAsWeighted() throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			FTPClient ftp = new FTPClient();
			ftp.connect("127.0.0.1");
			ftp.login("anonymous", "pos@");
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.changeWorkingDirectory("pos");
			for (String f : ftp.listNames())
				ftp.deleteFile(f);
			Path local = Files.createDirectories(pos.dir.resolve("local"));
			Joined.config("navajo_synchro.config", "ftp_server", "127.0.0.1", "ftp_user", "anonymous", "ftp_password", "pos@", "ftp_working_dir", "pos",
					"command_directory", local.resolve("cmd").toString(), "temporary_directory", local.resolve("tmp").toString());
			String[] record = CsvSynchronizerTest.plu("500", "Syr", "2.40").split(";", -1);   // "91", then the fields
			record[29] = "KV";                                                                // a category new to the POS
			record[41] = "1";                                                                 // weighted
			Synchronizer s = Joined.start("sk.tallemex.synchronization.navajo", pos);
			try {
				assertTrue(Joined.await(() -> Thread.getAllStackTraces().values().stream().anyMatch(
						t -> t.length > 1 && t[0].getMethodName().equals("sleep") && t[1].getClassName().endsWith("ParagonSynchronizer"))));
				ftp.storeFile("plu500.txt", new ByteArrayInputStream((String.join(";", record) + "\r\n").getBytes(Charset.forName("Cp1250"))));
				ftp.storeFile("0011217120004.pri", new ByteArrayInputStream(":PLU+: plu500.txt\r\n".getBytes()));
				assertTrue(Joined.await(() -> {
					try {
						return Arrays.asList(ftp.listNames()).contains("0011217120004.ERR");
					} catch (Exception e) {
						return false;
					}
				}));
				assertEquals("1", pos.value("SELECT weighted_commodity FROM user_codes.commodity_category WHERE code='KV'"));
			} finally {
				Joined.stop(s);
				ftp.disconnect();
			}
		}
	}
}
