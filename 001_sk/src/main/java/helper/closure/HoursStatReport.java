/*
 * Prints turnover per group of the creation_time expression for a date range, on a background
 * Swing worker. doInBackground runs one grouped query over record.bill inside a transaction. It
 * keeps each group's summed total_price_with_vat in a map keyed by h, together with a grand sum.
 * It then writes the rows sorted by h, each with its share of the sum, and hands the Report with
 * this worker to FM.printReport.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.swing.SwingWorkerListener;

public class HoursStatReport extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(HoursStatReport.class.toString());

	/**
	 * Stored as java.sql.Date so that appending them to the SQL uses the yyyy-mm-dd text, while
	 * the header still formats the full stored time with hours and minutes.
	 */
	private Date from;
	private Date to;
	private Report report;
	private StringBuilder printOutput;
	private JLabel label;

	public HoursStatReport(java.util.Date from, java.util.Date to, Report report, StringBuilder printOutput, JLabel label) {
		this.from = new Date(from.getTime());
		this.to = new Date(to.getTime());
		this.report = report;
		this.printOutput = printOutput;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		String title = Localization.getString("report.hours_stat.title");
		publish(new String[] { Localization.getString("report.hours_stat.preparing_data") });
		setProgress(0);
		Map<Integer, Number> hours = new HashMap<Integer, Number>();

		// The same function(0, creation_time) expression is selected as h and used in GROUP BY, so
		// each row is one distinct h; bill_date is compared inclusively at both ends.
		String sql = new StringBuilder().append("select ").append(ERPSingleton.getJdbcDatabase().function(0, "creation_time")).append(" AS h, ")
				.append("sum(total_price_with_vat) as price from record.bill ").append("where bill_date>='").append(from).append("' AND bill_date<='")
				.append(to).append("' ").append("GROUP BY ").append(ERPSingleton.getJdbcDatabase().function(0, "creation_time")).toString();
		Statement stmt = null;
		Number sum = Number.ZERO;
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) {
				Number price = new Number(rs.getDouble("price"));
				// GROUP BY makes each h appear once, so put adds a new entry rather than replacing
				// one.
				hours.put(rs.getInt("h"), price);
				sum = sum.add(price);
			}
			rs.close();
			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				try {
					ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
					stmt.close();
				} catch (SQLException e1) {
					logger.log(Level.SEVERE, "", e1);
				}
			}
			// Rethrown after the rollback, so the worker fails before anything is added to the
			// report.
			throw e;
		}
		setProgress(100);
		// dobieham data do reportu
		report.add(title);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		report.add(sdf.format(from) + " - " + sdf.format(to));
		report.add("----------------------------------------");

		Integer[] h = hours.keySet().toArray(new Integer[0]);
		Arrays.sort(h, new Comparator<Integer>() {
			@Override
			public int compare(Integer f1, Integer f2) {
				return f1.compareTo(f2);
			}
		});

		for (int i = 0; i < h.length; i++) {
			// Row layout: h right-aligned in 2 digits, the total in 18 columns, then its share,
			// e.g. 150 of a 600 sum prints 25.00%.
			report.add(String.format("%1$2d    %2$18s %3$8s%%", h[i], hours.get(h[i]).toString(2),
					hours.get(h[i]).divide(sum).multiply(Number.HUNDRED).toString(2)));
		}

		// The total line label is a fixed literal, not taken from Localization.
		report.add(String.format("Spolu %1$18s", sum.toString(2)));
		publish(new String[] { Localization.getString("report.hours_stat.printing_report") });
		setProgress(0);
		return FM.printReport(report, this, printOutput);
	}

	@Override
	protected void process(java.util.List<String> chunks) {
		// Shows only the latest status of the batch.
		String[] status = chunks.toArray(new String[0]);
		label.setText(status[status.length - 1]);
	}

	@Override
	public void setProgressValue(int value) {
		setProgress(value);
	}

	@Override
	public void publishText(String text) {
		publish(new String[] { text });
	}

	public static void generCsvPluReport(String closureId, StringBuilder csvData) {
	}

}
