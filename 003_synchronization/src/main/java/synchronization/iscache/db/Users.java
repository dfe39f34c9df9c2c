/*
 * Copies the company's referents from the remote database into the local users and roles of one
 * POS. synchronizeAll deletes the POS's local users and roles inside one transaction. For each
 * remote referent it then calls synchronize, which reads the referent joined with its access
 * rights and saves one user plus one role. Progress, interruption and errors go to the state
 * listener under query id 3. The commit happens only after every row; an interruption or
 * SQLException rolls back.
 */
package synchronization.iscache.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.db.controller.UserRole;
import sk.tallemex.sql.JDBCConnection;

/**
 * SQL methods for synchronization of Users into local database.
 *
 */
public class Users {
	
	static Logger logger = Logger.getLogger(Users.class.toString());
	
	/**
	 * Method for synchronization all user from remote DB into local DB.
	 * This method delete all local users and select all users from remote
	 * db and store them into local db.
	 * 
	 * @param cacheConnection - connection to remote CahceDB
	 * @param postgreConnection - connection to local DB 
	 * @param posSetup - POS
	 * @param stateListener - reference of state listener 
	 * @param queryController - reference of query controller - if it is query interrupted
	 */
	public static void synchronizeAll(
		JDBCConnection cacheConnection, 
		JDBCConnection postgreConnection,
		PosSetup posSetup, 
		QueryStateListener stateListener,
		QueryController queryController
		) {
				
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		// The company is checked before any statement is opened. If it is null, the listener still
		// gets queryAtEnd with zero counts.
		company = posSetup.getCompany();
		if (company == null) {
			logger.warning("Neexistuje firma pre pokladnu '" + posSetup.getPosNumber() + "' !");
			stateListener.queryAtEnd(new QueryStateEvent(
				3, rowCount, actualRow)
			);
			return;
		}
		Statement cacheStmt = null;
		Statement cacheStmt1 = null;		
		Statement postgreStmt = null;
			
		try {			
			cacheStmt = cacheConnection.createStatement();
			postgreStmt = postgreConnection.createStatement();
			// A second remote statement lets synchronize run its prepared queries while the result
			// set on cacheStmt is still open.
			cacheStmt1 = cacheConnection.createStatement();
			postgreConnection.transactionBegin(postgreStmt);

			// delete all local users
			sk.tallemex.pos.data.db.controller.Users.deleteAll(postgreStmt, posSetup.getPosNumber());
			// Users and roles are both removed by POS number, inside the same transaction as the
			// reload.
			UserRole.deleteAll(postgreStmt, posSetup.getPosNumber());

			
			StringBuilder sql_query = new StringBuilder();
			sql_query.append("select *,count(*) AS row_count");
			sql_query.append(" from RegPokladna.Referenti");
			sql_query.append(" where ico='");
			sql_query.append(posSetup.getCompany().getIco()).append("'");
			
			ResultSet rs = cacheStmt.executeQuery(sql_query.toString());

			while (rs.next()) {
				
				if (rs.getRow() == 1) {
					// Only the first row carries the row_count used as the progress total.
					rowCount = rs.getLong("row_count");
				}
				
				actualRow = rs.getRow();
				
				if (actualRow % 100 == 1) {
					// Rows 1, 101, 201 and so on poll the controller, and status 0 means stop. The
					// return passes through finally, which closes the statements and the company,
					// but no queryAtEnd event is sent.
					if (queryController.getStatus(3) == 0) {
						if (postgreStmt != null) {
							try {
								postgreConnection.transactionRollback(postgreStmt);
							} catch (SQLException e1) {
								stateListener.queryError(new QueryStateEvent(
									3, rowCount, actualRow), e1.getMessage()
								);
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(
							3, rowCount, actualRow)
						);
						return;
					}
					stateListener.queryStateChanged(new QueryStateEvent(
						3, rowCount, actualRow)
					);
				}
				
				synchronize(cacheStmt1, postgreStmt, posSetup, rs.getString("Referent"));
			}
			
			rs.close();			
			
			// Everything deleted and saved so far becomes visible only at this commit.
			postgreConnection.transactionCommit(postgreStmt);			
			
			postgreStmt.close();
			
			cacheStmt.close();

		} catch (SQLException e) {
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(
				3, rowCount, actualRow), e.getMessage());
			if (postgreStmt != null) {
				try {
					postgreConnection.transactionRollback(postgreStmt);
				} catch (SQLException e1) {
					stateListener.queryError(new QueryStateEvent(
						3, rowCount, actualRow), e1.getMessage());
				}
			}
		} finally {
			Synchronization.closeQuietly(cacheStmt1);
			Synchronization.closeQuietly(cacheStmt);
			Synchronization.closeQuietly(postgreStmt);
			// Closing the company in finally covers normal end, error and interruption alike.
			if (company != null) {
				company.close();
			}
		}
	
		stateListener.queryAtEnd(new QueryStateEvent(
			3, rowCount, actualRow)
		);
	}

	/**
	 * Method for synchronize an user.
	 * The user is selected from remote database together with its POS access rights.
	 * Then method DB class - local DB - save user into local DB.
	 * @param remoteStmt
	 * @param localStmt
	 * @param posSetup
	 * @param userCode
	 * @throws SQLException
	 */
	public static void synchronize(
			Statement remoteStmt, 
			Statement localStmt, 
			PosSetup posSetup, 
			String userCode
		) throws SQLException 
	{
		// The LEFT JOIN keeps a referent that has no access row. Its access columns are then SQL
		// NULL, which JDBC getBoolean reads as false and getDouble reads as 0.
		String sql = "SELECT * "
			+ "FROM RegPokladna.Referenti referent "
			+ "LEFT JOIN Security.POSAccess access ON access.ICO=referent.ico AND access.USER_CODE=referent.Referent "
			+ "WHERE referent.ico=? AND referent.Referent=?";
		PreparedStatement ps = remoteStmt.getConnection().prepareStatement(sql);
		try {
		ps.setString(1, String.valueOf(posSetup.getCompany().getIco()));
		ps.setString(2, userCode);
		ResultSet rs = ps.executeQuery();
		
		sk.tallemex.pos.data.dao.Users user = null;
		sk.tallemex.pos.data.dao.UserRole role = null;
			
		// Only the first joined row is used. When the referent is absent remotely, nothing is
		// saved or removed.
		if (rs.next()) {
			user = sk.tallemex.pos.data.dao.Users.open(posSetup.getPosNumber(), userCode);
			
			if (user == null) {
				user = sk.tallemex.pos.data.dao.Users.create();
			}

			role = sk.tallemex.pos.data.dao.UserRole.open(posSetup.getPosNumber(), userCode);
			if (role == null) {
				role = sk.tallemex.pos.data.dao.UserRole.create();
			}
			// Wrapping the list in commas makes the match exact per entry. For a list of 1,12 and
			// POS 2, the text ,1,12, does not contain ,2, while POS 12 does match. A NULL list
			// becomes ,null, and grants nothing.
			String listOfPos = "," + rs.getString("list_of_granted_pos")  + ",";
			if (listOfPos.contains("," + posSetup.getPosNumber() + ",")) {
				user.setActive(rs.getBoolean("aktivny"));
			} else {
				// A user not granted this POS is stored as inactive, yet all other fields are
				// still copied.
				user.setActive(false);
			}
			user.setChangePassword(rs.getBoolean("zmenitHeslo"));
			user.setPosId(posSetup.getId());
			user.setName(rs.getString("Meno"));			
			user.setNameForParagon(rs.getString("MenoPreTlac"));
			user.setPsw(rs.getString("heslo"));			
			user.setUserCode(userCode);
			// The role is named after the user code, so each user gets a role of its own.
			role.setName(userCode);
			role.setPosId(posSetup.getId());
			role.setCanAddCash(rs.getBoolean("can_takein_cash"));
			role.setCanChangeSellingPrice(rs.getBoolean("can_change_selling_price"));
			role.setCanRemoveCash(rs.getBoolean("can_takeout_cash"));
			role.setCanSellToLoss(rs.getBoolean("can_sell_to_loss"));
			role.setCanSetExchangeRate(rs.getBoolean("can_set_exchange_rate"));
			role.setCanSetupFM(rs.getBoolean("can_setup_fm"));
			role.setCanSetupPOS(rs.getBoolean("can_setup_pos"));
			role.setCanUseAbsoluteDiscount(rs.getBoolean("can_use_absolute_discount"));
			role.setMaximumCommodityDiscount(new sk.tallemex.math.Number(rs.getDouble("maximum_commodity_discount")));
			role.setMaximumParagonDiscount(new sk.tallemex.math.Number(rs.getDouble("maximum_paragon_discount")));
			role.setCanDoDailyClosure(rs.getBoolean("can_do_daily_closure"));
			role.setCanDoMonthlyClosure(rs.getBoolean("can_do_monthly_closure"));
			role.setCanDoCommodityReturnment(rs.getBoolean("can_do_commodity_returnment"));
			role.setCanCancelCommoditySell(rs.getBoolean("can_cancel_commodity_sell"));
			role.setCanDoRepeatedPrintOnLastBill(rs.getBoolean("can_do_repeated_print_on_last_bill"));
			role.setCanDoRepeatedPrintOnOpenedDay(rs.getBoolean("can_do_repeated_print_on_opened_day"));
			role.setCanDoRepeatedPrintOnClosedDay(rs.getBoolean("can_do_repeated_print_on_closed_day"));
			role.setCanRegisterCommodity(rs.getBoolean("can_register_commodity"));
			role.setCanDoReservation(rs.getBoolean("can_do_reservation"));
			role.setCanSellOverLimit(rs.getBoolean("can_sell_over_limit"));
			role.setMaxRepeatedPrint(rs.getInt("max_repeated_print"));
			role.setCanFinishParagon(rs.getBoolean("can_finish_paragon"));
			role.setMinimalCommodityMarge(new sk.tallemex.math.Number(rs.getFloat("minimum_commodity_marge")));
			// Training mode is granted regardless of the remote columns.
			role.setCanSetTrainingMode(true);

			
			// Both saves return the stored instances, and these replace the local references
			// before setRoles links the user to a one-element role list.
			role = UserRole.save(localStmt, role);
			user = sk.tallemex.pos.data.db.controller.Users.save(localStmt, user);
			
			List<sk.tallemex.pos.data.dao.UserRole> roles = new ArrayList<sk.tallemex.pos.data.dao.UserRole>();
			roles.add(role);			
			sk.tallemex.pos.data.db.controller.Users.setRoles(localStmt, user, roles);
									
			role.close();
			role = null;
			
			user.close();
			user = null;
		}
		// The result set is closed only on the normal path; the prepared statement is closed in
		// finally.
		rs.close();
		} finally {
			ps.close();
		}
	}
}
