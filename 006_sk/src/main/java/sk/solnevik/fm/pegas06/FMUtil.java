/*
 * Runs device commands written as Action:arg1,arg2,... over a serial link, taking them from -c
 * switches, from batch files named by -b, or, in server mode through run(), from files polled in a
 * command directory. recognizeParameters turns the switches into fields, then builds a
 * LowLevelFMInterface or its NoControl variant through createFiscalModule and runs the commands
 * and batch files, writing one "code/command" line per command to a result writer. executeCommand
 * pads and unescapes each command, cuts it up with split and dispatches by case-insensitive action
 * name, sending string arguments to the NoControl module or converted values to the typed module,
 * chosen by the noControl flag. The module, device, serial driver and noControl flag are shared by
 * all these paths; the module is created lazily on first use, and createFiscalModule returns null
 * while no device is set, so a device must come from -d, a constructor or setDevice before
 * commands can run. closePort releases the port at the end.
 */
package sk.solnevik.fm.pegas06;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.UIManager;

import sk.solnevik.fm.answer.FileProgressBar;
import sk.solnevik.fm.answer.GuiProgressBar;
import sk.solnevik.fm.answer.NoneProgressBar;
import sk.solnevik.fm.answer.StateListener;
import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.solnevik.fm.ui.CommunicationStreamPanel;
import sk.solnevik.fm.util.FileUtil;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.MsgUtils;

public class FMUtil implements Runnable,ServerAction {

	/**
	 * The logger name comes from Class.toString(), so it is "class " followed by the full class
	 * name rather than the bare name that getName() would give.
	 */
	protected static Logger logger = Logger.getLogger(FMUtil.class.toString());

    /**
     * Each action constant is compared with equalsIgnoreCase against the text before the first
     * colon of a command. Every constant ending in _1 is an alternate spelling that executeCommand
     * routes to the same branch as its partner without the suffix.
     */
    public final static String ACTION_VERIFY_CRC_ELJ = "VerifyCRCElj";
    /**
     * OpenDay and SellingDayBegin both reach sellingDayBegin; the typed branch parses the single
     * argument as an int.
     */
    public final static String ACTION_OPEN_DAY = "OpenDay";
    public final static String ACTION_OPEN_DAY_1 = "SellingDayBegin";
    /**
     * OpenParagon takes six arguments. In the typed branch all six are parsed as ints, so an empty
     * or non-numeric one fails with -1001 in batch output.
     */
    public final static String ACTION_OPEN_PARAGON = "OpenParagon";
    public final static String ACTION_OPEN_PARAGON_1 = "ParagonBegin";
    public final static String ACTION_CLOSE_PARAGON = "CloseParagon";
    public final static String ACTION_CLOSE_PARAGON_1 = "ParagonEnd";
    /**
     * ItemSale, ItemVoid and ItemReturn take seven arguments; the typed branch parses the first as
     * an int and reduces the fourth to a single char.
     */
    public final static String ACTION_ITEM_SALE = "ItemSale";
    public final static String ACTION_ITEM_VOID = "ItemVoid";
    public final static String ACTION_ITEM_RETURN = "ItemReturn";
    public final static String ACTION_CLEAR_DISPLAY = "ClearDisplay";
    public final static String ACTION_DESTROY_PARAGON = "DestroyParagon";
    /**
     * DestroyParagonHard ignores any arguments given and works entirely from a variable read back
     * from the device.
     */
    public final static String ACTION_DESTROY_PARAGON_HARD = "DestroyParagonHard";
    /**
     * Fiscalization passes its two arguments through as strings in both branches.
     */
    public final static String ACTION_FISCALIZATION = "Fiscalization";
    public final static String ACTION_ITEM_DISCOUNT = "ItemDiscount";
    public final static String ACTION_PAYMENT = "Payment";
    /**
     * Payment1 selects payment1 rather than payment, with the same argument layout: two ints,
     * three doubles and a string in the typed branch.
     */
    public final static String ACTION_PAYMENT_WITH_INVERSE_EXCHANGE_RATE = "Payment1";
    public final static String ACTION_POSTLINE = "Postline";
    public final static String ACTION_POSTLINE_1 = "SetPostline";
    public final static String ACTION_PRELINE = "Preline";
    public final static String ACTION_PRELINE_1 = "SetPreline";
    public final static String ACTION_PRINT_DISPLAY = "PrintDisplay";
    public final static String ACTION_REPEAT_PARAGON = "RepeatParagon";
    public final static String ACTION_ESC_SEQUENCE = "EscapeSequence";
    public final static String ACTION_ESC_SEQUENCE_1 = "SetEscapeSequence";
    /**
     * PrintReport and PrintJournal take a one-char type followed by an int in the typed branch.
     */
    public final static String ACTION_PRINT_REPORT = "PrintReport";
    public final static String ACTION_PRINT_JOURNAL = "PrintJournal";
    public final static String ACTION_PRINT_STRUCT_JOURNAL_D = "PrintStructJournalD";
    public final static String ACTION_PRINT_STRUCT_JOURNAL_N = "PrintStructJournalN";
    public final static String ACTION_PRINT_STRUCT_JOURNAL_SN = "PrintStructJournalSN";
    public final static String ACTION_SET_ADDITIONAL_FOOTER = "SetAdditionalFooter";
    public final static String ACTION_SET_ADDITIONAL_HEADER = "SetAdditionalHeader";
    public final static String ACTION_SET_DATE_TIME = "SetDateTime";
    public final static String ACTION_SET_DIC = "SetDic";
    public final static String ACTION_SET_EURO_EXCHANGE_RATE = "SetEuroExchangeRate";
    public final static String ACTION_SET_HEADER = "SetHeader";
    public final static String ACTION_SET_ICO = "SetIco";
    public final static String ACTION_SET_PARAMETER = "SetParameter";
    /**
     * Both this spelling and ACTION_SET_PAYMENT_TYPE_1 select the setPaymentType branch, so either
     * text works in a command file.
     */
    public final static String ACTION_SET_PAYMENT_TYPE = "SetPeymentType";
    public final static String ACTION_SET_PAYMENT_TYPE_1 = "SetPaymentType";
    public final static String ACTION_SET_VAT = "SetVat";
    public final static String ACTION_SUBTOTAL = "SubTotal";
    public final static String ACTION_SUBTOTAL_DISCOUNT = "SubTotalDiscount";
    public final static String ACTION_TEXT_NOFM = "TextNoFM";
    public final static String ACTION_TEXT_NOFM_1 = "PrintAnnouncement";
    public final static String ACTION_TEXT_NOFM_IN_PARAGON = "PrintNF";
    public final static String ACTION_TEXT_NOFM_IN_PARAGON_1 = "PrintAnnouncementNF";
    /**
     * LoadImage and its alias read the file named by the second argument into a byte array before
     * handing it to prepareGraphicHeader.
     */
    public final static String ACTION_LOAD_IMAGE = "LoadImage";
    public final static String ACTION_LOAD_IMAGE_1 = "PrepareGraphicHeader";
    public final static String ACTION_INIT_IMAGE_MMC = "InitImageMMC";
    public final static String ACTION_INIT_IMAGE_MMC_1 = "LoadGHMMC";
    /**
     * InitImageMMC1 is a separate action from InitImageMMC; it maps to loadGHMMC1, with LoadBitMap
     * as its alias.
     */
    public final static String ACTION_INIT_IMAGE_MMC1 = "InitImageMMC1";
    public final static String ACTION_INIT_IMAGE_MMC1_1 = "LoadBitMap";
    public final static String ACTION_INIT_IMAGE_NV = "InitImageNV";
    public final static String ACTION_INIT_IMAGE_NV_1 = "LoadGHNV";
    /**
     * GetVariable is one of the actions that return text; that text is printed and written to the
     * result as lines prefixed with ">".
     */
    public final static String ACTION_GET_VARIABLE = "GetVariable";
    public final static String ACTION_GET_JOURNAL = "GetJournal";
    public final static String ACTION_GET_STRUCT_JOURNAL_D = "GetStructJournalD";
    public final static String ACTION_GET_STRUCT_JOURNAL_N = "GetStructJournalN";
    public final static String ACTION_GET_STRUCT_JOURNAL_SN = "GetStructJournalSN";
    public final static String ACTION_YEARLY_CLOSURE = "YearlyClosure";
    public final static String ACTION_YEARLY_CLOSURE_1 = "PrintYearlyClosure";
    public final static String ACTION_GET_LAST_PARAGON = "GetLastParagon";
    /**
     * Sequence takes one argument made of hex digit pairs and sends the decoded bytes to the
     * module without a device number.
     */
    public final static String ACTION_SEQUENCE = "Sequence";
//---------------------- addition services ----------------------------------------
    public final static String ACTION_ITEM_NEAGTIVE = "ItemNegative";
    /**
     * DepositeInDrawer takes five arguments; the typed branch reads them as int, string, int,
     * double and int.
     */
    public final static String ACTION_DEPOSITE_IN_DRAWER = "DepositeInDrawer";
    public final static String ACTION_ITEM_DISCOUNT_2 = "ItemDiscount2";
    public final static String ACTION_SUBTOTAL_DISCOUNT_2 = "SubTotalDiscount2";
    public final static String ACTION_PAYMENT_2 = "Payment2";
    public final static String ACTION_SET_PAYMENT_TYPE_2 = "SetPaymentType2";
    public final static String ACTION_SET_PASSWORD = "SetPassword";
    public final static String ACTION_SET_PRINTER_TYPE = "SetPrinterType";
    /**
     * GetJournalStructD and the related Get/Print JournalStruct actions mostly take a one-char
     * type first; the Z variants take two ints instead.
     */
    public final static String ACTION_GET_JOURNAL_STRUCT_D = "GetJournalStructD";
    public final static String ACTION_GET_JOURNAL_STRUCT_D1 = "GetJournalStructD1";
    public final static String ACTION_GET_JOURNAL_STRUCT_Z = "GetJournalStructZ";
    public final static String ACTION_GET_JOURNAL_STRUCT_Z1 = "GetJournalStructZ1";
    public final static String ACTION_GET_JOURNAL_STRUCT_U = "GetJournalStructU";
    public final static String ACTION_PRINT_JOURNAL_STRUCT_D = "PrintJournalStructD";
    public final static String ACTION_PRINT_JOURNAL_STRUCT_D1 = "PrintJournalStructD1";
    public final static String ACTION_PRINT_JOURNAL_STRUCT_Z = "PrintJournalStructZ";
    public final static String ACTION_PRINT_JOURNAL_STRUCT_Z1 = "PrintJournalStructZ1";
    public final static String ACTION_PRINT_JOURNAL_STRUCT_U = "PrintJournalStructU";
    /**
     * PrintJobCancel takes no arguments; only the device number is passed.
     */
    public final static String ACTION_PRINT_JOB_CANCEL = "PrintJobCancel";
    public final static String ACTION_INIT_FP = "InitFP";
    public final static String ACTION_DEFISCALIZATION_FM = "DefiscalizationFM";

    /**
     * PrintIntervalFPD and GetIntervalFPD take an int and two strings, while the FPC variants take
     * three ints in the typed branch.
     */
    public final static String ACTION_PRINT_INTERVAL_FPD = "PrintIntervalFPD";
    public final static String ACTION_PRINT_INTERVAL_FPC = "PrintIntervalFPC";
    public final static String ACTION_GET_INTERVAL_FPD = "GetIntervalFPD";
    public final static String ACTION_GET_INTERVAL_FPC = "GetIntervalFPC";
//-------------------- end additional services ------------------------------------

    public static final String ACTION_CONFIRM_NOTE = "ConfirmNote";
    /**
     * InitELJ and InitFM pass their single argument through as a string in both branches.
     */
    public static final String ACTION_INIT_ELJ = "InitELJ";
    public static final String ACTION_INIT_FM = "InitFM";
    public static final String ACTION_PRINT_DISPLAY_2 = "PrintDisplay2";
    /**
     * PrintBC takes an int and a string in the typed branch.
     */
    public static final String ACTION_PRINT_BARCODE = "PrintBC";
    public static final String ACTION_SET_DKP = "SetDKP";
    public static final String ACTION_SET_BARCODE_PARAM = "SetBCparm";
    /**
     * SetPParameter takes a string and two ints in the typed branch, the same layout as
     * SetParameter.
     */
    public static final String ACTION_SET_INIT_PARAM = "SetPParameter";
    public static final String ACTION_SET_PRINTER_WIDTH = "SetPrnColumns";
    public static final String ACTION_SET_PROFILE = "SetProfile";
    public static final String ACTION_CLOSE_ELJ_CARD = "CloseEljCard";

    /**
     * printHelp lists setDeltaSI, setDispF and setPRNBd from this group but none of the other
     * names here. Names starting in lower case still match any capitalisation, since the
     * comparison ignores case.
     */
    public static final String ACTION_GET_FAT_JOURNAL_D1 = "GetJournalFATD1";
    /**
     * FreeID maps its first argument to a boolean in the typed branch: 0 gives false and any other
     * integer gives true.
     */
    public static final String ACTION_COMMAND_FREE_ID = "FreeID";
    public static final String ACTION_SET_DELTA_SI = "setDeltaSI";
    public static final String ACTION_SET_DISP_F = "setDispF";
    public static final String ACTION_SET_PRN_BD = "setPRNBd";
    public static final String ACTION_INSPECTION_E1 = "inspectionE1";
    public static final String ACTION_SW_RESET = "swReset";
    public static final String ACTION_RESTORE_BCKP = "restoreBCKP";
    public static final String ACTION_GET_BCKP = "getBCKP";
    public static final String ACTION_TEST_PEGASFM = "testPegasFM";
    public static final String ACTION_GET_RAMMP = "getRAMMP";
    /**
     * setBluetooth is true only when the argument is exactly "1".
     */
    public static final String ACTION_SET_BLUETOOTH = "setBluetooth";
    public static final String ACTION_SET_SLEEP_MODE = "setSleepMode";
    public static final String ACTION_SET_TPG = "setTPG";
    public static final String ACTION_GET_LOG_ALL = "getLogAll";
    public static final String ACTION_PRINT_FLASH_SHA1 = "printFlashSHA1";
    public static final String ACTION_SET_BT_PIN = "setBTPin";
    public static final String ACTION_SET_UCT_FORMAT = "setUctFormat";
    /**
     * setQRparm needs five arguments, all parsed as ints in the typed branch.
     */
    public static final String ACTION_SET_QR_PARM = "setQRparm";
    public static final String ACTION_PRINT_QR_CODE = "printQRCode";


    /**
     * The run() loop reads this flag on each pass and exit() clears it, possibly from another
     * thread; volatile makes the cleared value visible to the loop.
     */
    protected volatile boolean serverRunning = true;
    /**
     * Server listeners are told when run() is about to exit and whenever the communication stream
     * panel is shown or hidden.
     */
    protected List<ServerStateListener> serverListeners = new ArrayList<ServerStateListener>();
    /**
     * Progress listeners added according to the -p switch; here they are only collected and handed
     * out by getListeners.
     */
    private List<StateListener> listeners = new ArrayList<StateListener>();
    /**
     * Created lazily by recognizeParameters, executeFile or executeCommand, or injected by a
     * constructor or setFiscalModule. It stays null while no device is known.
     */
    private LowLevelFMInterface fiscalModule=null;
    /**
     * Commands from -c switches, run in the order given before any batch file.
     */
    private List<String> commands=new ArrayList<String>();
    /**
     * Batch file names from -b switches, run in order after the -c commands.
     */
    private List<String> files=new ArrayList<String>();
    /**
     * Supplies the device number passed to each command and the id used for fmErrors and the
     * status file name.
     */
    private Device device=null;
    /**
     * Driver opened by the latest createFiscalModule call. It is set back to null when module init
     * fails, so closePort skips it.
     */
    private SerialDriver serial=null;

	/**
	 * Replaced under the lock on this by the constructor and setSetup.
	 */
	protected Setup setup;

    /**
     * When present, it is added as a mirror on the serial driver, either right away if a driver is
     * open or when createFiscalModule opens one.
     */
    private CommunicationStreamPanel	communicationStreamPanel=null;
    private JFrame cspFrame;

    /**
     * Set by -dev or setDevLog. createFiscalModule then adds a FileSerialCommunicationMirror,
     * together with the low-level logging flag from setup.
     */
    private boolean devlog=false;
    /**
     * Set by -status; after all commands, recognizeParameters writes the selected status variables
     * to device_<id>.status.
     */
    private boolean status=false;
    /**
     * Chooses the executeCommand branch. createFiscalModule overwrites it with its own argument so
     * that it matches the class it creates.
     */
    private boolean noControl =false;
    /**
     * Set by -result. Every batch, command list or server file then writes to this one name, each
     * opened without append, so a later writer replaces the earlier contents.
     */
    private String resultFilename=null;
    /**
     * Set by -log or setLog. executeCommand then calls createLog before each command so the log
     * moves to a new file when the date changes.
     */
    private boolean log = false;

    /**
     * Set by -ebs. Once any command fails, each following command is reported as -9999 and not
     * executed.
     */
    private boolean errorBatchStopped=false;

    /**
     * Day, formatted by sdf, of the log file currently in use. createLog only opens a new file
     * when today differs from it, so repeated calls within one day reuse the open log.
     */
    private String lastLogDate="";
    /**
     * The three error-emulation values come from -errorcounter, -errorblock and -errorbyte. Null
     * means not configured, so nothing is pushed to the module.
     */
    private Short errorCounter=null;
    private Long errorBlock=null;
    private Byte errorByte=null;

    /**
     * Produces the eight-character day string used in log file names and for the once-per-day
     * check in createLog.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    //vramci tabuliek riesim sucasne aj chybove stavi pokladne
    // kluc je id_ID pokladne
    private Map<Integer, String> fmErrors = new HashMap<Integer, String>();

    static{
    	// Loads the default bundle for language "sk" when the class is initialised;
    	// recognizeParameters may replace it with the language from -l.
    	Locale       currentLocale = new Locale("sk");
    	Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
    }

	/**
	 * Delegates with no setup, device or module. Setup then comes from communication.config and
	 * the module is created later, once a device is set.
	 */
	public FMUtil(boolean noControll){
        this(null,null,null,noControll);
    }

    /**
     * Loads setup from communication.config when none is given. It keeps the device and module
     * only when they are non-null and pushes any configured error-emulation values into a supplied
     * module.
     */
    public FMUtil(Setup setup, Device device, LowLevelFMInterface fmInterface,boolean nControll) {
        this.noControl =nControll;
    	// Locks on this, the same as setSetup does, while setup is assigned.
    	synchronized (this) {
            if(setup==null){
                this.setup = Setup.loadSetup("communication.config");
            }else{
        	    this.setup = setup;
            }
    	}

        if(device!=null){
            this.device=device;
        }
        if(fmInterface!=null){
            fiscalModule=fmInterface;
            if (fiscalModule!=null){
                if (errorBlock!=null){
                    fiscalModule.setEmulateErrorAnswerAtBlock(errorBlock);
                }
                if (errorByte!=null){
                    fiscalModule.setEmulateErrorAnswerByte(errorByte);
                }
                if (errorCounter!=null){
                    fiscalModule.setEmulateErrorAnswerCounter(errorCounter);
                }
            }
        }
    }

    /**
     * Returns the map object itself, so callers see and change the live state. The only removals
     * in this class happen when a command fails with error code 52, keyed by device id.
     */
    public Map<Integer, String> getFmErrors() {
        return fmErrors;
    }

    /**
     * Command-line entry point. A look-and-feel failure only prints a stack trace; parsing and
     * running still go ahead, and the port is closed afterwards.
     */
    public static void main(String[] params) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }catch(Exception e){
            e.printStackTrace();
        }
        FMUtil util = new FMUtil(false);
        util.recognizeParameters(params);
        util.closePort();
    }

    /**
     * Reads every switch first, then applies them in a fixed order: language, device, panel, echo
     * suppression, progress listeners, module creation, logging, the -c commands, the -b batch
     * files and finally the status file. Any exception that escapes, for example a bad -p number
     * or a missing batch file, is logged and ends the whole run.
     */
    public void recognizeParameters(String[] params) {
        // The JVM's default language is used unless -l overrides it.
        String language = Locale.getDefault().getLanguage();
        String communicationParameter = null;
        boolean servis=false;
        boolean csp=false;
        boolean echoOff=false;
        int progressBarType=0;
        try{

            // With no arguments nothing is set up, no module is opened and no bundle is reloaded.
            if (params.length==0){
                return;
            }

            int index=0;
            while (index<params.length){
                // Every '/' becomes '-', so "/d" and "-d" are the same switch. Only the copy used
                // for comparison is changed; values are read from params directly, so paths keep
                // their slashes.
                String param = params[index].replace('/', '-');
                if (param.equals("-nocontrol")){
                    noControl=true;
                    index++;
                }else if(param.equals("-l")){
                    index++;
                    // A value switch at the end of the list with nothing after it is ignored and
                    // the default stays in place.
                    if (index<params.length){
                	    language=params[index];
                	    index++;
                    }
                }else if(param.equals("-d")){
                	index++;
                	if (index<params.length){
                		communicationParameter=params[index];
                		index++;
                	}
                }else if(param.equals("-log")){
                	// createLog runs here at once, so console output from this point on already
                	// goes to the day's log file.
                	index++;
                    log=true;
                    createLog();
                }else if(param.equals("-dev")){
                    index++;
                    devlog = true;
                }else if(param.equals("-servis")){
                	index++;
                	servis=true;
                }else if(param.equals("-csp")){
                	index++;
                	csp=true;
                }else if(param.equals("-e")){
                	index++;
                	echoOff=true;
                }else if(param.equals("-ebs")){
                	index++;
                	errorBatchStopped=true;
                }else if(param.equals("-b")){
                	index++;
                	if (index<params.length){
                		files.add(params[index]);
                		index++;
                	}
                }else if(param.equals("-c")){
                	index++;
                	if (index<params.length){
                		commands.add(params[index]);
                		index++;
                	}
                }else if(param.equals("-p")){
                    index++;
                    if (index<params.length){
                        // A non-numeric value throws NumberFormatException, which the outer catch
                        // only logs, so nothing after the parse runs.
                        progressBarType=Integer.parseInt(params[index]);
                        index++;
                    }
                }else if(param.equals("-h")){
                	// Help is printed and parsing goes on, so -h can be combined with other
                	// switches.
                	printHelp();
                	index++;
                }else if(param.equals("-result")){
                	index++;
                	if (index<params.length){
                		resultFilename=params[index];
                		index++;
                	}
                }else if(param.equals("-status")){
                	index++;
                	status=true;
                }else if (param.equalsIgnoreCase("-errorblock")) {
                    index++;
                    try {
                        errorBlock=Long.parseLong(params[index]);
                        index++;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if (param.equalsIgnoreCase("-errorcounter")) {
                    index++;
                    try {
                        errorCounter=Short.parseShort(params[index]);
                        index++;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if (param.equalsIgnoreCase("-errorbyte")) {
                    index++;
                    try {
                        errorByte=Byte.parseByte(params[index]);
                        index++;
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                	index++;
                }
            }

            try{
	            // If the bundle cannot be loaded for the requested language, the catch loads the
	            // "sk" bundle instead.
	            Locale       	currentLocale = new Locale(language);
	        	Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
            }catch (Exception e){
            	Locale       	currentLocale = new Locale("sk");
            	Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
            }

            // Applied only after parsing, so -d can appear anywhere in the argument list relative
            // to -c and -b.
            if (communicationParameter!=null){
                setCommunicationParameter(communicationParameter);
            }

            // The panel is created before the module so that createFiscalModule can attach it to
            // the new serial driver.
            if (csp)
            {
            	setCommunicationStreamPanelVisible(true);
            }

            if(echoOff){
            	// An OutputStream whose write does nothing; both console streams are pointed at
            	// it. If -log already redirected output, this replaces the log stream, and the
            	// later createLog call sees lastLogDate equal to today and leaves it in place.
            	PrintStream discard = new PrintStream(new OutputStream(){
            		public void write(int b){
            		}
            	});
            	System.setOut(discard);
            	System.setErr(discard);
            }

            // Listener types by -p value: 0 none, 1 file, 2 GUI, 3 both. Any other value adds no
            // listener.
            switch(progressBarType){
            	case 0:listeners.add(new NoneProgressBar());break;
            	case 1:listeners.add(new FileProgressBar());break;
            	case 2:listeners.add(new GuiProgressBar());break;
            	case 3:listeners.add(new FileProgressBar());listeners.add(new GuiProgressBar());break;
            }

            if (fiscalModule==null){
                // The non-short-circuit | evaluates both flags, so the file mirror is added if
                // either -dev or setup's low-level logging is on. The result is null when no
                // device was set.
                fiscalModule = createFiscalModule(devlog | setup.getLogging().isLowLevelLogEnabled());
                if (fiscalModule!=null){
                    if (errorBlock!=null){
                        fiscalModule.setEmulateErrorAnswerAtBlock(errorBlock);
                    }
                    if (errorByte!=null){
                        fiscalModule.setEmulateErrorAnswerByte(errorByte);
                    }
                    if (errorCounter!=null){
                        fiscalModule.setEmulateErrorAnswerCounter(errorCounter);
                    }
                }
            }

            // Opens the day's log when -log or setup logging is on; if a log is already open for
            // today, this does nothing.
            if (log|setup.getLogging().isEnabled()){
                createLog();
            }

            System.out.println("");
            System.out.println("");
            System.out.println("===========================================================");
        	// Each -c command gets "0/command" followed by its result lines prefixed with ">" on
        	// success, or "code/command" on failure. Results go to the writer only when -result
        	// was given, and always to the console.
        	if (commands.size()>0){
        		boolean error=false;
        		PrintWriter writer=null;
        		if (resultFilename!=null){
            		writer = new PrintWriter(new FileWriter(resultFilename));
            	}

        		for (int i=0;i<commands.size();i++){
        			// After the first failure with -ebs set, later commands are not executed and
        			// get -9999, which is only recorded when a writer exists.
        			if (error && errorBatchStopped){
        				if (writer!=null) writer.println("-9999/"+commands.get(i));
        			}else{
        				try{
        				    System.out.print(commands.get(i)+" ... ");
                            // No history is kept for -c commands. device must be set here, or
                            // getDeviceNumber throws and the failure is reported as -1000.
                            String result = executeCommand(commands.get(i),device.getDeviceNumber(),null);
                            System.out.println("Ok!");
                            if (result!=null && !result.equals("")){
                                // Carriage returns are removed before splitting into lines; result
                                // is reassigned, so the writer loop below splits the same cleaned
                                // text.
                                result=result.replaceAll("\r", "");
                                String[] data=result.split("\n");
                                for (int j=0;j<data.length;j++){
                                    System.out.println(data[j]);
                                }
                            }
                            if (writer!=null){
	        					writer.println("0/"+commands.get(i));
                                if (result!=null && !result.equals("")){
                                    String[] data=result.split("\n");
                                    for (int j=0;j<data.length;j++){
    	        					    writer.print(">");
                                	    writer.println(data[j]);
                                    }
	        				    }
    	        			}
	        			}catch (Pegas06FMException e){
	        					System.out.println(e.getErrorCode());
                            if (writer!=null){
                            	writer.println(e.getErrorCode()+"/"+commands.get(i));
                            }
                            error=true;
                            // A module error with code 52 also drops this device's entry from
                            // fmErrors.
                            if (e.getErrorCode()==52){
                                fmErrors.remove(device.getId());
                            }
	        			}catch(NumberFormatException e){
	        				System.out.println("-1001/"+e.getMessage());
                            if (writer!=null){
                            	writer.println("-1001/"+commands.get(i));
                            }
                            error=true;
	        			}catch(Exception e){
                            System.out.println("-1000/"+e.getMessage());
                            if (writer!=null){
                            	writer.println("-1000/"+commands.get(i));
                            }
                            error=true;
	        			}
        			}
        		}
        		if (writer!=null){
            		writer.flush();
            		writer.close();
            	}
        	}

        	// spracovýam davkove subory
            for (int i=0;i<files.size();i++){
                // Each batch file writes to <name>.result beside it unless -result names a single
                // shared file.
                PrintWriter writer;
                if (resultFilename==null){
                    writer = new PrintWriter(new FileWriter(files.get(i)+".result"));
                }else{
                    writer = new PrintWriter(new FileWriter(resultFilename));
                }
                try{
                    // Stop-on-error comes from -ebs or from the server setup. This overload makes
                    // one attempt per command and keeps no history.
                    executeFile(files.get(i),"",writer,errorBatchStopped || setup.getServer().isStopBatchOnError());
                }finally{
                    writer.flush();
                    writer.close();
                }
            }

            System.out.println("===========================================================");
            System.out.println("");
            System.out.println("");

            // The status file is written only when a module exists. It is named from the device
            // id, not from the device number.
            if (status){
                if (fiscalModule!=null) {
                    // Pass device id 3 and the file is device_3.status in the working directory.
                    PrintWriter writer = new PrintWriter(new FileWriter("device_"+device.getId()+".status"));
                    generStatus(fiscalModule,device,writer);
                    writer.flush();
                    writer.close();
                }
            }

        }catch(Exception e){
        	logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Safe to call when no port was ever opened, since serial is then still null.
     */
    public void closePort(){
    	if (serial!=null){
    		serial.closePort();
    	}
    }

	/**
	 * One value selects a device from setup by number. More values build a new Device with 0
	 * first, then the first value as an int, the second upper-cased and the third as an int;
	 * "5,com3,9600" gives new Device(0,5,"COM3",9600).
	 */
	private void setCommunicationParameter(String param) throws Exception{
		String[] params = split(param);

		// An empty parameter yields an empty array from split, which is reported as a missing
		// device.
		if (params.length==0){
			throw new Exception("No device parameter");
		}else if (params.length==1){
            synchronized (this) {
                device = setup.getDevice(Integer.parseInt(params[0]));
            }
		}else{
			device = new Device(0,Integer.parseInt(params[0]),params[1].toUpperCase(),Integer.parseInt(params[2]));
		}
    }

    /**
     * Prints one action name per line to the console. The list is fixed here and covers only part
     * of the names executeCommand accepts.
     */
    private void printHelp() {
		String[] helpText = {
                "OpenDay",
                "OpenParagon",
                "CloseParagon",
                "ItemSale",
                "ItemVoid",
                "ItemReturn",
                "ClearDisplay",
                "DestroyParagon",
                "DestroyParagonHard",
                "Fiscalization",
                "ItemDiscount",
                "Payment",
                "Payment1",
                "Postline",
                "Preline",
                "PrintDisplay",
                "RepeatParagon",
                "EscapeSequence",
                "PrintReport",
                "PrintJournal",
                "SetAdditionalFooter",
                "SetAdditionalHeader",
                "SetDateTime",
                "SetDic",
                "SetEuroExchangeRate",
                "SetHeader",
                "SetIco",
                "SetParameter",
                "SetPaymentType",

                "SetVat",
                "SubTotal",
                "SubTotalDiscount",
                "TextNoFM",
                "LoadImage",
                "InitImageMMC",
                "InitImageMMC1",
                "InitImageNV",
                "GetVariable",
                "GetJournal",
                "Sequence",

                //--------------------additional services----------------------------------------
                "ItemNegative",
                "DepositeInDrawer",
                "ItemDiscount2",
                "SubTotalDiscount2",
                "Payment2",
                "SetPaymentType2",
                "SetPassword",
                "SetPrinterType",
                "GetJournalStructD",
                "GetJournalStructD1",
                "GetJournalStructZ",
                "GetJournalStructZ1",
                "GetJournalStructU",
                "PrintJournalStructD",
                "PrintJournalStructD1",
                "PrintJournalStructZ",
                "PrintJournalStructZ1",
                "PrintJournalStructU",
                "PrintJobCancel",
                "InitFP",
                "DefiscalizationFM",

                "PrintIntervalFPD",
                "PrintIntervalFPC",
                "GetIntervalFPD",
                "GetIntervalFPC",

                //-------------------end additional services -------------------------------------

                "ConfirmNote",
                "InitELJ",
                "InitFM",
                "setDeltaSI",
                "setDispF",
                "setPRNBd"
        };
        for (int i=0;i<helpText.length;i++){
        	System.out.println(helpText[i]);
        }
	}

    /**
     * Makes a single attempt per command and keeps no command history.
     */
    public int executeFile(String fileName,String executeDirectory,PrintWriter writer,boolean errorBatchStopped) throws Exception{
        return executeFile(fileName, executeDirectory, writer,0,null,errorBatchStopped);
    }

    /**
     * Same as the full overload but keeps no command history.
     */
    public int executeFile(String fileName,String executeDirectory,PrintWriter writer,int repeatCountOnError,boolean errorBatchStopped) throws Exception{
        return executeFile(fileName, executeDirectory, writer,repeatCountOnError,null,errorBatchStopped);
    }

    /**
     * Runs every non-blank, non-# line of the file as a command. It writes one "code/command" line
     * per command plus ">"-prefixed result lines, then a closing "00/" or "99/" line depending on
     * whether anything failed. Command failures never escape; only opening or reading the file
     * throws, and the method returns 0 when it does not throw.
     */
    public int executeFile(String fileName,String executeDirectory,PrintWriter writer,int repeatCountOnError,StringBuilder commandsHistory,boolean errorBatchStopped) throws Exception{
        // Unlike recognizeParameters, this lazy creation also passes the auto two-line-item
        // setting to the new module.
        if (fiscalModule==null){
            fiscalModule = createFiscalModule(devlog | setup.getLogging().isLowLevelLogEnabled());
            if (fiscalModule!=null){
                fiscalModule.setAutoTwoLineItem(setup.isAutoTwoLineItem());
                if (errorBlock!=null){
                    fiscalModule.setEmulateErrorAnswerAtBlock(errorBlock);
                }
                if (errorByte!=null){
                    fiscalModule.setEmulateErrorAnswerByte(errorByte);
                }
                if (errorCounter!=null){
                    fiscalModule.setEmulateErrorAnswerCounter(errorCounter);
                }
            }
        }

        boolean error=false;
        try{
            // An empty directory means a path relative to the working directory; otherwise a
            // separator is added unless it is already there, so "cmds" plus "a.txt" becomes "cmds"
            // + File.separator + "a.txt".
            if (!(executeDirectory.equals(""))
                && !(executeDirectory.endsWith(File.separator))){
                executeDirectory+=File.separator;
            }
        	BufferedReader reader=new BufferedReader(new FileReader(executeDirectory+fileName));
	        try{
	        while (true){
	        	// The end of input is detected with ready() instead of a null readLine; when
	        	// nothing more can be read, the summary line is written and the method returns.
	        	if (!(reader.ready())) {
                if (error){
                    writer.println("99/");
                }else{
                    writer.println("00/");
                }
	        		// The finally block closes the reader a second time, which has no effect on an
	        		// already closed BufferedReader.
	        		reader.close();
	        		return 0;
	        	}

                // Lines are trimmed, so indented # lines also count as comments and lines of only
                // whitespace count as blank.
                String command = reader.readLine().trim();
	        	if (command.equals("") || command.charAt(0)=='#'){
                    reader.ready();
	        	}else{
                    String result=null;
                    // Each command gets repeatCountOnError+1 attempts; with a repeat count of 2, a
                    // device error on the first two tries and success on the third writes only
                    // "0/command". Device and general errors are recorded only on the last
                    // attempt.
                    for (int i=0;i<repeatCountOnError+1;i++){
                        try{
                            // Checked inside the retry loop, so once a command has failed and
                            // stopping is on, each later command gets one -9999 line and no
                            // attempt.
                            if (error && errorBatchStopped){
                                writer.println("-9999/"+command);
                                break;
                            }
                            System.out.print(command+" ... ");
                            result = executeCommand(command,device.getDeviceNumber(),commandsHistory);
                            // The success code is written before the result lines, so ">" lines
                            // always follow the command they belong to.
                            writer.println("0/"+command);
                            System.out.println("Ok!");
                            if (result!=null && !result.equals("")){
                                result=result.replaceAll("\r", "");
                                // The console gets the whole cleaned result at once, while the
                                // writer gets it one line at a time.
                                System.out.println(result);
                                String[] data=result.split("\n");
                                for (int j=0;j<data.length;j++){
                                    writer.print(">");
                                    writer.println(data[j]);
                                }
                            }
                            break;
                        }catch (Pegas06FMException e){
                            if (i==repeatCountOnError){
                                System.out.println(e.getErrorCode());
                                writer.println(e.getErrorCode()+"/"+command);
                                error=true;
                            }
                            // The fmErrors entry is removed on every attempt that fails with code
                            // 52, not only the last one.
                            if (e.getErrorCode()==52){
                                fmErrors.remove(device.getId());
                            }
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                            writer.println("-1001/"+command);
                            error=true;
                            break;
                        }catch(Exception e){
                            e.printStackTrace();
                            if (i==repeatCountOnError){
                                writer.println("-1000/"+command);
                                error=true;
                            }
                        }
                    }
                }
	        }
	        }finally{
	        	reader.close();
	        }
		}catch(FileNotFoundException e){
    		logger.log(Level.WARNING, e.getMessage(), e);
    		throw e;
    	}catch (IOException e){
			logger.log(Level.WARNING, e.getMessage(), e);
			throw e;
		}
    }

    /**
     * Runs one command without recording history.
     */
    public String executeCommand(String command,int deviceNumber) throws Exception{
        return executeCommand(command, deviceNumber, null);    
    }

    /**
     * Turns one command line into a single module call and returns the module's text for query
     * actions, or null otherwise. It throws for unknown actions and passes module, parse and index
     * errors through to the caller, which turns them into result codes.
     */
    public String executeCommand(String command,int deviceNumber,StringBuilder commandsHistory) throws Exception{

        // Called before each command so that a long-running process moves to a new log file once
        // the date changes.
        if (log | setup.getLogging().isEnabled()){
            createLog();
		}

        // The history records the command exactly as given, before padding and escape handling.
        if (commandsHistory!=null){
            commandsHistory.append(command);
            commandsHistory.append("\n");
        }

        // split drops an empty last field, so the padding ends with "x": every empty field before
        // it survives, and short argument lists still fill params up to the indexes the branches
        // read. For example, "SetDic:12" gives params[0]="12" and params[1]="" instead of an index
        // error.
        command+=",,,,,,,,,,,,,,,,,,,x";
        // The escape sequences are applied after padding and before splitting, so a newline
        // written as ~0a can appear inside any argument.
        command = marshalCommand(command);
        if (fiscalModule==null){
            fiscalModule = createFiscalModule(devlog | setup.getLogging().isLowLevelLogEnabled());
            if (fiscalModule!=null){
                fiscalModule.setAutoTwoLineItem(setup.isAutoTwoLineItem());
                if (errorBlock!=null){
                    fiscalModule.setEmulateErrorAnswerAtBlock(errorBlock);
                }
                if (errorByte!=null){
                    fiscalModule.setEmulateErrorAnswerByte(errorByte);
                }
                if (errorCounter!=null){
                    fiscalModule.setEmulateErrorAnswerCounter(errorCounter);
                }
            }
        }
        // The action ends at the first colon, so later colons stay inside the arguments. A command
        // must have a colon even without arguments, such as "RepeatParagon:"; without one,
        // substring(0,-1) throws and the command fails.
        int delimiterPosition=command.indexOf(':');
        String action=command.substring(0,delimiterPosition);
        // The arguments are cut on commas not preceded by a backslash; "a\,b,c" gives "a,b" and
        // "c".
        String[] params=split(command.substring(delimiterPosition+1));
        // In this branch every argument goes to the module as a string without conversion. The
        // only parsing here is for LoadImage, InitImageNV and Sequence.
        if (noControl){
            if (action.equalsIgnoreCase(ACTION_VERIFY_CRC_ELJ)){
                // The cast in getNoControlFiscalModule relies on createFiscalModule having built
                // the NoControl class whenever noControl is true.
                getNoControlFiscalModule().verifyCRCElj(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_OPEN_DAY)||action.equalsIgnoreCase(ACTION_OPEN_DAY_1)){
                getNoControlFiscalModule().sellingDayBegin(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_OPEN_PARAGON)||action.equalsIgnoreCase(ACTION_OPEN_PARAGON_1)){
                try{
                    getNoControlFiscalModule().paragonBegin(deviceNumber,params[0],params[1],params[2],params[3],params[4],params[5]);
                    return null;
                }catch(Pegas06FMException e){
                    // With open-day-when-needed enabled and error 52, the variable F11 is read. If
                    // its sixth field is "0", the day is opened with 1 and the paragon is tried
                    // once more. Any failure during this recovery is swallowed and the original
                    // exception is thrown.
                    if (setup.getServer().isOpenDayWhenNeeded()&&e.getErrorCode()==52){
                        try{
                            String[] data = getNoControlFiscalModule().getVariable(deviceNumber, "F11").split(";");
                            if (data[5].equals("0")){
                                getNoControlFiscalModule().sellingDayBegin(deviceNumber,1);
                                getNoControlFiscalModule().paragonBegin(deviceNumber,params[0],params[1],params[2],params[3],params[4],params[5]);
                                return null;
                            }
                        }catch(Exception fme){
                        }
                    }
                    throw e;
                }
            }
            else if (action.equalsIgnoreCase(ACTION_CLOSE_PARAGON)||action.equalsIgnoreCase(ACTION_CLOSE_PARAGON_1)){
                getNoControlFiscalModule().paragonEnd(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_SALE)){
                getNoControlFiscalModule().itemSale(deviceNumber, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_VOID)){
                getNoControlFiscalModule().itemVoid(deviceNumber, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_RETURN)){
                getNoControlFiscalModule().itemReturn(deviceNumber, params[0] , params[1], params[2], params[3], params[4], params[5], params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_CLEAR_DISPLAY)){
                getNoControlFiscalModule().clearDisplay(deviceNumber,params[0], params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DESTROY_PARAGON)){
                getNoControlFiscalModule().destroyParagon(deviceNumber,params[0], params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DESTROY_PARAGON_HARD)){
                // Works only from the device's F11 reply: the fifth field identifies the paragon.
                // When the sixth field is 10, the paragon is ended with "0"; otherwise it is
                // destroyed with a fixed text.
                String[] var=getNoControlFiscalModule().getVariable(deviceNumber, "F11").split(";");
                if (Integer.parseInt(var[5])==10){
                    getNoControlFiscalModule().paragonEnd(deviceNumber, var[4], "0");
                }else{
                    getNoControlFiscalModule().destroyParagon(deviceNumber, var[4], "Zru\u0161en\u00e1 tla\u010d");
                }
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_FISCALIZATION)){
                getNoControlFiscalModule().fiscalization(deviceNumber,params[0], params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_DISCOUNT)){
                getNoControlFiscalModule().itemDiscount(deviceNumber,params[0], params[1], params[2], params[3], params[4]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT)){
                getNoControlFiscalModule().payment(deviceNumber,params[0], params[1], params[2], params[3], params[4],params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT_WITH_INVERSE_EXCHANGE_RATE)){
                getNoControlFiscalModule().payment1(deviceNumber,params[0],params[1],params[2],params[3],params[4],params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_POSTLINE)||action.equalsIgnoreCase(ACTION_POSTLINE_1)){
                getNoControlFiscalModule().setPostline(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRELINE)||action.equalsIgnoreCase(ACTION_PRELINE_1)){
                getNoControlFiscalModule().setPreline(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_DISPLAY)){
                getNoControlFiscalModule().printDisplay(deviceNumber,params[0], params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_REPEAT_PARAGON)){
                getNoControlFiscalModule().repeatParagon(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ESC_SEQUENCE)||action.equalsIgnoreCase(ACTION_ESC_SEQUENCE_1)){
                getNoControlFiscalModule().setEscapeSequence(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_REPORT)){
                getNoControlFiscalModule().printReport(deviceNumber, params[0], params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL)){
                getNoControlFiscalModule().printJournal(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_D)){
                getNoControlFiscalModule().printStructJournalD(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_N)){
                getNoControlFiscalModule().printStructJournalN(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_SN)){
                getNoControlFiscalModule().printStructJournalSN(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_YEARLY_CLOSURE)||action.equalsIgnoreCase(ACTION_YEARLY_CLOSURE_1)){
                getNoControlFiscalModule().printYearlyClosure(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ADDITIONAL_FOOTER)){
                getNoControlFiscalModule().setAdditionalFooter(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ADDITIONAL_HEADER)){
                getNoControlFiscalModule().setAdditionalHeader(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DATE_TIME)){
                getNoControlFiscalModule().setDateTime(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DIC)){
                getNoControlFiscalModule().setDIC(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE)||action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE_1)){
                getNoControlFiscalModule().setPaymentType(deviceNumber,params[0],params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_EURO_EXCHANGE_RATE)){
                getNoControlFiscalModule().setEuroExchangeRate(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_HEADER)){
                getNoControlFiscalModule().setHeader(deviceNumber,params[0], params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ICO)){
                getNoControlFiscalModule().setICO(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PARAMETER)){
                getNoControlFiscalModule().setParameter(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_VAT)){
                getNoControlFiscalModule().setVAT(deviceNumber,params[0],params[1],params[2],params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL)){
                getNoControlFiscalModule().subTotal(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL_DISCOUNT)){
                getNoControlFiscalModule().subTotalDiscount(deviceNumber,params[0],params[1],params[2],params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_TEXT_NOFM)||action.equalsIgnoreCase(ACTION_TEXT_NOFM_1)){
                getNoControlFiscalModule().printAnnouncement(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON)||action.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON_1)){
                getNoControlFiscalModule().printAnnouncementNF(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_LOAD_IMAGE)||action.equalsIgnoreCase(ACTION_LOAD_IMAGE_1)){
                try{
                    // The file path comes from the second argument and the first is parsed as an
                    // int; prepareGraphicHeader gets no device number. A missing file becomes a
                    // plain Exception naming the path, which callers report as -1000.
                    File file=new File(params[1]);
                    byte[] data = FileUtil.getBytesFromFile(file);
                    getNoControlFiscalModule().prepareGraphicHeader(Integer.parseInt(params[0]),data);
                    return null;
                }catch(FileNotFoundException e){
                    throw new Exception("neni subor: " + params[1]);
                }
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC_1)){
                getNoControlFiscalModule().loadGHMMC(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1_1)){
                getNoControlFiscalModule().loadGHMMC1(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_NV)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_NV_1)){
                getNoControlFiscalModule().loadGHNV(deviceNumber,Integer.parseInt(params[0]),params[1],params[2],params[3],params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_VARIABLE)){
                return getNoControlFiscalModule().getVariable(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL)){
                return getNoControlFiscalModule().getJournal(deviceNumber,params[0],params[1]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_D)){
                return getNoControlFiscalModule().getStructJournalD(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_N)){
                return getNoControlFiscalModule().getStructJournalN(deviceNumber,params[0],params[1]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_SN)){
                return getNoControlFiscalModule().getStructJournalSN(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_LAST_PARAGON)){
                return getNoControlFiscalModule().getLastParagon(deviceNumber);
            }
            else if (action.equalsIgnoreCase(ACTION_SEQUENCE)){
                // Each pair of hex digits becomes one byte, so "A1FF" sends bytes 161 and 255. The
                // argument must have an even length; an odd one makes substring run past the end
                // and throw.
                int length=params[0].length();
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                for (int i=0;i<length;i+=2){
                    dataStream.write(Integer.parseInt(params[0].substring(i, i+2),16));
                }
                getNoControlFiscalModule().sendUnspecifiedData(dataStream.toByteArray());
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_NEAGTIVE)){
                getNoControlFiscalModule().itemNegative(deviceNumber, params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DEPOSITE_IN_DRAWER)){
                getNoControlFiscalModule().depositeInDrawer(deviceNumber, params[0], params[1], params[2], params[3], params[4]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_DISCOUNT_2)){
                getNoControlFiscalModule().itemDiscount2(deviceNumber, params[0], params[1], params[2], params[3], params[4], params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL_DISCOUNT_2)){
                getNoControlFiscalModule().subTotalDiscount2(deviceNumber, params[0], params[1], params[2], params[3], params[4]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT_2)){
                getNoControlFiscalModule().payment2(deviceNumber, params[0], params[1], params[2], params[3], params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE_2)){
                getNoControlFiscalModule().setPaymentType2(deviceNumber,params[0],params[1], params[2], params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PASSWORD)){
                getNoControlFiscalModule().setPassword(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRINTER_TYPE)){
                getNoControlFiscalModule().setPrinterType(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_COMMAND_FREE_ID)){
                getNoControlFiscalModule().freeID(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_FAT_JOURNAL_D1)){
                return getNoControlFiscalModule().getJournalFATD1(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_D1)){
                return getNoControlFiscalModule().getJournalStructD1(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_D)){
                return getNoControlFiscalModule().getJournalStructD(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_Z)){
                return getNoControlFiscalModule().getJournalStructZ(deviceNumber,params[0],params[1]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_Z1)){
                return getNoControlFiscalModule().getJournalStructZ1(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_U)){
                return getNoControlFiscalModule().getJournalStructU(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_D)){
                getNoControlFiscalModule().printJournalStructD(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_D1)){
                getNoControlFiscalModule().printJournalStructD1(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_Z)){
                getNoControlFiscalModule().printJournalStructZ(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_Z1)){
                getNoControlFiscalModule().printJournalStructZ1(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_U)){
                getNoControlFiscalModule().printJournalStructU(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOB_CANCEL)){
                getNoControlFiscalModule().printJobCancel(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_FP)){
                getNoControlFiscalModule().initFP(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DEFISCALIZATION_FM)){
                getNoControlFiscalModule().defiscalizationFM(deviceNumber,params[0]);
                return null;
            }

            else if (action.equalsIgnoreCase(ACTION_PRINT_INTERVAL_FPD)){
                getNoControlFiscalModule().printIntervalFPD(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_INTERVAL_FPC)){
                getNoControlFiscalModule().printIntervalFPC(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_INTERVAL_FPD)){
                return getNoControlFiscalModule().getIntervalFPD(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_INTERVAL_FPC)){
                return getNoControlFiscalModule().getIntervalFPC(deviceNumber,params[0],params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_CONFIRM_NOTE)){
                getNoControlFiscalModule().confirmNote(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_ELJ)){
                getNoControlFiscalModule().initELJ(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_FM)){
                getNoControlFiscalModule().initFM(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_DISPLAY_2)){
                getNoControlFiscalModule().printDisplay2(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_BARCODE)){
                getNoControlFiscalModule().printBC(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DKP)){
                getNoControlFiscalModule().setDKP(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BARCODE_PARAM)){
                getNoControlFiscalModule().setBCparm(deviceNumber,params[0],params[1],params[2],params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_INIT_PARAM)){
                getNoControlFiscalModule().setPParameter(deviceNumber,params[0],params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRINTER_WIDTH)){
                getNoControlFiscalModule().setPRNcolumns(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PROFILE)){
                getNoControlFiscalModule().setProfile(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_CLOSE_ELJ_CARD)){
                getNoControlFiscalModule().closeELJcard(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DELTA_SI)){
                getNoControlFiscalModule().setDeltaSI(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DISP_F)){
                getNoControlFiscalModule().setDispF(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRN_BD)){
                getNoControlFiscalModule().setPRNBd(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INSPECTION_E1)){
                getNoControlFiscalModule().inspectionE1(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SW_RESET)){
                getNoControlFiscalModule().swReset(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_RESTORE_BCKP)){
                getNoControlFiscalModule().restoreBCKP(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_BCKP)){
                return getNoControlFiscalModule().getBCKP(deviceNumber,params[0],params[1]);
            }
            else if (action.equalsIgnoreCase(ACTION_TEST_PEGASFM)){
                getNoControlFiscalModule().testPegasFM(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_RAMMP)){
                return getNoControlFiscalModule().getRAMMP(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BLUETOOTH)){
                getNoControlFiscalModule().setBluetooth(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_SLEEP_MODE)){
                getNoControlFiscalModule().setSleepMode(deviceNumber,params[0],params[1],params[2],params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_TPG)){
                getNoControlFiscalModule().setTpg(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_LOG_ALL)){
                return getNoControlFiscalModule().getLogAll(deviceNumber);
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_FLASH_SHA1)){
                getNoControlFiscalModule().printFlashSha1(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BT_PIN)){
                getNoControlFiscalModule().setBluetoothPin(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_UCT_FORMAT)){
                getNoControlFiscalModule().setUctFormat(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_QR_PARM)){
                getNoControlFiscalModule().setQrParm(deviceNumber,params[0],params[1],params[2],params[3],params[4]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_QR_CODE)){
                getNoControlFiscalModule().printQrCode(deviceNumber,params[0]);
                return null;
            }

        }else{
            // This branch converts arguments to the types the typed module expects. Any empty or
            // non-numeric number field throws NumberFormatException before the module is called.
            if (action.equalsIgnoreCase(ACTION_VERIFY_CRC_ELJ)){
                fiscalModule.verifyCRCElj(deviceNumber, Long.parseLong(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_OPEN_DAY)||action.equalsIgnoreCase(ACTION_OPEN_DAY_1)){
                fiscalModule.sellingDayBegin(deviceNumber,Integer.parseInt(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_OPEN_PARAGON)||action.equalsIgnoreCase(ACTION_OPEN_PARAGON_1)){
                try{
                    fiscalModule.paragonBegin(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]), Integer.parseInt(params[3]), Integer.parseInt(params[4]), Integer.parseInt(params[5]));
                    return null;
                }catch(Pegas06FMException e){
                    // Same recovery as in the NoControl branch: on error 52 with
                    // open-day-when-needed set, it opens the day and retries once when F11's sixth
                    // field is "0", otherwise it rethrows the original error.
                    if (setup.getServer().isOpenDayWhenNeeded()&&e.getErrorCode()==52){
                        try{
                            String[] data = fiscalModule.getVariable(deviceNumber, "F11").split(";");
                            if (data[5].equals("0")){
                                fiscalModule.sellingDayBegin(deviceNumber,1);
                                fiscalModule.paragonBegin(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]), Integer.parseInt(params[3]), Integer.parseInt(params[4]), Integer.parseInt(params[5]));
                                return null;
                            }
                        }catch(Exception fme){
                        }
                    }
                    throw e;
                }
            }
            else if (action.equalsIgnoreCase(ACTION_CLOSE_PARAGON)||action.equalsIgnoreCase(ACTION_CLOSE_PARAGON_1)){
                fiscalModule.paragonEnd(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_SALE)){
                // Appending a space before charAt(0) gives the first character, or a space for an
                // empty argument: "" becomes ' ', "A" becomes 'A' and "AB" becomes 'A'.
                fiscalModule.itemSale(deviceNumber,Integer.parseInt(params[0]), params[1], params[2], (params[3]+" ").charAt(0),params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_VOID)){
                fiscalModule.itemVoid(deviceNumber,Integer.parseInt(params[0]), params[1] ,params[2] ,(params[3]+" ").charAt(0),params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_RETURN)){
                fiscalModule.itemReturn(deviceNumber,Integer.parseInt(params[0]), params[1], params[2],(params[3]+" ").charAt(0),params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_CLEAR_DISPLAY)){
                fiscalModule.clearDisplay(deviceNumber,Integer.parseInt(params[0]), params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DESTROY_PARAGON)){
                fiscalModule.destroyParagon(deviceNumber,Integer.parseInt(params[0]), params [1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DESTROY_PARAGON_HARD)){
                // Fields four and five of the F11 reply are parsed as ints here, so a non-numeric
                // reply fails with NumberFormatException.
                String[] var=fiscalModule.getVariable(deviceNumber, "F11").split(";");
                if (Integer.parseInt(var[5])==10){
                    fiscalModule.paragonEnd(deviceNumber, Integer.parseInt(var[4]), 0);
                }else{
                    fiscalModule.destroyParagon(deviceNumber, Integer.parseInt(var[4]), "Zru\u0161en\u00e1 tla\u010d");
                }
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_FISCALIZATION)){
                fiscalModule.fiscalization(deviceNumber,params[0], params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_DISCOUNT)){
                // vat stays a space when the fifth argument is empty, through the same
                // append-a-space rule as the other char arguments.
                char vat=' ';
                if (params.length>4){
                    vat=(params[4]+" ").charAt(0);
                }
                fiscalModule.itemDiscount(deviceNumber,Integer.parseInt(params[0]), params[1], Integer.parseInt(params[2]), params[3], vat);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT)){
                // Amounts are parsed with Double.parseDouble, which accepts only '.' as the
                // decimal separator whatever the locale.
                fiscalModule.payment(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Double.parseDouble(params[2]), Double.parseDouble(params[3]), Double.parseDouble(params[4]),params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT_WITH_INVERSE_EXCHANGE_RATE)){
                fiscalModule.payment1(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]),Double.parseDouble(params[2]),Double.parseDouble(params[3]),Double.parseDouble(params[4]),params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_POSTLINE)||action.equalsIgnoreCase(ACTION_POSTLINE_1)){
                fiscalModule.setPostline(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRELINE)||action.equalsIgnoreCase(ACTION_PRELINE_1)){
                fiscalModule.setPreline(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_DISPLAY)){
                fiscalModule.printDisplay(deviceNumber,Integer.parseInt(params[0]), params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_REPEAT_PARAGON)){
                fiscalModule.repeatParagon(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ESC_SEQUENCE)||action.equalsIgnoreCase(ACTION_ESC_SEQUENCE_1)){
                fiscalModule.setEscapeSequence(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_REPORT)){
                fiscalModule.printReport(deviceNumber,(params[0]+" ").charAt(0), Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL)){
                fiscalModule.printJournal(deviceNumber,(params[0]+" ").charAt(0),Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_D)){
                fiscalModule.printStructJournalD(deviceNumber,(params[0]+" ").charAt(0),params[1],params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_N)){
                fiscalModule.printStructJournalN(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_SN)){
                fiscalModule.printStructJournalSN(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_YEARLY_CLOSURE)||action.equalsIgnoreCase(ACTION_YEARLY_CLOSURE_1)){
                fiscalModule.printYearlyClosure(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ADDITIONAL_FOOTER)){
                fiscalModule.setAdditionalFooter(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ADDITIONAL_HEADER)){
                fiscalModule.setAdditionalHeader(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DATE_TIME)){
                fiscalModule.setDateTime(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DIC)){
                fiscalModule.setDIC(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE)||action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE_1)){
                boolean overpay;
                // Only the exact text "1" enables overpay; empty or any other value disables it.
                if (params[2].equals("1")){
                    overpay=true;
                }else{
                    overpay=false;
                }
                fiscalModule.setPaymentType(deviceNumber,Integer.parseInt(params[0]), Double.parseDouble(params[1]), overpay);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_EURO_EXCHANGE_RATE)){
                fiscalModule.setEuroExchangeRate(deviceNumber,Double.parseDouble(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_HEADER)){
                fiscalModule.setHeader(deviceNumber,params[0], Integer.parseInt(params[1]), params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_ICO)){
                fiscalModule.setICO(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PARAMETER)){
                fiscalModule.setParameter(deviceNumber,params[0],Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_VAT)){
                fiscalModule.setVAT(deviceNumber,params[0],(params[1]+" ").charAt(0),Double.parseDouble(params[2]),Double.parseDouble(params[3]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL)){
                fiscalModule.subTotal(deviceNumber,Integer.parseInt(params[0]),params[1], Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL_DISCOUNT)){
                fiscalModule.subTotalDiscount(deviceNumber,Integer.parseInt(params[0]),params[1],Integer.parseInt(params[2]),params[3]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_TEXT_NOFM)||action.equalsIgnoreCase(ACTION_TEXT_NOFM_1)){
                fiscalModule.printAnnouncement(deviceNumber,Integer.parseInt(params[0]),params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON)||action.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON_1)){
                fiscalModule.printAnnouncementNF(deviceNumber,Integer.parseInt(params[0]),params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_LOAD_IMAGE)||action.equalsIgnoreCase(ACTION_LOAD_IMAGE_1)){
                try{
                    // Same file handling as in the NoControl branch: the bytes of the named file
                    // go to prepareGraphicHeader without a device number.
                    File file=new File(params[1]);
                    byte[] data = FileUtil.getBytesFromFile(file);
                    fiscalModule.prepareGraphicHeader(Integer.parseInt(params[0]),data);
                    return null;
                }catch(FileNotFoundException e){
                    throw new Exception("neni subor: " + params[1]);
                }
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC_1)){
                fiscalModule.loadGHMMC(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1_1)){
                fiscalModule.loadGHMMC1(deviceNumber, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_IMAGE_NV)||action.equalsIgnoreCase(ACTION_INIT_IMAGE_NV_1)){
                fiscalModule.loadGHNV(deviceNumber, Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]), Integer.parseInt(params[3]), Integer.parseInt(params[4]) ,Integer.parseInt(params[5]),Integer.parseInt(params[6]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_VARIABLE)){
                return fiscalModule.getVariable(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL)){
                return fiscalModule.getJournal(deviceNumber,(params[0]+" ").charAt(0),Integer.parseInt(params[1]));
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_D)){
                return fiscalModule.getStructJournalD(deviceNumber,(params[0]+" ").charAt(0),params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_N)){
                return fiscalModule.getStructJournalN(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]));
            }
            else if (action.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_SN)){
                return fiscalModule.getStructJournalSN(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_LAST_PARAGON)){
                return fiscalModule.getLastParagon(deviceNumber);
            }
            else if (action.equalsIgnoreCase(ACTION_SEQUENCE)){
                int length=params[0].length();
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                // Same hex-pair decoding as the NoControl branch, with the same even-length
                // requirement.
                for (int i=0;i<length;i+=2){
                    dataStream.write(Integer.parseInt(params[0].substring(i, i+2),16));
                }
                fiscalModule.sendUnspecifiedData(dataStream.toByteArray());
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_NEAGTIVE)){
                fiscalModule.itemNegative(deviceNumber,Integer.parseInt(params[0]), params[1], params[2], (params[3]+" ").charAt(0), params[4],params[5],params[6]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DEPOSITE_IN_DRAWER)){
                fiscalModule.depositeInDrawer(deviceNumber,Integer.parseInt(params[0]),params[1],Integer.parseInt(params[2]),Double.parseDouble(params[3]), Integer.parseInt(params[4]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_ITEM_DISCOUNT_2)){
                fiscalModule.itemDiscount2(deviceNumber,Integer.parseInt(params[0]), params[1], Integer.parseInt(params[2]), params[3], (params[4]+" ").charAt(0), params[5]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SUBTOTAL_DISCOUNT_2)){
                fiscalModule.subTotalDiscount2(deviceNumber,Integer.parseInt(params[0]), params[1], Integer.parseInt(params[2]), params[3], params[4]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PAYMENT_2)){
                fiscalModule.payment2(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Double.parseDouble(params[2]), Double.parseDouble(params[3]), Double.parseDouble(params[4]),params[5],Double.parseDouble(params[6]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE_2)){
                boolean overpay;
            // For SetPaymentType2 the overpay flag is the fourth argument, whereas SetPaymentType
            // reads it from the third.
            if (params[3].equals("1")){
            	overpay=true;
            }else{
            	overpay=false;
            }
            	fiscalModule.setPaymentType2(deviceNumber,params[0],Integer.parseInt(params[1]), Double.parseDouble(params[2]), overpay);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PASSWORD)){
                fiscalModule.setPassword(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRINTER_TYPE)){
                fiscalModule.setPrinterType(deviceNumber,params[0],Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_COMMAND_FREE_ID)){
            	// A non-numeric first argument throws NumberFormatException; any integer other
            	// than 0 means true.
            	int print=Integer.parseInt(params[0]);
            	if (print==0){
            		fiscalModule.freeID(deviceNumber,false,params[1]);
            	}else{
            		fiscalModule.freeID(deviceNumber,true,params[1]);
            	}

                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_FAT_JOURNAL_D1)){
                return fiscalModule.getJournalFATD1(deviceNumber,(params[0]+" ").charAt(0), params[1], params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_D)){
                return fiscalModule.getJournalStructD(deviceNumber,(params[0]+" ").charAt(0), params[1], params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_D1)){
                return fiscalModule.getJournalStructD1(deviceNumber,(params[0]+" ").charAt(0),params[1],params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_Z)){
                return fiscalModule.getJournalStructZ(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]));
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_Z1)){
                return fiscalModule.getJournalStructZ1(deviceNumber,(params[0]+" ").charAt(0), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
            }
            else if (action.equalsIgnoreCase(ACTION_GET_JOURNAL_STRUCT_U)){
                return fiscalModule.getJournalStructU(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_D)){
                fiscalModule.printJournalStructD(deviceNumber,(params[0]+" ").charAt(0), params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_D1)){
                fiscalModule.printJournalStructD1(deviceNumber,(params[0]+" ").charAt(0), params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_Z)){
                fiscalModule.printJournalStructZ(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_Z1)){
                fiscalModule.printJournalStructZ1(deviceNumber,(params[0]+" ").charAt(0),Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOURNAL_STRUCT_U)){
                fiscalModule.printJournalStructU(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_JOB_CANCEL)){
                fiscalModule.printJobCancel(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_FP)){
                fiscalModule.initFP(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_DEFISCALIZATION_FM)){
                fiscalModule.defiscalizationFM(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_INTERVAL_FPD)){
                fiscalModule.printIntervalFPD(deviceNumber,Integer.parseInt(params[0]), params[1], params[2]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_INTERVAL_FPC)){
                fiscalModule.printIntervalFPC(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_INTERVAL_FPD)){
                return fiscalModule.getIntervalFPD(deviceNumber,Integer.parseInt(params[0]), params[1], params[2]);
            }
            else if (action.equalsIgnoreCase(ACTION_GET_INTERVAL_FPC)){
                return fiscalModule.getIntervalFPC(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
            }
            else if (action.equalsIgnoreCase(ACTION_CONFIRM_NOTE)){
                fiscalModule.confirmNote(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_ELJ)){
                fiscalModule.initELJ(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INIT_FM)){
                fiscalModule.initFM(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_DISPLAY_2)){
                fiscalModule.printDisplay2(deviceNumber,Integer.parseInt(params[0]), params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_BARCODE)){
                fiscalModule.printBC(deviceNumber,Integer.parseInt(params[0]), params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DKP)){
                fiscalModule.setDKP(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BARCODE_PARAM)){
                fiscalModule.setBCparm(deviceNumber,Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]), Integer.parseInt(params[3]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_INIT_PARAM)){
                fiscalModule.setPParameter(deviceNumber,params[0],Integer.parseInt(params[1]), Integer.parseInt(params[2]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRINTER_WIDTH)){
                fiscalModule.setPRNcolumns(deviceNumber,Integer.parseInt(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PROFILE)){
                fiscalModule.setProfile(deviceNumber,params[0],Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_CLOSE_ELJ_CARD)){
                fiscalModule.closeELJcard(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DELTA_SI)){
                fiscalModule.setDeltaSI(deviceNumber,params[0],Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_DISP_F)){
                fiscalModule.setDispF(deviceNumber,params[0],Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_PRN_BD)){
                fiscalModule.setPRNBd(deviceNumber,Integer.parseInt(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_INSPECTION_E1)){
                fiscalModule.inspectionE1(deviceNumber,params[0],Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SW_RESET)){
                fiscalModule.swReset(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_RESTORE_BCKP)){
                fiscalModule.restoreBCKP(deviceNumber,params[0]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_BCKP)){
                return fiscalModule.getBCKP(deviceNumber,params[0], Integer.parseInt(params[1]));
            }
            else if (action.equalsIgnoreCase(ACTION_TEST_PEGASFM)){
                fiscalModule.testPegasFM(deviceNumber,params[0],Integer.parseInt(params[1]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_RAMMP)){
                return fiscalModule.getRAMMP(deviceNumber,params[0]);
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BLUETOOTH)){
                // Only "1" turns Bluetooth on; any other text, including an empty argument, passes
                // false.
                fiscalModule.setBluetooth(deviceNumber,params[0].equals("1"));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_SLEEP_MODE)){
                fiscalModule.setSleepMode(deviceNumber,Integer.parseInt(params[0]),Integer.parseInt(params[1]),Integer.parseInt(params[2]),Integer.parseInt(params[3]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_TPG)){
                fiscalModule.setTpg(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_GET_LOG_ALL)){
                return fiscalModule.getLogAll(deviceNumber);
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_FLASH_SHA1)){
                fiscalModule.printFlashSha1(deviceNumber);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_BT_PIN)){
                fiscalModule.setBluetoothPin(deviceNumber,params[0],params[1]);
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_UCT_FORMAT)){
                fiscalModule.setUctFormat(deviceNumber, Integer.parseInt(params[0]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_SET_QR_PARM)){
                fiscalModule.setQrParm(deviceNumber, Integer.parseInt(params[0]),Integer.parseInt(params[1]),Integer.parseInt(params[2]),
                        Integer.parseInt(params[3]),Integer.parseInt(params[4]));
                return null;
            }
            else if (action.equalsIgnoreCase(ACTION_PRINT_QR_CODE)){
                fiscalModule.printQrCode(deviceNumber,params[0]);
                return null;
            }
        }

		// Reached when no branch matches the action. The message shows the padded command,
		// trailing commas and x included.
		throw new Exception("neznamy prikaz ["+command+"]");
    }

     /**
      * Uses the current device and noControl fields; returns null without opening anything when no
      * device is set.
      */
     public LowLevelFMInterface createFiscalModule(boolean debug) throws Exception{
        return createFiscalModule(device, debug,noControl);
    }

    /**
     * Opens a SerialDriver on the device's port and baud rate and replaces the serial field. It
     * attaches the panel and file mirrors, builds the matching module class and initialises it.
     */
    public LowLevelFMInterface createFiscalModule(Device device, boolean debug,boolean noControl) throws Exception{
		if (device==null){
			return null;
		}else{

			serial = new SerialDriver(device.getComPort(),device.getBaudRate(),1);
		    serial.openPort();

            if (communicationStreamPanel!=null){
            	serial.addMirror(communicationStreamPanel);
            }

		    if (debug){
                serial.addMirror(new FileSerialCommunicationMirror());
		    }

            // Keeps the dispatch flag in step with the class built below; getNoControlFiscalModule
            // casts fiscalModule and would throw ClassCastException if the two disagreed.
            this.noControl=noControl;
            LowLevelFMInterface fm;
            if (noControl){
                fm = new LowLevelFMInterfaceNoControl(serial);
            }else{
                fm = new LowLevelFMInterface(serial);
            }

		    // A failing init closes the port opened above before the exception reaches the caller.
		    try{
		        fm.init();
		    }catch(Exception e){
		        serial.closePort();
		        serial=null;
		        throw e;
		    }
            return fm;
   		}
    }

    /**
     * Accepts null, in which case the next command creates a module lazily. Any configured
     * error-emulation values are pushed into a non-null module.
     */
    public void setFiscalModule(LowLevelFMInterface fmInterface) {
        this.fiscalModule=fmInterface;
        if (fiscalModule!=null){
            if (errorBlock!=null){
                fiscalModule.setEmulateErrorAnswerAtBlock(errorBlock);
            }
            if (errorByte!=null){
                fiscalModule.setEmulateErrorAnswerByte(errorByte);
            }
            if (errorCounter!=null){
                fiscalModule.setEmulateErrorAnswerCounter(errorCounter);
            }
        }
    }

    /**
     * Splits on commas. A comma preceded by a backslash does not split, and the backslash is
     * removed from the field; a pair of backslashes is first collapsed to one. A leading comma
     * gives an empty first field, but a trailing empty field is dropped: "a," gives only "a" and
     * "" gives an empty array.
     */
    public static String[] split(String data) {
    	// The regex matches two backslash characters and the replacement is one literal backslash.
    	data=data.replaceAll("\\\\\\\\","\\\\");
    	List<String>	parts=new ArrayList<String>();
    	int fromIndex=0,deliminetIndex=0,index=0;
    	index=data.indexOf(",",fromIndex);
    	while (index>=0){
    		// A comma at position 0 yields an empty field; charAt(index-1) would be out of range
    		// there.
    		if (index==0){
    			parts.add("");
    			deliminetIndex=index+1;
    		}else if (data.charAt(index-1)!='\\'){
    			// a comma preceded by a backslash is escaped and does not split
    			parts.add(data.substring(deliminetIndex,index).replaceAll("\\\\,",","));
    			deliminetIndex=index+1;
    		}
        	fromIndex=index+1;
        	index=data.indexOf(",",fromIndex);
    	}

    	index=data.length();
    	// The remainder after the last split comma is added only when it is non-empty, which is
    	// why trailing empty fields are lost.
    	if (index!=deliminetIndex){
	    	parts.add(data.substring(deliminetIndex,index).replaceAll("\\\\,",","));
    	}
    	index=parts.size();
    	String[] result = new String[index];
    	return parts.subList(0, index).toArray(result);
    }

    private String marshalCommand(String command){
        command = command.replaceAll("~0(a|A)", "\n");
        command = command.replaceAll("~0(d|D)", "\r");
        command = command.replaceAll("~1(f|F)", "\u001F");
        return command;
    }

    /**
     * Server loop. It repeatedly picks up command files from the command directory, runs each with
     * executeFile, writes results to the result directory and deletes each file it processed,
     * until exit() clears serverRunning. It then notifies listeners, closes the port and ends the
     * JVM with System.exit(0), so it never returns to its caller.
     */
    public void run(){//server mode

         File commandDirectory = new File(setup.getServer().getCommandDirectory());
         File resultDirectory = new File(setup.getServer().getResultDirectory());
         FileFilter noDirectoryFilter = new FileFilter() {
                // Only regular files are accepted. Names are lower-cased before the test, so
                // "CMD.TXT" matches the extension "txt"; an empty extension makes endsWith("")
                // true, so every file is accepted.
                public boolean accept(File pathname) {
                    if (pathname.isFile()){
                        if (pathname.getName().toLowerCase().endsWith(
                            setup.getServer().getCommandFileExtension().equals("")?"":"."+setup.getServer().getCommandFileExtension())
                            ){
                            return true;
                        }
                    }
                    return false;
                }
            };

        // Both directories must exist when the server starts; otherwise an error message is shown
        // and the shutdown steps below run at once.
        if(commandDirectory.exists() && resultDirectory.exists()){
            File[] files;
            while(serverRunning){
                // File.listFiles guarantees no order, so files found in one scan are not
                // necessarily processed by name.
                files = commandDirectory.listFiles(noDirectoryFilter);
                for (int i=0;i<files.length;i++){
                    try{
                        PrintWriter writer;
                        if (resultFilename==null){
                            writer = new PrintWriter(new FileWriter(new File(resultDirectory, files[i].getName()+".result")));
                        }else{
                            writer = new PrintWriter(new FileWriter(new File(resultDirectory, resultFilename)));
                        }
                        try{
                            // The retry count and stop-on-error flag come from setup, and -ebs can
                            // also force stopping.
                            executeFile(files[i].getName(),commandDirectory.getAbsolutePath(),writer,setup.getServer().getRepeatCountWhenError(),errorBatchStopped || setup.getServer().isStopBatchOnError());
                            // The command file is deleted only when executeFile returns, which it
                            // does even when commands failed. If the file cannot be opened or
                            // read, the exception skips this line and the file is read again on
                            // the next scan.
                            files[i].delete();
                        }finally{
                            writer.flush();
                            writer.close();
                        }
                    }catch(Exception e){
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
                try{
                    // Waits for the configured scan period between directory scans; an interrupt
                    // is only logged and the loop carries on.
                    Thread.sleep(setup.getServer().getScanPeriod());
                }catch(Exception e){
                    logger.log(Level.SEVERE,e.getMessage(),e);
                }
            }
    	}else{
    		MsgUtils.error("Neexistuje adresar pre prikazy, alebo vysledky");
    	}

        // Listeners are notified before the port is closed and the process exits.
        for(ServerStateListener listener: serverListeners){
            listener.serverExited();
        }

        closePort();
        System.exit(0);

    }

    /**
     * Showing the panel opens a 600x400 frame and attaches the panel to the open serial driver, if
     * there is one; otherwise createFiscalModule attaches it later. Hiding it disposes the frame
     * and detaches the mirror. Server listeners are told the new state in both cases, even when
     * there was no frame to hide.
     */
    public  void setCommunicationStreamPanelVisible(boolean visible){
        if (visible){
            cspFrame = new JFrame();
            communicationStreamPanel = new CommunicationStreamPanel();
            cspFrame.getContentPane().add(communicationStreamPanel);
            cspFrame.setSize(new Dimension(600,400));
            cspFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            cspFrame.setVisible(true);
            if (serial!=null){
                serial.addMirror(communicationStreamPanel);
            }
        }else if (cspFrame!=null){
            cspFrame.dispose();
            cspFrame=null;
            if (serial!=null){
                serial.removeMirror(communicationStreamPanel);
            }
            communicationStreamPanel=null;
        }
        for(ServerStateListener listener: serverListeners){
            listener.communicationStremaPanelStateChanged(visible);
        }
    }

    /**
     * Stops the server loop only after the current scan and sleep finish; run() then performs the
     * shutdown and calls System.exit.
     */
    public void exit() {
        setCommunicationStreamPanelVisible(false);
        serverRunning=false;
}

    public void addServerStateListener(ServerStateListener listener) {
        serverListeners.add(listener);
    }

     public void runConfig() {
    }

    /**
     * Writes one line per variable selected in setup: the module's reply, or "name:ERROR:code"
     * when the module reports an error. Other exceptions are not caught here and reach the caller.
     */
    public void generStatus(LowLevelFMInterface fmInterface,Device device,PrintWriter writer) {
        List<String> vars = setup.getServer().getSelectedStatusVariable();
        for (int i=0;i<vars.size();i++){
            try{
                writer.println(fmInterface.getVariable(device.getDeviceNumber(), vars.get(i)));
            }catch(Pegas06FMException e){
                writer.println(vars.get(i)+":ERROR:"+e.getErrorCode());
            }
        }
    }
    /**
     * Valid only when fiscalModule was created as the NoControl class, which createFiscalModule
     * ensures whenever noControl is true.
     */
    private LowLevelFMInterfaceNoControl getNoControlFiscalModule() {
    	return ((LowLevelFMInterfaceNoControl)fiscalModule);
    }
    
    /**
     * Looks up text in the bundle loaded by the static block or by recognizeParameters.
     */
    public static String getMessage(String messageId){
    	return Localization.getString(messageId);
    }

    /**
     * Returns the list object itself, so a caller can add or remove progress listeners.
     */
    public List<StateListener> getListeners() {
        return listeners;
    }

	/**
	 * nastavi setup ktori sa vyuziva pri komunikacii
	 */
    public void setSetup(Setup setup) {
        // Uses the same lock on this as the constructor's setup assignment.
        synchronized (this) {
            this.setup = setup;
        }
    }

    public void runQuickCommand(int command, int id) {
   
    }
    
    public void runHistoryCommand(int historyIndex) {
    }

    public void cancelLastParagon() {
    	
    }

    /**
     * zapne pripojnie tvuch vypis komunikacie medzi PC a FM u pre
     * vyvojarov
     * @param devlog
     */
    public void setDevLog(boolean devlog) {
        // Takes effect only the next time a module is created, because the file mirror is added in
        // createFiscalModule.
        this.devlog = devlog;
    }

    public void setLog(boolean log) {
        // When true, executeCommand calls createLog before each command, even if setup logging is
        // off.
        this.log = log;
    }	
	
	public void setDevice(Device device){
		// An existing module and its open port are kept; only the device number passed to later
		// commands and the id used for fmErrors and the status file change.
		this.device=device;
	}
	
	/**
	 * Redirects System.out and System.err to a new numbered log file for today, but only once per
	 * day per instance. The previous streams are flushed and closed first. If the file cannot be
	 * created, the exception is swallowed, nothing changes and lastLogDate stays as it was, so the
	 * next call tries again.
	 */
	public void createLog() {
        String today = sdf.format(new Date(System.currentTimeMillis()));
        if (!today.equals(lastLogDate)){
        	String logFileName=getNewLogFileName(today);
        	try{
            	PrintStream ps = new PrintStream(logFileName);
            System.out.flush();
            System.out.close();
            System.err.flush();
            System.err.close();
            	System.setOut(ps);
            	System.setErr(ps);
            	lastLogDate=today;
            }catch(Exception e){
            }
        }
	}
	
	/**
	 * Scans the working directory for files named today's string, '_', four digits and ".log", and
	 * returns the name with the next number. With files D_0000.log and D_0003.log the highest
	 * number is 3, so the result is D_0004.log; with none, max stays -1 and the result ends in
	 * _0000.log.
	 */
	public static String getNewLogFileName(final String today) {
        // The day string is put into the regex unquoted, which works for the digits-only text that
        // sdf produces.
        Pattern pattern = Pattern.compile(today+"_\\d{4}\\.log");
        File f = new File (".");
        String[] names = f.list (new FilenameFilter (){
       		public boolean accept(File dir, String filename){
        		Matcher m = pattern.matcher(filename);
        		if (m.matches()) return true;
        		else return false;}});
        int max=-1;
        // list returns null when the directory cannot be read; max then stays -1 and numbering
        // starts at 0000.
        if (names!=null) {
	        for (int i=0;i<names.length; i++){
	        	// Characters 9 to 13 hold the four digits only when the day string has eight
	        	// characters, as the yyyyMMdd format gives.
	        	int n = Integer.parseInt(names[i].substring(9,13));
	        	if (n>max) max=n;
	        }
        }
        // %1$04d pads the number to four digits with leading zeros, so 4 becomes "0004"; the day
        // string is joined into the format text before formatting.
        return String.format (today+"_%1$04d.log", max+1);
	}
	
}
