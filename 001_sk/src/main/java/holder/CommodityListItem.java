/*
 * Loads the commodity list rows for the current point of sale over JDBC and holds each row's
 * values, plus an accent-stripped copy of the name that is rebuilt whenever the name is set.
 * createItems joins stock amounts with the commodity and warehouse tables and limits them to the
 * configured warehouses that are not booking-only. It orders the rows by code or by name and maps
 * every row to an item. On SQLException it logs the error and returns whatever rows were read
 * before the failure.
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

/**
 * 
 * Instances represent data for each row in the commodity list, filled up from db.
 *
 */

public class CommodityListItem {

	static Logger logger = Logger.getLogger(CommodityListItem.class.toString());

	/**
	 * Stays at Long.MIN_VALUE until setVersion is called; createItems never sets it.
	 */
	private long version = Long.MIN_VALUE;

	private String      commodityCode;
	private String      commodityName;
	/**
	 * Filled only by setCommodityName, so it stays null until a name is set.
	 */
	private String 		commodityNameNoPunctuation;
	private String      warehouseCode;
	private String      warehouseName;
	private Number unitPriceWithVat;
	private Number amount;
	private String      unit;
	private String      CommodityBatch;

	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public String getCommodityBatch() {
		return CommodityBatch;
	}

	public void setCommodityBatch(String commodityBatch) {
		CommodityBatch = commodityBatch;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public String getCommodityNameNoPunctuationChar() {
		return commodityNameNoPunctuation;
	}
	
	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;

		// Maps each character to exactly one character, so the copy keeps the name's length and
		// positions; for example, "Čaj" becomes "Caj". Only the listed letters change, and all
		// others are copied unchanged. A null name throws NullPointerException here, after the
		// field has already been assigned.
		char[] newString = new char[commodityName.length()];
		for(int i = 0; i < newString.length; i++){	
			char c = commodityName.charAt(i);
			switch (c) {
			case 'Á':newString[i] = 'A'; break;
			case 'Ä':newString[i] = 'A'; break;
			case 'É':newString[i] = 'E'; break;
			case 'Ě':newString[i] = 'E'; break;
			case 'Í':newString[i] = 'I'; break;
			case 'Ó':newString[i] = 'O'; break;
			case 'Ô':newString[i] = 'O'; break;
			case 'Ú':newString[i] = 'U'; break;
			case 'Ý':newString[i] = 'Y'; break;
			case 'á':newString[i] = 'a'; break;
			case 'ä':newString[i] = 'a'; break;
			case 'é':newString[i] = 'e'; break;
			case 'ě':newString[i] = 'e'; break;
			case 'í':newString[i] = 'i'; break;
			case 'ó':newString[i] = 'o'; break;
			case 'ô':newString[i] = 'o'; break;
			case 'ú':newString[i] = 'u'; break;
			case 'ý':newString[i] = 'y'; break;
			case 'č':newString[i] = 'c'; break;
			case 'Č':newString[i] = 'C'; break;
			case 'Ď':newString[i] = 'D'; break;
			case 'ď':newString[i] = 'd'; break;
			case 'Ľ':newString[i] = 'L'; break;
			case 'ľ':newString[i] = 'l'; break;
			case 'Ň':newString[i] = 'N'; break;
			case 'ň':newString[i] = 'n'; break;
			case 'Ŕ':newString[i] = 'R'; break;
			case 'ŕ':newString[i] = 'r'; break;
			case 'Ř':newString[i] = 'R'; break;
			case 'ř':newString[i] = 'r'; break;
			case 'Š':newString[i] = 'S'; break;
			case 'š':newString[i] = 's'; break;
			case 'ť':newString[i] = 't'; break;
			case 'Ť':newString[i] = 'T'; break;
			case 'ĺ':newString[i] = 'l'; break;
			case 'Ĺ':newString[i] = 'L'; break;
			case 'ž':newString[i] = 'z'; break;
			case 'Ž':newString[i] = 'Z'; break;
			default: newString[i] = commodityName.charAt(i); break;
			}
		}
		
		commodityNameNoPunctuation = new String(newString);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}

	public void setUnitPriceWithVat(Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public static List<CommodityListItem> createItems(boolean byCode, boolean mustBeOnStock) {
		List<CommodityListItem> items = new ArrayList<CommodityListItem>();
		Statement stmt = null;

		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			// The available amount is stock minus the blocked quantity. Both joins are LEFT JOINs,
			// but the pos_id conditions in WHERE drop rows that have no matching commodity or
			// warehouse.
			String sql =		
					"SELECT "+
							"amount.warehouse_code AS warehouse_code, "+
							"amount.commodity_code AS commodity_code, "+
							"warehouse.warehouse_name AS warehouse_name,"+
							"commodity.commodity_name AS commodity_name,"+
							"commodity.postline AS postline,"+
							"amount.amount-amount.amount_blocked AS amount,"+
							"commodity.unit,"+
							"amount.selling_price_with_vat AS selling_price_with_vat,"+
							"commodity_batch AS commodity_batch "+
							"FROM warehouse.commodity_amount amount "+
							"LEFT JOIN user_codes.commodity commodity ON commodity.commodity_code=amount.commodity_code "+
							"LEFT JOIN user_codes.warehouse warehouse ON warehouse.warehouse_code=amount.warehouse_code "+
							"WHERE commodity.pos_id="+ERPSingleton.getPos().getId()+" AND "+
							"warehouse.pos_id="+ERPSingleton.getPos().getId()+" ";
			
			// This filter tests the stored amount column rather than the computed available
			// amount, so a row whose stock is fully blocked still appears, with amount 0.
			if (mustBeOnStock) {
				sql += "AND amount.amount<>0 ";
			}

			// Builds an OR list of escaped warehouse codes from the configured stores, skipping
			// stores with no code or marked booking-only; codes A and B give
			// "amount.warehouse_code='A' OR amount.warehouse_code='B'".
			String warehouseCondition = "";
			List<Warehouse> warehouses = ERPSingleton.getStores();
			for (int i=0;i<warehouses.size();i++) {
				if (!(warehouses.get(i).getWarehouseCode()==null || warehouses.get(i).isOnlyBooking())) {
					if (!warehouseCondition.equals("")) warehouseCondition += " OR ";
					warehouseCondition += "amount.warehouse_code='"+DbController.escaped(warehouses.get(i).getWarehouseCode())+"'";
				}
			}
			// When no store qualifies, the warehouse filter is left out and every warehouse of
			// this point of sale is listed.
			if (!warehouseCondition.equals("")) {
				sql += " AND ( "+warehouseCondition+" )";
			}
			if (byCode) {
				sql += " ORDER BY commodity.commodity_code, warehouse.warehouse_code";
			} else {
				// Uses upper() so that letter case does not affect name order, with the code and
				// the warehouse as tie-breakers.
				sql += " ORDER BY upper(commodity.commodity_name), commodity.commodity_code, warehouse.warehouse_code";
			}
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) {
				CommodityListItem item = new CommodityListItem();
				item.setAmount(new Number(rs.getDouble("amount")));
				item.setCommodityBatch(rs.getString("commodity_batch"));
				item.setCommodityCode(rs.getString("commodity_code"));

				// A missing name becomes empty, and a non-blank postline is appended in brackets,
				// so "Milk" with postline 12 becomes "Milk [12]".
				String commodityName = rs.getString("commodity_name");
				if (commodityName==null) commodityName = "";
				if (!(rs.getString("postline")==null || rs.getString("postline").trim().equals(""))) {
					commodityName += " ["+rs.getString("postline")+"]";
				}
				item.setCommodityName(commodityName);
				if (item.getCommodityName()==null) item.setCommodityName("");

				item.setUnit(rs.getString("unit"));
				// Prices are read as double and rounded to the configured unit price precision.
				item.setUnitPriceWithVat(new Number(rs.getDouble("selling_price_with_vat")).round(ERPSingleton.getConfig().getUnitPricePrecision()));
				item.setWarehouseCode(rs.getString("warehouse_code"));
				item.setWarehouseName(rs.getString("warehouse_name"));
				items.add(item);
			}
			rs.close();
			stmt.close();
		} catch (SQLException e) {
			// Errors are only logged, so the caller gets the rows collected so far, which may be
			// an empty list.
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// Closing in finally also covers the case where the query or the row mapping throws
			// before the close above.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		return items;
	}
}
