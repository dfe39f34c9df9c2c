/*
 * Plain holder for one document-level discount or fee parsed from an incoming message: its type
 * string, its amount as a Number, its description and its reason, each null until set.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import sk.tallemex.math.Number;

/**
 * Discount ("Discount") or fee ("AdditionalFee") on the whole sell document.
 */
public class DocumentDiscount {

	private String type;
	private Number value;
	private String description;
	private String reason;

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
	public void setReason(String reason) {
		this.reason = reason;
	}
}
