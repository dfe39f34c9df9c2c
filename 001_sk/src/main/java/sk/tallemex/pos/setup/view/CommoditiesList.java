/*
 * A Swing list window for the commodities of the current POS. It supplies the table's column ids,
 * titles, SQL names and types, and adds, edits and deletes rows through one shared CommodityDetail
 * dialog and confirmation prompts. It also offers three extra actions: printing a price list
 * through a Jasper template, opening a sort dialog and opening a price recalculation dialog. Each
 * action is reachable from both the popup menu and a Ctrl keystroke. A submitted add or edit first
 * saves the commodity, then the store amounts stamped with its code, and then reloads that one
 * table row from a query.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.Commodity;
import helper.CommodityEan;
import helper.setup.standard.PrinterSetup;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

import localization.Localization;

import org.jdesktop.swingx.decorator.Sorter;

import sk.tallemex.jasperrerport.JasperReport;
import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.dao.CommodityRechargeGroup;
import sk.tallemex.pos.data.db.controller.general.DbController;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.swing.StringAsNumberComparator;
import sk.tallemex.utils.MsgUtils;

/**
 * Table, sqlModel, selectedIndex, columnDefinition and mainController are inherited from
 * EntityList, and every action here reads from or writes to them.
 */
@SuppressWarnings("serial")
public class CommoditiesList extends EntityList {

	/**
	 * Used only by the print action, to log a failure while reading one commodity's price row.
	 */
	protected static Logger logger = Logger.getLogger(CommoditiesList.class.toString());

	/**
	 * Created lazily by whichever of initComponent or createUserDefinedMenuItem runs first, so the
	 * keystrokes and the menu items share the same three action instances.
	 */
	private AbstractAction printAction;
	private AbstractAction sortAction;
	private AbstractAction recalculatePriceAction;

	public CommoditiesList(MainController controller) {
		super(Localization.getString("dialog.setup.commodities_list.title"), controller);
		this.setSize(750, 500);
	}


	/**
	 * Binds Ctrl+P, Ctrl+O and Ctrl+C to print, sort and recalculate, using the same keys the menu
	 * items show as accelerators. The null checks mean an action is created at most once per
	 * window.
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		if (printAction == null) {
			createPrintAction();
		}
		if (sortAction == null) {
			createSortAction();
		}
		if (recalculatePriceAction == null) {
			createRecalculatePriceAction();
		}
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys fire while focus is on any component
		// inside this window, not only on the window itself.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), "PRINT");
		getActionMap().put("PRINT", printAction);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK), "SORT");
		getActionMap().put("SORT", sortAction);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), "RECALCULATE");
		getActionMap().put("RECALCULATE", recalculatePriceAction);
		// Column 0 is CODE in the order from getTableColumnId, so its sorting goes through
		// StringAsNumberComparator instead of the column's default comparison.
		table.getColumnExt(0).setComparator(new StringAsNumberComparator());
	}

	/**
	 * Builds a left-button single click at point (15, 15) of the table header and hands it to each
	 * header mouse listener in turn. This makes header-click handling, such as sorting by the
	 * column under that point, run each time the frame is activated.
	 */
	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
		MouseListener[] ml = table.getTableHeader().getMouseListeners();
		// The event id is passed as the literal 1, not a named MouseEvent constant. The listeners
		// are called directly, so the id never goes through the event queue.
		MouseEvent mouseEvent = new MouseEvent(
				table.getTableHeader(), 1, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 15, 15, 1, false
				);
		for (int i=0; i<ml.length; i++) {
			ml[i].mouseClicked(mouseEvent);
		}
	}

	/**
	 * Each lookup here and in the next methods reads the entry that initColumnsDefinition stored
	 * under the id. An id with no entry fails when its getter is called.
	 */
	@Override
	protected Class<?> getTableColumnClass(Object columnId) {
		return columnDefinition.get(columnId).getColumnDataType();
	}

	/**
	 * The order of this array is the order of the table columns, and every id must be a key put in
	 * initColumnsDefinition.
	 */
	@Override
	protected Object[] getTableColumnId() {
		return new Object[] {"CODE", "NAME", "UNIT", "SELLING_PRICE_WITH_VAT", "ASSORTMENT", "CATEGORY", "MENU_NAME"};
	}

	@Override
	protected String getTableColumnTitle(Object columnId) {
		return columnDefinition.get(columnId).getTitle();
	}

	@Override
	protected String getTableColumnSQLName(Object columnId) {
		return columnDefinition.get(columnId).getSqlName();
	}

	/**
	 * Each entry pairs a localized title with the SQL column name the list query returns and the
	 * Java class the table uses for that column.
	 */
	@Override
	protected void initColumnsDefinition() {
		columnDefinition.put(
				"CODE", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.code"),
						"code", String.class));
		columnDefinition.put(
				"NAME", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.name"),
						"name", String.class));
		columnDefinition.put(
				"UNIT", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.unit"),
						"unit", String.class));
		// The price is the only column typed as Double, so the table treats it as a number rather
		// than as text.
		columnDefinition.put(
				"SELLING_PRICE_WITH_VAT", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.selling_price_with_vat"),
						"selling_price_with_vat", Double.class));
		columnDefinition.put(
				"ASSORTMENT", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.assortment"),
						"assortment", String.class));
		columnDefinition.put(
				"CATEGORY", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.category"),
						"category", String.class));
		columnDefinition.put(
				"MENU_NAME", new ColumnDefinition(
						Localization.getString("dialog.setup.commodities_list.column.menu_name"),
						"menu_name", String.class));
	}

	/**
	 * Returns exactly three items, in the order print, sort and recalculate. The menu text is set
	 * again after construction, and the accelerators match the bindings made in initComponent.
	 */
	@Override
	protected JMenuItem[] createUserDefinedMenuItem() {
		JMenuItem items[] = new JMenuItem[3];
		if (printAction == null) {
			createPrintAction();
		}
		if (sortAction == null) {
			createSortAction();
		}
		if (recalculatePriceAction == null) {
			createRecalculatePriceAction();
		}
		JMenuItem menuItem;
		menuItem = new JMenuItem(printAction);
		menuItem.setText(Localization.getString("dialog.setup.commodity_list.popup_menu.print_price_list"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
		items[0] = menuItem;
		menuItem = new JMenuItem(sortAction);
		menuItem.setText(Localization.getString("dialog.setup.commodity_list.popup_menu.order_for_sortiment_menu"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
		items[1] = menuItem;
		menuItem = new JMenuItem(recalculatePriceAction);
		menuItem.setText(Localization.getString("dialog.setup.commodity_list.popup_menu.recalculate_price"));
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		items[2] = menuItem;
		return items;
	}


	/**
	 * Prepares a blank commodity and the choice lists, shows the shared detail dialog, and on
	 * submit saves the commodity, its EANs and one amount record per store. It then appends the
	 * saved row to the table. It returns false on every path, whether it saved or not, because the
	 * table row is inserted here directly.
	 */
	@Override
	protected boolean addItem() {
		Commodity commodity = new Commodity();
		commodity.setPosId(ERPSingleton.getPos().getId());
		sk.tallemex.pos.setup.bean.Commodity c = new sk.tallemex.pos.setup.bean.Commodity();
		try {
			// The next code is the highest existing code plus one, formatted without decimals: max
			// "41" gives "42", and no rows give "1". Any failure, such as a non-numeric code, leaves
			// the code empty for the user to fill in.
			String maxCode = sk.tallemex.pos.data.db.controller.Commodity.getMaxCommodityCode();
			sk.tallemex.math.Number m = new sk.tallemex.math.Number(maxCode);
			m = m.add(sk.tallemex.math.Number.ONE);
			commodity.setCommodityCode(m.toString(0));
		} catch (Exception e) {
			commodity.setCommodityCode("");
		}
		// The leading null is put in before GetAllMenus receives the list, so it stands first as
		// the no-menu choice. If the query fails, the list holds only that null.
		List<CommodityMenu> menus = new ArrayList<CommodityMenu>();
		menus.add(0, null);
		try {
			menus = sk.tallemex.pos.data.db.controller.CommodityMenu.GetAllMenus(ERPSingleton.getPos().getId(), menus);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setMenus(menus);

		// Here the null is added after the fetch. A failed query therefore leaves a list whose
		// only item is the null choice.
		List<AgeTable> ageTables = new ArrayList<AgeTable>();
		try {
			ageTables = sk.tallemex.pos.data.db.controller.AgeTable.getAges(ERPSingleton.getPos().getId());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		ageTables.add(0, null);
		c.setAgeTables(ageTables);

		List<CommodityRechargeGroup> rechargeGroups = new ArrayList<CommodityRechargeGroup>();
		try {
			rechargeGroups = sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.getGroups(ERPSingleton.getPos().getId());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		rechargeGroups.add(0, null);
		c.setRechargeGroups(rechargeGroups);

		//Tlaciarnen
		{
			// Printer choices are, in order, null for none, LOCAL, and then the id of each printer
			// in the configured setup for printing orders to the warehouse.
			List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
			List<String> printers = new ArrayList<String>();
			printers.add(null);
			printers.add("LOCAL");
			for (int i=0; i<printerSetup.size(); i++) {
				printers.add(printerSetup.get(i).getPrinterId());
			}
			c.setPrinters(printers);
		}
		
		
		// The detail dialog is one shared instance, so the EANs, stores, bean and commodity are
		// all reset before initDialog to clear what the previous add or edit left there.
		detail.setEans("");
		// nastavim skladove zaznamy
		List<CommodityAmount> stores = new ArrayList<CommodityAmount>();
		CommodityAmount amount;
		// Creates one empty amount per store, with only the warehouse code set. For example, two
		// stores give two amounts, and the user fills in their prices in the dialog.
		for (int i=0; i<ERPSingleton.getStores().size(); i++) {
			amount = new CommodityAmount();
			amount.setWarehouseCode(ERPSingleton.getStores().get(i).getWarehouseCode());
			stores.add(amount);
		}
		detail.setStores(stores);
		if (commodity.getMenuId() == null) {
			c.setMenu(null);
		} else {
			c.setMenu(sk.tallemex.pos.data.db.controller.CommodityMenu.open(commodity.getMenuId()));
		}
		// The bean and the commodity must both be set before initDialog, which prepares the dialog
		// from them.
		detail.setCommodityBean(c);
		detail.setCommodity(commodity);
		detail.initDialog();
		// The RFID and bar code readers feed the dialog only while it is shown. The listeners are
		// removed right after setVisible returns, so scans do not reach a closed dialog.
		if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader().addRFIDListener(detail);
		}
		if (ERPSingleton.getBarCodeReader() != null) {
			ERPSingleton.getBarCodeReader().addBarCodeListener(detail);
		}
		// The code after setVisible reads isSubmitted, so it relies on setVisible blocking until
		// the dialog closes. The focus key is registered only for that span.
		ERPSingleton.registerFocusKey();
		detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();
		if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader().removeRFIDListener(detail);
		}
		if (ERPSingleton.getBarCodeReader() != null) {
			ERPSingleton.getBarCodeReader().removeBarCodeListener(detail);
		}
		// Nothing is written unless the user submitted the dialog. Cancelling leaves the database
		// and the table unchanged.
		if (detail.isSubmitted()) {
			String ean[];
			try {
				if (c.getMenu() == null) {
					commodity.setMenuId(null);
				} else {
					commodity.setMenuId(c.getMenu().getId());
				}
				// The commodity's own prices are copied from the first store amount, that is, the
				// first entry of ERPSingleton.getStores(). With no stores, they stay as they were.
				if (detail.getStores().size() > 0) {
					CommodityAmount ca = detail.getStores().get(0);
					commodity.setSellingPriceWithoutVat(ca.getSellingPriceWithoutVat());
					commodity.setSellingPriceWithVat(ca.getSellingPriceWithVat());
				}
				// The EAN text holds one code per line. For example, "111\n\n222" adds 111 and
				// 222, because a line that is empty or only spaces is skipped.
				ean = detail.getEans().split("\n");
				for (int i=0; i<ean.length; i++) {
					if (!ean[i].trim().equals("")) {
						CommodityEan e = new CommodityEan();
						e.setPosId(ERPSingleton.getPos().getId());
						e.setPackageLevel(null);
						e.setEan(ean[i]);
						commodity.addEan(e);
					}
				}
				// The commodity is saved before the amounts, and each amount is then stamped with
				// the commodity's code. Any SQLException in this block stops the save, shows the
				// error and returns false without touching the table.
				commodity.save();
				for (int i=0; i<detail.getStores().size(); i++) {
					detail.getStores().get(i).setCommodityCode(commodity.getCommodityCode());
					detail.getStores().get(i).save();
				}
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			// Loads just the new row, with its assortment and category, and appends it at the end
			// of the model. The last row is then selected to show the new commodity.
			sqlModel.insert(sk.tallemex.pos.data.db.controller.Commodity.getQueryRowWithSortimentAndCategory(
					ERPSingleton.getPos().getId(), commodity.getCommodityCode()));
			setRowSelected(sqlModel.getRowCount()-1);
		}
		return false;
	}


	/**
	 * Asks for confirmation with the row's name and code filled into the %name and %plu
	 * placeholders. It deletes by the row's id column and returns true only when the delete
	 * succeeded.
	 */
	@Override
	protected boolean deleteItem(int index) {
		String name = (String)sqlModel.getValueAt(index, "name");
		String plu = (String)sqlModel.getValueAt(index, "code");
		if (MsgUtils.showYesNoDialog(
				Localization.getString(
						"dialog.setup.commodities_list.really_want_to_delete",
						new String[] {"%name", "%plu"},
						new String[] {name, plu}), this) == JOptionPane.YES_OPTION) {
			// The commodity key comes from the id column, not the displayed code column.
			String commodityCode = (String)sqlModel.getValueAt(index, "id");
			try {
				Commodity commodity = new Commodity(commodityCode, 0, 0);
				commodity.delete();
				// Returning true tells the caller that the row was removed. A refused confirmation
				// or an SQLException returns false.
				return true;
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
			}
		}
		return false;
	}


	/**
	 * Uses the same flow as addItem, but starts from the stored commodity, its stored EANs and its
	 * per-store amounts. On submit it replaces the table row at the same index, and it returns
	 * false on every path.
	 */
	@Override
	protected boolean editItem(int index) {
		// The id column is the key passed to the Commodity constructor. The two zeros are passed
		// as given.
		String commodityCode = (String)sqlModel.getValueAt(index, "id");
		Commodity commodity = new Commodity(commodityCode, 0, 0);
		sk.tallemex.pos.setup.bean.Commodity c = new sk.tallemex.pos.setup.bean.Commodity();
		List<CommodityMenu> menus = new ArrayList<CommodityMenu>();
		menus.add(0, null);
		try {
			menus = sk.tallemex.pos.data.db.controller.CommodityMenu.GetAllMenus(ERPSingleton.getPos().getId(), menus);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setMenus(menus);
		List<AgeTable> ageTables = new ArrayList<AgeTable>();
		try {
			ageTables = sk.tallemex.pos.data.db.controller.AgeTable.getAges(ERPSingleton.getPos().getId());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		ageTables.add(0, null);
		c.setAgeTables(ageTables);
		
		List<CommodityRechargeGroup> rechargeGroups = new ArrayList<CommodityRechargeGroup>();
		try {
			rechargeGroups = sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.getGroups(ERPSingleton.getPos().getId());
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		rechargeGroups.add(0, null);
		c.setRechargeGroups(rechargeGroups);

		//Tlaciarnen
		{
			List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
			List<String> printers = new ArrayList<String>();
			printers.add(null);
			printers.add("LOCAL");
			for (int i=0; i<printerSetup.size(); i++) {
				printers.add(printerSetup.get(i).getPrinterId());
			}
			c.setPrinters(printers);
		}
		
		
		// A failed EAN lookup is reported and the edit is not opened, so the stored EANs are kept.
		List<String> sEan = new ArrayList<String>();
		try {
			sk.tallemex.pos.data.db.controller.CommodityEan.getEans(
					ERPSingleton.getPos().getId(), commodity.getCommodityCode(), null, sEan);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
			return false;
		}
		// Joins the stored EANs one per line, in the same format that is split again on save. For
		// example, 111 and 222 become "111\n222".
		StringBuilder eans = new StringBuilder();
		for (int i=0; i<sEan.size(); i++) {
			if (i > 0) {
				eans.append("\n");
			}
			eans.append(sEan.get(i));
		}
		detail.setEans(eans.toString());
		// The amounts are read by POS number and the current store list, so the dialog shows one
		// amount per store for this commodity.
		List<CommodityAmount> stores =
			sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(),
					ERPSingleton.getStores(), commodity.getCommodityCode());
		detail.setStores(stores);
		if (commodity.getMenuId() == null) {
			c.setMenu(null);
		} else {
			c.setMenu(sk.tallemex.pos.data.db.controller.CommodityMenu.open(commodity.getMenuId()));
		}
		detail.setCommodityBean(c);
		detail.setCommodity(commodity);
		detail.initDialog();
		if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader().addRFIDListener(detail);
		}
		if (ERPSingleton.getBarCodeReader() != null) {
			ERPSingleton.getBarCodeReader().addBarCodeListener(detail);
		}
		ERPSingleton.registerFocusKey();
		detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();
		if (ERPSingleton.getRFIDReader() != null) {
			ERPSingleton.getRFIDReader().removeRFIDListener(detail);
		}
		if (ERPSingleton.getBarCodeReader() != null) {
			ERPSingleton.getBarCodeReader().removeBarCodeListener(detail);
		}
		// The submit branch matches addItem step for step: menu id, first store's prices, EAN
		// lines, then save the commodity before its amounts.
		if (detail.isSubmitted()) {
			String ean[];
			try {
				if (c.getMenu() == null) {
					commodity.setMenuId(null);
				} else {
					commodity.setMenuId(c.getMenu().getId());
				}
				if (detail.getStores().size() > 0) {
					CommodityAmount ca = detail.getStores().get(0);
					commodity.setSellingPriceWithoutVat(ca.getSellingPriceWithoutVat());
					commodity.setSellingPriceWithVat(ca.getSellingPriceWithVat());
				}
				ean = detail.getEans().split("\n");
				for (int i=0; i<ean.length; i++) {
					if (!ean[i].trim().equals("")) {
						CommodityEan e = new CommodityEan();
						e.setPosId(ERPSingleton.getPos().getId());
						e.setPackageLevel(null);
						e.setEan(ean[i]);
						commodity.addEan(e);
					}
				}
				commodity.save();
				for (int i=0; i<detail.getStores().size(); i++) {
					detail.getStores().get(i).setCommodityCode(commodity.getCommodityCode());
					detail.getStores().get(i).save();
				}
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			// Reloads the edited commodity's row from the database into the same model index and
			// reselects it, so computed columns such as assortment and category are refreshed.
			sqlModel.update(index, sk.tallemex.pos.data.db.controller.Commodity.getQueryRowWithSortimentAndCategory(
					ERPSingleton.getPos().getId(), commodity.getCommodityCode()));
			setRowSelected(index);
		}
		return false;
	}

	/**
	 * A single CommodityDetail, owned by the main frame, is reused by every add and edit in this
	 * window.
	 */
	private CommodityDetail detail = new CommodityDetail(mainController.getFrame(), true);
	
	/**
	 * Vytvori akciu na tlac cennika pre vybrane tovary.
	 */
	private void createPrintAction() {
		// The print action collects the chosen commodity ids, asks for a .jasper template and
		// reads one price row per id. It then either prints the report directly or generates it,
		// depending on the configuration.
		printAction = new AbstractAction(
				Localization.getString("dialog.setup.commodity_list.popup_menu.print_price_list")) {
			@Override
			public void actionPerformed(ActionEvent event) {
				List<String> ids = new ArrayList<String>();
				// Rows marked in selectedIndex take precedence and are used as model indexes as
				// they are. Only when none are marked is the table's current row used, and that
				// row is a view index, so it is converted first because sorting can reorder rows.
				if (selectedIndex.size() != 0) {
					int index;
					for (int i=0; i<selectedIndex.size(); i++) {
						index = selectedIndex.get(i);
						String id = (String)sqlModel.getValueAt(index, "id");
						ids.add(id);
					}
				} else if (table.getSelectedRow() >= 0) {
					int index = table.convertRowIndexToModel(table.getSelectedRow());
					{
						String id = (String)sqlModel.getValueAt(index, "id");
						ids.add(id);
					}
				}
				if (ids.size() > 0) {
					final JFileChooser fileChooser = new JFileChooser();
					// A relative path, so the chooser starts in print_templates/PriceList under
					// the process's working directory.
					File currentDir = new File(
							"print_templates" + File.separator + "PriceList");
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fileChooser.setCurrentDirectory(currentDir);
					fileChooser.setFileFilter(new FileFilter() {
						@Override
						public boolean accept(File f) {
							// Directories stay visible so the user can navigate. Files match on a
							// .jasper ending in any letter case.
							if (f.isDirectory() || f.getName().toLowerCase().endsWith(".jasper")) {
								return true;
							}
							return false;
						}
						@Override
						public String getDescription() {
							return "Filter all jasper files.";
						}
					});
					if (fileChooser.showOpenDialog(CommoditiesList.this) == JFileChooser.APPROVE_OPTION) {
						String templateName = fileChooser.getSelectedFile().getAbsolutePath();
						Map<String, Object> params = new HashMap<String, Object>();
						// These report parameters are shared by all rows, while the per-commodity
						// values go into dataCollection.
						params.put("COMPANY_NAME", ERPSingleton.getCompany().getName());
						// The rate label is added only when a rate exists and is not zero. It is
						// formatted to 4 decimals after the fixed "1SKK=" prefix.
						if (ERPSingleton.getPos().getConvertibleExchangeRate() != null && 
								ERPSingleton.getPos().getConvertibleExchangeRate().compareTo(sk.tallemex.math.Number.ZERO) != 0) {
							params.put("DUAL_PRICE_EXCHANGE_RATE", "1SKK=" +
									ERPSingleton.getPos().getConvertibleExchangeRate().toString(4) + "EUR");
						}
						// The two currency labels swap depending on whether the POS runs in euro.
						if (ERPSingleton.getPos().isEuro()) {
							params.put("DUAL_PRICE_CURRENCY", "SKK");
							params.put("PRICE_CURRENCY", "EUR");
						} else {
							params.put("DUAL_PRICE_CURRENCY", "EUR");
							params.put("PRICE_CURRENCY", "SKK");
						}
						List<Map> dataCollection = new ArrayList<Map>();
						for (int i=0; i<ids.size(); i++) {
							// One query per id, with the id escaped and placed in quotes. The LEFT
							// JOIN still returns the commodity when it has no amount row, and its
							// prices are then null.
							String sql = "SELECT " +
									"commodity.commodity_code, " +
									"commodity_name, " +
									"capacity_unit, " +
									"capacity_size, " +
									"amount.selling_price_with_vat AS price, " +
									"amount.selling_price_with_vat_1 AS price1, " +
									"amount.selling_price_with_vat_2 AS price2, " +
									"amount.selling_price_with_vat_3 AS price3, " +
									"amount.selling_price_with_vat_4 AS price4, " +
									"amount.selling_price_with_vat_5 AS price5 " +
									"FROM user_codes.commodity commodity " +
									"LEFT JOIN warehouse.commodity_amount amount " +
									"ON (amount.commodity_code=commodity.commodity_code) " +
									"WHERE commodity.commodity_code='" +
									DbController.escaped(ids.get(i)) + "'";
							// Each commodity is read in its own statement and transaction. A
							// failure therefore affects only that commodity, which is logged,
							// rolled back and left out of the report.
							Statement stmt = null;
							try {
								stmt = ERPSingleton.getJdbcDatabase().getConnection().createStatement();
								ERPSingleton.getJdbcDatabase().getConnection().transactionBegin(stmt);
								sk.tallemex.sql.ResultSet rs = new sk.tallemex.sql.ResultSet(stmt.executeQuery(sql));
								// Only the first result row is used. If the join returns one row
								// per warehouse amount, the others are ignored.
								if (rs.next()) {
									String capacityUnit = rs.getString("capacity_unit");
									sk.tallemex.math.Number capacitySize = rs.getNumberFromDouble("capacity_size");
									Map<String, Object> fields = new HashMap<String, Object>();
									fields.put("COMMODITY_CODE", rs.getString("commodity_code"));
									fields.put("COMMODITY_NAME", rs.getString("commodity_name"));
									BigDecimal price;
									// The configured default price level chooses the column: 1 to
									// 5 pick price1 to price5, while null or any other value picks
									// price. For example, level 3 reads price3.
									if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == null) {
										// Objects.toString turns a null price into "0", so
										// BigDecimal gets a number even for a commodity without an
										// amount row.
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price"), "0"));
									} else if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == 1) {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price1"), "0"));
									} else if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == 2) {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price2"), "0"));
									} else if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == 3) {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price3"), "0"));
									} else if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == 4) {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price4"), "0"));
									} else if (ERPSingleton.getConfig().getShopperSetup().getDefaultPriceLevel() == 5) {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price5"), "0"));
									} else {
										price = new BigDecimal(java.util.Objects.toString(rs.getString("price"), "0"));
									}
									fields.put("PRICE", price);
									// A null result from getDualPrice means there is no dual
									// price. Both dual fields are then null, otherwise the dual
									// price is rounded half up to 2 decimals.
									sk.tallemex.math.Number euro = ERPSingleton.getPos().getDualPrice(
											new sk.tallemex.math.Number(price.toString()));
									if (euro == null) {
										fields.put("DUAL_PRICE", null);
									} else {
										fields.put("DUAL_PRICE", euro.getBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP));
									}
									// Rounded half up to the configured unit price precision. For
									// example, with precision 2, a price of 1.005 becomes "1.01".
									fields.put("SELLING_PRICE", new sk.tallemex.math.Number(
											price.setScale(ERPSingleton.getConfig().getUnitPricePrecision(),
													BigDecimal.ROUND_HALF_UP)).toString(ERPSingleton.getConfig().getUnitPricePrecision()));
									if (euro == null) {
										fields.put("DUAL_SELLING_PRICE", null);
									} else {
										fields.put("DUAL_SELLING_PRICE", euro.toString(
												ERPSingleton.getConfig().getUnitPricePrecision()));
									}
									// The unit price is left out when the unit is blank or the
									// capacity is missing or not positive. This also keeps the
									// next step from dividing by zero.
									if (capacityUnit == null || capacityUnit.trim().equals("") ||
											capacitySize == null || capacitySize.compareTo(sk.tallemex.math.Number.ZERO) <= 0) {
										fields.put("UNIT_PRICE", null);
										fields.put("CAPACITY_UNIT", null);
										fields.put("UNIT_DUAL_PRICE", null);
									} else {
										// The price per capacity unit is price divided by capacity
										// size. For example, a price of 1.20 with capacity 0.5
										// gives 2.40 per unit.
										sk.tallemex.math.Number unitPrice = sk.tallemex.math.Number.ONE.divide(capacitySize).multiply(price);
										sk.tallemex.math.Number unitEuro = ERPSingleton.getPos().getDualPrice(unitPrice);
										fields.put("UNIT_PRICE", unitPrice.toString(
												ERPSingleton.getConfig().getUnitPricePrecision()));
										fields.put("CAPACITY_UNIT", capacityUnit);
										if (euro == null) {
											fields.put("UNIT_DUAL_PRICE", null);
										} else {
											// The unit dual price is truncated, not rounded, to 3
											// decimals. For example, 4.56789 becomes "4.567".
											fields.put("UNIT_DUAL_PRICE",
													new sk.tallemex.math.Number(unitEuro.getBigDecimal().setScale(3, BigDecimal.ROUND_DOWN)).toString(3));
										}
									}
									dataCollection.add(fields);
								}
								// Committing and closing on the success path mirror the rollback
								// and close in the catch block. A failure of that rollback is
								// ignored.
								rs.close();
								ERPSingleton.getJdbcDatabase().getConnection().transactionCommit(stmt);
								stmt.close();
							} catch (Exception e) {
								logger.log(Level.SEVERE, e.getMessage(), e);
								if (stmt != null) {
									try {
										ERPSingleton.getJdbcDatabase().getConnection().transactionRollback(stmt);
										stmt.close();
									} catch (SQLException e1) {
									}
								}
							}
						}
						// If no commodity produced a row, the user gets the price-list-empty
						// message and no report is made.
						if (dataCollection.size() > 0) {
							try {
								// The configuration decides between sending the report straight to
								// the default printer and generating it. Errors from either path
								// are shown in a message.
								if (ERPSingleton.getConfig().isPrintDirectlyToDefaultPrinter()) {
									JasperReport.printJasperReport(
											templateName, params, dataCollection, mainController.getFrame());
								} else {
									JasperReport.generJasperReport(
											templateName, params, dataCollection, mainController.getFrame());
								}
							} catch (Exception e) {
								MsgUtils.error(e.getMessage());
							}
						} else {
							MsgUtils.error("errorMessage.price_list_empty");
						}
					}
				}
			}
		};
	}
	/**
	 * Every use opens a new SortCommodities dialog owned by the main frame. This list does not
	 * read any result from it.
	 */
	private void createSortAction() {
		sortAction = new AbstractAction(
				Localization.getString("dialog.setup.commodity_list.popup_menu.order_for_sortiment_menu")) {
			@Override
			public void actionPerformed(ActionEvent event) {
				SortCommodities dialog = new SortCommodities(mainController.getFrame());
				dialog.setVisible(true);
			}
		};
	}
	
	/**
	 * Inicializuje akciu na prepocitanie ceny tovarov.
	 */
	private void createRecalculatePriceAction() {
		// Collects ids the same way as the print action. It opens RecalculatePrice for those
		// commodities, and does nothing when no row is chosen.
		recalculatePriceAction = new AbstractAction(
				Localization.getString("dialog.setup.commodity_list.popup_menu.recalculate_price")) {
			@Override
			public void actionPerformed(ActionEvent event) {
				List<String> ids = new ArrayList<String>();
				if (selectedIndex.size() != 0) {
					int index;
					for (int i=0; i<selectedIndex.size(); i++) {
						index = selectedIndex.get(i);
						String id = (String)sqlModel.getValueAt(index, "id");
						ids.add(id);
					}
				} else if (table.getSelectedRow() >= 0) {
					int index = table.convertRowIndexToModel(table.getSelectedRow());
					{
						String id = (String)sqlModel.getValueAt(index, "id");
						ids.add(id);
					}
				}
				if (ids.size() > 0) {
					RecalculatePrice dialog = new RecalculatePrice(mainController.getFrame(), ids);
					dialog.setVisible(true);
				}
			}
		};
	}
}
