/*
 * Plain data holder that pairs a pos id and a group number with a discount value, adding only
 * getters and setters to DbHolder.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.math.Number;
import sk.tallemex.pos.data.dao.general.DbHolder;

public class CommodityRechargeGroup extends DbHolder{
	private Long posId = null;
	private Integer groupNumber = null;
	/**
	 * Starts at zero rather than null, so getDiscount returns a number even before setDiscount
	 * runs, unlike posId and groupNumber.
	 */
	private Number discount = Number.ZERO;
	public Long getPosId() {
		return posId;
	}
	public void setPosId(Long posId) {
		this.posId = posId;
	}
	public Number getDiscount() {
		return discount;
	}
	public void setDiscount(Number discount) {
		this.discount = discount;
	}
	public Integer getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(Integer groupNumber) {
		this.groupNumber = groupNumber;
	}
}
