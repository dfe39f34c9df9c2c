/*
 * Runs three keypad scenarios, each in its own started shopper POS. Each is checked against the
 * fiscal printer calls captured by RecordingFm and against stored bill, bill item, payment or
 * partner rows. The first stacks an item discount, a discount level and a bill discount, then
 * shows a per-unit amount discount that a void takes back. The second mixes price levels, a
 * third-free amount discount, line corrections and an all-day happy hour. The third spends a known
 * customer's credit as a subtotal discount.
 */
package controller.shopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.ERPSingleton;
import general.PosFixture;

import java.util.List;
import java.util.stream.Collectors;

import localization.Localization;

import org.junit.jupiter.api.Test;

/** Discounts on the shopper keypad: item, level and bill discounts, price levels, amount discounts, happy hour. */
class DiscountTest {

	/**
	 * Produces three bills: 3.60 after all three discount kinds, 1.80 with the level taken at
	 * subtotal, and an unpaid bread bill at 1.60.
	 */
	@Test
	void itemLevelAndBillDiscounts() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			helper.Commodity bread = pos.commodity("3", "Chlieb", "1.00", "10", null);
			helper.setup.shopper.DiscountLevel level = new helper.setup.shopper.DiscountLevel(1, 0, "");
			level.setRealDiscountAmount(10);                                                      // stored as the setup window stores it: -10
			// Adding level 1 to the shopper setup is what lets command 40000 with argument 1 take
			// 10 % off.
			ERPSingleton.getConfig().getShopperSetup().addDiscountLevel(level);
			helper.AmountDiscount perCustomer = new helper.AmountDiscount();
			perCustomer.setPos(ERPSingleton.getPos());
			perCustomer.setName("Zlava na zakaznika");
			perCustomer.setDiscountType(helper.AmountDiscount.ZLAVA_NA_ZAKAZNIKA);
			perCustomer.setAmount(new sk.tallemex.math.Number(10));
			perCustomer.setSpecialPrice(new sk.tallemex.math.Number("0.20"));
			perCustomer.setActive(true);
			perCustomer.addCommodity(bread);
			perCustomer.save();
			ERPSingleton.addAmountDiscount(perCustomer);
			RecordingFm recorder = RecordingFm.install();
			// With items on, the recorded calls include sale and discount lines; the recorders in
			// PaymentTest are left without it and show only receipt, payment and return calls.
			recorder.items = true;
			List<String> fm = recorder.calls;

			assertFalse(pos.command(40000, 1, null));                                             // nothing to discount yet
			assertEquals(Localization.getString("errorMessage.bad_operation"), pos.error());
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("0.50"); assertTrue(pos.command(10009));                                     // 0.50 off the roll
			pos.type("2"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(40000, 1, null));                                              // level 1: 10 % off 2 x milk
			assertTrue(pos.command(10008));
			pos.type("1"); assertTrue(pos.command(10010));                                        // 1.00 off the bill
			// Roll 1.50 - 0.50 = 1.00, and milk 2 x 2.00 = 4.00 less 10 % = 3.60. The 1.00 bill
			// discount brings 4.60 down to 3.60.
			assertEquals("3.60", pos.cash.getBill().getTotalPrice().toString(2));
			// Tendering 10 leaves 10 - 3.60 = 6.40, which is recorded as return -6.40.
			VoidTest.pay(pos, "10", 1);

			assertEquals(List.of("open day", "receipt", "sale Rozok 1.000 1.50", "discount " + Localization.getString("FM.absolute_commodity_discount") + " <-> -0.50",
					"sale Mlieko 2.000 4.00", "discount % -10.0 -0.40",
					"subtotal discount " + Localization.getString("FM.absolute_subtotal_discount") + " <-> -1.00", VoidTest.CASH + " 10.00", "return -6.40"), fm);
			assertEquals(3.6, ((Number) pos.value("select total_price_with_vat from record.bill")).doubleValue(), 0.001);
			// Bill items follow the printed order: each sale row is followed by its own discount
			// row, then comes the ST row, followed by the bill discount's DI row.
			assertEquals(List.of("SI", "DI", "SI", "DI", "ST", "DI"), pos.rows("select item_type from record.bill_item order by id").stream()
					.map(r -> r[0]).collect(Collectors.toList()));
			// The payment rows net to the bill total, so the 10 tendered and the 6.40 returned sum
			// to 3.60.
			assertEquals(3.6, ((Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);

			pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10008));
			assertTrue(pos.command(40000, 1, null));                                              // level 1 at subtotal: 10 % off the bill
			// Milk 2.00 less 10 % = 1.80. Pressing 10008 first makes the level apply to the whole
			// bill rather than to the last item.
			assertEquals("1.80", pos.cash.getBill().getTotalPrice().toString(2));
			VoidTest.pay(pos, "10", 2);

			// the next bill: 0.20 off each of the first 10 breads, and a void takes back the discount of its own units
			pos.type("3"); pos.command(10003); pos.type("3"); assertTrue(pos.command(10001));     // 3.00 - 0.60
			assertTrue(pos.command(10022)); pos.type("3"); assertTrue(pos.command(10001));        // - 1.00 + 0.20
			// 3 x 1.00 - 3 x 0.20 = 2.40, and the voided bread takes 0.80 off, leaving 1.60.
			assertEquals("1.60", pos.cash.getBill().getTotalPrice().toString(2));
		}
	}

	/**
	 * Bill 1 is a plain roll at 1.50, bill 2 mixes price levels with a third-free milk, and bill 3
	 * is the happy hour bill. Their totals add up to the 10.90 of payments.
	 */
	@Test
	void priceLevelAmountDiscountAndHappyHour() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			helper.Commodity milk = pos.commodity("2", "Mlieko", "2.00", "10", null);
			// As the sales below show, column _1 holds the roll's price for level 2 (1.20) and
			// column _2 its price for level 3 (1.00).
			pos.update("update warehouse.commodity_amount set selling_price_with_vat_1=1.20, selling_price_with_vat_2=1.00 where commodity_code='1'");
			helper.AmountDiscount third = new helper.AmountDiscount();
			third.setPos(ERPSingleton.getPos());
			third.setName("Tretie zadarmo");
			third.setDiscountType(helper.AmountDiscount.ONE_GRATIS);
			// Amount 3 is the quantity at which one milk goes free: 3 x 2.00 is printed with a
			// -2.00 discount.
			third.setAmount(new sk.tallemex.math.Number(3));
			third.setActive(true);
			third.addCommodity(milk);
			third.save();
			ERPSingleton.addAmountDiscount(third);
			RecordingFm recorder = RecordingFm.install();
			recorder.items = true;
			List<String> fm = recorder.calls;

			assertFalse(pos.command(100014));                                                     // no happy hour now
			assertEquals(Localization.getString("errorMessage.no_happy_hour"), pos.error());
			pos.type("1"); assertTrue(pos.command(10001));                                        // a bill made before the discount
			VoidTest.pay(pos, "10", 1);

			assertTrue(pos.command(10101)); pos.type("1"); assertTrue(pos.command(10001));        // price level 2
			pos.type("1"); assertTrue(pos.command(10001));                                        // the level holds for one item
			pos.type("3"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001));     // 3 milk, the third free
			// Clearing the recorder drops the calls of bill 1, so the list below holds only bill
			// 2.
			fm.clear();
			VoidTest.pay(pos, "10", 2);
			assertEquals(List.of("receipt", "sale Rozok 1.000 1.20", "sale Rozok 1.000 1.50", "sale Mlieko 3.000 6.00", "discount Tretie zadarmo -2.00",
					VoidTest.CASH + " 10.00", "return -3.30"), fm);
			// 1.20 + 1.50 + 6.00 - 2.00 = 6.70, and 10 - 6.70 = 3.30 is returned.
			assertEquals(6.7, ((Number) pos.value("select total_price_with_vat from record.bill where id=2")).doubleValue(), 0.001);

			pos.type("2"); pos.command(10003); pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(10023));                                                       // a corrected line no longer counts toward the third
			pos.type("2"); assertTrue(pos.command(10001));
			// The total of 2.00 shows the corrected two-milk line is gone and the single milk
			// added after it gets no free unit.
			assertEquals("2.00", pos.cash.getBill().getTotalPrice().toString(2));
			// The second correction removes that milk too, so the next stored bill, id 3, holds
			// only what is added after the happy hour starts.
			assertTrue(pos.command(10023));

			// a happy hour all day long: its price level and its discount
			helper.setup.shopper.HappyHour allDay = new helper.setup.shopper.HappyHour();
			allDay.setActive(true);
			allDay.setMonday(true); allDay.setTuesday(true); allDay.setWednesday(true); allDay.setThursday(true);
			allDay.setFriday(true); allDay.setSaturday(true); allDay.setSunday(true);
			allDay.setPriceLevel(3);
			// setDiscount(10000) comes out as 10 %: 0.30 off the 3.00 of roll and milk.
			allDay.setDiscount(10000);
			ERPSingleton.getConfig().getShopperSetup().getHappyHours().add(allDay);
			java.lang.reflect.Field happyHour = controller.CashController.class.getDeclaredField("actualHappyHour");
			happyHour.setAccessible(true);
			// Command 100014 was refused while the controller's private actualHappyHour was empty,
			// so selling starts only after the running controller has set it.
			pos.await(() -> happyHour.get(pos.cash) != null);
			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			assertTrue(pos.command(100014));
			fm.clear();
			VoidTest.pay(pos, "10", 3);
			assertEquals(List.of("receipt", "sale Rozok 1.000 1.00", "sale Mlieko 1.000 2.00",
					"subtotal discount " + Localization.getString("FM.happy_hour_discount") + " -0.30", VoidTest.CASH + " 10.00", "return -7.30"), fm);
			// The roll at level 3 costs 1.00, plus milk 2.00, makes 3.00; less 0.30 leaves 2.70.
			// The three bills give 1.50 + 6.70 + 2.70 = 10.90.
			assertEquals(2.7, ((Number) pos.value("select total_price_with_vat from record.bill where id=3")).doubleValue(), 0.001);
			assertEquals(10.9, ((Number) pos.value("select sum(amount) from financial.payment")).doubleValue(), 0.001);
		}
	}

	/**
	 * A customer typed by code spends the whole 2.50 of credit as a discount on a 3.50 bill.
	 */
	@Test
	void loyaltyBonusAsDiscount() throws Throwable {
		try (PosFixture pos = PosFixture.start("shopper")) {
			pos.commodity("1", "Rozok", "1.50", "20", null);
			pos.commodity("2", "Mlieko", "2.00", "10", null);
			helper.setup.shopper.LoyaltyBonus bonus = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
			bonus.setEnabled(true);
			bonus.setLoyaltyBonusType(helper.setup.shopper.LoyaltyBonus.LOYALTY_BONUS_TYPE_DISCOUNT);
			// Keyboard entry of customers has to be on for the 10076 key below to accept code 77.
			ERPSingleton.getConfig().setAddCustomerFromKeyboard(true);
			sk.tallemex.pos.data.dao.BussinessPartner customer = new sk.tallemex.pos.data.dao.BussinessPartner();
			customer.setCode("77");
			customer.setName("Verny zakaznik");
			customer.setCustomer(true);
			customer.setUserCredit(new sk.tallemex.math.Number("2.50"));
			customer.save();
			RecordingFm recorder = RecordingFm.install();
			recorder.items = true;
			List<String> fm = recorder.calls;

			pos.type("1"); assertTrue(pos.command(10001));
			pos.type("2"); assertTrue(pos.command(10001));
			assertFalse(pos.command(100012));                                                     // not for the shop's own customer
			assertEquals(Localization.getString("errorMessage.loyalty_bonus.only_for_known_customer"), pos.error());
			pos.type("77"); assertTrue(pos.command(10076));
			assertTrue(pos.command(100012));                                                      // the customer's 2.50 points
			VoidTest.pay(pos, "10", 1);
			assertEquals(List.of("open day", "receipt", "sale Rozok 1.000 1.50", "sale Mlieko 1.000 2.00",
					"subtotal discount " + Localization.getString("FM.loyalty_bonus_used") + ": -2.5 -2.50", VoidTest.CASH + " 10.00", "return -9.00"), fm);
			// 1.50 + 2.00 - 2.50 leaves a 1.00 total, with 2.5 stored in loyalty_bonus_used.
			// Tendering 10 returns 9.00.
			assertEquals(List.of(1.0, 2.5), pos.rows("select total_price_with_vat, loyalty_bonus_used from record.bill").stream()
					.flatMap(r -> java.util.Arrays.stream(r)).map(v -> ((Number) v).doubleValue()).collect(Collectors.toList()));
			// The whole 2.50 credit was spent, so the stored credit ends at zero.
			assertEquals(0.0, ((Number) pos.value("select user_credit from user_codes.bussiness_partner where code='77'")).doubleValue(), 0.001);
		}
	}
}
