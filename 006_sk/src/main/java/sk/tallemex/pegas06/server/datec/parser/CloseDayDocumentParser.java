/*
 * Turns SAX events for a close-day request into a CloseDayDocument, reading only the four
 * attributes of the Document element and ignoring any nested content.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.CloseDayDocument;

public class CloseDayDocumentParser extends DocumentParser {

private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private int state = STATE_NONE;
	
	public CloseDayDocumentParser() {
		this.document = new CloseDayDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
			case STATE_NONE: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					// Integer.parseInt throws NumberFormatException when the Port attribute is
					// missing or is not a decimal integer, and that aborts the parse.
					document.setPort(Integer.parseInt(attributes.getValue("Port")));
					document.setPrinterIp(attributes.getValue("PrinterIP"));
					document.setPrinterType(attributes.getValue("PrinterType"));
				}
				break;
			}
		}
		tempVal.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (state) {
			case STATE_DOCUMENT: {
				// Any end tag while in the document state returns to STATE_NONE, so a later
				// Document start tag would read the attributes again.
				state = STATE_NONE;
				break;
			}

		}
		tempVal.setLength(0);
	}
}
