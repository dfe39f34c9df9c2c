/*
 * Copies the bookings of the POS's company from the remote cache connection into the local
 * database, all inside one local transaction. synchronizeAll deletes the local bookings for the
 * POS, lists the remote booking numbers and, for each one, calls synchronizeBooking with two fresh
 * remote statements. synchronizeBooking reads the booking header and its items through the first
 * statement. It uses the second only when an item's commodity is not yet local and must first be
 * copied with Commodity.SynchroCommodity. Progress checks every 100 rows and all listener events
 * use status index 10.
 */
package synchronization.old_iscache.db;

import helper.BookingItem;
import helper.PosSetup;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class Booking {
	
    static Logger logger = Logger.getLogger( Booking.class.toString() );

	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String sqlEscape( String value ) {
		return value == null ? null : value.replace( "'", "''" );
	}

	// closes the statement, if any, and only logs a failure to close it
	private static void closeStatement( Statement stmt ) {
		if ( stmt == null ) {
			return;
		}
		try {
			stmt.close();
		} catch ( SQLException e ) {
			logger.warning( e.getMessage() );
		}
	}

	/**
	 * Reads the total from row_count on the first row, then checks for interruption on rows 1,
	 * 101, 201 and so on; status 0 rolls back and returns.
	 */
	public static void synchronizeAll( JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener stateListener, QueryController queryController ) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		try {
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin( stmtLocal );
			// delete all booking from local database
			sk.tallemex.pos.data.db.controller.Booking.deleteAll( stmtLocal, pos.getId() );
			// retrieve all booking
			String sqlQueryRemote = "SELECT OObjednavka,count(*) AS row_count FROM SkladyaFak.Objednavky WHERE ico='" + sqlEscape( pos.getCompany().getIco() ) + "'";
			ResultSet rs = new ResultSet( stmtRemote.executeQuery( sqlQueryRemote ) );
			// The company is opened only after the remote query has run. If it is missing, the
			// delete is rolled back and the method returns without sending queryAtEnd.
			company = sk.tallemex.pos.data.db.controller.Company.open( pos.getPosNumber() );
			if ( company == null ) {
				logger.warning("Neexistuje firma ico '"+pos.getCompany().getIco()+"' !");
				postgreConnection.transactionRollback( stmtLocal );
				return;
			}
			while ( rs.next() ) {
				if ( rs.getRow() == 1 ) {
					rowCount = rs.getLong( "row_count" );
				}
				actualRow = rs.getRow();
				if ( actualRow % 100 == 1 ) {
					if ( queryController.getStatus( 10 ) == 0 ) {
						if ( stmtLocal != null ) {
							try {
								postgreConnection.transactionRollback( stmtLocal );
							} catch ( SQLException exc ) {
								stateListener.queryError( new QueryStateEvent( 10, rowCount, actualRow ), exc.getMessage() );
							}
						}
						stateListener.queryInterrupted( new QueryStateEvent( 10, rowCount, actualRow ) );
						return;
					} else {
						stateListener.queryStateChanged( new QueryStateEvent( 10, rowCount, actualRow ) );
					}
				}
				// synchronize
				Statement stmtRemoteBooking = cacheConnection.createStatement();
				Statement stmtRemoteCommodity = cacheConnection.createStatement();
				// Two statements are needed because synchronizeBooking keeps a result set open on
				// one while SynchroCommodity queries through the other, and stmtRemote is still
				// busy with the outer result set.
				try {
					synchronizeBooking( stmtLocal, stmtRemoteBooking, stmtRemoteCommodity, pos, rs.getString( "OObjednavka" ) );
				} finally {
					stmtRemoteBooking.close();
					stmtRemoteCommodity.close();
				}
			} // end while ( rs.next() ) {
			rs.close();
			// The commit happens only after every booking has been processed; any SQLException
			// reaches the catch below and is rolled back.
			postgreConnection.transactionCommit( stmtLocal );
			stmtLocal.close();
			stmtRemote.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			stateListener.queryError( new QueryStateEvent( 10, rowCount, actualRow ), e.getMessage() );
			if ( stmtLocal != null ) {
				try {
					postgreConnection.transactionRollback( stmtLocal );
				} catch ( SQLException exc ) {
					stateListener.queryError( new QueryStateEvent( 10, rowCount, actualRow ), exc.getMessage() );
				}
			}
		} finally {
			// closing the remote statement also closes its result set
			closeStatement( stmtLocal );
			closeStatement( stmtRemote );
		}
		if ( company != null ) {
			company.close();
		}
		stateListener.queryAtEnd( new QueryStateEvent( 10, rowCount, actualRow ) );
	}
	
	/**
	 * Rebuilds one booking from its remote header and item rows and saves it through the local
	 * statement. A missing customer, commodity or header makes it return without saving that
	 * booking, and the run goes on with the next one.
	 */
	public static void synchronizeBooking( Statement stmtLocal, Statement stmtRemote, Statement stmtRemote1, PosSetup pos, String bookingCode ) throws SQLException {
		// create the book
		helper.Booking booking = new helper.Booking( pos.getId(), bookingCode );
		// get booking header
		String sql = "SELECT * FROM SkladyaFak.Objednavky WHERE ico='" + sqlEscape( pos.getCompany().getIco() ) + "' AND OObjednavka='" + sqlEscape( bookingCode ) + "'";
		ResultSet rs = new ResultSet( stmtRemote.executeQuery( sql ) );
		// Only the first header row is used.
		if ( rs.next() ) {
			String customerCode = rs.getString( "Odberatel" );
			sk.tallemex.math.Number deposit = new sk.tallemex.math.Number( rs.getDouble( "ZalohaSk" ) );
			String bookingNumber = rs.getString( "OObjednavka" );
			Date creationDate = rs.getIntToDate( "DatumVystavenia" );
			// The header result set is closed before stmtRemote is reused for the items query.
			rs.close();
			// check the customer
			sk.tallemex.pos.data.dao.BussinessPartner customer = sk.tallemex.pos.data.dao.BussinessPartner.open( pos.getPosNumber(), customerCode );
			if ( customer == null ) {
				logger.warning("Not exist customer number '"+customerCode+"' !");
				return;
			}
			// set the book details
			booking.setPos( pos );
			booking.setCustomer( customer );
			booking.setDeposit( deposit );
			booking.setBooking( bookingNumber );
			booking.setCreationDate( creationDate );
			// Items are cleared so the booking holds exactly the remote item rows.
			booking.clearItems();
			// get booking items
			sql = "SELECT * FROM SkladyaFak.OObjednanyTovar WHERE ico='" + sqlEscape( pos.getCompany().getIco() ) + "' AND OObjednavka='" + sqlEscape( bookingCode ) + "'";
			rs = new ResultSet( stmtRemote.executeQuery( sql ) );
			while ( rs.next() ) {
				// check warehouse
				sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open( pos.getPosNumber(), rs.getString( "Sklad" ) );
				// check commodity
				helper.Commodity commodity = new helper.Commodity( pos, rs.getString( "KodTovaru" ), null, null );
				// A commodity that is not yet local is first synchronized from the remote side
				// through stmtRemote1, because stmtRemote is still reading the items.
				if ( commodity == null || commodity.isNew() ) {
					String commodityCode = rs.getString( "KodTovaru" );
					// synchronize the commodity
					commodity = Commodity.SynchroCommodity( stmtLocal, stmtRemote1, pos, commodityCode );
					if ( commodity == null || commodity.isNew() ) {
						logger.warning("Not exist commodity number '"+commodityCode+"' !\n ");
						// Returning here discards the items already added; nothing is saved for
						// this booking.
						return;
					}
				}
				BookingItem item = new BookingItem();
				// setup the item
				item.setAmount( new sk.tallemex.math.Number( rs.getDouble( "mnozstvo" ) ) );
				item.setCommodity( commodity );
				sk.tallemex.math.Number rabat = new sk.tallemex.math.Number( rs.getDouble( "rabat" ) );
				sk.tallemex.math.Number priceWithoutVat = new sk.tallemex.math.Number( rs.getDouble( "CenabezDPH" ) );
				// The discount is applied as a percentage: CenabezDPH 200 with rabat 15 gives 200
				// × (100 − 15) / 100 = 170.
				item.setPriceWithoutVat( priceWithoutVat.multiply( sk.tallemex.math.Number.HUNDRED.subtract( rabat ).divide( sk.tallemex.math.Number.HUNDRED ) ) );
				item.setCommodityBatch( "*" );
				// Only items with a known local warehouse are marked as reserved.
				if ( warehouse == null ) {
					item.setWarehouse( null );
					item.setReserved( false );
				} else {
					item.setWarehouse( warehouse );
					item.setReserved( true );
				}
				booking.add( item );
			}
			rs.close();
			booking.save( stmtLocal );
		} else {
			rs.close();
			logger.warning("Not booking '"+bookingCode+"' !");
			return;
		}
	}
}
