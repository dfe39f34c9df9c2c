/*
 * Opens an embedded Derby database like the base factory, but passes user and password as
 * connection properties, again with auto-commit off. Commit and rollback go through the
 * statement's own Connection instead of SQL text, and no limit text is produced. shutdownDB asks
 * the driver to shut down the whole embedded Derby system and prints the outcome to standard
 * output.
 */
package sk.tallemex.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Implements JDBCConnection for embedded version of Derby SQL databases
 */
public class JDBCDerbyEmbeddedSQLConnection extends JDBCConnection {
	public String getDriver() {
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

    @Override
	public void init() throws SQLException,ClassNotFoundException{
            Class.forName(getDriver());

            // Properties rejects null values with NullPointerException, so user and password must
            // be set, for example through initConnection, before init runs.
            Properties p = new Properties();
            p.put("user", user);
            p.put("password", password);
            
            connection = DriverManager.getConnection(url, p);
            connection.setAutoCommit(false);
	}

        @Override
    public JDBCConnection clone() {
        JDBCDerbyEmbeddedSQLConnection conn = new JDBCDerbyEmbeddedSQLConnection();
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
        // Uses the Connection that created the statement, so the commit applies to the transaction
        // the statement ran in.
        stmt.getConnection().commit();
    }

    @Override
    public void transactionRollback(Statement stmt) throws SQLException {
        stmt.getConnection().rollback();
    }

    @Override
    public String getLimitExpression(int limit) {
        // An empty string means no row-limit text is added for Derby.
        return "";
    }

    @Override
    public boolean isLimitExpressionAtEnd() {
        return false;
    }

    @Override
    public boolean shutdownDB() {

        try {
            System.out.print("\nTrying shutdown DERBY database ... ");
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException se)  {
            // any SQLException here is taken as a successful shutdown
            System.out.println(" succesfully ");
            return true;
        }
        System.out.println(" failed ");

        return false;
    }


}
