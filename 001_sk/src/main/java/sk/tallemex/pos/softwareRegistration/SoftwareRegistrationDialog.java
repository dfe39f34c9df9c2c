/*
 * A modal-capable setup dialog that shows a read-only processor id and four text fields for the
 * activation code. OK and Cancel, as well as Enter, Escape and the window close button, go through
 * two handlers. These handlers either pass the action to the controller or, with no controller,
 * just dispose the dialog. The controller fills the fields through the setters and reads the four
 * code parts through the getters, which trim them.
 */
package sk.tallemex.pos.softwareRegistration;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import localization.Localization;

/**
 * Shows the hardware id of this POS and takes the four parts of the activation code. The
 * controller checks the code on OK; the dialog itself checks nothing.
 */
public class SoftwareRegistrationDialog extends javax.swing.JDialog {

    /** Null when the dialog is shown on its own; OK and Cancel then only close it. */
    private SoftwareRegistrationController controller;

    /**
     * initComponents runs last, so the controller is already set when any button can fire.
     */
    public SoftwareRegistrationDialog(SoftwareRegistrationController controller, JFrame parent, boolean modal) {
        super(parent, modal);
        this.controller = controller;
        initComponents();
    }

    /**
     * Builds a dialog without a controller; OK and Cancel then just dispose it.
     */
    public SoftwareRegistrationDialog(JFrame parent, boolean modal) {
        this(null, parent, modal);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblProcessorId = new JLabel();
        txtProcessorId = new JTextField();
        lblActivationCode = new JLabel();
        txtActivationCode = new JTextField();
        txtActivationCode1 = new JTextField();
        txtActivationCode2 = new JTextField();
        txtActivationCode3 = new JTextField();
        btnOk = new JButton();
        btnCancel = new JButton();

        // Closing through the window frame counts as cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // With setResizable(false), the size fixed by pack() at the end is kept.
        setTitle(Localization.getString("initialization.demo_info.registration"));
        setResizable(false);
        // Sends the close button through the same cancel path. The null event is not used by the
        // handler.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                btnCancelActionPerformed(null);
            }
        });
        // Binds Escape for the whole window, so it cancels from whichever field has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
        getRootPane().getActionMap().put("actionESC", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                btnCancelActionPerformed(null);
            }
        });

        lblProcessorId.setText(Localization.getString("license.processor_id"));

        // The id is sent to the dealer, so it can be selected and copied but not changed.
        txtProcessorId.setEditable(false);

        lblActivationCode.setText(Localization.getString("license.activation_code"));

        // Each button is wired to one handler, and the handler picks between controller and
        // dispose.
        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(btnOk);

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // Builds the layout with the swing-layout GroupLayout (org.jdesktop.layout), not the
        // javax.swing one.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the processor id field prefers a width of 360. The four code fields prefer
        // 84 each, sit in a row with related gaps, and may all grow. The buttons are
        // right-aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblProcessorId)
                    .add(txtProcessorId, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .add(lblActivationCode)
                    .add(layout.createSequentialGroup()
                        .add(txtActivationCode, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtActivationCode1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtActivationCode2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(txtActivationCode3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnOk)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap())
        );
        // Vertically, the labels and fields stack with related gaps, with a larger unrelated gap
        // before the code label and before the buttons. The code fields and the buttons each share
        // a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblProcessorId)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(txtProcessorId, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(lblActivationCode)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(txtActivationCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtActivationCode1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtActivationCode2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(txtActivationCode3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOk))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The controller validates and saves the code and closes the dialog only when it is valid.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Without a controller there is nothing to validate, so OK just closes the dialog.
        if (controller == null) {
            dispose();
        } else {
            // The dialog stays open here; closing it is left to the controller.
            controller.submitInvoke();
        }
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Cancel from the button, Escape or the close button ends up here, since all three use
        // this handler.
        if (controller == null) {
            dispose();
        } else {
            controller.cancelInvoke();
        }
    }//GEN-LAST:event_btnCancelActionPerformed

    public void setProcessorId(String processorId) {
        // The field is read-only, but setText still works, so the id can be set at any time.
        txtProcessorId.setText(processorId);
    }

    public String getActivationCode() {
        // Surrounding spaces are removed, so " AB12 " is returned as "AB12". The other three
        // getters do the same.
        return txtActivationCode.getText().trim();
    }

    public void setActivationCode(String activationCode) {
        // The text is set as given, without trimming; the same holds for the other setters.
        txtActivationCode.setText(activationCode);
    }

    public String getActivationCode1() {
        return txtActivationCode1.getText().trim();
    }

    public void setActivationCode1(String activationCode) {
        txtActivationCode1.setText(activationCode);
    }

    public String getActivationCode2() {
        return txtActivationCode2.getText().trim();
    }

    public void setActivationCode2(String activationCode) {
        txtActivationCode2.setText(activationCode);
    }

    public String getActivationCode3() {
        return txtActivationCode3.getText().trim();
    }

    public void setActivationCode3(String activationCode) {
        txtActivationCode3.setText(activationCode);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    /**
     * These fields are assigned in initComponents, which must run before any getter or setter is
     * used.
     */
    private JButton btnOk;
    private JLabel lblActivationCode;
    private JLabel lblProcessorId;
    private JTextField txtActivationCode;
    private JTextField txtActivationCode1;
    private JTextField txtActivationCode2;
    private JTextField txtActivationCode3;
    private JTextField txtProcessorId;
    // End of variables declaration//GEN-END:variables
}
