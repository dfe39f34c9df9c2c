/*
 * Lists the users in a one-column table and handles add and edit through runDetail, which loads
 * the POS's roles and the user's own roles, shows POSUserDetailController, and on OK saves the
 * user and then its roles. Add and edit differ only in the user passed in and in how the table row
 * is placed afterwards. Delete removes the user by the hidden id column after a confirmation. Any
 * SQL error is shown and makes the action return false.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import localization.Localization;

import sk.tallemex.pos.data.dao.UserRole;
import sk.tallemex.pos.data.dao.Users;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

import ui.controller.POSUserDetailController;

/**
 * Setup list of the users of the current POS. A user and the roles given to it are edited in the
 * POS's user detail; the roles are stored with the user.
 */
public class UsersList extends DefinedEntityList {

    public UsersList(final MainController mainController) {
        super(Localization.getString("dialog.setup.users_list.title"), mainController);
        this.setSize(300, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        return new Object[] { "NAME" };
    }

    @Override
    protected void initColumnsDefinition() {
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.users_list.column.name"), "name", String.class));
    }

    /**
     * Shows the user with its roles; on OK both are saved. False when cancelled or not saved.
     */
    private boolean runDetail(Users user) {
        List<UserRole> roles;
        List<UserRole> userRoles;
        try {
            // All roles of the current POS are the choices offered in the detail.
            roles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRoles(ERPSingleton.getPos().getId());
            // A user without an id has no stored roles yet, so it starts with an empty list.
            if (user.getId() != null)
                userRoles = sk.tallemex.pos.data.db.controller.UserRole.GetAllUserRolesForUser(user.getId());
            else
                userRoles = new ArrayList<UserRole>();
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        // The same userRoles list is passed on to setRoles below, so the roles stored are whatever
        // that list holds when the dialog returns.
        boolean submitted = detail.runDialog(user, userRoles, roles);
        if (!submitted) {
            return false;
        }
        try {
            // The user is saved before its roles are written. If setRoles fails, the user stays
            // saved and false is still returned.
            user.save();
            sk.tallemex.pos.data.db.controller.Users.setRoles(user, userRoles);
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    @Override
    protected boolean addItem() {
        final Users user = new Users();
        user.setPosId(ERPSingleton.getPos().getId());
        if (runDetail(user)) {
            // runDetail has saved the user by now, so getId() gives the stored id for fetching the
            // new row.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.Users.getQueryRow(ERPSingleton.getPos().getId(), user.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        final String name = (String) sqlModel.getValueAt(row, "name");
        if (confirmDelete("dialog.setup.users_list.really_want_to_delete", name)) {
            final Long id = (Long) sqlModel.getValueAt(row, "id");
            try {
                sk.tallemex.pos.data.db.controller.Users.delete(id);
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
        final Users user = Users.open(id);
        // Because of short-circuit evaluation, runDetail only runs for a user that opened and is
        // not new.
        if ((user != null) && (!user.isNew()) && runDetail(user)) {
            sqlModel.update(row, sk.tallemex.pos.data.db.controller.Users.getQueryRow(ERPSingleton.getPos().getId(), user.getId()));
            setRowSelected(row);
            return true;
        }
        return false;
    }

    private POSUserDetailController detail = new POSUserDetailController(mainController.getFrame());
}
