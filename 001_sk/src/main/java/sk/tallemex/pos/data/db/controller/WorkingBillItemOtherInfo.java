/*
 * Maps the extra per-item details between WorkingBillItemOtherInfo objects and
 * record_working.bill_item_other_info. These details are commodity and warehouse codes, VAT,
 * amount, discounts, original and stock prices, batch, and reservation and booking links. Rows are
 * keyed by bill_item_id, and that bill item id also serves as the object's id. Loading and
 * deleting each have a self-contained form and a statement form, while save runs only on a
 * caller's statement.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class WorkingBillItemOtherInfo extends DbController {
    /**
     * The load wrapper logs only the exception message at info, and delete logs at SEVERE with the
     * exception attached.
     */
    static Logger logger = Logger.getLogger(WorkingBillItemOtherInfo.class.toString());
    
    public static final String SEQUENCE_ID = "record_working.bill_item_other_info_id";

    /**
     * The inner try/finally closes the statement whether open returns or throws. The outer catch
     * then turns any SQLException, including one from close, into a logged message and a null
     * result.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo open (Long id){
        try{
            java.sql.Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            try{
                return open(stmt, id);
            }finally{
                stmt.close();
            }
        }catch(java.sql.SQLException e){
            logger.info(e.getMessage());
            return null;
        }
        
    }
    /**
     * Returns null for a null id or when the bill item has no row; only the first row is mapped.
     * vat, amount, relative_discount and absolute_discount are read with getFloat, and the unit
     * price and unit discount columns with getDouble, so the first group reaches Number with float
     * precision.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo open (java.sql.Statement stmt, Long id) throws SQLException{
        sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo item = null;
        if (id == null){
            return null;
        }
        String sql = new StringBuilder("SELECT * FROM record_working.bill_item_other_info WHERE bill_item_id=").append(id).append(" ").toString();
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()){
            item = new sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo();
            item.setAbsoluteDiscount(new sk.tallemex.math.Number(rs.getFloat("absolute_discount")));
            item.setAmount(new sk.tallemex.math.Number(rs.getFloat("amount")));
            item.setCommodityBatch(rs.getString("commodity_batch"));
            item.setCommodityCode(rs.getString("commodity_code"));
            item.setId(id);
            item.setRelativeDiscount(new sk.tallemex.math.Number(rs.getFloat("relative_discount")));
            item.setUnitDiscountWithVat(new sk.tallemex.math.Number(rs.getDouble("unit_discount_with_vat")));
            item.setUnitParagonDiscountWithVat(new sk.tallemex.math.Number(rs.getDouble("unit_paragon_discount_with_vat")));
            item.setUnitPriceOriginalWithVat(new sk.tallemex.math.Number(rs.getDouble("unit_price_original_with_vat")));
            item.setUnitStockPriceWithoutVat(new sk.tallemex.math.Number(rs.getDouble("unit_stock_price_without_vat")));
            item.setVat(new sk.tallemex.math.Number(rs.getFloat("vat")));
            item.setWarehouseCode(rs.getString("warehouse_code"));
            item.setReservationItemId(rs.getLong("reservation_item_id"));
            item.setBookingItemId(rs.getLong("booking_item_id"));
        }
        rs.close();
        
        return item;
    }
        

    /**
     * Transactional wrapper: it begins, deletes and commits, and on SQLException it logs at
     * SEVERE, rolls back, closes and rethrows.
     */
    public static void delete(Long itemId)throws SQLException{
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, itemId);
            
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
     * Removes all other-info rows of one bill item, inside whatever transaction the caller began
     * on stmt.
     */
    public static void delete(Statement stmt, Long itemId)throws SQLException{
        String sql = new StringBuilder("DELETE FROM record_working.bill_item_other_info WHERE bill_item_id=").append(itemId).toString();
        stmt.execute(sql);
    }
    
    /**
     * Inserts one row on the caller's statement without committing. item.getId() is written as
     * bill_item_id, so it must hold the owning bill item's id before the call.
     */
    public static void save(Statement stmt, sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo item) throws SQLException{
        // The fourteen columns and the fourteen values must stay in the same order. A null code
        // becomes SQL null, a null batch becomes '', every null numeric value becomes 0, and null
        // reservation, booking or item ids become SQL null. For example, with the codes, batch and
        // numbers all null, no reservation or booking, and item id 55, the values read (null,
        // null, 0, 0, 0, 0, 0, '', null, null, 55, 0, 0, 0 ).
        String sql = new StringBuilder("insert into record_working.bill_item_other_info (")
                .append(("commodity_code"))
                .append((", "))
                .append(("warehouse_code"))
                .append((","))
                .append(("vat"))
                .append((","))
                .append(("amount"))
                .append((","))
                .append(("relative_discount"))
                .append((","))
                .append(("absolute_discount"))
                .append((","))
                .append(("unit_price_original_with_vat"))
                .append((","))
                .append(("commodity_batch"))
                .append((","))
                .append(("reservation_item_id"))
                .append((","))
                .append(("booking_item_id"))
                .append((","))
                .append(("bill_item_id"))
                .append((","))
                .append(("unit_discount_with_vat"))
                .append((","))
                .append(("unit_paragon_discount_with_vat"))
                .append((","))
                .append(("unit_stock_price_without_vat"))
                .append((") VALUES (")) 
                .append(item.getCommodityCode() == null ? ("null") : new StringBuilder(("'")).append(escaped(item.getCommodityCode())).append(("'")).toString())
                .append((", ")) 
                .append(item.getWarehouseCode() == null ? ("null") : new StringBuilder(("'")).append(escaped(item.getWarehouseCode())).append(("'")).toString())
                .append((", ")) 
                .append(item.getVat() == null ? ("0") : new StringBuilder().append(item.getVat()).toString())
                .append((", ")) 
                .append(item.getAmount() == null ? ("0") : new StringBuilder().append(item.getAmount()).toString())
                .append((", ")) 
                .append(item.getRelativeDiscount() == null ? ("0") : new StringBuilder().append(item.getRelativeDiscount()).toString())
                .append((", ")) 
                .append(item.getAbsoluteDiscount() == null ? ("0") : new StringBuilder().append(item.getAbsoluteDiscount()).toString())
                .append((", ")) 
                .append(item.getUnitPriceOriginalWithVat() == null ? ("0") : new StringBuilder().append(item.getUnitPriceOriginalWithVat()).toString())
                .append((", ")) 
                .append(item.getCommodityBatch() == null ? ("''") : new StringBuilder(("'")).append(escaped(item.getCommodityBatch())).append(("'")).toString())
                .append((", ")) 
                .append(item.getReservationItemId() == null ? ("null") : new StringBuilder().append(item.getReservationItemId()).toString())
                .append((", ")) 
                .append(item.getBookingItemId() == null ? ("null") : new StringBuilder().append(item.getBookingItemId()).toString())
                .append((", ")) 
                .append(item.getId() == null ? ("null") : new StringBuilder().append(item.getId()).toString())
                .append((", ")) 
                .append(item.getUnitDiscountWithVat() == null ? ("0") : new StringBuilder().append(item.getUnitDiscountWithVat()).toString())
                .append((", ")) 
                .append(item.getUnitParagonDiscountWithVat() == null ? ("0") : new StringBuilder().append(item.getUnitParagonDiscountWithVat()).toString())
                .append((", ")) 
                .append(item.getUnitStockPriceWithoutVat() == null ? ("0") : new StringBuilder().append(item.getUnitStockPriceWithoutVat()).toString())
                .append((" ")) 
                .append((") ")) 
                .toString();
        
        stmt.execute(sql);
    }
    
}
