/*
 * Lists the user roles in a one-column table and adds, edits and deletes them through one shared
 * UserRoleDetail. Rows are identified by the hidden id column. After a submitted save, the row is
 * fetched again by POS id and role id so the table shows the stored values. A failed save or
 * delete shows the error and returns false.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;

import localization.Localization;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the user roles of the current POS, edited in a UserRoleDetail.
 */
public class UserRolesList extends DefinedEntityList {

    public UserRolesList(final MainController mainController) {
        super(Localization.getString("dialog.setup.user_roles_list.title"), mainController);
        this.setSize(300, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        return new Object[] { "NAME" };
    }

    @Override
    protected void initColumnsDefinition() {
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.user_roles_list.column.name"), "name", String.class));
    }

    @Override
    protected boolean addItem() {
        final UserRole role = new UserRole();
        // A new role is bound to the POS that is running now.
        role.setPosId(ERPSingleton.getPos().getId());
        detail.setUserRole(role);
        showDetail(detail);
        if (detail.isSubmitted()) {
            try {
                role.save();
            } catch (SQLException e) {
                MsgUtils.error(e.getMessage(), this);
                return false;
            }
            // role.getId() is read only after save, so the row is fetched with the id that was
            // just stored.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.UserRole.getQueryRow(ERPSingleton.getPos().getId(), role.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        final String name = (String) sqlModel.getValueAt(row, "name");
        if (confirmDelete("dialog.setup.user_roles_list.really_want_to_delete", name)) {
            // The id is read only once the delete is confirmed; a cancelled confirmation returns
            // false without touching the database.
            final Long id = (Long) sqlModel.getValueAt(row, "id");
            try {
                sk.tallemex.pos.data.db.controller.UserRole.delete(id);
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
        final Long id = (Long) sqlModel.getValueAt(row, "id");
        // A null or still-new role is not edited, and false is returned.
        final UserRole role = UserRole.open(id);
        if ((role != null) && (!role.isNew())) {
            detail.setUserRole(role);
            showDetail(detail);
            if (detail.isSubmitted()) {
                try {
                    role.save();
                } catch (final SQLException e) {
                    MsgUtils.error(e.getMessage(), this);
                    return false;
                }
                // The row keeps its index and is replaced with the stored values.
                sqlModel.update(row, sk.tallemex.pos.data.db.controller.UserRole.getQueryRow(ERPSingleton.getPos().getId(), role.getId()));
                setRowSelected(row);
                return true;
            }
        }
        return false;
    }

    /**
     * One detail instance is reused for every add and edit.
     */
    private UserRoleDetail detail = new UserRoleDetail(mainController.getFrame(), true);
}
