/*
 * Dialog for entering or changing a text message. A spinner picks the number from the codes not
 * yet in use, and a text field holds the text. Beans Binding ties both fields to the message
 * property in both directions, so edits are written into the TextMessage object itself, and a
 * cancel does not undo them. setMessage refreshes the fields through a property change. A caller
 * passes the used codes, then the message, shows the dialog and reads isSubmitted afterwards. OK
 * and F2 set submitted to true; Cancel and the window close set it to false after a yes/no
 * confirmation.
 */
package sk.tallemex.pos.setup.view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;

import localization.Localization;

import sk.tallemex.pos.data.dao.TextMessage;
import sk.tallemex.utils.MsgUtils;

public class TextMessageDetail extends JDialog {

    /** Creates new form TextMessageDetail */
    public TextMessageDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Collects both bindings so they are activated together at the end of initComponents, once
        // all components exist.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        jLabel1 = new javax.swing.JLabel();
        spinNumber = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        btnOk = new javax.swing.JButton();
        // F2 anywhere in the dialog accepts it without checking focus. The number then reaches the
        // message only through the spinner binding, not through the explicit copy the OK button
        // makes.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "actionF2");
        getRootPane().getActionMap().put("actionF2", new AbstractAction(){

            @Override
            public void actionPerformed(ActionEvent e) {
                submitted=true;
                setVisible(false);
            }
        });

        btnCancel = new javax.swing.JButton();
        txtMessage = new javax.swing.JTextField();

        // The window's close button goes to formWindowClosing instead, which may keep the dialog
        // open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.setup.text_message.title"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText(Localization.getString("dialog.setup.text_message.number"));

        // Binds the spinner value to message.messageNumber both ways. The path starts at this
        // dialog, so the property change fired by setMessage makes the binding reread.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${message.messageNumber}"), spinNumber, org.jdesktop.beansbinding.BeanProperty.create("value"));
        bindingGroup.addBinding(binding);

        jLabel2.setText(Localization.getString("dialog.setup.text_message.message"));

        btnOk.setText(Localization.getString("general.ok"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // Binds the field's text to message.message both ways, so typed text is written into the
        // message as it is entered.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, this, org.jdesktop.beansbinding.ELProperty.create("${message.message}"), txtMessage, org.jdesktop.beansbinding.BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnOk)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancel))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(spinNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(txtMessage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 269, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(spinNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(txtMessage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnOk))
                .addContainerGap())
        );

        // The fields do not follow the message until this point.
        bindingGroup.bind();

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Answering No leaves the dialog open and submitted unchanged. Answering yes hides it as not
     * submitted.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.preset_tender.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    /**
     * Same rule as closing the window.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        if (MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.preset_tender.data_changed_really_can_exit"), this) == JOptionPane.NO_OPTION) {
            return;
        }
        submitted = false;
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Acts only while the OK button itself holds focus; otherwise the press does nothing and
        // the dialog stays open.
        if (getFocusOwner().equals(btnOk)) {
            // Copies the spinner value into the message explicitly before accepting, in addition
            // to the binding.
            message.setMessageNumber((Integer) spinNumber.getValue());
            submitted = true;
            setVisible(false);
        }
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Read after the modal setVisible(true) returns, to learn whether the dialog ended by OK or
     * F2.
     */
    public boolean isSubmitted() {
        return submitted;
    }

    /**
     * Fills in a number for a new message, stores it, then fires the message change so both
     * bindings reread from the new object. Call setUsedCodes first, because until then the spinner
     * holds its default number model rather than the free codes.
     */
    public void setMessage(TextMessage message) {
        TextMessage oldValue = this.message;
        // A new message starts at the first free code the spinner shows; the spinner takes no null.
        if (message.getMessageNumber() == null) {
            message.setMessageNumber((Integer) spinNumber.getValue());
        }
        this.message = message;
        firePropertyChange("message", oldValue, message);
    }

    public TextMessage getMessage() {
        return message;
    }

    /**
     * Offers the codes from 1 to 998 that are not in codes, in ascending order; 999 is never
     * offered. For codes {1, 2, 5} the spinner starts at 3 and steps through 3, 4, 6, 7 and on.
     * SpinnerListModel rejects an empty list, and afterwards the spinner accepts only values from
     * this list.
     */
    public void setUsedCodes(Set<Integer> codes) {
        List<Integer> freeCodes = new ArrayList<>();
        for (int i = 1; i < 999; i++) {
            if (!codes.contains(i)) {
                freeCodes.add(i);
            }
        }
        spinNumber.setModel(new SpinnerListModel(freeCodes));
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private boolean submitted = false;
    /**
     * The edited object and the root of both binding paths; null until setMessage is called.
     */
    private TextMessage message;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * setUsedCodes replaces its model.
     */
    private javax.swing.JSpinner spinNumber;
    private javax.swing.JTextField txtMessage;
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
