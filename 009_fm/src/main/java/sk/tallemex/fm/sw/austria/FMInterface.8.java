package sk.tallemex.fm.sw.austria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

/**
 * Software fiscal machine for the Austrian variant: opening and printing receipts,
 * item sales, returns, voids, discounts and subtotals, plus setup and shutdown.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    /**
     * The smallest step totals are rounded to in getRoundedTotalPrice.
     */
    public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);

    protected Properties setup = new Properties();

    /**
     * Maps a VAT rate, keyed as a float, to the letter printed beside each line.
     */
    private Map<Float, String> vatTable = new HashMap<Float, String>();
    private StringBuilder paragon = new StringBuilder();

    /**
     * Total width 20 + 5 + 11 = 36 characters.
     */
    private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";

    private String itemFormatLong;
    private String itemFormatShort;

    protected FileOutputStream fosElj = null;
    protected SerialDriver serial;
    protected Fm fm = null;
    protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();

    /**
     * Per-VAT totals of the open receipt, in the order VAT A, B, C, D, E of fm.
     */
    private sk.tallemex.math.Number[] spoluX = {sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO};

    /**
     * xGt1 grows only with sales. xGt2 takes sales and discounts less returns and voids. xGt3
     * takes discounts less returns and voids.
     */
    private sk.tallemex.math.Number xGt1 = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number xGt2 = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number xGt3 = sk.tallemex.math.Number.ZERO;
    /**
     * The running total of the open receipt, printed by subtotal and fed to calculateVat.
     */
    private sk.tallemex.math.Number totalPriceX = sk.tallemex.math.Number.ZERO;

    private int xVoidCounter = 0;
    private sk.tallemex.math.Number xVoidAmount = sk.tallemex.math.Number.ZERO;
    private int xReturnCounter = 0;
    private sk.tallemex.math.Number xReturnAmount = sk.tallemex.math.Number.ZERO;
    private int xDiscountCounter = 0;
    private sk.tallemex.math.Number xDiscountAmount = sk.tallemex.math.Number.ZERO;
    private int xAdditionCounter = 0;
    private sk.tallemex.math.Number xAdditionAmount = sk.tallemex.math.Number.ZERO;

    protected String referent = null;
    protected Customer customer = null;


    @Override
    public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header, Customer customer)
            throws Exception {
        try {
            // A receipt may be opened only from FM state 2. Any other state returns 52 and changes
            // nothing.
            if (fm.getFmState() != 2) {
                return 52L;
            }

		/*
		 SW FM nepodporuje vratenie majetku
		 */
            if (refundAsset) {
                return -10300L;
            }

            // Vzniká doklad povyšuj FM stav
            fm.setFmState(4);

            this.customer = customer;
            this.referent = referent;

            fm.save();

            //vytvor blok
            Paragon journal = new Paragon();
            journal.setActionType(1);
            // The new receipt number is one above the receipt count kept for the current Z1
            // period, e.g. a count of 17 gives 18.
            journal.setParagonNumber(fm.getZ1ParagonCount()+1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // Both the stored header and the caller's header are split on newlines, so each line
            // is printed separately.
            String[] line = fm.getHeader().split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            line = header.split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            // hlavicka
            print("");

            if (customer != null) {
                if (customer.getRegNumber() != null) {
                    print(customer.getRegNumber());
                }
                if (customer.getName() != null) {
                    print(customer.getName());
                }
                if (customer.getAddress1() != null) {
                    print(customer.getAddress1());
                }
                if (customer.getAddress2() != null) {
                    print(customer.getAddress2());
                }
                if (customer.getCity() != null) {
                    print(customer.getCity());
                }
                if (customer.getPostalCode() != null) {
                    print(customer.getPostalCode());
                }
                print("");
            }

            if (fm.isTraining()) {
                print("*** " + getLocalizedString("paragon.training") + " ***");
            }
            print("WARE NAME");
            print("EINH.PREIS  ANZAHL        SUMME     MWST");
            print("----------------------------------------");

            // The X accumulators are reset here, so every total below covers only this receipt.
            clearXTax();
        } catch (PrinterException ex) {
            return 48L;
        }

        // OK
        return 0L;
    }


    @Override
    public long openShuffle(int shuffleNumber) throws Exception {
        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            // Only drawers 1 and 2 are handled. Any other number sends nothing and still returns
            // 0, as does printer emulation.
            if (shuffleNumber == 1) {
                serial.send(new byte[]{0x1b, 0x70, '0', '7', 'y'});
            }
            if (shuffleNumber == 2) {
                serial.send(new byte[]{0x1b, 0x70, '1', '7', 'y'});
            }
        }

        return 0L;
    }

    @Override
    public long printNoFMText(String text) throws Exception {
        try {
            //Vypís texto pokial je zacaty negrafický doklad
            if (fm.getFmState() != 4) {
                return 52L;
            }

            print(text);

            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long printPullPaper(long rowCount) throws Exception {
        //Vypis riadkov papiera
        try {
            // No FM state is checked here. A row count of zero or less prints nothing.
            for (int i = 0; i < rowCount; i++) {
                print("");
            }
            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
        try {
            // A reprint is allowed only in state 1 or 2, never while a receipt is open (state 4).
            if (fm.getFmState() != 1 && fm.getFmState() != 2) {
                return 52L;
            }

            List<String> paragon = Paragon.getParagon(date, paragonNumber);

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                // The banner goes before the first line, then before indices 4, 9, 14 and so on,
                // and once more at the end. A 10-line receipt gets banners before lines 0, 4 and 9
                // and after line 9.
                if (i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            cutParagon(true);

            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long repeatedPrint() throws Exception {
        // Opakovany tlac posledneho dokladu
        return repeatedPrintLastParagon();
    }

    @Override
    public long testFM() throws Exception {
        // In printer emulation no status is queried and the printer always counts as ready.
        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            byte status;

            // Status information 1
            serial.send(new byte[]{0x10, 0x04, 0x01});
            status = serial.read();
            if ((status & 0x08) == 0x08) {
                // Status information 2
                serial.send(new byte[]{0x10, 0x04, 0x02});
                status = serial.read();
                // Any one of bits 0x04, 0x08, 0x20 or 0x40 in status 2 reports the printer as
                // failed (48).
                if ((status & 0x04) == 0x04) {
                    return 48L;
                }
                if ((status & 0x08) == 0x08) {
                    return 48L;
                }
                if ((status & 0x20) == 0x20) {
                    return 48L;
                }
                if ((status & 0x40) == 0x40) {
                    return 48L;
                }
            }

            // Status information 3
            serial.send(new byte[]{0x10, 0x04, 0x03});
            status = serial.read();

            // Status information 4
            serial.send(new byte[]{0x10, 0x04, 0x04});
            status = serial.read();
            // Paper sensors = 0b00001100
            if ((status & 0x0C) == 0x0C) {
                return 48L;
            }
        }
        return 0L;
    }

    @Override
    public long unloadFM() throws Exception {
        System.out.println("unload all FM libraries");

        // The port is closed only when it was opened, i.e. without emulation and with a non-null
        // driver.
        if (!setup.getBooleanProperty("PrinterEmulation", false) && serial != null) {
            serial.closePort();
        }

        if (fosElj != null) {
            // The journal stream is flushed before closing, and Hibernate is shut down last, after
            // all output is finished.
            fosElj.flush();
            fosElj.close();
        }

        HibernateUtil.shutdown();

        return 0L;
    }

    @Override
    public boolean runSetup() {
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);

        String comPort = setup.getProperty("CommunicationPort", "COM1");
        // The port is stored as "COM" plus a number, e.g. "COM3" gives 3. A value without a
        // numeric part after the first three characters throws NumberFormatException.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        cc.setOnlyEmulation(false);

        // Returns true only when the dialog is confirmed and the file is written. A write error is
        // shown to the user and gives false.
        if (cc.runDialog()) {

            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", cc.getBaudRate() + "");
            setup.setProperty("PrinterEmulation", cc.isPrinterEmulation() + "");
            try {
                setup.storeToXML(new FileOutputStream("configuration" + File.separator + "fm_sw_at.config"), "");
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                MsgUtils.error(ex.getMessage());
            }
        }

        return false;
    }

    @Override
    public void loadSetup() {
        // The defaults are set before loading. When the file cannot be opened, the exception is
        // ignored and these values stay.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");

        try {
            setup.loadFromXML(new FileInputStream("configuration" + File.separator + "fm_sw_at.config"));
        } catch (Exception ex) {
        }
    }


    @Override
    public String description() {
        return "SW FM AT";
    }


    @Override
    public sk.tallemex.math.Number getRoundedTotalPrice(sk.tallemex.math.Number totalPrice) {
        //round to the nearest coins
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    @Override
    public int getPaymentsTypeCount() {
        return 5;
    }

    @Override
    public long getLastDailyClosureNumber() throws Exception {
        return fm.getZ1ClosureCount();
    }

    @Override
    public long getLastMonthlyClosureNumber() throws Exception {
        return fm.getZ1ParagonCount();
    }

    @Override
    public long getOkStatus() {
        return 0L;
    }

    @Override
    public long isFMReady() throws Exception {
        return 0L;
    }

    @Override
    public void setLocale(Locale locale) {
        try {
            // The passed locale is replaced. The bundle is always requested for "cs", and "sk" is
            // used only if that lookup throws.
            locale = new Locale("cs");
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
        } catch (Exception ex) {
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
        // NEPODPOROVANE
        return false;
    }

    @Override
    public long repeatedPrintLastParagon() throws Exception {
        try {
            if (fm.getFmState() != 1 && fm.getFmState() != 2) {
                return 52L;
            }

            List<String> paragon = Paragon.getLastParagon();

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if (i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            cutParagon(true);

            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long setDate(Date date) throws Exception {
        return 0L;
    }

    @Override
    public long itemDiscount(String text, sk.tallemex.math.Number discount, sk.tallemex.math.Number vat) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            // VAT rates are matched as floats, so a rate must equal a vatTable key exactly as a
            // float. An unknown rate throws instead of returning a code, and it is not turned into
            // 48.
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            // nazov polozky
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }

            print(String.format(discountFormatSetting, text, discount.toString(2), vatChar));


            // Each amount goes to the spoluX slot whose position matches VAT A to E. A rate found
            // in vatTable but equal to none of A to E reaches no slot, though it still changes the
            // totals below.
            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].add(discount);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].add(discount);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].add(discount);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].add(discount);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].add(discount);
            }
            // A negative value counts as a discount and adds its absolute amount, e.g. -1.50 adds
            // 1.50 to xDiscountAmount. Zero or positive counts as an addition.
            if (discount.compareTo(sk.tallemex.math.Number.ZERO) < 0) { //discount
                xDiscountCounter++;
                xDiscountAmount = xDiscountAmount.add(discount.negate());
            } else { //addition
                xAdditionCounter++;
                xAdditionAmount = xAdditionAmount.add(discount);
            }

            // Discounts and additions change xGt2 and xGt3 but not xGt1, which only sales
            // increase.
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);

            totalPriceX = totalPriceX.add(discount);

            // The VAT is recomputed from the full running total after every line, not from this
            // line alone.
            calculateVat(totalPriceX);

            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long itemReturn(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            // The amount and total are negated for printing only, e.g. amount 2 prints as -2.000.
            // The accumulators below still use the positive totalPrice.
            BigDecimal amountNumber = amount.negate().getBigDecimal();

            // Short values are padded for display, e.g. unit price 5 becomes 5.00 and amount 2
            // becomes 2.000. Longer scales are left as they are, so weighed goods keep their
            // precision.
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            // The line formats read these values by position: 1 code, 2 name, 3 stock price, 4
            // unit price, 5 amount, 6 total, 7 VAT letter, 8 unit.
            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.negate().getBigDecimal(), vatChar, unit
            };

            // The short format is used only for a name of at most 20 characters and an amount of
            // exactly 1. The check uses the amount before negation.
            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            xReturnCounter++;
            // The return amount accumulates as a positive value while the receipt totals are
            // reduced by it.
            xReturnAmount = xReturnAmount.add(totalPrice);

            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);

            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return 0L;

        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long containerReturn(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        // Container returns are recorded exactly like item returns, including the return counter.
        return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);
    }

    @Override
    public long itemSale(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.getBigDecimal();

            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.getBigDecimal(), vatChar, unit
            };

            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].add(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].add(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].add(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].add(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].add(totalPrice);
            }

            // Sales are the only operation that increases xGt1. They leave xGt3 unchanged.
            xGt1 = xGt1.add(totalPrice);
            xGt2 = xGt2.add(totalPrice);

            totalPriceX = totalPriceX.add(totalPrice);

            calculateVat(totalPriceX);

            return 0L;

        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long itemVoid(String commodityCode, String commodityName, sk.tallemex.math.Number stockPrice, sk.tallemex.math.Number unitPrice, sk.tallemex.math.Number amount, sk.tallemex.math.Number totalPrice, sk.tallemex.math.Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
            }
            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.negate().getBigDecimal();

            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // Zobrazit s viac desatinnymi miestami - umoznuje pracu aj s vahovymi tovarmi
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[]{
                    commodityCode, commodityName, stockPrice.getBigDecimal(), unitPriceNumber.toString(), amountNumber.toString(), totalPrice.negate().getBigDecimal(), vatChar, unit
            };

            if (commodityName.length() <= 20 && amount.compareTo(sk.tallemex.math.Number.ONE) == 0) {
                print(String.format(itemFormatShort, args));
            } else {
                print(String.format(itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) { //first vat
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) { //second vat
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) { //third vat
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) { //fourth vat
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) { //fifth vat
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            xVoidCounter++;
            // Voids are counted separately from returns but reduce xGt2, xGt3 and the receipt
            // total in the same way.
            xVoidAmount = xVoidAmount.add(totalPrice);

            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);

            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return 0L;

        } catch (PrinterException ex) {
            return 48L;
        }
    }

    @Override
    public long subtotal(String description, sk.tallemex.math.Number subtotal, int type) throws Exception {
        try {
            //Tlac medzisuctu dokladu
            if (fm.getFmState() != 4) {
                return 52L;
            }

            // The printed amount is totalPriceX, the total accumulated by this instance for the
            // open receipt. The label is padded and cut to 20 characters, followed by 5 spaces and
            // the amount right-aligned in 11.
            print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));


            return 0L;
        } catch (PrinterException ex) {
            return 48L;
        }
    }

}
