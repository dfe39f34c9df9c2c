package controller.standard;

import static controller.standard.Receipts.*;
import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import localization.Localization;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import view.standard.POSSelectedPayment;

/** The rate of the secondary currency typed with command 53, then a bill paid in that currency. */
@ExtendWith(Receipts.class)
class ExchangeRateTest {

	@Test
	void typedRateIsUsedByTheForeignPayment() throws Throwable {
		try (PosFixture pos = PosFixture.start("standard")) {
			CashController cash = (CashController) pos.cash;
			noPaymentSummary();
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			// the installed CZK, with no rate, shown beside the EUR totals and paid with a tender of its own
			ERPSingleton.getPos().setSecondaryDisplayedCurrency(sk.tallemex.pos.data.dao.Currency.open(2L));
			pos.update("insert into user_codes.payment_type (id, pos_id, name, fm_id, currency_id, smallest_coin, overpay) values (4, ?, 'Koruny', 5, 2, 0.5, '1')",
					ERPSingleton.getPos().getId());
			List<String> printed = record();
			List<String> shown = answerPanes(new ArrayList<>(List.of("x", "0.04")));

			assertFalse(pos.command(53));                                                      // a bad rate
			assertEquals(Localization.getString("errorMessage.exchange_rate_bad_format"), shown.get(shown.size() - 1));
			assertTrue(pos.command(53));                                                       // 1 CZK = 0.04 EUR
			pos.command(29, "1", null); assertTrue(pos.command(38));
			pos.command(29, "2", null); pos.command(31, "3", null); assertTrue(pos.command(38));
			int asked = shown.size();

			Future<Boolean> paid = pos.commandInBackground(9, 2, null);                       // F5, a chosen tender
			POSSelectedPayment dialog = await(POSSelectedPayment.class);
			ui.controller.POSSelectedPaymentController payment = cash.getSelectedPaymentController();
			SwingUtilities.invokeAndWait(() -> {
				payment.selectedItem(new helper.PaymentType(4L));
				dialog.setAmount("187.50");                                                    // 7.50 EUR
				payment.amountChanged();
				payment.submitInvoke();
			});
			paid.get(20, TimeUnit.SECONDS);
			assertEquals(asked, shown.size(), shown.toString());                               // the rate is not asked again
			assertEquals(List.of("sale Rozok 1 1.50", "sale Mlieko 3 6.00", "paid 7.50"), printed);   // 187.50 CZK at the typed rate
			assertEquals(7.5, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			assertEquals(List.of("4 187.5 0.04"), strings(pos.rows("select payment_type_id, amount, exchange_rate from financial.payment where amount<>0")));

			// a tender that may not overpay takes the total's worth in its own currency
			pos.update("update user_codes.payment_type set overpay='0' where id=4");
			pos.command(29, "1", null); assertTrue(pos.command(38));
			paid = pos.commandInBackground(9, 2, null);
			POSSelectedPayment exact = await(POSSelectedPayment.class);
			SwingUtilities.invokeAndWait(() -> {
				payment.selectedItem(new helper.PaymentType(4L));
				exact.setAmount("37.50");                                                      // 1.50 EUR
				payment.amountChanged();
				payment.submitInvoke();
			});
			paid.get(20, TimeUnit.SECONDS);
			assertEquals("paid 1.50", printed.get(printed.size() - 1), shown.toString());
		}
	}
}
