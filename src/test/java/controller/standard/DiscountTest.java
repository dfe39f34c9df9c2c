package controller.standard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import sk.tallemex.math.Number;

/** Item and bill discounts on the standard (PC) screen: on the item being entered, and on the bill as a signed percentage (negative is a discount). */
@ExtendWith(Receipts.class)
class DiscountTest {

	@Test
	void itemAndBillDiscounts() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			List<String> shown = Receipts.answerPanes(new ArrayList<>());                                         // the payment dialog stays for the test

			pos.command(29, "1", null); assertTrue(pos.command(37, true, "10")); assertTrue(pos.command(38));     // 10 % off
			pos.command(29, "2", null); assertTrue(pos.command(37, false, "0.50")); assertTrue(pos.command(38));  // 0.50 off
			assertEquals("2.85", pos.cash.getBill().getTotalPrice().toString(2));
			assertFalse(pos.command(33, "x", null));
			assertEquals(List.of(Localization.getString("errorMessage.discount_bad_format")), shown);
			assertTrue(pos.command(33, "-10", null));                                                              // the bill 10 % off
			assertEquals("0.29", pos.cash.getBill().getDiscountAmount().toString(2));
			assertEquals("2.56", pos.cash.getBill().getTotalPrice().toString(2));

			// a printer that emulates the subtotal gets the bill discount as one discount line per VAT rate, of that rate's share
			List<String> printed = Collections.synchronizedList(new ArrayList<>());
			sk.tallemex.fm.FMInterface fm = new sk.tallemex.fm.demo.FMInterface() {
				@Override
				public boolean isSubtotalEmulated() {
					return true;
				}

				@Override
				public long itemDiscount(String text, Number discount, Number vat) {
					printed.add(vat.toString(0) + " " + discount.toString(2));
					return getOkStatus();
				}

				@Override
				public long subtotalDiscount(String text, Number discount) {
					printed.add(discount.toString(2));
					return getOkStatus();
				}
			};
			fm.setCurrencyCode(" Sk");
			ERPSingleton.setFM(fm);
			Receipts.noPaymentSummary();
			Future<Boolean> paid = pos.commandInBackground(9, 1, null);
			Receipts.await(view.standard.POSCashPayment.class);
			SwingUtilities.invokeAndWait(((CashController) pos.cash).getCashPaymentController()::submitInvoke);
			paid.get(20, TimeUnit.SECONDS);
			Collections.sort(printed);
			assertEquals(List.of("10 -0.15", "10 -0.50", "20 -0.14", "20 -0.15"), printed);                       // the bill's 10 % of 1.50 and of 1.35, the items' own
		}
	}
}
