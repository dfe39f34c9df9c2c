/*
 * Modal POS setup dialog that holds a PosSetupPanel above OK and Cancel buttons. Both buttons pass
 * this dialog to PosSetupController, which can reach the entered values through getPosSetupPanel.
 */
package view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import localization.Localization;

import ui.controller.PosSetupController;

public class PosSetupDialog extends JDialog {
    private PosSetupController controller;
    private PosSetupPanel posSetupPanel;
    /**
     * Lets the anonymous button actions pass the dialog itself, since inside them this refers to
     * the action.
     */
    private PosSetupDialog dialog = this;
    
    private JButton ok = new JButton(new AbstractAction(Localization.getString("general.ok")) {
        public void actionPerformed(ActionEvent e) {
            controller.okButtonInvoked(dialog);
        }
    });
    private JButton cancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) {
        public void actionPerformed(ActionEvent e) {
            controller.cancelButtonInvoked(dialog);
        }
    });
    
    public PosSetupDialog(PosSetupController controller, JFrame owner) {
        super(owner, Localization.getString("dialog.pos_setup.title"), true);
        this.controller = controller;
        init();
    }
    
    private void init() {
        // With a null layout every component keeps its explicit bounds: the panel covers (10,10)
        // to (280,110) and the buttons sit below it at y 120.
        this.setLayout(null);
        
        this.setSize(290,180);
        this.setResizable(false);
        posSetupPanel = new PosSetupPanel(controller);
        this.add(posSetupPanel);
        
        ok.setLocation(45,120);
        ok.setSize(80,20);
        this.add(ok);
        
        cancel.setLocation(145,120);
        cancel.setSize(80,20);
        this.add(cancel);
        
    }
    
    public PosSetupPanel getPosSetupPanel() {
        return posSetupPanel;
    }
    
}
