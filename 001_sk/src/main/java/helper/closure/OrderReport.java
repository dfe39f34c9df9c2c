/*
 * Prints the order lines stored for the current POS and one report code, grouped by order printer,
 * in a background Swing worker. doInBackground reads the rows inside a transaction. It writes a
 * header per printer, a name line per run of the same commodity and a price and amount line per
 * row. For type 'Z' it deletes those rows before committing. The Report then goes to
 * FM.printReport, with this worker as listener so printing progress and status reach the label
 * through process.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.swing.SwingWorkerListener;

public class OrderReport extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(OrderReport.class.toString());
	
	private int reportCode;
	private char type;
	private Report report;
	private StringBuilder output;
	private JLabel label;

	public OrderReport(int reportCode, char type, Report report, StringBuilder output, JLabel label) {
		this.reportCode = reportCode;
		this.type = type;
		this.report = report;
		this.output = output;
		this.label = label;
	}

    @Override
	protected Long doInBackground() throws Exception {

		String title = Localization.getString("report.order.title");

		publish(Localization.getString("report.order.preparing_data"));
		setProgress(0);

		// The Report given to the constructor is replaced here, so the caller's object receives
		// none of these lines.
		report = new Report();
		// The marker is the type letter plus 1 for report code 40 and 2 for any other code; for
		// example, Z with code 40 gives *Z1*.
		report.add(title + " *"+type+(reportCode == 40 ? 1 : 2)+"*");
        report.add("");

        // This one statement carries the transaction begin, the query, the optional delete and the
        // commit or rollback.
        Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();

		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

            // The LEFT JOIN keeps order rows that have no commodity record, and their names come
            // back null. Ordering by printer and then commodity lets the loop find groups and runs
            // by comparing each row with the one before.
            String sql = "SELECT order_report.pos_id as pos_id,order_report.warehouse_code as warehouse_code," +
            		"order_report.commodity_code as commodity_code,order_report.order_printer as order_printer," +
            		"order_report.report_code as report_code,order_report.is_void as is_void," +
            		"order_report.amount as amount,order_report.price as price," +
            		"commodity.commodity_name as name,commodity.menu_name as menu_name " +
            		"FROM synchronization.order_report AS order_report " +
            		"LEFT JOIN user_codes.commodity AS commodity ON (commodity.commodity_code=order_report.commodity_code) " + 
            		"WHERE order_report.pos_id=" + ERPSingleton.getPos().getId() + " AND " +
            		"order_report.report_code=" + reportCode + " "+ 
            		"ORDER BY order_report.order_printer, order_report.commodity_code ";
 			
            ResultSet rs = new ResultSet(stmt.executeQuery(sql));
            
            // An empty printer means no group is open yet, so the first row opens one without
            // closing anything.
            String printer = "";
            Number sum = Number.ZERO;
            Number sumPrice = Number.ZERO;
            String oldCommodityCode = null;
            String commodityCode = null;
            while (rs.next()) {
            	// new printer group: close the previous one with its amount total
            	if (!printer.equals(rs.getString("order_printer"))) {
            		if (!printer.equals("")) {
                        report.add("----------------------------------------");
                        // A closed group shows only its amount total, right-aligned in 40
                        // characters; sum restarts per group, but sumPrice does not.
                        report.add(String.format("%1$40s", sum.toString(3)));
                        sum = Number.ZERO;
            		}
            		
            		printer = rs.getString("order_printer");
                    report.add("");
            		report.add(printer);
                    report.add("----------------------------------------");
                    oldCommodityCode = null;
            	}
                                  
                commodityCode = rs.getString("commodity_code");
                Number amount = rs.getNumberFromDouble("amount");
                Number price = rs.getNumberFromDouble("price");
				
				String name = rs.getString("menu_name");
				// The menu name is preferred; a blank one falls back to the commodity name, and a
				// missing one to an empty string.
				if (name == null || name.trim().equals("")) name = rs.getString("name"); 
				if (name == null) name = "";
				if (name.length() > 40) name = name.substring(0, 40);

				sum = sum.add(amount);
				sumPrice = sumPrice.add(price);
				
				if (oldCommodityCode == null || !oldCommodityCode.equals(commodityCode)) {
	                report.add(String.format("%1$-40s", name));
				}
                // 18 characters of price, ",- " and 19 characters of amount make a 40-character
                // line.
                report.add(String.format("%1$18s,- %2$19s", price.toString(2), amount.toString(3)));

                oldCommodityCode = commodityCode;
            }
            rs.close();

            if (!printer.equals("")) {
                report.add("----------------------------------------");
                // The closing line pairs sumPrice, summed over every row of every printer, with
                // the amount total of the last group only.
                report.add(String.format("%1$18s,- %2$19s", sumPrice.toString(2), sum.toString(3)));
                sum = Number.ZERO;
    		}
                        
			// Only a Z report removes the rows it printed, inside the same transaction; other
			// types leave them for later reports.
			if (type == 'Z') {
            	sql = "delete from synchronization.order_report WHERE pos_id=" + ERPSingleton.getPos().getId() + " AND " +
		             	 "report_code="+reportCode+" ";
				
				stmt.executeUpdate(sql);
			}

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);

			stmt.close();
			
		} catch (SQLException e) {
			// On failure the rollback keeps the rows, and the error is passed on so that no
			// report is printed.
			logger.log(Level.SEVERE, "", e);
			
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}			
		
		publish(Localization.getString("report.order.printing_report"));
		setProgress(0);
	    
	    return FM.printReport(report, this, output);
	}

	/**
	 * Status strings can arrive batched, and only the newest one is shown.
	 */
	protected void process(java.util.List<String> chunks) {
		String[] status = chunks.toArray(new String[0]);
    	label.setText(status[status.length-1]);
    }

	@Override
	public void setProgressValue(int value) {
		setProgress(value);
	}

	@Override
	public void publishText(String text) {
		publish(text);
	}
}
