/*
 * Copies action packs for the till's company from the remote SkladyaFak.AkciovyBalik table into
 * the local database. synchronizeAll opens one local transaction, clears the till's existing pack
 * items, lists the distinct pack codes and calls synchronizeActionPack for each.
 * synchronizeActionPack stores each pack as a commodity in an action-pack category and stores its
 * component items. It also stores a stock row whose prices are the sums over those items.
 * Progress, interruption, errors and the end are reported to the listener with event id 8, and the
 * same id is polled from the controller.
 */
package synchronization.iscache.db;

import helper.PosSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.db.controller.ActionPackItem;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class ActionPack {
	static Logger logger = Logger.getLogger(ActionPack.class.toString());

	/**
	 * Runs the whole pack sync as one local transaction: it commits only when every pack
	 * succeeded, and any SQLException rolls everything back and is reported through queryError.
	 */
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener stateListener, QueryController queryController) {
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		try {
			company = pos.getCompany();
			// A missing company ends the run before any statement or transaction is opened, and no
			// listener event is sent.
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getId() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			// The delete runs inside the transaction, so a rollback on interrupt or error brings
			// the previous pack items back.
			postgreConnection.transactionBegin(stmtLocal);
			ActionPackItem.deleteAll(stmtLocal, pos.getId());

			String sqlQueryRemote = "SELECT *,count(*) AS row_count FROM (SELECT DISTINCT AkciovyBalik FROM SkladyaFak.AkciovyBalik WHERE ico='"
					+ company.getIco() + "' GROUP BY AkciovyBalik) ORDER BY AkciovyBalik";
			ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			while (rs.next()) {
				// row_count is read only from the first row and is used as the total in every
				// progress event.
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();
				// The controller is polled on rows 1, 101, 201 and so on, so a stop request takes
				// effect within 100 packs.
				if ((actualRow % 100) == 1) {
					if (queryController.getStatus(8) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError(
										new QueryStateEvent(8, rowCount, actualRow),
										exc.getMessage());
							}
						}
						stateListener.queryInterrupted(
								new QueryStateEvent(8, rowCount, actualRow));
						// This return skips the commit, the company close and queryAtEnd; the
						// finally block still closes both statements.
						return;
					} else
						stateListener.queryStateChanged(
								new QueryStateEvent(8, rowCount, actualRow));
				}
				// A separate statement is needed because rs is still open on stmtRemote, and
				// running another query on that statement would close rs.
				Statement stmt1 = cacheConnection.createStatement();
				try {
					synchronizeActionPack(stmtLocal, stmt1, pos, rs.getString("AkciovyBalik"));
				} finally {
					Synchronization.closeQuietly(stmt1);
				}
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(8, rowCount, actualRow),
					e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(8, rowCount, actualRow),
							exc.getMessage());
				}
			}
		} finally {
			Synchronization.closeQuietly(stmtLocal);
			Synchronization.closeQuietly(stmtRemote);
		}
		if (company != null)
			company.close();
		// Reached after a commit or after a caught error, but not after an early return.
		stateListener.queryAtEnd(new QueryStateEvent(8, rowCount, actualRow));
	}

	/**
	 * Writes one pack, and every write goes through stmtLocal, so it belongs to the caller's
	 * transaction. It throws if the till has no ACTIONPACK warehouse, which makes synchronizeAll
	 * roll back the whole run.
	 */
	public static void synchronizeActionPack(Statement stmtLocal, Statement stmtRemote, PosSetup pos,
			String actionPackCode) throws SQLException {
		sk.tallemex.pos.data.dao.Warehouse apWarehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(),
				"ACTIONPACK");
		if (apWarehouse == null)
			throw new SQLException("Not defined action pack store!");
		helper.Commodity actionPackCommodity = new helper.Commodity(pos, actionPackCode, null, null);

		// VAT of -1 is used both to look up the category and to fill a new one, so later packs
		// reuse the category created here.
		sk.tallemex.math.Number vat = new sk.tallemex.math.Number(-1);
		CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(stmtLocal, pos.getId(),
				vat, false, false, true, false, false, true, true, true, false, true, 0);
		// When no category matches these flags, one is created once and saved with the same
		// settings that the lookup asks for.
		if (category == null) {
			category = new CommodityCategory();
			category.setActionPack(true);
			category.setPosId(pos.getId());
			category.setReturnableContainer(false);
			category.setUseSerialNumber(false);
			category.setVat(vat);
			category.setOpenSellingPrice(true);
			category.setRealAmountSale(true);
			category.setSaleOnOpenParagon(true);
			sk.tallemex.pos.data.db.controller.CommodityCategory.save(stmtLocal, category);
		}
		actionPackCommodity.setCommodityCode(actionPackCode);
		actionPackCommodity.setCommodityName(actionPackCode);
		actionPackCommodity.setMaxDiscount(new sk.tallemex.math.Number(0));
		actionPackCommodity.setContainerCode(null);
		// The pack's own selling price without VAT is stored as -1, and the pack name is its code.
		actionPackCommodity.setSellingPriceWithoutVat(new sk.tallemex.math.Number(-1));
		actionPackCommodity.setUnit("");
		actionPackCommodity.setPosId(pos.getId());
		actionPackCommodity.setCategory(category);
		actionPackCommodity.save(stmtLocal);

		// The stock row is keyed by pack code, ACTIONPACK warehouse and batch "*", and is created
		// when none exists.
		sk.tallemex.pos.data.dao.CommodityAmount actionPackAmount = sk.tallemex.pos.data.dao.CommodityAmount.open(
				actionPackCommodity.getCommodityCode(), apWarehouse.getWarehouseCode(), "*");
		if (actionPackAmount == null)
			actionPackAmount = sk.tallemex.pos.data.dao.CommodityAmount.create();

		// Both prices are reset to zero so that the loop below recomputes them from the current
		// items instead of adding to the stored values.
		actionPackAmount.setSellingPriceWithoutVat(sk.tallemex.math.Number.ZERO);
		actionPackAmount.setSellingPriceWithVat(sk.tallemex.math.Number.ZERO);
		actionPackAmount.setAmount(sk.tallemex.math.Number.ZERO);
		actionPackAmount.setAmountBlocked(sk.tallemex.math.Number.ZERO);
		actionPackAmount.setCommodityBatch("*");
		actionPackAmount.setCommodityCode(actionPackCommodity.getCommodityCode());
		actionPackAmount.setStockPrice(sk.tallemex.math.Number.ZERO);
		actionPackAmount.setWarehouseCode(apWarehouse.getWarehouseCode());

		// quotes in the code are doubled so the literal stays intact
		String sql = "SELECT * FROM  SkladyaFak.AkciovyBalik WHERE ico='" + pos.getCompany().getIco()
				+ "' AND AkciovyBalik='" + String.valueOf(actionPackCode).replace("'", "''") + "'";
		ResultSet rs = new ResultSet(stmtRemote.executeQuery(sql));
		while (rs.next()) {
			sk.tallemex.pos.data.dao.Warehouse warehouse = sk.tallemex.pos.data.dao.Warehouse.open(pos.getPosNumber(),
					rs.getString("Sklad"));
			sk.tallemex.pos.data.dao.Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(
					pos.getPosNumber(), rs.getString("KodTovaru"));
			// Rows whose commodity or warehouse is unknown locally are skipped, and they add
			// nothing to the pack price.
			if (commodity != null && warehouse != null) {
				// Each item adds unit price times quantity, for example items at 2.00 x 3 and 1.50
				// x 2 give 6.00 + 3.00 = 9.00 without VAT; the VAT price is summed the same way
				// from PCED.
				actionPackAmount.setSellingPriceWithoutVat(actionPackAmount.getSellingPriceWithoutVat()
						.add((new sk.tallemex.math.Number(rs.getDouble("PCE")))
								.multiply(new sk.tallemex.math.Number(rs.getDouble("Mnozstvo")))));
				actionPackAmount.setSellingPriceWithVat(actionPackAmount.getSellingPriceWithVat()
						.add((new sk.tallemex.math.Number(rs.getDouble("PCED")))
								.multiply(new sk.tallemex.math.Number(rs.getDouble("Mnozstvo")))));

				// An item is looked up by pack code, commodity code and warehouse code, so a
				// repeated row overwrites the same item.
				sk.tallemex.pos.data.dao.ActionPackItem actionPackItem = ActionPackItem.open(
						actionPackCommodity.getCommodityCode(), commodity.getCommodityCode(),
						warehouse.getWarehouseCode());
				if (actionPackItem == null)
					actionPackItem = sk.tallemex.pos.data.dao.ActionPackItem.create();
				actionPackItem.setActionPackCode(actionPackCommodity.getCommodityCode());
				actionPackItem.setAmount(new sk.tallemex.math.Number(rs.getDouble("Mnozstvo")));
				actionPackItem.setCommodityCode(commodity.getCommodityCode());
				actionPackItem.setSellingPriceWithoutVat(new sk.tallemex.math.Number(rs.getDouble("PCE")));
				actionPackItem.setSellingPriceWithVat(new sk.tallemex.math.Number(rs.getDouble("PCED")));
				actionPackItem.setWarehouseCode(warehouse.getWarehouseCode());

				// save returns the stored object, and that object is the one closed.
				actionPackItem = actionPackItem.save(stmtLocal);
				actionPackItem.close();

				warehouse.close();
			}
		}
		rs.close();

		// The stock row is saved even when no item matched; it then has zero prices.
		actionPackAmount.save(stmtLocal);
		actionPackAmount.close();
	}

}
