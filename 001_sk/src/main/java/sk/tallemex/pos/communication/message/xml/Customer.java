/*
 * Carries the customer of a paragon between the POS and the communicator as an XStream element,
 * with each string field written as the child element its alias names. toPosHelper brings a
 * message back into local data by resolving it to a stored business partner through the ico alone.
 * The other fields are carried in the message but are not read here.
 */
package sk.tallemex.pos.communication.message.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import localization.Localization;
import sk.tallemex.pos.communicator.dao.Synchronization;
import sk.tallemex.pos.data.dao.BussinessPartner;

/**
 * Customer of a paragon message, filled from the business partner by BussinessPartner.toMessage.
 */
@XStreamAlias("Customer")
public class Customer extends Message {

	/**
	 * The alias, not the field name, is the element name in the XML. Renaming a field leaves the
	 * message format unchanged, but changing an alias changes it.
	 */
	@XStreamAlias("Name")
	private String name;

	@XStreamAlias("Ico")
	private String ico;

	@XStreamAlias("Icdph")
	private String icdph;

	@XStreamAlias("Address1")
	private String address1;

	@XStreamAlias("Address2")
	private String address2;

	@XStreamAlias("City")
	private String city;

	@XStreamAlias("PostalCode")
	private String postalCode;

	@XStreamAlias("ContactPerson")
	private String contactPerson;

	@XStreamAlias("Telephone")
	private String telephone;

	@XStreamAlias("Fax")
	private String fax;

	@XStreamAlias("PartnerCard")
	private String partnerCard;

	/**
	 * Reports the message kind through a constant of Message, so a handler can tell a customer
	 * from other messages without inspecting its class.
	 */
	public int getType() {
		return MESSAGE_CUSTOMER;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getIcdph() {
		return icdph;
	}

	public void setIcdph(String icdph) {
		this.icdph = icdph;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getPartnerCard() {
		return partnerCard;
	}

	public void setPartnerCard(String partnerCard) {
		this.partnerCard = partnerCard;
	}

	/**
	 * A customer travels only inside a paragon, so the communicator keeps no record of its own
	 * for it.
	 */
	public Synchronization toCommunicatorDao(long posId) {
		return null;
	}

	/**
	 * The business partner of this POS with the customer's ico. Throws when there is none.
	 */
	public BussinessPartner toPosHelper() throws Exception {
		// Only the ico is used as the key; the name, address and other fields of the message play
		// no part in finding the partner.
		BussinessPartner partner = BussinessPartner.open(getIco());
		// A null result and a record that has never been saved both count as no partner, so a
		// partner is returned only when it has a database row.
		if (partner == null || partner.isNew()) {
			throw new Exception(Localization.getString("errorMessage.communicator.customer_not_exist"));
		}
		return partner;
	}
}
