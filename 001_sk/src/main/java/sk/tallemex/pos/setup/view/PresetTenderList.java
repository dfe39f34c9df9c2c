/*
 * Lists the cash register's preset tenders with code, payment, currency and amount columns, and
 * lets the user add, edit and delete them. Add and edit both load every existing payment type into
 * an id map. Each hands that map, the tender and the set of codes already in use to one reused
 * PresetTenderDetail dialog. On submit it saves the tender and refreshes its table row. The dialog
 * offers only codes that no other row holds, so codes stay distinct across rows.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.PaymentType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import localization.Localization;

import sk.tallemex.pos.data.dao.PresetTender;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.utils.MsgUtils;

/**
 * Class for managing of cash register's preset coins or notes
 * 
 *
 */
public class PresetTenderList extends EntityList {

	/**
	 * Constructor
	 * 
	 * @param _mainController
	 */
	public PresetTenderList(MainController _mainController) {
		super(Localization.getString("dialog.setup.preset_tender_list.title"), _mainController);
		this.setSize(450, 400);
	}

	@Override
	protected Class<?> getTableColumnClass(Object id) {
		// Every id from getTableColumnId needs an entry from initColumnsDefinition for these
		// lookups.
		return columnDefinition.get(id).getColumnDataType();
	}

	@Override
	protected Object[] getTableColumnId() {
		return new Object[] { "CODE", "PAYMENT", "CURRENCY", "AMOUNT" };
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
		columnDefinition.put("CODE", 
				new ColumnDefinition(
						Localization.getString("dialog.setup.preset_tender_list.column_name.id"),
						"code", Integer.class)
				);
		
		columnDefinition.put("PAYMENT",
				new ColumnDefinition(
						Localization.getString("dialog.setup.preset_tender_list.column_name.payment"),
						"payment_name", String.class));
		
		columnDefinition.put("CURRENCY",
				new ColumnDefinition(
						Localization.getString("dialog.setup.preset_tender_list.column_name.currency"),
						"currency_code", String.class));
		
		// The amount column is typed with the project's own sk.tallemex.math.Number class.
		columnDefinition.put("AMOUNT",
				new ColumnDefinition(
						Localization.getString("dialog.setup.preset_tender_list.column_name.amount"),
						"amount", sk.tallemex.math.Number.class));
	}

	/**
	 * adds preset for cash register
	 */
	protected boolean addItem() {
		// A fresh tender has no code yet; one is chosen below before the dialog opens.
		PresetTender tender = new PresetTender();

		Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
		try {
			// Only payment types that load as existing records are offered. If the query fails,
			// the error is shown and the dialog does not open.
			List<Long> paymentTypesId = sk.tallemex.pos.data.db.controller.PaymentType.getPayments(true);

			// Each id is loaded on its own, and ids whose PaymentType comes back new are left out
			// of the map.
			for (int i = 0; i < paymentTypesId.size(); i++) {
				PaymentType payment = new PaymentType(paymentTypesId.get(i));

				if (!payment.isNew()) {
					payments.put(paymentTypesId.get(i), payment);
				}
			}
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
			return false;
		}

		// The detail offers only the codes not used yet, starting at the first free one.
		Set<Integer> ids = usedCodes(-1);
		// Picks the lowest code not in use; e.g. used codes {1, 2, 4} give 3, which is also the
		// first entry of the spinner's free list.
		int code = 1;
		while (ids.contains(code)) {
			code++;
		}
		tender.setCode(code);
		// setUsedIds must come before setTender, so the spinner model already holds the chosen
		// code when the binding sets it.
		this.detail.setUsedIds(ids);
		this.detail.setTender(payments, tender);
		ERPSingleton.registerFocusKey();
		this.detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();
		if (this.detail.isSubmitted()) {
			try {
				// Saving happens only on submit. On failure the error is shown and no row is
				// added.
				tender.save();
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}

			// The saved row is fetched by the tender's new id, appended and selected as the last
			// row.
			this.sqlModel.insert(sk.tallemex.pos.data.db.controller.PresetTender.getQueryRow(tender.getId()));
			this.setRowSelected(this.sqlModel.getRowCount() - 1);
			return true;
		}

		return false;
	}

	@Override
	protected boolean deleteItem(int modelRow) {
		// The confirmation label is the code with the amount in brackets, e.g. "3[50.0]"; the cast
		// expects the row's amount to be a Double.
		String name = (Integer) this.sqlModel.getValueAt(modelRow, "code") + "["
                        + ((Double) this.sqlModel.getValueAt(modelRow, "amount")).toString() + "]";
		if (MsgUtils.showYesNoDialog(
				Localization.getString("dialog.setup.preset_tender_list.really_want_to_delete",
						new String[] { "%name" },
						new String[] { name }), 
						this) == JOptionPane.YES_OPTION) {
			Long id = (Long) this.sqlModel.getValueAt(modelRow, "id");

			try {
				// Only the database record is removed, and the result tells the caller whether
				// that succeeded.
				sk.tallemex.pos.data.db.controller.PresetTender.delete(id);
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * The codes of the listed tenders, but the one of the given row (-1: none left out).
	 */
	private Set<Integer> usedCodes(int ownRow) {
		// E.g. rows with codes 1, 3, 5 and ownRow 1 give {1, 5}, while ownRow -1 gives {1, 3, 5}.
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < this.sqlModel.getRowCount(); i++) {
			if (i != ownRow) ids.add((Integer) this.sqlModel.getValueAt(i, "code"));
		}
		return ids;
	}

	/**
	 * edits preset for cash register
	 */
	protected boolean editItem(int modelRow) {
		Long id = (Long) this.sqlModel.getValueAt(modelRow, "id");
		// Loads the stored tender for the selected row, and the dialog edits this object directly.
		PresetTender tender = sk.tallemex.pos.data.db.controller.PresetTender.open(id);

		Map<Long, PaymentType> payments = new HashMap<Long, PaymentType>();
		try {
			List<Long> paymentTypesId = sk.tallemex.pos.data.db.controller.PaymentType.getPayments(true);

			for (int i = 0; i < paymentTypesId.size(); i++) {
				PaymentType payment = new PaymentType(paymentTypesId.get(i));
				if (payment.isNew() == false) {
					payments.put(paymentTypesId.get(i), payment);
				}
			}
		} catch (SQLException e) {
			// If the payment type query fails, the error is shown and the dialog is not opened.
			MsgUtils.error(e.getMessage(), this);
			return false;
		}

			// The same dialog is reused; setTender replaces both the payment list and the bound
			// tender before it is shown. The tender's own code stays free for it.
			this.detail.setUsedIds(usedCodes(modelRow));
			this.detail.setTender(payments, tender);
        ERPSingleton.registerFocusKey();
			this.detail.setVisible(true);
        ERPSingleton.unregisterFocusKey();
			if (this.detail.isSubmitted()) {
				try {
					tender.save();
				} catch (SQLException e) {
					MsgUtils.error(e.getMessage(), this);
					return false;
				}

				// Replaces the row at modelRow with freshly queried data and keeps it selected.
				this.sqlModel.update(modelRow, sk.tallemex.pos.data.db.controller.PresetTender.getQueryRow(tender.getId()));
				this.setRowSelected(modelRow);

				return true;
			}

		return false;
	}

	/**
	 * One dialog serves both addItem and editItem. This initializer runs after the EntityList
	 * constructor, so it reads mainController as that constructor left it.
	 */
	private PresetTenderDetail detail = new PresetTenderDetail(mainController.getFrame(), true);
}
