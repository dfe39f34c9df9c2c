/*
 * Keeps the inherited key bindings but supplies its own UI class and reports BorderLayout's east
 * region instead of south.
 */
package sk.tallemex.pos.keyboard;

import java.awt.BorderLayout;

public class DefaultShopperKeyboard_11_9 extends DefaultShopperKeyboard {
    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
	return new sk.tallemex.pos.keyboard.ui.DefaultShopperKeyboard_11_9(this);
    }

    /**
     * Redeclared because static methods are hidden, not overridden. Without it, this class's
     * create would build the parent type.
     */
    public static Keyboard create() {
	DefaultShopperKeyboard_11_9 k = new DefaultShopperKeyboard_11_9();
	k.init();
	return k;
    }

    @Override
    public String getPosition() {
	return BorderLayout.EAST;
    }
}
