/*
 * Starts, checks the license for, and shuts down the point-of-sale application. runApp first calls
 * initializeApp, which walks 32 numbered start-screen steps: config, look and feel, localization,
 * the single-instance lock, local database, cash controller, fiscal module (FM), synchronizer,
 * company and POS records, devices and background threads. Only after that does runApp read the
 * hardware id from the FM or the disk and check the license. If the license passes, runApp hands
 * control to the cash controller. Nearly all shared state is read and written through
 * ERPSingleton. Every exit overload funnels into the four-argument exit, whose background thread
 * stops devices, archives data, deletes old logs and releases the lock file taken during
 * initialization.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.AmountDiscount;
import helper.FM;
import helper.setup.Setup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import localization.Localization;

import sk.tallemex.archive.Archive;
import sk.tallemex.barcodereader.BarCodeReader;
import sk.tallemex.common.ProcessStatus;
import sk.tallemex.common.Version;
import sk.tallemex.display.AbstractDisplay;
import sk.tallemex.display.POSDisplay;
import sk.tallemex.externaldatabank.ExternalDatabank;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.pos.data.db.controller.PosSetup;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.db.controller.Users;
import sk.tallemex.pos.data.db.controller.WorkingBill;
import sk.tallemex.pos.data.db.controller.WorkingBillItem;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.pos.install.controller.InstallController;
import sk.tallemex.pos.paymentterminal.PaymentTerminal;
import sk.tallemex.pos.softwareRegistration.SoftwareRegistrationController;
import sk.tallemex.rfidreader.RFIDReader;
import sk.tallemex.scale.Scale;
import sk.tallemex.swing.WorkingFrame;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.Registry;

import synchronization.Synchronizer;

import view.EndOfLicenseInformation;

public class MainController {

	/**
	 * Named after the class's toString, so log records carry the "class ..." form of the name
	 * rather than the bare class name.
	 */
	static Logger logger = java.util.logging.Logger.getLogger(MainController.class.toString());
	
	/**
	 * Only read in initializeApp, where a true value shows the database configuration dialog
	 * before the synchronizer is created.
	 */
	private boolean noConfig = false;
	
	/**
	 * Relative path, so the lock file lives in the process working directory; holding an exclusive
	 * channel lock on it keeps a second instance from starting.
	 */
	private File lockFile = new File("MONEYac.lck");
	/**
	 * Stays open from a successful tryLock in initializeApp until the shutdown thread closes it;
	 * closing the stream is what releases the lock.
	 */
	private FileOutputStream lockFileStream = null;
	
	/**
	 * Copied from the loaded configuration during initializeApp and used as the default by the
	 * two-argument exit.
	 */
	private boolean shutdownOsWhenExit = false;
	
	public MainController() {
	}

	/**
	 * Entry point; any exception escaping the steps below is shown to the user, logged, and ends
	 * in exit(true,false), so no archive question is asked.
	 */
	public void runApp() {
		try {
			Date currentDate = null;
			// The POS date is set before anything else so later steps see a current date even if
			// loading fails.
			ERPSingleton.setCurrentPosDate(new Date(System.currentTimeMillis()));
			// Loads the license here, but its hardware id can only be set after initializeApp,
			// because the compact variant takes it from the FM serial number.
			ERPSingleton.getLicense().load();
			// try initialize application
			if (initializeApp()) {
				// The compact variant binds the license to the FM serial number; the lite variant
				// also uses it, with a prefix, so its ids differ from compact ones on the same
				// device.
				if (ERPSingleton.compactVersion) {
					String fmSerialNumber = ERPSingleton.getFM().getSerialNumber();
					if (ERPSingleton.liteVersion) {
						ERPSingleton.getLicense().setHardwareId("LITE-"+fmSerialNumber);
					} else {
						ERPSingleton.getLicense().setHardwareId(fmSerialNumber);
					}
				} else {
					// Otherwise the id comes from the drive holding the key file: only the first
					// character of its absolute path is passed on, e.g. "C" for a path starting
					// "C:\".
					File f = new File("MONEYac.key");
					String p = f.getAbsolutePath();
					String drive = p.substring(0, 1);
					String hwId = OsDependencie.getHwId(drive);
					ERPSingleton.getLicense().setHardwareId(hwId);
				}
				// check time limit
				if (!ERPSingleton.getLicense().isValid()||(ERPSingleton.getLicense().isDemo()&&ERPSingleton.getLicense().getValidTo().before(new Date(System.currentTimeMillis())))) {
					currentDate = new Date(System.currentTimeMillis())	;
					// Whole days since the POS was first started, using integer division by
					// 86,400,000 ms; the remaining trial is 30 minus that, e.g. a first start 12
					// days ago leaves d = 18.
					int deltaDay = (int) ((currentDate.getTime() - ERPSingleton.getPos().getFirstTimeStart().getTime()) / (1000l * 60l * 60l * 24l));
					int d = 30-deltaDay;
					long limit = Long.MAX_VALUE;
					String text;
					if (ERPSingleton.liteVersion) {
						// The lite variant also limits by bill count: limit is the stored bill-id
						// ceiling minus the last issued bill id, e.g. ceiling 170 and last id 150
						// leave 20.
						long paragonId = DbController.getLastSequencerId("record.bill_id");
						limit = ERPSingleton.getPos().getParagonIdLimit()-paragonId;
						text = Localization.getString("license.do_you_want_register_lite", new String[]{"%day","%limit"}, new String[]{d+"",limit+""});
					} else {
						text = Localization.getString("license.do_you_want_register", new String[]{"%day"}, new String[]{d+""});
					}
					// Short-circuit order matters: if the trial days or the bill limit are already
					// used up, registration opens without asking; the yes/no question appears only
					// while both still have room.
					if (d<0 || limit<0 || dialogYesNo(null, text,false)) {
						SoftwareRegistrationController src = new SoftwareRegistrationController(null);
						src.runDialog();
					}
					// After an exhausted trial, the app may continue only if the registration
					// dialog made the license valid.
					if ((d<0 || limit<0)&&!ERPSingleton.getLicense().isValid()) {
						exit(true,false);
						return;
					}
					// An expired demo license also ends the run, even when isValid is true and
					// registration was offered.
					if (ERPSingleton.getLicense().isDemo()&&ERPSingleton.getLicense().getValidTo().before(new Date(System.currentTimeMillis()))) {
						exit(true,false);
						return;
					};
				} else if (ERPSingleton.getLicense().isDemo()) {
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					Object options[] = { Localization.getString("initialization.demo_info.continue"),
							Localization.getString("initialization.demo_info.registration") };
					// Option index 1 is the registration button, so only that choice opens the
					// registration dialog; closing the dialog or choosing continue goes on.
					if (JOptionPane.showOptionDialog(null, Localization.getString("warningMessage.license_type_demo", new String[]{"%date"},  new String[]{sdf.format(ERPSingleton.getLicense().getValidTo())}), 
						"Warning",
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
						null, /* no custom icon */
						options, options[0]) == 1) {
						SoftwareRegistrationController src = new SoftwareRegistrationController(null);
						src.runDialog();
					}
				} else {
					currentDate = new Date(System.currentTimeMillis())	;
					// Here the day difference runs the other way, as the days left until validTo;
					// a second difference counts days since the user last dismissed the upgrade
					// notice.
					int deltaDay = (int) ((ERPSingleton.getLicense().getValidTo().getTime() - currentDate.getTime()) / (1000l * 60l * 60l * 24l));
					int deltaDayLastUserClear = (int) ((currentDate.getTime() - ERPSingleton.getConfig().getUpgradeMessageLastClearTime()) / (1000l * 60l * 60l * 24l));
					long limit = Long.MAX_VALUE;
					if (ERPSingleton.liteVersion) {
						long paragonId = DbController.getLastSequencerId("record.bill_id");
						limit = ERPSingleton.getPos().getParagonIdLimit()-paragonId;
					}
					// The notice appears with under 30 days left, but only if it was dismissed
					// more than 30 days ago, or with fewer than 100 bills left in the lite
					// variant; limit stays Long.MAX_VALUE otherwise, so that part never fires.
					if ((deltaDay<30 && deltaDayLastUserClear>30) || limit<100) {
						EndOfLicenseInformation d = new EndOfLicenseInformation(deltaDay, limit);
						d.setVisible(true);
						// Storing the dismissal time restarts the 30-day quiet period checked
						// above; a failed store is only reported and does not stop startup.
						if (d.isClearInformation()) {
							ERPSingleton.getConfig().setUpgradeMessageLastClearTime(System.currentTimeMillis());
							try {
								ERPSingleton.getConfig().store();
							} catch (Exception e) {
								logger.log(Level.SEVERE,e.getMessage(),e);
								MsgUtils.error(e.getMessage());
							}
						}
					}
				}
				//set locking key state NUMLOCK
				OsDependencie.setLockingKeyState(KeyEvent.VK_NUM_LOCK, true);
				// run dialog			
				ERPSingleton.getCashController().runPOSSystem();
			} else {
				// A false result from initializeApp has already shown its own message, so the exit
				// is immediate.
				exit(true,false);
			}
		} catch (Exception e) {
			MsgUtils.info(e.getMessage());
			logger.log(Level.SEVERE,e.getMessage(),e);
			exit(true,false);
		}
	}
	
	/**
	 * Returns true only when every step succeeded and the start screen was hidden; each false
	 * return hides the start screen first, except the lock-file failure, which hides it itself.
	 */
	private boolean initializeApp() {
		// registry
		try {
			// On Linux the first-start value is always the current time; on Windows it is read
			// from the registry, and a missing or unparseable value falls to the catch and becomes
			// null, which the end of this method later fills in from the POS record.
			if (OsDependencie.isLinux()) {
				ERPSingleton.setFirstTimeStartFromRegistry(new Date(System.currentTimeMillis()));
			} else if (OsDependencie.isWindows()) {
				ERPSingleton.setFirstTimeStartFromRegistry(new Date(Integer.parseInt(Registry.getValue(5, "SOFTWARE\\HSJ", "FTS"))));
			}
		} catch (Exception e) {
			ERPSingleton.setFirstTimeStartFromRegistry(null);
		}
		
		boolean firstTime = false;
		// frame for log main state
		ProcessStatus status = new ProcessStatus(32);
		// start screen
		StartScreenController ssController = new StartScreenController(this, null, status);
		ssController.showStartScreen("v"+ERPSingleton.VERSION.toString());
		// Builds the edition and license summary shown on the start screen; each licensed feature
		// adds its own label followed by "; ".
		String params = "";
		if (ERPSingleton.liteVersion)
			params+="LITE; ";
		else if (ERPSingleton.compactVersion)
			params+="COMPACT; ";
		
		if (ERPSingleton.getLicense()==null) {
			params+="Trial Version; ";
		} else {
			if (ERPSingleton.getLicense().isDemo()) 
				params+="Demo; ";
			if (ERPSingleton.getLicense().isTerminalServerTo5()) 
				params+="TerminalServer<5; ";
			if (ERPSingleton.getLicense().isTerminalServerUnlimited()) 
				params+="TerminalServer; ";
			if (ERPSingleton.getLicense().isPaymentTerminal()) 
				params+="POSterminal; ";
			if (ERPSingleton.getLicense().isCamareroServer()) 
				params+="Camarero; ";
			// If formatting validTo throws, for example on a license without an end date, the
			// whole summary is rebuilt as a trial label and the feature labels gathered above are
			// dropped.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				params+="Upgrade do "+sdf.format(ERPSingleton.getLicense().getValidTo());
			} catch (Exception e) {
				params = "";
				if (ERPSingleton.liteVersion)
					params+="LITE; ";
				else if (ERPSingleton.compactVersion)
					params+="COMPACT; ";
				params+="Trial Version; ";
			}
		}
		ssController.setParams(params);
		logger.info("Loading setup ...");
		status.setCurrentTask(1,"Loading setup ...");
		// if is setup.xml file -> load 
		try {
			// A missing or unreadable setup.xml is only logged; startup continues with whatever
			// setup is already in memory.
			ERPSingleton.getSetup().loadFromXML(new FileInputStream("configuration"+File.separator+"setup.xml"));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO,e.getMessage());
		}
		logger.info("Loading configuration ...");
		status.setCurrentTask(2,"Loading configuration ...");
		// load configuration file
		try {
			FileInputStream inputStream = new FileInputStream("configuration"+File.separator+"moneyac.config");
			// The config loaded here feeds almost every later step, including the database
			// connection and device class names.
			ERPSingleton.setConfig(Setup.initSetup(inputStream));
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO,"Error load setup ["+"configuration"+File.separator+"moneyac.config"+"]");
		}
		shutdownOsWhenExit = ERPSingleton.getConfig().isShutdownOsWhenExit();
		// Only the prefix of the POS type is tested, so any value beginning with one of the three
		// words selects that start-screen style; other values leave the default.
		if (ERPSingleton.getConfig().getPosType().startsWith("shopper")) {
			ssController.setPosType("o"); // shopper
		} else if (ERPSingleton.getConfig().getPosType().startsWith("restaurant")) {
			ssController.setPosType("r"); // restaurant
		} else if (ERPSingleton.getConfig().getPosType().startsWith("standard")) {
			ssController.setPosType("s"); // standard
		}
		// set theme
		try {
			// If the configured theme cannot be set, the system look and feel is tried, and a
			// second failure is only printed.
			UIManager.setLookAndFeel(ERPSingleton.getConfig().getDefaultThemeName());
		} catch (Exception e) { 
			e.printStackTrace(); 
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// is windows theme?
		if (UIManager.getLookAndFeel().getClass().getCanonicalName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
			ERPSingleton.setWinTheme(true);
		} else {
			ERPSingleton.setWinTheme(false);
		}
		
		// loading localization module
		logger.info("Loading localization module ...");
		status.setCurrentTask(3,"Loading localization module ...");
		try {
			// create localization bundle
			Locale currentLocale = new Locale(ERPSingleton.getConfig().getLanguage());
			Localization.setBundle(ResourceBundle.getBundle("moneyac", currentLocale));
		} catch (Exception e) {
			// default slovak locale
			Locale currentLocale = new Locale("sk");
			Localization.setBundle(ResourceBundle.getBundle("moneyac", currentLocale));		
		}
		try {
			// Opening the stream truncates the file, but only a successful tryLock counts; a null
			// result means another process holds the lock, and the IOException thrown here joins
			// the catch that reports a running instance.
			lockFileStream = new FileOutputStream(lockFile);
			if (lockFileStream.getChannel().tryLock()==null) {
				lockFileStream.close();
				lockFileStream = null;
				throw new IOException(lockFile.getName());
			}
			// Writes the start time into the locked file; the content is informational and nothing
			// shown reads it.
			lockFileStream.write((System.currentTimeMillis()+"").getBytes());
			lockFileStream.flush();
		} catch (IOException ioe) {
			MsgUtils.error(Localization.getString("errorMessage.other_instance_is_running"));
			ssController.hideStartScreen();
			return false;
		}
		
		// Connect to local POS database
		logger.info("initialization.connect_to_local_db");
		status.setCurrentTask(4,Localization.getString("initialization.connect_to_local_db"));
		ssController.refreshStatus();
		// initConnection does not throw on failure here; success is checked through isConnected at
		// the top of the loop below.
		ERPSingleton.getJdbcDatabase().initConnection(ERPSingleton.getConfig().getDatabase().getIpAddress(), ERPSingleton.getConfig().getDatabase().getIpPort(), ERPSingleton.getConfig().getDatabase().getDatabaseName(), ERPSingleton.getConfig().getDatabase().getUserName(), ERPSingleton.getConfig().getDatabase().getPassword());
		
		// install.ed marks that a local database connection has succeeded at least once, so a
		// later failure shows an error, while on a fresh install the loop goes straight to the
		// configuration dialog.
		File install = new File("install.ed");
		// Repeats while the database configuration dialog is confirmed; each pass re-checks
		// isConnected, and a cancelled dialog ends the loop and makes the method return false.
		do { 
			if (ERPSingleton.getJdbcDatabase().isConnected()) {
				if (!install.exists())
					try {install.createNewFile();} catch (IOException e) {}
				logger.info("Connection to locale DB established!");
						
				// check db version and upgrade
				logger.info("initialization.checking_db_version_and_upgrade");
				status.setCurrentTask(5,Localization.getString("initialization.checking_db_version_and_upgrade"));
				ssController.refreshStatus();
				
				// The company id and POS number stored in the database are compared with the
				// config; when they differ the user must confirm (answer 0), and the database
				// values then overwrite and save the config.
				String ico = PosSetup.getIco();
				Integer posNumber = PosSetup.getPosNumber(ico);
				if (ico!=null && posNumber!=null) {
					if (!ico.equals(ERPSingleton.getConfig().getCompanyIco()) || !posNumber.equals(ERPSingleton.getConfig().getPosNumber())) {
						if (MsgUtils.showYesNoDialog(Localization.getString("pos.db_structure.ico_or_pos_number_not_same"), ssController.getFrame())!=0) {
							ssController.hideStartScreen();
							return false;
						}
						ERPSingleton.getConfig().setCompanyIco(ico);
						ERPSingleton.getConfig().setPosNumber(posNumber);
						try {
							ERPSingleton.getConfig().save(new FileOutputStream("configuration"+File.separator+"moneyac.config"));
						} catch (Exception e) {
							logger.info(e.getMessage());
						}
					}
					// The newer version lookup is tried first and the older one after; if both
					// return null, the database structure is treated as broken and startup stops.
					Version dbVersion = PosSetup.getDbVersionFromV1_0_5_0(ERPSingleton.getConfig().getCompanyIco(), ERPSingleton.getConfig().getPosNumber());
					if (dbVersion==null) {
						dbVersion = PosSetup.getDbVersion(ERPSingleton.getConfig().getCompanyIco(), ERPSingleton.getConfig().getPosNumber());
						if (dbVersion==null) {
							MsgUtils.error(Localization.getString("errorMessage.db_structure_error"));
							ssController.hideStartScreen();
							return false; // if is problem -> stop application
						}
					}
					// The schema is upgraded from the detected version before anything else reads
					// the tables.
					DbController.updateDB(ERPSingleton.getJdbcDatabase().getConnection(), dbVersion);
					System.out.println("g");
					// create cash controller
					logger.info("initialization.creating_cash_controller");
					status.setCurrentTask(6,Localization.getString("initialization.creating_cash_controller"));
					ssController.refreshStatus();
					// The cash controller is created only once, so a repeated pass through this
					// loop keeps the existing instance.
					if (ERPSingleton.getCashController()==null) {
						ERPSingleton.setCashController(CashController.createCashController(ERPSingleton.getConfig().getPosType(), "BatchCash", this));
					}
					
					// FM init
					logger.info("initialization.initializing_fm_module");
					status.setCurrentTask(7,Localization.getString("initialization.initializing_fm_module"));
					ssController.refreshStatus();
					boolean goNext = false;
					// Loops until the FM is set up or the user chooses to go on without it;
					// closing an option dialog returns -1, which matches no case below, so the
					// loop simply runs again.
					while (!goNext) {
						try {
							System.out.println("FMTYPE:"+ERPSingleton.getConfig().getFmType());
							System.out.println("Language:"+ERPSingleton.getConfig().getLanguage());
							
							// initFM is tried a second time if the first call throws; a second
							// failure reaches the outer catch and its option dialog.
							try {
								ERPSingleton.getCashController().initFM(ERPSingleton.getConfig().getFmType(),ERPSingleton.getConfig().getLanguage());
							} catch(Exception e) {
								ERPSingleton.getCashController().initFM(ERPSingleton.getConfig().getFmType(),ERPSingleton.getConfig().getLanguage());
							}
							if (ERPSingleton.getFM()!=null) {
								// Locks the FM object so other threads cannot use it while its
								// clock is read and possibly reset.
								synchronized(ERPSingleton.getFM()) {
									try {
										java.util.Date fmDate = ERPSingleton.getFM().getTime();
										java.util.Date pcDate = new Date(System.currentTimeMillis());
										long deltaTime = fmDate.getTime()-pcDate.getTime();
										// The time setting type selects the handling: 0 always
										// copies PC time into the FM, 2 asks the user when the
										// clocks differ, and any other value only informs.
										switch(ERPSingleton.getConfig().getFmTimeSettingType()) {
											case 0:
												ERPSingleton.getFM().setDate(pcDate);
												break;
											case 2:
												// 1,800,000 ms is 30 minutes, so clocks that differ
												// by less than that in either direction pass
												// silently.
												if (deltaTime>1800000|| deltaTime<-1800000) {
													SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm"); 
													Object options[] = { Localization.getString("initialization.initializing_fm_module.continue"), Localization.getString("initialization.initializing_fm_module.set_time") };
													if (JOptionPane.showOptionDialog(null, Localization.getString("warningMessage.fm_time_different",new String[]{"%pc_time","%fm_time"},new String[]{sdf.format(pcDate),sdf.format(fmDate)}), 
															"Warning",
															JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
															null, /* no custom icon */
															options, options[0]) == 1) {
														ERPSingleton.getFM().setDate(pcDate);
													}
												}
												
												break;
											default:
												if (deltaTime>1800000 || deltaTime <-1800000) {
													SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
													MsgUtils.info(Localization.getString("warningMessage.fm_time_different",new String[]{"%pc_time","%fm_time"},new String[]{sdf.format(pcDate),sdf.format(fmDate)}));
												}
										}
									} catch (Exception e) {
										logger.log(Level.SEVERE,e.getMessage(),e);
										// Option order depends on the edition: lite is search,
										// retry, exit; compact is continue, retry, search, exit;
										// others are continue, retry, exit. The switch below uses
										// the index, so case 0 and case 2 mean different things
										// per edition.
										Object options[];
										if (ERPSingleton.liteVersion) {
											options = new Object[] { Localization.getString("initialization.initializing_fm_module.search_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.exit_app")};
										} else if (ERPSingleton.compactVersion ) {
											options = new Object[] { Localization.getString("initialization.initializing_fm_module.continue_without_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.search_fm"), Localization.getString("initialization.initializing_fm_module.exit_app")};
										} else {
											options = new Object[] { Localization.getString("initialization.initializing_fm_module.continue_without_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.exit_app")};
										}
										int v =JOptionPane.showOptionDialog(null, Localization.getString("warningMessage.problem_connect_fm"), 
											"Warning",
											JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
											null, /* no custom icon */
											options, options[0]);
										switch (v) {
											case 0: // continue or search
												if (ERPSingleton.liteVersion) {
													ERPSingleton.getFM().searchFM();
												} else {
													goNext = true;
												}
												break;
											case 1: // try again
												break;
											case 2: // exit or search
												if (!ERPSingleton.liteVersion && ERPSingleton.compactVersion) {
													ERPSingleton.getFM().searchFM();
												} else return false;
												break;
											case 3: // exit
												return false;
										}
										// Retrying or searching jumps back to the top of the while
										// loop to call initFM again.
										continue;
									}
									// An FM that also drives a customer display becomes the POS
									// display; a configured customer display loaded later replaces
									// it.
									if (ERPSingleton.getFM().isPosDisplaySupported()) {
										ERPSingleton.setPosDisplay((POSDisplay) ERPSingleton.getFM());
									}
									goNext = true;
								}
							} 
						} catch (Exception e) {
							logger.log(Level.SEVERE,e.getMessage(),e);
							// Same menu and index mapping as the inner catch, but here searchFM
							// failures are only printed, so a broken search just leads to another
							// pass.
							Object options[];
							if (ERPSingleton.liteVersion) {
								options = new Object[] { Localization.getString("initialization.initializing_fm_module.search_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.exit_app")};
							} else if (ERPSingleton.compactVersion ) {
								options = new Object[] { Localization.getString("initialization.initializing_fm_module.continue_without_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.search_fm"), Localization.getString("initialization.initializing_fm_module.exit_app")};
							} else {
								options = new Object[] { Localization.getString("initialization.initializing_fm_module.continue_without_fm"), Localization.getString("initialization.initializing_fm_module.try_init_fm_again"), Localization.getString("initialization.initializing_fm_module.exit_app")};
							}
							int v =JOptionPane.showOptionDialog(null, Localization.getString("warningMessage.problem_connect_fm"), 
								"Warning",
								JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
								null, /* no custom icon */
								options, options[0]);
							switch (v) {
								case 0: // continue or search
									if (ERPSingleton.liteVersion) {
										try {
											ERPSingleton.getFM().searchFM();
										} catch (Exception exc) {
											exc.printStackTrace();
										}
									} else {
										goNext = true;
									}
									break;
								case 1: // try again
									break;
								case 2: // exit or search
									if (!ERPSingleton.liteVersion && ERPSingleton.compactVersion) {
										try {
											ERPSingleton.getFM().searchFM();
										} catch (Exception exc) {
											exc.printStackTrace();
										}
									} else return false;
									break;
								case 3: // exit
									return false;
							}
						}
					}
					logger.info("initialization.creating_cash_controller");
					status.setCurrentTask(8,Localization.getString("initialization.creating_cash_controller"));
					ssController.refreshStatus();
					// Runs only after the FM loop ends, whether the FM is working or the user
					// chose to continue without it.
					ERPSingleton.getCashController().initController();
					
					//synchronization module
					logger.info("Loading synchronizer ...");
					status.setCurrentTask(9,"Loading synchronizer ...");
					ssController.refreshStatus();
					if (noConfig)
						showDBConfigurationDialog();
					// If no synchronizer can be built for the configured remote type, the database
					// configuration dialog is shown once and creation retried; a second null ends
					// startup.
					ERPSingleton.setSynchronizer(Synchronizer.createSynchronizer(ERPSingleton.getConfig().getRemoteSystemType(), Localization.getLocale(), ERPSingleton.getCashController()));
					if (ERPSingleton.getSynchronizer()==null) {
						showDBConfigurationDialog();
						ERPSingleton.setSynchronizer(Synchronizer.createSynchronizer(ERPSingleton.getConfig().getRemoteSystemType(), Localization.getLocale(), ERPSingleton.getCashController()));
						if (ERPSingleton.getSynchronizer()==null) {
							ssController.hideStartScreen();
							return false;
						}
					}
					// Connect to remote ERP synchronizer
					logger.info("initialization.connect_to_local_db");
					status.setCurrentTask(10,Localization.getString("initialization.connect_to_local_db"));
					ssController.refreshStatus();
					// A failed remote connection is only logged; the app still starts, and the
					// user synchronization further down is skipped.
					ERPSingleton.getSynchronizer().initConnection();
					if (ERPSingleton.getSynchronizer().isConnected()) {
						logger.info("Connection to remote DB established!");
					} else {
						logger.info("Connection to remote DB is not established!");
					}
					
					// Intialize data from DB collection
					try {
						// Both user loads are best-effort; exceptions are dropped so an empty or
						// unreadable user table does not stop startup.
						Users.GetAllActive(2);
					} catch (Exception e) {
					}
					
					try {
						ERPSingleton.setUserNames(Users.GetAllUserName());
					} catch (Exception e) {
					}
					
					logger.info("initialization.loading_company_info");
					status.setCurrentTask(11,Localization.getString("initialization.loading_company_info"));
					ssController.refreshStatus();
					// A missing company is replaced by a new one; a new company sets firstTime and
					// must be completed in the company dialog, or startup stops.
					Company company = Company.open(ERPSingleton.getConfig().getCompanyIco());
					if (company==null) {
						company = Company.create();
					}
					if (company.isNew()) {
						firstTime = true;
						CompanyController controller =  new CompanyController(this,company);
						controller.showLikeDialog(null);
						company = controller.getCompany();
						if (company.isNew()) {			
							ssController.hideStartScreen();			
							return false;
						} else {
							ERPSingleton.getConfig().setCompanyIco(company.getIco());
						}
					}
					ERPSingleton.setCompany(company);
					
					logger.info("initialization.loading_pos_info");
					status.setCurrentTask(12,Localization.getString("initialization.loading_pos_info"));
					ssController.refreshStatus();
					// The record is looked up by company id and configured POS number; when it is
					// new, the setup dialog must save it, and the new number goes back into the
					// config and is announced through the synchronization state table.
					helper.PosSetup pos = new helper.PosSetup(company.getIco(), ERPSingleton.getConfig().getPosNumber());
					if (pos.isNew()) {
						firstTime = true;
						pos.setCompany(company);
						PosSetupController psController = new PosSetupController(this,pos);
						psController.showLikeDialog(null);
						pos = psController.getPosSetup();
						if (pos.isNew()) {						
							ssController.hideStartScreen();
							return false;
						} else {
							ERPSingleton.getConfig().setPosNumber(pos.getPosNumber());
							try {
								sk.tallemex.pos.data.db.controller.Synchronization.firePosStateChanged(
									pos.getId(), new Date(System.currentTimeMillis()), new java.sql.Timestamp(System.currentTimeMillis()), null, null);
							} catch (SQLException e2) {
								logger.log(Level.SEVERE,e2.getMessage(),e2);
							}
						}
					}
					// A first-start value earlier than the cutoff parsed below counts as unset: it
					// becomes today, and the lite bill ceiling is set 50 above the last bill id,
					// e.g. last id 120 gives a ceiling of 170.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
						if (pos.getFirstTimeStart().before(sdf.parse("01.01.2000"))) {
							pos.setFirstTimeStart(new Date(System.currentTimeMillis()));
							long paragonId = DbController.getLastSequencerId("record.bill_id");
							pos.setParagonIdLimit(paragonId+50);
							pos.save();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ERPSingleton.setPos(pos);
					
					if (ERPSingleton.getFM()!=null) {
						// When any link from POS to currency code is missing, the FM gets the
						// fixed fallback code; otherwise it gets the POS payment currency.
						if (ERPSingleton.getPos()==null || ERPSingleton.getPos().getPaymentType()==null || ERPSingleton.getPos().getPaymentType().getCurrency()==null || ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode()==null) {
							ERPSingleton.getFM().setCurrencyCode(" Sk");
						} else {
							ERPSingleton.getFM().setCurrencyCode(ERPSingleton.getPos().getPaymentType().getCurrency().getCurrencyCode());
						}
						try {
							if (ERPSingleton.getFM()!=null) {
								// The FM is the source of truth: its day-opened state is copied to
								// the POS record, and training mode is copied only while the day
								// is open; the record is then saved.
								boolean dayOpened = ERPSingleton.getFM().isDayOpened();
								boolean isTraining = ERPSingleton.getFM().isTrainingMode();
								if (dayOpened!=ERPSingleton.getPos().isDayOpened()) {
									ERPSingleton.getPos().setDayOpened(dayOpened);
								}
								if (dayOpened && (isTraining != ERPSingleton.getPos().isTrainingMode())) {
									ERPSingleton.getPos().setTrainingMode(isTraining);
								}
								ERPSingleton.getPos().save();
							}
						} catch (Exception e) {
							logger.log(Level.SEVERE,e.getMessage(),e);
							MsgUtils.error(e.getMessage());
						}
					}
					
					try {
						// The warehouses assigned to this POS; a lookup failure leaves an empty
						// list, which is what the synchronization thread receives.
						ERPSingleton.setStores(PosSetup.getAvailableWarehouses(pos.getId()));
					} catch (Exception e) {
						ERPSingleton.setStores(new ArrayList<>());
					}
					
					DbController.correctDB(ERPSingleton.getJdbcDatabase().getConnection());
					
					//////////////////////////////////////
					// if first time start application
					//////////////////////////////////////
					if (firstTime && ERPSingleton.getConfig().getRemoteSystemType()!=null) {
						//synchronization from REMOTE_ERP 
						// warehouses
						status.setCurrentTask(13,Localization.getString("initialization.first_time_synchro"));
						ssController.refreshStatus();
						status.setCurrentTask(14,Localization.getString("initialization.first_time_synchro_warehouse"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllWarehouses(pos);
						status.setCurrentTask(15,Localization.getString("initialization.first_time_synchro_currencies"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllCurrencies(pos);
						status.setCurrentTask(16,Localization.getString("initialization.first_time_synchro_partner"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllBussinessPartners(pos);
						status.setCurrentTask(17,Localization.getString("initialization.first_time_synchro_commodity"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllCommodities(pos);
						status.setCurrentTask(18,Localization.getString("initialization.first_time_synchro_amount"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllCommodityAmounts(pos);
						status.setCurrentTask(19,Localization.getString("initialization.first_time_synchro_action_pack"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllActionPacks(pos);
					}
					// Users are synchronized on every start, but only while the remote connection
					// is up.
					if (ERPSingleton.getSynchronizer().isConnected()) {
						status.setCurrentTask(20,Localization.getString("initialization.synchro_user"));
						ssController.refreshStatus();
						ERPSingleton.getSynchronizer().synchronizeAllUsers(pos);
					}
					status.setCurrentTask(21,Localization.getString("initialization.cleaning_garbage"));
					ssController.refreshStatus();
					System.gc();
					status.setCurrentTask(22,Localization.getString("initialization.synchronization_thread"));
					ssController.refreshStatus();
					// The thread gets the local and remote connections, the POS, its stores and
					// the cash controller, so it must be created after all of them are set above.
					ERPSingleton.getSynchronizer().createSynchronizationThread(ERPSingleton.getJdbcDatabase().getConnection(), ERPSingleton.getSynchronizer().getConnection(),ERPSingleton.getPos(),ERPSingleton.getStores(),ERPSingleton.getCashController());
					ERPSingleton.startThreads();
					
					// check current POS
					status.setCurrentTask(23,Localization.getString("initialization.control_pos_state"));
					ssController.refreshStatus();
					
					// The last bill date from the FM lets the cash controller validate the POS
					// date and settle any unsettled alternative bill before selling starts.
					ERPSingleton.setLastParagonDate(FM.getLastParagonDate());			
					ERPSingleton.getCashController().validateDate(ERPSingleton.getLastParagonDate());
					// check unsettled alternative bill
					ERPSingleton.getCashController().validateAlternateParagon();
					
					status.setCurrentTask(24,Localization.getString("initialization.loading_amount_discounts"));
					ssController.refreshStatus();
					List<AmountDiscount> amountDiscounts = AmountDiscount.getAllAmountDiscounts(ERPSingleton.getPos());
					// The shared discount list is cleared before refilling, so a repeated
					// initialization does not leave duplicate entries.
					ERPSingleton.clearAmountDiscounts();
					for (AmountDiscount amountDiscount : amountDiscounts) {
						ERPSingleton.addAmountDiscount(amountDiscount);
					}
					
					status.setCurrentTask(25,Localization.getString("initialization.pos_terminal"));
					ssController.refreshStatus();
					// Peripheral classes are named in the config and created by reflection; a
					// payment terminal is loaded only when there is no license object or the
					// license allows one.
					if (ERPSingleton.getConfig().getPaymentTerminal()!=null && (ERPSingleton.getLicense()==null || ERPSingleton.getLicense().isPaymentTerminal())) {
						try {
							PaymentTerminal paymentTerminal = (PaymentTerminal)Class.forName(ERPSingleton.getConfig().getPaymentTerminal()).newInstance();
							ERPSingleton.setPaymentTerminal(paymentTerminal);
						}  catch (Exception e) {
							e.printStackTrace();
							ERPSingleton.setPaymentTerminal(null);
						}
					} 
					// start barcode reader
					status.setCurrentTask(26,Localization.getString("initialization.bar_code_reader"));
					ssController.refreshStatus();
					if (ERPSingleton.getConfig().getBarCodeReader()!=null && ERPSingleton.getConfig().getBarCodeReader().isEnable()) {
						try {
							// The two readers get ids "" and "1" so the cash controller, which
							// listens to both, can tell their scans apart; a failed load leaves
							// that reader null and startup goes on.
							BarCodeReader barCodeReader = (BarCodeReader)Class.forName(ERPSingleton.getConfig().getBarCodeReader().getBarCodeType()).newInstance();
							barCodeReader.setReaderId("");
							ERPSingleton.setBarCodeReader(barCodeReader);
							ERPSingleton.getBarCodeReader().addBarCodeListener(ERPSingleton.getCashController());
							barCodeReader.startReader();
						} catch (Exception e) {
							ERPSingleton.setBarCodeReader(null);
						}
					}
					if (ERPSingleton.getConfig().getBarCodeReader1()!=null && ERPSingleton.getConfig().getBarCodeReader1().isEnable()) {
						try {
							BarCodeReader barCodeReader = (BarCodeReader)Class.forName(ERPSingleton.getConfig().getBarCodeReader1().getBarCodeType()).newInstance();
							barCodeReader.setReaderId("1");
							ERPSingleton.setBarCodeReader1(barCodeReader);
							ERPSingleton.getBarCodeReader1().addBarCodeListener(ERPSingleton.getCashController());
							barCodeReader.startReader();
						} catch (Exception e) {
							ERPSingleton.setBarCodeReader1(null);
						}
					}
					// RFID Reader
					status.setCurrentTask(27,Localization.getString("initialization.rfid_reader"));
					ssController.refreshStatus();
					if (ERPSingleton.getConfig().getRFIDReader()!=null && ERPSingleton.getConfig().getRFIDReader().isEnable()) {
						try {
							RFIDReader rfidReader = (RFIDReader)Class.forName(ERPSingleton.getConfig().getRFIDReader().getRFIDType()).newInstance();
							ERPSingleton.setRFIDReader(rfidReader);
							ERPSingleton.getRFIDReader().addRFIDListener(ERPSingleton.getCashController());
							rfidReader.startReader();
						} catch (Exception e) {
							ERPSingleton.setRFIDReader(null);
						}
					}
					// External DataBank
					status.setCurrentTask(28,Localization.getString("initialization.external_databank"));
					ssController.refreshStatus();
					if (ERPSingleton.getConfig().getExternalDbType()!=null) {
						try {
							ExternalDatabank databank = (ExternalDatabank)Class.forName(ERPSingleton.getConfig().getExternalDbType()).newInstance();
							ERPSingleton.setExternalDatabank(databank);
						} catch (Exception e) {
							ERPSingleton.setExternalDatabank(null);
						}
					}
					
					//Electronical scale
					status.setCurrentTask(29,Localization.getString("initialization.electronical_scale"));
					ssController.refreshStatus();
					// Scales 0 and 1 load independently, so a failure in one leaves only that slot
					// null.
					if (ERPSingleton.getConfig().getScale(0)!=null) {
						try {
							Scale scale = (Scale)Class.forName(ERPSingleton.getConfig().getScale(0)).newInstance();
							ERPSingleton.setScale(scale, 0);
							scale.startScale(0);
						} catch (Exception e) {
							ERPSingleton.setScale(null, 0);
						}
					}
					if (ERPSingleton.getConfig().getScale(1)!=null) {
						try {
							Scale scale = (Scale)Class.forName(ERPSingleton.getConfig().getScale(1)).newInstance();
							ERPSingleton.setScale(scale, 1);
							scale.startScale(1);
						} catch (Exception e) {
							ERPSingleton.setScale(null, 1);
						}
					}
					
					status.setCurrentTask(30,Localization.getString("initialization.customer_display"));
					ssController.refreshStatus();
					if (ERPSingleton.getConfig().getCustomerDisplay()!=null) {
						try {
							// The display is started before it is registered, so a display whose
							// start throws is never registered, and any display set earlier by the
							// FM is kept.
							AbstractDisplay display = (AbstractDisplay)Class.forName(ERPSingleton.getConfig().getCustomerDisplay()).newInstance();
							display.startDisplay();
							ERPSingleton.setPosDisplay(display);
						} catch (Exception e) {
							logger.log(Level.SEVERE,e.getMessage(),e);
						}
					}
					
					status.setCurrentTask(31,Localization.getString("initialization.hash_commodity_list"));
					ssController.refreshStatus();
					ERPSingleton.getCashController().hashCommodityList();
					
					
					// Writes the POS first-start time to the registry when none was read at
					// startup, so later starts on Windows find it.
					if (ERPSingleton.getFirstTimeStartFromRegistry()==null) {
						Registry.setValue(5, "SOFTWARE\\HSJ", "FTS", ERPSingleton.getPos().getFirstTimeStart().getTime()+"", 6);
						ERPSingleton.setFirstTimeStartFromRegistry(ERPSingleton.getPos().getFirstTimeStart());
					}
					ERPSingleton.setLoginController(ERPSingleton.getCashController().createLoginController());
					status.setCurrentTask(32,Localization.getString("initialization.fm_state"));
					ssController.refreshStatus();
					try {
						// An FM that does not support the currency query throws
						// UnsupportedOperationException, which is ignored; other errors are shown
						// but do not stop startup.
						if (ERPSingleton.getFM()!=null && ERPSingleton.getFM().isEuro() != ERPSingleton.getPos().isEuro()) {
							MsgUtils.info(Localization.getString("warningMessage.fm_currency_not_same_as_pos_currency"));
						}
					} catch (UnsupportedOperationException usE) {
					} catch (Exception excep) {
						MsgUtils.error(excep.getMessage());
					}
					ssController.hideStartScreen();
					if (ERPSingleton.getTerminalServer()!=null)
						ERPSingleton.getTerminalServer().play();
					return true;
				} else {
					// error if table pos is empty
					MsgUtils.error(Localization.getString("errorMessage.db_structure_error"));
					ssController.hideStartScreen();
					return false; // if is problem -> stop application
				}
			} else {
				// Without a connection, an error is shown only if install.ed exists, that is,
				// after at least one earlier successful connection.
				if (install.exists()) {
					MsgUtils.error(Localization.getString("errorMessage.connection_to_local_db_not_established"));
					logger.info("Connection to locale DB is not established!");
				}
			}
		} while (showDBConfigurationDialog());
		ssController.hideStartScreen();
		return false;
	}
	
	public boolean isShutdownOsWhenExit() {
		return shutdownOsWhenExit;
	}

	/**
	 * Returns whether the install dialog was confirmed; the caller retries the database connection
	 * on true.
	 */
	private boolean showDBConfigurationDialog() {
		InstallController controller = new InstallController(null);
		if (controller.runDialog()) {
			return true;
		}
		else return false;
	}


	/**
	 * Only type 1, the login dialog, is handled; every other type returns false without showing
	 * anything.
	 */
	public boolean runERPDialog(int type) {
		switch (type) {
		case 1: // login dialog
			return ERPSingleton.getCashController().runLoginDialog(ERPSingleton.getUserAccount(), false);
		}
		return false;
	}

	/**
	 * Uses the configured shutdown-OS flag; with two booleans the caller cannot request an OS
	 * shutdown or restart itself.
	 */
	public void exit(boolean onlyExit, boolean automaticArchive) {
		exit(shutdownOsWhenExit,onlyExit,automaticArchive);
	}
	
	public void exit(boolean shutdownOsWhenExit,boolean onlyExit, boolean automaticArchive) {
		exit(shutdownOsWhenExit,false,onlyExit,automaticArchive);
	}

	/**
	 * onlyExit skips the archive question for the ask-first archive mode, and automaticArchive
	 * forces archiving without asking. The shutdown work runs on a new thread after the main frame
	 * is disposed, and the thread ends the JVM itself.
	 */
	public void exit(boolean shutdownOsWhenExit,boolean restartOsWhenExit,boolean onlyExit, boolean automaticArchive) {
		// In hibernate mode a shutdown request only calls shutdownOS with the code used for
		// hibernate and returns, so nothing below runs and the app stays alive.
		if (ERPSingleton.hibernate && shutdownOsWhenExit) {
			System.out.println("Hibernate ... ");
			OsDependencie.shutdownOS(3);
			return;
		}
		// Exits right away when there is no synchronizer or thread or the thread is ready;
		// otherwise the user must confirm leaving with unfinished synchronization.
		if (ERPSingleton.getSynchronizer()==null || ERPSingleton.getSynchronizer().getSynchronizationThread()==null || ERPSingleton.getSynchronizer().getSynchronizationThread().isReadyToExit() ||
				ERPSingleton.getCashController().dialogYesNo(Localization.getString("pos.synchronization_not_ready_to_exit"),false)) {
			if (ERPSingleton.getCashController()!=null && ERPSingleton.getCashController().getFrame()!=null) {
				// The frame's state is stored before disposal so it can be restored on the next
				// start.
				ERPSingleton.getCashController().getFrame().store();
				ERPSingleton.getCashController().getFrame().dispose();
			}
			// The working frame stays on screen during the slow shutdown steps; it is hidden
			// around each dialog below so it cannot cover it.
			final WorkingFrame f = WorkingFrame.runFrame(Localization.getString("pos.closing_app"));
			new Thread() {
				public void run() {				
					try {
						// Commodity reservations are released only when this POS has no open bill
						// or no bill items, so stock held by a still-open bill stays blocked.
						if (ERPSingleton.getPos()!=null &&
							(WorkingBill.getParagonCount(ERPSingleton.getPos().getId()) <= 0 || WorkingBillItem.getItemCount(ERPSingleton.getPos().getId()) <= 0)) {
							// There is no paragon working! Unlock all blocked commodities!
							CommodityAmount.unblockAllCommodities(ERPSingleton.getPos().getId());
						}
						Timestamp d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("BarCodeReader "+ d.toString());
						if (ERPSingleton.getBarCodeReader()!=null) {
							ERPSingleton.getBarCodeReader().stopReader();
							try {
								int i = 0;
								// Waits up to 300 one-second polls, about five minutes, for each
								// reader thread to finish after stopReader.
								while (i<300 && ERPSingleton.getBarCodeReader().isAlive()) {Thread.sleep(1000); i++;}
							} catch (Exception e) {
								logger.log(Level.SEVERE,e.getMessage(),e);
							}
						}
						if (ERPSingleton.getBarCodeReader1()!=null) {
							ERPSingleton.getBarCodeReader1().stopReader();
							try {
								int i = 0;
								while (i<300 && ERPSingleton.getBarCodeReader1().isAlive()) {Thread.sleep(1000); i++;}
							} catch (Exception e) {
								logger.log(Level.SEVERE,e.getMessage(),e);
							}
						}
						// reset RFID Reader
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("RFIDReader "+ d.toString());
						if (ERPSingleton.getRFIDReader()!=null) {
							ERPSingleton.getRFIDReader().stopReader();
							try {
								int i = 0;
								while (i<300 && ERPSingleton.getRFIDReader().isAlive()) {Thread.sleep(1000); i++;}
							} catch (Exception e) {
								logger.log(Level.SEVERE,e.getMessage(),e);
							}
						}			
					
						// close display
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("PosDisplay "+ d.toString());
						// Only displays of the loadable display type are cleared and stopped here;
						// an FM acting as display is handled by unloadFM below.
						if (ERPSingleton.getPosDisplay()!=null&&ERPSingleton.getPosDisplay() instanceof AbstractDisplay) {
							synchronized (ERPSingleton.getPosDisplay()) {
								ERPSingleton.getPosDisplay().clearDisplay(null);
								ERPSingleton.getPosDisplay().stopDisplay();
							}			
						}
						// Scale
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("Scale "+ d.toString());
						if (ERPSingleton.getScale(0)!=null)
							ERPSingleton.getScale(0).stopScale();
						if (ERPSingleton.getScale(1)!=null)
							ERPSingleton.getScale(1).stopScale();
						// close controller
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("CashController "+ d.toString());
						if (ERPSingleton.getCashController()!=null)
							ERPSingleton.getCashController().close();
						
						ERPSingleton.getSynchronizer();
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("Storing setup "+ d.toString());
						// setup.xml is rewritten here, so changes made during the session are
						// loaded on the next start.
						if (ERPSingleton.getSetup()!=null) 
							ERPSingleton.getSetup().storeToXML(new FileOutputStream("configuration"+File.separator+"setup.xml"), "");
						d = new java.sql.Timestamp(System.currentTimeMillis());
						System.out.println("Closing config "+ d.toString());
						if (ERPSingleton.getConfig()!=null) ERPSingleton.getConfig().close();
						
					} catch (Exception e) {
						logger.log(Level.SEVERE,e.getMessage(),e);
					}
					Timestamp d = new java.sql.Timestamp(System.currentTimeMillis());
					System.out.println("UnloadFM "+ d.toString());
					if (ERPSingleton.getCashController()!=null) ERPSingleton.getCashController().unloadFM();
					
					d = new java.sql.Timestamp(System.currentTimeMillis());
					System.out.println("ClosingPaymentTerminal "+ d.toString());
					if (ERPSingleton.getPaymentTerminal()!=null) {
						try {
							ERPSingleton.getPaymentTerminal().dispose();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					d = new java.sql.Timestamp(System.currentTimeMillis());
					System.out.println("StopThread "+ d.toString());
					ERPSingleton.stopThreads();
					
					// try to shutting down db
					d = new java.sql.Timestamp(System.currentTimeMillis());
					System.out.println("ShutdownDB "+ d.toString());
					// The local database is shut down before archiving, so the database folder is
					// copied after all writes have stopped.
					if (ERPSingleton.getJdbcDatabase()!=null && ERPSingleton.getJdbcDatabase().getConnection()!=null) 
						ERPSingleton.getJdbcDatabase().getConnection().shutdownDB();
					
					///// ARCHIVE /////
					int archiveType = ERPSingleton.getConfig().getStandardSetup().getArchive().getType();
					// Automatic archiving overrides the configured mode with 2.
					if (automaticArchive) archiveType = 2;
					
					// Case 1 has no break after a yes answer, so it falls through into case 2 and
					// archives; onlyExit or a no answer skips archiving.
					switch (archiveType) {
					case 1: // ask before archiving
						if (!onlyExit) {
							f.setVisible(false);
							if (dialogYesNo(null,Localization.getString("archive.really_want_to_archive"),true)) {
								f.setVisible(true);
							} else {
								f.setVisible(true);
								break;
							}
						} else {
							break;
						}
					case 2: // automatic archiving
						try {
							//Creating Archive folder 
							File archiveDir = new File(ERPSingleton.getConfig().getStandardSetup().getArchive().getFolderName());
							// A missing archive folder is created; a plain file at that path
							// aborts archiving with an error, but the rest of the shutdown goes
							// on.
							if (!archiveDir.exists()) {
								archiveDir.mkdirs();
							} else if (archiveDir.isFile()) {
								f.setVisible(false);
								MsgUtils.error(Localization.getString("archive.error.archive_dir_is_file"));
								f.setVisible(true); 
								break;
							}
							//remove older archives
							File files[] = archiveDir.listFiles(new FilenameFilter() {
								public boolean accept(File dir, String name) {
									if (name.endsWith(Archive.getDefaultExtension()))
										return true;
									else return false;
								}
							});
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							// Age limit in days turned into milliseconds; diff is a long, so e.g.
							// 30 days becomes 2,592,000,000 without overflow.
							long diff = ERPSingleton.getConfig().getStandardSetup().getArchive().getRemoveOlderAs();
								diff = diff*24*60*60*1000;
							if (files!=null) {
								for (int i=0; i<files.length; i++) {
									try {
										// The archive date is read from the first eight characters
										// of the name in year-month-day form; names too short or
										// not parseable throw and are skipped.
										if ((System.currentTimeMillis()-sdf.parse(files[i].getName().substring(0,8)).getTime())>diff) {
											files[i].delete();
										}
									} catch (Exception e) {}
								}
							}
							f.setText(Localization.getString("pos.archive_data"));
							//create temp dir
							File tmpArchive = new File("tmpArchive");
							if (!tmpArchive.exists()) tmpArchive.mkdir();
							// The tool directories, the configuration and the database folder
							// named in the config are packed into a temporary folder and the
							// archive is then moved into the archive folder.
							File archiveFile = Archive.createArchive(new File[] {new File("awert"),new File("configuration"),new File("keybs"),new File("print_templates"),new File(ERPSingleton.getConfig().getDatabase().getDatabaseName())}, tmpArchive.getAbsolutePath());
							//move archive file into archive dir
							sk.tallemex.utils.File.moveFile(archiveFile, new File(archiveDir.getAbsolutePath(), archiveFile.getName()));
							f.setText(Localization.getString("pos.closing_app"));
						} catch (Exception ex) {
							// Any archiving failure is shown to the user and then shutdown
							// continues; the archive is skipped, not retried.
							f.setVisible(false);
							ex.printStackTrace();
							MsgUtils.error(ex.getMessage());
							f.setVisible(true);
							break;
						}
					}
					
					d = new java.sql.Timestamp(System.currentTimeMillis());
					System.out.println("DeleteLogs "+ d.toString());
					// Log files whose date prefix is more than this many days old are deleted from
					// the working directory.
					int beforeDays = ERPSingleton.getConfig().getNumberOfDaysBeforeRemovingLogFiles();
					// delete log files
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					// getting last file what is not deleted
					Date currentDate = new Date(System.currentTimeMillis());
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					// Lenient mode lets the day go zero or negative and rolls it back into earlier
					// months, e.g. day 5 minus 10 lands five days before the end of the previous
					// month.
					c.setLenient(true);
					c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-beforeDays);
					// The cutoff is an eight-digit year-month-day number, and comparing such
					// numbers as ints follows calendar order.
					int lastUndeletedDate = Integer.parseInt(sdf.format(c.getTime()));
					
					File files[] = (new File(".")).listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							if (pathname.isFile()) {
								String name = pathname.getName().toLowerCase();
								// Only lower-cased names of eight digits, an underscore, optional
								// digits and ".log" match; a match whose date number is below the
								// cutoff is deleted.
								if (Pattern.matches("\\d{8}_\\d*[.]log", name)) {
									try {
										int d = Integer.parseInt(name.substring(0,8));
										if (d<lastUndeletedDate) return true;
										return false;
									} catch (NumberFormatException e) {
										return false;
									}
								} else return false;
							} else return false;
						}
					});

					if (files!=null)
						for (int i=0; i<files.length; i++)
							files[i].delete();
									
					// Closing the stream releases the lock before the file is deleted, so the next
					// instance can take it again.
					if (lockFileStream!=null) {
						try {lockFileStream.close();} catch (IOException e) {}
						lockFile.delete();
					}
					f.stopFrame();
					// reset NUMLOCK
					OsDependencie.setLockingKeyState(KeyEvent.VK_NUM_LOCK, false);
					
					// upgrade
					File upgrdir = new File("upgrade_dir");
					upgrdir.mkdirs();
					File upgrfile = new File(upgrdir,"upgrade.dat");
					// When an upgrade marker exists, the upgrader is launched, with a shutdown
					// flag if needed, and the JVM exits at once, so the OS shutdown or restart
					// below is left to it.
					if (upgrfile.exists()) {
						try {
							// run upgrade.exe
							if (shutdownOsWhenExit)
								Runtime.getRuntime().exec("upgrade.exe -shutdown");
							else
								Runtime.getRuntime().exec("upgrade.exe");
							System.exit(0);
						} catch (IOException e) {
							logger.log(Level.SEVERE,e.getMessage(),e);					
						}
					} 
					// shutdownOS is called with a separate code for shutdown and for restart; when
					// neither flag is set, only the JVM exits.
					if (shutdownOsWhenExit)
						OsDependencie.shutdownOS(1);
					else if (restartOsWhenExit)
						OsDependencie.shutdownOS(2);
					System.exit(0);
				}
			}.start();
		} else {
			System.out.println("Uzivatel zrusil ukoncenie aplikacie, koli nepripravenosti synchronizacie na koniec!");
		}
	}

	/**
	 * Passing os=true asks for an OS restart instead of an app restart: the upgrade manager is not
	 * launched and the four-argument exit is told to restart the OS.
	 */
	public void restart(boolean os, boolean automaticArchive) {
		File upgradeNew = new File("UpgradeManager.new");
		File upgradeFile = new File("UpgradeManager.exe");
		// A downloaded UpgradeManager.new replaces the existing executable before it is launched.
		if (upgradeNew.exists()) {
			if (upgradeFile.exists()) upgradeFile.delete();
			sk.tallemex.utils.File.moveFile(upgradeNew, upgradeFile);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		try {
			// The temp ini gives the upgrade manager the software name, license end date, version
			// and the command line to restart with, including this run's startup parameters.
			File tmpData = File.createTempFile("upgrade",".ini");
			PrintWriter w = new PrintWriter(tmpData);
			w.println("SOFTWARE=PegasPOS");
			// a trial has no key and so no end date
			w.println("VALID_TO="+(ERPSingleton.getLicense().getValidTo()==null?"":sdf.format(ERPSingleton.getLicense().getValidTo())));
			w.println("VERSION="+ERPSingleton.VERSION.toString());
			String exe = "MONEYac.exe";
			for (int i=0; i<ERPSingleton.getStartupParams().length; i++) {
				exe+=" "+ERPSingleton.getStartupParams()[i];
			}
			w.println("EXE="+exe);
			
			w.flush();
			// The lock on the written ini is taken and not released here, so it lasts until the
			// channel is closed or the process ends.
			FileChannel channel = (new RandomAccessFile(tmpData,"rw")).getChannel();
			channel.lock();
			
			// The config path is wrapped in quotes so a path with spaces reaches the manager as a
			// single argument.
			String commands[] = {
					"UpgradeManager.exe", 
					"-Restart", 
					"-Configuration","\""+tmpData.getAbsolutePath()+"\"",
					"-locale", ERPSingleton.getConfig().getLanguage()
			};
			if (!os)
				Runtime.getRuntime().exec(commands);
			// The app restart starts the manager first and then exits without shutting down the
			// OS; a failure before this point is reported and the app keeps running.
			exit(false, os, false,automaticArchive);
		} catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			MsgUtils.error(e.toString());
		}
	}

	public boolean login() {
		// Allows up to three login dialogs; it returns true at once if a user is already logged
		// in, and false once the attempts run out.
		int tryToLogin = 3;
		while (!ERPSingleton.getUserAccount().isLogged()) { 
			if (tryToLogin==0) return false;
			this.runERPDialog(1);
			tryToLogin--;
		}
		return true;
	}
	
	public void logout() {
		ERPSingleton.getUserAccount().logout();
	}
	
	/**
	 * Shows a YES/NO dialog.
	 */
	public boolean dialogYesNo(Component parent, String message, boolean focusOnYes) {
		// The localized yes and no strings replace the default buttons, and the initial value
		// decides which of them has focus when the dialog opens.
		JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
		Object[] options = new String[]{Localization.getString("general.yes"),Localization.getString("general.no")};
		pane.setOptions(options);
		if (focusOnYes) pane.setInitialValue(Localization.getString("general.yes"));
		else pane.setInitialValue(Localization.getString("general.no"));
		
		// These bindings move focus between the two buttons with the arrow keys while any part of
		// the pane has focus.
		Action right = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {pane.transferFocus(); }
		};
		
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0),"kleft");
		pane.getActionMap().put("kleft",right);
		
		Action left = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {pane.transferFocusBackward(); }
		};
		
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0),"kright");
		pane.getActionMap().put("kright",left);
		
		JDialog dialog = pane.createDialog(parent, "");
		// Must run before the modal setVisible, which blocks until the user answers, so the
		// initial button gets focus.
		pane.selectInitialValue();
		dialog.setVisible(true);
		Object selectedValue = pane.getValue();
	
		// Closing the dialog leaves a null value, which counts as no; otherwise the result is true
		// only when the chosen button text equals the localized yes string.
		if (selectedValue==null) return false;
	    if (selectedValue.equals(Localization.getString("general.yes"))) return true;
	    return false;
	}

}
