package sk.tallemex.fm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NoneDriverTest {

	/**
	 * fmType "none" lets the POS start with no fiscal module: it loads by name and starts, and it
	 * refuses a receipt instead of pretending to print it.
	 */
	@Test
	void startsWithoutAPrinterAndRefusesAReceipt() throws Exception {
		FMInterface fm = FMInterface.createFM("none", "sk");
		assertEquals(sk.tallemex.fm.none.FMInterface.class, fm.getClass());

		assertTrue(fm.isFmOk(fm.initFM()));
		assertTrue(fm.isFmOk(fm.testFM()));
		assertThrows(UnsupportedOperationException.class, () -> fm.openParagon(false, false, 1, "Teller", "1", "Header", null));
		assertThrows(UnsupportedOperationException.class, () -> fm.dailyClosure(new StringBuilder(), null));
		assertTrue(fm.isFmOk(fm.unloadFM()));
	}
}
