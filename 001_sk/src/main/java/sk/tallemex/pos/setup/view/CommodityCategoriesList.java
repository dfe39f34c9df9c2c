/*
 * Shows the current POS's commodity categories in a table with CODE and NAME columns, and lets the
 * user add, edit and delete them. EntityList calls back into the column getters,
 * initColumnsDefinition and the item methods, and every column lookup goes through
 * columnDefinition, keyed by the ids from getTableColumnId. Add and edit share one modal
 * CommodityCategoryDetail: each call loads it with a category, the printer choices and the
 * loyalty-bonus flag, then shows it. On submit the code saves through the database controller and
 * refreshes the table row from a fresh query, and delete asks for confirmation by name before
 * removing the record by id.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;

import localization.Localization;

import org.jdesktop.swingx.decorator.Sorter;

import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.setup.controller.MainController;
import sk.tallemex.swing.StringAsNumberComparator;
import sk.tallemex.utils.MsgUtils;

public class CommodityCategoriesList extends EntityList
{

	/**
	 * One modal detail dialog serves every add and edit; each call reloads it with setCategory and
	 * initDialog before showing it.
	 */
	private CommodityCategoryDetail detail;

	/**
	 * Takes a controller, and only this constructor sets the frame size, to 300 by 400.
	 */
	public CommodityCategoriesList(MainController controller, JFrame parentFrame)
	{
		super(Localization.getString("dialog.setup.commodity_categories_list.title"), controller);
		detail = new CommodityCategoryDetail(parentFrame, true);
		setSize(300, 400);
	}

	/**
	 * Passes a null controller to EntityList and leaves the size to the superclass.
	 */
	public CommodityCategoriesList(JFrame parentFrame)
	{
		super(Localization.getString("dialog.setup.commodity_categories_list.title"), null);
		detail = new CommodityCategoryDetail(parentFrame, true);
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		// register our comparator for this column
		// Column 0 is CODE, the first id in getTableColumnId. If that order changes, this
		// comparator moves to another column.
		table.getColumnExt(0).setComparator(new StringAsNumberComparator());
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e)
	{
		// On each activation of the internal frame, a click at point 15,15 on the header is
		// replayed by calling mouseClicked on every registered listener directly, not through the
		// event queue, so their click handling runs once per activation.
		MouseListener[] ml = table.getTableHeader().getMouseListeners();

		// synthetic click on the table header, dispatched to every header listener
		MouseEvent mouseEvent = new MouseEvent(table.getTableHeader(),
										       1, System.currentTimeMillis(),
										       InputEvent.BUTTON1_MASK, 15, 15,
										       1, false);

		for (int i = 0; i < ml.length; i++)
		{
			ml[i].mouseClicked(mouseEvent);
		}
	}

	@Override
	protected Class<?> getTableColumnClass(Object columnId)
	{
		return columnDefinition.get(columnId).getColumnDataType();
	}

	@Override
	protected Object[] getTableColumnId()
	{
		return new Object[]{"CODE", "NAME"};
	}

	@Override
	protected String getTableColumnTitle(Object columnId)
	{
		return columnDefinition.get(columnId).getTitle();
	}

	@Override
	protected String getTableColumnSQLName(Object columnId)
	{
		return columnDefinition.get(columnId).getSqlName();
	}

	@Override
	protected void initColumnsDefinition()
	{
		// Keys must match the ids in getTableColumnId; the lookups in the getters above read
		// whatever is stored under them.
		columnDefinition.put("CODE",
							 new ColumnDefinition(Localization.getString("dialog.setup.commodity_categories_list.column.code"),
												  "code",
												  String.class));

		columnDefinition.put("NAME",
							 new ColumnDefinition(Localization.getString("dialog.setup.commodity_categories_list.column.name"),
												  "name",
												  String.class));
	}

	@Override
	protected boolean addItem()
	{
		CommodityCategory category = new CommodityCategory();
		// The new category is tied to the current POS before the dialog sees it.
		category.setPosId(ERPSingleton.getPos().getId());

		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().
										  getPrintCommodityOrderToWarehouse().getPrintersSetup();

		// Choices for the dialog are a null entry, then the literal LOCAL, then each printer id
		// from the standard setup's commodity-order print setting, in that order; with printers A
		// and B the list is [null, LOCAL, A, B].
		List<String> printers = new ArrayList<String>();

		printers.add(null);
		printers.add("LOCAL");

		for(int i=0; i < printerSetup.size(); i++)
			printers.add(printerSetup.get(i).getPrinterId());

		detail.setCategory(category);
		detail.setPrinters(printers);
		detail.setLoyaltyBonus(ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().isEnabled());
		detail.initDialog();

		// The detail is modal, so setVisible blocks until it is hidden, and the focus key register
		// and unregister calls run around that whole display.
		ERPSingleton.registerFocusKey();
			detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();

		// Nothing is saved unless the dialog reports a submit; the category object is then written
		// as the dialog left it.
		if (detail.isSubmitted())
		{
			try
			{
				sk.tallemex.pos.data.db.controller.CommodityCategory.save(category);
			}
			catch (SQLException e)
			{
				// After a failed save the error is shown and the table is left unchanged.
				MsgUtils.error(e.getMessage(), this);
				return false;
			}

			// Re-reads the row by POS id and by the id the category carries after save, adds it to
			// the model and selects the last model row; with 5 rows after the insert, row 4 is
			// selected.
			sqlModel.insert(sk.tallemex.pos.data.db.controller.CommodityCategory.getQueryRow(ERPSingleton.getPos().getId(),
																	category.getId()));

			setRowSelected(sqlModel.getRowCount()-1);
		}

		// The row is already inserted above, so false is returned both after a save and after a
		// cancel.
		return false;
	}

	@Override
	protected boolean deleteItem(int index)
	{
		// The row's name fills %name in the confirmation text.
		String name = (String)sqlModel.getValueAt(index, "name");

		if(MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.commodity_categories_list.really_want_to_delete",
															new String[]{"%name"},
															new String[]{name}),
									 this)
			 == JOptionPane.YES_OPTION)
		{

		   // The model must hold an id column of type Long, even though only CODE and NAME are
		   // shown.
		   Long id = (Long)sqlModel.getValueAt(index, "id");

		   try
		   {
		      sk.tallemex.pos.data.db.controller.CommodityCategory.delete(id.longValue());
		   }
		   catch (SQLException e)
		   {
		      MsgUtils.error(e.getMessage(), this);
		      return false;
		   }

		   // Returns true only when the user confirmed and the delete succeeded; No or an SQL
		   // error return false.
		   return true;
		}

		return false;
	}

	@Override
	protected boolean editItem(int index)
	{
		Long id = (Long)sqlModel.getValueAt(index, "id");
		// The category is opened fresh from the database by id rather than built from the table
		// row's values.
		CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(id);

		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().
										  getPrintCommodityOrderToWarehouse().getPrintersSetup();

		List<String> printers = new ArrayList<String>();

		printers.add(null);
		printers.add("LOCAL");

		for(int i=0; i < printerSetup.size(); i++)
			printers.add(printerSetup.get(i).getPrinterId());

		// A record that can't be opened or comes back new ends the edit before the dialog is
		// shown, returning false.
		if (category == null || category.isNew())
			return false;

		detail.setPrinters(printers);
		detail.setCategory(category);
		detail.setLoyaltyBonus(ERPSingleton.getConfig().getShopperSetup().getLoyaltyBonus().isEnabled());
		detail.initDialog();

		ERPSingleton.registerFocusKey();
			detail.setVisible(true);
		ERPSingleton.unregisterFocusKey();

		if (detail.isSubmitted())
		{
			try
			{
				sk.tallemex.pos.data.db.controller.CommodityCategory.save(category);
			}
			catch (SQLException e)
			{
				MsgUtils.error(e.getMessage(), this);
				return false;
			}

			// Replaces the row at the same index with a fresh query result and keeps it selected.
			sqlModel.update(index, sk.tallemex.pos.data.db.controller.CommodityCategory.getQueryRow(ERPSingleton.getPos().getId(),
																		   category.getId()));

			setRowSelected(index);
		}

		return false;
	}
}
