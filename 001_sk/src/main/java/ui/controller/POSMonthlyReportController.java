/*
 * Shows a monthly report for the POS with paragon counts, totals, voids, deposits and payments,
 * and can print it, print through the fiscal module or close the day. runDialog picks the starting
 * date, and loadData turns any date into the calendar month around it and fills the dialog.
 * dateChanged calls loadData again whenever the dialog's date moves, and print works out the same
 * month range by itself.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.FM;
import helper.print.MonthlyReport;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.Payment;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSMonthlyReport;

public class POSMonthlyReportController extends Controller {
	static Logger logger = Logger.getLogger(POSMonthlyReportController.class.toString());
	private JFrame parentFrame;
	private CashController cashController;
	private Date noClosedDate;

	public POSMonthlyReportController(JFrame frame, CashController cashController) {
		parentFrame = frame;
		this.cashController = cashController;
		dialog = new POSMonthlyReport(this, frame);
	}

	public boolean runDialog() {
		noClosedDate = FM.getLastNoClosedDay();
		canceled = true;
		// Without a last paragon date the report opens on the month of the current time.
		Date d = FM.getLastParagonDate();
		if(d == null) {
			d = new Date(System.currentTimeMillis());
		}
		loadData(d);
		getDialog().setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * fromDate keeps the time of day of d, because only the day, month and year fields are
	 * changed.
	 */
	private void loadData(Date d) {
		getDialog().setDate(d);
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		c.set(Calendar.DAY_OF_MONTH, 1);
		Date fromDate = new Date(c.getTimeInMillis());
		// Month 11 is December; for it the calendar moves to January of the next year, so the
		// following day 0 step lands on the last day of December.
		if(c.get(Calendar.MONTH) == 11) {
			c.set(Calendar.MONTH, 0);
			c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
		}
		else {
			c.set(Calendar.MONTH, c.get(Calendar.MONTH)+1);
		}

		// day 0 of the next month rolls back to the last day of this month
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-1);
		Date toDate = new Date(c.getTimeInMillis());

		// Every query gets the same range, as java.sql.Date values built from fromDate and toDate.
		int count = BillFunctions.getParagonCount(ERPSingleton.getPos(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()));
		getDialog().setParagonCount( count );
		Number x = BillFunctions.getTotalParagonAmount(ERPSingleton.getPos(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()));
		getDialog().setDailyAmount( x );
		Number v = BillFunctions.getTotalVoidAmount(ERPSingleton.getPos(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()));
		getDialog().setVoidsTotal( v );
		// The last argument separates the plain deposit (false) from the accounted deposit (true),
		// each shown in its own field.
		Number deposite = BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()), false);
		getDialog().setDeposite(deposite);
		Number accountedDeposite = BillFunctions.getDeposite(ERPSingleton.getPos(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()), true);
		getDialog().setAccountedDeposite( accountedDeposite );

		// The payments list is filled by handing the dialog an SQL query for this POS and month.
		String sql = Payment.getQueryListOfPaymentForDay(ERPSingleton.getPos().getId(), new java.sql.Date(fromDate.getTime()), new java.sql.Date(toDate.getTime()));
		((POSMonthlyReport)dialog).reloadPayments(sql);
	}

	private POSMonthlyReport getDialog() {
		return (POSMonthlyReport) dialog;
	}

	public void dateChanged() {
		Date d = ((POSMonthlyReport)dialog).getDate();
		loadData(d);
	}

	public void print() {
		try {
			Date d = ((POSMonthlyReport)dialog).getDate();
			Calendar c = Calendar.getInstance();
			c.setTime(d);

			// Same month range as in loadData; a failure here or in printing is logged and shown
			// to the user instead of being thrown on.
			c.set(Calendar.DAY_OF_MONTH, 1);
			Date fromDate = new Date(c.getTimeInMillis());
			if(c.get(Calendar.MONTH) == 11) {
				c.set(Calendar.MONTH, 0);
				c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
			}
			else {
				c.set(Calendar.MONTH, c.get(Calendar.MONTH)+1);
			}

			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-1);
			Date toDate = new Date(c.getTimeInMillis());
			MonthlyReport.print(fromDate, toDate);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			MsgUtils.error(e.getMessage(), getDialog());
		}
	}

	public void closeDay() {
		// Sends user command 14 with option 1 to the cash controller, then closes this dialog as
		// submitted.
		cashController.userCommand(14, 1, null);
		submitInvoke();
	}

	public void printFM() {
		// Sends the same command 14 with option 2 and leaves the dialog open.
		cashController.userCommand(14, 2, null);
	}
}
