/*
 * Lists the amount discounts of the current POS and drives one shared AmountDiscountDetail for
 * both add and edit. The AmountDiscount bean does its own saving and deleting. After a successful
 * save, the list reads that one row back by POS and discount id into sqlModel and selects it. A
 * cancelled dialog or a database error leaves the table as it was and returns false.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;
import helper.AmountDiscount;

import java.sql.SQLException;

import localization.Localization;

import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the amount discounts of the current POS, edited in an AmountDiscountDetail
 * together with the commodities they apply to.
 */
public class AmountDiscountsList extends DefinedEntityList {

    public AmountDiscountsList(final MainController mainController) {
        super(Localization.getString("dialog.setup.amount_discounts_list.title"), mainController);
        this.setSize(500, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        // These ids must match the keys put into columnDefinition below.
        return new Object[] { "NAME", "DISCOUNT_TYPE", "AMOUNT", "SPECIAL_PRICE", "ACTIVE" };
    }

    @Override
    protected void initColumnsDefinition() {
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.amount_discounts_list.column.name"), "name", String.class));
        columnDefinition.put("DISCOUNT_TYPE", new ColumnDefinition(Localization.getString("dialog.setup.amount_discounts_list.column.discount_type"), "discount_type", Integer.class));
        // Amount and special price are typed as Double and the active flag as Boolean, for the
        // table's display.
        columnDefinition.put("AMOUNT", new ColumnDefinition(Localization.getString("dialog.setup.amount_discounts_list.column.amount"), "amount", Double.class));
        columnDefinition.put("SPECIAL_PRICE", new ColumnDefinition(Localization.getString("dialog.setup.amount_discounts_list.column.special_price"), "special_price", Double.class));
        columnDefinition.put("ACTIVE", new ColumnDefinition(Localization.getString("dialog.setup.amount_discounts_list.column.active"), "active", Boolean.class));
    }

    /**
     * Shows the discount and saves it with its commodities on OK. False when cancelled or not
     * saved.
     */
    private boolean runDetail(AmountDiscount discount) {
        detail.setDiscount(discount);
        showDetail(detail);
        if (!detail.isSubmitted()) {
            return false;
        }
        try {
            // Reached only after OK. An SQLException shows its message and returns false, so the
            // table row is not touched.
            discount.save();
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    @Override
    protected boolean addItem() {
        final AmountDiscount discount = new AmountDiscount();
        // A new discount is tied to the current POS and starts active, so its check box is ticked
        // when the dialog opens.
        discount.setPos(ERPSingleton.getPos());
        discount.setActive(true);
        if (runDetail(discount)) {
            // The id assigned by the save selects the single row to insert. The last index is then
            // selected, where the new row is expected.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.AmountDiscount.getQueryRow(ERPSingleton.getPos().getId(), discount.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        // The confirmation text names the discount by its name column alone.
        final String name = (String) sqlModel.getValueAt(row, "name");
        if (confirmDelete("dialog.setup.amount_discounts_list.really_want_to_delete", name)) {
            final Long id = ((Number) sqlModel.getValueAt(row, "id")).longValue();
            try {
                // Deletion goes through a bean constructed from the row id, not through the row
                // data.
                new AmountDiscount(id).delete();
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
        final AmountDiscount discount = new AmountDiscount(id);
        // Only a bean that is not new after construction from the id is shown. Otherwise the edit
        // returns false without opening the dialog.
        if ((!discount.isNew()) && runDetail(discount)) {
            sqlModel.update(row, sk.tallemex.pos.data.db.controller.AmountDiscount.getQueryRow(ERPSingleton.getPos().getId(), discount.getId()));
            setRowSelected(row);
            return true;
        }
        return false;
    }

    /**
     * One modal dialog is shared by every add and edit in this list.
     */
    private AmountDiscountDetail detail = new AmountDiscountDetail(mainController.getFrame(), true);
}
