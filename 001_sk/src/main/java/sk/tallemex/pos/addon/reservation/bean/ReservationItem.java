/*
 * Holds one reserved commodity line: code, name, amount and prices with and without VAT, each read
 * and replaced through plain accessors with no checks or derived values.
 */
package sk.tallemex.pos.addon.reservation.bean;

public class ReservationItem {
	private String commodityCode;
	private String commodityName;
	/**
	 * The numeric fields start at Number.ZERO rather than null, while code and name stay null
	 * until set.
	 */
	private sk.tallemex.math.Number amount = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number priceWithVat = sk.tallemex.math.Number.ZERO;
	private sk.tallemex.math.Number priceWithoutVat = sk.tallemex.math.Number.ZERO;

	public ReservationItem() {
	}

	public sk.tallemex.math.Number getAmount(){
		return amount;
	}

	public void setAmount(sk.tallemex.math.Number amount){
		this.amount = amount;
	}

	public String getCommodityCode(){
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode){
		this.commodityCode = commodityCode;
	}

	public String getCommodityName(){
		return commodityName;
	}

	public void setCommodityName(String commodityName){
		this.commodityName = commodityName;
	}

	public sk.tallemex.math.Number getPriceWithoutVat(){
		return priceWithoutVat;
	}

	/**
	 * The VAT and non-VAT prices are stored independently, and neither setter recalculates the
	 * other.
	 */
	public void setPriceWithoutVat(sk.tallemex.math.Number pricePerItemWithoutVat){
		this.priceWithoutVat = pricePerItemWithoutVat;
	}

	public sk.tallemex.math.Number getPriceWithVat(){
		return priceWithVat;
	}

	public void setPriceWithVat(sk.tallemex.math.Number pricePerItemWithVat){
		this.priceWithVat = pricePerItemWithVat;
	}
}
