package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list whose columns are all described in columnDefinition, edited in a modal detail
 * dialog. Column ids from getTableColumnId must be keys of columnDefinition.
 */
abstract class DefinedEntityList extends EntityList {

    protected DefinedEntityList(String aTitle, MainController controller) {
        super(aTitle, controller);
    }

    @Override
    protected Class<?> getTableColumnClass(final Object columnId) {
        return columnDefinition.get(columnId).getColumnDataType();
    }

    @Override
    protected String getTableColumnTitle(final Object columnId) {
        return columnDefinition.get(columnId).getTitle();
    }

    @Override
    protected String getTableColumnSQLName(final Object columnId) {
        return columnDefinition.get(columnId).getSqlName();
    }

    /**
     * Shows the modal detail with the POS focus keys (Enter, Down, Up) registered, and restores
     * the default keys once it is hidden.
     */
    protected void showDetail(JDialog detail) {
        ERPSingleton.registerFocusKey();
        detail.setVisible(true);
        ERPSingleton.unregisterFocusKey();
    }

    /**
     * Asks the question under key, its %name replaced by name. True when answered yes.
     */
    protected boolean confirmDelete(String key, String name) {
        return MsgUtils.showYesNoDialog(Localization.getString(key, new String[] { "%name" }, new String[] { name }), this) == JOptionPane.YES_OPTION;
    }
}
