/*
 * Compresses every table of the JDBC database in place on a worker thread and writes progress into
 * the maintenance dialog. runDialog only centres and shows the dialog, which gets this controller
 * and can call runDbMaintenance to start run on a new thread and stopDbMaintenance to ask it to
 * stop. run lists the tables from the connection metadata and calls
 * SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE for each, printing each name and its elapsed time. After
 * success, a user break or an SQLException it calls dbMaintenanceFinished on the dialog.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.pos.setup.view.DbMaintenanceDetail;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.DateUtils;
import sk.tallemex.utils.WindowUtils;

/**
 * DbMaintenanceController controller
 * 
 */
public class DbMaintenanceController extends Controller implements Runnable
{
    static Logger logger = Logger.getLogger(DbMaintenanceController.class.toString());
    private Thread dbMaintenanceThread = null;
    /**
     * Volatile, so a value set by stopDbMaintenance on another thread is seen by the loop in run.
     */
    private volatile boolean stop = false;
    
    /**
     * Constructs DbMaintenanceController object.
     * 
     * @param parent a parent frame
     */
	public DbMaintenanceController(JFrame parent)
	{
		super();
		this.dialog = new DbMaintenanceDetail(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		WindowUtils.centerWindow(this.dialog);
		dialog.setVisible(true);

		// Returns true however the dialog was closed; nothing is submitted or canceled here.
		return true;
	}
    
    /**
     * Starts process DbMaintenance.
     * 
     */
    public void runDbMaintenance()
    {
    	// Cleared first so that a stop left over from an earlier run does not end the new run at
    	// the first table.
    	stop = false;
    	dbMaintenanceThread = new Thread(this);
    	dbMaintenanceThread.start();
    }
    
    /**
     * Stops process DbMaintenance.
     * 
     */
    public void stopDbMaintenance()
    {
        // Only sets a request: the table being compressed is finished, and the loop stops before
        // the next one.
        stop = true;
    }
    
    /**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public DbMaintenanceDetail getDialog()
	{
		return (DbMaintenanceDetail)dialog;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
    public void run()
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		
		try
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// With auto-commit on, each compress call commits by itself; both the normal end and
			// the error path set it back to false.
			ERPSingleton.getJdbcDatabase().getConnection().getConnection().setAutoCommit(true);
			
			DatabaseMetaData dbmd = ERPSingleton.getJdbcDatabase().getConnection().getConnection().getMetaData();
		    // The "%" name pattern with null catalog and schema matches every schema, and the type
		    // filter TABLE keeps only ordinary tables.
		    rs = dbmd.getTables(null, null, "%", new String[]{"TABLE"});
		    
		    while (rs.next())
		    {
		    	if (stop)
		    	{
					getDialog().addText("*** " + Localization.getString("dialog.setup.db_maintenance.user_break") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
		    		break;
		    	}
		    	
		    	long time = System.currentTimeMillis();
		    	getDialog().addText(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
		        // Schema and table name come from the current metadata row; the three short
		        // arguments set to 1 are the procedure's purge, defragment and truncate flags.
		        CallableStatement cs = ERPSingleton.getJdbcDatabase().getConnection().getConnection().prepareCall("CALL SYSCS_UTIL.SYSCS_INPLACE_COMPRESS_TABLE(?, ?, ?, ?, ?)");
		        cs.setString(1, rs.getString("TABLE_SCHEM"));
		        cs.setString(2, rs.getString("TABLE_NAME"));  
		        cs.setShort(3, (short) 1);
		        cs.setShort(4, (short) 1);
		        cs.setShort(5, (short) 1);
		        try
		        {
		        	// The finally block closes the call even when execute throws; the SQLException
		        	// then goes on to the outer catch.
		        	cs.execute(); //zavola proceduru
		        }
		        finally
		        {
		        	cs.close();
		        }
		        // time now holds this table's elapsed milliseconds, which are turned into a date
		        // through DateUtils and printed with the HH:mm:ss.SSS pattern.
		        time = System.currentTimeMillis() - time;
		        getDialog().addText(" ... " + Localization.getString("dialog.setup.db_maintenance.done") + " [" + sdf.format(DateUtils.getDateInTimeZone(time, "GTM")) + "]\n");
		    }
		    rs.close();
		    
		    // The success line is written only when no stop was requested, because a break has
		    // already written its own line.
		    if (!stop)
		    	getDialog().addText("*** " + Localization.getString("dialog.setup.db_maintenance.finished_succesfully") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
		    
		    ERPSingleton.getJdbcDatabase().getConnection().getConnection().setAutoCommit(false);
		    stmt.close();
		    
		}
		catch (SQLException e)
		{
			// Errors while closing are ignored so that the message still reaches the dialog.
			logger.log(Level.SEVERE, "", e); 

			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException sqle) {}
			}

			// Auto-commit is reset only when stmt exists, that is when a connection was reached.
			if (stmt != null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().getConnection().setAutoCommit(false);
					stmt.close();
				}
				catch (SQLException sqle) {}
			}
			
			getDialog().addText("Error: " + e.getMessage() + "\n");
		}	    
		
		// The thread field is cleared at the end, so a later runDbMaintenance starts a new thread.
		getDialog().dbMaintenanceFinished();
		dbMaintenanceThread = null;
	}
}
