/*
 * Reads, inserts, deletes and counts rows of record_working.bill_item, mapping them to and from
 * the WorkingBillItem data object. Items form two levels: top-level items carry a bill_id and a
 * null parent_item_id, and sub-items carry a parent_item_id and a null bill_id. Most operations
 * come in two forms. One takes a caller's Statement so several steps can share one transaction.
 * The other opens its own statement, brackets the call with transactionBegin and
 * transactionCommit, and on SQLException logs, rolls back and rethrows. Loading a bill's items
 * first collects ordered ids, then opens each row by id.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class WorkingBillItem extends DbController {
    /**
     * Logger shared by every method here: the single-row load logs only the exception message at
     * info, and the other failures log at SEVERE with the exception attached.
     */
    static Logger logger = Logger.getLogger(WorkingBillItem.class.toString());
    
    /**
     * Sequence name passed to the inherited getNextSequencerId; both insert paths draw a new id
     * from it before building their SQL.
     */
    public static final String SEQUENCE_ID = "record_working.bill_item_id";

    /**
     * Self-contained load whose try-with-resources closes the statement on every path. A null
     * result means either no row with that id or a SQLException that was logged and swallowed, and
     * callers cannot tell the two apart.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItem open (Long id){
        try (java.sql.Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement()){
            sk.tallemex.pos.data.dao.WorkingBillItem item = open(stmt, id);
            stmt.close();
            return item;
        }catch(java.sql.SQLException e){
            logger.info(e.getMessage());
            return null;
        }
        
    }
    /**
     * Returns null for a null id or when no row matches. item_type goes into the constructor and
     * the other columns go through setters. bill_id and parent_item_id are not read back, so the
     * returned object does not record where it hangs.
     */
    public static sk.tallemex.pos.data.dao.WorkingBillItem open (java.sql.Statement stmt, Long id) throws SQLException{
        sk.tallemex.pos.data.dao.WorkingBillItem item = null;
        if (id == null){
            return null;
        }
        String sql = new StringBuilder("SELECT * FROM record_working.bill_item WHERE id=").append(id).append(" ").toString();
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        // Only the first matching row is mapped; any further rows are ignored.
        if (rs.next()){
            item = new sk.tallemex.pos.data.dao.WorkingBillItem(rs.getString("item_type"));
            item.setActionType(rs.getInt("action_type"));
            item.setId(id);
            item.setUnitPriceWithVat(new sk.tallemex.math.Number(rs.getDouble("unit_price_with_vat")));
            item.setUserId(rs.getLong("user_id"));
            item.setItemNumber(rs.getLong("item_number"));
            item.setItemName(rs.getString("item_name"));
            item.setMessagePrefix(rs.getString("message_prefix"));
            item.setMessageSufix(rs.getString("message_sufix"));
            item.setReadOnly(rs.getBoolean("read_only"));
            item.setCreationTime(rs.getTimestamp("creation_time"));
        }
        rs.close();
        
        return item;
    }
    
    /**
     * Loads the bill's top-level items in item_number order. The full id list is gathered before
     * any row is opened, and each row is then opened through stmt. An id whose row has vanished in
     * between adds a null entry, because open returns null for a missing row.
     */
    public static List<sk.tallemex.pos.data.dao.WorkingBillItem> getItemsForBill(Statement stmt , Long billId){
        List<sk.tallemex.pos.data.dao.WorkingBillItem> items = new ArrayList<sk.tallemex.pos.data.dao.WorkingBillItem>();
        List<Long> ids = getItemsIdForBill(stmt, billId);
        try {
            for (int i = 0; i < ids.size(); i++){
                sk.tallemex.pos.data.dao.WorkingBillItem item = open(stmt, ids.get(i));
                items.add(item);
            }
            return items;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return items;
    }
    
    /**
     * Same loading scheme as getItemsForBill, but for sub-items whose parent_item_id equals
     * itemId. A null itemId produces "parent_item_id=null" in the SQL, which matches no row, so
     * the list is empty.
     */
    public static List<sk.tallemex.pos.data.dao.WorkingBillItem> getItemsForItem(Statement stmt , Long itemId){
        List<sk.tallemex.pos.data.dao.WorkingBillItem> items = new ArrayList<>();
        List<Long> ids = getItemsIdForItem(stmt, itemId);
        try {
            for (int i = 0; i < ids.size(); i++){
                sk.tallemex.pos.data.dao.WorkingBillItem item = open(stmt, ids.get(i));
                items.add(item);
            }
            return items;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return items;
    }
    
    /**
     * Vrati ID poloziek, ktore sú súcast dokladu na zakladne items - nie na
     * sub-itemy.
     * @param stmt
     * @param billId
     * @return 
     */
    public static List<Long> getItemsIdForBill(Statement stmt , Long billId){
        // The stmt argument is not used here; the query runs on a statement created here and
        // closed by try-with-resources. On SQLException the ids collected so far are returned,
        // possibly an empty list.
        List<Long> items = new ArrayList<Long>();
        try (Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            // "parent_item_id is null" keeps sub-items out, and ORDER BY item_number fixes the
            // order of the result. For example, bill 5 with rows (id 8, item_number 2) and (id 3,
            // item_number 1) gives [3, 8].
            String sql = new StringBuilder("SELECT * FROM record_working.bill_item WHERE bill_id=").append(billId).append(" AND ").append("parent_item_id is null ").append("ORDER BY item_number").toString();
            ResultSet rs = new ResultSet(stmt1.executeQuery(sql));
            while (rs.next()){
                items.add(rs.getLong("id"));                
            }
            rs.close();
            return items;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return items;
    }
    /**
     * Vrati ID poloziek, ktore sú sub-itemami
     * @param stmt
     * @param itemId
     * @return 
     */
    public static List<Long> getItemsIdForItem(Statement stmt , Long itemId){
        List<Long> items = new ArrayList<Long>();
        try (Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection().createStatement()) {
            // Sub-items are matched only by parent_item_id, whatever their bill_id holds.
            String sql = new StringBuilder("SELECT * FROM record_working.bill_item WHERE parent_item_id=").append(itemId).append(" ").append("ORDER BY item_number").toString();
            ResultSet rs = new ResultSet(stmt1.executeQuery(sql));
            while (rs.next()){
                items.add(rs.getLong("id"));                
            }
            rs.close();
            return items;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return items;
    }
    
    

    /**
     * Deletes only the row with this id, in a transaction of its own. Sub-items that point at it
     * through parent_item_id stay, and so do its rows in bill_item_media and bill_item_other_info,
     * unless the caller removes them as well.
     */
    public static void delete(Long itemId)throws SQLException{
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The transaction is begun on this statement, and the matching commit or rollback
            // later goes through the same statement.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, itemId);
            
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            // stmt is still null only when createStatement itself failed, leaving nothing to roll
            // back. In every case the exception is rethrown after logging, so callers still see
            // the failure.
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
        
    }
    /**
     * Runs on the caller's statement with no transaction handling of its own, so the delete joins
     * whatever transaction the caller began.
     */
    public static void delete(Statement stmt, Long itemId)throws SQLException{
        String sql = new StringBuilder("DELETE FROM record_working.bill_item WHERE id=").append(itemId).toString();
        stmt.execute(sql);
    }
    /**
     * Zmaze vsetky polozky, ktore su priradene dokladu
     * @param billId
     */
    public static void deleteItemsForBill(Long billId)throws SQLException{
        // Sub-items saved through saveToParentItem have a null bill_id, so deleting by bill_id
        // does not reach them.
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteItemsForBill(stmt, billId);
            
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
     * Zmaze vsetky polozky, ktore su priradene dokladu
     * @param billId
     */
    public static void deleteItemsForBill(Statement stmt, Long billId)throws SQLException{
        String sql = new StringBuilder("DELETE FROM record_working.bill_item WHERE bill_id=").append(billId).toString();
        stmt.execute(sql);
    }
    
    /**
     * Zmaze vsetky polozky, ktore su priradene polozke
     * @param itemId
     */
    public static void deleteItemsForParentItem(Long itemId)throws SQLException{
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            // Only direct children are removed; rows whose parent is one of those children keep
            // their parent_item_id.
            deleteItemsForParentItem(stmt, itemId);
            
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
     * Zmaze vsetky polozky, ktore su priradene polozke
     * @param itemId
     */
    public static void deleteItemsForParentItem(Statement stmt, Long itemId)throws SQLException{
        String sql = new StringBuilder("DELETE FROM record_working.bill_item WHERE parent_item_id=").append(itemId).toString();
        stmt.execute(sql);
    }
    
    /**
     * Inserts one top-level item in its own transaction. The item keeps the id drawn from the
     * sequence even when the insert fails and is rolled back.
     */
    public static void saveToBill(sk.tallemex.pos.data.dao.WorkingBillItem item, Long billId) throws SQLException {
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            saveToBill(stmt, item, billId);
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
     * Pomocná metóda, ktorá uloží položku k dokladu.
     * @param stmt - statement
     * @param item - položka
     * @param billId - ID dokladu
     * @throws SQLException 
     */
    public static void saveToBill(Statement stmt, sk.tallemex.pos.data.dao.WorkingBillItem item, Long billId) throws SQLException {
        // The id is stored in the item before the SQL is built, because the VALUES list reads it
        // back through item.getId().
        Long id = getNextSequencerId(SEQUENCE_ID);
        item.setId(id);
        // The column list and the VALUES list must stay in the same order. A null unit price
        // becomes 0, a null user id becomes SQL null, a null name, prefix or suffix becomes '',
        // and a null creation time becomes the current time. parent_item_id is always null here,
        // and item_type is quoted with no null check. For example, with no user, item number 3,
        // bill 10, new id 55 and action type 1, the values after the price read null, 3, 10, 55,
        // 1, null.
        String sql = new StringBuilder("insert into record_working.bill_item (")
                
                .append("unit_price_with_vat")
                .append(",")
                .append("user_id")
                .append(",")
                .append("item_number")
                .append(",")
                .append("bill_id")
                .append(",")
                .append("id")

                .append(",action_type")
                .append(",parent_item_id")
                
                .append(",")
                .append("item_type")
                .append(",")
                .append("item_name")
                .append(",")
                .append("creation_time")
                .append(",")
                .append("read_only")                
                .append(",")
                .append("message_prefix")
                .append(",")
                .append("message_sufix")
                .append(") VALUES (")
                .append(item.getUnitPriceWithVat() == null ? "0" : new StringBuilder().append(item.getUnitPriceWithVat()).toString())
                .append(", ")
                .append(item.getUserId() == null ? "null" : new StringBuilder().append(item.getUserId()).toString())
                .append(", ")
                .append(item.getItemNumber())
                .append(", ")
                .append(billId)
                .append(", ")
                .append(item.getId())
                .append(", ")
                .append(item.getActionType())
                .append(", ")
                .append("null")
                .append(", ")
                .append("'").append(escaped(item.getItemType())).append("'")
                .append(", ")
                .append(item.getItemName() == null ? "''" : new StringBuilder("'").append(escaped(item.getItemName())).append("'").toString())
                .append(", ")
                .append(item.getCreationTime() == null ? new StringBuilder("'").append(new java.sql.Timestamp(System.currentTimeMillis())).append("',").toString() : new StringBuilder("'").append(item.getCreationTime()).append("',").toString())
                .append(ERPSingleton.getJdbcDatabase().getBooleanValue(item.isReadOnly()))
                .append(", ")
                .append(item.getMessagePrefix() == null ? "''" : new StringBuilder("'").append(escaped(item.getMessagePrefix())).append("'").toString())
                .append(", ")
                .append(item.getMessageSufix() == null ? "''" : new StringBuilder("'").append(escaped(item.getMessageSufix())).append("'").toString())
                .append(" ")
                .append(") ")
                .toString();


        // Executes the single INSERT on the caller's statement with no commit, so the row becomes
        // permanent only when the caller's transaction commits.
        stmt.execute(sql);
    }
    /**
     * Same transactional wrapper as saveToBill, but it inserts a sub-item under parentItemId.
     */
    public static void saveToParentItem(sk.tallemex.pos.data.dao.WorkingBillItem item, Long parentItemId) throws SQLException {
        java.sql.Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            saveToParentItem(stmt, item, parentItemId);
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
     * Stores the item as a sub-item. bill_id is written as null, so the row is found later only
     * through parent_item_id.
     */
    public static void saveToParentItem(Statement stmt, sk.tallemex.pos.data.dao.WorkingBillItem item, Long parentItemId) throws SQLException {
        // As in saveToBill, the new id is put into the item before the insert runs, and it stays
        // there if the insert fails.
        Long id = getNextSequencerId(SEQUENCE_ID);
        item.setId(id);
        // Same column order and null defaults as the bill insert, except that the bill_id value is
        // fixed to null and parentItemId fills the parent_item_id slot. The creation_time literal
        // ends with its own comma, so the read_only value from getBooleanValue follows with no
        // separator appended.
        String sql = new StringBuilder("insert into record_working.bill_item (")
                .append("unit_price_with_vat")
                .append(",")
                .append("user_id")
                .append(",")
                .append("item_number")
                .append(",")
                .append("bill_id")
                .append(",")
                .append("id")

                .append(",action_type")
                .append(",parent_item_id")

                .append(",")
                .append("item_type")
                .append(",")
                .append("item_name")
                .append(",")
                .append("creation_time")
                .append(",")
                .append("read_only")                
                .append(",")
                .append("message_prefix")
                .append(",")
                .append("message_sufix")
                .append(") VALUES (")
                .append(item.getUnitPriceWithVat() == null ? "0" : new StringBuilder().append(item.getUnitPriceWithVat()).toString())
                .append(", ")
                .append(item.getUserId() == null ? "null" : new StringBuilder().append(item.getUserId()).toString())
                .append(", ")
                .append(item.getItemNumber())
                .append(", ")
                .append("null")
                .append(", ")
                .append(item.getId())
                .append(", ")
                .append(item.getActionType())
                .append(", ")
                .append(parentItemId)
                .append(", ")
                .append("'").append(escaped(item.getItemType())).append("'")
                .append(", ")
                .append(item.getItemName() == null ? "''" : new StringBuilder("'").append(escaped(item.getItemName())).append("'").toString())
                .append(", ")
                .append(item.getCreationTime() == null ? new StringBuilder("'").append(new java.sql.Timestamp(System.currentTimeMillis())).append("',").toString() : new StringBuilder("'").append(item.getCreationTime()).append("',").toString())
                .append(ERPSingleton.getJdbcDatabase().getBooleanValue(item.isReadOnly()))
                .append(", ")
                .append(item.getMessagePrefix() == null ? "''" : new StringBuilder("'").append(escaped(item.getMessagePrefix())).append("'").toString())
                .append(", ")
                .append(item.getMessageSufix() == null ? "''" : new StringBuilder("'").append(escaped(item.getMessageSufix())).append("'").toString())
                .append(" ")
                .append(") ")
                .toString();


        stmt.execute(sql);
    }
    /**
     * Counts items for a POS in a transaction of its own. Unlike the other wrappers, it does not
     * rethrow: any SQLException is logged and -1 is returned. A failure during the rollback or
     * close is ignored.
     */
    public static int getItemCount(Long posId){
        java.sql.Statement stmt = null;
        int itemCount = -1;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            itemCount  = getItemCount(stmt, posId);
            
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            if (stmt != null) {
                try{
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
               }catch (SQLException e1){
                   
               }
            }
        }
        return itemCount;
    }
    public static int getItemCount(Statement stmt, Long posId) throws SQLException{
        // Items are joined to their bill through bill_id. count(*) without GROUP BY yields one row
        // even when nothing matches, so an unknown posId normally gives 0 from the column rather
        // than from the fallback below.
        String sql = new StringBuilder("SELECT count(*) AS count FROM record_working.bill_item item LEFT JOIN record_working.bill bill ON (bill.id=item.bill_id) WHERE pos_id=").append(posId).toString();
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()){
           int _count = rs.getInt("count");
           rs.close();
           return _count;
        }
        rs.close();
        return 0;
    }
    
    
}
