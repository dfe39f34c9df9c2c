package sk.tallemex.synchronization.navajo;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.BillCommodityItem;
import helper.BillDiscountItem;
import helper.BillItem;
import helper.BillSubTotalItem;
import helper.PosSetup;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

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
import sk.tallemex.synchronization.navajo.setup.ConfigBean;
import sk.tallemex.utils.OsDependencie;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;

/**
 * Inherits localConnection, remoteConnection, posController, posSetup, stores, listeners,
 * remoteServerConnected and synchronizationPaused from the base synchronization thread, since none
 * of them is declared here. The methods below that only return false override base hooks for kinds
 * of data this class does not exchange, while run replaces the base loop with the FTP file
 * exchange.
 */
public class SynchronizationThread extends synchronization.SynchronizationThread
{
	static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());
	/**
	 * Object that currently holds the import lock, or null when it is free. It is read and changed
	 * only inside the static synchronized lockSynchro method, so every instance of this class in
	 * the process shares the same single lock.
	 */
	private static Object lockSynchro = null;
	
	/**
	 * Row limit for synchroParagonToServer. It is applied both through the database's limit
	 * expression in the SQL text and through setMaxRows on the statement, so each call reads at
	 * most one pending bill, whatever dialect the local connection uses.
	 */
	private static final int SYNCHRONIZATION_LIMIT = 1;
	
	/**
	 * Column positions in a sortiment record (type 83) after the record prefix is cut off and the
	 * rest is split on ';'. The menu code serves as the map key and as the menu's code, and the
	 * name is copied into both name fields of a newly created menu.
	 */
	private static final int IMPORT_COMMODITY_MENU_CODE = 0;
	private static final int IMPORT_COMMODITY_MENU_NAME = 1;
	
	/**
	 * Category attributes are columns of the commodity record (type 91) itself, not of a separate
	 * record type. loadPlu therefore keys categoriesData by column 28 of each commodity line, and
	 * the last commodity line read for a given category code decides that category's name, VAT and
	 * flags.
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
	 * Column of the stock amount written into every store's CommodityAmount row for an existing
	 * commodity, unless the global configuration asks to ignore commodity amounts, in which case
	 * zero is stored instead.
	 */
	private static final int IMPORT_AMOUNT_ON_STOCK = 27;
	
	/**
	 * Column positions in a commodity record (type 91) after the '91;' prefix is removed. For the
	 * line '91;123;456;...' data[0] is the PLU '123', used as the commodity code and map key, and
	 * data[1] is the EAN '456'.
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
	
	/**
	 * Five selling price levels without VAT in consecutive columns: level n, for n from 1 to 5,
	 * lives at column 16 + n, so loadPriceLevel 3 reads column 19.
	 */
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1 = 17;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2 = 18;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3 = 19;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4 = 20;
	private static final int IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5 = 21;
	
	/**
	 * The matching five price levels including VAT: level n lives at column 21 + n, so
	 * loadPriceLevel 3 reads column 24, paired with column 19 above.
	 */
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_1 = 22;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_2 = 23;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_3 = 24;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_4 = 25;
	private static final int IMPORT_COMMODITY_PRICE_WITH_VAT_5 = 26;
	
	/**
	 * Menu code of the commodity. It is looked up in the menus saved from this import's sortiment
	 * records; a code that is not among them leaves the commodity with no menu id.
	 */
	private static final int IMPORT_COMMODITY_SORTIMENT_ID = 32;
	
	/**
	 * Column positions in an address record (type 6003). loadAdr maps them onto BussinessPartner
	 * fields, while deleteAdr reads only the ID column and deletes the partner with that code.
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
	 * Price list record (type 111) columns. Only the name column is read; it selects the file
	 * under price_list that receives the whole raw line, prefix included.
	 */
	private static final int IMPORT_PRICE_LIST_ID = 0;
	private static final int IMPORT_PRICE_LIST_NAME = 3;
	
	/**
	 * Record type numbers that open a line in the import files. A line is handled only when it
	 * starts with the number followed by ';', so '91;...' is a commodity line while '910;...' is
	 * ignored because it does not start with '91;'.
	 */
	private static final int RECORD_COMMODITY = 91;
	private static final int RECORD_SORTIMENT = 83;
	private static final int RECORD_ADDRESS = 6003;
	private static final int RECORD_PRICE_LIST = 111;
	
	private static final long WAIT_FOR_REININT_FILESYSTEM = 300000; // 1000 * 60 * 5 = 5 min.

	/**
	 * Local working directory. Downloaded .pri files, attachments fetched by getFile, and the
	 * result and ERR files written by processFile all live here, and run uploads most of what is
	 * left in it after each processed command file.
	 */
	private File commandDir;
	/**
	 * Preferred directory for the temporary error and result files; whenever createTempFile fails
	 * there, processFile falls back to creating the same kind of file in commandDir.
	 */
	private File tempDir;
	/**
	 * Directory that receives a copy of each generated report, later uploaded to ftpCopyReportDir
	 * and deleted. It is null when the configured path is empty, which turns off both the copy
	 * step and that upload.
	 */
	protected File copyDir = null;
	/**
	 * When useLoadPriceLevel is set, loadPlu keeps only the price pair of loadPriceLevel, where 1
	 * to 5 select a level and any other value means level 1, and it zeroes the other levels in
	 * each CommodityAmount.
	 */
	private boolean useLoadPriceLevel;
	private int loadPriceLevel;
	private PosSetup pos;
	/**
	 * Terminal number left-padded to three digits. Remote command files are selected by this
	 * prefix, report trailers end with it, and temporary and copied report files are named after
	 * it.
	 */
	private String posCode;
	private Synchronizer synchronizer;
	private boolean loadUserCredit;

	/**
	 * Timestamp pattern for report copy names, down to milliseconds, so two copies of the same
	 * report code made within one second get different names unless they fall in the same
	 * millisecond.
	 */
	private SimpleDateFormat copyFileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

	/**
	 * Host and login used only by run when it opens a connection. ftpWorkingDir holds the command
	 * files, their attachments and the uploaded results; the two report directories below receive
	 * offline reports and report copies.
	 */
	private String ftpServer;
	private String ftpUser;
	private String ftpPassword;
	private String ftpWorkingDir;
	/**
	 * Local directory whose files are uploaded to ftpOfflineReportDir at the end of each connected
	 * pass and deleted locally after each successful upload.
	 */
	private File offlineReportDir;
	private String ftpCopyReportDir;
	private String ftpOfflineReportDir;
	/**
	 * Pause lengths in milliseconds between passes of run. The constructor replaces these defaults
	 * with the configured values; the getters at the end of the class expose them.
	 */
	private long waitTimeAfterSuccesfullTest = 1000;
	private long waitTimeAfterNotSuccesfullTest = 1000 * 5;
	/**
	 * Connection shared by run and getFile. Null means there is no usable connection, and each
	 * stage of run checks it before starting, so a failure in one stage makes the following stages
	 * of the same pass skip themselves.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Runnable for the second thread started by run; it receives this instance in its constructor,
	 * and run interrupts that thread when its own loop ends.
	 */
	private ParagonSynchronizer paragonSynchronizationThread;

	/**
	 * Copies the configuration into fields and creates missing directories. Directory creation
	 * uses mkdir, which builds only the last element of a path, so a configured path whose parent
	 * does not exist stays missing without any error being raised here.
	 */
	public SynchronizationThread(JDBCConnection localConnection, ConfigBean bean, PosSetup posSetup,
			List<Warehouse> stores, CashController posController, Synchronizer synchronizer)
	{
		super(localConnection, null, posSetup, stores, posController);
		paragonSynchronizationThread = new ParagonSynchronizer(this);

		this.synchronizer = synchronizer;
		useLoadPriceLevel = bean.isUseLoadPriceLevel();
		loadPriceLevel = bean.getLoadPriceLevel();
		loadUserCredit = bean.isLoadUserCredit();

		// A separator is appended when the configured path lacks a trailing one; an empty setting
		// is left empty and gives a File with an empty path.
		String commandDir = bean.getCommandDirectory();
		if (commandDir.length() > 0)
			if (commandDir.charAt(commandDir.length() - 1) != File.separatorChar)
				commandDir += File.separator;
		this.commandDir = new File(commandDir);

		String tempDir = bean.getTempDirectory();
		this.tempDir = new File(tempDir);

		String copyDir = bean.getCopyReportDir();
		if (copyDir.equals("")) {
			this.copyDir = null;
		} else {
			this.copyDir = new File(copyDir);
		}

		// Missing work directories are created once at construction, not again later; a directory
		// removed while running is not recreated by this class.
		if (!this.commandDir.exists())
			this.commandDir.mkdir();

		if (!this.tempDir.exists())
			this.tempDir.mkdir();

		if (this.copyDir != null)
			if (!this.copyDir.exists())
				this.copyDir.mkdir();

		pos = posSetup;
		// Left-pads the POS number to three digits: number 7 gives '0007' and then its last three
		// characters '007'. A longer number keeps only its last three digits, so 1234 gives
		// '0001234' and then '234'.
		String posCode = "000" + pos.getPosNumber();
		posCode = posCode.substring(posCode.length() - 3, posCode.length());
		this.posCode = posCode;
		// Wait times come from the bean; run chooses between them through its local state flag
		// after each pass.
		waitTimeAfterSuccesfullTest = bean.getWaitTimeAfterSuccesfullTest();
		waitTimeAfterNotSuccesfullTest = bean.getWaitTimeAfterNotSuccesfullTest();
		ftpServer		= bean.getFtpServer();
		ftpUser			= bean.getFtpUser();
		ftpPassword		= bean.getFtpPassword();
		ftpWorkingDir	= bean.getFtpWorkingDir();

		ftpCopyReportDir	= bean.getFtpCopyReportDir();
		ftpOfflineReportDir	= bean.getFtpOfflineReportDir();

		String offlineReportDir = bean.getOfflineReportDir();
		if (offlineReportDir.equals("")) {
			this.offlineReportDir = new File("");
		} else {
			this.offlineReportDir = new File(offlineReportDir);
		}

		// Computes commandDir and posCode again from the same bean and POS setup, which yields the
		// same values as the first computation above.
		commandDir = bean.getCommandDirectory();
		if (commandDir.length() > 0)
			if (commandDir.charAt(commandDir.length() - 1) != File.separatorChar)
				commandDir += File.separator;
		this.commandDir = new File(commandDir);

		pos = posSetup;
		posCode = "000" + pos.getPosNumber();
		posCode = posCode.substring(posCode.length() - 3, posCode.length());
		this.posCode = posCode;

		if (this.offlineReportDir != null)
			if (!this.offlineReportDir.exists())
				this.offlineReportDir.mkdir();
	}

	/**
	 * Loops until interrupted during one of its waits. Each pass, when not paused, opens a
	 * connection if there is none, uploads local automat reports, processes every remote command
	 * file for this terminal in sorted order, uploads offline reports and report copies, and then
	 * waits. At the end of every pass the connection is logged out and dropped, so the next pass
	 * starts with a fresh connect and login.
	 */
	@Override
	public void run()
	{
		// rootDirectory becomes the server's working directory right after login; setRootDir
		// climbs back to it before each group of transfers.
		ftpClient = null;
		String rootDirectory = "";

		// The paragon worker runs for as long as this loop; each return from run interrupts it
		// first.
		Thread t = new Thread(paragonSynchronizationThread);
		t.start();

		while (true) {
			boolean state = false;

				// When paused, the whole pass is skipped and only the disconnect at the bottom of
				// the loop runs.
				if (!synchronizationPaused) {
					try {
						System.out.println("FTPCLIENT: " + ftpClient);

						// A new client is created whenever there is none or the old one reports
						// not connected. Connect and data timeouts of 2000 ms are set before
						// connect; setSoTimeout is called only after connect because it applies to
						// the socket that connect opens.
						if ((ftpClient == null) || (!ftpClient.isConnected())) {
							try {
								System.out.println("Vytvaram novy");
								ftpClient = new FTPClient();
								ftpClient.setDataTimeout(2000);
								ftpClient.setConnectTimeout(2000);
								System.out.println("Pripajam");
								ftpClient.connect(ftpServer);
								ftpClient.setSoTimeout(2000);
								System.out.println("Prihlasujem");
								ftpClient.login(ftpUser, ftpPassword);
								System.out.println("Zistujem root directory");
								// The directory reported right after login is remembered as the
								// home directory that setRootDir returns to.
								rootDirectory = ftpClient.printWorkingDirectory();
							} catch (Exception e) {
								e.printStackTrace();
								if (ftpClient != null) {
									try {
										try {
											System.out.println("Odhlasujem");
											ftpClient.logout();
										} catch (Exception e1) {
										}
										System.out.println("Odpajam");
										ftpClient.disconnect();
									} catch (Exception e1) {
									}
								}
								ftpClient = null;
							}
						}

						if (ftpClient != null) {
							// Local files whose names contain '_automat_' and end in .z40 or .z01,
							// in any letter case, are sent before command files are handled;
							// listFiles applies the filter to names only.
							File[] files = commandDir.listFiles(new FilenameFilter() {
								public boolean accept(File directory, String name) {
									if (name.toLowerCase().contains("_automat_") && name.toLowerCase().endsWith(".z40"))
										return true;
									if (name.toLowerCase().contains("_automat_") && name.toLowerCase().endsWith(".z01"))
										return true;
									return false;
								}
							});
							
							// Each transfer group first returns to the home directory, sets
							// passive mode and then changes into the target directory, so relative
							// directory changes from an earlier group do not pile up.
							if (files.length > 0) {
								try {
									System.out.println("Nastavujem root directory");
									this.setRootDir(ftpClient, rootDirectory);
									
									System.out.println("Nastavujem remote passive mode");
									ftpClient.enterRemotePassiveMode();
									
									System.out.println("Nastavujem local passive mode");
									ftpClient.enterLocalPassiveMode();

									System.out.println("Menim pracovnu directory");
									ftpClient.changeWorkingDirectory(ftpWorkingDir);
									
									// Each file is handled in its own try, so one failed upload
									// does not stop the others. A local file is deleted only after
									// storeFile reports success; on failure it stays and is tried
									// again on the next pass.
									for (int j = 0; j < files.length; j++) {
										try {
											if (files[j].isFile()) {
												FileInputStream fis = new FileInputStream(files[j]);
												try {
													// The stream is closed before delete because an open
													// handle can keep the file from being deleted on
													// some platforms; the second close in finally does
													// nothing on an already closed stream.
													if (ftpClient.storeFile(files[j].getName(), fis)) {
														fis.close();
														files[j].delete();
													}
												} finally {
													fis.close();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
									if (ftpClient != null) {
										try {
											try {
												System.out.println("Odhlasujem");
												ftpClient.logout();
											} catch (Exception e1) {
											}
											System.out.println("Odpajam ftp");
											ftpClient.disconnect();
										} catch (Exception e1) {
										}
									}
									ftpClient = null;
								}
							}
						}

						// Listeners are told the server is reachable before command files are
						// looked for.
						if (ftpClient != null) {
							connectedToServer(true);

							List<String> listFiles = new ArrayList<String>();
							try {
								System.out.println("Nastavujem root directory");
								this.setRootDir(ftpClient, rootDirectory);

								System.out.println("Nastavujem remote passive mode");
								ftpClient.enterRemotePassiveMode();

								System.out.println("Nastavujem local passive mode");
								ftpClient.enterLocalPassiveMode();

								System.out.println("Menim pracovnu directory");
								ftpClient.changeWorkingDirectory(ftpWorkingDir);

								System.out.println("Zistujem subory na ftp");
								// The listing is taken in ftpWorkingDir, where command files and
								// their attachments are expected.
								FTPFile[] ftpFiles = ftpClient.listFiles();

								// Only regular files whose lowercased name starts with posCode and
								// ends in '.pri' are picked up, so each terminal sees only its own
								// command files.
								for (int i = 0; i < ftpFiles.length; i++) {
									if (ftpFiles[i].isFile()) {
										String fileName = ftpFiles[i].getName();
										if (fileName.toLowerCase().startsWith(posCode)
												&& fileName.toLowerCase().endsWith(".pri")) {
											listFiles.add(fileName);
										}
									}
								}
								// Orders command files by a number built from '20', characters 4
								// to 8 and character 11 of the name. For '007_12345_A6.pri' the
								// key is '20' + '12345' + '6', that is 20123456. A name that is
								// too short or has a non-digit in those places falls back to plain
								// string order after its exception is printed.
								Collections.sort(listFiles, new Comparator<String>() {
									@Override
									public int compare(String f1, String f2) {
										try {
											Integer n1 = Integer.parseInt("20" + f1.substring(4, 9) + f1.substring(11, 12));
											Integer n2 = Integer.parseInt("20" + f2.substring(4, 9) + f2.substring(11, 12));
											return n1.compareTo(n2);
										} catch (Exception e) {
											e.printStackTrace();
											return f1.compareTo(f2);
										}
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
								if (ftpClient != null) {
									try {
										try {
											System.out.println("Odhlasujem");
											ftpClient.logout();
										} catch (Exception e1) {
										}
										System.out.println("Odpajam ftp");
										ftpClient.disconnect();
									} catch (Exception e1) {
									}
								}
								ftpClient = null;
							}

							// Per command file, in sorted order: download, put a '.pr$' marker on
							// the server, delete the remote .pri, process locally, upload the
							// results, then remove the marker.
							if (ftpClient != null) {
								try {
									for (int i = 0; i < listFiles.size(); i++) {
										File f = new File(commandDir, listFiles.get(i));
										// A name whose canonical path would fall outside
										// commandDir is skipped and never downloaded.
										if (!isInsideDirectory(commandDir, f)) {
											continue;
										}
										if (!f.exists()) {
											f.createNewFile();
										}
										// FileOutputStream truncates an existing local file of the
										// same name, so a repeated download overwrites instead of
										// appending.
										FileOutputStream fos = new FileOutputStream(f);
										boolean retrieved;
										try {
											retrieved = ftpClient.retrieveFile(listFiles.get(i), fos);
											fos.flush();
										} finally {
											fos.close();
										}
										// For '007_a.pri' the marker is '007_a.pr$': the last
										// three characters are replaced whatever their letter
										// case. The marker holds the four bytes of 'lock' and
										// stays on the server while the file is processed.
										if (retrieved) {
											String tempFileName = listFiles.get(i).substring(0,
													listFiles.get(i).length() - 3)
													+ "pr$";
											ftpClient.storeFile(tempFileName, new ByteArrayInputStream("lock".getBytes()));
											// The remote command file is deleted before processing
											// starts, so a failure inside processFile does not
											// make the same file run again on a later pass.
											ftpClient.deleteFile(listFiles.get(i));
											this.processFile(f);

											// Uploads everything in commandDir except
											// navajo_plu_report.txt and the '_automat_' and
											// '_archive_' .z01 and .z40 files. This sends back the
											// ERR file and any report result files processFile
											// wrote next to the command file, and deletes each one
											// after a successful upload.
											File[] files = commandDir.listFiles(new FilenameFilter() {
												public boolean accept(File directory, String name) {
													if (name.equalsIgnoreCase("navajo_plu_report.txt"))
														return false;
													
													if (name.toLowerCase().contains("_automat_")
															&& name.toLowerCase().endsWith(".z40"))
														return false;
													if (name.toLowerCase().contains("_automat_")
															&& name.toLowerCase().endsWith(".z01"))
														return false;
													if (name.toLowerCase().contains("_archive_")
															&& name.toLowerCase().endsWith(".z01"))
														return false;
													if (name.toLowerCase().contains("_archive_")
															&& name.toLowerCase().endsWith(".z40"))
														return false;
													return true;
												}
											});

											for (int j = 0; j < files.length; j++) {
												try {
													if (files[j].isFile()) {
														FileInputStream fis = new FileInputStream(files[j]);
														try {
															if (ftpClient.storeFile(files[j].getName(), fis)) {
																fis.close();
																files[j].delete();
															}
														} finally {
															fis.close();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											// The marker is removed only after the results have
											// been uploaded.
											ftpClient.deleteFile(tempFileName);
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// Exceptions from here on are not caught locally; they reach the outer
							// handler, which logs them, reports the server as disconnected and
							// waits.
							if (ftpClient != null) {
								this.setRootDir(ftpClient, rootDirectory);

								ftpClient.enterRemotePassiveMode();
								ftpClient.enterLocalPassiveMode();

								ftpClient.changeWorkingDirectory(ftpOfflineReportDir);
								File[] files = offlineReportDir.listFiles();
								// listFiles returns null when the directory cannot be read, and
								// the loop condition treats that as no files. A file is deleted
								// only after a successful upload.
								for (int i = 0; files != null && i < files.length; i++) {
									try {
										FileInputStream fis = new FileInputStream(files[i]);
										if (ftpClient.storeFile(files[i].getName(), fis)) {
											fis.close();
											files[i].delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								this.setRootDir(ftpClient, rootDirectory);

								ftpClient.enterRemotePassiveMode();
								ftpClient.enterLocalPassiveMode();

								ftpClient.changeWorkingDirectory(ftpCopyReportDir);
								// Without a copy directory nothing is uploaded to
								// ftpCopyReportDir; the change of working directory just before
								// still happens.
								files = (copyDir == null) ? null : copyDir.listFiles();
								for (int i = 0; files != null && i < files.length; i++) {
									try {
										FileInputStream fis = new FileInputStream(files[i]);
										if (ftpClient.storeFile(files[i].getName(), fis)) {
											fis.close();
											files[i].delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							// No connection: listeners are told so and the loop waits. state is
							// still false here, so this wait uses waitTimeAfterNotSuccesfullTest.
							connectedToServer(false);

							try {
								if (!state) {
									Thread.sleep(waitTimeAfterNotSuccesfullTest);
								} else {
									Thread.sleep(waitTimeAfterSuccesfullTest);
								}
							} catch (InterruptedException e) {
								t.interrupt();
								return;
							}
						}

						// state is true for every pass that reaches this point, so this wait uses
						// waitTimeAfterSuccesfullTest. A pass without a connection therefore waits
						// twice, first the not-successful time and then this one.
						state = false;

						state |= true;

						try {
							if (!state) {
								Thread.sleep(waitTimeAfterNotSuccesfullTest);
							} else {
								Thread.sleep(waitTimeAfterSuccesfullTest);
							}
						} catch (InterruptedException e) {
							t.interrupt();
							return;
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);

						connectedToServer(false);
						
						try
						{
							if (!state)
								Thread.sleep(waitTimeAfterNotSuccesfullTest);
							else
								Thread.sleep(waitTimeAfterSuccesfullTest);
						}
						catch (InterruptedException e1)
						{
							t.interrupt();
							return;
						}
					}
				}

				// Runs after every pass, whether it was paused, succeeded or failed. Logout errors
				// are ignored so that disconnect is still tried, and ftpClient is cleared either
				// way.
				if (ftpClient != null) {
					try {
						try {
							System.out.println("Odhlasujem");
							ftpClient.logout();
						} catch (Exception e) {
						}
	
						System.out.println("Odpajam ftp");
						ftpClient.disconnect();
					} catch (Exception e) {
					}
					ftpClient = null;
				}
		}
	}

	/**
	 * Climbs one level at a time until the server's working directory equals rootDirectory or is
	 * reported as an empty string. The working directory is queried up to twice per step, once for
	 * each condition.
	 */
	private void setRootDir(FTPClient ftpClient, String rootDirectory) throws IOException {
		while (!ftpClient.printWorkingDirectory().equals("")
				&& !ftpClient.printWorkingDirectory().equals(rootDirectory)) {
			ftpClient.changeToParentDirectory();
		}
	}

	/**
	 * Executes one downloaded command file and writes its ERR file. Names derive from the file
	 * path minus its last three characters: '/cmd/007_a.pri' gives priFileName '/cmd/007_a.', so
	 * the error file is '/cmd/007_a.ERR', the working copy '/cmd/007_a.pr$', and each report
	 * result '/cmd/007_a.' plus the report code, such as '/cmd/007_a.X01'. These files stay in
	 * commandDir, and run uploads them afterwards.
	 */
	@SuppressWarnings("deprecation")
	protected void processFile(File file)
	{
		try
		{
			String priFileName = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 3);
			String errFileName = priFileName + "ERR";
			String tempFileName = priFileName + "pr$";

			// Holds one Status for each handled line, in file order; the ERR file mirrors this
			// list.
			List<Status> status = new ArrayList<Status>();
			//Step 1 - rename source file

			File temp;
			File tempError;
			File tempResult;
			// createTempFile reserves unique names in tempDir. If that fails, all three files are
			// created in commandDir instead, and the working copy then gets a random 'temp_' name
			// rather than the '.pr$' name.
			try {
				temp = new File(tempFileName);
				tempError = File.createTempFile(posCode, "err", tempDir);
				tempResult = File.createTempFile(posCode, "res", tempDir);
			} catch(IOException e) {
				temp = File.createTempFile("temp_" + posCode, "pri", commandDir);
				tempError = File.createTempFile("temp_" + posCode, "err", commandDir);
				tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
			}
			// The reserved files are deleted at once, so only their names are used: the move and
			// the PrintWriter create them again.
			temp.delete();
			tempError.delete();
			tempResult.delete();
			// Nothing is executed unless the command file can be moved to the working name; the
			// ERR move below runs either way.
			if (sk.tallemex.utils.File.moveFile(file, temp)) {
				//Step 2 - get input data
				BufferedReader br = new BufferedReader(new FileReader(temp));
				PrintWriter errorW = new PrintWriter(tempError);
				// Each line is one command; reading stops at end of file.
				String command = br.readLine();
				int row = 0;
				//Step 3 -Execute commands

				while(command != null)
				{
					// Blank lines and lines beginning with '#' are skipped without a status entry.
					// charAt(0) cannot throw here because an empty line has already matched the
					// first test.
					if (command.trim().equals("") || command.charAt(0) == '#')
					{
						command = br.readLine();
						row++;
						continue;
					}
					// Commands are matched case-insensitively by prefix, and the rest of the line
					// is the argument. For the file commands that argument is a remote file name
					// after the six-character prefix, as in ':PLU+: plu.txt'.
					if (command.toUpperCase().startsWith(":PLU+:"))
					{
						// getFile downloads the named attachment into commandDir and deletes it
						// from the server, returning an empty name when the name resolves outside
						// commandDir or the transfer throws.
						String dir = getFile(command.substring(6).trim());
						File importDir = new File(dir);
						if (!importDir.isAbsolute()) {
							importDir = new File(commandDir, dir);
						}
						// Only the last name element is kept and it is resolved against
						// commandDir, which is where getFile stored the download.
						String filename = importDir.getName();
						importDir = commandDir;
						// The loader uses priFileName as the base of its progress file, so
						// progress shows up next to the command file as priFileName followed by a
						// number.
						if (loadPlu(importDir, filename, priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":PLU- ALL:"))
					{
						if (deleteAllPlu(priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":PLU-:"))
					{
						// The attachment lists the codes to delete; it is fetched and resolved in
						// the same way as for ':PLU+:'.
						String dir = getFile(command.substring(6).trim());
						File importDir = new File(dir);
						if (!importDir.isAbsolute()) {
							importDir = new File(commandDir, dir);
						}
						String filename = importDir.getName();
						importDir = commandDir;
						if (deletePlu(importDir, filename, priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":ADR+:"))
					{
						// Address import; its attachment is fetched and resolved in the same way
						// as the PLU attachment and handed to loadAdr.
						String dir = getFile(command.substring(6).trim());
						File importDir = new File(dir);
						if (!importDir.isAbsolute()) {
							importDir = new File(commandDir, dir);
						}
						String filename = importDir.getName();
						importDir = commandDir;
						if (loadAdr(importDir, filename, priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":ADR-:"))
					{
						// Deletes the partners whose codes appear in the attachment.
						String dir = getFile(command.substring(6).trim());
						File importDir = new File(dir);
						if (!importDir.isAbsolute()) {
							importDir = new File(commandDir, dir);
						}
						String filename = importDir.getName();
						importDir = commandDir;
						if (deleteAdr(importDir, filename, priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":PRC+:"))
					{
						// Splits the attachment into per-name price list files; nothing is written
						// to the database by this command.
						String dir = getFile(command.substring(6).trim());
						File importDir = new File(dir);
						if (!importDir.isAbsolute()) {
							importDir = new File(commandDir, dir);
						}
						String filename = importDir.getName();
						importDir = commandDir;
						if (loadPriceList(importDir, filename, priFileName))
							status.add(new Status(0,"OK", command));
						else
							status.add(new Status(0,"OK", command));
					}
					else if (command.toUpperCase().startsWith(":EXIT:"))
					{
	                    // Takes POS ownership for the exit call and releases it afterwards;
	                    // setOwnerShip blocks until the controller grants ownership. This branch
	                    // adds no status entry.
	                    setOwnerShip(this);
	                    posController.exit(true);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":EXE1:"))
					{
	                    // Runs the first configured external command only when remote execution of
	                    // that slot is enabled in the shopper setup. The command text comes from
	                    // configuration and never from the command file; EXE2 to EXE5 follow the
	                    // same rule with their own slots.
	                    setOwnerShip(this);
	                    if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand1())
	                    {
	                    	OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand1());
	                    }
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":EXE2:"))
					{
	                    setOwnerShip(this);
	                    if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand2())
	                    {
	                    	OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand2());
	                    }
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":EXE3:"))
					{
	                    setOwnerShip(this);
	                    if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand3())
	                    {
	                    	OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand3());
	                    }
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":EXE4:"))
					{
	                    setOwnerShip(this);
	                    if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand4())
	                    {
	                    	OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand4());
	                    }
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":EXE5:"))
					{
	                    setOwnerShip(this);
	                    if (ERPSingleton.getConfig().getShopperSetup().isRemoteExecuteCommand5())
	                    {
	                    	OsDependencie.executeCommand(ERPSingleton.getConfig().getShopperSetup().getExecuteCommand5());
	                    }
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":RESTARTPOSARCHIVE:"))
					{
	                    // The ARCHIVE variants call the same controller methods as the plain
	                    // variants with the last flag set to true: restart(false, ...) for the
	                    // POS, restart(true, ...) for the operating system, and exit(true, true,
	                    // ...) for shutdown.
	                    setOwnerShip(this);
	                    posController.restart(false, true);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":RESTARTOSARCHIVE:"))
					{
	                    setOwnerShip(this);
	                    posController.restart(true, true);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":SHUTDOWNOSARCHIVE:"))
					{
	                    setOwnerShip(this);
	                    posController.exit(true, true, true);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":RESTARTPOS:"))
					{
		                setOwnerShip(this);
		                posController.restart(false, false);
		                setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":RESTARTOS:"))
					{
	                    setOwnerShip(this);
	                    posController.restart(true, false);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":SHUTDOWNOS:"))
					{
	                    setOwnerShip(this);
	                    posController.exit(true, true, false);
	                    setOwnerShip(null);
					}
					else if (command.toUpperCase().startsWith(":MESS:"))
					{
						// The report code is the text after ':MESS:', trimmed and compared
						// exactly, so 'x01' in lower case matches no branch and produces no status
						// entry.
						String reportCode = command.substring(6).trim();
						// X01 report: the controller fills data, the code appends 'E61;' and
						// posCode, the text goes to a temporary file, a copy goes to copyDir when
						// set, and the file is moved to priFileName plus 'X01'.
						if (reportCode.equals("X01"))
						{
							// Same temp-file fallback as at the start of processFile; the reserved
							// file is deleted again so the PrintWriter creates it fresh.
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							// This PrintWriter uses the platform default charset, unlike the Z400
							// family below, which writes Cp1250. If it cannot open the file, the
							// exception ends the whole command file through the outer handler,
							// before ownership is taken.
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            // Ownership is taken before the report is produced and released
	                            // after the status is recorded, on success and on failure alike.
	                            posController.getReport("X01", data);
	                            // Trailer line: for posCode '007' the report ends with 'E61;007',
	                            // with no line break after it.
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	// The copy is named posCode, '_', the copyFileFormat
	                            	// timestamp, '.', and the report code, for example
	                            	// '007_<yyyyMMdd_HHmmss_SSS>.X01'. A failed copy is logged and
	                            	// does not change the status.
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X01")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            // moveFile returns false when the result cannot be moved into
	                            // place; that is recorded as status 3 with a message naming the
	                            // destination.
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X01").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X01 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X02"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("X02", data);
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X02")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X02").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X02 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("Z40"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("Z40", data);
	                            
                            	// A fresh SimpleDateFormat per report; the line reads 'E51;' then
                            	// day, month and four-digit year, ';', then hours, minutes and
                            	// seconds.
                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("Z40")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }

	                            if(moveFile(tempResult, new StringBuilder(priFileName).append("Z40").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "Z40 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("Z41"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("Z41", data);
	                            
                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("Z41")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("Z41").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "Z41 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X40"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("X40", data);
	                            
                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X40")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }

	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X40").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X40 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X41"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("X41", data);
	                            
                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X41")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }

	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X41").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X41 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("E40"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("E40", data);
	                            
                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("E40")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("E40").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "E40 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("E41"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getReport("E41", data);

                            	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy;HHmmss");
                            	data.append("E51;" + sdf.format(new Date(System.currentTimeMillis())));
                            	data.append("\r\n");
	                            data.append("E61;" + posCode);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("E41")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("E41").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "E41 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            e.printStackTrace();
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("Z400"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							// Cp1250 is passed as a charset name; an unsupported name would throw
							// before ownership is taken and end the whole command file.
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	        				Statement stmt = null;
	        	            try
	        	            {
	        	                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	    			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
								// This getReport overload reads through the given statement, so
								// its queries run inside the transaction opened just before.
								posController.getReport(stmt, "Z400", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("Z400")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            // The move is tried up to three times in a row before status 3 is
	                            // recorded.
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("Z400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "Z400 exist", command));
	                        
								// Commit comes after the status entry, so a commit failure adds a
								// second entry, status 1 'SqlError', for the same command line.
								ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	            			} 
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("Z410"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	        				Statement stmt = null;
	        	            try
	        	            {
	        	                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	    			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
								posController.getReport(stmt, "Z410", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("Z410")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("Z410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "Z410 exist", command));
	                        
								ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	            			}
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X400"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        Statement stmt = null;
	                        try
	                        {
	                        	stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		    					ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	                            posController.getReport(stmt, "X400", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X400")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }

	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X400 exist", command));

	                        	ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	                        }
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X410"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        Statement stmt = null;
	                        try
	                        {
	                        	stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		    					ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	                            posController.getReport(stmt, "X410", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X410")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X410 exist", command));

	                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	                        }
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("E400"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        Statement stmt = null;
	                        try
	                        {
	                        	stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		    					ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	                            posController.getReport(stmt, "E400", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("E400")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("E400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("E400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("E400").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "E400 exist", command));

	                            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	                        }
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("E410"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult, "Cp1250");
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	        				Statement stmt = null;
	        	            try
	        	            {
	        	                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        	    			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
								posController.getReport(stmt, "E410", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("E410")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("E410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("E410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("E410").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "E410 exist", command));
	                        
								ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	    						stmt.close();
	            			} 
	                        catch (SQLException e)
		                    {
		                    	status.add(new Status(1,"SqlError", command));
		                    	resultW.flush();
			                    resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
		                    }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
								logger.log(Level.SEVERE, e.getMessage(), e);

								if (stmt != null)
	                            {
	                                try
	                                {
	                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
	                                    stmt.close();
	                                }
	                                catch (SQLException e1)
	                                {
	                                }
	                            }
	                        }
	                        
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("Z990"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getCommodityOrder("Z", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("Z990")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("Z990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("Z990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "Z990 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            logger.log(Level.SEVERE, e.getMessage(), e);
	                        }
	                        setOwnerShip(null);
						}
						else if (reportCode.equals("X990"))
						{
							try {
								tempResult = File.createTempFile(posCode, "res", tempDir);
							} catch(IOException e) {
								tempResult = File.createTempFile("temp_" + posCode, "res", commandDir);
							}
							tempResult.delete();
							PrintWriter resultW = new PrintWriter(tempResult);
	                        setOwnerShip(this);
	                        StringBuilder data = new StringBuilder();
	                        try
	                        {
	                            posController.getCommodityOrder("X", data);
	                            resultW.print(data);
	                            resultW.flush();
	                            resultW.close();

	                            try
	                            {
	                            	if (copyDir != null)
	                            		sk.tallemex.utils.File.copyfile(
    										tempResult,
											new File(
												copyDir,
												new StringBuilder(posCode)
	                            					.append("_")
	                            					.append(copyFileFormat.format(
	                            							new Date(System.currentTimeMillis())
	                            					))
	                            					.append(".")
	                            					.append("X990")
	                            					.toString()
	                            			)
                            			);
	                            }
	                            catch (Exception e)
	                            {
	                                logger.log(Level.SEVERE, e.getMessage(), e);
	                            }
	                            
	                            if (moveFile(tempResult, new StringBuilder(priFileName).append("X990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else if (moveFile(tempResult, new StringBuilder(priFileName).append("X990").toString()))
	                            	status.add(new Status(0,"OK", command));
	                            else
	                            	status.add(new Status(3,"File " + priFileName + "X990 exist", command));
	                        }
	                        catch (Exception e)
	                        {
	                            status.add(new Status(1,"Unspecified error", command));
                            	resultW.flush();
	                            resultW.close();
	                            logger.log(Level.SEVERE, e.getMessage(), e);
	                        }
	                        setOwnerShip(null);
						}
					}
					else
					{
						// Any other line that is neither blank nor a comment gets status 3
						// 'Unknown command'; processing continues with the next line.
						status.add(new Status(3,"Unknown command", command));
					}
					command = br.readLine();
					row++;
				}
				br.close();

				// The ERR file's first line is 1 when any status code is non-zero and 0 otherwise,
				// so a file with no handled lines produces a single 0.
				boolean error = false;
				for (int j = 0; j < status.size(); j++)
				{
					if (status.get(j).getErrCode() != 0)
					{
						error = true;
						break;
					}
				}
				if (error)
				{
					errorW.println(1);
				}
				else
				{
					errorW.println(0);
				}
				// Then two lines per status: the command text, and 'code;message'. A command file
				// holding only the line 'FOO' yields an ERR file of '1', 'FOO', '3;Unknown
				// command'.
				for (int j = 0; j < status.size(); j++)
				{
					errorW.println(status.get(j).getCommand());
					errorW.println(status.get(j).getErrCode() + ";" + status.get(j).getErrString());
				}
				errorW.flush();
				errorW.close();
			}

			// An older ERR file of the same name is deleted first so the move can put the new one
			// in place.
			File errFile = new File(errFileName);
			errFile.delete();
			sk.tallemex.utils.File.moveFile(tempError, errFile);

			// Removes the working copy, so once handled the command file no longer exists locally.
			temp.delete();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves tempFile to the given path through the shared file utility and returns its success
	 * flag; the report branches record a false result as an existing destination.
	 */
	private boolean moveFile(File tempFile, String destinationFileName)
	{
		return (sk.tallemex.utils.File.moveFile(tempFile, new File(destinationFileName)));
	}
	
    /**
     * Claims the POS for this thread when owner is not null and releases it when owner is null.
     * Claiming first shows listeners the waiting state and passes the message 'BackOffice
     * connected'; releasing passes an empty message. It retries setOwnership every 100 ms until
     * the controller accepts, then reports connected or disconnected to listeners according to
     * remoteServerConnected.
     */
    private void setOwnerShip(Object owner)
    {
        String message = "BackOffice connected";
        if (owner != null)
        {
            for (SynchronizationListener listener : listeners.keySet())
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_WAITING);
        }
        else
            message = "";
        // Blocks the calling thread as long as the controller refuses; there is no limit on the
        // number of retries.
        while (!posController.setOwnership(this, owner, message))
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }

        for (SynchronizationListener listener : listeners.keySet())
        {
            if (remoteServerConnected)
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
            else
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
        }

        // When the server is marked as disconnected, the synchronizing indicator is turned off as
        // well.
        if (!remoteServerConnected)
            synchronizedNow(false);
    }

	/**
	 * This override and the other overrides below that only return false report that nothing of
	 * their kind was transferred.
	 */
	@Override
	protected boolean synchroBlockedCommodityAmountToServer()
	{
		return false;
	}

	@Override
	protected boolean synchroReservationToServer()
	{
		return false;
	}

	@Override
	protected boolean synchroBookingToServer()
	{
		return false;
	}

	/**
	 * Moves at most one pending bill for this terminal out of the synchronization tables. It
	 * registers each commodity item and each discount with the PLU, assortment and category
	 * reports for both 40 and 41, builds per-commodity totals, passes them to the Synchronizer,
	 * and deletes the bill's pending rows, all in one transaction. Returns true when a pending row
	 * was found.
	 */
	public boolean synchroParagonToServer()
	{
		boolean state = false;
		Statement localStmt = null;
		Statement localStmt1 = null;

		try
		{
			// Two statements are needed: localStmt holds the open result set, and running any
			// other statement on it would close that set, so registrations and deletes go through
			// localStmt1.
			localStmt = createLocalStatement();
			localStmt1 = createLocalStatement();
			
			localConnection.transactionBegin(localStmt);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			// Where the limit clause goes depends on the database: some dialects put it right
			// after SELECT, others at the end of the query.
			if (!localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));

			// posSetup.getId() is placed into the SQL so only rows whose synchronization entry
			// belongs to this terminal are read.
			sb.append(" * "
					+ new StringBuilder("FROM synchronization.paragon b ")
							.append("LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id ")
							.append("LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id ")
							.append("WHERE s.pos_id=").append(posSetup.getId()).append(" "));

			if (localConnection.isLimitExpressionAtEnd())
				sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));

			String sql = sb.toString();

			// setMaxRows caps the result at one row and is reset to 0, meaning no cap, straight
			// after the query so later uses of localStmt are not limited.
			localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
			ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
			localStmt.setMaxRows(0);
			// The synchronizing indicator is switched off first and switched on again for each row
			// found.
			synchronizedNow(false);
			while (rs.next())
			{
				state = true;
				synchronizedNow(true);

				Long sId = rs.getLong("synchronization_id");
				Long bId = rs.getLong("paragon_id");

				Bill b = new Bill(bId);
				// A Bill that reports isNew is skipped, and its pending rows stay in place.
				if (b.isNew())
					continue;
				
				// A missing customer code becomes an empty string so that it can be joined into
				// the grouping key.
				String customerCode = b.getCustomer().getCode();
				if (customerCode == null)
				{
					customerCode = "";
				}
				
				// Totals per commodity for this bill, keyed by the hashCode of
				// 'customer||code||warehouse||batch', so items with the same four values add into
				// one entry.
				Map<Integer, ParagonPluReportItem> pluReport = new HashMap<Integer, ParagonPluReportItem>();
				
				for (int i = 0; i < b.getItemCount(); i++)
				{
					BillItem item = b.getAt(i);

					if (item instanceof BillCommodityItem)
					{
						BillCommodityItem cItem = (BillCommodityItem) item;

						// Each commodity item is registered twice, for 40 and for 41, in each of
						// the three report kinds, through localStmt1 so the writes join the open
						// transaction.
						cItem.registerToPluReport(40, localStmt1);
						cItem.registerToPluReport(41, localStmt1);
						
						cItem.registerToAssortmentReport(40, localStmt1);
						cItem.registerToAssortmentReport(41, localStmt1);
						
						cItem.registerToCategoryReport(40, localStmt1);
						cItem.registerToCategoryReport(41, localStmt1);
						
						Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode() + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
						
						ParagonPluReportItem pluReportItem;
						if (pluReport.containsKey(itemId)) {
							pluReportItem = pluReport.get(itemId);
						} else {
							pluReportItem = new ParagonPluReportItem(customerCode, 
								cItem.getCommodity().getCommodityCode(), 
								cItem.getItemName(), 
								cItem.getCommodity().getWarehouseCode(), 
								cItem.getCommodity().getCommodityBatch(), 
								cItem.getCommodity().getCommodity().getUnit(), 
								cItem.getCommodity().getVat()
							);
							pluReport.put(itemId, pluReportItem);
						}

						// Amount and price accumulate onto the entry; getRealTotalPriceWithVat is
						// called with 7, as for item discounts below.
						pluReportItem.setAmount(pluReportItem.getAmount().add(cItem.getRealAmount()));
						pluReportItem.setPrice(pluReportItem.getPrice().add(cItem.getRealTotalPriceWithVat(7)));
						
					}
					else if (item instanceof BillDiscountItem)
					{
						// A discount applies to the nearest earlier item that is either a
						// commodity or a subtotal; other item kinds are passed over, and a
						// discount with neither before it is not registered anywhere.
						BillDiscountItem dItem = (BillDiscountItem) item;

						for (int k = i - 1; k >= 0; k--)
						{
							BillItem parentItem = b.getAt(k);
							if (parentItem instanceof BillCommodityItem)
							{
								System.out.println("Discount: " + dItem.getRealTotalPriceWithVat(7));
								// The discount is registered against that commodity in all three
								// reports for both 40 and 41 and added to the commodity's
								// itemDiscount total.
								parentItem.registerItemDiscountToPluReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
								parentItem.registerItemDiscountToPluReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));
								
								parentItem.registerItemDiscountToAssortmentReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
								parentItem.registerItemDiscountToAssortmentReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));
								
								parentItem.registerItemDiscountToCategoryReport(40, localStmt1, dItem.getRealTotalPriceWithVat(7));
								parentItem.registerItemDiscountToCategoryReport(41, localStmt1, dItem.getRealTotalPriceWithVat(7));

								BillCommodityItem cItem = (BillCommodityItem) parentItem;
								
								Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode() + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
								
								ParagonPluReportItem pluReportItem;
								if (pluReport.containsKey(itemId)) {
									pluReportItem = pluReport.get(itemId);
								} else {
									pluReportItem = new ParagonPluReportItem(customerCode, 
										cItem.getCommodity().getCommodityCode(), 
										cItem.getItemName(), 
										cItem.getCommodity().getWarehouseCode(), 
										cItem.getCommodity().getCommodityBatch(), 
										cItem.getCommodity().getCommodity().getUnit(), 
										cItem.getCommodity().getVat()
									);
									pluReport.put(itemId, pluReportItem);
								}

								pluReportItem.setItemDiscount(pluReportItem.getItemDiscount().add(dItem.getRealTotalPriceWithVat(7)));
								
								// Only the first commodity found while walking backwards receives
								// the item discount.
								break;
							}
							else if (parentItem instanceof BillSubTotalItem)
							{
								// Subtotal discount: the amount is spread over the commodity items
								// in proportion to their prices, and the last one takes the
								// remainder so the shares add up to the discount.
								Number stDiscount = dItem.getRealTotalPriceWithVat(1);
								Number itemSum = Number.ZERO;
								
								int lastCommodityItem = 0;
								// Both passes cover positions 0 to i - 2, that is every item
								// before the one directly ahead of the discount.
								for (int j = 0; j < i - 1; j++)
								{
									BillItem x = b.getAt(j);
									if (x instanceof BillCommodityItem)
									{
										itemSum = itemSum.add(((BillCommodityItem) x).getRealTotalPriceWithVat(1));
										lastCommodityItem = j;
									}
								}
								
								Number usedSum = Number.ZERO;
								Number ratio = Number.ONE;
								// With a zero item sum the ratio stays 1, so each share other than
								// the last equals that item's own price.
								if (itemSum.compareTo(Number.ZERO) != 0) {
									ratio = stDiscount.divide(itemSum);
								}
								
								for (int j = 0; j < i - 1; j++)
								{
									BillItem x = b.getAt(j);
									if (x instanceof BillCommodityItem)
									{
										BillCommodityItem cItem = (BillCommodityItem) x;
										Number d;
										
										// Example with a discount of -1.00 over three items of
										// 1.00: the ratio is about -0.3333, the first two shares
										// round to -0.33 each, and the last takes -1.00 - (-0.66)
										// = -0.34.
										if (j == lastCommodityItem)
										{
											d = stDiscount.subtract(usedSum);
										}
										else
										{
											d = cItem.getRealTotalPriceWithVat(1).multiply(ratio);
											// If a share would carry the running total past the
											// discount in its own direction, it is cut to the
											// remaining amount; the share is then rounded to two
											// places. For -3.00 over items of 10.00 and 20.00, the
											// first share is -1.00 and the last -2.00.
											if ((stDiscount.compareTo(Number.ZERO) > 0) && (d.add(usedSum).compareTo(stDiscount) > 0))
												d = stDiscount.subtract(usedSum);
											if ((stDiscount.compareTo(Number.ZERO) < 0) && (d.add(usedSum).compareTo(stDiscount) < 0))
												d = stDiscount.subtract(usedSum);
											d = d.round(2);
										}
										
										usedSum = usedSum.add(d);
										
										cItem.registerSubtotalDiscountToPluReport(40, localStmt1, d);
										cItem.registerSubtotalDiscountToPluReport(41, localStmt1, d);
										
										cItem.registerSubtotalDiscountToAssortmentReport(40, localStmt1, d);
										cItem.registerSubtotalDiscountToAssortmentReport(41, localStmt1, d);
										
										cItem.registerSubtotalDiscountToCategoryReport(40, localStmt1, d);
										cItem.registerSubtotalDiscountToCategoryReport(41, localStmt1, d);

										Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode() + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
										
										ParagonPluReportItem pluReportItem;
										if (pluReport.containsKey(itemId)) {
											pluReportItem = pluReport.get(itemId);
										} else {
											pluReportItem = new ParagonPluReportItem(customerCode, 
												cItem.getCommodity().getCommodityCode(), 
												cItem.getItemName(), 
												cItem.getCommodity().getWarehouseCode(), 
												cItem.getCommodity().getCommodityBatch(), 
												cItem.getCommodity().getCommodity().getUnit(), 
												cItem.getCommodity().getVat()
											);
											pluReport.put(itemId, pluReportItem);
										}

										pluReportItem.setSubtotalDiscount(pluReportItem.getSubtotalDiscount().add(d));
									}
								}
								// After a subtotal discount has been spread, the backward search
								// stops.
								break;
							}
						}
					}
				}

    			// The per-commodity totals go to the Synchronizer together with the bill before
    			// the pending rows are removed.
    			synchronizer.generParagonPluReport(b, pluReport);

				// Deleting the paragon row and then its synchronization row takes the bill out of
				// the pending queue inside the same transaction as the report registrations.
				sql = "DELETE FROM synchronization.paragon WHERE synchronization_id=" + sId;
				localStmt1.execute(sql);

				sql = "DELETE FROM synchronization.synchronization WHERE id=" + sId;
				localStmt1.execute(sql);
			}
			rs.close();

			// On SQLException, synchronizationSqlError rolls back the registrations and deletes
			// and closes the connections; the report already handed to the Synchronizer is not
			// undone in this method.
			localConnection.transactionCommit(localStmt);
			localStmt.close();
			localStmt1.close();
		}
		catch (SQLException e)
		{
			synchronizationSqlError(e, localStmt, null);
		}

		return state;
	}

	@Override
	protected boolean synchroPosStateToServer()
	{
		return false;
	}

	@Override
	protected boolean synchroCommodityFromServer()
	{

		return false;
	}
	
	/**
	 * Takes the shared lock for who when lock is true and releases it when lock is false. It fails
	 * only when a different object holds the lock; the holder may take it again or release it.
	 * Example: A locks; B's lock and unlock both return false; A unlocks; then B can lock.
	 */
	public static synchronized boolean lockSynchro(Object who, boolean lock) {
		if ((lockSynchro != null) && (lockSynchro != who))
			return false;
		if (lock) {
			lockSynchro = who;
		} else {
			lockSynchro = null;
		}
		return true;
	}

	/**
	 * Imports commodities, categories and sortiment menus from an attachment into the local
	 * database in one transaction. Rows found by code are updated in place and unknown codes are
	 * inserted; each commodity also gets its EAN and a CommodityAmount row per store. Empty menus
	 * are then purged, the file is moved to plu_journal, the transaction committed and listeners
	 * get a BATCH_LOAD event. Returns false at once when another object holds the import lock.
	 */
	@SuppressWarnings("deprecation")
	private boolean loadPlu(File importDir, String filename, String progressFileName)
	{
		try {
			if (!lockSynchro(this, true))
				return false;

			// Ownership is taken after the lock, and both are released at the end of the normal
			// path.
			setOwnerShip(this);

			System.out.println("LoadPlu start: " + new Date(System.currentTimeMillis()));

			boolean state = false;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Statement localStmt = null;

			int progress = 0;
			// The progress file starts as progressFileName + '0', for example '/cmd/007_a.0', and
			// is renamed as commodities are processed; failure to create it is ignored.
			File progressFile = new File(progressFileName + progress);
			try {
				progressFile.createNewFile();
			} catch(IOException e) {
			}

			// The Data maps hold raw split records keyed by code; the new Data maps collect codes
			// not yet in the database; menus and categories hold the saved objects so commodities
			// can look up their ids.
			Map<String, String[]> commoditiesData = new HashMap<String, String[]>();
			Map<String, String[]> menusData = new HashMap<String, String[]>();
			Map<String, String[]> categoriesData = new HashMap<String, String[]>();
			Map<String, String[]> newCommoditiesData = new HashMap<String, String[]>();
			Map<String, String[]> newMenusData = new HashMap<String, String[]>();
			Map<String, String[]> newCategoriesData = new HashMap<String, String[]>();
			Map<String, CommodityMenu> menus = new HashMap<String, CommodityMenu>();
			Map<String, CommodityCategory> categories = new HashMap<String, CommodityCategory>();
	
			try
			{
				localStmt = createLocalStatement();
				localConnection.transactionBegin(localStmt);
	
				File file = new File(importDir, filename);
				if (file.exists()) {
					if (file.isFile()) {
						BufferedReader bReader = null;
						try
						{
							FileInputStream fi = new FileInputStream(file);
					        // Commodity import files are read as Cp1250.
					        InputStreamReader ir = new InputStreamReader(fi, "Cp1250");
	                        bReader = new BufferedReader(ir);
	
							String line = bReader.readLine();
	
							while (line != null) {
								if (line.startsWith(RECORD_COMMODITY + ";")) {
									// Eleven extra fields and '@@@' are appended before splitting
									// so trailing empty fields are kept and short records still
									// reach the higher columns: '91;A;B' splits into 13 elements,
									// and a commodity record needs at least 32 fields of its own
									// for column 42 to exist.
									String[] data = (line.substring((RECORD_COMMODITY + ";").length()) + ";;;;;;;;;;;@@@").split(";");
									commoditiesData.put(data[IMPORT_COMMODITY_PLU], data);

									// The same array is also stored under its category code, so
									// categories are built from commodity lines, and a later line
									// with the same category code replaces the earlier one.
									categoriesData.put(data[IMPORT_CATEGORY_CODE], data);
								} else if (line.startsWith(RECORD_SORTIMENT + ";")) {
									String[] data = (line.substring((RECORD_SORTIMENT + ";").length()) + ";;;;;;;;;;;@@@").split(";");
									menusData.put(data[IMPORT_COMMODITY_MENU_CODE], data);
								}
								line = bReader.readLine();
							}
							bReader.close();
						}
						catch (IOException e)
						{
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}

				// dataSize counts distinct PLUs and is the base of the percentage shown through
				// setStatus.
				int dataSize = commoditiesData.size();
				int processed = 0;
				int x;
				String ext = "0";
				String oldExt = ext;
	
				System.out.println("LoadPlu sortiment: " + new Date(System.currentTimeMillis()));
				
				if (++progress > 999) progress = 0;
				
				// Menus are handled first, because commodities refer to them by code.
				if (menusData.size() > 0) {
					synchronizedNow(false);
					for (String menuCode : menusData.keySet()) {
						// Quotes in codes are doubled before the code is placed in SQL, so a code
						// like O'K is matched as written.
						String sql = "SELECT id FROM user_codes.commodity_menu WHERE pos_id=" + posSetup.getId() + " AND menu_code='" + menuCode.replace("'", "''") + "'";
						ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
						if (rs.next()) {
							state = true;
							synchronizedNow(true);
							Long id = rs.getLong("id");
							CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(localStmt, id);

							// An existing menu keeps its menu name; only its name field is updated
							// from the file.
							String[] data = menusData.get(menu.getMenuCode());
							menu.setName(data[IMPORT_COMMODITY_MENU_NAME]);

							sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);
							menus.put(menu.getMenuCode(), menu);
						} else {
							newMenusData.put(menuCode, menusData.get(menuCode));
						}
						rs.close();
						if (++progress > 999) progress = 0;
					}
					
					// From here on menusData holds only codes that were not found in the database.
					menusData = newMenusData;

					for (String menuCode : menusData.keySet())
					{
						CommodityMenu menu = new CommodityMenu();
						menu.setPosId(posSetup.getId());
						menu.setMenuCode(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_CODE]);
						menu.setName(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_NAME]);
						menu.setMenuName(menusData.get(menuCode)[IMPORT_COMMODITY_MENU_NAME]);
			
						sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);
						menus.put(menu.getMenuCode(), menu);
			
						if (++progress > 999) progress = 0;
					}
					
					// Parent links come from the code itself: a menu's parent has the same code
					// minus its last two characters, so '0102' hangs under '01' when both are in
					// this import; codes of two characters or fewer get no parent.
					for (String menuCode : menus.keySet()) {
						if (menuCode.length() > 2) {
							String parentMenuCode = menuCode.substring(0, menuCode.length() - 2);
							if (menus.containsKey(parentMenuCode))
							{
								CommodityMenu menu = menus.get(menuCode);
								menu.setParentId(menus.get(parentMenuCode).getId());
								
								sk.tallemex.pos.data.db.controller.CommodityMenu.save(localStmt, menu);
							}
						}
						if (++progress > 999) progress = 0;
					}
	
				}
	
				System.out.println("LoadPlu commodity: " + new Date(System.currentTimeMillis()));
	
				// Categories are saved before commodities, because each commodity needs its
				// category id.
				if ((categoriesData.size() > 0) || (commoditiesData.size() > 0))
				{
					for (String categoryCode : categoriesData.keySet())
					{
						String sql = "SELECT id FROM user_codes.commodity_category WHERE pos_id=" + posSetup.getId()
						+ " AND code='" + categoryCode.replace("'", "''") + "'";
						@SuppressWarnings("deprecation")
						ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
						if (rs.next())
						{
							state = true;
							synchronizedNow(true);
							Long id = rs.getLong("id");
	
							CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(localStmt, id);
							
							String[] data = categoriesData.get(category.getCode());
							
							category.setPosId(posSetup.getId());
							category.setCode(data[IMPORT_CATEGORY_CODE]);
							category.setName(data[IMPORT_CATEGORY_NAME]);
							category.setActionPack(false);
							category.setReturnableContainer(false);
							category.setTicketRestaurant(true);
							category.setUseSerialNumber(false);
							try
							{
								// VAT accepts a decimal comma: '20,00' is read as 20.00; an
								// unparsable value becomes zero.
								category.setVat(new Number(data[IMPORT_CATEGORY_VAT].trim().replace(',', '.')));
							}
							catch (java.lang.NumberFormatException e)
							{
								category.setVat(Number.ZERO);
							}
	
							// Each flag column counts as true for '1' or 'A'; any other value,
							// including an empty one, gives false.
							if (data[IMPORT_CATEGORY_CONTAINER].equals("1") || data[IMPORT_CATEGORY_CONTAINER].equals("A"))
							{
								category.setReturnableContainer(true);
							}
							else
							{
								category.setReturnableContainer(false);
							}
							
							
							if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("1") || data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("A"))
							{
								category.setUseSerialNumber(true);
							}
							else
							{
								category.setUseSerialNumber(false);
							}
							
							if (data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON].equals("1") || data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON].equals("A"))
							{
								category.setSaleOnOpenParagon(true);
							}
							else
							{
								category.setSaleOnOpenParagon(false);
							}
							
							if (data[IMPORT_CATEGORY_REAL_AMOUNT].equals("1") || data[IMPORT_CATEGORY_REAL_AMOUNT].equals("A"))
							{
								category.setRealAmountSale(true);
							}
							else
							{
								category.setRealAmountSale(false);
							}
							
							if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("1") || data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("A"))
							{
								category.setWeightedCommodity(true);
							}
							else
							{
								category.setWeightedCommodity(false);
							}
							
							if (data[IMPORT_CATEGORY_OPEN_PRICE].equals("1") || data[IMPORT_CATEGORY_OPEN_PRICE].equals("A"))
							{
								category.setOpenSellingPrice(true);
							}
							else
							{
								category.setOpenSellingPrice(false);
							}
	
							sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);
	
							categories.put(category.getCode(), category);
						}
						else
						{
							newCategoriesData.put(categoryCode, categoriesData.get(categoryCode));
						}
						rs.close();
						if (++progress > 999) progress = 0;
					}
	
					categoriesData = newCategoriesData;
	
					// New categories are built with the same column rules; ticketRestaurant is set
					// to false here.
					for (String code : categoriesData.keySet())
					{
						CommodityCategory category = new CommodityCategory();

						String[] data = categoriesData.get(code);

						category.setPosId(posSetup.getId());
						category.setCode(data[IMPORT_CATEGORY_CODE]);
						category.setName(data[IMPORT_CATEGORY_NAME]);
						category.setActionPack(false);
						category.setReturnableContainer(false);
						category.setTicketRestaurant(false);
						category.setUseSerialNumber(false);
						try
						{
							category.setVat(new Number(data[IMPORT_CATEGORY_VAT].trim().replace(',', '.')));
						}
						catch(java.lang.NumberFormatException e)
						{
							category.setVat(Number.ZERO);
						}
						
						if (data[IMPORT_CATEGORY_CONTAINER].equals("1") || data[IMPORT_CATEGORY_CONTAINER].equals("A"))
						{
							category.setReturnableContainer(true);
						}
						else
						{
							category.setReturnableContainer(false);
						}
						
						if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("1") || data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("A"))
						{
							category.setUseSerialNumber(true);
						}
						else
						{
							category.setUseSerialNumber(false);
						}
						
						if (data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON].equals("1") || data[IMPORT_CATEGORY_SALE_OVER_OPENED_PARAGON].equals("A"))
						{
							category.setSaleOnOpenParagon(true);
						}
						else
						{
							category.setSaleOnOpenParagon(false);
						}
						
						if (data[IMPORT_CATEGORY_REAL_AMOUNT].equals("1") || data[IMPORT_CATEGORY_REAL_AMOUNT].equals("A"))
						{
							category.setRealAmountSale(true);
						}
						else
						{
							category.setRealAmountSale(false);
						}
						
						if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("1") || data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("A"))
						{
							category.setWeightedCommodity(true);
						}
						else
						{
							category.setWeightedCommodity(false);
						}
						
						if (data[IMPORT_CATEGORY_OPEN_PRICE].equals("1") || data[IMPORT_CATEGORY_OPEN_PRICE].equals("A"))
						{
							category.setOpenSellingPrice(true);
						}
						else
						{
							category.setOpenSellingPrice(false);
						}

						sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);
	
						categories.put(category.getCode(), category);
	
						if (++progress > 999) progress = 0;
					}
	
					// categoriesData is emptied once every category is saved; categories now has
					// an entry for each category code seen on a commodity line, which the
					// commodity loops below rely on.
					categoriesData.clear();
	
					synchronizedNow(false);
					for (String commodityCode : commoditiesData.keySet())
					{
						String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id=" + posSetup.getId()
						+ " AND commodity_code='" + commodityCode.replace("'", "''") + "'";
						@SuppressWarnings("deprecation")
						ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
						if (rs.next())
						{
							state = true;
							synchronizedNow(true);
							// changed records whether the name, the VAT or one of the two selected
							// prices differ from the stored ones; only then, or for a new
							// commodity, is lastChanged moved to now.
							boolean changed = false;

							Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(localStmt, commodityCode);
							boolean isNew = commodity.isNew();
							
							String[] data = commoditiesData.get(commodity.getCommodityCode());
	
							commodity.setCategoryId(categories.get(data[IMPORT_CATEGORY_CODE]).getId());
							commodity.setActionPack(false);
							commodity.setCommodityCode(data[IMPORT_COMMODITY_PLU]);
	
							if (data[IMPORT_CONTAINER_CODE].trim().equals(""))
							{
								commodity.setContainerCode(null);
							}
							else
							{
								commodity.setContainerCode(data[IMPORT_CONTAINER_CODE]);
							}
	
							// The commodity name is both name columns joined by a space and cut to
							// 40 characters: names of 25 and 20 characters give 46 and keep the
							// first 40.
							String name = data[IMPORT_COMMODITY_NAME_1] + " " + data[IMPORT_COMMODITY_NAME_2];
							if (name.length() > 40)
							{
								name = name.substring(0, 40);
							}
							if (!isNew && !commodity.getCommodityName().equals(name))
								changed = true;
							commodity.setCommodityName(name);
	
							// For an existing commodity a blank short name leaves the stored menu
							// name as it is; a new commodity falls back to the first name column
							// instead.
							name = data[IMPORT_COMMODITY_SHORT_NAME];
							if (!name.trim().equals(""))
							{
								commodity.setMenuName(name);
							}
							commodity.setReturnableContainer(false);
							commodity.setTicketRestaurant(false);
							
							if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("1") || data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("A"))
								commodity.setUseSerialNumber(true);
							else
								commodity.setUseSerialNumber(false);

							Number vat;
							try
							{
								vat = new Number(data[IMPORT_CATEGORY_VAT].trim().replace(',', '.'));
							}
							catch (java.lang.NumberFormatException e)
							{
								vat = Number.ZERO;
							}
							if (!isNew && commodity.getVat().compareTo(vat) != 0)
								changed = true;
							commodity.setVat(vat);
	
							if (data[IMPORT_CATEGORY_CONTAINER].equals("1") || data[IMPORT_CATEGORY_CONTAINER].equals("A"))
							{
								commodity.setReturnableContainer(true);
							}
							else
							{
								commodity.setReturnableContainer(false);
							}
	
							if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("1") || data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("A"))
								commodity.setWeightedCommodity(true);
							else
								commodity.setWeightedCommodity(false);

							commodity.setMainPlu(true);
							commodity.setMaxDiscount(Number.HUNDRED);
	
							CommodityMenu menu = menus.get(data[IMPORT_COMMODITY_SORTIMENT_ID]);
							if (menu == null)
							{
								commodity.setMenuId(null);
							}
							else
							{
								commodity.setMenuId(menu.getId());
							}
	
							commodity.setPosId(posSetup.getId());
	
							// Chooses the price columns: level 1 unless useLoadPriceLevel is set,
							// and then loadPriceLevel 1 to 5, with any other value treated as 1.
							int priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
							int priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
							
							if (useLoadPriceLevel)
							{
								switch(loadPriceLevel)
								{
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
										break;
								}
							}
							
							Number price;
							try
							{
								price = new Number(data[priceLevelWithoutVat].trim().replace(',', '.'));
							}
							catch (java.lang.NumberFormatException e)
							{
								price = Number.ZERO;
							}
							if (!isNew && commodity.getSellingPriceWithoutVat().compareTo(price) != 0)
								changed = true;
							commodity.setSellingPriceWithoutVat(price);
	
							try
							{
								price = new Number(data[priceLevelWithVat].trim().replace(',', '.'));
							}
							catch (java.lang.NumberFormatException e)
							{
								price = Number.ZERO;
							}
							if (!isNew && commodity.getSellingPriceWithVat().compareTo(price) != 0)
								changed = true;
							commodity.setSellingPriceWithVat(price);
	
							commodity.setUnit(data[IMPORT_COMMODITY_UNIT]);
							if (data[IMPORT_CAPACITY_UNIT].trim().equals(""))
							{
								commodity.setCapacityUnit(null);
							}
							else
							{
								commodity.setCapacityUnit(data[IMPORT_CAPACITY_UNIT]);
							}

							try
							{

								// An unparsable capacity size is stored as null, not as zero.
								Number n = new Number(data[IMPORT_CAPACITY_SIZE].replace(",", "."));

								commodity.setCapacitySize(n);
							}
							catch (java.lang.NumberFormatException e)
							{
								commodity.setCapacitySize(null);
							}
	
							if (isNew || changed)
								commodity.setLastChanged(now);
	
							sk.tallemex.pos.data.db.controller.Commodity.save(localStmt, commodity);
	
							// A non-blank EAN is first passed to deleteEan for this terminal and
							// then added for this commodity with no package level.
							if (!data[IMPORT_COMMODITY_EAN].trim().equals(""))
							{
								CommodityEan.deleteEan(localStmt, posSetup.getId(), data[IMPORT_COMMODITY_EAN]);
								
								sk.tallemex.pos.data.dao.CommodityEan ean = new sk.tallemex.pos.data.dao.CommodityEan();
								ean.setCommodityCode(commodity.getCommodityCode());
								ean.setEan(data[IMPORT_COMMODITY_EAN]);
								ean.setPackageLevel(null);
								ean.setPosId(posSetup.getId());
								
								CommodityEan.addEanInformation(localStmt, ean);
							}
	
							// Progress updates every 10 commodities: x = processed / dataSize *
							// 10000, truncated, and setStatus gets x / 100. With 20 of 200
							// processed, x is 1000, the status 10.0, and the progress file becomes
							// progressFileName + '1000'.
							processed++;
							if (processed % 10 == 0)
							{
								x = (int)(((float)processed / (float)dataSize) * 10000);
								setStatus((float) (x / 100.00));
								ext = "" + x;
							}
							// The progress file is renamed only when the value changes.
							if (!ext.equals(oldExt))
							{
								File xProgressFile = new File(progressFileName + ext);
								progressFile.renameTo(xProgressFile);
								progressFile = xProgressFile;
								oldExt = ext;
							}
	
							// One CommodityAmount row per configured store, with batch '*'; a row
							// that is missing or lacks its code, warehouse or batch is replaced by
							// a new one for this commodity.
							for (int i = 0; i < stores.size(); i++)
							{
								Warehouse w = stores.get(i);
	
								CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount.open(localStmt, commodity.getCommodityCode(),
										w.getWarehouseCode(), "*");
	
								if (amount == null || amount.getCommodityCode() == null
										|| amount.getWarehouseCode() == null || amount.getCommodityBatch() == null)
								{
									amount = new CommodityAmount();
									amount.setCommodityCode(commodity.getCommodityCode());
									amount.setWarehouseCode(w.getWarehouseCode());
									amount.setCommodityBatch("*");

								}
	
								// With the global ignore setting the stock amount is forced to
								// zero; otherwise column 27 is parsed, without the comma handling
								// used for prices.
								if (ERPSingleton.getConfig().isIgnoreWithCommodityAmount())
								{
									amount.setAmount(Number.ZERO);
								}
								else
								{
									try
									{
										Number a = new Number(data[IMPORT_AMOUNT_ON_STOCK]);
										amount.setAmount(a);
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setAmount(Number.ZERO);
									}
								}
								
								// With a load level, only that level's pair is stored in the base
								// price fields and the other levels are zeroed; otherwise all five
								// levels are copied into the five numbered price fields.
								if (useLoadPriceLevel)
									switch(loadPriceLevel)
									{
										case 1:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1], data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);
											break;
										case 2:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2], data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]);
											break;
										case 3:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3], data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]);
											break;
										case 4:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4], data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]);
											break;
										case 5:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5], data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]);
											break;
										default:
											setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1], data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);
											break;
									}
								else
								{
									try
									{
										amount.setSellingPriceWithoutVat(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithoutVat(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithoutVat1(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithoutVat1(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithoutVat2(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithoutVat2(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithoutVat3(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithoutVat3(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithoutVat4(new Number(
												data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithoutVat4(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithVat(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_1].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithVat(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithVat1(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_2].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithVat1(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithVat2(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_3].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithVat2(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithVat3(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_4].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithVat3(Number.ZERO);
									}
	
									try
									{
										amount.setSellingPriceWithVat4(new Number(
												data[IMPORT_COMMODITY_PRICE_WITH_VAT_5].trim().replace(',', '.')));
									}
									catch (java.lang.NumberFormatException e)
									{
										amount.setSellingPriceWithVat4(Number.ZERO);
									}
								}
	
								// The stock price is reset to zero on every import.
								amount.setStockPrice(Number.ZERO);
	
								amount.save(localStmt);
							}
						}
						else
						{
							newCommoditiesData.put(commodityCode, commoditiesData.get(commodityCode));
						}
						rs.close();
						if (++progress > 999) progress = 0;
					}
	
					System.out.println("LoadPlu commodity (7): " + new Date(System.currentTimeMillis()));
					
					// The second pass inserts the commodities that did not exist yet, with the
					// same column rules as the update pass.
					commoditiesData = newCommoditiesData;
	
					for (String code : commoditiesData.keySet())
					{
						Commodity commodity = new Commodity();
	
						String[] data = commoditiesData.get(code);
	
						commodity.setCategoryId(categories.get(data[IMPORT_CATEGORY_CODE]).getId());
						commodity.setActionPack(false);
						commodity.setCommodityCode(data[IMPORT_COMMODITY_PLU]);
	
						if (data[IMPORT_CONTAINER_CODE].trim().equals(""))
						{
							commodity.setContainerCode(null);
						}
						else
						{
							commodity.setContainerCode(data[IMPORT_CONTAINER_CODE]);
						}
	
						String name = data[IMPORT_COMMODITY_NAME_1] + " " + data[IMPORT_COMMODITY_NAME_2];
						if (name.length() > 40)
						{
							name = name.substring(0, 40);
						}
						commodity.setCommodityName(name);
	
						if (data[IMPORT_COMMODITY_SHORT_NAME].trim().equals(""))
						{
							commodity.setMenuName(data[IMPORT_COMMODITY_NAME_1]);
						}
						else
						{
							commodity.setMenuName(data[IMPORT_COMMODITY_SHORT_NAME]);
						}
						commodity.setReturnableContainer(false);
						commodity.setTicketRestaurant(false);
	
						if (data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("1") || data[IMPORT_CATEGORY_USE_SERIAL_NUMBER].equals("A"))
							commodity.setUseSerialNumber(true);
						else
							commodity.setUseSerialNumber(false);

						try
						{
							commodity.setVat(new Number(data[IMPORT_CATEGORY_VAT].trim().replace(',', '.')));
						}
						catch (java.lang.NumberFormatException e)
						{
							commodity.setVat(Number.ZERO);
						}
	
						if (data[IMPORT_CATEGORY_CONTAINER].equals("1") || data[IMPORT_CATEGORY_CONTAINER].equals("A"))
						{
							commodity.setReturnableContainer(true);
						}
						else
						{
							commodity.setReturnableContainer(false);
						}
	
						if (data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("1") || data[IMPORT_CATEGORY_WEIGHTED_COMMODITY].equals("A"))
							commodity.setWeightedCommodity(true);
						else
							commodity.setWeightedCommodity(false);

						commodity.setMainPlu(true);
						commodity.setMaxDiscount(Number.HUNDRED);
	
						if (menus.get(data[IMPORT_COMMODITY_SORTIMENT_ID]) == null)
						{
							commodity.setMenuId(null);
						}
						else
						{
							commodity.setMenuId(menus.get(data[IMPORT_COMMODITY_SORTIMENT_ID]).getId());
						}
	
						commodity.setPosId(posSetup.getId());
	
						int priceLevelWithoutVat = IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1;
						int priceLevelWithVat = IMPORT_COMMODITY_PRICE_WITH_VAT_1;
						
						if (useLoadPriceLevel)
						{
							switch(loadPriceLevel)
							{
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
									break;
							}
						}
						
						
						try
						{
							commodity.setSellingPriceWithoutVat(new Number(data[priceLevelWithoutVat]
									.trim().replace(',', '.')));
						}
						catch (java.lang.NumberFormatException e)
						{
							commodity.setSellingPriceWithoutVat(Number.ZERO);
						}
	
						try
						{
							commodity.setSellingPriceWithVat(
									new Number(data[priceLevelWithVat].trim().replace(',', '.')));
						}
						catch (java.lang.NumberFormatException e)
						{
							commodity.setSellingPriceWithVat(Number.ZERO);
						}
	
						commodity.setUnit(data[IMPORT_COMMODITY_UNIT]);
						if (data[IMPORT_CAPACITY_UNIT].trim().equals(""))
						{
							commodity.setCapacityUnit(null);
						}
						else
						{
							commodity.setCapacityUnit(data[IMPORT_CAPACITY_UNIT]);
						}

						try
						{

							Number n = new Number(data[IMPORT_CAPACITY_SIZE].replace(",", "."));

							commodity.setCapacitySize(n);
						}
						catch (java.lang.NumberFormatException e)
						{
							commodity.setCapacitySize(null);
						}
	
						// New commodities always get now as their lastChanged.
						commodity.setLastChanged(now);
	
						sk.tallemex.pos.data.db.controller.Commodity.save(localStmt, commodity);
	
						if (!data[IMPORT_COMMODITY_EAN].trim().equals(""))
						{
							CommodityEan.deleteEan(localStmt, posSetup.getId(), data[IMPORT_COMMODITY_EAN]);
							
							sk.tallemex.pos.data.dao.CommodityEan ean = new sk.tallemex.pos.data.dao.CommodityEan();
							ean.setCommodityCode(commodity.getCommodityCode());
							ean.setEan(data[IMPORT_COMMODITY_EAN]);
							ean.setPackageLevel(null);
							ean.setPosId(posSetup.getId());
							
							CommodityEan.addEanInformation(localStmt, ean);
						}
	
						processed++;
						if (processed % 10 == 0)
						{
							x = (int)(((float)processed / (float)dataSize) * 10000);
							setStatus((float) (x / 100.00));
							ext = "" + x;
						}
						if (!ext.equals(oldExt))
						{
							File xProgressFile = new File(progressFileName + ext);
							progressFile.renameTo(xProgressFile);
							progressFile = xProgressFile;
							oldExt = ext;
						}
	
						for (int i = 0; i < stores.size(); i++)
						{
							Warehouse w = stores.get(i);
	
							CommodityAmount amount = sk.tallemex.pos.data.db.controller.CommodityAmount.open(localStmt, commodity.getCommodityCode(),
									w.getWarehouseCode(), "*");
	
							// Amount rows for new commodities start with zero stock and zero
							// blocked amount, whatever column 27 says.
							if (amount == null || amount.getCommodityCode() == null || amount.getWarehouseCode() == null
									|| amount.getCommodityBatch() == null)
							{
								amount = new CommodityAmount();
							}
	
							amount.setWarehouseCode(w.getWarehouseCode());
							amount.setCommodityBatch("*");
							amount.setCommodityCode(commodity.getCommodityCode());
							amount.setAmount(Number.ZERO);
							amount.setAmountBlocked(Number.ZERO);

							if (useLoadPriceLevel)
								switch(loadPriceLevel)
								{
									case 1:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1], data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);
										break;
									case 2:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2], data[IMPORT_COMMODITY_PRICE_WITH_VAT_2]);
										break;
									case 3:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3], data[IMPORT_COMMODITY_PRICE_WITH_VAT_3]);
										break;
									case 4:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4], data[IMPORT_COMMODITY_PRICE_WITH_VAT_4]);
										break;
									case 5:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5], data[IMPORT_COMMODITY_PRICE_WITH_VAT_5]);
										break;
									default:
										setSellingPriceForLevel(amount, data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1], data[IMPORT_COMMODITY_PRICE_WITH_VAT_1]);
										break;
								}
							else
							{
								try
								{
									amount.setSellingPriceWithoutVat(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_1].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithoutVat(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithoutVat1(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_2].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithoutVat1(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithoutVat2(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_3].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithoutVat2(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithoutVat3(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_4].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithoutVat3(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithoutVat4(new Number(
											data[IMPORT_COMMODITY_PRICE_WITHOUT_VAT_5].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithoutVat4(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithVat(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_1].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithVat(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithVat1(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_2].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithVat1(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithVat2(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_3].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithVat2(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithVat3(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_4].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithVat3(Number.ZERO);
								}
	
								try
								{
									amount.setSellingPriceWithVat4(new Number(
											data[IMPORT_COMMODITY_PRICE_WITH_VAT_5].trim().replace(',', '.')));
								}
								catch (java.lang.NumberFormatException e)
								{
									amount.setSellingPriceWithVat4(Number.ZERO);
								}
							}
							
							amount.setStockPrice(Number.ZERO);

							amount.save(localStmt);
						}
						if (++progress > 999) progress = 0;
					}
	
					commoditiesData.clear();
	
					System.out.println("LoadPlu commodity (8): " + new Date(System.currentTimeMillis()));
					
					if (++progress > 999) progress = 0;
				}
				
				// Deletes menus that no commodity and no other menu refers to, repeating until a
				// pass deletes nothing, because removing a child can leave its parent empty.
				String sql = "delete from user_codes.commodity_menu menu where menu.id not in (select commodity.menu_id from user_codes.commodity commodity where commodity.menu_id is not null) and menu.id not in (select menu1.parent_id from user_codes.commodity_menu menu1 where menu1.parent_id is not null)";
				while (localStmt.executeUpdate(sql) > 0);

				// The progress file is removed once the data work is done, before the commit.
				progressFile.delete();
			
				System.out.println("LoadPlu end: " + new Date(System.currentTimeMillis()));
				
				// The import file is moved to plu_journal under the working directory, with a
				// timestamp name ending in .add; if the move fails it is deleted instead.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
            	String pluJournalName = sdf.format(new Date(System.currentTimeMillis()));
            	File journalDir = new File("plu_journal");
            	if (!journalDir.exists())
            		journalDir.mkdirs();
            	File journalFile = new File(journalDir, pluJournalName + ".add");
            	if (!sk.tallemex.utils.File.moveFile(file, journalFile))
            		file.delete();

            	// All database changes of the import are committed together here; listeners hear
            	// of the load only after this point.
            	localConnection.transactionCommit(localStmt);
	
				for (SynchronizationListener listener : listeners.keySet())
					listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));
			}
			catch (RuntimeException e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
				if (localStmt != null)
				{
					try
					{
						localConnection.transactionRollback(localStmt);
						localStmt.close();
					}
					catch (SQLException e1)
					{
					}
				}
			}
			catch (SQLException e)
			{
				// SQL failures roll back the import and close the connections through
				// synchronizationSqlError.
				synchronizationSqlError(e, localStmt, null);
			}
	
			setOwnerShip(null);
			lockSynchro(this, false);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
			lockSynchro(this, false);
			return false;
		}
	}
	
	/**
	 * Splits the price list records of an attachment into one file per price list name under
	 * price_list in the working directory; no database work happens. A name seen for the first
	 * time in this import replaces any older file of that name, and later lines with the same name
	 * are appended, even when other names come between them. Afterwards the attachment is moved to
	 * price_list_journal and listeners get a BATCH_LOAD event.
	 */
	@SuppressWarnings("deprecation")
	private boolean loadPriceList(File importDir, String filename, String progressFileName) {
		setOwnerShip(this);

		System.out.println("LoadPriceList start: " + new Date(System.currentTimeMillis()));
		
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch(IOException e) {
		}

		File file = new File(importDir, filename);
		if (file.exists()) {
			if (file.isFile()) {
				FileReader fReader = null;
				BufferedReader bReader = null;
				try {
					
					// The attachment is read with the platform default charset, unlike the
					// commodity and address imports; this first pass only counts lines for the
					// progress percentage.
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
					
					long processed = 0L;

					Set<String> priceListNames = new HashSet<String>();
					File priceListDir = new File("price_list");
					if (!priceListDir.exists())
						priceListDir.mkdirs();
					
					FileWriter fWriter = null;
					PrintWriter bWriter = null;
					String oldPriceListName = "";
					while (line != null) {
						if (line.startsWith(RECORD_PRICE_LIST + ";")) {
							String[] data = (line.substring((RECORD_PRICE_LIST + ";").length()) + ";;;;;;;;;;;@@@").split(";");
							String priceListName = data[IMPORT_PRICE_LIST_NAME].trim();
							
							// Lines with an empty name are skipped but still counted toward
							// progress.
							if ((priceListName == null) || (priceListName.equals("")))
							{
								line = bReader.readLine();
								processed++;
								continue;
							}

							File priceList = new File(priceListDir, priceListName);
							// A name whose canonical path leaves price_list, for example '../x',
							// is skipped.
							if (!isInsideDirectory(priceListDir, priceList))
							{
								line = bReader.readLine();
								processed++;
								continue;
							}
							if (!priceListNames.contains(priceListName))
							{
								priceList.delete();
								priceListNames.add(priceListName);
							}
							
							// Only one writer is open at a time; it is swapped when the name
							// differs from the previous line's, and files open in append mode so
							// returning to a name continues its file.
							if (!priceListName.equals(oldPriceListName))
							{
								if (bWriter != null)
								{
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
						if (processed % 10 == 0) {
							int x = (int) (((float) processed / (float) dataSize) * 10000);
							setStatus((float) (x / 100.00));
						}
					}
					
					if (bWriter != null)
					{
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
		}

		progressFile.delete();

		System.out.println("LoadPriceList end: " + new Date(System.currentTimeMillis()));
		
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
        	String priceListJournalName = sdf.format(new Date(System.currentTimeMillis()));
        	File journalDir = new File("price_list_journal");
        	if (!journalDir.exists())
        		journalDir.mkdirs();
        	File journalFile = new File(journalDir, priceListJournalName + ".add");
        	if (!sk.tallemex.utils.File.moveFile(file, journalFile))
        		file.delete();
		}

		for (SynchronizationListener listener : listeners.keySet())
			listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));
		
		setOwnerShip(null);
		
		return state;
	}

	/**
	 * Upserts business partners from address records (type 6003) in one transaction: each partner
	 * is opened by code or created, every mapped field is overwritten, and it is saved. The
	 * attachment is then moved to adr_journal, and listeners get a BATCH_LOAD event after the
	 * commit.
	 */
	@SuppressWarnings("deprecation")
	private boolean loadAdr(File importDir, String filename, String progressFileName)
	{
		setOwnerShip(this);

		System.out.println("LoadAdr start: " + new Date(System.currentTimeMillis()));
		
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try {
			progressFile.createNewFile();
		} catch(IOException e) {
		}

		try
		{
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);

			File file = new File(importDir, filename);
			if (file.exists()) {
				if (file.isFile()) {
					BufferedReader bReader = null;
					try
					{
						FileInputStream fi = new FileInputStream(file);
				        // The file is read as Cp1250 in two passes: the first counts lines for the
				        // progress percentage, the second imports.
				        InputStreamReader ir = new InputStreamReader(fi, "Cp1250");
						bReader = new BufferedReader(ir);
						String line = bReader.readLine();
						int dataSize = 0;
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
								String[] data = (line.substring((RECORD_ADDRESS + ";").length()) + ";;;;;;;;;;;@@@").split(";");
								BussinessPartner partner = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(localStmt, data[IMPORT_ADDRESS_ID]);
								if (partner == null)
									partner = new BussinessPartner();
								// The second name column goes into address1 and the street into
								// address2; the first name column becomes the partner name.
								partner.setAddress1(data[IMPORT_ADDRESS_NAME2]);
								partner.setAddress2(data[IMPORT_ADDRESS_STREET]);
								partner.setCity(data[IMPORT_ADDRESS_CITY]);
								partner.setCode(data[IMPORT_ADDRESS_ID]);
								int priceLevel;
								try
								{
									// An unparsable price level becomes 0, and an unparsable
									// relative discount becomes zero.
									priceLevel = Integer.parseInt(data[IMPORT_ADDRESS_PRICE_LEVEL]);
								}
								catch (java.lang.NumberFormatException e)
								{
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
								try
								{
									discount = new Number(data[IMPORT_ADDRESS_RELATIVE_DISCOUNT]);
								}
								catch (java.lang.NumberFormatException e)
								{
									discount = Number.ZERO;
								}
								partner.setRelativeDiscount(discount);
								partner.setTelephone(data[IMPORT_ADDRESS_TEL]);

								// Payment type 'Z' or 'A' lets the partner finish a paragon
								// without payment; any other value turns that off.
								if (data[IMPORT_ADDRESS_PAYMENT_TYPE].equals("Z") || data[IMPORT_ADDRESS_PAYMENT_TYPE].equals("A"))
									partner.setFinishParagonWithoutPayment(true);
								else
									partner.setFinishParagonWithoutPayment(false);
								
								// Credit columns are read only with loadUserCredit; otherwise the
								// stored credit and PIN stay as they are. A blank PIN is stored as
								// null, and other PINs are trimmed.
								if (loadUserCredit)
								{
                                    try
                                    {
                                        Number userCredit = new Number(data[IMPORT_ADDRESS_USER_CREDIT]);
                                        partner.setUserCredit(userCredit);
                                    }
                                    catch (java.lang.NumberFormatException e)
                                    {
                                        Number userCredit = Number.ZERO;
                                        partner.setUserCredit(userCredit);
                                    }
                                    
                                    if (data[IMPORT_ADDRESS_USER_CREDIT_PIN].trim().equals(""))
                                    {
                                        partner.setUserCreditPin(null);
                                    }
                                    else
                                    {
                                    	partner.setUserCreditPin(data[IMPORT_ADDRESS_USER_CREDIT_PIN].trim());
                                    }
								}
								
								sk.tallemex.pos.data.db.controller.BussinessPartner.save(localStmt, partner);
							}
							line = bReader.readLine();
							processed++;
							if (processed % 10 == 0) {
								int x = (int) (((float) processed / (float) dataSize) * 10000);
								setStatus((float)(x / 100.00));
							}
						}
						bReader.close();
					}
					catch (IOException e)
					{
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}

			progressFile.delete();

			System.out.println("LoadAdr end: " + new Date(System.currentTimeMillis()));
			
	    	{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
	        	String adrJournalName = sdf.format(new Date(System.currentTimeMillis()));
	        	File journalDir = new File("adr_journal");
	        	if (!journalDir.exists())
	        		journalDir.mkdirs();
	        	File journalFile = new File(journalDir, adrJournalName + ".add");
	        	if (!sk.tallemex.utils.File.moveFile(file, journalFile))
	        		file.delete();
	    	}

			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet())
				listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));

		}
		catch (SQLException e)
		{
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}
	
	/**
	 * Deletes the partner named by the ID column of each address record in the attachment, in one
	 * transaction, then journals the file under adr_journal and notifies listeners. The file is
	 * read with the platform default charset.
	 */
	@SuppressWarnings("deprecation")
	private boolean deleteAdr(File importDir, String filename, String progressFileName)
	{
		setOwnerShip(this);

		System.out.println("DeleteAdr start: " + new Date(System.currentTimeMillis()));
		
		boolean state = false;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try
		{
			progressFile.createNewFile();
		}
		catch (IOException e)
		{
		}

		try
		{
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);

			File file = new File(importDir, filename);
			if (file.exists()) {
				if (file.isFile()) {
					FileReader fReader = null;
					BufferedReader bReader = null;
					try {
						fReader = new FileReader(file);
						bReader = new BufferedReader(fReader);
						String line = bReader.readLine();
						while (line != null) {
							if (line.startsWith(RECORD_ADDRESS + ";")) {
								String[] data = (line.substring((RECORD_ADDRESS + ";").length()) + ";;;;;;;;;;;@@@").split(";");
								sk.tallemex.pos.data.db.controller.BussinessPartner.deleteByCode(localStmt, data[IMPORT_ADDRESS_ID]);
							}
							line = bReader.readLine();
						}
						bReader.close();
						fReader.close();
					} catch (IOException e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}

			progressFile.delete();

			System.out.println("DeleteAdr end: " + new Date(System.currentTimeMillis()));
			
	    	{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
	        	String adrJournalName = sdf.format(new Date(System.currentTimeMillis()));
	        	// The journal path is built as a relative path, and its parent is created with
	        	// mkdirs.
	        	File journalFile = new File("adr_journal" + File.separator + adrJournalName + ".add");
	        	journalFile.getParentFile().mkdirs();
	        	if (!sk.tallemex.utils.File.moveFile(file, journalFile))
	        		file.delete();
	    	}

			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet())
				listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));

		}
		catch (SQLException e)
		{
			synchronizationSqlError(e, localStmt, null);
		}
		setOwnerShip(null);
		return state;
	}
	
	/**
	 * Stores one price pair in the base fields of amount and zeroes numbered levels 1 to 5, with
	 * and without VAT; each value accepts a decimal comma, and an unparsable value becomes zero.
	 */
	private void setSellingPriceForLevel(CommodityAmount amount, String withoutVat, String withVat)
	{
		try
		{
			amount.setSellingPriceWithoutVat(new Number(withoutVat.trim().replace(',', '.')));
		}
		catch (java.lang.NumberFormatException e)
		{
			amount.setSellingPriceWithoutVat(Number.ZERO);
		}

		amount.setSellingPriceWithoutVat1(Number.ZERO);
		amount.setSellingPriceWithoutVat2(Number.ZERO);
		amount.setSellingPriceWithoutVat3(Number.ZERO);
		amount.setSellingPriceWithoutVat4(Number.ZERO);
		amount.setSellingPriceWithoutVat5(Number.ZERO);

		try
		{
			amount.setSellingPriceWithVat(new Number(withVat.trim().replace(',', '.')));
		}
		catch (java.lang.NumberFormatException e)
		{
			amount.setSellingPriceWithVat(Number.ZERO);
		}

		amount.setSellingPriceWithVat1(Number.ZERO);
		amount.setSellingPriceWithVat2(Number.ZERO);
		amount.setSellingPriceWithVat3(Number.ZERO);
		amount.setSellingPriceWithVat4(Number.ZERO);
		amount.setSellingPriceWithVat5(Number.ZERO);
	}
	
	/**
	 * Empties the commodity, commodity amount, serial number and EAN tables in one transaction.
	 * The progress file moves from progressFileName + '0' through the suffixes 20, 40, 60, 80 and
	 * 100, one step after each statement, and is deleted before the commit; listeners get a
	 * BATCH_LOAD event afterwards.
	 */
	private boolean deleteAllPlu(String progressFileName)
	{
		setOwnerShip(this);
		
		boolean state = false;

		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		try
		{
			progressFile.createNewFile();
		}
		catch(IOException e)
		{
		}

		try
		{
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);
			
			String sql = "DELETE from user_codes.commodity";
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

			for (SynchronizationListener listener : listeners.keySet())
				listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));
		}
		catch (SQLException e)
		{
			synchronizationSqlError(e, localStmt, null);
		}

		setOwnerShip(null);
		
		return state;
	}
	
	/**
	 * Reads commodity and sortiment codes from an attachment and deletes those of this terminal's
	 * menus and commodities whose codes appear in it. Each of the terminal's rows is opened and
	 * compared with the file's codes, so the work grows with the size of the local table rather
	 * than with the file.
	 */
	@SuppressWarnings("deprecation")
	private boolean deletePlu(File importDir, String filename, String progressFileName)
	{
		setOwnerShip(this);
		
		boolean state = false;

		Statement localStmt = null;

		int progress = 0;
		File progressFile = new File(progressFileName + progress);
		
		Map<String, String[]> commoditiesData = new HashMap<String, String[]>();
		Map<String, String[]> menusData = new HashMap<String, String[]>();

		try
		{
			localStmt = createLocalStatement();
			localConnection.transactionBegin(localStmt);

			File file = new File(importDir, filename);
			if (file.exists()) {
				if (file.isFile()) {
					FileReader fReader = null;
					BufferedReader bReader = null;
					try {
						fReader = new FileReader(file);
						bReader = new BufferedReader(fReader);
						String line = bReader.readLine();
						while (line != null) {
							if (line.startsWith(RECORD_COMMODITY + ";")) {
								String[] data = (line.substring((RECORD_COMMODITY + ";").length()) + ";;;;;;;;;;;@@@").split(";");
								commoditiesData.put(data[IMPORT_COMMODITY_PLU], data);
							} else if (line.startsWith(RECORD_SORTIMENT + ";")) {
								String[] data = (line.substring((RECORD_SORTIMENT + ";").length()) + ";;;;;;;;;;;@@@").split(";");
								menusData.put(data[IMPORT_COMMODITY_MENU_CODE], data);
							}
							line = bReader.readLine();
						}
						bReader.close();
						fReader.close();
					} catch (IOException e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
			
			if (++progress > 999) progress = 0;
	
			if (menusData.size() > 0) {
				String sql = "SELECT id FROM user_codes.commodity_menu WHERE pos_id=" + posSetup.getId();
				ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
				synchronizedNow(false);
				while (rs.next()) {
					state = true;
					synchronizedNow(true);
					Long id = rs.getLong("id");
					// open and delete here take no statement argument, unlike the calls on
					// localStmt.
					CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(id);
					if (menusData.containsKey(menu.getMenuCode())) {
						sk.tallemex.pos.data.db.controller.CommodityMenu.delete(menu);
					}
					
					if (++progress > 999) progress = 0;
				}
				menusData.clear();
				rs.close();
			}
			
			if (commoditiesData.size() > 0) {
				String sql = "SELECT commodity_code FROM user_codes.commodity WHERE pos_id=" + posSetup.getId();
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
					
					if (++progress > 999) progress = 0;
				}
				commoditiesData.clear();
				rs.close();
			}
			
			progressFile.delete();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
        	String pluJournalName = sdf.format(new Date(System.currentTimeMillis()));
        	// The .del suffix marks journal entries of deletions; loadPlu writes .add.
        	File journalFile = new File("plu_journal" + File.separator + pluJournalName + ".del");
        	journalFile.getParentFile().mkdirs();
        	if (!sk.tallemex.utils.File.moveFile(file, journalFile))
        		file.delete();
			
			localConnection.transactionCommit(localStmt);

			for (SynchronizationListener listener : listeners.keySet())
				listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));
		}
		catch (SQLException e)
		{
			synchronizationSqlError(e, localStmt, null);
		}

		setOwnerShip(null);
		
		return state;
	}

	@Override
	protected boolean synchroCustomerFromServer()
	{
		return false;
	}

	@Override
	protected boolean synchroActionPackFromServer()
	{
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
	protected boolean synchroExchangeRateFromServer()
	{
		return false;
	}

	@Override
	protected boolean synchroReferentFromServer()
	{
		return false;
	}

	/**
	 * Returns a statement on localConnection. If creating it fails, the connection is
	 * re-initialised once and creation retried; a second SQLException propagates, and a
	 * ClassNotFoundException from init is logged and leaves the result null.
	 */
	private Statement createLocalStatement() throws SQLException
	{
		Statement localStmt = null;
		try
		{
			localStmt = localConnection.createStatement();
		}
		catch (SQLException e)
		{
			try
			{
				localConnection.init();
				localStmt = localConnection.createStatement();
			}
			catch (ClassNotFoundException e1)
			{
				logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		}
		return localStmt;
	}

	/**
	 * Logs the error, then rolls back and closes each non-null statement, closes both connections
	 * and marks the server disconnected. Errors in each step are caught so the following steps
	 * still run; the logged message is that of the original exception.
	 */
	private void synchronizationSqlError(SQLException e, Statement localStmt, Statement remoteStmt)
	{
		logger.log(Level.SEVERE, e.getMessage(), e);

		if (localStmt != null)
		{
			try
			{
				localConnection.transactionRollback(localStmt);
				localStmt.close();
			}
			catch (SQLException e1)
			{
				logger.log(Level.SEVERE, e.getMessage(), e1);
			}
		}
		if (remoteStmt != null)
		{
			try
			{
				remoteConnection.transactionRollback(remoteStmt);
				System.out.println("Remote transaction rollback ========================================================");
				remoteStmt.close();
				System.out.println("Remote connection close ========================================================");
			}
			catch (SQLException e1)
			{
				logger.log(Level.SEVERE, e.getMessage(), e1);
			}
		}

		try
		{
			localConnection.close();
		}
		catch (Exception e1)
		{
		}

		try
		{
			connectedToServer(false);
			remoteConnection.close();
			System.out.println("Remote connection close ========================================================");
		}
		catch (Exception e1)
		{
		}
	}
	
	@Override
	protected boolean synchroAllParagonToServer()
	{
		return false;
	}
	
	@Override
	protected boolean synchroAllPosStateToServer()
	{
		return false;
	}
	
	/**
	 * Reports that exit can proceed at any time; pending bills do not hold it back.
	 */
	@Override
	public boolean isReadyToExit()
	{
		return true;
	}

	/**
	 * Allows a financial report only when the synchronization.paragon table is empty; the count is
	 * not filtered by terminal.
	 */
	@Override
	public boolean isReadyToFinancialReport()
	{
		long paragonCount = 0;
		try
		{
		    Statement stmt = createLocalStatement();
		    String sql = "SELECT count(*) as pocet FROM synchronization.paragon";
		    ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		    if (rs.next())
		    {
		    	paragonCount += rs.getLong("pocet");
		    }
		    rs.close();
		    stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		logger.log(Level.INFO, "Pocet neprenesenych ucteniek: " + paragonCount);

		if (paragonCount != 0)
		{
			return false;
		}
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
	 * Downloads filename from the current FTP working directory into commandDir, deletes it on the
	 * server and returns the name. It depends on run having left ftpClient connected and in
	 * ftpWorkingDir. An empty string comes back when the name resolves outside commandDir or any
	 * exception occurs, including a null ftpClient.
	 */
	protected String getFile(String filename) {
		try {
		
				File f = new File(commandDir, filename);
				if (!isInsideDirectory(commandDir, f)) {
					return "";
				}
				if (!f.exists()) {
					f.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(f);
				try {
					if (ftpClient.retrieveFile(filename, fos)) {
						fos.flush();
					}
				} finally {
					fos.close();
				}
				ftpClient.deleteFile(filename);
				return filename;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
	 * separator appended to the base keeps a sibling such as '/cmd2/x' from matching base '/cmd';
	 * the base directory itself does not count as inside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Starts a DataExchange run over commandDir and tempDir for the named exchange directory,
	 * passing the listener map along.
	 */
	public void dataExchange(String exchangeDirName) {
		DataExchange dataE = new DataExchange();
		dataE.start(commandDir, tempDir, exchangeDirName, listeners);
	}

	public long getWaitTimeAfterNotSuccesfullTest() {
		return this.waitTimeAfterNotSuccesfullTest;
	}

	public long getWaitTimeAfterSuccesfullTest() {
		return this.waitTimeAfterSuccesfullTest;
	}
}
