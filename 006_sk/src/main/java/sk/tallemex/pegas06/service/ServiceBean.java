/*
 * Keeps a device configuration profile in memory and loads it from or saves it to an XML file with
 * XStream. Fields marked with @XStreamAlias become named elements under a root element called
 * Profile. Transient fields, such as serial number, device state and the logo settings, are
 * skipped by XStream and get their values only through setters. open registers the aliases for
 * this class and ServicePayment, limits the allowed types and reads the file; readResolve then
 * fills in defaults for wrapper fields that came back null. save registers the same aliases and
 * writes an XML declaration followed by the bean, and the is...HeaderEnabled methods test
 * serialNumber's prefix.
 */
package sk.tallemex.pegas06.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pegas06.service.old.ServicePayment;
import sk.tallemex.utils.MsgUtils;

/**
 * Names the root XML element. The field profile below uses the same alias, but for a child
 * element, so the two names do not clash.
 */
@XStreamAlias("Profile")
public class ServiceBean {

    /**
     * XStream neither writes nor reads transient fields, so a loaded profile gets these four only
     * through their setters; serialNumber drives the header checks below.
     */
    private transient String deviceState = "";
    private transient String deviceMode = "";
    private transient String fmVersion = "";
    private transient String serialNumber = "";

    @XStreamAlias("DKP")
    private String dkp = "";

    @XStreamAlias("ICO")
    private String ico = "";

    @XStreamAlias("DIC")
    private String dic = "";

    /**
     * The VAT values may stay null. readResolve gives them no default, and their getters return
     * the wrapper, so callers must allow for null.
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
     * These are Boolean wrappers so that readResolve can see an absent value as null and set it to
     * true; the is...() getters unbox them.
     */
    @XStreamAlias("EnabledVatA")
    private Boolean enabledVatA = true;

    @XStreamAlias("EnabledVatB")
    private Boolean enabledVatB = true;

    @XStreamAlias("EnabledVatC")
    private Boolean enabledVatC = true;

    @XStreamAlias("EnabledVatD")
    private Boolean enabledVatD = true;

    @XStreamAlias("EnabledVatE")
    private Boolean enabledVatE = true;

    /**
     * The logo paths and left spacings are transient, so they are never part of the saved profile
     * file.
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
     * Null unless it is set or read from the file; readResolve leaves it alone.
     */
    @XStreamAlias("EURO")
    private Float euro = null;

    @XStreamAlias("Header1")
    private String header1 = "";

    @XStreamAlias("Header2")
    private String header2 = "";

    @XStreamAlias("Header3")
    private String header3 = "";

    @XStreamAlias("Header4")
    private String header4 = "";

    @XStreamAlias("Header5")
    private String header5 = "";

    @XStreamAlias("Header6")
    private String header6 = "";

    @XStreamAlias("HeaderDoubleSizeCharacter")
    private String headerDoubleSizeChar = "_";

    /**
     * Primitive booleans cannot be null, so readResolve has no entry for them.
     */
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
     * Written as the PaymentTypes element; reading it back depends on ServicePayment and ArrayList
     * being in restrictTypes' allowed list.
     */
    @XStreamAlias("PaymentTypes")
    private List<ServicePayment> payments = new ArrayList<ServicePayment>();

    @XStreamAlias("AdditionalHeader")
    private String additionalHeader = "";

    @XStreamAlias("AdditionalFooter")
    private String additionalFooter = "";

    /**
     * printerType and printerWidth are not unboxed by their getters, and readResolve does not
     * default them.
     */
    @XStreamAlias("PrinterType")
    private Integer printerType = 0;

    @XStreamAlias("PrinterWidth")
    private Integer printerWidth = 0;

    /**
     * These three flags and the Integer fields profile, deltaSI, dispF and prnBd are unboxed by
     * their getters, so readResolve must keep them non-null; getDeltaSI on a null field would
     * throw NullPointerException.
     */
    @XStreamAlias("ControlPasswordForSetVat")
    private Boolean controlPasswordForSetVat = true;

    @XStreamAlias("ControlPC")
    private Boolean controlPC = true;

    @XStreamAlias("CanOpenNextDayAfterClosure")
    private Boolean canOpenNextDayAfterClosure = true;

    @XStreamAlias("Profile")
    private Integer profile = 0;

    /**
     * The initializer and readResolve both use 366; keep the two values the same.
     */
    @XStreamAlias("DeltaSI")
    private Integer deltaSI = 366;

    @XStreamAlias("DispF")
    private Integer dispF = 0;

    @XStreamAlias("PRNBd")
    private Integer prnBd = 0;


    /**
     * Returns true when the serial number starts with PG01, PG02, PG04 or PG06: "PG04..." gives
     * true, while the initial empty serial number matches none and gives false. These prefixes do
     * not overlap PG03 and PG05 used by the MMC checks, so this method and those checks are never
     * true together.
     */
    public boolean isNvHeaderEnabled() {
        if (serialNumber.startsWith("PG01")
                || serialNumber.startsWith("PG02")
                || serialNumber.startsWith("PG04")
                || serialNumber.startsWith("PG06")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for a PG03 or PG05 prefix and false for anything else, PG01 included.
     */
    public boolean isMmc1HeaderEnabled() {
        if (serialNumber.startsWith("PG03") || serialNumber.startsWith("PG05")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same prefix test as isMmc1HeaderEnabled; changing one method does not change the
     * other.
     */
    public boolean isMmcHeaderEnabled() {
        if (serialNumber.startsWith("PG03") || serialNumber.startsWith("PG05")) {
            return true;
        } else {
            return false;
        }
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

    public boolean isAutomaticDisplay() {
        return automaticDisplay;
    }

    public void setAutomaticDisplay(boolean automaticDisplay) {
        this.automaticDisplay = automaticDisplay;
    }

    public boolean isAutomaticStrip() {
        return automaticStrip;
    }

    public void setAutomaticStrip(boolean automaticStrip) {
        this.automaticStrip = automaticStrip;
    }

    public boolean isControlTotalSum() {
        return controlTotalSum;
    }

    public void setControlTotalSum(boolean controlTotalSum) {
        this.controlTotalSum = controlTotalSum;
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

    public boolean isEuroMode() {
        return euroMode;
    }

    public void setEuroMode(boolean euroMode) {
        this.euroMode = euroMode;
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

    public String getHeader4() {
        return header4;
    }

    public void setHeader4(String header4) {
        this.header4 = header4;
    }

    public String getHeader5() {
        return header5;
    }

    public void setHeader5(String header5) {
        this.header5 = header5;
    }

    public String getHeader6() {
        return header6;
    }

    public void setHeader6(String header6) {
        this.header6 = header6;
    }

    public String getHeaderDoubleSizeChar() {
        return headerDoubleSizeChar;
    }

    public void setHeaderDoubleSizeChar(String headerDoubleSizeChar) {
        this.headerDoubleSizeChar = headerDoubleSizeChar;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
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

    /**
     * Returns the stored list itself, so changes made by the caller alter what save writes.
     */
    public List<ServicePayment> getPayments() {
        return payments;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setPayments(List<ServicePayment> payments) {
        this.payments = payments;
    }

    public boolean isPlatcaDPH() {
        return platcaDPH;
    }

    public void setPlatcaDPH(boolean platcaDPH) {
        this.platcaDPH = platcaDPH;
    }

    public boolean isPrintBarCode() {
        return printBarCode;
    }

    public void setPrintBarCode(boolean printBarCode) {
        this.printBarCode = printBarCode;
    }

    public boolean isSafeMode() {
        return safeMode;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * serialNumber is transient, so a profile read by open lacks it; set it before calling the
     * is...HeaderEnabled methods.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Unboxes enabledVatA, which the initializer, the primitive setter and readResolve keep
     * non-null.
     */
    public boolean isEnabledVatA() {
        return enabledVatA;
    }

    /**
     * Takes a primitive, so the field can never be set to null through this setter.
     */
    public void setEnabledVatA(boolean enabled) {
        this.enabledVatA = enabled;
    }

    public boolean isEnabledVatB() {
        return enabledVatB;
    }

    public void setEnabledVatB(boolean enabled) {
        this.enabledVatB = enabled;
    }

    public boolean isEnabledVatC() {
        return enabledVatC;
    }

    public void setEnabledVatC(boolean enabled) {
        this.enabledVatC = enabled;
    }

    public boolean isEnabledVatD() {
        return enabledVatD;
    }

    public void setEnabledVatD(boolean enabled) {
        this.enabledVatD = enabled;
    }

    public boolean isEnabledVatE() {
        return enabledVatE;
    }

    public void setEnabledVatE(boolean enabled) {
        this.enabledVatE = enabled;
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

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public String getFmVersion() {
        return fmVersion;
    }

    public void setFmVersion(String fmVersion) {
        this.fmVersion = fmVersion;
    }

    public Integer getPrinterType() {
        return printerType;
    }

    public void setPrinterType(Integer printerType) {
        this.printerType = printerType;
    }

    public Integer getPrinterWidth() {
        return printerWidth;
    }

    public void setPrinterWidth(Integer printerWidth) {
        this.printerWidth = printerWidth;
    }


    public boolean isControlPasswordForSetVat() {
        return controlPasswordForSetVat;
    }

    public void setControlPasswordForSetVat(boolean value) {
        this.controlPasswordForSetVat = value;
    }

    public boolean isControlPC() {
        return controlPC;
    }

    public void setControlPC(boolean value) {
        this.controlPC = value;
    }

    public boolean isCanOpenNextDayAfterClosure() {
        return canOpenNextDayAfterClosure;
    }

    public void setCanOpenNextDayAfterClosure(boolean value) {
        this.canOpenNextDayAfterClosure = value;
    }

    /**
     * Unboxes profile; readResolve sets it to 0 when the file lacked the element.
     */
    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getDeltaSI() {
        return deltaSI;
    }

    public void setDeltaSI(int delta) {
        this.deltaSI = delta;
    }

    public int getDispF() {
        return dispF;
    }

    public void setDispF(int display) {
        this.dispF = display;
    }

    public int getPRNBd() {
        return prnBd;
    }

    public void setPRNBd(int prnBd) {
        this.prnBd = prnBd;
    }

    /**
     * Reads a profile from filename. The aliases for both classes and the type limits must be set
     * before fromXML, or element names would not resolve or types would not be checked. On a
     * missing file, another I/O error or a SecurityException it prints the stack trace, shows the
     * message through MsgUtils.error and returns null, so callers must check for null. XStream's
     * own runtime exceptions, for malformed XML or a type outside the allowed set, are not caught
     * here and reach the caller.
     */
    public static ServiceBean open(String filename) {
        // try-with-resources closes the file stream even when fromXML throws.
        try (FileInputStream stream = new FileInputStream(filename)) {
            XStream xstream = new XStream(new DomDriver());
            Annotations.configureAliases(xstream, ServiceBean.class);
            Annotations.configureAliases(xstream, ServicePayment.class);
            restrictTypes(xstream);

            // XStream calls readResolve during this call, so the bean returned already has its
            // defaults filled in.
            return (ServiceBean) xstream.fromXML(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MsgUtils.error(e.getMessage());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            MsgUtils.error(e.getMessage());
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            MsgUtils.error(e.getMessage());
            return null;
        }
    }

    /**
     * NoTypePermission.NONE clears every earlier permission, so the later calls make up the whole
     * allow-list: null, primitive types, String, ArrayList and the two bean classes. A new
     * serialized field of any other type, for example a Date, must be added to allowTypes or
     * reading a file that contains it will fail.
     */
    private static void restrictTypes(XStream xstream) {
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] {
            ServiceBean.class, ServicePayment.class, String.class, ArrayList.class
        });
    }

    /**
     * Writes this bean to filename and replaces any existing file. An XML declaration naming UTF-8
     * and a newline come first, then the XStream output goes through the same UTF-8 writer, so the
     * declared encoding matches the bytes. Transient fields are left out. Returns true once toXML
     * returns; if the file cannot be opened, another I/O error occurs or a SecurityException is
     * thrown, it reports the message through MsgUtils.error and returns false. Unlike open, it
     * prints no stack trace.
     */
    public boolean save(String filename) {
        try (FileOutputStream stream = new FileOutputStream(filename)) {
            OutputStreamWriter outStream = new OutputStreamWriter(stream, "UTF-8");
            // No type permissions are set here, since they apply only when reading.
            XStream xstream = new XStream(new DomDriver());
            // These aliases must match those in open so the saved file can be read back.
            Annotations.configureAliases(xstream, ServiceBean.class);
            Annotations.configureAliases(xstream, ServicePayment.class);
            // toXML writes no declaration of its own, so it is written here by hand before the
            // bean.
            outStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            outStream.write("\n");
            xstream.toXML(this, outStream);
            return true;
        } catch (FileNotFoundException e) {
            MsgUtils.error(e.getMessage());
            return false;
        } catch (IOException e) {
            MsgUtils.error(e.getMessage());
            return false;
        } catch (SecurityException e) {
            MsgUtils.error(e.getMessage());
            return false;
        }
    }

    // Fills in defaults for fields missing from older profile files.
    protected Object readResolve() {
        // Each default here must equal the field's initializer (the flags true, profile 0, deltaSI
        // 366), so a profile read from an older file behaves like a newly built one.
        if (controlPasswordForSetVat == null)
            controlPasswordForSetVat = true;

        if (controlPC == null)
            controlPC = true;

        if (canOpenNextDayAfterClosure == null)
            canOpenNextDayAfterClosure = true;

        if (profile == null)
            profile = 0;

        if (enabledVatA == null) {
            enabledVatA = true;
        }

        if (enabledVatB == null) {
            enabledVatB = true;
        }

        if (enabledVatC == null) {
            enabledVatC = true;
        }

        if (enabledVatD == null) {
            enabledVatD = true;
        }

        if (enabledVatE == null) {
            enabledVatE = true;
        }

        if (deltaSI == null) {
            deltaSI = 366;
        }

        if (dispF == null) {
            dispF = 0;
        }

        if (prnBd == null) {
            prnBd = 0;
        }
        // Returning this makes this same instance the result of fromXML.
        return this;
    }

}
