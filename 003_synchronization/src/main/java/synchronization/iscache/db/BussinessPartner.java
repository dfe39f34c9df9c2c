/*
 * Copies the company's business partners from the remote Ciselniky.ObchodniPartneri table into
 * local partner records for the till. After clearing the till's partners, it upserts one record
 * per remote row, keyed by the Odberatel value, and stores each as a customer and not a supplier.
 * The run is wrapped in a local transaction, polls the controller every 100 rows and reports to
 * the listener with event id 0.
 */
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

public class BussinessPartner {
	static Logger logger = Logger.getLogger(BussinessPartner.class.toString());

	/**
	 * Errors are reported through queryError and followed by a rollback; they are not rethrown.
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener statusListener, QueryController queryController) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		ResultSet rs = null;
		try {
			company = pos.getCompany();
			// A missing company ends the run with only a log warning and no listener event.
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getId() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			postgreConnection.transactionBegin(stmtLocal);
			sk.tallemex.pos.data.db.controller.BussinessPartner.deleteAll(pos.getId());
			String sqlQueryRemote = "select *,count(*) AS row_count from Ciselniky.ObchodniPartneri where ico='"
					+ company.getIco() + "'";
			rs = stmtRemote.executeQuery(sqlQueryRemote);
			while (rs.next()) {
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();
				// Rows 1, 101, 201 and so on poll the controller; status 0 rolls back, sends
				// queryInterrupted and returns without queryAtEnd.
				if ((actualRow % 100) == 1) {
					if (queryController.getStatus(0) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								statusListener.queryError(new QueryStateEvent(0, rowCount,
										actualRow), exc.getMessage());
							}
						}
						statusListener.queryInterrupted(new QueryStateEvent(0, rowCount, actualRow));
						return;
					} else
						statusListener.queryStateChanged(new QueryStateEvent(0, rowCount, actualRow));
				}
				String partnerIco = rs.getString("Odberatel");
				// The remote Odberatel value is both the lookup key and the stored code and ICO,
				// so an existing partner is updated in place.
				sk.tallemex.pos.data.dao.BussinessPartner partner = sk.tallemex.pos.data.dao.BussinessPartner
						.open(pos.getPosNumber(), partnerIco);
				if (partner == null)
					partner = sk.tallemex.pos.data.dao.BussinessPartner.create();
				partner.setAddress1(rs.getString("Adresa1"));
				partner.setAddress2(rs.getString("Adresa2"));
				partner.setCity(rs.getString("Obec"));
				partner.setPosId(pos.getId());
				partner.setContactPerson(rs.getString("KontaktnaOsoba"));
				partner.setCustomer(true);
				partner.setFax(rs.getString("Fax"));
				partner.setIcdph(rs.getString("ICDPH"));
				partner.setIcoPartner(partnerIco);
				partner.setCode(partnerIco);
				partner.setName(rs.getString("Nazov"));
				partner.setPostalCode(rs.getString("PSC"));
				partner.setSupplier(false);
				partner.setTelephone(rs.getString("Telefon"));
				// save returns the stored partner, and that object is closed and dropped before
				// the next row.
				partner = partner.save();
				partner.close();
				partner = null;
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			statusListener.queryError(new QueryStateEvent(0, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					statusListener.queryError(new QueryStateEvent(0, rowCount, actualRow),  exc.getMessage());
				}
			}
		} finally {
			// Cleanup runs on every path, including the early returns, and close failures are
			// ignored. The company is closed here as well, so it is released even after an
			// interrupt.
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException exc) {
			}
			try {
				if (stmtLocal != null)
					stmtLocal.close();
			} catch (SQLException exc) {
			}
			try {
				if (stmtRemote != null)
					stmtRemote.close();
			} catch (SQLException exc) {
			}
			if (company != null)
				company.close();
		}
		// Sent only after a commit or a caught error.
		statusListener.queryAtEnd(new QueryStateEvent(0, rowCount, actualRow));
	}
}
