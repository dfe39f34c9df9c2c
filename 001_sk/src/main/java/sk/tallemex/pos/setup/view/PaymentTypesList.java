/*
 * Shows the payment types in a setup table with name and currency columns, and lets the user add,
 * edit and delete them. Adding and editing share one modal PaymentTypeDetail dialog. Each call
 * loads the currencies for the current POS, fills the dialog's choice lists, binds a PaymentType
 * to it and waits for it to close. On submit it saves the record and refreshes that table row from
 * a database query. Deleting asks for confirmation first and then removes the record by its id.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.PaymentType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.data.dao.Currency;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Gest list of Payment types for the setup
 * 
 *
 */
public class PaymentTypesList extends EntityList
{
	
	/**
	 * Constructor
	 * @param _mainController main controller object
	 */
	public PaymentTypesList(MainController _mainController) {
		super(Localization.getString("dialog.setup.payment_types_list.title"), _mainController);
		setSize(300, 400);
	}
	
	@Override
	protected Class<?> getTableColumnClass(Object id) {
		// Each id returned by getTableColumnId must have an entry put by initColumnsDefinition, or
		// this lookup returns null.
		return columnDefinition.get(id).getColumnDataType();
	}

	@Override
	protected Object[] getTableColumnId() {
		return new Object[] { "NAME", "CURRENCY" };
	}

	@Override
	protected String getTableColumnTitle(Object id) {
		return columnDefinition.get(id).getTitle();
	}

	@Override
	protected String getTableColumnSQLName(Object id) {
		return columnDefinition.get(id).getSqlName();
	}

	@Override
	protected void initColumnsDefinition() {
		// The second argument is the SQL column the table reads the value from, and each key must
		// match an id from getTableColumnId.
		columnDefinition.put("NAME",
				new ColumnDefinition(
						Localization.getString("dialog.setup.payment_types_list.column.name"),
						"name", String.class));
		
		columnDefinition.put("CURRENCY",
				new ColumnDefinition(
						Localization.getString("dialog.setup.payment_types_list.column.currency"),
						"currency_code", String.class));
	}

	/**
	 * adds a payment type 
	 */
	protected boolean addItem() {
		PaymentType payment = new PaymentType();
		// A new payment type is tied to the currently active POS before the dialog sees it.
		payment.setPos((ERPSingleton.getPos()));
		List<Currency> currencies = new ArrayList<Currency>();
		// If the currencies cannot be loaded, the error is shown and the dialog still opens with
		// an empty currency list.
		try {
			currencies = sk.tallemex.pos.data.db.controller.Currency.getCurrencies(ERPSingleton.getPos().getPosNumber());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		
		List<Integer> fmIds = new ArrayList<Integer>();
		fmIds.add(1); fmIds.add(2); fmIds.add(3); fmIds.add(4); fmIds.add(16); 
		
		List<Integer> drawerIndexes = new ArrayList<Integer>();
		drawerIndexes.add(0); drawerIndexes.add(1); drawerIndexes.add(2);
		
		this.detail.setCurrencies(currencies);
		this.detail.setFmIds(fmIds);
		this.detail.setDrawerIndexes(drawerIndexes);
		this.detail.setPaymentType(payment);
		
		// The dialog is modal, so setVisible blocks until it is hidden, and the focus key is
		// registered only for that span.
		ERPSingleton.registerFocusKey();
		this.detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();
		if (this.detail.isSubmitted()) {
			try {
				// Only a submitted dialog is saved. A failed save shows the error, returns false
				// and leaves the table unchanged.
				payment.save();
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}

			// The new row is read back with its currency joined in and appended, then the last row
			// is selected to show it.
			this.sqlModel.insert(sk.tallemex.pos.data.db.controller.PaymentType.getQueryRowWithCurrency(ERPSingleton.getPos().getId(), payment.getId()));
			this.setRowSelected(this.sqlModel.getRowCount() - 1);
			return true;
		}

		return false;
	}

	@Override
	protected boolean deleteItem(int modelRow) {
		// Builds the confirmation label as the name with the currency in brackets, e.g.
		// "Cash[EUR]".
		String name = (String) this.sqlModel.getValueAt(modelRow, "name") + "["
                        + (String) this.sqlModel.getValueAt(modelRow, "currency") + "]";
		
		if (MsgUtils.showYesNoDialog(
				Localization.getString("dialog.setup.payment_types_list.really_want_to_delete",
						new String[] { "%name" },
						new String[] { name }), 
						this) == JOptionPane.YES_OPTION) {
			Long id = (Long) this.sqlModel.getValueAt(modelRow, "id");
			
			try {
				// Only the database record is deleted here, and the true result tells the caller
				// that the delete succeeded.
				sk.tallemex.pos.data.db.controller.PaymentType.delete(id);
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * edits a payment type
	 */
	protected boolean editItem(int modelRow) {
		Long id = (Long) this.sqlModel.getValueAt(modelRow, "id");
		PaymentType payment = new PaymentType(id);

		List<Currency> currencies = new ArrayList<Currency>();
		try {
			currencies = sk.tallemex.pos.data.db.controller.Currency.getCurrencies(ERPSingleton.getPos().getPosNumber());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		
		
		List<Integer> fmIds = new ArrayList<Integer>();
		fmIds.add(1); fmIds.add(2); fmIds.add(3); fmIds.add(4); fmIds.add(16); 
		
		// When an FM object is available, its payment ids replace the default list; addItem always
		// uses the default list.
		if (ERPSingleton.getFM() != null) {
			fmIds = ERPSingleton.getFM().getPaymentsId();
		}
		
		List<Integer> drawerIndexes = new ArrayList<Integer>();
		drawerIndexes.add(0); drawerIndexes.add(1); drawerIndexes.add(2);
		
		// If the id loads nothing, the payment stays new, the dialog is not opened and false is
		// returned.
		if (payment != null && payment.isNew() == false) {

			this.detail.setCurrencies(currencies);
			this.detail.setFmIds(fmIds);
			this.detail.setDrawerIndexes(drawerIndexes);
			this.detail.setPaymentType(payment);
			
			ERPSingleton.registerFocusKey();
			this.detail.setVisible(true);
			ERPSingleton.unregisterFocusKey();
			if (this.detail.isSubmitted()) {
				try {
					payment.save();
				} catch (SQLException e) {
					MsgUtils.error(e.getMessage(), this);
					return false;
				}

				// The edited row is replaced in place at the same model index and then reselected.
				this.sqlModel.update(
					modelRow,
					sk.tallemex.pos.data.db.controller.PaymentType.getQueryRowWithCurrency(ERPSingleton.getPos().getId(), payment.getId())
				);

				this.setRowSelected(modelRow);

				return true;

			}
		}

		return false;
	}
	
	/**
	 * This initializer runs after the EntityList constructor, so it reads mainController as that
	 * constructor left it. The one dialog is reused for every add and edit.
	 */
	private PaymentTypeDetail detail = new PaymentTypeDetail(mainController.getFrame(), true);
}
