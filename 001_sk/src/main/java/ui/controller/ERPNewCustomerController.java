/*
 * Edits a business partner in a dialog. runDialog copies six of its fields into the form.
 * submitInvoke requires a non-empty name, writes the six fields back and then submits. getCustomer
 * returns the same object that was passed in.
 */
package ui.controller;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.ERPNewCustomer;
import view.MainFrame;

public class ERPNewCustomerController extends Controller {
	private BussinessPartner customer;
	private JFrame parentFrame;

	public ERPNewCustomerController(MainFrame frame) {
		this.parentFrame = frame;
		dialog = new ERPNewCustomer(this, frame);
	}

	public boolean runDialog(BussinessPartner customer) {
		this.customer = customer;

		getDialog().setField(ERPNewCustomer.FIELD_ICO, customer.getIcoPartner());
		getDialog().setField(ERPNewCustomer.FIELD_NAME, customer.getName());
		getDialog().setField(ERPNewCustomer.FIELD_ADDRESS_1, customer.getAddress1());
		getDialog().setField(ERPNewCustomer.FIELD_ADDRESS_2, customer.getAddress2());
		getDialog().setField(ERPNewCustomer.FIELD_CITY, customer.getCity());
		getDialog().setField(ERPNewCustomer.FIELD_POSTAL_CODE, customer.getPostalCode());

		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		}

		return false;
	}

	@Override
	public void submitInvoke() {
		// Only an exactly empty name is rejected; a name of spaces passes. On rejection the focus
		// returns to the name field, the dialog stays open and nothing is written to the customer.
		if (getDialog().getField(ERPNewCustomer.FIELD_NAME).equals("")) {
			MsgUtils.error(Localization.getString("errorMessage.new_customer.customer_name_required"), parentFrame);
			getDialog().setFocus(ERPNewCustomer.FIELD_NAME);
			return;
		}

		// Writes into the object given to runDialog, so the caller sees the changes through its
		// own reference as well.
		customer.setIcoPartner(getDialog().getField(ERPNewCustomer.FIELD_ICO));
		customer.setName(getDialog().getField(ERPNewCustomer.FIELD_NAME));
		customer.setAddress1(getDialog().getField(ERPNewCustomer.FIELD_ADDRESS_1));
		customer.setAddress2(getDialog().getField(ERPNewCustomer.FIELD_ADDRESS_2));
		customer.setCity(getDialog().getField(ERPNewCustomer.FIELD_CITY));
		customer.setPostalCode(getDialog().getField(ERPNewCustomer.FIELD_POSTAL_CODE));
		super.submitInvoke();
	}

	/**
	 * Returns the instance passed to the last runDialog, or null before the first run.
	 */
	public BussinessPartner getCustomer() {
		return customer;
	}

	private ERPNewCustomer getDialog() {
		return (ERPNewCustomer) dialog;
	}
}
