/*
 * Holds the setup values for a device connection and receipt layout as a mutable bean. Defaults
 * come from the field initialisers, and the constructor picks a default serial port for the
 * operating system. Setup dialogs read and write the bean through its getters and setters. The
 * controllers take the three header lines and the doubleChar setting from it when they initialise
 * the device header. A few members compute a value rather than store one: getDisplays builds a
 * cached choice list, getAvailablePorts merges the driver's port list with the configured port,
 * and isVersion08/isVersion06 classify the firmware version string.
 */
package sk.tallemex.fm.bowa.pegas06.setup;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.fm.varos.fm3000.SerialDriver;
import sk.tallemex.utils.OsDependencie;

/**
 * The pegas08 ConfigBean extends this class and fills the same protected displays cache with its
 * own entries.
 */
public class ConfigBean {

	private int deviceNumber = 1;

	/**
	 * Index into the list from getDisplays; each entry there starts with its index, so 0 matches
	 * the "0 - ..." entry.
	 */
	private int displayType = 0;

	/**
	 * Stored as an int; setBaudRateString is the text entry point and ignores values that do not
	 * parse.
	 */
	private int baudRate = 57600;

	/**
	 * Left unset by the initialisers; the constructor always fills it with a platform default.
	 */
	private String communicationPort;

	private boolean electronicalJournal = true;

	private String vatE = "";

	private String vatD = "";

	private String vatC = "0";

	private String vatB = "";

	private String vatA = "19";

	private int paragonHeaderLogo = 0;
	
	private int paragonFooterLogo = 0;

	private int noFmHeaderLogo = 0;
	
	private int noFmFooterLogo = 0;
	
	private String electronicalJournalDir = "fm.journal";

	private boolean extendedClosure = false;

	private boolean printCommodityCode = false;
	
	/**
	 * Has no default, so it stays null until set, and isVersion08 then returns false.
	 */
	private String firmwareVersion;
	
	private boolean printPaymentsOverFm = true;
	
	/**
	 * The controllers' initHeader uses only its first character; an empty string there falls back
	 * to '_'.
	 */
	private String doubleChar = "_";
	
	private String header1 = "";
	
	private String header2 = "";
	
	private String header3 = "";
	
	private boolean testOpenedParagonBeforeEveryOperation = false;
	
	private boolean lowLevelLog = false;

	/**
	 * Linux gets "/dev/ttyS1" and any other system gets "COM1", so a fresh bean always has a
	 * non-null port.
	 */
	public ConfigBean() {
		if (OsDependencie.isLinux())
			communicationPort = "/dev/ttyS1";
		else
			communicationPort = "COM1";
	}
	
	/**
	 * Protected so the pegas08 subclass can fill the same cache with its own entries; null means
	 * the list is not built yet.
	 */
	protected List<String> displays = null;

	/**
	 * Builds the one-entry list on the first call and returns that same list afterwards, so any
	 * change a caller makes to it persists.
	 */
	public List<String> getDisplays() {
		if (displays == null) {
			displays = new ArrayList<String>();
			displays.add("0 - "
					+ FMInterface.getString("dialog.config_view.display_type_06.type_0"));
		}
		return displays;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}
	
	/**
	 * String form for text fields, e.g. 57600 becomes "57600".
	 */
	public String getBaudRateString() {
		return baudRate+"";
	}

	/**
	 * Input that does not parse, including null, keeps the current rate: "abc" leaves 57600 in
	 * place.
	 */
	public void setBaudRateString(String baudRate) {
		try {
			this.baudRate = Integer.parseInt(baudRate);
		} catch (NumberFormatException e) {
		}
	}

	public String getCommunicationPort() {
		return communicationPort;
	}

	public void setCommunicationPort(String communicationPort) {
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

	public String getElectronicalJournalDir() {
		return electronicalJournalDir;
	}

	public void setElectronicalJournalDir(String electronicalJournalDir) {
		this.electronicalJournalDir = electronicalJournalDir;
	}

	public boolean isExtendedClosure() {
		return extendedClosure;
	}

	public void setExtendedClosure(boolean extendedClosure) {
		this.extendedClosure = extendedClosure;
	}

	public boolean isPrintCommodityCode() {
		return printCommodityCode;
	}

	public void setPrintCommodityCode(boolean printCommodityCode) {
		this.printCommodityCode = printCommodityCode;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public boolean isPrintPaymentsOverFm() {
		return printPaymentsOverFm;
	}

	public void setPrintPaymentsOverFm(boolean printPaymentsOverFm) {
		this.printPaymentsOverFm = printPaymentsOverFm;
	}


	public String getDoubleChar() {
		return doubleChar;
	}

	public void setDoubleChar(String doubleChar) {
		this.doubleChar = doubleChar;
	}

	public String getHeader1() {
		return header1;
	}

	public void setHeader1(String header1) {
		this.header1 = header1;
	}

	public String getHeader2() {
		return header2;
	}

	public void setHeader2(String header2) {
		this.header2 = header2;
	}

	public String getHeader3() {
		return header3;
	}

	public void setHeader3(String header3) {
		this.header3 = header3;
	}

	public boolean isTestOpenedParagonBeforeEveryOperation() {
		return testOpenedParagonBeforeEveryOperation;
	}

	public void setTestOpenedParagonBeforeEveryOperation(
			boolean testOpenedParagonBeforeEveryOperation) {
		this.testOpenedParagonBeforeEveryOperation = testOpenedParagonBeforeEveryOperation;
	}

	public boolean isLowLevelLog() {
		return lowLevelLog;
	}

	public void setLowLevelLog(boolean lowLevelLog) {
		this.lowLevelLog = lowLevelLog;
	}
	
	/**
	 * Lists the ports that SerialDriver reports, then appends the configured port if it is not
	 * among them, so a port set by hand still appears as a choice. Example: driver ports COM1 and
	 * COM3 with COM5 configured give COM1, COM3, COM5; with COM3 configured the list stays COM1,
	 * COM3.
	 */
	public List<String> getAvailablePorts() {
		String[] items = SerialDriver.getAvailableCommPorts();
		List<String> ports = new ArrayList<String>();
		boolean contain = false;
		for (int i=0; i<items.length; i++) {
			ports.add(items[i]);
			if (items[i].equals(getCommunicationPort())) contain = true;
		}
		if (!contain) {
			ports.add(getCommunicationPort());
		}
		return ports;
	}
	
	/**
	 * Parses firmwareVersion as an integer and answers true from 200 up: "200" gives true and
	 * "199" gives false. A null or non-numeric value such as "2.0" prints the stack trace and
	 * gives false.
	 */
	public boolean isVersion08() {
		try {
			int ver = Integer.parseInt(firmwareVersion);
			if (ver >= 200)
				return true;
			else
				return false;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Exact negation of isVersion08, so an unset or unparseable version counts as 06.
	 */
	public boolean isVersion06() {
		return !isVersion08();
	}

}
