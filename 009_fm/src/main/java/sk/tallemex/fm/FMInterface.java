package sk.tallemex.fm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.math.Number;

/**
 * Base class for FM libraries. createFM loads a subclass by the naming rule
 * sk.tallemex.fm.<name>.FMInterface, so an implementation must use that package and class name and
 * have a public no-argument constructor.
 */
public abstract class FMInterface {

  public static final List<Integer> DEFAULT_PAYMENTS_ID;


  static {
    // Payment ids 0 to 20, 21 entries in all. getPaymentsId returns this same list instance, so a
    // change made through it is seen by every library that keeps the default.
    DEFAULT_PAYMENTS_ID = new ArrayList<Integer>();
    DEFAULT_PAYMENTS_ID.add(0);
    DEFAULT_PAYMENTS_ID.add(1);
    DEFAULT_PAYMENTS_ID.add(2);
    DEFAULT_PAYMENTS_ID.add(3);
    DEFAULT_PAYMENTS_ID.add(4);
    DEFAULT_PAYMENTS_ID.add(5);
    DEFAULT_PAYMENTS_ID.add(6);
    DEFAULT_PAYMENTS_ID.add(7);
    DEFAULT_PAYMENTS_ID.add(8);
    DEFAULT_PAYMENTS_ID.add(9);
    DEFAULT_PAYMENTS_ID.add(10);
    DEFAULT_PAYMENTS_ID.add(11);
    DEFAULT_PAYMENTS_ID.add(12);
    DEFAULT_PAYMENTS_ID.add(13);
    DEFAULT_PAYMENTS_ID.add(14);
    DEFAULT_PAYMENTS_ID.add(15);
    DEFAULT_PAYMENTS_ID.add(16);
    DEFAULT_PAYMENTS_ID.add(17);
    DEFAULT_PAYMENTS_ID.add(18);
    DEFAULT_PAYMENTS_ID.add(19);
    DEFAULT_PAYMENTS_ID.add(20);
  }
  /**
   * Static and shared by all instances. It may still be null when getString is called.
   */
  public static ResourceBundle messages;
  
  /**
   * Returns the key itself when the bundle is not set (null) or has no such key, so printed text
   * falls back to the key.
   */
  public static String getString(String key) {
  	try {
  		return messages.getString(key);
  	} catch (Exception e) {
  		return key;
  	}
  }


  protected String currencyCode = "";

  /**
   * Set by openDepositeInDrawer before the document opens, so subclasses can see whether cash is
   * added or removed.
   */
  protected boolean depositeInDrawerAddition = false;
  
	/**
	 * Loads settings of the library.
	 */
	public abstract void loadSetup();

	/**
	 * Runs setup.
	 */
	public abstract boolean runSetup();
	
	/*
	 * main functions
	 */

	public abstract long initFM() throws Exception;

	public abstract long getLastParagonNumber() throws Exception;

	public abstract String getLastParagonSN() throws Exception;

	public abstract String getLastParagonSN1() throws Exception;

	public abstract long getLastDailyClosureNumber() throws Exception;

	public abstract long getLastMonthlyClosureNumber() throws Exception;

	public abstract long openShuffle(final int shuffleNumber) throws Exception;

	/**
	 * The no-argument form always opens a user copy.
	 */
	public long openInternalDocument() throws Exception {
	  return openInternalDocument(true);
	}

	public abstract long openInternalDocument(boolean isUserCopy) throws Exception;

	public abstract long closeInternalDocument(StringBuilder elj) throws Exception;

	public abstract long printInternalDocumentText(String directLine) throws Exception;

	public abstract long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent, String pos, String header,
			Customer customer) throws Exception;

	public abstract long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception;

	public abstract long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception;

	public abstract long itemReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception;

	public abstract long containerReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount, Number totalPrice, Number vat, String unit) throws Exception;

	public abstract long itemDiscount(String text, Number discount, Number vat) throws Exception;

	public abstract long subtotal(String description, Number subtotal, int type) throws Exception;

	public abstract long subtotalDiscount(String text, Number discount) throws Exception;

	public abstract long printNoFMText(String text) throws Exception;

	public abstract long closeParagon(List<Payment> payments, Payment returnPayment, String description, boolean printVATType, String footer, StringBuilder elj) throws Exception;

	public abstract long printPullPaper(long rowCount) throws Exception;

	public abstract long repeatedPrint(Date date, Long paragonNumber, String serialNumber) throws Exception;
	
	public abstract long repeatedPrint() throws Exception;
	
	public abstract long dailyClosure(StringBuilder elj, DailyClosure closure) throws Exception;

	public abstract long dailyClosureCopy() throws Exception;

	public abstract long dailyClosureRunning(StringBuilder elj) throws Exception;

	public abstract long monthlyClosure(StringBuilder elj) throws Exception;

	public abstract long yearlyClosure(StringBuilder elj) throws Exception;

	public abstract long monthlyClosureCopy() throws Exception;

	public abstract long monthlyClosureRunning(StringBuilder elj) throws Exception;


	/**
   * test for Fm data transfer
   * @throws Exception
   */
  public abstract long testFM() throws Exception;
  
  /**
   * 
   * @return whether the given Fm status is OK
   */
  public abstract boolean isFmOk(long pFmStatus) throws Exception;

	/*
	 * get functions
	 */
	
	public abstract String getOrganizationName() throws Exception;

	public abstract String getOrganizationDIC() throws Exception;
  
	public abstract String getOrganizationDKP() throws Exception;

  /**
   * unload FM 
   * @throws Exception
   */
	public abstract long unloadFM() throws Exception;

	
	/**
	 * 
	 * @return description of this library.
	 */
	public abstract String description();


	/**
	 * Uses the "sk" locale.
	 */
	public static FMInterface createFM(String libName) throws Exception {
	  return createFM(libName, "sk");
	}

	/**
	 * If the string cannot make a Locale (for example null), "sk" is used instead.
	 */
	public void setLocale(String locale) {
	  try {
  	  Locale newLocale = new Locale(locale);
  	  setLocale(newLocale);
	  } catch (Exception e1) {
      setLocale(new Locale("sk"));
	  }
	}
	
	public void setCurrencyCode(String currencyCode) {
	  this.currencyCode = currencyCode;
	}
	
	/*
	 * tools
	 */
  
	public abstract String getErrorMessage(long fmStatus) throws Exception;
	
	/**
	 * Converts number (price) for printing on given FM library.
	 * 
	 * @param value
	 *          Value to be converted.
	 * @return Converted value.
	 */
	public abstract Number getRoundedTotalPrice(Number value);
	
	/**
	 * @return the number of payments type
	 */
	public abstract int getPaymentsTypeCount();
	
	public abstract void setLocale(Locale locale);

	/**
	 * Checks whether the FM is ready.
	 * @throws Exception
	 */
	public abstract long isFMReady() throws Exception;
	
  /**
   * Get library status ok constant.
   */
  public abstract long getOkStatus();
  
  public abstract boolean isPosDisplaySupported();
	
	public abstract boolean isSubtotalEmulated();

  /**
   * Opens the day.
   * @param trainingMode
   * @return Fm status
   * @throws Exception 
   */
	public abstract long OpenDay(boolean trainingMode) throws Exception;
  
	
	/**
   * Reprints the last paragon.
   * @return Fm status
   * @throws Exception 
   */
  public abstract long repeatedPrintLastParagon() throws Exception;
  
  public abstract long setDate(Date date) throws Exception;

  /**
   * Destroys a paragon.
   * @param description
   * @throws Exception
   */
  public abstract long destroyParagon(String description) throws Exception;
  
  
  /**
   * 
   * @param reportCode
   * @param data
   * @throws Exception
   */
  public abstract long getFinancialReport(String reportCode, StringBuilder data) throws Exception;

  /**
   * Creates FMInterface class of given name.
   * 
   * @param fmName Name or qualified name of the FMInterface class.
   * @return Instance of the FMInterface class.
   * @throws Exception
   */
  public static FMInterface createFM(String fmName, String locale) throws Exception {
    // Any failure falls back to the sw.cz library, which gets the locale and its own setup as
    // any library does: a missing class, a wrong type, or an exception from setLocale or
    // loadSetup. The failure is printed; the caller cannot tell from the result that the fallback
    // was used.
    FMInterface fmI;
    
    try {
      System.out.println("1");
      fmI = (FMInterface)Class.forName("sk.tallemex.fm." + fmName + ".FMInterface").newInstance();
      System.out.println("2");
      fmI.setLocale(locale);
      System.out.println("3");
      fmI.loadSetup();
      System.out.println("4");
    } catch (Exception e) {
        e.printStackTrace();
        fmI = new sk.tallemex.fm.sw.cz.FMInterface();
        fmI.setLocale(locale);
        fmI.loadSetup();
    }
    return fmI;
  }


  public abstract boolean isTrainingModeSupported();

  /**
   * Values returned by getTrainingModeType.
   */
  public static final int TRAINING_MODE_NONE = 0;
  public static final int TRAINING_MODE_BY_DAY = 1;
  public static final int TRAINING_MODE_BY_PARAGON = 2;
  
  public abstract int getTrainingModeType();
  
  public abstract boolean isRepeatedPrintFromJournalSupported();

  public abstract long setEuro(Number exchangeRate, boolean euro) throws Exception;

  /**
   * Gets date and time of the cash register.
   * 
   * @return Date and time from the cash register.
   * @throws Exception
   */
  public abstract Date getTime() throws Exception;

  /**
   * Flag if the day has been opened.
   * 
   * @return <code>true</code> if the day has been opened
   * @throws Exception
   */
  public abstract boolean isDayOpened() throws Exception;

  /**
   * Unsupported unless a subclass overrides it.
   */
  public boolean isEuro() throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Print service report.
   * @throws Exception
   */
   public long printServiceReport() throws Exception {
     throw new UnsupportedOperationException();
   }
   
   public List<Integer> getPaymentsId() {
     return DEFAULT_PAYMENTS_ID;
   }


  public abstract boolean isTrainingMode() throws Exception;

  public long initHeader(String[] header, char doubleSizeChar) throws Exception {
    throw new UnsupportedOperationException();
  }

  public abstract long confirmNote() throws Exception;

  public abstract long setGlobalParameters(GlobalParameterBean globalParameterBean, StringBuilder result) throws Exception;

  public long printDepositeInDrawerText(String text) throws Exception {
    return printInternalDocumentText(text);
  }

  /**
   * The drawer direction is stored first. If the internal document fails to open, that status is
   * returned and nothing is printed.
   */
  public long openDepositeInDrawer(boolean addToDrawer) throws Exception {
    long status;
    
    depositeInDrawerAddition = addToDrawer;
    
    status = openInternalDocument();
    if (!isFmOk(status)) {
      return status;
    }
    // Uses the local computer clock, not the cash register time from getTime.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    String date = sdf.format(new Date(System.currentTimeMillis()));
    
    
    // Only the status of the last printed line, the date, is returned.
    status = printInternalDocumentText("========================================");
    if (addToDrawer) {
      status = printInternalDocumentText(getString("FM.add_cash_from_drawer"));
    } else {
      status = printInternalDocumentText(getString("FM.remove_cash_from_drawer"));
    }
    status = printInternalDocumentText(getString("FM.date") + " " + date);
    
    return status;
  }
  
  /**
   * Prints one line: the name left-aligned in 25 columns, a space, then the sum right-aligned in
   * 10 columns with two decimals. Example: "Cash" and 12.5 give "Cash", 21 spaces, a space and "
   * 12.50", 36 characters. Longer names are not cut and push the amount right. The decimal
   * separator follows the default locale.
   */
  public long itemDepositeInDrawer(Integer fmId, String name, Number sum) throws Exception {
    long status;
    
    status = printInternalDocumentText(String.format("%1$-25s %2$10.2f", name, sum.doubleValue()));

    return status;
  }

  /**
   * If the closing separator fails, the document is not closed and that status is returned.
   */
  public long closeDepositeInDrawer(StringBuilder elj) throws Exception{
    long status;
    
    status = printInternalDocumentText("========================================");
    if (!isFmOk(status)) {
      return status;
    }

    status = closeInternalDocument(elj);
    
    return status;
  }

  /**
   * Default electronic journal directory. Libraries may override it.
   */
  public String getEljDirectory() {
    return "fm.journal";
  }

  public abstract String getSerialNumber() throws Exception;

  public abstract boolean searchFM() throws Exception;

  /**
   * Null means the library has no localized text for the code.
   */
  public String getLocalizedText(String code) {
    return null;
  }

}
