/*
 * Copies the company's warehouses from the remote connection into local warehouse records, then
 * makes sure a local ACTIONPACK warehouse exists. synchronizeAll clears the POS's local
 * warehouses, reads the remote list with its total, reports progress every hundred rows and
 * honours cancellation. It opens, fills and saves one local record per row, with no per-row helper
 * method. The commit follows the ACTIONPACK record, and the local records are saved without
 * passing the local statement.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Warehouse {

	static Logger logger=Logger.getLogger(Warehouse.class.toString());
	
    public static void synchronizeAll(JDBCConnection cacheConnection,JDBCConnection postgreConnection,PosSetup pos,QueryStateListener stateListener,QueryController queryController) { 
		 
		long rowCount=0;
		
		long actualRow=0;
							   
		sk.tallemex.pos.data.dao.Company company=null;
			  
		Statement stmtRemote=null,stmtLocal=null;
		
		PreparedStatement psRemote=null;
		
		ResultSet rs=null;
		
		try {
			stmtRemote=cacheConnection.createStatement();
			
			stmtLocal=postgreConnection.createStatement();
			
			postgreConnection.transactionBegin(stmtLocal);
			
			sk.tallemex.pos.data.db.controller.Warehouse.deleteAll(pos.getId());
			
			String sqlQueryRemote="select *,count(*) AS row_count from Ciselniky.Sklad where ICO=?";
			
			company = pos.getCompany();
			
			// A missing company returns through the finally block, which closes the statements,
			// but queryAtEnd is not fired.
			if(company == null) {
				
				logger.warning("Neexistuje firma pre pokladnu '"+pos.getPosNumber()+"' !");
				
				return;
			}
			
			psRemote=stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, String.valueOf(company.getIco()));
			
			rs = psRemote.executeQuery();
		
				while(rs.next()) { 
					
	            		 // row_count repeats on each row, so only row 1 is read.
	            		 if(rs.getRow() == 1) {
	            			 rowCount=rs.getLong("row_count");
	            		 }
	            		 
	            		 actualRow=rs.getRow();
	            		 
	            		 // Checked on rows 1, 101, 201 and so on. A status of 0 rolls back,
	            		 // reports the interruption and returns through finally, skipping
	            		 // queryAtEnd.
	            		 if( actualRow % 100 == 1) {
	            		     if(queryController.getStatus(6) == 0) {
	            		    	 
		            			 if(stmtLocal != null) {
		            				  try {
										postgreConnection.transactionRollback(stmtLocal);
									} catch (SQLException exc) {
										stateListener.queryError(new QueryStateEvent(6,rowCount,actualRow), exc.getMessage());					
									}
		            			 }
		            			
		            			stateListener.queryInterrupted(new QueryStateEvent(6,rowCount,actualRow));					            				  
		            			
		            			return;		            				 
		            		 }
		            			 
		            		 stateListener.queryStateChanged(new QueryStateEvent(6,rowCount,actualRow));	            			 
		            	 }
	            		 
	    	    		 // The numeric Sklad column becomes the text code, so Sklad 7 gives "7";
	    	    		 // the same number is also stored as the account.
	    	    		 String warehouseCode=rs.getInt("Sklad")+"";
	    				 			    		
	    	    		 sk.tallemex.pos.data.dao.Warehouse warehouse=sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), warehouseCode);
	    	    		 
	    	    		 if(warehouse == null) {
	    	    			 warehouse=sk.tallemex.pos.data.dao.Warehouse.create();
	    	    		 }
	    	    		 
	    	    		 warehouse.setAccount(rs.getInt("Sklad"));
	    	    		 warehouse.setWarehouseCode(warehouseCode);
	    	    		 warehouse.setWarehouseName(rs.getString("Nazov"));
	    	    		 warehouse.setPosId(pos.getId());
	    	    		 
	    	    		 
	    	    		 // Only code "0" is marked as services. Every other record is set to
	    	    		 // false, so a reused record loses an old services flag.
	    	    		 if(warehouseCode.equals("0")) {
	    	    			 warehouse.setServices(true);
	    	    		 } else {
	    	    			 warehouse.setServices(false);
	    	    		 }	  
	    	    			    				   
	    	    		 warehouse=warehouse.save();
	    	    			    	    			
			    		 // Each row opens its own record, so it is closed right after saving.
			    		 warehouse.close();
			    		 
			    		 warehouse=null;    
		                 			
			}
		
			rs.close();
			
			psRemote.close();
			
			// After the remote rows, the ACTIONPACK warehouse is opened or created, flagged as the
			// action-pack store rather than services, and saved before the commit. An SQLException
			// here goes to the same catch as a failure in the loop.
			sk.tallemex.pos.data.dao.Warehouse warehouse=sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), "ACTIONPACK");
			
			if(warehouse == null) {
      			 warehouse=sk.tallemex.pos.data.dao.Warehouse.create();	
			}
			
			warehouse.setPosId(pos.getId());

			warehouse.setServices(false);
			
			warehouse.setActionPackWarehouse(true);
			
			warehouse.setWarehouseCode("ACTIONPACK");
			warehouse.setWarehouseName("ACTIONPACK");
			
			warehouse=warehouse.save();
	    			    	    			
    		warehouse.close();
    		 
    		warehouse=null;    
    		 
    		 
			postgreConnection.transactionCommit(stmtLocal);
			
			stmtLocal.close();			
		
			stmtRemote.close();				 
		} catch (SQLException e) { 

			stateListener.queryError(new QueryStateEvent(6,rowCount,actualRow), e.getMessage());					
			
			if(stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(6,rowCount,actualRow), exc.getMessage());					
				}
			}
		}
		
		finally {
			// Each close has its own try with the exception ignored, so one failing close does not
			// stop the rest. The company is also closed here, so it is released on every exit from
			// the try.
			try {
				if(rs != null) rs.close();
			} catch (SQLException exc) {
			}
			try {
				if(psRemote != null) psRemote.close();
			} catch (SQLException exc) {
			}
			try {
				if(stmtLocal != null) stmtLocal.close();
			} catch (SQLException exc) {
			}
			try {
				if(stmtRemote != null) stmtRemote.close();
			} catch (SQLException exc) {
			}
			if(company != null) {
				company.close();
			}
		}
		
        // Not reached after a cancellation or a missing company, since both return inside the try.
        stateListener.queryAtEnd(new QueryStateEvent(6,rowCount,actualRow));
		
	 }  
}
