/*
 * Restaurant keyboard editor for this POS type; it adds nothing to RestaurantKeyboardEditor, so
 * the layer switch panel still sits across the top.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import sk.tallemex.pos.keyboard.setup.Keyboard;

/**
 * Keyboard editor for the restaurant_15_15 POS type.
 */
public class RestaurantKeyboardEditor_15_15 extends RestaurantKeyboardEditor {
    private static final long serialVersionUID = 1L;

    public RestaurantKeyboardEditor_15_15(KeyboardController controller, Keyboard keyboardSetup) {
        super(controller, keyboardSetup);
    }
}
