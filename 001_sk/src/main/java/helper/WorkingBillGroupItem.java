/*
 * Bundles commodity lines into one group line whose own operations are passed on to each member.
 * The group's action type is pushed to members, and members are saved as numbered children of the
 * group and reloaded from its child ids. Stock operations, bill item conversion and PLU statistics
 * also go down to each member. On the fiscal printer, members are collapsed into one line per VAT
 * rate.
 */
package helper;

import general.ERPSingleton;

import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import sk.tallemex.fm.FMInterface;

public class WorkingBillGroupItem extends WorkingBillItem {

	/**
	 * Members in order; the 1-based position becomes each member's item number on save.
	 */
	protected List<WorkingBillCommodityItem> groupedItems = new ArrayList<WorkingBillCommodityItem>();
	
	public WorkingBillGroupItem() {
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("GP");
	}
	
	
	
	/**
	 * If opening fails, the SQLException is only logged.
	 */
	public WorkingBillGroupItem(Long id) {
		super();
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("GP");
		try {
			open(id);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}


	



	public int getGroupedItemsCount() {
		return groupedItems.size();
	}
	
	
	
	/**
	 * Each added member takes the group's current action type.
	 */
	public void addGroupedItem(WorkingBillCommodityItem item) {
		item.setActionType(getActionType());
		groupedItems.add(item);
	}
	

	public WorkingBillCommodityItem getGroupedItem(int index) {
		return groupedItems.get(index);
	}



	@Override
	public Object clone() {
		WorkingBillGroupItem obj = (WorkingBillGroupItem)super.clone();
		obj.groupedItems = new ArrayList<WorkingBillCommodityItem>();
	
		for (int i = 0; i<groupedItems.size(); i++) {
			// Members are cloned one by one and added through addGroupedItem, so each copy gets
			// the clone's action type.
			obj.addGroupedItem((WorkingBillCommodityItem)groupedItems.get(i).clone());
		}
		
		return obj;
	}



	@Override
	public void setActionType(Integer actionType) {
		// Members are updated before the group itself.
		for (int i = 0; i<groupedItems.size(); i++) {
			groupedItems.get(i).setActionType(actionType);
		}
		
		super.setActionType(actionType);
	}



	@Override
	public void delete(Statement stmt) throws SQLException {
		
		// Members are deleted before the group row.
		for (int i = 0; i<getGroupedItemsCount(); i++) {
			getGroupedItem(i).delete(stmt);
		}
		
		super.delete(stmt);
	}



	@Override
	public void save(Statement stmt) throws SQLException {
		super.save(stmt);
		
		// Members are saved after super.save, once the group has the id they are saved under as
		// children.
		for (int i = 0; i<getGroupedItemsCount(); i++) {
			getGroupedItem(i).setItemNumber(new Long(i+1));
			getGroupedItem(i).saveLikeChild(stmt, getId());
		}
		
	}

	@Override
	public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
		super.saveLikeChild(stmt, parentId);
		for (int i = 0; i<getGroupedItemsCount(); i++) {
			getGroupedItem(i).setItemNumber(new Long(i+1));
			// Unlike save, this also attaches each member to the group's bill before saving it.
			getGroupedItem(i).setBill(bill);
			getGroupedItem(i).saveLikeChild(stmt, getId());
		}	
	}



	@Override
	public void open(Statement stmt, Long id) throws SQLException {
		super.open(stmt, id);
		// Only children that load as commodity items are kept; any other child types are dropped.
		groupedItems.clear();
		List<Long> items = sk.tallemex.pos.data.db.controller.WorkingBillItem.getItemsIdForItem(stmt, id);
		for (Long itemId: items) {
			WorkingBillItem item = WorkingBillItem.getBillItem(itemId.longValue());
			if (item instanceof WorkingBillCommodityItem) {
				groupedItems.add((WorkingBillCommodityItem)item);
			}
		}
	}




	/**
	 * Prints through the shared fiscal printer from ERPSingleton, synchronized on it, not through
	 * the fm argument. Members are summed by VAT rate. Example: 1.20 and 0.80 at 20 and 2.00 at 10
	 * print as two lines of 2.00, each with quantity one and an empty commodity code. The order of
	 * the rate lines follows the HashMap.
	 */
	@Override
	public long printToParagon(FMInterface fm) throws Exception {
		long status = 0;
		synchronized (ERPSingleton.getFM()) {
			//print items in group, summed per VAT rate
			String commodityCode= "";
			Map<Double, sk.tallemex.math.Number> group = new HashMap<Double, sk.tallemex.math.Number>();
			
			for (int i = 0; i<getGroupedItemsCount(); i++) {
				WorkingBillCommodityItem gItem = getGroupedItem(i);
				
				Double vat = gItem.getCommodity().getVat().doubleValue();
				
				if (!group.containsKey(vat) ) {
					group.put(vat, gItem.getTotalPriceWithVat(3, false));
				} else {
					sk.tallemex.math.Number amount = group.get(vat);
					group.put(vat, amount.add(gItem.getTotalPriceWithVat(3, false)));
				}
			}

			String commodityName = getItemName();
			for (Double vat : group.keySet()) {
				// The action type picks void, return, container return or sale; any other type
				// prints as a sale.
				if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
					status = ERPSingleton.getFM().itemVoid(commodityCode, commodityName, sk.tallemex.math.Number.ZERO, 
						group.get(vat).round(ERPSingleton.getConfig().getUnitPricePrecision()), sk.tallemex.math.Number.ONE, group.get(vat).round(2), new sk.tallemex.math.Number(vat), "");
					
				}
				else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
					
					status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, sk.tallemex.math.Number.ZERO, 
							group.get(vat).round(ERPSingleton.getConfig().getUnitPricePrecision()), sk.tallemex.math.Number.ONE, group.get(vat).round(2), new sk.tallemex.math.Number(vat), "");						
				}
				else if (getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
					
					status = ERPSingleton.getFM().containerReturn(commodityCode, commodityName, sk.tallemex.math.Number.ZERO, 
							group.get(vat).round(ERPSingleton.getConfig().getUnitPricePrecision()), sk.tallemex.math.Number.ONE, group.get(vat).round(2), new sk.tallemex.math.Number(vat), "");						
				} else {
					status = ERPSingleton.getFM().itemSale(commodityCode, commodityName, sk.tallemex.math.Number.ZERO, 
						group.get(vat).round(ERPSingleton.getConfig().getUnitPricePrecision()), sk.tallemex.math.Number.ONE, group.get(vat).round(2), new sk.tallemex.math.Number(vat), "");						
				}
				
				if (!ERPSingleton.getFM().isFmOk(status)) {
					return status;
				}
			}
			
			// The status of the first failed line, else of the last printed line, or 0 for an empty group.
			return status;
		}		
	}






	@Override
	public BillItem createBillItem(Integer actionType) throws SQLException {
		BillGroupItem item = new BillGroupItem();
		setDataToBillItem(item, actionType);
		return item;
	}
		



	@Override
	protected void setDataToBillItem(BillItem item, Integer actionType)	throws SQLException {
		super.setDataToBillItem(item, actionType);
		
		if  ( item instanceof BillGroupItem) {

			BillGroupItem gItem = (BillGroupItem)item;
			// Each member is converted with the same action type as the group.
			for (int i = 0; i<getGroupedItemsCount(); i++) {
				gItem.addGroupedItem((BillCommodityItem)getGroupedItem(i).createBillItem(actionType));
			}
		}
			
	}






	/**
	 * Stops at the first member that returns false and returns false. Members processed before it
	 * are not undone here.
	 */
	@Override
	/**
	 * symboly +/- reverse order
	 */
	public boolean sellAmount(Statement stmt, sk.tallemex.math.Number multiplicand,
			boolean negate) throws SQLException {
		
		for(int i=0; i<getGroupedItemsCount(); i++) {
			WorkingBillItem item = getGroupedItem(i);
			if (!item.sellAmount(stmt, multiplicand, negate)) return false;
		}
		return true;
	}



	@Override
	public boolean clearBooking(Statement stmt) throws SQLException {
		// Member results are ignored; only the group's own result is returned.
		for (int i = 0; i < getGroupedItemsCount(); i++) {
			getGroupedItem(i).clearBooking(stmt);
		}
		return super.clearBooking(stmt);
	}



	@Override
	public boolean clearReservation(Statement stmt) throws SQLException {
		for (int i = 0; i < getGroupedItemsCount(); i++) {
			getGroupedItem(i).clearReservation(stmt);
		}
		return super.clearReservation(stmt);
	}


	@Override
	public boolean unBook(Statement stmt, boolean negate) throws SQLException {
		for (int i = 0; i < getGroupedItemsCount(); i++) {
			getGroupedItem(i).unBook(stmt, negate);
		}
		return super.unBook(stmt, negate);
	}



	@Override
	public boolean unReserve(Statement stmt, boolean negate) throws SQLException {
		for (int i = 0; i < getGroupedItemsCount(); i++) {
			getGroupedItem(i).unReserve(stmt, negate);
		}
		return super.unReserve(stmt, negate);
	}
	

	/**
	 * Stops at the first member that fails to block and returns false. Members already blocked are
	 * not undone here.
	 */
	@Override
	/**
	 * symboly +/- reverse order
	 */
	public boolean blockAmount(Statement stmt, sk.tallemex.math.Number multiplicand, boolean negate, boolean negativeSale) throws SQLException {
		for(int i=0; i<getGroupedItemsCount(); i++) {
			WorkingBillCommodityItem gpItem = getGroupedItem(i);
			if (!gpItem.blockAmount(stmt, multiplicand, negate, negativeSale)) return false;
		}
		return true;
	}


	@Override
	public void generatePluStat(Map<String, PluReportCategory> data) {
		// Statistics come only from the members; the group line adds none of its own.
		for (int i = 0; i < getGroupedItemsCount(); i++) {
			getGroupedItem(i).generatePluStat(data);
		}
	}



}
