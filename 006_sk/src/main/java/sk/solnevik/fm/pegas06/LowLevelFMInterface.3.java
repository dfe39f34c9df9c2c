package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Builds byte frames for the device and hands them to dataOut. Each public command has a private
 * p_ twin that only builds and sends one frame; the public method adds a single retry after
 * p_fixError. Amounts come in three forms: double in whole units, long in hundredths, and String
 * sent verbatim.
 */
public class LowLevelFMInterface 
{
    /**
     * Divisor for amounts passed in hundredths.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    
    /**
     * Commands that switch on this value (subTotalDiscount2, depositeInDrawer, setPaymentType2)
     * fail with -10005 while it is 0.
     */
    private int version = 0;
    /**
     * One buffer is shared by all commands and also serves as their lock. Every command resets it
     * before building, so its contents are only valid inside the synchronized block.
     */
    protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    public void subTotalDiscount_str(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue)
            throws Pegas06FMException
    {
        // Forwards to the String overload, which sends the text as is and supplies the retry.
        subTotalDiscount(deviceNumber, rowNumber, description, operationType, 
                discountValue);
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    public void subTotalDiscount(int deviceNumber, int rowNumber, 
            String description, int operationType,
            String discountValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount(deviceNumber, rowNumber, description, 
                    operationType, discountValue);
        } catch (Pegas06FMException e) {
            // Recovery is tried only once. If p_fixError returns true, the frame is rebuilt from
            // scratch and sent again, and a second failure propagates with no further fix attempt.
            // If it returns false, the original exception is rethrown. Other exception types, such
            // as a NumberFormatException or NullPointerException raised while building the frame,
            // skip this path entirely.
            if (p_fixError()) {
                p_subTotalDiscount(deviceNumber, rowNumber, description, 
                        operationType, discountValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     */
    private void p_subTotalDiscount(
            int deviceNumber, int rowNumber, 
            String description, int operationType,
            String discountValue) 
            throws Pegas06FMException
    {
        // Building and sending happen under one lock on the shared buffer. This stops two threads
        // from interleaving bytes of their frames, or resetting the buffer while another frame is
        // being copied out. The reset also discards whatever an earlier call left behind if it
        // threw halfway through building.
        synchronized (byteArray) {
            byteArray.reset();
            // Every frame has the same layout: byte 28, the device number, one command byte, then
            // each field followed by a 0 byte, and a closing byte 4. Because fields end at a 0
            // byte, a field must not contain a 0 byte itself, or every later field shifts by one.
            byteArray.write(28);
            // write(int) keeps only the low 8 bits, so device numbers are in effect 0..255. Larger
            // values wrap; for example, 257 is sent as 1.
            byteArray.write(deviceNumber);
            // Only the low byte of the character is used as the command code. ',' selects this
            // discount command; the form with a total uses '5' instead.
            byteArray.write(',' & 0xFF);
            // Numbers go out as decimal text in the default charset, while the description is run
            // through charsetEncode.
            byte[] row = (rowNumber + "").getBytes();
            byteArray.write(row, 0, row.length);
            byteArray.write(0);
            byte[] desc = charsetEncode(description);
            byteArray.write(desc, 0, desc.length);
            byteArray.write(0);
            byte[] operType = (operationType + "").getBytes();
            byteArray.write(operType, 0, operType.length);
            byteArray.write(0);
            // The string is sent exactly as given, with no check of its format or number of
            // decimals. A null value throws NullPointerException here, after the buffer has been
            // reset.
            byte[] value = discountValue.getBytes();
            byteArray.write(value, 0, value.length);
            byteArray.write(0);
            byteArray.write(4);

            // toByteArray returns a new array, so dataOut gets bytes that later calls cannot
            // overwrite.
            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     */
    public void subTotalDiscount(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount(deviceNumber, rowNumber, description, 
                    operationType, discountValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount(deviceNumber, rowNumber, description, 
                        operationType, discountValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     */
    private void p_subTotalDiscount(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue) 
            throws Pegas06FMException
    {
        // Same frame as the String overload, except that the amount is formatted from hundredths.
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write(',' & 0xFF);
            byte[] row = (rowNumber + "").getBytes();
            byteArray.write(row, 0, row.length);
            byteArray.write(0);
            byte[] desc = charsetEncode(description);
            byteArray.write(desc, 0, desc.length);
            byteArray.write(0);
            byte[] operType = (operationType + "").getBytes();
            byteArray.write(operType, 0, operType.length);
            byteArray.write(0);
            // The long value is in hundredths. Dividing by 100 is always exact, so divide never
            // throws and the result has at most two decimals. For example, 1250 gives 12.5, which
            // setScale turns into "12.50", and 5 gives "0.05". The rounding mode therefore never
            // comes into play here.
            BigDecimal value = new BigDecimal(discountValue + "");
            value = value.divide(HUNDRED);
            value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] data = byteArray.toByteArray();
            dataOut(data);
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            double discountValue, double discountTotalValue)
            throws Pegas06FMException
    {
        // Going through Double.toString keeps the short decimal form, so 0.1 becomes "0.1" rather
        // than its long binary expansion. Rounding is half up to two places; for example, 2.345
        // gives "2.35". NaN or an infinite value makes the BigDecimal constructor throw
        // NumberFormatException, which the retry does not catch.
        BigDecimal dDiscountValue = new BigDecimal(discountValue + "");
        dDiscountValue = dDiscountValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal dDiscountTotalValue = new BigDecimal(discountTotalValue + "");
        dDiscountTotalValue = dDiscountTotalValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        // Both values are fixed to two decimals here and then sent through the String overload,
        // which also supplies the retry.
        subTotalDiscount2(deviceNumber, rowNumber, description, operationType, 
                dDiscountValue.toString(), dDiscountTotalValue.toString());
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2_str(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue)
            throws Pegas06FMException
    {
        // Forwards unchanged; the strings are not reformatted.
        subTotalDiscount2(deviceNumber, rowNumber, description, operationType, 
                discountValue, discountTotalValue);
    }
    
    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                    operationType, discountValue, discountTotalValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                        operationType, discountValue, discountTotalValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy
     * @param discountTotalValue celkova hodnota slevy
     */
    private void p_subTotalDiscount2(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            String discountValue, String discountTotalValue) 
            throws Pegas06FMException
    {
        // While version is 0, this command is refused with error -10005 before the buffer is
        // touched. That exception goes through the same catch in the public method, so p_fixError
        // is still called once and may lead to a second attempt.
        switch(version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    // Same layout as the single discount frame, plus a second amount field for the
                    // total after the first.
                    byteArray.write('5' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    byte[] value = discountValue.getBytes();
                    byteArray.write(value, 0, value.length);
                    byteArray.write(0);
                    byte[] totalValue = discountTotalValue.getBytes();
                    byteArray.write(totalValue, 0, totalValue.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     * @param discountTotalValue celkova hodnota slevy v stotinach
     */
    public void subTotalDiscount2(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue, long discountTotalValue)
            throws Pegas06FMException
    {
        try {
            p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                    operationType, discountValue, discountTotalValue);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_subTotalDiscount2(deviceNumber, rowNumber, description, 
                        operationType, discountValue, discountTotalValue);
            } else {
                throw e;
            }
        }
    }

    /**
     * Preda subtotal slevu 2.
     * 
     * @param deviceNumber
     * @param rowNumber cislo odstavce
     * @param description
     * @param operationType
     * @param discountValue hodnota slevy v stotinach
     * @param discountTotalValue celkova hodnota slevy v stotinach
     */
    private void p_subTotalDiscount2(
            int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long discountValue, long discountTotalValue) 
            throws Pegas06FMException
    {
        switch(version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('5' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Each amount is converted separately from hundredths to a two-decimal string;
                    // for example, -150 becomes "-1.50".
                    BigDecimal value = new BigDecimal(discountValue + "");
                    value = value.divide(HUNDRED);
                    value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    value = new BigDecimal(discountTotalValue + "");
                    value = value.divide(HUNDRED);
                    value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
                    valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    
    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value
     * @param paymentNumber platobny prostriedok
     */
    public void depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType,
            double value, int paymentNumber)
            throws Pegas06FMException
    {
        try {
            p_depositeInDrawer(deviceNumber, rowNumber, description, 
                    operationType, value, paymentNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_depositeInDrawer(deviceNumber, rowNumber, description, 
                        operationType, value, paymentNumber);
            } else {
                throw e;
            }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value
     * @param paymentNumber platobny prostriedok
     */
    private void p_depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            double value, int paymentNumber) 
            throws Pegas06FMException
    {
        switch(version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('.' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Here value is in whole units, so there is no division, only rounding half up
                    // to two places; for example, 12.345 gives "12.35".
                    BigDecimal bigVal = new BigDecimal(value + "");
                    bigVal = bigVal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = bigVal.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    // The payment number is sent as its own field after the amount.
                    byte[] paymentCodeBytes = (paymentNumber + "").getBytes();
                    byteArray.write(paymentCodeBytes, 0, paymentCodeBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value hodnota v stotinach
     * @param paymentNumber platobny prostriedok
     */
    public void depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType,
            long value, int paymentNumber)
            throws Pegas06FMException
    {
        try {
            p_depositeInDrawer(deviceNumber, rowNumber, description, 
                    operationType, value, paymentNumber);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_depositeInDrawer(deviceNumber, rowNumber, description, 
                        operationType, value, paymentNumber);
            } else {
                throw e;
            }
        }
    }

    /**
     * Vlozi penaznu hotovost do zasuvky pokladne
     * 
     * @param deviceNumber
     * @param rowNumber cislo polozky
     * @param description
     * @param operationType
     * @param value hodnota v stotinach
     * @param paymentNumber platobny prostriedok
     */
    private void p_depositeInDrawer(int deviceNumber, int rowNumber, 
            String description, int operationType, 
            long value, int paymentNumber) 
            throws Pegas06FMException
    {
        switch(version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('.' & 0xFF);
                    byte[] row = (rowNumber + "").getBytes();
                    byteArray.write(row, 0, row.length);
                    byteArray.write(0);
                    byte[] desc = charsetEncode(description);
                    byteArray.write(desc, 0, desc.length);
                    byteArray.write(0);
                    byte[] operType = (operationType + "").getBytes();
                    byteArray.write(operType, 0, operType.length);
                    byteArray.write(0);
                    // Here value is in hundredths: 1999 becomes "19.99".
                    BigDecimal bigVal = new BigDecimal(value + "");
                    bigVal = bigVal.divide(HUNDRED);
                    bigVal = bigVal.setScale(2, BigDecimal.ROUND_HALF_UP);
                    byte[] valueBytes = bigVal.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byte[] paymentCodeBytes = (paymentNumber + "").getBytes();
                    byteArray.write(paymentCodeBytes, 0, paymentCodeBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] data = byteArray.toByteArray();
                    dataOut(data);
                }
        }
    }

    /**
     * Otvori penaznu zasuvku
     * 
     * @param deviceNumber
     * @param drawerNumber cislo zasuvky (1 alebo 2), ine cislo sa ignoruje
     */
    public void openDrawer(int deviceNumber, int drawerNumber)
            throws Pegas06FMException
    {
        // Only drawers 1 and 2 send anything. Any other number returns silently, without
        // contacting the device and without an error.
        switch (drawerNumber) {
            case 1:
                // The text is passed to setEscapeSequence unchanged, so opening a drawer gets that
                // method's retry.
                setEscapeSequence(deviceNumber, "~1B~70~00~20~80");
                break;
            case 2:
                setEscapeSequence(deviceNumber, "~1B~70~01~20~80");
                break;
        }
    }

    /**
     * Posle data, ktorymi sa emuluje escape sekvencia
     * 
     * @param deviceNumber
     * @param data  data, co sa posila
     */
    public void setEscapeSequence(int deviceNumber, String data)
            throws Pegas06FMException
    {
        try {
            p_setEscapeSequence(deviceNumber, data);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setEscapeSequence(deviceNumber, data);
            } else {
                throw e;
            }
        }
    }

    /**
     * Posle data, ktorymi sa emuluje escape sekvencia
     * 
     * @param deviceNumber
     * @param data  data, co sa posila
     */
    private void p_setEscapeSequence(int deviceNumber, String data) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Ç' & 0xFF);
            // The whole text is encoded and sent as one field, so it must not encode to a 0 byte,
            // which would end the field early.
            byte[] dataBytes = charsetEncode(data);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi hodnotu DeltaSI
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param days  pocet dni
     */
    public void setDeltaSI(int deviceNumber, String systemPwd, int days)
            throws Pegas06FMException
    {
        try {
            p_setDeltaSI(deviceNumber, systemPwd, days);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setDeltaSI(deviceNumber, systemPwd, days);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi hodnotu DeltaSI
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param days  pocet dni
     */
    private void p_setDeltaSI(int deviceNumber, String systemPwd, int days) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Ú' & 0xFF);
            byte[] dataBytes = charsetEncode(systemPwd);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            // Unlike the numeric fields of most other commands, days is sent through
            // charsetEncode, as systemPwd is.
            dataBytes = charsetEncode(days + "");
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi system displeja
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param systemDispF  typ displeja
     */
    public void setDispF(int deviceNumber, String systemPwd, int systemDispF)
            throws Pegas06FMException
    {
        try {
            p_setDispF(deviceNumber, systemPwd, systemDispF);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setDispF(deviceNumber, systemPwd, systemDispF);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi system displeja
     * 
     * @param deviceNumber
     * @param systemPwd  heslo
     * @param systemDispF  typ displeja
     */
    private void p_setDispF(int deviceNumber, String systemPwd, int systemDispF) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('Û' & 0xFF);
            byte[] dataBytes = charsetEncode(systemPwd);
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            // As in p_setDeltaSI, the password field comes first and the number is encoded with
            // charsetEncode.
            dataBytes = charsetEncode(systemDispF + "");
            byteArray.write(dataBytes, 0, dataBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi rychlost komunikacie s tlaciarnou
     * 
     * @param baud rychlost
     */
    public void setPRNBd(int deviceNumber, int baud)
            throws Pegas06FMException
    {
        try {
            p_setPRNBd(deviceNumber, baud);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPRNBd(deviceNumber, baud);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi rychlost komunikacie s tlaciarnou
     * 
     * @param baud rychlost
     */
    private void p_setPRNBd(int deviceNumber, int baud) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('´' & 0xFF);
            // The baud rate is sent as decimal text in a single field; its value is not checked.
            byte[] bytes = charsetEncode(baud + "");
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @deprecated pouzit {@link #setPaymentType(int, int, double, boolean)}
     */
    @Deprecated
    public void setPeymentType(int deviceNumber, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        // Stays on the double overload, so minimum is taken in whole units.
        setPaymentType(deviceNumber, number, minimum, overPay);
    }
    
    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType(int deviceNumber, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType(deviceNumber, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType(deviceNumber, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType(int deviceNumber, int number, double minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('»' & 0xFF);
            // Field order is payment number, minimum amount, then the over-pay flag.
            byte[] bytes = (number + "").getBytes();
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            // minimum is in whole units; Double.toString keeps the short form before rounding to
            // two places.
            BigDecimal value = new BigDecimal(minimum + "");
            // Unlike the discount and deposit amounts, the minimum is rounded half down. So 1.005
            // gives "1.00" here, where half up would give "1.01".
            value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            // The flag is inverted on the wire: overPay true sends "0", false sends "1".
            if (overPay == true) {
                valueBytes = "0".getBytes();
            } else {
                valueBytes = "1".getBytes();
            }
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType(int deviceNumber, int number, long minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType(deviceNumber, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType(deviceNumber, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * Nastavi platobny prostriedok
     * 
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType(int deviceNumber, int number, long minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        synchronized (byteArray) {
            byteArray.reset();
            byteArray.write(28);
            byteArray.write(deviceNumber);
            byteArray.write('»' & 0xFF);
            byte[] bytes = (number + "").getBytes();
            byteArray.write(bytes, 0, bytes.length);
            byteArray.write(0);
            // minimum is in hundredths. The division is exact, so 250 becomes "2.50" and half-down
            // rounding never applies.
            BigDecimal value = new BigDecimal(minimum + "");
            value = value.divide(HUNDRED);
            value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
            byte[] valueBytes = value.toString().getBytes();
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            if (overPay == true) {
                valueBytes = "0".getBytes();
            } else {
                valueBytes = "1".getBytes();
            }
            byteArray.write(valueBytes, 0, valueBytes.length);
            byteArray.write(0);
            byteArray.write(4);

            byte[] byData = byteArray.toByteArray();
            dataOut(byData);
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @deprecated pouzit {@link #setPaymentType2(int, String, int, double, boolean)}
     */
    @Deprecated
    public void setPeymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        // Delegates to the double overload, so minimum is in whole units.
        setPaymentType2(deviceNumber, name, number, minimum, overPay);
    }
    
    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota
     * @param overPay  true posle 0, false posle 1
     */
    private void p_setPaymentType2(int deviceNumber, String name, int number, double minimum, 
            boolean overPay) 
            throws Pegas06FMException
    {
        switch(version) {
            case 0:
                throw new Pegas06FMException(-10005);
            default:
                synchronized (byteArray) {
                    byteArray.reset();
                    byteArray.write(28);
                    byteArray.write(deviceNumber);
                    byteArray.write('¸' & 0xFF);
                    // The name comes first and is run through charsetEncode, while the number,
                    // amount and flag follow as in setPaymentType.
                    byte[] bytes = charsetEncode(name);
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0);
                    bytes = (number + "").getBytes();
                    byteArray.write(bytes, 0, bytes.length);
                    byteArray.write(0);
                    BigDecimal value = new BigDecimal(minimum + "");
                    value = value.setScale(2, BigDecimal.ROUND_HALF_DOWN);
                    byte[] valueBytes = value.toString().getBytes();
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    if (overPay == true) {
                        valueBytes = "0".getBytes();
                    } else {
                        valueBytes = "1".getBytes();
                    }
                    byteArray.write(valueBytes, 0, valueBytes.length);
                    byteArray.write(0);
                    byteArray.write(4);

                    byte[] byData = byteArray.toByteArray();
                    dataOut(byData);
                }
        }
    }

    /**
     * Nastavi platobny prostriedok aj s nazvom
     * 
     * @param name     nazov platobneho prostriedku
     * @param number   cislo platobneho prostriedku
     * @param minimum  minimalna hodnota v stotinach
     * @param overPay  true posle 0, false posle 1
     */
    public void setPaymentType2(int deviceNumber, String name, int number, long minimum, 
            boolean overPay)
            throws Pegas06FMException
    {
        try {
            p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
        } catch (Pegas06FMException e) {
            if (p_fixError()) {
                p_setPaymentType2(deviceNumber, name, number, minimum, overPay);
            } else {
                throw e;
            }
        }
    }

}
