package sk.tallemex.pos.setup.view;

import helper.setup.restaurant.TableDefinition;

import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one restaurant table of the setup (number, description, room). The fields are
 * bound to the table given by setTable; the caller reads isSubmitted() after the dialog closes.
 */
public class TableDetail extends DetailDialog {

    public TableDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.table_detail.title");
        bind("${table.tableNumber}", addRow("dialog.setup.tables_list.column_name.number", txtNumber), "text");
        bind("${table.tableDescription}", addRow("dialog.setup.tables_list.column_name.description", new JTextField(20)), "text");
        bind("${table.roomName}", addRow("dialog.setup.tables_list.column_name.room", new JTextField(20)), "text");
        finishForm();
    }

    /**
     * A table must have a number.
     */
    @Override
    protected boolean accept() {
        if (table.getTableNumber() == null || table.getTableNumber().trim().equals("")) {
            MsgUtils.error(Localization.getString("dialog.setup.table_detail.number_required"), this);
            return false;
        }
        return true;
    }

    public void setTable(TableDefinition table) {
        TableDefinition oldValue = this.table;
        this.table = table;
        firePropertyChange("table", oldValue, table);
    }

    public TableDefinition getTable() {
        return table;
    }

    private TableDefinition table;
    private JTextField txtNumber = new JTextField(10);
}
