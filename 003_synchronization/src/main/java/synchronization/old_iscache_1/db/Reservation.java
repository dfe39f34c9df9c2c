/*
 * Copies the company's reservations and their items from the remote connection into local
 * reservation records, inside one local transaction. synchronizeAll clears the POS's local
 * reservations, lists the remote reservation codes, reports progress every hundred rows and
 * honours cancellation through the controller. For each code it opens a fresh remote statement and
 * calls synchronizeReservation. That method reads the header, resolves the customer and warehouse,
 * rebuilds the item list and saves the reservation through the shared local statement. The commit
 * comes only after the last code.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class Reservation {

	static Logger logger=Logger.getLogger(Reservation.class.toString());
	
	public static void synchronizeAll(JDBCConnection cacheConnection,JDBCConnection postgreConnection,PosSetup pos,QueryStateListener stateListener,QueryController queryController) { 
		 
		long rowCount=0;
		
		long actualRow=0;
				
		sk.tallemex.pos.data.dao.Company company=null;
			  
		Statement stmtRemote=null,stmtLocal=null;
		
		PreparedStatement psRemote=null;
		
		try {
			company = pos.getCompany();
			
			// A missing company ends the run before any statement exists, and queryAtEnd is fired
			// here because this return skips the one at the end of the method.
			if(company == null) {
				logger.warning("Neexistuje firma !");
				stateListener.queryAtEnd(new QueryStateEvent(9,rowCount,actualRow));
				return;
			}
			
			stmtRemote=cacheConnection.createStatement();

			stmtLocal=postgreConnection.createStatement();
			
			postgreConnection.transactionBegin(stmtLocal);
			
			sk.tallemex.pos.data.db.controller.Reservation.deleteAll(stmtLocal, pos.getId());
			
			String sqlQueryRemote="SELECT Rezervacia,count(*) AS row_count FROM SkladyaFak.Rezervacie WHERE ";
			sqlQueryRemote+="ico=?";
			
			psRemote=stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, String.valueOf(company.getIco()));
			
			ResultSet rs = new ResultSet(psRemote.executeQuery());
		
				while(rs.next()) { 
	            		 // row_count repeats on each row, so the total is taken from the first row
	            		 // only.
	            		 if(rs.getRow() == 1) {
	            			 rowCount=rs.getLong("row_count");
	            		 }
	            		 actualRow=rs.getRow();
	            		 // Progress and cancellation are checked on rows 1, 101, 201 and so on. A
	            		 // controller status of 0 rolls back, reports the interruption and
	            		 // returns, so the finally block closes the statements but the company is
	            		 // not closed and queryAtEnd is not fired.
	            		 if( actualRow % 100 == 1) {

		            		 if(queryController.getStatus(9) == 0) {
		            			 if(stmtLocal != null) {
		            				  try {
										postgreConnection.transactionRollback(stmtLocal);
									} catch (SQLException exc) {
										stateListener.queryError(new QueryStateEvent(9,rowCount,actualRow), exc.getMessage());					
									}
		            			 }
		            			
		            			stateListener.queryInterrupted(new QueryStateEvent(9,rowCount,actualRow));					            				  
		            			
		            			return;
		            				 
		            		 }
		            			 
		            		 stateListener.queryStateChanged(new QueryStateEvent(9,rowCount,actualRow));	            			 
	            		 }

		    			 // Each reservation gets its own remote statement, closed in the finally
		    			 // block even when synchronizeReservation throws.
		    			 Statement stmt1=cacheConnection.createStatement();
	            		 
		                 try {
		                	 synchronizeReservation(stmtLocal,stmt1,pos, rs.getString("Rezervacia"));
		                 } finally {
		                	 stmt1.close();
		                 }
		                 
			}
		
			rs.close();
			
			psRemote.close();
			
			postgreConnection.transactionCommit(stmtLocal);
			
			stmtLocal.close();
		
			stmtRemote.close();				 
		} catch (SQLException e) { 

			e.printStackTrace();
			
			stateListener.queryError(new QueryStateEvent(9,rowCount,actualRow), e.getMessage());					
			
			if(stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(9,rowCount,actualRow), exc.getMessage());					
				}
			}
		}
		
		finally {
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
				stateListener.queryError(new QueryStateEvent(9,rowCount,actualRow), exc.getMessage());
			}
		}
		
		if(company != null) {
			company.close();
		}
			  
        stateListener.queryAtEnd(new QueryStateEvent(9,rowCount,actualRow));		 
	 }  
	
	/**
	 * The arguments come local statement first, remote second, the reverse of the other
	 * synchronize methods. The reservation is opened by POS number and code, or created when none
	 * exists.
	 */
	public static void synchronizeReservation(Statement stmtLocal,Statement stmtRemote,PosSetup pos,String reservationCode) throws SQLException   {
		
		sk.tallemex.pos.data.dao.Reservation reservation=sk.tallemex.pos.data.dao.Reservation.open(pos.getPosNumber(), reservationCode);
		
		if(reservation == null) {
			reservation=sk.tallemex.pos.data.dao.Reservation.create();
		}		
		
		String sql="SELECT * FROM SkladyaFak.Rezervacie WHERE ";
		sql+="ico=? ";
		sql+="AND Rezervacia=?";

		PreparedStatement ps=stmtRemote.getConnection().prepareStatement(sql);
		ps.setString(1, String.valueOf(pos.getCompany().getIco()));
		ps.setString(2, reservationCode);

		ResultSet rs=new ResultSet(ps.executeQuery());
		
	    if(rs.next()) {
		    
			// The header values are kept in locals so the result and statement can be closed
			// before ps and rs are reused for the item query.
			String _odberatel=rs.getString("Odberatel");
			
			String _sklad=rs.getString("Sklad");
			
			sk.tallemex.math.Number _deposit=new sk.tallemex.math.Number(rs.getDouble("ZalohaSk"));
			
			String _reservation=rs.getString("Rezervacia");
			
			rs.close();
			
			ps.close();
			
			sk.tallemex.pos.data.dao.BussinessPartner customer=sk.tallemex.pos.data.dao.BussinessPartner.open(pos.getPosNumber(), _odberatel);
			
			// A missing customer or warehouse logs a warning and returns before any field is set,
			// so this reservation is not saved and the run moves on to the next code.
			if(customer == null) {
		      	 logger.warning("Not exist customer number '"+_odberatel+"' !");			    	  				
			    return;
		    }
			
			sk.tallemex.pos.data.dao.Warehouse warehouse=sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), _sklad);
			
			
			if(warehouse == null) {
		      	 logger.warning("Not exist warehouse number '"+_sklad+"' !");			    	  				
				return;
			}
			
		    reservation.setPosId(pos.getId());
		    
		    reservation.setCustomerId(customer.getId());
		    
		    reservation.setDeposit(_deposit);
		    
		    reservation.setReservation(_reservation);
		    
			sql="SELECT * FROM SkladyaFak.RezervovanyTovar WHERE ";
			sql+="ico=? ";
			sql+="AND Rezervacia=?";

			ps=stmtRemote.getConnection().prepareStatement(sql);
			ps.setString(1, String.valueOf(pos.getCompany().getIco()));
			ps.setString(2, reservationCode);

			rs=new ResultSet(ps.executeQuery());
			
			// The item list is cleared and rebuilt from the remote rows. Each row is matched to an
			// existing local item by reservation id and commodity code, so that record is reused
			// instead of a second one being created.
			reservation.clearItems();
			
	          while(rs.next()) {
	        	  
	        	  helper.Commodity commodity=new helper.Commodity(pos, rs.getString("KodTovaru"),null,null);
		        		
	  			// An unknown commodity ends the whole reservation here; save is never reached, so
	  			// nothing of it is written.
	  			if(commodity.isNew()) {
      			    logger.warning("Not exist commodity number '"+rs.getString("KodTovaru")+"' !");			    	  				
	  				rs.close();
	  				ps.close();
	  				return;
	  			}
	                       		
	      		List<ReservationItem> items=sk.tallemex.pos.data.db.controller.Reservation.findReservationItem(stmtLocal, reservation.getId(), commodity.getCommodityCode());
	      		
	      		ReservationItem item=null;
	      		
	      		if(items.size() == 0) {
	      			item=ReservationItem.create();
	      		} else {
	      			item=items.get(0);
	      		}
	               		
	                  
        		item.setAmount(new sk.tallemex.math.Number(rs.getDouble("mnozstvo")));
        		item.setCommodityCode(commodity.getCommodityCode());
        		item.setPriceWithoutVat(new sk.tallemex.math.Number(rs.getDouble("CenabezDPH")));	                        		
        		item.setWarehouseCode(warehouse.getWarehouseCode());
        		// Every item gets the batch "*" and the warehouse code of the reservation.
        		item.setCommodityBatch("*");
        		
        		reservation.addItem(item);
        	  }	
	          
			rs.close();						
			
			ps.close();
			
			reservation=reservation.save(stmtLocal);
			
	    } else {
	    	rs.close();
	    	ps.close();
	    	// A code listed by the first query but absent here only logs a warning.
	    	logger.warning("Not reservation '"+reservationCode+"' !");
	    }
		
	} 			
}
