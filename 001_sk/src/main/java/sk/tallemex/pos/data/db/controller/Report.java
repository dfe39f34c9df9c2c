/*
 * Reads and stores an issue number per year and document type in
 * synchronization.plu_report_by_customer_issue_number. Each operation has a wrapper that creates
 * its own statement and a Statement-taking version. The wrappers do not rethrow an SQLException;
 * after logging it they return 0 or false.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

/**
 * Class which db operations for reports
 *
 */
public class Report extends DbController {
	
	static Logger logger = Logger.getLogger(Report.class.toString());
	
	public static int getXMLDocNumber(int year, String docType)
	{
		Statement stmt = null;					
		try 
		{
			// Reads without starting a transaction. A failure returns 0, the same value as a
			// missing row, so callers cannot tell the two apart.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			int docNumber = getXMLDocNumber(stmt,year,docType);
			stmt.close();
			return docNumber;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				try{
					stmt.close();
				}
				catch(SQLException excC)
				{
					logger.log(Level.SEVERE,"",excC);
				}
			}
			
		}
		return 0;		
	}
	
    public static int getXMLDocNumber(Statement stmt,int year, String docType) throws java.sql.SQLException
	{
		// quotes are doubled so the value stays inside the SQL string literal
		String safeDocType = docType==null ? null : docType.replace("'", "''");
		String sql=new StringBuilder()
		.append("SELECT * FROM synchronization.plu_report_by_customer_issue_number")
		.append(" WHERE doc_type='").append(safeDocType).append("'").append(" AND issue_year=").append(year)
		.toString();				
		ResultSet rs =stmt.executeQuery(sql);

		int docNumber=0;
		// Only the first matching row is read, and 0 stays when none matches.
		if (rs.next())
		{
			docNumber=rs.getInt("issue_number");
		}
		rs.close();
		return docNumber;
	}
	
	public static boolean saveXMLDocNumber(int year, String docType, int docNumber)
	{
		Statement stmt = null;					
		try 
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        // On SQLException this rolls back and returns false, so true means the insert or
	        // update was committed.
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	        boolean retVal = saveXMLDocNumber(stmt,year,docType,docNumber);
	        ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return retVal;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				}
				catch (SQLException excC)
				{
					logger.log(Level.SEVERE,"",excC);
				}					
			}
			return false;
		}
		
	}
    /**
     * this method must be call in transaction
     *
     */
    public static boolean saveXMLDocNumber(Statement stmt, int year, String docType,int docNumber) throws java.sql.SQLException
	{
		// quotes are doubled so the value stays inside the SQL string literal
		String safeDocType = docType==null ? null : docType.replace("'", "''");
		String sql=new StringBuilder()
		.append("SELECT * FROM synchronization.plu_report_by_customer_issue_number")
		.append(" WHERE doc_type='").append(safeDocType).append("'").append(" AND issue_year=").append(year)
		.toString();				
		ResultSet rs =stmt.executeQuery(sql);

		// An existing row for this year and document type turns the write into an UPDATE;
		// otherwise a row is inserted. For example, the first save for a pair inserts it, and a
		// later save with a new docNumber overwrites its issue_number.
		boolean insert=true;
		if (rs.next())
		{
			insert=false;
		}
		rs.close();

		sql="";
		if (insert)
		{
			sql="INSERT INTO synchronization.plu_report_by_customer_issue_number (issue_year,doc_type,issue_number) "+
					" VALUES ("+year+", '"+safeDocType+"', "+docNumber+")";
		}
		else
		{
			sql += "UPDATE synchronization.plu_report_by_customer_issue_number SET" +
				" issue_number="+docNumber+" " +
				"WHERE issue_year="+year+" AND doc_type='"+safeDocType+"'";
		}
		// Returns true whenever the write statement ran, even if no row changed; failures arrive
		// as SQLException instead.
		stmt.executeUpdate(sql);
        return true;
	}

}
