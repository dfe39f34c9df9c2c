package sk.tallemex.pos.keyboard.setup.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import sk.tallemex.pos.keyboard.setup.Keyboard;

/**
 * Keyboard editor for the restaurant POS types: as in the restaurant window, the layer switch
 * panel sits at the top, across the window.
 */
public class RestaurantKeyboardEditor extends KeyboardEditor {
    private static final long serialVersionUID = 1L;

    public RestaurantKeyboardEditor(KeyboardController controller, Keyboard keyboardSetup) {
        super(controller, keyboardSetup);
    }

    @Override
    protected void placeLayerSwitchPanel(JComponent switchPanel) {
        centralPanel.add(switchPanel, BorderLayout.NORTH);
    }
}
