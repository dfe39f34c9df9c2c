/*
 * Holds one reservation: its number, reservation date and expiry, warehouse, owner, referent code,
 * a list of reserved items and an attached customer bean. Most customer getters and setters
 * forward to the customer held here. The editable and locked flags are two opposite views of that
 * customer's single lock flag. Assigning a customer through setCustomer also records that
 * customer's registration number, and later edits through setCustomerRegNumber leave that recorded
 * number alone.
 */
package sk.tallemex.pos.addon.reservation.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Reservation{
	private String reservationNumber;
	private Date reservedTo;
	private Date reservationDate;
	private String warehouse;
	private String owner;
	private String referentCode;
	
	/**
	 * Registration number the customer had when it was last passed to setCustomer; it is null if
	 * setCustomer was never called or was last given null.
	 */
	private String oldCustomerNumber = null;
	/**
	 * Starts as an empty customer so the forwarding accessors work before any setCustomer call.
	 */
	private Customer customer = new Customer();
	private List<ReservationItem> item = new ArrayList<>();

	/**
	 * Sets the reservation date to now and the expiry one day later; 1000*60*60*24 is 86,400,000
	 * ms, which fits in an int.
	 */
	public Reservation(){
		reservedTo = new Date(System.currentTimeMillis() + 1000*60*60*24);
		reservationDate = new Date(System.currentTimeMillis());
	}

	public String getReservationNumber(){
		return reservationNumber;
	}

	public void setReservationNumber(String reservationNumber){
		this.reservationNumber = reservationNumber;
	}

	public Date getReservationDate(){
		return reservationDate;
	}

	public void setReservationDate(Date reservationDate){
		this.reservationDate = reservationDate;
	}

	public Date getReservedTo(){
		return reservedTo;
	}

	public void setReservedTo(Date reservedTo){
		this.reservedTo = reservedTo;
	}

	public String getOwner(){
		return owner;
	}

	public void setOwner(String owner){
		this.owner = owner;
	}

	public String getWarehouse(){
		return warehouse;
	}

	public String getReferentCode(){
		return referentCode;
	}

	public void setReferentCode(String referentCode){
		this.referentCode = referentCode;
	}

	public void setWarehouse(String warehouse){
		this.warehouse = warehouse;
	}

	public String getOldCustomerNumber() {
		return oldCustomerNumber;
	}

	public void setOldCustomerNumber(String oldCustomerNumber) {
		this.oldCustomerNumber = oldCustomerNumber;
	}
	
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Captures the new customer's registration number before storing the customer. Passing null
	 * clears both, after which every forwarding customer accessor throws NullPointerException.
	 */
	public void setCustomer(Customer customer) {
		if(customer == null){
			oldCustomerNumber = null;
		} else {
			oldCustomerNumber = customer.getCustomerRegNumber();
		}
		
		this.customer = customer;
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless index is from 0 to getItemCount() - 1.
	 */
	public ReservationItem getItem(int index){
		return item.get(index);
	}

	/**
	 * Adds the item unless the list already contains an equal one. ReservationItem does not
	 * override equals, so only the same instance is skipped, and two items with identical fields
	 * are both kept.
	 */
	public void add(ReservationItem item) {
		if(!this.item.contains(item))
			this.item.add(item);
	}

	public int getItemCount() {
		return item.size();
	}

	public String getCustomerAddress(){
		return customer.getCustomerAddress();
	}

	public String getCustomerCity(){
		return customer.getCustomerCity();
	}

	public String getCustomerCountry(){
		return customer.getCustomerCountry();
	}

	public String getCustomerEmail(){
		return customer.getCustomerEmail();
	}

	public String getCustomerName1(){
		return customer.getCustomerName1();
	}

	public String getCustomerName2(){
		return customer.getCustomerName2();
	}

	public String getCustomerPostalCode(){
		return customer.getCustomerPostalCode();
	}

	public String getCustomerRegNumber(){
		return customer.getCustomerRegNumber();
	}

	public String getCustomerTelephone(){
		return customer.getCustomerTelephone();
	}

	public void setCustomerAddress(String customerAddress) {
		customer.setCustomerAddress(customerAddress);
	}

	public void setCustomerCity(String customerCity) {
		customer.setCustomerCity(customerCity);
	}

	public void setCustomerCountry(String customerCountry) {
		customer.setCustomerCountry(customerCountry);
	}

	public void setCustomerEmail(String customerEmail) {
		customer.setCustomerEmail(customerEmail);
	}

	public void setCustomerName1(String customerName1) {
		customer.setCustomerName1(customerName1);
	}

	public void setCustomerName2(String customerName2) {
		customer.setCustomerName2(customerName2);
	}

	public void setCustomerPostalCode(String customerPostalCode) {
		customer.setCustomerPostalCode(customerPostalCode);
	}

	public void setCustomerRegNumber(String customerRegNumber) {
		customer.setCustomerRegNumber(customerRegNumber);
	}

	public void setCustomerTelephone(String customerTelephone) {
		customer.setCustomerTelephone(customerTelephone);
	}

	/**
	 * Editable is simply the inverse of the customer's lock flag, so setCustomerEditable(false)
	 * has the same effect as setCustomerLocked(true).
	 */
	public boolean isCustomerEditable() {
		return !customer.isLocked();
	}

	public void setCustomerEditable(boolean customerEditable) {
		customer.setLocked(!customerEditable);
	}

	public boolean isCustomerLocked() {
		return customer.isLocked();
	}

	public void setCustomerLocked(boolean customerLocked) {
		customer.setLocked(customerLocked);
	}

}
