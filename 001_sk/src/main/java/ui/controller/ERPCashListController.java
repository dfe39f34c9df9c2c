/*
 * Shows a list of cash movements for one payment type over a date range. runDialog fills the
 * payment types, sets both dates to today and shows the dialog. runSelectQuery gives the dialog
 * the opening balance and the query text for the chosen period.
 */
package ui.controller;

import general.ERPSingleton;

import helper.PaymentType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import sk.tallemex.pos.data.db.controller.CashBallance;
import sk.tallemex.pos.data.db.controller.Payment;
import sk.tallemex.ui.Controller;

import view.ERPCashList;
import view.MainFrame;

public class ERPCashListController extends Controller {
	static Logger logger = Logger.getLogger(ERPCashListController.class.toString());

	public ERPCashListController(MainFrame frame) {
		dialog = new ERPCashList(this, frame);
	}

	@Override
	public boolean runDialog() {
		canceled = true;
		List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
		// Replaces the empty list created on the line above.
		paymentTypes = PaymentType.getPayments(ERPSingleton.getPos(), true);
		getDialog().setPaymentTypes(paymentTypes, ERPSingleton.getPos().getPaymentType());
		// Both dates start at the current time, so the initial range covers only today.
		getDialog().setField(ERPCashList.DATE_FROM, new java.sql.Date(System.currentTimeMillis()));
		getDialog().setField(ERPCashList.DATE_TO, new java.sql.Date(System.currentTimeMillis()));
		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		}

		return false;
	}

	private ERPCashList getDialog() {
		return (ERPCashList) dialog;
	}

	public void runSelectQuery(PaymentType paymentType, Date dateFrom, Date dateTo) {

		// If any input is missing, nothing happens and the list shown before stays.
		if (paymentType == null || dateFrom == null || dateTo == null) {
			return;
		}

		// Cash balance at the end of the day before the period
		sk.tallemex.math.Number firstCash = CashBallance.getCashBallance(paymentType.getId(), new Date(dateFrom.getTime() - (24 * 60 * 60 * 1000)));
		getDialog().setFirstCash(firstCash);

		// SQL
		String sql = Payment.getQueryListOfPayments(paymentType.getId(), dateFrom, dateTo);
		getDialog().reloadPayments(sql);
	}
}
