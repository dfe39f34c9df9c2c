/*
 * Reads, deletes and inserts the extra detail row kept per bill item in the
 * record.bill_item_other_info table, keyed by bill_item_id. Each operation has an overload that
 * takes a caller-supplied Statement and runs a single SQL command on it, leaving statement closing
 * and transactions to the caller. The convenience overloads of open and delete get a fresh
 * Statement from the shared ERP JDBC connection, delegate to the Statement overload, and close it
 * afterwards. The dao object's id carries the bill item id: open sets it from the lookup key, and
 * save writes it into the bill_item_id column.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class BillItemOtherInfo extends DbController
{

    /**
     * Class.toString() yields "class " plus the full name, so the logger name carries that prefix.
     */
    static Logger logger = Logger.getLogger(BillItemOtherInfo.class.toString());

    public static final String SEQUENCE_ID = "record.bill_item_other_info_id";

    /**
     * Returns null both when no row matches and when any SQLException occurs, since the error is
     * only logged at info level; callers cannot tell the two cases apart.
     */
    public static sk.tallemex.pos.data.dao.BillItemOtherInfo open(Long id)
    {
        try
        {
            Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

            try
            {
                // The finally block closes the statement whether the lookup returns or throws.
                return open(stmt, id);
            } finally
            {
                stmt.close();
            }
        } catch (SQLException e)
        {
            logger.info(e.getMessage());
        }
        return null;
    }

    /**
     * Uses the caller's statement without closing it, and lets SQLException propagate.
     */
    public static sk.tallemex.pos.data.dao.BillItemOtherInfo open(Statement stmt, Long id) throws SQLException
    {
        sk.tallemex.pos.data.dao.BillItemOtherInfo item = null;

        // A null id short-circuits before any query, so no statement is executed.
        if(id == null)
            return null;

        String sql =
                  "SELECT * FROM record.bill_item_other_info WHERE bill_item_id="
                + id
                + " ";
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));

        // Only the first matching row is read; any further rows for the same bill item are
        // ignored, and no row leaves the result null.
        if(rs.next())
        {
            item = new sk.tallemex.pos.data.dao.BillItemOtherInfo();
            // Discount, amount and VAT columns are read as float, while the unit price and unit
            // discount columns are read as double before wrapping in Number.
            item.setAbsoluteDiscount(new sk.tallemex.math.Number(rs.getFloat("absolute_discount")));
            item.setAmount(new sk.tallemex.math.Number(rs.getFloat("amount")));
            item.setCommodityBatch(rs.getString("commodity_batch"));
            item.setCommodityCode(rs.getString("commodity_code"));
            // The id is set from the lookup key rather than read from a column, so it equals the
            // bill item id.
            item.setId(id);
            item.setRelativeDiscount(new sk.tallemex.math.Number(rs.getFloat("relative_discount")));
            item.setUnitDiscountWithVat(new sk.tallemex.math.Number(rs
                    .getDouble("unit_discount_with_vat")));
            item.setUnitParagonDiscountWithVat(new sk.tallemex.math.Number(rs
                    .getDouble("unit_paragon_discount_with_vat")));
            item.setUnitPriceOriginalWithVat(new sk.tallemex.math.Number(rs
                    .getDouble("unit_price_original_with_vat")));
            item.setUnitStockPriceWithoutVat(new sk.tallemex.math.Number(rs
                    .getDouble("unit_stock_price_without_vat")));
            item.setVat(new sk.tallemex.math.Number(rs.getFloat("vat")));
            item.setWarehouseCode(rs.getString("warehouse_code"));
            item.setReservationItemId(rs.getLong("reservation_item_id"));
            item.setBookingItemId(rs.getLong("booking_item_id"));
        }

        rs.close();
        return item;
    }


    /**
     * Runs the delete in its own transaction: begin, delete, commit, then close. On SQLException
     * it logs, rolls back and closes only if the statement was created, then rethrows the original
     * exception.
     */
    public static void delete(Long itemId) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            delete(stmt, itemId);

            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);


            stmt.close();
        } catch (SQLException e)
        {
            logger.log(Level.SEVERE, "", e);


            if (stmt != null)
            {
                ERPSingleton.getJdbcDatabase().getConnection()
                        .transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Removes every row for the bill item, whether zero, one or several, with no transaction of
     * its own, so it joins whatever transaction the caller has begun on this statement.
     */
    public static void delete(Statement stmt, Long itemId) throws SQLException
    {
        String sql =
                  "DELETE FROM record.bill_item_other_info WHERE bill_item_id="
                + itemId;
        stmt.execute(sql);
    }


    /**
     * The value list must stay in the same order as the column list. Null strings become SQL null,
     * except a null commodity batch, which becomes an empty string. Null numbers become 0 and null
     * ids become null; for example, a null commodity code and a null VAT give "null" and "0" in
     * the first and third positions.
     */
    public static void save(Statement stmt, sk.tallemex.pos.data.dao.BillItemOtherInfo item) throws SQLException
    {
        String sql =
                  "insert into record.bill_item_other_info (commodity_code, warehouse_code,vat,amount,relative_discount,absolute_discount,unit_price_original_with_vat,commodity_batch,reservation_item_id,booking_item_id,bill_item_id,unit_discount_with_vat,unit_paragon_discount_with_vat,unit_stock_price_without_vat) VALUES ("
                + (item.getCommodityCode() == null ? "null" : "'" + escaped(item.getCommodityCode()) + "'")
                + ", "
                + (item.getWarehouseCode() == null ? "null" : "'" + escaped(item.getWarehouseCode()) + "'")
                + ", "
                + (item.getVat() == null ? "0" : "" + item.getVat())
                + ", "
                + (item.getAmount() == null ? "0" : "" + item.getAmount())
                + ", "
                + (item.getRelativeDiscount() == null ? "0" : "" + item.getRelativeDiscount())
                + ", "
                + (item.getAbsoluteDiscount() == null ? "0" : "" + item.getAbsoluteDiscount())
                + ", "
                + (item.getUnitPriceOriginalWithVat() == null ? "0" : "" + item.getUnitPriceOriginalWithVat())
                + ", "
                + (item.getCommodityBatch() == null ? "''" : "'" + escaped(item.getCommodityBatch()) + "'")
                + ", "
                + (item.getReservationItemId() == null ? "null" : "" + item.getReservationItemId())
                + ", "
                + (item.getBookingItemId() == null ? "null" : "" + item.getBookingItemId())
                + ", "
                + (item.getId() == null ? "null" : "" + item.getId())

                + ", "
                + (item.getUnitDiscountWithVat() == null ? "0" : ""
                        + item.getUnitDiscountWithVat())

                + ", "
                + (item.getUnitParagonDiscountWithVat() == null ? "0" : ""
                        + item.getUnitParagonDiscountWithVat())

                + ", "
                + (item.getUnitStockPriceWithoutVat() == null ? "0" : ""
                        + item.getUnitStockPriceWithoutVat()) + " " + ") ";

        // The statement is left open and uncommitted; the caller owns both.
        stmt.execute(sql);

    }

}
