/*
 * Holds one shipper record as filled by ShipperBridge: customer id, date, paid flag, its items and
 * their running total.
 */
package sk.tallemex.pos.addon.shipper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShipperInfo {
	private String custoremId=null;
	/**
	 * Starts at zero so getInformation can keep adding item totals to it.
	 */
	private sk.tallemex.math.Number totalPrice = sk.tallemex.math.Number.ZERO;
	private Date date;
	/**
	 * Defaults to true until a reader sets it.
	 */
	private boolean payed=true;
	private List<ShipperInfoItem> items = new ArrayList<ShipperInfoItem>();
		
	public String getCustoremId() {
		return custoremId;
	}
	public void setCustoremId(String custoremId) {
		this.custoremId = custoremId;
	}
	public List<ShipperInfoItem> getItems() {
		// Returns the live list, which getInformation appends items to directly.
		return items;
	}
	public void setItems(List<ShipperInfoItem> items) {
		this.items = items;
	}
	public boolean isPayed() {
		return payed;
	}
	public void setPayed(boolean payed) {
		this.payed = payed;
	}
	public sk.tallemex.math.Number getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(sk.tallemex.math.Number totalPrice) {
		this.totalPrice = totalPrice;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
