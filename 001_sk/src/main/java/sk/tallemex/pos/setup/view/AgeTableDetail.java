/*
 * Edits one age table row through two integer fields bound to the ageTable property. setAgeTable
 * swaps the bean and fires its change, and accept refuses OK until both numbers hold a value.
 */
package sk.tallemex.pos.setup.view;

import javax.swing.JTextField;

import localization.Localization;

import sk.tallemex.binding.IntegerBindingConverter;
import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.utils.MsgUtils;

/**
 * Modal dialog for one row of the age table: its number and the minimal age of the buyer.
 */
public class AgeTableDetail extends DetailDialog {

    public AgeTableDetail(java.awt.Frame parent, boolean modal) {
        super(parent, modal, "dialog.setup.age_table_list.title");
        // The converter sits between the field text and the Integer ageId property; the age field
        // below works the same way.
        bind("${ageTable.ageId}", addRow("dialog.setup.age_table_list.column.age_id", new JTextField(5)), "text", new IntegerBindingConverter());
        bind("${ageTable.age}", addRow("dialog.setup.age_table_list.column.age", new JTextField(5)), "text", new IntegerBindingConverter());
        finishForm();
    }

    @Override
    protected boolean accept() {
        // A missing number shows the localized error and returns false, so OK is rejected.
        if (ageTable.getAgeId() == null || ageTable.getAge() == null) {
            MsgUtils.error(Localization.getString("dialog.setup.age_table_list.values_required"), this);
            return false;
        }
        return true;
    }

    public void setAgeTable(AgeTable ageTable) {
        AgeTable oldValue = this.ageTable;
        this.ageTable = ageTable;
        // The event name matches the root of the bound expressions, ${ageTable...}, so the bound
        // fields can follow the newly set row.
        firePropertyChange("ageTable", oldValue, ageTable);
    }

    public AgeTable getAgeTable() {
        return ageTable;
    }

    private AgeTable ageTable;
}
