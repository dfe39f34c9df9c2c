package sk.tallemex.fm.sw.cz;
import static sk.tallemex.math.Number.HUNDRED;
import static sk.tallemex.math.Number.ONE;
import static sk.tallemex.math.Number.ZERO;

import java.util.HashMap;
import java.util.Map;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.JournalText;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

/**
 * Software implementation of FM (fiscal memory) calculations and printing.
 * FM state is stored using Hibernate persistence. FM supports up to 5 value
 * added tax (VAT) rates.
 *
 * Output can be sent to a serial printer or to a printer emulation frame for
 * fast review of print output.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    /** Common software FM properties. */
    protected Properties setup = new Properties();

    /** Maps VAT rate to its letter. */
    private Map<Float, String> vatTable = new HashMap<Float, String>();

    /** Coefficients for computing VAT from an amount including VAT. */
    private Number[] vatTableKoef = new Number[5];

    /** Table of VAT rates. */
    private Number[] vatTableVat = new Number[5];

    /** Each emitted paragon is mirrored in memory. */
    private StringBuilder paragon = new StringBuilder();

    /** In case of enabled emulation of FM, store output to this frame. */
    private EmulationFrame emulationFrame = new EmulationFrame();

    /** Interface to serial device. */
    protected SerialDriver serial;

    /** Internal state of FM. */
    protected Fm fm = null;

    /** Weight value during calculation of VAT. */
    private Number vahaX[] = new Number[]{
            ZERO, ZERO, ZERO, ZERO, ZERO};

    /** Sum during calculation of VAT. */
    private Number spoluX[] = new Number[]{
            ZERO, ZERO, ZERO, ZERO, ZERO};

    /** Sum with rounded values during calculation of VAT. */
    private Number spoluZaokX[] = new Number[]{
            ZERO, ZERO, ZERO, ZERO, ZERO};

    /** Tax base amount during calculation of VAT. */
    private Number zakladDaneX[] = new Number[]{
            ZERO, ZERO, ZERO, ZERO, ZERO};

    /** Tax amount during calculation of VAT. */
    private Number danX[] = new Number[]{
            ZERO, ZERO, ZERO, ZERO, ZERO};

    private String getLocalizedString(String key, int length) {
        // Text longer than length is cut to its first length characters.
        String k = getLocalizedString(key);
        if (k.length() > length) {
            return k.substring(0, length);
        }
        return k;
    }

    /**
     * Loads VAT rates from FM object into tables.
     * Missing rates leave <code>null</code> entries in the tables.
     */
    private void loadVatFromFM() throws Exception {
        // Tables are cleared first so that a rate unset since the last load leaves a null entry.
        vatTable.clear();
        for (int i = 0; i < 5; i++) {
            vatTableKoef[i] = null;
            vatTableVat[i] = null;
        }
        if (fm.getVatA() != null) {
            // vatTable is keyed by the rate, so if two letters share a rate, the later letter
            // replaces the earlier one.
            vatTable.put(fm.getVatA(), "A");
            Number n = new Number(fm.getVatA());
            // The coefficient extracts VAT from an amount that includes VAT: rate / (rate + 100).
            // E.g. 21 gives 21/121, so 121.00 including VAT holds 21.00 VAT.
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[0] = n;
            vatTableVat[0] = new Number(fm.getVatA());
        }
        if (fm.getVatB() != null) {
            vatTable.put(fm.getVatB(), "B");
            Number n = new Number(fm.getVatB());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[1] = n;
            vatTableVat[1] = new Number(fm.getVatB());
        }
        if (fm.getVatC() != null) {
            vatTable.put(fm.getVatC(), "C");
            Number n = new Number(fm.getVatC());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[2] = n;
            vatTableVat[2] = new Number(fm.getVatC());
        }
        if (fm.getVatD() != null) {
            vatTable.put(fm.getVatD(), "D");
            Number n = new Number(fm.getVatD());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[3] = n;
            vatTableVat[3] = new Number(fm.getVatD());
        }
        if (fm.getVatE() != null) {
            vatTable.put(fm.getVatE(), "E");
            Number n = new Number(fm.getVatE());
            n = n.divide(n.add(HUNDRED));
            vatTableKoef[4] = n;
            vatTableVat[4] = new Number(fm.getVatE());
        }
    }

    /**
     * Calculates VAT values. The difference between <code>totalPrice</code>
     * and the sum of all rows is spread over the non-zero VAT rows by their
     * weight; the last such row takes the remainder. If no such row exists,
     * the difference goes to the row with the highest VAT rate.
     * @param totalPrice total price of the paragon.
     * @return difference between <code>totalPrice</code> and the sum of rows.
     */
    private Number calculateVat(Number totalPrice) {
        // max[i] marks rows that may absorb the rounding difference: a set, non-zero VAT rate and
        // a non-zero sum. last is the highest such index and stays -1 when there is none; sum adds
        // up only those rows and is the divisor for their weights.
        boolean[] max = new boolean[5];
        int last = -1;
        Number maxVat = ZERO;
        int maxVatPosition = -1;
        Number sum = ZERO;
        Number tp = ZERO;
        for (int i = 0; i < 5; i++) {
            if ((vatTableVat[i] != null) && (vatTableVat[i].compareTo(ZERO) != 0)) {
                if (spoluX[i].compareTo(ZERO) != 0) {
                    last = i;
                    max[i] = true;
                    sum = sum.add(spoluX[i]);
                }
            }
            tp = tp.add(spoluX[i]);
            if ((vatTableVat[i] != null) && (vatTableVat[i].compareTo(maxVat) > 0)) {
                maxVat = vatTableVat[i];
                maxVatPosition = i;
            }
        }

        // The difference is measured against all rows, including zero-rate rows, e.g. rows summing
        // to 99.97 with a total price of 100.00 give a rounding of 0.03.
        Number rounding = totalPrice.subtract(tp);
        Number roundingPrice = rounding;
        Number sumVah = ZERO;
        Number sumRound = ZERO;
        for (int i = 0; i < 5; i++) {
            zakladDaneX[i] = ZERO;
            danX[i] = ZERO;
            
            if (spoluX[i].compareTo(ZERO) != 0) {
                spoluZaokX[i] = spoluX[i];
                danX[i] = spoluX[i].multiply(vatTableKoef[i]).round(2);
                if (max[i]) {
                    // Every eligible row except the last gets its weight times rounding, rounded
                    // to 2 places. The last takes what is left, so the shares always add up to
                    // exactly the rounding. E.g. rows of 60 and 40 with a rounding of 0.10: the
                    // first gets 0.06 and the second gets 0.04.
                    if (i < last) {
                        vahaX[i] = spoluX[i].divide(sum);
                        sumVah = sumVah.add(vahaX[i]);
                        Number r = vahaX[i].multiply(rounding).round(2);
                        sumRound = sumRound.add(r);
                        // The VAT on the row's share of the rounding is rounded on its own and
                        // added to the VAT already rounded from the row sum.
                        danX[i] = danX[i].add(r.multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(r);
                    } else {
                        vahaX[i] = ONE.subtract(sumVah);
                        danX[i] = danX[i].add(rounding.subtract(sumRound).multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(rounding.subtract(sumRound));
                        // Zeroing marks the difference as fully spread, so the fallback after the
                        // loop is skipped.
                        rounding = ZERO;
                    }
                }

                zakladDaneX[i] = spoluZaokX[i].subtract(danX[i]);
            } else {
                // Rows with a zero sum become null, and printVatRecapitulation leaves null rows
                // out of the table.
                spoluZaokX[i] = null;
                zakladDaneX[i] = null;
            }
        }
        // This is reached only when no row was eligible. The whole difference then goes to the row
        // with the highest rate, and its VAT is recomputed from the new row total.
        if (rounding.compareTo(ZERO) != 0) {
            if (spoluZaokX[maxVatPosition] == null) {
                spoluZaokX[maxVatPosition] = rounding;
            } else {
                spoluZaokX[maxVatPosition] = spoluZaokX[maxVatPosition].add(rounding);
            }

            danX[maxVatPosition] = spoluZaokX[maxVatPosition].multiply(vatTableKoef[maxVatPosition]).round(2);
        }
        // This returns the original difference, not the remainder, which is zero once it has been
        // spread.
        return roundingPrice;
    }

    /**
     * Prints "VAT recapitulation" section of the paragon.
     */
    private void printVatRecapitulation() throws Exception {
        // Prints "VAT recapitulation" title.
        String s = getLocalizedString("paragon.vat_recapitulation.title");
        String c = "                                        ";
        // This centres the title in 40 columns. E.g. a 20-character title gets 10 leading spaces.
        // The title must be at most 40 characters long.
        print(c.substring(0, (40 - s.length()) / 2) + s);
        // Printing table header.
        String format = "%1$-6s %2$15s %3$17s";

        print(String.format(format, getLocalizedString("paragon.vat_recapitulation.rate"), // Rate
                getLocalizedString("paragon.vat_recapitulation.vat"), // VAT
                getLocalizedString("paragon.vat_recapitulation.sum"))); // Sum

        // Header, row and total formats are each 40 columns wide, e.g. 6 + 1 + 15 + 1 + 17.
        format = "%1$-1s %2$2s %% %3$15s %4$17s";
        Number v = ZERO;
        Number t = ZERO;
        for (int i = 0; i < 5; i++) {
            if (spoluZaokX[i] != null) {

                // Row i is printed with the letter A to E, matching the letters given in
                // loadVatFromFM. The rate is printed with no decimals.
                print(String.format(format,
                        (char) (65 + i),
                        vatTableVat[i].toString(0),
                        danX[i].toString(2),
                        spoluZaokX[i].toString(2)));
                v = v.add(danX[i]);
                t = t.add(spoluZaokX[i]);
            }
        }
        print("            ----------------------------");
        format = "%1$-6s %2$15s %3$17s";
        print(String.format(format, getLocalizedString("paragon.vat_recapitulation.total"),
                v.toString(2),
                t.toString(2)));
    }

    /**
     * Prints text and adds it to the journal.
     *
     * @param data - text to be printed.
     * @throws java.lang.Exception
     */
    protected void print(String data) throws Exception {
        print(data, true);
    }

    /**
     * Extended version of
     * {@link #print(java.lang.String) print (string)}.
     *
     * @param data - text to be printed.
     * @param journalIt - indicate whether text should be added to journal.
     * @throws java.lang.Exception
     */
    protected void print(String data, boolean journalIt) throws Exception {
        // With emulation on, output goes only to the frame and nothing is sent to the serial port.
        // The text is still journaled below.
        if (setup.getBooleanProperty("PrinterEmulation", false)) {
            emulationFrame.addText(data);
            emulationFrame.addText("\n");
            emulationFrame.setVisible(true);
        } else {
            // Each status query is sent before any data. Any status that throws PrinterException
            // stops the line from being sent and from being journaled.
            serial.send(new byte[]{0x10, 0x04, 0x01});
            byte printerStatus = serial.read();
            // Only when this status bit is set is the second status read and checked against the
            // conditions below.
            if ((printerStatus & (0x08)) == 0x08) {
                serial.send(new byte[]{0x10, 0x04, 0x02});
                byte offlineStatus = serial.read();
                if ((offlineStatus & (0x04)) == 0x04) {
                    System.out.println("Cover is open");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x08)) == 0x08) {
                    System.out.println("Paper is being fed by the PAPER FEED button");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x20)) == 0x20) {
                    System.out.println("Printings stops due to paper end");
                    throw new PrinterException();
                }
                if ((offlineStatus & (0x40)) == 0x40) {
                    System.out.println("Error occurs");
                    throw new PrinterException();
                }
            }
            serial.send(new byte[]{0x10, 0x04, 0x03});
            // The reply is read and discarded so that the next read gets the answer to the next
            // query.
            serial.read();
            serial.send(new byte[]{0x10, 0x04, 0x04});
            byte paperStatus = serial.read();
            // Both bits 0x04 and 0x08 must be set for paper near end to be reported.
            if ((paperStatus & (0x0C)) == 0x0C) {
                System.out.println("Paper near end");
                throw new PrinterException();
            }
            serial.send(data, getCodePage());
            serial.send("\n", getCodePage());
        }
        if (journalIt) {
            // The in-memory mirror keeps the text as it was given. The journal stores one record
            // per line.
            paragon.append(data);
            paragon.append("\n");
            if (data.contains("\n")) {
                // String.split drops trailing empty strings, so "A\nB\n" saves two records.
                String[] d = data.split("\n");
                for (int i = 0; i < d.length; i++) {
                    JournalText jt = new JournalText();
                    jt.setText(d[i]);
                    jt.save();
                }
            } else {
                JournalText jt = new JournalText();
                jt.setText(data);
                jt.save();
            }
        }
    }

    /**
     * Serial port from setup.
     */
    protected String getPort() {
        return setup.getProperty("CommunicationPort", "COM1");
    }

    /**
     * Serial line baud rate from setup.
     */
    protected int getBaudRate() {
        return setup.getIntProperty("BaudRate", 9600);
    }

    /**
     * Creates new instance of FM objects for representing of FM state. If
     * <code>fiscalized</code> is <tt>false</tt> then state, totals and
     * counters are copied from the last FM record.
     * @param fiscalized
     * @param bean
     * @param payments
     */
    public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments) {
        // Hibernate is restarted with this configuration before the last FM record is read.
        HibernateUtil.shutdown();
        HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_cz_hibernate_cfg.xml");
        Fm lastFm = Fm.getLastItem();
        // This local variable shadows the fm field, so this method leaves the field unchanged.
        Fm fm = new Fm();
        fm.setMainCurrency("K\u010d");
        fm.setEuro(false);
        fm.setConvertibleExchangeRate(null);
        fm.setDkp(bean.getDkp());
        fm.setHeader(bean.getHeader());
        // A rate whose text fails to parse as a float is stored as null and counts as not set.
        try {
            fm.setVatA(Float.parseFloat(bean.getVatA()));
        } catch (NumberFormatException e) {
            fm.setVatA(null);
        }
        try {
            fm.setVatB(Float.parseFloat(bean.getVatB()));
        } catch (NumberFormatException e) {
            fm.setVatB(null);
        }
        try {
            fm.setVatC(Float.parseFloat(bean.getVatC()));
        } catch (NumberFormatException e) {
            fm.setVatC(null);
        }
        try {
            fm.setVatD(Float.parseFloat(bean.getVatD()));
        } catch (NumberFormatException e) {
            fm.setVatD(null);
        }
        try {
            fm.setVatE(Float.parseFloat(bean.getVatE()));
        } catch (NumberFormatException e) {
            fm.setVatE(null);
        }
        fm.setFmState(1);
        // A fiscalized record starts in state 1 with fresh totals. Otherwise the state, GT values
        // and all Z1 and Z2 amounts and counters are carried over from the last record.
        if (!fiscalized) {
            fm.setFmState(lastFm.getFmState());
            fm.setGt1(lastFm.getGt1());
            fm.setGt2(lastFm.getGt2());
            fm.setGt3(lastFm.getGt3());

            fm.setZ1AdditionAmount(lastFm.getZ1AdditionAmount());
            fm.setZ1AdditionCounter(lastFm.getZ1AdditionCounter());
            fm.setZ1AdditionSubtotalAmount(lastFm.getZ1AdditionSubtotalAmount());
            fm.setZ1AdditionSubtotalCounter(lastFm.getZ1AdditionSubtotalCounter());
            fm.setZ1ClosureCount(lastFm.getZ1ClosureCount());
            fm.setZ1DestroyedParagonAmount(lastFm.getZ1DestroyedParagonAmount());
            fm.setZ1DestroyedParagonCounter(lastFm.getZ1DestroyedParagonCounter());
            fm.setZ1DiscountAmount(lastFm.getZ1DiscountAmount());
            fm.setZ1DiscountCounter(lastFm.getZ1DiscountCounter());
            fm.setZ1DiscountSubtotalAmount(lastFm.getZ1DiscountSubtotalAmount());
            fm.setZ1DiscountSubtotalCounter(lastFm.getZ1DiscountSubtotalCounter());
            fm.setZ1ParagonCount(lastFm.getZ1ParagonCount());
            fm.setZ1ReturnAmount(lastFm.getZ1ReturnAmount());
            fm.setZ1ReturnCounter(lastFm.getZ1ReturnCounter());
            fm.setZ1RoundingAmount(lastFm.getZ1RoundingAmount());
            fm.setZ1RoundingCounter(lastFm.getZ1RoundingCounter());
            fm.setZ1VatADan(lastFm.getZ1VatADan());
            fm.setZ1VatAZdan(lastFm.getZ1VatAZdan());
            fm.setZ1VatBDan(lastFm.getZ1VatBDan());
            fm.setZ1VatBZdan(lastFm.getZ1VatBZdan());
            fm.setZ1VatCDan(lastFm.getZ1VatCDan());
            fm.setZ1VatCZdan(lastFm.getZ1VatCZdan());
            fm.setZ1VatDDan(lastFm.getZ1VatDDan());
            fm.setZ1VatDZdan(lastFm.getZ1VatDZdan());
            fm.setZ1VatEDan(lastFm.getZ1VatEDan());
            fm.setZ1VatEZdan(lastFm.getZ1VatEZdan());
            fm.setZ1VoidAmount(lastFm.getZ1VoidAmount());
            fm.setZ1VoidCounter(lastFm.getZ1VoidCounter());

            fm.setZ2AdditionAmount(lastFm.getZ2AdditionAmount());
            fm.setZ2AdditionCounter(lastFm.getZ2AdditionCounter());
            fm.setZ2AdditionSubtotalAmount(lastFm.getZ2AdditionSubtotalAmount());
            fm.setZ2AdditionSubtotalCounter(lastFm.getZ2AdditionSubtotalCounter());
            fm.setZ2ClosureCount(lastFm.getZ2ClosureCount());
            fm.setZ2DestroyedParagonAmount(lastFm.getZ2DestroyedParagonAmount());
            fm.setZ2DestroyedParagonCounter(lastFm.getZ2DestroyedParagonCounter());
            fm.setZ2DiscountAmount(lastFm.getZ2DiscountAmount());
            fm.setZ2DiscountCounter(lastFm.getZ2DiscountCounter());
            fm.setZ2DiscountSubtotalAmount(lastFm.getZ2DiscountSubtotalAmount());
            fm.setZ2DiscountSubtotalCounter(lastFm.getZ2DiscountSubtotalCounter());
            fm.setZ2ParagonCount(lastFm.getZ2ParagonCount());
            fm.setZ2ReturnAmount(lastFm.getZ2ReturnAmount());
            fm.setZ2ReturnCounter(lastFm.getZ2ReturnCounter());
            fm.setZ2RoundingAmount(lastFm.getZ2RoundingAmount());
            fm.setZ2RoundingCounter(lastFm.getZ2RoundingCounter());
            fm.setZ2VatADan(lastFm.getZ2VatADan());
            fm.setZ2VatAZdan(lastFm.getZ2VatAZdan());
            fm.setZ2VatBDan(lastFm.getZ2VatBDan());
            fm.setZ2VatBZdan(lastFm.getZ2VatBZdan());
            fm.setZ2VatCDan(lastFm.getZ2VatCDan());
            fm.setZ2VatCZdan(lastFm.getZ2VatCZdan());
            fm.setZ2VatDDan(lastFm.getZ2VatDDan());
            fm.setZ2VatDZdan(lastFm.getZ2VatDZdan());
            fm.setZ2VatEDan(lastFm.getZ2VatEDan());
            fm.setZ2VatEZdan(lastFm.getZ2VatEZdan());
            fm.setZ2VoidAmount(lastFm.getZ2VoidAmount());
            fm.setZ2VoidCounter(lastFm.getZ2VoidCounter());
        }

        fm.save();
        // Payment types 1 to 4 and 0x10 are created if absent and are also put into the caller's
        // map. Each one is saved with the overpay flag and smallest coin from the bean.
        PaymentType pt = payments.get(1L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(1L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment1Overpay());
        pt.setSmallestCoin(bean.getPayment1SmallestCoin());
        pt.save();
        pt = payments.get(2L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(2L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment2Overpay());
        pt.setSmallestCoin(bean.getPayment2SmallestCoin());
        pt.save();
        pt = payments.get(3L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(3L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment3Overpay());
        pt.setSmallestCoin(bean.getPayment3SmallestCoin());
        pt.save();
        pt = payments.get(4L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(4L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment4Overpay());
        pt.setSmallestCoin(bean.getPayment4SmallestCoin());
        pt.save();
        pt = payments.get(0x10L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(0x10L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment16Overpay());
        pt.setSmallestCoin(bean.getPayment16SmallestCoin());
        pt.save();
    }

    @Override
    public int getTrainingModeType() {
        return (1);
    }

    @Override
    public long confirmNote() throws Exception {
        return 0;
    }

    @Override
    public String getSerialNumber() throws Exception {
        // This always throws. Callers must not depend on a serial number from this implementation.
        throw new Exception("Unsupported operation");
    }

    @Override
    public boolean searchFM() throws Exception {
        // This always throws, like getSerialNumber.
        throw new Exception("Unsupported operation");
    }
}
