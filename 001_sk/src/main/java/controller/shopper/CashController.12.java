package controller.shopper;

import general.ERPSingleton;
import helper.ElectronicalJournal;
import helper.PaymentType;
import helper.UserAccount;
import helper.closure.OpenParagonReport;
import helper.closure.ShuffleReport;
import holder.Report;
import java.sql.SQLException;
import java.util.logging.Level;

import localization.Localization;
import sk.tallemex.fm.holder.DailyClosure;
import sk.tallemex.pos.action.ActionController;
import sk.tallemex.pos.action.PriceListOfChangedItem;
import sk.tallemex.pos.data.db.controller.Closures;

import view.ProgressDialog;

public abstract class CashController extends controller.CashController {
    /**
     * Starts in 101, one of the states whose commands run without the controller lock.
     */
    protected int state = 101;
    protected StringBuilder searchInput = new StringBuilder();
    protected ActionController actionController = null;
    /**
     * Holds the keyboard layer that was active before entering 103 or 113.
     */
    protected int oldKeyboardLayer = 0;

    @Override
    protected void warning(String message) {
        // Warnings look and sound the same as errors, including the beep.
        error(message);
    }

    @Override
    public void error(String message) {
        if (frame == null) {
            super.error(message);
        } else {
            beep(1);
            frame.setErrorMessage(message);
            frame.setErrorMessageVisible(true);
        }
        if (ERPSingleton.getPosDisplay() != null) {
            // The display object is locked while its size is read and the text printed, so threads
            // that lock the same object cannot print in between.
            synchronized (ERPSingleton.getPosDisplay()) {

                // Null is replaced only for the display, after the frame has already received the
                // original message.
                if (message == null) {
                    message = "";
                }
                // The display holds at most cols × rows characters; with 20 columns and 2 rows,
                // only the first 40 characters are printed.
                if (message.length() > ERPSingleton.getPosDisplay().getCols() * ERPSingleton.getPosDisplay().getRows()) {
                    printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()));
                } else {
                    printDisplay(message);
                }
            }
        }
    }

    @Override
    protected void info(String message) {
        if (frame == null) {
            super.info(message);
        } else {
            beep(1);
            frame.setErrorMessage(message);
            frame.setErrorMessageVisible(true);
        }
        if (ERPSingleton.getPosDisplay() != null) {
            synchronized (ERPSingleton.getPosDisplay()) {
                if (message == null) {
                    message = "";
                }
                if (message.length() > ERPSingleton.getPosDisplay().getCols() * ERPSingleton.getPosDisplay().getRows()) {
                    printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()));
                } else {
                    printDisplay(message);
                }
            }
        }
    }

    @Override
    public void errorByKey(String messageKey) {
        if (frame == null) {
            super.errorByKey(messageKey);
        } else {
            beep(1);
            frame.setErrorMessage(Localization.getString(messageKey));
            frame.setErrorMessageVisible(true);
        }
        // A key with a ".display" variant prints that text as it stands, without the length cut or
        // the display lock, and even when getPosDisplay() is null.
        if (Localization.existString(messageKey + ".display")) {
            printDisplay(Localization.getString(messageKey + ".display"));
        } else {
            String message = Localization.getString(messageKey);
            if (ERPSingleton.getPosDisplay() != null) {
                synchronized (ERPSingleton.getPosDisplay()) {
                    if (message.length() > ERPSingleton.getPosDisplay().getCols()
                            * ERPSingleton.getPosDisplay().getRows()) {
                        printDisplay(message.substring(0, ERPSingleton.getPosDisplay().getCols()
                                * ERPSingleton.getPosDisplay().getRows()));
                    } else {
                        printDisplay(message);
                    }
                }
            }
        }
    }

    protected boolean shuffleReportZ2() throws Exception {
        // An open bill with items stops the report. The exception text is a localization key.
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        // With safe closure off, no question is asked. If the user answers no, the method still
        // returns true, the same as after a finished report.
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[Z2] ?")) {
            // The permission checks and runLoginDialog both use this clone, not the object
            // returned by getUserAccount().
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            // The payment id is read before the report runs and is stored with the closure record.
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoMonthlyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    // The fiscal device is locked for the whole report and its status check, so no
                    // other thread's device call can fall in between.
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        // Both branches pass the same report code, so the output is the same
                        // whether or not a re-login was needed.
                        ShuffleReport report_to_do = new ShuffleReport(10059, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        // On a device error the method returns false before anything is stored, so
                        // no journal entry or closure record exists for a failed report.
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                // Each pass shows the error first. A login that succeeds but still lacks the right
                // takes one from the counter, and a failed login returns false at once. From 3
                // this allows three logins: the fourth pass finds 0 and returns false. The
                // continue goes straight to the while test.
                int loginCounter = 3; // v cykle pýtaj prihlasovanie
                do {
                    errorByKey("errorMessage.cannot_do_periodical_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false; // login failed
                    }

                } while (!account.canDoMonthlyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10059, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            // In training mode the report is printed but nothing is stored. The journal is saved
            // first because the closure record takes its id.
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_Z2",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected boolean shuffleReportX1() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[X1] ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoDailyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10060, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                int loginCounter = 3;
                do {
                    errorByKey("errorMessage.cannot_do_daily_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false;
                    } // login failed
                } while (!account.canDoDailyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10060, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_X1",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected boolean shuffleReportX2() throws Exception {
        if (bill != null && bill.getItemCount() > 0) {
            throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
        }
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_shuffle_report") + "[X2] ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            long id = sk.tallemex.pos.data.db.controller.Payment.getCurrentId();
            if (account.canDoMonthlyClosure()) { // logovaný používateľ môže
                // urobiť uzávierku
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10061, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            } else { // logovaný používateľ nemôže vykonať uzávierku
                int loginCounter = 3; // v cykle pýtaj prihlasovanie
                do {
                    errorByKey("errorMessage.cannot_do_periodical_shuffle_report");
                    if (loginCounter <= 0) {
                        return false;
                    }
                    if (runLoginDialog(account)) {
                        loginCounter--;
                        continue;
                    } else {
                        return false; // login failed
                    }

                } while (!account.canDoMonthlyClosure());
                doReport:
                {
                    synchronized (ERPSingleton.getFM()) {
                        ProgressDialog dialog = getProgressDialog();
                        ShuffleReport report_to_do = new ShuffleReport(10061, report, elj, dialog.getStateLabel());
                        dialog.runDialog(report_to_do);
                        if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                            // tlačiareň
                            // vrátila
                            // chybu
                            error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                            logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                            return false;
                        }
                    }
                }
            }
            if (!ERPSingleton.getPos().isTrainingMode()) {
                ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                eljDB.save();
                Closures.createClosure(ERPSingleton.getPos().getId(), "SHUFFLE_X2",
                        new java.sql.Date(System.currentTimeMillis()), Long.valueOf(id), eljDB.getId());
            }
            return true;
        } else {
            return true;
        }
    }

    protected void redefineKeyText() {
        if (ERPSingleton.getConfig().getMediaKeyTextByPaymentType()) {
            // A type with media index 0 labels key 10013, and any other index labels key 60000
            // plus that index.
            for (Integer key : ERPSingleton.getMediaKeys().keySet()) {
                PaymentType pType = ERPSingleton.getMediaKeys().get(key);
                if (pType.getMediaKeyIndex() == 0) {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(10013, pType.getName());
                } else {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(60000 + pType.getMediaKeyIndex(),
                            pType.getName(), true);
                }
            }
            // This loop tests map keys, not getMediaKeyIndex values. A labelled key 60000+n is
            // switched off if n is not also a map key.
            for (int i = 0; i < ERPSingleton.getKeyboard().getMediaKeyCount(); i++) {
                if (!ERPSingleton.getMediaKeys().containsKey(i)) {
                    ERPSingleton.getKeyboard().setKeyCharacteristic(60000 + i, false);
                }
            }
        }
    }

    /**
     * @param key
     * : textový znak, ktorý sa má naplniť do bufferu
     */
    protected void appendToUserInput(String key) {
        userInput.append(key);
        // The typed text is mirrored to the customer display only when no PC display is
        // configured.
        if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
            printUserInputToDisplay(userInput.toString());
        }
    }

    @Override
    public void clearUserInput() {
        // A new builder replaces the old one, so any reference to the old buffer keeps its text.
        // The frame must be set here.
        userInput = new StringBuilder();
        frame.setField(1000, userInput.toString());
        if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
            printUserInputToDisplay(null);
        }
    }

    protected boolean backSpaceUserInput() {
        boolean status = false;
        int l = userInput.length();
        if (l > 0) {
            userInput.delete(l - 1, l);
            status = true;
            if (ERPSingleton.getConfig().getShopperSetup().isWithoutPcDisplay() && ERPSingleton.getPosDisplay() != null) {
                // The display is cleared before reprinting, since the new text is one character
                // shorter.
                clearDisplay();
                printUserInputToDisplay(userInput.toString());
            }
        }
        // Field 1000 is redrawn only in these input states, even when nothing was deleted. The
        // return value tells only whether a character was removed.
        switch (state) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 13:
                frame.setField(1000, userInput.toString());
                break;
            default:
        }
        return status;
    }

    /**
     * The bill check sits inside the try, so an open bill, like any other exception, is shown with
     * error, logged, and still gives true.
     */
    private boolean openParagonsReport() {
        if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                || dialogYesNo(Localization.getString("dialog.question.realy_open_paragon_report") + " ?")) {
            UserAccount account = getUserAccount().clone();
            StringBuilder elj = new StringBuilder();
            Report report = new Report();
            try {
                if (bill != null && bill.getItemCount() > 0) {
                    throw new Exception("errorMessage.cannot_do_report_because_paragon_opened");
                }

                if (account.canDoOpenParagonReport()) { // logovaný používateľ môže
                    // urobiť uzávierku
                    doReport:
                    {
                        synchronized (ERPSingleton.getFM()) {
                            ProgressDialog dialog = getProgressDialog();
                            OpenParagonReport report_to_do = new OpenParagonReport(report, elj, dialog.getStateLabel());
                            dialog.runDialog(report_to_do);
                            if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                                // tlačiareň
                                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                                return false;
                            }
                        }
                    }
                } else { // logovaný používateľ nemôže vykonať uzávierku
                    int loginCounter = 3;
                    do {
                        errorByKey("errorMessage.cannot_do_open_paragon_report");
                        if (loginCounter <= 0) {
                            return false;
                        }
                        if (runLoginDialog(account)) {
                            loginCounter--;
                            continue;
                        } else {
                            return false; // login failed
                        }

                    } while (!account.canDoOpenParagonReport());

                    doReport:
                    {
                        synchronized (ERPSingleton.getFM()) {
                            ProgressDialog dialog = getProgressDialog();
                            OpenParagonReport report_to_do = new OpenParagonReport(report, elj, dialog.getStateLabel());
                            dialog.runDialog(report_to_do);
                            if (!ERPSingleton.getFM().isFmOk(dialog.getState())) { // fiskálna
                                // tlačiareň
                                // vrátila
                                // chybu
                                error(ERPSingleton.getFM().getErrorMessage(dialog.getState()));
                                logger.log(Level.INFO, ERPSingleton.getFM().getErrorMessage(dialog.getState().longValue()));
                                return false;
                            }
                        }
                    }
                }
                if (!ERPSingleton.getPos().isTrainingMode()) {
                    ElectronicalJournal eljDB = new ElectronicalJournal(ERPSingleton.getPos(), elj);
                    eljDB.save();
                    // Open-paragon closures are stored with a null payment id.
                    Closures.createClosure(ERPSingleton.getPos().getId(), "OPEN_PARAGON",
                            new java.sql.Date(System.currentTimeMillis()), null, eljDB.getId());
                }
                return true;
            } catch (Exception e) {
                error(e.getMessage());
                logger.log(Level.SEVERE, e.getMessage(), e);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only checks rights and hands control to PriceListOfChangedItem, started from the current
     * state. The fiscal device is not locked here.
     */
    protected boolean printPriceList() throws Exception {
            if (!ERPSingleton.getConfig().getShopperSetup().isSafeClosure()
                    || dialogYesNo(Localization.getString("dialog.question.realy_changed_price_list_report") + " ?")) {
                UserAccount account = getUserAccount().clone();
                if (account.canPrintOtherReport()) { // logovaný používateľ môže
					// tlačiť zostavu
				} else { // logovaný používateľ nemôže tlačiť zostavu
					int loginCounter = 3;
                    do {
                        errorByKey("errorMessage.cannot_print_other_report");
                        if (loginCounter <= 0) {
                            return false;
                        }
                        if (runLoginDialog(account)) {
							loginCounter--;
                            continue;
                        } else {
                            return false; // login failed
                        }
                    } while (!account.canPrintOtherReport());
                }
                actionController = new PriceListOfChangedItem(this);
                actionController.init(state);
                return true;
            } else {
                return true;
            }
    }

    @Override
    public boolean userCommand(final int type, final Object param1, final Object param2) {
        // Every command runs on a new thread and this method returns true at once, so the caller
        // never learns the command's own result. The states listed below run the parent
        // userCommand without a lock. All other states take this controller's monitor, so two such
        // commands never run in the parent at the same time.
        Thread t = new Thread() {
            @Override
            public void run() {
                // The state is read when the thread starts running, not when userCommand was
                // called, so a state change in between picks the other path.
                switch (CashController.this.state) {
                    case 10:
                    case 101:
                    case 103:
                    case 105:
                    case 107:
                    case 109:
                    case 111:
                    case 115:
                        CashController.super.userCommand(type, param1, param2);
                        return;
                    default:
                        break;
                }
                synchronized (CashController.this) {
                    CashController.super.userCommand(type, param1, param2);
                }
            }
        };
        t.start();
        return true;
    }

    /**
     *
     * @param input
     * = pôvodně zadaný reťazec
     * @param text
     * = pridávaný text
     * @param format
     * : dátum sa musí formátovať
     */
    public StringBuilder appendString(StringBuilder input, String text, int format) {
        return appendString(input, text, false, format);
    }

    /**
     * With privateText the buffer keeps the real characters and the field shows one '*' for each,
     * so the length stays visible. A null input gets a new builder, so callers must keep the
     * returned one.
     */
    public StringBuilder appendString(StringBuilder input, String text, boolean privateText, int format) {
        if (input == null) {
            input = new StringBuilder();
        }
        input.append(text);
        String displayedText = input.toString();
        if (privateText) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < displayedText.length(); i++) {
                sb.append("*");
            }
            displayedText = sb.toString();
        }
        displayText(displayedText, format);
        return input;
    }

    public StringBuilder backspaceString(StringBuilder input, int format) {
        return backspaceString(input, false, format);
    }

    public StringBuilder backspaceString(StringBuilder input, boolean privateText, int format) {
        if (input == null) {
            input = new StringBuilder();
        }
        // Backspace on empty input changes nothing but still redraws the field.
        if (input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
        }
        String displayedText = input.toString();
        if (privateText) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < displayedText.length(); i++) {
                sb.append("*");
            }
            displayedText = sb.toString();
        }
        displayText(displayedText, format);
        return input;
    }

    /**
     *
     * @param displayedText
     * = reťazec zobrazený na displeji FM
     * @param format
     * : dátum sa musí formátovať
     */
    public void displayText(String displayedText, int format) {
        // Format 1 cuts or pads to 8 characters and adds dots: "12345678" becomes "12.34.5678",
        // and "1234" becomes "12.34." plus four spaces, because the padding '\0' characters are
        // turned into spaces.
        switch (format) {
            case 1:
                StringBuilder sb = new StringBuilder(displayedText);
                sb.setLength(8);
                sb.insert(2, ".");
                sb.insert(5, ".");
                getFrame().setField(1000, sb.toString().replace(Character.MIN_VALUE, ' '));
                break;
            // Format 2 uses 12 characters: "123456789012" becomes "12.34.5678 90:12". Longer input
            // is cut.
            case 2:
                sb = new StringBuilder(displayedText);
                sb.setLength(12);
                sb.insert(2, ".");
                sb.insert(5, ".");
                sb.insert(10, " ");
                sb.insert(13, ":");
                getFrame().setField(1000, sb.toString().replace(Character.MIN_VALUE, ' '));
                break;
            default:
                getFrame().setField(1000, displayedText);
        }
    }

    public void setUserActionText(String title) {
        getFrame().setField(1001, title);
    }

    /**
     * Nastaví nový stav a stavovú správu
     */
    public void setState(int newState) {
        state = newState;
        switch (state) {
            case 0:
            	repaintPolozka();

                // A commodity-order bill shows its own label in the normal state.
                if (bill != null && bill.isCommodityOrder()) {
                    setUserActionText(Localization.getString("pos.state.commodity_order"));
                } else {
                    setUserActionText(Localization.getString("pos.state.normal"));
                }
                break;
            case 2:
                setUserActionText(Localization.getString("pos.state.sub_total"));
                break;
            case 3:
                setUserActionText(Localization.getString("pos.state.finish_sale"));
                break;
            case 4:
                setUserActionText(Localization.getString("pos.state.received_on_account"));
                break;
            case 5:
                setUserActionText(Localization.getString("pos.state.paid_out"));
                break;
            case 6:
                setUserActionText(Localization.getString("pos.state.show_price"));
                break;
            case 7:
                setUserActionText(Localization.getString("pos.state.total_void"));
                break;
            case 8:
                setUserActionText(Localization.getString("pos.state.scrolling"));
                break;
            case 9:
                setUserActionText(Localization.getString("pos.state.finish_sale"));
                break;
            case 10:
                setUserActionText(Localization.getString("pos.state.login"));
                break;
            case 11:
                displayText(userInput.toString(), 0);
                break;
            case 13:
                setUserActionText(Localization.getString("pos.state.personification"));
                break;
            case 14:
                setUserActionText(Localization.getString("pos.state.cart_sell"));
                break;
            case 15:
                setUserActionText(Localization.getString("pos.state.combine_cart_sell"));
                break;
            case 101:
                setUserActionText(Localization.getString("pos.state.wait_for_login"));
                break;
      			case 102:
      				setUserActionText(Localization.getString("pos.state.wait_for_paragon"));
      				break;
            case 103:
                // The layer setting counts from 1 and 0 turns switching off, hence the minus one.
                // Entering 103 or 113 again before 104 or 114 overwrites the saved layer with the
                // text-input layer.
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    oldKeyboardLayer = ERPSingleton.getKeyboard().getActualKeyboardLayer();
                    ERPSingleton.getKeyboard().setKeyboardLayer(ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() - 1);
                }
                setUserActionText(Localization.getString("pos.state.message_input"));
                break;
            case 104:
                // Restores the layer saved on entering 103 or 113.
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    ERPSingleton.getKeyboard().setKeyboardLayer(oldKeyboardLayer);
                }
                displayText(userInput.toString(), 0);
                break;
            case 107:
                setUserActionText(Localization.getString("pos.state.age_validate"));
                break;
            case 109:
                setUserActionText(Localization.getString("pos.state.date_time_from"));
                break;
            case 111:
                setUserActionText(Localization.getString("pos.state.date_time_to"));
                break;

            case 113:
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    oldKeyboardLayer = ERPSingleton.getKeyboard().getActualKeyboardLayer();
                    ERPSingleton.getKeyboard().setKeyboardLayer(ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() - 1);
                }
                setUserActionText(Localization.getString("pos.state.search_input"));
                displayText(searchInput.toString(), 0);
                break;
            case 114:
                if (ERPSingleton.getConfig().getShopperSetup().getKeyboardLayerWhenTextInput() != 0) {
                    ERPSingleton.getKeyboard().setKeyboardLayer(oldKeyboardLayer);
                }
                displayText(userInput.toString(), 0);
                break;
            case 115:
                setUserActionText(Localization.getString("pos.state.pin"));
                break;
        }
    }

    /**
     * Lacking the right returns true, while device or save errors return false.
     */
    protected boolean setSaleOrTrainingMode() {
        UserAccount account = getUserAccount().clone();
        if (account.canSetTrainingMode()) { // logovaný používateľ môže zmeniť na cvičný režim
        } else { // logovaný používateľ nemôže vykonať zmenu
            int loginCounter = 3;
            do {
                errorByKey("errorMessage.cannot_set_training_mode");
                if (loginCounter <= 0) {
                    return true;
                }
                if (runLoginDialog(account)) {
					loginCounter--;
                    continue;
                } else {
                    return true;
                } // login failed
            } while (!account.canSetTrainingMode());
        }
        // With training mode type 1 and the day open, leaving training mode first runs the daily
        // closure on the device, and entering training mode is refused.
        if (ERPSingleton.getFM().getTrainingModeType() == 1) {
            if (ERPSingleton.getPos().isDayOpened()) {
                if (ERPSingleton.getPos().isTrainingMode()) {
                    Long fmState = null;
                    StringBuilder elj = new StringBuilder();
                    try {
                        synchronized (ERPSingleton.getFM()) {
                            DailyClosure dc = new DailyClosure();
                            fmState = ERPSingleton.getFM().dailyClosure(elj, dc);
                            if (fmState == null || !ERPSingleton.getFM().isFmOk(fmState)) {
                                error(ERPSingleton.getFM().getErrorMessage(fmState));
                                logger.log(Level.SEVERE, ERPSingleton.getFM().getErrorMessage(fmState.longValue()));
                                return false;
                            }
                            // The day is marked closed and saved only after the device reports
                            // success, still inside the device lock.
                            ERPSingleton.getPos().setDayOpened(false);
                            ERPSingleton.getPos().save();
                        }
                    } catch (Exception e) {
                        error(e.getMessage());
                        return false;
                    }
                } else {
                    error(Localization.getString("errorMessage.day_opened"));
                    return false;
                }
            }
        }

        synchronized (ERPSingleton.getFM()) {
            if (ERPSingleton.getFM().isTrainingModeSupported()) {
                boolean oldValue = ERPSingleton.getPos().isTrainingMode();
                // The flag is flipped in memory before saving. On an SQLException the old value is
                // restored so memory matches the stored row.
                ERPSingleton.getPos().setTrainingMode(!oldValue);
                try {
					ERPSingleton.getPos().save();
                } catch (SQLException e) {
                    ERPSingleton.getPos().setTrainingMode(oldValue);
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
                    return false;
                }
                // Field 31 shows the mode that was actually saved.
                getFrame().setField(31, ERPSingleton.getPos().isTrainingMode());
                return true;
            } else {
                error(Localization.getString("errorMessage.training_mode_not_supported"));
                return false;
            }
        }
    }
}
