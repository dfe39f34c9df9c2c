/*
 * Copies the company's reservations from the remote database into the local one for a single POS.
 * synchronizeAll opens one local transaction, deletes the POS's local reservations, then walks the
 * remote reservation codes and calls synchronizeReservation for each one. It passes its own local
 * statement, so every save joins that transaction. Progress, interruption and errors reach the
 * state listener under query id 9. An interruption or SQLException rolls the transaction back;
 * otherwise it is committed after the last row.
 */
package synchronization.iscache.db;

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

	static Logger logger = Logger.getLogger(Reservation.class.toString());
	
	public static void synchronizeAll(
			JDBCConnection cacheConnection, 
			JDBCConnection postgreConnection, 
			PosSetup pos,
			QueryStateListener stateListener,
			QueryController queryController)
	{
		long rowCount = 0;
		long actualRow = 0;
		Statement cacheStmt = null;
		Statement postgreStmt = null;
		sk.tallemex.pos.data.dao.Company company = null;

		try {
			cacheStmt = cacheConnection.createStatement();
			postgreStmt = postgreConnection.createStatement();
			// The transaction starts before the delete, so the delete and every later save are
			// committed or rolled back as one unit.
			postgreConnection.transactionBegin(postgreStmt);
			
			sk.tallemex.pos.data.db.controller.Reservation.deleteAll(postgreStmt, pos.getId());

			StringBuilder sql_query = new StringBuilder();
			// The row_count aggregate is read only from the first row, where it serves as the
			// total in progress events.
			sql_query.append("SELECT Rezervacia,count(*) AS row_count");
			sql_query.append(" FROM SkladyaFak.Rezervacie");
			sql_query.append(" WHERE ico='");
			// The company is looked up after the delete has already run, so the null branch must
			// roll back to undo it.
			company = pos.getCompany();
			
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '" +  pos.getPosNumber() + "' !");
				postgreConnection.transactionRollback(postgreStmt);
				return;
			}
			sql_query.append(company.getIco()).append("'");
			
			ResultSet rs = new ResultSet(cacheStmt.executeQuery(sql_query.toString()));
			
			while (rs.next()) {									
				if (rs.getRow() == 1) {
					rowCount = rs.getLong("row_count");
				}
				actualRow = rs.getRow();
				// check for interupted query
				if (actualRow % 100 == 1) {
					// The check runs on rows 1, 101, 201 and so on. A status of 0 for query 9
					// means stop, so the local work is rolled back and the method returns without
					// committing.
					if (queryController.getStatus(9) == 0) {
						if (postgreStmt != null) {
							try {
								postgreConnection.transactionRollback(postgreStmt);
							} catch (SQLException e1) {
								stateListener.queryError(new QueryStateEvent(
									9, 
									rowCount, 
									actualRow), 
									e1.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(
							9, 
							rowCount, 
							actualRow));
						company.close();
						return;
					}
					stateListener.queryStateChanged(new QueryStateEvent(
						9, 
						rowCount, 
						actualRow));
				}
				// Each reservation gets a fresh remote statement, so its inner queries do not
				// disturb the result set still open on cacheStmt. The finally block closes it even
				// when synchronizeReservation throws.
				Statement cacheStmt1 = cacheConnection.createStatement();
				try {
					synchronizeReservation(postgreStmt, cacheStmt1, pos, rs.getString("Rezervacia"));
				} finally {
					Synchronization.closeQuietly(cacheStmt1);
				}
			}
			rs.close();
			
			// The commit is reached only after every remote row has been processed.
			postgreConnection.transactionCommit(postgreStmt);
			postgreStmt.close();
			cacheStmt.close();		

		} catch (SQLException e) {
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(
				9, rowCount, actualRow), e.getMessage()
			);

			if (postgreStmt != null) {
				try {
					postgreConnection.transactionRollback(postgreStmt);
				} catch (SQLException e1) {
					stateListener.queryError(new QueryStateEvent(
						9, rowCount, actualRow), e1.getMessage()
					);
				}
			}
		} finally {
			// Closing in finally also covers the interrupted return and the error path.
			Synchronization.closeQuietly(cacheStmt);
			Synchronization.closeQuietly(postgreStmt);
		}

		if (company != null) {
			company.close();
		}

		stateListener.queryAtEnd(new QueryStateEvent(
			9, rowCount, actualRow)
		);
	}

	
	/**
	 * Synchronizes one reservation and its reserved commodities from the remote
	 * database into the local database.
	 * 
	 * @param stmtLocal
	 * @param stmtRemote
	 * @param pos
	 * @param reservationCode
	 * @throws SQLException
	 */
	public static void synchronizeReservation(
		Statement stmtLocal, 
		Statement stmtRemote, 
		PosSetup pos, 
		String reservationCode) 
	throws SQLException {
		
		// An existing local reservation for this POS number and code is reused; otherwise a new
		// one is created.
		sk.tallemex.pos.data.dao.Reservation reservation = sk.tallemex.pos.data.dao.Reservation.open(pos.getPosNumber(), reservationCode);
		
		if (reservation == null) {
			reservation = sk.tallemex.pos.data.dao.Reservation.create();
		}

		
		PreparedStatement ps = stmtRemote.getConnection().prepareStatement(
			"SELECT * FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?");
		ps.setString(1, String.valueOf(pos.getCompany().getIco()));
		ps.setString(2, reservationCode);
		
		ResultSet rs = new ResultSet(ps.executeQuery());
		
		if (rs.next()) {			
			String _odberatel = rs.getString("Odberatel");
			String _sklad = rs.getString("Sklad");
			sk.tallemex.math.Number _deposit = new sk.tallemex.math.Number(rs.getDouble("ZalohaSk"));
			String _reservation = rs.getString("Rezervacia");			
			rs.close();

			ps.close();
			sk.tallemex.pos.data.dao.BussinessPartner customer = sk.tallemex.pos.data.dao.BussinessPartner.open(pos.getPosNumber(), _odberatel);
			
			// A missing local customer or warehouse skips the reservation without an exception, so
			// the caller's loop and transaction carry on.
			if (customer == null) {
				logger.warning("Not exist customer number '" +  _odberatel + "' !");
				return;
			}
			
			sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), _sklad);
			
			if (warehouse == null) {
				logger.warning("Not exist warehouse number '" +  _sklad + "' !");
				return;
			}
			
			reservation.setPosId(pos.getId());
			reservation.setCustomerId(customer.getId());
			reservation.setDeposit(_deposit);
			reservation.setReservation(_reservation);
			
			ps = stmtRemote.getConnection().prepareStatement(
				"SELECT * FROM SkladyaFak.RezervovanyTovar WHERE ico=? AND Rezervacia=?");
			rs = null;
			try {
			ps.setString(1, String.valueOf(pos.getCompany().getIco()));
			ps.setString(2, reservationCode);
			
			rs = new ResultSet(ps.executeQuery());
			
			// Items are cleared before the reload, so only commodities still present remotely end
			// up attached.
			reservation.clearItems();
			
			while (rs.next()) {
				
				helper.Commodity commodity = new helper.Commodity(pos, rs.getString("KodTovaru"), null, null);
									
				// An unknown commodity returns from the whole method before the save, so none of
				// this reservation is stored. The finally block still closes rs and ps.
				if (commodity.isNew()) {
					logger.warning("Not exist commodity number '" +  rs.getString("KodTovaru") + "' !");
					return;
				}
				
				// An existing item with the same reservation id and commodity code is updated in
				// place, using the first match; otherwise a new item is created.
				List<ReservationItem> items = sk.tallemex.pos.data.db.controller.Reservation.findReservationItem(
					stmtLocal, 
					reservation.getId(), 
					commodity.getCommodityCode());
				
				ReservationItem item = null;
				
				if (items.size() == 0) {
					item = ReservationItem.create();
				} else {
					item = items.get(0);
				}
				
				item.setAmount(new sk.tallemex.math.Number(rs.getDouble("mnozstvo")));
				item.setCommodityCode(commodity.getCommodityCode());
				item.setPriceWithoutVat(new sk.tallemex.math.Number(rs.getDouble("CenabezDPH")));
				item.setWarehouseCode(warehouse.getWarehouseCode());
				item.setCommodityBatch("*");
				
				reservation.addItem(item);
			
			}
			} finally {
				if (rs != null) {
					rs.close();
				}
				ps.close();
			}
			// Saving through stmtLocal keeps the write inside the caller's transaction.
			reservation = reservation.save(stmtLocal);
			
		} else {
			// With no remote row, nothing is saved and the case is only logged.
			rs.close();
			ps.close();
			logger.warning("Not reservation '" +  reservationCode + "' !");
		}
	}
}
