/*
 * Lets the user pick a customer from a table whose model comes from the controller, and hands the
 * picked row back to the controller. Clicks are tracked through clickedRow: a single click stores
 * the model row, and a double click on that same row passes the row's array to
 * controller.setCustomerSelected and hides the dialog.
 */
package sk.tallemex.pos.addon.reservation.view;

import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.pos.addon.reservation.controller.Customer;

/**
 * TODO create Escape functionality.
 */
public class CustomerList extends javax.swing.JDialog {

    private JScrollPane jScrollPane1;
    private JXTable tableCustomer;
    private Customer controller;

    /** Creates new form CustomerList
     */
    public CustomerList(java.awt.Frame parent, boolean modal, Customer controller) {
        super(parent, modal);
        // Must be set before initComponents, which reads the table model from the controller; in
        // the other order it throws a NullPointerException.
        this.controller = controller;
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        // The empty data and column names only seed the table; setModel below replaces them with
        // the controller's model.
        tableCustomer = new JXTable(new Object[0][], CustomerModel.customerColumnNames);

        tableCustomer.setModel(controller.getCustomerModel());
        tableCustomer.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tableCustomer.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableCustomerMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tableCustomer);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tableCustomerMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tableCustomerMouseClicked
        // Maps the view row to the model row so a sorted table still picks the right item; -1
        // means no selection and is kept as is.
        int index = tableCustomer.getSelectedRow();
        if (index != -1) {
            index = tableCustomer.convertRowIndexToModel(index);
        }
        if (evt.getClickCount() == 1){
            clickedRow=index;
        } else if (evt.getClickCount() == 2) {
            // A double click off any row resets clickedRow. The first click of a double click
            // arrives with count 1, so clickedRow already holds that row (row 4, then row 4 again)
            // and the match succeeds.
            if (index==-1)
                clickedRow = index;
            else if (clickedRow == index) {
                Object[] x = ((CustomerModel)tableCustomer.getModel()).getItems().get(clickedRow);
                controller.setCustomerSelected(x);
                // Hides rather than disposes, so a modal setVisible(true) in the caller returns
                // and the dialog can be shown again.
                setVisible(false);
            }
        }
    }//GEN-LAST:event_tableCustomerMouseClicked
    /**
     * Model row of the last single click, or -1 when there is none.
     */
    private int clickedRow = -1;
}
