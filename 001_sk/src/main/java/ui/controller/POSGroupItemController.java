/*
 * Lets the cashier merge selected commodity lines of a working bill into named group lines and
 * split them again, then writes the result back into the bill. runDialog sorts the bill's lines
 * into three lists (groups, wrapped commodity lines, all other lines), and group and ungroup edit
 * only those lists while the dialog is open. The bill itself changes only in submitInvoke, which
 * empties it and re-adds the lists.
 */
package ui.controller;

import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillGroupItem;
import helper.WorkingBillItem;

import holder.WorkingBillCommodityItemForGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFrame;

import localization.Localization;

import sk.tallemex.math.Number;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.MsgUtils;

import view.standard.POSGroupItem;

public class POSGroupItemController extends Controller {
	static Logger logger = Logger.getLogger(ERPCashController.class.toString());
	private JFrame parentFrame;

	public POSGroupItemController(JFrame frame) {
		parentFrame = frame;
		dialog = new POSGroupItem(this, frame);
	}

	public boolean runDialog() {
		return runDialog(null);
	}

	/**
	 * Set by runDialog and read by submitInvoke; the three lists below are the working copy that
	 * group and ungroup edit.
	 */
	private WorkingBill bill = null;
	private List<WorkingBillCommodityItemForGroup> items = new ArrayList<WorkingBillCommodityItemForGroup>();
	private List<WorkingBillGroupItem> groupItems = new ArrayList<WorkingBillGroupItem>();
	private List<WorkingBillItem> otherItems = new ArrayList<WorkingBillItem>();
	public boolean runDialog(WorkingBill bill2) {
		canceled = true;
		bill = bill2;
		// The controller is reused across runs, so the lists are cleared before the bill is split
		// again.
		groupItems.clear();
		items.clear();
		otherItems.clear();
		for(int i = 0; i < bill.getItemCount(); i++) {
			if(bill.getAt(i) instanceof WorkingBillGroupItem) {
				groupItems.add((WorkingBillGroupItem) bill.getAt(i));
			} else if(bill.getAt(i) instanceof WorkingBillCommodityItem) {
				// Each commodity line is wrapped, and group reads the wrapper's isUseIt flag to
				// decide which lines to merge.
				items.add(new WorkingBillCommodityItemForGroup( (WorkingBillCommodityItem) bill.getAt(i) ));
			} else {
				otherItems.add(bill.getAt(i));
			}
		}
		((POSGroupItem) dialog).setGroupName("");
		((POSGroupItem) dialog).setGroupItems(groupItems);
		((POSGroupItem) dialog).setItems(items);

		getDialog().setVisible(true);

		if(isSubmitted()) {
			return true;
		} else {
			return false;
		}
	}

	public void submitInvoke() {
		// Removing from the last index down keeps each remaining index valid while the bill
		// shrinks.
		for (int i = bill.getItemCount() - 1; i >= 0; i--) {
			bill.removeAt(i);
		}

		// Because of this order, the bill ends with ungrouped commodity lines first, then groups,
		// then all other lines, whatever their order was before.
		for (int i = 0; i < items.size(); i++) {
			bill.add(items.get(i).getItem());
		}
		for (int i = 0; i < groupItems.size(); i++) {
			bill.add(groupItems.get(i));
		}
		for (int i = 0; i < otherItems.size(); i++) {
			bill.add(otherItems.get(i));
		}
		super.submitInvoke();
	}

	private POSGroupItem getDialog() {
		return (POSGroupItem) dialog;
	}

	public void group() {
		String groupName = getDialog().getGroupName();
		if(groupName.equals("")){
			MsgUtils.error(Localization.getString("errorMessage.name_for_group_not_exist"), dialog);
			return;
		}

		int count = 0;
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i).isUseIt())
				count++;
		}
		if(count == 0){
			MsgUtils.error(Localization.getString("errorMessage.no_item_selected_for_group"), dialog);
			return;
		}

		Number price = Number.ZERO;
		WorkingBillGroupItem groupItem = new WorkingBillGroupItem();
		groupItem.setItemName(groupName);
		// Walking backward lets items.remove(i) run inside the loop without skipping an entry, so
		// the selected lines join the group in reverse list order.
		for(int i = items.size()-1; i >= 0; i--) {
			if(items.get(i).isUseIt()) {
				groupItem.addGroupedItem(items.get(i).getItem());
				price = price.add( items.get(i).getItem().getRealTotalPriceWithVat(3) );
				items.remove(i);
			}
		}
		// The group's unit price is the sum of the selected lines' totals; for example, lines
		// totalling 2.50 and 1.20 give 3.70.
		groupItem.setUnitPriceWithVat(price);
		groupItems.add(groupItem);

		((POSGroupItem) dialog).setGroupName("");
		((POSGroupItem) dialog).setGroupItems(groupItems);
		((POSGroupItem) dialog).setItems(items);
	}

	public void ungroup() {
		WorkingBillGroupItem groupItem = getDialog().getSelectedGroup();
		if(groupItem == null){
			MsgUtils.error(Localization.getString("errorMessage.grouped_item_not_selected"), dialog);
			return;
		}

		for(int i = 0; i < groupItem.getGroupedItemsCount(); i++) {
			// Each grouped item gets a fresh wrapper and goes to the end of the commodity list.
			items.add(new WorkingBillCommodityItemForGroup( groupItem.getGroupedItem(i)) );
		}
		groupItems.remove(groupItem);

		((POSGroupItem) dialog).setGroupName("");
		((POSGroupItem) dialog).setGroupItems(groupItems);
		((POSGroupItem) dialog).setItems(items);
	}
}
