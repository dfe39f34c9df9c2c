/*
 * Starts the sample plan in editor mode with no parent frame and no selection dialog.
 */
package sk.tallemex.pos.restaurant.planner;

/**
 * Testovacia trieda.
 * 
 */
public class Main {
    public static void main(String[] args){
        
        Controller c = new Controller(null,null, true);
        
        c.showDemo();
    }
}
