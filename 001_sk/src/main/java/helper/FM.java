package helper;

import general.ERPSingleton;

import helper.setup.shopper.LoyaltyBonus;

import holder.CashManipulationHolder;
import holder.FinancialInventory;
import holder.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.ParagonDiscount;
import sk.tallemex.math.Number;
import sk.tallemex.pos.addon.reservation.bean.Reservation;
import sk.tallemex.pos.addon.reservation.bean.ReservationItem;
import sk.tallemex.pos.data.dao.ClosureDaily;
import sk.tallemex.pos.data.dao.ClosureMonthly;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.swing.SwingWorkerListener;
import sk.tallemex.utils.XML;

/**
 * Vseobecny helper na pracu s fiskalnou tlacarnou
 */
public class FM {

    /**
     * Shared logger; the catch blocks below log the exception at SEVERE before returning 10000,
     * false or a fallback message.
     */
    static Logger logger = Logger.getLogger(FM.class.toString());
    /**
     * Single-line commodity row: name left-aligned in 20 columns, amount right-aligned in 8 and
     * price in 10, separated by single spaces, 40 columns in all. Callers switch to the two-line
     * form once the name passes 20 characters, because %-20s pads but never shortens; "Milk" with
     * "2.000" and "2.40" fills the line exactly.
     */
    private static final String COMMODITY_ITEM_FORMAT_SHORT = "%1$-20s %2$8s %3$10s";
    /**
     * Two-line commodity row for names over 20 characters: element 0 prints the name padded to 40,
     * element 1 puts the amount right-aligned in 29 columns and the price in 10, so amount and
     * price end in the same columns as in the short form.
     */
    private static final String[] COMMODITY_ITEM_FORMAT_LONG = {"%1$-40s", "%1$29s %2$10s"};
    /**
     * Single-line row for priced items that are not commodities: name in 29 columns and price
     * right-aligned in 10, 40 columns when the name fits in 29.
     */
    private static final String OTHER_ITEM_FORMAT_SHORT = "%1$-29s %2$10s";
    /**
     * Two-line form of the row above, used for names over 37 characters: the name on its own
     * padded line, then the price right-aligned across the full 40 columns.
     */
    private static final String[] OTHER_ITEM_FORMAT_LONG = {"%1$-40s", "%1$40s"};
    /**
     * Payment row of the alternate receipt: name in 25 columns and amount right-aligned in 14; the
     * name is already cut to 25 by getName(25), so each row is 40 columns unless the amount text
     * is longer than 14.
     */
    private static final String PAYMENT_FORMAT = "%1$-25s %2$14s";

    /**
     * Otvori doklad na FM
     *
     * @param paragonNumber cislo dokladu
     * @param workingBill aktualny doklad
     * @return navratovu hodnotu FM
     * @throws Exception
     */
    public static long openParagon(boolean trainingMode, long paragonNumber, WorkingBill workingBill) throws Exception {
        // The printer object is the lock for this receipt's open call and item prints;
        // closeParagon takes the same lock separately, so another thread can reach the printer
        // between the two calls.
        synchronized (ERPSingleton.getFM()) {
            // Lite-version limits are checked before anything reaches the printer, and each breach
            // is reported as an Exception with a localized message rather than as a status.
            if (ERPSingleton.liteVersion) {
                // The latest value of the bill id sequence is compared with the POS limit; a value
                // equal to the limit still passes, only a greater one throws.
                long paragonIdLimit = DbController.getLastSequencerId("record.bill_id");
                if (paragonIdLimit > ERPSingleton.getPos().getParagonIdLimit()) {
                    throw new Exception(Localization.getString("errorMessage.lite_version_paragon_limit_reached"));
                }

                if (ERPSingleton.getLicense().isValid()) {
                    Date currentDate = new Date(System.currentTimeMillis());
                    // Whole days left until the licence's valid-to time. Long division truncates
                    // toward zero, so a licence that ran out 12 hours ago gives 0 and passes; only
                    // one expired by a full day or more gives a negative value and throws.
                    int deltaDay = (int) ((ERPSingleton.getLicense().getValidTo().getTime() - currentDate.getTime()) / (long) (24 * 60 * 60 * 1000));
                    if (deltaDay < 0) {
                        throw new Exception(Localization.getString("errorMessage.lite_version_expired"));
                    }
                } else {
                    Date currentDate = new Date(System.currentTimeMillis());
                    // Without a valid licence the demo counts whole days since the POS first
                    // started. With a first start 30 days ago d is 0 and the receipt opens; at 31
                    // days d is -1 and the method throws.
                    int deltaDay = (int) ((currentDate.getTime() - ERPSingleton.getPos().getFirstTimeStart().getTime()) / (long) (24 * 60 * 60 * 1000));
                    int d = 30 - deltaDay;
                    if (d < 0) {
                        throw new Exception(Localization.getString("errorMessage.lite_version_demo_expired"));
                    }
                }
            }

            // A customer block is sent only when the POS prints customers on receipts and the
            // bill's customer is set and not equal to the POS default customer; otherwise null is
            // passed. Fields are copied into the printer's own Customer holder, the registration
            // number coming from getIcoPartner.
            Customer customer = null;
            if (ERPSingleton.getPos().isPrintCustomerAtParagon()) {
                if (workingBill.getCustomer() != null && !ERPSingleton.getPos().getCustomer().equals(workingBill.getCustomer())) {
                    customer = new Customer();
                    customer.setRegNumber(workingBill.getCustomer().getIcoPartner());
                    customer.setName(workingBill.getCustomer().getName());
                    customer.setAddress1(workingBill.getCustomer().getAddress1());
                    customer.setAddress2(workingBill.getCustomer().getAddress2());
                    customer.setCity(workingBill.getCustomer().getCity());
                    customer.setPostalCode(workingBill.getCustomer().getPostalCode());
                }
            }

            // The placeholder stays when the bill has no user; otherwise the standard setup
            // chooses between the user's personal code and full name.
            String userName = "????";
            if (workingBill.getUser() != null) {
                if (ERPSingleton.getConfig().getStandardSetup().isPrintPersonalCodeOnly()) {
                    userName = workingBill.getUser().getUserCode();
                } else {
                    userName = workingBill.getUser().getName();
                }
            }

            // Opens the fiscal receipt with the training and refund flags, the receipt number, the
            // user label, the POS number turned into text and the configured receipt header.
            long status = ERPSingleton.getFM().openParagon(
                    trainingMode,
                    workingBill.isRefundAsset(),
                    paragonNumber,
                    userName,
                    "" + ERPSingleton.getPos().getPosNumber(),
                    ERPSingleton.getPos().getParagonHeader(),
                    customer
            );
            // Items are printed in bill order. An item whose unit price with VAT is zero is
            // skipped unless the configuration prints such items, so a 0.00 line reaches the
            // printer only with that flag on.
            if (ERPSingleton.getFM().isFmOk(status)) {
                for (int i = 0; i < workingBill.getItemCount(); i++) {
                    WorkingBillItem item = workingBill.getAt(i);
                    if (ERPSingleton.getConfig().isPrintParagonItemsWithNoPrice() ||
                        item.getUnitPriceWithVat().compareTo(Number.ZERO) != 0) {
                        // Each item prints itself through printToParagon. The first failing item
                        // cancels the whole receipt and stops the loop, and its status is
                        // returned; the remaining items are not sent.
                        status = item.printToParagon(ERPSingleton.getFM());
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                            break;
                        }
                    }
                }
            } else {
                // A failed open also cancels the receipt. The returned value is the open status or
                // the status of the last item sent.
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
            }
            return status;
        }
    }

    /**
     * Ukonci doklad
     *
     * @param workingBill aktualny doklad
     * @param elj elektronicky zurnal
     * @return navratovu hodnotu FM
     * @throws Exception
     */
    public static long closeParagon(WorkingBill workingBill, StringBuilder elj) throws Exception {
        // Steps run in a fixed order inside the receipt opened by openParagon: bill discount when
        // the printer handles the subtotal itself, deposit line, per-rate discounts when it
        // emulates the subtotal, rounding line, and finally the closing call carrying payments,
        // description and footer.
        synchronized (ERPSingleton.getFM()) {
            // A negative discount value is a discount and a positive one a surcharge. The label
            // shows the percentage without its sign, for example -10 prints as "10%". The amount
            // is passed negated in both cases. A printer that emulates the subtotal gets the
            // discount per VAT rate further below instead.
            if (!workingBill.getDiscount().equals(Number.ZERO) && !ERPSingleton.getFM().isSubtotalEmulated()) {
                // The subtotal goes out with the total before discount and is followed by exactly
                // one discount or surcharge line.
                long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.subtotal"),
                    workingBill.getTotalPriceWithoutDiscount(), 0);
                // Only the label differs between the branches: a negative value gets the discount
                // label, a positive one the surcharge label; zero cannot reach here because of the
                // check above.
                if (workingBill.getDiscount().compareTo(Number.ZERO) < 0) {
                    status = ERPSingleton.getFM().subtotalDiscount(Localization.getString("FM.discount") + " " + workingBill.getDiscount().negate() + "%",
                        workingBill.getDiscountAmount().negate());
                } else {
                    status = ERPSingleton.getFM().subtotalDiscount(Localization.getString("FM.addition") + " " + workingBill.getDiscount() + "%",
                        workingBill.getDiscountAmount().negate());
                }
            }

            // A positive deposit is printed as a sale line and a negative one as a return line;
            // zero prints nothing. Within each sign, the isDepositVoid branch and the other branch
            // take identical steps.
            if (workingBill.getDeposit().compareTo(Number.ZERO) > 0) {
                if (workingBill.isDepositVoid()) {
                    /* skorigujem celkovu sumu */
                    Number total = workingBill.getTotalPrice().subtract(workingBill.getDeposit());
                    // First a subtotal of the bill without the deposit, skipped when that amount
                    // is zero. Example: total 12.50 with deposit 2.50 prints a subtotal of 10.00
                    // and then a deposit sale of 2.50.
                    if (total.compareTo(Number.ZERO) != 0) {
                        long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.price_together") + ":", total, 0);
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    }

                    // The deposit goes out as one unit, with the deposit as both unit price and
                    // total, quantity one, and the deposit VAT rate from the standard setup.
                    long status = ERPSingleton.getFM().itemSale("", Localization.getString("FM.deposit"), Number.ZERO, workingBill.getDeposit(), Number.ONE, workingBill.getDeposit(), new Number(ERPSingleton.getConfig().getStandardSetup().getDepositeVat()), "");
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }
                } else {
                    /* skorigujem celkovu sumu */
                    Number total = workingBill.getTotalPrice().subtract(workingBill.getDeposit());
                    if (total.compareTo(Number.ZERO) != 0) {
                        long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.price_together") + ":", total, 0);
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    }
                    long status = ERPSingleton.getFM().itemSale("", Localization.getString("FM.deposit"), Number.ZERO, workingBill.getDeposit(), Number.ONE, workingBill.getDeposit(), new Number(ERPSingleton.getConfig().getStandardSetup().getDepositeVat()), "");
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }
                }
            } else if (workingBill.getDeposit().compareTo(Number.ZERO) < 0) {
                if (workingBill.isDepositVoid()) {
                    /* skorigujem celkovu sumu */
                    Number total = workingBill.getTotalPrice().subtract(workingBill.getDeposit());
                    if (total.compareTo(Number.ZERO) != 0) {
                        long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.price_together") + ":", total, 0);
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    }

                    // The return line takes the negated, positive deposit: -1.00 is printed as a
                    // 1.00 return.
                    long status = ERPSingleton.getFM().itemReturn("", Localization.getString("FM.deposit"), Number.ZERO, workingBill.getDeposit().negate(), Number.ONE, workingBill.getDeposit().negate(), new Number(ERPSingleton.getConfig().getStandardSetup().getDepositeVat()), "");
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }
                } else {
                    /* skorigujem celkovu sumu */
                    Number total = workingBill.getTotalPrice().subtract(workingBill.getDeposit());
                    if (total.compareTo(Number.ZERO) != 0) {
                        long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.price_together") + ":", total, 0);
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    }
                    long status = ERPSingleton.getFM().itemReturn("", Localization.getString("FM.deposit"), Number.ZERO, workingBill.getDeposit().negate(), Number.ONE, workingBill.getDeposit().negate(), new Number(ERPSingleton.getConfig().getStandardSetup().getDepositeVat()), "");
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }
                }
            }

            // Skompletizujem platby
            List<sk.tallemex.fm.holder.Payment> payments = new ArrayList<sk.tallemex.fm.holder.Payment>();
            Number total = workingBill.getTotalPrice();
            // Payments whose amount is zero are left out; the test compares the float value, so
            // only amounts that are exactly zero as a float are dropped.
            for (int i = 0; i < workingBill.getPaymentCount(); i++) {
                Payment p = workingBill.getPaymentAt(i);
                if (p.getAmount().floatValue() != 0) {
                    sk.tallemex.fm.holder.Payment fmPayment;
                    // A payment in the POS's own currency is passed as its amount with no exchange
                    // rate and no foreign amount.
                    if (p.getPaymentType().getCurrency().equals(ERPSingleton.getPos().getPaymentType().getCurrency())) {
                        Number paid = p.getAmount();
                        fmPayment = new sk.tallemex.fm.holder.Payment(
                                p.getPaymentType().getName(),
                                paid,
                                p.getPaymentType().getCurrency().getCurrencyCode(),
                                null,
                                false,
                                null,
                                p.getPaymentType().getFmId()
                        );
                    } else {
                        Number paid;
                        if (p.isInvert()) {
                            // Inverted, the foreign amount is divided by the rate, as the payment
                            // converted it: 60.50 at 30.126 gives 2.01.
                            paid = p.getAmount().divide(p.getExchangeRate()).round(2);
                        } else {
                            // Without inversion the rate multiplies the foreign amount, rounded to
                            // 2 places: 10.00 at a rate of 25.5 gives 255.00.
                            paid = p.getExchangeRate().multiply(p.getAmount()).round(2);
                        }
                        // A foreign payment carries the converted amount, its currency code, the
                        // rate, the invert flag and the amount in the foreign currency, so the
                        // printer receives both values.
                        fmPayment = new sk.tallemex.fm.holder.Payment(
                                p.getPaymentType().getName(),
                                paid,
                                p.getPaymentType().getCurrency().getCurrencyCode(),
                                p.getExchangeRate(),
                                p.isInvert(),
                                p.getAmount(),
                                p.getPaymentType().getFmId()
                        );
                        total = total.subtract(paid);
                    }

                    payments.add(fmPayment);
                }
            }


            List<ParagonDiscount> paragonDiscounts = new ArrayList<ParagonDiscount>();
            // This path needs a printer that emulates the subtotal. It tests getDiscountAmount,
            // while the path above tests getDiscount, so a non-zero percentage whose amount is
            // zero prints no discount here.
            if (workingBill.getDiscountAmount().compareTo(Number.ZERO) != 0 && ERPSingleton.getFM().isSubtotalEmulated()) {
                Number totalDiscount = Number.ZERO;
                List<Number> vats = workingBill.getUsedVats();
                for (int i = 0; i < vats.size(); i++) {
                    // Each entry is the bill discount's share of that VAT rate's price, rounded to 2
                    // decimals. Entries follow the order of getUsedVats().
                    Number d = workingBill.getTotalPriceForVat(vats.get(i), 3).multiply(workingBill.getDiscount().negate()).divide(100).round(2);
                    // Example: with a discount of -10 and 50.00 of price at one rate, the entry
                    // for that rate is 50.00 × 10 / 100 = 5.00.
                    paragonDiscounts.add(new ParagonDiscount(d, vats.get(i)));
                    totalDiscount = totalDiscount.add(d);
                }

                // When the rounded shares do not add up to getDiscountAmount, the whole difference
                // goes to the entry with the greatest amount, the first one on a tie. Example:
                // shares 3.33 and 3.33 sum to 6.66; with a discount amount of 6.67 the first entry
                // becomes 3.34. Reading entry 0 needs at least one used VAT rate.
                if (totalDiscount.compareTo(workingBill.getDiscountAmount()) != 0) {
                    ParagonDiscount d = paragonDiscounts.get(0);
                    for (int i = 1; i < paragonDiscounts.size(); i++) {
                        if (d.getAmount().compareTo(paragonDiscounts.get(i).getAmount()) < 0) {
                            d = paragonDiscounts.get(i);
                        }
                    }
                    d.setAmount(d.getAmount().add(workingBill.getDiscountAmount().subtract(totalDiscount)));
                }

                // One subtotal with the total before discount is printed, then one discount line
                // per VAT rate with the negated share, so a 5.00 share goes out as -5.00.
                if (paragonDiscounts.size() > 0) {
                    long status = ERPSingleton.getFM().subtotal(Localization.getString("FM.subtotal"), workingBill.getTotalPriceWithoutDiscount(), 0);
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }

                    for (int i = 0; i < paragonDiscounts.size(); i++) {
                        ParagonDiscount d = paragonDiscounts.get(i);
                        status = ERPSingleton.getFM().itemDiscount(Localization.getString("FM.subtotal_discount"), d.getAmount().negate(), d.getVat());
                    }
                }
            }


            // Zaokruhlenie
            Number rounding = workingBill.getTotalPrice().subtract(workingBill.getNotRoundedTotalPrice());
            // Rounding is the rounded total minus the unrounded one, printed as a zero-VAT return
            // line when negative and a zero-VAT sale line when positive; zero prints nothing.
            // Example: unrounded 10.02 and total 10.00 give -0.02, printed as a 0.02 return.
            if (rounding.compareTo(Number.ZERO) < 0) {
                ERPSingleton.getFM().itemReturn("", Localization.getString("FM.rounding"), Number.ZERO, rounding.abs(), Number.ONE, rounding.abs(), Number.ZERO, "");
            }

            if (rounding.compareTo(Number.ZERO) > 0) {
                ERPSingleton.getFM().itemSale("", Localization.getString("FM.rounding"), Number.ZERO, rounding.abs(), Number.ONE, rounding.abs(), Number.ZERO, "");
            }

            // The description is built as: return reason, then the configured fixed text after a
            // blank line only when a reason exists, then the bill description after a blank line
            // if anything precedes it.
            StringBuilder description = new StringBuilder();

            if (workingBill.getReturnCommodityReason() != null && !workingBill.getReturnCommodityReason().equals("")) {
                description.append(workingBill.getReturnCommodityReason());
                if (ERPSingleton.getConfig().getReturnCommodityReasonFixedText() != null && !ERPSingleton.getConfig().getReturnCommodityReasonFixedText().equals("")) {
                    description.append("\n\n");
                    description.append(ERPSingleton.getConfig().getReturnCommodityReasonFixedText());
                }
            }

            if (workingBill.getDescription() != null && !workingBill.getDescription().equals("")) {
                if (description.length() > 0) {
                    description.append("\n\n");
                }
                description.append(workingBill.getDescription());
            }



            // Restaurant POS types add a table line after a newline; that newline is appended even
            // when the description so far is empty.
            if (ERPSingleton.getConfig().getPosType().startsWith("restaurant")) {
                description.append("\n");
                // An empty table string means a quick bill; the label comes from the printer's
                // localized text when it has one, else from Localization. A null table is not
                // equal to "" and takes the other branch.
                if ("".equals(workingBill.getTable())) {
                    String txtTable = ERPSingleton.getFM().getLocalizedText("FM.table");
                    if (txtTable == null) {
                        txtTable = Localization.getString("FM.table");
                    }
                    description.append(txtTable + ":" + Localization.getString("FM.quick_bill"));
                } else {
                    String tableName = "";
                    // The table description comes from the local restaurant table hash when no
                    // communication server is set, else from that server; it stays empty when the
                    // table or its description is missing, and is cut to 40 characters.
                    if (ERPSingleton.getPegasCommunicationServer() == null) {
                        if (ERPSingleton.getRestaurantHash() != null && ERPSingleton.getRestaurantHash().getTable(workingBill.getTable()) != null && ERPSingleton.getRestaurantHash().getTable(workingBill.getTable()).getTableDescription() != null) {
                            tableName = ERPSingleton.getRestaurantHash().getTable(workingBill.getTable()).getTableDescription();
                            if (tableName.length() > 40) {
                                tableName = tableName.substring(0, 40);
                            }
                        }
                    } else {

                        if (ERPSingleton.getPegasCommunicationServer().getTable(workingBill.getTable()) != null && ERPSingleton.getPegasCommunicationServer().getTable(workingBill.getTable()).getTableDescription() != null) {
                            tableName = ERPSingleton.getPegasCommunicationServer().getTable(workingBill.getTable()).getTableDescription();
                            if (tableName.length() > 40) {
                                tableName = tableName.substring(0, 40);
                            }
                        }

                    }

                    String txtTable = ERPSingleton.getFM().getLocalizedText("FM.table");
                    if (txtTable == null) {
                        txtTable = Localization.getString("FM.table");
                    }

                    // The line reads label:table.subtable name and is cut to 40; table 5, subtable
                    // 2, named Terrace gives the label followed by ":5.2 Terrace".
                    String table = txtTable;
                    table += (":" + workingBill.getTable() + "." + workingBill.getSubTable() + " " + tableName);
                    if (table.length() > 40) {
                        table = table.substring(0, 40);
                    }
                    description.append(table);
                }
            }


            // Vratim, vzdy len jeden udaj, vrat
            sk.tallemex.fm.holder.Payment returnPayment = null;
            // Change is sent only when a return payment exists with a non-zero amount; it gets the
            // localized return label, the POS currency, no rate, and the payment type's printer
            // id.
            if (workingBill.getReturnPayment() != null && workingBill.getReturnPayment().getAmount().floatValue() != 0) {
                PaymentType paymentType = workingBill.getReturnPayment().getPaymentType();

                returnPayment = new sk.tallemex.fm.holder.Payment(
                        Localization.getString("FM.return_cash"),
                        workingBill.getReturnPayment().getAmount(),
                        ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode(),
                        null,
                        false,
                        null,
                        paymentType.getFmId()
                );
            }

            LoyaltyBonus bonus = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();

                /* Vlozim dodatocne info pred paticku*/
            StringBuilder footer = new StringBuilder();
            // Footer order: dealer line, reservation lines, loyalty lines, the POS receipt footer,
            // then the optional sequence-number block. With no dealer on the bill the label and
            // colon print with nothing after them.
            if (ERPSingleton.getConfig().getStandardSetup().isPrintDealerToParagon()) {
                footer.append(Localization.getString("FM.dealer"));
                footer.append(": ");
                if (workingBill.getDealer() != null) {
                    if (ERPSingleton.getConfig().getStandardSetup().isPrintPersonalCodeOnly()) {
                        footer.append(workingBill.getDealer().getDealerCode());
                    } else {
                        footer.append(workingBill.getDealer().getDealerName());
                    }
                }
                footer.append("\n");
            }

            // Reservation numbers are joined with ", " and wrapped at 40 columns; a number that
            // would overflow starts a new line without a separator. Example: a 13-character label
            // with 10-character numbers gives 23, then 35; the third would reach 47, so the
            // 35-character line is flushed and the third starts a line of 10.
            if (workingBill.getReservation().size() > 0) {
                StringBuilder res = new StringBuilder();
                String line = Localization.getString("FM.reservation") + ": ";
                boolean first = true;
                for (String resNum : workingBill.getReservation()) {
                    if (line.length() + resNum.length() + (first ? 0 : 2) > 40) {
                        res.append(line + "\n");
                        line = "";
                        first = true;
                    }
                    line += (first ? "" : ", ") + resNum;
                    first = false;
                }
                res.append(line + "\n");
                footer.append(res.toString());
            }

            if (bonus.isEnabled()) {
                // Missed points show for an anonymous sale or one on the POS default customer,
                // earned points for any other customer; the two conditions compare customer ids
                // and cannot both hold.
                if (bonus.isPrintMissedPoints() && (workingBill.getCustomer() == null || workingBill.getCustomer().getId() == ERPSingleton.getPos().getCustomer().getId())) {
                    footer.append(Localization.getString("FM.loyalty_bonus_missed"));
                    footer.append(": ");
                    footer.append(workingBill.getLoyaltyBonus());
                    footer.append("\n");
                }
                if (bonus.isPrintLoyaltyBonus() && workingBill.getCustomer() != null && workingBill.getCustomer().getId() != ERPSingleton.getPos().getCustomer().getId()) {
                    footer.append(Localization.getString("FM.loyalty_bonus"));
                    footer.append(": ");
                    footer.append(workingBill.getLoyaltyBonus());
                    footer.append("\n");
                }
                // Any non-empty additional loyalty text is framed by line breaks.
                if (!bonus.getAdditionalTextInfo().equals("")) {
                    footer.append("\n");
                    footer.append(bonus.getAdditionalTextInfo());
                    footer.append("\n");
                }
            }

            footer.append(ERPSingleton.getPos().getParagonFooter());

            // The sequence number is centered between two rows of asterisks. It is padded with 40
            // spaces on each side and the middle 40 characters kept: for "123" the padded text has
            // 83 characters, the middle is 41, so characters 21 to 60 remain, giving 19 spaces,
            // 123 and 18 spaces. Three line breaks end the block.
            if (ERPSingleton.getConfig().isPrintSequenceNumber()) {
                footer.append("\n");
                footer.append("          ********************          ");
                footer.append("\n");
                int len = 40;
                String out = String.format("%40s%s%40s", "", workingBill.getInternalSequence(), "");
                float mid = (out.length() / 2);
                float start = mid - (len / 2);
                float end = start + len;
                footer.append(out.substring((int) start, (int) end));
                footer.append("\n");
                footer.append("          ********************          ");
                footer.append("\n");
                footer.append("\n");
                footer.append("\n");
            }

            // Payments go out in bill order with the change, description, the POS's VAT-table
            // setting and the footer; elj is handed on to this call and its status is the method's
            // result.
            return ERPSingleton.getFM().closeParagon(
                    payments,
                    returnPayment,
                    description.toString(),
                    ERPSingleton.getPos().getPrintVatTable(),
                    footer.toString(),
                    elj
            );
        }
    }

    
    /**
     * Opakovana kopia dokladu
     * 
     * @param date datum dokladu
     * @param paragonNumber cislo dokladu
     * @param serialNumber seriove cislo
     * @return navratovu hodnotu FM
     * @throws Exception
     */
    public static long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
        // The printer's own journal reprint is tried first, which needs journal support and a
        // non-empty serial number. If it is not tried or fails, the receipt is rebuilt from the
        // locally stored ElectronicalJournal for the date and number and printed as a non-fiscal
        // document.
        synchronized (ERPSingleton.getFM()) {
            Long status = null;
            if (ERPSingleton.getFM().isRepeatedPrintFromJournalSupported()) {
                if (serialNumber != null && !serialNumber.equals("")) {
                    status = ERPSingleton.getFM().repeatedPrint(date, paragonNumber, serialNumber);
                }
            }
            if (status == null || !ERPSingleton.getFM().isFmOk(status)) {
                // The status is reset to OK first, so when no stored journal exists the method
                // returns OK without printing anything.
                status = ERPSingleton.getFM().getOkStatus();
                ElectronicalJournal elj = new ElectronicalJournal(date, paragonNumber);
                if (!elj.isNew()) {
                    status = ERPSingleton.getFM().openInternalDocument(false);
                    if (ERPSingleton.getFM().isFmOk(status)) {
                        // Stored lines print in order; the first failing line stops the loop.
                        for (int i = 0; i < elj.getItemCount(); i++) {
                            String line = elj.getAt(i);

                            status = ERPSingleton.getFM().printInternalDocumentText(line);
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                break;
                            }
                        }
                    }
                    // The internal document is closed whether or not the lines printed; after a
                    // failure the close status is discarded and the earlier failing status is
                    // returned.
                    if (ERPSingleton.getFM().isFmOk(status)) {
                        status = ERPSingleton.getFM().closeInternalDocument(new StringBuilder());
                    } else {
                        ERPSingleton.getFM().closeInternalDocument(new StringBuilder());
                    }
                }

            }

            return status;
        }
    }

    public static long repeatedPrintLastParagon() throws Exception {
        synchronized (ERPSingleton.getFM()) {
            // Delegates the reprint of the last receipt to the printer under its lock.
            return ERPSingleton.getFM().repeatedPrintLastParagon();
        }
    }

    /**
     * Synchronizuje datum, vlastne nastavi datum na fm na aktualny
     * 
     * @return navratovu hodnotu FM
     */
    public static long synchronizeDate() throws Exception {
        synchronized (ERPSingleton.getFM()) {
            // Sets the printer's date from the current system time.
            return ERPSingleton.getFM().setDate(new Date(System.currentTimeMillis()));
        }
    }

    /**
     * Vrati posledny den, ktory nebol uzavrety
     *
     * @return datum posledneho neuzavereteho dna
     */
    public static Date getLastNoClosedDay() {
        // Takes the later of this POS's last receipt date and the last payment date, treating a
        // missing one as the epoch, and returns it only when ClosureDaily.open finds nothing for
        // that date; otherwise null. With neither date present, the epoch itself is looked up.
        Date date = sk.tallemex.pos.data.db.controller.Bill.getLastParagonDate(ERPSingleton.getPos().getId());
        Date paymentDate = sk.tallemex.pos.data.db.controller.Payment.getLastPaymentDate();

        if (date == null) {
            date = new Date(0);
        }
        if (paymentDate == null) {
            paymentDate = new Date(0);
        }

        if (paymentDate.compareTo(date) > 0) {
            date = paymentDate;
        }

        ClosureDaily closure = ClosureDaily.open(ERPSingleton.getPos().getId(), date);
        if (closure == null) {
            return date;
        }

        return null;
    }

    /**
     * Vrati posledny den, ktory bol uzavereny
     *
     * @return datum posledneho uzavreteho dna
     */
    public static Date getLastClosedDay() {
        return sk.tallemex.pos.data.db.controller.ClosureDaily.getLastClosureDate(ERPSingleton.getPos().getId());
    }

    /**
     * Vrati posledny mesiac, ktory nebol uzavereny
     *
     * @return datum posledneho neuzavereteho dna
     */
    public static Date getLastNoClosedMonth() {
        // The month of the last daily closure is checked. The monthly closure is looked up by POS
        // number rather than id, with the year and a one-based month: Calendar.MONTH counts from
        // 0, so March gives 2 + 1 = 3. The date is returned when that closure is missing or new,
        // null when it exists or no daily closure was made.
        Date date = sk.tallemex.pos.data.db.controller.ClosureDaily.getLastClosureDate(ERPSingleton.getPos().getId());
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            ClosureMonthly closure = ClosureMonthly.open(ERPSingleton.getPos().getPosNumber(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            if (closure == null || closure.isNew()) {
                return date;
            }
        }

        return null;
    }

    /**
     * Vrati posledny datum kedy bol p-doklad
     */
    public static Date getLastParagonDate() {
        return sk.tallemex.pos.data.db.controller.Bill.getLastParagonDate(ERPSingleton.getPos().getId());
    }

    /**
     * Prints extra copies through the printer's argument-less repeatedPrint. Each payment adds as
     * many copies as its payment type asks for, and a non-zero deposit adds the configured deposit
     * copy count. Example: cash with 1 copy, card with 2 and a deposit count of 1 give four
     * reprints; two cash payments give the cash copies twice. The first failing status is returned
     * at once.
     */
    public static long paragonCopy(WorkingBill workingBill) {
        synchronized (ERPSingleton.getFM()) {
            long status = ERPSingleton.getFM().getOkStatus();
            for (int i = 0; i < workingBill.getPaymentCount(); i++) {
                for (int j = 0; j < workingBill.getPaymentAt(i).getPaymentType().getNumberOfParagonCopy(); j++) {
                    try {
                        status = ERPSingleton.getFM().repeatedPrint();
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (workingBill.getDeposit().compareTo(Number.ZERO) != 0) {

                for (int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getParagonWithDepositeCopyCount(); i++) {
                    try {
                        status = ERPSingleton.getFM().repeatedPrint();
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            return status;
                        }
                    } catch (Exception e) {
                    }
                }

                return status;
            } else {
                return status;
            }
        }
    }

    /**
     * Returns true only when the printer's readiness status passes isFmOk; an exception is logged
     * and read as not ready.
     */
    public static boolean isFMReady() {
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ERPSingleton.getFM().isFMReady();
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        }
    }

    /**
     * Returns an empty string when the printer is ready, otherwise the printer's message for the
     * status; an exception gives the localized not-ready message instead.
     */
    public static String getFMStatus() {
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ERPSingleton.getFM().isFMReady();
                if (ERPSingleton.getFM().isFmOk(status)) {
                    return "";
                } else {
                    return ERPSingleton.getFM().getErrorMessage(status);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return Localization.getString("errorMessage.fm_not_ready");
            }
        }
    }

    public static long openPosForDay(Company company, PosSetup pos) throws Exception {
        // Opens the day without putting any cash in the drawer.
        return openPosForDay(company, pos, 0);
    }

    /**
     * Opens the printer day when there is no last receipt date or that date falls on another
     * calendar day than now; on the same day only the current POS date is set. After a successful
     * OpenDay the opening amount goes into the drawer and a POS-state change is fired with the
     * current time.
     */
    public static long openPosForDay(Company company, PosSetup pos, double addToShuffle) throws Exception {

        Date date = new Date(System.currentTimeMillis());

        synchronized (ERPSingleton.getFM()) {

            // The last receipt date is taken from ERPSingleton, not from getLastParagonDate in
            // this class.
            Date lpDate = ERPSingleton.getLastParagonDate();
            if (lpDate == null) {
                long status;
                // The training flag is read from ERPSingleton's POS, while the flags below are
                // written to the pos argument.
                if (ERPSingleton.getPos().isTrainingMode()) {
                    status = ERPSingleton.getFM().OpenDay(true);
                } else {
                    status = ERPSingleton.getFM().OpenDay(false);
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    return status;
                }

                addToShuffle(addToShuffle);

                // Only this first-day path marks the pos as opened, turns training mode off and
                // saves it; the later new-day path changes none of these.
                pos.setDayOpened(true);
                pos.setTrainingMode(false);
                pos.save();

                Synchronization.firePosStateChanged(pos.getId(), date, null, new Timestamp(System.currentTimeMillis()), null);
                ERPSingleton.setCurrentPosDate(date);
                return ERPSingleton.getFM().getOkStatus();
            }

            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();

            // Year, month and day are compared in the default calendar and time zone, so 23:59 and
            // 00:01 on the next day already count as a new day.
            c1.setTime(lpDate);
            c2.setTime(date);

            /* 
             * Skontroluj, ci to je ten isty den, pokial nie
             * potom otvor novy den 
             */
            if (
                    c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR) ||
                    c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH) ||
                    c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH)
                    ) {

                long status;
                /* Otvor novy den, akurat inak ak je alebo nie je v trenink mode */
                if (ERPSingleton.getPos().isTrainingMode()) {
                    status = ERPSingleton.getFM().OpenDay(true);
                } else {
                    status = ERPSingleton.getFM().OpenDay(false);
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    return status;
                }
                // The drawer deposit follows only a successful OpenDay; a failure inside
                // addToShuffle is caught there and does not change the OK result.
                addToShuffle(addToShuffle);

                Synchronization.firePosStateChanged(pos.getId(), date, null, new Timestamp(System.currentTimeMillis()), null);
                ERPSingleton.setCurrentPosDate(date);
                return ERPSingleton.getFM().getOkStatus();
            }

            // Same calendar day: nothing is sent to the printer.
            ERPSingleton.setCurrentPosDate(date);
            return ERPSingleton.getFM().getOkStatus();
        }
    }


    public static long openSellingDay(Company company, PosSetup pos) throws Exception {
        return openSellingDay(company, pos, 0);
    }

    /**
     * With selling days configured this is openPosForDay. Otherwise the printer day is opened only
     * while pos.isDayOpened() is false, followed by the drawer deposit and saving the opened flag;
     * an already opened day returns OK without a printer call. This path leaves training mode
     * unchanged.
     */
    public static long openSellingDay(Company company, PosSetup pos, double addToShuffle) throws Exception {
        if (ERPSingleton.getConfig().isWorkingWithSellingDay()) {
            return openPosForDay(company, pos, addToShuffle);
        } else {
            synchronized (ERPSingleton.getFM()) {
                if (!pos.isDayOpened()) {
                    long status;
                    if (ERPSingleton.getPos().isTrainingMode()) {
                        status = ERPSingleton.getFM().OpenDay(true);
                    } else {
                        status = ERPSingleton.getFM().OpenDay(false);
                    }
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        return status;
                    }

                    addToShuffle(addToShuffle);

                    pos.setDayOpened(true);
                    pos.save();

                } else {
                    return ERPSingleton.getFM().getOkStatus();
                }
            }
        }

        return ERPSingleton.getFM().getOkStatus();
    }


    /**
     * Vlozi nenulovu sumu do zasuvky v mene pokladne
     */
    private static void addToShuffle(double amount) {

        // The double is converted to Number and zero is ignored. A non-zero amount becomes one
        // drawer deposit in the POS payment type, printed with a null account so the teller line
        // is empty; any exception is printed to standard error and not rethrown.
        Number nAmount = new Number(amount);

        if (nAmount.compareTo(Number.ZERO) != 0) {
            List<CashManipulationHolder> cashes = new ArrayList<CashManipulationHolder>();

            PaymentType payment = ERPSingleton.getPos().getPaymentType();

            CashManipulationHolder holder = new CashManipulationHolder(payment, nAmount);
            cashes.add(holder);

            try {
                printAddCashToDrawer(cashes, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @param doc
     */
    public static long printNoFmDoc(Document doc, StringBuilder elj) {
        // Same as the three-argument form with the full header.
        return printNoFmDoc(doc, true, elj);
    }

    /**
     * Vytlacenie nefiskalneho dokumentu
     *
     * @param doc nefiskalny dokument
     */
    public static long printNoFmDoc(Document doc, boolean fullHeader, StringBuilder elj) {
        // Prints each DocumentItem's text as one line of a non-fiscal document, passing fullHeader
        // to openInternalDocument. A failed line cancels and returns its status; otherwise the
        // close status is returned, with elj handed to the close call. Exceptions are logged and
        // give 10000.
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ERPSingleton.getFM().openInternalDocument(fullHeader);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                for (int i = 0; i < doc.getItemCount(); i++) {
                    String line = doc.getAt(i).getText();

                    status = ERPSingleton.getFM().printInternalDocumentText(line);
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                        return status;
                    }
                }

                status = ERPSingleton.getFM().closeInternalDocument(elj);
                return status;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return 10000;
            }
        }
    }



    /**
     * Vytlacenie reportu
     *
     * @param report report
     * @param sw
     */
    public static long printReport(Report report, SwingWorkerListener sw, StringBuilder elj) {
        // Prints report lines as a non-fiscal document and reports progress to sw when given.
        // Progress is set on every tenth line as 100 × counter / size: for 25 lines the values are
        // 0, 40 and 80, then 100 after the close. An empty report never enters the loop, so the
        // division by size is not reached.
        int size = report.size();
        int counter = 0;

        try {
            long status = ERPSingleton.getFM().openInternalDocument();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                return status;
            }

            for (int i = 0; i < report.size(); i++) {
                status = ERPSingleton.getFM().printInternalDocumentText(report.getAt(i));
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                if (sw != null) {
                    if (counter % 10 == 0) {
                        sw.setProgressValue(100 * counter / size);
                    }
                    counter++;
                }
            }

            status = ERPSingleton.getFM().closeInternalDocument(elj);
            if (sw != null) {
                sw.setProgressValue(100);
            }

            return status;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return 10000;
        }
    }

    /**
     * Prints the open bill as a non-fiscal pre-bill: centered header, column titles, separator,
     * one or two lines per priced item, separator and the right-aligned total. Each failed line
     * cancels the document and returns its status.
     */
    public static long printPreParagon(WorkingBill bill, StringBuilder elj) {
        synchronized (ERPSingleton.getFM()) {
            try {
                long status = ERPSingleton.getFM().openInternalDocument();
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Header
                String header = Localization.getString("FM.pre_paragon.header");
                if (header.length() > 40) {
                    header = header.substring(0, 40);
                }
                // Centering takes (40 - length) / 2 spaces from a 20-space string, so an
                // 8-character header gets 16 spaces and an empty one 20; cutting the header to 40
                // first keeps the count from going negative.
                header = "                    ".substring(0, (40 - header.length()) / 2) + header;
                status = ERPSingleton.getFM().printInternalDocumentText(header);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Popis tovarov a polozky
                String columnName = (Localization.getString("FM.pre_paragon.commodity_name") + "                  ").substring(0, 17);
                String columnAmount = ("           " + Localization.getString("FM.pre_paragon.commodity_amount"));
                columnAmount = columnAmount.substring(columnAmount.length() - 11);
                String columnPrice = ("            " + Localization.getString("FM.pre_paragon.commodity_price"));
                columnPrice = columnPrice.substring(columnPrice.length() - 12);
                status = ERPSingleton.getFM().printInternalDocumentText(columnName + columnAmount + columnPrice);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Oddelovac
                status = ERPSingleton.getFM().printInternalDocumentText("========================================");
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                for (int i = 0; i < bill.getItemCount(); i++) {

                    WorkingBillItem item = bill.getAt(i);
                    // Commodity rows use the POS amount precision and the price with VAT computed
                    // at 7 places then shown with 2; the name gets the commodity code in front
                    // when configured and switches to the two-line layout once it exceeds 20
                    // characters.
                    if (item instanceof WorkingBillCommodityItem) {
                        WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
                        String amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
                        String price = cItem.getRealTotalPriceWithVat(7).toString(2);


                        String commodityName = cItem.getCommodityName();
                        if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
                            commodityName = cItem.getCommodityCode() + " " + commodityName;
                        }

                        if (commodityName.length() > 20) {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(COMMODITY_ITEM_FORMAT_LONG[0], commodityName));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }

                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(COMMODITY_ITEM_FORMAT_LONG[1], amount, price));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }
                        } else {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(COMMODITY_ITEM_FORMAT_SHORT, commodityName, amount, price));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }
                        }

                    } else if (!(item instanceof WorkingBillMessageItem)) {
                        String price = item.getRealTotalPriceWithVat(7).toString(2);

                        String name = item.getItemName();
                        if (name.length() > 37) {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(OTHER_ITEM_FORMAT_LONG[0], name));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }

                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(OTHER_ITEM_FORMAT_LONG[1], price));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }
                        } else {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format(OTHER_ITEM_FORMAT_SHORT, name, price));
                            if (!ERPSingleton.getFM().isFmOk(status)) {
                                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                                return status;
                            }
                        }
                    }
                }

                // Oddelovac
                status = ERPSingleton.getFM().printInternalDocumentText("========================================");
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Celkova suma
                String price = "                " + bill.getTotalPrice().toString(2);
                price = price.substring(price.length() - 16);
                status = ERPSingleton.getFM().printInternalDocumentText("                        " + price);
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                status = ERPSingleton.getFM().closeInternalDocument(elj);
                return status;
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return 10000;
            }
        }
    }

    /**
     * Writes the pre-bill layout of printPreParagon to a file, with each priced line preceded by
     * its item's creation time. Returns true when no exception occurs and false after logging one;
     * writer and stream are closed in finally, and an error from that close is thrown to the
     * caller.
     */
    public static boolean savePreParagon(WorkingBill bill, File file) throws Exception {
        FileOutputStream fos = null;
        PrintWriter pw = null;
        try {
            fos = new FileOutputStream(file);
            pw = new PrintWriter(fos);

            // Header
            String header = Localization.getString("FM.pre_paragon.header");
            if (header.length() > 40) {
                header = header.substring(0, 40);
            }
            header = "                    ".substring(0, (40 - header.length()) / 2) + header;
            pw.println(header);


            // Popis tovarov a polozky
            String columnName = (Localization.getString("FM.pre_paragon.commodity_name") + "                  ").substring(0, 17);
            String columnAmount = ("           " + Localization.getString("FM.pre_paragon.commodity_amount"));
            columnAmount = columnAmount.substring(columnAmount.length() - 11);
            String columnPrice = ("            " + Localization.getString("FM.pre_paragon.commodity_price"));
            columnPrice = columnPrice.substring(columnPrice.length() - 12);
            pw.println(columnName + columnAmount + columnPrice);


            // Oddelovac
            pw.println("========================================");
            // Creation times print as day.month.year hour:minute:second on a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            for (int i = 0; i < bill.getItemCount(); i++) {

                WorkingBillItem item = bill.getAt(i);
                if (item instanceof WorkingBillCommodityItem) {
                    pw.println(sdf.format(item.getCreationTime()));
                    WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
                    String amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
                    String price = cItem.getRealTotalPriceWithVat(7).toString(2);


                    String commodityName = cItem.getCommodityName();
                    if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
                        commodityName = cItem.getCommodityCode() + " " + commodityName;
                    }

                    if (commodityName.length() > 20) {
                        pw.println(String.format(COMMODITY_ITEM_FORMAT_LONG[0], commodityName));
                        pw.println(String.format(COMMODITY_ITEM_FORMAT_LONG[1], amount, price));
                    } else {
                        pw.println(String.format(COMMODITY_ITEM_FORMAT_SHORT, commodityName, amount, price));
                    }

                } else if (!(item instanceof WorkingBillMessageItem)) {
                    pw.println(sdf.format(item.getCreationTime()));
                    String price = item.getRealTotalPriceWithVat(7).toString(2);

                    String name = item.getItemName();
                    if (name.length() > 37) {
                        pw.println(String.format(OTHER_ITEM_FORMAT_LONG[0], name));
                        pw.println(String.format(OTHER_ITEM_FORMAT_LONG[1], price));
                    } else {
                        pw.println(String.format(OTHER_ITEM_FORMAT_SHORT, name, price));
                    }
                }
            }

            // Oddelovac
            pw.println("========================================");

            // Celkova suma
            String price = "                " + bill.getTotalPrice().toString(2);
            price = price.substring(price.length() - 16);
            pw.println("                        " + price);

            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        } finally {
            if (pw != null) {
                pw.close();
            }

            if (fos != null) {
                fos.close();
            }
        }
    }


    /**
     * Builds a shipment order as text lines and prints it either as an alternate receipt through
     * the configured printer or as a non-fiscal document on the fiscal printer. The customer block
     * and user label follow the same rules as openParagon. Any exception is logged and returns
     * 10000.
     */
    public static long printShipmentOrder(WorkingBill workingBill, StringBuilder elj) {
        try {
            Customer customer = null;
            if (ERPSingleton.getPos().isPrintCustomerAtParagon()) {
                if (workingBill.getCustomer() != null && !ERPSingleton.getPos().getCustomer().equals(workingBill.getCustomer())) {
                    customer = new Customer();
                    customer.setRegNumber(workingBill.getCustomer().getIcoPartner());
                    customer.setName(workingBill.getCustomer().getName());
                    customer.setAddress1(workingBill.getCustomer().getAddress1());
                    customer.setAddress2(workingBill.getCustomer().getAddress2());
                    customer.setCity(workingBill.getCustomer().getCity());
                    customer.setPostalCode(workingBill.getCustomer().getPostalCode());
                }
            }

            String userName = "????";
            if (workingBill.getUser() != null) {
                if (ERPSingleton.getConfig().getStandardSetup().isPrintPersonalCodeOnly()) {
                    userName = workingBill.getUser().getUserCode();
                } else {
                    userName = workingBill.getUser().getName();
                }
            }



            StringBuilder sb = new StringBuilder();
            // Header
            String header = ERPSingleton.getConfig().getShipmentOrderHeader();
            // The configured header is used unless null or blank; the order number is then
            // appended, and the result cut to 40 and centered as in the pre-bill.
            if (header == null || header.trim().equals("")) {
                header = Localization.getString("FM.shipment_order.header");
            }
            header = header + " " + workingBill.getShipmentOrderNumber();
            if (header.length() > 40) {
                header = header.substring(0, 40);
            }

            header = "                    ".substring(0, (40 - header.length()) / 2) + header;
            sb.append(header);
            sb.append("\n");


            // Popis tovarov a polozky
            String columnName = (Localization.getString("FM.shipment_order.commodity_name") + "                  ").substring(0, 17);
            String columnAmount = ("           " + Localization.getString("FM.shipment_order.commodity_amount"));
            columnAmount = columnAmount.substring(columnAmount.length() - 11);
            String columnPrice = ("            " + Localization.getString("FM.shipment_order.commodity_price"));
            columnPrice = columnPrice.substring(columnPrice.length() - 12);
            sb.append(columnName);
            sb.append(columnAmount);
            sb.append(columnPrice);
            sb.append("\n");



            // Oddelovac
            sb.append("========================================");
            sb.append("\n");


            // Rows are collected in sb first and split into printer lines only once the whole
            // order is built.
            for (int i = 0; i < workingBill.getItemCount(); i++) {

                WorkingBillItem item = workingBill.getAt(i);
                if (item instanceof WorkingBillCommodityItem) {
                    WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
                    String amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
                    String price = cItem.getRealTotalPriceWithVat(7).toString(2);


                    // Shipment orders label commodities with getItemName, while the pre-bill and
                    // alternate receipt use getCommodityName.
                    String commodityName = cItem.getItemName();
                    if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
                        commodityName = cItem.getCommodityCode() + " " + commodityName;
                    }

                    if (commodityName.length() > 20) {
                        sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[0], commodityName));
                        sb.append("\n");

                        sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[1], amount, price));
                        sb.append("\n");
                    } else {
                        sb.append(String.format(COMMODITY_ITEM_FORMAT_SHORT, commodityName, amount, price));
                        sb.append("\n");
                    }

                } else if (item instanceof WorkingBillMessageItem) {
                    if (ERPSingleton.getConfig().getShopperSetup().isPrintMessageToParagon()) {
                        WorkingBillMessageItem messageItem = (WorkingBillMessageItem) item;
                        sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[0], messageItem.getItemName()));
                        sb.append("\n");
                    }
                } else {
                    String price = item.getRealTotalPriceWithVat(7).toString(2);

                    String name = item.getItemName();
                    if (name.length() > 37) {
                        sb.append(String.format(OTHER_ITEM_FORMAT_LONG[0], name));
                        sb.append("\n");

                        sb.append(String.format(OTHER_ITEM_FORMAT_LONG[1], price));
                        sb.append("\n");
                    } else {
                        sb.append(String.format(OTHER_ITEM_FORMAT_SHORT, name, price));
                        sb.append("\n");
                    }
                }
            }

            // Oddelovac
            sb.append("========================================");
            sb.append("\n");

            // Celkova suma
            String price = "                " + workingBill.getTotalPrice().toString(2);
            price = price.substring(price.length() - 16);
            sb.append("                        " + price);
            sb.append("\n");



            // Ak je to restauracia, cislo stola
            if (ERPSingleton.getConfig().getPosType().startsWith("restaurant")) {
                sb.append("");
                sb.append("\n");
                if ("".equals(workingBill.getTable())) {
                    sb.append(Localization.getString("FM.table") + ":" + Localization.getString("FM.quick_bill"));
                    sb.append("\n");
                } else {
                    sb.append(Localization.getString("FM.table") + ":" + workingBill.getTable());
                    sb.append("\n");
                }
            }
            // Meno
            sb.append(Localization.getString("FM.teller") + ":" + userName);
            sb.append("\n");

            // Each customer field that is not null gets its own line under the customer label,
            // with blank lines around the block.
            if (customer != null) {
                // Prazdne riadky
                sb.append("");
                sb.append("\n");
                sb.append("");
                sb.append("\n");

                // Zakaznikove udaje
                sb.append(Localization.getString("message.customer"));
                sb.append("\n");
                if (customer.getRegNumber() != null) {
                    sb.append(customer.getRegNumber());
                    sb.append("\n");
                }

                if (customer.getName() != null) {
                    sb.append(customer.getName());
                    sb.append("\n");
                }

                if (customer.getAddress1() != null) {
                    sb.append(customer.getAddress1());
                    sb.append("\n");
                }

                if (customer.getAddress2() != null) {
                    sb.append(customer.getAddress2());
                    sb.append("\n");
                }

                if (customer.getCity() != null) {
                    sb.append(customer.getCity());
                    sb.append("\n");
                }

                if (customer.getPostalCode() != null) {
                    sb.append(customer.getPostalCode());
                    sb.append("\n");
                }
                sb.append("");
                sb.append("\n");

            }

            // Four blank lines separate the order data from the credit and signature lines.
            sb.append("");
            sb.append("\n");
            sb.append("");
            sb.append("\n");
            sb.append("");
            sb.append("\n");
            sb.append("");
            sb.append("\n");

            // Remaining credit is user credit minus the sum of bonus used and bonus earned: 100.00
            // credit, 10.00 used and 5.00 earned print 85.00.
            if (ERPSingleton.getConfig().isShipmentOrderWithUserCredit() && workingBill.getCustomer() != null) {
                /* Vypiseme celkovo kredit */
                sb.append(Localization.getString("FM.user_credit") + ": " + workingBill.getCustomer().getUserCredit().subtract(workingBill.getLoyaltyBonusUsed().add(workingBill.getLoyaltyBonus())).toString());
                sb.append("\n");
                sb.append("");
                sb.append("\n");
                sb.append("");
                sb.append("\n");
            }


            sb.append(Localization.getString("FM.signature") + ": ....................");
            sb.append("\n");
                /* Vlozim dodatocne info pred paticku*/
            LoyaltyBonus bonus = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
            // Loyalty lines follow the same rules as the receipt footer in closeParagon.
            if (bonus.isEnabled()) {
                if (bonus.isPrintMissedPoints() && (workingBill.getCustomer() == null || workingBill.getCustomer().getId() == ERPSingleton.getPos().getCustomer().getId())) {
                    sb.append(Localization.getString("FM.loyalty_bonus_missed"));
                    sb.append(": ");
                    sb.append(workingBill.getLoyaltyBonus());
                    sb.append("\n");
                }
                if (bonus.isPrintLoyaltyBonus() && workingBill.getCustomer() != null && workingBill.getCustomer().getId() != ERPSingleton.getPos().getCustomer().getId()) {
                    sb.append(Localization.getString("FM.loyalty_bonus"));
                    sb.append(": ");
                    sb.append(workingBill.getLoyaltyBonus());
                    sb.append("\n");
                }
                if (!bonus.getAdditionalTextInfo().equals("")) {
                    sb.append("\n");
                    sb.append(bonus.getAdditionalTextInfo());
                    sb.append("\n");
                }
            }


            long status = ERPSingleton.getFM().getOkStatus();
            // Splitting on line breaks keeps empty lines in the middle as blank rows, but
            // String.split drops empty strings at the end.
            String rows[] = sb.toString().split("\n");

            // The alternate receipt goes through the restaurant setup's order print mode to the
            // configured printer with the configured copy count: non-empty company lines, tax ids
            // with their labels, a dashed rule, the order rows and a closing rule with the current
            // time. The order text is appended to elj and OK returned.
            if (ERPSingleton.getPos().isPrintAlternateParagon()) {
                Document doc = new Document();
                PosSetup pos = ERPSingleton.getPos();
                doc.setCreationTime(new Timestamp(System.currentTimeMillis()));
                doc.setCopyCount(ERPSingleton.getConfig().getAlternateParagonCopy());
                doc.setPos(pos);
                doc.setPrinterId(ERPSingleton.getConfig().getAlternateParagonPrinter());
                if (pos.getCompany().getName() != null && !pos.getCompany().getName().equals("")) {
                    doc.add(new DocumentItem(pos.getCompany().getName()));
                }
                if (pos.getCompany().getAddress1() != null && !pos.getCompany().getAddress1().equals("")) {
                    doc.add(new DocumentItem(pos.getCompany().getAddress1()));
                }
                if (pos.getCompany().getAddress2() != null && !pos.getCompany().getAddress2().equals("")) {
                    doc.add(new DocumentItem(pos.getCompany().getAddress2()));
                }
                if (pos.getCompany().getCity() != null && !pos.getCompany().getCity().equals("")) {
                    doc.add(new DocumentItem(pos.getCompany().getCity()));
                }
                if (pos.getCompany().getCountry() != null && !pos.getCompany().getCountry().equals("")) {
                    doc.add(new DocumentItem(pos.getCompany().getCountry()));
                }
                if (pos.getCompany().getIco() != null && !pos.getCompany().getIco().equals("")) {
                    doc.add(new DocumentItem("IČO: " + pos.getCompany().getIco()));
                }
                if (pos.getCompany().getIcdph() != null && !pos.getCompany().getIcdph().equals("")) {
                    doc.add(new DocumentItem("IČDPH: " + pos.getCompany().getIcdph()));
                }
                if (pos.getCompany().getDic() != null && !pos.getCompany().getDic().equals("")) {
                    doc.add(new DocumentItem("DIČ: " + pos.getCompany().getDic()));
                }
                doc.add(new DocumentItem("----------------------------------------"));
                for (int i = 0; i < rows.length; i++) {
                    doc.add(new DocumentItem(rows[i]));
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                doc.add(new DocumentItem("----------------- " + sdf.format(new Date(System.currentTimeMillis())) + " --"));
                ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(doc);

                elj.append(sb);
                return status;
            } else {
            // On the fiscal printer the order prints getShipmentOrderCopy() + 1 times, each as its
            // own document, so 1 configured copy prints twice. Only this branch takes the printer
            // lock, and the last close status is returned.
            synchronized (ERPSingleton.getFM()) {
                for (int copy = ERPSingleton.getConfig().getShipmentOrderCopy() + 1; copy > 0; copy--) {

                    status = ERPSingleton.getFM().openInternalDocument();
                    if (!ERPSingleton.getFM().isFmOk(status)) {
                        cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                        return status;
                    }
                    for (int i = 0; i < rows.length; i++) {
                        status = ERPSingleton.getFM().printInternalDocumentText(rows[i]);
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                            return status;
                        }
                    }

                    status = ERPSingleton.getFM().closeInternalDocument(elj);
                }
                return status;
            }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return 10000;
        }
    }



    /**
     * Returns alternate receipt text without printing it: company details, a header with the
     * alternate receipt number, items, total, payments with exchange rates, change, table, user,
     * customer block, blank lines and a dashed line with the current time.
     */
    public static String generAlternateParagon(WorkingBill workingBill) {
        Customer customer = null;
        if (ERPSingleton.getPos().isPrintCustomerAtParagon()) {
            if (workingBill.getCustomer() != null && !ERPSingleton.getPos().getCustomer().equals(workingBill.getCustomer())) {
                customer = new Customer();
                customer.setRegNumber(workingBill.getCustomer().getIcoPartner());
                customer.setName(workingBill.getCustomer().getName());
                customer.setAddress1(workingBill.getCustomer().getAddress1());
                customer.setAddress2(workingBill.getCustomer().getAddress2());
                customer.setCity(workingBill.getCustomer().getCity());
                customer.setPostalCode(workingBill.getCustomer().getPostalCode());
            }
        }

        String userName = "????";
        if (workingBill.getUser() != null) {
            if (ERPSingleton.getConfig().getStandardSetup().isPrintPersonalCodeOnly()) {
                userName = workingBill.getUser().getUserCode();
            } else {
                userName = workingBill.getUser().getName();
            }
        }



        StringBuilder sb = new StringBuilder();
        // Header
        String header = null;


        // Company lines appear only for values that are non-null and non-empty.
        PosSetup pos = ERPSingleton.getPos();
        if (pos.getCompany().getName() != null && !pos.getCompany().getName().equals("")) {
            sb.append(pos.getCompany().getName());
            sb.append("\n");
        }
        if (pos.getCompany().getAddress1() != null && !pos.getCompany().getAddress1().equals("")) {
            sb.append(pos.getCompany().getAddress1());
            sb.append("\n");
        }
        if (pos.getCompany().getAddress2() != null && !pos.getCompany().getAddress2().equals("")) {
            sb.append(pos.getCompany().getAddress2());
            sb.append("\n");
        }
        if (pos.getCompany().getCity() != null && !pos.getCompany().getCity().equals("")) {
            sb.append(pos.getCompany().getCity());
            sb.append("\n");
        }
        if (pos.getCompany().getCountry() != null && !pos.getCompany().getCountry().equals("")) {
            sb.append(pos.getCompany().getCountry());
            sb.append("\n");
        }
        if (pos.getCompany().getIco() != null && !pos.getCompany().getIco().equals("")) {
            sb.append("IČO: " + pos.getCompany().getIco());
            sb.append("\n");
        }
        if (pos.getCompany().getIcdph() != null && !pos.getCompany().getIcdph().equals("")) {
            sb.append("IČDPH: " + pos.getCompany().getIcdph());
            sb.append("\n");
        }
        if (pos.getCompany().getDic() != null && !pos.getCompany().getDic().equals("")) {
            sb.append("DIČ: " + pos.getCompany().getDic());
            sb.append("\n");
        }
        sb.append("----------------------------------------");
        sb.append("\n");

        // header is still null here, so the localized alternate-receipt header is always used
        // before the number is appended.
        if (header != null && !header.trim().equals("")) {
        } else {
            header = Localization.getString("FM.alternate_paragon.header");
        }
        header = header + " " + workingBill.getAlternateParagonNumber();
        if (header.length() > 40) {
            header = header.substring(0, 40);
        }

        header = "                    ".substring(0, (40 - header.length()) / 2) + header;
        sb.append(header);
        sb.append("\n");


        // Popis tovarov a polozky
        String columnName = (Localization.getString("FM.shipment_order.commodity_name") + "                  ").substring(0, 17);
        String columnAmount = ("           " + Localization.getString("FM.shipment_order.commodity_amount"));
        columnAmount = columnAmount.substring(columnAmount.length() - 11);
        String columnPrice = ("            " + Localization.getString("FM.shipment_order.commodity_price"));
        columnPrice = columnPrice.substring(columnPrice.length() - 12);
        sb.append(columnName);
        sb.append(columnAmount);
        sb.append(columnPrice);
        sb.append("\n");



        // Oddelovac
        sb.append("========================================");
        sb.append("\n");


        // Items follow the shipment order layout, except that commodities are named by
        // getCommodityName.
        for (int i = 0; i < workingBill.getItemCount(); i++) {

            WorkingBillItem item = workingBill.getAt(i);
            if (item instanceof WorkingBillCommodityItem) {
                WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;
                String amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
                String price = cItem.getRealTotalPriceWithVat(7).toString(2);


                String commodityName = cItem.getCommodityName();
                if (ERPSingleton.getConfig().isPrintPluWithCommodityName()) {
                    commodityName = cItem.getCommodityCode() + " " + commodityName;
                }

                if (commodityName.length() > 20) {
                    sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[0], commodityName));
                    sb.append("\n");

                    sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[1], amount, price));
                    sb.append("\n");
                } else {
                    sb.append(String.format(COMMODITY_ITEM_FORMAT_SHORT, commodityName, amount, price));
                    sb.append("\n");
                }

            } else if (item instanceof WorkingBillMessageItem) {
                if (ERPSingleton.getConfig().getShopperSetup().isPrintMessageToParagon()) {
                    WorkingBillMessageItem messageItem = (WorkingBillMessageItem) item;
                    sb.append(String.format(COMMODITY_ITEM_FORMAT_LONG[0], messageItem.getItemName()));
                    sb.append("\n");
                }
            } else {
                String price = item.getRealTotalPriceWithVat(7).toString(2);

                String name = item.getItemName();
                if (name.length() > 37) {
                    sb.append(String.format(OTHER_ITEM_FORMAT_LONG[0], name));
                    sb.append("\n");

                    sb.append(String.format(OTHER_ITEM_FORMAT_LONG[1], price));
                    sb.append("\n");
                } else {
                    sb.append(String.format(OTHER_ITEM_FORMAT_SHORT, name, price));
                    sb.append("\n");
                }
            }
        }

        // Oddelovac
        sb.append("========================================");
        sb.append("\n");

        // Celkova suma
        String price = "                " + workingBill.getTotalPrice().toString(2);
        price = price.substring(price.length() - 16);
        sb.append("                        " + price);
        sb.append("\n");

        sb.append("========================================");
        sb.append("\n");

        // Every payment is listed, including zero amounts. Foreign currencies add a rate line
        // starting with 1: inverted payments read 1 foreign code = rate home code, others 1 home
        // code = rate foreign code, with the rate at 4 places.
        for (int i = 0; i < workingBill.getPaymentCount(); i++) {
            Payment p = workingBill.getPaymentAt(i);
            sb.append(String.format(PAYMENT_FORMAT, p.getPaymentType().getName(25), p.getAmount().toString(2)));
            sb.append("\n");
            if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                sb.append(Localization.getString("FM.alternate_paragon.exchange_rate"));
                sb.append(": 1");
                if (p.isInvert()) {
                    sb.append(p.getPaymentType().getCurrency().getCurrencyCode());
                    sb.append("=");
                    sb.append(p.getExchangeRate().toString(4));
                    sb.append(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode());
                } else {
                    sb.append(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode());
                    sb.append("=");
                    sb.append(p.getExchangeRate().toString(4));
                    sb.append(p.getPaymentType().getCurrency().getCurrencyCode());
                }
                sb.append("\n");
            }
        }

        // The change block needs a return payment with a non-zero amount.
        if (workingBill.getReturnPayment() != null && workingBill.getReturnPayment().getAmount().compareTo(Number.ZERO) != 0) {
            // The change block repeats the payment row and rate line for the return payment under
            // its own label.
            sb.append(Localization.getString("FM.alternate_paragon.return_payment"));
            sb.append(":");
            sb.append("\n");
            Payment p = workingBill.getReturnPayment();
            sb.append(String.format(PAYMENT_FORMAT, p.getPaymentType().getName(25), p.getAmount().toString(2)));
            sb.append("\n");
            if (!Currency.isHomeCurrency(p.getPaymentType().getCurrency())) {
                sb.append(Localization.getString("FM.alternate_paragon.exchange_rate"));
                sb.append(": 1");
                if (p.isInvert()) {
                    sb.append(p.getPaymentType().getCurrency().getCurrencyCode());
                    sb.append("=");
                    sb.append(p.getExchangeRate().toString(4));
                    sb.append(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode());
                } else {
                    sb.append(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode());
                    sb.append("=");
                    sb.append(p.getExchangeRate().toString(4));
                    sb.append(p.getPaymentType().getCurrency().getCurrencyCode());
                }
                sb.append("\n");
            }
        }

        sb.append("========================================");
        sb.append("\n");

        // Ak je to restauracia, cislo stola
        if (ERPSingleton.getConfig().getPosType().startsWith("restaurant")) {
            sb.append("");
            sb.append("\n");
            if ("".equals(workingBill.getTable())) {
                sb.append(Localization.getString("FM.table") + ":" + Localization.getString("FM.quick_bill"));
                sb.append("\n");
            } else {
                sb.append(Localization.getString("FM.table") + ":" + workingBill.getTable());
                sb.append("\n");
            }
        }
        // Meno
        sb.append(Localization.getString("FM.teller") + ":" + userName);
        sb.append("\n");

        if (customer != null) {
            // Prazdne riadky
            sb.append("");
            sb.append("\n");
            sb.append("");
            sb.append("\n");

            // Zakaznikove udaje
            sb.append(Localization.getString("message.customer"));
            sb.append("\n");
            if (customer.getRegNumber() != null) {
                sb.append(customer.getRegNumber());
                sb.append("\n");
            }

            if (customer.getName() != null) {
                sb.append(customer.getName());
                sb.append("\n");
            }

            if (customer.getAddress1() != null) {
                sb.append(customer.getAddress1());
                sb.append("\n");
            }

            if (customer.getAddress2() != null) {
                sb.append(customer.getAddress2());
                sb.append("\n");
            }

            if (customer.getCity() != null) {
                sb.append(customer.getCity());
                sb.append("\n");
            }

            if (customer.getPostalCode() != null) {
                sb.append(customer.getPostalCode());
                sb.append("\n");
            }
            sb.append("");
            sb.append("\n");

        }

        sb.append("");
        sb.append("\n");
        sb.append("");
        sb.append("\n");
        sb.append("");
        sb.append("\n");
        sb.append("");
        sb.append("\n");


        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // 17 dashes and a space, the 19-character timestamp and " --" make exactly 40 columns.
        sb.append("----------------- " + sdf.format(new Date(System.currentTimeMillis())) + " --");

        return sb.toString();
    }


    /**
     * Vytvori objednavku
     */
    public static long printCommodityOrder(WorkingBill bill, StringBuilder file, StringBuilder sb, StringBuilder elj, boolean print) {
        // Builds a commodity order as XML into sb and its file name into file, optionally printing
        // it on the fiscal printer, and takes the next yearly order number from the
        // document_number table. The number is read at the start of a transaction and written back
        // at the end, so a failure anywhere between rolls it back and the number is not used up.
        long status = ERPSingleton.getFM().getOkStatus();
        Statement stmt = null;
        boolean inTransaction = false;
        synchronized (ERPSingleton.getFM()) {
            try {
                // POS number padded with zeros to three digits by keeping the last three
                // characters: 7 gives 007 and 1234 gives 234.
                String posCode = "000" + ERPSingleton.getPos().getPosNumber();
                posCode = posCode.substring(posCode.length() - 3, posCode.length());

                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                Date d = new Date(System.currentTimeMillis());

                String currentTime = sdf.format(d);

                sdf = new SimpleDateFormat("dd.MM.yyyy");
                String currentDate = sdf.format(d);

                // An empty or missing warehouse code falls back to A.
                String sklad = ERPSingleton.getConfig().getShopperSetup().getWarehouseCodeMkSql();
                if (sklad == null || sklad.equals("")) {
                    sklad = "A";
                }

                // The declaration names windows-1250; sb only holds text, so the bytes depend on
                // how it is later written.
                sb.append("<?xml version=\"1.0\" encoding=\"windows-1250\" ?>\n");

                sb.append("<data" + " popis=\"" + "" + "\" datumcas=\"" + XML.normalize(currentTime) + "\" firma=\"" + XML.normalize(ERPSingleton.getPos().getCompany().getName()) + "\">\n");
                sb.append("  <udajefirmy>\n");
                sb.append("    <firma" + " nazov1=\"" + XML.normalize(ERPSingleton.getPos().getCompany().getName()) + "\" icdph=\"" + XML.normalize(ERPSingleton.getPos().getCompany().getIcdph()) + "\" />\n");
                sb.append("  </udajefirmy>\n");

                sb.append("  <sklady>\n");
                sb.append("    <sklad" + " sklad=\"" + XML.normalize(sklad) + "\" nazov=\"NAZOV\" cislov=\"\" cisloop=\"\" />\n");
                sb.append("  </sklady>\n");


                sb.append("  <typydokladov>\n");
                sb.append("    <typdokladu" + " kod=\"OP" + XML.normalize(posCode) + "\" popis=\"\" cislo=\"\" formatcisla=\"RR#####\" fh=\"F\" />\n");
                sb.append("  </typydokladov>\n");

                sb.append("  <strediska>\n");
                sb.append("    <stredisko" + "/>\n");
                sb.append("  </strediska>\n");

                sb.append("  <zakazky>\n");
                sb.append("    <zakazka" + "/>\n");
                sb.append("  </zakazky>\n");

                sb.append("  <vodici>\n");
                sb.append("    <vodic" + "/>\n");
                sb.append("  </vodici>\n");

                sb.append("  <rozvozlinky>\n");
                sb.append("    <linka" + "/>\n");
                sb.append("  </rozvozlinky>\n");

                sb.append("  <vybavosoby>\n");
                sb.append("    <vybavosoba" + "/>\n");
                sb.append("  </vybavosoby>\n");

                sb.append("  <skupiny>\n");
                sb.append("  </skupiny>\n");

                sb.append("  <cennik>\n");
                sb.append("  </cennik>\n");

                sb.append("  <adresar>\n");
                sb.append("  </adresar>\n");

                sb.append("  <doklady>\n");

                // The document number is read and written in one transaction on this statement. It
                // is committed only at the end and rolled back on any other way out.
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                // From here to the commit every way out, including the early printer-failure
                // returns, ends in a rollback through the catch or finally block.
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                inTransaction = true;

                sdf = new SimpleDateFormat("yyyy");
                String year = sdf.format(d);


                // Looks up this year's OBJ counter; with no row the counter starts at 0 and an
                // insert is used later instead of an update.
                String sql = "SELECT * FROM synchronization.document_number WHERE document_year=" + year + " AND document_id='OBJ'";
                ResultSet rs = stmt.executeQuery(sql);

                boolean newIssue = false;
                int issueNumber;
                if (rs.next()) {
                    issueNumber = rs.getInt("document_number");
                } else {
                    issueNumber = 0;
                    newIssue = true;

                }
                rs.close();


                int dokladId = 0;
                String dokladNumber = "";
                issueNumber++;
                dokladId++;
                // The order number is the year's last two digits followed by the counter
                // zero-padded to five digits, so counter 42 ends in 00042. The single document
                // always has id 1.
                dokladNumber = year.substring(2) + String.format("%1$5s", issueNumber).replace(' ', '0');


                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd_hhmmss_SSS");
                // File name: POS number space-padded to three then turned to zeros, an underscore,
                // the timestamp and .OBJ; POS 7 gives 007_ followed by the time. The hh pattern is
                // a 12-hour hour, so morning and afternoon times share hour values.
                file.append(String.format("%1$3s", ERPSingleton.getPos().getPosNumber()).replace(" ", "0") + "_" + sdf1.format(new Date(System.currentTimeMillis())) + ".OBJ");

                // Document totals with and without VAT are summed from the commodity rows in the
                // loop.
                Number docTotalPriceWithVat = Number.ZERO;
                Number docTotalPriceWithoutVat = Number.ZERO;

                Set<Number> vats = new HashSet<Number>();

                // Movement rows are kept apart because the document element's totals and rates are
                // known only after the loop.
                StringBuilder sbPolozky = new StringBuilder();
                // With print false every printer call is skipped and status stays OK, so the
                // failure checks pass and only the XML and file name are produced.
                if (print) {
                    status = ERPSingleton.getFM().openInternalDocument();
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Header
                String header = Localization.getString("FM.commodity_order.header");
                if (header.length() > 40) {
                    header = header.substring(0, 40);
                }
                // Centering right-aligns in a width of (40 - length) / 2 + length: a 14-character
                // header gets width 27, that is 13 leading spaces.
                header = String.format("%1$" + ((((40 - header.length()) / 2) + header.length())) + "s", header);
                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText(header);
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // The order number is centered the same way; a 7-character number gets 16 leading
                // spaces.
                header = String.format("%1$" + ((((40 - dokladNumber.length()) / 2) + dokladNumber.length())) + "s", dokladNumber);
                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText(header);
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Popis tovarov a polozky
                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$-27s %2$12s", Localization.getString("FM.commodity_order.commodity"), Localization.getString("FM.commodity_order.amount")));
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText("========================================");
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                for (int i = 0; i < bill.getItemCount(); i++) {

                    WorkingBillItem item = bill.getAt(i);
                    if (item instanceof WorkingBillCommodityItem) {
                        WorkingBillCommodityItem cItem = (WorkingBillCommodityItem) item;

                        // Each commodity's VAT rate is collected for the PDph1 and PDph2
                        // attributes.
                        vats.add(cItem.getCommodity().getVat());
                        String amount = cItem.getRealAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
                        // Code and name joined by a dash are cut to 27 so they fit the 27 + 1 + 12
                        // = 40 column row.
                        String commodityName = cItem.getCommodityCode() + "-" + cItem.getCommodityName();
                        if (commodityName.length() > 27) {
                            commodityName = commodityName.substring(0, 27);
                        }

                        if (print) {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$-27s %2$12s", commodityName, amount));
                        }
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                            return status;
                        }

                        // Price without VAT is the total with VAT divided by (100 + rate) / 100,
                        // and unit prices divide each total by the item amount: 12.00 at 20 %
                        // gives 10.00, and with an amount of 3 the unit prices are 4.00 and
                        // 3.333…, shown at the unit price precision.
                        Number totalPriceWithVat = cItem.getTotalPriceWithVat(7, false);
                        Number totalPriceWithoutVat = totalPriceWithVat.divide(Number.HUNDRED.add(cItem.getCommodity().getVat()).divide(Number.HUNDRED));

                        Number priceWithVat = totalPriceWithVat.divide(cItem.getAmount());
                        Number priceWithoutVat = totalPriceWithoutVat.divide(cItem.getAmount());

                        docTotalPriceWithVat = docTotalPriceWithVat.add(totalPriceWithVat);
                        docTotalPriceWithoutVat = docTotalPriceWithoutVat.add(totalPriceWithoutVat);

                        // Movement id and number are the bill index plus one, so a message item in
                        // between leaves a gap: commodities at indexes 0 and 2 get 1 and 3. Text
                        // values pass through XML.normalize.
                        sbPolozky.append("        <pohyb" + " id=\"" + (i + 1) + "\" pc=\"" + (i + 1) + "\" dokladid=\"" + dokladId + "\" plu=\"" + XML.normalize(cItem.getCommodityCode()) + "\" nazov=\"" + XML.normalize(cItem.getCommodityName()) + "\" ");
                        sbPolozky.append("pocet=\"" + XML.normalize(cItem.getAmount().toString()) + "\" MJ=\"" + XML.normalize(cItem.getCommodity().getCommodity().getUnit()) + "\" ");
                        sbPolozky.append("cenapsdphspolu=\"" + XML.normalize(totalPriceWithVat.toString(2)) + "\" ");
                        sbPolozky.append("CenaPSDph=\"" + XML.normalize(priceWithVat.toString(ERPSingleton.getConfig().getUnitPricePrecision())) + "\" ");
                        sbPolozky.append("CenaPBezDphSpolu=\"" + XML.normalize(totalPriceWithoutVat.toString(2)) + "\" ");
                        sbPolozky.append("CenaPBezDph=\"" + XML.normalize(priceWithoutVat.toString(ERPSingleton.getConfig().getUnitPricePrecision())) + "\" ");
                        sbPolozky.append("Cena=\"" + XML.normalize(totalPriceWithVat.toString()) + "\" ");
                        sbPolozky.append("PDph=\"" + XML.normalize(cItem.getCommodity().getVat().toString()) + "\" />\n");

                    } else if (item instanceof WorkingBillMessageItem) {
                        // Message items are printed cut to 40 characters and add nothing to the
                        // XML.
                        WorkingBillMessageItem mItem = (WorkingBillMessageItem) item;

                        String text = mItem.getItemName();
                        if (text.length() > 40) {
                            text = text.substring(0, 40);
                        }

                        if (print) {
                            status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$-40s", text));
                        }
                        if (!ERPSingleton.getFM().isFmOk(status)) {
                            cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                            return status;
                        }
                    }
                }

                // Oddelovac
                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText("========================================");
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText("");
                    status = ERPSingleton.getFM().printInternalDocumentText("");
                }

                // Footer: the current date after two blank lines, then the user's name or an empty
                // line.
                sdf = new SimpleDateFormat("dd.MM.yyyy");
                if (print) {
                    status = ERPSingleton.getFM().printInternalDocumentText(sdf.format(new Date(System.currentTimeMillis())));
                }
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // Meno
                if (bill.getUser() != null) {
                    if (print) {
                        status = ERPSingleton.getFM().printInternalDocumentText(bill.getUser().getName());
                    }
                } else {
                    if (print) {
                        status = ERPSingleton.getFM().printInternalDocumentText("");
                    }
                }

                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    return status;
                }

                // The document is closed only when it was opened for printing.
                if (print) {
                    status = ERPSingleton.getFM().closeInternalDocument(elj);
                }


                // The document element uses the same time for creation and change, the OP
                // operation with the POS-specific type, the order number and the warehouse.
                sb.append("    <doklad id=\"" + dokladId + "\" " +
                        "vytvorenie=\"" + XML.normalize(currentTime) + "\" zmena=\"" + XML.normalize(currentTime) + "\" operacia=\"OP\" " +
                        "typ=\"OP" + XML.normalize(posCode) + "\" cislo=\"" + XML.normalize(dokladNumber) + "\" sklad=\"" + XML.normalize(sklad) + "\" " +
                        "datum=\"" + XML.normalize(currentDate) + "\" ");
                sb.append("firmaid=\"\" ");

                // The currency attribute is SKK unless the POS is set to euro.
                String mena = "SKK";
                if (ERPSingleton.getPos().isEuro()) {
                    mena = "EUR";
                }

                // Up to two non-zero VAT rates fill PDph1 and PDph2 in the set's iteration order;
                // null and zero rates are skipped and unused slots stay empty strings. With rates
                // 0, 10 and 20 both slots get 10 and 20 in whichever order the set yields them.
                String pdph[] = {"", ""};
                Object v[] = vats.toArray();

                int j = 0;
                for (int index = 0; index < v.length; index++) {
                    if (v[index] != null && v[index] instanceof Number) {
                        if (((Number) v[index]).compareTo(Number.ZERO) != 0) {
                            pdph[j] = ((Number) v[index]).toString();
                            j++;

                            if (j >= pdph.length) {
                                break;
                            }
                        }
                    }
                }
                sb.append("TovarVydany=\"A\" Prepocitany=\"A\" ");
                sb.append("CenaPBezDph=\"" + XML.normalize(docTotalPriceWithoutVat.toString(2)) + "\" ");
                sb.append("CenaPSDph=\"" + XML.normalize(docTotalPriceWithVat.toString(2)) + "\" ");
                sb.append("HalVyrovnanie=\"0\" ");
                sb.append("PDph1=\"" + XML.normalize(pdph[0]) + "\" ");
                sb.append("PDph2=\"" + XML.normalize(pdph[1]) + "\" ");

                sb.append("mena=\"" + XML.normalize(mena) + "\" " +
                        "CenovaHladina=\"1\" TypCeny=\"3\" datumdodania=\"" + XML.normalize(currentDate) + "\" >\n");

                sb.append("      <pohyby>\n");
                sb.append(sbPolozky);
                sb.append("      </pohyby>\n");
                sb.append("    </doklad>\n");


                sb.append("  </doklady>\n");
                sb.append("</data>\n");


                // The counter row is inserted for a new year or updated, and only then is the
                // transaction committed.
                if (newIssue) {
                    sql = "INSERT INTO synchronization.document_number (document_year,document_number, document_id)  VALUES (" + year + ", " + (issueNumber) + ", 'OBJ')";
                } else {
                    sql = "UPDATE synchronization.document_number SET document_number=" + (issueNumber) + " " +
                            "WHERE document_year=" + year + " AND document_id='OBJ'";
                }
                stmt.executeUpdate(sql);

                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                // Clearing the flag after the commit stops finally from rolling back.
                inTransaction = false;

                return status;
            } catch (Exception e) {
                // On an exception the transaction is rolled back here and the flag cleared so
                // finally does not roll back twice; the error is logged and 10000 returned.
                if (stmt != null) {
                    inTransaction = false;
                    try {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    } catch (SQLException e1) {
                    }
                }
                logger.log(Level.SEVERE, e.getMessage(), e);
                return 10000;
            } finally {
                // Early returns on a failed printer status leave inTransaction set, so finally
                // rolls back the counter read before closing the statement.
                if (stmt != null) {
                    if (inTransaction) {
                        try {
                            ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        } catch (SQLException e1) {
                        }
                    }
                    try {
                        stmt.close();
                    } catch (SQLException e1) {
                    }
                }
            }
        }
    }


    /**
     * Asks the printer to destroy the open document, passing the localized cancel description and
     * the message on a second line. Returns the printer's status, or 10000 after logging an
     * exception.
     */
    public static long cancelParagon(String message) {
        try {
            return ERPSingleton.getFM().destroyParagon(Localization.getString("FM.paragon_cancelled_description") + "\n" + message);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return 10000;
        }
    }

    /**
     * Vytlaci vklad penazi do zasuvky
     */
    public static void printAddCashToDrawer(List<CashManipulationHolder> cashes, UserAccount account) throws Exception {
        // Prints a drawer deposit: open with the deposit flag true, a separator and the teller
        // line, one line per payment type and amount, then close. A failed status after the open
        // cancels the document and throws an Exception with the printer's message; a failed open
        // throws without cancelling.
        synchronized (ERPSingleton.getFM()) {
            long status = ERPSingleton.getFM().openDepositeInDrawer(true);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            // With no account the teller line is empty; an account without a linked user shows its
            // user code, else the user's name.
            String teller;
            if (account == null) {
                teller = "";
            } else {
                if (account.getUser() == null) {
                    teller = Localization.getString("FM.teller") + " " + account.getUserCode();
                } else {
                    teller = Localization.getString("FM.teller") + " " + account.getUser().getName();
                }
            }

            status = ERPSingleton.getFM().printDepositeInDrawerText("========================================");
            status = ERPSingleton.getFM().printDepositeInDrawerText(teller);

            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }


            for (int i = 0; i < cashes.size(); i++) {
                // Each row names the currency code and payment type and passes the payment type's
                // printer id with the amount as given.
                String txt = Localization.getString("FM.addition_to_drawer") + " " + cashes.get(i).getPayment().getCurrency().getCurrencyCode() + " " + cashes.get(i).getPayment().getName();
                status = ERPSingleton.getFM().itemDepositeInDrawer(cashes.get(i).getPayment().getFmId(), txt, cashes.get(i).getAmount());

                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                }
            }

            // The close gets a fresh local builder that is discarded afterwards.
            StringBuilder elj = new StringBuilder();
            status = ERPSingleton.getFM().closeDepositeInDrawer(elj);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }
        }
    }

    /**
     * Vytlaci vyber penazi zo zasuvky
     */
    public static void printRemoveCashFromDrawer(List<CashManipulationHolder> cashes, UserAccount account) throws Exception {
        // Mirrors printAddCashToDrawer with the deposit flag false and the removal label; amounts
        // are passed unchanged. Here account must not be null, since its user is read at once.
        synchronized (ERPSingleton.getFM()) {
            long status = ERPSingleton.getFM().openDepositeInDrawer(false);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            String teller;
            if (account.getUser() == null) {
                teller = Localization.getString("FM.teller") + " " + account.getUserCode();
            } else {
                teller = Localization.getString("FM.teller") + " " + account.getUser().getName();
            }

            status = ERPSingleton.getFM().printDepositeInDrawerText("========================================");
            status = ERPSingleton.getFM().printDepositeInDrawerText(teller);

            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }


            for (int i = 0; i < cashes.size(); i++) {
                String txt = Localization.getString("FM.remove_from_drawer") + " " + cashes.get(i).getPayment().getCurrency().getCurrencyCode() + " " + cashes.get(i).getPayment().getName();
                status = ERPSingleton.getFM().itemDepositeInDrawer(cashes.get(i).getPayment().getFmId(), txt, cashes.get(i).getAmount());

                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                }
            }

            StringBuilder elj = new StringBuilder();
            status = ERPSingleton.getFM().closeDepositeInDrawer(elj);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }
        }

    }

    /**
     * Vytlacenie stavu penaznice
     */
    public static void printFinancialInventory(Date date, String currency, FinancialInventory[] inventories, UserAccount account) throws Exception {
        // Prints a cash count as a non-fiscal document: header lines for date, currency and
        // teller, one line per denomination, a rule and the grand total. The header prints stop at
        // the first failure, which then cancels and throws.
        synchronized (ERPSingleton.getFM()) {
            long status = ERPSingleton.getFM().openInternalDocument();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            String txtDate = sdf.format(date);

            String teller;
            if (account.getUser() == null) {
                teller = Localization.getString("FM.teller") + ": " + account.getUserCode();
            } else {
                teller = Localization.getString("FM.teller") + ": " + account.getUser().getName();
            }


            status = ERPSingleton.getFM().printInternalDocumentText("========================================");
            if (ERPSingleton.getFM().isFmOk(status)) {


                status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.financial_inventory"));
                if (ERPSingleton.getFM().isFmOk(status)) {

                    status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.date") + ": " + txtDate);
                    if (ERPSingleton.getFM().isFmOk(status)) {

                        status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.currency") + ": " + currency);
                        if (ERPSingleton.getFM().isFmOk(status)) {

                            status = ERPSingleton.getFM().printInternalDocumentText(teller);
                            if (ERPSingleton.getFM().isFmOk(status)) {

                                status = ERPSingleton.getFM().printInternalDocumentText("");
                                if (ERPSingleton.getFM().isFmOk(status)) {

                                    status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.financial_inventory.title"));
                                }
                            }
                        }
                    }
                }
            }


            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            Number total = Number.ZERO;

            for (int i = 0; i < inventories.length; i++) {
                FinancialInventory f = inventories[i];
                // Each line's sum is count × denomination, added to the grand total. The row is 7
                // + 1 + 12 + 1 + 19 = 40 columns: denomination 0.50 with count 12 prints 0.50, 12
                // and 6.00 right-aligned in those widths.
                Number sum = f.getAmount().multiply(f.getCoin());
                total = total.add(sum);

                status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$7.2f %2$12.0f %3$19.2f", f.getCoin(), f.getAmount().doubleValue(), sum.doubleValue()));
                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                }
            }


            // 21 spaces and 19 dashes put the rule under the sum column.
            status = ERPSingleton.getFM().printInternalDocumentText("                     -------------------");
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            // The grand total is right-aligned across all 40 columns with two decimals.
            status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$40.2f", total.doubleValue()));
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            status = ERPSingleton.getFM().printInternalDocumentText("========================================");
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            StringBuilder elj = new StringBuilder();
            status = ERPSingleton.getFM().closeInternalDocument(elj);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }
        }

    }


    /**
     * Vytlacenie rezervacie
     * @param reservation
     * @throws Exception
     */
    public static void printReservation(Reservation reservation) throws Exception {
        // Prints a reservation: number, dates, warehouse, referent, customer lines and a
        // separator, stopping at the first failure, then two lines per item and a closing
        // separator.
        synchronized (ERPSingleton.getFM()) {
            long status = ERPSingleton.getFM().openInternalDocument();
            if (!ERPSingleton.getFM().isFmOk(status)) {
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.reservation") + " " + reservation.getReservationNumber());
            if (ERPSingleton.getFM().isFmOk(status)) {
                status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.reservation_date") + ": " + sdf.format(reservation.getReservationDate()));
                if (ERPSingleton.getFM().isFmOk(status)) {
                    status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.reservation_valid_to") + ": " + sdf.format(reservation.getReservedTo()));
                    if (ERPSingleton.getFM().isFmOk(status)) {
                        status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.reservation_warehouse") + ": " + reservation.getWarehouse());
                        if (ERPSingleton.getFM().isFmOk(status)) {
                            StringBuilder teller = new StringBuilder();
                            teller.append(Localization.getString("FM.teller"));
                            teller.append(": ");
                            teller.append(reservation.getReferentCode());
                            status = ERPSingleton.getFM().printInternalDocumentText(teller.toString());
                            if (ERPSingleton.getFM().isFmOk(status)) {
                                status = ERPSingleton.getFM().printInternalDocumentText("");
                                if (ERPSingleton.getFM().isFmOk(status)) {
                                    status = ERPSingleton.getFM().printInternalDocumentText(Localization.getString("FM.reservation_customer") + ": ");
                                    if (ERPSingleton.getFM().isFmOk(status)) {
                                        status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerName1());
                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                            status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerName2());
                                            if (ERPSingleton.getFM().isFmOk(status)) {
                                                status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerAddress());
                                                if (ERPSingleton.getFM().isFmOk(status)) {
                                                    status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerCity());
                                                    if (ERPSingleton.getFM().isFmOk(status)) {
                                                        status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerPostalCode());
                                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                                            status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerCountry());
                                                            if (ERPSingleton.getFM().isFmOk(status)) {
                                                                status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerTelephone());
                                                                if (ERPSingleton.getFM().isFmOk(status)) {
                                                                    status = ERPSingleton.getFM().printInternalDocumentText(reservation.getCustomerEmail());
                                                                    if (ERPSingleton.getFM().isFmOk(status)) {
                                                                        status = ERPSingleton.getFM().printInternalDocumentText("");
                                                                        if (ERPSingleton.getFM().isFmOk(status)) {
                                                                            status = ERPSingleton.getFM().printInternalDocumentText("========================================");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }



            for (int i = 0; i < reservation.getItemCount(); i++) {
                ReservationItem item = reservation.getItem(i);
                String price = "";
                // The first item line holds the amount right-aligned in 15 columns, an x and an
                // empty 23-column price field; the second holds the commodity code in 6 columns
                // and the name right-aligned in 33.
                status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$15sx%2$23s", item.getAmount().toString(), price));
                status = ERPSingleton.getFM().printInternalDocumentText(String.format("%1$6s %2$33s", item.getCommodityCode(), item.getCommodityName()));

                if (!ERPSingleton.getFM().isFmOk(status)) {
                    cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
                }
            }

            status = ERPSingleton.getFM().printInternalDocumentText("========================================");
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }

            StringBuilder elj = new StringBuilder();
            status = ERPSingleton.getFM().closeInternalDocument(elj);
            if (!ERPSingleton.getFM().isFmOk(status)) {
                cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                throw new Exception(ERPSingleton.getFM().getErrorMessage(status));
            }
        }
    }

    public static long lineFeed() throws Exception {
        synchronized (ERPSingleton.getFM()) {
            // Feeds paper by calling printPullPaper with 3 under the printer lock.
            return ERPSingleton.getFM().printPullPaper(3);
        }
    }

}
