/*
 * Extends Document with cashier details, a total, a unique identifier, a document number, free
 * description lines, an additional string map and a list of DocumentPayment entries. Every value
 * is set and read through plain accessors with no checks. toString starts from the parent's text,
 * adds these fields as labelled lines, then adds each payment's own text. MoneyOutDocument has the
 * same fields and the same output format.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.tallemex.math.Number;

public class MoneyInDocument extends Document {
	
	// <xsd:element name="CashierId" type="xsd:int" />
	private long cashierId;
	// <xsd:element name="Cashier" type="xsd:string" />
	private String cashier;
	// <xsd:element name="Total" type="xsd:double" />
	private Number total;
	/**
	 * Unlike the fields above, this has no schema element note; it is read and written only
	 * through its accessors and appears as "UID" in toString.
	 */
	private String uniqueIdentifier;
	private long documentNo;
	
	
	/**
	 * All three collections start empty, so the toString loops run zero times until entries are
	 * added through the getters or the collections are replaced through the setters.
	 */
	private List<String> description = new ArrayList<> ();
	private Map<String, String> add = new HashMap<>();
	private List<DocumentPayment> payments = new ArrayList<>(); 
	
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
	public Number getTotal() {
		return total;
	}
	public void setTotal(Number total) {
		this.total = total;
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
	public List<String> getDescription() {
		return description;
	}
	public void setDescription(List<String> description) {
		this.description = description;
	}
	public List<DocumentPayment> getPayments() {
		return payments;
	}
	public void setPayments(List<DocumentPayment> payments) {
		this.payments = payments;
	}
	public Map<String, String> getAdd() {
		return add;
	}
	public void setAdd(Map<String, String> add) {
		this.add = add;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("\n");
		
		sb.append("CashierId: ");
		sb.append(getCashierId());

		sb.append("\n");
		sb.append("Cashier: ");
		sb.append(getCashier());
		
		sb.append("\n");
		sb.append("Total: ");
		sb.append(getTotal());

		sb.append("\n");
		sb.append("UID: ");
		sb.append(getUniqueIdentifier());
		
		sb.append("\n");
		sb.append("DocumentNo: ");
		sb.append(getDocumentNo());

		// Each description entry gets its own Description line, so a list of two strings prints
		// two such lines in list order.
		for ( int i = 0; i < getDescription().size(); i++ ) {
			sb.append("\n");
			String d = getDescription().get(i);
			sb.append("Description: ");
			sb.append(d);
		}
		
		for ( String key: add.keySet() ) {
			sb.append("\n");
			sb.append("Add: ");
			sb.append(key);
			sb.append("->");
			sb.append(add.get(key));
		}

		// Payment headers count from one, so three payments print "Payment 1" through "Payment 3",
		// each followed by that payment's toString text.
		for ( int i = 0; i < payments.size(); i++ ) {
			sb.append("\n");
			sb.append("Payment " + (i+1) + " =================================");
			DocumentPayment p = payments.get(i);
			sb.append(p.toString());
		}

		return sb.toString();
	}
}
