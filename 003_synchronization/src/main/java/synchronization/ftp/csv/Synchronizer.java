/*
 * Configures the FTP variant of the csv synchronizer. Properties are read from
 * configuration/ftp_csv_synchro.config, reloadBean turns them into a ConfigBean, and
 * createSynchronizationThread hands that bean to each new SynchronizationThread. runSetup fills a
 * bean from the same properties, shows a dialog, writes the edited values back and stores the
 * file, and only then rebuilds the bean. The synchronizeAll* and synchronizeCompany overrides add
 * nothing and pass straight to the base class.
 */
package synchronization.ftp.csv;

import controller.CashController;

import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.MsgUtils;

import synchronization.ftp.csv.setup.ConfigBean;
import synchronization.ftp.csv.setup.ConfigController;

public class Synchronizer extends synchronization.csv.Synchronizer {
	
	protected static Logger logger = Logger.getLogger(Synchronizer.class.toString());
	
	 /**
	  * These keys name entries in the config file. reloadBean and runSetup both read them and
	  * runSetup writes them, so renaming a key leaves values that were saved earlier unread.
	  */
	 public final static String PROPERTY_COMMAND_DIR = "command_directory";
	 public final static String PROPERTY_FTP_SERVER = "ftp_server";
	 public final static String PROPERTY_FTP_USER = "ftp_user";
	 public final static String PROPERTY_FTP_PASSWORD = "ftp_password";
	 public final static String PROPERTY_FTP_WORKING_DIR = "ftp_working_dir";
	 public final static String PROPERTY_TEMP_DIR = "temporary_directory";
	 public final static String PROPERTY_USE_LOAD_PRICE_LEVEL = "use_load_price_level";
	 public final static String PROPERTY_LOAD_PRICE_LEVEL = "load_price_level";
	 public final static String PROPERTY_FTP_COPY_REPORT_DIR = "ftp_copy_report_dir";
	 public final static String PROPERTY_FTP_OFFLINE_REPORT_DIR = "ftp_offline_report_dir";
	 public final static String PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST = "wait_time_after_not_succesfull_test";
	 public final static String PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST = "wait_time_after_succesfull_test";
	 
	public Synchronizer(Locale locale) {
		super(locale);
	}
	
	/**
	 * A missing or unreadable config file is only logged. reloadBean is then skipped, so bean
	 * keeps whatever the base class gave it, and the cast in createSynchronizationThread depends
	 * on that value.
	 */
	public static Synchronizer createFtpCsvSynchronizer(Locale locale, CashController posController) {
		Synchronizer s = new Synchronizer(locale);
		try {
			s.config.loadFromXML(new FileInputStream("configuration" + File.separator +  "ftp_csv_synchro.config"));
			s.reloadBean();
		} catch (IOException e) {
			logger.info("csv.xml not exist");
		}
		
		return s;
	}
	
	@Override
	protected void reloadBean() {
		// Unset entries fall back to defaults: "" for the three remote directories, 0 for the
		// price level, false for both flags, and 1000 and 5000 ms for the waits. The command, temp
		// and FTP login entries have no default here.
		ConfigBean bean = new ConfigBean();
		bean.setCommandDirectory(this.config.getProperty(PROPERTY_COMMAND_DIR));
		bean.setTempDirectory(this.config.getProperty(PROPERTY_TEMP_DIR));
		bean.setFtpCopyReportDir(this.config.getProperty(PROPERTY_FTP_COPY_REPORT_DIR, ""));
		bean.setLoadPriceLevel(this.config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setUseLoadPriceLevel(this.config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		bean.setFtpPassword(this.config.getProperty(PROPERTY_FTP_PASSWORD));
		bean.setFtpServer(this.config.getProperty(PROPERTY_FTP_SERVER));
		bean.setFtpUser(this.config.getProperty(PROPERTY_FTP_USER));
		bean.setFtpWorkingDir(this.config.getProperty(PROPERTY_FTP_WORKING_DIR, ""));
		bean.setFtpOfflineReportDir(this.config.getProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, ""));
		
		bean.setGenerParagonPluReport(this.config.getBooleanProperty("gener_paragon_plu_report", false));
		bean.setWaitTimeAfterSuccesfullTest(this.config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, 1000));
		bean.setWaitTimeAfterNotSuccesfullTest(this.config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, 5000));
		// A thread reads the bean only in its constructor, so a thread that is already running
		// keeps the values it had.
		this.bean = bean;
	}

	/**
	 * This override and the other synchronizeAll* overrides delegate unchanged. Behaviour can be
	 * added here without touching the base class.
	 */
	@Override
	public void synchronizeAllDealers(PosSetup pos, QueryStateListener stateListener,
			QueryController controller) {
		 super.synchronizeAllDealers(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllBookings(PosSetup pos, QueryStateListener stateListener,
			QueryController controller) {
		 super.synchronizeAllBookings(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllReservations(PosSetup pos,
			QueryStateListener stateListener, QueryController controller) {
		 super.synchronizeAllReservations(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllUsers(PosSetup pos, QueryStateListener stateListener,
			QueryController controller) {
		 super.synchronizeAllUsers(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllBussinessPartners(PosSetup pos,
			QueryStateListener stateListener, QueryController controller) {
		 super.synchronizeAllBussinessPartners(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllCurrencies(PosSetup pos, QueryStateListener stateListener,
			QueryController controller) {
		 super.synchronizeAllCurrencies(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllCommodities(PosSetup pos,
			QueryStateListener stateListener, QueryController controller) {
		 super.synchronizeAllCommodities(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllCommodityAmounts(PosSetup pos,
			QueryStateListener stateListener, QueryController controller) {
		 super.synchronizeAllCommodityAmounts(pos, stateListener, controller);
	}

	@Override
	public void synchronizeAllWarehouses(PosSetup pos,
			QueryStateListener stateListener, QueryController controller) {
		 super.synchronizeAllWarehouses(pos, stateListener, controller);
	}

	@Override
	public void store() throws IOException {
		// Writes the whole config back to the same file createFtpCsvSynchronizer reads.
		FileOutputStream out = new FileOutputStream(new File("configuration" + File.separator + "ftp_csv_synchro.config"));
		// The stream is closed in finally even if storeToXML throws. The header comment written to
		// the file is empty.
		try {
			config.storeToXML(out, "");
		} finally {
			out.close();
		}

	}

	@Override
	public void synchronizeCompany(PosSetup pos, Company company,
			QueryStateListener stateListener, QueryController controller) {
		super.synchronizeCompany(pos, company, stateListener, controller);
	}

	@Override
	public void synchronizeAllActionPacks(PosSetup pos,
			QueryStateListener stateListener,
			QueryController controller) {

		super.synchronizeAllActionPacks(pos, stateListener, controller);
	}
	
	   @Override
	   public void createSynchronizationThread(JDBCConnection localConnection,
			JDBCConnection remoteConnection, PosSetup pos, List<Warehouse> stores,
			CashController posController) {
	               
	        // The cast needs this.bean to be a ConfigBean, which reloadBean sets. remoteConnection
	        // is not passed on, so the thread reaches the server only through FTP.
	        ConfigBean bean = (ConfigBean) this.bean;
	        this.synchronizationThread = new SynchronizationThread(localConnection, bean, pos, stores, posController, this);
	    }

	@Override
	public boolean runSetup() {
		// nacita nastavenia synchronizera
		ConfigBean bean = new ConfigBean();
		// These reads repeat reloadBean field for field and must be kept in step with it, or the
		// dialog would show values that differ from the ones the thread uses.
		bean.setCommandDirectory(this.config.getProperty(PROPERTY_COMMAND_DIR));
		bean.setTempDirectory(this.config.getProperty(PROPERTY_TEMP_DIR));
		bean.setFtpCopyReportDir(this.config.getProperty(PROPERTY_FTP_COPY_REPORT_DIR, ""));
		bean.setLoadPriceLevel(this.config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
		bean.setUseLoadPriceLevel(this.config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
		bean.setFtpPassword(this.config.getProperty(PROPERTY_FTP_PASSWORD));
		bean.setFtpServer(this.config.getProperty(PROPERTY_FTP_SERVER));
		
		bean.setFtpUser(this.config.getProperty(PROPERTY_FTP_USER));
		bean.setFtpWorkingDir(this.config.getProperty(PROPERTY_FTP_WORKING_DIR, ""));
		bean.setFtpOfflineReportDir(this.config.getProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, ""));
		
		bean.setGenerParagonPluReport(this.config.getBooleanProperty("gener_paragon_plu_report", false));
		bean.setWaitTimeAfterSuccesfullTest(this.config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, 1000));
		bean.setWaitTimeAfterNotSuccesfullTest(this.config.getLongProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, 5000));
		
		// vytvori dialog a zobrazi ho
		ConfigController cc = new ConfigController(bean, null);
		// The properties change only when runDialog returns true.
		if(cc.runDialog()){
			// zapise zvolene hodnoty do properties
			config.setProperty(PROPERTY_COMMAND_DIR, bean.getCommandDirectory());
			config.setProperty(PROPERTY_TEMP_DIR, bean.getTempDirectory());
			config.setProperty(PROPERTY_FTP_COPY_REPORT_DIR, bean.getFtpCopyReportDir());
			// Numbers and booleans are stored as strings through + "", e.g. price level 2 becomes
			// "2" and true becomes "true". getIntProperty, getBooleanProperty and getLongProperty
			// read them back.
			config.setProperty(PROPERTY_LOAD_PRICE_LEVEL, bean.getLoadPriceLevel() + "");
			config.setProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, bean.isUseLoadPriceLevel() + "");
			config.setProperty(PROPERTY_FTP_SERVER, bean.getFtpServer());
			
			config.setProperty(PROPERTY_FTP_USER, bean.getFtpUser());
			config.setProperty(PROPERTY_FTP_PASSWORD, bean.getFtpPassword());
			config.setProperty(PROPERTY_FTP_WORKING_DIR, bean.getFtpWorkingDir());
			config.setProperty(PROPERTY_FTP_OFFLINE_REPORT_DIR, bean.getFtpOfflineReportDir());
			
			config.setProperty("gener_paragon_plu_report", bean.isGenerParagonPluReport() + "");
			config.setProperty(PROPERTY_WAIT_TIMEOUT_AFTER_SUCCESFULL_TEST, bean.getWaitTimeAfterSuccesfullTest() + "");
			config.setProperty(PROPERTY_WAIT_TIMEOUT_AFTER_NOT_SUCCESFULL_TEST, bean.getWaitTimeAfterNotSuccesfullTest() + "");
			// If store throws, reloadBean is skipped and the error is shown. The edited values are
			// still in config in memory, so a later store would write them.
			try {
				// zapise zmeny
				store();
				// nahodi novy bean a obnovi synchronizer
				reloadBean();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtils.error(e.getMessage());
				return false;
			}
		}
		// When the dialog is cancelled, config, the file and the bean are left unchanged.
		return false;
		
	}
	 /**
	  * Factory typed as the csv base class. It delegates to createFtpCsvSynchronizer.
	  */
	 public static synchronization.csv.Synchronizer createSynchronizer(Locale locale, CashController posController) {
		 return createFtpCsvSynchronizer(locale, posController);
	     }
}
