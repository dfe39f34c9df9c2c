/*
 * Batch-mode cash controller variant that uses the DefaultShopperKeyboard_11_9 layout and builds
 * its GUI on MainFrame. createController is the factory that returns a new instance. initFrame
 * builds the frame and fills two frame fields from the paragon controller's text and the POS
 * training-mode flag. It then initializes the keyboard, reapplies the current state, shows the
 * welcome text, checks the price list, rebuilds the paragon panel and gives the keyboard focus.
 */
package controller.shopper_11_9;

import controller.shopper.CashController;

import general.ERPSingleton;

import localization.Localization;

import sk.tallemex.pos.keyboard.DefaultShopperKeyboard_11_9;
import sk.tallemex.pos.keyboard.Keyboard;

import ui.controller.MainController;

import view.restaurant.MainFrame;

/**
 * It provides computer cash registers functionality
 */
public class BatchCash extends controller.shopper.BatchCash {
    public static CashController createController(MainController controller) {
        return new BatchCash(controller);
    }

    protected BatchCash(MainController controller) {
        super(controller);
    }

    @Override
    public Keyboard getDefaultKeyboard() {
        return DefaultShopperKeyboard_11_9.create();
    }

    /**
     * Initializes POS GUI
     */
    @Override
    protected boolean initFrame() {
        frame = new MainFrame(this, ERPSingleton.getKeyboard());
        frame.setField(32, paragonController.getFrameText());
        frame.setField(31, ERPSingleton.getPos().isTrainingMode());

        initKeyboard();
        setState(state);
        clearDisplay();
        printDisplay(Localization.getString("pos.display.welcome"));
        checkForPriceList();
        getFrame().reinitParagonPanel();
        ERPSingleton.getKeyboard().requestFocus();
        return true;
    }
}
