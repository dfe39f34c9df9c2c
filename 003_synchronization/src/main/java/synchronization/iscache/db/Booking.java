/*
 * Copies customer orders (bookings) for the till's company from the remote SkladyaFak tables into
 * the local database. synchronizeAll clears the till's local bookings inside one transaction,
 * walks the remote order codes and calls synchronizeBooking for each, polling the controller and
 * reporting to the listener with event id 10. synchronizeBooking reads the order header and its
 * ordered goods, pulls missing commodities from the remote side, and saves the booking with its
 * items.
 */
package synchronization.iscache.db;

import helper.BookingItem;
import helper.PosSetup;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class Booking {
	static Logger logger = Logger.getLogger(Booking.class.toString());

	/**
	 * Commits only after every booking was processed. Any SQLException, including one thrown from
	 * synchronizeBooking or from the commodity sync, rolls back the whole run.
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener stateListener, QueryController queryController) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		try {
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);
			// Deleting inside the transaction lets a rollback restore the till's previous
			// bookings.
			sk.tallemex.pos.data.db.controller.Booking.deleteAll(stmtLocal, pos.getId());

			String sqlQueryRemote = "SELECT OObjednavka,count(*) AS row_count FROM SkladyaFak.Objednavky WHERE ico='"
					+ pos.getCompany().getIco() + "'";
			ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			// The company is looked up by till number after the remote query has run. If it is
			// missing, the open result is closed, the transaction is rolled back and queryAtEnd is
			// sent here, because the return skips the final one.
			company = sk.tallemex.pos.data.db.controller.Company.open(pos.getPosNumber());
			if (company == null) {
				logger.warning("Neexistuje firma ico '" + pos.getCompany().getIco() + "' !");
				rs.close();
				postgreConnection.transactionRollback(stmtLocal);
				stateListener.queryAtEnd(new QueryStateEvent(10, rowCount, actualRow));
				return;
			}
			while (rs.next()) {
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();
				// On rows 1, 101, 201 and so on, a controller status of 0 rolls back and sends
				// queryInterrupted instead of queryAtEnd.
				if ((actualRow % 100) == 1) {
					if (queryController.getStatus(10) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError(
										new QueryStateEvent(10, rowCount, actualRow),
										exc.getMessage());
							}
						}
						stateListener.queryInterrupted(
								new QueryStateEvent(10, rowCount, actualRow));
						rs.close();
						return;
					} else
						stateListener.queryStateChanged(
								new QueryStateEvent(10, rowCount, actualRow));
				}
				// Two extra statements are used: stmt1 runs the order queries, and stmt2 syncs
				// missing commodities while stmt1's item result is still open. Neither can reuse
				// stmtRemote, whose result rs is being iterated.
				Statement stmt1 = cacheConnection.createStatement();
				Statement stmt2 = cacheConnection.createStatement();
				try {
					synchronizeBooking(stmtLocal, stmt1, stmt2, pos, rs.getString("OObjednavka"));
				} finally {
					Synchronization.closeQuietly(stmt1);
					Synchronization.closeQuietly(stmt2);
				}
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(10, rowCount, actualRow),
					e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(10, rowCount, actualRow),
							exc.getMessage());
				}
			}
		} finally {
			Synchronization.closeQuietly(stmtLocal);
			Synchronization.closeQuietly(stmtRemote);
		}
		if (company != null)
			company.close();
		stateListener.queryAtEnd(new QueryStateEvent(10, rowCount, actualRow));
	}

	/**
	 * Builds and saves one booking. Several cases return without saving anything, and each is
	 * logged: no header row, an unknown customer, or an ordered commodity that cannot be found
	 * even after a remote sync.
	 */
	public static void synchronizeBooking(Statement stmtLocal, Statement stmtRemote, Statement stmtRemote1,
			PosSetup pos, String bookingCode) throws SQLException {
		helper.Booking booking = new helper.Booking(pos.getId(), bookingCode);

		// quotes in the code are doubled so the literal stays intact
		String escapedBookingCode = String.valueOf(bookingCode).replace("'", "''");
		String sql = "SELECT * FROM SkladyaFak.Objednavky WHERE ico='" + pos.getCompany().getIco()
				+ "' AND OObjednavka='" + escapedBookingCode + "'";
		ResultSet rs = new ResultSet(stmtRemote.executeQuery(sql));
		if (rs.next()) {
			String _odberatel = rs.getString("Odberatel");
			sk.tallemex.math.Number _deposit = new sk.tallemex.math.Number(rs.getDouble("ZalohaSk"));
			String _booking = rs.getString("OObjednavka");
			Date _creationDate = rs.getIntToDate("DatumVystavenia");
			// The header values are copied out first, so the header result can be closed and
			// stmtRemote reused for the item query.
			rs.close();
			sk.tallemex.pos.data.dao.BussinessPartner customer = sk.tallemex.pos.data.dao.BussinessPartner
					.open(pos.getPosNumber(), _odberatel);
			if (customer == null) {
				logger.warning("Not exist customer number '" + _odberatel + "' !");
				return;
			}
			booking.setPos(pos);
			booking.setCustomer(customer);
			booking.setDeposit(_deposit);
			booking.setBooking(_booking);
			booking.setCreationDate(_creationDate);
			// Items are cleared so the booking holds only the goods read below.
			booking.clearItems();
			sql = "SELECT * FROM SkladyaFak.OObjednanyTovar WHERE ico='" + pos.getCompany().getIco()
					+ "' AND OObjednavka='" + escapedBookingCode + "'";
			rs = new ResultSet(stmtRemote.executeQuery(sql));
			while (rs.next()) {
				sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(),
						rs.getString("Sklad"));
				helper.Commodity commodity = new helper.Commodity(pos, rs.getString("KodTovaru"), null, null);
				// A commodity that is new here was not found locally, so it is synced from the
				// remote side through stmtRemote1.
				if (commodity == null || commodity.isNew()) {
					// není v evidenci
					String commodityCode = rs.getString("KodTovaru");
					commodity = Commodity.SynchroCommodity(stmtLocal, stmtRemote1, pos, commodityCode);
					if (commodity == null || commodity.isNew()) {
						logger.warning("Not exist commodity number '" + commodityCode + "' !\n ");
						// Returning here drops the whole booking, including items already added,
						// because save is never reached.
						return;
					}
				}
				BookingItem item = new BookingItem();
				item.setAmount(new sk.tallemex.math.Number(rs.getDouble("mnozstvo")));
				item.setCommodity(commodity);
				sk.tallemex.math.Number rabat = new sk.tallemex.math.Number(rs.getDouble("rabat"));
				sk.tallemex.math.Number priceWithoutVat = new sk.tallemex.math.Number(rs.getDouble("CenabezDPH"));
				// The net price applies the discount percentage, for example CenabezDPH 10.00 with
				// rabat 15 gives 10.00 x (100 - 15) / 100 = 8.50.
				item.setPriceWithoutVat(priceWithoutVat.multiply(
						(sk.tallemex.math.Number.HUNDRED.subtract(rabat)).divide((sk.tallemex.math.Number.HUNDRED))));
				item.setCommodityBatch("*");
				// Only an item whose warehouse exists locally is marked reserved.
				if (warehouse == null) {
					item.setWarehouse(null);
					item.setReserved(false);
				} else {
					item.setWarehouse(warehouse);
					item.setReserved(true);
				}
				booking.add(item);
			}
			rs.close();
			booking.save(stmtLocal);
		} else {
			rs.close();
			logger.warning("Not booking '" + bookingCode + "' !");
			return;
		}

	}
}
