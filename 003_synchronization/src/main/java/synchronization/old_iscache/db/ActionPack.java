/*
 * Copies the action packs of the POS's company from the remote cache connection into the local
 * database, all inside one local transaction. synchronizeAll deletes the local action pack items
 * for the POS and reads the distinct pack codes. For each code it calls synchronizeActionPack with
 * a fresh remote statement, while every call shares the local statement and its transaction.
 * synchronizeActionPack makes sure the pack category and pack commodity exist, rebuilds the item
 * rows, and sums the item prices into the pack's stock amount record. Progress, interruption and
 * errors are reported to the listener under status index 8.
 */
package synchronization.old_iscache.db;

import helper.PosSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.db.controller.ActionPackItem;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class ActionPack {
	
    static Logger logger = Logger.getLogger( ActionPack.class.toString() );

	// doubles single quotes so the value can be embedded in an SQL string literal
	private static String sqlEscape( String value ) {
		// Example: O'Neil becomes O''Neil, and a null value comes back as null.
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
	 * Runs the whole import as one unit: if anything fails or the run is interrupted, the
	 * transaction is rolled back, so the earlier delete is undone too.
	 */
	public static void synchronizeAll( JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener stateListener, QueryController queryController ) {
		// Declared outside the try so the error and end events can report how far the loop got.
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		try {
			// check the company
			company = pos.getCompany();
			// Returns before any statement or transaction exists, and no queryAtEnd event is sent
			// on this path.
			if ( company == null ) {
				logger.warning("Neexistuje firma pre pokladnu '"+pos.getId()+"' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			// The transaction starts before the delete, so the delete and every insert are
			// committed or rolled back together.
			postgreConnection.transactionBegin( stmtLocal );
			// delete all action pack and all items
			sk.tallemex.pos.data.db.controller.ActionPackItem.deleteAll( stmtLocal, pos.getId() );
			// retrieve all action pack code
			String sqlQueryRemote = "SELECT *,count(*) AS row_count FROM (SELECT DISTINCT AkciovyBalik FROM SkladyaFak.AkciovyBalik WHERE ico='" + sqlEscape( pos.getCompany().getIco() ) + "' GROUP BY AkciovyBalik) ORDER BY AkciovyBalik";
			// The outer query puts the total count into every row as row_count.
			ResultSet rs = new ResultSet( stmtRemote.executeQuery( sqlQueryRemote ) );
			while ( rs.next() ) {
				// row_count is read only once, from the first row, and then serves as the total
				// for every progress event.
				if ( rs.getRow() == 1 ) {
					rowCount = rs.getLong( "row_count" );
				}
				actualRow = rs.getRow();
				// Checkpoints fall on rows 1, 101, 201 and so on, so the controller is asked once
				// per 100 packs.
				if ( actualRow % 100 == 1 ) {
					// A status of 0 means stop: the transaction is rolled back and the method
					// returns, so queryAtEnd is not sent.
					if ( queryController.getStatus( 8 ) == 0 ) {
						if ( stmtLocal != null ) {
							try {
								postgreConnection.transactionRollback( stmtLocal );
							} catch ( SQLException exc ) {
								stateListener.queryError( new QueryStateEvent( 8, rowCount, actualRow ), exc.getMessage() );
							}
						}
						stateListener.queryInterrupted( new QueryStateEvent( 8, rowCount, actualRow ) );
						return;
					} else {
						stateListener.queryStateChanged( new QueryStateEvent( 8, rowCount, actualRow ) );
					}
				}
				// synchronize
				Statement stmtRemoteItem = cacheConnection.createStatement();
				// Each pack uses its own remote statement, because running another query on
				// stmtRemote would close the result set this loop is still reading.
				try {
					synchronizeActionPack( stmtLocal, stmtRemoteItem, pos, rs.getString( "AkciovyBalik" ) );
				} finally {
					stmtRemoteItem.close();
				}
			} // end while ( rs.next() ) {
			rs.close();
			// The commit happens only after every pack has been processed.
			postgreConnection.transactionCommit( stmtLocal );
			stmtLocal.close();
			stmtRemote.close();
		} catch ( SQLException e ) {
			e.printStackTrace();
			stateListener.queryError( new QueryStateEvent( 8, rowCount, actualRow ), e.getMessage() );
			if ( stmtLocal != null ) {
				try {
					postgreConnection.transactionRollback( stmtLocal );
				} catch ( SQLException exc ) {
					stateListener.queryError( new QueryStateEvent( 8, rowCount, actualRow ), exc.getMessage() );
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
		stateListener.queryAtEnd( new QueryStateEvent( 8, rowCount, actualRow ) );
	}
	
	/**
	 * Throws SQLException on any failure, so the caller rolls back the whole run.
	 */
	public static void synchronizeActionPack( Statement stmtLocal, Statement stmtRemote, PosSetup pos, String actionPackCode ) throws SQLException {
		// check the action pack warehouse
		sk.tallemex.pos.data.dao.Warehouse apWarehouse = sk.tallemex.pos.data.dao.Warehouse.open( pos.getPosNumber(), "ACTIONPACK" );
		// A missing ACTIONPACK warehouse is raised as an SQLException, so it aborts the whole
		// import, not just this pack.
		if ( apWarehouse == null ) {
			throw new SQLException( "Not defined action pack store!" );
		}
		helper.Commodity actionPackCommodity = new helper.Commodity( pos, actionPackCode, null, null );
		// check the action pack category
		sk.tallemex.math.Number vat = new sk.tallemex.math.Number( -1 );
		// If no matching category is found, one is created with the same vat of -1 and saved
		// through the local statement, inside the caller's transaction.
		CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open( stmtLocal, pos.getId(), vat, false, false, true, false, false, true, true, true, false, true, 0 );
		if ( category == null ) {
			category = new CommodityCategory();
			category.setActionPack(true);
			category.setPosId(pos.getId());
			category.setReturnableContainer(false);
			category.setUseSerialNumber(false);
			category.setVat(vat);
			category.setOpenSellingPrice(true);
			category.setRealAmountSale(true);
			category.setSaleOnOpenParagon(true);
			sk.tallemex.pos.data.db.controller.CommodityCategory.save( stmtLocal, category );
		}
		// create or update actionpack commodity
		actionPackCommodity.setCommodityCode( actionPackCode );
		actionPackCommodity.setCommodityName( actionPackCode );
		actionPackCommodity.setMaxDiscount( new sk.tallemex.math.Number( 0 ) );
		actionPackCommodity.setContainerCode( null );
		actionPackCommodity.setSellingPriceWithoutVat( new sk.tallemex.math.Number( -1 ) );
		actionPackCommodity.setUnit( "" );
		actionPackCommodity.setPosId( pos.getId() );
		actionPackCommodity.setCategory( category );
		actionPackCommodity.save( stmtLocal );
		// check the action pack amount
		sk.tallemex.pos.data.dao.CommodityAmount actionPackAmount = sk.tallemex.pos.data.dao.CommodityAmount.open( actionPackCommodity.getCommodityCode(),  apWarehouse.getWarehouseCode(), "*" );
		if ( actionPackAmount == null ) {
			actionPackAmount = sk.tallemex.pos.data.dao.CommodityAmount.create();
		}
		// Both prices are reset to zero before the item loop, so a reused record does not carry
		// old totals into the new sums.
		actionPackAmount.setSellingPriceWithoutVat( sk.tallemex.math.Number.ZERO );
		actionPackAmount.setSellingPriceWithVat( sk.tallemex.math.Number.ZERO );
		actionPackAmount.setAmount( sk.tallemex.math.Number.ZERO );
		actionPackAmount.setAmountBlocked( sk.tallemex.math.Number.ZERO );
		actionPackAmount.setCommodityBatch( "*" );
		actionPackAmount.setCommodityCode( actionPackCommodity.getCommodityCode() );
		actionPackAmount.setStockPrice( sk.tallemex.math.Number.ZERO );
		actionPackAmount.setWarehouseCode( apWarehouse.getWarehouseCode() );
		// retrieve action pack items
		String sql = "SELECT * FROM  SkladyaFak.AkciovyBalik WHERE ico='" + sqlEscape( pos.getCompany().getIco() ) + "' AND AkciovyBalik='" + sqlEscape( actionPackCode ) + "'";
		ResultSet rs = new ResultSet( stmtRemote.executeQuery( sql ) );
		while ( rs.next() ) {
			// check the warehouse
			sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open( pos.getPosNumber(), rs.getString( "Sklad") );
			// check the commodity
			sk.tallemex.pos.data.dao.Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open( pos.getPosNumber(), rs.getString( "KodTovaru" ) );
			// Rows whose warehouse or commodity is not found locally are skipped, and they add
			// nothing to the pack totals.
			if ( commodity != null && warehouse != null ) {
				// add action pack amount details
				actionPackAmount.setSellingPriceWithoutVat( actionPackAmount.getSellingPriceWithoutVat().add( new sk.tallemex.math.Number( rs.getDouble( "PCE" ) ).multiply( new sk.tallemex.math.Number( rs.getDouble( "Mnozstvo" ) ) ) ) );
				actionPackAmount.setSellingPriceWithVat( actionPackAmount.getSellingPriceWithVat().add( new sk.tallemex.math.Number( rs.getDouble( "PCED" ) ).multiply( new sk.tallemex.math.Number( rs.getDouble( "Mnozstvo" ) ) ) ) );
				// open or create a new action pack item
				sk.tallemex.pos.data.dao.ActionPackItem actionPackItem = sk.tallemex.pos.data.db.controller.ActionPackItem.open( actionPackCommodity.getCommodityCode(), commodity.getCommodityCode(), warehouse.getWarehouseCode() );
				if ( actionPackItem == null ) {
					actionPackItem = sk.tallemex.pos.data.dao.ActionPackItem.create();
				}
				// set the item details
				actionPackItem.setActionPackCode( actionPackCommodity.getCommodityCode() );
				actionPackItem.setAmount( new sk.tallemex.math.Number( rs.getDouble( "Mnozstvo" ) ) );
				actionPackItem.setCommodityCode( commodity.getCommodityCode() );
				actionPackItem.setSellingPriceWithoutVat( new sk.tallemex.math.Number( rs.getDouble( "PCE" ) ) );
				actionPackItem.setSellingPriceWithVat( new sk.tallemex.math.Number( rs.getDouble( "PCED" ) ) );
				actionPackItem.setWarehouseCode( warehouse.getWarehouseCode() );
				// save the item to the database
				actionPackItem = actionPackItem.save( stmtLocal );
				actionPackItem.close();
				warehouse.close();
			}
		}
		rs.close();
		// The amount record is saved once, after the loop, so its totals include every matched
		// item row.
		actionPackAmount.save( stmtLocal );
		actionPackAmount.close();
	}
}
