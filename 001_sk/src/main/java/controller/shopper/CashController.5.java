package controller.shopper;

import general.ERPSingleton;
import helper.UserAccount;
import helper.WorkingBillItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.barcodereader.BarCodeEvent;
import sk.tallemex.rfidreader.RFIDEvent;
import sk.tallemex.utils.MsgUtils;

/**
 * This is the main cash register controller class. This class implements some behaviour which must be implemented in child classes.
 * 
 */
public abstract class CashController extends controller.CashController {

    protected int state = 101; // application state
    protected StringBuilder dateInput = new StringBuilder();
    protected boolean dateFullFormat = true;
    protected Date dateFrom;
    protected Date dateTo;

    /**
     * Blocks the calling thread until another input handler moves the state from 109 to 110, and
     * later from 111 to 112. It restores the previous state on every exit and returns true only
     * when a start date was accepted and a second entry was made.
     */
    public boolean dateFromToDialog(boolean fullFormat) {
        int _oldState = state;
        setState(109);
        dateFullFormat = fullFormat;
        // A null dateInput after the wait means nothing was entered, so the dialog ends with
        // false. Nulling it here keeps an earlier entry from being read as a new one.
        dateInput = null;
        dateFrom = null;
        dateTo = null;
        if (fullFormat) {
            displayText("", 2);
        } else {
            displayText("", 1);
        }
        while (state != 110) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException _x) {
                // An interrupt ends the wait early. Whatever dateInput holds at that point is
                // still parsed.
                break;
            }
        }
        if (dateInput != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm");
                if (fullFormat) {
                    dateFrom = sdf.parse(dateInput.toString());
                } else {
                    // With the short format only ddMMyyyy is typed, so the start is that day at
                    // 00:00.
                    dateFrom = sdf.parse(dateInput.toString() + "0000");
                }
                setState(111);
                dateInput = null;
                if (fullFormat) {
                    displayText("", 2);
                } else {
                    displayText("", 1);
                }
                while (state != 112) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException _x) {
                        break;
                    }
                }
                if (dateInput != null) {
                    try {
                        if (fullFormat) {
                            dateTo = sdf.parse(dateInput.toString());
                        } else {
                            // The end time is given as hour 24. The default lenient
                            // SimpleDateFormat rolls this over, so typing day D gives the next day
                            // at 00:00 and the whole of day D is covered.
                            dateTo = sdf.parse(dateInput.toString() + "2400");
                        }
                    } catch (ParseException x) {
                        errorByKey("errorMessage.date_bad_format");
                    }
                    // A true result does not prove dateTo was set, because a parse failure above
                    // only reports the error.
                    setState(_oldState);
                    return true;
                }
            } catch (ParseException x) {
                errorByKey("errorMessage.date_bad_format");
            }
        }
        setState(_oldState);
        return false;
    }

    /**
     * Collects a birth date while a pending bill item waits in objectStack. The item is added only
     * after the date parses.
     */
    protected boolean ageValidateState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 54:
            frame.clearSelection();
            return true;
        case 10006:
            clearUserInput();
            setState(0);
            // Cancelling discards the pending item before the cancel is passed on.
            objectStack = null;
            innerUserCommand(10006, null, null);
            return true;
        case 10013: {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            try {
                setBirthDate(sdf.parse(userInput.toString()));
            } catch (ParseException x) {
                errorByKey("errorMessage.date_bad_format");
                // On a bad date the state and the typed digits stay as they are, so the entry can
                // be corrected.
                return false;
            }
            clearUserInput();
            setState(0);
            
            try {
                // objectStack must hold a WorkingBillItem here. A failure to add is only reported,
                // and the state is already 0.
                addItemToBill((WorkingBillItem)objectStack);
            } catch (Exception _x) {
                error(_x.getMessage());
            }
            return true;
        }
        case 11100:
            userInput = backspaceString(userInput, false, 1);
            return true;
        default:
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, false, 1);
                return true;
            } else {
                errorByKey("errorMessage.operation_not_allowed_for_age_validate_state");
                return false;
            }
        }
    }

    protected boolean subTotalState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 10003:
            return multiplyAmount(userInput.toString());
        case 54:
            frame.clearSelection();
            return true;
        case 10008:
            clearUserInput();
            setState(0);
            actionSubtotal();
            return true;
        case 10009: {
            String uInput = userInput.toString();
            sk.tallemex.math.Number absoluteDiscount;
            // Empty input applies the configured commodity discount.
            if (uInput.equals("")) {
                absoluteDiscount = ERPSingleton.getConfig().getShopperSetup().getCommodityAbsoluteDiscount();
            } else {
                try {
                    absoluteDiscount = new sk.tallemex.math.Number(userInput.toString());
                    // A negative configured discount makes the typed amount negative as well. For
                    // example, a configured -5 and a typed 3 give -3.
                    if (ERPSingleton.getConfig().getShopperSetup().getCommodityAbsoluteDiscount()
                            .compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        absoluteDiscount = absoluteDiscount.negate();
                    }
                } catch (NumberFormatException x) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }
            }

            // The subtotal is taken before the discount is applied. Input and state are cleared
            // only if the discount succeeds.
            actionSubtotal();
            if (absoluteDiscount(absoluteDiscount)) {
                clearUserInput();
                setState(0);
            }
            return true;
        }
        case 10010: {
            String uInput = userInput.toString();
            sk.tallemex.math.Number absoluteDiscount;
            if (uInput.equals("")) {
                absoluteDiscount = ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount();
            } else {
                try {
                    absoluteDiscount = new sk.tallemex.math.Number(uInput);
                    if (ERPSingleton.getConfig().getShopperSetup().getSubtotalAbsoluteDiscount()
                            .compareTo(sk.tallemex.math.Number.ZERO) < 0) {
                        absoluteDiscount = absoluteDiscount.negate();
                    }
                } catch (NumberFormatException x) {
                    errorByKey("errorMessage.bad_format");
                    return false;
                }
            }

            actionSubtotal();
            if (absoluteDiscount(absoluteDiscount)) {
                clearUserInput();
                setState(0);
            }
            return true;
        }
        case 10013:

            // Confirm is treated as command 60000 with param1 set to 0.
            return innerUserCommand(60000, 0, null);

        case 40000: {
            String discount = userInput.toString();
            actionSubtotal();
            // param1 must be an Integer. If the discount fails, the break leads to the code after
            // the switch, which still clears the input and returns to state 0.
            if (relativeDiscount((Integer) param1, discount)) {
                clearUserInput();
                setState(0);
                return true;
            } else {
                break;
            }
        }
        case 60000: {
            setState(3);
            // State and frame model are switched before the command is passed on, so the inner
            // handler runs in state 3.
            getFrame().setModel(1);
            innerUserCommand(type, param1, param2);
            return true;
        }
        case 11100:
            userInput = backspaceString(userInput, false, 0);
            return true;
        case 10006:
            clearUserInput();
            setState(0);
            return true;

        case 11011:
            return addUserInput(".");

        case 70000: {
            setState(3);
            getFrame().setModel(1);
            innerUserCommand(type, param1, param2);
            return true;
        }

        default: {
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, false, 0);
                return true;
            } else {
                errorByKey("errorMessage.operation_not_allowed_for_subtotal_state");
                return false;
            }
        }
        }
        clearUserInput();
        setState(0);
        return true;
    }

    protected boolean waitForLoginState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }

        switch (type) {
        case 54:
            frame.clearSelection();
            return true;
        case 10001:
        case 10013:
        case 10024:
        case 10071:
            // Ownership is set before the login dialog runs. The price level follows only for a
            // user who actually logged in.
            setOwnership(this, null, null);
            if (mainController.login()) {
                if (getUserAccount().isLogged()) {
                    setPriceLevelForUser(getUserAccount());
                }
                setLoggedIn(getUserAccount().isLogged());
            }
            return true;

        case 11100:
            userInput = backspaceString(userInput, true, 0);
            return backSpaceUserInput();
        case 10006:
            // Cancel is accepted and does nothing while waiting for login.
            return true;
        case 49: {
            BarCodeEvent bcevent = (BarCodeEvent) param1;
            UserAccount userAccount = getUserAccount();
            try {
                userAccount.loginByCode(ERPSingleton.getPos(), bcevent.getBarCode());
                // A code that matches an inactive user counts as a failed login. Every failure is
                // logged, shown, and followed by a logout, so no partial login remains.
                if (userAccount.isActive()) {
                    setPriceLevelForUser(userAccount);
                    userInput = new StringBuilder();
                    setState(0);
                } else {
                    throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                }
            } catch (Exception x) {
                logger.log(Level.INFO, x.getMessage(), x);
                MsgUtils.info(x.getMessage(), frame);
                userAccount.logout();
            }

            return true;
        }
        case 50: {
            RFIDEvent rfevent = (RFIDEvent) param1;
            UserAccount userAccount = getUserAccount();
            try {
                userAccount.loginByRfid(ERPSingleton.getPos(), rfevent.getCode());
                if (userAccount.isActive()) {
                    setPriceLevelForUser(userAccount);
                    userInput = new StringBuilder();
                    setState(0);
                } else {
                    throw new Exception(Localization.getString("errorMessage.login.no_active_user"));
                }
            } catch (Exception x) {
                logger.log(Level.INFO, x.getMessage(), x);
                MsgUtils.info(x.getMessage(), frame);
                userAccount.logout();
            }
            return true;
        }

        case 10000:
            exit(false);
            return true;

        default: {
            String s = getNumberPressed(type, param1, param2);
            if (s != null) {
                userInput = appendString(userInput, s, true, 0);
                return true;
            } else {
                s = getKeyPressed(type, param1, param2);
                if (s != null) {
                    userInput = appendString(userInput, s, true, 0);
                    return true;
                } else {
                    errorByKey("errorMessage.operation_not_allowed_for_wait_for_login_state");
                    return false;
                }
            }
        }
        }
    }

    protected boolean waitForParagonState(int type, Object param1, Object param2) {
        if (changeKeyboardLayer(type, param1, param2)) {
            return true;
        }
        try {
            if (checkReportAction(type, param1, param2)) {
                return true;
            }
        } catch (Exception x) {
            // The exception message is used as a localization key.
            errorByKey(x.getMessage());
            return false;
        }

        switch (type) {
        case 10000:
            // The exit key also counts as yes while the question is shown. The extra buttons are
            // reset whatever the answer.
            setAdditionalYesButtons(new int[] { 10000 });
            if (dialogYesNo(Localization.getString("dialog.question.exit"))) {
                clearDisplay();
                mainController.exit(false, false);
            }
            resetAdditionalYesButtons();
            return true;
        case 10029:
            return setSaleOrTrainingMode();
        case 10030: {
            // A clone is used so that re-login attempts do not change the current user's account.
            UserAccount account = getUserAccount().clone();
            if (!account.canSetupPOS()) {
                // without setup rights, let the user log in again a limited number of times
                int _loginCounter = 3;
                do {
                    if (account.canSetupPOS()) {
                        setState(1);
                        c.runDialog();
                        return true;
                    }
                    errorByKey("errorMessage.cannot_setup_erp");
                    // With the counter starting at 3, at most three more login dialogs are
                    // offered. Each denial shows the error again.
                    if (_loginCounter <= 0) {
                        return true;
                    }
                    _loginCounter--;
                } while (runLoginDialog(account));
                return true;
            }
            setState(1);
            c.runDialog();
            return true;
        }

        default:
            errorByKey("errorMessage.operation_not_allowed_for_wait_for_paragon_state");
            return false;
        }
    }

    

}
