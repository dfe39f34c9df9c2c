/*
 * Shows a dialog for choosing a date range and prints the fiscal module's interval report for that
 * range. printFM casts the module to FMInterface289 and asks it for the report. A status that is
 * not OK and any thrown exception, including a failed cast, both go to the cash controller's error
 * display.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.ui.Controller;

import view.standard.POSIntervalReportDate;

public class POSIntervalReportDateController extends Controller {
	static Logger logger = Logger.getLogger(POSIntervalReportDateController.class.toString());
	private JFrame parentFrame;
	private CashController cashController;

	public POSIntervalReportDateController(JFrame frame, CashController cashController) {
		parentFrame = frame;
		this.cashController = cashController;
		dialog = new POSIntervalReportDate(this, frame);
	}

	public boolean runDialog() {
		canceled = true;
		((POSIntervalReportDate)dialog).setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private POSIntervalReportDate getDialog() {
		return (POSIntervalReportDate) dialog;
	}

	public void printFM(Date from, Date to) {
		try {
			FMInterface289 FM = (FMInterface289) ERPSingleton.getFM();
			long status = FM.printIntervalReportFMD(from, to, 1);

			// The status is judged by the module's isFmOk, and the message shown comes from its
			// own getErrorMessage.
			if (!ERPSingleton.getFM().isFmOk(status)) {
				cashController.error(ERPSingleton.getFM().getErrorMessage(status));
			}
		} catch (Exception e) {
			cashController.error(e.getMessage());
		}
	}
}
