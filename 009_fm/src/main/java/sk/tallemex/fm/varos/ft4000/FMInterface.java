/*
 * Drives a fiscal printer over a serial link by sending text lines and ESC-prefixed command
 * strings, turning the point-of-sale operations of its base class (receipt open, items, discounts,
 * subtotals, payments, closures, internal documents, customer display) into device output.
 * Settings come from an XML property file through loadSetup, which also builds the
 * VAT-rate-to-slot table that every item method needs; initFM then opens the port and the daily
 * journal file and reads the device counters with readInfo. A receipt runs openParagon, then item
 * and discount calls that keep a running total, then closeParagon. closeParagon sends the total
 * and payments, rereads the counters to confirm exactly one new receipt was counted, and copies
 * that receipt's journal text into the caller's buffer and the journal file. Status queries read
 * five status bytes and map single bits to the status codes that getErrorMessage turns into
 * localized text.
 */
package sk.tallemex.fm.varos.ft4000;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import sk.tallemex.display.POSDisplay;
import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.varos.ft4000.ui.SetupController;
import sk.tallemex.math.Number;
import sk.tallemex.utils.ConvertUtils;
import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.Properties;
import sk.tallemex.utils.TextUtils;

/**
 * Every base-class operation returns a long status code from the constants below; the POSDisplay
 * methods near the end drive a customer display through the same serial link.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements POSDisplay, FMInterface289 {

	/**
	 * ETX ends the display text sent by printDisplay and is the byte readInfo waits for after the
	 * info reply; ACK is the first byte getLastParagon expects before a journal length.
	 */
	public static final byte ETX = (byte)0x03;
	public static final byte ACK = (byte)0x06;
	
	/**
	 * Base name of the ResourceBundle that setLocale loads into messages.
	 */
	public static final String LOCALE_FILE_NAME = "fm_varos_fm3000";
	/**
	 * Read by loadSetup and written by runSetup, both inside a "configuration" directory relative
	 * to the working directory.
	 */
	public static final String CONFIGURATION_FILE_NAME = "fm_varos_fm3000.config";
	 
	/**
	 * Fallback for SMALLEST_FM_COIN in getRoundedTotalPrice.
	 */
	public static final sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);
	
	/**
	 * Keys of the setup properties; each getter further down pairs a key with its matching
	 * DEFAULT_ constant.
	 */
	public static final String DISPLAY_TYPE= "DisplayType";
	public static final String USB_FM = "UsbFm";	
	public static final String COMM_PORT = "CommunicationPort";
	public static final String BAUD_RATE = "BaudRate";
	public static final String PRINT_PAYMENTS_OVER_FM = "PrintPaymentsOverFM";
	public static final String WAIT_BEFORE_NEXT_COMMAND = "WaitBeforeNextCommand";
	public static final String PRINT_COMMODITY_CODE = "PrintCommodityCode";
	public static final String SMALLEST_FM_COIN = "SmallestFmCoin";
  public static final String ELJ = "ElectronicalJournal";
  public static final String ELJ_DIR = "ElectronicalJournalDir";
  public static final String EMPTY_ROWS_BEFORE_CUT = "EmptyRowsBeforeCut"; 
  /**
   * Five VAT slot keys. A slot's position here is the index stored in vatTable and used to pick a
   * code from POSITIVE_SEQUENCE and NEGATIVE_SEQUENCE, so these arrays must keep the same length
   * and order.
   */
  public static final String[] VAT = {"VATA", "VATB", "VATC", "VATD", "VATE"};  
	/**
	 * Default rate per slot, written by loadSetup before the file is read; the position matches
	 * VAT.
	 */
	public static final String[] DEFAULT_VAT = {"19", "", "0", "", ""};
  
	/**
	 * ESC-prefixed code placed in an item or addition line to select the VAT slot;
	 * NEGATIVE_SEQUENCE holds the codes for voids, returns and discounts, in the same slot order.
	 */
	public static final String[] POSITIVE_SEQUENCE = {"\u001B1", "\u001B2", "\u001B3", "\u001B7", "\u001B0"};
  public static final String[] NEGATIVE_SEQUENCE = {"\u001B4", "\u001B5", "\u001B6", "\u001B8", "\u001B9"};
	
	public static final int DEFAULT_DISPLAY_TYPE = 0;	
	public static final boolean DEFAULT_USB_FM = false;
	/**
	 * Not final because the static block below chooses the value by operating system.
	 */
	public static String DEFAULT_COMM_PORT = "";
	static {
		// Linux gets the first serial device path; every other system gets COM1.
		if (OsDependencie.isLinux()) {
			DEFAULT_COMM_PORT = "/dev/ttyS0";
		} else {
			DEFAULT_COMM_PORT = "COM1";
		}
	}
	public static final int DEFAULT_BAUD_RATE = 9600;
	/**
	 * Milliseconds slept before most sends. The device is paced by these pauses, not by
	 * acknowledgements.
	 */
	public static final int DEFAULT_WAIT_BEFORE_NEXT_COMMAND = 300;
	public static final boolean DEFAULT_PRINT_PAYMENTS_OVER_FM = true;
  public static final boolean DEFAULT_ELJ = true;
  public static final String DEFAULT_ELJ_DIR = "fm.journal";
  public static final int DEFAULT_EMPTY_ROWS_BEFORE_CUT = 2;
  
	private static final boolean EXTENDED_MODE = false;
	
	 // FM statuses
  private static final long FM_OK = 1;
  /**
   * These codes and FM_OK are the results of the public operations. Only FM_OK counts as success
   * in isFmOk, and getErrorMessage maps each one to a message key.
   */
  private static final long FM_PARAGON_OPENED = 2;
  private static final long FM_PRINTER_DISCONNECTED = 3;
  private static final long FM_DISPLAY_DISCONNECTED = 4;
  private static final long FM_FISCAL_MEMORY_DISCONNECTED = 5;
  private static final long FM_FISCAL_MEMORY_FULL  = 6;
  private static final long FM_NEED_TO_CALL_SERVICE  = 7;
  private static final long FM_WAITING_TO_CONFIRM	= 8;
  private static final long FM_DISPLAY_IS_BUSY = 9;
  private static final long FM_PRINTER_IS_BUSY = 10;
  private static final long FM_TODAY_IS_CLOSED = 11;
  private static final long FM_NEED_TO_DO_DAILY_CLOSURE = 12;
  private static final long FM_NOT_READY = -9999;
  /**
   * Returned by closeParagon when the receipt counter did not advance but no status bit explains
   * it.
   */
  private static final long UNSPECIFIED_ERROR = -10000;
  
  /**
   * Returned by operations this device does not carry out, such as the monthly and yearly
   * closures.
   */
  private static final long FM_NOT_SUPPORTED_OPERATION = -10001;
  
  /**
   * Created and opened by initFM; every method that talks to the device needs initFM to have run
   * first.
   */
  private SerialDriver serial;
  
  /**
   * Counters parsed by readInfo from the device's info reply. lastMonthlyClosureNumber is never
   * assigned here, so it stays 0.
   */
  private int lastParagonNumber;
  private int lastDailyClosureNumber;
  private int lastMonthlyClosureNumber;
  /**
   * Device identifier from the first line of the info reply, with spaces removed.
   */
  private String idFm;
  
  /**
   * Device clock from the last readInfo, returned by getTime.
   */
  private Date timeFm;
  
  /**
   * Turnover and VAT figures parsed by readInfo, in the order the reply lists them.
   */
  private double cashFlowDPH1;
  private double cashFlowDPH2;
  private double cashFlowDPH3;
  private double cashFlowDPH4;
  private double cashFlowDPH5;
  private double cashFlowVoid;
  private double cashFlowDiscount;
  private double cashFlowNegativeItem;
  private double cashFlowReturnment;
  private double roundPositive;
  private double roundNegative;
  private double cashFlowInvalidParagon;
  private double vatA;
  private double vatB;
  private double vatC;
  private double vatD;
  private double vatE;
  
  /**
   * VAT rate of the latest item line, reused by subtotalDiscount; it starts at zero.
   */
  private sk.tallemex.math.Number lastVat = sk.tallemex.math.Number.ZERO;
  /**
   * Running receipt total. openParagon resets it, itemSale and itemDiscount add to it, and void,
   * return and container lines subtract from it; closeParagon sends it.
   */
  private sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
  
  private Properties setup = new Properties();
  /**
   * Maps an integer VAT rate to its slot index 0 to 4. It is built by loadSetup and checked by
   * every item and discount method, which throw when the rate has no slot.
   */
  private Map<Integer, Integer> vatTable = new HashMap<Integer, Integer>();
  
  /**
   * Formats both dates sent by printIntervalReportFMD.
   */
  protected SimpleDateFormat dateFormat = new SimpleDateFormat("");
  
  /**
   * Append stream of today's journal file, opened by initFM and closed by unloadFM. It is null
   * when no directory is configured or opening failed, and journal file writes are then skipped.
   */
  protected FileOutputStream fosElj = null;  
  
  /**
   * Charset for every text send and for decoding journal text; initFM replaces it with ASCII when
   * it is not supported.
   */
  protected String charsetName = "";

  protected byte data []= new byte[1000];
  
  @Override
  public long OpenDay(boolean trainingMode) throws Exception {
    if (trainingMode) {
      throw new Exception(getString("errorMessage.not_implemented"));
    } else {
      return FM_OK;
    }
  }

  @Override
  public long itemSale(String commodityCode,
      String commodityName, Number stockPrice,
      Number unitPrice, Number amount, Number totalPrice, Number vat,
      String unit) throws Exception {
    
    if (vatTable.containsKey(vat.intValue()) == false) {
      throw new Exception(messages.getString("errorMessage.vat_not_defined")+" [" + vat + "]");
    }
    
    lastVat = vat;
    
    // Pads to at least two decimals and keeps any more. For 1.5 the text is "1.50", right-aligned
    // in ten characters; a longer value is not cut and widens the line.
    BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
    if (unitPriceNumber.scale() < 2) {
      unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    String sp = String.format("%1$10s", unitPriceNumber.toString());
    
    // Quantity gets at least three decimals, so 2 becomes "2.000" in a ten-character field.
    BigDecimal amountNumber = amount.getBigDecimal();
    if (amountNumber.scale() < 3) {
      amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
    }
    String m = String.format("%1$10s", amountNumber.toString());
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    // Twenty leading spaces, then only the last 14 characters are kept. This right-aligns the
    // rounded total plus currencyCode in 14 columns, and text longer than 14 loses its leftmost
    // characters.
    String c = ("                    "+totalPrice.round(2)+currencyCode);
    c = c.substring(c.length()-14, c.length());
    
    // The commodity-code line is sent only when PRINT_COMMODITY_CODE is on, and the default used
    // here is true.
    if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
      serial.send(commodityCode + "\n", charsetName);
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));     
    serial.send(commodityName + "\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    // The slot from vatTable picks the code. With the default rates, rate 19 maps to slot 0 and
    // sends the first code.
    serial.send(sp + m + "  " + 
    		POSITIVE_SEQUENCE[vatTable.get(vat.intValue())] + c + 
        "\n\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
    // total moves by the unrounded totalPrice, while the printed line shows the value rounded to
    // two places.
    total = total.add(totalPrice);
    
    return FM_OK;
	}

  @Override
  public long itemVoid(String commodityCode,
      String commodityName, Number stockPrice,
      Number unitPrice, Number amount, Number totalPrice, Number vat,
      String unit) throws Exception {
    
    if (vatTable.containsKey(vat.intValue()) == false) {
      throw new Exception(messages.getString("errorMessage.vat_not_defined")+" [" + vat + "]");
    }
    
    lastVat = vat;
    
    BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
    if (unitPriceNumber.scale() < 2) {
      unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    String sp = String.format("%1$10s", unitPriceNumber.toString());
    
    BigDecimal amountNumber = amount.getBigDecimal();
    if (amountNumber.scale() < 3) {
      amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
    }
    String m = String.format("%1$10s", amountNumber.toString());
    
    String detailNegative = "A";
    
    // The total is negated before padding, so 3.00 prints as -3.00 plus currencyCode, still
    // right-aligned in 14 columns.
    String c = ("                    "+totalPrice.round(2).negate()+currencyCode);
    c = c.substring(c.length()-14, c.length());
    
    if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
      serial.send(commodityCode + "\n", charsetName);
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));     
    serial.send(commodityName + "\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(sp + m + "  " + 
    		NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + detailNegative + c + 
        "\n\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
    total = total.subtract(totalPrice);
    
    return FM_OK;
  }
  
  @Override
  public long itemReturn(String commodityCode,
      String commodityName, Number stockPrice,
      Number unitPrice, Number amount, Number totalPrice, Number vat,
      String unit) throws Exception {
    
    if (vatTable.containsKey(vat.intValue()) == false) {
      throw new Exception(messages.getString("errorMessage.vat_not_defined")+" [" + vat + "]");
    }
    
    lastVat = vat;
    
    BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
    if (unitPriceNumber.scale() < 2) {
      unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    String sp = String.format("%1$10s", unitPriceNumber.toString());
    
    BigDecimal amountNumber = amount.getBigDecimal();
    if (amountNumber.scale() < 3) {
      amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
    }
    String m = String.format("%1$10s", amountNumber.toString());
    
    String detailNegative = "C";
    
    String c = ("                    "+totalPrice.round(2).negate()+currencyCode);
    c = c.substring(c.length()-14, c.length());
    
    if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
      serial.send(commodityCode + "\n", charsetName);
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));     
    serial.send(commodityName + "\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(sp + m + "  " + 
    		NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + detailNegative + c + 
        "\n\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
    total = total.subtract(totalPrice);
    
    
    return FM_OK;
  }
  
  @Override
  public long containerReturn(String commodityCode,
      String commodityName, Number stockPrice,
      Number unitPrice, Number amount, Number totalPrice, Number vat,
      String unit) throws Exception {
    
    if (vatTable.containsKey(vat.intValue()) == false) {
      throw new Exception(messages.getString("errorMessage.vat_not_defined")+" [" + vat + "]");
    }
    
    lastVat = vat;
    
    BigDecimal unitPriceNumber = unitPrice.getBigDecimal();
    if (unitPriceNumber.scale() < 2) {
      unitPriceNumber = unitPriceNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
    String sp = String.format("%1$10s", unitPriceNumber.toString());
    
    BigDecimal amountNumber = amount.getBigDecimal();
    if (amountNumber.scale() < 3) {
      amountNumber = amountNumber.setScale(3, BigDecimal.ROUND_HALF_UP);
    }
    String m = String.format("%1$10s", amountNumber.toString());
    
    String detailNegative = "C";
    
    String c = ("                    "+totalPrice.round(2).negate()+currencyCode);
    c = c.substring(c.length()-14, c.length());
    
    if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
      serial.send(commodityCode + "\n", charsetName);
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));     
    serial.send(commodityName + "\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(sp + m + "  " + 
    		NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + detailNegative + c + 
        "\n\n", charsetName);
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
    total = total.subtract(totalPrice);
    
    
    return FM_OK;
  }
  
  @Override
  public long itemDiscount(String text,
      Number discount, Number vat) throws Exception {

    if (vatTable.containsKey(vat.intValue()) == false) {
      throw new Exception(messages.getString("errorMessage.vat_not_defined")+" [" + vat + "]");
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    if (discount.compareTo(sk.tallemex.math.Number.ZERO) <0) {
      serial.send(messages.getString("paragon.discount")+text+"    "+
      		NEGATIVE_SEQUENCE[vatTable.get(vat.intValue())] + "B" + "     "+
          discount.toString(2)+"\n\n", charsetName);
    } else {
      
      serial.send(messages.getString("paragon.addition")+text+"    "+
    		  POSITIVE_SEQUENCE[vatTable.get(vat.intValue())] + "     "+
          discount.toString(2)+"\n\n", charsetName);
    }
    
    total = total.add(discount);
    return FM_OK;
  }

  /**
   * Prints the subtotal between two dashed lines as plain text, with no device subtotal command;
   * this is why isSubtotalEmulated returns true. type is ignored and total is not touched.
   */
  @Override
  public long subtotal(String description,
      Number subtotal, int type) throws Exception {
  	
  	printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
  	
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    String c = ("                    "+subtotal.round(2)+currencyCode);
    c = c.substring(c.length()-14, c.length());
    // The description is padded and then cut to 26 characters; together with the 14-column amount
    // the line is 40 characters wide.
    description = (description+"                                    ").substring(0, 26);
    serial.send(description+c+"\n", charsetName);
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
  	printNoFMText("- - - - - - - - - - - - - - - - - - - - ");
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    
  	return FM_OK;
    
  }

  /**
   * Applies the discount under the VAT rate of the last item line. Before any item has been sent
   * lastVat is zero, which then needs a slot for rate 0.
   */
  @Override
  public long subtotalDiscount(String text,
      Number discount) throws Exception {
    
    return itemDiscount(text, discount, lastVat);
  }

  @Override
  public long closeParagon(List<Payment> payments,
      Payment returnPayment,
      String description, boolean printVATType, String footer, StringBuilder elj)
      throws Exception {
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    // Sends total as built up by the item calls; it is not recomputed from the payments.
    serial.send("\u001Bk"+total+"\n", charsetName);
    
    // With PRINT_PAYMENTS_OVER_FM on, each payment becomes a device payment command carrying its
    // device id and amount. A payment that has a currency amount sends that amount instead of the
    // base amount.
    if (isPrintPaymentOverFM()) {
      for (int i=0; i<payments.size(); i++) {
        Payment payment = payments.get(i);
        if (payment.getCurrencyPayment() == null) {
          Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
          serial.send("\u001BP"+(payment.getPaymentFmId())+TextUtils.getAlignedText(payment.getPayment().toString(2), 15, 2)+"\n", charsetName);
        } else {
          Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
          serial.send("\u001BP"+(payment.getPaymentFmId())+TextUtils.getAlignedText(payment.getCurrencyPayment().toString(2), 15, 2)+"\n", charsetName);
        }
      }
      
      if (returnPayment != null) {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        // The return payment sends its name as a text line first, with no pause before the command
        // line that follows.
        serial.send(returnPayment.getPaymentName()+"\n", charsetName);
        serial.send("\u001BP"+(returnPayment.getPaymentFmId())+TextUtils.getAlignedText(returnPayment.getPayment().toString(2), 15, 2)+"\n", charsetName);
      }
    } else {
      // Otherwise the payments are only printed as text from their toString.
      for (int i=0; i<payments.size(); i++) {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(payments.get(i).toString()+"\n", charsetName);
      }
      
      if (returnPayment != null) {
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send(returnPayment.toString()+"\n", charsetName);
      }
    }
    
    if (!description.trim().equals("")) {
      Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
      serial.send("\n"+description+"\n", charsetName);
    }
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\n"+footer +"\n"+ ((char)27) +"e"+ "\n", charsetName);
    
    // Receipt number before closing; readInfo then refreshes lastParagonNumber from the device.
    int lmc = lastParagonNumber;
    
    readInfo();
    
    System.out.println(""+ lmc +"    LastParagonNumber: " + lastParagonNumber);
    
    // Success needs the counter to rise by exactly one, for example from 41 to 42. Otherwise the
    // device status explains the failure, and if no status bit is set the result is
    // UNSPECIFIED_ERROR.
    if (lmc != lastParagonNumber-1) {
      
      long status = isFMReady();
      if (status == FM_OK) {
        return UNSPECIFIED_ERROR;
      }
      return status;
      
    } else {

      // The journal text is fetched when it goes to the caller's buffer, the journal file, or
      // both. The closure number passed is one past the last closed day, which is the day this
      // receipt belongs to.
      if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
        String x = getLastParagon(lastDailyClosureNumber+1, lastParagonNumber);
        if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
          elj.append(x);
        }
        if (setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
          if (fosElj != null) {
            try {
              // A write failure is printed and ignored, and the receipt still counts as closed.
              // getBytes here uses the platform default charset.
              fosElj.write(x.getBytes());          
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }                
      }
      
      return FM_OK;
    }
  }

  @Override
  public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    // Status query: ESC 's' is answered with five bytes, and bit 5 of the third byte is the
    // today-closed flag, read the same way as in testFM.
    serial.send(new byte[] {27, 's'});

    // A fixed 300 ms wait, independent of WAIT_BEFORE_NEXT_COMMAND, before the five status bytes
    // are read.
    Thread.sleep(300);
    
    byte d [] = new byte[5];
    for (int i=0; i<5; i++) {
      d[i] = serial.read();
    }

    if (isBitSet(d[2],5)) {    
      System.out.println("V tomto dni uz bola vykonana DU");
      return FM_TODAY_IS_CLOSED;
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001Bd", charsetName);
    
    serial.send("\n", charsetName);
        
    readInfo();
    
    if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
      String x = getLastParagon(lastDailyClosureNumber, 9999);
      if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
        elj.append(x);
      }
      if (setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
        if (fosElj != null) {
          try {
            fosElj.write(x.getBytes());          
          } catch (IOException e) {
            e.printStackTrace();
          }
        }       
      }                
    }
        
    return FM_OK;
  }

  @Override
  public long dailyClosureCopy() throws Exception {
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001BD", charsetName);
    
    readInfo();
    
    return FM_OK;
  }

  @Override
  public long dailyClosureRunning(StringBuilder elj) throws Exception {
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001Bx", charsetName);
    
    readInfo();
    
    return FM_OK;
    
  }

  @Override
  public String getErrorMessage(long status) throws Exception {
    if (status == FM_OK) {
      return getString("fm_error.ok");
    } else if (status == FM_NOT_SUPPORTED_OPERATION) { 
      return getString("fm_error.operation_not_supported");      
    } else if (status == FM_PARAGON_OPENED) {
      return getString("fm_error.paragon_opened");
    } else if (status == FM_PRINTER_DISCONNECTED) {
      return getString("fm_error.printer_disconnected");
    } else if (status == FM_DISPLAY_DISCONNECTED) {
      return getString("fm_error.display_disconnect");
    } else if (status == FM_FISCAL_MEMORY_DISCONNECTED) {
      return getString("fm_error.fiscal_memory_disconnected");
    } else if (status == FM_FISCAL_MEMORY_FULL ) {
      return getString("fm_error.fiscal_memory_full");
    } else if (status == FM_NEED_TO_CALL_SERVICE) {
      return getString("fm_error.call_service");
    } else if (status == FM_WAITING_TO_CONFIRM) {
      return getString("fm_error.waiting_to_confirm");
    } else if (status == FM_DISPLAY_IS_BUSY) {
      return getString("fm_error.display_busy");
    } else if (status == FM_PRINTER_IS_BUSY) {
      return getString("fm_error.printer_busy");
    } else if (status == FM_TODAY_IS_CLOSED) {
      return getString("fm_error.today_is_closed");
    } else if (status == FM_NEED_TO_DO_DAILY_CLOSURE) {
      return getString("fm_error.need_to_do_daily_closure");
    } 
    else {
      return getString("fm_error.unspecified");
    }
  }

  @Override
  public long getLastParagonNumber() throws Exception {
    return lastParagonNumber;
  }

  @Override
  public String getLastParagonSN() throws Exception {
    return "";
  }

  @Override
  public String getLastParagonSN1() throws Exception {
    return lastParagonNumber+"/"+lastDailyClosureNumber;
  }

  @Override
  public String getOrganizationDIC() throws Exception {
    return null;
  }

  @Override
  public String getOrganizationDKP() throws Exception {
    return null;
  }

  @Override
  public String getOrganizationName() throws Exception {
    return null;
  }

  @Override
  public long initFM() throws Exception {
    
    serial = new SerialDriver(getPort(), getBaudRate(), isUsbFm());    
    serial.openPort();    
    
    // falls back to ASCII when the configured charset is not supported
    try {
      "test string".getBytes(charsetName);
    } catch (UnsupportedEncodingException e) {
      charsetName = "ASCII";
    }
    
    // The journal directory is created if missing. The file is named by today's date in yyyyMMdd
    // form with .elj and opened for append, so a restart on the same day continues the same file.
    if (setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
      File f = new File(setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR));
      if (f.exists() == false) {
        f.mkdirs();
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      String fName = (sdf.format(new Date(System.currentTimeMillis()))) + ".elj";
      try {
        // An open failure is printed and leaves fosElj null, which turns journal file writes off.
        fosElj = new FileOutputStream(new File(f, fName), true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
        
    readInfo();    
    
    
    return FM_OK;
  }

  @Override
  public boolean isFmOk(long status) throws Exception {
    if (status == FM_OK) {
      return true;
    }
    return false;
  }

  @Override
  public long monthlyClosure(StringBuilder elj) throws Exception {
    return FM_NOT_SUPPORTED_OPERATION;
  }

  @Override
  public long monthlyClosureCopy() throws Exception {
    return FM_NOT_SUPPORTED_OPERATION;
  }

  @Override
  public long monthlyClosureRunning(StringBuilder elj) throws Exception {
    return FM_NOT_SUPPORTED_OPERATION;
  }

  @Override
  public long openParagon(boolean training,
      boolean refundAsset, long receiptNumber, String referent,
      String pos, String header, Customer customer) throws Exception {
    
    long status = isFMReady();
    if (status != FM_OK) {
      return status;
    }
    
    if (refundAsset) {
      return FM_NOT_SUPPORTED_OPERATION;
    }
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    // Reset here so that a receipt abandoned earlier does not carry its total into the next one.
    total = sk.tallemex.math.Number.ZERO;
    
    serial.send("\u001Bb", charsetName);
    status = isFMReady();
    if (status != FM_OK) {
      return status;
    }
    
    printNoFMText(messages.getString("paragon.referent")+": "+referent);
    printNoFMText(messages.getString("paragon.pos_number")+": "+pos);
    
    printNoFMText(header);
    
    if (customer != null) {
      // Only non-null customer fields are printed, one per line, in this fixed order.
      if (customer.getRegNumber() != null) {
        printNoFMText(customer.getRegNumber()); 
      }
      if (customer.getName() != null) {
        printNoFMText(customer.getName()); 
      }
      if (customer.getAddress1() != null) {
        printNoFMText(customer.getAddress1()); 
      }

      if (customer.getAddress2() != null) {
        printNoFMText(customer.getAddress2());
      }
      
      if (customer.getCity() != null) {
        printNoFMText(customer.getCity()); 
      }
      
      if (customer.getPostalCode() != null) {
        printNoFMText(customer.getPostalCode()); 
      }
    }
    
    printNoFMText("");
    // The heading line appears only when the item methods also send a commodity-code line, under
    // the same property.
    if (setup.getBooleanProperty(PRINT_COMMODITY_CODE, DEFAULT_PRINT_PAYMENTS_OVER_FM)) {
      printNoFMText("              Kod Tovaru");
    }
    printNoFMText("");
    printNoFMText("");
    printNoFMText("=====================================");
    
    return FM_OK;
  }

  @Override
  public long openShuffle(int shuffleNumber) throws Exception {
    
    switch (shuffleNumber) {
    case 1: 
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001Bo", charsetName); 
        break; 
    case 2: 
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("", charsetName);
        break; 
    }

    return FM_OK;
  }

  @Override
  public long printNoFMText(String text) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(text+"\n", charsetName);
    return FM_OK;
  }

  @Override
  public long printPullPaper(long rowCount) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    for (long i=0; i<rowCount; i++)
      serial.send("\n", charsetName);
    return FM_OK;
  }

  @Override
  public long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception {
    String sDate = ConvertUtils.dateToString(date, "");
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(sDate+paragonNumber+'\r', charsetName);
    return FM_OK;
  }
  
  @Override
  public long repeatedPrint() throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001Bc", charsetName);
    return FM_OK;
  }

  @Override
  public long testFM() throws Exception {
    // Stale input is cleared so that the five bytes read are the reply to this query.
    serial.clearBuffer();
    serial.send(new byte[] {27, 's'});
    
    Thread.sleep(300);
    
    byte data [] = new byte[5];
    for (int i=0; i<5; i++) {
      data[i] = serial.read();
    }
    
    if (isBitSet(data[2],7)) {      
      System.out.println("Rozpracovany blocek");
      return FM_PARAGON_OPENED;
    }      

    if (isBitSet(data[2],6)) {      
      System.out.println("Treba vykonat DU");
      return FM_NEED_TO_DO_DAILY_CLOSURE;
    }

    if (isBitSet(data[2],5)) {      
      System.out.println("V tomto dni uz bola vykonana DU");
      return FM_TODAY_IS_CLOSED;
    }    
    
    if (isBitSet(data[2],4)) {      
      System.out.println("Tlaciaren je v BUSY stave");
      return FM_PRINTER_IS_BUSY;
    }

    if (isBitSet(data[2],3)) {      
      System.out.println("Displej je v BUSY stave");
      return FM_DISPLAY_IS_BUSY;
    }
    
    if (isBitSet(data[2],2)) {      
      System.out.println("Caka sa na stlacenie klavesy");
      return FM_WAITING_TO_CONFIRM;
    }
    
    if (isBitSet(data[2],1)) {      
      System.out.println("Nutnost volat servisne stredisko");
      return FM_NEED_TO_CALL_SERVICE;
    }
    
    if (isBitSet(data[2],0)) {      
      System.out.println("Zaplnena niektora cast FP");
      return FM_FISCAL_MEMORY_FULL;
    }
    
    if (isBitSet(data[3],7)) {      
      System.out.println("FP je odpojena");
      return FM_FISCAL_MEMORY_DISCONNECTED;
    }
    
    if (isBitSet(data[3],6)) {      
      System.out.println("Displej je odpojeny");
      return FM_DISPLAY_DISCONNECTED;
    }
    
    
    if (isBitSet(data[3],5)) {      
      System.out.println("Tlaciaren je odpojena");
      return FM_PRINTER_DISCONNECTED;
    }
    
    
    return FM_OK;
  }

  @Override
  public long unloadFM() throws Exception {
    serial.closePort();
    if (fosElj != null) {
      fosElj.flush();
      fosElj.close();
    }
    return FM_OK;
  }
  
  /**
   * Sends the info request and parses a reply of lines in fixed order: device id, receipt number,
   * closure number, seventeen amounts, date and time, then waits for ETX. Any exception, such as a
   * short or non-numeric line, closes and reopens the port after 3 s and retries. Starting from
   * counter 3 that gives four attempts before the last exception is rethrown.
   */
  private long readInfo() throws Exception {
    
    serial.clearBuffer();
    
    boolean ok = false;
    byte counter = 3;
    
    while (!ok) {
      try {
        
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001BI", charsetName);
       
        // Fields parsed before a failing line keep their new values when the attempt is retried.
        String x = serial.readLine();
        
        // One leading empty line is skipped; a second empty line would be taken as the device id.
        if (x.trim().equals("")) {
          x = serial.readLine();
        }
        
        System.out.println(""+x);
        
        idFm = x.replace(" ", "");
        
        x = serial.readLine();
        System.out.println("LastParagonNumber: " + x);
        // An empty counter line counts as 0; any other text must be an integer or the attempt
        // fails.
        if (x.trim().equals("")) {
          lastParagonNumber = 0;
        } else {
          lastParagonNumber = Integer.parseInt(x.trim());
        }
        
        x = serial.readLine();
        System.out.println("LastDailyClosureNumber "+ x);
        if (x.trim().equals("")) {
          lastDailyClosureNumber = 0;
        } else {
          lastDailyClosureNumber = Integer.parseInt(x.trim());
        }
        
        
        String data = null;
        data = serial.readLine().trim();
        System.out.println("Obrat A: "+data);
        // Each amount line loses its last three characters before parsing, so "123.45xyz" gives
        // 123.45. A line shorter than three characters throws and starts a retry.
        cashFlowDPH1 = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println("Obrat B: "+data);
        cashFlowDPH2 = Double.parseDouble(data.substring(0,  data.length() - 3));
         
        data = serial.readLine().trim();
        System.out.println("Obrat C: "+data);
        cashFlowDPH3 = Double.parseDouble(data.substring(0,  data.length() - 3));
      
        data = serial.readLine().trim();
        System.out.println("Obrat D: "+data);
        cashFlowDPH4 = Double.parseDouble(data.substring(0,  data.length() - 3));
         
        data = serial.readLine().trim();
        System.out.println("Obrat E: "+data);
        cashFlowDPH5 = Double.parseDouble(data.substring(0,  data.length() - 3));
         
        data = serial.readLine().trim();
        System.out.println("Obrat Storno: "+data);
        cashFlowVoid = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println("Obrat Z\u013eava: "+data);
        cashFlowDiscount = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println("Obrat Z\u00e1porn\u00e9 polo\u017eky: "+data);
        cashFlowNegativeItem = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println("Obrat Vr\u00e1ten\u00e9 polo\u017eky: "+data);
        cashFlowReturnment = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        roundPositive = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        roundNegative = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println("Obrat neplatn\u00fdch dokladov: "+data);
        cashFlowInvalidParagon = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        vatA = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        vatB = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        vatC = Double.parseDouble(data.substring(0,  data.length() - 3));
        
       
        data = serial.readLine().trim();
        System.out.println(""+data);
        vatD = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        data = serial.readLine().trim();
        System.out.println(""+data);
        vatE = Double.parseDouble(data.substring(0,  data.length() - 3));
        
        String date = serial.readLine().trim();
        System.out.println("Datum "+date);
        
        String time = serial.readLine().trim();
        System.out.println(""+time);

        
        // Date and time are joined and parsed as dd.MM.yyyy HH:mm by convertToTime.
        timeFm = convertToTime(date, time);
        
        //osetreny posledny riadok
        for (int i=0; i<60; i++) {
          // Up to 60 reads, sleeping 1 s after each byte that is not ETX. The loop ends at ETX or
          // after the 60th read, and the attempt counts as successful either way.
          if (serial.read() == ETX) {
            break;
          }
          Thread.sleep(1000);
        }
        
        ok = true;
      } catch (Exception e) {
        // counter reaches 0 only after three retries, so the fourth failure is rethrown to the
        // caller.
        if (counter == 0) {
          throw  e;
        }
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
   * Requests journal text for a closure number and a receipt number, trying up to three times.
   * After ACK, the next two bytes give a big-endian length minus 2; bytes 0x01 and 0x2C give 256 +
   * 44 - 2 = 298 data bytes. Two trailing bytes are then read and dropped, and the data is decoded
   * with charsetName. If no attempt starts with ACK the result is empty.
   */
  private String getLastParagon(int dailyClosure, int paragonNumber) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    for (int i=0; i<3; i++) {
      serial.clearBuffer();
      serial.send("\u001BQ"+dailyClosure+'\r'+paragonNumber+'\r', charsetName);
      
      byte b = serial.read();

      if (b == ACK) {
        
        byte b1 = serial.read();
        byte b2 = serial.read();
        // unsignedByteToInt keeps bytes above 0x7F from turning the length negative; 0xFF counts
        // as 255.
        int length = unsignedByteToInt(b1)*256 + unsignedByteToInt(b2) - 2;
        
        System.out.println(""+b1+""+b2+"  length:"+length);
        
        byte data[] = new byte[length];        
        for (int j=0; j<length; j++)
          data[j] = serial.read();
        
        b1 = serial.read();
        b2 = serial.read();
        
        return new String(data, charsetName);
      }
      
    }
    
    return "";
  }
  
  /**
   * A new formatter is made on each call; text that does not match dd.MM.yyyy HH:mm throws
   * ParseException, which makes readInfo retry.
   */
  private Date convertToTime(String date, String time) throws Exception {
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    return sdf.parse(date+" "+time);
  }

  @Override
  public boolean runSetup() {
    SetupController sc = new SetupController(setup, this);
    if (sc.runDialog()) {
      try {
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

  @Override
  public void loadSetup() {
    setup.setProperty(USB_FM, "false");
    setup.setProperty(COMM_PORT, DEFAULT_COMM_PORT);
    setup.setProperty(ELJ, "true");
    setup.setProperty(BAUD_RATE, "9600");
    setup.setProperty(WAIT_BEFORE_NEXT_COMMAND, "300");

    for (int i=0; i<VAT.length; i++) {
      setup.setProperty(VAT[i],DEFAULT_VAT[i]);
    }

    try {
      setup.loadFromXML(new FileInputStream("configuration"+File.separator+CONFIGURATION_FILE_NAME));
    } catch (Exception e) {
      if (runSetup()) {
        loadSetup();
      }
    }
    // Each slot with a rate of 0 or more is mapped, and the same rate in two slots keeps the later
    // slot. An exception ends the loop silently and leaves later slots unmapped. Entries are never
    // removed, so a reload only adds to the table.
    try {
      for (int i=0; i<VAT.length; i++) {
        int vat = setup.getIntProperty(VAT[i], -1);
        if (vat >= 0) {
          vatTable.put(vat,i);
        }
      }
    } catch (Exception e) {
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
  
  @Override
  public String description() {
    return "FM module FT4000 - manufacturer Varos";
  }
  
  @Override
  public Number getRoundedTotalPrice(Number totalPrice) {
    return totalPrice.roundByNumber(setup.getNumberProperty(SMALLEST_FM_COIN, ROUNDED_COIN));
  }

  @Override
  public int getPaymentsTypeCount() {
    return 5;
  }

  @Override
  public long getLastDailyClosureNumber() throws Exception {
    return lastDailyClosureNumber;
  }

  @Override
  public long getLastMonthlyClosureNumber() throws Exception {
    return lastMonthlyClosureNumber;
  }

  @Override
  public long getOkStatus() {
    return FM_OK;
  }

  @Override
  public long isFMReady() throws Exception {

    serial.clearBuffer();
    serial.send(new byte[] {27, 's'});
    
    Thread.sleep(300);
    
    byte data [] = new byte[5];
    for (int i=0; i<5; i++) {
      data[i] = serial.read();
    }

    if (isBitSet(data[2],7)) {      
      System.out.println("Rozpracovany blocek");
      return FM_PARAGON_OPENED;
    }      
    
    if (isBitSet(data[2],6)) {      
      System.out.println("Treba vykonat DU");
      return FM_NEED_TO_DO_DAILY_CLOSURE;
    }
        
    if (isBitSet(data[2],4)) {      
      System.out.println("Tlaciaren je v BUSY stave");
      return FM_PRINTER_IS_BUSY;
    }

    if (isBitSet(data[2],3)) {      
      System.out.println("Displej je v BUSY stave");
      return FM_DISPLAY_IS_BUSY;
    }
    
    if (isBitSet(data[2],2)) {      
      System.out.println("Caka sa na stlacenie klavesy");
      return FM_WAITING_TO_CONFIRM;
    }
    
    // the call-service bit does not block readiness
    if (isBitSet(data[2],1)) {
    }
    
    if (isBitSet(data[2],0)) {
      System.out.println("Zaplnena niektora cast FP");
      return FM_FISCAL_MEMORY_FULL;
    }
    
    if (isBitSet(data[3],7)) {      
      System.out.println("FP je odpojena");
      return FM_FISCAL_MEMORY_DISCONNECTED;
    }
    
    if (isBitSet(data[3],6)) {      
      System.out.println("Displej je odpojeny");
      return FM_DISPLAY_DISCONNECTED;
    }
    
    
    if (isBitSet(data[3],5)) {      
      System.out.println("Tlaciaren je odpojena");
      return FM_PRINTER_DISCONNECTED;
    }
    
    return FM_OK;
  }
  
  /**
   * Bit 0 is the least significant bit, so 0x20 has bit 5 set. Bit 7 also works for negative
   * bytes, because sign extension keeps that bit in the mask.
   */
  private static Boolean isBitSet(byte b, int bit)
  {
      if ((b & (1 << bit)) != 0) {
          return true;
      }
      return false;
  }

  @Override
  public void setLocale(Locale locale) {
    try {
      messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
    } catch (Exception e) {
      Locale currentLocale = new Locale("");
      messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, currentLocale);
    }
  }

  @Override
  public boolean isPosDisplaySupported() {
    return true;
  }

  @Override
  public long repeatedPrintLastParagon() throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001Bc", charsetName);
    return FM_OK;
  }

  @Override
  public long setDate(Date date) throws Exception {
    
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmm");
    String sDate = sdf.format(date);
    serial.send("\u001Bt6"+
        sDate.charAt(1) +"7" +sDate.charAt(0) +"8" +
        sDate.charAt(3) +"9" +sDate.charAt(2) +":" +
        sDate.charAt(5) +";" +sDate.charAt(4) +"4" +
        sDate.charAt(7) +"5" +sDate.charAt(6) +"2" +
        sDate.charAt(9) +"3" +sDate.charAt(8) +"\n", charsetName);
    serial.send("\r\n\n", charsetName);
    return FM_OK;
  }

  @Override
  public boolean isSubtotalEmulated() {
    return true;
  }

  @Override
  public long destroyParagon(String description) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\n !!! paragon cancelled !!! \n"+description+"\n"+ ((char)27) +"e"+ "\n", charsetName);
    return FM_OK;
  }

  @Override
  public long closeInternalDocument(StringBuilder elj) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    for (int i=0; i<setup.getIntProperty(EMPTY_ROWS_BEFORE_CUT, DEFAULT_EMPTY_ROWS_BEFORE_CUT); i++) {
      serial.send("\n", charsetName);
    }
    serial.send(new byte[] {});
    serial.send("\f\n", charsetName);
    return FM_OK;
  }

  @Override
  public long openInternalDocument(boolean fullHeader) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send("\u001Bn", charsetName);
    return FM_OK;
  }

  @Override
  public long printInternalDocumentText(String text) throws Exception {
    Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
    serial.send(text+"\n", charsetName);
    return FM_OK;
  }

  @Override
  public long getFinancialReport(String reportCode, StringBuilder data)
      throws Exception {
    return FM_OK;
  }

  @Override
  public boolean isTrainingModeSupported() {
    return false;
  }

  @Override
  public Date getTime() throws Exception {
    readInfo();
    return timeFm;
  }

  @Override
  public boolean isRepeatedPrintFromJournalSupported() {
    return true;
  }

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
    // not supported
    return FM_NOT_SUPPORTED_OPERATION;    
  }

  @Override
  public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log)
      throws Exception{
    // not supported
    return FM_NOT_SUPPORTED_OPERATION;
  }

  @Override
  public long yearlyClosure(StringBuilder elj) throws Exception {
    return FM_NOT_SUPPORTED_OPERATION;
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
	 * Sends both dates on separate lines, formatted by dateFormat; both type branches send the
	 * same text.
	 */
	public long printIntervalReportFMD(Date from, Date to, int type) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
	  
		if (type == 0) {
			serial.send(""+dateFormat.format(from)+"\n"+dateFormat.format(to)+"\n", charsetName);
	  } else {
	  	serial.send(""+dateFormat.format(from)+"\n"+dateFormat.format(to)+"\n", charsetName);
	  }
	  return FM_OK;
	}

	/**
	 * Sends both numbers on separate lines; both type branches send the same text.
	 */
	public long printIntervalReportFMN(int from, int to, int type) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		
    if (type == 0) {
    	serial.send(""+from+"\n"+to+"\n", charsetName);
    } else {
    	serial.send(""+from+"\n"+to+"\n", charsetName);
    }
    return FM_OK;
	}

	public long closeEljMedium() throws Exception {
		return FM_NOT_SUPPORTED_OPERATION;
	}

	public long initEljMedium() throws Exception {
		return FM_NOT_SUPPORTED_OPERATION;
	}

	@Override
	public long openDepositeInDrawer(boolean addition) throws Exception {
		depositeInDrawerAddition = addition;
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		if (addition) {
			serial.send("", charsetName);      	
		} else {
			serial.send("", charsetName);
		}
	  return FM_OK;
	}

	@Override
	public long itemDepositeInDrawer(Integer fmId, String text, Number amount) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		serial.send(String.format(""+fmId+"", text, amount.doubleValue()), charsetName);
	  return FM_OK;
	}

	@Override
	public long closeDepositeInDrawer(StringBuilder elj) throws Exception {
		Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
		serial.send("", charsetName);      
		readInfo();
		
    if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ) || setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
      String x = getLastParagon(lastDailyClosureNumber+1, lastParagonNumber);
      if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)) {
        elj.append(x);
      }
      if (setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR).equals("") == false) {
        if (fosElj != null) {
          try {
            fosElj.write(x.getBytes());          
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }                
    }
	  return FM_OK;
	}
	
	/**
	 * 0, 1 or 2 select the known displays in getCols, getRows and printDisplay; any other value
	 * gives zero size and no output.
	 */
	private int getDisplayType() {
	  return setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE);
	}
	
	/**
	 * escSequence is ignored; a form feed is sent as the display text.
	 */
	public long clearDisplay(String escSequence) {
	  return printDisplay("", "\f");
	}
	
	/**
	 * Forty spaces cut to cols times rows: 40 characters for types 0 to 2, empty for unknown
	 * types.
	 */
	public String getClearString() {
		return "                                        ".substring(0, getCols()*getRows());
	}
	
	public int getCols() {
	  int displayType = getDisplayType();
		switch (displayType) {
		case 0: return 20;
		case 1: return 16;
		case 2: return 20;
		default: return 0;
		}
	}
	
	public int getRows() {
	  int displayType = getDisplayType();
		switch (displayType) {
		
    case 0: return 2;
    case 1: return 2;
    case 2: return 2;
		default: return 0;
		}
	}
	
	/**
	 * Only display types 1 and 2 are driven over the printer link, as ESC '>' plus the text plus
	 * ETX. Type 0 and unknown types send nothing. Errors are printed, never thrown, and the result
	 * is always FM_OK.
	 */
	public long printDisplay(String escSequence, String text) {
		
	  int displayType = getDisplayType();
    switch (displayType) {
    
    case 1:
    case 2: {
      try { 
        Thread.sleep(setup.getIntProperty(WAIT_BEFORE_NEXT_COMMAND, DEFAULT_WAIT_BEFORE_NEXT_COMMAND));
        serial.send("\u001B>"+text+(char)ETX, charsetName);
      } catch (Exception e) {
      	e.printStackTrace();
      }
    }
    default: break;
    }
  return FM_OK;
	}

	/**
	 * Clearing is the only start step; stopDisplay below does nothing.
	 */
	public void startDisplay() {
		clearDisplay("");
	}

  public void stopDisplay() {
  }
  
  @Override
  public String getEljDirectory() {
    return setup.getProperty(ELJ_DIR, DEFAULT_ELJ_DIR);
  }
  
  /**
   * Masks off sign extension, so the byte -1 gives 255.
   */
  public static int unsignedByteToInt(byte b) {
      return (int) b & 0xFF;
  }
  
  /**
   * Manual check of the display path. It sets the baud rate to 57600 and the display type to 1
   * directly in setup without calling loadSetup, so vatTable stays empty. initFM still needs a
   * device that answers the info request.
   */
  public static void main(String [] arg) {
    
    FMInterface f = new FMInterface();
    try {

      f.setup.setProperty(FMInterface.COMM_PORT, "");
      f.setup.setProperty(FMInterface.BAUD_RATE, "57600");
      f.setup.setProperty(FMInterface.DISPLAY_TYPE, "1");
      
      f.initFM();
      
      f.printDisplay("", "1234567");
      
      Thread.sleep(10000);
      
      f.unloadFM();
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns FM_OK without sending anything; elj stays unchanged.
   */
  public long downloadELJPerDate(Date date, StringBuilder elj) throws Exception {
    return FM_OK;
  }

	@Override
	public String getSerialNumber() throws Exception {
		throw new Exception("Unsupported operation");
	}

	@Override
	public boolean searchFM() throws Exception {
		throw new Exception("Unsupported operation");
	}
  
}
