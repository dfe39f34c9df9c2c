/*
 * Lists commodity categories in a dialog owned by another Dialog or Frame, with the same CODE and
 * NAME columns as CommodityCategoriesList. EntityListDialog drives the table through the column
 * getters and item methods. Add and edit fill one modal CommodityCategoryDetail with a category
 * and printer choices, show it, save on submit and refresh the table row. Unlike
 * CommodityCategoriesList, it sets no loyalty-bonus flag on the detail and shows it without the
 * focus key calls.
 */
package sk.tallemex.pos.setup.view;

import general.ERPSingleton;

import helper.setup.standard.PrinterSetup;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import localization.Localization;

import org.jdesktop.swingx.decorator.Sorter;

import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.swing.StringAsNumberComparator;
import sk.tallemex.utils.MsgUtils;

public class CommodityCategoriesListDialog extends EntityListDialog
{

	public CommodityCategoriesListDialog(Dialog owner)
	{
		super(Localization.getString("dialog.setup.commodity_categories_list.title"), owner);
	}

	public CommodityCategoriesListDialog(Frame owner)
	{
		super(Localization.getString("dialog.setup.commodity_categories_list.title"), owner);
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();

		// register our comparator for this column
		// Column 0 is CODE, the first id in getTableColumnId, so keep that order.
		table.getColumnExt(0).setComparator(new StringAsNumberComparator());
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
		// On every window activation a click at 15,15 on the header is handed straight to each
		// listener's mouseClicked.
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
		// Keys must match the ids from getTableColumnId, because every column getter looks its
		// data up under them.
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
		category.setPosId(ERPSingleton.getPos().getId());

		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().
										  getPrintCommodityOrderToWarehouse().getPrintersSetup();

		List<String> printers = new ArrayList<String>();

		// A null entry and LOCAL come first, then each configured printer id; with one printer P
		// the list is [null, LOCAL, P].
		printers.add(null);
		printers.add("LOCAL");

		for(int i=0; i < printerSetup.size(); i++)
			printers.add(printerSetup.get(i).getPrinterId());

		detail.setCategory(category);
		detail.setPrinters(printers);
		detail.initDialog();
		// The detail is modal, so setVisible blocks here until it is hidden, and isSubmitted is
		// read only after that.
		detail.setVisible(true);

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

			// Re-reads the saved row by POS id and by the category's id after save, inserts it
			// into the model and selects the last row.
			sqlModel.insert(sk.tallemex.pos.data.db.controller.CommodityCategory.getQueryRow(ERPSingleton.getPos().getId(),
																	category.getId()));

			setRowSelected(sqlModel.getRowCount()-1);
		}

		return false;
	}

	@Override
	protected boolean deleteItem(int index)
	{
		String name = (String)sqlModel.getValueAt(index, "name");

		if(MsgUtils.showYesNoDialog(Localization.getString("dialog.setup.commodity_categories_list.really_want_to_delete",
															new String[]{"%name"},
															new String[]{name}),
									 this)
			 == JOptionPane.YES_OPTION)
		{

		   // The id column is read as a Long; delete returns true only after a confirmed delete
		   // that succeeds.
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

		   return true;
		}

		return false;
	}

	@Override
	protected boolean editItem(int index)
	{
		Long id = (Long)sqlModel.getValueAt(index, "id");
		// Opens the record fresh by id; a null or new result returns false before the dialog is
		// shown.
		CommodityCategory category = sk.tallemex.pos.data.db.controller.CommodityCategory.open(id);

		List<PrinterSetup> printerSetup = ERPSingleton.getConfig().getStandardSetup().
										  getPrintCommodityOrderToWarehouse().getPrintersSetup();

		List<String> printers = new ArrayList<String>();

		printers.add(null);
		printers.add("LOCAL");

		for(int i=0; i < printerSetup.size(); i++)
			printers.add(printerSetup.get(i).getPrinterId());


		if (category == null || category.isNew())
			return false;

		detail.setCategory(category);
		detail.setPrinters(printers);
		detail.initDialog();
		detail.setVisible(true);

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

			// Refreshes the row in place at the same index and reselects it.
			sqlModel.update(index, sk.tallemex.pos.data.db.controller.CommodityCategory.getQueryRow(ERPSingleton.getPos().getId(),
																		   category.getId()));

			setRowSelected(index);
		}

		return false;
	}

	/**
	 * This initializer runs only after the EntityListDialog constructor returns, so detail is
	 * still null during that constructor; the list dialog itself is the detail's owner.
	 */
	private CommodityCategoryDetail detail = new CommodityCategoryDetail(this, true);
}
