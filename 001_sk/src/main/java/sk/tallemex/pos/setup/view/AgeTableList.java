/*
 * Lists the age table rows of the current POS and routes add and edit through one shared
 * AgeTableDetail held in detail. runDetail shows the dialog and saves the row only when it was
 * submitted. addItem and editItem then read just that row back from the database into sqlModel and
 * select it. deleteItem asks first and deletes by the value of the row's id column. Each action
 * returns true only when its database call succeeded.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;

import localization.Localization;

import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the age table of the current POS (age number and minimal age), edited in an
 * AgeTableDetail. Commodities refer to a row by its age number.
 */
public class AgeTableList extends DefinedEntityList {

    public AgeTableList(final MainController mainController) {
        super(Localization.getString("dialog.setup.age_table_list.title"), mainController);
        this.setSize(300, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        // These ids must match the keys put into columnDefinition in initColumnsDefinition.
        return new Object[] { "AGE_ID", "AGE" };
    }

    @Override
    protected void initColumnsDefinition() {
        // Each definition pairs a localized caption with the result column name, age_id or age,
        // and the class used for its values.
        columnDefinition.put("AGE_ID", new ColumnDefinition(Localization.getString("dialog.setup.age_table_list.column.age_id"), "age_id", Integer.class));
        columnDefinition.put("AGE", new ColumnDefinition(Localization.getString("dialog.setup.age_table_list.column.age"), "age", Integer.class));
    }

    /**
     * Shows the row and saves it on OK. False when cancelled or not saved.
     */
    private boolean runDetail(AgeTable ageTable) {
        // The shared dialog is pointed at the row before every showing, so no values linger from
        // the previous row.
        detail.setAgeTable(ageTable);
        showDetail(detail);
        if (!detail.isSubmitted()) {
            return false;
        }
        try {
            // The save runs only after OK. On failure the database message is shown and false is
            // returned, so the caller leaves the table unchanged.
            sk.tallemex.pos.data.db.controller.AgeTable.save(ageTable);
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    @Override
    protected boolean addItem() {
        final AgeTable ageTable = new AgeTable();
        // A new row belongs to the current POS. Its id is known only after the save, and the
        // insert below uses it.
        ageTable.setPosId(ERPSingleton.getPos().getId());
        if (runDetail(ageTable)) {
            // Only this one row is queried by POS and id and inserted into the model. The last
            // index is then selected, where the inserted row is expected.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.AgeTable.getQueryRow(ERPSingleton.getPos().getId(), ageTable.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        // The confirmation names the row by age number and age, for example "3 - 18".
        final String name = sqlModel.getValueAt(row, "age_id") + " - " + sqlModel.getValueAt(row, "age");
        if (confirmDelete("dialog.setup.age_table_list.really_want_to_delete", name)) {
            // The id column may come back as any Number type, so it is widened to long.
            final Long id = ((Number) sqlModel.getValueAt(row, "id")).longValue();
            try {
                sk.tallemex.pos.data.db.controller.AgeTable.delete(id);
            } catch (SQLException e) {
                MsgUtils.error(e.getMessage(), this);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean editItem(final int row) {
        final Long id = ((Number) sqlModel.getValueAt(row, "id")).longValue();
        final AgeTable ageTable = sk.tallemex.pos.data.db.controller.AgeTable.open(id);
        // Only a row that opens and is not new goes to the dialog. A null or new result ends with
        // false.
        if ((ageTable != null) && (!ageTable.isNew()) && runDetail(ageTable)) {
            sqlModel.update(row, sk.tallemex.pos.data.db.controller.AgeTable.getQueryRow(ERPSingleton.getPos().getId(), ageTable.getId()));
            setRowSelected(row);
            return true;
        }
        return false;
    }

    /**
     * One modal dialog is made per list and reused for every add and edit.
     */
    private AgeTableDetail detail = new AgeTableDetail(mainController.getFrame(), true);
}
