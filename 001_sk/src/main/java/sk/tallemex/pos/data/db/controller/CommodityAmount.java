/*
 * Reads and writes per-batch stock rows of warehouse.commodity_amount, keyed by commodity code,
 * warehouse code and batch. Each row holds a total amount, a blocked amount and a base price plus
 * five tiered selling prices, with and without VAT. Most operations come in pairs: a public
 * wrapper takes a new Statement from the shared ERPSingleton connection, begins a transaction,
 * calls the Statement overload, commits and closes. The Statement overload only runs SQL, so it
 * can join a caller's larger transaction. Blocking reserves stock for a sale in progress, selling
 * takes it from both amount and amount_blocked, and unblocking resets all reservations of a POS;
 * free stock is computed as amount minus amount_blocked.
 */
package sk.tallemex.pos.data.db.controller;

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
 * Static-only controller: every method is static, so no instance state is kept besides the shared
 * logger.
 */
public class CommodityAmount extends DbController {
	
	/**
	 * Named from Class.toString, so the logger name carries the "class " prefix before the
	 * qualified class name.
	 */
	static Logger logger=Logger.getLogger(CommodityAmount.class.toString());
	
	/**
	 * Loads one row on its own short-lived statement. It returns null when any key is null or the
	 * query fails; the failure is logged at INFO and swallowed, so callers cannot tell a database
	 * error from a null key.
	 */
	public static sk.tallemex.pos.data.dao.CommodityAmount open(String commodityCode, String warehouseCode, String commodityBatch) {
		Statement stmt=null;
		if (commodityCode==null || warehouseCode==null || commodityBatch==null) return null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sk.tallemex.pos.data.dao.CommodityAmount commodityAmount=CommodityAmount.open(stmt,commodityCode, warehouseCode, commodityBatch);
			// The statement is closed here on success; on failure the catch closes it and ignores
			// any second error from close.
			stmt.close();
			return commodityAmount;
		} catch (SQLException e) {
			logger.info(e.getMessage());
			if (stmt!=null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Uses the caller's statement and lets SQLException propagate. A fresh object from create() is
	 * always returned: when no row matches, it keeps whatever defaults create() gives, so a
	 * missing row is not reported as null.
	 */
	public static sk.tallemex.pos.data.dao.CommodityAmount open(Statement stmt,
			String commodityCode,String warehouseCode,String commodityBatch)
	throws SQLException {
		sk.tallemex.pos.data.dao.CommodityAmount commodityAmount;
		ResultSet rs;
		
		commodityAmount = sk.tallemex.pos.data.dao.CommodityAmount.create();
		// Each key is passed through escaped before it is placed inside single quotes; only the
		// first matching row is read.
		String sql="select * from warehouse.commodity_amount where commodity_code='"+escaped(commodityCode)+"' and "+
		           "warehouse_code='"+escaped(warehouseCode)+"' and "+
		           "commodity_batch='"+escaped(commodityBatch)+"'";
		rs=new ResultSet(stmt.executeQuery(sql));
		if (rs.next()) {
			// The total, blocked, base prices and stock price are read with getFloat and wrapped
			// in Number, while the five tiered prices use getNumberFromFloat; save writes SQL null
			// for a null tier, so the tiers are the nullable columns.
			commodityAmount.setAmount(new Number(rs.getFloat("amount")));
			commodityAmount.setAmountBlocked(new Number(rs.getFloat("amount_blocked")));
			commodityAmount.setCommodityCode(rs.getString("commodity_code"));
			commodityAmount.setSellingPriceWithoutVat(new Number(rs.getFloat("selling_price_without_vat")));
			commodityAmount.setSellingPriceWithoutVat1(rs.getNumberFromFloat("selling_price_without_vat_1"));
			commodityAmount.setSellingPriceWithoutVat2(rs.getNumberFromFloat("selling_price_without_vat_2"));
			commodityAmount.setSellingPriceWithoutVat3(rs.getNumberFromFloat("selling_price_without_vat_3"));
			commodityAmount.setSellingPriceWithoutVat4(rs.getNumberFromFloat("selling_price_without_vat_4"));
			commodityAmount.setSellingPriceWithoutVat5(rs.getNumberFromFloat("selling_price_without_vat_5"));
			commodityAmount.setSellingPriceWithVat(new Number(rs.getFloat("selling_price_with_vat")));
			commodityAmount.setSellingPriceWithVat1(rs.getNumberFromFloat("selling_price_with_vat_1"));
			commodityAmount.setSellingPriceWithVat2(rs.getNumberFromFloat("selling_price_with_vat_2"));
			commodityAmount.setSellingPriceWithVat3(rs.getNumberFromFloat("selling_price_with_vat_3"));
			commodityAmount.setSellingPriceWithVat4(rs.getNumberFromFloat("selling_price_with_vat_4"));
			commodityAmount.setSellingPriceWithVat5(rs.getNumberFromFloat("selling_price_with_vat_5"));
			commodityAmount.setStockPrice(new Number(rs.getFloat("stock_price")));
			commodityAmount.setWarehouseCode(rs.getString("warehouse_code"));
			commodityAmount.setCommodityBatch(rs.getString("commodity_batch"));
		}
		// Only the result set is closed here; the statement belongs to the caller.
		rs.close();
		return commodityAmount;
	}
	
	/**
	 * Releases nothing, since the object returned by open holds no database resource.
	 */
	public static void close(sk.tallemex.pos.data.dao.CommodityAmount commodityAmount) {
		//nothing to do...
	}

	/**
	 * Runs the upsert in its own transaction. On failure it logs at SEVERE, rolls back, closes the
	 * statement and rethrows, so the caller still sees the error.
	 */
	public static sk.tallemex.pos.data.dao.CommodityAmount save(sk.tallemex.pos.data.dao.CommodityAmount commodityAmount)
	throws SQLException {
		Statement stmt=null;
		sk.tallemex.pos.data.dao.CommodityAmount ret=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			ret=save(stmt,commodityAmount);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return ret;
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * Upsert within the caller's transaction. The select takes a row lock with FOR UPDATE, so a
	 * concurrent writer on the same key waits until this transaction ends; the branch then updates
	 * that row or inserts a new one. Returns the same object it was given.
	 */
	public static sk.tallemex.pos.data.dao.CommodityAmount save(Statement stmt,sk.tallemex.pos.data.dao.CommodityAmount commodityAmount)
	throws SQLException {
		String sql;
		java.sql.ResultSet rs;

		sql="select commodity_code, warehouse_code from warehouse.commodity_amount where "+
			"commodity_code='"+escaped(commodityAmount.getCommodityCode())+"' AND "+
			"warehouse_code='"+escaped(commodityAmount.getWarehouseCode())+"' AND "+
			"commodity_batch='"+escaped(commodityAmount.getCommodityBatch())+"' for update";

		rs=stmt.executeQuery(sql);
		
		if (rs.next()) {
			// The update rewrites every column, including the three key columns, which are set to
			// the values already used in the WHERE clause. A null tiered price is written as the
			// SQL literal null; the base prices, amounts and stock price are concatenated as they
			// are.
			sql= "update warehouse.commodity_amount set "+
		    	 "amount="+commodityAmount.getAmount()+","+
		    	 "amount_blocked="+commodityAmount.getAmountBlocked()+","+
		    	 "selling_price_without_vat="+commodityAmount.getSellingPriceWithoutVat()+","+
			     "selling_price_without_vat_1="+((commodityAmount.getSellingPriceWithoutVat1()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat1()+",")+
			     "selling_price_without_vat_2="+((commodityAmount.getSellingPriceWithoutVat2()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat2()+",")+
			     "selling_price_without_vat_3="+((commodityAmount.getSellingPriceWithoutVat3()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat3()+",")+
			     "selling_price_without_vat_4="+((commodityAmount.getSellingPriceWithoutVat4()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat4()+",")+
			     "selling_price_without_vat_5="+((commodityAmount.getSellingPriceWithoutVat5()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat5()+",")+
			     "selling_price_with_vat="+commodityAmount.getSellingPriceWithVat()+","+
			     "selling_price_with_vat_1="+((commodityAmount.getSellingPriceWithVat1()==null) ? "null," : commodityAmount.getSellingPriceWithVat1()+",")+
			     "selling_price_with_vat_2="+((commodityAmount.getSellingPriceWithVat2()==null) ? "null," : commodityAmount.getSellingPriceWithVat2()+",")+
			     "selling_price_with_vat_3="+((commodityAmount.getSellingPriceWithVat3()==null) ? "null," : commodityAmount.getSellingPriceWithVat3()+",")+
			     "selling_price_with_vat_4="+((commodityAmount.getSellingPriceWithVat4()==null) ? "null," : commodityAmount.getSellingPriceWithVat4()+",")+
			     "selling_price_with_vat_5="+((commodityAmount.getSellingPriceWithVat5()==null) ? "null," : commodityAmount.getSellingPriceWithVat5()+",")+
				 "stock_price="+commodityAmount.getStockPrice()+","+
			     "commodity_batch='"+escaped(commodityAmount.getCommodityBatch())+"',"+
			     "commodity_code="+((commodityAmount.getCommodityCode()==null) ? "null," : "'"+escaped(commodityAmount.getCommodityCode())+"',")+
			     "warehouse_code="+((commodityAmount.getWarehouseCode()==null) ? "null" : "'"+escaped(commodityAmount.getWarehouseCode())+"'")+
			     " where commodity_code='"+escaped(commodityAmount.getCommodityCode())+"' AND "+
			     "warehouse_code='"+escaped(commodityAmount.getWarehouseCode())+"' AND "+
			     "commodity_batch='"+escaped(commodityAmount.getCommodityBatch())+"'";
			stmt.execute(sql);
		} else {
			// The column list must match the order of the values below: the two amounts, the base
			// and five tiers without VAT, the base and five tiers with VAT, stock price, then
			// batch, commodity and warehouse codes. The commodity and warehouse codes may become
			// SQL null, but the batch is always quoted.
			sql="insert into warehouse.commodity_amount (amount,amount_blocked,"+
				"selling_price_without_vat,selling_price_without_vat_1,selling_price_without_vat_2,"+
				"selling_price_without_vat_3,selling_price_without_vat_4,selling_price_without_vat_5,"+
				"selling_price_with_vat,selling_price_with_vat_1,selling_price_with_vat_2,"+
				"selling_price_with_vat_3,selling_price_with_vat_4,selling_price_with_vat_5,"+
				"stock_price,commodity_batch,commodity_code,warehouse_code) VALUES ("+
				commodityAmount.getAmount()+","+
				commodityAmount.getAmountBlocked()+","+
				commodityAmount.getSellingPriceWithoutVat()+","+
				((commodityAmount.getSellingPriceWithoutVat1()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat1()+",")+
				((commodityAmount.getSellingPriceWithoutVat2()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat2()+",")+
			    ((commodityAmount.getSellingPriceWithoutVat3()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat3()+",")+
			    ((commodityAmount.getSellingPriceWithoutVat4()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat4()+",")+
			    ((commodityAmount.getSellingPriceWithoutVat5()==null) ? "null," : commodityAmount.getSellingPriceWithoutVat5()+",")+
				commodityAmount.getSellingPriceWithVat()+","+
			    ((commodityAmount.getSellingPriceWithVat1()==null) ? "null," : commodityAmount.getSellingPriceWithVat1()+",")+
			    ((commodityAmount.getSellingPriceWithVat2()==null) ? "null," : commodityAmount.getSellingPriceWithVat2()+",")+
			    ((commodityAmount.getSellingPriceWithVat3()==null) ? "null," : commodityAmount.getSellingPriceWithVat3()+",")+
			    ((commodityAmount.getSellingPriceWithVat4()==null) ? "null," : commodityAmount.getSellingPriceWithVat4()+",")+
			    ((commodityAmount.getSellingPriceWithVat5()==null) ? "null," : commodityAmount.getSellingPriceWithVat5()+",")+
				commodityAmount.getStockPrice()+","+
				"'"+escaped(commodityAmount.getCommodityBatch())+"',"+
				((commodityAmount.getCommodityCode()==null) ? "null," : "'"+escaped(commodityAmount.getCommodityCode())+"',")+
				((commodityAmount.getWarehouseCode()==null) ? "null)" : "'"+escaped(commodityAmount.getWarehouseCode())+"')");
			stmt.execute(sql);
		}
		// Closing the result set does not release the FOR UPDATE lock; it is held until the caller
		// commits or rolls back.
		rs.close();
		return commodityAmount;
	}
	

	/**
	 * Removes the stock rows of the commodities that belong to the POS with this id. It passes
	 * true for withoutActionPack, so commodities in action-pack categories always keep their rows.
	 */
	public static void deleteAll(Long posId)
	throws SQLException {
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deleteAll(stmt,posId,true);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	/**
	 * Builds one DELETE with nested subqueries. With posId 7 and the flag set, the text becomes
	 * DELETE ... WHERE commodity_code IN (SELECT commodity_code ... WHERE pos_id=7 AND category_id
	 * IN (SELECT id ... WHERE action_pack=<false literal>)). The flag branch closes the inner
	 * parenthesis and the final append closes the outer one.
	 */
	public static void deleteAll(Statement stmt,Long posId,boolean withoutActionPack)
	throws SQLException {
		String sql="DELETE FROM warehouse.commodity_amount WHERE commodity_code IN (SELECT commodity_code FROM user_codes.commodity WHERE pos_id="+posId+" ";
		// The false literal comes from the database helper's getBooleanValue rather than being
		// written inline.
		if (withoutActionPack) sql+=" AND category_id IN (SELECT id FROM user_codes.commodity_category WHERE action_pack="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" "+")";
		// Closes the outer IN (...) in both cases; without the flag this is the only closing
		// parenthesis the text needs.
		sql+=")"; 
		stmt.execute(sql);
	}
	
	/**
	 * Convenience overloads pass null for the missing filters and leave the positive-amount filter
	 * off; a null filter adds no condition.
	 */
	public static List<sk.tallemex.pos.data.dao.CommodityAmount> getList(Integer posNumber,List<Warehouse> warehouses) {
		return getList(posNumber,warehouses,null,null,false);
	}
	
	public static List<sk.tallemex.pos.data.dao.CommodityAmount> getList(Integer posNumber,List<Warehouse> warehouses,String commodityCode) {
		return getList(posNumber,warehouses,commodityCode,null,false);
	}

	public static List<sk.tallemex.pos.data.dao.CommodityAmount> getList(Integer posNumber,List<Warehouse> warehouses,String commodityCode,
			String commodityBatch) {
		return getList(posNumber,warehouses,commodityCode,commodityBatch,false);
	}

	/**
	 * Finds matching keys through a join with pos_setup, which maps the POS number to the
	 * commodity's pos_id, then reloads each row through open(String,String,String). Each reload
	 * takes its own statement, so a list of n rows costs n+1 queries. Returns an empty list when
	 * nothing matches and null when the key query fails (logged at INFO); an entry is null when
	 * its reload fails.
	 */
	public static List<sk.tallemex.pos.data.dao.CommodityAmount> getList(Integer posNumber,List<Warehouse> warehouses,String commodityCode,
			                                                              String commodityBatch,boolean onlyWithPositiveAmount) {
		List<sk.tallemex.pos.data.dao.CommodityAmount> commodities=new ArrayList<>();
		String warehouseCondition,sql;
		
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			sql="SELECT amount.commodity_code AS commodity_code, amount.warehouse_code AS warehouse_code, amount.commodity_batch AS commodity_batch "+
				"FROM warehouse.commodity_amount amount, public_data.pos_setup setup, user_codes.commodity commodity "+
				"WHERE setup.pos_number="+posNumber+" AND "+
				"setup.id=commodity.pos_id AND amount.commodity_code=commodity.commodity_code";
			if (commodityCode!=null) {
				// The code is applied to the commodity side and the amount side of the join
				// condition alike.
				sql+=" AND commodity.commodity_code='"+escaped(commodityCode)+"'";
				sql+=" AND amount.commodity_code='"+escaped(commodityCode)+"'";
			}
			// Warehouses with a null code are skipped. With codes A, null and B the text adds AND
			// ( amount.warehouse_code='A' OR  amount.warehouse_code='B'). A null list, an empty
			// list or one with only null codes adds no warehouse filter, so every warehouse
			// matches.
			if (warehouses!=null) {
				warehouseCondition="";
				for (int i=0;i<warehouses.size();i++) {
					if (warehouses.get(i).getWarehouseCode()==null) continue;
					if (!warehouseCondition.equals("")) warehouseCondition+=" OR ";
					warehouseCondition+=" amount.warehouse_code='"+escaped(warehouses.get(i).getWarehouseCode())+"'";
				}
				if (!warehouseCondition.equals("")) sql+=" AND ("+warehouseCondition+") ";
			}
			if (commodityBatch!=null) {
				sql+=" AND amount.commodity_batch='"+escaped(commodityBatch)+"'";
			}
			// Strict comparison: rows with a zero or negative total are dropped, and the blocked
			// amount is not subtracted here.
			if (onlyWithPositiveAmount) {
				sql+=" AND amount.amount>0";
			}
			ResultSet rs=new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) {
				commodities.add(CommodityAmount.open(rs.getString("commodity_code"),rs.getString("warehouse_code"),rs.getString("commodity_batch")));
			}
			rs.close();
			stmt.close();
			return commodities;
		} catch (SQLException e) {
			logger.info(e.getMessage());
			if (stmt!=null) {
				try {
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			return null;
		}
	}	

	/**
	 * Reserves or releases stock in its own transaction and returns the change actually applied,
	 * which may be smaller than the one asked for. Rolls back and rethrows on SQLException.
	 */
	public static Number blockAmount(
	    sk.tallemex.pos.data.dao.Commodity actualSale, Warehouse warehouse, String commodityBatch,
	    Number deltaAmount,boolean negativeSales,Number unitPriceWithoutVat,Number unitPriceWithVat)
	throws SQLException {
		Statement stmt;
		stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deltaAmount=blockAmount(stmt,actualSale.getCommodityCode(),warehouse,commodityBatch,deltaAmount,negativeSales,unitPriceWithoutVat,unitPriceWithVat);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return deltaAmount;
		} catch (SQLException e) {
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
	}	
	
	/**
	 * Changes amount_blocked by deltaAmountBlocked within the caller's transaction. It locks the
	 * row with FOR UPDATE first, so the values read here are the ones the write is based on.
	 */
	public static Number blockAmount(Statement stmt,
	    String commodityCode, Warehouse warehouse, String commodityBatch,
		Number deltaAmountBlocked,boolean negativeSales,Number unitPriceWithoutVat,Number unitPriceWithVat)
	throws SQLException {
		String sql;
		Number currentAmount,blockedAmount;
		boolean insert;
		ResultSet rs;

		sql="select  * from  warehouse.commodity_amount amount where "+
		    " amount.commodity_batch='"+escaped(commodityBatch)+"' and "+
			" amount.commodity_code='"+escaped(commodityCode)+"' and "+
			" amount.warehouse_code='"+escaped(warehouse.getWarehouseCode())+"' "+
			" for update";
		rs=new ResultSet(stmt.executeQuery(sql));
		// A missing row counts as zero stock and zero blocked. It is inserted later only if a
		// non-zero change remains.
		if (rs.next()) {
			currentAmount=new Number(rs.getFloat("amount"));
			blockedAmount=new Number(rs.getFloat("amount_blocked"));
			insert=false;
		} else {
			currentAmount=Number.ZERO;
			blockedAmount=Number.ZERO;
			insert=true;
		}
		// Unless negative sales are allowed, a positive request is clamped to the free stock. With
		// amount 10, blocked 7 and a request of 5, free stock is 3 and 3-5 is below zero, so 3 is
		// blocked and the row ends with 10 blocked. With amount 5 and blocked 5, free stock is 0,
		// so the request becomes 0 and nothing is written. Negative requests, which release stock,
		// skip this check.
		if (!negativeSales && deltaAmountBlocked.floatValue()>0.0f &&
			currentAmount.subtract(blockedAmount).subtract(deltaAmountBlocked).floatValue()<0.0f) {
			if (currentAmount.subtract(blockedAmount).floatValue()<=0.0f) deltaAmountBlocked=new Number(0);
			else deltaAmountBlocked=currentAmount.subtract(blockedAmount);
		}
		// A zero change writes nothing. Because a missing row has zero free stock, the insert
		// branch is reached only when negative sales are allowed or the change is negative.
		if (deltaAmountBlocked.floatValue()!=0.0f) {
			if (insert) {
				// A new row starts at amount 0 and stock price 0, with blocked equal to the
				// change. The given unit prices are copied into the base price and all five tiers,
				// with and without VAT.
				sql="insert into warehouse.commodity_amount (amount,amount_blocked,"+
				"selling_price_without_vat,selling_price_without_vat_1,selling_price_without_vat_2,"+
				"selling_price_without_vat_3,selling_price_without_vat_4,selling_price_without_vat_5,"+
				"selling_price_with_vat,selling_price_with_vat_1,selling_price_with_vat_2,"+
				"selling_price_with_vat_3,selling_price_with_vat_4,selling_price_with_vat_5,"+
				"stock_price,commodity_batch,commodity_code,warehouse_code) VALUES (0,"+
				blockedAmount.add(deltaAmountBlocked)+","+
				unitPriceWithoutVat+","+unitPriceWithoutVat+","+unitPriceWithoutVat+","+unitPriceWithoutVat+","+unitPriceWithoutVat+","+unitPriceWithoutVat+","+
				unitPriceWithVat+","+unitPriceWithVat+","+unitPriceWithVat+","+unitPriceWithVat+","+unitPriceWithVat+","+unitPriceWithVat+","+
				0+","+
				"'"+escaped(commodityBatch)+"',"+
				"'"+escaped(commodityCode)+"',"+
				"'"+escaped(warehouse.getWarehouseCode())+"')";
				stmt.execute(sql);
			} else {
				// Writes the computed total rather than adding in SQL; the FOR UPDATE lock taken
				// above keeps other transactions from changing amount_blocked in between.
				sql="update  warehouse.commodity_amount set  amount_blocked="+blockedAmount.add(deltaAmountBlocked)+" where "+
				    " commodity_code='"+escaped(commodityCode)+"' AND "+
				    " warehouse_code='"+escaped(warehouse.getWarehouseCode())+"' AND "+
					" commodity_batch='"+escaped(commodityBatch)+"' ";
				stmt.execute(sql);
			}
		}
		rs.close();
		// Returns the clamped change, so callers can see how much was really reserved.
		return deltaAmountBlocked;
	}

	/**
	 * Records the sale in its own transaction; the result is always true when no exception is
	 * thrown.
	 */
	public static boolean sellAmount(
		    sk.tallemex.pos.data.dao.Commodity actualSale, Warehouse warehouse, String commodityBatch, Number amount)
		throws SQLException {
			Statement stmt;
			
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			try {
				ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
				sellAmount(stmt,actualSale.getCommodityCode(),warehouse,commodityBatch,amount);
				ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
				stmt.close();
			} catch (SQLException e) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
				throw e;
			}
			return true;
		}	

	/**
	 * Takes the sold quantity out of both amount and amount_blocked. No row is locked or checked
	 * first: if no row matches the key, the update changes nothing and the method still returns
	 * true.
	 */
	public static boolean sellAmount(Statement stmt,
	    String commodityCode, Warehouse warehouse, String commodityBatch,
		Number amount)
	throws SQLException {
		String sql="UPDATE warehouse.commodity_amount SET ";
		// A negative quantity is written as an addition of its negated value, so the text never
		// holds two minus signs in a row, which SQL reads as the start of a comment. With -2 both
		// columns grow by 2; with 2 both shrink by 2.
		if (amount.compareTo(Number.ZERO)<0) {
			sql+=" amount_blocked=amount_blocked+"+amount.negate()+", "+
			     " amount=amount+"+amount.negate();
		} else {
			sql+=" amount_blocked=amount_blocked-"+amount+", "+
			     " amount=amount-"+amount;
		}
		sql+=" WHERE "+
		    " commodity_batch='"+escaped(commodityBatch)+"' AND "+
		    " commodity_code='"+escaped(commodityCode)+"' AND "+
			" warehouse_code='"+escaped(warehouse.getWarehouseCode())+"' ";
		stmt.execute(sql);
		return true;
	}
	
	
	/**
	 * Deletes all stock rows of one commodity in every warehouse and batch, in its own
	 * transaction, rolling back and rethrowing on failure.
	 */
	public static void deleteAll(sk.tallemex.pos.data.dao.Commodity commodity) throws SQLException {
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			deleteAll(stmt,commodity);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}
	}
	
	public static void deleteAll(Statement stmt,sk.tallemex.pos.data.dao.Commodity commodity)
	throws SQLException {
		deleteAll(stmt,commodity.getCommodityCode());
	}
	
	public static void deleteAll(Statement stmt,String commodityCode)
	throws SQLException {
		String sql;
		
		// A null code returns at once without running any SQL.
		if (commodityCode==null) return;
		sql="DELETE FROM warehouse.commodity_amount WHERE commodity_code='"+escaped(commodityCode)+"'";
		stmt.execute(sql);
	}

	/**
	 * Takes an exclusive lock on the whole table through lockTable. A table lock lasts until the
	 * surrounding transaction ends, so this belongs inside a transaction started on the same
	 * statement.
	 */
	public static void lock(Statement stmt)
	throws SQLException {
		String sql;
		
		sql="LOCK TABLE warehouse.commodity_amount IN EXCLUSIVE MODE";
		ERPSingleton.getJdbcDatabase().lockTable(stmt, sql);
	}

	/**
	 * Imports one stock row for the given POS. It first checks that the commodity and the
	 * warehouse exist with that pos_id, and otherwise throws a plain Exception whose message names
	 * the missing code. It then upserts under a FOR UPDATE lock, as save does.
	 */
	public static void saveAmount(Statement stmt, Long posId,
			String commodityCode, String warehouseCode, String commodityBatch,
			Number amount, Number amountBlocked,
			Number sellingPriceWithoutVat, Number sellingPriceWithVat,
			Number stockPrice) throws Exception {
		String sql;
		ResultSet rs;
		
		sql="SELECT commodity_code FROM user_codes.commodity WHERE commodity_code='"+escaped(commodityCode)+"' AND pos_id="+posId;
		rs=new ResultSet(stmt.executeQuery(sql));
		// The result set is closed before throwing as well as on success, so the statement is left
		// free for the next query or for the caller to close.
		if (!rs.next()) {
			rs.close();
			throw new Exception("Tovar '"+commodityCode+"' neexistuje!");
		}
		rs.close();
		sql="SELECT warehouse_code FROM user_codes.warehouse WHERE warehouse_code='"+escaped(warehouseCode)+"' AND pos_id="+posId;
		rs=new ResultSet(stmt.executeQuery(sql));
		if (!rs.next()) {
			rs.close();
			throw new Exception("Sklad '"+warehouseCode+"' neexistuje!");
		}
		rs.close();
		sql="SELECT * FROM warehouse.commodity_amount WHERE warehouse_code='"+escaped(warehouseCode)+"' AND "+
			"commodity_code='"+escaped(commodityCode)+"' AND "+
			"commodity_batch='"+escaped(commodityBatch)+"' for update";
		rs=new ResultSet(stmt.executeQuery(sql));
		if (rs.next()) {
			// Both branches set all five tiered prices to null and keep only the base prices, so
			// importing a row drops any tier prices it had.
			sql="update warehouse.commodity_amount set amount="+amount+","+
			    "amount_blocked="+amountBlocked+","+
			    "selling_price_without_vat="+sellingPriceWithoutVat+","+
			    "selling_price_without_vat_1="+"null,"+
			    "selling_price_without_vat_2="+"null,"+
			    "selling_price_without_vat_3="+"null,"+
			    "selling_price_without_vat_4="+"null,"+
			    "selling_price_without_vat_5="+"null,"+
			    "selling_price_with_vat="+sellingPriceWithVat+","+
			    "selling_price_with_vat_1="+"null,"+
			    "selling_price_with_vat_2="+"null,"+
			    "selling_price_with_vat_3="+"null,"+
			    "selling_price_with_vat_4="+"null,"+
			    "selling_price_with_vat_5="+"null,"+
			    "stock_price="+stockPrice+","+
			    "commodity_batch='"+escaped(commodityBatch)+"',"+
			    "commodity_code="+"'"+escaped(commodityCode)+"',"+
			    "warehouse_code="+"'"+escaped(warehouseCode)+"'"+
			    " where commodity_code='"+escaped(commodityCode)+"' AND "+
			    " warehouse_code='"+escaped(warehouseCode)+"' AND "+
				" commodity_batch='"+escaped(commodityBatch)+"'";
			stmt.execute(sql);
		} else {
			sql="insert into warehouse.commodity_amount (amount,amount_blocked,"+
				"selling_price_without_vat,selling_price_without_vat_1,selling_price_without_vat_2,"+
				"selling_price_without_vat_3,selling_price_without_vat_4,selling_price_without_vat_5,"+
				"selling_price_with_vat,selling_price_with_vat_1,selling_price_with_vat_2,"+
				"selling_price_with_vat_3,selling_price_with_vat_4,selling_price_with_vat_5,"+
				"stock_price,commodity_batch,commodity_code,warehouse_code) VALUES ("+
				amount+","+
				amountBlocked+","+
				sellingPriceWithoutVat+","+
				"null,"+"null,"+"null,"+"null,"+"null,"+
			    sellingPriceWithVat+","+
			    "null,"+"null,"+"null,"+"null,"+"null,"+
				stockPrice+","+
				"'"+escaped(commodityBatch)+"',"+
				"'"+escaped(commodityCode)+"',"+
				"'"+escaped(warehouseCode)+"')";
			stmt.execute(sql);
		}
		rs.close();
	}

	/**
	 * Returns free stock, amount minus blocked, in a short transaction. A failed query is rolled
	 * back and reported as zero, the same value a missing row gives, so callers cannot tell the
	 * two apart.
	 */
	public static Number getActualAmount(String commodityCode,String warehouseCode,String commodityBatch) {
		Statement stmt=null;
		Number amount;
		
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			amount=getActualAmount(stmt,commodityCode,warehouseCode,commodityBatch);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return amount;
		} catch (SQLException e) {
			if (stmt!=null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			return Number.ZERO;
		}
	}
	
	public static Number getActualAmount(Statement stmt,String commodityCode,String warehouseCode,String commodityBatch)
	throws SQLException {
		String sql;
		ResultSet rs;
		Number actualAmount;
		
		sql="SELECT amount,amount_blocked FROM warehouse.commodity_amount WHERE commodity_code='"+escaped(commodityCode)+"' AND "+
		    "warehouse_code='"+escaped(warehouseCode)+"' AND "+
			"commodity_batch='"+escaped(commodityBatch)+"'";
		rs=new ResultSet(stmt.executeQuery(sql));
		if (rs.next()) {
			// Computed in double from both columns: amount 12.5 and blocked 2 give 10.5.
			actualAmount=new Number(rs.getDouble("amount").doubleValue()-rs.getDouble("amount_blocked").doubleValue());
			rs.close();
			return actualAmount;
		} else {
			rs.close();
			return Number.ZERO;
		}
	}

	/**
	 * Fills the two passed Number objects in place and returns whether the row exists, so both
	 * must be non-null. When no row is found they are left unchanged; a failed query is rolled
	 * back and reported as false.
	 */
	public static boolean getActualAmountAndUnitPrice(String commodityCode,String warehouseCode,String commodityBatch, Number amount,Number unitPrice) {
		Statement stmt=null;
		
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			boolean found=getActualAmount(stmt,commodityCode,warehouseCode,commodityBatch, amount, unitPrice);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return found;
		} catch (SQLException e) {
			if (stmt!=null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
			return false;
		}
	}
	
	public static boolean getActualAmount(Statement stmt,String commodityCode,String warehouseCode,String commodityBatch,
			Number amount, Number unitPrice)
	throws SQLException {
		String sql;
		ResultSet rs;
		
		sql="SELECT amount,amount_blocked,selling_price_with_vat FROM warehouse.commodity_amount WHERE commodity_code='"+escaped(commodityCode)+"' AND "+
		    "warehouse_code='"+escaped(warehouseCode)+"' AND "+
			"commodity_batch='"+escaped(commodityBatch)+"'";
		rs=new ResultSet(stmt.executeQuery(sql));
		if (rs.next()) {
			amount.setValue(rs.getDouble("amount").doubleValue()-rs.getDouble("amount_blocked").doubleValue());
			// unitPrice receives the base selling price with VAT, not any of the tiers.
			unitPrice.setValue(rs.getDouble("selling_price_with_vat").doubleValue());
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}
	}

	/**
	 * Resets the POS's reservations in its own transaction. Any SQLException is swallowed after a
	 * rollback, so callers get no sign of failure.
	 */
	public static void unblockAllCommodities(Long posId) {
		Statement stmt=null;
		try {
			stmt=ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			CommodityAmount.unblockAllCommodities(stmt, posId);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			if (stmt!=null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
				}
			}
		}
	}
	
	public static void unblockAllCommodities(Statement stmt,Long posId)
	throws SQLException {
		String sql;
		// Sets amount_blocked to zero for every warehouse and batch of each commodity whose pos_id
		// matches; amount itself is unchanged.
		sql="UPDATE warehouse.commodity_amount SET amount_blocked=0 WHERE commodity_code in (SELECT commodity_code FROM user_codes.commodity WHERE pos_id="+posId+") ";
		stmt.execute(sql);
	}

	/**
	 * Returns SQL text for a stock listing rather than running it. Its columns are warehouse code
	 * and name, commodity code and name, free stock, unit, the VAT price rounded to two decimals
	 * through a numeric cast, and the batch.
	 */
	public static String getQueryListOfAmount(Long posId,String goodCode, String goodName, boolean onlyActionPack, boolean onlyNoZeroAmount, boolean orderByCode) {
		String sql,warehouseCondition;
		List<Warehouse> warehouses;
		
		// Although the joins are LEFT JOINs, the pos_id tests in WHERE drop rows whose commodity
		// or warehouse has no match, since a null pos_id fails the comparison. The code and name
		// filters are prefix matches using like with a trailing %.
		sql="SELECT warehouse.warehouse_code,warehouse.warehouse_name,commodity.commodity_code,commodity.commodity_name,"+
			"amount.amount-amount.amount_blocked,commodity.unit,round(amount.selling_price_with_vat::Numeric,2),commodity_batch "+
		    "FROM warehouse.commodity_amount amount "+
		    "LEFT JOIN user_codes.commodity commodity ON commodity.commodity_code=amount.commodity_code "+
		    "LEFT JOIN user_codes.warehouse warehouse ON warehouse.warehouse_code=amount.warehouse_code "+
		    "WHERE commodity.pos_id="+posId+" AND warehouse.pos_id="+posId+" AND "+
		     "commodity.commodity_code like '"+escaped(goodCode)+"%' AND "+ 
		     "commodity.commodity_name like '"+escaped(goodName)+"%' ";
		if (onlyActionPack) {
			// Keeps only warehouses flagged as action-pack stores, using the database helper's
			// true literal.
			sql+="AND warehouse.action_pack_store="+ERPSingleton.getJdbcDatabase().getBooleanValue(true)+" ";
		}
		if (onlyNoZeroAmount) {
			// Hides rows whose free stock is exactly zero; negative free stock is still listed.
			sql+="AND amount.amount-amount.amount_blocked<>0 ";
		}
		warehouseCondition="";
		// The warehouse filter comes from the application's store list, not from a parameter. Null
		// codes are skipped, and an empty or all-null list adds no filter.
		warehouses=ERPSingleton.getStores();
		for (int i=0;i<warehouses.size();i++) {
			if (warehouses.get(i).getWarehouseCode()==null) continue;
			if (!warehouseCondition.equals("")) warehouseCondition+=" OR ";
			warehouseCondition+="amount.warehouse_code='"+escaped(warehouses.get(i).getWarehouseCode())+"'";
		}
		if (!warehouseCondition.equals("")) sql+=" AND ( "+warehouseCondition+" )";
		// Warehouse code is the second sort key in both orders, so the rows of one commodity stay
		// together.
		if (orderByCode) sql+=" order by commodity.commodity_code, warehouse.warehouse_code";
		else sql+=" order by commodity.commodity_name, warehouse.warehouse_code";
		return sql;
	}

	/**
	 * Returns a base SELECT whose aliases match the column names open reads, with commodity and
	 * warehouse LEFT JOINed to each amount row. It has no WHERE clause.
	 */
	public static String Query(Long posId) {
		return "SELECT amount.amount as amount, amount.amount_blocked as amount_blocked, "+
		"amount.selling_price_without_vat as selling_price_without_vat, amount.selling_price_without_vat_1 as selling_price_without_vat_1, "+
		"amount.selling_price_without_vat_2 as selling_price_without_vat_2, "+
		"amount.selling_price_without_vat_3 as selling_price_without_vat_3, amount.selling_price_without_vat_4 as selling_price_without_vat_4, "+
		"amount.selling_price_without_vat_5 as selling_price_without_vat_5, "+
		"amount.selling_price_with_vat as selling_price_with_vat, amount.selling_price_with_vat_1 as selling_price_with_vat_1, "+
		"amount.selling_price_with_vat_2 as selling_price_with_vat_2, "+
		"amount.selling_price_with_vat_3 as selling_price_with_vat_3, amount.selling_price_with_vat_4 as selling_price_with_vat_4, "+
		"amount.selling_price_with_vat_5 as selling_price_with_vat_5, "+
		"amount.stock_price as stock_price, amount.commodity_batch as commodity_batch, "+
		"warehouse.warehouse_code as warehouse_code, commodity.commodity_code as commodity_code "+
		"FROM warehouse.commodity_amount as amount "+
		"LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=amount.commodity_code) "+
		"LEFT JOIN user_codes.warehouse warehouse ON (warehouse.warehouse_code=amount.warehouse_code) ";
	}
	
}
