/*
 * Modal dialog for picking a reservation, with reservations in an SQL-backed table above and the
 * items of a reservation below. reloadReservation sets and runs the query for the upper table.
 * Selecting a row there passes that row's values to controller.recordSelected. The item table
 * shows whatever list was last given to setReservationItems, and edits to use-it or amount go to
 * the controller by row index rather than into the list. OK, Cancel and ESC all call the
 * controller, and nothing here disposes the dialog.
 */
package view;

import general.ERPConstants;
import general.ERPSingleton;

import holder.ReservationItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import mySwing.table.ColumnFitAdapter;
import mySwing.table.SQLTableModel_old;

import sk.tallemex.pos.data.dao.Warehouse;
import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.swing.Table;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectReservationController;

/**
 * Dialog na vyber rezervacie.
 *
 */
public class ERPSelectReservation extends JDialog {

	// definicie stlpcov v tabulke s rezervaciami
	private static final int COLUMN_RECORD_NUMBER = 0;
	private static final int COLUMN_RECORD_CUSTOMER = 1;
	private static final int COLUMN_RECORD_PRICE = 2;
	private static final int COLUMN_RECORD_DEPOSIT = 3;
	/**
	 * Indices handed to Table.setFixedColumns for the reservation table; the COLUMN_RECORD_*
	 * values must follow the order of recordColumnNames, because the model takes headers and
	 * column count from that array.
	 */
	private static final int[] RECORD_FIXED_COLUMNS = new int[] {
		COLUMN_RECORD_NUMBER, COLUMN_RECORD_CUSTOMER,
		COLUMN_RECORD_PRICE, COLUMN_RECORD_DEPOSIT
	};
	// definicie stplcov v tabulke s polozkami rezervacie
	private static final int COLUMN_ITEM_COUNTER = 0;
	private static final int COLUMN_ITEM_USE_IT = 1;
	private static final int COLUMN_ITEM_COMMODITY_CODE = 2;
	private static final int COLUMN_ITEM_COMMODITY_NAME = 3;
	private static final int COLUMN_ITEM_WAREHOUSE_CODE = 4;
	private static final int COLUMN_ITEM_AMOUNT = 5;
	private static final int COLUMN_ITEM_PRICE_WITHOUT_VAT = 6;
	/**
	 * Lists only the first five item columns, leaving amount and unit price out; as with the
	 * record table, the COLUMN_ITEM_* values must match the order of itemColumnNames.
	 */
	private static final int[] ITEM_FIXED_COLUMNS = new int[] {
		COLUMN_ITEM_COUNTER, COLUMN_ITEM_USE_IT,
		COLUMN_ITEM_COMMODITY_CODE, COLUMN_ITEM_COMMODITY_NAME,
		COLUMN_ITEM_WAREHOUSE_CODE
	};
	
	// nazvy stlpcov pre recordTable
	private String[] recordColumnNames = { 
		Localization.getString("dialog.select_reservation.column.number"), 
		Localization.getString("dialog.select_reservation.column.customer"),
		Localization.getString("dialog.select_reservation.column.price"),
		Localization.getString("dialog.select_reservation.column.deposit")
	};
	// nazvy stlpcov pre itemTable
	private String[] itemColumnNames = { " ",
		Localization.getString("dialog.select_reservation.item_column.use_it"),
		Localization.getString("dialog.select_reservation.item_column.commodity_code"),
		Localization.getString("dialog.select_reservation.item_column.commodity_name"),
		Localization.getString("dialog.select_reservation.item_column.warehouse_code"),
		Localization.getString("dialog.select_reservation.item_column.amount"),
		Localization.getString("dialog.select_Reservation.item_column.price_without_vat"),
	};
	
	/**
	 * Empty arrays only seed the Table constructors; init then gives both tables their real
	 * models, so these never hold rows.
	 */
	private Object[][] data = new Object[][] {};
	private Object[][] data1 = new Object[][] {};

	List<Warehouse> warehouses = new ArrayList<Warehouse>();
	/**
	 * Backs every row of the item table: the item model reads it directly, so a list index is a
	 * row index, and setReservationItems replaces it as a whole.
	 */
	List<ReservationItem> items = new ArrayList<ReservationItem>();
	
	/**
	 * Instance kontrolera dialogu
	 */
	ERPSelectReservationController controller;
	
	private Table recordTable;
	private Table itemTable;

	/**
	 * Konstruktor dialogovoho okna na vyber rezervacie
	 * 
	 * @param controller
	 * @param parentFrame
	 */
	public ERPSelectReservation(final ERPSelectReservationController controller, JFrame parentFrame) {
		// Modal, so a call to setVisible(true) blocks the caller until the dialog is hidden.
		super(parentFrame, Localization.getString("dialog.select_reservation.title"), true);
		this.controller = controller;
		
		// init builds both tables and the split pane first, before the ESC binding and the fixed
		// size are applied.
		init();
		
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child has focus; it calls cancel, which
		// only notifies the controller.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		
		setResizable(false);
		setSize(new Dimension(800, 600));
		
		// centrovanie dialogu
		WindowUtils.centerWindow(this);
	}
	
	private void init() {
		recordTable = new Table(data, recordColumnNames);
		recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // v tabulke je mozne selectnut iba jeden riadok
		recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// getSelectedRow returns -1 while the selection is being cleared, and the guard
				// keeps that value out of get; the selected row indexes the model's item list, and
				// the raw row array goes to the controller.
				if (recordTable.getSelectedRow() >= 0) {
					Object[] item =
						((SQLTableModel_old) recordTable.getModel()).getItems().get(recordTable.getSelectedRow());
					controller.recordSelected(item);
				}
			}
		});
		recordTable.setFixedColumns(RECORD_FIXED_COLUMNS);
		recordTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
		recordTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // mozem roztahovat velkost stlpcov v tabulke
		// Replaces the placeholder model with a query-backed one on the shared JDBC connection; it
		// shows no rows until reloadReservation sets a query and reloads.
		recordTable.setModel(
			new SQLTableModel_old(ERPSingleton.getJdbcDatabase().getConnection()) {
				@Override
				public String getColumnName(int column) {
					return recordColumnNames[column].toString();
				}
				
				@Override
				public int getColumnCount() {
					return recordColumnNames.length;
				}
				
				@Override
				public Class<?> getColumnClass(int columnIndex) {
					// Price and deposit report the Number class so JTable picks renderers by that
					// type; the other columns keep the superclass answer.
					switch (columnIndex) {
						case COLUMN_RECORD_PRICE:
							return sk.tallemex.math.Number.class;
						case COLUMN_RECORD_DEPOSIT:
							return sk.tallemex.math.Number.class;
						default:
							return super.getColumnClass(columnIndex);
					}
				}
			}
		);
		// Renderers are attached only after setModel, because JTable rebuilds its columns from a
		// new model when it creates columns automatically, which would drop renderers set earlier.
		recordTable.getColumnModel().getColumn(COLUMN_RECORD_PRICE).
			setCellRenderer(new NumberTableRenderer(2));
		recordTable.getColumnModel().getColumn(COLUMN_RECORD_DEPOSIT).
			setCellRenderer(new NumberTableRenderer(2));
		
		// Tabulka s polozkami.
		itemTable = new Table(data1, itemColumnNames);
		itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // v tabulke je mozne selectnut iba jeden riadok
		itemTable.setFixedColumns(ITEM_FIXED_COLUMNS);
		itemTable.getTableHeader().addMouseListener(new ColumnFitAdapter());
		itemTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // mozem roztahovat velkost stlpcov v tabulke
		// Reads straight from the items field on every call, so the table reflects the list most
		// recently given to setReservationItems.
		itemTable.setModel(new AbstractTableModel() {

			@Override
			public String getColumnName(int column) {
				return itemColumnNames[column].toString();
			}
			
			public int getColumnCount() {
				return itemColumnNames.length;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				ReservationItem item = items.get(rowIndex);
				
				switch (columnIndex) {
					case COLUMN_ITEM_COUNTER:
						// The counter is the row position plus one, not a stored value: row 0
						// shows 1 and row 4 shows 5.
						return rowIndex + 1;
						
					case COLUMN_ITEM_USE_IT:
						return item.getUseIt();
						
					case COLUMN_ITEM_COMMODITY_CODE:
						return item.getItem().getCommodity().getCommodityCode();

					case COLUMN_ITEM_COMMODITY_NAME:
						return item.getItem().getCommodity().getCommodityName();
						
					case COLUMN_ITEM_WAREHOUSE_CODE:
						return item.getItem().getWarehouse().getWarehouseCode();
						
					case COLUMN_ITEM_AMOUNT:
						return item.getAmount();
						
					case COLUMN_ITEM_PRICE_WITHOUT_VAT:
						return item.getItem().getPriceWithoutVat();
						
					default:
						return null;
				}
			}
			
			// Boolean makes JTable use its check-box renderer and editor for the use-it column,
			// and Integer right-aligns the counter; commodity code and name fall back to Object.
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
					case COLUMN_ITEM_COUNTER:
						return Integer.class;
						
					case COLUMN_ITEM_USE_IT:
						return Boolean.class;
						
					case COLUMN_ITEM_WAREHOUSE_CODE:
						return Warehouse.class;
						
					case COLUMN_ITEM_AMOUNT:
						return sk.tallemex.math.Number.class;
						
					case COLUMN_ITEM_PRICE_WITHOUT_VAT:
						return sk.tallemex.math.Number.class;
						
					default:
						return super.getColumnClass(columnIndex);
				}
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only use-it and amount are editable; every other column falls through to
				// AbstractTableModel, which returns false.
				switch (columnIndex) {
					case COLUMN_ITEM_USE_IT:
					case COLUMN_ITEM_AMOUNT:
						return true;
						
					default:
						return super.isCellEditable(rowIndex, columnIndex);
				}
			}
			
			public int getRowCount() {
				return items.size();
			}
			
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				// Edits are not written into items here; the row index and new value go to the
				// controller, and the cell shows the new value only once items returns it.
				switch (columnIndex) {
					case COLUMN_ITEM_USE_IT:
						// The casts assume the column editors supply Boolean and
						// sk.tallemex.math.Number, matching getColumnClass.
						controller.setUseIt(rowIndex, (Boolean) aValue);
						break;
					case COLUMN_ITEM_AMOUNT:
						controller.setAmount(rowIndex, (sk.tallemex.math.Number) aValue);
						break;
					default:
						super.setValueAt(aValue, rowIndex, columnIndex);
				}
			}
		});
		// The amount column is marked with the editable colour as the input column, while the unit
		// price uses the precision from configuration.
		itemTable.getColumnModel().getColumn(COLUMN_ITEM_AMOUNT).setCellRenderer(
			new NumberTableRenderer(2, ERPConstants.COLOR_EDITABLE)
		);
		itemTable.getColumnModel().getColumn(COLUMN_ITEM_PRICE_WITHOUT_VAT).setCellRenderer(
			new NumberTableRenderer(ERPSingleton.getConfig().getUnitPricePrecision())
		);
		
		JScrollPane recordScrollPane = new JScrollPane(recordTable);
		JScrollPane itemScrollPane = new JScrollPane(itemTable);
		
		JPanel itemPanel = new JPanel(new BorderLayout());
		itemPanel.add(itemScrollPane, BorderLayout.CENTER);

		// panel s tlacitkami
		JPanel buttonPanel1 = new JPanel();
		buttonPanel1.setMinimumSize(new Dimension(220, 160));
		buttonPanel1.setMaximumSize(new Dimension(220, 160));
		JPanel buttonPanel = new JPanel();
		buttonPanel1.add(buttonPanel);
		itemPanel.add(buttonPanel1, BorderLayout.SOUTH);

		// tlacitko OK
		JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.ok")) { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		buttonOk.setMnemonic('o');
		buttonOk.setLocation(275, 30);
		buttonOk.setSize(100, 20);
		buttonPanel.add(buttonOk);

		// tlacitko Cancel
		JButton buttonCancel = new JButton(new AbstractAction(Localization.getString("general.cancel")) { //$NON-NLS-1$
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setMnemonic('c');
		buttonCancel.setLocation(425, 30);
		buttonCancel.setSize(100, 20);
		buttonPanel.add(buttonCancel);

		// Reservations sit on top and items below, with the divider starting 150 pixels down;
		// one-touch arrows let either half be collapsed.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
			recordScrollPane, itemPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);
		add(splitPane);
	}
	
	/**
	 * Nacitava rezervacie v tabulke dialogu.
	 * 
	 * @param sql SQL dotaz na rezervacie
	 */
	public void reloadReservation(String sql) {
		// aktualizovanie dat v tabulke
		((SQLTableModel_old) recordTable.getModel()).setQuery(sql);
		((SQLTableModel_old) recordTable.getModel()).reload();
	}
	
	/**
	 * Zrusenie dialogu.
	 */
	private void cancel() {
		// ESC lands here, and like the Cancel button it leaves closing the dialog to the
		// controller.
		controller.cancelInvoke();
	}

	/**
	 * Nastavi nove hodnoty poloziek v tabulke rezervacie.
	 * 
	 * @param items new values of items
	 */
	public void setReservationItems(List<ReservationItem> items) {
		// Keeps the caller's list itself, then fireTableDataChanged makes the table re-read its
		// row count and every cell; later changes to that same list show only on the next repaint
		// or fire.
		this.items = items;
		((AbstractTableModel) itemTable.getModel()).fireTableDataChanged();
	}
}
