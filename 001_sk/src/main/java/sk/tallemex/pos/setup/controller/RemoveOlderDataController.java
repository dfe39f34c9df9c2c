/*
 * Deletes the records older than the date chosen in the dialog, in one transaction on a worker
 * thread. runRemoveOlderData resets the stop flag and starts run, and stopRemoveOlderData sets the
 * volatile flag that run checks between steps. run asks for confirmation, then takes the newest
 * bill before the date and the newest item of the bills up to it, and uses their ids and the
 * bill's journal id as upper bounds for a fixed list of deletes. It commits at the end, while a
 * stop or any exception rolls back everything done so far.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.setup.view.RemoveOlderDataDetail;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.DateUtils;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

/**
 * RemoveOlderDataController controller
 * 
 */
public class RemoveOlderDataController extends Controller implements Runnable
{
    static Logger logger = Logger.getLogger(RemoveOlderDataController.class.toString());
    private Thread removeOlderDataThread = null;
    /**
     * Volatile, so a value set by stopRemoveOlderData on another thread is seen by run.
     */
    private volatile boolean stop = false;
    
    /**
     * Constructs RemoveOlderDataController object.
     * 
     * @param parent a parent frame
     */
	public RemoveOlderDataController(JFrame parent)
	{
		super();
		this.dialog = new RemoveOlderDataDetail(parent, true, this);
	}
	
	/**
	 * Starts setup dialog specific for an invoked object.
	 */
	public boolean runDialog()
	{
		WindowUtils.centerWindow(this.dialog);
		dialog.setVisible(true);

		// Returns true however the dialog was closed.
		return true;
	}
    
    /**
     * Starts process RemoveOlderData.
     * 
     */
    public void runRemoveOlderData()
    {
    	// Cleared first so that a stop from an earlier run does not end this one.
    	stop = false;
    	removeOlderDataThread = new Thread(this);
    	removeOlderDataThread.start();
    }
    
    /**
     * Stops process RemoveOlderData.
     * 
     */
    public void stopRemoveOlderData()
    {
        // The stop takes effect only at the checks in run: after the bill lookup, after the item
        // lookup and after each delete statement. A delete that is already running finishes first.
        stop = true;
    }
    
    /**
	 * Returns dialog casted to specific type.
	 * 
	 * @return dialog
	 */
	public RemoveOlderDataDetail getDialog()
	{
		return (RemoveOlderDataDetail)dialog;
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
    public void run()
	{
    	SimpleDateFormat sdf1= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Statement stmt = null;
		
		// Its toString gives the yyyy-mm-dd form, and that text is placed directly in the SQL
		// literals below.
		java.sql.Date date = new java.sql.Date(getDialog().getDate().getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		// The question is asked on the worker thread; answering No returns before the database is
		// touched and without calling removeOlderDataFinished.
		if (MsgUtils.showYesNoDialog(Localization.getString("service.remove_paragon_older_then") + " " + sdf.format(date) + "?", dialog) == JOptionPane.NO_OPTION)
			return;
		
		try
		{
			// In the dd.MM.yyyy text, the characters from index 6 on are the year and indexes 3 to
			// 4 are the month, so a month such as 03 parses to 3.
			int year = Integer.parseInt(sdf.format(date).substring(6));
			int month = Integer.parseInt(sdf.format(date).substring(3, 5));
			
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// Everything up to transactionCommit is one transaction, so any rollback below undoes
			// every delete made so far.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			long time = System.currentTimeMillis();
			// Sorted by id descending, the first row holds the highest id among bills before the
			// date, and every bill with an id up to it is then deleted, whatever its date.
			String sql = "select id,elj_id from record.bill where bill_date<'" + date + "' order by id desc";
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		    // When no bill is older than the date nothing is deleted; the time is still reported
		    // and the empty transaction is committed.
		    if (rs.next())
		    {
		    	Long billId = rs.getLong("id");
				Long eljId = rs.getLong("elj_id");
				rs.close();
		    	
				if (stop)
				{
					getDialog().addText("*** " + Localization.getString("dialog.setup.remove_older_data.user_break") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
					getDialog().removeOlderDataFinished();
					removeOlderDataThread = null;
					return;
				}
				
				// The highest item id of those bills bounds the deletes keyed by bill_item_id; if
				// there are no items, no deletes run.
				sql = "select id from record.bill_item where bill_id<=" + billId + " order by id desc";
				rs = new ResultSet(stmt.executeQuery(sql));
			    if (rs.next())
			    {
			    	Long itemId = rs.getLong("id");
			    	rs.close();
					
					if (stop)
					{
						getDialog().addText("*** " + Localization.getString("dialog.setup.remove_older_data.user_break") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
						ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
						stmt.close();
						getDialog().removeOlderDataFinished();
						removeOlderDataThread = null;
						return;
					}
					
					// The same moment as a Timestamp, compared against closures.creation_time.
					Timestamp t = new Timestamp(date.getTime());
					// The monthly closures are removed in two statements: for month 3 of year Y,
					// all closures of years before Y, then months 1 and 2 of Y. The warehouse
					// booking and reservation tables and action_pack_item are emptied completely.
					// EAN codes and commodity amounts go only where their commodity_code no longer
					// exists in user_codes.commodity.
					String[] queries = { 
										"delete from record.bill_additional_info where bill_id<=" + billId,
										"delete from record.bill_address where bill_id<=" + billId,
										"delete from record.bill_payment where bill_id<=" + billId,
										"delete from record.bill_item_media where bill_item_id<=" + itemId,
										"delete from record.bill_item_other_info where bill_item_id<=" + itemId,
										"delete from record.bill_item where bill_id<=" + billId,
										"delete from record.bill where id<=" + billId,
										"delete from record.pos_daily_closure where date<'" + date + "'",
										"delete from record.closures where creation_time<'" + t + "'",
										"delete from record.pos_monthly_closure where closure_year<" + year,
										"delete from record.pos_monthly_closure where closure_year=" + year + " and closure_month<" + month,
										"delete from record.electronical_journal_item where journal_id<=" + eljId,
										"delete from record.electronical_journal where id<=" + eljId,
										"delete from warehouse.booking_item",
										"delete from warehouse.booking",
										"delete from warehouse.reservation_item",
										"delete from warehouse.reservation",
										"delete from user_codes.action_pack_item",
										"delete from user_codes.ean_code where commodity_code not in (select commodity_code from user_codes.commodity)",
										"delete from warehouse.commodity_amount where commodity_code not in (select commodity_code from user_codes.commodity)"
									  };
					
					// The statements run in array order, and after each one a stop request rolls
					// back all of them.
					for(int i=0;i<queries.length;i++)
					{
						// Each statement is also printed to standard output before it runs.
						System.out.println(queries[i]);
						stmt.execute(queries[i]);
						
						if (stop)
						{
							getDialog().addText("*** " + Localization.getString("dialog.setup.remove_older_data.user_break") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
							ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
							stmt.close();
							getDialog().removeOlderDataFinished();
							removeOlderDataThread = null;
							return;
						}					
					}
					
					if (stop)
					{
						getDialog().addText("*** " + Localization.getString("dialog.setup.remove_older_data.user_break") + " [" + sdf1.format(new java.sql.Date(System.currentTimeMillis())) + "] ***\n");
						ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
						stmt.close();
						getDialog().removeOlderDataFinished();
						removeOlderDataThread = null;
						return;
					}
			    }
		    }
		    
		    // The time covers everything from the first lookup to here.
		    time = System.currentTimeMillis() - time;
		    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss.SSS");
		    getDialog().addText(" ... " + Localization.getString("dialog.setup.db_maintenance.done") + " [" + sdf2.format(DateUtils.getDateInTimeZone(time, "GTM")) + "]\n");
		    
		    // Reached only without a stop or an error, so only a completed pass is committed.
		    ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		    stmt.close();
		}
		catch (SQLException e)
		{
			// A failed rollback or close is logged as well, and the original message is still
			// shown in the dialog.
			logger.log(Level.SEVERE, "", e); 

			if (stmt != null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				}
				catch (SQLException sqle)
				{
					logger.log(Level.SEVERE, "", sqle);
				}
			}
			
			getDialog().addText("Error: " + e.getMessage() + "\n");
		}
		catch (Exception e)
		{
			// Any other exception, such as a NumberFormatException from parsing the year or month,
			// gets the same rollback and message.
			logger.log(Level.SEVERE, "", e); 

			if (stmt != null)
			{
				try
				{
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				}
				catch (SQLException sqle)
				{
					logger.log(Level.SEVERE, "", sqle);
				}
			}
			
			getDialog().addText("Error: " + e.getMessage() + "\n");
		}	    
		
		// Reached after a commit or a caught error, while the stop paths call this themselves and
		// return early.
		getDialog().removeOlderDataFinished();
		removeOlderDataThread = null;
	}
}
