package sk.tallemex.fm.sw.sk.experimental;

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
import sk.tallemex.fm.sw.dao.Closure2;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.math.Number;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

// This file shows one section of a larger class that drives a fiscal machine. This section
// covers receipt opening, printing of repeated and last paragons, setup loading and saving,
// and the recording of sales, returns, voids, discounts and VAT totals.
// Members used here but declared elsewhere in the class:
//   private void cutParagon(boolean journalIt) throws Exception
//   private void clearXTax()
//   private String getLocalizedString(String key)
//   private sk.tallemex.math.Number calculateVat(sk.tallemex.math.Number totalPrice)
//   private void print(String data) throws Exception
//   private void sendToPrinter()
//   protected String getConfigurationFileName()
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
    public static final Number ROUNDED_COIN = new Number(0.01);
    protected Properties setup = new Properties();

    /**
     * Keys are float values, so every lookup must go through floatValue() to match.
     */
    private Map<Float, String> vatTable = new HashMap<Float, String>(); // VAT rate -> VAT character
    private StringBuilder paragon = new StringBuilder();
    /**
     * Column widths 24 + 1 + 11 + 1 + 3 give 40 characters, the width of the dash rule printed
     * under the column headers.
     */
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
    private String itemFormatLong;
    private String itemFormatShort;
    protected FileOutputStream fosElj = null;

    protected Fm fm = null;
    protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
    /**
     * Indexes 0 to 4 hold running amounts for the rates returned by fm.getVatA() to fm.getVatE(),
     * in that order.
     */
    private Number[] spoluX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number xGt1 = Number.ZERO;
    private Number xGt2 = Number.ZERO;
    private Number xGt3 = Number.ZERO;
    private Number totalPriceX = Number.ZERO;
    private int xVoidCounter = 0;
    private Number xVoidAmount = Number.ZERO;
    private int xReturnCounter = 0;
    private Number xReturnAmount = Number.ZERO;
    private int xDiscountCounter = 0;
    private Number xDiscountAmount = Number.ZERO;
    private int xAdditionCounter = 0;
    private Number xAdditionAmount = Number.ZERO;

    @Override
    public long monthlyClosureCopy() throws Exception {
        try {
            // Allowed only in states 1 and 2; while a receipt is open (state 4) it returns 52.
            if ((fm.getFmState() != 1)
                    && (fm.getFmState() != 2)) {
                return 52L;
            }

            List<String> closure = Closure2.getLastClosure();
            print("!!! " + getLocalizedString("report.repeated_print") +
                    " !!!");
            for (int i = 0; i < closure.size(); i++) {
                // A banner goes before every fifth line (indexes 4, 9, 14, ...) as well as at the
                // top and bottom.
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("report.repeated_print") +
                            " !!!");
                }
                print(closure.get(i));
            }
            print("!!! " + getLocalizedString("report.repeated_print") +
                    " !!!");
            cutParagon(true);

            return 0L;

        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long openParagon(boolean training, boolean refundAsset,
            long receiptNumber, String referent,
            String pos, String header, Customer customer) throws Exception {
        try {
            if (fm.getFmState() != 2) {
                return 52L;
            }

            // Checked after the state test and before any change, so a refund request leaves the
            // state and the journal untouched.
            if (refundAsset) {
                return -10300L;
            }

            // State 4 is the only state that itemSale, itemReturn, itemVoid, itemDiscount and
            // printNoFMText accept. It is saved before anything prints, so a PrinterException
            // below returns 48 with the state already 4.
            fm.setFmState(4);
            fm.save();

            // create journal paragon
            Paragon journal = new Paragon();
            journal
                    .setActionType(1);
            // One past the stored count, which is not raised here. For example, a count of 41
            // gives paragon number 42.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            // split drops trailing empty strings, so "A\nB\n" prints two lines; an empty header
            // prints one blank line.
            String[] line = fm.getHeader().split("\n");
            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            line = header.split("\n");

            for (int i = 0; i < line.length; i++) {
                print(line[i]);
            }
            print("");
            // Only non-null fields print; the blank separator line prints whenever a customer is
            // given.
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
                print("*** " + getLocalizedString("paragon.training") +
                        " ***");
            }
            print(getLocalizedString("paragon.column_header_1"));
            print(getLocalizedString("paragon.column_header_2"));
            print("----------------------------------------");

            // Reached only after the whole header has printed; a PrinterException above skips it.
            clearXTax();
            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long openShuffle(int shuffleNumber) throws Exception {

        return 0L;
    }

    /**
     * Prints non-FM text while a paragon is open.
     *
     * @param text               Non-FM text
     * @return Operation success
     * @throws Exception FM Driver reported error
     */
    @Override
    public long printNoFMText(String text)
            throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            print(text);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long printPullPaper(long rowCount) throws Exception {
        try {
            // Zero or negative counts print nothing. There is no state check, so this works
            // outside a receipt.
            for (int i = 0; i < rowCount; i++) {
                print("");
            }
            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long repeatedPrint(java.util.Date date, Long paragonNumber,
            String serialNumber) throws Exception {
        try {
            if ((fm.getFmState() != 1)
                    && (fm.getFmState() != 2)) {
                return 52L;
            }

            List<String> paragon = Paragon.getParagon(date, paragonNumber);
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") +
                            " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            cutParagon(true);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long repeatedPrint() throws Exception {
        return repeatedPrintLastParagon();
    }

    @Override
    public long testFM() throws Exception {
        return 0;
    }

    @Override
    public long unloadFM() throws Exception {
        System.out.println("unload all FM libraries");
        // Pending output is sent before the journal stream is flushed and closed and before
        // HibernateUtil.shutdown().
        sendToPrinter();
        if (fosElj != null) {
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

        // Expects the "COM" prefix, so "COM3" gives 3; any other form throws NumberFormatException
        // out of runSetup.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        // Always passed as true, whatever the stored settings say.
        cc.setOnlyEmulation(true);
        // Settings are stored only when the dialog is accepted, and true is returned only if the
        // file write also succeeds.
        if (cc.runDialog()) {
            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", cc.getBaudRate() + "");
            setup.setProperty("PrinterEmulation", cc.isPrinterEmulation() + "");

            try {
                setup.storeToXML(new FileOutputStream("configuration" +
                        File.separator + getConfigurationFileName()), "");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            }
        }

        return false;
    }

    @Override
    public void loadSetup() {
        // set default configuration.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");
        // overwrite it by config file

        try {
            // Values in the file replace the defaults above; keys absent from the file keep their
            // defaults.
            setup.loadFromXML(new FileInputStream("configuration" +
                    File.separator + getConfigurationFileName()));
        } catch (Exception e) {
            // missing or unreadable config file: defaults stay
        }

        // Forced to true after the file is read, so a stored "false" never takes effect here;
        // runSetup still writes whatever the dialog returns.
        setup.setProperty("PrinterEmulation", "true");
    }

    @Override
    public String description() {
        return "SW FM SK";
    }

    @Override
    public Number getRoundedTotalPrice(Number totalPrice) {
        // Rounded to a multiple of ROUNDED_COIN (0.01).
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    /**
     * Return number of types of payments that used by this FM
     */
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
            // Falls back to the "sk" bundle when the requested one cannot be loaded; a failure
            // there propagates to the caller.
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
        } catch (Exception e) {
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
        }
    }

    /**
     * Does this FM support display of items for customer
     *
     * @return true if support is available, false otherwise
     */
    @Override
    public boolean isPosDisplaySupported() {
        return false;
    }

    @Override
    public long repeatedPrintLastParagon() throws Exception {
        try {
            if ((fm.getFmState() != 1)
                    && (fm.getFmState() != 2)) {
                return 52L;
            }
            List<String> paragon = Paragon.getLastParagon();
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            for (int i = 0; i < paragon.size(); i++) {
                if ((i % 5) == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") +
                            " !!!");
                }
                print(paragon.get(i));
            }
            print("!!! " + getLocalizedString("paragon.repeated_print") +
                    " !!!");
            cutParagon(true);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long setDate(Date date) throws Exception {
        return 0L;
    }

    /**
     * Discount to whole paragon or addition.
     *
     * @param text     Discount or addition description
     * @param discount Value of discount or addition. Negative value means discount and positive means
     *                 addition.
     * @param vat      VAT
     * @return Operation success
     * @throws Exception FM driver reported error
     */
    @Override
    public long itemDiscount(String text, Number discount, Number vat)
            throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            // The lookup converts the rate to a Float key, so 20 and 20.00 both match a 20.0f
            // entry. A missing rate throws rather than returning a code; only PrinterException is
            // mapped to 48.
            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());
            // Cut to the 24-character first column of discountFormatSetting; shorter text is
            // left-justified and padded.
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }
            print(String.format(this.discountFormatSetting, text,
                    discount.toString(2), vatChar));
            // add to spoluX if VAT is equals to VAT[A-E]
            if (fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].add(discount);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].add(discount);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].add(discount);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].add(discount);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].add(discount);
            }

            // A zero value falls into the addition branch. Discounts are stored as positive
            // amounts: a value of -1.50 adds 1.50 to xDiscountAmount.
            if (discount.compareTo(Number.ZERO) < 0) {
                xDiscountCounter++;
                xDiscountAmount = xDiscountAmount.add(discount.negate());
            } else {
                xAdditionCounter++;
                xAdditionAmount = xAdditionAmount.add(discount);
            }

            // Discounts and additions feed xGt2 and xGt3 but never xGt1. Sales feed xGt1 and xGt2,
            // while returns and voids subtract from xGt2 and xGt3.
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);
            totalPriceX = totalPriceX.add(discount);

            // Recomputed from the running receipt total after every change; the result is not used
            // here.
            calculateVat(totalPriceX);

            return 0L;

        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long itemReturn(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice, Number amount,
            Number totalPrice, Number vat,
            String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());
            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            // The quantity and total print as negative values, while the totals below subtract the
            // positive totalPrice.
            BigDecimal amountNumber = amount.negate().getBigDecimal();
            // This only pads and never cuts. A unit price of 5 prints as "5.00" and a returned
            // amount of 2 as "-2.000", while 1.2345 keeps its four decimals.
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }
            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.negate().getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            // The short layout is used only for names of at most 20 characters with a quantity of
            // exactly 1. For returns and voids this tests the amount before it is negated.
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }
            xReturnCounter++;
            // Counted as a positive amount. containerReturn also ends up here, so container
            // returns share these counters.
            xReturnAmount = xReturnAmount.add(totalPrice);
            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);
            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long containerReturn(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice,
            Number amount,
            Number totalPrice,
            Number vat,
            String unit) throws Exception {
        // Delegates fully, so container returns print and count exactly like item returns.
        return itemReturn(commodityCode, commodityName, stockPrice, unitPrice,
                amount, totalPrice, vat,
                unit);
    }

    @Override
    public long itemSale(String commodityCode, String commodityName,
            Number stockPrice,
            Number unitPrice, Number amount,
            Number totalPrice, Number vat,
            String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(
                        getLocalizedString("errorMessage.vat_not_defined") +
                                " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.getBigDecimal();
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].add(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].add(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].add(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].add(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].add(totalPrice);
            }
            // Sales leave xGt3 unchanged.
            xGt1 = xGt1.add(totalPrice);
            xGt2 = xGt2.add(totalPrice);
            totalPriceX = totalPriceX.add(totalPrice);

            calculateVat(totalPriceX);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }

    /**
     * Printout of canceled item.
     *
     * @param commodityCode Commodity code
     * @param commodityName Name of canceled item
     * @param stockPrice    Price according goods catalog
     * @param unitPrice     Unite price of item (totalPrice = amount * unitPrice)
     * @param amount        Amount(quantity) of item
     * @param totalPrice    Total price (totalPrice = amount * unitPrice)
     * @param vat           VAT in percents (20% --&gt; 20.00, 0% --&gt; 0.00, etc.)
     * @return Operation success
     * @throws Exception Exception is thrown when error occurs
     */
    @Override
    public long itemVoid(String commodityCode, String commodityName,
            Number stockPrice, Number unitPrice,
            Number amount,
            Number totalPrice, Number vat, String unit) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }

            if (!vatTable.containsKey(vat.floatValue())) {
                throw new Exception(this.getString("errorMessage.vat_not_defined") +
                        " [" + vat + "]");
            }

            String vatChar = vatTable.get(vat.floatValue());

            BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
            BigDecimal amountNumber = amount.negate().getBigDecimal();
            if (unitPriceNumber.scale() < 2) {
                unitPriceNumber = unitPriceNumber.setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            }
            if (amountNumber.scale() < 3) {
                amountNumber = amountNumber.setScale(3,
                        BigDecimal.ROUND_HALF_UP);
            }

            Object[] args = new Object[8];
            args[0] = commodityCode;
            args[1] = commodityName;
            args[2] = stockPrice.getBigDecimal();
            args[3] = unitPriceNumber.toString();
            args[4] = amountNumber.toString();
            args[5] = totalPrice.negate().getBigDecimal();
            args[6] = vatChar;
            args[7] = unit;
            if ((commodityName.length() <= 20) &&
                    (amount.compareTo(Number.ONE) == 0)) {
                print(String.format(this.itemFormatShort, args));
            } else {
                print(String.format(this.itemFormatLong, args));
            }

            if (fm.getVatA().floatValue() == vat.floatValue()) {
                spoluX[0] = spoluX[0].subtract(totalPrice);
            } else if (fm.getVatB().floatValue() == vat.floatValue()) {
                spoluX[1] = spoluX[1].subtract(totalPrice);
            } else if (fm.getVatC().floatValue() == vat.floatValue()) {
                spoluX[2] = spoluX[2].subtract(totalPrice);
            } else if (fm.getVatD().floatValue() == vat.floatValue()) {
                spoluX[3] = spoluX[3].subtract(totalPrice);
            } else if (fm.getVatE().floatValue() == vat.floatValue()) {
                spoluX[4] = spoluX[4].subtract(totalPrice);
            }

            xVoidCounter++;
            xVoidAmount = xVoidAmount.add(totalPrice);
            xGt2 = xGt2.subtract(totalPrice);
            xGt3 = xGt3.subtract(totalPrice);
            totalPriceX = totalPriceX.subtract(totalPrice);

            calculateVat(totalPriceX);

            return 0L;
        } catch (PrinterException e) {
            return 48L;
        }
    }
}
