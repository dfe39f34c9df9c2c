package sk.tallemex.fm.sw.sk;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Closure2;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;

public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289 {
  /**
   *
   * Formatter pre datum a cas
   */
  public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
  /**
   * Paragon v ktorom sa nahromadene data k tlaci
   */

  private StringBuilder paragon = new StringBuilder();
  /**
   * Elektronicky zurnal
   */

  protected FileOutputStream fosElj = null;
  /**
   * Data fiskalnej pamate
   */

  protected Fm fm = null;
  /**
   *
   * Typy platby v dokumente
   */
  protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

  /**
   * Prints the monthly Z2 report and then zeroes the Z2 counters. It returns 0 on success, 52 when
   * the closure is refused and 48 when the printer fails. The report goes into paragon, is cut,
   * and is then appended to elj.
   */
  @Override
  public long monthlyClosure(StringBuilder elj) throws Exception {
    try {
      // The closure runs only in state 1 or 2 and only when no paragon has been counted since the
      // last Z1. Any other state is refused with 52 before anything is written.
      if (fm.getFmState() == 1 || fm.getFmState() == 2) {
        if (fm.getZ1ParagonCount() > 0) {
          return 52L;
        }
      } else {
        return 52L;
      }
      // The action-1 record is saved before any printing. If a PrinterException ends the method
      // early, this record stays without a matching action-2 record, and the fm counters are left
      // unchanged.
      Closure2 journal = new Closure2();
      journal.setActionType(1);
      journal.setTime(new Timestamp(System.currentTimeMillis()));
      journal.setZ2(fm.getZ2ClosureCount());
      journal.save();
      print("****************************************");
      String title = new StringBuilder(String.valueOf(getLocalizedString("report.financial.title"))).append(" *Z2*").toString();
      // This centres the title on the 40-column paper. A 20-character title gets (40 - 20) / 2 =
      // 10 leading spaces. A title over 40 characters gives a negative substring end and throws.
      print(new StringBuilder("                                        ".substring(0, (40 - title.length()) / 2))
          .append(title).toString());
      if (fm.isTraining()) {
        print(new StringBuilder("*** ").append(getLocalizedString("paragon.training")).append(" ***").toString());
      }
      print("****************************************");
      if (fm.isVatPayer()) {
        print(String.format(new StringBuilder(String.valueOf(getLocalizedString("report.ic_dph"))).append(": %1$-12.12s ")
            .append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getIcdph(), fm.getIco()));
      } else {
        print(String.format(new StringBuilder(String.valueOf(getLocalizedString("report.dic"))).append(": %1$-12.12s ")
            .append(getLocalizedString("report.ico")).append(": %2$-14.14s").toString(), fm.getDic(), fm.getIco()));
      }
      // Formatting to width 6 and then replacing spaces with zeros left-pads the number, so 42
      // prints as 000042.
      print(new StringBuilder(String.valueOf(getLocalizedString("report.z1"))).append(": ")
          .append(String.format("%1$6s", fm.getZ1ClosureCount()).replace(' ', '0')).toString());
      // The counter is incremented only after printing, so the report shows the number this
      // closure will receive. A count of 5 prints as 000006.
      print(new StringBuilder(String.valueOf(getLocalizedString("report.z2"))).append(": ")
          .append(String.format("%1$6s", fm.getZ2ClosureCount() + 1).replace(' ', '0')).toString());
      // Every row adds up to 40 columns. Here that is 15 for the label, 1 for the space and 24 for
      // the amount.
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt1", 15), fm.getGt1()));
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt2", 15), fm.getGt2()));
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.gt3", 15), fm.getGt3()));
      // Obraty
      sk.tallemex.math.Number sum = sk.tallemex.math.Number.ZERO;
      // A rate of null marks an unused VAT level. It prints as "--%" with 0.00 and is left out of
      // the sum. A set rate with a null amount counts as zero. The row widths are 10 + 1 + 1 + 1 +
      // 2 + 1 + 1 + 23 = 40.
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'A',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatAObrat() == null ? BigDecimal.ZERO : fm.getZ2VatAObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'A', fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'B',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBObrat() == null ? BigDecimal.ZERO : fm.getZ2VatBObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'B', fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'C',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCObrat() == null ? BigDecimal.ZERO : fm.getZ2VatCObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'C', fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'D',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDObrat() == null ? BigDecimal.ZERO : fm.getZ2VatDObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'D', fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.turnover", 10), 'E',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEObrat() == null ? BigDecimal.ZERO : fm.getZ2VatEObrat();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.turnover", 10),
            'E', fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.turnover_sum", 15),
          sum.getBigDecimal()));
      print("");
      // Zaklady dane
      sum = sk.tallemex.math.Number.ZERO;
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'A',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatAZdan() == null ? BigDecimal.ZERO : fm.getZ2VatAZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'A', fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'B',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBZdan() == null ? BigDecimal.ZERO : fm.getZ2VatBZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'B', fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'C',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCZdan() == null ? BigDecimal.ZERO : fm.getZ2VatCZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'C', fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'D',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDZdan() == null ? BigDecimal.ZERO : fm.getZ2VatDZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'D', fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat_base", 10), 'E',
            0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEZdan() == null ? BigDecimal.ZERO : fm.getZ2VatEZdan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat_base", 10),
            'E', fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_base_sum", 15), sum.getBigDecimal()));
      print("");
      // DPH
      sum = sk.tallemex.math.Number.ZERO;
      if (fm.getVatA() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'A', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatADan() == null ? BigDecimal.ZERO : fm.getZ2VatADan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'A',
            fm.getVatA(), x));
        sum = sum.add(x);
      }
      if (fm.getVatB() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'B', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatBDan() == null ? BigDecimal.ZERO : fm.getZ2VatBDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'B',
            fm.getVatB(), x));
        sum = sum.add(x);
      }
      if (fm.getVatC() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'C', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatCDan() == null ? BigDecimal.ZERO : fm.getZ2VatCDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'C',
            fm.getVatC(), x));
        sum = sum.add(x);
      }
      if (fm.getVatD() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'D', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatDDan() == null ? BigDecimal.ZERO : fm.getZ2VatDDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'D',
            fm.getVatD(), x));
        sum = sum.add(x);
      }
      if (fm.getVatE() == null) {
        print(String.format("%1$-10s %2$1.1s --%% %3$23.2f", getLocalizedString("report.vat", 10), 'E', 0.0f));
      } else {
        BigDecimal x = fm.getZ2VatEDan() == null ? BigDecimal.ZERO : fm.getZ2VatEDan();
        print(String.format("%1$-10s %2$1.1s %3$2.0f%% %4$23.2f", getLocalizedString("report.vat", 10), 'E',
            fm.getVatE(), x));
        sum = sum.add(x);
      }
      print(String.format("%1$-15s %2$24.2f", getLocalizedString("report.vat_sum", 15), sum.getBigDecimal()));
      print("");
      // Polozky
      sum = sk.tallemex.math.Number.ZERO;
      // Void, return, discount and subtotal-discount amounts are summed into the negative total.
      // The row is 17 columns of label, 6 of counter and 17 of amount.
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.void_item", 15))).append(": ")
          .toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2VoidCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2VoidAmount())).toString());
      sum = sum.add(fm.getZ2VoidAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.return_item", 15))).append(": ")
          .toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2ReturnCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2ReturnAmount())).toString());
      sum = sum.add(fm.getZ2ReturnAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_item", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DiscountCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DiscountAmount())).toString());
      sum = sum.add(fm.getZ2DiscountAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.discount_subtotal", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DiscountSubtotalCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DiscountSubtotalAmount())).toString());
      sum = sum.add(fm.getZ2DiscountSubtotalAmount());
      print(String.format("%1$-23s",
          new StringBuilder(String.valueOf(getLocalizedString("report.negative_together", 21))).append(": ").toString())
          + String.format(" %1$16.2f", sum.getBigDecimal()));
      // The sum restarts here, so the positive total holds only the addition items. Destroyed
      // paragons and rounding, printed below, are in neither total.
      sum = sk.tallemex.math.Number.ZERO;
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_item", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2AdditionCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2AdditionAmount())).toString());
      sum = sum.add(fm.getZ2AdditionAmount());
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.addition_subtotal", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2AdditionSubtotalCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2AdditionSubtotalAmount())).toString());
      sum = sum.add(fm.getZ2AdditionSubtotalAmount());
      print(String.format("%1$-23s",
          new StringBuilder(String.valueOf(getLocalizedString("report.positive_together", 21))).append(": ").toString())
          + String.format(" %1$16.2f", sum.getBigDecimal()));
      print(String.format("%1$-17s", new StringBuilder(String.valueOf(getLocalizedString("report.destroyed_paragon", 15)))
          .append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2DestroyedParagonCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2DestroyedParagonAmount())).toString());
      print(String.format("%1$-17s",
          new StringBuilder(String.valueOf(getLocalizedString("report.rounding", 15))).append(": ").toString())
          + new StringBuilder(String.format("%1$6s", fm.getZ2RoundingCounter()).replace(' ', '0'))
              .append(String.format(" %1$16.2f", fm.getZ2RoundingAmount())).toString());
      print("");
      // Sumar dokladu
      long ids[] = {1L, 2L, 3L, 4L, 16L};
      print(String.format("%1$-10s %2$14s %3$14s", "", getLocalizedString("report.payment_at_currency"),
          fm.getPrimaryCurrency()));
      // Every id in ids must be present in fmPayments. A missing id returns null, and the getName
      // call then throws a NullPointerException that the PrinterException catch does not handle.
      for (int i = 0; i < ids.length; i++) {
        PaymentType p = fmPayments.get(ids[i]);
        String name = p.getName();
        // Names are cut to 10 characters to fit the first column of the payment row, which is 10 +
        // 1 + 14 + 1 + 14 = 40.
        if (name.length() > 10)
          name = name.substring(0, 10);
        print(String.format("%1$-10s %2$14.2f %3$14.2f", name, p.getZ2AtCurrency(), p.getZ2()));
        // Vynulovanie tabuliek
        p.setZ2(BigDecimal.ZERO);
        p.setZ2AtCurrency(BigDecimal.ZERO);
        p.save();
      }
      print("");
      print(String.format("%1$-32s: ",
          new StringBuilder(String.valueOf(getLocalizedString("report.paragon_counter", 32))).append(": ").toString())
          + String.format("%1$6s", fm.getZ2ParagonCount()).replace(' ', '0'));
      // Koniec dokladu
      print("");
      print(String.format("%1$-19s %2$16s %3$-3s", sdf.format(new Date(System.currentTimeMillis())),
          new StringBuilder(String.valueOf(getLocalizedString("report.main_currency", 15))).append(":").toString(),
          fm.getPrimaryCurrency()));
      this.cutParagon(true);
      // The cut report moves into elj, and paragon is replaced with a fresh builder. This keeps
      // the next document from reprinting this one.
      elj.append(paragon);
      paragon = new StringBuilder();
      // Povysenie stavu
      fm.incrementZ2Closure();
      // Vynulovanie vsetkych poli
      fm.setZ2VatADan(BigDecimal.ZERO);
      fm.setZ2VatAZdan(BigDecimal.ZERO);
      fm.setZ2VatBDan(BigDecimal.ZERO);
      fm.setZ2VatBZdan(BigDecimal.ZERO);
      fm.setZ2VatCDan(BigDecimal.ZERO);
      fm.setZ2VatCZdan(BigDecimal.ZERO);
      fm.setZ2VatDDan(BigDecimal.ZERO);
      fm.setZ2VatDZdan(BigDecimal.ZERO);
      fm.setZ2VatEDan(BigDecimal.ZERO);
      fm.setZ2VatEZdan(BigDecimal.ZERO);
      fm.setZ2ParagonCount(0);
      fm.setZ2VoidCounter(0);
      fm.setZ2VoidAmount(BigDecimal.ZERO);
      fm.setZ2ReturnCounter(0);
      fm.setZ2ReturnAmount(BigDecimal.ZERO);
      fm.setZ2DiscountCounter(0);
      fm.setZ2DiscountAmount(BigDecimal.ZERO);
      fm.setZ2DiscountSubtotalCounter(0);
      fm.setZ2DiscountSubtotalAmount(BigDecimal.ZERO);
      fm.setZ2AdditionCounter(0);
      fm.setZ2AdditionAmount(BigDecimal.ZERO);
      fm.setZ2AdditionSubtotalCounter(0);
      fm.setZ2AdditionSubtotalAmount(BigDecimal.ZERO);
      fm.setZ2DestroyedParagonCounter(0);
      fm.setZ2DestroyedParagonAmount(BigDecimal.ZERO);
      fm.setZ2RoundingCounter(0);
      fm.setZ2RoundingAmount(BigDecimal.ZERO);
      // The action-2 record is written after the increment, so it carries the new Z2 closure
      // number while the action-1 record carries the old one.
      journal = new Closure2();
      journal.setActionType(2);
      journal.setTime(new Timestamp(System.currentTimeMillis()));
      journal.setZ2(fm.getZ2ClosureCount());
      journal.save();
      // After a successful closure the state is always set back to 1. All fm changes are persisted
      // by this single save.
      fm.setFmState(1);
      fm.save();
      // The journal file is written after fm is saved. An IOException here is only printed, and
      // the method still returns 0. getBytes uses the platform default charset.
      if (fosElj != null) {
        try {
          fosElj.write(elj.toString().getBytes());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return 0;
    } catch (PrinterException e) {
      return 48L;
    }
  }
}
