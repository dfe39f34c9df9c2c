/*
 * Holds the point-of-sale configuration and converts it to and from an XML file with XStream,
 * using the annotation aliases as element names. initSetup reads a Cp1250 stream into a Setup.
 * While XStream builds the object, readResolve fills many null wrapper fields with defaults.
 * Afterwards initSetup repairs the rounding steps, fills the remaining nulls and calls init on the
 * shopper, standard, restaurant and sound sub-setups. save calls prepareForSave on those same
 * parts and then writes the whole object back in Cp1250, and store opens the file in the
 * configuration folder and hands it to save.
 */
package helper.setup;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.Annotations;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.io.xml.DomDriver;

import general.ERPSingleton;

import helper.setup.restaurant.RestaurantDiagram;
import helper.setup.restaurant.TableDefinition;
import helper.setup.shopper.DiscountLevel;
import helper.setup.shopper.HardPlu;
import helper.setup.shopper.PresetTender;
import helper.setup.standard.Archive;
import helper.setup.standard.ParagonDescription;
import helper.setup.standard.PrintCommodityOrderToWarehouse;
import helper.setup.standard.PrinterSetup;
import helper.setup.standard.WarehouseDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Root element of the XML file; each field's alias below is the name of its child element, so
 * renaming an alias breaks reading of existing files while renaming a Java field does not.
 */
@XStreamAlias("Settings")
public class Setup {

    /**
     * Only the file name; store puts it under a folder named configuration, resolved against the
     * process working directory.
     */
    public static final String FILE_NAME = "moneyac.config";
    /**
     * Accepted values for posType; PC_POS_TYPE is the default a new Setup starts with.
     */
    public static final String PC_POS_TYPE = "standard";
    public static final String SHOPPER_POS_TYPE = "shopper";
    public static final String SHOPPER_POS_TYPE_SMALL = "shopper_small";
    public static final String RESTAURANT_POS_TYPE = "restaurant";
    public static final String RESTAURANT_POS_TYPE_SMALL = "restaurant_small";
    public static final String RESTAURANT_POS_TYPE_11x9 = "restaurant_11_9";
    public static final String SHOPPER_POS_TYPE_11x9 = "shopper_11_9";
    public static final String RESTAURANT_POS_TYPE_9x7 = "restaurant_9_7";
    public static final String RESTAURANT_POS_TYPE_15x15 = "restaurant_15_15";
    /**
     * Codes 0 to 2 kept in fmTimeSettingType; code 1 is the default both on construction and when
     * readResolve finds the field null.
     */
    public static final int FM_TIME_SETTING_TYPE_AUTOMATIC = 0;
    public static final int FM_TIME_SETTING_TYPE_INFORM_WHEN_DIFFERENCE_MORE_THEN_30_MINUTES = 1;
    public static final int FM_TIME_SETTING_TYPE_INFORM_WHEN_DIFFERENCE_MORE_THEN_30_MINUTES_WITH_CORRECTION_OPTION = 2;
    /**
     * Codes 0 to 4 kept in doAfterFinancialReport; 0 is the default both on construction and in
     * readResolve.
     */
    public static final int DO_AFTER_FINANCIAL_REPORT_NONE = 0;
    public static final int DO_AFTER_FINANCIAL_REPORT_PRINT_PLU_REPORT = 1;
    public static final int DO_AFTER_FINANCIAL_REPORT_PRINT_PLU_REPORT_FULL = 2;
    public static final int DO_AFTER_FINANCIAL_REPORT_EXPORT_PLU_REPORT_CSV = 3;
    public static final int DO_AFTER_FINANCIAL_REPORT_EXPORT_PLU_REPORT_XML = 4;

    // nastavenia databazy
    @XStreamAlias("Database")
    private Database database = new Database();

    // nastavenia behu komodity
    @XStreamAlias("CommodityBehaviour")
    private CommodityBehaviour commodityBehaviour = new CommodityBehaviour();

    // nastavenia zvukov
    @XStreamAlias("Sound")
    private Sound sound = new Sound();

    // nastavenia pre restauraciu
    @XStreamAlias("RestaurantSetup")
    private helper.setup.restaurant.Setup restaurantSetup = new helper.setup.restaurant.Setup();

    @XStreamAlias("ShopperSetup")
    private helper.setup.shopper.Setup shopperSetup = new helper.setup.shopper.Setup();

    @XStreamAlias("StandardSetup")
    private helper.setup.standard.Setup standardSetup = new helper.setup.standard.Setup();
    /**
     * First bar code reader; if the file gives no value, initSetup creates an empty BarCodeReader
     * after reading.
     */
    @XStreamAlias("BarCodeReader")
    private BarCodeReader barCodeReader = new BarCodeReader();
    
    /**
     * Second bar code reader; unlike the first, readResolve creates this one during reading when
     * it is null.
     */
    @XStreamAlias("BarCodeReader1")
    private BarCodeReader barCodeReader1 = new BarCodeReader();
    
    /**
     * initSetup replaces a null reader with a new RFIDReader, so code after loading can call it
     * without a null check.
     */
    @XStreamAlias("RFIDReader")
    private RFIDReader rfidReader = new RFIDReader();

    @XStreamAlias("ExternalDataBank")
    private String externalDbType = "";

    /**
     * Starts as "none"; readResolve overwrites whatever the file holds when
     * ERPSingleton.compactVersion is set.
     */
    @XStreamAlias("FiscalModuleType")
    private String fmType = "none";

    @XStreamAlias("POSNumber")
    private int posNumber = -1;

    @XStreamAlias("ICO")
    private String companyIco = "";

    @XStreamAlias("POSAmountPrecision")
    private int posAmountPrecision = 2;

    @XStreamAlias("POSType")
    private String posType = PC_POS_TYPE;

    @XStreamAlias("Language")
    private String language = "sk";

    @XStreamAlias("RemoteSystemType")
    private String remoteSystemType = "synchronization.none";

    @XStreamAlias("StartPrintServer")
    private boolean startPrintServer = true;

    @XStreamAlias("StartTerminalServer")
    private boolean startTerminalServer = true;

    /**
     * Kept as a wrapper so that a missing element can be detected as null; readResolve sets it to
     * true, because isStartCamareroServer unboxes it and would throw on null.
     */
    @XStreamAlias("StartCamarero")
    private Boolean startCamareroServer = true;

    @XStreamAlias("IgnoreCommodityAmount")
    private boolean ignoreCommodityAmount = false;

    @XStreamAlias("PrintDirectlyToDefaultPrinter")
    private boolean printDirectlyToDefaultPrinter = false;

    @XStreamAlias("PcSpeakerOn")
    private boolean pcSpeakerOn = false;

    @XStreamAlias("NumberOfDaysBeforeRemovingLogFiles")
    private int numberOfDaysBeforeRemovingLogFiles = 7;

    @XStreamAlias("DisplayKeyboardWithImage")
    private boolean displayKeyboardWithImage = false;

    /**
     * Payment terminal, scales and customer display start as null, and nothing in this class fills
     * them during loading, so readers of these values must handle null.
     */
    @XStreamAlias("PaymentTerminalType")
    private String paymentTerminal = null;

    @XStreamAlias("ElectronicalScaleType")
    private String scale = null;

    /**
     * Second scale; only getScale and setScale with number 1 reach it.
     */
    @XStreamAlias("ElectronicalScaleType1")
    private String scale1 = null;

    @XStreamAlias("CustomerDisplay")
    private String customerDisplay = null;

    /**
     * Rounding step for relative discounts; initSetup replaces any value of 0 or less with 0.01,
     * so loaded setups always have a positive step.
     */
    @XStreamAlias("RelativeDiscountCoinRound")
    private float relativeDiscountCoinRound = 0.01f;

    /**
     * Wrapper so that readResolve can replace a missing value with false; the getter returns a
     * primitive.
     */
    @XStreamAlias("ShutdownOSWhenExit")
    private Boolean shutdownOsWhenExit = false;

    @XStreamAlias("GroupSameItemOnParagon")
    private boolean groupSameItemOnParagon = false;

    @XStreamAlias("GroupSameItemOnParagonIgnoreAction")
    private boolean groupSameItemOnParagonIgnoreAction = false;

    /**
     * Rounding step for the paragon total; it gets the same repair as relativeDiscountCoinRound,
     * so a stored -1 becomes 0.01.
     */
    @XStreamAlias("TotalParagonPriceCoinRound")
    private float totalParagonPriceCoinRound = 0.01f;

    @XStreamAlias("SupressSellingToLossWarning")
    private boolean supressSellingToLossWarning = false;

    @XStreamAlias("KeyboardPath")
    private String keyboardPath = null;

    @XStreamAlias("WeightedCommodityEanContainPlu")
    private boolean weightedCommodityEanContainPlu = false;

    /**
     * readResolve sets this to true when null, matching the initializer.
     */
    @XStreamAlias("WeightedEanSize5")
    private Boolean weightedEanSize5 = true;

    @XStreamAlias("PluIsEan")
    private boolean pluIsEan = false;

    @XStreamAlias("ReturnCommodityReasonFixedText")
    private String returnCommodityReasonFixedText = "";

    @XStreamAlias("PrintPluWithName")
    private boolean printPluWithCommodityName = false;

    @XStreamAlias("DefaultThemeName")
    private String defaultThemeName = null;

    @XStreamAlias("DontUseIconOnActionKey")
    private boolean dontUseIconOnActionKey = false;

    @XStreamAlias("AddCustomerFromKeyboard")
    private boolean addCustomerFromKeyboard = false;

    /**
     * Stored inverted: the field holds the negation of what isOnlyAddressBookPersonification and
     * setOnlyAddressBookPersonification expose.
     */
    @XStreamAlias("PersonificationNotOnlyFromAddressBook")
    private boolean notOnlyAddressBookPersonification = false;

    /**
     * Wrapper with a default of 2; readResolve restores 2 when null because getUnitPricePrecision
     * unboxes it to int.
     */
    @XStreamAlias("UnitPricePrecision")
    private Integer unitPricePrecision = 2;

    @XStreamAlias("MediaKeyTextByPaymentType")
    private Boolean mediaKeyTextByPaymentType = true;

    @XStreamAlias("EventChannel")
    private Boolean eventChannel = false;

    /**
     * Holds one of the FM_TIME_SETTING_TYPE codes; readResolve restores code 1 when the file has
     * none.
     */
    @XStreamAlias("FmTimeSettingType")
    private Integer fmTimeSettingType = FM_TIME_SETTING_TYPE_INFORM_WHEN_DIFFERENCE_MORE_THEN_30_MINUTES;

    /**
     * readResolve sets a null value to 0; the getter unboxes it to long.
     */
    @XStreamAlias("UpgradeMessageLastClearTime")
    private Long upgradeMessageLastClearTime = 0L;

    @XStreamAlias("CoinListBeforeReport")
    private Boolean coinListBeforeReport = false;

    @XStreamAlias("SuperserverPort")
    private Integer superserverPort = 5578;

    @XStreamAlias("ShipmentOrderHeader")
    private String shipmentOrderHeader = "";

    @XStreamAlias("ShipmentOrderWithUserCredit")
    private Boolean shipmentOrderWithUserCredit = false;

    @XStreamAlias("ShipmentOrderCopy")
    private Integer shipmentOrderCopy = 0;

    @XStreamAlias("EditableUserCredit")
    private Boolean editableUserCredit = false;

    /**
     * Holds one of the DO_AFTER_FINANCIAL_REPORT codes; nothing in this class checks that it is in
     * the range 0 to 4.
     */
    @XStreamAlias("DoAfterFinancialReport")
    private Integer doAfterFinancialReport = DO_AFTER_FINANCIAL_REPORT_NONE;

    @XStreamAlias("AlternateParagonPrinter")
    private String alternateParagonPrinter = null;

    @XStreamAlias("AlternateParagonCopy")
    private Integer alternateParagonCopy = 1;
    
    /**
     * Null on a new Setup; readResolve puts a CameraCWatch here when the loaded value is null, so
     * only a Setup that was not read from XML keeps a null camera.
     */
    @XStreamAlias("Camera")
    private Camera camera = null;
    
    @XStreamAlias("PegasCommunicationServer")
    private PegasCommunicationServer pegasCommunicationServer = new PegasCommunicationServer();

    @XStreamAlias("PrintSequenceNumber")
    private Boolean printSequenceNumber = false;

    @XStreamAlias("PrintParagonItemsWithNoPrice")
    private Boolean printParagonItemsWithNoPrice = true;

    /**
     * initSetup replaces a null list with an empty ArrayList after reading.
     */
    @XStreamAlias("OtherPosList")
    private List<String> otherPosList = new ArrayList<String>();
    /**
     * initSetup restores 5556 when the loaded value is null; getPosPort returns the wrapper, so
     * callers who bypass initSetup may see null.
     */
    @XStreamAlias("PosPort")
    private Integer posPort = 5556;
    /**
     * The three font sizes default to 0.0 and are stored and returned without any check or
     * adjustment.
     */
    @XStreamAlias("ParagonFontSize")
    private float paragonFontSize = 0.0f;
    @XStreamAlias("TotalPriceFontSize")
    private float totalPriceFontSize = 0.0f;
    @XStreamAlias("DualPriceFontSize")
    private float dualPriceFontSize = 0.0f;
    @XStreamAlias("CanBeAbsoluteDiscountGreaterThenDiscountedPrice")
    private boolean canBeAbsoluteDiscountGreaterThenDiscountedPrice = true;
    @XStreamAlias("OrderPriceListByName")
    private boolean orderPriceListByName = true;
    /**
     * No initializer, so a new Setup starts with false; the XML alias is not derived from the
     * field name.
     */
    @XStreamAlias("CanDoCorrectionOnlyOnLastItem")
    private boolean canDoOnlyOneCorrection;
    
    /**
     * readResolve sets a null value to false; isWorkingWithSellingDay unboxes it.
     */
    @XStreamAlias("WorkingWithSellingDay")
    private Boolean workingWithSellingDay = false;

    /**
     * Returns the wrapper as stored; readResolve has replaced a null value with true during
     * loading.
     */
    public Boolean getMediaKeyTextByPaymentType() {
        return mediaKeyTextByPaymentType;
    }

    public void setMediaKeyTextByPaymentType(Boolean mediaKeyTextByPaymentType) {
        this.mediaKeyTextByPaymentType = mediaKeyTextByPaymentType;
    }

    public boolean isOrderPriceListByName() {
        return orderPriceListByName;
    }

    public void setOrderPriceListByName(boolean orderPriceListByName) {
        this.orderPriceListByName = orderPriceListByName;
    }

    public boolean isCanBeAbsoluteDiscountGreaterThenDiscountedPrice() {
        return canBeAbsoluteDiscountGreaterThenDiscountedPrice;
    }

    public void setCanBeAbsoluteDiscountGreaterThenDiscountedPrice(boolean canBeAbsoluteDiscountGreaterThenDiscountedPrice) {
        this.canBeAbsoluteDiscountGreaterThenDiscountedPrice = canBeAbsoluteDiscountGreaterThenDiscountedPrice;
    }
    
    

    public String getKeyboardPath() {
        return keyboardPath;
    }

    public void setKeyboardPath(String keyboardPath) {
        this.keyboardPath = keyboardPath;
    }

    public helper.setup.restaurant.Setup getRestaurantSetup() {
        return restaurantSetup;
    }

    public void setRestaurantSetup(helper.setup.restaurant.Setup restaurantSetup) {
        this.restaurantSetup = restaurantSetup;
    }

    public helper.setup.shopper.Setup getShopperSetup() {
        return shopperSetup;
    }

    public void setShopperSetup(helper.setup.shopper.Setup shopperSetup) {
        this.shopperSetup = shopperSetup;
    }

    public helper.setup.standard.Setup getStandardSetup() {
        return standardSetup;
    }

    public void setStandardSetup(helper.setup.standard.Setup standardSetup) {
        this.standardSetup = standardSetup;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public CommodityBehaviour getCommodityBehaviour() {
        return commodityBehaviour;
    }

    public void setCommodityBehaviour(CommodityBehaviour commodityBehaviour) {
        this.commodityBehaviour = commodityBehaviour;
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public String getCompanyIco() {
        return companyIco;
    }

    public void setCompanyIco(String companyIco) {
        this.companyIco = companyIco;
    }

    public boolean isPcSpeakerOn() {
        return pcSpeakerOn;
    }

    public void setPcSpeakerOn(boolean pcSpeakerOn) {
        this.pcSpeakerOn = pcSpeakerOn;
    }

    public String getFmType() {
        return fmType;
    }

    public void setFmType(String fmType) {
        this.fmType = fmType;
    }

    public String getPaymentTerminal() {
        return paymentTerminal;
    }

    public void setPaymentTerminal(String paymentTerminal) {
        this.paymentTerminal = paymentTerminal;
    }

    /**
     * Selects the scale by index: 1 returns the second scale and every other number, including 0,
     * returns the first, so getScale(2) gives the same value as getScale(0).
     */
    public String getScale(int number) {
        switch (number) {
            case 0:
                return scale;
            case 1:
                return scale1;
            default:
                return scale;

        }
    }

    /**
     * Uses the same index rule as getScale: 1 writes the second scale and any other number writes
     * the first.
     */
    public void setScale(String scale, int number) {
        switch (number) {
            case 0:
                this.scale = scale;
                break;
            case 1:
                this.scale1 = scale;
                break;
            default:
                this.scale = scale;
        }
    }

    public BarCodeReader getBarCodeReader() {
        return barCodeReader;
    }

    public void setBarCodeReader(BarCodeReader barCodeReader) {
        this.barCodeReader = barCodeReader;
    }

    public BarCodeReader getBarCodeReader1() {
        return barCodeReader1;
    }

    public void setBarCodeReader1(BarCodeReader barCodeReader) {
        this.barCodeReader1 = barCodeReader;
    }
    
    public RFIDReader getRFIDReader() {
        return rfidReader;
    }

    public void setRFIDReader(RFIDReader rfidReader) {
        this.rfidReader = rfidReader;
    }

    public String getExternalDbType() {
        return externalDbType;
    }

    public void setExternalDbType(String externalDbType) {
        this.externalDbType = externalDbType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getPosAmountPrecision() {
        return posAmountPrecision;
    }

    public void setPosAmountPrecision(int posAmountPrecision) {
        this.posAmountPrecision = posAmountPrecision;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public String getRemoteSystemType() {
        return remoteSystemType;
    }

    public void setRemoteSystemType(String type) {
        this.remoteSystemType = type;
    }

    public boolean isStartPrintServer() {
        return startPrintServer;
    }

    public void setStartPrintServer(boolean startPrintServer) {
        this.startPrintServer = startPrintServer;
    }

    public boolean isStartTerminalServer() {
        return startTerminalServer;
    }

    public void setStartTerminalServer(boolean startTerminalServer) {
        this.startTerminalServer = startTerminalServer;
    }

    /**
     * Unboxes the wrapper, which readResolve keeps from being null on loaded setups.
     */
    public boolean isStartCamareroServer() {
        return startCamareroServer;
    }

    public void setStartCamareroServer(boolean startCamareroServer) {
        this.startCamareroServer = startCamareroServer;
    }

    public void setParagonFontSize(float size) {
        this.paragonFontSize = size;
    }

    public float getParagonFontSize() {
        return paragonFontSize;
    }

    public void setTotalPriceFontSize(float size) {
        this.totalPriceFontSize = size;
    }

    public float getTotalPriceFontSize() {
        return totalPriceFontSize;
    }

    public void setDualPriceFontSize(float size) {
        this.dualPriceFontSize = size;
    }

    public float getDualPriceFontSize() {
        return dualPriceFontSize;
    }

    public String getCustomerDisplay() {
        return customerDisplay;
    }

    public void setCustomerDisplay(String customerDisplay) {
        this.customerDisplay = customerDisplay;
    }

    /**
     * Paired with isIgnoreWithCommodityAmount, which reads the same field.
     */
    public void setIgnoreCommodityAmount(boolean value) {
        ignoreCommodityAmount = value;
    }

    public boolean isIgnoreWithCommodityAmount() {
        return ignoreCommodityAmount;
    }

    public boolean isPrintDirectlyToDefaultPrinter() {
        return printDirectlyToDefaultPrinter;
    }

    public void setPrintDirectlyToDefaultPrinter(boolean printDirectToDefaultPrinter) {
        this.printDirectlyToDefaultPrinter = printDirectToDefaultPrinter;
    }

    public int getNumberOfDaysBeforeRemovingLogFiles() {
        return numberOfDaysBeforeRemovingLogFiles;
    }

    public void setNumberOfDaysBeforeRemovingLogFiles(int numberOfDaysBeforeRemovingLogFiles) {
        this.numberOfDaysBeforeRemovingLogFiles = numberOfDaysBeforeRemovingLogFiles;
    }

    public boolean isDisplayKeyboardWithImage() {
        return displayKeyboardWithImage;
    }

    public void setDisplayKeyboardWithImage(boolean displayKeyboardWithImage) {
        this.displayKeyboardWithImage = displayKeyboardWithImage;
    }

    public float getRelativeDiscountCoinRound() {
        return relativeDiscountCoinRound;
    }

    public void setRelativeDiscountCoinRound(float relativeDiscountCoinRound) {
        this.relativeDiscountCoinRound = relativeDiscountCoinRound;
    }

    public boolean isShutdownOsWhenExit() {
        return shutdownOsWhenExit;
    }

    public void setShutdownOsWhenExit(boolean shutdownOsWhenExit) {
        this.shutdownOsWhenExit = shutdownOsWhenExit;
    }

    public boolean isGroupSameItemOnParagon() {
        return groupSameItemOnParagon;
    }

    public void setGroupSameItemOnParagon(boolean groupSameItemOnParagon) {
        this.groupSameItemOnParagon = groupSameItemOnParagon;
    }

    public float getTotalParagonPriceCoinRound() {
        return totalParagonPriceCoinRound;
    }

    public void setTotalParagonPriceCoinRound(float totalParagonPriceCoinRound) {
        this.totalParagonPriceCoinRound = totalParagonPriceCoinRound;
    }

    public boolean isSupressSellingToLossWarning() {
        return supressSellingToLossWarning;
    }

    public void setSupressSellingToLossWarning(boolean supressSellingToLossWarning) {
        this.supressSellingToLossWarning = supressSellingToLossWarning;
    }

    public boolean isWeightedCommodityEanContainPlu() {
        return weightedCommodityEanContainPlu;
    }

    public void setWeightedCommodityEanContainPlu(boolean weightedCommodityEanContainPlu) {
        this.weightedCommodityEanContainPlu = weightedCommodityEanContainPlu;
    }

    public boolean isWeightedEanSize5() {
        return weightedEanSize5;
    }

    public void setWeightedEanSize5(boolean weightedEanSize5) {
        this.weightedEanSize5 = weightedEanSize5;
    }

    public boolean isPluIsEan() {
        return pluIsEan;
    }

    public void setPluIsEan(boolean pluIsEan) {
        this.pluIsEan = pluIsEan;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this Setup and are
     * written by the next save.
     */
    public List<String> getOtherPosList() {
        return otherPosList;
    }

    public void setOtherPosList(List<String> otherPosList) {
        this.otherPosList = otherPosList;
    }

    public Integer getPosPort() {
        return posPort;
    }

    public void setPosPort(Integer posPort) {
        this.posPort = posPort;
    }

    public String getReturnCommodityReasonFixedText() {
        return returnCommodityReasonFixedText;
    }

    public void setReturnCommodityReasonFixedText(String voidTextOnParagon) {
        this.returnCommodityReasonFixedText = voidTextOnParagon;
    }

    public boolean isPrintPluWithCommodityName() {
        return printPluWithCommodityName;
    }

    public void setPrintPluWithCommodityName(boolean printPluWithName) {
        this.printPluWithCommodityName = printPluWithName;
    }

    public String getDefaultThemeName() {
        return defaultThemeName;
    }

    public void setDefaultThemeName(String defaultThemeName) {
        this.defaultThemeName = defaultThemeName;
    }

    public void setCanDoOnlyOneCorrection(boolean canDoOnlyOneCorrection) {
        this.canDoOnlyOneCorrection = canDoOnlyOneCorrection;
    }

    public boolean isCanDoOnlyOneCorrection() {
        return canDoOnlyOneCorrection;
    }

    public boolean isDontUseIconOnActionKey() {
        return dontUseIconOnActionKey;
    }

    public void setDontUseIconOnActionKey(boolean dontUseIconOnActionKey) {
        this.dontUseIconOnActionKey = dontUseIconOnActionKey;
    }

    public boolean isAddCustomerFromKeyboard() {
        return addCustomerFromKeyboard;
    }

    public void setAddCustomerFromKeyboard(boolean addCustomerFromKeyboard) {
        this.addCustomerFromKeyboard = addCustomerFromKeyboard;
    }

    public boolean isGroupSameItemOnParagonIgnoreAction() {
        return groupSameItemOnParagonIgnoreAction;
    }

    public void setGroupSameItemOnParagonIgnoreAction(boolean groupSameItemOnParagonIgnoreAction) {
        this.groupSameItemOnParagonIgnoreAction = groupSameItemOnParagonIgnoreAction;
    }

    /**
     * Negates the stored field: a stored PersonificationNotOnlyFromAddressBook of false makes this
     * return true.
     */
    public boolean isOnlyAddressBookPersonification() {
        return !notOnlyAddressBookPersonification;
    }

    /**
     * Stores the negation, so passing true writes false to the XML element
     * PersonificationNotOnlyFromAddressBook.
     */
    public void setOnlyAddressBookPersonification(boolean onlyAddressBookPersonification) {
        this.notOnlyAddressBookPersonification = !onlyAddressBookPersonification;
    }

    public boolean isEventChannel() {
        return eventChannel;
    }

    public void setEventChannel(boolean eventChannel) {
        this.eventChannel = eventChannel;
    }

    /**
     * Unboxes the Integer; loaded setups hold one of the FM_TIME_SETTING_TYPE codes or whatever
     * number the file had.
     */
    public int getFmTimeSettingType() {
        return fmTimeSettingType;
    }

    public void setFmTimeSettingType(int fmTimeSettingType) {
        this.fmTimeSettingType = fmTimeSettingType;
    }

    public long getUpgradeMessageLastClearTime() {
        return upgradeMessageLastClearTime;
    }

    public void setUpgradeMessageLastClearTime(long upgradeMessageLastClearTime) {
        this.upgradeMessageLastClearTime = upgradeMessageLastClearTime;
    }

    public boolean isCoinListBeforeReport() {
        return coinListBeforeReport;
    }

    public void setCoinListBeforeReport(boolean coinListBeforeReport) {
        this.coinListBeforeReport = coinListBeforeReport;
    }

    public int getSuperserverPort() {
        return superserverPort;
    }

    public void setSuperserverPort(int superserverPort) {
        this.superserverPort = superserverPort;
    }

    public String getShipmentOrderHeader() {
        return shipmentOrderHeader;
    }

    public void setShipmentOrderHeader(String shipmentOrderHeader) {
        this.shipmentOrderHeader = shipmentOrderHeader;
    }

    public int getShipmentOrderCopy() {
        return shipmentOrderCopy;
    }

    public void setShipmentOrderCopy(int shipmentOrderCopy) {
        this.shipmentOrderCopy = shipmentOrderCopy;
    }

    public boolean isShipmentOrderWithUserCredit() {
        return shipmentOrderWithUserCredit;
    }

    public void setShipmentOrderWithUserCredit(boolean shipmentOrderWithUserCredit) {
        this.shipmentOrderWithUserCredit = shipmentOrderWithUserCredit;
    }

    public boolean isEditableUserCredit() {
        return editableUserCredit;
    }

    public void setEditableUserCredit(boolean editableUserCredit) {
        this.editableUserCredit = editableUserCredit;
    }

    public int getDoAfterFinancialReport() {
        return doAfterFinancialReport;
    }

    public void setDoAfterFinancialReport(int doAfterFinancialReport) {
        this.doAfterFinancialReport = doAfterFinancialReport;
    }

    public String getAlternateParagonPrinter() {
        return alternateParagonPrinter;
    }

    public void setAlternateParagonPrinter(String alternateParagonPrinter) {
        this.alternateParagonPrinter = alternateParagonPrinter;
    }

    public int getAlternateParagonCopy() {
        return alternateParagonCopy;
    }

    public void setAlternateParagonCopy(int alternateParagonCopy) {
        this.alternateParagonCopy = alternateParagonCopy;
    }

    public boolean isWorkingWithSellingDay() {
        return workingWithSellingDay;
    }

    public void setWorkingWithSellingDay(boolean workingWithSellingDay) {
        this.workingWithSellingDay = workingWithSellingDay;
    }

    public int getUnitPricePrecision() {
        return unitPricePrecision;
    }

    public void setUnitPricePrecision(int unitPricePrecision) {
        this.unitPricePrecision = unitPricePrecision;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public PegasCommunicationServer getPegasCommunicationServer() {
        return pegasCommunicationServer;
    }

    public void setPegasCommunicationServer(PegasCommunicationServer pegasCommunicationServer) {
        this.pegasCommunicationServer = pegasCommunicationServer;
    }

    public boolean isPrintSequenceNumber() {
        return printSequenceNumber;
    }

    public void setPrintSequenceNumber(boolean value) {
        printSequenceNumber = value;
    }

    public boolean isPrintParagonItemsWithNoPrice() {
        return printParagonItemsWithNoPrice;
    }

    public void setPrintParagonItemsWithNoPrice(boolean value) {
        printParagonItemsWithNoPrice = value;
    }
    
    /**
     * Builds a Setup from an XML stream and returns null when reading or conversion throws any
     * exception. The stream is not closed here, so the caller keeps that duty.
     */
    public static Setup initSetup(FileInputStream stream) {
        // Each annotated class must be registered so that its aliases map element names to fields;
        // save registers the same set so that files it writes can be read back here.
        XStream xstream = new XStream(new DomDriver());
        Annotations.configureAliases(xstream, Setup.class);
        Annotations.configureAliases(xstream, Database.class);
        Annotations.configureAliases(xstream, CommodityBehaviour.class);
        Annotations.configureAliases(xstream, helper.setup.standard.Setup.class);
        Annotations.configureAliases(xstream, Archive.class);
        Annotations.configureAliases(xstream, ParagonDescription.class);
        Annotations.configureAliases(xstream, helper.setup.shopper.Setup.class);
        Annotations.configureAliases(xstream, DiscountLevel.class);
        Annotations.configureAliases(xstream, HardPlu.class);
        Annotations.configureAliases(xstream, PresetTender.class);
        Annotations.configureAliases(xstream, WarehouseDefinition.class);
        Annotations.configureAliases(xstream, Sound.class);
        Annotations.configureAliases(xstream, helper.setup.restaurant.Setup.class);
        Annotations.configureAliases(xstream, TableDefinition.class);
        Annotations.configureAliases(xstream, RestaurantDiagram.class);
        Annotations.configureAliases(xstream, BarCodeReader.class);
        Annotations.configureAliases(xstream, RFIDReader.class);
        Annotations.configureAliases(xstream, PrintCommodityOrderToWarehouse.class);
        Annotations.configureAliases(xstream, PrinterSetup.class);

        // Fields named enable of type boolean are read from an XML attribute called Enable instead
        // of a child element.
        xstream.aliasAttribute("Enable", "enable");
        xstream.useAttributeFor("enable", boolean.class);

        try {
            // Decodes the file as Cp1250, the same charset save writes with; reading with any
            // other charset would garble non-ASCII text.
            InputStreamReader inStream = new InputStreamReader(stream, "Cp1250");
            // XStream calls readResolve on the object while building it, so its defaults are
            // already in place when the checks below run.
            Setup setup = (Setup) xstream.fromXML(inStream);
            // A non-positive rounding step is reset to one hundredth; for example, a stored 0 or
            // -0.05 becomes 0.01.
            if (setup.getRelativeDiscountCoinRound() <= 0) {
                setup.setRelativeDiscountCoinRound(0.01f);
            }
            if (setup.getTotalParagonPriceCoinRound() <= 0) {
                setup.setTotalParagonPriceCoinRound(0.01f);
            }

            // Each sub-setup gets init before the Setup is returned; save later calls
            // prepareForSave on the same parts.
            setup.getShopperSetup().init();
            setup.getStandardSetup().init();

            setup.getRestaurantSetup().init();

            setup.getSound().init();

            // These nulls are filled here rather than in readResolve; they only hold for setups
            // that come through initSetup.
            if (setup.rfidReader == null) {
                setup.rfidReader = new RFIDReader();
            }

            if (setup.barCodeReader == null) {
                setup.barCodeReader = new BarCodeReader();
            }
            // Keeps getOtherPosList non-null for loaded setups.
            if (setup.getOtherPosList() == null) {
                setup.setOtherPosList(new ArrayList<String>());
            }
            if (setup.getPosPort() == null) {
                setup.setPosPort(5556);
            }

            // A name that is null, empty or only whitespace is replaced with the Windows
            // look-and-feel class name; for example, "  " trims to "" and is replaced.
            if (setup.getDefaultThemeName() == null || setup.getDefaultThemeName().trim().equals("")) {
                setup.setDefaultThemeName("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }

            return setup;
        }
        catch (Exception je) {
            // Any failure, including a malformed file or a wrong root type in the cast, is
            // reported to the caller only as null.
            return null;
        }
    }

    /**
     * Writes the whole configuration to the stream in Cp1250. A failure to write is rethrown as an
     * unchecked exception. On success, closing the writer also closes the
     * given stream.
     */
    public void save(FileOutputStream stream) {
        // Configures the same aliases and attribute mapping as initSetup so that the written
        // element names can be read back.
        XStream xstream = new XStream(new DomDriver());
        Annotations.configureAliases(xstream, Setup.class);
        Annotations.configureAliases(xstream, Database.class);
        Annotations.configureAliases(xstream, CommodityBehaviour.class);
        Annotations.configureAliases(xstream, helper.setup.standard.Setup.class);
        Annotations.configureAliases(xstream, Archive.class);
        Annotations.configureAliases(xstream, ParagonDescription.class);
        Annotations.configureAliases(xstream, helper.setup.shopper.Setup.class);
        Annotations.configureAliases(xstream, DiscountLevel.class);
        Annotations.configureAliases(xstream, HardPlu.class);
        Annotations.configureAliases(xstream, PresetTender.class);
        Annotations.configureAliases(xstream, WarehouseDefinition.class);
        Annotations.configureAliases(xstream, Sound.class);
        Annotations.configureAliases(xstream, PrintCommodityOrderToWarehouse.class);
        Annotations.configureAliases(xstream, PrinterSetup.class);
        Annotations.configureAliases(xstream, helper.setup.restaurant.Setup.class);
        Annotations.configureAliases(xstream, TableDefinition.class);
        Annotations.configureAliases(xstream, RestaurantDiagram.class);
        Annotations.configureAliases(xstream, BarCodeReader.class);
        Annotations.configureAliases(xstream, RFIDReader.class);

        // Writes boolean enable fields as an Enable attribute, matching the rule used when
        // reading.
        xstream.aliasAttribute("Enable", "enable");
        xstream.useAttributeFor("enable", boolean.class);

        // Sub-setups prepare their state for writing before serialization; only the restaurant
        // part is checked for null first.
        getShopperSetup().prepareForSave();
        getStandardSetup().prepareForSave();
        if (getRestaurantSetup() != null) {
            getRestaurantSetup().prepareForSave();
        }
        getSound().prepareForSave();
        OutputStreamWriter outStream = null;
        try {
            outStream = new OutputStreamWriter(stream, "Cp1250");
            // Serializes this object and every reachable field under the Settings root element.
            xstream.toXML(this, outStream);
            // Flushes the encoder before closing so that buffered characters reach the stream.
            outStream.flush();
            outStream.close();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the sound settings hold something to release; the other parts are not touched.
     */
    public void close() {
        getSound().close();
    }

    /**
     * Saves to the fixed configuration file, overwriting it; the folder must already exist, or
     * opening the stream throws.
     */
    public void store() throws IOException {
        // Relative path, so the file is resolved against the current working directory, for
        // example configuration/moneyac.config on Unix.
        FileOutputStream stream = new FileOutputStream(new StringBuilder("configuration").append(File.separator).append(Setup.FILE_NAME).toString());
        try {
            save(stream);
        }
        catch (RuntimeException e) {
            // Turns save's unchecked wrapper back into a checked IOException for callers of store.
            throw new IOException(e);
        }
        finally {
            // Runs even when save fails, so the file handle is released either way.
            stream.close();
        }
    }

    /**
     * XStream calls this after reading and uses its return value as the result. Wrapper fields
     * missing from the file come back null here, and each check below gives them a default so that
     * the primitive getters do not throw when they unbox.
     */
    private Object readResolve() {
        if (unitPricePrecision == null) {
            unitPricePrecision = 2;
        }
        if (mediaKeyTextByPaymentType == null) {
            mediaKeyTextByPaymentType = true;
        }
        if (eventChannel == null) {
            eventChannel = false;
        }
        if (fmTimeSettingType == null) {
            fmTimeSettingType = FM_TIME_SETTING_TYPE_INFORM_WHEN_DIFFERENCE_MORE_THEN_30_MINUTES;
        }
        if (upgradeMessageLastClearTime == null) {
            upgradeMessageLastClearTime = (long) 0;
        }
        if (coinListBeforeReport == null) {
            coinListBeforeReport = false;
        }
        if (superserverPort == null) {
            superserverPort = 5578;
        }
        // The second bar code reader gets an empty reader here, while the first is handled later
        // in initSetup.
        if (barCodeReader1 == null) {
            barCodeReader1 = new BarCodeReader();
        }
        if (shipmentOrderHeader == null) {
            shipmentOrderHeader = "";
        }
        if (shipmentOrderWithUserCredit == null) {
            shipmentOrderWithUserCredit = false;
        }
        if (shipmentOrderCopy == null) {
            shipmentOrderCopy = 0;
        }
        if (editableUserCredit == null) {
            editableUserCredit = false;
        }
        if (doAfterFinancialReport == null) {
            doAfterFinancialReport = DO_AFTER_FINANCIAL_REPORT_NONE;
        }
        if (alternateParagonPrinter == null) {
            alternateParagonPrinter = null;
        }
        if (alternateParagonCopy == null) {
            alternateParagonCopy = 1;
        }
        if (workingWithSellingDay == null) {
            workingWithSellingDay = false;
        }
        if (shutdownOsWhenExit == null) {
            shutdownOsWhenExit = false;
        }
        if (startCamareroServer == null) {
            startCamareroServer = true;
        }
        // Uses CameraCWatch as the camera whenever the file has none, so every loaded Setup has a
        // camera object.
        if (camera == null) {
            camera = new CameraCWatch();
        }
        // In the compact build the fiscal module type is forced, replacing the value read from the
        // file and the "none" default.
        if (ERPSingleton.compactVersion) {
            fmType = "bowa.pegas08";
        }
        if (weightedEanSize5 == null) {
            weightedEanSize5 = true;
        }
        if(pegasCommunicationServer == null) {
            pegasCommunicationServer = new PegasCommunicationServer();
        }
        if(printSequenceNumber == null) {
            printSequenceNumber = false;
        }
        if(printParagonItemsWithNoPrice == null){
            printParagonItemsWithNoPrice = true;
        }
        // Returns this same instance, so the object XStream built is the one initSetup receives.
        return this;
    }
}
