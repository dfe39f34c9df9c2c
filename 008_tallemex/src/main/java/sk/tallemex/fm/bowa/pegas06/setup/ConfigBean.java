/*
 * Holds the configuration values for this register setup as plain properties. The constructor
 * fills in defaults, and the getters and setters read and replace one field at a time. The display
 * list is built on first request. No setter checks its value, so the caller must enforce any range
 * or format rules.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean {

  private int deviceNumber;

  private int displayType;

  /**
   * The constructor assigns this value again, as it does for communicationPort, so changing a
   * default means editing both places.
   */
  private int baudRate = 57600;

  private int communicationPort = 5 ;

  private boolean electronicalJournal;

  /**
   * The VAT fields hold text, not numbers. The constructor sets vatA to "19", vatC to "0" and the
   * others to empty strings. Setters store any text as given, including null, without parsing it.
   */
  private String vatE;

  private String vatD;

  private String vatC;

  private String vatB;

  private String vatA;

  private int paragonHeaderLogo;

  private int paragonFooterLogo;

  private int noFmHeaderLogo;

  private int noFmFooterLogo;

  /**
   * The constructor does not set this field or the three after it. They stay null or false until
   * their setters are called.
   */
  private String electronicalJournalDir;

  private boolean extendedClosure;

  private boolean printCommodityCode;

  private String firmwareVersion;

  /**
   * Stays null until getDisplays first runs. There is no setter, so that method is the only place
   * the list is created.
   */
  private List<Integer> displays = null;



  /**
   * Explicitly assigns most fields, so the state of a new bean is fixed here rather than by the
   * field initializers.
   */
  public ConfigBean() {
    deviceNumber = 1;
    displayType = 0;
    baudRate = 57600;
    communicationPort = 5;
    electronicalJournal = false;
    vatA = "19";
    vatB = "";
    vatC = "0";
    vatD = "";
    vatE = "";
    paragonHeaderLogo = 0;
    paragonFooterLogo = 0;
    noFmHeaderLogo = 0;
    noFmFooterLogo = 0;
  }

  /**
   * Returns the bean's own list, not a copy. Entries a caller adds or removes therefore stay in
   * the bean and are seen by every later call.
   */
  public List<Integer> getDisplays() {
    // The list is built only on the first call, holding the entries 0 and 1 in that order. Later
    // calls skip this and return the existing list.
    if( displays == null ) {
      displays = new ArrayList<Integer>();
      displays.add(0);
      displays.add(1);
    }
    return displays;
  }

  public int getBaudRate() {
    return baudRate;
  }

  public void setBaudRate(int baudRate) {
    this.baudRate = baudRate;
  }

  public int getCommunicationPort() {
    return communicationPort;
  }

  public void setCommunicationPort(int communicationPort) {
    this.communicationPort = communicationPort;
  }

  public int getDeviceNumber() {
    return deviceNumber;
  }

  public void setDeviceNumber(int deviceNumber) {
    this.deviceNumber = deviceNumber;
  }

  public int getDisplayType() {
    return displayType;
  }

  public void setDisplayType(int displayType) {
    this.displayType = displayType;
  }

  public boolean isElectronicalJournal() {
    return electronicalJournal;
  }

  public void setElectronicalJournal(boolean electronicalJournal) {
    this.electronicalJournal = electronicalJournal;
  }

  public int getNoFmFooterLogo() {
    return noFmFooterLogo;
  }

  public void setNoFmFooterLogo(int noFmFooterLogo) {
    this.noFmFooterLogo = noFmFooterLogo;
  }

  public int getNoFmHeaderLogo() {
    return noFmHeaderLogo;
  }

  public void setNoFmHeaderLogo(int noFmHeaderLogo) {
    this.noFmHeaderLogo = noFmHeaderLogo;
  }

  public int getParagonFooterLogo() {
    return paragonFooterLogo;
  }

  public void setParagonFooterLogo(int paragonFooterLogo) {
    this.paragonFooterLogo = paragonFooterLogo;
  }

  public int getParagonHeaderLogo() {
    return paragonHeaderLogo;
  }

  public void setParagonHeaderLogo(int paragonHeaderLogo) {
    this.paragonHeaderLogo = paragonHeaderLogo;
  }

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

  /**
   * @return the electronicalJournalDir
   */
  public String getElectronicalJournalDir() {
    return electronicalJournalDir;
  }

  /**
   * @param electronicalJournalDir the electronicalJournalDir to set
   */
  public void setElectronicalJournalDir(String electronicalJournalDir) {
    this.electronicalJournalDir = electronicalJournalDir;
  }

  /**
   * @return the extendedClosure
   */
  public boolean isExtendedClosure() {
    return extendedClosure;
  }

  /**
   * @param extendedClosure the extendedClosure to set
   */
  public void setExtendedClosure(boolean extendedClosure) {
    this.extendedClosure = extendedClosure;
  }

  /**
   * @return the printCommodityCode
   */
  public boolean isPrintCommodityCode() {
    return printCommodityCode;
  }

  /**
   * @param printCommodityCode the printCommodityCode to set
   */
  public void setPrintCommodityCode(boolean printCommodityCode) {
    this.printCommodityCode = printCommodityCode;
  }

  /**
   * @return the firmwareVersion
   */
  public String getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * @param firmwareVersion the firmwareVersion to set
   */
  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }
}
