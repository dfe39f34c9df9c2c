/*
 * Keeps DefaultRestaurantKeyboard's behaviour and replaces only the UI: initUI returns the 9_7
 * panel, and create returns a new instance after calling init.
 */
package sk.tallemex.pos.keyboard;

public class DefaultRestaurantKeyboard_9_7 extends DefaultRestaurantKeyboard {

    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
        return new sk.tallemex.pos.keyboard.ui.DefaultRestaurantKeyboard_9_7(this);
    }

    public static Keyboard create(){
        DefaultRestaurantKeyboard_9_7 keyboard =  new DefaultRestaurantKeyboard_9_7();
        keyboard.init();
        return keyboard;
    }
}
