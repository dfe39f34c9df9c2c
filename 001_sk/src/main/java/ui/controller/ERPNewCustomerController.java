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

	/**
	 * The customer's fields are copied into the form; the customer changes only on a successful
	 * submit.
	 */
	public boolean runDialog(BussinessPartner customer) {
		this.customer = customer;

		getDialog().setField(0, customer.getIcoPartner());
		getDialog().setField(1, customer.getName());
		getDialog().setField(2, customer.getAddress1());
		getDialog().setField(3, customer.getAddress2());
		getDialog().setField(4, customer.getCity());
		getDialog().setField(5, customer.getPostalCode());

		getDialog().setVisible(true);

		if (isSubmitted()) {
			return true;
		}

		return false;
	}

	@Override
	public void submitInvoke() {
		// The name is required; with an empty name the form stays open and focus returns to the
		// name field.
		if (getDialog().getField(1).equals("")) {
			MsgUtils.error(Localization.getString("errorMessage.new_customer.customer_name_required"), parentFrame);
			getDialog().setFocus(1);
			return;
		}

		// Field order: 0 IcoPartner, 1 name, 2 and 3 address lines, 4 city, 5 postal code.
		customer.setIcoPartner(getDialog().getField(0));
		customer.setName(getDialog().getField(1));
		customer.setAddress1(getDialog().getField(2));
		customer.setAddress2(getDialog().getField(3));
		customer.setCity(getDialog().getField(4));
		customer.setPostalCode(getDialog().getField(5));
		super.submitInvoke();
	}

	public BussinessPartner getCustomer() {
		return customer;
	}

	private ERPNewCustomer getDialog() {
		return (ERPNewCustomer) dialog;
	}
}
