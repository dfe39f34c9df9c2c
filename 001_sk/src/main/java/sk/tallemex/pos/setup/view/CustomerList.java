/*
 * Lists the business partners of the current POS in the columns described by columnDefinition and
 * edits them in one shared modal CustomerDetail. addItem and editItem both go through runDetail,
 * which shows the detail and saves only when it was submitted. On success they insert or refresh
 * the table row from a query row built from the POS id and partner id. deleteItem asks first and
 * deletes by id, and the context menu item opens the turnover calculation and then reloads the
 * list.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import localization.Localization;

import sk.tallemex.pos.data.dao.BussinessPartner;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Setup list of the customers (business partners) of the current POS, edited in a CustomerDetail.
 * Its context menu also opens the turnover calculation of all customers.
 */
public class CustomerList extends DefinedEntityList {

    public CustomerList(final MainController mainController) {
        super(Localization.getString("dialog.setup.customer_list.title"), mainController);
        this.setSize(600, 400);
    }

    @Override
    protected Object[] getTableColumnId() {
        // Every id returned here must be a key put by initColumnsDefinition.
        return new Object[] { "CODE", "NAME", "ICO", "CITY", "TELEPHONE", "TURNOVER" };
    }

    @Override
    protected void initColumnsDefinition() {
        // The second argument is the SQL column name read through getTableColumnSQLName; only
        // TURNOVER is typed as Double.
        columnDefinition.put("CODE", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.code"), "code", String.class));
        columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.name"), "name", String.class));
        columnDefinition.put("ICO", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.icoPartner"), "ico_partner", String.class));
        columnDefinition.put("CITY", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.city"), "city", String.class));
        columnDefinition.put("TELEPHONE", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.telephone"), "telephone", String.class));
        columnDefinition.put("TURNOVER", new ColumnDefinition(Localization.getString("dialog.setup.customer_list.column.turnover"), "turnover", Double.class));
    }

    @Override
    protected JMenuItem[] createUserDefinedMenuItem() {
        JMenuItem item = new JMenuItem(new AbstractAction(Localization.getString("dialog.setup.customer_calculate_turnover.title")) {
            public void actionPerformed(ActionEvent e) {
                new CustomerCalculateTurnover(mainController.getFrame()).setVisible(true);
                // The list is reloaded for the current POS once setVisible returns, so the table
                // shows the turnovers as stored then.
                reload(sk.tallemex.pos.data.db.controller.BussinessPartner.QueryByCode(ERPSingleton.getPos().getId()));
            }
        });
        return new JMenuItem[] { item };
    }

    /**
     * Shows the customer and saves it on OK. False when cancelled or not saved.
     */
    private boolean runDetail(BussinessPartner customer) {
        // The detail dialog is shared, so each call replaces the partner it shows.
        detail.setCustomer(customer);
        showDetail(detail);
        if (!detail.isSubmitted()) {
            return false;
        }
        try {
            // Saving happens only after OK; an SQLException is shown and returns false, so the
            // caller leaves the table unchanged.
            customer.save();
        } catch (SQLException e) {
            MsgUtils.error(e.getMessage(), this);
            return false;
        }
        return true;
    }

    @Override
    protected boolean addItem() {
        // The new partner is attached to the current POS and flagged as a customer before the form
        // opens.
        final BussinessPartner customer = BussinessPartner.create();
        customer.setPosId(ERPSingleton.getPos().getId());
        customer.setCustomer(true);
        if (runDetail(customer)) {
            // The new row is appended at the end, so the last row is selected.
            sqlModel.insert(sk.tallemex.pos.data.db.controller.BussinessPartner.getQueryRow(ERPSingleton.getPos().getId(), customer.getId()));
            setRowSelected(sqlModel.getRowCount() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean deleteItem(final int row) {
        // The confirmation names the partner as "code - name".
        final String name = sqlModel.getValueAt(row, "code") + " - " + sqlModel.getValueAt(row, "name");
        if (confirmDelete("dialog.setup.customer_list.really_want_to_delete", name)) {
            // The id is read as any Number and converted to long, whatever numeric type the row
            // holds.
            final Long id = ((Number) sqlModel.getValueAt(row, "id")).longValue();
            try {
                sk.tallemex.pos.data.db.controller.BussinessPartner.delete(id);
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
        // If open returns null or a new partner, the detail is not shown and editing returns
        // false.
        final BussinessPartner customer = BussinessPartner.open(id);
        if ((customer != null) && (!customer.isNew()) && runDetail(customer)) {
            // Only the edited row is refreshed from the database, and it stays selected.
            sqlModel.update(row, sk.tallemex.pos.data.db.controller.BussinessPartner.getQueryRow(ERPSingleton.getPos().getId(), customer.getId()));
            setRowSelected(row);
            return true;
        }
        return false;
    }

    /**
     * One detail dialog is built with the list and reused for every add and edit.
     */
    private CustomerDetail detail = new CustomerDetail(mainController.getFrame(), true);
}
