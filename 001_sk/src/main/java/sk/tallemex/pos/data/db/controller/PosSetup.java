/*
 * Reads and writes the point-of-sale configuration kept in public_data.pos_setup, plus the list of
 * warehouse codes linked to a setup in user_codes.available_store. Most operations come in pairs.
 * A no-statement method takes the shared connection from ERPSingleton, creates a Statement, and in
 * some cases wraps the work in a transaction. It then delegates to an overload that takes a
 * Statement and runs the SQL, so a caller can combine several of these calls on one statement and
 * transaction. Lookups by company ICO and POS number join pos_setup with company on company_id.
 * Lookup wrappers log an SQLException and return null, while the save methods and validate rethrow
 * it.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.Version;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Static data-access helpers for the POS setup row. getNextSequencerId, used when inserting, is
 * called unqualified, so it comes from DbController.
 */
public class PosSetup extends DbController {

    /**
     * Class.toString() returns the name prefixed with "class ", so the logger's name carries that
     * prefix.
     */
    static Logger logger = Logger.getLogger(PosSetup.class.toString());

    /**
     * Sequence name passed to getNextSequencerId to obtain the id of a newly inserted setup row.
     */
    public static final String SEQUENCE_ID = "public_data.pos_setup_id";

    /**
     * Maps one pos_setup row into a new DAO object. The caller owns the statement and must close
     * it; only the result set opened here is closed.
     */
    public static sk.tallemex.pos.data.dao.PosSetup open(Statement stmt, Long id) throws SQLException {
        if (id == null) {
            return null;
        }
        sk.tallemex.pos.data.dao.PosSetup posSetup = new sk.tallemex.pos.data.dao.PosSetup();
        String sql;
        // The id is a non-null Long at this point, so it is concatenated as a plain number, for
        // example "WHERE id=7".
        sql = "SELECT * FROM public_data.pos_setup WHERE id=" + id;

        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        // When no row has this id, the freshly created object is returned with none of its fields
        // set, not null; only a null id yields null.
        if (rs.next()) {
            posSetup.setId(rs.getLong("id"));

            posSetup.setPosName(rs.getString("pos_name"));

            posSetup.setPosNumber(rs.getInt("pos_number"));

            posSetup.setCompanyId(rs.getLong("company_id"));

            posSetup.setNegativeSales(rs.getBoolean("negative_sales"));
            posSetup.setCustomerId(rs.getLong("customer_id"));
            posSetup.setPaymentTypeId(rs.getLong("payment_type_id"));

            posSetup.setDkp(rs.getString("dkp"));

            posSetup.setNegateAmountReturnCommodity(rs.getBoolean("negate_amount_return_commodity"));

            posSetup.setActionPackPrintTogether(rs.getBoolean("action_pack_print_together"));
            posSetup.setPrintCustomerAtParagon(rs.getBoolean("print_customer_at_paragon"));
            posSetup.setPrintShipmentOrder(rs.getBoolean("print_shipment_order"));
            posSetup.setNeededReturnCommodityReason(rs.getBoolean("needed_return_commodity_reason"));
            posSetup.setPrintPaymentSummaryWithDailyClosure(rs.getBoolean("print_payment_summary_with_daily_closure"));

            posSetup.setParagonHeader(rs.getString("paragon_header"));
            posSetup.setParagonFooter(rs.getString("paragon_footer"));
            posSetup.setSellingPriceWithVatPrecision(rs.getInt("selling_price_with_vat_precision"));
            posSetup.setSecondaryDisplayedCurrencyId(rs.getLong("secondary_displayed_currency_id"));
            posSetup.setSaveBillAfterEveryOperation(rs.getBoolean("save_bill_after_every_operation"));
            // advise_invoice is read as a double and wrapped in the project's Number type; the
            // exchange rate below is handled the same way.
            posSetup.setAdviseInvoice(new sk.tallemex.math.Number(rs.getDouble("advise_invoice")));
            posSetup.setAllowOpenedBill(rs.getBoolean("allow_opened_bill"));
            posSetup.setVersionMajor(rs.getInt("version_major"));
            posSetup.setVersionMinor(rs.getInt("version_minor"));
            posSetup.setVersionBuild(rs.getInt("version_build"));
            posSetup.setVersionRevision(rs.getInt("version_revision"));
            posSetup.setDayOpened(rs.getBoolean("day_opened"));
            posSetup.setTrainingMode(rs.getBoolean("training_mode"));
            posSetup.setPrintAlternateParagon(rs.getBoolean("print_alternate_paragon"));
            posSetup.setFirstTimeStart(rs.getDate("first_time_start"));
            posSetup.setTimeOfLastPrintedCommodityChanges(rs.getTimestamp("time_of_last_printed_commodity_changes"));
            posSetup.setEuro(rs.getBoolean("euro"));
            posSetup.setConvertibleExchangeRate(new sk.tallemex.math.Number(rs.getDouble("convertible_exchange_rate")));
            posSetup.setCoinListPaymentId(rs.getLong("coin_list_payment_id"));
            posSetup.setActualZoom(rs.getInt("actual_zoom"));
            posSetup.setActualRoom(rs.getInt("actual_room"));
            posSetup.setParagonIdLimit(rs.getLong("paragon_id_limit"));
        }
        // The statement stays open, because ownership stays with the caller.
        rs.close();
        return posSetup;
    }

    /**
     * Opens its own statement on the shared connection, without a transaction, and closes it on
     * both the success and the error path.
     */
    public static sk.tallemex.pos.data.dao.PosSetup open(Long id) {
        if (id == null) {
            return null;
        }
        sk.tallemex.pos.data.dao.PosSetup posSetup = new sk.tallemex.pos.data.dao.PosSetup();
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            // If the query throws, posSetup is set to null in the catch below, so this method
            // returns null on a database error as well as for a null id.
            posSetup = PosSetup.open(stmt, id);

            stmt.close();
        } catch (SQLException e) {
            logger.info(e.getMessage());
            posSetup = null;
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
        }
        return posSetup;
    }

    /**
     * Returns the id of the setup for the given company ICO and POS number. It returns null when
     * nothing matches or when the query fails, so callers cannot tell these two cases apart.
     */
    public static Long findId(String ico, Integer posNumber) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            Long posId = PosSetup.findId(stmt, ico, posNumber);

            stmt.close();

            return posId;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return null;
    }

    /**
     * The caller's statement supplies only the connection; a separate PreparedStatement is created
     * and closed here.
     */
    public static Long findId(Statement stmt, String ico, Integer posNumber) throws SQLException {

        // The ICO is bound as a parameter, but posNumber is concatenated. A null posNumber
        // produces "pos_number=null", which in SQL matches no row, so the method then returns
        // null.
        String sql = "SELECT setup.id AS id"
                + " FROM public_data.pos_setup setup, "
                + "public_data.company company"
                + " WHERE"
                + " company.ico=?"
                + " AND company.id=company_id"
                + " AND pos_number=" + posNumber;

        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        ps.setString(1, ico);
        ResultSet rs = new ResultSet(ps.executeQuery());

        // Only the first row is read. With no ORDER BY, the database decides which row comes first
        // when several match.
        if (rs.next()) {
            Long _id = rs.getLong("id");
            rs.close();
            ps.close();
            return _id;
        }
        rs.close();
        ps.close();
        return null;
    }

    public static void close(sk.tallemex.pos.data.dao.PosSetup setup) {

    }

    /**
     * Wraps the statement-level save in a transaction on the shared connection. On an SQLException
     * it logs at SEVERE, rolls back, closes the statement and rethrows, so the caller sees the
     * failure and no partial row is committed.
     */
    public static sk.tallemex.pos.data.dao.PosSetup save(sk.tallemex.pos.data.dao.PosSetup pos) throws SQLException {

        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            pos = PosSetup.save(stmt, pos);

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();

            return pos;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Inserts the setup when isNew() reports it as new, otherwise updates the row with its id.
     * Runs on the caller's statement and transaction and commits nothing itself.
     */
    public static sk.tallemex.pos.data.dao.PosSetup save(Statement stmt, sk.tallemex.pos.data.dao.PosSetup pos) throws SQLException {

        if (pos.isNew()) {

            // The id is set on the object before the insert, so after a successful return the
            // caller's object carries its new database id.
            Long id = getNextSequencerId(SEQUENCE_ID);

            pos.setId(id);
            // Nullable values are replaced here. A null paragon id limit, exchange rate or advise
            // invoice becomes 0, and a null coin list payment id becomes -1. Null company,
            // customer, payment type, POS number and secondary currency become SQL null, and a
            // missing last-printed timestamp becomes the current time. Booleans go through
            // getBooleanValue so the database gets its own literal.
            String sql = "insert into public_data.pos_setup "
                    + "(id,version_major, version_minor, version_build, version_revision, actual_zoom, actual_room, paragon_id_limit, day_opened, training_mode, print_alternate_paragon, "
                    + "euro, convertible_exchange_rate, coin_list_payment_id, company_id,customer_id,payment_type_id,dkp,pos_number,negate_amount_return_commodity,"
                    + "negative_sales,action_pack_print_together,print_customer_at_paragon,time_of_last_printed_commodity_changes,print_shipment_order,needed_return_commodity_reason, "
                    + "print_payment_summary_with_daily_closure,save_bill_after_every_operation, allow_opened_bill, advise_invoice, "
                    + "secondary_displayed_currency_id, selling_price_with_vat_precision, "
                    + "paragon_header, paragon_footer, first_time_start, pos_name) "
                    + "VALUES ("
                    + pos.getId() + ", "
                    + pos.getVersionMajor() + ", "
                    + pos.getVersionMinor() + ", "
                    + pos.getVersionBuild() + ", "
                    + pos.getVersionRevision() + ", "
                    + pos.getActualZoom() + ", "
                    + pos.getActualRoom() + ", "
                    + (pos.getParagonIdLimit() == null ? "0," : pos.getParagonIdLimit() + ",")
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isDayOpened()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isTrainingMode()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintAlternateParagon()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isEuro()) + ","
                    + (pos.getConvertibleExchangeRate() == null ? "0," : pos.getConvertibleExchangeRate() + ",")
                    + (pos.getCoinListPaymentId() == null ? "-1," : pos.getCoinListPaymentId() + ",")
                    + (pos.getCompanyId() == null ? "null," : pos.getCompanyId() + ",")
                    + (pos.getCustomerId() == null ? "null," : pos.getCustomerId() + ",")
                    + (pos.getPaymentTypeId() == null ? "null," : pos.getPaymentTypeId() + ",")
                    + "?,"
                    + (pos.getPosNumber() == null ? "null," : pos.getPosNumber() + ",")
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNegateAmountReturnCommodity()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNegativeSales()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isActionPackPrintTogether()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintCustomerAtParagon()) + ","
                    + "'" + (pos.getTimeOfLastPrintedCommodityChanges() == null ? new Timestamp(System.currentTimeMillis()) : pos.getTimeOfLastPrintedCommodityChanges()) + "',"
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintShipmentOrder()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNeededReturnCommodityReason()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintPaymentSummaryWithDailyClosure()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isSaveBillAfterEveryOperation()) + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isAllowOpenedBill()) + ","
                    + (pos.getAdviseInvoice() == null ? "0," : pos.getAdviseInvoice() + ",")
                    + (pos.getSecondaryDisplayedCurrencyId() == null ? "null," : pos.getSecondaryDisplayedCurrencyId() + ",")
                    + pos.getSellingPriceWithVatPrecision() + ","
                    + "?,"
                    + "?,"
                    + "'" + pos.getFirstTimeStart() + "',"
                    + "?)";

            // The four "?" markers appear in the string in the order dkp, paragon header, paragon
            // footer, POS name. The setString indexes 1 to 4 below must follow that order, and any
            // reordering of the column list has to keep them aligned.
            PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
            try {
                ps.setString(1, pos.getDkp());
                ps.setString(2, pos.getParagonHeader());
                ps.setString(3, pos.getParagonFooter());
                ps.setString(4, pos.getPosName());
                ps.execute();
            } finally {
                ps.close();
            }
        } else {
            // Uses the same null defaults as the insert, including stamping the current time when
            // the last-printed timestamp is null. The row is chosen by the object's id.
            String sql = "update public_data.pos_setup set "
                    + "version_major=" + pos.getVersionMajor() + ", "
                    + "version_minor=" + pos.getVersionMinor() + ", "
                    + "version_build=" + pos.getVersionBuild() + ", "
                    + "version_revision=" + pos.getVersionRevision() + ", "
                    + "actual_zoom=" + pos.getActualZoom() + ", "
                    + "actual_room=" + pos.getActualRoom() + ", "
                    + "paragon_id_limit=" + (pos.getParagonIdLimit() == null ? "0," : pos.getParagonIdLimit() + ",")
                    + "day_opened=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isDayOpened()) + ","
                    + "training_mode=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isTrainingMode()) + ","
                    + "print_alternate_paragon=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintAlternateParagon()) + ","
                    + "euro=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isEuro()) + ","
                    + "convertible_exchange_rate=" + (pos.getConvertibleExchangeRate() == null ? "0," : pos.getConvertibleExchangeRate() + ",")
                    + "coin_list_payment_id=" + (pos.getCoinListPaymentId() == null ? "-1," : pos.getCoinListPaymentId() + ",")
                    + "company_id=" + (pos.getCompanyId() == null ? "null," : pos.getCompanyId() + ",")
                    + "customer_id=" + (pos.getCustomerId() == null ? "null," : pos.getCustomerId() + ",")
                    + "payment_type_id=" + (pos.getPaymentTypeId() == null ? "null," : pos.getPaymentTypeId() + ",")
                    + "dkp=?,"
                    + "pos_number=" + (pos.getPosNumber() == null ? "null," : pos.getPosNumber() + ",")
                    + "negate_amount_return_commodity=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNegateAmountReturnCommodity()) + ","
                    + "negative_sales=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNegativeSales()) + ","
                    + "action_pack_print_together=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isActionPackPrintTogether()) + ","
                    + "print_customer_at_paragon=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintCustomerAtParagon()) + ","
                    + "time_of_last_printed_commodity_changes='" + (pos.getTimeOfLastPrintedCommodityChanges() == null ? new Timestamp(System.currentTimeMillis()) : pos.getTimeOfLastPrintedCommodityChanges()) + "',"
                    + "print_shipment_order=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintShipmentOrder()) + ","
                    + "needed_return_commodity_reason=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isNeededReturnCommodityReason()) + ","
                    + "print_payment_summary_with_daily_closure=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isPrintPaymentSummaryWithDailyClosure()) + ","
                    + "save_bill_after_every_operation=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isSaveBillAfterEveryOperation()) + ","
                    + "allow_opened_bill=" + ERPSingleton.getJdbcDatabase().getBooleanValue(pos.isAllowOpenedBill()) + ","
                    + "advise_invoice=" + (pos.getAdviseInvoice() == null ? "0," : pos.getAdviseInvoice() + ",")
                    + "secondary_displayed_currency_id=" + (pos.getSecondaryDisplayedCurrencyId() == null ? "null," : pos.getSecondaryDisplayedCurrencyId() + ",")
                    + "selling_price_with_vat_precision=" + pos.getSellingPriceWithVatPrecision() + ","
                    + "paragon_header=?,"
                    + "paragon_footer=?,"
                    + "first_time_start='" + pos.getFirstTimeStart() + "',"
                    + "pos_name=? "
                    + " where id=" + pos.getId();

            // The bound parameters follow the same dkp, header, footer, POS name order as the
            // insert, because the markers appear in that order in this string too.
            PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
            try {
                ps.setString(1, pos.getDkp());
                ps.setString(2, pos.getParagonHeader());
                ps.setString(3, pos.getParagonFooter());
                ps.setString(4, pos.getPosName());
                ps.execute();
            } finally {
                ps.close();
            }
        }
        // Returns the same instance that was passed in; on insert it now carries the new id.
        return pos;
    }

    /**
     * Checks that no existing row already uses this company and POS number, and that no row
     * already uses this dkp. Both checks run before anything is thrown, so one exception can
     * report both conflicts.
     */
    public static void validate(sk.tallemex.pos.data.dao.PosSetup setup) throws Exception {
        Statement stmt = null;
        PreparedStatement ps = null;
        try {
            String error = null;
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // company_id and pos_number are concatenated. A null value becomes "=null", which
            // matches nothing, so that check then finds no conflict.
            String sql = "select id from public_data.pos_setup where company_id=" + setup.getCompanyId() + " and pos_number=" + setup.getPosNumber();
            java.sql.ResultSet rs = stmt.executeQuery(sql);
            // Only whether a row exists matters; the id that was found is not used.
            boolean exist = rs.next();
            rs.close();

            if (exist) {
                error = "Číslo pokladne '" + setup.getPosNumber() + "' už existuje!";
            }

            // The dkp check is bound as a parameter and is not limited to the setup's company, so
            // it looks across all companies.
            sql = "select id from public_data.pos_setup where dkp=?";
            ps = stmt.getConnection().prepareStatement(sql);
            ps.setString(1, setup.getDkp());
            rs = ps.executeQuery();
            exist = rs.next();
            rs.close();
            ps.close();

            // When both checks fail the messages are joined with a newline. For example, POS
            // number 3 and dkp "X" both taken give the POS-number message, then "\n", then the dkp
            // message.
            if (exist) {
                if (error != null) {
                    error += "\n";
                } else {
                    error = "";
                }
                error += "DKP '" + setup.getDkp() + "' už existuje!";
            }

            stmt.close();

            // The statement is closed before this point. The plain Exception thrown here is not an
            // SQLException, so the catch below does not handle it and it goes straight to the
            // caller.
            if (error != null) {
                throw new Exception(error);
            }
        } catch (SQLException e) {
            // A database error is logged, the statements are closed and the error is rethrown.
            logger.info(e.getMessage());
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
            throw e;
        }
    }

    /**
     * Lists the warehouses linked to the given setup id, resolving each stored code through
     * Warehouse.open. Rows come back in database order, because the query has no ORDER BY.
     */
    public static List<sk.tallemex.pos.data.dao.Warehouse> getAvailableWarehouses(Long id) throws SQLException {
        List<sk.tallemex.pos.data.dao.Warehouse> warehouses = new ArrayList<>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        String sql = "select warehouse_code"
                + " from user_codes.available_store"
                + " where pos_id=" + id;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open(rs.getString("warehouse_code"));
            // Codes for which Warehouse.open returns null are skipped, so the list can be shorter
            // than the number of stored rows.
            if (warehouse != null) {
                warehouses.add(warehouse);
            }
        }
        // The statement is closed only on the normal path. An SQLException propagates to the
        // caller.
        rs.close();
        stmt.close();
        return warehouses;
    }

    /**
     * Replaces the setup's warehouse list inside one transaction. If the insert fails, the
     * rollback also undoes the preceding delete, so the old list is kept. The exception is then
     * rethrown.
     */
    public static void saveAvailableWarehouses(Long id, List<sk.tallemex.pos.data.dao.Warehouse> warehouses) throws SQLException {

        Statement stmt = null;

        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            PosSetup.saveAvailableWarehouses(stmt, id, warehouses);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                    logger.info(e1.getMessage());
                }
            }
            throw e;
        }
    }

    /**
     * Replaces the stored list for this id: it deletes every existing row first, then inserts one
     * row per warehouse. Runs on the caller's statement and transaction.
     */
    public static void saveAvailableWarehouses(Statement stmt, Long id, List<sk.tallemex.pos.data.dao.Warehouse> warehouses) throws SQLException {

        String sql = "DELETE FROM user_codes.available_store WHERE pos_id=" + id;
        stmt.addBatch(sql);
        // The delete is sent as a one-item batch on the caller's statement and runs before any
        // insert. Without that order, the new rows would be removed together with the old ones.
        stmt.executeBatch();

        // The id is concatenated into the VALUES clause, and only the warehouse code is bound per
        // row.
        sql = "INSERT INTO user_codes.available_store (pos_id,warehouse_code) VALUES ("
                + id + ",?)";
        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        // Each warehouse adds one parameter set to the batch. A list of two codes yields two
        // inserted rows.
        for (int i = 0; i < warehouses.size(); i++) {
            ps.setString(1, warehouses.get(i).getWarehouseCode());
            ps.addBatch();
        }

        // An empty list leaves the batch empty, so executeBatch is skipped. The result is that
        // every warehouse link of this setup is removed.
        if (!warehouses.isEmpty()) {
            ps.executeBatch();
        }
        ps.close();
    }

    /**
     * Returns the ICO of a non-deleted company, read inside a short transaction. On an
     * SQLException it rolls back, logs and returns null.
     */
    public static String getIco() {

        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            String ico = PosSetup.getIco(stmt);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();

            return ico;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }

        return null;
    }

    public static String getIco(Statement stmt) throws SQLException {

        // getBooleanValue(false) supplies the database's literal for false, so only companies with
        // deleted set to false qualify.
        String sql = "SELECT ico"
                + " FROM public_data.company"
                + " where deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false);

        ResultSet rs = new ResultSet(stmt.executeQuery(sql));

        // Only the first matching company is used; with no ORDER BY, the database picks it when
        // several qualify.
        if (rs.next()) {
            String ico = rs.getString("ico");
            rs.close();
            return ico;
        }
        rs.close();
        return null;
    }

    /**
     * Returns the POS number of a setup belonging to the company with this ICO. It returns null
     * when none exists or the query fails.
     */
    public static Integer getPosNumber(String ico) {

        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            Integer posNumber = PosSetup.getPosNumber(stmt, ico);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();

            return posNumber;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first matching setup's pos_number. It does not filter by POS number, so a
     * company with several setups yields whichever row the database returns first.
     */
    public static Integer getPosNumber(Statement stmt, String ico) throws SQLException {

        String sql = "SELECT pos_number"
                + " FROM public_data.pos_setup setup, public_data.company company"
                + " WHERE "
                + " company.ico=?"
                + " AND company.id=company_id";

        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        ps.setString(1, ico);
        ResultSet rs = new ResultSet(ps.executeQuery());

        if (rs.next()) {
            // The int from getInt is boxed into the Integer result.
            Integer posNumber = rs.getInt("pos_number");
            rs.close();
            ps.close();
            return posNumber;
        }
        rs.close();
        ps.close();
        return null;
    }

    /**
     * Transaction wrapper around the statement-level read of the same name. The int POS number is
     * boxed to Integer for the inner call, and null is returned on failure or when no setup
     * matches.
     */
    public static Version getDbVersionFromV1_0_5_0(String ico, int posNumber) {

        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            Version dbVersion = PosSetup.getDbVersionFromV1_0_5_0(stmt, ico, posNumber);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();

            return dbVersion;
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }

        return null;
    }

    /**
     * Reads the four version parts of the matching setup from the public_data schema and builds a
     * Version from them. Returns null when no row matches.
     */
    public static Version getDbVersionFromV1_0_5_0(Statement stmt, String ico, Integer posNumber) throws SQLException {

        // posNumber is concatenated while the ICO is bound. A null posNumber matches no row and
        // leads to a null result.
        String sql = "SELECT "
                + "setup.version_major, "
                + "setup.version_minor, "
                + "setup.version_build, "
                + "setup.version_revision"
                + " FROM public_data.pos_setup setup, "
                + "public_data.company company"
                + " WHERE "
                + " company.ico=? AND company.id=company_id AND setup.pos_number=" + posNumber;

        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        ps.setString(1, ico);
        ResultSet rs = new ResultSet(ps.executeQuery());

        if (rs.next()) {
            Integer _major = rs.getInt("version_major");
            Integer _minor = rs.getInt("version_minor");
            Integer _build = rs.getInt("version_build");
            Integer _revision = rs.getInt("version_revision");
            rs.close();
            ps.close();

            // Version.getVersion receives the parts in the order major, minor, build, revision.
            return Version.getVersion(_major, _minor, _build, _revision);
        }
        rs.close();
        ps.close();

        return null;
    }

    /**
     * Same wrapper pattern as above, but an SQLException is logged at SEVERE together with its
     * stack trace.
     */
    public static Version getDbVersion(String ico, int posNumber) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            Version dbVersion = PosSetup.getDbVersion(stmt, ico, posNumber);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

            stmt.close();
            return dbVersion;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return null;
    }

    /**
     * Runs the same query as getDbVersionFromV1_0_5_0, except that it reads pos_setup and company
     * from the public schema instead of public_data.
     */
    public static Version getDbVersion(Statement stmt, String ico, Integer posNumber) throws SQLException {

        String sql = "SELECT"
                + " setup.version_major,"
                + " setup.version_minor,"
                + " setup.version_build,"
                + " setup.version_revision"
                + " FROM public.pos_setup setup, public.company company"
                + " WHERE "
                + " company.ico=?"
                + " AND company.id=company_id AND setup.pos_number=" + posNumber;

        PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
        ps.setString(1, ico);
        ResultSet rs = new ResultSet(ps.executeQuery());

        if (rs.next()) {
            Integer _major = rs.getInt("version_major");
            Integer _minor = rs.getInt("version_minor");
            Integer _build = rs.getInt("version_build");
            Integer _revision = rs.getInt("version_revision");
            rs.close();
            ps.close();

            return Version.getVersion(_major, _minor, _build, _revision);
        }
        rs.close();
        ps.close();

        return null;
    }

    /**
     * Writes the given version without a transaction. An SQLException is logged and swallowed, so
     * the caller cannot tell whether the update happened.
     */
    public static void upgradeDbVersion(Version dbVersion) {

        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            PosSetup.upgradeDbVersion(stmt, dbVersion);
            stmt.close();
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
    }

    /**
     * Writes the four version parts onto setup rows. dbVersion must not be null, because its
     * getters are called while the SQL is being built.
     */
    public static void upgradeDbVersion(Statement stmt, Version dbVersion) throws SQLException {

        // The UPDATE has no WHERE clause, so it sets these version columns on every row of
        // public_data.pos_setup.
        String sql = "UPDATE public_data.pos_setup"
                + " SET "
                + "version_major=" + dbVersion.getMajor() + ", "
                + "version_minor=" + dbVersion.getMinor() + ", "
                + "version_build=" + dbVersion.getBuild() + ", "
                + "version_revision=" + dbVersion.getRevision() + " ";

        System.out.println("y1:" + sql);
        stmt.execute(sql);
        System.out.println("y2");
    }

    /**
     * Stores the restaurant zoom and room without a transaction. An SQLException is logged and
     * swallowed.
     */
    public static void updateRestaurantRoomSetup(int actualZoom, int actualRoom) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            updateRestaurantRoomSetup(stmt, actualZoom, actualRoom);
            stmt.close();
        } catch (SQLException e) {
            logger.info(e.getMessage());
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
    }

    /**
     * Updates zoom and room on every row of pos_setup, because the UPDATE has no WHERE clause. It
     * then copies the same values into the in-memory POS object held by ERPSingleton.
     */
    public static void updateRestaurantRoomSetup(Statement stmt, int actualZoom, int actualRoom) throws SQLException {

        String sql = "UPDATE public_data.pos_setup"
                + " SET "
                + "actual_zoom=" + actualZoom + ", "
                + "actual_room=" + actualRoom + " ";

        stmt.execute(sql);

        // The in-memory copy is updated only after execute succeeds. If the database update
        // throws, the object returned by ERPSingleton.getPos() keeps its old zoom and room.
        ERPSingleton.getPos().setActualZoom(actualZoom);
        ERPSingleton.getPos().setActualRoom(actualRoom);
    }


}
