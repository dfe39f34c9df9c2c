/*
 * Read-only dialog that lists the reservations of one commodity in one warehouse. Its table is
 * bound to the model supplied by the Reservation controller, and setData fills the commodity and
 * warehouse captions. Escape and the close button only hide the dialog, while the window's own
 * close button disposes it. The controller must be assigned before initComponents because the
 * table reads its model from it.
 */
package sk.tallemex.pos.addon.reservation.view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.pos.addon.reservation.controller.Reservation;
import sk.tallemex.swing.table.renderer.DateRenderer;

public class ReservationForCommodity extends javax.swing.JDialog {

    /**
     * Supplies the table model; it is used only while the components are built.
     */
    private Reservation controller;

    /** Creates new form ReservationForCommodity
     */
    public ReservationForCommodity(java.awt.Frame parent, boolean modal, Reservation controller) {
        super(parent, modal);
        // Must precede initComponents, which calls controller.getReservationForCommodityModel();
        // in the other order that call throws a NullPointerException.
        this.controller = controller;
        initComponents();
        // Escape closes the dialog
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeForm");
        // The key name closeForm links the root pane's input map to this action, so both maps must
        // use the same string. WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus.
        this.getRootPane().getActionMap().put("closeForm", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Hides the dialog without disposing it, the same as the close button does.
                setVisible(false);
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        // The empty data and names only seed the columns; setModel below swaps in the controller's
        // model.
        tableReservationForReservation = new JXTable(new Object[0][], ReservationForCommodityModel.reservationColumnNames);
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        lblCommodity = new JLabel();
        lblWarehouse = new JLabel();
        btnOk = new JButton();

        // Unlike Escape and the close button, the window's close button disposes the dialog and
        // frees its native resources.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        tableReservationForReservation.setModel(controller.getReservationForCommodityModel());
        // Columns keep their own widths, and the scroll pane scrolls sideways when they do not
        // fit.
        tableReservationForReservation.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Column positions follow ReservationForCommodityModel.reservationColumnNames: 0 is the
        // reservation date and 3 is the reserved-to date. Both must change if that order changes.
        tableReservationForReservation.getColumnModel().getColumn(0).setCellRenderer(new DateRenderer());
        tableReservationForReservation.getColumnModel().getColumn(3).setCellRenderer(new DateRenderer());
        jScrollPane1.setViewportView(tableReservationForReservation);

        jLabel1.setText(Localization.getString("dialog.reservation_for_commodity.commodity"));

        jLabel2.setText(Localization.getString("dialog.reservation_for_commodity.warehouse"));

        btnOk.setText(Localization.getString("general.close"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The two caption labels sit in a non-resizable group, so they share one width and the
        // value labels line up beside them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lblWarehouse, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                            .add(lblCommodity, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)))
                    .add(btnOk))
                .addContainerGap())
        );
        // The value labels are fixed at 14 and 16 pixels high, so their rows keep their height
        // even before setData gives them text.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(lblCommodity, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(lblWarehouse, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(8, 8, 8)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnOk)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // Hides the dialog without disposing it, matching the Escape action.
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnOk;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JLabel lblCommodity;
    private JLabel lblWarehouse;
    private JXTable tableReservationForReservation;
    // End of variables declaration//GEN-END:variables

    public void setData(String commodity,String warehouse){
        // Changes only the two captions; the table rows come from the controller's model and are
        // not filtered here.
        lblCommodity.setText(commodity);
        lblWarehouse.setText(warehouse);
    }
}
