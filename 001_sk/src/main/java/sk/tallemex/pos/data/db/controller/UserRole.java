/*
 * Static JDBC access to user roles: loading one row into a role object, finding a role by POS
 * number and name, inserting or updating it, soft-deleting it, listing roles, and replacing the
 * user links of a role. Every method gets its connection from ERPSingleton, and the shared logger
 * records failures. Reads of several roles first collect the matching ids and then call
 * open(Statement, Long) for each id on the same statement. Writes build plain SQL text, with
 * strings passed through escaped() and booleans through the database's getBooleanValue. Deleting
 * only flags the row as deleted and removes its user links, and the list queries skip flagged
 * rows.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

/**
 * Static data access for rows of user_codes.user_role, mapped to sk.tallemex.pos.data.dao.UserRole.
 * Overloads that take a Statement run inside the caller's statement and transaction. Overloads
 * without one create their own statement, and for writes also begin, commit or roll back a
 * transaction.
 */
public class UserRole extends DbController {

    /**
     * Shared by all methods; most failures go to SEVERE with the stack trace, but open by POS
     * number and name logs only the message at INFO.
     */
    static Logger logger = Logger.getLogger(UserRole.class.toString());

    /**
     * Sequence name handed to getNextSequencerId when save inserts a role that isNew() reports as
     * new.
     */
    public static final String SEQUENCE_ID = "user_codes.user_role_id";

    /**
     * Owns its statement and delegates to open(Statement, Long). Any SQLException is logged, the
     * statement closed and null returned, so null here means either a null id or a failed query,
     * while an id with no row still yields a role object.
     */
    public static sk.tallemex.pos.data.dao.UserRole open(Long id) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.UserRole userRole = open(stmt, id);
            stmt.close();
            return userRole;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
            return null;
        }
    }

    /**
     * A null id returns null without any query. Otherwise the role object is created before the
     * query, so when no row matches the caller gets that unfilled object; the list methods in this
     * class check isNew() to leave such results out.
     */
    public static sk.tallemex.pos.data.dao.UserRole open(Statement stmt, Long id) throws SQLException {
        if (id == null) return null;

        sk.tallemex.pos.data.dao.UserRole userRole = sk.tallemex.pos.data.dao.UserRole.create();

        // The id is a Long, so concatenation yields plain digits, e.g. 42 gives "where id=42".
        String sql = "select * from user_codes.user_role where id=" + id;
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first row is read; any further rows are ignored.
        if (rs.next()) {
            userRole.setId(rs.getLong("id"));
            userRole.setPosId(rs.getLong("pos_id"));
            userRole.setId(rs.getLong("id"));
            userRole.setName(rs.getString("name"));
            userRole.setCanAddCash(rs.getBoolean("can_add_cash"));
            userRole.setCanRemoveCash(rs.getBoolean("can_remove_cash"));
            userRole.setCanChangeSellingPrice(rs.getBoolean("can_change_selling_price"));
            userRole.setCanSellToLoss(rs.getBoolean("can_sell_to_loss"));
            userRole.setCanUseAbsoluteDiscount(rs.getBoolean("can_use_absolute_discount"));
            userRole.setCanSetupFM(rs.getBoolean("can_setup_fm"));
            userRole.setCanSetupPOS(rs.getBoolean("can_setup_pos"));
            userRole.setCanSetExchangeRate(rs.getBoolean("can_set_exchange_rate"));
            // Decimal limits are read through getFloat and wrapped in sk.tallemex.math.Number.
            // JDBC getFloat returns 0 for SQL NULL, so a discount that save stored as null comes
            // back as 0.
            userRole.setMaximumCommodityDiscount(new sk.tallemex.math.Number(rs.getFloat("maximum_commodity_discount")));
            userRole.setMaximumParagonDiscount(new sk.tallemex.math.Number(rs.getFloat("maximum_paragon_discount")));
            userRole.setCanDoDailyClosure(rs.getBoolean("can_do_daily_closure"));
            userRole.setCanDoMonthlyClosure(rs.getBoolean("can_do_monthly_closure"));
            userRole.setCanDoCommodityReturnment(rs.getBoolean("can_do_commodity_returnment"));
            userRole.setCanCancelCommoditySell(rs.getBoolean("can_cancel_commodity_sell"));
            userRole.setCanDoRepeatedPrintOnLastBill(rs.getBoolean("can_do_repeated_print_on_last_bill"));
            userRole.setCanDoRepeatedPrintOnOpenedDay(rs.getBoolean("can_do_repeated_print_on_opened_day"));
            userRole.setCanDoRepeatedPrintOnClosedDay(rs.getBoolean("can_do_repeated_print_on_closed_day"));
            userRole.setCanRegisterCommodity(rs.getBoolean("can_register_commodity"));
            userRole.setCanFinishParagon(rs.getBoolean("can_finish_paragon"));
            // getInt also turns SQL NULL into 0, as it does for default_price_level below.
            userRole.setMaxRepeatedPrint(rs.getInt("max_repeated_print"));
            userRole.setCanDoDailyPluReport(rs.getBoolean("can_do_daily_plu_report"));
            userRole.setCanDoPeriodicalPluReport(rs.getBoolean("can_do_periodical_plu_report"));
            userRole.setCanDoDailyTellerReport(rs.getBoolean("can_do_daily_teller_report"));
            userRole.setCanDoPeriodicalTellerReport(rs.getBoolean("can_do_periodical_teller_report"));
            userRole.setCanDoOpenParagonReport(rs.getBoolean("can_do_open_paragon_report"));
            userRole.setLogoutAfterParagonClosed(rs.getBoolean("logout_after_paragon_closed"));
            userRole.setCanOpenOnlyOwnParagon(rs.getBoolean("can_open_only_own_paragon"));
            userRole.setCanSetTrainingMode(rs.getBoolean("can_set_training_mode"));
            userRole.setCanPrintOtherReport(rs.getBoolean("can_print_other_report"));
            userRole.setCanDoReservation(rs.getBoolean("can_do_reservation"));
            userRole.setCanFinishRegistrationWithoutPayment(rs.getBoolean("can_finish_registration_without_payment"));
            userRole.setCanSellOverLimit(rs.getBoolean("can_sell_over_limit"));
            userRole.setDefaultPriceLevel(rs.getInt("default_price_level"));
            // save writes -100 when this value is null, so a role saved with no minimal marge
            // reads back as -100.
            userRole.setMinimalCommodityMarge(new sk.tallemex.math.Number(rs.getFloat("minimal_commodity_marge")));
        }

        return userRole;
    }

    /**
     * Looks up one role of a POS by its exact name and loads it with open(Long). Unlike the list
     * methods, this query has no condition on the deleted flag. SQL errors are logged at INFO and
     * give null.
     */
    public static sk.tallemex.pos.data.dao.UserRole open(Integer posNumber, String name) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            // The WHERE condition on setup.pos_number makes the LEFT JOIN act like an inner join:
            // a role whose pos_id has no pos_setup row has a null pos_number and never matches.
            String sql = "SELECT role.id as id FROM user_codes.user_role role LEFT JOIN public_data.pos_setup setup ON setup.id=role.pos_id "
                         + "WHERE setup.pos_number=" + posNumber + " AND " + "role.name='" + escaped(name) + "'";

            ResultSet rs = stmt.executeQuery(sql);
            // No matching role gives null; the finally block still closes the statement.
            if (!rs.next()) return null;
            // Only the first matching id is used, so if several roles share a name on one POS,
            // which one is returned depends on database order. The load runs on a second statement
            // created by open(Long) while this one is still open.
            return open(rs.getLong("id"));
        } catch (SQLException e) {
            logger.info(e.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.info(exc.getMessage());
                }
            }
        }

        return null;
    }

    /**
     * Does nothing; no resources are held per role.
     */
    public static void close(sk.tallemex.pos.data.dao.UserRole role) {}

    /**
     * Runs save(Statement, Role) in its own transaction. On SQLException it rolls back, closes the
     * statement and rethrows, so callers see the failure rather than a null.
     */
    public static sk.tallemex.pos.data.dao.UserRole save(sk.tallemex.pos.data.dao.UserRole role) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            role = save(stmt, role);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return role;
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
     * isNew() chooses between INSERT and UPDATE. The same role object is returned, and for an
     * insert it now carries the id from the sequence.
     */
    public static sk.tallemex.pos.data.dao.UserRole save(Statement stmt, sk.tallemex.pos.data.dao.UserRole role) throws SQLException {
        String sql;
        if (role.isNew()) {
            // The id is taken from the sequence and set on the role before the INSERT runs, so if
            // the INSERT fails the object still holds that id.
            Long id = getNextSequencerId(stmt, SEQUENCE_ID);
            role.setId(id);
            // Column list and VALUES list are matched by position and must keep the same order; a
            // new column has to be added at the same place in both. deleted is always written
            // false. A null name or pos_id becomes SQL null, a null minimal marge becomes -100,
            // and null discount limits become SQL null. Number values are written through their
            // string form.
            sql = "INSERT INTO user_codes.user_role (deleted, id, pos_id, name,  " + "logout_after_paragon_closed, default_price_level, can_add_cash, can_remove_cash, can_change_selling_price, can_sell_to_loss, " + "can_use_absolute_discount, can_setup_fm, can_setup_pos, can_set_exchange_rate, can_do_daily_closure, "
                  + "can_do_open_paragon_report, can_open_only_own_paragon, can_set_training_mode, can_print_other_report, can_do_monthly_closure, "
                  + "can_do_commodity_returnment, can_cancel_commodity_sell, can_register_commodity, can_do_repeated_print_on_last_bill, "
                  + "can_do_repeated_print_on_opened_day, can_do_repeated_print_on_closed_day, can_do_daily_plu_report, can_do_periodical_plu_report," 
                  + "can_do_daily_teller_report, can_do_periodical_teller_report, can_finish_paragon, can_do_reservation, can_finish_registration_without_payment, can_sell_over_limit, max_repeated_print,"
                  + "minimal_commodity_marge, maximum_commodity_discount, maximum_paragon_discount) " + "VALUES (" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," + (role.getId() == null ? "null," : role.getId() + ",") + (role.getPosId() == null ? "null," : role.getPosId() + ",") + (role.getName() == null ? "null," : "'" + escaped(role.getName()) + "',") + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isLogoutAfterParagonClosed()) + "," + role.getDefaultPriceLevel() + ", "
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanAddCash()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanRemoveCash()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanChangeSellingPrice()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSellToLoss()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanUseAbsoluteDiscount())
                  + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetupFM()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetupPOS()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetExchangeRate()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyClosure()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoOpenParagonReport()) + ", "
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanOpenOnlyOwnParagon()) + ", " + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetTrainingMode()) + ", " + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanPrintOtherReport()) + ", " + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoMonthlyClosure()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoCommodityReturnment()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanCancelCommoditySell()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanRegisterCommodity()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnLastBill()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnOpenedDay()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnClosedDay()) + "," + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyPluReport()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoPeriodicalPluReport()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyTellerReport()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoPeriodicalTellerReport()) + ","                  
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanFinishParagon()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoReservation()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanFinishRegistrationWithoutPayment()) + ","
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSellOverLimit()) + ","
                  + role.getMaxRepeatedPrint() + "," + (role.getMinimalCommodityMarge() == null ? "-100," : role.getMinimalCommodityMarge() + ",") + (role.getMaximumCommodityDiscount() == null ? "null," : role.getMaximumCommodityDiscount() + ",") + (role.getMaximumParagonDiscount() == null ? "null)" : role.getMaximumParagonDiscount() + ")");
            stmt.execute(sql);
        }
        else {
            // Rewrites every column of the row and always sets deleted to false, so saving a role
            // that delete() flagged makes it visible to the list queries again. The null rules
            // match the INSERT: -100 for a missing minimal marge, SQL null for the other missing
            // values.
            sql = "UPDATE user_codes.user_role SET " + "deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," + "name=" + (role.getName() == null ? "null," : "'" + escaped(role.getName()) + "',")
                  + "pos_id=" + (role.getPosId() == null ? "null," : role.getPosId() + ",") + "logout_after_paragon_closed=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isLogoutAfterParagonClosed()) + ","
                  + "default_price_level=" + role.getDefaultPriceLevel() + ", " + "can_add_cash=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanAddCash()) + ","
                  + "can_remove_cash=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanRemoveCash()) + "," + "can_change_selling_price="
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanChangeSellingPrice()) + "," + "can_sell_to_loss=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSellToLoss()) + ","
                  + "can_use_absolute_discount=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanUseAbsoluteDiscount()) + "," + "can_setup_fm=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetupFM()) + ","
                  + "can_setup_pos=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetupPOS()) + "," + "can_set_exchange_rate=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetExchangeRate())
                  + "," + "can_do_daily_closure=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyClosure()) + "," + "can_do_open_paragon_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoOpenParagonReport()) + ", " + "can_open_only_own_paragon="
                  + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanOpenOnlyOwnParagon()) + ", " + "can_set_training_mode=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSetTrainingMode()) + ", " + "can_print_other_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanPrintOtherReport()) + ", "
                  + "can_do_monthly_closure=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoMonthlyClosure()) + "," + "can_do_commodity_returnment=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoCommodityReturnment()) + ","
                  + "can_cancel_commodity_sell=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanCancelCommoditySell()) + ","
                  + "can_register_commodity=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanRegisterCommodity()) + ","
                  + "can_do_repeated_print_on_last_bill=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnLastBill()) + ","
                  + "can_do_repeated_print_on_opened_day=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnOpenedDay()) + ","
                  + "can_do_repeated_print_on_closed_day=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoRepeatedPrintOnClosedDay()) + ","
                  + "can_do_daily_plu_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyPluReport()) + ","
                  + "can_do_periodical_plu_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoPeriodicalPluReport()) + ","
                  + "can_do_daily_teller_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoDailyTellerReport()) + ","
                  + "can_do_periodical_teller_report=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoPeriodicalTellerReport()) + ","                  
                  + "can_finish_paragon=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanFinishParagon()) + ","
                  + "can_do_reservation=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanDoReservation()) + ","
                  + "can_finish_registration_without_payment=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanFinishRegistrationWithoutPayment()) + ","
                  + "can_sell_over_limit=" + ERPSingleton.getJdbcDatabase().getBooleanValue(role.isCanSellOverLimit()) + ","
                  + "max_repeated_print=" + role.getMaxRepeatedPrint() + ","
                  + "minimal_commodity_marge=" + (role.getMinimalCommodityMarge() == null ? "-100," : role.getMinimalCommodityMarge() + ",") + "maximum_commodity_discount=" + (role.getMaximumCommodityDiscount() == null ? "null," : role.getMaximumCommodityDiscount() + ",")
                  + "maximum_paragon_discount=" + (role.getMaximumParagonDiscount() == null ? "null" : role.getMaximumParagonDiscount()) + " WHERE id=" + role.getId();
            // When no row has this id the UPDATE changes nothing, and no error is raised here.
            stmt.execute(sql);
        }

        return role;
    }

    /**
     * Transaction wrapper around deleteAll(Statement, Integer). A failure rolls back every role it
     * had already flagged, and the exception is rethrown.
     */
    public static void deleteAll(Integer posNumber) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteAll(stmt, posNumber);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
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
     * Deletes every role of a POS, found through pos_setup.pos_number, including roles already
     * flagged. Ids are collected before any delete because delete reuses this statement, and
     * executing a statement in JDBC closes its open ResultSet.
     */
    public static void deleteAll(Statement stmt, Integer posNumber) throws SQLException {
        String sql = "SELECT role.id as id FROM user_codes.user_role role LEFT JOIN public_data.pos_setup setup ON setup.id=role.pos_id WHERE setup.pos_number=" + posNumber;
        ResultSet rs = stmt.executeQuery(sql);
        List<Long> roleIds = new ArrayList<Long>();
        while (rs.next()) roleIds.add(rs.getLong("id"));

        // Each delete flags one role and removes its links. For three roles that makes six
        // statements, all inside the caller's transaction.
        for (int i = 0; i < roleIds.size(); i++)
            delete(stmt, roleIds.get(i));
    }

    /**
     * Transaction wrapper around delete(Statement, Long). It rolls back both the flag and the
     * removed links on failure, then rethrows.
     */
    public static void delete(Long id) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, id);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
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
     * Soft delete: the role row stays with deleted set to true, and its rows in rel_user_userrole
     * are removed so no user keeps the role. A null id is concatenated as "null", which matches no
     * row.
     */
    public static void delete(Statement stmt, Long id) throws SQLException {
        String sql = "UPDATE user_codes.user_role SET " + "deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " " + "WHERE id=" + id;
        stmt.execute(sql);
        sql = "DELETE FROM user_codes.rel_user_userrole WHERE user_role_id=" + id;
        stmt.execute(sql);
    }

    /**
     * Lists the roles of a POS, chosen by pos_number, that are not flagged as deleted, sorted by
     * name. It loads each one with a separate query on the same statement, so n roles take n+1
     * queries. The statement is created outside the try, so a failure there propagates with
     * nothing to close.
     */
    public static List<sk.tallemex.pos.data.dao.UserRole> GetAllUserRoles(Integer posNumber) throws SQLException {
        List<sk.tallemex.pos.data.dao.UserRole> roles = new ArrayList<sk.tallemex.pos.data.dao.UserRole>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {

        String sql = "SELECT role.id As id FROM user_codes.user_role role LEFT JOIN public_data.pos_setup setup ON setup.id=role.pos_id WHERE setup.pos_number=" + posNumber + " AND " + "role.deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " " + "ORDER BY role.name";

        ResultSet rs = stmt.executeQuery(sql);
        List<Long> roleIds = new ArrayList<Long>();
        while (rs.next()) roleIds.add(rs.getLong("id"));
        // The ResultSet is closed before open() reuses the statement for its own queries.
        rs.close();
        for (int i = 0; i < roleIds.size(); i++) {
            sk.tallemex.pos.data.dao.UserRole role = open(stmt, roleIds.get(i));
            // Keeps only roles that isNew() no longer reports as new after loading, which leaves
            // out ids whose row was not found.
            if (!role.isNew()) roles.add(role);
        }

        } finally {
            stmt.close();
        }

        return roles;
    }


    /**
     * Same as the overload by POS number, but it filters directly on role.pos_id with no join, so
     * roles whose pos_id has no pos_setup row are still found.
     */
    public static List<sk.tallemex.pos.data.dao.UserRole> GetAllUserRoles(Long posId) throws SQLException {
        List<sk.tallemex.pos.data.dao.UserRole> roles = new ArrayList<sk.tallemex.pos.data.dao.UserRole>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {

        String sql = "SELECT id FROM user_codes.user_role WHERE pos_id=" + posId + " AND " + "deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " " + "ORDER BY name";

        ResultSet rs = stmt.executeQuery(sql);
        List<Long> roleIds = new ArrayList<Long>();
        while (rs.next()) roleIds.add(rs.getLong("id"));
        rs.close();
        for (int i = 0; i < roleIds.size(); i++) {
            sk.tallemex.pos.data.dao.UserRole role = open(stmt, roleIds.get(i));
            if (!role.isNew()) roles.add(role);
        }

        } finally {
            stmt.close();
        }

        return roles;
    }

    /**
     * Lists the roles linked to a user through rel_user_userrole, in the order the database
     * returns the links. There is no deleted filter here, but delete() removes a role's links, so
     * a role deleted that way has no links to list.
     */
    public static List<sk.tallemex.pos.data.dao.UserRole> GetAllUserRolesForUser(Long userId) throws SQLException {
        List<sk.tallemex.pos.data.dao.UserRole> roles = new ArrayList<sk.tallemex.pos.data.dao.UserRole>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {

        String sql = "SELECT user_role_id as id FROM user_codes.rel_user_userrole " + "WHERE user_id=" + userId;

        ResultSet rs = stmt.executeQuery(sql);
        List<Long> roleIds = new ArrayList<Long>();
        while (rs.next()) roleIds.add(rs.getLong("id"));
        rs.close();
        for (int i = 0; i < roleIds.size(); i++) {
            sk.tallemex.pos.data.dao.UserRole role = open(stmt, roleIds.get(i));
            if (!role.isNew()) roles.add(role);
        }
        } finally {
            stmt.close();
        }
        return roles;
    }

    /**
     * Runs the batch in a transaction of its own. An SQLException rolls it back, so the old links
     * stay, and is logged and rethrown.
     */
    public static void setUsers(sk.tallemex.pos.data.dao.UserRole role, List<sk.tallemex.pos.data.dao.Users> users) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            setUsers(stmt, role, users);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
            throw e;
        }
    }

    /**
     * Replaces all user links of a role. A role with a null id returns without any change. An
     * empty user list leaves the role with no users, and users whose id is null are skipped. For
     * example, users with ids 5, null and 7 produce one DELETE and two INSERTs.
     */
    public static void setUsers(Statement stmt, sk.tallemex.pos.data.dao.UserRole role, List<sk.tallemex.pos.data.dao.Users> users) throws SQLException {
        String sql;
        if (role.getId() == null) return;

        sql = "DELETE FROM user_codes.rel_user_userrole " + "WHERE user_role_id=" + role.getId();

        // Statements are batched and run together at executeBatch in the order they were added, so
        // the DELETE always runs before the new INSERTs.
        stmt.addBatch(sql);

        for (int i = 0; i < users.size(); i++) {
            Long id = users.get(i).getId();
            if (id != null) {
                sql = "INSERT INTO user_codes.rel_user_userrole " + "(user_id, user_role_id) " + "VALUES (" + id + "," + role.getId() + ")";
                stmt.addBatch(sql);
            }
        }
        stmt.executeBatch();
    }

    /**
     * Only builds SQL text and runs nothing. The query selects all non-deleted roles of one
     * pos_id, with no ORDER BY.
     */
    public static String QueryByName(Long posId) {
        return "SELECT * FROM user_codes.user_role WHERE deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " AND pos_id=" + posId;
    }

    /**
     * Only builds SQL text for a single non-deleted role, matched on both pos_id and id; a role of
     * another POS gives no row.
     */
    public static String getQueryRow(Long posId, Long id) {
        return "SELECT * FROM user_codes.user_role WHERE deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " AND pos_id=" + posId + " AND id=" + id;
    }
}
