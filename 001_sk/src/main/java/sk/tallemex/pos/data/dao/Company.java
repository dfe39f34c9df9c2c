/*
 * Holds one company row as bean fields and forwards each load, save and close to the static
 * methods of the db controller class with the same simple name. That shared name is why those
 * calls spell out the full package. validate requires a filled-in ico that no other company uses.
 * It does not call save, so callers run it before saving.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import localization.Localization;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Company record (public_data.company); load and save are delegated to the db controller.
 */
public class Company extends DbHolder {

    private String name;
    private String address1;
    private String address2;
    private String ico;
    private String city;
    private String postalCode;
    private String country;
    private String bankName;
    private String accountNumber;
    private String iban;
    private String telephone;
    private String fax;
    private String dic;
    private String icdph;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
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

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getIcdph() {
        return icdph;
    }

    public void setIcdph(String icdph) {
        this.icdph = icdph;
    }

    /**
     * @return new company record
     */
    public static Company create() {
        // Only builds an unsaved instance in memory; nothing reaches the database until save.
        return new Company();
    }

    public static Company open(Long id) {
        // The full class name is needed because this class shadows the controller's simple name
        // Company.
        return sk.tallemex.pos.data.db.controller.Company.open(id);
    }

    /**
     * @param ico
     * @return the company with this ico, or a new record when there is none
     */
    public static Company open(String ico) {
        // A missing ico gives a new record rather than null, so callers must check isNew to learn
        // whether the company exists.
        return sk.tallemex.pos.data.db.controller.Company.open(ico);
    }

    public void close() {
        sk.tallemex.pos.data.db.controller.Company.close(this);
    }

    public Company save() throws SQLException {
        // Performs no ico checks of its own; run validate first.
        return sk.tallemex.pos.data.db.controller.Company.save(this);
    }

    /**
     * The ico identifies the company (the configuration keeps it), so it must be filled in and
     * must not belong to another company.
     */
    public void validate() throws Exception {
        // A blank or whitespace-only ico fails before any lookup is made; for example "  " trims
        // to an empty string and throws no_ico.
        if (getIco() == null || getIco().trim().equals("")) {
            throw new Exception(Localization.getString("error.company.no_ico"));
        }
        // For a saved company that kept its ico, the lookup finds its own row, and the id
        // comparison below lets that pass.
        Company other = open(getIco());
        // A clash needs a saved company with a different id, and a new record from the lookup
        // means the ico is free. If this record is unsaved and its id is null, equals(null) is
        // false, so any saved company with the same ico throws.
        if (other != null && !other.isNew() && !other.getId().equals(getId())) {
            throw new Exception(Localization.getString("error.company.same_ico"));
        }
    }
}
