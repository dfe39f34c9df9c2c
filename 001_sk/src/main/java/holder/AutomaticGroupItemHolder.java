/*
 * Holds one set of commodity, warehouse, batch, price, discount, user and action-type values as a
 * value object. hashCode and equals both use all eight fields, so two holders with the same values
 * act as one key in hash-based collections. Every field is set through plain setters, may be null
 * and starts as null.
 */
package holder;

import java.util.logging.Logger;

import sk.tallemex.math.Number;

public class AutomaticGroupItemHolder {
    static Logger         logger   = Logger.getLogger(AutomaticGroupItemHolder.class.toString());

    private String        commodityCode;

    private String        warehouseCode;

    private Number        unitSellingPriceWithVat;

    private Number        unitStockPriceWithVat;

    /**
     * The field name is capitalised, but the getter and setter still expose it as the usual
     * commodityBatch property.
     */
    private String        CommodityBatch;

    private Number        relativeDiscount;

    private Long          userId;

    private Integer       actionType;

    public String getCommodityCode() {
	return commodityCode;
    }

    public void setCommodityCode(String commodityCode) {
	this.commodityCode = commodityCode;
    }

    public String getWarehouseCode() {
	return warehouseCode;
    }

    public void setWarehouseCode(String warehouseCode) {
	this.warehouseCode = warehouseCode;
    }

    public String getCommodityBatch() {
	return CommodityBatch;
    }

    public void setCommodityBatch(String commodityBatch) {
	CommodityBatch = commodityBatch;
    }

    public Number getUnitSellingPriceWithVat() {
	return unitSellingPriceWithVat;
    }

    public void setUnitSellingPriceWithVat(Number unitPriceWithVat) {
	this.unitSellingPriceWithVat = unitPriceWithVat;
    }

    public Number getRelativeDiscount() {
	return relativeDiscount;
    }

    public void setRelativeDiscount(Number relativeDiscount) {
	this.relativeDiscount = relativeDiscount;
    }

    public Long getUserId() {
	return userId;
    }

    public void setUserId(Long userId) {
	this.userId = userId;
    }

    public Number getUnitStockPriceWithVat() {
	return unitStockPriceWithVat;
    }

    public void setUnitStockPriceWithVat(Number stockPriceWithVat) {
	this.unitStockPriceWithVat = stockPriceWithVat;
    }

    public Integer getActionType() {
	return actionType;
    }

    public void setActionType(Integer actionType) {
	this.actionType = actionType;
    }

    @Override
    public int hashCode() {
	// Any change to which fields take part here must be mirrored in equals, or holders that
	// compare equal could hash to different buckets.
	final int PRIME = 31;
	// Folds the fields in a fixed order with multiplier 31, and a null field adds 0; a holder
	// whose fields are all null therefore gives 31 to the eighth power, wrapped in int arithmetic.
	int result = 1;
	result = PRIME * result + ((CommodityBatch == null) ? 0 : CommodityBatch.hashCode());
	result = PRIME * result + ((actionType == null) ? 0 : actionType.hashCode());
	result = PRIME * result + ((commodityCode == null) ? 0 : commodityCode.hashCode());
	result = PRIME * result + ((relativeDiscount == null) ? 0 : relativeDiscount.hashCode());
	result = PRIME * result + ((unitSellingPriceWithVat == null) ? 0 : unitSellingPriceWithVat.hashCode());
	result = PRIME * result + ((unitStockPriceWithVat == null) ? 0 : unitStockPriceWithVat.hashCode());
	result = PRIME * result + ((userId == null) ? 0 : userId.hashCode());
	result = PRIME * result + ((warehouseCode == null) ? 0 : warehouseCode.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	// The class check above guarantees this cast succeeds.
	AutomaticGroupItemHolder other = (AutomaticGroupItemHolder) obj;
	if (CommodityBatch == null) {
	    if (other.CommodityBatch != null)
		return false;
	} else if (!CommodityBatch.equals(other.CommodityBatch))
	    return false;
	if (actionType == null) {
	    if (other.actionType != null)
		return false;
	} else if (!actionType.equals(other.actionType))
	    return false;
	if (commodityCode == null) {
	    if (other.commodityCode != null)
		return false;
	} else if (!commodityCode.equals(other.commodityCode))
	    return false;
	if (relativeDiscount == null) {
	    if (other.relativeDiscount != null)
		return false;
	} else if (!relativeDiscount.equals(other.relativeDiscount))
	    return false;
	if (unitSellingPriceWithVat == null) {
	    if (other.unitSellingPriceWithVat != null)
		return false;
	} else if (!unitSellingPriceWithVat.equals(other.unitSellingPriceWithVat))
	    return false;
	if (unitStockPriceWithVat == null) {
	    if (other.unitStockPriceWithVat != null)
		return false;
	} else if (!unitStockPriceWithVat.equals(other.unitStockPriceWithVat))
	    return false;
	if (userId == null) {
	    if (other.userId != null)
		return false;
	} else if (!userId.equals(other.userId))
	    return false;
	if (warehouseCode == null) {
	    if (other.warehouseCode != null)
		return false;
	} else if (!warehouseCode.equals(other.warehouseCode))
	    return false;
	// Reached only when all eight field pairs matched.
	return true;
    }

}
