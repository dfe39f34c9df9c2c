/*
 * Master-detail dialog. The upper table lists reservations from the controller's reservation
 * model, and the lower table lists items from its item model. Each change in the reservation
 * selection passes the selected row's array, or null, to controller.showItems. The remove,
 * change-date and register buttons send the selected reservation to the matching controller method
 * and do nothing when no row is selected; register also passes the rows in the item model. The
 * only-own checkbox forwards its state to controller.showOnlyOwn.
 */
package sk.tallemex.pos.addon.reservation.view;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.pos.addon.reservation.controller.Reservation;
import sk.tallemex.swing.table.renderer.DateRenderer;

/**
 * TODO create Escape functionality.
 */
public class ReservationList extends javax.swing.JDialog {

    private Reservation controller;

    /** Creates new form ReservationList
     */
    public ReservationList(java.awt.Frame parent, boolean modal, Reservation controller) {
        super(parent, modal);
        // Must precede initComponents, which reads both models and the highlighters from the
        // controller.
        this.controller = controller;
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        chkOnlyOwn = new JCheckBox();
        btnCondition = new JButton();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        tableReservationItem = new JXTable(new Object[0][], ReservationItemModel.reservationItemColumnNames);
        jScrollPane1 = new JScrollPane();
        tableReservation = new JXTable(new Object[0][], ReservationModel.reservationColumnNames);
        btnRemoveReservation = new JButton();
        btnChangeValidDate = new JButton();
        btnRegisterReservation = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        chkOnlyOwn.setText(Localization.getString("dialog.reservation_list.only_own"));
        chkOnlyOwn.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chkOnlyOwnItemStateChanged(evt);
            }
        });

        btnCondition.setText(Localization.getString("dialog.reservation_list.condition"));

        // In a vertical split the left component sits on top and the right one below, so
        // reservations go above and items below, with the divider 100 pixels from the top.
        jSplitPane1.setDividerLocation(100);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        tableReservationItem.setModel(controller.getReservationItemModel());
        tableReservationItem.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPane2.setViewportView(tableReservationItem);

        jSplitPane1.setRightComponent(jScrollPane2);

        // Set before setModel so the table keeps the columns built from
        // ReservationModel.reservationColumnNames. Those columns, with their renderers and
        // highlighters, then survive model structure changes, but their count must match the
        // model.
        tableReservation.setAutoCreateColumnsFromModel(false);
        tableReservation.setModel(controller.getReservationModel());
        tableReservation.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Columns 0 and 4 hold dates, following the order in reservationColumnNames.
        tableReservation.getColumnModel().getColumn(0).setCellRenderer(new DateRenderer());
        tableReservation.getColumnModel().getColumn(4).setCellRenderer(new DateRenderer());
        tableReservation.setHighlighters(controller.getReservationHighlighters());
        tableReservation.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent event) {
                // Runs on every selection event, including those fired while the selection is
                // still being adjusted. A cleared selection, for example after a reload, sends
                // null.
                if (ReservationList.this.tableReservation.getSelectedRow() >=0) {
                    // Maps the view row to the model row so that a sorted table still reaches the
                    // right item in getItems.
                    int rowIndex = ReservationList.this.tableReservation.convertRowIndexToModel(ReservationList.this.tableReservation.getSelectedRow());
                    Object[] x = ((ReservationModel) ReservationList.this.tableReservation.getModel()).getItems().get(rowIndex);
                    ReservationList.this.controller.showItems(x);
                } else {
                    ReservationList.this.controller.showItems(null);
                }
            }
        });
        jScrollPane1.setViewportView(tableReservation);

        jSplitPane1.setLeftComponent(jScrollPane1);

        btnRemoveReservation.setText(Localization.getString("dialog.reservation_list.delete_reservation"));
        btnRemoveReservation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveReservationActionPerformed(evt);
            }
        });

        btnChangeValidDate.setText(Localization.getString("dialog.reservation_list.change_valid_date"));
        btnChangeValidDate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnChangeValidDateActionPerformed(evt);
            }
        });

        btnRegisterReservation.setText(Localization.getString("dialog.reservation_list.register"));
        btnRegisterReservation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRegisterReservationActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(chkOnlyOwn)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 190, Short.MAX_VALUE)
                        .add(btnCondition))
                    .add(layout.createSequentialGroup()
                        .add(btnRegisterReservation)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnChangeValidDate)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnRemoveReservation)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(chkOnlyOwn)
                    .add(btnCondition))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btnRemoveReservation)
                    .add(btnChangeValidDate)
                    .add(btnRegisterReservation))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void chkOnlyOwnItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chkOnlyOwnItemStateChanged
        // Both selecting and clearing the box fire an item event, so the controller receives each
        // change.
        controller.showOnlyOwn(chkOnlyOwn.isSelected());
    }//GEN-LAST:event_chkOnlyOwnItemStateChanged

    private void btnRemoveReservationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveReservationActionPerformed
        // Does nothing when no row is selected; otherwise the view row is mapped to the model row
        // before the lookup.
        if (tableReservation.getSelectedRow() >= 0) {
            int rowIndex = tableReservation.convertRowIndexToModel(tableReservation.getSelectedRow());
            Object[] x = ((ReservationModel) tableReservation.getModel()).getItems().get(rowIndex);
            controller.removeReservation(x);
        }
    }//GEN-LAST:event_btnRemoveReservationActionPerformed

    private void btnChangeValidDateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnChangeValidDateActionPerformed
        // Guarded and mapped the same way as remove; the date change itself is left to the
        // controller.
        if (tableReservation.getSelectedRow() >= 0) {
            int rowIndex = tableReservation.convertRowIndexToModel(tableReservation.getSelectedRow());
            Object[] x = ((ReservationModel) tableReservation.getModel()).getItems().get(rowIndex);
            controller.changeReservationValidDate(x);
        }
    }//GEN-LAST:event_btnChangeValidDateActionPerformed

    private void btnRegisterReservationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRegisterReservationActionPerformed
        if (tableReservation.getSelectedRow() >= 0) {
            int rowIndex = tableReservation.convertRowIndexToModel(tableReservation.getSelectedRow());
            Object[] x = ((ReservationModel) tableReservation.getModel()).getItems().get(rowIndex);
            // Passes the rows currently held by the item model, which the selection listener asked
            // the controller to load for this reservation.
            controller.registerReservation(x,
                    ((ReservationItemModel) tableReservationItem.getModel()).getItems());
        }
    }//GEN-LAST:event_btnRegisterReservationActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnChangeValidDate;
    private JButton btnCondition;
    private JButton btnRegisterReservation;
    private JButton btnRemoveReservation;
    private JCheckBox chkOnlyOwn;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JXTable tableReservation;
    private JXTable tableReservationItem;
    // End of variables declaration//GEN-END:variables

    public void setOnlyOwn(boolean onlyOwn) {
        // setSelected fires the item listener only when the state actually changes, so passing the
        // current value does not call controller.showOnlyOwn.
        chkOnlyOwn.setSelected(onlyOwn);
    }
}
