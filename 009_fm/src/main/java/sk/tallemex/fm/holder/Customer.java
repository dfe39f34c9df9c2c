/*
 * Holds the customer's registration number, name, two address lines, city and postal code as plain
 * strings. Each value is read and written through its getter and setter with no checks or
 * conversion, so any field may be null or empty and reads back exactly as it was set.
 */
package sk.tallemex.fm.holder;

/**
 * Customer details printed on a paragon.
 */
public class Customer {
  private String regNumber;
  private String name;
  private String address1;
  private String address2;
  private String city;
  private String postalCode;

  public String getRegNumber() {
    return regNumber;
  }

  public void setRegNumber(String regNumber) {
    this.regNumber = regNumber;
  }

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
}
