/*
 * Restaurant keyboard editor for this POS type; it adds nothing to RestaurantKeyboardEditor, so
 * the layer switch panel still sits across the top.
 */
package sk.tallemex.pos.keyboard.setup.ui;

import sk.tallemex.pos.keyboard.setup.Keyboard;

/**
 * Keyboard editor for the restaurant_11_9 POS type.
 */
public class RestaurantKeyboardEditor_11_9 extends RestaurantKeyboardEditor {
    private static final long serialVersionUID = 1L;

    public RestaurantKeyboardEditor_11_9(KeyboardController controller, Keyboard keyboardSetup) {
        super(controller, keyboardSetup);
    }
}
