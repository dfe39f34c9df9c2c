/*
 * Shows a dialog for choosing a numeric range and prints the fiscal module's interval report for
 * it. printFM casts the module to FMInterface289 and asks it for the report. A status that is not
 * OK and any thrown exception, including a failed cast, both go to the cash controller's error
 * display.
 */
package ui.controller;

import controller.CashController;

import general.ERPSingleton;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.ui.Controller;

import view.standard.POSIntervalReportNumber;

public class POSIntervalReportNumberController extends Controller {
	static Logger logger = Logger.getLogger(POSIntervalReportNumberController.class.toString());
	private JFrame parentFrame;
	private CashController cashController;

	public POSIntervalReportNumberController(JFrame frame, CashController cashController) {
		parentFrame = frame;
		this.cashController = cashController;
		dialog = new POSIntervalReportNumber(this, frame);
	}

	public boolean runDialog() {
		canceled = true;
		((POSIntervalReportNumber)dialog).setVisible(true);
		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	private POSIntervalReportNumber getDialog() {
		return (POSIntervalReportNumber) dialog;
	}

	public void printFM(int from, int to) {
		try {
			FMInterface289 FM = (FMInterface289) ERPSingleton.getFM();
			long status = FM.printIntervalReportFMN(from, to, 1);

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
