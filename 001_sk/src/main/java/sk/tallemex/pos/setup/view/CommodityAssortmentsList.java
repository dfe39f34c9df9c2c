/*
 * Lists the menus of the current POS with the code and name of each menu's parent, and edits them
 * through one shared CommodityAssortmentDetail. runDetail wraps the CommodityMenu in a
 * CommodityAssortment, loads all menus of the POS behind a leading null entry as the parent
 * choices, shows the dialog and saves the menu on OK. addItem and editItem then read that one row
 * back with its parent columns and select it. deleteItem confirms first and deletes by the row id.
 * Every path returns false on cancel or on an SQLException.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import localization.Localization;

import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.setup.bean.CommodityAssortment;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the commodity assortments (menus) of the current POS with their parent menu,
 * edited in a CommodityAssortmentDetail. Deleting a menu detaches its child menus and commodities.
 */
public class CommodityAssortmentsList extends DefinedEntityList {

    public CommodityAssortmentsList(final MainController mainController) {
        super(Localization.getString("dialog.setup.commodity_assortments_list.title"), mainController);
        this.setSize(500, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        // The parent columns exist only in rows read by getQueryRowWithParent, which both the
        // insert and the update use.
        return new Object[] { "CODE", "NAME", "PARENT_CODE", "PARENT_NAME" };
    }

    @Override
    protected void initColumnsDefinition() {
        columnDefinition.put("CODE", new ColumnDefinition(Localization.getString("dialog.setup.commodity_assortments_list.column.code"), "code", String.class));
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.commodity_assortments_list.column.name"), "name", String.class));
        columnDefinition.put("PARENT_CODE", new ColumnDefinition(Localization.getString("dialog.setup.commodity_assortments_list.column.parent"), "parent_code", String.class));
        columnDefinition.put("PARENT_NAME", new ColumnDefinition(Localization.getString("dialog.setup.commodity_assortments_list.column.parent_name"), "parent_name", String.class));
    }

    /**
     * Shows the menu with all menus of the POS as parent choices and saves it on OK. False when
     * cancelled or not saved.
     */
    private boolean runDetail(CommodityMenu menu) {
        // The dialog works on this wrapper, while the save below is handed the menu passed in.
        CommodityAssortment assortment = new CommodityAssortment(menu);
        List<CommodityMenu> menus = new ArrayList<CommodityMenu>();
        // The leading null is the "no parent" choice at the top of the combo.
        menus.add(null);
        try {
            // The menus of the POS are appended after the null entry. A failure here stops before
            // the dialog opens.
            sk.tallemex.pos.data.db.controller.CommodityMenu.GetAllMenus(ERPSingleton.getPos().getId(), menus);
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        assortment.setMenus(menus);
        detail.setAssortment(assortment);
        showDetail(detail);
        if (!detail.isSubmitted()) {
            return false;
        }
        try {
            // The save runs only after OK. On an SQLException the message is shown and the table
            // stays as it was.
            sk.tallemex.pos.data.db.controller.CommodityMenu.save(menu);
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    @Override
    protected boolean addItem() {
        final CommodityMenu menu = new CommodityMenu();
        // A new menu belongs to the current POS. Its id, needed for the row query below, exists
        // only after the save.
        menu.setPosId(ERPSingleton.getPos().getId());
        if (runDetail(menu)) {
            // The parent-aware query fills PARENT_CODE and PARENT_NAME for the new row, which is
            // then expected at the last index.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.CommodityMenu.getQueryRowWithParent(ERPSingleton.getPos().getId(), menu.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        // The confirmation names the menu as code and name, for example "M1 - Drinks".
        final String name = sqlModel.getValueAt(row, "code") + " - " + sqlModel.getValueAt(row, "name");
        if (confirmDelete("dialog.setup.commodity_assortments_list.really_want_to_delete", name)) {
            // The id may come back as any Number type, so it is widened to long.
            final Long id = ((Number) sqlModel.getValueAt(row, "id")).longValue();
            try {
                sk.tallemex.pos.data.db.controller.CommodityMenu.delete(id);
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
        final CommodityMenu menu = sk.tallemex.pos.data.db.controller.CommodityMenu.open(id);
        // Only a menu that opens and is not new reaches the dialog. The row is then replaced in
        // place and stays selected.
        if ((menu != null) && (!menu.isNew()) && runDetail(menu)) {
            sqlModel.update(row, sk.tallemex.pos.data.db.controller.CommodityMenu.getQueryRowWithParent(ERPSingleton.getPos().getId(), menu.getId()));
            setRowSelected(row);
            return true;
        }
        return false;
    }

    /**
     * One modal dialog is made per list and reused for every add and edit.
     */
    private CommodityAssortmentDetail detail = new CommodityAssortmentDetail(mainController.getFrame(), true);
}
