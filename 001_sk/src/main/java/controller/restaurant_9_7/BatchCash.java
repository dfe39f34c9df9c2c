/*
 * Subclass of the restaurant BatchCash controller whose only change is the default keyboard, which
 * is DefaultRestaurantKeyboard_9_7; the static factory returns a new instance through the
 * protected constructor.
 */
package controller.restaurant_9_7;

import controller.shopper.CashController;

import sk.tallemex.pos.keyboard.DefaultRestaurantKeyboard_9_7;
import sk.tallemex.pos.keyboard.Keyboard;

import ui.controller.MainController;

public class BatchCash extends controller.restaurant.BatchCash {
    
    public static CashController createController(MainController controller) {
        return new BatchCash(controller);
    }    

    protected BatchCash(MainController controller) {
        super(controller);
    }

    @Override
    public Keyboard getDefaultKeyboard() {
        return DefaultRestaurantKeyboard_9_7.create();
    } 
}
