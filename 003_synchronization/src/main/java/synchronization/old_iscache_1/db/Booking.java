/*
 * Copies customer orders of the POS company from the remote cache database into local PostgreSQL
 * in one transaction, reporting progress under event id 10. synchronizeAll deletes the POS's local
 * bookings and queries the remote order numbers. It then calls synchronizeBooking for each order
 * with two fresh remote statements. synchronizeBooking reads the order header and resolves the
 * customer. It turns each ordered line into a BookingItem with the discount applied, fetching a
 * missing commodity through Commodity.SynchroCommodity before saving. An order whose header,
 * customer or commodity cannot be found is logged and skipped, and the run goes on. An interrupt
 * or SQLException rolls everything back.
 */
package synchronization.old_iscache_1.db;

import helper.BookingItem;
import helper.PosSetup;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

/**
 * Trieda zodpovedna za synchronizaciu objednavok z ISCache do PostgreSQL.
 */
public class Booking {
	
	/**	Kategoria pre logovanie */
	static Logger logger = Logger.getLogger(Booking.class.toString());
	
	/**
	 * metoda synchronizuje vsetky objednavky z ISCache do
	 * lokalneho PostgreSQL.<p>
	 * Objednavky sa synchronizuju na zaklade cisla objednavky.
	 *
	 * @param cacheConnection	- spojenie na ISCache
	 * @param postgreConnection	- spojenie na lokalny PostgreSQL
	 * @param pos
	 * @param stateListener
	 * @param queryController
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener stateListener,QueryController queryController) {
		// Declared before the try so the error events and the final queryAtEnd can report the
		// progress reached.
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		PreparedStatement psRemote = null;
		ResultSet rs = null;
		
		try {
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			
			/**	otvori transakciu	*/ 
			postgreConnection.transactionBegin(stmtLocal);
			
			/**
			 * zmaz vsetky objednavky z databazy do
			 * ktorej importujes, kvoli tomu aby si nemal pri synchronizacii
			 * ziaden duplicny udaj
			 */
			sk.tallemex.pos.data.db.controller.Booking.deleteAll(stmtLocal, pos.getId());
			
			// row_count on the first row is used as the total in progress events.
			String sqlQueryRemote = "SELECT OObjednavka,count(*) AS row_count FROM SkladyaFak.Objednavky " +
				"WHERE ico=?";
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, pos.getCompany().getIco());
			rs = new ResultSet(psRemote.executeQuery());
			// The local company is opened only after the delete has run, so when it is missing the
			// transaction is rolled back to restore the deleted bookings.
			company = sk.tallemex.pos.data.db.controller.Company.open(pos.getPosNumber());
			
			if( company == null ){
				logger.warning("Neexistuje firma ico '" + pos.getCompany().getIco() + "' !" );
				postgreConnection.transactionRollback(stmtLocal);
				return;
			}
			
			/** Prejdi kurzorom aktualnej sady */
			while (rs.next()) {
				/** uloz hodnoty pre posielanie eventu */
				if( rs.getRow() == 1 )
					rowCount = rs.getLong("row_count");
				// getRow is 1-based; rows 1, 101, 201 and so on trigger the controller check
				// below.
				actualRow = rs.getRow();
				/**
				 * Zaloguj priebeh
				 */
				if( actualRow % 100 == 1 ){
					// A status of zero from the controller stops the run; any other value sends a
					// progress event.
					if( queryController.getStatus(10) != 0 )
						stateListener.queryStateChanged(
								new QueryStateEvent(
									10,
									rowCount,
									actualRow
									));
					else{
						/**	Ukonci vykonavanie longtime operacie	*/
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError(
										new QueryStateEvent(
												10,
												rowCount,
												actualRow
												),
												exc.getMessage() 
										);
							}
						}						
						stateListener.queryInterrupted(
								new QueryStateEvent(
									10,
									rowCount,
									actualRow
									));
						// The finally block still closes the result set, the statements and the
						// company, but queryAtEnd is not sent.
						return;
					}
				}
				/**
				 * Volaj synchronizovanie jednotlivych objednavok
				 */
				Statement stmt1 = cacheConnection.createStatement();
				// The second remote statement is used only by synchronizeBooking to fetch
				// commodities that are missing locally.
				Statement stmt2 = cacheConnection.createStatement();
				try {
					// An SQLException from one order escapes the loop and rolls back every order
					// written so far.
					synchronizeBooking(stmtLocal, stmt1, stmt2, pos, rs.getString("OObjednavka"));
				} finally {
					stmt1.close();
					stmt2.close();
				}
			}
			rs.close();
			
			/**	prikazem commit-exec	*/
			postgreConnection.transactionCommit(stmtLocal);
			// The finally block closes these objects again after the normal path.
			psRemote.close();
			
			stmtLocal.close();			
			stmtRemote.close();
		} catch (SQLException e) {
			// Reports the failure with the counters reached so far before trying to roll back.
			e.printStackTrace();
			stateListener.queryError(
					new QueryStateEvent(
							10,
							rowCount,
							actualRow
							),
							e.getMessage() 
				);
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(
							new QueryStateEvent(
									10,
									rowCount,
									actualRow
									),
									exc.getMessage() 
							);
				}
			}			
		} finally {
			try {
				if (rs != null) rs.close();
				if (psRemote != null) psRemote.close();
				if (stmtLocal != null) stmtLocal.close();
				if (stmtRemote != null) stmtRemote.close();
			} catch (SQLException exc) {
				logger.warning(exc.getMessage());
			}
			// Unlike the statements, the company is closed on every path, including an interrupt
			// and a missing company.
			if( company != null ){
				company.close();
			}
		}
		// Sent after a commit or an error, but not after an interrupt or a missing company.
		stateListener.queryAtEnd(		    			
			new QueryStateEvent(
				10,
				rowCount,
				actualRow
				));
	}
	
	/**
	 * synchronizuje objednavku z ISCache podla cisla objednavky
	 * spolu s jej polozkami.
	 * 
	 * @param stmtLocal		statement pre lokalny postgres
	 * @param stmtRemote	statement pre ISCache
	 * @param stmtRemote1	statement pre ISCache, na synchronizaciu chybajuceho tovaru
	 * @param pos
	 * @param obCode
	 * @throws SQLException
	 */
	public static void synchronizeBooking(Statement stmtLocal, Statement stmtRemote,Statement stmtRemote1, PosSetup pos, String obCode) 
		throws SQLException {
		// The booking object is built from the POS id and order number and filled from the remote
		// header below.
		helper.Booking booking = new helper.Booking(pos.getId(),obCode);
		String sql = "SELECT * FROM "+
					"SkladyaFak.Objednavky WHERE ico=? AND OObjednavka=?";
		PreparedStatement ps = stmtRemote.getConnection().prepareStatement(sql);
		ps.setString(1, pos.getCompany().getIco());
		ps.setString(2, obCode);
		ResultSet rs = new ResultSet(ps.executeQuery());

		// Only the first matching header row is used.
		if( rs.next() ){
			String _odberatel = rs.getString("Odberatel");
			Number _deposit = new Number( rs.getDouble("ZalohaSk") );
			String _booking = rs.getString("OObjednavka");
			Date _creationDate = rs.getIntToDate("DatumVystavenia");
			
			// The header values are copied out first because rs is reused for the item query.
			rs.close();
			
			sk.tallemex.pos.data.dao.BussinessPartner customer = sk.tallemex.pos.data.dao.BussinessPartner.open(pos.getPosNumber(),_odberatel);
			// An unknown customer skips this order without saving it; synchronizeAll carries on
			// with the next order.
			if( customer == null ){
				logger.warning("Not exist customer number '"+_odberatel+"' !");
				ps.close();
				return;
			}
			
			booking.setPos( pos );
			booking.setCustomer( customer );
			booking.setDeposit( _deposit );
			booking.setBooking( _booking );
			booking.setCreationDate( _creationDate );
			// Items are rebuilt from the remote rows each time, not merged with old ones.
			booking.clearItems();
			
			ps.close();
			sql = 	"SELECT * FROM SkladyaFak.OObjednanyTovar " +
					"WHERE ico=? AND OObjednavka=?";
			ps = stmtRemote.getConnection().prepareStatement(sql);
			ps.setString(1, pos.getCompany().getIco());
			ps.setString(2, obCode);
			rs = new ResultSet(ps.executeQuery());
			while( rs.next()  ){
				Warehouse warehouse = Warehouse.open(pos.getPosNumber(),rs.getString("Sklad"));
				// When the local commodity reports isNew, it is fetched through
				// Commodity.SynchroCommodity using the second remote statement.
				helper.Commodity commodity = new helper.Commodity( pos, rs.getString("KodTovaru"), null, null );

				if( (commodity == null) || commodity.isNew() ){
					String commodityCode = rs.getString("KodTovaru");
					
					commodity = Commodity.SynchroCommodity(stmtLocal, stmtRemote1, pos, commodityCode);
					
					// If the commodity is still missing, the whole order is dropped and the items
					// gathered so far are not saved.
					if( (commodity == null) || commodity.isNew()){
						logger.warning( "Not exist commodity number '"+commodityCode+"' !\n ");
						rs.close();
						ps.close();
						return;
					}
				}
				
				BookingItem bItem = new BookingItem();				
				bItem.setAmount( new Number( rs.getDouble( "mnozstvo" ) ));
				bItem.setCommodity( commodity );
				
				// The discount is a percentage taken off the price, for example CenabezDPH 10 with
				// rabat 15 gives 10 * (100 - 15) / 100 = 8.5.
				Number rabat = new Number( rs.getDouble("rabat"));
				Number priceWithoutVat = new Number( rs.getDouble("CenabezDPH") );
				bItem.setPriceWithoutVat( 
						priceWithoutVat.multiply( Number.HUNDRED.subtract(rabat).divide(Number.HUNDRED)));
				bItem.setCommodityBatch("*");
				
				/** Ak existuje sklad rezervuj nanho */
				if( warehouse == null ){
					// Without a known warehouse the item is stored unreserved; with one, it is
					// reserved on that warehouse.
					bItem.setWarehouse( null );
					bItem.setReserved( false );
				}else{
					bItem.setWarehouse( warehouse );
					bItem.setReserved( true );
				}
				
				booking.add(bItem);
			}
			rs.close();
			
			ps.close();
			// The booking and all its items are saved once, after every line has been read.
			booking.save(stmtLocal);
			
		}else{
			// A missing header only logs a warning; nothing is saved for this order number.
			rs.close();
			ps.close();
			logger.warning( "Not booking '"+obCode+"' !" );
		}
	}

}
