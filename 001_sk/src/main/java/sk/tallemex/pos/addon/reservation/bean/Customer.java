/*
 * Plain bean for the contact and address data of one reservation customer. The text fields start
 * as null and take whatever the setters give them, with no checking or trimming. Only the lock
 * flag has a default, false. The bean has no behaviour of its own; it just carries values between
 * the parts that read and fill them.
 */
package sk.tallemex.pos.addon.reservation.bean;

/**
 * Customer of a reservation. A locked customer is held by this POS in the remote system and is
 * not edited here.
 */
public class Customer {
	/**
	 * Registration number of the customer; it is null until set.
	 */
	private String customerRegNumber;
	private String customerName1;
	private String customerName2;
	private String customerAddress;
	private String customerCity;
	private String customerPostalCode;
	private String customerCountry;
	private String customerTelephone;
	private String customerEmail;
	/**
	 * False for a new customer; only setLocked changes it, and nothing in this bean keeps the
	 * other fields from changing while it is true.
	 */
	private boolean locked = false;

	public String getCustomerRegNumber() {
		return customerRegNumber;
	}

	public void setCustomerRegNumber(String customerRegNumber) {
		this.customerRegNumber = customerRegNumber;
	}

	public String getCustomerName1() {
		return customerName1;
	}

	public void setCustomerName1(String customerName1) {
		this.customerName1 = customerName1;
	}

	public String getCustomerName2() {
		return customerName2;
	}

	public void setCustomerName2(String customerName2) {
		this.customerName2 = customerName2;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerPostalCode() {
		return customerPostalCode;
	}

	public void setCustomerPostalCode(String customerPostalCode) {
		this.customerPostalCode = customerPostalCode;
	}

	public String getCustomerCountry() {
		return customerCountry;
	}

	public void setCustomerCountry(String customerCountry) {
		this.customerCountry = customerCountry;
	}

	public String getCustomerTelephone() {
		return customerTelephone;
	}

	public void setCustomerTelephone(String customerTelephone) {
		this.customerTelephone = customerTelephone;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
