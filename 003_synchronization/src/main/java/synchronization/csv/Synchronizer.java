/*
 * Connects the point of sale to a directory of CSV files: settings are read from the XML
 * properties file configuration/csv_synchro.config and copied into a ConfigBean. Each
 * synchronizeAll method hands the bean's command directory and the shared ERPSingleton JDBC
 * connection to the matching importdata class. report and save write text into the copy, offline
 * and command directories. generParagonPluReport turns one bill into a semicolon-separated file
 * through save. The bean is a snapshot, so code that changes config must call reloadBean before
 * the new values reach the import and output methods.
 */
package synchronization.csv;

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
import sk.tallemex.pos.data.dao.Company;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.pos.data.db.holder.PluReportCommodity;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.Properties;

import synchronization.DailyClosure;
import synchronization.csv.importdata.ActionPack;
import synchronization.csv.importdata.Booking;
import synchronization.csv.importdata.BussinessPartner;
import synchronization.csv.importdata.Commodity;
import synchronization.csv.importdata.CommodityAmount;
import synchronization.csv.importdata.Currency;
import synchronization.csv.importdata.Dealer;
import synchronization.csv.importdata.Reservation;
import synchronization.csv.importdata.User;
import synchronization.csv.importdata.Warehouse;
import synchronization.csv.setup.ConfigBean;
import synchronization.csv.setup.ConfigController;

public class Synchronizer extends synchronization.Synchronizer{

    /**
     * The constructor sets the static SynchronizationLocalization.messages bundle, so the most
     * recently built instance decides the locale for all of them; clone reads its locale back from
     * that bundle.
     */
    public Synchronizer(Locale locale) {
        super(locale);
        SynchronizationLocalization.messages = ResourceBundle.getBundle("synchronization", locale);
    }

    /**
     * Class.toString() yields "class synchronization.csv.Synchronizer", so that whole text is the
     * logger name.
     */
    static Logger logger = Logger.getLogger(Synchronizer.class.toString());

    
    /**
     * Keys in csv_synchro.config; reloadBean and runSetup read them with the same defaults, and
     * runSetup writes them back as strings.
     */
    public static final String PROPERTY_COMMAND_DIR = "command_directory";
    public static final String PROPERTY_TEMP_DIR = "temporary_directory";
    public static final String PROPERTY_LOAD_PRICE_LEVEL = "load_price_level";
    public static final String PROPERTY_USE_LOAD_PRICE_LEVEL = "use_load_price_level";
    public static final String PROPERTY_OFFLINE_REPORT_DIR = "offline_report_dir";
    public static final String PROPERTY_COPY_REPORT_DIR = "copy_report_dir";
    public static final String PROPERTY_GENER_PARAGON_PLU_REPORT = "gener_paragon_plu_report";
    public static final String PROPERTY_LOAD_USER_CREDIT = "load_user_credit";

    /**
     * Rebuilt as a new object by reloadBean; anything that kept the old reference, such as the
     * synchronization thread, goes on seeing the old values.
     */
    protected ConfigBean bean;

    /**
     * A missing or unreadable config file is only logged, and reloadBean still runs, so the keys
     * that have defaults get them and the command and temporary directories come from whatever
     * config holds.
     */
    public static Synchronizer createSynchronizer(Locale locale,CashController posController)
    {
        Synchronizer s = new Synchronizer(locale);
        try {
            s.config.loadFromXML(new FileInputStream("configuration"+File.separator+"csv_synchro.config"));
        } catch(IOException e)
        {
            logger.info("csv.xml not exist");
        }

        s.reloadBean();
        return s;
    }
    
    /**
     * Defaults: price level off and 0, copy and offline report directories "" (which report and
     * save treat as switched off), paragon report off, user credit loading on; the command and
     * temporary directories have no default.
     */
    protected void reloadBean()
    {
        bean = new ConfigBean();
        bean.setCommandDirectory( config.getProperty(PROPERTY_COMMAND_DIR));
        bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR));
        bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
        bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
        bean.setOfflineReportDir(config.getProperty(PROPERTY_OFFLINE_REPORT_DIR,""));
        bean.setCopyReportDir(config.getProperty(PROPERTY_COPY_REPORT_DIR,""));
        bean.setGenerParagonPluReport(config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
        bean.setLoadUserCredit(config.getBooleanProperty(PROPERTY_LOAD_USER_CREDIT, true));
    }
    
    /**
     * Synchronizuj predajcov z adresara prikazov
     * @param setup
     * @param stateListener
     * @param queryController
     */
    public void synchronizeAllDealers(PosSetup setup,QueryStateListener stateListener,QueryController queryController) {
        // Dealers, like every import below, are read from the command directory held in the bean,
        // so a new directory in config is used only after reloadBean.
        Dealer.synchronizeAll(  bean.getCommandDirectory(),
                                ERPSingleton.getJdbcDatabase().getConnection(),
                                setup,stateListener,queryController);
    }

    public void synchronizeAllBookings(PosSetup setup,QueryStateListener stateListener,QueryController queryController) {
        Booking.synchronizeAll( bean.getCommandDirectory(),
                                ERPSingleton.getJdbcDatabase().getConnection(),
                                setup,stateListener,queryController);
    }
    public void synchronizeAllReservations(PosSetup setup,QueryStateListener stateListener,QueryController queryController) {
        Reservation.synchronizeAll( bean.getCommandDirectory(),
                                ERPSingleton.getJdbcDatabase().getConnection(),
                                setup,stateListener,queryController);
    }
    
    public void synchronizeAllUsers(PosSetup setup,QueryStateListener stateListener,QueryController queryController) {
        User.synchronizeAll( bean.getCommandDirectory(),
                             ERPSingleton.getJdbcDatabase().getConnection(),
                             setup,stateListener,queryController);
    }

    public void synchronizeAllBussinessPartners(PosSetup setup,QueryStateListener stateListener,QueryController queryController) {
        BussinessPartner.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),setup,stateListener,queryController);
    }

    public void synchronizeAllCurrencies(PosSetup setup, QueryStateListener stateListener, QueryController queryController) {
        Currency.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),setup,stateListener,queryController);
    }

    public void synchronizeAllCommodities(PosSetup setup, QueryStateListener stateListener, QueryController queryController) {
        Commodity.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),setup,stateListener,queryController);
    }

    public void synchronizeAllCommodityAmounts(PosSetup setup, QueryStateListener stateListener, QueryController queryController) {
        CommodityAmount.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),setup,stateListener,queryController);
    }

    public void synchronizeAllWarehouses(PosSetup setup, QueryStateListener stateListener, QueryController queryController) {
        Warehouse.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),setup,stateListener,queryController);
    }

    /**
     * Returns the raw stored string with no default, unlike the values in the bean.
     */
    @Override
    public String getProperty(String key) {
        return config.getProperty(key);
    }

    /**
     * Writes config to the same path createSynchronizer reads; the finally block closes the stream
     * even when storeToXML throws, and the IOException reaches the caller. The bean is not rebuilt
     * here.
     */
    public void store() throws IOException {
        FileOutputStream fos = new FileOutputStream("configuration"+File.separator+"csv_synchro.config");
        try {
            config.storeToXML(fos, "");
        } finally {
            fos.close();
        }
    }

    @Override
    public synchronization.Synchronizer clone() {
        Synchronizer s = new Synchronizer(SynchronizationLocalization.messages.getLocale());
        s.config = (Properties) this.config.clone();
        s.reloadBean();
        return s;
    }

    /**
     * Answers false, although synchronizeCompany below still runs an import when called.
     */
    public boolean canSynchronizeCompany() {
        return false;
    }

    public void synchronizeCompany(PosSetup posSetup, Company company, QueryStateListener stateListener, QueryController queryController) {
        // The fully qualified importdata Company is needed because the simple name Company refers
        // to the dao class imported at the top; the import reads from the command directory rather
        // than from the company argument.
        synchronization.csv.importdata.Company.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),posSetup,stateListener,queryController);
    }

    public void synchronizeAllActionPacks(PosSetup posSetup, QueryStateListener stateListener, QueryController queryController) {
        ActionPack.synchronizeAll(bean.getCommandDirectory(),ERPSingleton.getJdbcDatabase().getConnection(),posSetup,stateListener,queryController);
    }

    
    /**
     * No remote database connection exists for this synchronizer, so callers get null;
     * initConnection does nothing and isConnected answers true for the same reason.
     */
    public JDBCConnection getConnection() {
        return null;
    }

    public void createSynchronizationThread(JDBCConnection localConnection, JDBCConnection remoteConnection,PosSetup pos, List<sk.tallemex.pos.data.dao.Warehouse> stores,CashController posController) {
        // The thread receives the local connection and the current bean object; remoteConnection
        // is not passed on. dataExchange depends on this field being set here.
        synchronizationThread = new SynchronizationThread(localConnection,bean,pos,stores,posController,this );
    }

    public void initConnection() {
    }

    public boolean isConnected() {
        return true;
    }

    /**
     * Beh setupu
     */
    public boolean runSetup() {
        // A local bean that shadows the field is filled and edited, so a cancelled dialog leaves
        // both config and the field bean unchanged.
        ConfigBean bean = new ConfigBean();
        bean.setCommandDirectory( config.getProperty(PROPERTY_COMMAND_DIR));
        bean.setTempDirectory(config.getProperty(PROPERTY_TEMP_DIR));
        bean.setUseLoadPriceLevel(config.getBooleanProperty(PROPERTY_USE_LOAD_PRICE_LEVEL, false));
        bean.setLoadPriceLevel(config.getIntProperty(PROPERTY_LOAD_PRICE_LEVEL, 0));
        bean.setOfflineReportDir(config.getProperty(PROPERTY_OFFLINE_REPORT_DIR,""));
        bean.setCopyReportDir(config.getProperty(PROPERTY_COPY_REPORT_DIR,""));
        bean.setGenerParagonPluReport(config.getBooleanProperty(PROPERTY_GENER_PARAGON_PLU_REPORT, false));
        bean.setLoadUserCredit(config.getBooleanProperty(PROPERTY_LOAD_USER_CREDIT, true));

        ConfigController cc = new ConfigController(bean,null);
        // On confirmation each value is copied back into config as text: booleans become "true" or
        // "false", the price level its decimal digits.
        if ( cc.runDialog() ) {
            config.setProperty(PROPERTY_COMMAND_DIR,bean.getCommandDirectory());
            config.setProperty( PROPERTY_TEMP_DIR,bean.getTempDirectory());
            config.setProperty( PROPERTY_USE_LOAD_PRICE_LEVEL,bean.isUseLoadPriceLevel()+"");
            config.setProperty( PROPERTY_LOAD_PRICE_LEVEL,bean.getLoadPriceLevel()+"");
            config.setProperty( PROPERTY_OFFLINE_REPORT_DIR,bean.getOfflineReportDir());
            config.setProperty( PROPERTY_COPY_REPORT_DIR,bean.getCopyReportDir());
            config.setProperty( PROPERTY_GENER_PARAGON_PLU_REPORT,bean.isGenerParagonPluReport()+"");
            config.setProperty( PROPERTY_LOAD_USER_CREDIT,bean.isLoadUserCredit()+"");
            
            try {
                FileOutputStream fos = new FileOutputStream("configuration"+File.separator+"csv_synchro.config");
                try {
                    config.storeToXML(fos, "");
                } finally {
                    fos.close();
                }
                // The bean is rebuilt only after the file was written; if writing fails, config
                // already holds the new values while the bean keeps the old ones, and the method
                // returns false.
                reloadBean();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MsgUtils.error( e.getMessage() );
            }
        }
        return false;
    }

    /**
     * Tato metoda zaisti vystup reportu do adresarov pre kopie a offline reporty,
     * Z-reporty (Z01, Z02, Z40, Z41) ide aj do adresara prikazov
     * @param posNumber
     * @param report
     * @param data
     * @param date
     */
    public void report(int posNumber,String report,StringBuilder data,Date date)
    {
        // Three separate try blocks, so a failure writing one target is logged and the other
        // targets are still tried.
        try {
            if ( !bean.getCopyReportDir().equals("") ) {
                File f = new File(bean.getCopyReportDir());
                if ( !f.exists()) f.mkdirs();
                // The date argument names the file, or the current day when date is null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                File f1 = null;
                String name;
                if ( date == null ) name = sdf.format(new Date(System.currentTimeMillis()));
                else name = sdf.format(date);
                // The first free counter from 00 to 99 is taken: for POS 7 and report Z01 the name
                // is 007_<yyMMdd>_00.Z01, then _01 and so on. When all 100 exist, the loop ends on
                // _99 and that file is overwritten. Padding is a minimum width, so POS 1234 keeps
                // four digits.
                for ( int i = 0; i < 100;i++) {
                    f1 = new File(f,String.format("%1$3d",posNumber).replace(" ", "0")+"_"+name+"_"+String.format("%1$2d", i).replace(" ", "0")+"."+report);
                    if ( !f1.exists() )break;
                }
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    // getBytes() uses the platform default charset, unlike save, which writes
                    // Cp1250.
                    fos.write(data.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
        try {
            if ( !bean.getOfflineReportDir().equals("") ) {
                File f = new File(bean.getOfflineReportDir());
                if ( !f.exists()) f.mkdirs();
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                File f1 = null;
                String name;
                if ( date == null ) name = sdf.format(new Date(System.currentTimeMillis()));
                else name = sdf.format(date);
                for ( int i = 0; i < 100;i++) {
                    f1 = new File(f,String.format("%1$3d",posNumber).replace(" ", "0")+"_"+name+"_"+String.format("%1$2d", i).replace(" ", "0")+"."+report);
                    if ( !f1.exists() )break;
                }
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    fos.write(data.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
        try {
            // Only Z01, Z02, Z40 and Z41 go to the command directory, and their names always use
            // the current day, not the date argument. There is no check for an empty directory
            // here; a null directory makes new File throw, and the exception is caught and logged.
            if ( report.equals("Z01") || report.equals("Z02") || report.equals("Z40") || report.equals("Z41")) {
                File f = new File(bean.getCommandDirectory());
                if ( !f.exists()) f.mkdirs();
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                File f1 = null;
                for ( int i = 0; i < 100;i++) {
                    f1 = new File(f,String.format("%1$3d",posNumber).replace(" ", "0")+"_"+sdf.format(new Date(System.currentTimeMillis()))+"_"+String.format("%1$2d", i).replace(" ", "0")+"."+report);
                    if ( !f1.exists() )break;
                }
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    fos.write(data.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
    }

    /**
     * Tato metoda ulozi data (v kodovani Cp1250) do suboru filename
     * v adresaroch pre kopie a offline reporty, pri copyToCommandDir aj do COMMAND_DIR
     * @param posNumber
     * @param copyToCommandDir
     * @param filename
     * @param data
     */
    public void save(int posNumber,boolean copyToCommandDir,String filename,StringBuilder data)
    {
        // Unlike report, the name is fixed by the caller, so an existing file of that name is
        // overwritten. An UnsupportedEncodingException from Cp1250 is caught and logged like any
        // write failure.
        try {
            if ( !bean.getCopyReportDir().equals("") ) {
                File f = new File(bean.getCopyReportDir());
                if ( !f.exists()) f.mkdirs();
                File f1 = null;
                f1 = new File(f,filename);
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    fos.write(data.toString().getBytes("Cp1250"));
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
        try {
            if ( !bean.getOfflineReportDir().equals("") ) {
                File f = new File(bean.getOfflineReportDir());
                if ( !f.exists()) f.mkdirs();
                File f1 = null;
                f1 = new File(f,filename);
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    fos.write(data.toString().getBytes("Cp1250"));
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
        try {
            // The command directory copy depends only on the flag, not on any configured emptiness
            // check.
            if ( copyToCommandDir)  {
                File f = new File(bean.getCommandDirectory());
                if ( !f.exists()) f.mkdirs();
                File f1 = null;
                f1 = new File(f,filename);
                FileOutputStream fos = new FileOutputStream(f1);
                try {
                    fos.write(data.toString().getBytes("Cp1250"));
                } finally {
                    fos.close();
                }
            }
        } catch(Exception e)
        {
            logger.log(Level.SEVERE,e.getMessage(),e);
        }
    }
    
    public void generParagonPluReport( Bill bill, Map<Integer,ParagonPluReportItem> pluReport)
    {
        // Does nothing unless the paragon report option was enabled in setup.
        if ( !bean.isGenerParagonPluReport() ) return;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // POS number, creation time to the millisecond and bill number are padded to widths 3, 17
        // and 5. Every space in the result becomes '0': POS 7 and bill 42 give 007_<17
        // digits>_00042.paragon.
        String filename = String.format("%1$3s_%2$17s_%3$5s.paragon", ERPSingleton.getPos().getPosNumber()+"",sdf.format(bill.getCreationTime()),bill.getBillNumber()+"" ).replace(' ', '0');
        StringBuilder csvData = new StringBuilder();
        sdf = new SimpleDateFormat("yyyyMMdd");
        // The 7001 header carries the bill date, number, table, subtable, customer code, channel
        // and total price. It always exists, so every later record starts with CRLF instead of
        // ending with one.
        csvData.append("7001;");
        csvData.append(sdf.format(bill.getDate())+";");
        csvData.append(bill.getBillNumber()+";");
        csvData.append(bill.getTable()+";");
        csvData.append(bill.getSubTable()+";");

        // The customer field is left empty both when the bill has no customer and when it has the
        // POS's default customer.
        if ( bill.getCustomer() == null || bill.getCustomer().equals( ERPSingleton.getPos().getCustomer() ) ) csvData.append(";");
        else csvData.append(bill.getCustomer().getCode()+";");

        if ( bill.isShipmentOrder() ) csvData.append("DL;");
        else csvData.append("POS;");
        // DL marks shipment orders and POS everything else; the total uses the Number's
        // toString(2) form.
        csvData.append(bill.getTotalPrice().toString(2)+";");
        
        // One 91 line per PLU item in the map's iteration order, with a fixed 0 field before the
        // warehouse code.
        for ( Integer key : pluReport.keySet() ) {
            ParagonPluReportItem item = pluReport.get(key);
            csvData.append("\r\n");
            csvData.append("91;");
            csvData.append(item.getCommodityCode()+";");
            csvData.append(item.getAmount()+ ";");
            csvData.append(item.getPrice()+";");
            csvData.append(item.getItemDiscount()+";");
            csvData.append(item.getSubtotalDiscount()+";");
            csvData.append("0;");
            csvData.append(item.getWarehouseCode()+";");
        }
        
        // One 7002 line per payment: currency code, payment type name, 1 when the type uses user
        // credit and 0 otherwise, amount and exchange rate.
        for ( int i = 0;i < bill.getPaymentCount();i++ ) {
            Payment payment = bill.getPaymentAt(i);
            csvData.append("\r\n");
            csvData.append("7002;");
            csvData.append(payment.getPaymentType().getCurrency().getCurrencyCode()+";");
            csvData.append(payment.getPaymentType().getName()+";");
            if ( payment.getPaymentType().isUseUserCredit() ) {
                csvData.append("1;");
            } else {
                csvData.append("0;");
            }
            csvData.append(payment.getAmount().toString()+";");
            csvData.append(payment.getExchangeRate().toString()+";");
        }

        // The header makes csvData non-empty, so the final CRLF is always added.
        if ( csvData.length() > 0) csvData.append("\r\n");

        // The file goes only to the copy and offline directories (false skips the command
        // directory); when both are "" nothing is written.
        save(ERPSingleton.getPos().getPosNumber(),false,filename,csvData);
    }

    /**
     * Relies on createSynchronizationThread having stored this package's SynchronizationThread in
     * the inherited field before the cast.
     */
    public void dataExchange(String exchangeDir)
    {
        ((SynchronizationThread)synchronizationThread).dataExchange(exchangeDir);
    }

    /**
     * Stock changes are not forwarded by this synchronizer; each of these overloads returns
     * without doing anything.
     */
    public void fireCommodityAmountChanged(Long posId, sk.tallemex.pos.data.dao.Commodity commodity, sk.tallemex.pos.data.dao.Warehouse warehouse, 
            String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
        
    }

    public void fireCommodityAmountChanged(Long posId, String commodityCode, String warehouseCode,
            String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
    }

    public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, sk.tallemex.pos.data.dao.Warehouse warehouse, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
    }

    public void fireCommodityAmountChanged(Statement stmt, Long posId, String commodityCode, String warehouseCode, String commodityBatch, sk.tallemex.math.Number deltaAmount, sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
    }

    /**
     * Appends to the caller's builder, and a CRLF goes before each line only when the builder
     * already has text, so existing content is separated from the first 91 line. Null commodity
     * codes are skipped.
     */
    public void generPluReport(StringBuilder csvData,Map<String, PluReportCategory> data) {
        for ( String categoryName : data.keySet() ) {
            PluReportCategory c = data.get(categoryName);
            
            for ( String commodityCode : c.getCommoditiesKeySet() ) {
                if ( commodityCode == null ) continue;
                
                PluReportCommodity commodity = c.getCommodity(commodityCode);
                if ( csvData.length() > 0) csvData.append("\r\n");
                
                csvData.append("91;");
                csvData.append(commodity.getCommodityCode()+";");
                csvData.append(commodity.getAmount()+ ";");
                // The price column adds both discounts back onto the price: price 9.00 with item
                // discount 0.50 and subtotal discount 0.50 gives 10.00. The two trailing fields
                // are fixed 0, where the paragon file writes a warehouse code.
                csvData.append(commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount())+";");
                csvData.append(commodity.getItemDiscount()+";");
                csvData.append(commodity.getSubtotalDiscount()+";");
                csvData.append("0;");
                csvData.append("0;");
            }
        }
        // The trailing CRLF is added only if something was written in total, so an empty map with
        // an empty builder leaves it empty.
        if ( csvData.length() > 0) csvData.append("\r\n");
    }

    /**
     * Produces the same 91 lines as generPluReport, but from the holder package's
     * PluReportCategory and PluReportCommodity types.
     */
    public void generPluReport1(StringBuilder csvData, Map<String, holder.PluReportCategory> data) {
        for ( String categoryName : data.keySet() ) {
            holder.PluReportCategory c = data.get(categoryName);
            
            for ( String commodityCode : c.getCommoditiesKeySet() ) {
                if ( commodityCode == null ) continue;
                
                holder.PluReportCommodity commodity = c.getCommodity(commodityCode);
                if ( csvData.length() > 0) csvData.append("\r\n");
                
                csvData.append("91;");
                csvData.append(commodity.getCommodityCode()+";");
                csvData.append(commodity.getAmount()+ ";");
                csvData.append(commodity.getPrice().add(commodity.getItemDiscount()).add(commodity.getSubtotalDiscount())+";");
                csvData.append(commodity.getItemDiscount()+";");
                csvData.append(commodity.getSubtotalDiscount()+";");
                csvData.append("0;");
                csvData.append("0;");
            }
        }
        if ( csvData.length() > 0) csvData.append("\r\n");
    }

    /**
     * Daily closure produces no output in this synchronizer.
     */
    public void financialClosure( Integer posNumber, DailyClosure dc,String teller) {
    }
}
