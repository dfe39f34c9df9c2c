/*
 * Titled panel with three labelled text fields for the POS number, name and DKP value, placed at
 * fixed pixel positions. The controller is only stored; callers read or replace the fields through
 * the getters and setters.
 */
package view;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import localization.Localization;

import sk.tallemex.swing.TextField;
import sk.tallemex.utils.WindowUtils;

import ui.controller.PosSetupController;

public class PosSetupPanel extends JPanel {
    private PosSetupController controller;
    private PosSetupPanel panel = this;
    
    //controls
    private TextField posNumber = new TextField(10);
    private TextField posName = new TextField(50);
    private TextField posDkp = new TextField(50);
    
    
    public PosSetupPanel(PosSetupController controller) {
        this.controller = controller;
        
        init();
    }
    
    private void init() {
        // Absolute layout: the panel places itself at (10,10) with size 270 by 100, which assumes
        // a null-layout parent such as PosSetupDialog.
        this.setLayout(null);
        this.setBorder(BorderFactory.createTitledBorder(" "+Localization.getString("dialog.pos_setup.panel")+" "));
        this.setLocation(10,10);
        this.setSize(270,100);
        
        // Each row is 20 pixels high, and rows sit at y 20, 40 and 60. The right-aligned label
        // spans x 10 to 100, so its text ends where the field starts at x 100.
        JLabel label = WindowUtils.createLabel(Localization.getString("dialog.pos_setup.pos_number")+": ", 10, 20, 90, 20, JLabel.RIGHT, posNumber,'s');
        this.add(label);
        posNumber.setLocation(100,20);
        posNumber.setSize(50,20);
        this.add(posNumber);

        label = WindowUtils.createLabel(Localization.getString("dialog.pos_setup.pos_name")+": ", 10, 40, 90, 20, JLabel.RIGHT, posName,'N');
        this.add(label);
        posName.setLocation(100,40);
        posName.setSize(150,20);
        this.add(posName);
        
        label = WindowUtils.createLabel(Localization.getString("dialog.pos_setup.dkp")+": ", 10, 60, 90, 20, JLabel.RIGHT, posDkp,'D');
        this.add(label);
        posDkp.setLocation(100,60);
        posDkp.setSize(150,20);
        this.add(posDkp);

    }
    
    public PosSetupController getController() {
        return controller;
    }

    public void setController(PosSetupController controller) {
        this.controller = controller;
    }

    public PosSetupPanel getPanel() {
        return panel;
    }

    public void setPanel(PosSetupPanel panel) {
        this.panel = panel;
    }  

    public TextField getPosName() {
        return posName;
    }

    /**
     * Replaces only the stored reference; the component added in init stays on the panel. A new
     * field passed here is not shown unless it is also added separately.
     */
    public void setPosName(TextField posName) {
        this.posName = posName;
    }

    public TextField getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(TextField posNumber) {
        this.posNumber = posNumber;
    }

    public TextField getPosDkp() {
        return posDkp;
    }

    public void setPosDkp(TextField posDkp) {
        this.posDkp = posDkp;
    }
}
