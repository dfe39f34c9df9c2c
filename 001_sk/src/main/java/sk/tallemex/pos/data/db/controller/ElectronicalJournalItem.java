/*
 * Stores and reads the lines of an electronic journal in record.electronical_journal_item; each
 * row holds an id, the owning journal_id and a text data column. Each operation has a Statement
 * form that only runs SQL and a wrapper that creates a Statement on the shared ERPSingleton
 * connection, runs the Statement form and closes it. The write wrappers add a begin, commit or
 * rollback on that connection. Besides single-row open, save and delete, it can delete all items
 * of one journal. It can also collect the data texts of one journal, in id order, into a list the
 * caller supplies.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class ElectronicalJournalItem extends DbController {

	
	/**
	 * Shared by all methods: read failures log the message at info, and write failures log the
	 * stack trace at severe.
	 */
	static Logger logger=Logger.getLogger(ElectronicalJournalItem.class.toString());
	/**
	 * Sequence for the main table Standard "id"
	 */
	public static final String SEQUENCE_ID = "record.electronical_joutnal_item_id";

	
     /**
      * Any SQLException is logged and becomes a null result, the same result as an id with no row.
      * A failing close inside the catch is itself only logged.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournalItem open(Long id){
    	 		sk.tallemex.pos.data.dao.ElectronicalJournalItem elji=null;
		Statement stmt = null;
		try {
			stmt =
			    ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			 elji=open(stmt,id);
			stmt.close();
		} catch (SQLException e) {
			logger.info(e.getMessage());
			if(stmt!=null)
				try { stmt.close(); } catch (SQLException e2) { logger.info(e2.getMessage()); }
			return null;
		}
		    return elji;
     }
     
     
     /**
      * A null id returns null without a query. Otherwise only the first row with that id is read
      * into a new item, and the Statement is left open for the caller.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournalItem open(
     		 Statement stmt,
     		 Long id
     		) throws SQLException
     {
     	  sk.tallemex.pos.data.dao.ElectronicalJournalItem elji=null;
		 String sql="";
	    if(id==null)
		    return null;
	    
     		sql ="SELECT * FROM record.electronical_journal_item " +
                           "WHERE id="+ id;
        
         ResultSet rs = new ResultSet(stmt.executeQuery(sql));

         if (rs.next())
         {
        	 	elji=new sk.tallemex.pos.data.dao.ElectronicalJournalItem();
        	 	elji.setId(rs.getLong("id"));
        	 	elji.setJournalId(rs.getLong("journal_id"));
        	 	elji.setData(rs.getString("data"));
         }
         rs.close();
	    return elji;
		    
     }

     /**
      * Runs the Statement form inside a begin and commit on the shared connection. On failure it
      * logs, rolls back if a Statement exists, closes it and rethrows. A newly inserted item is
      * returned with its sequence id set.
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournalItem save(sk.tallemex.pos.data.dao.ElectronicalJournalItem elji)
		       throws SQLException
     {
    	Statement stmt=null;
    	try {
    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	     	ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	     	elji=save(stmt, elji);
	     	ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
	     	stmt.close();
	    		
    		} catch (SQLException e) {
    		logger.log(Level.SEVERE,"",e );
		if(stmt!=null)
    		{
    			ERPSingleton.getJdbcDatabase().getConnection().
    				transactionRollback(stmt);
    		
    			stmt.close();
    		}
    		throw e;
    	}
     	
     	return elji; 
     }
     
     /**
      * A new item gets its id from SEQUENCE_ID before the INSERT is built. journal_id is inlined
      * as a number. data is text, so it goes through escaped() and is wrapped in single quotes.
      * Either value may be written as SQL null. For example, id 5, journal 2 and data that
      * escaped() leaves as A give "VALUES (5,2,'A')".
      */
     public static sk.tallemex.pos.data.dao.ElectronicalJournalItem save(
     		Statement stmt,
     		sk.tallemex.pos.data.dao.ElectronicalJournalItem elji)
     throws SQLException
     {

     // pozri ci ide o novy alebo existujuci objekt
	  if(elji.isNew())
	  {
		//insert
		  Long id= getNextSequencerId(SEQUENCE_ID);
		  elji.setId(id);
		  
		  String sql="insert into record.electronical_journal_item "+
		  				"(id, journal_id, data) "+
		             "VALUES ("+elji.getId()+","+
		                        (elji.getJournalId()==null?"null,":
		                        							(elji.getJournalId()+",") )+
		                        (elji.getData()==null?"null)":( "'"+escaped(elji.getData())+"')" )) ;
		   stmt.execute(sql);		  
		  
		  
	  }
	  else
	  {
		//update
	  
	    String sql="update record.electronical_journal_item "+
	                   "set journal_id="+(elji.getJournalId()==null?"null,": elji.getJournalId()+",")+
	                       "data="+(elji.getData()==null?"null": ("'"+escaped(elji.getData())+"'") )+
	                       " where id="+elji.getId();
	    // Both journal_id and data are rewritten by id, so a null field on the object clears the
	    // stored value.
	    stmt.execute(sql);
	  
	  }
     return elji;
}

     /**
      * A failure is logged, rolled back and rethrown. The statement is closed in both cases.
      */
     public static void delete(sk.tallemex.pos.data.dao.ElectronicalJournalItem elji)
	throws SQLException
	{
	    // The Statement is created before the try, so a failure there is thrown without logging or
	    // rollback.
	    Statement stmt =  
             ERPSingleton.getJdbcDatabase().getConnection().createStatement();
         try{
	         ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
         		delete(stmt,elji);
		 ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
		   logger.log(Level.SEVERE,"",e);
		 
		 ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
		 stmt.close();
		 throw e;
		 }
		stmt.close();
		
     }
     
     public static void delete(
     		Statement stmt, 
     		sk.tallemex.pos.data.dao.ElectronicalJournalItem elji)
     throws SQLException
     {
     
     // A null id skips the delete and no SQL runs.
     if(elji.getId()!=null)
     {
         String sql="DELETE FROM record.electronical_journal_item "+
                      	 "WHERE id="+elji.getId();

           stmt.execute(sql);
     }
     }

    /**
     * Deletes all items of one journal inside a transaction. On SQLException it logs and rolls
     * back but does not rethrow, so the caller sees a normal return. The Statement is closed after
     * either path.
     */
    public static void deleteForJournal(Long journalId)
			throws SQLException {
		Statement stmt =
             ERPSingleton.getJdbcDatabase().getConnection().createStatement();
         try{
	         ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
         		deleteForJournal(stmt,journalId);
		 ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
		   logger.log(Level.SEVERE,"",e);
		 
		 ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);

		 }
		stmt.close();
	}

    /**
     * Removes every row with the given journal_id, so a journal with no items deletes nothing. A
     * null journalId builds "journal_id=null", which matches no rows under SQL null comparison.
     */
    public static void deleteForJournal(Statement stmt, Long journalId)
			throws SQLException {
		String sql="DELETE FROM record.electronical_journal_item "+
                   "WHERE journal_id="+journalId;

         stmt.execute(sql);

	}

    
    /**
     * Fills the caller's list between a begin and a commit. An SQLException is logged and rolled
     * back but not rethrown, so items may keep the rows added before the failure.
     */
    public static void getItemsForJournal(Long journalId, List<String> items)
			throws SQLException {
		Statement stmt =
             ERPSingleton.getJdbcDatabase().getConnection().createStatement();
         try{
	         ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
         		getItemsForJournal(stmt,journalId,items);
		 ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		}catch(SQLException e){
		   logger.log(Level.SEVERE,"",e);
		 
		 ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);

		 }
		stmt.close();
	}
    
    /**
     * Appends to items instead of replacing them, so existing entries stay in front. ORDER BY id
     * returns the lines in ascending id order.
     */
    public static void getItemsForJournal(Statement stmt, Long journalId, List<String> items)
			throws SQLException {
		String sql="SELECT data FROM record.electronical_journal_item "+
                "WHERE journal_id="+journalId+" ORDER BY id";

         ResultSet rs = new ResultSet(stmt.executeQuery(sql));

         while (rs.next()){
        	 items.add(rs.getString("data"));
         }
         rs.close();
	}
}
