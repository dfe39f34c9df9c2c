/*
 * Shows commodity list items in a filterable SwingX table inside a titled panel, and passes the
 * chosen row to the cash controller. Enter or a double-click sends the selected item as command
 * 41, Ctrl+R sends it as command 62, and Ctrl+S reports a zero amount change for it to the
 * synchronizer. The inner table model reads price and stock lazily for each row and caches them
 * against a version counter that goes up on each full data refresh. Callers fill the table with
 * reload, narrow it with setFilter or search, and report single-row changes through rowRemoved and
 * rowInserted, which take view indexes. Column widths are saved to setup whenever a margin changes
 * and are restored when the panel is built.
 */
package view.standard;

import controller.standard.CashController;

import general.ERPSingleton;

import helper.setup.standard.WarehouseDefinition;

import holder.CommodityListItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;
import org.jdesktop.swingx.decorator.CompoundHighlighter;
import org.jdesktop.swingx.decorator.PatternFilter;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.db.controller.CommodityAmount;
import sk.tallemex.swing.NumberTableRenderer;
import sk.tallemex.utils.MsgUtils;

/**
 * Uses a null layout, so componentResized must place the scroll pane by hand or it would never get
 * a size.
 */
public class SelectCommodityPanel extends JPanel implements ComponentListener {
	
	static Logger logger = Logger.getLogger(SelectCommodityPanel.class.toString());

	/**
	 * Unselected background for columns 1, 3, 4 and 5.
	 */
	private static final Color COLOR_1 = new Color(230, 250, 228);
	/**
	 * Unselected background for columns 0 and 2, and the background of the catch-all row
	 * highlighter.
	 */
	private static final Color COLOR_2 = new Color(182, 242, 181);
	private static final int[] FIXED_COLUMNS = { 0, 2, 4, 6, 7 };
	/**
	 * Default widths used when setup has no stored widths. The restore loop also stops at the
	 * table's column count, so extra entries are ignored.
	 */
	private static final int[] COLUMN_SIZES = { 100, 100, 100, 100, 100, 100, 100, 100 };
	/**
	 * There are seven headers, indexed the same way as GoodTableModel.getValueAt. The last one is
	 * blank because column 6 is hidden and only used by search.
	 */
	private static final String[] COLUMN_NAMES = {
		Localization.getString("dialog.select_commodity.column.commodity_code"),
		Localization.getString("dialog.select_commodity.column.commodity_name"),
		Localization.getString("dialog.select_commodity.column.selling_price"),
		Localization.getString("dialog.select_commodity.column.stock_amount"),
		Localization.getString("dialog.select_commodity.column.commodity_unit"),
		Localization.getString("dialog.select_commodity.column.warehouse_code"),
		"" };
	
	private JScrollPane goodScrollPane;
	private JXTable goodTable;
	private CashController controller;

	public SelectCommodityPanel(CashController controller, String title) {
		super(null);
		setBorder(BorderFactory.createTitledBorder(title));
		addComponentListener(this);
		this.controller = controller;
		// Starts with an empty default model. The real GoodTableModel is installed after the
		// highlighters are set up.
		goodTable = new JXTable(new Object[][] {}, COLUMN_NAMES);
		if (ERPSingleton.getConfig().getParagonFontSize() > 0) {
			goodTable.setFont(goodTable.getFont().deriveFont(ERPSingleton.getConfig().getParagonFontSize()));
		}
		// Unbinds the table's own Enter key so it no longer moves to the next row. The
		// window-level binding below then handles Enter even when focus is elsewhere in the
		// window.
		goodTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		goodTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "actionCR");
		goodTable.getActionMap().put("actionCR", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int row = goodTable.getSelectedRow();
				if (row >= 0) {
					// Filters can hide rows, so the view row must be converted before it is used
					// to index the model's list.
					int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
					itemSelected(((GoodTableModel)goodTable.getModel()).items.get(modelRow));
				}
			}
		});
		goodTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK), "actionReservation");
		goodTable.getActionMap().put("actionReservation", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int row = goodTable.getSelectedRow();
				if (row >= 0) {
					int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
					showReservedCommodity(((GoodTableModel)goodTable.getModel()).items.get(modelRow));
				}
			}
		});
		// Ctrl+S sends zero for both amounts. An SQLException is shown as an error dialog over the
		// controller's frame and is not thrown further.
		goodTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), "actionSynchronization");
		goodTable.getActionMap().put("actionSynchronization", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int row = goodTable.getSelectedRow();
				if (row >= 0) {
					int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
					CommodityListItem item = ((GoodTableModel)goodTable.getModel()).items.get(modelRow);
					try {
						ERPSingleton.getSynchronizer().fireCommodityAmountChanged(ERPSingleton.getPos().getId(), item.getCommodityCode(), item.getWarehouseCode(), item.getCommodityBatch(), Number.ZERO, Number.ZERO);
					} catch (SQLException exc)  {
						MsgUtils.error(exc.getMessage(), controller.getFrame());
					}
				}
			}
		});
		goodTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks act. The first click has already moved the selection, so
				// getSelectedRow points at the clicked row.
				if (e.getClickCount() == 2) {
					int row = goodTable.getSelectedRow();
					if (row >= 0) {
						int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
						itemSelected(((GoodTableModel)goodTable.getModel()).items.get(modelRow));
					}
				}
			}
		});
		goodTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
		CompoundHighlighter highlighters = new CompoundHighlighter();
		// Its test is always true, so every row starts with COLOR_2. The warehouse highlighters
		// added after it in the compound override this for rows that match.
		ConditionalHighlighter highlighter = new ConditionalHighlighter() {			
			@Override
			protected boolean test(ComponentAdapter adapter) {				
				return true;
			}
			
			@Override
			protected Color computeBackground(Component component, ComponentAdapter adapter) {
				Color color = super.computeBackground(component, adapter);
				// Columns 0 and 2 keep the exact color, while the other columns get a brighter
				// shade of it.
				return color != null && adapter.column != 0 && adapter.column != 2 ? color.brighter() : color;
			}
		};
		highlighter.setBackground(COLOR_2);
		highlighters.addHighlighter(highlighter);
		
		// Adds one highlighter per configured warehouse definition. It matches rows whose
		// warehouse code equals that definition's warehouse, and a null code never matches.
		for (int i = 0; i < ERPSingleton.getConfig().getStandardSetup().getWarehouseDefinitionCount(); i++) {
			final WarehouseDefinition wd = ERPSingleton.getConfig().getStandardSetup().getWarehouseDefiniton(i);
			
			highlighter = new ConditionalHighlighter() {			
				@Override
				protected boolean test(ComponentAdapter adapter) {
					// The adapter gives a view row, which is converted to a model row before the
					// items list is read.
					int modelRow = goodTable.getFilters().convertRowIndexToModel(adapter.row);
					String warehouseCode = ((GoodTableModel)goodTable.getModel()).items.get(modelRow).getWarehouseCode();
					if (warehouseCode != null && warehouseCode.equals(wd.getWarehouse())) {
						return true;					
					}
					return false;
				}
				
				@Override
				protected Color computeBackground(Component component, ComponentAdapter adapter) {
					Color color = super.computeBackground(component, adapter);
					return color != null && adapter.column != 0 && adapter.column != 2 ? color.brighter() : color;
				}
			};
			try {
				if (wd != null && wd.getColor() != null) {
					// The configured color is read as a hexadecimal RGB number, for example
					// "00FF00" becomes 0x00FF00. If parsing fails, the error is logged and the
					// highlighter is still added, only without that background.
					highlighter.setBackground(new Color(Integer.parseInt(wd.getColor(), 16)));
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			highlighters.addHighlighter(highlighter);
		}
		goodTable.setHighlighters(highlighters);
		goodTable.setModel(new GoodTableModel());
		goodTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Each column renderer paints its fixed background only when the cell is not selected, so
		// the selection color stays visible.
		goodTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (!isSelected) {
					c.setBackground(COLOR_2);
				}
				return c;
			}
		});
		goodTable.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (!isSelected) {
					c.setBackground(COLOR_1);
				}
				return c;
			}
		});
		goodTable.getColumnModel().getColumn(2).setCellRenderer(new NumberTableRenderer(ERPSingleton.getConfig().getUnitPricePrecision(), COLOR_2));
		int amountPrecision = ERPSingleton.getConfig().getStandardSetup().getCommodityListAmountPrecision();
		// A negative configured precision means the stock column falls back to three decimal
		// places.
		if (amountPrecision < 0) {
			goodTable.getColumnModel().getColumn(3).setCellRenderer(new NumberTableRenderer(3, COLOR_1));
		} else {
			goodTable.getColumnModel().getColumn(3).setCellRenderer(new NumberTableRenderer(amountPrecision, COLOR_1));			
		}
		goodTable.getColumnModel().getColumn(4).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (!isSelected) {
					c.setBackground(COLOR_1);
				}
				return c;
			}
		});
		goodTable.getColumnModel().getColumn(5).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (!isSelected) {
					c.setBackground(COLOR_1);
				}
				return c;
			}
		});
		goodTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}
			
			// Runs on every width change, including each step of a drag. It stores the widths of
			// the columns in the column model as a comma-separated list, for example
			// "100,180,90,90,60,80".
			@Override
			public void columnMarginChanged(ChangeEvent e) {
				JTableHeader header = goodTable.getTableHeader();
		        header.getTable().getModel();
		        TableColumnModel columnModel = header.getTable().getColumnModel(); 
		        StringBuilder colSizes = new StringBuilder();
		        for (int i = 0; i < columnModel.getColumnCount(); i++) {
		        	if (i != 0) {
		        		colSizes.append(",");
		        	}
		        	colSizes.append(columnModel.getColumn(i).getWidth());
		        }
		        ERPSingleton.getSetup().setProperty("select_commodity_panel.commodity.column_size", colSizes.toString());
			}
			
			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}
		});
		
		// Restores the saved widths, stopping at whichever ends first: the stored list or the
		// table's columns.
		int[] colSizes = ERPSingleton.getSetup().getIntArrayProperty("select_commodity_panel.commodity.column_size", COLUMN_SIZES);
        for (int i = 0; i < colSizes.length && i < goodTable.getColumnCount(); i++) {
        	goodTable.getColumnExt(i).setPreferredWidth(colSizes[i]);
        }
        // Column 6 is hidden only after the widths are applied. It stays in the model so search
        // can read it.
        goodTable.getColumnExt(6).setVisible(false);
        
		goodScrollPane = new JScrollPane(goodTable);
		add(goodScrollPane);
	}
	
	private void itemSelected(CommodityListItem item) {
		controller.userCommand(41, item, null); 
	}

	private void showReservedCommodity(CommodityListItem item) {		
		controller.userCommand(62, item, null); 
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Insets the scroll pane 10 px on each side, 15 px at the top and 10 px at the bottom. A
	 * 400x300 panel gives a 380x275 pane at (10,15).
	 */
	public void componentResized(ComponentEvent e) {
		goodScrollPane.setLocation(10, 15);
		goodScrollPane.setSize(new Dimension(getSize().width - 20, getSize().height - 25));		
	}

	public void componentShown(ComponentEvent e) {
	}
	
	/* forward a key press to the table */
	public void keyPressed(int keyCode) {
		// Builds a synthetic event with zero time and no modifiers, so only bindings for the bare
		// key respond.
		goodTable.dispatchEvent(new KeyEvent(goodTable, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));	
	}

	/**
	 * Replaces the whole list and bumps the model version, so every cached price and amount is
	 * fetched again on next display. It then drops all filters and selects the first row if there
	 * is one.
	 */
	public void reload(boolean byCode) {
		if (byCode) {
			((GoodTableModel) goodTable.getModel()).setData(ERPSingleton.getCommodityItemsByCode());
		} else {
			((GoodTableModel) goodTable.getModel()).setData(ERPSingleton.getCommodityItemsByName());
		}
		((GoodTableModel) goodTable.getModel()).fireTableDataChanged();
		goodTable.setFilters(null);
		if (goodTable.getRowCount() > 0) {
			goodTable.setRowSelectionInterval(0, 0);
		}
		
	}

	/**
	 * Reads cells straight from a CommodityListItem list. Prices and stock amounts are refreshed
	 * lazily, one row at a time.
	 */
	private class GoodTableModel extends AbstractTableModel {
		
		private List<CommodityListItem> items = new ArrayList<CommodityListItem>();
		/**
		 * Starts at the lowest long value and goes up by one per fireTableDataChanged. A row whose
		 * stamped version differs from this one reloads its price and amount on its next read.
		 */
		private long version = Long.MIN_VALUE;
		    
	    public String getColumnName(int column) {
	        return COLUMN_NAMES[column];
	    }

		public void setData(List<CommodityListItem> items) {
			// Keeps the caller's list itself rather than a copy. Rows appear only after a change
			// event is fired.
			this.items = items;
		}
		
		@Override
		public void fireTableDataChanged() {
			// The counter is bumped before listeners are told, so repaints caused by the event
			// already see the new version and refetch.
			version++;
			super.fireTableDataChanged();		
		}

		public int getColumnCount() {		
			return COLUMN_NAMES.length;
		}

		public int getRowCount() {
			return items.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Holds the lock of the current list instance while a single cell is read.
			synchronized (items) {
				CommodityListItem item = items.get(rowIndex);
				switch (columnIndex) {
				case 0:
					// A null batch or "*" shows the code alone. Otherwise code and batch are
					// joined, for example code "123" with batch "7" gives "123#7".
					if (item.getCommodityBatch() != null && !item.getCommodityBatch().equals("*")) {
						return new StringBuilder(String.valueOf(item.getCommodityCode())).append("#").append(item.getCommodityBatch()).toString();
					} else {
						return item.getCommodityCode();
					}
				case 1:
					return item.getCommodityName();
				case 2:
					// The first read of column 2 or 3 after a version change fetches both values
					// together and stamps the row, so the other column does not query again. If
					// the lookup returns false, the old values stay, but the row is still stamped
					// and is not retried until the next version bump.
					if (item.getVersion() != version) {
						Number amount = new Number(0);
						Number unitPrice = new Number(0);
						if (CommodityAmount.getActualAmountAndUnitPrice(item.getCommodityCode(), item.getWarehouseCode(), item.getCommodityBatch(), amount, unitPrice)) {
							item.setUnitPriceWithVat(unitPrice);
							item.setAmount(amount);
						}
						item.setVersion(version);
					}
					return item.getUnitPriceWithVat();
				case 3:
					if (item.getVersion() != version) {
						Number amount = new Number(0);
						Number unitPrice = new Number(0);
						if (CommodityAmount.getActualAmountAndUnitPrice(item.getCommodityCode(), item.getWarehouseCode(), item.getCommodityBatch(), amount, unitPrice)) {
							item.setUnitPriceWithVat(unitPrice);
							item.setAmount(amount);
						}
						item.setVersion(version);								
					}
					return item.getAmount();
				case 4:
					return item.getUnit();				
				case 5:
					return item.getWarehouseCode();				
				case 6:
					// The name without punctuation, used by search as a second match target for
					// the name column.
					return item.getCommodityNameNoPunctuationChar(); //control for find				
				}
			}
			
			// Column indexes outside 0 to 6 give null.
			return null;
		}

		public long getVersion() {
			return version;
		}
	}

	/**
	 * Neither argument may be null. An empty string adds no filter for that column, and with both
	 * empty the pipeline is empty and all rows show. Each value is a case-insensitive prefix
	 * matched as plain text; code "12" keeps "123#7". With both given, a row must pass
	 * both filters.
	 */
	public void setFilter(String code, String name) {
		// Uses model indexes so the filters still target code and name after the user reorders
		// columns.
		int colCode = goodTable.getColumnExt(0).getModelIndex();
		int colName = goodTable.getColumnExt(1).getModelIndex();
		PatternFilter codeFilter = null;
		PatternFilter nameFilter = null;
		int count = 0;
		
		if (!code.equals("")) {
			count++;
			// Pattern.quote makes regex characters in the typed text match literally. The second
			// call sets the case-insensitive and Unicode case flags on the same expression.
			codeFilter = new PatternFilter("^" + Pattern.quote(code) + ".*", 0, colCode);
			codeFilter.setPattern("^" + Pattern.quote(code) + ".*", Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
		}
		if (!name.equals("")) {			
			count++;
			nameFilter = new PatternFilter("^" + Pattern.quote(name) + ".*", 0, colName);
			nameFilter.setPattern("^" + Pattern.quote(name) + ".*", Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);
		}
		
		// Sized to exactly the number of non-empty inputs, then filled again in a fixed order:
		// code first, then name.
		Filter[] filter = new Filter[count];
		count = 0;
		if (codeFilter != null) {
			filter[count] = codeFilter;
			count++;
		}
		if (nameFilter != null) {
			filter[count] = nameFilter;
			count++;
		}
		
		goodTable.setFilters(new FilterPipeline(filter));
		

		// Selects the first visible row after filtering, or clears the selection if nothing is
		// left.
		if (goodTable.getRowCount() > 0) {
			goodTable.setRowSelectionInterval(0, 0);
		} else {
			goodTable.clearSelection();
		}
	}

	/**
	 * Walks the visible rows in view order and compares upper-cased text, so "ab" matches "Abc".
	 * The first match is selected, scrolled to the top of the viewport, and true is returned. With
	 * no match, the selection is left unchanged and false is returned. For column 1, each row also
	 * tries the hidden column 6.
	 */
	public boolean search(String prefix, int column) {
		prefix = prefix.toUpperCase();
		for (int row=0; row< goodTable.getRowCount(); row++) {
			int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
			Object item = goodTable.getModel().getValueAt(modelRow, column);
			if (item != null) {
				String text = item.toString().toUpperCase();
				if (text != null && text.startsWith(prefix)) {
					goodTable.setRowSelectionInterval(row, row);
					
					Rectangle rect = goodTable.getCellRect(row, 0, true);
			        // The cast holds because the table was placed inside a JScrollPane, whose
			        // viewport is the table's parent.
			        JViewport viewport = (JViewport)goodTable.getParent(); // or scrollpane.getViewport()
			        viewport.setViewPosition(  new Point( (int)rect.getX(), (int)rect.getY() ) );					
					return true;
				}
			}
			
			if (column == 1) {
				item = goodTable.getModel().getValueAt(modelRow, 6);
				if (item != null) {
					String text = item.toString().toUpperCase();
					if (text != null && text.startsWith(prefix)) {
						goodTable.setRowSelectionInterval(row, row);
						
						Rectangle rect = goodTable.getCellRect(row, 0, true);
				        JViewport viewport = (JViewport)goodTable.getParent(); // or scrollpane.getViewport()
				        viewport.setViewPosition(  new Point( (int)rect.getX(), (int)rect.getY() ) );					
						return true;
					}
				}				
			}				
		}
		return false;
	}
	
	private class WarehouseHighlighter extends ConditionalHighlighter {

		private Map<String, Color> settings;
		private Color defaultColor;
		
		@Override
		protected boolean test(ComponentAdapter adapter) {
			int modelRow = goodTable.getFilters().convertRowIndexToModel(adapter.row);
			String warehouseCode = ((GoodTableModel)goodTable.getModel()).items.get(modelRow).getWarehouseCode();
			if (settings.containsKey(warehouseCode)) {
				
			}
			return false;
		}
		
	}

	/**
	 * Takes a view index, which is turned into a model index before the deletion event. A
	 * selection below the removed row moves up one, for example selected 5 with 2 removed becomes
	 * 4.
	 */
	public void rowRemoved(int row) {
		int selectedRow = goodTable.getSelectedRow(); 
		int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
		((AbstractTableModel)goodTable.getModel()).fireTableRowsDeleted(modelRow, modelRow);
		if (selectedRow > row) {
			goodTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
		}
	}

	public void rowInserted(int row) {
		int selectedRow = goodTable.getSelectedRow(); 
		int modelRow = goodTable.getFilters().convertRowIndexToModel(row);
		((AbstractTableModel)goodTable.getModel()).fireTableRowsInserted(modelRow, modelRow);
		// A selection at or below the inserted row moves down one, for example selected 3 with a
		// row inserted at 3 becomes 4.
		if (selectedRow >= row) {
			goodTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
		}		
	}

	/**
	 * Returns the model's refresh counter, which changes only when fireTableDataChanged runs.
	 */
	public long getVersion() {
		return ((GoodTableModel) goodTable.getModel()).getVersion();
	}
}
