/*
 * Rebuilds a point of sale's local users and roles from the company's referent records on the
 * remote connection, inside one local transaction. synchronizeAll deletes the POS's users and
 * roles, then lists every referent of the company with no filter on activity. It reports progress
 * every hundred rows and lets the controller cancel. Each code goes to synchronize, which joins
 * the referent with its POS access row and saves one role plus one user linked to it. All writes
 * use the shared local statement and are committed after the last row.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.db.controller.UserRole;
import sk.tallemex.sql.JDBCConnection;

public class Users {

    static Logger logger=Logger.getLogger(Users.class.toString());
	
    public static void synchronizeAll(JDBCConnection cacheConnection,JDBCConnection postgreConnection,PosSetup posSetup,QueryStateListener stateListener,QueryController queryController) { 
		 
		long rowCount=0;
		
		long actualRow=0;
		
		sk.tallemex.pos.data.dao.Company company=null;
			  
		Statement stmtRemote=null,stmtRemote1=null,stmtLocal=null;
		
		PreparedStatement psRemote=null;
		
		try {
			company = posSetup.getCompany();
			
			// With no company the method returns before any statement is created, and queryAtEnd
			// is skipped.
			if(company == null) {
				
				logger.warning("Neexistuje firma pre pokladnu '"+posSetup.getPosNumber()+"' !");
				
				return;
			}
			
			stmtRemote=cacheConnection.createStatement();

			stmtLocal=postgreConnection.createStatement();
			
			stmtRemote1=cacheConnection.createStatement();
			
			postgreConnection.transactionBegin(stmtLocal);
			
			// Users and roles are deleted by POS number, while the records saved later carry the
			// POS id.
			sk.tallemex.pos.data.db.controller.Users.deleteAll(stmtLocal, posSetup.getPosNumber());
			
			UserRole.deleteAll(stmtLocal, posSetup.getPosNumber());
			
			String sqlQueryRemote="select *,count(*) AS row_count from RegPokladna.Referenti where ico=?";
			
			psRemote=stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, String.valueOf(posSetup.getCompany().getIco()));
			
			ResultSet rs = psRemote.executeQuery();
		
				while(rs.next()) { 
	            		 if(rs.getRow() == 1) {
	            			 rowCount=rs.getLong("row_count");
	            		 }
	            		 actualRow=rs.getRow();
	            		 // Cancellation is checked on rows 1, 101, 201 and so on. A status of 0
	            		 // rolls back and returns. The finally block still closes all four
	            		 // statements, but queryAtEnd and the company close are skipped.
	            		 if( actualRow % 100 == 1) {
	            		 
	            		     if(queryController.getStatus(3) == 0) {
	            		    	 if(stmtLocal != null) {
	            				  try {
									postgreConnection.transactionRollback(stmtLocal);
								} catch (SQLException exc) {
									stateListener.queryError(new QueryStateEvent(3,rowCount,actualRow), exc.getMessage());					
								}
	            		    	 }
	            				
	            				stateListener.queryInterrupted(new QueryStateEvent(3,rowCount,actualRow));					            				  
	            				
	            				return;
	            				 
	            			 }
	            			 
	            			 stateListener.queryStateChanged(new QueryStateEvent(3,rowCount,actualRow));	            			 
	            		 }
	    
		                 // stmtRemote1 only supplies the remote connection for the per-code query
		                 // while rs is still open.
		                 synchronize(stmtRemote1,stmtLocal,posSetup, rs.getString("Referent"));	     
			}
		
			rs.close();
			
			psRemote.close();
			
			postgreConnection.transactionCommit(stmtLocal);
			
			stmtLocal.close();		
		
			stmtRemote.close();				 
		} catch (SQLException e) { 

			e.printStackTrace();
			
			stateListener.queryError(new QueryStateEvent(3,rowCount,actualRow), e.getMessage());					
			
			if(stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(3,rowCount,actualRow), exc.getMessage());					
				}
			}
		}
		
		finally {
			// Runs on every exit from the try, including cancellation. Statements already closed
			// on the success path are closed again, which has no effect in JDBC.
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
				if(stmtRemote1 != null) {
					stmtRemote1.close();
				}
			} catch (SQLException exc) {
				stateListener.queryError(new QueryStateEvent(3,rowCount,actualRow), exc.getMessage());
			}
		}
		
		if(company != null) {
			company.close();
		}
		
        stateListener.queryAtEnd(new QueryStateEvent(3,rowCount,actualRow));
		
	 }  
		
	/**
	 * The left join keeps a referent that has no access row. In that case every access column
	 * reads as SQL NULL, so getBoolean gives false and getInt, getDouble and getFloat give 0.
	 */
	public static void synchronize(Statement remoteStmt,Statement localStmt,PosSetup posSetup,String userCode) throws SQLException   {
		
        String sql="SELECT * FROM RegPokladna.Referenti referent";
        sql+=" LEFT JOIN Security.POSAccess access ON access.ICO=referent.ico";
        sql+=" AND access.USER_CODE=referent.Referent";
        sql+=" WHERE referent.ico=? AND referent.Referent=?";
        
        PreparedStatement ps=remoteStmt.getConnection().prepareStatement(sql);
        ps.setString(1, String.valueOf(posSetup.getCompany().getIco()));
        ps.setString(2, userCode);
        
        ResultSet rs=ps.executeQuery();
      
        if(rs.next()) {
        	// The existing user and role for this POS and code are reused; otherwise new ones are
        	// created.
        	sk.tallemex.pos.data.dao.Users user=sk.tallemex.pos.data.dao.Users.open(posSetup.getPosNumber(), userCode);
        	
        	if(user == null)  { 
        		user=sk.tallemex.pos.data.dao.Users.create();
        	}
        	
        	sk.tallemex.pos.data.dao.UserRole role=sk.tallemex.pos.data.dao.UserRole.open(posSetup.getPosNumber(), userCode);
        	
        	if(role == null) {
        		role=sk.tallemex.pos.data.dao.UserRole.create();
        	}
        	
        	// The granted list is a comma-separated string, and wrapping both sides in commas
        	// makes the test match whole entries only. For POS 12 and list "3,12" the test is
        	// ",3,12,".contains(",12,") and succeeds; POS 1 against the same list fails although
        	// "1" is a substring. A NULL list becomes ",null," and matches no number.
        	if(("," + rs.getString("list_of_granted_pos") + ",").contains( ( "," + posSetup.getPosNumber() + ",")) ){
        		// On a granted POS the remote aktivny flag decides; on any other POS the user is
        		// set inactive.
        		user.setActive(rs.getBoolean("aktivny"));
        	} else {
        		user.setActive(false);
        	}
       		user.setChangePassword(rs.getBoolean("zmenitHeslo"));
       		user.setPosId(posSetup.getId());
       		user.setName(rs.getString("Meno"));
       		user.setNameForParagon(rs.getString("MenoPreTlac"));
            user.setPsw(rs.getString("heslo"));
            user.setUserCode(userCode);
            
            role.setName(userCode);
            role.setPosId(posSetup.getId());
            role.setCanAddCash(rs.getBoolean("can_takein_cash"));
            role.setCanChangeSellingPrice(rs.getBoolean("can_change_selling_price"));
            role.setCanRemoveCash(rs.getBoolean("can_takeout_cash"));
            role.setCanSellToLoss(rs.getBoolean("can_sell_to_loss"));
            role.setCanSetExchangeRate(rs.getBoolean("can_set_exchange_rate"));
            role.setCanSetupFM(rs.getBoolean("can_setup_fm"));
            role.setCanSetupPOS(rs.getBoolean("can_setup_pos"));
            role.setCanUseAbsoluteDiscount(rs.getBoolean("can_use_absolute_discount"));
            role.setMaximumCommodityDiscount(new sk.tallemex.math.Number(rs.getDouble("maximum_commodity_discount")));
            role.setMaximumParagonDiscount(new sk.tallemex.math.Number(rs.getDouble("maximum_paragon_discount")));
            role.setCanDoDailyClosure(rs.getBoolean("can_do_daily_closure"));
            role.setCanDoMonthlyClosure(rs.getBoolean("can_do_monthly_closure"));
            role.setCanDoCommodityReturnment(rs.getBoolean("can_do_commodity_returnment"));
            role.setCanCancelCommoditySell(rs.getBoolean("can_cancel_commodity_sell"));
            role.setCanDoRepeatedPrintOnLastBill(rs.getBoolean("can_do_repeated_print_on_last_bill"));
            role.setCanDoRepeatedPrintOnOpenedDay(rs.getBoolean("can_do_repeated_print_on_opened_day"));
            role.setCanDoRepeatedPrintOnClosedDay(rs.getBoolean("can_do_repeated_print_on_closed_day"));
            role.setCanRegisterCommodity(rs.getBoolean("can_register_commodity"));
            role.setMaxRepeatedPrint(rs.getInt("max_repeated_print"));
            role.setCanFinishParagon(rs.getBoolean("can_finish_paragon"));
            // This amount is read with getFloat, while the two discount limits use getDouble.
            role.setMinimalCommodityMarge(new sk.tallemex.math.Number(rs.getFloat("minimum_commodity_marge")));
            // Training mode is granted to every synchronized role, whatever the remote data says.
            role.setCanSetTrainingMode(true);
            
        	// The role is saved first. The returned objects replace the locals, so setRoles links
        	// the saved user to a list that holds just the saved role.
        	role=UserRole.save(localStmt, role);
        	
        	user=sk.tallemex.pos.data.db.controller.Users.save(localStmt, user);
        	
            List<sk.tallemex.pos.data.dao.UserRole> roles=new ArrayList<>();
            
            roles.add(role);
            
        	sk.tallemex.pos.data.db.controller.Users.setRoles(localStmt, user, roles);
        	
        	role.close();
        	
        	role=null;
        	
        	user.close();
        	
        	user=null;
            
        }
   
        // Closed whether or not the referent was found.
        rs.close();			
        
        ps.close();
	} 	
}
