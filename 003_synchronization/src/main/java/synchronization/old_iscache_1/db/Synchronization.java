/*
 * Records a synchronization by inserting the company ico and the POS id, both bound as strings,
 * into the local synchronization table through the ERPSingleton connection. Any exception is
 * logged at SEVERE and not passed on.
 */
package synchronization.old_iscache_1.db;

import general.ERPSingleton;

import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Synchronization {

	static Logger logger=Logger.getLogger(Synchronization.class.toString());

	public final static String TYPE_USER_PASSWORD="PSW";
	
	public static void save(String ico,int pos_id) {

		try {
			String sql="INSERT INTO synchronization.synchronization (ico,pos_id) VALUES (?,?)";
			
			try (PreparedStatement stmt=ERPSingleton.getJdbcDatabase().getConnection().prepareStatement(sql)) {
				stmt.setString(1, String.valueOf(ico));
				stmt.setString(2, String.valueOf(pos_id));
				
				stmt.execute();
			}
			
		} catch(Exception e) {
			logger.log(Level.SEVERE,"",e);
		}
	}	
}
