package sk.tallemex.pos.data.dao;

import java.sql.Date;
import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * Bill header stored through DbHolder. Related point of sale, journal, customer, users and bills
 * are held only by their Long ids, so nothing here loads or checks them. A null id means the link
 * is not set.
 */
public class Bill extends DbHolder {
	/**  Point of Sell ID - related to PointOfSell */
	private Long   posId = null;
	/**  Electronic Journal ID - related to ElectronicJournal */
	private Long		eljId = null;
	/**  Customer ID - related to Customer */
	private Long   customerId;
	/**  Discount User Id - related to User */
	private Long discountUserId = null;
	/**  User Id - related to User */
	private Long	userId = null;
	/**  Dealer Id - related to User */
	private Long    dealerId = null;
	/**  Bill Id, from which a deposit was taken */
	private Long	depositFromBillId = null;
	/** Deposit */
	private Number deposit = Number.ZERO;
	/**   Total Price with vat with out item discounts and bill discount */
	private Number totalPriceWithVatWithoutDiscount = new Number(0);
	/**   Total Price with vat with discounts */
	private Number totalPriceWithVat = new Number(0);
	/**   Table of payment */
	private String table;
	/**   Subtable of payment */
	private Integer subTable    = 1;
	/**   Discount from bill */
	private Number discount = new Number(0);
	/**   Type of reason of returning commodity */
	private String returnCommodityReason = null;
	/**  Discount Amount */
	private Number discountAmount = Number.ZERO;
	/**  Bill Print Date */
	private Date date;
	/**  Bill Number */
	private Long billNumber;
	/**  Bill SN */
	private String billSN;
	/**  Bill second SN */
	private String billSN1;
	/**  Customer Person */
	private String customerPerson = "";
	/**  Not Accounted Deposit ( non transferred .. ) */
	private Number notAccountedDeposit = Number.ZERO;
	/**  Bill Id, from where the items were fully canceled */
	private Long fullCancellationFromBillId = null;
	/**   Creation Time */
	private Timestamp creationTime = new Timestamp(System.currentTimeMillis());
	/**   Currency Id */
	private Long currencyId = null;
	/**   Bill Description */
	private String description = "";
	/**   Is deposit created fom Bill void ? */
	private boolean depositVoid = false;
	/**  Use Old deposit behaviour */
	private boolean oldDepositBehaviour = false;
	/**   Is this bill a shipment/transfer order ? */
	private boolean shipmentOrder = false;
	/**   Is this Bill an alternate paragon */
	private boolean alternateParagon = false;
	/**   Original Bill number, if bill is an alternate paragon */
	private Long alternateParagonNumber = null;
	/**   Is bill is a refund asset ? */
	private boolean refundAsset = false;
	/**   Refund Asset Type */
	private int refundAssetType = 0;
	/**   Amount of loyalty bonus */
	private Number loyaltyBonus = Number.ZERO;
	/**   Amount of used loyalty bonus */
	private Number loyaltyBonusUsed = Number.ZERO;
	/**   Internal Sequence */
	private Long internalSequence = null;
	/**   Number of Repeated print */
	private int numberOfRepeatedPrint = 0;

	/**
	 *   Get Discount User Id
	 *
	 *   @return    returns discount user id
	 *
	 */
	public Long getDiscountUserId() {
		return discountUserId;
	}

	/**
	 *   Set Discount User Id
	 *
	 *   @param userId  Set Discount user id
	 *
	 */
	public void setDiscountUserId(final Long userId) {
		// Stores into discountUserId, not userId, despite the parameter name.
		this.discountUserId = userId;
	}

	/**
	 *   Get User Id
	 *
	 *   @return    returns user id
	 *
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 *   Set User Id
	 *
	 *   @param userId  User Id
	 *
	 */
	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	/**
	 *   Get Dealer Id
	 *
	 *   @return    returns dealer id
	 *
	 */
	public Long getDealerId() {
		return dealerId;
	}

	/**
	 *   Set Dealer Id
	 *
	 *   @param dealerId  Dealer Id
	 *
	 */
	public void setDealerId(final Long dealerId) {
		this.dealerId = dealerId;
	}

	/**
	 *   Returns Customer Id
	 *
	 *   @return    returns customer id
	 *
	 */
	public Long getCustomerId() {
		return customerId;
	}

	/**
	 *   Sets Customer Id
	 *
	 *   @param customerId      Customer Id
	 *
	 */
	public void setCustomerId(final Long customerId) {
		// customerId has no initializer, so like the other ids it is null until set.
		this.customerId = customerId;
	}

	/**
	 *   Returns POS Id
	 *
	 *   @return    returns points of sell id
	 *
	 */
	public Long getPosId() {
		return posId;
	}

	/**
	 *   Sets POS Id
	 *
	 *   @param posId           Points of sell id
	 *
	 */
	public void setPosId(final Long posId) {
		this.posId = posId;
	}

	/**
	 *   Get Subtable
	 *
	 *   @return    get bill status of payment ( according to tables )
	 *
	 */
	public Integer getSubTable() {
		return subTable;
	}

	/**
	 *   Set Subtable - bill payment
	 *
	 *   @param sub_table    subtable of payment ( according to tables )
	 *
	 */
	public void setSubTable(final Integer sub_table) {
		// Null is accepted and replaces the default of 1.
		this.subTable = sub_table;
	}

	/**
	 *   Get Table
	 *
	 *   @return    returns table of payment
	 *
	 */
	public String getTable() {
		return table;
	}

	/**
	 *   Set Table
	 *
	 *   @param table    table of payment
	 */
	public void setTable(final String table) {
		// The table has no default and stays null until set, while subTable starts at 1.
		this.table = table;
	}

	/**
	 *   Get Total Price with Vat ( with discounts and deposit compensation )
	 *
	 *   @return    total bill price with Value Added Tax
	 *
	 */
	public Number getTotalPriceWithVat() {
		return totalPriceWithVat;
	}

	/**
	 *   Sets Total Price with Vat
	 *
	 *   @param     totalPrice total bill price with Value Added Tax
	 *
	 */
	public void setTotalPriceWithVat(final Number totalPrice) {
		// Stored apart from totalPriceWithVatWithoutDiscount, discount and deposit. Nothing here
		// recomputes one from the others, so the caller keeps them consistent.
		totalPriceWithVat = totalPrice;
	}

	/**
	 *   Get Discount
	 *
	 *   @return    returns whole Bill discount
	 *
	 */
	public Number getDiscount() {
		return discount;
	}

	/**
	 *   Sets Discount
	 *
	 *   @param     discount whole Bill discount
	 *
	 */
	public void setDiscount(final Number discount) {
		// discount and discountAmount are separate fields. Setting one leaves the other unchanged.
		this.discount = discount;
	}

	/**
	 *   Get Total Price with Vat without discounts
	 *
	 *   @return    total bill price with Value Added Tax without discounts
	 *
	 */
	public Number getTotalPriceWithVatWithoutDiscount() {
		return totalPriceWithVatWithoutDiscount;
	}

	/**
	 *   Set Total Price with Vat without discounts
	 *
	 *   @param totalPriceWithoutDiscount    total bill price with Value Added Tax without discounts
	 *
	 */
	public void setTotalPriceWithVatWithoutDiscount(final Number totalPriceWithoutDiscount) {
		// The given Number is stored as it is, with no copy made here.
		this.totalPriceWithVatWithoutDiscount = totalPriceWithoutDiscount;
	}

	/**
	 *   Get Deposit
	 *
	 *   @return    Returns deposit
	 *
	 */
	public Number getDeposit() {
		return deposit;
	}

	/**
	 *   Set Deposit
	 *
	 *   @param deposit Deposit amount to set
	 *
	 */
	public void setDeposit(final Number deposit) {
		// deposit and notAccountedDeposit both start at the shared Number.ZERO and are set
		// separately.
		this.deposit = deposit;
	}

	/**
	 *   Get Return Commodity Reason
	 *
	 *   @return Return commodity reason
	 *
	 */
	public String getReturnCommodityReason() {
		return returnCommodityReason;
	}

	/**
	 *   Sets Return Commodity Reason
	 *
	 *   @param returnCommodityReason  set return commodity reason
	 *
	 */
	public void setReturnCommodityReason(final String returnCommodityReason) {
		this.returnCommodityReason = returnCommodityReason;
	}

	/**
	 *   Sets Discount Amount
	 *
	 *   @param discountAmount  set discount amount
	 *
	 */
	public void setDiscountAmount(final Number discountAmount) {
		this.discountAmount = discountAmount;
	}

	/**
	 *   Get Discount Amount
	 *
	 *   @return Return discount amount
	 *
	 */
	public Number getDiscountAmount() {
		return discountAmount;
	}

	/**
	 *   Get Bill Number
	 *
	 *   @return  bill number
	 *
	 */
	public Long getBillNumber() {
		return billNumber;
	}

	/**
	 *   Set Bill Number
	 *
	 *   @param billNumber  set bill number
	 *
	 */
	public void setBillNumber(final Long billNumber) {
		this.billNumber = billNumber;
	}

	/**
	 *   Get Bill SN
	 *
	 *   @return  bill SN
	 *
	 */
	public String getBillSN() {
		return billSN;
	}

	/**
	 *   Get Bill second SN
	 *
	 *   @return  bill SN
	 *
	 */
	public String getBillSN1() {
		return billSN1;
	}

	/**
	 *   Set Bill SN
	 *
	 *   @param billSN  set bill SN
	 *
	 */
	public void setBillSN(final String billSN) {
		this.billSN = billSN;
	}

	/**
	 *   Set Bill second SN
	 *
	 *   @param billSN  set bill SN
	 *
	 */
	public void setBillSN1(final String billSN) {
		// Stores into billSN1, although the parameter has the same name as in setBillSN.
		this.billSN1 = billSN;
	}

	/**
	 *   Get Date
	 *
	 *   @return  returns bill date
	 *
	 */
	public Date getDate() {
		return date;
	}

	/**
	 *   Set Date
	 *
	 *   @param date  set date
	 *
	 */
	public void setDate(final Date date) {
		// java.sql.Date carries only the day. The time is kept in creationTime.
		this.date = date;
	}

	/**
	 *   Get Customer Person
	 *
	 *   @return  returns customer person
	 *
	 */
	public String getCustomerPerson() {
		return customerPerson;
	}

	/**
	 *   Set Customer Person
	 *
	 *   @param customerPerson  set customer person
	 *
	 */
	public void setCustomerPerson(final String customerPerson) {
		this.customerPerson = customerPerson;
	}

	/**
	 *   Get Bill id, from which deposit was made
	 *
	 *   @return  returns bill id, from which deposit was made
	 *
	 */
	public Long getDepositFromBillId() {
		return depositFromBillId;
	}

	/**
	 *   Set Bill id, from which deposit was made
	 *
	 *   @param  depositFromBillId bill id, from which deposit was made
	 *
	 */
	public void setDepositFromBillId(final Long depositFromBillId) {
		this.depositFromBillId = depositFromBillId;
	}

	/**
	 *   Get Bill id, in which items were fully cancelled
	 *
	 *   @return  returns bill id, in which items were fully cancelled
	 *
	 */
	public Long getFullCancellationFromBillId() {
		return fullCancellationFromBillId;
	}

	/**
	 *   Set Bill id, in which items were fully cancelled
	 *
	 *   @param  fullCancellationFromBillId bill id, in which items were fully cancelled
	 *
	 */
	public void setFullCancellationFromBillId(final Long fullCancellationFromBillId) {
		this.fullCancellationFromBillId = fullCancellationFromBillId;
	}

	/**
	 *   Get not accounted deposit
	 *
	 *   @return  not accounted deposit
	 *
	 */
	public Number getNotAccountedDeposit() {
		return notAccountedDeposit;
	}

	/**
	 *   Set not accounted deposit
	 *
	 *   @param notAccountedDeposit  not accounted deposit
	 *
	 */
	public void setNotAccountedDeposit(final Number notAccountedDeposit) {
		this.notAccountedDeposit = notAccountedDeposit;
	}

	/**
	 *   Get number of repeated prints
	 *
	 *   @return  number of repeated prints
	 *
	 */
	public int getNumberOfRepeatedPrint() {
		return numberOfRepeatedPrint;
	}

	/**
	 *   Set number of repeated print
	 *
	 *   @param numberOfRepeatedPrint  number of repeated print
	 *
	 */
	public void setNumberOfRepeatedPrint(final int numberOfRepeatedPrint) {
		// No bounds check. The count starts at 0 and changes only through this setter.
		this.numberOfRepeatedPrint = numberOfRepeatedPrint;
	}

	/**
	 *   Get creation time
	 *
	 *   @return  creation time
	 *
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 *   Set creation time
	 *
	 *   @param creationTime  creation time
	 *
	 */
	public void setCreationTime(final Timestamp creationTime) {
		// Replaces the default, which is the system time when this object was constructed.
		this.creationTime = creationTime;
	}

	/**
	 *   Get currency ID
	 *
	 *   @return  currency ID
	 *
	 */
	public Long getCurrencyId() {
		return currencyId;
	}

	/**
	 *   Set currency ID
	 *
	 *   @param currencyId  currency ID
	 *
	 */
	public void setCurrencyId(final Long currencyId) {
		this.currencyId = currencyId;
	}

	/**
	 *   Get Bill description
	 *
	 *   @return  Bill description
	 *
	 */
	public String getDescription() {
		return description;
	}

	/**
	 *   Set Bill description
	 *
	 *   @param description  Bill description
	 *
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 *   Get depositVoid
	 *
	 *   @return  depositVoid
	 *
	 */
	public boolean isDepositVoid() {
		return depositVoid;
	}

	/**
	 *   Set depositVoid
	 *
	 *   @param depositVoid  depositVoid
	 *
	 */
	public void setDepositVoid(final boolean depositVoid) {
		// Plain flag, default false. It does not change deposit or depositFromBillId.
		this.depositVoid = depositVoid;
	}

	/**
	 *   Get oldDepositBehaviour
	 *
	 *   @return  oldDepositBehaviour
	 *
	 */
	public boolean isOldDepositBehaviour() {
		return oldDepositBehaviour;
	}

	/**
	 *   Set oldDepositBehaviour
	 *
	 *   @param oldDepositBehaviour  oldDepositBehaviour
	 *
	 */
	public void setOldDepositBehaviour(final boolean oldDepositBehaviour) {
		this.oldDepositBehaviour = oldDepositBehaviour;
	}

	/**
	 *   Sets Electronic Journal ID
	 *
	 *   @param     id      Electronic Journal ID
	 */
	public void setEljId(final Long id) {
		eljId = id;
	}

	/**
	 *   Get Electronic Journal ID
	 *
	 *   @return	Electronic Journal ID
	 */
	public Long getEljId() {
		return	eljId;
	}

	/**
	 *   Get isShipmentOrder
	 *
	 *   @return  isShipmentOrder
	 *
	 */
	public boolean isShipmentOrder() {
		return shipmentOrder;
	}

	/**
	 *   Set isShipmentOrder
	 *
	 *   @param shipmentOrder  shipmentOrder
	 *
	 */
	public void setShipmentOrder(final boolean shipmentOrder) {
		this.shipmentOrder = shipmentOrder;
	}

	/**
	 *   Get isAlternateParagon
	 *
	 *   @return  isAlternateParagon
	 *
	 */
	public boolean isAlternateParagon() {
		return alternateParagon;
	}

	/**
	 *   Set isAlternateParagon
	 *
	 *   @param alternateParagon  alternateParagon
	 *
	 */
	public void setAlternateParagon(final boolean alternateParagon) {
		this.alternateParagon = alternateParagon;
	}
	/**
	 *   Get Alternate Paragon Number
	 *
	 *   @return  Alternate Paragon Number
	 *
	 */
	public Long getAlternateParagonNumber() {
		return alternateParagonNumber;
	}

	/**
	 *   Set Alternate Paragon Number
	 *
	 *   @param	alternateParagonNumber Alternate Paragon Number
	 *
	 */
	public void setAlternateParagonNumber(final Long alternateParagonNumber) {
		// This value matters only when alternateParagon is true. The two are set separately and
		// nothing here ties them together.
		this.alternateParagonNumber = alternateParagonNumber;
	}

	/**
	 *   Get Internal Sequence
	 *
	 *   @return  Internal Sequence
	 *
	 */
	public Long getInternalSequence() {
		return internalSequence;
	}

	/**
	 *   Set Internal Sequence
	 *
	 *   @param internalSequence  Internal Sequence
	 *
	 */
	public void setInternalSequence(final Long internalSequence) {
		this.internalSequence = internalSequence;
	}

	/**
	 *   isRefundAsset
	 *
	 *   @return	isRefundAsset
	 *
	 */
	public boolean isRefundAsset() {
		return	refundAsset;
	}

	/**
	 *   setRefundAsset
	 *
	 *   @param	refundAsset	refundAsset
	 *
	 */
	public void setRefundAsset(final boolean refundAsset) {
		this.refundAsset = refundAsset;
	}

	/**
	 *   getRefundAssetType
	 *
	 *   @return	refundAssetType
	 *
	 */
	public int getRefundAssetType() {
		return	refundAssetType;
	}

	/**
	 *   setRefundAssetType
	 *
	 *   @param	refundAssetType	refundAssetType
	 *
	 */
	public void setRefundAssetType(final int refundAssetType) {
		// Independent of refundAsset. The type defaults to 0 and is stored even while refundAsset
		// is false.
		this.refundAssetType = refundAssetType;
	}

	/**
	 *   Get Loyalty Bonus
	 *
	 *   @return    Loyalty Bonus
	 *
	 */
	public Number getLoyaltyBonus() {
		return loyaltyBonus;
	}

	/**
	 *   Set Loyalty Bonus
	 *
	 *   @param loyaltyBonus	Loyalty Bonus to set
	 *
	 */
	public void setLoyaltyBonus(final Number loyaltyBonus) {
		this.loyaltyBonus = loyaltyBonus;
	}

	/**
	 *   Get Used Loyalty Bonus
	 *
	 *   @return    Loyalty Bonus Used
	 *
	 */
	public Number getLoyaltyBonusUsed() {
		return loyaltyBonusUsed;
	}

	/**
	 *   Set Used Loyalty Bonus
	 *
	 *   @param loyaltyBonusUsed	Loyalty Bonus to Set
	 *
	 */
	public void setLoyaltyBonusUsed(final Number loyaltyBonusUsed) {
		// Kept apart from loyaltyBonus. Neither value is checked against the other.
		this.loyaltyBonusUsed = loyaltyBonusUsed;
	}
}
