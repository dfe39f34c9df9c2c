/*
 * Stores bill items as a tree: top-level items carry a bill_id and a null parent_item_id, while
 * sub-items carry a parent_item_id and a null bill_id. Reading takes two steps, first collecting
 * ids in item_number order and then opening each id through open(Statement, Long). Each write or
 * delete has a wrapper that takes a statement from the ERPSingleton connection and runs the
 * Statement overload inside a transaction. On SQLException the wrapper logs, rolls back, closes
 * and rethrows. The Statement overloads leave the transaction and closing to the caller.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class BillItem extends DbController {

	static Logger logger = Logger.getLogger(BillItem.class.toString());
	static public final String SEQUENCE_ID = "record.bill_item_id";

	/**
	 * On failure only the message is logged, at info level, and null is returned. A null id or a
	 * missing row also gives null.
	 */
	static public sk.tallemex.pos.data.dao.BillItem open(Long id) {
		try {
			Statement stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			sk.tallemex.pos.data.dao.BillItem item;
			try {
				item = open(stmt, id);
			} finally {
				stmt.close();
			}
			return item;
		} catch (SQLException e) {
			logger.info(e.getMessage());
			return null;
		}
	}

	static public sk.tallemex.pos.data.dao.BillItem open(Statement stmt, Long id) throws SQLException {
		sk.tallemex.pos.data.dao.BillItem item = null;
		if (id == null) {
			return null;
		}

		String sql = "SELECT * FROM record.bill_item WHERE id=" + id + " ";

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		// No matching row leaves the result null. The item type is read first because the BillItem
		// constructor takes it. bill_id and parent_item_id are not loaded into the object.
		if (rs.next()) {
			item = new sk.tallemex.pos.data.dao.BillItem(rs.getString("item_type"));
			item.setActionType(rs.getInt("action_type"));
			item.setId(id);
			item.setUnitPriceWithVat(new sk.tallemex.math.Number(rs.getDouble("unit_price_with_vat")));
			item.setUserId(rs.getLong("user_id"));
			item.setItemNumber(rs.getLong("item_number"));
			item.setItemName(rs.getString("item_name"));
			item.setMessagePrefix(rs.getString("message_prefix"));
			item.setMessageSufix(rs.getString("message_sufix"));
		}
		rs.close();
		return item;
	}

	/**
	 * If opening an item fails, the error is logged and the items opened so far are returned, so
	 * the list can be shorter than the id list.
	 */
	static public List<sk.tallemex.pos.data.dao.BillItem> getItemsForBill(Statement stmt, Long billId) {
		List<sk.tallemex.pos.data.dao.BillItem> items = new ArrayList<sk.tallemex.pos.data.dao.BillItem>();
		List<Long> ids = getItemsIdForBill(stmt, billId);
		try {
			for (int i = 0; i < ids.size(); i++) {
				sk.tallemex.pos.data.dao.BillItem item = open(stmt, ids.get(i));
				items.add(item);
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return items;
	}

	/**
	 * Works like getItemsForBill but for the direct children of one item. Grandchildren have to be
	 * fetched by calling again with each child's id.
	 */
	static public List<sk.tallemex.pos.data.dao.BillItem> getItemsForItem(Statement stmt, Long itemId) {
		List<sk.tallemex.pos.data.dao.BillItem> items = new ArrayList<sk.tallemex.pos.data.dao.BillItem>();
		List<Long> ids = getItemsIdForItem(stmt, itemId);
		try {
			for (int i = 0; i < ids.size(); i++) {
				sk.tallemex.pos.data.dao.BillItem item = open(stmt, ids.get(i));
				items.add(item);
			}
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return items;
	}

	/**
	 * The stmt argument is not used. Ids are read through a separately created statement, which is
	 * closed before returning, and the whole id list is built before any open call runs on the
	 * caller's statement. Errors are logged and leave a partial or empty list.
	 */
	static public List<Long> getItemsIdForBill(Statement stmt, Long billId) {
		List<Long> items = new ArrayList<Long>();

		try {
			Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			try {
				// Only top-level items match, so sub-items saved through saveToParentItem are not
				// listed.
				String sql = "SELECT * FROM record.bill_item WHERE bill_id=" + billId
						+ " AND " + "parent_item_id is null " + "ORDER BY item_number";

				ResultSet rs = new ResultSet(stmt1.executeQuery(sql));

				while (rs.next()) {
					items.add(rs.getLong("id"));
				}
				rs.close();
			} finally {
				stmt1.close();
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return items;
	}

	/**
	 * Same pattern as getItemsIdForBill, but it matches rows whose parent_item_id equals itemId.
	 */
	static public List<Long> getItemsIdForItem(Statement stmt, Long itemId) {
		List<Long> items = new ArrayList<Long>();

		try {
			Statement stmt1 = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			try {
				String sql = "SELECT * FROM record.bill_item WHERE parent_item_id=" + itemId
						+ " " + "ORDER BY item_number";

				ResultSet rs = new ResultSet(stmt1.executeQuery(sql));

				while (rs.next()) {
					items.add(rs.getLong("id"));
				}
				rs.close();
			} finally {
				stmt1.close();
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return items;
	}

	/**
	 * Deletes only the row with this id. Child rows that point at it through parent_item_id stay
	 * behind unless deleteItemsForParentItem removes them.
	 */
	static public void delete(Long itemId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt, itemId);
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

	static public void delete(Statement stmt, Long itemId) throws SQLException {
		String sql = "DELETE FROM record.bill_item WHERE id=" + itemId;
		stmt.execute(sql);
	}
        
	static public void deleteItemsForBill(Long billId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deleteItemsForBill(stmt, billId);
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
	 * Rows saved under a parent item have a null bill_id, so they are not matched here and remain
	 * until they are deleted by their parent id.
	 */
	static public void deleteItemsForBill(Statement stmt, Long billId) throws SQLException {
		String sql = "DELETE FROM record.bill_item WHERE bill_id=" + billId;
		stmt.execute(sql);
	}
        
	static public void deleteItemsForParentItem(Long itemId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deleteItemsForParentItem(stmt, itemId);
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

	static public void deleteItemsForParentItem(Statement stmt, Long itemId) throws SQLException {
		String sql = "DELETE FROM record.bill_item WHERE parent_item_id=" + itemId;
		stmt.execute(sql);
	}

	static public void saveToBill(sk.tallemex.pos.data.dao.BillItem item, Long billId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			saveToBill(stmt, item, billId);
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

	static public void saveToBill(Statement stmt, sk.tallemex.pos.data.dao.BillItem item, Long billId) throws SQLException {
		
		// The sequence id is set on the item before the INSERT runs, so after a failed insert and
		// a rollback the item still holds the unused id.
		Long id = getNextSequencerId(BillItem.SEQUENCE_ID);
		item.setId(id);
		// parent_item_id is always written as null. A null unit price is stored as 0, a null user
		// id as null, and a null name, prefix or suffix as an empty string; for example, an item
		// with no name gets item_name ''. The item type is always quoted and escaped.
		String sql = "insert into record.bill_item (unit_price_with_vat,user_id,item_number,bill_id,id,action_type,parent_item_id,item_type,item_name,message_prefix,message_sufix) VALUES ("
				+ (item.getUnitPriceWithVat() == null ? "0" : item.getUnitPriceWithVat())
				+ ", " + (item.getUserId() == null ? "null" : item.getUserId()) + ", " + item.getItemNumber() + ", " + billId
				+ ", " + item.getId() + ", " + item.getActionType() + ", " + "null" + ", " + "'"
				+ escaped(item.getItemType()) + "', "
				+ (item.getItemName() == null ? "''" : ("'" + escaped(item.getItemName()) + "'")) + ", "
				+ (item.getMessagePrefix() == null ? "''" : ("'" + escaped(item.getMessagePrefix()) + "'")) + ", "
				+ (item.getMessageSufix() == null ? "''" : ("'" + escaped(item.getMessageSufix()) + "'")) + " " + ") ";
		stmt.execute(sql);
	}

	static public void saveToParentItem(sk.tallemex.pos.data.dao.BillItem item, Long parentItemId) throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			saveToParentItem(stmt, item, parentItemId);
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
	 * Stored with a null bill_id, so the item is reachable only through its parent. A null name and
	 * null message texts become empty strings.
	 */
	static public void saveToParentItem(Statement stmt, sk.tallemex.pos.data.dao.BillItem item, Long parentItemId)
			throws SQLException {
		// Same id handling as saveToBill, but here parentItemId is written into parent_item_id.
		Long id = getNextSequencerId(BillItem.SEQUENCE_ID);
		item.setId(id);
		String sql = "insert into record.bill_item (unit_price_with_vat,user_id,item_number,bill_id,id,action_type,parent_item_id,item_type,item_name,message_prefix,message_sufix) VALUES ("
				+ (item.getUnitPriceWithVat() == null ? "0" : item.getUnitPriceWithVat())
				+ ", " + (item.getUserId() == null ? "null" : item.getUserId()) + ", " + item.getItemNumber() + ", "
				+ "null" + ", " + item.getId() + ", " + item.getActionType() + ", " + parentItemId + ", " + "'"
				+ escaped(item.getItemType()) + "', "
				+ (item.getItemName() == null ? "''" : ("'" + escaped(item.getItemName()) + "'")) + ", "
				+ (item.getMessagePrefix() == null ? "''" : ("'" + escaped(item.getMessagePrefix()) + "'")) + ", "
				+ (item.getMessageSufix() == null ? "''" : ("'" + escaped(item.getMessageSufix())) + "'") + " " + ") ";
		stmt.execute(sql);
	}
}
