/*
 * Connects to PostgreSQL over JDBC and sets up its databases, as the PostgreSQL-specific
 * JDBCDatabase. The host/port overloads build a jdbc:postgresql URL and pass it to the URL
 * overload, which stores a new JDBCPostgreSQLConnection in the inherited connection field.
 * createDatabase uses its own separate instance, while loadDatabaseSchema runs install/install.sql
 * on the inherited connection, so initConnection must have succeeded first. function turns a
 * numeric function type into SQL text.
 */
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

import sk.tallemex.sql.JDBCPostgreSQLConnection;

public class JDBCPostgreSQL extends JDBCDatabase {

    static Logger                   logger  = Logger.getLogger(JDBCPostgreSQL.class.toString());

    @Override
    public boolean initConnection(String host, int port, String database, String user, String password) {
        return initConnection(new StringBuilder("jdbc:postgresql://").append(host).append(":").append(port).append("/").append(database).toString(), user, password);
    }

    @Override
    public boolean initConnection(String host, String port, String database, String user, String password) {
        return initConnection(new StringBuilder("jdbc:postgresql://").append(host).append(":").append(port).append("/").append(database).toString(), user, password);
    }

    @Override
    public boolean initConnection(String url, String user, String password) {
        // The field is replaced before connecting, so it keeps the new instance even when
        // connecting fails; the exception is logged and only false reaches the caller.
        connection = new JDBCPostgreSQLConnection();
        try {
            connection.initConnection(url, user, password);
            return true;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "", e);
            return false;
        }
    }

    @Override
    public void createDatabase(String ipAddress, int ipPort, String userName, String password, String databaseName) {
        Statement stmt = null;
        // A second instance leaves this object's connection untouched; CREATE DATABASE needs a
        // connection to an existing database, here postgres. If that connection fails, nothing is
        // done and nothing is reported.
        JDBCPostgreSQL db = new JDBCPostgreSQL();
        db.initConnection(ipAddress, ipPort, "postgres", userName, password); // pripoj sa k databaze postgres
        if(db.isConnected()) {
            try {
                db.getConnection().getConnection().setAutoCommit(true); // CREATE DATABASE nemoze bezat v transakcii
                stmt  = db.getConnection().createStatement();
                String sql = new StringBuilder("CREATE DATABASE ").append(databaseName).toString();
                stmt.execute(sql);
                stmt.close();
                db.getConnection().close();
            }
            catch(SQLException e) {
                // The error is logged and swallowed, so the caller cannot tell whether the
                // database was created.
                logger.log(Level.SEVERE, e.getMessage(), e);
                if (stmt != null)
                    try { stmt.close(); } catch (SQLException e1) { }
                try { db.getConnection().close(); } catch (Exception e1) { }
            }
        }
    }

    @Override
    public void loadDatabaseSchema() throws SQLException, IOException {
        Statement stmt = connection.createStatement();
        BufferedReader br = null;

        try {
            // The path is relative to the working directory, e.g. install/install.sql on Unix.
            FileInputStream fis = new FileInputStream(new StringBuilder("install").append(File.separator).append("install.sql").toString());
            InputStreamReader isr = new InputStreamReader(fis); 
            br = new BufferedReader(isr);

            String line = null;
            StringBuilder command = new StringBuilder();
            // Lines are trimmed and those starting with -- are skipped. Other lines are joined
            // with spaces until one ends in ";", whose ";" is dropped. For example, "CREATE TABLE
            // t (" then "id int);" gives "CREATE TABLE t ( id int)". Text after the last ";" is
            // never executed.
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("--"))
                    continue;
                if (line.endsWith(";")) {
                    command.append(line.substring(0,line.length()-1));
                    // COMMENT and SET commands are only printed with a "#" prefix and are not sent
                    // to the database.
                    if (command.toString().trim().startsWith("COMMENT ")) {
                        System.out.println(new StringBuilder("#").append(command.toString()).toString());
                    }
                    else if (command.toString().trim().startsWith("SET ")) {
                        System.out.println(new StringBuilder("#").append(command.toString()).toString());
                    }
                    else {
                        System.out.println(command.toString());
                        stmt.execute(command.toString());
                    }
                    // Starts an empty buffer for the next command.
                    command = new StringBuilder();
                }
                else {
                    command.append(line);
                    command.append(" ");
                }
            }
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // The statement is closed before rethrowing, and the finally block closes the reader
            // either way.
            stmt.close();
            throw e;
        }
        catch (SQLException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            stmt.close();
            throw e;
        }
        finally {
            if (br != null)
                try { br.close(); } catch (IOException e1) { }
        }

        stmt.close();
    }

    @Override
    public String function(int functionType, String value) {
        // Type 0 wraps value in date_part, e.g. "created" gives "date_part('hour',created)". Any
        // other type returns null.
        switch(functionType) {
            case 0 :    // hour from time
                        return new StringBuilder("date_part('hour',").append(value).append(")").toString();
            default:
                        // not implemented
                        break;
        }
        return null;
    }
}
