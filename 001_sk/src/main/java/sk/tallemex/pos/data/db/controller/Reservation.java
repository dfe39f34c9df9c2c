/*
 * Stores POS reservations and their items in the warehouse.reservation and
 * warehouse.reservation_item tables, building SQL text and running it through a
 * java.sql.Statement. Most operations come as a pair: a wrapper that creates a Statement on the
 * shared JDBC connection, and a variant that takes the caller's Statement so several steps can
 * share one transaction. The save, delete and clearReserve wrappers begin, commit or roll back a
 * transaction; the open and find wrappers do not. Loading reads the header row and then each item
 * by id, and saving writes the header before the items so they can take its id. Reservations are
 * only flagged as deleted, while item rows are physically deleted.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class Reservation extends DbController
{

    static Logger logger = Logger.getLogger(Reservation.class.toString());

    /**
     * Sequence names passed to getNextSequencerId when a new reservation or a new item needs an
     * id.
     */
    final public static String SEQUENCE_ID = "warehouse.reservation_id";
    final public static String ITEM_SEQUENCE_ID = "warehouse.reservation_item_id";

    /**
     * Loads the reservation with this id. On SQLException it logs the error, closes the statement
     * and returns null instead of throwing. When no row matches, the result is still the empty
     * object from create() rather than null.
     */
    public static sk.tallemex.pos.data.dao.Reservation open(Long id)
    {

        Statement stmt = null;
        sk.tallemex.pos.data.dao.Reservation reservation;

        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            reservation = open(stmt, id);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            reservation = null;
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException exc)
                {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return reservation;

    }

    /**
     * Looks up a reservation by its code on the POS with this number and returns null when nothing
     * matches or on SQLException. Only the first matching row is used.
     */
    public static sk.tallemex.pos.data.dao.Reservation open(Integer posNumber, String reservationCode)
    {

        Statement stmt = null;
        sk.tallemex.pos.data.dao.Reservation reservation = null;

        try
        {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The WHERE clause tests setup.pos_number, so a reservation with no matching pos_setup
            // row is excluded despite the LEFT JOIN.
            String sql = "SELECT reservation.id AS id FROM warehouse.reservation reservation LEFT JOIN public_data.pos_setup setup ON reservation.pos_id=setup.id WHERE reservation.reservation_id='" + escaped(reservationCode) + "' AND setup.pos_number=" + posNumber;
            ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
            if (rs.next())
            {
                Long _id = rs.getLong("id");
                // The id is read and the result set closed before open(stmt, _id) runs a new query
                // on the same Statement. In JDBC a new execute on a Statement closes its current
                // result set.
                rs.close();
                reservation = open(stmt, _id);
            }
            else
            {
                rs.close();
            }
            stmt.close();

        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            reservation = null;
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException exc)
                {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return reservation;
    }

    /**
     * Fills a fresh reservation from the header row and then adds its items. If the row is
     * missing, the empty object is returned with no id, so callers cannot tell it apart by null.
     */
    private static sk.tallemex.pos.data.dao.Reservation open(Statement stmt, Long id)
            throws SQLException
    {

        sk.tallemex.pos.data.dao.Reservation reservation = sk.tallemex.pos.data.dao.Reservation.create();
        String sql = "SELECT * FROM warehouse.reservation WHERE id=" + id;
        ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {
            reservation.setPosId(rs.getLong("pos_id"));
            reservation.setCustomerId(rs.getLong("customer_id"));
            reservation.setDeposit(new Number(rs.getDouble("deposit")));
            reservation.setId(id);
            reservation.setReservation(rs.getString("reservation_id"));

            // Closed here because the item query below reuses stmt.
            rs.close();

            sql = "SELECT id FROM warehouse.reservation_item WHERE reservation_id=" + id;
            rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
            while (rs.next())
            {
                // openItem(Long) runs on its own Statement, so this loop's result set on stmt
                // stays open. A failed item load is logged there and adds a null item.
                ReservationItem item = openItem(rs.getLong("id"));
                reservation.addItem(item);
            }
            rs.close();

        }
        else
        {
            rs.close();
        }
        return reservation;
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void close(sk.tallemex.pos.data.dao.Reservation reservation)
    {

    }

    /**
     * Saves the reservation and all its items in one transaction. On SQLException it logs, rolls
     * back, closes the statement and rethrows. It returns the same object with any new ids filled
     * in.
     */
    public static sk.tallemex.pos.data.dao.Reservation save(sk.tallemex.pos.data.dao.Reservation reservation)
            throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            reservation = save(stmt, reservation);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }

        return reservation;
    }

    /**
     * The caller owns the transaction on stmt. An existing reservation has its header updated and
     * its removed items deleted. A new one gets an id from SEQUENCE_ID and is inserted. In both
     * cases every current item is then inserted or updated.
     */
    public static sk.tallemex.pos.data.dao.Reservation save(Statement stmt, sk.tallemex.pos.data.dao.Reservation reservation)
            throws SQLException
    {
        String sql;
        if (!reservation.isNew())
        {
            // Saving always sets deleted to false, so re-saving a flagged reservation makes it
            // active again. A null field is written as SQL null: for example, posId 5 and a null
            // customer give "pos_id=5,customer_id=null,".
            sql = "UPDATE warehouse.reservation SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + ", " + "pos_id=" + ((reservation.getPosId() == null) ? "null," : reservation.getPosId() + ",") + "customer_id=" + ((reservation.getCustomerId() == null) ? "null," : reservation.getCustomerId() + ",") + "reservation_id=" + ((reservation.getReservation() == null) ? "null," : "'" + escaped(reservation.getReservation()) + "',") + "deposit=" + ((reservation.getDeposit() == null) ? "null" : "" + reservation.getDeposit()) + " WHERE id=" + reservation.getId();
            stmt.execute(sql);

            for (int i = 0; i < reservation.countRemovedItems(); i++)
            {
                ReservationItem item = reservation.getRemovedItem(i);
                // A removed item that was never saved has no row, so it is skipped.
                if (!item.isNew())
                {
                    sql = "DELETE FROM warehouse.reservation_item WHERE id=" + item.getId();
                    stmt.execute(sql);
                }
            }
        }
        else
        {
            // The id is set on the object before the insert, so the item loop below reads it
            // through reservation.getId().
            Long id = getNextSequencerId(SEQUENCE_ID);
            reservation.setId(id);
            sql = "INSERT INTO warehouse.reservation (deleted,id,pos_id, customer_id, reservation_id, deposit) VALUES (" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + "," + reservation.getId() + "," + ((reservation.getPosId() == null) ? "null," : reservation.getPosId() + ",") + ((reservation.getCustomerId() == null) ? "null," : reservation.getCustomerId() + ",") + ((reservation.getReservation() == null) ? "null," : "'" + escaped(reservation.getReservation()) + "',") + ((reservation.getDeposit() == null) ? "null)" : reservation.getDeposit() + ")");
            stmt.execute(sql);
        }

        // Runs for both new and existing reservations, so every item in the list is written on
        // each save.
        for (int i = 0; i < reservation.countItems(); i++)
        {
            ReservationItem item = reservation.getItem(i);
            save(stmt, reservation, item);
        }
        return reservation;
    }

    /**
     * Copies the reservation id onto the item first, so the row always points at its current
     * parent. A new item gets an id from ITEM_SEQUENCE_ID and is inserted. Any other item is
     * updated by its id with every column overwritten, amount_blocked included.
     */
    public static ReservationItem save(Statement stmt, sk.tallemex.pos.data.dao.Reservation reservation, ReservationItem item)
            throws SQLException
    {
        String sql;
        item.setReservationId(reservation.getId());
        if (item.isNew())
        {
            Long id = getNextSequencerId(ITEM_SEQUENCE_ID);
            item.setId(id);
            // Numbers are written in their string form and text values are quoted after passing
            // through escaped. The column order must match the VALUES order.
            sql = "INSERT INTO warehouse.reservation_item (id, reservation_id, warehouse_code, commodity_code, commodity_batch, price_without_vat, amount_blocked, amount) VALUES (" + item.getId() + "," + ((item.getReservationId() == null) ? "null," : item.getReservationId() + ",") + ((item.getWarehouseCode() == null) ? "null," : "'" + escaped(item.getWarehouseCode()) + "',") + ((item.getCommodityCode() == null) ? "null," : "'" + escaped(item.getCommodityCode()) + "',") + ((item.getCommodityBatch() == null) ? "null," : "'" + escaped(item.getCommodityBatch()) + "',") + ((item.getPriceWithoutVat() == null) ? "null," : item.getPriceWithoutVat() + ",") + ((item.getAmountBlocked() == null) ? "null," : item.getAmountBlocked() + ",") + ((item.getAmount() == null) ? "null)" : item.getAmount() + ")");
            stmt.execute(sql);
        }
        else
        {
            sql = "UPDATE warehouse.reservation_item SET " + "reservation_id=" + ((item.getReservationId() == null) ? "null," : item.getReservationId() + ",") + "warehouse_code=" + ((item.getWarehouseCode() == null) ? "null," : "'" + escaped(item.getWarehouseCode()) + "',") + "commodity_code=" + ((item.getCommodityCode() == null) ? "null," : "'" + escaped(item.getCommodityCode()) + "',") + "commodity_batch=" + ((item.getCommodityBatch() == null) ? "null," : "'" + escaped(item.getCommodityBatch()) + "',") + "price_without_vat=" + ((item.getPriceWithoutVat() == null) ? "null," : item.getPriceWithoutVat() + ",") + "amount_blocked=" + ((item.getAmountBlocked() == null) ? "null," : item.getAmountBlocked() + ",") + "amount=" + ((item.getAmount() == null) ? "null" : "" + item.getAmount()) + " WHERE id=" + item.getId();
            stmt.execute(sql);

        }

        return item;
    }

    /**
     * Marks the reservation deleted in its own transaction. On SQLException it logs, rolls back,
     * closes the statement and rethrows.
     */
    public static void delete(sk.tallemex.pos.data.dao.Reservation reservation)
            throws SQLException
    {
        Statement stmt = null;

        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, reservation);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }

    }

    /**
     * Only sets the deleted flag on the header and leaves its item rows in place. The reservation
     * must already have an id.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.Reservation reservation)
            throws SQLException
    {
        String sql = "UPDATE warehouse.reservation SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " WHERE id=" + reservation.getId();
        stmt.execute(sql);
    }

    /**
     * Flags every reservation of this pos_id as deleted, whatever its state, inside the caller's
     * transaction.
     */
    public static void deleteAll(Statement stmt, Long posId)
            throws SQLException
    {

        String sql = "UPDATE warehouse.reservation SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " "
                + "WHERE pos_id=" + posId + " ";
        stmt.execute(sql);
    }

    /**
     * Returns null for a null id or on SQLException, which is logged. When no row matches, it
     * returns an empty item from create().
     */
    public static ReservationItem openItem(Long id)
    {

        Statement stmt = null;
        ReservationItem item;

        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            item = openItem(stmt, id);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            item = null;
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException exc)
                {
                    logger.log(Level.SEVERE, "", exc);
                }
            }
        }
        return item;

    }

    private static ReservationItem openItem(Statement stmt, Long id)
            throws SQLException
    {
        ReservationItem item;
        // A null id returns before any query is built.
        if (id == null)
        {
            return null;
        }
        else
        {
            item = ReservationItem.create();
        }
        String sql = "SELECT * FROM warehouse.reservation_item WHERE id=" + id;
        ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {

            item.setAmount(new Number(rs.getDouble("amount")));
            item.setAmountBlocked(new Number(rs.getDouble("amount_blocked")));
            item.setCommodityCode(rs.getString("commodity_code"));
            item.setId(rs.getLong("id"));
            item.setPriceWithoutVat(new Number(rs.getDouble("price_without_vat")));
            item.setReservationId(rs.getLong("reservation_id"));
            item.setWarehouseCode(rs.getString("warehouse_code"));
            item.setCommodityBatch(rs.getString("commodity_batch"));
        }
        rs.close();
        return item;
    }

    /**
     * Shifts amount_blocked by realAmount and then recomputes the parent's deleted flag from all
     * its items. For example, with amount 10 and blocked 4, a realAmount of 6 makes blocked 10. If
     * that is the only item, none is left with amount above blocked, so the reservation is flagged
     * deleted.
     */
    public static void unReserve(Statement stmt, ReservationItem reservationItem, Number realAmount)
            throws SQLException
    {

        String sql = "UPDATE warehouse.reservation_item ";
        // Both branches add realAmount. A negative value is written as minus its negation: -2
        // becomes "amount_blocked=amount_blocked-2".
        if (realAmount.compareTo(Number.ZERO) < 0)
        {
            sql += "SET amount_blocked=amount_blocked-" + realAmount.negate() + " ";
        }
        else
        {
            sql += "SET amount_blocked=amount_blocked+" + realAmount + " ";
        }
        sql += "WHERE id=" + reservationItem.getId();
        stmt.execute(sql);
        // Runs after the update in the same statement, so the item just changed is counted with
        // its new blocked amount.
        sql = "SELECT id FROM warehouse.reservation_item WHERE reservation_id=" + reservationItem.getReservationId() + " AND amount-amount_blocked>0";
        ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {
            rs.close();
            // While any item still has an unblocked amount, deleted is set to false, which can
            // reactivate a flagged reservation.
            sql = "UPDATE warehouse.reservation SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " WHERE id=" + reservationItem.getReservationId();
            stmt.execute(sql);
        }
        else
        {
            rs.close();
            sql = "UPDATE warehouse.reservation SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " WHERE id=" + reservationItem.getReservationId();
            stmt.execute(sql);
        }
    }

    /**
     * Runs clearReserve in its own transaction and returns its result. On SQLException it logs,
     * rolls back, closes the statement and rethrows.
     */
    public static boolean clearReserve(ReservationItem reservationItem)
            throws SQLException
    {
        Statement stmt = null;
        boolean status = false;

        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            status = clearReserve(stmt, reservationItem);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }

        return status;
    }

    /**
     * FOR UPDATE locks the item row until the caller's transaction ends. The item is deleted, and
     * true returned, only when blocked is at least amount: amount 3 with blocked 3 deletes it,
     * while blocked 2 returns false. A missing row also returns false.
     */
    public static boolean clearReserve(Statement stmt, ReservationItem reservationItem)
            throws SQLException
    {

        String sql = "SELECT amount,amount_blocked FROM warehouse.reservation_item WHERE id=" + reservationItem.getId() + " " + "FOR UPDATE";
        ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        if (rs.next())
        {
            Number _amount = new Number(rs.getDouble("amount"));
            Number _blocked = new Number(rs.getDouble("amount_blocked"));
            rs.close();
            if (_amount.compareTo(_blocked) <= 0)
            {
                sql = "DELETE FROM warehouse.reservation_item WHERE id=" + reservationItem.getId();
                stmt.execute(sql);
                return true;
            }
        }
        else
        {
            rs.close();
        }
        return false;
    }

    /**
     * On SQLException it logs and returns the empty list, or the list left by the failed call,
     * without rethrowing. A failure while closing is ignored.
     */
    public static List<ReservationItem> findReservationItem(Long reservationId, String commodityCode)
    {
        List<ReservationItem> items = new ArrayList<ReservationItem>();

        Statement stmt = null;
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            items = findReservationItem(stmt, reservationId, commodityCode);
            stmt.close();
        }
        catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException e1)
                {
                }
            }
        }
        return items;
    }

    /**
     * Returns an empty list without querying when either argument is null. Each id found is loaded
     * through openItem(Long), which uses its own Statement, so this result set on stmt stays open
     * while the loop runs.
     */
    public static List<ReservationItem> findReservationItem(Statement stmt, Long reservationId, String commodityCode)
            throws SQLException
    {
        List<ReservationItem> items = new ArrayList<ReservationItem>();
        if ((reservationId == null) || (commodityCode == null))
        {
            return items;
        }
        String sql = "SELECT id FROM warehouse.reservation_item WHERE reservation_id=" + reservationId + " AND commodity_code='" + escaped(commodityCode) + "'";

        ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
        while (rs.next())
        {
            items.add(openItem(rs.getLong("id")));
        }
        rs.close();

        return items;
    }

    /**
     * Only builds the query text and does not run it. The columns come back as code, customer
     * name, deposit, deposit again and id. Only reservations not flagged deleted on the given POS
     * number are listed, and the customer LEFT JOIN keeps reservations without a customer, with a
     * null name.
     */
    public static String getQueryListOfReservation(Integer posNumber)
    {

        return "SELECT reservation.reservation_id"
                + ", customer.name"
                + ",reservation.deposit"
                + ",reservation.deposit"
                + ",reservation.id"
                + " FROM warehouse.reservation reservation"
                + " LEFT JOIN user_codes.bussiness_partner customer ON reservation.customer_id=customer.id"
                + " LEFT JOIN public_data.pos_setup setup ON reservation.pos_id=setup.id"
                + " WHERE reservation.deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false)
                + " AND setup.pos_number=" + posNumber;

    }
}
