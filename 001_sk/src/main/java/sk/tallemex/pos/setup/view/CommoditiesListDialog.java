/*
 * Dialog for the commodity list: it shows commodities in a sortable table and adds, edits and
 * deletes them through one shared detail dialog. The column ids from getTableColumnId are looked
 * up in columnDefinition, which initColumnsDefinition fills, to get each column's title, SQL name
 * and data type. addItem and editItem both build the choice lists (menus, age tables, recharge
 * groups, printers), fill the detail dialog and show it. After a submit they save the commodity,
 * its EANs and its stock amounts, then insert or refresh the table row. A synthetic header click
 * is replayed each time the window is activated.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.Commodity;
import helper.CommodityEan;
import helper.setup.standard.PrinterSetup;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import localization.Localization;

import org.jdesktop.swingx.decorator.Sorter;

import sk.tallemex.pos.data.dao.AgeTable;
import sk.tallemex.pos.data.dao.CommodityAmount;
import sk.tallemex.pos.data.dao.CommodityMenu;
import sk.tallemex.pos.data.dao.CommodityRechargeGroup;
import sk.tallemex.swing.StringAsNumberComparator;
import sk.tallemex.utils.MsgUtils;

/**
 * Dialog pro spravu knihy tovaru
 */
public class CommoditiesListDialog extends EntityListDialog {

	/**
	 * konstruktor
	 * @param parent parentem je nejaky dialog
	 */
	public CommoditiesListDialog(Dialog parent) {
		super(Localization.getString("dialog.setup.commodities_list.title"), parent);
		// Only the Dialog-parent constructor sets a fixed size; the Frame-parent constructor keeps
		// whatever size the superclass gives.
		setSize(750, 500);
	}

	/**
	 * konstruktor
	 * @param parent parentem je okno
	 */
	public CommoditiesListDialog(Frame parent) {
		super(Localization.getString("dialog.setup.commodities_list.title"), parent);
	}

	/**
	 * inicializace komponent. specialni razeni sloupce kod desetinnymi cislami
	 */
	protected void initComponent() {
		super.initComponent();
		// CODE
		table.getColumnExt(0).setComparator(new StringAsNumberComparator());
	}
	
	public void windowActivated(WindowEvent e) {
		// Builds one synthetic click event on the table header and hands it to every header mouse
		// listener directly, so their header-click handling runs again on each window activation
		// without a real click.
		MouseListener ml[] = table.getTableHeader().getMouseListeners();
		MouseEvent me = new MouseEvent(table.getTableHeader(), 1, System.currentTimeMillis(), 16, 15, 15, 1,false);
		for (int i = 0; i < ml.length; i++){
			ml[i].mouseClicked(me);
		}
	}

	protected Class<?> getTableColumnClass(Object columnId) {
		
		// Every id returned by getTableColumnId must be a key put by initColumnsDefinition,
		// otherwise get returns null and this lookup throws; the same holds for the title and
		// SQL-name lookups below.
		return columnDefinition.get(columnId).getColumnDataType();
	}

	/**
	 * vraci sloupce tabulky
	 */
	protected Object[] getTableColumnId() {
		return new Object[] {
				"CODE",
				"NAME",
				"UNIT",
				"SELLING_PRICE_WITH_VAT",
				"ASSORTMENT",
				"MENU_NAME"
		};
	}

	/**
	 * vraci nazev sloupce
	 */
	protected String getTableColumnTitle(Object columnId) {
		return columnDefinition.get(columnId).getTitle();
	}

	protected String getTableColumnSQLName(Object columnId) {
		return columnDefinition.get(columnId).getSqlName();
	}
	
	protected void initColumnsDefinition() {
		columnDefinition.put("CODE", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.code"), "code", String.class));
		columnDefinition.put("NAME", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.name"), "name", String.class));
		columnDefinition.put("UNIT", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.unit"), "unit", String.class));
		// Only the price column is typed Double; every other column is handled as String,
		// including CODE, whose numeric ordering comes from the comparator instead.
		columnDefinition.put("SELLING_PRICE_WITH_VAT", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.selling_price_with_vat"), "selling_price_with_vat", Double.class));
		columnDefinition.put("ASSORTMENT", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.assortment"), "assortment", String.class));
		columnDefinition.put("MENU_NAME", new ColumnDefinition(Localization.getString("dialog.setup.commodities_list.column.menu_name"), "menu_name", String.class));
	}

	/**
	 * Pridani polozky Do knihy tovaru
	 * @return vzdy false
	 */
	protected boolean addItem() {
		// vytvorim novou komoditu
		Commodity commodity = new Commodity();
		// The new commodity is tied to the current POS id before the dialog sees it.
		commodity.setPosId(ERPSingleton.getPos().getId());
		
		// priprava hodnot pro jlist
		sk.tallemex.pos.setup.bean.Commodity c = new sk.tallemex.pos.setup.bean.Commodity();
		List<CommodityMenu> menus = new ArrayList<CommodityMenu>();
		// The leading null entry lets the user pick no menu. GetAllMenus receives this list and
		// its result replaces it, so on SQLException the list stays just [null] and the dialog
		// still opens.
		menus.add(0, null); // volba menu pro tovar, mozna bude null
		try {
			menus = sk.tallemex.pos.data.db.controller.CommodityMenu.GetAllMenus(ERPSingleton.getPos().getId(), menus);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}

		c.setMenus(menus);

		List<AgeTable> ageTables = new ArrayList<AgeTable>();
		// On a failed load the error is shown and the list keeps only the null choice, so adding
		// can still go on.
		ageTables.add(0, null); // tabulka hraniceni, muze tez byt null 
		try {
			ageTables.addAll(sk.tallemex.pos.data.db.controller.AgeTable.getAges(ERPSingleton.getPos().getId()));
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setAgeTables(ageTables);
		
		
		List<CommodityRechargeGroup> rechargeGroups = new ArrayList<CommodityRechargeGroup>();
		rechargeGroups.add(0, null); // skupina dobiti, muze tez byt null 
		try {
			rechargeGroups.addAll(sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.getGroups(ERPSingleton.getPos().getId()));
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setRechargeGroups(rechargeGroups);

		// pokusim se zjistit nastaveni tiskaren pro kuchynske tisky
		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
		List<String> printers = new ArrayList<String>();
		// Printer choices are null, then "LOCAL", then each configured kitchen printer id; with
		// two configured printers the list has four entries.
		printers.add(null);
		printers.add("LOCAL");
		for (int i = 0; i < printerSetup.size(); i++) {
			printers.add(printerSetup.get(i).getPrinterId());
		}
		c.setPrinters(printers);
		// specialne, eany nebudou ...
		detail.setEans("");
		
		// nyni jeste nejake skladove karty
		List<CommodityAmount> stores = new ArrayList<CommodityAmount>();
		// One empty stock amount is prepared per store, carrying only the warehouse code, for the
		// user to fill in.
		for (int i = 0; i < ERPSingleton.getStores().size(); i++) {
			CommodityAmount amount = new CommodityAmount();
			amount.setWarehouseCode(ERPSingleton.getStores().get(i).getWarehouseCode());
			stores.add(amount);
		}
		detail.setStores(stores);
		
		detail.setCommodity(commodity);
		// For a fresh Commodity the menu id is checked anyway, and the menu is opened only when it
		// is non-null.
		if (commodity.getMenuId() == null) {
			c.setMenu(null);
		} else {
			c.setMenu(sk.tallemex.pos.data.db.controller.CommodityMenu.open(commodity.getMenuId()));
		}
		detail.setCommodityBean(c);
		detail.initDialog();
		// zobrazim dialog modalne
		detail.setVisible(true);
		// Nothing is saved unless the user submitted the detail dialog; on cancel the method just
		// returns false.
		if (detail.isSubmitted()) {
			// zde naprosto trivialne ulozim komoditu s dalsimi
			try {
				// The EAN text is split into lines and blank lines are skipped, so "123\n\n456"
				// gives two EANs; each kept line is stored as typed, without trimming.
				String ean[] = detail.getEans().split("\n");
				for (int i = 0; i < ean.length; i++) {
					if (!ean[i].trim().equals("")) {
						CommodityEan e = new CommodityEan();
						e.setPosId(ERPSingleton.getPos().getId());
						e.setPackageLevel(null);
						e.setEan(ean[i]);
						commodity.addEan(e);
					}
				}
				// The commodity is saved before its stock amounts, and each amount then gets the
				// commodity code the commodity holds after that save.
				commodity.save();
				
				// stav zasob
				for (int i = 0; i < detail.getStores().size(); i++) {
					detail.getStores().get(i).setCommodityCode(commodity.getCommodityCode());
					detail.getStores().get(i).save();
				}
				
			} catch (SQLException e) {
				// An SQLException from the EANs, the commodity or any amount shows an error and
				// returns false, and no table row is inserted.
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			
			// The new row is fetched by commodity code and appended to sqlModel here, which is why
			// the method still returns false.
			sqlModel.insert(sk.tallemex.pos.data.db.controller.Commodity.getQueryRow(ERPSingleton.getPos().getId(), commodity.getCommodityCode()));
			// pokusim se nastavit nove pridanou jako vybranou
			setRowSelected(sqlModel.getRowCount() - 1);
		}
		return false;
	}

	/**
	 * smazani komodity
	 * @param index pozice smazavama
	 * @return true pokud se smazani povede
	 */
	protected boolean deleteItem(int index) {
		// Name and code are read from the model row to fill the %name and %plu placeholders of the
		// confirmation text.
		String name = (String) sqlModel.getValueAt(index, "name");
		String plu = (String) sqlModel.getValueAt(index, "code");
		int answer = MsgUtils.showYesNoDialog(
						Localization.getString(
								"dialog.setup.commodities_list.really_want_to_delete", 
								new String[] { "%name", "%plu" },
								new String[] { name, plu } 
						), 
						this);
		if (answer == JOptionPane.YES_OPTION) {
			try {
				Commodity commodity = new Commodity(plu, 0, 0);
				commodity.delete();
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			// True is returned only when the user confirmed and the delete raised no SQLException;
			// a "no" answer or a failure gives false.
			return true;
		}
		return false;
	}

	/**
	 * editace komodity
	 * @param index editavaca
	 * @return vzdy false
	 */
	protected boolean editItem(int index) {
		String commodityCode = (String) sqlModel.getValueAt(index, "code");
		// The commodity is loaded by the code shown in the selected row.
		Commodity commodity = new Commodity(commodityCode, 0, 0);
		// priprava hodnot pro jlist
		sk.tallemex.pos.setup.bean.Commodity c = new sk.tallemex.pos.setup.bean.Commodity();
		List<CommodityMenu> menus = new ArrayList<CommodityMenu>();
		menus.add(0, null); // volba menu pro tovar, mozna bude null
		try {
			menus = sk.tallemex.pos.data.db.controller.CommodityMenu.GetAllMenus(ERPSingleton.getPos().getId(), menus);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}

		c.setMenus(menus);
		
		List<AgeTable> ageTables = new ArrayList<AgeTable>();
		ageTables.add(0, null); // tabulka hraniceni, muze tez byt null 
		try {
			ageTables.addAll(sk.tallemex.pos.data.db.controller.AgeTable.getAges(ERPSingleton.getPos().getId()));
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setAgeTables(ageTables);
		
		
		List<CommodityRechargeGroup> rechargeGroups = new ArrayList<CommodityRechargeGroup>();
		rechargeGroups.add(0, null); // skupina dobiti, muze tez byt null 
		try {
			rechargeGroups.addAll(sk.tallemex.pos.data.db.controller.CommodityRechargeGroup.getGroups(ERPSingleton.getPos().getId()));
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
		}
		c.setRechargeGroups(rechargeGroups);
		// pokusim se zjistit nastaveni tiskaren pro kuchynske tisky
		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().getPrintCommodityOrderToWarehouse().getPrintersSetup();
		List<String> printers = new ArrayList<String>();
		printers.add(null);
		printers.add("LOCAL");
		for (int i = 0; i < printerSetup.size(); i++) {
			printers.add(printerSetup.get(i).getPrinterId());
		}
		c.setPrinters(printers);
		
	
		
		// specialne, doplnim eany ...
		List<String> sEan = new ArrayList<String>();
		try {
			// The commodity's EANs are collected into sEan; if that load fails the error is shown
			// and the dialog is not opened at all.
			sk.tallemex.pos.data.db.controller.CommodityEan.getEans(ERPSingleton.getPos().getId(), commodity.getCommodityCode(), null, sEan);
		} catch (SQLException e) {
			MsgUtils.error(e.getMessage(), this);
			return false;
		}
		StringBuilder eans = new StringBuilder();
		for (int i = 0; i < sEan.size(); i++) {
			// EANs are joined one per line, so ["a","b"] becomes "a\nb", the same format that is
			// split again after submit.
			if (i > 0) eans.append("\n");
			eans.append(sEan.get(i) );
		}
		detail.setEans(eans.toString());
		
		// Stock amounts come from the database for every store and this commodity, so the dialog
		// shows the current stock levels.
		List<CommodityAmount> stores = sk.tallemex.pos.data.db.controller.CommodityAmount.getList(ERPSingleton.getPos().getPosNumber(), ERPSingleton.getStores(), commodity.getCommodityCode());
		detail.setStores(stores);
		detail.setCommodity(commodity);
		if (commodity.getMenuId() == null) {
			c.setMenu(null);
		} else {
			c.setMenu(sk.tallemex.pos.data.db.controller.CommodityMenu.open(commodity.getMenuId()));
		}
		detail.setCommodityBean(c);
		detail.initDialog();
		detail.setVisible(true);
		if (detail.isSubmitted()) {
			// doplnim komoditu, musim ji doplnit do SQLove tabulky ...
			// zde naprosto trivialne ulozim komoditu s dalsimi
			try {
				// As in addItem, each non-blank line of the edited text becomes a CommodityEan
				// added to the commodity before it is saved.
				String ean[] = detail.getEans().split("\n");
				for (int i = 0; i < ean.length; i++) {
					if (!ean[i].trim().equals("")) {
						CommodityEan e = new CommodityEan();
						e.setPosId(ERPSingleton.getPos().getId());
						e.setPackageLevel(null);
						e.setEan(ean[i]);
						commodity.addEan(e);
					}
				}
				commodity.save();
				
				// stav zasob
				for (int i = 0; i < detail.getStores().size(); i++) {
					detail.getStores().get(i).setCommodityCode(commodity.getCommodityCode());
					detail.getStores().get(i).save();
				}
				
			} catch (SQLException e) {
				MsgUtils.error(e.getMessage(), this);
				return false;
			}
			
			// The row at index is replaced in place by a fresh query of the commodity, this one
			// including the assortment, and that row is then selected again.
			sqlModel.update(index,
					sk.tallemex.pos.data.db.controller.Commodity.getQueryRowWithSortiment(
							ERPSingleton.getPos().getId(), 
							commodity.getCommodityCode()
					)
			);
			// pokusim se nastavit aktualne editovanou jako vybranou
			setRowSelected(index);
		}
		return false;
	}
	
	/** celkovy detail komodity */
	private CommodityDetail detail = new CommodityDetail(this, true); 
}
