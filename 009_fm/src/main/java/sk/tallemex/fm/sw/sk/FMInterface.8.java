package sk.tallemex.fm.sw.sk;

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

import sk.tallemex.fm.FMInterface289;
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

/**
 * Software fiscal module for receipt printing. It sends text to a serial printer or emulates it,
 * and keeps the X report totals in memory between calls.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements SwFmInterface, FMInterface289{

	/**
	 * Totals are rounded in steps of 0.01.
	 */
	public static final Number ROUNDED_COIN = new Number(0.01);

    /**
     * Document property definition
     */
    protected Properties setup = new Properties();
    /**
     * List of VAT table
     */
    private Map<Float, String> vatTable = new HashMap<Float, String>();
    /**
     * Paragon StringBuilder for storing paragon row
     */
    private StringBuilder paragon = new StringBuilder();
    /**
     * Format definition discount format row
     */
    private String discountFormatSetting = "%1$-24s %2$11s %3$3s";
    /**
     * Format definition item format long row
     */
    private String itemFormatLong;
    /**
     * Format definition item format short row
     */
    private String itemFormatShort;
    /**
	 * Output stream for ElectronicJournal file.
	 */
	protected FileOutputStream fosElj = null;
    /**
     * Serial driver
     */
    private SerialDriver serial;
    /**
     * FM instance
     */
    protected Fm fm = null;
    /**
     * Map with definition of available FM payment
     */
    protected Map<Long, PaymentType> fmPayments = new HashMap<Long, PaymentType>();
    /**
     * Sums per VAT rate
     */
    private Number[] spoluX = new Number[]{Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO};
    /**
     * Sum of item sales
     */
    private Number xGt1 = Number.ZERO;
    /**
     * Sum of item sales, returns and discounts
     */
    private Number xGt2 = Number.ZERO;
    /**
     * Sum of returns and discounts
     */
    private Number xGt3 = Number.ZERO;
    /**
     * Total amount of X report
     */
    private Number totalPriceX = Number.ZERO;
    /**
     * Counter X report of returns
     */
    private int xReturnCounter = 0;
    /**
     * Return amount X report
     */
    private Number xReturnAmount = Number.ZERO;
    /**
     * Counter X report for discounts
     */
    private int xDiscountCounter = 0;
    /**
     * Discount amount X report
     */
    private Number xDiscountAmount = Number.ZERO;
    /**
     * Counter X report for additions
     */
    private int xAdditionCounter = 0;
    /**
     * Additional amount X report
     */
    private Number xAdditionAmount = Number.ZERO;
    /**
     * Referent (waiter) name
     */
    protected String referent = null;
    /**
     * Customer data
     */
    protected Customer customer = null;


    /**
     * Repeated fiscal monthly closure print.
     * 
     * @return Fiscal printer status code.
     * @throws Exception Throws if trouble
     */
    @Override
	public long monthlyClosureCopy() throws Exception {
	    // Copies are allowed only in states 1 and 2, never while a receipt is open (state 4).
	    try {
		    if( (fm.getFmState() != 1) && 
	                (fm.getFmState() != 2)) return 52;

            List<String> closure = Closure2.getLastClosure();

            print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

            for( int i = 0; i < closure.size(); i++) {
                // The marker is printed again before the lines at index 4, 9, 14 and so on. A
                // 12-line copy gets markers before index 4 and 9, plus the opening and closing
                // ones.
                if(i % 5 == 4) {
                    print("!!! " + getLocalizedString("report.repeated_print") + " !!!");
                }
                print(closure.get(i));
            }

            print("!!! " + getLocalizedString("report.repeated_print") + " !!!");

            // Called after the closing marker so that the cut follows the complete copy.
            cutParagon(true);
            
            return 0;
        }
        catch(PrinterException e) {
            return 48;
        }
    }
	
    @Override
    public long itemDiscount(String itemName, Number totalPrice, Number vatRate) throws Exception {
		try {
            // Lines can be added only after openParagon has moved the state to 4.
            if( fm.getFmState() != 4)
                return 52;

			// VAT rates are looked up as float keys, so the rate must convert to exactly the float
			// stored in vatTable.
			if( !vatTable.containsKey(vatRate.floatValue()))
				throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

			String vat = vatTable.get(vatRate.floatValue());

			// The name is cut to 24 characters because the first format column is exactly 24 wide
			// and would otherwise push the price out of line.
			if( itemName.length() > 24 )
				itemName = itemName.substring(0, 24);

			// 24 + 1 + 11 + 1 + 3 = 40 characters, the same width as the dashed separator printed
			// under the column headers.
			print( String.format(discountFormatSetting, new Object[] {
                                itemName,
                                totalPrice.toString(2),
                                vat}));

			if( fm.getVatA().floatValue() == vatRate.floatValue())
				spoluX[0] = spoluX[0].add(totalPrice);
			else if( fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].add(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].add(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].add(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].add(totalPrice);

			// A negative amount counts as a discount and is stored positive. Zero or above counts
			// as an addition.
			if( totalPrice.compareTo(Number.ZERO) < 0) {
				xDiscountCounter++;
				xDiscountAmount = xDiscountAmount.add(totalPrice.negate());
            }
			else {
				xAdditionCounter++;
				xAdditionAmount = xAdditionAmount.add(totalPrice);
			}

			// Discounts feed xGt2 and xGt3 but never xGt1, which only itemSale increases.
			xGt2 = xGt2.add(totalPrice);
			xGt3 = xGt3.add(totalPrice);

			totalPriceX = totalPriceX.add(totalPrice);
			// VAT is recomputed from the whole running receipt total after every line, not from
			// this line alone.
			calculateVat(totalPriceX);

			return 0;
		}
		catch(PrinterException e) {
			return 48;
		}
	}
	/**
	 * Print initial defined header
	 */
    @Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header, Customer customer) throws Exception {
	    try {
		    if( fm.getFmState() != 2)
                return 52;

	        // Refund receipts are refused before the state is touched.
	        if( refundAsset )
	            return -10300;

            // The state is switched to 4 and saved before anything is printed. A printer failure
            // later in this method returns 48 with the receipt already open.
            fm.setFmState(4);
            this.customer = customer;
            this.referent = referent;
            fm.save();

            Paragon journal = new Paragon();
            journal.setActionType(1);
            // The journal number is one past the current Z1 count: a count of 41 records receipt
            // 42.
            journal.setParagonNumber(fm.getZ1ParagonCount() + 1);
            journal.setTime(new Timestamp(System.currentTimeMillis()));
            journal.setZ1(fm.getZ1ClosureCount());
            journal.setZ2(fm.getZ2ClosureCount());
            journal.save();

            String[] line = fm.getHeader().split("\n");
            for( int i = 0; i < line.length; i++)
                print( line[i]);

            line = header.split("\n");
            for( int i = 0; i < line.length; i++)
                print( line[i]);

            print("");

            if( customer != null) {
                if( customer.getRegNumber() != null)
                    print( customer.getRegNumber());

                if( customer.getName() != null)
                    print( customer.getName());

                if( customer.getAddress1() != null)
                    print( customer.getAddress1());

                if( customer.getAddress2() != null)
                    print( customer.getAddress2());

                if( customer.getCity() != null)
                    print( customer.getCity());

                if( customer.getPostalCode() != null)
                    print( customer.getPostalCode());

                print("");
            }

            // The training banner depends on the stored module flag, not on the training argument.
            if( fm.isTraining() )
                print( "*** " + getLocalizedString("paragon.training") + " ***");

            print(getLocalizedString("paragon.column_header_1"));
            print(getLocalizedString("paragon.column_header_2"));
            print("----------------------------------------");

            clearXTax();

            return 0;
        }
        catch(PrinterException e) {
            return 48;
        }
	}
	/**
	 * Fiscal shuffle
	 * 
	 * @param shuffleNumber Number of shuffle
	 * @return Fiscal printer status code.
	 */
    @Override
    public long openShuffle(int shuffleNumber) throws Exception {
		if( !setup.getBooleanProperty("PrinterEmulation", false)) {
            // Only shuffle numbers 1 and 2 send anything. Any other number, or emulation mode,
            // returns 0 with nothing sent.
            if( shuffleNumber == 1 )
                serial.send(new byte[] {(byte) 0x1B, (byte) 0x70, (byte) 0x30, (byte) 0x37, (byte) 0x79});
            if( shuffleNumber == 2 )
                serial.send(new byte[] {(byte) 0x1B, (byte) 0x70, (byte) 0x31, (byte) 0x37, (byte) 0x79});
        }
        return 0;
	}
    /**
     * Printing line of data not fiscally count in printer.
     * 
     * @param text
     *            Printable text.
     * @return 0x00 means success.
     * @throws Exception Throws if PrinterException.
     */
    @Override
    public long printNoFMText(String text) throws Exception {
        try {
            // Free text is accepted only inside an open receipt.
            if( fm.getFmState() != 4)
                return 52;

            print( text);

            return 0;
        }
        catch(PrinterException e) {
            return 48;
        }
    }

    @Override
    public long printPullPaper(long count) throws Exception {
        try {
            // Prints count empty lines. Zero or a negative count prints nothing and still returns
            // 0.
            for( int i = 0; i < count; i++)
                print( "");

            return 0;
        }
        catch(PrinterException e) {
            return 48;
        }
    }
    /**
     * Repeated print of paragon
     * 
     * @param date
     *            Date of paragon
     * @param paragonNumber
     *            Number of paragon to print
     * @param serialNumber
     *            Serial number
     * @return Fiscal printer status code.
     */
    @Override
    public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
        try {
		    if( (fm.getFmState() != 1) &&
		        (fm.getFmState() != 2))
                return 52;

            List<String> paragon = Paragon.getParagon(date, paragonNumber);

            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");

            for( int i = 0; i < paragon.size(); i++) {
                if(i % 5 == 4) {
                    print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
                }
                print(paragon.get(i));
            }
            
            print("!!! " + getLocalizedString("paragon.repeated_print") + " !!!");
            
            cutParagon(true);
            
            return 0;
        }
        catch(PrinterException e) {
            return 48;
        }
    }

/**
 * Repeated print of last paragon
 * 
 * @return Fiscal printer status code.
 */
    @Override
    public long repeatedPrint() throws Exception {
        return repeatedPrintLastParagon();
    }

    /**
     * Test of fiscal printer.
     * 
     * @return Fiscal printer status code.
     */
    @Override
    public long testFM() throws Exception {
		if( !setup.getBooleanProperty("PrinterEmulation", false)) {
            if( !serial.isDSR() )
                return 48;

            serial.send(new byte[] {0x10, 0x04, 0x01});
            byte printerStatus = serial.read();

            // The second status is asked for only when bit 0x08 of the first reply is set. Any one
            // of the four tested bits makes the printer not ready.
            if( (printerStatus & 0x08) == 0x08) {
                serial.send(new byte[] {0x10, 0x04, 0x02});
                byte offlineStatus = serial.read();
                if( (offlineStatus & 0x04) == 0x04 )
                    return 48;
                if( (offlineStatus & 0x08) == 0x08 )
                    return 48;
                if( (offlineStatus & 0x20) == 0x20 )
                    return 48;
                if( (offlineStatus & 0x40) == 0x40 )
                    return 48;
            }

            // This reply is read and thrown away, which keeps the next read paired with the next
            // request.
            serial.send(new byte[] {0x10, 0x04, 0x03});
            serial.read();

            serial.send(new byte[] {0x10, 0x04, 0x04});
            byte paperStatus = serial.read();

            // Both bits of 0x0C must be set to fail. Either bit alone still passes.
            if( (paperStatus & 0x0C) == 0x0C )
                return 48;
        }

        return 0;
    }
	/**
	 * Free FM resources.
	 * 
	 * @return Fiscal printer status code.
	 */
	@Override
	public long unloadFM() throws Exception {
		System.out.println("unload all FM libraries");

		// The port is closed only when it was opened for a real printer. In emulation serial may
		// be null.
		if( !setup.getBooleanProperty("PrinterEmulation", false) && serial != null )
            serial.closePort();

		// The journal file is flushed before it is closed so buffered lines reach the file.
		if( fosElj != null) {
			fosElj.flush();
			fosElj.close();
		}

		 // Shutdown the hibernate services.
	    HibernateUtil.shutdown();
	    
	    return 0;
	}

	@Override
	public boolean runSetup() {
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);
        String comPort = setup.getProperty("CommunicationPort", "COM1");
        // The port must be written as "COM" plus a number: "COM3" gives 3. Any other text throws
        // NumberFormatException.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        cc.setOnlyEmulation(true);

        if( cc.runDialog()) {
            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", "" + cc.getBaudRate());
            setup.setProperty("PrinterEmulation", "" + cc.isPrinterEmulation());

            try {
                setup.storeToXML(new FileOutputStream("configuration" + File.separator + getConfigurationFileName()), "");
                return true;
            }
            catch(Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
                
                return false;
            }
        }
        
		return false;
	}
	
	@Override
	public void loadSetup() {
        // Defaults are set first, so a missing file or missing keys leave them in place. Load
        // errors are ignored on purpose.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");

        try {
            setup.loadFromXML( new FileInputStream("configuration" + File.separator + getConfigurationFileName()));
        }
        catch(Exception e) {
        }

        // Emulation is forced on after loading, so the stored PrinterEmulation value never takes
        // effect here.
        setup.setProperty("PrinterEmulation", "true");
	}

    @Override
    public String description() {
        return "SW FM SK";
    }

    @Override
    public Number getRoundedTotalPrice(Number totalPrice) {
        // Uses ROUNDED_COIN as the rounding step.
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
        return 0x00;
    }

    @Override
    public long isFMReady() throws Exception {
        return 0;
    }

    @Override
    public void setLocale(Locale locale) {
        try {
            messages = ResourceBundle.getBundle("fm_sw_rero", locale);
        } catch (Exception e) {
            // If no bundle for the requested locale can be loaded, the Slovak bundle is used.
            Locale currentLocale = new Locale("sk");
            messages = ResourceBundle.getBundle("fm_sw_rero", currentLocale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
        return false;
    }
    
    @Override
    public long repeatedPrintLastParagon() throws Exception {
        try {
           if ((fm.getFmState() != 1)
                   && (fm.getFmState() != 2))
               return 52;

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

           return 0;
       } catch (PrinterException e) {
           return 48;
       }
    }

	@Override
	public long setDate(Date date) throws Exception {
		return 0;
	}
	
	/**
	 * Sales return at stock price.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of good
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price (including VAT)
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long itemReturn(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
		try {
            if( fm.getFmState() != 4)
                return 52;

            if( !vatTable.containsKey(vatRate.floatValue()))
                throw new Exception(getString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

            String vat = vatTable.get(vatRate.floatValue());

            BigDecimal _unitPrice = unitPrice.getBigDecimal();
            BigDecimal _quantity = quantity.negate().getBigDecimal();
			// setScale only raises the scale here, so nothing is rounded: 5 becomes 5.00 and a
			// quantity of 2 becomes -2.000, while 4.125 keeps all its digits.
			if (_unitPrice.scale() < 2) {
				_unitPrice = _unitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			if (_quantity.scale() < 3) {
				_quantity = _quantity.setScale(3, BigDecimal.ROUND_HALF_UP);
			}

            Object[] args = {
				itemCode,
				itemName,
				stockPrice.getBigDecimal(),
				_unitPrice.toString(),
				_quantity.toString(),
				totalPrice.negate().getBigDecimal(),
				vat,
				unit};

            // Short layout only when the name fits in 20 characters and exactly one unit is
            // returned; anything else uses the long layout. The quantity and total are shown
            // negated, so callers pass positive values for a return.
            if( itemName.length() <= 20 && quantity.compareTo(Number.ONE) == 0)
                print(String.format(itemFormatShort, args));
            else
                print(String.format(itemFormatLong, args));

            // Return totals are subtracted from the VAT bucket and the running sums, but
            // xReturnAmount grows by the positive amount. A rate found in vatTable but equal to
            // none of the A to E rates changes no bucket, yet still counts in every other total.
            if( fm.getVatA().floatValue() == vatRate.floatValue())
                spoluX[0] = spoluX[0].subtract(totalPrice);
			else if( fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].subtract(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].subtract(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].subtract(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].subtract(totalPrice);

			xReturnCounter++;
			xReturnAmount = xReturnAmount.add(totalPrice);

			xGt2 = xGt2.subtract(totalPrice);
			xGt3 = xGt3.subtract(totalPrice);

			totalPriceX = totalPriceX.subtract(totalPrice);
			calculateVat(totalPriceX);

			return 0;
		}
		catch(PrinterException e) {
			return 48;
		}
	}

	/**
	 * Sales return of container.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of good
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price (including VAT)
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long containerReturn(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
	    // Containers are handled exactly like ordinary item returns.
	    return itemReturn(itemCode, itemName, stockPrice, unitPrice, quantity, totalPrice, vatRate, unit);
	}

	/**
	 * Sales only registration item in paragon.
	 * 
	 * @param itemCode
	 *            EAN code PLU code of goods
	 * @param itemName
	 *            Name on row 1
	 * @param stockPrice
	 *            Check-out price
	 * @param unitPrice
	 *            Unit price
	 * @param quantity
	 *            Quantity
	 * @param totalPrice
	 *            Total price of items includes VAT
	 * @param vatRate
	 *            VAT rate
	 * @param unit
	 *            Item unit
	 * @return Status of fiscal printer
	 */
	@Override
	public long itemSale(String itemCode, String itemName, Number stockPrice, Number unitPrice, Number quantity, Number totalPrice, Number vatRate, String unit) throws Exception {
		try {
            if( fm.getFmState() != 4)
                return 52;

            if( !vatTable.containsKey(vatRate.floatValue()))
                throw new Exception(getLocalizedString("errorMessage.vat_not_defined") + " [" + vatRate + "]");

            String vat = vatTable.get(vatRate.floatValue());

            BigDecimal _unitPrice = unitPrice.getBigDecimal();
			BigDecimal _quantity = quantity.getBigDecimal();
			if (_unitPrice.scale() < 2) {
				_unitPrice = _unitPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
			if (_quantity.scale() < 3) {
				_quantity = _quantity.setScale(3, BigDecimal.ROUND_HALF_UP);
			}

            Object[] args = {
				itemCode,
				itemName,
				stockPrice.getBigDecimal(),
				_unitPrice.toString(),
				_quantity.toString(),
				totalPrice.getBigDecimal(),
				vat,
                unit};

            // Same layout rule as in itemReturn, but quantity and total are printed as given.
            if( itemName.length() <= 20 && quantity.compareTo(Number.ONE) == 0)
            	print(String.format(itemFormatShort, args));
            else
                print(String.format(itemFormatLong, args));

            if( fm.getVatA().floatValue() == vatRate.floatValue())
                spoluX[0] = spoluX[0].add(totalPrice);
			else if( fm.getVatB().floatValue() == vatRate.floatValue())
				spoluX[1] = spoluX[1].add(totalPrice);
			else if( fm.getVatC().floatValue() == vatRate.floatValue())
				spoluX[2] = spoluX[2].add(totalPrice);
			else if( fm.getVatD().floatValue() == vatRate.floatValue())
				spoluX[3] = spoluX[3].add(totalPrice);
			else if( fm.getVatE().floatValue() == vatRate.floatValue())
				spoluX[4] = spoluX[4].add(totalPrice);

			// Sales feed xGt1 and xGt2. xGt3 stays for returns and discounts.
			xGt1 = xGt1.add(totalPrice);
			xGt2 = xGt2.add(totalPrice);

			totalPriceX = totalPriceX.add(totalPrice);
			calculateVat(totalPriceX);

			return 0;
		}
		catch(PrinterException e) {
			return 48;
		}
	}

}
