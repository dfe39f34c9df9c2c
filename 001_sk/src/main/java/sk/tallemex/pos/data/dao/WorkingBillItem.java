/*
 * Describes one line of a working bill: its kind, fixed at construction, its action type, name,
 * unit price with VAT before discount, user, item number, message prefix and suffix, and read-only
 * and corrected flags. Constants list the action codes and item type codes. clone makes a partial
 * copy that keeps the type, action, price, user, name and corrected flag.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * VO class for a working bill item.
 */
public class WorkingBillItem extends DbHolder{
	
    /**
     * The action codes are distinct powers of two: sell 1, return 2, annulment 4, container return
     * 8.
     */
    public static final Integer BILL_ITEM_COMMODITY_SELL = 1; 
    public static final Integer BILL_ITEM_COMMODITY_RETURN = 2; 
    public static final Integer BILL_ITEM_COMMODITY_ANNULMENT = 4;
    public static final Integer BILL_ITEM_CONTAINER_RETURN = 8;
    
    /**
     * New items act as sales, code 1, unless setActionType changes them.
     */
    public static final Integer DEFAULT_ACTION_TYPE = BILL_ITEM_COMMODITY_SELL; 
    public static final String ITEM_TYPE_SI = "SI"; // standard item
    public static final String ITEM_TYPE_AP = "AP"; // addButton
    public static final String ITEM_TYPE_GP = "GP"; // groupButton
    public static final String ITEM_TYPE_SC = "SC"; // sale component
    
	public static final String ITEM_TYPE_ST = "ST" ; // payment (self)
	public static final String ITEM_TYPE_DI = "DI" ; // payment (dealer)
	public static final String ITEM_TYPE_MI = "MI" ; // payment (mobil}
	public static final String ITEM_TYPE_PM = "PM" ; // payment (promotion)
	public static final String ITEM_TYPE_RA = "RA" ; // refund asset (paying off containers, tags etc. if bill has not been deleted)
    
	public static final String ITEM_TYPE_LB = "LB" ; // loyalty item blocku
    
	protected Integer actionType = DEFAULT_ACTION_TYPE;

	protected String itemName = "";
		  
	protected Number unitPriceWithVat = Number.ZERO;
	protected Long userId;
	
	protected Long itemNumber;
	protected String messageSufix;
	protected String messagePrefix;
    
    /**
     * Both constructors overwrite it and it has no setter, so the type is fixed once the object
     * exists; passing null to the constructor leaves it null.
     */
    protected String itemType = ITEM_TYPE_SI;
    
    /**
     * readOnly and corrected both start false and are set only through their setters, or by clone
     * for corrected.
     */
    private boolean readOnly = false;
    
    private boolean corrected = false;
    
    /**
     * Datum a cas vytvorenia itemu
     */
    private Timestamp creationTime = new Timestamp(System.currentTimeMillis());

    
	/**
	 * Delegates to the typed constructor with the standard item type.
	 */
	public WorkingBillItem() {
		this(ITEM_TYPE_SI);
	}

	public WorkingBillItem(String itemType) {
		super();
		this.itemType = itemType;		
	}
	
	
	/**
	 * 
	 * @return cena ks s dph bez zlavy
	 */
	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}
	/**
	 * 
	 * @param unit cena ks s dph bez zlavy
	 */
	public void setUnitPriceWithVat(Number unit) {
		this.unitPriceWithVat = unit;
	}
	
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long id) {
		this.userId = id;
	}
	
	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}
	
	public String getItemType() {
		return itemType;
	}

	public Long getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(Long itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getMessagePrefix() {
		return messagePrefix;
	}

	public void setMessagePrefix(String messagePrefix) {
		this.messagePrefix = messagePrefix;
	}

	public String getMessageSufix() {
		return messageSufix;
	}

	public void setMessageSufix(String messageSufix) {
		this.messageSufix = messageSufix;
	}
	
	@Override
	public WorkingBillItem clone() {
		WorkingBillItem obj = new WorkingBillItem(this.itemType);
		obj.actionType = this.actionType;
		obj.unitPriceWithVat = this.unitPriceWithVat;
		obj.userId = this.userId;
		obj.itemName = this.itemName;
		obj.corrected = corrected;
		return obj;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}


	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isCorrected() {
		return corrected;
	}

	public void setCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}
}
