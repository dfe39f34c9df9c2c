/*
 * Runs a point-of-sale background thread that exchanges data with a back office through files in a
 * shared command directory. Each pass first turns one queued paragon (bill) into sales-report
 * postings and a per-line summary. It then reads every command file for this till, in name order,
 * and runs its lines: loading or deleting commodities, addresses and price lists from semicolon
 * records, writing reports, or restarting and shutting down. Commands that act on the till take
 * ownership of the cash controller first and release it afterwards. Results go back as an .ERR
 * status file and as report files placed beside the command file.
 */
package synchronization.csv;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.BillCommodityItem;
import helper.BillDiscountItem;
import helper.BillItem;
import helper.BillSubTotalItem;
import helper.PosSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.CommodityEan;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.OsDependencie;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;
import synchronization.csv.setup.ConfigBean;

/**
 * CSV variant of the shared synchronization thread. Most server-sync hooks of the superclass
 * return false here, and the work comes from command files and the local database instead. One
 * instance drives itself through run(). The settings fields are filled once by the constructor
 * from the config bean.
 */
public class SynchronizationThread extends
		synchronization.SynchronizationThread {
	static Logger logger = Logger.getLogger(SynchronizationThread.class
			.toString());

	/**
	 * Number of queued paragons fetched per call of synchroParagonToServer. With 1, each loop pass
	 * reports at most one bill. The run loop sleeps only 1 ms after a pass that found one, so a
	 * backlog still drains quickly.
	 */
	private static final int SYNCHRONIZATION_LIMIT = 1;

	/**
	 * Column indexes into a sortiment (menu) record, counted after the record-type prefix has been
	 * cut off. Index 0 is therefore the first field after "83;".
	 */
	private static final int IMPORT_COMMODITY_MENU_CODE = 0;
	private static final int IMPORT_COMMODITY_MENU_NAME = 1;
	/**
	 * Category columns, read from commodity records. Each commodity line also carries the
	 * attributes of its category, and loadPlu builds the categories from those same rows. Flag
	 * columns here count as true only for the values "1" or "A".
	 */
	private static final int IMPORT_CATEGORY_CODE = 28;
	private static final int IMPORT_CATEGORY_NAME = 29;
	private static final int IMPORT_CATEGORY_VAT = 30;
	private static final int IMPORT_CATEGORY_CONTAINER = 31;
	private static final int IMPORT_CATEGORY_USE_SERIAL_NUMBER = 37;
	private static final int IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON = 38;
	private static final int IMPORT_CATEGORY_REAL_AMOUNT = 39;
	private static final int IMPORT_CATEGORY_WEIGHTED_COMMODITY = 40;
	private static final int IMPORT_CATEGORY_NEGATIVE_ITEM = 41;
	private static final int IMPORT_CATEGORY_OPEN_PRICE = 42;
	/**
	 * Stock quantity column of a commodity record. loadPlu writes it to every warehouse row of an
	 * existing commodity unless the global config says to ignore amounts. A value that doesn't
	 * parse becomes zero.
	 */
	private static final int IMPORT_AMOUNT_ON_STOCK = 27;
	/**
	 * Commodity record columns. The five price levels sit in two runs: without VAT at 17–21 and
	 * with VAT at 22–26. Level n therefore reads columns 16+n and 21+n; for example, level 3 reads
	 * 19 and 24.
	 */
	private static final int IMPORT_COMMODITY_PLU = 0;
	private static final int IMPORT_COMMODITY_EAN = 1;
	private static final int IMPORT_COMMODITY_NAME_1 = 2;
	private static final int IMPORT_COMMODITY_NAME_2 = 3;
	private static final int IMPORT_COMMODITY_SHORT_NAME = 4;
	private static final int IMPORT_COMMODITY_UNIT = 5;
	private static final int IMPORT_CAPACITY_SIZE = 9;
	private static final int IMPORT_CAPACITY_UNIT = 10;
	private static final int IMPORT_CONTAINER_CODE = 14;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1 = 17;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2 = 18;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3 = 19;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4 = 20;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5 = 21;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_1 = 22;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_2 = 23;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_3 = 24;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_4 = 25;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_5 = 26;
	/**
	 * Links a commodity to a menu through the menu code from the sortiment records of the same
	 * import. A code that matches no imported menu leaves the commodity's menu id null.
	 */
	private static final int IMPORT_COMMODITY_SORTIMENT_ID = 32;
	/**
	 * Address record columns. loadAdr reads all of them, while deleteAdr reads only the id column.
	 * The id column is matched against the business partner code.
	 */
	private static final int IMPORT_ADDRESS_ID = 0;
	private static final int IMPORT_ADDRESS_ICO = 1;
	private static final int IMPORT_ADDRESS_DIC = 2;
	private static final int IMPORT_ADDRESS_ICDPH = 3;
	private static final int IMPORT_ADDRESS_NAME1 = 4;
	private static final int IMPORT_ADDRESS_NAME2 = 5;
	private static final int IMPORT_ADDRESS_STREET = 6;
	private static final int IMPORT_ADDRESS_POSTAL_CODE = 7;
	private static final int IMPORT_ADDRESS_CITY = 8;
	private static final int IMPORT_ADDRESS_COUNTRY = 9;
	private static final int IMPORT_ADDRESS_TEL = 10;
	private static final int IMPORT_ADDRESS_FAX = 11;
	private static final int IMPORT_ADDRESS_MOB = 12;
	private static final int IMPORT_ADDRESS_EMAIL = 13;
	private static final int IMPORT_ADDRESS_WWW = 14;
	private static final int IMPORT_ADDRESS_PRICE_LEVEL = 15;
	private static final int IMPORT_ADDRESS_RELATIVE_DISCOUNT = 16;
	private static final int IMPORT_ADDRESS_PRICE_LIST = 17;
	private static final int IMPORT_ADDRESS_PAYMENT_TYPE = 18;
	private static final int IMPORT_ADDRESS_USER_CREDIT = 19;
	private static final int IMPORT_ADDRESS_USER_CREDIT_PIN = 20;
	/**
	 * Price list record columns. The name column decides which file under price_list the whole
	 * record line is appended to.
	 */
	private static final int IMPORT_PRICE_LIST_ID = 0;
	private static final int IMPORT_PRICE_LIST_NAME = 3;
	/**
	 * Record-type prefixes. A line counts as a record of a type only if it starts with the number
	 * followed by a semicolon, so "91;..." is a commodity. Each loader skips lines of the other
	 * types, so one file can mix record kinds.
	 */
	private static final int RECORD_COMMODITY = 91;
	private static final int RECORD_SORTIMENT = 83;
	private static final int RECORD_ADDRESS = 6003;
	private static final int RECORD_PRICE_LIST = 111;
	/**
	 * Shared directory polled for this till's .pri command files. The data files named by commands
	 * are also opened from here, whatever directory the command line gives.
	 */
	private File commandDir;
	/**
	 * Preferred place for scratch status and report files. When a temp file can't be created here,
	 * the code creates it in commandDir with a temp_ prefix instead.
	 */
	private File tempDir;
	/**
	 * Optional archive folder for copies of generated reports. It is null when the configured path
	 * is empty, and null turns copying off in every report branch.
	 */
	protected File copyDir = null;
	/**
	 * When true, loadPlu takes prices only from the level in loadPriceLevel and stores them as the
	 * base price, zeroing the other levels. When false, level 1 becomes the base and all five
	 * levels are stored.
	 */
	private boolean useLoadPriceLevel;
	private int loadPriceLevel;
	private PosSetup pos;
	/**
	 * Till number left-padded to three digits. It prefixes command-file names, temp-file names and
	 * report copies, and it forms the E61 report trailer.
	 */
	private String posCode;
	/**
	 * Receives the bill and its aggregated per-line summary built in synchroParagonToServer.
	 */
	private Synchronizer synchronizer;
	/**
	 * Decides whether loadAdr copies the credit amount and credit PIN columns onto business
	 * partners.
	 */
	private boolean loadUserCredit;
	/**
	 * Five minutes in milliseconds. If the run loop hasn't finished a good pass for longer than
	 * this, it runs csv_restart.bat once and restarts the clock.
	 */
	private static final long WAIT_FOR_REININT_FILESYSTEM = 300000;
	/**
	 * Timestamp part of report-copy names, down to milliseconds. Two copies of one report made a
	 * few milliseconds apart therefore still get different names.
	 */
	private SimpleDateFormat copyFileFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss_SSS");

	/**
	 * Reads all settings from the config bean up front, creates the command, temp and copy
	 * directories if they are missing, and derives posCode. mkdir creates only the last path
	 * level. A missing parent therefore leaves the directory absent: listFiles then returns null
	 * and is skipped, and temp-file creation takes its commandDir fallback.
	 */
	public SynchronizationThread(JDBCConnection localConnection,
			ConfigBean bean, PosSetup posSetup, List<Warehouse> stores,
			CashController posController, Synchronizer synchronizer) {
		// The remote-connection slot of the superclass gets null. Every exchange in this class
		// goes through files or the local database.
		super(localConnection, null, posSetup, stores, posController);
		this.synchronizer = synchronizer;
		useLoadPriceLevel = bean.isUseLoadPriceLevel();
		loadPriceLevel = bean.getLoadPriceLevel();
		loadUserCredit = bean.isLoadUserCredit();
		String commandDir = bean.getCommandDirectory();
		if (commandDir.length() > 0
				&& commandDir.charAt(commandDir.length() - 1) != File.separatorChar) {
			commandDir += File.separator;
		}
		this.commandDir = new File(commandDir);
		String tempDir = bean.getTempDirectory();
		this.tempDir = new File(tempDir);
		String copyDir = bean.getCopyReportDir();
		// An empty path switches report copying off, because copyDir being null is the flag the
		// report branches test.
		if (copyDir.equals(""))
			this.copyDir = null;
		else
			this.copyDir = new File(copyDir);
		if (!this.commandDir.exists()) {
			this.commandDir.mkdir();
		}
		if (!this.tempDir.exists()) {
			this.tempDir.mkdir();
		}
		if (this.copyDir != null && !this.copyDir.exists()) {
			this.copyDir.mkdir();
		}
		pos = posSetup;
		// Pads the number, then keeps the last three characters. Pos number 7 gives "0007" and
		// then "007"; 1234 gives "0001234" and then "234". Numbers above 999 therefore lose their
		// leading digits.
		String posCode = "000" + pos.getPosNumber();
		posCode = posCode.substring(posCode.length() - 3, posCode.length());
		this.posCode = posCode;
	}

	/**
	 * Endless poll loop. Each pass sends one queued paragon, probes the command directory by
	 * creating and deleting _test, then runs every matching command file in order. Any exception
	 * in a pass marks the server as disconnected and backs off for 5 s, or 1 ms if a paragon was
	 * handled first. An interrupt during a sleep ends the thread. While synchronizationPaused is
	 * set, a pass does nothing.
	 */
	@Override
	public void run() {
		boolean state;
		// Time of the last fully successful pass. It is reset only at the end of a pass that threw
		// nothing, so repeated failures let it age past WAIT_FOR_REININT_FILESYSTEM.
		long lastReady = System.currentTimeMillis();
		File testFile = new File(commandDir, "_test");
		while (true) {

			state = false;
			if (!synchronizationPaused) {

				try {

					state |= synchroParagonToServer();
					// After five minutes without a good pass, the restart script is run and waited
					// for. A failure to run it is only logged. lastReady is reset either way, so
					// the script runs at most once per five minutes while failures continue.
					if (System.currentTimeMillis() - lastReady > WAIT_FOR_REININT_FILESYSTEM) {
						try {
							Runtime r = Runtime.getRuntime();
							Process p = r.exec("csv_restart.bat");
							p.waitFor();
						} catch (Exception e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
						lastReady = System.currentTimeMillis();
					}

					// Write probe for the command directory. Creating and deleting _test throws
					// IOException if the directory can't be written, which sends the pass to the
					// catch block and reports the connection as down. Only after the probe
					// succeeds is the link marked up.
					if (!testFile.exists()) {
						testFile.createNewFile();
					}
					testFile.delete();
					connectedToServer(true);

					// Accepts only plain files whose lower-cased name starts with posCode and ends
					// with .pri. Each till therefore sees just its own command files, for example
					// names starting with 007 for till 7.
					File[] files = commandDir.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							if (pathname.isFile()
									&& pathname.getName().toLowerCase()
											.startsWith(posCode)
									&& pathname.getName().toLowerCase()
											.endsWith(".pri"))
								return true;
							else
								return false;
						}
					});
					if (files != null) {
						// Orders files by a number made of "20", name characters 4–8 and character
						// 11. For 007X12345YZ6.pri the key is "20" + "12345" + "6" = 20123456,
						// which fits an int. A name that is too short, or has non-digits at those
						// places, throws out of the sort. That fails the whole pass, and no file
						// is processed while such a name is present.
						Arrays.sort(files, new Comparator<File>() {
							public int compare(File f1, File f2) {
								Integer n1 = Integer.parseInt("20"
										+ f1.getName().substring(4, 9)
										+ f1.getName().substring(11, 12));
								Integer n2 = Integer.parseInt("20"
										+ f2.getName().substring(4, 9)
										+ f2.getName().substring(11, 12));
								return n1.compareTo(n2);
							}
						});
						// Files run one after another on this thread. processFile renames each
						// file to a .pr$ name before reading it, which takes it out of the .pri
						// filter for later passes.
						for (int i = 0; i < files.length; i++) {
							processFile(files[i]);
						}
					}

					try {
						// A pass that handled a paragon loops again after 1 ms so a queue empties
						// fast; an idle pass waits a second.
						if (!state)
							Thread.sleep(1000);
						else {
							Thread.sleep(1);
						}
					} catch (InterruptedException e) {
						return;
					}
					lastReady = System.currentTimeMillis();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					connectedToServer(false);
					try {
						if (!state)
							Thread.sleep(5000);
						else
							Thread.sleep(1);
					} catch (InterruptedException e1) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Runs one command file. The file is first renamed to a .pr$ working name and then read line
	 * by line. Each recognised import or report command adds a Status. The collected statuses are
	 * written to a scratch file that finally replaces <name>.ERR. Report commands also write
	 * <name><report code> beside it. An IOException ends the file with only a stack trace.
	 */
	protected void processFile(File file) {
		try {
			// Cuts the three-letter extension but keeps the dot. /cmd/007ab.pri gives /cmd/007ab.,
			// from which come /cmd/007ab.ERR, the working copy /cmd/007ab.pr$, report files such
			// as /cmd/007ab.X01 and progress markers such as /cmd/007ab.0.
			String priFileName = file.getAbsolutePath().substring(0,
					file.getAbsolutePath().length() - 3);
			String errFileName = priFileName + "ERR";
			String tempFileName = priFileName + "pr$";

			File temp;
			File tempError;
			File tempResult;
			List<Status> status;
			status = new ArrayList<Status>();
			// vytvorim docasne subory
			try {
				// The status and result scratch files get unique names in tempDir. If that fails,
				// all three files are created in commandDir with a temp_ prefix instead, and the
				// working copy then gets a generated name rather than <name>pr$. All three are
				// deleted right after creation so that only the names are kept; the writers below
				// create the files again.
				temp = new File(tempFileName);
				tempError = File.createTempFile(posCode, "err", tempDir);
				tempResult = File.createTempFile(posCode, "res", tempDir);
			} catch (IOException e) {
				temp = File.createTempFile("temp_" + posCode, "pri", commandDir);
				tempError = File.createTempFile("temp_" + posCode, "err",
						commandDir);
				tempResult = File.createTempFile("temp_" + posCode, "res",
						commandDir);
			}
			temp.delete();
			tempError.delete();
			tempResult.delete();

			// premenuj aktualny prikazovy subor pred spracovanim
			if (sk.tallemex.utils.File.moveFile(file, temp)) {

				// Reads the renamed working copy, not the original path. errorW is opened here so
				// that the finally block can close both streams whatever happens while the
				// commands run.
				BufferedReader br = new BufferedReader(new FileReader(temp));
				PrintWriter errorW = new PrintWriter(tempError);
				try {

				String command;
				command = br.readLine();
				int row = 0;
				while (command != null) {
					// Blank lines and lines starting with # produce no status. Commands are
					// matched on their leading keyword after upper-casing the line, so :plu+:
					// works as well. A line that matches no keyword is reported with code 3.
					if (!command.trim().equals("") && command.charAt(0) != '#') {
						// The text after the six-character keyword names the data file and is
						// passed through getFile. Only its last name part is kept, and the file is
						// always opened in commandDir: ":PLU+: sub/plu.csv" reads
						// commandDir/plu.csv. The status is OK whatever loadPlu returns, because
						// loadPlu handles its own errors.
						if (command.toUpperCase().startsWith(":PLU+:")) {
							String dir = getFile(command.substring(6).trim());
							File importDir = new File(dir);
							if (!importDir.isAbsolute()) {
								importDir = new File(commandDir, dir);
							}
							String filename = importDir.getName();
							importDir = commandDir;
							loadPlu(importDir, filename, priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":PLU- ALL:")) {
							deleteAllPlu(priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":PLU-:")) {
							String dir = getFile(command.substring(6).trim());
							File importDir = new File(dir);
							if (!importDir.isAbsolute()) {
								importDir = new File(commandDir, dir);
							}
							String filename = importDir.getName();
							importDir = commandDir;
							deletePlu(importDir, filename, priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":ADR+:")) {
							String dir = getFile(command.substring(6).trim());
							File importDir = new File(dir);
							if (!importDir.isAbsolute()) {
								importDir = new File(commandDir, dir);
							}
							String filename = importDir.getName();
							importDir = commandDir;
							loadAdr(importDir, filename, priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":ADR-:")) {
							String dir = getFile(command.substring(6).trim());
							File importDir = new File(dir);
							if (!importDir.isAbsolute()) {
								importDir = new File(commandDir, dir);
							}
							String filename = importDir.getName();
							importDir = commandDir;
							deleteAdr(importDir, filename, priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":PRC+:")) {
							// PRC+:
							String dir = getFile(command.substring(6).trim());
							File importDir = new File(dir);
							if (!importDir.isAbsolute()) {
								importDir = new File(commandDir, dir);
							}
							String filename = importDir.getName();
							importDir = commandDir;
							// Splits the price-list records into one file per list name under
							// price_list. Nothing is written to the database for this command.
							loadPriceList(importDir, filename, priFileName);
							status.add(new Status(0, "OK", command));
						} else if (command.toUpperCase().startsWith(":EXIT:")) {
							setOwnerShip(this);
							posController.exit(true);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":EXE1:")) {
							setOwnerShip(this);
							if (ERPSingleton.getConfig().getShopperSetup()
									.isRemoteExecuteCommand1())
								OsDependencie.executeCommand(ERPSingleton
										.getConfig().getShopperSetup()
										.getExecuteCommand1());
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":EXE2:")) {
							setOwnerShip(this);
							if (ERPSingleton.getConfig().getShopperSetup()
									.isRemoteExecuteCommand2())
								OsDependencie.executeCommand(ERPSingleton
										.getConfig().getShopperSetup()
										.getExecuteCommand2());
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":EXE3:")) {
							setOwnerShip(this);
							if (ERPSingleton.getConfig().getShopperSetup()
									.isRemoteExecuteCommand3())
								OsDependencie.executeCommand(ERPSingleton
										.getConfig().getShopperSetup()
										.getExecuteCommand3());
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":EXE4:")) {
							setOwnerShip(this);
							if (ERPSingleton.getConfig().getShopperSetup()
									.isRemoteExecuteCommand4())
								OsDependencie.executeCommand(ERPSingleton
										.getConfig().getShopperSetup()
										.getExecuteCommand4());
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":EXE5:")) {
							setOwnerShip(this);
							if (ERPSingleton.getConfig().getShopperSetup()
									.isRemoteExecuteCommand5())
								OsDependencie.executeCommand(ERPSingleton
										.getConfig().getShopperSetup()
										.getExecuteCommand5());
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":RESTARTPOSARCHIVE:")) {
							// The ARCHIVE variants pass true as the last argument to restart or
							// exit, and the plain variants further down pass false. The first
							// restart argument is true for the OS restarts and false for
							// restarting the POS.
							setOwnerShip(this);
							posController.restart(false, true);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":RESTARTOSARCHIVE:")) {
							setOwnerShip(this);
							posController.restart(true, true);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":SHUTDOWNOSARCHIVE:")) {
							setOwnerShip(this);
							posController.exit(true, true, true);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":RESTARTPOS:")) {
							setOwnerShip(this);
							posController.restart(false, false);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":RESTARTOS:")) {
							setOwnerShip(this);
							posController.restart(true, false);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(
								":SHUTDOWNOS:")) {
							setOwnerShip(this);
							posController.exit(true, true, false);
							setOwnerShip(null);
						} else if (command.toUpperCase().startsWith(":MESS:")) {
							// The report code is the trimmed rest of the line. The recognised
							// codes fall into four groups. X01 and X02 add an E61 trailer. Z40 to
							// E41 add E51 and E61. The 400 and 410 codes run inside a database
							// transaction with no trailer. Z990 and X990 export commodity orders.
							// An unrecognised code adds no status at all.
							String reportCode = command.substring(6).trim();
							// Every report branch follows one pattern. It reserves a result file,
							// takes ownership and fills a StringBuilder from the controller. It
							// then writes the text, copies it to copyDir if that is set, and moves
							// it to <name><code>. A failed move gives status 3 with the
							// destination path in the message, and an exception gives status 1.
							if (reportCode.equals("X01")) {
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								// A PrintWriter on a File uses the platform default encoding here;
								// the 400-series branches write Cp1250 instead.
								PrintWriter resultW = new PrintWriter(
										tempResult);

								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("X01", data);
									// The E61 trailer with the till code closes the report. It is
									// appended directly after the controller's text, with no
									// separator added here.
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									// The copy is named posCode, an underscore, the copyFileFormat
									// time, a dot and the report code, for example 007_<time>.X01.
									// A failed copy is only logged and doesn't change the status.
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));

								} catch (Exception e) {
									// On failure the writer is closed, the status records code 1
									// and the scratch file is left where it is.
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								// Ownership is released after both success and failure, because
								// both paths reach this line.
								setOwnerShip(null);
							} else if (reportCode.equals("X02")) {
								// Same flow and trailer as X01, for report X02.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("X02", data);
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("Z40")) {
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("Z40", data);
									// Reports in this group end with an "E51;" line holding the
									// pattern ddMMyyyy;HHmmss, which adds two fields, then CRLF,
									// then "E61;<posCode>".
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("Z41")) {
								// Z41 follows the Z40 layout exactly: the controller's report,
								// then an E51 date and time line, CRLF, and the E61 till line.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("Z41", data);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("X40")) {
								// Same layout as Z40, asking the controller for report X40.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("X40", data);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("X41")) {
								// Same layout as Z40, asking the controller for report X41.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("X41", data);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("E40")) {
								// Same layout as Z40, asking the controller for report E40.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("E40", data);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("E41")) {
								// Same layout as Z40, asking the controller for report E41.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getReport("E41", data);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"ddMMyyyy;HHmmss");
									data.append("E51;"
											+ sdf.format(new Date(System
													.currentTimeMillis())));
									data.append("\r\n");
									data.append("E61;" + posCode);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									e.printStackTrace();
								}
								setOwnerShip(null);
							} else if (reportCode.equals("Z400")) {
								// The 400-series reports pass an explicit statement on the shared
								// JDBC database to getReport, inside a transaction begun here.
								// That transaction is committed only after the result file has
								// been handled. It is rolled back on any exception, so whatever
								// the report does through that statement is kept only when the
								// branch completes.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								// Cp1250 is set explicitly here, unlike the X01–E41 branches. It
								// is the same encoding loadPlu and loadAdr read with.
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									// No trailer is appended; the controller's output is written
									// as it is.
									posController.getReport(stmt, "Z400", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									// The move is tried up to three times in a row before status 3
									// is recorded. Success on any attempt counts as OK.
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									// The commit happens even when status 3 was recorded, because
									// a failed move is not an exception.
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									// SQL errors report "SqlError" and other exceptions report
									// "Unspecified error". Both roll back and close the statement,
									// ignoring any error from the rollback itself.
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("Z410")) {
								// Same transactional flow as Z400, for report Z410.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									posController.getReport(stmt, "Z410", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("X400")) {
								// Same transactional flow as Z400, for report X400.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									posController.getReport(stmt, "X400", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("X410")) {
								// Same transactional flow as Z400, for report X410.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									posController.getReport(stmt, "X410", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("E400")) {
								// Same transactional flow as Z400, for report E400.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									posController.getReport(stmt, "E400", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("E410")) {
								// Same transactional flow as Z400, for report E410.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult, "Cp1250");
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								java.sql.Statement stmt = null;
								try {
									stmt = ERPSingleton.getJdbcDatabase()
											.getConnection()
											.createStatement();
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionBegin(stmt);
									posController.getReport(stmt, "E410", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();

									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
									ERPSingleton.getJdbcDatabase()
											.getConnection()
											.transactionCommit(stmt);
									stmt.close();
								} catch (SQLException e) {
									status.add(new Status(1, "SqlError",
											command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
									if (stmt != null) {
										try {
											ERPSingleton
													.getJdbcDatabase()
													.getConnection()
													.transactionRollback(stmt);
											stmt.close();
										} catch (SQLException e1) {
										}
									}
								}
								setOwnerShip(null);
							} else if (reportCode.equals("Z990")) {
								// Exports the commodity order for the Z variant.
								// getCommodityOrder("Z") fills the buffer, which is written in the
								// default encoding with no trailer and no transaction. The move is
								// retried up to three times, as in the 400 series.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getCommodityOrder("Z", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
								}
								setOwnerShip(null);
							} else if (reportCode.equals("X990")) {
								// Same as Z990, but asks for the X variant of the commodity order.
								try {
									tempResult = File.createTempFile(posCode,
											"res", tempDir);
								} catch (IOException e) {
									tempResult = File.createTempFile("temp_"
											+ posCode, "res", commandDir);
								}
								tempResult.delete();
								PrintWriter resultW = new PrintWriter(
										tempResult);
								setOwnerShip(this);
								StringBuilder data = new StringBuilder();
								try {
									posController.getCommodityOrder("X", data);
									resultW.print(data);
									resultW.flush();
									resultW.close();
									try {
										if (copyDir != null)
											sk.tallemex.utils.File.copyfile(tempResult, new File(
													copyDir,
													posCode
															+ "_"
															+ copyFileFormat
																	.format(new Date(
																			System.currentTimeMillis()))
															+ "." + reportCode));
									} catch (Exception e) {
										logger.log(Level.SEVERE,
												e.getMessage(), e);
									}
									if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else if (moveFile(tempResult, priFileName
											+ reportCode))
										status.add(new Status(0, "OK", command));
									else
										status.add(new Status(3, "File "
												+ priFileName + reportCode
												+ " exist", command));
								} catch (Exception e) {
									status.add(new Status(1,
											"Unspecified error", command));
									resultW.flush();
									resultW.close();
									logger.log(Level.SEVERE, e.getMessage(), e);
								}
								setOwnerShip(null);
							}
						} else {
							// An unknown keyword is recorded with code 3 and the text "Unknown
							// command", which makes the file's overall result 1.
							status.add(new Status(3, "Unknown command", command));
						}
					}
					row++;
					command = br.readLine();
				}
				br.close();

				// The .ERR layout starts with 1 if any status has a non-zero code, otherwise 0. It
				// then has two lines per status: the command text and "code;message". For ":PLU+:
				// a.csv" followed by ":FOO:" it reads 1, :PLU+: a.csv, 0;OK, :FOO:, 3;Unknown
				// command. A file with only control commands yields just 0.
				boolean error = false;
				for (int j = 0; j < status.size(); j++) {
					if (status.get(j).getErrCode() != 0) {
						error = true;
						break;
					}
				}
				if (error) {
					errorW.println(1);
				} else {
					errorW.println(0);
				}
				for (int j = 0; j < status.size(); j++) {
					errorW.println(status.get(j).getCommand());
					errorW.println(status.get(j).getErrCode() + ";"
							+ status.get(j).getErrString());
				}
				errorW.flush();
				errorW.close();
				} finally {
					// Closing again in finally covers exceptions thrown in the middle of the loop;
					// the normal path has already closed both streams.
					br.close();
					errorW.close();
				}

			}
			// Any old .ERR is deleted before the new status file is moved in, and the .pr$ working
			// copy is removed last. A finished command file therefore leaves only its .ERR and any
			// report files.
			File errFile = new File(errFileName);
			errFile.delete();
			sk.tallemex.utils.File.moveFile(tempError, errFile);
			temp.delete();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves a file to a path given as a string and returns the helper's success flag. The report
	 * branches turn that flag into status 0 or 3.
	 */
	private boolean moveFile(File tempFile, String destinationFileName) {
		return sk.tallemex.utils.File.moveFile(tempFile, new File(destinationFileName));
	}

	/**
	 * Checks that file, after resolving ., .. and links through canonical paths, lies inside dir.
	 * The separator is appended so that /data/price_list2/x isn't taken as inside
	 * /data/price_list. loadPriceList uses it to skip list names such as ../x.
	 */
	private static boolean isInDirectory(File dir, File file)
			throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Takes the cash controller (owner this) or releases it (owner null), retrying every 100 ms
	 * until the controller accepts. While acquiring, listeners first see WAITING and the
	 * controller gets the text "BackOffice connected"; on release the text is empty. Afterwards
	 * every listener gets CONNECTED or DISCONNECTED according to remoteServerConnected.
	 */
	private void setOwnerShip(Object owner) {
		String message = "BackOffice connected";

		if (owner != null) {
			for (SynchronizationListener listener : listeners.keySet()) {
				listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_WAITING);
			}
		} else {
			message = "";
		}
		while (!posController.setOwnership(this, owner, message)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		for (SynchronizationListener listener : listeners.keySet()) {
			if (remoteServerConnected) {
				listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
			} else {
				listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
			}
		}
		// With no server link, the synchronized indicator is cleared after every ownership change.
		if (!remoteServerConnected) {
			synchronizedNow(false);
		}
	}

	/**
	 * The file exchange sends no blocked amounts. false is the same "nothing processed" answer
	 * that synchroParagonToServer gives for an empty queue.
	 */
	@Override
	protected boolean synchroBlockedCommodityAmountToServer() {
		return false;
	}

	/**
	 * Reservations aren't sent by this variant, so it always reports that nothing was processed.
	 */
	@Override
	protected boolean synchroReservationToServer() {
		return false;
	}

	/**
	 * Bookings aren't sent by this variant, so it always reports that nothing was processed.
	 */
	@Override
	protected boolean synchroBookingToServer() {
		return false;
	}

	/**
	 * Takes the first queued paragon for this till and posts its items to the PLU, assortment and
	 * category reports for 40 and 41. It builds a per-line summary for the synchronizer, then
	 * deletes the queue rows, all in one local transaction. Returns true if a row was found, which
	 * makes the run loop come back after 1 ms. On SQLException the transaction is rolled back and
	 * the connections are closed.
	 */
	@Override
	public boolean synchroParagonToServer() {
		boolean state = false;
		java.sql.Statement localStmt = null;
		java.sql.Statement reportStmt = null;
		try {
			localStmt = createLocalStatement();
			// A second statement is used for the report writes and the deletes, because running
			// another statement on localStmt would close the result set being iterated.
			reportStmt = createLocalStatement();
			ResultSet rs;
			Long sId;
			Long bId;

			// One transaction spans the report postings and the queue deletes, so they are
			// committed or rolled back together.
			localConnection.transactionBegin(localStmt);
			String sql;
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			// Databases differ on where a row limit goes: some want it right after SELECT, others
			// at the end. isLimitExpressionAtEnd picks the place, and setMaxRows caps the rows as
			// well.
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
			sb.append(" * FROM synchronization.paragon b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id="
					+ posSetup.getId() + " ");
			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));

			sql = sb.toString();
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			rs = new ResultSet(localStmt.executeQuery(sql));
			// Resets to 0, which means no cap, so later queries on this statement aren't cut to
			// one row.
			localStmt.setMaxRows(0);
			synchronizedNow(false);
			while (rs.next()) {
				state = true;
				synchronizedNow(true);
				sId = rs.getLong("synchronization_id");
				bId = rs.getLong("paragon_id");

				Bill b = new Bill(bId);
				// A bill for which isNew() is true gets no report, but its queue rows are still
				// deleted below, so it does not hold up the paragons queued after it.
				if (!b.isNew()) {
				String customerCode = b.getCustomer().getCode();
				// Bills without a customer code use an empty code, so their lines still group
				// under a stable key.
				if (customerCode == null)
					customerCode = "";
				// Summary map with one entry per customer, commodity code, warehouse and batch.
				// Each entry collects the amount, the price with VAT, the item discount and its
				// share of subtotal discounts.
				Map<Integer, ParagonPluReportItem> pluReport = new HashMap<Integer, ParagonPluReportItem>();
				for (int i = 0; i < b.getItemCount(); i++) {

					BillItem item = b.getAt(i);
					if (item instanceof BillCommodityItem) {
						BillCommodityItem cItem = (BillCommodityItem) item;

						// Every commodity item is posted to both 40 and 41 for the PLU, assortment
						// and category reports through the second statement.
						cItem.registerToPluReport(40, reportStmt);
						cItem.registerToPluReport(41, reportStmt);
						cItem.registerToAssortmentReport(40, reportStmt);
						cItem.registerToAssortmentReport(41, reportStmt);
						cItem.registerToCategoryReport(40, reportStmt);
						cItem.registerToCategoryReport(41, reportStmt);

						// The key is the hash of the four fields joined with ||. For customer ""
						// and commodity 123 in warehouse W1 with batch * it is
						// ("||123||W1||*").hashCode(). Repeated lines of the same commodity add up
						// in one entry.
						Integer itemId = (customerCode + "||"
								+ cItem.getCommodity().getCommodityCode()
								+ "||" + cItem.getCommodity().getWarehouseCode()
								+ "||" + cItem.getCommodity().getCommodityBatch())
								.hashCode();

						ParagonPluReportItem pluReportItem;
						if (pluReport.containsKey(itemId)) {
							pluReportItem = pluReport.get(itemId);
						} else {
							pluReportItem = new ParagonPluReportItem(
									customerCode,
									cItem.getCommodity().getCommodityCode(),
									cItem.getItemName(),
									cItem.getCommodity().getWarehouseCode(),
									cItem.getCommodity().getCommodityBatch(),
									cItem.getCommodity().getCommodity()
											.getUnit(),
									cItem.getCommodity().getVat());
							pluReport.put(itemId, pluReportItem);
						}
						// Amounts and prices accumulate, so two lines of 2 and 3 pieces give one
						// entry of 5 with the two prices summed.
						pluReportItem.setAmount(pluReportItem.getAmount().add(
								cItem.getRealAmount()));
						pluReportItem.setPrice(pluReportItem.getPrice().add(
								cItem.getRealTotalPriceWithVat(7)));
					} else if (item instanceof BillDiscountItem) {
						// A discount applies to the nearest earlier commodity item or subtotal,
						// found by searching backwards from the discount. Whichever comes first
						// wins, and the search stops there. A discount with neither before it is
						// posted nowhere.
						BillDiscountItem dItem = (BillDiscountItem) item;
						// find parent commodity or subtotal
						for (int k = i - 1; k >= 0; k--) {
							BillItem parentItem = b.getAt(k);
							if (parentItem instanceof BillCommodityItem) {
								System.out.println("Discount: "
										+ dItem.getRealTotalPriceWithVat(7));
								// Item discounts go to the same six report slots as the parent's
								// sales, using getRealTotalPriceWithVat(7). They are then added to
								// the itemDiscount of the parent's summary entry.
								parentItem
										.registerItemDiscountToPluReport(
												40,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								parentItem
										.registerItemDiscountToPluReport(
												41,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								parentItem
										.registerItemDiscountToAssortmentReport(
												40,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								parentItem
										.registerItemDiscountToAssortmentReport(
												41,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								parentItem
										.registerItemDiscountToCategoryReport(
												40,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								parentItem
										.registerItemDiscountToCategoryReport(
												41,
												reportStmt,
												dItem.getRealTotalPriceWithVat(7));
								BillCommodityItem cItem = (BillCommodityItem) parentItem;
								Integer itemId = (customerCode
										+ "||"
										+ cItem.getCommodity()
												.getCommodityCode()
										+ "||"
										+ cItem.getCommodity()
												.getWarehouseCode()
										+ "||" + cItem.getCommodity()
										.getCommodityBatch()).hashCode();

								ParagonPluReportItem pluReportItem;
								if (pluReport.containsKey(itemId)) {
									pluReportItem = pluReport.get(itemId);
								} else {
									pluReportItem = new ParagonPluReportItem(
											customerCode,
											cItem.getCommodity()
													.getCommodityCode(),
											cItem.getItemName(),
											cItem.getCommodity()
													.getWarehouseCode(),
											cItem.getCommodity()
													.getCommodityBatch(),
											cItem.getCommodity().getCommodity()
													.getUnit(),
											cItem.getCommodity().getVat());
									pluReport.put(itemId, pluReportItem);
								}
								pluReportItem.setItemDiscount(pluReportItem
										.getItemDiscount().add(
												dItem.getRealTotalPriceWithVat(7)));
								break;
							} else if (parentItem instanceof BillSubTotalItem) {
								// A subtotal discount is spread over the commodity items at
								// positions 0 to i-2, in proportion to their price with VAT, taken
								// here with argument 1. Each share is rounded to two decimals and
								// capped so the running total never passes the discount. The last
								// commodity item takes the remainder, so the shares always add up
								// exactly to the discount.
								Number stDiscount = dItem
										.getRealTotalPriceWithVat(1);
								Number itemSum = Number.ZERO;
								int lastCommodityItem = 0;
								for (int j = 0; j < i - 1; j++) {
									BillItem x = b.getAt(j);
									if (x instanceof BillCommodityItem) {
										itemSum = itemSum
												.add(((BillCommodityItem) x)
														.getRealTotalPriceWithVat(1));
										lastCommodityItem = j;
									}
								}
								Number usedSum = Number.ZERO;
								Number ratio = Number.ONE;
								// With a zero item sum the ratio stays 1, which avoids dividing by
								// zero.
								if (itemSum.compareTo(Number.ZERO) != 0)
									ratio = stDiscount.divide(itemSum);

								for (int j = 0; j < i - 1; j++) {
									BillItem x = b.getAt(j);
									if (x instanceof BillCommodityItem) {
										BillCommodityItem cItem = (BillCommodityItem) x;

										Number d;
										// Worked example: a discount of -3.00 over items of 10.00,
										// 20.00 and 30.00, which sum to 60. The ratio is -0.05, so
										// the first two items get -0.50 and -1.00. The last item
										// gets -3.00 - (-1.50) = -1.50.
										if (j == lastCommodityItem) {
											d = stDiscount.subtract(usedSum);
										} else {
											d = cItem
													.getRealTotalPriceWithVat(1)
													.multiply(ratio);
											// The caps cover both signs. A positive discount stops
											// the running sum from rising above it, and a negative
											// one stops it from falling below it.
											if (stDiscount.compareTo(Number.ZERO) > 0
													&& d.add(usedSum)
															.compareTo(
																	stDiscount) > 0)
												d = stDiscount.subtract(usedSum);
											if (stDiscount.compareTo(Number.ZERO) < 0
													&& d.add(usedSum)
															.compareTo(
																	stDiscount) < 0)
												d = stDiscount.subtract(usedSum);
											d = d.round(2);
										}
										usedSum = usedSum.add(d);

										cItem.registerSubtotalDiscountToPluReport(
												40, reportStmt, d);
										cItem.registerSubtotalDiscountToPluReport(
												41, reportStmt, d);
										cItem.registerSubtotalDiscountToAssortmentReport(
												40, reportStmt, d);
										cItem.registerSubtotalDiscountToAssortmentReport(
												41, reportStmt, d);
										cItem.registerSubtotalDiscountToCategoryReport(
												40, reportStmt, d);
										cItem.registerSubtotalDiscountToCategoryReport(
												41, reportStmt, d);
										Integer itemId = (customerCode
												+ "||"
												+ cItem.getCommodity()
														.getCommodityCode()
												+ "||"
												+ cItem.getCommodity()
														.getWarehouseCode()
												+ "||" + cItem.getCommodity()
												.getCommodityBatch())
												.hashCode();

										ParagonPluReportItem pluReportItem;
										if (pluReport.containsKey(itemId)) {
											pluReportItem = pluReport
													.get(itemId);
										} else {
											pluReportItem = new ParagonPluReportItem(
													customerCode, cItem
															.getCommodity()
															.getCommodityCode(),
													cItem.getItemName(),
													cItem.getCommodity()
															.getWarehouseCode(),
													cItem.getCommodity()
															.getCommodityBatch(),
													cItem.getCommodity()
															.getCommodity()
															.getUnit(), cItem
															.getCommodity()
															.getVat());
											pluReport.put(itemId,
													pluReportItem);
										}
										pluReportItem
												.setSubtotalDiscount(pluReportItem
														.getSubtotalDiscount()
														.add(d));
									}
								}
								break;
							}
						}
					}
				}
				// The synchronizer receives the bill and its summary map after all items are
				// folded in. This happens inside the local transaction, before the queue rows are
				// deleted.
				synchronizer.generParagonPluReport(b,
						pluReport);
				}
				// Both the paragon row and its synchronization record are removed, so the next
				// query returns the following bill for this till.
				sql = "DELETE FROM synchronization.paragon WHERE synchronization_id="
						+ sId;
				reportStmt.execute(sql);

				sql = "DELETE FROM synchronization.synchronization WHERE id="
						+ sId;
				reportStmt.execute(sql);

			}
			rs.close();
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			reportStmt.close();
		} catch (SQLException e) {
			synchronizationSqlError(e, localStmt, null);
		}
		return state;
	}

	@Override
	protected boolean synchroPosStateToServer() {
		return false;
	}

	@Override
	protected boolean synchroCommodityFromServer() {
		return false;
	}

	/**
	 * Imports commodities, their categories and sortiment menus for this till from one Cp1250
	 * file, in one local transaction. Rows are first collected into maps; existing records are
	 * then updated and unknown ones created. Finally unused menus are pruned and the file is moved
	 * to plu_journal. A progress marker <name><n> beside the command file is renamed as the work
	 * advances. Returns true if any existing record was matched.
	 */
	private boolean loadPlu(File importDir, String filename,
			String progressFileName) {
		try {
			setOwnerShip(this);

			System.out.println("LoadPlu start: "
					+ new Date(System.currentTimeMillis()));
			boolean state = false;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Statement localStmt = null;

			int progress = 0;
			// The progress marker starts as <name>0, for example /cmd/007ab.0. A failure to create
			// it is ignored.
			File progressFile = new File(progressFileName + progress);
			try {
				progressFile.createNewFile();
			} catch (IOException e1) {
			}

			Map<String, String[]> commoditiesData = new HashMap<String, String[]>();
			Map<String, String[]> menusData = new HashMap<String, String[]>();
			Map<String, String[]> categoriesData = new HashMap<String, String[]>();
			Map<String, String[]> newCommoditiesData = new HashMap<String, String[]>();
			Map<String, String[]> newMenusData = new HashMap<String, String[]>();
			Map<String, String[]> newCategoriesData = new HashMap<String, String[]>();
			Map<String, CommodityMenu> menus = new HashMap<String, CommodityMenu>();
			Map<String, CommodityCategory> categories = new HashMap<String, CommodityCategory>();
			try {
				localStmt = createLocalStatement();
				localConnection.transactionBegin(localStmt);
				File file = new File(importDir, filename);
				if (file.exists() && file.isFile()) {
					BufferedReader bReader = null;
					try {
						FileInputStream fi = new FileInputStream(file);
						InputStreamReader ir = new InputStreamReader(fi,
								"Cp1250");
						bReader = new BufferedReader(ir);
						String line = bReader.readLine();
						while (line != null) {
							// Padding with empty fields and a closing @@@ keeps trailing empty
							// columns, which split would otherwise drop. "91;A;;" therefore splits
							// into A followed by empty strings up to @@@. A line still too short
							// for a column read below throws ArrayIndexOutOfBoundsException, and
							// the RuntimeException handler rolls back the whole import.
							if (line.startsWith(RECORD_COMMODITY + ";")) {
								String data[] = (line
										.substring((RECORD_COMMODITY + ";")
												.length()) + ";;;;;;;;;;;@@@")
										.split(";");
								// Both maps keep the last row per key. A PLU listed twice uses its
								// later line, and a category's attributes come from the last
								// commodity row that names it.
								commoditiesData.put(data[IMPORT_COMMODITY_PLU],
										data);
								categoriesData.put(data[IMPORT_CATEGORY_CODE],
										data);
							} else if (line.startsWith(RECORD_SORTIMENT + ";")) {
								String data[] = (line
										.substring((RECORD_SORTIMENT + ";")
												.length()) + ";;;;;;;;;;;@@@")
										.split(";");
								menusData.put(
										data[IMPORT_COMMODITY_MENU_CODE], data);
							}
							line = bReader.readLine();
						}
						bReader.close();
					} catch (IOException e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
						throw new SQLException(e);
					} finally {
						if (bReader != null) {
							try {
								bReader.close();
							} catch (IOException e) {
							}
						}
					}
				}
				// dataSize is the number of distinct PLUs, the base for the progress percentage.
				int dataSize = commoditiesData.size();
				int processed = 0;
				String ext = "0";
				String oldExt = "0";

				System.out.println("LoadPlu sortiment: "
						+ new Date(System.currentTimeMillis()));
				progress++;
				if (progress > 999) {
					progress = 0;
				}

				if (menusData.size() > 0) {
					synchronizedNow(false);
					ResultSet rs;
					for (String menuCode : menusData.keySet()) {
						// Single quotes are doubled so the code can sit inside the SQL string
						// literal. The lookup is limited to this till's pos_id.
						String sql = "SELECT id FROM user_codes.commodity_menu WHERE pos_id="
								+ posSetup.getId()
								+ " AND menu_code='"
								+ menuCode.replace("'", "''") + "'";

						rs = new ResultSet(localStmt.executeQuery(sql));
						if (rs.next()) {
							state = true;
							synchronizedNow(true);

							Long id = rs.getLong("id");
							CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(localStmt,
									id);

							// Existing menus keep their id and only get the new name from the
							// file.
							menu.setName(menusData.get(menu.getMenuCode())[IMPORT_COMMODITY_MENU_NAME]);

							sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);
							menus.put(menu.getMenuCode(), menu);
						} else {
							newMenusData.put(menuCode, menusData.get(menuCode));
						}
						rs.close();

						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}
					// Only the codes not found in the database remain. They are created below,
					// with both name and menu name set from the file.
					menusData = newMenusData;
					for (String menuCode : menusData.keySet()) {
						CommodityMenu menu = new CommodityMenu();
						menu.setPosId(posSetup.getId());
						menu.setMenuCode(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_CODE]);

						menu.setName(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_NAME]);
						menu.setMenuName(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_NAME]);
						sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);

						menus.put(menu.getMenuCode(), menu);

						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}

					// Parent links come from the code itself: dropping its last two characters
					// gives the parent, so 0102 goes under 01 and 010203 under 0102. Codes of two
					// characters or fewer are top level. When the parent isn't in this import, the
					// link is left as it was.
					for (String menuCode : menus.keySet()) {
						if (menuCode.length() > 2) {
							String parentMenuCode = menuCode.substring(0,
									menuCode.length() - 2);
							if (menus.containsKey(parentMenuCode)) {
								CommodityMenu menu = menus.get(menuCode);
								menu.setParentId(menus.get(parentMenuCode)
										.getId());
								sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);
							}
						}

						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}
				}
				System.out.println("LoadPlu commodity: "
						+ new Date(System.currentTimeMillis()));
				if (categoriesData.size() > 0 || commoditiesData.size() > 0) {
					ResultSet rs;

					// Categories follow the same update-then-create order as menus. They have to
					// be saved before the commodities, which look up the category id by code.
					for (String categoryCode : categoriesData.keySet()) {
						String sql = "SELECT id FROM user_codes.commodity_category WHERE pos_id="
								+ posSetup.getId()
								+ " AND code='"
								+ categoryCode.replace("'", "''") + "'";
						rs = new ResultSet(localStmt.executeQuery(sql));
						if (rs.next()) {
							state = true;
							synchronizedNow(true);

							Long id = rs.getLong("id");
							CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory
									.open(localStmt, id);
							String data[] = categoriesData.get(category
									.getCode());
							category.setPosId(posSetup.getId());
							category.setCode(data[IMPORT_CATEGORY_CODE]);
							category.setName(data[IMPORT_CATEGORY_NAME]);
							category.setActionPack(false);
							category.setReturnableContainer(false);
							// Existing categories get ticket-restaurant true, while new ones
							// created below get false.
							category.setTicketRestaurant(true);
							category.setUseSerialNumber(false);
							try {
								// VAT accepts a decimal comma, so "20,00" becomes 20.00. An
								// unparsable value is stored as zero instead of failing the
								// import.
								category.setVat(new Number(
										data[IMPORT_CATEGORY_VAT].trim()
												.replace(',', '.')));
							} catch (NumberFormatException e) {
								category.setVat(Number.ZERO);
							}
							// Flag columns are true only for "1" or "A"; any other text, including
							// blank, gives false.
							if (data[IMPORT_CATEGORY_CONTAINER].equals("1")
									|| data[IMPORT_CATEGORY_CONTAINER]
											.equals("A")) {
								category.setReturnableContainer(true);
							} else {
								category.setReturnableContainer(false);
							}

							if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
									.equals("1")
									|| data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
											.equals("A")) {
								category.setUseSerialNumber(true);
							} else {
								category.setUseSerialNumber(false);
							}

							if (data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON]
									.equals("1")
									|| data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON]
											.equals("A")) {
								category.setSaleOnOpenParagon(true);
							} else {
								category.setSaleOnOpenParagon(false);
							}

							if (data[IMPORT_CATEGORY_REAL_AMOUNT].equals("1")
									|| data[IMPORT_CATEGORY_REAL_AMOUNT]
											.equals("A")) {
								category.setRealAmountSale(true);
							} else {
								category.setRealAmountSale(false);
							}

							if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
									.equals("1")
									|| data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
											.equals("A")) {
								category.setWeightedCommodity(true);
							} else {
								category.setWeightedCommodity(false);
							}

							if (data[IMPORT_CATEGORY_OPEN_PRICE].equals("1")
									|| data[IMPORT_CATEGORY_OPEN_PRICE]
											.equals("A")) {
								category.setOpenSellingPrice(true);
							} else {
								category.setOpenSellingPrice(false);
							}

							sk.tallemex.pos.data.db.controller.CommodityCategory
									.save(localStmt, category);
							categories.put(category.getCode(), category);
						} else {
							newCategoriesData.put(categoryCode,
									categoriesData.get(categoryCode));
						}
						rs.close();

						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}
					categoriesData = newCategoriesData;
					for (String code : categoriesData.keySet()) {
						CommodityCategory category = new CommodityCategory();
						String data[] = categoriesData.get(code);
						category.setPosId(posSetup.getId());
						category.setCode(data[IMPORT_CATEGORY_CODE]);
						category.setName(data[IMPORT_CATEGORY_NAME]);
						category.setActionPack(false);
						category.setReturnableContainer(false);
						category.setTicketRestaurant(false);
						category.setUseSerialNumber(false);
						try {
							category.setVat(new Number(
									data[IMPORT_CATEGORY_VAT].trim().replace(
											',', '.')));
						} catch (NumberFormatException e) {
							category.setVat(Number.ZERO);
						}
						if (data[IMPORT_CATEGORY_CONTAINER].equals("1")
								|| data[IMPORT_CATEGORY_CONTAINER].equals("A")) {
							category.setReturnableContainer(true);
						} else {
							category.setReturnableContainer(false);
						}

						if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
								.equals("1")
								|| data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
										.equals("A")) {
							category.setUseSerialNumber(true);
						} else {
							category.setUseSerialNumber(false);
						}

						if (data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON]
								.equals("1")
								|| data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON]
										.equals("A")) {
							category.setSaleOnOpenParagon(true);
						} else {
							category.setSaleOnOpenParagon(false);
						}

						if (data[IMPORT_CATEGORY_REAL_AMOUNT].equals("1")
								|| data[IMPORT_CATEGORY_REAL_AMOUNT]
										.equals("A")) {
							category.setRealAmountSale(true);
						} else {
							category.setRealAmountSale(false);
						}

						if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
								.equals("1")
								|| data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
										.equals("A")) {
							category.setWeightedCommodity(true);
						} else {
							category.setWeightedCommodity(false);
						}

						if (data[IMPORT_CATEGORY_OPEN_PRICE].equals("1")
								|| data[IMPORT_CATEGORY_OPEN_PRICE].equals("A")) {
							category.setOpenSellingPrice(true);
						} else {
							category.setOpenSellingPrice(false);
						}

						sk.tallemex.pos.data.db.controller.CommodityCategory
								.save(localStmt, category);
						categories.put(category.getCode(), category);
						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}
					categoriesData.clear();

					synchronizedNow(false);
					// Existing commodities are updated in place, and new ones are collected for
					// the second loop. Each commodity is tied to a category saved above, to a menu
					// from this import if its sortiment code matches one, and to stock rows for
					// each warehouse.
					for (String commodityCode : commoditiesData.keySet()) {
						String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id="
								+ posSetup.getId()
								+ " AND commodity_code='"
								+ commodityCode.replace("'", "''") + "'";
						rs = new ResultSet(
								localStmt.executeQuery(sql));
						if (rs.next()) {
							state = true;
							synchronizedNow(true);
							Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(localStmt,
									commodityCode);
							commodity.isNew();
							String data[] = commoditiesData.get(commodity
									.getCommodityCode());
							// This lookup always finds a category. Every commodity row registered
							// its category code when the file was read, and every such code was
							// saved into categories above.
							commodity
									.setCategoryId(categories
											.get(data[IMPORT_CATEGORY_CODE])
											.getId());
							commodity.setActionPack(false);
							commodity.setCommodityCode(data[IMPORT_COMMODITY_PLU]);
							if (data[IMPORT_CONTAINER_CODE].trim().equals("")) {
								commodity.setContainerCode(null);
							} else {
								commodity
										.setContainerCode(data[IMPORT_CONTAINER_CODE]);
							}

							// The full name is name 1, a space and name 2, cut to 40 characters.
							// For existing commodities the short name replaces the menu name only
							// when it isn't blank; new commodities fall back to name 1.
							String name = data[IMPORT_COMMODITY_NAME_1] + " "
									+ data[IMPORT_COMMODITY_NAME_2];
							if (name.length() > 40) {
								name = name.substring(0, 40);
							}
							commodity.setCommodityName(name);
							name = data[IMPORT_COMMODITY_SHORT_NAME];
							if (!name.trim().equals("")) {
								commodity.setMenuName(name);
							}
							commodity.setReturnableContainer(false);
							commodity.setTicketRestaurant(false);
							if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
									.equals("1")
									|| data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
											.equals("A")) {
								commodity.setUseSerialNumber(true);
							} else {
								commodity.setUseSerialNumber(false);
							}

							Number vat;
							try {
								vat = new Number(data[IMPORT_CATEGORY_VAT]
										.trim().replace(',', '.'));
							} catch (NumberFormatException e) {
								vat = Number.ZERO;
							}
							commodity.setVat(vat);
							if (data[IMPORT_CATEGORY_CONTAINER].equals("1")
									|| data[IMPORT_CATEGORY_CONTAINER]
											.equals("A")) {
								commodity.setReturnableContainer(true);
							} else {
								commodity.setReturnableContainer(false);
							}

							if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
									.equals("1")
									|| data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
											.equals("A")) {
								commodity.setWeightedCommodity(true);
							} else {
								commodity.setWeightedCommodity(false);
							}

							commodity.setMainPlu(true);
							commodity.setMaxDiscount(Number.HUNDRED);
							CommodityMenu menu = menus
									.get(data[IMPORT_COMMODITY_SORTIMENT_ID]);
							if (menu == null) {
								commodity.setMenuId(null);
							} else {
								commodity.setMenuId(menu.getId());
							}
							commodity.setPosId(posSetup.getId());

							int priceLevelWithoutVat;
							int priceLevelWithVat;

							// Price levels 1–5 pick the matching columns. Any other value, or the
							// option being off, uses level 1.
							if (useLoadPriceLevel) {
								switch (loadPriceLevel) {

								case 1:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
									break;
								case 2:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_2;
									break;
								case 3:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_3;
									break;
								case 4:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_4;
									break;
								case 5:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_5;
									break;
								default:
									priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
									priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;

								}
							} else {
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
							}

							Number price;
							try {
								price = new Number(
										data[priceLevelWithoutVat].trim()
												.replace(',', '.'));
							} catch (NumberFormatException e) {
								price = Number.ZERO;
							}
							commodity.setSellingPriceWithoutVat(price);

							try {
								price = new Number(data[priceLevelWithVat]
										.trim().replace(',', '.'));
							} catch (NumberFormatException e) {
								price = Number.ZERO;
							}
							commodity.setSellingPriceWithVat(price);
							commodity
									.setUnit(data[IMPORT_COMMODITY_UNIT]);

							if (data[IMPORT_CAPACITY_UNIT].trim().equals("")) {
								commodity.setCapacityUnit(null);
							} else {
								commodity
										.setCapacityUnit(data[IMPORT_CAPACITY_UNIT]);
							}
							// Capacity size isn't trimmed before parsing. A blank or bad value
							// stores null rather than zero.
							try {
								Number n = new Number(
										data[IMPORT_CAPACITY_SIZE].replace(",",
												"."));
								commodity.setCapacitySize(n);
							} catch (NumberFormatException e) {
								commodity.setCapacitySize(null);
							}

							commodity.setLastChanged(now);
							sk.tallemex.pos.data.db.controller.Commodity.save(localStmt,
									commodity);

							// A non-blank EAN is first deleted for this till and then added for
							// this commodity, so an EAN ends up on the commodity that lists it
							// last.
							if (!data[IMPORT_COMMODITY_EAN].trim().equals("")) {
								CommodityEan.deleteEan(localStmt,
										posSetup.getId(),
										data[IMPORT_COMMODITY_EAN]);

								sk.tallemex.pos.data.dao.CommodityEan ean = new sk.tallemex.pos.data.dao.CommodityEan();
								ean.setCommodityCode(commodity
										.getCommodityCode());
								ean.setEan(data[IMPORT_COMMODITY_EAN]);
								ean.setPackageLevel(null);
								ean.setPosId(posSetup.getId());
								CommodityEan.addEanInformation(
										localStmt, ean);

							}
							processed++;
							// Progress is kept in hundredths of a percent and checked every tenth
							// record. 250 of 1000 PLUs gives x = 2500 and status 25.00, and the
							// marker is renamed to <name>2500. The marker is renamed only when
							// that value changes.
							if (processed % 10 == 0) {
								int x = (int) (((float) processed / (float) dataSize) * 10000);
								setStatus((float) x / 100);
								ext = "" + x;
							}
							if (!ext.equals(oldExt)) {
								File xProgressFile = new File(progressFileName
										+ ext);
								progressFile.renameTo(xProgressFile);
								progressFile = xProgressFile;
								oldExt = ext;
							}

							// Each configured warehouse gets a stock row for batch "*". The
							// existing row is opened, or a new one is built if none is complete.
							for (int i = 0; i < stores.size(); i++) {
								Warehouse w = stores.get(i);

								CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount
										.open(localStmt,
												commodity.getCommodityCode(),
												w.getWarehouseCode(), "*");
								if (amount == null
										|| amount.getCommodityCode() == null
										|| amount.getWarehouseCode() == null
										|| amount.getCommodityBatch() == null) {
									amount = new CommodityAmount();
									amount.setCommodityCode(commodity
											.getCommodityCode());
									amount.setWarehouseCode(w.getWarehouseCode());
									amount.setCommodityBatch("*");
								}

								// With the global ignore option, stock is set to zero. Otherwise
								// column 27 is parsed as it stands, without the comma replacement
								// used for prices.
								if (ERPSingleton.getConfig()
										.isIgnoreWithCommodityAmount()) {
									amount.setAmount(Number.ZERO);
								} else {
									try {
										Number stockAmount = new Number(data[IMPORT_AMOUNT_ON_STOCK]);
										amount.setAmount(stockAmount);
									} catch (NumberFormatException e) {
										amount.setAmount(Number.ZERO);
									}
								}

								// In level mode only the chosen level is stored as the base price,
								// and all other levels are zeroed. Otherwise levels 1 to 5 go into
								// the base field and fields 1 to 4.
								if (useLoadPriceLevel) {
									switch (loadPriceLevel) {

									case 1:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);

										break;
									case 2:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]);
										break;
									case 3:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]);
										break;
									case 4:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]);
										break;
									case 5:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]);
										break;
									default:
										setSellingPriceForLevel(
												amount,
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1],
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);

									}
								} else {
									try {
										amount.setSellingPriceWithoutVat(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithoutVat(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithoutVat1(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithoutVat1(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithoutVat2(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithoutVat2(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithoutVat3(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithoutVat3(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithoutVat4(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithoutVat4(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithVat(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithVat(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithVat1(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithVat1(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithVat2(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithVat2(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithVat3(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithVat3(Number.ZERO);
									}
									try {
										amount.setSellingPriceWithVat4(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]
														.trim().replace(',', '.')));
									} catch (NumberFormatException e) {
										amount.setSellingPriceWithVat4(Number.ZERO);
									}
								}
								// The stock price is reset to zero on every import.
								amount.setStockPrice(Number.ZERO);
								amount.save(localStmt);
							}

						} else {
							newCommoditiesData.put(commodityCode,
									commoditiesData.get(commodityCode));
						}
						rs.close();

						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}

					System.out.println("LoadPlu commodity (7): "
							+ new Date(System.currentTimeMillis()));

					// The second loop creates the commodities not found above. Apart from the
					// menu-name fallback and the zeroed stock and blocked amounts, every field
					// comes from the same columns as in the update loop.
					commoditiesData = newCommoditiesData;
					for (String code : commoditiesData.keySet()) {

						Commodity commodity = new Commodity();
						String data[] = commoditiesData.get(code);
						commodity
								.setCategoryId(categories
										.get(data[IMPORT_CATEGORY_CODE])
										.getId());
						commodity.setActionPack(false);
						commodity.setCommodityCode(data[IMPORT_COMMODITY_PLU]);
						if (data[IMPORT_CONTAINER_CODE].trim().equals("")) {
							commodity.setContainerCode(null);
						} else {
							commodity
									.setContainerCode(data[IMPORT_CONTAINER_CODE]);
						}

						String name = data[IMPORT_COMMODITY_NAME_1] + " "
								+ data[IMPORT_COMMODITY_NAME_2];
						if (name.length() > 40) {
							name = name.substring(0, 40);
						}
						commodity.setCommodityName(name);

						if (data[IMPORT_COMMODITY_SHORT_NAME].trim()
								.equals("")) {
							commodity.setMenuName(data[IMPORT_COMMODITY_NAME_1]);
						} else {
							commodity
									.setMenuName(data[IMPORT_COMMODITY_SHORT_NAME]);
						}
						commodity.setReturnableContainer(false);
						commodity.setTicketRestaurant(false);
						if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("1")
								|| data[IMPORT_CATEGORY_USE_SERIAL_NUMBER]
										.equals("A")) {
							commodity.setUseSerialNumber(true);
						} else {
							commodity.setUseSerialNumber(false);
						}

						try {
							commodity.setVat(new Number(
									data[IMPORT_CATEGORY_VAT].trim().replace(
											',', '.')));
						} catch (NumberFormatException e) {
							commodity.setVat(Number.ZERO);
						}
						if (data[IMPORT_CATEGORY_CONTAINER].equals("1")
								|| data[IMPORT_CATEGORY_CONTAINER].equals("A")) {
							commodity.setReturnableContainer(true);
						} else {
							commodity.setReturnableContainer(false);
						}

						if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
								.equals("1")
								|| data[IMPORT_CATEGORY_WEIGHTED_COMMODITY]
										.equals("A")) {
							commodity.setWeightedCommodity(true);
						} else {
							commodity.setWeightedCommodity(false);
						}

						commodity.setMainPlu(true);
						commodity.setMaxDiscount(Number.HUNDRED);
						if (menus.get(data[IMPORT_COMMODITY_SORTIMENT_ID]) == null) {
							commodity.setMenuId(null);
						} else {
							commodity.setMenuId(menus
									.get(data[IMPORT_COMMODITY_SORTIMENT_ID])
									.getId());
						}
						commodity.setPosId(posSetup.getId());

						int priceLevelWithoutVat;
						int priceLevelWithVat;

						if (useLoadPriceLevel) {
							switch (loadPriceLevel) {

							case 1:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
								break;
							case 2:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_2;
								break;
							case 3:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_3;
								break;
							case 4:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_4;
								break;
							case 5:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_5;
								break;
							default:
								priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
								priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;

							}
						} else {
							priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
							priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
						}

						try {
							commodity
									.setSellingPriceWithoutVat(new Number(data[priceLevelWithoutVat].trim()
											.replace(',', '.')));
						} catch (NumberFormatException e) {
							commodity.setSellingPriceWithoutVat(Number.ZERO);
						}
						try {
							commodity.setSellingPriceWithVat(new Number(
									data[priceLevelWithVat].trim().replace(',',
											'.')));
						} catch (NumberFormatException e) {
							commodity.setSellingPriceWithVat(Number.ZERO);
						}
						commodity.setUnit(data[IMPORT_COMMODITY_UNIT]);

						if (data[IMPORT_CAPACITY_UNIT].trim().equals("")) {
							commodity.setCapacityUnit(null);
						} else {
							commodity.setCapacityUnit(data[IMPORT_CAPACITY_UNIT]);
						}
						try {
							Number n = new Number(data[IMPORT_CAPACITY_SIZE]
									.replace(",", "."));
							commodity.setCapacitySize(n);
						} catch (NumberFormatException e) {
							commodity.setCapacitySize(null);
						}

						commodity.setLastChanged(now);
						sk.tallemex.pos.data.db.controller.Commodity.save(localStmt,
								commodity);

						if (!data[IMPORT_COMMODITY_EAN].trim().equals("")) {
							CommodityEan.deleteEan(localStmt,
									posSetup.getId(),
									data[IMPORT_COMMODITY_EAN]);

							sk.tallemex.pos.data.dao.CommodityEan ean = new sk.tallemex.pos.data.dao.CommodityEan();
							ean.setCommodityCode(commodity.getCommodityCode());
							ean.setEan(data[IMPORT_COMMODITY_EAN]);
							ean.setPackageLevel(null);
							ean.setPosId(posSetup.getId());
							CommodityEan.addEanInformation(
									localStmt, ean);

						}

						processed++;
						if (processed % 10 == 0) {
							int x = (int) (((float) processed / (float) dataSize) * 10000);
							setStatus((float) x / 100);
							ext = "" + x;
						}
						if (!ext.equals(oldExt)) {
							File xProgressFile = new File(progressFileName
									+ ext);
							progressFile.renameTo(xProgressFile);
							progressFile = xProgressFile;
							oldExt = ext;
						}

						for (int i = 0; i < stores.size(); i++) {
							Warehouse w = stores.get(i);
							CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount
									.open(localStmt, commodity.getCommodityCode(),
											w.getWarehouseCode(), "*");
							if (amount == null
									|| amount.getCommodityCode() == null
									|| amount.getWarehouseCode() == null
									|| amount.getCommodityBatch() == null) {
								amount = new CommodityAmount();
							}
							// These fields are set after the null check for both found and new
							// rows, so any existing stock row is overwritten with zero stock and
							// zero blocked amount.
							amount.setWarehouseCode(w.getWarehouseCode());
							amount.setCommodityBatch("*");
							amount.setCommodityCode(commodity.getCommodityCode());
							amount.setAmount(Number.ZERO);
							amount.setAmountBlocked(Number.ZERO);
							if (useLoadPriceLevel) {
								switch (loadPriceLevel) {

								case 1:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);

									break;
								case 2:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]);
									break;
								case 3:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]);
									break;
								case 4:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]);
									break;
								case 5:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]);
									break;
								default:
									setSellingPriceForLevel(
											amount,
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1],
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);

								}
							} else {
								try {
									amount.setSellingPriceWithoutVat(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithoutVat(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithoutVat1(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithoutVat1(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithoutVat2(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithoutVat2(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithoutVat3(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithoutVat3(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithoutVat4(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithoutVat4(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithVat(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithVat(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithVat1(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithVat1(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithVat2(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithVat2(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithVat3(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithVat3(Number.ZERO);
								}
								try {
									amount.setSellingPriceWithVat4(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]
													.trim().replace(',', '.')));
								} catch (NumberFormatException e) {
									amount.setSellingPriceWithVat4(Number.ZERO);
								}
							}
							amount.setStockPrice(Number.ZERO);

							amount.save(localStmt);
						}
						progress++;
						if (progress > 999) {
							progress = 0;
						}
					}
					commoditiesData.clear();
					System.out.println("LoadPlu commodity (8): "
							+ new Date(System.currentTimeMillis()));
					progress++;
					if (progress > 999) {
						progress = 0;
					}
				}
				// Removes menus that no commodity uses and that are no menu's parent, across all
				// rows of the table. The delete repeats until a pass removes nothing, because
				// deleting a child can leave its parent unused. With only 01 and 0102 and no
				// commodities, the first pass deletes 0102 and the second deletes 01.
				String sql = "delete from user_codes.commodity_menu menu where menu.id not in (select commodity.menu_id from user_codes.commodity commodity) and menu.id not in (select menu1.parent_id from user_codes.commodity_menu menu1)";
				while (localStmt.executeUpdate(sql) > 0)
					;

				progressFile.delete();

				System.out.println("LoadPlu end: "
						+ new Date(System.currentTimeMillis()));

				// The journal name is the current time as yyyyMMddHHmmssSS, stored under
				// plu_journal in the working directory. If the move fails, the source file is
				// deleted instead.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
				String pluJournalName = sdf.format(new Date(System
						.currentTimeMillis()));
				File journalDir = new File("plu_journal");
				if (!journalDir.exists()) {
					journalDir.mkdirs();
				}
				File journalFile = new File(journalDir, pluJournalName + ".add");
				if (!sk.tallemex.utils.File.moveFile(file, journalFile)) {
					file.delete();
				}
				// The commit comes after the journal move. Listeners hear BATCH_LOAD only once the
				// commit has succeeded.
				localConnection.transactionCommit(localStmt);
				localStmt.close();

				for (SynchronizationListener listener : listeners.keySet()) {
					listener.commodityStateChanged(new SynchronizationEvent(
							this, SynchronizationEvent.BATCH_LOAD, null));
				}
			} catch (SQLException e) {
				// SQL and runtime errors both go through synchronizationSqlError, which rolls
				// back, closes the statement and drops the connections. Ownership is still
				// released below.
				synchronizationSqlError(e, localStmt, null);
			} catch (RuntimeException e) {
				synchronizationSqlError(new SQLException(e), localStmt, null);
			}
			setOwnerShip(null);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Splits the 111 records of one file into one file per list name under price_list in the
	 * working directory, keeping each line whole. No database work is done, and the result is
	 * always false. The first record seen for a name in this import deletes that list's old file,
	 * and later records append to it. A list missing from the import therefore keeps its previous
	 * file.
	 */
	private boolean loadPriceList(File importDir, String filename,
			String progressFileName) {
		setOwnerShip(this);

		System.out.println("LoadPriceList start: "
				+ new Date(System.currentTimeMillis()));
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch (IOException e1) {
		}

		File file = new File(importDir, filename);
		if (file.exists() && file.isFile()) {
			FileReader fReader = null;
			BufferedReader bReader = null;
			try {
				// The first pass only counts lines for the progress percentage; the file is then
				// opened again. FileReader reads with the platform default encoding.
				fReader = new FileReader(file);
				bReader = new BufferedReader(fReader);
				String line = bReader.readLine();
				long dataSize = 0;
				while (line != null) {
					dataSize++;
					line = bReader.readLine();
				}

				bReader.close();
				fReader = new FileReader(file);
				bReader = new BufferedReader(fReader);
				line = bReader.readLine();
				Set<String> priceListNames = new HashSet<String>();
				File priceListDir = new File("price_list");
				if (!priceListDir.exists())
					priceListDir.mkdirs();
				FileWriter fWriter = null;
				PrintWriter bWriter = null;
				String oldPriceListName = "";
				long processed = 0;
				while (line != null) {
					if (line.startsWith(RECORD_PRICE_LIST + ";")) {
						String data[] = (line
								.substring((RECORD_PRICE_LIST + ";").length()) + ";;;;;;;;;;;@@@")
								.split(";");
						String priceListName = data[IMPORT_PRICE_LIST_NAME].trim();
						// Blank names are skipped, and so are names that would resolve outside
						// price_list, such as ../x.
						if (priceListName == null || priceListName.equals("")) {
							line = bReader.readLine();
							continue;
						}
						File priceList = new File(priceListDir, priceListName);
						if (!isInDirectory(priceListDir, priceList)) {
							line = bReader.readLine();
							continue;
						}
						if (!priceListNames.contains(priceListName)) {
							priceList.delete();
							priceListNames.add(priceListName);
						}

						// The writer is reopened in append mode only when the name changes.
						// Records for lists A, A, B, A give file A three lines and file B one
						// line, and A isn't deleted a second time.
						if (!priceListName.equals(oldPriceListName)) {
							if (bWriter != null) {
								bWriter.flush();
								bWriter.close();
							}
							if (fWriter != null)
								fWriter.close();
							fWriter = new FileWriter(priceList, true);
							bWriter = new PrintWriter(fWriter);
							oldPriceListName = priceListName;
						}

						bWriter.println(line);
					}
					line = bReader.readLine();
					processed++;
					// Progress is measured against all lines of the file, including those of other
					// record types.
					if (processed % 10 == 0) {
						int x = (int) (((float) processed / (float) dataSize) * 10000);
						setStatus((float) x / 100);
					}
				}
				if (bWriter != null) {
					bWriter.flush();
					bWriter.close();
				}
				if (fWriter != null)
					fWriter.close();
				bReader.close();
				fReader.close();
			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

		}

		progressFile.delete();

		System.out.println("LoadPriceList end: "
				+ new Date(System.currentTimeMillis()));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
		String priceListJournalName = sdf.format(new Date(System
				.currentTimeMillis()));
		File journalDir = new File("price_list_journal");
		if (!journalDir.exists()) {
			journalDir.mkdirs();
		}
		File journalFile = new File(journalDir, priceListJournalName + ".add");
		if (!sk.tallemex.utils.File.moveFile(file, journalFile)) {
			file.delete();
		}

		for (SynchronizationListener listener : listeners.keySet()) {
			listener.commodityStateChanged(new SynchronizationEvent(this,
					SynchronizationEvent.BATCH_LOAD, null));
		}
		setOwnerShip(null);
		return state;
	}

	/**
	 * Adds or updates business partners from 6003 records by partner code, in one local
	 * transaction, then moves the file to adr_journal. An IOException while reading is only
	 * logged, and whatever was saved so far is still committed. Returns false in every case.
	 */
	private boolean loadAdr(File importDir, String filename,
			String progressFileName) {
		setOwnerShip(this);

		System.out.println("LoadAdr start: "
				+ new Date(System.currentTimeMillis()));
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch (IOException e1) {
		}

		try {
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);
			File file = new File(importDir, filename);
			if (file.exists() && file.isFile()) {
				BufferedReader bReader = null;
				try {

					FileInputStream fi = new FileInputStream(file);
					InputStreamReader ir = new InputStreamReader(fi, "Cp1250");
					bReader = new BufferedReader(ir);
					// Counts the lines first so the progress percentage has a base; the file is
					// then opened again for the real pass.
					long dataSize = 0;
					String line = bReader.readLine();
					while (line != null) {
						dataSize++;
						line = bReader.readLine();
					}
					bReader.close();

					fi = new FileInputStream(file);
					ir = new InputStreamReader(fi, "Cp1250");
					bReader = new BufferedReader(ir);
					line = bReader.readLine();
					int processed = 0;
					while (line != null) {
						if (line.startsWith(RECORD_ADDRESS + ";")) {
							String data[] = (line
									.substring((RECORD_ADDRESS + ";").length()) + ";;;;;;;;;;;@@@")
									.split(";");
							BussinessPartner partner = sk.tallemex.pos.data.db.controller.BussinessPartner
									.openByCode(localStmt,
											data[IMPORT_ADDRESS_ID]);
							// Partners are matched by their code, and a code that isn't found
							// gives a new partner.
							if (partner == null) {
								partner = new BussinessPartner();
							}

							partner.setAddress1(data[IMPORT_ADDRESS_NAME2]);
							partner.setAddress2(data[IMPORT_ADDRESS_STREET]);
							partner.setCity(data[IMPORT_ADDRESS_CITY]);
							partner.setCode(data[IMPORT_ADDRESS_ID]);
							int priceLevel;
							// A non-numeric price level becomes 0. The discount and the credit are
							// parsed as they stand, without the comma-to-dot step used for prices.
							try {
								priceLevel = Integer
										.parseInt(data[IMPORT_ADDRESS_PRICE_LEVEL]);
							} catch (NumberFormatException e) {
								priceLevel = 0;
							}
							partner.setDefaultPriceLevel(priceLevel);
							partner.setDic(data[IMPORT_ADDRESS_DIC]);
							partner.setFax(data[IMPORT_ADDRESS_FAX]);
							partner.setIcdph(data[IMPORT_ADDRESS_ICDPH]);
							partner.setIcoPartner(data[IMPORT_ADDRESS_ICO]);
							partner.setName(data[IMPORT_ADDRESS_NAME1]);
							partner.setPosId(posSetup.getId());
							partner.setPostalCode(data[IMPORT_ADDRESS_POSTAL_CODE]);
							partner.setPricelistName(data[IMPORT_ADDRESS_PRICE_LIST]);
							Number discount;
							try {
								discount = new Number(
										data[IMPORT_ADDRESS_RELATIVE_DISCOUNT]);
							} catch (NumberFormatException e) {
								discount = Number.ZERO;
							}
							partner.setRelativeDiscount(discount);
							partner.setTelephone(data[IMPORT_ADDRESS_TEL]);
							// Payment type Z or A lets this partner's paragons be finished without
							// payment.
							if (data[IMPORT_ADDRESS_PAYMENT_TYPE].equals("Z")
									|| data[IMPORT_ADDRESS_PAYMENT_TYPE]
											.equals("A")) {
								partner.setFinishParagonWithoutPayment(true);
							} else {
								partner.setFinishParagonWithoutPayment(false);
							}
							// The credit fields are set only when loadUserCredit is on; otherwise
							// an existing partner keeps its credit and PIN. A blank PIN is stored
							// as null.
							if (loadUserCredit) {
								Number userCredit;
								try {
									userCredit = new Number(
											data[IMPORT_ADDRESS_USER_CREDIT]);
								} catch (NumberFormatException e) {
									userCredit = Number.ZERO;
								}
								partner.setUserCredit(userCredit);
								if (data[IMPORT_ADDRESS_USER_CREDIT_PIN].trim()
										.equals("")) {
									partner.setUserCreditPin(null);
								} else {
									partner.setUserCreditPin(data[IMPORT_ADDRESS_USER_CREDIT_PIN]
											.trim());
								}
							}

							sk.tallemex.pos.data.db.controller.BussinessPartner.save(localStmt, partner);

						}
						line = bReader.readLine();

						processed++;
						if (processed % 10 == 0) {
							int x = (int) (((float) processed / (float) dataSize) * 10000);
							setStatus((float) x / 100);
						}
					}
					bReader.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			progressFile.delete();

			System.out.println("LoadAdr end: "
					+ new Date(System.currentTimeMillis()));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String adrJournalName = sdf.format(new Date(System
					.currentTimeMillis()));
			File journalDir = new File("adr_journal");
			if (!journalDir.exists()) {
				journalDir.mkdirs();
			}
			File journalFile = new File(journalDir, adrJournalName + ".add");
			if (!sk.tallemex.utils.File.moveFile(file, journalFile)) {
				file.delete();
			}
			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet()) {
				listener.commodityStateChanged(new SynchronizationEvent(this,
						SynchronizationEvent.BATCH_LOAD, null));
			}
		} catch (SQLException e) {
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}

	/**
	 * Deletes the partner named in the id column of each 6003 record, all in one transaction, then
	 * moves the file to adr_journal with the .add suffix. Lines of other types are ignored. Read
	 * errors are logged, and the deletes done so far are committed.
	 */
	private boolean deleteAdr(File importDir, String filename,
			String progressFileName) {
		setOwnerShip(this);

		System.out.println("DeleteAdr start: "
				+ new Date(System.currentTimeMillis()));
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch (IOException e1) {
		}

		try {
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);
			File file = new File(importDir, filename);
			if (file.exists() && file.isFile()) {
				FileReader fReader = null;
				BufferedReader bReader = null;
				try {
					fReader = new FileReader(file);
					bReader = new BufferedReader(fReader);
					String line = bReader.readLine();
					while (line != null) {
						if (line.startsWith(RECORD_ADDRESS + ";")) {
							String data[] = (line
									.substring((RECORD_ADDRESS + ";").length()) + ";;;;;;;;;;;@@@")
									.split(";");
							sk.tallemex.pos.data.db.controller.BussinessPartner.deleteByCode(localStmt,
									data[IMPORT_ADDRESS_ID]);
						}
						line = bReader.readLine();
					}
					bReader.close();
					fReader.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			progressFile.delete();

			System.out.println("DeleteAdr end: "
					+ new Date(System.currentTimeMillis()));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String adrJournalName = sdf.format(new Date(System
					.currentTimeMillis()));
			File journalFile = new File("adr_journal" + File.separator
					+ adrJournalName + ".add");
			if (!sk.tallemex.utils.File.moveFile(file, journalFile)) {
				file.delete();
			}
			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet()) {
				listener.commodityStateChanged(new SynchronizationEvent(this,
						SynchronizationEvent.BATCH_LOAD, null));
			}
		} catch (SQLException e) {
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}

	/**
	 * Stores one price level as the base prices, with and without VAT, and zeroes levels 1 to 5 on
	 * both sides. Unparsable input gives zero. For the strings "1,20" and "1,44" the base prices
	 * become 1.20 and 1.44.
	 */
	private void setSellingPriceForLevel(CommodityAmount amount,
			String withoutVat, String withVat) {
		try {
			amount.setSellingPriceWithoutVat(new Number(withoutVat.trim()
					.replace(',', '.')));
		} catch (NumberFormatException e) {
			amount.setSellingPriceWithoutVat(Number.ZERO);
		}
		amount.setSellingPriceWithoutVat1(Number.ZERO);
		amount.setSellingPriceWithoutVat2(Number.ZERO);
		amount.setSellingPriceWithoutVat3(Number.ZERO);
		amount.setSellingPriceWithoutVat4(Number.ZERO);
		amount.setSellingPriceWithoutVat5(Number.ZERO);
		try {
			amount
					.setSellingPriceWithVat(new Number(withVat.trim().replace(
							',', '.')));
		} catch (NumberFormatException e) {
			amount.setSellingPriceWithVat(Number.ZERO);
		}
		amount.setSellingPriceWithVat1(Number.ZERO);
		amount.setSellingPriceWithVat2(Number.ZERO);
		amount.setSellingPriceWithVat3(Number.ZERO);
		amount.setSellingPriceWithVat4(Number.ZERO);
		amount.setSellingPriceWithVat5(Number.ZERO);
	}

	/**
	 * Empties the commodity, commodity amount, serial number and EAN tables in one transaction,
	 * with no filter by till. The progress marker is renamed to 20, 40, 60, 80 and 100 after each
	 * step and then deleted. No file is read, and the result is always false.
	 */
	private boolean deleteAllPlu(String progressFileName) {
		setOwnerShip(this);
		boolean state = false;
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch (IOException e1) {
		}
		try {
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);
			String sql;
			sql = "DELETE from user_codes.commodity";

			localStmt.execute(sql);
			File xProgressFile = new File(progressFileName + "20");
			progressFile.renameTo(xProgressFile);
			progressFile = xProgressFile;

			sql = "DELETE from synchronization.commodity_amount";
			localStmt.execute(sql);
			xProgressFile = new File(progressFileName + "40");
			progressFile.renameTo(xProgressFile);
			progressFile = xProgressFile;

			sql = "DELETE from warehouse.commodity_serial_number";
			localStmt.execute(sql);
			xProgressFile = new File(progressFileName + "60");
			progressFile.renameTo(xProgressFile);
			progressFile = xProgressFile;

			sql = "DELETE from user_codes.ean_code";
			localStmt.execute(sql);
			xProgressFile = new File(progressFileName + "80");
			progressFile.renameTo(xProgressFile);
			progressFile = xProgressFile;

			sql = "DELETE from user_codes.commodity ";
			localStmt.execute(sql);
			xProgressFile = new File(progressFileName + "100");
			progressFile.renameTo(xProgressFile);
			progressFile = xProgressFile;

			progressFile.delete();

			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet()) {
				listener.commodityStateChanged(new SynchronizationEvent(this,
						SynchronizationEvent.BATCH_LOAD, null));
			}
		} catch (SQLException e) {
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}

	/**
	 * Deletes this till's menus and commodities whose codes appear in the file's 83 and 91
	 * records, then moves the file to plu_journal with a .del suffix. It walks all of the till's
	 * rows and checks each one against the file. Returns true if the till had any menu or
	 * commodity rows to check.
	 */
	private boolean deletePlu(File importDir, String filename,
			String progressFileName) {
		setOwnerShip(this);
		boolean state = false;
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		Map<String, String[]> commoditiesData = new HashMap<String, String[]>();
		Map<String, String[]> menusData = new HashMap<String, String[]>();
		try {

			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);

			File file = new File(importDir, filename);
			if (file.exists() && file.isFile()) {
				FileReader fReader = null;
				BufferedReader bReader = null;
				try {
					fReader = new FileReader(file);
					bReader = new BufferedReader(fReader);
					String line = bReader.readLine();
					while (line != null) {
						if (line.startsWith(RECORD_COMMODITY + ";")) {
							String data[] = (line
									.substring((RECORD_COMMODITY + ";").length()) + ";;;;;;;;;;;@@@")
									.split(";");
							commoditiesData.put(data[IMPORT_COMMODITY_PLU],
									data);
						} else if (line.startsWith(RECORD_SORTIMENT + ";")) {
							String data[] = (line
							.substring((RECORD_SORTIMENT + ";").length()) + ";;;;;;;;;;;@@@")
							.split(";");
							menusData
									.put(data[IMPORT_COMMODITY_MENU_CODE],
											data);
						}
						line = bReader.readLine();
					}
					bReader.close();
					fReader.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}

			progress++;
			if (progress > 999) {
				progress = 0;
			}

			if (menusData.size() > 0) {
				String sql = "SELECT id FROM user_codes.commodity_menu WHERE pos_id="
						+ posSetup.getId();

				ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
				synchronizedNow(false);
				while (rs.next()) {
					state = true;
					synchronizedNow(true);

					Long id = rs.getLong("id");
					// open and delete here take no statement argument, unlike the calls in loadPlu
					// that pass localStmt.
					CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(id);
					if (menusData.containsKey(menu.getMenuCode())) {
						sk.tallemex.pos.data.db.controller.CommodityMenu.delete(menu);
					}
					progress++;
					if (progress > 999) {
						progress = 0;
					}
				}
				menusData.clear();
				rs.close();

			}
			if (commoditiesData.size() > 0) {
				String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id="
						+ posSetup.getId();

				ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
				synchronizedNow(false);
				while (rs.next()) {
					state = true;
					synchronizedNow(true);

					String commodityCode = rs.getString("commodity_code");
					Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(commodityCode);
					if (commoditiesData.containsKey(commodity.getCommodityCode())) {
						sk.tallemex.pos.data.db.controller.Commodity.delete(commodity);
					}

					progress++;
					if (progress > 999) {
						progress = 0;
					}
				}
				commoditiesData.clear();
				rs.close();
			}
			progressFile.delete();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String pluJournalName = sdf.format(new Date(System
					.currentTimeMillis()));
			File journalFile = new File("plu_journal" + File.separator
					+ pluJournalName + ".del");
			if (!sk.tallemex.utils.File.moveFile(file, journalFile)) {
				file.delete();
			}

			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet()) {
				listener.commodityStateChanged(new SynchronizationEvent(this,
						SynchronizationEvent.BATCH_LOAD, null));
			}

		} catch (SQLException e) {
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}

	/**
	 * Customers come in through :ADR+: files rather than this hook, which always reports that
	 * nothing was processed.
	 */
	@Override
	protected boolean synchroCustomerFromServer() {
		return false;
	}

	@Override
	protected boolean synchroActionPackFromServer() {
		return false;
	}

	@Override
	protected boolean synchroReservationFromServer() {
		return false;
	}

	@Override
	protected boolean synchroBookingFromServer() {
		return false;
	}

	@Override
	protected boolean synchroExchangeRateFromServer() {
		return false;
	}

	@Override
	protected boolean synchroReferentFromServer() {
		return false;
	}

	/**
	 * On failure, re-initialises the local connection and tries once more. A second SQLException
	 * propagates to the caller. A missing driver class is only logged, and null is returned.
	 */
	private Statement createLocalStatement() throws SQLException {
		Statement localStmt = null;
		try {
			localStmt = localConnection.createStatement();
		} catch (SQLException e) {
			try {
				localConnection.init();
				localStmt = localConnection.createStatement();

			} catch (ClassNotFoundException e1) {
				logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		}
		return localStmt;
	}

	/**
	 * Shared error path. It logs the error, rolls back and closes the given statements, then
	 * closes the local connection, marks the server link down and closes the remote connection.
	 * Errors while closing are swallowed, so callers continue normally afterwards.
	 */
	private void synchronizationSqlError(SQLException e,
			Statement localStmt, Statement remoteStmt) {
		logger.log(Level.SEVERE, e.getMessage(), e);
		if (localStmt != null) {
			try {
				localConnection.transactionRollback(localStmt);
				localStmt.close();
			} catch (SQLException e1) {
				logger.log(Level.SEVERE, e.getMessage(), e1);
			}
		}
		if (remoteStmt != null) {
			try {
				remoteConnection.transactionRollback(remoteStmt);
				System.out
						.println("Remote transaction rollback ========================================================");
				remoteStmt.close();
				System.out
						.println("Remote connection close ========================================================");
			} catch (SQLException e1) {
				logger.log(Level.SEVERE, e.getMessage(), e1);
			}
		}

		try {
			localConnection.close();
		} catch (Exception e1) {
		}
		try {
			connectedToServer(false);
			remoteConnection.close();
			System.out
					.println("Remote connection close ========================================================");
		} catch (Exception e1) {
		}
	}

	@Override
	protected boolean synchroAllParagonToServer() {
		return false;
	}

	@Override
	protected boolean synchroAllPosStateToServer() {
		return false;
	}

	/**
	 * Nothing held by this thread blocks exit, so the check always answers true.
	 */
	@Override
	public boolean isReadyToExit() {
		return true;
	}

	/**
	 * Nothing held by this thread blocks a financial report, so the check always answers true.
	 */
	@Override
	public boolean isReadyToFinancialReport() {
		return true;
	}

	@Override
	protected boolean synchroStoredParagonFromServer() {
		return false;
	}

	@Override
	protected boolean synchroStoredParagonToServer() {
		return false;
	}

	/**
	 * Hook for mapping the file name taken from a command line. Here it returns the name
	 * unchanged, and processFile then keeps only its last path part.
	 */
	protected String getFile(String filename) {
		return filename;
	}

	/**
	 * Starts a DataExchange over the command and temp directories with the given exchange
	 * directory, handing it this thread's listeners.
	 */
	public void dataExchange(String exchangeDirName) {
		DataExchange dataE = new DataExchange();
		dataE.start(commandDir, tempDir, exchangeDirName, listeners);
	}
}
