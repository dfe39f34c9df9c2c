/*
 * Models a bill discount line that points at the bill line it reduces, which is either a commodity
 * line or a subtotal line. The target is stored as an id in a separate other-info record and
 * resolved lazily against the owning bill. When the line is saved, that record is written under
 * this line's own id. The type of the target decides how the discount is printed on the fiscal
 * printer, how it shares out loyalty bonus, how it feeds PLU statistics and how it reads in the
 * event text. Tab-separated file export and import keep the target as a 1-based position in the
 * bill.
 */
package helper;

import holder.ConcreteCommodity;
import holder.PluReportCategory;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import localization.Localization;

import sk.tallemex.fm.FMInterface;
import sk.tallemex.pos.communication.message.xml.DiscountItem;
import sk.tallemex.pos.communication.message.xml.ParagonItem;
import sk.tallemex.pos.data.dao.CommodityCategory;
import sk.tallemex.pos.data.dao.WorkingBillDiscountItemOtherInfo;
import sk.tallemex.pos.data.db.controller.Users;
import sk.tallemex.pos.data.db.controller.WorkingBillItemOtherInfo;

@SuppressWarnings("serial")
public class WorkingBillDiscountItem extends WorkingBillItem {
	static Logger logger = Logger.getLogger(WorkingBillDiscountItem.class.toString());

	/**
	 * Item number given to the discounted line when it is saved as a child of this discount.
	 */
	private final static Long DISCOUNTED_ITEM_NUMBER = 999999999999L;
	/**
	 * Cached object for the id held in instanceDaoDiscountOtherInfo; it is null until resolved and
	 * is reset on open.
	 */
	private WorkingBillItem refDiscountedItem = null; //logical reference to discounted item
	
	/**
	 * Persisted extra data: the discounted item id and the absolute and relative discount values.
	 * Its id is set to this line's id before each save.
	 */
	protected WorkingBillDiscountItemOtherInfo instanceDaoDiscountOtherInfo;
	
	public WorkingBillDiscountItem() {
		instanceDao = new sk.tallemex.pos.data.dao.WorkingBillItem("DI");
		instanceDaoDiscountOtherInfo = new WorkingBillDiscountItemOtherInfo();
	}
	

	/**
	 * If opening fails, the SQLException is only logged, so the caller still gets an object with
	 * empty data.
	 */
	public WorkingBillDiscountItem(Long id) {
		this();
		try {
			open(id);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	
	/**
	 * Returns the cached target if there is one, returns null if no id is stored, and otherwise
	 * looks the id up in bill and caches the result. The lookup needs bill to be set, which is why
	 * setBill calls this.
	 */
	public WorkingBillItem getDiscountedItem() {		
		
		
		if (refDiscountedItem!=null) return refDiscountedItem;
		
		if (instanceDaoDiscountOtherInfo.getDiscountedItemId()==null) {
			return refDiscountedItem;
		}
		
		if (refDiscountedItem == null || !instanceDaoDiscountOtherInfo.getDiscountedItemId().equals(refDiscountedItem.getId())) {
			setDiscountedItem(bill.getItem(instanceDaoDiscountOtherInfo.getDiscountedItemId()));
		}	
		
		return refDiscountedItem;  
	}
	

	/**
	 * Keeps the stored id in step with the reference; passing null clears both.
	 */
	public void setDiscountedItem(WorkingBillItem item) {
		refDiscountedItem = item;
		
		if (refDiscountedItem == null) {
			instanceDaoDiscountOtherInfo.setDiscountedItemId(null);
		} else {
			instanceDaoDiscountOtherInfo.setDiscountedItemId(refDiscountedItem.getId());
		}
	}
	

	@Override
	public void setBill(WorkingBill bill) {
		super.setBill(bill);
		getDiscountedItem();
	}



	@Override
	public void save(Statement stmt) throws SQLException {
		super.save(stmt);

		// The stored id is copied from the target again after super.save.
		if (getDiscountedItem() == null) {
				instanceDaoDiscountOtherInfo.setDiscountedItemId(null);
		} else {
				instanceDaoDiscountOtherInfo.setDiscountedItemId(getDiscountedItem().getId());
		}		

		// The other-info row shares this line's id, so it can be opened and deleted by the same
		// key.
		instanceDaoDiscountOtherInfo.setId(instanceDao.getId());
		sk.tallemex.pos.data.db.controller.WorkingBillDiscountItemOtherInfo.save(stmt, instanceDaoDiscountOtherInfo);

	}


	@Override
	public void saveLikeChild(Statement stmt, Long parentId) throws SQLException {
		super.saveLikeChild(stmt, parentId);
		// The target is saved first, as a child of this line with the fixed item number, so its id
		// exists when it is copied below.
		if (getDiscountedItem()!=null) {
			getDiscountedItem().setItemNumber(DISCOUNTED_ITEM_NUMBER);
			getDiscountedItem().saveLikeChild(stmt, getId());
		}
		
		if (getDiscountedItem() != null) {
			instanceDaoDiscountOtherInfo.setDiscountedItemId(getDiscountedItem().getId());
		}
		
		instanceDaoDiscountOtherInfo.setId(instanceDao.getId());
		sk.tallemex.pos.data.db.controller.WorkingBillDiscountItemOtherInfo.save(stmt, instanceDaoDiscountOtherInfo);

	}


	@Override
	public void open(Statement stmt, Long id) throws SQLException {
		super.open(stmt, id);

		// Clearing the cache makes the next getDiscountedItem resolve the freshly loaded id.
		refDiscountedItem = null;
		instanceDaoDiscountOtherInfo = sk.tallemex.pos.data.db.controller.WorkingBillDiscountItemOtherInfo.open(stmt, instanceDao.getId());
		// A missing row becomes an empty record, so later getters and saves never see null.
		if (instanceDaoDiscountOtherInfo==null) {
			instanceDaoDiscountOtherInfo = new WorkingBillDiscountItemOtherInfo();
		}
	}


	@Override
	public void delete(Statement stmt) throws SQLException {
		// The extra row is removed before the base row, and only if it was ever given an id.
		if (instanceDaoDiscountOtherInfo!=null && instanceDaoDiscountOtherInfo.getId()!=null) {
			WorkingBillItemOtherInfo.delete(stmt, instanceDaoDiscountOtherInfo.getId());
		}
		super.delete(stmt);
	}


	public sk.tallemex.math.Number getRelativeDiscount() {
		return instanceDaoDiscountOtherInfo.getRelativeDiscount();
	}


	public void setRelativeDiscount(sk.tallemex.math.Number relativeDiscount) {
		instanceDaoDiscountOtherInfo.setRelativeDiscount(relativeDiscount);
	}

	
	@Override
	public BillItem createBillItem(Integer actionType) throws SQLException {
		BillDiscountItem item = new BillDiscountItem();
		setDataToBillItem(item, actionType);
		return item;
	}
		


	@Override
	protected void setDataToBillItem(BillItem item, Integer actionType)	throws SQLException {

		super.setDataToBillItem(item, actionType);
		//nothing to add...
	}



	/**
	 * The other-info record is cloned, but the clone points at the same target object as the
	 * original.
	 */
	@Override
	public Object clone() {
		WorkingBillDiscountItem obj = (WorkingBillDiscountItem)super.clone();
		obj.instanceDaoDiscountOtherInfo = instanceDaoDiscountOtherInfo.clone();
		obj.refDiscountedItem = refDiscountedItem;
		return obj;
	}
	
	
	/**
	 * Prints the optional prefix, then the discount, then the optional suffix, and returns the
	 * first non-OK status. Any target that is not a commodity or subtotal line raises an
	 * exception.
	 */
	@Override
	public long printToParagon(FMInterface fm) throws Exception {
		long status = fm.getOkStatus();

		if (!fm.isFmOk(status)) return status;

		if (getMessagePrefix() != null && !getMessagePrefix().trim().equals("")) {
			status = fm.printNoFMText(getMessagePrefix());
		}
		if (!fm.isFmOk(status)) return status;

		WorkingBillItem item = getDiscountedItem();
		if (item instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem dItem = (WorkingBillCommodityItem)getDiscountedItem();
			status = fm.itemDiscount(getItemName(), getRealTotalPriceWithVat(3), dItem.getCommodity().getVat());		
		}
		else if (item instanceof WorkingBillSubTotalItem) {
			status = fm.subtotalDiscount(getItemName(), getRealTotalPriceWithVat(3));
		}
		else {
			throw new Exception(Localization.getString("errorMessage.unsupported_discount_item"));
		}

		if (!fm.isFmOk(status)) return status;

		if (getMessageSufix() != null && !getMessageSufix().trim().equals("")) {
			status = fm.printNoFMText(getMessageSufix());
		}
		return status;
	}


	/**
	 * Gives this discount a share of loyalty bonus in proportion to the target's price. Example: a
	 * commodity with bonus 10 and price 200 and a discount of -20 gives 10/200*(-20) = -1. For a
	 * subtotal, the same ratio, using the subtotal's price, is summed over every bill line before
	 * the subtotal.
	 */
	@Override
	public sk.tallemex.math.Number getLoyaltyBonus() {
		WorkingBillItem item = getDiscountedItem();
		sk.tallemex.math.Number discount = getRealTotalPriceWithVat(7, false);
		sk.tallemex.math.Number price = item.getRealTotalPriceWithVat(7, false);
		

		if (item instanceof WorkingBillCommodityItem) {
			return item.getLoyaltyBonus().divide(price).multiply(discount);
		}
		else if (item instanceof WorkingBillSubTotalItem) {
			sk.tallemex.math.Number loyaltyBonus = sk.tallemex.math.Number.ZERO;
			WorkingBill bill = getBill();
			 for (int i = 0; i<bill.getItemCount(); i++) {
				 WorkingBillItem billItem = bill.getAt(i);
				 // The loop stops at the subtotal itself, so only lines above it count.
				 if (billItem == item) break;
				 loyaltyBonus =  loyaltyBonus.add(billItem.getLoyaltyBonus().divide(price).multiply(discount));
			 }
			return loyaltyBonus;
		} else {
			return super.getLoyaltyBonus();
		}
		

	}

	
	@Override
	public void generatePluStat(Map<String, PluReportCategory> data) {
		WorkingBillItem item = getDiscountedItem();
		PluReportCategory c;
		if (item instanceof WorkingBillCommodityItem) {
			WorkingBillCommodityItem cItem = (WorkingBillCommodityItem)item;
			ConcreteCommodity commodity = cItem.getCommodity();
			CommodityCategory category = commodity.getCommodity().getCategory();
			// Commodities without a category share one bucket under this fixed key.
			String categoryName = (category != null) ? category.getName() : "ZZZZZZZZZZZZZZZZZZZZZZZZZ"; 
			//get category from user data 
			if (data.containsKey(categoryName)) {
				c = data.get(categoryName);
			} else {
				// The category entry is created the first time this key appears and reused after
				// that.
				c = new PluReportCategory(category);
				data.put(categoryName, c);
			}
			//add commodity sale....
			c.addCommodity(commodity,
					sk.tallemex.math.Number.ZERO,
					sk.tallemex.math.Number.ZERO, 
					this.getRealTotalPriceWithVat(7).round(2),
					sk.tallemex.math.Number.ZERO, bill.isShipmentOrder());
						
		}
		else if (item instanceof WorkingBillSubTotalItem) {
			
		}		
	}


	@Override
	public DiscountItem toMessage() {
		DiscountItem item = new DiscountItem();
		setDataToMessage(item);
		return item;
	}
	
	
	@Override
	protected void setDataToMessage(ParagonItem item) {
		super.setDataToMessage(item);
		
		if (item instanceof DiscountItem) {
			DiscountItem discountItem = (DiscountItem)item;
			// The message amount is the unit price with VAT.
			discountItem.setAmount(getUnitPriceWithVat().getBigDecimal());
			return;
		}
		
	}


	/**
	 * Writes a tab-separated record, ending with a tab, whose field numbers match the indexes read
	 * by fromFileData. Field 0 is the index. Field 11 is the target's 0-based bill index plus one,
	 * so a target at index 0 is written as 1.
	 */
	@Override
	public String toFileData(int index, WorkingBill bill) {
		StringBuilder sb = new StringBuilder();
		sb.append(index);
		sb.append("\t");
		sb.append(instanceDao.getItemType()); 											// 	@ 1
		sb.append("\t");
		sb.append(instanceDao.getActionType());											// 	@ 2
		sb.append("\t");
		sb.append(instanceDao.getItemName()); 											//  @ 3
		sb.append("\t");
		sb.append(instanceDao.getUnitPriceWithVat()); 									// 	@ 4	
		sb.append("\t");
		if (getUser() != null) {												
			sb.append(getUser().getLoginCode());								   
		}																			// 	@ 5
		sb.append("\t");
		// Example: a creation time of 14:05:09 on 3 March 2021 is written as 20210303140509.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sb.append(sdf.format(instanceDao.getCreationTime()));						//  @ 6
		sb.append("\t");
		if (instanceDao.getMessagePrefix() != null) sb.append(instanceDao.getMessagePrefix());
		sb.append("\t");															//	@ 7
		if (instanceDao.getMessageSufix() != null) sb.append(instanceDao.getMessageSufix());
		sb.append("\t");															//	@ 8
		sb.append(instanceDaoDiscountOtherInfo.getAbsoluteDiscount());				// 	@ 9
		sb.append("\t");
		sb.append(instanceDaoDiscountOtherInfo.getRelativeDiscount());				// 	@ 10
		sb.append("\t");
		sb.append(bill.getItemIndex(getDiscountedItem())+1);						//	@ 11
		sb.append("\t");
		return sb.toString();
	}


	@Override
	public void fromFileData(String[] data, WorkingBill bill) throws Exception  {
		instanceDao.setActionType(Integer.parseInt(data[2]));		//symetricly with toFileData()..
		instanceDao.setItemName(data[3]); 
		instanceDao.setUnitPriceWithVat(new sk.tallemex.math.Number(data[4])); 
		
		//data[5] is mapped to local user by login code
		setUser(Users.openByLoginCode(data[5]));
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			instanceDao.setCreationTime(new Timestamp(sdf.parse(data[6]).getTime())); 	//@ 6

		} catch(Exception e) {
			// An unparsable timestamp falls back to the current time instead of failing the
			// import.
			instanceDao.setCreationTime(new Timestamp(System.currentTimeMillis()));	
		}
		
		// Empty fields go back to null, undoing the empty text that toFileData writes for null.
		if(data[7].equals(""))
			instanceDao.setMessagePrefix(null);
		else	
			instanceDao.setMessagePrefix(data[7]);               //@ 7
		
		if(data[8].equals("")) 
			instanceDao.setMessageSufix(null);
		else
			instanceDao.setMessageSufix(data[8]);                //@ 8
		
		instanceDaoDiscountOtherInfo.setAbsoluteDiscount(new sk.tallemex.math.Number(data[9]));   //@ 9
		instanceDaoDiscountOtherInfo.setRelativeDiscount(new sk.tallemex.math.Number(data[10])); //@ 10
		
		// Turns the 1-based field back into the bill index.
		setDiscountedItem(bill.getItemAt(Integer.parseInt(data[11])-1));  //@ 11
	}


	/**
	 * @return the text which is used in FEvent message
	 */
	@Override
	public String getEventText() {
		StringBuilder data = new StringBuilder();
		if (getMessagePrefix() != null && !getMessagePrefix().trim().equals("")) {
			data.append(getMessagePrefix());
			data.append("\n");
		}
		WorkingBillItem item = getDiscountedItem();
		String corrected = "";
		// The header is the same for both target types, with CORRECTION added when the line is
		// corrected. Other target types get no header.
		if (isCorrected()) corrected = "CORRECTION ";
		if (item instanceof WorkingBillCommodityItem) {
			data.append("*** " + corrected + "DISCOUNT ***\n");
		}
		else if (item instanceof WorkingBillSubTotalItem) {
			data.append("*** " + corrected + "DISCOUNT ***\n");
		}
		// Name left-aligned in 24 columns, amount with 2 decimals right-aligned in 11, then a
		// blank 3-column field.
		data.append(String.format("%1$-24s %2$11s %3$3s", getItemName(), getRealTotalPriceWithVat(3).toString(2), ""));
		if (getMessageSufix() != null && !getMessageSufix().trim().equals("")) {
			data.append("\n");
			data.append(getMessageSufix());
		}
		
		return data.toString();
	}


	/**
	 * Returns the live record, so changes made through it are written on the next save.
	 */
	public WorkingBillDiscountItemOtherInfo getInstanceDaoDiscountOtherInfo() {
		return instanceDaoDiscountOtherInfo;
	}
	

}
