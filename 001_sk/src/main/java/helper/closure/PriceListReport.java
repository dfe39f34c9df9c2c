/*
 * Builds and prints a price list of commodities whose last change is later than the point of
 * sale's last printed commodity changes, as a SwingWorker running off the event thread.
 * doInBackground writes a header, reads the rows inside a transaction, and adds two 40-column
 * lines plus a divider per commodity to the shared Report. It then passes that Report to
 * FM.printReport and returns the status. Status strings sent through publish reach process, which
 * shows them on the label.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.swing.SwingWorkerListener;

public class PriceListReport extends SwingWorker<Long, String> implements SwingWorkerListener {
	static Logger logger = Logger.getLogger(PriceListReport.class.toString());
	
	private Report report;
	private StringBuilder printCommands;
	private JLabel label;
	
	public PriceListReport(Report report, StringBuilder printCommands, JLabel label) {
		this.report = report;
		this.printCommands = printCommands;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		// read titles
		String title = Localization.getString("report.price_list.title");
		
		// read data for report
		publish(new String[] {
				Localization.getString("report.price_list.preparing_data")
		});
		setProgress(0);
		
		HashMap<String, HashMap<String, Number>> res = new HashMap<String, HashMap<String,Number>>();
		
		// Both header lines use this format; format(Object) accepts the Long autoboxed from
		// currentTimeMillis as a millisecond value.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		report.add(title + " " + sdf.format(System.currentTimeMillis()));
		report.add(Localization.getString("report.price_list.changes_from") + " " + sdf.format(ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges()));
		report.add("----------------------------------------");
		
		// The LEFT JOIN keeps commodities that have no commodity_amount row, and ORDER BY lists
		// them by commodity code.
		String sql = "SELECT commodity.commodity_code, commodity_name, capacity_unit, capacity_size, amount.selling_price_with_vat AS price"+
					  " FROM user_codes.commodity commodity" +
					  " LEFT JOIN warehouse.commodity_amount amount ON (amount.commodity_code=commodity.commodity_code)" +
					  " WHERE commodity.last_changed>'"+ERPSingleton.getPos().getTimeOfLastPrintedCommodityChanges()+"' "+
					  "ORDER BY commodity.commodity_code";
		Statement stmt = null;
		Number sum = Number.ZERO;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The read runs in a transaction that is committed after the loop. On SQLException it
			// is rolled back, the statement is closed and the exception is rethrown, so the worker
			// fails instead of printing.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while(rs.next()){
				String unitCode = rs.getString("capacity_unit");
				Number unitSize = rs.getNumberFromDouble("capacity_size");
				// commodityName receives the code and capacity_name the name. Each entry's first
				// line therefore shows the code with the price, and its second line shows the name
				// with the dual price.
				String commodityName = rs.getString("commodity_code");
				String capacity_name = rs.getString("commodity_name");
				Number price = new Number(rs.getDouble("price"));
				Number priceDual = ERPSingleton.getPos().getDualPrice(price);
				String priceDualString;
				// A null dual price leaves the right column of the second line blank.
				if (priceDual == null)
					priceDualString = "";
				else
					priceDualString = "(" + priceDual.toString(2) + ")";
				// %-30s left-justifies to 30 characters and %10s right-justifies to 10, matching
				// the 40-character divider. For example, code A100 with price text 12.50 gives
				// A100, 26 spaces, 5 spaces, then 12.50. Format pads but never truncates, so
				// longer texts widen the line.
				report.add(String.format("%1$-30s%2$10s",commodityName, price.toString(2)));
				report.add(String.format("%1$-30s%2$10s", capacity_name, priceDualString));
				report.add("----------------------------------------");
			}
			
			rs.close();
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			if(stmt!=null){
		    	try{
		    		// A rollback failure is swallowed so that the original SQLException is the one
		    		// rethrown.
		    		ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
		    		stmt.close();
		    	}catch(SQLException se){}
			}
			throw e;
		} // catch
		
		// print report
		publish(new String[] {
				Localization.getString("report.price_list.printing_report")
		});
		setProgress(0);
		
		Long status = FM.printReport(report, this, printCommands);
		
		return status;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	protected void process(java.util.List<String> chunks) {
		// SwingWorker may batch several published strings into one call; only the newest is shown.
		String[] status = chunks.toArray(new String[0]);
		label.setText(status[status.length-1]);
	}
	
	public void setProgressValue(int value) {
		setProgress(value);
	}
	
	/**
	 * Exposed through SwingWorkerListener, the type FM.printReport receives as this, so status
	 * text sent there reaches the label the same way.
	 */
	public void publishText(String text) {
		publish(new String[] {
				text
		});
	}
}
