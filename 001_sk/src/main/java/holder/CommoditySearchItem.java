/*
 * Searches stock for the current point of sale and turns each result row into a small bean holding
 * commodity code, name, available amount, unit and VAT-inclusive unit price. createItems rewrites
 * the search text into a SQL LIKE pattern and builds one query joining stock amounts to
 * commodities, warehouses and, optionally, EAN codes. It limits that query to the current POS and
 * its stock warehouses and maps every row to an item. SQL failures are logged through the static
 * logger instead of being thrown.
 */
package holder;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.utils.NoneLanguageMap;

public class CommoditySearchItem {
	static Logger logger = Logger.getLogger(CommoditySearchItem.class
			.toString());

	private String commodityCode;

	private String commodityName;

	private Number unitPriceWithVat;

	private Number amount;

	private String unit;

	public Number getAmount() {
		return this.amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public String getCommodityCode() {
		return this.commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getCommodityName() {
		return this.commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	public String getUnit() {
		return this.unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Number getUnitPriceWithVat() {
		return this.unitPriceWithVat;
	}

	public void setUnitPriceWithVat(Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	/**
	 * Returns one item per result row, so a commodity stocked in two listed warehouses appears
	 * twice. byCode orders the result by code instead of by name. condition must not be null,
	 * because startsWith is called on it before anything else.
	 */
	public static List<CommoditySearchItem> createItems(boolean byCode,
			String condition) {
		List<CommoditySearchItem> items = new ArrayList<CommoditySearchItem>();
		boolean searchEan = false;
		// a leading "**" switches the search to EAN codes
		if (condition.startsWith("**")) {
			condition = condition.substring(2);
			searchEan = true;
		}
		condition = NoneLanguageMap.convert(condition).toUpperCase();
		// '.' becomes the single-character LIKE wildcard and '*' the multi-character one, so after
		// upper-casing 'COLA.*' becomes 'COLA_%'.
		condition = condition.replace('.', '_');
		condition = condition.replace('*', '%');
		// Appending '%' makes every search a prefix match unless the pattern already ends in a
		// wildcard; an empty condition becomes '%' and matches everything.
		if (!condition.endsWith("%"))
			condition = condition + "%";

		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();

			// The available amount is the stored amount minus the blocked amount. The WHERE clause
			// below tests columns of the joined commodity and warehouse tables, so rows lacking
			// either match are dropped despite the LEFT JOINs.
			String sql = "SELECT amount.commodity_code AS commodity_code, commodity.commodity_name AS commodity_name,amount.amount-amount.amount_blocked AS amount,commodity.unit,amount.selling_price_with_vat AS selling_price_with_vat FROM warehouse.commodity_amount amount LEFT JOIN user_codes.commodity commodity ON commodity.commodity_code=amount.commodity_code LEFT JOIN user_codes.warehouse warehouse ON warehouse.warehouse_code=amount.warehouse_code ";
			// In EAN mode the pattern is matched against EAN codes, and a commodity with several
			// matching EAN codes yields one row per code.
			if (searchEan) {
				sql = sql
						+ "RIGHT JOIN user_codes.ean_code ean ON ean.commodity_code=amount.commodity_code ";
				sql = sql + "WHERE ean.ean_code like '" + DbController.escaped(condition)
						+ "' AND ";
			} else {
				// Otherwise the pattern is matched against commodity_name_no_punctuation; as in
				// the EAN branch, the value goes through DbController.escaped before it is quoted.
				sql = sql + "WHERE commodity.commodity_name_no_punctuation like '"
						+ DbController.escaped(condition) + "' AND ";
			}
			// Both the commodity and the warehouse must belong to the current POS.
			sql = sql + "commodity.pos_id="
					+ ERPSingleton.getPos().getId() + " AND " + "warehouse.pos_id="
					+ ERPSingleton.getPos().getId() + " ";

			String warehouseCondition = "";

			// Builds an OR list of warehouse codes, skipping warehouses with no code and those
			// flagged only-booking; for W1 and W2 the clause becomes AND (
			// amount.warehouse_code='W1' OR amount.warehouse_code='W2' ).
			List<Warehouse> warehouses = ERPSingleton.getStores();
			for (int i = 0; i < warehouses.size(); i++) {
				if ((warehouses.get(i).getWarehouseCode() == null)
						|| (warehouses.get(i).isOnlyBooking()))
					continue;
				if (!warehouseCondition.equals("")) {
					warehouseCondition = warehouseCondition + " OR ";
				}
				warehouseCondition = warehouseCondition
						+ "amount.warehouse_code='"
						+ DbController.escaped(warehouses.get(i)
								.getWarehouseCode()) + "'";
			}
			// If no warehouse qualifies, the clause is omitted, so every warehouse of the POS is
			// searched rather than none.
			if (!warehouseCondition.equals(""))
				sql = sql + " AND ( " + warehouseCondition + " )";
			// Warehouse code is the last sort key, so rows for the same commodity stay next to
			// each other.
			if (byCode)
				sql = sql
						+ " ORDER BY commodity.commodity_code, warehouse.warehouse_code";
			else {
				sql = sql
						+ " ORDER BY commodity.commodity_name, commodity.commodity_code, warehouse.warehouse_code";
			}

			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) {
				CommoditySearchItem item = new CommoditySearchItem();

				item.setAmount(new Number(rs.getDouble("amount")));
				item.setCommodityCode(rs.getString("commodity_code"));
				item.setCommodityName(rs.getString("commodity_name"));
				// A name missing from the LEFT JOIN becomes an empty string, so items built here
				// never return a null name.
				if(item.getCommodityName()==null)item.setCommodityName("");
				item.setUnit(rs.getString("unit"));
				// The price is rounded to the configured unit price precision.
				item.setUnitPriceWithVat(new Number(rs.getDouble("selling_price_with_vat")).round(ERPSingleton.getConfig().getUnitPricePrecision()));
				items.add(item);
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			// Failures are logged, not thrown; the items read before the failure are returned,
			// possibly none.
			logger.log(Level.SEVERE, e.getMessage(),e);
		} finally {
			// Closes the statement on the failure path as well.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, e.getMessage(),e);
				}
			}
		}

		return items;
	}
}
