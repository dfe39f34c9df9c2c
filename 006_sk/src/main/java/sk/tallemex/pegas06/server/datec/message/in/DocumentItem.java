/*
 * Holds one line of a document as plain fields that follow the schema elements noted beside them,
 * plus a list of ItemDiscount entries for that line. Values go in through setters and come back
 * through getters, with no checks or calculations in between. Prices, quantity, value, rounding
 * and VAT use the project's Number type, while VatId is a plain int. toString prints every field
 * as a labelled line, then appends each discount's own toString, giving a multi-line dump for
 * logs.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.math.Number;

public class DocumentItem {
	/**
	 * These are the expected values for the type field, but nothing in this class checks type
	 * against them, so setType keeps any string as given.
	 */
	public static final String TYPE_RETURN = "Return";
	public static final String TYPE_SALE = "Sale";
		
//	Element name="Type" type="dm:ItemTypes"/>
	private String type;
//  <xsd:element name="ItemBarCode" type="xsd:token" minOccurs="0"/>
	private String barcode;
//  <xsd:element name="ArticleNumber" type="xsd:token" minOccurs="0"/>
	private String articleNumber;
//  <xsd:element name="Description" type="dm:description" />
	private String description;
//  <xsd:element name="Size" type="dm:description" minOccurs="0"/>
	private String size;
//  <xsd:element name="SerialNo" type="dm:description" minOccurs="0"/>
	private String serialNo;
//  <xsd:element name="Color" type="dm:description" minOccurs="0"/>
	private String color;
//  <xsd:element name="VirtualArticeNO" type="dm:description" minOccurs="0"/>
	private String virtualArticeNo;
//  <xsd:element name="Unit" type="xsd:token" minOccurs="0"/>
	private String unit;
//  <xsd:element name="NormalPrice" type="xsd:double" />
	private Number normalPrice;
//  <xsd:element name="ActionPrice" type="xsd:double" />
	private Number actionPrice;
//  <xsd:element name="DiscountedPrice" type="xsd:double" />
	private Number discountedPrice;
//  <xsd:element name="Quantity" type="xsd:double" />
	private Number quantity;
//  <xsd:element name="ItemValue" type="xsd:double" />
	private Number itemValue;
//  <xsd:element name="ItemRounding" type="xsd:double" />
	private Number itemRounding;
//  <xsd:element name="VatId" type="xsd:byte" />
	private int vatId;
//  <xsd:element name="VatValue" type="xsd:double" />
	private Number vatValue;
//  <xsd:element name="ItemDiscounts" type="xi:ArrayOfItemDiscount" minOccurs="0" maxOccurs="1"/>
	private List<ItemDiscount> discounts;
	
	/**
	 * Creating the list here lets callers add discounts through getDiscounts at once and keeps the
	 * loop in toString from failing on a fresh item; the field becomes null again only if
	 * setDiscounts(null) is called.
	 */
	public DocumentItem() {
		discounts = new ArrayList<>();
	}
	
	///////////////////////////////////////////////////////
	/// Getters and setters
	///////////////////////////////////////////////////////
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getArticleNumber() {
		return articleNumber;
	}

	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getVirtualArticeNo() {
		return virtualArticeNo;
	}

	public void setVirtualArticeNo(String virtualArticeNo) {
		this.virtualArticeNo = virtualArticeNo;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Number getNormalPrice() {
		return normalPrice;
	}

	public void setNormalPrice(Number normalPrice) {
		this.normalPrice = normalPrice;
	}

	public Number getActionPrice() {
		return actionPrice;
	}

	public void setActionPrice(Number actionPrice) {
		this.actionPrice = actionPrice;
	}

	public Number getDiscountedPrice() {
		return discountedPrice;
	}

	public void setDiscountedPrice(Number discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public Number getQuantity() {
		return quantity;
	}

	public void setQuantity(Number quantity) {
		this.quantity = quantity;
	}

	public Number getItemValue() {
		return itemValue;
	}

	public void setItemValue(Number itemValue) {
		this.itemValue = itemValue;
	}

	public Number getItemRounding() {
		return itemRounding;
	}

	public void setItemRounding(Number itemRounding) {
		this.itemRounding = itemRounding;
	}

	/**
	 * Returns 0 when never set, because the field is a primitive int rather than a nullable
	 * Number.
	 */
	public int getVatId() {
		return vatId;
	}

	public void setVatId(int vatId) {
		this.vatId = vatId;
	}

	public Number getVatValue() {
		return vatValue;
	}

	public void setVatValue(Number vatValue) {
		this.vatValue = vatValue;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through it show up in
	 * this item and in toString.
	 */
	public List<ItemDiscount> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<ItemDiscount> discounts) {
		this.discounts = discounts;
	}
	
	/**
	 * Builds one labelled line per field in schema order, joined by newline characters with no
	 * trailing newline. An unset String or Number field prints as "null" because
	 * StringBuilder.append turns a null reference into that word.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Type: ");
		sb.append(getType());
		
		sb.append("\n");
		sb.append("ItemBarCode: ");
		sb.append(getBarcode());
		
		sb.append("\n");
		sb.append("ArticleNumber: ");
		sb.append(getArticleNumber());

		sb.append("\n");
		sb.append("Description: ");
		sb.append(getDescription());
		
		sb.append("\n");
		sb.append("Size: ");
		sb.append(getSize());
		
		sb.append("\n");
		sb.append("SerialNo: ");
		sb.append(getSerialNo());
		
		sb.append("\n");
		sb.append("Color: ");
		sb.append(getColor());
		
		sb.append("\n");
		// This label is not spelled like the schema element name, so anything that matches on this
		// output must use the label exactly as written here.
		sb.append("VirtualarticeNO: ");
		sb.append(getVirtualArticeNo());
		
		sb.append("\n");
		sb.append("Unit: ");
		sb.append(getUnit());

		sb.append("\n");
		sb.append("NormalPrice: ");
		sb.append(getNormalPrice());

		sb.append("\n");
		sb.append("ActionPrice: ");
		sb.append(getActionPrice());

		sb.append("\n");
		sb.append("DiscountedPrice: ");
		sb.append(getDiscountedPrice());

		sb.append("\n");
		sb.append("Quantity: ");
		sb.append(getQuantity());

		sb.append("\n");
		sb.append("ItemValue: ");
		sb.append(getItemValue());

		sb.append("\n");
		sb.append("ItemRounding: ");
		sb.append(getItemRounding());

		sb.append("\n");
		sb.append("VatId: ");
		sb.append(getVatId());

		sb.append("\n");
		sb.append("VatValue: ");
		sb.append(getVatValue());

		// Discount headers count from zero. An item with two discounts prints "ItemDicount 0" and
		// "ItemDicount 1", and the next line after each header holds that discount's own
		// multi-line text.
		for ( int i = 0; i < getDiscounts().size(); i++ ) {
			ItemDiscount d = getDiscounts().get(i);

			sb.append("\n");
			sb.append("ItemDicount " + i + " ==================================");
			
			sb.append("\n");
			sb.append(d.toString());
		}

		return sb.toString();
	}
}
