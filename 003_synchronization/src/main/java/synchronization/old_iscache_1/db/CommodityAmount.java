/*
 * Replaces the POS's local stock amounts with rows from the remote RegPokladna.Mnozstva table,
 * left-joined to RegPokladna.Tovary for price and VAT data. In one local transaction it deletes
 * the old amounts and loads the POS's permitted DruhZasob values. It then limits remote rows to
 * the company's ico and to the warehouses listed in ERPSingleton.getStores(). For each remaining
 * row it saves one amount with its batch, quantity, prices and stock price. Progress, interruption
 * and errors go to the listener under query id 2, with the controller polled on rows 1, 101, 201
 * and so on.
 */
package synchronization.old_iscache_1.db;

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

public class CommodityAmount {
	
	static Logger logger = Logger.getLogger(CommodityAmount.class.toString());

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

			// Old amounts are deleted on stmtLocal after the begin, so a rollback on interruption
			// or error takes the delete back along with the new rows.
			sk.tallemex.pos.data.db.controller.CommodityAmount.deleteAll(stmtLocal, pos.getId(), true);

			// nacitanie povolenych DSZ
			Map<String, String> dsz = new HashMap<String, String>();
			String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='" + pos.getCompany().getIco() + "' AND pokladna='" + pos.getPosNumber() + "'";
			ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			while (rs.next()) {
				dsz.put(rs.getString("druh_zasob"), "");
			}
			rs.close();
			
			// Builds a quoted, comma-separated list of warehouse codes, e.g. codes S1 and S2 give
			// 'S1' , 'S2'; with no stores the list stays empty and no Sklad filter is added.
			String warehouseList = "";
			for (int i=0, cnt=ERPSingleton.getStores().size(); i<cnt; i++) {
				if (i != 0) {
					warehouseList += " , ";
				}
				warehouseList+="'" + ERPSingleton.getStores().get(i).getWarehouseCode() + "'";
			}

			// The count(*) column lets the first row supply the total used in progress events.
			sqlQueryRemote = "SELECT *,COUNT(*) AS row_count FROM RegPokladna.Mnozstva a LEFT JOIN RegPokladna.Tovary b ON (a.ico=b.ico AND a.KodTovaru=b.KodTovaru) WHERE a.ico='" + pos.getCompany().getIco() + "'";
			if (!warehouseList.trim().equals("")) {
				sqlQueryRemote+=" AND a.Sklad IN (" + warehouseList +")";
			}

			rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			
			while (rs.next()) {
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				
				String commodityBatch = rs.getString("Sarza");

				actualRow = rs.getRow();

				if (actualRow % 100 == 1) {
					if (queryController.getStatus(2) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								exc.printStackTrace();
								stateListener.queryError(new QueryStateEvent(2, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(2, rowCount, actualRow));
						return;
					} else {
						stateListener.queryStateChanged(new QueryStateEvent(2, rowCount, actualRow));
					}
				}
				String druhZasob = rs.getString("DruhZasob");
				// Rows pass when no filter exists, or when DruhZasob is null, empty or permitted.
				if (dsz.size() != 0 && druhZasob != null && !druhZasob.equals("") && !dsz.containsKey(druhZasob)) {
					continue;
				}
				String commodityCode = rs.getString("KodTovaru");
				String warehouseCode = rs.getString("Sklad");
				
				// Inside this try an SQLException is rethrown to the outer handler, which rolls
				// back everything; any other exception from reading or saving a row is only logged
				// and that row is skipped.
				try {
					Number priceWithVat = null;
					// A failure to read PcenaSDPH is logged and handled like a missing price.
					try {
						priceWithVat = new Number(rs.getDouble("PcenaSDPH")); 
					} catch (Exception e) {
						logger.log(Level.INFO, e.getMessage(), e);
					}
					// A missing or zero PcenaSDPH falls back to Pcena × (1 + sadzbaDPH/100),
					// rounded to the POS's precision; e.g. Pcena 5.00 at 10 gives 5.50.
					if (priceWithVat == null || priceWithVat.compareTo(Number.ZERO)==0) {
						priceWithVat = new Number(rs.getDouble("Pcena")).multiply(Number.ONE.add((new Number(rs.getDouble("sadzbaDPH"))).divide(Number.HUNDRED))).round(pos.getSellingPriceWithVatPrecision());
					}
					
					sk.tallemex.pos.data.db.controller.CommodityAmount.saveAmount(stmtLocal, pos.getId(), commodityCode,	warehouseCode, 
							commodityBatch, new Number(rs.getDouble("Mnozstvo")), new Number(rs.getDouble("Predavam")),
							new Number(rs.getDouble("Pcena")), priceWithVat, new Number(rs.getDouble("SkladovaCena")));
				} catch (SQLException e) {
					throw e;
				} catch (Exception e) {
					logger.warning(e.getMessage());
				}
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtRemote.execute("COMMIT");
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			// The error is printed and reported, then a rollback is tried; queryAtEnd is still
			// sent afterwards.
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(2, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					exc.printStackTrace();
					stateListener.queryError(new QueryStateEvent(2, rowCount, actualRow), exc.getMessage());
				}
			}
		} finally {
			if (stmtLocal != null) {
				try {
					stmtLocal.close();
				} catch (SQLException exc) {
					exc.printStackTrace();
				}
			}
			if (stmtRemote != null) {
				try {
					stmtRemote.close();
				} catch (SQLException exc) {
					exc.printStackTrace();
				}
			}
		}
		
		if (company != null) {
			company.close();
		}
		stateListener.queryAtEnd(new QueryStateEvent(2, rowCount, actualRow));

	}
}
