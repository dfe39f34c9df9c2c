/*
 * Copies action packs (bundles of goods) for the POS company from the remote cache database into
 * local PostgreSQL, all within one local transaction. synchronizeAll deletes the POS's existing
 * pack items, reads the distinct pack codes and reports progress under event id 8 every 100 rows.
 * It calls synchronizeActionPack once for each code. That method makes sure a pack category exists
 * and saves the pack as a commodity. It then writes each component row as a pack item and stores
 * the summed component prices in the pack's amount record in the ACTIONPACK warehouse. An
 * interrupt or any SQLException rolls the whole transaction back.
 */
package synchronization.old_iscache_1.db;

import helper.PosSetup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.ActionPackItem;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class ActionPack {
	static Logger logger = Logger.getLogger(ActionPack.class.toString());

	public static void synchronizeAll(JDBCConnection cacheConnection,
			JDBCConnection postgreConnection, PosSetup pos,
			QueryStateListener stateListener, QueryController queryController) {
		// Declared outside the try so the catch block and the final queryAtEnd event can report
		// how far the loop got.
		long rowCount = 0;
		long actualRow = 0;

		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null;
		Statement stmtLocal = null;
		PreparedStatement psRemote = null;

		try {

			company = pos.getCompany();

			// Returns before any statement is opened, so nothing is rolled back and no listener
			// event is sent.
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '"
						+ pos.getPosNumber() + "' !");
				return;
			}

			stmtRemote = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();

			// The delete runs inside the transaction, so a rollback on interrupt or error brings
			// back the previous pack items.
			postgreConnection.transactionBegin(stmtLocal);
			ActionPackItem.deleteAll(stmtLocal, pos.getId());

			// row_count is read only from the first row and used as the total in progress events.
			String sqlQueryRemote = "SELECT *,count(*) AS row_count FROM (SELECT DISTINCT AkciovyBalik FROM SkladyaFak.AkciovyBalik WHERE ico=?"
					+ " GROUP BY AkciovyBalik) ORDER BY AkciovyBalik";
			psRemote = stmtRemote.getConnection()
					.prepareStatement(sqlQueryRemote);
			psRemote.setString(1, pos.getCompany().getIco());
			ResultSet rs = new ResultSet(
					psRemote.executeQuery());

			while (rs.next()) {
				// getRow is 1-based, so the total is taken once, from the first row.
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();

				// The controller is checked on rows 1, 101, 201 and so on, and not on every row.
				if (actualRow % 100 == 1) {
					// A status of zero from the controller means the operation must stop; any
					// other value just sends a progress event.
					if (queryController.getStatus(8) != 0) {
						stateListener
								.queryStateChanged(new QueryStateEvent(
										8, rowCount,
										actualRow));
					} else {
						/** Ukonci vykonavanie longtime operacie */
						if (stmtLocal != null) {
							try {
								postgreConnection
										.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								// A failed rollback is reported as an error, but the interrupt is
								// still reported after it.
								stateListener.queryError(new QueryStateEvent(
										8, rowCount,
										actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(
								8, rowCount,
								actualRow));
						// Returning here skips the company close and queryAtEnd; the finally block
						// still closes the three statements.
						return;
					}
				}

				// A fresh remote statement for each pack is closed in the finally block even when
				// synchronizeActionPack throws.
				Statement stmt1 = cacheConnection.createStatement();
				try {
					synchronizeActionPack(stmtLocal, stmt1, pos,
							rs.getString("AkciovyBalik"));
				} finally {
					stmt1.close();
				}
			}

			rs.close();

			// The commit happens only after every pack has been written; any exception from one
			// pack aborts the whole run.
			postgreConnection.transactionCommit(stmtLocal);
			psRemote.close();

			// The finally block closes these statements a second time; closing an already closed
			// JDBC Statement has no effect.
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			// Reports the error with the counters reached so far, then tries to undo all changes
			// made since transactionBegin.
			e.printStackTrace();
			stateListener.queryError(new QueryStateEvent(
					8, rowCount, actualRow), e
					.getMessage());

			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(
							8, rowCount, actualRow),
							exc.getMessage());
				}
			}
		} finally {
			try {
				if (psRemote != null)
					psRemote.close();
				if (stmtLocal != null)
					stmtLocal.close();
				if (stmtRemote != null)
					stmtRemote.close();
			} catch (SQLException exc) {
				logger.warning(exc.getMessage());
			}
		}

		// Runs after the commit path and after the error path, but not after an interrupt.
		if (company != null) {
			company.close();
		}

		stateListener.queryAtEnd(new QueryStateEvent(
				8, rowCount, actualRow));
	}

	/**
	 * synchronizuje akciovy balik podla kodu akcioveho baliku<br>
	 * Akciovy balik sa nachadza v tabulke AkciovyBalik. Pouzivaju sa udaje:<br>
	 * ( ico, AkciovyBalik, KodTovaru, Mnozstvo, Sklad, PCE, PCED )<br>
	 * Polozky baliku sa ulozia ako ActionPackItem, suma cien sa ulozi do
	 * mnozstva baliku na sklade akciovych balikov.
	 * 
	 * @param stmtLocal
	 * @param stmtRemote
	 * @param pos
	 * @param code
	 * @throws SQLException
	 */
	public static void synchronizeActionPack(Statement stmtLocal,
			Statement stmtRemote, PosSetup pos, String code)
			throws SQLException {

		// A missing ACTIONPACK warehouse throws, which makes synchronizeAll roll back the whole
		// run.
		Warehouse apWarehouse = Warehouse.open(pos.getPosNumber(), "ACTIONPACK");
		if (apWarehouse == null)
			throw new SQLException("Not defined action pack store!");

		CommodityCategory category = null;
		helper.Commodity actionPack = new helper.Commodity(pos, code, null, null);

		// The same VAT value of -1 is passed as the lookup key to open and set on a newly created
		// category.
		Number vat = new Number(-1);

		category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(stmtLocal, pos.getId(), vat, false, false,
				true, false, false, true, true, true, false, true,
				0);

		// When no matching category exists, one is created with the pack flag set and saved before
		// the pack commodity refers to it.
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

		// The pack code serves as both code and name; the selling price of -1 and the empty unit
		// are stored as given.
		actionPack.setCommodityCode(code);
		actionPack.setCommodityName(code);
		actionPack.setMaxDiscount(new Number(0));
		actionPack.setContainerCode(null);
		actionPack.setSellingPriceWithoutVat(new Number(-1));
		actionPack.setUnit("");
		actionPack.setPosId(pos.getId());
		actionPack.setCategory(category);

		actionPack.save(stmtLocal);

		// The amount record is keyed by pack code, ACTIONPACK warehouse code and batch "*"; an
		// existing one is reused.
		CommodityAmount cmdAmount = CommodityAmount.open(
				actionPack.getCommodityCode(),
				apWarehouse.getWarehouseCode(), "*");

		if (cmdAmount == null)
			cmdAmount = CommodityAmount.create();

		// Every value is reset to zero so that the sums below start fresh on each run instead of
		// adding to old totals.
		cmdAmount.setSellingPriceWithoutVat(Number.ZERO);
		cmdAmount.setSellingPriceWithVat(Number.ZERO);
		cmdAmount.setAmount(Number.ZERO);
		cmdAmount.setAmountBlocked(Number.ZERO);
		cmdAmount.setCommodityBatch("*");
		cmdAmount.setCommodityCode(actionPack.getCommodityCode());
		cmdAmount.setStockPrice(Number.ZERO);
		cmdAmount.setWarehouseCode(apWarehouse.getWarehouseCode());

		String sql = "SELECT * FROM  SkladyaFak.AkciovyBalik WHERE ico=?"
				+ " AND AkciovyBalik=?";
		PreparedStatement ps = stmtRemote.getConnection().prepareStatement(sql);
		ps.setString(1, pos.getCompany().getIco());
		ps.setString(2, code);
		ResultSet rs = new ResultSet(ps.executeQuery());

		while (rs.next()) {
			Warehouse warehouse = Warehouse.open(pos.getPosNumber(),
					rs.getString("Sklad"));
			sk.tallemex.pos.data.dao.Commodity commodity = sk.tallemex.pos.data.db.controller.Commodity.open(pos.getPosNumber(),
					rs.getString("KodTovaru"));

			// Rows whose warehouse or commodity cannot be found are skipped and add nothing to the
			// price sums.
			if ((commodity == null) || (warehouse == null))
				continue;

			// Each component adds unit price times quantity, for example PCE 2.50 with Mnozstvo 3
			// adds 7.50 to the pack price without VAT.
			cmdAmount.setSellingPriceWithoutVat(cmdAmount.getSellingPriceWithoutVat().add(new Number(rs.getDouble("PCE")).multiply(new Number(rs.getDouble("Mnozstvo")))));
			cmdAmount.setSellingPriceWithVat(cmdAmount.getSellingPriceWithVat().add(new Number(rs.getDouble("PCED")).multiply(new Number(rs.getDouble("Mnozstvo")))));

			/** polozka akcioveho baliku, existujuca sa aktualizuje */
			sk.tallemex.pos.data.dao.ActionPackItem item = ActionPackItem.open(actionPack
					.getCommodityCode(), commodity.getCommodityCode(),
					warehouse.getWarehouseCode());

			// The item is looked up by pack code, commodity code and warehouse code; an existing
			// one is overwritten rather than duplicated.
			if (item == null)
				item = sk.tallemex.pos.data.dao.ActionPackItem.create();

			item.setActionPackCode(actionPack.getCommodityCode());
			item.setAmount(new Number(rs.getDouble("Mnozstvo")));
			item.setCommodityCode(commodity.getCommodityCode());
			item.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));
			item.setSellingPriceWithVat(new Number(rs.getDouble("PCED")));
			item.setWarehouseCode(warehouse.getWarehouseCode());

			// The item returned by save is the one that gets closed.
			item = item.save(stmtLocal);
			item.close();

			warehouse.close();
		}
		rs.close();

		ps.close();
		// Saved only after the loop so that it holds the final totals; a pack with no usable rows
		// is saved with zeros.
		cmdAmount.save(stmtLocal);

		cmdAmount.close();

		return;
	}

}
