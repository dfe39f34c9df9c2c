/*
 * Keeps every key binding and the east position of DefaultRestaurantKeyboard, replacing only the
 * on-screen panel built by initUI; create() runs init() before returning.
 */
package sk.tallemex.pos.keyboard;

public class DefaultRestaurantKeyboard_11_9 extends DefaultRestaurantKeyboard {

    @Override
    protected sk.tallemex.pos.keyboard.ui.Keyboard initUI() {
        return new sk.tallemex.pos.keyboard.ui.DefaultRestaurantKeyboard_11_9(this);
    }


    public static Keyboard create() {
        DefaultRestaurantKeyboard_11_9 instance = new DefaultRestaurantKeyboard_11_9();
        instance.init();
        return instance;
    }
    
    
}
