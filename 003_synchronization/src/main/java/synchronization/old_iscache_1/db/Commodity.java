/*
 * Copies the goods list of the POS's company from the database behind cacheConnection into the
 * database behind postgreConnection, either in full or for a single code. synchronizeAll first
 * clears the POS's local goods inside one local transaction. It then streams every
 * RegPokladna.Tovary row for the company's ico and keeps only rows whose DruhZasob is permitted
 * for the POS. For each kept row it finds or creates a category, gathers the item's EANs, and
 * saves the item plus at most one package row. SynchroCommodity does the same for one code on
 * statements the caller supplies, and returns the built item. Progress, interruption and errors go
 * to the listener under query id 1.
 */
package synchronization.old_iscache_1.db;

import general.ERPSingleton;

import helper.CommodityEan;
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
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

public class Commodity {

	static Logger logger = Logger.getLogger(Commodity.class.toString());

	/**
	 * Errors are reported to the listener rather than thrown. queryAtEnd fires after a normal run
	 * or an SQLException, but not after the missing-company return or the interrupted return.
	 */
	@SuppressWarnings("null")
	public static void synchronizeAll(JDBCConnection cacheConnection, JDBCConnection postgreConnection, PosSetup pos, QueryStateListener stateListener, QueryController queryController) {
		
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;

		// Two remote statements are needed: stmtRemote keeps the goods result set open while
		// stmtRemote1 runs the per-item EAN query, and running another query on the same JDBC
		// statement would close its current result set.
		Statement stmtRemote = null, stmtRemote1 = null;
		Statement stmtLocal = null;
		try {

			company = pos.getCompany();
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '" + pos.getPosNumber() + "' !");
				return;
			}
			stmtRemote = cacheConnection.createStatement();
			stmtRemote1 = cacheConnection.createStatement();
			stmtLocal = postgreConnection.createStatement();
			// The delete and every save below go through stmtLocal after this begin, so they are
			// committed or rolled back together.
			postgreConnection.transactionBegin(stmtLocal);
			
			CommodityCategory category;

			sk.tallemex.pos.data.db.controller.Commodity.deleteAll(stmtLocal, pos.getId());

			// Used as a set of the POS's permitted DruhZasob values (every value is an empty
			// string); an empty map means no filtering.
			Map<String, String> dsz = new HashMap<String, String>();
			String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='" + pos.getCompany().getIco() + "' AND pokladna='" + pos.getPosNumber() + "'";
			ResultSet rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			while (rs.next()) {
				dsz.put(rs.getString("druh_zasob"), "");
			}
			rs.close();

			// count(*) is selected beside the row data so the first row carries the total for
			// progress events; rowCount stays 0 when no row comes back.
			sqlQueryRemote = "select *,count(*) AS row_count from RegPokladna.Tovary where ico='" + pos.getCompany().getIco() + "'";

			rs = new ResultSet(stmtRemote.executeQuery(sqlQueryRemote));
			
			String sql;
			
			while (rs.next()) {
				if (rs.getRow() == 1)
					rowCount = rs.getLong("row_count");
				actualRow = rs.getRow();
				// Rows 1, 101, 201 and so on are checkpoints: a status of 0 for query 1 rolls back
				// all work so far and returns, otherwise the listener gets a progress update.
				if (actualRow % 100 == 1) {
					if (queryController.getStatus(1) == 0) {
						if (stmtLocal != null) {
							try {
								postgreConnection.transactionRollback(stmtLocal);
							} catch (SQLException exc) {
								stateListener.queryError(new QueryStateEvent(1, rowCount, actualRow), exc.getMessage());
							}
						}
						stateListener.queryInterrupted(new QueryStateEvent(1, rowCount, actualRow));
						return;
					} else {
						stateListener.queryStateChanged(new QueryStateEvent(1, rowCount, actualRow));
					}
				}

				String druhZasob = rs.getString("DruhZasob");
				// A row is skipped only when a filter exists and its DruhZasob is set and absent
				// from it; e.g. with {A} permitted, a B row is skipped, while rows with A, null or
				// an empty value are kept.
				if (dsz.size() != 0 && druhZasob != null && !druhZasob.equals("") && !dsz.containsKey(druhZasob)) {
					continue;
				}

				Number vat = new Number(rs.getFloat("sadzbaDPH"));
				boolean returnableContainer = false;
				if (rs.getString("TypZasob") != null && rs.getString("TypZasob").equals("F"))
					returnableContainer = true;

				// Categories are matched on VAT rate and the returnable-container flag (TypZasob
				// equal to F), with every other flag fixed, so items sharing both values share one
				// category.
				category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(pos.getId(), vat, false, returnableContainer, false, false, false, true, true, true, false, true, 0);
				if (category == null) {
					// When nothing matches, a category with the same flag values is built and
					// saved on stmtLocal; its code joins "Category ", the VAT text and true or
					// false.
					category = new CommodityCategory();
					category.setActionPack(false);
					category.setPosId(pos.getId());
					category.setReturnableContainer(returnableContainer);
					category.setUseSerialNumber(false);
					category.setVat(vat);
					category.setCode("Category " + vat.toString() + returnableContainer);
					category.setOpenSellingPrice(true);
					category.setRealAmountSale(true);
					category.setSaleOnOpenParagon(true);
					sk.tallemex.pos.data.db.controller.CommodityCategory.save(stmtLocal, category);
				}

				String commodityCode = rs.getString("KodTovaru");
				
				helper.Commodity commodity = new helper.Commodity(pos, commodityCode, null, null);
				
				commodity.setPosId(pos.getId());
				commodity.setCommodityCode(commodityCode);
				commodity.setCommodityName(rs.getString("NazovTovaru"));
				commodity.setMaxDiscount(new Number(rs.getFloat("rabat")));
				commodity.setContainerCode(rs.getString("KodObalu"));
				commodity.setCategory(category);

				commodity.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));
				// The price with VAT is derived, not read: PCE × (1 + commodity.getVat()/100),
				// rounded to the POS's precision; e.g. PCE 10.00 at 20 gives 10.00 × 1.20 = 12.00.
				commodity.setSellingPriceWithVat(commodity.getSellingPriceWithoutVat().multiply(Number.ONE.add(commodity.getVat().divide(Number.HUNDRED))).round(pos.getSellingPriceWithVatPrecision()));
				commodity.setUnit(rs.getString("MJ"));
				
				commodity.clearEans();
				
				// quotes in the commodity code are doubled so they stay inside the SQL literal
				sql = "SELECT * FROM Ciselniky.EAN WHERE ico='" + pos.getCompany().getIco() + "' AND KodTovaru='" + String.valueOf(commodity.getCommodityCode()).replace("'", "''") + "' ";
				ResultSet rs1 = new ResultSet(stmtRemote1.executeQuery(sql));
				// amount starts at 1 and ends as the Mnozstvo of the last EAN row read, so it
				// stays 1 for an item with no EANs.
				Number amount = Number.ONE;
				while (rs1.next()) {
					amount = new Number(rs1.getFloat("Mnozstvo"));
					CommodityEan ean = new CommodityEan(rs1.getString("EAN"), pos.getId(), null, amount.intValue());
					commodity.addEan(ean);	
				}
				rs1.close();
				commodity.save(stmtLocal);
				// Old packages for the item are always removed; a new one is added only when
				// amount differs from 1, e.g. a last EAN with Mnozstvo 6 gives a package of 6 with
				// every price slot set to the price with VAT.
				sk.tallemex.pos.data.db.controller.CommodityPackage.deleteAllPackages(stmtLocal, pos.getId(), commodity.getCommodity());
				if (amount.compareTo(Number.ONE) != 0) {
					sk.tallemex.pos.data.dao.CommodityPackage pack = new sk.tallemex.pos.data.dao.CommodityPackage(pos.getId(), commodity.getCommodityCode(), amount.intValue(), amount, commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat());
					sk.tallemex.pos.data.db.controller.CommodityPackage.addPackageInformation(stmtLocal, pack);
				}
				commodity = null;
			}
			rs.close();
			postgreConnection.transactionCommit(stmtLocal);
			// Statements are closed here and again in finally; closing an already closed JDBC
			// statement has no effect.
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			stateListener.queryError(new QueryStateEvent(1, rowCount, actualRow), e.getMessage());
			if (stmtLocal != null) {
				try {
					postgreConnection.transactionRollback(stmtLocal);
				} catch (SQLException exc) {
					stateListener.queryError(new QueryStateEvent(1, rowCount, actualRow), exc.getMessage());
				}
			}
		} finally {
			closeStatement(stmtRemote);
			closeStatement(stmtRemote1);
			closeStatement(stmtLocal);
		}
		if (company != null) {
			company.close();
		}
		stateListener.queryAtEnd(new QueryStateEvent(1, rowCount, actualRow));
	}
	
	/**
	 * Syncs one commodity code on statements owned by the caller; no transaction is begun or
	 * committed here. Returns null when RegPokladna.Tovary has no row for the code, otherwise the
	 * item after it, its EANs and its package have been saved.
	 */
	public static helper.Commodity SynchroCommodity(java.sql.Statement localStmt, Statement remoteStmt, PosSetup posSetup, String commodityCode) throws SQLException {
		// quotes in the commodity code are doubled so they stay inside the SQL literal
		String sql = "select * from RegPokladna.Tovary where ico='" + posSetup.getCompany().getIco() + "' AND KodTovaru='" + String.valueOf(commodityCode).replace("'", "''") + "'";
		ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));

		helper.Commodity commodity =  new helper.Commodity(posSetup, commodityCode, null, null);

		if (rs.next()) {
			Number vat = new Number(rs.getFloat("sadzbaDPH"));
			boolean returnableContainer = false;
			if (rs.getString("TypZasob") != null && rs.getString("TypZasob").equals("F"))
				returnableContainer = true;

			// Unlike the bulk path, this lookup passes localStmt, and the category is saved even
			// when it already existed, after its VAT is set.
			CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(localStmt, posSetup.getId(), vat, false, returnableContainer, false, false, false, true, true, true, false, true, 0);

			if (category == null) {
				category = new CommodityCategory();
				category.setActionPack(false);
				category.setReturnableContainer(false);
				category.setReturnableContainer(returnableContainer);
				category.setUseSerialNumber(false);
				category.setPosId(posSetup.getId());
				category.setOpenSellingPrice(true);
				category.setRealAmountSale(true);
				category.setSaleOnOpenParagon(true);
				category.setCode("Category " + vat.toString() + returnableContainer);
			}
			category.setVat(vat);
			commodity.setCommodityCode(commodityCode);
			commodity.setCommodityName(rs.getString("NazovTovaru"));

			// Only this path fills the postline, and only when DoplnkovyNazov is not null.
			if (rs.getString("DoplnkovyNazov") != null) {
				commodity.setPostline(rs.getString("DoplnkovyNazov"));
			}
			commodity.setMaxDiscount(new Number(rs.getFloat("rabat")));
			commodity.setPosId(posSetup.getId());
			commodity.setContainerCode(rs.getString("KodObalu"));

			commodity.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));
			commodity.setUnit(rs.getString("MJ"));
			commodity.setCategory(category);
			commodity.setCommodityVat(vat);
			commodity.setSellingPriceWithVat(commodity.getSellingPriceWithoutVat().multiply(Number.ONE.add(vat.divide(Number.HUNDRED))).round(posSetup.getSellingPriceWithVatPrecision()));

			sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt, category);

			commodity.clearEans();
			sql = "SELECT * FROM Ciselniky.EAN WHERE ico='" + posSetup.getCompany().getIco() + "' AND KodTovaru='" + String.valueOf(commodity.getCommodityCode()).replace("'", "''") + "' ";
			// remoteStmt can be reused for the EAN query because the goods row has already been
			// read in full.
			rs = new ResultSet(remoteStmt.executeQuery(sql));
			Number amount = Number.ONE;
			while (rs.next()) {
				amount = new Number(rs.getFloat("Mnozstvo"));
				CommodityEan ean = new CommodityEan(rs.getString("EAN"), posSetup.getId(), null, amount.intValue());
				commodity.addEan(ean);	
			}
			commodity.save(localStmt);
			// Package rows here use the id from ERPSingleton.getPos(), not posSetup's id.
			sk.tallemex.pos.data.db.controller.CommodityPackage.deleteAllPackages(localStmt, ERPSingleton.getPos().getId(), commodity.getCommodity());
			if (amount.compareTo(Number.ONE) != 0) {
				sk.tallemex.pos.data.dao.CommodityPackage pack = new sk.tallemex.pos.data.dao.CommodityPackage(ERPSingleton.getPos().getId(), commodity.getCommodityCode(), amount.intValue(), amount, commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat(), commodity.getSellingPriceWithVat());
				sk.tallemex.pos.data.db.controller.CommodityPackage.addPackageInformation(localStmt, pack);
			}
			return commodity;
		}
		rs.close();
		return null;
	}

	/**
	 * Null-safe close that logs instead of throwing, so one failure in finally does not stop the
	 * remaining statements from being closed.
	 */
	private static void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

}
