package sk.tallemex.fm.sw.cz;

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
import sk.tallemex.math.Number;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private StringBuilder paragon = new StringBuilder();
    protected FileOutputStream fosElj = null;
    protected Fm fm = null;
    protected Map<Long, PaymentType> fmPayments = new HashMap<>();

    /**
     * Prints the daily (Z1) financial report, journals the closure and resets the Z1 counters.
     */
    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        try {
            // Any state other than 2 returns 52 at once. In that case nothing is printed,
            // journaled or reset.
            if (fm.getFmState() != 2)
                return 52L;

            // The snapshot for the caller must be taken before the Z1 counters are reset below.
            // Passing null skips it. Discount and addition counts and amounts merge the item and
            // subtotal variants into one figure each.
            if (data != null) {
                data.setGt1(new Number(fm.getGt1()));
                data.setGt2(new Number(fm.getGt2()));
                data.setGt3(new Number(fm.getGt3()));
                data.setSadzbaA(fm.getVatA());
                data.setZakladA(new Number(fm.getZ1VatAZdan()));
                data.setDphA(new Number(fm.getZ1VatADan()));
                data.setSadzbaB(fm.getVatB());
                data.setZakladB(new Number(fm.getZ1VatBZdan()));
                data.setDphB(new Number(fm.getZ1VatBDan()));
                data.setSadzbaC(fm.getVatC());
                data.setZakladC(new Number(fm.getZ1VatCZdan()));
                data.setDphC(new Number(fm.getZ1VatCDan()));
                data.setSadzbaD(fm.getVatD());
                data.setZakladD(new Number(fm.getZ1VatDZdan()));
                data.setDphD(new Number(fm.getZ1VatDDan()));
                data.setSadzbaE(fm.getVatE());
                data.setZakladE(new Number(fm.getZ1VatEZdan()));
                data.setDphE(new Number(fm.getZ1VatEDan()));
                data.setStornoPocet(fm.getZ1VoidCounter());
                data.setStorno(new Number(fm.getZ1VoidAmount()));
                data.setVratenePolozkyPocet(fm.getZ1ReturnCounter());
                data.setVratenePolozky(new Number(fm.getZ1ReturnAmount()));
                // Item and subtotal discounts are counted together. The same applies to additions
                // on the next line.
                data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                data.setZlava(new Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                data.setPrirazka(new Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                data.setZaokruhlenie(new Number(fm.getZ1RoundingAmount()));
                data.setPocetDokladov(fm.getZ1ParagonCount());
            }

            // Journal entry of action type 1 is saved before anything is printed, using the counts
            // before the increment. If printing then fails, only this entry remains.
            Closure1 journal = new Closure1();
            journal.setActionType(1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            this.print("****************************************");
            String title = getLocalizedString("report.financial.title") + " *Z1*";
            // This centres the title on the 40-column line. A 30-character title gets (40 - 30) /
            // 2 = 5 leading spaces. The title must not exceed 40 characters, or substring throws.
            this.print("                                        ".substring(0, (40 - title.length()) / 2) + title);
            if (fm.isTraining()) {
                this.print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            this.print("****************************************");
            if (fm.isVatPayer()) {
                this.print(String.format(getLocalizedString("report.ic_dph") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getIcdph(), fm.getIco()));
            } else {
                this.print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s " + getLocalizedString("report.ico") + ": %2$-14.14s", fm.getDic(), fm.getIco()));
            }
            // This prints the number this closure will get. The stored count is only incremented
            // further down. For example, a stored count of 41 prints as 000042, because the 6-wide
            // field is padded with spaces and the spaces become zeros.
            this.print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
            this.print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
            // Label (15) plus space plus amount (24) fills the 40-column line.
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
            Number sum = Number.ZERO;
            // A rate that is not set prints as "--%" with 0.00 and is left out of the sum. A set
            // rate with a null turnover counts as zero. The columns give 10 + 1 + 1 + 1 + 3 + 1 +
            // 23 = 40.
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
                // The rate is rounded to whole percent in a 2-wide field, so 20 prints as "20%".
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15), sum.getBigDecimal()));
            this.print("");
            // The sum restarts for each section, so each subtotal covers only its own block.
            sum = Number.ZERO;
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
            this.print("");
            sum = Number.ZERO;
            if (fm.getVatA() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                this.print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
            } else {
                BigDecimal x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
                this.print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            this.print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
            this.print("");
            sum = Number.ZERO;
            // Label plus ": " is padded to 17, then a zero-padded 6-digit count, then 17 for the
            // amount, giving 40 columns. The label is cut to 15 so the colon always fits.
            this.print(String.format("%1$-17s", getLocalizedString("report.void_item", 15) + ": ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
            sum = sum.add(fm.getZ1VoidAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.return_item", 15) + ": ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
            sum = sum.add(fm.getZ1ReturnAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.discount_item", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
            sum = sum.add(fm.getZ1DiscountAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.discount_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
            sum = sum.add(fm.getZ1DiscountSubtotalAmount());
            // The negative total covers void, return, item discount and subtotal discount only.
            this.print(String.format("%1$-23s", getLocalizedString("report.negative_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            sum = Number.ZERO;
            this.print(String.format("%1$-17s", getLocalizedString("report.addition_item", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
            sum = sum.add(fm.getZ1AdditionAmount());
            this.print(String.format("%1$-17s", getLocalizedString("report.addition_subtotal", 15) + ": ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
            sum = sum.add(fm.getZ1AdditionSubtotalAmount());
            // The positive total covers item and subtotal additions only. Destroyed paragons and
            // rounding below are listed but belong to neither total.
            this.print(String.format("%1$-23s", getLocalizedString("report.positive_together", 21) + ": ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            this.print(String.format("%1$-17s", getLocalizedString("report.destroyed_paragon", 15) + ": ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
            this.print(String.format("%1$-17s", getLocalizedString("report.rounding", 15) + ": ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
            this.print("");
            // payment types listed on the report, their Z1 totals are reset afterwards
            long[] ids = {1L, 2L, 3L, 4L, 16L};

            // The header lines up with the rows below: 10 + 1 + 14 + 1 + 14 = 40 columns.
            this.print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"), fm.getPrimaryCurrency()));
            for (int i = 0; i < ids.length; i++) {
                PaymentType p = fmPayments.get(ids[i]);
                String name = p.getName();
                // Names longer than 10 characters are cut so the amount columns stay aligned.
                if (name.length() > 10)
                    name = name.substring(0, 10);

                this.print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
                // Each payment type's Z1 totals are zeroed and saved while the report is still
                // printing. A PrinterException from a later line therefore leaves these totals
                // cleared but the fm counters below untouched.
                p.setZ1(BigDecimal.ZERO);
                p.setZ1AtCurrency(BigDecimal.ZERO);
                p.save();
            }
            this.print("");
            this.print(String.format("%1$-32s: ", getLocalizedString("report.paragon_counter", 32) + ": ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
            this.print("");
            // The date pattern yields exactly 19 characters, which matches the first column. The
            // columns total 19 + 1 + 16 + 1 + 3 = 40.
            this.print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), getLocalizedString("report.main_currency", 15) + ":", fm.getPrimaryCurrency()));
            // The paragon is cut before its text is handed to elj. The buffer is then replaced so
            // the next document starts empty.
            cutParagon(true);
            elj.append(paragon);
            paragon = new StringBuilder();
            // In training mode the Z1 closure number does not advance, but all Z1 counters are
            // still reset and training is switched off.
            if (!fm.isTraining())
                fm.incrementZ1Closure();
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

            // Journal entry of action type 2 records the counts after the increment, so entries 1
            // and 2 bracket a completed closure.
            journal = new Closure1();
            journal.setActionType(2);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            // Afterwards the state is no longer 2, so a repeated call returns 52 without printing
            // until something sets the state back.
            fm.setFmState(1);
            fm.setTraining(false);
            fm.save();

            // A failed write to the journal file is only logged and still returns 0, because the
            // closure is already saved. getBytes() uses the platform default charset. The whole of
            // elj is written, including anything the caller put in it beforehand.
            if (fosElj != null)
                try {
                    fosElj.write(elj.toString().getBytes());
                    return 0L;
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0L;
                }
            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }
}
