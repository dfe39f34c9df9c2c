package sk.tallemex.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table whose columns can be hidden, by the program or by the user through the popup menu of the
 * header; the fixed columns stay out of that menu.
 */
public class Table extends JTable {

	private static final long serialVersionUID = 1L;

	private int[] fixedColumns = new int[0];

	/** hidden columns by their model index */
	private TreeMap<Integer, TableColumn> hiddenColumns = new TreeMap<Integer, TableColumn>();

	public Table() {
		super();
		init();
	}

	public Table(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		init();
	}

	private void init() {
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showColumnMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showColumnMenu(e);
			}
		});
	}

	private void showColumnMenu(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < getModel().getColumnCount(); i++) {
			if (isFixedColumn(i))
				continue;
			final int modelIndex = i;
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(getModel().getColumnName(i), isVisibleColumn(getColumnModel(), i));
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ev) {
					if (item.isSelected())
						showColumn(modelIndex);
					else
						hideColumn(modelIndex);
				}
			});
			menu.add(item);
		}
		if (menu.getComponentCount() > 0)
			menu.show(getTableHeader(), e.getX(), e.getY());
	}

	private boolean isFixedColumn(int modelIndex) {
		for (int c : fixedColumns)
			if (c == modelIndex)
				return true;
		return false;
	}

	public void setFixedColumns(int[] fixedColumns) {
		this.fixedColumns = fixedColumns;
	}

	/**
	 * Is a column with the given model index in the column model?
	 */
	public boolean isVisibleColumn(TableColumnModel columnModel, int modelIndex) {
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			if (columnModel.getColumn(i).getModelIndex() == modelIndex)
				return true;
		return false;
	}

	/**
	 * Hides exactly the columns with the given model indexes; the other hidden columns are shown
	 * again.
	 */
	public void hideColumns(int[] modelIndexes) {
		for (Integer i : hiddenColumns.keySet().toArray(new Integer[0]))
			if (Arrays.binarySearch(sorted(modelIndexes), i) < 0)
				showColumn(i);
		for (int i : modelIndexes)
			hideColumn(i);
	}

	private static int[] sorted(int[] a) {
		int[] s = a.clone();
		Arrays.sort(s);
		return s;
	}

	private void hideColumn(int modelIndex) {
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn column = cm.getColumn(i);
			if (column.getModelIndex() == modelIndex) {
				hiddenColumns.put(modelIndex, column);
				cm.removeColumn(column);
				return;
			}
		}
	}

	private void showColumn(int modelIndex) {
		TableColumn column = hiddenColumns.remove(modelIndex);
		if (column == null || modelIndex >= getModel().getColumnCount())
			return;
		TableColumnModel cm = getColumnModel();
		cm.addColumn(column);
		// back to its place in model order
		int to = 0;
		while (to < cm.getColumnCount() - 1 && cm.getColumn(to).getModelIndex() < modelIndex)
			to++;
		cm.moveColumn(cm.getColumnCount() - 1, to);
	}

	/**
	 * Sets the preferred widths of the visible columns in their order; a size of 0 leaves that
	 * column as it is.
	 */
	public void setPreferredColumnSize(int[] sizes) {
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < sizes.length && i < cm.getColumnCount(); i++)
			if (sizes[i] > 0)
				cm.getColumn(i).setPreferredWidth(sizes[i]);
	}

	/**
	 * Number of whole rows that fit in the visible part of the table.
	 */
	public int getVisibleRowCount() {
		int height = getParent() instanceof JViewport ? getParent().getHeight() : getHeight();
		return height / getRowHeight();
	}

	/**
	 * Scrolls the cell into view.
	 */
	public void showCell(int row, int column) {
		scrollRectToVisible(getCellRect(row, column, true));
	}
}
