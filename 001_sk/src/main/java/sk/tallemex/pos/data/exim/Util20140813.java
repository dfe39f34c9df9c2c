/*
 * Copies a fixed set of POS database tables to and from one UTF-8 text file. exportCommand runs
 * Derby's export query for each table into a temporary file. It appends those CSV rows under two
 * bracketed header lines that name the table and its columns. importCommand empties the same
 * tables, splits the file back into one temporary file per section and loads each with Derby's
 * import procedure, all on one Statement from ERPSingleton's connection. exportCommdity1 and
 * importCommdity1 are a separate path that writes commodity-related records through CsvManager and
 * reads them back line by line.
 */
package sk.tallemex.pos.data.exim;

import general.ERPSingleton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.csv.CsvManager;
import sk.tallemex.sql.ResultSet;

public class Util20140813 {
    /**
     * Class.toString() yields the name with a leading "class " prefix, so that is the logger's
     * name; only exportCommdity1 logs through it.
     */
    static Logger logger=Logger.getLogger(Util20140813.class.toString());
    
    /**
     * Overwrites filename with every listed table, in the order of the calls below. Any
     * IOException or SQLException is printed and rethrown wrapped in RuntimeException.
     */
    public static void exportCommand(String filename) {
        try {
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
            // PrintWriter never throws on write failure and only sets an error flag, which is why
            // checkError is tested once all sections are written.
            PrintWriter bw = new PrintWriter(out);
            Statement stmt = null;
            try {
            // One Statement serves every export call, and the finally block closes it even if a
            // later export fails.
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            
            // Each column list both selects the columns and fixes their order in the file.
            // importCommand passes this same header list as the insert columns, so data fields and
            // column names line up by position.
            export("AMOUNT,SELLING_PRICE,SELLING_PRICE_AND_VAT,COMMODITY_CODE,WAREHOUSE_CODE,ACTION_PACK_CODE", "USER_CODES.ACTION_PACK_ITEM", stmt, bw);
            export("AGE,ID,AGE_ID", "USER_CODES.AGE_TABLE", stmt, bw);
            export("ID,NAME,AMOUNT,SPECIAL_PRICE,DISCOUNT_TYPE,ACTIVE", "USER_CODES.AMOUNT_DISCOUNT", stmt, bw);
            export("ID,DISCOUNT_ID,COMMODITY_CODE", "USER_CODES.AMOUNT_DISCOUNT_COMMODITY", stmt, bw);
            export("WAREHOUSE_CODE", "USER_CODES.AVAILABLE_STORE", stmt, bw);
            export("NAME,ICO_PARTNER,ADDRESS_1,ADDRESS_2,POSTAL_CODE,CITY,ICDPH,TELEPHONE,FAX,CONTACT_PERSON,CUSTOMER,SUPPLIER,DELETED,ID,COUNTRY,DEFAULT_PRICE_LEVEL,DIC,CODE,RELATIVE_DISCOUNT,ABSOLUTE_DISCOUNT,PRICELIST_NAME,FINISH_PARAGON_WITHOUT_PAYMENT,USER_CREDIT,USER_CREDIT_PIN,PARTNER_CARD,TURNOVER", "USER_CODES.BUSSINESS_PARTNER", stmt, bw);
            export("COMMODITY_CODE,CONTAINER_CODE,UNIT,COMMODITY_NAME,SELLING_PRICE_WITHOUT_VAT,MAX_DISCOUNT,DELETED,SELLING_PRICE_WITH_VAT,CATEGORY_ID,RECHARGE_GROUP_ID,AGE_ID,IS_MAIN_PLU,VAT,USE_SERIAL_NUMBER,RETURNABLE_CONTAINER,ACTION_PACK,WEIGHTED_COMMODITY,TICKET_RESTAURANT,MENU_ID,PRINTER_NAME_1,PRINTER_COPY_1,PRINTER_NAME_2,PRINTER_COPY_2,PRINTER_NAME_3,PRINTER_COPY_3,MENU_NAME,PRELINE,POSTLINE,MEMO,LAST_CHANGED,IMAGE_PATH,COMMODITY_NAME_NO_PUNCTUATION,CAPACITY_UNIT,CAPACITY_SIZE,SORTIMENT_INDEX,LINKED_COMMODITY_CODE","USER_CODES.COMMODITY", stmt, bw);
            export("VAT,USE_SERIAL_NUMBER,RETURNABLE_CONTAINER,ACTION_PACK,ID,WEIGHTED_COMMODITY,TICKET_RESTAURANT,PRINTER_NAME_1,PRINTER_COPY_1,PRINTER_NAME_2,PRINTER_COPY_2,PRINTER_NAME_3,PRINTER_COPY_3,NAME,CODE,SALE_ON_OPEN_PARAGON,REAL_AMOUNT_SALE,OPEN_SELLING_PRICE,CONSOLIDATE_COMMODITY_ON_ORDER_TO_KITCHEN,SCALE_NUMBER,CAN_BE_DISCOUNTED,LOYALTY_BONUS_EURO,LOYALTY_BONUS_POINTS", "USER_CODES.COMMODITY_CATEGORY", stmt, bw);
            export("ID,PARENT_ID,MENU_NAME,MENU_CODE,NAME,IMAGE_PATH,BG_COLOR", "USER_CODES.COMMODITY_MENU", stmt, bw);
            export("ID,GROUP_NUMBER,DISCOUNT", "USER_CODES.COMMODITY_RECHARGE_GROUP", stmt, bw);
            export("CURRENCY_CODE,CURRENCY_NAME,ID,DELETED,SMALLEST_COIN,EXCHANGE_RATE,INVERT", "USER_CODES.CURRENCY", stmt, bw);
            export("ID,DEALER_CODE,DEALER_NAME,DELETED", "USER_CODES.DEALER", stmt, bw);
            export("EAN_CODE,PACKAGE_LEVEL,COMMODITY_CODE", "USER_CODES.EAN_CODE", stmt, bw);
            export("FUNCTION_CODE,WEIGHT_FIELD,CHECK_DIGIT,WEIGHT_PRECISION,SPECIAL_ACTION", "USER_CODES.IN_STORE_MARKING_CODE", stmt, bw);
            export("PACKAGE_LEVEL,AMOUNT,UNIT_PRICE_WITH_VAT,UNIT_PRICE_WITH_VAT_1,UNIT_PRICE_WITH_VAT_2,UNIT_PRICE_WITH_VAT_3,UNIT_PRICE_WITH_VAT_4,UNIT_PRICE_WITH_VAT_5,COMMODITY_CODE", "USER_CODES.PACKAGE", stmt, bw);
            export("ID,NAME,CURRENCY_ID,ACTIVE,CAN_RETURN_CASH,DELETED,OVERPAY,SMALLEST_COIN,NUMBER_OF_PARAGON_COPY,FM_ID,MEDIA_KEY_INDEX,USE_PAYMENT_TERMINAL,OPEN_DRAWER_NUMBER,TICKET_RESTAURANT,MINIMAL_PAYMENT,USE_USER_CREDIT", "USER_CODES.PAYMENT_TYPE", stmt, bw);
            export("ID,CODE,AMOUNT,PAYMENT_TYPE_ID","USER_CODES.PRESET_TENDER", stmt, bw);
            export("USER_ID,USER_ROLE_ID","USER_CODES.REL_USER_USERROLE", stmt, bw);
            export("MESSAGE_NUMBER,MESSAGE","USER_CODES.TEXT_MESSAGE", stmt, bw);
            export("NAME,DELETED,CAN_CHANGE_SELLING_PRICE,CAN_ADD_CASH,MAXIMUM_COMMODITY_DISCOUNT,MAXIMUM_PARAGON_DISCOUNT,CAN_USE_ABSOLUTE_DISCOUNT,CAN_SELL_TO_LOSS,CAN_REMOVE_CASH,CAN_SETUP_FM,CAN_SETUP_POS,CAN_SET_EXCHANGE_RATE,CAN_DO_DAILY_CLOSURE,CAN_DO_MONTHLY_CLOSURE,CAN_CANCEL_COMMODITY_SELL,CAN_DO_COMMODITY_RETURNMENT,ID,CAN_DO_REPEATED_PRINT_ON_LAST_BILL,CAN_DO_REPEATED_PRINT_ON_OPENED_DAY,CAN_DO_REPEATED_PRINT_ON_CLOSED_DAY,CAN_REGISTER_COMMODITY,MAX_REPEATED_PRINT,CAN_FINISH_PARAGON,CAN_OPEN_ONLY_OWN_PARAGON,CAN_DO_DAILY_PLU_REPORT,CAN_DO_PERIODICAL_PLU_REPORT,CAN_DO_DAILY_TELLER_REPORT,CAN_DO_PERIODICAL_TELLER_REPORT,CAN_DO_OPEN_PARAGON_REPORT,LOGOUT_AFTER_PARAGON_CLOSED,CAN_SET_TRAINING_MODE,CAN_PRINT_OTHER_REPORT,DEFAULT_PRICE_LEVEL,MINIMAL_COMMODITY_MARGE,CAN_FINISH_REGISTRATION_WITHOUT_PAYMENT,CAN_DO_RESERVATION,CAN_SELL_OVER_LIMIT","USER_CODES.USER_ROLE", stmt, bw);
            export("NAME,NAME_FOR_PARAGON,USER_CODE,PSW,CHANGE_PASSWORD,ACTIVE,DELETED,ID,CAN_CHANGE_SELLING_PRICE,CAN_ADD_CASH,MAXIMUM_COMMODITY_DISCOUNT,MAXIMUM_PARAGON_DISCOUNT,CAN_USE_ABSOLUTE_DISCOUNT,CAN_SELL_TO_LOSS,CAN_REMOVE_CASH,CAN_SETUP_FM,CAN_SETUP_POS,CAN_SET_EXCHANGE_RATE,CAN_DO_DAILY_CLOSURE,CAN_DO_MONTHLY_CLOSURE,CAN_CANCEL_COMMODITY_SELL,CAN_DO_COMMODITY_RETURNMENT,LOGIN_CODE,RFID_LOGIN_CODE","USER_CODES.USERS", stmt, bw);
            export("WAREHOUSE_CODE,ACCOUNT,WAREHOUSE_NAME,SERVICES,DELETED,ACTION_PACK_STORE,ONLY_BOOKING","USER_CODES.WAREHOUSE",stmt, bw);
            
            // The WAREHOUSE schema tables follow the USER_CODES ones; importCommand deletes the
            // same 30 tables before loading.
            export("CUSTOMER_ID,BOOKING_ID,ID,DEPOSIT,CREATION_DATE,DELETED", "WAREHOUSE.BOOKING", stmt, bw);
            export("ID,BOOKING_ID,AMOUNT,AMOUNT_BLOCKED,PRICE_WITHOUT_VAT,RESERVED,COMMODITY_BATCH,COMMODITY_CODE,WAREHOUSE_CODE", "WAREHOUSE.BOOKING_ITEM", stmt, bw);
            export("AMOUNT,SELLING_PRICE_WITHOUT_VAT,STOCK_PRICE,AMOUNT_BLOCKED,SELLING_PRICE_WITH_VAT,SELLING_PRICE_WITH_VAT_1,SELLING_PRICE_WITH_VAT_2,SELLING_PRICE_WITH_VAT_3,SELLING_PRICE_WITH_VAT_4,SELLING_PRICE_WITH_VAT_5,SELLING_PRICE_WITHOUT_VAT_1,SELLING_PRICE_WITHOUT_VAT_2,SELLING_PRICE_WITHOUT_VAT_3,SELLING_PRICE_WITHOUT_VAT_4,SELLING_PRICE_WITHOUT_VAT_5,COMMODITY_CODE,WAREHOUSE_CODE,COMMODITY_BATCH", "WAREHOUSE.COMMODITY_AMOUNT", stmt, bw);
            export("SERIAL_NUMBER,COMMODITY_CODE,WAREHOUSE_CODE,COMMODITY_BATCH", "WAREHOUSE.COMMODITY_SERIAL_NUMBER", stmt, bw);
            export("CUSTOMER_ID,RESERVATION_ID,ID,DEPOSIT,DELETED", "WAREHOUSE.RESERVATION", stmt, bw);
            export("ID,RESERVATION_ID,AMOUNT,PRICE_WITHOUT_VAT,COMMODITY_BATCH,AMOUNT_BLOCKED,COMMODITY_CODE,WAREHOUSE_CODE", "WAREHOUSE.RESERVATION_ITEM", stmt, bw);

            export("NAME,ADDRESS_1,ADDRESS_2,ICO,CITY,POSTAL_CODE,COUNTRY,BANK_NAME,ACCOUNT_NUMBER,IBAN,TELEPHONE,FAX,DIC,ICDPH,DELETED,ID","PUBLIC_DATA.COMPANY",stmt,bw);
            export("NAME,SEQUENCE_VALUE","PUBLIC_DATA.SEQUENCER", stmt, bw);
            // checkError also flushes, so a write failure from any section surfaces here as one
            // IOException and no partial file passes silently.
            if (bw.checkError())
                throw new IOException("Export incomplete: " + filename);
            } finally {
                bw.close();
                out.close();
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (IOException e) {
            // Failures are printed and then wrapped, so callers get an unchecked exception.
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // Writes one section: "[table]", "[columns]", the exported CSV rows and an empty line.
    private static void export(String column, String table, Statement stmt, PrintWriter bw) throws IOException, SQLException {
        // createTempFile only reserves a unique path with no suffix. The file is deleted at once
        // so that Derby's export procedure creates it fresh under that name.
        File tempFile = File.createTempFile("pegaspos", "");
        tempFile.delete();
        String tempName = tempFile.getAbsolutePath();
        // For AGE_TABLE this runs CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY('SELECT AGE,ID,AGE_ID FROM
        // USER_CODES.AGE_TABLE','<temp path>',NULL,NULL,'UTF-8'). The two NULLs select Derby's
        // default comma field delimiter and double-quote string delimiter.
        stmt.execute("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY('SELECT " + column + " FROM " + table + "','" + tempName + "',NULL,NULL,'UTF-8')");    
        InputStreamReader isr =new InputStreamReader(new FileInputStream(tempName), "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        String line;
        bw.println("[" + table + "]");
        bw.println("[" + column + "]");
        // Lines are copied verbatim, so a quoted value holding a line break reaches the output as
        // two lines, just as Derby wrote it.
        while ((line = br.readLine()) != null) {
            bw.println(line);
        }
        br.close();
        bw.println();
        // Flushing after each section pushes the section into the output before the next export
        // query runs.
        bw.flush();
        // The temporary file is removed only after its rows have been copied and its reader
        // closed.
        tempFile.delete();
    }
    
    /**
     * Replaces the contents of the exported tables with the sections read from filename. The file
     * must be in the layout exportCommand writes.
     */
    public static void importCommand(String filename) {
        try {
            PrintWriter bw = null;
            // Opening the input comes before any delete. A missing file therefore throws before
            // the database is touched.
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
            Statement stmt = null;
            // Tells the finally block whether the work reached the commit, so that a rollback is
            // issued only on failure.
            boolean committed = false;
            try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            
            // Every table is emptied before parsing starts, so a table with no section in the
            // file, or with an empty section, stays empty afterwards.
            deleteTable("USER_CODES.ACTION_PACK_ITEM", stmt);
            deleteTable("USER_CODES.AGE_TABLE", stmt);
            deleteTable("USER_CODES.AMOUNT_DISCOUNT", stmt);
            deleteTable("USER_CODES.AMOUNT_DISCOUNT_COMMODITY", stmt);
            deleteTable("USER_CODES.AVAILABLE_STORE", stmt);
            deleteTable("USER_CODES.BUSSINESS_PARTNER", stmt);
            deleteTable("USER_CODES.COMMODITY", stmt);
            deleteTable("USER_CODES.COMMODITY_CATEGORY", stmt);
            deleteTable("USER_CODES.COMMODITY_MENU", stmt);
            deleteTable("USER_CODES.COMMODITY_RECHARGE_GROUP", stmt);
            deleteTable("USER_CODES.CURRENCY", stmt);
            deleteTable("USER_CODES.DEALER", stmt);
            deleteTable("USER_CODES.EAN_CODE", stmt);
            deleteTable("USER_CODES.IN_STORE_MARKING_CODE", stmt);
            deleteTable("USER_CODES.PACKAGE", stmt);
            deleteTable("USER_CODES.PAYMENT_TYPE", stmt);
            deleteTable("USER_CODES.PRESET_TENDER", stmt);
            deleteTable("USER_CODES.REL_USER_USERROLE", stmt);
            deleteTable("USER_CODES.TEXT_MESSAGE", stmt);
            deleteTable("USER_CODES.USER_ROLE", stmt);
            deleteTable("USER_CODES.USERS", stmt);
            deleteTable("USER_CODES.WAREHOUSE", stmt);
            
            deleteTable("WAREHOUSE.BOOKING", stmt);
            deleteTable("WAREHOUSE.BOOKING_ITEM", stmt);
            deleteTable("WAREHOUSE.COMMODITY_AMOUNT", stmt);
            deleteTable("WAREHOUSE.COMMODITY_SERIAL_NUMBER", stmt);
            deleteTable("WAREHOUSE.RESERVATION", stmt);
            deleteTable("WAREHOUSE.RESERVATION_ITEM", stmt); 
            
            deleteTable("PUBLIC_DATA.COMPANY", stmt);
            deleteTable("PUBLIC_DATA.SEQUENCER", stmt);
            
            // A single temporary path is reused for every section. Each new header deletes the old
            // file and opens a new writer on the same name.
            File tempFile = File.createTempFile("pegaspos", "");
            tempFile.delete();
            String tempName = tempFile.getAbsolutePath();
            String line;
            String table=null, column=null;
            int rows=0;
            while ((line = in.readLine()) != null) {
                // Skipping trimmed-empty lines drops the blank separator exportCommand writes
                // after each section, and also any blank data line.
                if(line.trim().equals(""))continue;
                // Any line that both starts with "[" and ends with "]" is read as a table header;
                // every other non-blank line is a data row of the current section.
                if(line.startsWith("[") && line.endsWith("]")){
                    // bw is null only before the first header. Each later header first closes the
                    // previous section's file and imports it, so tables load one at a time in file
                    // order.
                    if(bw!=null){
                        bw.close();
                        importData(rows, tempName, table, column, stmt);
                    }
                    // "[USER_CODES.AGE_TABLE]" becomes table "USER_CODES.AGE_TABLE".
                    table = line.substring(1, line.length()-1);
                    // The line right after a table header is taken as the column header without
                    // the blank-line skip. "[AGE,ID,AGE_ID]" becomes "AGE,ID,AGE_ID".
                    line = in.readLine();
                    column = line.substring(1, line.length()-1);
                    tempFile.delete();
                    Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempName), "UTF-8"));
                    bw = new PrintWriter(out);
                    // rows counts only the current section, and importData uses it to skip
                    // sections with no data.
                    rows = 0;
                } else {
                    // bw exists only once a header has been read, so the file is expected to
                    // start, after any blank lines, with a table header.
                    bw.println(line);
                    rows++;
                }
            }
            // The last section has no following header to trigger its import, so it is closed and
            // loaded here.
            if(bw!=null){
                bw.close();
                importData(rows, tempName, table, column, stmt);
            }
            // The commit is reached only after every section has been imported without an
            // exception.
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            committed = true;
            } finally {
                if (bw != null) {
                    // This closes the current section's writer again when an exception left it
                    // open. Closing a PrintWriter twice has no effect.
                    bw.close();
                }
                in.close();
                if (stmt != null) {
                    // A failure undoes what is not yet committed. Derby's import procedure commits
                    // each table it imports, and the deletes with it, so only a failure before the
                    // first import leaves every table as it was.
                    if (!committed) ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The table name is concatenated into the SQL, so it must be a plain schema-qualified name
     * such as those listed in importCommand.
     */
    private static void deleteTable(String table, Statement stmt) throws SQLException {
        System.out.println("Deleting data from "+table);
        stmt.execute("DELETE FROM "+table);
    }
    
    /**
     * Loads one section's temporary file into table, mapping file fields by position onto the
     * names in column.
     */
    private static void importData(int rows, String filename, String table, String column, Statement stmt) throws SQLException {
        System.out.println("Importing data to "+table);
        // With no data rows the import call is skipped, and the table keeps whatever state the
        // earlier delete left.
        if(rows!=0){
            // The dot is escaped because split takes a regex. "USER_CODES.AGE_TABLE" gives schema
            // "USER_CODES" and table "AGE_TABLE"; a name without a dot fails on x[1].
            String x[] = table.split("\\.");
            // SYSCS_IMPORT_DATA takes schema, table, insert columns, column indexes, file, column
            // delimiter, character delimiter, codeset and replace. The NULL indexes mean file
            // fields are taken in order, the NULL delimiters are Derby's comma and double quote as
            // used by the export, and replace 1 replaces the table's existing rows.
            PreparedStatement ps = stmt.getConnection().prepareStatement("CALL SYSCS_UTIL.SYSCS_IMPORT_DATA(?,?,?,NULL,?,NULL,NULL,'UTF-8',1)");
            try {
                ps.setString(1, x[0]);
                ps.setString(2, x[1]);
                ps.setString(3, column);
                ps.setString(4, filename);
                ps.execute();
            } finally {
                ps.close();
            }
        }
    }
    
    /**
     * Writes ten record kinds to filename through one CsvManager, starting with commodities and
     * ending with packages, each read by a query built for the current POS id. The unqualified
     * types here are this package's classes; the fully qualified db.controller classes supply only
     * the SQL.
     */
    public static void exportCommdity1(String filename) {
        Statement stmt=null;
        try {
            // The raw byte stream goes straight to CsvManager, with no charset writer in between
            // as in exportCommand.
            FileOutputStream fos = new FileOutputStream(filename);
            
            // All ten classes are registered before any exportCsv call, matching the set
            // importCommdity1 registers.
            CsvManager manager=new CsvManager();
            manager.register(Commodity.class);
            manager.register(CommodityCategory.class);
            manager.register(CommodityMenu.class);
            manager.register(AgeTable.class);
            manager.register(Warehouse.class);
            manager.register(TextMessage.class);
            manager.register(CommodityRechargeGroup.class);
            manager.register(CommodityAmount.class);
            manager.register(CommodityEan.class);
            manager.register(CommodityPackage.class);
            
            try {
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                String sql = sk.tallemex.pos.data.db.controller.Commodity.Query(ERPSingleton.getPos().getId());
                // The JDBC result set is wrapped in sk.tallemex.sql.ResultSet, the type each
                // create method takes.
                ResultSet rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    Commodity c = Commodity.createCommodity(rs);
                    manager.exportCsv(c, fos);
                }
                // Each result set is closed before the shared Statement runs the next query.
                rs.close(); 
                sql = sk.tallemex.pos.data.db.controller.CommodityCategory.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityCategory c = CommodityCategory.createCommodityCategory(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();                
                sql = sk.tallemex.pos.data.db.controller.CommodityMenu.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityMenu c = CommodityMenu.createCommoditySortiment(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close(); 
                sql = sk.tallemex.pos.data.db.controller.AgeTable.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    AgeTable c = AgeTable.createAgeTable(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.Warehouse.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    Warehouse c = Warehouse.createWarehouse(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.TextMessage.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    TextMessage c = TextMessage.createMessage(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityRechargeGroup c = CommodityRechargeGroup.createRechargeGroup(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.CommodityAmount.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityAmount c = CommodityAmount.createCommodityAmount(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.CommodityEan.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityEan c = CommodityEan.createEan(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                sql = sk.tallemex.pos.data.db.controller.CommodityPackage.Query(ERPSingleton.getPos().getId());
                rs = new ResultSet(stmt.executeQuery(sql));
                while (rs.next()) {
                    CommodityPackage c = CommodityPackage.createPackage(rs);
                    manager.exportCsv(c, fos);
                }
                rs.close();
                stmt.close();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "", e);
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "", e1);
                }
                fos.close();
                throw new RuntimeException(e);
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            logger.log(Level.INFO, "", e);
        } catch (IOException e) {
            logger.log(Level.INFO, "", e);
        }
    }
   
    /**
     * Registers the same ten classes as exportCommdity1, then hands the file to CsvManager line by
     * line.
     */
    public static void importCommdity1(String filename) {
        CsvManager manager = new CsvManager();
        manager.register(Commodity.class);
        manager.register(CommodityCategory.class);
        manager.register(CommodityMenu.class);
        manager.register(AgeTable.class);
        manager.register(Warehouse.class);
        manager.register(TextMessage.class);
        manager.register(CommodityRechargeGroup.class);
        manager.register(CommodityAmount.class);
        manager.register(CommodityEan.class);
        manager.register(CommodityPackage.class);
        
        try {
            // FileReader decodes with the platform default charset, unlike the explicit UTF-8 used
            // by importCommand.
            FileReader fis = new FileReader(filename);
            
            BufferedReader br = new BufferedReader(fis);
            String line;
            try {
                while ((line= br.readLine())!=null) {
                    // Every line, blank ones included, is passed whole to importCsv; this method
                    // does not check which registered type a line belongs to.
                    manager.importCsv(line);
                }
            } finally {
                br.close();
            }
        } catch (FileNotFoundException e) {
            // Errors are printed and not rethrown; the finally block has already closed the reader
            // if it was opened.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }
}
