/*
 * Holds the settings for reaching a database, read and written as XML through the aliases on its
 * fields. The defaults are host localhost, port 5432, database pos, and empty user name and
 * password. clone gives a field-by-field copy; because the fields are strings and an int, changing
 * the copy through its setters leaves the original unchanged.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Connection settings of the local POS database. The embedded databases use only the name (a
 * folder in the working directory); PostgreSQL uses all of them.
 */
@XStreamAlias("Database")
public class Database implements Cloneable {

    @XStreamAlias("IpAddress")
    private String ipAddress = "localhost";

    @XStreamAlias("IpPort")
    private int ipPort = 5432;

    @XStreamAlias("DatabaseName")
    private String databaseName = "pos";

    @XStreamAlias("UserName")
    private String userName = "";

    @XStreamAlias("Password")
    private String password = "";

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getIpPort() {
        return ipPort;
    }

    public void setIpPort(int ipPort) {
        this.ipPort = ipPort;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. The checked exception is
            // turned into an error so that callers of clone need not catch it.
            throw new InternalError(e.getMessage());
        }
    }
}
