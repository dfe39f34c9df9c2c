/*
 * Carries one payment of a document: an id, an optional description, an amount and a
 * string-to-string map of additional values. toString prints these as labelled lines for logs.
 */
package sk.tallemex.pegas06.server.datec.message.in;

import java.util.HashMap;
import java.util.Map;

import sk.tallemex.math.Number;

public class DocumentPayment {
	// <xsd:element name="PaymentId" type="xsd:byte" />
	private int paymentId;
	// <xsd:element name="Description" type="xsd:string" minOccurs="0" maxOccurs="1" />
	private String description = "";
	// <xsd:element name="Amount" type="xsd:double" />
	private Number amount;
	// <xsd:element name="Add" type="ArrayOfDocumentAdd" minOccurs="0" maxOccurs="1" />
	private Map<String, String> add = new HashMap<>();

	public int getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	public Number getAmount() {
		return amount;
	}

	public void setAmount(Number amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, String> getAdd() {
		return add;
	}

	public void setAdd(Map<String, String> add) {
		this.add = add;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("PaymentId: ");
		sb.append(getPaymentId());
			
		if (getDescription() != null) {
			sb.append("\n");
			sb.append("Description: ");
			sb.append(getDescription());
		}
		
		sb.append("\n");
		sb.append("Amount: ");
		sb.append(getAmount());

		// HashMap keeps no fixed key order, so the Add lines may come out in any order.
		for ( String key: add.keySet() ) {
			sb.append("\n");
			sb.append("Add: ");
			sb.append(key);
			sb.append("->");
			sb.append(add.get(key));
		}

		return sb.toString();
	} 
}
