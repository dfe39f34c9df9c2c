/*
 * Reads, writes and deletes rows of user_codes.warehouse by building SQL text, with string values
 * passed through escaped from DbController. The overloads without a Statement open one on the
 * ERPSingleton connection. The save and delete ones also wrap the work in transactionBegin and
 * transactionCommit, rolling back and rethrowing on SQLException, while the open ones log and
 * return null. warehouseCodeOld carries the key a row was loaded or last saved under, so save can
 * still find the row after its code is edited. getWarehouses joins to public_data.pos_setup to
 * turn a POS number into warehouse codes, then loads each one through open.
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
 * Static helpers that map sk.tallemex.pos.data.dao.Warehouse to rows of user_codes.warehouse. Most
 * operations come in pairs: one opens its own Statement, and one runs on a Statement the caller
 * supplies so it can share the caller's transaction.
 */
public class Warehouse extends DbController {

	static Logger logger = Logger.getLogger(Warehouse.class.toString());

	/**
	 * Opens and closes its own Statement. Any SQLException, including one thrown while closing, is
	 * logged at info level and turned into null, so null here signals a failure or a null code
	 * rather than an unknown code.
	 */
	public static sk.tallemex.pos.data.dao.Warehouse open(String warehouseCode)
	{
		try {

			Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			try {
				return open(stmt,warehouseCode);
			} finally {
				stmt.close();
			}

		} catch (SQLException e) {
			logger.info(e.getMessage());
			return null;

		}

	}

	/**
	 * Returns null only for a null code. An unknown code gives the fresh object from create() with
	 * no fields set, which callers tell apart with isNew(), as getWarehouses does. Only the first
	 * matching row is read.
	 */
	public static sk.tallemex.pos.data.dao.Warehouse open(Statement stmt,String warehouseCode) throws SQLException
	{
		if(warehouseCode==null)
			return null;
		sk.tallemex.pos.data.dao.Warehouse  warehouse = sk.tallemex.pos.data.dao.Warehouse.create();

		String sql = "";

		sql = "select * from user_codes.warehouse where warehouse_code='"+escaped(warehouseCode)+"'";

		ResultSet rs = stmt.executeQuery(sql);

		if (rs.next()) {

			warehouse.setWarehouseCode(rs.getString("warehouse_code"));

			// Remembers the loaded code as the key for a later update. For example, loading "W1"
			// and renaming it to "W2" makes save update the row where warehouse_code='W1'.
			warehouse.setWarehouseCodeOld(warehouse.getWarehouseCode());

			warehouse.setWarehouseName(rs.getString("warehouse_name"));

			// getInt, getBoolean and getLong return 0 or false for SQL null, so missing account,
			// flags or pos_id read as 0 or false, never as null.
			warehouse.setAccount(rs.getInt("account"));

			warehouse.setServices(rs.getBoolean("services"));

			warehouse.setActionPackWarehouse(rs.getBoolean("action_pack_store"));
			
			warehouse.setPosId(rs.getLong("pos_id"));
			
			warehouse.setOnlyBooking(rs.getBoolean("only_booking"));
			
		}

		rs.close();

		return warehouse;

	}

	/**
	 * The lookup uses only warehouseCode; posNumber is passed down but takes no part in the query.
	 */
	public static sk.tallemex.pos.data.dao.Warehouse open(Integer posNumber, String warehouseCode)
	{
		sk.tallemex.pos.data.dao.Warehouse warehouse = null;
		try {

			Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			try {
				warehouse = open(stmt,posNumber,warehouseCode);
			} finally {
				stmt.close();
			}

			return warehouse;

		} catch (SQLException e) {
			logger.info(e.getMessage());

			return null;
		}


	}

	public static sk.tallemex.pos.data.dao.Warehouse open(Statement stmt,Integer posNumber,String warehouseCode) throws SQLException
	{

		sk.tallemex.pos.data.dao.Warehouse warehouse = null;

		warehouse = open(stmt,warehouseCode);

		return warehouse;
	}

	public static void close(sk.tallemex.pos.data.dao.Warehouse warehouse)
	{

	}


	/**
	 * Runs save(Statement, warehouse) in its own transaction. On SQLException, including one from
	 * commit, it logs at SEVERE, rolls back, closes the Statement and rethrows the original
	 * exception.
	 */
	public static sk.tallemex.pos.data.dao.Warehouse save(sk.tallemex.pos.data.dao.Warehouse warehouse) throws SQLException
	{

		Statement stmt = null;

		try {

			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			warehouse = Warehouse.save(stmt,warehouse);

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();

			return warehouse;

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
	 * isNew() picks insert or update. Null strings and numbers are written as SQL null, and the
	 * flags go through getBooleanValue so the literal fits the database in use. Nothing is
	 * committed here, so the caller's transaction decides.
	 */
	public static sk.tallemex.pos.data.dao.Warehouse save(Statement stmt,sk.tallemex.pos.data.dao.Warehouse warehouse) throws SQLException
	{

		String sql = "";

		if (warehouse.isNew()) {

			sql = "insert into user_codes.warehouse (pos_id, warehouse_code, warehouse_name, account, action_pack_store, only_booking, services) VALUES (" +
					(warehouse.getPosId()==null?"null,":warehouse.getPosId()+",") +
					(warehouse.getWarehouseCode()==null?"null,":"'"+escaped(warehouse.getWarehouseCode()) + "'," )  +
					(warehouse.getWarehouseName()==null?"null,":"'"+escaped(warehouse.getWarehouseName()) + "'," )  +
					(warehouse.getAccount()==null?"null,":warehouse.getAccount()+",") +
					( warehouse.isActionPackWarehouse()?ERPSingleton.getJdbcDatabase().getBooleanValue(true)+",":ERPSingleton.getJdbcDatabase().getBooleanValue(false)+",") +
					( warehouse.isOnlyBooking()?ERPSingleton.getJdbcDatabase().getBooleanValue(true)+",":ERPSingleton.getJdbcDatabase().getBooleanValue(false)+",") +
					( warehouse.isServices()?ERPSingleton.getJdbcDatabase().getBooleanValue(true)+")":ERPSingleton.getJdbcDatabase().getBooleanValue(false)+")") ;

			stmt.execute(sql);

		} else {

			// The code column itself is rewritten while the where clause matches the old key,
			// which is how a renamed warehouse keeps its row.
			sql = "update user_codes.warehouse set "
					+ "warehouse_code=" +(warehouse.getWarehouseCode()==null?"null,":"'"+escaped(warehouse.getWarehouseCode()) + "'," )
					+ "warehouse_name=" +(warehouse.getWarehouseName()==null?"null,":"'"+escaped(warehouse.getWarehouseName()) + "'," )
					+ "pos_id=" + (warehouse.getPosId()==null?"null,":warehouse.getPosId()+",")
					+ "account=" + (warehouse.getAccount()==null?"null,":warehouse.getAccount()+",")
					+ "action_pack_store=" + (warehouse.isActionPackWarehouse() ?
							ERPSingleton.getJdbcDatabase().getBooleanValue(true) + "," :
								ERPSingleton.getJdbcDatabase().getBooleanValue(false) + ",")
					+ "only_booking=" + (warehouse.isOnlyBooking() ?
							ERPSingleton.getJdbcDatabase().getBooleanValue(true) + "," :
								ERPSingleton.getJdbcDatabase().getBooleanValue(false) + ",")
					+ "services=" + (warehouse.isServices() ?
							ERPSingleton.getJdbcDatabase().getBooleanValue(true) + " " :
								ERPSingleton.getJdbcDatabase().getBooleanValue(false) + " ")
					+ " where warehouse_code=" + (warehouse.getWarehouseCodeOld()==null?"null":
							"'"+escaped(warehouse.getWarehouseCodeOld())+"'");

			stmt.execute(sql);
		}

		// After either branch the current code becomes the key, so a second save updates the row
		// just written instead of looking for the previous code.
		warehouse.setWarehouseCodeOld(warehouse.getWarehouseCode());

		return warehouse;

	}

	/**
	 * Same transaction pattern as save: begin, delegate, commit, and on SQLException roll back,
	 * close and rethrow.
	 */
	public static void delete(sk.tallemex.pos.data.dao.Warehouse warehouse) throws SQLException
	{

		Statement stmt  = null;

		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			delete(stmt,warehouse);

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
	 * Matches the current code, not warehouseCodeOld, so an object whose code was edited but not
	 * saved targets the row under the new code.
	 */
	public static void delete(Statement stmt,sk.tallemex.pos.data.dao.Warehouse warehouse) throws SQLException
	{

		String sql;

		sql = "DELETE from user_codes.warehouse WHERE warehouse_code='"+escaped(warehouse.getWarehouseCode())+"'";

		stmt.execute(sql);

	}

	/**
	 * Executes the delete and commits on one Statement. Unlike save and delete, it neither calls
	 * transactionBegin nor rolls back, and an SQLException propagates once the Statement is
	 * closed.
	 */
	public static void deleteAll(Long posId) throws SQLException
	{

		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			String query = "delete from user_codes.warehouse where pos_id="+posId+" ";
			stmt.execute(query);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Links warehouses to the POS through setup.id = warehouse.pos_id for the pos_setup row with
	 * this pos_number. Each code is then loaded by open(String) on a separate Statement, one query
	 * per row.
	 */
	public static List<sk.tallemex.pos.data.dao.Warehouse> getWarehouses(Integer posNumber) throws SQLException
	{
		List<sk.tallemex.pos.data.dao.Warehouse> warehouses = new ArrayList<sk.tallemex.pos.data.dao.Warehouse>();
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		String query = "select warehouse.warehouse_code As warehouse_code from user_codes.warehouse warehouse, "+
						"public_data.pos_setup setup where " +
						"setup.pos_number="+posNumber+" and setup.id=warehouse.pos_id";
		
		try {
			ResultSet rs = stmt.executeQuery(query);
			while(rs.next())
			{
				sk.tallemex.pos.data.dao.Warehouse warehouse = open(rs.getString("warehouse_code"));
				// open returns null when it logged an SQLException or when the warehouse_code
				// column was null; either case aborts the whole list.
				if(warehouse==null)
					throw new SQLException("Warehouse could not be opened");
				if(!warehouse.isNew()) //add new warehouse only when exists.
					warehouses.add(warehouse);
			}

			rs.close();
		} finally {
			stmt.close();
		}
		return warehouses;
	}
	
	/**
	 * Only builds the SQL text; callers execute it themselves.
	 */
	public static String Query(Long posId)
	{
		return "SELECT * FROM user_codes.warehouse WHERE pos_id="+posId;
	}
	
}
