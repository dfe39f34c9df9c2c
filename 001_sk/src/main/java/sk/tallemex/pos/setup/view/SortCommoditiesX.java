/*
 * Shows a modal dialog that lists an assortment's commodities with their sort index, working on
 * full Commodity data objects instead of raw arrays. The combo box is filled with the current
 * POS's menus. Selecting one fetches that menu's commodity codes, then opens each commodity by
 * code into the shared commodities list, which the table model reads. Editing the index column
 * sets the value on the object and saves the whole object back through the controller's
 * Commodity.save.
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
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import localization.Localization;

import org.jdesktop.swingx.JXTable;

import sk.tallemex.pos.data.dao.Commodity;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.utils.MsgUtils;

public class SortCommoditiesX extends JDialog implements ActionListener {

	/**
	 * Shows each menu as "menuCode - name" and a null entry as a single space, so the empty row
	 * keeps normal height.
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
	 * Reads rows from the outer commodities list rather than DefaultTableModel's own data, so
	 * changes to that list need fireTableDataChanged to become visible.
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

			// Returned for any column index outside 0..2.
			return "";
		}

		@Override
		public int getRowCount() {
			return commodities.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			Commodity c = commodities.get(row);
			switch (column) {
			case 0:
				return c.getCommodityCode();

			case 1:
				return c.getCommodityName();

			case 2:
				return c.getSortimentIndex();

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
			if (column == 2) {
				Commodity c = commodities.get(row);
				// A null value is ignored. Otherwise the Integer is unboxed and stored on the
				// Commodity before saving, so a failed save leaves the object and the table
				// showing the new index while the error is reported.
				if (aValue != null) {
					int index = (Integer) aValue;
					c.setSortimentIndex(index);
					try {
						sk.tallemex.pos.data.db.controller.Commodity.save(c);
					} catch (Exception e) {
						MsgUtils
								.error(e.getMessage(), SortCommoditiesX.this);
					}
				}
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return String.class;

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

	/**
	 * Holds the Commodity objects of the selected menu, refilled by loadCommodity and read by the
	 * table model; it is declared before the model that reads it.
	 */
	private List<Commodity> commodities = new ArrayList<Commodity>();
	private CommodityTableModel commodityTableModel = new CommodityTableModel();

	public SortCommoditiesX(Dialog owner) {
		super(owner, Localization
				.getString("dialog.setup.sort_commodities.title"), true);
		initComponents();
	}

	public SortCommoditiesX(Frame owner) {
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
		// Registered before loadAssortment fills the combo, so the selection made when the first
		// item is added loads that menu's commodities at once.
		comboAssortment.addActionListener(this);

		loadAssortment();
	}

	private void loadAssortment() {
		List<CommodityMenu> allMenu = new ArrayList<CommodityMenu>();
		try {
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
		// Clearing first means a failure leaves no rows from the previously selected menu.
		commodities.clear();
		List<String> commodityCodes = new ArrayList<String>();
		try {
			sk.tallemex.pos.data.db.controller.Commodity.getCommodityCodeForMenu(
					commodityMenu.getId(), commodityCodes);
			// Each code is opened separately, so a menu with n commodities costs one lookup plus n
			// opens. If an open throws, the loop stops, the rows loaded so far stay in the list,
			// and the error is shown.
			for (int i = 0; i < commodityCodes.size(); i++) {
				commodities.add(sk.tallemex.pos.data.db.controller.Commodity
						.open(commodityCodes.get(i)));
			}
		} catch (Exception e) {
			MsgUtils.error(e.getMessage(), this);
		}

		commodityTableModel.fireTableDataChanged();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == comboAssortment) {
			loadCommodity((CommodityMenu) comboAssortment.getSelectedItem());
		}
	}
}
