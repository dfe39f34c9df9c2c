/*
 * Maps rows of financial.exchange_rate (id, currency_id, date, exchange_rate) to the exchange rate
 * data object and writes them back. A rate can be opened by id, or by point-of-sale number,
 * currency code and date. The second path resolves the currency row for that point of sale through
 * public_data.pos_setup. It then finds that currency's rate for the date and loads it by id on the
 * same Statement. Wrapper methods create and close a Statement on the shared ERPSingleton
 * connection. Read wrappers log and return null on failure, while save runs in a transaction and
 * rethrows.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class ExchangeRate  
                           extends DbController {

	
	static Logger logger=Logger.getLogger(ExchangeRate.class.toString());
	
	/**
	 * Sequence for the main table Standard "id"
	 */
	public static final String SEQUENCE_ID = "financial.exchange_rate_id";
	
	/**
	 * On SQLException it logs at severe, closes the Statement if one was created, and returns
	 * null.
	 */
	public static sk.tallemex.pos.data.dao.ExchangeRate open(
	 		Long id)
	 {
		Statement stmt=null;
	
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		
		    sk.tallemex.pos.data.dao.ExchangeRate exchangeRate=open(stmt,id);
     	    stmt.close();
     	    return exchangeRate;

     	} catch (SQLException e) {
     		logger.log(Level.SEVERE,"",e );
		if(stmt!=null)
		try{
			stmt.close();	
		}
		catch (SQLException exc) {
			logger.log(Level.SEVERE,"",exc );
		}
     		return null;
     	}
      	
	 }

	/**
	 * Only a null id gives null. Otherwise the result is an object from the data class's create(),
	 * even when no row has the id; its fields then stay as create() set them. The rate column is
	 * read as a float and wrapped in the Number class.
	 */
	public static sk.tallemex.pos.data.dao.ExchangeRate open(
	 		Statement stmt,
	 		Long id)
	 throws SQLException
	 {
	 	  
	    String sql="";
	    if(id==null)
		    return null;
	  
	   sk.tallemex.pos.data.dao.ExchangeRate rate= sk.tallemex.pos.data.dao.ExchangeRate.create();
	   sql="select * from financial.exchange_rate where "+
	      "id="+id;

	   ResultSet rs = stmt.executeQuery(sql);

	   if (rs.next())
	   	{      
	   		rate.setId(rs.getLong("id"));
	   		rate.setCurrencyId(rs.getLong("currency_id"));
	   		rate.setDate(rs.getDate("date"));
	   		rate.setExchangeRate(new sk.tallemex.math.Number(rs.getFloat("exchange_rate")));

	   		
	   	}
	  	rs.close();
    		return rate;

	 }
	
    /**
     * On SQLException it logs at severe, closes the Statement if one exists and returns null, the
     * same result as a missing currency or rate.
     */
    public static sk.tallemex.pos.data.dao.ExchangeRate open(
    		Integer posNumber,
    	    String currencyCode,
    	    Date date)
	{
    		Statement stmt=null;
	
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		
	    sk.tallemex.pos.data.dao.ExchangeRate exchangeRate=open(stmt,posNumber,currencyCode,date);
     	stmt.close();
     	return exchangeRate;

     	} catch (SQLException e) {
     		logger.log(Level.SEVERE,"",e );
		if(stmt!=null)
		try{
			stmt.close();	
		}
		catch (SQLException exc) {
			logger.log(Level.SEVERE,"",exc );
		}
     		return null;
     	}
      	
 }

 
    
    /**
     * Returns null when the point of sale has no currency with that code, or that currency has no
     * rate on that date. Only the first row of each query is used. The code passes through
     * escaped(), and the date is inlined in its java.sql.Date toString form. Each ResultSet is
     * closed before the next query runs on the same Statement.
     */
    public static sk.tallemex.pos.data.dao.ExchangeRate open(
    		Statement stmt,
    		Integer posNumber,
    	    String currencyCode,
    	    Date date)
    		 throws SQLException
   	 {
   	 	   String sql;
   	 	  sql="SELECT "+
            "currency.id AS id "+ 
      "FROM "+
            "user_codes.currency currency, "+ 
            "public_data.pos_setup setup "+
      "WHERE "+
            "setup.pos_number="+posNumber+" AND "+
            "setup.id=currency.pos_id AND "+
            "currency.currency_code='"+escaped(currencyCode)+"'";
   	 	  
   	 	  ResultSet rs = stmt.executeQuery(sql);

   	 	  if(rs.next())
   	 	  {
   	 		  Long _id=rs.getLong("id");
   	 		  rs.close();
   	 		  
   	 		  sql="SELECT "+
   	 		           "rate.id AS id "+
   	 			 "FROM "+
   	 		           "financial.exchange_rate rate, "+ 
   	 		           "user_codes.currency currency "+
   	 		      "WHERE "+
   	 		           "currency.id="+_id+" AND "+
   	 		           "currency.id=rate.currency_id AND "+
   	 		           "rate.date='"+date+"'";
   	 		   rs=stmt.executeQuery(sql);
   	 		   if(rs.next())
   	 		   {
   	 			   _id=rs.getLong("id");
   	 			   rs.close();
   	 			   // Delegates to the id-based open on the same Statement, so the result is filled
   	 			   // exactly as an open by id would fill it.
   	 			   return ExchangeRate.open(stmt,_id);
   	 			   
   	 		   }
   	 		   rs.close();
   	 		   return null;
   	 	  }
				
   	 	  rs.close();
   	 	  return null;
   	 }

   
   /**
    * Does nothing; it runs no SQL and changes no state.
    */
   public static void close(sk.tallemex.pos.data.dao.ExchangeRate rate)
   {
   	
   }
   
   /**
    * Begins a transaction, saves through the Statement form and commits. On failure it logs, rolls
    * back if a Statement exists, closes it and rethrows. The returned object has its id set after
    * an insert.
    */
   public static sk.tallemex.pos.data.dao.ExchangeRate save(sk.tallemex.pos.data.dao.ExchangeRate exchange)
		       throws SQLException
     {
    	Statement stmt=null;
    	try {
    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	     	ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	     	exchange=save(stmt, exchange);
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
     	
     	return exchange; 
     }
	
        /**
         * A new rate takes its id from SEQUENCE_ID first. The date is quoted, and currency_id is
         * written as a number; either may be SQL null. The rate is inlined as the text of
         * getExchangeRate(). For example, id 10, a null date, a rate printing as 1.5 and currency
         * 4 give "VALUES (10, null,1.5,4)".
         */
        public static sk.tallemex.pos.data.dao.ExchangeRate save(
	   		Statement stmt,
	   		sk.tallemex.pos.data.dao.ExchangeRate exchange)
	   throws SQLException
	   {
	   	String sql="";
	   // pozri ci ide o novy alebo existujuci objekt
		  if(exchange.isNew())
		  {
			//insert
			  Long id= getNextSequencerId(SEQUENCE_ID);
			  exchange.setId(id);
			  // pozor na currency_id
			  sql="insert into financial.exchange_rate "+
			  				"(id, date, exchange_rate, currency_id) "+
			             "VALUES ("+exchange.getId() + ", "+
			                        (exchange.getDate()==null?"null,": ("'"+exchange.getDate()+"'," ))+
			                        exchange.getExchangeRate()+","+
			                        (exchange.getCurrencyId()==null?"null)":(exchange.getCurrencyId()+")"));
			   stmt.execute(sql);		  
			  
			  
		  }
		  else
		  {
			//update
			  // pozor na currency_id
			    sql="update financial.exchange_rate "+
			                   "set date="+(exchange.getDate()==null?"null,": ("'"+exchange.getDate()+"'," ))+
			                            "exchange_rate="+exchange.getExchangeRate()+","+
			                            "currency_id="+(exchange.getCurrencyId()==null?"null ":(exchange.getCurrencyId()+" "))+
			                       	" where id="+exchange.getId();
			    // The update rewrites date, rate and currency_id for the row with this id, so a
			    // null date or currency on the object clears the stored value.
			    stmt.execute(sql);
			  
		  }

		  return exchange;
		  
	   }	
	
}
