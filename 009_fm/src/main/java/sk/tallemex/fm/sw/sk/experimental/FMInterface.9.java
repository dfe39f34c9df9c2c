package sk.tallemex.fm.sw.sk.experimental;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.math.Number;

/**
 * Keeps receipt state in the Fm record and running X totals in memory. Methods return 0 on
 * success, 52 when the Fm state does not allow the call, and 48 when printing throws
 * PrinterException.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {

    /**
     * Text of the current receipt or internal document. It is replaced with an empty buffer after
     * each cut.
     */
    private StringBuilder paragon = new StringBuilder();
    private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
    protected FileOutputStream fosElj = null;
    protected Fm fm = null;
    /**
     * State in force before an internal document was opened.
     */
    private int lastFmState;
    // Hodnoty pre X-Report
    private Number[] spoluX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    /**
     * The per-rate arrays have five slots, and subtotalDiscount loops over exactly five.
     */
    private Number[] spoluZaokX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] zakladDaneX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    private Number[] danX = {Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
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
    private int xDiscountSubtotalCounter = 0;
    private Number xDiscountSubtotalAmount = Number.ZERO;
    private int xAdditionCounter = 0;
    private Number xAdditionAmount = Number.ZERO;
    private int xAdditionSubtotalCounter = 0;
    private Number xAdditionSubtotalAmount = Number.ZERO;

    @Override
    public long subtotal(String description, Number subtotal, int type) throws Exception {
        try {
            // Receipt operations need state 4. Any other state returns 52 without printing.
            if (fm.getFmState() != 4) {
                return 52L;
            }
            // The printed amount comes from totalPriceX.
            this.print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"),
                    this.totalPriceX.toString(2)));
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public long subtotalDiscount(String text, Number amount) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            // The %1$-24s field pads but does not cut, so longer text is trimmed here to keep the
            // line width. The subtotal format cuts by itself with .20.
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }
            print(String.format(discountFormatSetting, text, amount.toString(2), ""));
            // Prerozdelenie zlavy
            int max = 0;
            // Finds the highest slot holding a nonzero total. That slot later takes whatever is
            // left of the amount, so rounding never makes the slots' sum drift from the amount.
            for (int i = 0; i < 5; i++) {
                if (spoluX[i].compareTo(Number.ZERO) != 0) {
                    max = i;
                }
            }
            // sum tracks the part of the amount not yet assigned. Example: with slots of 60 and 40
            // in a total of 100 and an amount of -10, slot 0 gets -6.00 and sum becomes -4.00.
            // Slot 1 then gets -4.00, leaving 54 and 36.
            Number sum = amount;
            for (int i = 0; i < 5; i++) {
                // When every slot is zero, max stays 0. The whole amount then lands in slot 0
                // before any division by totalPriceX is attempted.
                if (max == i) {
                    spoluX[i] = spoluX[i].add(sum);
                    break;
                }
                // Each slot below max takes its proportional share, rounded to two decimals. Zero
                // slots below max receive nothing.
                Number d = spoluX[i].divide(totalPriceX).multiply(amount).round(2);
                spoluX[i] = spoluX[i].add(d);
                sum = sum.subtract(d);
            }
            // koniec prerozdelenia zlavy
            if (amount.compareTo(Number.ZERO) < 0) {
                // Negative amounts are counted as subtotal discounts and stored as a positive
                // magnitude.
                xDiscountSubtotalCounter++;
                xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(amount.negate());
            } else {
                // Zero and positive amounts are counted as subtotal additions.
                xAdditionSubtotalCounter++;
                xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(amount);
            }
            xGt2 = xGt2.add(amount);
            xGt3 = xGt3.add(amount);
            totalPriceX = totalPriceX.add(amount);
            // VAT is recomputed from the new total after the amount has been applied.
            calculateVat(totalPriceX);
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public boolean isSubtotalEmulated() {
        return false;
    }

    @Override
    public long destroyParagon(String description) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            print(getLocalizedString("paragon.canceled"));
            // Doplnok
            print(description);
            cutParagon(true);
            paragon = new StringBuilder();
            // After cancellation the state drops to 2, the state getFinancialReport requires.
            fm.setFmState(2);
            fm.addZ1DestroyedParagonCounter(1);
            // The cancelled amount is read from totalPriceX before clearXTax resets it, so these
            // calls must stay ahead of clearXTax.
            fm.addZ1DestroyedParagonAmount(this.totalPriceX);
            fm.addZ2DestroyedParagonCounter(1);
            fm.addZ2DestroyedParagonAmount(this.totalPriceX);
            fm.save();
            clearXTax();
            Paragon journal = new Paragon();
            journal.setActionType(4);
            // The journal records one past the stored Z1 receipt count, the same value the X01
            // report prints under E21.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new java.sql.Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        try {
            if (fm.getFmState() != 8) {
                return 52L;
            }
            print(new StringBuilder("!!! ").append(getLocalizedString("internal_document.end")).append(" !!!").toString());
            cutParagon(true);
            // The buffered text must be copied into elj before the buffer is replaced on the next
            // line.
            elj.append(paragon);
            paragon = new StringBuilder();
            // Restores the state captured by openInternalDocument. Without a prior open, the field
            // still holds its default of 0.
            fm.setFmState(lastFmState);
            fm.save();
            // A failed journal write is only printed, and the method still returns 0. getBytes
            // uses the platform default charset.
            if (fosElj != null) {
                try {
                    fosElj.write(elj.toString().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public long openInternalDocument(boolean header) throws Exception {
        try {
            // The state is saved so closeInternalDocument can restore it. There is no state check
            // here, so a document can be opened from any state.
            lastFmState = fm.getFmState();
            print(new StringBuilder("!!! ").append(getLocalizedString("internal_document.begin")).append(" !!!").toString());
            if(header)
            {
                // Header lines are split on \n and printed one by one.
                String[] line = fm.getHeader().split("\n");
                for (int i = 0; i < line.length; i++) {
                    print(line[i]);
                }
            }
            fm.setFmState(8);
            fm.save();
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        try {
            if (fm.getFmState() != 8) {
                return 52L;
            }
            this.print(text);
        } catch (PrinterException e) {
            return 48L;
        }
        return 0L;
    }

    @Override
    public long getFinancialReport(String reportID, StringBuilder response) throws Exception {
        // Reports are produced only in state 2. X01 reads the Z1 counters and X02 the Z2 counters.
        // Any other ID returns 0 and leaves response untouched.
        if (fm.getFmState() != 2) {
            return 52L;
        }
        // A new formatter is built per call, since SimpleDateFormat is not thread-safe. The
        // pattern yields date and time as two semicolon-separated fields.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
        if (reportID.equals("X01")) {
            response.append(
                    new StringBuilder().append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";")
                            .append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp()).toString());
            // Records are separated by CRLF and fields by semicolons.
            response.append("\r\n");
            response.append(
                    new StringBuilder("E11;").append(fm.getZ1ClosureCount()).append(";").append(fm.getZ2ClosureCount()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("011;").append(this.fm.getGt1().toString()).append(";")
                    .append(this.fm.getGt2().toString()).append(";").append(this.fm.getGt3().toString()).toString());
            response.append("\r\n");
            // A missing VAT rate is written as 0.00 so the record keeps its field count.
            response.append(new StringBuilder().append("131;").append(fm.getVatA() == null ? "0.00" : fm.getVatA()).append(";")
                    .append(fm.getZ1VatAObrat().toString()).append(";").append(fm.getZ1VatADan().toString()).append(";")
                    .append(fm.getZ1VatAZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("132;").append(fm.getVatB() == null ? "0.00" : fm.getVatB()).append(";")
                    .append(fm.getZ1VatBObrat().toString()).append(";").append(fm.getZ1VatBDan().toString()).append(";")
                    .append(fm.getZ1VatBZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("133;").append(fm.getVatC() == null ? "0.00" : fm.getVatC()).append(";")
                    .append(fm.getZ1VatCObrat().toString()).append(";").append(fm.getZ1VatCDan().toString()).append(";")
                    .append(fm.getZ1VatCZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("134;").append(fm.getVatD() == null ? "0.00" : fm.getVatD()).append(";")
                    .append(fm.getZ1VatDObrat().toString()).append(";").append(fm.getZ1VatDDan().toString()).append(";")
                    .append(fm.getZ1VatDZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("135;").append(fm.getVatE() == null ? "0.00" : fm.getVatE()).append(";")
                    .append(fm.getZ1VatEObrat().toString()).append(";").append(fm.getZ1VatEDan().toString()).append(";")
                    .append(fm.getZ1VatEZdan().toString()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1A2'").append(fm.getZ1AdditionAmount().toString()).append(";").append(fm.getZ1AdditionCounter())
                            .append(";").append(fm.getZ1DiscountAmount().toString()).append(";").append(fm.getZ1DiscountCounter()).append(";")
                            .append(fm.getZ1AdditionSubtotalAmount().toString()).append(";").append(fm.getZ1AdditionSubtotalCounter()).append(";")
                            .append(fm.getZ1DiscountSubtotalAmount().toString()).append(";").append(fm.getZ1DiscountSubtotalCounter()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1B2;").append(fm.getZ1VoidAmount().toString()).append(";").append(fm.getZ1VoidCounter())
                            .append(";").append(fm.getZ1ReturnAmount().toString()).append(";").append(fm.getZ1ReturnCounter()).append(";")
                            .append(fm.getZ1DestroyedParagonAmount().toString()).append(";").append(fm.getZ1DestroyedParagonCounter()).append(";")
                            .append(fm.getZ1RoundingAmount().toString()).append(";").append(fm.getZ1RoundingCounter()).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E21;").append(fm.getZ1ParagonCount() + 1).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E51;").append(sdf.format(new Date(System.currentTimeMillis()))).toString());
            response.append("\r\n");
        } else if (reportID.equals("X02")) {
            response.append(
                    new StringBuilder().append("E31;").append(fm.getSn()).append(";").append(fm.getIco()).append(";")
                            .append(fm.isVatPayer() ? fm.getIcdph() : fm.getDic()).append(";").append(fm.getDkp()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder("E11;").append(fm.getZ2ClosureCount()).append(";").append(fm.getZ2ClosureCount()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("011;").append(this.fm.getGt1().toString()).append(";")
                    .append(this.fm.getGt2().toString()).append(";").append(this.fm.getGt3().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("141;").append(fm.getVatA() == null ? "0.00" : fm.getVatA()).append(";")
                    .append(fm.getZ2VatAObrat().toString()).append(";").append(fm.getZ2VatADan().toString()).append(";")
                    .append(fm.getZ2VatAZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("142;").append(fm.getVatB() == null ? "0.00" : fm.getVatB()).append(";")
                    .append(fm.getZ2VatBObrat().toString()).append(";").append(fm.getZ2VatBDan().toString()).append(";")
                    .append(fm.getZ2VatBZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("143;").append(fm.getVatC() == null ? "0.00" : fm.getVatC()).append(";")
                    .append(fm.getZ2VatCObrat().toString()).append(";").append(fm.getZ2VatCDan().toString()).append(";")
                    .append(fm.getZ2VatCZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("144;").append(fm.getVatD() == null ? "0.00" : fm.getVatD()).append(";")
                    .append(fm.getZ2VatDObrat().toString()).append(";").append(fm.getZ2VatDDan().toString()).append(";")
                    .append(fm.getZ2VatDZdan().toString()).toString());
            response.append("\r\n");
            response.append(new StringBuilder().append("145;").append(fm.getVatE() == null ? "0.00" : fm.getVatE()).append(";")
                    .append(fm.getZ2VatEObrat().toString()).append(";").append(fm.getZ2VatEDan().toString()).append(";")
                    .append(fm.getZ2VatEZdan().toString()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1A3'").append(fm.getZ2AdditionAmount().toString()).append(";").append(fm.getZ2AdditionCounter())
                            .append(";").append(fm.getZ2DiscountAmount().toString()).append(";").append(fm.getZ2DiscountCounter()).append(";")
                            .append(fm.getZ2AdditionSubtotalAmount().toString()).append(";").append(fm.getZ2AdditionSubtotalCounter()).append(";")
                            .append(fm.getZ2DiscountSubtotalAmount().toString()).append(";").append(fm.getZ2DiscountSubtotalCounter()).toString());
            response.append("\r\n");
            response.append(
                    new StringBuilder().append("1B3;").append(fm.getZ2VoidAmount().toString()).append(";").append(fm.getZ2VoidCounter())
                            .append(";").append(fm.getZ2ReturnAmount().toString()).append(";").append(fm.getZ2ReturnCounter()).append(";")
                            .append(fm.getZ2DestroyedParagonAmount().toString()).append(";").append(fm.getZ2DestroyedParagonCounter()).append(";")
                            .append(fm.getZ2RoundingAmount().toString()).append(";").append(fm.getZ2RoundingCounter()).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E21;").append(fm.getZ2ParagonCount() + 1).toString());
            response.append("\r\n");
            response.append(new StringBuilder("E51;").append(sdf.format(new Date(System.currentTimeMillis()))).toString());
            response.append("\r\n");
        }
        return 0L;
    }

    private void cutParagon(boolean eljPrint) throws Exception {
        // Six empty lines are fed before the buffer is sent to the printer, and eljPrint is passed
        // to each.
        for (int i = 1; i < 7; i++) {
            print("", eljPrint);
        }
        sendToPrinter();
    }

    /**
     * Resets every X accumulator. Arrays are zeroed in place, so their length stays five.
     */
    private void clearXTax() {
        xGt1 = Number.ZERO;
        xGt2 = Number.ZERO;
        xGt3 = Number.ZERO;
        totalPriceX = Number.ZERO;
        for (int i = 0; i < spoluX.length; i++) {
            spoluX[i] = Number.ZERO;
        }
        for (int i = 0; i < spoluZaokX.length; i++) {
            spoluZaokX[i] = Number.ZERO;
        }
        for (int i = 0; i < zakladDaneX.length; i++) {
            zakladDaneX[i] = Number.ZERO;
        }
        for (int i = 0; i < danX.length; i++) {
            danX[i] = Number.ZERO;
        }
        xVoidCounter = 0;
        xVoidAmount = Number.ZERO;
        xReturnCounter = 0;
        xReturnAmount = Number.ZERO;
        xDiscountCounter = 0;
        xDiscountAmount = Number.ZERO;
        xDiscountSubtotalCounter = 0;
        xDiscountSubtotalAmount = Number.ZERO;
        xAdditionCounter = 0;
        xAdditionAmount = Number.ZERO;
        xAdditionSubtotalCounter = 0;
        xAdditionSubtotalAmount = Number.ZERO;

    }

    @Override
    public boolean isTrainingModeSupported() {
        return true;
    }

    @Override
    public Date getTime() throws Exception {
        return new Date(System.currentTimeMillis());
    }

    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
        return true;
    }

    @Override
    public boolean isDayOpened() throws Exception {
        // States 0 and 1 count as a closed day. Every other state, including 8, counts as open.
        if (fm.getFmState() == 0) {
            return false;
        } else if (fm.getFmState() == 1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        return fm.isTraining();
    }

    @Override
    public long setEuro(Number exchangeRate, boolean euro) throws Exception {
        // The currency can change only in states 0 or 1, the states isDayOpened reports as a
        // closed day.
        if (fm.getFmState() != 1 && fm.getFmState() != 0) {
            return 52L;
        }
        fm.setEuro(euro);
        fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
        fm.save();
        return 0L;
    }

    @Override
    public long setGlobalParameters(GlobalParameterBean bean, StringBuilder response) throws Exception {
        response.append(new StringBuilder().append(getString("message.global_parameter.ico")).append("[")
                .append(bean.getIco()).append("] ... ").toString());
        fm.setIco(bean.getIco());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isDph()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.icdph")).append("[")
                    .append(bean.getIcdph()).append("] ... ").toString());
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.dic")).append("[")
                    .append(bean.getDic()).append("] ... ").toString());
        }
        // Both DIC and IC DPH are stored whatever isDph says. Only the echoed message and the VAT
        // payer flag depend on it.
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        response.append(new StringBuilder().append(getString("message.global_parameter.dkp")).append("[")
                .append(bean.getDkp()).append("] ... ").toString());
        fm.setDkp(bean.getDkp());
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isDph()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.vat_payment")).append(" ... ").toString());
            fm.setVatPayer(true);
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.not_vat_payment")).append(" ... ").toString());
            fm.setVatPayer(false);
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        if (bean.isEuro()) {
            response.append(new StringBuilder().append(getString("message.global_parameter.is_euro")).append(" ... ").toString());
            fm.setEuro(true);
        } else {
            response.append(new StringBuilder().append(getString("message.global_parameter.is_not_euro")).append(" ... ").toString());
            fm.setEuro(false);
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        response.append(new StringBuilder().append(getString("message.global_parameter.euro_exchange_rate")).append("[").
                append(bean.getEuroExchangeRate() == null ? "" : String.valueOf(bean.getEuroExchangeRate().doubleValue()))
                .append("] ... ").toString());
        // A null rate is stored as null rather than zero.
        if (bean.getEuroExchangeRate() == null) {
            fm.setConvertibleExchangeRate(null);
        } else {
            fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
        }
        response.append(new StringBuilder().append(getString("message.global_parameter.ok")).append("\n").toString());
        fm.save();
        // This method returns -10300 on its only path, unlike the 0 returned by the other methods.
        return -10300L;
    }

}
