/*
 * Copies business partners of the POS company from Ciselniky.ObchodniPartneri in the remote cache
 * database into local storage, marking each one as a customer and reporting progress under event
 * id 0. synchronizeAll begins a transaction, deletes the POS's local partners and queries the
 * remote rows. For each row it opens the partner by POS number and Odberatel code, or creates it,
 * then overwrites its fields and saves it. An interrupt rolls back, closes everything and returns
 * without queryAtEnd. An SQLException is reported and rolled back, and queryAtEnd is then sent
 * after a commit or an error.
 */
package synchronization.old_iscache_1.db;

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

/**
 * Trieda zodpovedna za synchronizaciu obchodnych partnerov z ISCache do
 * PostgreSQL.
 */
public class BussinessPartner {
	
	/**	Kategoria pre logovanie */
	static Logger logger = Logger.getLogger(BussinessPartner.class.toString());
	
	/**
	 * metoda synchronizuje vsetkych odberatelov z ISCache do
	 * lokalneho PostgreSQL.
	 *
	 * @param cacheConnection
	 * @param postgreConnection
	 * @param pos
	 * @param statusListener
	 * @param queryController
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener statusListener,QueryController queryController) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		PreparedStatement psRemote = null;
		
		try {
			// Without a company the method returns before opening any statement and sends no
			// listener event.
			company = pos.getCompany();
			
			if( company == null ){
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getPosNumber() + "' !" );
				return;
			}
			
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();

			/**	otvori transakciu	*/
			postgreConnection.transactionBegin(stmtLocal);
						
			/**
			 * zmaz vsetkych obchodnych partnerov z databazy do
			 * ktorej importujes, kvoli tomu aby si nemal pri synchronizacii
			 * ziaden duplicny udaj
			 */
			sk.tallemex.pos.data.db.controller.BussinessPartner.deleteAll(pos.getId());
			
			// row_count is read only from the first row and used as the total in progress events.
			String sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.ObchodniPartneri where ico=?";
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, pos.getCompany().getIco());
			ResultSet rs = psRemote.executeQuery();
			
			/** Prejdi kurzorom aktualnej sady */
			while (rs.next()) {
				// JDBC getRow is 1-based, so the total is captured once, from the first row.
				if( rs.getRow() == 1 )
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();
				/**
				 * Zaloguj priebeh
				 */
				if( actualRow % 100 == 1 ){
					// The controller is consulted on rows 1, 101, 201 and so on; a zero status
					// stops the run.
					if( queryController.getStatus(0) != 0 ){
						statusListener.queryStateChanged(						
							new QueryStateEvent(
								0,
								rowCount,
								actualRow
								));
					}else{
						/**	Ukonci vykonavanie longtime operacie	*/
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								statusListener.queryError( 
										new QueryStateEvent(
												0,
												rowCount,
												actualRow
										), 
										exc.getMessage());
							}
						}
						/** Zaloguj prerusenie */
						statusListener.queryInterrupted(
									new QueryStateEvent(
											0,
											rowCount,
											actualRow
									)										 
								);
						// Closes the open objects before returning; the finally block closes the
						// statements again, which has no effect on closed JDBC statements.
						rs.close();
						psRemote.close();
						stmtLocal.close();
						stmtRemote.close();
						// Returning here skips company.close and queryAtEnd.
						return;
					}
				}
				// The Odberatel value serves as the lookup key, the partner ICO and the partner
				// code.
				String partnerIco = rs.getString("Odberatel");
				sk.tallemex.pos.data.dao.BussinessPartner partner = 
					sk.tallemex.pos.data.dao.BussinessPartner.open(pos.getPosNumber(), partnerIco);
				// An existing partner is updated in place; only a missing one is created.
				if( partner == null )
					partner = sk.tallemex.pos.data.dao.BussinessPartner.create();
				
				partner.setAddress1(rs.getString("Adresa1"));
				partner.setAddress2(rs.getString("Adresa2"));
				partner.setCity(rs.getString("Obec"));
				partner.setPosId(pos.getId());
				partner.setContactPerson(rs.getString("KontaktnaOsoba"));
				partner.setCustomer(true); 			// synchronizuje sa len zoznam odberatelov
				partner.setFax(rs.getString("Fax"));
				partner.setIcdph(rs.getString("ICDPH"));
				partner.setIcoPartner(partnerIco);
				partner.setCode(partnerIco);
				partner.setName(rs.getString("Nazov"));
				partner.setPostalCode(rs.getString("PSC"));
				// Partners are stored as customers only, never as suppliers.
				partner.setSupplier(false);
				partner.setTelephone(rs.getString("Telefon"));
				
				// The object returned by save is closed and dropped before the next row.
				partner = partner.save();				
				partner.close();
				partner = null;
			}
			rs.close();
			
			/**	zasli commit-exec	*/
			postgreConnection.transactionCommit(stmtLocal);
			// Reached only after every row has been saved and the transaction committed.
			psRemote.close();
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			/** vypis error do statusu */
			statusListener.queryError(
					new QueryStateEvent(
							0,
							rowCount,
							actualRow
					), 
					e.getMessage());
			// Tries to undo the delete and any partners saved before the failure; a failed
			// rollback is reported as a second error.
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					/** vypis error do statusu */
					statusListener.queryError(
							new QueryStateEvent(
									0,
									rowCount,
									actualRow
							), 
							exc.getMessage());
				}
			}			
		} finally {
			try {
				if (psRemote != null) psRemote.close();
				if (stmtLocal != null) stmtLocal.close();
				if (stmtRemote != null) stmtRemote.close();
			} catch (SQLException exc) {
				logger.warning(exc.getMessage());
			}
		}
		
		// Runs after a commit or an error, but not after an interrupt or a missing company.
		if( company != null ){
			company.close();
		}
		// Reports completion with the last total and row reached.
		statusListener.queryAtEnd(
			new QueryStateEvent(
					0,
					rowCount,
					actualRow
			));
	}

}
