/*
 * Reads, writes and deletes action pack item rows, each identified by its action pack code,
 * commodity code and warehouse code together. SEQUENCE_ID supplies only a schema name here: the
 * part before its last dot, "user_codes". Methods without a Statement argument get a statement
 * from the shared ERPSingleton connection. The writing ones among them wrap the Statement overload
 * in a begin, then a commit or a rollback, while the Statement overloads leave both the statement
 * and the transaction to the caller. open and save record the keys as stored in the item's old
 * keys, and the next save uses those to find the row.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;

/** 
 *  Data access object providing means for accessing action pack  item entity
 *  through jdbc controlled database.
 */
public class ActionPackItem extends DbController {
    static Logger logger = Logger.getLogger(ActionPackItem.class.toString());
	/**
	 * Only the prefix before the last dot is used in this class, as the schema name; it is never
	 * handed to a sequencer, because item rows have no generated id.
	 */
	public final static String SEQUENCE_ID = "user_codes.action_pack_item_id";

	/**
	 * Opens an action pack item
	 * 
	 * @param	actionPackCode to be used as a key
	 * 
	 * @param	commodityCode to be used as a key 
	 * 
	 * @param	warehouseCode to be used as a key
	 * 
	 * @return	the action pack item, or null if it was not found or on a database error
	 */
	public static sk.tallemex.pos.data.dao.ActionPackItem open(String actionPackCode, String commodityCode, String warehouseCode) {
		Statement stmt = null;
		sk.tallemex.pos.data.dao.ActionPackItem actionPackItem = null;
		
		try {
			// Reads run without a transaction; the statement is created here and closed on both
			// the success path and the error path.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			
			// All three key columns are matched, and only the first returned row is read.
			String sql = "SELECT * " +
					"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
					"WHERE action_pack_code='"+ escaped(actionPackCode) +"' " +
						"AND commodity_code='"+ escaped(commodityCode) +"' " +
						"AND warehouse_code='"+ escaped(warehouseCode) +"'";
			ResultSet rs = stmt.executeQuery(sql);
			if (rs.next()) {
				actionPackItem = sk.tallemex.pos.data.dao.ActionPackItem.create();
				
				String _actionPackCode = rs.getString("action_pack_code");
				// getDouble gives 0 for an SQL NULL, so a missing amount or price becomes a Number
				// of 0.
				sk.tallemex.math.Number _amount = new sk.tallemex.math.Number(rs.getDouble("amount"));
				String _commodityCode = rs.getString("commodity_code");
				sk.tallemex.math.Number _sellingPrice = new sk.tallemex.math.Number(rs.getDouble("selling_price"));
				sk.tallemex.math.Number _sellingPriceWithVat = new sk.tallemex.math.Number(rs.getDouble("selling_price_and_vat"));
				String _warehouseCode = rs.getString("warehouse_code");
				// The result set is closed as soon as the columns are copied, before the DAO
				// setters run.
				rs.close();
				
				actionPackItem.setActionPackCode(_actionPackCode);
				actionPackItem.setAmount(_amount);
				actionPackItem.setCommodityCode(_commodityCode);
				actionPackItem.setSellingPriceWithoutVat(_sellingPrice);
				actionPackItem.setSellingPriceWithVat(_sellingPriceWithVat);
				actionPackItem.setWarehouseCode(_warehouseCode);
				
				// The old keys mirror the loaded keys, so a later save still finds this row after
				// the caller edits any of the three codes.
				actionPackItem.setOldActionPackCode(_actionPackCode);
				actionPackItem.setOldCommodityCode(_commodityCode);
				actionPackItem.setOldWarehouseCode(_warehouseCode);
			}
			else
				rs.close();
			
			stmt.close();
		} catch (SQLException e) {
			// Any SQLException is logged and ends in a null result rather than being rethrown.
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.log(Level.SEVERE, "", e2);
				}
			return null;
		}
		
		return actionPackItem;
	}
	
	public static void close(sk.tallemex.pos.data.dao.ActionPackItem actionPackItem) {
		
	}
	
	/**
	 * Opens a statement, begins a transaction, delegates to save(Statement, item) and commits. On
	 * an SQLException it rolls back, closes the statement and rethrows, so the caller sees the
	 * failure, unlike open.
	 */
	public static sk.tallemex.pos.data.dao.ActionPackItem save(sk.tallemex.pos.data.dao.ActionPackItem actionPackItem) throws SQLException {
		Statement stmt = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The transaction must start before the delegated save, so that its SELECT ... FOR
			// UPDATE lock and the following write belong to the same transaction.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			actionPackItem = save(stmt, actionPackItem);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			
			throw e;
		}
		
		return actionPackItem;
	}
	
	/**
	 * The caller owns the statement and the transaction. The choice between update and insert is
	 * made by the old keys when set, otherwise by the current keys. The update itself targets the row stored under the old keys.
	 */
	public static sk.tallemex.pos.data.dao.ActionPackItem save(Statement stmt, sk.tallemex.pos.data.dao.ActionPackItem actionPackItem) throws SQLException {
		
		// Each key falls back to the current value only when its old value is null, e.g. a freshly
		// created item with old keys unset is looked up by its current codes; FOR UPDATE locks the
		// found row until commit or rollback.
		String sql = "SELECT * " +
		"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
		"WHERE action_pack_code='"+ escaped(actionPackItem.getOldActionPackCode() != null ? actionPackItem.getOldActionPackCode() : actionPackItem.getActionPackCode()) +"' " +
			"AND commodity_code='"+ escaped(actionPackItem.getOldCommodityCode() != null ? actionPackItem.getOldCommodityCode() : actionPackItem.getCommodityCode()) +"' " +
			"AND warehouse_code='"+ escaped(actionPackItem.getOldWarehouseCode() != null ? actionPackItem.getOldWarehouseCode() : actionPackItem.getWarehouseCode()) +"' FOR UPDATE";
		ResultSet rs = stmt.executeQuery(sql);
		
		if (rs.next()) {
			// Null codes are written as SQL null and others are quoted after escaped; the amount
			// and both prices are concatenated unquoted as the text of their Number objects.
			sql = "update "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
					"set commodity_code="+ ((actionPackItem.getCommodityCode() == null) ? "null," : "'"+ escaped(actionPackItem.getCommodityCode()) + "',") +
						"warehouse_code=" + ((actionPackItem.getWarehouseCode() == null) ? "null," : "'"+ escaped(actionPackItem.getWarehouseCode()) + "',") +
						"action_pack_code=" + ((actionPackItem.getActionPackCode() == null) ? "null," : "'"+ escaped(actionPackItem.getActionPackCode()) + "',") +
						"amount=" + actionPackItem.getAmount() + "," +
						"selling_price=" + actionPackItem.getSellingPriceWithoutVat() + "," +
						"selling_price_and_vat=" + actionPackItem.getSellingPriceWithVat() + " " +
					"where action_pack_code='"+ escaped(actionPackItem.getOldActionPackCode()) +"' " +
						"AND commodity_code='"+ escaped(actionPackItem.getOldCommodityCode()) +"' " +
						"AND warehouse_code='"+ escaped(actionPackItem.getOldWarehouseCode()) +"'";  
			stmt.execute(sql);
			// Example: an item opened as (P1, C1, W1) whose commodity is set to C2 is updated
			// where commodity_code='C1'; afterwards the old commodity becomes C2, so a second save
			// finds the row under its new key.
			actionPackItem.setOldActionPackCode(actionPackItem.getActionPackCode());
			actionPackItem.setOldCommodityCode(actionPackItem.getCommodityCode());
			actionPackItem.setOldWarehouseCode(actionPackItem.getWarehouseCode());
		}
		else {
			// The column list and the value list must stay in the same order: commodity,
			// warehouse, action pack, amount, selling price, price with VAT.
			sql = "insert into "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
					"(commodity_code,warehouse_code,action_pack_code,amount,selling_price,selling_price_and_vat) VALUES (" +
				((actionPackItem.getCommodityCode() == null) ? "null," : "'"+ escaped(actionPackItem.getCommodityCode()) + "',") +
				((actionPackItem.getWarehouseCode() == null) ? "null," : "'"+ escaped(actionPackItem.getWarehouseCode()) + "',") +
				((actionPackItem.getActionPackCode() == null) ? "null," : "'"+ escaped(actionPackItem.getActionPackCode()) + "',") +
					actionPackItem.getAmount() + "," +
					actionPackItem.getSellingPriceWithoutVat() + "," +
					actionPackItem.getSellingPriceWithVat() + ")";
			stmt.execute(sql);
			// After an insert the old keys are set as well, so saving the same object again takes
			// the update branch.
			actionPackItem.setOldActionPackCode(actionPackItem.getActionPackCode());
			actionPackItem.setOldCommodityCode(actionPackItem.getCommodityCode());
			actionPackItem.setOldWarehouseCode(actionPackItem.getWarehouseCode());
		}
		
		
		return actionPackItem;
	}
	
	/**
	 * Transactional wrapper for deleteAll(Statement, Long): the three deletes commit together or
	 * roll back together, and the exception is rethrown.
	 */
	public static void deleteAll(Long posId) throws SQLException {
		Statement stmt = null;
		
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			
			deleteAll(stmt, posId);
			
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			
			throw e;
		}
	}
	
	/**
	 * Runs three deletes for one point of sale, in an order that matters: the first two select
	 * their rows through subqueries on the commodity table, so the commodity rows must still exist
	 * until the last step removes them.
	 */
	public static void deleteAll(Statement stmt, Long posId) throws SQLException {
		// The 1.1 update dropped the deleted flag, so the items are removed.
		String sql = "DELETE FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
				"WHERE commodity_code IN (" +
					"SELECT commodity.commodity_code " +
					"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".commodity commodity " +
					"WHERE commodity.pos_id="+ posId +" " +
				")";
		stmt.execute(sql);
		
		// Removes warehouse.commodity_amount rows only for this pos's commodities in categories
		// whose action_pack flag is true; getBooleanValue(true) supplies the database object's
		// literal for that flag.
		sql = "DELETE FROM warehouse.commodity_amount WHERE commodity_code IN (SELECT commodity_code FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".commodity WHERE pos_id="+ posId +
			" AND category_id IN ("+
			"SELECT id FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".commodity_category WHERE action_pack="+ 
			ERPSingleton.getJdbcDatabase().getBooleanValue(true) +" ) )";
		stmt.execute(sql);
		
		// Finally deletes the commodities themselves, limited to action-pack categories, so
		// commodities in other categories are kept.
		sql = "DELETE from "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".commodity " +
				"WHERE pos_id="+ posId +" " +
					"AND category_id IN (" +
						"SELECT category.id " +
						"FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".commodity_category category " +
						"WHERE category.action_pack="+ ERPSingleton.getJdbcDatabase().getBooleanValue(true) +" )";
		stmt.execute(sql);
	}
	
	/**
	 * The argument is passed on unchanged to the overload, which matches it against
	 * action_pack_code.
	 */
	public static List<sk.tallemex.pos.data.dao.ActionPackItem> getActionPackItems(String commodityCode) throws SQLException {
		List<sk.tallemex.pos.data.dao.ActionPackItem> items = null;
		Statement stmt = null;
		
		try {
			// A read-only lookup, so no transaction is opened; on an SQLException the statement is
			// closed and the exception rethrown.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			items = getActionPackItems(stmt, commodityCode);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null)
				stmt.close();
			
			throw e;
		}
		
		return items;
	}
	
	/**
	 * Collects the keys of the pack's items and loads each one through open. open uses its own
	 * statement, so this result set stays open. A failed open adds a null entry.
	 */
	public static List<sk.tallemex.pos.data.dao.ActionPackItem> getActionPackItems(Statement stmt, String actionPackCode) throws SQLException {
		List<sk.tallemex.pos.data.dao.ActionPackItem> items = new ArrayList<sk.tallemex.pos.data.dao.ActionPackItem>();
		
		// Only the key columns are selected here; each full row is then fetched by a separate
		// query inside open.
		String sql = "SELECT action_pack_code, commodity_code, warehouse_code FROM "+ SEQUENCE_ID.substring(0, SEQUENCE_ID.lastIndexOf(".")) +".action_pack_item " +
				"WHERE action_pack_code='"+ escaped(actionPackCode) + "' ";
		ResultSet rs = stmt.executeQuery(sql);
		// One extra query runs per matching key, and a failed open adds a null element instead of
		// stopping the loop.
		while (rs.next())
			items.add(open(rs.getString("action_pack_code"), rs.getString("commodity_code"), rs.getString("warehouse_code")));

		rs.close();

		return items;
	}
}
