/*
 * Drives a serial-attached FM receipt printer by sending text lines and escape commands through a
 * SerialDriver and reading its status block back. loadSetup fills the setup properties and the
 * VAT-rate-to-slot table, and initFM opens the port and takes a first status reading; both should
 * run before any printing call. A receipt runs openParagon, then item, discount and subtotal calls
 * that keep a running total, then closeParagon, which sends that total and the payments. readInfo
 * re-reads the printer's counters, cash flows and clock after closings, and closeParagon and
 * monthlyClosure compare a counter before and after to decide success. Most commands first sleep
 * for the configured wait so the printer is not sent commands too quickly.
 */
package sk.tallemex.fm.varos.fm3000;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.varos.fm3000.ui.SetupController;
import sk.tallemex.math.Number;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.Properties;
import sk.tallemex.utils.TextUtils;

public class FMInterface extends sk.tallemex.fm.FMInterface {
    /**
     * Base name of the ResourceBundle loaded by setLocale.
     */
    public static final String LOCALE_FILE_NAME = "fm_varos_fm3000";
    /**
     * Name of the XML file, under the relative "configuration" directory, that loadSetup reads and
     * runSetup writes.
     */
    public static final String CONFIGURATION_FILE_NAME = "fm_varos_fm3000.config";
    /**
     * Default rounding step for getRoundedTotalPrice when SMALLEST_FM_COIN is not set.
     */
    public static final Number ROUNDED_COIN = new Number(0.01); // 1 halier
    public static final String USB_FM = "UsbFm";
    public static final String COMM_PORT = "CommunicationPort";
    public static final String BAUD_RATE = "BaudRate";
    public static final String PRINT_PAYMENTS_OVER_FM = "PrintPaymentsOverFM";
    public static final String WAIT_BEFORE_NEXT_COMMAND = "WaitBeforeNextCommand";
    public static final String PRINT_COMMODITY_CODE = "PrintCommodityCode";
    public static final String SMALLEST_FM_COIN = "SmallestFmCoin";
    
    /**
     * Property keys for the five VAT slots; a key's index is the slot index stored in vatTable and
     * used to pick an entry from POSITIVE_SEQUENCE or NEGATIVE_SEQUENCE.
     */
    public static final String[] VAT = { "VATA", "VATB", "VATC", "VATD", "VATE" };
    /**
     * Default rate text for each VAT key at the same index, so by default rate 19 maps to slot 0
     * and rate 0 to slot 2.
     */
    public static final String[] DEFAULT_VAT = { "19",  "", "0", "", "" }; 
    
    /**
     * Escape sequences sent ahead of a positive line amount, indexed by VAT slot from vatTable.
     */
    public static final String[] POSITIVE_SEQUENCE = { "\u001B1", "\u001B2",
        "\u001B3", "\u001B7",
        "\u001B0" };
    
    /**
     * Escape sequences sent ahead of void, return and negative discount lines, indexed by the same
     * VAT slot as POSITIVE_SEQUENCE.
     */
    public static final String[] NEGATIVE_SEQUENCE = { "\u001B4", "\u001B5",
        "\u001B6", "\u001B8",
        "\u001B9" };
    
    public static final boolean DEFAULT_USB_FM = false;
    
    /**
     * Filled by the static block below from the operating system; used when COMM_PORT is missing
     * from setup.
     */
    public static String DEFAULT_COMM_PORT = "";
    static {
        if (OsDependencie.isLinux()) {
            DEFAULT_COMM_PORT = "/dev/ttyS0"; 
        } else {
            DEFAULT_COMM_PORT = "COM1";
        }
    }
    
    public static final int DEFAULT_BAUD_RATE = 9600;
    
    /** v miliseconds */
    public static final int DEFAULT_WAIT_BEFORE_NEXT_COMMAND = 300;      // po 300 milisekundach
    
    /** default value, ak tlacit platbu cez FM*/
    public static final boolean DEFAULT_PRINT_PAYMENTS_OVER_FM = true; 
    
    private static final boolean EXTENDED_MODE = false;
    
    /** fm ok*/
    private static final long FM_OK = 1; 
    
    /**
     * Returned by isFMReady when DSR does not come up during its polling window.
     */
    private static final long FM_NOT_READY = -9999;
    
    /**
     * Returned by closeParagon and monthlyClosure when the counter read back did not rise by
     * exactly one.
     */
    private static final long UNSPECIFIED_ERROR = -10000;
    
    /**
     * Returned by operations this printer does not support; getErrorMessage maps it to its own
     * message.
     */
    private static final long FM_NOT_SUPPORTED_OPERATION = -10001;
    
    /**
     * Charset name passed to every text send call.
     */
    private static final String CHARSETNAME = "none";
    
    /**
     * Created and opened by initFM and closed by unloadFM; every sending method needs initFM to
     * have run first.
     */
    private SerialDriver serial;
    
    /**
     * Counters parsed by readInfo from the printer's status reply; closeParagon and monthlyClosure
     * compare them before and after a command.
     */
    private int lastParagonNumber;
    private int lastDailyClosureNumber;
    private int lastMonthlyClosureNumber;
    private String idFm;
    private Date timeFm;
    /**
     * Per-slot and negative cash flow values parsed by readInfo.
     */
    private double cashFlowDPH1;
    private double cashFlowDPH2;
    private double cashFlowDPH3;
    private double cashFlowDPH4;
    private double cashFlowNegative;
    /**
     * VAT of the last sold, voided or returned item, which subtotalDiscount reuses as the
     * discount's VAT.
     */
    private Number lastVat = Number.ZERO;
    /**
     * Running receipt total: openParagon resets it to zero, sales and discounts add to it, voids
     * and returns subtract, and closeParagon sends it.
     */
    private Number total = Number.ZERO;
    
    /**
     * Configuration properties, first filled with defaults and then overlaid from the XML file by
     * loadSetup.
     */
    private Properties setup = new Properties();
    /**
     * Maps an integer VAT rate to its slot index 0..4; filled only by loadSetup, so until then
     * every item call throws vat_not_defined.
     */
    private Map<Integer, Integer> vatTable = new HashMap<Integer, Integer>();
    
    public FMInterface() {
    }
    
    /**
     * Training mode is rejected with an exception; otherwise nothing is sent and FM_OK is
     * returned.
     */
    public long OpenDay(boolean trainingMode) throws Exception {
        if (trainingMode) throw new Exception(getString("errorMessage.not_implemented"));
        return FM_OK;
    }

    /**
     * Sends up to three lines: the optional commodity code, the name, then a line of unit price,
     * quantity, the VAT slot's positive sequence and the line total. The VAT is checked against
     * vatTable first, so an unknown rate throws before anything reaches the printer.
     */
    public long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice,
            Number vat, String unit) throws Exception {
        if (!vatTable.containsKey(vat.intValue()))
            throw new Exception(messages.getString("errorMessage.vat_not_defined")+" ["+vat+"]");
        lastVat = vat;
        // Only scales below 2 are widened; a price like 5 becomes "5.00", while a value already at
        // scale 3 keeps all three decimals. The result is right-aligned in 10 characters.
        BigDecimal b = unitPrice.getBigDecimal();
        if (b.scale()<2) {
            b = b.setScale(2,BigDecimal.ROUND_HALF_UP);
        }
        String sp = String.format("%1$10s", b.toString());
        b = amount.getBigDecimal();
        // Quantity is widened to at least three decimals the same way, e.g. 1 becomes "1.000",
        // then padded to 10 characters.
        if (b.scale()<3) {
            b = b.setScale(3,BigDecimal.ROUND_HALF_UP);
        }
        String m = String.format("%1$10s", b.toString());
        
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // Twenty spaces are prepended and the last 14 characters kept, giving a right-aligned
        // 14-character field of rounded total plus currency code; text longer than 14 characters
        // loses its leading part.
        String c = "                    " + totalPrice.round(2) + currencyCode;        
        c = c.substring(c.length()-14, c.length());
        // The commodity code line is sent unless PrintCommodityCode is set to false; openParagon
        // prints a matching header line under the same setting.
        if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
            serial.send(commodityCode+"\n", CHARSETNAME);
        }
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(commodityName+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // vatTable.get gives the slot index, which picks the escape sequence for this rate.
        serial.send(sp+m+"  "+POSITIVE_SEQUENCE[vatTable.get(vat.intValue())]+c+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // Adds the unrounded price, while the printed line shows the value rounded to two
        // decimals.
        total = total.add(totalPrice);
        return FM_OK;
    }

    /**
     * Same layout as itemSale, but with the slot's negative sequence followed by the marker "A", a
     * negated line total, and the price subtracted from the running total.
     */
    public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
            Number totalPrice, Number vat, String unit) throws Exception {
        if (!vatTable.containsKey(vat.intValue()))
            throw new Exception(messages.getString("errorMessage.vat_not_defined")+" ["+vat+"]");
        lastVat = vat;
        BigDecimal b = unitPrice.getBigDecimal();
        if (b.scale()<2) {
            b = b.setScale(2,BigDecimal.ROUND_HALF_UP);
        }
        String sp = String.format("%1$10s", b.toString());
        b = amount.getBigDecimal();
        if (b.scale()<3) {
            b = b.setScale(3,BigDecimal.ROUND_HALF_UP);
        }
        String m = String.format("%1$10s", b.toString());
        // Marker sent after the negative sequence; itemReturn sends "C" in the same place.
        String detailNegative = "A";
        String c = "                    " + totalPrice.round(2).negate() + currencyCode;
        c = c.substring(c.length()-14, c.length());
        if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
            serial.send(commodityCode+"\n", CHARSETNAME);
        }
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(commodityName+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // Unit price and quantity are sent as given; only the line total is negated.
        serial.send(sp+m+"  "+NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())]+detailNegative+c+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        total = total.subtract(totalPrice); 
        return FM_OK;
    }

    /**
     * Same as itemVoid except for the "C" marker after the negative sequence.
     */
    public long itemReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
            Number totalPrice, Number vat, String unit) throws Exception {
        if (!vatTable.containsKey(vat.intValue()))
            throw new Exception(messages.getString("errorMessage.vat_not_defined")+" ["+vat+"]");
        lastVat = vat;
        BigDecimal b = unitPrice.getBigDecimal();
        if (b.scale()<2) {
            b = b.setScale(2,BigDecimal.ROUND_HALF_UP);
        }
        String sp = String.format("%1$10s", b.toString());
        b = amount.getBigDecimal();
        if (b.scale()<3) {
            b = b.setScale(3,BigDecimal.ROUND_HALF_UP);
        }
        String m = String.format("%1$10s", b.toString());
        String detailNegative = "C";
        String c = "                    " + totalPrice.round(2).negate() + currencyCode;        
        c = c.substring(c.length()-14, c.length());
        if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
            serial.send(commodityCode+"\n", CHARSETNAME);
        }
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(commodityName+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(sp+m+"  "+NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())]+detailNegative+c+"\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        total = total.subtract(totalPrice);
        return FM_OK;
    }

    /**
     * Container returns are printed and totalled exactly like item returns.
     */
    public long containerReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
            Number totalPrice, Number vat, String unit) throws Exception {
        return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);
    }

    /**
     * Sends one discount or surcharge line under the given VAT rate and adds the signed amount to
     * the running total, so a negative discount lowers it.
     */
    public long itemDiscount(String text, Number discount, Number vat) throws Exception {
        if (!vatTable.containsKey(vat.intValue()))
            throw new Exception(messages.getString("errorMessage.vat_not_defined")+" ["+vat+"]");
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // A negative amount is printed with the localized discount label, the negative sequence
        // and marker "B"; zero or positive uses the addition label and the positive sequence.
        if (discount.compareTo(Number.ZERO)<0) {
            serial.send(messages.getString("paragon.discount")+text+"    "+
                                NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())]+"B"+
                                "     "+discount.toString(2)+"\n", CHARSETNAME);
        } else {
            serial.send(messages.getString("paragon.addition")+text+"    "+
                            POSITIVE_SEQUENCE[vatTable.get(vat.intValue())]+"     "+
                            discount.toString(2)+"\n", CHARSETNAME);
        }
        total = total.add(discount);
        return FM_OK;
    }
    
    /**
     * Prints the given subtotal between two dashed lines as a 26-character description followed by
     * a 14-character right-aligned amount; nothing is sent that asks the printer to compute it.
     */
    public long subtotal(String description, Number subtotal, int type) throws Exception {
        // This local copy of the parameter hides the running-total field, so the printed value is
        // the caller's subtotal and the field is left unchanged.
        Number total = subtotal;
        printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        String c = "                    " + total.round(2) + currencyCode;
        c = c.substring(c.length()-14, c.length());
        // Pads with spaces and cuts to exactly 26 characters, so longer descriptions are
        // truncated.
        description = (description + "                                    ").substring(0, 26);
        serial.send(description + c + "\n", CHARSETNAME);
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        return FM_OK;
    }
    
    /**
     * Uses lastVat, so the discount goes under the VAT of the most recent item line; with no item
     * yet it is Number.ZERO, which works only if rate 0 is in vatTable.
     */
    public long subtotalDiscount(String text, Number discount) throws Exception {
        return itemDiscount(text, discount, lastVat);
    }

    /**
     * Sends the running total, the payment lines, an optional description and the footer, then
     * reads the status back to decide success.
     */
    public long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder errorText) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // The total is sent as the text of the unrounded running total.
        serial.send("\u001Bk"+total+"\n", CHARSETNAME);
        // With PrintPaymentsOverFM on (the default), each payment goes as an escape command
        // carrying its FM id and amount; otherwise each payment's toString is printed as plain
        // text.
        if (isPrintPaymentOverFM()) {
            for (int i=0; i<payments.size(); i++) {
                Payment p = payments.get(i);
                // A payment with a currency amount sends that amount instead of its base amount.
                if (p.getCurrencyPayment()==null) {
                    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                    serial.send("\u001BP"+p.getPaymentFmId()+TextUtils.getAlignedText(p.getPayment().toString(2),15,2)+"\n", CHARSETNAME);
                } else {
                    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                    serial.send("\u001BP"+p.getPaymentFmId()+TextUtils.getAlignedText(p.getCurrencyPayment().toString(2),15,2)+"\n", CHARSETNAME);
                }
            }
            // The return payment's name is printed as text right before its payment command.
            if (returnPayment!=null) {
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send(""+returnPayment.getPaymentName()+"\n", CHARSETNAME);
                serial.send("\u001BP"+returnPayment.getPaymentFmId()+TextUtils.getAlignedText(returnPayment.getPayment().toString(2),15,2)+"\n", CHARSETNAME);
            }
        } else {
            for (int i=0; i<payments.size(); i++) {
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send(""+payments.get(i).toString()+"\n", CHARSETNAME);
            }
            if (returnPayment!=null) {
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send(""+returnPayment.toString()+"\n", CHARSETNAME);
            }
        }
        // The description line is skipped when it is empty or only whitespace.
        if (!description.trim().equals("")) {
            Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
            serial.send("\n"+description+"\n", CHARSETNAME);
        }
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // The footer is followed by ESC 'e', the same ending that destroyParagon sends.
        serial.send("\n"+footer+"\n"+((char)27)+"e" +"\n", CHARSETNAME);
        // Success means the receipt counter rose by exactly one: e.g. 41 before and 42 after gives
        // FM_OK, while 41 after (nothing printed) gives UNSPECIFIED_ERROR.
        int lmc = lastParagonNumber;
        readInfo();
        if (lmc==lastParagonNumber-1)
            return FM_OK;
        return UNSPECIFIED_ERROR;
    }

    /**
     * Sends the ESC 'd' command and re-reads status; unlike monthlyClosure it returns FM_OK
     * without checking the daily counter.
     */
    public long dailyClosure(StringBuilder errorMessage, DailyClosure data) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"d", CHARSETNAME);
        serial.send("\n", CHARSETNAME);
        readInfo();
        return FM_OK;
    }

    /**
     * Sends ESC 'D' and refreshes status; the result is not checked.
     */
    public long dailyClosureCopy() throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"D", CHARSETNAME);
        readInfo();
        return FM_OK;
    }

    /**
     * Sends ESC 'x' and refreshes status; the result is not checked.
     */
    public long dailyClosureRunning(StringBuilder errorMessage) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"x", CHARSETNAME);
        readInfo();
        return FM_OK;
    }

    /**
     * Only FM_OK and FM_NOT_SUPPORTED_OPERATION have their own messages; every other code,
     * including FM_NOT_READY, gets the unspecified message.
     */
    public String getErrorMessage(long errorCode) throws Exception {
        if (errorCode==FM_OK)
            return getString("fm_error.ok");
        if (errorCode==FM_NOT_SUPPORTED_OPERATION)
            return getString("fm_error.operation_not_supported");
        return getString("fm_error.unspecified");
    }

    /**
     * Value from the most recent readInfo, not a fresh query.
     */
    public long getLastParagonNumber() throws Exception {
        return lastParagonNumber;
    }

    public String getLastParagonSN() throws Exception {
        return ""; 
    }
    
    public String getLastParagonSN1() throws Exception {
        return ""; 
    }

    public String getOrganizationDIC() throws Exception {
        return null;
    }

    public String getOrganizationDKP() throws Exception {
        return null;
    }

    public String getOrganizationName() throws Exception {
        return null;
    }
    
    /**
     * Builds the driver from the setup port, baud rate and USB flag, opens the port, and takes the
     * first status reading so the counters are filled before any receipt.
     */
    public long initFM() throws Exception {
        serial = new SerialDriver(getPort(), getBaudRate(), isUsbFm());
        serial.openPort();
        readInfo();
        return FM_OK;
    }

    /**
     * Only FM_OK counts as success.
     */
    public boolean isFmOk(long errorCode) throws Exception {
        if (errorCode==FM_OK)
            return true;
        return false;
    }
    
    /**
     * Counter is captured before the command so the check after readInfo can require a rise of
     * exactly one.
     */
    public long monthlyClosure(StringBuilder errorMessage) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        int lmc = lastMonthlyClosureNumber;
        serial.send("\u001B"+"m", CHARSETNAME);
        serial.send("\n", CHARSETNAME);
        readInfo();
        if (lmc==lastMonthlyClosureNumber-1)
            return FM_OK;
        return UNSPECIFIED_ERROR;
    }

    public long monthlyClosureCopy() throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"M", CHARSETNAME);
        readInfo();
        return FM_OK;
    }

    /**
     * This printer has no running monthly report.
     */
    public long monthlyClosureRunning(StringBuilder errorMessage) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }

    /**
     * Resets the running total, sends ESC 'b' and prints the referent, POS number, header and any
     * non-null customer fields as plain text lines, ending with a separator.
     */
    public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String posNumber, String headerText,
            Customer customer) throws Exception {
        // Refund documents are refused before anything is sent, so the running total is left as it
        // was.
        if (refundAsset)
            return FM_NOT_SUPPORTED_OPERATION;
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // Must come before any item call, otherwise lines from the previous receipt stay in the
        // total.
        total = Number.ZERO;
        serial.send("\u001Bb",CHARSETNAME);
        printNoFMText(messages.getString("paragon.referent")+": "+referent);
        printNoFMText(messages.getString("paragon.pos_number")+": "+posNumber);
        printNoFMText(headerText);
        if (customer!=null) {
        	if (customer.getRegNumber()!=null) printNoFMText(customer.getRegNumber());
        	if (customer.getName()!=null) printNoFMText(customer.getName());
        	if (customer.getAddress1()!=null) printNoFMText(customer.getAddress1());
        	if (customer.getAddress2()!=null) printNoFMText(customer.getAddress2());
        	if (customer.getCity()!=null) printNoFMText(customer.getCity());
        	if (customer.getPostalCode()!=null) printNoFMText(customer.getPostalCode());
        }
        printNoFMText("");
        if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, true)) {
            printNoFMText("              Kod Tovaru");
        }
        printNoFMText("");
        printNoFMText("");
        printNoFMText("=====================================");
        return FM_OK;
    }

    /**
     * Drawer 1 gets ESC 'o'; drawer 2 sends an empty string and any other number sends nothing,
     * all returning FM_OK.
     */
    public long openShuffle(int shuffleNumber) throws Exception {
        switch (shuffleNumber) {
            case 1:
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send("\u001B"+"o", CHARSETNAME);
                break;
            case 2:
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send(""+"", CHARSETNAME);
                break;
        }
        return FM_OK;
    }

    /**
     * Sends the text followed by a newline after the configured wait; it is used for all header
     * and separator lines.
     */
    public long printNoFMText(String text) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(text+"\n", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Feeds rowCount empty lines; zero or negative counts send nothing.
     */
    public long printPullPaper(long rowCount) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        for (long i=0; i<rowCount; i++)
            serial.send("\n", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Sends the date text followed directly by the issue number and a carriage return;
     * transactionID is not used.
     */
    public long repeatedPrint(Date issueDate, Long issueNumber, String transactionID) throws Exception {
        String sDate = ConvertUtils.dateToString(issueDate, "");
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(""+sDate+issueNumber+"\r", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Same ESC 'c' command as repeatedPrintLastParagon.
     */
    public long repeatedPrint() throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"c", CHARSETNAME);
        return FM_OK;
    }

    public long testFM() throws Exception {
        return FM_OK;
    }

    public long unloadFM() throws Exception {
        serial.closePort();
        return FM_OK;
    }
    
    /**
     * Sends ESC 'I' and reads the reply line by line in a fixed order: FM id, receipt, daily and
     * monthly counters, five cash flow values, then date and time. Any failure closes the port,
     * waits three seconds, reopens it and retries.
     */
    private long readInfo() throws Exception {
        boolean ok = false;
        // With counter starting at 3, failures drop it to 2, 1 and 0, and the fourth failure
        // rethrows, so up to four attempts are made.
        byte counter = 3;
        while (!ok) {
            try {
                Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
                serial.send("\u001B"+"I", CHARSETNAME);
                String x = serial.readLine();
                // One leading blank line is skipped before the FM id.
                if (x.trim().equals("")) {
                    x = serial.readLine();
                }
                System.out.println(""+x);
                // All spaces are removed from the id line.
                idFm = x.replace(" ", "");
                x = serial.readLine();
                System.out.println(""+x);
                // A blank counter line is read as zero rather than failing the parse.
                if (x.trim().equals("")) {
                    lastParagonNumber = 0;
                } else {
                    lastParagonNumber = Integer.parseInt(x.trim());
                }
                x = serial.readLine();
                System.out.println(""+x);
                if (x.trim().equals("")) {
                    lastDailyClosureNumber = 0;
                } else {
                    lastDailyClosureNumber = Integer.parseInt(x.trim());
                }
                x = serial.readLine();
                System.out.println(""+x);
                if (x.trim().equals("")) {
                    lastMonthlyClosureNumber = 0;
                } else {
                    lastMonthlyClosureNumber = Integer.parseInt(x.trim());
                }
                String data = serial.readLine().trim();
                System.out.println(""+data);
                // The final three characters are cut off before parsing, e.g. "1234.50" followed
                // by three characters gives 1234.5; a line shorter than three characters throws
                // and triggers a retry.
                cashFlowDPH1 = Double.parseDouble(data.substring(0, data.length()-3));
                data = serial.readLine().trim();
                System.out.println(""+data);
                cashFlowDPH2 = Double.parseDouble(data.substring(0, data.length()-3));
                data = serial.readLine().trim();
                System.out.println(""+data);
                cashFlowDPH3 = Double.parseDouble(data.substring(0, data.length()-3));
                data = serial.readLine().trim();
                System.out.println(""+data);
                cashFlowDPH4 = Double.parseDouble(data.substring(0, data.length()-3));
                data = serial.readLine().trim();
                System.out.println(""+data);
                cashFlowNegative = Double.parseDouble(data.substring(0, data.length()-3));
                x = serial.readLine();
                System.out.println(""+x);
                // The last line must match the layout convertToTime expects.
                timeFm = convertToTime(x.trim());
                ok = true;
            } catch (Exception e) {
                if (counter==0) throw e;
                e.printStackTrace();
                serial.closePort();
                Thread.sleep(3000);
                serial.openPort();
                counter--;
            }
        }
        return FM_OK;
    }
    
    /**
     * Expects "dd.MM.yyyy" in the first 10 characters and the time from index 11, e.g. "25.03.2024
     * 14:07" parses to 14:07 on that day; shorter input throws.
     */
    private Date convertToTime(String internalTime) throws Exception {
        String date = internalTime.substring(0, 10);
        String time = internalTime.substring(11, internalTime.length()).trim();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        return sdf.parse(date+" "+time);
    }

    /**
     * Shows the setup dialog on the shared properties and, if it is confirmed, writes them to the
     * configuration file; a cancelled dialog or a failed write returns false.
     */
    @Override
    public boolean runSetup() {
        SetupController sc = new SetupController(setup, this);
        if (sc.runDialog()) {
            try {
                // The path is relative to the working directory, and the try-with-resources closes
                // the stream even if the write fails.
                try (FileOutputStream out = new FileOutputStream("configuration"+File.separator+CONFIGURATION_FILE_NAME)) {
                    setup.storeToXML(out, "");
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Fills defaults first so values missing from the file stay defined, then overlays the XML
     * file and builds vatTable from the five VAT keys.
     */
    @Override
    public void loadSetup() {
        setup.setProperty(USB_FM, "false");
        setup.setProperty(COMM_PORT, DEFAULT_COMM_PORT);
        setup.setProperty(BAUD_RATE, "9600");
        setup.setProperty(WAIT_BEFORE_NEXT_COMMAND, "300");
        for (int i=0; i<VAT.length; i++) {
            setup.setProperty(VAT[i], DEFAULT_VAT[i]);
        }
        try {
            // If the file cannot be read, the setup dialog runs, and only a saved dialog leads to
            // a reload; a cancelled dialog leaves the defaults in place.
            setup.loadFromXML(new FileInputStream("configuration"+File.separator+CONFIGURATION_FILE_NAME));
        } catch (Exception e) {
            if (runSetup()) {
                loadSetup();
            }
        }
        try {
            // A rate present in two slots keeps the later slot, since put overwrites; a failure in
            // this loop is ignored and leaves only the entries added before it.
            for (int i=0; i<VAT.length; i++) {
                int vat = setup.getIntProperty(VAT[i], -1);
                // Only non-negative rates are entered; the -1 fallback keeps unset keys out.
                if (vat>=0) {
                    vatTable.put(vat, i);
                }
            }
        } catch (Exception e) {
            // nothing
        }
    }
    
    private boolean isUsbFm() {
        return setup.getBooleanProperty(USB_FM, DEFAULT_USB_FM);
    }
    
    private String getPort() {
        return setup.getProperty(COMM_PORT, DEFAULT_COMM_PORT);
    }
    
    private int getBaudRate() {
        return setup.getIntProperty(BAUD_RATE, DEFAULT_BAUD_RATE);
    }
    
    private boolean isPrintPaymentOverFM() {
        return setup.getBooleanProperty(PRINT_PAYMENTS_OVER_FM, DEFAULT_PRINT_PAYMENTS_OVER_FM);
    }

    public String description() {
        return "FM module FM3000 - manufacturer Varos";
    }

    /**
     * Rounds to the SmallestFmCoin setting, or 0.01 when it is not set.
     */
    public Number getRoundedTotalPrice(Number totalPrice) {
        return totalPrice.roundByNumber(setup.getNumberProperty(SMALLEST_FM_COIN, ROUNDED_COIN));
    }

    /**
     * Fixed count of payment types for this printer.
     */
    public int getPaymentsTypeCount() {
        return 5;
    }

    public long getLastDailyClosureNumber() throws Exception {
        return lastDailyClosureNumber;
    }

    public long getLastMonthlyClosureNumber() throws Exception {
        return lastMonthlyClosureNumber;
    }

    public long getOkStatus() {
        return FM_OK;
    }

    /**
     * Sends ESC 's', waits 300 ms, then polls the DSR line up to 200 times with 1 ms sleeps,
     * returning FM_NOT_READY if it never rises.
     */
    public long isFMReady() throws Exception {
        serial.send(new byte[]{27, 's'});
        Thread.sleep(300);
        for (int i=0; i<200; i++) {
            if (serial.isDSR()) {
                return FM_OK; 
            }
            Thread.sleep(1);
        }
        return FM_NOT_READY; 
    }

    /**
     * Falls back to the root-locale bundle when no bundle exists for the requested locale.
     */
    public void setLocale(Locale locale) {
        try {
            messages = ResourceBundle.getBundle( 
                    LOCALE_FILE_NAME, locale);
        } catch (Exception e) {
            Locale currentLocale = new Locale("");
            messages = ResourceBundle.getBundle( 
                    LOCALE_FILE_NAME, currentLocale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
        return false;
    }

    @Override
    public long repeatedPrintLastParagon() throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"c", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Formats the date as ddMMyyHHmm and sends each of its ten digits after its own marker
     * character, with the two digits of each pair in swapped order. For 25.03.24 14:07 the string
     * is "2503241407", so "5" follows "6" and "2" follows "7".
     */
    @Override
    public long setDate(Date newDate) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmm");
        String sDate = sdf.format(newDate);
        serial.send("\u001Bt6"+sDate.charAt(1)+"7"+sDate.charAt(0)+"8"+sDate.charAt(3)+
                "9"+sDate.charAt(2)+":"+sDate.charAt(5)+";"+sDate.charAt(4)+"4"+sDate.charAt(7)+
                "5"+sDate.charAt(6)+"2"+sDate.charAt(9)+"3"+sDate.charAt(8)+"\n", CHARSETNAME);
        // Trailing line breaks are sent as a separate call after the date command.
        serial.send("\r\n\n", CHARSETNAME);
        return FM_OK;
    }

    @Override
    public boolean isSubtotalEmulated() {
        return true;
    }

    /**
     * Prints a cancellation banner and the description, then ends with ESC 'e' as closeParagon
     * does; the running total is not reset here.
     */
    @Override
    public long destroyParagon(String description) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\n !!! paragon cancelled !!! \n"+description+"\n"+((char)27)+"e" +"\n", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Sends an empty byte array, then a form feed and newline to end the document.
     */
    @Override
    public long closeInternalDocument(StringBuilder errorMessage) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(new byte[]{});
        serial.send("\f\n", CHARSETNAME);
        return FM_OK;
    }

    /**
     * Sends ESC 'n'; fullHeader is not used.
     */
    @Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"n", CHARSETNAME);
        return FM_OK;
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(text+"\n", CHARSETNAME);
        return FM_OK;
    }

    @Override
    public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
        return FM_OK;
    }

    @Override
    public boolean isTrainingModeSupported() {
        return false;
    }

    /**
     * Does a full status read so the returned time comes straight from the printer.
     */
    @Override
    public Date getTime() throws Exception {
        readInfo();
        return timeFm;
    }

    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
        return true;
    }

    /**
     * Always reports an open day; no query is sent.
     */
    @Override
    public boolean isDayOpened() throws Exception {
        return true;
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        return false;
    }

    @Override
    public long setEuro(Number exchangeRate, boolean euro) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }

    @Override
    public long setGlobalParameters(GlobalParameterBean bean, StringBuilder errorMessage) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }

    /**
     * Sends ESC 'y' and refreshes status; unlike monthlyClosure it does not check a counter.
     */
    @Override
    public long yearlyClosure(StringBuilder errorMessage) throws Exception {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B"+"y", CHARSETNAME);
        serial.send("\n", CHARSETNAME);
        readInfo();
        return FM_OK;
    }
    
    @Override
    public int getTrainingModeType() {
        return TRAINING_MODE_NONE;
    }
    
    @Override
    public long confirmNote() throws Exception {
        return FM_OK;
    }
    
    /**
     * Throws on every call, as searchFM does.
     */
    @Override
    public String getSerialNumber() throws Exception {
        throw new Exception("Unsupported operation");
    }
    
    @Override
    public boolean searchFM() throws Exception {
        throw new Exception("Unsupported operation");
    }

    
}
