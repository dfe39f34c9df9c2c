/*
 * Base for order-print modes. print(Document) prints a document locally once per copy or saves it
 * for another printer; subclasses print whole bills and orders. registoreToOrderReport keeps
 * running per-commodity amount and price totals in synchronization.order_report, in one
 * transaction that locks an existing row before updating it or inserts a new one.
 */
package sk.tallemex.pos.orderprint;

import general.ERPSingleton;

import helper.FM;
import helper.WorkingBill;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import printserver.helper.Document;

import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.server.Order;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.sql.ResultSet;

public abstract class AbstractMode {
	
	static Logger logger = Logger.getLogger(AbstractMode.class.toString());
	
	public void print(Document doc) throws SQLException {
		if (doc.getPrinterId().equals("LOCAL")) {
			// Each copy is printed with a fresh buffer; a copy count of zero prints nothing.
			for (int i=0; i<doc.getCopyCount(); i++) {
				StringBuilder buffer = new StringBuilder();
				FM.printNoFmDoc(doc, false, buffer);
			}
		} else { // Not a local printer => store the document
			doc.save();
		}		
	}
	
	public abstract void print(WorkingBill bill) throws SQLException;
	
	public abstract void print(Order order) throws SQLException;
	
	/**
	 * A row is keyed by POS, warehouse, commodity, printer, report code and void flag; negative
	 * amounts set the flag, so -2 and +3 of one commodity land in separate rows, and zero counts
	 * as a sale.
	 */
	protected void registoreToOrderReport(long posId, int reportCode, String printerName, String warehouseCode, String commodityCode, Number amount, Number price) throws SQLException {
		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
	
			// Look up and lock an existing report row for this commodity
			boolean isVoid = false;
			if (amount.compareTo(Number.ZERO) < 0) isVoid = true;
			// FOR UPDATE holds the matching row until commit, so concurrent calls for the same key
			// wait for each other.
			String sql =
				"SELECT * FROM synchronization.order_report WHERE pos_id="+posId+" AND "+ 
				"warehouse_code='"+DbController.escaped(warehouseCode)+"' AND "+
				"commodity_Code='"+DbController.escaped(commodityCode)+"' AND "+
				"order_printer='"+DbController.escaped(printerName)+"' AND "+
				"is_void="+ERPSingleton.getJdbcDatabase().getBooleanValue(isVoid)+" AND "+
				"report_code="+reportCode+
				" FOR UPDATE";
			ResultSet rs1 = new ResultSet(stmt.executeQuery(sql));
			if (rs1.next()) { // Commodity already exist => update amount and price of all sold commodity
				rs1.close();
				// Adds to the stored totals: a row at amount 3 and price 6.00 receiving 2 and 4.00
				// ends at 5 and 10.00.
				sql =
					"UPDATE synchronization.order_report SET amount=amount+"+amount.toString()+", "+
					"price=price+"+price.toString()+" "+
					"WHERE "+
					"pos_id="+posId+" AND "+
					"warehouse_code='"+DbController.escaped(warehouseCode)+"' AND "+
					"commodity_code='"+DbController.escaped(commodityCode)+"' AND "+
					"order_printer='"+DbController.escaped(printerName)+"' AND "+
					"is_void="+ERPSingleton.getJdbcDatabase().getBooleanValue(isVoid)+" AND "+
					"report_code="+reportCode+" "; 					
				stmt.execute(sql);
			} else { // Commodity not exist yet => insert
				rs1.close();
				sql =
					"INSERT INTO synchronization.order_report (pos_id,warehouse_code,commodity_code,order_printer,is_void,report_code,price,amount) VALUES ("+
					posId+", "+
					"'"+DbController.escaped(warehouseCode)+"', "+
					"'"+DbController.escaped(commodityCode)+"', "+
					"'"+DbController.escaped(printerName)+"', "+
					ERPSingleton.getJdbcDatabase().getBooleanValue(isVoid)+", "+
					reportCode+", "+
					price.toString()+", "+
					amount.toString()+" "+
					") ";
				stmt.execute(sql);
			}
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
			stmt.close();
			throw e;
		}
	}
}
