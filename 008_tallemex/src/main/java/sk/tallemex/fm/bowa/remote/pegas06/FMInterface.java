/*
 * Drives a remote device through a server: every operation becomes an action object placed in one
 * shared ActionDocument, remoteClient.sendActions sends that queue as a batch, and the reply is a
 * StatusDocument whose statuses are checked in order. Item, discount, subtotal, payment and text
 * calls only queue actions and update the running total and the row counter. closeParagon,
 * destroyParagon and closeInternalDocument then send the whole document at once. Queries and
 * reports send a request at once and read fields from its ';'-separated reply. loadSetup must run
 * before initFM, which creates the client that every sending method needs. The same client also
 * drives a two-row POS display.
 */
package sk.tallemex.fm.bowa.remote.pegas06;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.tallemex.display.POSDisplay;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.fm.holder.Customer;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.fm.holder.Payment;
import sk.tallemex.fm.pegas06.server.Client;
import sk.tallemex.fm.pegas06.server.communication.holder.ActionDocument;
import sk.tallemex.fm.pegas06.server.communication.holder.ClearDisplay;
import sk.tallemex.fm.pegas06.server.communication.holder.DestroyParagon;
import sk.tallemex.fm.pegas06.server.communication.holder.GetLastParagon;
import sk.tallemex.fm.pegas06.server.communication.holder.GetVariable;
import sk.tallemex.fm.pegas06.server.communication.holder.ItemDiscount;
import sk.tallemex.fm.pegas06.server.communication.holder.ItemReturn;
import sk.tallemex.fm.pegas06.server.communication.holder.ItemSale;
import sk.tallemex.fm.pegas06.server.communication.holder.ItemVoid;
import sk.tallemex.fm.pegas06.server.communication.holder.ParagonBegin;
import sk.tallemex.fm.pegas06.server.communication.holder.ParagonEnd;
import sk.tallemex.fm.pegas06.server.communication.holder.PrintAnnouncement;
import sk.tallemex.fm.pegas06.server.communication.holder.PrintDisplay;
import sk.tallemex.fm.pegas06.server.communication.holder.PrintReport;
import sk.tallemex.fm.pegas06.server.communication.holder.PrintYearlyClosure;
import sk.tallemex.fm.pegas06.server.communication.holder.RepeatParagon;
import sk.tallemex.fm.pegas06.server.communication.holder.SellingDayBegin;
import sk.tallemex.fm.pegas06.server.communication.holder.SetAdditionalFooter;
import sk.tallemex.fm.pegas06.server.communication.holder.SetAdditionalHeader;
import sk.tallemex.fm.pegas06.server.communication.holder.SetDateTime;
import sk.tallemex.fm.pegas06.server.communication.holder.Status;
import sk.tallemex.fm.pegas06.server.communication.holder.StatusDocument;
import sk.tallemex.fm.pegas06.server.communication.holder.Subtotal;
import sk.tallemex.fm.pegas06.server.communication.holder.SubtotalDiscount;
import sk.tallemex.math.Number;
import sk.tallemex.utils.Properties;

/**
 * FM modul Bowa Pegas06 ovladany cez vzdialeny server.
 */
public class FMInterface extends sk.tallemex.fm.FMInterface implements POSDisplay {

	/**
	 * Base name of the resource bundle that setLocale loads; the Slovak locale is the fallback
	 * when the requested one is missing.
	 */
	public final static String LOCALE_FILE_NAME			= "fm_bowa_remote_pegas06";
	
	/**
	 * loadSetup reads this file as XML from the configuration directory; if the read fails, the
	 * defaults it set beforehand stay in place.
	 */
	public final static String CONFIGURATION_FILE_NAME	= "fm_bowa_remote_pegas06.config"; 

	/**
	 * Najmensia minca pre zaokruhlenie.
	 */
	public final static sk.tallemex.math.Number ROUNDED_COIN = new sk.tallemex.math.Number(0.01);   
	
	/**
	 * Keys looked up in setup; each one has a DEFAULT_ value below that applies when the key is
	 * absent.
	 */
	public final static String DISPLAY_TYPE				= "DisplayType";
	public final static String DEVICE_NUMBER 			= "DeviceNumber";
	public final static String SERVER_ADDRESS 			= "ServerAddress";
	public final static String SERVER_PORT 				= "ServerPort";
	public final static String ELJ						= "ElectronicalJournal";
	/**
	 * Keys for up to five VAT rates; the index in this array gives the device letter, so index 0
	 * maps to 'A' and index 4 to 'E'.
	 */
	public final static String[] VAT 					= { "VATA", "VATB", "VATC", "VATD", "VATE" };

	public final static int DEFAULT_DISPLAY_TYPE		= 0;
	public final static int DEFAULT_DEVICE_NUMBER 		= 0;
	public final static String DEFAULT_SERVER_ADDRESS	= "localhost";
	public final static int DEFAULT_SERVER_PORT			= 4445;
	public final static boolean DEFAULT_ELJ				= false;
	/**
	 * Default rates, paired with VAT by index, so rate 19 becomes letter A when the file does not
	 * override it.
	 */
	public final static String[] DEFAULT_VAT			= { "19", "", "0", "", "" };

	/**
	 * OK
	 */
	private static final long FM_OK					= 0;


	/**
	 * Neznama chyba
	 */
	private static final long UNSPECIFIED_ERROR	= -10000;

	/**
	 * Chyba MMC
	 */
	private static final long MMC_ERROR				= -10001;

	/**
	 * Chyba tlaciarne
	 */
	private static final long PRN_ERROR				= -10002; 

	/**
	 * Chyba PC
	 */
	private static final long PC_ERROR 				= -10003;

	/**
	 * Operacia nie je tymto FM podporovana.
	 */
	private static final int FM_NOT_SUPPORTED_OPERATION		= -10300;

	/**
	 * Mapa sadzieb DPH na oznacenie sadzby vo FM (A-E).
	 */
	private Map<Integer,String>			vatTable						= new HashMap<Integer,String>();	

	/**
	 * Nacitane nastavenia modulu.
	 */
	private Properties setup = new Properties();
	
	/**
	 * Running total of the open document. Sales and signed discounts add to it, while returns
	 * and voids subtract. closeParagon uses it as the amount due for the first payment.
	 */
	private Number total = Number.ZERO;
	
	/**
	 * Counts document lines from 0 at openParagon and openInternalDocument; each line method
	 * increments it first and sends only the last digit, so the 12th line goes out as 2.
	 */
	private int rowAtParagon = 0;
	
	/**
	 * Shared queue of unsent actions. Every send passes the whole queue and then clears it, so
	 * actions queued by an open document go out with the next send of any method. If sendActions
	 * throws, the clear is skipped and the queued actions remain.
	 */
	private ActionDocument commands = new ActionDocument();
	
	/**
	 * Created by initFM and closed by unloadFM; every sending method dereferences it, so calling
	 * one before initFM throws a NullPointerException.
	 */
	private Client remoteClient = null;

	/**
	 * @see sk.tallemex.fm.FMInterface#OpenDay(boolean)
	 */
	@Override
    public long OpenDay(boolean trainingMode) throws Exception {
    	// Training mode is sent as sale mode 0 and normal mode as 1.
    	int saleMode;
	    if (trainingMode)
	    	saleMode = 0;
	    else
	    	saleMode = 1;
	    // Unlike the item methods, this sends at once, together with anything already waiting in
	    // the queue.
	    commands.addAction(new SellingDayBegin(getDeviceNumber(), saleMode));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		// The first non-OK status stops the loop and becomes an exception carrying that status and
		// its message, so later statuses are never examined.
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
	    }
    	return FM_OK;
    }

	/**
	 * Uzatvori paragon - odosle platby a koniec dokladu, pri zapnutom
	 * elektronickom zurnale prida do elj obsah posledneho dokladu.
	 */
    @Override
    public long closeParagon(List<Payment> payments, Payment returnPayment,	String description, boolean printVATType,
    		String footer, StringBuilder elj)
			throws Exception {
    	// A local copy of the running total tracks the amount still due, so the field itself is
    	// left unchanged by the payments.
    	Number total = Number.ZERO.add(this.total);
    	if(payments.size()!=0) {
			for(int i=0; i<payments.size(); i++) {
	    		// Each payment takes the next row and is sent with the amount due before it: with
	    		// a total of 10.00 paid as 6.00 then 4.00, the first goes out with 10.00 and the
	    		// second with 4.00.
	    		rowAtParagon++;
	    		Payment payment = payments.get(i);
				// Without a currency amount the payment is sent with its own amount and rate 0;
				// otherwise the currency amount and its exchange rate are sent instead.
				if(payment.getCurrencyPayment()==null)
			    	commands.addAction(new sk.tallemex.fm.pegas06.server.communication.holder.Payment(getDeviceNumber(), rowAtParagon % 10,
			    			payment.getPaymentFmId(), total.doubleValue(), payment.getPayment().doubleValue(), 0, payment.getPaymentName()));
				else
			    	commands.addAction(new sk.tallemex.fm.pegas06.server.communication.holder.Payment(getDeviceNumber(), rowAtParagon % 10,
			    			payment.getPaymentFmId(), total.doubleValue(), payment.getCurrencyPayment().doubleValue(),
			    			payment.getCurrencyExchangeRate().doubleValue(), payment.getPaymentName()));
				// The amount due drops by getPayment() in both branches, never by the currency
				// amount.
				total = total.subtract(payments.get(i).getPayment());
	        }
    	} else {
    		// With an empty payment list, a single payment line with fixed id 16 and zero amounts
    		// is still queued before the end line.
    		rowAtParagon++;
	    	commands.addAction(new sk.tallemex.fm.pegas06.server.communication.holder.Payment(getDeviceNumber(), rowAtParagon % 10, 16, 0, 0, 0, ""));
    	}
    	// The end line takes its own row after the last payment.
    	rowAtParagon++;
    	commands.addAction(new ParagonEnd(getDeviceNumber(), rowAtParagon % 10, 0));
    	// When the journal option is on, the last document is requested in the same batch so that
    	// its text can be appended to elj.
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
    	// This send carries everything queued since openParagon, so any device error in an item
    	// line surfaces here.
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			// Only the GetLastParagon status contributes to elj, and its reply is appended after
			// whatever the caller already put there.
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
				&& (item.getAction() instanceof GetLastParagon))
	    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }

    /**
     * Denna uzavierka (Z).
     * 
     * @param elj - out parameter - obsah elektronickeho zurnalu
     * @param data - out parameter - data uzavierky
     */
	@Override
    public long dailyClosure(StringBuilder elj, DailyClosure data) throws Exception {
    	// Report 'Z' with 1 is used here; monthlyClosure sends 'Z' with 2, and the running reports
    	// send 'X'.
    	commands.addAction(new PrintReport(getDeviceNumber(), 'Z', 1));
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
				&& (item.getAction() instanceof GetLastParagon))
	    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }

	/**
	 * Reports success without sending anything to the device.
	 */
	@Override
	public long dailyClosureCopy() throws Exception {
		return FM_OK;
	}

	/**
     * Priebezna denna uzavierka (X).
     * 
     * @param elj - out parameter - obsah elektronickeho zurnalu
     */
	@Override
    public long dailyClosureRunning(StringBuilder elj) throws Exception {
    	// Same flow as dailyClosure, but with report type 'X'.
    	commands.addAction(new PrintReport(getDeviceNumber(), 'X', 1));
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
				&& (item.getAction() instanceof GetLastParagon))
	    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }

	/**
     * Popis modulu pre adminnistratora
     */
    @Override
    public String description() {
        return "FM module FM - manufacturer Bowa";
    }

    /**
     * Vrati text chyby k stavovemu kodu FM (kod v hexadecimalnom tvare).
	 */
    @Override
    public String getErrorMessage(long status) throws Exception {
    	// Codes are shown in hex, so negative internal codes appear in 64-bit two's complement:
    	// FM_NOT_SUPPORTED_OPERATION (-10300) is shown as ffffffffffffd7c4.
    	String errorCode = Long.toHexString(status);
        String errorMessage = "";
        
        // Device codes 0x20 to 0x40 have fixed Slovak texts. Only the unsupported-operation code
        // is read from the resource bundle. Any code not listed, UNSPECIFIED_ERROR included, falls
        // through to the generic text.
        if (status == 0x20)
        	errorMessage = errorCode + " - Nesprávny počet položiek v platbe";
        else if (status == 0x21)
        	errorMessage = errorCode + " - Prekročený počet znakov v\u00a0položkách platby";
        else if (status == 0x22)
        	errorMessage = errorCode + " - Neznáme platidlo";
        else if (status == 0x23)
        	errorMessage = errorCode + " - Cena Celkom nie je správna";
        else if (status == 0x24)
        	errorMessage = errorCode + " - Cena Celkom nie je v\u00a0minimálnom platidle";
        else if (status == 0x25)
        	errorMessage = errorCode + " - V položke Platby nie sú žiadne znaky";
        else if (status == 0x26)
        	errorMessage = errorCode + " - V položke Ponúknutá Suma je chyba";
        else if (status == 0x27)
        	errorMessage = errorCode + " - V položke Kurz je chyba";
        else if (status == 0x28)
        	errorMessage = errorCode + " - V položke Popis sú nepovolené znaky";
        else if (status == 0x29)
        	errorMessage = errorCode + " - Chyba BCC";
        else if (status == 0x2A)
        	errorMessage = errorCode + " - Preplatenie Kartou, Šekom, Stravným lístkom";
        else if (status == 0x30)
        	errorMessage = errorCode + " - Chybový stav tlačiarne, závada externých zariadení";
        else if (status == 0x31)
        	errorMessage = errorCode + " - Modul sa nedá fiškalizovať, nesprávne heslo";
        else if (status == 0x32)
        	errorMessage = errorCode + " - Modul sa nedá fiškalizovať, MMC pamäť vadná";
        else if (status == 0x33)
        	errorMessage = errorCode + " - Pokus o\u00a0otvorenie fiškálneho dňa na  nezfiškalizovanom zariadení";
        else if (status == 0x34)
        	errorMessage = errorCode + " - Neznámy príkaz / nepovolený príkaz v\u00a0danom stave";
        else if (status == 0x40)
        	errorMessage = errorCode + " - timeout";
        else if (status == FM_NOT_SUPPORTED_OPERATION)
        	errorMessage = errorCode + " - " + getString("errorMessage.fm_not_supported_operation");
        else if (status == MMC_ERROR)
        	errorMessage = errorCode + " - Chyba MMC";
        else if (status == PRN_ERROR)
        	errorMessage = errorCode + " - Chyba tlačiarničky";
        else if (status == PC_ERROR)
        	errorMessage = errorCode + " - Chyba PC";
        else
        	errorMessage = errorCode + " - Nešpecifikovaná chyba";
        
        return errorMessage;
    }

    /**
     * Vraca cislo poslednej dennej uzavierky.
     */
	@Override
    public long getLastDailyClosureNumber() throws Exception {
	    // Field 1 of the E11 reply is returned; a non-numeric field makes parseLong throw
	    // NumberFormatException.
	    commands.addAction(new GetVariable(getDeviceNumber(), "E11"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				return Long.parseLong(value[1]);
			}
	    }
    	// Reached only when the reply holds no GetVariable status at all, for example an empty
    	// status list; MMC_ERROR is cast to int for the exception.
    	throw new Pegas06FMException((int) MMC_ERROR);
    }

	/**
     * Vraca cislo poslednej mesacnej uzavierky.
     */
    @Override
	public long getLastMonthlyClosureNumber() throws Exception {
	    // Same E11 request as getLastDailyClosureNumber, but field 2 of the reply is returned.
	    commands.addAction(new GetVariable(getDeviceNumber(), "E11"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				return Long.parseLong(value[2]);
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

	/**
     * Vraca cislo posledneho dokladu.
     */
    @Override
	public long getLastParagonNumber() throws Exception {
	    // Field 1 of the E21 reply is taken as the last document number.
	    commands.addAction(new GetVariable(getDeviceNumber(), "E21"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				return Long.parseLong(value[1]);
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

 
    /**
     * Vraci to co je dafinovane ako stav uspesne realizovane operacie vo FM
     * @return OK STATUST (0)
     */
    /**
     * Vraca serial posledneho dokladu (E61).
     */
    @Override
	public String getLastParagonSN() throws Exception {
		// Field 1 of the E61 reply; a reply with fewer than two fields throws
		// ArrayIndexOutOfBoundsException.
		return getVariable("E61")[1];
	}

    /**
     * Format <cislo paragonu>/<cislo dennej uzavierky>, doplnene zlava nulami.
     */
    @Override
	public String getLastParagonSN1() throws Exception {
		// Two separate requests, each sent and answered on its own.
		String[] paragon = getVariable("E21");
		String[] closure = getVariable("E11");
		// Each value is right-aligned to width 5 and every space then becomes '0', so "42" and "7"
		// give "00042/00007"; values longer than five characters are kept whole.
		return String.format("%1$5s/%2$5s", paragon[1], closure[1]).replace(' ', '0');
	}

    /**
     * Sends a GetVariable request and returns its ';'-separated reply.
     */
    private String[] getVariable(String variable) throws Exception {
	    // Unlike the query methods above, this returns the whole split reply and leaves the choice
	    // of field to the caller.
	    commands.addAction(new GetVariable(getDeviceNumber(), variable));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				return item.getReturnData().split(";");
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
    }

    /**
     * Zero, the only status isFmOk accepts.
     */
    @Override
    public long getOkStatus() {
        return FM_OK;
    }

    @Override
	public String getOrganizationDIC() throws Exception {
	    // Field 3 of the E31 reply.
	    commands.addAction(new GetVariable(getDeviceNumber(), "E31"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				return value[3];
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

    @Override
	public String getOrganizationDKP() throws Exception {
	    // Field 4 of the same E31 reply that getOrganizationDIC reads.
	    commands.addAction(new GetVariable(getDeviceNumber(), "E31"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				return value[4];
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

    @Override
    public String getOrganizationName() throws Exception {
        // No request is sent, and callers receive null.
        return null;
    }

	@Override
	public int getPaymentsTypeCount() {
		// A fixed count, not read from the device.
		return 999;
	}

	/**
	 * Vrati zaokruhlenu celkovu cenu.
	 */
    @Override
	public Number getRoundedTotalPrice(Number totalPrice) {
		// Rounds by ROUNDED_COIN (0.01) through Number.roundByNumber.
		return totalPrice.roundByNumber(ROUNDED_COIN);
	}

    /**
     * Vytvori spojenie so vzdialenym serverom FM.
     */
    @Override
	public long initFM() throws Exception {
    	// Address and port come from setup, so loadSetup must run first for configured values to
    	// apply; until then the getters fall back to localhost and 4445.
    	remoteClient = new Client(getServerAddress(), getServerPort());
        return FM_OK;
    }

	/**
	 * kod je ten vrateny z akcie
	 */
    @Override
	public boolean isFmOk(long status) throws Exception {
		// True only for 0; every other status, from the device or internal, counts as failure.
		if (status==FM_OK)
			return true;
		else
			return false;
	}

    /**
     * Nastavi predvolene hodnoty a nacita konfiguraciu modulu.
     */
    @Override
	public void loadSetup() {
        // Defaults are set first so that keys missing from the file keep them; the file's values
        // are then loaded on top.
        setup.setProperty(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
        setup.setProperty(SERVER_PORT, new Integer(DEFAULT_SERVER_PORT).toString());

        setup.setProperty(ELJ, new Boolean(DEFAULT_ELJ).toString());

        for (int i=0; i<VAT.length; i++)
        	setup.setProperty(VAT[i], DEFAULT_VAT[i]);

        // If the file cannot be read, runSetup decides whether to retry; here it returns false, so
        // the defaults stay and nothing recurses.
        try {
        	setup.loadFromXML(new FileInputStream("configuration" + File.separator + CONFIGURATION_FILE_NAME));
        } catch (Exception unused) {
        	if (runSetup())
        		loadSetup();
        }
        try {
        	// Builds the rate-to-letter map. A rate read as negative is skipped, a duplicate rate
        	// keeps the later letter, and an exception ends the whole loop, leaving only the
        	// letters mapped so far.
        	for (int i=0; i<VAT.length; i++) {
        		int vat = setup.getIntProperty(VAT[i], -1);
        		if (vat >= 0)
        			vatTable.put(vat, new Character((char)('A'+i)).toString());
        	}
        } catch (Exception e) {
        }
    }

    @Override
	public long monthlyClosure(StringBuilder elj)	throws Exception {
    	// Report 'Z' with 2; otherwise the same flow as dailyClosure.
    	commands.addAction(new PrintReport(getDeviceNumber(), 'Z', 2));
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
				&& (item.getAction() instanceof GetLastParagon))
	    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }

	/**
	 * Rocna uzavierka.
	 *
	 * @param elj - out parameter - obsah elektronickeho zurnalu
	 */
	@Override
	public long yearlyClosure(StringBuilder elj) throws Exception {
		// Uses its own action type with a fixed text argument; the journal handling matches the
		// other reports.
		commands.addAction(new PrintYearlyClosure(getDeviceNumber(), "Pegas006"));
		if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
			commands.addAction(new GetLastParagon(getDeviceNumber()));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
			if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
			}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
					&& (item.getAction() instanceof GetLastParagon))
				elj.append(item.getReturnData());
		}
		return FM_OK;
	}

	/**
	 * Sends nothing and reports success.
	 */
	@Override
	public long monthlyClosureCopy() throws Exception {
		return FM_OK;
	}

	/**
     * Priebezna mesacna uzavierka (X).
     * 
     * @param elj - out parameter - obsah elektronickeho zurnalu
     */
	@Override
    public long monthlyClosureRunning(StringBuilder elj) throws Exception {
    	// Report 'X' with 2, the running counterpart of monthlyClosure.
    	commands.addAction(new PrintReport(getDeviceNumber(), 'X', 2));
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
	    StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
					&& (item.getAction() instanceof GetLastParagon))
    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }

	
    /**
     * Otvori paragon. Prikazy sa odoslu az pri jeho uzatvoreni.
     * Cislo riadku sa posiela FM ako posledna cifra (rowAtParagon % 10).
     */
    @Override
	public long openParagon(boolean training, boolean refundAsset, long receiptNumber, String referent,
			String pokladna, String header, Customer customer) throws Exception {
		// A refund document is not supported by the FM.
		if (refundAsset) {
			// A refund is refused with -10005 before anything is queued or reset, so the state of
			// an earlier document is untouched.
			return -10005L;
		}
		// Resetting here restarts row numbering and the running total for the new document; the
		// begin line itself goes out with row 0.
		rowAtParagon = 0;
		total = Number.ZERO;
        // Only queued: nothing reaches the device until the document is closed or destroyed, or
        // until another method sends.
        commands.addAction(new ParagonBegin(getDeviceNumber(), rowAtParagon % 10, 0, 1, 0, 0, 0 ));
        return FM_OK;
    }

    /**
     * @param shuffleNumber Number of shuffle count
     */
    @Override
	public long openShuffle(int shuffleNumber) throws Exception {
        // Ignored by this module; success is returned without sending.
        return FM_OK;
    }

    @Override
	public long printNoFMText(String text) throws Exception {
        // Nothing is printed, and success is returned.
        return FM_OK;
    }

    @Override
	public long printPullPaper(long rowCount) throws Exception {
        return FM_OK;  
    }

    @Override
	public long repeatedPrint(java.util.Date date, Long paragonNumber, String serialNumber) throws Exception {
        // Neither overload of repeatedPrint sends anything; only repeatedPrintLastParagon asks the
        // device to reprint.
        return FM_OK;
    }

	/**
	 * @see sk.tallemex.fm.FMInterface#repeatedPrint()
	 */
    @Override
	public long repeatedPrint() throws Exception {
    	return FM_OK;
	}

    /**
     * @see sk.tallemex.fm.FMInterface#runSetup()
     */
    @Override
	public boolean runSetup() {
        // Returning false stops loadSetup from retrying after a failed read.
        return false;
    }

    /**
     * Zisti stav FM (MMC, tlaciaren, PC).
     */
    @Override
	public long testFM() throws Exception {
	    // Fields 1, 2 and 3 of the F11 reply are checked in that order, and the first one equal to
	    // "1" decides the result, so a reply with fields 1 and 2 both set yields MMC_ERROR.
	    commands.addAction(new GetVariable(getDeviceNumber(), "F11"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				if (value[1].equals("1"))
					return MMC_ERROR;
				if (value[2].equals("1"))
					return PRN_ERROR;
				if (value[3].equals("1"))
					return PC_ERROR;
				return FM_OK;
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
    }

    @Override
    public long unloadFM() throws Exception {
    	// Throws a NullPointerException if initFM never ran.
    	remoteClient.close();
    	return FM_OK;
    }

    private String getServerAddress() {
    	return setup.getProperty(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }
    
    /**
     * Falls back to 4445 when the key is absent.
     */
    private int getServerPort() {
    	return setup.getIntProperty(SERVER_PORT, DEFAULT_SERVER_PORT);   	
    }
    
	/**
	 * @see sk.tallemex.fm.FMInterface#isFMReady()
	 */
	@Override
    public long isFMReady() throws Exception {
		// Reports ready without asking the device.
		return FM_OK;
	}

    @Override
    public void setLocale(Locale locale) {
        // A missing bundle for the requested locale falls back to Slovak; if that bundle is
        // missing too, the second getBundle throws out of this method.
        try {
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
        } catch (Exception ex1) {
            locale = new Locale("sk");
            messages = ResourceBundle.getBundle(LOCALE_FILE_NAME, locale);
        }
    }

    @Override
    public boolean isPosDisplaySupported() {
    	// True, so callers may use the display methods below.
    	return true;
    }
    
	/**
	 * Display calls return failures instead of throwing: the first non-OK status is returned, and
	 * any exception, including a failed send, becomes MMC_ERROR.
	 */
	public long clearDisplay(String escSequence) {
	    try {
			commands.addAction(new ClearDisplay(getDeviceNumber(), getDisplayType(), escSequence));
	    	StatusDocument status = remoteClient.sendActions(commands);
			commands.clear();
			for (int i=0; i<status.getStatusCount(); i++) {
				Status item = status.getStatus(i);
		    	if (item.getStatus()!=FM_OK)
		    		return item.getStatus();
		    }
	    } catch (Exception e) {
	    	return MMC_ERROR;
	    }
    	return FM_OK;
    }

	/**
	 * Same status handling as clearDisplay, with the text sent alongside the escape sequence.
	 */
	public long printDisplay(String escSequence, String text) {
	    try {
			commands.addAction(new PrintDisplay(getDeviceNumber(), getDisplayType(), escSequence, text));
	    	StatusDocument status = remoteClient.sendActions(commands);
			commands.clear();
			for (int i=0; i<status.getStatusCount(); i++) {
				Status item = status.getStatus(i);
		    	if (item.getStatus()!=FM_OK)
		    		return item.getStatus();
		    }
	    } catch (Exception e) {
	    	return MMC_ERROR;
	    }
    	return FM_OK;
    }

	/**
	 * Together with getRows, this describes a 20-column, 2-row display.
	 */
	public int getCols() {
	    return 20;
    }

	public int getRows() {
	    return 2;
    }
    
	/**
	 * A blank line of spaces for callers that clear by overwriting.
	 */
	public String getClearString() {
	    return "                                        ";
    }
	
	/**
	 * Read from setup on every call, so a changed DEVICE_NUMBER takes effect with the next action
	 * built.
	 */
	private int getDeviceNumber() {
		return setup.getIntProperty(DEVICE_NUMBER, DEFAULT_DEVICE_NUMBER);
	}

	private int getDisplayType() {
		return setup.getIntProperty(DISPLAY_TYPE, DEFAULT_DISPLAY_TYPE);
	}
	
	/**
	 * Callers check containsKey first, because an unmapped rate gives null here and charAt would
	 * throw NullPointerException.
	 */
	private char getVat(Number vat) {
		return vatTable.get(vat.intValue()).charAt(0); 
	}
	
	/**
	 * @see sk.tallemex.fm.FMInterface#repeatedPrintLastParagon()
	 */
	@Override
	public long repeatedPrintLastParagon() throws Exception {
	    // Returns the first failing status instead of throwing, as setDate also does.
	    commands.addAction(new RepeatParagon(getDeviceNumber()));
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
	    		return item.getStatus();
			}
	    }
		return FM_OK;
	}

	/**
	 * @see sk.tallemex.fm.FMInterface#setDate(java.util.Date)
	 */
	@Override
	public long setDate(Date date) throws Exception {
		// Day, month, year, hours, minutes and seconds without separators, formatted in the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
		
		commands.addAction(new SetDateTime(getDeviceNumber(), sdf.format(date)));
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK)
	    		return item.getStatus();
	    }
		return FM_OK;
	}

	/**
     * Zlava (zaporna hodnota) alebo prirazka na polozku.
     */
    @Override
    public long itemDiscount(String text, Number discount, Number vat) throws Exception {
		// An unmapped rate is rejected before the row counter moves, so a failed call leaves the
		// document unchanged.
		if (!vatTable.containsKey(vat.intValue()))
		    throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
		rowAtParagon++;
		// A positive value is a surcharge and is sent as type 1. Zero and negative values are
		// discounts, sent as type 0 with the sign removed, so -2.50 goes out as 2.50. The signed
		// value goes into the running total.
		if (discount.compareTo(Number.ZERO) > 0) {
		    commands.addAction(new ItemDiscount(getDeviceNumber(), rowAtParagon % 10, text, 1, discount.doubleValue(), getVat(vat)));
			total = total.add(discount);
		} else {
		    commands.addAction(new ItemDiscount(getDeviceNumber(), rowAtParagon % 10, text, 0, discount.negate().doubleValue(), getVat(vat)));
			total = total.add(discount);
		}
        return FM_OK;
    }

    @Override
    public long itemReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
    		Number totalPrice, Number vat, String unit) throws Exception {
		// Same rate check as itemDiscount.
		if (!vatTable.containsKey(vat.intValue()))
		    throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
    	// A null unit is sent as an empty string.
    	if (unit==null)
    		unit = "";
		rowAtParagon++;
	    commands.addAction(new ItemReturn(getDeviceNumber(), rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat),	amount.doubleValue(), unitPrice.doubleValue(), unit));
		// A returned line lowers the amount that closeParagon will ask for by its total price.
		total = total.subtract(totalPrice);
		return FM_OK;
    }
 
    /**
     * A returned container is printed as an item return.
     */
    @Override
    public long containerReturn(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
    		Number totalPrice, Number vat, String unit) throws Exception {
    	// Delegates, so it shares itemReturn's checks, its row and its effect on the total.
    	return itemReturn(commodityCode, commodityName, stockPrice, unitPrice, amount, totalPrice, vat, unit);
    }

    @Override
    public long itemSale(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
    		Number totalPrice, Number vat, String unit) throws Exception {
		if (!vatTable.containsKey(vat.intValue()))
		    throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
    	if (unit==null)
    		unit = "";
		rowAtParagon++;
	    // Total, amount and unit price are sent as doubles, while the running total keeps the
	    // Number value.
	    commands.addAction(new ItemSale(getDeviceNumber(), rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(),	unit));
		total = total.add(totalPrice);
		return FM_OK;
    }

    @Override
    public long itemVoid(String commodityCode, String commodityName, Number stockPrice, Number unitPrice, Number amount,
    		Number totalPrice, Number vat, String unit) throws Exception {
		if (!vatTable.containsKey(vat.intValue()))
		    throw new Exception(messages.getString("errorMessage.vat_not_defined") + " [" + vat + "]");
    	if (unit==null)
    		unit = "";
		rowAtParagon++;
	    commands.addAction(new ItemVoid(getDeviceNumber(), rowAtParagon % 10, commodityName, totalPrice.doubleValue(), getVat(vat), amount.doubleValue(), unitPrice.doubleValue(),	unit));
		// A voided line lowers the total in the same way as a return.
		total = total.subtract(totalPrice);
		return FM_OK;
    }

	@Override
    public long subtotal(String description, Number subtotal, int type)
			throws Exception {
		// A subtotal takes a row but leaves the total unchanged; type 1 is sent as 2 and every
		// other type as 0.
		rowAtParagon++;
    	int subtotalType = 0;
    	if (type==1)
    			subtotalType = 2;
		commands.addAction(new Subtotal(getDeviceNumber(), rowAtParagon % 10, description, subtotalType));
        return FM_OK;
    }		

	/**
     * Zlava (zaporna hodnota) alebo prirazka na medzisucet.
     */
	@Override
    public long subtotalDiscount(String text, Number discount) throws Exception {
		// No VAT check here, because the subtotal discount action carries no rate.
		rowAtParagon++;
		// Same split as itemDiscount: a positive value is type 1, and anything else is type 0 with
		// the sign removed.
		if (discount.compareTo(Number.ZERO) > 0) {
		    commands.addAction(new SubtotalDiscount(getDeviceNumber(), rowAtParagon % 10, text, 1, discount.doubleValue()));
			total = total.add(discount);
		} else {
		    commands.addAction(new SubtotalDiscount(getDeviceNumber(), rowAtParagon % 10, text, 0, discount.negate().doubleValue()));
			total = total.add(discount);
		}
        return FM_OK;
    }


    @Override
    public boolean isSubtotalEmulated() {
		return false;
    }

	@Override
	public long destroyParagon(String description) throws Exception {
	    // Reuses the current row digit without incrementing it and sends everything queued since
	    // the document opened together with the cancel; row and total are not reset here.
	    commands.addAction(new DestroyParagon(getDeviceNumber(), rowAtParagon % 10, description));
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
	    }
		return FM_OK;
	}

	@Override
	public long closeInternalDocument(StringBuilder elj) throws Exception {
    	// The end line reuses the current row digit, whereas closeParagon increments the row
    	// first.
    	commands.addAction(new ParagonEnd(getDeviceNumber(), rowAtParagon % 10, 0));
    	if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ))
    		commands.addAction(new GetLastParagon(getDeviceNumber()));    		
    	StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (setup.getBooleanProperty(ELJ, DEFAULT_ELJ)
					&& (item.getAction() instanceof GetLastParagon))
    			elj.append(item.getReturnData());
	    }
		return FM_OK;
    }	

	@Override
    public long openInternalDocument(boolean fullHeader) throws Exception {
		// Resets row and total, then blanks the additional header and footer before the begin line
		// is queued.
		rowAtParagon = 0;
		total = Number.ZERO;
     	commands.addAction(new SetAdditionalHeader(getDeviceNumber(), ""));
	    commands.addAction(new SetAdditionalFooter(getDeviceNumber(), ""));
	    // fullHeader selects mode 2 and otherwise mode 3; only the queue changes until
	    // closeInternalDocument sends it.
	    if (fullHeader)
			commands.addAction(new ParagonBegin(getDeviceNumber(), rowAtParagon % 10, 2, 1, 0, 0,	0));
	    else
			commands.addAction(new ParagonBegin(getDeviceNumber(), rowAtParagon % 10, 3, 1, 0, 0, 0));
        return FM_OK;
    }

	@Override
	public long printInternalDocumentText(String text) throws Exception {
		rowAtParagon++;
	    // Each text line takes its own row.
	    commands.addAction(new PrintAnnouncement(getDeviceNumber(), rowAtParagon % 10, text));
        return FM_OK;
    }
	

	@Override
	public long getFinancialReport(String reportCode, StringBuilder data) throws Exception {
		// data is left untouched.
		return FM_OK;
	}
    
    /**
     * @see sk.tallemex.fm.FMInterface#isTrainingModeSupported()
     */
    @Override
    public boolean isTrainingModeSupported() {
    	return false;
    }

    @Override
    public int getTrainingModeType() {
    	// Consistent with isTrainingModeSupported returning false.
    	return TRAINING_MODE_NONE;
    }

	@Override
	public long confirmNote() throws Exception {
		return FM_OK;
	}

	/**
	 * Not supported by the FM.
	 */
	@Override
	public String getSerialNumber() throws Exception {
		// Throws with code -10005, the same value openParagon returns for refunds.
		throw new Pegas06FMException(-10005);
	}

	/**
	 * Not supported by the FM.
	 */
	@Override
	public boolean searchFM() throws Exception {
		// Throws with code -10005 in place of a search result.
		throw new Pegas06FMException(-10005);
	}

	/**
	 * @see sk.tallemex.fm.FMInterface#setGlobalParameters(sk.tallemex.fm.GlobalParameterBean, StringBuilder)
	 */
	@Override
	public long setGlobalParameters(GlobalParameterBean bean, StringBuilder log)
			throws Exception {
		// Nothing is applied and log is left unchanged.
		return FM_OK;
	}

	/**
	 * @see sk.tallemex.fm.FMInterface#getTime()
	 */
	@Override
	public Date getTime() throws Exception {
	    commands.addAction(new GetVariable(getDeviceNumber(), "E51"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				// A reply with fewer than three fields throws ArrayIndexOutOfBoundsException, and
				// text that does not match the pattern throws ParseException.
				String[] data = item.getReturnData().split(";");    			
    			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy HHmm");
    			// Field 1 of E51 holds ddMMyyyy and field 2 HHmm, so the returned time has no
    			// seconds; they are parsed in the default time zone.
    			return sdf.parse(data[1] + " " + data[2]);
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

	/**
     * @return False.
     */
    @Override
    public boolean isRepeatedPrintFromJournalSupported() {
    	return false;
    }
    
    public void startDisplay() {
		// Starting the display clears it, and the returned status is ignored.
		clearDisplay("");
    }

    /**
     * Does nothing; the shared client stays open for the other methods.
     */
    public void stopDisplay() {
    }

    @Override
	public boolean isDayOpened() throws Exception {
	    commands.addAction(new GetVariable(getDeviceNumber(), "F11"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				// Field 5 of F11: "0" reads as closed and any other value as open.
				if (value[5].equals("0"))
					return false;
				else
	    			return true;
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}

    /**
	 * @see sk.tallemex.fm.FMInterface#isTrainingMode()
	 */
    @Override
	public boolean isTrainingMode() throws Exception {
	    commands.addAction(new GetVariable(getDeviceNumber(), "F11"));
		StatusDocument status = remoteClient.sendActions(commands);
		commands.clear();
		for (int i=0; i<status.getStatusCount(); i++) {
			Status item = status.getStatus(i);
	    	if (item.getStatus()!=FM_OK) {
				throw new Pegas06FMException(item.getStatus(), getErrorMessage(item.getStatus()));
	    	}
			if (item.getAction() instanceof GetVariable) {
				String[] value = item.getReturnData().split(";");
				// Field 6 of F11: "0" is read as training mode and any other value as normal sale.
				if (value[6].equals("0"))
					return true;
				else
	    			return false;
			}
	    }
    	throw new Pegas06FMException((int) MMC_ERROR);
	}
	


	/**
	 * @see sk.tallemex.fm.FMInterface#setEuro(sk.tallemex.math.Number, boolean)
	 */
	@Override
	public long setEuro(Number exchangeRate, boolean euro) throws Exception {
		// Neither the rate nor the flag is sent to the device.
		return FM_OK;
	}

}
