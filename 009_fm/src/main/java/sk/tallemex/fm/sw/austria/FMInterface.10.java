package sk.tallemex.fm.sw.austria;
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
 * Software fiscal printer interface for Austria.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    protected Properties setup = new Properties();

    //mapa pre priradenie sadzieb DPH k menam A-E
    private Map<Float, String> vatTable = new HashMap<>();

    //pole koeficientov vypoctu dane z ceny vratane DPH
    private Number[] vatTableKoef = new Number[5];
    private Number[] vatTableVat = new Number[5];

    private StringBuilder paragon = new StringBuilder();

    private EmulationFrame emulationFrame = new EmulationFrame();

    protected SerialDriver serial;

    protected Fm fm = null;

    /**
     * Cuts the localized text to at most length characters. Shorter text is returned as is.
     */
    private String getLocalizedString(String key, int length) {
        String k = getLocalizedString(key);
        if (k.length() > length) {
            return k.substring(0, length);
        }
        return k;
    }

    private void loadVatFromFM() throws Exception {
        // Cleared first, so a rate removed from fm does not keep its old coefficient.
        vatTable.clear();
        for(int i=0;i<5;i++) {
            vatTableKoef[i] = null;
            vatTableVat[i] = null;
        }
        if (fm.getVatA() != null) {
            vatTable.put(fm.getVatA(), "A");
            Number n = new Number(fm.getVatA());
            // Converts a rate to the tax share of a gross price, rate / (rate + 100). For 20 this
            // gives 20/120 ≈ 0.1667, so 12.00 gross holds 2.00 tax.
            n = n.divide( n.add(Number.HUNDRED) );//pomer dane voci cene vratane DPH
            vatTableKoef[0] = n;
            vatTableVat[0] = new Number(fm.getVatA());
        }
        if (fm.getVatB() != null) {
            vatTable.put(fm.getVatB(), "B");
            Number n = new Number(fm.getVatB());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[1] = n;
            vatTableVat[1] = new Number(fm.getVatB());
        }
        if (fm.getVatC() != null) {
            vatTable.put(fm.getVatC(), "C");
            Number n = new Number(fm.getVatC());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[2] = n;
            vatTableVat[2] = new Number(fm.getVatC());
        }
        if (fm.getVatD() != null) {
            vatTable.put(fm.getVatD(), "D");
            Number n = new Number(fm.getVatD());
            n = n.divide(n.add(Number.HUNDRED) );
            vatTableKoef[3] = n;
            vatTableVat[3] = new Number(fm.getVatD());
        }
        if (fm.getVatE() != null) {
            vatTable.put(fm.getVatE(), "E");
            Number n = new Number(fm.getVatE());
            n = n.divide( n.add(Number.HUNDRED) );
            vatTableKoef[4] = n;
            vatTableVat[4] = new Number(fm.getVatE());
        }
    }

    private Number[] vahaX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] spoluX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] spoluZaokX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] zakladDaneX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] danX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};

    /**
     * Spreads the difference between totalPrice and the per-rate gross totals in spoluX across the
     * rates, and fills spoluZaokX, danX and zakladDaneX. Indexes 0-4 match rates A-E. Returns the
     * unsplit difference.
     */
    private Number calculateVat(Number totalPrice) {
        boolean[] max = new boolean[]{false, false, false, false, false}; //vdaka tomuto oznacim sadzby pre takticke zaokruhlenie
        int last = -1;
        Number maxVat = Number.ZERO;
        int maxVatPosition = -1;

        Number sum = Number.ZERO;
        Number tp = Number.ZERO;

        for(int i=0;i<5;i++) {
            // Rounding is shared only by rates that are set, nonzero, and have a nonzero gross. A
            // 0 % rate never absorbs rounding.
            if (vatTableVat[i] != null && vatTableVat[i].compareTo(Number.ZERO) != 0 && spoluX[i].compareTo(Number.ZERO) != 0) {
                last = i;
                max[i] = true;
                sum = sum.add(spoluX[i]);
            }
            tp = tp.add(spoluX[i]);
            // The highest rate is taken from all configured rates, whether or not they had sales.
            if (vatTableVat[i] != null && vatTableVat[i].compareTo(maxVat) > 0) {
                maxVat = vatTableVat[i];
                maxVatPosition = i;
            }
        }

        // Positive when totalPrice is above the sum of the rates, negative when below.
        Number rounding = totalPrice.subtract(tp);
        Number roundingPrice = rounding;
        Number sumVah = Number.ZERO;
        Number sumRound = Number.ZERO;



        for(int i=0;i<5;i++) {
            zakladDaneX[i] = Number.ZERO;
            danX[i] = Number.ZERO;
            if (spoluX[i].compareTo(Number.ZERO) != 0) {
                spoluZaokX[i] = spoluX[i];
                danX[i] = spoluX[i].multiply(vatTableKoef[i]).round(2);
                if (max[i]) {
                    if (i < last) {
                        // Weight is this rate's share of the gross that takes rounding. For
                        // example, with 10.00 and 20.00 the weights are 1/3 and 2/3.
                        vahaX[i] = spoluX[i].divide(sum);
                        sumVah = sumVah.add(vahaX[i]);
                        Number r = vahaX[i].multiply(rounding).round(2);
                        sumRound = sumRound.add(r);
                        danX[i] = danX[i].add(r.multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add(r);
                    }
                    else {
                        // The last rate that takes rounding gets whatever is left instead of its
                        // own rounded share, so the shares always add up to the whole difference.
                        // For example, 0.05 split 1/3 and 2/3 gives 0.02 to the first rate and
                        // 0.03 to the last.
                        vahaX[i] = Number.ONE.subtract(sumVah);
                        danX[i] = danX[i].add(rounding.subtract(sumRound).multiply(vatTableKoef[i]).round(2));
                        spoluZaokX[i] = spoluZaokX[i].add( rounding.subtract(sumRound) );
                        // Zeroing this marks the difference as fully placed, so the fallback below
                        // is skipped.
                        rounding = Number.ZERO;
                    }
                }
                zakladDaneX[i] = spoluZaokX[i].subtract(danX[i]);
            }
            else {
                // A null marks a rate with no sales. printVatRecapitulation skips these rates.
                spoluZaokX[i] = null;
                zakladDaneX[i] = null;
            }
        }
        // Reached only when no rate took a share, for example when all sales fall under a 0 %
        // rate. The whole difference then goes to the highest configured rate, even if that rate
        // had no sales.
        if (rounding.compareTo(Number.ZERO) != 0) {
            if (spoluZaokX[maxVatPosition] == null) {
                spoluZaokX[maxVatPosition] = rounding;
            }
            else {
                spoluZaokX[maxVatPosition] = spoluZaokX[maxVatPosition].add(rounding);
            }
            // Tax here is computed again from the new total, not added to the earlier amount.
            danX[maxVatPosition] = spoluZaokX[maxVatPosition].multiply(vatTableKoef[maxVatPosition]).round(2);
        }
        return roundingPrice;
    }

    private void printVatRecapitulation() throws Exception {
        // Column widths 6/15/17 must match the data line below and the SUMME line.
        String format= "%1$-6s %2$15s %3$17s";//6 SATZ - 15 USEVE - 17 NETTO
        print( String.format(format, "SATZ", "USEVE", "NETTO") );

        format= "%1$-1s %2$2s %% %3$15s %4$17s";
        Number v = Number.ZERO;
        Number t = Number.ZERO;
        for(int i=0;i<5;i++) {
            if (spoluZaokX[i] != null) {
                // 65+i gives the letters A-E, matching the names stored in vatTable.
                print( String.format(format, (char)(65+i), vatTableVat[i].toString(0), danX[i].toString(2), spoluZaokX[i].toString(2) ) );
                v = v.add(danX[i]);
                t = t.add(spoluZaokX[i]);
            }
        }
        print( "            ----------------------------" );
        format= "%1$-6s %2$15s %3$17s";
        print( String.format(format, "SUMME", v.toString(2), t.toString(2)) );
    }


    protected void print(String data) throws Exception {
        print(data, true);
    }

    /**
     * Vytlaci string do fiskalnej jednotky
     * data - text na vytlacenie
     * journalIt - ci sa text ulozi aj do zurnalu
     */
    protected void print(String data, boolean journalIt) throws Exception {
        // With emulation on, output goes to a window and the serial port is never touched.
        if (setup.getBooleanProperty("PrinterEmulation", false)) {
            emulationFrame.addText(data);
            emulationFrame.addText("\n");
            emulationFrame.setVisible(true);
        }
        else {
            //Kontrola stavu tlaciarne
            serial.send(new byte[]{0x10, 0x04, 0x01});
            byte printerStatus = serial.read();
            if ((printerStatus & 0x08) == 8) {
                // offline
    /*
     Bit2 - cover open
     Bit3 - paper is being fed by the PAPER FEED button
     Bit5 - Printing stops due to paper end
     Bit6 - Error occurs
      */
                serial.send(new byte[]{0x10, 0x04, 0x02});
                byte offlineStatus = serial.read();
                if ((offlineStatus & 0x04) == 4) {
                    System.out.println("Cover is open");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x08) == 8) {
                    System.out.println("Paper is being fed by the PAPER FEED button");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x20) == 32) {
                    System.out.println("Printings stops due to paper end");
                    throw new PrinterException();
                }
                if ((offlineStatus & 0x40) == 64) {
                    System.out.println("Error occurs");
                    throw new PrinterException();
                }
            }

            // chybovy stav, odpoved sa nevyhodnocuje
            serial.send(new byte[]{0x10, 0x04, 0x03});
            serial.read();

            // stav papiera
            serial.send(new byte[]{0x10, 0x04, 0x04});
            byte paperStatus = serial.read();
            // Both bits 2 and 3 must be set to count as paper near end.
            if ((paperStatus & 0x0C) == 0x0C) {
                System.out.println("Paper near end");
                throw new PrinterException();
            }

            // Text is sent only after every status check passes. Any PrinterException leaves the
            // line unprinted and unjournaled.
            serial.send(data, getCodePage());
            serial.send("\n", getCodePage());
        }
        // Journaling runs in both emulation and serial mode.
        if (journalIt) {
            paragon.append(data);
            paragon.append("\n");
            // Each line is stored as its own JournalText. Trailing empty lines are dropped by
            // split, while paragon keeps the text as given.
            if (data.contains("\n")) {
                String[] d = data.split("\n");
                for (int i = 0; i < d.length; i++) {
                    JournalText jt = new JournalText();
                    jt.setText(d[i]);
                    jt.save();
                }
                return;
            }
            JournalText jt = new JournalText();
            jt.setText(data);
            jt.save();
        }
    }

    @Override
    public int getTrainingModeType() {
        return 1;
    }

    protected String getPort() {
        return setup.getProperty("CommunicationPort", "COM1");
    }

    protected int getBaudRate() {
        return setup.getIntProperty("BaudRate", 9600);
    }
    
    public void reinitFm(boolean fiscalized, ConfigBean bean, Map<Long, PaymentType> payments) {
        // The connection is closed and opened again so that the new configuration takes effect
        // before any records are read or saved.
        HibernateUtil.shutdown(); //prerusim aktualne spojenie pretoze zmenim nastavenie
        HibernateUtil.open("/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_at_hibernate_cfg.xml"); //znovu to nacitam
        Fm lastFm = Fm.getLastItem();
        Fm fm = new Fm();
        fm.setMainCurrency("EUR");
        fm.setEuro(true);
        fm.setConvertibleExchangeRate(null);
        fm.setDkp(bean.getDkp());
        fm.setHeader(bean.getHeader());
        // A rate that cannot be parsed is stored as null, which turns that rate letter off.
        try {
            fm.setVatA(Float.parseFloat(bean.getVatA()));
        }
        catch (NumberFormatException e) {
            fm.setVatA(null);
        }
        try {
            fm.setVatB(Float.parseFloat(bean.getVatB()));
        }
        catch (NumberFormatException e) {
            fm.setVatB(null);
        }
        try {
            fm.setVatC(Float.parseFloat(bean.getVatC()));
        }
        catch (NumberFormatException e) {
            fm.setVatC(null);
        }
        try {
            fm.setVatD(Float.parseFloat(bean.getVatD()));
        }
        catch (NumberFormatException e) {
            fm.setVatD(null);
        }
        try {
            fm.setVatE(Float.parseFloat(bean.getVatE()));
        }
        catch (NumberFormatException e) {
            fm.setVatE(null);
        }

        // A fiscalized unit starts at state 1 with fresh counters. Otherwise the state, totals and
        // Z1/Z2 counters carry over from the last record, so one must exist.
        fm.setFmState(1);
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

        // Payment types 1-4 and 16 are created if missing and added to the caller's map, so the
        // map holds all five afterwards.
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
        pt = payments.get(16L);
        if (pt == null) {
            pt = new PaymentType();
            pt.setId(16L);
            payments.put(pt.getId(), pt);
        }
        pt.setOverPay(bean.isPayment16Overpay());
        pt.setSmallestCoin(bean.getPayment16SmallestCoin());
        pt.save();
    }

    @Override
    public long confirmNote() throws Exception {
        return 0;
    }

    @Override
    public boolean searchFM() throws Exception {
        throw new Exception("Unsupported operation");
    }

    @Override
    public String getSerialNumber() throws Exception {
        throw new Exception("Unsupported operation");
    }

    @Override
    public String getLocalizedText(String code) {
        //vrati text pre dany kod, pre nezname kody null
        if (code.equals("FM.table")) {
            // FM.table is the only code with a text. Any other code returns null.
            return "TISUA";
        }
        return null;
    }
}
