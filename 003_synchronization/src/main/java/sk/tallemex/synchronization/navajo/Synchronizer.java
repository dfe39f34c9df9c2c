/*
 * Hooks a file-based exchange into the POS synchronization framework. Settings are read from an
 * XML properties file under configuration and copied into a ConfigBean, and that bean decides
 * where output files go. The synchronizeAll and fireCommodityAmountChanged overrides have empty
 * bodies; the real work is file writing. report and save drop text into the copy, offline and
 * command directories. generParagonPluReport appends one row per sold item to a running
 * navajo_plu_report.txt, and financialClosure writes a dated z01 record and turns that running log
 * into the day's z40 file. config and bean are instance state read by every method, while the
 * localized message bundle is static and reset by each constructor call.
 */
package sk.tallemex.synchronization.navajo;

import controller.CashController;

import general.ERPSingleton;

import helper.Bill;
import helper.Payment;
import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.pos.data.db.holder.PluReportCommodity;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.synchronization.navajo.setup.ConfigBean;
import sk.tallemex.synchronization.navajo.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;

public class Synchronizer extends synchronization.Synchronizer{

	/**
	 * Replaces the static SynchronizationLocalization.messages bundle, so every reader of it sees
	 * the locale of the most recently constructed Synchronizer, clones included.
	 */
	public Synchronizer(Locale locale) {
		super(locale);
		SynchronizationLocalization.messages=ResourceBundle.getBundle("synchronization", locale);
	}
	static Logger logger=Logger.getLogger(Synchronizer.class.toString());

	/**
	 * Keys of navajo_synchro.config. reloadBean and runSetup read them, with defaults where given,
	 * and runSetup writes every one back as text built by string concatenation.
	 */
	public final static String PROPERTY_COMMAND_DIR = "command_directory";
	public final static String PROPERTY_FTP_SERVER = "ftp_server";
	public final static String PROPERTY_FTP_USER = "ftp_user";
	public final static String PROPERTY_FTP_PASSWORD = "ftp_password";
	public final static String PROPERTY_FTP_WORKING_DIR="ftp_working_dir";
	public final static String PROPERTY_TEMP_DIR="temporary_directory";
	public final static String PROPERTY_USE_LOAD_PRICE_LEVEL = "use_load_price_level";
	public final static String PROPERTY_LOAD_PRICE_LEVEL = "load_price_level";
	public final static String PROPERTY_FTP_COPY_REPORT_DIR = "ftp_copy_report_dir";
	public final static String PROPERTY_FTP_OFFLINE_REPORT_DIR = "ftp_offline_report_dir";
	public final static String PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST = "wait_time_after_not_succesfull_test";
	public final static String PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST = "wait_time_after_succesfull_test";
	public final static String PROPERTY_GENER_PARAGON_PLU_REPORT = "gener_paragon_plu_report";
	
	/**
	 * Each of these keys holds one letter, and only the first character is kept (defaults A, B and
	 * C). financialClosure passes the letters to the daily closure to choose which getObrat and
	 * getDph values it writes.
	 */
	public final static String PROPERTY_OBRAT_ZERO="obrat_0";
	public final static String PROPERTY_OBRAT_HIGH="obrat_high";
	public final static String PROPERTY_OBRAT_LOW="obrat_low";

	/**
	 * Starts as a fresh default bean, so a synchronizer whose config file was missing still has
	 * one. reloadBean swaps in a new object rather than editing this one.
	 */
	protected ConfigBean bean=new ConfigBean();

	/**
	 * Factory used when settings should be loaded. If the file cannot be opened or parsed, the
	 * IOException is logged at info level and reloadBean is skipped. The returned instance then
	 * keeps the empty config and the default bean from the field initializer.
	 */
	public static Synchronizer createSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		try {
			s.config.loadFromXML(new FileInputStream("configuration" + File.separator + "navajo_synchro.config"));
			s.reloadBean();
		} catch (IOException e) {
			logger.info("navajo_synchro.config not exist");
		}
		return s;
	}

	/**
	 * Rebuilds bean from config. Keys without a default give null, and the numeric defaults are 0
	 * for the price level and 1000 and 5000 for the two wait times. The field is assigned only
	 * after all setters ran, so it is replaced as a whole.
	 */
	protected void reloadBean() {
		ConfigBean bean=new ConfigBean();
		bean.setCommandDirectory(config.getProperty(PROPERTY_COMMAND_DIR));
		bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR));
		bean.setFtpCopyReportDir(config.getProperty(PROPERTY_FTP_COPY_REPORT_DIR, ""));

		bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		
		// FTP
		bean.setFtpPassword(config.getProperty(PROPERTY_FTP_PASSWORD));
		bean.setFtpServer(config.getProperty(PROPERTY_FTP_SERVER));
		bean.setFtpUser(config.getProperty(PROPERTY_FTP_USER));
		bean.setFtpWorkingDir(config.getProperty(PROPERTY_FTP_WORKING_DIR, ""));
		bean.setFtpOfflineReportDir(config.getProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, ""));
		bean.setGenerParagonPluReport(config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
		bean.setWaitTimeAfterSuccesfullTest(config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, 1000));
		bean.setWaitTimeAfterNotSuccesfullTest(config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, 5000));
		// An empty value makes charAt(0) throw; the exception is swallowed and every letter from
		// the failing one on is left as ConfigBean sets it. Example: an empty obrat_0 leaves all
		// three unset, while an empty obrat_low leaves only that one.
		try{
			bean.setObratZero(config.getProperty(PROPERTY_OBRAT_ZERO, "A").charAt(0));
			bean.setObratHigh(config.getProperty(PROPERTY_OBRAT_HIGH, "B").charAt(0));
			bean.setObratLow(config.getProperty(PROPERTY_OBRAT_LOW, "C").charAt(0));
		}catch (Exception e) {}
		this.bean=bean;
	}

	/**
	 * These bodies, and the similar empty ones below, return at once without touching the listener
	 * or controller.
	 */
	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllReservations(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllBussinessPartners(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllCommodities(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllCommodityAmounts(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	public void synchronizeAllWarehouses(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	
	/**
	 * Returns the raw stored value with no default, so an unset key gives null.
	 */
	@Override
	public String getProperty(String key) {
		return config.getProperty(key);
	}

	/**
	 * Writes config to the same path createSynchronizer reads, replacing the file. The stream is
	 * closed even when storeToXML fails, and the exception still propagates.
	 */
	public void store() throws IOException {
		FileOutputStream fos = new FileOutputStream("configuration" + File.separator + "navajo_synchro.config");
		try {
			config.storeToXML(fos, "");
		} finally {
			fos.close();
		}
	}

	/**
	 * Builds a new instance using the locale of the current static bundle, gives it a clone of
	 * config, and rebuilds its bean from that clone.
	 */
	@Override
	public synchronization.Synchronizer clone() {
		Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
		s.config = (Properties) this.config.clone();
		s.reloadBean();
		return s;
	}

	/**
	 * Always false, so callers that check it first do not reach synchronizeCompany.
	 */
	public boolean canSynchronizeCompany() {
		return false;
	}

	public void synchronizeCompany(PosSetup pos, Company company, QueryStateListener stateListener, QueryController controller) {

	}

	public void synchronizeAllActionPacks(PosSetup pos, QueryStateListener stateListener, QueryController controller) {
	}

	/**
	 * No database connection is kept by this class; callers get null.
	 */
	public JDBCConnection getConnection() {
		return null;
	}
	
	/**
	 * The thread receives the bean object current at this call. reloadBean later assigns a new
	 * object to the field instead of changing this one.
	 */
	public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection,
			PosSetup pos, List<Warehouse> stores, CashController posController) {
		synchronizationThread=new SynchronizationThread(localConnection, bean, pos, stores, posController, this);
	}

	
	public void initConnection() {

	}

	/**
	 * Reports connected unconditionally; initConnection above has no body, so there is no
	 * connection state to check.
	 */
	public boolean isConnected() {
		return true;
	}
	
	/**
	 * Loads the settings the same way as reloadBean, but into a local bean handed to the settings
	 * dialog. Returns true only when the dialog is confirmed and store succeeds, and a cancel
	 * changes nothing. If store fails, config in memory already holds the new values while the
	 * file and bean keep the old ones, and the error is shown to the user.
	 */
	public boolean runSetup() {
		ConfigBean bean=new ConfigBean();
		bean.setCommandDirectory(config.getProperty(PROPERTY_COMMAND_DIR));
		bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR));
		bean.setFtpCopyReportDir(config.getProperty(PROPERTY_FTP_COPY_REPORT_DIR, ""));

		bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		
		// FTP
		bean.setFtpPassword(config.getProperty(PROPERTY_FTP_PASSWORD));
		bean.setFtpServer(config.getProperty(PROPERTY_FTP_SERVER));
		bean.setFtpUser(config.getProperty(PROPERTY_FTP_USER));
		bean.setFtpWorkingDir(config.getProperty(PROPERTY_FTP_WORKING_DIR, ""));
		bean.setFtpOfflineReportDir(config.getProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, ""));
		bean.setGenerParagonPluReport(config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
		bean.setWaitTimeAfterSuccesfullTest(config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, 1000));
		bean.setWaitTimeAfterNotSuccesfullTest(config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, 5000));
		// Same guard as in reloadBean: an empty letter stops the remaining letter settings.
		try{
			bean.setObratZero(config.getProperty(PROPERTY_OBRAT_ZERO, "A").charAt(0));
			bean.setObratHigh(config.getProperty(PROPERTY_OBRAT_HIGH, "B").charAt(0));
			bean.setObratLow(config.getProperty(PROPERTY_OBRAT_LOW, "C").charAt(0));
		}catch (Exception e) {}

		ConfigController c = new ConfigController(bean,null);
		if(c.runDialog()){
			config.setProperty(PROPERTY_COMMAND_DIR, bean.getCommandDirectory());
			config.setProperty(PROPERTY_TEMP_DIR, bean.getTempDirectory());
			config.setProperty(PROPERTY_FTP_COPY_REPORT_DIR, bean.getFtpCopyReportDir());
			
			// Numbers, booleans and chars are turned into strings by concatenation so they can be
			// stored as property text.
			config.setProperty(PROPERTY_LOAD_PRICE_LEVEL, bean.getLoadPriceLevel()+"");
			config.setProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, bean.isUseLoadPriceLevel()+"");
			
			config.setProperty(PROPERTY_FTP_SERVER, bean.getFtpServer());
			config.setProperty(PROPERTY_FTP_USER, bean.getFtpUser());
			config.setProperty(PROPERTY_FTP_PASSWORD, bean.getFtpPassword());
			config.setProperty(PROPERTY_FTP_WORKING_DIR, bean.getFtpWorkingDir());
			config.setProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, bean.getFtpOfflineReportDir());
			config.setProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, bean.isGenerParagonPluReport()+"");
			config.setProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, bean.getWaitTimeAfterSuccesfullTest()+"");
			config.setProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, bean.getWaitTimeAfterNotSuccesfullTest()+"");
			config.setProperty(PROPERTY_OBRAT_ZERO, bean.getObratZero()+"");
			config.setProperty(PROPERTY_OBRAT_HIGH, bean.getObratHigh()+"");
			config.setProperty(PROPERTY_OBRAT_LOW, bean.getObratLow()+"");
	
			// Storing before reloading means the live bean is rebuilt only after the file was
			// written.
			try {
				store();
				reloadBean();
				return true;
			}catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}else return false;
	}
	
    /**
     * Writes one report text up to three times, each in its own try, so a failure in one directory
     * does not stop the others. The copy and offline directories get it when their paths are
     * non-empty, and the command directory only for Z01, Z02, Z40 and Z41. Text is encoded with
     * the platform default charset, unlike save.
     */
    public void report(int posNumber,String report, StringBuilder data, Date date){
    	SimpleDateFormat sdf;
    	String name;
    	File f, f1; 
    	try{// FTP_COPY_REPORT_DIR komplet suhrn na jenu casovu jednotku(na jeden dat) do ftp_copy_report_dir adresara
    		// A null path would throw inside the try and be logged like any other failure.
    		if(!bean.getCopyReportDir().equals("")){
				f = new File(bean.getCopyReportDir());
				if(!f.exists()){
					f.mkdirs();
				}
				// Name pattern is a three-digit POS number, the yyMMdd date, a two-digit counter,
				// then the report type as extension. Example: POS 7, counter 3 and report Z01 give
				// 007_<yyMMdd>_03.Z01, because %3d and %2d pad with spaces that the replace turns
				// into zeros.
				sdf=new SimpleDateFormat("yyMMdd");
				f1 = null;
				if(date==null)name=sdf.format(new Date(System.currentTimeMillis()));
				else name=sdf.format(date);
				// Takes the first counter from 00 to 99 whose file does not exist. If all 100
				// exist, the loop ends on 99 and that file is overwritten.
				for(int i=0;i<100;i++){
					f1 = new File(f, String.format("%1$3d",posNumber).replace(" ", "0")+"_"+name+"_"+String.format("%1$2d",i).replace(" ", "0")+"."+report);
					if(!f1.exists())
						break;
				}
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes());
				}
    		}
    	}catch (Exception e) {
    		logger.log(Level.SEVERE, e.getMessage(), e);
		}
    	try{// FTP_OFFLINE_REPORT_DIR komplet suhrn na jenu casovu jednotku(na jeden dat) do ftp_offline_report_dir adresara
    		// Same naming and counter search as above, done again for this directory, so the two
    		// copies may end with different counters.
    		if(!bean.getOfflineReportDir().equals("")){
				f = new File(bean.getOfflineReportDir());
				if(!f.exists()){
					f.mkdirs();
				}
				sdf=new SimpleDateFormat("yyMMdd");
				f1 = null;
				// A null date means today; otherwise the given date names the file.
				if(date==null)name=sdf.format(new Date(System.currentTimeMillis()));
				else name=sdf.format(date);				for(int i=0;i<100;i++){
					f1 = new File(f, String.format("%1$3d",posNumber).replace(" ", "0")+"_"+name+"_"+String.format("%1$2d",i).replace(" ", "0")+"."+report);
					if(!f1.exists())
						break;
				}
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes());
				}
    		}
    	}catch (Exception e) {
    		logger.log(Level.SEVERE, e.getMessage(), e);
		}
    	try{
    		// Only these four report types reach the command directory. Its file is always named
    		// with the current date, even when a date was passed in.
    		if(
    				report.equals("Z01")||
    				report.equals("Z02")||
    				report.equals("Z40")||
    				report.equals("Z41")
    				){
    		
	    		// A missing directory is created first. If mkdirs fails, the write below throws
	    		// and the failure is logged.
	    		f = new File(bean.getCommandDirectory());
				if(!f.exists()){
					f.mkdirs();
				}				
				sdf=new SimpleDateFormat("yyMMdd");
				f1 = null;

				for(int i=0;i<100;i++){
					f1 = new File(f, String.format("%1$3d",posNumber).replace(" ", "0")+"_"+sdf.format(new Date(System.currentTimeMillis()))+"_"+String.format("%1$2d",i).replace(" ", "0")+"."+report);
					if(!f1.exists())
						break;
				}
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes());
				}
	
    		}
    	}catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
    }
	
    /**
     * Writes data under the exact filename given, replacing any file of that name. It goes to the
     * copy and offline directories when their paths are set, and to the command directory when
     * copyToCommandDir is true. Each target has its own try, and text is encoded as Cp1250.
     */
    public void save(int posNumber, boolean copyToCommandDir, String filename, StringBuilder data) {
    	File f, f1; 
    	
    	try{// kopia do ftp_copy_report_dir adresara
    		if(!bean.getCopyReportDir().equals("")){
				f = new File(bean.getCopyReportDir());
				if(!f.exists()){
					f.mkdirs();
				}
				f1 = null;
				f1 = new File(f, filename);
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes("Cp1250"));
				}
    		}
    	}catch (Exception e) {
    		logger.log(Level.SEVERE, e.getMessage(), e);
		}
    	try{// kopia do ftp_offline_report_dir adresara
    		if(!bean.getOfflineReportDir().equals("")){
				f = new File(bean.getOfflineReportDir());
				if(!f.exists()){
					f.mkdirs();
				}
				f1 = null;
				f1 = new File(f, filename);
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes("Cp1250"));
				}
    		}
    	}catch (Exception e) {
    		logger.log(Level.SEVERE, e.getMessage(), e);
		}
    	try{
    		if(copyToCommandDir){
    		
	    		f = new File(bean.getCommandDirectory());
				if(!f.exists()){
					f.mkdirs();
				}
				f1 = null;
				f1 = new File(f, filename);
				try (FileOutputStream fos = new FileOutputStream(f1)) {
					fos.write(data.toString().getBytes("Cp1250"));
				}
	
    		}
    	}catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
    }

	/**
	 * Builds two texts for one bill. csvData is the per-bill record: a 7001 header, a 91 line per
	 * item and a 7002 line per payment, joined by CRLF. It is saved as a .paragon file only when
	 * the bean enables it, and never to the command directory. csvNavajo holds one line per item
	 * and is appended to navajo_plu_report.txt, which keeps growing until financialClosure moves
	 * it away.
	 */
	public void generParagonPluReport(Bill bill, Map<Integer, ParagonPluReportItem> pluReport) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm");
		// The name is built with the full timestamp pattern before sdf is reused for the date
		// below. Example: POS 7 and bill 42 give 007_<17-digit time>_00042.paragon, since %3s and
		// %5s pad with spaces that become zeros.
		String filename = ( String.format("%1$3s_%2$17s_%3$5s.paragon", ERPSingleton.getPos().getPosNumber() + "",
				sdf.format(bill.getCreationTime()), bill.getBillNumber() + "")).replace(' ', '0');
		StringBuilder csvData = new StringBuilder();
		StringBuilder csvNavajo = new StringBuilder();
		
		sdf = new SimpleDateFormat("yyyyMMdd");
		// vlozim hlavicku
		/*
		 * 7001;sys.time_2;CIS_PAR;CIS_STOLU;CIS_PODUCTU;KOD_ZAKAZNIKA;šDRUH_DOKLADU;CELKOVA_HODNOTA_DOKLADU;
		 */

		csvData.append("7001;");
		csvData.append(sdf.format(bill.getDate()) + ";");
		csvData.append(bill.getBillNumber() + ";");
		csvData.append(bill.getTable() + ";");
		csvData.append(bill.getSubTable() + ";");
		// A customer code is written only for a customer other than the POS default one; otherwise
		// the field stays empty but keeps its separator.
		if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
			csvData.append(bill.getCustomer().getCode() + ";");
		} else {
			csvData.append(";");
		}
		// DL marks a shipment order, and POS marks any other bill.
		if (bill.isShipmentOrder())
			csvData.append("DL;");
		else
			csvData.append("POS;");
		csvData.append(bill.getTotalPrice().toString(2) + ";");

		// vlozim pri klady
		// 0 KOD_ORTIKLU_ZAKAZNIKA
		// 1 CELKOVY POCET
		// 2 CENA
		// 3 ZLAVA NA POLOZKU
		// 4 ZLAVA NA PREDAJ
		// 5 ROZBALENE
		for (Integer key : pluReport.keySet()) {
			ParagonPluReportItem item = pluReport.get(key);

			csvData.append("\r\n");
			csvData.append("91;");
			csvData.append(item.getCommodityCode() + ";");
			csvData.append(item.getAmount() + ";");
			csvData.append(item.getPrice() + ";");
			csvData.append(item.getItemDiscount() + ";");
			csvData.append(item.getSubtotalDiscount() + ";");
			csvData.append("0;");//opening
			csvData.append(item.getWarehouseCode() + ";");
			
			// The date and time columns carry the moment of writing, not the bill's creation time.
			Date date=new Date(System.currentTimeMillis());
			csvNavajo.append(bill.getBillNumber());
			csvNavajo.append(";");//0
			csvNavajo.append(sdfDate.format(date));
			csvNavajo.append(";");//1
			csvNavajo.append(sdfTime.format(date));
			csvNavajo.append(";");//2
			csvNavajo.append(bill.getUser().getUserCode());
			csvNavajo.append(";");//3
			csvNavajo.append(item.getCommodityCode());
			csvNavajo.append(";");//4
			csvNavajo.append(item.getCommodityCode());
			csvNavajo.append(";");//5
			csvNavajo.append(";");//6
			csvNavajo.append(";");//7
			csvNavajo.append(";");//8
			csvNavajo.append(item.getCommodityName());
			csvNavajo.append(";");//9
			// Column 10 holds the partner card, under the same non-default customer rule as the
			// header.
			if (bill.getCustomer() != null && !bill.getCustomer().equals(ERPSingleton.getPos().getCustomer())) {
				csvNavajo.append(bill.getCustomer().getPartnerCard());
			}
			csvNavajo.append(";");//10
			csvNavajo.append(";");//11
			// Column 12 is (price + item discount + subtotal discount) / amount, and a zero amount
			// writes zero instead of dividing. Example: price 9, discounts 1 and 0, and amount 2
			// give 5.
			if(item.getAmount().equals(sk.tallemex.math.Number.ZERO)){
				csvNavajo.append(sk.tallemex.math.Number.ZERO.toString(5));
			}else{
				csvNavajo.append(item.getPrice().add(item.getItemDiscount()).add(item.getSubtotalDiscount()).divide(item.getAmount()).toString(5));
			}
			csvNavajo.append(";");//12
			// Column 13 is price / amount, with the same zero guard.
			if(item.getAmount().equals(sk.tallemex.math.Number.ZERO)){
				csvNavajo.append(sk.tallemex.math.Number.ZERO.toString(5));
			}else{
				csvNavajo.append(item.getPrice().divide(item.getAmount()).toString(5));
			}
			csvNavajo.append(";");//13
			csvNavajo.append(";");//14
			csvNavajo.append(";");//15
			csvNavajo.append(item.getAmount());
			csvNavajo.append(";");//16
			// Column 17 is the same sum, price + item discount + subtotal discount, without
			// dividing.
			csvNavajo.append(item.getPrice().add(item.getItemDiscount()).add(item.getSubtotalDiscount()));
			csvNavajo.append(";");//17
			csvNavajo.append(";");//18
			csvNavajo.append(";");//19
			csvNavajo.append(item.getUnit());
			csvNavajo.append(";");//20
			csvNavajo.append(item.getVat().toString(2));
			csvNavajo.append(";");//21
			csvNavajo.append(";");//22
			csvNavajo.append(";");//23
			csvNavajo.append("\r\n");
			
		}
		
		// In each payment line, 1 marks a payment type that uses user credit and 0 marks any
		// other.
		for (int i = 0; i < bill.getPaymentCount(); i++) {
			Payment payment = bill.getPaymentAt(i);
			csvData.append("\r\n");
			csvData.append("7002;");
			csvData.append(payment.getPaymentType().getCurrency().getCurrencyCode() + ";");
			csvData.append(payment.getPaymentType().getName() + ";");
			if (payment.getPaymentType().isUseUserCredit()) {
				csvData.append("1;");
			} else {
				csvData.append("0;");
			}
			csvData.append(payment.getAmount().toString() + ";");
			csvData.append(payment.getExchangeRate().toString() + ";");
		}
		// The header always makes csvData non-empty, so the text always ends with CRLF.
		if (csvData.length() > 0)
			csvData.append("\r\n");
		// The log is opened in append mode, so each bill adds its lines after those of earlier
		// bills. Any failure here is swallowed, and the .paragon save below still runs.
		try {
			File f = new File(bean.getCommandDirectory());
			if (!f.exists()) {
				f.mkdirs();
			}
			File f1 = null;
			f1 = new File(f, "navajo_plu_report.txt");
			try (FileOutputStream fos = new FileOutputStream(f1, true)) {
				fos.write(csvNavajo.toString().getBytes("Cp1250"));
			}
		} catch (Exception e) {
		}
		if (bean.isGenerParagonPluReport()) {
			save(ERPSingleton.getPos().getPosNumber(), false, filename, csvData);
		}
	}

	/**
	 * Precondition: createSynchronizationThread must have run, since the stored thread is cast to
	 * this package's SynchronizationThread.
	 */
	public void dataExchange(String exchangeDir) {
		((SynchronizationThread)synchronizationThread).dataExchange(exchangeDir);
	}
	
	/**
	 * Stock-change notifications are accepted and ignored; despite the declared SQLException,
	 * these bodies never throw.
	 */
	public void fireCommodityAmountChanged(Long posId, Commodity commodity, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {}
	public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {}
	
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {}
	public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {}

	/**
	 * Appends one 91 line per commodity of every category to the caller's builder. A CRLF goes
	 * before a line only when the builder already has text, so there is no leading blank line, and
	 * a trailing CRLF closes it. The price column is price plus both discounts, opening and
	 * warehouse are fixed to 0, and null commodity codes are skipped.
	 */
	public void generPluReport(StringBuilder csvData, Map<String, PluReportCategory> data) {
		for (String categoryName : data.keySet()) {
			PluReportCategory c = data.get(categoryName);
			for (String commodityCode : c.getCommoditiesKeySet()) {
				if (commodityCode == null) {
					continue;
				}
				PluReportCommodity commodity = c.getCommodity(commodityCode);
				if (csvData.length() > 0) {
					csvData.append("\r\n");
				}
				csvData.append("91;");
				csvData.append(commodity.getCommodityCode() + ";");
				csvData.append(commodity.getAmount() + ";");
				csvData.append(commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount())
						+ ";");
				csvData.append(commodity.getItemDiscount() + ";");
				csvData.append(commodity.getSubtotalDiscount() + ";");
				csvData.append("0;");//opening
				csvData.append("0;");//warehouse
			}
		}
		if (csvData.length() > 0)
			csvData.append("\r\n");
	}

	/**
	 * Same output as generPluReport, read from the holder package's category and commodity types.
	 */
	public void generPluReport1(StringBuilder csvData,
			Map<String, holder.PluReportCategory> data) {
		for (String categoryName : data.keySet()) {
			holder.PluReportCategory c = data.get(categoryName);
			for (String commodityCode : c.getCommoditiesKeySet()) {
				if (commodityCode == null) {
					continue;
				}
				holder.PluReportCommodity commodity = c.getCommodity(commodityCode);
				if (csvData.length() > 0) {
					csvData.append("\r\n");
				}
				csvData.append("91;");
				csvData.append(commodity.getCommodityCode() + ";");
				csvData.append(commodity.getAmount() + ";");
				csvData.append(commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount())
						+ ";");
				csvData.append(commodity.getItemDiscount() + ";");
				csvData.append(commodity.getSubtotalDiscount() + ";");
				csvData.append("0;");//opening
				csvData.append("0;");//warehouse
			}
		}
		if (csvData.length() > 0)
			csvData.append("\r\n");
	}
	/**
	 * Writes the closure record to <pos>_archive_<yyyyMMdd>.z01 in the command directory and
	 * copies it to the matching _automat_ file. Then, if navajo_plu_report.txt exists, it renames
	 * the log to the .z40 archive and copies that to its _automat_ twin. The command directory is
	 * not created here, so a missing one makes the first open fail and the IOException is printed.
	 */
	public void financialClosure(Integer posNumber, DailyClosure dc, String teller) {

		// Keeps the last three characters of the zero-padded number. Example: 7 gives 0007 and
		// then 007, and 1234 gives 0001234 and then 234.
		String posCode="000"+posNumber;
		posCode=posCode.substring(posCode.length()-3, posCode.length());
		FileOutputStream fos=null;
		File f1;
		try {
			byte[] separator=";".getBytes("Cp1250");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yy");
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm");
			
			// Save close.z01
			File f = new File(bean.getCommandDirectory());
			f1 = null;
			f1 = new File(f, posCode + "_archive_" + sdf.format(dc.getDateDU()) + ".z01");
			File f2 = new File(f, posCode + "_automat_" + sdf.format(dc.getDateDU()) + ".z01");
			// Append mode means a second closure with the same closure date adds its record after
			// the first in the same archive file, and the _automat_ copy then holds both.
			fos = new FileOutputStream(f1, true);
			
			fos.write((dc.getCisloDU()+"").getBytes("Cp1250"));//CIS_DU
			fos.write(separator);
			fos.write(sdfDate.format(dc.getDateDU()).getBytes("Cp1250"));//DAT_DU
			fos.write(separator);
			fos.write((dc.getPocetDokladov()+"").getBytes("Cp1250"));//POC_DEN_DOK
			fos.write(separator);
			fos.write(sdfDate.format(dc.getDateCreationDU()).getBytes("Cp1250"));//DAT_IZ_UZN
			fos.write(separator);
			fos.write(sdfTime.format(dc.getDateCreationDU()).getBytes("Cp1250"));//CAS_IZ_UZN
			fos.write(separator);
			fos.write(teller.getBytes("Cp1250"));//KOD_PRAC_NAV
			fos.write(separator);
			fos.write((posNumber+"").getBytes("Cp1250"));//CIS_PARAG
			fos.write(separator);
			fos.write(dc.getDic().getBytes("Cp1250"));//DIC_IC_DPH
			fos.write(separator);
			fos.write(dc.getDkp().getBytes("Cp1250"));//DKP
			fos.write(separator);
			// Commas are turned into dots so the decimal separator is always a dot. The configured
			// letters pick which getObrat and getDph values land in the A, B, C, high and low
			// columns.
			fos.write(dc.getObrat(bean.getObratZero()).toString().replace(',', '.').getBytes("Cp1250"));//OBRAT_A
			fos.write(separator);
			fos.write(dc.getObrat(bean.getObratHigh()).toString().replace(',', '.').getBytes("Cp1250"));//OBRAT_B
			fos.write(separator);
			fos.write(dc.getObrat(bean.getObratLow()).toString().replace(',', '.').getBytes("Cp1250"));//OBRAT_C
			fos.write(separator);
			fos.write(dc.getDph(bean.getObratHigh()).toString().replace(',', '.').getBytes("Cp1250"));//VYS_DPH
			fos.write(separator);
			fos.write(dc.getDph(bean.getObratLow()).toString().replace(',', '.').getBytes("Cp1250"));//NIZ_DPH
			fos.write(separator);
			fos.write((dc.getPocetNeplatnychDokladov()+"").getBytes("Cp1250"));//POC_KT_DOK
			fos.write(separator);
			fos.write((dc.getStornoPocet()+"").getBytes("Cp1250"));//STOR_POC
			fos.write(separator);
			fos.write((dc.getVratenePolozkyPocet()+"").getBytes("Cp1250"));//VRATKY_POC
			fos.write(separator);
			fos.write((dc.getPocetZapornychDokladov()+"").getBytes("Cp1250"));//POC_STOR_KT_DOK
			fos.write(separator);
			fos.write((dc.getPocetVklad()+"").getBytes("Cp1250"));//VKL_POC
			fos.write(separator);
			fos.write((dc.getPocetVyber()+"").getBytes("Cp1250"));//VYP_POC
			fos.write(separator);
			fos.write((dc.getPocetPlatidlo1()+"").getBytes("Cp1250"));//POC_PAR_FP
			fos.write(separator);
			fos.write((dc.getPocetPlatidlo16()+"").getBytes("Cp1250"));//POC_PAR_BD   
			fos.write(separator);
			fos.write((dc.getPocetPlatidlo2()+"").getBytes("Cp1250"));//POC_FAK_FP
			fos.write(separator);
			// Bare separators leave columns empty. Their count fixes the column positions, so
			// adding or removing one shifts every later field.
			fos.write(separator);//POC_FAK_BD   
			fos.write(separator);//SUMA_LOK_BD   
			fos.write(separator);//SUMA_LOK_BD   
			fos.write(separator);//SUMA_MIMO_BD   
			fos.write(separator);//SUMA_MIMO_C   
			fos.write(separator);
			fos.write((dc.getUhradyPohladavok().toString().replace(',', '.')+"").getBytes("Cp1250"));//SUMA_EET_BD
			fos.write(separator);
			fos.write(separator);//SUMA_EET_C
			fos.write(separator);//POC_KUR_BD   
			fos.write(separator);//POC_KUR_FP   
			fos.write(separator);//POC_MKLIST_BD 
			fos.write(separator);//POC_MKLIST_FP 
			fos.write((dc.getZaokruhlenie().toString().replace(',', '.')+"").getBytes("Cp1250"));//SUM_ZAOK
			fos.write(separator);
			fos.write((dc.getVklad().toString().replace(',', '.')+"").getBytes("Cp1250"));//SUMA_VKL
			fos.write(separator);
			fos.write((dc.getVyber().toString().replace(',', '.')+"").getBytes("Cp1250"));//SUMA_VYP
			fos.write(separator);
			// The card column is the sum of platidlo 2 and 3, and the cash column is platidlo 1.
			fos.write((dc.getPlatidlo2().add(dc.getPlatidlo3()).toString().replace(',', '.')+"").getBytes("Cp1250"));//SUMA_LOKMENA_KARTA
			fos.write(separator);
			fos.write((dc.getPlatidlo1().toString().replace(',', '.')+"").getBytes("Cp1250"));//SUMA_LOKMENA_HOTOVOST
			fos.write(separator);
			fos.write(separator);//SUMA_CUDZIA_MENA_KARTA
			fos.write(separator);//SUMA_CUDZIA_MENA_HOTOVST
			fos.write(separator);
			// Closing before the copy ensures all bytes are written to the file that copyfile
			// reads. The finally block closes the stream again, which FileOutputStream allows.
			fos.close();
			
			// Copy to the "_automat_" file
			sk.tallemex.utils.File.copyfile(f1, f2);
			
			// Generate close.z40
			f2 = new File(f, "navajo_plu_report.txt");
			f1 = new File(f, posCode + "_archive_" + sdf.format(dc.getDateDU()) + ".z40");
			File f3 = new File(f, posCode + "_automat_" + sdf.format(dc.getDateDU()) + ".z40");
			
			if (f2.exists()) {
				// The rename empties the running PLU log, so the next bill starts a fresh
				// navajo_plu_report.txt. A failed rename is printed, the copy below is skipped
				// and the rows stay in the log.
				if (!f2.renameTo(f1)) {
					System.out.println("Nepodarilo sa premenovat subor: ");
					System.out.println(f2.getAbsolutePath()+"->"+f1.getAbsolutePath());
				} else {
					// Copy to the "_automat_" file
					sk.tallemex.utils.File.copyfile(f1, f3);
				}
			}
		} catch (IOException e) {
			// Only IOException is handled here; any other exception reaches the caller after the
			// finally block closes the stream.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
  
}
