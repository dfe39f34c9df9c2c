/*
 * Mutable holder that the parser fills for one sell document. Scalar header fields go in through
 * setters. The add map and the item, discount and payment lists have no setters; their getters
 * return the live collections, which callers fill in place. The collections start empty, never
 * null. replaceTokens substitutes placeholders in a text from a token map.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.math.Number;

/**
 * Incoming sell document (paragon): header, items, document discounts and payments.
 */
public class SellDocument extends Document {

	private String type;
	private int copies;
	private Number total;
	private Number subtotal;
	private String mode;
	private String uniqueIdentifier;
	private long documentNo;
	private String documentBarcode;
	private long cashierId;
	private String cashier;
	private long sellerId;
	private String seller;

	/**
	 * Extra key/value pairs of the document, filled through getAdd.
	 */
	private Map<String, String> add = new HashMap<>();
	private List<DocumentItem> items = new ArrayList<>();
	private List<DocumentDiscount> discounts = new ArrayList<>();
	private List<DocumentPayment> payments = new ArrayList<>();

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getCopies() {
		return copies;
	}
	public void setCopies(int copies) {
		this.copies = copies;
	}
	public Number getTotal() {
		return total;
	}
	public void setTotal(Number total) {
		this.total = total;
	}
	public Number getSubtotal() {
		return subtotal;
	}
	public void setSubtotal(Number subtotal) {
		this.subtotal = subtotal;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}
	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	public long getDocumentNo() {
		return documentNo;
	}
	public void setDocumentNo(long documentNo) {
		this.documentNo = documentNo;
	}
	public String getDocumentBarcode() {
		return documentBarcode;
	}
	public void setDocumentBarcode(String documentBarcode) {
		this.documentBarcode = documentBarcode;
	}
	public long getCashierId() {
		return cashierId;
	}
	public void setCashierId(long cashierId) {
		this.cashierId = cashierId;
	}
	public String getCashier() {
		return cashier;
	}
	public void setCashier(String cashier) {
		this.cashier = cashier;
	}
	public long getSellerId() {
		return sellerId;
	}
	public void setSellerId(long sellerId) {
		this.sellerId = sellerId;
	}
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	public Map<String, String> getAdd() {
		return add;
	}
	public List<DocumentItem> getItems() {
		return items;
	}
	public List<DocumentDiscount> getDiscounts() {
		return discounts;
	}
	public List<DocumentPayment> getPayments() {
		return payments;
	}

	/**
	 * Replaces each key of tokens found in text (e.g. "%DocumentNo%") by its value. Entries
	 * without a key are skipped, a missing value gives an empty string.
	 */
	public String replaceTokens(String text, Map<String, String> tokens) {
		// Null text yields an empty string, not null.
		if (text == null)
			return "";
		// Each replacement works on the text left by the previous one, in the map's iteration
		// order; e.g. "No %DocumentNo%" with %DocumentNo% mapped to 15 becomes "No 15".
		for (Map.Entry<String, String> token : tokens.entrySet()) {
			// Null or empty keys must be skipped: String.replace with an empty target would insert
			// the value between every pair of characters.
			if (token.getKey() != null && !token.getKey().equals(""))
				text = text.replace(token.getKey(), token.getValue() == null ? "" : token.getValue());
		}
		return text;
	}
}
