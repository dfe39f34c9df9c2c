/*
 * Holds one discount level as a display text, an amount and an index, with plain getters and
 * setters.
 */
package sk.tallemex.pos.setup.bean;

public class DiscountLevel {
	/**
	 * Text starts empty rather than null, and amount stays null until set.
	 */
	private String text="";
	private sk.tallemex.math.Number amount;
	private int index;
	public sk.tallemex.math.Number getDiscountAmount() {
		return amount;
	}
	public void setDiscountAmount(sk.tallemex.math.Number amount) {
		this.amount = amount;
	}
	public int getDiscountIndex() {
		return index;
	}
	public void setDiscountIndex(int index) {
		this.index = index;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}

}
