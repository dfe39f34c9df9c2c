/*
 * Copies the reservations of the POS's company, with their reserved goods, from the cache
 * connection into PostgreSQL within one local transaction. synchronizeAll clears the POS's local
 * reservations, lists reservation codes remotely, reports progress every hundred rows and calls
 * synchronizeReservation once per code. synchronizeReservation reads the reservation header,
 * resolves its customer and warehouse locally, rebuilds the item list from the remote goods rows
 * and saves through the shared local statement. Query id 9 is used for all progress, interruption
 * and error events.
 */
package synchronization.old_iscache.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.ReservationItem;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

/**
 * Reservation synchronization from cache to PostgreSQL
 */
public class Reservation
{

	static Logger logger = Logger.getLogger(Reservation.class.toString());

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
		sk.tallemex.pos.data.dao.Company company = null;
		ResultSet rs = null;
		PreparedStatement psRemote = null;
		Statement stmt1 = null;

		try
		{
			// Without a company the method returns before opening anything and sends no
			// queryAtEnd.
			company = pos.getCompany();
			if (company == null)
			{
				logger.warning("Neexistuje firma pre POS '" + pos.getId() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);
			// Deleting inside the transaction lets a rollback on interruption or error restore the
			// previous reservations.
			sk.tallemex.pos.data.db.controller.Reservation.deleteAll(stmtLocal, pos.getId());

			// Only the code and row_count are needed here, because each header is re-read in
			// synchronizeReservation.
			sqlQueryRemote = "SELECT Rezervacia,count(*) AS row_count FROM SkladyaFak.Rezervacie WHERE ico=?";
			psRemote = stmtRemote.getConnection().prepareStatement(sqlQueryRemote);
			psRemote.setString(1, pos.getCompany().getIco());
			// The rows are wrapped in sk.tallemex.sql.ResultSet. Reservation.synchronizeReservation
			// uses the same wrapper.
			rs = new ResultSet(psRemote.executeQuery());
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
					// Status 0 for query 9 stops the run: roll back, notify, close the open
					// resources by hand and return without queryAtEnd.
					if (queryController.getStatus(9) == 0)
					{
						if (stmtLocal != null)
						{
							try
							{
								postgreConnection.transactionRollback(stmtLocal);
							}
							catch (SQLException exc)
							{
								stateListener.queryError(new QueryStateEvent(9, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(9, rowCount, actualRow));
						rs.close();
						psRemote.close();
						stmtLocal.close();
						stmtRemote.close();
						return;
					}
					// state of query - number of all rows and number of processing row
					stateListener.queryStateChanged(new QueryStateEvent(9, rowCount, actualRow));
				}
				// save a record of reservation
				stmt1 = cacheConnection.createStatement();
				Reservation.synchronizeReservation(stmtLocal, stmt1, pos, rs.getString("Rezervacia"));
				stmt1.close();
			}
			rs.close();
			psRemote.close();
			// Commit follows the full loop, so an SQLException from any single reservation aborts
			// and rolls back the whole run.
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		}
		catch (SQLException e)
		{
			// On error the transaction is rolled back and resources are closed here in the catch
			// block; the success path closes them with the explicit calls above.
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(9, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null)
			{
				try
				{
					postgreConnection.transactionRollback(stmtLocal);
				}
				catch (SQLException exc)
				{
					stateListener.queryError(new QueryStateEvent(9, rowCount, actualRow), exc.getMessage());
				}
			}
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception exc)
				{
					logger.warning(exc.getMessage());
				}
			}
			closeQuietly(stmt1);
			closeQuietly(psRemote);
			closeQuietly(stmtLocal);
			closeQuietly(stmtRemote);
		}
		if (company != null)
		{
			company.close();
			company = null;
		}
		// queryAtEnd is sent after both success and error, but not after an interruption or a
		// missing company.
		stateListener.queryAtEnd(new QueryStateEvent(9, rowCount, actualRow));
	}

	/**
	 * Synchronization of one reservation
	 * 
	 * @param pos
	 */
	public static void synchronizeReservation(Statement stmtLocal, Statement stmtRemote, PosSetup pos, String reservationCode)
			throws SQLException
	{
		String sql;
		sk.tallemex.pos.data.dao.Reservation reservation;
		List<ReservationItem> items;
		sk.tallemex.pos.data.dao.BussinessPartner customer;
		sk.tallemex.math.Number _deposit;
		String _odberatel, _reservation, _sklad;
		sk.tallemex.pos.data.dao.Warehouse warehouse;

		// An existing local reservation for this POS number and code is updated in place;
		// otherwise a new one is created and filled.
		reservation = sk.tallemex.pos.data.dao.Reservation.open(pos.getPosNumber(), reservationCode);
		if (reservation == null)
		{
			reservation = sk.tallemex.pos.data.dao.Reservation.create();
		}

		sql = "SELECT * FROM SkladyaFak.Rezervacie WHERE ico=? AND Rezervacia=?";
		PreparedStatement ps = stmtRemote.getConnection().prepareStatement(sql);
		ps.setString(1, pos.getCompany().getIco());
		ps.setString(2, reservationCode);
		ResultSet rs = new ResultSet(ps.executeQuery());

		if (rs.next())
		{
			_odberatel = rs.getString("Odberatel");
			_sklad = rs.getString("Sklad");
			_deposit = new sk.tallemex.math.Number(rs.getDouble("ZalohaSk"));
			_reservation = rs.getString("Rezervacia");
			rs.close();
			ps.close();

			// A customer or warehouse missing locally makes the method log and return without
			// saving, so this reservation is skipped while the outer loop continues.
			customer = sk.tallemex.pos.data.dao.BussinessPartner.open(pos.getPosNumber(), _odberatel);
			if (customer == null)
			{
				logger.warning("Not exist customer number '" + _odberatel + "' !");
				return;
			}

			warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(), _sklad);
			if (warehouse == null)
			{
				logger.warning("Not exist warehouse number '" + _sklad + "' !");
				return;
			}

			reservation.setPosId(pos.getId());
			reservation.setCustomerId(customer.getId());
			reservation.setDeposit(_deposit);
			reservation.setReservation(_reservation);

			// nacitanie suboru s rezervacnymi tovarmi
			sql = "SELECT * FROM SkladyaFak.RezervovanyTovar WHERE ico=? AND Rezervacia=?";
			ps = stmtRemote.getConnection().prepareStatement(sql);
			ps.setString(1, pos.getCompany().getIco());
			ps.setString(2, reservationCode);
			rs = new ResultSet(ps.executeQuery());
			// Existing items are cleared and then rebuilt from the remote goods rows.
			reservation.clearItems();
			while (rs.next())
			{
				helper.Commodity commodity = new helper.Commodity(pos, rs.getString("KodTovaru"), null, null);
				// One unknown commodity code ends the method before save, so none of this
				// reservation's changes are written.
				if (commodity.isNew())
				{
					logger.warning("Not exist commodity number '" + rs.getString("KodTovaru") + "' !");
					rs.close();
					ps.close();
					return;
				}

				// Local items are looked up by reservation id and commodity code; the first match
				// is reused, or a new item is created when the list is empty.
				items = sk.tallemex.pos.data.db.controller.Reservation.findReservationItem(stmtLocal, reservation.getId(),
						commodity.getCommodityCode());
				ReservationItem item;
				if (items.size() == 0)
				{ // nenasli sme
					item = ReservationItem.create();
				}
				else
				{ // zobereme prvy
					item = items.get(0);
				}
				// nastavime hodnoty komponentu
				item.setAmount(new sk.tallemex.math.Number(rs.getDouble("mnozstvo")));
				item.setCommodityCode(commodity.getCommodityCode());
				item.setPriceWithoutVat(new sk.tallemex.math.Number(rs.getDouble("CenabezDPH")));
				item.setWarehouseCode(warehouse.getWarehouseCode());
				// Batch is set to the fixed value "*", and every item takes the warehouse of the
				// header.
				item.setCommodityBatch("*");
				reservation.addItem(item);
			}
			rs.close();
			ps.close();
			reservation = reservation.save(stmtLocal);
		}
		else
		{
			rs.close();
			ps.close();
			// A code listed earlier but not found on re-read is logged and skipped; nothing is
			// written for it.
			logger.warning("Not reservation '" + reservationCode + "' !");
		}
	}

	/**
	 * Closes a statement when present, logging instead of throwing, so the remaining closes in the
	 * catch block still run.
	 */
	private static void closeQuietly(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException exc)
			{
				logger.warning(exc.getMessage());
			}
		}
	}

}
