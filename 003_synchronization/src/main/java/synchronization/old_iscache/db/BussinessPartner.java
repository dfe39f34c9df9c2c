/*
 * Imports the business partners of the POS's company from the remote cache connection into the
 * local database. synchronizeAll removes the POS's local partners and reads every remote partner
 * row for the company. For each row it reuses the local partner with the same code, or creates
 * one, and fills it from the remote columns. Rows are checked for interruption every 100 rows, and
 * all listener events use status index 0.
 */
package synchronization.old_iscache.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class BussinessPartner {
	
    static Logger logger = Logger.getLogger( BussinessPartner.class.toString() );

	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String sqlEscape( String value ) {
		return value == null ? null : value.replace( "'", "''" );
	}

	/**
	 * A null company returns before the transaction starts; the statements already created are
	 * still closed in the finally block.
	 */
	public static void synchronizeAll( JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener statusListener, QueryController queryController ) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		ResultSet rs = null;
		try {
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			// check a company
			company = pos.getCompany();
			if ( company == null ) {
				logger.warning("Neexistuje firma pre pokladnu '"+pos.getId()+"' !");
				return;
			}
			postgreConnection.transactionBegin( stmtLocal );
			// delete all the customers from local database
			sk.tallemex.pos.data.db.controller.BussinessPartner.deleteAll( pos.getId() );
			// retrieve the all customers
			String sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.ObchodniPartneri where ico='" + sqlEscape( company.getIco() ) + "'";
			// Every row carries the total in row_count; it is read only from row 1 and then used
			// in every progress event.
			rs = stmtRemote.executeQuery( sqlQueryRemote );
			// import all customers
			while( rs.next() ) {
				if ( rs.getRow() == 1 ) {
					rowCount = rs.getLong( "row_count" );
				}
				actualRow = rs.getRow();
				// The controller is asked on rows 1, 101, 201 and so on. Status 0 rolls back,
				// reports the interruption and returns without sending queryAtEnd.
				if ( actualRow % 100 == 1 ) {
					if ( queryController.getStatus( 0 ) == 0 ) {
						if ( stmtLocal != null ) {
							try {
								postgreConnection.transactionRollback( stmtLocal );
							} catch ( SQLException exc ) {
								statusListener.queryError( new QueryStateEvent( 0, rowCount, actualRow ), exc.getMessage() );
							}
						}
						company.close();
						statusListener.queryInterrupted( new QueryStateEvent( 0, rowCount, actualRow ) );
						return;
					} else {
						statusListener.queryStateChanged( new QueryStateEvent( 0, rowCount, actualRow ) );
					}
				}
				String partnerIco = rs.getString( "Odberatel" );
				// retrieve a customer with the same ico
				sk.tallemex.pos.data.dao.BussinessPartner partner = sk.tallemex.pos.data.dao.BussinessPartner.open( pos.getPosNumber(), partnerIco );
				// The partner is looked up by the remote Odberatel value, which also becomes its
				// code, so a repeated value updates the same partner.
				if ( partner == null ) partner = sk.tallemex.pos.data.dao.BussinessPartner.create();
				// set up the customer
				partner.setAddress1( rs.getString( "Adresa1" ) );
				partner.setAddress2( rs.getString( "Adresa2" ) );
				partner.setCity( rs.getString( "Obec" ) );
				partner.setPosId( pos.getId() );
				partner.setContactPerson( rs.getString( "KontaktnaOsoba" ) );
				// Every imported partner is marked as a customer and not as a supplier.
				partner.setCustomer( true );
				partner.setFax( rs.getString( "Fax" ) );
				partner.setIcdph( rs.getString( "ICDPH" ) );
				partner.setIcoPartner( partnerIco );
				// ico is used as the partner code
				partner.setCode( partnerIco );
				partner.setName( rs.getString( "Nazov" ) );
				partner.setPostalCode( rs.getString( "PSC" ) );
				partner.setSupplier( false );
				partner.setTelephone( rs.getString( "Telefon" ) );
				// The object returned by save is the one that gets closed, and the reference is
				// cleared before the next row.
				partner = partner.save();
				partner.close();
				partner = null;
			}
			rs.close();
			// The commit happens only after all rows are imported; an SQLException reports the
			// error and rolls back instead.
			postgreConnection.transactionCommit( stmtLocal );
			stmtLocal.close();
			stmtRemote.close();
		} catch ( SQLException e ) {
			statusListener.queryError( new QueryStateEvent( 0, rowCount, actualRow ), e.getMessage() );
			if ( stmtLocal != null ) {
				try {
					postgreConnection.transactionRollback( stmtLocal );
				} catch ( SQLException exc ) {
					statusListener.queryError( new QueryStateEvent( 0, rowCount, actualRow ), exc.getMessage() );
				}
			}
		} finally {
			// Each resource is closed in its own try, so a failure closing one does not stop the
			// others from being closed.
			try {
				if ( rs != null ) rs.close();
			} catch ( SQLException exc ) {
				logger.warning( exc.getMessage() );
			}
			try {
				if ( stmtLocal != null ) stmtLocal.close();
			} catch ( SQLException exc ) {
				logger.warning( exc.getMessage() );
			}
			try {
				if ( stmtRemote != null ) stmtRemote.close();
			} catch ( SQLException exc ) {
				logger.warning( exc.getMessage() );
			}
		}
		if ( company != null ) {
			company.close();
		}
		// Sent after both a commit and a caught SQLException, but not after the early returns.
		statusListener.queryAtEnd( new QueryStateEvent( 0, rowCount, actualRow ) );
	}
}
