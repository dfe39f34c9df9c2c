/*
 * Holds one VAT rate's index, its percentage and three monetary amounts, and toXML writes them as
 * a VAT element that Result nests inside VATValues.
 */
package sk.tallemex.pegas06.server.datec.message.out;

import sk.tallemex.math.Number;

public class Vat {

	private int index;
	private int percentage;
	/**
	 * These three amounts use the library Number type and are rendered through its string form.
	 */
	private Number totalWithVat;
	private Number totalWithoutVat;
	private Number vatValue;
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public Number getTotalWithVat() {
		return totalWithVat;
	}

	public void setTotalWithVat(Number totalWithVat) {
		this.totalWithVat = totalWithVat;
	}

	public Number getTotalWithoutVat() {
		return totalWithoutVat;
	}

	public void setTotalWithoutVat(Number totalWithoutVat) {
		this.totalWithoutVat = totalWithoutVat;
	}

	public Number getVatValue() {
		return vatValue;
	}

	public void setVatValue(Number vatValue) {
		this.vatValue = vatValue;
	}

	/**
	 * The element order is fixed: Index, Percentage, TotalWithVAT, TotalWithoutVAT, then VATValue.
	 * No newline follows the closing tag; Result appends that.
	 */
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<VAT>");
		sb.append("\n");
		
		sb.append("<Index>");
		sb.append(getIndex());
		sb.append("</Index>");
		sb.append("\n");

		sb.append("<Percentage>");
		sb.append(getPercentage());
		sb.append("</Percentage>");
		sb.append("\n");

		sb.append("<TotalWithVAT>");
		// StringBuilder appends a null amount as the text "null", so the element is still written.
		sb.append(getTotalWithVat());
		sb.append("</TotalWithVAT>");
		sb.append("\n");

		sb.append("<TotalWithoutVAT>");
		sb.append(getTotalWithoutVat());
		sb.append("</TotalWithoutVAT>");
		sb.append("\n");

		sb.append("<VATValue>");
		sb.append(getVatValue());
		sb.append("</VATValue>");
		sb.append("\n");

		sb.append("</VAT>");
		return sb.toString();
	}
}
