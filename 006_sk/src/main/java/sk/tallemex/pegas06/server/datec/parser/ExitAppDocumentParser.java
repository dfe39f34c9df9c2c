/*
 * Turns SAX events for an exit request into an ExitAppDocument, keeping only the Document
 * element's four attributes and ignoring everything nested inside it.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.ExitAppDocument;

public class ExitAppDocumentParser extends DocumentParser {

	private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private int state = STATE_NONE;
	
	public ExitAppDocumentParser() {
		this.document = new ExitAppDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
			case STATE_NONE: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					// Integer.parseInt throws NumberFormatException if Port is absent or is not a
					// decimal integer, which ends the parse.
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
			// Any end tag in the document state returns the parser to STATE_NONE, whatever its
			// name.
			state = STATE_NONE;
			break;
		}
	}
		tempVal.setLength(0);
	}
}
