/*
 * Drives the setup and service window of the POS. runDialog builds a maximized MainFrame with this
 * object as its window listener. The public methods behind its commands do one of several things:
 * open list windows inside it, start modal setup controllers, run bulk SQL deletes in one
 * transaction, talk to the fiscal module from ERPSingleton.getFM() while holding that object's
 * monitor, or launch an external upgrade manager. List windows are tracked in the frames map,
 * keyed by their class, so each kind exists at most once and a repeated command brings the
 * existing one forward. Many methods use the dialog field, so runDialog has to run before any
 * command that opens a window or parents a message on the main frame. exitDialog and the window
 * events dispose the tracked windows and store the configuration, and the window events also
 * notify the parent controller.
 */
package sk.tallemex.pos.setup.controller;

import controller.CashController;

import general.ERPSingleton;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import localization.Localization;

import printserver.setup.ui.SpoolerController;

import sk.tallemex.fm.FMInterface289;
import sk.tallemex.fm.GlobalParameterBean;
import sk.tallemex.pos.camarero.ConfigController;
import sk.tallemex.pos.data.db.controller.AgeTable;
import sk.tallemex.pos.data.db.controller.AmountDiscount;
import sk.tallemex.pos.data.db.controller.BussinessPartner;
import sk.tallemex.pos.data.db.controller.Commodity;
import sk.tallemex.pos.data.db.controller.CommodityCategory;
import sk.tallemex.pos.data.db.controller.CommodityMenu;
import sk.tallemex.pos.data.db.controller.Currency;
import sk.tallemex.pos.data.db.controller.PaymentType;
import sk.tallemex.pos.data.db.controller.PresetTender;
import sk.tallemex.pos.data.db.controller.TextMessage;
import sk.tallemex.pos.data.db.controller.UserRole;
import sk.tallemex.pos.data.db.controller.Users;
import sk.tallemex.pos.data.exim.Util;
import sk.tallemex.pos.keyboard.setup.ui.KeyboardController;
import sk.tallemex.pos.restaurant.planner.Controller;
import sk.tallemex.pos.restaurant.planner.Model;
import sk.tallemex.pos.restaurant.planner.bean.Room;
import sk.tallemex.pos.setup.view.AgeTableList;
import sk.tallemex.pos.setup.view.AmountDiscountsList;
import sk.tallemex.pos.setup.view.CommoditiesList;
import sk.tallemex.pos.setup.view.CommodityAssortmentsList;
import sk.tallemex.pos.setup.view.CommodityCategoriesList;
import sk.tallemex.pos.setup.view.CurrencyList;
import sk.tallemex.pos.setup.view.CustomerList;
import sk.tallemex.pos.setup.view.DiscountLevelList;
import sk.tallemex.pos.setup.view.EntityList;
import sk.tallemex.pos.setup.view.HardPlusList;
import sk.tallemex.pos.setup.view.MainFrame;
import sk.tallemex.pos.setup.view.PaymentTypesList;
import sk.tallemex.pos.setup.view.PresetTenderList;
import sk.tallemex.pos.setup.view.PrintersList;
import sk.tallemex.pos.setup.view.TablesList;
import sk.tallemex.pos.setup.view.TextMessageList;
import sk.tallemex.pos.setup.view.UserRolesList;
import sk.tallemex.pos.setup.view.UsersList;
import sk.tallemex.pos.softwareRegistration.SoftwareRegistrationController;
import sk.tallemex.utils.MsgUtils;
import sk.tallemex.utils.OsDependencie;
import sk.tallemex.utils.WindowUtils;

public class MainController implements WindowListener{
    /**
     * The logger name is the result of Class.toString, so it carries the "class " prefix in front
     * of the fully qualified name.
     */
    static Logger logger = Logger.getLogger(MainController.class.toString());
    
    /**
     * Main setup frame; null until runDialog, and replaced by a new MainFrame on every runDialog
     * call, so getFrame and the message dialogs always use the current one.
     */
    private MainFrame dialog;
    /**
     * Open list windows keyed by the toString of their list class; a present key means the window
     * exists and is reused instead of created again. closeFrame removes entries by the frame's
     * runtime class, so a key only matches when the window's class is exactly the one used on
     * insertion.
     */
    private Map<String, JInternalFrame> frames = new HashMap<String, JInternalFrame>();
    /**
     * Number of list windows placed since runDialog; setFrameLocation turns it into the next
     * cascade position.
     */
    private int internalFrameCounter = 0;
    /**
     * Calling controller; it receives exit from upgradePOS and a user command when the main window
     * closes.
     */
    private CashController parentController;
    
    public MainController(CashController controller){
        parentController = controller;
    }
    
    /**
     * Stops the camarero server before the setup window opens, but only when the license includes
     * it and an instance exists; exitDialog may start it again depending on configuration.
     */
    public void runDialog(){
        if (ERPSingleton.getLicense().isCamareroServer()){
            if (ERPSingleton.getCamareroServer() != null) ERPSingleton.getCamareroServer().stop();
        }
        // Resetting the counter and the map together means a new MainFrame starts cascading from
        // its top-left corner and no window of an earlier MainFrame is mistaken for an open one.
        internalFrameCounter = 0;
        dialog = new MainFrame(this);
        dialog.addWindowListener(this);
        frames.clear();
        // The 800x600 size is set before maximizing, so it is the size the frame takes when the
        // user leaves the maximized state.
        dialog.setSize(new Dimension(800, 600));
        dialog.setExtendedState(Frame.MAXIMIZED_BOTH);
        WindowUtils.setMaximumSize(dialog);
        dialog.setVisible(true);
    }
    
    /**
     * Disposes the main frame first, which makes Swing post a windowClosed event to this listener;
     * that handler repeats the disposing and the config store and notifies the parent controller.
     * The frames map stays filled here and is cleared by the next runDialog. A failure storing the
     * config is only logged. The camarero server is restarted only when the license allows it and
     * isStartCamareroServer is set.
     */
    public void exitDialog(){
        dialog.dispose();
        for (String frameName: frames.keySet()){
                frames.get(frameName).dispose();
        }
        try {
            ERPSingleton.getConfig().store();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(),ex);
        }
        
        if (ERPSingleton.getLicense().isCamareroServer()){
            if (ERPSingleton.getConfig().isStartCamareroServer()){
                ERPSingleton.getCamareroServer().start();
            }
        }
    }
    
    /**
     * Shared pattern of the list-window show methods. If a window of this class is registered, it
     * is de-iconified, selected and made visible. Otherwise a new one is created, registered,
     * handed to the main frame through createInternalFrame, placed by setFrameLocation, shown and
     * then filled with data for the current POS id. The later show methods differ only in the list
     * class, its constructor arguments and the query passed to reload.
     */
    public void showUserRoles(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(UserRolesList.class.toString())){
            frame = frames.get(UserRolesList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            // Runs even when de-iconifying or selecting was vetoed, because the
            // PropertyVetoException is swallowed, so the window is still made visible.
            frame.setVisible(true);
        }else {
            frameList = new UserRolesList(this);
            // Registered before it is shown or loaded, so if a later step throws, the map already
            // holds it and the next call reuses it instead of building a second one.
            frames.put(UserRolesList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            // Data is loaded after setVisible, so the window appears before the query runs; the
            // query is scoped by the id of the current POS from ERPSingleton.
            frameList.reload(UserRole.QueryByName(ERPSingleton.getPos().getId()));
        }
    }
    
    public void showUsers(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(UsersList.class.toString())){
            frame = frames.get(UsersList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new UsersList(this);
            frames.put(UsersList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(Users.QueryByName(ERPSingleton.getPos().getId()));
        }
    }
    
    public void showCommodityCategories(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(CommodityCategoriesList.class.toString())){
            frame = frames.get(CommodityCategoriesList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            // Unlike the other lists this one also receives the main frame, which getFrame returns
            // from dialog, so runDialog must already have run.
            frameList = new CommodityCategoriesList(this, getFrame());
            frames.put(CommodityCategoriesList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(CommodityCategory.QueryByName(ERPSingleton.getPos().getId()));

        }
    }

    public void showCommodityAssortment(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(CommodityAssortmentsList.class.toString())){
            frame = frames.get(CommodityAssortmentsList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new CommodityAssortmentsList(this);
            frames.put(CommodityAssortmentsList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(CommodityMenu.QueryByNameWithParent(ERPSingleton.getPos().getId()));

        }
    }

    public void showCommodities(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(CommoditiesList.class.toString())){
            frame = frames.get(CommoditiesList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new CommoditiesList(this);
            frames.put(CommoditiesList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(Commodity.QueryByNameWithSortimentAndCategory(ERPSingleton.getPos().getId()));
        }
    }

    public void showPaymentType(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(PaymentTypesList.class.toString())){
            frame = frames.get(PaymentTypesList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new PaymentTypesList(this);
            frames.put(PaymentTypesList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(PaymentType.QueryByNameWithCurrency(ERPSingleton.getPos().getId()));
        }
    }
    
     public void showCurrencies(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(CurrencyList.class.toString())){
            frame = frames.get(CurrencyList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new CurrencyList(this);
            frames.put(CurrencyList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(Currency.QueryByCode(ERPSingleton.getPos().getId()));
        }
    }

     public void showCustomers(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(CustomerList.class.toString())){
            frame = frames.get(CustomerList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new CustomerList(this);
            frames.put(CustomerList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(BussinessPartner.QueryByCode(ERPSingleton.getPos().getId()));
        }
    }
     
     public void showTextMessage(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(TextMessageList.class.toString())){
            frame = frames.get(TextMessageList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new TextMessageList(this);
            frames.put(TextMessageList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            // TextMessage.QueryByCode takes no POS id, so this list is not narrowed to the current
            // POS as most of the other lists are.
            frameList.reload(TextMessage.QueryByCode());
        }
    }
     
     public void showAgeTable(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(AgeTableList.class.toString())){
            frame = frames.get(AgeTableList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new AgeTableList(this);
            frames.put(AgeTableList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(AgeTable.QueryByName(ERPSingleton.getPos().getId()));
        }
    }
     
     /**
      * Here the frame is held in its own type and no reload follows creation, so this method
      * passes it no data; showTables and showHardPlus work the same way.
      */
     public void showDiscountLevel(){
        JInternalFrame frame;
        DiscountLevelList frameList;
        if (frames.containsKey(DiscountLevelList.class.toString())){
            frame = frames.get(DiscountLevelList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new DiscountLevelList(this);
            frames.put(DiscountLevelList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
        }
    }
     
     public void showPresetTender(){
        JInternalFrame frame;
        EntityList frameList;
        if (frames.containsKey(PresetTenderList.class.toString())){
            frame = frames.get(PresetTenderList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new PresetTenderList(this);
            frames.put(PresetTenderList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            // As with text messages, this query takes no POS id.
            frameList.reload(PresetTender.QueryByCode());

        }
    }
     
     public void showAmountDiscount(){
        JInternalFrame frame;
        AmountDiscountsList frameList;
        if (frames.containsKey(AmountDiscountsList.class.toString())){
            frame = frames.get(AmountDiscountsList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new AmountDiscountsList(this);
            frames.put(AmountDiscountsList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(AmountDiscount.QueryByName(ERPSingleton.getPos().getId()));
        }
    }
     
    /**
     * Each setup command builds a new controller with the main frame as owner and runs it. These
     * dialogs are not tracked in frames, so every repeated command creates a fresh instance.
     */
    public void showHappyHour(){
        HappyHourSetup setupController = new HappyHourSetup(dialog);
        setupController.runDialog();
    }
    public void showLoyaltyBonus(){
        LoyaltyBonusSetup setupController = new LoyaltyBonusSetup(dialog);
        setupController.runDialog();
    }
    
    public void showGeneralSetup(){
        GeneralSetup setupController = new GeneralSetup(dialog);
        setupController.runDialog();        
    }
    
     public void showShopperSetup(){
        ShopperSetup setupController = new ShopperSetup(dialog);
        setupController.runDialog();        
    }
    
    public void showRestaurantSetup(){
        RestaurantSetup setupController = new RestaurantSetup(dialog);
        setupController.runDialog();        
    }
    
    public void showCamareroSetup(){
        ConfigController setupController = new ConfigController(dialog);
        
        setupController.runDialog();        
    }
    
    public void showCameraSetup(){
        CameraSetup setupController = new CameraSetup(dialog);
        setupController.runDialog();        
    }
    public void showTables(){
        JInternalFrame frame;
        TablesList frameList;
        if (frames.containsKey(TablesList.class.toString())){
            frame = frames.get(TablesList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new TablesList(this);
            frames.put(TablesList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
        }
    }
    
    public void showHardPlus(){
        JInternalFrame frame;
        HardPlusList frameList;
        if (frames.containsKey(HardPlusList.class.toString())){
            frame = frames.get(HardPlusList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new HardPlusList(this);
            frames.put(HardPlusList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
        }
    }
    
    public void showPrinters(){
        JInternalFrame frame;
        PrintersList frameList;
        if (frames.containsKey(PrintersList.class.toString())){
            frame = frames.get(PrintersList.class.toString());
            try {
                if (frame.isIcon()){
                    frame.setIcon(false);
                }
                frame.setSelected(true);
            } catch (PropertyVetoException ex) {}
            frame.setVisible(true);
        }else {
            frameList = new PrintersList(this);
            frames.put(PrintersList.class.toString(), frameList);
            dialog.createInternalFrame(frameList);
            setFrameLocation(frameList);
            frameList.setVisible(true);
            frameList.reload(Users.QueryByName(ERPSingleton.getPos().getId()));
        }
    }
    
    public void runKeyboardEditor(){
        // Both editors receive the main frame from getFrame, so they need runDialog to have
        // created it.
        KeyboardController controller = new KeyboardController(getFrame());
        controller.runDialog();
    }
    
    public void runRestaurantEditor(){
        // Every call starts the editor with a new Model holding one new Room, so nothing from an
        // earlier run of the editor is handed in here.
        Controller controller = new Controller(getFrame(), null, true);
        Model model = new Model();
        model.addRoom(new Room());
        controller.setModel(model);
        controller.runEditor();
    }
    
    /**
     * The chosen directory is remembered in ERPSingleton only when the user confirms. Cancelling
     * leaves the last directory unchanged and exports nothing. A failed export is shown as an error.
     */
    public void exportData(){
        JFileChooser chooser = new JFileChooser();
        // Starts browsing in the directory remembered from the last import or export.
        chooser.setCurrentDirectory(ERPSingleton.getLastDir());
        
        int returnVal = chooser.showSaveDialog(getFrame());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // Stores the directory the chooser was showing at confirmation, so the next import or
            // export opens there.
            ERPSingleton.setLastDir(chooser.getCurrentDirectory());
            try{
                // Receives the absolute path of the chosen file, which need not exist yet since
                // this is a save dialog.
                Util.exportCommand(chooser.getSelectedFile().getAbsolutePath());
            }catch (RuntimeException e){
                // Only RuntimeException is caught, which compiles because exportCommand declares
                // no checked exception; unlike importData, success shows no message.
                MsgUtils.error(e.getMessage());
            }
        } 
    }
    
    /**
     * Mirrors exportData with an open dialog. Any Exception from importCommand is shown as an
     * error, and "OK" appears only when it returns normally.
     */
    public void importData(){
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(ERPSingleton.getLastDir());
        
        int returnVal = chooser.showOpenDialog(getFrame());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            ERPSingleton.setLastDir(chooser.getCurrentDirectory());
            try{
                Util.importCommand(chooser.getSelectedFile().getAbsolutePath());
                MsgUtils.info("OK");
            }catch (Exception e){
                MsgUtils.error(e.getMessage());
            }
        } 
    }
    
    /**
     * Deletes every commodity and the assortment menu tree in one transaction, after a permission
     * check and a yes/no confirmation.
     */
    public void removeAllCommodity(){
        Statement stmt = null;
        // Order matters: rows in the amount, serial number and EAN tables go before the commodity
        // rows, and the menu's parent_id links are cleared before the menu rows are deleted, so no
        // remaining menu row points at one being removed.
        String sql[] = {
            "delete from synchronization.commodity_amount",
            "delete from warehouse.commodity_serial_number",
            "delete from user_codes.ean_code",
            "delete from user_codes.commodity",
            "UPDATE user_codes.commodity_menu SET parent_id=null",
            "UPDATE user_codes.commodity SET menu_id=null",
            "DELETE FROM user_codes.commodity_menu"
        };
        // Without the canSetupFM right, only the access error is shown and nothing is deleted.
        if (ERPSingleton.getUserAccount().canSetupFM()) {
            // Returns before any database work when the user answers NO.
            if (MsgUtils.showYesNoDialog(Localization.getString("service.do_you_want_to_delete"), dialog) == MsgUtils.NO) return;
            try{
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                // One Statement carries the whole transaction: transactionBegin, every execute and
                // transactionCommit all use it.
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                for (int i=0;i<sql.length;i++){
                    stmt.execute(sql[i]);
                }
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();
                // The commit is reached only if every statement succeeded. On an SQLException the
                // error is logged, the transaction rolled back, the statement closed, and the error
                // message shown to the user.
                return;
            }catch(SQLException e){
                logger.log(Level.SEVERE, "", e);
                if (stmt != null){
                    try{
                        ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
                        stmt.close();
                    }catch (SQLException exc){
                        logger.log(Level.SEVERE, "", exc);
                    }
                }
                MsgUtils.error(e.getMessage(), dialog);
            } 

        }else {
            MsgUtils.error(Localization.getString("errorMessage.cannot_service_access"), dialog);
        }
    }
    
    /**
     * Sets the fiscal module clock to the current system time.
     */
    public void setFmTime(){
        setFmTime(new Date(System.currentTimeMillis()));
    }
    
    /**
     * Holds the FM object's monitor for the whole call, as the other fiscal methods here do, so
     * their exchanges with the module do not interleave with this one. A status that isFmOk
     * rejects is shown with the module's own error text and skips the success message.
     */
    private void setFmTime(Date date){
        synchronized(ERPSingleton.getFM()){
            try{
                // setDate reports a refused request through the returned status, while exceptions
                // from the call are caught below and shown as plain messages.
                Long status = ERPSingleton.getFM().setDate(date);
                if (!ERPSingleton.getFM().isFmOk(status)){
                    MsgUtils.error(ERPSingleton.getFM().getErrorMessage(status), dialog);
                    return;
                }
                MsgUtils.info(Localization.getString("infoMessage.fm_time_is_set"), dialog);
            }catch (Exception e){
                MsgUtils.error(e.getMessage(), dialog);
            }            
        }
    }
    
    /**
     * Builds a GlobalParameterBean from the company and POS settings, sends it to the fiscal
     * module and, when accepted, tries to print a service report. Returns false if the module
     * rejects the parameters or throws, and true once they are accepted, even if the report then
     * fails.
     */
    public boolean setGlobalParameters(){
        synchronized(ERPSingleton.getFM()){
            GlobalParameterBean bean = new GlobalParameterBean();
            // For fiscal modules of type FMInterface289 the icdph, dic and dkp values are left
            // unset; other module types get them.
            if (!(ERPSingleton.getFM() instanceof FMInterface289)) bean.setIcdph(ERPSingleton.getPos().getCompany().getIcdph());

            // The dph flag follows the icdph value: blank or whitespace only, such as "  ", trims
            // to "" and gives false, and any other text gives true. This holds for every module
            // type.
            if (ERPSingleton.getPos().getCompany().getIcdph().trim().equals("")) bean.setDph(false);
            else bean.setDph(true);
            if (!(ERPSingleton.getFM() instanceof FMInterface289)){
                bean.setDic(ERPSingleton.getPos().getCompany().getDic());
                bean.setDkp(ERPSingleton.getPos().getDkp());
            }
            bean.setIco(ERPSingleton.getPos().getCompany().getIco());
            bean.setEuro(ERPSingleton.getPos().isEuro());
            bean.setEuroExchangeRate(ERPSingleton.getPos().getConvertibleExchangeRate());

            // Filled by setGlobalParameters and shown to the user both on rejection and on
            // success.
            StringBuilder log = new StringBuilder();
            try{
                Long status = ERPSingleton.getFM().setGlobalParameters(bean, log);
                if (!ERPSingleton.getFM().isFmOk(status)){
                    MsgUtils.showLog(log, dialog);
                    return false;
                }
            }catch (Exception e){
                logger.log(Level.SEVERE, e.getMessage(),e);
                MsgUtils.error(e.getMessage(), dialog);
                return false;
            }
            MsgUtils.showLog(log, dialog);
            try{
                // An UnsupportedOperationException is ignored silently, so a module without
                // service reports still counts as success; other failures are logged and shown but
                // leave the result true.
                ERPSingleton.getFM().printServiceReport();
            }catch (UnsupportedOperationException e){}
            catch (Exception e){
                logger.log(Level.SEVERE, e.getMessage(),e);
                MsgUtils.error(e.getMessage(), dialog);
            }
            return true;
        }
    }
    
    public void printSpooler(){
        // The spooler dialog is owned by the main frame like the setup dialogs.
        SpoolerController controller = new SpoolerController(dialog);
        controller.runDialog();
    }
    
    /**
     * Copies the day-opened state from the fiscal module to the POS. Training mode is copied only
     * when the module reports an open day; with a closed day the POS keeps its stored training
     * flag. The POS is saved on every successful read, even when nothing changed, and any failure
     * is logged and shown without the main frame as parent.
     */
    public void synchroFmStateWithPos(){        
        synchronized(ERPSingleton.getFM()){
            try {
                boolean dayOpened = ERPSingleton.getFM().isDayOpened();
                boolean isTraining = ERPSingleton.getFM().isTrainingMode();
                if (dayOpened != ERPSingleton.getPos().isDayOpened()){
                    ERPSingleton.getPos().setDayOpened(dayOpened);
                }
                if (dayOpened){
                    if (isTraining != ERPSingleton.getPos().isTrainingMode()){
                        ERPSingleton.getPos().setTrainingMode(isTraining);
                    }
                }
                ERPSingleton.getPos().save();
                MsgUtils.info(Localization.getString("infoMessage.pos_synchornized_with_fm_correctly"),dialog);
                
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                MsgUtils.error(ex.getMessage());
            }
        }
    }
    
    /**
     * Requires the canSetupFM right. The module is unloaded and initialised again under its
     * monitor. A failure while unloading is reported but initFM is still tried, and only an
     * accepted init status leads to the success message.
     */
    public void reconnectFm(){
        if (!ERPSingleton.getUserAccount().canSetupFM()) { MsgUtils.error(Localization.getString("errorMessage.cannot_service_access"), dialog); return; }
        synchronized(ERPSingleton.getFM()){
            try {
                ERPSingleton.getFM().unloadFM();
            } catch (Exception ex) {
                MsgUtils.error(ex.getMessage());
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            try {
                long status = ERPSingleton.getFM().initFM();
                if (!ERPSingleton.getFM().isFmOk(status)){
                    MsgUtils.error(ERPSingleton.getFM().getErrorMessage(status));
                    return;
                }
                MsgUtils.info(Localization.getString("infoMessage.fm_reconnected_correctly"),dialog);

            } catch (Exception ex) {
                MsgUtils.error(ex.getMessage());
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }
    
    public void setLicense(){
        // The registration dialog is created with a null parent instead of the main frame.
        SoftwareRegistrationController src = new SoftwareRegistrationController(null);
        src.runDialog();
    }
    
    /**
     * Runs only with a valid license whose validTo date is not before now; with a validTo one day
     * in the past the user gets the expiry error with that date in dd.MM.yyyy form. After
     * confirmation it prepares the upgrade manager, writes a temporary ini file describing this
     * program, starts the manager with that file and exits the application.
     */
    public void upgradePOS(){
        if (!ERPSingleton.getLicense().isValid()){
            MsgUtils.error(Localization.getString("errorMessage.license.not_valid"),dialog);
            return;
        }
        // One formatter serves both the expiry message and the VALID_TO line, so both show the
        // date the same way.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        if (ERPSingleton.getLicense().getValidTo().before(new Date(System.currentTimeMillis()))){
            MsgUtils.error(Localization.getString("errorMessage.license.upgrade_time_expire")+" ["+sdf.format(ERPSingleton.getLicense().getValidTo())+"]", dialog);
            return;
        }
        if (MsgUtils.showYesNoDialog(Localization.getString("upgrade.do_you_want_run_upgrade_manager"),dialog) == MsgUtils.YES){
            File upgradeNew = new File("UpgradeManager.new");
            File upgradeFile = new File("UpgradeManager.exe");
            // A pending UpgradeManager.new, if present, replaces UpgradeManager.exe before the
            // manager starts; both relative names resolve against the working directory.
            // sk.tallemex.utils.File is written in full because java.io.File is imported under the
            // same short name.
            if (upgradeNew.exists()){
                if (upgradeFile.exists()) upgradeFile.delete();
                sk.tallemex.utils.File.moveFile(upgradeNew, upgradeFile);
            }
            try {
                // Canonical working directory with a trailing separator, so appending "run.sh" or
                // "upgrade.sh" gives a full path on Linux.
                String path = (new File(".")).getCanonicalPath();
                if (!path.endsWith(File.separator)) path+=File.separator;
                File tmpData = File.createTempFile("upgrade", ".ini");
                PrintWriter w = new PrintWriter(tmpData);
                w.println("SOFTWARE=PegasPOS");
                w.println("VALID_TO="+sdf.format(ERPSingleton.getLicense().getValidTo()));
                w.println("VERSION="+ERPSingleton.VERSION.toString());
                // EXE is the command line for restarting this program: the executable followed by
                // each startup parameter after a space. For example, parameters {"-a", "b"} give
                // "MONEYac.exe -a b".
                String exe = "MONEYac.exe";
                if (OsDependencie.isLinux()){
                    exe = path+"run.sh";
                }
                for (int i=0;i<ERPSingleton.getStartupParams().length;i++){
                    exe += " "+ERPSingleton.getStartupParams()[i];
                }
                w.println("EXE="+exe);
                // Closed so the file content is written before the external process reads it.
                w.close();
                String upgradeExe = "UpgradeManager.exe";
                if (OsDependencie.isLinux()){
                    upgradeExe = path+"upgrade.sh";
                }
                // The manager gets logging, the ini path wrapped in quote characters, and the
                // configured language as locale.
                String[] commands = {
                    upgradeExe,
                    "-log",
                    "-Configuration",
                    "\""+tmpData.getAbsolutePath()+"\"",
                    "-locale",
                    ERPSingleton.getConfig().getLanguage()
                };
                Runtime.getRuntime().exec(commands);
                // The application exits right after starting the manager. Any exception on the way
                // is printed and shown to the user, and the application keeps running.
                parentController.exit(true, false, false);
                
            } catch (Exception ex) {
                ex.printStackTrace();
                MsgUtils.error(ex.getMessage(), dialog);
                
            }
        }
    }
    
    public void runEuroCurrency(){
        // The euro dialog receives this controller as well as the main frame.
        Euro euroController = new Euro (getFrame(), this);
        euroController.runDialog();
    }
    
    public void runDbMaintenance(){
        DbMaintenanceController dbController = new DbMaintenanceController(getFrame());
        dbController.runDialog();
    }
    
    public void runSqlManager(){
        // The SQL manager opens only with the canSetupFM right; otherwise only the access error is
        // shown.
        if (ERPSingleton.getUserAccount().canSetupFM()) {
            SqlManagerController sqlController = new SqlManagerController(getFrame());
            sqlController.runDialog();
        } else {
            MsgUtils.error(Localization.getString("errorMessage.cannot_service_access"),dialog);
        }
    }
    
    public void runOSK(){
        // The OS tool launchers delegate directly to OsDependencie with no permission check here.
        OsDependencie.runOSK();
    }
    
    public void runOSS(){
        OsDependencie.runOSS();
    }
    
    public void runNetworkConnection(){
        OsDependencie.runNetworkConnection();
    }
    
    public void removeParagonOlderThen(){
        // Same canSetupFM gate as the SQL manager.
        if (ERPSingleton.getUserAccount().canSetupFM()) {
            RemoveOlderDataController olderDataController = new RemoveOlderDataController(getFrame());
            olderDataController.runDialog();
        } else {
            MsgUtils.error(Localization.getString("errorMessage.cannot_service_access"),dialog);
        }
        
    }
    
    /**
     * Asks the user for confirmation before clearing; see the silent overload.
     */
    public boolean prepareForProduction(){
        return prepareForProduction(false);
    }
    
    /**
     * Empties sales, record, journal, warehouse booking, print and synchronization data and marks
     * the POS day as closed, in one transaction. silent only skips the confirmation; the
     * permission check and error dialogs still apply. Returns true only after the commit.
     */
    public boolean prepareForProduction(boolean silent){
        Statement stmt = null;
        // Detail rows precede their headers, such as document_line before document, bill_item
        // before bill and booking_item before booking. getBooleanValue(false) supplies the false
        // literal of the connected database, concatenated into the day_opened update.
        String sql[] = {
            "delete from synchronization.assortment_report",
            "delete from synchronization.booking",
            "delete from synchronization.category_report",
            "delete from synchronization.commodity_amount",
            "delete from synchronization.document_number",
            "delete from synchronization.paragon",
            "delete from synchronization.order_report",
            "delete from synchronization.plu_report",
            "delete from synchronization.plu_report_by_customer",
            "delete from synchronization.plu_report_by_customer_issue_number",
            "delete from synchronization.pos_state",
            "delete from synchronization.reservation",
            "delete from synchronization.synchronization",
            "delete from financial.cash_ballance",
            "delete from financial.exchange_rate",
            "delete from print_server.document_line",
            "delete from print_server.document",
            "update public_data.pos_setup set day_opened="+ERPSingleton.getJdbcDatabase().getBooleanValue(false)+" ",
            "delete from record.bill_payment",
            "delete from record.bill_item_other_info",
            "delete from record.bill_item_media",
            "delete from record.bill_additional_info",
            "delete from record.bill_item",
            "delete from record.bill_address",
            "delete from record.closures",
            "delete from record.pos_daily_closure",
            "delete from record.pos_monthly_closure",
            "delete from record_working.bill_address",
            "delete from record_working.bill_item_other_info",
            "delete from record_working.bill_item_discount_other_info",
            "delete from record_working.bill_item_media",
            "delete from record_working.bill_item",
            "delete from record_working.bill",
            "delete from record_working.sub_desk_sequencer",
            "delete from warehouse.booking_item",
            "delete from warehouse.booking",
            "delete from warehouse.reservation_item",
            "delete from warehouse.reservation",
            "delete from financial.payment",
            "delete from record.bill",
            "delete from record.electronical_journal_item",
            "delete from record.electronical_journal"
        };
        
        // Without canSetupFM the access error is shown and false returned, in silent mode too.
        if (ERPSingleton.getUserAccount().canSetupFM()) {
            if (!silent){
                if (MsgUtils.showYesNoDialog(Localization.getString("service.do_you_want_to_prepare_for_production"), dialog) == MsgUtils.NO) return false;
            }
            try{
                stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
                ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
                for (int i=0;i<sql.length;i++){
                    stmt.execute(sql[i]);
                }
                ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
                stmt.close();
                return true;
            }catch(SQLException e){
                // On an SQLException the error is logged and shown, the statement closed, and
                // false returned.
                logger.log(Level.SEVERE, "", e);
                if (stmt != null){
                    try{
                        stmt.close();
                    }catch (SQLException exc){
                        logger.log(Level.SEVERE, "", exc);
                    }
                }
                MsgUtils.error(e.getMessage(), dialog);
                return false;
            } 

        }else {
            MsgUtils.error(Localization.getString("errorMessage.cannot_service_access"), dialog);
            return false;
        }
    }
    
    //Commons
    
    /**
     * Close internal frame 
     * 
     * @param frame 
     */
    public void closeFrame(JInternalFrame frame){
        // The key is derived from the runtime class of the frame passed in, which matches the key
        // the show methods used for it.
        frames.remove(frame.getClass().toString());
        dialog.closeInternalFrame(frame);
        // Focus goes to whichever remaining window the HashMap iterates first, which is not tied
        // to the order the windows were opened.
        if (frames.keySet().iterator().hasNext()){
            String f = frames.keySet().iterator().next();
            frames.get(f).requestFocusInWindow();
        }
    }
    
    /**
     * Returns the current MainFrame, or null before the first runDialog.
     */
    public JFrame getFrame(){
        return dialog;
    }
    
        
    /**
     * Cascades new windows in 30-pixel steps, x cycling over 20 positions and y over 10. Counter 0
     * gives (0,0), 9 gives (270,270), 10 gives (300,0), 19 gives (570,270) and 20 returns to
     * (0,0).
     */
    private void setFrameLocation(JInternalFrame frame){
        int x = internalFrameCounter % 20;
        int y = internalFrameCounter % 10;
        frame.setLocation(x*30,y*30);
        internalFrameCounter++;
    }

    /**
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent e) {}

    /**
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent e) {
        // Disposes and forgets every tracked window, stores the configuration with failures only
        // logged, then passes command 59 to the parent controller.
        for (String frameName: frames.keySet()){
            frames.get(frameName).dispose();
        }
        frames.clear();
        try {
            ERPSingleton.getConfig().store();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(),ex);
        }
        parentController.userCommand(59, null, null);
    }

    /**
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent e) {
        // Same steps as windowClosing except that the frames map is not cleared here; runDialog
        // clears it before the next session.
        for (String frameName: frames.keySet()){
            frames.get(frameName).dispose();
        }
        try {
            ERPSingleton.getConfig().store();
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(),ex);
        }
        parentController.userCommand(59, null, null);
    }

    /**
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent e) {}

    /**
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent e) {}

    /**
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent e) {}

    /**
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent e) {}

}
