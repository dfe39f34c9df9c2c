/*
 * Turns SAX events for a close-port request into a ClosePortDocument, taking only the four
 * attributes of the Document element; nested elements and text are ignored.
 */
package sk.tallemex.pegas06.server.datec.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sk.tallemex.pegas06.server.datec.message.in.ClosePortDocument;

public class ClosePortDocumentParser extends DocumentParser {

	private static final int STATE_NONE = 0;
	
	private static final int STATE_DOCUMENT = 1;
	
	private int state = STATE_NONE;
	
	public ClosePortDocumentParser() {
		this.document = new ClosePortDocument();
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		switch (state) {
			case STATE_NONE: {
				if (qName.equalsIgnoreCase("Document")) {
					state = STATE_DOCUMENT;
					document.setDocumentType(attributes.getValue("DocumentType"));
					// A missing or non-numeric Port attribute makes Integer.parseInt throw
					// NumberFormatException, which stops the parse.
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
				// Any end tag seen in the document state, not only Document's own, resets the
				// state to STATE_NONE.
				state = STATE_NONE;
				break;
			}

		}
		tempVal.setLength(0);
	}
}
