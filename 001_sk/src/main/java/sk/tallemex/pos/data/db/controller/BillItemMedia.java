/*
 * Keeps payment details for a bill item, namely its payment type and exchange rate, in
 * record.bill_item_media, keyed by bill_item_id. The dao's id holds the bill item's id rather than
 * a separate row id: open sets it from the argument, and save writes it into bill_item_id. The
 * wrappers that take only an id get a statement from the ERPSingleton connection. The Statement
 * overloads leave the transaction and closing to the caller.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class BillItemMedia extends DbController {

	static Logger logger = Logger.getLogger(BillItemMedia.class.toString());
	static public final String SEQUENCE_ID = "record.bill_item_media_id";

	/**
	 * On SQLException it logs the message, closes the statement and returns null, the same result
	 * as a null id or no matching row.
	 */
	static public sk.tallemex.pos.data.dao.BillItemMedia open(Long id) {
		Statement stmt = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection()
					.createStatement();
			sk.tallemex.pos.data.dao.BillItemMedia item = open(stmt, id);
			stmt.close();
			return item;
		} catch (SQLException e) {
			logger.info(e.getMessage());
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e2) {
					logger.info(e2.getMessage());
				}
			}
			return null;
		}
	}

	static public sk.tallemex.pos.data.dao.BillItemMedia open(Statement stmt, Long id) throws SQLException {
		sk.tallemex.pos.data.dao.BillItemMedia item = null;
		if (id == null) {
			return null;
		}

		String sql = "SELECT * FROM record.bill_item_media WHERE bill_item_id=" + id + " ";

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		// Only the first matching row is read. exchange_rate is read with getFloat, so it has
		// float precision before being wrapped in Number, and a NULL payment_type_id is read as 0.
		if (rs.next()) {
                    item = new sk.tallemex.pos.data.dao.BillItemMedia();
                    item.setExchangeRate(new sk.tallemex.math.Number(rs.getFloat("exchange_rate")));
                    item.setPaymentTypeId(rs.getLong("payment_type_id"));
                    item.setId(id);
                    }
		rs.close();
		return item;
	}

	/**
	 * Removes every media row for the bill item inside its own transaction; errors are logged,
	 * rolled back and rethrown.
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
		String sql = "DELETE FROM record.bill_item_media WHERE bill_item_id=" + itemId;
		stmt.execute(sql);
	}

	/**
	 * Always inserts, so calling it twice for the same bill item leaves two rows, and open reads
	 * only one of them; call delete first to replace the details. Null fields are written as the
	 * SQL literal null.
	 */
	static public void save(Statement stmt, sk.tallemex.pos.data.dao.BillItemMedia item) throws SQLException {
		String sql = "insert into record.bill_item_media ("
                        + "payment_type_id, "
                        + "exchange_rate, "
                        + "bill_item_id) VALUES ("
                        + (item.getPaymentTypeId() == null ? "null" : item.getPaymentTypeId()) + ", " 
                        + (item.getExchangeRate() == null ? "null" : item.getExchangeRate()) + ", " 
                        + (item.getId() == null ? "null" : item.getId()) + " " 
                        + ") ";
		stmt.execute(sql);
	}

}
