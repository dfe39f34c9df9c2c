package sk.tallemex.fm.sw.cz;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;

import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.sw.SwFmInterface;
import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.Paragon;
import sk.tallemex.utils.Properties;

/**
 * Fiscal-memory driver that prints through the serial printer, keeps running per-receipt totals in
 * the X fields, and persists counters in fm. Non-zero return codes are status results, not
 * exceptions.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface {
    /**
     * The pattern is 19 characters wide, which is why closeInternalDocument pads the stamp with
     * %1$-19s.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    protected Properties setup = new Properties();
    private StringBuilder paragon = new StringBuilder();

    /**
     * The .20 precision truncates the label to 20 characters, while the discount format only pads,
     * so subtotalDiscount cuts its text itself.
     */
    private String subtotalFormatSetting = "%1$-20.20s     %2$11s";
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";

    protected FileOutputStream fosElj = null;
    protected SerialDriver serial;

    protected Fm fm = null;
    private int lastFmState;

    // tax X daily
    private sk.tallemex.math.Number[] spoluX = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
    /**
     * Like spoluX, these per-rate arrays have five slots. The loops in subtotalDiscount count to 5
     * rather than to length, so the sizes must stay in step.
     */
    private sk.tallemex.math.Number[] spoluZaokX = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
    private sk.tallemex.math.Number[] zakladDaneX = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
    private sk.tallemex.math.Number[] danX = { sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO, sk.tallemex.math.Number.ZERO };
    private sk.tallemex.math.Number xGt1 = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number xGt2 = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number xGt3 = sk.tallemex.math.Number.ZERO;
    private sk.tallemex.math.Number totalPriceX = sk.tallemex.math.Number.ZERO;
    private int xVoidCounter = 0;
    private sk.tallemex.math.Number xVoidAmount = sk.tallemex.math.Number.ZERO;
    private int xReturnCounter = 0;
    private sk.tallemex.math.Number xReturnAmount = sk.tallemex.math.Number.ZERO;
    private int xDiscountCounter = 0;
    private sk.tallemex.math.Number xDiscountAmount = sk.tallemex.math.Number.ZERO;
    private int xDiscountSubtotalCounter = 0;
    private sk.tallemex.math.Number xDiscountSubtotalAmount = sk.tallemex.math.Number.ZERO;
    private int xAdditionCounter = 0;
    private sk.tallemex.math.Number xAdditionAmount = sk.tallemex.math.Number.ZERO;
    private int xAdditionSubtotalCounter = 0;
    private sk.tallemex.math.Number xAdditionSubtotalAmount = sk.tallemex.math.Number.ZERO;


    @Override
    public long subtotal(String description, sk.tallemex.math.Number subtotal, int type) throws Exception {
        try {
            // Allowed only in fm state 4; any other state returns 52 without printing.
            if (fm.getFmState() != 4) {
                return 52L;
            }
            // Prints the accumulated totalPriceX to two decimals, not the subtotal argument.
            print(String.format(subtotalFormatSetting, getLocalizedString("paragon.subtotal"), totalPriceX.toString(2)));
            return 0L;
        }
        catch (PrinterException e) {
            // A PrinterException becomes return code 48 instead of propagating.
            return 48L;
        }
    }

    @Override
    public long subtotalDiscount(String text, sk.tallemex.math.Number discount) throws Exception {
        try {
            if (fm.getFmState() != 4) {
                return 52L;
            }
            // The format pads to 24 characters but never shortens, so longer text is cut here to
            // keep the amount column aligned.
            if (text.length() > 24) {
                text = text.substring(0, 24);
            }

            print(String.format(discountFormatSetting, text, discount.toString(2), ""));

            // last tax rate with a non-zero total takes the rounding remainder
            int max = 0;
            for (int i = 0; i < 5; i++) {
                if (spoluX[i].compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                    max = i;
                }
            }

            // Each rate gets a share in proportion to its total, and the last non-zero rate takes
            // what is left, so the shares add up exactly to the discount. For example, with totals
            // 6.00 and 4.00 (sum 10.00) and discount -1.00, rate 0 gets -0.60 and rate 1 gets the
            // remaining -0.40. When every rate is zero, max stays 0 and the whole discount goes to
            // rate 0 before any division.
            sk.tallemex.math.Number sum = discount;
            // spočitanie spolu podľa sadzieb dane
            for (int i = 0; i < 5; i++) {
                if (max == i) {
                    spoluX[i] = spoluX[i].add(sum);
                    break;
                }
                // The shares must use totalPriceX before the discount is added further down;
                // updating it first would skew the proportions.
                sk.tallemex.math.Number d = spoluX[i].divide(totalPriceX).multiply(discount).round(2);
                spoluX[i] = spoluX[i].add(d);
                sum = sum.subtract(d);
            }

            // A negative value counts as a discount and is stored as a positive amount. Zero or
            // positive values count as an addition.
            if (discount.compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                xDiscountSubtotalCounter++;
                xDiscountSubtotalAmount = xDiscountSubtotalAmount.add(discount.negate());
            }
            else {
                xAdditionSubtotalCounter++;
                xAdditionSubtotalAmount = xAdditionSubtotalAmount.add(discount);
            }
            xGt2 = xGt2.add(discount);
            xGt3 = xGt3.add(discount);
            totalPriceX = totalPriceX.add(discount);

            // VAT is recalculated from the new total only after all per-rate totals have been
            // adjusted.
            calculateVat(totalPriceX);
            return 0L;
        }
        catch (PrinterException e) {
            return 48L;
        }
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
            print(description);
            // The cancellation text is printed and cut before the buffer is discarded, so it is
            // neither appended to a journal nor kept for the next receipt.
            cutParagon(true);

            paragon = new StringBuilder();

            fm.setFmState(2);
            fm.addZ1DestroyedParagonCounter(1);
            // These must run before clearXTax, which zeroes totalPriceX.
            fm.addZ1DestroyedParagonAmount(totalPriceX);
            fm.addZ2DestroyedParagonCounter(1);
            fm.addZ2DestroyedParagonAmount(totalPriceX);
            fm.save();

            clearXTax();

            Paragon journal = new Paragon();
            journal.setActionType(4);
            // The paragon count is not incremented here, so the cancelled receipt is logged under
            // the number the next receipt would get.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();
            return 0L;
        }
        catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long closeInternalDocument(StringBuilder elj) throws Exception {
        try {
            // Only valid after openInternalDocument has set state 8.
            if (fm.getFmState() != 8) {
                return 52L;
            }
            print(String.format("%1$-19s", sdf.format(new Date(System.currentTimeMillis()))));
            print("!!! " + getLocalizedString("internal_document.end") + " !!!");
            cutParagon(true);

            // The buffer is handed to elj before it is reset. The write below uses the platform
            // default charset.
            elj.append(paragon);
            paragon = new StringBuilder();

            // Restores the state recorded in openInternalDocument.
            fm.setFmState(lastFmState);
            fm.save();
            if (fosElj != null) {
                try {
                    fosElj.write(elj.toString().getBytes());
                }
                catch (IOException e) {
                    // A failed journal write is only logged; the method still returns 0.
                    e.printStackTrace();
                }
            }
            return 0L;
        }
        catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
        try {
            // There is no state check here; any current state is saved so closeInternalDocument
            // can return to it.
            lastFmState = fm.getFmState();
            print("!!! " + getLocalizedString("internal_document.begin") + " !!!");
            if (fullHeader) {
                String[] line = fm.getHeader().split("\n");
                for (int i = 0; i < line.length; i++) {
                    print(line[i]);
                }
            }
            fm.setFmState(8);
            fm.save();
            return 0L;
        }
        catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long printInternalDocumentText(String text) throws Exception {
        try {
            if (fm.getFmState() != 8) {
                return 52L;
            }
            print(text);
            return 0L;
        }
        catch (PrinterException e) {
            return 48L;
        }
    }

    @Override
    public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
        // Reports are produced only in state 2.
        if (fm.getFmState() != 2) {
            return 52L;
        }

        // This local pattern shadows the static sdf and gives the "date;time" form used in the E51
        // line.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");

        // Each record is one semicolon-separated line ended by CRLF. An unknown reportCode appends
        // nothing and still returns 0.
        if (reportCode.equals("X01")) {
            // The third field is the ICDPH for a VAT payer, otherwise the DIC.
            data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
            data.append("\r\n");
            data.append("E11;" + fm.getZ1ClosureCount() + ";" + fm.getZ2ClosureCount());
            data.append("\r\n");
            data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
            data.append("\r\n");
            // A rate that is not set is written as 0.00, so each record keeps its field count.
            data.append("131;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ1VatAObrat().toString() + ";" + fm.getZ1VatADan().toString() + ";" + fm.getZ1VatAZdan().toString());
            data.append("\r\n");
            data.append("132;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ1VatBObrat().toString() + ";" + fm.getZ1VatBDan().toString() + ";" + fm.getZ1VatBZdan().toString());
            data.append("\r\n");
            data.append("133;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ1VatCObrat().toString() + ";" + fm.getZ1VatCDan().toString() + ";" + fm.getZ1VatCZdan().toString());
            data.append("\r\n");
            data.append("134;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ1VatDObrat().toString() + ";" + fm.getZ1VatDDan().toString() + ";" + fm.getZ1VatDZdan().toString());
            data.append("\r\n");
            data.append("135;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ1VatEObrat().toString() + ";" + fm.getZ1VatEDan().toString() + ";" + fm.getZ1VatEZdan().toString());
            data.append("\r\n");
            data.append("1A2'" + fm.getZ1AdditionAmount().toString() + ";" + fm.getZ1AdditionCounter() + ";" + fm.getZ1DiscountAmount().toString() + ";" + fm.getZ1DiscountCounter() + ";" + fm.getZ1AdditionSubtotalAmount().toString() + ";" + fm.getZ1AdditionSubtotalCounter() + ";" + fm.getZ1DiscountSubtotalAmount().toString() + ";" + fm.getZ1DiscountSubtotalCounter());
            data.append("\r\n");
            data.append("1B2;" + fm.getZ1VoidAmount().toString() + ";" + fm.getZ1VoidCounter() + ";" + fm.getZ1ReturnAmount().toString() + ";" + fm.getZ1ReturnCounter() + ";" + fm.getZ1DestroyedParagonAmount().toString() + ";" + fm.getZ1DestroyedParagonCounter() + ";" + fm.getZ1RoundingAmount().toString() + ";" + fm.getZ1RoundingCounter());
            data.append("\r\n");
            // The next receipt number, one past the stored count.
            data.append("E21;" + (fm.getZ1ParagonCount() + 1));
            data.append("\r\n");
            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
            data.append("\r\n");
        }
        else if (reportCode.equals("X02")) {
            data.append("E31;" + fm.getSn() + ";" + fm.getIco() + ";" + (fm.isVatPayer() ? fm.getIcdph() : fm.getDic()) + ";" + fm.getDkp());
            data.append("\r\n");
            data.append("E11;" + fm.getZ2ClosureCount() + ";" + fm.getZ2ClosureCount());
            data.append("\r\n");
            data.append("011;" + fm.getGt1().toString() + ";" + fm.getGt2().toString() + ";" + fm.getGt3().toString());
            data.append("\r\n");
            data.append("141;" + (fm.getVatA() == null ? "0.00" : fm.getVatA()) + ";" + fm.getZ2VatAObrat().toString() + ";" + fm.getZ2VatADan().toString() + ";" + fm.getZ2VatAZdan().toString());
            data.append("\r\n");
            data.append("142;" + (fm.getVatB() == null ? "0.00" : fm.getVatB()) + ";" + fm.getZ2VatBObrat().toString() + ";" + fm.getZ2VatBDan().toString() + ";" + fm.getZ2VatBZdan().toString());
            data.append("\r\n");
            data.append("143;" + (fm.getVatC() == null ? "0.00" : fm.getVatC()) + ";" + fm.getZ2VatCObrat().toString() + ";" + fm.getZ2VatCDan().toString() + ";" + fm.getZ2VatCZdan().toString());
            data.append("\r\n");
            data.append("144;" + (fm.getVatD() == null ? "0.00" : fm.getVatD()) + ";" + fm.getZ2VatDObrat().toString() + ";" + fm.getZ2VatDDan().toString() + ";" + fm.getZ2VatDZdan().toString());
            data.append("\r\n");
            data.append("145;" + (fm.getVatE() == null ? "0.00" : fm.getVatE()) + ";" + fm.getZ2VatEObrat().toString() + ";" + fm.getZ2VatEDan().toString() + ";" + fm.getZ2VatEZdan().toString());
            data.append("\r\n");
            data.append("1A3'" + fm.getZ2AdditionAmount().toString() + ";" + fm.getZ2AdditionCounter() + ";" + fm.getZ2DiscountAmount().toString() + ";" + fm.getZ2DiscountCounter() + ";" + fm.getZ2AdditionSubtotalAmount().toString() + ";" + fm.getZ2AdditionSubtotalCounter() + ";" + fm.getZ2DiscountSubtotalAmount().toString() + ";" + fm.getZ2DiscountSubtotalCounter());
            data.append("\r\n");
            data.append("1B3;" + fm.getZ2VoidAmount().toString() + ";" + fm.getZ2VoidCounter() + ";" + fm.getZ2ReturnAmount().toString() + ";" + fm.getZ2ReturnCounter() + ";" + fm.getZ2DestroyedParagonAmount().toString() + ";" + fm.getZ2DestroyedParagonCounter() + ";" + fm.getZ2RoundingAmount().toString() + ";" + fm.getZ2RoundingCounter());
            data.append("\r\n");
            data.append("E21;" + (fm.getZ2ParagonCount() + 1));
            data.append("\r\n");
            data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
            data.append("\r\n");
        }
        return 0L;
    }

    protected void cutParagon(boolean journalIt) throws Exception {
        // Runs for i = 1..6, so six empty lines are printed before the cut.
        for (int i = 1; i < 7; i++) {
            print("", journalIt);
        }

        // With PrinterEmulation on, the cut command is not sent to the serial port.
        if (!setup.getBooleanProperty("PrinterEmulation", false)) {
            // ESC i: paper cut
            serial.send(new byte[] { (byte) 0x1B, (byte) 0x69, 0 });
        }
    }

    /**
     * Resets every per-receipt X accumulator, including all five slots of each per-rate array.
     */
    private void clearXTax() {
        xGt1 = sk.tallemex.math.Number.ZERO;
        xGt2 = sk.tallemex.math.Number.ZERO;
        xGt3 = sk.tallemex.math.Number.ZERO;
        totalPriceX = sk.tallemex.math.Number.ZERO;
        for (int i = 0; i < spoluX.length; i++) {
            spoluX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < spoluZaokX.length; i++) {
            spoluZaokX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < zakladDaneX.length; i++) {
            zakladDaneX[i] = sk.tallemex.math.Number.ZERO;
        }
        for (int i = 0; i < danX.length; i++) {
            danX[i] = sk.tallemex.math.Number.ZERO;
        }
        xVoidCounter = 0;
        xVoidAmount = sk.tallemex.math.Number.ZERO;
        xReturnCounter = 0;
        xReturnAmount = sk.tallemex.math.Number.ZERO;
        xDiscountCounter = 0;
        xDiscountAmount = sk.tallemex.math.Number.ZERO;
        xDiscountSubtotalCounter = 0;
        xDiscountSubtotalAmount = sk.tallemex.math.Number.ZERO;
        xAdditionCounter = 0;
        xAdditionAmount = sk.tallemex.math.Number.ZERO;
        xAdditionSubtotalCounter = 0;
        xAdditionSubtotalAmount = sk.tallemex.math.Number.ZERO;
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
        // States 0 and 1 mean the day is not open; every other state counts as open.
        if (fm.getFmState() == 0) {
            return false;
        }
        if (fm.getFmState() == 1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isTrainingMode() throws Exception {
        return fm.isTraining();
    }

    @Override
    public long setEuro(sk.tallemex.math.Number exchangeRate, boolean euro) throws Exception {
        // The currency can change only in states 0 and 1, the same states in which isDayOpened
        // returns false.
        if (fm.getFmState() != 1 && fm.getFmState() != 0) {
            return 52L;
        }

        fm.setEuro(euro);
        fm.setConvertibleExchangeRate(exchangeRate.getBigDecimal());
        fm.save();
        return 0L;
    }

    @Override
    public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log) throws Exception {
        log.append(getString("message.global_parameter.ico") + "[" + bean.getIco() + "] ... ");
        fm.setIco(bean.getIco());
        log.append(getString("message.global_parameter.ok") + "\n");
        if (bean.isDph()) {
            log.append(getString("message.global_parameter.icdph") + "[" + bean.getIcdph() + "] ... ");
        }
        else {
            log.append(getString("message.global_parameter.dic") + "[" + bean.getDic() + "] ... ");
        }
        // Both DIC and ICDPH are always stored; isDph only chooses which of them is logged.
        fm.setDic(bean.getDic());
        fm.setIcdph(bean.getIcdph());
        log.append(getString("message.global_parameter.ok") + "\n");
        log.append(getString("message.global_parameter.dkp") + "[" + bean.getDkp() + "] ... ");
        fm.setDkp(bean.getDkp());
        log.append(getString("message.global_parameter.ok") + "\n");

        if (bean.isDph()) {
            log.append(getString("message.global_parameter.vat_payment") + " ... ");
            fm.setVatPayer(true);
        }
        else {
            log.append(getString("message.global_parameter.not_vat_payment") + " ... ");
            fm.setVatPayer(false);
        }
        log.append(getString("message.global_parameter.ok") + "\n");

        if (bean.isEuro()) {
            log.append(getString("message.global_parameter.is_euro") + " ... ");
            fm.setEuro(true);
        }
        else {
            log.append(getString("message.global_parameter.is_not_euro") + " ... ");
            fm.setEuro(false);
        }
        log.append(getString("message.global_parameter.ok") + "\n");

        // A null rate is logged as "null" and stored as null.
        log.append(getString("message.global_parameter.euro_exchange_rate") + "[" + (bean.getEuroExchangeRate() == null ? null : bean.getEuroExchangeRate().doubleValue()) + "] ... ");
        if (bean.getEuroExchangeRate() == null) {
            fm.setConvertibleExchangeRate(null);
        }
        else {
            fm.setConvertibleExchangeRate(bean.getEuroExchangeRate().getBigDecimal());
        }
        log.append(getString("message.global_parameter.ok") + "\n");
        fm.save();
        // Returns -10300 even after the settings have been saved.
        return -10300L;
    }

    @Override
    public long yearlyClosure(StringBuilder elj) throws Exception {
        // Returns -10300 without doing anything.
        return -10300L;
    }

    private String getCodePage() {
        return "Cp852";
    }

    protected String getLocalizedString(String key) {
        try {
            return messages.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing translation falls back to the key itself, so printing goes on with the raw
            // key instead of failing.
            return key;
        }
    }
}
