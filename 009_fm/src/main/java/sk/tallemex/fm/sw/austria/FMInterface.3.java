package sk.tallemex.fm.sw.austria;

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

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    /** The format specification for program time/date printing. */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /** The built-in buffer for paragon. */
    private StringBuilder paragon = new StringBuilder();
    /** The stream for writing the electronic journal. */
    protected FileOutputStream fosElj = null;
    /** The fiscal base settings information. */
    protected Fm fm = null;
    /** The used payment types by id. */
    protected  Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

    @Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
        try {
            // A closure is allowed only in state 2; otherwise nothing is printed, journaled or
            // reset.
            if (fm.getFmState() != 2) {
                return 52L;
            }
            // data may be null. It is filled from the counters before they are reset further down.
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
                // The count adds item discounts and subtotal discounts, for example 3 plus 2 gives
                // 5. The amounts below require both discount amounts to be non-null.
                data.setZlavaPocet(fm.getZ1DiscountCounter() + fm.getZ1DiscountSubtotalCounter());
                data.setPrirazkaPocet(fm.getZ1AdditionCounter() + fm.getZ1AdditionSubtotalCounter());
                data.setZlava(new sk.tallemex.math.Number(fm.getZ1DiscountAmount().add(fm.getZ1DiscountSubtotalAmount())));
                data.setPrirazka(new sk.tallemex.math.Number(fm.getZ1AdditionAmount().add(fm.getZ1AdditionSubtotalAmount())));
                data.setZaokruhleniePocet(fm.getZ1RoundingCounter());
                data.setZaokruhlenie(new sk.tallemex.math.Number(fm.getZ1RoundingAmount()));
                data.setPocetDokladov(fm.getZ1ParagonCount());
            }

            // The action type 1 entry is saved before anything is printed. Action type 2 is saved
            // only after a full reset, so a failure in between leaves a type 1 entry with no
            // matching type 2.
            Closure1 journal = new Closure1();
            journal.setActionType(1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            print("****************************************");
                // The title must be at most 40 characters, or the substring end index goes
                // negative. For 18 characters the padding is (40 - 18) / 2 = 11 spaces.
                String title = "FINANZBERICHT *Z1*";
                // centering text
                print("                                        ".substring(0, (40 - title.length())/2) + title);
            if (fm.isTraining()) {
                print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            print("****************************************");

            if (fm.isVatPayer()) {
                // The precision in %-12.12s both pads and cuts, so longer IDs are truncated to 12
                // or 14 characters.
                print(String.format("ID UST: %1$-12.12s UID: %2$-14.14s", fm.getIcdph(), fm.getIco()));
            } else {
                print(String.format(getLocalizedString("report.dic") + ": %1$-12.12s UID: %2$-14.14s", fm.getDic(), fm.getIco()));
            }
            // This shows the number this closure will get, because the increment happens only
            // after printing. It is padded to six digits by turning the leading spaces into zeros,
            // for example count 41 gives "000042".
            print(getLocalizedString("report.z1") + ": " + String.format("%1$6s", fm.getZ1ClosureCount() + 1).replace(' ', '0'));
            print(getLocalizedString("report.z2") + ": " + String.format("%1$6s", fm.getZ2ClosureCount()).replace(' ', '0'));
            // grand totals
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
            print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));

            BigDecimal x;
            sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
            // turnover per VAT rate
            if (fm.getVatA() == null) {
                // A rate without a value prints "--%" and 0.00 and adds nothing to the total. A
                // rate of 20 prints as "20%". The tax base and tax blocks below follow the same
                // layout.
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'A', 0f));
            } else {
                // A missing turnover for a set rate counts as zero.
                x = fm.getZ1VatAObrat() == null ? BigDecimal.ZERO : fm.getZ1VatAObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'B', 0f));
            } else {
                x = fm.getZ1VatBObrat() == null ? BigDecimal.ZERO : fm.getZ1VatBObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'C', 0f));
            } else {
                x = fm.getZ1VatCObrat() == null ? BigDecimal.ZERO : fm.getZ1VatCObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'D', 0f));
            } else {
                x = fm.getZ1VatDObrat() == null ? BigDecimal.ZERO : fm.getZ1VatDObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "UMSATZ", 'E', 0f));
            } else {
                x = fm.getZ1VatEObrat() == null ? BigDecimal.ZERO : fm.getZ1VatEObrat();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "UMSATZ", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            print(String.format("%1$-15s %2$24.2f", "UMSATZ ZUSAMMEN", sum.getBigDecimal()));
            print("");
            // tax bases per VAT rate
            sum = sk.tallemex.math.Number.ZERO;
            if (fm.getVatA() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'A', 0f));
            } else {
                x = fm.getZ1VatAZdan() == null ? BigDecimal.ZERO : fm.getZ1VatAZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'B', 0f));
            } else {
                x = fm.getZ1VatBZdan() == null ? BigDecimal.ZERO : fm.getZ1VatBZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'C', 0f));
            } else {
                x = fm.getZ1VatCZdan() == null ? BigDecimal.ZERO : fm.getZ1VatCZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'D', 0f));
            } else {
                x = fm.getZ1VatDZdan() == null ? BigDecimal.ZERO : fm.getZ1VatDZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "B.STEVER", 'E', 0f));
            } else {
                x = fm.getZ1VatEZdan() == null ? BigDecimal.ZERO : fm.getZ1VatEZdan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "B.STEVER", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            print(String.format("%1$-15s %2$24.2f", "B.STEVER ZUSAM.", sum.getBigDecimal()));
            print("");
            // taxes per VAT rate
            sum = sk.tallemex.math.Number.ZERO;
            if (fm.getVatA() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'A', 0f));
            } else {
                x = fm.getZ1VatADan() == null ? BigDecimal.ZERO : fm.getZ1VatADan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'A', fm.getVatA(), x));
                sum = sum.add(x);
            }
            if (fm.getVatB() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'B', 0f));
            } else {
                x = fm.getZ1VatBDan() == null ? BigDecimal.ZERO : fm.getZ1VatBDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'B', fm.getVatB(), x));
                sum = sum.add(x);
            }
            if (fm.getVatC() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'C', 0f));
            } else {
                x = fm.getZ1VatCDan() == null ? BigDecimal.ZERO : fm.getZ1VatCDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'C', fm.getVatC(), x));
                sum = sum.add(x);
            }
            if (fm.getVatD() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'D', 0f));
            } else {
                x = fm.getZ1VatDDan() == null ? BigDecimal.ZERO : fm.getZ1VatDDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'D', fm.getVatD(), x));
                sum = sum.add(x);
            }
            if (fm.getVatE() == null) {
                print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", "STEVER", 'E', 0f));
            } else {
                x = fm.getZ1VatEDan() == null ? BigDecimal.ZERO : fm.getZ1VatEDan();
                print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", "STEVER", 'E', fm.getVatE(), x));
                sum = sum.add(x);
            }
            print(String.format("%1$-15s %2$24.2f", "STEVER ZUSAMMEN", sum.getBigDecimal()));
            print("");
            // Other info
            sum = sk.tallemex.math.Number.ZERO;
            print(String.format("%1$-17s", "STORNO ARTIKEL: ") + String.format("%1$6s", fm.getZ1VoidCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1VoidAmount()));
            sum = sum.add(fm.getZ1VoidAmount());
            print(String.format("%1$-17s", "ZÜRÜCK ARTIKEL: ") + String.format("%1$6s", fm.getZ1ReturnCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1ReturnAmount()));
            sum = sum.add(fm.getZ1ReturnAmount());
            print(String.format("%1$-17s", "RABATT: ") + String.format("%1$6s", fm.getZ1DiscountCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountAmount()));
            sum = sum.add(fm.getZ1DiscountAmount());
            print(String.format("%1$-17s", "RABATT ZWIS.RECH:") + String.format("%1$6s", fm.getZ1DiscountSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DiscountSubtotalAmount()));
            sum = sum.add(fm.getZ1DiscountSubtotalAmount());
            // The negative total is void + return + discount + subtotal discount, for example 1.50
            // + 2.00 + 0.50 + 1.00 = 5.00.
            print(String.format("%1$-23s", "NEGATIV ARTIKEL ZUSAMM:") + String.format(" %1$16.2f", sum.getBigDecimal()));
            sum = sk.tallemex.math.Number.ZERO;
            print(String.format("%1$-17s", "ZUSÄT.: ") + String.format("%1$6s", fm.getZ1AdditionCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionAmount()));
            sum = sum.add(fm.getZ1AdditionAmount());
            print(String.format("%1$-17s", "ZUSÄT.ZWIS.RECH: ") + String.format("%1$6s", fm.getZ1AdditionSubtotalCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1AdditionSubtotalAmount()));
            sum = sum.add(fm.getZ1AdditionSubtotalAmount());
            print(String.format("%1$-23s", "POSITIV ARTIKEL ZUS.: ") + String.format(" %1$16.2f", sum.getBigDecimal()));
            // Destroyed paragons and rounding are printed but not added to either total.
            print(String.format("%1$-17s", "GESTRICHEN: ") + String.format("%1$6s", fm.getZ1DestroyedParagonCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1DestroyedParagonAmount()));
            print(String.format("%1$-17s", "ABGERUNDET: ") + String.format("%1$6s", fm.getZ1RoundingCounter()).replace(' ', '0') + String.format(" %1$16.2f", fm.getZ1RoundingAmount()));
            print("");
            // Payment types
            long[] ids = new long[] {
                 1L,
                 2L,
                 3L,
                 4L,
                 16L
            };
            // title
            print(String.format("%1$-10s %2$14s %3$14s", "", "", fm.getPrimaryCurrency()));

            // print and reset the payment totals
            for (int i = 0; i < ids.length; i++) {
                // Every id in this fixed list must exist in fmPayments with a non-null name, or a
                // NullPointerException ends the report. Each type's totals are zeroed and saved as
                // soon as it is printed, before the fm counters are reset.
                PaymentType p = fmPayments.get(ids[i]);
                String name = p.getName();
                // %-10s pads but never cuts, so names are trimmed here to keep the columns
                // aligned.
                if (name.length() > 10) {
                    name = name.substring(0, 10);
                }
                // The first column is the amount in the payment's own currency, and the second is
                // in the primary currency named in the heading.
                print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ1AtCurrency(), p.getZ1()));
                p.setZ1(BigDecimal.ZERO);
                p.setZ1AtCurrency(BigDecimal.ZERO);
                p.save();
            }
            print("");
            print(String.format("%1$-32s: ", "ANZAHL ABSCHLUSS: ") + String.format("%1$6s", fm.getZ1ParagonCount()).replace(' ', '0'));
            print("");
            print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())), "MEN.:", fm.getPrimaryCurrency()));
            cutParagon(true);
            // save to electronic journal
            elj.append(paragon);
            // A fresh buffer is used so the next receipt does not start with this report.
            paragon = new StringBuilder();

            // A training closure prints and resets like a real one but does not advance the Z1
            // count. The training flag is cleared below either way.
            if (!fm.isTraining()) {
                fm.incrementZ1Closure();
            }

            // These counters are reset only after the report is printed and copied to elj, and
            // before the closing journal entry.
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

            // This entry records the counts after the increment, so outside training its Z1 is one
            // higher than the type 1 entry.
            journal = new Closure1();
            journal.setActionType(2);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // The state returns to 1, so a second call returns 52 until the state is set to 2
            // again.
            fm.setFmState(1);
            fm.setTraining(false);
            fm.save();

            // save to ELJ
            if (fosElj != null) {
                // This writes the whole elj content, including anything the caller had in it
                // before, encoded with the platform default charset. A write failure is only
                // printed; the method still returns 0 and fm is already saved.
                try {
                    fosElj.write(elj.toString().getBytes());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

}
