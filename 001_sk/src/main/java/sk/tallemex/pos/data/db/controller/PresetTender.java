/*
 * Loads, saves and deletes rows of user_codes.preset_tender, each holding a code, an amount and a
 * payment type id, and builds SQL text that lists tenders with their payment and currency names.
 * The open, save and delete operations come in pairs. One version creates its own statement, and
 * for writes its own transaction, which is rolled back with the SQLException rethrown. The other
 * takes a Statement and serves callers already in a transaction. The open wrappers instead log a
 * failure and return null. getPresetTenders first lists ids and then loads each tender through
 * open(Long).
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class PresetTender extends DbController {
	static Logger logger = Logger.getLogger(PresetTender.class.toString());

	/**
	 * Sequence name passed to getNextSequencerId when save assigns an id to a new tender.
	 */
	public static final String SEQUENCE_ID="user_codes.preset_tender_id";

    /************************************************************************************************************
     * Open methods. 																					  *
     ***********************************************************************************************************/		
	public static sk.tallemex.pos.data.dao.PresetTender open(int code)
	{
		try
		{
	    	// The statement is closed in finally on both paths. An SQLException is logged at info
	    	// level and becomes a null result, so null means a database error rather than a
	    	// missing code.
	    	Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement(); 
	    	try {
	    	sk.tallemex.pos.data.dao.PresetTender tender=open(stmt,code);
			return tender;
	    	} finally {
	    		stmt.close();
	    	}
		}
		catch (SQLException ex) {
			logger.info(ex.getMessage());
			return null;
		}
	}
	/**
	 * If no row has this code, the tender from create() comes back with none of its fields set
	 * here. If codes repeat, only the first row returned is used. The code is taken from the
	 * argument, not from the row.
	 */
	public static sk.tallemex.pos.data.dao.PresetTender open(Statement stmt,int code) throws java.sql.SQLException
	{
		sk.tallemex.pos.data.dao.PresetTender tender = sk.tallemex.pos.data.dao.PresetTender.create();

		String sql = "select * from user_codes.preset_tender where code="+code;
		ResultSet rs = stmt.executeQuery(sql);
			
		if (rs.next()) {
				tender.setId(rs.getLong("id"));
				tender.setCode(code);
				// JDBC getDouble and getLong return 0 for SQL NULL, so a null amount or payment
				// type is read back as zero.
				tender.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
				tender.setPaymentTypeId(rs.getLong("payment_type_id"));
		}
		rs.close();
		return tender;
	}
	public static sk.tallemex.pos.data.dao.PresetTender open(Long id)
	{
		try
		{
	    	Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement(); 
	    	try {
	    	sk.tallemex.pos.data.dao.PresetTender tender=open(stmt,id);
			return tender;
	    	} finally {
	    		stmt.close();
	    	}
		}
		catch (SQLException ex) {
			logger.info(ex.getMessage());
			return null;
		}
	}
	/**
	 * A null id returns null without querying. Otherwise this works like the by-code loader,
	 * except that the code is read from the row.
	 */
	public static sk.tallemex.pos.data.dao.PresetTender open(Statement stmt,Long id) throws java.sql.SQLException
	{
		if (id==null) return null;
		sk.tallemex.pos.data.dao.PresetTender tender = sk.tallemex.pos.data.dao.PresetTender.create();

		String sql = "select * from user_codes.preset_tender where id="+id;
		ResultSet rs = stmt.executeQuery(sql);
			
		if (rs.next()) {
				tender.setId(id);
				tender.setCode(rs.getInt("code"));
				tender.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
				tender.setPaymentTypeId(rs.getLong("payment_type_id"));
		}
		rs.close();
		return tender;
	}
	public static void close(sk.tallemex.pos.data.dao.PresetTender tender)
	{
	}
	 
    /************************************************************************************************************
     * Save methods. 																							*
     ***********************************************************************************************************/	
	public static sk.tallemex.pos.data.dao.PresetTender save(sk.tallemex.pos.data.dao.PresetTender tender) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			// Runs the Statement version in its own transaction. The returned tender is the same
			// object that was passed in, now carrying a new id if it was new.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			tender = save(stmt,tender);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return tender;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}
	}
	/**
	 * isNew chooses between INSERT and UPDATE. A new tender gets its sequence id before the INSERT
	 * runs, so the object keeps that id even if the INSERT then fails.
	 */
	public static sk.tallemex.pos.data.dao.PresetTender save(Statement stmt,sk.tallemex.pos.data.dao.PresetTender tender) throws java.sql.SQLException
	{
		if (tender.isNew())
		{
			Long id=PresetTender.getNextSequencerId(SEQUENCE_ID);
			tender.setId(id);
			// A null amount or payment type becomes the SQL literal null. For example, id 5, code
			// 3, no amount and payment type 2 give VALUES (5, 3,null,2).
			String sql="insert into user_codes.preset_tender (id,code, amount, payment_type_id) VALUES ("
				+tender.getId()
				+", "+tender.getCode()
				+","+(tender.getAmount()==null?"null,":tender.getAmount().toString()+",")
				+(tender.getPaymentTypeId()==null?"null)":tender.getPaymentTypeId()+")");
			stmt.execute(sql);
		}
		else
		{
			// Rewrites all three columns of the row with this id. If no row has that id, the
			// UPDATE changes nothing and raises no error.
			String sql="update user_codes.preset_tender set "
				+"code="+tender.getCode()+","
				+"amount="+(tender.getAmount()==null?"null,":tender.getAmount()+",")
				+"payment_type_id="+(tender.getPaymentTypeId()==null?"null ":tender.getPaymentTypeId()+" ")
				+" where id="+tender.getId();
			stmt.execute(sql);
		}
		return tender;
	}
	 
    /************************************************************************************************************
     * Delete methods. 																							*
     ***********************************************************************************************************/	
	public static void delete(sk.tallemex.pos.data.dao.PresetTender tender) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			// Deletes by the tender's id, so tender must not be null.
			delete(stmt,tender.getId());
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}		
	}
	public static void delete(Statement stmt,sk.tallemex.pos.data.dao.PresetTender tender) throws java.sql.SQLException
	{
		delete(stmt,tender.getId());
	}	
	public static void delete(Long id) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,id);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}		
	}            
	public static void delete(Statement stmt,Long id) throws java.sql.SQLException
	{
		// A null id gives WHERE id=null, which matches no row.
		String sql="DELETE FROM user_codes.preset_tender WHERE id="+id;
		stmt.execute(sql);
	}	
	public static void deleteAll(Long posId) throws java.sql.SQLException
	{
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try
		{
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			// Deletes every row of the table, since the statement has no WHERE clause. The
			// statement is closed in finally after either the commit or the rollback path.
			String sql="delete from user_codes.preset_tender ";
			stmt.execute(sql);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			throw e;
		}
		finally
		{
			stmt.close();
		}
	}			
	 
    /************************************************************************************************************
     * Class methods. 																							*
     ***********************************************************************************************************/	
	public static List<sk.tallemex.pos.data.dao.PresetTender> getPresetTenders() throws SQLException
	{
		List<sk.tallemex.pos.data.dao.PresetTender> tenders=new ArrayList<sk.tallemex.pos.data.dao.PresetTender>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement(); 
		try
		{

		String sql="SELECT id FROM user_codes.preset_tender";
		ResultSet rs=stmt.executeQuery(sql);
		
		while (rs.next())
		{
			// open(Long) creates its own statement while this result set is still open. A null
			// from it means a database error and is rethrown as an SQLException naming the id.
			// Tenders that isNew reports as new are left out of the list.
			sk.tallemex.pos.data.dao.PresetTender tender=PresetTender.open(Long.valueOf(rs.getLong("id")));
			if (tender==null)
				throw new SQLException("Preset tender "+rs.getLong("id")+" could not be opened");
			if (!tender.isNew())
				tenders.add(tender);
		}
		
		rs.close();
		return tenders;
		}
		finally
		{
			stmt.close();
		}
		
	}
    /************************************************************************************************************
     * Query methods. 																							*
     ***********************************************************************************************************/	
	public static String Query(Long posId)
	{
		String sql="";
		sql+="SELECT * FROM user_codes.preset_tender ";

        return sql;
	}

	public static String QueryByCode(){
		String sql = "";
		// The LEFT JOINs keep tenders that have no payment type, or whose payment type has no
		// currency, and payment_name and currency_code are then null. The rows are neither
		// filtered nor ordered.
		sql += "SELECT tender.id as id, tender.code AS code, tender.amount AS amount, payment.name AS payment_name, currency.currency_code AS currency_code"+
				" FROM user_codes.preset_tender tender"+
                    " LEFT JOIN user_codes.payment_type payment ON (payment.id=tender.payment_type_id)"+
		    " LEFT JOIN user_codes.currency currency ON (currency.id=payment.currency_id)"+
				" ";
		
		return sql;
	}

	public static String getQueryRow(Long presetTenderId)
	{
		String sql="";
		sql+="SELECT tender.id as id, tender.code AS code, tender.amount AS amount, payment.name AS payment_name, currency.currency_code AS currency_code";
		sql+=" FROM user_codes.preset_tender tender";
		sql+=" LEFT JOIN user_codes.payment_type payment ON (payment.id=tender.payment_type_id)";
		sql+=" LEFT JOIN user_codes.currency currency ON (currency.id=payment.currency_id)";
		// Same columns as QueryByCode, limited to one tender. A null id gives tender.id=null,
		// which matches no row.
		sql+=" WHERE tender.id="+presetTenderId;

        return sql;
	}	
}
