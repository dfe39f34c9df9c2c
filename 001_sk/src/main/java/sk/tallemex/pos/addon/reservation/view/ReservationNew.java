/*
 * Dialog that edits one reservation bean handed in through setBean. Every button handler keeps the
 * same order: updateBean copies the fields into the bean, a controller method acts on that bean,
 * and updateForm copies the bean back, including which fields may be edited and whether unlocking
 * is offered. The dialog keeps no reservation state apart from the bean reference, so setBean must
 * come before the dialog is shown; only the focus handler checks for a missing bean. Cancel and
 * the window close both call cancelNewReservation, and the dialog never hides itself.
 */
package sk.tallemex.pos.addon.reservation.view;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

import sk.tallemex.pos.addon.reservation.controller.Reservation;

/**
 * Form of a new reservation: the reserved-to date and the customer. The fields are copied into
 * the bean before each controller call and read back after it, because the controller checks and
 * changes the bean.
 */
public class ReservationNew extends javax.swing.JDialog {

    /**
     * Receives every user action. The dialog only moves data between the fields and the bean
     * around these calls.
     */
    private Reservation controller;
    /**
     * Reservation being edited; it is null until setBean. The same object is read and changed by
     * the controller calls.
     */
    private sk.tallemex.pos.addon.reservation.bean.Reservation bean;

    /** Creates new form ReservationNew
     */
    public ReservationNew(java.awt.Frame parent, boolean modal, Reservation controller) {
        super(parent, modal);
        this.controller = controller;
        // Creates the fields before any bean exists; they stay empty until setBean calls
        // updateForm.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any listener or the layout refers to it.
        lblReservationDate = new JLabel();
        dateReservation = new JXDatePicker();
        lblReservedTo = new JLabel();
        dateReservedTo = new JXDatePicker();
        lblRegNumber = new JLabel();
        txtRegNumber = new JTextField();
        btnSelectCustomer = new JButton();
        btnNewCustomerNumber = new JButton();
        btnUnlockCustomer = new JButton();
        lblName1 = new JLabel();
        txtName1 = new JTextField();
        lblName2 = new JLabel();
        txtName2 = new JTextField();
        lblAddress = new JLabel();
        txtAddress = new JTextField();
        lblCity = new JLabel();
        txtCity = new JTextField();
        lblPostalCode = new JLabel();
        txtPostalCode = new JTextField();
        lblCountry = new JLabel();
        txtCountry = new JTextField();
        lblTelephone = new JLabel();
        txtTelephone = new JTextField();
        lblEmail = new JLabel();
        txtEmail = new JTextField();
        btnReserve = new JButton();
        btnCancel = new JButton();

        // Closing through the window frame cancels the reservation through the controller, which
        // also releases the customer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Localization.getString("dialog.reservation_new.title"));
        // Given DO_NOTHING_ON_CLOSE, this listener is the only thing that reacts when the window
        // is closed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblReservationDate.setText(Localization.getString("dialog.reservation_new.reservation_date"));

        // The reservation date is the time the form was opened and is not edited.
        dateReservation.setFormats(new String[] {"dd.MM.yyyy"});
        dateReservation.setEnabled(false);

        lblReservedTo.setText(Localization.getString("dialog.reservation_date.reserved_to"));

        // Same day.month.year format as the reservation date. This is the only picker the user
        // edits.
        dateReservedTo.setFormats(new String[] {"dd.MM.yyyy"});

        lblRegNumber.setText(Localization.getString("dialog.reservation_new.customer_reg_number"));

        // A typed number takes the customer lock from the previous number.
        txtRegNumber.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                txtRegNumberFocusLost(evt);
            }
        });

        // Opens the controller's customer choice; the form is reloaded afterwards.
        btnSelectCustomer.setText(Localization.getString("dialog.reservation_new.select_customer"));
        btnSelectCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSelectCustomerActionPerformed(evt);
            }
        });

        // Asks the controller for a fresh customer number, then reloads the form.
        btnNewCustomerNumber.setText(Localization.getString("dialog.reservation_new.new_customer_number"));
        btnNewCustomerNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewCustomerNumberActionPerformed(evt);
            }
        });

        // updateForm enables this only while the bean's customer is locked.
        btnUnlockCustomer.setText(Localization.getString("dialog.reservation_new.unlock_customer"));
        btnUnlockCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnUnlockCustomerActionPerformed(evt);
            }
        });

        lblName1.setText(Localization.getString("dialog.reservation_new.customer_name1"));
        lblName2.setText(Localization.getString("dialog.reservation_new.customer_name2"));
        // The address and contact labels reuse the customer list's column texts, so both places
        // show the same wording.
        lblAddress.setText(Localization.getString("dialog.customer_list.column.customer.address1"));
        lblCity.setText(Localization.getString("dialog.customer_list.column.customer.city"));
        lblPostalCode.setText(Localization.getString("dialog.customer_list.column.customer.postal_code"));
        lblCountry.setText(Localization.getString("dialog.customer_list.column.customer.country"));
        lblTelephone.setText(Localization.getString("dialog.customer_list.column.customer.telephone"));
        lblEmail.setText(Localization.getString("dialog.customer_list.column.customer.email"));

        btnReserve.setText(Localization.getString("command.reservation_create"));
        btnReserve.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnReserveActionPerformed(evt);
            }
        });

        btnCancel.setText(Localization.getString("general.cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        // A column of labels beside a column of fields, with Reserve and Cancel right-aligned in a
        // row below.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The number and postal code fields keep a fixed width of 120 pixels; the other text
        // fields start at 300 and stretch with the dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lblReservationDate)
                            .add(lblReservedTo)
                            .add(lblRegNumber)
                            .add(lblName1)
                            .add(lblName2)
                            .add(lblAddress)
                            .add(lblCity)
                            .add(lblPostalCode)
                            .add(lblCountry)
                            .add(lblTelephone)
                            .add(lblEmail))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(dateReservation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(dateReservedTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(layout.createSequentialGroup()
                                .add(txtRegNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnSelectCustomer)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnNewCustomerNumber)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(btnUnlockCustomer))
                            .add(txtName1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtName2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtAddress, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtCity, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtPostalCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(txtCountry, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtTelephone, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(txtEmail, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnReserve)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnCancel)))
                .addContainerGap())
        );
        // Rows align on the text baseline. Wider gaps set apart the dates, the customer block and
        // the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblReservationDate)
                    .add(dateReservation, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblReservedTo)
                    .add(dateReservedTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblRegNumber)
                    .add(txtRegNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnSelectCustomer)
                    .add(btnNewCustomerNumber)
                    .add(btnUnlockCustomer))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblName1)
                    .add(txtName1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblName2)
                    .add(txtName2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblAddress)
                    .add(txtAddress, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblCity)
                    .add(txtCity, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblPostalCode)
                    .add(txtPostalCode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblCountry)
                    .add(txtCountry, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblTelephone)
                    .add(txtTelephone, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblEmail)
                    .add(txtEmail, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnCancel)
                    .add(btnReserve))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred size before it is first shown.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // The form is not copied to the bean first, because cancelling discards what was typed.
        controller.cancelNewReservation();
    }//GEN-LAST:event_formWindowClosing

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Same path as closing the window, so both ways of leaving behave alike.
        controller.cancelNewReservation();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * The controller checks the form, saves and prints the reservation and hides the dialog on
     * success.
     */
    private void btnReserveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnReserveActionPerformed
        // Copies the form in first, so the controller checks the values as they were typed.
        updateBean();
        controller.reservation();
    }//GEN-LAST:event_btnReserveActionPerformed

    private void btnSelectCustomerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSelectCustomerActionPerformed
        // Copying first keeps anything typed if the controller leaves the customer unchanged,
        // because updateForm then shows the same values again.
        updateBean();
        // On success the controller replaces the bean's customer.
        controller.selectCustomer();
        updateForm();
    }//GEN-LAST:event_btnSelectCustomerActionPerformed

    private void btnNewCustomerNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewCustomerNumberActionPerformed
        // Typed data reaches the bean before the controller sets the new number, so it is not lost
        // on reload.
        updateBean();
        controller.newCustomerNumber();
        // Shows the number the controller set, along with the resulting editable state.
        updateForm();
    }//GEN-LAST:event_btnNewCustomerNumberActionPerformed

    private void btnUnlockCustomerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnUnlockCustomerActionPerformed
        // The controller acts on the current field values, not on stale ones.
        updateBean();
        controller.unlockCustomer();
        // Unlocking may make the customer fields editable again, and updateForm applies that.
        updateForm();
    }//GEN-LAST:event_btnUnlockCustomerActionPerformed

    private void txtRegNumberFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtRegNumberFocusLost
        // Skipped while the form is hidden, as the focus is lost when a cancel hides it, or the
        // number is not editable.
        if (bean == null || !isVisible() || !txtRegNumber.isEditable()) {
            return;
        }
        // The typed number must be in the bean before the controller acts on it.
        updateBean();
        // The controller may put the old number back.
        controller.customerNumberAction();
        // Shows whatever the controller left in the bean, such as a restored number, and its lock
        // state.
        updateForm();
    }//GEN-LAST:event_txtRegNumberFocusLost

    /**
     * Shows the given reservation. The bean is written by the form until the next setBean.
     */
    public void setBean(sk.tallemex.pos.addon.reservation.bean.Reservation bean) {
        // Kept by reference: the form writes straight into this object, and the dialog makes no
        // copy.
        this.bean = bean;
        updateForm();
    }

    /**
     * Moves the focus to a part of the form: 1 the reserved-to date, 2 the customer number, 3 the
     * telephone.
     */
    public void setFocus(int field) {
        // Numbers other than 1 to 3 leave the focus where it is.
        switch (field) {
            case 1:
                dateReservedTo.requestFocusInWindow();
                break;
            case 2:
                txtRegNumber.requestFocusInWindow();
                break;
            case 3:
                txtTelephone.requestFocusInWindow();
                break;
        }
    }

    /**
     * Bean to form. The customer fields can be edited only while the customer is not locked.
     */
    private void updateForm() {
        // The reservation date is only shown; updateBean never writes it back.
        dateReservation.setDate(bean.getReservationDate());
        dateReservedTo.setDate(bean.getReservedTo());
        txtRegNumber.setText(bean.getCustomerRegNumber());
        txtName1.setText(bean.getCustomerName1());
        txtName2.setText(bean.getCustomerName2());
        txtAddress.setText(bean.getCustomerAddress());
        txtCity.setText(bean.getCustomerCity());
        txtPostalCode.setText(bean.getCustomerPostalCode());
        txtCountry.setText(bean.getCustomerCountry());
        txtTelephone.setText(bean.getCustomerTelephone());
        txtEmail.setText(bean.getCustomerEmail());

        // A single flag governs all nine customer fields, the number included, so they lock and
        // unlock together.
        boolean editable = bean.isCustomerEditable();
        txtRegNumber.setEditable(editable);
        txtName1.setEditable(editable);
        txtName2.setEditable(editable);
        txtAddress.setEditable(editable);
        txtCity.setEditable(editable);
        txtPostalCode.setEditable(editable);
        txtCountry.setEditable(editable);
        txtTelephone.setEditable(editable);
        txtEmail.setEditable(editable);
        // Taken from a separate bean method, so unlocking is offered by the lock itself and not
        // inferred from the fields being read-only.
        btnUnlockCustomer.setEnabled(bean.isCustomerLocked());
    }

    /**
     * Form to bean. The text fields give empty strings, never null.
     */
    private void updateBean() {
        // A cleared picker keeps the bean's date.
        if (dateReservedTo.getDate() != null) {
            bean.setReservedTo(dateReservedTo.getDate());
        }
        // Written even when the fields are read-only, in which case they carry the values
        // updateForm last showed.
        bean.setCustomerRegNumber(txtRegNumber.getText());
        bean.setCustomerName1(txtName1.getText());
        bean.setCustomerName2(txtName2.getText());
        bean.setCustomerAddress(txtAddress.getText());
        bean.setCustomerCity(txtCity.getText());
        bean.setCustomerPostalCode(txtPostalCode.getText());
        bean.setCustomerCountry(txtCountry.getText());
        bean.setCustomerTelephone(txtTelephone.getText());
        bean.setCustomerEmail(txtEmail.getText());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnNewCustomerNumber;
    private JButton btnReserve;
    private JButton btnSelectCustomer;
    private JButton btnUnlockCustomer;
    /**
     * Disabled picker showing the bean's reservation date.
     */
    private JXDatePicker dateReservation;
    private JXDatePicker dateReservedTo;
    private JLabel lblAddress;
    private JLabel lblCity;
    private JLabel lblCountry;
    private JLabel lblEmail;
    private JLabel lblName1;
    private JLabel lblName2;
    private JLabel lblPostalCode;
    private JLabel lblRegNumber;
    private JLabel lblReservationDate;
    private JLabel lblReservedTo;
    private JLabel lblTelephone;
    private JTextField txtAddress;
    private JTextField txtCity;
    private JTextField txtCountry;
    private JTextField txtEmail;
    private JTextField txtName1;
    private JTextField txtName2;
    private JTextField txtPostalCode;
    /**
     * Customer number; leaving this field runs the controller's number check.
     */
    private JTextField txtRegNumber;
    private JTextField txtTelephone;
    // End of variables declaration//GEN-END:variables
}
