package sk.tallemex.pos.keyboard.setup.ui;

import sk.tallemex.pos.keyboard.setup.Keyboard;

/**
 * Keyboard editor for the shopper_11_9 POS type: the shopper window on the 11 x 9 key grid.
 */
public class ShopperKeyboardEditor_11_9 extends KeyboardEditor {
    private static final long serialVersionUID = 1L;

    public ShopperKeyboardEditor_11_9(KeyboardController controller, Keyboard keyboardSetup) {
        super(controller, keyboardSetup);
    }
}
