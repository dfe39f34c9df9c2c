/*
 * Copies commodities from a remote database into the local PoS tables, either all at once or one
 * code at a time. synchronizeAll runs in one local transaction. It clears this POS's rows and
 * loads the allowed stock kinds. It then walks the remote commodities joined with their EANs,
 * ordered by code, saving a category, commodity, EANs and package, and finally commits or rolls
 * back. Progress goes to the listener, and the controller is checked every 100 rows.
 * SynchroCommodity refreshes one code through helper.Commodity using the caller's statements and
 * opens no transaction of its own. escapeSql prepares the codes it embeds in SQL literals.
 */
package synchronization.iscache.db;

import general.ERPSingleton;

import helper.PosSetup;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.common.QueryController;
import sk.tallemex.common.QueryStateEvent;
import sk.tallemex.common.QueryStateListener;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.CommodityEan;
import sk.tallemex.pos.data.dao.CommodityPackage;
import sk.tallemex.sql.JDBCConnection;
import sk.tallemex.sql.ResultSet;

/**
 * Synchronize data from remote database.
 */
public class Commodity {

	/**
	 * Used for the missing-company warning and for SQL errors in synchronizeAll.
	 */
	static Logger logger = Logger.getLogger(Commodity.class.toString());

	/**
	 * For synchronization of one commodity is used {@link helper.Commodity}
	 * class. This class is for synchronize all commodity in one streem. All
	 * commodity are read from remote database and writed to local database.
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

		// rowCount comes from the row_count column of the first row, and actualRow is the 1-based
		// row number. Both are reported in every QueryStateEvent, including the error and end
		// events.
		long rowCount = 0;
		long actualRow = 0;
		sk.tallemex.pos.data.dao.Company company = null;
		Statement stmtRemote = null, stmtRemote1 = null;
		Statement stmtLocal = null;
		try {
			// With no company the method returns here. The finally block still runs, but the
			// listener gets no event at all.
			company = posSetup.getCompany();
			if (company == null) {
				logger.warning("Neexistuje firma pre pokladnu '"
						+ posSetup.getId() + "' !");
				return;
			}
			stmtRemote = remoteConeciton.createStatement();
			stmtRemote1 = remoteConeciton.createStatement();
			stmtLocal = localConection.createStatement();

			// All deletes and inserts below share this transaction, so an interrupt or SQL error
			// leaves the previous local data in place.
			localConection.transactionBegin(stmtLocal);

			// Removes only rows owned by this POS id before they are rebuilt from the remote data.
			String sql = "DELETE FROM user_codes.commodity WHERE pos_id="
					+ posSetup.getId();
			stmtLocal.execute(sql);
			sql = "DELETE FROM user_codes.package WHERE pos_id="
					+ posSetup.getId();
			stmtLocal.execute(sql);
			sql = "DELETE FROM user_codes.ean_code WHERE pos_id="
					+ posSetup.getId();
			stmtLocal.execute(sql);
			sql = "DELETE FROM user_codes.package WHERE pos_id="
					+ posSetup.getId();
			stmtLocal.execute(sql);

			// Used as a set of allowed stock kinds for this company and POS number; the values are
			// ignored. An empty map disables the filter below.
			Map<String, String> dsz = new HashMap<String, String>();
			String sqlQueryRemote = "SELECT druh_zasob FROM RegPokladna.povolene_dsz WHERE ico='"
					+ posSetup.getCompany().getIco()
					+ "' AND pokladna='"
					+ posSetup.getPosNumber() + "'";

			ResultSet rs = new ResultSet(
					stmtRemote.executeQuery(sqlQueryRemote));
			while (rs.next()) {
				dsz.put(rs.getString("druh_zasob"), "");
			}
			rs.close();

			// Rows arrive ordered by KodTovaru, so a code different from oldKod marks the first
			// row of a new commodity. Later rows with the same code carry only additional EANs.
			String oldKod = "";
			// read all commodity from remote database
			sqlQueryRemote="select tovary.DruhZasob,tovary.sadzbaDPH,tovary.TypZasob,tovary.KodTovaru,tovary.NazovTovaru,tovary.rabat,tovary.KodObalu,tovary.PCE,tovary.MJ,ean.Mnozstvo,ean.EAN,count(*) AS row_count from RegPokladna.Tovary LEFT JOIN Ciselniky.Ean ON (tovary.KodTovaru=ean.KodTovaru AND tovary.ico=ean.ico) where tovary.ico='"
					+ posSetup.getCompany().getIco()
					+"' ORDER BY tovary.KodTovaru";

			rs = new ResultSet(
					stmtRemote.executeQuery(sqlQueryRemote));

			sk.tallemex.pos.data.dao.Commodity commodity = null;
			// Caches category ids by their code string, so open/save runs once per VAT and
			// returnable combination during one run.
			Map<String, Long> categories = new HashMap<String, Long>();
			while (rs.next()) {				
				if (rs.getRow() == 1) {
					rowCount = rs.getLong("row_count");
				}
				actualRow = rs.getRow();
				// True on rows 1, 101, 201 and so on. A controller status of 0 for slot 1 rolls
				// back, sends queryInterrupted and returns without queryAtEnd. Any other status
				// sends queryStateChanged.
				if ((actualRow % 100) == 1) {
					System.out
							.println("Synchronize All commodities *** ACTUAL ROW ***"
									+ actualRow
									+ (new Date(
											System.currentTimeMillis())));

					if (queryController.getStatus(1) == 0) {
						if (stmtLocal != null) {
							try {
								localConection.transactionRollback(stmtLocal);

							} catch (SQLException exc) {
								stateListener
										.queryError(
												new QueryStateEvent(
														1,
														rowCount, actualRow),
												exc.getMessage());
							}
						}
						stateListener
								.queryInterrupted(new QueryStateEvent(
										1, rowCount,
										actualRow));
						return;
					} else {
						stateListener
								.queryStateChanged(new QueryStateEvent(
										1, rowCount,
										actualRow));
					}
				}

				String kod = rs.getString("KodTovaru");
				System.out.println("*** " + kod + " *** "
						+ rs.getString("EAN"));

				if (!oldKod.equals(kod)) {
					oldKod = kod;
					String druhZasob = rs.getString("DruhZasob");
					// A commodity passes when no allowed list exists, when its stock kind is null
					// or empty, or when the kind is listed. For example, with dsz = {"A"}, kind
					// "B" is skipped while a null kind is kept.
					if (dsz.size() == 0 || druhZasob == null
							|| druhZasob.equals("")
							|| dsz.containsKey(druhZasob)) {
						Number vat = new Number(rs.getFloat("sadzbaDPH"));
						boolean returnableContainer = false;
						if (rs.getString("TypZasob") != null
								&& rs.getString("TypZasob").equals("F")) {
							returnableContainer = true;
						}
						// The key joins the VAT text and the returnable flag, and it matches the
						// code given to a newly created category below.
						String categoryCode = "Category " + vat.toString() + returnableContainer;
						if (!categories.containsKey(categoryCode)) {
							// Looks up an existing local category with these attributes. When none
							// exists, a new one is saved through stmtLocal inside the transaction,
							// and its id is cached for the commodities that follow.
							CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory
									.open(posSetup.getId(), vat, false,
											returnableContainer, false, false,
											false, true, true, true, false,
											true, 0);

							if (category == null) {
								category = new CommodityCategory();

								category.setActionPack(false);
								category.setPosId(posSetup.getId());
								category.setReturnableContainer(returnableContainer);
								category.setUseSerialNumber(false);
								category.setVat(vat);
								category.setCode("Category " + vat.toString() + returnableContainer);
								category.setOpenSellingPrice(true);
								category.setRealAmountSale(true);
								category.setSaleOnOpenParagon(true);

								sk.tallemex.pos.data.db.controller.CommodityCategory
										.save(stmtLocal, category);
							}
							categories.put(categoryCode, category.getId());
						}

						String commodityCode = kod;
						commodity = new sk.tallemex.pos.data.dao.Commodity();
						commodity.setPosId(posSetup.getId());
						commodity.setCommodityCode(commodityCode);
						commodity.setCommodityName(rs.getString("NazovTovaru"));
						commodity.setMaxDiscount(new Number(rs
								.getFloat("rabat")));
						commodity.setContainerCode(rs.getString("KodObalu"));
						commodity.setCategoryId(categories.get(categoryCode));

						commodity.setVat(vat);
						commodity.setSellingPriceWithoutVat(new Number(rs
								.getDouble("PCE")));
						// Price with VAT = price without VAT × (1 + VAT/100), rounded to the POS
						// precision. For example, 10 at 20 % gives 10 × 1.2 = 12.
						commodity.setSellingPriceWithVat(commodity
								.getSellingPriceWithoutVat()
								.multiply(
										Number.ONE.add(commodity.getVat()
												.divide(Number.HUNDRED)))
								.round(posSetup
										.getSellingPriceWithVatPrecision()));
						commodity.setUnit(rs.getString("MJ"));

						sk.tallemex.pos.data.db.controller.Commodity.save(stmtLocal,
								commodity);

					}
					// save the first EAN for commodity (skipped when the commodity was filtered out)
					Number amount = Number.ONE;
					// Handled only on a commodity's first row. Mnozstvo becomes the EAN package
					// level, and the same amount defines the one package saved here.
					String eanCode = rs.getString("EAN");
					if (eanCode != null && commodity != null) {
						amount = new Number(rs.getFloat("Mnozstvo"));
						CommodityEan ean = new CommodityEan();
						ean.setCommodityCode(commodity.getCommodityCode());
						ean.setEan(eanCode);
						ean.setPackageLevel(amount.intValue());
						ean.setPosId(posSetup.getId());
						sk.tallemex.pos.data.db.controller.CommodityEan
								.insertEanInformation(stmtLocal, ean);

						// The package uses the POS id from ERPSingleton and puts the selling price
						// with VAT into all six price slots.
						CommodityPackage pack = new CommodityPackage(
								ERPSingleton.getPos().getId(),
								commodity.getCommodityCode(),
								amount.intValue(), amount,
								commodity.getSellingPriceWithVat(),
								commodity.getSellingPriceWithVat(),
								commodity.getSellingPriceWithVat(),
								commodity.getSellingPriceWithVat(),
								commodity.getSellingPriceWithVat(),
								commodity.getSellingPriceWithVat());
						sk.tallemex.pos.data.db.controller.CommodityPackage
								.addPackageInformation(stmtLocal, pack);
					}
					// Reset so that a later code skipped by the filter does not attach its EAN to
					// the previously saved commodity.
					commodity = null;
				} else {
					// save the rest EAN for some commodity
					String eanCode = rs.getString("EAN");
					// Same-code rows add only EAN records, keyed by kod; no package is created for
					// them.
					if (eanCode != null) {
						Number amount = new Number(rs.getFloat("Mnozstvo"));
						CommodityEan ean = new CommodityEan();
						ean.setCommodityCode(kod);
						ean.setEan(eanCode);
						ean.setPackageLevel(amount.intValue());
						ean.setPosId(posSetup.getId());
						sk.tallemex.pos.data.db.controller.CommodityEan
								.insertEanInformation(stmtLocal, ean);
					}
				}
			}
			rs.close();
			// Commits only after every row has been processed, so a partial run never becomes
			// visible locally.
			localConection.transactionCommit(stmtLocal);
			
			stmtLocal.close();
			stmtRemote.close();
		} catch (SQLException e) {
			// An SQL error is logged, reported to the listener and rolled back. Execution then
			// continues to the company close and queryAtEnd below.
			logger.log(Level.SEVERE, e.getMessage(), e);
			stateListener.queryError(new QueryStateEvent(
					1, rowCount, actualRow), e
					.getMessage());
			if (stmtLocal != null) {
				try {
					localConection.transactionRollback(stmtLocal);

				} catch (SQLException exc) {
					stateListener
							.queryError(
									new QueryStateEvent(
											1, rowCount,
											actualRow), exc.getMessage());
				}
			}
		} finally {
			// Runs on every path, including the early returns, so all three statements get closed.
			Synchronization.closeQuietly(stmtRemote);
			Synchronization.closeQuietly(stmtRemote1);
			Synchronization.closeQuietly(stmtLocal);
		}
		if (company != null) {
			company.close();
		}

		// Reached after a normal finish or an SQL error, but not after the missing-company or
		// interrupt returns.
		stateListener.queryAtEnd(new QueryStateEvent(1,
				rowCount, actualRow));
	}


	/**
	 * This method synchronize one commodity.
	 * 
	 * @param localStmt
	 *            statement of the local database
	 * @param remoteStmt
	 *            statement of the remote database
	 * @param posSetup
	 *            posSetup represent PoS configuration.
	 * @param commodityCode
	 *            code of the synchronized commodity
	 * @return synchronized commodity, or null when it does not exist in the
	 *         remote database
	 * @throws SQLException
	 *             for any kind of database error.
	 */
	public static helper.Commodity SynchroCommodity(Statement localStmt,
			Statement remoteStmt, PosSetup posSetup, String commodityCode)
			throws SQLException {

		// get data from Commodity table
		String sql = "select * from RegPokladna.Tovary where ico='"
				+ posSetup.getCompany().getIco() + "' AND KodTovaru='"
				+ escapeSql(commodityCode) + "'";

		// Looks up only this code for the POS's company. The code is escaped because it is placed
		// inside a quoted literal.
		ResultSet rs = new ResultSet(remoteStmt.executeQuery(sql));
		helper.Commodity commodity = new helper.Commodity(posSetup,
				commodityCode, null, null);

		// When the remote database has no such code, nothing is written locally and null is
		// returned.
		if (rs.next()) {
			Number vat = new Number(rs.getFloat("sadzbaDPH"));
			boolean returnableContainer = false;
			if (rs.getString("TypZasob") != null
					&& rs.getString("TypZasob").equals("F")) {
				returnableContainer = true;
			}
			CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory
					.open(localStmt, posSetup.getId(), vat, false, returnableContainer,
							false, false, false, true, true, true, false, true, 0);

			// A new category gets the same code pattern that synchronizeAll uses, so both paths
			// share categories.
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

			// Set on both found and new categories before the save below.
			category.setVat(vat);

			commodity.setCommodityCode(commodityCode);
			commodity.setCommodityName(rs.getString("NazovTovaru"));
			// The postline is set only when the remote additional name is present, so an existing
			// value is not overwritten with null.
			if (rs.getString("DoplnkovyNazov") != null) {
				commodity.setPostline(rs.getString("DoplnkovyNazov"));
			}
			commodity.setMaxDiscount(new Number(rs.getFloat("rabat")));
			commodity.setPosId(posSetup.getId());
			commodity.setContainerCode(rs.getString("KodObalu"));
			commodity.setSellingPriceWithoutVat(new Number(rs.getDouble("PCE")));

			commodity.setUnit(rs.getString("MJ"));
			commodity.setCommodityVat(vat);

			// The category is saved before the commodity itself is saved below; a new one gets
			// its id there, which the commodity then takes.
			sk.tallemex.pos.data.db.controller.CommodityCategory.save(localStmt,
					category);
			commodity.setCategory(category);

			// Cleared first so that the helper holds exactly the remote EANs read next.
			commodity.clearEans();
			// get data from EAN table
			sql = "SELECT * FROM Ciselniky.EAN WHERE ico='"
					+ posSetup.getCompany().getIco() + "' AND KodTovaru='"
					+ escapeSql(commodity.getCommodityCode()) + "' ";
			rs = new ResultSet(remoteStmt.executeQuery(sql));

			// After the loop, amount holds the Mnozstvo of the last EAN row read; it stays ONE
			// when the code has no EANs.
			Number amount = Number.ONE;
			while (rs.next()) {
				amount = new Number(rs.getFloat("Mnozstvo"));
				helper.CommodityEan ean = new helper.CommodityEan(
						rs.getString("EAN"), posSetup.getId(), null,
						amount.intValue());
				commodity.addEan(ean);
			}
			rs.close();

			commodity.save(localStmt);

			// Existing packages of this commodity are removed first, so at most the one package
			// below remains.
			sk.tallemex.pos.data.db.controller.CommodityPackage.deleteAllPackages(
					localStmt, ERPSingleton.getPos().getId(),
					commodity.getCommodity());

			// For example, if the last EAN has Mnozstvo 6, a package of 6 is added. If it has 1,
			// or there are no EANs, the commodity ends up with no package.
			if (amount.compareTo(Number.ONE) != 0) {
				CommodityPackage pack = new CommodityPackage(ERPSingleton
						.getPos().getId(), commodity.getCommodityCode(),
						amount.intValue(), amount,
						commodity.getSellingPriceWithVat(), commodity
								.getSellingPriceWithVat(), commodity
								.getSellingPriceWithVat(), commodity
								.getSellingPriceWithVat(), commodity
								.getSellingPriceWithVat(), 
						commodity.getSellingPriceWithVat());
				sk.tallemex.pos.data.db.controller.CommodityPackage
						.addPackageInformation(localStmt, pack);
			}

			return commodity;
		} else {
			rs.close();
			return null;
		}
	}

	/**
	 * Doubles single quotes so the value can't leave the SQL string literal.
	 */
	private static String escapeSql(String value) {
		// Doubling quotes turns O'Brien into O''Brien; null is passed through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
