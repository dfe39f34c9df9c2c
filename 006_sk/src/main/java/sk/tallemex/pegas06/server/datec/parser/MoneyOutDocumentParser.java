/*
 * Builds a MoneyOutDocument from SAX events with a small state machine: NONE, then DOCUMENT on the
 * root tag, then HEADER or PAYMENTS, and PAYMENT for each DocumentPayment. Start tags move the
 * state inward and capture attributes. End tags store the text collected since the previous tag
 * and move the state back out. Each Add element's Key is held in a field between its start and end
 * tags. Each payment is built in a field until its closing tag appends it to the document.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.DocumentPayment;
import sk.tallemex.pegas06.server.datec.message.in.MoneyOutDocument;

public class MoneyOutDocumentParser extends DocumentParser {

	private static final int STATE_NONE     			= 0;
	private static final int STATE_DOCUMENT     		= 1;
	private static final int STATE_HEADER				= 2;
	private static final int STATE_PAYMENTS				= 3;
	private static final int STATE_PAYMENT				= 4;

	/**
	 * Tags are acted on only when they match the current state; any other tag is ignored, so an
	 * unexpected element does not change where later values go.
	 */
	private int state = STATE_NONE;
	
	private DocumentPayment payment;
	/**
	 * Key of the Add element currently open; set at its start tag, then consumed and reset to null
	 * at its end tag.
	 */
	private String key;
	
	public MoneyOutDocumentParser()	{
		super();
		document = new MoneyOutDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		switch (state) {
			case STATE_NONE :
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					// Port must be an integer string; a missing or non-numeric attribute makes
					// parseInt throw, and the exception leaves this callback.
					document.setPort(Integer.parseInt(attributes.getValue("Port")));
					document.setPrinterIp(attributes.getValue("PrinterIP"));
					document.setPrinterType(attributes.getValue("PrinterType"));
				}
				break;
				
			case STATE_DOCUMENT:
				if (qName.equalsIgnoreCase("Header")) {
					state = STATE_HEADER;
				} else if (qName.equalsIgnoreCase("Payments")) {
					state = STATE_PAYMENTS;
				}
				break;
				
			case STATE_HEADER:
				if (qName.equalsIgnoreCase("Add")) {
					key = attributes.getValue("Key");
				}
				break;
				
			case STATE_PAYMENTS:
				if (qName.equalsIgnoreCase("DocumentPayment")) {
					payment = new DocumentPayment();
					state = STATE_PAYMENT;
				}
				break;
				
			case STATE_PAYMENT:
				if (qName.equalsIgnoreCase("Add")) {
					key = attributes.getValue("Key");
				}
				break;
		}
		// Clearing here and after each end tag means the buffer at an end tag holds only text that
		// arrived after the previous tag, e.g. the 12.50 in <Total>12.50</Total>.
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		switch (state) {
		
			case STATE_DOCUMENT:
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_NONE;
				}
				break;
				
			case STATE_HEADER:
				if (qName.equalsIgnoreCase("CashierId")) {
					((MoneyOutDocument)document).setCashierId(Long.parseLong(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Cashier")) {
					((MoneyOutDocument)document).setCashier(tempVal.toString());
				} else if (qName.equalsIgnoreCase("Total")) {
					((MoneyOutDocument)document).setTotal(new sk.tallemex.math.Number(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Uniqueidentifier")) {
					((MoneyOutDocument)document).setUniqueIdentifier(tempVal.toString());
				} else if (qName.equalsIgnoreCase("DocumentNo")) {
					((MoneyOutDocument)document).setDocumentNo(Long.parseLong(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Description")) {
					((MoneyOutDocument)document).getDescription().add(tempVal.toString());
				} else if (qName.equalsIgnoreCase("Add")) {
					((MoneyOutDocument)document).getAdd().put(key, tempVal.toString());
					key = null;
				} else if (qName.equalsIgnoreCase("Header")) {
					state = STATE_DOCUMENT;
				}
				break;
				
			case STATE_PAYMENTS:
				if (qName.equalsIgnoreCase("Payments")) {
					state = STATE_DOCUMENT;
				}
				break;
				
			case STATE_PAYMENT:
				// Add entries inside a payment go into the payment's own Add map, not the
				// document's.
				if (qName.equalsIgnoreCase("PaymentId")) {
					payment.setPaymentId(Integer.parseInt(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Description")) {
					payment.setDescription(tempVal.toString());
				} else if (qName.equalsIgnoreCase("Value")) {
					payment.setAmount(new sk.tallemex.math.Number(tempVal.toString()));
				} else if (qName.equalsIgnoreCase("Add")) {
					payment.getAdd().put(key, tempVal.toString());
					key = null;
				} else if (qName.equalsIgnoreCase("DocumentPayment")) {
					((MoneyOutDocument)document).getPayments().add(payment);
					payment = null;
					state = STATE_PAYMENTS;
				}
				break;
			
		}
		
		tempVal.setLength(0);
	}

}
