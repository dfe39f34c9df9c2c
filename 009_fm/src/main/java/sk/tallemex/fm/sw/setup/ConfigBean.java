/*
 * Mutable holder for the settings edited in the configuration dialog: serial link parameters, VAT
 * rates, fiscal identity fields, five payment slots and two emulation flags. ConfigController
 * fills it from an Fm record and its payment map, hands it to the view and later passes it to
 * reinitFm. Every field starts from a default, and that default stays in force whenever no Fm is
 * loaded. Setters store what they get without checks; only setBaudRateString validates its input.
 */
package sk.tallemex.fm.sw.setup;

import java.math.BigDecimal;

public class ConfigBean {
    
    /**
     * Serial defaults used when nothing else sets them; ConfigController never loads these from
     * Fm, so they stay at 57600 and 5 unless its setters are called.
     */
    private int baudRate = 57600;
    private int communicationPort= 5;

    //dph stavby
    private String vatE = "";
    private String vatD = "";
    private String vatC = "0";
    private String vatB = "";
    private String vatA = "19";

    
    //fiscalne ulohy
    private String dkp = "";
    private String header = "";
    private String ico = "";
    private String dic = "";    
    private String icdph = "";
    private String sn = "";

    //nazvy platob
    private String payment1Name = "";
    private String payment2Name = "";
    private String payment3Name = "";
    private String payment4Name = "";
    private String payment16Name = "";

    //najmensia minca
    private BigDecimal payment1SmallestCoin = new BigDecimal("0.01");
    private BigDecimal payment2SmallestCoin = new BigDecimal("0.01");
    private BigDecimal payment3SmallestCoin = new BigDecimal("0.01");
    private BigDecimal payment4SmallestCoin = new BigDecimal("0.01");
    private BigDecimal payment16SmallestCoin = new BigDecimal("0.01");

    //mozno dost
    private boolean payment1Overpay = false;
    private boolean payment2Overpay = false;
    private boolean payment3Overpay = false;
    private boolean payment4Overpay = true;
    private boolean payment16Overpay = true;

    /**
     * The two emulation flags are independent; nothing here keeps onlyEmulation and
     * printerEmulation consistent with each other.
     */
    private boolean printerEmulation = false;
    private boolean onlyEmulation = false;
    
    
    public String getVatA() {
        return vatA;
    }
    public void setVatA(String vatA) {
        this.vatA = vatA;
    }
    public String getVatB() {
        return vatB;
    }
    public void setVatB(String vatB) {
        this.vatB = vatB;
    }
    public String getVatC() {
        return vatC;
    }
    public void setVatC(String vatC) {
        this.vatC = vatC;
    }
    public String getVatD() {
        return vatD;
    }
    public void setVatD(String vatD) {
        this.vatD = vatD;
    }
    public String getVatE() {
        return vatE;
    }
    public void setVatE(String vatE) {
        this.vatE = vatE;
    }
    public String getDkp() {
        return dkp;
    }
    public void setDkp(String dkp) {
        this.dkp = dkp;
    }
    public String getHeader() {
        return header;
    }
    public void setHeader(String header) {
        this.header = header;
    }
    public String getDic() {
        return dic;
    }
    public void setDic(String dic) {
        this.dic = dic;
    }
    public String getIco() {
        return ico;
    }
    public void setIco(String ico) {
        this.ico = ico;
    }
    
    public String getSn() {
        return sn;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    public String getIcdph() {
        return icdph;
    }
    public void setIcdph(String icdph) {
        this.icdph = icdph;
    }
    public String getPayment16Name() {
        return payment16Name;
    }
    public void setPayment16Name(String payment16Name) {
        this.payment16Name = payment16Name;
    }
    public boolean isPayment16Overpay() {
        return payment16Overpay;
    }
    public void setPayment16Overpay(boolean payment16Overopay) {
        this.payment16Overpay = payment16Overopay;
    }
    public BigDecimal getPayment16SmallestCoin() {
        return payment16SmallestCoin;
    }
    public void setPayment16SmallestCoin(BigDecimal payment16SmallestCoin) {
        this.payment16SmallestCoin = payment16SmallestCoin;
    }
    public String getPayment1Name() {
        return payment1Name;
    }
    public void setPayment1Name(String payment1Name) {
        this.payment1Name = payment1Name;
    }
    public boolean isPayment1Overpay() {
        return payment1Overpay;
    }
    public void setPayment1Overpay(boolean payment1Overopay) {
        this.payment1Overpay = payment1Overopay;
    }
    public BigDecimal getPayment1SmallestCoin() {
        return payment1SmallestCoin;
    }
    public void setPayment1SmallestCoin(BigDecimal payment1SmallestCoin) {
        this.payment1SmallestCoin = payment1SmallestCoin;
    }
    public String getPayment2Name() {
        return payment2Name;
    }
    public void setPayment2Name(String payment2Name) {
        this.payment2Name = payment2Name;
    }
    public boolean isPayment2Overpay() {
        return payment2Overpay;
    }
    public void setPayment2Overpay(boolean payment2Overopay) {
        this.payment2Overpay = payment2Overopay;
    }
    public BigDecimal getPayment2SmallestCoin() {
        return payment2SmallestCoin;
    }
    public void setPayment2SmallestCoin(BigDecimal payment2SmallestCoin) {
        this.payment2SmallestCoin = payment2SmallestCoin;
    }
    public String getPayment3Name() {
        return payment3Name;
    }
    public void setPayment3Name(String payment3Name) {
        this.payment3Name = payment3Name;
    }
    public boolean isPayment3Overpay() {
        return payment3Overpay;
    }
    public void setPayment3Overpay(boolean payment3Overopay) {
        this.payment3Overpay = payment3Overopay;
    }
    public BigDecimal getPayment3SmallestCoin() {
        return payment3SmallestCoin;
    }
    public void setPayment3SmallestCoin(BigDecimal payment3SmallestCoin) {
        this.payment3SmallestCoin = payment3SmallestCoin;
    }
    public String getPayment4Name() {
        return payment4Name;
    }
    public void setPayment4Name(String payment4Name) {
        this.payment4Name = payment4Name;
    }
    public boolean isPayment4Overpay() {
        return payment4Overpay;
    }
    public void setPayment4Overpay(boolean payment4Overopay) {
        this.payment4Overpay = payment4Overopay;
    }
    public BigDecimal getPayment4SmallestCoin() {
        return payment4SmallestCoin;
    }
    public void setPayment4SmallestCoin(BigDecimal payment4SmallestCoin) {
        this.payment4SmallestCoin = payment4SmallestCoin;
    }

    
    
    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
    
    /**
     * String concatenation gives the plain decimal form, for example 57600 becomes "57600".
     */
    public String getBaudRateString() {
        return "" + baudRate;
    }

    /**
     * Integer.parseInt accepts only an optional sign and digits, so null, blank, " 9600" with a
     * leading space or "abc" throw NumberFormatException. The exception is swallowed and the
     * previous rate, 57600 by default, is left unchanged; "9600" stores 9600.
     */
    public void setBaudRateString(String baudRate) {
        try {
            this.baudRate = Integer.parseInt(baudRate);
        }catch(java.lang.NumberFormatException e) {}
    }
    
    public int getCommunicationPort() {
        return communicationPort;
    }

    public void setCommunicationPort(int communicationPort) {
        this.communicationPort = communicationPort;
    }
    public boolean isPrinterEmulation() {
        return printerEmulation;
    }
    public void setPrinterEmulation(boolean printerEmulation) {
        this.printerEmulation = printerEmulation;
    }
    /**
     * Derived, not stored: always the negation of printerEmulation, with no setter of its own.
     */
    public boolean isUsePrinter() {
        return !printerEmulation;
    }
    public void setOnlyEmulation(boolean onlyEmulation) {
        this.onlyEmulation = onlyEmulation;
    }
    public boolean isOnlyEmulation() {
        return onlyEmulation;
    }
    /**
     * Likewise derived from onlyEmulation and read-only.
     */
    public boolean isNotOnlyEmulation() {
        return !isOnlyEmulation();
    }
}
