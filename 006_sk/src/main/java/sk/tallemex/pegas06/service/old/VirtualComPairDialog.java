/*
 * Shows the virtual COM port pairs that VirtualPairApi reports and lets the user add or delete
 * pairs. Every action calls the API and then reloads the whole list through setPairs, which swaps
 * the shared pairs list and tells the table to redraw. The inner table model holds no data of its
 * own; it reads that list by row index. Adding or deleting sets a needRestart flag that the caller
 * can read after the dialog closes. The list starts empty and is filled only by setPairs or the
 * refresh button.
 */
package sk.tallemex.pegas06.service.old;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import sk.tallemex.api.virtualport.ComPair;
import sk.tallemex.api.virtualport.VirtualPairApi;
import sk.tallemex.utils.MsgUtils;

public class VirtualComPairDialog extends javax.swing.JDialog {

    /**
     * Both constructors only build the widgets; no pairs are loaded until a caller calls setPairs
     * or the user presses refresh.
     */
    public VirtualComPairDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public VirtualComPairDialog(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        tableComPair = new javax.swing.JTable();
        btnRefresh = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        btnAdd = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel1 = new javax.swing.JLabel();
        spinComA = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        spinComB = new javax.swing.JSpinner();

        // Disposing releases the window but not this object, so isNeedRestart can still be read
        // after the dialog closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Virtuálny COM pár");

        // The model reads the outer pairs field on each call, so whatever list setPairs installs
        // is what the table shows.
        tableComPair.setModel(new ComPairModel());
        jScrollPane1.setViewportView(tableComPair);

        btnRefresh.setText("Refreš");
        btnRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRefreshActionPerformed(evt);
            }
        });

        btnRemove.setText("Vymaž");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });

        btnAdd.setText("Pridaj");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        jLabel1.setText("COMa");

        spinComA.setFont(new java.awt.Font("Courier", 0, 10));
        // Start value 1, minimum 1, no maximum, step 1, so each spinner holds a positive Integer
        // that the add handler turns into a port name.
        spinComA.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));

        jLabel2.setText("COMb");

        spinComB.setFont(new java.awt.Font("Courier", 0, 10));
        spinComB.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));

        // Lays out the table beside the delete and refresh buttons, then a separator, then one row
        // with both labels, both spinners and the add button.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jSeparator1)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 165, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(btnRemove, 0, 0, Short.MAX_VALUE)
                            .add(btnRefresh)))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spinComA, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spinComB, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnAdd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 206, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .add(btnRemove)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(btnRefresh)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(spinComA, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(spinComB, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btnAdd))
                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes, including the fixed 165 by 206 table
        // area.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        // Spinner values 3 and 4 give "COM3" and "COM4". The two numbers are not compared, so
        // equal values are passed to the API as they are.
        VirtualPairApi.installPair("COM" + spinComA.getValue(), "COM" + spinComB.getValue());
        // The list is reloaded from the API rather than changed locally, so the table shows what
        // the API reports after the install.
        setPairs(VirtualPairApi.getPairs());
        // Never set back to false in this class, so one add or delete is enough for isNeedRestart
        // to return true.
        needRestart = true;
    }//GEN-LAST:event_btnAddActionPerformed

    private void btnRemoveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnRemoveActionPerformed
        // With no row selected nothing happens: no prompt, no reload and no change to needRestart.
        if(tableComPair.getSelectedRows().length > 0) {
            if(MsgUtils.showYesNoDialog("Chcete vymazať označené virtuálne páry?") == JOptionPane.YES_OPTION) {
                // A selected row index is also an index into pairs, because the model has no
                // sorting or filtering and row i reads pairs.get(i). The selection is read again
                // on each pass, but the table only changes when setPairs runs after the loop.
                for(int i = 0; i < tableComPair.getSelectedRows().length; i++) {
                    ComPair pair = pairs.get(tableComPair.getSelectedRows()[i]);
                    VirtualPairApi.removePair(pair.getId());
                }
            }
            // The reload and the flag run after either answer, because they sit outside the
            // confirmation check.
            setPairs(VirtualPairApi.getPairs());
            needRestart = true;
        }
    }//GEN-LAST:event_btnRemoveActionPerformed

    private void btnRefreshActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnRefreshActionPerformed
        setPairs(VirtualPairApi.getPairs());
    }//GEN-LAST:event_btnRefreshActionPerformed

    /**
     * Keeps the given list itself, without copying it. The cast holds because initComponents
     * installs a ComPairModel, and the fired event makes the table ask again for the row count and
     * every cell.
     */
    public void setPairs(List<ComPair> pairs) {
        this.pairs = pairs;
        ((AbstractTableModel)tableComPair.getModel()).fireTableDataChanged();
    }

    /**
     * Shared by setPairs, the delete handler and the table model; starts as an empty list, so the
     * table starts with zero rows.
     */
    private List<ComPair> pairs = new ArrayList<ComPair>();

    /**
     * Launches the dialog alone on the event thread with a throwaway frame as parent; closing the
     * window ends the JVM.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                VirtualComPairDialog dialog = new VirtualComPairDialog(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    
    /**
     * A read-only view of the outer pairs list with three columns: ID, Port1 and Port2.
     */
    private class ComPairModel extends AbstractTableModel {

        public int getRowCount() {
            return pairs.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch(columnIndex) {
                case 0:
                    return "ID";
                case 1:
                    return "Port1";
                case 2:
                    return "Port2";
            }
            // A column index outside 0 to 2 gets an empty header.
            return "";
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Because no cell can be edited, the table never starts an edit, and the empty
            // setValueAt body below would drop any value anyway.
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The table only passes row indices below getRowCount, which is pairs.size().
            ComPair pair = pairs.get(rowIndex);
            switch(columnIndex) {
                case 0:
                    return pair.getId();
                case 1:
                    return pair.getPort1();
                case 2:
                    return pair.getPort2();
            }
            return "";
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            
        }
        
    }
    
    /**
     * True once the add or delete handler has run during this dialog's life.
     */
    public boolean isNeedRestart() {
        return needRestart;
    }
    private boolean needRestart = false;
    // <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnRefresh;
    private javax.swing.JButton btnRemove;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSpinner spinComA;
    private javax.swing.JSpinner spinComB;
    private javax.swing.JTable tableComPair;
    // End of variables declaration//GEN-END:variables
}
