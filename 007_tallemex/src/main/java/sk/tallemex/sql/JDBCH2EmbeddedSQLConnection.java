/*
 * Opens an embedded H2 database through JDBC with manual commits. init loads the driver class,
 * then connects using the inherited url, user and password with auto-commit off, so changes
 * persist only through transactionCommit or are dropped by transactionRollback. clone copies just
 * those three settings, so the copy needs its own init before use.
 */
package sk.tallemex.sql;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class JDBCH2EmbeddedSQLConnection extends JDBCConnection
{

    @Override
    public String getDriver()
    {
        return "org.h2.Driver";
    }

    @Override
    public void init() throws SQLException, ClassNotFoundException
    {
        Class.forName(getDriver());

        Properties p = new Properties();
        p.put("user", user);
        p.put("password", password);

        connection = DriverManager.getConnection(url, p);
        connection.setAutoCommit(false);
    }

    @Override
    public JDBCConnection clone()
    {
        JDBCH2EmbeddedSQLConnection connection = new JDBCH2EmbeddedSQLConnection();
        connection.user = this.user;
        connection.password = this.password;
        connection.url = this.url;
        return connection;
    }

    /**
     * Nothing is needed here because auto-commit is off, so a transaction is already open.
     */
    @Override
    public void transactionBegin(Statement stmt) throws SQLException
    {

    }

    @Override
    public void transactionCommit(Statement stmt) throws SQLException
    {
        stmt.getConnection().commit();
    }

    @Override
    public void transactionRollback(Statement stmt) throws SQLException
    {
        stmt.getConnection().rollback();
    }

    @Override
    public String getLimitExpression(int limit)
    {

        // The limit argument is ignored and no clause text is returned.
        return "";
    }

    @Override
    public boolean isLimitExpressionAtEnd()
    {

        return false;
    }

    @Override
    public boolean shutdownDB()
    {
        // Returns true when SHUTDOWN runs and false when it throws.
        try
        {
            System.out.print("\nTrying shutdown H2 database ... ");
            // SHUTDOWN closes the H2 database; the progress message and result print on one line.
            createStatement().execute("SHUTDOWN");
        }
        catch (SQLException e)
        {
            System.out.println(" failed ");
            return false;
        }

        System.out.println(" succesfully ");
        return true;
    }

}
