package synchronization.iscache.db;

import helper.PosSetup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;

/**
 * Class for synchronization Currency table data from remote database into local
 * PostgreSQL connection. Data are only read from the remote database and stored
 * into the local database.
 * 
 */
public class Currency {
	
	static Logger logger = Logger.getLogger(Currency.class.toString());
	
	/**
	 * Method synchronize data from remote database into local PostgreSQL
	 * database. Method delete all data from local table. 
	 * Currencies are matched by 'MedzinarodnyKodMeny'.
	 * 
	 * @param cacheConnection - remote connection
	 * @param postgreConnection - local PostgreSQL connection
	 * @param pos - POS setup
	 * @param stateListener - state listener
	 * @param queryController - query controller for controll data query if it is interupted
	 */
	public static void synchronizeAll(
		JDBCConnection cacheConnection, 
		JDBCConnection postgreConnection,
		PosSetup pos, 
		QueryStateListener stateListener,
		QueryController queryController)
	{
		// These totals are reported in every QueryStateEvent for task 5. They stay 0 if no remote
		// row arrives.
		long counter = 0;
		long itemNum = 0;		
		Statement isStmt = null;
		Statement pgStmt = null;
		ResultSet rs = null;
		sk.tallemex.pos.data.dao.Company company = null;
		try {
			company = pos.getCompany();
			if (company == null) {
				logger.warning("Neexistuje firma pre POS '" + pos.getId() + "' !");
				stateListener.queryAtEnd(new QueryStateEvent(
					5, counter, itemNum));
				return;
			}
			isStmt = cacheConnection.createStatement();
			pgStmt = postgreConnection.createStatement();
			// The commit is reached only after every remote row is saved. An interruption or
			// SQLException rolls the local transaction back instead.
			postgreConnection.transactionBegin(pgStmt);

			sk.tallemex.pos.data.db.controller.Currency.deleteAll(pos.getId());
			
			StringBuilder sql_query = new StringBuilder();
			// Each row carries row_count. Only the value on the first row is read, and it is
			// reported as the total in later progress events.
			sql_query.append("select *,count(*) AS row_count");
			sql_query.append(" from Ciselniky.Meny");
			sql_query.append(" where ico='");
			sql_query.append(company.getIco()).append("'");
			
			rs = isStmt.executeQuery(sql_query.toString());
			
		    
			while ( rs.next()) {				
				if (rs.getRow() == 1) {
					counter = rs.getLong("row_count");
				}
				itemNum = rs.getRow();
				// check for interupted query
				if (itemNum % 100 == 1) {
					// The check runs on rows 1, 101, 201 and so on. Status 0 for task 5 means
					// stop: roll back, send queryInterrupted instead of queryAtEnd, and return.
					if (queryController.getStatus(5) == 0) {
						if (pgStmt != null) {
							try {
								postgreConnection.transactionRollback(pgStmt);
							} catch (SQLException e1) {
								stateListener.queryError(new QueryStateEvent(
									5, counter, itemNum), e1.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(
							5, counter, itemNum));
						Synchronization.closeQuietly(rs, pgStmt, isStmt);
						company.close();
						return;
					}
					stateListener.queryStateChanged(new QueryStateEvent(
						5, counter, itemNum));
				}
				
				String code = rs.getString("MedzinarodnyKodMeny");
				
				// An existing currency with this POS number and international code is updated in
				// place. A new one is created only when none is found.
				sk.tallemex.pos.data.dao.Currency currency = sk.tallemex.pos.data.dao.Currency.open(pos.getPosNumber(), code);
				
				if (currency == null) {
					currency = sk.tallemex.pos.data.dao.Currency.create();
				}
				
				currency.setCurrencyCode(code);
				currency.setCurrencyName(rs.getString("NazovMeny"));
				currency.setPosId(pos.getId());
				
				// The instance returned by save is the one closed. Each row gets its own object.
				currency = currency.save();
				currency.close();
				currency = null;
			}
			rs.close();
			postgreConnection.transactionCommit(pgStmt);
			pgStmt.close();
			isStmt.close();			
		} catch (SQLException e) {
			stateListener.queryError(new QueryStateEvent(
				5, counter, itemNum), e.getMessage());
			if (pgStmt != null) {
				try {
					postgreConnection.transactionRollback(pgStmt);
				} catch (SQLException e1) {
					stateListener.queryError(new QueryStateEvent(
						5, counter, itemNum), e1.getMessage());
				}
			}
			Synchronization.closeQuietly(rs, pgStmt, isStmt);
		}
		
		if (company != null) {
			company.close();
		}
		
		stateListener.queryAtEnd(new QueryStateEvent(
			5, counter, itemNum));
	}
}
