/*
 * Runs a restaurant cash register on top of controller.shopper.BatchCash, reacting to numbered
 * keyboard commands that reach the state handlers overridden here (waitForLoginState,
 * waitForParagonState, normalState, totalVoidState) through userCommand. Opening a table goes
 * through actionDesk, which stores and prints the current bill, and then selectParagon.
 * selectParagon looks up the table's paragons in the local RestaurantHash or, when
 * getPegasCommunicationServer() is non-null, on that server, and either opens an existing paragon
 * or creates a new one. combineParagon merges another paragon into the current one and
 * splitParagon moves items to a new bill. All of them share the inherited bill, state, userInput
 * and frame, plus the config, keyboard, restaurant model and hash kept in ERPSingleton. With the
 * quick-bill setting on, a table-less bill is recreated whenever the bill would otherwise become
 * null.
 */
package controller.restaurant;

import controller.shopper.CashController;

import general.ERPSingleton;

import helper.BillFunctions;
import helper.UserAccount;
import helper.WorkingBill;
import helper.WorkingBillItem;
import helper.setup.restaurant.TableDefinition;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.pos.data.db.controller.Synchronization;
import sk.tallemex.pos.data.holder.ParagonInfo;
import sk.tallemex.pos.event.Channel;
import sk.tallemex.pos.helper.restaurant.RestaurantHash;
import sk.tallemex.pos.keyboard.DefaultRestaurantKeyboard;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.keyboard.UserDefinedKeyboard;
import sk.tallemex.pos.restaurant.controller.AbstractRestaurantTableSelectionController;
import sk.tallemex.pos.restaurant.controller.RestaurantTableSelectionController1;
import sk.tallemex.pos.restaurant.planner.Controller;
import sk.tallemex.pos.restaurant.planner.Model;
import sk.tallemex.utils.MsgUtils;

import ui.controller.ERPSelectParagonOnTableController;
import ui.controller.ERPSelectRestaurantTableController;
import ui.controller.ERPSplitParagonController;
import ui.controller.MainController;

import view.restaurant.MainFrame;

public class BatchCash extends controller.shopper.BatchCash{
    private ERPSelectRestaurantTableController deskSelectionControllerOld;
    /**
     * Sub-controllers are built lazily by their getters and then reused for the life of this
     * register, so a dialog keeps its state between calls.
     */
    private AbstractRestaurantTableSelectionController deskSelectionController;
    private Controller deskSelectionControllerGraphics;
    private ERPSelectParagonOnTableController paragonSelectionController;
    private ERPSplitParagonController splitParagonController;
    /**
     * lastTime and lastType hold the time and type of the last command that was passed on, and
     * userCommand uses them to drop fast repeats; MIN_VALUE matches no real command, so the first
     * command is never dropped.
     */
    private long lastTime = 0;
    private int lastType = Integer.MIN_VALUE;

    /**
     * The constructor is protected, so instances are made through this factory, which hands them
     * out typed as the CashController base.
     */
    public static CashController createController(MainController mainController) {
        return new BatchCash(mainController);
    }

    protected BatchCash(MainController mainController) {
        super(mainController);
    }

    /**
     * Vytvori keyboard pre pokladnicu
     */
    public void initController() {
        // initFrame and initKeyboard later read the keyboard from ERPSingleton, so this is
        // expected to run before them; when the user-defined keyboard at the configured path gives
        // null, the built-in restaurant layout is used.
        Keyboard keyboard = UserDefinedKeyboard.create(ERPSingleton.getConfig().getKeyboardPath());
            if(keyboard == null) {
                keyboard = getDefaultKeyboard();
            }
            ERPSingleton.setKeyboard(keyboard);
    }

    public Keyboard getDefaultKeyboard() {
        return DefaultRestaurantKeyboard.create();
    }

     /**
      * Modifikuje reakcie na prikazy uzivatela.
      * Zabezpecuje nepreplnenie vstupneho buffra opakovanim
      * rychleho stlacenia klavesy.
      */
    public boolean userCommand(int type, Object param1, Object param2) {
            // lastActionTime is refreshed on every call, including commands that are dropped
            // below, while lastTime and lastType change only when a command is passed on.
            lastActionTime = System.currentTimeMillis();
            System.out.println(type);
            // Only command 10025 is debounced. With a repeat time of 500 ms, presses at 0, 300 and
            // 700 ms go: 0 passes, 300 is dropped (300 - 0 < 500), and 700 passes (700 - 0 >=
            // 500), because the dropped press did not move lastTime. Any other command in between
            // resets lastType, so the next 10025 always passes.
            if(type == 10025 && lastType == type) {
                if(System.currentTimeMillis() - lastTime < ERPSingleton.getConfig().getStandardSetup().getActionRepeatTime()) {
                    System.out.println("vymazavam z buffra "+type);
                    return true;
                }
            }
            lastTime = System.currentTimeMillis();
            lastType = type;
            // The internal calls in setLoggedIn and normalState that issue command 10025 also come
            // through here, so they are debounced like key presses.
            return super.userCommand(type, param1, param2);
    }

    @Override
    protected void setBill(WorkingBill bill, boolean refresh){
        // With quick bill enabled, a request to clear the bill becomes a fresh table-less bill
        // (table "", subdesk 1), and whatever createBill left in this.bill is passed up in place
        // of null. The callers here that call setBill(null, true) and then test bill for null rely
        // on this.
        if(bill == null && ERPSingleton.getConfig().getRestaurantSetup().isUseQuickBill()) {
            this.createBill("", 1, true);
            bill = this.bill;
        }
        super.setBill(bill, refresh);
    }

    /**
     * Pri prihlaseni nastavi zobrazenie a interne premenne tak,
     * aby naspa bolo mozne otvorit stol alebo paragon.
     * Pri odhlaseni vymaze zobrazenie uzivatela a nastavi stav
     * cakania na prihlasenie.
     * @param loggedIn prihlaseny alebo odhlaseny uzivatel
     */
    protected void setLoggedIn(boolean loggedIn) {
            // On login the register first waits for a paragon. Quick bill moves it straight to
            // NORMAL with a new empty bill, so the command 10025 issued below is handled by
            // normalState (actionDesk) instead of waitForParagonState (selectParagon).
            if(loggedIn) {
                frame.setField(103, getUserAccount().getUser().getName());
                state = WAIT_FOR_PARAGON;
                if(ERPSingleton.getConfig().getRestaurantSetup().isUseQuickBill()) {
                    this.createBill("", 1, true);
                    state = NORMAL;
                }
                if(ERPSingleton.getConfig().getRestaurantSetup().isOpenDeskSelectionAfterLogin()) {
                    // The state is set before this call so that the desk selection opens under the
                    // new state; the call goes through userCommand and so through its repeat
                    // filter.
                    userCommand(10025, null, null);
                }
                Channel.login(true, this.getUserAccount().getUser());
            } else {
                // The logout is announced while getUserAccount() still returns the leaving user,
                // before field 103 is cleared and the state falls back to WAIT_FOR_LOGIN.
                Channel.login(false, this.getUserAccount().getUser());
                frame.setField(103, "");
                state = WAIT_FOR_LOGIN;
                // In WAIT_FOR_LOGIN command 10024 is handled by waitForLoginState, which runs
                // mainController.login() again. If that returns true but nobody ends up logged in,
                // it calls setLoggedIn(false) once more and the prompt repeats until login
                // succeeds or mainController.login() returns false.
                if(ERPSingleton.getConfig().getRestaurantSetup().isTryToLoginAfterLogout()) {
                        userCommand(10024, null, null);
                }
            }
            setOwnership(this, null, null);
    }

    /**
     * Getter pre textove zobrazenie uctu.
     * @return Controller
     */
    protected ERPSelectRestaurantTableController getDeskSelectionControllerOld() {
            if(deskSelectionControllerOld == null)
                deskSelectionControllerOld = new ERPSelectRestaurantTableController(frame, this);
            return deskSelectionControllerOld;
    }

    /**
     * Automatycky podla nastaveni zvoli spravny selector uctu.
     * @return Controller
     */
    protected AbstractRestaurantTableSelectionController getDeskSelectionController() {
            // The graphic table plan is loaded into ERPSingleton only when none is loaded and a
            // non-blank schema path is configured. Once loaded it is shared and not reloaded.
            if(ERPSingleton.getRestaurantModel() == null && ERPSingleton.getConfig().getRestaurantSetup().getGraphicDeskSelectionSchema() != null && (!ERPSingleton.getConfig().getRestaurantSetup().getGraphicDeskSelectionSchema().trim().equals("")))
                    try {
                            ERPSingleton.setRestaurantModel(Model.openFromXML(ERPSingleton.getConfig().getRestaurantSetup().getGraphicDeskSelectionSchema()));
                    } catch (Exception e) {
                            // Any failure to read the schema leaves the model null, so the classic
                            // text selector is used and the load is tried again on the next call.
                            ERPSingleton.setRestaurantModel(null);
                    }
            // The choice is made on every call, so the graphic selector is used from the first
            // call after the model becomes available.
            if(ERPSingleton.getRestaurantModel() != null) {
                    return getGraphicDeskSelectionController();
            } else {
                    return getClassicDeskSelectionController();
            }
    }

    /**
     * Getter pre textove zobrazenie uctu.
     * @return AbstractRestaurantTableSelectionController
     */
    protected AbstractRestaurantTableSelectionController getClassicDeskSelectionController() {
            if(deskSelectionController == null)
                deskSelectionController = new RestaurantTableSelectionController1(frame);
            return deskSelectionController;
    }

    /**
     * Getter pre graficke zobrazenie uctu.
     * @return Controller
     */
    protected Controller getGraphicDeskSelectionController() {
            if(deskSelectionControllerGraphics == null) {
                // The graphic controller gets the paragon selection controller so it can show a
                // table's paragons. The model is set only when the controller is built, so a later
                // change to ERPSingleton's model does not reach the cached instance.
                deskSelectionControllerGraphics = new Controller(frame, getParagonSelectionController(), false);
                deskSelectionControllerGraphics.setModel(ERPSingleton.getRestaurantModel());
            }
            return deskSelectionControllerGraphics;
    }

    /**
     * Getter pre controller zobrazenia paragonov.
     * @return Controller
     */
    public ERPSelectParagonOnTableController getParagonSelectionController() {
            if(paragonSelectionController == null)
                paragonSelectionController = new ERPSelectParagonOnTableController(frame, this);
            return paragonSelectionController;
    }

    /**
     * Getter pre Controller zobrazenia deleniaparagonu
     * @return Controller
     */
    protected ERPSplitParagonController getSplitParagonController() {
            if(splitParagonController == null)
                splitParagonController = new ERPSplitParagonController(frame);
            return splitParagonController;
    }


    /**
     * Restauracna pokladna nepripravuje ziadne data.
     */
    protected void prepareData() {
    }

    /**
     * Vytvori novy paragon s parametrom stola a otvori na nom vstup artiklov.
     * @param table Stol
     */
    protected void createNewParagonForTable(String table){
            try {
                // The subdesk number for the new paragon comes from WorkingBill.generSubDesk for
                // the current time and this table. openParagon is announced only after createBill
                // has returned, and an SQLException is logged and shown, with no paragon opened.
                createBill(table, WorkingBill.generSubDesk(new Date(System.currentTimeMillis()), table), true);
                    Channel.openParagon(bill);
            } catch (SQLException e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
            }
    }

    /**
     * Ulozi aktualny paragon a rozhodne ci bol zadany konkretny stol alebo
     * volanie vyzadujuce stav z deskSelectionController, ci ma vytvorit novy
     * ucet alebo vstupit do uz existujuceho.
     * @param strTargetDesk zadany stol
     * @return uspesne ukoncenie
     */
    protected boolean actionDesk(String strTargetDesk) {
            // A quick bill (null or empty table) that already holds items cannot be left for
            // another table, so the switch is refused with false. An empty quick bill is simply
            // left behind.
            if(bill != null) {
                if(bill.getTable() == null || bill.getTable().equals("")) {
                    if(bill.getItemCount() > 0) {
                        this.errorByKey("errorMessage.quick_bill_used");
                        return false;
                    }
                }
                try {
                    // Only a bill with items is stored. It gets an internal sequence number first
                    // if it has none, then the order print runs, then the save. The change is
                    // broadcast only when the save produced an id.
                    if(bill.getItemCount() > 0) {
                        if(bill.getInternalSequence() == null) {
                            bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                        }
                        ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                        bill.save();
                        if(bill.getId() != null){						
                            Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
                        }
                    }
                } catch (Exception e) {
                    // Errors here are logged and shown but do not stop the table switch. If
                    // printing throws, the save is skipped and selectParagon still runs.
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    error(e.getMessage());
                }
            }
            return selectParagon(strTargetDesk);
    }

    /**
     * Vstupna akcia ak je odoslane cislo stola. Nacita pripadne potrebne
     * podkontroler, overi ci existuje otvoreny paragon, presunie sa do kontroleru
     * a otvori ho, pripadne vytovri novy paragon.
     * @param strTargetDesk Stol
     * @return uspesne ukoncenie
     */
    protected boolean selectParagon(String strTargetDesk){
        // Both '.' and ',' separate table and subtable: "12.2" gives ["12","2"] and "12" gives
        // ["12"]. Both "" and "  " give [""], and "." or "," give an empty array because split
        // drops trailing empty strings, so all of these count as empty input below.
        String[] strTable = strTargetDesk.trim().replace('.',',').split(",");
        
            // lokalna RestaurantHash
            if(ERPSingleton.getPegasCommunicationServer() == null) {
                    //test ci bol odoslany prazdny vstup
                    if(strTable.length == 0 || (strTable.length == 1 && strTable[0].equals(""))) {
                        // Empty input opens the table selector. If it is cancelled, a new quick
                        // bill is created when quick bill is on and the call still counts as
                        // success.
                        if(!getDeskSelectionController().runDialog()) {
                            // zrusene vyberovym oknom
                            if(ERPSingleton.getConfig().getRestaurantSetup().isUseQuickBill()) {
                                this.createBill("", 1, true);
                            }
                            return true;
                        }

                        // vybrate vyberovym oknom
                        ParagonInfo p = getDeskSelectionController().getParagonInfo();
                        // A selection with no paragon, or a paragon without an id, means a free
                        // table or a new paragon, so a new one is created for the table the
                        // selector returned.
                        if(p == null || p.getId() == null) {
                            createNewParagonForTable(getDeskSelectionController().getTable());
                        } else {
                            // existuje uz bill - otvaram paragon
                            if (ERPSingleton.getRestaurantHash().isBillOpened(p.getId())){
                                errorByKey("errorMessage.bill_is_locked");
                                return false;
                            }
                            try {
                            // Paragons marked as open in the RestaurantHash were refused just
                            // above with bill_is_locked; otherwise the paragon is fetched from the
                            // hash.
                            WorkingBill pe = ERPSingleton.getRestaurantHash().getParagon(p);
                            // The ownership check and the login dialogs below work on this clone
                            // ua, not on getUserAccount() itself.
                            UserAccount ua = getUserAccount().clone();
                            // Entered only when the operator may open only their own paragons and
                            // this one has no user or another user's id. The loop's first pass
                            // therefore always shows the error, and each later pass re-checks
                            // ownership after a login dialog on ua.
                            if(ua.canOpenOnlyOwnParagon()&&((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                // otvaranie nie vlastneho paragonu
                                int loginCounter = 3;
                                do{
                                    if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                        // paragon patri operatorovi alebo obmedzenie neplati
                                        Channel.openParagon(pe);
                                        setBill(pe, true);
                                        return true;
                                    }
                                    // zle operator
                                    error(Localization.getString("errorMessage.you_can_register_only_on_own_paragon"));
                                    // loginCounter starts at 3 and drops after each refusal, so at
                                    // most three login dialogs appear. Passes one to three show
                                    // the error and open a dialog, and the fourth refusal closes
                                    // the paragon.
                                    if(loginCounter <= 0) {
                                        pe.close();
                                        return true;
                                    }
                                    loginCounter--;
                                } while(runLoginDialog(ua));
                                // Reached when the login dialog is cancelled. The fetched paragon
                                // is closed and not opened, yet on this empty-input path the
                                // result is still true.
                                pe.close();
                                return true;
                            }
                            Channel.openParagon(pe);
                            setBill(pe, true);
                            return true;
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, e.getMessage(), e);
                                error(e.getMessage());
                                return true;
                            }
                        }
                        return true;
                    } else {
                        // Tables are matched by comparing text, so input "7" matches table number
                        // 7 but "07" matches no table and falls through to the virtual-table or
                        // unknown-table handling.
                        for(int i = 0 ; i < ERPSingleton.getRestaurantHash().getAllTableCount() ; i++) {
                            TableDefinition td = ERPSingleton.getRestaurantHash().getAllTableAt(i);
                            if(td != null && strTable[0].equals(String.valueOf(td.getTableNumber()))) {
                                // A known table with no paragons gets a new one at once (the else
                                // branch below); otherwise an existing paragon is looked up.
                                if (ERPSingleton.getRestaurantHash().getParagonCount(td.getTableNumber())>0){
                                        ParagonInfo p;
                                        if(strTable.length == 1) {
                                            // With only a table number the first paragon, index 0,
                                            // is the default. The selection dialog replaces it
                                            // when the table has several paragons or when the
                                            // setup does not skip the dialog for single-paragon
                                            // tables.
                                            p = ERPSingleton.getRestaurantHash().getParagonInfo(td.getTableNumber(), 0);
                                            if(ERPSingleton.getRestaurantHash().getParagonCount(td.getTableNumber())>1||(!ERPSingleton.getConfig().getRestaurantSetup().isDontDisplayBillSelectionForOneBillsTable())){
                                            // Cancelling the paragon dialog ends the command
                                            // successfully with nothing opened.
                                            if(!getParagonSelectionController().runDialog(td.getTableNumber(),true, null))
                                                // zrusene v okne
                                                return true;
                                            p = getParagonSelectionController().getParagonInfo();
                                            }
                                        } else {
                                            // With "table.subtable" the paragon is looked up
                                            // directly with no dialog; parts after the second, as
                                            // in "1.2.3", are ignored.
                                            p = ERPSingleton.getRestaurantHash().getParagonInfo(strTable[0],strTable[1]);
                                        }
                                        // overenie otvorenia paragonu
                                        if(p == null || p.getId() == null) {
                                            // When no paragon with an id was found (for example
                                            // "12.5" when table 12 has no subtable 5, or a "new"
                                            // choice in the dialog), a new paragon is opened on
                                            // the matched table.
                                            createNewParagonForTable(String.valueOf(td.getTableNumber()));
                                            return true;
                                        }
                                        else {
                                            // A paragon already open elsewhere is refused before
                                            // it is fetched, so it is never loaded twice through
                                            // this path.
                                            if (ERPSingleton.getRestaurantHash().isBillOpened(p.getId())){
                                                errorByKey("errorMessage.bill_is_locked");
                                                return false;
                                            }

                                            try {
                                                WorkingBill pe = ERPSingleton.getRestaurantHash().getParagon(p);
                                                UserAccount ua = getUserAccount().clone();
                                                // Same ownership loop as for empty input, but here a
                                                // refusal or a cancelled login dialog makes the
                                                // command return false.
                                                if(ua.canOpenOnlyOwnParagon()&&((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                                    // otvaranie nie vlastneho paragonu
                                                    int loginCounter = 3;
                                                    do{
                                                        if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                                            // paragon patri operatorovi alebo obmedzenie neplati
                                                            Channel.openParagon(pe);
                                                            setBill(pe, true);
                                                            return true;
                                                        }
                                                        // zle operator
                                                        errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                                        if(loginCounter <= 0) {
                                                            pe.close();
                                                            return false;
                                                        }
                                                        loginCounter--;
                                                    } while(runLoginDialog(ua));
                                                    pe.close();
                                                    return false;
                                                }
                                                Channel.openParagon(pe);
                                                setBill(pe, true);
                                                return true;
                                            } catch (Exception e) {
                                                logger.log(Level.SEVERE, e.getMessage(), e);
                                                error(e.getMessage());
                                                return false;
                                            }
                                    }
                                }else{
                                    createNewParagonForTable(String.valueOf(td.getTableNumber()));
                                    return true;
                                }
                            }
                        }
                        // When no known table matched and virtual tables are allowed, the typed
                        // text itself is used as the table of a new paragon. A
                        // NumberFormatException thrown while creating it is reported as a bad
                        // table number format.
                        if(ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable()) {
                            try {
                                createNewParagonForTable(strTable[0]);
                                return true;
                            } catch (NumberFormatException e) {
                                errorByKey("errorMessage.bad_table_number_format");
                            }
                        }
                        if(ERPSingleton.getConfig().getRestaurantSetup().isVirtualTable()) {
                            try {
                                createNewParagonForTable(strTable[0]);
                                return true;
                            } catch (NumberFormatException e) {
                                errorByKey("errorMessage.bad_table_number_format");
                            }
                        }
                        // An unknown table is reported, and with quick bill on a new quick bill is
                        // created so the register again has a bill to work on.
                        errorByKey("errorMessage.table_does_not_exist");
                        if(ERPSingleton.getConfig().getRestaurantSetup().isUseQuickBill()) {
                            this.createBill("", 1, true);
                        }
                        return false;
                    }
            } else {
                //PEGASOVA Hash
                //test ci bol odoslany prazdny vstup
                    if(strTable.length == 0 || (strTable.length == 1 && strTable[0].equals(""))) {
                        // Server branch: the input is handled as in the local branch, but locks
                        // are read with isParagonOpened and paragons are loaded by id through new
                        // WorkingBill(id) instead of from the RestaurantHash.
                        if(!getDeskSelectionController().runDialog()) {
                            // zrusene vyberovym oknom
                            if(ERPSingleton.getConfig().getRestaurantSetup().isUseQuickBill()) {
                                this.createBill("", 1, true);
                            }
                            return true;
                        }

                        // vybrate vyberovym oknom
                        ParagonInfo p = getDeskSelectionController().getParagonInfo();
                        if(p == null || p.getId() == null) {
                            createNewParagonForTable(getDeskSelectionController().getTable());
                        } else {
                            // existuje uz bill - otvaram paragon
                            if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(p.getId())){
                                errorByKey("errorMessage.bill_is_locked");
                                return false;
                            }
                            try {
                            WorkingBill pe;
                            if(p.getId() == null) {
                                pe = new WorkingBill();
                            } else {                            
                                // p's id was checked for null just above, so the paragon is always
                                // loaded by its id here.
                                pe = new WorkingBill(p.getId());
                            }
                            UserAccount ua = getUserAccount().clone();
                            if(ua.canOpenOnlyOwnParagon() && ((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                // otvaranie nie vlastneho paragonu
                                int loginCounter = 3;
                                do{
                                    if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                        // paragon patri operatorovi alebo obmedzenie neplati
                                        Channel.openParagon(pe);
                                        setBill(pe, true);
                                        return true;
                                    }
                                    // zle operator
                                    error(Localization.getString("errorMessage.you_can_register_only_on_own_paragon"));
                                    if(loginCounter <= 0) {
                                        pe.close();
                                        return true;
                                    }
                                    loginCounter--;
                                } while(runLoginDialog(ua));
                                pe.close();
                                return true;
                            }
                            Channel.openParagon(pe);
                            setBill(pe, true);
                            return true;
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, e.getMessage(), e);
                                error(e.getMessage());
                                return true;
                            }
                        }
                        return true;
                    } else {
                        // The server branch does not consult the table list. Any text with
                        // paragons on the server is handled here, and any other text goes straight
                        // to createNewParagonForTable.
                        if (ERPSingleton.getPegasCommunicationServer().getParagonCount(strTable[0])>0){
                                ParagonInfo p;
                                if(strTable.length == 1) {
                                    // The first paragon of a table has subtable "1", as the
                                    // servers' generNewSubDesk numbers them.
                                    p = ERPSingleton.getPegasCommunicationServer().getParagonInfo(strTable[0],"1");
                                    if(ERPSingleton.getPegasCommunicationServer().getParagonCount(strTable[0])>1||(!ERPSingleton.getConfig().getRestaurantSetup().isDontDisplayBillSelectionForOneBillsTable())){
                                        if(!getParagonSelectionController().runDialog(strTable[0],true, null))
                                            // zrusene v okne
                                            return true;
                                            p = getParagonSelectionController().getParagonInfo();
                                        }
                                } else {
                                    // An explicit "table.subtable" asks the server for that
                                    // paragon; if none comes back, a new paragon is created on the
                                    // table below.
                                    p = ERPSingleton.getPegasCommunicationServer().getParagonInfo(strTable[0],strTable[1]);
                                }
                                // overenie otvorenia paragonu
                                if(p == null || p.getId() == null) {
                                    // Unlike the local branch, this path does not return here but
                                    // reaches the final return true after the if.
                                    createNewParagonForTable(strTable[0]);
                                }
                                else {
                                    if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(p.getId())){
                                        errorByKey("errorMessage.bill_is_locked");
                                        return false;
                                    }
                                    try {
                                        WorkingBill pe;
                                        if(p.getId() == null) {
                                            pe = new WorkingBill();
                                        } else {
                                            pe = new WorkingBill(p.getId());
                                        }
                                        UserAccount ua = getUserAccount().clone();
                                        if(ua.canOpenOnlyOwnParagon()&&((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                            // otvaranie nie vlastneho paragonu
                                            int loginCounter = 3;
                                            do{
                                                if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                                    // paragon patri operatorovi alebo obmedzenie neplati
                                                    Channel.openParagon(pe);
                                                    setBill(pe, true);
                                                    return true;
                                                }
                                                // zle operator
                                                errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                                if(loginCounter <= 0) {
                                                    pe.close();
                                                    return false;
                                                }
                                                loginCounter--;
                                            } while(runLoginDialog(ua));
                                            pe.close();
                                            return false;
                                        }
                                        Channel.openParagon(pe);
                                        setBill(pe, true);
                                        return true;
                                    } catch (Exception e) {
                                        logger.log(Level.SEVERE, e.getMessage(), e);
                                        error(e.getMessage());
                                        return false;
                                    }
                            }
                            return true;
                        }else{
                            // Any table text the server reports no paragons for, including one
                            // that is not defined locally, gets a new paragon.
                            createNewParagonForTable(strTable[0]);
                            return true;
                        }
                    }
            }
    }


    /**
     * Logika funkcie spoje paragonov. Paragon prijatej parametrom je spojeny
     * s aktualnym paragonom. Paragon je mozne spojit sa sebou samym,
     * ale to nema zmysel :)
     * @param strTable Stol paragonu
     * @return uspesne ukoncenie
     */
    protected boolean combineParagon(String strTable) {
        // Unlike selectParagon, the subtable is used only when the raw text contains '.', so
        // "12.3" targets table 12 subtable 3 while "12,3" targets table 12 with no subtable. An
        // empty string gives table "".
        String[] str = strTable.trim().replace('.',',').split(",");
        String table = str[0];
        String subTable = null;
        if(strTable.contains(".") && str.length > 1) {
            subTable = str[1];
        }
            // Works on the current bill, so a current bill is expected. As in selectParagon, the
            // local RestaurantHash is used unless the communication server is present.
            if(ERPSingleton.getPegasCommunicationServer() == null) {
                    for(int i = 0 ; i < ERPSingleton.getRestaurantHash().getAllTableCount() ; i++) {
                        TableDefinition td = ERPSingleton.getRestaurantHash().getAllTableAt(i);
                        if(td != null && table.equals(String.valueOf(td.getTableNumber()))) {
                            // Merging needs an existing paragon on the table, so a table with no
                            // paragons fails with bill_not_exist.
                            if(ERPSingleton.getRestaurantHash().getParagonCount(td.getTableNumber()) > 0) {
                                ParagonInfo p = null;
                                if(subTable != null) {
                                    // If the subtable lookup gives null, the code falls back to
                                    // the dialog or the first paragon exactly as if no subtable
                                    // was typed. For example, "12.9" on a table whose only paragon
                                    // is another subtable merges that paragon when the
                                    // single-paragon dialog is skipped.
                                    p = ERPSingleton.getRestaurantHash().getParagonInfo(table,subTable);
                                }
                                // pri viacerych paragonoch na stole alebo podla nastavenia sa zobrazi vyber paragonu
                                if((p == null)&&((ERPSingleton.getRestaurantHash().getParagonCount(td.getTableNumber()) > 1)||(!ERPSingleton.getConfig().getRestaurantSetup().isDontDisplayBillSelectionForOneBillsTable()))) {
                                    // The current bill's id is passed to the selection dialog, and
                                    // cancelling it leaves both bills untouched and returns true.
                                    if(!getParagonSelectionController().runDialog(td.getTableNumber(), false, bill.getId()))
                                            // zrusene vyberovym oknom
                                            return true;

                                    // vybrate vyberovym oknom
                                    p = getParagonSelectionController().getParagonInfo();
                                } else if(p == null) {
                                    // the only bill of the table, as selectParagon takes it
                                    p = ERPSingleton.getRestaurantHash().getParagonInfo(td.getTableNumber(), 0);
                                }
                                // overenie otvorenia paragonu
                                if(p == null || p.getId() == null) {
                                    // nevybrany paragon
                                    return true;
                                }
                                else {
                                    // A locked paragon is refused before anything is read from it,
                                    // so no item moves.
                                    if (ERPSingleton.getRestaurantHash().isBillOpened(p.getId())){
                                        errorByKey("errorMessage.bill_is_locked");
                                        return false;
                                    }
                                    try {
                                        WorkingBill pe = ERPSingleton.getRestaurantHash().getParagon(p);
                                        UserAccount ua = getUserAccount().clone();
                                        int loginCounter = 3;
                                        // Here a matching owner breaks out of the loop instead of
                                        // opening the paragon, and the check after the loop tells
                                        // a successful break from a cancelled login dialog.
                                        if(ua.canOpenOnlyOwnParagon()&&((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                            // otvaranie nie vlastneho paragonu
                                            do{
                                                if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                                    // paragon patri operatorovi alebo obmedzenie neplati
                                                    break;
                                                } else {
                                                    // zle operator
                                                    errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                                }
                                                if(loginCounter <= 0) {
                                                    pe.close();
                                                    return false;
                                                }
                                                loginCounter--;
                                            } while(runLoginDialog(ua));

                                            // After the loop the condition is tested again. If it
                                            // still holds, the login dialog was cancelled without
                                            // the right user, so the paragon is closed and nothing
                                            // is merged.
                                            if(ua.canOpenOnlyOwnParagon() && ((pe.getUser() == null) || (!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                                // prihlasenie zrusene
                                                pe.close();
                                                return false;
                                            }
                                        }

                                        // The items are cloned before the other paragon is
                                        // deleted and added to the current bill only after the
                                        // delete succeeds. If delete or close fails, false is
                                        // returned.
                                        WorkingBillItem[] items = new WorkingBillItem[pe.getItemCount()];
                                        for(int j = 0 ; j < pe.getItemCount() ; j++) {                                        
                                            items[j] = (WorkingBillItem)pe.getAt(j).clone();
                                        }                                        
                                        try {
                                            pe.delete();
                                            for(int j = 0 ; j < items.length ; j++) {
                                                bill.add(items[j], false);
                                            }
                                            pe.close();
                                        } catch (Exception e) {
                                            error(e.getMessage());
                                            return false;
                                        }
                                        // The merged items are added with a false flag, and the
                                        // change is reported to the rest of the controller in one
                                        // call after all of them are in.
                                        billChanged(19);
                                        return true;
                                    } catch (Exception e) {
                                        logger.log(Level.SEVERE, e.getMessage(), e);
                                        error(e.getMessage());
                                    }
                                }
                                // Reached when the merge threw outside the inner try; the error
                                // was already logged and shown.
                                return false;
                            } else {
                                // stol nie je pouzivany
                                errorByKey("errorMessage.bill_not_exist");
                                return false;
                            }
                           
                        }
                    }
                    // The table text matched no defined table, so nothing was merged.
                    error(Localization.getString("errorMessage.unknown_table"));
                    return false;
            } else {
                // Server variant of the merge: the table is not checked against the local table
                // list, and the server's paragon count decides whether there is anything to merge.
                if(ERPSingleton.getPegasCommunicationServer().getParagonCount(table) > 0) {
                    ParagonInfo p = null;
                    if(subTable != null) {
                        p = ERPSingleton.getPegasCommunicationServer().getParagonInfo(table,subTable);
                    }
                    // pri viacerych paragonoch na stole alebo podla nastavenia sa zobrazi vyber paragonu
                    if((p == null)&&((ERPSingleton.getPegasCommunicationServer().getParagonCount(table) > 1)||(!ERPSingleton.getConfig().getRestaurantSetup().isDontDisplayBillSelectionForOneBillsTable()))) {
                        if(!getParagonSelectionController().runDialog(table, false, bill.getId()))
                                // zrusene vyberovym oknom
                                return true;

                        // vybrate vyberovym oknom
                        p = getParagonSelectionController().getParagonInfo();
                    } else if(p == null) {
                        // With one paragon and the dialog skipped, the default is subtable "1",
                        // the same default selectParagon uses on the server.
                        p = ERPSingleton.getPegasCommunicationServer().getParagonInfo(table,"1");
                    }
                    // overenie otvorenia paragonu
                    if(p == null || p.getId() == null) {
                        // nevybrany paragon
                        return true;
                    }
                    else {
                        if (ERPSingleton.getPegasCommunicationServer().isParagonOpened(p.getId())){
                            errorByKey("errorMessage.bill_is_locked");
                            return false;
                        }
                        try {
                            WorkingBill pe;
                            if(p.getId() == null) {
                                pe = new WorkingBill();
                            } else {
                                pe = new WorkingBill(p.getId());
                            }
                            UserAccount ua = getUserAccount().clone();
                            int loginCounter = 3;
                            if(ua.canOpenOnlyOwnParagon()&&((pe.getUser() == null)||(!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                // otvaranie nie vlastneho paragonu
                                do{
                                    if(!ua.canOpenOnlyOwnParagon() || ((pe.getUser() != null) && (ua.getUserId().equals(pe.getUser().getId())))) {
                                        // paragon patri operatorovi alebo obmedzenie neplati
                                        break;
                                    } else {
                                        // zle operator
                                        errorByKey("errorMessage.you_can_register_only_on_own_paragon");
                                    }
                                    if(loginCounter <= 0) {
                                        pe.close();
                                        return false;
                                    }
                                    loginCounter--;
                                } while(runLoginDialog(ua));

                                if(ua.canOpenOnlyOwnParagon() && ((pe.getUser() == null) || (!(ua.getUserId().equals(pe.getUser().getId()))))) {
                                    // prihlasenie zrusene
                                    pe.close();
                                    return false;
                                }
                            }

                            // Same clone-delete-add-close order as the local branch, so the other
                            // paragon's items reach the current bill only after its delete
                            // succeeded.
                            WorkingBillItem[] items = new WorkingBillItem[pe.getItemCount()];
                            for(int j = 0 ; j < pe.getItemCount() ; j++) {
                                items[j] = (WorkingBillItem)pe.getAt(j).clone();
                            }                            
                            
                            try {
                                pe.delete();
                                for(int j = 0 ; j < items.length ; j++) {
                                    bill.add(items[j], false);
                                }
                                pe.close();
                            } catch (Exception e) {
                                error(e.getMessage());
                                return false;
                            }
                            billChanged(19);
                            return true;
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                            error(e.getMessage());
                        }
                    }
                    return false;
                } else {
                    // stol nie je pouzivany
                    errorByKey("errorMessage.bill_not_exist");
                    return false;
                }
            }
    }

    /**
     * Deli paragon.
     * @return true
     */
    private boolean splitParagon(){
        // Without a current bill there is nothing to split and false is returned; every other path
        // returns true, whether the dialog was confirmed or cancelled.
        if(bill == null)
            return false;
        WorkingBill tmpBill = new WorkingBill();
        // The RFID listener is taken off for the whole split dialog and put back afterwards on
        // both the confirm and the cancel path, so tag reads do not reach this controller while
        // the dialog is open.
        if(ERPSingleton.getRFIDReader() != null)
            ERPSingleton.getRFIDReader().removeRFIDListener(this);
        // The dialog gets the current bill and an empty tmpBill, and the code after it only runs
        // when the dialog confirms.
        if(getSplitParagonController().runDialog(bill, tmpBill)) {
            try {
                // After a confirmed split, a source bill left with no items is deleted and any
                // other is saved. A failure is shown to the user but does not stop the new bill
                // from being stored.
                if(bill.getItemCount() == 0)
                    bill.delete();
                else
                    bill.save();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                MsgUtils.error(e.getMessage(), frame);
            }
            if(tmpBill.getItemCount() > 0) {
                // The split-off bill takes company and customer from the source, but its user is
                // the logged-in operator. After saving it becomes the current bill; if it received
                // no items it is dropped and the source stays current.
                tmpBill.clearOrderedItems();
                try {
                    tmpBill.setCompany(bill.getCompany());
                    tmpBill.setCustomer(bill.getCustomer());
                    tmpBill.setUser(getUserAccount().getUser());
                    tmpBill.save();
                    setBill(tmpBill, true);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    MsgUtils.error(e.getMessage(), frame);
                }
            }
        }
        if(ERPSingleton.getRFIDReader() != null)
            ERPSingleton.getRFIDReader().addRFIDListener(this);
        return true;
    }

    /**
     * Pri COMMAND_TOTAL_VOID vykona vymazanie bill, ostatne prikazy
     * spracuje predok.
     * @param type typ prikazu
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @return ok / nok
     */
    protected boolean totalVoidState(int type, Object param1, Object param2) {
        // A keyboard layer change consumes the command before it is treated as part of a total
        // void.
        if(changeKeyboardLayer(type, param1, param2))
            return true;
        switch (type) {
            case 10013:
                boolean status = true;
	        try {
                    // The void is announced and the bill removed first. The bill object is still
                    // held afterwards and is read below for the kitchen print and for the
                    // replacement bill.
                    Channel.totalVoid(bill);
                    BillFunctions.removeBill(bill);
                    // With the kitchen print option on, the voided bill is printed as an order,
                    // getting an internal sequence first when it has none, just like a normal
                    // store.
                    if(ERPSingleton.getConfig().getRestaurantSetup().isTVoidPrintOrderToKitchen()) {
                        if(bill.getInternalSequence() == null) {
                            bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                        }
                        ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                    }
                    // A new empty bill is created on the same table and subtable, with the voided
                    // bill's company and the POS customer, so the table keeps an open bill after
                    // the void.
                    createBill(bill.getCompany(), ERPSingleton.getPos().getCustomer(), bill.getTable(), bill.getSubTable(), true);
	        } catch(SQLException e) {
                    this.errorByKey("errorMessage.bad_format");
                    status = false;
	        }
                // The state returns to NORMAL whether or not the void succeeded. Only an
                // SQLException is caught and reported as bad_format; other exceptions leave this
                // method.
                setState(NORMAL);
	        return status;
            default:
                return super.totalVoidState(type, param1, param2);
        }
    }

    /**
     * Spracuje prikazy v stave POS_STATE_NORMAL.
     * @param type typ prikazu
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @return ok / nok
     */
    protected boolean normalState(int type, Object param1, Object param2) {
    	switch (type) {
    		// Exit asks for confirmation, but a quick bill holding items blocks it first.
    		case 10000:
                    // rychly ucet bez stola s polozkami nie je mozne opustit
                    if(bill != null && (bill.getTable() == null || bill.getTable().equals(""))) {
                        if(bill.getItemCount() > 0) {
                            this.errorByKey("errorMessage.quick_bill_used");
                            return false;
                        }
                    }
                    // 10000 is set as an additional yes button only while the exit dialog runs and
                    // is reset afterwards, whichever answer was given.
                    setAdditionalYesButtons(new int[]{10000});
                    if(dialogYesNo(Localization.getString("dialog.question.exit"))){
                            clearDisplay();
                            mainController.exit(false, false);
    			}
                        resetAdditionalYesButtons();
			return true;
                // Logout with an open paragon follows actionDesk's rule (a quick bill with items
                // blocks) and stores a bill that has items before the session ends.
                case 10024:
                    if(getBill() != null) {
                        if(getBill().getTable() == null || getBill().getTable().equals("")) {
                            if(getBill().getItemCount() > 0) {
                                this.errorByKey("errorMessage.quick_bill_used");
                                return false;
                            }
                        }
                        try {
                            if(bill.getItemCount() > 0) {
                                if(bill.getInternalSequence() == null) {
                                    bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                                }
                                ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);								
                                bill.save();
                                if(bill.getId() != null){
                                    Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
                                }								
                            }

                            // Clearing the bill runs only if storing did not throw; with quick
                            // bill on, setBill replaces null with a new quick bill. The logout
                            // below happens in both cases.
                            setBill(null, true);
                            setUserActionText(Localization.getString("pos.state.need_select_paragon"));
                        } catch (Exception e) {
                            error(e.getMessage());
                        }
                    }
                    mainController.logout();
                    setLoggedIn(false);
        			return true;
                case 10025:
                    // The typed digits are the table input for actionDesk, and the buffer is
                    // cleared whatever the result.
                    boolean returnValue = actionDesk(userInput.toString());
                    clearUserInput();
                    return returnValue;
                case 10026:
                    // Closing a paragon needs a current bill; an empty quick bill closes as a
                    // no-op that returns true, while one with items is refused.
                    if(bill == null) {
                        errorByKey("errorMessage.bill_not_exist");
                        return false;
                    }
                    // rychly ucet bez stola s polozkami nie je mozne zatvorit
                    if(bill.getTable() == null || bill.getTable().equals("")) {
                        if(bill.getItemCount() > 0) {
                            errorByKey("errorMessage.quick_bill_used");
                            return false;
                        }
                        else {
                            return true;
                        }
                    }

                    try {
                        if(bill.getItemCount() > 0) {
                            if(bill.getInternalSequence() == null) {
                                bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                            }
                            ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                            bill.save();
                            if(bill.getId() != null){
                                Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                    }
                    // The bill is released even if storing above failed, since the catch only logs
                    // and shows the error.
                    setBill(null, true);
                    if(ERPSingleton.getConfig().getRestaurantSetup().isShowSortimentAtRootAfterParagonClosed()){
                        initMenu(null);
                    }
                    // Logging out after a paragon closes takes priority: the account, the main
                    // controller and this register are logged out, and the desk selection below is
                    // skipped.
                    if(getUserAccount().isLogoutAfterParagonClosed()) {
                            getUserAccount().logout();
                            mainController.logout();
                            setLoggedIn(false);
                            return true;
                    }
                    // With quick bill on, setBill(null) has already made a new quick bill, so the
                    // hint to choose a paragon appears only without it.
                    if(bill == null)
                        setUserActionText(Localization.getString("pos.state.need_select_paragon"));
                    // The desk selection opens through userCommand, which subjects it to the
                    // repeat filter for command 10025.
                    if(ERPSingleton.getConfig().getRestaurantSetup().isOpenDeskSelectionAfterLogin())
                        userCommand(10025, null, null);
        			return true;
                case 10027:
                    try {
                        // The current bill is stored before the split or merge, so a bill is
                        // expected here; storing failures are shown but do not stop the operation.
                        if(bill.getItemCount() > 0) {
                            if(bill.getInternalSequence() == null) {
                                bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                            }							
                            ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                            bill.save();
                            if(bill.getId() != null){
                                Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
                            }
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        error(e.getMessage());
                    }
                    // Empty input starts a split of the current bill; typed input names the table
                    // whose paragon is merged in.
                    if(userInput.toString().equals(""))
                        return splitParagon();
                    boolean returnValue2 = combineParagon(userInput.toString());
                    clearUserInput();
                    return returnValue2;
                case 10088:
                    String strTable = null;
                    // Unlike 10027, this merge does not store the current bill first. With empty
                    // input the table selector supplies the target, and cancelling it returns true
                    // with nothing done.
                    if(userInput.toString().equals("")) {
                        if(!getDeskSelectionController().runDialog())
                            return true;
                        // With a paragon chosen, built as "table.subtable" so that combineParagon
                        // reads the subtable, which it does only with '.'.
                        ParagonInfo pi = getDeskSelectionController().getParagonInfo();
                        // A selected paragon with table 5 and subtable 2 gives "5.2", so
                        // combineParagon targets that exact paragon. Without a paragon, only the
                        // table text is passed and combineParagon picks or asks.
                        strTable = pi == null ? getDeskSelectionController().getTable() : pi.getTable() + "." + pi.getSubTable();
                    } else {
                        strTable = userInput.toString();
                    }
                    boolean returnValue3 = combineParagon(strTable);
                    clearUserInput();
                    return returnValue3;
                default:
                    return super.normalState(type, param1, param2);
            }
    }

    /**
     * Spracuje prikaz prihlasenia, ostatne prikazy odovzda predkovi.
     * @param type typ prikazu
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @return true
     */
    protected boolean waitForLoginState(int type, Object param1, Object param2) {
    	switch (type) {
            case 10024:
                // The account's price level is applied only when someone is actually logged in,
                // and setLoggedIn then follows the real login state. The command returns true even
                // when mainController.login() fails.
                if(mainController.login()) {
                    if(getUserAccount().isLogged()) {
                        setPriceLevelForUser(getUserAccount());
                    }
                    setLoggedIn(getUserAccount().isLogged());
                }
                return true;
            default:
                return super.waitForLoginState(type, param1, param2);
    	}
    }

    /**
     * Stav POS_STATE_WAIT_FOR_PARAGON, kedy je cakanie na vybratie paragonu,
     * resp. na otvorenie paragonu klavesou COMMAND_OPEN_PARAGON.
     * Stlacene cislice sa pridavaju do vstupu, ostatne prikazy spracuje predok.
     * @param type typ prikazu
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @return ok / nok
     */
    protected boolean waitForParagonState(int type, Object param1, Object param2) {
    	switch (type) {
            // Same exit handling as in normalState, including the block on a quick bill with
            // items.
            case 10000:
                if(bill != null && (bill.getTable() == null || bill.getTable().equals(""))) {
                    if(bill.getItemCount() > 0) {
                        this.errorByKey("errorMessage.quick_bill_used");
                        return false;
                    }
                }
                setAdditionalYesButtons(new int[]{10000});
                if(dialogYesNo(Localization.getString("dialog.question.exit"))){
                        clearDisplay();
                        mainController.exit(false, false);
			}
                    resetAdditionalYesButtons();
                return true;
            case 10006:
                // Clears the typed digits without leaving the waiting state.
                clearUserInput();
                return true;
            case 10024:
                if(getBill() != null) {
                    // rychly ucet bez stola s polozkami nie je mozne opustit
                    if(bill.getTable() == null || bill.getTable().equals("")) {
                        if(bill.getItemCount() > 0) {
                            this.errorByKey("errorMessage.quick_bill_used");
                            return false;
                        }
                    }
                    try {
                        if(bill.getItemCount() > 0) {
                            if(bill.getInternalSequence() == null) {
                                bill.setInternalSequence(sk.tallemex.pos.data.db.controller.WorkingBill.getNextSequencerId("record_working.internal_sequence"));
                            }
                            ERPSingleton.getConfig().getRestaurantSetup().getOrderPrintMode().print(bill);
                            bill.save();
                            if(bill.getId() != null){
                                Synchronization.fireWorkingBillChanged(ERPSingleton.getPos().getId(), bill.getId());
                            }
                        }

                        setBill(null, true);
                        setUserActionText(Localization.getString("pos.state.need_select_paragon"));
                    } catch (Exception e) {
                        error(e.getMessage());
                    }
                }
                mainController.logout();
                setLoggedIn(false);
    			return true;
            case 10025:
                // In this state the typed input goes straight to selectParagon, with no storing of
                // a current bill as actionDesk does.
                boolean returnValue = selectParagon(userInput.toString());
                clearUserInput();
                return returnValue;
            case 11100:
                // Removes the last typed character from the input buffer.
                userInput = backspaceString(userInput, false, 0);
                return true;
            case 10068:
                 // Empty input prints one copy of the last paragon, a number prints that many ("3"
                 // gives three), and text that is not a number is reported as bad_format.
                 if(userInput.toString().equals(""))
                    printLastParagonCopy(1);
                else {
                    try {
                        printLastParagonCopy(Integer.parseInt(userInput.toString()));
                    } catch (NumberFormatException e) {
                        errorByKey("errorMessage.bad_format");
                    }
                }
                return true;
            default:
                // Digit keys are collected into userInput as the table or copy-count input; any
                // other unhandled command goes to the parent state handler.
                String keyCode = getNumberPressed(type, param1, param2);
                if(keyCode != null) {
                        userInput = appendString(userInput, keyCode, false, 0);
                        return true;
                }
                return super.waitForParagonState(type, param1, param2);
    	}
    }

    /**
     * Po vyklope uctenky zrusi aktualny paragon, podla nastaveni nastavi
     * menu na root, odhlasi uzivatela alebo otvori vyber stola.
     * @param finishedBill ukonceny paragon
     * @return true
     */
    protected boolean afterFinishSaleOperation(WorkingBill finishedBill) {
        // The finished sale is cleared from the display first. setBill(null) then either leaves no
        // bill or, with quick bill on, starts a new quick bill.
        this.clearAllActuals();
        getFrame().setModel(2);
        setBill(null, true);
        if(ERPSingleton.getConfig().getRestaurantSetup().isShowSortimentAtRootAfterParagonClosed()){
            initMenu(null);
        }
        // Logout after a closed paragon ends here, so the finished total is not repainted and no
        // desk selection opens.
        if(getUserAccount().isLogoutAfterParagonClosed()) {
            getUserAccount().logout();
            mainController.logout();
            setLoggedIn(false);
            return true;
        }
        // The finished bill's total is painted after the bill was cleared, so it is what the
        // customer sees, and the flag marks that the register is waiting on a cash operation.
        this.repaintTotalPrice(finishedBill);
        finishSaleStateWaitingOnCashOperation = true;
        // Desk selection is opened by calling actionDesk("") directly, which skips userCommand's
        // repeat filter. An empty quick bill from setBill passes its item check and leads into the
        // table selector.
        if(ERPSingleton.getConfig().getRestaurantSetup().isOpenDeskSelectionAfterLogin())
            actionDesk("");
        return true;
    }

    /**
     * Inicializuje menu pre kontroler.
     */
    @Override
    protected void initKeyboard() {
    	super.initKeyboard();
        // The menu table has one slot per key in the keyboard's menu grid, e.g. a 6 by 4 menu
        // gives 24 slots. It is filled from the root menu and then the hard PLU keys, after the
        // parent's keyboard setup.
        int keyboardWidth = ERPSingleton.getKeyboard().getMenuWidth();
        int keyboardHeight = ERPSingleton.getKeyboard().getMenuHeight();
        this.menus = new Object[keyboardHeight * keyboardWidth];
        this.initMenu(null);
        this.initHardPlu();
    }

    /**
     * Inicializuje hlavny ramec zobrazovaca.
     * @return true
     */
    @Override
    protected boolean initFrame() {
        // urobi novu RestaurantHash
        ERPSingleton.setRestaurantHash(new RestaurantHash());
    	// A new RestaurantHash replaces the shared one before the frame is built, so table and
    	// paragon lookups start empty for this frame. The frame is built with the keyboard placed
    	// in ERPSingleton by initController.
    	frame = new MainFrame(this, ERPSingleton.getKeyboard());
        frame.setField(31, ERPSingleton.getPos().isTrainingMode());
        frame.setField(32, paragonController.getFrameText());
    	// initKeyboard runs after frame is assigned and the training-mode and paragon-controller
    	// fields are set, and before the welcome text is displayed.
    	initKeyboard();
    	clearDisplay();
        printDisplay(Localization.getString("pos.display.welcome"));
        // The price list check comes last, after the welcome text is on the display.
        checkForPriceList();
	return true;
    }
}
