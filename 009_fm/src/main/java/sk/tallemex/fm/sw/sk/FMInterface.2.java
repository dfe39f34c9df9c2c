package sk.tallemex.fm.sw.sk;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.math.Number;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface,FMInterface289 {
    /**
     * Simple date format for formating date and time
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Sales ticket
     */
    private StringBuilder paragon = new StringBuilder();
    
    /**
     * Output stream to file with journal
     */
    protected FileOutputStream fosElj = null;

    /**
     * Fiscal memory
     */
     protected Fm fm = null;

    /**
     * Payment types
     */
    protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
    /**
     * Total amount A-E
     */
    private Number[] spoluX = new Number[] { Number.ZERO, Number.ZERO,
            Number.ZERO, Number.ZERO, Number.ZERO };
    /**
     * Tax base A-E
     */
    private Number[] zakladDaneX = new Number[] { Number.ZERO, Number.ZERO,
            Number.ZERO, Number.ZERO, Number.ZERO };
    /**
     * Amount VAT A-E
     */
    private Number[] danX = new Number[] { Number.ZERO, Number.ZERO,
            Number.ZERO, Number.ZERO, Number.ZERO };
    /**
     * GT1-GT3 amounts
     */
    private Number xGt1 = Number.ZERO, xGt2 = Number.ZERO, xGt3 = Number.ZERO;
    
    /**
     * X - Storno
     */
    private int xVoidCounter = 0;
    private Number xVoidAmount = Number.ZERO;
    /**
     * X - Return
     */
    private int xReturnCounter = 0;
    private Number xReturnAmount = Number.ZERO;
    /**
     * X - Discount Item
     */
    private int xDiscountCounter = 0;
    private Number xDiscountAmount = Number.ZERO;
    /**
     * X - Discount Subtotal
     */
    private int xDiscountSubtotalCounter = 0;
    private Number xDiscountSubtotalAmount = Number.ZERO;
    /**
     * X - Addition Item
     */
    private int xAdditionCounter = 0;
    private Number xAdditionAmount = Number.ZERO;
    /**
     * X - Addition Subtotal
     */
    private int xAdditionSubtotalCounter = 0;
    private Number xAdditionSubtotalAmount = Number.ZERO;

    /**
     * Teller
     */
    protected String referent = null;
    /**
     * Cash register
     */
    protected String pokladna = null;
    /**
     * Customer data
     */
    protected Customer customer = null;

    /**
     * Closes the open paragon. It prints the total, payments, change, VAT recapitulation and
     * footer, then books everything into the Z1/Z2 and payment counters. It returns 0 on success;
     * 52 if fiscal memory is not in state 4; 34 for an unknown payment type; 36 for an amount not
     * a multiple of the smallest coin; 42 for an overpayment that is not allowed; 37 if underpaid;
     * and 48 on a printer error. Other exceptions propagate.
     */
    @Override
    public long closeParagon(List<Payment> payments, Payment returnPayment,
            String description, boolean printVATType, String footer, StringBuilder elj) throws Exception {
           
            
            try {
                if (fm.getFmState() != 4) return 52L;
               
                // Total price
                Number t = Number.ZERO;
                // Sums the totals of the five tax groups A to E.
                for (int i = 0; i < 5; i++) t = t.add(spoluX[i]);
              
                // total price text
                final String format ="%1$-15s %2$20s%3$-3s";
                print(String.format(format,
                        getLocalizedString("paragon.total_price"), t.toString(2),
                        fm.getPrimaryCurrency()));
                print("----------------------------------------");
                // Round the total by the smallest coin of the last payment
                Number roundedTotalPrice = t;
                // The total is rounded by the smallest coin of the last payment, and only when
                // that payment is in the primary currency. Otherwise roundedTotalPrice stays
                // unrounded. All later payment checks work against this rounded total.
                if (payments.size() > 0) {
                    Payment payment = payments.get(payments.size() - 1);
                    PaymentType fmPayment = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    // All returns before the counter updates leave the fiscal memory and payment
                    // counters unchanged. The lines already printed stay in the paragon buffer.
                    if (fmPayment == null) return 34L;
                    if (payment.getCurrencyPayment() == null) {
                        Number smallestCoin = new Number(fmPayment.getSmallestCoin());
                        t = t.roundByNumber(smallestCoin);
                    }
                    roundedTotalPrice = t;
                }
                // Print payment section
                List<String> paymentsText = new ArrayList<String>();
                for (int i = 0; i < payments.size(); i++) {
                    Payment payment = payments.get(i);
                    PaymentType fmPayment = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    if (fmPayment == null) return 34L;
                    Number smallestCoin = new Number(fmPayment.getSmallestCoin());
                    if (payment.getCurrencyPayment() == null) {
                        // Each payment must already be a whole multiple of its type's smallest
                        // coin. Otherwise the paragon is refused with 36.
                        if (payment.getPayment().roundByNumber(smallestCoin)
                                .compareTo(payment.getPayment()) != 0)
                            return 36L;
                        // t now holds the amount still due. It may go negative only when the
                        // payment type allows overpayment, otherwise 42.
                        t = t.subtract(payment.getPayment());
                        if (fmPayment.isOverPay() == false
                                && t.compareTo(Number.ZERO) < 0)
                            return 42L;
                        String format2 = "%1$-20s %2$15s%3$-4s";
                        paymentsText.add(String.format(format2, payment
                                .getPaymentName(24), payment.getPayment().toString(2),
                                payment.getCurrencyCode(3)));
                    } else {
                        if (payment.getCurrencyPayment().roundByNumber(smallestCoin)
                                .compareTo(payment.getCurrencyPayment()) != 0)
                            return 36L;
                        Number x;
                        String multichar;
                        // With an inverted rate the foreign amount is multiplied, otherwise it is
                        // divided. For example, 10.00 at rate 2.5 gives 25.00 inverted and 4.00
                        // otherwise, each rounded to two decimals. The same conversion is repeated
                        // when booking to Z below.
                        if (payment.isInvertExchangeRate()) {
                            x = payment.getCurrencyPayment().multiply(
                                    payment.getCurrencyExchangeRate()).round(2);
                            multichar = "x";
                        } else {
                            x = payment.getCurrencyPayment().divide(
                                    payment.getCurrencyExchangeRate()).round(2);
                            multichar = "/";
                        }
                        t = t.subtract(x);
                        if (fmPayment.isOverPay() == false
                                && t.compareTo(Number.ZERO) < 0)
                            return 42L;
                        final String format3 = "%1$-20s %2$15s%3$-4s";
                        paymentsText.add(String.format(format3,
                                payment.getPaymentName(24), payment
                                        .getCurrencyPayment().round(2),
                                payment.getCurrencyCode(3)));
                        final String format4 = "* %1$13s%2$1s%3$-9s=%4$14s";
                        paymentsText.add(String.format(format4, payment
                                .getCurrencyPayment().toString(2), multichar,
                                payment.getCurrencyExchangeRate().toString(4), x
                                        .toString(2)));
                    }
                }
                // Returnment
                Number returnment = Number.ZERO;
                // Only a negative remainder (an overpayment) produces change, and a positive one
                // (underpaid) ends with 37. Zero falls through. The cases match only the exact
                // values -1 and 1, so a compareTo returning any other magnitude would skip both.
                switch (t.compareTo(Number.ZERO)) {
                case -1:
                    returnment = t.negate();
                    final String formatR = "%1$-20s %2$15s%3$-4s";
                    paymentsText.add(String.format(formatR,
                            getLocalizedString("paragon.returnment"), returnment
                                    .toString(2), fm.getPrimaryCurrency()));
                    break;
                case 1:
                    return 37L;
    
                }
                // Rounding
                Number rounding = calculateVat(roundedTotalPrice);
                if (rounding.compareTo(Number.ZERO) != 0) {
                    final String formatRd = "%1$-20s %2$15s%3$-4s";
                    print(String.format(formatRd, getLocalizedString("paragon.rounding"),
                            rounding.toString(2), fm.getPrimaryCurrency()));
                }
                // Print payments
                for (int i = 0; i < paymentsText.size(); i++) {
                    print(paymentsText.get(i));
                }
                print("----------------------------------------");
                if (fm.isTraining()) 
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                printVatRecapitulation();
                if (fm.isTraining())
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                // The paragon number and the moment times
                print("----------------------------------------");
                String pn = getLocalizedString("paragon.paragon_number");
                // The label is cut to 18 characters. The format pads it to at least 14 characters.
                if (pn.length() > 18) pn = pn.substring(0, 18);
    
                final String format5 = "%1$6s";
                // The printed number is the Z1 paragon count plus one, zero-padded to six digits,
                // so a count of 41 prints "000042". The journal entry below reads the count after
                // the increment, which gives the same number.
                String pNumber = String.format(format5, fm.getZ1ParagonCount() + 1).replace(
                        ' ', '0');
                final String format6 = "%1$-14s%2$6s%3$20s";
                print(String.format(format6, pn, pNumber, sdf
                        .format(new Date(System.currentTimeMillis()))));
    
                // Footer and description
                StringBuilder sb = new StringBuilder(footer);
                sb.append("\n");
                if (description != null && !description.equals("")) {
                    sb.append(description);
                    sb.append("\n");
                }
                // The name of the teller
                sb.append(getString("message.teller"));
                sb.append(referent);
                // The number of the cash register
                if (pokladna != null) {
                    sb.append("\n");
                    sb.append(messages.getString("message.pos_number"));
                    sb.append(pokladna);
                }
                // Customer data
                if (customer != null) {
                    sb.append("\n\n" + getString("message.customer"));
    
                    if (customer.getRegNumber() != null) {
                        sb.append("\n" + customer.getRegNumber());
                    }
    
                    if (customer.getName() != null) {
                        sb.append("\n" + customer.getName());
                    }
    
                    if (customer.getAddress1() != null) {
                        sb.append("\n" + customer.getAddress1());
                    }
    
                    if (customer.getAddress2() != null) {
                        sb.append("\n" + customer.getAddress2());
                    }
    
                    if (customer.getCity() != null) {
                        sb.append("\n" + customer.getCity());
                    }
                    if (customer.getPostalCode() != null) {
                        sb.append("\n" + customer.getPostalCode());
                    }
                    sb.append("\n");
                }
                // Print the text in lines of at most 40 characters
                String[] f = sb.toString().split("\n");
                // Each footer line is cut into chunks of 40 characters, so a 95-character line
                // prints as 40, 40 and 15. Empty lines print nothing, so the blank line before the
                // customer block is dropped.
                for (int i = 0; i < f.length; i++) 
                    for (int l=0; l<f[i].length(); l+=40){
                        String txt = f[i].substring(l, (l+40 < f[i].length() ? l+40: f[i].length()));
                        print(txt);
                    }
    
                // Cut paragon

                cutParagon(true);
                System.out.println("=====================================");
                // Write paragon to journal
                elj.append(paragon);
                // Clear paragon
                paragon = new StringBuilder();
                // Add total tax to Z
                BigDecimal x;
                // A null tax slot counts as zero.
                if (danX[0] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[0].getBigDecimal();
                fm.setZ1VatADan(fm.getZ1VatADan().add(x));
                // Tax amounts always go to Z1, but go to Z2 only outside training mode.
                if (fm.isTraining() == false) 
                    fm.setZ2VatADan(fm.getZ2VatADan().add(x));
    
                if (danX[1] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[1].getBigDecimal();
                fm.setZ1VatBDan(fm.getZ1VatBDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatBDan(fm.getZ2VatBDan().add(x));
    
                if (danX[2] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[2].getBigDecimal();
                fm.setZ1VatCDan(fm.getZ1VatCDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatCDan(fm.getZ2VatCDan().add(x));
    
                if (danX[3] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[3].getBigDecimal();
                fm.setZ1VatDDan(fm.getZ1VatDDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatDDan(fm.getZ2VatDDan().add(x));
    
                if (danX[4] == null)
                    x = BigDecimal.ZERO;
                else
                    x = danX[4].getBigDecimal();
                fm.setZ1VatEDan(fm.getZ1VatEDan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatEDan(fm.getZ2VatEDan().add(x));
    
                // Add tax base to Z
                if (zakladDaneX[0] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[0].getBigDecimal();
                fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(x));
    
                if (zakladDaneX[1] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[1].getBigDecimal();
                fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(x));
    
                if (zakladDaneX[2] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[2].getBigDecimal();
                fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(x));
    
                if (zakladDaneX[3] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[3].getBigDecimal();
                fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(x));
    
                if (zakladDaneX[4] == null)
                    x = BigDecimal.ZERO;
                else
                    x = zakladDaneX[4].getBigDecimal();
                fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(x));
                if (fm.isTraining() == false) 
                    fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(x));
    
                // Add GT amounts to fiscal memory
                if (fm.isTraining() == false) {
                    fm.setGt1(fm.getGt1().add(xGt1.getBigDecimal()));
                    fm.setGt2(fm.getGt2().add(xGt2.getBigDecimal()));
                    fm.setGt3(fm.getGt3().add(xGt3.getBigDecimal()));
                }
                // Add payments to Z
                for (int i = 0; i < payments.size(); i++) {
                    Payment payment = payments.get(i);
                    // There is no null check here. Unknown payment ids have already returned 34 in
                    // the payment loop above.
                    PaymentType p = fmPayments.get(Long.parseLong(payment
                            .getPaymentFmId() + ""));
                    // A primary-currency payment adds the same amount to the base and AtCurrency
                    // totals. A foreign payment adds its own amount to AtCurrency and the
                    // converted amount to the base total.
                    if (payment.getCurrencyPayment() == null) {
                        p.setZ1(p.getZ1().add(payment.getPayment().getBigDecimal()));
                        p.setZ1AtCurrency(p.getZ1AtCurrency().add(payment.getPayment().getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2(p.getZ2().add(payment.getPayment().getBigDecimal()));
                            p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getPayment().getBigDecimal()));
                        }
                    } else {
                        p.setZ1AtCurrency(p.getZ1AtCurrency().add(
                                payment.getCurrencyPayment().getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2AtCurrency(p.getZ2AtCurrency().add(payment.getCurrencyPayment().getBigDecimal()));
                        }
                        Number xx;
                        if (payment.isInvertExchangeRate())
                            xx = payment.getCurrencyPayment().multiply(
                                    payment.getCurrencyExchangeRate()).round(2);
                        else 
                            xx = payment.getCurrencyPayment().divide(
                                    payment.getCurrencyExchangeRate()).round(2);
                        p.setZ1(p.getZ1().add(xx.getBigDecimal()));
                        if (fm.isTraining() == false) {
                            p.setZ2(p.getZ2().add(xx.getBigDecimal()));
                        }
                    }
                    p.save();
                }
                // Add returnnment
                if (returnment.compareTo(Number.ZERO) != 0) {
                    // Change is booked under payment type 16, in Z1 and Z1AtCurrency only, with no
                    // Z2 update. That entry must be present in fmPayments.
                    PaymentType p = fmPayments.get(16L);
                    p.setZ1(p.getZ1().add(returnment.getBigDecimal()));
                    p.setZ1AtCurrency(p.getZ1AtCurrency().add(returnment.getBigDecimal()));
                    p.save();
                }
                // Add paragon count
                fm.incrementZ1Paragon();
                if (fm.isTraining() == false) fm.incrementZ2Paragon();
    
                // Unlike tax, grand totals and payments, these X counters are added to both Z1 and
                // Z2 even in training mode.
                fm.addZ1VoidCounter(xVoidCounter);
                fm.addZ1VoidAmount(xVoidAmount);
                fm.addZ1ReturnCounter(xReturnCounter);
                fm.addZ1ReturnAmount(xReturnAmount);
                fm.addZ1DiscountCounter(xDiscountCounter);
                fm.addZ1DiscountAmount(xDiscountAmount);
                fm.addZ1DiscountSubtotalCounter(xDiscountSubtotalCounter);
                fm.addZ1DiscountSubtotalAmount(xDiscountSubtotalAmount);
                fm.addZ1AdditionCounter(xAdditionCounter);
                fm.addZ1AdditionAmount(xAdditionAmount);
                fm.addZ1AdditionSubtotalCounter(xAdditionSubtotalCounter);
                fm.addZ1AdditionSubtotalAmount(xAdditionSubtotalAmount);
    
                fm.addZ2VoidCounter(xVoidCounter);
                fm.addZ2VoidAmount(xVoidAmount);
                fm.addZ2ReturnCounter(xReturnCounter);
                fm.addZ2ReturnAmount(xReturnAmount);
                fm.addZ2DiscountCounter(xDiscountCounter);
                fm.addZ2DiscountAmount(xDiscountAmount);
                fm.addZ2DiscountSubtotalCounter(xDiscountSubtotalCounter);
                fm.addZ2DiscountSubtotalAmount(xDiscountSubtotalAmount);
                fm.addZ2AdditionCounter(xAdditionCounter);
                fm.addZ2AdditionAmount(xAdditionAmount);
                fm.addZ2AdditionSubtotalCounter(xAdditionSubtotalCounter);
                fm.addZ2AdditionSubtotalAmount(xAdditionSubtotalAmount);
    
                // add rounding
                if (rounding.compareTo(Number.ZERO) != 0) {
                    // Rounding is counted in both Z1 and Z2 regardless of training mode.
                    fm.addZ1RoundingCounter(1);
                    fm.addZ1RoundingAmount(rounding);
                    fm.addZ2RoundingCounter(1);
                    fm.addZ2RoundingAmount(rounding);
                }
                // Set state of fm and save data
                fm.setFmState(2);
                // The state is set back to 2 and saved before the X counters are cleared and
                // before the journal record is written.
                fm.save();
                // Clear X counters and amounts
                clearXTax();
                // Add to list of paragons
                Paragon journal = new Paragon();
                journal.setActionType(2);
                journal.setParagonNumber(fm.getZ1ParagonCount());
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());
                journal.save();
                // Write paragon to journal
                if (fosElj != null) {
                    // A failed journal write is only logged. The counters are already saved and
                    // the method still returns 0.
                    try {
                        fosElj.write(elj.toString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PrinterException e){
                // Any counter updates that ran before the printer error stay in place.
                return 48L;
            }
            return 0L;
        }
    
}
