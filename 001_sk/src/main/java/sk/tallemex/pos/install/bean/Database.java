/*
 * Holds the local database connection settings as a JavaBean. The install dialog binds its fields
 * to these properties by name, so getter and setter names must stay in step with paths such as
 * database.host.
 */
package sk.tallemex.pos.install.bean;

/**
 * Connection settings of the local database as entered on the database page of the install
 * dialog.
 */
public class Database {

    private String database;

    private String host;

    private String login;

    private String password;

    /**
     * The only primitive setting: it starts at zero while the others start null.
     */
    private int port;

    /**
     * A public no-argument constructor keeps the class usable as a bean by the binding code.
     */
    public Database() {
        super();
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
