/*
 * Holds the emulator section of the settings as XStream-mapped fields with plain getters and
 * setters. Any field missing from the XML keeps its initializer, so commandFile, inPort and the
 * five VAT values stay null and emulation stays off. The class has no alias of its own, so its XML
 * element name comes from the field that holds it in Setup.
 */
package sk.solnevik.fm.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class Emulator_fm3000 {
	@XStreamAlias("FM2000SCommandFile")
	private String commandFile = null;
	
	@XStreamAlias("EmulateFM2000S")
	private boolean emulateFM2000S = false;
	
	@XStreamAlias("VirtualInPort")
	private String inPort = null;
	
	/**
	 * Defaults to the Java charset name Cp1250 when the XML does not set it.
	 */
	@XStreamAlias("CharSet")
	private String charSet = "Cp1250";
	
	@XStreamAlias("FormatString")
	private String formatString="";

	/**
	 * Boxed Integer rather than int, so null can mean the rate was not configured, unlike zero;
	 * the same applies to VatB through VatE.
	 */
	@XStreamAlias("VatA")
	private Integer vatA = null;

	@XStreamAlias("VatB")
	private Integer vatB = null;

	@XStreamAlias("VatC")
	private Integer vatC = null;

	@XStreamAlias("VatD")
	private Integer vatD = null;

	@XStreamAlias("VatE")
	private Integer vatE = null;

	
	public String getCommandFile() {
		return commandFile;
	}

	public void setCommandFile(String commandFile) {
		this.commandFile = commandFile;
	}

	public boolean isEmulateFM2000S() {
		return emulateFM2000S;
	}

	public void setEmulateFM2000S(boolean emulateFM2000S) {
		this.emulateFM2000S = emulateFM2000S;
	}

	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public String getInPort() {
		return inPort;
	}

	public void setInPort(String inPort) {
		this.inPort = inPort;
	}

	public Integer getVatA() {
		return vatA;
	}

	public void setVatA(Integer vatA) {
		this.vatA = vatA;
	}

	public Integer getVatB() {
		return vatB;
	}

	public void setVatB(Integer vatB) {
		this.vatB = vatB;
	}

	public Integer getVatC() {
		return vatC;
	}

	public void setVatC(Integer vatC) {
		this.vatC = vatC;
	}

	public Integer getVatD() {
		return vatD;
	}

	public void setVatD(Integer vatD) {
		this.vatD = vatD;
	}

	public Integer getVatE() {
		return vatE;
	}

	public void setVatE(Integer vatE) {
		this.vatE = vatE;
	}
	
}
