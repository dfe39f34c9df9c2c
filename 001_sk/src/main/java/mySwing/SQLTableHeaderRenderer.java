/*
 * Renders a table header cell as a panel holding the cell value's text, with two small buttons
 * labelled O and F on its west side.
 */
package mySwing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SQLTableHeaderRenderer extends JPanel implements TableCellRenderer {
	public final static int NONE = 0;
	public final static int DOWN = 1;
	public final static int UP = 2;
	protected int pushedColumn;
	protected JButton downButton;
	protected JButton upButton;

	public SQLTableHeaderRenderer() {
		pushedColumn = -1;
		downButton = new JButton();
		// Zero insets keep each button no larger than its label.
		downButton.setMargin(new Insets(0, 0, 0, 0));
		upButton = new JButton();
		upButton.setMargin(new Insets(0, 0, 0, 0));

	}

	@Override
	public Component getTableCellRendererComponent(JTable iTable, Object iValue, boolean iIsSelected, boolean iHasFocus,
			int iRow, int iColumn) {

		// Each call builds a new panel and new buttons, so nothing from an earlier header cell
		// carries over; add without a constraint puts the label in the BorderLayout center.
		JPanel panel = new JPanel(new BorderLayout());
		// A null header value makes toString throw a NullPointerException here.
		panel.add(new JLabel(iValue.toString()));
		JPanel p1 = new JPanel();
		JButton orderButton = new JButton(new AbstractAction("O") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The O button's action only prints a fixed text to standard output.
				System.out.println("aaaaa");
			}
		});
		orderButton.setMargin(new Insets(0, 0, 0, 0));
		p1.add(orderButton);
		JButton findButton = new JButton("F");
		findButton.setMargin(new Insets(0, 0, 0, 0));
		p1.add(findButton);
		panel.add(p1, BorderLayout.WEST);
		return panel;
	}

}
