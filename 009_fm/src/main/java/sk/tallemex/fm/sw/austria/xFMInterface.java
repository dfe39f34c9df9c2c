/*
 * Austrian variant of the fiscal-module interface: it builds the Hibernate-backed fiscal record
 * and payment types on first start, then reads them back from the database, and it loads, edits
 * and saves port settings in an XML properties file. The base class calls the overridden getters
 * to find the database file, Hibernate config and settings file. loadSetup fills the setup
 * properties that runSetup later reads and writes back.
 */
package sk.tallemex.fm.sw.austria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import sk.tallemex.fm.sw.dao.Fm;
import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.hibernate.HibernateUtil;
import sk.tallemex.fm.sw.setup.ConfigBean;
import sk.tallemex.fm.sw.setup.ConfigController;
import sk.tallemex.utils.MsgUtils;

public class xFMInterface extends sk.tallemex.fm.sw.sk.FMInterface {

    /**
     * Checked as a relative path in constructFM; when no such file exists, a new database is
     * seeded.
     */
    private static final String DB_FILE_NAME = "db_fm_austria";
    // init conf file
    private static final String DB_CONFIG_NAME = "/sk/tallemex/fm/sw/hibernate/configuration/fm_sw_austria_hibernate_cfg.xml";
    private static final String CONFIGURATION_FILE_NAME = "fm_sw_austria.config";

    @Override
    protected void constructFM() {
        // Any session from an earlier configuration is shut down before this class initializes or
        // opens its own.
        HibernateUtil.shutdown();
        File db = new File(getDatabaseFileName());
        // Only on first start: seeds tax rates A=20 and C=0 (B, D and E empty) and five payment
        // types with ids 1, 2, 3, 4 and 16, of which only 4 and 16 allow overpayment; every type
        // uses 0.01 as its smallest coin.
        if (!db.exists()) {
            HibernateUtil.init(getDbConfigName());
            ConfigBean bean = new ConfigBean();
            bean.setVatA("20");
            bean.setVatB("");
            bean.setVatC("0");
            bean.setVatD("");
            bean.setVatE("");
            Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
            PaymentType pt = new PaymentType();
            pt.setId(1L);
            pt.setOverPay(false);
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Karta");
            payments.put(1L, pt);
            pt = new PaymentType();
            pt.setId(2L);
            pt.setOverPay(false);
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Šek");
            payments.put(2L, pt);
            pt = new PaymentType();
            pt.setId(3L);
            pt.setOverPay(false);
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Stravný lístok");
            payments.put(3L, pt);
            pt = new PaymentType();
            pt.setId(4L);
            pt.setOverPay(true);
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Cudzia mena");
            payments.put(4L, pt);
            pt = new PaymentType();
            pt.setId(16L);
            pt.setOverPay(true);
            pt.setSmallestCoin(new BigDecimal("0.01"));
            pt.setName("Hotovosť");
            payments.put(16L, pt);
            reinitFm(false, bean, payments);
            // The seeding session is shut down so both branches reach the open below in the same
            // way.
            HibernateUtil.shutdown();
        }
        HibernateUtil.open(getDbConfigName());
        // Loads the latest fiscal record and fills the inherited payment map, which runSetup hands
        // to the dialog.
        fm = Fm.getLastItem();
        PaymentType.getItems(fmPayments);
    }

    @Override
    public boolean runSetup() {
        ConfigController cc = new ConfigController(this, fm, fmPayments, null);
        String comPort = setup.getProperty("CommunicationPort", "COM1");
        // Drops the first three characters of the stored name, so COM3 yields 3; a name with a
        // non-numeric tail throws NumberFormatException.
        cc.setCommunicationPort(Integer.parseInt(comPort.substring(3)));
        cc.setBaudRate(setup.getIntProperty("BaudRate", 9600));
        cc.setPrinterEmulation(setup.getBooleanProperty("PrinterEmulation", false));
        cc.setOnlyEmulation(false);
        // Settings are written to configuration/fm_sw_austria.config only when the dialog is
        // confirmed, and true is returned only if that write succeeds.
        if (cc.runDialog()) {
            setup.setProperty("CommunicationPort", "COM" + cc.getCommunicationPort());
            setup.setProperty("BaudRate", cc.getBaudRate() + "");
            setup.setProperty("PrinterEmulation", cc.isPrinterEmulation() + "");
            try {
                FileOutputStream out = new FileOutputStream("configuration" + File.separator + getConfigurationFileName());
                try {
                    setup.storeToXML(out, "");
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public String description() {
        return "SW FM AUSTRIA";
    }

    @Override
    public void loadSetup() {
        // Defaults are set first, so they stand for any key absent from the file, or for all keys
        // when the file is missing or unreadable, because that error is ignored.
        setup.setProperty("CommunicationPort", "COM1");
        setup.setProperty("BaudRate", "9600");
        setup.setProperty("PrinterEmulation", "false");
        try {
            setup.loadFromXML(new FileInputStream("configuration" + File.separator + getConfigurationFileName()));
        } catch (Exception e) {
        }
    }

    @Override
    protected String getDbConfigName() {
        return DB_CONFIG_NAME;
    }

    @Override
    protected String getConfigurationFileName() {
        return CONFIGURATION_FILE_NAME;
    }

    @Override
    protected String getDatabaseFileName() {
        return DB_FILE_NAME;
    }

}
