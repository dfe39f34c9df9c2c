/*
 * Reads and writes rows of table user_codes.dealer as sk.tallemex.pos.data.dao.Dealer objects,
 * building each SQL statement as text and running it on the shared connection from ERPSingleton.
 * Each operation comes in two forms. One takes a Statement and works inside whatever transaction
 * the caller holds. The other is a wrapper that creates its own statement and calls the first. The
 * writing wrappers (save, delete, deleteAll) begin a transaction and commit it; on SQLException
 * they roll back and rethrow. The reading wrappers log the error and return null or an empty list
 * instead. Deletion is soft: delete sets the deleted column to true, and save sets it back to
 * false.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

/**
 * Description: controller of table user_codes.dealer
 */
public class Dealer extends DbController{

    
    /**
     * The logger is named from Class.toString(), which includes the "class " prefix, so records
     * appear under that name rather than the bare class name.
     */
    static Logger logger = Logger.getLogger(Dealer.class.toString());

    /**
     * save passes this sequence name to getNextSequencerId when it inserts a new dealer, and the
     * value it draws becomes the row's id.
     */
    public static final String SEQUENCE_ID = "user_codes.dealer_id";
    

    /**
     * Runs open(stmt, id) on a fresh statement. Any SQLException is logged and turned into null,
     * so a null result can mean a database error as well as a null id.
     */
    public static sk.tallemex.pos.data.dao.Dealer open(Long id) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();          
            sk.tallemex.pos.data.dao.Dealer dealer =  open(stmt, id);           
            stmt.close();
            return dealer;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            // The statement is still null here if createStatement itself threw.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException exc) {
                    logger.log(Level.SEVERE, "",exc);
                }
            }
            return null;
        }
    }

    /**
     * Returns null only for a null id. When no row has that id, it still returns a new Dealer with
     * none of its setters called, so callers must check its fields rather than test for null.
     * Soft-deleted rows are returned like active ones, because the query does not filter on
     * deleted.
     */
    public static sk.tallemex.pos.data.dao.Dealer open(Statement stmt, Long id) throws SQLException {
        if (id == null) {
            return null;
        }
        sk.tallemex.pos.data.dao.Dealer dealer = new sk.tallemex.pos.data.dao.Dealer();
                      
        String sql = 
                "SELECT * FROM user_codes.dealer WHERE "
                + " id=" + id
                ;
        
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        // Only the first returned row is mapped into the object.
        if (rs.next()) {
          dealer.setId(rs.getLong("id"));
          dealer.setDealerCode(rs.getString("dealer_code"));
          dealer.setDealerName(rs.getString("dealer_name"));
          dealer.setPosId(rs.getLong("pos_id"));
        }
        rs.close();

        return dealer;
    }


    /**
     * Wraps save(stmt, dealer) in its own begin/commit. On SQLException it rolls back, closes the
     * statement and rethrows. A new dealer has its id set on the object before the INSERT, so
     * after a failure the object can hold an id for which no row was committed.
     */
    public static sk.tallemex.pos.data.dao.Dealer save(sk.tallemex.pos.data.dao.Dealer dealer) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            dealer = save(stmt, dealer);
           
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
            return dealer;
        } catch (SQLException e) {
           logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }


    /**
     * Chooses between INSERT and UPDATE by dealer.isNew(). Null fields become SQL null, and
     * strings are passed through escaped and wrapped in single quotes. For example, a new dealer
     * with posId 7, code A1 and no name gives VALUES (new id, false literal, 7, quoted escaped A1,
     * null). Both branches write deleted as false, so saving a soft-deleted dealer makes it active
     * again.
     */
    public static sk.tallemex.pos.data.dao.Dealer save(Statement stmt, sk.tallemex.pos.data.dao.Dealer dealer) throws SQLException  {
                         
        if (dealer.isNew()) {            
            // The id is drawn before the INSERT and set on the same object that is returned, which
            // is how the caller learns the new id.
            Long id = getNextSequencerId(SEQUENCE_ID);
            dealer.setId(id);
            String sql = 
                    "INSERT INTO user_codes.dealer (id,deleted,pos_id,dealer_code,dealer_name) "
                           + " VALUES ("
                           + dealer.getId() + ","
                           + ERPSingleton.getJdbcDatabase().getBooleanValue(false) + ","
                           + "" + (dealer.getPosId() == null ? "null," : ((dealer.getPosId())  + ",") ) 
                           + "" + (dealer.getDealerCode() == null ? "null," : "'" + escaped(dealer.getDealerCode()) + "'," ) 
                           + "" + (dealer.getDealerName()  == null ? "null)" :  "'" + escaped(dealer.getDealerName()) + "')")
                    ;            
            stmt.execute(sql);
        } else {
            // Every column is rewritten by id, so a field left null on the object overwrites the
            // stored value with null.
            String sql = 
            "UPDATE user_codes.dealer "
                    + "SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false) +", "
                    + "pos_id=" + (dealer.getPosId() == null ? "null,":  (dealer.getPosId() + ",")) 
                    + "dealer_code=" + (dealer.getDealerCode() == null ? "null," : "'" + escaped(dealer.getDealerCode()) + "',") 
                    + "dealer_name=" + (dealer.getDealerName()  == null ? "null " : "'" + escaped(dealer.getDealerName()) + "' ") 
                    + "where id=" + dealer.getId()
                    ;
            
            stmt.execute(sql);            
        }
        return dealer;

    }
    
    /**
     * Soft-deletes every dealer with the given posId in one transaction; errors are logged, rolled
     * back and rethrown.
     */
    public static void deleteAll(Long posId) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteAll(stmt, posId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Marks the matching rows deleted without removing them, so getAllDealerIds and find still see
     * them.
     */
    public static void deleteAll(Statement stmt, Long posId) throws SQLException {
        String sql = "UPDATE user_codes.dealer "
                           + "SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " "
                           + "WHERE pos_id=" + posId;
        stmt.execute(sql);
    }
    
    /**
     * Transactional wrapper around delete(stmt, dealer), with the same rollback-and-rethrow
     * handling as save.
     */
    public static void delete(sk.tallemex.pos.data.dao.Dealer dealer) throws SQLException {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, dealer);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                stmt.close();
            }
            throw e;
        }
    }

    /**
     * Soft-deletes a single row by the dealer's id. The row stays readable through open, find and
     * getAllDealerIds; only getAllActiveDealerIds leaves it out.
     */
    public static void delete(Statement stmt, sk.tallemex.pos.data.dao.Dealer dealer) throws SQLException {
        String sql = "UPDATE user_codes.dealer "
                           + "SET deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " "
                           + "WHERE id=" + dealer.getId();
        stmt.execute(sql);
    }    
    
    /**
     * Returns the id from find(stmt, posId, dealerCode), or null; a database error is logged and
     * also yields null.
     */
    public static Long find(Long posId, 
         String dealerCode
    ) {
        Statement stmt = null;
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            Long id =  find(stmt, posId, 
            dealerCode);
            stmt.close();
            return id;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "",e1);
                }
            }
            return null;
        }
    }
    
    
    /**
     * Looks up a dealer id by posId and dealer code and returns the first match's id, or null when
     * no row matches. deleted is not checked, so the id of a soft-deleted dealer is still
     * returned.
     */
    public static Long find(Statement stmt, Long posId, 
         String dealerCode
    ) throws SQLException {
        Long _id = null;
        String sql = 
                "SELECT "
                + " id "
                + " FROM "
                + " user_codes.dealer "    
                + " WHERE"

                + " pos_id=" + posId
                + " and "

                + " dealer_code='" + escaped(dealerCode) + "'"

                ;
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        if (rs.next()) {
            _id = rs.getLong("id");
            rs.close();
            return _id;
        }
        rs.close();
        return _id;
    }    
    
    
    /**
     * ids is reassigned only on success, so after a logged SQLException the caller gets the empty
     * list created above, the same result as no dealers at all.
     */
    public static List<Long> getAllDealerIds(Long posId) {
        Statement stmt = null;
        List<Long> ids = new ArrayList<>();
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ids = getAllDealerIds(stmt, posId);
            stmt.close();
            return ids;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "",e1);
                }
            }
            return ids;
        }
    }
    
    /**
     * Lists the ids of all dealers with this posId, soft-deleted ones included, in whatever order
     * the database returns them.
     */
    public static List<Long> getAllDealerIds(Statement stmt, Long posId) throws SQLException {
        List<Long> ids = new ArrayList<>();
		String sql = "SELECT "
			     + " id"
                + " FROM "
                + " user_codes.dealer"
                + " WHERE"
                + " pos_id=" + posId + " ";
            
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
        return ids;
    }
    
    
    /**
     * Same error handling as getAllDealerIds: the error is logged and an empty list is returned.
     */
    public static List<Long> getAllActiveDealerIds(Long posId) {
        Statement stmt = null;
        List<Long> ids = new ArrayList<>();
        try {
            stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ids = getAllActiveDealerIds(stmt, posId);
            stmt.close();
            return ids;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "",e);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    logger.log(Level.SEVERE, "",e1);
                }
            }
            return ids;
        }
    }
    
    /**
     * Unlike getAllDealerIds, this skips rows whose deleted flag is true and sorts by dealer_code,
     * so repeated calls return the ids in the same order.
     */
    public static List<Long> getAllActiveDealerIds(Statement stmt, Long posId) throws SQLException {
        List<Long> ids = new ArrayList<>();
		String sql = "SELECT "
			     + " id"
                + " FROM "
                + " user_codes.dealer"
                + " WHERE"
                + " pos_id=" + posId 
                + " AND deleted=" + ERPSingleton.getJdbcDatabase().getBooleanValue(false)
                + " ORDER BY dealer_code"
                ;
            
        ResultSet rs = new ResultSet(stmt.executeQuery(sql));
        while (rs.next()) {
            ids.add(rs.getLong("id"));
        }
        rs.close();
        return ids;
    }

    
}
