package controller.shopper;

import general.ERPSingleton;
import helper.BillFunctions;
import helper.CommodityMenu;
import helper.PaymentType;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillDiscountItem;
import helper.WorkingBillItem;
import holder.CommoditySearchItem;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.ConvertUtils;
import ui.controller.POSLoginController;
import ui.controller.POSShopperLoginController;

/**
 * Shopper-mode controller. Each xxxState method handles events while the state field holds one
 * value. Blocking dialogs such as pinInputDialog and runLoginDialog wait for those handlers to
 * move state to a target value.
 */
public abstract class CashController extends controller.CashController {
    /**
     * Aplikacny globalny stav, podla ktoreho sa spracuvaju udalosti.
     */
    protected int state = 101;
    /**
     * Docasny uzivatel pocas prihlasovania. Nastavuje sa v runLoginDialog
     * a nuluje, ked uz nie je potrebny.
     */
    protected UserAccount partialAccount = null;

    protected StringBuilder pinInput = new StringBuilder();
    protected StringBuilder loginInput = new StringBuilder();
    protected StringBuilder messageInput = new StringBuilder();
    protected StringBuilder searchInput = new StringBuilder();
    protected StringBuilder dateInput = new StringBuilder();
    private boolean yesNoQuestionSuccess = false;

    //get selected commodity search
    private CommoditySearchItem selectedSearchCommodity = null;

    protected boolean dateFullFormat = true;
    protected boolean finishSaleStateWaitingOnCashOperation = false;

    /**
     * Personifikacia nastavi zakaznika aktualneho uctu podla kodu zakaznika.
     *
     * @return true pokial sa podarilo personifikovat a nacitat cennik zakaznika
     */
    public boolean personification(String customerCode) {
        BussinessPartner customer = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(customerCode);
        if (customer == null || customer.isNew()) {
            // A code not found as given, or found only as a new record, is looked up a second time
            // without leading zeros.
            customerCode = ConvertUtils.withoutLeftZero(customerCode);
            customer = sk.tallemex.pos.data.db.controller.BussinessPartner.openByCode(customerCode);
        }
        if (customer != null && !customer.isNew()) {
            boolean status = true;
            try {
                ERPSingleton.getCustomerPricelist().loadPriceList(customer);
            } catch (Exception e) {
                error(e.getMessage());
                status = false;
            }
            bill.setCustomer(customer);
            // The customer's default level counts from 1 and priceLevel counts from 0. A default
            // of 3 gives priceLevel 2, and 0 keeps the current level.
            if (customer.getDefaultPriceLevel() != 0) {
                priceLevel = customer.getDefaultPriceLevel() - 1;
            }
            billChanged(16);
            billChanged(1);
            return status;
        }
        errorByKey("errorMessage.customer_not_exist");
        return false;
    }

    private sk.tallemex.math.Number calculateCustomerDiscount(BussinessPartner customer, sk.tallemex.math.Number totalPrice, StringBuilder msg) {
        sk.tallemex.math.Number discount = sk.tallemex.math.Number.ZERO;
        if (customer != null) {
            if (customer.getAbsoluteDiscount() != null && customer.getAbsoluteDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                discount = customer.getAbsoluteDiscount();
                if (discount.compareTo(totalPrice) > 0) {
                    discount = totalPrice;
                }
                msg.append(discount.toString(2));
                msg.append(",- ");
            }
            if (customer.getRelativeDiscount() != null && customer.getRelativeDiscount().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
                sk.tallemex.math.Number relativeAmount = totalPrice.subtract(discount).divide(sk.tallemex.math.Number.HUNDRED).multiply(customer.getRelativeDiscount());
                if (msg.length() > 0) {
                    msg.append("+ ");
                }
                msg.append(relativeAmount.toString(2));
                msg.append(",- (");
                msg.append(customer.getRelativeDiscount());
                msg.append("%)");
                discount = discount.add(relativeAmount);
            }
        }
        return discount;
    }

    /**
     * Spracovanie udalosti v stave celkoveho storna uctu.
     * @param type id of the event
     * @param arg1 first argument of the event
     * @param arg2 second argument of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean totalVoidState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 54:
                frame.clearSelection();
                return true;
            case 10006:
            case 10020:
            case 10072:
            case 11100:
                setState(0);
                return true;
            case 10013:
                boolean status = true;
                try {
                    Channel.totalVoid(bill);
                    BillFunctions.removeBill(bill);
                    // A fresh bill is opened for the same company, table and subtable, with the
                    // POS default customer. On SQLException the state still returns to 0 and false
                    // is returned.
                    createBill(bill.getCompany(), ERPSingleton.getPos().getCustomer(), bill.getTable(), bill.getSubTable(), true);
                } catch (SQLException e) {
                    errorByKey("errorMessage.bad_format");
                    status = false;
                }
                setState(0);
                return status;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_total_void_state");
                return false;
        }
    }

    /**
     * Spracovanie udalosti v stave vyberu poloziek uctu na storno.
     * @param type id of the event
     * @param arg1 first argument of the event
     * @param arg2 second argument of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean scrollingState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 54:
                selectItem((Integer) arg1);
                return true;
            case 10006:
                // Remove the highlight from every chosen index before the list is emptied.
                for (int index : cancellationItemsIndexes) {
                    billItemRefreshed(index, false);
                }
                cancellationItemsIndexes.clear();
                frame.clearSelection();
                frame.billChanged(bill, cancellationItemsIndexes);
                setState(0);
                return true;
            case 10013:
                // test if user can cancel selected items
                if (cancellationItemsIndexes.size() > 0) {
                    UserAccount account = getUserAccount().clone();
                    if (!account.canDoCommodityReturnment()) {
                        // Permission is checked only when the account cannot do returns. Each
                        // failed check uses up one of three login dialogs. A fourth failed check,
                        // or a cancelled dialog, goes to state 8 without cancelling anything.
                        int loginCounter = 3;
                        while (true) {
                            if (account.canCancelCommoditySell()) {
                                break;
                            } else {
                                error(Localization.getString("errorMessage.cannot_do_commodity_cancellation"));
                                // 3 krat sa da zadat spravne prihlasenie
                                if (loginCounter <= 0) {
                                    setState(8);
                                    return true;
                                }
                                loginCounter--;
                                // test if user try login in 3 iterations right
                                if (!runLoginDialog(account)) {
                                    setState(8);
                                    return true;
                                }
                            }
                        }
                    }
                }
                // save actual bill item index
                Integer oldActual = actualSellectedBillItemIndex;
                actualSellectedBillItemIndex = null;
                frame.billChanged(bill, cancellationItemsIndexes);
                // loop selected items
                for (int index : cancellationItemsIndexes) {
                    billItemRefreshed(index, false);
                    // Each selected item is copied into an annulment entry appended to the bill.
                    // Both the copy and the original become read-only, and case 10022 refuses
                    // read-only items, so one item cannot be cancelled twice.
                    WorkingBillItem item = (WorkingBillItem) bill.getAt(index).clone();
                    item.setActionType(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT);
                    item.setReadOnly(true);
                    // mark current item readOnly
                    bill.getAt(index).setReadOnly(true);
                    // refresh item status
                    billItemRefreshed(index, false);
                    // add new storna item
                    try {
                        // A failure is logged and shown, and the loop goes on with the next index.
                        // The original has already been marked read-only by then.
                        addItemToBill(item);
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                        error(ex.getMessage());
                    }
                }
                cancellationItemsIndexes.clear();
                actualSellectedBillItemIndex = oldActual;
                getFrame().clearSelection();
                setState(0);
                billChanged(4);
                return true;
            case 10022:
                // Needs a selected item; a null actualSellectedBillItemIndex fails on unboxing.
                if (bill.getAt(actualSellectedBillItemIndex).isReadOnly()) {
                    beep(2);
                } else {
                    cancellationItemsIndexes.add(actualSellectedBillItemIndex);
                    billItemRefreshed(actualSellectedBillItemIndex, true);
                    int nextIndex = actualSellectedBillItemIndex + 1;
                    // A discount line that directly follows the selected item and refers to that
                    // same object is selected with it. An item is therefore never cancelled
                    // without its discount.
                    if (nextIndex < bill.getItemCount() && (bill.getAt(nextIndex) instanceof WorkingBillDiscountItem)) {
                        WorkingBillDiscountItem discountItem = (WorkingBillDiscountItem) bill.getAt(nextIndex);
                        if (discountItem.getDiscountedItem() == bill.getAt(actualSellectedBillItemIndex)) {
                            cancellationItemsIndexes.add(nextIndex);
                            billItemRefreshed(nextIndex, true);
                        }
                    }
                }
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_scrolling_state");
                return false;
        }
    }

    protected boolean finishSaleState(int type, Object arg1, Object arg2) {
        // Second phase of a finished sale. The first event after a paragon is closed resets the
        // screen and logs out if the account asks for it. It is then handled again through
        // userCommand, so the key that woke the till is not lost.
        if (finishSaleStateWaitingOnCashOperation) {
            clearAllActuals();
            setState(0);
            getFrame().setModel(2);
            if (getUserAccount().isLogoutAfterParagonClosed()) {
                getUserAccount().logout();
                mainController.logout();
                setLoggedIn(false);
            }
            // Clear the flag before re-dispatching, otherwise userCommand would land back in this
            // branch.
            finishSaleStateWaitingOnCashOperation = false;
            return userCommand(type, arg1, arg2);
        }

        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10013:
                showNeedToPay(bill);
                // Keep the bill being paid; afterFinishSaleOperation repaints the total from this
                // reference, not from the bill field.
                WorkingBill paidBill = bill;
                if (paragonController.finishParagon(this)) {
                    clearDisplay();
                    printDisplay(Localization.getString("pos.display.welcome"));

                    return afterFinishSaleOperation(paidBill);
                }
                return false;
            default:
                errorByKey("errorMessage.operation_not_allowed_for_finish_sale_state");
                return false;
        }
    }

    protected boolean afterFinishSaleOperation(WorkingBill finishedBill) {
        repaintTotalPrice(finishedBill);
        // Arms the reset branch at the top of finishSaleState for the next event.
        finishSaleStateWaitingOnCashOperation = true;
        if (ERPSingleton.getConfig().getRestaurantSetup().isShowSortimentAtRootAfterParagonClosed()) {
            initMenu(null);
        }
        return true;
    }

    /**
     * Spracovanie udalosti pocas prihlasovania uzivatela.
     *
     * @param type id of the event
     * @return true if userCommand action succeed, false with proper error localization setting if action ends with problems
     */
    protected boolean loginState(int type, Object arg1, Object arg2) {
        // Passed as the flag argument to appendString and backspaceString. The PIN state passes
        // true in the same place.
        boolean privateLogin = ERPSingleton.getConfig().getShopperSetup().isPrivateLogin();
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 49:
                BarCodeEvent bcEvent = (BarCodeEvent) arg1;
                try {
                    partialAccount.loginByCode(ERPSingleton.getPos(), bcEvent.getBarCode());
                    if (!partialAccount.isActive()) {
                        // An inactive account is treated like a failed login: the error is shown
                        // and the state stays at 10.
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                    loginInput = new StringBuilder();
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                setState(11);
                return true;
            case 50:
                RFIDEvent rfEvent = (RFIDEvent) arg1;
                try {
                    partialAccount.loginByRfid(ERPSingleton.getPos(), rfEvent.getCode());
                    if (!partialAccount.isActive()) {
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                    loginInput = new StringBuilder();
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                setState(11);
                return true;
            case 10000:
                // otazka na ukoncenie aplikacie
                setAdditionalYesButtons(new int[]{10000});
                if (dialogYesNo(Localization.getString("dialog.question.exit"))) {
                    clearDisplay();
                    mainController.exit(false, false);
                }
                resetAdditionalYesButtons();
                return true;
            case 10001:
            case 10013:
            case 10024:
            case 10071:
                // Without a pending account the key is swallowed and the state stays as it is.
                if (partialAccount == null) {
                    return true;
                }
                try {
                    // After a cancel loginInput is null, so an empty code is tried instead.
                    if (loginInput == null) {
                        partialAccount.loginByCode(ERPSingleton.getPos(), "");
                    } else {
                        partialAccount.loginByCode(ERPSingleton.getPos(), loginInput.toString());
                    }
                    if (!partialAccount.isActive()) {
                        throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, ex.getMessage(), ex);
                    error(ex.getMessage());
                    return false;
                }
                loginInput = new StringBuilder();
                setState(11);
                return true;
            case 10006:
            case 10072:
                // Nulling partialAccount is what makes runLoginDialog return false.
                loginInput = null;
                partialAccount = null;
                setState(11);
                return true;
            case 11100:
                loginInput = backspaceString(loginInput, privateLogin, 0);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    loginInput = appendString(loginInput, keyCode, privateLogin, 0);
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    loginInput = appendString(loginInput, keyCode, privateLogin, 0);
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_login_state");
                return false;
        }
    }

    protected boolean messageInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 56:
                // Choosing a stored message replaces the typed text with that message, and focus
                // goes back to the keyboard so typing can continue.
                messageInput.setLength(0);
                messageInput.append(getFrame().getSelectedMessage().getMessage());
                displayText(messageInput.toString(), 0);
                ERPSingleton.getKeyboard().requestFocus();
                return true;
            case 10001:
            case 10071:
                // Both confirm and cancel end in state 104; a cancel is told apart only by a null
                // messageInput.
                setState(104);
                return true;
            case 10006:
            case 10072:
                setState(104);
                messageInput = null;
                return true;
            case 11100:
                messageInput = backspaceString(messageInput, false, 0);
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    messageInput = appendString(messageInput, keyCode, false, 0);
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    messageInput = appendString(messageInput, keyCode, false, 0);
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_message_input_state");
                return false;
        }
    }

    protected boolean searchInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 56:
                selectedSearchCommodity = getFrame().getSelectedSearchCommodity();
                ERPSingleton.getKeyboard().requestFocus();
                return true;
            case 10001:
            case 10012:
            case 10071:
                setState(114);
                return true;
            case 10006:
            case 10072:
                // Cancel drops both the typed text and any commodity picked from the list.
                searchInput = null;
                selectedSearchCommodity = null;
                setState(114);
                return true;
            case 11100:
                searchInput = backspaceString(searchInput, false, 0);
                // The search list is rebuilt from the whole input after every key, including
                // backspace.
                getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                return true;
            case 12000:
            case 12001:
            case 12004:
            case 12005:
                getFrame().doKeyAction(type);
                return true;
            default:
                String keyCode = getKeyPressed(type, arg1, arg2);
                if (keyCode != null) {
                    searchInput = appendString(searchInput, keyCode, false, 0);
                    getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                    return true;
                }
                keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    searchInput = appendString(searchInput, keyCode, false, 0);
                    getFrame().setSearchItems(CommoditySearchItem.createItems(false, searchInput.toString()));
                    return true;
                }
                errorByKey("errorMessage.operation_not_allowed_for_search_input_state");
                return false;
        }
    }

    protected boolean yesNoInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                // Store the answer before switching to 106 so whoever waits on that state reads
                // the current value.
                yesNoQuestionSuccess = true;
                setState(106);
                return true;
            case 10006:
            case 10072:
                yesNoQuestionSuccess = false;
                setState(106);
                return true;
            default:
                // Keys registered with setAdditionalYesButtons also count as yes, as in the exit
                // question in loginState.
                if (additionalYesButtonsContains(type)) {
                    yesNoQuestionSuccess = true;
                    setState(106);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_yes_no_input_state");
                    return false;
                }
        }
    }

    protected boolean ageValidationInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(108);
                return true;
            case 10006:
            case 10072:
                // dateInput is shared by the age, date-from and date-to states; null marks a
                // cancel.
                dateInput = null;
                setState(108);
                return true;
            case 11100:
                dateInput = backspaceString(dateInput, false, 1);
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    dateInput = appendString(dateInput, keyCode, false, 1);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_age_validate_state");
                    return false;
                }
        }
    }

    protected boolean pinInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(116);
                return true;
            case 10006:
            case 10072:
                // Clear pinInput before switching to 116. pinInputDialog reads it as soon as it
                // sees that state, and null is how it tells a cancel from a confirm.
                pinInput = null;
                setState(116);
                return true;
            case 11100:
                pinInput = backspaceString(pinInput, true, 0);
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    pinInput = appendString(pinInput, keyCode, true, 0);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_pin_state");
                    return false;
                }
        }
    }

    protected boolean dateFromInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(110);
                return true;
            case 10006:
            case 10072:
                dateInput = null;
                setState(110);
                return true;
            case 11100:
                // dateFullFormat picks mode 2 instead of 1. Appending and backspacing must use the
                // same mode for the same input.
                if (dateFullFormat) {
                    dateInput = backspaceString(dateInput, false, 2);
                } else {
                    dateInput = backspaceString(dateInput, false, 1);
                }
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    if (dateFullFormat) {
                        dateInput = appendString(dateInput, keyCode, false, 2);
                    } else {
                        dateInput = appendString(dateInput, keyCode, false, 1);
                    }
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_time_operation");
                    return false;
                }
        }

    }

    protected boolean dateToInputState(int type, Object arg1, Object arg2) {
        if (changeKeyboardLayer(type, arg1, arg2)) {
            return true;
        }
        switch (type) {
            case 10001:
            case 10013:
            case 10071:
                setState(112);
                return true;
            case 10006:
            case 10072:
                dateInput = null;
                setState(112);
                return true;
            case 11100:
                if (dateFullFormat) {
                    dateInput = backspaceString(dateInput, false, 2);
                } else {
                    dateInput = backspaceString(dateInput, false, 1);
                }
                return true;
            default:
                String keyCode = getNumberPressed(type, arg1, arg2);
                if (keyCode != null) {
                    if (dateFullFormat) {
                        dateInput = appendString(dateInput, keyCode, false, 2);
                    } else {
                        dateInput = appendString(dateInput, keyCode, false, 1);
                    }
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_time_operation");
                    return false;
                }
        }
    }

    /**
     * Keys 10200 to 10209 select keyboard layers 0 to 9; for example, 10203 gives layer 3. Every
     * state handler calls this first, so these keys work in any state. If setKeyboardLayer returns
     * false, the event goes on to that state's own switch.
     */
    public boolean changeKeyboardLayer(int type, Object arg1, Object arg2) {
        switch (type) {
            case 10200:
                return ERPSingleton.getKeyboard().setKeyboardLayer(0);
            case 10201:
                return ERPSingleton.getKeyboard().setKeyboardLayer(1);
            case 10202:
                return ERPSingleton.getKeyboard().setKeyboardLayer(2);
            case 10203:
                return ERPSingleton.getKeyboard().setKeyboardLayer(3);
            case 10204:
                return ERPSingleton.getKeyboard().setKeyboardLayer(4);
            case 10205:
                return ERPSingleton.getKeyboard().setKeyboardLayer(5);
            case 10206:
                return ERPSingleton.getKeyboard().setKeyboardLayer(6);
            case 10207:
                return ERPSingleton.getKeyboard().setKeyboardLayer(7);
            case 10208:
                return ERPSingleton.getKeyboard().setKeyboardLayer(8);
            case 10209:
                return ERPSingleton.getKeyboard().setKeyboardLayer(9);
            default:
                return false;
        }
    }

    public boolean pinInputDialog() {
        int oldState = state;
        setState(115);
        // Start from null so input left over from an earlier dialog is never taken as a confirmed
        // PIN.
        pinInput = null;
        displayText("", 0);
        // Busy-waits in 10 ms steps until pinInputState moves to 116, so the key events must
        // arrive on a different thread than the caller. An interrupt ends the wait early, and the
        // result then depends only on whether pinInput is non-null.
        while (state != 116) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                break;
            }
        }
        if (pinInput != null) {
            setState(oldState);
            return true;
        }
        setState(oldState);
        return false;
    }

    @Override
    public POSLoginController createLoginController() {
        return new POSShopperLoginController();
    }

    @Override
    public boolean runLoginDialog(UserAccount account, boolean passwordFocus) {
        partialAccount = account;
        setState(10);
        boolean status = true;
        // Blocks until loginState moves to 11. That happens on a successful login, where
        // partialAccount stays set, or on cancel, where it is nulled and this returns false. A
        // failed login stays in state 10 so the user can try again.
        while (state != 11) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                break;
            }
        }
        // Always returns to state 0, not to the state that was active before the dialog.
        setState(0);
        if (partialAccount == null) {
            return false;
        }
        partialAccount = null;
        return status;
    }

    @Override
    public void hashCommodityList() {
        CommodityMenu menu = new CommodityMenu();
        menu.root();
        ERPSingleton.setCommodityMenu(menu);
        Map<Integer, PaymentType> mediaKeys = new HashMap<>();
        try {
            List<Long> paymentTypesId = sk.tallemex.pos.data.db.controller.PaymentType.getPaymentsByMediaKeyIndex(true);
            for (Long id : paymentTypesId) {
                PaymentType paymentType = new PaymentType(id);
                // Payment types are keyed by media key index. If two share an index, the later one
                // in the list replaces the earlier.
                if (paymentType != null && !paymentType.isNew()) {
                    mediaKeys.put(paymentType.getMediaKeyIndex(), paymentType);
                }
            }
            ERPSingleton.setMediaKeys(mediaKeys);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        try {
            ERPSingleton.setTextMessagesByNumber(sk.tallemex.pos.data.db.controller.TextMessage.getMessages());
        } catch (SQLException ex) {
            ERPSingleton.setTextMessagesByNumber(new ArrayList<>());
        }
    }

    private boolean financialReport() {
        if (getFinancialReportController().runDialog()) {
            int financialMode = getFinancialReportController().getSelectedMode();
            try {
                switch (financialMode) {
                    case 10053:
                        if (!financialReportZ1()) {
                            return false;
                        }
                        break;
                    case 10054:
                        if (!financialReportZ2()) {
                            return false;
                        }
                        break;
                    case 10055:
                        if (!financialReportX1()) {
                            return false;
                        }
                        break;
                    case 10056:
                        if (!financialReportX2()) {
                            return false;
                        }
                        break;
                }
            } catch (Exception ex) {
                error(ex.getMessage());
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            return true;
        } else {
            return true;
        }
    }

}
