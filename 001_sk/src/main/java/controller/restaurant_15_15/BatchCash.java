/*
 * Subclass of the restaurant BatchCash controller whose only change is the default keyboard, which
 * is DefaultRestaurantKeyboard_15_15; the static factory returns a new instance through the
 * protected constructor.
 */
package controller.restaurant_15_15;

import controller.shopper.CashController;

import sk.tallemex.pos.keyboard.DefaultRestaurantKeyboard_15_15;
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
        return DefaultRestaurantKeyboard_15_15.create();
    } 
}
