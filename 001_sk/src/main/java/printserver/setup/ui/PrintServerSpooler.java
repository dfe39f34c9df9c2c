/*
 * Shows the spooler contents as a table, one row per printer with its id, name and document count,
 * and lets the user clear the selected printer's documents. The list is pushed in from outside
 * through setSpooler, and the table model reads the current list on every request, so replacing
 * the list and firing a data change is all a refresh needs. The clear button hands the selected
 * row's id to the controller given in the constructor, which performs the deletion.
 */
package printserver.setup.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import org.jdesktop.layout.GroupLayout;

public class PrintServerSpooler extends JDialog {
    
    private SpoolerController controller;
    
    public PrintServerSpooler(SpoolerController controller, Frame parent, boolean modal) {
        super(parent, modal);
        this.controller = controller;
        initComponents();
    }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        tableSpooler = new JTable();
        jButton1 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        tableSpooler.setModel(spoolerModel);
        jScrollPane1.setViewportView(tableSpooler);

        jButton1.setText(Localization.getString("dialog.printserver_setup.action.clear_spooler"));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane starts 530 pixels wide and takes all extra width with the button to its
        // right; vertically it keeps its preferred 141 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 530, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButton1)
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                    .add(jButton1))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        int row = tableSpooler.getSelectedRow();
        // With no selection the row is -1 and nothing happens; the bounds check also skips an
        // index that doesn't fit the current list.
        if ((spooler != null) && row >= 0 && row < spooler.size()) {
            SpoolerPrinterInfo info = spooler.get(row);
            if (info != null) {
                // The table doesn't change here; the removal shows once the next list arrives
                // through setSpooler.
                controller.removeDocsFromSpooler(info.getId());
            }
        }
        
    }
    
    public void setSpooler(List<SpoolerPrinterInfo> spooler) {
        this.spooler = spooler;
        // The selected row is read before firing because a full data change clears the selection;
        // it is restored by index, so the same row number is reselected even if printers changed
        // order.
        int row = tableSpooler.getSelectedRow();
        spoolerModel.fireTableDataChanged();
        try {
            // With no earlier selection (-1) or a row past the end of the new list this throws
            // IllegalArgumentException, which is swallowed so the table just stays unselected.
            tableSpooler.setRowSelectionInterval(row, row);
        } catch (Exception ignore) {
            
        }
    }
    
    private List<SpoolerPrinterInfo> spooler = null;
    
    /**
     * Overrides the storage of DefaultTableModel and reads the spooler field directly, so the
     * table always reflects the last list passed to setSpooler; columns 0, 1 and 2 are id, name
     * and document count.
     */
    private DefaultTableModel spoolerModel = new DefaultTableModel() {
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return Localization.getString("dialog.printserver_setup.column.id");
                    
                case 1:
                    return Localization.getString("dialog.printserver_setup.column.name");
                    
                case 2:
                    return Localization.getString("dialog.printserver_setup.column.document_count");
                    
                default:
                    return "";
            }            
        }
        
        public int getColumnCount() {
            return 3;
        }
        
        public int getRowCount() {
            if (spooler == null) return 0;
            return spooler.size();
        }
        
        public Object getValueAt(int row, int column) {
            if (spooler == null) return "";
            switch (column) {
                case 0:
                    return spooler.get(row).getId();
                    
                case 1:
                    return spooler.get(row).getName();
                    
                case 2:
                    return spooler.get(row).getCount();
                    
                default:
                    return "";
            }
        }
    };
    
    private JButton jButton1;
    private JScrollPane jScrollPane1;
    private JTable tableSpooler;
    
}
