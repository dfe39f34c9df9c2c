package sk.solnevik.fm.pegas06;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * Trieda urcena na Low Level komunikaciu s fiskalnou pokladnicou.
 * Je potrebne obsluhovat na strane vyhodenie vynimiek v pripade problemov so spojenim.
 */
public class LowLevelFMInterface {

    /**
     * This divisor turns amounts given in hundredths into currency units, so 12345 becomes 123.45.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * This divisor turns exchange rates given multiplied by 10000 into real rates, so 12345
     * becomes 1.2345.
     */
    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    /**
     * While this is 0, every command builder except the two p_payment methods throws
     * Pegas06FMException(-10005). Every non-zero value takes the same path, so the frame layout
     * does not depend on the version number.
     */
    private int version = 0;

    /**
     * This is the shared frame buffer and also its lock. Each builder resets it, writes one whole
     * frame and sends it while holding the lock, so frames from concurrent callers cannot
     * interleave. Subclasses writing to this protected field need to hold the same lock.
     */
    protected ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

    
    /*
     * Nastavi typ platidla; minimalna suma sa zadava v halieroch,
     * povoleny preplatok sa posiela ako "0", inak "1".
     */
    private void p_setPaymentType2(int line, String kod, int paymentTypeNumber, long minCurrency, boolean overPay) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        // Every command here uses the same frame: byte 28, the line, the command code,
    		        // each field followed by a 0 byte, and a final 4. write keeps only the low 8
    		        // bits, so line must fit in 0..255, and 184 goes out as 0xB8 even though the
    		        // cast makes it negative.
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)184);
    		        byte data[] = charsetEncode(kod);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // Numeric fields are sent as decimal text in the default charset, not as
    		        // binary values.
    		        data = ((new StringBuilder()).append(paymentTypeNumber).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // minCurrency is in hundredths, so 12345 becomes 123.45. Building the value
    		        // from the decimal string keeps it exact.
    		        java.math.BigDecimal btmp = new BigDecimal((new StringBuilder()).append(minCurrency).toString());
    		        btmp = btmp.divide(HUNDRED);
    		        // divide(HUNDRED) keeps scale 0 when the quotient is whole, so 100 would give
    		        // "1". Forcing scale 2 makes it "1.00". Mode 5 is ROUND_HALF_DOWN, but it
    		        // never rounds here, because dividing a whole number by 100 has at most two
    		        // decimals.
    		        btmp = btmp.setScale(2, 5);
    		        data = btmp.toString().getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // The flag is inverted on the wire. Allowing overpayment sends "0", and
    		        // disallowing it sends "1".
    		        if(overPay)
    		            data = "0".getBytes();
    		        else
    		            data = "1".getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        // toByteArray returns a copy, so the array handed to dataOut is not affected
    		        // by the next reset.
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Nastavi heslo tlaciarne
     * @param line cislo linky tlaciarne
     * @param servicePassword aktualne nastavene heslo
     * @param newPassword nove heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void setPassword(int line, String servicePassword, String newPassword) throws Pegas06FMException {
        // If the first attempt throws, p_fixError is asked to recover. When it returns true, the
        // whole frame is rebuilt and sent once more, and any exception from that second try
        // reaches the caller. Otherwise the first exception is rethrown. The -10005 thrown while
        // version is 0 also passes through this recovery.
        try {
            p_setPassword(line, servicePassword, newPassword);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_setPassword(line, servicePassword, newPassword);
            else
                throw ex;
        }
    }

    private void p_setPassword(int line, String servicePassword, String newPassword) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)183);
    		        // The current password is sent first and the new one second. Both are encoded
    		        // with charsetEncode and 0-terminated.
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = charsetEncode(newPassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Nastavi typ tlaciarne
     * @param line cislo linky tlaciarne
     * @param servicePassword aktualne nastavene servisne heslo
     * @param token typ tlaciarne
     * @param speed rychlost komunikacie s tlaciarnou
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void setPrinterType(int line, String servicePassword, int token, int speed) throws Pegas06FMException {
        try {
            p_setPrinterType(line, servicePassword, token, speed);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_setPrinterType(line, servicePassword, token, speed);
            else
                throw ex;
        }
    }

    private void p_setPrinterType(int line, String servicePassword, int token, int speed) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)182);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // token and speed are sent as decimal text, so a speed of 9600 becomes the
    		        // characters "9600".
    		        data = ((new StringBuilder()).append(token).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(speed).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vyinicializuje pokladnicu
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initFP(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initFP(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_initFP(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initFP(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)240);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vyinicializuje fiskalny modul
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initFM(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initFM(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_initFM(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initFM(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)244);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Povoli kontrolu (inspekciu) pokladnice
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void inspectionEnabled(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_inspectionEnabled(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_inspectionEnabled(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_inspectionEnabled(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)246);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Inicializuje ELJ s prazdnym servisnym heslom
     * @param line cislo linky
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initELJ(int line) throws Pegas06FMException {
        // This sends an empty password field, which is only the 0 terminator after the command
        // byte.
        initELJ(line, "");
    }

    /**
     * Inicializuje ELJ
     * @param line cislo linky
     * @param servicePassword aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void initELJ(int line, String servicePassword) throws Pegas06FMException {
        try {
            p_initELJ(line, servicePassword);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_initELJ(line, servicePassword);
            else
                throw ex;
        }
    }

    private void p_initELJ(int line, String servicePassword) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)243);
    		        byte data[] = charsetEncode(servicePassword);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Defiskalizuje fiskalny modul
     * @param line cislo linky
     * @param password aktualne nastavene servisne heslo
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void defiscalizationFM(int line, String password) throws Pegas06FMException {
        try {
            p_defiscalizationFM(line, password);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_defiscalizationFM(line, password);
            else
                throw ex;
        }
    }

    private void p_defiscalizationFM(int line, String password) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)241);
    		        byte data[] = charsetEncode(password);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vytlaci report z fiskalnej pamate za datumovy rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param dateFrom datum od
     * @param dateTo datum do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
        try {
            p_printIntervalFPD(line, printType, dateFrom, dateTo);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_printIntervalFPD(line, printType, dateFrom, dateTo);
            else
                throw ex;
        }
    }

    private void p_printIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)82);
    		        byte data[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // The dates are sent exactly as given, with no format check.
    		        // StringBuilder.append turns a null date into the text "null", and that text
    		        // is sent.
    		        data = ((new StringBuilder()).append(dateFrom).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(dateTo).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vytlaci report z fiskalnej pamate za ciselny rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param numberFrom cislo od
     * @param numberTo cislo do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
        try {
            p_printIntervalFPC(line, printType, numberFrom, numberTo);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_printIntervalFPC(line, printType, numberFrom, numberTo);
            else
                throw ex;
        }
    }

    private void p_printIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)83);
    		        byte data[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(numberFrom).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        data = ((new StringBuilder()).append(numberTo).toString()).getBytes();
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Vypita data z fiskalnej pamate za datumovy rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param dateFrom datum od
     * @param dateTo datum do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public String getIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
        try {
            return p_getIntervalFPD(line, printType, dateFrom, dateTo);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                return p_getIntervalFPD(line, printType, dateFrom, dateTo);
            else
                throw ex;
        }
    }

    private String p_getIntervalFPD(int line, int printType, String dateFrom, String dateTo) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			// blockGet sends the frame and returns the collected reply. The reply is turned
    			// into a String after the lock is released.
    			StringBuilder data;
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)156);
    		        byte tmp[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(dateFrom).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(dateTo).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        tmp = byteArray.toByteArray();
    		        data = blockGet(tmp);
    			}
    			return data.toString();
    	}
    }


    /**
     * Vypita data z fiskalnej pamate za ciselny rozsah
     * @param line cislo linky tlaciarne
     * @param printType typ vypisu
     * @param numberFrom cislo od
     * @param numberTo cislo do
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public String getIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
        try {
            return p_getIntervalFPC(line, printType, numberFrom, numberTo);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                return p_getIntervalFPC(line, printType, numberFrom, numberTo);
            else
                throw ex;
        }
    }

    private String p_getIntervalFPC(int line, int printType, int numberFrom, int numberTo) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			// The reply is read the same way as in p_getIntervalFPD.
    			StringBuilder data;
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)157);
    		        byte tmp[] = ((new StringBuilder()).append(printType).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(numberFrom).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        tmp = ((new StringBuilder()).append(numberTo).toString()).getBytes();
    		        byteArray.write(tmp, 0, tmp.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        tmp = byteArray.toByteArray();
    		        data = blockGet(tmp);
    			}
    			return data.toString();
    	}
    }


    /**
     * Zrusi tlacovu ulohu
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void printJobCancel(int line) throws Pegas06FMException {
    	// Unlike the other public commands, this one has no p_fixError retry. Any failure,
    	// including -10005 for version 0, reaches the caller directly.
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        // This frame has no fields: 28, line, 224, 4.
    		        byteArray.write((byte)224);
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Otestuje ELJ
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void testELJ(int line) throws Pegas06FMException {
        try {
            p_testELJ(line);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_testELJ(line);
            else
                throw ex;
        }
    }

    private void p_testELJ(int line) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)248);
    		        // This frame has no fields: 28, line, 248, 4.
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Spusti kontrolu E1 za zadany pocet dni
     * @param line cislo linky tlaciarne
     * @param password servisne heslo
     * @param days pocet dni
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void inspectionE1(int line, String password, int days) throws Pegas06FMException {
        try {
            p_inspectionE1(line, password, days);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_inspectionE1(line, password, days);
            else
                throw ex;
        }
    }

    private void p_inspectionE1(int line, String password, int days) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)249);
    		        byte data[] = charsetEncode(password);
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        // Here days goes through charsetEncode, while the other numeric fields use
    		        // getBytes.
    		        data = charsetEncode((new StringBuilder()).append(days).toString());
    		        byteArray.write(data, 0, data.length);
    		        byteArray.write((byte)0);
    		        byteArray.write((byte)4);
    		        data = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Odosle potvrdenie do pokladnice
     * @param line cislo linky tlaciarne
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void confirmNote(int line) throws Pegas06FMException {
        try {
            p_confirmNote(line);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_confirmNote(line);
            else
                throw ex;
        }
    }

    private void p_confirmNote(int line) throws Pegas06FMException {
    	switch (version) {
    		case 0: throw new Pegas06FMException(-10005);
    		default:
    			synchronized(byteArray) {
    		        byteArray.reset();
    		        byteArray.write((byte)28);
    		        byteArray.write((byte)line);
    		        byteArray.write((byte)225);
    		        // This frame has no fields: 28, line, 225, 4.
    		        byteArray.write((byte)4);
    		        byte data[] = byteArray.toByteArray();
    		        dataOut(data);
    			}
    			break;
    	}
    }


    /**
     * Zaznamena platbu
     * @param line cislo linky tlaciarne
     * @param rowNumber cislo riadku
     * @param paymentNumber cislo platidla
     * @param price celkova suma v desatinnom tvare
     * @param payedAmount suma, ktora bola prijata platidlom v desatinnom tvare
     * @param exchangeRate kurz v desatinnom tvare
     * @param dataText text, doplneny medzerami alebo orezany na 10 znakov
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void payment(int line, int rowNumber, int paymentNumber, double price, double payedAmount, double exchangeRate, String dataText) throws Pegas06FMException {
        try {
            // The same one-retry recovery as setPassword applies here. The retry rebuilds the
            // frame from the original double values.
            p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
            else
                throw ex;
        }
    }

    private void p_payment(int line, int rowNumber, int paymentNumber, double price, double payedAmount, double exchangeRate, String dataText) throws Pegas06FMException {
    	// This builder does not check version, so it sends its frame even while version is 0.
    	byte data[];
    	synchronized(byteArray) {
    		byteArray.reset();
            // write(int) keeps only the low byte, the same as the (byte) casts in the other
            // builders.
            byteArray.write(28);
            byteArray.write(line);
            byteArray.write(48);
            data = String.valueOf(rowNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            data = String.valueOf(paymentNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // String.valueOf gives the shortest decimal text of the double, so 0.1 is sent as 0.10
            // rather than from its binary expansion. Mode 4 is ROUND_HALF_UP, so 1.005 becomes
            // 1.01. NaN or infinity makes the BigDecimal constructor throw NumberFormatException.
            java.math.BigDecimal btmp = new BigDecimal(String.valueOf(price));
            btmp = btmp.setScale(2, 4);
            data = btmp.toString().getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // A zero amount is sent as a bare "0", not "0.00". A -0.0 also compares equal to 0.0
            // and takes this branch.
            if(payedAmount == 0.0D) {
                data = String.valueOf("0").getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(payedAmount));
                btmp = btmp.setScale(2, 4);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            if(exchangeRate == 0.0D) {
                data = String.valueOf("0").getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(exchangeRate));
                // Rates keep four decimals, rounded half up, so 27.12345 is sent as 27.1235.
                btmp = btmp.setScale(4, 4);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // dataText must not be null. An empty text sends an empty field. Any other text is
            // padded with spaces or cut to exactly 10 characters before encoding, so "ABC" becomes
            // "ABC" plus seven spaces.
            if(dataText.equals(""))
                data = charsetEncode("");
            else
                data = charsetEncode((dataText + "          ").substring(0, 10));
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            byteArray.write(4);
            data = byteArray.toByteArray();
            dataOut(data);
    	}
    }


    /**
     * Zaznamena platbu
     * @param line cislo linky tlaciarne
     * @param rowNumber cislo riadku
     * @param paymentNumber cislo platidla
     * @param price celkova suma v halieroch
     * @param payedAmount suma, ktora bola prijata platidlom v halieroch
     * @param exchangeRate kurz vynasobeny 10000
     * @param dataText text, doplneny medzerami alebo orezany na 10 znakov
     * @throws Pegas06FMException metoda vyhodi vynimku ak nastane problem so spojenim alebo fiskalnym modulom
     */
    public void payment(int line, int rowNumber, int paymentNumber, long price, long payedAmount, long exchangeRate, String dataText) throws Pegas06FMException {
        try {
            // The same one-retry recovery as setPassword applies here. The retry rebuilds the
            // frame from the original long values.
            p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
        }
        catch(Pegas06FMException ex) {
            boolean tmp = p_fixError();
            if(tmp)
                p_payment(line, rowNumber, paymentNumber, price, payedAmount, exchangeRate, dataText);
            else
                throw ex;
        }
    }

    private void p_payment(int line, int rowNumber, int paymentNumber, long price, long payedAmount, long exchangeRate, String dataText) throws Pegas06FMException {
    	byte data[];
    	synchronized(byteArray) {
    		byteArray.reset();
            byteArray.write(28);
            byteArray.write(line);
            byteArray.write(48);
            data = String.valueOf(rowNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            data = String.valueOf(paymentNumber).getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // price is in hundredths, so 12345 gives 123.45 and -150 gives -1.50. A whole result
            // such as 100 gives 1, which setScale widens to 1.00. Division by 100 is always exact,
            // so HALF_UP never actually rounds.
            java.math.BigDecimal btmp = new BigDecimal(String.valueOf(price));
            btmp = btmp.divide(HUNDRED);
            btmp = btmp.setScale(2, 4);
            data = btmp.toString().getBytes();
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // Zero is sent as "0" without decimals, the same as in the double version.
            if(payedAmount == 0L) {
                data = "0".getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(payedAmount));
                btmp = btmp.divide(HUNDRED);
                btmp = btmp.setScale(2, 4);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            if(exchangeRate == 0L) {
                data = "0".getBytes();
            } else {
                btmp = new BigDecimal(String.valueOf(exchangeRate));
                // The rate arrives multiplied by 10000, so 12345 gives 1.2345. An input of 10000
                // gives 1, which setScale widens to 1.0000.
                btmp = btmp.divide(TEN_THOUSAND);
                btmp = btmp.setScale(4, 4);
                data = btmp.toString().getBytes();
            }
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            // The same 10-character pad or cut as in the double version applies here, and dataText
            // must not be null.
            if(dataText.equals(""))
                data = charsetEncode("");
            else
                data = charsetEncode((dataText + "          ").substring(0, 10));
            byteArray.write(data, 0, data.length);
            byteArray.write(0);
            byteArray.write(4);
            data = byteArray.toByteArray();
            dataOut(data);
    	}
    }
}
