/*
 * Stores the Swing internal frame given at construction; the class defines no other state or
 * methods.
 */
package sk.tallemex.pos.setup.controller;

public class UserRoleController {    
    /**
     * Assigned only by the constructor, which accepts null without a check.
     */
    private javax.swing.JInternalFrame frame;



    /***************************************************************************
     * Konstruktor
     *
     * @param frame internal frame of the view
     **************************************************************************/
    public UserRoleController(javax.swing.JInternalFrame frame) {
        this.frame = frame;
    }
    
}
