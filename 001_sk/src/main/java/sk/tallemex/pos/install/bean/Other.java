/*
 * Holds the company details and POS number entered during install as a JavaBean. The install
 * dialog binds one field to each property through paths such as other.ico, so renaming a getter or
 * setter breaks that field's binding.
 */
package sk.tallemex.pos.install.bean;

/**
 * Pos number and company data entered on the last data page of the install dialog.
 */
public class Other {

    /**
     * Every string field starts null until a setter is called or the user types into its bound
     * field.
     */
    private String name;

    private String address1;

    private String address2;

    private String city;

    private String ico;

    private String dic;

    private String icdph;

    private String dkp;

    /**
     * The only numeric property, yet it is bound to a text field like the rest. It starts at zero.
     */
    private int posNumber;

    public Other() {
        super();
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

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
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

    public String getDkp() {
        return dkp;
    }

    public void setDkp(String dkp) {
        this.dkp = dkp;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }
}
