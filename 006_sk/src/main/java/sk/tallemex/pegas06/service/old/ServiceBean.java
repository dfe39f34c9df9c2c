/*
 * Holds one device profile: identity numbers, receipt headers, VAT rates, a euro rate, on/off
 * flags and payment types, together with the live connection to the fiscal module. A profile
 * reaches this object from an XML file through open or from the connected module through findFM or
 * loadFromFM. It leaves it to an XML file through save or to the module through install, which
 * writes every value back over the serial link. findFM scans the serial ports, keeps the first
 * module that answers and then fills the profile from it. The working, logedIn and fmInterface
 * fields together decide which enable checks return true.
 */
package sk.tallemex.pegas06.service.old;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import sk.solnevik.fm.communication.serial.FileSerialCommunicationMirror;
import sk.solnevik.fm.communication.serial.SerialDriver;
import sk.solnevik.fm.pegas06.FMUtil;
import sk.solnevik.fm.pegas06.LowLevelFMInterface;
import sk.solnevik.fm.pegas06.Pegas06FMException;
import sk.solnevik.fm.setup.Device;
import sk.solnevik.fm.setup.Setup;
import sk.tallemex.pegas06.service.Constant;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.WindowUtils;

@XStreamAlias("Profile")
public class ServiceBean {
	/**
	 * Relative path to a batch file, built with the platform separator; the trailing space lets
	 * restartApp append its arguments directly.
	 */
	private static final String EXEC = "external"+File.separator+"external1.bat "; 
	
	/**
	 * Null until findFM connects or setFmInterface is called; every enable and isFm check tests
	 * this field first.
	 */
	private transient LowLevelFMInterface fmInterface = null;
	private transient FMUtil fmUtil = new FMUtil(false);
	/**
	 * Filled from the module's reply, never from a file, because XStream skips transient fields;
	 * the header checks below match on its prefix.
	 */
	private transient String serialNumber = "";
	
	@XStreamAlias("DKP")
	private String dkp = "";
	@XStreamAlias("ICO")
	private String ico = "";
	@XStreamAlias("DIC")
	private String dic = "";
	
	/**
	 * A null rate means the VAT level is unset: install then sends rate 0 with flag -1, and
	 * loadFromFM stores null when the module's field is blank.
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
	
	/**
	 * Logo paths and spacings are transient, so they live only in memory: they are neither saved
	 * to XML nor copied by open.
	 */
	private transient String logoPath1 = "";
	private transient String logoPath2 = "";
	private transient String logoPath3 = "";
	private transient String logoPath4 = "";
	private transient String logoPath5 = "";
	private transient String logoPath6 = "";
	
	private transient int logoLeftSpacing1 = 0;
	private transient int logoLeftSpacing2 = 0;
	private transient int logoLeftSpacing3 = 0;
	private transient int logoLeftSpacing4 = 0;
	private transient int logoLeftSpacing5 = 0;
	private transient int logoLeftSpacing6 = 0;
	
	/**
	 * Euro exchange rate; null when the module reports a blank field, and install reads it with
	 * floatValue, so it must be set before install.
	 */
	@XStreamAlias("EURO")
	private Float euro = null;
	
	@XStreamAlias("Header1")
	private String header1 = "";
	@XStreamAlias("Header2")
	private String header2 = "";
	@XStreamAlias("Header3")
	private String header3 = "";
	
	@XStreamAlias("HeaderDoubleSizeCharacter")
	private String headerDoubleSizeChar = "_";
	
	@XStreamAlias("SafeMode")
	private boolean safeMode = false;
	
	@XStreamAlias("AutoStrip")
	private boolean automaticStrip = true;
	@XStreamAlias("AutoDisplay")
	private boolean automaticDisplay = true;
	@XStreamAlias("EuroMode")
	private boolean euroMode = false;
	@XStreamAlias("ControlTotalSum")
	private boolean controlTotalSum = false;
	@XStreamAlias("VatPayer")
	private boolean platcaDPH = true;
	@XStreamAlias("PrintBarCode")
	private boolean printBarCode = false;
	
	/**
	 * Replaced in place by loadFromFM and findFM (cleared, then refilled) and swapped for the
	 * file's list by open.
	 */
	@XStreamAlias("PaymentTypes")
	private List<ServicePayment> payments = new ArrayList<ServicePayment>();
	
	@XStreamAlias("AdditionalHeader")
	private String additionalHeader = "";
	@XStreamAlias("AdditionalFooter")
	private String additionalFooter = "";
	
	/**
	 * Driver from the last connection attempt in findFM; it is replaced on each port and baud-rate
	 * try.
	 */
	private SerialDriver serialDriver = null;
	private boolean deviceLog = false;
	/**
	 * Added as a mirror to every driver findFM creates, but only while deviceLog is true.
	 */
	private FileSerialCommunicationMirror fileSerialCommunicationMirror = new FileSerialCommunicationMirror();
	private transient String filename = null;
	/**
	 * Starts true, so isEnabled and isEnabled06 return false until findFM finishes; findFM sets it
	 * true while loading and false at the end.
	 */
	private transient boolean working = true; 
	/**
	 * Set only by login and logout; combined with the enable checks to gate admin functions.
	 */
	private transient boolean logedIn = false;
	
	private transient Setup setup = null;
	/**
	 * Device number handed to setup.addDevice when findFM finds a module.
	 */
	private transient int deviceNumber = 31;
	private transient Device device = null;
	
	/**
	 * Loads the communication setup when the object is built, so findFM can register the port it
	 * finds in it.
	 */
	public ServiceBean (){
		setup  =Setup.loadSetup("communication.config");
	}
	
	public void setDeviceLog (boolean deviceLog) {
		this.deviceLog = deviceLog;
	}
	
	/**
	 * Prefix test on the serial number read from the module: "PG04..." gives true, "PG03..." gives
	 * false, and an empty serial number gives false.
	 */
	public boolean isNvHeaderEnabled(){
		if (serialNumber.startsWith("PG01") ||
				serialNumber.startsWith("PG02") ||
				serialNumber.startsWith("PG04") ||
				serialNumber.startsWith("PG06"))
			return true;
		
		return false;
	}
	
	/**
	 * True for the same two prefixes as isMmcHeaderEnabled, so the two checks always agree.
	 */
	public boolean isMmc1HeaderEnabled(){
		if (serialNumber.startsWith("PG03") || serialNumber.startsWith("PG05"))
			return true;
		
		return false;
	}
	
	public boolean isMmcHeaderEnabled(){	
		if (serialNumber.startsWith("PG03") || serialNumber.startsWith("PG05"))
			return true;
		
		return false;
	}
	
	/**
	 * Also points fmUtil at the same module, so both talk to one connection.
	 */
	public void setFmInterface (LowLevelFMInterface fmInterface){
		this.fmInterface = fmInterface;
		fmUtil.setFiscalModule(fmInterface);
	}
	
	public LowLevelFMInterface getFmInterface (){
		return fmInterface;
	}
	
	public FMUtil getFmUtil (){
		return fmUtil;
	}
	
	/**
	 * Replaces the helper without rebinding it; a later setFmInterface call rebinds whatever
	 * helper is set then.
	 */
	public void setFmUtil (FMUtil fmUtil){
		this.fmUtil = fmUtil;
	}
	
	/**
	 * True only when a module is known, its port is initialised and no findFM run is in progress.
	 */
	public boolean isEnabled (){
		if (fmInterface != null && !working && !isFmStopped())
			return true;
		
		return false;
	}
	
	/**
	 * Same gate as isEnabled, then by module version: 1 or 2 give false, while 0 and any other
	 * value give true.
	 */
	public boolean isEnabled06(){
		if (fmInterface != null && !working && !isFmStopped()){
			switch (fmInterface.getVersion()){
			case 0:
				return true;
			case 1:
			case 2:
				return false;
			default :
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * Requires both the connection gate and a successful login.
	 */
	public boolean isAdminEnabled(){
		if (isEnabled() && logedIn)
			return true;
		return false;
	}
	
	public boolean isAdminEnabled06(){
		if (isEnabled06() && logedIn)
			return true;
		return false;
	}
	

	public boolean isLogedIn(){
		return logedIn;
	}

	public boolean isLogedOut(){
		return !logedIn;
	}

	
    public String getSerialNumber() {
		return serialNumber;
	}


	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}


	public String getDic() {
		return dic;
	}


	public void setDic(String dic) {
		this.dic = dic;
	}


	public String getDkp() {
		return dkp;
	}


	public void setDkp(String dkp) {
		this.dkp = dkp;
	}


	public Float getEuro() {
		return euro;
	}


	public void setEuro(Float euro) {
		this.euro = euro;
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


	public String getIco() {
		return ico;
	}


	public void setIco(String ico) {
		this.ico = ico;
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


	public String getHeaderDoubleSizeChar() {
		return headerDoubleSizeChar;
	}


	public void setHeaderDoubleSizeChar(String headerDoubleSize) {
		this.headerDoubleSizeChar = headerDoubleSize;
	}


	public String getLogoPath1() {
		return logoPath1;
	}


	public void setLogoPath1(String logoPath1) {
		this.logoPath1 = logoPath1;
	}


	public String getLogoPath2() {
		return logoPath2;
	}


	public void setLogoPath2(String logoPath2) {
		this.logoPath2 = logoPath2;
	}


	public String getLogoPath3() {
		return logoPath3;
	}


	public void setLogoPath3(String logoPath3) {
		this.logoPath3 = logoPath3;
	}


	public String getLogoPath4() {
		return logoPath4;
	}


	public void setLogoPath4(String logoPath4) {
		this.logoPath4 = logoPath4;
	}


	public String getLogoPath5() {
		return logoPath5;
	}


	public void setLogoPath5(String logoPath5) {
		this.logoPath5 = logoPath5;
	}


	public String getLogoPath6() {
		return logoPath6;
	}


	public void setLogoPath6(String logoPath6) {
		this.logoPath6 = logoPath6;
	}


	public int getLogoLeftSpacing1() {
		return logoLeftSpacing1;
	}


	public void setLogoLeftSpacing1(int logoLeftSpacing1) {
		this.logoLeftSpacing1 = logoLeftSpacing1;
	}


	public int getLogoLeftSpacing2() {
		return logoLeftSpacing2;
	}


	public void setLogoLeftSpacing2(int logoLeftSpacing2) {
		this.logoLeftSpacing2 = logoLeftSpacing2;
	}


	public int getLogoLeftSpacing3() {
		return logoLeftSpacing3;
	}


	public void setLogoLeftSpacing3(int logoLeftSpacing3) {
		this.logoLeftSpacing3 = logoLeftSpacing3;
	}


	public int getLogoLeftSpacing4() {
		return logoLeftSpacing4;
	}


	public void setLogoLeftSpacing4(int logoLeftSpacing4) {
		this.logoLeftSpacing4 = logoLeftSpacing4;
	}


	public int getLogoLeftSpacing5() {
		return logoLeftSpacing5;
	}


	public void setLogoLeftSpacing5(int logoLeftSpacing5) {
		this.logoLeftSpacing5 = logoLeftSpacing5;
	}


	public int getLogoLeftSpacing6() {
		return logoLeftSpacing6;
	}


	public void setLogoLeftSpacing6(int logoLeftSpacing6) {
		this.logoLeftSpacing6 = logoLeftSpacing6;
	}


	public boolean isAutomaticDisplay() {
		return automaticDisplay;
	}


	public void setAutomaticDisplay(boolean automaticDisplay) {
		this.automaticDisplay = automaticDisplay;
	}
	
	/**
	 * Inverted view of automaticDisplay; setting it true clears the flag. The strip and VAT-payer
	 * pairs below work the same way.
	 */
	public boolean isNotAutomaticDisplay() {
		return !isAutomaticDisplay();
	}
	
	public void setNotAutomaticDisplay(boolean notAutomaticDisplay) {
		setAutomaticDisplay(!notAutomaticDisplay);
	}

	
	public boolean isAutomaticStrip() {
		return automaticStrip;
	}


	public void setAutomaticStrip(boolean automaticStrip) {
		this.automaticStrip = automaticStrip;
	}
	
	public boolean isNotAutomaticStrip() {
		return !isAutomaticStrip();
	}
	
	public void setNotAutomaticStrip(boolean notAutomaticStrip) {
		setAutomaticStrip(!notAutomaticStrip);
	}


	public boolean isControlTotalSum() {
		return controlTotalSum;
	}


	public void setControlTotalSum(boolean controlTotalSum) {
		this.controlTotalSum = controlTotalSum;
	}


	public boolean isEuroMode() {
		return euroMode;
	}


	public void setEuroMode(boolean euroMode) {
		this.euroMode = euroMode;
	}


	public boolean isPlatcaDPH() {
		return platcaDPH;
	}


	public void setPlatcaDPH(boolean platcaDPH) {
		this.platcaDPH = platcaDPH;
	}
	
	public boolean isNeplatcaDPH() {
		return !isPlatcaDPH();
	}
	
	public void setNeplatcaDPH(boolean neplatcaDPH) {
		setPlatcaDPH(!neplatcaDPH);
	}

	public boolean isSafeMode() {
		return safeMode;
	}


	public void setSafeMode(boolean safeMode) {
		this.safeMode = safeMode;
	}


	public boolean isPrintBarCode() {
		return printBarCode;
	}


	public void setPrintBarCode(boolean printBarCode) {
		this.printBarCode = printBarCode;
	}


	public List<ServicePayment> getPayments() {
		return payments;
	}


	public void setPayments(List<ServicePayment> payments) {
		this.payments = payments;
	}


	public String getAdditionalFooter() {
		return additionalFooter;
	}


	public void setAdditionalFooter(String additionalFooter) {
		this.additionalFooter = additionalFooter;
	}


	public String getAdditionalHeader() {
		return additionalHeader;
	}


	public void setAdditionalHeader(String additionalHeader) {
		this.additionalHeader = additionalHeader;
	}

	public boolean isWorking() {
		return working;
	}
	
	public void setWorking(boolean working) {
		this.working = working;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	

	/**
	 * save() with no argument writes to this filename, so it can run only after an open or save
	 * has set a name.
	 */
	public boolean isSaveEnabled(){
		if (filename == null)
			return false;
		return true;
	}
	
	public boolean isFmKnown (){
		if (fmInterface == null)
			return false;
		return true;
	}
	
	/**
	 * When no module is known, isFmStarted and isFmStopped both return false, so neither one is
	 * the negation of the other.
	 */
	public boolean isFmStarted (){
		if (isFmKnown() && fmInterface.isPortInitialized())
			return true;
		return false;
	}

	public boolean isFmStopped (){
		if (isFmKnown() && !fmInterface.isPortInitialized())
			return true;
		return false;
	}
	
	/**
	 * Only an exact match with the fixed literal logs in, and any other value logs out. The
	 * argument is dereferenced, so null throws NullPointerException.
	 */
	public void login (String login){
		if (login.equals("Sagep"))
			logedIn = true;
		else
			logedIn = false;
	}
	
	public void logout (){
		
			logedIn = false;
		
	}
	
	
	/**
	 * Serialises this object to XML with XStream. The annotation aliases make the root element
	 * "Profile", and transient fields are left out.
	 */
	public boolean save(String filename) {
		String oldFilename = this.filename;
		// The new name is stored before writing, and each catch branch puts the old name back, so
		// a failed save leaves filename unchanged.
		this.filename = filename;
		
		try (FileOutputStream stream = new FileOutputStream(filename)) {
			XStream xstream = new XStream(new DomDriver());
			// Aliases must be registered for both classes, or the payment entries would be written
			// under their class names.
			Annotations.configureAliases(xstream, new Class[]{ServiceBean.class});
			Annotations.configureAliases(xstream, new Class[]{ServicePayment.class});
			xstream.toXML(this, stream);
			stream.close();
			return true;
		} catch (FileNotFoundException e) {
			this.filename = oldFilename;
			MsgUtils.error(e.getMessage());
			return false;
		} catch (IOException e) {
			this.filename = oldFilename;
			MsgUtils.error(e.getMessage());
			return false;
		} catch (SecurityException e) {
			MsgUtils.error(e.getMessage());
			this.filename = oldFilename;
			return false;
		}
	}
	
	/**
	 * Saves to the current filename; callers should check isSaveEnabled first.
	 */
	public boolean save (){
		return save(filename);
	}
	
	/**
	 * Reads a profile into a separate instance, then copies only the persisted fields, so the
	 * connection, setup, login and logo settings of this object stay as they are.
	 */
	public boolean open (String filename){
		String oldFilename = this.filename;
		this.filename = filename;
		
		try (FileInputStream stream = new FileInputStream(filename)) {
			XStream xstream = new XStream(new DomDriver());
			Annotations.configureAliases(xstream, new Class[]{ServiceBean.class});
			Annotations.configureAliases(xstream, new Class[]{ServicePayment.class});
			// The cast assumes the file's root maps to ServiceBean, which the Profile alias
			// provides when the aliases above are registered.
			ServiceBean s = (ServiceBean) xstream.fromXML(stream);
			// copy values from s to this
			this.additionalFooter = s.additionalFooter;
			this.additionalHeader = s.additionalHeader;
			this.automaticDisplay = s.automaticDisplay;
			this.automaticStrip = s.automaticStrip;
			this.controlTotalSum = s.controlTotalSum;
			this.dic = s.dic;
			this.dkp = s.dkp;
			this.euro = s.euro;
			this.euroMode = s.euroMode;
			this.header1 = s.header1;
			this.header2 = s.header2;
			this.header3 = s.header3;
			this.headerDoubleSizeChar = s.headerDoubleSizeChar;
			this.ico = s.ico;
			this.platcaDPH = s.platcaDPH;
			this.printBarCode = s.printBarCode;
			this.safeMode = s.safeMode;
			this.vatA = s.vatA;
			this.vatB = s.vatB;
			this.vatC = s.vatC;
			this.vatD = s.vatD;
			this.vatE = s.vatE;
			// The deserialised list is taken by reference, not copied element by element.
			this.payments = s.payments;
			
			stream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.filename = oldFilename;
			MsgUtils.error(e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			this.filename = oldFilename;
			MsgUtils.error(e.getMessage());
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			this.filename = oldFilename;
			MsgUtils.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Writes the profile to the module in a fixed sequence: ICO, DIC, three headers, euro rate,
	 * VAT A to E, seven parameters, additional header and footer, payment types, and finally
	 * fiscalization with the DKP. Parameters 0, 4 and 5 (VAT payer, automatic display, automatic
	 * strip) send 0 when the flag is true; parameters 1, 2, 3 and 6 send 1 when true. These are
	 * the same polarities loadFromFM reads back. Any Pegas06FMException stops the sequence, so the
	 * steps after the failing call are not sent.
	 */
	public void install () throws Pegas06FMException {
		// ICO
		getFmInterface().setICO(1, "Pegas006", getIco());
		// DIC
		getFmInterface().setDIC(1, "Pegas006", getDic());
		// header; the double-size mark is matched as plain text, and an empty mark marks nothing
		String mark = getHeaderDoubleSizeChar()+"";
		getFmInterface().setHeader(1, "Pegas006", 1, mark.isEmpty() ? getHeader1() : getHeader1().replace(mark, "\u001F"));
		getFmInterface().setHeader(1, "Pegas006", 2, mark.isEmpty() ? getHeader2() : getHeader2().replace(mark, "\u001F"));
		getFmInterface().setHeader(1, "Pegas006", 3, mark.isEmpty() ? getHeader3() : getHeader3().replace(mark, "\u001F"));
		// euro
		getFmInterface().setEuroExchangeRate(1, getEuro().floatValue());
		// VAT
		if (getVatA() == null)
			getFmInterface().setVAT(1, "Pegas006", 'A', 0, -1);
		else
			getFmInterface().setVAT(1, "Pegas006", 'A', getVatA(), 1);
		
		// Each VAT level is handled alike: unset levels are sent as rate 0 with flag -1, and set
		// levels as their rate with flag 1.
		if (getVatB() == null)
			getFmInterface().setVAT(1, "Pegas006", 'B', 0, -1);
		else
			getFmInterface().setVAT(1, "Pegas006", 'B', getVatB(), 1);
		
		if (getVatC() == null)
			getFmInterface().setVAT(1, "Pegas006", 'C', 0, -1);
		else
			getFmInterface().setVAT(1, "Pegas006", 'C', getVatC(), 1);
		
		if (getVatD() == null)
			getFmInterface().setVAT(1, "Pegas006", 'D', 0, -1);
		else
			getFmInterface().setVAT(1, "Pegas006", 'D', getVatD(), 1);
		
		if (getVatE() == null)
			getFmInterface().setVAT(1, "Pegas006", 'E', 0, -1);
		else
			getFmInterface().setVAT(1, "Pegas006", 'E', getVatE(), 1);
		
		// PPDP
		if (isPlatcaDPH())
			getFmInterface().setParameter(1, "Pegas006", 0, 0);
		else
			getFmInterface().setParameter(1, "Pegas006", 0, 1);
		// UT
		if (isControlTotalSum())
			getFmInterface().setParameter(1, "Pegas006", 1, 1);
		else
			getFmInterface().setParameter(1, "Pegas006", 1, 0);
		// EKR
		if (isEuroMode())
			getFmInterface().setParameter(1, "Pegas006", 2, 1);
		else
			getFmInterface().setParameter(1, "Pegas006", 2, 0);
		// T
		if (isPrintBarCode())
			getFmInterface().setParameter(1, "Pegas006", 3, 1);
		else
			getFmInterface().setParameter(1, "Pegas006", 3, 0);
		// AD
		if (isAutomaticDisplay())
			getFmInterface().setParameter(1, "Pegas006", 4, 0);
		else
			getFmInterface().setParameter(1, "Pegas006", 4, 1);
		// AS
		if (isAutomaticStrip())
			getFmInterface().setParameter(1, "Pegas006", 5, 0);
		else
			getFmInterface().setParameter(1, "Pegas006", 5, 1);
		// SM
		if (isSafeMode())
			getFmInterface().setParameter(1, "Pegas006", 6, 1);
		else
			getFmInterface().setParameter(1, "Pegas006", 6, 0);
		
		// additional header
		getFmInterface().setAdditionalHeader(1, getAdditionalHeader());
		
		// additional footer
		getFmInterface().setAdditionalFooter(1, getAdditionalFooter());
		
		// PRTYP
		List<ServicePayment> payments = getPayments();
		// One setPaymentType call per entry, in list order, using code, minimum coin and overpay
		// flag; fiscalization with the DKP follows this loop as the last step.
		for (int i = 0; i < payments.size(); i++){
			ServicePayment payment = payments.get(i);
			getFmInterface().setPaymentType(1, payment.getPaymentCode(), payment.getMinCoin(), payment.isOverpay());
		}
		
		// DKP
		getFmInterface().fiscalization(1, "Pegas006", getDkp());
	}

	/**
	 * Reads the profile back from the connected module with the same parsing as findFM, but shows
	 * no progress messages and touches no dialog. Replies are split on ";" and read by position,
	 * starting at index 1.
	 */
	public void loadFromFM() throws Pegas06FMException {
		String[] data = null;
		// Identity fields are cleared first and then set only as far as the reply reaches. For
		// example, "x;PG03;123" sets the serial number and ICO and leaves DIC and DKP empty.
		data = fmInterface.getVariable(1, "E31").split(";");
		setSerialNumber("");
		setIco("");
		setDic("");
		setDkp("");
		if (data.length>1){
			setSerialNumber(data[1]);
			if (data.length>2){
				setIco(data[2]);
				if (data.length>3){
					setDic(data[3]);
					if (data.length>4){
						setDkp(data[4].trim());
					}
				}
			}
		}
		// This reply needs at least eight fields (indices 0 to 7); a ninth is optional and handled
		// below.
		data = fmInterface.getVariable(1, "151").split(";");
		// read the euro rate and the parameters, SM only if defined
		if (data[1].trim().equals(""))
			setEuro(null);
		else
			setEuro(Float.parseFloat(data[1]));
		
		// A "1" in field 2 means not a VAT payer. Fields 6 and 7 are inverted the same way, so "1"
		// turns automatic display or strip off.
		if (data[2].equals("1"))
			setPlatcaDPH(false);
		else
			setPlatcaDPH(true);
		
		if (data[3].equals("1"))
			setControlTotalSum(true);
		else
			setControlTotalSum(false);
		
		if (data[4].equals("1"))
			setEuroMode(true);
		else
			setEuroMode(false);
		
		if (data[5].equals("1"))
			setPrintBarCode(true);
		else
			setPrintBarCode(false);
		
		if (data[6].equals("1"))
			setAutomaticDisplay(false);
		else
			setAutomaticDisplay(true);
		
		if (data[7].equals("1"))
			setAutomaticStrip(false);
		else
			setAutomaticStrip(true);
		
		// A reply without field 8 throws here, and the empty catch leaves safeMode at its previous
		// value.
		try {
			if (data[8].equals("1"))
				setSafeMode(true);
			else
				setSafeMode(false);
		}
		catch (Exception e)  {
		}
		
		// The five VAT replies share one rule: a blank field 1 stores null, otherwise the field is
		// parsed as an integer.
		data = fmInterface.getVariable(1, "121").split(";");
		if (data[1].trim().equals(""))
			setVatA(null);
		else
			setVatA(Integer.parseInt(data[1]));
		
		data = fmInterface.getVariable(1,"122").split(";");
		if (data[1].trim().equals(""))
			setVatB(null);
		else
			setVatB(Integer.parseInt(data[1]));
		
		data = fmInterface.getVariable(1, "123").split(";");
		if (data[1].trim().equals(""))
			setVatC(null);
		else
			setVatC(Integer.parseInt(data[1]));
		
		data = fmInterface.getVariable(1, "124").split(";");
		if (data[1].trim().equals(""))
			setVatD(null);
		else
			setVatD(Integer.parseInt(data[1]));
		
		data = fmInterface.getVariable(1, "125").split(";");
		if (data[1].trim().equals(""))
			setVatE(null);
		else
			setVatE(Integer.parseInt(data[1]));
		
		
		// Payment types come as triples from index 1: code, minimum coin, overpay flag. For
		// example, "x;1;0.01;0;2;0.05;1" gives code 1, 0.01, overpay true, then code 2, 0.05,
		// overpay false, because "0" means overpay allowed.
		data = fmInterface.getVariable(1, "E41").split(";");
		getPayments().clear();
		for (int i = 1; i < data.length; i+=3){
			ServicePayment payment = new ServicePayment();
			payment.setPaymentCode(Integer.parseInt(data[i]));
			payment.setMinCoin(Float.parseFloat(data[i+1]));
			if (data[i+2].equals("0"))
				payment.setOverpay(true);
			else
				payment.setOverpay(false);
			getPayments().add(payment);
		}
	}
	
	/**
	 * Scans every available port at every configured baud rate and keeps the first module that
	 * answers. It then loads the profile and device status into this object and the dialog,
	 * choosing the dialog's layout by module version.
	 */
	public void findFM (final ServiceFrame dialog){
		// Closes a previously opened port before scanning, so the old module does not hold a port
		// the scan wants to try.
		try{
			if (getFmInterface() != null)
				if (getFmInterface().isPortInitialized())
					getFmInterface().closePort();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// The progress frame is shown through the event queue, while the scan itself keeps running
		// on the calling thread and updates the frame's message as it goes.
		final FindFMFrame frame = new FindFMFrame();
		Runnable r = new Runnable(){
			public void run() {
				WindowUtils.centerWindow(frame);
				frame.setMessage("Inicializ\u00E1cia ...");
				frame.setVisible(true);
			}
		};
		// The dialog's state and mode are blanked so that a failed scan does not leave values from
		// an earlier module on screen.
		EventQueue.invokeLater(r);
		dialog.setDeviceState("");
		dialog.setDeviceMode("");
		// Look for FM
		System.out.println(deviceLog+"");
		// Ports form the outer loop and baud rates the inner loop, so all rates of one port are
		// tried before the next port.
		String[] ports = SerialDriver.getAvailableCommPorts();
		for (int i = 0; i < ports.length; i++){
			for (int j = 0; j < Constant.BAUD_RATES.length; j++){
				System.out.println(ports[i]+" [" + Constant.BAUD_RATES[j] + "]");
				frame.setMessage("Trying connect to "+ports[i]+" ["+Constant.BAUD_RATES[j]+"]");
				try {
					// A new driver and interface are created for each try; the mirror is attached
					// only when device logging is on.
					serialDriver = new SerialDriver(ports[i], Constant.BAUD_RATES[j], 1);
					if (deviceLog)
						serialDriver.addMirror(fileSerialCommunicationMirror);
					fmInterface = new LowLevelFMInterface(serialDriver);
					fmInterface.openPort();
					// A variable read serves as the probe: only a reply without a
					// Pegas06FMException counts as a module found.
					fmInterface.getVariable(1, "E51");
					dialog.setTitle("Pegas06 ["+ports[i]+"/"+Constant.BAUD_RATES[j]+"]");
					
					// The working port and rate are recorded as a device in the shared setup
					// before leaving the inner loop.
					device = setup.addDevice(deviceNumber, ports[i], Constant.BAUD_RATES[j]);
					break;
				} catch (Pegas06FMException e) {
					try{
						if (getFmInterface() != null)
							if (getFmInterface().isPortInitialized())
								getFmInterface().closePort();
					}
					catch (Exception e1){
					}
					// Cleared after each failed try, so a non-null fmInterface after the loops
					// means a module was found.
					fmInterface = null;
				}
			}
			// Leaves the port loop too once a module is found; otherwise the next port is tried.
			if (fmInterface != null)
				break;
		}
		// Rebinds fmUtil even when the scan found nothing, which leaves both without a module.
		setFmInterface(fmInterface);
		// Keeps the enable checks false while the profile loads.
		setWorking(true);
		if (fmInterface != null) {
			try {
				
				// Loads the same fields in the same order as loadFromFM, updating the progress
				// frame before each read.
				frame.setMessage("Loading ... E31");
				
				// load params
				String[] data = fmInterface.getVariable(1, "E31").split(";");
				setSerialNumber("");
				setIco("");
				setDic("");
				setDkp("");
				if (data.length>1){
					setSerialNumber(data[1]);
					if (data.length>2){
						setIco(data[2]);
						if (data.length>3){
							setDic(data[3]);
							if (data.length>4){
								setDkp(data[4].trim());
							}
						}
					}
				}

				frame.setMessage("Loading ... 151");
				
				// Needs fields 0 to 7 as in loadFromFM; a missing field 8 is swallowed below.
				data = fmInterface.getVariable(1, "151").split(";");
				// read the euro rate and the parameters, SM only if defined
				if (data[1].trim().equals(""))
					setEuro(null);
				else
					setEuro(Float.parseFloat(data[1]));
				
				if (data[2].equals("1"))
					setPlatcaDPH(false);
				else
					setPlatcaDPH(true);
				
				if (data[3].equals("1"))
					setControlTotalSum(true);
				else
					setControlTotalSum(false);
				
				if (data[4].equals("1"))
					setEuroMode(true);
				else
					setEuroMode(false);
				
				if (data[5].equals("1"))
					setPrintBarCode(true);
				else
					setPrintBarCode(false);
				
				if (data[6].equals("1"))
					setAutomaticDisplay(false);
				else
					setAutomaticDisplay(true);
				
				if (data[7].equals("1"))
					setAutomaticStrip(false);
				else
					setAutomaticStrip(true);
				
				// if SM defined also read SM
				try {
					if (data[8].equals("1"))
						setSafeMode(true);
					else
						setSafeMode(false);
				}
				catch (Exception e)  {
				}
				
				frame.setMessage("Loading ... 121");
				
				data = fmInterface.getVariable(1, "121").split(";");
				if (data[1].trim().equals(""))
					setVatA(null);
				else
					setVatA(Integer.parseInt(data[1]));
				
				frame.setMessage("Loading ... 122");
				
				data = fmInterface.getVariable(1, "122").split(";");
				if (data[1].trim().equals(""))
					setVatB(null);
				else
					setVatB(Integer.parseInt(data[1]));
				
				frame.setMessage("Loading ... 123");

				data = fmInterface.getVariable(1, "123").split(";");
				if (data[1].trim().equals(""))
					setVatC(null);
				else
					setVatC(Integer.parseInt(data[1]));
				
				frame.setMessage("Loading ... 124");

				data = fmInterface.getVariable(1, "124").split(";");
				if (data[1].trim().equals(""))
					setVatD(null);
				else
					setVatD(Integer.parseInt(data[1]));

				frame.setMessage("Loading ... 125");
				
				data = fmInterface.getVariable(1, "125").split(";");
				if (data[1].trim().equals(""))
					setVatE(null);
				else
					setVatE(Integer.parseInt(data[1]));

				frame.setMessage("Loading ... E41");

				data = fmInterface.getVariable(1, "E41").split(";");
				// Same triple layout as in loadFromFM: code, minimum coin, and "0" meaning overpay
				// allowed.
				getPayments().clear();
				for (int i = 1; i < data.length; i+=3){
					ServicePayment payment = new ServicePayment();
					payment.setPaymentCode(Integer.parseInt(data[i]));
					payment.setMinCoin(Float.parseFloat(data[i+1]));
					if (data[i+2].equals("0"))
						payment.setOverpay(true);
					else
						payment.setOverpay(false);
					getPayments().add(payment);
				}
				
				// F11
				data = fmInterface.getVariable(1, "F11").split(";");
				// Status fields 5 and 6 go to the dialog as they are; field 7, when present, is
				// the version text, and otherwise an empty string is shown.
				dialog.setDeviceState(data[5]);
				dialog.setDeviceMode(data[6]);
				if (data.length > 7 && data[7] != null)
					dialog.setFmVersion(data[7]);
				else
					dialog.setFmVersion("");
				
				// Version 0 sets up the dialog's 06 layout and versions 1 and 2 the 08 layout; any
				// other version leaves the dialog as it is.
				switch (fmInterface.getVersion()){
				case 0:
					dialog.initVersion06(this);
					break;
				case 1:
				case 2:
					dialog.initVersion08(this);
					break;
				default :
				}
				
			} catch (Pegas06FMException e) {
				// Module errors show their error code, and any other failure during loading shows
				// its message; either way the scan result is kept.
				MsgUtils.error(e.getErrorCode()+"", dialog);
			}
			catch (Exception e) {
				MsgUtils.error(e.getMessage(), dialog);
			}
		}
		// Runs whether or not a module was found, so the enable checks open up and the progress
		// frame closes.
		setWorking(false);
		frame.dispose();
	}
	
	
	public Setup getSetup() {
		return setup;
	}


	public void setSetup(Setup setup) {
		this.setup = setup;
	}


	/**
	 * Opens the server settings dialog for this profile and returns the dialog's result.
	 */
	public boolean runServerSetup (ServiceFrame parent){
		ServerBean bean = new ServerBean(this, parent);
		return bean.runDialog();
	}

	/**
	 * Opens the emulator settings dialog for this profile and returns the dialog's result.
	 */
	public boolean runEmulatorFm3000Setup(ServiceFrame parent){
		EmulatorBean bean = new EmulatorBean(this, parent);
		return bean.runDialog();
	}
	
	public int getDeviceNumber() {
		return deviceNumber;
	}


	public Device getDevice() {
		return device;
	}


	/**
	 * Creates a lock file, writes the current time in milliseconds to it, starts the external
	 * batch with restart arguments, deletes the lock file and exits the JVM.
	 */
	public void restartApp() {
		File lockFile = new File("restart.lck");
		FileOutputStream lockFileStream = null;
		try {
			lockFileStream = new FileOutputStream(lockFile);
			// The result of tryLock is not checked, so execution continues whether or not the lock
			// is taken.
			lockFileStream.getChannel().tryLock();
			lockFileStream.write(new Long(System.currentTimeMillis()).toString().getBytes());
			lockFileStream.flush();
			
			
	      Runtime rt = Runtime.getRuntime();
	  	  // Arguments are appended to the batch path after its trailing space; Runtime.exec splits
	  	  // the command string on whitespace.
	  	  Process proc = rt.exec(EXEC+". . Pegas06Service.exe -restart");
	  	  	  
	    
	      InputStream stderr = proc.getInputStream();
	      InputStreamReader isr = new InputStreamReader(stderr);
	      BufferedReader br = new BufferedReader(isr);
	      String line=null;
	  	
	      // The lock file is closed and deleted before exit; System.exit then ends the JVM, so the
	      // code after the try block runs only when something in it throws.
	      try {lockFileStream.close();} catch (IOException e) {}
	      lockFile.delete();
	      System.exit(0);
		}
		catch (Throwable t){
			t.printStackTrace();
		}
		// Failure path: any Throwable is printed, then the stream is closed and the lock file
		// removed, and the application keeps running.
		if (lockFileStream != null){
			try {lockFileStream.close();} catch (IOException e) {}
			lockFile.delete();
		}
	}
	
	
}
