/*
 * Copies the dealer rows of the POS's company from the cache connection into PostgreSQL inside one
 * local transaction. synchronizeAll clears the POS's local dealers, walks the remote rows with
 * progress under query id 4, and passes each code to synchronize. synchronize re-reads that row
 * and saves or deletes the local record through the shared local statement. A zero controller
 * status or an SQLException rolls the transaction back.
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

public class Dealer
{
	static Logger logger = Logger.getLogger(Dealer.class.toString());
	/**
	 * Synchronizer of an all type
	 * 
	 * @param posSetup
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup posSetup,
			QueryStateListener stateListener, QueryController queryController)
	{
		Statement stmtRemote = null;
		Statement stmtRemote1 = null;
		Statement stmtLocal = null;
		String sqlQueryRemote;
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		ResultSet rs;
		PreparedStatement psRemote = null;

		try
		{
			// A missing company returns before any statement or transaction is opened, and no
			// queryAtEnd event is sent on this path.
			company = posSetup.getCompany();
			if (company == null)
			{
				logger.warning("Neexistuje firma pre pokladnu '" + posSetup.getId() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			// This second cache statement serves synchronize, whose per-dealer queries run while
			// the outer result set is still open.
			stmtRemote1 = cacheConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);
			// The delete runs inside the transaction, so a rollback on interruption or error
			// restores the previous dealers.
			sk.tallemex.pos.data.db.controller.Dealer.deleteAll(stmtLocal, posSetup.getId());

			sqlQueryRemote = "select *,count(*) AS row_count from RegPokladna.Referenti where ico=?";
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, posSetup.getCompany().getIco());
			rs = psRemote.executeQuery();
			while (rs.next())
			{
				// The total is read from row_count on the first row and reused for every later
				// event; before that it stays 0.
				if (rs.getRow() == 1)
				{
					rowCount = rs.getLong("row_count");
				}
				actualRow = rs.getRow();
				// send the state of query every 100 records
				if (actualRow % 100 == 1)
				{
					// A status of 0 stops the run: roll back, notify the listener and return
					// without queryAtEnd, while finally still closes the statements.
					if (queryController.getStatus(4) == 0)
					{
						if (stmtLocal != null)
						{
							try
							{
								postgreConnection.transactionRollback(stmtLocal);
							}
							catch (SQLException exc)
							{
								stateListener.queryError(new QueryStateEvent(4, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(4, rowCount, actualRow));
						company.close();
						company = null;
						return;
					}
					// state of query - number of all rows and number of processing row
					stateListener.queryStateChanged(new QueryStateEvent(4, rowCount, actualRow));
				}
				// save a record of dealer
				Dealer.synchronize(stmtRemote1, stmtLocal, posSetup, rs.getString("Referent"));
			}
			rs.close();
			psRemote.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(4, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null)
			{
				try
				{
					postgreConnection.transactionRollback(stmtLocal);
				}
				catch (SQLException exc)
				{
					stateListener.queryError(new QueryStateEvent(4, rowCount, actualRow), exc.getMessage());
				}
			}
		}
		finally
		{
			closeStatement(psRemote);
			closeStatement(stmtRemote1);
			closeStatement(stmtRemote);
			closeStatement(stmtLocal);
		}
		if (company != null)
		{
			company.close();
			company = null;
		}
		stateListener.queryAtEnd(new QueryStateEvent(4, rowCount, actualRow));
	}

	/**
	 * Closes a statement when present and prints a close failure instead of throwing it, so the
	 * other closes in finally still run.
	 */
	private static void closeStatement(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-reads one dealer by company ICO and code, then writes it through localStmt. A found row
	 * fills and saves a helper.Dealer built for this POS and code. With no row, the local record
	 * is deleted unless it reports itself as new. SQLExceptions propagate, so synchronizeAll rolls
	 * back the whole run.
	 */
	public static void synchronize(Statement remoteStmt, Statement localStmt, PosSetup posSetup, String dealerCode) throws SQLException
	{
		helper.Dealer dealer;
		String sql = "SELECT * FROM RegPokladna.Referenti WHERE ico=? AND Referent=?";
		PreparedStatement ps = remoteStmt.getConnection().prepareStatement(sql);
		ps.setString(1, posSetup.getCompany().getIco());
		ps.setString(2, dealerCode);
		ResultSet rs = ps.executeQuery();

		dealer = new helper.Dealer(posSetup.getId(), dealerCode);
		if (rs.next())
		{
			dealer.setPos(posSetup);
			dealer.setDealerName(rs.getString("Meno"));
			dealer.setDealerCode(dealerCode);
			rs.close();
			ps.close();
			dealer.save(localStmt);
		}
		else
		{
			rs.close();
			ps.close();
			if (!dealer.isNew())
			{
				dealer.delete(localStmt);
			}
		}
	}
}
