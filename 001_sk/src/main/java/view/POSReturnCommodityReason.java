/*
 * Modal dialog where the user types a free-text reason for returning goods. OK and Escape do not
 * close it; they call submitInvoke and cancelInvoke on POSReturnCommodityReasonController. The
 * text is read and written through setField, getField and setFocus with the REASON id.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import localization.Localization;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSReturnCommodityReasonController;

public class POSReturnCommodityReason extends JDialog {
    
    public static final int REASON = 1;
    
    private POSReturnCommodityReasonController controller;
    
    private JTextArea reason = new JTextArea();
     
    public POSReturnCommodityReason(POSReturnCommodityReasonController controller, JFrame parentFrame) {
        super(parentFrame, Localization.getString("dialog.return_commodity_reason.title"), true);
        this.controller = controller;
        init();
        // Binding at WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever component, text area or
        // button, has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
            
        });
        this.setResizable(false);
        this.setSize(new Dimension(300,250));
        WindowUtils.centerWindow(this);
    }
    
    private void init() {
        JScrollPane scroll = new JScrollPane(reason);
        reason.setLocation(5, 5);
        reason.setSize(285, 160);
        reason.setFont(reason.getFont().deriveFont(12f));
        // The scroll pane takes the CENTER region and the button SOUTH, so BorderLayout assigns
        // both their bounds within the 300 by 250 window.
        this.add(scroll, BorderLayout.CENTER);
        
        JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok")) {
            public void actionPerformed(ActionEvent e) {
                controller.submitInvoke();
            }
        });
        // Alt+O triggers OK from the keyboard.
        buttonOk.setMnemonic('o');
        buttonOk.setLocation(100, 180);
        buttonOk.setSize(100, 20);        
        this.add(buttonOk, BorderLayout.SOUTH);
    }
    
    private void cancel() {
        controller.cancelInvoke();
    }
     
    /**
     * Only REASON is handled; other ids are ignored here and give null from getField. The value is
     * cast to String, so any other type fails with a ClassCastException.
     */
    public void setField(int fieldId, Object value) {
        switch (fieldId) {
            case REASON:
                reason.setText((String)value);
                break;
        }
    }
    
    public Object getField(int fieldId) {
        switch (fieldId) {
            case REASON:
                return reason.getText();
            default: return null;
        }
    }
    
    public void setFocus(int fieldId) {
        switch (fieldId) {
            case REASON:
                reason.requestFocusInWindow();
                break;
        }
    }
}
