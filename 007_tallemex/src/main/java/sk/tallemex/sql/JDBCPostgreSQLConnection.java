/*
 * Adapts the connection factory to PostgreSQL: it names the driver, clones credentials without the
 * open connection, ends transactions by executing COMMIT or ROLLBACK on the supplied statement,
 * and builds a LIMIT clause.
 */
package sk.tallemex.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implements JDBCConnection for Postgre SQL databases
 */
public class JDBCPostgreSQLConnection extends JDBCConnection {
	public String getDriver() {
		return "org.postgresql.Driver";
	}

    @Override
    public JDBCConnection clone() {
        JDBCPostgreSQLConnection conn = new JDBCPostgreSQLConnection();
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
        // For limit 5 this gives "LIMIT 5", and isLimitExpressionAtEnd returns true for it.
        return new StringBuilder("LIMIT ").append(limit).toString();
    }

    @Override
    public boolean isLimitExpressionAtEnd() {
        return true;
    }
    @Override
    public boolean shutdownDB() {
        // Nothing is stopped here; it simply reports true.
        return true;
    }
}
