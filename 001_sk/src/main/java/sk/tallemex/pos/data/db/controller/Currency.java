/*
 * Maps rows of user_codes.currency to the Currency data object, where each currency belongs to a
 * pos setup through pos_id matching public_data.pos_setup.id. Lookups by pos number, and the list
 * built by getCurrencies, join pos_setup to find currency ids and then call open(Long), which
 * opens its own statement for each id. save wraps the statement-level save in begin/commit and
 * rethrows after rollback, while the open methods log and return null. Deletion only sets the
 * deleted flag, by id or by pos_id, and save resets it to false. Two helpers just return query
 * text.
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
 * DbController class for table 'currency' defining database relation
 */
public class Currency extends DbController {

    static Logger logger = Logger.getLogger(Currency.class.toString());

    /**
     * Qualified sequence name used by save to obtain the id for a new currency row.
     */
    public final static String SEQUENCE_ID = "user_codes" + "." + "currency_id";

    /**
     * Method for opening the Currency object from database
     * @param id
     * @return instance of Currency object
     */
    public static sk.tallemex.pos.data.dao.Currency open(Long id) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.Currency currency = open(stmt, id);
            // Closed on success; on SQLException the catch closes it and null is returned.
            stmt.close();
            return currency;

        } catch(SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Method for opening the Currency object from database
     * @param id - currency id
     * @return instance of Currency object
     */
    public static sk.tallemex.pos.data.dao.Currency open(Statement stmt, Long id) throws SQLException {
        // A null id returns null without a query.
        if (id == null) {
            return null;
        }
        // An id with no matching row returns this empty object, not null.
        sk.tallemex.pos.data.dao.Currency currency = sk.tallemex.pos.data.dao.Currency.create();
        String query = "select * from user_codes.currency where id=" + id;
        ResultSet rs = stmt.executeQuery(query);
        if (rs.next()) {
            currency.setCurrencyCode(rs.getString("currency_code"));
            currency.setCurrencyName(rs.getString("currency_name"));
            // getLong returns 0 for a NULL pos_id, so wasNull is checked to keep posId null.
            currency.setPosId(rs.getLong("pos_id"));
            if (rs.wasNull()) {
                currency.setPosId(null);
            }
            // getFloat returns 0 for SQL NULL, so a missing smallest_coin or exchange_rate becomes
            // a zero Number, and each value passes through float precision before wrapping.
            currency.setSmallestCoin(new sk.tallemex.math.Number(rs.getFloat("smallest_coin")));
            currency.setId(rs.getLong("id"));
            currency.setExchangeRate(new sk.tallemex.math.Number(rs.getFloat("exchange_rate")));
            // getBoolean returns false for SQL NULL.
            currency.setInvert(rs.getBoolean("invert"));
        }
        return currency;
    }
    /**
     * Method for opening the Currency data object from database
     * @param posNumber - pos number
     * @param currencyCode - currency code
     * @return instance of Currency object
     */
    public static sk.tallemex.pos.data.dao.Currency open(Integer posNumber, String currencyCode) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // Joins on setup.id = currency.pos_id, so only currencies attached to the pos setup
            // with this number and code match; only the first row is used.
            String query = "SELECT currency.id AS id" +
                    " FROM user_codes.currency currency, public_data.pos_setup setup" +
                    " WHERE setup.pos_number=" + posNumber +
                    " and setup.id=currency.pos_id and currency.currency_code='" + escaped(currencyCode) + "'";
            ResultSet rs = stmt.executeQuery(query);
            if (rs.next()) {
                Long id =rs.getLong("id");
                // open(id) creates its own statement, so this one and rs stay open until the
                // finally block closes it, which also runs after this return.
                return open(id);
            }
        } catch(SQLException e) {
            // Logged at info level with the message only; the method then returns null, as it does
            // when nothing matches.
            logger.info(e.getMessage());
        } finally {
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
     * Method for closing the Currency
     * @param currency - Currency object
     */
    public static void close(sk.tallemex.pos.data.dao.Currency currency) {
    }

    /**
     * Method for saving the Currency object into the database
     * @param currency - data record for the update
     * @return instance of Currency object
     */
    public static sk.tallemex.pos.data.dao.Currency save(sk.tallemex.pos.data.dao.Currency currency) throws SQLException {
        Statement stmt = null;
        try {
            // Begin, statement-level save, commit, close; on SQLException it rolls back, closes
            // and rethrows.
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            currency = save(stmt, currency);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return currency;
        } catch(SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Method for saving the Currency object into the database
     * @param currency - data record for the update
     * @return instance of Currency object
     */
    public static sk.tallemex.pos.data.dao.Currency save(Statement stmt, sk.tallemex.pos.data.dao.Currency currency) throws SQLException {
        // On insert the sequence id is set on the object first. smallest_coin and exchange_rate
        // are concatenated unquoted from the Number objects, and invert is written through
        // getBooleanValue.
        if (currency.isNew()) {
            Long id = getNextSequencerId(stmt, SEQUENCE_ID);
            currency.setId(id);
            // pos_id may be null; the two text columns come last and only currency_name closes the
            // parenthesis.
            String statement =
                    "insert into user_codes.currency (id, deleted, pos_id, smallest_coin, exchange_rate, invert, currency_code, currency_name) VALUES (" +
                            currency.getId() + ", " + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," +
                            (currency.getPosId() == null? "null,":currency.getPosId()+  "," ) +
                            currency.getSmallestCoin() + "," +
                            currency.getExchangeRate() + "," +
                            ERPSingleton.getJdbcDatabase().getBooleanValue(currency.isInvert()) + "," +
                            (currency.getCurrencyCode()== null? "null,":"'"+ escaped(currency.getCurrencyCode()) +"',") +
                            (currency.getCurrencyName() == null? "null)":"'"+ escaped(currency.getCurrencyName()) +"')");
            stmt.execute(statement);
        } else {
            // pos_id is the last assignment and so the only one without a trailing comma; deleted
            // is reset to false.
            String statement =
                    "update user_codes.currency set deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," +
                            "smallest_coin=" + currency.getSmallestCoin() + "," +
                            "exchange_rate=" + currency.getExchangeRate() + "," +
                            "invert=" + ERPSingleton.getJdbcDatabase().getBooleanValue(currency.isInvert()) + "," +
                            "currency_code=" + (currency.getCurrencyCode() == null? "null,":"'" + escaped(currency.getCurrencyCode()) + "',") +
                            "currency_name=" + (currency.getCurrencyName() == null? "null,":"'"+ escaped(currency.getCurrencyName()) + "',") +
                            "pos_id=" + (currency.getPosId() == null? "null":currency.getPosId()) +
                            " where id=" + currency.getId();
            stmt.execute(statement);
        }
        return currency;
    }

    /**
     * Flags one currency deleted and commits at once; the statement is closed in finally and
     * errors propagate.
     */
    public static void delete(Long id) throws SQLException{

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            String statement =
                    "UPDATE user_codes.currency " +
                            "SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) +" " +
                            "WHERE id=" + id+" ";
            stmt.execute(statement);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        } finally {
            stmt.close();
        }

    }
    /**
     * Takes the pos_setup id written in currency.pos_id, not the pos number used by getCurrencies.
     */
    public static void deleteAll(Long posId) throws SQLException{

        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            String statement =
                    "UPDATE user_codes.currency " +
                            "SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) +" " +
                            "WHERE pos_id=" + posId+" ";
            stmt.execute(statement);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
        } finally {
            stmt.close();
        }

    }

    /**
     * Returns an empty list when the pos number has no currencies; the statement is closed in
     * finally whether or not a currency fails to open.
     */
    public static List<sk.tallemex.pos.data.dao.Currency> getCurrencies(Integer posNumber) throws SQLException {
        List<sk.tallemex.pos.data.dao.Currency> currencies = new ArrayList<sk.tallemex.pos.data.dao.Currency>();
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
            String query = "SELECT currency.id AS id" +
                    " FROM user_codes.currency currency, public_data.pos_setup setup" +
                    " WHERE setup.pos_number=" + posNumber +
                    " and setup.id=currency.pos_id";
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                Long id =rs.getLong("id");
                sk.tallemex.pos.data.dao.Currency currency = open(id);
                // open(Long) returns null on a database error, which is turned into an exception
                // so the caller never receives a partial list.
                if (currency == null) {
                    throw new SQLException("Currency " + id + " could not be opened");
                }
                // Only currencies that isNew does not report as new are added.
                if (!currency.isNew()) {
                    currencies.add(currency);
                }
            }
        } finally {
            stmt.close();
        }
        return currencies;
    }

    /**
     * Returns query text only, filtered by pos_id alone; nothing is executed.
     */
    public static String QueryByCode(Long posId){
        return "SELECT * FROM user_codes.currency WHERE pos_id=" + posId;
    }

    /**
     * Returns query text for one currency of one pos_setup id; nothing is executed.
     */
    public static String getQueryRow(Long posId, Long currencyId){
        return "SELECT * FROM user_codes.currency WHERE pos_id=" + posId +" AND id="+currencyId;
    }
}
