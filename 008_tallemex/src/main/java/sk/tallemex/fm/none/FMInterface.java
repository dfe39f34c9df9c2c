/*
 * Emulates a fiscal printer: each receipt or report line is echoed to standard output and
 * buffered, then shown in an always-on-top text dialog, while counters, tax totals and a state
 * number persist through the Fm record. The state gates the operations: 1 is a closed day, 2 an
 * open day, 4 an open receipt and 8 an open internal document, and a call in the wrong state
 * returns 0x34. A sale runs openParagon, then itemSale or itemVoid calls that collect base and tax
 * per rate A to E, then closeParagon, which adds them to the daily (Z1) and monthly (Z2) totals.
 * initFM must run first, since it loads fm and builds the text area.
 */
package sk.tallemex.fm.none;

import java.awt.Font;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.none.dao.Fm;
import sk.tallemex.fm.none.hibernate.HibernateUtil;
import sk.tallemex.fm.none.setup.ConfigController;
import sk.tallemex.math.Number;

/**
 * Fiscal memory emulation. Receipts and reports are written to the console
 * and shown in a dialog window; counters and tax totals are kept in the
 * database through {@link Fm}.
 * <p>
 * Return values of the operations:
 * <li> <b>0</b> = operation is ok
 * <li> <b>> 0</b> = fiscal memory errors
 * <li> <b>< 0</b> = technical and operation system errors.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface {

    /**
     * Base name of the resource bundle that setLocale loads for the requested locale.
     */
    public static final String LOCALE_FILE_NAME = "fm_none";
    /**
     * Step that getRoundedTotalPrice hands to Number.roundByNumber when rounding a receipt total.
     */
    public static final Number ROUNDED_COIN = new Number(0.01);

    // ==========================================
    //  Errors code
    //==========================================

    private static final long FM_OK = 0x0L;
    /**
     * Positive statuses are memory errors; getErrorMessage looks up a message key built from each
     * code's hex digits, so 0x2a reads errorMessage.fm_error_2a, while 0x40 uses
     * errorMessage.timeout. Codes it does not list fall back to errorMessage.unspecified_error.
     */
    private static final int FM_ERROR_04 = 0x04;
    private static final int FM_ERROR_20 = 0x20;
    private static final int FM_ERROR_21 = 0x21;
    private static final int FM_ERROR_22 = 0x22;
    private static final int FM_ERROR_23 = 0x23;
    private static final int FM_ERROR_24 = 0x24;
    private static final int FM_ERROR_25 = 0x25;
    private static final int FM_ERROR_26 = 0x26;
    private static final int FM_ERROR_27 = 0x27;
    private static final int FM_ERROR_28 = 0x28;
    private static final int FM_ERROR_29 = 0x29;
    private static final int FM_ERROR_2a = 0x2a;
    private static final int FM_ERROR_30 = 0x30;
    private static final int FM_ERROR_31 = 0x31;
    private static final int FM_ERROR_32 = 0x32;
    private static final int FM_ERROR_33 = 0x33;
    private static final int FM_ERROR_34 = 0x34;
    private static final int FM_ERROR_40 = 0x40;

    /**
     * Negative statuses are technical errors. Of these, only FM_NOT_CONNECTED and
     * FM_NOT_SUPPORTED_OPERATION get their own message in getErrorMessage; the rest get the
     * unspecified-error text.
     */
    private static final int FM_UNSPECIFIED_ERROR = -10001; // nespecifikovana chyba
    private static final int FM_ASYNC_ERROR = -10002; // asynchrona chyba
    private static final int FM_IO_ERROR = -10003; // IO chyba
    private static final int FM_SYSTEM_INTERRUPTED_ERROR = -10004;
    private static final int FM_COM_PORT_IN_USE_ERROR = -10100; // comm port je pouzivany
    private static final int FM_COM_PORT_NOT_EXIST_ERROR = -10101; // comm port neexistuje
    private static final int FM_UNSUPPORTED_COMM_OPERATION = -10102; // nepodporovana operacia pre comm port
    private static final int FM_COM_PORT_NOT_READY = -10103; // comm port nie je pripraveny
    private static final int FM_BAD_LOGO_FORMAT = -10104; // nespravny format loga
    private static final int FM_NOT_CONNECTED = -10105;

    private static final int FILE_NOT_FOUND = -10200; // subor sa nenasiel
    private static final int FILE_IO_ERROR = -10201; // IO chyba pri citani zo suboru
    /**
     * Returned by setEuro and setGlobalParameters, which the emulation does not carry out.
     */
    private static final int FM_NOT_SUPPORTED_OPERATION = -10300; // fm nie je schopna vykonat operaciu
    
    // paragon
    private StringBuilder paragon = new StringBuilder();
    /**
     * The paragon buffer above collects the lines of the current document; showParagon copies it
     * into text, and each caller then replaces it with an empty builder so the next document
     * starts clean. The dialog exists from construction but is only filled and shown by initFM.
     */
    private JDialog dialog = new JDialog();
    /**
     * Assigned only in initFM; showParagon dereferences it, so any printing method called before
     * initFM fails with a NullPointerException.
     */
    private JTextArea text;  
    
    /**
     * Item line template: initFM turns each {Name} placeholder into a numbered format argument and
     * keeps the rest as a Formatter spec, e.g. {Amount}6.2f becomes %5$6.2f. The embedded \n
     * splits each item into a name line and a line with amount, unit, unit price, total and rate.
     */
    private String itemFormatSetting = "{CommodityName}-40.40s \n{Amount}6.2f {Unit}-6.6s {UnitPrice}8.2f {TotalPrice}13.2f {Vat}4.1f";
    /**
     * Ready-to-use format string built by initFM; null until then, so itemSale and itemVoid need
     * initFM first.
     */
    private String itemFormat;
    
    // fm states: 0 - initial, 1 - ready (day closed), 2 - day opened, 4 - paragon opened, 8 - internal document opened
    private Fm fm = null;
    
    /**
     * Per-receipt tax base (zakladDaneX) and tax (danX) for rates A to E at indexes 0 to 4.
     * itemSale adds and itemVoid subtracts; closeParagon moves them into the Z1 and Z2 totals;
     * openParagon, closeParagon and destroyParagon reset them through clearXTax.
     */
    private Number[] zakladDaneX = {Number.ZERO,Number.ZERO,Number.ZERO,Number.ZERO,Number.ZERO};
    private Number[] danX        = {Number.ZERO,Number.ZERO,Number.ZERO,Number.ZERO,Number.ZERO};
    /**
     * Printed in the header of the Z1 and X1 reports, padded or cut to 12 and 14 characters by the
     * %-12.12s and %-14.14s specs.
     */
    private String icDPH = "";
    private String ico = "";

    /**
     * Check validity of status returned from fiscal memory.
     * @param status status
     * @return valid status
     */
    @Override
    public boolean isFmOk( long status ) throws Exception {
        // Only 0 counts as success; every positive memory error and every negative technical error
        // gives false.
        if (status==FM_OK) return true;
        return false;
    }

    /**
     * Return textual representation of error together with the current
     * fiscal memory state.
     * @param status returned status from fiscal memory
     * @return textual representation of error
     */
    @Override
    public String getErrorMessage( long status ) throws Exception {
        // The suffix starts as S followed by the day digit: 0 for states 0 and 1, 1 for state 2;
        // states 4 and 8 add no digit, giving S,T0 or S,T1.
        StringBuilder fmStatus = new StringBuilder("S");
        switch (fm.getFmState()) {
            case 0:
            case 1: fmStatus.append("0"); break;
            case 2: fmStatus.append("1"); break;
        }
        // The training flag comes from the stored record, so an open day outside training gives
        // S1,T0.
        if (fm.isTraining()) fmStatus.append(",T1");
        else fmStatus.append(",T0");

        // Hex text of the status for the message prefix: 0x34 gives 34, while a negative code
        // prints as its 64-bit two's complement, so -10300 gives ffffffffffffd7c4.
        String errorCode = Long.toHexString(status);
        String errorMessage = "";
        if (status == FM_ERROR_20) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_20");
        else if (status == FM_ERROR_21) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_21");
        else if (status == FM_ERROR_22) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_22");
        else if (status == FM_ERROR_23) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_23");
        else if (status == FM_ERROR_24) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_24");
        else if (status == FM_ERROR_25) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_25");
        else if (status == FM_ERROR_26) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_26");
        else if (status == FM_ERROR_27) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_27");
        else if (status == FM_ERROR_28) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_28");
        else if (status == FM_ERROR_29) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_29");
        else if (status == FM_ERROR_2a) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_2a");

        else if (status == FM_ERROR_30) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_30");
        else if (status == FM_ERROR_31) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_31");
        else if (status == FM_ERROR_32) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_32");
        else if (status == FM_ERROR_33) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_33");
        else if (status == FM_ERROR_34) errorMessage =  errorCode + " - " + getString("errorMessage.fm_error_34");

        else if (status == FM_ERROR_40) errorMessage =  errorCode + " - " + getString("errorMessage.timeout");
        else if (status == FM_NOT_CONNECTED) errorMessage =  errorCode + " - " + getString("errorMessage.fm_not_connected");
        else if (status == FM_NOT_SUPPORTED_OPERATION) errorMessage =  errorCode + " - " + getString("errorMessage.fm_not_supported_operation");
        else errorMessage =  errorCode + " - " + getString("errorMessage.unspecified_error");
        // fmStatus holds at least S, so the bracketed state is appended, e.g. 34 - message[S1,T0].
        if (fmStatus.length() > 0) {
            return new StringBuilder(errorMessage).append("[").append(fmStatus.toString()).append("]").toString();
        }
        return errorMessage;
    }

    /**
     * Opens the day if the emulated memory is ready.
     */
    @Override
    public long OpenDay( boolean trainingMode ) throws Exception {
        // Only a closed day (state 1) can be opened; the new state is stored at once through
        // fm.save. The trainingMode argument is not read.
        if (fm.getFmState() == 1) {
            fm.setFmState(2);
            fm.save();
            return 0;
        }
        else if (fm.getFmState() == 0) {
            // State 0 gets 0x33; any other state, including an already open day, gets 0x34, the
            // wrong-state code used by the other state checks in this class.
            return 0x33;
        }
        return 0x34;
    }


    /**
     * Close fiscal receipt: prints payments, description and footer and adds
     * the receipt taxes to the Z1 and Z2 totals.
     * @param payments collection of holders for all payments included in fiscal receipt
     * @param returnPayment information about money exchange
     * @param description additional receipt text
     * @param printVATType not used
     * @param footer additional receipt footer or text
     * @param elj not used
     */
    @Override
    public long closeParagon( List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder elj ) throws Exception {
        // check FM status
        if (fm.getFmState() != 4) return 0x34;
        // The separator lines go to the console only and are not part of the buffer shown in the
        // dialog.
        System.out.println("=====================================");
        // Each payment is printed through its own toString; payments must not be null, and an
        // empty list prints no payment lines.
        for (int i = 0; i < payments.size(); i++) {
            appendLineToParagon(payments.get(i).toString());
        }
        // The change line is printed only when a return payment exists and its amount is not zero.
        if (returnPayment != null && !returnPayment.getPayment().equals(Number.ZERO)) {
            appendLineToParagon(returnPayment.toString());
        }

        appendLineToParagon("");

        // description must not be null because trim is called on it; a blank description adds
        // neither its line nor the extra empty line.
        if (!description.trim().equals("")) {
            appendLineToParagon(description);
            appendLineToParagon("");
        }

        appendLineToParagon(footer);
        System.out.println("=====================================");

        // The whole receipt, from the header written by openParagon through items and payments, is
        // shown now and the buffer is then reset.
        showParagon();
        paragon = new StringBuilder();

        // Each rate's receipt tax and base is added to both the daily (Z1) and monthly (Z2)
        // totals; dailyClosure later clears only Z1 and monthlyClosure only Z2. Example: if rate A
        // is 23, two 24.60 sales add 9.20 tax and 40.00 base to each.
        fm.setZ1VatADan(fm.getZ1VatADan().add(danX[0].getBigDecimal()));
        fm.setZ2VatADan(fm.getZ2VatADan().add(danX[0].getBigDecimal()));

        fm.setZ1VatBDan(fm.getZ1VatBDan().add(danX[1].getBigDecimal()));
        fm.setZ2VatBDan(fm.getZ2VatBDan().add(danX[1].getBigDecimal()));

        fm.setZ1VatCDan(fm.getZ1VatCDan().add(danX[2].getBigDecimal()));
        fm.setZ2VatCDan(fm.getZ2VatCDan().add(danX[2].getBigDecimal()));

        fm.setZ1VatDDan(fm.getZ1VatDDan().add(danX[3].getBigDecimal()));
        fm.setZ2VatDDan(fm.getZ2VatDDan().add(danX[3].getBigDecimal()));

        fm.setZ1VatEDan(fm.getZ1VatEDan().add(danX[4].getBigDecimal()));
        fm.setZ2VatEDan(fm.getZ2VatEDan().add(danX[4].getBigDecimal()));

        fm.setZ1VatAZdan(fm.getZ1VatAZdan().add(zakladDaneX[0].getBigDecimal()));
        fm.setZ2VatAZdan(fm.getZ2VatAZdan().add(zakladDaneX[0].getBigDecimal()));

        fm.setZ1VatBZdan(fm.getZ1VatBZdan().add(zakladDaneX[1].getBigDecimal()));
        fm.setZ2VatBZdan(fm.getZ2VatBZdan().add(zakladDaneX[1].getBigDecimal()));

        fm.setZ1VatCZdan(fm.getZ1VatCZdan().add(zakladDaneX[2].getBigDecimal()));
        fm.setZ2VatCZdan(fm.getZ2VatCZdan().add(zakladDaneX[2].getBigDecimal()));

        fm.setZ1VatDZdan(fm.getZ1VatDZdan().add(zakladDaneX[3].getBigDecimal()));
        fm.setZ2VatDZdan(fm.getZ2VatDZdan().add(zakladDaneX[3].getBigDecimal()));

        fm.setZ1VatEZdan(fm.getZ1VatEZdan().add(zakladDaneX[4].getBigDecimal()));
        fm.setZ2VatEZdan(fm.getZ2VatEZdan().add(zakladDaneX[4].getBigDecimal()));

        // Must follow the additions above; clearing first would add zeros and lose the receipt's
        // taxes.
        clearXTax();

        // Both receipt counters grow by one; getLastParagonNumber reports the Z1 count, which
        // dailyClosure resets to 0.
        fm.incrementZ1Paragon();
        fm.incrementZ2Paragon();
        // Back to the open-day state so a new receipt can be opened; fm.save stores counters,
        // totals and state together.
        fm.setFmState(2);
        fm.save();

        return 0;
    }

    /**
     * Daily closure (Z1): prints the report, clears the Z1 totals and
     * closes the day.
     * @param elj not used
     * @param data not used
     */
    @Override
    public long dailyClosure( StringBuilder elj, DailyClosure data ) throws Exception {
        // Only an open day can be closed, so an open receipt or internal document (state 4 or 8)
        // must be finished first.
        if (fm.getFmState() != 2) return 0x34;
        // Incremented before printing, so the report shows the number of this closure rather than
        // the previous one.
        fm.incrementZ1Closure();
        appendLineToParagon("****************************************");
        appendLineToParagon("          Finančná správa *Z1*          ");
        appendLineToParagon("****************************************");
        // Two arguments, so the varargs overload formats the header with the icDPH and ico
        // columns.
        appendLineToParagon("IČ DPH: %1$-12.12s IČO: %2$-14.14s", icDPH, ico);
        appendLineToParagon("ČÍSLO Z1: " + fm.getZ1ClosureCount());
        appendLineToParagon("ČÍSLO Z2: " + fm.getZ2ClosureCount());
        appendLineToParagon("GT1: %1$12.2f", fm.getGt1());
        appendLineToParagon("GT2: %1$12.2f", fm.getGt2());
        appendLineToParagon("GT3: %1$12.2f", fm.getGt3());
        // Running total of the printed turnover; a rate with a negative setting counts as unused,
        // is printed as --% with 0.00 and is left out of the sum.
        Number sum = Number.ZERO;
        // obrat A
        if (fm.getVatA() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'A', (float)0);
        else {
            // Example: rate A of 20 with turnover 150 prints OBRAT A 20% and then 150.00
            // right-aligned in 28 characters; %% yields a literal percent sign and %2$2d needs an
            // integer rate.
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'A', fm.getVatA(), fm.getZ1VatAObrat());
            sum = sum.add(fm.getZ1VatAObrat());
        }
        // obrat B
        if (fm.getVatB() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'B', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'B', fm.getVatB(), fm.getZ1VatBObrat());
            sum = sum.add(fm.getZ1VatBObrat());
        }
        // obrat C
        if (fm.getVatC() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'C', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'C', fm.getVatC(), fm.getZ1VatCObrat());
            sum = sum.add(fm.getZ1VatCObrat());
        }
        // obrat D
        if (fm.getVatD() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'D', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'D', fm.getVatD(), fm.getZ1VatDObrat());
            sum = sum.add(fm.getZ1VatDObrat());
        }
        // obrat E
        if (fm.getVatE() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'E', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'E', fm.getVatE(), fm.getZ1VatEObrat());
            sum = sum.add(fm.getZ1VatEObrat());
        }


        // The total is passed as a BigDecimal, which %f accepts.
        appendLineToParagon("OBRAT CELKOM %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // zdan A
        sum = Number.ZERO;
        // The sum restarts for the tax base section. The zero is cast to float because %f rejects
        // an int argument with an IllegalFormatConversionException.
        if (fm.getVatA() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'A', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'A', fm.getVatA(), fm.getZ1VatAZdan());
            sum = sum.add(fm.getZ1VatAZdan());
        }
        // zdan B
        if (fm.getVatB() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'B', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'B', fm.getVatB(), fm.getZ1VatBZdan());
            sum = sum.add(fm.getZ1VatBZdan());
        }
        // zdan C
        if (fm.getVatC() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'C', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'C', fm.getVatC(), fm.getZ1VatCZdan());
            sum = sum.add(fm.getZ1VatCZdan());
        }
        // zdan D
        if (fm.getVatD() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'D', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'D', fm.getVatD(), fm.getZ1VatDZdan());
            sum = sum.add(fm.getZ1VatDZdan());
        }
        // zdan E
        if (fm.getVatE() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'E', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'E', fm.getVatE(), fm.getZ1VatEZdan());
            sum = sum.add(fm.getZ1VatEZdan());
        }

        // Tax base total over the rates in use, i.e. the sum of the Z1 base values that
        // closeParagon accumulated.
        appendLineToParagon("ZDAŇ CELKOM  %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // dan A
        sum = Number.ZERO;
        // Same layout for the tax itself, again skipping rates with a negative setting.
        if (fm.getVatA() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'A', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'A', fm.getVatA(), fm.getZ1VatADan());
            sum = sum.add(fm.getZ1VatADan());
        }
        // dan B
        if (fm.getVatB() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'B', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'B', fm.getVatB(), fm.getZ1VatBDan());
            sum = sum.add(fm.getZ1VatBDan());
        }
        // dan C
        if (fm.getVatC() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'C', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'C', fm.getVatC(), fm.getZ1VatCDan());
            sum = sum.add(fm.getZ1VatCDan());
        }
        // dan D
        if (fm.getVatD() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'D', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'D', fm.getVatD(), fm.getZ1VatDDan());
            sum = sum.add(fm.getZ1VatDDan());
        }
        // dan E
        if (fm.getVatE() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'E', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'E', fm.getVatE(), fm.getZ1VatEDan());
            sum = sum.add(fm.getZ1VatEDan());
        }

        appendLineToParagon("DAŇ CELKOM   %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // The report is shown before the totals are cleared, so it still displays the figures
        // being closed.
        showParagon();
        paragon = new StringBuilder();

        // Only the Z1 tax and base are reset; the Z2 values keep accumulating until
        // monthlyClosure.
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

        // Receipt numbering restarts for the next day, and the state returns to 1, which OpenDay
        // requires.
        fm.setZ1ParagonCount(0);
        fm.setFmState(1);
        fm.save();

        return 0;
    }

    /**
     * Prints a copy of the daily closure.
     */
    @Override
    public long dailyClosureCopy() throws Exception {
        // A copy can be printed on an open or closed day; it prints only a title line and changes
        // no state or totals.
        if (fm.getFmState() != 2 &&  fm.getFmState() != 1) return 0x34;
        appendLineToParagon("Daily closure - copy");

        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Running daily closure (X1): prints the report without clearing totals.
     * @param elj not used
     */
    @Override
    public long dailyClosureRunning( StringBuilder elj ) throws Exception {
        // Same report as dailyClosure but titled X1: no counter is incremented, nothing is cleared
        // and the state stays 2, so it can be printed any number of times during the day.
        if (fm.getFmState() != 2) return 0x34;
        appendLineToParagon("****************************************");
        appendLineToParagon("          Finančná správa *X1*          ");
        appendLineToParagon("****************************************");
        appendLineToParagon("IČ DPH: %1$-12.12s IČO: %2$-14.14s", icDPH, ico);
        appendLineToParagon("ČÍSLO Z1: " + fm.getZ1ClosureCount());
        appendLineToParagon("ČÍSLO Z2: " + fm.getZ2ClosureCount());
        appendLineToParagon("GT1: %1$12.2f", fm.getGt1());
        appendLineToParagon("GT2: %1$12.2f", fm.getGt2());
        appendLineToParagon("GT3: %1$12.2f", fm.getGt3());
        Number sum = Number.ZERO;
        // obrat A
        if (fm.getVatA() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'A', (float)0);
        else {
            // The rows match dailyClosure line for line, read from the same stored Z1 values.
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'A', fm.getVatA(), fm.getZ1VatAObrat());
            sum = sum.add(fm.getZ1VatAObrat());
        }
        // obrat B
        if (fm.getVatB() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'B', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'B', fm.getVatB(), fm.getZ1VatBObrat());
            sum = sum.add(fm.getZ1VatBObrat());
        }
        // obrat C
        if (fm.getVatC() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'C', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'C', fm.getVatC(), fm.getZ1VatCObrat());
            sum = sum.add(fm.getZ1VatCObrat());
        }
        // obrat D
        if (fm.getVatD() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'D', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'D', fm.getVatD(), fm.getZ1VatDObrat());
            sum = sum.add(fm.getZ1VatDObrat());
        }
        // obrat E
        if (fm.getVatE() < 0) appendLineToParagon("OBRAT %1$1.1s --%% %2$28.2f", 'E', (float)0);
        else {
            appendLineToParagon("OBRAT %1$1.1s %2$2d%% %3$28.2f", 'E', fm.getVatE(), fm.getZ1VatEObrat());
            sum = sum.add(fm.getZ1VatEObrat());
        }


        appendLineToParagon("OBRAT CELKOM %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // zdan A
        sum = Number.ZERO;
        if (fm.getVatA() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'A', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'A', fm.getVatA(), fm.getZ1VatAZdan());
            sum = sum.add(fm.getZ1VatAZdan());
        }
        // zdan B
        if (fm.getVatB() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'B', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'B', fm.getVatB(), fm.getZ1VatBZdan());
            sum = sum.add(fm.getZ1VatBZdan());
        }
        // zdan C
        if (fm.getVatC() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'C', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'C', fm.getVatC(), fm.getZ1VatCZdan());
            sum = sum.add(fm.getZ1VatCZdan());
        }
        // zdan D
        if (fm.getVatD() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'D', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'D', fm.getVatD(), fm.getZ1VatDZdan());
            sum = sum.add(fm.getZ1VatDZdan());
        }
        // zdan E
        if (fm.getVatE() < 0) appendLineToParagon("ZDAŇ %1$1.1s  --%% %2$28.2f",'E', (float)0);
        else {
            appendLineToParagon("ZDAŇ %1$1.1s  %2$2d%% %3$28.2f",'E', fm.getVatE(), fm.getZ1VatEZdan());
            sum = sum.add(fm.getZ1VatEZdan());
        }

        appendLineToParagon("ZDAŇ CELKOM  %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // dan A
        sum = Number.ZERO;
        if (fm.getVatA() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'A', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'A', fm.getVatA(), fm.getZ1VatADan());
            sum = sum.add(fm.getZ1VatADan());
        }
        // dan B
        if (fm.getVatB() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'B', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'B', fm.getVatB(), fm.getZ1VatBDan());
            sum = sum.add(fm.getZ1VatBDan());
        }
        // dan C
        if (fm.getVatC() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'C', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'C', fm.getVatC(), fm.getZ1VatCDan());
            sum = sum.add(fm.getZ1VatCDan());
        }
        // dan D
        if (fm.getVatD() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'D', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'D', fm.getVatD(), fm.getZ1VatDDan());
            sum = sum.add(fm.getZ1VatDDan());
        }
        // dan E
        if (fm.getVatE() < 0) appendLineToParagon("DAŇ %1$1.1s   --%% %2$28.2f",'E', (float)0);
        else {
            appendLineToParagon("DAŇ %1$1.1s   %2$2d%% %3$28.2f",'E', fm.getVatE(), fm.getZ1VatEDan());
            sum = sum.add(fm.getZ1VatEDan());
        }

        appendLineToParagon("DAŇ CELKOM   %1$27.2f", sum.getBigDecimal());
        appendLineToParagon("");

        // Only the buffer is reset; fm is not saved because nothing in it changed.
        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Return number of paragons closed since the last daily closure.
     * @return number of last closed paragon
     */
    @Override
    public long getLastParagonNumber() throws Exception {
        // Counts receipts closed by closeParagon since the last dailyClosure; destroyed receipts
        // are not counted.
        return fm.getZ1ParagonCount();
    }

    /**
     * Not available in the emulation.
     * @return null
     */
    @Override
    public String getOrganizationDIC() throws Exception {
        return null;
    }

    /**
     * Not available in the emulation.
     * @return null
     */
    @Override
    public String getOrganizationDKP() throws Exception {
        return null;
    }

    /**
     * Not available in the emulation.
     * @return null
     */
    @Override
    public String getOrganizationName() throws Exception {
        return null;
    }

    /**
     * Opens the database, loads the emulated memory state, shows the
     * paragon dialog and prepares the item line format.
     */
    @Override
    public long initFM() throws Exception {
        // The database must be open before Fm.getLastItem reads the stored record; every later
        // operation reads and saves that same fm instance.
        HibernateUtil.open();
        fm = Fm.getLastItem();
        
        // The dialog gets a read-only plain 10-point text area inside a scroll pane and is shown
        // above other windows.
        dialog.setSize(200, 400);

        text = new JTextArea();
        text.setFont(new java.awt.Font("Courier New", 0, 10));
        text.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(text);
        dialog.add(scrollPane);  
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        System.out.println("FM initialization ...");

        // Placeholders become numbered arguments matching the args array in itemSale and itemVoid:
        // code 1, name 2, stock price 3, unit price 4, amount 5, total 6, rate 7, unit 8.
        itemFormat = itemFormatSetting;
        // Escaping literal percent signs must come before the placeholder replacement, otherwise
        // the %n$ markers just inserted would be doubled too.
        itemFormat = itemFormat.replace("%", "%%");
        itemFormat = itemFormat.replace("{CommodityCode}", "%1$");
        itemFormat = itemFormat.replace("{CommodityName}", "%2$");
        itemFormat = itemFormat.replace("{StockPrice}", "%3$");
        itemFormat = itemFormat.replace("{UnitPrice}", "%4$");
        itemFormat = itemFormat.replace("{Amount}", "%5$");
        itemFormat = itemFormat.replace("{TotalPrice}", "%6$");
        itemFormat = itemFormat.replace("{Vat}", "%7$");
        itemFormat = itemFormat.replace("{Unit}", "%8$");
        // With the default setting the logged result is %2$-40.40s \n%5$6.2f %8$-6.6s %4$8.2f
        // %6$13.2f %7$4.1f.
        System.out.println(itemFormat);        
        return 0;
    }

    /**
     * Prints the running monthly closure.
     * @param elj not used
     */
    @Override
    public long monthlyClosureRunning( StringBuilder elj ) throws Exception {
         // Allowed on an open or closed day; prints a title line only and changes nothing stored.
         if (fm.getFmState() != 1 && fm.getFmState() != 2) return 0x34;

        appendLineToParagon("Monthly closure - Running");


        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Monthly closure: clears the Z2 totals. The daily closure has to be
     * done first.
     * @param elj not used
     * @throws Exception when the Z1 totals are not cleared
     */
    @Override
    public long monthlyClosure( StringBuilder elj ) throws Exception {
        // Requires a closed day (state 1), so dailyClosure must have run since the last receipt.
        if (fm.getFmState() != 1) return 0x34;

        // Throws instead of returning a status when any Z1 tax or base total is not zero, which is
        // the case while closed receipts are still waiting for a daily closure.
        if (!fm.getZ1VatADan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatAZdan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatBDan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatBZdan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatCDan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatCZdan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatDDan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatDZdan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatEDan().equals(BigDecimal.ZERO) ||
             !fm.getZ1VatEZdan().equals(BigDecimal.ZERO)) throw new Exception("Urobte najprv dennu uzavierku");

        appendLineToParagon("Monthly closure");

        showParagon();
        paragon = new StringBuilder();

        // Clears the monthly totals for all five rates; the Z1 totals and the state are left as
        // they are.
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

        // The count is increased, so monthly closures keep their running number.
        fm.incrementZ2Closure();
        // The incremented counter and the cleared totals are stored together by this single save.
        fm.save();
        return 0;
    }

    /**
     * Prints a copy of the monthly closure.
     */
    @Override
    public long monthlyClosureCopy() throws Exception {
        // Title line only; allowed in states 1 and 2.
        if (fm.getFmState() != 2 &&  fm.getFmState() != 1) return 0x34;
        appendLineToParagon("Monthly closure - Copy");


        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Open fiscal paragon: prints header, customer and receipt number.
     * @param receiptNumber number of receipt
     * @param referent not used
     * @param pos not used
     * @param header addition text in top of receipt
     * @param customer customer receiver of payment
     */
    @Override
    public long openParagon( long receiptNumber, String referent, String pos, String header, Customer customer ) throws Exception {
        // A receipt can only be opened on an open day; the header and separators stay in the
        // buffer and are shown together with the items at closeParagon or destroyParagon.
        if (fm.getFmState() != 2) return 0x34;
        appendLineToParagon("=====================================");
        appendLineToParagon(header);
        appendLineToParagon("");
        // Customer lines are optional: a null customer prints none, and each null field is
        // skipped.
        if (customer != null) {
            if (customer.getRegNumber() != null) appendLineToParagon(customer.getRegNumber());
            if (customer.getName() != null) appendLineToParagon(customer.getName());
            if (customer.getAddress1() != null) appendLineToParagon(customer.getAddress1());
            if (customer.getAddress2() != null) appendLineToParagon(customer.getAddress2());
            if (customer.getCity() != null) appendLineToParagon(customer.getCity());
            if (customer.getPostalCode() != null) appendLineToParagon(customer.getPostalCode());
        }
        appendLineToParagon("=====================================");
        appendLineToParagon("Doklad č. " + receiptNumber);
        appendLineToParagon("=====================================");


        // Starts the receipt with zero per-rate totals, so nothing left in the arrays carries into
        // this receipt.
        clearXTax();

        // State 4 admits the item, subtotal, close and destroy calls and rejects the day and
        // internal-document operations.
        fm.setFmState(4);
        fm.save();
        return 0;
    }

    /**
     * Only logs the call.
     * @param shuffleNumber not used
     */
    @Override
    public long openShuffle( int shuffleNumber ) throws Exception {
       // Logs only; no state check and no stored change.
       System.out.println("Open shuffle");
       return 0;
    }

    /**
     * Print non fiscal text into an opened internal document.
     * @param text printed text
     */
    @Override
    public long printNoFMText( String text ) throws Exception {
        // Accepted only inside an internal document (state 8), where it acts like
        // printInternalDocumentText; the text stays buffered until closeInternalDocument.
        if (fm.getFmState() != 8) return 0x34;
        
        appendLineToParagon(text);
        
        return 0;
    }

    /**
     * Only logs the number of rows.
     * @param rowCount number of rows to pull out
     */
    @Override
    public long printPullPaper( long rowCount ) throws Exception {
        // Logs only; rowCount is not checked.
        System.out.println("pull paper [" + rowCount + "]");
        return 0;
    }

    /**
     * Prints a note about repeated print of the given paragon.
     * @param date date of the paragon
     * @param paragonNumber number of requested paragon
     */
    @Override
    public long repeatedPrint( Date date, Long paragonNumber ) throws Exception {
        // Needs an open day; the note is built by concatenation, so a null date or number prints
        // as null and the date uses Date.toString.
        if (fm.getFmState() != 2) return 0x34;

        appendLineToParagon("Repeated print of paragon number: " + paragonNumber + " from date: " + date);

        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Prints a note about repeated print of the last paragon.
     */
    @Override
    public long repeatedPrint() throws Exception {
        // Same note as repeatedPrintLastParagon, also requiring state 2.
        if (fm.getFmState() != 2) return 0x34;

        appendLineToParagon("Repeated print of last paragon");

        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    /**
     * Test fiscal memory functioning.
     */
    @Override
    public long testFM() throws Exception {
        // Runs in any state, even before a day is opened, but needs initFM for the text area.
        appendLineToParagon("FM Ready");


        showParagon();
        paragon = new StringBuilder();
        return 0;
    }

    /**
     * Closes the paragon dialog.
     */
    @Override
    public long unloadFM() throws Exception {
        System.out.println("unload all FM libraries");
        
        // Only the dialog's window is released here.
        dialog.dispose();
        
        return 0;
    }
    
    /**
     * Shows the configuration dialog.
     *
     * @return true if the dialog was confirmed
     */
    @Override
    public boolean runSetup() {
        // The setup dialog receives the loaded fm, so initFM must have run first; the result only
        // reports whether the dialog was confirmed.
        ConfigController cc = new ConfigController(fm, null);
        if (cc.runDialog()) return true;
        return false; 
    }    
    
    /**
     * Does nothing in the emulation.
     */
    @Override
    public void loadSetup() {
    }

    /**
     * @return description of connected printer
     */
    @Override
    public String description() {
        return "FM console emulation";
    }

    @Override
    public Number getRoundedTotalPrice( Number totalPrice ) {
        // Rounds through Number.roundByNumber with the 0.01 step of ROUNDED_COIN.
        return totalPrice.roundByNumber(ROUNDED_COIN);
    }

    /**
     * Count of payments types.
     */
    @Override
    public int getPaymentsTypeCount() {
        // Fixed count of five payment types.
        return 5;
    }

    /**
     * Return number of last daily closure; the emulation returns the current time.
     * @return number of last daily closure
     */
    @Override
    public long getLastDailyClosureNumber() throws Exception {
        // Milliseconds since the epoch, so each call returns a clock value rather than a stored
        // counter.
        return System.currentTimeMillis();
    }

    /**
     * Return number of last monthly closure; the emulation returns the current time.
     * @return number of last monthly closure
     */
    @Override
    public long getLastMonthlyClosureNumber() throws Exception {
        return System.currentTimeMillis();
    }

    @Override
    public long getOkStatus() {
        // The same 0 that isFmOk accepts.
        return FM_OK;
    }

    /**
     * The emulated memory is always ready.
     * @return returned status of fiscal memory
     */
    @Override
    public long isFMReady() throws Exception {
         return FM_OK;
    }

    @Override
    public void setLocale( Locale locale ) {
        // Tries the requested locale first; if that bundle cannot be loaded it falls back to
        // Slovak, and a failure there propagates out of setLocale.
        try {
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
        } catch (Exception e) {
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, currentLocale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
        return false;
    }

    @Override
    public long repeatedPrintLastParagon() throws Exception {
        // Same note as repeatedPrint(); needs an open day.
        if (fm.getFmState() != 2) return 0x34;

        appendLineToParagon("Repeated print of last paragon");


        showParagon();
        paragon = new StringBuilder();
        
        return 0;
    }

    @Override
    public long setDate( Date date ) throws Exception {
        // Only before a day is opened (state 0 or 1); prints the date and does not store it.
        if (fm.getFmState() != 1 && fm.getFmState() != 0) return 0x34;

        appendLineToParagon("Date=" + date);


        showParagon();
        paragon = new StringBuilder();

        return 0;
    }

    @Override
    public long setEuro( Number exchangeRate, boolean euro ) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }

    @Override
    public long itemDiscount( String text, Number discount, Number vat ) throws Exception {
        // Accepted in any state without printing or changing totals.
        return FM_OK;
    }

    @Override
    public long itemReturn( String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit ) throws Exception {
        // Accepted in any state without printing or changing totals.
        return FM_OK;
    }

    @Override
    public long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
        // Only inside an open receipt. The line uses the template from initFM, with BigDecimal
        // arguments, which %f accepts.
        if (fm.getFmState() != 4) return 0x34;
        Object[] args = {commodityCode, commodityName, stockPrice.getBigDecimal(), unitPrice.getBigDecimal(), amount.getBigDecimal(), totalPrice.getBigDecimal(), vat.getBigDecimal(), unit};
        appendLineToParagon(String.format(itemFormat, args));
        // The item's rate is matched against rates A to E in that order by integer value, and the
        // first match books the tax; a rate matching none is printed but adds nothing to the
        // totals. Example: total 24.60 at rate 23 gives tax 4.60 and base 20.00.
        if (fm.getVatA() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[0] = zakladDaneX[0].add(totalPrice.subtract(dph));
            danX[0] = danX[0].add(dph);
        }
        else if (fm.getVatB() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[1] = zakladDaneX[1].add(totalPrice.subtract(dph));
            danX[1] = danX[1].add(dph);

        }
        else if (fm.getVatC() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[2] = zakladDaneX[2].add(totalPrice.subtract(dph));
            danX[2] = danX[2].add(dph);

        }
        else if (fm.getVatD() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[3] = zakladDaneX[3].add(totalPrice.subtract(dph));
            danX[3] = danX[3].add(dph);

        }
        else if (fm.getVatE() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[4] = zakladDaneX[4].add(totalPrice.subtract(dph));
            danX[4] = danX[4].add(dph);

        }

        return 0;
    }
   @Override
    public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception {
        if (fm.getFmState() != 4) return 0x34;
        // Amount and total are negated only for printing, so a voided item shows e.g. -1.00 and
        // -24.60.
        Object[] args = {commodityCode, commodityName, stockPrice.getBigDecimal(), unitPrice.getBigDecimal(), amount.negate().getBigDecimal(), totalPrice.negate().getBigDecimal(), vat.getBigDecimal(), unit};
        appendLineToParagon(String.format(itemFormat, args));

        // The tax is computed from the positive total and subtracted, so voiding an item with the
        // same total and rate reverses its earlier sale.
        if (fm.getVatA() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[0] = zakladDaneX[0].subtract(totalPrice.subtract(dph));
            danX[0] = danX[0].subtract(dph);

        }
        else if (fm.getVatB() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[1] = zakladDaneX[1].subtract(totalPrice.subtract(dph));
            danX[1] = danX[1].subtract(dph);

        }
        else if (fm.getVatC() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[2] = zakladDaneX[2].subtract(totalPrice.subtract(dph));
            danX[2] = danX[2].subtract(dph);

        }
        else if (fm.getVatD() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[3] = zakladDaneX[3].subtract(totalPrice.subtract(dph));
            danX[3] = danX[3].subtract(dph);

        }
        else if (fm.getVatE() == vat.intValue()) {
            Number dph = calculateVat(totalPrice, vat);
            zakladDaneX[4] = zakladDaneX[4].subtract(totalPrice.subtract(dph));
            danX[4] = danX[4].subtract(dph);

        }
        return 0;
    }    
    
    @Override
    public long subtotal( String description, Number subtotal, int type ) throws Exception {
        if (fm.getFmState() != 4) return 0x34;
        // Prints description and subtotal separated by a tab; the type argument is not read and
        // the totals are unchanged.
        appendLineToParagon(description + '\t' + subtotal);
        return 0;
    }

    @Override
    public long subtotalDiscount( String text, Number discount ) throws Exception {
        if (fm.getFmState() != 4) return 0x34;
        // Only prints the text and amount; the per-rate totals stay as they are.
        appendLineToParagon(text + '\t' + discount);
        return 0;
    }

    @Override
    public boolean isSubtotalEmulated() {
        return true;
    }

    @Override
    public long destroyParagon( String description) throws Exception {
        // Cancels the open receipt: the buffer is shown with the cancel note, and its per-rate
        // totals are dropped instead of being added to Z1 and Z2, with no receipt counter
        // increment.
        if (fm.getFmState() != 4) return 0x34;
        appendLineToParagon(" --------- canceled ---------");
        appendLineToParagon(description);
        appendLineToParagon(" --------- canceled ---------");

        showParagon();
        paragon = new StringBuilder();

        Number total = Number.ZERO;
        for (int i = 0; i < zakladDaneX.length; i++) {
            total = total.add(zakladDaneX [i]);
        }
        for (int i = 0; i < danX.length; i++) {
            total = total.add(danX[i]);
        }

        clearXTax();

        // Back to an open day, as after closeParagon.
        fm.setFmState(2);
        fm.save();

        return 0;             
    }

    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        // Only an open internal document can be closed; the text buffered since
        // openInternalDocument is shown, then the state returns to 2.
        if (fm.getFmState() != 8) return 0x34;
        appendLineToParagon(" --- End of internal document ---");

        showParagon();
        paragon = new StringBuilder();

        fm.setFmState(2);
        fm.save();

        return 0;             
    }

    @Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
        if (fm.getFmState() != 2) return 0x34;
        appendLineToParagon(" --- Begin of internal document ---");
        // Of the state-checked calls, state 8 admits only printInternalDocumentText, printNoFMText
        // and closeInternalDocument. fullHeader is not read.
        fm.setFmState(8);

        fm.save();

        return 0;
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        // Same check and effect as printNoFMText.
        if (fm.getFmState() != 8) return 0x34;
        appendLineToParagon(text);
        return 0;             
    }

    @Override
    public long getFinancialReport( String reportCode, StringBuilder data ) throws Exception {
        // Requires an open day and a non-null reportCode; returns 0 without writing to data.
        if (fm.getFmState() != 2) return 0x34;
        if (reportCode.equals("X01")) {

        }
        else if (reportCode.equals("X02")) {

        }

        return 0;
    }

    @Override
    public boolean isTrainingModeSupported() {
        return false;
    }

    @Override
    public long setGlobalParameters(GlobalParameterBean bean) throws Exception {
        return FM_NOT_SUPPORTED_OPERATION;
    }
    
    /**
     * With one argument this fixed-arity overload is chosen before the varargs one; both format
     * through String.format and append the result as a line.
     */
    private void appendLineToParagon(String format, Object arg) {
        appendLineToParagon(String.format(format, arg));
    }    
    
    /**
     * Used for calls with two or more arguments, such as the report header line.
     */
    private void appendLineToParagon(String format, Object... args) {
        appendLineToParagon(String.format(format, args));
    }       
    
    /**
     * Every line goes both into the buffer, ended by a newline, and to standard output, so the
     * console also logs lines that are never shown in the dialog.
     */
    private void appendLineToParagon(String line) {
        paragon.append(line);
        paragon.append("\n");
        System.out.println(line);
    }
    
    private void showParagon() {
        // Replaces the whole text area content with the buffer, and reopens the dialog if it is
        // hidden, e.g. after the user closed it.
        text.setText(paragon.toString());
        if (!dialog.isVisible()) dialog.setVisible(true);
    }
    
    private void clearXTax() {
        // Resets all five rate slots of both arrays.
        for (int i = 0; i < zakladDaneX.length; i++) {
            zakladDaneX [i] = Number.ZERO;
        }
        for (int i = 0; i < danX.length; i++) {
             danX[i] = Number.ZERO;
        }
    }   
    
    // tax included in the gross price: price / (100 + vat) * vat
    private Number calculateVat(Number totalPrice, Number vat) {
        // Rounded through Number.round(1). Example: 24.60 at rate 23 gives 24.60 / 123 = 0.2,
        // times 23 = 4.60, so itemSale books 20.00 as base.
        return totalPrice.divide(Number.HUNDRED.add(vat)).multiply(vat).round(1); 
    }

    @Override
    public Date getTime() throws Exception {
        // Host clock time, not a stored memory time.
        return new Date(System.currentTimeMillis());
    }

    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
        return false;
    }

    @Override
    public boolean isDayOpened() throws Exception {     
        // The initial state and the closed day count as not opened. States 2, 4 and 8 return true.
        if (fm.getFmState() == 0 || fm.getFmState() == 1) return false;
        return true;
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        // Reads the stored flag; OpenDay does not change it, since it ignores its trainingMode
        // argument.
        return fm.isTraining();
    }
}
