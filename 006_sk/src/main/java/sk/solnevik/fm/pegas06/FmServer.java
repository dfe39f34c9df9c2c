/*
 * Runs a tray-resident server that drives fiscal devices. A worker thread polls a command
 * directory, claims each command file by renaming it, feeds its lines (or, in XML mode, its parsed
 * documents) to the devices and writes result files. A second thread polls device state and
 * reports problems through per-device error files and tray messages. Command lines go through
 * executeCommand, which parses device and option flags, opens or reuses a cached per-device
 * interface and passes each command to the shared FMUtil, and the paths that touch a device, the
 * history file or the setup synchronize on that FMUtil object. init must run first: it reads the
 * startup flags, loads communication.config, builds the tray menu from the history file and then
 * starts both threads.
 */
package sk.solnevik.fm.pegas06;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import org.jdesktop.jdic.tray.SystemTray;

import sk.solnevik.fm.answer.FileProgressBar;
import sk.solnevik.fm.answer.GuiProgressBar;
import sk.solnevik.fm.answer.NoneProgressBar;
import sk.solnevik.fm.pegas06.controller.ServerSetup;
import sk.solnevik.fm.pegas06.view.ChangePaymentDialog;
import sk.solnevik.fm.pegas06.view.DrawInDialog;
import sk.solnevik.fm.pegas06.view.PasswordDialog;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.solnevik.fm.ui.FmServerPopupMenu;
import sk.tallemex.math.Number;
import sk.tallemex.pegas06.server.datec.message.fm.CloseDayCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.ClosePortCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.Communicator;
import sk.tallemex.pegas06.server.datec.message.fm.DisplayCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.IntervalReportCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.MoneyInCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.MoneyOutCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.NonFiscalCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.OpenCashDrawerCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.SaveJournalCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.SellCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.StatusRequestCommunicator;
import sk.tallemex.pegas06.server.datec.message.fm.XReportCommunicator;
import sk.tallemex.pegas06.server.datec.message.in.CloseDayDocument;
import sk.tallemex.pegas06.server.datec.message.in.ClosePortDocument;
import sk.tallemex.pegas06.server.datec.message.in.DisplayDocument;
import sk.tallemex.pegas06.server.datec.message.in.Document;
import sk.tallemex.pegas06.server.datec.message.in.ExitAppDocument;
import sk.tallemex.pegas06.server.datec.message.in.IntervalReportDocument;
import sk.tallemex.pegas06.server.datec.message.in.MoneyInDocument;
import sk.tallemex.pegas06.server.datec.message.in.MoneyOutDocument;
import sk.tallemex.pegas06.server.datec.message.in.NonFiscalDocument;
import sk.tallemex.pegas06.server.datec.message.in.OpenCashDrawerDocument;
import sk.tallemex.pegas06.server.datec.message.in.SaveJournalDocument;
import sk.tallemex.pegas06.server.datec.message.in.SellDocument;
import sk.tallemex.pegas06.server.datec.message.in.StatusRequestDocument;
import sk.tallemex.pegas06.server.datec.message.in.XReportDocument;
import sk.tallemex.pegas06.server.datec.message.out.Result;
import sk.tallemex.pegas06.server.datec.parser.Parser;
import sk.tallemex.pegas06.service.ServiceController;
import sk.tallemex.pegas06.service.old.Localization;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.SecurityUtils;

/**
 * The popup menu and the tray are given this object in init, so the public methods here are also
 * called from the UI thread; run() is the body of the polling worker thread and
 * nextBlockReaded/nextBlockWrited arrive as communication callbacks from every device interface
 * this class creates.
 */
public class FmServer implements Runnable, ServerAction, LowLevelCommunicationListener
{
	// perioda mazania starych suborov
	private static final long	DELETE_FILES_PERIOD			= 15*60*1000;				// 15 minut
	/**
	 * 24*60*60*1000 = 86,400,000 ms; deleteFiles multiplies it by the configured number of days to
	 * get the age limit.
	 */
	private static final long	DAY_IN_MILLIS				= 24*60*60*1000;				// 1 den

	// map - zobrazuje, kedy sa naposledy pouzila pokladna
	private Map<Integer, Long>		lastRunTime					= Collections.synchronizedMap(new HashMap<Integer, Long>());

	// cislo bloku zapisovaneho alebo citaneho
	private int					blockNumberRW				= 0;
	// subor bloku, ktory sa prave zapisuje
	private File                blockNumberFile             = null;
	
	// globalne a pomocne premenne
	private boolean  			noControl                   = false;                     // vypinanie kontrol na dlzku paragonu a FS

	/**
	 * Set by the -log startup flag; it is ORed with the logging setting from the configuration, so
	 * either one switches the FMUtil logs on.
	 */
	private boolean             log                         = false;                     // generovanie logu (true / false)
	
	/**
	 * Startup default from -ebs; executeCommand ORs it with its own per-line -ebs flag and with
	 * the configured stop-batch-on-error setting.
	 */
	private boolean             errorBatchStopped           = false;                     // ak je true, tak sa jednotlive davkove utility zastavia v pripade chyby pri ich vykonavani
	
	/**
	 * Created on first use and then reused, so runQuickCommand resets its four amounts and the
	 * submitted flag before each showing.
	 */
	private DrawInDialog        drawInDialog                = null;
	
	/**
	 * Reused like drawInDialog; runQuickCommand resets the amount, both payment numbers and the
	 * submitted flag before showing it.
	 */
	private ChangePaymentDialog changePaymentDialog         = null;

	/**
	 * Startup default from -dev; the low-level log is on for a device when this, the per-line -dev
	 * flag or the configured low-level logging is set.
	 */
	private boolean             devlog                      = false;                     // generovanie logu komunikacie s FM - vysielane a prijate data (true / false)
	
	/**
	 * Only read once in init; nothing in this class's startup parsing sets it, so the stream panel
	 * starts hidden unless it is turned on elsewhere.
	 */
	private boolean             csp                         = false;                    // zobrazenie panelu so streamom z komunikacie s fm (true / false)

	/**
	 * Overwritten by the -l startup flag; init falls back to the "sk" bundle if loading the bundle
	 * for this language throws.
	 */
	private String			    language                    = Locale.getDefault().getLanguage(); // jazyk aplikacie
	
	/**
	 * Set by -p; init adds progress listeners only for the values 0 to 3, any other value adds
	 * none.
	 */
	private int			        progressBarType             = 0;        // 0 - none, 1 - file, 2 - gui, 3 - file, gui
	
	/**
	 * Named after FmServer.class.toString(), so the logger name includes the "class " prefix.
	 */
	protected static Logger     logger                      = Logger.getLogger(FmServer.class.toString());

	// nastavenia
	private Setup setup;

	// provadzac nastaveniami
	private ServerSetup setupController;

	// pomocna trieda s rozhranim k fm
	private FMUtil              utility;

	/**
	 * One interface per device id, created on first use and then reused; each new interface gets
	 * this object registered as communication listener exactly once, at creation. Reads and writes
	 * happen inside blocks synchronized on utility.
	 */
	private Map<Integer, LowLevelFMInterface> fmInterfaces = new HashMap<Integer, LowLevelFMInterface>();

	// system tray icon
	private static FmServerTrayIcon trayIcon = new FmServerTrayIcon();

	// serverRunning ak je true tak server beha, ak false tak sa vypne
	private boolean serverRunning = true;

	// popup menu na zobrazovanie popup menu trayIcon
	private FmServerPopupMenu menu;

	// subor s historiou sparovanou
	private File history;

	// zobrazovanie casu vo formate hh:mm:ss dd.mm.yyyy
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");

	/**
	 * Worker thread running run(); exit() interrupts it so a pending scan-period sleep ends at
	 * once and the loop sees serverRunning false.
	 */
	private Thread t = null;

	/**
	 * Runs StatusThread, which loops while serverRunning is true.
	 */
	private Thread t1 = null;

	/**
	 * Startup default for -result; executeCommand copies it into a local, so a -result on one
	 * command line does not carry over to later lines.
	 */
	private String resultFilename = null;

	/**
	 * Startup default for -status; copied per call like resultFilename, so a per-line -status
	 * affects only that line.
	 */
	private boolean status = false;

	// automaticka kontrola stavu fm
	private StatusThread statusThread = new StatusThread();

	/**
	 * The order matters: startup flags must be parsed before FMUtil, logging, localization and
	 * progress listeners read them, and the menu and history must exist before the threads start,
	 * because both threads use setup, utility and the menu.
	 */
	public void init(String[] params)
	{
		// vytvorenie tray ikony
		SystemTray tray = SystemTray.getDefaultSystemTray();
		// The tray icon is added before anything else so that later errors can be shown through
		// it.
		tray.addTrayIcon(trayIcon);

		
		// Sets noControl, language, log, devlog, errorBatchStopped, progressBarType,
		// resultFilename and status; with -e it also redirects standard output and error to a
		// sink.
		recognizeParameters(params);
		
		// nacitanie nastaveni
		setup = Setup.loadSetup("communication.config");

		// vytvorenie objektu pomocneho na ovladanie fm
		utility = new FMUtil(setup, null, null, noControl);

		// generovanie zakladnych logov
		if (log | setup.getLogging().isEnabled())
			utility.createLog();
		
		// aplikacia sa preklada do viacerych jazykov
		try
		{
			// A Locale built from a language code; if getBundle finds no bundle for it
			// (MissingResourceException), the catch below loads the Slovak one.
			Locale currentLocale = new Locale(language);
			Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
		}
		catch (Exception e)
		{
			// If this fallback bundle is also missing, the exception leaves init and nothing after
			// it runs, including the threads.
			Locale currentLocale = new Locale("sk");
			Localization.setBundle(ResourceBundle.getBundle("BowaPegas06", currentLocale));
		}
		setupController = new ServerSetup();
		
		if (csp)
			utility.setCommunicationStreamPanelVisible(true);

		// 0 - none, 1 - file, 2 - gui, 3 - file, gui
		switch (progressBarType) {
			// Each listener receives progress from FMUtil; value 3 registers both the file and the
			// GUI listener, in that order.
			case 0 : utility.getListeners().add(new NoneProgressBar());
					 break;
			case 1 : utility.getListeners().add(new FileProgressBar());
					 break;
			case 2 : utility.getListeners().add(new GuiProgressBar());
					 break;
			case 3 : utility.getListeners().add(new FileProgressBar());
						 utility.getListeners().add(new GuiProgressBar());
						break;
		}
		
		// vytvorenie pop up menu
		menu = new FmServerPopupMenu(this, trayIcon);
		// The devices menu is built from the setup loaded above, so it reflects the configuration
		// at startup; runConfig reloading the setup does not rebuild it here.
		menu.initDevicesMenu(setup);

		// The listener is passed in but addServerStateListener keeps nothing, so the menu gets no
		// state callbacks from this class.
		addServerStateListener(menu);

		// definovanie suboru kde je ulozena historia, vytvorenie celej cesty k suboru a vytvorenie samotneho suboru ak neexistuje
		history = new File("history");
		// The history directory is relative to the working directory of the process.
		if (!history.exists())
			history.mkdirs();
		// From here on history points at the file, not the directory; writeHistory creates its
		// temporary file in history.getParentFile(), which is this directory.
		history = new File(history, "history.log");
		// If creation fails the error is swallowed; createHistoryMenu and writeHistory then catch
		// and log the failing FileReader.
		if (!history.exists())
		{
			try
			{
				history.createNewFile();
			}
			catch (Exception e)
			{}
		}

		// nacitanie historie z historia suboru a vytvorenie z celej
		// historie menu v popup menu trayIconu
		createHistoryMenu(setup.getServer().getHistoryCount());
		
		// spustenie komunikacie s fm
		this.t = new Thread(this);
		// Both threads get the lowest priority; they share state only under synchronized(utility)
		// and through the serverRunning flag.
		this.t.setPriority(Thread.MIN_PRIORITY);
		this.t.start();

		// spustenie vlakna na kontrolu stavu fs zariadeni
		this.t1 = new Thread(this.statusThread);
		this.t1.setPriority(Thread.MIN_PRIORITY);
		this.t1.start();
		
	}

	/**
	 * Runs one command line such as "-d 1 -c PrintReport:X,1 -result out.txt" against one device
	 * while holding the FMUtil lock, so it cannot interleave with the status thread, tray actions
	 * or history replay. Returns false only from the two early exits (empty line or no -d) when a
	 * stop-on-error option is set; the file loops break on false. Exceptions are logged, the port
	 * is closed and the exception is rethrown.
	 */
	private boolean executeCommand(String[] params, StringBuilder commandsHistory) throws Exception
	{
		// The lock is on the FMUtil instance, which every device-touching method here also uses;
		// runConfig takes it to swap the setup.
		synchronized (this.utility)
		{
			LowLevelFMInterface fmInterface = null;
			Integer deviceId = null;
			// No flag in the loop below sets this, so the echo-off branch further down is not
			// reached from this method.
			boolean echoOff = false;
			boolean devlog = false;
			List<String> files = new ArrayList<String>();
			List<String> commands = new ArrayList<String>();
			// Local shadows of the fields with the same names; the per-line flags are ORed with
			// the field values where they are used, so a line can switch these on but not off.
			boolean errorBatchStopped = false;   // pomocne premenne pouzite len v tejto metode
			// Copies of the startup defaults; a -result or -status on this line replaces them only
			// for this call.
			String resultFilename    = this.resultFilename;
			boolean status       = this.status;
		
			try
			{
				// prazdny prikazovy riadok - nie je co spracovat
				if (params.length == 0)
				{
					// An empty array reaches here only from callers that pass one; a blank file
					// line still gives a one-element array [""], which falls through to the
					// no-device exit below.
					if(this.errorBatchStopped == true || errorBatchStopped == true || this.setup.getServer().isStopBatchOnError())
						return false;
					else
						return true;
				}
					
				// Prechod cez vsetky parametre prikazoveho riadku
				for (int i = 0; i < params.length; )
				{
					// Only the copy used for matching is changed, so "/d" and "-d" are both
					// accepted while the values taken from params[i] keep their slashes, e.g. a
					// path given after -b.
					String currentParam = params[i].replace('/', '-'); // subor spusteny z dosu moze mat parametre lomitkami a nie pomlckami

					if (currentParam.equals("-d"))
					{
						i++;
						if (i < params.length)
						{
							// A non-numeric value throws NumberFormatException, which the outer
							// catch logs and rethrows after the port cleanup (here there is no
							// interface yet).
							deviceId = new Integer(params[i]);
							currentParam = params[i];
							// log() prints to standard output with a timestamp whether or not
							// logging is enabled.
							log(" -d " + currentParam);
							i++;
						}
					}
					else
					if (currentParam.equals("-ebs"))
					{
						i++;
						errorBatchStopped = true;
						log(" -ebs ");
					}
					else
					if (currentParam.equals("-b"))
					{
						i++;
						if (i < params.length)
						{
							files.add(params[i]);
							currentParam = params[i];
							log(" -b " + currentParam);
							i++;
						}
					}
					else
					if (currentParam.equals("-c"))
					{
						i++;
						if (i < params.length)
						{
							commands.add(params[i]);
							currentParam = params[i];
							log(" -c " + currentParam);
							i++;
						}
					}
					else
					// zapina generovanie dev logu (komunikacia s fm)
					if (currentParam.equals("-dev"))
					{
						i++;
						devlog = true;
						log(" -dev ");
					}
					else
					if (currentParam.equals("-result"))
					{
						i++;
						if (i < params.length)
						{
							resultFilename = params[i];
							currentParam = params[i];
							log(" -result " + currentParam);
							i++;
						}
					}
					else
					if (currentParam.equals("-status"))
					{
						i++;
						status = true;
						log(" -status ");
					}
					else
						i++;
				}

				if (echoOff)
				{
					System.setOut(null);
					System.setErr(null);
				}

				// Without -d there is nothing to run; the message goes to standard output and the
				// return value follows the stop-on-error rule used for empty lines.
				if (deviceId == null)
				{
					System.out.println("Nieje definovane zariadenie");
					if(this.errorBatchStopped == true || errorBatchStopped == true || this.setup.getServer().isStopBatchOnError())
						return false;
					else
						return true;
				}

				// A cached interface only needs its port reopened; the closePort at the end of
				// this method releases it again, so each command line opens and closes the port
				// once.
				if (fmInterfaces.containsKey(deviceId))
				{
					fmInterface = fmInterfaces.get(deviceId);
					fmInterface.openPort();
				}
				else
				{
					// The logging choice for the interface is fixed when it is created; later
					// lines with a different -dev reach only utility.setDevLog below.
					fmInterface = utility.createFiscalModule(setup.getDevice(deviceId), 
																		devlog | this.devlog | setup.getLogging().isLowLevelLogEnabled(), noControl);
					fmInterfaces.put(deviceId, fmInterface);
					fmInterface.addCommunicationListener(this);
				}
				// FMUtil works on whichever interface was set last, which is why this and the
				// following setters must run inside the same lock as the commands.
				utility.setFiscalModule(fmInterface);

				utility.setDevLog(devlog | this.devlog | setup.getLogging().isLowLevelLogEnabled());

				// generovanie zakladnych logov
				utility.setLog(log | setup.getLogging().isEnabled());
	
				// setup.getDevice is called with the same id used for creation; a device missing
				// from the setup makes device null and the next line throws.
				Device device = setup.getDevice(deviceId);
				utility.setDevice(device);
				
				// vytvorenie historie pokladni
				if (commandsHistory != null)
				{
					// Each command line appends a line "@<id>" to the batch history; the first one
					// ends the entry header line written by writeHistory, later ones become device
					// marker lines inside the entry.
					commandsHistory.append("@" + deviceId);
					commandsHistory.append("\n");
				}
	
				// adresar pre vysledky
				String resultDirectory = setup.getServer().getResultDirectory();
				// A non-blank per-device result directory replaces the server-wide one.
				if (device.getResultDirectory() != null && !device.getResultDirectory().trim().equals(""))
					resultDirectory = device.getResultDirectory();
	
				// ak nie je dana cesta k adresaru ukoncena lomkom, bude pridane
				if (!resultDirectory.equals("") && !resultDirectory.endsWith(File.separator))
					resultDirectory += File.separator;
	
				System.out.println("");
				System.out.println("");
				System.out.println("===========================================================");
	
				// prikazy zadane parametrom -c, napr.: -c Message:1,Toto je prva veta
				if (commands.size() > 0)
				{
					// generovanie suboru s vysledkami
					boolean error = false;
					PrintWriter writer = null;
					// With no -result the -c commands produce only console output; resultFile
					// rejects a name that resolves outside the result directory.
					if (resultFilename != null )
						writer = new PrintWriter(new FileWriter(resultFile(resultDirectory, resultFilename)));
					
					log(" resultFile: '" + resultDirectory + resultFilename + "'");
					
					for (int i = 0; i < commands.size(); i++)
					{	
						// Ak je za prikazom -ebs (error batch stopped) 
						if (error && errorBatchStopped == true)
						{
							// Once a command has failed and -ebs was given on this line, each
							// remaining command is not sent and its line in the result file reads
							// "-9999/<command>".
							if (writer != null)
							{
								writer.println("-9999/" + commands.get(i));
								log("-9999/" + commands.get(i));
							}
						}
						else
						{	
							try
							{
								System.out.print(commands.get(i) + " ... ");
								// The device number from the setup is passed, not the -d id; the
								// commands history builder also goes to FMUtil.
								String result = utility.executeCommand(commands.get(i), device.getDeviceNumber(), commandsHistory);
								// Recording the time of last use is what lets the normal-mode loop
								// clear the device display after the configured idle time.
								this.lastRunTime.put(device.getDeviceNumber(), System.currentTimeMillis());
								System.out.println("Ok!");
								if (result != null && !result.equals(""))
									System.out.println(result);
								if (writer != null)
									writer.println("0/" + commands.get(i));
			
							}
							catch (Pegas06FMException e)
							{
								// The device error code is written as the result code, e.g.
								// "<code>/PrintReport:X,1".
								error = true;
								System.out.println(e.getErrorCode());
								if (writer != null)
									writer.println(e.getErrorCode() + "/" + commands.get(i));
							}
							catch (NumberFormatException e)
							{
								// NumberFormatException is reported with -1001, any other
								// exception with -1000, and in all three error cases the loop
								// continues unless -ebs stops it.
								error = true;
								System.out.println("-1001/" + e.getMessage());
								if (writer != null)
									writer.println("-1001/" + commands.get(i));
							}
							catch (Exception e)
							{
								error = true;
								System.out.println("-1000/" + e.getMessage());
								if (writer != null)
									writer.println("-1000/" + commands.get(i));
							}
						}
					}
					if (writer != null)
					{
						writer.flush();
						writer.close();
					}
				}

				// adresar pre davkove utility
				String commandDirectory = setup.getServer().getCommandDirectory();
				// A non-blank per-device command directory overrides the server one; FMUtil
				// resolves each -b file name against it.
				if (device.getCommandDirectory() != null && !device.getCommandDirectory().trim().equals(""))
					commandDirectory = device.getCommandDirectory();
	
				PrintWriter writer;
				for (int i = 0; i < files.size(); i++)
				{
					// Without -result each batch file gets its own result file, e.g. "-b daily"
					// writes "daily.result" in the result directory; with -result all batch files
					// write the same name, and each FileWriter truncates it.
					if (resultFilename == null)
					{
						writer = new PrintWriter(new FileWriter(resultFile(resultDirectory, files.get(i) + ".result")));
						log(" resultFile: '" + resultDirectory + files.get(i) + ".result" + "'");
					}
					else
					{
						writer = new PrintWriter(new FileWriter(resultFile(resultDirectory, resultFilename)));
						log(" resultFile: '" + resultDirectory + resultFilename + "'");
					}
					
					try
					{
						// The stop flag handed to FMUtil is the OR of the startup -ebs, this
						// line's -ebs and the configured stop-on-error setting.
						utility.executeFile(files.get(i), commandDirectory, writer, setup.getServer().getRepeatCountWhenError(), commandsHistory,
								this.errorBatchStopped || errorBatchStopped || setup.getServer().isStopBatchOnError());
					}
					catch (Exception e)
					{
						// The writer is closed before rethrowing so the result file is not left
						// open; the outer catch then closes the port.
						writer.close();
						throw e;
					}
					
					// ulozenie casu, kedy sa na pokladnici naposledy pracovalo
					this.lastRunTime.put(device.getDeviceNumber(), System.currentTimeMillis());
					
					writer.flush();
					writer.close();
				}

				System.out.println("===========================================================");
				System.out.println("");
				System.out.println("");
	
				if (status)
				{
					// The status file name uses the setup device id, e.g. device 3 gives
					// "device_3.status" in the result directory.
					writer = new PrintWriter(new FileWriter(resultDirectory + "device_" + device.getId() + ".status"));
					utility.generStatus(fmInterface, device, writer);
					writer.flush();
					writer.close();
				}
	
				// Koniec metody - porty sa uzatvoria
				fmInterface.closePort();
			}
			catch (Exception e)
			{
				// Any failure in this block, including a bad -d value or a rejected result file
				// name, is logged here before the port is released and the exception goes to the
				// caller.
				logger.log(Level.SEVERE, e.getMessage(), e);
				if (fmInterface != null)
					fmInterface.closePort();
				throw e;
			}

			// kontrola, ci nie je nutne spustit spojenie na pokladnicu, aby sa
			// do trayIconu vygenerovala hlaska o stave pokladnice
			if (this.setup.getServer().isEasyServerEnabled())
			{
				// Runs the state check for this device inside the lock right after the work, so
				// the tray and error file reflect the state at the end of the batch.
				checkAllFmState(deviceId);
			}
		}
		
		// Both branches return true, so a processed line lets the caller go on to the next line.
		if ((this.errorBatchStopped == true || errorBatchStopped == true || this.setup.getServer().isStopBatchOnError()))
			return true;
		else
			return true;
	}
	
	/**
	 * Reads the startup command line into fields; the same "/" to "-" rule applies as in
	 * executeCommand. Any exception, e.g. "-p x" failing to parse, is logged and the remaining
	 * parameters are skipped.
	 */
	public void recognizeParameters(String[] params)
	{
		boolean echoOff = false;
		try
		{
			// prazdny prikazovy riadok - nie je co spracovat
			if (params.length == 0)
				return;
				
			// Prechod cez vsetky parametre prikazoveho riadku
			for (int i = 0; i < params.length; )
			{
				String currentParam = params[i].replace('/', '-'); // subor spusteny z dosu moze mat parametre lomitkami a nie pomlckami

				// -nocontrol vypina kontroly
				if (currentParam.equals("-nocontrol"))
				{
					noControl = true;
					i++;
				}
				else
				// -l sk znamena jazyk
				if (currentParam.equals("-l"))
				{
					i++;
					if (i < params.length)
					{
						// slovensky = sk, cesky = cs, anglicky = en, polsky = pl atd.
						language = params[i];
						i++;
					}
				}
				else
				// -log zapina logovanie nezavisle od nastavenia v konfiguracii
				if (currentParam.equals("-log"))
				{
					i++;
					log = true;
				}
				else
				// zapina generovanie dev logu (komunikacia s fm)
				if (currentParam.equals("-dev"))
				{
					i++;
					devlog = true;
				}
				else
				// -e znamena vypnut vystup (echo off)
				if (currentParam.equals("-e"))
				{
					i++;
					echoOff = true;
				}
				else
				if (currentParam.equals("-ebs"))
				{
					i++;
					errorBatchStopped = true;
				}
				else
				// -p 0 - none, 1 - file, 2 - gui, 3 - file, gui
				if (currentParam.equals("-p"))
				{
					i++;
					if (i < params.length)
					{
						// Only 0 to 3 have a meaning in init; other integers are accepted here and
						// result in no progress listener.
						progressBarType = Integer.parseInt(params[i]);
						i++;
					}
				}
				else
				if (currentParam.equals("-h"))
				{
					i++;
					// ignore
				}
				else			
				if (currentParam.equals("-result"))
				{
					i++;
					if (i < params.length)
					{
						resultFilename = params[i];
						i++;
					}
				}
				else
				if (currentParam.equals("-status"))
				{
					i++;
					status = true;
				}
				else
				// ignorovanie parametra
				i++;
			}
	
			if (echoOff)
			{
				// A stream whose write ignores every byte, so System.out and System.err output is
				// discarded for the rest of the process.
				PrintStream discard = new PrintStream(new OutputStream()
				{
					public void write(int b)
					{
					}
				});
				System.setOut(discard);
				System.setErr(discard);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
				
	}
	
	
	
	public void addServerStateListener(ServerStateListener listener)
	{
	}

	/**
	 * The worker loop ends after its current pass; run() then calls System.exit, which also stops
	 * the status thread.
	 */
	public void exit()
	{
		this.serverRunning = false;
		this.t.interrupt();
	}

	/**
	 * Reloads the setup from disk first so the password check uses the current stored value; an
	 * empty stored password skips the dialog.
	 */
	public void setCommunicationStreamPanelVisible(boolean visible)
	{
		boolean confirm = true;
		// nacitanie nastaveni
		setup = Setup.loadSetup("communication.config");

		if (!setup.getServer().getPassword().equals(""))
		{
			confirm = false;
			PasswordDialog pDialog = new PasswordDialog();
			pDialog.setVisible(true);

			if (pDialog.isSubmitted())
			{
				// The stored value is compared with SecurityUtils.hashPassword of the typed text,
				// so the configuration holds the hashed form; a cancelled dialog leaves confirm
				// false.
				if (SecurityUtils.hashPassword(pDialog.getPassword()).equals(setup.getServer().getPassword()))
					confirm = true;
			}
		}

		if (confirm)
		{
			utility.setCommunicationStreamPanelVisible(visible);
		}
	}

	public void runConfig()
	{
		boolean confirm = true;
		// nacitanie nastaveni
		setup = Setup.loadSetup("communication.config");

		if (!setup.getServer().getPassword().equals(""))
		{
			confirm = false;
			PasswordDialog pDialog = new PasswordDialog();
			pDialog.setVisible(true);

			if (pDialog.isSubmitted())
			{
				if (SecurityUtils.hashPassword(pDialog.getPassword()).equals(setup.getServer().getPassword()))
					confirm = true;
			}
		}

		if (confirm)
		{
			// The setup is reloaded into FMUtil only when runSetup returns true; the swap happens
			// under the lock so no command runs with half-updated settings.
			if (setupController.runSetup())
			{
				synchronized (this.utility)
				{
					setup = Setup.loadSetup("communication.config");
					utility.setSetup(setup);
				}
			}
		}
	}

	/**
	 * Each case builds a command line in the executeCommand format for device id and runs it
	 * immediately on the calling thread; errors are shown with MsgUtils. Multi-step cases stop at
	 * the first failing step and report it.
	 */
	public void runQuickCommand(int command, int id)
	{
		switch (command) {
			case 1 // zrusenie paragonu
					:
				{
					// Equivalent to a file line "-d <id> -c DestroyParagonHard:"; it is routed
					// through executeCommand so it gets the same port handling, logging and state
					// check.
					String[] data = { "-d", ""+id, "-c", "DestroyParagonHard:"};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			case 2 // X report
				:
				{
					String[] data = { "-d", ""+id, "-c", "PrintReport:X,1"};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			case 3 // Z report
				:
				{
					String[] data = { "-d", ""+id, "-c", "PrintReport:Z,1"};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			case 4
				:
				{
					String[] data = { "-d", ""+id, "-c", "ConfirmNote:"};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			case 5 // nastavenie aktualneho casu
				:
				{
					// Gives e.g. "SetDateTime:05032024143000" for 14:30:00 on 5 March 2024 in the
					// local time zone.
					SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
					String dt = sdf.format(new Date(System.currentTimeMillis()));
					String[] data = { "-d", ""+id, "-c", "SetDateTime:"+dt};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			case 6 // deposit in money
				:
				{
					// Amounts are reset to zero before showing, so each use starts empty;
					// setVisible is expected to return only after the dialog closes, since
					// isSubmitted is read right after.
					if (drawInDialog == null)
						drawInDialog = new DrawInDialog();
					drawInDialog.setPayment16(0);
					drawInDialog.setPayment1(0);
					drawInDialog.setPayment2(0);
					drawInDialog.setPayment3(0);
					drawInDialog.setSubmitted(false);
					drawInDialog.setVisible(true);
					
					if (drawInDialog.isSubmitted())
					{
						try
						{
							// Each step is a separate executeCommand call, so the port is opened
							// and closed per step and the lock is released between steps.
							String[] data = { "-d", ""+id, "-c", "OpenDay:1"};
							executeCommand(data, null);
							data = new String[] { "-d", ""+id, "-c", "OpenParagon:0,5,0,0,0,0"};
							executeCommand(data, null);
							// Line number inside the document: it grows by one for each nonzero
							// amount and the close command gets the next number. Example:
							// payment16 = 50 and payment1 = -20 give
							// "DepositeInDrawer:1,<text>,0,50.00,16",
							// "DepositeInDrawer:2,<text>,1,20.00,1" and "CloseParagon:3,0".
							int index = 1;
							Number n = drawInDialog.getPayment16();
							if (n.compareTo(Number.ZERO) != 0)
							{
								if (n.compareTo(Number.ZERO) > 0)
								{
									String txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment16");
									// toString(2) gives two decimals and any comma is turned into
									// a dot, e.g. 12,5 becomes "12.50"; a positive amount uses
									// flag 0 with the cash-in text.
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.toString(2).replace(',', '.')+",16"};
								}
								else
								{
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment16");
									// A negative amount is sent as its absolute value with flag 1
									// and the cash-out text.
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.negate().toString(2).replace(',', '.')+",16"};
								}
								executeCommand(data, null);
								index++;
							}
							n = drawInDialog.getPayment1();
							if (n.compareTo(Number.ZERO) != 0)
							{
								if (n.compareTo(Number.ZERO) > 0)
								{
									String txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment1");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.toString(2).replace(',', '.')+",1"};
								}
								else
								{
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment1");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.negate().toString(2).replace(',', '.')+",1"};
								}
								executeCommand(data, null);
								index++;
							}
							n = drawInDialog.getPayment2();
							if (n.compareTo(Number.ZERO) != 0)
							{
								if (n.compareTo(Number.ZERO) > 0)
								{
									String txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment2");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.toString(2).replace(',', '.')+",2"};
								}
								else
								{
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment2");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.negate().toString(2).replace(',', '.')+",2"};
								}
								executeCommand(data, null);
								index++;
							}
							n = drawInDialog.getPayment3();
							if (n.compareTo(Number.ZERO) != 0)
							{
								if (n.compareTo(Number.ZERO) > 0)
								{
									String txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment3");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.toString(2).replace(',', '.')+",3"};
								}
								else
								{
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment3");
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.negate().toString(2).replace(',', '.')+",3"};
								}
								executeCommand(data, null);
								index++;
							}

							// With all four amounts zero the document is still opened and closed,
							// as "CloseParagon:1,0".
							data = new String[] { "-d", ""+id, "-c", "CloseParagon:"+index+",0"};
							executeCommand(data, null);
						}
						catch (Exception e)
						{
							MsgUtils.error(e.getMessage());
						}
					}
				}
				break;
			case 7 // storno posledneho paragonu
				:
				{
					cancelLastParagon();
				}
				break;
			case 8 // change payment
				:
				{
					// Both payment numbers start at 16, which makes from equal to to, so no
					// transfer is sent until the user changes one of them.
					if (changePaymentDialog == null)
						changePaymentDialog = new ChangePaymentDialog();
					changePaymentDialog.setPayment(0);
					changePaymentDialog.setPaymentFrom(16);
					changePaymentDialog.setPaymentTo(16);
					changePaymentDialog.setSubmitted(false);
					changePaymentDialog.setVisible(true);
					
					if (changePaymentDialog.isSubmitted())
					{
						try
						{
							String[] data = { "-d", ""+id, "-c", "OpenDay:1"};
							executeCommand(data, null);
							data = new String[] { "-d", ""+id, "-c", "OpenParagon:0,5,0,0,0,0"};
							executeCommand(data, null);
							int index = 1;
							Number n = changePaymentDialog.getPayment();
							int paymentFrom = changePaymentDialog.getPaymentFrom();
							int paymentTo = changePaymentDialog.getPaymentTo();
							// A zero amount or equal payments skip the transfer, but the document
							// is still opened and closed.
							if (n.compareTo(Number.ZERO) != 0 && paymentFrom != paymentTo)
							{
								if (n.compareTo(Number.ZERO) > 0)
								{
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment" + paymentFrom);
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.toString(2).replace(',', '.')+","+paymentFrom};
									executeCommand(data, null);
									index++;

									txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment" + paymentTo);
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.toString(2).replace(',', '.')+","+paymentTo};
									executeCommand(data, null);
									index++;
								}
								else
								{
									// A negative amount swaps the direction: its absolute value
									// goes out of paymentTo and into paymentFrom.
									String txt = Localization.getString("server.ui.cashin.print_cashout") + " " + Localization.getString("server.ui.cashin.payment" + paymentTo);
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",1,"+n.negate().toString(2).replace(',', '.')+","+paymentTo};
									executeCommand(data, null);
									index++;

									txt = Localization.getString("server.ui.cashin.print_cashin") + " " + Localization.getString("server.ui.cashin.payment" + paymentFrom);
									data = new String[] { "-d", ""+id, "-c", "DepositeInDrawer:"+index+","+txt+",0,"+n.negate().toString(2).replace(',', '.')+","+paymentFrom};
									executeCommand(data, null);
									index++;
								}
							}
							data = new String[] { "-d", ""+id, "-c", "CloseParagon:"+index+",0"};
							executeCommand(data, null);
						}
						catch (Exception e)
						{
							MsgUtils.error(e.getMessage());
						}
					}
				}
				break;
			case 9
				:
				{
					String[] data = { "-d", ""+id, "-c", "9:"};
					try
					{
						executeCommand(data, null);
					}
					catch (Exception e)
					{
						MsgUtils.error(e.getMessage());
					}
				}
				break;
			// An unknown command just shows its number and device id.
			default: MsgUtils.info(""+command+" "+id);
		}
	}

	/**
	 * Rebuilds the newest history entry as a reversing document and sends it: paragon begin/end
	 * and non-fiscal announcement lines are kept, item sales become returns and payment amounts
	 * get a minus sign. Runs under the FMUtil lock and keeps the tray in the busy state meanwhile.
	 */
	public void cancelLastParagon()
	{
		synchronized (this.utility)
		{
			List<String> cancelCommand = new ArrayList<String>();
			// writeHistory puts the newest entry first, so index 0 selects the last processed
			// batch.
			int historyIndex = 0;
			trayIcon.setState(FmServerTrayIcon.STATE_BUSY);
	
			LowLevelFMInterface fmInterface = null;
			try
			{
				System.out.println("");
				System.out.println("");
				System.out.println("===========================================================");
				BufferedReader reader = new BufferedReader(new FileReader(history));
				int i = -1;
				String historyName = "";
				StringBuilder commandsHistory = new StringBuilder();
				Device device = null;
				try
				{
				while (reader.ready())
				{
					String line = reader.readLine();
					if (line.trim().equals(""))
						continue;
					// Header lines contain a second "@", marker lines do not; only headers are
					// counted.
					if (line.length() > 0 && line.charAt(0) == '@')
					{
						// a line holding only a device id is a marker inside the entry
						if (line.indexOf('@', 1) < 0)
							continue;
						// i starts at -1, so the first header makes it 0; reading stops at the
						// next header, which limits the collected lines to one entry.
						i++;
						if (i > historyIndex)
							break;
						if (i < historyIndex)
							continue;

						String[] x = line.split("@");
						int deviceId = Integer.parseInt(x[3]);
						device = setup.getDevice(deviceId);
						commandsHistory.append("@" + deviceId);
						commandsHistory.append("\n");

						if (fmInterfaces.containsKey(deviceId))
						{
							fmInterface = fmInterfaces.get(deviceId);
							fmInterface.openPort();
						}
						else
						{
							fmInterface = utility.createFiscalModule(setup.getDevice(deviceId), devlog | this.devlog | setup.getLogging().isLowLevelLogEnabled(), noControl);
							fmInterfaces.put(deviceId, fmInterface);
							fmInterface.addCommunicationListener(this);
						}
						utility.setFiscalModule(fmInterface);
						historyName = sdf.format(new Date(System.currentTimeMillis())) + "@" + x[2];
					}
					else
					{
						// The match is case-insensitive, but the line is added unchanged.
						if (line.toLowerCase().startsWith("paragonbegin") || line.toLowerCase().startsWith("paragonend"))
							cancelCommand.add(line);
						else
							if (line.toLowerCase().startsWith("itemsale"))
							{
								// ideme do storna
								String[] x = line.split(":");
								// Keeps the arguments after the first colon, e.g.
								// "ItemSale:1,Bread,2" becomes "ItemReturn:1,Bread,2"; trailing
								// empty fields after a colon are dropped by split.
								line = "ItemReturn";
								for (int j = 1; j < x.length; j++)
								{
									line += ":" + x[j];
								}
								cancelCommand.add(line);
							}
							else
								// ide o tlac hlasenia
								if (line.toLowerCase().startsWith("printannouncementnf"))
									cancelCommand.add(line);
								else
									if (line.toLowerCase().startsWith("payment"))
									{
										// ideme do storna
										String[] x = (line+",,,,,X").split(",");
										// The ",,,,,X" suffix guarantees at least six fields,
										// since split drops trailing empty strings only before the
										// X. Example: "Payment:1,2,3,5,4" becomes
										// "Payment:1,2,3,-5,4,".
										line = x[0]+","+x[1]+","+x[2]+",-"+x[3]+","+x[4]+","+x[5];
										cancelCommand.add(line);
									}
					}
				}
				}
				finally
				{
					reader.close();
				}
				System.out.println("===========================================================");
				System.out.println("");
				System.out.println("");

				// Begin and end lines alone make two entries, so the reversal is sent only when at
				// least one more line was collected.
				if (cancelCommand.size() > 2)
				{
					for (int j = 0; j < cancelCommand.size(); j++)
					{
						String line = cancelCommand.get(j);
						
						try
						{
							System.out.print(line + " ... ");
							// Each line is run on its own; a failing line is printed with -1001 or
							// -1000 and the rest still run. The device set by the last header read
							// above is used.
							String result = utility.executeCommand(line, device.getDeviceNumber(), commandsHistory);
							System.out.println("Ok!");
							if (result != null && !result.equals(""))
								System.out.println(result);
						}
						catch (NumberFormatException e)
						{
							System.out.println("-1001/" + e.getMessage());
						}
						catch (Exception e)
						{
							System.out.println("-1000/" + e.getMessage());
						}
					}
				}
			}
			catch (Pegas06FMException e)
			{
				System.out.println(e.getErrorCode());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
			catch (NumberFormatException e)
			{
				System.out.println("-1001/" + e.getMessage());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
			catch (Exception e)
			{
				System.out.println("-1000/" + e.getMessage());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
	
			// The port is closed after the try so it is released on success and on every caught
			// error.
			if (fmInterface != null)
			{
				try
				{
					fmInterface.closePort();
				}
				catch (Exception e)
				{}
			}
	
			trayIcon.setState(FmServerTrayIcon.STATE_IDLE);
		}
	}

	/**
	 * Replays the history entry at historyIndex (0 is the newest) line by line, switching devices
	 * at marker lines, and then stores the replay as a new history entry with the current time and
	 * the original file name. Runs under the FMUtil lock; failing commands are printed and the
	 * replay goes on.
	 */
	public void runHistoryCommand(int historyIndex)
	{
		synchronized (this.utility)
		{
			trayIcon.setState(FmServerTrayIcon.STATE_BUSY);
	
			LowLevelFMInterface fmInterface = null;
			try
			{
				System.out.println("");
				System.out.println("");
				System.out.println("===========================================================");
				BufferedReader reader = new BufferedReader(new FileReader(history));
				int i = -1;
				String historyName = "";
				StringBuilder commandsHistory = new StringBuilder();
				Device device = null;
				try
				{
				while (reader.ready())
				{
					String line = reader.readLine();
					if (line.trim().equals(""))
						continue;
					if (line.length() > 0 && line.charAt(0) == '@')
					{
						// a line holding only a device id is a marker inside the entry; the commands
						// after it go to that device
						boolean marker = line.indexOf('@', 1) < 0;
						// Markers do not count as entries, so they stay inside the selected entry.
						if (!marker)
							i++;
						if (i > historyIndex)
							break;
						if (i < historyIndex)
							continue;
	
						String[] x = line.split("@");
						// The last field is the device id for both headers and markers:
						// "@t@file@2" and "@2" both give 2.
						int deviceId = Integer.parseInt(x[x.length - 1]);
						// A marker for the device already in use needs no port change, so
						// consecutive lines for one device keep one open port.
						if (marker && device != null && device.getId() == deviceId)
							continue;
						// Before switching to another device the previous port is closed, so at
						// most one port of this replay is open at a time.
						if (fmInterface != null)
							fmInterface.closePort();
						device = setup.getDevice(deviceId);
						commandsHistory.append("@" + deviceId);
						commandsHistory.append("\n");
	
						if (fmInterfaces.containsKey(deviceId))
						{
							fmInterface = fmInterfaces.get(deviceId);
							fmInterface.openPort();
						}
						else
						{
							fmInterface = utility.createFiscalModule(setup.getDevice(deviceId), devlog | this.devlog | setup.getLogging().isLowLevelLogEnabled(), noControl);
							fmInterfaces.put(deviceId, fmInterface);
							fmInterface.addCommunicationListener(this);
						}
						utility.setFiscalModule(fmInterface);
						// Markers leave the history name alone; it is taken from the entry header
						// only.
						if (!marker)
							historyName = sdf.format(new Date(System.currentTimeMillis())) + "@" + x[2];
					}
					else
					{
						try
						{
							System.out.print(line + " ... ");
							// If the selected entry does not exist no header is matched, device
							// stays null and no command line reaches this point, because every
							// line before the entry is skipped.
							String result = utility.executeCommand(line, device.getDeviceNumber(), commandsHistory);
							System.out.println("Ok!");
							if (result != null && !result.equals(""))
								System.out.println(result);
						}
						catch (NumberFormatException e)
						{
							System.out.println("-1001/" + e.getMessage());
						}
						catch (Exception e)
						{
							System.out.println("-1000/" + e.getMessage());
						}
					}
				}
				}
				finally
				{
					reader.close();
				}
				// With historyIndex past the last entry historyName is still "", and splitting it
				// in writeHistory throws, which writeHistory catches and logs.
				writeHistory(historyName, setup.getServer().getHistoryCount(), commandsHistory);
				System.out.println("===========================================================");
				System.out.println("");
				System.out.println("");
			}
			catch (Pegas06FMException e)
			{
				System.out.println(e.getErrorCode());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
			catch (NumberFormatException e)
			{
				System.out.println("-1001/" + e.getMessage());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
			catch (Exception e)
			{
				System.out.println("-1000/" + e.getMessage());
				trayIcon.displayMessage("Chyba", e.getMessage(), 2);
			}
	
			if (fmInterface != null)
			{
				try
				{
					fmInterface.closePort();
				}
				catch (Exception e)
				{}
			}
	
			trayIcon.setState(FmServerTrayIcon.STATE_IDLE);
		}
	}

	/**
	 * The mode is read once at thread start; the loop that runs keeps running until serverRunning
	 * is false, after which the whole process exits.
	 */
	public void run()
	{
		if (this.setup.getMode().equals("XML"))
		{
			runXmlMode();
		}
		else
		{
			runNormalMode();
		}

		System.exit(0);
	}

	/**
	 * Polls the command directory every scan period while serverRunning is true. Each matching
	 * file is claimed by renaming it to a working name, its lines are run through executeCommand,
	 * the batch is written to history and the working file is deleted. Between passes it deletes
	 * old results every 15 minutes and clears the display of devices idle longer than the
	 * configured time.
	 */
	private void runNormalMode()
	{
		// adresar pre davkove utility
		File commandDirectory = new File(setup.getServer().getCommandDirectory());
		// adresar pre vysledky
		File resultDirectory  = new File(setup.getServer().getResultDirectory());

		// ak adresare neexistuju tak budu vytvorene
		if (!commandDirectory.exists())
			commandDirectory.mkdirs();
		if (!resultDirectory.exists())
		resultDirectory.mkdirs();

		// filter na neadresarove subory
		FileFilter noDirectoryFilter = new FileFilter()
		{
			public boolean accept(File pathname)
			{
				// The name is lowercased before the comparison and the configured extension is
				// not, so it only matches when configured in lowercase; an empty extension makes
				// endsWith("") accept every file.
				if (pathname.isFile() &&
					pathname.getName().toLowerCase().endsWith(setup.getServer().getCommandFileExtension().equals("")?"":("."+setup.getServer().getCommandFileExtension())))
					return true;
				return false;
			}
		};
		
		if (!commandDirectory.exists() || !resultDirectory.exists())
			MsgUtils.error("Neexistuje adresar pre prikazy, alebo vysledky");
			
		else
		{
			// premenna urcuje cas, kedy naposledy ucistil modul adresar vysledkov
			long timestamp = 0;
			
			// stale opakovane spracovanie
			while (this.serverRunning)
			{
				// kazdych 15 minut sa mazu stare vysledky
				if (System.currentTimeMillis() - timestamp > DELETE_FILES_PERIOD)
				{
					// timestamp starts at 0, so the first pass of the loop cleans up right away.
					timestamp = System.currentTimeMillis();
					// vymazanie vysledkov starsich ako urcuje nastavenie
					deleteFiles(resultDirectory, setup.getServer().getResultDirectoryDeleteAfterDays());
				}

				File[] files = commandDirectory.listFiles(noDirectoryFilter);
				
				// spracovanie vsetkych suborov v adresari prikazov
				for (int i = 0; i < files.length; i++)
				{
					// vytvorenie suboru s cislom bloku
					if (blockNumberFile != null)
						blockNumberFile.delete();
					// A marker file "<command file>.000" is kept beside the file being processed;
					// nextBlockReaded and nextBlockWrited rename its last three digits as blocks
					// pass, and it is deleted after the pass.
					String newFilename = files[i].getAbsolutePath()+".000";
					this.blockNumberFile = new File(newFilename);
					if (blockNumberFile.exists())
						blockNumberFile.delete();
					if (!blockNumberFile.exists())
						try
						{
							blockNumberFile.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
							blockNumberFile = null;
						}
					
					try
					{
						// generovanie logov
						if (log | setup.getLogging().isEnabled())
							utility.createLog();
						
						trayIcon.setState(FmServerTrayIcon.STATE_BUSY);
						String historyName = sdf.format(new Date(System.currentTimeMillis())) + "@" + files[i].getName();
						StringBuilder commandsHistory = new StringBuilder();

						// je vypocitany nazov pracovneho suboru
						String filename = files[i].getAbsolutePath();
						// The last character of the path is replaced by "$", e.g. "/cmd/sale.txt"
						// becomes "/cmd/sale.tx$", so the renamed file no longer ends with the
						// command extension and is not picked up again.
						String workingFilename = filename.substring(0, filename.length() - 1) + "$";
						File workingFile = new File(workingFilename);
						
						// ak existuje stary pracovny subor, vymaze sa
						boolean status;
						if (workingFile.exists())
						{
							status = workingFile.delete();
							log("0000 - Deleteing old working filename '"+workingFile.getAbsolutePath()+"' ["+status+"]");
						}
						
						log("0001 - Trying acquire exclusive lock '"+files[i].getAbsolutePath()+"'");
						FileChannel channel = new RandomAccessFile(files[i], "rw").getChannel();

						// pokus o ziskanie zamku suboru
						FileLock lock = channel.tryLock();
						// tryLock returns null when another process holds a lock on the file, so a
						// file still being written by its producer is skipped and retried on the
						// next pass; the lock is released before renaming because it only serves
						// as a test.
						if (lock != null)
						{
							log("                 locked");
							// The channel must be closed before renameTo, as an open handle can
							// make the rename fail on some platforms.
							lock.release();		
							channel.close();

							// je premenovany file (pokus)
							status = files[i].renameTo(workingFile);
							log("0002 - Renaming '"+files[i].getAbsolutePath()+"'->'"+workingFile.getAbsolutePath()+"' ["+status+"]");
							// kontrola, ci povodny subor zmizol
							status = files[i].exists();
							log("0003 - Is removed '"+files[i].getAbsolutePath()+"' ["+!status+"]");
							
							// spracovanie interpretacie utilit
							BufferedReader reader = new BufferedReader(new FileReader(workingFilename));
							// If the rename failed, opening the working file throws and the outer
							// catch reports it on the tray; the command file stays and is tried
							// again next pass.
							while (reader.ready())
							{
								String command = reader.readLine().trim();
								log("0004 - Readed command '"+command+"'");
								try
								{
									// Each line is split on single spaces into the executeCommand
									// arguments, so a value cannot contain a space. A false return
									// stops this file; an exception from one line is shown on the
									// tray and the next line still runs.
									if (!executeCommand(command.split(" "), commandsHistory))
										break;
								}
								catch (Exception e)
								{
									logger.log(Level.SEVERE, e.getMessage(), e);
									trayIcon.displayMessage("Chyba", e.getMessage(), 2);
								}
							}
							reader.close();
	
							// zapis do historie
							writeHistory(historyName, setup.getServer().getHistoryCount(), commandsHistory);
	
							// je vymazany pracovny subor
							status = workingFile.delete();
							log("0005 - Deleting working filename '"+workingFile.getAbsolutePath()+"' ["+status+"]");
							status = workingFile.exists();
							log("0006 - Is removed '"+workingFile.getAbsolutePath()+"' ["+!status+"]");
							log("0007 - Unlocking file '"+workingFile.getAbsolutePath()+"' ["+status+"]");
						}
						else
						{
							log("             not locked");
							channel.close();
						}
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, e.getMessage(), e);
						trayIcon.displayMessage("Chyba", e.getMessage(), 1);
					}
					trayIcon.setState(FmServerTrayIcon.STATE_IDLE);
				}
				
				// oznacenie konca paragonu
				try
				{
					// Only the marker of the last processed file is still present here; earlier
					// ones were deleted when the next file started.
					if (blockNumberFile != null)
						blockNumberFile.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				blockNumberFile = null;
				
				try
				{
					// An interrupt from exit() ends the sleep early, and the while condition then
					// ends the loop.
					Thread.sleep(setup.getServer().getScanPeriod());
				}
				catch (InterruptedException e)
				{}
					
				// po uplynuti nastaveneho casu od posledneho pouzitia pokladne sa zmaze displej

				if (setup.getTimeToEraseDisplay() > 0)
				{
					// Iterates over a copy of the keys because entries are removed in the loop
					// while executeCommand can add new ones.
					for (Integer key : new ArrayList<Integer>(this.lastRunTime.keySet()))
					{
						long lastTime = this.lastRunTime.get(key);
						// Example: with an erase time of 60000 ms, a device last used at 10:00:00
						// is cleared on the first pass after 10:01:00; the entry is then removed
						// so it is cleared once per use.
						if (lastTime + setup.getTimeToEraseDisplay() < System.currentTimeMillis())
						{
							// treba displej zmazat
							long id = 1;  // displej sa maze vzdy na zariadeni s id 1
							String[][] data;
		
							if (setup.getTextToEraseDisplay().equals(""))
								data = new String[][] {
										{ "-d", ""+id, "-c", "ClearDisplay:0,"},
										{ "-d", ""+id, "-c", "ClearDisplay:1,"},
							};
							else
							{
								// Padding with forty spaces and taking the first forty characters
								// yields exactly forty, e.g. "Thanks" becomes "Thanks" plus 34
								// spaces, and longer text is cut to forty.
								String text = setup.getTextToEraseDisplay()+ "                                        ";
								data = new String[][] {
										{ "-d", ""+id, "-c", "ClearDisplay:0,"},
										{ "-d", ""+id, "-c", "PrintDisplay:0,,"+text.substring(0,40)},
										{ "-d", ""+id, "-c", "ClearDisplay:1,"},
										{ "-d", ""+id, "-c", "PrintDisplay:1,,"+text.substring(0,40)},
								};
							}
							
							for (int i = 0; i < data.length; i++)
							{
								try
								{
									executeCommand(data[i], null);
								}
								catch (Exception e)
								{
								}
							}
							// The entry is removed even when the clear commands failed, since
							// their exceptions are ignored above.
							this.lastRunTime.remove(key);
						}
					}
				}
			
			}
		}
	}

	// vymazanie suborov v adresari, ktore su starsie ako urcuje parameter
	private void deleteFiles(File directory, final int directoryDeleteAfterDays)
	{
		// A negative day count turns cleanup off; 0 deletes every file whose modification time is
		// before now. Example: 2 days removes files older than 172,800,000 ms. Subdirectories are
		// not touched.
		if (directoryDeleteAfterDays >= 0)
		{
			// ake subory su na zmazanie - len subory, nie adresare
			FileFilter deleteFilter = new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isFile() &&
						(System.currentTimeMillis() - pathname.lastModified() > DAY_IN_MILLIS*directoryDeleteAfterDays))
							return true;
					return false;
				}
			};
	
			File[] files = directory.listFiles(deleteFilter);
			
			for (int i = 0; i < files.length; i++)
				files[i].delete();
		}
	}

	/**
	 * XML variant of the polling loop. At startup every matching file in the command directory is
	 * deleted, so only files arriving after start are processed. Each file is renamed to a working
	 * name, parsed into documents, each document is sent through its matching communicator under
	 * the FMUtil lock, the results are written as UTF-8 XML under the same file name in the result
	 * directory and the working file is moved to the history directory.
	 */
	private void runXmlMode()
	{
		// adresar pre davkove utility
		File commandDirectory = new File(setup.getServer().getCommandDirectory());
		// adresar pre vysledky
		File resultDirectory  = new File(setup.getServer().getResultDirectory());
		// adresar pre historiu
		File historyDirectory  = new File(setup.getServer().getHistoryDirectory());

		// ak adresare neexistuju tak budu vytvorene
		if (!commandDirectory.exists())
			commandDirectory.mkdirs();
		if (!resultDirectory.exists())
		resultDirectory.mkdirs();
		if (!historyDirectory.exists())
			historyDirectory.mkdirs();

		// filter na neadresarove subory
		FileFilter noDirectoryFilter = new FileFilter()
		{
			public boolean accept(File pathname)
			{
				if (pathname.isFile() &&
					pathname.getName().toLowerCase().endsWith(setup.getServer().getCommandFileExtension().equals("")?"":("."+setup.getServer().getCommandFileExtension())))
					return true;
				return false;
			}
		};
		
		if (!commandDirectory.exists() || !resultDirectory.exists())
			MsgUtils.error("Neexistuje adresar pre prikazy, alebo vysledky");
			
		else
		{
			// premenna urcuje cas, kedy naposledy ucistil modul adresar vysledkov
			long timestamp = 0;

			// vymazanie vsetkych suborov v adresari prikazov
			File[] files = commandDirectory.listFiles(noDirectoryFilter);
			
			// Any file left over from an earlier run is discarded without being processed or
			// producing a result.
			for (int i = 0; i < files.length; i++)
			{
				files[i].delete();
			}

			// stale opakovane spracovanie
			while (this.serverRunning)
			{
				// kazdych 15 minut sa mazu stare vysledky a historia
				if (System.currentTimeMillis() - timestamp > DELETE_FILES_PERIOD)
				{
					timestamp = System.currentTimeMillis();
					// vymazanie vysledkov starsich ako urcuje nastavenie
					deleteFiles(resultDirectory, setup.getServer().getResultDirectoryDeleteAfterDays());
					// The history directory has its own retention setting.
					deleteFiles(historyDirectory, setup.getServer().getHistoryDirectoryDeleteAfterDays());
				}

				files = commandDirectory.listFiles(noDirectoryFilter);

				for (int i = 0; i < files.length; i++)
				{
					try
					{
						// generovanie logov
						if (log | setup.getLogging().isEnabled())
							utility.createLog();
						
						trayIcon.setState(FmServerTrayIcon.STATE_BUSY);
							// spracovanie
							if (setup.getMode().equals("XML"))
							{
								// je vypocitany nazov pracovneho suboru
								String filename = files[i].getAbsolutePath();
								String resultFilename = files[i].getName();
								String workingFilename = filename.substring(0, filename.length() - 1) + "$";
								File workingFile = new File(workingFilename);
								
								if (workingFile.exists())
									if (!workingFile.delete())
										log("Cannot delete old working filename '"+workingFile.getAbsolutePath()+"'");
								// A failed rename skips the file for this pass; the loop continues
								// with the next file and retries on the next scan.
								if (!files[i].renameTo(workingFile))
								{
									log("Cannot rename xml to working filename '"+workingFile.getAbsolutePath()+"'");
									continue;
								}
								if (files[i].exists())
									log("XML file exist '"+files[i].getAbsolutePath()+"'");

								// spracovanie interpretacie utilit
								List<Document> docs = Parser.getDocumentsFromXml(workingFile.getAbsolutePath());
								List<Result> results = new ArrayList<Result>();

								// All documents of one file are sent while holding the lock, so
								// the status thread cannot query a device in the middle of a
								// document sequence.
								synchronized (this.utility)
								{
									for (int j = 0; j < docs.size(); j++)
									{
										Document doc = docs.get(j);
										
										Communicator communicator = null;
										
										if (doc instanceof CloseDayDocument)
											communicator = new CloseDayCommunicator();
										else
										if (doc instanceof IntervalReportDocument)
											communicator = new IntervalReportCommunicator();
										else
										if (doc instanceof MoneyInDocument)
											communicator = new MoneyInCommunicator();
										else
										if (doc instanceof MoneyOutDocument)
											communicator = new MoneyOutCommunicator();
										else
										if (doc instanceof NonFiscalDocument)
											communicator = new NonFiscalCommunicator();
										else
										if (doc instanceof OpenCashDrawerDocument)
											communicator = new OpenCashDrawerCommunicator();
										else
										if (doc instanceof SellDocument)
											communicator = new SellCommunicator();
										else
										if (doc instanceof StatusRequestDocument)
											communicator = new StatusRequestCommunicator();
										else
										if (doc instanceof DisplayDocument)
											communicator = new DisplayCommunicator();
										else
										if (doc instanceof XReportDocument)
											communicator = new XReportCommunicator();
										else
										if (doc instanceof ExitAppDocument)
										{
											// Documents after the exit request are not sent, but
											// the results collected so far are still written; the
											// loop then ends and run() exits the process.
											this.serverRunning = false;
											break;
										}
										else
										if (doc instanceof ClosePortDocument)
											communicator = new ClosePortCommunicator();
										else
										if (doc instanceof SaveJournalDocument)
											communicator = new SaveJournalCommunicator();
										else
											continue;

										// Each communicator receives the current setup and the
										// document; its result is kept in document order for the
										// result file.
										results.add(communicator.sendToFm(this.setup, doc));
									}
								}
	
								// generovanie vysledku
								FileOutputStream stream = new FileOutputStream(new File(resultDirectory, resultFilename));
								// Writing with an explicit UTF-8 encoding matches the encoding
								// declared in the header line below, independent of the platform
								// default.
								PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
								
								writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
								for (int j = 0; j < results.size(); j++)
								{
									Result result = results.get(j);
									writer.println(result.toXML());
								}
								writer.flush();
								writer.close();
	
								// presun pracovneho suboru do historie
								File historyFile = new File(historyDirectory, resultFilename);
								// An older history file with the same name is removed first so the
								// rename can succeed.
								historyFile.delete();
								if (!workingFile.renameTo(historyFile))
									log("Cannot move working filename '"+workingFile.getAbsolutePath()+"' to "+historyFile.getAbsolutePath());
								if (workingFile.exists())
									log("Working filename exist '"+workingFile.getAbsolutePath()+"'");
							}
							else
							{
								// Same claim-by-rename, lock test, line execution and history
								// steps as in runNormalMode, without the block marker file.
								String historyName = sdf.format(new Date(System.currentTimeMillis())) + "@" + files[i].getName();
								StringBuilder commandsHistory = new StringBuilder();

								// je vypocitany nazov pracovneho suboru
								String filename = files[i].getAbsolutePath();
								String workingFilename = filename.substring(0, filename.length() - 1) + "$";
								File workingFile = new File(workingFilename);

								// ak existuje stary pracovny subor, vymaze sa
								boolean status;
								if (workingFile.exists())
								{
									status = workingFile.delete();
									log("0000 - Deleteing old working filename '"+workingFile.getAbsolutePath()+"' ["+status+"]");
								}

								log("0001 - Trying acquire exclusive lock '"+files[i].getAbsolutePath()+"'");
								FileChannel channel = new RandomAccessFile(files[i], "rw").getChannel();

								// pokus o ziskanie zamku suboru
								FileLock lock = channel.tryLock();
								if (lock != null)
								{
									log("                 locked");
									lock.release();
									channel.close();

									status = files[i].renameTo(workingFile);
									log("0002 - Renaming '"+files[i].getAbsolutePath()+"'->'"+workingFile.getAbsolutePath()+"' ["+status+"]");
									status = files[i].exists();
									log("0003 - Is removed '"+files[i].getAbsolutePath()+"' ["+!status+"]");

									// spracovanie interpretacie utilit
									BufferedReader reader = new BufferedReader(new FileReader(workingFilename));
									while (reader.ready())
									{
										String command = reader.readLine().trim();
										log("0004 - Readed command '"+command+"'");
										try
										{
											if (!executeCommand(command.split(" "), commandsHistory))
												break;
										}
										catch (Exception e)
										{
											logger.log(Level.SEVERE, e.getMessage(), e);
											trayIcon.displayMessage("Chyba", e.getMessage(), 2);
										}
									}
									reader.close();

									// zapis do historie
									writeHistory(historyName, setup.getServer().getHistoryCount(), commandsHistory);

									// je vymazany pracovny subor
									status = workingFile.delete();
									log("0005 - Deleting working filename '"+workingFile.getAbsolutePath()+"' ["+status+"]");
									status = workingFile.exists();
									log("0006 - Is removed '"+workingFile.getAbsolutePath()+"' ["+!status+"]");
									log("0007 - Unlocking file '"+workingFile.getAbsolutePath()+"' ["+status+"]");
								}
								else
								{
									log("             not locked");
									channel.close();
								}
							}
					}
					catch (Exception e)
					{
						logger.log(Level.SEVERE, e.getMessage(), e);
						trayIcon.displayMessage("Chyba", e.getMessage(), 1);
					}
					trayIcon.setState(FmServerTrayIcon.STATE_IDLE);
				}

				// oznacenie konca paragonu
				try
				{
					if (blockNumberFile != null)
						blockNumberFile.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				blockNumberFile = null;
				
				try
				{
					Thread.sleep(setup.getServer().getScanPeriod());
				}
				catch (InterruptedException e)
				{}
			}
		}
	}

	/**
	 * Prepends a new entry "@<historyName><commandsHistory>" to the history file, copies older
	 * entries until count entries are kept and rebuilds the tray history menu from the kept
	 * headers. The file is rewritten through a temporary file in the same directory, which then
	 * replaces it.
	 */
	private void writeHistory(String historyName, int count, StringBuilder commandsHistory)
	{
		synchronized (this.utility)
		{
			try
			{
				List<String> hName = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new FileReader(history));
				File temp = File.createTempFile("history", "", history.getParentFile());
				BufferedWriter writer = new BufferedWriter(new FileWriter(temp));
				writer.append("@");
				writer.append(historyName);
				writer.append(commandsHistory.toString());
				writer.append("\n");
				String[] x = historyName.split("@");
				hName.add(x[0]+" - "+x[1]);
				// The new entry counts as number 1. Example with count 3: the first two old
				// headers make 2 and 3, the third makes 4 and stops the copy, so three entries
				// remain.
				int i = 1;
				while (reader.ready())
				{
					String line = reader.readLine();
					if (line.trim().equals(""))
						continue;
					// Only headers count; marker lines "@<id>" have no second "@" and are copied
					// like command lines.
					if (line.length() > 0 && line.charAt(0) == '@' && line.indexOf('@', 1) >= 0)
					{
						i++;
						if (i > count)
							break;
	
						x = line.split("@");
						if (x.length > 2)
							hName.add(x[1]+" - "+x[2]);
					}
					writer.append(line);
					writer.append("\n");
				}
				reader.close();
				// The old file is deleted before the temporary one is renamed onto its name, since
				// renameTo onto an existing file can fail on some platforms.
				history.delete();
				writer.flush();
				writer.close();
				temp.renameTo(history);
				temp.delete();
	
				// The menu order follows the file, newest first, matching the indexes
				// runHistoryCommand and cancelLastParagon use.
				menu.createHistoryMenu(hName);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	private void createHistoryMenu(int count)
	{
		synchronized (this.utility)
		{
			try
			{
				List<String> hName = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new FileReader(history));
				int i = 0;
				while (reader.ready())
				{
					String line = reader.readLine();
					if (line.trim().equals(""))
						continue;
					if (line.length() > 0 && line.charAt(0) == '@' && line.indexOf('@', 1) >= 0)
					{
						i++;
						if (i > count)
							break;
	
						String[] x = line.split("@");
						if (x.length > 2)
							hName.add(x[1]+" - "+x[2]);
					}
				}
				reader.close();
	
				menu.createHistoryMenu(hName);
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	// zaisti kontrolu vsetkych zariadeni aby mohol zobrazit ikonu a chybovu hlasku o stave pokladnice v tray ikone
	private void checkAllFmState()
	{
		// Checks the state of each configured device inside the FMUtil lock; called by the status
		// thread every easy-server scan period.
		synchronized (this.utility)
		{
			for (Device device = setup.getFirstDevice(); device != null; device = setup.getNextDevice(Integer.MAX_VALUE))
			{
				int deviceId = device.getId();
				
				checkAllFmState(deviceId);
			}
		}
	}

	/**
	 * Opens the device, reads state variables and turns the outcome into the device_<id>.error
	 * file in the command directory and a tray message; a state without a problem deletes that
	 * file and forgets the stored error. Callers hold the FMUtil lock, which also guards
	 * fmInterfaces here.
	 */
	private void checkAllFmState(int deviceId)
	{
		LowLevelFMInterface fmInterface = null;

		if (fmInterfaces.containsKey(deviceId))
		{
			fmInterface = fmInterfaces.get(deviceId);
			try
			{
				fmInterface.openPort();
			}
			catch (Pegas06FMException e)
			{
				// vytvorenie stavoveho súboru s danou chybou
				// device_<cisloZariadenia>.error
				String error = ""+e.getErrorCode();
				// An open failure is stored with a blank status; the message text comes from
				// ServiceController for that error code.
				createErrorFmFile(deviceId, error, " ");
				createUserMessage(deviceId, error, ServiceController.getErrorMessage(e.getErrorCode()));
		
				try
				{
					fmInterface.closePort();
				}
				catch (Exception e1)
				{}
				return;
			}
		}
		else
		{
			try
			{
				fmInterface = utility.createFiscalModule(setup.getDevice(deviceId), devlog | this.devlog | setup.getLogging().isLowLevelLogEnabled(), noControl);
			}
			catch (Pegas06FMException e)
			{
				// vytvorenie stavoveho súboru s danou chybou
				// device_<cisloZariadenia>.error
				String error = ""+e.getErrorCode();
				createErrorFmFile(deviceId, error, " ");
				createUserMessage(deviceId, error, ServiceController.getErrorMessage(e.getErrorCode()));
				return;
			}
			catch (Exception e)
			{
				// vytvorenie stavoveho súboru s danou chybou
				// device_<cisloZariadenia>.error
				String error = e.getMessage();
				createErrorFmFile(deviceId, error, " ");
				createUserMessage(deviceId, error, e.getMessage());
				if (fmInterface != null)
				{
					try
					{
						fmInterface.closePort();
					}
					catch (Exception e1)
					{}
				}
				return;
			}
			// Interfaces are cached only after creation succeeded, so a failed creation is retried
			// on the next check.
			fmInterfaces.put(deviceId, fmInterface);
			fmInterface.addCommunicationListener(this);
		}
		try
		{
			// kontrola stavu fs
			String[] d = fmInterface.getVariable(deviceId, "F11").split(";");
			
			try
			{
				// The response to "F11" is split on ";" and its sixth field is read as an integer;
				// a non-integer value goes to the NumberFormatException handler below.
				int fmState = Integer.parseInt(d[5]);
				if (fmState == 1)
				{
					// kontrola premennej F61
					String[] d1 = fmInterface.getVariable(deviceId, "F61").split(";");

					if (d1[1].equals("1"))
					{
						// vytvorenie chybovej hlasky F90
						String error = "0";

						// For state 1 with the second "F61" field equal to "1", the file gets
						// ERROR:0 and STATUS:F90.
						createErrorFmFile(deviceId, error, "F90");
						createUserMessage(deviceId, "F90", "F90");
					}
				}
				else if (fmState == 70 || fmState >= 100)
				{
					// je chyba
					String status = "S"+fmState;

					// The status text is "S" plus the state, e.g. state 120 gives STATUS:S120 with
					// ERROR:0.
					createErrorFmFile(deviceId, "0", status);
					createUserMessage(deviceId, status, status);
				}
				else
				{
					// Removing the stored error lets createUserMessage show a message again the
					// next time a problem appears.
					deleteErrorFmFile(deviceId);
					utility.getFmErrors().remove(deviceId);
				}
			}
			catch (NumberFormatException e)
			{
				// neplatna odpoved zariadenia
				String error = e.getMessage();

				createErrorFmFile(deviceId, error, " ");
				createUserMessage(deviceId, error, error);
			}
		}
		catch (Pegas06FMException e)
		{
			// vytvorenie stavoveho súboru s danou chybou
			// device_<cisloZariadenia>.error
			String error = ""+e.getErrorCode();
			createErrorFmFile(deviceId, error, " ");
			createUserMessage(deviceId, error, ServiceController.getErrorMessage(e.getErrorCode()));
		
			try
			{
				fmInterface.closePort();
			}
			catch (Exception e1)
			{}
			return;
		}
		try
		{
			fmInterface.closePort();
		}
		catch (Exception e1)
		{}
	}



	/**
	 * Removes the error file for a device; a missing file is simply ignored by File.delete.
	 */
	private void deleteErrorFmFile(int deviceId)
	{
		// vymazanie suboru oznamujuceho chybu pokladnice
		File commandDirectory = new File(setup.getServer().getCommandDirectory());
		File file = new File(commandDirectory, "device_"+deviceId+".error");

		file.delete();
	}

	/**
	 * Writes device_<id>.error in the command directory with two lines, e.g. device 2 with error
	 * "0" and status "S70" gives "ERROR:0" and "STATUS:S70"; an existing file is overwritten.
	 */
	private void createErrorFmFile(int deviceId, String error, String s)
	{
		// vytvorenie suboru oznamujuceho udalosti okolo pokladnice
		try
		{
			File commandDirectory = new File(setup.getServer().getCommandDirectory());
			PrintWriter writer = null;
			writer = new PrintWriter(new FileWriter(new File(commandDirectory, "device_"+deviceId+".error")));
			writer.println("ERROR:"+error);
			writer.println("STATUS:"+s);
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by the device interfaces this class is registered on; advances the shared block
	 * counter and renames the marker file to match.
	 */
	public void nextBlockReaded()
	{
		// zvysene cislo bloku a premenovanie suboru s cislom bloku
		this.blockNumberRW++;
		// The counter wraps to stay within three digits: 999 becomes 0.
		this.blockNumberRW %= 1000;
		
		if (blockNumberFile != null)
		{
			String filename = blockNumberFile.getAbsolutePath();
			// Replaces the last three characters of the path with the zero-padded counter, e.g.
			// "sale.txt.004" becomes "sale.txt.005"; if the rename fails, the field keeps the old
			// file.
			String newFilename = filename.substring(0, filename.length() - 3) + String.format("%1$03d", this.blockNumberRW);
			File newBlockNumberFile = new File(newFilename);
			if (blockNumberFile.renameTo(newBlockNumberFile))
				blockNumberFile = newBlockNumberFile;
		}
	}
	
	/**
	 * Same counter and rename as nextBlockReaded; reads and writes advance the same counter.
	 */
	public void nextBlockWrited()
	{
		// zvysene cislo bloku a premenovanie suboru s cislom bloku
		this.blockNumberRW++;
		this.blockNumberRW %= 1000;
		
		if (blockNumberFile != null)
		{
			String filename = blockNumberFile.getAbsolutePath();
			String newFilename = filename.substring(0, filename.length() - 3) + String.format("%1$03d", this.blockNumberRW);
			File newBlockNumberFile = new File(newFilename);
			if (blockNumberFile.renameTo(newBlockNumberFile))
				blockNumberFile = newBlockNumberFile;
		}
	}

	/**
	 * Sets the Windows look and feel (printing the error elsewhere) and starts the server; main
	 * returns while the worker and status threads keep the process alive.
	 */
	public static void main(String[] params)
	{
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// vytvorenie server objektu
		FmServer server = new FmServer();

		// inicializacia serveru
		server.init(params);
	}

	/**
	 * Polls device state while serverRunning is true; the easy-server flag is read on each pass,
	 * so turning it on through runConfig takes effect without a restart.
	 */
	private class StatusThread implements Runnable
	{
		public void run()
		{
			while (serverRunning)
			{
				if (setup.getServer().isEasyServerEnabled())
					checkAllFmState();
				try
				{
					// A period of 0 becomes a 1 ms sleep so the loop still pauses between passes.
					if (setup.getServer().getEasyServerScanPeriod() == 0)
						Thread.sleep(1);
					else
						Thread.sleep(setup.getServer().getEasyServerScanPeriod());
				}
				catch (InterruptedException e)
				{}
			}
		}

	}

	/**
	 * Shows a tray message only when the status differs from the one last stored for the device,
	 * so a repeated problem is reported once; the new status is stored even when user messages are
	 * off.
	 */
	private void createUserMessage(int deviceId, String status, String message)
	{
		if (setup.getServer().isEasyServerInteractWithUser())
		{
			// je nastavene vypisovanie hlasok uzivatelovi
			// ak neexistuje chybova hlaska k danej pokladnici,
			// tak sa hlaska vypise
			// alebo ak sa zmenila hlaska k danej pokladnici,
			// tak sa tato hlaska vypise
			// inak sa nic nerobi, aby sa tá istá hlaska neopakovala
			if (!utility.getFmErrors().containsKey(deviceId) ||
				!utility.getFmErrors().get(deviceId).equals(status))
		    {
				trayIcon.displayMessage(Localization.getString("fm_state.device")+" "+deviceId, message, 1);
		    }
		}
		// stav sa zaznamena vzdy, aj ked sa hlasky uzivatelovi nezobrazuju
		utility.getFmErrors().put(deviceId, status);
	}

	// subor vysledku, ktory musi lezat v adresari pre vysledky
	private static File resultFile(String directory, String name) throws IOException
	{
		// Builds the result file and checks that its canonical path lies inside the canonical
		// result directory, "." when the directory is empty. Example: directory "results/" and
		// name "../x.txt" resolve outside it and throw IOException; "day.result" passes.
		String basePath = new File(directory.equals("") ? "." : directory).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// directory is already ending in a separator or empty here, as arranged by executeCommand,
		// so plain concatenation gives the path.
		File file = new File(directory + name);
		if (!file.getCanonicalPath().startsWith(prefix))
			throw new IOException("Invalid result file name: " + name);
		return file;
	}

	/**
	 * Writes a timestamped line to standard output; it prints regardless of the log flag, and with
	 * -e the output goes to the discard stream.
	 */
	private void log(String text)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
		System.out.println(sdf.format(new Date(System.currentTimeMillis()))+text);
	}
}
