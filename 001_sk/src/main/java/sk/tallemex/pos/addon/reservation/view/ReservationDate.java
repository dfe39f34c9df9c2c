/*
 * Asks for a reserved-to date through a date picker and one confirm button. The caller sets the
 * starting date with setDate, shows the dialog, and after it hides reads isSubmitted and then
 * getDate. The confirm button clears the canceled flag; closing the window sets it. Both paths
 * only hide the dialog, so the instance keeps its state and can be shown again.
 */
package sk.tallemex.pos.addon.reservation.view;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;

import localization.Localization;

import org.jdesktop.swingx.JXDatePicker;

public class ReservationDate extends javax.swing.JDialog {

    /** Creates new form ReservationDate
     */
    public ReservationDate(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        dateReservedTo = new JXDatePicker();
        btnChange = new JButton();

        // Closing the window is left to formWindowClosing, so that the close button records a
        // cancel before the dialog hides.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jLabel1.setText(Localization.getString("dialog.reservation_date.reserved_to"));

        // Dates are shown and typed as two-digit day and month and four-digit year, separated by
        // dots.
        dateReservedTo.setFormats(new String[] {"dd.MM.yyyy"});

        btnChange.setText(Localization.getString("dialog.reservation_date.change"));
        btnChange.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnChangeActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(dateReservedTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnChange)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(btnChange)
                        .add(dateReservedTo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // The flag is set before hiding, so a caller blocked in a modal setVisible(true) already
        // sees the result when that call returns.
        canceled = true;
        setVisible(false);
    }//GEN-LAST:event_formWindowClosing

    private void btnChangeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnChangeActionPerformed

        // Reset explicitly so a dialog reused after an earlier cancel reports a submit.
        canceled = false;
        setVisible(false);
    }//GEN-LAST:event_btnChangeActionPerformed

    public void setDate(Date date){
        dateReservedTo.setDate(date);
    }
    
    public Date getDate(){
        // Returns whatever the picker holds, however the dialog was closed, so check isSubmitted
        // first.
        return dateReservedTo.getDate();
    }
    
    public boolean isSubmitted() {
        // True only after the confirm button; a dialog never shown, or closed through the window,
        // gives false.
        return !canceled;
    }

    /**
     * Starts true so any close other than the button counts as a cancel.
     */
    private boolean canceled = true;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnChange;
    private JXDatePicker dateReservedTo;
    private JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
