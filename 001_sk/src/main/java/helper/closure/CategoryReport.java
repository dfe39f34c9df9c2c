/*
 * Builds a category sales summary on a background Swing worker and then prints it. doInBackground
 * reads the synchronization.category_report rows for one report code inside a transaction. It
 * accumulates per-category totals and a grand total, writes 40-column text lines into the supplied
 * Report, and hands that Report to FM.printReport together with this worker. Status texts go
 * through publish, and process shows only the newest one in the label, so the label follows both
 * the query phase and printing.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;

import holder.Report;

import java.sql.SQLException;
import java.sql.Statement;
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

public class CategoryReport extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(CategoryReport.class.toString());

	/**
	 * Report code filtered in the SQL; it also picks the digit on the second header line: 40
	 * prints 1, any other value prints 2.
	 */
	private int type;
	/**
	 * Chooses the header marker: true prints Z, false prints X.
	 */
	private boolean closable;
	private Report report;
	private StringBuilder printOutput;
	private JLabel label;

	public CategoryReport(boolean closable, int type, Report report, StringBuilder printOutput, JLabel label) {
		this.type = type;
		this.closable = closable;
		this.report = report;
		this.printOutput = printOutput;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		String title = Localization.getString("report.category.title");
		publish(new String[] { Localization.getString("report.category.preparing_data") });
		setProgress(0);
		// Keyed by category_code; each value holds {name, amount, price, item discount, subtotal
		// discount}, with the name taken from the first row seen for that code.
		Map<String, Object[]> categories = new HashMap<String, Object[]>();

		// The report code is concatenated into the SQL text; the left join keeps report rows whose
		// code has no category, giving them a null category_name.
		String sql = new StringBuilder()
				.append("select report.category_code, category.name as category_name, report.amount, ")
				.append("report.price, report.item_discount, report.subtotal_discount ")
				.append(" from synchronization.category_report as report ")
				.append("left join user_codes.commodity_category as category on (category.code=report.category_code) ")
				.append(" where report.report_code=").append(type).append(" ").toString();
		Statement stmt = null;
		// Grand total in the same five-slot layout as the category entries, so the total line is
		// formatted like the others.
		Object[] sum = new Object[] { Localization.getString("report.category.sum"), Number.ZERO, Number.ZERO,
				Number.ZERO, Number.ZERO };
		try {
			stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
			// The read runs in an explicit transaction: committed on success, or rolled back on
			// SQLException and rethrown, so the worker fails before anything is added to the
			// report.
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			while (rs.next()) {
				Number amount = new Number(rs.getDouble("amount"));
				Number price = new Number(rs.getDouble("price"));
				Number itemDiscount = new Number(rs.getDouble("item_discount"));
				Number subtotalDiscount = new Number(rs.getDouble("subtotal_discount"));
				String name = rs.getString("category_name");
				String code = rs.getString("category_code");
				Object[] data = null;
				if (categories.containsKey(code)) {
					data = categories.get(code);
				} else {
					data = new Object[] { name, Number.ZERO, Number.ZERO, Number.ZERO, Number.ZERO };
					categories.put(code, data);
				}
				// Each slot is reassigned with the result of add, so rows sharing a code are
				// summed, e.g. amounts 2 and 3 give 5.
				data[1] = ((Number) data[1]).add(amount);
				data[2] = ((Number) data[2]).add(price);
				data[3] = ((Number) data[3]).add(itemDiscount);
				data[4] = ((Number) data[4]).add(subtotalDiscount);
				sum[1] = ((Number) sum[1]).add(amount);
				sum[2] = ((Number) sum[2]).add(price);
				sum[3] = ((Number) sum[3]).add(itemDiscount);
				sum[4] = ((Number) sum[4]).add(subtotalDiscount);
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
				}
			}
			throw e;
		}
		setProgress(100);
		// dobieham data do reportu
		report.add(title);
		// Second header line: 13 spaces, Z or X, a space, then 1 or 2.
		report.add(new StringBuilder().append("             ").append(closable ? "Z" : "X").append(" ")
				.append(type == 40 ? "1" : "2").toString());
		report.add("----------------------------------------");
		// Field widths add up to 40 characters (15 + 1 + 24), matching the dash separators.
		report.add(String.format("%1$-15s %2$24s", Localization.getString("report.category.amount"),
				Localization.getString("report.category.price")));
		report.add("----------------------------------------");

		// Codes print in ascending String order, which compares characters, so 10 sorts before 9.
		String[] code = categories.keySet().toArray(new String[0]);
		Arrays.sort(code, new Comparator<String>() {
			@Override
			public int compare(String f1, String f2) {
				return f1.compareTo(f2);
			}
		});
		// Percentage base: price plus item discount plus subtotal discount over all rows.
		Number s = ((Number) sum[2]);
		s = s.add(((Number) sum[3]));
		s = s.add(((Number) sum[4]));

		for (int i = 0; i < code.length; i++) {
			// A category's share is its price plus both discounts, divided by s and multiplied by
			// 100, e.g. 25 of 200 prints 12.50; a null name is appended as the text null.
			Number p = ((Number) categories.get(code[i])[2]);
			p = p.add(((Number) categories.get(code[i])[3]));
			p = p.add(((Number) categories.get(code[i])[4]));
			report.add(String.format("%1$-30s %2$8s%%",
					new StringBuilder().append(code[i]).append(" ").append((String) categories.get(code[i])[0])
							.toString(),
					p.divide(s).multiply(Number.HUNDRED).toString(2)));
			report.add(String.format("%1$15s %2$24s", ((Number) categories.get(code[i])[1]).toString(), p.toString(2)));
		}

		report.add("----------------------------------------");
		// The total line prints a fixed 100.00 rather than a computed share.
		report.add(String.format("%1$-30s %2$8s%%", (String) sum[0], "100.00"));
		report.add(String.format("%1$15s %2$24s", ((Number) sum[1]).toString(), s.toString(2)));
		publish(new String[] { Localization.getString("report.category.printing_report") });
		// Progress is reset because FM.printReport receives this worker and reports its own
		// progress and status through setProgressValue and publishText; its Long result becomes
		// the worker's result.
		setProgress(0);
		return FM.printReport(report, this, printOutput);
	}

	@Override
	protected void process(java.util.List<String> chunks) {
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
