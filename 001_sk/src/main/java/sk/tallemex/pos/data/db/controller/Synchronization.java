/*
 * Records change events for a point-of-sale terminal as rows in the synchronization schema. Each
 * event first inserts a parent row in synchronization.synchronization through save(Statement,
 * Long), which draws a fresh id from a sequence. It then inserts one child row in a per-event
 * table (commodity_amount, reservation, booking, paragon or pos_state), and that row carries the
 * id as synchronization_id. Every event comes in two forms. One takes a Statement, runs inside the
 * caller's transaction and never commits. The other opens a statement on the shared ERPSingleton
 * connection, wraps the call in begin and commit, and rolls back on SQLException.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class Synchronization extends DbController{
    
    /**
     * Class-wide logger; each failure path below logs the exception at SEVERE with an empty
     * message before cleaning up.
     */
    static Logger logger = Logger.getLogger(Synchronization.class.toString()); 
    
    /**
     * Sequence name handed to the inherited getNextSequencerId; the id drawn from it becomes both
     * the parent row's key and the synchronization_id of the child row.
     */
    public static final String SEQUENCE_ID="synchronization.synchronization_id";

    /**
     * Records a bare synchronization row for posId in its own transaction: create a statement on
     * the shared connection, begin, insert, commit, close. On SQLException it logs the error,
     * rolls back and closes the statement, only logging any failure during that cleanup. The
     * original exception is then rethrown so callers still see it.
     */
    public static void save(Long posId) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    // The returned id is discarded here; only the Statement overload hands it back
                    // to its caller.
                    Synchronization.save(stmt, posId);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        // transactionRollback is handed the statement, so close comes only after
                        // it.
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                // Rethrown after cleanup so the caller learns the event was not recorded.
                throw exc; //rethrow
            }
    }
    
     /**
      * Inserts the parent row and returns its id without beginning or committing, so the insert
      * belongs to whatever transaction the caller has open. The id is drawn from the sequence
      * before the INSERT so it can be returned without reading it back. Example: sequence value 42
      * and posId 7 give INSERT INTO synchronization.synchronization (id, pos_id) VALUES (42,7). A
      * null posId is appended by StringBuilder as the text null, which the database reads as SQL
      * NULL.
      */
     public static Long save(Statement stmt,
                                             Long posId) throws SQLException {
        
        Long id=null;
        
          //insert
          id=getNextSequencerId(SEQUENCE_ID);
          StringBuilder sb=new StringBuilder("INSERT INTO ");
          sb.append("synchronization.synchronization");
          sb.append(" (");
                sb.append("id").append(", ");                               
                sb.append("pos_id");                
            sb.append(") VALUES (");
                sb.append(id).append(",");                
                sb.append(posId);
            sb.append(")");
          
          String sql=sb.toString();
          stmt.execute(sql);
        
            
        
        return id;
    }
     
    /**
     * Convenience form taking DAO objects. It reduces commodity to its code and passes the
     * Warehouse object through, which selects the Statement overload with a Warehouse parameter.
     * commodity must be non-null, since getCommodityCode is called before any SQL runs.
     * Transaction handling is the same as in save(Long).
     */
    public static void fireCommodityAmountChanged(Long posId,
                                                  sk.tallemex.pos.data.dao.Commodity commodity,
                                                  sk.tallemex.pos.data.dao.Warehouse warehouse,
                                                  String commodityBatch,
                                                  sk.tallemex.math.Number deltaAmount,
                                                  sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    // Parent and child inserts share one transaction here, so a failure in the
                    // child insert also rolls back the synchronization row.
                    Synchronization.fireCommodityAmountChanged(stmt,
                                                                posId, 
                                                                commodity.getCommodityCode(), 
                                                                warehouse, 
                                                                commodityBatch, 
                                                                deltaAmount, 
                                                                deltaAmountBlocked);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                throw exc; //rethrow
            }
    }
    
    /**
     * Same as the DAO form but with plain codes, which route to the String overload; that overload
     * quotes every code with no null branch.
     */
    public static void fireCommodityAmountChanged(Long posId,
                                                  String commodityCode,
                                                  String warehouseCode,
                                                  String commodityBatch,
                                                  sk.tallemex.math.Number deltaAmount,
                                                  sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    Synchronization.fireCommodityAmountChanged(stmt,
                                                                posId, 
                                                                commodityCode, 
                                                                warehouseCode, 
                                                                commodityBatch, 
                                                                deltaAmount, 
                                                                deltaAmountBlocked);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                throw exc; //rethrow
            }
    }
    
    
    /**
     * Inserts the parent row, then a commodity_amount row giving the change in stock and in
     * blocked stock for one commodity, warehouse and batch. warehouse must be non-null because
     * getWarehouseCode is called on it. Amounts are written through their toString, and a null
     * delta becomes SQL NULL.
     */
    public static void fireCommodityAmountChanged(Statement stmt,
                                                                    Long posId, 
                                                String commodityCode, 
                                                  sk.tallemex.pos.data.dao.Warehouse warehouse, 
                                                  String commodityBatch, 
                                                  sk.tallemex.math.Number deltaAmount, 
                                                  sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
        
        // The parent row has to exist first, because the child row references its id.
        Long id=save(stmt,posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
            sb.append("synchronization.commodity_amount");
            sb.append(" (");
                sb.append("synchronization_id").append(",");
                sb.append("commodity_code").append(",");
                sb.append("warehouse_code").append(",");
                sb.append("commodity_batch").append(",");
                sb.append("delta_amount").append(",");
                sb.append("delta_amount_blocked");
            sb.append(") VALUES (");
                sb.append(id).append(",");
                // A null code is written as SQL NULL; otherwise the escaped value goes inside
                // single quotes.
                sb.append(commodityCode==null?"null,":"'"+escaped(commodityCode)+"',");
                sb.append(warehouse.getWarehouseCode()==null?"null,":"'"+escaped(warehouse.getWarehouseCode())+"',");
                // commodityBatch has no null branch and is always written inside quotes, unlike
                // the two codes above.
                sb.append("'"+escaped(commodityBatch)+"',");
                sb.append(deltaAmount).append(",");
                sb.append(deltaAmountBlocked);
            sb.append(")");
        String sql=sb.toString();
        stmt.execute(sql);
                    
        
    }
    
    /**
     * Variant taking the warehouse code as a string; here commodityCode, warehouseCode and
     * commodityBatch are all quoted unconditionally. Example: id 42, codes C1 and W1, batch B and
     * deltas 3 and 0 give VALUES (42,'C1','W1','B',3,0), provided escaped leaves those values
     * unchanged.
     */
    public static void fireCommodityAmountChanged(Statement stmt,
                                                      Long posId, 
                                                      String commodityCode, 
                                                      String warehouseCode,                                                            
                                                      String commodityBatch, 
                                                      sk.tallemex.math.Number deltaAmount, 
                                                      sk.tallemex.math.Number deltaAmountBlocked) throws SQLException {
        
        Long id=save(stmt,posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
        sb.append("synchronization.commodity_amount");
        sb.append(" (");
            sb.append("synchronization_id").append(",");
            sb.append("commodity_code").append(",");
            sb.append("warehouse_code").append(",");
            sb.append("commodity_batch").append(",");
            sb.append("delta_amount").append(",");
            sb.append("delta_amount_blocked");
        sb.append(") VALUES (");
            sb.append(id).append(",");
            sb.append("'").append(escaped(commodityCode)).append("',");
            sb.append("'").append(escaped(warehouseCode)).append("',");
            sb.append("'").append(escaped(commodityBatch)).append("',");
            sb.append(deltaAmount).append(",");
            sb.append(deltaAmountBlocked);
        sb.append(")");
        
        String sql=sb.toString();
        stmt.execute(sql);

    }
        
    /**
     * Records that reservation reservationId changed on terminal posId, in its own transaction
     * with rollback and rethrow on failure.
     */
    public static void fireReservationChanged(Long posId, Long reservationId) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                Synchronization.fireReservationChanged(stmt, posId, reservationId);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                throw exc; //rethrow
            }
    }
     
    /**
     * Parent row plus one synchronization.reservation row linking it to reservationId; a null
     * reservationId is written as SQL NULL.
     */
    public static void fireReservationChanged(Statement stmt, Long posId, Long reservationId) throws SQLException {
        
        Long id=save(stmt, posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
            sb.append("synchronization.reservation");
            sb.append(" (");
                sb.append("synchronization_id").append(",");
                sb.append("reservation_id");
            sb.append(") VALUES (");
                sb.append(id).append(",");
                sb.append(reservationId);
            sb.append(")");
        
        String sql=sb.toString();
        stmt.execute(sql);


    }
    
    /**
     * Records a booking change in its own transaction, following the same begin, commit and
     * rollback pattern as the other wrappers.
     */
    public static void fireBookingChanged(Long posId, Long bookingId) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    Synchronization.fireBookingChanged(stmt, posId, bookingId);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                throw exc; //rethrow
            }
    }
     
    /**
     * Parent row plus one synchronization.booking row carrying bookingId.
     */
    public static void fireBookingChanged(Statement stmt, Long posId, Long bookingId) throws SQLException {
        
        Long id=save(stmt, posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
            sb.append("synchronization.booking");
            sb.append(" (");
                sb.append("synchronization_id").append(",");
                sb.append("booking_id");
            sb.append(") VALUES (");
                sb.append(id).append(",");
                sb.append(bookingId);
            sb.append(")");
        
        String sql=sb.toString();
        stmt.execute(sql);


    }
    
    /**
     * Records a bill change in its own transaction; errors are logged, rolled back and rethrown.
     */
    public static void fireBillChanged(Long posId, Long billId) throws SQLException {
            Statement stmt = null;
            try {
                
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                    Synchronization.fireBillChanged(stmt, posId, billId);
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();

            } catch(SQLException exc) {
                logger.log(Level.SEVERE,"",exc);
                try {
                    if(stmt!=null) {
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }
                } catch(SQLException exc2) {
                    logger.log(Level.SEVERE,"",exc2);
                }
                throw exc; //rethrow
            }
    }
     
    /**
     * The bill id is stored in the paragon table under the paragon_id column, after the parent row
     * has been inserted.
     */
    public static void fireBillChanged(Statement stmt, Long posId, Long billId) throws SQLException {
        
        Long id=save(stmt, posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
            sb.append("synchronization.paragon");
            sb.append(" (");
                sb.append("synchronization_id").append(",");
                sb.append("paragon_id");
            sb.append(") VALUES (");
                sb.append(id).append(",");
                sb.append(billId);
            sb.append(")");
        
        String sql=sb.toString();
        stmt.execute(sql);


    }

    public static void fireWorkingBillChanged (Long posId, Long billId) throws SQLException {


    }

    public static void fireWorkingBillChanged(Statement stmt, Long posId, Long billId) throws SQLException {

    }

    /**
     * Records the state of the terminal (business date plus creation, opening and closing times)
     * in its own transaction; errors are logged, rolled back and rethrown.
     */
    public static void firePosStateChanged(Long posId,
                                             Date posDate,
                                             Timestamp posCreated,
                                             Timestamp posOpened,
                                             Timestamp posClosed) throws SQLException {
        Statement stmt = null;
        try {

            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

                Synchronization.firePosStateChanged(stmt,
                                                     posId,
                                                     posDate,
                                                     posCreated,
                                                     posOpened,
                                                     posClosed);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();

        } catch(SQLException exc) {
            logger.log(Level.SEVERE,"",exc);
            try {
                if(stmt!=null) {
                    ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                    stmt.close();
                }
            } catch(SQLException exc2) {
                logger.log(Level.SEVERE,"",exc2);
            }
            throw exc; //rethrow
        }
    }

    /**
     * Parent row plus a pos_state row. posDate is always quoted, while each timestamp becomes SQL
     * NULL when null, so a terminal not yet opened or closed can still be recorded. Values are
     * written in their toString forms: Date as yyyy-mm-dd and Timestamp as yyyy-mm-dd
     * hh:mm:ss.fffffffff.
     */
    public static void firePosStateChanged(Statement stmt,
                                             Long posId,
                                             Date posDate,
                                             Timestamp posCreated,
                                             Timestamp posOpened,
                                             Timestamp posClosed) throws SQLException {

        Long id=save(stmt, posId);
        StringBuilder sb=new StringBuilder("INSERT INTO ");
            sb.append("synchronization.pos_state");
            sb.append(" (");
                sb.append("synchronization_id").append(", ");
                sb.append("pos_date").append(", ");
                sb.append("creation_time").append(", ");
                sb.append("opening_time").append(", ");
                sb.append("closing_time");
            sb.append(") VALUES (");
                sb.append(id).append(",");
                sb.append("'").append(posDate).append("',");
                sb.append(posCreated==null?"NULL,":"'"+posCreated+"',");
                sb.append(posOpened==null?"NULL,":"'"+posOpened+"',");
                // Both branches also close the VALUES list, which is why no separate closing
                // append follows.
                sb.append(posClosed==null?"NULL)":"'"+posClosed+"')");
        String sql=sb.toString();
        stmt.execute(sql);

    }
     
}
