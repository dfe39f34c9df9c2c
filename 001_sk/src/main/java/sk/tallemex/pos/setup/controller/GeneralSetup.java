/*
 * Lets an operator view and change the point-of-sale setup in one dialog, then rebuilds the
 * running devices and services to match. runDialog fills a setup bean from the shared
 * configuration, the POS record with its company and customer, the license and the per-year report
 * document counters, and then shows the view. On submit, submitInvoke writes the bean back, saves
 * the records and restarts the readers, scales, customer display, communication server, external
 * databank and synchronization threads. Whatever the outcome, runDialog then unloads the fiscal
 * module, re-creates it from the bean's type and initializes it. The show...Detail methods open
 * one device's own setup, reusing the running instance when its class name matches the selection,
 * and the bean value "none" stands for a slot with no device class.
 */
package sk.tallemex.pos.setup.controller;

import general.ERPSingleton;

import helper.setup.Setup;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeReader;
import sk.tallemex.display.AbstractDisplay;
import sk.tallemex.display.POSDisplay;
import sk.tallemex.externaldatabank.ExternalDatabank;
import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.communication.server.PegasCommunicationInterface;
import sk.tallemex.pos.communication.server.PegasCommunicationServer;
import sk.tallemex.pos.data.db.controller.Report;
import sk.tallemex.pos.data.db.controller.Users;
import sk.tallemex.pos.paymentterminal.PaymentTerminal;
import sk.tallemex.rfidreader.RFIDReader;
import sk.tallemex.scale.Scale;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;

import synchronization.Synchronizer;

/**
 * Controller for the general setup dialog; everything it reads and writes lives in ERPSingleton or
 * the inherited dialog field, so it keeps no state of its own between runs.
 */
public class GeneralSetup extends Controller {

  /**
   * Shared by every instance and assigned once, in the static block at the end of the class.
   */
  static Logger logger;

  /**
   * The view receives the parent frame, the flag true and this controller. getDialog casts the
   * inherited dialog field back to this view type, so that field must keep holding this view for
   * the other methods to work.
   */
  public GeneralSetup(JFrame parent) {
    dialog = new sk.tallemex.pos.setup.view.GeneralSetup(parent, true, this);
  }

  /**
   * Returns isSubmitted after the dialog has closed and the fiscal module has been rebuilt, so
   * callers learn whether the operator confirmed.
   */
  @Override
  public boolean runDialog() {
    // The lock is taken on the module object present on entry. A new module is installed further
    // down while the lock is still held, so later callers that lock on getFM() lock a different
    // object; showFmTypeDetail locks the same way.
    synchronized (ERPSingleton.getFM()) {
      try {
        // An unload failure is shown and logged, but the dialog still opens.
        ERPSingleton.getFM().unloadFM();
      } catch (Exception ex) {
        MsgUtils.error(ex.getMessage());
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      // Resets the inherited flag to canceled at the start of every run.
      canceled = true;
      // A fresh bean per run, so values edited in a canceled run do not carry over into the next
      // one.
      sk.tallemex.pos.setup.bean.GeneralSetup setup = new sk.tallemex.pos.setup.bean.GeneralSetup();
      Setup config = ERPSingleton.getConfig();
      setup.setLogoutWhenInactive(config.getShopperSetup().getLogoutWhenInactive());
      setup.setSuperserverPort(config.getSuperserverPort());
      setup.setFmTimeSettingType(config.getFmTimeSettingType());
      setup.setKeyboardLayerWhenTextInput(config.getShopperSetup().getKeyboardLayerWhenTextInput());
      setup.setExchangeDataDir(config.getShopperSetup().getDataExchange().getExchangeDir());
      setup.setEventLogDir(config.getShopperSetup().getEventLogDir());
      setup.setEraseCommodityOrderWhenPrint(config.getShopperSetup().isEraseCommodityOrderWhenPrint());
      setup.setFloatingParagonDir(config.getPegasCommunicationServer().getCommunicationDirectory());
      setup.setKeyboard8x4(config.getShopperSetup().isKeyText8x4());
      // The stored discount is shown with its sign flipped, and a missing value shows as zero. For
      // example a stored -5 appears as 5, and submitInvoke negates 5 again and stores -5.
      if (config.getShopperSetup().getCommodityAbsoluteDiscount() == null) {
        setup.setAbsoluteItemDiscount(Number.ZERO);
      } else {
        setup.setAbsoluteItemDiscount(config.getShopperSetup().getCommodityAbsoluteDiscount().negate());
      }
      if (config.getShopperSetup().getSubtotalAbsoluteDiscount() == null) {
        setup.setAbsoluteSubtotalDiscount(Number.ZERO);
      } else {
        setup.setAbsoluteSubtotalDiscount(config.getShopperSetup().getSubtotalAbsoluteDiscount().negate());
      }
      setup.setSafeClosure(config.getShopperSetup().isSafeClosure());
      setup.setPrintPluWithCommodityName(config.isPrintPluWithCommodityName());
      // Paragon header and footer come from the POS record, not the config, and submitInvoke
      // writes them back there.
      setup.setAdditionalFooter(ERPSingleton.getPos().getParagonFooter());
      setup.setAdditionalHeader(ERPSingleton.getPos().getParagonHeader());
      setup.setCanBeAbsoluteDiscountGreaterThenDiscountedPrice(config.isCanBeAbsoluteDiscountGreaterThenDiscountedPrice());
      setup.setOrderPriceListByName(config.isOrderPriceListByName());
      setup.setAmountPrecision(config.getPosAmountPrecision());
      setup.setFmType(config.getFmType());
      setup.setSynchroType(config.getRemoteSystemType());
      // A reader that is not enabled shows as "none" whatever type is stored. On submit, "none"
      // only sets enable to false and leaves the stored type as it was.
      if (config.getBarCodeReader().isEnable()) {
        setup.setBarCodeType(config.getBarCodeReader().getBarCodeType());
      } else {
        setup.setBarCodeType("none");
      }
      if (config.getBarCodeReader1().isEnable()) {
        setup.setBarCodeType1(config.getBarCodeReader1().getBarCodeType());
      } else {
        setup.setBarCodeType1("none");
      }
      if (config.getRFIDReader().isEnable()) {
        setup.setRfidType(config.getRFIDReader().getRFIDType());
      } else {
        setup.setRfidType("none");
      }
      // For the payment terminal, both scales, the customer display and the external databank, a
      // null class name shows as "none". submitInvoke turns "none" back into null for all of these
      // except the external databank, whose "none" is stored as the string itself.
      if (config.getPaymentTerminal() == null) {
        setup.setPaymentTerminalType("none");
      } else {
        setup.setPaymentTerminalType(config.getPaymentTerminal());
      }
      // Scale slots are indexed 0 and 1, and the bean keeps them in two separate fields.
      if (config.getScale(0) == null) {
        setup.setScaleType("none");
      } else {
        setup.setScaleType(config.getScale(0));
      }
      if (config.getScale(1) == null) {
        setup.setScaleType1("none");
      } else {
        setup.setScaleType1(config.getScale(1));
      }
      if (config.getCustomerDisplay() == null) {
        setup.setDisplayType("none");
      } else {
        setup.setDisplayType(config.getCustomerDisplay());
      }
      if (config.getExternalDbType() == null) {
        setup.setExternalDatabankType("none");
      } else {
        setup.setExternalDatabankType(config.getExternalDbType());
      }
      setup.setLocalization(config.getLanguage());
      setup.setPosNumber(config.getPosNumber());
      setup.setPosName(ERPSingleton.getPos().getPosName());
      setup.setPosType(config.getPosType());
      // The start flags repeat the reader enable flags read above. On submit they are applied
      // first and then overwritten by the choice of reader type.
      setup.setStartBarCodeReader(config.getBarCodeReader().isEnable());
      setup.setStartPrintServer(config.isStartPrintServer());
      setup.setStartRfidReader(config.getRFIDReader().isEnable());
      setup.setUseActionPackFromCategory(config.getCommodityBehaviour().isUseActionPackFromCategory());
      setup.setUsePrinterFromCategory(config.getCommodityBehaviour().isUsePrinterFromCategory());
      setup.setUseReturnableContainerFromCategory(config.getCommodityBehaviour().
              isUseReturnableContainerFromCategory());
      setup.setUseSerialNumberFromCategory(config.getCommodityBehaviour().isUseSerialNumberFromCategory());
      setup.setUseTicketRestaurantFromCategory(config.getCommodityBehaviour().isUseTicketRestaurantFromCategory());
      setup.setUseVatFromCategory(config.getCommodityBehaviour().isUseVatFromCategory());
      setup.setUseWeightedCommodityFromCategory(config.getCommodityBehaviour().isUseWeightedCommodityFromCategory());
      setup.setTouchScreen(config.getShopperSetup().isTouchScreen());
      setup.setConfirmPayedAmount(config.getShopperSetup().isConfirmPayedAmount());
      setup.setDirectMultiplicationOnHardPlu(config.getShopperSetup().isDirectMultiplicationOnHardPlu());
      setup.setPrivateLogin(config.getShopperSetup().isPrivateLogin());
      setup.setPcSpeakerOn(config.isPcSpeakerOn());
      setup.setDisplayImageOnKeyboard(config.isDisplayKeyboardWithImage());
      setup.setShutdownOnExit(config.isShutdownOsWhenExit());
      setup.setAutomaticScale(config.getShopperSetup().isUseElectronicalScaleWithWeightedCommodity());
      // Several bean flags are the negation of the stored flag: working with amounts, in-house
      // code with control number, showing icons on action keys, full version and all-FM version.
      // submitInvoke inverts the first three back and never writes the two version flags.
      setup.setWorkWithAmount(!config.isIgnoreWithCommodityAmount());
      // Negative sales is a property of the POS record, not of the config.
      setup.setCanSellWhenCommodityIsNotOnStock(ERPSingleton.getPos().isNegativeSales());
      setup.setWeightedCommodityEanContainPlu(config.isWeightedCommodityEanContainPlu());
      setup.setPluIsEan(config.isPluIsEan());
      setup.setRoundSubtotalToMinimalCoin(config.getShopperSetup().isRoundSubtotalToSmallestCoin());
      // The rounding coin is stored as a float and wrapped in Number for the bean; submitInvoke
      // stores floatValue back, so the round trip goes through float precision.
      setup.setParagonRoundingCoin(new Number(config.getTotalParagonPriceCoinRound()));
      setup.setParagonConsolidation(config.isGroupSameItemOnParagon());
      setup.setParagonConsolidationIgnoreActionType(config.isGroupSameItemOnParagonIgnoreAction());
      setup.setShowPluAtParagonItemList(config.getShopperSetup().isShowPluAtParagonOnScreen());
      setup.setShowUnitPriceAtParagonItemList(config.getShopperSetup().isShowUnitPriceAtParagonOnScreen());
      setup.setPrintDirectlyToDefaultPrinter(config.isPrintDirectlyToDefaultPrinter());
      setup.setDefaultTheme(config.getDefaultThemeName());
      setup.setCanDoOnlyOneCorrection(config.isCanDoOnlyOneCorrection());
      setup.setEditableUserCredit(config.isEditableUserCredit());
      setup.setInhouseCodeWithControlNumber(!config.isWeightedEanSize5());
      setup.setCoinListType(config.getShopperSetup().getCoinListType());
      setup.setCoinListBeforeReport(config.isCoinListBeforeReport());
      // A missing keyboard path shows as an empty string. On submit, an empty or whitespace-only
      // entry is stored as null again.
      if (config.getKeyboardPath() == null) {
        setup.setUserDefinedKeyboard("");
      } else {
        setup.setUserDefinedKeyboard(config.getKeyboardPath());
      }
      // Company data is read from the POS record's company object. submitInvoke writes it back
      // there and then saves that company record.
      setup.setDkp(ERPSingleton.getPos().getDkp());
      setup.setDic(ERPSingleton.getPos().getCompany().getDic());
      setup.setIco(ERPSingleton.getPos().getCompany().getIco());
      setup.setIcdph(ERPSingleton.getPos().getCompany().getIcdph());
      setup.setName(ERPSingleton.getPos().getCompany().getName());
      setup.setAddress1(ERPSingleton.getPos().getCompany().getAddress1());
      setup.setAddress2(ERPSingleton.getPos().getCompany().getAddress2());
      setup.setCity(ERPSingleton.getPos().getCompany().getCity());
      setup.setPostalCode(ERPSingleton.getPos().getCompany().getPostalCode());
      setup.setCountry(ERPSingleton.getPos().getCompany().getCountry());
      setup.setParagonFontSize(config.getParagonFontSize());
      setup.setTotalPriceFontSize(config.getTotalPriceFontSize());
      setup.setDualPriceFontSize(config.getDualPriceFontSize());
      setup.setShowIconOnActionKey(!config.isDontUseIconOnActionKey());
      setup.setMaxRepeatedAction(config.getShopperSetup().getActionRepeatedMax());
      setup.setStartTerminalServer(config.isStartTerminalServer());
      setup.setStartCamareroServer(config.isStartCamareroServer());
      // License values are shown only and never written back. The terminal server license counts
      // as present when either of its two license flags is set.
      setup.setLicenseCamarero(ERPSingleton.getLicense().isCamareroServer());
      setup.setLicenseTS(ERPSingleton.getLicense().isTerminalServerTo5() || ERPSingleton.getLicense().
              isTerminalServerUnlimited());
      setup.setCustomerFromKeyboard(config.isAddCustomerFromKeyboard());
      setup.setOnlyAddressBookPersonification(config.isOnlyAddressBookPersonification());
      // Archive folder, age limit and type come from the standard setup section and are written
      // back to the same section.
      setup.setArchiveDir(config.getStandardSetup().getArchive().getFolderName());
      setup.setArchiveRemoveOlder(config.getStandardSetup().getArchive().getRemoveOlderAs());
      setup.setArchiveType(config.getStandardSetup().getArchive().getType());
      setup.setUnitPricePrecision(config.getUnitPricePrecision());
      setup.setShipmentCopyCount(config.getShipmentOrderCopy());
      // This flag lives on the POS record's customer object and is saved with that customer on
      // submit.
      setup.setFinishParagonWithoutPayment(ERPSingleton.getPos().getCustomer().isFinishParagonWithoutPayment());
      setup.setPrintMessageToParagon(config.getShopperSetup().isPrintMessageToParagon());
      setup.setMediaKeyTextByPaymentType(config.getMediaKeyTextByPaymentType());
      // The maximum paragon price is the POS record's adviseInvoice value.
      setup.setMaxParagonPrice(ERPSingleton.getPos().getAdviseInvoice());
      setup.setDoAfterFinancialReport(config.getDoAfterFinancialReport());
      setup.setAlternateParagonPrinter(config.getAlternateParagonPrinter());
      setup.setAlternateParagonCopy(config.getAlternateParagonCopy());
      setup.setXmlWarehouseCode(config.getShopperSetup().getWarehouseCodeMkSql());
      setup.setXmlSellingCode(config.getShopperSetup().getSellingCodeMkSql());
      setup.setXmlShipmentCode(config.getShopperSetup().getShipmentCodeMkSql());
      // Document counters are kept per calendar year. The year comes from the system clock in the
      // default time zone: the current date is formatted as "yyyy" and parsed back to an int.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
      int year = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
      // The bean holds the next number to be issued, one above the value Report returns. For
      // example a stored 41 shows as 42. submitInvoke saves the entered value minus one, so
      // leaving 42 keeps 41 and entering 100 stores 99.
      setup.setXmlSellingNumber(Report.getXMLDocNumber(year, "VPP") + 1);
      setup.setXmlShipmentNumber(Report.getXMLDocNumber(year, "VPF") + 1);
      // Five command slots, each paired below with a remote-execution flag of the same index.
      setup.setExecuteCommand1(config.getShopperSetup().getExecuteCommand1());
      setup.setExecuteCommand2(config.getShopperSetup().getExecuteCommand2());
      setup.setExecuteCommand3(config.getShopperSetup().getExecuteCommand3());
      setup.setExecuteCommand4(config.getShopperSetup().getExecuteCommand4());
      setup.setExecuteCommand5(config.getShopperSetup().getExecuteCommand5());
      setup.setRemoteExecuteCommand1(config.getShopperSetup().isRemoteExecuteCommand1());
      setup.setRemoteExecuteCommand2(config.getShopperSetup().isRemoteExecuteCommand2());
      setup.setRemoteExecuteCommand3(config.getShopperSetup().isRemoteExecuteCommand3());
      setup.setRemoteExecuteCommand4(config.getShopperSetup().isRemoteExecuteCommand4());
      setup.setRemoteExecuteCommand5(config.getShopperSetup().isRemoteExecuteCommand5());
      setup.setClearShuffleAfterClosure(config.getStandardSetup().isClearShuffleAfterClosure());
      setup.setAddToShuffleWithOpenDay(new Number(config.getStandardSetup().getAddToShuffleWithOpenDay()));
      setup.setFullVersion(!ERPSingleton.liteVersion);
      setup.setAllFmVersion(!ERPSingleton.compactVersion);


      // submitInvoke reads the bean back from the view with getSetup, so whatever the view holds
      // when it closes is what gets applied.
      getDialog().setSetup(setup);
      dialog.setVisible(true);
      if (getDialog().isSubmitted()) {
        submitInvoke();
      } else {
        cancelInvoke();
      }
      try {
        // Runs after submit and after cancel alike. The old module is unloaded a second time, and
        // a new one is created for the bean's FM type and the configured language, then installed
        // and initialized.
        FMInterface oldFm = ERPSingleton.getFM();
        try {
          ERPSingleton.getFM().unloadFM();
        } catch (Exception e) {
          logger.log(Level.SEVERE, e.getMessage(), e);
        }
        FMInterface fmI = FMInterface.createFM(setup.getFmType(), ERPSingleton.getConfig().getLanguage());
        ERPSingleton.setFM(fmI);
        long status = ERPSingleton.getFM().initFM();
        // A bad init status only shows the module's own error text; the new module stays
        // installed.
        if (!ERPSingleton.getFM().isFmOk(status)) {
          MsgUtils.error(ERPSingleton.getFM().getErrorMessage(status));
        }
        // A customer display driven by the replaced module is moved to the new module.
        if (ERPSingleton.getPosDisplay() == oldFm && fmI.isPosDisplaySupported()) {
          // The identity test above matches only when the display slot holds the old module object
          // itself. submitInvoke sets up that case when the old module supports the display.
          ERPSingleton.setPosDisplay((POSDisplay) fmI);
          ((POSDisplay) fmI).startDisplay();
        }
      } catch (Exception ex) {
        MsgUtils.error(ex.getMessage());
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      return isSubmitted();
    }
  }

  @Override
  public void submitInvoke() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    Setup config = ERPSingleton.getConfig();
    config.getShopperSetup().setLogoutWhenInactive(setup.getLogoutWhenInactive());
    config.setSuperserverPort(setup.getSuperserverPort());
    ERPSingleton.getPos().setAdviseInvoice(setup.getMaxParagonPrice());
    config.setFmTimeSettingType(setup.getFmTimeSettingType());
    config.getShopperSetup().setKeyboardLayerWhenTextInput(setup.getKeyboardLayerWhenTextInput());
    config.getShopperSetup().getDataExchange().setExchangeDir(setup.getExchangeDataDir());
    config.getPegasCommunicationServer().setCommunicationDirectory(setup.getFloatingParagonDir());
    config.getShopperSetup().setEventLogDir(setup.getEventLogDir());
    config.getShopperSetup().setEraseCommodityOrderWhenPrint(setup.isEraseCommodityOrderWhenPrint());
    // getAbsoluteItemDiscount and getAbsoluteSubtotalDiscount must be non-null here because negate
    // is called directly; runDialog always fills them, with zero for a missing value.
    config.getShopperSetup().setCommodityAbsoluteDiscount(setup.getAbsoluteItemDiscount().negate());
    config.getShopperSetup().setSubtotalAbsoluteDiscount(setup.getAbsoluteSubtotalDiscount().negate());
    config.getShopperSetup().setSafeClosure(setup.isSafeClosure());
    config.setPrintPluWithCommodityName(setup.isPrintPluWithCommodityName());
    config.setPosAmountPrecision(setup.getAmountPrecision());
    config.setFmType(setup.getFmType());
    config.setRemoteSystemType(setup.getSynchroType());
    config.setLanguage(setup.getLocalization());
    // The POS number goes both into the config and the POS record, so the two stay equal.
    config.setPosNumber(setup.getPosNumber());
    ERPSingleton.getPos().setPosNumber(setup.getPosNumber());
    ERPSingleton.getPos().setPosName(setup.getPosName());
    config.setPosType(setup.getPosType());
    // These enable flags are overwritten further down from the chosen reader types, so the type
    // selection decides in the end; the RFID flag below works the same way.
    config.getBarCodeReader().setEnable(setup.isStartBarCodeReader());
    config.setStartPrintServer(setup.isStartPrintServer());
    config.setStartTerminalServer(setup.isStartTerminalServer());
    config.setStartCamareroServer(setup.isStartCamareroServer());
    config.getRFIDReader().setEnable(setup.isStartRfidReader());
    config.getCommodityBehaviour().setUseActionPackFromCategory(setup.isUseActionPackFromCategory());
    config.getCommodityBehaviour().setUsePrinterFromCategory(setup.isUsePrinterFromCategory());
    config.getCommodityBehaviour().setUseReturnableContainerFromCategory(setup.isUseReturnableContainerFromCategory());
    config.getCommodityBehaviour().setUseSerialNumberFromCategory(setup.isUseSerialNumberFromCategory());
    config.getCommodityBehaviour().setUseTicketRestaurantFromCategory(setup.isUseTicketRestaurantFromCategory());
    config.getCommodityBehaviour().setUseVatFromCategory(setup.isUseVatFromCategory());
    config.getCommodityBehaviour().setUseWeightedCommodityFromCategory(setup.isUseWeightedCommodityFromCategory());
    config.getShopperSetup().setTouchScreen(setup.isTouchScreen());
    config.getShopperSetup().setConfirmPayedAmount(setup.isConfirmPayedAmount());
    config.getShopperSetup().setDirectMultiplicationOnHardPlu(setup.isDirectMultiplicationOnHardPlu());
    config.getShopperSetup().setPrivateLogin(setup.isPrivateLogin());
    config.setPcSpeakerOn(setup.isPcSpeakerOn());
    config.setDisplayKeyboardWithImage(setup.isDisplayImageOnKeyboard());
    // Stored as it stands, including "none", which the external databank block near the end tests.
    config.setExternalDbType(setup.getExternalDatabankType());
    config.setOrderPriceListByName(setup.isOrderPriceListByName());
    config.setCanBeAbsoluteDiscountGreaterThenDiscountedPrice(setup.isCanBeAbsoluteDiscountGreaterThenDiscountedPrice());
    config.setGroupSameItemOnParagon(setup.isParagonConsolidation());
    config.setGroupSameItemOnParagonIgnoreAction(setup.isParagonConsolidationIgnoreActionType());
    config.setIgnoreCommodityAmount(!setup.isWorkWithAmount());
    ERPSingleton.getPos().setNegativeSales(setup.isCanSellWhenCommodityIsNotOnStock());
    config.setWeightedCommodityEanContainPlu(setup.isWeightedCommodityEanContainPlu());
    config.setPluIsEan(setup.isPluIsEan());
    config.getShopperSetup().setRoundSubtotalToSmallestCoin(setup.isRoundSubtotalToMinimalCoin());
    // Converted back to float for the config, the reverse of the Number wrapping in runDialog.
    config.setTotalParagonPriceCoinRound(setup.getParagonRoundingCoin().floatValue());
    ERPSingleton.getPos().setParagonFooter(setup.getAdditionalFooter());
    ERPSingleton.getPos().setParagonHeader(setup.getAdditionalHeader());
    config.getShopperSetup().setShowPluAtParagonOnScreen(setup.isShowPluAtParagonItemList());
    config.getShopperSetup().setShowUnitPriceAtParagonOnScreen(setup.isShowUnitPriceAtParagonItemList());
    config.setPrintDirectlyToDefaultPrinter(setup.isPrintDirectlyToDefaultPrinter());
    config.setDefaultThemeName(setup.getDefaultTheme());
    config.setCanDoOnlyOneCorrection(setup.isCanDoOnlyOneCorrection());
    config.setEditableUserCredit(setup.isEditableUserCredit());
    config.setWeightedEanSize5(!setup.isInhouseCodeWithControlNumber());
    config.getShopperSetup().setKeyText8x4(setup.isKeyboard8x4());
    config.getShopperSetup().setCoinListType(setup.getCoinListType());
    config.setCoinListBeforeReport(setup.isCoinListBeforeReport());
    if (setup.getUserDefinedKeyboard().trim().equals("")) {
      config.setKeyboardPath(null);
    } else {
      config.setKeyboardPath(setup.getUserDefinedKeyboard());
    }
    try {
      // User names are reloaded from the database. A SQL failure is only logged, and setUserNames
      // is then not called, so the previous list stays.
      ERPSingleton.setUserNames(Users.GetAllUserName());
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
    }

    ERPSingleton.getPos().setDkp(setup.getDkp());
    ERPSingleton.getPos().getCompany().setDic(setup.getDic());
    ERPSingleton.getPos().getCompany().setIco(setup.getIco());
    ERPSingleton.getPos().getCompany().setIcdph(setup.getIcdph());
    ERPSingleton.getPos().getCompany().setName(setup.getName());
    ERPSingleton.getPos().getCompany().setAddress1(setup.getAddress1());
    ERPSingleton.getPos().getCompany().setAddress2(setup.getAddress2());
    ERPSingleton.getPos().getCompany().setCity(setup.getCity());
    ERPSingleton.getPos().getCompany().setPostalCode(setup.getPostalCode());
    ERPSingleton.getPos().getCompany().setCountry(setup.getCountry());
    // The ICO is stored both in the company record and in the config.
    ERPSingleton.getConfig().setCompanyIco(setup.getIco());
    config.setParagonFontSize(setup.getParagonFontSize());
    config.setTotalPriceFontSize(setup.getTotalPriceFontSize());
    config.setDualPriceFontSize(setup.getDualPriceFontSize());
    config.setDontUseIconOnActionKey(!setup.isShowIconOnActionKey());
    config.getShopperSetup().setActionRepeatedMax(setup.getMaxRepeatedAction());
    config.setAddCustomerFromKeyboard(setup.isCustomerFromKeyboard());
    config.setOnlyAddressBookPersonification(setup.isOnlyAddressBookPersonification());
    config.getStandardSetup().getArchive().setFolderName(setup.getArchiveDir());
    config.getStandardSetup().getArchive().setRemoveOlderAs(setup.getArchiveRemoveOlder());
    config.getStandardSetup().getArchive().setType(setup.getArchiveType());
    config.setUnitPricePrecision(setup.getUnitPricePrecision());
    config.setShipmentOrderCopy(setup.getShipmentCopyCount());
    config.getShopperSetup().setPrintMessageToParagon(setup.isPrintMessageToParagon());
    config.setDoAfterFinancialReport(setup.getDoAfterFinancialReport());
    config.setAlternateParagonPrinter(setup.getAlternateParagonPrinter());
    config.setAlternateParagonCopy(setup.getAlternateParagonCopy());
    config.getShopperSetup().setWarehouseCodeMkSql(setup.getXmlWarehouseCode());
    config.getShopperSetup().setSellingCodeMkSql(setup.getXmlSellingCode());
    config.getShopperSetup().setShipmentCodeMkSql(setup.getXmlShipmentCode());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
    int year = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
    // Stored one below the entered next number, the inverse of the +1 in runDialog, under the same
    // year key.
    Report.saveXMLDocNumber(year, "VPP", setup.getXmlSellingNumber() - 1);
    Report.saveXMLDocNumber(year, "VPF", setup.getXmlShipmentNumber() - 1);
    config.getShopperSetup().setExecuteCommand1(setup.getExecuteCommand1());
    config.getShopperSetup().setExecuteCommand2(setup.getExecuteCommand2());
    config.getShopperSetup().setExecuteCommand3(setup.getExecuteCommand3());
    config.getShopperSetup().setExecuteCommand4(setup.getExecuteCommand4());
    config.getShopperSetup().setExecuteCommand5(setup.getExecuteCommand5());
    config.getShopperSetup().setRemoteExecuteCommand1(setup.isRemoteExecuteCommand1());
    config.getShopperSetup().setRemoteExecuteCommand2(setup.isRemoteExecuteCommand2());
    config.getShopperSetup().setRemoteExecuteCommand3(setup.isRemoteExecuteCommand3());
    config.getShopperSetup().setRemoteExecuteCommand4(setup.isRemoteExecuteCommand4());
    config.getShopperSetup().setRemoteExecuteCommand5(setup.isRemoteExecuteCommand5());
    config.getStandardSetup().setClearShuffleAfterClosure(setup.isClearShuffleAfterClosure());
    config.getStandardSetup().setAddToShuffleWithOpenDay(setup.getAddToShuffleWithOpenDay().doubleValue());
    ERPSingleton.getPos().getCustomer().setFinishParagonWithoutPayment(setup.isFinishParagonWithoutPayment());
    // With shutdown on exit, a command line is registered through OsDependencie. For a working
    // directory C:\pos and startup parameters -a -b it reads "C:\pos\shell.bat" C "C:\pos" -a -b.
    // The second token is the first character of the directory, and the parameters are appended
    // unquoted. Without the flag, the default shell is restored.
    if (setup.isShutdownOnExit()) {
      config.setShutdownOsWhenExit(true);
      String dir = System.getProperty("user.dir");
      File f = new File(dir);
      File shell = new File(f, "shell.bat");
      StringBuilder prg = new StringBuilder();
      prg.append("\"");
      prg.append(shell.getAbsolutePath());
      prg.append("\" ");
      prg.append(dir.charAt(0));
      prg.append(" \"");
      prg.append(dir);
      prg.append("\"");
      for (int i = 0; i < ERPSingleton.startupParams.length; i++) {
        prg.append(" ");
        prg.append(ERPSingleton.startupParams[i]);
      }
      OsDependencie.registerAsShell(prg.toString());
    } else {
      config.setShutdownOsWhenExit(false);
      OsDependencie.setDefaultShell();
    }
    config.getShopperSetup().setUseElectronicalScaleWithWeightedCommodity(setup.isAutomaticScale());
    config.setMediaKeyTextByPaymentType(setup.isMediaKeyTextByPaymentType());
    // Company, customer and POS are saved in that order inside one try. A SQL failure in an
    // earlier save skips the later ones and is only logged; the values set above stay in memory
    // either way.
    try {
      ERPSingleton.getPos().getCompany().save();
      ERPSingleton.getPos().getCustomer().save();
      ERPSingleton.getPos().save();
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
    }

    // pegasCommunication
    if (ERPSingleton.getPegasCommunicationServer() != null) {
      ERPSingleton.getPegasCommunicationServer().stopPegasCommunication();
      ERPSingleton.setPegasCommunicationServer(null);
    }
    if (ERPSingleton.getSynchronizer() instanceof PegasCommunicationInterface) {
      PegasCommunicationInterface pegasCommunicationServer = (PegasCommunicationInterface) ERPSingleton.getSynchronizer();
      pegasCommunicationServer.startPegasCommunication();
      ERPSingleton.setPegasCommunicationServer(pegasCommunicationServer);
    } else if (!ERPSingleton.getConfig().getPegasCommunicationServer().getCommunicationDirectory().equals("")) {
      PegasCommunicationInterface pegasCommunicationServer = new PegasCommunicationServer(ERPSingleton.getConfig().getPegasCommunicationServer());
      pegasCommunicationServer.startPegasCommunication();
      ERPSingleton.setPegasCommunicationServer(pegasCommunicationServer);
    }
    // barcode reader
    if (ERPSingleton.getBarCodeReader() != null) {
      ERPSingleton.getBarCodeReader().stopReader();
      ERPSingleton.setBarCodeReader(null);
    }
    if (setup.getBarCodeType().equals("none")) {
      config.getBarCodeReader().setEnable(false);
    } else {
      config.getBarCodeReader().setEnable(true);
      config.getBarCodeReader().setBarCodeType(setup.getBarCodeType());
      try {
        // The class name is read back from the config that was just set, so it equals the chosen
        // type.
        BarCodeReader barCodeReader = (BarCodeReader) Class.forName(ERPSingleton.getConfig().getBarCodeReader().getBarCodeType()).newInstance();
        barCodeReader.setReaderId("");
        ERPSingleton.setBarCodeReader(barCodeReader);
        ERPSingleton.getBarCodeReader().addBarCodeListener(ERPSingleton.getCashController());
        barCodeReader.startReader();
      } catch (Exception ex1) {
        ERPSingleton.setBarCodeReader(null);
      }
    }

    // barcode reader1
    if (ERPSingleton.getBarCodeReader1() != null) {
      ERPSingleton.getBarCodeReader1().stopReader();
      ERPSingleton.setBarCodeReader1(null);
    }
    if (setup.getBarCodeType1().equals("none")) {
      config.getBarCodeReader1().setEnable(false);
    } else {
      config.getBarCodeReader1().setEnable(true);
      config.getBarCodeReader1().setBarCodeType(setup.getBarCodeType1());
      try {
        BarCodeReader barCodeReader = (BarCodeReader) Class.forName(ERPSingleton.getConfig().getBarCodeReader1().getBarCodeType()).newInstance();
        barCodeReader.setReaderId("1");
        ERPSingleton.setBarCodeReader1(barCodeReader);
        ERPSingleton.getBarCodeReader1().addBarCodeListener(ERPSingleton.getCashController());
        barCodeReader.startReader();
      } catch (Exception ex1) {
        ERPSingleton.setBarCodeReader1(null);
      }
    }

    // RFID reader
    if (ERPSingleton.getRFIDReader() != null) {
      ERPSingleton.getRFIDReader().stopReader();
      ERPSingleton.setRFIDReader(null);
    }
    if (setup.getRfidType().equals("none")) {
      config.getRFIDReader().setEnable(false);
    } else {
      config.getRFIDReader().setEnable(true);
      config.getRFIDReader().setRFIDType(setup.getRfidType());
      try {
        RFIDReader rfidReader = (RFIDReader) Class.forName(ERPSingleton.getConfig().getRFIDReader().getRFIDType()).newInstance();
        ERPSingleton.setRFIDReader(rfidReader);
        ERPSingleton.getRFIDReader().addRFIDListener(ERPSingleton.getCashController());
        rfidReader.startReader();
      } catch (Exception ex1) {
        ERPSingleton.setRFIDReader(null);
      }
    }

    // Payment terminal
    if (ERPSingleton.getPaymentTerminal() != null) {
      try {
        ERPSingleton.getPaymentTerminal().dispose();
        ERPSingleton.setPaymentTerminal(null);
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    }
    if (setup.getPaymentTerminalType().equals("none")) {
      config.setPaymentTerminal(null);
    } else {
      config.setPaymentTerminal(setup.getPaymentTerminalType());
    }

    // Scale
    if (ERPSingleton.getScale(0) != null) {
      try {
        ERPSingleton.getScale(0).stopScale();
        ERPSingleton.setScale(null, 0);
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    }
    if (setup.getScaleType().equals("none")) {
      config.setScale(null, 0);
    } else {
      config.setScale(setup.getScaleType(), 0);
      try {
        Scale scale = (Scale) Class.forName(ERPSingleton.getConfig().
                getScale(0)).newInstance();
        ERPSingleton.setScale(scale, 0);
        scale.startScale(0);
      } catch (Exception ex1) {
        ERPSingleton.setScale(null, 0);
      }
    }
    // Second scale
    if (ERPSingleton.getScale(1) != null) {
      try {
        ERPSingleton.getScale(1).stopScale();
        ERPSingleton.setScale(null, 1);
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
    }
    if (setup.getScaleType1().equals("none")) {
      config.setScale(null, 1);
    } else {
      config.setScale(setup.getScaleType1(), 1);
      try {
        Scale scale = (Scale) Class.forName(ERPSingleton.getConfig().
                getScale(1)).newInstance();
        ERPSingleton.setScale(scale, 1);
        scale.startScale(1);
      } catch (Exception ex1) {
        ERPSingleton.setScale(null, 1);
      }
    }

    // POS DISPLAY
    if (ERPSingleton.getPosDisplay() != null) {
      // The running display is stopped while its own lock is held, and the slot is cleared only if
      // stopping succeeds.
      synchronized (ERPSingleton.getPosDisplay()) {
        try {
          ERPSingleton.getPosDisplay().stopDisplay();
          ERPSingleton.setPosDisplay(null);
        } catch (Exception ex) {
          logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
      }
    }
    if (setup.getDisplayType().equals("none")) {
      config.setCustomerDisplay(null);
    } else {
      config.setCustomerDisplay(setup.getDisplayType());
      try {
        // The configured class must extend AbstractDisplay; otherwise the cast fails, the catch
        // clears the slot, and no display runs.
        POSDisplay display = (AbstractDisplay) Class.forName(ERPSingleton.getConfig().getCustomerDisplay()).newInstance();
        if (ERPSingleton.getFM().isPosDisplaySupported()) {
          // When the fiscal module can drive the customer display itself, it takes over the
          // display, and the instance created from the configured class is dropped. The fiscal
          // module here is still the one from before the dialog, because runDialog replaces it
          // only after this method returns and then moves the display to the new module. If the
          // configured class cannot be created, this check is skipped and no display is installed.
          display = (POSDisplay) ERPSingleton.getFM();
        }
        ERPSingleton.setPosDisplay(display);
        display.startDisplay();
      } catch (Exception ex1) {
        ERPSingleton.setPosDisplay(null);
      }
    }

    // external databank
    if (ERPSingleton.getConfig().getExternalDbType().equals("none")) {
      ERPSingleton.setExternalDatabank(null);
    } else {
      try {
        ExternalDatabank edb = (ExternalDatabank) Class.forName(ERPSingleton.getConfig().getExternalDbType()).newInstance();
        ERPSingleton.setExternalDatabank(edb);
      } catch (Exception ex) {
        ERPSingleton.setExternalDatabank(null);
      }
    }


    // Synchronization restarts after all config changes above. Threads are stopped with the
    // argument 30, and a synchronizer is created for the stored remote system type. Its thread is
    // built with the local database connection, the synchronizer's own connection, the POS, the
    // stores and the cash controller, and then all threads start.
    ERPSingleton.stopThreads(30);
    ERPSingleton.setSynchronizer(Synchronizer.createSynchronizer(ERPSingleton.getConfig().getRemoteSystemType(),
            Localization.getLocale(), ERPSingleton.getCashController()));
    ERPSingleton.getSynchronizer().createSynchronizationThread(ERPSingleton.getJdbcDatabase().getConnection(), ERPSingleton.getSynchronizer().getConnection(), ERPSingleton.getPos(), ERPSingleton.getStores(), ERPSingleton.getCashController());
    ERPSingleton.startThreads();

    // The inherited submit handling runs last, after all devices and threads are in place.
    super.submitInvoke();
  }

  /**
   * Casts the inherited dialog field; it holds the view created in the constructor.
   */
  public sk.tallemex.pos.setup.view.GeneralSetup getDialog() {
    return (sk.tallemex.pos.setup.view.GeneralSetup) dialog;
  }

  /**
   * createFM always builds a new module for the selected type. If it has the same class as the
   * running module, the running one is used instead, so its setup edits the live module. The lock
   * covers only this choice, and runSetup runs outside it. A creation failure is logged, shown and
   * ends the call.
   */
  public void showFmTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    FMInterface fmI;
    synchronized (ERPSingleton.getFM()) {
      try {
        fmI = FMInterface.createFM(setup.getFmType(), ERPSingleton.getConfig().getLanguage());
        if (fmI.getClass().getName().equals(ERPSingleton.getFM().getClass().getName())) {
          fmI = ERPSingleton.getFM();
        }
      } catch (Exception ex) {
        logger.log(Level.SEVERE, ex.getMessage(), ex);
        MsgUtils.error(ex.getMessage());
        return;
      }
    }
    fmI.runSetup();
  }

  /**
   * There is no "none" check here. The running synchronizer is reused when its class name equals
   * the selected type; otherwise one is created through createSynchronizer, and any failure is
   * logged, shown and ends the call.
   */
  public void showSynchroTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    Synchronizer synchronizer;
    try {
      if (ERPSingleton.getSynchronizer() != null && setup.getSynchroType().equals(ERPSingleton.getSynchronizer().getClass().getName())) {
        synchronizer = ERPSingleton.getSynchronizer();
      } else {
        synchronizer = Synchronizer.createSynchronizer(setup.getSynchroType(), Localization.getLocale(), ERPSingleton.getCashController());
      }
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
      return;
    }
    synchronizer.runSetup();
  }

  /**
   * "none" returns at once. A newly created reader gets reader id "" and loads its saved setup
   * before runSetup, while the running reader is used as it is.
   */
  public void showBarCodeTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getBarCodeType().equals("none")) {
      return;
    }
    try {
      BarCodeReader barCodeReader;
      if (ERPSingleton.getBarCodeReader() != null && setup.getBarCodeType().equals(ERPSingleton.getBarCodeReader().getClass().getName())) {
        barCodeReader = ERPSingleton.getBarCodeReader();
      } else {
        barCodeReader = (BarCodeReader) Class.forName(setup.getBarCodeType()).newInstance();
        barCodeReader.setReaderId("");
        barCodeReader.loadSetup();
      }
      barCodeReader.runSetup();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  /**
   * Same as the first reader, but a new instance gets reader id "1", matching the id used when the
   * second reader is started.
   */
  public void showBarCodeTypeDetail1() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getBarCodeType1().equals("none")) {
      return;
    }
    try {
      BarCodeReader barCodeReader;
      if (ERPSingleton.getBarCodeReader1() != null && setup.getBarCodeType1().equals(ERPSingleton.getBarCodeReader1().getClass().getName())) {
        barCodeReader = ERPSingleton.getBarCodeReader1();
      } else {
        barCodeReader = (BarCodeReader) Class.forName(setup.getBarCodeType1()).newInstance();
        barCodeReader.setReaderId("1");
        barCodeReader.loadSetup();
      }
      barCodeReader.runSetup();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  /**
   * Same reuse rule for the RFID reader; a new instance loads its setup before runSetup and gets
   * no reader id.
   */
  public void showRfidTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getRfidType().equals("none")) {
      return;
    }
    try {
      RFIDReader rfidReader;
      if (ERPSingleton.getRFIDReader() != null && setup.getRfidType().equals(ERPSingleton.getRFIDReader().getClass().getName())) {
        rfidReader = ERPSingleton.getRFIDReader();
      } else {
        rfidReader = (RFIDReader) Class.forName(setup.getRfidType()).newInstance();
        rfidReader.loadSetup();
      }
      rfidReader.runSetup();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  /**
   * A running terminal is reused only when its class name equals the selection; otherwise a new
   * instance loads its setup first.
   */
  public void showPaymentTerminalTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getPaymentTerminalType().equals("none")) {
      return;
    }
    try {
      PaymentTerminal paymentTerminal;
      if (ERPSingleton.getPaymentTerminal() != null && setup.getPaymentTerminalType().equals(ERPSingleton.getPaymentTerminal().getClass().getName())) {
        paymentTerminal = ERPSingleton.getPaymentTerminal();
      } else {
        paymentTerminal = (PaymentTerminal) Class.forName(setup.getPaymentTerminalType()).newInstance();
        paymentTerminal.loadSetup();
      }
      paymentTerminal.runSetup();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  /**
   * number selects the scale slot, 0 or 1. It picks the bean's type for that slot and is passed to
   * loadSetup and runSetup.
   */
  public void showScaleTypeDetail(int number) {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getScaleType(number).equals("none")) {
      return;
    }
    try {
      Scale scale;
      if (ERPSingleton.getScale(number) != null && setup.getScaleType(number).equals(ERPSingleton.getScale(number).getClass().getName())) {
        scale = ERPSingleton.getScale(number);
      } else {
        scale = (Scale) Class.forName(setup.getScaleType(number)).newInstance();
        scale.loadSetup(number);
      }
      scale.runSetup(number);
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  /**
   * A running display is reused only when it is an AbstractDisplay of the selected class. A
   * display driven by the fiscal module never matches, so a new instance is created and loads its
   * setup instead.
   */
  public void showDisplayTypeDetail() {
    sk.tallemex.pos.setup.bean.GeneralSetup setup = getDialog().getSetup();
    if (setup.getDisplayType().equals("none")) {
      return;
    }
    try {
      AbstractDisplay display;
      if (ERPSingleton.getPosDisplay() != null && ERPSingleton.getPosDisplay() instanceof AbstractDisplay &&
              setup.getDisplayType().equals(ERPSingleton.getPosDisplay().getClass().getName())) {
        display = (AbstractDisplay) ERPSingleton.getPosDisplay();
      } else {
        display = (AbstractDisplay) Class.forName(setup.getDisplayType()).newInstance();
        display.loadSetup();
      }
      display.runSetup();
    } catch (Exception ex) {
      logger.log(Level.SEVERE, ex.getMessage(), ex);
      MsgUtils.error(ex.getMessage());
    }
  }

  static {
    // Class.toString adds the prefix "class ", so the logger name is that prefix followed by the
    // full class name.
    logger = Logger.getLogger(GeneralSetup.class.toString());
  }
}
