/*
 * Adapts the restaurant cash controller to the PDA frame. The constructor builds a keyboard and
 * stores it in ERPSingleton. initFrame reads that shared keyboard to build the MainFrame, set up
 * keys and size the menu array, so the keyboard must already be stored when initFrame runs.
 * changeKeyboardLayer handles its own set of codes by switching frame panels and keyboard layers,
 * and passes every other code to the parent. getFrame narrows the inherited frame field to
 * MainFrame.
 */
package controller.restaurant.pda;

import controller.shopper.CashController;

import general.ERPSingleton;

import localization.Localization;

import sk.tallemex.pos.helper.restaurant.RestaurantHash;
import sk.tallemex.pos.keyboard.DefaultRestaurantPdaKeyboard;
import sk.tallemex.pos.keyboard.Keyboard;
import sk.tallemex.pos.keyboard.UserDefinedKeyboard;

import ui.controller.MainController;

import view.restaurant.pda.MainFrame;

public class BatchCash extends controller.restaurant.BatchCash {

    /**
     * Static factory that returns the PDA variant typed as a CashController, since the constructor
     * itself is protected.
     */
    public static CashController createController_2(MainController controller) {
        return new BatchCash(controller);
    }

    protected BatchCash(MainController controller) {
        super(controller);

        // When no user-defined keyboard can be created from the configured path (create returns
        // null), the built-in PDA layout is used instead, so a keyboard is stored either way.
        Keyboard keyboard = UserDefinedKeyboard.create(ERPSingleton.getConfig().getKeyboardPath());
        if (keyboard == null) {
            keyboard = DefaultRestaurantPdaKeyboard.create();
        }
        ERPSingleton.setKeyboard(keyboard);
    }

    @Override
    protected boolean initFrame() {
        // A new RestaurantHash is placed in the singleton before the frame is built, and the frame
        // takes its keyboard from the singleton.
        ERPSingleton.setRestaurantHash(new RestaurantHash());
        frame = new MainFrame(this, ERPSingleton.getKeyboard());
        frame.setField(31, ERPSingleton.getPos().isTrainingMode());

        // redefinecia labelkov zo zadefinovanej klavesnice
        redefineKeyText();

        // init pevnych plu
        initHardPlu();

        // init preset tenderov
        initPresetTender();

        // init buttonov pre zadanie zlavy
        initDiscountKeys();

        clearDisplay();
        printDisplay(Localization.getString("pos.display.welcome"));

        // nastavi do premennej menu velkost menu
        int menuWidth = ERPSingleton.getKeyboard().getMenuWidth();
        int menuHeight = ERPSingleton.getKeyboard().getMenuHeight();
        // One slot per menu cell: for example, a width of 4 and a height of 3 give 12 slots. The
        // array must exist before initMenu(null) fills it.
        menus = new Object[menuHeight * menuWidth];
        initMenu(null);

        checkForPriceList();

        return true;
    }

    @Override
    public boolean changeKeyboardLayer(int type, Object param1, Object param2) {
        // Codes 10200 to 10209 each show panel 2 and select the layer equal to the code minus
        // 10200, returning the keyboard's result; for example, 10203 selects layer 3. Codes 10073
        // and 10075 only switch panels and report success.
        switch (type) {
            case 10073:
                getFrame().setPanelVisible(1);
                return true;
            case 10075:
                getFrame().setPanelVisible(4);
                return true;
            case 10200:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(0);
            case 10201:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(1);
            case 10202:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(2);
            case 10203:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(3);
            case 10204:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(4);
            case 10205:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(5);
            case 10206:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(6);
            case 10207:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(7);
            case 10208:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(8);

            case 10209:
                getFrame().setPanelVisible(2);
                return ERPSingleton.getKeyboard().setKeyboardLayer(9);
            default:
                return super.changeKeyboardLayer(type, param1, param2);
        }
    }

    @Override
    public MainFrame getFrame() {
        // The cast expects frame to hold the MainFrame created in initFrame. Any other type stored
        // there throws ClassCastException.
        return (MainFrame) frame;
    }
}
