/*
 * Rebuilds the POS's local currency list from the remote Ciselniky.Meny rows for the company's
 * ico, within a transaction begun on postgreConnection. Each row updates the matching local
 * currency or creates a new one. Progress, interruption and errors go to the listener under query
 * id 5.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

public class Currency {

	static Logger logger = Logger.getLogger(Currency.class.toString());
	
	@SuppressWarnings("null")
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener stateListener, QueryController queryController) {
		
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;

		Statement stmtRemote = null;
		Statement stmtLocal = null;
		try {

			company = pos.getCompany();
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getPosNumber() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);

			// deleteAll is given only the POS id, not stmtLocal.
			sk.tallemex.pos.data.db.controller.Currency.deleteAll(pos.getId());

			// count(*) lets the first row carry the total for progress events; rowCount stays 0
			// when no row comes back.
			String sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.Meny where ico='" + pos.getCompany().getIco() + "'";
			ResultSet rs = stmtRemote.executeQuery(sqlQueryRemote);
			while (rs.next()) {
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();

				// On rows 1, 101, 201 and so on, a status of 0 for query 5 rolls back and returns
				// without queryAtEnd; otherwise progress is reported.
				if (actualRow % 100 == 1) {
					if (queryController.getStatus(5) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(5, rowCount, actualRow));
						return;
					} else {
						stateListener.queryStateChanged(new QueryStateEvent(5, rowCount, actualRow));
					}
				}
				String currencyCode = rs.getString("MedzinarodnyKodMeny");
				// The lookup is by POS number and currency code, while the record stores the POS
				// id; when no currency is found, a new one is created.
				sk.tallemex.pos.data.dao.Currency currency = sk.tallemex.pos.data.dao.Currency.open(pos.getPosNumber(), currencyCode);
				if (currency == null)
					currency = sk.tallemex.pos.data.dao.Currency.create();
				currency.setCurrencyCode(currencyCode);
				currency.setCurrencyName(rs.getString("NazovMeny"));
				currency.setPosId(pos.getId());
				// The object returned by save replaces the working one, and that returned object
				// is the one closed.
				currency = currency.save();
				currency.close();
				currency = null;
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			// The SQLException is reported but not logged, then a rollback is tried; queryAtEnd
			// still follows.
			stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(5, rowCount, actualRow), exc.getMessage());
				}
			}
		} finally {
			// closing a statement also closes its open result set
			try {
				if (stmtLocal != null)
					stmtLocal.close();
				if (stmtRemote != null)
					stmtRemote.close();
			} catch (SQLException exc) {
				logger.warning(exc.getMessage());
			}
		}
		
		if (company != null) {
			company.close();
		}
		stateListener.queryAtEnd(new QueryStateEvent(5, rowCount, actualRow));

	}
}
