/*
 * Runs a background polling loop that trades tab-separated UTF-8 files with other POS terminals
 * through one shared communication directory. When the thread starts it first writes export lists
 * (price list, customers, payment types, waiters, messages and hard PLU keys). It then repeatedly
 * imports .ord order files, which are printed through the configured order print mode, and
 * .paragon_pos bill files, which are either finished through FM or saved back unpaid. Open bills
 * are kept as files whose names come from ParagonInfo fields, and a trailing $ (.paragon$) marks a
 * bill opened by a POS. saveBill, openBill, closeBill and deleteBill move files between the two
 * suffixes, while the query methods derive ids, sub-tables, counts and table lists from the
 * directory listing. The constructor releases this POS's opened bills before start() launches the
 * loop thread.
 */
package sk.tallemex.pos.communication.server;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;
import helper.WorkingBill;
import helper.setup.restaurant.TableDefinition;
import helper.setup.shopper.HardPlu;
import helper.setup.shopper.Setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.helper.restaurant.Table;
import sk.tallemex.utils.SecurityUtils;

/**
 * Thread lifecycle is managed by start and stop, which share the running and thread fields with
 * run; the bill-file methods run on the caller's thread and touch only the directory.
 */
public class PegasCommunicationServerZaloha  implements Runnable {
    
    /**
     * Maps a table number to the Table built from the restaurant setup; getTable reads it, and
     * getAllTable and getAllTableCount use it to tell configured tables from table numbers that
     * only appear in bill file names.
     */
    private Map<String,Table> tables=new HashMap<String,Table>();
    /**
     * Holds the configured table numbers in setup order, because the HashMap above keeps no order
     * and getAllTable must list configured tables in the order the setup defines them.
     */
    private List<String> tablesList=new ArrayList<String>();
    private helper.setup.PegasCommunicationServer config;
    /**
     * Set once from the setup; run compares it with its cached path on every pass and rebuilds the
     * File object when the two differ.
     */
    private String communicationDirectory;
    /**
     * Milliseconds that run sleeps between polling passes, passed straight to Thread.sleep.
     */
    private long loopWait;
        
    /**
     * communicationDirectory must be assigned before unlockParagons runs, because that method
     * lists and renames files in that directory.
     */
    public PegasCommunicationServerZaloha(helper.setup.PegasCommunicationServer setup) {
        communicationDirectory=setup.getCommunicationDirectory();
        loopWait=setup.getLoopWait();
        unlockParagons();
        initTables();
    }
    
    /**
     * Reads the table definitions by index from the restaurant setup; if a table number repeats,
     * the map keeps the last Table while tablesList holds the number twice.
     */
    private void initTables() {
        for (int i=0;i < ERPSingleton.getConfig().getRestaurantSetup().getTablesCount();i++) {
            Table table=new Table(ERPSingleton.getConfig().getRestaurantSetup().getTable(i));
            tables.put(table.getTableNumber(),table);
            tablesList.add(table.getTableNumber());
        }
    }

    /**
     * The exports run once per thread start; an exception from any of them is logged at INFO and
     * skips the exports after it, but the polling loop still starts.
     */
    @Override
    public void run() {
        String dir=null;
        File communicationDir=null;
        try {
            sendPriceList();
            sendAddressBook();
            sendPaymentTypes();
            sendWaiters();
            sendMessages();
            sendHardPlu();
        }        
        catch (Exception e) {
            logger.log(Level.INFO,e.getMessage(),e);
        }                
        // Each pass imports every order file first, then every bill file, then sleeps; the loop
        // ends only when stop() clears running.
        while (running) {
            if ((dir==null)||(!dir.equals(communicationDirectory))) { /// ak zmenili communicationDirectory znova vytvorim objekt
                // A null dir on the first pass forces the File object to be built here.
                dir=communicationDirectory;
                communicationDir=new File(dir);
                if (!communicationDir.exists()) /// ak neexistuje adresar tak ho vytvorim                
                    communicationDir.mkdirs();                                
                // If the path exists as a plain file, both values are reset, so the next pass
                // tries the path again instead of listing a non-directory.
                if (!communicationDir.isDirectory()) { /// ak je to niaky subor tak nech to odkal nerozmyslim
                    dir=null;
                    communicationDir=null;
                }
            }
            if (communicationDir!=null) {
                // Only regular files ending in .ord are taken; File.listFiles gives no ordering
                // guarantee, so orders are not processed in a fixed sequence.
                File[] files=communicationDir.listFiles(new FileFilter() {                
                    public boolean accept(File file) {
                        if ((file.isFile())&&(file.getName().endsWith(".ord"))) return true;
                        return false;
                    }
                });                     
                // listFiles returns null when the directory cannot be read, in which case this
                // pass imports nothing.
                if (files!=null) {
                    for (int i=0;i < files.length;i++) {
                        importOrder(files[i]);
                    }
                }
            }            
            if (communicationDir!=null) {
                // Bill files use the .paragon_pos suffix, which is neither .paragon nor .paragon$,
                // so the open-bill methods never match them.
                File[] files=communicationDir.listFiles(new FileFilter() {                
                    public boolean accept(File file) {                        
                        if ((file.isFile())&&(file.getName().endsWith(".paragon_pos"))) return true;
                        return false;
                    }
                });                     
                if (files!=null) {
                    for (int i=0;i < files.length;i++) {
                        importParagon(files[i]);
                    }
                }
            }                 
            // stop() interrupts the thread, and the InterruptedException cuts the sleep short so
            // the loop tests running again without waiting out loopWait.
            try {
            Thread.sleep(loopWait);            
            }
            catch (InterruptedException e) {}            
        }
        // Clearing thread is the signal stop() polls for, showing that the loop has really
        // finished.
        thread=null;
    }
    
    /**
     * Synchronized with stop and isRunning, so two concurrent calls cannot both see running as
     * false and start two loop threads.
     */
    public synchronized void start() {
        if(isRunning())
            return;
        running=true;
        thread=new Thread(this);
        thread.start();
    }
   
    /**
     * Sets running to false, interrupts the sleep, and then polls every 100 ms until run clears
     * thread; run reads the volatile field directly rather than calling isRunning, so holding this
     * monitor while waiting does not block the loop from finishing.
     */
    public synchronized void stop() {
        if(!isRunning())
            return;
        
        if(thread != null) {
            running=false;
            thread.interrupt();
            while(thread != null){
                try{
                    Thread.sleep(100);
                } catch(Exception e)
                {}
            }
        }
    }
    
    public synchronized boolean isRunning() {
        return running;
    }
    
    /**
     * Parses one order file line by line into an Order, prints it and deletes the file; any
     * exception logs the path, closes the reader and renames the file with an _error suffix, so
     * the .ord filter skips it on later passes.
     */
    private void importOrder(File file) {
        BufferedReader br=null;
        try {
            InputStreamReader fsr=new InputStreamReader(new FileInputStream(file),"UTF-8");
            br=new BufferedReader(fsr);   
            Order order=new Order();
            String line;
            List<OrderItem> items=new ArrayList<OrderItem>();
            while ((line=br.readLine())!=null) {
                // Blank or whitespace-only lines are skipped before splitting, so they never reach
                // the record-type checks.
                if (line.trim().equals("")) continue;
                // The limit of 10 keeps any tabs after the ninth field inside the tenth; for
                // example "MSG\thello" gives ["MSG","hello"], and only data[1] is used for MSG.
                String[] data=line.split("\t",10);
                // Record types other than HDR, ADD, DELETE and MSG are ignored; a known record
                // with too few fields throws ArrayIndexOutOfBoundsException and sends the whole
                // file to _error.
                if (data.length > 0) {
                    if (data[0].equals("HDR")) {
                        // HDR carries table, sub-table, teller and customer in fields 1 to 4.
                        order.setTable(data[1]);
                        order.setSubTable(data[2]);
                        String teller;
                        // A numeric teller is treated as a user id and looked up in the user-name
                        // map; a non-numeric value is used as the name itself, and an id the map
                        // does not know gives null, which becomes "???".
                        try {                            
                            long teller_id=Long.parseLong(data[3]);
                            teller=ERPSingleton.getUserNames().get(teller_id);
                        }
                        catch (NumberFormatException e) {
                            teller=data[3];
                        }                            
                        if (teller==null) teller="???";
                        order.setTeller(teller);   
                        order.setCustomer(data[4]);
                    }
                    else if (data[0].equals("ADD")) {
                        // ADD and DELETE records carry commodity code, text, unit price, amount
                        // and total in fields 1 to 5 and differ only in the add flag.
                        OrderItemCommodity item=new OrderItemCommodity();
                        item.setAdd(true);
                        item.setCommodityCode(data[1]);
                        item.setText(data[2]);
                        item.setUnitPrice(new Number(data[3]));
                        item.setAmount(new Number(data[4]));
                        item.setTotal(new Number(data[5]));
                        order.getItems().add(item);
                    }
                    else if (data[0].equals("DELETE")) {
                        OrderItemCommodity item=new OrderItemCommodity();
                        item.setAdd(false);
                        item.setCommodityCode(data[1]);
                        item.setText(data[2]);
                        item.setUnitPrice(new Number(data[3]));
                        item.setAmount(new Number(data[4]));
                        item.setTotal(new Number(data[5]));
                        order.getItems().add(item);
                    }
                    else if (data[0].equals("MSG")) {
                        OrderItemMessage item=new OrderItemMessage();
                        item.setMessage(data[1]);
                        order.getItems().add(item);                    
                    }
                }
            }            
            // The reader is closed before printing and deleting, so the file handle is released
            // before file.delete() runs.
            br.close();
            System.out.println("Order "+file.getAbsolutePath());
            // Printing comes before the delete, so if the print throws, the file is renamed to
            // _error rather than removed.
            ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(order);
        
            file.delete();
        }
        catch (Exception e) {
            logger.log(Level.INFO,e.getMessage()+" ["+file.getAbsolutePath()+"]",e);
            if (br!=null) {
                try {
                    br.close();
                }
                catch (Exception exc) {}
            }
            file.renameTo(new File(file.getAbsolutePath()+"_error"));
        }
    }
    
    /**
     * Loads a bill file into a WorkingBill; an ordinary bill that still has an amount to pay, or a
     * bill whose finishParagon fails, gets its payments cleared and is saved and closed, and the
     * source file is deleted in every case that does not throw.
     */
    private void importParagon(File file) {
        try {                
            WorkingBill bill=new WorkingBill();
            bill.fromFile(file);          
                // For example, a need-to-pay amount of 5.00 compares above zero and takes the
                // unpaid path, while 0 leads to finishParagon; a shipment order always goes to
                // finishParagon, whatever it still owes.
                if ((!bill.isShipmentOrder())&&(bill.getNeedToPayAmount().compareTo(Number.ZERO) > 0)) {
                    bill.clearPayments();
                    bill.save();
                    bill.close();
                }
                else {
                    if (!finishParagon(bill)) {
                        bill.clearPayments();
                        bill.save();
                        bill.close();
                    }                
                }                
            file.delete();
        }
        catch (Exception e) {
            logger.log(Level.INFO,e.getMessage(),e);
            // Failed bill files get a ".error" suffix (a dot, unlike the "_error" used for
            // orders), which takes them out of the .paragon_pos filter.
            file.renameTo(new File(file.getAbsolutePath()+".error"));
        }
    }
    
    /**
     * Picks the FM path from the bill's shipment-order flag; the result tells importParagon
     * whether to clear payments.
     */
    protected boolean finishParagon(WorkingBill bill) {
        if (bill.isShipmentOrder()) return printShipmentOrder(bill);
        else return printParagon(bill);        
    } 
    
    /**
     * Holds the FM object's monitor for the whole sequence, so no other thread can interleave FM
     * commands between the readiness check, the print and the paragon-number reads in
     * finishSelling.
     */
    protected boolean printShipmentOrder(WorkingBill bill) {
        
        synchronized (ERPSingleton.getFM()) {
            try {
            // The static FM.isFMReady is a yes/no gate, while the instance call a few lines below
            // returns a status code that later steps test with isFmOk.
            if (!FM.isFMReady()) return false;
                if (bill.getId()!=null)
                    Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(),bill.getId());

                // The order print goes out before the FM status is checked, so it still happens
                // when FM then reports an error.
                ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                
                long status=ERPSingleton.getFM().isFMReady();
                if (ERPSingleton.getFM().isFmOk(status)) {                    
                    // Grouping happens after the order print, so only the fiscal print and the
                    // saved bill see the grouped items.
                    if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
                        bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
                    }
                    Statement stmt=null;

                    StringBuilder fmOutput=new StringBuilder();
                    try {                    
                        stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                        // The counter read, the FM print and the counter write all run inside one
                        // database transaction that the catch below rolls back on an SQLException.
                        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                        // Only the four-digit current year is used, so each new year has no SHPORD
                        // row yet and its numbering starts again at 1.
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
                        String date=sdf.format(new Date(System.currentTimeMillis()));                                                                                                                  
                        String sql="SELECT * FROM synchronization.document_number WHERE document_year="+date+" AND document_id='SHPORD'";
                        ResultSet rs=stmt.executeQuery(sql);
                            boolean newIssue=false;
                            long shipmentOrderNumber;
                            // For example, a stored document_number of 17 gives 18; when no row
                            // exists, newIssue is set so the later write is an INSERT instead of
                            // an UPDATE.
                            if (rs.next()) {
                                shipmentOrderNumber=rs.getInt("document_number")+1;
                            }
                            else {
                                newIssue=true;
                                shipmentOrderNumber=1;
                            }
                            rs.close();
                            // The number goes onto the bill before printing, so both the FM print
                            // and finishSelling see the same number.
                            bill.setShipmentOrderNumber(shipmentOrderNumber);
                            status=FM.printShipmentOrder(bill,fmOutput);
                            if (ERPSingleton.getFM().isFmOk(status)) {
                                // The counter row is written and committed only after the FM print
                                // succeeds, so a failed print does not use up a number.
                                boolean sold=finishSelling(bill,true,fmOutput);
                                    //uloz paragon
                                    if (newIssue) sql="INSERT INTO synchronization.document_number (document_year,document_number, document_id)  VALUES ("+date+", "+shipmentOrderNumber+", 'SHPORD')";
                                    else sql="UPDATE synchronization.document_number SET document_number="+shipmentOrderNumber+" "+
                                             "WHERE document_year="+date+" AND document_id='SHPORD'";
                                    stmt.executeUpdate(sql);
                                    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                                // The counter is already committed when finishSelling reports
                                // failure, so the number stays used and importParagon then clears
                                // the bill's payments.
                                if (!sold) return false;
                            }
                            else ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                            
                        }
                        catch (SQLException e) {                        
                            // On an SQLException the FM error text for the last status is logged,
                            // the transaction is rolled back, and the finally block still closes
                            // the statement before false is returned.
                            logger.log(Level.SEVERE,"",ERPSingleton.getFM().getErrorMessage(status));
                            if (stmt!=null) {
                                try {
                                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                                }
                                catch (Exception exc) {
                                    logger.log(Level.SEVERE,"",exc);
                                }
                            }
                            return false;
                    }
                    finally {
                        // Runs on every exit from the try block, including the return statements
                        // inside it.
                        if (stmt!=null) {
                            try {
                                stmt.close();
                            }
                            catch (SQLException exc) {
                                logger.log(Level.SEVERE,"",exc);
                            }
                        }
                    }
                }
                // status holds the last FM result, so a failed readiness check or a failed print
                // both lead here to a logged error and false.
                if (ERPSingleton.getFM().isFmOk(status)) return true;
                else {                    
                    logger.log(Level.SEVERE,"",ERPSingleton.getFM().getErrorMessage(status));
                    return false;                    
                }
            }
            catch (SQLException e) {                 
                    // Any exception that escapes the inner blocks also yields false, which
                    // importParagon handles like an unfinished bill.
                    e. printStackTrace();
                    logger.log(Level.SEVERE,"",e);
                    return false;       
            }
            catch (Exception e) {
                    e. printStackTrace();
                    logger.log(Level.SEVERE,"",e);
                    return false;
            }
            
        }
    }
    
    /**
     * Under the FM monitor, checks readiness, reports the bill change, prints the order, opens the
     * selling day and a paragon, then closes the paragon; status is overwritten step by step, so
     * the check at the end reflects the first step that failed.
     */
    protected boolean printParagon(WorkingBill bill) {        
        synchronized (ERPSingleton.getFM()) {
            try {
            if (!FM.isFMReady()) {
                return false;
            }
            if (bill.getId()!=null)
                Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(),bill.getId());
                
            ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
            
            // The selling day has to be open before a paragon can be opened; if this fails, no
            // paragon is opened and nothing needs cancelling.
            long status=FM.openSellingDay(ERPSingleton.getCompany(),ERPSingleton.getPos());
            if (ERPSingleton.getFM().isFmOk(status)) {                    
                if (ERPSingleton.getConfig().isGroupSameItemOnParagon()) {
                    bill.groupSameItem(ERPSingleton.getConfig().isGroupSameItemOnParagonIgnoreAction());
                }
                // The training-mode flag from the POS is passed through, so FM itself handles
                // training receipts.
                status=FM.openParagon(ERPSingleton.getPos().isTrainingMode(),1,bill);
                if (ERPSingleton.getFM().isFmOk(status)) {
                    StringBuilder fmOutput=new StringBuilder();
                    // fmOutput collects the printer text, which goes to Channel.text whether or
                    // not the close succeeded and is passed on to finishSelling.
                    status=FM.closeParagon(bill,fmOutput);
                    Channel.text(fmOutput.toString());

                    if (ERPSingleton.getFM().isFmOk(status)) {
                        // The copy is printed before the sale is recorded, so a copy still comes
                        // out even if finishSelling then fails.
                        FM.paragonCopy(bill);
                        // A false from finishSelling makes this method return false even though FM
                        // has closed the paragon, and importParagon then clears the payments and
                        // saves the bill.
                        if (!finishSelling(bill,false,fmOutput)) return false;
                    } else {
                        // A failed close cancels the open paragon with FM's error text, and status
                        // stays failed, so the method logs the error and returns false.
                        FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                    }
                }
                else  {                    
                    // A failed open is cancelled the same way, so a half-opened paragon is not
                    // left on the device.
                    FM.cancelParagon(ERPSingleton.getFM().getErrorMessage(status));
                }
            }
            if (ERPSingleton.getFM().isFmOk(status)) {                
                return true;
            }
            else {                
                logger.log(Level.SEVERE,"",ERPSingleton.getFM().getErrorMessage(status));
                return false;
            }
            }
            catch (SQLException e) {                 
                e. printStackTrace();
                logger.log(Level.SEVERE,"",e);
                return false;
            }
            catch (Exception e) {             
                e. printStackTrace();
                logger.log(Level.SEVERE,"",e);
                return false;
            }
        }
    }
    
    /**
     * Stamps the bill with this POS and its shipment flag, records it through
     * BillFunctions.finishSelling and stores the result as the cash controller's last paragon; any
     * exception is printed and reported as false.
     */
    protected boolean finishSelling(WorkingBill bill,boolean shipmentOrder,StringBuilder fmOutput) {
        if (shipmentOrder) {
            try {
                bill.setPos(ERPSingleton.getPos());
                bill.setShipmentOrder(true);                
                // A shipment order uses the number taken from the database counter and passes
                // empty strings for both serial fields.
                ERPSingleton.getCashController().setLastParagon(BillFunctions.finishSelling(bill,ERPSingleton.getCurrentPosDate(),bill.getShipmentOrderNumber(),"","",fmOutput));
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            try {
                    bill.setPos(ERPSingleton.getPos());
                    bill.setShipmentOrder(false);
                    // Java monitors are reentrant, so when printParagon already holds the FM lock
                    // this block does not block, and the number and serials read here belong to
                    // the paragon that was just closed.
                    synchronized (ERPSingleton.getFM()) {
                        long paragonNumber=ERPSingleton.getFM().getLastParagonNumber();
                        String paragonSN=ERPSingleton.getFM().getLastParagonSN();
                        String paragonSN1=ERPSingleton.getFM().getLastParagonSN1();
                        ERPSingleton.getCashController().setLastParagon(BillFunctions.finishSelling(bill,ERPSingleton.getCurrentPosDate(),paragonNumber,paragonSN,paragonSN1,fmOutput));                            
                    }
                    // Only a fiscal paragon updates the last-paragon date; the shipment branch
                    // leaves it unchanged.
                    ERPSingleton.setLastParagonDate(ERPSingleton.getCurrentPosDate());
                    return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }                
        }      
    }
    
    /**
     * Overwrites pricelist.csv with three kinds of tab-separated lines: 92 for categories, 83 for
     * menu entries and 91 for commodities; an SQLException is logged and still lets the flush and
     * close below keep whatever was written before it.
     */
    public void sendPriceList() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File priceList=new File(dir,"pricelist.csv");        
        FileOutputStream stream=new FileOutputStream(priceList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);        
        Statement stmt=null;
        
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
    
            //vypise vsetky kategorie tovarov
            String sql="SELECT code,name,vat,returnable_container FROM user_codes.commodity_category";
            // The wrapping ResultSet supplies getNumberFromDouble, which turns numeric columns
            // into Number values.
            sk.tallemex.sql.ResultSet rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
    
            while (rs.next()) {
                String code=rs.getString("code");
                String name=rs.getString("name");
                Number vat=rs.getNumberFromDouble("vat");
                boolean retContainer=rs.getBoolean("returnable_container");
                
                // A category line holds code, name, VAT rate and 1 or 0 for a returnable
                // container, ending in a tab; a comma decimal separator in the VAT text becomes a
                // dot.
                out.println("92\t"+code+"\t"+name+"\t"+vat.toString().replace(',','.')+"\t"+(retContainer ? "1":"0")+"\t");
            }
            rs.close();
            
            //vypise vsetky menu kategorie tovarov
            sql="SELECT m.menu_code AS code,m.menu_name AS name,p.menu_code AS parentCode FROM user_codes.commodity_menu m LEFT JOIN user_codes.commodity_menu p ON (m.parent_id=p.id)";
            rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
    
            while (rs.next()) {
                String code=rs.getString("code");
                String name=rs.getString("name");
                String parentCode=rs.getString("parentCode");
                
                out.println("83\t"+code+"\t"+name+"\t"+(parentCode==null ? "":parentCode)+"\t");
            }
            rs.close();
    
            if (ERPSingleton.getConfig().getCommodityBehaviour().isUsePrinterFromCategory())
                sql="select comm.commodity_code AS code,commodity_name AS name,comm.selling_price_with_vat AS selling_price,amount.selling_price_with_vat_1 AS selling_price1,amount.selling_price_with_vat_2 AS selling_price2,amount.selling_price_with_vat_3 AS selling_price3,amount.selling_price_with_vat_4 AS selling_price4, menu.menu_name AS category, cat.printer_name_1 AS printer1, cat.printer_name_2 AS printer2, cat.printer_name_3 AS printer3 from user_codes.commodity comm left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) left join user_codes.commodity_category cat ON (comm.category_id=cat.id) left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code and amount.warehouse_code='0' and amount.commodity_batch='*')";
            else
                sql="select comm.commodity_code AS code,commodity_name AS name,comm.selling_price_with_vat AS selling_price,amount.selling_price_with_vat_1 AS selling_price1,amount.selling_price_with_vat_2 AS selling_price2,amount.selling_price_with_vat_3 AS selling_price3,amount.selling_price_with_vat_4 AS selling_price4, menu.menu_name AS category, printer_name_1 AS printer1, printer_name_2 AS printer2, printer_name_3 AS printer3 from user_codes.commodity comm left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code and amount.warehouse_code='0' and amount.commodity_batch='*')";
            
            // This query is the one that runs: commodity data with the base price, plus four price
            // levels with and without VAT taken from the warehouse row with code '0' and batch
            // '*'; the left joins keep commodities that have no such row and return nulls for
            // their prices.
            sql="select comm.commodity_code AS code,commodity_name AS name,unit,comm.selling_price_with_vat AS selling_price,amount.selling_price_without_vat AS selling_price_without_vat,amount.selling_price_with_vat_1 AS selling_price1,amount.selling_price_without_vat_1 AS selling_price_without_vat_1,amount.selling_price_with_vat_2 AS selling_price2,amount.selling_price_without_vat_2 AS selling_price_without_vat_2,amount.selling_price_with_vat_3 AS selling_price3,amount.selling_price_without_vat_3 AS selling_price_without_vat_3,amount.selling_price_with_vat_4 AS selling_price4,amount.selling_price_without_vat_4 AS selling_price_without_vat_4, menu.menu_code AS sortiment, category.code AS category from user_codes.commodity comm left join user_codes.commodity_menu menu ON (comm.menu_id=menu.id) left join user_codes.commodity_category category ON (comm.category_id=category.id) left join warehouse.commodity_amount amount ON (comm.commodity_code=amount.commodity_code and amount.warehouse_code='0' and amount.commodity_batch='*')";
        
            //vypise vsetky produkty v ceniku
            rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
    
            while (rs.next()) {            
                String code=rs.getString("code");
                // Null text columns are written as empty fields so each line keeps its column
                // positions.
                if (code==null) code="";
                String name=rs.getString("name");
                if (name==null) name="";
                String unit=rs.getString("unit");
                if (unit==null) unit="";
                
                Number sellingPrice=rs.getNumberFromDouble("selling_price");
                Number sellingPrice1=rs.getNumberFromDouble("selling_price1");            
                Number sellingPrice2=rs.getNumberFromDouble("selling_price2");
                Number sellingPrice3=rs.getNumberFromDouble("selling_price3");
                Number sellingPrice4=rs.getNumberFromDouble("selling_price4");
                
                Number sellingPriceWithoutVat=rs.getNumberFromDouble("selling_price_without_vat");
                Number sellingPriceWithoutVat1=rs.getNumberFromDouble("selling_price_without_vat_1");
                Number sellingPriceWithoutVat2=rs.getNumberFromDouble("selling_price_without_vat_2");
                Number sellingPriceWithoutVat3=rs.getNumberFromDouble("selling_price_without_vat_3");
                Number sellingPriceWithoutVat4=rs.getNumberFromDouble("selling_price_without_vat_4");
    
                String category=rs.getString("category");
                if (category==null) category="";
                
                String sortiment=rs.getString("sortiment");
                if (sortiment==null) sortiment="";
                
                // A price level that is missing or zero falls back to the base price; for example,
                // a base of 2.500 with level 2 set to 0 writes 2.500 for level 2.
                if ((sellingPrice1 == null)||(sellingPrice1.compareTo(Number.ZERO) == 0)) sellingPrice1=sellingPrice;
                if ((sellingPrice2 == null)||(sellingPrice2.compareTo(Number.ZERO) == 0)) sellingPrice2=sellingPrice;
                if ((sellingPrice3 == null)||(sellingPrice3.compareTo(Number.ZERO) == 0)) sellingPrice3=sellingPrice;
                if ((sellingPrice4 == null)||(sellingPrice4.compareTo(Number.ZERO) == 0)) sellingPrice4=sellingPrice;
                
                if ((sellingPriceWithoutVat1 == null)||(sellingPriceWithoutVat1.compareTo(Number.ZERO) == 0)) sellingPriceWithoutVat1=sellingPriceWithoutVat;
                if ((sellingPriceWithoutVat2 == null)||(sellingPriceWithoutVat2.compareTo(Number.ZERO) == 0)) sellingPriceWithoutVat2=sellingPriceWithoutVat;
                if ((sellingPriceWithoutVat3 == null)||(sellingPriceWithoutVat3.compareTo(Number.ZERO) == 0)) sellingPriceWithoutVat3=sellingPriceWithoutVat;
                if ((sellingPriceWithoutVat4 == null)||(sellingPriceWithoutVat4.compareTo(Number.ZERO) == 0)) sellingPriceWithoutVat4=sellingPriceWithoutVat;
                
                // A commodity is exported only when both base prices exist; otherwise just its
                // code goes to standard output. Prices are written with three decimals, and the
                // line lists 91, code, unit, code again, an empty field, name, category,
                // sortiment, the base pair and then levels 1 to 4, each as a with-VAT and
                // without-VAT pair.
                if ((sellingPrice!=null)&&(sellingPriceWithoutVat!=null))
                out.println("91\t"+code+"\t"+unit+"\t"+code+"\t\t"+name+"\t"+category+"\t"+sortiment+"\t"+sellingPrice.toString(3).replace(',','.')+"\t"+sellingPriceWithoutVat.toString(3).replace(',','.')+"\t"+sellingPrice1.toString(3).replace(',','.')+"\t"+sellingPriceWithoutVat1.toString(3).replace(',','.')+"\t"+sellingPrice2.toString(3).replace(',','.')+"\t"+sellingPriceWithoutVat2.toString(3).replace(',','.')+"\t"+sellingPrice3.toString(3).replace(',','.')+"\t"+sellingPriceWithoutVat3.toString(3).replace(',','.')+"\t"+sellingPrice4.toString(3).replace(',','.')+"\t"+sellingPriceWithoutVat4.toString(3).replace(',','.'));
                else System.out.println(code);
            }
            rs.close();
            
            stmt.close();
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE,"",e);
            if (stmt!=null) {
                try {
                    stmt.close();
                }
                catch (SQLException exc) {
                    logger.log(Level.SEVERE,"",exc);
                }
            }
        }
        // Reached after an SQLException as well, so the file is always flushed and closed on the
        // SQL paths.
        out.flush();
        out.close();
    }
    
    /**
     * Overwrites customers.csv with one tab-separated line per partner whose code is not null, in
     * the order id, code, name, an always-empty second name, discount, price level, address 1,
     * address 2, city, postal code, ico, dic and icdph.
     */
    public void sendAddressBook() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File priceList=new File(dir,"customers.csv");        
        FileOutputStream stream=new FileOutputStream(priceList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);        

        String sql="select * from user_codes.bussiness_partner where code is not null";
        Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();    
            //vypise vsetkych partnerov
            sk.tallemex.sql.ResultSet rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
            while (rs.next()) {            
                String id=rs.getString("id");
                String code=rs.getString("code");
                // A partner without a code falls back to its ico_partner value and then to an
                // empty string.
                if (code==null) code=rs.getString("ico_partner");
                if (code==null) code="";
                String name=rs.getString("name");
                String name2="";
                Number rabat=rs.getNumberFromDouble("relative_discount");                
                // A missing relative discount is written as zero, with a comma decimal separator
                // changed to a dot.
                if (rabat==null) rabat=Number.ZERO;
                int priceLevel=rs.getInt("default_price_level");
                String address1=rs.getString("address_1");
                String address2=rs.getString("address_2");
                String zipCode=rs.getString("postal_code");
                String city=rs.getString("city");
                String icdph=rs.getString("icdph");
                String dic=rs.getString("dic");
                String ico=rs.getString("ico_partner");
                                
                out.println(id+"\t"+code+"\t"+name+"\t"+name2+"\t"+rabat.toString().replace(',','.')+"\t"+priceLevel+"\t"+address1+"\t"+address2+"\t"+city+"\t"+zipCode+"\t"+ico+"\t"+dic+"\t"+icdph+"\t");
            }
            stmt.close();
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE,"",e);
            if (stmt!=null) {
                try {
                    stmt.close();
                }
                catch (SQLException exc) {
                    logger.log(Level.SEVERE,"",exc);
                }
            }
        } 
        out.flush();
        out.close();
    }
    
    /**
     * Overwrites payments.csv with active, non-deleted payment types ordered by media_key_index,
     * so line order follows the key index; the boolean literals come from the database helper so
     * the WHERE clause matches the database's boolean syntax.
     */
    public void sendPaymentTypes() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File paymentList=new File(dir,"payments.csv");        
        FileOutputStream stream=new FileOutputStream(paymentList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);  
                      
        String sql=
            "SELECT "+
            "payment.id AS id, "+
            "payment.name AS name,"+
            "payment.media_key_index AS media_key_index,"+
            "payment.can_return_cash, "+
            "payment.overpay, "+
            "payment.smallest_coin, "+
            "payment.number_of_paragon_copy, "+
            "payment.open_drawer_number, "+
            "payment.ticket_restaurant, "+
            "payment.minimal_payment, "+
            "payment.use_user_credit "+                                
            "FROM user_codes.payment_type payment "+                    
            "WHERE payment.deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND "+
            " payment.active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
            "ORDER BY media_key_index";
        Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();    
    
            //vypise payment medium zoradene podla indexu klavesy
            sk.tallemex.sql.ResultSet rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
            int index=1;
            while (rs.next()) {
                String code=rs.getString("id");            
                String name=rs.getString("name");                
                boolean canReturnCash=rs.getBoolean("can_return_cash");                
                boolean overpay=rs.getBoolean("overpay");
                Number smallestCoin=rs.getNumberFromDouble("smallest_coin");                
                int paragonCopy=rs.getInt("number_of_paragon_copy");                                
                int cashDrawer=rs.getInt("open_drawer_number");
                boolean ticketRestaurant=rs.getBoolean("ticket_restaurant");
                Number minimalPayment=rs.getNumberFromDouble("minimal_payment");
                boolean useUserCredit=rs.getBoolean("use_user_credit");
                
                // Flags are written as 1 or 0, and smallest coin and minimal payment with two
                // decimals; unlike the price list, no comma-to-dot replacement is done here.
                out.println(code+"\t"+
                            name+"\t"+
                            (canReturnCash ? 1:0)+"\t"+
                            (overpay ? 1:0)+"\t"+
                            smallestCoin.toString(2)+"\t"+
                            paragonCopy+"\t"+                                
                            cashDrawer+"\t"+
                            (ticketRestaurant ? 1:0)+"\t"+
                            minimalPayment.toString(2)+"\t"+
                            (useUserCredit ? 1:0)+"\t"
                );
                index++;
            }
            stmt.close();
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE,"",e);
            if (stmt!=null) {
                try {
                    stmt.close();
                }
                catch (SQLException exc) {
                    logger.log(Level.SEVERE,"",exc);
                }
            }
        }  
        
        out.flush();
        out.close();

    }
    
    /**
     * Overwrites waiters.csv with active, non-deleted users ordered by id, one line each holding
     * id, name, receipt name and the hashed login code.
     */
    public void sendWaiters() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File paymentList=new File(dir,"waiters.csv");        
        FileOutputStream stream=new FileOutputStream(paymentList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);  
        String sql="SELECT * FROM user_codes.users "+
                        "WHERE deleted="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" AND "+
                        " active="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" "+
                        "ORDER BY id";
        Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();    
            sk.tallemex.sql.ResultSet rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
            while (rs.next()) {            
                String id=rs.getString("id");
                String name=rs.getString("name");
                if (name==null) name="";
                String nameForParagon=rs.getString("name_for_paragon");
                if (nameForParagon==null) nameForParagon="";
                // The login code is written only in the form returned by
                // SecurityUtils.hashPasswordHexWithLeadZero, never as it is stored in the table.
                String password=SecurityUtils.hashPasswordHexWithLeadZero(rs.getString("login_code"));
                                
                out.println(id+"\t"+name+"\t"+nameForParagon+"\t"+password+"\t");
            }
            stmt.close();
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE,"",e);
            if (stmt!=null) {
                try {
                    stmt.close();
                }
                catch (SQLException exc) {
                    logger.log(Level.SEVERE,"",exc);
                }
            }
        }  
        out.flush();
        out.close();
    }
    
    /**
     * Overwrites messages.csv with each text message's number and text, ordered by message number.
     */
    public void sendMessages() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File paymentList=new File(dir,"messages.csv");        
        FileOutputStream stream=new FileOutputStream(paymentList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);  
        String sql="SELECT * FROM user_codes.text_message ORDER BY message_number";
        Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();    
            sk.tallemex.sql.ResultSet rs=new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));            
            while (rs.next()) {            
                int number=rs.getInt("message_number");
                String message=rs.getString("message");                
                             
                out.println(number+"\t"+message+"\t");
            }
            stmt.close();
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE,"",e);
            if (stmt!=null) {
                try {
                    stmt.close();
                }
                catch (SQLException exc) {
                    logger.log(Level.SEVERE,"",exc);
                }
            }
        } 
        out.flush();
        out.close();
    }
    
    /**
     * Overwrites hardplu.csv from the shopper setup in the configuration, without a database
     * query, writing each hard PLU index with its commodity code.
     */
    public void sendHardPlu() throws Exception {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        File paymentList=new File(dir,"hardplu.csv");        
        FileOutputStream stream=new FileOutputStream(paymentList);        
        OutputStreamWriter outStream=new OutputStreamWriter(stream, "UTF-8");        
        PrintWriter out=new PrintWriter(outStream);  
       
        Setup setup=ERPSingleton.getConfig().getShopperSetup();
        for (int i=0;i < setup.getHardPlusCount();i++) {
            HardPlu hardplu=setup.getHardPluAt(i);
            out.println(hardplu.getHardPluIndex()+"\t"+hardplu.getCommodityCode()+"\t");
        }
        out.flush();
        out.close();
    }
    
    /**
     * Writes the bill to its opened (.paragon$) file under a name rebuilt from the bill's current
     * data, renaming this POS's existing file for the same id first so that a changed table or
     * total is reflected in the name; exceptions are only printed.
     */
    public void saveBill(final WorkingBill bill) {
        try {
            // A bill with no table and a zero total is not stored at all; with an empty table but
            // a total of 3.00 it is still saved.
            if (((bill.getTable()==null)||(bill.getTable().equals("")))&&
                 (bill.getTotalPrice().compareTo(Number.ZERO) == 0)) return;
        
            // A new bill gets its id from the shared counter before the name is built, because the
            // id is part of the file name.
            if (bill.getId() == null) //ak nema ID tak daj nove
                bill.setId(generId());
        
            File dir=new File(communicationDirectory);
            //rename file        
                        
            ParagonInfo info=new ParagonInfo(bill.getId(),ERPSingleton.getPos().getPosNumber(),bill.getTable(),""+bill.getSubTable(),bill.getTotalPrice(),bill.getUser().getId(),bill.getCustomer().getCode(),bill.getCreationTime());            
            File newFile=new File(dir,info.getFilename()+".paragon$");
            // The pattern is built from only the id and this POS's number, with the suffix
            // .paragon$ appended, so only a file already opened by this POS for this bill is
            // matched.
            String regex=ParagonInfo.getRegex(bill.getId(),ERPSingleton.getPos().getPosNumber(),null,null,null,null,null,null)+"\\.paragon\\$";
                        
            File[] files=dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir,String name) {
                    if (name.matches(regex)) return true;
                    return false;
                }                
            });
            // Only the first match is renamed; when none exists, toFile creates the new file
            // directly.
            if (files.length > 0) {
                File file=files[0];
                file.renameTo(newFile);
            }
            //save
            bill.toFile(newFile);
        }
        catch (Exception e) {
            e.printStackTrace();
        }   
    }
    
    /**
     * Takes a closed bill file for the given id, rewrites its owner to this POS, renames it to
     * .paragon$ and loads it into bill; a null id or no matching file leaves bill unchanged.
     */
    public void openBill(WorkingBill bill,Long id) {
        try {
            if (id == null) 
                return; //ak nema ID tak sa vrat
        
            File dir=new File(communicationDirectory);                      
            
            final String pos=""+ERPSingleton.getPos().getPosNumber();
            
            // String.matches needs the whole name to match, so a pattern ending in \.paragon skips
            // .paragon$ files, and a bill already opened by any POS is not taken.
            String regex=ParagonInfo.getRegex(id,null,null,null,null,null,null,null)+"\\.paragon";
            File[] files=dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir,String name) {
                    if (name.matches(regex)) return true;                    
                    return false;
                }                
            });
                                        
            if (files.length > 0) {
                File file=files[0];
                String fileName=file.getName();
                // The suffix is cut off before parsing because ParagonInfo is built from the name
                // without its extension.
                fileName=fileName.substring(0,fileName.length()-".paragon".length());
                ParagonInfo info=new ParagonInfo(fileName);                
                info.setOwnerPos(Integer.parseInt(pos));
                String newFilename=info.getFilename()+".paragon$";
                File newFile=new File(communicationDirectory,newFilename);
                file.renameTo(newFile);
                bill.fromFile(newFile);
            }                                                       
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes every opened .paragon$ file of this bill that belongs to this POS; closed .paragon
     * files and files of other POS terminals are kept.
     */
    public void deleteBill(WorkingBill bill) {
        try {
            if (bill.getId() == null) 
                return; //ak nema ID tak sa vrat
        
            File dir=new File(communicationDirectory);           
            final long id=bill.getId();
            final int pos=ERPSingleton.getPos().getPosNumber();
            String regex=ParagonInfo.getRegex(id,pos,null,null,null,null,null,null)+"\\.paragon\\$";
            File[] files=dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir,String name) {
                    if (name.matches(regex)) return true;
                    return false;
                }                
            });

            for (int i=0;i < files.length;i++) {
                File file=files[i];
                file.delete();
            }         
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Releases this POS's opened files for the bill by dropping the trailing $, so name.paragon$
     * becomes name.paragon and openBill can match it again.
     */
    public void closeBill(WorkingBill bill) {
        try {
            if (bill.getId() == null) 
                return; //ak nema ID tak sa vrat
        
            File dir=new File(communicationDirectory);
            final long id=bill.getId();
            final int pos=ERPSingleton.getPos().getPosNumber();
            String regex=ParagonInfo.getRegex(id,pos,null,null,null,null,null,null)+"\\.paragon\\$";
            File[] files=dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir,String name) {
                    if (name.matches(regex)) return true;
                    return false;
                }                
            });

            for (int i=0;i < files.length;i++) {
                File file=files[i];
                String fileName=file.getAbsolutePath();
                // Cutting one character from the absolute path removes exactly the $ that the
                // pattern requires at the end.
                fileName=fileName.substring(0,fileName.length()-1);
                file.renameTo(new File(fileName));
            }         
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the next bill id from the counter in paragon.lck, which every POS using this
     * directory shares. Example: the file holds "41", it is rewritten as "42" and 42 is returned.
     * A missing, empty or unreadable counter counts as 0, so the first id is 1. If the file
     * cannot be opened or locked, the exception is passed on.
     */
    public Long generId() {
        long id=0;        
        try {
            File file=new File(communicationDirectory,"paragon.lck");
            RandomAccessFile raf=new RandomAccessFile(file,"rw");
            FileChannel channel=raf.getChannel();
            // FileChannel.lock blocks until no other process holds a lock on the file, so
            // terminals sharing the directory serialise their read, increment and write.
            FileLock lock=channel.lock();    
            // readLine returns null for an empty file, and Long.parseLong(null) throws
            // NumberFormatException, which is how the empty case reaches the zero below.
            String data=raf.readLine();
            try {          
                id=Long.parseLong(data);
            }
            catch (NumberFormatException e) {
                id=0;
            }
            id++;
            raf.seek(0);
            // Truncating before the write leaves no characters of the old text after the new
            // digits.
            raf.setLength(0);
            raf.writeBytes(id+"");
            lock.release();            
            channel.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return id;
    }
    
    /**
     * Lists both closed and opened bill files for the table and returns the highest sub-table
     * number plus one; with sub-tables 1 and 3 present it returns 4, so gaps are not reused, and
     * with no files it returns 1.
     */
    public Integer generNewSubDesk(String tableNumber) {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        int index=0;
        for (int i=0;i < files.length;i++) {
            String filename=files[i];
            // The $ test decides how long a suffix to strip, so both file forms reach ParagonInfo
            // as bare names.
            if (filename.endsWith("$")) filename=filename.substring(0, filename.length()-".paragon$".length());
            else  filename=filename.substring(0, filename.length()-".paragon".length());
            ParagonInfo info=new ParagonInfo(filename);            
            int subTable=Integer.parseInt(info.getSubTable());
            if (subTable > index) index=subTable;
        }
        index++;
        return index;
    }
    
    public int getParagonCount(int tableNumber) {
        return getParagonCount(""+tableNumber);
    }
    
    /**
     * Counts the table's bill files in both states, so an opened and a closed bill each count
     * once.
     */
    public int getParagonCount(String tableNumber) {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        
        return files.length;
    }
    
    /**
     * Turns the sub-table number into a string and calls the String overload.
     */
    public ParagonInfo getParagonInfo(String tableNumber,int subtable) {
        return getParagonInfo(""+tableNumber,""+subtable);
    }
    
    public ParagonInfo[] getParagonsInfo(int tableNumber) {
        return getParagonsInfo(""+tableNumber);
    }
    
    /**
     * Returns one ParagonInfo per bill file of the table, opened or closed, in the order the
     * directory lists them; with no files the array is empty.
     */
    public ParagonInfo[] getParagonsInfo(String tableNumber) {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,tableNumber,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        ParagonInfo[] paragons=new ParagonInfo[files.length];
        for (int i=0;i < files.length;i++) {
            String fileName=files[i];
            if (fileName.endsWith("$")) fileName=fileName.substring(0,fileName.length()-".paragon$".length());
            else fileName=fileName.substring(0,fileName.length()-".paragon".length());
            paragons[i]=new ParagonInfo(fileName);            
        }
        
        return paragons;
    }
    
    /**
     * Returns the info for the first file that matches the table and sub-table, or null when none
     * exists.
     */
    public ParagonInfo getParagonInfo(String tableNumber,String subtable) {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,tableNumber,subtable,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,tableNumber,subtable,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        ParagonInfo info=null;
        if (files.length > 0) {
            String fileName=files[0];
            if (fileName.endsWith("$")) fileName=fileName.substring(0,fileName.length()-".paragon$".length());
            else fileName=fileName.substring(0,fileName.length()-".paragon".length());
            info=new ParagonInfo(fileName);            
        }
        
        return info;
    }
    
    /**
     * True when any POS holds the bill open, because the POS number in the pattern is left unset
     * and only the .paragon$ form is matched.
     */
    public boolean isParagonOpened(long id) {
        File dir=new File(communicationDirectory); 
        
        final String regex=ParagonInfo.getRegex(id,null,null,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex)) return true;
                return false;
            }
        });
        
        return files.length > 0;
    }
    
    /**
     * Only configured tables are in the map, so a table number that exists only in file names
     * gives null.
     */
    public Table getTable(String tableNumber) {
        return tables.get(tableNumber);
    }
    
    /**
     * Returns the configured tables in setup order, followed by table numbers that occur only in
     * bill file names, each wrapped in a new TableDefinition with an empty description and marked
     * virtual.
     */
    public List<TableDefinition> getAllTable() {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,null,null,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,null,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        
        List<String> virtualTables=new ArrayList<String>();
        for (int i=0;i < files.length;i++) {
            String fileName=files[i];
            if (fileName.endsWith("$")) fileName=fileName.substring(0,fileName.length()-".paragon$".length());
            else fileName=fileName.substring(0,fileName.length()-".paragon".length());            
            ParagonInfo info=new ParagonInfo(fileName);
            String tableNumber=info.getTable();
            // Virtual table numbers are collected per bill file, not per distinct table.
            if (!tables.containsKey(tableNumber)) {
                virtualTables.add(tableNumber);
            }
        }
        String[] virtualTablesArray=new String[virtualTables.size()];
        virtualTables.toArray(virtualTablesArray);
        // Sorting is by String, so "10" comes before "9".
        Arrays.sort(virtualTablesArray);
        // This local list hides the field of the same name, which is why the loop below reads the
        // map through this.tables.
        List<TableDefinition> tables=new ArrayList<TableDefinition>();
        for (int i=0;i < tablesList.size();i++) {
            tables.add(this.tables.get(tablesList.get(i)).getTable());
        }
        for (int i=0;i < virtualTablesArray.length;i++) {
            TableDefinition t=new TableDefinition();
            t.setTableDescription("");
            t.setTableNumber(virtualTablesArray[i]);
            t.setVirtualTable(true);
            tables.add(t);
        }
        return tables;
    }
    
    /**
     * Counts the configured tables plus one for every bill file whose table is not configured, the
     * same per-file rule getAllTable uses, so the two results agree.
     */
    public int getAllTableCount() {
        File dir=new File(communicationDirectory); 
        
        final String regex1=ParagonInfo.getRegex(null,null,null,null,null,null,null,null)+"\\.paragon";
        final String regex2=ParagonInfo.getRegex(null,null,null,null,null,null,null,null)+"\\.paragon\\$";
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {
                if (name.matches(regex1)) return true;
                if (name.matches(regex2)) return true;
                return false;
            }
        });
        
        int virtualCount=0;
        for (int i=0;i < files.length;i++) {
            String fileName=files[i];
            if (fileName.endsWith("$")) fileName=fileName.substring(0,fileName.length()-".paragon$".length());
            else fileName=fileName.substring(0,fileName.length()-".paragon".length());            
            ParagonInfo info=new ParagonInfo(fileName);
            if (!tables.containsKey(info.getTable())) {
                virtualCount++;
            }   
        }               
        return tablesList.size()+virtualCount;
    }
    
    /**
     * First renames this POS's opened .paragon$ files back to .paragon, then deletes closed bills
     * of this POS that match the pattern with an empty table field; the delete runs second so
     * bills released by the first step are also checked.
     */
    private void unlockParagons() {
        File dir=new File(communicationDirectory);
        if (!dir.exists()) dir.mkdirs();
        
        final String regex=ParagonInfo.getRegex(null,ERPSingleton.getPos().getPosNumber(),null,null,null,null,null,null)+"\\.paragon\\$";
        
        String[] files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {                
                if (name.matches(regex)) return true;
                return false;
            }
        });     
        // File.list returns null when the directory cannot be read, and then nothing is renamed.
        if (files != null) {
            for (int i=0;i < files.length;i++) {
                String fileName=files[i];
                // Only the suffix is swapped; the other name fields, including the owner POS, stay
                // as they were.
                String newFileName=fileName.substring(0,fileName.length()-".paragon$".length())+".paragon";
                File file=new File(dir,fileName);
                File newFile=new File(dir,newFileName);
                file.renameTo(newFile);
            }                            
        }    
        //Odstranim ucetnicky ktore neboli pridelene k zadnemu stolu a nemaju nic v sebe
        final String regex1="\\d+_"+ERPSingleton.getPos().getPosNumber()+"__\\w+_.+_0_\\w*_\\d{14}\\.paragon";
        
        files=dir.list(new FilenameFilter() {
            public boolean accept(File dir,String name) {                
                if (name.matches(regex1)) return true;
                return false;
            }
        });     
        if (files != null) {
            for (int i=0;i < files.length;i++) {
                String fileName=files[i];
                File file=new File(dir,fileName);
                // The delete result is used only to decide whether to print the removed file's
                // name.
                if (file.delete()) {
                    System.out.println("Mazem ucetnku bez stolu so sumou 0: "+fileName);
                }
            }                            
        }                                
    }
    
    /**
     * Volatile because run clears it on the loop thread while stop polls it from another thread.
     */
    private volatile Thread thread=null;
    /**
     * Volatile because run reads it on every pass without taking the monitor that start and stop
     * hold when they write it.
     */
    private volatile boolean running=false;
    static Logger logger=Logger.getLogger(PegasCommunicationServerZaloha.class.toString());
    public static final String CONFIG_FILE_NAME="pegas_communication_server.config";
    
}
