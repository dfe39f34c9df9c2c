/*
 * Shows a modal dialog for ordering the commodities of one assortment for the current point of
 * sale. The combo box is filled with that POS's CommodityMenu entries. Choosing one loads its
 * commodities into the shared commodities list as {code, name, index} arrays, and the table model
 * reads and edits that list directly. Editing the index cell, or using the Utility menu to
 * renumber all rows by code or by name, changes the arrays in place and writes each changed index
 * through Commodity.updateCommodity.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.db.controller.Commodity;
import sk.tallemex.utils.MsgUtils;

public class SortCommodities extends JDialog implements ActionListener {

	/**
	 * Renders combo entries as "menuCode - name"; a null entry becomes a single space so the empty
	 * row keeps normal height instead of collapsing.
	 */
	private class AssortmentCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			if (value == null) {
				return super.getListCellRendererComponent(list, " ", index,
						isSelected, cellHasFocus);
			}

			if (value instanceof CommodityMenu) {
				CommodityMenu aMenu = (CommodityMenu) value;
				return super.getListCellRendererComponent(list, aMenu
						.getMenuCode()
						+ " - " + aMenu.getName(), index, isSelected,
						cellHasFocus);
			}

			return super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
		}

	}

	/**
	 * Ignores DefaultTableModel's own storage for reads and serves rows straight from the outer
	 * commodities list. Any change to that list must be followed by fireTableDataChanged so the
	 * table repaints.
	 */
	private class CommodityTableModel extends DefaultTableModel {

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Localization
						.getString("dialog.setup.sort_commodities.commodity.code");

			case 1:
				return Localization
						.getString("dialog.setup.sort_commodities.commodity.name");

			case 2:
				return Localization
						.getString("dialog.setup.sort_commodities.commodity.assortment_index");

			}

			// Reached for any column outside 0..2, giving an empty header.
			return "";
		}

		@Override
		public int getRowCount() {
			return commodities.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Each row array holds the code at 0, the name at 1 and the sort index at 2, as filled
			// by Commodity.getCommoditiesForMenu.
			Object[] arr = commodities.get(row);
			switch (column) {
			case 0:
				return (String) arr[0];

			case 1:
				return (String) arr[1];

			case 2:
				return (Integer) arr[2];

			default:
				return super.getValueAt(row, column);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			switch (column) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return true;

			default:
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int row, int column) {
			// Only the index column is editable; a null value, such as a cleared cell, is ignored,
			// so neither the array nor the database changes.
			if (column == 2) {
				Object[] arr = commodities.get(row);
				if (aValue != null) {
					Integer index = (Integer) aValue;
					// The array is updated before saving, so if updateCommodity throws, the table
					// still shows the new index while the error message is displayed.
					arr[2] = index;
					try {
						Commodity.updateCommodity((String) arr[0],
								(Integer) arr[2]);
					} catch (Exception e) {
						MsgUtils.error(e.getMessage(),
								SortCommodities.this);
					}
				}
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
			case 1:
				return String.class;
				
			case 2:
				return Integer.class;

			}
			return super.getColumnClass(columnIndex);
		}

	}

	private JComboBox comboAssortment = new JComboBox();
	private JXTable tableCommodity = new JXTable();
	private JMenuItem menuCreateIndexByCode = new JMenuItem(Localization
			.getString("dialog.setup.sort_commodities.menu.utility.create_index_by_code"));
	private JMenuItem menuCreateIndexByName = new JMenuItem(Localization
			.getString("dialog.setup.sort_commodities.menu.utility.create_index_by_name"));
	private JMenuItem menuAddEmptyToEnd = new JMenuItem(Localization
			.getString("dialog.setup.sort_commodities.menu.utility.add_empty_to_end"));

	/**
	 * Declared before commodityTableModel because the model's row count reads this list; the list
	 * must exist whenever the model asks for it.
	 */
	private List<Object[]> commodities = new ArrayList<Object[]>();
	private CommodityTableModel commodityTableModel = new CommodityTableModel();

	public SortCommodities(Dialog owner) {
		super(owner, Localization
				.getString("dialog.setup.sort_commodities.title"), true);
		initComponents();
	}

	public SortCommodities(Frame owner) {
		super(owner, Localization
				.getString("dialog.setup.sort_commodities.title"), true);
		initComponents();
	}

	private void initComponents() {

		setSize(400, 500);

		this.getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(tableCommodity);
		tableCommodity.setModel(commodityTableModel);

		this.getContentPane().add(scrollPane, BorderLayout.CENTER);

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		this.getContentPane().add(toolbar, BorderLayout.NORTH);

		toolbar
				.add(new JLabel(
						Localization
								.getString("dialog.setup.sort_commodities.select_sortiment")));
		toolbar.add(comboAssortment);
		comboAssortment.setRenderer(new AssortmentCellRenderer());
		// The listener is registered before loadAssortment fills the combo, so the selection
		// JComboBox makes when the first item is added reaches actionPerformed and loads that
		// assortment without a click.
		comboAssortment.addActionListener(this);

		JMenuBar menubar = new JMenuBar();
		JMenu menuUtility = new JMenu(Localization
				.getString("dialog.setup.sort_commodities.menu.utility"));
		menubar.add(menuUtility);
		menuCreateIndexByCode.addActionListener(this);
		menuUtility.add(menuCreateIndexByCode);

		menuCreateIndexByName.addActionListener(this);
		menuUtility.add(menuCreateIndexByName);

		menuAddEmptyToEnd.addActionListener(this);

		this.setJMenuBar(menubar);

		loadAssortment();
	}

	private void loadAssortment() {
		List<CommodityMenu> allMenu = new ArrayList<CommodityMenu>();
		try {
			// On SQLException the error is shown and allMenu stays the empty list created above,
			// so the combo ends up empty.
			allMenu = sk.tallemex.pos.data.db.controller.CommodityMenu
					.GetAllMenus(ERPSingleton.getPos().getId(), allMenu);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}

		comboAssortment.removeAllItems();
		for (int i = 0; i < allMenu.size(); i++) {
			comboAssortment.addItem(allMenu.get(i));
		}
	}

	private void loadCommodity(CommodityMenu commodityMenu) {
		// The list is cleared first, so a failed query leaves an empty table rather than rows from
		// the previous assortment.
		commodities.clear();
		try {
			Commodity.getCommoditiesForMenu(commodityMenu.getId(),
					commodities);
		} catch (Exception e) {
			MsgUtils.error(e.getMessage(), this);
		}

		commodityTableModel.fireTableDataChanged();
	}

	private void createIndexByCode() {
		int len = commodities.size();
		// The sort works on a copy of the list, so the table's row order stays as loaded. The
		// arrays themselves are shared, though, so the new indexes written below show up in the
		// visible rows.
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < len; i++) {
			list.add(commodities.get(i));
		}

		Comparator<Object[]> comparator = new Comparator<Object[]>() {

			// If both codes are numbers they compare by value ("9" before "10"). Numeric codes
			// come before non-numeric ones, and two non-numeric codes compare as text.
			public int compare(Object[] o1, Object[] o2) {
				String s1 = (String) o1[0];
				String s2 = (String) o2[0];
				// Both codes are parsed on every comparison; a code such as "007" parses to 7 and
				// ties with "7".
				Integer p1 = parseCode(s1);
				Integer p2 = parseCode(s2);
				if (p1 != null && p2 != null) {
					return p1.compareTo(p2);
				}
				if (p1 != null || p2 != null) {
					return p1 != null ? -1 : 1;
				}

				return s1.compareTo(s2);
			}

			private Integer parseCode(String s) {
				try {
					return Integer.parseInt(s);
				} catch (Exception ex) {
					// non-numeric codes are compared as text
					return null;
				}
			}
		};

		// Example: codes "10", "A1", "9" sort to "9", "10", "A1", which then get indexes 1, 2, 3.
		Collections.sort(list, comparator);

		len = list.size();
		for (int i = 0; i < len; i++) {
			Object[] arr = list.get(i);
			Integer oldIndex = (Integer) arr[2];
			int newIndex = i + 1;
			// Rows that already carry their new position are skipped, so renumbering a list that
			// is already in order sends no updates. A null index always counts as changed.
			if (oldIndex == null || oldIndex.intValue() != newIndex) {
				arr[2] = newIndex;

				try {
					Commodity.updateCommodity((String) arr[0],
							(Integer) arr[2]);
				} catch (Exception e) {
					MsgUtils.error(e.getMessage(), this);
				}
			}
		}

	}

	private void createIndexByName() {
		int len = commodities.size();
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < len; i++) {
			list.add(commodities.get(i));
		}

		Comparator<Object[]> comparator = new Comparator<Object[]>() {

			public int compare(Object[] o1, Object[] o2) {
				// Names compare as case-sensitive text, so "apple" sorts after "Zebra"; equal
				// names fall back to comparing codes as text, making the order repeatable.
				String s1 = (String) o1[1];
				String s2 = (String) o2[1];
				
				int compare = s1.compareTo(s2);
				if (compare == 0){
					return ((String) o1[0]).compareTo((String) o2[0]);
				}
				
				return compare;
			}
		};

		Collections.sort(list, comparator);

		len = list.size();
		for (int i = 0; i < len; i++) {
			Object[] arr = list.get(i);
			Integer oldIndex = (Integer) arr[2];
			int newIndex = i + 1;
			// As in createIndexByCode, indexes run 1..n in sorted order, and a save is issued only
			// for rows whose index differs.
			if (oldIndex == null || oldIndex.intValue() != newIndex) {
				arr[2] = newIndex;

				try {
					Commodity.updateCommodity((String) arr[0],
							(Integer) arr[2]);
				} catch (Exception e) {
					MsgUtils.error(e.getMessage(), this);
				}
			}
		}

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == comboAssortment) {
			// Reloads the table for the newly selected assortment on every combo action.
			loadCommodity((CommodityMenu) comboAssortment.getSelectedItem());
		} else if (e.getSource() == menuCreateIndexByCode) {
			createIndexByCode();
			// The renumbering mutates the row arrays without notifying the model, so the refresh
			// is fired here.
			commodityTableModel.fireTableDataChanged();
		} else if (e.getSource() == menuCreateIndexByName) {
			createIndexByName();
			commodityTableModel.fireTableDataChanged();
		} else if (e.getSource() == menuAddEmptyToEnd) {

		}

	}

}
