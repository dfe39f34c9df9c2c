package sk.tallemex.pos.communication.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import general.ERPSingleton;
import general.PosFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A paid bill that another POS leaves in the shared communication folder (.paragon_pos) is
 * finished by this POS's communication server: printed on its fiscal printer and recorded as its
 * own sale.
 */
class ParagonImportTest {

	@Test
	void aPaidBillFromAnotherPosIsRecorded() throws Throwable {
		try (PosFixture pos = PosFixture.start("restaurant")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			helper.setup.PegasCommunicationServer setup = ERPSingleton.getConfig().getPegasCommunicationServer();
			setup.setCommunicationDirectory(pos.dir.resolve("bills").toString());
			PegasCommunicationServer server = new PegasCommunicationServer(setup);
			server.startPegasCommunication();
			try {
				// bill 7 of POS 2, table 5/1, user 1, 4.50: three rolls, paid in cash (payment type 3)
				File part = new File(setup.getCommunicationDirectory(), "7.part");
				try (Writer w = new OutputStreamWriter(new FileOutputStream(part), StandardCharsets.UTF_8)) {
					w.write("1\tSI\t1\tRozok\t1.5\t\t20261217101500\t\t\t1\t*\t1\t20\t3\n");
					w.write("2\tP\t3\tHotovost\t4.50\n");
				}
				File bill = new File(setup.getCommunicationDirectory(), "7_2_5_1_1_450__20261217101500.paragon_pos");
				part.renameTo(bill);
				pos.await(() -> !bill.exists() && ((Number) pos.value("select count(*) from record.bill")).intValue() > 0);

				assertFalse(bill.exists());
				assertFalse(new File(bill.getPath() + ".error").exists());
				assertEquals(4.5, ((Number) pos.value("select total_price_with_vat from record.bill where desk='5'")).doubleValue(), 0.001);
				assertEquals(3.0, ((Number) pos.value("select sum(amount) from record.bill_item_other_info")).doubleValue(), 0.001);
			} finally {
				server.stopPegasCommunication();
			}
		}
	}
}
