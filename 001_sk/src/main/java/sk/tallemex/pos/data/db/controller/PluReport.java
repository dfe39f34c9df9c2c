/*
 * Reads the PLU sales rows stored for one POS and report code, either from
 * synchronization.plu_report grouped into per-category holders or from
 * synchronization.plu_report_by_customer grouped into per-customer holders, and for a Z report
 * deletes the rows it has just read. Each operation comes as a pair. One version creates its own
 * statement and transaction, commits, and on SQLException logs, rolls back, closes and rethrows.
 * The other takes a Statement and works inside the caller's transaction. The read methods lock
 * their table before selecting. Separate clear methods delete rows without reading them.
 */
package sk.tallemex.pos.data.db.controller;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.holder.PluReportByCustomer;
import sk.tallemex.pos.data.db.holder.PluReportCategory;
import sk.tallemex.sql.ResultSet;

public class PluReport {
	static Logger logger = Logger.getLogger(PluReport.class.toString());

	public static final String SEQUENCE_ID="synchronization.plu_report_id";


	/**
	 * Runs the Statement version in a transaction of its own, so for a Z report the read and the
	 * delete commit together, and a failure rolls both back. reportType must not be null, because
	 * the worker calls equals on it.
	 */
	public static Map<String,PluReportCategory> getPluReport(Long posId, String reportType, int reportCode) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			Map<String,PluReportCategory> rValue = getPluReport(stmt,posId, reportType, reportCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return rValue;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}
	}
    /************************************************************************************************************
     * Static methods. 																					  		*
     ***********************************************************************************************************/	
	public static Map<String,PluReportCategory> getPluReport(Statement stmt ,Long posId, String reportType, int reportCode) throws java.sql.SQLException
	{
		Map<String,PluReportCategory> rValue=new HashMap<String, PluReportCategory>();

		// The exclusive lock lasts until the surrounding transaction ends. Without it, a row
		// written between the SELECT and the Z-report DELETE would match the DELETE and be removed
		// without ever being reported.
		String sql="LOCK TABLE synchronization.plu_report IN EXCLUSIVE MODE";
		ERPSingleton.getJdbcDatabase().lockTable(stmt, sql);
		
		// LEFT JOINs keep every plu_report row even when its commodity, warehouse or category is
		// missing; the joined columns then come back null and the loop below substitutes defaults.
		// posId and reportCode are appended as text, so a null posId gives pos_id=null, which
		// matches no row.
		sql=new StringBuilder()
		.append("SELECT plureport.amount AS amount, plureport.item_discount AS item_discount, plureport.subtotal_discount AS subtotal_discount, plureport.price AS price, plureport.shipper_amount AS shipper_amount, plureport.shipper_item_discount AS shipper_item_discount, plureport.shipper_subtotal_discount AS shipper_subtotal_discount, plureport.shipper_price AS shipper_price, commodity.commodity_code AS commodity_code, commodity.commodity_name AS commodity_name,commodity.unit as unit,commodity.unit as commodity_unit, commodity.vat as commodity_vat, warehouse.warehouse_code AS warehouse_code, warehouse.warehouse_name AS warehouse_name, category.id AS category_id, category.code AS category_code, category.name AS category_name, category.vat as category_vat")
		.append(" FROM synchronization.plu_report plureport")
		.append(" LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=plureport.commodity_code)")
		.append(" LEFT JOIN user_codes.warehouse warehouse ON (warehouse.warehouse_code=plureport.warehouse_code)")
		.append(" LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id)")
		.append(" where plureport.pos_id=").append(posId).append(" AND plureport.report_code=").append(reportCode).append(" ")
		.toString();
		
		// The sk.tallemex.sql.ResultSet wrapper's getLong returns an object that can be null,
		// which the null checks below rely on.
		ResultSet rs=new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
		{
			// Grouping is by category name, not by id. Two categories with the same name merge
			// into one entry that keeps the id and code of the first row seen. Rows without a
			// category all share the null key, which HashMap accepts.
			String categoryName=rs.getString("category_name");
			// -9999 marks a row whose category_id came back null, because the commodity has no
			// category or no commodity matched.
			long categoryId=-9999;
			if (rs.getLong("category_id")!=null) categoryId=rs.getLong("category_id");
			if (!rValue.containsKey(categoryName))
				rValue.put(categoryName, new PluReportCategory(categoryId,rs.getString("category_code"),categoryName));
			
			sk.tallemex.math.Number vat;
			// The configuration decides whether the rate comes from the category or from the
			// commodity, and it is read again for every row.
			if (ERPSingleton.getConfig().getCommodityBehaviour().isUseVatFromCategory())
				vat=new sk.tallemex.math.Number(rs.getLong("category_vat"));
			else
				vat=new sk.tallemex.math.Number(rs.getLong("commodity_vat"));

			String commodityCode= rs.getString("commodity_code");
			// commodity_code is selected from the joined commodity table, so a plu_report row
			// whose code has no commodity record gets the ??? placeholder.
			if (commodityCode==null) commodityCode="???";
			// The category entry exists because it was put above if missing. The four register
			// figures are passed as amount, price, item discount and subtotal discount, followed
			// by their shipper counterparts in the same order.
			rValue.get(categoryName).addCommodity(
					commodityCode, 
					rs.getString("commodity_name"), 
					rs.getString("unit"),
					vat, 
					rs.getNumberFromDouble("amount"),
					rs.getNumberFromDouble("price"),
					rs.getNumberFromDouble("item_discount"),
					rs.getNumberFromDouble("subtotal_discount"),
					rs.getNumberFromDouble("shipper_amount"),
					rs.getNumberFromDouble("shipper_price"),
					rs.getNumberFromDouble("shipper_item_discount"),
					rs.getNumberFromDouble("shipper_subtotal_discount")
				);
		}
		rs.close();
		
		//vymazem
		if (reportType.equals("Z"))
		{
			// Only reportType "Z" deletes, and it uses the same filter as the SELECT. Any other
			// value leaves the rows for a later read.
			sql=new StringBuilder("DELETE from synchronization.plu_report")
			.append(" where pos_id=").append(posId).append(" AND report_code=").append(reportCode)
			.toString();
			
			stmt.execute(sql);
		}
		// An empty map is returned when no rows match.
		return rValue;
	}
	
	/* ZRUSI DATA V TABULKE SYNCHRONIZATION.PLU_REPORT - off transaction */
	public static void clearPluReport(Long posId, int reportCode) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			// Same transaction pattern as getPluReport: begin, delete, commit, and on SQLException
			// roll back, close and rethrow.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			clearPluReport(stmt,posId, reportCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}
	}
	
	/* ZRUSI DATA V TABULKE SYNCHRONIZATION.PLU_REPORT - in transaction*/
	public static void clearPluReport(Statement stmt,Long posId, int reportCode) throws java.sql.SQLException
	{
		// Deletes without reading or locking. Rows for other POS ids or report codes are
		// untouched, and with no match nothing is deleted.
		String sql=new StringBuilder("DELETE from synchronization.plu_report")
		.append(" where pos_id=").append(posId).append(" AND report_code=").append(reportCode)
		.toString();
		
		stmt.execute(sql);
	}
	
	/**
	 * Customer counterpart of getPluReport. reportType is a char here, so a Z report is requested
	 * with 'Z'.
	 */
	public static Map<String,PluReportByCustomer> getPluByCustomerReport(Long posId, char reportType, int reportCode) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			Map<String,PluReportByCustomer> rValue = getPluByCustomerReport(stmt,posId, reportType, reportCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
			return rValue;
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}
	}
	
	public static Map<String,PluReportByCustomer> getPluByCustomerReport(Statement stmt ,Long posId, char reportType, int reportCode) throws java.sql.SQLException
	{
		Map<String,PluReportByCustomer> rValue=new HashMap<String, PluReportByCustomer>();

		// Locks the per-customer table for the rest of the transaction, for the same reason as the
		// lock in getPluReport.
		String sql="LOCK TABLE synchronization.plu_report_by_customer IN EXCLUSIVE MODE";
		ERPSingleton.getJdbcDatabase().lockTable(stmt, sql);

		// sqlA names the columns and sqlB holds the joins and the pos_id/report_code filter.
		// Customer details come from user_codes.bussiness_partner through customer_id.
		String sqlA="SELECT plureport.amount AS amount, plureport.item_discount AS item_discount, plureport.subtotal_discount AS subtotal_discount, plureport.price AS price, commodity.commodity_code AS commodity_code, commodity.commodity_name AS commodity_name,commodity.unit as unit, commodity.vat as commodity_vat, warehouse.warehouse_code AS warehouse_code, warehouse.warehouse_name AS warehouse_name, customer.id AS customer_id, customer.ico_partner AS customer_ico, customer.name AS customer_name, customer.icdph AS customer_icdph, customer.address_1 AS customer_address1, customer.address_2 AS customer_address2, customer.city AS customer_city, customer.postal_code AS customer_postal_code, customer.telephone AS customer_tel, customer.fax AS customer_fax, customer.code as customer_code, customer.dic as customer_dic, category.id AS category_id, category.code AS category_code, category.name AS category_name, category.vat as category_vat";
		String sqlB=" FROM synchronization.plu_report_by_customer plureport";
		sqlB+=" LEFT JOIN user_codes.commodity commodity ON (commodity.commodity_code=plureport.commodity_code)";
		sqlB+=" LEFT JOIN user_codes.warehouse warehouse ON (warehouse.warehouse_code=plureport.warehouse_code)";
		sqlB+=" LEFT JOIN user_codes.bussiness_partner customer ON (customer.id=plureport.customer_id)";
		 sqlB+=" LEFT JOIN user_codes.commodity_category category ON (category.id=commodity.category_id)";
		sqlB+=" where plureport.pos_id="+posId+" AND plureport.report_code="+reportCode+" ";
		sql = sqlA+sqlB;
		
		ResultSet rs=new ResultSet(stmt.executeQuery(sql));
		while(rs.next())
		{
			// Grouping is by customer name, and each customer's details come from the first row
			// seen for that name. Rows without a matching partner share the null key.
			String customerName=rs.getString("customer_name");
			if (!rValue.containsKey(customerName))
			{
				rValue.put(customerName, new PluReportByCustomer(
						rs.getLong("customer_id"),
						rs.getString("customer_ico"),
						customerName,
						rs.getString("customer_icdph"),
						rs.getString("customer_address1"),
						rs.getString("customer_address2"),
						rs.getString("customer_postal_code"),
						rs.getString("customer_city"),
						rs.getString("customer_tel"),
						rs.getString("customer_fax"),
						rs.getString("customer_dic"),
						rs.getString("customer_code")
					)); 
			}
			sk.tallemex.math.Number vat;
			if (ERPSingleton.getConfig().getCommodityBehaviour().isUseVatFromCategory())
				vat=new sk.tallemex.math.Number(rs.getLong("category_vat"));
			else
				vat=new sk.tallemex.math.Number(rs.getLong("commodity_vat"));
			
			// Unlike the category report, the category id goes to addCommodity with each row, and
			// it is -9999 when category_id is null.
			long categoryId=-9999;
			if (rs.getLong("category_id")!=null) categoryId=rs.getLong("category_id");
			
			String commodityCode= rs.getString("commodity_code");
			if (commodityCode==null) commodityCode="???";
			// The four shipper figures are always zero here because this query selects no shipper
			// columns.
			rValue.get(customerName).addCommodity(
					commodityCode,
					rs.getString("commodity_name"), 
					rs.getString("unit"),
					vat, 
					rs.getNumberFromDouble("amount"),
					rs.getNumberFromDouble("price"),
					rs.getNumberFromDouble("item_discount"),
					rs.getNumberFromDouble("subtotal_discount"),
					sk.tallemex.math.Number.ZERO,
					sk.tallemex.math.Number.ZERO,
					sk.tallemex.math.Number.ZERO,
					sk.tallemex.math.Number.ZERO,
					categoryId
				);
		}
		rs.close();
		
		//vymazem
		if (reportType=='Z')
		{
			// Deletes for 'Z' only, with the SELECT's filter and inside the caller's transaction.
			sql=new StringBuilder("DELETE from synchronization.plu_report_by_customer")
			.append(" where pos_id=").append(posId).append(" AND report_code=").append(reportCode)
			.toString();
			
			stmt.execute(sql);
		}
		return rValue;
	}
	
	//zmaze tabulku s PLU reportami za zakaznikou
	public static void clearPluReportByCustomer(Long posId, int reportCode) throws java.sql.SQLException
	{
		Statement stmt = null;					
		try 
		{
			// Same begin, delete, commit and rollback-and-rethrow pattern as clearPluReport,
			// applied to the per-customer table.
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
	        ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			clearPluReportByCustomer(stmt,posId, reportCode);
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE,"",e);
			if (stmt!=null)
			{
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);	
				stmt.close();
			}
			throw e;
		}
	}
	
	//zmaze tabulku s PLU reportami za zakaznikou
	public static void clearPluReportByCustomer(Statement stmt,Long posId, int reportCode) throws java.sql.SQLException
	{
		String sql=new StringBuilder("DELETE from synchronization.plu_report_by_customer")
		.append(" where pos_id=").append(posId).append(" AND report_code=").append(reportCode)
		.toString();				

		stmt.execute(sql);
	}
}
