/*
 * Modal dialog that lists an order's items, each tied to a warehouse, so a printer can be picked
 * per item before printing. Rows come from an ItemHolder array passed to setItems, and the table
 * model reads it and writes to it directly. The only editable cell is column 0, and only for items
 * whose isUseIt is true; it is edited through a combo box filled by setPrinters. Each row is
 * tinted with its warehouse's configured colour. Print (button or F7) and Cancel (button or
 * Escape) only call the controller, which then reads the edited array back through getItems.
 */
package view.standard;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;
import helper.setup.standard.WarehouseDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.CompoundHighlighter;

import sk.tallemex.utils.WindowUtils;

import ui.controller.POSPrintCommodityOrderToWarehouseController;
import ui.controller.POSPrintCommodityOrderToWarehouseController.ItemHolder;

@SuppressWarnings("serial")
public class POSPrintCommodityOrderToWarehouse extends JDialog {	
	static Logger logger = Logger.getLogger(POSPrintCommodityOrderToWarehouse.class.toString());
	
	private static final String[] COLUMN_HEADER = {
		Localization.getString("dialog.print_commodity_order_to_warehouse.use_it"),
		Localization.getString("dialog.print_commodity_order_to_warehouse.warehouse"),
		Localization.getString("dialog.print_commodity_order_to_warehouse.commodity_code"),
		Localization.getString("dialog.print_commodity_order_to_warehouse.commodity_name"),
		Localization.getString("dialog.print_commodity_order_to_warehouse.amount"),
	};
	
	/**
	 * Shared with the caller, not copied: printer choices made in the table are written into these
	 * same holder objects; null means no rows.
	 */
	private ItemHolder[] billItems;

	
		
	private POSPrintCommodityOrderToWarehouseController controller;
	
	private JScrollPane scrollPane;
	private JXTable items;

	private JButton buttonOk = new JButton("F7 - " + Localization.getString("dialog.print_commodity_order_to_warehouse.print"));
	private JButton buttonCancel = new JButton(Localization.getString("general.cancel"));

	private JComboBox printerComboBox = new JComboBox();

	List<PrinterSetup> printers = new ArrayList<PrinterSetup>();
	
	public POSPrintCommodityOrderToWarehouse(POSPrintCommodityOrderToWarehouseController cpController, JFrame parentFrame) {
		super(parentFrame, Localization.getString("dialog.print_commodity_order_to_warehouse.title"), true);
		setLayout(null);

		controller = cpController;
		
		// The initial empty data only builds the table with the header; the model set just below
		// replaces it.
		items = new JXTable(new Object[][] {}, COLUMN_HEADER);
		items.setAutoResizeMode(JXTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);		
		items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		items.setModel(new DefaultTableModel() {			
			@Override
			public int getColumnCount() {				
				return COLUMN_HEADER.length;
			}
			
			@Override
			public String getColumnName(int column) {				
				return COLUMN_HEADER[column];
			}
			
			@Override
			public int getRowCount() {
				// When no items are set, the inherited count of an empty DefaultTableModel is
				// used, so the table shows zero rows instead of failing on a null array.
				if (billItems == null) {
					return super.getRowCount();
				}
				return billItems.length;
			}
			
			@Override
			public Object getValueAt(int row, int column) {
				ItemHolder item = billItems[row];
				switch (column) {
				case 0:
					// A blank string rather than null keeps the cell showing as empty for items
					// with no printer chosen.
					if (item.getPrinter() == null) {
						return " ";
					}
					return item.getPrinter().getPrinterName();			
				case 1:
					return item.getWarehouseCode();
				case 2:
					return item.getCommodityCode();
				case 3:
					return item.getCommodityName();
				case 4:
					return item.getAmount();					
				default:					
					return super.getValueAt(row, column);
				}
			}			
			
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				try {

					// Only the printer column is ever stored. Picking the leading blank combo
					// entry (a String) clears the printer to null. Any exception while storing is
					// swallowed, so a failed edit leaves the item unchanged.
					if (column == 0) {
						if (aValue instanceof PrinterSetup) {
							billItems[row].setPrinter((PrinterSetup)aValue);
						} else {
							billItems[row].setPrinter(null);
						}
					}
				} catch (Exception e) {										
				}
			}
			
			@Override
			public boolean isCellEditable(int row, int column) {
				// Rows not marked for use stay read-only, so their printer cannot be set from the
				// table.
				ItemHolder item = billItems[row];				
				if (item.isUseIt() && column == 0) {					
					return true;
				}
				return false;
			}
					
			
		});

		scrollPane = new JScrollPane(items);		
		add(scrollPane);

		CompoundHighlighter highlighters = new CompoundHighlighter();				
		ConditionalHighlighter h;		
		// Base highlighter matching every cell with a white background; the per-warehouse
		// highlighters added later in the compound can give matching rows their own colour.
		h = new ConditionalHighlighter() {				
			protected boolean test(ComponentAdapter adapter) {							
				return true;
			}			
			@Override
			protected Color computeBackground(Component component,
					ComponentAdapter adapter) {

				Color background = super.computeBackground(component, adapter);
				if (background != null) {
					
					// Every column except 0 and 2 gets a brighter shade of the base colour, so the
					// printer and commodity-code columns stand out.
					if ((adapter.column != 0) && (adapter.column != 2)) {						
						return background.brighter();
					}
				}
				return background;
			}
		};				
		h.setBackground(Color.WHITE);		
		highlighters.addHighlighter(h);

		for (int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getWarehouseDefinitionCount(); i++) {			
			final WarehouseDefinition wd = ERPSingleton.getConfig().getStandardSetup().getWarehouseDefiniton(i);						
			h = new ConditionalHighlighter() {				
				protected boolean test(ComponentAdapter adapter) {
					// The view row is mapped to the model row so the right item is tested even
					// when the table is sorted or filtered.
					int modelRow = items.getFilters().convertRowIndexToModel(adapter.row);
					String warehouseCode = billItems[modelRow].getWarehouseCode();
					if (warehouseCode.equals(wd.getWarehouse())) {
						return true;
					}					
					return false;
				}				
				@Override
				protected Color computeBackground(Component component,
						ComponentAdapter adapter) {

					Color background = super.computeBackground(component,
							adapter);
					if (background != null) {
						if ((adapter.column != 0) && (adapter.column != 2)) {							
							return background.brighter();
						}
					}
					return background;
				}
			};			
			
			try {
				// The colour is read as a hex RGB value, e.g. "FF0000" gives 16711680, pure red.
				// If it does not parse, the error is logged and the highlighter is still added,
				// just without this background.
				h.setBackground(new Color(Integer.parseInt(wd.getColor(), 16)));
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(),e);
			}
			highlighters.addHighlighter(h);			
		}
		
				
		items.setHighlighters(highlighters);

		// Column 0 is edited with the printer combo box, so the value passed to setValueAt is
		// either a PrinterSetup or the blank string entry.
		items.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(printerComboBox));
		printerComboBox.setRenderer(new DefaultListCellRenderer() {			
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				if (value instanceof PrinterSetup) {
					return super.getListCellRendererComponent(list, ((PrinterSetup) value).getPrinterName(), index, isSelected, cellHasFocus);
				} else {
					return super.getListCellRendererComponent(list, " ", index, isSelected, cellHasFocus);				
				}			
			}
		});					
		
		getContentPane().add(buttonOk);
		// setAction replaces the button text with the action's name, and these actions have none,
		// so the label is saved here and put back afterwards.
		String title = buttonOk.getText();
		buttonOk.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		buttonOk.setText(title);
		buttonOk.setMnemonic('T');
	
		getContentPane().add(buttonCancel);
		title = buttonCancel.getText();
		buttonCancel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});
		buttonCancel.setText(title);
		buttonCancel.setMnemonic('C');

		// Bound at the root pane for the whole focused window, so F7 and Escape work wherever the
		// focus is inside the dialog.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "actionF7");
		getRootPane().getActionMap().put("actionF7", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.submitInvoke();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "actionESC");
		getRootPane().getActionMap().put("actionESC", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				controller.cancelInvoke();
			}
		});

		init();
	}
	
	private void init() {
		setSize(new Dimension(545, 430));
		WindowUtils.centerWindow(this);
		scrollPane.setLocation(20, 20);
		scrollPane.setSize(500, 325);
		buttonOk.setLocation(160, 355);
		buttonOk.setSize(new Dimension(100, 20));
		buttonCancel.setLocation(285, 355);
		buttonCancel.setSize(new Dimension(100, 20));
	}
	
	/**
	 * Dropping the array and firing a data change makes the table empty at once.
	 */
	public void clearItems() {
		billItems = null;
		((AbstractTableModel) items.getModel()).fireTableDataChanged();
	}
	
	/**
	 * The table is told the whole data set changed, so it reads the new row count and values
	 * again.
	 */
	public void setItems(ItemHolder[] items) {
		this.billItems = items;
		((AbstractTableModel)this.items.getModel()).fireTableDataChanged();
	}

	public void setPrinters(List<PrinterSetup> printers) {
		this.printers.clear();
		printerComboBox.removeAllItems();
		// The blank first entry lets the user clear a printer choice; setValueAt turns it into
		// null.
		printerComboBox.addItem(" ");
		for (int i = 0; i < printers.size(); i++) {
			printerComboBox.addItem(printers.get(i));			
		}
	}
		
	/**
	 * Returns the same array given to setItems, including any printers chosen in the table.
	 */
	public ItemHolder[] getItems() {
		return billItems;
	}
	
}
