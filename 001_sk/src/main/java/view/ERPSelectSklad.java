/*
 * Modal dialog that lists stock entries, with warehouse, commodity, batch, stock amount, unit and
 * selling price, and hands the chosen entry to the controller. The table model reads rows straight
 * from the list stored by setGoods. Enter on the table, a double click or OK each pass
 * goods.get(selected row) to controller.itemSelected. The content pane has no layout manager, so
 * init positions the table and buttons from the current size whenever the dialog is resized or
 * shown. Cancel goes to the controller, while ESC disposes the dialog itself.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import renderer.RoundedTableCellRenderer;

import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.utils.WindowUtils;

import ui.controller.ERPSelectSkladController;

/**
 * Warehouse stock selector dialog class.
 * 
 */
public class ERPSelectSklad extends JDialog implements ComponentListener {

	private static final int[] FIXED_COLUMNS = new int[] { 0, 2, 4, 5, 7 };
    /**
     * The order must match the column constants below, because getValueAt switches on those
     * indices and getColumnName indexes this array.
     */
    private static final String[] columnNames = { 
            Localization.getString("dialog.select_warehouse.column.warehouse_code"), 
            Localization.getString("dialog.select_warehouse.column.warehouse_name"),
            Localization.getString("dialog.select_warehouse.column.commodity_code"), 
            Localization.getString("dialog.select_warehouse.column.commodity_name"),
            Localization.getString("dialog.select_warehouse.column.commodity_batch"),
            Localization.getString("dialog.select_warehouse.column.stock_amount"),
            Localization.getString("dialog.select_warehouse.column.commodity_unit"),
            Localization.getString("dialog.select_warehouse.column.selling_price")
      };

    private static final int KOD_SKLADU = 0;
    private static final int NAZOV_SKLADU = 1;
    private static final int KOD_TOVARU = 2;
    private static final int NAZOV_TOVARU = 3;
    private static final int SARZA_TOVARU = 4;
    private static final int MNOZSTVO_NA_SKLADE = 5;
    private static final int MERNA_JEDNOTKA = 6;
    private static final int PREDAJNA_CENA = 7;
    private ERPSelectSkladController controller;
    private JScrollPane goodsScrollPane;
	private JTable goodsTable;
    
	private JButton buttonOk = new JButton(Localization.getString("general.ok"));
	private JButton buttonCancel = new JButton(Localization.getString("general.cancel"));
    private Object[][] data = new Object[][] {};
	private List<CommodityAmount> goods = new ArrayList<CommodityAmount>();
	
	/**
	 * Dialog constructor.
	 * 
	 * @param selectController dialog controller
	 * @param frame nadradene okno
	 */
	public ERPSelectSklad(final ERPSelectSkladController selectController, JFrame frame) {
		
		super(frame,Localization.getString("dialog.select_warehouse.title"), true);
		controller = selectController;
		// With a null layout nothing places the children, so init sets every bound by hand.
		getContentPane().setLayout(null);
		addComponentListener(this);

		// tabulka s vyberom tovaru
		goodsTable = new JTable (data, columnNames);		
		// Putting this key into the table's own map overrides JTable's default Enter action, so
		// Enter confirms the selected row instead of moving to the next one.
		goodsTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		goodsTable.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (goodsTable.getSelectedRow() >= 0) {
					controller.itemSelected(
						goods.get(
							goodsTable.getSelectedRow()
						)
					);
				}
			}
		});
		goodsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The first click of a double click has already selected the row, so the second,
				// with a click count of 2, confirms it.
				if (e.getClickCount() == 2 && goodsTable.getSelectedRow() >= 0) {
					controller.itemSelected(
						goods.get(
							goodsTable.getSelectedRow()
						)
					);
				}
			}
		});
		
		goodsTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		
		
		goodsTable.setModel(new DefaultTableModel() {
			@Override
			public String getColumnName(int column) {
				return columnNames[column].toString();
			}
			@Override
			public int getColumnCount() {
				return columnNames.length;
			}
			@Override
			public int getRowCount() {
				return goods.size();
			}
			@Override
			public Object getValueAt(int row, int column) {
				// Rows come straight from goods, so the view follows whichever list setGoods
				// stored; a column outside the switch yields an empty string.
				CommodityAmount tovar = goods.get(row);
				switch (column) {
				case KOD_SKLADU: return tovar.getWarehouse().getWarehouseCode();    
				case NAZOV_SKLADU: return tovar.getWarehouse().getWarehouseName();   
				case KOD_TOVARU: return tovar.getCommodity().getCommodityCode(); 
				case NAZOV_TOVARU: return tovar.getCommodity().getCommodityName();
				case SARZA_TOVARU: return tovar.getCommodityBatch();  	
				case MNOZSTVO_NA_SKLADE: return tovar.getActualAmount();   
				case MERNA_JEDNOTKA: return tovar.getCommodity().getUnit();
				case PREDAJNA_CENA: return tovar.getSellingPriceWithoutVat();
				}
				return "";
			}
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			// The column type is taken from the value in row 0, so each renderer follows the type
			// in the first row; a null there falls back to String.
			public Class getColumnClass(int column) {
				if (getValueAt(0,column)==null) 
					return "".getClass();
				else
					return getValueAt(0,column).getClass();
			}

		});
		
		// Columns 5 and 7 are stock amount and selling price; as with any JTable, renderers are
		// set after setModel because a new model rebuilds the columns.
		goodsTable.getColumnModel().getColumn(5).setCellRenderer(new RoundedTableCellRenderer(4, Color.WHITE));
		goodsTable.getColumnModel().getColumn(7).setCellRenderer(new RoundedTableCellRenderer(2, Color.WHITE));
		
		goodsScrollPane = new JScrollPane(goodsTable);
		getContentPane().add(goodsScrollPane);

		// tlacitko OK
		getContentPane().add(buttonOk);
		// setAction copies the action's name onto the button, and this action has none, so the
		// localized text is saved first and restored afterwards; the mnemonic is set after
		// setAction for the same reason.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (goodsTable.getSelectedRow() >= 0) {
					controller.itemSelected(
						goods.get(
							goodsTable.getSelectedRow()
						)
					);
				}
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('o');
		// As the default button, OK runs on Enter wherever the focused component does not consume
		// that key.
		getRootPane().setDefaultButton(buttonOk);

		// tlacitko Cancel
		getContentPane().add(buttonCancel);
		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('c');

		// klavesova skratka pre escape
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		// Unlike Cancel, ESC disposes the dialog directly without notifying the controller.
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		setSize(new Dimension(600, 400));
		
		// centrovanie dialogu
		WindowUtils.centerWindow(this);
	}
	
	/**
	 * Initialization the form
	 */
	private void init() {

		// With the starting size of 600 by 400, the scroll pane spans 580 by 320 from (5, 5), and
		// the 125-pixel buttons sit at x 165 and 310 with y 335, leaving a 20-pixel gap centred on
		// the middle.
		Dimension size = getSize();
		
		goodsScrollPane.setLocation(5, 5);
		goodsScrollPane.setSize(new Dimension((int) size.getWidth() - 20, (int) size.getHeight() - 80));
		
		buttonOk
			.setLocation((int) size.getWidth() / 2 - 10 - 125, (int) size.getHeight() - 80 + 15);
		buttonOk.setSize(new Dimension(125, 20));

		buttonCancel.setLocation((int) size.getWidth() / 2 + 10, (int) size.getHeight() - 80 + 15);
		buttonCancel.setSize(new Dimension(125, 20));
	}

	/**
	 * Close the dialog
	 */
	private void closeDialog() {
		dispose();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Each resize lays out the null-layout children again from the new size.
		init();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
		init();
	}

	@Override
	public void componentHidden(ComponentEvent e) {	}
	
	@Override
	public void setVisible(boolean b) {
		// Preselects the first row so Enter or OK work without a click; this happens before
		// super.setVisible because a modal dialog's setVisible(true) does not return until the
		// dialog is hidden.
		if (goodsTable.getRowCount() > 0) {
			goodsTable.setRowSelectionInterval(0, 0);
		}

		super.setVisible(b);
	}

	public void setGoods(List<CommodityAmount> goods) {
		// Keeps the caller's list without firing a table event; call it before setVisible so the
		// row count check there and the first paint see the new rows.
		this.goods = goods;
	}
}
