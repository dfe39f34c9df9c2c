package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 *   Bill Item, representation of a bill items on a bill
 *
 */
public class BillItem extends DbHolder {
	/**  Commodity Sell Action Type */
	public static final Integer	BILL_ITEM_COMMODITY_SELL			= 1;
	/**  Commodity Return Action Type */
	public static final Integer	BILL_ITEM_COMMODITY_RETURN			= 2;
	/**  Commodity Cancelation Action Type */
	public static final Integer	BILL_ITEM_COMMODITY_ANNULMENT		= 4;
	/**  Container Return Action Type */
	public static final Integer	BILL_ITEM_CONTAINER_RETURN			= 8;
	/**  Default Action Type */
	public static final Integer	DEFAULT_ACTION_TYPE					= BILL_ITEM_COMMODITY_SELL;
	/**  Commodity Sell Item Type */
	public static final String ITEM_TYPE_SI							= "SI";
	/**  Action Pack Item Type */
	public static final String ITEM_TYPE_AP							= "AP";
	/**  Gift Pack Item Type */
	public static final String ITEM_TYPE_GP							= "GP";
	/**  Service Item Type */
	public static final String ITEM_TYPE_SC							= "SC";
	/**  Money Item Type */
	public static final String ITEM_TYPE_MI							= "MI";
	/**  Service Item Type */
	public static final String ITEM_TYPE_ST							= "ST";
	/**  Discount Item Type */
	public static final String ITEM_TYPE_DI							= "DI";
	/**  Payment Item Type */
	public static final String ITEM_TYPE_PM							= "PM";
	/**  Refund Asset Type */
	public static final String ITEM_TYPE_RA							= "RA";

	/**   Action Type ( sell, return or cancellation ) */
	protected Integer actionType = DEFAULT_ACTION_TYPE;
	/**
	 * Fixed by the constructor. There is no setter, so an item keeps the type it was created with.
	 */
	protected String  itemType = ITEM_TYPE_SI;
	protected String  itemName = "";
	protected Number unitPriceWithVat   	= Number.ZERO;
	/**   Who rings item ? */
	protected Long	userId;
	/**
	 * Stays null until setItemNumber is called, and clone does not copy it.
	 */
	protected Long itemNumber;
	/**   Message Prefix */
	protected String         messagePrefix;
	/**   Message Sufix */
	protected String         messageSufix;
	/**   When true, Bill Item is processed and should not be more modified, corrected or declined */
	private boolean readOnly = false;
	/**   This is corrected item and is already handled */
	private boolean corrected = false;

	/**
	 *   Create dao object of Bill Item
	 *    Default constructor for Bill Item
	 */
	public BillItem() {
		// Delegates, so the default item type is SI.
		this(ITEM_TYPE_SI);
	}

	/**
	 *   Create dao object of Bill Item
	 *    Parametrized constructor for Bill Item
	 */
	public BillItem(final String itemType) {
		this.itemType = itemType;
	}

	/**
	 *   Get Commodity Unit Price
	 *
	 *   @return    Commodity Unit Price with Vat
	 *
	 */
	public Number getUnitPriceWithVat() {
		return unitPriceWithVat;
	}

	/**
	 *   Sets Commodity Unit Price
	 *   @param     unitPriceWithVat   Commodity Unit Price with Vat
	 *
	 */
	public void setUnitPriceWithVat(final Number unitPriceWithVat) {
		this.unitPriceWithVat = unitPriceWithVat;
	}

	/**
	 *   Get User Id
	 *
	 *   @return    returns user id, who sold an item
	 *
	 */

	public Long getUserId() {
		return userId;
	}

	/**
	 *   Set User Id
	 *
	 *   @param     id  User Id, who sold an item
	 *
	 */
	public void setUserId(final Long id) {
		this.userId = id;
	}

	/**
	 *   Returns type of action ( selling / cancellation )
	 *
	 *   @return    returns Bill Item Action Type
	 *
	 */
	public Integer getActionType() {
		return actionType;
	}

	/**
	 *   Sets the Action Type, ( selling / cancellation )
	 *
	 *   @param     actionType    Bill Item Action Type
	 *
	 */
	public void setActionType(final Integer actionType) {
		// Any Integer is stored, including null. The action constants are powers of two (1, 2, 4,
		// 8), but only one value is held here.
		this.actionType = actionType;
	}

	/**
	 *   Returns type of Bill Item
	 *
	 *   @return    Bill Item type
	 *
	 */
	public String getItemType() {
		return	itemType;
	}

	/**
	 *   Returns number of bill item
	 *
	 *   @return a long with number of item
	 */
	public Long getItemNumber() {
		return	itemNumber;
	}

	/**
	 *   Sets number of bill item
	 *
	 *   @param itemNumber  Sets number of bill item
	 */
	public void setItemNumber(final Long itemNumber) {
		this.itemNumber = itemNumber;
	}

	/**
	 *   Get Message Prefix
	 *
	 *   @return get message prefix that is printed before bill item
	 */
	public String getMessagePrefix() {
		return messagePrefix;
	}

	/**
	 *   Sets Message Prefix
	 *
	 *   @param messagePrefix message prefix that will be printed before bill item
	 */
	public void setMessagePrefix(final String messagePrefix) {
		this.messagePrefix = messagePrefix;
	}

	/**
	 *   Get Message Sufix
	 *
	 *   @return get message sufix that is printed after bill item
	 */
	public String getMessageSufix() {
		return messageSufix;
	}

	/**
	 *   Sets Message Sufix
	 *
	 *   @param messageSufix message sufix that will be printed after bill item
	 */
	public void setMessageSufix(final String messageSufix) {
		this.messageSufix = messageSufix;
	}

	/**
	 *   Get cloned Bill Item
	 *
	 *   @return clones Bill Item to another Bill Item
	 */
	@Override
	public BillItem clone() {
		// Always builds a plain BillItem with the same item type, even when called on a subclass.
		// Only action type, unit price, user and name are copied. Item number, message prefix and
		// suffix, and the readOnly and corrected flags start at their defaults. The Number and
		// String values are shared with the original.
		BillItem obj = new BillItem(itemType);

		obj.actionType    = actionType;
		obj.unitPriceWithVat = unitPriceWithVat;
		obj.userId        = userId;
		obj.itemName	  = itemName;

		return obj;
	}

	/**
	 *   Get Item Name
	 *
	 *   @return    Item Name
	 *
	 */
	public String getItemName() {
		return itemName;
	}

	/**
	 *   Set Item Name
	 *
	 *   @param itemName set item name
	 *
	 */
	public void setItemName(final String itemName) {
		this.itemName = itemName;
	}

	/**
	 *   isReadOnly
	 *
	 *   @return    read only flag
	 *
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 *   Set Read Only
	 *
	 *   @param readOnly read only flag
	 *
	 */
	public void setReadOnly(final boolean readOnly) {
		// Only records the flag. No setter in this class checks it, so callers must honour it
		// themselves.
		this.readOnly = readOnly;
	}

	/**
	 *   is Corrected
	 *
	 *   @return    corrected
	 *
	 */
	public boolean isCorrected() {
		return corrected;
	}

	/**
	 *   Set corrected
	 *
	 *   @param corrected this is already corrected item
	 *
	 */
	public void setCorrected(final boolean corrected) {
		this.corrected = corrected;
	}
}
