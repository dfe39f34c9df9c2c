/*
 * Shows a business partner picker and keeps the partner the user chose. runDialog clears the
 * previous pick and loads the full list, typed filters arrive through runSelectQuery, and
 * itemSelected opens the chosen partner and closes the dialog.
 */
package ui.controller;

import general.ERPSingleton;

import javax.swing.JFrame;

import sk.tallemex.pos.data.dao.BussinessPartner;

import view.ERPSelectOdberatel;

public class ERPSelectOdberatelController {

	private ERPSelectOdberatel dialog;
	
	private BussinessPartner odberatel;

	private String oldCustomerCode = "";
	private String oldCustomerName = "";	
	
	public ERPSelectOdberatelController(JFrame frame) {
		dialog = new ERPSelectOdberatel(this, frame);
	}
	
	public void runDialog() {
		odberatel = null; 
		
		runSelectQuery("", "", true);

		dialog.setVisible(true);
	}
	
	public void runSelectQuery(String customerCode, String customerName) {
		runSelectQuery(customerCode, customerName, false);
	}

	public void runSelectQuery(String customerCode, String customerName, boolean withoutCondition) {
		// Skips the reload when both filters match the last query. Because the old values persist
		// between runs, runDialog forces a reload.
		if (!withoutCondition && oldCustomerCode.equals(customerCode) && oldCustomerName.equals(customerName))
			return;
		oldCustomerCode = customerCode;
		oldCustomerName = customerName;

		String sql = sk.tallemex.pos.data.db.controller.BussinessPartner.getQueryListOfPartners(ERPSingleton.getPos().getPosNumber(), customerCode, customerName, true);
		dialog.reload(sql);
	}
	
	/**
	 * x[0] is the partner's reg number. If opening fails the trace is printed, getOdberatel returns null,
	 * and the dialog stays open.
	 */
	public void itemSelected(Object[] x) {
		try {
			odberatel = BussinessPartner.open(ERPSingleton.getPos().getPosNumber(), (String) x[0]);
			exitDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitDialog() {
		dialog.dispose();
	}

	/**
	 * Null when the dialog closed without a successful pick.
	 */
	public BussinessPartner getOdberatel() { return odberatel; }
}
