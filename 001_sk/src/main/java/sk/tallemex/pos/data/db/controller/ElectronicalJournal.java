/*
 * Reads, writes and deletes rows of record.electronical_journal (id, pos_id, time_when) and maps
 * them to the journal data object. It also looks up a journal id in record.bill by point of sale,
 * bill date and bill number. Each operation has two forms. One takes a caller's Statement and only
 * runs SQL. The other creates a Statement on the shared ERPSingleton connection, calls the first
 * and closes the Statement. The save and delete wrappers also begin, commit or roll back a
 * transaction on that connection. The read wrappers log a failure and return null instead of
 * throwing.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class ElectronicalJournal extends DbController {

	
	/**
	 * Shared by all methods: read failures are logged at info level with the message only, and
	 * write failures at severe with the stack trace.
	 */
	static Logger logger=Logger.getLogger(ElectronicalJournal.class.toString());
	/**
	 * Sequence for the main table Standard "id"
	 */
	public static final String SEQUENCE_ID = "record.electronical_journal_id";

	
     /**
      * Returns null both when no row has the id and when an SQLException occurs, so a null result
      * does not say which happened. The Statement is closed on both paths.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournal open(Long id){
    	 	  sk.tallemex.pos.data.dao.ElectronicalJournal elj=null;
		Statement stmt = null;
		try {
			stmt =
			    ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			 elj=open(stmt,id);
			stmt.close();
		} catch (SQLException e) {
			logger.info(e.getMessage());
			closeQuietly(stmt);
			return null;
		}
		    return elj;
     }
     
     
     /**
      * Runs on the given Statement and leaves it open. A null id returns null before any SQL is
      * built. Only the first matching row is read, and no row gives null; for example, id 42 gives
      * "SELECT * FROM record.electronical_journal WHERE id=42".
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournal open(
     		 Statement stmt,
     		 Long id
     		) throws SQLException
     {
     	  sk.tallemex.pos.data.dao.ElectronicalJournal elj=null;
		 String sql="";
	    if(id==null)
		    return null;
	    
     		sql ="SELECT * FROM record.electronical_journal " +
                           "WHERE id="+ id;
        
         ResultSet rs = new ResultSet(stmt.executeQuery(sql));

         if (rs.next())
         {
        	 	elj=new sk.tallemex.pos.data.dao.ElectronicalJournal();
        	 	elj.setId(rs.getLong("id"));
        	 	elj.setPosId(rs.getLong("pos_id"));
        	 	elj.setTimeWhen(rs.getTimestamp("time_when"));
         }
         // Only the ResultSet is closed, so the caller can keep using the Statement for further
         // queries in the same transaction.
         rs.close();
	    return elj;
		    
     }

     /**
      * Begins a transaction, saves through the Statement form, commits and closes. On SQLException
      * it logs, rolls back, closes and rethrows the same exception. After an insert, the returned
      * object carries the newly assigned id.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournal save(sk.tallemex.pos.data.dao.ElectronicalJournal elj)
		       throws SQLException
     {
    	Statement stmt=null;
    	try {
    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	     	ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	     	elj=save(stmt, elj);
	     	ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	     	stmt.close();
	    		
    		} catch (SQLException e) {
    		logger.log(Level.SEVERE,"",e );
		// stmt is null only when createStatement itself failed, and then there is no begun
		// transaction to roll back.
		if(stmt!=null)
    		{
    			ERPSingleton.getJdbcDatabase().getConnection().
    				transactionRollback(stmt);
    		
    			stmt.close();
    		}
    		throw e;
    	}
     	
     	return elj; 
     }
     
     /**
      * isNew() chooses between insert and update. A new object first takes the next value of
      * SEQUENCE_ID and stores it on itself before the INSERT runs. A null pos id or time is
      * written as SQL null, and a time is quoted in its toString form. The Statement stays open
      * for the caller.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournal save(
     		Statement stmt,
     		sk.tallemex.pos.data.dao.ElectronicalJournal elj)
     throws SQLException
     {

     // pozri ci ide o novy alebo existujuci objekt
	  if(elj.isNew())
	  {
		//insert
		  Long id= getNextSequencerId(SEQUENCE_ID);
		  elj.setId(id);
		  
		  // Each conditional part supplies its own trailing comma or closing parenthesis so values
		  // stay aligned with the column list; for example, id 7, pos id 3 and a null time give
		  // "VALUES (7,3,null)".
		  String sql="insert into record.electronical_journal "+
		  				"(id, pos_id, time_when) "+
		             "VALUES ("+elj.getId()+","+
		                        (elj.getPosId()==null?"null,":(elj.getPosId()+",") )+
		                        (elj.getTimeWhen()==null?"null)":("'"+elj.getTimeWhen()+"')")) ;
		   stmt.execute(sql);		  
		  
		  
	  }
	  else
	  {
		//update
	  
	    String sql="update record.electronical_journal "+
	                   "set pos_id="+(elj.getPosId()==null?"null,": elj.getPosId()+",")+
	                       "time_when="+(elj.getTimeWhen()==null?"null": ("'"+elj.getTimeWhen()+"'") )+
	                       " where id="+elj.getId();
	    // The update matches by id only and rewrites both pos_id and time_when, so a null field on
	    // the object clears the stored value.
	    stmt.execute(sql);
	  
	  }
     return elj;
}

     /**
      * Like save, a failure here is logged, rolled back and rethrown. The statement is closed in
      * both cases.
      */
     public static void delete(sk.tallemex.pos.data.dao.ElectronicalJournal elj)
	throws SQLException
	{
	    // createStatement runs outside the try, so a failure there propagates without logging or
	    // rollback.
	    Statement stmt =  
             ERPSingleton.getJdbcDatabase().getConnection().createStatement();
         try{
	         ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
         		delete(stmt,elj);
		 ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
		   logger.log(Level.SEVERE,"",e);
		 
		 ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
		 stmt.close();
		 throw e;
		 }
		stmt.close();
		
     }
     
     /**
      * An object with a null id, such as one never saved, is skipped and no SQL runs.
      */
     public static void delete(
     		Statement stmt, 
     		sk.tallemex.pos.data.dao.ElectronicalJournal elj)
     throws SQLException
     {
     
     if(elj.getId()!=null)
     {
         String sql="DELETE FROM record.electronical_journal "+
                      	 "WHERE id="+elj.getId();

           stmt.execute(sql);
           
      }
     
     }

     /**
      * Returns null when no bill matches and also when a query fails. The SQLException is logged
      * at info level and the Statement closed.
      */
     public static Long findId(
    	          Long posId, 
    	          Date   paragonDate,
    	          Long   paragonNumber)
	{
	Long id=null;
     		
	Statement stmt = null;
	try{
		stmt =  
		    ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		id=findId(stmt,posId,paragonDate, paragonNumber);
		stmt.close();
		}catch(SQLException e) 
		{
			logger.info(e.getMessage());
			closeQuietly(stmt);
			return null;
		}
	return id;

     }
     
     /**
      * Reads elj_id from the first matching row of record.bill, not from the journal table.
      * paragonDate must not be null because getTime() is called on it first. The copy is a
      * java.sql.Date, so its toString gives the yyyy-mm-dd text placed inside the quoted bill_date
      * literal.
      */
     private static Long findId(
    	          Statement stmt,
    	          Long posId, 
    	          Date   paragonDate,
    	          Long   paragonNumber)
       	  throws SQLException
	{
		Long id=null;
		Date date = new Date (paragonDate.getTime());
		
	     		String sql="SELECT "+
                               "elj_id "+
                           "FROM "+
                               "record.bill "+
                           "WHERE "+
                               "pos_id="+posId+" AND "+
                               "bill_date='"+date+"' AND "+
                               "bill_number="+paragonNumber;
	     	
		ResultSet rs = new ResultSet(stmt.executeQuery(sql));
		
		if (rs.next())
			{
				id=rs.getLong("elj_id");
			}
		rs.close();
		return id;
	}

	/**
	 * Accepts null and only logs a failing close. This lets the catch blocks of open and findId
	 * return null without raising a second exception.
	 */
	private static void closeQuietly(Statement stmt)
	{
		if (stmt == null)
			return;
		try {
			stmt.close();
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
	}
    

}
