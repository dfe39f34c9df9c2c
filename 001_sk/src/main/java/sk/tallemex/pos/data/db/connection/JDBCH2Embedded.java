package sk.tallemex.pos.data.db.connection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.sql.JDBCH2EmbeddedSQLConnection;

public class JDBCH2Embedded extends JDBCDatabase {

	static Logger logger = Logger.getLogger(JDBCH2Embedded.class.toString());

	/**
	 * Vytvori cestu pre embedded databazu z nazvu databazy; host a port sa nepouzivaju.
	 *
	 * @see sk.tallemex.pos.data.db.connection.JDBCDatabase#initConnection(java.lang.String, int, java.lang.String, java.lang.String, java.lang.String)
	 *
	 */
	@Override
	public boolean initConnection(String host, int port, String database, String userName, String password) {
		// Host and port are ignored. For database "data/pos" the URL is
		// "jdbc:h2:<working directory>/data/pos;IFEXISTS=TRUE" (H2 refuses paths implicitly relative
		// to it), so H2 will not open a database that does not already exist.
		return initConnection(new StringBuilder().append("jdbc:h2:").append(new File(database).getAbsolutePath()).append(";IFEXISTS=TRUE").toString(), userName, password);
	}

	/**
	 * Vytvori cestu pre embedded databazu z nazvu databazy; host a port sa nepouzivaju.
	 *
	 * @see sk.tallemex.pos.data.db.connection.JDBCDatabase#initConnection(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean initConnection(String host, String port, String database, String userName, String password) {
		return initConnection(new StringBuilder().append("jdbc:h2:").append(new File(database).getAbsolutePath()).append(";IFEXISTS=TRUE").toString(), userName, password);
	}

	/**
	 * @param connectionString
	 * @return
	 * @see sk.tallemex.pos.data.db.connection.JDBCDatabase#initConnection(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean initConnection(String connectionString, String userName, String password) {
		// The field is replaced before the attempt, so it holds the new object even when
		// connecting fails.
		connection = new JDBCH2EmbeddedSQLConnection();
		try {
			// Any exception is logged and reported as false, never thrown.
			connection.initConnection(connectionString, userName, password);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			return false;
		}
		return true;
	}

	/**
	 * Vytvorenie embedded databazy. Adresa a port sa nepouzivaju.
	 *
	 * @see sk.tallemex.pos.data.db.connection.JDBCDatabase#createDatabase(java.lang.String,
	 * int, java.lang.String, java.lang.String, java.lang.String)
	 *
	 */
	@Override
	public void createDatabase(String ipAddress, int ipPort, String userName, String password, String databaseName) {
		// A separate instance is used so this object's own connection is left as it was. Failure
		// to connect is only visible in the log.
		JDBCH2Embedded db = new JDBCH2Embedded();
		db.initConnection(new StringBuilder().append("jdbc:h2:").append(new File(databaseName).getAbsolutePath()).toString(), userName, password);
		if (db.isConnected()) {
			try {
				db.getConnection().close();
			} catch (SQLException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Nahra SQL skript install/install.sql so strukturou databazy (tabuliek) a vykona jeho prikazy.
	 *
	 * @see sk.tallemex.pos.data.db.connection.JDBCDatabase#loadDatabaseSchema()
	 */
	@Override
	public void loadDatabaseSchema() throws SQLException, IOException {
		// The path is relative to the working directory. Text after the last ';' is never
		// executed.
		Statement stmt = connection.createStatement();
		try {
			FileInputStream fis = new FileInputStream(new StringBuilder().append("install").append(File.separator).append("install.sql").toString());
			InputStreamReader isr = new InputStreamReader(fis);
			try (BufferedReader br = new BufferedReader(isr)) {

			String line = null;
			StringBuilder command = new StringBuilder();
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// komentar - preskakujeme
				if (line.startsWith("--")) {
					continue;
				}
				// koniec prikazu vykonajme prikaz
				if (line.endsWith(";")) {
					// Lines of one command are joined with spaces and the trailing ';' is dropped.
					// "CREATE TABLE a (" plus "x BOOLEAN DEFAULT TRUE);" runs as "CREATE TABLE a (
					// x CHAR DEFAULT '1')".
					command.append(line.substring(0, line.length() - 1));
					// COMMENT a SET prikazy sa iba vypisu
					if (command.toString().trim().startsWith("COMMENT ")) {
						System.out.println(new StringBuilder().append("#").append(command.toString()).toString());
					} else if (command.toString().trim().startsWith("SET ")) {
						System.out.println(new StringBuilder().append("#").append(command.toString()).toString());
						// obycajny prikaz - vykonaj ho
					} else {
						System.out.println(command.toString());
						String cmd = command.toString();
						// nahrad TRUE za '1' a FALSE za '0'
						cmd = cmd.replace("TRUE", "'1'");
						cmd = cmd.replace("FALSE", "'0'");
						// booleany sa ukladaju ako CHAR s hodnotami '0' a '1'
						cmd = cmd.replace("BOOLEAN", "CHAR");
						stmt.execute(cmd);
					}
					command = new StringBuilder();
					// sme v tele prikazu
				} else {
					command.append(line);
					command.append(" ");
				}
			}
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			stmt.close();
			throw ex;
		} catch (SQLException ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			stmt.close();
			throw ex;
		}
		stmt.close();
	}

	@Override
	public String getBooleanValue(boolean booleanValue) {
		// Quoted '1'/'0' match the CHAR columns produced by loadDatabaseSchema.
		if (booleanValue) {
			return "'1'";
		}
		return "'0'";
	}

	@Override
	public String getDataType(Class<Boolean> className) {
		if (className.equals(Boolean.class)) {
			return "char";
		}
		return null;
	}

	@Override
	public void lockTable(Statement stmt, String sql) {
		// H2 has no LOCK TABLE statement
	}

	@Override
	public String function(int functionType, String columnParam) {
		// Only FUNCTION_HOUR is mapped, for example "created" becomes "hour(created)". Other types
		// yield null.
		switch (functionType) {
			case FUNCTION_HOUR: {
				return new StringBuilder().append("hour(").append(columnParam).append(")").toString();
			}
			default: {
				return null;
			}
		}
	}
}
