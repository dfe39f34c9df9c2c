/*
 * Holds the general configuration of a point-of-sale station as a plain bean. Each setting is a
 * private field whose default comes from its initializer, and a getter and setter pair reads or
 * writes it without any check. A second group of methods builds the list of allowed values for
 * several settings on first call, keeps it in a field and hands back that same list on later
 * calls. The printer, fiscal module and localization lists read the shared ERPSingleton
 * configuration once, at the moment they are first built. The two scale type slots can also be
 * reached by index, where 1 selects the second slot and any other index the first.
 */
package sk.tallemex.pos.setup.bean;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters store whatever they receive: none of them compares a value with the matching item
 * list, and none of the item lists is consulted when a setting changes. A value outside a list is
 * kept as is.
 */
public class GeneralSetup {

    // super server
    private int superserverPort = 5578;

    // FM
    private int posNumber = 1;
    /**
     * Starts as an empty string rather than null, so reading it before a setter is called gives an
     * empty string.
     */
    private String posName = "";
    /**
     * Default of 2 matches the default of unitPricePrecision further down. The two are independent
     * fields and can be set apart.
     */
    private int amountPrecision = 2;
    /**
     * Default "shopper" is the first entry that getPosTypeItems builds.
     */
    private String posType = "shopper";
    /**
     * Default "bowa.pegas06" is among the eight fiscal module entries that getFmTypeItems adds in
     * every case, so it appears in the list whatever ERPSingleton.isAllFm returns.
     */
    private String fmType = "bowa.pegas06";
    /**
     * Default is the first entry of getSynchroTypeItems.
     */
    private String synchroType = "synchronization.none";
    /**
     * First of two bar code type slots. Both default to "none", the first entry of
     * getBarCodeTypeItems.
     */
    private String barCodeType = "none";
    /**
     * Second bar code slot. Unlike the scale slots, it has no accessor that takes an index and is
     * reached only through getBarCodeType1 and setBarCodeType1.
     */
    private String barCodeType1 = "none";
    /**
     * The device type fields in this block default to the string "none", which is also the first
     * entry of each matching item list. None of them is null at start.
     */
    private String displayType = "none";
    private String externalDatabankType = "none";
    private String rfidType = "none";
    private String paymentTerminalType = "none";
    /**
     * First scale slot. getScaleType(int) and setScaleType(String, int) also fall back to it for
     * any index other than 1.
     */
    private String scaleType = "none";
    /**
     * Second scale slot, reached by index 1 in the indexed accessors.
     */
    private String scaleType1 = "none";
    /**
     * Default "sk" is the first of the four fixed entries in getLocalizationItems.
     */
    private String localization = "sk";
    private String additionalHeader = "";
    private String additionalFooter = "";
    private boolean showPluAtParagonItemList = false;
    private boolean showUnitPriceAtParagonItemList = false;
    private boolean printDirectlyToDefaultPrinter = false;
    private boolean useVatFromCategory = true;
    private boolean useActionPackFromCategory = true;
    private boolean useReturnableContainerFromCategory = true;
    private boolean useTicketRestaurantFromCategory = true;
    private boolean useSerialNumberFromCategory = true;
    private boolean useWeightedCommodityFromCategory = true;
    private boolean usePrinterFromCategory = true;
    private boolean automaticScale = false;
    private boolean startPrintServer = false;
    private boolean startBarCodeReader = false;
    private boolean startRfidReader = false;
    private boolean startTerminalServer = false;
    private boolean startCamareroServer = false;
    private boolean licenseCamarero = false;
    private boolean licenseTS = false;
    private boolean touchScreen = false;
    private boolean confirmPayedAmount = false;
    private boolean directMultiplicationOnHardPlu = false;
    private boolean privateLogin = false;
    private boolean pcSpeakerOn = false;
    private boolean displayImageOnKeyboard = false;
    private boolean shutdownOnExit = false;
    private boolean roundSubtotalToMinimalCoin = false;
    private boolean paragonConsolidation = false;
    private boolean paragonConsolidationIgnoreActionType = false;
    private boolean canSellWhenCommodityIsNotOnStock = false;
    private boolean workWithAmount = false;
    private boolean weightedCommodityEanContainPlu = false;
    private boolean pluIsEan = false;
    private boolean canDoOnlyOneCorrection = false;
    private boolean canBeAbsoluteDiscountGreaterThenDiscountedPrice = true;
    private boolean orderPriceListByName = true;
    private boolean editableUserCredit = false;
    private boolean inhouseCodeWithControlNumber = false;
    /**
     * Each instance builds its own Number holding 0.1, so changing one instance's coin cannot
     * affect another instance.
     */
    private sk.tallemex.math.Number paragonRoundingCoin = new sk.tallemex.math.Number(0.1);
    private boolean printPluWithCommodityName = false;
    private String defaultTheme = "";
    private String userDefinedKeyboard = "";
    private boolean showIconOnActionKey = false;
    private boolean onlyAddressBookPersonification = false;
    /**
     * Unlike most flags in this block, this one starts true.
     */
    private boolean keyboard8x4 = true;
    /**
     * Starts at 1. No item list is built for this value here.
     */
    private int coinListType = 1;
    private boolean coinListBeforeReport = false;

    /**
     * Has no initializer, so it stays null until setFloatingParagonDir is called.
     */
    private String floatingParagonDir;
    // PP
    private String dkp;
    private String ico;
    private String dic;
    private String icdph;
    private String name;
    private String address1;
    private String address2;
    private String city;
    private String postalCode;
    private String country;
    /**
     * The float font sizes below start at 0.0f because they have no initializer.
     */
    private float paragonFontSize;
    private float totalPriceFontSize;
    private float dualPriceFontSize;
    // texter
    private int maxRepeatedAction;
    // subtotal discount
    private sk.tallemex.math.Number absoluteSubtotalDiscount;
    // selling item discount
    private sk.tallemex.math.Number absoluteItemDiscount;
    private boolean safeClosure = false;
    private boolean customerFromKeyboard = false;
    /**
     * The three archive fields have no initializers: archiveType and archiveRemoveOlder start at
     * 0, and archiveDir starts null.
     */
    private int archiveType;
    private String archiveDir;
    private int archiveRemoveOlder;
    /**
     * Starts at 2, kept separately from amountPrecision.
     */
    private int unitPricePrecision = 2;
    /**
     * Starts at 0, whereas alternateParagonCopy starts at 1.
     */
    private int shipmentCopyCount = 0;
    private boolean finishParagonWithoutPayment = false;
    private boolean mediaKeyTextByPaymentType = true;
    private boolean printMessageToParagon = false;
    /**
     * Starts as a reference to the shared Number.ZERO constant instead of a new object. The setter
     * replaces the reference and does not change that constant.
     */
    private sk.tallemex.math.Number maxParagonPrice = sk.tallemex.math.Number.ZERO;
    /**
     * Default 1 is the middle of the three values 0, 1 and 2 that getFmTimeSettingTypeItems
     * offers.
     */
    private int fmTimeSettingType = 1;
    /**
     * Default 0 is the first of the values 0 to 10 that getKeyboardLayerWhenTextInputList offers.
     */
    private int keyboardLayerWhenTextInput = 0;
    private boolean eraseCommodityOrderWhenPrint = true;
    private String exchangeDataDir = "";
    private String eventLogDir = "";
    /**
     * Starts at 0. Any int is stored unchanged.
     */
    private int logoutWhenInactive = 0;
    /**
     * Default 0 is the first of the values 0 to 4 in getDoAfterFinancialReportList.
     */
    private int doAfterFinancialReport = 0;
    /**
     * Holds a printer choice as a string. getAlternateParagonPrinterList offers null, "LOCAL" and
     * the printer ids as candidates.
     */
    private String alternateParagonPrinter = "";
    /**
     * Starts at 1, unlike shipmentCopyCount, which starts at 0.
     */
    private int alternateParagonCopy = 1;
    private String xmlWarehouseCode = "";
    private String xmlSellingCode = "";
    private String xmlShipmentCode = "";
    /**
     * Both XML counters start at 1. Their setters accept any int.
     */
    private int xmlSellingNumber = 1;
    private int xmlShipmentNumber = 1;
    /**
     * Five command slots that all start as empty strings. Each is paired by number with one of the
     * remoteExecuteCommand flags below.
     */
    private String executeCommand1 = "";
    private String executeCommand2 = "";
    private String executeCommand3 = "";
    private String executeCommand4 = "";
    private String executeCommand5 = "";
    /**
     * Flags paired by number with the five command slots above. All start false and are set one by
     * one.
     */
    private boolean remoteExecuteCommand1 = false;
    private boolean remoteExecuteCommand2 = false;
    private boolean remoteExecuteCommand3 = false;
    private boolean remoteExecuteCommand4 = false;
    private boolean remoteExecuteCommand5 = false;
    private boolean clearShuffleAfterClosure = false;
    /**
     * Like maxParagonPrice, it starts as a reference to the shared Number.ZERO.
     */
    private sk.tallemex.math.Number addToShuffleWithOpenDay = sk.tallemex.math.Number.ZERO;

    /**
     * Both version flags start true. getFmTypeItems does not read allFmVersion; it asks
     * ERPSingleton.isAllFm instead.
     */
    private boolean fullVersion = true;
    private boolean allFmVersion = true;

    /**
     * Each list field below stays null until its getter first runs. After that the getter returns
     * the same list object, so a caller that adds to or removes from it changes what every later
     * caller sees.
     */
    private List<String> displayTypeList;
    private List<String> externalDatabankTypeList;
    private List<String> posTypeList;
    private List<String> fmTypeList;
    private List<String> synchroTypeList;
    private List<String> barCodeTypeList;
    private List<String> rfidTypeList;
    private List<String> paymentTerminalTypeList;
    private List<String> scaleTypeList;
    private List<String> localizationList;
    private List<String> defaultThemesList;
    private List<Integer> fmTimeSettingTypeList;
    private List<Integer> keyboardLayerWhenTextInputList;
    private List<Integer> doAfterFinancialReportList;
    private List<String> alternateParagonPrinterList;


    /**
     * Does nothing itself, so every starting value comes from the field initializers above.
     */
    public GeneralSetup() {
    }

    // <editor-fold defaultstate="collapsed" desc="Utils">

    public List<Integer> getKeyboardLayerWhenTextInputList(){
        // A null field means the list has not been built yet. The check ensures the list is filled
        // only once per instance.
        if(keyboardLayerWhenTextInputList==null){
            keyboardLayerWhenTextInputList = new ArrayList<Integer>();
            // Adds the eleven integers 0 through 10 in order, so index i holds the value i. For
            // example, position 4 holds 4.
            for(int i=0;i<11;i++){
                keyboardLayerWhenTextInputList.add(i);
            }
        }
        // Later calls skip the block above and return the cached list.
        return keyboardLayerWhenTextInputList;
    }

    public List<Integer> getDoAfterFinancialReportList(){
        // Same lazy pattern as the keyboard layer list, built on first request.
        if(doAfterFinancialReportList==null){
            doAfterFinancialReportList = new ArrayList<Integer>();
            // Adds the five values 0, 1, 2, 3 and 4, so the list size is 5 and each index equals
            // its value.
            for(int i=0;i<5;i++){
                doAfterFinancialReportList.add(i);
            }
        }
        return doAfterFinancialReportList;
    }

    public List<String> getAlternateParagonPrinterList(){
        // Built only once, so printers added to the shared configuration after the first call do
        // not appear in this cached list.
        if(alternateParagonPrinterList==null){
            alternateParagonPrinterList = new ArrayList<String>();
            // Reads the printer setups used for printing commodity orders to the warehouse from
            // the shared ERPSingleton configuration.
            List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
            // A null entry is added on purpose as the first element, so index 0 is null and the
            // ids start at index 2.
            alternateParagonPrinterList.add(null);
            // Fixed entry at index 1, placed before any configured printer.
            alternateParagonPrinterList.add("LOCAL");
            // Appends each printer id in the order of the setup list. For example, three printers
            // give a list of size 5: null, "LOCAL", then the three ids.
            for(int i=0;i<printerSetup.size();i++){
                alternateParagonPrinterList.add(printerSetup.get(i).getPrinterId());
            }

        }
        return alternateParagonPrinterList;
    }


    /**
     * Six fixed entries in a set order, with the default "shopper" at index 0.
     */
    public List<String> getPosTypeItems(){
        if(posTypeList==null){
            posTypeList = new ArrayList<String>();
            posTypeList.add("shopper");
            posTypeList.add("restaurant");
            posTypeList.add("shopper_small");
            posTypeList.add("restaurant_11_9");
            posTypeList.add("shopper_11_9");
            posTypeList.add("restaurant_15_15");
        }
        return posTypeList;
    }

    /**
     * Three fixed integers 0, 1 and 2. The default fmTimeSettingType of 1 sits at index 1.
     */
    public List<Integer> getFmTimeSettingTypeItems(){
        if(fmTimeSettingTypeList==null){
            fmTimeSettingTypeList = new ArrayList<Integer>();
            fmTimeSettingTypeList.add(0);
            fmTimeSettingTypeList.add(1);
            fmTimeSettingTypeList.add(2);
        }
        return fmTimeSettingTypeList;
    }

    /**
     * Eight entries are always added, and up to three more depending on a flag read once when the
     * list is first built.
     */
    public List<String> getFmTypeItems(){
        if(fmTypeList==null){
            fmTypeList = new ArrayList<String>();
            fmTypeList.add("none");
            fmTypeList.add("bowa.pegas08");
            fmTypeList.add("bowa.prox.ps3100.pegas08");
            fmTypeList.add("bowa.posiflex.xp3xxx.pegas08");
            fmTypeList.add("bowa.pegas06");
            fmTypeList.add("sw.sk");
            fmTypeList.add("varos.fm3000");
            fmTypeList.add("varos.ft4000");
            // ERPSingleton.isAllFm is checked only on the first call. If it is true then, the list
            // holds eleven entries, otherwise eight, and this result stays cached for the life of
            // the instance.
            if(ERPSingleton.isAllFm()){
                fmTypeList.add("sw.cz");
                fmTypeList.add("sw.austria");
                fmTypeList.add("sw.sk.experimental");
            }
        }
        return fmTypeList;
    }

    /**
     * Nine fixed entries, with the default "synchronization.none" first.
     */
    public List<String> getSynchroTypeItems(){
        if(synchroTypeList==null){
            synchroTypeList = new ArrayList<String>();
            synchroTypeList.add("synchronization.none");
            synchroTypeList.add("synchronization.csv");
            synchroTypeList.add("synchronization.ftp.csv");
            synchroTypeList.add("synchronization.iscache");
            synchroTypeList.add("synchronization.communicator");
            synchroTypeList.add("synchronization.uxkom");
            synchroTypeList.add("sk.tallemex.synchronization.soap.euba");
            synchroTypeList.add("sk.tallemex.synchronization.navajo");
            synchroTypeList.add("sk.tallemex.synchronization.synchroserver");
        }
        return synchroTypeList;
    }

    /**
     * Three fixed entries, with "none" first so it matches the default displayType.
     */
    public List<String> getDisplayTypeItems(){
        if(displayTypeList==null){
            displayTypeList = new ArrayList<String>();
            displayTypeList.add("none");
            displayTypeList.add("sk.tallemex.display.serial.Dsp430");
            displayTypeList.add("sk.tallemex.display.serial.Vfd220");
        }
        return displayTypeList;
    }

    /**
     * Three fixed entries, with "none" first as the default.
     */
    public List<String> getExternalDatabankTypeItems(){
        if(externalDatabankTypeList==null){
            externalDatabankTypeList = new ArrayList<String>();
            externalDatabankTypeList.add("none");
            externalDatabankTypeList.add("sk.tallemex.externaldatabank.unitech.ExternalDatabank");
            externalDatabankTypeList.add("sk.tallemex.externaldatabank.cipherlab.ExternalDatabank");
        }
        return externalDatabankTypeList;
    }

    /**
     * Two entries, "none" and one reader class name. Neither bar code slot field is checked
     * against this list.
     */
    public List<String> getBarCodeTypeItems(){
        if(barCodeTypeList==null){
            barCodeTypeList = new ArrayList<String>();
            barCodeTypeList.add("none");
            barCodeTypeList.add("sk.tallemex.barcodereader.serial.BarCodeReader");
        }
        return barCodeTypeList;
    }

    /**
     * Two entries, with "none" first as the default rfidType.
     */
    public List<String> getRfidTypeItems(){
        if(rfidTypeList==null){
            rfidTypeList = new ArrayList<String>();
            rfidTypeList.add("none");
            rfidTypeList.add("sk.tallemex.rfidreader.serial.RFIDReader");
        }
        return rfidTypeList;
    }

    /**
     * Three entries, with "none" first as the default paymentTerminalType.
     */
    public List<String> getPaymentTerminalTypeItems(){
        if(paymentTerminalTypeList==null){
            paymentTerminalTypeList = new ArrayList<String>();
            paymentTerminalTypeList.add("none");
            paymentTerminalTypeList.add("sk.tallemex.pos.paymentterminal.verifone.PaymentTerminal");
            paymentTerminalTypeList.add("sk.tallemex.pos.paymentterminal.verifone.ecr2.PaymentTerminal");
        }
        return paymentTerminalTypeList;
    }

    /**
     * Three entries, with "none" first. Both scale slots default to this first entry.
     */
    public List<String> getScaleTypeItems(){
        if(scaleTypeList==null){
            scaleTypeList = new ArrayList<String>();
            scaleTypeList.add("none");
            scaleTypeList.add("sk.tallemex.scale.serial.cas.Scale");
            scaleTypeList.add("sk.tallemex.scale.serial.uniwell.Scale");
        }
        return scaleTypeList;
    }

    /**
     * Four fixed locale codes come first, followed by whatever extra locales the shared
     * configuration lists at the time of the first call.
     */
    public List<String> getLocalizationItems(){
        if(localizationList==null){
            localizationList = new ArrayList<String>();
            localizationList.add("sk");
            localizationList.add("cs");
            localizationList.add("de");
            localizationList.add("en");
            // Each extra locale is appended as it comes, with no check for duplicates. An extra
            // "sk" would therefore appear twice, for example at index 0 and at index 4.
            List<String> l = ERPSingleton.getAdditionalLocale();
            for(int i=0;i<l.size();i++){
                localizationList.add(l.get(i));
            }
        }
        return localizationList;
    }

    /**
     * Two fixed look-and-feel class names, built once and cached like the other lists.
     */
    public List<String> getDefaultThemeItems(){
        if(defaultThemesList==null){
            defaultThemesList = new ArrayList<String>();
            defaultThemesList.add("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            defaultThemesList.add("sk.tallemex.looks.plastic.PlasticLookAndFeel");
        }
        return defaultThemesList;
    }

    // </editor-fold>

    public int getAmountPrecision() {
        return amountPrecision;
    }

    public void setAmountPrecision(int amountPrecision) {
        this.amountPrecision = amountPrecision;
    }

    /**
     * Returns null until setAbsoluteItemDiscount has been called, because the field has no
     * initializer.
     */
    public sk.tallemex.math.Number getAbsoluteItemDiscount() {
        return absoluteItemDiscount;
    }

    /**
     * Stores the reference it is given. A null argument is accepted and returned by the getter.
     */
    public void setAbsoluteItemDiscount(sk.tallemex.math.Number absoluteItemDiscount) {
        this.absoluteItemDiscount = absoluteItemDiscount;
    }

    /**
     * Returns null until setAbsoluteSubtotalDiscount has been called.
     */
    public sk.tallemex.math.Number getAbsoluteSubtotalDiscount() {
        return absoluteSubtotalDiscount;
    }

    public boolean isSafeClosure() {
        return safeClosure;
    }

    public void setSafeClosure(boolean safeClosure) {
        this.safeClosure = safeClosure;
    }

    /**
     * Stores the given reference without a check, null included.
     */
    public void setAbsoluteSubtotalDiscount(sk.tallemex.math.Number absoluteSubtotalDiscount) {
        this.absoluteSubtotalDiscount = absoluteSubtotalDiscount;
    }

    public String getFmType() {
        return fmType;
    }

    public void setFmType(String fmType) {
        this.fmType = fmType;
    }

    public String getSynchroType() {
        return synchroType;
    }

    public void setSynchroType(String synchroType) {
        this.synchroType = synchroType;
    }

    public String getBarCodeType() {
        return barCodeType;
    }

    public void setBarCodeType(String barCodeType) {
        this.barCodeType = barCodeType;
    }

    public String getBarCodeType1() {
        return barCodeType1;
    }

    /**
     * Writes the second bar code slot even though the parameter shares its name with the first
     * slot's setter.
     */
    public void setBarCodeType1(String barCodeType) {
        this.barCodeType1 = barCodeType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getExternalDatabankType() {
        return externalDatabankType;
    }

    /**
     * Stores any string. It is not compared with getExternalDatabankTypeItems.
     */
    public void setExternalDatabankType(String type) {
        this.externalDatabankType = type;
    }

    public String getRfidType() {
        return rfidType;
    }

    public void setRfidType(String rfidType) {
        this.rfidType = rfidType;
    }

    public String getPaymentTerminalType() {
        return paymentTerminalType;
    }

    public void setPaymentTerminalType(String paymentTerminalType) {
        this.paymentTerminalType = paymentTerminalType;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public String getScaleType1() {
        return scaleType1;
    }

    /**
     * Writes the second scale slot directly, the same field that setScaleType(String, int) writes
     * for index 1.
     */
    public void setScaleType1(String scaleType) {
        this.scaleType1 = scaleType;
    }

    /**
     * Reads a scale slot by index. Index 0 returns scaleType, index 1 returns scaleType1, and
     * every other index, for example 2 or -1, also returns scaleType.
     */
    public String getScaleType(int type) {
        switch(type){
            case 0:
                return getScaleType();
            case 1:
                return getScaleType1();
            // Unknown indexes do not throw. They quietly fall back to the first slot.
            default:
                return getScaleType();
        }
    }

    /**
     * Writes a scale slot by index, with the same mapping as the indexed getter, so a value set
     * with an index is read back with the same index.
     */
    public void setScaleType(String scaleType, int type) {
        switch(type){
            case 0:
                setScaleType(scaleType);
                break;
            case 1:
                setScaleType1(scaleType);
                break;
            // Any index other than 0 or 1 writes the first slot. For example, setScaleType("none",
            // 5) changes scaleType, not scaleType1.
            default:
                setScaleType(scaleType);
                break;
        }
    }

    public String getLocalization() {
        return localization;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getPosName() {
        return posName;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public boolean isStartBarCodeReader() {
        return startBarCodeReader;
    }

    public void setStartBarCodeReader(boolean startBarCodeReader) {
        this.startBarCodeReader = startBarCodeReader;
    }

    public boolean isStartPrintServer() {
        return startPrintServer;
    }

    public void setStartPrintServer(boolean startPrintServer) {
        this.startPrintServer = startPrintServer;
    }

    public boolean isStartRfidReader() {
        return startRfidReader;
    }

    public void setStartRfidReader(boolean startRfidReader) {
        this.startRfidReader = startRfidReader;
    }

    public boolean isUseActionPackFromCategory() {
        return useActionPackFromCategory;
    }

    public void setUseActionPackFromCategory(boolean useActionPackFromCategory) {
        this.useActionPackFromCategory = useActionPackFromCategory;
    }

    public boolean isUsePrinterFromCategory() {
        return usePrinterFromCategory;
    }

    public void setUsePrinterFromCategory(boolean usePrinterFromCategory) {
        this.usePrinterFromCategory = usePrinterFromCategory;
    }

    public boolean isUseReturnableContainerFromCategory() {
        return useReturnableContainerFromCategory;
    }

    public void setUseReturnableContainerFromCategory(boolean useReturnableContainerFromCategory) {
        this.useReturnableContainerFromCategory = useReturnableContainerFromCategory;
    }

    public boolean isUseSerialNumberFromCategory() {
        return useSerialNumberFromCategory;
    }

    public void setUseSerialNumberFromCategory(boolean useSerialNumberFromCategory) {
        this.useSerialNumberFromCategory = useSerialNumberFromCategory;
    }

    public boolean isUseTicketRestaurantFromCategory() {
        return useTicketRestaurantFromCategory;
    }

    public void setUseTicketRestaurantFromCategory(boolean useTicketRestaurantFromCategory) {
        this.useTicketRestaurantFromCategory = useTicketRestaurantFromCategory;
    }

    public boolean isUseVatFromCategory() {
        return useVatFromCategory;
    }

    public void setUseVatFromCategory(boolean useVatFromCategory) {
        this.useVatFromCategory = useVatFromCategory;
    }

    public boolean isUseWeightedCommodityFromCategory() {
        return useWeightedCommodityFromCategory;
    }

    public void setUseWeightedCommodityFromCategory(boolean useWeightedCommodityFromCategory) {
        this.useWeightedCommodityFromCategory = useWeightedCommodityFromCategory;
    }

    public boolean isConfirmPayedAmount() {
        return confirmPayedAmount;
    }

    public void setConfirmPayedAmount(boolean confirmPayedAmount) {
        this.confirmPayedAmount = confirmPayedAmount;
    }

    public boolean isTouchScreen() {
        return touchScreen;
    }

    public void setTouchScreen(boolean touchScreen) {
        this.touchScreen = touchScreen;
    }

    public boolean isDirectMultiplicationOnHardPlu() {
        return directMultiplicationOnHardPlu;
    }

    public void setDirectMultiplicationOnHardPlu(boolean directMultiplicationOnHardPlu) {
        this.directMultiplicationOnHardPlu = directMultiplicationOnHardPlu;
    }

    public boolean isPrivateLogin() {
        return privateLogin;
    }

    public void setPrivateLogin(boolean privateLogin) {
        this.privateLogin = privateLogin;
    }

    public boolean isDisplayImageOnKeyboard() {
        return displayImageOnKeyboard;
    }

    public void setDisplayImageOnKeyboard(boolean displayImageOnKeyboard) {
        this.displayImageOnKeyboard = displayImageOnKeyboard;
    }

    public boolean isPcSpeakerOn() {
        return pcSpeakerOn;
    }

    public void setPcSpeakerOn(boolean pcSpeakerOn) {
        this.pcSpeakerOn = pcSpeakerOn;
    }

    public boolean isShutdownOnExit() {
        return shutdownOnExit;
    }

    public void setShutdownOnExit(boolean shutdownOnExit) {
        this.shutdownOnExit = shutdownOnExit;
    }

    public boolean isAutomaticScale() {
        return automaticScale;
    }

    public void setAutomaticScale(boolean automatic) {
        this.automaticScale = automatic;
    }

    public boolean isParagonConsolidation() {
        return paragonConsolidation;
    }

    public void setParagonConsolidation(boolean paragonConsolidation) {
        this.paragonConsolidation = paragonConsolidation;
    }

    public boolean isParagonConsolidationIgnoreActionType() {
        return paragonConsolidationIgnoreActionType;
    }

    public void setParagonConsolidationIgnoreActionType(boolean paragonConsolidationIgnoreActionType) {
        this.paragonConsolidationIgnoreActionType = paragonConsolidationIgnoreActionType;
    }

    public boolean isCanSellWhenCommodityIsNotOnStock() {
        return canSellWhenCommodityIsNotOnStock;
    }

    public void setCanSellWhenCommodityIsNotOnStock(boolean canSellWhenCommodityIsNotOnStock) {
        this.canSellWhenCommodityIsNotOnStock = canSellWhenCommodityIsNotOnStock;
    }

    public boolean isWorkWithAmount() {
        return workWithAmount;
    }

    public void setWorkWithAmount(boolean workWithAmount) {
        this.workWithAmount = workWithAmount;
    }

    public boolean isWeightedCommodityEanContainPlu() {
        return weightedCommodityEanContainPlu;
    }

    public void setWeightedCommodityEanContainPlu(boolean weightedCommodityEanContainPlu) {
        this.weightedCommodityEanContainPlu = weightedCommodityEanContainPlu;
    }

    public boolean isPluIsEan() {
        return pluIsEan;
    }

    public void setPluIsEan(boolean pluIsEan) {
        this.pluIsEan = pluIsEan;
    }

    public boolean isRoundSubtotalToMinimalCoin() {
        return roundSubtotalToMinimalCoin;
    }

    public void setRoundSubtotalToMinimalCoin(boolean roundSubtotalToMinimalCoin) {
        this.roundSubtotalToMinimalCoin = roundSubtotalToMinimalCoin;
    }

    /**
     * Returns the stored reference itself, which starts as a Number of 0.1 unless replaced.
     */
    public sk.tallemex.math.Number getParagonRoundingCoin() {
        return paragonRoundingCoin;
    }

    /**
     * Replaces the reference. A null argument is stored unchanged.
     */
    public void setParagonRoundingCoin(sk.tallemex.math.Number paragonRoundingCoin) {
        this.paragonRoundingCoin = paragonRoundingCoin;
    }

    public boolean isCanBeAbsoluteDiscountGreaterThenDiscountedPrice() {
        return canBeAbsoluteDiscountGreaterThenDiscountedPrice;
    }

    public void setCanBeAbsoluteDiscountGreaterThenDiscountedPrice(boolean canBeAbsoluteDiscountGreaterThenDiscountedPrice) {
        this.canBeAbsoluteDiscountGreaterThenDiscountedPrice = canBeAbsoluteDiscountGreaterThenDiscountedPrice;
    }

    public boolean isOrderPriceListByName() {
        return orderPriceListByName;
    }

    public void setOrderPriceListByName(boolean orderPriceListByName) {
        this.orderPriceListByName = orderPriceListByName;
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

    public boolean isShowPluAtParagonItemList() {
        return showPluAtParagonItemList;
    }

    public void setShowPluAtParagonItemList(boolean showPluAtPAragonItemList) {
        this.showPluAtParagonItemList = showPluAtPAragonItemList;
    }

    public boolean isShowUnitPriceAtParagonItemList() {
        return showUnitPriceAtParagonItemList;
    }

    public void setShowUnitPriceAtParagonItemList(boolean showUnitPriceAtPAragonItemList) {
        this.showUnitPriceAtParagonItemList = showUnitPriceAtPAragonItemList;
    }

    public boolean isPrintDirectlyToDefaultPrinter() {
        return printDirectlyToDefaultPrinter;
    }

    public void setPrintDirectlyToDefaultPrinter(boolean printDirectlyToDefaultPrinter) {
        this.printDirectlyToDefaultPrinter = printDirectlyToDefaultPrinter;
    }

    public boolean isPrintPluWithCommodityName() {
        return printPluWithCommodityName;
    }

    public void setPrintPluWithCommodityName(boolean printPluWithCommodityName) {
        this.printPluWithCommodityName = printPluWithCommodityName;
    }

    public String getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(String defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

    public boolean isCanDoOnlyOneCorrection() {
        return canDoOnlyOneCorrection;
    }

    public void setCanDoOnlyOneCorrection(boolean canDoOnlyOneCorrection) {
        this.canDoOnlyOneCorrection = canDoOnlyOneCorrection;
    }

    public boolean isEditableUserCredit() {
        return editableUserCredit;
    }

    public void setEditableUserCredit(boolean editableUserCredit) {
        this.editableUserCredit = editableUserCredit;
    }

    public boolean isInhouseCodeWithControlNumber() {
        return inhouseCodeWithControlNumber;
    }

    public void setInhouseCodeWithControlNumber(boolean inhouseCodeWithControlNumber) {
        this.inhouseCodeWithControlNumber = inhouseCodeWithControlNumber;
    }

    public String getUserDefinedKeyboard() {
        return userDefinedKeyboard;
    }

    public void setUserDefinedKeyboard(String userDefinedKeyboard) {
        this.userDefinedKeyboard = userDefinedKeyboard;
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

    public String getIcdph() {
        return icdph;
    }

    public void setIcdph(String icdph) {
        this.icdph = icdph;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Returns 0.0f unless a size has been set, since the field has no initializer. The same
     * applies to the other two font size getters below.
     */
    public float getParagonFontSize() {
        return paragonFontSize;
    }

    public void setParagonFontSize(float paragonFontSize) {
        this.paragonFontSize = paragonFontSize;
    }

    public float getTotalPriceFontSize() {
        return totalPriceFontSize;
    }

    public void setTotalPriceFontSize(float totalPriceFontSize) {
        this.totalPriceFontSize = totalPriceFontSize;
    }

    public float getDualPriceFontSize() {
        return dualPriceFontSize;
    }

    public void setDualPriceFontSize(float dualPriceFontSize) {
        this.dualPriceFontSize = dualPriceFontSize;
    }

    public boolean isShowIconOnActionKey() {
        return showIconOnActionKey;
    }

    public void setShowIconOnActionKey(boolean showIconOnActionKey) {
        this.showIconOnActionKey = showIconOnActionKey;
    }

    /**
     * Returns 0 until setMaxRepeatedAction runs.
     */
    public int getMaxRepeatedAction() {
        return maxRepeatedAction;
    }

    public void setMaxRepeatedAction(int maxRepeatedAction) {
        this.maxRepeatedAction = maxRepeatedAction;
    }

    public boolean isStartTerminalServer() {
        return startTerminalServer;
    }

    public void setStartTerminalServer(boolean startTerminalServer) {
        this.startTerminalServer = startTerminalServer;
    }

    public boolean isStartCamareroServer() {
        return startCamareroServer;
    }

    public void setStartCamareroServer(boolean startCamareroServer) {
        this.startCamareroServer = startCamareroServer;
    }

    public boolean isLicenseCamarero() {
        return licenseCamarero;
    }

    public void setLicenseCamarero(boolean licenseCamarero) {
        this.licenseCamarero = licenseCamarero;
    }

    public boolean isLicenseTS() {
        return licenseTS;
    }

    public void setLicenseTS(boolean licenseTS) {
        this.licenseTS = licenseTS;
    }

    public boolean isCustomerFromKeyboard() {
        return customerFromKeyboard;
    }

    public void setCustomerFromKeyboard(boolean customerFromKeyboard) {
        this.customerFromKeyboard = customerFromKeyboard;
    }

    public boolean isOnlyAddressBookPersonification() {
        return onlyAddressBookPersonification;
    }

    public void setOnlyAddressBookPersonification(boolean onlyAddressBookPersonification) {
        this.onlyAddressBookPersonification = onlyAddressBookPersonification;
    }

    /**
     * Returns null until setArchiveDir runs.
     */
    public String getArchiveDir() {
        return archiveDir;
    }

    public void setArchiveDir(String archiveDir) {
        this.archiveDir = archiveDir;
    }

    /**
     * Returns 0 until a value is set.
     */
    public int getArchiveRemoveOlder() {
        return archiveRemoveOlder;
    }

    /**
     * The differently cased parameter name still writes archiveRemoveOlder.
     */
    public void setArchiveRemoveOlder(int archiveremoveOlder) {
        this.archiveRemoveOlder = archiveremoveOlder;
    }

    /**
     * Returns 0 until setArchiveType runs.
     */
    public int getArchiveType() {
        return archiveType;
    }

    public void setArchiveType(int archiveType) {
        this.archiveType = archiveType;
    }

    public int getUnitPricePrecision() {
        return unitPricePrecision;
    }

    public void setUnitPricePrecision(int unitPricePrecision) {
        this.unitPricePrecision = unitPricePrecision;
    }

    public int getShipmentCopyCount() {
        return shipmentCopyCount;
    }

    public void setShipmentCopyCount(int shipmentCopyCount) {
        this.shipmentCopyCount = shipmentCopyCount;
    }

    public boolean isFinishParagonWithoutPayment() {
        return finishParagonWithoutPayment;
    }

    public void setFinishParagonWithoutPayment(boolean finishParagonWithoutPayment) {
        this.finishParagonWithoutPayment = finishParagonWithoutPayment;
    }

    public boolean isPrintMessageToParagon() {
        return printMessageToParagon;
    }

    public void setPrintMessageToParagon(boolean printMessageToParagon) {
        this.printMessageToParagon = printMessageToParagon;
    }

    public boolean isMediaKeyTextByPaymentType() {
        return mediaKeyTextByPaymentType;
    }

    public void setMediaKeyTextByPaymentType(boolean mediaKeyTextByPaymentType) {
        this.mediaKeyTextByPaymentType = mediaKeyTextByPaymentType;
    }

    /**
     * Returns the shared Number.ZERO reference until a setter replaces it.
     */
    public sk.tallemex.math.Number getMaxParagonPrice() {
        return maxParagonPrice;
    }

    /**
     * Stores the reference as given. Null is accepted.
     */
    public void setMaxParagonPrice(sk.tallemex.math.Number maxParagonPrice) {
        this.maxParagonPrice = maxParagonPrice;
    }

    public String getExchangeDataDir() {
        return exchangeDataDir;
    }

    public void setExchangeDataDir(String exchangeDataDir) {
        this.exchangeDataDir = exchangeDataDir;
    }

    public String getEventLogDir() {
        return eventLogDir;
    }

    public void setEventLogDir(String eventLogDir) {
        this.eventLogDir = eventLogDir;
    }

    public int getKeyboardLayerWhenTextInput() {
        return keyboardLayerWhenTextInput;
    }

    /**
     * Accepts any int, including values outside the 0 to 10 offered by
     * getKeyboardLayerWhenTextInputList.
     */
    public void setKeyboardLayerWhenTextInput(int keyboardLayerWhenTextInput) {
        this.keyboardLayerWhenTextInput = keyboardLayerWhenTextInput;
    }

    public int getFmTimeSettingType() {
        return fmTimeSettingType;
    }

    /**
     * Accepts any int, not only the 0, 1 and 2 in getFmTimeSettingTypeItems.
     */
    public void setFmTimeSettingType(int fmTimeSettingType) {
        this.fmTimeSettingType = fmTimeSettingType;
    }

    public boolean isKeyboard8x4() {
        return keyboard8x4;
    }

    public void setKeyboard8x4(boolean keyboard8x4) {
        this.keyboard8x4 = keyboard8x4;
    }

    public boolean isCoinListBeforeReport() {
        return coinListBeforeReport;
    }

    public void setCoinListBeforeReport(boolean coinListBeforeReport) {
        this.coinListBeforeReport = coinListBeforeReport;
    }

    public int getCoinListType() {
        return coinListType;
    }

    /**
     * Any int is stored. The default is 1.
     */
    public void setCoinListType(int coinListType) {
        this.coinListType = coinListType;
    }

    /**
     * @return the superserverPort
     */
    public int getSuperserverPort() {
        return superserverPort;
    }

    /**
     * @param superserverPort the superserverPort to set
     */
    public void setSuperserverPort(int superserverPort) {
        this.superserverPort = superserverPort;
    }

    public void setEraseCommodityOrderWhenPrint(boolean eraseCommodityOrderWhenPrint) {
        this.eraseCommodityOrderWhenPrint = eraseCommodityOrderWhenPrint;
    }

    public boolean isEraseCommodityOrderWhenPrint() {
        return eraseCommodityOrderWhenPrint;
    }



    public int getLogoutWhenInactive() {
        return logoutWhenInactive;
    }

    public void setLogoutWhenInactive(int logoutWhenInactive) {
        this.logoutWhenInactive = logoutWhenInactive;
    }



    public int getDoAfterFinancialReport() {
        return doAfterFinancialReport;
    }

    /**
     * Accepts any int, including values outside the 0 to 4 offered by
     * getDoAfterFinancialReportList.
     */
    public void setDoAfterFinancialReport(int doAfterFinancialReport) {
        this.doAfterFinancialReport = doAfterFinancialReport;
    }

    public String getAlternateParagonPrinter() {
        return alternateParagonPrinter;
    }

    /**
     * Stores any string, null included. Null also appears as the first entry of
     * getAlternateParagonPrinterList.
     */
    public void setAlternateParagonPrinter(String alternateParagonPrinter) {
        this.alternateParagonPrinter = alternateParagonPrinter;
    }

    public int getAlternateParagonCopy() {
        return alternateParagonCopy;
    }

    /**
     * Stores any int, including zero or negative values.
     */
    public void setAlternateParagonCopy(int alternateParagonCopy) {
        this.alternateParagonCopy = alternateParagonCopy;
    }

    public String getXmlWarehouseCode() {
        return xmlWarehouseCode;
    }

    public void setXmlWarehouseCode(String xmlWarehouseCode) {
        this.xmlWarehouseCode = xmlWarehouseCode;
    }

    public String getXmlSellingCode() {
        return xmlSellingCode;
    }

    public void setXmlSellingCode(String xmlSellingCode) {
        this.xmlSellingCode = xmlSellingCode;
    }

    public String getXmlShipmentCode() {
        return xmlShipmentCode;
    }

    public void setXmlShipmentCode(String xmlShipmentCode) {
        this.xmlShipmentCode = xmlShipmentCode;
    }

    public int getXmlSellingNumber() {
        return xmlSellingNumber;
    }

    /**
     * Overwrites the counter with the given value and does not increment it.
     */
    public void setXmlSellingNumber(int xmlSellingNumber) {
        this.xmlSellingNumber = xmlSellingNumber;
    }

    public int getXmlShipmentNumber() {
        return xmlShipmentNumber;
    }

    /**
     * Overwrites the counter with the given value and does not increment it.
     */
    public void setXmlShipmentNumber(int xmlShipmentNumber) {
        this.xmlShipmentNumber = xmlShipmentNumber;
    }

    public String getExecuteCommand1() {
        return executeCommand1;
    }

    /**
     * Each numbered command setter writes only its own slot, and the matching remote flag is left
     * unchanged.
     */
    public void setExecuteCommand1(String command) {
        this.executeCommand1 = command;
    }

    public String getExecuteCommand2() {
        return executeCommand2;
    }

    public void setExecuteCommand2(String command) {
        this.executeCommand2 = command;
    }

    public String getExecuteCommand3() {
        return executeCommand3;
    }

    public void setExecuteCommand3(String command) {
        this.executeCommand3 = command;
    }

    public String getExecuteCommand4() {
        return executeCommand4;
    }

    public void setExecuteCommand4(String command) {
        this.executeCommand4 = command;
    }

    public String getExecuteCommand5() {
        return executeCommand5;
    }

    public void setExecuteCommand5(String command) {
        this.executeCommand5 = command;
    }

    public boolean isRemoteExecuteCommand1() {
        return remoteExecuteCommand1;
    }

    /**
     * Each numbered remote flag setter touches only its own flag, independent of the command
     * string with the same number.
     */
    public void setRemoteExecuteCommand1(boolean remote) {
        this.remoteExecuteCommand1 = remote;
    }

    public boolean isRemoteExecuteCommand2() {
        return remoteExecuteCommand2;
    }

    public void setRemoteExecuteCommand2(boolean remote) {
        this.remoteExecuteCommand2 = remote;
    }

    public boolean isRemoteExecuteCommand3() {
        return remoteExecuteCommand3;
    }

    public void setRemoteExecuteCommand3(boolean remote) {
        this.remoteExecuteCommand3 = remote;
    }

    public boolean isRemoteExecuteCommand4() {
        return remoteExecuteCommand4;
    }

    public void setRemoteExecuteCommand4(boolean remote) {
        this.remoteExecuteCommand4 = remote;
    }

    public boolean isRemoteExecuteCommand5() {
        return remoteExecuteCommand5;
    }

    public void setRemoteExecuteCommand5(boolean remote) {
        this.remoteExecuteCommand5 = remote;
    }

    public boolean isFullVersion() {
        return fullVersion;
    }

    /**
     * Stores the flag only. Nothing in this class reads it.
     */
    public void setFullVersion(boolean fullVersion) {
        this.fullVersion = fullVersion;
    }

    public boolean isAllFmVersion() {
        return allFmVersion;
    }

    /**
     * Stores the flag only. getFmTypeItems consults ERPSingleton.isAllFm, not this field.
     */
    public void setAllFmVersion(boolean allFmVersion) {
        this.allFmVersion = allFmVersion;
    }

    public boolean isClearShuffleAfterClosure() {
        return clearShuffleAfterClosure;
    }

    public void setClearShuffleAfterClosure(boolean clearShuffleAfterClosure) {
        this.clearShuffleAfterClosure = clearShuffleAfterClosure;
    }

    /**
     * Returns the shared Number.ZERO reference until setAddToShuffleWithOpenDay replaces it.
     */
    public sk.tallemex.math.Number getAddToShuffleWithOpenDay() {
        return addToShuffleWithOpenDay;
    }

    /**
     * Stores the given reference without a check. Null is accepted.
     */
    public void setAddToShuffleWithOpenDay(sk.tallemex.math.Number addToShuffleWithOpenDay) {
        this.addToShuffleWithOpenDay = addToShuffleWithOpenDay;
    }


    /**
     * Stores the given path string as it is. Null is accepted.
     */
    public void setFloatingParagonDir(String floatingParagonDir) {
        this.floatingParagonDir = floatingParagonDir;
    }

    /**
     * Returns null until setFloatingParagonDir has been called, because the field has no
     * initializer.
     */
    public String getFloatingParagonDir() {
        return floatingParagonDir;
    }
}
