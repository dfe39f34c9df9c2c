/*
 * Lists Payment objects in a three-column table: payment type name, currency code and amount. The
 * items list is the only data behind the table model, and the model reads it on every call.
 * clearItems, addPayment and removePayment each change the list and then fire the matching model
 * event, so the table repaints only the affected rows. After an add or remove the table scrolls to
 * its last row.
 */
package view.shopper;

import helper.Payment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.swing.NumberTableRenderer;

public class ROAPOPanel extends InnerPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Three empty headers; the array's length sets the model's column count.
	 */
	private static final String[] COLUMN_NAME = {"","",""};

	private JLabel label= new JLabel("", SwingConstants.CENTER);
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * The empty array data is only for construction; the constructor replaces the model.
	 */
	private JXTable table = new JXTable(new Object[0][0],COLUMN_NAME);
	private List<Payment> items = new ArrayList<Payment>();
	
	public ROAPOPanel() {
		label.setFont(label.getFont().deriveFont(30f));
		innerPanel.add(scrollPane);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(table);
		
		table.setModel(new AbstractTableModel() {

			@Override
			public int getColumnCount() {
				return COLUMN_NAME.length;
			}

			@Override
			public int getRowCount() {
				// Row count is read live from items, so items must change only together with a
				// fired table event.
				return items.size();
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Payment p = items.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return p.getPaymentType().getName(); 
				case 1:
					return p.getPaymentType().getCurrency().getCurrencyCode();
				case 2:
					return p.getAmount();
				}
				return null;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return String.class; 
				case 1:
					return String.class;
				case 2:
					// Declaring the amount column as Number makes the table use the Number
					// renderer registered below.
					return sk.tallemex.math.Number.class;
				}
				return super.getColumnClass(columnIndex);
			}
		});
		// Registered by class, so it applies only to columns whose getColumnClass returns Number,
		// here column 2.
		table.setDefaultRenderer(sk.tallemex.math.Number.class, new NumberTableRenderer(2));
	}

	public void setText(String text){
		label.setText(text);
	}
	
	@Override
	public void displayAt(JFrame panel,int posX, int posY, int width,int height) {
		scrollPane.setLocation(10, 20);
		scrollPane.setSize(width-20, height-30);
		super.displayAt(panel, posX, posY, width, height);
	}

	public void clearItems() {
		items.clear();
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
	}

	public void addPayment(Payment payment){
		items.add(payment);
		((AbstractTableModel)table.getModel()).fireTableRowsInserted(items.size()-1, items.size()-1);
		// Scrolls so the newly appended last row is visible.
		table.scrollRectToVisible(table.getCellRect(items.size()-1, 0, true));
	}


	public void removePayment(Payment payment){
		for (int i = 0; i < items.size(); i++) {
			// Matches by identity, not equals, so only the very same Payment object is removed,
			// and only its first occurrence.
			if (items.get(i) == payment) {
				items.remove(i);
				((AbstractTableModel)table.getModel()).fireTableRowsDeleted(i, i);
				// Shows the new last row after the removal.
				table.scrollRectToVisible(table.getCellRect(items.size()-1, 0, true));
				break;
			}
		}
	}

	@Override
	public JLabel getInputLabel() {
		return label;
	}
}
