/*
 * Copies one stock row of a commodity into a bean whose fields are also tagged for CSV mapping.
 * The row holds quantities on hand and blocked, a base selling price without and with VAT, five
 * numbered price levels for each, a stock price, and warehouse and batch codes. The static factory
 * is the database path and fills every field from a named result-set column. The Column
 * annotations give each field's position in a record, independent of the order in which the
 * factory reads the columns. An instance made with new keeps the declared defaults until its
 * setters run.
 */
package sk.tallemex.pos.data.exim;

import java.sql.SQLException;

import sk.tallemex.csv.annotation.Column;
import sk.tallemex.csv.annotation.Csv;
import sk.tallemex.math.Number;
import sk.tallemex.sql.ResultSet;

/**
 * The Csv command value 996 marks this record type; the sibling classes in this package use 997,
 * 998 and 83.
 */
@Csv(Command = "996")
public class CommodityAmount {

	/**
	 * Builds a fresh object and sets all eighteen fields, so none of the declared defaults survive
	 * on objects made here. The base prices, amount, blocked amount and stock price are read with
	 * getFloat and wrapped in a new Number. The five numbered levels of each price go through the
	 * result set's getNumberFromFloat instead, so keep each column on its current route when
	 * changing this.
	 */
	public static CommodityAmount createCommodityAmount(ResultSet rs) throws SQLException
	{
		CommodityAmount ca = new CommodityAmount();
		
		// Because the value passes through a float, only about seven significant digits survive: a
		// stored 1234567.89 arrives as 1234567.875. CommodityPackage reads its numbers as doubles
		// instead.
		ca.setAmount(new Number(rs.getFloat("amount")));
		ca.setAmountBlocked(new Number(rs.getFloat("amount_blocked")));
		ca.setCommodityCode(rs.getString("commodity_code"));
		ca.setSellingPriceWithoutVat(new Number(rs.getFloat("selling_price_without_vat")));
		ca.setSellingPriceWithoutVat1(rs.getNumberFromFloat("selling_price_without_vat_1"));
		ca.setSellingPriceWithoutVat2(rs.getNumberFromFloat("selling_price_without_vat_2"));
		ca.setSellingPriceWithoutVat3(rs.getNumberFromFloat("selling_price_without_vat_3"));
		ca.setSellingPriceWithoutVat4(rs.getNumberFromFloat("selling_price_without_vat_4"));
		ca.setSellingPriceWithoutVat5(rs.getNumberFromFloat("selling_price_without_vat_5"));
		ca.setSellingPriceWithVat(new Number(rs.getFloat("selling_price_with_vat")));
		ca.setSellingPriceWithVat1(rs.getNumberFromFloat("selling_price_with_vat_1"));
		ca.setSellingPriceWithVat2(rs.getNumberFromFloat("selling_price_with_vat_2"));
		ca.setSellingPriceWithVat3(rs.getNumberFromFloat("selling_price_with_vat_3"));
		ca.setSellingPriceWithVat4(rs.getNumberFromFloat("selling_price_with_vat_4"));
		ca.setSellingPriceWithVat5(rs.getNumberFromFloat("selling_price_with_vat_5"));
		ca.setStockPrice(new Number(rs.getFloat("stock_price")));
		ca.setWarehouseCode(rs.getString("warehouse_code"));
		ca.setCommodityBatch(rs.getString("commodity_batch"));
		
		return ca;
	}
	
	/**
	 * Getters return the stored Number itself and setters store the caller's reference, so a
	 * Number passed in or handed out is shared with this object rather than copied.
	 */
	public sk.tallemex.math.Number getAmount() {
		return amount;
	}

	public void setAmount(sk.tallemex.math.Number amount) {
		this.amount = amount;
	}

	public sk.tallemex.math.Number getAmountBlocked() {
		return amountBlocked;
	}

	public void setAmountBlocked(sk.tallemex.math.Number amountBlocked) {
		this.amountBlocked = amountBlocked;
	}

	public String getCommodityBatch() {
		return commodityBatch;
	}

	public void setCommodityBatch(String commodityBatch) {
		this.commodityBatch = commodityBatch;
	}

	public String getCommodityCode() {
		return commodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.commodityCode = commodityCode;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat() {
		return sellingPriceWithoutVat;
	}

	public void setSellingPriceWithoutVat(sk.tallemex.math.Number sellingPriceWithoutVat) {
		this.sellingPriceWithoutVat = sellingPriceWithoutVat;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat1() {
		return sellingPriceWithoutVat1;
	}

	public void setSellingPriceWithoutVat1(sk.tallemex.math.Number sellingPriceWithoutVat1) {
		this.sellingPriceWithoutVat1 = sellingPriceWithoutVat1;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat2() {
		return sellingPriceWithoutVat2;
	}

	public void setSellingPriceWithoutVat2(sk.tallemex.math.Number sellingPriceWithoutVat2) {
		this.sellingPriceWithoutVat2 = sellingPriceWithoutVat2;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat3() {
		return sellingPriceWithoutVat3;
	}

	public void setSellingPriceWithoutVat3(sk.tallemex.math.Number sellingPriceWithoutVat3) {
		this.sellingPriceWithoutVat3 = sellingPriceWithoutVat3;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat4() {
		return sellingPriceWithoutVat4;
	}

	public void setSellingPriceWithoutVat4(sk.tallemex.math.Number sellingPriceWithoutVat4) {
		this.sellingPriceWithoutVat4 = sellingPriceWithoutVat4;
	}

	public sk.tallemex.math.Number getSellingPriceWithoutVat5() {
		return sellingPriceWithoutVat5;
	}

	public void setSellingPriceWithoutVat5(sk.tallemex.math.Number sellingPriceWithoutVat5) {
		this.sellingPriceWithoutVat5 = sellingPriceWithoutVat5;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat() {
		return sellingPriceWithVat;
	}

	public void setSellingPriceWithVat(sk.tallemex.math.Number sellingPriceWithVat) {
		this.sellingPriceWithVat = sellingPriceWithVat;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat1() {
		return sellingPriceWithVat1;
	}

	public void setSellingPriceWithVat1(sk.tallemex.math.Number sellingPriceWithVat1) {
		this.sellingPriceWithVat1 = sellingPriceWithVat1;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat2() {
		return sellingPriceWithVat2;
	}

	public void setSellingPriceWithVat2(sk.tallemex.math.Number sellingPriceWithVat2) {
		this.sellingPriceWithVat2 = sellingPriceWithVat2;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat3() {
		return sellingPriceWithVat3;
	}

	public void setSellingPriceWithVat3(sk.tallemex.math.Number sellingPriceWithVat3) {
		this.sellingPriceWithVat3 = sellingPriceWithVat3;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat4() {
		return sellingPriceWithVat4;
	}

	public void setSellingPriceWithVat4(sk.tallemex.math.Number sellingPriceWithVat4) {
		this.sellingPriceWithVat4 = sellingPriceWithVat4;
	}

	public sk.tallemex.math.Number getSellingPriceWithVat5() {
		return sellingPriceWithVat5;
	}

	public void setSellingPriceWithVat5(sk.tallemex.math.Number sellingPriceWithVat5) {
		this.sellingPriceWithVat5 = sellingPriceWithVat5;
	}

	public sk.tallemex.math.Number getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(sk.tallemex.math.Number stockPrice) {
		this.stockPrice = stockPrice;
	}

	public String getWarehouseCode() {
		return warehouseCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

        // column definitions
	@Column(ColumnIndex = 0)
	private String commodityCode = null;
	/**
	 * Column indices run from 0 to 17 without gaps or repeats, and a field's record position comes
	 * from its index, not from declaration or factory order; commodity and warehouse codes default
	 * to null.
	 */
	@Column(ColumnIndex = 1)
	private String warehouseCode = null;
	/**
	 * Each numeric field starts with its own fresh Number(0), so an instance made with new reports
	 * zero quantities and prices rather than null.
	 */
	@Column(ColumnIndex = 2)
	private Number amount = new Number(0);
	@Column(ColumnIndex = 3)
	private Number sellingPriceWithoutVat = new Number(0);
	@Column(ColumnIndex = 4)
	private Number sellingPriceWithoutVat1 = new Number(0);
	@Column(ColumnIndex = 5)
	private Number sellingPriceWithoutVat2 = new Number(0);
	@Column(ColumnIndex = 6)
	private Number sellingPriceWithoutVat3 = new Number(0);
	@Column(ColumnIndex = 7)
	private Number sellingPriceWithoutVat4 = new Number(0);
	@Column(ColumnIndex = 8)
	private Number sellingPriceWithoutVat5 = new Number(0);
	@Column(ColumnIndex = 9)
	private Number sellingPriceWithVat = new Number(0);
	@Column(ColumnIndex = 10)
	private Number sellingPriceWithVat1 = new Number(0);
	@Column(ColumnIndex = 11)
	private Number sellingPriceWithVat2 = new Number(0);
	@Column(ColumnIndex = 12)
	private Number sellingPriceWithVat3 = new Number(0);
	@Column(ColumnIndex = 13)
	private Number sellingPriceWithVat4 = new Number(0);
	@Column(ColumnIndex = 14)
	private Number sellingPriceWithVat5 = new Number(0);
	@Column(ColumnIndex = 15)
	private Number stockPrice = new Number(0);
	/**
	 * The blocked amount sits at index 16 although the factory reads it second, so only the index
	 * decides where it appears in a record.
	 */
	@Column(ColumnIndex = 16)
	private Number amountBlocked = new Number(0);
 	/**
 	 * The batch defaults to "*" rather than null or empty, so an instance made with new carries
 	 * that marker until setCommodityBatch runs.
 	 */
 	@Column(ColumnIndex = 17)
 	private String commodityBatch = "*";
}
