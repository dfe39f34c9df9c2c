/*
 * Runs a background loop for one point of sale. Each pass moves at most one queued paragon into
 * the local sales reports. When the clock passes a configured time of day, it replaces the local
 * commodity catalogue with a price list fetched through a SOAP call. It also uploads this POS's
 * .z40 closing files through a second SOAP call. The catalogue rebuild holds the POS controller's
 * ownership through setOwnerShip for its whole transaction. SQL failures go to
 * synchronizationSqlError, which rolls back and closes connections. Each uploaded file is renamed,
 * so it is picked up again only while it keeps its .z40 name.
 */
package sk.tallemex.synchronization.soap.euba;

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
import java.io.FileReader;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.WebServiceException;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.CommodityEan;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.synchronization.soap.euba.loadplu.DtExportKmenDatResponse;
import sk.tallemex.synchronization.soap.euba.loadplu.MioExportKmenDat_HTTPSPort_Client;
import sk.tallemex.synchronization.soap.euba.setup.ConfigBean;
import sk.tallemex.synchronization.soap.euba.z40.DtImportUzavierkyRequest;
import sk.tallemex.synchronization.soap.euba.z40.DtImportUzavierkyResponse;
import sk.tallemex.synchronization.soap.euba.z40.MioImportUzavierky_HTTPSPort_Client;

import synchronization.SynchronizationEvent;
import synchronization.SynchronizationListener;
import synchronization.csv.ParagonPluReportItem;

public class SynchronizationThread extends synchronization.SynchronizationThread {

    /**
     * Shared by all instances; every failure in this class is logged here at SEVERE level with its
     * stack trace.
     */
    static Logger logger = Logger.getLogger(SynchronizationThread.class.toString());
    /**
     * Caps the paragon query at one row, so each pass of run handles at most one queued paragon
     * before it decides how long to sleep.
     */
    private static final int SYNCHRONIZATION_LIMIT = 1;
    /**
     * Holds the SOAP credentials, the sender and receiver ids, the daily download time and the
     * directory scanned for .z40 files; it is read on every pass, so it must not be null.
     */
    private ConfigBean configBean = null;
    private Synchronizer synchronizer;
    private PosSetup pos;

    /**
     * Passes null as the base class's second argument; all exchange with the server in this class
     * goes through the SOAP clients, while paragons and the catalogue live on localConnection.
     */
    public SynchronizationThread(JDBCConnection localConnection, ConfigBean bean, PosSetup posSetup, List<Warehouse> stores, CashController posController, Synchronizer synchronizer) {
        super(localConnection, null, posSetup, stores, posController);
        this.configBean = bean;
        this.synchronizer = synchronizer;
        pos = posSetup;
    }

    @Override
    public void run() {
        // sdf parses the configured download time, which has hours and minutes only; sdf1 turns
        // the current time into a time of day with seconds. Both parse onto the same epoch day, so
        // the two results can be compared directly.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        Date startTime = new Date(System.currentTimeMillis());
        // lastTime is the time of day seen on the last successful pass, and a download fires only
        // when the configured time lies after it and not after now. It starts as the full current
        // date, which lies after any time parsed onto the epoch day, so the first pass never
        // triggers a download.
        Date lastTime = startTime;
        long lastFull = System.currentTimeMillis();
        // Reports connected at start; each later step sets the state to false when it throws and
        // back to true when it completes.
        connectedToServer(true);
        while (true) {
            boolean state = false;
            // While paused, none of the three steps run in a pass.
            if (!synchronizationPaused) {
                // Processes at most one queued paragon; the result decides the length of the sleep
                // at the end of the pass.
                state = synchroParagonToServer();

                /* zistenie, ci je cas na stiahnutie PLU */
                try {
                    // Formatting and then parsing drops the date part, leaving only the time of
                    // day, e.g. 14:05:33 on the epoch day.
                    Date actualTime = sdf1.parse(sdf1.format(new Date(System.currentTimeMillis())));
                    Date selectedTime = sdf.parse(configBean.getTimeToDownloadPLU());
                    // Worked case: the configured time is 06:00, the previous pass was at 05:59:58
                    // and this pass is at 06:00:03. 06:00 is not after now and is after lastTime,
                    // so the download runs. On the next pass lastTime is 06:00:03, so it does not.
                    // After midnight lastTime falls below 06:00 again, so the download fires once
                    // more the next morning.
                    if (!selectedTime.after(actualTime)) {
                        if (selectedTime.after(lastTime)) {
                            // The fetch runs before ownership is taken and before anything is
                            // deleted, so a network or SOAP failure leaves the local catalogue
                            // untouched and the POS unlocked.
                            DtExportKmenDatResponse response = MioExportKmenDat_HTTPSPort_Client.loadPlu(configBean.getReceiverId(), configBean.getSenderId(), configBean.getHttpUsername(), configBean.getHttpPassword(), true);
                            // This takes ownership on the POS controller before the catalogue is
                            // wiped, and it blocks until the controller grants it. Ownership is
                            // handed back in the finally block below.
                            setOwnerShip(this);
                            String sql;
                            // One timestamp marks every rebuilt commodity as changed at the same
                            // instant.
                            java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

                            Statement localStmt = null;
                            try {
                                localStmt = createLocalStatement();
                                // The deletes and all the inserts below run in this one
                                // transaction, so a rollback restores the old catalogue instead of
                                // leaving it empty or half rebuilt.
                                localConnection.transactionBegin(localStmt);

                                // Categories, stock amounts, serial numbers and EAN codes are
                                // wiped together with the commodities, because each of them is
                                // recreated from the downloaded list.
                                sql = "DELETE from user_codes.commodity";
                                localStmt.execute(sql);

                                sql = "DELETE from user_codes.commodity_category";
                                localStmt.execute(sql);

                                sql = "DELETE from warehouse.commodity_amount";
                                localStmt.execute(sql);

                                sql = "DELETE from warehouse.commodity_serial_number";
                                localStmt.execute(sql);

                                sql = "DELETE from user_codes.ean_code";
                                localStmt.execute(sql);




                                // Categories are created on demand, one for each distinct integer
                                // VAT rate, and reused by later items that have the same rate.
                                HashMap<Number, CommodityCategory> categories = new HashMap<Number, CommodityCategory>();

                                List<DtExportKmenDatResponse.Item> items = response.getItem();
                                for (int i = 0; i < items.size(); i++) {
                                    DtExportKmenDatResponse.Item item = items.get(i);
                                    String ean = item.getEAN11();
                                    String number = item.getNUMTP();
                                    String plu;
                                    try {
                                        // Parsing as int strips leading zeros, so 000012345
                                        // becomes 12345; a material number that is not numeric, or
                                        // is too large for int, keeps its raw text.
                                        plu = "" + Integer.parseInt(item.getMATNR());
                                    } catch (Exception e) {
                                        plu = item.getMATNR();
                                    }
                                    String name = item.getMAKTX();
                                    Number unitPriceWithVat = new Number(item.getKBETR());
                                    // intValue drops any fraction of the rate; the result serves
                                    // both as the category key and as the commodity's VAT.
                                    Number vat = new Number(item.getZKBETR().intValue());

                                    CommodityCategory category;
                                    if (categories.containsKey(vat)) {
                                        category = categories.get(vat);
                                    } else {
                                        category = new CommodityCategory();
                                        // A rate of 20 yields the code CAT20 and the name Category
                                        // 20%. The category is saved at once, so its id is
                                        // available to the commodity below.
                                        category.setCode("CAT" + vat.intValue());
                                        category.setCanBeDiscounted(true);
                                        category.setName("Category " + vat.intValue() + "%");
                                        category.setOpenSellingPrice(false);
                                        category.setPosId(posSetup.getId());
                                        category.setRealAmountSale(true);
                                        category.setReturnableContainer(false);
                                        category.setSaleOnOpenParagon(true);
                                        category.setTicketRestaurant(true);
                                        category.setUseSerialNumber(false);
                                        category.setVat(vat);
                                        category.setWeightedCommodity(false);
                                        sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);
                                        categories.put(vat, category);
                                    }

                                    Commodity commodity = new Commodity();

                                    commodity.setCategoryId(category.getId());
                                    commodity.setActionPack(false);
                                    commodity.setCommodityCode(plu);
                                    commodity.setContainerCode(null);
                                    // Names longer than 40 characters are cut to their first 40;
                                    // the same text is also used as the menu name.
                                    if (name.length() > 40) {
                                        name = name.substring(0, 40);
                                    }
                                    commodity.setCommodityName(name);
                                    commodity.setMenuName(name);
                                    commodity.setReturnableContainer(category.isReturnableContainer());
                                    commodity.setTicketRestaurant(false);
                                    commodity.setUseSerialNumber(false);
                                    commodity.setVat(vat);
                                    commodity.setWeightedCommodity(category.isWeightedCommodity());
                                    commodity.setMainPlu(true);
                                    commodity.setMaxDiscount(Number.HUNDRED);
                                    commodity.setMenuId(null);
                                    commodity.setPosId(posSetup.getId());
                                    commodity.setSellingPriceWithVat(unitPriceWithVat);
                                    // The net price is the gross price divided by (100 + vat) /
                                    // 100; for 12.00 at 20 percent that is 12.00 / 1.20 = 10.00.
                                    commodity.setSellingPriceWithoutVat(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                    commodity.setUnit("  ");
                                    commodity.setCapacityUnit(null);
                                    commodity.setCapacitySize(null);
                                    commodity.setLastChanged(now);
                                    sk.tallemex.pos.data.db.controller.Commodity.save(localStmt, commodity);

                                    // Items without an EAN get no barcode row.
                                    if (ean != null) {
                                        CommodityEan eanDao = new CommodityEan();
                                        eanDao.setCommodityCode(commodity.getCommodityCode());
                                        eanDao.setEan(ean);
                                        eanDao.setPosId(posSetup.getId());
                                        sk.tallemex.pos.data.db.controller.CommodityEan.addEanInformation(localStmt, eanDao);
                                    }

                                    // Every configured warehouse gets a stock row for the
                                    // commodity under batch "*", with zero stock price.
                                    for (int j = 0; j < stores.size(); j++) {
                                        Warehouse w = stores.get(j);
                                        CommodityAmount amount = new CommodityAmount();
                                        amount.setCommodityCode(commodity.getCommodityCode());
                                        amount.setWarehouseCode(w.getWarehouseCode());
                                        amount.setCommodityBatch("*");
                                        // Both branches leave the starting amount at zero.
                                        if (ERPSingleton.getConfig().isIgnoreWithCommodityAmount()) {
                                            amount.setAmount(Number.ZERO);
                                        } else {
                                            try {
                                                Number a = new Number(0);
                                                amount.setAmount(a);
                                            } catch (NumberFormatException e) {
                                                amount.setAmount(Number.ZERO);
                                            }
                                        }
                                        // The same net price is written to the base level and to
                                        // all four extra levels, and the same gross price below,
                                        // so every price level matches the downloaded price.
                                        amount.setSellingPriceWithoutVat(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                        amount.setSellingPriceWithoutVat1(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                        amount.setSellingPriceWithoutVat2(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                        amount.setSellingPriceWithoutVat3(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                        amount.setSellingPriceWithoutVat4(unitPriceWithVat.divide(Number.HUNDRED.add(vat).divide(Number.HUNDRED)));
                                        amount.setSellingPriceWithVat(unitPriceWithVat);
                                        amount.setSellingPriceWithVat1(unitPriceWithVat);
                                        amount.setSellingPriceWithVat2(unitPriceWithVat);
                                        amount.setSellingPriceWithVat3(unitPriceWithVat);
                                        amount.setSellingPriceWithVat4(unitPriceWithVat);
                                        amount.setStockPrice(Number.ZERO);

                                        amount.save(localStmt);
                                    }
                                }
                                // The commit comes before the listeners are told, so a listener
                                // that reloads commodities sees only the complete new catalogue.
                                localConnection.transactionCommit(localStmt);
                                localStmt.close();
                                for (Iterator<SynchronizationListener> it = listeners.keySet().iterator(); it.hasNext();) {
                                    SynchronizationListener listener = it.next();
                                    // Each listener gets a batch-load event after every successful
                                    // rebuild.
                                    listener.commodityStateChanged(new SynchronizationEvent(this, SynchronizationEvent.BATCH_LOAD, null));
                                }
                            } catch (SQLException e) {
                                // The handler rolls back, closes the statement and the
                                // connections, and marks the server disconnected. Rethrowing lets
                                // the outer catch log the error and leave lastTime unchanged.
                                synchronizationSqlError(e, localStmt, null);
                                throw (e);
                            } catch (RuntimeException e) {
                                // Non-SQL failures are rolled back here; localStmt is null only if
                                // createLocalStatement produced no statement.
                                if (localStmt != null) {
                                    localConnection.transactionRollback(localStmt);
                                    localStmt.close();
                                }
                                throw (e);
                            } finally {
                                // Ownership is released whether the rebuild committed or failed,
                                // so a failure also hands the POS back.
                                setOwnerShip(null);
                            }
                        }
                    }
                    connectedToServer(true);
                    // This step is skipped when anything above throws, so lastTime keeps its older
                    // value and the download condition is tested against it again on the next
                    // pass.
                    lastTime = actualTime;
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    connectedToServer(false);
                }

                /* poslanie Z40 suborov na server */
                try {
                    File reportDir = new File(configBean.getReportDir());
                    // Builds a three-digit prefix from the POS number: 7 gives 0007 and then 007,
                    // while 1234 gives 0001234 and then 234.
                    String pc = "000" + posSetup.getPosNumber();
                    pc = pc.substring(pc.length() - 3, pc.length());
                    final String posCode = pc;
                    // Only regular files whose name starts with this POS's prefix and ends in
                    // .z40, ignoring case, are picked. Files already renamed by
                    // sendPluReportToServer no longer end in .z40, so they are skipped.
                    File[] files = reportDir.listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isFile() && pathname.getName().toLowerCase().startsWith(posCode) &&
                                pathname.getName().toLowerCase().endsWith(".z40")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // listFiles returns null when the directory does not exist or cannot be read;
                    // nothing is sent in that pass.
                    if (files != null) {
                        Arrays.sort(files, new Comparator<File>() {

                            @Override
                            public int compare(File f1, File f2) {
                                // The sort key is "20" followed by characters 4 to 8 and character
                                // 11 of the name, read as one integer, and files go out in
                                // ascending key order. A name that is too short, or not numeric at
                                // those places, makes the sort throw, and the outer catch then
                                // skips the whole batch for this pass.
                                Integer n1 = Integer.parseInt("20" + f1.getName().substring(4, 9) + f1.getName().substring(11, 12));
                                Integer n2 = Integer.parseInt("20" + f2.getName().substring(4, 9) + f2.getName().substring(11, 12));
                                return n1.compareTo(n2);
                            }
                        });
                        for (int i = 0; i < files.length; i++) {
                            // Each file is handled on its own; sendPluReportToServer catches its
                            // own exceptions, so one bad file does not stop the rest.
                            sendPluReportToServer(files[i]);
                        }
                    }
                    connectedToServer(true);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    connectedToServer(false);
                }

                try {
                    // A pass that handled a paragon sleeps only 10 ms, so a backlog drains at
                    // about one paragon per pass; an idle pass waits 5 seconds.
                    if (state == false) {
                        Thread.sleep(5000);
                    } else {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop and with it the thread.
                    break;
                }
            }
        }
    }

    /**
     * Turns one closing file into a SOAP request and records the outcome by renaming the file.
     */
    private void sendPluReportToServer(File filename) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filename));
            List<DtImportUzavierkyRequest.Item> items = new ArrayList<DtImportUzavierkyRequest.Item>();

            // The send date is "20" plus the six characters at positions 4 to 9, parsed as
            // yyyyMMdd; if they do not form such a date, the parse throws and the file ends up
            // with an .error name.
            String dateString = "20" + filename.getName().substring(4, 10);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(dateString);

            for (String line = br.readLine(); line != null; line = br.readLine()) {
                String[] data = line.split(";");
                // Only lines whose first field is 91 and that have at least three fields become
                // items: field 1 is the material number and field 2 the quantity. For example,
                // 91;12345;2.5 gives material 12345 with quantity 2.500 after rounding half up to
                // three decimals.
                if ((data.length > 2) && data[0].equals("91")) {
                    DtImportUzavierkyRequest.Item item = new DtImportUzavierkyRequest.Item();
                    item.setMATNR(data[1]);
                    // A quantity that is not a valid decimal throws NumberFormatException, which
                    // sends the whole file to .error.
                    BigDecimal amount = new BigDecimal(data[2]);
                    amount = amount.setScale(3, BigDecimal.ROUND_HALF_UP);
                    item.setMNOZSTVOTOTAL(amount);
                    items.add(item);
                }
            }
            br.close();

            // A file with no 91 lines is marked as sent without any SOAP call.
            if (items.size() > 0) {
                DtImportUzavierkyResponse response = MioImportUzavierky_HTTPSPort_Client.sendZ40(configBean.getReceiverId(), configBean.getSenderId(), configBean.getHttpUsername(), configBean.getHttpPassword(), true, date, items);
                // Only status 0 counts as success; any other status becomes an exception carrying
                // the server's message, which ends in the .error rename below.
                if (response.getSTATUS().equals("0")) {
                    File newFilename = new File(filename.getAbsolutePath() + ".sended");
                    // While the target name is taken, a random number is appended to the name, so
                    // an earlier renamed file is not overwritten.
                    while (newFilename.exists()) {
                        newFilename = new File(filename.getAbsolutePath() + "_" + ((int) (Integer.MAX_VALUE * Math.random())) + ".sended");
                    }
                    filename.renameTo(newFilename);
                } else {
                    throw new Exception("SOAP RETURN:" + response.getMESSAGE());
                }
            } else {
                File newFilename = new File(filename.getAbsolutePath() + ".sended");
                while (newFilename.exists()) {
                    newFilename = new File(filename.getAbsolutePath() + "_" + ((int) (Integer.MAX_VALUE * Math.random())) + ".sended");
                }
                filename.renameTo(newFilename);
            }
        } catch (WebServiceException e) {
            // When the connection is refused, the method waits ten minutes (600000 ms) and returns
            // without renaming, so the file keeps its .z40 name and is retried on a later pass.
            // Any other web service error is logged and leads to .error.
            if ((e.getCause() != null) && (e.getCause() instanceof ConnectException)) {
                try {
                    Thread.sleep(600000);
                } catch (Exception x) {
                    // Restores the interrupt flag, so the interrupt is not lost and the sleep at
                    // the end of run's pass throws and ends the loop.
                    Thread.currentThread().interrupt();
                }
                return;
            }
            logger.log(Level.SEVERE, e.getMessage(), e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            // Closes the reader on the exception paths; on success it was already closed above.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception x) {
                }
            }
        }
        // Reached on every path except the connection-refused return. After a successful .sended
        // rename the original path no longer exists, so this rename moves nothing; only files
        // whose parse or send failed end up with an .error name.
        File newFilename = new File(filename.getAbsolutePath() + ".error");
        while (newFilename.exists()) {
            newFilename = new File(filename.getAbsolutePath() + "_" + ((int) (Integer.MAX_VALUE * Math.random())) + ".error");
        }
        filename.renameTo(newFilename);
    }

    /**
     * Logs the error, then rolls back and closes whichever statements are given. It then closes
     * the local and remote connections and marks the server disconnected. Both callers in this
     * class pass null for the remote statement.
     */
    private void synchronizationSqlError(SQLException e, Statement localStmt, Statement remoteStmt) {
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
                System.out.println("Remote transaction rollback ========================================================");
                remoteStmt.close();
                System.out.println("Remote connection close ========================================================");
            } catch (SQLException e1) {
                logger.log(Level.SEVERE, e.getMessage(), e1);
            }
        }
        try {
            // Errors while closing are ignored; if creating a statement later fails,
            // createLocalStatement re-initialises the connection.
            localConnection.close();
        } catch (Exception e1) {
        }
        try {
            // Marks the server disconnected before the remote close, so the state is updated even
            // if closing throws.
            connectedToServer(false);
            remoteConnection.close();
            System.out.println("Remote connection close ========================================================");
        } catch (Exception e1) {
        }
    }

    /**
     * Tries once and, on SQLException, re-initialises the connection and tries again; a second
     * SQLException propagates to the caller. If re-initialisation fails with
     * ClassNotFoundException, that is only logged and null is returned.
     */
    private Statement createLocalStatement() throws SQLException {
        Statement localStmt = null;
        try {
            localStmt = localConnection.createStatement();
        } catch (SQLException e) {
            //pri chybe sa spojenie znovu inicializuje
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
     * A non-null owner first tells listeners to wait, then locks the POS with the message
     * BackOffice connected; null releases it with an empty message. Afterwards listeners get the
     * current connection state.
     */
    private void setOwnerShip(Object owner) {
        String message = "BackOffice connected";
        if (owner != null) {
            for (Iterator<SynchronizationListener> it = listeners.keySet().iterator(); it.hasNext();) {
                SynchronizationListener listener = it.next();
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_WAITING);
            }
        } else {
            message = "";
        }

        // Polls every 100 ms until the controller accepts the change; an interrupt returns at once
        // and skips the listener updates below.
        while (!posController.setOwnership(this, owner, message)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        for (Iterator<SynchronizationListener> it = listeners.keySet().iterator(); it.hasNext();) {
            SynchronizationListener listener = it.next();
            // The reported state follows remoteServerConnected at the moment ownership changes.
            if (remoteServerConnected) {
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_CONNECTED);
            } else {
                listener.connectionStateChanged(SynchronizationListener.CONNECTION_STATE_DISCONNECTED);
            }
        }
        // The synchronized flag is cleared whenever the server is reported as disconnected.
        if (!remoteServerConnected) {
            synchronizedNow(false);
        }
    }

    /**
     * This override and the others that return false tell the base class that the kind of
     * synchronization did nothing. This class handles only paragons, the catalogue download and
     * closing files.
     */
    @Override
    protected boolean synchroReferentFromServer() {
        return false;

    }

    @Override
    protected boolean synchroExchangeRateFromServer() {
        return false;

    }

    @Override
    protected boolean synchroBookingFromServer() {
        return false;

    }

    @Override
    protected boolean synchroReservationFromServer() {
        return false;

    }

    @Override
    protected boolean synchroActionPackFromServer() {
        return false;

    }

    @Override
    protected boolean synchroCustomerFromServer() {
        return false;

    }

    @Override
    protected boolean synchroCommodityFromServer() {
        return false;

    }

    @Override
    protected boolean synchroPosStateToServer() {
        return false;

    }

    @Override
    protected boolean synchroAllPosStateToServer() {
        return false;
    }

    /**
     * Moves at most one queued paragon into the reports and deletes its queue rows, all in one
     * transaction, and returns true only when a row was found. Running a statement closes its open
     * ResultSet, so two statements are used. The queue query stays on localStmt while report
     * writes and deletes go through localStmt1.
     */
    public boolean synchroParagonToServer() {
        boolean state = false;
        Statement localStmt = null;
        Statement localStmt1 = null;
        String sql;
        try {
            localStmt = createLocalStatement();
            localStmt1 = createLocalStatement();
            localConnection.transactionBegin(localStmt);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            // Dialects place the row limit either right after SELECT or at the end of the query,
            // as isLimitExpressionAtEnd reports.
            if (!localConnection.isLimitExpressionAtEnd()) {
                sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
            }
            // The condition on s.pos_id keeps only the queue entries of this POS.
            sb.append(" * FROM synchronization.paragon b LEFT JOIN synchronization.synchronization s ON b.synchronization_id = s.id LEFT JOIN public_data.pos_setup p ON s.pos_id = p.id WHERE s.pos_id=" + posSetup.getId() + " ");
            if (localConnection.isLimitExpressionAtEnd()) {
                sb.append(localConnection.getLimitExpression(SYNCHRONIZATION_LIMIT));
            }
            sql = sb.toString();
            // setMaxRows caps the result at one row as well; it is reset to 0, meaning no limit,
            // once the query has run.
            localStmt.setMaxRows(SYNCHRONIZATION_LIMIT);
            ResultSet rs = new ResultSet(localStmt.executeQuery(sql));
            localStmt.setMaxRows(0);
            // The synchronized flag is cleared first and set again only when a paragon is found.
            synchronizedNow(false);
            while (rs.next()) {
                state = true;
                synchronizedNow(true);
                Long sId = rs.getLong("synchronization_id");
                Long bId = rs.getLong("paragon_id");
                Bill b = new Bill(bId);
                // A bill that cannot be loaded gets no report, but its queue rows are still
                // deleted below, so it does not hold up the paragons queued after it.
                if (!b.isNew()) {
                String customerCode = b.getCustomer().getCode();
                if (customerCode == null) {
                    customerCode = "";
                }
                // Per-bill totals keyed by customer, commodity, warehouse and batch; amounts,
                // prices and both kinds of discount all add into the same entries.
                Map<Integer, ParagonPluReportItem> pluReport = new HashMap<Integer, ParagonPluReportItem>();
                for (int i = 0; i < b.getItemCount(); i++) {
                    BillItem item = b.getAt(i);
                    if (item instanceof BillCommodityItem) {
                        BillCommodityItem cItem = (BillCommodityItem) item;
                        // Every report registration is done for both 40 and 41 on localStmt1,
                        // inside the same transaction as the queue deletion.
                        cItem.registerToPluReport(40, localStmt1);
                        cItem.registerToPluReport(41, localStmt1);
                        cItem.registerToAssortmentReport(40, localStmt1);
                        cItem.registerToAssortmentReport(41, localStmt1);
                        cItem.registerToCategoryReport(40, localStmt1);
                        cItem.registerToCategoryReport(41, localStmt1);

                        // The key is the hash of customer, commodity code, warehouse and batch
                        // joined by ||, so every line with the same four values on this bill adds
                        // into one entry.
                        Integer itemId = (customerCode + "||" + cItem.getCommodity().getCommodityCode() + "||" + cItem.getCommodity().getWarehouseCode() + "||" + cItem.getCommodity().getCommodityBatch()).hashCode();
                        ParagonPluReportItem pluReportItem;
                        if (pluReport.containsKey(itemId)) {
                            pluReportItem = pluReport.get(itemId);
                        } else {
                            pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(),
                                cItem.getItemName(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch(),
                                cItem.getCommodity().getCommodity().getUnit(), cItem.getCommodity().getVat());
                            pluReport.put(itemId, pluReportItem);
                        }
                        // Amounts and gross prices accumulate; for example, lines of 2 and 3
                        // pieces of one commodity give 5 pieces in one entry.
                        pluReportItem.setAmount(pluReportItem.getAmount().add(cItem.getRealAmount()));
                        pluReportItem.setPrice(pluReportItem.getPrice().add(cItem.getRealTotalPriceWithVat(7)));
                    } else if (item instanceof BillDiscountItem) {
                        BillDiscountItem dItem = (BillDiscountItem) item;
                        // A discount applies to the nearest earlier item that is a commodity or a
                        // subtotal; other item kinds in between are passed over. With neither
                        // before it, the discount is not registered.
                        for (int k = i - 1; k >= 0; k--) {
                            BillItem parentItem = b.getAt(k);
                            if (parentItem instanceof BillCommodityItem) {
                                System.out.println("Discount: " + dItem.getRealTotalPriceWithVat(7));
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
                                    pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(),
                                        cItem.getItemName(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch(),
                                        cItem.getCommodity().getCommodity().getUnit(), cItem.getCommodity().getVat());
                                    pluReport.put(itemId, pluReportItem);
                                }
                                // The item discount is accumulated apart from the price and the
                                // subtotal discount of the same entry.
                                pluReportItem.setItemDiscount(pluReportItem.getItemDiscount().add(dItem.getRealTotalPriceWithVat(7)));

                                break;
                            } else if (parentItem instanceof BillSubTotalItem) {
                                // A subtotal discount is spread over the commodity items before
                                // index i - 1 in proportion to their gross price, using ratio =
                                // discount / sum of their prices.
                                Number stDiscount = dItem.getRealTotalPriceWithVat(1);
                                Number itemSum = Number.ZERO;
                                // Index of the last commodity item seen; that item takes whatever
                                // remains, so the shares add up to exactly the discount.
                                int lastCommodityItem = 0;
                                for (int j = 0; j < i - 1; j++) {
                                    BillItem x = b.getAt(j);
                                    if (x instanceof BillCommodityItem) {
                                        itemSum = itemSum.add(((BillCommodityItem) x).getRealTotalPriceWithVat(1));
                                        lastCommodityItem = j;
                                    }
                                }

                                Number usedSum = Number.ZERO;
                                Number ratio = Number.ONE;
                                // With a zero sum, the ratio stays 1 to avoid a division by zero.
                                if (itemSum.compareTo(Number.ZERO) != 0) {
                                    ratio = stDiscount.divide(itemSum);
                                }
                                for (int j = 0; j < i - 1; j++) {
                                    BillItem x = b.getAt(j);
                                    if (x instanceof BillCommodityItem) {
                                        BillCommodityItem cItem = (BillCommodityItem) x;
                                        Number d;
                                        // Worked case: a discount of 1.00 over three items of
                                        // 10.00 each gives a ratio of 1/3. The first two items get
                                        // 0.33 each after rounding, and the last gets 1.00 - 0.66
                                        // = 0.34.
                                        if (j == lastCommodityItem) {
                                            d = stDiscount.subtract(usedSum);
                                        } else {
                                            d = cItem.getRealTotalPriceWithVat(1).multiply(ratio);
                                            // These two checks stop the running total from passing
                                            // the discount, for positive and negative discounts
                                            // alike, so later items get only what is left.
                                            if (stDiscount.compareTo(Number.ZERO) > 0 && d.add(usedSum).compareTo(stDiscount) > 0) {
                                                d = stDiscount.subtract(usedSum);
                                            }
                                            if (stDiscount.compareTo(Number.ZERO) < 0 && d.add(usedSum).compareTo(stDiscount) < 0) {
                                                d = stDiscount.subtract(usedSum);
                                            }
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
                                            pluReportItem = new ParagonPluReportItem(customerCode, cItem.getCommodity().getCommodityCode(),
                                                cItem.getItemName(), cItem.getCommodity().getWarehouseCode(), cItem.getCommodity().getCommodityBatch(),
                                                cItem.getCommodity().getCommodity().getUnit(), cItem.getCommodity().getVat());
                                            pluReport.put(itemId, pluReportItem);
                                        }
                                        pluReportItem.setSubtotalDiscount(pluReportItem.getSubtotalDiscount().add(d));
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                }

                // Queue rows are deleted even for bills that produced no report; the paragon rows
                // that point at the synchronization row go first, then the row itself.
                sql = "DELETE FROM synchronization.paragon WHERE synchronization_id=" + sId;
                localStmt1.execute(sql);

                sql = "DELETE FROM synchronization.synchronization WHERE id=" + sId;
                localStmt1.execute(sql);
            }
            rs.close();
            // Committing after the loop makes the report registration and the queue deletion one
            // unit. On SQLException the handler rolls both back, so the paragon stays queued for a
            // later call.
            localConnection.transactionCommit(localStmt);
            localStmt1.close();
            localStmt.close();
        } catch (SQLException e) {
            // SQL errors are handled here and not rethrown, so the method returns the state
            // reached before the failure.
            synchronizationSqlError(e, localStmt, null);
        }
        return state;
    }

    /**
     * Stored and all-paragon transfers, and the booking, reservation and blocked-amount uploads,
     * are likewise left undone by returning false.
     */
    @Override
    protected boolean synchroStoredParagonToServer() {
        return false;

    }

    @Override
    protected boolean synchroStoredParagonFromServer() {
        return false;

    }

    @Override
    protected boolean synchroAllParagonToServer() {
        return false;

    }

    @Override
    protected boolean synchroBookingToServer() {
        return false;

    }

    @Override
    protected boolean synchroReservationToServer() {
        return false;

    }

    @Override
    protected boolean synchroBlockedCommodityAmountToServer() {
        return false;

    }

    /**
     * Returns true unconditionally, so this thread never holds back an exit.
     */
    @Override
    public boolean isReadyToExit() {
        return true;
    }

    /**
     * Also unconditional: the financial report is never delayed on this thread's account.
     */
    @Override
    public boolean isReadyToFinancialReport() {
        return true;
    }
}
