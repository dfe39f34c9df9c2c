/*
 * Refreshes the local stock amounts and prices for one POS from the remote database in a single
 * local transaction. Old amounts are deleted, and the allowed stock kinds are loaded. Remote
 * amounts joined with their commodities are read, limited to the configured warehouses when any
 * exist. Each row that passes the stock-kind filter is saved together with a price that includes
 * VAT. Progress uses slot 2 of the listener and controller, and a stop or SQL error rolls the
 * local transaction back.
 */
package synchronization.iscache.db;

import general.ERPSingleton;

import helper.PosSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.math.Number;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

/**
 * Synchronize data from remote database.
 */
public class CommodityAmount {

	/**
	 * Logs the missing-company warning, price-read failures and skipped rows.
	 */
	static Logger logger = Logger.getLogger(CommodityAmount.class.toString());

	/**
	 * Method synchronize all commodity amounts from remote database. All
	 * amounts are read from remote database and then they are writed to local
	 * database.
	 * 
	 * @param remoteConeciton
	 *            is remote database
	 * @param localConection
	 *            is PostgreSQL database
	 * @param posSetup
	 *            represent object for setup PoS
	 * @param stateListener
	 *            variable for side information when process of synchronize is
	 *            done
	 * @param queryController
	 *            variable for synchronize process control, because this method
	 *            is stopable. For stoping is use variable QueryController
	 */
	public static void synchronizeAll(JDBCConnection remoteConeciton,
			JDBCConnection localConection, PosSetup posSetup,
			QueryStateListener stateListener, QueryController queryController) {

		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		ResultSet rs = null;
		try {
			// With no company the method returns before any statement exists, and no listener
			// event is sent.
			company = posSetup.getCompany();
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '"
						+ posSetup.getId() + "' !");
				return;
			}
			stmtRemote = remoteConeciton.createStatement();
			stmtLocal = localConection.createStatement();
			// The delete and every saveAmount below share this transaction.
			localConection.transactionBegin(stmtLocal);
			// remove old commodity amounts with pos id
			sk.tallemex.pos.data.db.controller.CommodityAmount.deleteAll(
					stmtLocal, posSetup.getId(), true);

			Map<String, String> dsz = new HashMap<String, String>();
			String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='"
					+ posSetup.getCompany().getIco()
					+ "' AND pokladna='"
					+ posSetup.getPosNumber() + "'";

			rs = new ResultSet(
					stmtRemote.executeQuery(sqlQueryRemote));
			while (rs.next()) {
				dsz.put(rs.getString("druh_zasob"), "");
			}
			rs.close();

			// Builds a quoted, comma-joined list. For example, stores W1 and W2 give "'W1' ,
			// 'W2'". With no stores it stays empty, and no Sklad filter is added.
			String warehouseList = "";
			for (int i = 0; i < ERPSingleton.getStores().size(); i++) {
				if (i != 0) {
					warehouseList += " , ";
				}
				warehouseList += "'"
						+ ERPSingleton.getStores().get(i)
								.getWarehouseCode() + "'";
			}
			sqlQueryRemote = "SELECT *,COUNT(*) AS row_count FROM RegPokladna.Mnozstva a LEFT JOIN RegPokladna.Tovary b ON (a.ico=b.ico AND a.KodTovaru=b.KodTovaru) WHERE a.ico='"
					+ posSetup.getCompany().getIco() + "'";
			if (!warehouseList.trim().equals("")) {
				sqlQueryRemote += " AND a.Sklad IN (" + warehouseList + ")";
			}

			rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));

			while (rs.next()) {
				if (rs.getRow() == 1) {
					rowCount = rs.getLong("row_count");
				}
				String commodityBatch = rs.getString("Sarza");
				actualRow = rs.getRow();
				// Checked on rows 1, 101, 201 and so on. Status 0 rolls back, reports the
				// interruption, then closes the statements and company here because this path
				// skips the normal cleanup.
				if ((actualRow % 100) == 1) {
					if (queryController.getStatus(2) == 0) {
						if (stmtLocal != null) {
							try {
								localConection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								exc.printStackTrace();
								stateListener
										.queryError(
												new QueryStateEvent(
														2,
														rowCount, actualRow),
												exc.getMessage());
							}
						}
						stateListener
								.queryInterrupted(new QueryStateEvent(
										2,
										rowCount, actualRow));
						Synchronization.closeQuietly(stmtRemote, stmtLocal);
						company.close();
						return;
					} else {
						stateListener
								.queryStateChanged(new QueryStateEvent(
										2,
										rowCount, actualRow));
					}
				}

				String druhZasob = rs.getString("DruhZasob");
				// Same rule as for commodities: pass when no allowed list exists, when the kind is
				// null or empty, or when the kind is listed.
				if (dsz.size() == 0 || druhZasob == null
						|| druhZasob.equals("")
						|| dsz.containsKey(druhZasob)) {
					String commodityCode = rs.getString("KodTovaru");
					String warehouseCode = rs.getString("Sklad");
					try {
						Number priceWithVat = null;
						try {
							priceWithVat = new Number(rs
									.getDouble("PcenaSDPH"));
						} catch (Exception e) {
							logger.log(Level.INFO, e.getMessage(), e);
						}

						// A stored price with VAT is used when it can be read and is non-zero.
						// Otherwise it is computed from Pcena and sadzbaDPH, for example 5 at 10 %
						// giving 5 × 1.1 = 5.50.
						if (priceWithVat == null
								|| priceWithVat.compareTo(Number.ZERO) == 0) {
							priceWithVat = new Number(rs.getDouble("Pcena"))
									.multiply(
											Number.ONE.add(new Number(rs
													.getDouble("sadzbaDPH"))
													.divide(Number.HUNDRED)))
									.round(posSetup
											.getSellingPriceWithVatPrecision());
						}

						sk.tallemex.pos.data.db.controller.CommodityAmount
								.saveAmount(stmtLocal, posSetup.getId(),
										commodityCode, warehouseCode,
										commodityBatch, new Number(rs
												.getDouble("Mnozstvo")),
										new Number(rs.getDouble("Predavam")),
										new Number(rs.getDouble("Pcena")),
										priceWithVat, new Number(rs
												.getDouble("SkladovaCena")));
					} catch (SQLException e) {
						// SQL errors are rethrown to the outer handler, which rolls back the whole
						// run. Any other failure only logs a warning and skips that row.
						throw e;
					} catch (Exception e) {
						logger.warning(e.getMessage());
					}
				}
			}
			rs.close();

			// The local commit happens first, and then COMMIT is also executed on the remote
			// statement.
			localConection.transactionCommit(stmtLocal);
			stmtRemote.execute("COMMIT");
			stmtLocal.close();
			stmtRemote.close();

		} catch (SQLException e) {
			// Reports the error, rolls back the local transaction and closes both statements,
			// after which company close and queryAtEnd still follow.
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(
					2, rowCount, actualRow), e
					.getMessage());
			if (stmtLocal != null) {
				try {
					localConection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					exc.printStackTrace();
					stateListener
							.queryError(
									new QueryStateEvent(
											2,
											rowCount, actualRow), exc
											.getMessage());
				}
			}
			Synchronization.closeQuietly(stmtRemote, stmtLocal);
		}
		if (company != null) {
			company.close();
		}
		// Sent after a normal finish or an SQL error, but not after an interrupt or a missing
		// company.
		stateListener.queryAtEnd(new QueryStateEvent(
				2, rowCount, actualRow));
	}
}
