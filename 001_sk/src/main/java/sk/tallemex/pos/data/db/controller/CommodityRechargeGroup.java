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
 * Static helpers for rows of user_codes.commodity_recharge_group. A group is read either by its id
 * or by the pair pos id and group number.
 */
public class CommodityRechargeGroup extends DbController {
        static Logger logger = Logger.getLogger(CommodityRechargeGroup.class.toString());
    
    public static final String SEQUENCE_ID = "user_codes.commodity_recharge_group_id";
    
    /**
    Opens the CommodityRechargeGroups in the database based on the id 
    * If the group does not exist, a new one will be created
    */
    public static sk.tallemex.pos.data.dao.CommodityRechargeGroup open(Long id){
        
        Statement stmt=null;
        
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup = null;
                rechargeGroup = CommodityRechargeGroup.open(stmt, id);
            stmt.close();
            return rechargeGroup;
        } catch (SQLException ex) {
            // A database failure is logged and turned into a null result.
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null)
                try {
                    stmt.close();
            } catch (SQLException ex1) {
                logger.log(Level.SEVERE, "", ex1);
            }
        }               
        return null;
    }
        /**
    Opens the CommodityRechargeGroups in the database based on the id 
    * If the group does not exist, a new one will be created
    */
    public static sk.tallemex.pos.data.dao.CommodityRechargeGroup open(Statement stmt,Long id) throws SQLException{
        // A null id returns null, not an empty group.
        if(id==null)
            return null;
        // "Created" only means this in-memory object: nothing is inserted. When no row matches,
        // the empty object comes back and callers tell it apart with isNew(), as getGroups does.
        sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup = new sk.tallemex.pos.data.dao.CommodityRechargeGroup();
        String sql = "select * from user_codes.commodity_recharge_group where id="+id;
        ResultSet rs=stmt.executeQuery(sql);
        if(rs.next()){
            rechargeGroup.setId(rs.getLong("id"));
            rechargeGroup.setGroupNumber(rs.getInt("group_number"));
            rechargeGroup.setPosId(rs.getLong("pos_id"));
            // JDBC getDouble, getInt and getLong return 0 for SQL NULL, so a null discount, group
            // number or pos id reads as 0.
            rechargeGroup.setDiscount(new sk.tallemex.math.Number(rs.getDouble("discount")));
        }
        rs.close();
        return rechargeGroup;
    }
       /** 
   * Opens the recharge group for the given pos id and specific group number
   * @param posId posId servers as the id of the pos
   * @param groupNumber the group number of the specific group
   * @return the recharge group which was read from the database
   */

    public static sk.tallemex.pos.data.dao.CommodityRechargeGroup open(Long posId,Integer groupNumber){
        sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup=null;
        Statement stmt=null;
            
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            rechargeGroup=open(stmt,posId,groupNumber);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null)
                try {
                    stmt.close();
            } catch (SQLException ex1) {
                logger.log(Level.SEVERE, "", ex1);
            }
        } 
   
        return rechargeGroup;
             
    }
    
    /** Opens the recharge group for the given pos id and specific group number
   * @param stmt statement used for reading the data
   * @param posId posId serves as the id of the pos
   * @param groupNumber the group number of the specific group
   * @return the recharge group which was read from the database
    * @throws java.sql.SQLException 
   */
   public static sk.tallemex.pos.data.dao.CommodityRechargeGroup open(Statement stmt, Long posId, Integer groupNumber) throws SQLException{
      // A null posId or groupNumber gives "=null", which matches no row, so the method returns
      // null.
      String sql=
      "SELECT id FROM user_codes.commodity_recharge_group WHERE  pos_id="+posId+" AND "
      +" group_number="+groupNumber+" ";
      
       ResultSet rs=stmt.executeQuery(sql);
       // Only the first row is used. The id is read and the result set closed before open(stmt,
       // id_) runs a new query on the same statement, which would otherwise close this result set.
       while(rs.next()){
           Long id_=rs.getLong("id");
           rs.close();
           return open(stmt,id_);
       
       }
       rs.close(); 
       // No match returns null here, whereas open(stmt, id) returns an empty group.
       return null;   
    }
   public static sk.tallemex.pos.data.dao.CommodityRechargeGroup save(sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup) throws  SQLException{
       Statement stmt=null;
        
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The save runs in its own transaction; on failure it is rolled back and the exception
            // is rethrown.
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            rechargeGroup=CommodityRechargeGroup.save(stmt,rechargeGroup);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null){
                ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                  stmt.close();
              }
              throw ex;
        } 
       return rechargeGroup;
   } 
       /** Saves the other data for the recharge group 
     * @param stmt statement used for saving the data
   * @param rechargeGroup recharge group that should be saved
   * @return  the saved recharge  group
   * @throws java.sql.SQLException 
   */
    public static sk.tallemex.pos.data.dao.CommodityRechargeGroup save(Statement stmt, sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup) throws SQLException{
        String sql ;
        // isNew() chooses between insert and update.
        if(rechargeGroup.isNew()){
            // The id is taken from SEQUENCE_ID before the insert and stored on the object, so the
            // row and the returned group carry the same id.
            Long id=getNextSequencerId(SEQUENCE_ID);
            rechargeGroup.setId(id);
           
            sql="insert into user_codes.commodity_recharge_group (id,pos_id,group_number,discount) VALUES (" +
            (rechargeGroup.getId()==null? "null,": rechargeGroup.getId()+",")+
            (rechargeGroup.getPosId()==null?"null,": rechargeGroup.getPosId()+",")+
            (rechargeGroup.getGroupNumber()==null? "null,":rechargeGroup.getGroupNumber()+",")+
            (rechargeGroup.getDiscount()==null? "null)":rechargeGroup.getDiscount()+")") ;
            stmt.execute(sql);
       }else{
            // The space after the discount value separates it from "where"; without it the SQL
            // would run together, e.g. "discount=5where".
            sql="update user_codes.commodity_recharge_group set " +
            "pos_id="+(rechargeGroup.getPosId()==null?"null,": rechargeGroup.getPosId()+",")+  
            "group_number="+(rechargeGroup.getGroupNumber()==null? "null,":rechargeGroup.getGroupNumber()+",")+  
            "discount="+(rechargeGroup.getDiscount()==null? "null ":rechargeGroup.getDiscount()+" ")+  
            
            "where id="+rechargeGroup.getId() ;
            stmt.execute(sql);
       }
       return rechargeGroup;
    }
    /**
    * Deletes all the commodity recharge groups for the given pos id
    * @param posId used to identify the pos for which we have to delete the group
    * @throws java.sql.SQLException 
    */
    public static void deleteAll(Long posId)  throws SQLException{
        Statement stmt=null;
        try {
            
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            deleteAll(stmt,posId);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null){
                  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                  stmt.close();
            }
            throw ex;
        } 
        
    }
     /**
     * Deletes the  all a commodity recharge groups immediately for the given pos  from the database
     * @param posId posId parameter used to identify the pos for which we have to delete the recharge groups
     * @throws java.sql.SQLException 
     */
    public static void deleteAll(Statement stmt, Long posId) throws SQLException{
        
        // Removes every group of the pos; a null posId matches no row.
        String sql="DELETE FROM user_codes.commodity_recharge_group "+
                "WHERE pos_id="+posId+" ";
        
        stmt.execute(sql);
    }
        /**
   * Deletes the given recharge group immediately from the database
   * @param rechargeGroup group that should be deleted.
   * @throws java.sql.SQLException 
   */
     public static void delete(sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup) throws SQLException{
         Statement stmt=null;
        try {
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
            delete(stmt, rechargeGroup);
            ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "", ex);
            if(stmt!=null){
                  ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                  stmt.close();
            }
            throw ex;
        } 
    }
        /**
     * Deletes the given commodity recharge group immediately from the database
     * @param rechargeGroup group that should be deleted
     * @param stmt statement used for saving and deleting the data from the database
     * @throws java.sql.SQLException 
     */
    public static void delete(Statement stmt,sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup) throws SQLException{
        // Only the id is used; the other fields of the group are ignored.
        String sql="delete from user_codes.commodity_recharge_group"+
                " where id="+rechargeGroup.getId() ;
        stmt.execute(sql);
    }
    
    /** 
     * Get all groups belonging to the given pos
     * @param posId the id of the pos for which all groups has to be received
     * @return the list of all commodity recharge groups belonging to the given pos
     * @throws java.sql.SQLException 
     */
    public static List<sk.tallemex.pos.data.dao.CommodityRechargeGroup> getGroups(Long posId) 
            throws SQLException{
        List<sk.tallemex.pos.data.dao.CommodityRechargeGroup> groups=new ArrayList<>();
             
        // Ids are listed on this statement, and each group is loaded through open(id), which uses
        // its own statement, so this result set stays open while the loop runs.
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
        try {
        
        String sql=
        "SELECT id FROM user_codes.commodity_recharge_group WHERE pos_id="+posId;
        
         ResultSet rs=stmt.executeQuery(sql);
         while(rs.next()){
             sk.tallemex.pos.data.dao.CommodityRechargeGroup rechargeGroup= open(rs.getLong("id"));
             if(rechargeGroup==null)
                 throw new SQLException("Recharge group "+rs.getLong("id")+" could not be opened");
            // Only groups that open() actually found in the database are added.
            if(!rechargeGroup.isNew())
                 groups.add(rechargeGroup);
         }
         rs.close();
        } finally {
         stmt.close();
        }
        return groups;
    }
     public static String Query(Long posId){
       // Returns SQL text only; nothing is executed.
       String sql="SELECT * FROM user_codes.commodity_recharge_group "+ 
                  "WHERE pos_id="+posId;
       return sql;
      
   }
}
