package mySwing.table;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Added to a table header: a double click on the edge between two header cells fits the column
 * left of the edge to the widest of its header and cell contents.
 */
public class ColumnFitAdapter extends MouseAdapter {

	/** How near to the edge of a header cell a click counts as a click on the edge, in pixels. */
	private static final int EDGE = 3;

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !(e.getSource() instanceof JTableHeader)) {
			return;
		}
		JTableHeader header = (JTableHeader) e.getSource();
		JTable table = header.getTable();
		if (table == null) {
			return;
		}
		Point p = e.getPoint();
		int column = header.columnAtPoint(p);
		if (column < 0) {
			return;
		}
		java.awt.Rectangle r = header.getHeaderRect(column);
		if (p.x < r.x + EDGE) {
			column--;
		} else if (p.x < r.x + r.width - EDGE) {
			return;
		}
		if (column < 0) {
			return;
		}
		TableColumn tableColumn = header.getColumnModel().getColumn(column);
		if (!tableColumn.getResizable()) {
			return;
		}
		int width = 0;
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if (renderer == null) {
			renderer = header.getDefaultRenderer();
		}
		Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
		width = c.getPreferredSize().width;
		for (int row = 0; row < table.getRowCount(); row++) {
			c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		header.setResizingColumn(tableColumn);
		tableColumn.setWidth(width + 2 * EDGE);
		tableColumn.setPreferredWidth(width + 2 * EDGE);
		header.setResizingColumn(null);
	}
}
