/*
 * Holds the header state of one bill being worked on at a point of sale: the user who owns it and
 * the user who gave a discount, its company, till, customer and dealer, its table and sub-table,
 * running totals, discount, deposit and links to other bills by id. It extends DbHolder and is a
 * plain value holder. Each field has its own getter and setter, and no method derives one value
 * from another, so callers must keep totals, discount and deposit consistent themselves. Most ids
 * start null, amounts start at zero, the sub-table at 1 and the creation time at construction.
 */
package sk.tallemex.pos.data.dao;

import java.sql.Timestamp;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

/**
 * VO class for a working bill.
 */
public class WorkingBill extends DbHolder{

    /**
     * Kept apart from userId, so the user who granted a discount can differ from the one who owns
     * the bill; both start null.
     */
    private Long discountUserId = null;
    private Long userId = null;


    /**
     * companyId and customerId have no explicit default, so like the other ids they are null until
     * set.
     */
    private Long companyId;
    private Long posId = null;
    private Long customerId;
    private Long dealerId = null;
    /** ak tento problok vznikol zo spatneho vydania na zaklade ineho bloku  tak je volitelny */
    private Long depositFromBillId = null;
    /**
     * Starts as the shared Number.ZERO constant, while the two price totals and discount below
     * each get their own new Number(0) instance.
     */
    private Number deposit = Number.ZERO;

    /**
     * Total before the discount, beside totalPriceWithVat after it; nothing here checks that the
     * two differ by discount or discountAmount.
     */
    private Number totalPriceWithVatWithoutDiscount = new Number(0);
    private Number totalPriceWithVat = new Number(0);
    private String table;

    /**
     * Defaults to 1, so a bill given a table but no sub-table falls on the first sub-table.
     */
    private Integer subTable = 1;

    /**
     * Stored next to discountAmount with no conversion between them; each setter changes only its
     * own field.
     */
    private Number discount = new Number(0);

    /**
     * Null until set, so readers must handle the null case.
     */
    private String returnCommodityReason = null;

    private Number discountAmount = Number.ZERO;

    /**
     * Starts as an empty string rather than null, unlike the id fields, so it can be printed or
     * concatenated without a null check.
     */
    private String customerPerson = "";
    /**
     * Null by default; like depositFromBillId it refers to another bill by its id.
     */
    private Long fullCancellationFromBillId = null;
    
    /** Textovy popis bloku. */
    private String description = "";

    /**
     * Starts false and changes only through setDepositVoid.
     */
    private boolean depositVoid = false;

    /**
     * An Integer with no default, so it stays null until setOwnerPosNumber is called.
     */
    private Integer ownerPosNumber;

    /**
     * Taken from the system clock once, when the object is built; setCreationTime replaces it, and
     * the getter returns this same mutable Timestamp, so changing that object changes this bill's
     * time.
     */
    private Timestamp creationTime = new Timestamp(System.currentTimeMillis());
    
    /** Indicates if this bill is a bill that has returned an asset to the customer
     *  Asset could either be a Container or a Tag 
     */
    private boolean refundAsset = false;
    
    /** Type of asset - 0 - not a asset bill
     *                  1 - last bill has returned a container
     *                  2 - last bill has returned a tag
     *                  3 - last bill has returned a tag and container                  
     */
    private int refundAssetType = 0;
    
    /**
     * Null until set; no method here assigns it.
     */
    private Long internalSequence = null;

	public Long getDiscountUserId() {
		return discountUserId;
	}

	public void setDiscountUserId(Long userId) {
		this.discountUserId = userId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

	public Long getDealerId() {
		return dealerId;
	}

	public void setDealerId(Long dealerId) {
		this.dealerId = dealerId;
	}

	public Long getPosId() {
		return posId;
	}

	public void setPosId(Long posId) {
		this.posId = posId;
	}
	
	public Integer getSubTable() {
		return subTable;
	}

	public void setSubTable(Integer sub_table) {
		this.subTable = sub_table;
	}
	
	public String getTable() {
		return this.table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public Number getTotalPriceWithVat() {
		return totalPriceWithVat;
	}

	public void setTotalPriceWithVat(Number totalPrice) {
		this.totalPriceWithVat = totalPrice;
	}

	public Number getDiscount() {
		return discount;
	}

	public void setDiscount(Number discount) {
		this.discount = discount;
	}

	public Number getTotalPriceWithVatWithoutDiscount() {
		return totalPriceWithVatWithoutDiscount;
	}

	public void setTotalPriceWithVatWithoutDiscount(
			Number totalPriceWithoutDiscount) {
		this.totalPriceWithVatWithoutDiscount = totalPriceWithoutDiscount;
	}

	public Number getDeposit() {
		return deposit;
	}

	public void setDeposit(Number deposit) {
		this.deposit = deposit;
	}

	public String getReturnCommodityReason() {
		return returnCommodityReason;
	}

	public void setReturnCommodityReason(String returnCommodityReason) {
		this.returnCommodityReason = returnCommodityReason;
	}

	public void setDiscountAmount(Number discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Number getDiscountAmount() {
		return discountAmount;
	}

	public String getCustomerPerson() {
		return customerPerson;
	}

	public void setCustomerPerson(String customerPerson) {
		this.customerPerson = customerPerson;
	}

	public Long getDepositFromBillId() {
		return depositFromBillId;
	}

	public void setDepositFromBillId(Long depositFromBillId) {
		this.depositFromBillId = depositFromBillId;
	}

	public Long getFullCancellationFromBillId() {
		return fullCancellationFromBillId;
	}

	public void setFullCancellationFromBillId(Long fullCancellationFromBillId) {
		this.fullCancellationFromBillId = fullCancellationFromBillId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDepositVoid() {
		return depositVoid;
	}

	public void setDepositVoid(boolean depositVoid) {
		this.depositVoid = depositVoid;
	}

	/**
	 * @return {@link #refundAsset}
	 */
	public boolean isRefundAsset() {
		return refundAsset;
	}

	/**
	 * @param refundAsset 
	 * @see #refundAsset
	 */
	public void setRefundAsset(boolean refundAsset) {
		this.refundAsset = refundAsset;
	}

	/**
	 * @return {@link #refundAssetType}
	 */
	public int getRefundAssetType() {
		return refundAssetType;
	}

	/**
	 * @param refundAssetType
	 * @see #refundAssetType
	 */
	public void setRefundAssetType(int refundAssetType) {
		this.refundAssetType = refundAssetType;
	}

	public Integer getOwnerPosNumber() {
		return ownerPosNumber;
	}

	public void setOwnerPosNumber(Integer ownerPosNumber) {
		this.ownerPosNumber = ownerPosNumber;
	}

	public Timestamp getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Timestamp creationTime) {
		this.creationTime = creationTime;
	}	

	public Long getInternalSequence() {
		return internalSequence;
	}

	public void setInternalSequence(Long internalSequence) {
		this.internalSequence = internalSequence;
	}


	
}
