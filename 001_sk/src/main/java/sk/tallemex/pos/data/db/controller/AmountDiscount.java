/*
 * Reads and writes amount discounts and the commodity codes attached to them, building each SQL
 * statement as text. Methods that take only ids or objects get a statement from the shared
 * ERPSingleton connection, and the save wrapper puts its work in its own transaction. Overloads
 * that take a Statement leave the connection, the transaction and closing to the caller, so
 * several calls can share one transaction. A discount's commodity codes live in a separate table
 * linked by discount_id, and saveCommodity, deleteAllCommoditites and delete keep that table in
 * step with the discount rows. Two methods only return query text for callers to run.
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

public class AmountDiscount extends DbController {
	static Logger logger = Logger.getLogger(AmountDiscount.class.toString());

	/**
	 * Sequence names passed to getNextSequencerId: the first supplies discount ids, the second
	 * supplies ids for commodity link rows.
	 */
	static public final String SEQUENCE_ID = "user_codes.amount_discount_id";
	static public final String SEQUENCE_COMMODITY_ID = "user_codes.amount_discount_commodity_id";

	/**
	 * Returns null for a null id, and also when the query fails, after logging and closing the
	 * statement. A missing row does not give null here, because the overload below hands back an
	 * empty object.
	 */
	public static sk.tallemex.pos.data.dao.AmountDiscount open(Long id) {
		Statement stmt = null;
		sk.tallemex.pos.data.dao.AmountDiscount amountDiscount;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			amountDiscount = open(stmt, id);
			stmt.close();
			return amountDiscount;

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					logger.log(Level.SEVERE, "", exc);
				}
			}
			return null;
		}
	}

	public static sk.tallemex.pos.data.dao.AmountDiscount open(Statement stmt, Long id) throws SQLException {
		if (id == null) {
			return null;
		}
		// The object is created before the query runs, so when no row matches the caller gets an
		// instance with no id set rather than null.
		sk.tallemex.pos.data.dao.AmountDiscount amountDiscount = new sk.tallemex.pos.data.dao.AmountDiscount();
		String sql = "select * from user_codes.amount_discount where id=" + id;
		ResultSet rs = stmt.executeQuery(sql);
		if (rs.next()) {
			amountDiscount.setId(id);
			// getLong returns 0 for SQL NULL, so wasNull is checked right after to keep a missing
			// pos_id as null instead of 0.
			long posId = rs.getLong("pos_id");
			amountDiscount.setPosId(rs.wasNull() ? null : Long.valueOf(posId));
			amountDiscount.setAmount(new sk.tallemex.math.Number(rs.getDouble("amount")));
			amountDiscount.setDiscountType(rs.getInt("discount_type"));
			amountDiscount.setName(rs.getString("name"));
			amountDiscount.setSpecialPrice(new sk.tallemex.math.Number(rs.getDouble("special_price")));
			amountDiscount.setActive(rs.getBoolean("active"));
		}
		rs.close();
		return amountDiscount;
	}
	/**
	 * Runs the overload below inside its own transaction. On SQLException it logs, rolls back,
	 * closes the statement and returns null instead of throwing, so callers must check the result
	 * for null.
	 */
	public static sk.tallemex.pos.data.dao.AmountDiscount save(sk.tallemex.pos.data.dao.AmountDiscount amountDiscount)
			throws SQLException {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			amountDiscount = save(stmt, amountDiscount);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return amountDiscount;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection()
							.transactionRollback(stmt);
					stmt.close();
				} catch (SQLException exc) {
					logger.log(Level.SEVERE, "", exc);
				}
			}
			return null;
		}
	}

	public static sk.tallemex.pos.data.dao.AmountDiscount save(Statement stmt,
			sk.tallemex.pos.data.dao.AmountDiscount amountDiscount) throws SQLException {
		// isNew chooses between insert and update. An insert draws a fresh id from SEQUENCE_ID and
		// stores it in the object only after the INSERT has run without error.
		if (amountDiscount.isNew()) {
			Long id = getNextSequencerId(SEQUENCE_ID);
			// Each null field is written as the SQL literal null, so a discount without a pos_id
			// yields ",null," in that slot. The name is the only value that is quoted, and it is
			// passed through escaped first.
			String sql = "INSERT INTO user_codes.amount_discount (id,pos_id, active, discount_type, name, amount, special_price) VALUES ("
					+ id + ","
					+ (amountDiscount.getPosId() == null ? "null" : amountDiscount.getPosId()) + ","
					+ ERPSingleton.getJdbcDatabase()
							.getBooleanValue(amountDiscount.isActive())
					+ "," + amountDiscount.getDiscountType() + ","
					+ (amountDiscount.getName() == null ? "null" : "'" + escaped(amountDiscount.getName()) + "'") + ","
					+ (amountDiscount.getAmount() == null ? "null" : amountDiscount.getAmount()) + ","
					+ (amountDiscount.getSpecialPrice() == null ? "null" : amountDiscount.getSpecialPrice())
					+ ")";
					

			stmt.execute(sql);

			amountDiscount.setId(id);
		} else {
			// Rewrites every column except id on the row matching getId(), with the same null and
			// quoting rules as the insert.
			String sql = "UPDATE user_codes.amount_discount set " 
			+ "pos_id="
					+ (amountDiscount.getPosId() == null ? "null" : amountDiscount.getPosId()) + ", " 
					+ "active="
					+ ERPSingleton.getJdbcDatabase()
							.getBooleanValue(amountDiscount.isActive())
					+ ", " + "discount_type=" + amountDiscount.getDiscountType() + ", "
					+ "name="
					+ (amountDiscount.getName() == null ? "null" : "'" + escaped(amountDiscount.getName()) + "'") + ", " 
					+ "amount="
					+ (amountDiscount.getAmount() == null ? "null" : amountDiscount.getAmount()) + ", "
					+ "special_price="
					+ (amountDiscount.getSpecialPrice() == null ? "null" : amountDiscount.getSpecialPrice()) + " "
					+ " WHERE id=" + amountDiscount.getId();

			stmt.execute(sql);
		}
		return amountDiscount;
	}
	/**
	 * Opens and closes its own statement, and returns an empty list when the discount has no
	 * commodity rows.
	 */
	public static List<String> getCommodityCodesForAmountDiscount(Long id) throws SQLException {
		List<String> commodities = new ArrayList<String>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			String sql = "SELECT commodity_code FROM user_codes.amount_discount_commodity WHERE discount_id=" + id;
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				commodities.add(rs.getString("commodity_code"));
			}
			rs.close();
		} finally {
			stmt.close();
		}
		return commodities;
	}

	/**
	 * Removes only the commodity link rows and leaves the discount row in place. Calling this and
	 * then saveCommodity on the same statement replaces the discount's whole set of codes.
	 */
	public static void deleteAllCommoditites(Statement stmt, Long discountId) throws SQLException {
		String sql = "DELETE FROM user_codes.amount_discount_commodity WHERE discount_id=" + discountId;
		stmt.execute(sql);
	}

	public static void saveCommodity(Statement stmt, Long discountId, List<String> commodityCodes) throws SQLException {

		// Each code gets its own sequence id and INSERT, queued with addBatch and sent together by
		// one executeBatch; three codes draw three ids and run three inserts. Every code goes
		// through String.valueOf and escaped before it is quoted.
		for (int i = 0; i < commodityCodes.size(); i++) {
			Long id = getNextSequencerId(SEQUENCE_COMMODITY_ID);
			String sql = "INSERT INTO user_codes.amount_discount_commodity (id, discount_id, commodity_code) VALUES ("
					+ id + "," + discountId + ",'"
					+ escaped(String.valueOf(commodityCodes.get(i))) + "')";
			stmt.addBatch(sql);
		}

		stmt.executeBatch();
	}

	/**
	 * Queues the commodity rows ahead of the discount row and sends both in one executeBatch, so
	 * the link rows are removed first.
	 */
	public static void delete(Statement stmt, Long discountId) throws SQLException {
		String sql = "DELETE FROM user_codes.amount_discount_commodity WHERE discount_id=" + discountId;
		stmt.addBatch(sql);
		sql = "DELETE FROM user_codes.amount_discount WHERE id=" + discountId;
		stmt.addBatch(sql);
		stmt.executeBatch();
	}

	/**
	 * Opens and closes its own statement. A null posId produces "pos_id=null", which in SQL
	 * matches no row, so the list comes back empty.
	 */
	public static List<Long> getAmountDiscountIds(Long posId) throws SQLException {
		List<Long> ids = new ArrayList<Long>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			String sql = "SELECT id FROM user_codes.amount_discount WHERE pos_id=" + posId;
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				ids.add(rs.getLong("id"));
			}
			rs.close();
		} finally {
			stmt.close();
		}
		return ids;
	}

	/**
	 * Builds SQL text only and runs nothing. For example, getQueryRow(5L, 12L) gives "... WHERE
	 * pos_id=5 AND id=12".
	 */
	static public String QueryByName(Long posId) {
           return "SELECT * FROM user_codes.amount_discount WHERE pos_id="+ posId;
	}
         static public String getQueryRow(Long posId,Long id) {
           return "SELECT * FROM user_codes.amount_discount WHERE pos_id="+posId + " AND id="+id;
	}

}
