/*
 * Copies the active dealer records of the point of sale's company from the remote connection into
 * the local one, inside one local transaction. synchronizeAll deletes the POS's local dealers,
 * reads the remote list together with a row count, reports progress through the listener and lets
 * the controller cancel the run. Each row is handed to synchronize, which reloads that record and
 * saves or deletes it locally. Both methods write through the shared local statement, and the
 * commit comes only after the last row.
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

public class Dealer {

	static Logger logger=Logger.getLogger(Dealer.class.toString());
	
	
	public static void synchronizeAll(JDBCConnection cacheConnection,JDBCConnection postgreConnection,PosSetup posSetup,QueryStateListener stateListener,QueryController queryController) { 
		 
		long rowCount=0;
		
		long actualRow=0;
		
		sk.tallemex.pos.data.dao.Company company=null;
			  
		Statement stmtRemote=null,stmtRemote1=null,stmtLocal=null;
		
		PreparedStatement psRemote=null;
		
		try {
			company = posSetup.getCompany();
			
			// Without a company there is no ico to filter on, so the method returns before any
			// statement exists and without firing queryAtEnd.
			if(company == null) {
				
				logger.warning("Neexistuje firma pre pokladnu '"+posSetup.getPosNumber()+"' !");
				
				return;
			}
			
			stmtRemote=cacheConnection.createStatement();

			stmtLocal=postgreConnection.createStatement();
			
			stmtRemote1=cacheConnection.createStatement();
			
			postgreConnection.transactionBegin(stmtLocal);
			
			sk.tallemex.pos.data.db.controller.Dealer.deleteAll(stmtLocal, posSetup.getId());
			
			String sqlQueryRemote="select *,count(*) AS row_count from RegPokladna.Referenti where ico=? AND aktivny=1";
			
			psRemote=stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, String.valueOf(posSetup.getCompany().getIco()));
			
			ResultSet rs = psRemote.executeQuery();
		
				while(rs.next()) { 
	            		 // The count(*) total is repeated on every row, so only the first row is
	            		 // read for it.
	            		 if(rs.getRow() == 1) {
	            			 rowCount=rs.getLong("row_count");
	            		 }
	            		 actualRow=rs.getRow();
	            		 // Progress is checked on rows 1, 101, 201 and so on: row 101 gives 101 %
	            		 // 100 == 1 and is checked, row 150 gives 50 and is skipped.
	            		 if( actualRow % 100 == 1) {
	            		 
	            		     // A controller status of 0 cancels the run: it rolls back, tells the
	            		     // listener, closes every statement and returns, without closing the
	            		     // company or firing queryAtEnd.
	            		     if(queryController.getStatus(4) == 0) {
	            		    	 if(stmtLocal != null) {
	            				  try {
									postgreConnection.transactionRollback(stmtLocal);
								} catch (SQLException exc) {
									stateListener.queryError(new QueryStateEvent(4,rowCount,actualRow), exc.getMessage());					
								}
	            		    	 }
	            				
	            				stateListener.queryInterrupted(new QueryStateEvent(4,rowCount,actualRow));					            				  
	            				
	            				rs.close();
	            				psRemote.close();
	            				stmtLocal.close();
	            				stmtRemote.close();
	            				stmtRemote1.close();
	            				
	            				return;
	            				 
	            			 }
	            			 
	            			 stateListener.queryStateChanged(new QueryStateEvent(4,rowCount,actualRow));	            			 
	            		 }
	    
		                 synchronize(stmtRemote1,stmtLocal,posSetup, rs.getString("Referent"));	     
			}
		
			rs.close();
			
			psRemote.close();
			
			postgreConnection.transactionCommit(stmtLocal);
			
			stmtRemote1.close();
			
			stmtLocal.close();			
		
			stmtRemote.close();				 
		} catch (SQLException e) { 

			e.printStackTrace();
			
			if(stmtRemote1 != null) {
				try {
					stmtRemote1.close();
				} catch (SQLException exc) {
					logger.warning(exc.getMessage());
				}
			}
			
			stateListener.queryError(new QueryStateEvent(4,rowCount,actualRow), e.getMessage());					
			
			if(stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(4,rowCount,actualRow), exc.getMessage());					
				}
			}
			
			try {
				if(psRemote != null) {
					psRemote.close();
				}
				if(stmtLocal != null) {
					stmtLocal.close();
				}
				if(stmtRemote != null) {
					stmtRemote.close();
				}
			} catch (SQLException exc) {
				logger.warning(exc.getMessage());
			}
		}
		
		if(company != null) {
			company.close();
		}
		
        // Fired after normal completion and after an SQL error, but not after cancellation or a
        // missing company.
        stateListener.queryAtEnd(new QueryStateEvent(4,rowCount,actualRow));
		
	 }  
		
	/**
	 * Looks up one dealer by ico and code. If it is found, the helper object gets its POS, name
	 * and code and is saved. Otherwise an existing local record is deleted and a new one is left
	 * alone. The result and statement are closed in both branches before any local write, and any
	 * SQLException goes to the caller.
	 */
	public static void synchronize(Statement remoteStmt,Statement localStmt,PosSetup posSetup,String dealerCode) throws SQLException   {
		
		String sql="SELECT * FROM RegPokladna.Referenti WHERE ";
		sql+="ico=? ";
		sql+="AND Referent=?";

		PreparedStatement ps=remoteStmt.getConnection().prepareStatement(sql);
		ps.setString(1, String.valueOf(posSetup.getCompany().getIco()));
		ps.setString(2, dealerCode);

		ResultSet rs=ps.executeQuery();
		
		helper.Dealer dealer=new helper.Dealer(posSetup.getId(), dealerCode);
		
		if(rs.next()) {
			dealer.setPos(posSetup);						
			dealer.setDealerName(rs.getString("Meno"));
			dealer.setDealerCode(dealerCode);	
			
			rs.close();
			ps.close();
			
			dealer.save(localStmt);			
		
		} else {
			rs.close();
			ps.close();
			
			if(!dealer.isNew()) {
				dealer.delete(localStmt);
			}	
		} 		
	} 	
}
