/*
 * Adapts the abstract connection factory to a Cache database: it names the driver class, copies
 * credentials into a fresh instance on clone, commits or rolls back by running SQL commands on the
 * given statement, and builds a TOP clause that isLimitExpressionAtEnd reports as not placed at
 * the end.
 */
package sk.tallemex.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implements JDBCConnection for selberix Cache databases
 */
public class JDBCCacheConnection extends JDBCConnection {
	public String getDriver() {
		return "com.selberix.jdbc.CacheDriver";
	}
        @Override
        public JDBCConnection clone(){
            // The clone carries url, user and password but not the open connection, so init must
            // be called on it before use.
            JDBCCacheConnection conn = new JDBCCacheConnection();
            conn.user = this.user;
            conn.password = this.password;
            conn.url = this.url;
            return conn;
        }

        @Override
        public void transactionBegin(Statement stmt) throws SQLException {
        }

        @Override
        public void transactionCommit(Statement stmt) throws SQLException {
            stmt.execute("COMMIT");
        }

        @Override
        public void transactionRollback(Statement stmt) throws SQLException {
            stmt.execute("ROLLBACK");
        }

        @Override
        public String getLimitExpression(int limit) {
            return new StringBuilder("TOP ").append(limit).toString();
        }

        @Override
        public boolean isLimitExpressionAtEnd() {
            return false;
        }

    @Override
    public boolean shutdownDB() {
        return true;
    }

}
