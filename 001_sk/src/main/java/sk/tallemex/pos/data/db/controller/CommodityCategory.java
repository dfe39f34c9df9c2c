/*
 * Reads, looks up, saves and deletes rows of the user_codes.commodity_category table, mapping them
 * to and from the CommodityCategory data object. Most operations come in pairs: a public wrapper
 * takes a connection from ERPSingleton, creates a Statement and delegates to an overload that
 * takes that Statement, so several calls can share one statement and one transaction. The lookups
 * by posId and code, or by posId and a full set of settings, query only the id and then reload the
 * whole row through open(Statement, Long). Read wrappers log SQLException and return null, while
 * save and delete wrappers run the work in a transaction, roll back on failure and rethrow. The
 * Query methods only build SQL text for callers to run.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Holds no instance state, since every member is static; the inherited getNextSequencerId supplies
 * new ids and the inherited escaped is applied to every string placed inside quotes.
 */
public class CommodityCategory extends DbController {

    //~ Static fields/initializers ---------------------------------------------

    static Logger logger = Logger.getLogger(CommodityCategory.class.toString());

    /**
     * Sequence name handed to getNextSequencerId when save(Statement, ...) inserts a category that
     * isNew() reports as new.
     */
    public static final String SEQUENCE_ID = "user_codes.commodity_category_id";

    //~ Constructors -----------------------------------------------------------

    public CommodityCategory() {
    }

    //~ Methods ----------------------------------------------------------------

    /**
     * otvorí kategóriu z databázy podľa ID
     *
     * @param key PKEY triedy v databáze
     *
     * @return sk.tallemex.pos.data.dao.CommodityCategory objekt z databázy
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory open(Long key) {
        // Declared outside the try so the catch block can still close a statement created before
        // the failure; if createStatement itself throws, stmt stays null and nothing is closed.
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            // A null key returns null without any query, while an id with no row yields an empty
            // new CommodityCategory rather than null.
            sk.tallemex.pos.data.dao.CommodityCategory category = open(stmt, key);
            stmt.close();

            return category;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex2) {
                    logger.log(Level.SEVERE, "", ex2);
                }
            }

            // Any SQL failure is logged and turned into null, so callers cannot tell a database
            // error from a null key.
            return null;
        }
    }

    /**
     * otvorí kategóriu z databázy podľa ID
     *
     * @param aStmt
     * @param key PKEY triedy v databáze
     *
     * @return sk.tallemex.pos.data.dao.CommodityCategory objekt z databázy
     *
     * @throws SQLException
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory open(Statement aStmt, Long key) throws SQLException {
        // A null key returns early, before any SQL is built, so no "id=null" query is sent.
        if (key == null) {
            return null;
        }

        // Created before the query, so when no row matches the id the caller still receives this
        // default object with no fields set.
        sk.tallemex.pos.data.dao.CommodityCategory category = new sk.tallemex.pos.data.dao.CommodityCategory();

        // The key is appended as its decimal text, e.g. key 42 gives "select * from
        // user_codes.commodity_category where id=42".
        String sql = "select * from user_codes.commodity_category where id=" + key;
        sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(aStmt.executeQuery(sql));

        // Only the first row is read; the lookup is by id, so one row is expected.
        if (rs.next()) {
            category.setId(rs.getLong("id"));
            category.setActionPack(rs.getBoolean("action_pack"));

            // Name and code are turned from SQL NULL into an empty string, whereas the printer
            // names below are passed through and may stay null.
            String value = rs.getString("name");

            if (value == null) {
                category.setName("");
            } else {
                category.setName(value);
            }

            String value2 = rs.getString("code");

            if (value2 == null) {
                category.setCode("");
            } else {
                category.setCode(value2);
            }

            category.setPosId(rs.getLong("pos_id"));
            category.setReturnableContainer(rs.getBoolean("returnable_container"));
            category.setUseSerialNumber(rs.getBoolean("use_serial_number"));
            // The vat column is read as a long and wrapped in a Number, e.g. a stored 20 becomes
            // Number(20).
            category.setVat(new sk.tallemex.math.Number(rs.getLong("vat")));
            category.setTicketRestaurant(rs.getBoolean("ticket_restaurant"));
            category.setWeightedCommodity(rs.getBoolean("weighted_commodity"));

            // Printer settings come in three numbered slots, each a printer name paired with its
            // copy count.
            category.setPrinterName1(rs.getString("printer_name_1"));
            category.setPrinterName2(rs.getString("printer_name_2"));
            category.setPrinterName3(rs.getString("printer_name_3"));
            category.setPrinterCopy1(rs.getInt("printer_copy_1"));
            category.setPrinterCopy2(rs.getInt("printer_copy_2"));
            category.setPrinterCopy3(rs.getInt("printer_copy_3"));
            category.setSaleOnOpenParagon(rs.getBoolean("sale_on_open_paragon"));
            category.setOpenSellingPrice(rs.getBoolean("open_selling_price"));
            category.setRealAmountSale(rs.getBoolean("real_amount_sale"));
            category.setConsolidateCommodityOnOrderToKitchen(rs.getBoolean("consolidate_commodity_on_order_to_kitchen"));
            category.setScaleNumber(rs.getInt("scale_number"));
            category.setCanBeDiscounted(rs.getBoolean("can_be_discounted"));

            category.setLoyaltyBonusEuro(rs.getNumberFromDouble("loyalty_bonus_euro"));
            category.setLoyaltyBonusPoints(rs.getNumberFromDouble("loyalty_bonus_points"));
        }

        // Closing the result set before returning frees the statement for the caller's next query.
        rs.close();

        return category;
    }

    /**
     * Finds a category by its point-of-sale id and code using a statement of its own; SQL errors
     * are logged and give null, and so does a missing match.
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory open(Long posId, String code) {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            sk.tallemex.pos.data.dao.CommodityCategory category = open(stmt, posId, code);
            stmt.close();

            return category;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex2) {
                    logger.log(Level.SEVERE, "", ex2);
                }
            }

            return null;
        }
    }

    public static sk.tallemex.pos.data.dao.CommodityCategory open(Statement aStmt, Long posId, String code)
        throws SQLException {
        // A null code becomes "code is null" because "code=null" never matches in SQL; e.g. posId
        // 3 and code "A1" produce ... WHERE  pos_id=3 AND  code='A1', with the code passed through
        // escaped first.
        String sql =
            "SELECT id " + "FROM user_codes.commodity_category " + "WHERE " + " pos_id=" + posId + " AND " + " code" +
            ((code == null) ? " is null" : "='" + escaped(code) + "'");

        ResultSet rs = new ResultSet(aStmt.executeQuery(sql));

        // Only the first matching id is used if several rows share the same posId and code.
        if (rs.next()) {
            Long _id = rs.getLong("id");

            // Closed before open(aStmt, _id) runs its query on the same statement, since a JDBC
            // Statement keeps only one open result set at a time.
            rs.close();

            return open(aStmt, _id);
        } else {
            rs.close();
        }

        // Null here means no row matched, which differs from the empty object open(Statement,
        // Long) returns for an unknown id.
        return null;
    }

    /**
     * Looks a category up by posId, VAT rate, scale number and every boolean flag, through its own
     * statement; errors are logged and give null.
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory open(Long posId, sk.tallemex.math.Number vat,
        boolean useSerialNumber, boolean returnableContainer, boolean actionPack, boolean ticketRestaurant,
        boolean weightedCommodity, boolean saleOnOpenParagon, boolean openSellingPrice, boolean realAmountSale,
        boolean consolidateCommodityOnOrderToKitchen, boolean canBeDiscounted, int scaleNumber) {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            sk.tallemex.pos.data.dao.CommodityCategory category =
                open(stmt, posId, vat, useSerialNumber, returnableContainer, actionPack, ticketRestaurant, weightedCommodity,
                    saleOnOpenParagon, openSellingPrice, realAmountSale, consolidateCommodityOnOrderToKitchen,
                    canBeDiscounted, scaleNumber);
            // Reached only when the lookup succeeded, so the statement is closed on the normal
            // path here and on the error path in the catch.
            stmt.close();

            return category;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex2) {
                    logger.log(Level.SEVERE, "", ex2);
                }
            }

            return null;
        }
    }

    /**
     * Same lookup on a caller's statement; the first matching id is reloaded in full, and null
     * means no category has exactly this combination of settings.
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory open(Statement aStmt, Long posId, sk.tallemex.math.Number vat,
        boolean useSerialNumber, boolean returnableContainer, boolean actionPack, boolean ticketRestaurant,
        boolean weightedCommodity, boolean saleOnOpenParagon, boolean openSellingPrice, boolean realAmountSale,
        boolean consolidateCommodityOnOrderToKitchen, boolean canBeDiscounted, int scaleNumber) throws SQLException {
        // Each flag goes through getBooleanValue to get the database's boolean literal, and vat is
        // appended via its string form; a row matches only when pos_id, vat, scale_number and all
        // ten flags equal the arguments.
        String sql =
            "SELECT id " + "FROM user_codes.commodity_category " + "WHERE " + " pos_id=" + posId + " AND " + " vat=" +
            vat + " AND " + " use_serial_number=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(useSerialNumber) + " AND " +
            " returnable_container=" + ERPSingleton.getJdbcDatabase().getBooleanValue(returnableContainer) +
            " AND " + " action_pack=" + ERPSingleton.getJdbcDatabase().getBooleanValue(actionPack) + " AND " +
            " ticket_restaurant=" + ERPSingleton.getJdbcDatabase().getBooleanValue(ticketRestaurant) + " AND " +
            " sale_on_open_paragon=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(saleOnOpenParagon) + " AND " + " open_selling_price=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(openSellingPrice) + " AND " + " real_amount_sale=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(realAmountSale) + " AND " +
            " consolidate_commodity_on_order_to_kitchen=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(consolidateCommodityOnOrderToKitchen) + " AND " +
            " can_be_discounted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(canBeDiscounted) + " AND " +
            " scale_number=" + scaleNumber + " AND " + " weighted_commodity=" +
            ERPSingleton.getJdbcDatabase().getBooleanValue(weightedCommodity);

        ResultSet rs = new ResultSet(aStmt.executeQuery(sql));

        if (rs.next()) {
            Long _id = rs.getLong("id");

            // Closed before the reload for the same reason as in the code lookup: the next query
            // runs on this same statement.
            rs.close();

            return open(aStmt, _id);
        } else {
            rs.close();
        }

        return null;
    }

    /**
     * Saves one category inside its own transaction and returns the same object, whose id has been
     * filled in if it was new.
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory save(sk.tallemex.pos.data.dao.CommodityCategory category)
        throws SQLException {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            // Begin and commit go through the connection with this statement, so the insert or
            // update is committed as one unit.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            category = save(stmt, category);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

            return category;
        } catch (SQLException ex) {
            // Rollback and close are each tried separately, so a failure in one still lets the
            // other run.
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                } catch (SQLException ex2) {
                    logger.log(Level.SEVERE, "", ex2);
                }

                try {
                    stmt.close();
                } catch (SQLException ex2) {
                    logger.log(Level.SEVERE, "", ex2);
                }
            }

            // Rethrown after cleanup, so unlike the open wrappers, save reports failure to its
            // caller.
            throw ex;
        }
    }

    /**
     * Inserts when isNew() is true, otherwise updates the row with the category's id; it does no
     * transaction handling, leaving commit or rollback to the caller.
     */
    public static sk.tallemex.pos.data.dao.CommodityCategory save(Statement aStmt,
        sk.tallemex.pos.data.dao.CommodityCategory category) throws SQLException {
        String sql;

        if (category.isNew()) {
            // The id is taken from the sequence and set on the object before the SQL is built, so
            // the row and the caller's object carry the same id.
            Long id = getNextSequencerId(SEQUENCE_ID);
            category.setId(id);

            // Column list and value list must stay in the same order: id, pos_id, name, code, vat,
            // four flags, three printer names, three copy counts, five more flags, scale_number,
            // the two loyalty bonuses, use_serial_number last. Null object fields become the bare
            // word null, strings are quoted after escaped, and the loyalty bonuses are written via
            // doubleValue(), so both must be non-null for an insert.
            sql = "insert into user_codes.commodity_category " +
                "(id,pos_id,name,code,vat,action_pack,returnable_container,ticket_restaurant, " +
                "weighted_commodity," + "printer_name_1, printer_name_2, printer_name_3, printer_copy_1, " +
                "printer_copy_2, printer_copy_3, sale_on_open_paragon, open_selling_price, " +
                "real_amount_sale, consolidate_commodity_on_order_to_kitchen," + "can_be_discounted, scale_number, " +
                "loyalty_bonus_euro, loyalty_bonus_points, use_serial_number) " + "VALUES (" +
                ((category.getId() == null) ? "null," : (category.getId() + ",")) +
                ((category.getPosId() == null) ? "null," : (category.getPosId() + ",")) +
                ((category.getName() == null) ? "null," : ("'" + escaped(category.getName()) + "',")) +
                ((category.getCode() == null) ? "null," : ("'" + escaped(category.getCode()) + "',")) +
                ((category.getVat() == null) ? "null," : (category.getVat() + ",")) +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isActionPack()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isReturnableContainer()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isTicketRestaurant()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isWeightedCommodity()) + "," +
                ((category.getPrinterName1() == null) ? "null," : ("'" + escaped(category.getPrinterName1()) + "',")) +
                ((category.getPrinterName2() == null) ? "null," : ("'" + escaped(category.getPrinterName2()) + "',")) +
                ((category.getPrinterName3() == null) ? "null," : ("'" + escaped(category.getPrinterName3()) + "',")) +
                category.getPrinterCopy1() + "," + category.getPrinterCopy2() + "," + category.getPrinterCopy3() +
                "," + ERPSingleton.getJdbcDatabase().getBooleanValue(category.isSaleOnOpenParagon()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isOpenSellingPrice()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isRealAmountSale()) + "," +
                ERPSingleton.getJdbcDatabase()
                            .getBooleanValue(category.isConsolidateCommodityOnOrderToKitchen()) + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isCanBeDiscounted()) + "," +
                category.getScaleNumber() + "," + category.getLoyaltyBonusEuro().doubleValue() + "," +
                category.getLoyaltyBonusPoints().doubleValue() + "," +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isUseSerialNumber()) + ")";

            // execute is used because the insert returns no result set; any SQLException
            // propagates to the caller.
            aStmt.execute(sql);
        } else {
            // Every column except id is rewritten from the object, so any field left unset on it
            // overwrites the stored value; here the loyalty bonuses are appended through the
            // Number objects' own text rather than doubleValue().
            sql = "update user_codes.commodity_category set pos_id=" +
                ((category.getPosId() == null) ? "null," : (category.getPosId() + ",")) + "name=" +
                ((category.getName() == null) ? "null," : ("'" + escaped(category.getName()) + "',")) + "code=" +
                ((category.getCode() == null) ? "null," : ("'" + escaped(category.getCode()) + "',")) + "vat=" +
                ((category.getVat() == null) ? "null," : (category.getVat() + ",")) + "action_pack=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isActionPack()) + "," +
                "returnable_container=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isReturnableContainer()) + "," +
                "use_serial_number=" + ERPSingleton.getJdbcDatabase().getBooleanValue(category.isUseSerialNumber()) +
                ", " + "ticket_restaurant=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isTicketRestaurant()) + ", " +
                "printer_name_1=" +
                ((category.getPrinterName1() == null) ? "null," : ("'" + escaped(category.getPrinterName1()) + "',")) +
                "printer_name_2=" +
                ((category.getPrinterName2() == null) ? "null," : ("'" + escaped(category.getPrinterName2()) + "',")) +
                "printer_name_3=" +
                ((category.getPrinterName3() == null) ? "null," : ("'" + escaped(category.getPrinterName3()) + "',")) +
                "printer_copy_1=" + category.getPrinterCopy1() + "," + "printer_copy_2=" +
                category.getPrinterCopy2() + "," + "printer_copy_3=" + category.getPrinterCopy3() + "," +
                "sale_on_open_paragon=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isSaleOnOpenParagon()) + ", " +
                "open_selling_price=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isOpenSellingPrice()) + ", " +
                "real_amount_sale=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isRealAmountSale()) + ", " +
                "consolidate_commodity_on_order_to_kitchen=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isConsolidateCommodityOnOrderToKitchen()) + ", " +
                "can_be_discounted=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isCanBeDiscounted()) + ", " +
                "scale_number=" + category.getScaleNumber() + ", " + "loyalty_bonus_euro=" +
                category.getLoyaltyBonusEuro() + ", " + "loyalty_bonus_points=" + category.getLoyaltyBonusPoints() +
                ", " + "weighted_commodity=" +
                ERPSingleton.getJdbcDatabase().getBooleanValue(category.isWeightedCommodity()) + " " + "where id=" +
                category.getId();

            aStmt.execute(sql);
        }

        // The same object is returned, so callers may use either the argument or the result.
        return category;
    }

    /**
     * Deletes every category of one point of sale in a single transaction; on failure it rolls
     * back, closes the statement and rethrows.
     */
    public static void deleteAll(Long posId) throws SQLException {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteAll(stmt, posId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }

            throw ex;
        }
    }

    /**
     * Removes rows by pos_id only, e.g. posId 3 gives "DELETE FROM user_codes.commodity_category
     * WHERE pos_id=3 ", and leaves commodity rows that refer to them untouched, unlike delete,
     * which first detaches commodities.
     */
    public static void deleteAll(Statement aStmt, Long posId) throws SQLException {
        String sql = "DELETE FROM user_codes.commodity_category WHERE pos_id=" + posId + " ";
        aStmt.execute(sql);
    }

    /**
     * Deletes one category object in its own transaction, so detaching its commodities and
     * removing the row commit or roll back together.
     */
    public static void delete(sk.tallemex.pos.data.dao.CommodityCategory category) throws SQLException {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, category);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }

            throw ex;
        }
    }

    /**
     * Uses only category.getId(); both statements run in order on the caller's statement and
     * within the caller's transaction.
     */
    public static void delete(Statement aStmt, sk.tallemex.pos.data.dao.CommodityCategory category) throws SQLException {
        //odpojenie komodít od kategórie
        String sql = "UPDATE user_codes.commodity SET category_id=null WHERE category_id=" + category.getId();
        // Commodities are detached first so that no commodity row still points at the id about to
        // be removed.
        aStmt.execute(sql);

        //vymazanie kategorie
        sql = "DELETE FROM user_codes.commodity_category WHERE id=" + category.getId();
        aStmt.execute(sql);
    }

    /**
     * Same as delete(category) but takes the raw id, so no object needs to be loaded first.
     */
    static public void delete(long categoryId) throws SQLException {
        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, categoryId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);

            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }

            throw ex;
        }
    }

    /**
     * The id is a primitive long and so never null here; e.g. 7 gives "... SET category_id=null
     * WHERE category_id=7" and then "... WHERE id=7".
     */
    static public void delete(Statement aStmt, long categoryId) throws SQLException {
        //odpojenie komodít od kategórie
        String sql = "UPDATE user_codes.commodity SET category_id=null WHERE category_id=" + categoryId;
        aStmt.execute(sql);

        //vymazanie kategorie
        sql = "DELETE FROM user_codes.commodity_category WHERE id=" + categoryId;
        aStmt.execute(sql);
    }

    /**
     * Returns SQL text only; the caller executes it to get every category of that point of sale.
     */
    static public String Query(Long posId) {
        return "SELECT * FROM user_codes.commodity_category WHERE pos_id=" + posId;
    }

    /**
     * Returns exactly the same text as Query for the same posId.
     */
    static public String QueryByName(Long posId) {
        return "SELECT * FROM user_codes.commodity_category WHERE pos_id=" + posId;
    }

    /**
     * Matches on both pos_id and id, so a row comes back only when the id belongs to that point of
     * sale.
     */
    static public String getQueryRow(Long posId, Long id) {
        return "SELECT * FROM user_codes.commodity_category WHERE pos_id=" + posId + " AND id=" +
        id;
    }
}
