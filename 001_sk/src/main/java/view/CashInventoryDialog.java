/*
 * Shows a modal, fixed-size table of coin denominations for one currency, where only the counted
 * amount per coin can be edited, with a large grand total above it. The controller feeds it
 * through setCurrencies, setCurrency and setInventory. The table model reads straight from the
 * inventories array that setInventory installs, and every amount edit writes back into that
 * array's FinancialInventory objects and recomputes the total. Currency selection, printing,
 * closing and Escape are forwarded to the controller; print and close are ignored while a cell is
 * still being edited.
 */
package view;

import holder.FinancialInventory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.WindowUtils;

import ui.controller.CashInventoryController;

public class CashInventoryDialog extends JDialog {

	/**
	 * Column indexes shared by the table model, the renderers and the editability check; they must
	 * match the order of recordColumnNames.
	 */
	private static final int COLUMN_COIN = 0;
	private static final int COLUMN_AMOUNT = 1;
	private static final int COLUMN_TOTAL = 2;
	private String[] recordColumnNames = {
	        Localization.getString("dialog.financial_inventory.column.coin"),
	        Localization.getString("dialog.financial_inventory.column.amount"),
			Localization.getString("dialog.financial_inventory.column.sum") };
	private Object[][] data = new Object[0][];
    CashInventoryController controller;
	private JXTable recordTable;
	protected JLabel currenciesTitle = new JLabel(
	        Localization.getString("dialog.financial_inventory.currency") + ": ",
	        JLabel.RIGHT);
	protected JLabel total = new JLabel("0.00");
	private JComboBox currencies;
	/**
	 * Rows backing the table model; it starts empty, so the table shows no rows and the total
	 * stays at zero until setInventory is called.
	 */
	private FinancialInventory[] inventories = new FinancialInventory[0];

	public CashInventoryDialog(CashInventoryController controller, JFrame parentFrame)
	{
		super(parentFrame, Localization
				.getString("dialog.financial_inventory.title"), true);
		this.controller = controller;

		init();
		// Escape anywhere in the focused dialog is routed to cancel(), so closing by keyboard goes
		// through the controller like the other exits.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
		  	public void actionPerformed(ActionEvent e) {
		  		cancel();
		  	}
		  });

		setResizable(false);
		setSize(new Dimension(800,600));
        WindowUtils.centerWindow(this);
	}

	private void init() {
		setLayout(new BorderLayout());

//********************* CONTROL PANEL
	    JPanel topPanel = new JPanel();
	    topPanel.setLayout(new BorderLayout());

	    JPanel cp = new JPanel();
	    // Null layout: the currency label, combo box and print button are placed only by the
	    // absolute coordinates set below.
	    cp.setLayout(null);
		currencies = new JComboBox();
		currencies.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				// Runs on every action event of the combo box, including those raised when
				// setCurrency or setCurrencies change the selection from code, so the controller
				// hears about programmatic selections too.
				controller.setCurrency((String) currencies.getSelectedItem());
			}
		});

		currenciesTitle.setLocation(20,10);
		currenciesTitle.setSize(150,20);
		cp.add(currenciesTitle);
		currencies.setLocation(170,10);
		currencies.setSize(150,20);
		cp.add(currencies);

		JButton buttonPrint = new JButton(new AbstractAction(Localization.getString("general.print")) {
			  	public void actionPerformed(ActionEvent e) {
			  		// Skipped while a cell is being edited, so an amount that has not been
			  		// committed yet cannot be left out of the printout.
			  		if (!recordTable.isEditing()) controller.print((String)currencies.getSelectedItem());
			  	}
			  });
		buttonPrint.setLocation(320,10);
		buttonPrint.setSize(100,20);
		cp.add(buttonPrint);
		topPanel.add(cp,BorderLayout.CENTER);

		total.setFont(total.getFont().deriveFont(40f));
		topPanel.add(total,BorderLayout.EAST);
		add(topPanel, BorderLayout.NORTH);


//******************* RECORD TABLE
		recordTable = new JXTable(data, recordColumnNames );
		recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recordTable.setColumnControlVisible(false);
		recordTable.setSortable(false);
		recordTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// This model replaces the one built from the empty data array; it reads rows directly from
		// inventories, so it always shows whatever array setInventory last supplied.
		recordTable.setModel(new AbstractTableModel()
		{
			public String getColumnName(int column) {
				return recordColumnNames[column].toString();
			}

			public int getColumnCount() {
				return recordColumnNames.length;
			}

			// The class of the amount column decides which editor is used, and setValueAt casts
			// the edited value to sk.tallemex.math.Number.
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case COLUMN_COIN:
					return Double.class;
				case COLUMN_AMOUNT:
					return sk.tallemex.math.Number.class;
				case COLUMN_TOTAL:
					return sk.tallemex.math.Number.class;
				default:
					return super.getColumnClass(columnIndex);
				}
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				switch (columnIndex) {
				case COLUMN_COIN:
					return inventories[rowIndex].getCoin();
				case COLUMN_AMOUNT:
					return inventories[rowIndex].getAmount();
				case COLUMN_TOTAL:
					// The row total is computed on each read, not stored: a coin of 0.50 with an
					// amount of 4 gives 2.00.
					return inventories[rowIndex].getAmount().multiply(inventories[rowIndex].getCoin());
				default:
					return null;
				}
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// Only the counted amount is editable; coin and row total come from or are derived
				// from the inventory record.
				if (columnIndex == COLUMN_AMOUNT) return true;
				return false;
			}

			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				if (columnIndex == COLUMN_AMOUNT) {
					// The edited value is stored in the shared FinancialInventory object, then the
					// row is repainted so its total column follows, and the grand total is rebuilt
					// from all rows.
					inventories[rowIndex].setAmount((sk.tallemex.math.Number) aValue);
					fireTableRowsUpdated(rowIndex, rowIndex);
					recalculateTotal();
				}
				super.setValueAt(aValue, rowIndex, columnIndex);
			}

			public int getRowCount() {
				return inventories.length;
			}

		});
		// Coin and total are rendered with two decimals, the amount as a whole number.
		recordTable.getColumnModel().getColumn(COLUMN_COIN).setCellRenderer(new NumberTableRenderer(2));
		recordTable.getColumnModel().getColumn(COLUMN_AMOUNT).setCellRenderer(new NumberTableRenderer(0));
		recordTable.getColumnModel().getColumn(COLUMN_TOTAL).setCellRenderer(new NumberTableRenderer(2));

        JScrollPane recordScrollPane = new JScrollPane(recordTable);

//********************BUTTON PANEL
			JPanel buttonPanel1 = new JPanel();
			buttonPanel1.setMinimumSize(new Dimension(220,160));
			buttonPanel1.setMaximumSize(new Dimension(220,160));
			JPanel buttonPanel = new JPanel();
			buttonPanel1.add(buttonPanel);
			add(buttonPanel1, BorderLayout.SOUTH);
	    JButton buttonOk = new JButton(new AbstractAction(Localization.getString("general.close")) {
		  	public void actionPerformed(ActionEvent e) {
		  		// Close hands control to the controller's submit path only once no cell editor is
		  		// open, so the last edited amount is already in the inventory.
		  		if (!recordTable.isEditing()) controller.submitInvoke();
		  	}
		  });
	    buttonOk.setMnemonic('o');
		buttonOk.setLocation(350,30);
		buttonOk.setSize(100,20);
		buttonPanel.add(buttonOk);

		add(recordScrollPane, BorderLayout.CENTER);
	}

	/**
	 * Zrušenie
	 */
	private void cancel() {
		// Escape only delegates to the controller; the dialog does not hide itself here.
		controller.cancelInvoke();
	}

	public void setCurrencies(String[] currencies) {
		// Items are replaced in array order; clearing and refilling the combo box can raise its
		// action events, which reach controller.setCurrency.
		this.currencies.removeAllItems();
		for (int i=0;i<currencies.length;i++) this.currencies.addItem(currencies[i]);
	}
	public void setCurrency(String currency) {
		this.currencies.setSelectedItem(currency);

	}

    public void setInventory(FinancialInventory[] inventories) {
		// The array is kept by reference, so later edits change these caller-supplied objects; the
		// whole table is refreshed and the total recomputed.
		this.inventories  = inventories;
		((AbstractTableModel)recordTable.getModel()).fireTableDataChanged();
		recalculateTotal();
	}

	private void recalculateTotal() {
		// Sums amount times coin over all rows, e.g. 2 x 1.00 plus 4 x 0.50 gives 4.00; an empty
		// array leaves the total at zero.
		sk.tallemex.math.Number total = sk.tallemex.math.Number.ZERO;
		for (int i=0;i<inventories.length;i++) total = total.add(inventories[i].getAmount().multiply(inventories[i].getCoin()));
		this.total.setText(total.toString(2));
	}

}
