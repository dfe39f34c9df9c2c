/*
 * Loads, stores and lists in-store marking codes: rows of user_codes.in_store_marking_code keyed
 * by pos_id and function_code. Reading joins public_data.pos_setup to turn a point-of-sale number
 * into its pos_id. It builds the data object either as a special action or as a weight-embedded
 * code with check digit, weight field and weight precision. Saving locks any existing row with the
 * same pos_id and function code, then updates it or inserts a new one. Listing reopens each stored
 * code of one point of sale into a map that already holds a fixed set of code keys.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

public class InStoreMarkingCode extends DbController {

	static Logger logger=Logger.getLogger(InStoreMarkingCode.class.toString());
	
	/**
	 * Sequence for the main table Standard "id"
	 */
	public static final String SEQUENCE_ID = "user_codes.in_store_marking_code_id";
	
	/**
	 * Returns null when no row matches, and on any exception after logging it at info. The finally
	 * block closes the Statement on every path, including the early return. Only the first
	 * matching row is read.
	 */
	public static sk.tallemex.pos.data.dao.InStoreMarkingCode open(
			
			Integer posNumber,
			String functionCode) {

		sk.tallemex.pos.data.dao.InStoreMarkingCode instore = new sk.tallemex.pos.data.dao.InStoreMarkingCode();
		Statement stmt = null;

		try {

			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();

			String sql = "SELECT * FROM "
				+ "user_codes.in_store_marking_code instore, public_data.pos_setup setup "
				+ "WHERE "
				+ "setup.pos_number="
				+ posNumber
				+ " and "
				+ "setup.id=instore.pos_id and "
				+ "instore.function_code='"+escaped(functionCode)+"'";

			ResultSet rs = stmt.executeQuery(sql);

			if (rs.next()) {

				// The special_action flag picks the setter: a special action passes only the
				// function code, otherwise check digit, weight field and weight precision are
				// passed too.
				if (rs.getBoolean("special_action")) {
					instore.setSpecialAction(rs.getString("function_code"));
				} else {
					instore.setWeightEmbeddedCode(rs
							.getString("function_code"), rs
							.getBoolean("check_digit"), rs
							.getInt("weight_field"), rs
							.getInt("weight_precision"));
				}

			} else {
				rs.close();
				return null;
			}

			rs.close();
		} catch (SQLException e) {
			logger.info(e.getMessage());
			return null;
		} catch (Exception e) {
			logger.info(e.getMessage());
			return null;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.info(e.getMessage());
				}
			}
		}

		return instore;
	}
	
	/**
	 * Does nothing; no SQL runs and no state changes.
	 */
	public static void close(sk.tallemex.pos.data.dao.InStoreMarkingCode inStore){
		
	}
	/**
	 * Starts the transaction by executing BEGIN directly on the Statement, then commits or rolls
	 * back through the connection. Failures are logged, rolled back and rethrown, and the
	 * Statement is closed on both paths.
	 */
	public static sk.tallemex.pos.data.dao.InStoreMarkingCode save(sk.tallemex.pos.data.dao.InStoreMarkingCode inStore)
		       throws SQLException
     {
    	Statement stmt=null;
    	try {
    		stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	     	 stmt.execute("BEGIN");
	     	inStore=save(stmt, inStore);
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
     	
     	return inStore; 
     }
	
	  /**
	   * SELECT ... FOR UPDATE locks an existing row with the same pos_id and function code for as
	   * long as the surrounding transaction lasts. A found row is updated in place; otherwise a
	   * new row is inserted. Booleans go through getBooleanValue to get the database's literal.
	   * The object is returned unchanged.
	   */
	  public static sk.tallemex.pos.data.dao.InStoreMarkingCode save(
		   		Statement stmt,
		   		sk.tallemex.pos.data.dao.InStoreMarkingCode inStore)
		   throws SQLException
	   {
	   	String sql="";
	   // pozri ci ide o novy alebo existujuci objekt
	   		
	   	 sql = "SELECT * FROM user_codes.in_store_marking_code " +
         		  "WHERE " +
         		  	"pos_id="+(inStore.getPosId()+" and "+
         		  			"function_code='"+escaped(inStore.getFunctionCode()) + "' " +
         		  			"FOR UPDATE" ); 
		   
		  ResultSet rs = stmt.executeQuery(sql);

		  if (rs.next())
		   {
				rs.close();

      			// The UPDATE also sets function_code and pos_id to the same values used in its
      			// WHERE clause, so the row keeps its key.
      			sql = "UPDATE user_codes.in_store_marking_code SET "+
      				"function_code = "+(inStore.getFunctionCode()==null?("null,"):("'"+escaped(inStore.getFunctionCode())+"',")) + 
      				"pos_id = "+(inStore.getPosId()==null?("null,"):(inStore.getPosId()+",")) +
      				"weight_field = "+ inStore.getWeightField() + "," +
                    "check_digit = "+ ERPSingleton.getJdbcDatabase().getBooleanValue(inStore.isCheckDigit())+ "," +
                    "weight_precision = "+ inStore.getWeightPrecision() + "," +
                    "special_action = "+ERPSingleton.getJdbcDatabase().getBooleanValue(inStore.isSpecialAction()) +
                    " WHERE pos_id="+inStore.getPosId()+" and "+
                    "function_code='"+escaped(inStore.getFunctionCode())+"'";
		   
   		   } else {
   			
			rs.close();
			    // Weight field and weight precision are inlined as plain numbers. A null function
			    // code or pos id becomes SQL null.
			    sql = "INSERT INTO user_codes.in_store_marking_code " +
                      "(function_code, pos_id, weight_field, check_digit, weight_precision, " +
                      "special_action) VALUES (" +
      				(inStore.getFunctionCode()==null?("null,"):("'"+escaped(inStore.getFunctionCode())+"',")) + 
      				(inStore.getPosId()==null?("null,"):(inStore.getPosId()+",")) +
   			         inStore.getWeightField() + "," +
                     ERPSingleton.getJdbcDatabase().getBooleanValue(inStore.isCheckDigit())+ "," +
                     inStore.getWeightPrecision() + "," +
                     ERPSingleton.getJdbcDatabase().getBooleanValue(inStore.isSpecialAction()) + 
                     ")";
		   }
			

		  stmt.execute(sql);	
		  return inStore;
	   }

	  /**
	   * Builds a map from function code to marking code for one point of sale. Keys "02", "20"
	   * through "29", "37" and "43" go in first with null values, so they are present even with no
	   * stored row. The loop turns each i into its text, for example 20 into "20". Each stored
	   * code is then loaded through open and replaces a null placeholder or adds a new key. An
	   * SQLException from the listing query propagates to the caller.
	   */
	  public static Map<String, sk.tallemex.pos.data.dao.InStoreMarkingCode> getInStoreMarkingCodes(Integer posNumber) throws SQLException {
		  Map<String, sk.tallemex.pos.data.dao.InStoreMarkingCode> markingCodes = new HashMap<String, sk.tallemex.pos.data.dao.InStoreMarkingCode>();
		  
		  markingCodes.put("02", null);
	      for (int i=20; i<30; i++)
	    	  markingCodes.put(i+"", null);
	      markingCodes.put("37", null);
	      markingCodes.put("43", null);
		  
	      Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		  String sql = "select "+
				  "instore.function_code as code "+
				"from "+
				 "user_codes.in_store_marking_code instore, public_data.pos_setup setup "+
				"where "+
				  "setup.pos_number="+posNumber+" and "+
		          "setup.id=instore.pos_id";
		  
		  ResultSet rs = stmt.executeQuery(sql);
		 
		  while (rs.next())
		  {

			  // Each code costs a separate open call with its own Statement and query while this
			  // ResultSet stays open. A code that open cannot load leaves its map entry as it was.
			  sk.tallemex.pos.data.dao.InStoreMarkingCode inStore = 
				  InStoreMarkingCode.open(
					  posNumber,
					  rs.getString("code"));
			  
			  if(inStore!=null)
				  markingCodes.put(inStore.getFunctionCode(), inStore);
		  }				  
		
		 rs.close();
	     stmt.close();
	     
	     return markingCodes;
	  }

	  
	  
}
