/*
 * Reads, inserts and deletes payment-media rows in record_working.bill_item_media. Rows are keyed
 * by bill_item_id, and the object's id is that bill item id, so each bill item is looked up
 * directly. The load and delete methods each have a self-contained wrapper. save runs only on the
 * caller's statement and manages no transaction.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class WorkingBillItemMedia extends DbController {
    static Logger logger = Logger.getLogger(WorkingBillItemMedia.class.toString());
    
    public static final String SEQUENCE_ID = "record_working.bill_item_media_id";

    /**
     * Owns its statement and returns null either when no row exists or after logging a
     * SQLException; the finally block closes the statement on every path.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItemMedia open (Long id){
        java.sql.Statement stmt = null;
        try{
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.WorkingBillItemMedia item = open (stmt, id);
            stmt.close();
            return item;
        }catch(java.sql.SQLException e){
            logger.info(e.getMessage());
            return null;
        }finally{
            if (stmt != null){
                try{
                    stmt.close();
                }catch(java.sql.SQLException e){
                    logger.info(e.getMessage());
                }
            }
        }
        
    }
    /**
     * Looks up by bill_item_id, maps only the first matching row, and gives the returned object
     * the bill item id as its own id. exchange_rate is read with getFloat before it is wrapped in
     * Number.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItemMedia open (java.sql.Statement stmt, Long id) throws SQLException{
        sk.tallemex.pos.data.dao.WorkingBillItemMedia item = null;
        if (id == null){
            return null;
        }
        String sql = new StringBuilder("SELECT * FROM record_working.bill_item_media WHERE bill_item_id=").append(id).append(" ").toString();
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()){
            item = new sk.tallemex.pos.data.dao.WorkingBillItemMedia();
            item.setExchangeRate(new sk.tallemex.math.Number(rs.getFloat("exchange_rate")));
            item.setPaymentTypeId(rs.getLong("payment_type_id"));
            item.setId(id);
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
     * Removes every media row of the given bill item, not one single row.
     */
    public static void delete(Statement stmt, Long itemId)throws SQLException{
        String sql = new StringBuilder("DELETE FROM record_working.bill_item_media WHERE bill_item_id=").append(itemId).toString();
        stmt.execute(sql);
    }
    /**
     * Ulozi.
     * @param stmt Statement.
     * @param item Platba.
     * @throws SQLException V objekte je vyplnene ID platby. 
     */
    public static void save(Statement stmt, sk.tallemex.pos.data.dao.WorkingBillItemMedia item) throws SQLException{
        // item.getId() is written as bill_item_id, so it must already hold the id of the owning
        // bill item. Each null field becomes SQL null; for example, payment type 4, no exchange
        // rate and item 55 give "VALUES (4, null, 55 ) ".
        String sql = new StringBuilder("insert into record_working.bill_item_media (")
                .append("payment_type_id")
                .append(", ")
                .append("exchange_rate")
                .append(", ")
                .append("bill_item_id")
                .append(") VALUES (")
                .append(item.getPaymentTypeId() == null ? "null" : new StringBuilder().append(item.getPaymentTypeId()).toString())
                .append(", ")
                .append(item.getExchangeRate() == null ? "null" : new StringBuilder().append(item.getExchangeRate()).toString())
                .append(", ")
                .append(item.getId() == null ? "null" : new StringBuilder().append(item.getId()).toString())
                .append(" ")
                .append(") ")
                .toString();
        
        stmt.execute(sql);
    }
    
}
