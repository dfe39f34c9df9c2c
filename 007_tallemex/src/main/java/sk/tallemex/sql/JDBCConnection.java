package sk.tallemex.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Abstract class for supporting JDBC connections to SQL db.
 * Object of this class is so called  "db connection factory"
 * It is not database connection ans connection cannot be closed.
 * Use this class to create and close an db connection.
 *
 *
 *
 * @see java.sql.Connection
 */
public abstract class JDBCConnection {
	/**
	 * The URL
	 *
	 */
    protected String url;
	/**
	 * The user name
	 *
	 */
    protected String user;
	/**
	 * The user password
	 *
	 */
    protected String password;
	/**
	 * The connection
	 *
	 */
	protected Connection connection;
	/**
	 * Initializes the connection (to closed DB)
	 *
	 * @throw SQLException If any SQL error occurs
	 * @throw ClassNotFoundException When cannot find java.sql driver
	 *
	 */
	public void init() throws SQLException,ClassNotFoundException{
            // Loading the driver class by name lets DriverManager find it; fails with
            // ClassNotFoundException if it is absent.
            Class.forName(getDriver());

            // url, user and password must already be set, through initConnection or a subclass
            // clone().
            connection = DriverManager.getConnection(url, user, password);            
            // With autocommit off, nothing is stored until transactionCommit is called; callers
            // own every commit and rollback.
            connection.setAutoCommit(false);
	}
	/**
	 * The same as init() with URL, username and password
	 *
	 * @param url The URL
	 * @param user The user name
	 * @param password the password
	 * @throw SQLException If any SQL error occurs
	 * @throw ClassNotFoundException When cannot find java.sql driver
	 *
	 * @see JDBCConnection#init
	 */
	public void initConnection(String url, String user, String password) throws SQLException,ClassNotFoundException{
		this.url = url;
		this.user = user;
		this.password = password;
		init();
	}
	/**
	 * Return if db connection is closed.
	 *
	 * @return true if is closed. Otherwise return false.
	 * @throw SQLException If any SQL error occurs
	 *
	 */
	public boolean isClosed() throws SQLException {
		// Throws instead of returning true when init() never ran or close() already ran.
		if (connection == null) // no connection
			throw new SQLException("No connection");

		return connection.isClosed();
	}
	/**
	 * Creates statement (classical, not prepared statement
	 *
	 * @return the Statement created
	 * @throw SQLException If any SQL error occurs
	 *
	 * @see java.sql.Statement  Statement
	 */
	public Statement createStatement() throws SQLException {
		if (connection == null) // no connection
			throw new SQLException("No connection");
		return connection.createStatement();
	}
	/**
	 * Creates prepared statement
	 *
	 * @param sql the SQL with ? for the parameters
	 * @return the PreparedStatement created
	 * @throw SQLException If any SQL error occurs
	 *
	 * @see java.sql.PreparedStatement  PreparedStatement
	 */
	public PreparedStatement createPreparedStatement(String sql) throws SQLException {
		if (connection == null) // no connection
			throw new SQLException("No connection");
		return connection.prepareStatement(sql);
	}
	/**
	 * The same as createPreparedStatement(sql)
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return createPreparedStatement(sql);
	}
	/**
	 * Close the connection to db
	 *
	 * @throw SQLException If any SQL error occurs or if is connection closed
	 *
	 * @see java.sql.Connection Connection
	 */
	public void close() throws SQLException{
		// The field is cleared before closing, so even if c.close() throws, this object no longer
		// holds the connection. A second close() throws "No connection".
		Connection c = connection;
		connection = null;
		if (c == null) // no connection
			throw new SQLException("No connection");
		c.close();
	}
	/**
	 * returns the DB URL
	 *
	 * @return the DB URL
	 */
	public String getUrl(){
		return url;
	}
	/**
	 * returns the user name
	 *
	 * @return the user name used for openning the connection
	 */
	public String getUser(){
		return user;
	}
	/**
	 * returns the user password
	 *
	 * @return the user password
	 */
	public String getPassword(){
		return password;
	}
	/**
	 * returns the name of managed driver
	 *
	 * @return the name of managed driver
	 */
	public abstract String getDriver();
        /**
         * Implementations copy url, user and password but not the open connection.
         */
        @Override
	public abstract JDBCConnection clone();
        /**
         * Each database picks its own way to end transactions: SQL COMMIT/ROLLBACK, or the
         * Connection methods.
         */
        public abstract void transactionBegin(Statement stmt) throws SQLException;
        public abstract void transactionCommit(Statement stmt) throws SQLException;
        public abstract void transactionRollback(Statement stmt) throws SQLException;

        /**
         * May be null before init() or after close().
         */
        public Connection getConnection(){
            return connection;
        }

        /**
         * Row limit text for a query; isLimitExpressionAtEnd tells whether it follows the whole
         * query or comes right after SELECT.
         */
        public abstract String getLimitExpression(int limit);
        public abstract boolean isLimitExpressionAtEnd();

        /*
         * Shutdown DB if possible.
         */
        public abstract boolean shutdownDB();
}
