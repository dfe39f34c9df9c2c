/*
 * Reads and writes payment rows in financial.payment and links them to bills through
 * record.bill_payment. Most operations come in pairs: a wrapper that makes its own statement from
 * the ERPSingleton connection, sometimes inside a transaction, and logs failures, and a Statement
 * overload that runs the SQL and lets SQLException propagate so callers can put several steps in
 * one transaction. Saving a payment also passes the change in amount to CashBallance.setDeltaCash.
 * Report methods pick payments with id above a given id, split by whether a bill link exists, and
 * append to caller lists or add into caller maps; the last methods only return SQL text.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import holder.PaymentReportItem;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class Payment extends DbController {

    static Logger logger = Logger.getLogger(Payment.class.toString());
    /**
     * Sequence names passed to the inherited getNextSequencerId: the first gives new payment ids,
     * the second gives new bill link row ids.
     */
    public static final String SEQUENCE_ID = "financial.payment_id";
    public static final String RECORD_BILL_PAYMENT_SEQUENCE_ID = "record.bill_payment_id";

    /**
     * Loads one payment on a fresh statement. On SQLException it logs the message, closes the
     * statement and returns null, so callers must treat null as a failed read as well as a null
     * id.
     */
    public static sk.tallemex.pos.data.dao.Payment open(Long id) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.Payment payment = open(stmt, id);
            stmt.close();
            return payment;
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
     * A null id returns null without a query. An id with no matching row still returns a new,
     * empty Payment object, not null, so callers cannot tell a missing row from a found one by a
     * null check.
     */
    public static sk.tallemex.pos.data.dao.Payment open(Statement stmt, Long id) throws SQLException {
        if (id == null) {
            return null;
        }
        sk.tallemex.pos.data.dao.Payment payment = new sk.tallemex.pos.data.dao.Payment();
        String sql = "select * from financial.payment where id=" + id;
        ResultSet rs = stmt.executeQuery(sql);
        // Only the first row is read; id is the key, so at most one row is expected.
        if (rs.next()) {
            payment.setId(rs.getLong("id"));
            payment.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
            payment.setPaymentTypeId(rs.getLong("payment_type_id"));
            payment.setUserId(rs.getLong("user_id"));
            payment.setTimeWhen(rs.getTimestamp("time_when"));
            // Exchange rate is read as a float while amount is read as a double, matching how save
            // writes them.
            payment.setExchangeRate(new sk.tallemex.math.Number(rs.getFloat("exchange_rate")));
            payment.setInvert(rs.getBoolean("invert"));
        }
        rs.close();
        return payment;
    }

    public static void close(sk.tallemex.pos.data.dao.Payment payment) {
    }

    /**
     * Saves one payment as a single transaction: begin, save, commit. On failure it logs, rolls
     * back, closes the statement and rethrows, so no partial insert or cash change is kept.
     */
    public static sk.tallemex.pos.data.dao.Payment save(sk.tallemex.pos.data.dao.Payment payment) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            payment = save(stmt, payment);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return payment;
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
     * Same transaction pattern as the one-argument save, but the payment row, the cash change and
     * the bill link are committed or rolled back together.
     */
    public static sk.tallemex.pos.data.dao.Payment save(sk.tallemex.pos.data.dao.Payment payment, Long billId) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            payment = save(stmt, payment, billId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return payment;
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
     * Saves the payment, then replaces its bill link. Deleting every link for this payment before
     * inserting means a payment is tied to at most one bill this way, and saving it again with
     * another billId moves it to that bill.
     */
    public static sk.tallemex.pos.data.dao.Payment save(Statement stmt, sk.tallemex.pos.data.dao.Payment payment, Long billId) throws SQLException {
        payment = save(stmt, payment);
        // The link id is drawn from its own sequence. If a later step fails, the transaction is
        // rolled back, but whether that sequence value returns depends on the inherited
        // getNextSequencerId.
        Long id = getNextSequencerId(RECORD_BILL_PAYMENT_SEQUENCE_ID);
        String sql = "DELETE FROM record.bill_payment WHERE payment_id=" + payment.getId();
        stmt.execute(sql);
        sql = "INSERT INTO record.bill_payment (id,bill_id,payment_id) VALUES "
                + "(" + id + "," + billId + "," + payment.getId() + ")";
        stmt.execute(sql);
        return payment;
    }

    /**
     * Inserts a new payment or updates an existing one, then reports the amount change to the cash
     * balance. The time must be set in both paths because its getTime() feeds the cash date, and
     * on update the amount must be set because it is subtracted from.
     */
    public static sk.tallemex.pos.data.dao.Payment save(Statement stmt, sk.tallemex.pos.data.dao.Payment payment) throws SQLException {
        // Starts at zero; each branch replaces it with the amount that actually changed.
        sk.tallemex.math.Number deltaAmount = new sk.tallemex.math.Number(0);
        // isNew decides between insert and update. A new payment gets its id from the sequence
        // before the insert, so the caller sees the id on the returned object.
        if (payment.isNew()) {
            Long id = getNextSequencerId(SEQUENCE_ID);
            payment.setId(id);
            String sql = "insert into financial.payment "
                    + "(id,invert,payment_type_id,user_id,time_when,exchange_rate,amount) "
                    + "VALUES ("
                    + payment.getId() + ","
                    + ERPSingleton.getJdbcDatabase().getBooleanValue(payment.isInvert()) + ", "
                    + (payment.getPaymentTypeId() == null ? "null," : payment.getPaymentTypeId() + ",")
                    + (payment.getUserId() == null ? "null," : payment.getUserId() + ",")
                    + (payment.getTimeWhen() == null ? "null," : "'" + payment.getTimeWhen().toString() + "',")
                    + (payment.getExchangeRate() == null ? "1," : payment.getExchangeRate().floatValue() + ",")
                    + (payment.getAmount() == null ? "null)" : payment.getAmount().doubleValue() + ")");
            // In the insert, a null exchange rate is written as 1 and a null type, user, time or
            // amount as SQL null. The time is quoted from its toString text.
            stmt.execute(sql);
            // For a new row the whole amount is new cash, for example 25.00 inserted gives a delta
            // of 25.00.
            deltaAmount = payment.getAmount();
        } else {
            // FOR UPDATE locks the row until the transaction ends, so the old amount read here
            // stays current while the update and cash change run.
            String sql = "select amount from financial.payment where id=" + payment.getId() + " for update";
            // If no row matches, the old amount stays 0 and the full new amount counts as the
            // delta.
            sk.tallemex.math.Number oldAmount = new sk.tallemex.math.Number(0);
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                oldAmount = new sk.tallemex.math.Number(rs.getDouble("amount"));
            }
            rs.close();

            // Unlike the insert, the update writes every column, including id-free ones, and keeps
            // the same null and exchange-rate defaults.
            sql = "update financial.payment set "
                    + "payment_type_id="
                    + (payment.getPaymentTypeId() == null ? "null," : payment.getPaymentTypeId() + ",")
                    + "invert=" + ERPSingleton.getJdbcDatabase().getBooleanValue(payment.isInvert()) + ", "
                    + "exchange_rate="
                    + (payment.getExchangeRate() == null ? "1," : payment.getExchangeRate().floatValue() + ",")
                    + "amount="
                    + (payment.getAmount() == null ? "null," : payment.getAmount().doubleValue() + ",")
                    + "user_id="
                    + (payment.getUserId() == null ? "null," : payment.getUserId() + ",")
                    + "time_when="
                    + (payment.getTimeWhen() == null ? "null" : "'" + payment.getTimeWhen().toString() + "'")
                    + " where id=" + payment.getId();
            stmt.execute(sql);
            // Only the difference reaches the cash balance: old 10.00 changed to 12.50 gives
            // +2.50, and changed to 8.00 gives -2.00.
            deltaAmount = payment.getAmount().subtract(oldAmount);
        }
        // The cash change is booked on the payment's date, not the time of saving, and under its
        // payment type.
        CashBallance.setDeltaCash(stmt, deltaAmount, new Date(payment.getTimeWhen().getTime()), payment.getPaymentTypeId());
        return payment;
    }

    /**
     * Returns the payments linked to one bill. On failure it logs and returns an empty list, or
     * whatever was read before the error.
     */
    public static List<sk.tallemex.pos.data.dao.Payment> getPayments(Long billId) {
        List<sk.tallemex.pos.data.dao.Payment> payments = new ArrayList<>();
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            payments = getPayments(stmt, billId);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return payments;
    }

    /**
     * Payments come back in the order of their link rows' ids, which follows the order the links
     * were inserted.
     */
    public static List<sk.tallemex.pos.data.dao.Payment> getPayments(Statement stmt, Long billId) throws SQLException {
        List<sk.tallemex.pos.data.dao.Payment> payments = new ArrayList<>();
        String sql = "SELECT payment_id FROM record.bill_payment "
                + "WHERE bill_id=" + billId + " "
                + "ORDER BY id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            // Each payment is loaded with the one-argument open, which makes its own statement, so
            // the passed statement's result set stays in use while the loop runs. A payment that
            // open fails to load is skipped.
            sk.tallemex.pos.data.dao.Payment payment = open(rs.getLong("payment_id"));
            if (payment != null) {
                payments.add(payment);
            }
        }
        rs.close();
        return payments;
    }

    /**
     * Returns the ids of the payments linked to one bill in link order; on failure it logs and
     * returns the list read so far or empty.
     */
    public static List<Long> getPaymentsIdForBill(Long billId) {
        List<Long> payments = new ArrayList<>();
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            payments = getPaymentsIdForBill(stmt, billId);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return payments;
    }

    /**
     * Reads only ids from the link table, without checking that each payment row still exists.
     */
    public static List<Long> getPaymentsIdForBill(Statement stmt, Long billId) throws SQLException {
        List<Long> payments = new ArrayList<>();
        String sql = "SELECT payment_id FROM record.bill_payment "
                + "WHERE bill_id=" + billId + " "
                + "ORDER BY id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            payments.add(rs.getLong("payment_id"));
        }
        rs.close();
        return payments;
    }

    /**
     * Appends to the caller's list instead of returning one; on failure the list keeps any ids
     * added before the error.
     */
    public static void getPaymentsIdForBill(Long posId, long docId, List<Long> paymentIds) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getPaymentsIdForBill(stmt, posId, docId, paymentIds);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Appends, in id order, ids of payments above docId that have any bill link and whose type
     * belongs to posId. docId is an exclusive lower bound: with 120, ids from 121 on are included.
     * Because the WHERE tests type.pos_id, payments with no type or a type of another POS drop out
     * despite the LEFT JOIN.
     */
    public static void getPaymentsIdForBill(Statement stmt, Long posId, long docId, List<Long> paymentIds) throws SQLException {
        String sql = "SELECT payment.id as id FROM financial.payment payment "
                + "LEFT JOIN user_codes.payment_type type ON (type.id=payment.payment_type_id) "
                + "WHERE type.pos_id=" + posId + " AND "
                + "payment.id>" + docId + " AND "
                + "payment.id in (SELECT payment_id from record.bill_payment) "
                + "ORDER BY id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            paymentIds.add(rs.getLong("id"));
        }
        rs.close();
    }

    /**
     * Wrapper for the unlinked-payment id query; it appends to the caller's list and logs
     * failures.
     */
    public static void getPaymentsIdNotForBill(Long posId, long docId, List<Long> paymentIds) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getPaymentsIdNotForBill(stmt, posId, docId, paymentIds);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Same filter as getPaymentsIdForBill except that it keeps payments with no bill link at all.
     */
    public static void getPaymentsIdNotForBill(Statement stmt, Long posId, long docId, List<Long> paymentIds) throws SQLException {
        String sql = "SELECT payment.id as id FROM financial.payment payment "
                + "LEFT JOIN user_codes.payment_type type ON (type.id=payment.payment_type_id) "
                + "WHERE type.pos_id=" + posId + " AND "
                + "payment.id>" + docId + " AND "
                + "payment.id not in (SELECT payment_id from record.bill_payment) "
                + "ORDER BY id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            paymentIds.add(rs.getLong("id"));
        }
        rs.close();
    }

    /**
     * Appends report items for bill-linked payments of one POS above docId; failures are logged
     * and the list keeps what was added before.
     */
    public static void getPaymentsForBill(Long posId, long docId, List<PaymentReportItem> paymentIds) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getPaymentsForBill(stmt, posId, docId, paymentIds);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Appends one report item per bill-linked payment of the POS with id above docId, in id order.
     * As above, payments whose type is missing or belongs to another POS are left out. Currency
     * stays null when the currency row is missing.
     */
    public static void getPaymentsForBill(Statement stmt, Long posId, long docId, List<PaymentReportItem> paymentIds) throws SQLException {
        String sql = "SELECT payment.id as id,payment.amount as amount,type.name as name,currency.currency_code as currency_code "
                + "FROM financial.payment payment "
                + "LEFT JOIN user_codes.payment_type type ON (type.id=payment.payment_type_id) "
                + "LEFT JOIN user_codes.currency currency ON (type.currency_id=currency.id) "
                + "WHERE type.pos_id=" + posId + " AND "
                + "payment.id>" + docId + " AND "
                + "payment.id in (SELECT payment_id from record.bill_payment) "
                + "ORDER BY payment.id ";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            PaymentReportItem item = new PaymentReportItem();
            item.setPaymentCurrency(rs.getString("currency_code"));
            item.setPaymentName(rs.getString("name"));
            item.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
            paymentIds.add(item);
        }
        rs.close();
    }

    /**
     * Wrapper for the unlinked-payment report query; it appends to the caller's list and logs
     * failures.
     */
    public static void getPaymentsNotForBill(Long posId, long docId, List<PaymentReportItem> paymentIds) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getPaymentsNotForBill(stmt, posId, docId, paymentIds);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Same as getPaymentsForBill but for payments with no bill link. The item gets currency, type
     * name and amount; the payment id is selected but not stored.
     */
    public static void getPaymentsNotForBill(Statement stmt, Long posId, long docId, List<PaymentReportItem> paymentIds) throws SQLException {
        String sql = "SELECT payment.id as id,payment.amount as amount,type.name as name,currency.currency_code as currency_code "
                + "FROM financial.payment payment "
                + "LEFT JOIN user_codes.payment_type type ON (type.id=payment.payment_type_id) "
                + "LEFT JOIN user_codes.currency currency ON (type.currency_id=currency.id) "
                + "WHERE type.pos_id=" + posId + " AND "
                + "payment.id>" + docId + " AND "
                + "payment.id not in (SELECT payment_id from record.bill_payment) "
                + "ORDER BY payment.id ";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            PaymentReportItem item = new PaymentReportItem();
            item.setPaymentCurrency(rs.getString("currency_code"));
            item.setPaymentName(rs.getString("name"));
            item.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
            paymentIds.add(item);
        }
        rs.close();
    }

    /**
     * Adds per-type totals of unlinked payments above docId into the caller's map; failures are
     * logged.
     */
    public static void getSumPaymentsNotForBill(long docId, Map<Long, sk.tallemex.math.Number> data) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getSumPaymentsNotForBill(stmt, docId, data);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Sums unlinked payments above docId per payment type, for all POS, since no type join is made
     * here. Totals are added to values already in the map, so one map can gather several calls.
     */
    public static void getSumPaymentsNotForBill(Statement stmt, long docId, Map<Long, sk.tallemex.math.Number> data) throws SQLException {
        String sql = "SELECT payment_type_id,sum(amount) AS amount "
                + "FROM financial.payment "
                + "WHERE id>" + docId + " and id not in (SELECT payment_id FROM record.bill_payment) "
                + "GROUP BY payment_type_id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            // getLong gives 0 for a SQL null, so payments with no type are totalled under key 0.
            Long paymentId = rs.getLong("payment_type_id");
            sk.tallemex.math.Number amount = new sk.tallemex.math.Number(rs.getDouble("amount"));
            // A missing key starts from ZERO, for example an empty map and a type 3 sum of 4.00
            // gives 4.00, and a map holding 3 -> 5.00 becomes 9.00.
            sk.tallemex.math.Number n = data.get(paymentId);
            if (n == null) {
                n = sk.tallemex.math.Number.ZERO;
            }
            data.put(paymentId, n.add(amount));
        }
        rs.close();
    }

    /**
     * Adds per-type totals of bill-linked payments above docId into the caller's map; failures are
     * logged.
     */
    public static void getSumPaymentsForBill(long docId, Map<Long, sk.tallemex.math.Number> data) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            getSumPaymentsForBill(stmt, docId, data);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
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
     * Mirror of getSumPaymentsNotForBill for payments that have a bill link, with the same merging
     * into existing map values.
     */
    public static void getSumPaymentsForBill(Statement stmt, long docId, Map<Long, sk.tallemex.math.Number> data) throws SQLException {
        String sql = "SELECT payment_type_id,sum(amount) AS amount "
                + "FROM financial.payment "
                + "WHERE id>" + docId + " and id in (SELECT payment_id FROM record.bill_payment) "
                + "GROUP BY payment_type_id";
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            Long paymentId = rs.getLong("payment_type_id");
            sk.tallemex.math.Number amount = new sk.tallemex.math.Number(rs.getDouble("amount"));
            sk.tallemex.math.Number n = data.get(paymentId);
            if (n == null) {
                n = sk.tallemex.math.Number.ZERO;
            }
            data.put(paymentId, n.add(amount));
        }
        rs.close();
    }

    /**
     * Returns the date of the latest payment, read inside a transaction; on failure it logs, rolls
     * back and returns null.
     */
    public static Date getLastPaymentDate() {
        Statement stmt = null;
        Date date = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            date = getLastPaymentDate(stmt);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    // Errors from the rollback or close are dropped so the method still returns
                    // null instead of throwing.
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                }
            }
        }
        return date;
    }

    /**
     * Takes the greatest time_when over all payments and returns only its date part, or null when
     * no row comes back.
     */
    public static Date getLastPaymentDate(Statement stmt) throws SQLException {
        String sql = "SELECT max(time_when) AS last_date FROM financial.payment";
        sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            Date _date = rs.getDate("last_date");
            rs.close();
            return _date;
        }
        rs.close();
        return null;
    }

    /**
     * Returns the highest payment id, read inside a transaction; -1 is returned when there is none
     * or the read fails.
     */
    public static long getCurrentId() {
        Statement stmt = null;
        long id = -1L;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            id = getCurrentId(stmt);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                } catch (SQLException e1) {
                }
            }
        }
        return id;
    }

    /**
     * max(id) yields one row even for an empty table, holding null; the wrapper's getLong result
     * is checked for null so that case also gives -1.
     */
    public static long getCurrentId(Statement stmt) throws SQLException {
        String sql = "SELECT max(id) as id FROM financial.payment";
        sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            Long _id = rs.getLong("id");
            rs.close();
            if (_id == null) {
                return -1L;
            }
            return _id;
        }
        rs.close();
        return -1L;
    }

    /**
     * Builds, but does not run, a listing of one payment type's payments between two days, with
     * bill number and user name. The LEFT JOINs keep payments with no bill or user, leaving those
     * columns null. Each date is written as its yyyy-mm-dd text with a time of day added.
     */
    public static String getQueryListOfPayments(Long paymentTypeId, Date dateFrom, Date dateTo) {
        return "SELECT payment.time_when,bill.bill_number,users.name,payment.amount "
                + "FROM financial.payment payment "
                + "LEFT JOIN record.bill_payment bill_payment ON bill_payment.payment_id=payment.id "
                + "LEFT JOIN record.bill bill ON bill.id=bill_payment.bill_id "
                + "LEFT JOIN user_codes.users users ON users.id=payment.user_id "
                + "WHERE payment.payment_type_id=" + paymentTypeId + " AND "
                + "payment.time_when>='" + dateFrom + " 00:00:00' AND "
                + "payment.time_when<='" + dateTo + " 24:00:00' "
                + "ORDER BY payment.time_when";
    }

    /**
     * One-day form: the same date is used as both start and end.
     */
    public static String getQueryListOfPaymentForDay(Long posId, Date date) {
        return getQueryListOfPaymentForDay(posId, date, date);
    }

    /**
     * Builds SQL text for a per-type summary of bill-linked payments of one POS over a day range.
     * The inner query groups link rows by type, bill and time, summing amounts; the outer query
     * counts those groups as pocet and sums their amounts per type and currency. Payments with no
     * bill link are never counted because the inner query starts from the link table.
     */
    public static String getQueryListOfPaymentForDay(Long posId, Date from, Date to) {
        return "SELECT pt.name AS name, count(bp.pocet) as pocet, sum(bp.amount) AS amount, currency.currency_code "
                + "FROM (select p.time_when as time_when,p.payment_type_id as payment_type_id,sum(p.amount) as amount,count(bp.bill_id) as pocet ,bp.bill_id as bill_id from record.bill_payment bp left join financial.payment p on (p.id=bp.payment_id) group by p.payment_type_id,bp.bill_id,p.time_when) bp "
                + "LEFT JOIN user_codes.payment_type pt ON pt.id=bp.payment_type_id "
                + "LEFT JOIN user_codes.currency currency ON currency.id=pt.currency_id "
                + "WHERE date(bp.time_when) >= '" + from + "' AND "
                + "date(bp.time_when) <= '" + to + "' AND "
                + "pt.pos_id = " + posId + " "
                + "GROUP BY pt.id,pt.name,currency.currency_code ";

    }

}
