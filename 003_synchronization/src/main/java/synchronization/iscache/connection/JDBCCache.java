package synchronization.iscache.connection;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.sql.JDBCCacheConnection;
import sk.tallemex.sql.JDBCConnection;

/**
 * The remote Cache database of the iscache synchronizer. It builds the jdbc:Cache URL from the
 * remote_* settings and keeps the JDBCCacheConnection.
 */
public class JDBCCache {

	static Logger logger = Logger.getLogger(JDBCCache.class.toString());

	private JDBCConnection connection = null;

	/**
	 * Failures are logged and reported as false, never thrown.
	 */
	public boolean initConnection(String host, String port, String database, String user, String password) {
		connection = new JDBCCacheConnection();
		try {
			connection.initConnection(new StringBuilder("jdbc:Cache://").append(host).append(":").append(port).append("/").append(database).toString(), user, password);
			return true;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			return false;
		}
	}

	public boolean isConnected() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	public JDBCConnection getConnection() {
		return connection;
	}
}
