/*
 * Builds a MoneyInDocument from SAX events with a small state machine: Document leads to Header or
 * Payments, and Payments leads to each DocumentPayment. Header leaf elements fill the document's
 * fields on their end tags. Each DocumentPayment is built in the payment field and added to the
 * document's list when it closes. Add elements carry their key as an attribute and their value as
 * text, so the key is kept from the start tag to the end tag.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.math.Number;
import sk.tallemex.pegas06.server.datec.message.in.DocumentPayment;
import sk.tallemex.pegas06.server.datec.message.in.MoneyInDocument;

public class MoneyInDocumentParser extends DocumentParser {
	
	private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private static final int STATE_HEADER = 2;
	
	private static final int STATE_PAYMENTS = 3;
	
	private static final int STATE_PAYMENT = 4;
	
	private int state = STATE_NONE;
	
	/**
	 * The payment being filled; it is set at a DocumentPayment start tag and set back to null when
	 * that element closes.
	 */
	private DocumentPayment payment;
	
	/**
	 * Attributes are only available in startElement, and the text is only complete in endElement,
	 * so the Add key is held here between the two calls.
	 */
	private String key;
	
	public MoneyInDocumentParser() {
		this.document = new MoneyInDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		switch (state) {
			case STATE_NONE: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					document.setPort(Integer.parseInt(attributes.getValue("Port")));
					document.setPrinterIp(attributes.getValue("PrinterIP"));
					document.setPrinterType(attributes.getValue("PrinterType"));
				}
				break;
			}
			case STATE_DOCUMENT: {
				if (qName.equalsIgnoreCase("Header")) {
					state = STATE_HEADER;
				} else if (qName.equalsIgnoreCase("Payments")) {
					state = STATE_PAYMENTS;
				}
				break;
			}
			case STATE_HEADER: {
				if (qName.equalsIgnoreCase("Add")) {
					this.key = attributes.getValue("Key");
				}
				break;
			}
			case STATE_PAYMENTS: {
				if (qName.equalsIgnoreCase("DocumentPayment")) {
					this.payment = new DocumentPayment();
					state = STATE_PAYMENT;
				}
				break;
			}
			case STATE_PAYMENT: {
				if (qName.equalsIgnoreCase("Add")) {
					this.key = attributes.getValue("Key");
				}
				break;
			}
		}
		// Clearing here means that, at a leaf element's end tag, tempVal holds just that element's
		// own text.
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		switch (state) {
			case STATE_DOCUMENT: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_NONE;
				}
				break;
			}
			case STATE_HEADER: {
				// Long.parseLong throws NumberFormatException on empty or non-numeric text, which
				// ends the parse; DocumentNo behaves the same.
				if (qName.equalsIgnoreCase("CashierId")) {
					((MoneyInDocument) document).setCashierId(Long.parseLong(tempVal.toString()));
					break;
				}
				
				if (qName.equalsIgnoreCase("Cashier")) {
					((MoneyInDocument) document).setCashier(tempVal.toString());
					break;
				}
				
				if (qName.equalsIgnoreCase("Total")) {
					((MoneyInDocument) document).setTotal(new Number(tempVal.toString()));
					break;
				}
				
				if (qName.equalsIgnoreCase("Uniqueidentifier")) {
					((MoneyInDocument) document).setUniqueIdentifier(tempVal.toString());
					break;
				}
				
				if (qName.equalsIgnoreCase("DocumentNo")) {
					((MoneyInDocument) document).setDocumentNo(Long.parseLong(tempVal.toString()));
					break;
				}
				
				// Description may repeat, and each occurrence is appended in document order rather
				// than replacing the previous one.
				if (qName.equalsIgnoreCase("Description")) {
					((MoneyInDocument) document).getDescription().add(tempVal.toString());
					break;
				}
				
				// Unlike the payment branch, the key is left set after use and is only replaced by
				// the next Add start tag.
				if (qName.equalsIgnoreCase("Add")) {
					((MoneyInDocument) document).getAdd().put(key, tempVal.toString());
					break;
				}
				
				if (qName.equalsIgnoreCase("Header")) {
					state = STATE_DOCUMENT;
				}
				break;
			}
			case STATE_PAYMENTS: {
				if (qName.equalsIgnoreCase("Payments")) {
					state = STATE_DOCUMENT;
				}
				break;
			}
			case STATE_PAYMENT: {
				if (qName.equalsIgnoreCase("PaymentId")) {
					payment.setPaymentId(Integer.parseInt(tempVal.toString()));
					break;
				}
				
				if (qName.equalsIgnoreCase("Description")) {
					payment.setDescription(tempVal.toString());
					break;
				}
				
				if (qName.equalsIgnoreCase("Value")) {
					payment.setAmount(new Number(tempVal.toString()));
					break;
				}
				
				if (qName.equalsIgnoreCase("Add")) {
					payment.getAdd().put(key, tempVal.toString());
					// Cleared after use, so key stays null until the next Add start tag sets it.
					key = null;
					break;
				}
				
				// This is the only place a finished payment joins the document, so a
				// DocumentPayment that never closes is not added.
				if (qName.equalsIgnoreCase("DocumentPayment")) {
					((MoneyInDocument) document).getPayments().add(payment);
					payment = null;
					state = STATE_PAYMENTS;
				}
				break;
			}
		}		
		tempVal.setLength(0);
	}
}
