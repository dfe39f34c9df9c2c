/*
 * Attaches a customer, looked up by code, to an open bill and checks that the stored receipt keeps
 * it. A partner with code 55 is saved first. While the setup forbids keyboard entry, the customer
 * key is refused. Once keyboard entry is allowed, the key is refused again for the unknown code 99
 * before 55 is accepted. A bill of a roll and milk is then paid with 5, and the stored bill must
 * point at the partner's id.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.*;

import general.ERPSingleton;
import general.PosFixture;

import localization.Localization;

import org.junit.jupiter.api.Test;

import sk.tallemex.pos.data.dao.BussinessPartner;

/** Personification on the shopper keypad: the customer typed by code goes onto the receipt. */
class CustomersTest {

	@Test
	void customerByCodeIsSavedWithTheReceipt() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			CashController c = (CashController) pos.cash;
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			BussinessPartner partner = BussinessPartner.create();
			partner.setPosId(ERPSingleton.getPos().getId());
			partner.setCode("55");
			partner.setName("Firma s.r.o.");
			partner.setIcoPartner("36000055");
			partner.setCustomer(true);
			sk.tallemex.pos.data.db.controller.BussinessPartner.save(partner);

			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("55"); assertFalse(pos.command(10076));                 // the shipped setup takes customers from the address book only
			assertEquals(Localization.getString("errorMessage.cannot_set_customer_from_keyboard"), pos.error());
			// 10006 clears the input after each refusal, so the next code is typed into an empty
			// entry.
			pos.command(10006);
			ERPSingleton.getConfig().setAddCustomerFromKeyboard(true);
			pos.type("99"); assertFalse(pos.command(10076));
			assertEquals(Localization.getString("errorMessage.customer_not_exist"), pos.error());
			pos.command(10006);
			pos.type("55"); assertTrue(pos.command(10076));
			// The customer is already on the open bill before any payment, not only in the stored
			// record.
			assertEquals("55", c.getBill().getCustomer().getCode());
			pos.type("2"); assertTrue(pos.command(10001));
			pos.command(10008); pos.type("5"); pos.command(10013);
			pos.await(() -> ((Number) pos.value("select count(*) from synchronization.paragon")).intValue() > 0);

			// The id assigned to the partner when it was saved is what the stored bill's
			// customer_id must equal.
			assertEquals(partner.getId(), ((Number) pos.value("select customer_id from record.bill")).longValue());
			// 1.50 + 2.00 = 3.50; the 5 tendered exceeds it, so the bill closes with change.
			assertEquals(3.5, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
		}
	}
}
