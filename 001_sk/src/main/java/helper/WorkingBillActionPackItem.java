/*
 * Models a pack of commodity items that is sold, stored, printed and stock-booked as one bill
 * line. The child items live in an ordered list. Most persistence and stock calls go down that
 * list before or after the matching superclass call. Saving writes the pack first so its id
 * exists, then numbers the children from 1 and saves each under that id. Opening reloads the
 * children by the pack id. Printing groups child prices by VAT rate and sends one fiscal line per
 * rate, then prints the container and, if it is printed separately, the discount.
 */
package helper;

import general.ERPSingleton;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import localization.Localization;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.WorkingBillItemOtherInfo;

public class WorkingBillActionPackItem extends WorkingBillCommodityItemWithContainer  {

	//member
	protected List <WorkingBillCommodityItem> actionPackItems = new ArrayList <WorkingBillCommodityItem>();


	/**
	 * Builds an empty pack with its own DAO objects, which the id-taking constructor needs before
	 * it loads.
	 */
	public WorkingBillActionPackItem() {
		super();
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("AP");
		instanceDaoOtherInfo = new WorkingBillItemOtherInfo();
	}
	
	
	/**
	 * An SQLException while loading is only logged, so the caller gets an object that may be
	 * partly filled.
	 */
	public WorkingBillActionPackItem(Long id) {
		this();
		try {
			open(id);
		} catch (SQLException e) {
			logger.log( Level.SEVERE, e.getMessage(), e );
		}
	}
	

	public int getActionPackItemsCount(){
		return actionPackItems.size(); 
	}
	
	/**
	 * Children added here take the pack's current action type; children loaded by open are added
	 * directly and keep their own.
	 */
	public void addActionPackItem(WorkingBillCommodityItem item){
		item.setActionType(getActionType());
		actionPackItems.add(item);
	}

	public WorkingBillCommodityItem getActionPackItem(int index){
		return actionPackItems.get(index);
	}
	
	
	@Override
	public Object clone() {
		// A fresh list is built so the copy holds cloned children rather than the original's child
		// objects.
		WorkingBillActionPackItem obj = (WorkingBillActionPackItem) super.clone();
		obj.actionPackItems = new ArrayList <WorkingBillCommodityItem>();
	   
		for (int i = 0; i<actionPackItems.size(); i++) 
			obj.addActionPackItem((WorkingBillCommodityItem)actionPackItems.get(i).clone());
				
		return obj;
	}  
	
	
	@Override
	public void setActionType(Integer actionType) {
		// Children are updated before the pack's own type, so pack and children end up with the
		// same action type.
		for (int i = 0; i<actionPackItems.size(); i++) {
			actionPackItems.get(i).setActionType(actionType);
		}
		super.setActionType(actionType);
	}
	
	///////////////////////////////// DB ////////////////////////////////////
	
	@Override
	public void delete(Statement stmt) throws SQLException{

		
		// Children are deleted before the pack itself.
		for (int i = 0; i <getActionPackItemsCount(); i++) {
			getActionPackItem(i).delete(stmt);
		}
		super.delete(stmt);
	}
	

	@Override
	public void save(Statement stmt) throws SQLException{
		// The pack is saved first so getId() returns its id when the children are saved under it.
		// Children are renumbered 1, 2, 3… by list position on every save.
		super.save(stmt);
		
		for (int i = 0; i <getActionPackItemsCount(); i++) {
			getActionPackItem(i).setItemNumber(new Long (i+1));
			getActionPackItem(i).saveLikeChild(stmt, getId());
		}
	}
	
	@Override
	public void saveLikeChild (Statement stmt, Long parentId) throws SQLException{
		// Works like save for a pack nested in another item: the pack goes under parentId and its
		// children go under the pack's own id.
		super.saveLikeChild (stmt, parentId);
		
		for (int i = 0; i <getActionPackItemsCount(); i++) {
			getActionPackItem(i).setItemNumber(new Long (i+1));
			getActionPackItem(i).saveLikeChild (stmt, getId());
		}
	}

	@Override
	public void open(Statement stmt,Long id) throws SQLException{
		super.open(stmt, id);
		// Clearing first stops children from an earlier open from piling up; loaded items that are
		// not commodity items are skipped.
		actionPackItems.clear();
		List<Long> items = sk.tallemex.pos.data.db.controller.WorkingBillItem.getItemsIdForItem(stmt, id);
		for (Long itemId : items) {
			WorkingBillItem item = WorkingBillItem.getBillItem(itemId.longValue());
			if (item instanceof WorkingBillCommodityItem)
				actionPackItems.add((WorkingBillCommodityItem)item);
		}
	}
	
	////////////////////////////////// Print to Paragon ///////////////////////////////////
	@Override
	public long printToParagon (FMInterface fm) throws Exception {

		long status = 0;
		short type = 0;
		// The numeric type only tells a sale (0) apart from an annulment or return when the
		// discount setting is chosen below.
		if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT) ) {
			type = 3;
		} else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN) ) {
			type = 1;
		} else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN) ) {
			type = 2;
		} else {
			type = 0;
		}
		// When discountTogether holds, the discount is folded into the per-VAT prices; otherwise
		// it is printed as its own line after the pack.
		boolean discountTogether = false;
		if ( ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnSaleWithCommodity() && type == 0 ) {
			discountTogether = true;
		}
		if ( ERPSingleton.getConfig().getStandardSetup().isPrintDiscountOnReturnWithCommodity() && type != 0 ) {
			discountTogether = true;
		}
		
		////////////// Commodity Code
		String commodityCode = "";
		commodityCode = getCommodity().getCommodity().getCommodityCode() + "(" + Localization.messages.getString("FM.warehouse") + ": " + getCommodity().getWarehouse().getWarehouseCode() + ")";
		////////////// Commodity Code
		
		// sum of item prices per VAT rate
		Map<Double, Number> actionPack = new HashMap<Double, Number>();
		for (int i = 0; i <getActionPackItemsCount(); i++) { 
			WorkingBillCommodityItem apItem = getActionPackItem(i);
			Double vat = apItem.getCommodity().getVat().doubleValue();
			if (!actionPack.containsKey(vat))
				actionPack.put(vat, apItem.getUnitPriceWithVat().multiply(apItem.getAmount()));
			else {
				Number amount = actionPack.get(vat);
				actionPack.put(vat, amount.add(apItem.getUnitPriceWithVat().multiply(apItem.getAmount())));
			}
		}
		
		// Each VAT group keeps its share of the pack total after the discount. Example: groups of
		// 8.00 and 2.00 (total 10.00) with discount 1.00 become 8×9/10 = 7.20 and 2×9/10 = 1.80,
		// which add up to 9.00.
		if (discountTogether && getUnitDiscountWithVat().compareTo(Number.ZERO) != 0 ) {
			Number discount = getUnitDiscountWithVat();
			Number amount = Number.ZERO;
			for (Double vat : actionPack.keySet())
				amount = amount.add(actionPack.get(vat));
			
			for (Double vat : actionPack.keySet()) {
				Number newPrice = actionPack.get(vat).multiply(amount.add(discount.negate())).divide(amount);
				actionPack.put(vat, newPrice);
			}
		}
			
		///////////////////// name
		String commodityName = getCommodity().getCommodity().getCommodityName();
		if ( ERPSingleton.getConfig().isPrintPluWithCommodityName() )
			commodityName = getCommodity().getCommodity().getCommodityCode() + " " + commodityName;
		///////////////////// amount
		Number amountWithVat = new Number(getUnitPriceWithVat().toString());
		///////////////////// amount
		
		for (Double vat : actionPack.keySet()) { 
			if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_ANNULMENT)) {
				// Each VAT group is printed at the group price times the pack amount. Printing
				// stops at the first line the printer rejects.
				status = ERPSingleton.getFM().itemVoid(commodityCode, commodityName, Number.ZERO, 
						actionPack.get(vat).round(2), getAmount(), actionPack.get(vat).multiply(getAmount()).round(2), new Number(vat),"");
			} else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_COMMODITY_RETURN)) {
				status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, Number.ZERO, 
						actionPack.get(vat).round(2), getAmount(), actionPack.get(vat).multiply(getAmount()).round(2), new Number(vat),"");
			} else if ( getActionType().equals(sk.tallemex.pos.data.dao.WorkingBillItem.BILL_ITEM_CONTAINER_RETURN)) {
				status = ERPSingleton.getFM().itemReturn(commodityCode, commodityName, Number.ZERO, 
						actionPack.get(vat).round(2), getAmount(), actionPack.get(vat).multiply(getAmount()).round(2), new Number(vat),"");
			} else {
				status = ERPSingleton.getFM().itemSale(commodityCode, commodityName, Number.ZERO, 
						actionPack.get(vat).round(2), getAmount(), actionPack.get(vat).multiply(getAmount()).round(2), new Number(vat),"");
			}
			// A rejected line returns its status at once, so neither the container nor the
			// separate discount is printed.
			if ( !ERPSingleton.getFM().isFmOk(status) ) {
				return status;
			}
		}
		
		// The container is printed only after every VAT line has been accepted.
		if (ERPSingleton.getFM().isFmOk(status) && getContainer() != null) 
			getContainer().printToParagon(fm);
		
		// The text joins the absolute and relative parts with "/" when both are nonzero, e.g. "
		// (U1) 2.00/10%". The amount is the unit discount times the real amount, rounded to 2
		// places, negated, and printed at the pack commodity's VAT rate.
		if (!discountTogether && ERPSingleton.getFM().isFmOk(status) && getUnitDiscountWithVat().compareTo(Number.ZERO) != 0) {
			String discountString = "";
			if (getAbsoluteDiscount().compareTo(Number.ZERO) != 0) 
				discountString += getAbsoluteDiscount().toString(2); 
			if (getRelativeDiscount().compareTo(Number.ZERO) != 0) {
				if (!discountString.equals("")) discountString += "/";
				discountString += getRelativeDiscount() + "%"; 
			}
			discountString = " ("+getUser().getUserCode()+") " + discountString;
			status = ERPSingleton.getFM().itemDiscount(discountString, 
					getUnitDiscountWithVat().multiply(getRealAmount()).round(2).negate(),
					getCommodity().getVat()); 
		}
		
		return status;
	}

	@Override
	public BillItem createBillItem(Integer actionType) throws SQLException {
		BillActionPackItem item = new BillActionPackItem();
		setDataToBillItem(item, actionType);
		return item;
	}
	
	@Override
	protected void setDataToBillItem(BillItem item, Integer actionType) throws SQLException {
		super.setDataToBillItem(item, actionType);
		// A BillItem that is not a pack gets only the common fields.
		if( !(item instanceof BillActionPackItem))
			return;
		
		BillActionPackItem aItem = (BillActionPackItem)item;
		for (int i = 0; i < getActionPackItemsCount(); i++) {
			// Each child is converted with the same action type and added to the bill pack in list
			// order.
			aItem.addActionPackItem((BillCommodityItem)getActionPackItem(i).createBillItem(actionType));
		}
	}
	
	@Override
	public boolean sellAmount(Statement stmt, Number multiplicand, boolean negate) throws SQLException {
		
		for (int i = 0; i<getActionPackItemsCount(); i++) {
			WorkingBillItem item = getActionPackItem(i);
			// Each child is asked to sell with the multiplicand scaled by the pack amount; with
			// multiplicand 1 and pack amount 3, each child receives 3. The loop stops at the first
			// child that fails, without undoing earlier children, and super.sellAmount is not
			// called.
			if (!item.sellAmount(stmt, multiplicand.multiply(getAmount()), negate)) {
				return false;
			}
		}
	
		return true;
	}
	
	
  @Override
  public boolean clearBooking(Statement stmt) throws SQLException {
	  // Results of the child calls are ignored; only the superclass result is returned. The three
	  // methods below follow the same pattern.
	  for (int i = 0; i < getActionPackItemsCount(); i++) 
		  getActionPackItem(i).clearBooking(stmt);
		  
	  return super.clearBooking(stmt);
  }
  
  @Override
  public boolean clearReservation(Statement stmt) throws SQLException {
	  for (int i = 0; i < getActionPackItemsCount(); i++) 
		  getActionPackItem(i).clearReservation(stmt);
		  
	  return super.clearReservation(stmt);
  }
  
  @Override
  public boolean unBook(Statement stmt, boolean negate) throws SQLException {
	  
	  for (int i = 0; i < getActionPackItemsCount(); i++) 
		  getActionPackItem(i).unBook(stmt, negate);
	  
	  return super.unBook(stmt, negate);
  }
  
  @Override
  public boolean unReserve(Statement stmt, boolean negate) throws SQLException {
	  
	  for (int i = 0; i < getActionPackItemsCount(); i++) 
		  getActionPackItem(i).unReserve(stmt, negate);
	  
	  return super.unReserve(stmt, negate);
  }
  
  @Override
  public boolean blockAmount(Statement stmt, Number multiplicand, boolean negate, boolean negativeSale) throws SQLException {
	  for (int i = 0; i<getActionPackItemsCount(); i++) {
		  WorkingBillCommodityItem apItem = getActionPackItem(i);
		  // Scales the multiplicand by the pack amount in the same way as sellAmount, and stops at
		  // the first child that fails.
		  if (!apItem.blockAmount(stmt, multiplicand.multiply(getAmount()), negate, negativeSale)) {
			  return false;
		  }
	  }
   
	  return true;
  }


	
}
