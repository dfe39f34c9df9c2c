/*
 * Runs the soap.euba synchronizer against the SofiaServer SOAP service. The first test shows the
 * two directions: a Z40 file from the report folder goes out, and the PLU list comes in at the
 * configured time. The second test shows that a queued paragon whose bill is missing is dropped
 * from the queue.
 */
package synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import sk.tallemex.stub.euba.SofiaServer;
import sk.tallemex.synchronization.soap.euba.loadplu.DtExportKmenDatResponse;

/**
 * soap.euba against the SOAP stand-ins at the WSDLs' addresses: a Z40 file of the report folder is
 * sent as a closing report, and at the set time of day the PLU list is downloaded into the POS.
 */
class SoapEubaSynchronizerTest {

	@Test
	void sendsZ40AndDownloadsPluAtItsTime() throws Exception {
		// The only PLU the server returns: MATNR 000777 is expected to arrive in the POS as
		// commodity code 777.
		DtExportKmenDatResponse.Item plu = new DtExportKmenDatResponse.Item();
		plu.setMATNR("000777");
		plu.setMAKTX("Zosit");
		plu.setNUMTP("1");
		// no EAN11: CommodityEan.addEanInformation would write a NULL package level
		plu.setKBETR(new BigDecimal("1.50"));
		plu.setZKBETR(BigInteger.valueOf(20));
		try (SofiaServer server = new SofiaServer(List.of(plu)); PosFixture pos = PosFixture.start("standard")) {
			Path reports = Files.createDirectories(pos.dir.resolve("reports"));
			// The file name carries today's date as yyMMdd, next to the "001_" prefix and the
			// "_1.z40" suffix.
			Path z40 = reports.resolve("001_" + new SimpleDateFormat("yyMMdd").format(new Date()) + "_1.z40");
			// Record 91 carries code 777 and quantity 2.5. The server receives this as MATNR 777
			// with a total quantity of 2.500.
			Files.writeString(z40, "91;777;2.5\r\n");
			// The download time is set one minute ahead, so it falls while the test is still
			// waiting.
			String nextMinute = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + 60000));
			Joined.config("soap_euba_synchro.config", "report_dir", reports.toString(), "time_to_download_plu", nextMinute,
					"receiver_id", "R1", "sender_id", "S1", "http_username", "pos", "http_password", "pos");
			Synchronizer s = Joined.start("sk.tallemex.synchronization.soap.euba", pos);
			try {
				// Once the report has been sent, the synchronizer renames the file with ".sended"
				// appended.
				assertTrue(Joined.await(() -> Files.exists(Path.of(z40 + ".sended"))));
				assertEquals(1, server.getReceived().size());
				assertEquals("777", server.getReceived().get(0).getItem().get(0).getMATNR());
				assertEquals(new BigDecimal("2.500"), server.getReceived().get(0).getItem().get(0).getMNOZSTVOTOTAL());
				// Waits up to 900 × 100 ms = 90 s, which covers the minute until the download
				// time.
				for (int i = 0; i < 900 && pos.value("SELECT commodity_name FROM user_codes.commodity WHERE commodity_code='777'") == null; i++)
					Thread.sleep(100);
				assertEquals("Zosit", pos.value("SELECT commodity_name FROM user_codes.commodity WHERE commodity_code='777'"));
			} finally {
				Joined.stop(s);
			}
		}
	}

	/** A queued paragon whose bill is not in the database leaves the queue instead of holding it up. */
	@Test
	void paragonWithoutItsBillLeavesTheQueue() throws Exception {
		try (PosFixture pos = PosFixture.start("standard")) {
			// Queue entry and paragon both use id 999999, and no bill with that id exists.
			pos.update("INSERT INTO synchronization.synchronization (id, pos_id) VALUES (?, ?)", 999999L, ERPSingleton.getPos().getId());
			pos.update("INSERT INTO synchronization.paragon (synchronization_id, paragon_id) VALUES (?, ?)", 999999L, 999999L);
			// The inserts are committed before the synchronizer starts, so the rows are already
			// stored when its thread reads the queue.
			ERPSingleton.getJdbcDatabase().getConnection().getConnection().commit();
			Joined.config("soap_euba_synchro.config", "report_dir", Files.createDirectories(pos.dir.resolve("reports")).toString(),
					"time_to_download_plu", "00:00");
			Synchronizer s = Joined.start("sk.tallemex.synchronization.soap.euba", pos);
			try {
				assertTrue(Joined.await(() -> {
					try {
						// The test passes once the paragon table has no rows left. A failing query
						// ends the wait with an exception instead of a false result.
						return ((Number) pos.value("SELECT COUNT(*) FROM synchronization.paragon")).intValue() == 0;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}));
			} finally {
				Joined.stop(s);
			}
		}
	}
}
