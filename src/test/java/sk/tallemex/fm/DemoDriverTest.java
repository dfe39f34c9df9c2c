/*
 * Loads a fiscal driver by the name "demo" and checks that each call of a full sale sequence
 * reports success through isFmOk.
 */
package sk.tallemex.fm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;

class DemoDriverTest {

	/**
	 * Loads the driver by its fmType name as the POS does and sells one receipt: open, one item,
	 * cash payment, close; then a voided receipt, an X and a Z report.
	 */
	@Test
	void sellsOneReceiptThroughDemoDriverLoadedByName() throws Exception {
		FMInterface fm = FMInterface.createFM("demo", "sk");
		// createFM must return exactly the demo driver class, not just some FMInterface.
		assertEquals(sk.tallemex.fm.demo.FMInterface.class, fm.getClass());

		assertTrue(fm.isFmOk(fm.initFM()));
		assertTrue(fm.isFmOk(fm.testFM()));
		assertTrue(fm.isFmOk(fm.openParagon(false, false, 1, "Teller", "1", "Header", null)));
		Number unitPrice = new Number(1.5);
		Number amount = new Number(2);
		// 1.5 × 2 = 3.0, passed as the line total.
		Number total = unitPrice.multiply(amount);
		assertTrue(fm.isFmOk(fm.itemSale("100", "Bread", Number.ZERO, unitPrice, amount, total, new Number(19), "ks")));

		List<Payment> payments = new ArrayList<Payment>();
		// The cash payment is the driver's rounded value of that 3.0 total.
		payments.add(new Payment("Cash", fm.getRoundedTotalPrice(total), "EUR", Number.ONE, false, null, 1));
		StringBuilder elj = new StringBuilder();
		assertTrue(fm.isFmOk(fm.closeParagon(payments, payments.get(0), "", false, "", elj)));

		assertTrue(fm.isFmOk(fm.openParagon(false, false, 2, "Teller", "1", "Header", null)));
		assertTrue(fm.isFmOk(fm.destroyParagon("Cancelled")));
		// dailyClosureRunning is called before dailyClosure.
		assertTrue(fm.isFmOk(fm.dailyClosureRunning(new StringBuilder())));
		assertTrue(fm.isFmOk(fm.dailyClosure(new StringBuilder(), new DailyClosure())));
		assertTrue(fm.isFmOk(fm.unloadFM()));
	}
}
