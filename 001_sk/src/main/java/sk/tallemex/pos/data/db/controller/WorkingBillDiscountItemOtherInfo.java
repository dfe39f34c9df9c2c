/*
 * Reads, inserts and deletes rows of record_working.bill_item_discount_other_info keyed by
 * bill_item_id, which the DAO holds in its id field. open and delete have variants that open their
 * own Statement, and delete also runs its own transaction. save exists only on a caller's
 * Statement, so the caller controls commit.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public class WorkingBillDiscountItemOtherInfo extends DbController {

	static Logger logger = Logger.getLogger(WorkingBillDiscountItemOtherInfo.class.toString());

	public static final String SEQUENCE_ID = "record_working.bill_item_discount_other_info_id";
	
	/**
	 * A query failure is logged and returned as null, and errors on close are only logged, so null
	 * covers both "no row" and failure.
	 */
	public static sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo open(Long id){

		Statement stmt = null;
		try {
			stmt = 
					ERPSingleton.getJdbcDatabase().getConnection().createStatement();

			sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo discountOtherInfo  = open(stmt,id);

			return discountOtherInfo;

		}
		catch(SQLException e)
		{
			logger.info(e.getMessage());
			return null;
		}
		finally
		{
			if(stmt!=null) {
				try {
					stmt.close();
				} catch(SQLException e) {
					logger.info(e.getMessage());
				}
			}
		}
	}

	/**
	 * Looks up by bill_item_id, and copies the given id into the DAO so save writes it back to
	 * bill_item_id. Returns null for a null id or no row. Amounts come through getFloat, which
	 * yields 0 for SQL null, and are wrapped in Number.
	 */
	public static sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo open(Statement stmt,Long id) throws SQLException
	{
		sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo discountOtherInfo = null;

		if(id==null)
			return null;

		String sql = "SELECT * FROM record_working.bill_item_discount_other_info WHERE bill_item_id="+id+" ";

		ResultSet rs = new ResultSet(stmt.executeQuery(sql));

		if(rs.next()){

			discountOtherInfo = new sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo();
			discountOtherInfo.setDiscountedItemId(rs.getLong("discounted_item_id"));
			discountOtherInfo.setAbsoluteDiscount(new sk.tallemex.math.Number(rs.getFloat("absolute_discount")));
			discountOtherInfo.setRelativeDiscount(new sk.tallemex.math.Number(rs.getFloat("relative_discount")));
			discountOtherInfo.setId(id);
		}
		rs.close();

		return discountOtherInfo;
	}

	/**
	 * Begins a transaction, delegates, and commits; on SQLException it rolls back, closes and
	 * rethrows.
	 */
	public static void delete(Long itemId) throws SQLException {

		Statement stmt  = null;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			delete(stmt,itemId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if(stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}

	/**
	 * Removes every row for the given bill item, not just one.
	 */
	public static void delete(Statement stmt,Long itemId) throws SQLException {

		String sql = "DELETE FROM record_working.bill_item_discount_other_info " +
				"WHERE bill_item_id="+itemId;

		stmt.execute(sql);

		return;
	}

	/**
	 * Always inserts and never checks for an existing row. Null discounts are stored as 0 and null
	 * ids as SQL null. The SQL is printed to standard output before it runs.
	 */
	public static void save(Statement stmt,sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo item) throws SQLException{

		String sql = 
				"insert into record_working." +
				"bill_item_discount_other_info " +
				"(absolute_discount, " +
				"relative_discount, " +
				"discounted_item_id, " +
				"bill_item_id) " +
				"VALUES ("+
				(item.getAbsoluteDiscount()==null?"0":item.getAbsoluteDiscount())+", "+
				(item.getRelativeDiscount()==null?"0":item.getRelativeDiscount())+", "+
				(item.getDiscountedItemId()==null?"null":item.getDiscountedItemId())+", "+
				(item.getId()==null?"null":item.getId())+" "+
				") ";

		System.out.println(sql);
		stmt.execute(sql);
	}
}
