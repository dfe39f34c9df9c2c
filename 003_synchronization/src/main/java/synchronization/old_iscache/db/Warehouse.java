/*
 * Refreshes the local warehouse list of a POS from the company's warehouse table on the cache
 * connection, then adds a local ACTIONPACK warehouse. Within one PostgreSQL transaction it deletes
 * the POS's warehouses, then opens or creates a record for each remote row and saves it, reporting
 * progress under query id 6. A zero controller status rolls back and stops; errors roll back and
 * fall through to cleanup and queryAtEnd.
 */
package synchronization.old_iscache.db;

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

public class Warehouse
{
	static Logger logger = Logger.getLogger(Warehouse.class.toString());

	/**
	 * Synchronizer of an all type
	 * 
	 * @param pos
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener stateListener, QueryController queryController)
	{
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		String sqlQueryRemote;
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Warehouse warehouse = null;
		sk.tallemex.pos.data.dao.Company company = null;
		ResultSet rs = null;
		PreparedStatement psRemote = null;

		try
		{
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);
			// deleteAll receives just the POS id and no statement.
			sk.tallemex.pos.data.db.controller.Warehouse.deleteAll(pos.getId());

			sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.Sklad where ICO=?";
			// The company is checked after the transaction has begun, so this path rolls back and
			// sends queryAtEnd before returning; finally still closes the statements.
			company = pos.getCompany();
			if (company == null)
			{
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getPosNumber() + "' !");
				postgreConnection.transactionRollback(stmtLocal);
				stateListener.queryAtEnd(new QueryStateEvent(6, rowCount, actualRow));
				return;
			}
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, company.getIco());
			rs = psRemote.executeQuery();
			while (rs.next())
			{
				if (rs.getRow() == 1)
				{
					rowCount = rs.getLong("row_count");
				}
				actualRow = rs.getRow();
				// send the state of query every 100 records
				if (actualRow % 100 == 1)
				{
					if (queryController.getStatus(6) == 0)
					{
						if (stmtLocal != null)
						{
							try
							{
								postgreConnection.transactionRollback(stmtLocal);
							}
							catch (SQLException exc)
							{
								stateListener.queryError(new QueryStateEvent(6, rowCount, actualRow), exc.getMessage());
							}
						}
						// On interruption the company is closed here and the method returns, so
						// the queryAtEnd below is skipped while finally closes the JDBC resources.
						stateListener.queryInterrupted(new QueryStateEvent(6, rowCount, actualRow));
						company.close();
						return;
					}
					// state of query - number of all rows and number of processing row
					stateListener.queryStateChanged(new QueryStateEvent(6, rowCount, actualRow));
				}
				// save a record of warehouse

				String warehouseCode = "" + rs.getInt("Sklad");
				warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), warehouseCode);

				if (warehouse == null)
				{
					warehouse = sk.tallemex.pos.data.dao.Warehouse.create();
				}
				warehouse.setAccount(rs.getInt("Sklad"));
				warehouse.setWarehouseCode(warehouseCode);
				warehouse.setWarehouseName(rs.getString("Nazov"));
				warehouse.setPosId(pos.getId());
				// Warehouse "0" is flagged as the services warehouse; every other code is not.
				if (warehouseCode.equals("0"))
				{
					warehouse.setServices(true);
				}
				else
				{
					warehouse.setServices(false);
				}
				// save returns the stored object, which is closed and dropped before the next row.
				warehouse = warehouse.save();
				warehouse.close();
				warehouse = null;
			}
			rs.close();
			psRemote.close();

			// add special warehouse - ACTIONPACK
			warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), "ACTIONPACK");

			if (warehouse == null)
			{
				warehouse = sk.tallemex.pos.data.dao.Warehouse.create();
			}
			warehouse.setPosId(pos.getId());
			warehouse.setServices(false);
			warehouse.setActionPackWarehouse(true);
			warehouse.setWarehouseCode("ACTIONPACK");
			warehouse.setWarehouseName("ACTIONPACK");
			warehouse = warehouse.save();
			warehouse.close();
			warehouse = null;

			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		}
		catch (SQLException e)
		{
			stateListener.queryError(new QueryStateEvent(6, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null)
			{
				try
				{
					postgreConnection.transactionRollback(stmtLocal);
				}
				catch (SQLException exc)
				{
					stateListener.queryError(new QueryStateEvent(6, rowCount, actualRow), exc.getMessage());
				}
			}
		}
		finally
		{
			// This runs on every exit, including the early returns inside the try.
			closeQuietly(rs, psRemote, stmtRemote, stmtLocal);
		}
		if (company != null)
		{
			company.close();
			company = null;
		}
		stateListener.queryAtEnd(new QueryStateEvent(6, rowCount, actualRow));
	}

	/**
	 * Closes the result set, then each statement in order, skipping nulls and logging each failure
	 * so that one failed close does not stop the rest.
	 */
	private static void closeQuietly(ResultSet rs, Statement... statements)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (SQLException e)
		{
			logger.warning(e.getMessage());
		}
		for (Statement statement : statements)
		{
			try
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			catch (SQLException e)
			{
				logger.warning(e.getMessage());
			}
		}
	}
}
