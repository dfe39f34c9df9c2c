/*
 * Drives customer selection for a reservation. showCustomerListDialog clears any earlier choice,
 * reloads the customer model and shows the list dialog. The dialog is given this controller so it
 * can report a chosen row through setCustomerSelected, which turns the row into a locked customer
 * bean. The dialog result is whether such a bean was stored by the time setVisible returns.
 */
package sk.tallemex.pos.addon.reservation.controller;

import general.ERPSingleton;

import java.awt.Frame;

import sk.tallemex.pos.addon.reservation.view.CustomerList;
import sk.tallemex.pos.addon.reservation.view.CustomerModel;

public class Customer {
	private CustomerList customerList;
	private CustomerModel customerModel = new CustomerModel();
	private sk.tallemex.pos.addon.reservation.bean.Customer selectedCustomer = null;
	private String posId;
	
	public Customer(Frame parentFrame) {
		customerList = new CustomerList(parentFrame, true, this);
		// Pads the POS number with zeros to five characters: 42 becomes "   42", then "00042",
		// giving "POS00042". Longer numbers are not cut.
		posId = "POS" + String.format("%1$5s", ERPSingleton.getPos().getPosNumber()).replace(' ', '0');
	}
	
	public boolean showCustomerListDialog(){
		// Cleared first so a choice from an earlier call is not reported as a new selection.
		selectedCustomer = null;
		reloadCustomer();
		customerList.setVisible(true);
		if(selectedCustomer == null) {
			return false;
		}
		else {
			return true;
		}
	}

	public CustomerModel getCustomerModel(){
		return this.customerModel;
	}
	
	private void reloadCustomer(){
		// The condition builder stays empty, and its text becomes the model query before reload.
		StringBuilder cond = new StringBuilder();
		customerModel.setQuery(cond.toString());
		customerModel.reload();
	}
	
	/**
	 * Expects at least nine String-or-null values. A null at index 0 leaves the registration
	 * number unset, while nulls at indexes 1 to 8 become empty strings.
	 */
	public void setCustomerSelected(Object[] x) {

		sk.tallemex.pos.addon.reservation.bean.Customer customer = new sk.tallemex.pos.addon.reservation.bean.Customer();
		
		if (x[0] != null) 
			customer.setCustomerRegNumber((String) x[0]);
		if (x[1] == null) 
			customer.setCustomerName1("");
		else 
			customer.setCustomerName1((String) x[1]);
		if (x[2] == null) 
			customer.setCustomerName2("");
		else 
			customer.setCustomerName2((String) x[2]);
		if (x[3] == null) 
			customer.setCustomerAddress("");
		else 
			customer.setCustomerAddress((String) x[3]);
		if (x[4] == null) 
			customer.setCustomerCity("");
		else 
			customer.setCustomerCity((String) x[4]);
		if (x[5] == null) 
			customer.setCustomerPostalCode("");
		else 
			customer.setCustomerPostalCode((String) x[5]);
		if (x[6] == null) 
			customer.setCustomerCountry("");
		else 
			customer.setCustomerCountry((String) x[6]);
		if (x[7] == null) 
			customer.setCustomerTelephone("");
		else 
			customer.setCustomerTelephone((String) x[7]);
		if (x[8] == null) 
			customer.setCustomerEmail("");
		else 
			customer.setCustomerEmail((String) x[8]);
		customer.setLocked(true);
		selectedCustomer = customer;
	}
	
	public sk.tallemex.pos.addon.reservation.bean.Customer getSelectedCustomer() {
		return selectedCustomer;
	}
	
}
