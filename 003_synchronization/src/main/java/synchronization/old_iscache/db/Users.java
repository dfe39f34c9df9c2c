/*
 * Rebuilds the local users and their roles for one POS from the dealer rows of its company on the
 * cache connection, inside one PostgreSQL transaction. synchronizeAll deletes the POS's users and
 * user roles, lists the remote rows with progress under query id 3, and calls synchronize for each
 * code on a second cache statement. synchronize re-reads the row joined with the POS access table,
 * maps its columns onto a user and one role, saves both and links them. A zero controller status
 * or any SQLException rolls the transaction back.
 */
package synchronization.old_iscache.db;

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

public class Users
{
	static Logger logger = Logger.getLogger(Users.class.toString());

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
			// A missing company returns before anything is opened, and no queryAtEnd is sent.
			company = posSetup.getCompany();
			if (company == null)
			{
				logger.warning("Neexistuje firma pre pokladnu '" + posSetup.getId() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			stmtRemote1 = cacheConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);

			// Users and roles are deleted by POS number inside the transaction, so a rollback
			// restores them.
			sk.tallemex.pos.data.db.controller.Users.deleteAll(stmtLocal, posSetup.getPosNumber());
			UserRole.deleteAll(stmtLocal, posSetup.getPosNumber());

			sqlQueryRemote = "select *,count(*) AS row_count from RegPokladna.Referenti where ico=?";
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, posSetup.getCompany().getIco());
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
					// Status 0 for query 3 rolls back, notifies the listener, closes the result
					// set and statements and returns, skipping queryAtEnd.
					if (queryController.getStatus(3) == 0)
					{
						if (stmtLocal != null)
						{
							try
							{
								postgreConnection.transactionRollback(stmtLocal);
							}
							catch (SQLException exc)
							{
								stateListener.queryError(new QueryStateEvent(3, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(3, rowCount, actualRow));
						rs.close();
						psRemote.close();
						stmtLocal.close();
						stmtRemote.close();
						stmtRemote1.close();
						return;
					}
					// state of query - number of all rows and number of processing row
					stateListener.queryStateChanged(new QueryStateEvent(3, rowCount, actualRow));
				}
				// save a record of user
				Users.synchronize(stmtRemote1, stmtLocal, posSetup, rs.getString("Referent"));
			}
			rs.close();
			psRemote.close();
			// Commit comes after the whole loop; an SQLException from any user sends control to
			// the rollback below.
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
			stmtRemote1.close();
		}
		catch (SQLException e)
		{
			// Errors are reported and rolled back, the statements are closed, and execution falls
			// through to close the company and send queryAtEnd.
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(3, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null)
			{
				try
				{
					postgreConnection.transactionRollback(stmtLocal);
				}
				catch (SQLException exc)
				{
					stateListener.queryError(new QueryStateEvent(3, rowCount, actualRow), exc.getMessage());
				}
			}
			try
			{
				if (psRemote != null)
				{
					psRemote.close();
				}
				if (stmtRemote1 != null)
				{
					stmtRemote1.close();
				}
				if (stmtLocal != null)
				{
					stmtLocal.close();
				}
				if (stmtRemote != null)
				{
					stmtRemote.close();
				}
			}
			catch (SQLException exc)
			{
				stateListener.queryError(new QueryStateEvent(3, rowCount, actualRow), exc.getMessage());
			}
		}
		if (company != null)
		{
			company.close();
			company = null;
		}
		stateListener.queryAtEnd(new QueryStateEvent(3, rowCount, actualRow));
	}

	/**
	 * Synchronization of an one user
	 * 
	 * @param remoteStmt
	 * @param localStmt
	 * @param posSetup
	 * @param userCode
	 */
	public static void synchronize(Statement remoteStmt, Statement localStmt, PosSetup posSetup, String userCode) throws SQLException
	{
		sk.tallemex.pos.data.dao.Users user;
		sk.tallemex.pos.data.dao.UserRole role;
		// join table SECURITY.POSACCESS for load user role
		String sql = "SELECT * FROM RegPokladna.Referenti referent " + "LEFT JOIN Security.POSAccess access "
				+ "ON access.ICO=referent.ico AND access.USER_CODE=referent.Referent " + "WHERE referent.ico=?"
				+ " AND referent.Referent=?";
		// The LEFT JOIN keeps the referent row even without a POSAccess row; then the access
		// columns are SQL NULL, which JDBC getBoolean reads as false and getDouble or getInt as 0.
		PreparedStatement ps = remoteStmt.getConnection().prepareStatement(sql);
		ps.setString(1, posSetup.getCompany().getIco());
		ps.setString(2, userCode);
		ResultSet rs = ps.executeQuery();

		// Only the first joined row is used; when the code is gone remotely nothing is written for
		// it.
		if (rs.next())
		{
			// The user and role are opened by POS number and code, or created when absent.
			user = sk.tallemex.pos.data.dao.Users.open(posSetup.getPosNumber(), userCode);
			if (user == null)
			{
				user = sk.tallemex.pos.data.dao.Users.create();
			}
			// open user role
			role = sk.tallemex.pos.data.dao.UserRole.open(posSetup.getPosNumber(), userCode);
			if (role == null)
			{
				role = sk.tallemex.pos.data.dao.UserRole.create();
			}
			// Is user granted access to current pos ?
			if (("," + rs.getString("list_of_granted_pos") + ",").contains("," + posSetup.getPosNumber() + ","))
			{
				user.setActive(rs.getBoolean("aktivny"));
			}
			else
			{
				user.setActive(false);
			}
			user.setChangePassword(rs.getBoolean("zmenitHeslo"));
			user.setPosId(posSetup.getId());
			user.setName(rs.getString("Meno"));
			user.setNameForParagon(rs.getString("MenoPreTlac"));
			user.setPsw(rs.getString("heslo"));
			user.setUserCode(userCode);

			// Set user role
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
			role.setMaxRepeatedPrint(rs.getInt("max_repeated_print"));
			role.setCanFinishParagon(rs.getBoolean("can_finish_paragon"));
			role.setMinimalCommodityMarge(new sk.tallemex.math.Number(rs.getFloat("minimum_commodity_marge")));
			// Training mode is granted for every role rather than read from the row.
			role.setCanSetTrainingMode(true);

			// save user's role
			role = UserRole.save(localStmt, role);

			user = sk.tallemex.pos.data.db.controller.Users.save(localStmt, user);
			List<sk.tallemex.pos.data.dao.UserRole> roles = new ArrayList<>();
			roles.add(role);
			sk.tallemex.pos.data.db.controller.Users.setRoles(localStmt, user, roles);
			role.close();
			role = null;
			user.close();
			user = null;
		}
		// The result set and statement are closed whether or not a row was found.
		rs.close();
		ps.close();
	}
}
