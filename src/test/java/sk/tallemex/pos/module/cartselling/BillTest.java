package sk.tallemex.pos.module.cartselling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bill files of the cart-selling module, as a scan of the cart's EAN finds them. */
class BillTest {

	@TempDir
	Path dir;

	/** A cart bill that was loaded into a POS bill is not found by a second scan of the same EAN. */
	@Test
	void processedBillIsNotLoadedAgain() throws Exception {
		Files.write(dir.resolve("2000001.txt"), "FREEID PLU:902\nITEMSALE,1,Milk,0.90,A,2\n".getBytes("UTF-8"));
		File[] files = dir.toFile().listFiles();
		java.util.List<Bill> bills = Bill.getBills(files);
		assertEquals(1, bills.size());
		bills.get(0).markAsProcessed();
		assertEquals(0, Bill.getBills(dir.toFile().listFiles()).size());
	}
}
