/*
 * Batch-mode cash controller variant whose GUI is a MainFrameSmall. initFrame builds that frame
 * and sets two fields from the training-mode flag and the paragon controller's text. It then
 * initializes the keyboard, reapplies the current state, shows the welcome text, checks the price
 * list, rebuilds the paragon panel and focuses the keyboard.
 */
package controller.shopper_small;

import controller.shopper.CashController;

import general.ERPSingleton;

import localization.Localization;

import ui.controller.MainController;

import view.shopper.MainFrameSmall;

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

    /**
     * Initializes POS GUI
     */
    @Override
    protected boolean initFrame() {
        frame = new MainFrameSmall(this, ERPSingleton.getKeyboard());
        frame.setField(31, ERPSingleton.getPos().isTrainingMode());
        frame.setField(32, paragonController.getFrameText());

        initKeyboard();
        setState(state);
        clearDisplay();
        printDisplay(Localization.getString("pos.display.welcome"));
        checkForPriceList();
        getFrame().reinitParagonPanel();
        ERPSingleton.getKeyboard().requestFocus();
        
        return true;
    }


    @Override
    public MainFrameSmall getFrame() {
        // Narrows the return type; the cast relies on frame holding the MainFrameSmall that
        // initFrame assigns.
        return (MainFrameSmall) frame;
    }
}
