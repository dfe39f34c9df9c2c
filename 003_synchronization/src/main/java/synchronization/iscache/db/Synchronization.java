/*
 * Inserts one row of an ico and a position id into the synchronization.synchronization table over
 * the shared ERP JDBC connection, logging any failure instead of throwing it, so callers cannot
 * tell whether the row was written.
 */
package synchronization.iscache.db;

import general.ERPSingleton;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Synchronization{

    static Logger logger=Logger.getLogger(Synchronization.class.toString());
    
    public static final String TYPE_USER_PASSWORD="PSW";
    
    /**
     * Closes each statement or result set that is there, in the order given; a failure is logged
     * and the rest are still closed.
     */
    static void closeQuietly(AutoCloseable... resources){
        for(AutoCloseable resource : resources){
            if(resource!=null){
                try{
                    resource.close();
                }catch(Exception e){
                    logger.warning(e.getMessage());
                }
            }
        }
    }
    
    public static void save(String ico,int posId){
        java.sql.Statement stmt=null;
        java.sql.PreparedStatement ps=null;
        try{
            stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
            // The statement serves only to reach the shared connection, where a parameterised
            // insert is prepared; ico binds to the first placeholder and posId to the second.
            ps=stmt.getConnection().prepareStatement(
                    "INSERT INTO synchronization.synchronization (ico,pos_id) VALUES (?,?)"
            );
            ps.setString(1,ico);
            ps.setInt(2,posId);
            ps.execute();
            // On success both are closed here, and closing them again in finally has no effect
            // under JDBC.
            ps.close();
            stmt.close();
        }catch(Exception e){
            logger.log(Level.SEVERE,"",e);
        }finally{
            // Each close has its own try, so a failure closing ps still lets stmt be closed.
            try{
                if(ps!=null) ps.close();
            }catch(Exception e){
                logger.log(Level.SEVERE,"",e);
            }
            try{
                if(stmt!=null) stmt.close();
            }catch(Exception e){
                logger.log(Level.SEVERE,"",e);
            }
        }
    }
}
