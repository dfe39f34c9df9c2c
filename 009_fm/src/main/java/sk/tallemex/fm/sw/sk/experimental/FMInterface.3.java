package sk.tallemex.fm.sw.sk.experimental;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure1;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

/**
 * Fiscal memory interface whose daily closure prints a 40-column Z1 report and keeps its counters
 * in fm.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
    /**
     * Shared by all instances. SimpleDateFormat is not thread-safe, so concurrent use needs
     * outside synchronisation.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Text of the current document. dailyClosure copies it into the journal and replaces it with
     * an empty builder.
     */
    private StringBuilder paragon = new StringBuilder();
    /**
     * When null, the journal text is not written to a file.
     */
    protected FileOutputStream fosElj = null;
    protected Fm fm = null;
    /**
     * Payment types keyed by id. dailyClosure reads ids 1, 2, 3, 4 and 16.
     */
    protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        Closure1 journal = null;
        long error = 0;
        try {
            // Only state 2 allows a closure. Any other state returns 52 before anything is
            // printed, saved or written into data.
            if (fm.getFmState() != 2) {
                return 52L;
            } else {
                // data is optional. When it is given, it gets the figures being closed, read
                // before they are zeroed below.
                if (data != null) {
                    data.setGt1(new sk.tallemex.math.Number(fm.getGt1()));
                    data.setGt2(new sk.tallemex.math.Number(fm.getGt2()));
                    data.setGt3(new sk.tallemex.math.Number(fm.getGt3()));
                    data.setSadzbaA(fm.getVatA());
                    data.setZakladA(new sk.tallemex.math.Number(fm.getZ1VatAZdan()));
                    data.setDphA(new sk.tallemex.math.Number(fm.getZ1VatADan()));
                    data.setSadzbaB(fm.getVatB());
                    data.setZakladB(new sk.tallemex.math.Number(fm.getZ1VatBZdan()));
                    data.setDphB(new sk.tallemex.math.Number(fm.getZ1VatBDan()));
                    data.setSadzbaC(fm.getVatC());
                    data.setZakladC(new sk.tallemex.math.Number(fm.getZ1VatCZdan()));
                    data.setDphC(new sk.tallemex.math.Number(fm.getZ1VatCDan()));
                    data.setSadzbaD(fm.getVatD());
                    data.setZakladD(new sk.tallemex.math.Number(fm.getZ1VatDZdan()));
                    data.setDphD(new sk.tallemex.math.Number(fm.getZ1VatDDan()));
                    data.setSadzbaE(fm.getVatE());
                    data.setZakladE(new sk.tallemex.math.Number(fm.getZ1VatEZdan()));
                    data.setDphE(new sk.tallemex.math.Number(fm.getZ1VatEDan()));
                    data.setStornoPocet(fm.getZ1VoidCounter());
                    data.setStorno(new sk.tallemex.math.Number(fm.getZ1VoidAmount()));
                    data.setVratenePolozkyPocet(fm.getZ1ReturnCounter());
                    data.setVratenePolozky(new sk.tallemex.math.Number(fm.getZ1ReturnAmount()));
                    // The counts and amounts for item and subtotal discounts are merged into one
                    // figure, and the same is done for additions. For example, 3 item discounts
                    // plus 2 subtotal discounts give 5.
                    data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                    data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                    data.setZlava(new sk.tallemex.math.Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                    data.setPrirazka(new sk.tallemex.math.Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                    data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                    data.setZaokruhlenie(new sk.tallemex.math.Number(fm.getZ1RoundingAmount()));
                    data.setPocetDokladov(fm.getZ1ParagonCount());
                }

                /** prvy Z uzavierka **/
                journal = new Closure1();

                // Journal entry of type 1 is saved before printing, carrying the counters as they
                // were before the closure.
                journal.setActionType(1);
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());

                journal.save();

                StringBuilder line1 = new StringBuilder();

                String dic = null, ico = null, icdph = null;

                dic = fm.getDic();
                ico = fm.getIco();
                icdph = fm.getIcdph();

                String title = getLocalizedString("report.financial.title") + " *Z1*";
                print("****************************************");
                // Centres the title on the 40-column line. A 30-character title gets (40 - 30) / 2
                // = 5 leading spaces. The title must stay within 40 characters, because a longer
                // one makes the end index negative and substring throws.
                print("                                        ".substring(0, (40 - title.length()) / 2) + title);
                if (fm.isTraining()) {
                    print("*** " + getLocalizedString("paragon.training") + " ***");
                }
                print("****************************************");

                if (fm.isVatPayer()) {
                    print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", icdph, ico));
                } else {
                    print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", dic, ico));
                }

                // The number printed is the one this closure is about to use, because the counter
                // is only advanced further down, after printing. For example, a stored count of 41
                // prints 000042. In training mode the same number is printed but the counter is
                // not advanced, so the next closure prints it again.
                print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", String.valueOf(fm.getZ1ClosureCount() + 1)).replace(' ', '0'));
                // Z2 is printed as stored, zero-padded to six digits. A Z1 closure never changes
                // it.
                print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", String
                        .valueOf(fm.getZ2ClosureCount())).replace(' ', '0'));

                // All report lines are 40 columns wide. This one is a 15-column label, a space and
                // a 24-column amount.
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

                // For each rate, a null rate prints "--%" with zero and adds nothing to the sum.
                // When the rate is set but its turnover is null, the turnover counts as zero.
                sk.tallemex.math.Number num = sk.tallemex.math.Number.ZERO;
                BigDecimal temp = null;
                if (fm.getVatA() == null) {
                    // 10 for the label, then 1 space, 1 for the letter, 1 space, 3 for "--%", 1
                    // space and 23 for the amount, giving 40. The line with a rate uses %2.0f%% in
                    // place of "--%", which is also 3 columns.
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'A', 0f));
                } else {
                    if (fm.getZ1VatAObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatAObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'A', fm.getVatA(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'B', 0f));
                } else {
                    if (fm.getZ1VatBObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'B', fm.getVatB(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0f));
                } else {
                    if (fm.getZ1VatCObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'C', fm.getVatC(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'D', 0f));
                } else {
                    if (fm.getZ1VatDObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'D', fm.getVatD(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10),
                            'E', 0f));
                } else {
                    if (fm.getZ1VatEObrat() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEObrat();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
                            'E', fm.getVatE(), temp));
                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), num
                        .getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                if (fm.getVatA() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'A', 0f));
                } else {
                    if (fm.getZ1VatAZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatAZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'A', fm.getVatA(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'B', 0f));
                } else {
                    if (fm.getZ1VatBZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'B', fm.getVatB(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'C', 0f));
                } else {
                    if (fm.getZ1VatCZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'C', fm.getVatC(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'D', 0f));
                } else {
                    if (fm.getZ1VatDZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'D', fm.getVatD(), temp));
                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10),
                            'E', 0f));
                } else {
                    if (fm.getZ1VatEZdan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEZdan();
                    }
                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
                            'E', fm.getVatE(), temp));
                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), num
                        .getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                if (fm.getVatA() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0f));
                } else {
                    if (fm.getZ1VatADan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatADan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm
                            .getVatA(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatB() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0f));
                } else {
                    if (fm.getZ1VatBDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatBDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatC() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0f));
                } else {
                    if (fm.getZ1VatCDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatCDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm
                            .getVatC(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatD() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0f));
                } else {
                    if (fm.getZ1VatDDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatDDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm
                            .getVatD(), temp));

                    num = num.add(temp);
                }

                if (fm.getVatE() == null) {
                    print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0f));
                } else {
                    if (fm.getZ1VatEDan() == null) {
                        temp = BigDecimal.ZERO;
                    } else {
                        temp = fm.getZ1VatEDan();
                    }

                    print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm
                            .getVatE(), temp));

                    num = num.add(temp);
                }

                print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), num.getBigDecimal()));

                print("");

                num = sk.tallemex.math.Number.ZERO;
                line1 = new StringBuilder();
                // 17 for the label, 6 for the zero-padded count, 1 space and 16 for the amount,
                // giving 40. This pattern repeats below.
                line1.append(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1VoidCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1VoidAmount()));
                print(line1.toString());
                // The negative total is the sum of void, return, item discount and subtotal
                // discount amounts.
                num = num.add(fm.getZ1VoidAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1ReturnCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1ReturnAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DiscountCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1DiscountAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DiscountSubtotalCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1DiscountSubtotalAmount());

                line1 = new StringBuilder();
                // The total lines use a 23-column label with no count, so they stay at 40 columns.
                line1.append(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": "));
                line1.append(String.format(" %1$16.2f", num.getBigDecimal()));
                print(line1.toString());

                // Destroyed documents and rounding are printed below but are not added to either
                // total.
                num = sk.tallemex.math.Number.ZERO;

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1AdditionCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1AdditionAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1AdditionSubtotalCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
                print(line1.toString());
                num = num.add(fm.getZ1AdditionSubtotalAmount());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": "));
                line1.append(String.format(" %1$16.2f", num.getBigDecimal()));
                print(line1.toString());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1DestroyedParagonCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
                print(line1.toString());

                line1 = new StringBuilder();
                line1.append(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1RoundingCounter())).replace(' ', '0'));
                line1.append(String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
                print(line1.toString());

                print("");

                // These payment ids are fixed, and every one of them must be present in
                // fmPayments. A missing id gives a null p, and the next line then throws.
                long paymentIDs[] = { 1, 2, 3, 4, 16 };
                String pline = null;

                // The header spans 10 + 1 + 14 + 1 + 14 = 40 columns, matching the payment lines.
                pline = String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"),
                        fm.getPrimaryCurrency());
                print(pline.toString());

                for (int i = 0; i < paymentIDs.length; i++) {
                    PaymentType p = fmPayments.get(paymentIDs[i]);
                    String name = p.getName();
                    // %-10s pads but never cuts, so names longer than 10 characters are cut here
                    // to keep the column.
                    if (name.length() > 10) {
                        name = name.substring(0, 10);
                    }

                    pline = String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1());
                    print(pline.toString());

                    /** vynulovanie sumy za danu platbu **/
                    p.setZ1(BigDecimal.ZERO);
                    p.setZ1AtCurrency(BigDecimal.ZERO);
                    p.save();
                }

                print("");
                line1 = new StringBuilder();
                // The 32-column label, ": " and the 6-digit count make 40 columns.
                line1.append(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": "));
                line1.append(String.format("%1$6s", String.valueOf(fm.getZ1ParagonCount())).replace(' ', '0'));
                print(line1.toString());

                print("");
                // 19 for the date, 1 space, 16 for the label, 1 space and 3 for the currency,
                // giving 40.
                print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())),
                        getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));

                // The finished report is copied into the caller's journal. The buffer is then
                // replaced so the next document starts empty.
                cutParagon(true);
                elj.append(paragon);

                paragon = new StringBuilder();

                // Training closures leave the Z1 counter alone. The accumulators below are still
                // reset, the state still changes, and training is switched off.
                if (!fm.isTraining()) {
                    fm.incrementZ1Closure();
                }

                // Only the Z1 accumulators are zeroed here. The grand totals GT1 to GT3 are kept.
                fm.setZ1VatADan(BigDecimal.ZERO);
                fm.setZ1VatAZdan(BigDecimal.ZERO);
                fm.setZ1VatBDan(BigDecimal.ZERO);
                fm.setZ1VatBZdan(BigDecimal.ZERO);
                fm.setZ1VatCDan(BigDecimal.ZERO);
                fm.setZ1VatCZdan(BigDecimal.ZERO);
                fm.setZ1VatDDan(BigDecimal.ZERO);
                fm.setZ1VatDZdan(BigDecimal.ZERO);
                fm.setZ1VatEDan(BigDecimal.ZERO);
                fm.setZ1VatEZdan(BigDecimal.ZERO);
                fm.setZ1ParagonCount(0);
                fm.setZ1VoidCounter(0);
                fm.setZ1VoidAmount(BigDecimal.ZERO);
                fm.setZ1ReturnCounter(0);
                fm.setZ1ReturnAmount(BigDecimal.ZERO);
                fm.setZ1DiscountCounter(0);
                fm.setZ1DiscountAmount(BigDecimal.ZERO);
                fm.setZ1DiscountSubtotalCounter(0);
                fm.setZ1DiscountSubtotalAmount(BigDecimal.ZERO);
                fm.setZ1AdditionCounter(0);
                fm.setZ1AdditionAmount(BigDecimal.ZERO);
                fm.setZ1AdditionSubtotalCounter(0);
                fm.setZ1AdditionSubtotalAmount(BigDecimal.ZERO);
                fm.setZ1DestroyedParagonCounter(0);
                fm.setZ1DestroyedParagonAmount(BigDecimal.ZERO);
                fm.setZ1RoundingCounter(0);
                fm.setZ1RoundingAmount(BigDecimal.ZERO);

                // This second journal entry is written after the counter has moved. In normal mode
                // its Z1 is one above the entry saved before printing; in training mode the two
                // entries match.
                journal = new Closure1();

                journal.setActionType(2);
                journal.setTime(new Timestamp(System.currentTimeMillis()));
                journal.setZ1(fm.getZ1ClosureCount());
                journal.setZ2(fm.getZ2ClosureCount());

                journal.save();

                // After a closure the state is 1. Another call returns 52 until the state is set
                // back to 2.
                fm.setFmState(1);
                fm.setTraining(false);
                fm.save();
                // The whole contents of elj are written, including any text the caller put there
                // before this call. getBytes uses the platform default charset. A write failure is
                // only printed, and the method still returns 0.
                if (fosElj != null) {
                    try {
                        fosElj.write(elj.toString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PrinterException pe) {
            // Any print failure returns 48. Whatever was already saved by then stays saved, such
            // as the first journal entry and the zeroed payment types.
            error = 48L;
        }
        return error;
    }

}
