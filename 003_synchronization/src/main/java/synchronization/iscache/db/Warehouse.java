/*
 * Copies the warehouse list for one point of sale from the remote database into the local store,
 * inside one local transaction. Rows from Ciselniky.Sklad that match the company's ICO are each
 * opened or created as a local warehouse record by code, then saved, and a fixed ACTIONPACK
 * warehouse is added after the loop. Progress, interruption and errors go to the listener under
 * query id 6. The controller's status for that id is polled so the run can be cancelled.
 */
package synchronization.iscache.db;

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
	static Logger logger = Logger.getLogger  (Warehouse.class.toString());
	
	/**
	 * rowCount and actualRow are declared outside the try, so every QueryStateEvent carries the
	 * last known totals, including those sent from the catch block and at the end.
	 */
	static public void synchronizeAll (JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener stateListener, QueryController queryController) {
		long rowCount = 0;
		long actualRow = 0;
		
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		PreparedStatement psRemote = null;
		ResultSet rs = null;
		try {
			stmtRemote = cacheConnection.createStatement ();
			stmtLocal = postgreConnection.createStatement ();
			postgreConnection.transactionBegin (stmtLocal);
			
			// Removes this POS's warehouses after the local transaction has begun; the loop below
			// then rebuilds them from the remote rows.
			sk.tallemex.pos.data.db.controller.Warehouse.deleteAll (pos.getId ());
			
			company = pos.getCompany ();
			// Without a company there is no ICO to filter by, so the transaction is rolled back
			// and the method returns. The finally block still closes the statements, but
			// queryAtEnd is not sent on this path.
			if (company == null) {
				logger.warning (new StringBuilder ().append ("Neexistuje firma pre pokladnu '").append (pos.getId ()).append ("' !").toString ());
				postgreConnection.transactionRollback (stmtLocal);
				return;
			}
			
			String sqlQueryRemote = new StringBuilder ().append ("select *,").append ("count(*) AS row_count").append (" from Ciselniky.Sklad").append (" where ").append ("ICO").append ("=?").toString ();
			psRemote = stmtRemote.getConnection ().prepareStatement (sqlQueryRemote);
			psRemote.setString (1, String.valueOf (company.getIco ()));
			rs = psRemote.executeQuery ();
			
			while (rs.next ()) {
				// The total is taken from the row_count column of the first row only; later rows
				// keep that value.
				if (rs.getRow () == 1) rowCount = rs.getLong ("row_count");
				actualRow = rs.getRow ();
				
				// check for interruption and report progress every 100 rows
				if (actualRow % 100 == 1) {
					// This check runs on rows 1, 101, 201 and so on. A status of 0 for query 6
					// means stop: the transaction is rolled back, queryInterrupted is sent, and
					// the method returns without sending queryAtEnd.
					if (queryController.getStatus (6) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback (stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError (new QueryStateEvent (6, rowCount, actualRow),  exc.getMessage ());
							}
						}
						stateListener.queryInterrupted (new QueryStateEvent (6, rowCount, actualRow));
						return;
					}
					
					stateListener.queryStateChanged (new QueryStateEvent (6, rowCount, actualRow));
				}
				
				// The numeric Sklad column becomes the text code, so 5 gives "5". That code is the
				// lookup key for open(), and the same number is stored as the account.
				String warehouseCode = new StringBuilder ().append (rs.getInt ("Sklad")).toString ();
				
				sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open (pos.getPosNumber (), warehouseCode);
				if (warehouse == null) {
					warehouse = sk.tallemex.pos.data.dao.Warehouse.create ();
				}
				warehouse.setAccount (rs.getInt ("Sklad"));
				warehouse.setWarehouseCode (warehouseCode);
				warehouse.setWarehouseName (rs.getString ("Nazov"));
				warehouse.setPosId (pos.getId ());
				if (warehouseCode.equals ("0")) {
	                // transakcie pri predaji sluzieb (registracna pokladna)
					warehouse.setServices (true);
				} else {
					warehouse.setServices (false);
				}
				// save() returns the record to keep using. It is closed and dropped on each
				// iteration, so no record outlives its row.
				warehouse = warehouse.save ();
				
				warehouse.close ();
				warehouse = null;
			}
			rs.close ();
			psRemote.close ();
			
			// The ACTIONPACK warehouse is opened or created even when the remote query returned no
			// rows. It is marked as the action-pack store and not as a services store.
			sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open (pos.getPosNumber (), "ACTIONPACK");
			if (warehouse == null) {
				warehouse = sk.tallemex.pos.data.dao.Warehouse.create ();
			}
			warehouse.setPosId (pos.getId ());
			warehouse.setServices (false);
			warehouse.setActionPackWarehouse (true);
			warehouse.setWarehouseCode ("ACTIONPACK");
			warehouse.setWarehouseName ("ACTIONPACK");
			warehouse = warehouse.save ();
			warehouse.close ();
			warehouse = null;
			
			postgreConnection.transactionCommit (stmtLocal);
			stmtLocal.close ();
			stmtRemote.close ();
		} catch (SQLException e) {
			// On an SQL failure the error is reported first and a rollback is then tried.
			// Execution then falls through to close the company and send queryAtEnd.
			stateListener.queryError (new QueryStateEvent (6, rowCount, actualRow), e.getMessage ());
			
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback (stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError (new QueryStateEvent (6, rowCount, actualRow), exc.getMessage ());
				}
			}
		} finally {
			// Runs on every exit path, including the early returns. The PreparedStatement uses the
			// Statement overload.
			closeQuietly (rs);
			closeQuietly (psRemote);
			closeQuietly (stmtLocal);
			closeQuietly (stmtRemote);
		}
		
		if (company != null) company.close ();
		
		stateListener.queryAtEnd (new QueryStateEvent (6, rowCount, actualRow));
	}
	
	/**
	 * Closes the statement if it is present and logs a failure instead of throwing, so a close
	 * error raised here in the finally block cannot replace an earlier exception.
	 */
	private static void closeQuietly (Statement stmt) {
		if (stmt == null) return;
		try {
			stmt.close ();
		} catch (SQLException exc) {
			logger.warning (exc.getMessage ());
		}
	}
	
	private static void closeQuietly (ResultSet rs) {
		if (rs == null) return;
		try {
			rs.close ();
		} catch (SQLException exc) {
			logger.warning (exc.getMessage ());
		}
	}
}
