/*
 * Inserts a synchronization record for a company ICO and POS id into
 * synchronization.synchronization through the connection held by ERPSingleton.
 */
package synchronization.old_iscache.db;

import general.ERPSingleton;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Synchronization
{
	static Logger logger = Logger.getLogger(Synchronization.class.toString());
	public static final String TYPE_USER_PASSWORD = "PSW";

	/**
	 * Stores a synchronization record for the company and POS
	 * 
	 * @param ico
	 * @param posId
	 */
	public static void save(String ico, int posId)
	{
		// Both statements are closed by try-with-resources; any exception is logged at SEVERE and
		// swallowed, so callers get no signal of failure.
		try (Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement())
		{
			String sql = "INSERT INTO synchronization.synchronization (ico,pos_id) VALUES (?," + "'" + posId + "')";
			try (PreparedStatement ps = stmt.getConnection().prepareStatement(sql))
			{
				ps.setString(1, ico);
				ps.execute();
			}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "", e);
		}

	}

}
