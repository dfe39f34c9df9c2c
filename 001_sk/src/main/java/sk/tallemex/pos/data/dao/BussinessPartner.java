/*
 * Holds one business partner's contact, tax, pricing and credit data and passes all persistence to
 * the controller class of the same simple name in sk.tallemex.pos.data.db.controller, so every
 * open, save, delete and close goes through it. The only state this class manages itself is a
 * PosSetup tied to posId: getPos opens it lazily and caches it, while setPosId and close release
 * it. validate checks that the partner code is present and not used by another record. toMessage
 * copies the contact fields into a Customer XML message.
 */
package sk.tallemex.pos.data.dao;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.message.xml.Customer;
import sk.tallemex.pos.communication.message.xml.Message;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class BussinessPartner extends DbHolder {

	/**
	 * Id of the POS the partner belongs to; null until set, and getPos opens PosSetup with
	 * whatever value it holds at that moment.
	 */
	private Long posId = null;

	private String name;

	private String icoPartner;

	private String address1;

	private String address2;

	private String postalCode;

	private String city;

	private String icdph;

	private String telephone;

	private String fax;

	private String contactPerson;

	private boolean customer = false;

	private boolean supplier = false;

	private int defaultPriceLevel = 0;

	private Number relativeDiscount = Number.ZERO;

	private Number absoluteDiscount = Number.ZERO;

	private String code;

	private String dic;

	private String pricelistName;

	/**
	 * Defaults to true, so a newly created partner has this flag set unless it is cleared.
	 */
	private boolean finishParagonWithoutPayment = true;

	private Number userCredit = Number.ZERO;

	private String userCreditPin = null;

	/**
	 * Starts as an empty string rather than null, so toMessage sends an empty partner card when
	 * none was set.
	 */
	private String partnerCard = "";

	private Number turnover = Number.ZERO;
	

	/**
	 * Cache for getPos that must stay in step with posId, which is why setPosId and close both
	 * close and clear it.
	 */
	private PosSetup refPos = null;

	public BussinessPartner() {
	}

	
	/**
	 * @return the finishParagonWithoutPayment
	 */
	public boolean isFinishParagonWithoutPayment() {
		return finishParagonWithoutPayment;
	}

	
	/**
	 * @param finishParagonWithoutPayment the finishParagonWithoutPayment to set
	 */
	public void setFinishParagonWithoutPayment(boolean finishParagonWithoutPayment) {
		this.finishParagonWithoutPayment = finishParagonWithoutPayment;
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

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public boolean isCustomer() {
		return customer;
	}

	public void setCustomer(boolean customer) {
		this.customer = customer;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getIcdph() {
		return icdph;
	}

	public void setIcdph(String icdph) {
		this.icdph = icdph;
	}

	public String getIcoPartner() {
		return icoPartner;
	}

	public void setIcoPartner(String ico) {
		this.icoPartner = ico;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public boolean isSupplier() {
		return supplier;
	}

	public void setSupplier(boolean supplier) {
		this.supplier = supplier;
	}

	public int getDefaultPriceLevel() {
		return defaultPriceLevel;
	}

	public void setDefaultPriceLevel(int defaultPriceLevel) {
		this.defaultPriceLevel = defaultPriceLevel;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telefon) {
		this.telephone = telefon;
	}

	public Number getAbsoluteDiscount() {
		return absoluteDiscount;
	}

	public void setAbsoluteDiscount(Number absoluteDiscount) {
		this.absoluteDiscount = absoluteDiscount;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDic() {
		return dic;
	}

	public void setDic(String dic) {
		this.dic = dic;
	}

	public Number getRelativeDiscount() {
		return relativeDiscount;
	}
	
	public Number getUserCredit() {
		return userCredit;
	}

	public void setUserCredit(Number userCredit) {
		this.userCredit = userCredit;
	}
	
	public Number getTurnover() {
		return turnover;
	}

	public void setTurnover(Number turnover) {
		this.turnover = turnover;
	}
	

	public String getUserCreditPin() {
		return userCreditPin;
	}

	public void setUserCreditPin(String userCreditPin) {
		this.userCreditPin = userCreditPin;
	}

	public void setRelativeDiscount(Number relativeDiscount) {
		this.relativeDiscount = relativeDiscount;
	}

	public String getPricelistName() {
		return pricelistName;
	}

	public void setPricelistName(String pricelistName) {
		this.pricelistName = pricelistName;
	}
	
	public void setPartnerCard(String code) {
		this.partnerCard = code;
	}

	public String getPartnerCard() {
		return partnerCard;
	}
	

	public Long getPosId() {
		return posId;
	}

	/**
	 * Objects.equals treats two nulls as equal, so only a real change of id closes the cached
	 * PosSetup; setting the same id keeps it, and the next getPos after a change opens the setup
	 * for the new id.
	 */
	public void setPosId(Long posId) {
		if (!java.util.Objects.equals(this.posId, posId)) {
			if (refPos != null) {
				refPos.close();
				refPos = null;
			}
		}

		this.posId = posId;
	}

	public static BussinessPartner create() {
		return new BussinessPartner();
	}

	public static BussinessPartner open(Long id) {
		return sk.tallemex.pos.data.db.controller.BussinessPartner.open(id);
	}

	public static BussinessPartner open(Integer posNumber, String ico) {
		return sk.tallemex.pos.data.db.controller.BussinessPartner.open(posNumber, ico);
	}
	
	/**
	 * Same lookup as the two-argument form, using the POS number of the current POS taken from
	 * ERPSingleton, so it searches only within that POS.
	 */
	public static BussinessPartner open(String ico) {
		return sk.tallemex.pos.data.db.controller.BussinessPartner.open(ERPSingleton.getPos().getPosNumber(), ico);
	}

	/**
	 * The cached PosSetup is closed first so no reference to it outlives the partner being handed
	 * to the controller's close.
	 */
	public void close() {
		if (refPos != null) {
			refPos.close();
			refPos = null;
		}

		sk.tallemex.pos.data.db.controller.BussinessPartner.close(this);
	}

	/**
	 * Passing a Statement lets the save run on one the caller already holds, for example together
	 * with other writes; the partner returned comes from the controller.
	 */
	public BussinessPartner save(Statement stmt) throws SQLException {
		return sk.tallemex.pos.data.db.controller.BussinessPartner.save(stmt, this);
	}

	public BussinessPartner save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.BussinessPartner.save(this);
	}

	/**
	 * Opens PosSetup only on first use and reuses it afterwards; if posId is still null, the open
	 * call receives null.
	 */
	public PosSetup getPos() {
		if (refPos == null) {
			refPos = PosSetup.open(posId);
		}

		return refPos;
	}

	public void delete() throws SQLException {
		sk.tallemex.pos.data.db.controller.BussinessPartner.delete(this);
	}

	public void delete(Statement stmt) throws SQLException {
		sk.tallemex.pos.data.db.controller.BussinessPartner.delete(stmt, this);
	}
	
	/**
	 * A code that is null, "" or only spaces fails first; otherwise the code must not belong to
	 * another record, e.g. if the controller finds code "A1" under id 5, a partner with id 5
	 * passes because it is editing itself, while one with id 7 or with no id yet throws the
	 * duplicate-code error.
	 */
	public void validate() throws Exception {
		if (getCode() == null || getCode().trim().equals("")) {
			throw new Exception(Localization.getString("error.customer.no_code"));
		} else {

				Long id = sk.tallemex.pos.data.db.controller.BussinessPartner.getCustomerId(getCode());
				if (id != null && !id.equals(getId()) ) {
					throw new Exception(Localization.getString("error.customer.same_customer_code"));
				}
		
		}
	}
	
	/**
	 * Only name, address, contact, icoPartner, icdph and partnerCard are copied; discounts, price
	 * level, credit, code and dic are left out of the message.
	 */
	public Message toMessage() {
		Customer customer = new Customer();
		customer.setAddress1(address1);
		customer.setAddress2(address2);
		customer.setCity(city);
		customer.setContactPerson(contactPerson);
		customer.setFax(fax);
		customer.setIcdph(icdph);
		customer.setIco(icoPartner);
		customer.setName(name);
		customer.setPostalCode(postalCode);
		customer.setTelephone(telephone);
		customer.setPartnerCard(this.partnerCard);
		
		return customer;
	}
	

}
