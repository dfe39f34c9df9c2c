/*
 * Adapts the csv synchronizer base for the euba SOAP settings. The settings live in a Properties
 * object kept in an XML file and are mirrored into a ConfigBean. createSynchronizer loads the file
 * and builds the bean, runSetup edits a fresh bean in a dialog and writes it back, and clone makes
 * a new instance from the same config. The bean is handed to the SynchronizationThread. report()
 * writes each report as a numbered file into the bean's report folder.
 */
package sk.tallemex.synchronization.soap.euba;

import controller.CashController;

import helper.PosSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.SynchronizationLocalization;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;
import sk.tallemex.synchronization.soap.euba.setup.ConfigBean;
import sk.tallemex.synchronization.soap.euba.setup.ConfigController;

/**
 * The synchronizer of the SOAP web services. Once a day its thread loads the PLU list from the
 * server, and it sends the Z40 reports that report() writes into the report folder. The report
 * lines are the csv ones, so the rest is taken from the csv synchronizer. Its settings are kept
 * in configuration/soap_euba_synchro.config.
 */
public class Synchronizer extends synchronization.csv.Synchronizer {

    /**
     * Class.toString() prefixes "class ", so the logger name is "class
     * sk.tallemex.synchronization.soap.euba.Synchronizer".
     */
    static Logger logger = Logger.getLogger(Synchronizer.class.toString());

    /**
     * Keys in the config file; loadBean and runSetup must use the same ones.
     */
    public static final String PROPERTY_HTTP_USERNAME = "http_username";
    public static final String PROPERTY_HTTP_PASSWORD = "http_password";
    public static final String PROPERTY_RECEIVER_ID = "receiver_id";
    public static final String PROPERTY_SENDER_ID = "sender_id";
    public static final String PROPERTY_REPORT_DIR = "report_dir";
    public static final String PROPERTY_TIME_TO_DOWNLOAD_PLU = "time_to_download_plu";

    public Synchronizer(Locale locale) {
        super(locale);
    }

    public static synchronization.csv.Synchronizer createSynchronizer(Locale locale, CashController posController) {
        Synchronizer s = new Synchronizer(locale);
        try {
            // A missing or unreadable file is only logged, and the defaults from loadBean apply.
            s.config.loadFromXML(new FileInputStream("configuration" + File.separator + "soap_euba_synchro.config"));
        } catch (IOException e) {
            logger.info("soap_euba_synchro.config not exist");
        }
        // The bean has to be built before createSynchronizationThread or report() read it.
        s.reloadBean();
        return s;
    }

    /**
     * Fills the bean given from config; the PLU download defaults to 06:00.
     */
    private void loadBean(ConfigBean bean) {
        // Absent keys become empty strings, except the download time.
        bean.setHttpUsername(config.getProperty(PROPERTY_HTTP_USERNAME, ""));
        bean.setHttpPassword(config.getProperty(PROPERTY_HTTP_PASSWORD, ""));
        bean.setReceiverId(config.getProperty(PROPERTY_RECEIVER_ID, ""));
        bean.setSenderId(config.getProperty(PROPERTY_SENDER_ID, ""));
        bean.setReportDir(config.getProperty(PROPERTY_REPORT_DIR, ""));
        bean.setTimeToDownloadPLU(config.getProperty(PROPERTY_TIME_TO_DOWNLOAD_PLU, "06:00"));
        // The offline and copy report folders are not kept in config and are always set blank.
        bean.setOfflineReportDir("");
        bean.setCopyReportDir("");
    }

    @Override
    protected void reloadBean() {
        ConfigBean bean = new ConfigBean();
        loadBean(bean);
        // this.bean is replaced only once the new bean is fully loaded.
        this.bean = bean;
    }

    @Override
    public void store() throws IOException {
        // Writes the whole config, replacing the file; try-with-resources closes the stream even
        // on error.
        try (FileOutputStream out = new FileOutputStream("configuration" + File.separator + "soap_euba_synchro.config")) {
            config.storeToXML(out, "");
        }
    }

    @Override
    public synchronization.Synchronizer clone() {
        Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
        // The new instance gets its own config object, cast back to the project's Properties type.
        s.config = (Properties) this.config.clone();
        s.reloadBean();
        return s;
    }

    @Override
    public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection, PosSetup pos, List<Warehouse> stores, CashController posController) {
        // The thread receives the bean current at this call; a later reloadBean does not change
        // the bean the thread already holds.
        synchronizationThread = new SynchronizationThread(localConnection, (ConfigBean) bean, pos, stores, posController, this);
    }

    @Override
    public boolean runSetup() {
        // The dialog edits a fresh bean, so cancelling leaves config and this.bean untouched.
        ConfigBean bean = new ConfigBean();
        loadBean(bean);
        ConfigController cc = new ConfigController(bean, null);
        if (cc.runDialog()) {
            // The six properties are written only after OK.
            config.setProperty(PROPERTY_HTTP_USERNAME, bean.getHttpUsername());
            config.setProperty(PROPERTY_HTTP_PASSWORD, bean.getHttpPassword());
            config.setProperty(PROPERTY_RECEIVER_ID, bean.getReceiverId());
            config.setProperty(PROPERTY_SENDER_ID, bean.getSenderId());
            config.setProperty(PROPERTY_REPORT_DIR, bean.getReportDir());
            config.setProperty(PROPERTY_TIME_TO_DOWNLOAD_PLU, bean.getTimeToDownloadPLU());
            try {
                // If store fails, config already holds the new values in memory, but the bean
                // keeps the old ones until the next reload.
                store();
                reloadBean();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Writes the report as NNN_yyMMdd_NN.<report> into the report folder, where the thread picks
     * up the Z40 ones.
     */
    @Override
    public void report(int posNumber, String report, StringBuilder data, Date date) {
        try {
            File f = new File(((ConfigBean) bean).getReportDir());
            if (!f.exists()) f.mkdirs();
            // A null date means today.
            String name = new SimpleDateFormat("yyMMdd").format(date == null ? new Date(System.currentTimeMillis()) : date);
            File f1 = null;
            for (int i = 0; i < 100; i++) {
                // "%1$3d" pads to width 3 with spaces, which are then replaced by zeros. Pos 7,
                // try 3 and report Z40 give 007_<yyMMdd>_03.Z40.
                f1 = new File(f, String.format("%1$3d", posNumber).replace(" ", "0") + "_" + name + "_" + String.format("%1$2d", i).replace(" ", "0") + "." + report);
                // Stops at the first name among 00 to 99 that does not exist yet.
                if (!f1.exists()) break;
            }
            try (FileOutputStream fos = new FileOutputStream(f1)) {
                // getBytes() encodes with the platform's default charset.
                fos.write(data.toString().getBytes());
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * There is no command folder to exchange.
     */
    @Override
    public void dataExchange(String exchangeDir) {
    }
}
