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

public class Dealer {
	
	static Logger logger = Logger.getLogger(Dealer.class.toString());
	
	/**
	 * Metoda pre synchronizaciu tabulky Referenti - predavajuci.
	 * 
	 * Metoda vymaze vsetky zaznamy referentov, ktore su svazane s danou 
	 * pokladnicou. Nasledne precita vsetkych aktivnych referentov firmy
	 * z CacheDBDriver.
	 * 
	 * Metoda pre kazdeho referenta zavola metodu synchronize pre synronizaciu
	 * referenta.
	 *
	 * @param cacheConnection remote CacheDBDriver databaza
	 * @param postgreConnection lokalna PostgreSQL databaza
	 * @param posSetup pokladnica, ktorej je referent prirazeny
	 * @param stateListener reference lietenra stavu synchronizacie
	 * @param queryController instancia objektu na kontrolu prerusenia query procesu
	 */
	public static void synchronizeAll(
		JDBCConnection cacheConnection, 
		JDBCConnection postgreConnection, 
		PosSetup posSetup,	
		QueryStateListener stateListener,
		QueryController queryController)
	{		
		long rowCount = 0;
		long actualRow = 0;
		Statement cacheStmt = null;
		Statement postgreStmt = null;
		
		// This second remote statement is passed to synchronize, which only takes its connection
		// to prepare the per-dealer query. The rs on cacheStmt stays open meanwhile.
		Statement cacheStmt1 = null;
		sk.tallemex.pos.data.dao.Company company = null;
		
		try {			
			cacheStmt = cacheConnection.createStatement();
			postgreStmt = postgreConnection.createStatement();
			cacheStmt1 = cacheConnection.createStatement();
			company = posSetup.getCompany();
			
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnicu '" + posSetup.getId() + "' !");
				return;
			}
			postgreConnection.transactionBegin(postgreStmt);
			
			// Every local dealer of this POS is removed through postgreStmt inside the
			// transaction. Only dealers re-saved below remain after commit.
			sk.tallemex.pos.data.db.controller.Dealer.deleteAll(postgreStmt, posSetup.getId());

			StringBuilder sql_query = new StringBuilder();
			sql_query.append("select *,count(*) AS row_count");
			sql_query.append(" from RegPokladna.Referenti");
			sql_query.append(" where ico='");
			// Only active referents (aktivny=1) of the company are read, so inactive ones are not
			// recreated after the delete.
			sql_query.append(company.getIco()).append("' AND aktivny=1");

			ResultSet rs = cacheStmt.executeQuery(sql_query.toString());

			while (rs.next()) {				
				if (rs.getRow() == 1) {
					rowCount = rs.getLong("row_count");
				}
				actualRow = rs.getRow();
				// check for interupted query
				if (actualRow % 100 == 1) {
					if (queryController.getStatus(4) == 0) {
						if (postgreStmt != null) {
							try {
								postgreConnection.transactionRollback(postgreStmt);
							} catch (SQLException e1) {
								stateListener.queryError(new QueryStateEvent(
									4, rowCount, actualRow), e1
									.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(
							4, rowCount, actualRow));
						company.close();
						return;
					}
					stateListener.queryStateChanged(new QueryStateEvent(
						4, rowCount, actualRow));
				}
				synchronize(cacheStmt1, postgreStmt, posSetup, rs.getString("Referent"));
			}
			rs.close();
			postgreConnection.transactionCommit(postgreStmt);
			postgreStmt.close();
			cacheStmt.close();		

		} catch (SQLException e) {
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(
				4, rowCount, actualRow), e.getMessage());
			if (postgreStmt != null) {
				try {
					postgreConnection.transactionRollback(postgreStmt);
				} catch (SQLException e1) {
					stateListener.queryError(new QueryStateEvent(
						4, rowCount, actualRow), e1.getMessage());
				}
			}
		} finally {
			Synchronization.closeQuietly(cacheStmt1);
			Synchronization.closeQuietly(cacheStmt);
			Synchronization.closeQuietly(postgreStmt);
		}
		if (company != null) {
			company.close();
		}
		stateListener.queryAtEnd(new QueryStateEvent(
			4, rowCount, actualRow));
	}

	/***********************************************************************************************
	 * Metoda na synchronizaciu jendeho predajcu.
	 * 
	 * Metoda precita daneho predajcu z databazy CacheDBDriver a nasledne ulozi do lokalnej
	 * databazy PostgreSQL. Ak predajca v CacheDBDriver neexistuje, zmaze sa z lokalnej databazy.
	 * 
	 * @param remoteStmt 	Statment remote CacheDBDriver databazy
	 * @param localStmt 	Statment lokalnej PostgreSQL databazy
	 * @param posSetup 	pokladnica, s ktorou je predajca spojeny
	 * @param dealerCode	Cislo predajcu, ktoreho chceme synronizovat
	 * @throws SQLException 
	 **********************************************************************************************/
	public static void synchronize(
			Statement remoteStmt, 
			Statement localStmt, 
			PosSetup posSetup, 
			String dealerCode) 
	throws SQLException {
		
		// One referent is read by company ico and code. The ico is bound as a string through
		// String.valueOf, whatever its type.
		PreparedStatement ps = remoteStmt.getConnection().prepareStatement(
			"SELECT * FROM RegPokladna.Referenti WHERE ico=? AND Referent=?");
		try {
			ps.setString(1, String.valueOf(posSetup.getCompany().getIco()));
			ps.setString(2, dealerCode);
	        
			ResultSet rs = ps.executeQuery();
			
			helper.Dealer dealer = new helper.Dealer(posSetup.getId(), dealerCode);
			
			if (rs.next()) {		
				dealer.setPos(posSetup);
				dealer.setDealerName(rs.getString("Meno"));
				dealer.setDealerCode(dealerCode);
				// The result set is closed before save, which writes through the local statement.
				rs.close();
				dealer.save(localStmt);
			} else {
				rs.close();
				// A dealer missing remotely is deleted locally only when a stored record exists. A
				// new, unsaved one is just dropped.
				if (!dealer.isNew()) {
					dealer.delete(localStmt);
				}
			}
		} finally {
			ps.close();
		}
	}
}
