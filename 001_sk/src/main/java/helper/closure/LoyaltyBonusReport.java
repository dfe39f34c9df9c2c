/*
 * Lists loyalty bonus earned and used per customer for a date range on a background Swing worker,
 * then prints it. doInBackground builds its own Report and, inside a transaction, queries bills of
 * every customer other than the POS's own customer. It walks the rows ordered by customer, bill
 * date and bill number. A change of customer code closes the previous group with a subtotal line
 * and opens a new heading, and after the loop the last group is closed the same way.
 * FM.printReport then prints the result, using this worker for progress and status.
 */
package helper.closure;

import general.ERPSingleton;

import helper.FM;
import helper.setup.shopper.LoyaltyBonus;

import holder.Report;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingworker.SwingWorker;

import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;
import sk.tallemex.swing.SwingWorkerListener;

public class LoyaltyBonusReport extends SwingWorker<Long, String> implements SwingWorkerListener {

	static Logger logger = Logger.getLogger(LoyaltyBonusReport.class.toString());

	/**
	 * Only the date part reaches the SQL, formatted as yyyy-MM-dd, and both ends are inclusive.
	 */
	private Date dateFrom;
	private Date dateTo;
	private StringBuilder printOutput;
	private JLabel label;

	public LoyaltyBonusReport(Date dateFrom, Date dateTo, StringBuilder printOutput, JLabel label) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.printOutput = printOutput;
		this.label = label;
	}

	@Override
	protected Long doInBackground() throws Exception {
		// Its precision setting fixes the decimals of every bonus figure in the report.
		LoyaltyBonus bonusConfig = ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");

		String title = Localization.getString("report.loyalty_bonus.title");
		publish(new String[] { Localization.getString("report.loyalty_bonus.preparing_data") });
		setProgress(0);
		Report report = new Report();
		report.add(title);

		Statement stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
		try {
			ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);

			// The POS customer id and the formatted dates are concatenated into the SQL; ORDER BY
			// customer_id keeps each customer's bills together, which the group-break logic below
			// relies on.
			String sql = new StringBuilder().append("SELECT b.bill_date, b.bill_number, bp.code, bp.name, ")
					.append("b.loyalty_bonus, b.loyalty_bonus_used ").append("FROM record.bill b ")
					.append("LEFT JOIN user_codes.bussiness_partner bp ON (bp.id=b.customer_id) ")
					.append("WHERE customer_id<>").append(ERPSingleton.getPos().getCustomer().getId())
					.append(" AND bill_date>='").append(sdf.format(dateFrom)).append("' AND bill_date<='")
					.append(sdf.format(dateTo)).append("' ").append("ORDER BY b.customer_id, b.bill_date, b.bill_number ")
					.toString();
			ResultSet rs = new ResultSet(stmt.executeQuery(sql));
			String printer = "";
			Number sumUsed = Number.ZERO;
			Number sumBonus = Number.ZERO;
			String name = null;

			// oldCustomer holds the previous row's code; null means no group has been opened yet.
			String oldCustomer = null;
			String customer = null;
			
			while (rs.next()) {
				customer = rs.getString("code");
				rs.getString("name");
				Date date = rs.getDate("bill_date");
				long number = rs.getLong("bill_number");
				Number bonus = rs.getNumberFromDouble("loyalty_bonus");
				Number used = rs.getNumberFromDouble("loyalty_bonus_used");
				name = rs.getString("name");
				// A null or blank partner name becomes empty, and longer names are cut to 40
				// characters so the heading fits one 40-column line.
				if(name == null || name.trim().equals("")){
					name = "";
				}
				if(name.length()>40){
					name = name.substring(0, 40);
				}

				// Customer changed: print the finished group's subtotals before this row is added,
				// then restart both sums at zero.
				if ((oldCustomer != null) && (!oldCustomer.equals(customer))) {
					report.add("----------------------------------------");
					report.add(String.format("%1$10s %2$9s %3$9s %4$9s", "", "", sumBonus
							.toString(bonusConfig.getLoyaltyBonusPrecision()), sumUsed.toString(bonusConfig
							.getLoyaltyBonusPrecision())));
					report.add("");
					sumUsed = Number.ZERO;
					sumBonus = Number.ZERO;
				}
				// Accumulated after the break check so the current row counts towards its own
				// group.
				sumBonus = sumBonus.add(bonus);
				sumUsed = sumUsed.add(used);
				// The heading with code and name is written only for the first row of each
				// customer.
				if ((oldCustomer == null) || (!oldCustomer.equals(customer))) {
					report.add(String.format("%1$-40s", new StringBuilder().append(customer).append(" ").append(name)
							.toString()));
				}

				// The detail line is 40 characters wide (10 + 9 + 9 + 9 plus three spaces): date
				// as dd.MM.yyyy, bill number, bonus, bonus used.
				report.add(String.format("%1$10s %2$9s %3$9s %4$9s", sdf1.format(date), new StringBuilder().append(number).toString(), bonus.toString(bonusConfig
						.getLoyaltyBonusPrecision()), used.toString(bonusConfig.getLoyaltyBonusPrecision())));

				oldCustomer = customer;
			}
			
			rs.close();

			// Closes the last group; skipped when the query returned no rows, leaving only the
			// title.
			if(oldCustomer!=null){
				report.add("----------------------------------------");
				report.add(String.format("%1$10s %2$9s %3$9s %4$9s", "", "", sumBonus
						.toString(bonusConfig.getLoyaltyBonusPrecision()), sumUsed.toString(bonusConfig
						.getLoyaltyBonusPrecision())));
				report.add("");
			}

			ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
			stmt.close();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			if (stmt != null) {
				ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
				stmt.close();
			}
			throw e;
		}

		publish(new String[] { Localization.getString("report.loyalty_bonus.printing_report") });
		// Reset before printing, since FM.printReport reports through this worker's
		// setProgressValue and publishText.
		setProgress(0);
		return FM.printReport(report, this, printOutput);
	}

	@Override
	protected void process(java.util.List<String> chunks) {
		// Only the last batched status text is shown.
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

}
