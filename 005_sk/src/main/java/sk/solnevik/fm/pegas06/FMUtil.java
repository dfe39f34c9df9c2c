/*
 * Turns text commands into calls on a LowLevelFMInterface that talks to a fiscal device over a
 * serial port, either from command-line switches or by polling a command directory.
 * recognizeParameters reads the switches, loads the message bundle, picks the device and progress
 * listeners, creates the fiscal module on first need, then runs queued -c commands and -b files.
 * Each command line goes through executeCommand: marshalCommand expands ~ escapes, the name before
 * the first colon picks the device call, and split turns the rest into arguments. executeFile runs
 * a file line by line and writes a .result file; run() repeats that over the configured directory
 * until exit() clears serverRunning. The device must be set before createFiscalModule runs,
 * because without it no module or port is created.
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
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import sk.tallemex.utils.MsgUtils;

/**
 * One instance owns at most one serial connection, shared by the one-shot command path from main
 * and the Runnable server loop in run().
 */
public class FMUtil implements Runnable, ServerAction{
	
	protected static Logger logger = Logger.getLogger(FMUtil.class.toString());
	
	/**
	 * Static and filled only by recognizeParameters; until then getMessage falls back to returning
	 * the message id itself.
	 */
	private static ResourceBundle messages;

	/**
	 * Each ACTION_ constant is a command name accepted before the colon of a command line; a _1
	 * constant is an alias that reaches the same device call, and executeCommand compares all of
	 * them with equalsIgnoreCase.
	 */
	public static final String ACTION_OPEN_DAY = "OpenDay";
	public static final String ACTION_OPEN_DAY_1 = "SellingDayBegin";
	
	public static final String ACTION_OPEN_PARAGON = "OpenParagon";
	public static final String ACTION_OPEN_PARAGON_1 = "ParagonBegin";
	
	public static final String ACTION_CLOSE_PARAGON = "CloseParagon";
	public static final String ACTION_CLOSE_PARAGON_1 = "ParagonEnd";

	public static final String ACTION_ITEM_SALE = "ItemSale";
	public static final String ACTION_ITEM_VOID = "ItemVoid";
	public static final String ACTION_ITEM_RETURN = "ItemReturn";
	
	public static final String ACTION_CLEAR_DISPLAY = "ClearDisplay";
	public static final String ACTION_DESTROY_PARAGON = "DestroyParagon";
	public static final String ACTION_FISCALIZATION = "Fiscalization";
	public static final String ACTION_ITEM_DISCOUNT = "ItemDiscount";
	
	public static final String ACTION_PAYMENT = "Payment";
	/**
	 * Same argument layout as Payment, but executeCommand routes it to payment1 instead of
	 * payment.
	 */
	public static final String ACTION_PAYMENT_WITH_INVERSE_EXCHANGE_RATE = "Payment1";
	
	public static final String ACTION_POSTLINE = "Postline";
	public static final String ACTION_POSTLINE_1 = "SetPostline";
	
	public static final String ACTION_PRELINE = "Preline";
	public static final String ACTION_PRELINE_1 = "SetPreline";
	
	public static final String ACTION_PRINT_DISPLAY = "PrintDisplay";
	public static final String ACTION_REPEAT_PARAGON = "RepeatParagon";
	public static final String ACTION_ESC_SEQUENCE = "EscapeSequence";
	public static final String ACTION_ESC_SEQUENCE_1 = "SetEscapeSequence";
	
	public static final String ACTION_PRINT_REPORT = "PrintReport";
	public static final String ACTION_PRINT_JOURNAL = "PrintJournal";
	public static final String ACTION_PRINT_STRUCT_JOURNAL_D = "PrintStructJournalD";
	public static final String ACTION_PRINT_STRUCT_JOURNAL_N = "PrintStructJournalN";
	public static final String ACTION_PRINT_STRUCT_JOURNAL_SN = "PrintStructJournalSN";
	
	public static final String ACTION_SET_ADDITIONAL_FOOTER = "SetAdditionalFooter";
	public static final String ACTION_SET_ADDITIONAL_HEADER = "SetAdditionalHeader";
	public static final String ACTION_SET_DATE_TIME = "SetDateTime";
	public static final String ACTION_SET_DIC = "SetDic";
	public static final String ACTION_SET_EURO_EXCHANGE_RATE = "SetEuroExchangeRate";
	public static final String ACTION_SET_HEADER = "SetHeader";
	public static final String ACTION_SET_ICO = "SetIco";
	public static final String ACTION_SET_PARAMETER = "SetParameter";
	/**
	 * Both this spelling and the one below reach setPaymentType.
	 */
	public static final String ACTION_SET_PAYMENT_TYPE = "SetPeymentType";
	public static final String ACTION_SET_PAYMENT_TYPE_1 = "SetPaymentType";
	public static final String ACTION_SET_VAT = "SetVat";
	
	public static final String ACTION_SUBTOTAL = "SubTotal";
	public static final String ACTION_SUBTOTAL_DISCOUNT = "SubTotalDiscount";
	
	public static final String ACTION_TEXT_NOFM = "TextNoFM";
	public static final String ACTION_TEXT_NOFM_1 = "PrintAnnouncement";
	/**
	 * These names go to printAnnouncementNF, while TextNoFM and PrintAnnouncement go to
	 * printAnnouncement.
	 */
	public static final String ACTION_TEXT_NOFM_IN_PARAGON = "PrintNF";
	public static final String ACTION_TEXT_NOFM_IN_PARAGON_1 = "PrintAnnouncementNF";
	
	public static final String ACTION_LOAD_IMAGE = "LoadImage";
	public static final String ACTION_LOAD_IMAGE_1 = "PrepareGraphicHeader";
	
	
	public static final String ACTION_INIT_IMAGE_MMC = "InitImageMMC";
	public static final String ACTION_INIT_IMAGE_MMC_1 = "LoadGHMMC";

	public static final String ACTION_INIT_IMAGE_MMC1 = "InitImageMMC1";
	public static final String ACTION_INIT_IMAGE_MMC1_1 = "LoadBitMap";

	public static final String ACTION_INIT_IMAGE_NV = "InitImageNV";
	public static final String ACTION_INIT_IMAGE_NV_1 = "LoadGHNV";
	
	
	public static final String ACTION_GET_VARIABLE = "GetVariable";
	public static final String ACTION_GET_JOURNAL = "GetJournal";
	public static final String ACTION_GET_STRUCT_JOURNAL_D = "GetStructJournalD";
	public static final String ACTION_GET_STRUCT_JOURNAL_N = "GetStructJournalN";
	public static final String ACTION_GET_STRUCT_JOURNAL_SN = "GetStructJournalSN";
	
	public static final String ACTION_YEARLY_CLOSURE = "YearlyClosure";
	public static final String ACTION_YEARLY_CLOSURE_1 = "PrintYearlyClosure";
	
	public static final String ACTION_GET_LAST_PARAGON = "GetLastParagon";
	
	// sends hex-encoded raw data to the device
	public static final String ACTION_SEQUENCE = "Sequence";
	
	// running Boolean attribute
	private volatile boolean serverRunning = true;
	
	// list of server state listeners
	private List<ServerStateListener> serverListeners = new ArrayList<ServerStateListener>();
	/**
	 * Progress listeners chosen by the -p switch in recognizeParameters.
	 */
	private List<StateListener> listeners = new ArrayList<StateListener>();
	/**
	 * Supplied by the constructor or setFiscalModule, otherwise created lazily by
	 * createFiscalModule on first use.
	 */
	private LowLevelFMInterface fiscalModule = null;
	/**
	 * Commands from -c and files from -b, queued during parsing and run in order after all
	 * switches are read.
	 */
	private List<String> commands = new ArrayList<String>();
	private List<String> files = new ArrayList<String>();
	/**
	 * Set by the constructor or by -d; createFiscalModule reads its port settings and every
	 * executed command uses its device number.
	 */
	private Device device = null;
	/**
	 * Opened by createFiscalModule and closed by closePort; a module passed in from outside leaves
	 * this null.
	 */
	private SerialDriver serial = null;
	private Setup setup;
	/**
	 * Non-null only while the -csp window is shown; createFiscalModule attaches it to a newly
	 * opened port as a mirror.
	 */
	private CommunicationStreamPanel communicationStreamPanel = null;
	private JFrame cspFrame;
	/**
	 * Set by -dev; makes createFiscalModule also attach a file mirror to the serial driver.
	 */
	private boolean devlog = false;


	/**
	 * Leaves setup null; setCommunicationParameter loads it when -d gives only a device index.
	 */
	public FMUtil(){
		super();
	}
	
	/**
	 * A null setup is replaced by the one loaded from communication.config; a null device or
	 * module keeps the field null, so the module is created later from the device.
	 */
	public FMUtil(Setup setup, Device device, LowLevelFMInterface fiscalModule){
		if (setup == null)
			this.setup = Setup.loadSetup("communication.config");
		else 
			this.setup = setup;
		
		if (device != null)
			this.device = device;
		
		if (fiscalModule != null)
			this.fiscalModule = fiscalModule;
	}
	
	/**
	 * A failure to set the Windows look and feel is only printed; parsing and command execution
	 * still run, and the port is closed afterwards.
	 */
	public static void main(String[] aArguments) {
		try {
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FMUtil fmUtil = new FMUtil();
		fmUtil.recognizeParameters(aArguments);
		fmUtil.closePort();
		
	}
	
	/**
	 * Parses the switches first and applies them only after the whole array is read, so switch
	 * order does not matter, except that -h prints at its position and -log redirects output at
	 * once.
	 */
	public void recognizeParameters(String[] args){
			Locale currentLocale;
			String language = Locale.getDefault().getLanguage();
			
			String communicationParameter = null;
			
			boolean servis = false;
			boolean csp = false;
			boolean echoOff = false;
			int progressBarType = 0;
	
		try {
			// With no arguments it returns before the bundle is loaded, so messages stays null.
			if(args.length == 0) 
			{
				return;
			}
			
			int i=0;
			while(i < args.length) {
				
				// Mapping '/' to '-' lets /d and -d match the same switch; values are read from
				// args[i] unchanged.
				String arg = args[i].replace('/', '-');
				
				// Switches that take a value skip themselves silently when they are the last
				// argument.
				if(arg.equals("-l")) { // languge
					i++;
					if(i < args.length) {
						language = args[i];
						i++;
					}
				} else if(arg.equals("-d")) { // device parameter
					i++;
					if(i < args.length) {
						communicationParameter = args[i];
						i++;
					}
				} else if(arg.equals("-log")) { // log
					i++;
					// Redirects both stdout and stderr to a new file named by getNewLogFileName;
					// if the file cannot be opened the old streams remain.
					String logFileName = getNewLogFileName();
					try {
						PrintStream ps = new PrintStream(logFileName);
						System.setOut(ps);
						System.setErr(ps);
					} catch (Exception e) {
						// keep the default output streams
					}
				} else if(arg.equals("-dev")) { // communication log
					i++;
					devlog = true;
				} else if(arg.equals("-servis")) {
					i++;
					servis = true;
				} else if(arg.equals("-csp")) {
					i++;
					csp = true;
				} else if(arg.equals("-e")) {
					i++;
					echoOff = true;
				} else if(arg.equals("-b")) { // batch file to run
					i++;
					if(i < args.length) {
						files.add(args[i]);
						i++;
					}
				} else if(arg.equals("-c")) { // single command to run
					i++;
					if(i < args.length) {
						commands.add(args[i]);
						i++;
					}
				} else if(arg.equals("-p")) {
					i++;
					if(i < args.length) {
						// A non-numeric value throws NumberFormatException, which the outer catch
						// logs, ending the whole run before any command is executed.
						progressBarType = Integer.parseInt(args[i]);
						i++;
					}
				} else if(arg.equals("-h")) { // help
					// Prints the command list and continues parsing, so other switches still take
					// effect.
					printHelp();
					i++;
				} else {
					// skip unknown parameter
					i++;
				}
			}
			
			// set localization
			try {
				// Uses the -l value or the JVM default language; if loading the bundle throws, it
				// retries with "sk", and a second failure reaches the outer catch.
				currentLocale = new Locale(language);
				messages = ResourceBundle.getBundle("BowaPegas06", currentLocale);
				
			} catch (Exception e) {
				currentLocale = new Locale("sk");
				messages = ResourceBundle.getBundle("BowaPegas06", currentLocale);
			}
			
			// Applied after the loop, so -d can appear anywhere among the switches.
			if (communicationParameter != null)
				setCommunicationParameter(communicationParameter);
			
			// Runs before the module is created below, so createFiscalModule attaches the new
			// panel to the port it opens.
			if (csp)
				setCommunicationStreamPanelVisible(true);
			
			// Applied after -log, so -e discards output even when a log file was opened, including
			// the summary lines printed below.
			if (echoOff) {
				PrintStream nullStream = new PrintStream(new OutputStream() {
					public void write(int b) {
					}
				});
				System.setOut(nullStream);
				System.setErr(nullStream);
			}
			
			// 0 is the default and adds a NoneProgressBar; 3 adds both file and GUI bars; any
			// other value adds no listener.
			switch (progressBarType) {
				case 0:
					listeners.add(new NoneProgressBar());
					break;
				case 1:
					listeners.add(new FileProgressBar());
					break;
				case 2:
					listeners.add(new GuiProgressBar());
					break;
				case 3:
					listeners.add(new FileProgressBar());
					listeners.add(new GuiProgressBar());
					break;
			}
				
			
			
			//run batch files ...
			if (fiscalModule == null)
				fiscalModule = createFiscalModule(devlog);
			
			// For each -c command it prints the name, then "Ok!" and any returned text, the device
			// error code, or -1000 for any other exception, which also covers a missing device
			// because device.getDeviceNumber() then throws.
			System.out.println("");
			System.out.println("");
			System.out.println("===========================================================");
			for(i=0; i < commands.size(); i++)
				try {

					System.out.print(commands.get(i) + " ... ");
					String result = executeCommand(commands.get(i), device.getDeviceNumber());
					System.out.println("Ok!");
					if (result != null && !result.equals(""))
						System.out.println(result);
				} catch (Pegas06FMException e) {
					System.out.println(e.getErrorCode());
				} catch (Exception e) {
					System.out.println("-1000");
				}
			
			// Empty paths make executeFile read each file relative to the working directory and
			// write name.result there, with no retries.
			for(i=0; i < files.size(); i++)
				executeFile(files.get(i), "", "");
			
			System.out.println("===========================================================");
			System.out.println("");
			System.out.println("");
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	/**
	 * Only a port opened by createFiscalModule is closed here.
	 */
	public void closePort() {
		if(serial != null)
			serial.closePort();
	}

	/**
	 * One value is a device index looked up in setup, loading communication.config if setup is
	 * null; otherwise the first three values build a Device, e.g. "1,com1,9600" gives Device(0, 1,
	 * "COM1", 9600), and exactly two values throw ArrayIndexOutOfBoundsException.
	 */
	private void setCommunicationParameter(String parameter) throws Exception {
		String[] params = split(parameter);
		
		if (params.length == 0)
			throw new Exception("No device parameter");
		
		if (params.length == 1) {
			if (setup == null)
				setup = Setup.loadSetup("communication.config");
			device = setup.getDevice(Integer.parseInt(params[0]));
		} else
			device = new Device(0, Integer.parseInt(params[0]), params[1].toUpperCase(), Integer.parseInt(params[2]));
		
	}
	
	/**
	 * Prints a fixed list of command names, one per line, to stdout; the local array hides the
	 * commands field.
	 */
	private void printHelp(){
		String[] commands = {
				"OpenDay",
				"OpenParagon",
				"CloseParagon"
				,"ItemSale"
				,"ItemVoid"
				,"ItemReturn"
				,"ClearDisplay"
				,"DestroyParagon"
				,"Fiscalization"
				,"ItemDiscount"
				,"Payment"
				,"Payment1"
				,"Postline"
				,"Preline"
				,"PrintDisplay"
				,"RepeatParagon"
				,"EscapeSequence"
				,"PrintReport"
				,"PrintJournal"
				,"SetAdditionalFooter"
				,"SetAdditionalHeader"
				,"SetDateTime"
				,"SetDic"
				,"SetEuroExchangeRate"
				,"SetHeader"
				,"SetIco"
				,"SetParameter"
				,"SetPaymentType"
				,"SetVat"
				,"SubTotal"
				,"SubTotalDiscount"
				,"TextNoFM"
				,"LoadImage"
				,"InitImageMMC"
				,"InitImageMMC1"
				,"InitImageNV"
				,"GetVariable"
				,"GetJournal"
				,"Sequence"
				
		};
		
		for (int i = 0; i < commands.length; i++) {
			System.out.println(commands[i]);
		}
		
		
	}
	
	/**
	 * Runs the file with a single attempt per line.
	 */
	private int executeFile(String inputFileName, String inputPath, String resultPath) throws Exception {
		return executeFile(inputFileName, inputPath, resultPath, 0);
	}
		
	/**
	 * Each input line is tried up to repeatCount+1 times; the result file gets "status/line" for
	 * every non-comment line, followed by any text the command returned.
	 */
	private int executeFile(String inputFileName, String inputPath, String resultPath, int repeatCount) throws Exception {
		if (fiscalModule == null)
			fiscalModule = createFiscalModule(devlog);
		
		PrintWriter pw = null;
		BufferedReader br = null;
		try {
			// Appends a separator only to non-empty paths, so an empty path means the working
			// directory.
			if (!resultPath.equals("") && !resultPath.endsWith(File.separator))
				resultPath += File.separator;
			
			if (!inputPath.equals("") && !inputPath.endsWith(File.separator))
				inputPath += File.separator;
			
			// The result file is created before the input is opened, so a missing input file
			// leaves an empty .result file and the method returns -1.
			pw = new PrintWriter(new FileWriter(resultPath + inputFileName + ".result"));
			
			br = new BufferedReader(new FileReader(inputPath + inputFileName));
			
			String line;
			while (br.ready()) {
				line = br.readLine().trim();
				// Blank lines and lines starting with # produce no output line.
				if (line.equals("") || line.charAt(0) == '#') {
					br.ready();
					continue;
				}
				
				String result = null;
				// Success writes "0/line" and stops retrying; a failure is written only on the
				// last attempt, e.g. with repeatCount 2 and errors on all three tries exactly one
				// "code/line" is written, using the trimmed line before ~ escapes are expanded.
				for (int i = 0; i < repeatCount + 1; i++) {
					try {
						result = executeCommand(line, device.getDeviceNumber());
						pw.println("0/" + line);
						break;
					} catch(Pegas06FMException fmEx) {
						if (i == repeatCount)
							pw.println(fmEx.getErrorCode() + "/" + line);
					} catch(Exception ex) {
						ex.printStackTrace();
						if (i == repeatCount)
							pw.println("-1000/" + line);
					}
				}
				// result is set only by a successful attempt, so after failures nothing extra is
				// written.
				if (result != null && !result.equals("")) {
					pw.println(result);
				}
				
			}
			pw.flush();
			pw.close();
			br.close();
			
			// 0 makes run() delete the command file; the -1 below after an I/O error leaves it for
			// the next scan, while other exceptions propagate to the caller.
			return 0;
		} catch (FileNotFoundException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (pw != null)
				pw.close();
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
		}
		return -1;
	}
	

	
	/**
	 * Expects "Name:arg1,arg2,..." and returns text only for the Get... and GetLastParagon
	 * commands; every other command returns null after its device call.
	 */
	public String executeCommand(String line, int deviceNo) throws Exception{
		
		line = marshalCommand(line);
		
		if (fiscalModule == null)
			fiscalModule = createFiscalModule(devlog);
		
		// A line without a colon makes substring(0, -1) throw StringIndexOutOfBoundsException.
		int cInd = line.indexOf(':');
		String c = line.substring(0, cInd);
		// Missing arguments throw ArrayIndexOutOfBoundsException and malformed numbers throw
		// NumberFormatException; executeFile records either as -1000.
		String[] params = split(line.substring(cInd+1));
		
		if (c.equalsIgnoreCase(ACTION_OPEN_DAY) || c.equalsIgnoreCase(ACTION_OPEN_DAY_1)) {
			fiscalModule.sellingDayBegin(deviceNo, Integer.parseInt(params[0]));
			
		} else if (c.equalsIgnoreCase(ACTION_OPEN_PARAGON) || c.equalsIgnoreCase(ACTION_OPEN_PARAGON_1)) {
			fiscalModule.paragonBegin(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]), 
					Integer.parseInt(params[2]), 
					Integer.parseInt(params[3]), 
					Integer.parseInt(params[4]), 
					Integer.parseInt(params[5]));
			
		} else if (c.equalsIgnoreCase(ACTION_CLOSE_PARAGON) || c.equalsIgnoreCase(ACTION_CLOSE_PARAGON_1)) {
			fiscalModule.paragonEnd(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_ITEM_SALE)) {
			// Single-character arguments take the first character of the value; appending a space
			// turns an empty value into ' ' instead of throwing.
			fiscalModule.itemSale(deviceNo,
					Integer.parseInt(params[0]), 
					params[1], 
					Double.parseDouble(params[2]), 
					(params[3] + " ").charAt(0), 
					Double.parseDouble(params[4]), 
					Double.parseDouble(params[5]), 
					params[6]);
			
		} else if (c.equalsIgnoreCase(ACTION_ITEM_VOID)) {
			fiscalModule.itemVoid(deviceNo,
					Integer.parseInt(params[0]), 
					params[1], 
					Double.parseDouble(params[2]), 
					(params[3] + " ").charAt(0), 
					Double.parseDouble(params[4]), 
					Double.parseDouble(params[5]), 
					params[6]);
			
		} else if (c.equalsIgnoreCase(ACTION_ITEM_RETURN)) {
			fiscalModule.itemReturn(deviceNo,
					Integer.parseInt(params[0]), 
					params[1], 
					Double.parseDouble(params[2]), 
					(params[3] + " ").charAt(0), 
					Double.parseDouble(params[4]), 
					Double.parseDouble(params[5]), 
					params[6]);
			
		} else if (c.equalsIgnoreCase(ACTION_CLEAR_DISPLAY)) {
			fiscalModule.clearDisplay(deviceNo,
					Integer.parseInt(params[0]), 
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_DESTROY_PARAGON)) {
			fiscalModule.destroyParagon(deviceNo,
					Integer.parseInt(params[0]), 
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_FISCALIZATION)) {
			fiscalModule.fiscalization(deviceNo,
					params[0], 
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_ITEM_DISCOUNT)) {
			// Defaults to a space when only four arguments are given.
			char margin = ' '; // optional fifth parameter
			if (params.length > 4)
				margin = (params[4] + " ").charAt(0);
				
			fiscalModule.itemDiscount(deviceNo, 
					Integer.parseInt(params[0]), 
					params[1], 
					Integer.parseInt(params[2]), 
					Double.parseDouble(params[3]),
					margin);
			
		} else if (c.equalsIgnoreCase(ACTION_PAYMENT)) {
			fiscalModule.payment(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]), 
					Double.parseDouble(params[2]), 
					Double.parseDouble(params[3]), 
					Double.parseDouble(params[4]), 
					params[5]);
			
		} else if (c.equalsIgnoreCase(ACTION_PAYMENT_WITH_INVERSE_EXCHANGE_RATE)) {
			fiscalModule.payment1(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]), 
					Double.parseDouble(params[2]), 
					Double.parseDouble(params[3]), 
					Double.parseDouble(params[4]), 
					params[5]);
			
		} else if (c.equalsIgnoreCase(ACTION_POSTLINE) || c.equalsIgnoreCase(ACTION_POSTLINE_1)) {
			fiscalModule.setPostline(deviceNo, params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_PRELINE) || c.equalsIgnoreCase(ACTION_PRELINE_1)) {
			fiscalModule.setPreline(deviceNo, params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_DISPLAY)) {
			fiscalModule.printDisplay(deviceNo, 
					Integer.parseInt(params[0]), 
					params[1], 
					params[2]);
			
		} else if (c.equalsIgnoreCase(ACTION_REPEAT_PARAGON)) {
			fiscalModule.repeatParagon(deviceNo);
			
		} else if (c.equalsIgnoreCase(ACTION_ESC_SEQUENCE) || c.equalsIgnoreCase(ACTION_ESC_SEQUENCE_1)) {
			fiscalModule.setEscapeSequence(deviceNo, params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_REPORT)) {
			fiscalModule.printReport(deviceNo, 
					(params[0] + " ").charAt(0), 
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_JOURNAL)) {
			fiscalModule.printJournal(deviceNo, 
					(params[0] + " ").charAt(0), 
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_D)) {
			fiscalModule.printStructJournalD(deviceNo, 
					(params[0] + " ").charAt(0), 
					params[1], 
					params[2]);
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_N)) {
			fiscalModule.printStructJournalN(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_PRINT_STRUCT_JOURNAL_SN)) {
			fiscalModule.printStructJournalSN(deviceNo, 
					params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_YEARLY_CLOSURE) || c.equalsIgnoreCase(ACTION_YEARLY_CLOSURE_1)) {
			fiscalModule.printYearlyClosure(deviceNo, 
					params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_ADDITIONAL_FOOTER)) {
			fiscalModule.setAdditionalFooter(deviceNo, 
					params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_ADDITIONAL_HEADER)) {
			fiscalModule.setAdditionalHeader(deviceNo, 
					params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_DATE_TIME)) {
			fiscalModule.setDateTime(deviceNo, 
					params[0]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_DIC)) {
			fiscalModule.setDIC(deviceNo, 
					params[0],
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE) || c.equalsIgnoreCase(ACTION_SET_PAYMENT_TYPE_1)) {
			boolean overpay;
			
			// Only the exact value "1" enables overpay; "true" or "01" give false.
			if (params[2].equals("1"))
				overpay = true;
			else 
				overpay = false;
			
			fiscalModule.setPaymentType(deviceNo, 
					Integer.parseInt(params[0]), 
					Double.parseDouble(params[1]), 
					overpay);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_EURO_EXCHANGE_RATE)) {
			fiscalModule.setEuroExchangeRate(deviceNo, 
					Double.parseDouble(params[0]));
			
		} else if (c.equalsIgnoreCase(ACTION_SET_HEADER)) {
			fiscalModule.setHeader(deviceNo,
					params[0],
					Integer.parseInt(params[1]),
					params[2]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_ICO)) {
			fiscalModule.setICO(deviceNo, 
					params[0],
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_SET_PARAMETER)) {
			fiscalModule.setParameter(deviceNo, 
					params[0], 
					Integer.parseInt(params[1]), 
					Integer.parseInt(params[2]));
			
		} else if (c.equalsIgnoreCase(ACTION_SET_VAT)) {
			fiscalModule.setVAT(deviceNo, 
					params[0], 
					(params[1] + " ").charAt(0), 
					Double.parseDouble(params[2]), 
					Double.parseDouble(params[3]));
			
		} else if (c.equalsIgnoreCase(ACTION_SUBTOTAL)) {
			fiscalModule.subTotal(deviceNo, 
					Integer.parseInt(params[0]), 
					params[1],
					Integer.parseInt(params[2]));
			
		} else if (c.equalsIgnoreCase(ACTION_SUBTOTAL_DISCOUNT)) {
			fiscalModule.subTotalDiscount(deviceNo, 
					Integer.parseInt(params[0]), 
					params[1],
					Integer.parseInt(params[2]),
					Double.parseDouble(params[3]));
			
		} else if (c.equalsIgnoreCase(ACTION_TEXT_NOFM) || c.equalsIgnoreCase(ACTION_TEXT_NOFM_1)) {
			fiscalModule.printAnnouncement(deviceNo, 
					Integer.parseInt(params[0]),
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON) || c.equalsIgnoreCase(ACTION_TEXT_NOFM_IN_PARAGON_1)) {
			fiscalModule.printAnnouncementNF(deviceNo, 
					Integer.parseInt(params[0]),
					params[1]);
			
		} else if (c.equalsIgnoreCase(ACTION_LOAD_IMAGE) || c.equalsIgnoreCase(ACTION_LOAD_IMAGE_1)) {
			
			// Reads the whole file named by the second argument and passes the first argument and
			// the bytes to prepareGraphicHeader, without deviceNo; a missing file is rethrown as a
			// plain Exception whose message includes the path.
			try {
				File file = new File(params[1]);
				byte[] image = FileUtil.getBytesFromFile(file);
					
				fiscalModule.prepareGraphicHeader(Integer.parseInt(params[0]), image);
				
			} catch (FileNotFoundException e){
				throw new Exception("neni subor: " + params[1]);
			}
			
		} else if (c.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC) || c.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC_1)) {
			fiscalModule.loadGHMMC(deviceNo, 
					Integer.parseInt(params[0]),
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1) || c.equalsIgnoreCase(ACTION_INIT_IMAGE_MMC1_1)) {
			fiscalModule.loadGHMMC1(deviceNo, 
					Integer.parseInt(params[0]),
					Integer.parseInt(params[1]));
			
		} else if (c.equalsIgnoreCase(ACTION_INIT_IMAGE_NV) || c.equalsIgnoreCase(ACTION_INIT_IMAGE_NV_1)) {
			fiscalModule.loadGHNV(deviceNo, 
					Integer.parseInt(params[0]),
					Integer.parseInt(params[1]),
					Integer.parseInt(params[2]),
					Integer.parseInt(params[3]),
					Integer.parseInt(params[4]),
					Integer.parseInt(params[5]),
					Integer.parseInt(params[6]));
			
		} else if (c.equalsIgnoreCase(ACTION_GET_VARIABLE)){
			// Returned text is printed by recognizeParameters or written under the status line by
			// executeFile.
			return fiscalModule.getVariable(deviceNo, 
					params[0]
					);
			
		} else if (c.equalsIgnoreCase(ACTION_GET_JOURNAL)){
			return fiscalModule.getJournal(deviceNo, 
					(params[0] + " ").charAt(0), 
					Integer.parseInt(params[1])
					);
			
		} else if (c.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_D)){
			return fiscalModule.getStructJournalD(deviceNo, 
					(params[0] + " ").charAt(0), 
					params[1], 
					params[2]
					);
			
		} else if (c.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_N)){
			return fiscalModule.getStructJournalN(deviceNo, 
					Integer.parseInt(params[0]), 
					Integer.parseInt(params[1])
					);
			
		} else if (c.equalsIgnoreCase(ACTION_GET_STRUCT_JOURNAL_SN)){
			return fiscalModule.getStructJournalSN(deviceNo, 
					params[0]
					);
			
		} else if (c.equalsIgnoreCase(ACTION_GET_LAST_PARAGON)){
			return fiscalModule.getLastParagon(deviceNo);
			
		} else if (c.equalsIgnoreCase(ACTION_SEQUENCE)){
			// Decodes the argument as hex pairs, e.g. "1B40" becomes the bytes 0x1B and 0x40; an
			// odd length makes the last substring throw.
			int length = params[0].length();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			for (int i=0; i < length; i+=2) {
				baos.write(Integer.parseInt(params[0].substring(i, i+2), 16));
			}
			
			fiscalModule.sendUnspecifiedData(baos.toByteArray());
			
		} else {
			
			// Unknown names throw a plain Exception whose message includes the line, which callers
			// report as -1000.
			throw new Exception("neznami prikaz [" + line + "]");
			
		}
		
		return null;
	}
	
	/**
	 * Returns null when no device is set; otherwise opens the device's COM port at its baud rate
	 * and attaches the panel and/or file mirror before wrapping the driver.
	 */
	private LowLevelFMInterface createFiscalModule(boolean devlog) throws Exception{
		if (device == null)
			return null;
		
		serial = new SerialDriver(device.getComPort(), device.getBaudRate(),1);
		serial.openPort();
		
		if (communicationStreamPanel != null)
			serial.addMirror(communicationStreamPanel);
		
		if (devlog)
			serial.addMirror(new FileSerialCommunicationMirror());
		
		LowLevelFMInterface fm = new LowLevelFMInterface(serial);
		
		return fm;
	}
	
	/**
	 * Replaces the module without touching serial, so closePort does not close a port behind a
	 * module set here.
	 */
	public void setFiscalModule(LowLevelFMInterface fiscalModule) {
		this.fiscalModule = fiscalModule;
	}


	/**
	 * Expands ~0a to LF, ~0d to CR and ~1f to the 0x1F control character in either hex case, e.g.
	 * "Text:a~0Ab" becomes "Text:a\nb"; it runs before splitting, so the command name is expanded
	 * too.
	 */
	private String marshalCommand(String command) {
		
		command = command.replaceAll("~0(a|A)", "\n") ;
		command = command.replaceAll("~0(d|D)", "\r") ;
		command = command.replaceAll("~1(f|F)", "\u001f") ;
		return command;
	}
		
	/**
	 * Splits parameters on commas; a comma preceded by a backslash is kept as part of the value.
	 */
	public static String[] split(String s) {
		
		// Collapses each doubled backslash to a single one before scanning, so afterwards any
		// backslash directly before a comma escapes it.
		s = s.replaceAll("\\\\\\\\", "\\\\");
		
		List<String> results = new ArrayList<String>();
		
		int i=0, oldI=0, delI;
		
		// A comma not preceded by a backslash ends a field and any "\," inside the field becomes a
		// comma, e.g. "a\,b,c" gives ["a,b", "c"]; i always moves past the comma so escaped commas
		// are not found again.
		delI = s.indexOf(",", i);
		for (; delI >= 0; delI = s.indexOf(",", i)) {
			if (delI == 0 || s.charAt(delI - 1) != '\\') {
				results.add(s.substring(oldI, delI).replaceAll("\\\\,", ","));
				oldI = delI + 1;
			}
			i = delI + 1;
		}
		
		// Trailing text is added only when non-empty, so "a,b," gives two fields and "" gives
		// none, while "a,,b" keeps an empty middle field.
		i = s.length();
		if (i != oldI)
			results.add(s.substring(oldI, i).replaceAll("\\\\,", ","));
		
	    int resultSize = results.size();
   
	    String result[] = new String[resultSize]; 
	    
	    return results.subList(0, resultSize).toArray(result);
	    
	  }

	
	/**
	 * Runs the server loop, executing command files until serverRunning is set to false.
	 */
	public void run() {
		// Reads every directory and timing value from setup's server settings, so setup must be
		// non-null here.
		File commandDirectory = new File(setup.getServer().getCommandDirectory());
		File resultDirectory = new File(setup.getServer().getResultDirectory());
		
		// don't accept directories
		FileFilter filter = new FileFilter() {
			// The file name is lower-cased before comparison with "." plus the configured
			// extension, so only a lower-case extension can match.
			public boolean accept(File pathname) {
				if (pathname.isFile() && pathname.getName().toLowerCase().endsWith("." + setup.getServer().getCommandFileExtension()))
					return true;
				else
					return false;
			}
	    };
	  
    	// Both directories must exist when the loop starts; otherwise an error message is shown
    	// and the server ends at once.
    	if (commandDirectory.exists() && resultDirectory.exists()) {
	    	while(serverRunning) {
	    		// search directory for commands files
	  	    	File[] files = commandDirectory.listFiles(filter);
	  	    	
	  	    	// A file is deleted only when executeFile returns 0; otherwise it stays and is run
	  	    	// again on the next scan.
	  	    	for (int i = 0; i < files.length; i++) {
	  	    		try {
	  	    			if (executeFile(files[i].getName(), commandDirectory.getAbsolutePath(), resultDirectory.getAbsolutePath(), setup.getServer().getRepeatCountWhenError()) == 0)
	  	    				files[i].delete();
	  	    		} catch (Exception ex) {
	  	    			logger.log(Level.SEVERE, ex.getMessage(), ex);
	  	    		}
	  	    	}
	  	    	// Sleeps for the configured scan period in milliseconds; an interrupt is logged
	  	    	// and the loop continues, so exit() is noticed only between scans.
	  	    	try {
	  	    		// wait to set scan period
	  				Thread.sleep(setup.getServer().getScanPeriod());
	  	    	}catch (Exception ex) {
	  	    		logger.log(Level.SEVERE, ex.getMessage(), ex);
	  	    	}
	    	}
	    } else {
	    	MsgUtils.error("Neexistuje adresar pre prikazy, alebo vysledky");
	    }
    	// Listeners are told before the port is closed, and System.exit(0) then ends the whole
    	// JVM, not only this thread.
    	for(ServerStateListener listener : serverListeners)
    		listener.serverExited();
    	closePort();
    	System.exit(0);
	}

	/**
	 * Showing creates a new frame and panel on every call and attaches the panel to an already
	 * open port; hiding disposes them and detaches the panel. Listeners are notified either way,
	 * even when nothing changed.
	 */
	public void setCommunicationStreamPanelVisible(boolean visible) {
		if (visible) {
			cspFrame = new JFrame();
			communicationStreamPanel = new CommunicationStreamPanel();
			cspFrame.getContentPane().add(communicationStreamPanel);
			cspFrame.setSize(new Dimension(600,400));
			cspFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			cspFrame.setVisible(true);
			if (serial != null)
				serial.addMirror(communicationStreamPanel);
		} else {
			if (cspFrame != null) {
				cspFrame.dispose();
				cspFrame = null;
				if (serial != null)
					serial.removeMirror(communicationStreamPanel);
				communicationStreamPanel = null;
				
			}
		}
		for(ServerStateListener listener : serverListeners)
			listener.communicationStremaPanelStateChanged(visible);
	}
	
	/**
	 * serverRunning is volatile so the run() thread sees the change; it stops after the current
	 * scan and sleep.
	 */
	public void exit() {
		setCommunicationStreamPanelVisible(false);
		serverRunning = false;
	}

	public void addServerStateListener(ServerStateListener serverStateListener) {
		serverListeners.add(serverStateListener);
	}


	/**
	 * Returns the id unchanged when the key is missing or when no bundle was loaded yet, since
	 * messages is then null.
	 */
	public static String getMessage(String messageId){
		try {
			return messages.getString(messageId);
		} catch (Exception e) {
			return messageId;
		}
	}

	/**
	 * Builds a name from the date as yyyyMMdd, an underscore, the current time in milliseconds and
	 * ".log".
	 */
	public static String getNewLogFileName(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date(System.currentTimeMillis())) + "_" + System.currentTimeMillis() + ".log";
	}	
}
