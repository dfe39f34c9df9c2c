/*
 * Reads, writes and lists numbered text messages in user_codes.text_message, mapping rows to and
 * from the TextMessage DAO. Each operation has a Statement form that runs in the caller's
 * transaction and a self-contained form that opens a statement on the shared ERPSingleton
 * connection; for writes, that form also wraps the call in begin and commit with rollback on
 * SQLException. Rows are keyed by message_number, and the DAO also carries an old message number
 * so that save can renumber a row. Because of this, every load and save keeps that field in step
 * with the database. createNew proposes the next number without writing anything, and the static
 * query methods only return SQL text.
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

public class TextMessage extends DbController {

    static Logger logger = Logger.getLogger(TextMessage.class.toString());

    public static final String SEQUENCE_ID = "user_codes.text_message_id";

    /**
     * Loads one message with a throwaway statement. Unlike the write methods, it logs and swallows
     * a SQLException and returns null, so callers cannot tell a database error from a null
     * messageNumber.
     */
    public static sk.tallemex.pos.data.dao.TextMessage open(Integer messageNumber) {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.TextMessage message = open(stmt, messageNumber);
            stmt.close();
            return message;

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException exc2) {
                logger.log(Level.SEVERE, "", exc2);
            }
            return null;
        }
    }

    /**
     * Returns null only when messageNumber is null; if no row matches, it returns an empty DAO
     * with unset fields. A NULL pos_id is read by getLong as 0. Copying the number into
     * oldMessageNumber records which row a later update must target.
     */
    public static sk.tallemex.pos.data.dao.TextMessage open(Statement stmt, Integer messageNumber) throws SQLException {
        if (messageNumber == null) {
            return null;
        }
        sk.tallemex.pos.data.dao.TextMessage message = new sk.tallemex.pos.data.dao.TextMessage();
        String sql = "SELECT * FROM user_codes.text_message WHERE message_number=" + messageNumber;

        ResultSet rs;
        rs = stmt.executeQuery(sql);
        if (rs.next()) {
            message.setMessage(rs.getString("message"));
            message.setMessageNumber(rs.getInt("message_number"));
            message.setPosId(rs.getLong("pos_id"));
            message.setOldMessageNumber(message.getMessageNumber());
        }
        rs.close();
        return message;
    }

    /**
     * Saves inside its own transaction and returns the DAO produced by save(Statement, ...). If
     * the rollback or close in the catch throws, that exception propagates in place of exc.
     */
    public static sk.tallemex.pos.data.dao.TextMessage save(sk.tallemex.pos.data.dao.TextMessage message) throws SQLException {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            message = save(stmt, message);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw exc; //rethrow
        }
        return message;
    }

    /**
     * isNew on the DAO selects INSERT or UPDATE, and the null defaults differ between them. On
     * insert, a missing posId falls back to the current terminal's id and a missing text to an
     * empty string. On update, a missing posId becomes NULL, a missing number 0 and a missing text
     * NULL. Either way oldMessageNumber is then set to the current number, so the next save finds
     * the row under its new key.
     */
    public static sk.tallemex.pos.data.dao.TextMessage save(Statement stmt, sk.tallemex.pos.data.dao.TextMessage message) throws SQLException {

        if (message.isNew()) {

            String sql = "INSERT INTO user_codes.text_message (pos_id, message_number, message) VALUES ("
                    + (message.getPosId() == null ? ERPSingleton.getPos().getId() + "," : message.getPosId() + ",")
                    + (message.getMessageNumber() == null ? "null," : message.getMessageNumber() + ",")
                    + (message.getMessage() == null ? "'')" : "'" + escaped(message.getMessage()) + "')");
            System.out.println(sql);
            stmt.execute(sql);
            message.setOldMessageNumber(message.getMessageNumber());
        } else {
            // The WHERE clause uses the old number, so a message renumbered in memory still
            // updates its original row. Example: loaded as 5 and changed to 9, it produces set
            // message_number=9 where message_number=5.
            String sql = "update user_codes.text_message set"
                    + " pos_id=" + (message.getPosId() == null ? "null," : message.getPosId() + ",")
                    + "message_number=" + (message.getMessageNumber() == null ? "0," : message.getMessageNumber() + ",")
                    + "message=" + (message.getMessage() == null ? "null " : "'" + escaped(message.getMessage()) + "' ")
                    + " where message_number=" + message.getOldMessageNumber();

            stmt.execute(sql);
            message.setOldMessageNumber(message.getMessageNumber());

        }
        return message;

    }

    /**
     * Deletes in its own transaction; as in save, an exception from rollback or close replaces the
     * original one.
     */
    public static void delete(sk.tallemex.pos.data.dao.TextMessage message) throws SQLException {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, message);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw exc; //rethrow
        }
    }

    /**
     * Matches on the current message number, not the old one, so a message renumbered but not yet
     * saved is looked up under its new number.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.TextMessage message) throws SQLException {
        String sql = "DELETE FROM user_codes.text_message WHERE message_number=" + message.getMessageNumber();
        stmt.execute(sql);
    }

    /**
     * Deletes by number alone, for callers that hold no DAO.
     */
    public static void delete(int messageNumber) throws SQLException {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, messageNumber);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw exc; //rethrow
        }
    }

    public static void delete(Statement stmt, int messageNumber) throws SQLException {
        String sql = "DELETE FROM user_codes.text_message WHERE message_number=" + messageNumber;
        stmt.execute(sql);
    }

    /**
     * Removes all messages of one terminal in a single transaction.
     */
    public static void deleteAll(Long posId) throws SQLException {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            TextMessage.deleteAll(stmt, posId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw exc; //rethrow
        }
    }

    /**
     * With a null posId the condition becomes pos_id=null, which SQL never evaluates as true, so
     * nothing is deleted.
     */
    public static void deleteAll(Statement stmt, Long posId) throws SQLException {

        String sql = "DELETE from user_codes.text_message WHERE pos_id=" + posId;
        stmt.execute(sql);

    }

    /**
     * Lists all messages; unlike open, this rethrows errors once the statement is closed.
     */
    public static List<sk.tallemex.pos.data.dao.TextMessage> getMessages() throws SQLException {

        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            List<sk.tallemex.pos.data.dao.TextMessage> messages = TextMessage.getMessages(stmt);
            stmt.close();
            return messages;

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            if (stmt != null) {
                stmt.close();
            }
            throw exc;
        }
    }

    /**
     * Reads the numbers in ascending order and loads each message through open(Integer), which
     * runs its own query on a separate statement while this ResultSet is still open. Because open
     * swallows errors, a failing row adds null to the list instead of aborting the loop.
     */
    public static List<sk.tallemex.pos.data.dao.TextMessage> getMessages(Statement stmt) throws SQLException {

        List<sk.tallemex.pos.data.dao.TextMessage> messages = new ArrayList<>();
        String sql = "SELECT * FROM user_codes.text_message ORDER BY message_number";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            messages.add(TextMessage.open(rs.getInt("message_number")));
        }
        rs.close();
        return messages;
    }

    /**
     * Builds an unsaved DAO numbered one above the highest existing number, without inserting it.
     * On an empty table MAX is NULL, which getInt reads as 0, so the first number is 1; a maximum
     * of 7 gives 8. On SQLException the DAO comes back with no number set.
     */
    public static sk.tallemex.pos.data.dao.TextMessage createNew() {
        sk.tallemex.pos.data.dao.TextMessage message = new sk.tallemex.pos.data.dao.TextMessage();
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            String sql = "select max(message_number) as number from user_codes.text_message";

            ResultSet rs;
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                message.setMessageNumber(rs.getInt("number") + 1);
            }
            rs.close();
            stmt.close();

        } catch (SQLException exc) {
            logger.log(Level.SEVERE, "", exc);
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException exc2) {
            }
        }
        return message;
    }

    /**
     * Returns SQL text selecting only number and text for one terminal's messages; it is not
     * executed here.
     */
    public static String Query(Long posId) {

        return "SELECT message_number, message FROM user_codes.text_message WHERE pos_id=" + posId;
    }

    public static String QueryByCode() {

        return "SELECT * FROM user_codes.text_message";
    }

    /**
     * Returns as text the same row lookup that open(Statement, Integer) issues.
     */
    public static String getQueryRow(Integer messageCode) {
        return "SELECT * FROM user_codes.text_message WHERE message_number=" + messageCode;
    }

}
