/*
 * Describes one discount or additional fee attached to a DocumentItem: its type, value, optional
 * description and percentage. toString prints these as labelled lines when the owning item is
 * dumped.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import sk.tallemex.math.Number;

public class ItemDiscount {
	/**
	 * These are the intended values for type, but setType accepts any string without checking it
	 * against them.
	 */
	public static final String TYPE_DISCOUNT = "Discount";
	public static final String TYPE_ADDITIONAL_FEE = "AdditionalFee";
	
	//<xsd:element name="Type" type="dm:ItemDiscountTypes" />
	private String type;
	//<xsd:element name="Value" type="xsd:double" />
	private Number value;
	//<xsd:element name="Description" type="dm:description" minOccurs="0"/>
	private String description;
	//<xsd:element name="Percentage" type="xsd:byte" />
	private Number percentage;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public Number getValue() {
		return value;
	}
	public void setValue(Number value) {
		this.value = value;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Number getPercentage() {
		return percentage;
	}
	public void setPercentage(Number percentage) {
		this.percentage = percentage;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Type: ");
		sb.append(getType());

		sb.append("\n");
		sb.append("Value: ");
		sb.append(getValue());

		// Description is optional in the schema and starts as null here, so its line is left out
		// rather than printed as "null". The other fields are printed even when unset.
		if (getDescription() != null) {
			sb.append("\n");
			sb.append("Description: ");
			sb.append(getDescription());
		}

		sb.append("\n");
		sb.append("Percentage: ");
		sb.append(getPercentage());
		
		return sb.toString();
	}
}
