/*
 * Connects to an embedded Derby database by turning a database name into a "jdbc:derby:" URL,
 * ignoring host and port. createDatabase uses a separate instance with create=true and closes it.
 * loadDatabaseSchema needs a prior successful initConnection. It runs install/install.sql one
 * statement at a time and writes booleans as '1'/'0' in char columns, which matches
 * getBooleanValue and getDataType.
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

import sk.tallemex.sql.JDBCDerbyEmbeddedSQLConnection;

public class JDBCDerbyEmbedded extends JDBCDatabase
{
	static Logger logger = Logger.getLogger(JDBCDerbyEmbedded.class.toString());

	@Override
	public boolean initConnection(String servername, int port, String database, String user, String password) 
	{
		return initConnection("jdbc:derby:"+database, user, password);
	}
	
	@Override
	public boolean initConnection(String ip, String port, String database, String userName, String password)
	{
		return initConnection("jdbc:derby:"+database, userName, password);
	}

	@Override
	public boolean initConnection(String url, String user, String password)
	{
		// Each call replaces the connection field, even when opening it then fails.
		connection = new JDBCDerbyEmbeddedSQLConnection();
		
		try 
		{
			connection.initConnection(url,user,password);
			return true;
		} 
		catch (Exception e) 
		{
			// On failure only the log records the cause, and the caller gets false.
			logger.log(Level.SEVERE, "", e);
		}
		return false;
	}

	@Override
	public void createDatabase(String ip, int port, String userName, String password, String databaseName)
	{
		JDBCDerbyEmbedded db = new JDBCDerbyEmbedded();
		// For databaseName "pos" the URL is "jdbc:derby:pos;create=true".
		db.initConnection("jdbc:derby:"+databaseName+";create=true", userName, password);
		if(db.isConnected())
		{
			try {
				db.getConnection().close();
			} 
			catch (SQLException e) 
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	@Override
	public void loadDatabaseSchema() throws SQLException, IOException
	{
		// Uses the field set by initConnection, so calling this before a connection exists has no
		// connection to use.
		Statement stmt = connection.createStatement();
		BufferedReader br = null;
		try
		{
			FileInputStream fis = new FileInputStream("install"+File.separator+"install.sql");
			InputStreamReader isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String line = null;
			
			StringBuilder command = new StringBuilder();
	    	
	    	// A statement ends at a line ending in ";". Earlier lines are joined with a space, and
	    	// text after the last semicolon never runs.
	    	while((line = br.readLine()) != null)
	    	{
	    		line = line.trim();
	    		// Only whole lines starting with "--" after trimming are skipped.
	    		if(line.startsWith("--"))
	    			continue;

	    		// ak koniec prikazu
	    		if(line.endsWith(";"))
	    		{
	    			// For "CREATE TABLE t (" then "a BOOLEAN);" the command becomes "CREATE TABLE
	    			// t ( a BOOLEAN", which then runs as "... a CHAR".
	    			command.append(line.substring(0, line.length()-1));
	    			if(command.toString().trim().startsWith("COMMENT "))
					{
						System.out.println("#"+command.toString());
					}
	    			else
	    			if(command.toString().trim().startsWith("SET "))
					{
						System.out.println("#"+command.toString());
					}
					else
					{
						System.out.println(command.toString());
	    				String cmd = command.toString();
	    				// These are plain case-sensitive text replacements over the whole command,
	    				// so lowercase true or boolean stay as written.
	    				cmd = cmd.replace("TRUE", "'1'");
	    				cmd = cmd.replace("FALSE", "'0'");
	    				cmd = cmd.replace("BOOLEAN", "CHAR");
	    				stmt.execute(cmd);
					}
	    			command = new StringBuilder();
	    		}   
	    		else
	    		{
	    			command.append(line);
	    			command.append(" ");
	    		}
	    	}
	    	
		}
		catch (IOException e) 
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			// The statement is closed before the rethrow, and finally still closes the reader.
			stmt.close();
			throw e;
		} 
		catch (SQLException e) 
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
			stmt.close();
			throw e;
		}
		finally
		{
			if(br != null)
				br.close();
		}
    	stmt.close();
	}

	@Override
	public String getBooleanValue(boolean booleanValue)
	{
		if(booleanValue)
			return "'1'";
		return "'0'";
	}

	@Override
	public String getDataType(@SuppressWarnings("rawtypes") Class<Boolean> className)
	{
		// Only Boolean maps to a type here. Any other class gives null.
		if(className.equals(Boolean.class))
			return "char";
		return null;
	}

	@Override
	public String function(int functionType, String value) 
	{
		// Only FUNCTION_HOUR has a Derby form. Any other type gives null.
		switch (functionType) 
		{
			case FUNCTION_HOUR: return "hour("+value+")";
			default: return null;
		}
	}
}
