/*
 * Builds command lines for the PostgreSQL client tools createdb, dropdb, pg_dump and pg_restore
 * from a host, port, user name and database name. The methods share no state, and only createDB
 * and restoreDB return their string.
 */
package sk.tallemex.pos.data.db.utils;

public class PostgreSQL {

    /**
     * Example: createDB("localhost", 5432, "pos", "shop") gives "createdb -h localhost -p 5432 -U
     * pos -W shop"; -W makes the tool ask for a password.
     */
    public static String createDB(String host, int port, String username, String dbName) {
        return new StringBuilder("createdb -h ")
        	.append(host)
        	.append(" -p ")
        	.append(port)
        	.append(" -U ").
        	append(username).
        	append(" -W ").
        	append(dbName)
        	.toString();
    }
    
    // Only builds the command string; nothing is executed or returned.
    public static void dropDB(String host, int port, String username, String dbName) {
    	new StringBuilder("dropdb -h ")
    		.append(host).
    		append(" -p ").
    		append(port)
    		.append(" -U ")
    		.append(username)
    		.append(" ").append(dbName)
    		.toString();
    	
    }
    
    // Only builds the command string; nothing is executed or returned.
    public static void backupDB(String host, int port, String username, String dbName, String fileName) {
    	// -F c selects pg_dump's custom archive format, -b includes large objects and -v prints
    	// progress; only the file name is quoted.
    	new StringBuilder("pg_dump.exe -i -h ")
    		.append(host)
    		.append(" -p ")
    		.append(port)
    		.append(" -U ")
    		.append(username)
    		.append(" -F c -b -v -f \"")
    		.append(fileName)
    		.append("\" ")
    		.append(dbName).toString();
    }
    
    public static String restoreDB(String host, int port, String username, String dbName, String fileName) {
        // -d names the target database and -O skips restoring object ownership; quoting the file
        // name keeps a path with spaces as one argument.
        return new StringBuilder("pg_restore.exe -i -h ")
        	.append(host)
        	.append(" -p ")
        	.append(port)
        	.append(" -U ")
        	.append(username)
        	.append(" -W -d ")
        	.append(dbName)
        	.append(" -O -v \"")
        	.append(fileName)
        	.append("\"")
        	.toString();
    }
}
